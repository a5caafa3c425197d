/*
 * Runs a sentence-ordering exercise over one audio track, with one pager page per sentence entry
 * and a list whose rows mirror those pages. Every page fragment gets the same MediaPlayer, its own
 * sentence entry and the three lyric beans parsed from local files. Selecting a page, tapping play
 * or receiving a PLAY broadcast seeks to that sentence's start, and a Handler polls every 100 ms
 * to pause once the sentence's end time is passed. Fragments report back through broadcasts, and
 * the confirm button broadcasts the current page index to them.
 */
package com.alvonor.yctlw.activitys;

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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceActivityAdapter;
import com.alvonor.yctlw.fragments.SentenceSortFragment;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.Utils;

import java.io.File;
import java.util.List;

public class SentenceSortActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Action of the broadcast sent when the confirm button is tapped; its "position" extra holds
     * the current page index.
     */
    public static final String SURE = "com.yctlw.ycwy.NewActivity.SentenceSortActivity.SURE";

    private String mId;
    private String title, path;
    private String musicTitle;
    private String musicPath;

    private MediaPlayer mediaPlayer;
    private TextView titleTv;
    private ViewPager viewPager;
    private ListView listView;
    private RelativeLayout sure, play;
    /**
     * Each pass past endTime restarts the sentence while this is non-zero and decrements it; at 0
     * the sentence plays once.
     */
    private int playNum = 0;     //剩余重复播放次数
    /**
     * Index of the current page into sentenceSortUtils, shared by playback, feedback, the confirm
     * broadcast and answer marking.
     */
    private int pagePosition;
    /**
     * Milliseconds, matching MediaPlayer.seekTo and getCurrentPosition; endTime is the point where
     * the poll pauses playback.
     */
    private int startTime, endTime;

    private List<SentenceSortUtil> sentenceSortUtils;

    private SentenceActivityAdapter adapter;

    /*
     * 内部lrc歌词数据
     * */
    private LrcBean notesWordLrcBean;
    private LrcBean englishWordLrcBean;
    private LrcBean translateWordLrcBean;

    //lrc歌词类型
    private int lrcType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sentence_sort);

        // Registering before anything can fail keeps the unconditional unregister in onDestroy
        // valid even after the catch block calls finish().
        registerMyReceiver();

        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        title = getIntent().getStringExtra("title");

        mediaPlayer = new MediaPlayer();

        // prepare() is synchronous, so the duration is known before startMusic runs; any failure
        // here or in the setup below shows a toast and closes the screen.
        try {
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepare();

            initView();
            initData();

            titleTv.setText(title);

            // One fragment per sentence entry, all sharing the same MediaPlayer instance.
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int i) {
                    return SentenceSortFragment.getInstance(i, mediaPlayer, sentenceSortUtils.get(i), musicTitle,
                            englishWordLrcBean, notesWordLrcBean, translateWordLrcBean);
                }

                @Override
                public int getCount() {
                    return sentenceSortUtils.size();
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    pagePosition = i;
                    startMusic();
                    adapter.setSelectPosition(i);
                    // Keeps the selected row about two rows below the top of the list: page 5
                    // scrolls to row 3, while pages 0 to 2 scroll to row 0.
                    int position = i - 2;
                    if (position > 0) {
                        listView.setSelection(position);
                    } else {
                        listView.setSelection(0);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // Sized to the sentence count, so list row i and pager page i refer to the same
            // sentence.
            adapter = new SentenceActivityAdapter(sentenceSortUtils.size(), getApplicationContext());
            listView.setAdapter(adapter);

            // pagePosition is still 0 here, so the first sentence plays.
            startMusic();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "初始化播放器出错，请重新尝试。", Toast.LENGTH_LONG).show();
            finish();//异常后销毁界面
        }
    }

    /*
     * 返回Listener
     * */
    public void onBack(View view) {
        finish();
    }

    /*
     * 反馈界面
     * */
    public void onFeedBack(View view) {
        //截取当前播放的句信息里面的开始时间反馈用
        String time = Utils.playTime(sentenceSortUtils.get(pagePosition).getStartTime(), 0);
        String type = LrcParser.getLrcType(5);
        Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
        intent.putExtra("mId", mId);
        intent.putExtra("lrcType", type);
        intent.putExtra("time", time);
        startActivity(intent);
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.new_base_title);
        viewPager = (ViewPager) findViewById(R.id.sentence_sore_view_pager);
        listView = (ListView) findViewById(R.id.sentence_sore_list_view);
        sure = (RelativeLayout) findViewById(R.id.sentence_sure);
        play = (RelativeLayout) findViewById(R.id.sentence_play);

        // Moving the pager to the tapped row lets onPageSelected update pagePosition and replay
        // audio for that sentence.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.setSelectPosition(i);
                viewPager.setCurrentItem(i);
            }
        });

        sure.setOnClickListener(this);
        play.setOnClickListener(this);
    }

    /*
     * 获取本地文件Lrc数据
     * */
    private void initData() {
        String notesPath, englishPath, translatePath;
        // Each path is the user dir, "lrc/", the music title, a type name (1 notes, 2 English, 3
        // translation), mId and ".lrc"; the English path is kept in the field path.
        notesPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        translatePath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";

        // Whether a ".tmp" sibling exists is passed to the parser as a flag.
        File notesTmpFile = new File(notesPath + ".tmp");
        File englishTmpFile = new File(path + ".tmp");
        File translateTmpFile = new File(translatePath + ".tmp");

        notesWordLrcBean = LrcParser.parserLrcFromFile(notesPath, notesTmpFile.exists(), "1");
        englishWordLrcBean = LrcParser.parserLrcFromFile(path, englishTmpFile.exists(), "1");
        translateWordLrcBean = LrcParser.parserLrcFromFile(translatePath, translateTmpFile.exists(), "1");
    }

    /*
     * 开始播放音频
     * */
    private void startMusic() {
        // Pausing first makes the seek below restart playback from the new sentence's start.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        startTime = sentenceSortUtils.get(pagePosition).getStartTime();
        endTime = sentenceSortUtils.get(pagePosition).getEndTime();
        // -1 means the sentence runs to the end of the track, stopping 300 ms short: a 60000 ms
        // track gives endTime 59700.
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration() - 300;
        }
        mediaPlayer.start();
        mediaPlayer.seekTo(startTime);
        // Starts the polling loop that enforces endTime.
        handler.sendEmptyMessage(1);
    }

    /**
     * Poll loop: past endTime it pauses and ends the loop unless a repeat restarts it; otherwise,
     * including while paused, it reschedules itself, and removeMessages keeps at most one poll
     * queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() > endTime) {
                        mediaPlayer.pause();
                        if (playNum != 0) {
                            playNum--;
                            startMusic();
                        }
                    } else {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }
        }
    };

    /*
     * 发送确认广播给 fragment
     * */
    private void sendWordSureBroadcast() {
        // Carries pagePosition so the receiving fragment can tell whether the confirmation is for
        // its page.
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.setAction(SURE);
        sendBroadcast(intent);
    }

    /*
     * 注册广播
     * */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Actions sent by the page fragments to request replay, report an answer result or change
        // the lyric type.
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceSortFragment.PLAY");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceSortFragment.CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceSortFragment.LRC_TYPE");
        registerReceiver(myReceiver, intentFilter);
    }

    /*
     * 销毁广播
     * */
    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceSortFragment.PLAY")) {
                // Replays the current sentence from its start time.
                startMusic();

            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceSortFragment.CHECK_ANSWER")) {
                // Marks the current page's row as right or wrong; a missing extra counts as wrong.
                boolean isTrue = intent.getBooleanExtra("isTrue", false);
                adapter.setTrueOrErrorAnswer(isTrue, pagePosition);

            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceSortFragment.LRC_TYPE")) {
                lrcType = intent.getIntExtra("lrcType", 2);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made at the very start of onCreate.
        unregisterMyReceiver();
        // Playback is stopped, the player released and the field cleared; a cleared
        // field makes a queued poll do nothing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Compares view identity against the two buttons stored by initView.
        if (view == sure) {
            sendWordSureBroadcast();

        } else if (view == play) {
            startMusic();
        }
    }
}
