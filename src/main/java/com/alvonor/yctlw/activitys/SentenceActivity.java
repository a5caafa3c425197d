/*
 * Runs a sentence-listening drill for one track. Three lrc transcripts are merged into a list of
 * sentence questions. Each question becomes one ViewPager page, and the ListView adapter has one
 * row per question. startMusic seeks the shared MediaPlayer to the current sentence's start. A
 * Handler then polls every 100 ms until playback passes the sentence's end, and replays the
 * sentence while playNum is above zero. Fragments talk to the activity through broadcasts (play,
 * check answer, lrc type), and the activity sends SURE back. initData must fill
 * sentenceQuestionUtils before the pager and list adapters read its size.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceActivityAdapter;
import com.alvonor.yctlw.fragments.SentenceFragment;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SentenceQuestionUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.SentenceSetDialog;

import java.io.File;
import java.util.List;

public class SentenceActivity extends BaseActivity implements View.OnClickListener {

    private SentenceSetDialog sentenceSetDialog;

    private ViewPager viewPager;

    private ListView listView;

    private ImageView play, set;

    private RelativeLayout sure, feedBack;

    private TextView titleTv;

    private List<SentenceQuestionUtil> sentenceQuestionUtils;

    //当前播放的 音乐
    private MediaPlayer mediaPlayer;

    private SentenceActivityAdapter adapter;

    private String musicPath;

    private String mId;

    private int startTime, endTime;

    private int id;

    private String musicTitle;

    private String path, enPath, cnPath;

    //播放次数计算
    private int playNum;

    private int lrcType = 2;

    //当前页面的位置，注意变更
    private int pagePosition;

    private String title;

    //点击句子确定的广播
    public final static String SURE = "com.yctlw.ycwy.NewActivity.SentenceActivity.SURE";

    /**
     * Message 1 is the playback watchdog. Past endTime, it pauses and either replays (decrementing
     * playNum) or ends the loop. Otherwise it polls again. With playNum 2, a sentence plays three
     * times in total: the first play and two replays.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // onDestroy sets mediaPlayer to null, so a poll that is still queued stops
                    // here.
                    if (mediaPlayer == null) {
                        return;
                    }
                    if (mediaPlayer.isPlaying()) {
                        if (mediaPlayer.getCurrentPosition() > endTime) {
                            mediaPlayer.pause();
                            if (playNum != 0) {
                                playNum -= 1;
                                startMusic();
                            }
                        } else {
                            // Removing pending messages first keeps a single pending poll, even
                            // when startMusic has just posted an extra immediate one.
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    } else {
                        // While paused, the poll keeps running so it can resume checking once
                        // playback starts again.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                    break;
            }
        }
    };

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceFragment.PLAY")) {

                startMusic();

            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceFragment.CHECK_ANSWER")) {

                boolean isTrue = intent.getBooleanExtra("isTrue", false);

                // The result is attributed to the currently shown page (pagePosition), not to a
                // position carried in the intent.
                adapter.setTrueOrErrorAnswer(isTrue, pagePosition);

            }else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceFragment.LRC_TYPE")) {

                lrcType = intent.getIntExtra("lrcType", 2);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sentence);

        // Registered before anything can send these actions. onDestroy unregisters it.
        registerMyReceiver();

        playNum = Utils.getPlaySentenceNum(getApplicationContext());

        id = getIntent().getIntExtra("id", 0);

        mId = getIntent().getStringExtra("mId");

        musicTitle = getIntent().getStringExtra("musicTitle");

        musicPath = getIntent().getStringExtra("musicPath");

        title = getIntent().getStringExtra("title");

        mediaPlayer = new MediaPlayer();

        // Any exception in this block, including one from prepare or from building the pages,
        // shows a toast and closes the activity.
        try {
            mediaPlayer.setDataSource(musicPath);

            // prepare is synchronous, so getDuration and start are usable as soon as it returns.
            mediaPlayer.prepare();

            initView();

            initData();

            titleTv.setText(title);

            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Every page receives the same MediaPlayer instance that this activity owns
                    // and releases.
                    return SentenceFragment.getInstance(id, position, mediaPlayer, sentenceQuestionUtils.get(position), musicTitle);
                }

                @Override
                public int getCount() {
                    return sentenceQuestionUtils.size();
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                    pagePosition = i;
                    // Each newly selected page starts with the full replay count.
                    playNum = Utils.getPlaySentenceNum(getApplicationContext());
                    startMusic();

                    adapter.setSelectPosition(i);

                    // Keeps the selected row about two rows below the top of the list. For
                    // example, page 5 scrolls to row 3, and pages 0 to 2 scroll to row 0.
                    if (i - 2 > 0) {

                        listView.setSelection(i - 2);

                    } else {

                        listView.setSelection(0);

                    }

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // The adapter is created after the page listener is attached. This works because
            // onPageSelected runs only when the page changes, not during setup.
            adapter = new SentenceActivityAdapter(sentenceQuestionUtils.size(), getApplicationContext());

            listView.setAdapter(adapter);

            startMusic();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "初始化播放器出错，请重新尝试。", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initView() {

        viewPager = (ViewPager) findViewById(R.id.sentence_view_pager);

        titleTv = findViewById(R.id.base_title);

        play = (ImageView) findViewById(R.id.sentence_play_word);

        sure = (RelativeLayout) findViewById(R.id.sentence_sure);

        listView = (ListView) findViewById(R.id.sentence_list_view);

        set = (ImageView) findViewById(R.id.sentence_set);

        feedBack = (RelativeLayout) findViewById(R.id.sentence_feed_back);

        play.setOnClickListener(this);

         sure.setOnClickListener(this);

        set.setOnClickListener(this);

        feedBack.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                adapter.setSelectPosition(i);
                // If the tapped row is a different page, the pager fires onPageSelected, which
                // restarts playback for that sentence. Tapping the current row does not replay it.
                viewPager.setCurrentItem(i);

            }
        });

    }

    private void initData() {

        // Each path is the user directory, "lrc/", the music title, the type name for types 0, 2
        // and 3, then mId and ".lrc".
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc";

        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";

        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";

        // The pages are built from these three transcripts, each read as its ".tmp" partner shows.
        sentenceQuestionUtils = LrcParser.getSentenceQuestionUtils(
                LrcParser.parserLrcFromFile(path, new File(path + ".tmp").exists(), "SentenceActivity"),
                LrcParser.parserLrcFromFile(enPath, new File(enPath + ".tmp").exists(), "SentenceActivity"),
                LrcParser.parserLrcFromFile(cnPath, new File(cnPath + ".tmp").exists(), "SentenceActivity"), mId, null);
    }

    public void OnBack(View view) {

        finish();
    }

    @Override
    public void onClick(View view) {

        if (view == play) {
            startMusic();
        } else if (view == sure) {
            sendWordSureBroadcast();
        } else if (view == set) {

           // The dialog is created on first use and reused after that. initData is called after
           // show on every open.
           if (sentenceSetDialog == null) {
               sentenceSetDialog = new SentenceSetDialog(this);
            }

            sentenceSetDialog.show();
            sentenceSetDialog.initData();
        } else if (view == feedBack) {
            // Feedback carries the current sentence's start time, formatted by Utils.playTime,
            // together with mId and the value returned by LrcParser.getLrcType(5).
            String start = Utils.playTime(sentenceQuestionUtils.get(pagePosition).getStartTime(), 0);

            String oldMd5 = LrcParser.getLrcType(5);

            Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);

            intent.putExtra("mId", mId);

            intent.putExtra("lrcType", oldMd5);

            intent.putExtra("time", start);

            startActivity(intent);

        }
    }

    private void startMusic() {

        // Pauses first so the old segment stops before the new bounds are set.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        startTime = sentenceQuestionUtils.get(pagePosition).getStartTime();

        endTime = sentenceQuestionUtils.get(pagePosition).getEndTime();

        // An end time of -1 means play to the end of the track. Stopping 300 ms early lets the 100
        // ms poll catch the end before playback completes. For a 60000 ms track, endTime becomes
        // 59700.
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration() - 300;
        }

        mediaPlayer.start();

        mediaPlayer.seekTo(startTime);

        // Restarts the watchdog poll for the new segment.
        handler.sendEmptyMessage(1);
    }

    private void sendWordSureBroadcast() {
        Intent intent = new Intent();
        // Carries the current page position so a receiver can tell which sentence was confirmed.
        intent.putExtra("position", pagePosition);
        intent.setAction(SURE);
        sendBroadcast(intent);
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceFragment.PLAY");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceFragment.CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceFragment.LRC_TYPE");
        registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate. Otherwise the receiver would stay registered
        // after the activity is gone.
        unregisterMyReceiver();

        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            // After release the player is set to null, so later handler polls return early instead
            // of using a released player.
            mediaPlayer.release();

            mediaPlayer = null;
        }

    }

}
