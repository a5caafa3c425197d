/*
 * Plays one video, whose address arrives as the "playUrl" intent extra, in a PlayerView driven by
 * ExoPlayer. onCreate binds the views and reads the URL before initPlayer runs, so the URL is set
 * by the time the media source is built. The stream is fetched through a local
 * HttpProxyCacheServer, so the player loads the proxy's URL rather than the remote one. Playback
 * starts once the player is ready and restarts from the beginning when it ends. onDestroy stops
 * and releases the player; the back button only finishes the activity.
 */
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

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.File;

@SuppressLint("NonConstantResourceId")
public class PlayJapanVideoActivity extends BaseActivity {

    @BindView(R.id.play_view)
    public PlayerView playerView;

    public String videoUrl;
    public SimpleExoPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_japn_video);
        ButterKnife.bind(this);
        // Must be read before initPlayer, which hands this value to the cache proxy.
        videoUrl = getIntent().getStringExtra("playUrl");

        initPlayer();
    }

    private void initPlayer() {
        // The proxy stores downloaded video under the app-specific external directory video/cache.
        HttpProxyCacheServer cacheServer = VideoCacheUtil.getInstance(getApplicationContext(), new File(getApplicationContext().getExternalFilesDir("video/cache").getAbsolutePath()));
        player = SimpleExoPlayerUtil.newSimpleExoPlayer(getApplicationContext());
        // Only onPlayerStateChanged acts; every other callback is left empty.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // playback reached the end, rewind to the start
                if (playbackState == Player.STATE_ENDED) {
                    // playWhenReady is still true, so rewinding restarts playback and the video
                    // loops.
                    player.seekTo(0L);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException playbackError) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }
        });
        // Attaching the player lets the view render its video and show its controls.
        playerView.setPlayer(player);
        // getProxyUrl maps the remote address to one served by the local cache proxy, so the video
        // can be read back from the cache directory.
        MediaSource mediaSource = SimpleExoPlayerUtil.newVideoSource(cacheServer.getProxyUrl(videoUrl), getApplicationContext());
        player.prepare(mediaSource);
        // Starts playback on its own as soon as enough is buffered.
        player.setPlayWhenReady(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pausing before release stops output at once, and nulling the field keeps the released
        // instance from being used again through this reference.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    @OnClick(R.id.back_bt)
    public void onBack() {
        finish();
    }
}
