/*
 * Plays a vertically paged feed of short videos, one per screen, using a single ExoPlayer that
 * moves from item to item. getVideos fills the shared videos list from the list API. setAdapter
 * shows that list in a RecyclerView snapped by PagerSnapHelper, and getPlayView finds the current
 * item's PlayerView and hands it to initPlayer, which streams through the local cache proxy.
 * Swipes, the end of playback and a once-a-second position poll all change the position field and
 * go through toPositionVideo. The loadType and videoType fields decide when to fetch the default
 * category list and when to swap in the videos of the current item's unit.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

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
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.VerticalPlayVideoAdapter;
import com.alvonor.yctlw.entity.VerticalVideoEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SimpleExoPlayerUtil;
import com.alvonor.yctlw.utils.VideoCacheUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class VerticalPlayVideoActivity extends BaseActivity {

    /**
     * Set to 1 when the polling handler asks for the current video's unit by unitid, and to 0 when
     * the default cid list is fetched; the handler only switches to the unit list and the scroll
     * listener only switches back.
     */
    private int videoType;
    /**
     * Set to 0 while a getVideos request is in flight and to 1 when its response arrives. Every
     * follow-up fetch is guarded by loadType != 0, so requests never overlap. onError also sets
     * it to 1, so a later guarded fetch can run again.
     */
    private int loadType;
    private String unitId;
    private PagerSnapHelper pagerSnapHelper;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Index in videos, and in the adapter, of the item that owns the player.
     */
    private int position = 0;
    /**
     * Backs the adapter directly: getVideos appends to it, while the handler and the scroll
     * listener cut off everything after position before a new fetch.
     */
    private List<VerticalVideoEntity.Video> videos = new ArrayList<>();
    private VerticalPlayVideoAdapter videoAdapter;
    /**
     * Created once in initPlayer and reused for every item; onDestroy releases it and sets it back
     * to null.
     */
    private SimpleExoPlayer player;
    private HttpProxyCacheServer cacheServer;
    /**
     * PlayerView of the item at position; getPlayView detaches the player from the previous one
     * before replacing it, so only one view renders at a time.
     */
    private PlayerView playerView;

    /**
     * Polls the playback position once a second while a video plays; STATE_READY starts the loop
     * and meeting the unit-switch condition ends it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (player != null) {
                // This local position is playback time in milliseconds and shadows the field,
                // which is why the list index is read as VerticalPlayVideoActivity.this.position
                // below.
                long position = player.getCurrentPosition();
                long duration = player.getDuration();
                LogUtil.d("时间---" + position + "---" + duration);
                // Shortly before the current video ends, load the rest of its unit
                if (duration - 3000 <= position && loadType != 0&&videoType!=1) {
                    // E.g. duration 60000 and position 57500: 57000 <= 57500, so with no fetch in
                    // flight and the default list showing, the unit fetch starts and both flags
                    // flip before it returns.
                    loadType = 0;
                    videoType = 1;
                    // Drops every item after the current one (ten items at position 3 keep indices
                    // 0 to 3), so the unit's videos get appended right after the playing video.
                    videos.subList(VerticalPlayVideoActivity.this.position + 1, videos.size()).clear();
                    VerticalPlayVideoActivity.this.getVideos(videos.get(VerticalPlayVideoActivity.this.position).getUnitid());
                    // Clears already queued polls and returns without rescheduling, so polling
                    // stops until the next STATE_READY.
                    removeMessages(0);
                    return;
                }
            }
            // Reschedules itself, which keeps the one-second poll running.
            handler.sendEmptyMessageDelayed(0, 1 * 1000);
        }
    };
    RecyclerView verticalPlayVideoRecyclerView;
    ImageButton backBt;
    private Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            LogUtil.d("时间线改变" + timeline.getWindowCount() + "--" + player.getCurrentWindowIndex());
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only STATE_READY and STATE_ENDED are handled; other states fall through.
            switch (playbackState) {
                case Player.STATE_READY:
                    // Posted so the item's views are looked up after the RecyclerView has laid
                    // them out; hiding the cover image reveals the video underneath.
                    verticalPlayVideoRecyclerView.post(() -> {
                        ImageView imageView = (ImageView) videoAdapter.getViewByPosition(verticalPlayVideoRecyclerView, position, R.id.vertical_play_video_adapter_item_image);
                        if (imageView != null) {
                            imageView.setVisibility(View.GONE);
                        }
                    });
                    // Restarts the position poll each time the player becomes ready.
                    handler.sendEmptyMessageDelayed(0, 1 * 1000);
                    break;
                case Player.STATE_ENDED:
                    // Advances to the next item when a video finishes; on the last item playback
                    // just stops.
                    int number = position + 1;
                    if (number == videos.size()) {
                        return;
                    }
                    toPositionVideo(number);
                    break;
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
            playerView.setCustomErrorMessage("无法加载视频,请重试" + error.getMessage());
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
    ImageView coverImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertical_play_video);
        ButterKnife.bind(this);
        String path = getExternalFilesDir("video/cache").getPath();
        cacheServer = VideoCacheUtil.getInstance(getApplicationContext(), new File(path));
        // A null unit id fetches the default cid list; playback starts only once setAdapter posts
        // getPlayView.
        getVideos(null);
    }

    /**
     * Plays videos[position] through the cache proxy URL. The player and its listener are created
     * once; later calls only rebind the player to the current playerView and prepare a new source.
     * Needs a valid position and a non-null playerView, which getPlayView checks.
     */
    private void initPlayer() {
        String videoUrl = videos.get(position).getVideo_url();
        String proxyUrl = cacheServer.getProxyUrl(videoUrl);
        if (player == null) {
            player = SimpleExoPlayerUtil.newSimpleExoPlayer(getApplicationContext());
            player.addListener(eventListener);
        }
        playerView.setPlayer(player);
        playerView.hideController();
        MediaSource mediaSource = SimpleExoPlayerUtil.newVideoSource(proxyUrl, getApplicationContext());
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * On the first call builds the pager: a LinearLayoutManager, a PagerSnapHelper so each fling
     * stops on a single item, the adapter over videos and the swipe listener, then posts
     * getPlayView to start item 0 after layout. Later calls only refresh the adapter, which
     * already holds the same list.
     */
    private void setAdapter() {
        if (videoAdapter == null) {
            pagerSnapHelper = new PagerSnapHelper();
            linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            verticalPlayVideoRecyclerView.setLayoutManager(linearLayoutManager);
            videoAdapter = new VerticalPlayVideoAdapter(R.layout.vertical_play_video_fragment, videos);
            verticalPlayVideoRecyclerView.setAdapter(videoAdapter);
            pagerSnapHelper.attachToRecyclerView(verticalPlayVideoRecyclerView);
            verticalPlayVideoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    LogUtil.d("newState=" + newState);
                    // Acts only once a swipe settles, reading the index of the snapped item from
                    // the layout manager.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        View snapView = pagerSnapHelper.findSnapView(linearLayoutManager);
                        int currentPosition = linearLayoutManager.getPosition(snapView);
                        if (position != currentPosition) {
                            // Pauses the old video before position moves; toPositionVideo then
                            // sees no change, so it skips scrolling and only checks for the last
                            // item and posts getPlayView.
                            player.setPlayWhenReady(false);
                            position = currentPosition;
                            toPositionVideo(position);
                            // When the unit list is showing and no fetch is in flight, landing on
                            // another item drops the rest of that list and fetches the default cid
                            // list to follow the new position.
                            if (loadType != 0&&videoType!=0) {
                                videoType = 0;
                                loadType = 0;
                                videos.subList(position + 1, videos.size()).clear();
                                getVideos(null);
                            }
                        }
                    }
                }
            });
            verticalPlayVideoRecyclerView.post(this::getPlayView);
        } else {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves playback to index number. Reaching the last item first fetches more from the default
     * list, unless a fetch is in flight. The scroll is skipped when number is already position,
     * and getPlayView is posted so it runs after the item is laid out.
     */
    private void toPositionVideo(int number) {
        if (number == videos.size() - 1) {
            if (loadType != 0) {
                loadType = videoType = 0;
                getVideos(null);
            }
        }
        if (position != number) {
            position = number;
            verticalPlayVideoRecyclerView.scrollToPosition(position);
        }
        verticalPlayVideoRecyclerView.post(this::getPlayView);
    }

    /**
     * Switches the player onto the current item; getViewByPosition returns null when that item has
     * no laid-out view, and then an error toast is shown and nothing plays.
     */
    private void getPlayView() {
        if (videoAdapter != null) {
            if (playerView != null) {
                playerView.setPlayer(null);
            }
            playerView = (PlayerView) videoAdapter.getViewByPosition(verticalPlayVideoRecyclerView, position, R.id.vertical_play_video_adapter_item_play_view);
            LogUtil.d("playerView=" + playerView);
        }
        if (playerView == null) {
            L.t(getApplicationContext(), "加载数据错误,请退出重试");
            return;
        }
        playerView.setShowBuffering(true);
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending polls before release so the handler cannot touch a released player.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void onViewClicked() {
        finish();
    }

    /**
     * Fetches videos for a unit id, or for cid 1058 when unitid is null or empty, and appends them
     * to videos. loadType becomes 1 on every response or error, whatever ret says. ret 0 appends
     * and refreshes, 2000 asks the user to log in again, and any other code shows msg.
     */
    private void getVideos(String unitid) {
        String url, value;
        if (TextUtils.isEmpty(unitid)) {
            url = "cid";
            value = "1058";
        } else {
            url = "unitid";
            value = unitid;
        }
        YcGetBuild.get()
                .url("https://api.app.example/api_video/list")
                .addParams(url, value)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String result, int id) {
                        Gson gson = new Gson();
                        RequestResult<VerticalVideoEntity> verticalVideoEntityRequestResult = gson.fromJson(result, new TypeToken<RequestResult<VerticalVideoEntity>>() {
                        }.getType());
                        loadType = 1;
                        if ("0".equals(verticalVideoEntityRequestResult.ret)) {
                            if (verticalVideoEntityRequestResult.data != null && verticalVideoEntityRequestResult.data.getList() != null) {
                                List<VerticalVideoEntity.Video> list = verticalVideoEntityRequestResult.data.getList();
                                VerticalVideoEntity.Video equalsVideo = null;
                                for (VerticalVideoEntity.Video video : list) {
                                    // Looks by URL for the playing video inside the response; on
                                    // the first load videos is empty, so nothing matches and the
                                    // whole list is appended.
                                    if (videos != null && position < videos.size()) {
                                        if (videos.get(position).getVideo_url().equals(video.getVideo_url())) {
                                            equalsVideo = video;
                                            break;
                                        }
                                    }
                                }
                                // Only append the videos that follow the one currently playing
                                if (equalsVideo != null) {
                                    // E.g. five results with the match at index 2 append indices 3
                                    // and 4; a match at index 4 gives 5, clamped to 4, so the
                                    // sublist holds only that last item.
                                    int index = list.indexOf(equalsVideo) + 1;
                                    index = index == list.size() ? list.size() - 1 : index;
                                    list = list.subList(index, list.size());
                                }
                                videos.addAll(list);
                            }
                            // Runs on any ret 0 reply, even one without data.
                            setAdapter();
                        } else if ("2000".equals(verticalVideoEntityRequestResult.ret)) {
                            repeatLogin();
                        } else {
                            L.t(getApplicationContext(), verticalVideoEntityRequestResult.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadType = 1;
                        L.t(getApplicationContext(), "加载数据错误,请退出重试");
                    }
                })
                .Build();
    }
}
