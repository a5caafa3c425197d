/*
 * Plays a dubbed video through a local caching proxy with a subtitle line drawn over it, and lists
 * other shared dubs that replace the playing source when tapped. onCreate reads the url, the
 * subtitle time list as JSON and the video id from the intent, binds views, builds the player and
 * then requests the dub list. When the player reports ready while set to play, the handler starts
 * a loop every 100 ms that calls updateLrc. The loop stops re-arming once play is paused and
 * restarts at the next ready state. onDestroy drops pending ticks and releases the player.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.UserDubAdapter;
import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.entity.UserDubEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SimpleExoPlayerUtil;
import com.alvonor.yctlw.utils.VideoCacheUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.PlayerVideoView;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class PlayUserDubActivity extends BaseActivity {

    /**
     * Assigned by PlayUserDubActivity_ViewBinding during ButterKnife.bind; null before that call
     * and after unbind.
     */
    PlayerVideoView playUserDubPlayView;
    ImageButton playUserDubBackBt;
    RecyclerView playUserDubRecyclerView;


    private HttpProxyCacheServer cacheServer;
    private SimpleExoPlayer player;
    private UserDubAdapter userDubAdapter;

    /**
     * Parsed from the "timeBeans" extra; each entry's start is a string of seconds, and order
     * matters because updateLrc scans from the end.
     */
    private List<DubLrcEntity.TimeBean> timeBeans;
    private String playUrl;
    private String videoDir;
    private String videoId;


    /**
     * Message code for the single subtitle refresh tick, shared by the listener, the handler and
     * onDestroy.
     */
    private static int WHAT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_user_dub);
        playUrl = getIntent().getStringExtra("url");
        timeBeans = GsonUtils.stringToListBean(getIntent().getStringExtra("timeBeans"), DubLrcEntity.TimeBean.class);
        videoId = getIntent().getStringExtra("videoId");
        // Must run before initPlay, which hands the player to playUserDubPlayView.
        ButterKnife.bind(this);
        // Cache directory under the app's external files area, handed to VideoCacheUtil as the
        // proxy's storage.
        videoDir = getExternalFilesDir("video/cache").getPath();
        initPlay();

        setUserDubAdapter();
    }


    /**
     * Wired to the back button by the binding class.
     */
    public void onViewClicked() {
        finish();
    }

    /**
     * 初始化播放器
     */
    private void initPlay() {
        cacheServer = VideoCacheUtil.getInstance(getApplicationContext(), new File(videoDir));
        player = SimpleExoPlayerUtil.newSimpleExoPlayer(getApplicationContext());
        player.addListener(eventListener);
        playUserDubPlayView.setUseController(true);
        playUserDubPlayView.setPlayer(player);
        // The proxy URL lets the cache server stream the remote file and serve it from disk once
        // it is cached.
        MediaSource mediaSource = SimpleExoPlayerUtil.newVideoSource(cacheServer.getProxyUrl(playUrl), getApplicationContext());
        // resetPosition true starts from the default position; resetState false keeps the player's
        // other state.
        player.prepare(mediaSource, true, false);
    }


    private Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Both conditions are needed so that buffering or a paused ready state does not start
            // the subtitle loop.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                dubVideoHandler.sendEmptyMessage(WHAT);
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            L.t(getApplicationContext(), "无法加载视频");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    private Handler dubVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clearing first keeps at most one tick queued, even when the ready callback fires
            // several times.
            dubVideoHandler.removeMessages(WHAT);
            updateLrc();
            // Re-arms only while play is wanted, so pausing ends the loop without extra
            // bookkeeping.
            if (player.getPlayWhenReady()) {
                sendEmptyMessageDelayed(WHAT, 100);
            }
        }
    };


    /**
     * 更新字幕
     */
    private void updateLrc() {
        // Scans backwards so the first hit is the latest line that has already started. Example:
        // with starts "0", "2.5" and "4" at position 3000 ms, 4000 is skipped and 2500 <= 3000
        // wins, so the second line shows. If no start has been reached the text is left as it was,
        // and an empty list does nothing.
        for (int i = timeBeans.size() - 1; i >= 0; i--) {
            DubLrcEntity.TimeBean timeBean = timeBeans.get(i);
            if (timeBean != null) {
                if (Double.parseDouble(timeBean.getStart()) * 1000 <= player.getCurrentPosition()) {
                    String en = timeBean.getEn();
                    if (TextUtils.isEmpty(en)) {
                        playUserDubPlayView.setLrcTv("");
                    } else {
                        // '#' characters are stripped before display; null or empty text clears
                        // the line.
                        playUserDubPlayView.setLrcTv(en.replace("#", ""));
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick before the player is released, so the handler stops calling
        // updateLrc.
        dubVideoHandler.removeMessages(WHAT);
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }


    }

    /**
     * 配音Adapter
     */
    private void setUserDubAdapter() {
        // Requests the shared dub list for this video with cid set to videoId; the callback parses
        // it as RequestResult<UserDubEntity>.
        YcGetBuild.get().url("https://api.dub-service.example/api_product/sharelist")
                .addParams("cid", videoId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gs = new Gson();
                        RequestResult<UserDubEntity> requestResult = gs.fromJson(response, new TypeToken<RequestResult<UserDubEntity>>() {
                        }.getType());
                        // ret "0" marks success; any other value goes to checkIntent with the
                        // whole result.
                        if ("0".equals(requestResult.ret)) {

                            // The first successful response sets up the layout manager and
                            // adapter; later ones only swap the adapter's data.
                            if (userDubAdapter == null) {
                                LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
                                playUserDubRecyclerView.setLayoutManager(manager);
                                userDubAdapter = new UserDubAdapter(R.layout.user_dub_adapter, requestResult.data.getList());
                                // Tapping a dub prepares the same player with that item's url
                                // through the proxy, so the listener and the subtitle loop keep
                                // running against it.
                                userDubAdapter.setOnItemClickListener((adapter, view, position) -> {
                                    // 播放
                                    MediaSource mediaSource = SimpleExoPlayerUtil.newVideoSource(cacheServer.getProxyUrl(userDubAdapter.getItem(position).getUrl()), getApplicationContext());
                                    player.prepare(mediaSource, true, false);
                                });
                                playUserDubRecyclerView.setAdapter(userDubAdapter);
                            } else {
                                userDubAdapter.setNewData(requestResult.data.getList());
                            }

                        } else {
                            checkIntent(requestResult);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures only report through L.t, and the list stays as it was.
                        L.t(getApplicationContext(), "无法加载配音列表");
                    }
                }).Build();
    }
}
