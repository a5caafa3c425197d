/*
 * Runs a paged word-practice screen. onCreate reads a lyric path and id from the launching Intent
 * and loads word entries through LrcParser, then splits them into ViewPager pages of five words
 * each. It talks to the page fragments only through broadcasts: toolbar buttons send play, prompt
 * and confirm requests carrying the selected page index. A registered receiver reacts to incoming
 * broadcasts by toggling the play icon and the prompt/confirm buttons. When auto-reading is on, a
 * Timer ticks every speakInterval seconds and, through the main-thread Handler, replays the
 * current word until its repeat count runs out, then requests the next word.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.dao.WordUtilDao;
import com.alvonor.yctlw.fragments.OverAllFragment;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.WordSetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 综合练习Activity
 */

public class OverAllActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One Toast is reused, so repeated showTip calls replace the text instead of queuing new
     * toasts.
     */
    private Toast mToast;

    /**
     * Prompt and confirm buttons are always shown or hidden together by initPromptOrSureBg.
     */
    private RelativeLayout overAllPrompt, overAllSure;
    private ImageView overAllSet, playWord;
    private TextView title;
    private ViewPager viewPager;

    /**
     * Created on the first tap of the settings icon and reused afterwards.
     */
    private WordSetDialog wordSetDialog;

    private WordUtilDao wordUtilDao;
    private NewWordDao newWordDao;

    /**
     * Both values come from the launching Intent, and LrcParser.getWordUtils needs both to load
     * the word list.
     */
    private String path, mId;
    /**
     * Utils.initData fills the three lists below in parallel with this one, so index i in each
     * belongs to the same word, and the pager slices all four with the same range.
     */
    private List<WordUtil> wordUtils;
    private List<List<String>> wordChips, copyWordChips;
    private List<List<List<String>>> wordOptionLists2;

    /**
     * These exist only while auto-reading runs; initTimer(true) cancels them and sets timer to
     * null so a new Timer can be created later.
     */
    private Timer timer;
    private WordPlayTask wordPlayTask;

    /**
     * True while the play icon shows the stop image; only initPlayWordBg changes it.
     */
    private boolean isPlay;
    /**
     * Ceiling of word count over five, or zero when no words were loaded.
     */
    private int pageNum;//页数
    /**
     * Stays 0 until the user changes page; every outgoing broadcast sends it as the "position"
     * extra.
     */
    private int pagerPosition;//页码

    //语音
    private boolean speakIsOpen = true;
    /**
     * Counted down by the Handler on each replay; oldSpeakNum holds the configured value so the
     * count can be restored after each word.
     */
    private int speakNum = 3;
    private int oldSpeakNum;
    /**
     * Used as both the initial delay and the period of the repeat timer.
     */
    private int speakInterval = 3;

    //评测
    private boolean evaluateIsOpen = true;
    private int evaluateJump = 60;
    private int evaluateNum = 3;
    private int oldEvaluateNum;
    private int evaluateInterval = 3;

    //播放下一个单词
    public static final String OVER_ALL_PLAY_NEXT_WORD = "com.yctlw.ycwy.NewActivity.OverAllActivity.OVER_ALL_PLAY_NEXT_WORD";
    //播放单词
    public static final String OVER_ALL_PLAY_WORD = "com.yctlw.ycwy.NewActivity.OverAllActivity.OVER_ALL_PLAY_WORD";
    //显示提示
    public static final String OVER_ALL_SHOW_PROMPT = "com.yctlw.ycwy.NewActivity.OverAllActivity.OVER_ALL_SHOW_PROMPT";
    //显示确定
    public static final String OVER_ALL_SHOW_SURE = "com.yctlw.ycwy.NewActivity.OverAllActivity.OVER_ALL_SHOW_SURE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_all);

        // Stays registered until onDestroy unregisters it.
        registerMyReceiver();
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        wordUtilDao = MusicApplication.the().getDaoSession().getWordUtilDao();
        newWordDao = MusicApplication.the().getDaoSession().getNewWordDao();

        // 接受数据
        getIntent().getIntExtra("type", 0);
        path = getIntent().getStringExtra("path");
        mId = getIntent().getStringExtra("mId");
        // Settings are loaded before the pager exists, so a timer started by the first
        // play-position broadcast already uses the saved count and interval.
        initWordSetData();

        // initView must come first because title and viewPager are null until it runs, and
        // initData must run before the adapter asks for pages or a count.
        initView();
        initData();

        title.setText("综合训练");
        // Each page builds a fresh fragment from its own slice of the word lists.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                List<WordUtil> temUtil;
                List<List<String>> temChip, copyTemChip;
                List<List<List<String>>> temWordOptionLists2;

                // Page p covers words 5p to 5p+4, and the last page takes what is left. For
                // example, with 12 words, page 2 finds (2+1)*5 = 15 ≥ 12 and takes indices 10 to
                // 11, while page 1 takes 5 to 9.
                if ((position + 1) * 5 >= wordUtils.size()) {
                    // subList returns views backed by the full lists, so the fragment sees the
                    // same element objects, not copies.
                    temUtil = wordUtils.subList(position * 5, wordUtils.size());
                    temChip = wordChips.subList(position * 5, wordChips.size());
                    copyTemChip = copyWordChips.subList(position * 5, wordChips.size());
                    temWordOptionLists2 = wordOptionLists2.subList(position * 5, wordChips.size());
                } else {
                    temUtil = wordUtils.subList(position * 5, (position + 1) * 5);
                    temChip = wordChips.subList(position * 5, (position + 1) * 5);
                    copyTemChip = copyWordChips.subList(position * 5, (position + 1) * 5);
                    temWordOptionLists2 = wordOptionLists2.subList(position * 5, (position + 1) * 5);
                }

                // Passes the page index, the word DAO and this page's four slices, leaving the
                // other arguments null.
                return OverAllFragment.getInstance(position, null, null, null, null, wordUtilDao, temUtil, temChip, copyTemChip, temWordOptionLists2, null);
            }

            @Override
            public int getCount() {
                // Set once in initData; nothing later recomputes it.
                return pageNum;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembers the selected page so toolbar broadcasts name the page the user is
                // looking at.
                pagerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 返回
     *
     * @param view
     */
    public void OnBack(View view) {
        // Closing only calls finish; onDestroy does the receiver and timer cleanup.
        finish();
    }

    private void initView() {
        title = findViewById(R.id.base_title);
        viewPager = findViewById(R.id.over_all_view_pager);
        overAllSet = findViewById(R.id.over_all_set);
        playWord = findViewById(R.id.over_all_play_word);
        overAllPrompt = findViewById(R.id.over_all_prompt);
        overAllSure = findViewById(R.id.over_all_sure);

        overAllSet.setOnClickListener(this);
        playWord.setOnClickListener(this);
        overAllPrompt.setOnClickListener(this);
        overAllSure.setOnClickListener(this);
    }

    private void initData() {
        wordUtils = LrcParser.getWordUtils(path, mId);
        wordChips = new ArrayList<>();
        copyWordChips = new ArrayList<>();
        wordOptionLists2 = new ArrayList<>();

        // Fills the three empty lists from wordUtils so they line up with it index by index.
        Utils.initData(wordUtils, wordChips, copyWordChips, wordOptionLists2);

        if (wordUtils != null) {
            // Ceiling division: 10 words give 2 pages and 11 words give 3.
            pageNum = wordUtils.size() % 5 == 0 ? wordUtils.size() / 5 : wordUtils.size() / 5 + 1;
        } else {
            pageNum = 0;
        }
    }

    private void showTip(String msg) {
        mToast.setText(msg);
        mToast.show();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initView.
        if (v == overAllSet) {
            if (wordSetDialog == null) {
                wordSetDialog = new WordSetDialog(this, -1);
            }
            wordSetDialog.show();
            wordSetDialog.initData();
        } else if (v == playWord) {
            // While playing, a tap stops everything: initPlayWordBg(true) clears isPlay, stops the
            // timer and restores the listen icon. Otherwise the tap only broadcasts a play
            // request, and the icon and timer change only when a play-position broadcast arrives.
            if (isPlay) {
                initPlayWordBg(isPlay);
            } else {
                sendOverAllPlayWordBroadcast();
            }
        } else if (v == overAllPrompt) {
            sendShowPromptBroadcast();
        } else if (v == overAllSure) {
            sendShowSureBroadcast();
        }
    }

    /**
     * run() executes on the Timer's own thread, so it only posts messages, and the broadcasts
     * happen on the main thread. With speakNum 3, ticks one and two replay the word (3 to 2 to 1),
     * and tick three sees 1, requests the next word and resets to oldSpeakNum.
     */
    class WordPlayTask extends TimerTask {
        @Override
        public void run() {

            if (speakNum == 1) {
                handler.sendEmptyMessage(0);
                speakNum = oldSpeakNum;
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread. Message 0 requests the next word; message 1 replays the current word and uses
     * up one repeat.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sendOverAllNextWordBroadcast();
                    break;
                case 1:
                    sendOverAllPlayWordBroadcast();
                    speakNum--;
                    break;
            }
        }
    };

    /**
     * Acts only when flag is true and a timer exists. A cancelled Timer cannot be scheduled again,
     * so the reference is set to null and the next start creates a new one.
     */
    private void initTimer(boolean flag) {
        if (flag) {
            if (timer != null) {
                if (wordPlayTask != null) {
                    wordPlayTask.cancel();
                }
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads settings after the dialog saves them. A running timer keeps its old period,
            // because the period is fixed when the task is scheduled.
            if (intent.getAction().equals("com.yctlw.ycwy.views.WordSetDialog.WORD_SET")) {
                initWordSetData();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.OverAllFragment.OVER_ALL_PLAY_WORD_POSITION")) {
                // groupPosition 0 with auto-reading on marks playback as running and starts the
                // repeat timer if it isn't already running. Group 1 with evaluation on only marks
                // playback as running, and group 2 forces the stopped state. Every case except
                // group 2 hides the prompt and confirm buttons.
                int groupPosition = intent.getIntExtra("groupPosition", 0);
                intent.getIntExtra("childPosition", 0);

                if (groupPosition == 0 && speakIsOpen) {
                    if (!isPlay) {
                        // isPlay is false here, so this call sets it to true and shows the stop
                        // icon.
                        initPlayWordBg(isPlay);
                        timer = new Timer();
                        wordPlayTask = new WordPlayTask();
                        // The first tick comes after speakInterval seconds and then repeats at
                        // that period. For example, a stored interval of 2 gives speakInterval 3,
                        // so ticks fire at 3 s, 6 s and 9 s.
                        timer.schedule(wordPlayTask, speakInterval * 1000, speakInterval * 1000);
                    }
                    initPromptOrSureBg(true);
                } else if (groupPosition == 1 && evaluateIsOpen) {
                    if (!isPlay) {
                        initPlayWordBg(isPlay);
                    }
                    initPromptOrSureBg(true);
                } else if (groupPosition == 2) {
                    // Stops playback and the timer, then reveals the prompt and confirm buttons.
                    initPlayWordBg(true);
                    initPromptOrSureBg(false);
                } else {
                    initPromptOrSureBg(true);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.OverAllFragment.OVER_ALL_PLAY_STOP")) {
                // A stop broadcast always forces the stopped state, whatever isPlay currently is.
                initPlayWordBg(true);
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.OverAllFragment.OVER_ALL_SHOW_PROMPT_BG")) {
                initPromptOrSureBg(false);
            }
        }
    };

    private void registerMyReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");
        mFilter.addAction("com.yctlw.ycwy.fragments.OverAllFragment.OVER_ALL_PLAY_WORD_POSITION");
        mFilter.addAction("com.yctlw.ycwy.fragments.OverAllFragment.OVER_ALL_PLAY_STOP");
        mFilter.addAction("com.yctlw.ycwy.fragments.OverAllFragment.OVER_ALL_SHOW_PROMPT_BG");
        // Registered on the activity context, which must be the same one passed to
        // unregisterReceiver in onDestroy.
        registerReceiver(myReceiver, mFilter);
    }

    // 初始化：正在播放/重新开始
    private void initPlayWordBg(boolean isPlay) {
        // The argument is the state to leave, and the parameter shadows the field, hence
        // OverAllActivity.this.isPlay. Passing true stops: it clears the flag, tears down the
        // timer and shows the listen drawable. Passing false only sets the flag and the stop
        // drawable; it never starts a timer.
        if (isPlay) {
            OverAllActivity.this.isPlay = false;
            initTimer(true);
            playWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ting));
        } else {
            OverAllActivity.this.isPlay = true;
            playWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_stop));
        }
    }

    // 初始化：提示、完成
    private void initPromptOrSureBg(boolean flag) {
        // true hides both buttons, false shows both.
        if (flag) {
            overAllPrompt.setVisibility(View.GONE);
            overAllSure.setVisibility(View.GONE);
        } else {
            overAllPrompt.setVisibility(View.VISIBLE);
            overAllSure.setVisibility(View.VISIBLE);
        }
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    /**
     * Each send method builds a broadcast holding only an action and the current page index as
     * "position".
     */
    private void sendOverAllPlayWordBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.setAction(OVER_ALL_PLAY_WORD);
        sendBroadcast(intent);
    }

    private void sendShowPromptBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.setAction(OVER_ALL_SHOW_PROMPT);
        sendBroadcast(intent);
    }

    private void sendShowSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.setAction(OVER_ALL_SHOW_SURE);
        sendBroadcast(intent);
    }

    /**
     * Sent only from the Handler, once a word's repeats are used up.
     */
    private void sendOverAllNextWordBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.setAction(OVER_ALL_PLAY_NEXT_WORD);
        sendBroadcast(intent);
    }

    /**
     * Stored counts and intervals are offset by one, so a stored 0 means one repeat or a
     * one-second interval. evaluateJump maps a stored step s to 50 + 10s, for example 2 gives 70.
     * speakNum is reset together with oldSpeakNum, so a countdown in progress restarts from the
     * new value.
     */
    private void initWordSetData() {
        //读取单词设置
        speakIsOpen = Utils.getAutomaticReading(getApplicationContext());
        speakNum = Utils.getSpeakNum(getApplicationContext()) + 1;
        speakInterval = Utils.getSpeakInterval(getApplicationContext()) + 1;
        oldSpeakNum = speakNum;

        evaluateIsOpen = Utils.getAutomaticEvaluation(getApplicationContext());
        evaluateNum = Utils.getEvaluationNum(getApplicationContext()) + 1;
        evaluateInterval = Utils.getEvaluationInterval(getApplicationContext()) + 1;
        evaluateJump = Utils.getEvaluationSkip(getApplicationContext()) * 10 + 50;
        oldEvaluateNum = evaluateNum;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the receiver from touching views of a destroyed activity, and
        // initTimer(true) stops any further ticks being posted.
        unregisterMyReceiver();
        initTimer(true);
    }
}
