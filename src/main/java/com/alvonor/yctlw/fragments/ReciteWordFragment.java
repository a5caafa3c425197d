/*
 * Shows a word list as pages of five words in a ViewPager, with a ListView of page rows kept in
 * step as an index, and runs an automatic play loop over those words. Tapping play broadcasts
 * MAIN_PLAY_WORD; when speech completes, the synthesizer callback schedules a WordPlayTask after
 * speakInterval seconds, and the handler either replays the word while speakNum counts down or
 * broadcasts MAIN_PLAY_NEXT_WORD, turning the page after the fifth word. The play flag, repeat
 * counter, timer, current page and played word index are shared among the click handler, the
 * speech callback, the handler and a broadcast receiver that other screens drive. The fragment
 * must come from getInstance, because onCreateView wires nothing when reciteWordUtil is null.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ErrorWordAllActivity;
import com.alvonor.yctlw.adapter.SentenceActivityAdapter;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.dao.WordUtilDao;
import com.alvonor.yctlw.utils.ReciteWordUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.WordSetDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 背单词
 */
public class ReciteWordFragment extends Fragment implements View.OnClickListener{

    /**
     * Slides across the page during a drag; its offset is set in onPageScrolled.
     */
    private ImageView shadowView;
    private ViewPager readerViewPager;
    private ImageView mainPlayWord, wordSet, addNewWord;
    private FragmentPagerAdapter adapter;
    /**
     * Sliced into consecutive groups of five, one group per ViewPager page.
     */
    private List<WordUtil> wordUtils;                                       //单词列表
    private int wordType;                                                   //单词类型
    /**
     * Copied from reciteWordUtil once in getInstance and used as the fixed page count, so it does
     * not change when words are deleted.
     */
    private int pageNum;
    private ReciteWordUtil reciteWordUtil;
    private SentenceActivityAdapter newOverAllActivityAdapter;
    /**
     * Index of the visible page, updated by onPageSelected and sent as "position" in every
     * outgoing broadcast.
     */
    private int pagerPosition;
    private String mId;
    private WordUtilDao wordUtilDao;
    private NewWordDao newWordDao;

    //音频合成
    private SyntheticAudio syntheticAudio;                                  //语音合成实例

    //是否开启
    private boolean isPlay;                                                 //是否播放
    /**
     * Word type of the most recent play reported by broadcast; the loop and the timer reset only
     * react when it equals wordType.
     */
    private int playWordType;
    /**
     * Index of the playing word within its page (0 to 4), taken from the PLAY_WORD_POSITION
     * broadcast.
     */
    private int playPosition;                                               //播放单词位置

    private boolean speakIsOpen = true;                                    //发音是否打开
    /**
     * Plays left for the current word; the handler lowers it on each replay and restores it to
     * oldSpeakNum when the loop moves on.
     */
    private int speakNum = 3;                                               //发音次数
    private int speakInterval = 1;                                          //间隔时间

    private boolean evaluateIsOpen = true;                                 //批改是否打开
    /**
     * Configured play count, kept so speakNum can be reset after counting down.
     */
    private int oldSpeakNum;
    /**
     * Derived in initWordSetData as stored skip times 10 plus 50, e.g. a stored 1 gives 60.
     */
    private int evaluateJump = 60;                                          //批改跳过

    private WordPlayTask wordPlayTask;                                       //播放任务
    /**
     * Created lazily by the completion callback and discarded by initTimer(true), because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private Timer timer;
    /**
     * A single reused toast, so a new tip replaces the text of the one on screen.
     */
    private Toast mToast;

    //广播动作
    public static final String ADD_NEW_WORD = "com.yctlw.ycwy.fragments.ReciteWordFragment.ADD_NEW_WORD";
    public static final String MAIN_PLAY_WORD = "com.yctlw.ycwy.fragments.ReciteWordFragment.MAIN_PLAY_WORD";
    public static final String MAIN_PLAY_NEXT_WORD= "com.yctlw.ycwy.fragments.ReciteWordFragment.MAIN_PLAY_NEXT_WORD";
    public static final String WORD_TYPE = "com.yctlw.ycwy.fragments.ReciteWordFragment.WORD_TYPE";

    /**
     * Built once on first use; its mode argument comes from wordType at that moment.
     */
    private WordSetDialog wordSetDialog;


    /**
     * Dependencies go straight into fields rather than an arguments Bundle, so a fragment rebuilt
     * by the system has them null.
     */
    public static ReciteWordFragment getInstance(int wordType, WordUtilDao wordUtilDao, NewWordDao newWordDao, ReciteWordUtil reciteWordUtil,
                                                 List<WordUtil> wordUtils, String mId) {
        ReciteWordFragment sf = new ReciteWordFragment();
        sf.wordType = wordType;
        sf.wordUtilDao = wordUtilDao;
        sf.newWordDao = newWordDao;
        sf.reciteWordUtil = reciteWordUtil;
        sf.wordUtils = wordUtils;
        sf.pageNum = reciteWordUtil.getPageNum();
        sf.mId = mId;
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recite_word_fragment, null);
        // Guards against a fragment created without getInstance; in that case only the bare layout
        // is returned.
        if (reciteWordUtil != null) {
            // Registered only under this guard, matching the same guard around unregistering in
            // onDestroy.
            registerMyReceiver();
            initView(view);
            initData();
            initWordSetData();
            mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
        }
        return view;
    }

    private void initView(View view) {
        shadowView = (ImageView) view.findViewById(R.id.shadowView);
        readerViewPager = (ViewPager) view.findViewById(R.id.readerViewPager);
        mainPlayWord = (ImageView) view.findViewById(R.id.main_play_word);
        wordSet = (ImageView) view.findViewById(R.id.word_set);
        addNewWord = (ImageView) view.findViewById(R.id.add_new_word);
        ListView listView = (ListView) view.findViewById(R.id.recite_word_fragment_list_view);
        wordSet.setOnClickListener(this);
        mainPlayWord.setOnClickListener(this);
        addNewWord.setOnClickListener(this);

        //ViewPager的滑动监听接口
        readerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps the shadow one page width to the right and pulls it left as the drag
                // grows, e.g. width 1080 with 270 px dragged gives 810.
                shadowView.setTranslationX(readerViewPager.getWidth() - positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the three page trackers in step: the local index, the value saved in
                // reciteWordUtil and the list highlight.
                pagerPosition = position;
                reciteWordUtil.setPageSelect(position);
                newOverAllActivityAdapter.setSelectPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The index list has one row per page, sized from the same page count as the pager.
        newOverAllActivityAdapter = new SentenceActivityAdapter(reciteWordUtil.getPageNum(), getContext());
        listView.setAdapter(newOverAllActivityAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                newOverAllActivityAdapter.setSelectPosition(position);
                reciteWordUtil.setPageSelect(position);
                // Jumps the pager to the tapped row; the earlier two lines update the highlight
                // and saved page directly.
                readerViewPager.setCurrentItem(position);
            }
        });
        // Restores the highlight to the page saved in reciteWordUtil.
        newOverAllActivityAdapter.setSelectPosition(reciteWordUtil.getPageSelect());
    }

    /**
     * Builds a fresh pager adapter; it runs at creation and again on DELETE_WORD to re-slice the
     * word list.
     */
    private void initData() {
        if (adapter != null) {
            adapter = null;
        }
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                // Every page shares the same selection, synthesizer and listener; its five words
                // are supplied in instantiateItem instead.
                return WordFragment.getInstance(position, wordType, null, null, wordUtilDao,
                        reciteWordUtil.getSelectPosition(), syntheticAudio, syntheticAudioListener, null, null);
            }

            @Override
            public int getCount() {
                return pageNum;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and re-create every page, so the
                // slices are reapplied after a deletion.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The parent may hand back a fragment already held by the child fragment manager
                // without calling getItem, which is why data is set here on every instantiation.
                WordFragment wordFragment = (WordFragment) super.instantiateItem(container, position);
                // Page slice: with 12 words, page 2 gives end 15 ≥ 12 and so takes words 10 to 11;
                // with 20 words it takes 10 to 14.
                int endIndex = (position + 1) * 5;
                wordFragment.setData(endIndex >= wordUtils.size() ? wordUtils.subList(position * 5, wordUtils.size()) : wordUtils.subList(position * 5, endIndex));
                return wordFragment;
            }
        };
        readerViewPager.setAdapter(adapter);
        // Opens on the page saved in reciteWordUtil.
        readerViewPager.setCurrentItem(reciteWordUtil.getPageSelect());
    }

    /**
     * Reloads settings for the current mode: 0 is reading, 1 is evaluation. Stored counts are
     * zero-based, so a stored 2 means 3 plays; this also resets speakNum mid-loop, and stops the
     * timer when the mode is switched off.
     */
    private void initWordSetData() {
        if (wordType == 0) {
            speakIsOpen = Utils.getAutomaticReading(getContext());
            oldSpeakNum = speakNum = (Utils.getSpeakNum(getContext()) + 1);
            // Reading mode always waits one second between plays.
            speakInterval = 1;
            initTimer(!speakIsOpen);
        } else if (wordType == 1) {
            evaluateIsOpen = Utils.getAutomaticEvaluation(getContext());
            oldSpeakNum = speakNum = (Utils.getEvaluationNum(getContext()) + 1);
            // Stored interval plus one gives seconds, e.g. a stored 1 waits 2 seconds.
            speakInterval = Utils.getEvaluationInterval(getContext()) + 1;
            evaluateJump = Utils.getEvaluationSkip(getContext()) * 10 + 50;
            initTimer(!evaluateIsOpen);
        }
        initSetBg();
    }

    /**
     * Any wordType other than 0 takes its icon from the evaluation flag.
     */
    private void initSetBg() {
        if (wordType == 0) {
            if (speakIsOpen) {
                wordSet.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.aut_open));
            } else {
                wordSet.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.aut_close));
            }
        } else {
            if (evaluateIsOpen) {
                wordSet.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.aut_open));
            } else {
                wordSet.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.aut_close));
            }
        }
    }

    /**
     * 播放、开始单词监听接口
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {
        }


        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            // The next play is scheduled only when speech is on, this fragment's type is the one
            // playing, and the loop has not been paused.
            if (speakIsOpen) {
                if (wordType == playWordType) {
                    if (isPlay) {
                        if (timer == null) {
                            timer = new Timer();
                        }
                        // Cancels any pending task first so at most one play is ever queued.
                        if (wordPlayTask != null) {
                            wordPlayTask.cancel();
                        }
                        wordPlayTask = new WordPlayTask();
                        // Delay is in milliseconds, e.g. an interval of 2 gives 2000.
                        timer.schedule(wordPlayTask, speakInterval * 1000);
                    }
                }
            }
        }

        @Override
        public void onError(String s) {
            showTip(s);
        }
    };

    /**
     * 停止计时
     */
    private void initTimer(boolean isStop) {
        // Passing false does nothing; nulling the timer lets the completion callback build a new
        // one.
        if (isStop) {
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

    /**
     * Runs on the timer thread, so it only posts message codes and leaves UI work and broadcasts
     * to the handler. With speakNum 3 the word repeats twice (3 to 2, 2 to 1); on the third
     * completion it moves on and the count goes back to 3.
     */
    class WordPlayTask extends TimerTask {

        @Override
        public void run() {
            if (speakNum == 1) {                                                //当前读一次
                handler.sendEmptyMessage(0);
                speakNum = oldSpeakNum;
            } else {                                                            //播放结束，需要在重复次数内
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 消息处理
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //播放下一单词
                case 0:
                    // Turns the page only after the fifth word when a further word exists, e.g.
                    // page 1, word 4 with 12 words: 1*5+4+1 = 10 < 12, so page 2 opens with isFlip
                    // true.
                    if(playPosition == 4 && pagerPosition * 5 + playPosition + 1 < wordUtils.size()) {
                        int newPagerPosition = pagerPosition + 1;
                        Log.d("newPagerPosition", newPagerPosition + "--");
                        // On the last page nothing is broadcast, so the loop ends there.
                        if (newPagerPosition < pageNum) {
                            readerViewPager.setCurrentItem(newPagerPosition);
                            sendMainPlayNextWordBroadcast(true);
                        }
                    } else {
                        sendMainPlayNextWordBroadcast(false);
                    }
                    break;
                //重新读当前的
                case 1:
                    sendMainPlayWordBroadcast();
                    // Lowered after the replay request, so the next completion sees the reduced
                    // count.
                    speakNum--;
                    break;
            }
        }
    };

    public void onClick(View view) {
        if (view == mainPlayWord) {
            // Pausing cancels any queued play; the icon changes only while the current mode is
            // switched on.
            if (isPlay) {
                isPlay = false;
                initTimer(true);
                if(wordType == 0 && speakIsOpen || wordType == 1 && evaluateIsOpen) {
                    mainPlayWord.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ting));
                }
            } else {
                isPlay = true;
                sendMainPlayWordBroadcast();
                if(wordType == 0 && speakIsOpen || wordType == 1 && evaluateIsOpen) {
                    mainPlayWord.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_stop));
                }
            }
        } else if (view == addNewWord) {
            // Opens the word list activity for this mId with type 1.
            Intent intent = new Intent(getContext(), ErrorWordAllActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (view == wordSet) {
            if (wordType == 0) {
                // The negated value is saved before reloading because initWordSetData reads the
                // setting from storage, not from the field.
                Utils.setAutomaticReading(getContext(), !speakIsOpen);
                initWordSetData();
                // The settings dialog appears only when switching on; switching off just stops the
                // loop and swaps the icon.
                if (speakIsOpen) {
                    if (wordSetDialog == null) {
                        wordSetDialog = new WordSetDialog(getActivity(), 0);
                    }
                    wordSetDialog.show();
                    wordSetDialog.initData();
                }
            } else {
                Utils.setAutomaticEvaluation(getContext(), !evaluateIsOpen);
                initWordSetData();
                if (evaluateIsOpen) {
                    if (wordSetDialog == null) {
                        wordSetDialog = new WordSetDialog(getActivity(), 1);
                    }
                    wordSetDialog.show();
                    wordSetDialog.initData();
                }
            }
        }
    }

    /**
     * 显示消息
     *
     * @param message 消息内容
     */
    private void showTip(String message) {
        mToast.setText(message);
        mToast.show();
    }

    //发送播放当前单词广播
    private void sendMainPlayWordBroadcast() {
        Intent intent = new Intent();
        // Sends the page index, not the word index.
        intent.putExtra("position", pagerPosition);
        intent.putExtra("word_type", wordType);
        intent.setAction(MAIN_PLAY_WORD);
        getContext().sendBroadcast(intent);
    }

    //发送播放下一单词广播
    private void sendMainPlayNextWordBroadcast(boolean isFlip) {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("word_type", wordType);
        intent.putExtra("isFlip", isFlip);
        intent.setAction(MAIN_PLAY_NEXT_WORD);
        getContext().sendBroadcast(intent);
    }

    //发送添加单词广播
    private void sendAddNewWordBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("word_type", wordType);
        intent.setAction(ADD_NEW_WORD);
        getContext().sendBroadcast(intent);
    }

    //发送单词类型
    private void sendWordTypeBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("word_type", wordType);
        intent.setAction(WORD_TYPE);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DELETE_WORD");
        intentFilter.addAction("PLAY_WORD_POSITION");
        intentFilter.addAction("ITEM_PLAY_WORD_POSITION");
        intentFilter.addAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 解除注册广播
     */
    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DELETE_WORD")) {
                // Rebuilds the adapter so each page re-slices the updated list; the page count
                // stays at pageNum.
                initData();
                adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("PLAY_WORD_POSITION")) {
                // Missing extras default to type 0 and word 0.
                playWordType = intent.getIntExtra("wordType", 0);
                playPosition = intent.getIntExtra("position", 0);
                // Another screen started a play, so the button switches to its stop icon if the
                // loop was idle.
                if (wordType == 0 && speakIsOpen || wordType == 1 && evaluateIsOpen) {
                    if(!isPlay) {
                        isPlay = true;
                        mainPlayWord.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_stop));
                    }
                }
            } else if (intent.getAction().equals("ITEM_PLAY_WORD_POSITION")) {
                playWordType = intent.getIntExtra("wordType", 0);
                // A play started for this type cancels any queued repeat and restores the full
                // count, while leaving the play flag as it is.
                if(playWordType == wordType) {
                    if(timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        speakNum = oldSpeakNum;
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.WordSetDialog.WORD_SET")) {
                // The settings dialog saved new values, so they are read again.
                initWordSetData();
            } else if(intent.getAction().equals("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD")) {
                // Same effect as pausing with the play button.
                isPlay = false;
                initTimer(true);
                if(wordType == 0 && speakIsOpen || wordType == 1 && evaluateIsOpen) {
                    mainPlayWord.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ting));
                }
            }
        }
    };

    /**
     * 销毁回调
     */
    @Override
    public void onDestroy() {
        // Stops speech, unregisters under the same guard used when registering, and cancels the
        // timer so no queued task posts after the fragment is gone.
        super.onDestroy();
        if (syntheticAudio != null) {
            syntheticAudio.stopSpeaking();
        }
        if (reciteWordUtil != null) {
            unregisterMyReceiver();
        }
        initTimer(true);
    }
}
