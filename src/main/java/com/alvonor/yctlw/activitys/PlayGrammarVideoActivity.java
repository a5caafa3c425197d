/*
 * Plays one course video with ExoPlayer beside a paged list of the course's videos, and can show
 * question tabs of choice and fill fragments under the player. onCreate reads the ids and paging
 * values from the intent, builds the cache proxy and the player, then requests the list and the
 * current video's details. The details response prepares the media and builds the question
 * fragments. Question time points arrive over EventBus and are kept sorted in timeModels. A
 * Handler ticking once a second pauses playback at the first unanswered point until an answer
 * message unlocks it or seeks back.
 */
package com.alvonor.yctlw.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.VideoAdapter;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.entity.VideoCoverEntity;
import com.alvonor.yctlw.fragments.VideoChoiceFragment;
import com.alvonor.yctlw.fragments.VideoFillFragment;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.model.GrammarVideoTimeModel;
import com.alvonor.yctlw.model.evenbus.GrammarVideo.GrammarMessage;
import com.alvonor.yctlw.model.evenbus.GrammarVideo.VideoMessage;
import com.alvonor.yctlw.model.evenbus.GrammarVideo.VideoQuestionMessage;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.RequestCodeUtils;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SimpleExoPlayerUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.VideoCacheUtil;
import com.alvonor.yctlw.utils.VideoTimeComparator;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.GradeScoreExplainDialog;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.alvonor.yctlw.views.PlayerVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All playback, list and question state lives in fields that are shared by the request callbacks,
 * the player listener, the view's control listener, the EventBus subscribers and lrcHandler, so
 * changing one field affects several paths.
 */
public class PlayGrammarVideoActivity extends BaseActivity {

    /**
     * These views are filled by ButterKnife.bind in onCreate, so none of them may be touched
     * before that call.
     */
    @BindView(R.id.play_grammar_video_view)
    PlayerVideoView playGrammarVideoView;
    @BindView(R.id.video_fragment_smart_refresh_layout)
    SmartRefreshLayout videoFragmentSmartRefreshLayout;
    @BindView(R.id.video_list_recycler_view)
    RecyclerView videoListRecyclerView;
    @BindView(R.id.video_comment_score_tv)
    TextView videoCommentScoreTv;
    @BindView(R.id.video_comment_tv)
    TextView videoCommentTv;
    @BindView(R.id.video_share_tv)
    TextView videoShareTv;
    @BindView(R.id.video_order_tv)
    TextView videoOrderTv;
    @BindView(R.id.video_rank_tv)
    TextView videoRankTv;
    @BindView(R.id.video_question_tv)
    TextView videoQuestionTv;
    @BindView(R.id.video_question_slidingTabView)
    NewSlidingTabLayout videoQuestionSlidingTabView;
    @BindView(R.id.video_question_auto_tv)
    TextView videoQuestionAutoTv;
    @BindView(R.id.video_question_close_tv)
    TextView videoQuestionCloseTv;
    @BindView(R.id.video_question_bg)
    ConstraintLayout videoQuestionBg;
    /**
     * Created in initPlayer, then released and set to null in onDestroy; initPlayerVideo and
     * setPlayWhenReady check for null so they do nothing after destruction.
     */
    private SimpleExoPlayer player;//视频播放器
    /**
     * Assigned in the instance initializer at the end of the class, which runs while the activity
     * is constructed and before onCreate, so every removeMessages or send call here finds it set.
     */
    private Handler lrcHandler;
    /**
     * One entry per question module that has time points, holding the point's time, module index,
     * model and an isOpen flag; getMessage appends and sorts, and only getVideoDetails clears it.
     */
    private List<GrammarVideoTimeModel> timeModels = new ArrayList<>();
    private Dialog mFullScreenDialog;//开启全屏显示
    /**
     * True while the player view sits inside the fullscreen dialog; the fullscreen toggle and the
     * back-key code both read it to choose between opening and closing.
     */
    private boolean mExoPlayerFullscreen;//已全屏
    /**
     * Captured just before entering fullscreen so closeFullscreenDialog can put the view back at
     * its old size.
     */
    private int height;//视频播放器原来的高度
    private int width;//视频播放器原来的宽度
    private String videoDir;//视频缓存路径
    /**
     * Set back to true on each video switch; the first STATE_READY after that hides the switching
     * and buffering overlays and then clears it.
     */
    private boolean isFirstShow = true;//是否开始就显示过
    private boolean playAdVideo;//是否播放广告视频
    /**
     * Flipped to true by the first player error; no shown code clears it, so the cache-delete
     * retry in onPlayerError runs at most once per activity.
     */
    private boolean playError;//播放失败
    /**
     * Built once from the raw ad resource and appended as window 1 of concatenatingMediaSource
     * when the play-next control fires while only the video is loaded.
     */
    private MediaSource adMediaSource;//广告视频来源
    /**
     * Window 0 is the current video, and after the play-next control an optional window 1 is the
     * ad; initPlayerVideo replaces the whole object for each video.
     */
    private ConcatenatingMediaSource concatenatingMediaSource;
    /**
     * Only 0 or 1 is ever stored; 1 makes the play-next control move to the next list video, and
     * the value is persisted per user under VIDEO_ORDER_SET_KEY.
     */
    private int videoOrderType;//顺序或倒叙
    private String videoId;//视频ID
    private String uId;
    private String cId;
    VideoAdapter videoAdapter;
    /**
     * One-based page number sent as the p parameter; load-more raises it before requesting and a
     * failed load-more lowers it again.
     */
    private int page;
    /**
     * Tells the list callbacks whether to finish the load-more or the refresh animation of the
     * SmartRefreshLayout.
     */
    private boolean loadMore;
    /**
     * Page size sent as ps; a page with fewer items than this marks the list as having no more
     * data.
     */
    private int pNum;
    /**
     * The same list object is handed to VideoAdapter, so pages appended here are what the adapter
     * shows; refreshData clears it.
     */
    private List<VideoCoverEntity.VideoCover> videoCovers = new ArrayList<>();
    /**
     * Lets only the first adapter creation scroll to the video being played; later list loads keep
     * the user's scroll position.
     */
    private boolean rollTop = true;
    private DubLrcEntity dubLrcEntity;//视频详情
    /**
     * Set to -1 when the video has no known question type and to 0 otherwise; it decides whether
     * the question button is shown.
     */
    private int haveQuestionType;//判断是否有问题
    /**
     * Index-aligned with the tab titles built in setQuestionFragment; tabPosition indexes the
     * fragment that is currently added.
     */
    private ArrayList<android.support.v4.app.Fragment> mFragments = new ArrayList<>();
    private int tabPosition;
    /**
     * Passed unchanged as the add type to every question fragment created here.
     */
    private static final int addType = 1;
    private View emptyView;
    private GradeScoreExplainDialog explainDialog;
    /**
     * Built in onCreate with the uId suffix, so each user keeps their own play order.
     */
    private String VIDEO_ORDER_SET_KEY;
    private HttpProxyCacheServer cacheServer;
    private boolean showQuestion;//是否显示问题
    /**
     * Gets "_" plus uId appended in onCreate, so the auto-show setting is also stored per user.
     */
    private String videoQuestionAutoShowKey = "VIDEO_QUESTION_AUTO_SHOW_KEY";//是否自动显示问题
    /**
     * The only message code lrcHandler acts on; any other code stops the loop.
     */
    private static final int WHAT = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: views are bound before use, EventBus is registered before the
        // requests whose fragments post messages, videoDir is set before the cache server uses it,
        // and the player exists before getVideoDetails needs it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_grammar_video);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        cId = getIntent().getStringExtra("cId");
        // Defaults are page 1 and a page size of 25 when the intent carries no values.
        page = getIntent().getIntExtra("page", 1);
        pNum = getIntent().getIntExtra("pNum", 25);
        videoId = getIntent().getStringExtra("videoId");
        uId = getIntent().getStringExtra("uId");
        // Shown by the adapter when the list is empty; tapping it reloads from page 1 and leaves
        // loadMore as it was last set.
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_empty_layout, null);
        emptyView.setOnClickListener(view -> {
            //点击重新获取数据
            refreshData();
        });
        VIDEO_ORDER_SET_KEY = "VIDEO_ORDER_SET_KEY_" + uId;
        videoQuestionAutoShowKey += ("_"+ uId);
        // A stored value of -1 is treated as no choice yet and mapped to order 0 below.
        videoOrderType = SharedPreferencesUtil.getInt(getApplicationContext(), VIDEO_ORDER_SET_KEY);
        if (videoOrderType == -1) {
            videoOrderType = 0;
        }
        // Pull-to-refresh resets paging through refreshData, which empties the list before
        // requesting page 1.
        videoFragmentSmartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            loadMore = false;//不是加载更多的动作
            refreshData();
        });
        // The page is raised before the request; onError in getVideoList lowers it again, so a
        // failed page is asked for again on the next load-more.
        videoFragmentSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadMore = true;//请求数据是加载更多
            page++;
            getVideoList();
        });
        playGrammarVideoView.setLrcTv(null);
        initVideoOrderBg();
        // The cache directory under the app's external files is used both by the proxy server and
        // by the retry in onPlayerError, which looks for cached files in it.
        videoDir = getExternalFilesDir("video/cache").getPath();
        initCacheModel();
        initPlayer();
        getVideoList();
        // The list and the details are requested independently, and either response may arrive
        // first.
        getVideoDetails();
    }

    private void initPlayer() {
        // The listener and the control listener are attached once, here, for the whole life of the
        // activity.
        player = SimpleExoPlayerUtil.newSimpleExoPlayer(getApplicationContext());
        player.addListener(eventListener);
        playGrammarVideoView.setPlayer(player);
        playGrammarVideoView.setVideoControlListener(videoControlListener);
        // The ad source is built once and reused for every video in the playlist.
        adMediaSource = SimpleExoPlayerUtil.newVideoSource(RawResourceDataSource.buildRawResourceUri(R.raw.ad), getApplicationContext());
    }

    /**
     * Reads dubLrcEntity, so it must only run after a details response has set it; with a null
     * player it returns before touching anything.
     */
    private void initPlayerVideo() {
        if (player == null) {
            return;
        }
        String videoUrl = dubLrcEntity.getInfo().getVideo_url();
        // The proxy URL makes non-HLS videos stream through the cache server, so a replayed video
        // can be read from videoDir.
        String proxyUrl = cacheServer.getProxyUrl(videoUrl);
        LogUtil.d("播放---" + proxyUrl);
        playGrammarVideoView.setTitleTv(dubLrcEntity.getInfo().getUnit_name());
        // A URL ending in m3u8 is played as HLS from the original address and bypasses the proxy;
        // any other URL, including an empty one, goes through the proxy URL.
        MediaSource mediaSource = !TextUtils.isEmpty(videoUrl) && videoUrl.endsWith("m3u8") ?
                SimpleExoPlayerUtil.newHlsMediaSource(videoUrl,
                        getApplicationContext(),
                        new DefaultBandwidthMeter()) :
                SimpleExoPlayerUtil.newVideoSource(proxyUrl,
                        getApplicationContext());
        // A fresh concatenating source means an ad window appended for the previous video is not
        // carried over to this one.
        concatenatingMediaSource = new ConcatenatingMediaSource();
        concatenatingMediaSource.addMediaSource(mediaSource);
        // resetPosition true starts the new video from its beginning, and resetState false keeps
        // the rest of the player state.
        player.prepare(concatenatingMediaSource, true, false);
        player.setPlayWhenReady(true);
    }

    private void initCacheModel() {
        // VideoCacheUtil builds the proxy over videoDir; onPlayerError later names cached files
        // with Md5FileNameGenerator inside the same directory.
        cacheServer = VideoCacheUtil.getInstance(getApplicationContext(), new File(videoDir));
    }

    /**
     * Keeps the button icon and the player view's order state in step; it is called after every
     * change of videoOrderType.
     */
    private void initVideoOrderBg() {
        if (videoOrderType == 1) {
            videoOrderTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.video_order_switch_on), null, null);
        } else {
            videoOrderTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.video_order_switch_off), null, null);
        }
        playGrammarVideoView.setVideoOrderType(videoOrderType);
    }

    @OnClick({R.id.video_comment_tv, R.id.video_share_tv, R.id.video_order_tv, R.id.video_rank_tv, R.id.video_question_tv, R.id.video_question_auto_tv, R.id.video_question_close_tv})
    public void onViewClicked(View view) {
        // Handles the seven bound buttons; the share branch reads dubLrcEntity, so it depends on
        // the details response having arrived.
        switch (view.getId()) {
            case R.id.video_comment_tv:
                Intent intent = new Intent(getApplicationContext(), VideoCommentActivity.class);
                intent.putExtra("cId", videoId);
                startActivity(intent);
                break;
            case R.id.video_share_tv:
                // The share link carries this video's id and the user id as query parameters.
                String videoShareUrl = "http://www.app.example/video/play?cid=" + videoId + "&vuid=" + uId;
                startToShareActivity(dubLrcEntity.getInfo().getUnit_name(), "这个视频很有趣,一起来看看", videoShareUrl, dubLrcEntity.getInfo().getVideo_thumb(), 6);
                break;
            case R.id.video_order_tv:
                changeVideoOrderType();
                break;
            case R.id.video_rank_tv:
                StartIntentConfig.startToSingleScoreActivity(this, videoId, "", 0, 99);
                break;
            case R.id.video_question_tv:
                // Toggles the panel, while the close button below always hides it.
                showQuestion = !showQuestion;
                openOrCloseQuestion();
                break;
            case R.id.video_question_auto_tv:
                // Flips the stored auto-show flag and then redraws; if the flag is now on,
                // initQuestionAutoShowBg also restarts the question check loop.
                boolean videoQuestionAutoShow = SharedPreferencesUtil.getBoolean(getApplicationContext(), videoQuestionAutoShowKey);
                SharedPreferencesUtil.setBoolean(getApplicationContext(),videoQuestionAutoShowKey,!videoQuestionAutoShow);
                initQuestionAutoShowBg();
                break;
            case R.id.video_question_close_tv:
                showQuestion = false;
                openOrCloseQuestion();
                break;
        }
    }

    /**
     * Applies showQuestion to the panel; opening it also refreshes the auto-show icon and may
     * restart the loop.
     */
    private void openOrCloseQuestion() {
        if (showQuestion) {
            videoQuestionBg.setVisibility(View.VISIBLE);
            initQuestionAutoShowBg();
        } else {
            videoQuestionBg.setVisibility(View.GONE);
        }
    }

    /**
     * When auto-show is on, pending ticks are removed before scheduling a new one, so only one
     * tick is ever queued.
     */
    private void initQuestionAutoShowBg() {
        if (SharedPreferencesUtil.getBoolean(getApplicationContext(),videoQuestionAutoShowKey)) {
            videoQuestionAutoTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.video_order_switch_on), null, null);
            lrcHandler.removeMessages(WHAT);
            lrcHandler.sendEmptyMessageDelayed(WHAT, 1000);
        } else {
            videoQuestionAutoTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.video_order_switch_off), null, null);
        }
    }

    /**
     * 到分享页面
     *
     * @param shareStr
     */
    public void startToShareActivity(String shareTitle, String shareStr, String shareUrl, String shareImgUrl, int shareType) {
        // The ShareVo's own share type is always set to 1, while the caller's shareType travels as
        // a separate extra.
        Intent mIntentShareActivity = new Intent(getApplicationContext(), ShareActivity.class);
        ShareVo shareVo = new ShareVo();
        shareVo.setShareTitle(shareTitle);
        shareVo.setShareText(shareStr);
        // An empty or null image URL is replaced by a default share image before the bean is
        // built.
        if (TextUtils.isEmpty(shareImgUrl)) {
            shareImgUrl = "http://www.app.example/st/img/share.jpg";
        }
        shareVo.setShareImgUrl(shareImgUrl);
        shareVo.setShareUrl(shareUrl);
        shareVo.setShareType(1);
        mIntentShareActivity.putExtra("bean", shareVo);
        mIntentShareActivity.putExtra("shareType", shareType);
        // Started for a result, so the reply comes back to this activity under the
        // SHARE_VIDEO_WATCH request code.
        startActivityForResult(mIntentShareActivity, RequestCodeUtils.SHARE_VIDEO_WATCH);
    }

    /**
     * 改变视频播放顺序
     */
    private void changeVideoOrderType() {
        // Toggles between 0 and 1, redraws the icon and persists the new value for this user.
        if (videoOrderType == 1) {
            videoOrderType = 0;
            initVideoOrderBg();
            SharedPreferencesUtil.setInt(getApplicationContext(), VIDEO_ORDER_SET_KEY, videoOrderType);
        } else {
            videoOrderType = 1;
            initVideoOrderBg();
            SharedPreferencesUtil.setInt(getApplicationContext(), VIDEO_ORDER_SET_KEY, videoOrderType);
        }
    }

    /**
     * 自动播放或点击播放按钮
     */
    private void nextOrLastVideo(int position) {
        if (position == -1) {
            //位置为-1说明没有可播放的视频了
            L.t(getApplicationContext(), "没有更多视频了", Gravity.CENTER);
        } else {
            // Playback is paused and the buffering overlay shown before the sources are cleared,
            // so the old frame is not seen playing during the switch.
            playGrammarVideoView.setShowBuffering(true);
            setPlayWhenReady(false);
            playGrammarVideoView.setChangeVideo(true);
            // Clearing runs asynchronously; the old video is swapped for the new one only in the
            // callback, after every window, including an ad, has been removed.
            concatenatingMediaSource.clear(() -> {
                player.stop();
                SharedPreferencesUtil.setUserStartClassId(getApplicationContext(), uId, "");
                // The position must still be valid in videoCovers when the callback runs, because
                // the id is read from the list at that time.
                videoId = videoCovers.get(position).getCid();
                // Resetting these lets the next STATE_READY hide the overlays and marks that no ad
                // is playing for the new video.
                isFirstShow = true;
                playAdVideo = false;
                if (videoAdapter != null) {
                    videoAdapter.setMusicId(videoId);
                }
                // The details response rebuilds the media source and the question tabs for the new
                // videoId.
                getVideoDetails();
                if (videoOrderType == 1) {
                    setPlayWhenReady(true);
                }
            });
        }
    }

    /**
     * 获取下一个视频位置
     *
     * @param type 1为下一个 0为上一个
     * @return
     */
    private int getNextVideoPosition(int type) {
        if (videoCovers != null) {
            for (int i = 0; i < videoCovers.size(); i++) {
                if (videoCovers.get(i).getCid().equals(videoId)) {
                    if (type == 1 && i != videoCovers.size() - 1) {
                        return i + 1;
                    } else if (type == 0 && i != 0) {
                        return i - 1;
                    }
                    // A match at the edge falls through to -1 instead of searching further.
                    break;
                }
            }
        }
        return -1;
    }

    /**
     * 控制播放器
     *
     * @param playWhenReady
     */
    private void setPlayWhenReady(boolean playWhenReady) {
        // Calls the player only when the value would change, and does nothing once onDestroy has
        // nulled the player.
        if (player != null && player.getPlayWhenReady() != playWhenReady) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * 获取视频详情和问题文件
     */
    private void getVideoDetails() {
        // Question points and the current index are reset so points from the previous video cannot
        // pause the new one; question fragments refill them through new GrammarMessage events.
        timeModels.clear();
        endTimeIndex = -1;
        YcGetBuild.get().url("https://api.app.example/api_product/forplay")
                .addParams("id", videoId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The response is parsed as RequestResult of DubLrcEntity; ret "0" means
                        // success, "2000" calls repeatLogin, and any other value shows msg as a
                        // toast.
                        RequestResult<DubLrcEntity> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<DubLrcEntity>>() {
                        }.getType());
                        if (requestResult.ret.equals("0")) {
                            dubLrcEntity = requestResult.data;
                            if (dubLrcEntity == null) {
                                playGrammarVideoView.setCustomErrorMessage("没有视频可以加载");
                            } else {
                                // The video is prepared before the questions are built, so
                                // playback starts whether or not the video has questions.
                                initPlayerVideo();
                                List<String> questionNames = new ArrayList<>();
                                List<String> questionTypes = new ArrayList<>();
                                List<String> questionCodes = new ArrayList<>();
                                List<String> questionModules = new ArrayList<>();
                                // question_type is a comma-separated list. For example, "13,0"
                                // gives the tabs 选择题 and 课后填空 in that order, because the checks
                                // run in the fixed order 0, 1, 2, 3, 12, 13. Values are matched
                                // exactly, so unknown or space-padded values add nothing, and the
                                // four lists stay index-aligned.
                                if (!TextUtils.isEmpty(dubLrcEntity.getInfo().getQuestion_type())) {
                                    String[] questionTypeArray = dubLrcEntity.getInfo().getQuestion_type().split(",");
                                    List<String> questionTypeList = new ArrayList<>(Arrays.asList(questionTypeArray));
                                    if (questionTypeList.contains("0")) {
                                        questionNames.add("选择题");
                                        questionTypes.add("0");
                                        questionModules.add("03");
                                        questionCodes.add("01");
                                    }
                                    if (questionTypeList.contains("1")) {
                                        questionNames.add("填空题");
                                        questionTypes.add("1");
                                        questionModules.add("03");
                                        questionCodes.add("02");
                                    }
                                    if (questionTypeList.contains("2")) {
                                        questionNames.add("其他选择");
                                        questionTypes.add("2");
                                        questionModules.add("03");
                                        questionCodes.add("06");
                                    }
                                    if (questionTypeList.contains("3")) {
                                        questionNames.add("其他填空");
                                        questionTypes.add("3");
                                        questionModules.add("03");
                                        questionCodes.add("03");
                                    }
                                    if (questionTypeList.contains("12")) {
                                        questionNames.add("课后选择");
                                        questionTypes.add("12");
                                        questionModules.add("06");
                                        questionCodes.add("08");
                                    }
                                    if (questionTypeList.contains("13")) {
                                        questionNames.add("课后填空");
                                        questionTypes.add("13");
                                        questionModules.add("06");
                                        questionCodes.add("09");
                                    }
                                }
                                // With no tabs, the question button is hidden and the previous
                                // fragments are left in place.
                                if (questionNames.size() == 0) {
                                    haveQuestionType = -1;
                                } else {
                                    haveQuestionType = 0;
                                }
                                if (haveQuestionType == -1) {
                                    videoQuestionTv.setVisibility(View.GONE);
                                } else {
                                    videoQuestionTv.setVisibility(View.VISIBLE);
                                    //设置Fragment
                                    setQuestionFragment(questionNames, questionTypes, questionModules, questionCodes);
                                    // Reapplies the user's current open or closed choice to the
                                    // panel after the tabs are rebuilt.
                                    openOrCloseQuestion();
                                }
                            }
                        } else if ("2000".equals(requestResult.ret)) {
                            //请重新登录
                            repeatLogin();
                        } else {
                            L.t(getApplicationContext(), requestResult.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a failed request the buffering spinner is hidden and the player view
                        // shows a retry message instead.
                        playGrammarVideoView.setShowBuffering(false);
                        playGrammarVideoView.setCustomErrorMessage("无法加载视频,请重试");
                    }
                }).Build();
    }

    /**
     * 设置选择填空Fragment
     *
     * @param questionNames   问题名称
     * @param questionTypes   问题类型
     * @param questionModules 问题模块
     * @param questionCodes   问题Code
     */
    private void setQuestionFragment(List<String> questionNames, List<String> questionTypes, List<String> questionModules, List<String> questionCodes) {
        // Each fragment is created with the videoId current at this moment, so the tabs must be
        // rebuilt whenever the video changes.
        String[] titles = new String[questionNames.size()];
        // This removes the fragment shown at tabPosition before the list is replaced. tabPosition
        // is kept, so a new set of fragments opens on the same tab index, or on the first tab
        // when the new set is shorter.
        if(mFragments.size() > 0){
            getSupportFragmentManager().beginTransaction().remove(mFragments.get(tabPosition)).commit();
        }
        mFragments.clear();
        for (int i = 0; i < questionNames.size(); i++) {
            titles[i] = questionNames.get(i);
            // Types "0", "2" and "12" get a choice fragment; any other type gets a fill fragment.
            if (questionTypes.get(i).equals("0") || questionTypes.get(i).equals("2") || questionTypes.get(i).equals("12")) {
                mFragments.add(VideoChoiceFragment.getInstance(videoId, uId, addType, questionTypes.get(i), questionModules.get(i), questionCodes.get(i)));
            } else {
                mFragments.add(VideoFillFragment.getInstance(videoId, uId, addType, questionTypes.get(i), questionModules.get(i), questionCodes.get(i)));
            }
        }
        if (tabPosition >= mFragments.size()) {
            tabPosition = 0;
        }
        videoQuestionSlidingTabView.setTitles(titles);
        // The listener is replaced on each rebuild, and a tab position of -1 is ignored.
        videoQuestionSlidingTabView.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (position != -1) {
                    tabFragment(position);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Adds the fragment at the kept or reset tabPosition to the container, so a panel is
        // visible as soon as the tabs exist.
        tabFragment(tabPosition);
    }

    /**
     * When the tab changes, the fragment at the old tabPosition is removed in its own transaction
     * before the new one is added into video_question_view_pager.
     */
    private void tabFragment(int position) {
        if (position != tabPosition) {
            getSupportFragmentManager().beginTransaction().remove(mFragments.get(tabPosition)).commit();
            tabPosition = position;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.video_question_view_pager, mFragments.get(position)).commit();
    }

    private void initFullScreenDialog() {
        // Created lazily once and reused; its back handler leaves fullscreen before the dialog's
        // own back handling runs.
        if (mFullScreenDialog == null) {
            mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                public void onBackPressed() {
                    if (mExoPlayerFullscreen)
                        closeFullscreenDialog();
                    super.onBackPressed();
                }

                public void show() {
                    // The immersive flags are set after super.show so they apply to a window that
                    // is already shown.
                    super.show();
                    (getWindow().getDecorView()).setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    );
                }
            };
        }
    }

    /**
     * The view is detached from its current parent first, because a view can have only one parent
     * when it is added to the dialog.
     */
    private void openFullscreenDialog() {
        ((ViewGroup) playGrammarVideoView.getParent()).removeView(playGrammarVideoView);
        mFullScreenDialog.addContentView(playGrammarVideoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
        // Tells the player view it is now fullscreen so it can resize its lyric text.
        playGrammarVideoView.setLrcTvSize(mExoPlayerFullscreen);
    }

    private void closeFullscreenDialog() {
        // Returns to sensor portrait, then reinserts the view at index 0 of video_bg with the
        // width and height saved when fullscreen opened.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        ((ViewGroup) playGrammarVideoView.getParent()).removeView(playGrammarVideoView);
        ((FrameLayout) findViewById(R.id.video_bg)).addView(playGrammarVideoView, 0, new ViewGroup.LayoutParams(width, height));
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        playGrammarVideoView.setLrcTvSize(mExoPlayerFullscreen);
    }

    /**
     * 获取列表数据
     */
    private void getVideoList() {
        YcGetBuild.get().url("https://api.app.example/api_product/video")
                .addParams("p", String.valueOf(page))
                .addParams("ps", String.valueOf(pNum))
                .addParams("pid", cId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<VideoCoverEntity> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<VideoCoverEntity>>() {
                        }.getType());
                        // Only a non-null result with ret "0" and a non-null list is appended;
                        // "2000" also calls repeatLogin; every other case finishes the current
                        // animation as failed.
                        if (requestResult != null && requestResult.ret.equals("0") && requestResult.data != null && requestResult.data.list != null) {
                            videoCovers.addAll(requestResult.data.list);
                            if (loadMore) {
                                videoFragmentSmartRefreshLayout.finishLoadMore();
                            } else {
                                videoFragmentSmartRefreshLayout.finishRefresh();
                            }
                            if (requestResult.data.list.size() < pNum) {
                                videoFragmentSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else if (requestResult != null && "2000".equals(requestResult.ret)) {
                            //请重新登录
                            repeatLogin();
                            if (loadMore) {
                                videoFragmentSmartRefreshLayout.finishLoadMore(false);
                            } else {
                                videoFragmentSmartRefreshLayout.finishRefresh(false);
                            }
                        } else {
                            if (loadMore) {
                                videoFragmentSmartRefreshLayout.finishLoadMore(false);
                            } else {
                                videoFragmentSmartRefreshLayout.finishRefresh(false);
                            }
                        }
                        // setAdapter runs after every parsed response, even a failed one, so the
                        // first response of any kind creates the adapter and its empty view.
                        setAdapter();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed load-more lowers page back to the last page that loaded, and
                        // setAdapter is not called on a network error.
                        if (loadMore) {
                            page--;
                            videoFragmentSmartRefreshLayout.finishLoadMore(false);
                        } else {
                            videoFragmentSmartRefreshLayout.finishRefresh(false);
                        }
                        L.t(getApplicationContext(), "网络错误,请重试");
                    }
                })
                .Build();
    }

    /**
     * The first call builds the adapter over videoCovers itself; later calls hand it the same list
     * again and re-mark the playing item.
     */
    private void setAdapter() {
        if (videoAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            videoListRecyclerView.setLayoutManager(linearLayoutManager);
            videoAdapter = new VideoAdapter(getApplicationContext(), R.layout.wonderful_video_adapter, videoCovers, videoId);
            videoAdapter.setEmptyView(emptyView);
            videoAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                VideoCoverEntity.VideoCover item = videoAdapter.getItem(position);
                if (view.getId() == R.id.video_adapter_collection) {
                    // An item with isfav "1" sends "2" to remove it from favourites; anything else
                    // sends "1" to add it.
                    String isFav;
                    if ("1".equals(item.getIsfav())) {
                        //要取消收藏
                        isFav = "2";
                    } else {
                        //要收藏
                        isFav = "1";
                    }
                    videoAdapter.setCollectionType(item.getCid(), isFav, new VideoAdapter.VideoFavListener() {
                        @Override
                        public void onSuccess(int position) {
                            //修改完成后修改isfav
                            VideoCoverEntity.VideoCover item = videoAdapter.getItem(position);
                            // After success the local flag flips from "1" to "0" or from anything
                            // else to "1", and only that row is redrawn; onError leaves the item
                            // unchanged.
                            if ("1".equals(item.getIsfav())) {
                                L.t(getApplicationContext(), "取消成功", Gravity.CENTER);
                                item.setIsfav("0");
                            } else {
                                item.setIsfav("1");
                                L.t(getApplicationContext(), "收藏成功", Gravity.CENTER);
                            }
                            videoAdapter.notifyItemChanged(position);
                        }

                        @Override
                        public void onError(String type, String errorMsg) {
                        }
                    }, position);
                } else if (view.getId() == R.id.video_adapter_medal) {
                    //奖章
                    if (explainDialog == null) {
                        // The explain dialog is created once and then reused with each item's
                        // score, validity and level.
                        explainDialog = new GradeScoreExplainDialog(PlayGrammarVideoActivity.this, item.getScore(), item.getValidity(), item.getLevel());
                    } else {
                        explainDialog.setData(item.getScore(), item.getValidity(), item.getLevel());
                    }
                    explainDialog.show();
                }
            });
            videoAdapter.setOnItemClickListener((adapter, view, position) -> {
                // Tapping the video already playing does nothing; otherwise the list highlight
                // moves at once and nextOrLastVideo loads the new video.
                VideoCoverEntity.VideoCover videoCover = videoCovers.get(position);
                if (!videoId.equals(videoCover.getCid())) {
                    videoId = videoCover.getCid();
                    videoAdapter.setMusicId(videoId);
                    nextOrLastVideo(position);
                    setRollTop(position);
                }
            });
            videoListRecyclerView.setAdapter(videoAdapter);
            // Scrolls once, to the item whose cid equals videoId; if that item is not in the first
            // page loaded, nothing scrolls.
            if (rollTop) {
                //滚动到当前播放的位置
                rollTop = !rollTop;
                for (int i = 0; i < videoCovers.size(); i++) {
                    VideoCoverEntity.VideoCover videoCover = videoCovers.get(i);
                    if (videoCover.getCid().equals(videoId)) {
                        setRollTop(i);
                        break;
                    }
                }
            }
        } else {
            videoAdapter.setNewData(videoCovers);
            videoAdapter.setMusicId(videoId);
        }
    }

    private void setRollTop(int position) {
        // Positions outside the list are ignored; the offset call puts the item at the top edge,
        // which scrollToPosition alone does not guarantee.
        if(position >= 0 && position <videoCovers.size()){
            videoListRecyclerView.scrollToPosition(position);
            LinearLayoutManager layoutManager = (LinearLayoutManager) videoListRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    private void refreshData() {
        // Emptying the list here makes getVideoList's append rebuild it from page 1.
        page = 1;
        videoCovers.clear();
        getVideoList();
    }

    @Override
    protected void onDestroy() {
        // The player is paused, then released and nulled; pending ticks are removed because the
        // handler reads the player; EventBus is unregistered to match the registration in
        // onCreate.
        super.onDestroy();
        if (player != null) {
            setPlayWhenReady(false);
            player.release();
            player = null;
        }
        lrcHandler.removeMessages(WHAT);
        EventBus.getDefault().unregister(this);
    }

    //事件回调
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
            // On STATE_READY, the first ready after a switch clears the switching, buffering and
            // ad overlays; a later ready while playing only hides the ad overlay. STATE_ENDED
            // shows the ad overlay.
            switch (playbackState) {
                case Player.STATE_READY:
                    if (isFirstShow) {
                        playGrammarVideoView.setChangeVideo(false);
                        playGrammarVideoView.setShowBuffering(false);
                        isFirstShow = false;
                        playGrammarVideoView.setShowAd(false);
                    } else if (playWhenReady) {
                        playGrammarVideoView.setShowAd(false);
                    }
                    playGrammarVideoView.setCustomErrorMessage(null);
                    break;
                case Player.STATE_ENDED:
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    playGrammarVideoView.setShowAd(true);
                    break;
            }
            // The question loop follows playWhenReady: a tick is scheduled one second after
            // playback starts, and the loop is stopped when playback pauses.
            if (playWhenReady) {
                lrcHandler.removeMessages(WHAT);
                lrcHandler.sendEmptyMessageDelayed(WHAT, 1000);
            } else {
                lrcHandler.removeMessages(WHAT);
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
            playGrammarVideoView.setLrcTv("");
            String videoUrl = dubLrcEntity.getInfo().getVideo_url();
            if (playError) {
                playGrammarVideoView.setCustomErrorMessage("无法加载视频,请重试\n" + videoUrl);
            } else {
                playError = !playError;
                if (!TextUtils.isEmpty(videoUrl)) {
                    // The cached file name is derived from the URL with the MD5 name generator and
                    // looked up in videoDir. If the file is absent or cannot be deleted, no retry
                    // happens.
                    String filename = new Md5FileNameGenerator().generate(videoUrl);
                    if (!TextUtils.isEmpty(filename)) {
                        File file = new File(videoDir, filename);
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
        public void onSeekProcessed() {

        }
    };
    /**
     * Index into timeModels of the first point not yet answered, or -1 when there is none;
     * getVideoDetails resets it to -1.
     */
    private int endTimeIndex = -1;
    private InterfaceUtil.VideoControlListener videoControlListener = new InterfaceUtil.VideoControlListener() {
        @Override
        public void onModelControl(int modelType) {
            // Codes 5, 6, 7, 10, 11 and 12 come from the player view; any other code is ignored.
            switch (modelType) {
                case 5://返回键
                    if (mExoPlayerFullscreen) {
                        closeFullscreenDialog();
                    } else {
                        finish();
                    }
                    break;
                case 6://全屏
                    initFullScreenDialog();
                    if (!mExoPlayerFullscreen) {
                        // The size is captured before rotating to landscape, while the view still
                        // has its portrait layout.
                        height = playGrammarVideoView.getHeight();
                        width = playGrammarVideoView.getWidth();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        openFullscreenDialog();
                    } else {
                        closeFullscreenDialog();
                    }
                    break;
                case 7://播放下一个
                    // With only the video in the timeline, the ad is appended and played. With the
                    // ad already there, order 1 moves to the next list video, while order 0
                    // removes the ad window and returns to the start of the video.
                    if (player != null && player.getCurrentTimeline() != null) {
                        int windowCount = player.getCurrentTimeline().getWindowCount();
                        if (windowCount == 1) {
                            concatenatingMediaSource.addMediaSource(adMediaSource, () -> {
                                if (player != null) {
                                    int nextWindowIndex = player.getNextWindowIndex();
                                    // After the ad is appended, the window following window 0 is
                                    // 1; an index of 0 or lower means there is no following
                                    // window, so nothing is played.
                                    if (nextWindowIndex > 0) {
                                        playAdVideo = true;
                                        player.seekTo(nextWindowIndex, 0L);
                                        setPlayWhenReady(true);
                                    }
                                }
                            });
                        } else if (videoOrderType == 1) {
                            nextOrLastVideo(getNextVideoPosition(1));
                        } else {
                            playAdVideo = false;
                            concatenatingMediaSource.removeMediaSource(1, () -> {
                                player.seekTo(0, 0L);
                                // A close type of 0 from the player view leaves the video paused
                                // at its start; any other value plays it.
                                if (playGrammarVideoView.getCloseAdVideoType() == 0) {
                                    setPlayWhenReady(false);
                                } else {
                                    setPlayWhenReady(true);
                                }
                            });
                        }
                    }
                    break;
                case 10://播放上一个
                    nextOrLastVideo(getNextVideoPosition(0));
                    break;
                case 11://播放下一个
                    nextOrLastVideo(getNextVideoPosition(1));
                    break;
                // Does the same as the order button in the page: toggles the order, redraws the
                // icon and persists the value.
                case 12:
                    changeVideoOrderType();
                    break;
            }
        }

        @Override
        public void onTimeBarChange(int position) {
            // Any move of the time bar hides the repeat button.
            playGrammarVideoView.showVideoRepeatBt(false);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(GrammarMessage message) {
        if (message.model == 0) {
            lrcHandler.removeMessages(WHAT);
        } else {
            //先将所有模块下的所有题目时间点存放到集合中
            List<List<List<String>>> allGrammarModelList = message.times;
            for (int i = 0; i < allGrammarModelList.size(); i++) {
                List<List<String>> currentModelList = allGrammarModelList.get(i);
                if (currentModelList != null && currentModelList.size() > 0) {
                    //去拿最后一个题目的时间点即可
                    List<String> currentQuestionList = currentModelList.get(currentModelList.size() - 1);
                    // Each new point starts unanswered (isOpen false) and records the message's
                    // model, so later answers can be matched to it.
                    timeModels.add(new GrammarVideoTimeModel(LrcParser.convertTime(currentQuestionList.get(currentQuestionList.size() - 1)), i, false, message.model));
                }
            }
            //将集合按照时间大小排序
            if (timeModels.size() > 1) {
                // The entries are ordered with VideoTimeComparator; points appended by earlier
                // messages stay in the list and are sorted together with the new ones.
                VideoTimeComparator timeComparator = new VideoTimeComparator();
                Collections.sort(timeModels, timeComparator);
            }

            //拿出第一个未完成的点 代表即将执行的问题的index
            getEndTimeIndex();
            // The loop is restarted so the new points are checked from the next second on.
            lrcHandler.removeMessages(WHAT);
            lrcHandler.sendEmptyMessageDelayed(WHAT, 1000);
        }
    }

    /**
     * 拿到第一个 isOpen = false 的问题时间点
     */
    private void getEndTimeIndex() {
        if (timeModels.size() > 0) {
            for (int i = 0; i < timeModels.size(); i++) {
                if (!timeModels.get(i).isOpen) {
                    endTimeIndex = i;
                    L.d("结束时间=" + timeModels.get(endTimeIndex).time);
                    break;
                } else {
                    endTimeIndex = -1;
                }
            }
        } else {
            endTimeIndex = -1;
        }
    }

    //问题回答完成所要进行的动作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getQuestionMessage(VideoQuestionMessage message) {
        if (endTimeIndex != -1&&message.model == timeModels.get(endTimeIndex).model && message.position == timeModels.get(endTimeIndex).position) {
            if (message.isRight) {
                //回答正确后
                timeModels.get(endTimeIndex).isOpen = true;
                getEndTimeIndex();
            } else {
                //回答错误后
                if (endTimeIndex == 0) {
                    //说明是第一个就进行回答了
                    player.seekTo(0);
                } else {
                    // For example, with endTimeIndex 2, a wrong answer seeks to the time of entry
                    // 1, so the segment plays up to the same point again.
                    player.seekTo(timeModels.get(endTimeIndex - 1).time);
                }
            }
            //控制问题自动回答完成后
            setPlayWhenReady(true);
        }
    }

    {
        // The Handler's no-argument constructor binds it to the thread that constructs the
        // activity, and each tick reads the player's position there.
        lrcHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                L.d("时间=" + player.getCurrentPosition());
                // Each tick continues only while points exist, an unanswered index is set, the
                // player is set to play and auto-show is on. Failing any of these stops the loop
                // until playback, the auto-show toggle or a GrammarMessage restarts it.
                if (msg.what == WHAT) {
                    //首先获取该视频有没有题目
                    if (timeModels.size() > 0) {
                        //然后item不为空的情况下,拿到最后一个没有完成的问题的执行时间和Index
                        if (endTimeIndex != -1) {
                            //判断当前是否是在播放 播放之后才进行对比
                            if (player.getPlayWhenReady()) {
                                boolean autoShow = SharedPreferencesUtil.getBoolean(getApplicationContext(), videoQuestionAutoShowKey);
                                if (autoShow) {
                                    //比较当前显示的时间和最后一个没做的题的时间
                                    if (player.getCurrentPosition() > timeModels.get(endTimeIndex).time) {
                                        //需要暂停当前的视频播放 出题
                                        if (!showQuestion) {
                                            showQuestion = true;
                                            openOrCloseQuestion();
                                        }
                                        setPlayWhenReady(false);
                                        EventBus.getDefault().post(VideoMessage.getInstance(timeModels.get(endTimeIndex).position, timeModels.get(endTimeIndex).model));
                                    }
                                    //继续循环
                                    lrcHandler.sendEmptyMessageDelayed(WHAT, 1000);
                                } else {
                                    lrcHandler.removeMessages(WHAT);
                                }
                            } else {
                                lrcHandler.removeMessages(WHAT);
                            }
                        } else {
                            lrcHandler.removeMessages(WHAT);
                        }
                    } else {
                        lrcHandler.removeMessages(WHAT);
                    }
                } else {
                    lrcHandler.removeMessages(WHAT);
                }
            }
        };
    }
}
