package com.alvonor.yctlw.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.SimpleExoPlayerUtil;
import com.alvonor.yctlw.utils.VideoCacheUtil;

import f.m.a.i_2;
import f.q.a.a.g0;
import f.q.a.a.h0;
import f.q.a.a.s0.u;
import f.q.a.a.u0.g_2;
import f.q.a.a.x;
import f.q.a.a.z;

import java.io.File;

/**
 * Plays one video from the "playUrl" intent extra and restarts it from the beginning each time it
 * reaches the end.
 */
@SuppressLint("NonConstantResourceId")
public class PlayJapanVideoActivity extends BaseActivity {

    @BindView(R.id.play_view)
    public PlayerView playerView;

    public String videoUrl;
    public g0 player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_japn_video);
        // Binding has to come before initPlayer(), which hands the player to playerView; without
        // it playerView is still null.
        ButterKnife.bind(this);
        videoUrl = getIntent().getStringExtra("playUrl");

        initPlayer();
    }

    private void initPlayer() {
        // Cached video is stored under the app's external files directory, in "video/cache".
        i_2 cacheServer = VideoCacheUtil.getInstance(getApplicationContext(), new File(getApplicationContext().getExternalFilesDir("video/cache").getAbsolutePath()));
        player = SimpleExoPlayerUtil.newSimpleExoPlayer(getApplicationContext());
        // The listener is attached before any media is set, so no state change from the first load
        // is missed.
        player.a(new z.c_2() {
            @Override
            public void a(boolean b, int i) {
                // state 4: playback reached the end, rewind to the start
                if (i == 4) {
                    // Seeking back to 0 here is what makes the video loop instead of stopping on
                    // the last frame.
                    player.seekTo(0L);
                }
            }

            @Override
            public void a(int i) {

            }

            @Override
            public void b(boolean b) {

            }

            @Override
            public void a() {

            }

            @Override
            public void a(x parameters) {

            }

            @Override
            public void a(f.q.a.a.i_2 playbackError) {

            }

            @Override
            public void a(boolean b) {

            }

            @Override
            public void a(h0 timeline, Object o, int i) {

            }

            @Override
            public void a(TrackGroupArray trackGroupArray, g_2 trackSelectionArray) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }
        });
        playerView.setPlayer(player);
        u mediaSource = SimpleExoPlayerUtil.newVideoSource(cacheServer.a(videoUrl), getApplicationContext());
        player.a(mediaSource);
        player.c(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after release means a second pass through here does nothing instead
        // of releasing twice.
        if (player != null) {
            player.c(false);
            player.release();
            player = null;
        }
    }

    @OnClick(R.id.back_bt)
    public void onBack() {
        finish();
    }
}
