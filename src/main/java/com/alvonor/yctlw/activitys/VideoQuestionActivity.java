/*
 * Plays a lesson video with timed subtitles and shows a row of question tabs (checkpoints) under
 * it. onCreate reads the intent extras and saved preferences, builds the ExoPlayer, then fetches
 * the video details over HTTP. A successful response fills dubLrcEntity, after which the subtitles
 * and the media source are set up. When the player first reaches READY, initFragmentData turns the
 * question types into tab titles and parallel pId/qId lists, checkHistoryData restores a saved
 * tab, and setQuestionFragment creates one fragment per tab. Broadcasts from those fragments drive
 * the result dialog and unlock the next checkpoint, and onDestroy saves the current tab.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;

import butterknife.ButterKnife;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.entity.VideoLrcSetEntity;
import com.alvonor.yctlw.fragments.LinkLineFragment;
import com.alvonor.yctlw.fragments.VideoChoiceFragment;
import com.alvonor.yctlw.fragments.VideoFillFragment;
import com.alvonor.yctlw.fragments.VideoReviseErrorFragment;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.tree.TreeHelper;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SimpleExoPlayerUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.VideoCacheUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.alvonor.yctlw.views.PlayerVideoView;
import com.alvonor.yctlw.views.QuestionFinishDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

/**
 * Holds the player, subtitle state and checkpoint state for one video and one user. Each value is
 * keyed by videoId, uId and addType, so the same video opened in another mode keeps its own
 * progress.
 */
public class VideoQuestionActivity extends BaseActivity {

    /**
     * Player surface that also shows the subtitle line, title, error text and ad overlay;
     * initPlayer attaches the ExoPlayer and the control listener to it.
     */
    PlayerVideoView playView;
    NewSlidingTabLayout videoQuestionTabView;
    /**
     * External-files directory "video/cache". It is both the proxy cache root and the place where
     * onPlayerError looks for a cached copy to delete.
     */
    private String videoDir;
    /**
     * Proxy that turns the remote URL into a local one in initPlayerVideo, so non-HLS videos are
     * cached under videoDir.
     */
    private HttpProxyCacheServer cacheServer;
    private SimpleExoPlayer player;
    private String videoId;
    private String uId;
    /**
     * Stays null until getVideoDetails gets a successful response; updateLrc and
     * initStartAndEndTime check it before reading subtitles.
     */
    private DubLrcEntity dubLrcEntity;
    /**
     * Rebuilt on each initPlayerVideo call and holds exactly one media source, the current video.
     */
    private ConcatenatingMediaSource concatenatingMediaSource;
    /**
     * False until the first playback error. That error flips it and retries once after deleting
     * the cached file; any later error only shows the error message.
     */
    private boolean playError;
    //判断是否是第一次显示
    private boolean isFirstShow = true;
    //字幕类型
    private int typePosition = 0;
    /**
     * Per-user preference key for the subtitle settings JSON, reassigned in every onCreate.
     * Because it is static, the last activity created sets it.
     */
    private static String VIDEO_LRC_SET_KEY;
    /**
     * Subtitle display settings: which subtitle models are shown and the background colour
     * choices. They come from preferences or from the defaults built in onCreate.
     */
    private VideoLrcSetEntity lrcSetEntity;
    /**
     * Count of unlocked checkpoints read from preferences; the tab view uses it to decide which
     * tabs can be opened.
     */
    private int checkpointNum;

    /**
     * Prefix of the per-video checkpoint key. The full key is KEY_videoId_uId_addType, stored in
     * the preference file named by SP_KEY.
     */
    private String KEY = "CHECKPOINT_KEY";
    private final String SP_KEY = "CHECKPOINT_SP_KEY";

    /**
     * The three lists are parallel: index i in qIds, pIds and titles describes the same tab.
     * initFragmentData fills them in one fixed order.
     */
    private List<String> qIds = new ArrayList<>();
    private List<String> pIds = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    /**
     * Index of the tab whose fragment is attached. A saved value of -1 from preferences means
     * there is no progress to resume.
     */
    private int tabPosition;
    /**
     * Comma-joined pIds and qIds with a trailing comma, built in checkHistoryData. The last
     * character is cut off before they are used as preference keys, both when reading and when
     * saving in onDestroy.
     */
    private StringBuilder pIdBuilder;
    private StringBuilder qIdBuilder;

    /**
     * Drives the loading UI, the first creation of the question tabs, subtitle refresh and the
     * one-time cache-clearing retry from player events.
     */
    private Player.EventListener eventListener = new Player.EventListener() {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                // At the end of playback the loading dialog from onCreate is closed if it is still
                // open, and the ad overlay is shown.
                case Player.STATE_ENDED:
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    playView.setShowAd(true);
                    break;

                case Player.STATE_READY:
                    // The first READY means the video can play. The loading UI is cleared and the
                    // question tabs are built, because the tabs depend on dubLrcEntity, which is
                    // loaded by then. isFirstShow is cleared before updateLrc below, since
                    // updateLrc does nothing while it is true.
                    if (isFirstShow) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        playView.setChangeVideo(false);
                        playView.setShowBuffering(false);
                        isFirstShow = false;
                        playView.setShowAd(false);
                        initFragmentData();
                    } else {
                        // On later READY events, such as after a seek or after buffering, the ad
                        // overlay is hidden only if playback is meant to run.
                        if (playWhenReady) {
                            playView.setShowAd(false);
                        }
                    }
                    // Any earlier error text is cleared once the player is ready again.
                    playView.setCustomErrorMessage(null);
                    if (null != dubLrcEntity) {
                        updateLrc();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            LogUtil.d("时间线改变" + timeline.getWindowCount() + "--" + player.getCurrentWindowIndex());
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // On an error the subtitle line is blanked first so that stale text does not stay over
            // the error message.
            playView.setLrcTv("");
            String video_url = dubLrcEntity.getInfo().getVideo_url();
            // First error: the flag is flipped and the file named by the MD5 of the URL is removed
            // from videoDir. The video is prepared again only if that file exists and deleting it
            // succeeds. Second error: the message and the URL are shown and no further retry
            // happens.
            if (playError) {
                playView.setCustomErrorMessage("无法加载视频,请重试\n" + video_url);
            } else {
                playError = !playError;
                if (!TextUtils.isEmpty(video_url)) {
                    String md5Video = new Md5FileNameGenerator().generate(video_url);
                    if (!TextUtils.isEmpty(md5Video)) {
                        File file = new File(videoDir, md5Video);
                        if (file.exists()) {
                            if (file.delete()) {
                                initPlayerVideo();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onSeekProcessed() {

        }
    };
    /**
     * Each WHAT message drops any queued duplicates and redraws the subtitle. updateLrc sends a
     * new WHAT with no delay while playback runs, so subtitles are re-checked continuously on the
     * main thread until playback pauses or ends.
     */
    private Handler lrcHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT) {
                removeMessages(WHAT);
                updateLrc();
            }
        }
    };
    private static final int WHAT = 1;

    /**
     * Receives commands from the player controls. Numeric models select a subtitle type, close the
     * screen, or handle the end of the ad overlay.
     */
    private InterfaceUtil.VideoControlListener videoControlListener = new InterfaceUtil.VideoControlListener() {

        @Override
        public void onModelControl(int model) {
            switch (model) {
                // Models 0 to 3 are the same indexes that updateLrc maps to comment, English, make
                // and blank text, so the new subtitle type shows at once.
                case 0:
                case 1:
                case 2:
                case 3:
                    typePosition = model;
                    updateLrc();
                    break;
                case 5:
                    //退出
                    VideoQuestionActivity.this.finish();
                    break;
                case 6:
                    // Orientation switching is refused in this mode and only a toast is shown.
                    L.t(getApplicationContext(), "闯关模式不支持横竖屏切换");
                    break;
                // After the ad overlay is closed the video goes back to 0. It plays again only
                // when getCloseAdVideoType returns 1; otherwise it stays paused at the start.
                case 14:
                    int closeAdVideoType = playView.getCloseAdVideoType();
                    playView.initAutoAdView();
                    player.seekTo(0);
                    if (closeAdVideoType == 1) {
                        setPlayWhenReady(true);
                    } else {
                        setPlayWhenReady(false);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTimeBarChange(int repeatCount) {
            playView.showVideoRepeatBt(false);
            initStartAndEndTime(repeatCount);
        }
    };

    //开始时间
    private int startTime;
    //结束时间
    private int endTime;
    //切割时间
    private int cutTime = 500;
    /**
     * Index of the subtitle drawn last. updateLrc uses it to build the numbered key shown while
     * paused.
     */
    private int lrcPosition;

    /**
     * 视频类型
     */
    private int type = 0;
    /**
     * 视频学习类型
     */
    private int sType = 0;

    // 是否是闯关模式
    private int addType;


    /**
     * Created on the first nextType 3 result and reused after that. Confirming it closes the
     * activity.
     */
    private MessageDialog finishDialog;

    /**
     * Holds one fragment per tab, in the same order as titles. tabPosition indexes into it.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Broadcast action sent with the current tab's pId and qId so the matching question fragment
     * can redo its questions.
     */
    public final static String GROUP_CHECKPOINT_REDO = "com.alvonor.yctlw.activitys.VideoQuestionActivity.GROUP_CHECKPOINT_REDO";

    /**
     * The ret value in a response that marks success.
     */
    private static final String nId = "0";

    /**
     * The order matters. The receiver and the loading dialog are set up before anything can use
     * them, and the player is built before getVideoDetails, because the response handler calls
     * initPlayerVideo, which returns at once when player is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_question);
        ButterKnife.bind(this);
        registerMyReceiver();
        initBaseLoadingDialog();
        videoId = getIntent().getStringExtra("videoId");
        uId = getIntent().getStringExtra("uId");
        addType = getIntent().getIntExtra("addType", 3);
        videoDir = getExternalFilesDir("video/cache").getPath();
        VIDEO_LRC_SET_KEY = "VIDEO_LRC_SET_KEY_" + uId;
        String json = SharedPreferencesUtil.getString(getApplicationContext(), VIDEO_LRC_SET_KEY);
        // For videoId "V1", uId "U1" and addType 3, the key is "CHECKPOINT_KEY_V1_U1_3".
        checkpointNum = SharedPreferencesUtil.getInt(getApplicationContext(), SP_KEY, KEY + "_" + videoId + "_" + uId + "_" + addType);//当前关卡
        videoQuestionTabView.setCheckpoint(addType == 3);
        videoQuestionTabView.setCheckpointNum(checkpointNum);

        // Saved JSON that lacks the lrcBgColorModels field is treated as absent, so stringToBean
        // gets "" and the defaults below are built instead.
        if (!TextUtils.isEmpty(json) && !json.contains("lrcBgColorModels")) {
            json = "";
        }
        lrcSetEntity = GsonUtils.stringToBean(json, VideoLrcSetEntity.class);

        // Defaults: three background choices with their colour resources, with index 1, the second
        // choice, selected.
        if (lrcSetEntity == null) {
            lrcSetEntity = new VideoLrcSetEntity();
            lrcSetEntity.setColorBgPosition(1);
            String[] lrcBgColors = new String[]{"透明", "半透明", "纯黑"};
            int[] lrcBgColorCodes = new int[]{ContextCompat.getColor(getApplicationContext(), R.color.transparent), ContextCompat.getColor(getApplicationContext(), R.color.cc000000), ContextCompat.getColor(getApplicationContext(), R.color.black)};
            lrcSetEntity.initLrcBgColor(lrcBgColors, lrcBgColorCodes);
        }
        initCacheModel();
        initPlayer();
        dialog.show();
        getVideoDetails();
    }

    private void initCacheModel() {
        // Gets the proxy server for videoDir from VideoCacheUtil; initPlayerVideo asks it for
        // local URLs.
        cacheServer = VideoCacheUtil.getInstance(getApplicationContext(), new File(videoDir));
    }

    private void initPlayer() {
        // The listener is added before setPlayer so that no state change from the view's player is
        // missed.
        player = SimpleExoPlayerUtil.newSimpleExoPlayer(getApplicationContext());
        player.addListener(eventListener);
        playView.setPlayer(player);
        playView.setVideoControlListener(videoControlListener);
    }

    /**
     * 初始化开始和结束时间
     */
    private void initStartAndEndTime(int repeatCount) {
        if (dubLrcEntity != null && dubLrcEntity.getTime() != null && dubLrcEntity.getTime().size() > 0) {
            List<DubLrcEntity.TimeBean> timeBeans = dubLrcEntity.getTime();
            if (repeatCount < timeBeans.size() - 1) {
                if (!TextUtils.isEmpty(timeBeans.get(repeatCount).getEn())) {
                    int endIndex = repeatCount;
                    if (endIndex == timeBeans.size() - 1) {
                        endTime = (int) player.getDuration() - cutTime;
                    } else {
                        // Start and end are seconds stored as text, so "12.5" becomes 12500 ms.
                        endTime = (int) (Double.parseDouble(timeBeans.get(endIndex).getEnd()) * 1000);
                    }
                    startTime = (int) (Double.parseDouble(timeBeans.get(repeatCount).getStart()) * 1000);
                } else {
                    initStartAndEndTime(repeatCount + 1);
                }
            } else {
                endTime = -2;
            }
        } else {
            endTime = -2;
        }
    }

    /**
     * Shows the subtitle that is current for the playback position. The list is scanned from the
     * end and the first entry whose start is at or before the position wins. With starts 0, 2000
     * and 5000 ms and a position of 3000 ms, entry 2 is skipped and entry 1 is drawn. If no entry
     * qualifies, the text is left as it was.
     */
    private void updateLrc() {
        if (!isFirstShow) {
            if (dubLrcEntity != null && dubLrcEntity.getTime() != null && dubLrcEntity.getTime().size() > 0) {
                long position = player != null ? player.getCurrentPosition() : 0;
                // A position of 0 is raised to 10 ms, so an entry starting within the first 10 ms
                // counts as started.
                if (position == 0) {
                    position = 10;
                }
                for (int i = dubLrcEntity.getTime().size() - 1; i >= 0; i--) {
                    DubLrcEntity.TimeBean timeBean = dubLrcEntity.getTime().get(i);
                    String temp;
                    LogUtil.d("字幕类型=" + typePosition);
                    // Maps the subtitle type to a text field: 0 comment, 1 English, 2 make, 3
                    // empty, and any other value Chinese.
                    switch (typePosition) {
                        case 0:
                            temp = timeBean.getComment();
                            break;
                        case 1:
                            //英文
                            temp = timeBean.getEn();
                            break;
                        case 2:
                            temp = timeBean.getMake();
                            break;
                        case 3:
                            temp = "";
                            break;
                        default:
                            temp = timeBean.getCn();
                            break;
                    }
                    long start = (long) (Double.parseDouble(timeBean.getStart()) * 1000);
                    if (start > position) {
                        continue;
                    }

                    if (lrcPosition != i) {
                        lrcPosition = i;
                    }

                    // A null field is turned into "" so that appending the key and taking lengths
                    // below cannot fail.
                    if (temp == null) {
                        temp = "";
                    }
                    String key = null;
                    // While paused, "(videoId + number)" is appended. The number is the 1-based
                    // subtitle index formatted by Utils.getFourDigits, and it marks which line is
                    // on screen.
                    if (player != null && !player.getPlayWhenReady()) {
                        key = "(" + videoId + Utils.getFourDigits(lrcPosition + 1) + ")";
                        temp += key;
                    }
                    if (typePosition != 3) {
                        Spanned spanned = Utils.getSpanned(temp, false, "#FFFFFF", true);
                        SpannableString string = new SpannableString(spanned);
                        // Because && binds tighter, this applies to types 0 and 2, or to any text
                        // containing both brackets. The i-th "(" is paired with the i-th ")" by
                        // position, and only when both counts are equal and non-zero. Each pair,
                        // brackets included, is shrunk to 0.6 size and coloured.
                        if (typePosition == 0 || typePosition == 2 || temp.contains("(") && temp.contains(")")) {
                            String s = spanned.toString();
                            List<Integer> leftBracketIndexes = getChildIndexFromString(s, "(");
                            List<Integer> rightBracketIndexes = getChildIndexFromString(s, ")");
                            if (leftBracketIndexes.size() == rightBracketIndexes.size() && leftBracketIndexes.size() != 0) {
                                for (int j = 0; j < leftBracketIndexes.size(); j++) {
                                    string.setSpan(new RelativeSizeSpan(0.6f), leftBracketIndexes.get(j), rightBracketIndexes.get(j) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    string.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.S21B0FE)), leftBracketIndexes.get(j), rightBracketIndexes.get(j) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                            }
                        }
                        playView.setLrcTv(string);
                    } else {
                        // For type 3 the text is either "" or just the appended key. When a key is
                        // present, start1 is 0, so the whole string is drawn at 0.6 size.
                        if (key == null) {
                            playView.setLrcTv(temp);
                        } else {
                            SpannableString string = new SpannableString(temp);
                            // 缩小追加的编号部分
                            int start1 = temp.length() - key.length();
                            int end = string.length();
                            string.setSpan(new RelativeSizeSpan(0.6f), start1, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            playView.setLrcTv(string);
                        }
                    }
                    // Only the first match from the end is drawn, so earlier entries are not
                    // visited.
                    break;
                }
                // Pending redraws are dropped and one new one is queued only while playback runs
                // and has not ended. This stops the loop on pause, on the end of playback, or once
                // the player is released.
                lrcHandler.removeMessages(WHAT);
                if (player == null) {
                    return;
                }
                if (player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED) {
                    lrcHandler.sendEmptyMessage(WHAT);
                }
            }
        }
    }

    /**
     * Calls the player only when the requested state differs, so repeated pause or play requests
     * cause no extra state changes.
     */
    private void setPlayWhenReady(boolean b) {
        if (player != null && player.getPlayWhenReady() != b) {
            player.setPlayWhenReady(b);
        }
    }

    /**
     * 获取符合条件字符串在源字符串的位置（子串）
     */
    private List<Integer> getChildIndexFromString(String sourceString, String childString) {
        int index = 0;
        List<Integer> leftBracketIndexes = new ArrayList<>();
        while (sourceString.indexOf(childString, index) != -1) {
            index = sourceString.indexOf(childString, index);
            leftBracketIndexes.add(index);
            index += childString.length();
        }
        return leftBracketIndexes;
    }

    /**
     * 视频播放
     */
    private void initPlayerVideo() {
        if (player == null) {
            return;
        }
        String video_url = dubLrcEntity.getInfo().getVideo_url();
        String proxyUrl = cacheServer.getProxyUrl(video_url);
        LogUtil.d("播放---" + proxyUrl);
        playView.setTitleTv(dubLrcEntity.getInfo().getUnit_name() + "(" + videoId + ")");
        playView.setLrcType(typePosition);
        final MediaSource mediaSource;
        if (!TextUtils.isEmpty(video_url) && video_url.endsWith("m3u8")) {
            mediaSource = SimpleExoPlayerUtil.newHlsMediaSource(video_url
                    , getApplicationContext()
                    , new DefaultBandwidthMeter());
        } else {
            mediaSource = SimpleExoPlayerUtil.newVideoSource(proxyUrl
                    , getApplicationContext());
        }
        concatenatingMediaSource = new ConcatenatingMediaSource();
        concatenatingMediaSource.addMediaSource(mediaSource);
        player.prepare(concatenatingMediaSource, true, false);
        player.seekTo(0);
        player.setPlayWhenReady(false);
    }

    private void getVideoDetails() {
        // On success, initData runs before initLrcBean so the chosen subtitle type is set before
        // the first draw, and initPlayerVideo runs last. The loading dialog stays open until the
        // first READY event.
        YcGetBuild.get().url("https://service.example/api_product/forplay")
                .addParams("id", videoId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<DubLrcEntity> result = gson.fromJson(response, new TypeToken<RequestResult<DubLrcEntity>>() {
                        }.getType());
                        // ret "0" with data loads the video, ret "2000" triggers repeatLogin, and
                        // any other ret shows the server message.
                        if (result.ret.equals(nId)) {
                            dubLrcEntity = result.data;
                            if (null == dubLrcEntity) {
                                playView.setCustomErrorMessage("没有视频可以加载");
                            } else {
                                TreeHelper.checkVideoMusicDownload(dubLrcEntity.getInfo(), videoId);
                                initData();
                                initLrcBean();
                                initPlayerVideo();
                            }
                        } else if ("2000".equals(result.ret)) {
                            //重复登录
                            repeatLogin();
                        } else {
                            L.t(getApplicationContext(), result.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request closes the loading dialog and leaves the error text on
                        // the player.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        playView.setCustomErrorMessage("无法加载视频,请重试");

                    }
                })
                .Build();
    }

    /**
     * 根据题型动态拼接title
     */
    private void initFragmentData() {
        if (!TextUtils.isEmpty(dubLrcEntity.getInfo().getQuestion_type())) {
            String[] qType = dubLrcEntity.getInfo().getQuestion_type().split(",");
            List<String> types = new ArrayList<>(Arrays.asList(qType));
            List<String> tempTypes = new ArrayList<>();

            if (types.contains("0")) {//听力选择
                titles.add("听力选择");
                tempTypes.add("0");
                pIds.add("03");
                qIds.add("01");
            }

            if (types.contains("1")) {//听力填空
                titles.add("听力填空");
                tempTypes.add("1");
                pIds.add("03");
                qIds.add("02");
            }

            if (types.contains("2")) {//其它选择
                titles.add("其他选择");
                tempTypes.add("2");
                pIds.add("03");
                qIds.add("06");
            }

            if (types.contains("3")) {//其它填空
                titles.add("其他填空");
                tempTypes.add("3");
                pIds.add("03");
                qIds.add("03");
            }

            if (types.contains("12")) {//课后选择
                titles.add("课后选择");
                tempTypes.add("12");
                pIds.add("06");
                qIds.add("08");
            }

            if (types.contains("13")) {//课后填空
                titles.add("课后填空");
                tempTypes.add("13");
                pIds.add("06");
                qIds.add("09");
            }

            if (types.contains("11")) {//连线题
                titles.add("连线题");
                tempTypes.add("11");
                pIds.add("03");
                qIds.add("10");
            }

            if (types.contains("8")) {//改错题
                titles.add("改错题");
                tempTypes.add("8");
                pIds.add("03");
                qIds.add("11");
            }
            // tempTypes carries the type code for each tab, and setQuestionFragment uses it to
            // choose the fragment class.
            checkHistoryData(titles, tempTypes, pIds, qIds);
        }
    }


    private void initLrcBean() {
        // The subtitle list and display settings go to the view, then the current line is drawn.
        // While isFirstShow is still true, that draw does nothing.
        playView.setLrc(dubLrcEntity.getTime(), false);
        playView.setVideoLrcSetEntity(lrcSetEntity);
        updateLrc();
    }

    private void initData() {
        // The subtitle type becomes the first model marked as shown, and that model is marked
        // shown. If none is marked, index 0 is chosen and marked.
        typePosition = getLrcFirstShow();
        lrcSetEntity.getLrcModels().get(typePosition).setShow(true);
        lrcHandler.removeMessages(WHAT);
    }

    private int getLrcFirstShow() {
        int showPosition = 0;
        for (int i = 0; i < lrcSetEntity.getLrcModels().size(); i++) {
            if (lrcSetEntity.getLrcModels().get(i).isShow()) {
                showPosition = i;
                break;
            }
        }
        return showPosition;
    }

    /**
     * Joins the ids into keys, for example "03,03," cut to "03,03", and looks up the saved tab for
     * this set of question groups. -1 starts at tab 0 with no prompt. Any other value asks whether
     * to continue: continuing keeps the saved tab, while cancelling clears each group's saved
     * answers by passing null and starts at tab 0.
     */
    private void checkHistoryData(List<String> titles, List<String> ids, List<String> pIds, List<String> qIds) {
        pIdBuilder = new StringBuilder();
        for (String pId : pIds) {
            pIdBuilder.append(pId).append(",");
        }

        qIdBuilder = new StringBuilder();
        for (String qId : qIds) {
            qIdBuilder.append(qId).append(",");
        }

        if (!TextUtils.isEmpty(pIdBuilder.toString()) && !TextUtils.isEmpty(qIdBuilder.toString())) {
            tabPosition = SharedPreferencesUtil.getQuestionGroupsPosition(getApplicationContext(), videoId, uId, pIdBuilder.substring(0, pIdBuilder.length() - 1), qIdBuilder.substring(0, qIdBuilder.length() - 1), addType);
        }

        if (tabPosition == -1) {
            tabPosition = 0;
            setQuestionFragment(titles, ids, pIds, qIds);
        } else {
            MessageDialog dialog = new MessageDialog(this, "是否继续学习", "提示", "取消", "继续");
            dialog.setTouchOutside(false);
            dialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    setQuestionFragment(titles, ids, pIds, qIds);
                }

                @Override
                public void onCancelClick(int times) {
                    tabPosition = 0;
                    for (int i = 0; i < pIds.size(); i++) {
                        SharedPreferencesUtil.setQuestionGroups(getApplicationContext(), pIds.get(i), qIds.get(i), videoId, uId, type, sType, null, addType);
                    }
                    setQuestionFragment(titles, ids, pIds, qIds);
                }
            });
            dialog.show();
        }
    }


    /**
     * 添加fragment
     */
    private void setQuestionFragment(List<String> list, List<String> ids, List<String> pIds, List<String> qIds) {
        String[] titles = new String[list.size()];

        if (mFragments.size() > 0) {
            getSupportFragmentManager().beginTransaction().remove(mFragments.get(tabPosition)).commit();
        }

        mFragments.clear();
        for (int i = 0; i < list.size(); i++) {
            titles[i] = list.get(i);

            if (ids.get(i).equals("0") || ids.get(i).equals("2") || ids.get(i).equals("12")) {
                mFragments.add(VideoChoiceFragment.getInstance(videoId, uId, addType, ids.get(i), pIds.get(i), qIds.get(i)));
            } else if (ids.get(i).equals("1") || ids.get(i).equals("3") || ids.get(i).equals("13")) {
                mFragments.add(VideoFillFragment.getInstance(videoId, uId, addType, ids.get(i), pIds.get(i), qIds.get(i)));
            } else if (ids.get(i).equals("8")) { //改错题
                mFragments.add(VideoReviseErrorFragment.getInstance(videoId, uId, addType, ids.get(i), pIds.get(i), qIds.get(i)));
            } else if (ids.get(i).equals("11")) { // 连线题
                mFragments.add(LinkLineFragment.getInstance(videoId, uId, addType, ids.get(i), pIds.get(i), qIds.get(i), type, sType));
            }
        }

        videoQuestionTabView.setTitles(titles);
        videoQuestionTabView.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A selection of -1 is treated as a locked tab, and only a toast is shown.
                if(position == -1){
                    L.t(getApplicationContext(), "该关卡未解锁", Gravity.CENTER);
                }else {

                    tabFragment(position);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // Tab 0 is attached directly. For any other saved tab the tab view is moved, and its
        // select listener is left to call tabFragment. Playback starts once the questions are in
        // place.
        if (tabPosition == 0) {
            tabFragment(tabPosition);
        } else {
            videoQuestionTabView.setCurrentTab(tabPosition);
        }
        setPlayWhenReady(true);
    }

    /**
     * Removes the attached fragment only when the position changes, then adds the fragment at
     * position to the question container and updates tabPosition.
     */
    private void tabFragment(int position) {
        if (position != tabPosition) {

            getSupportFragmentManager().beginTransaction().remove(mFragments.get(tabPosition)).commit();
            tabPosition = position;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.video_question_view_pager, mFragments.get(position)).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending subtitle redraws stop and the video pauses when the screen goes to the
        // background.
        lrcHandler.removeMessages(WHAT);
        if (player != null) {
            setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and nulled, so any later updateLrc or setPlayWhenReady call does
        // nothing.
        lrcHandler.removeMessages(WHAT);
        if (player != null) {
            setPlayWhenReady(false);
            player.release();
            player = null;
        }

        // 题目数据未加载时没有可保存的进度
        if (pIdBuilder != null && qIdBuilder != null && pIdBuilder.length() > 0 && qIdBuilder.length() > 0) {
            // The tab is saved under the same joined pId and qId keys that checkHistoryData reads,
            // so the next visit can offer to continue from it.
            SharedPreferencesUtil.setQuestionGroupsPosition(getApplicationContext(), videoId, uId, pIdBuilder.substring(0, pIdBuilder.length() - 1), qIdBuilder.substring(0, qIdBuilder.length() - 1), tabPosition, addType);
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(myReceiver);
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        IntentFilter myReceiverIntentFilter = new IntentFilter();
        myReceiverIntentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_NEXT");
        myReceiverIntentFilter.addAction("com.alvonor.yctlw.fragments.VideoFillFragment.STOP_VIDEO");
        registerReceiver(myReceiver, myReceiverIntentFilter);
    }

    /**
     * 发送重做当前题型的广播
     */
    private void sendGroupCheckpointRedoBroadcast() {

        // tabPosition must index pIds; outside that range nothing is sent.
        if (tabPosition >= pIds.size() || tabPosition < 0) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(GROUP_CHECKPOINT_REDO);
        intent.putExtra("pId", pIds.get(tabPosition));
        intent.putExtra("qId", qIds.get(tabPosition));
        sendBroadcast(intent);
    }

    /**
     * 跳转至下一关卡
     *
     * @param isRefresh true:刷新，false：下一关
     */
    private void nextCheckpoint(boolean isRefresh) {
        int checkpointSize = SharedPreferencesUtil.getInt(getApplicationContext(), SP_KEY, KEY + "_" + videoId + "_" + uId + "_" + addType);
        int tabCurrentPosition = tabPosition;
        int tabNextPosition = tabPosition + 1;
        // Moving on resets the error allowance used for nextType 4 results.
        errorNum = 2;
        if (tabCurrentPosition <= checkpointSize - 1) {
            if (tabCurrentPosition == checkpointSize - 1) {
                setCheckpointNum(checkpointSize + 1);
                videoQuestionTabView.setCheckpointNum(checkpointSize + 1);
            }
            if (isRefresh) {
                videoQuestionTabView.notifyDataSetChanged();
            } else {
                videoQuestionTabView.setCurrentTab(tabNextPosition);
            }
        } else {
            if (!isRefresh) {
                if (checkpointSize == titles.size() && questionFinishDialog != null) {
                    questionFinishDialog.show();
                } else {
                    videoQuestionTabView.setCurrentTab(tabNextPosition);
                }
            }
        }
    }

    private void setCheckpointNum(int checkpointNum) {
        // With addType 1 the new count is not saved, so it only changes the tab view for this
        // visit.
        if (addType != 1) {
            SharedPreferencesUtil.setInt(getApplicationContext(), SP_KEY, KEY + "_" + videoId + "_" + uId + "_" + addType, checkpointNum);
        }
    }


    /**
     * 关卡广播
     */
    private QuestionFinishDialog questionFinishDialog;
    /**
     * Counts nextType 4 results. The first 4 drops it to 1 and stays 4. The next 4 turns into 2
     * and resets it to 2, so every second "too many errors" result is treated as "finished with
     * errors".
     */
    private int errorNum = 2;
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_NEXT")) {
                int nextType = intent.getIntExtra("nextType", 0);

                // True when another tab exists after the current one; this decides whether the
                // dialog offers the next tab or the end.
                boolean isNext = tabPosition + 1 < mFragments.size();
                String type = intent.getStringExtra("type");

                if (nextType == 4) {
                    if (errorNum == 1) {
                        nextType = 2;
                        errorNum = 2;
                    } else {
                        nextType = 4;
                        errorNum--;
                    }
                }

                if (questionFinishDialog == null) {
                    questionFinishDialog = new QuestionFinishDialog(VideoQuestionActivity.this, bt -> {
                        switch (bt) {
                            // Main button: a type 4 result redoes the current tab, a checked
                            // result moves on, and otherwise the screen closes. In mode 3 it first
                            // broadcasts to the home screen: a next-class broadcast, plus a pass
                            // submission, when the second button reads "下一课", and a group-next
                            // broadcast otherwise.
                            case 0:
                                questionFinishDialog.dismiss();
                                //根据情况重做、进入下一关或退出
                                if (questionFinishDialog.getType() == 4) {
                                    sendGroupCheckpointRedoBroadcast();
                                } else {
                                    //单项关卡通过
                                    if (questionFinishDialog.isCheck()) {
                                        nextCheckpoint(false);
                                    } else {
                                        if (addType == 3) {
                                            Intent intent1 = new Intent();
                                            if ("下一课".equals(questionFinishDialog.getCancelName2())) {
                                                OkhttpUtil.submitClassQualified(videoId);
                                                intent1.putExtra("mId", videoId);
                                                intent1.setAction("com.alvonor.yctlw.fragments.HomeFragment.NEXT_CLASS");
                                            } else {
                                                intent1.setAction("com.alvonor.yctlw.fragments.HomeFragment.Group_Next");
                                                intent1.putExtra("nextType", 0);
                                            }
                                            sendBroadcast(intent1);
                                        }
                                        finish();
                                    }
                                }
                                break;
                            case 1:
                                questionFinishDialog.dismiss();
                                break;
                            // Opens the score screen: a review view when not checked, and the
                            // per-type view with the current mode when checked.
                            case 2:
                                //显示复习或返回
                                if (!questionFinishDialog.isCheck()) {
                                    StartIntentConfig.startToSingleScoreActivity(VideoQuestionActivity.this, videoId, "", 3, 99);
                                } else {
                                    StartIntentConfig.startToSingleScoreActivity(VideoQuestionActivity.this, videoId, questionFinishDialog.getLType(), 2, addType);
                                }
                                break;
                            // Redo is allowed only for results of type 2 or 4; any other type only
                            // shows a toast.
                            case 3:
                                if (questionFinishDialog.getType() != 2 && questionFinishDialog.getType() != 4) {
                                    L.t(getApplicationContext(), "没有错题可以修改");
                                } else {
                                    questionFinishDialog.dismiss();
                                    sendGroupCheckpointRedoBroadcast();
                                }
                                break;
                        }
                    });
                }
                // The dialog is shown before its content is set, and its data is set from the
                // received type and the adjusted nextType.
                questionFinishDialog.show();
                questionFinishDialog.showCancelBt2(true);
                questionFinishDialog.setDate(type, nextType, isNext);
                // Result 4 uses the same error background as result 2.
                questionFinishDialog.setErrorTvBg(nextType == 4 ? 2 : nextType);

                String message2;
                String message1;
                String okText = "下一课";
                // nextType 0 means every question is correct. With a next tab, the text is the
                // fixed two-character prefix plus "(title)", and everything from index 2 is
                // enlarged and red. For "下关(连线题)", length 7, the span covers indexes 2 to 7. With
                // no next tab, the text offers the next lesson in mode 3 or a return to the list
                // otherwise.
                if (nextType == 0) {
                    if (isNext) {
                        message1 = "下关";
                        int i = tabPosition + 1;
                        if (i < titles.size()) {
                            message1 = message1 + "(" + titles.get(i) + ")";
                        }
                        message2 = "已完成关卡全部题目";
                        SpannableString spannableString = new SpannableString(message1);

                        if (message1.length() > 2) {
                            //显示样式
                            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(38);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                            //开始设置
                            spannableString.setSpan(sizeSpan, 2, message1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(colorSpan, 2, message1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        questionFinishDialog.setMessage(spannableString, message2);
                        questionFinishDialog.setBg(0.0);
                        questionFinishDialog.setMessageCancelBt2(spannableString);
                    } else {
                        message1 = addType == 3 ? okText : "返回目录";
                        message2 = "已完成全部关卡";
                        questionFinishDialog.showCancelBt2(true);
                        questionFinishDialog.setMessage(message1, message2);
                        questionFinishDialog.setBg(QuestionGroupsDataHelper.score);
                        questionFinishDialog.setMessageCancelBt2(message1);
                    }
                } else if (nextType == 2) {

                    if (isNext) {
                        message1 = "下关";
                        int i = tabPosition + 1;
                        if (i < titles.size()) {
                            message1 = message1 + "(" + titles.get(i) + ")";
                        }
                        message2 = "已全部做完,但还有错题";
                        SpannableString spannableString = new SpannableString(message1);

                        if (message1.length() > 2) {
                            //显示样式
                            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(38);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                            //开始设置
                            spannableString.setSpan(sizeSpan, 2, message1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(colorSpan, 2, message1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        questionFinishDialog.setMessage(spannableString, message2);
                        questionFinishDialog.setBg(0.0);
                        questionFinishDialog.setMessageCancelBt2(spannableString);
                    } else {
                        message1 = addType == 3 ? okText : "返回目录";
                        message2 = "已全部做完,但还有错题";
                        questionFinishDialog.setMessage(message1, message2);
                        questionFinishDialog.setBg(QuestionGroupsDataHelper.score);
                        questionFinishDialog.setMessageCancelBt2(message1);
                    }
                } else if (nextType == 3) {
                    // nextType 3 means too many errors. A separate confirm-only dialog is shown,
                    // and confirming closes the activity.
                    if (finishDialog == null) {
                        finishDialog = new MessageDialog(VideoQuestionActivity.this, "错误次数较多,建议先自主学", "提示", "", "确定");
                        finishDialog.setCancelVisibility(View.GONE);
                        finishDialog.setTouchOutside(false);
                        finishDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                finish();
                            }

                            @Override
                            public void onCancelClick(int times) {
                            }
                        });
                    }
                    finishDialog.show();
                } else if (nextType == 4) {
                    // nextType 4 asks the user to redo the wrong questions; its main button sends
                    // the redo broadcast.
                    questionFinishDialog.setMessage("确定", "已全部完成,但错误太多,需要重做错题");
                    questionFinishDialog.setMessageCancelBt2("确定");
                } else {
                    // Any other result opens the next tab without a dialog, when there is one.
                    if (isNext) {
                        nextCheckpoint(false);
                    }
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.VideoFillFragment.STOP_VIDEO")) {
                // A fill fragment can pause the video, for example while the user is typing an
                // answer.
                setPlayWhenReady(false);
            }
        }
    };
}
