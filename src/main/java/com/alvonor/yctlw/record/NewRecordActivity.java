/*
 * Loads up to 20 words from the server, shows two pages per word, and drives one MediaPlayer and
 * one SingEngine shared by all pages. Pages reach the activity only through broadcasts, which the
 * receiver registered in onCreate handles. The activity answers with ONPREPARED once a recording
 * is ready, and with MUSIC_PROGROSS every 100 ms while it plays. playPosition, isRepeater,
 * startTime and endTime are shared by the receiver, playMp3 and progressTask. onDestroy stops the
 * progress loop before it releases the player.
 */
package com.alvonor.yctlw.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.fragments.NewRecordFragment;
import com.alvonor.yctlw.gson.Mp3UtilGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.Mp3Util;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.NewRecordSectionDialog;
import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.SingEngine;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 单词录音：每个单词英式、美式各一页（NewRecordFragment），录音评测后上传。
 * This screen plays a page's existing recording when the page asks (PLAY_MP3), reports
 * ONPREPARED and MUSIC_PROGROSS back to that page, repeats the chosen range, moves to the
 * next page after a page is submitted, and on RANGE_SELECTION reloads the words of the range typed.
 */
public class NewRecordActivity extends BaseActivity {
    /**
     * Broadcast with pagerPosition once the player has prepared that page's recording, just before
     * playback starts.
     */
    public static final String ONPREPARED = "com.yctlw.ycwy.record.NewRecordActivity.ONPREPARED";
    /**
     * Broadcast during playback with pagerPosition, isRepeater and progress, which is the player
     * position in milliseconds.
     */
    public static final String MUSIC_PROGROSS = "com.yctlw.ycwy.record.NewRecordActivity.MUSIC_PROGROSS";

    private ViewPager viewPager;
    private final List<Mp3Util> words = new ArrayList<>();
    private SingEngine mEngine;
    private MediaPlayer mediaPlayer;
    /**
     * The page whose recording the player holds; it stays -1 until the first playMp3, which keeps
     * progressTask from reporting before then.
     */
    private int playPosition = -1;
    private boolean isRepeater;
    /**
     * The repeat range in milliseconds, taken from the last MUSIC_REPEATER broadcast.
     */
    private int startTime, endTime;
    private NewRecordSectionDialog sectionDialog;
    private final Handler handler = new Handler();
    /**
     * Reports the position and, while repeating, jumps back at the end of the range: with
     * startTime 1000 and endTime 3000, a position of 3050 seeks to 1000 and reports 1000. It
     * reposts itself only while the player is playing, so the loop ends when playback stops or
     * pauses.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || playPosition < 0) {
                return;
            }
            int progress = mediaPlayer.getCurrentPosition();
            if (isRepeater && progress >= endTime) {
                mediaPlayer.seekTo(startTime);
                progress = startTime;
            }
            Intent intent = new Intent(MUSIC_PROGROSS);
            intent.putExtra("pagerPosition", playPosition);
            intent.putExtra("isRepeater", isRepeater);
            intent.putExtra("progress", progress);
            sendBroadcast(intent);
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = new ViewPager(this);
        // The fragment adapter places pages under the pager's id, so a pager built in code needs
        // one.
        viewPager.setId(View.generateViewId());
        setContentView(viewPager);
        // One player serves the whole screen; initPager hands it to every page, and it is reused
        // for each recording.
        mediaPlayer = new MediaPlayer();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NewRecordFragment.PLAY_MP3);
        filter.addAction(NewRecordFragment.SUBMIT_SUCCESS);
        filter.addAction(NewRecordFragment.MUSIC_REPEATER);
        filter.addAction(NewRecordFragment.RANGE_SELECTION);
        // Registered before any page exists so that no request is missed; it is unregistered in
        // onDestroy.
        registerReceiver(receiver, filter);
        // The engine is built on a background thread; on any exception only the stack trace is
        // printed and mEngine can stay null, which onDestroy checks for.
        initEngine();
        initBaseLoadingDialog();
        dialog.show();
        getWords(0, 0);
    }

    private void initEngine() {
        new Thread(() -> {
            try {
                mEngine = SingEngine.newInstance(NewRecordActivity.this);
                mEngine.setAudioType(AudioTypeEnum.WAV);
                mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                mEngine.disableVolume();
                mEngine.setOpenVad(false, null);
                mEngine.setNewCfg(mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY"));
                mEngine.createEngine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 待录音的单词；end > start 时只取该区间，(0, 0) 不带区间
     */
    private void getWords(int start, int end) {
        YcGetBuild build = YcGetBuild.get().url("https://api.app-host.example/api_word/testword")
                .addParams("p", "1").addParams("ps", "20");
        // Only a real range is sent: (5, 12) adds start and end, while (0, 0) or a reversed pair
        // sends neither and loads the list without a range.
        if (end > start) {
            build.addParams("start", String.valueOf(start)).addParams("end", String.valueOf(end));
        }
        String mId = getIntent().getStringExtra("mId");
        if (!TextUtils.isEmpty(mId)) {
            build.addParams("mid", mId);
        }
        build.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                L.t(getApplicationContext(), getString(R.string.intent_error));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                RequestResult<Mp3UtilGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<Mp3UtilGson>>() {
                }.getType());
                if ("0".equals(result.ret) && result.data != null && result.data.list != null) {
                    // An empty result keeps the pages already shown and only shows a toast; on the
                    // first load there are no words yet, so an empty pager is built.
                    if (result.data.list.isEmpty() && !words.isEmpty()) {
                        L.t(getApplicationContext(), "该区间没有单词");
                        return;
                    }
                    words.clear();
                    words.addAll(result.data.list);
                    // A new adapter replaces the old one, so every page is rebuilt from the new
                    // list.
                    initPager();
                } else {
                    checkIntent(result);
                }
            }
        }).Build();
    }

    private void initPager() {
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Even pages are the British recording, odd pages the American one. Types 2 and 3
                // already have a recording to play; 0 and 1 are recorded from scratch.
                Mp3Util word = words.get(position / 2);
                boolean am = position % 2 == 1;
                // Example: position 3 is word 1, American; with an American mp3 URL the type is 2
                // + 1 = 3, and without one it is 0 + 1 = 1.
                int type = (TextUtils.isEmpty(mp3Url(word, am)) ? 0 : 2) + (am ? 1 : 0);
                NewRecordFragment fragment = NewRecordFragment.getInstance(position, mEngine, mediaPlayer);
                fragment.initData(type, am ? "am" : "en", word);
                return fragment;
            }

            @Override
            public int getCount() {
                return words.size() * 2;
            }
        });
    }

    private String mp3Url(Mp3Util word, boolean am) {
        return am ? word.getAm_mp3() : word.getEn_mp3();
    }

    private void playMp3(int pagerPosition) {
        Mp3Util word = words.get(pagerPosition / 2);
        String url = mp3Url(word, pagerPosition % 2 == 1);
        if (TextUtils.isEmpty(url)) {
            // Without a URL, the current playback and playPosition are left as they are.
            return;
        }
        // Stops the old progress loop so that only one loop runs after the new track starts.
        handler.removeCallbacks(progressTask);
        playPosition = pagerPosition;
        // A new track starts without the previous repeat range.
        isRepeater = false;
        try {
            // The player is reused, and reset returns it to the idle state that setDataSource
            // needs.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(mp -> {
                Intent intent = new Intent(ONPREPARED);
                intent.putExtra("pagerPosition", pagerPosition);
                sendBroadcast(intent);
                mp.start();
                handler.post(progressTask);
            });
            // Prepares without blocking; the listener above notifies the page, starts playback and
            // begins the progress loop.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            L.t(getApplicationContext(), getString(R.string.no_replay_file));
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int pagerPosition = intent.getIntExtra("pagerPosition", 0);
            if (NewRecordFragment.PLAY_MP3.equals(intent.getAction())) {
                playMp3(pagerPosition);
            } else if (NewRecordFragment.SUBMIT_SUCCESS.equals(intent.getAction())) {
                // Moves to the next page unless the submitted page is the last: with 4 pages, a
                // submit from page 3 stays put.
                if (pagerPosition + 1 < viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(pagerPosition + 1);
                }
            } else if (NewRecordFragment.MUSIC_REPEATER.equals(intent.getAction())) {
                // The range is stored for whichever page sent it, but playback jumps back only
                // when that page is the one now playing.
                isRepeater = intent.getBooleanExtra("isRepeater", false);
                startTime = intent.getIntExtra("startTime", 0);
                endTime = intent.getIntExtra("endTime", 0);
                if (isRepeater && pagerPosition == playPosition) {
                    mediaPlayer.seekTo(startTime);
                    mediaPlayer.start();
                    // Removing the task before posting it keeps a single progress loop running.
                    handler.removeCallbacks(progressTask);
                    handler.post(progressTask);
                }
            } else if (NewRecordFragment.RANGE_SELECTION.equals(intent.getAction())) {
                initSectionDialog();
            }
        }
    };

    /**
     * The dialog is created once and reused for later range selections.
     */
    private void initSectionDialog() {
        if (sectionDialog == null) {
            sectionDialog = new NewRecordSectionDialog(this);
            sectionDialog.setOnSectionListener(new NewRecordSectionDialog.OnSectionListener() {
                @Override
                public void onSure(String startText, String endText) {
                    // Both texts have to parse as integers; a pair whose end is not above its
                    // start reloads the list without a range.
                    getWords(Integer.parseInt(startText), Integer.parseInt(endText));
                }

                @Override
                public void onCancle() {

                }
            });
        }
        sectionDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callbacks are removed first so that progressTask never touches the released player.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (mEngine != null) {
            mEngine.cancel();
        }
    }
}
