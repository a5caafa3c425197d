/*
 * Plays a lesson video with its subtitle lines and checks playback every 100 ms through
 * progressTask. Each check tracks the current line, stops at a line's end in read mode, and
 * handles the end of the video. onCreate reads the extras, restores per-user settings for play
 * order, auto-shown questions and subtitles, builds the player and the sentence-scoring engine,
 * and then calls getVideoData. On success getVideoData starts playback and polling and loads the
 * unit's video list and the shared dubs. In read mode, initStartAndEndTime bounds the current
 * line, onProgress pauses at endTime, and startRecord records that line; SSoundBuildCallback
 * shares the package-visible fields below. Question fragments steer the player through broadcasts,
 * and playVideo switches videos by resetting read mode and questions and loading again.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.UserDubAdapter;
import com.alvonor.yctlw.adapter.VideoListAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.entity.UserDubEntity;
import com.alvonor.yctlw.entity.VideoLrcSetEntity;
import com.alvonor.yctlw.fragments.VideoLrcQuestionFragment;
import com.alvonor.yctlw.gson.NumVideo;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.ORCodeUtil;
import com.alvonor.yctlw.utils.SSoundBuild;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SimpleExoPlayerUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.alvonor.yctlw.views.PlayerVideoView;
import com.alvonor.yctlw.views.VideoLrcSetPopupWindow;
import com.alvonor.yctlw.views.segmentcontrol.SegmentControl;
import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import okhttp3.Call;

/**
 * 视频课：播放视频（cId）和字幕，逐句跟读评测（SSoundBuildCallback计分并提交），
 * 做视频的题目（VideoLrcQuestionFragment，按它的广播跳转/暂停视频），可以进入配音（DubActivity）。
 * 视频列表（VideoListAdapter，本单元的视频）、别人的配音（UserDubAdapter）、字幕设置（VideoLrcSetPopupWindow）、
 * 分享（ShareActivity）和二维码（ORCodeUtil）。
 * Extras: "cId" (or "musicBean", the lesson, from the course list's One+One), "uId", "dub" (1 when the video can be dubbed), "canDub", "videoScore", and from
 * 配音作品 (DubWorksActivity) "userDubPath", the work's file, which plays with the video's lines.
 */
public class PlayerVideoActivity extends BaseActivity {
    PlayerVideoView playVideoPlayerView;
    TextView videoStudy1, videoStudy2, videoStudy3, videoStudy5;
    RecyclerView videoRecommendRecycler;
    TextView videoRead, videoReread;
    Button videoRepeatBt;
    TextView videoStudy1Score, videoStudy2Score, videoStudy3Score, videoStudy5Score;
    ImageView videoStudy4Code;
    ImageView videoReadImage;
    LinearLayout videoReadBg;
    ImageView videoRereadImage;
    LinearLayout videoRereadBg;
    TextView videoDubTv;
    LinearLayout videoStudy7Bg;
    LinearLayout lrcSetBg;
    TextView videoAddScoreAnimTv;
    LinearLayout levelBg;
    Button levelBt;
    RecyclerView levelRecycler;
    TextView videoOrderTv;
    TextView videoShareTv;
    RecyclerView userDubRecyclerView;
    TextView userDubTv, userVideoTv;
    TextView videoQuestionCloseTv, videoQuestionAutoTv;
    Group videoListGroup;
    ConstraintLayout videoQuestionBg;
    NewSlidingTabLayout slidingTabLayout;
    LinearLayout videoOpenQuestionBg;
    FrameLayout videoQuestionViewPager;
    TextView videoListTitleTv;
    RecyclerView videoListRecyclerView;
    ConstraintLayout videoListTitleBg;
    LinearLayout videoStudyBg;
    Button videoShareBt;
    ConstraintLayout videoLrcQuestionBg;
    TextView videoLrcQuestionCloseTv, videoLrcQuestionTitleTv, videoLrcTitleTv;
    RecyclerView videoLrcRecyclerView;
    ConstraintLayout videoLrcBg;
    SegmentControl lrcSegmentControl;

    /**
     * Fields the evaluation callback (SSoundBuildCallback) reads and writes.
     */
    CountDownTimer countDownTimer;
    /**
     * Reapplied to the player by setPlayWhenReady whenever playback starts; 0 leaves the player's
     * volume as it is.
     */
    float volume;
    /**
     * Stays null when onCreate returns early for lack of user info, and onDestroy relies on that.
     */
    SimpleExoPlayer player;
    /**
     * 学习类型 0-3，决定每句的基础分
     */
    int typePosition;
    /**
     * Taken from musicBean or the "cId" extra and replaced by playVideo; used in every request, in
     * recording file names and in the share link.
     */
    String videoId;
    /**
     * Index into times() of the line on screen, set only through showLine; it is 0 before any data
     * arrives and can be past the end when the video has no lines.
     */
    int lrcPosition;
    /**
     * Milliseconds. endTime -2 marks a video without lines, and cutTime is subtracted from the
     * duration to end the last line.
     */
    long startTime, endTime, cutTime;
    /**
     * 1 跟读中，0 普通播放
     */
    int readVideoType;

    private String uId;
    private String userDubPath;
    private MusicBean musicBean;
    /**
     * Decides whether the dub entry is visible and whether tapping it opens DubActivity; playVideo
     * recomputes it for each new video.
     */
    private boolean canDub;
    /**
     * Null until the first successful response, so read, reread and share taps do nothing before
     * then.
     */
    private DubLrcEntity dubLrcEntity;
    private SSoundBuild sSoundBuild;
    /**
     * 视频题目：英汉（单词 0102）和辨义（句子 0202），一次只有一个Fragment在video_question_view_pager里
     */
    private final String[] questionCodes = {"0102", "0202"};
    /**
     * Filled lazily by openOrCloseQuestion and cleared by playVideo, so the questions are rebuilt
     * with the new videoId.
     */
    private final List<Fragment> questionFragments = new ArrayList<>();
    /**
     * Survives playVideo, so the rebuilt questions open on the same tab.
     */
    private int tabPosition;
    private String videoQuestionAutoShowKey = "VIDEO_QUESTION_AUTO_SHOW_KEY";//视频播完是否自动显示题目
    /**
     * 句子题播放片段的结束时间，0 为没有片段
     */
    private long questionEndTime;
    /**
     * The ended state from the previous poll; end handling reacts only to the change from playing
     * to ended, so it runs once per ending rather than on every 100 ms tick.
     */
    private boolean videoEnded;
    /**
     * Runs progressTask; onDestroy removes everything posted to it.
     */
    private final Handler handler = new Handler();
    private VideoListAdapter videoListAdapter;
    private UserDubAdapter userDubAdapter;
    /**
     * 字幕设置，和VideoQuestionActivity共用 "VIDEO_LRC_SET_KEY_" + uId
     */
    private VideoLrcSetEntity lrcSetEntity;
    /**
     * Per-user key that holds the subtitle settings as JSON.
     */
    private String lrcSetKey;
    /**
     * 字幕类型 0注 1英 2生 3无
     */
    private int lrcType = 1;
    /**
     * 1 顺序播放（播完播下一个），0 单个循环；和PlayGrammarVideoActivity共用 "VIDEO_ORDER_SET_KEY_" + uId
     */
    private int videoOrderType;
    /**
     * Per-user key for videoOrderType.
     */
    private String videoOrderKey;
    private boolean fullScreen;
    /**
     * The player's height in portrait, captured on the first switch to full screen; 0 means it has
     * not been captured yet.
     */
    private int playerHeight;
    /**
     * Reposts itself every 100 ms for as long as the activity lives; getVideoData removes any
     * running chain before posting, so reloading never leaves two chains.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            onProgress();
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without user info the activity keeps no layout, receiver, player or engine; onDestroy
        // guards on player and sSoundBuild for this case.
        if (MusicApplication.the().getUserInfo() == null) {
            return;
        }
        Intent intent = getIntent();
        musicBean = GsonUtils.stringToBean(intent.getStringExtra("musicBean"), MusicBean.class);
        // A lesson passed as "musicBean" takes precedence over the "cId" extra.
        videoId = musicBean == null ? intent.getStringExtra("cId") : musicBean.getId();
        // the course list's One+One hands no "uId": the settings are then the user's who is logged in
        uId = intent.hasExtra("uId") ? intent.getStringExtra("uId") : MusicApplication.the().getUserInfo().getUid();
        userDubPath = intent.getStringExtra("userDubPath");
        // Any one of the three extras enables dubbing.
        canDub = intent.getIntExtra("dub", 0) == 1 || intent.getBooleanExtra("canDub", false) || intent.getBooleanExtra("isWork", false);
        setContentView(R.layout.activity_player_video);
        ButterKnife.bind(this);
        // Runs once, making the auto-show setting per user, for example
        // "VIDEO_QUESTION_AUTO_SHOW_KEY_" followed by the uId.
        videoQuestionAutoShowKey += ("_" + uId);
        IntentFilter questionFilter = new IntentFilter();
        questionFilter.addAction(VideoLrcQuestionFragment.SEEK_VIDEO);
        questionFilter.addAction(VideoLrcQuestionFragment.QUESTION_DISMISS);
        questionFilter.addAction(VideoLrcQuestionFragment.STOP_VIDEO);
        // Unregistered in onDestroy only when player is non-null, which holds because the player
        // is created later in this same method.
        registerReceiver(questionReceiver, questionFilter);
        videoLrcRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        videoLrcRecyclerView.setAdapter(lrcAdapter);
        videoStudy7Bg.setVisibility(canDub ? View.VISIBLE : View.GONE);
        videoListRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        userDubRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        videoOrderKey = "VIDEO_ORDER_SET_KEY_" + uId;
        // A negative stored value becomes 0, that is, single-loop play.
        videoOrderType = Math.max(SharedPreferencesUtil.getInt(getApplicationContext(), videoOrderKey), 0);
        videoRepeatBt.setVisibility(View.GONE);
        videoRepeatBt.setOnClickListener(v -> replayLine());
        videoQuestionBg.setVisibility(View.GONE);
        videoLrcQuestionBg.setVisibility(View.GONE);
        levelBg.setVisibility(View.GONE);
        // Starts on the first study type, so typePosition is 0 before any tap.
        selectStudy(0);
        player = SimpleExoPlayerUtil.newSimpleExoPlayer(getApplicationContext());
        playVideoPlayerView.setPlayer(player);
        playVideoPlayerView.setUseController(true);
        playVideoPlayerView.setOnRepeatClickListener(v -> replayLine());
        playVideoPlayerView.setVideoControlListener(videoControlListener);
        // Must run after setPlayer and the listener above because it pushes the order mode into
        // the player view; initLrcSet likewise needs the subtitle list's adapter from earlier.
        initVideoOrderBg();
        initLrcSet();
        // Scores whole English sentences in the cloud from WAV recordings, and hands each result
        // to SSoundBuildCallback.
        sSoundBuild = new SSoundBuild.Build()
                .setAudioType(AudioTypeEnum.WAV)
                .setServerType(CoreProvideTypeEnum.CLOUD)
                .setCoreType("en.sent.score")
                .setBuildListener(new SSoundBuildCallback(this))
                .build();
        sSoundBuild.initSingEngine(getApplicationContext(), false);
        initBaseLoadingDialog();
        // Dismissed in both branches of the response or on error.
        dialog.show();
        getVideoData();
    }

    private void getVideoData() {
        YcGetBuild.get().url("https://api.app-host.example/api_product/forplay")
                .addParams("id", videoId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        L.t(getApplicationContext(), getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        RequestResult<DubLrcEntity> result = new Gson().fromJson(response, new TypeToken<RequestResult<DubLrcEntity>>() {
                        }.getType());
                        // A reply counts as usable only with ret "0" and non-null data and info;
                        // anything else goes to checkIntent.
                        if ("0".equals(result.ret) && result.data != null && result.data.getInfo() != null) {
                            dubLrcEntity = result.data;
                            videoListTitleTv.setText(dubLrcEntity.getInfo().getUnit_name());
                            playVideoPlayerView.setTitleTv(dubLrcEntity.getInfo().getUnit_name());
                            // Resets the highlighted line to the first one, which also matters
                            // after playVideo switches videos.
                            showLine(0);
                            // A dub work's file plays instead of the video, with the same lines;
                            // playVideo clears userDubPath, so switched videos play their own
                            // address.
                            String url = TextUtils.isEmpty(userDubPath) ? dubLrcEntity.getInfo().getVideo_url() : userDubPath;
                            // a lesson without video (the course list's One+One) plays the audio of the lesson handed to it
                            if (TextUtils.isEmpty(url) && musicBean != null) {
                                url = musicBean.getFileurl();
                            }
                            player.prepare(SimpleExoPlayerUtil.newVideoSource(url, getApplicationContext()));
                            player.setPlayWhenReady(true);
                            // Keeps exactly one polling chain alive when this reload follows
                            // playVideo.
                            handler.removeCallbacks(progressTask);
                            handler.post(progressTask);
                            // Both requests read fields of the newly loaded dubLrcEntity, so they
                            // wait for it.
                            getVideoList();
                            getUserDubList();
                        } else {
                            checkIntent(result);
                        }
                    }
                }).Build();
    }

    private List<DubLrcEntity.TimeBean> times() {
        // Never returns null, so callers can iterate before data arrives or when the reply has no
        // lines.
        return dubLrcEntity == null || dubLrcEntity.getTime() == null ? new ArrayList<>() : dubLrcEntity.getTime();
    }

    /**
     * Follows the playing line; in read mode the video stops at the end of the line and the
     * recording of that line starts.
     */
    private void onProgress() {
        List<DubLrcEntity.TimeBean> times = times();
        long position = player.getCurrentPosition();
        boolean ended = player.getPlaybackState() == Player.STATE_ENDED;
        // 普通播放（不是跟读）播完：自动显示题目，或按顺序播下一个，或重播这一个
        if (ended && !videoEnded && readVideoType == 0) {
            if (SharedPreferencesUtil.getBoolean(getApplicationContext(), videoQuestionAutoShowKey)) {
                openOrCloseQuestion(true);
            } else if (videoOrderType == 1) {
                playNextOrLast(1);
            } else {
                player.seekTo(0);
            }
        }
        videoEnded = ended;
        // Ends a question's sentence clip once: the time is cleared before pausing so later ticks
        // do not pause again.
        if (questionEndTime > 0 && position >= questionEndTime) {
            questionEndTime = 0;
            setPlayWhenReady(false);
        }
        if (readVideoType == 1) {
            // The playWhenReady check makes the pause and the recording happen once, because after
            // the pause later ticks skip this block; with endTime -2 there is no line to stop at.
            if (player.getPlayWhenReady() && endTime != -2 && position >= endTime) {
                player.setPlayWhenReady(false);
                startRecord();
            }
            // Line tracking is skipped in read mode so lrcPosition stays on the line being read.
            return;
        }
        // Scans from the last line backward for the first line that has started. With starts "0",
        // "2.5" and "6.1" and a position of 3000 ms it picks index 1. Before the first start
        // nothing matches and the line stays as it was.
        for (int i = times.size() - 1; i >= 0; i--) {
            if ((int) (Double.parseDouble(times.get(i).getStart()) * 1000) <= position) {
                if (i != lrcPosition) {
                    showLine(i);
                }
                break;
            }
        }
    }

    private void showLine(int position) {
        lrcPosition = position;
        List<DubLrcEntity.TimeBean> times = times();
        // A position past the lines leaves the subtitle text unchanged but still refreshes the
        // highlight and scroll.
        if (position < times.size()) {
            playVideoPlayerView.setLrcTv(lrcText(times.get(position)));
        }
        lrcAdapter.notifyDataSetChanged();
        videoLrcRecyclerView.scrollToPosition(position);
    }

    /**
     * Sets startTime and endTime to the line at position; the last line ends at the duration
     * less cutTime, and a video without lines has endTime -2.
     */
    void initStartAndEndTime(int position) {
        List<DubLrcEntity.TimeBean> times = times();
        if (times.isEmpty()) {
            endTime = -2;
            return;
        }
        // The line's start seconds become milliseconds, so starts of "1.2" and "4.8" give a
        // startTime of 1200 and an endTime of 4800.
        showLine(position);
        startTime = (int) (Double.parseDouble(times.get(position).getStart()) * 1000);
        if (position + 1 < times.size()) {
            endTime = (int) (Double.parseDouble(times.get(position + 1).getStart()) * 1000);
        } else {
            // The last line has no next start, so it ends at the player's duration less cutTime.
            endTime = player.getDuration() - cutTime;
        }
    }

    /**
     * 跟读按钮的文字
     */
    void initVideoReadTv() {
        videoRead.setText(readVideoType == 1 ? getString(R.string.stop) : "跟读");
        // Leaving read mode also pauses the video.
        if (readVideoType == 0) {
            setPlayWhenReady(false);
        }
    }

    void setPlayWhenReady(boolean playWhenReady) {
        // A volume of 0 means the player keeps its own level.
        if (playWhenReady && volume != 0) {
            player.setVolume(volume);
        }
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * 录音跟读当前句，时长为原句的两倍
     */
    private void startRecord() {
        List<DubLrcEntity.TimeBean> times = times();
        // Needs a real line; with no lines lrcPosition 0 is already out of range.
        if (lrcPosition >= times.size()) {
            return;
        }
        // Twice the line's length, with a floor of one second. A line from 1200 to 4800 ms gives
        // 7200 ms, and an empty line gives 1000 ms.
        long length = Math.max((endTime - startTime) * 2, 1000);
        // When it finishes it stops the recording and asks for the result.
        countDownTimer = new CountDownTimer(length, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                sSoundBuild.stopSSound(false);
            }
        };
        // The reference text is the line's English, and the file is named by video and line index,
        // so reading the same line again reuses that path.
        sSoundBuild.startSSound(times.get(lrcPosition).getEn(),
                MusicUtil.getUserDir() + "video/" + videoId + "_" + lrcPosition + ".wav", false);
    }

    /**
     * Cancels the running timer and the evaluation before seeking, so an old recording cannot
     * finish after the replay. In read mode onProgress then stops at endTime and records again.
     */
    private void replayLine() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        sSoundBuild.cancel();
        videoRepeatBt.setVisibility(View.GONE);
        playVideoPlayerView.showVideoRepeatBt(false);
        player.seekTo(startTime);
        setPlayWhenReady(true);
    }

    private void selectStudy(int position) {
        typePosition = position;
        // Array order gives each button its typePosition, so video_study_5 maps to 3.
        TextView[] studies = {videoStudy1, videoStudy2, videoStudy3, videoStudy5};
        for (int i = 0; i < studies.length; i++) {
            studies[i].setTextColor(i == position ? Color.rgb(0x21, 0xB0, 0xFF) : Color.GRAY);
        }
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.video_study_1:
                selectStudy(0);
                break;
            case R.id.video_study_2:
                selectStudy(1);
                break;
            case R.id.video_study_3:
                selectStudy(2);
                break;
            case R.id.video_study_5:
                selectStudy(3);
                break;
            case R.id.video_read:
            case R.id.video_read_bg:
                if (dubLrcEntity == null) return;
                // Toggles read mode: leaving it cancels the evaluation, and entering it bounds the
                // current line and plays it from its start.
                if (readVideoType == 1) {
                    readVideoType = 0;
                    sSoundBuild.cancel();
                } else {
                    readVideoType = 1;
                    initStartAndEndTime(lrcPosition);
                    // With no lines (endTime -2) read mode is set but playback is not moved.
                    if (endTime != -2) {
                        player.seekTo(startTime);
                        setPlayWhenReady(true);
                    }
                }
                initVideoReadTv();
                break;
            case R.id.video_reread:
            case R.id.video_reread_bg:
                if (dubLrcEntity == null) return;
                // Recomputes the current line's bounds first because replayLine seeks to
                // startTime. Outside read mode playback continues past the line's end.
                initStartAndEndTime(lrcPosition);
                replayLine();
                break;
            case R.id.video_study_7_bg:
                if (canDub) {
                    Intent intent = new Intent(this, DubActivity.class);
                    intent.putExtra("uId", uId);
                    intent.putExtra("videoId", videoId);
                    // 合作配音：配音作品的shareId、已配的角色和语言
                    intent.putExtra("shareId", getIntent().getStringExtra("shareId"));
                    intent.putExtra("role", getIntent().getStringExtra("role"));
                    intent.putExtra("language", getIntent().getStringExtra("language"));
                    startActivity(intent);
                }
                break;
            case R.id.video_lrc_close_tv:
                videoLrcRecyclerView.setVisibility(videoLrcRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.video_lrc_set_bg:
                // The popup receives the current settings and subtitle type; confirming stores the
                // chosen entity as JSON under lrcSetKey, which initLrcSet reads on the next visit.
                VideoLrcSetPopupWindow lrcSetPopupWindow = new VideoLrcSetPopupWindow(this, lrcSetEntity, lrcType);
                lrcSetPopupWindow.setSureCallBack(entity -> {
                    SharedPreferencesUtil.setString(getApplicationContext(), lrcSetKey, GsonUtils.objectToString(entity));
                    applyLrcSet();
                });
                lrcSetPopupWindow.show(lrcSetBg);
                break;
            case R.id.player_video_level:
                levelRecycler.setVisibility(levelRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.video_open_question_bg:
                openOrCloseQuestion(true);
                break;
            case R.id.video_question_close_tv:
                openOrCloseQuestion(false);
                break;
            case R.id.video_question_auto_tv:
                // Flips and stores the per-user flag, then redraws its switch icon.
                boolean videoQuestionAutoShow = SharedPreferencesUtil.getBoolean(getApplicationContext(), videoQuestionAutoShowKey);
                SharedPreferencesUtil.setBoolean(getApplicationContext(), videoQuestionAutoShowKey, !videoQuestionAutoShow);
                initQuestionAutoShowBg();
                break;
            case R.id.video_lrc_question_close_tv:
                videoLrcQuestionBg.setVisibility(View.GONE);
                break;
            case R.id.view1:
                videoListRecyclerView.setVisibility(View.VISIBLE);
                userDubRecyclerView.setVisibility(View.GONE);
                break;
            case R.id.view2:
                videoListRecyclerView.setVisibility(View.GONE);
                userDubRecyclerView.setVisibility(View.VISIBLE);
                break;
            case R.id.video_order_tv:
                // Flips between 1 (play in order) and 0 (single loop) and stores it per user.
                videoOrderType = videoOrderType == 1 ? 0 : 1;
                SharedPreferencesUtil.setInt(getApplicationContext(), videoOrderKey, videoOrderType);
                initVideoOrderBg();
                break;
            case R.id.video_study_6:
            case R.id.video_share_bt:
                if (dubLrcEntity != null) {
                    StartIntentConfig.startToShareActivity(this, dubLrcEntity.getInfo().getUnit_name(), "这个视频很有趣,一起来看看", shareUrl(), dubLrcEntity.getInfo().getVideo_thumb(), 6);
                }
                break;
            case R.id.video_study_4:
                // Builds a code of the share link at size 160 and shows it over the page; tapping
                // the code hides it again.
                ORCodeUtil orCodeUtil = new ORCodeUtil(getApplicationContext(), 160);
                orCodeUtil.setDownLoaderListener(new ORCodeUtil.CreateORCodeListener() {
                    @Override
                    public void onComplete(Bitmap bitmap) {
                        videoStudy4Code.setImageBitmap(bitmap);
                        videoStudy4Code.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(String error) {
                        L.t(getApplicationContext(), error);
                    }
                });
                orCodeUtil.createORCode(shareUrl());
                break;
            case R.id.video_study_4_code:
                videoStudy4Code.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private String shareUrl() {
        // Carries videoId and uId as query parameters; both the share screen and the code use it.
        return "http://www.app.example/video/play?cid=" + videoId + "&vuid=" + uId;
    }

    private void initVideoOrderBg() {
        videoOrderTv.setText(videoOrderType == 1 ? "顺序播放" : "单个循环");
        videoOrderTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(),
                videoOrderType == 1 ? R.drawable.video_order_switch_on : R.drawable.video_order_switch_off), null, null);
        playVideoPlayerView.setVideoOrderType(videoOrderType);
    }

    /**
     * 读取字幕设置（没有时同VideoQuestionActivity的默认背景，显示英文字幕）
     */
    private void initLrcSet() {
        lrcSetKey = "VIDEO_LRC_SET_KEY_" + uId;
        String json = SharedPreferencesUtil.getString(getApplicationContext(), lrcSetKey);
        // Stored JSON without "lrcBgColorModels" counts as no settings and is replaced by the
        // defaults.
        lrcSetEntity = TextUtils.isEmpty(json) || !json.contains("lrcBgColorModels") ? null : GsonUtils.stringToBean(json, VideoLrcSetEntity.class);
        if (lrcSetEntity == null) {
            lrcSetEntity = new VideoLrcSetEntity();
            // Defaults to the second background choice, and model 1, English per the lrcType
            // comment, is the only subtitle shown.
            lrcSetEntity.setColorBgPosition(1);
            lrcSetEntity.initLrcBgColor(new String[]{"透明", "半透明", "纯黑"}, new int[]{ContextCompat.getColor(getApplicationContext(), R.color.transparent),
                    ContextCompat.getColor(getApplicationContext(), R.color.cc000000), ContextCompat.getColor(getApplicationContext(), R.color.black)});
            lrcSetEntity.getLrcModels().get(1).setShow(true);
        }
        applyLrcSet();
    }

    /**
     * 字幕类型不再显示时换成第一个显示的类型
     */
    private void applyLrcSet() {
        List<VideoLrcSetEntity.LrcModel> models = lrcSetEntity.getLrcModels();
        // Stops as soon as the current type is shown. If type 1 is hidden and model 2 is the first
        // shown, i = 2 sets lrcType to 2 and ends the loop. With no model shown, lrcType is left
        // unchanged.
        for (int i = 0; i < models.size() && !models.get(lrcType).isShow(); i++) {
            lrcType = models.get(i).isShow() ? i : lrcType;
        }
        playVideoPlayerView.setVideoLrcSetEntity(lrcSetEntity);
        playVideoPlayerView.setLrcType(lrcType);
        // Redraws the current line in the possibly changed type.
        showLine(lrcPosition);
    }

    private CharSequence lrcText(DubLrcEntity.TimeBean bean) {
        // 0 is the styled annotation text, with an empty string when absent, 2 is getMake, 3 hides
        // the subtitle, and 1 or any other value is the English line.
        switch (lrcType) {
            case 0:
                return Utils.getSpanned(TextUtils.isEmpty(bean.getComment()) ? "" : bean.getComment(), false, "#FFFFFF", true);
            case 2:
                return bean.getMake();
            case 3:
                return "";
            default:
                return bean.getEn();
        }
    }

    private final InterfaceUtil.VideoControlListener videoControlListener = new InterfaceUtil.VideoControlListener() {
        @Override
        public void onModelControl(int model) {
            // Models 0–3 pick a subtitle type; applyLrcSet then moves to a shown type if the
            // picked one is hidden.
            switch (model) {
                case 0:
                case 1:
                case 2:
                case 3:
                    lrcType = model;
                    applyLrcSet();
                    break;
                case 5://返回：先退出全屏
                    // Back leaves full screen first and finishes the activity only from portrait.
                    if (fullScreen) {
                        setFullScreen(false);
                    } else {
                        finish();
                    }
                    break;
                case 6://全屏
                    setFullScreen(!fullScreen);
                    break;
                case 10://上一个
                    playNextOrLast(-1);
                    break;
                case 11://下一个
                    playNextOrLast(1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTimeBarChange(int time) {
        }
    };

    /**
     * 全屏时播放器占满（横屏）整个页面
     */
    private void setFullScreen(boolean full) {
        fullScreen = full;
        setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        ViewGroup.LayoutParams params = playVideoPlayerView.getLayoutParams();
        // Only the first call records the portrait height, so leaving full screen restores it even
        // though the height was set to MATCH_PARENT meanwhile.
        playerHeight = playerHeight == 0 ? params.height : playerHeight;
        params.height = full ? ViewGroup.LayoutParams.MATCH_PARENT : playerHeight;
        playVideoPlayerView.setLayoutParams(params);
        playVideoPlayerView.setLrcTvSize(full);
    }

    /**
     * 本单元的视频（NumVideo），按videoId标出正在播放的
     */
    private void getVideoList() {
        // A video without a parent unit keeps no list, so previous and next then report that there
        // are no more videos.
        if (TextUtils.isEmpty(dubLrcEntity.getInfo().getParent_id())) {
            return;
        }
        // Asks for page 1 with up to 100 videos of the unit; errors are ignored.
        YcGetBuild.get().url("https://api.app-host.example/api_product/video")
                .addParams("unitid", dubLrcEntity.getInfo().getParent_id())
                .addParams("p", "1")
                .addParams("ps", "100")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<NumVideo> result = new Gson().fromJson(response, new TypeToken<RequestResult<NumVideo>>() {
                        }.getType());
                        if (!"0".equals(result.ret) || result.data == null || result.data.getList() == null) {
                            return;
                        }
                        // The adapter is created once and reused; setVideoId marks the newly
                        // playing video.
                        if (videoListAdapter == null) {
                            videoListAdapter = new VideoListAdapter(R.layout.video_list_adapter, result.data.getList(), videoId);
                            videoListAdapter.setOnItemClickListener((adapter, view, position) -> playVideo(videoListAdapter.getItem(position)));
                            videoListRecyclerView.setAdapter(videoListAdapter);
                        } else {
                            videoListAdapter.setVideoId(videoId);
                            videoListAdapter.setNewData(result.data.getList());
                        }
                    }
                }).Build();
    }

    /**
     * step 1 下一个，-1 上一个
     */
    private void playNextOrLast(int step) {
        // Finds the current video by cid and moves by step. With three videos and the current one
        // at index 2, step 1 gives 3, which is out of range, so the loop ends and the toast is
        // shown. A missing list or a current video not in it gives the same toast.
        List<NumVideo.ListBean> videos = videoListAdapter == null ? new ArrayList<>() : videoListAdapter.getData();
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).getCid().equals(videoId) && i + step >= 0 && i + step < videos.size()) {
                playVideo(videos.get(i + step));
                return;
            }
        }
        L.t(getApplicationContext(), "没有更多视频了");
    }

    /**
     * 换成列表里的另一个视频：停止跟读，关闭并移除旧视频的题目（题目按新视频重建），停止旧视频（它的播完不算新视频的），重新加载视频
     */
    private void playVideo(NumVideo.ListBean video) {
        // Tapping the playing video does nothing.
        if (video.getCid().equals(videoId)) {
            return;
        }
        videoId = video.getCid();
        userDubPath = null;
        // Only the list item's dubbing flag and the "canDub" extra count here; "dub" and "isWork"
        // applied only to the first video.
        canDub = video.getIs_dubbing() == 1 || getIntent().getBooleanExtra("canDub", false);
        videoStudy7Bg.setVisibility(canDub ? View.VISIBLE : View.GONE);
        if (readVideoType == 1) {
            readVideoType = 0;
            sSoundBuild.cancel();
            initVideoReadTv();
        }
        openOrCloseQuestion(false);
        if (!questionFragments.isEmpty()) {
            // Only the fragment at tabPosition is attached, because tabFragment always replaces
            // the container.
            getSupportFragmentManager().beginTransaction().remove(questionFragments.get(tabPosition)).commit();
        }
        questionFragments.clear();
        player.stop();
        dialog.show();
        getVideoData();
    }

    /**
     * 别人发布的这个视频的配音，点击播放（同PlayUserDubActivity）
     */
    private void getUserDubList() {
        YcGetBuild.get().url("https://api.app-host.example/api_product/sharelist")
                .addParams("cid", videoId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    // Errors are ignored; the adapter is created once and its data replaced
                    // afterwards.
                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<UserDubEntity> result = new Gson().fromJson(response, new TypeToken<RequestResult<UserDubEntity>>() {
                        }.getType());
                        if (!"0".equals(result.ret) || result.data == null) {
                            return;
                        }
                        if (userDubAdapter == null) {
                            userDubAdapter = new UserDubAdapter(R.layout.user_dub_adapter, result.data.getList());
                            userDubAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // Plays the chosen dub in the same player from its start, without
                                // resetting player state; the lines keep following the position.
                                player.prepare(SimpleExoPlayerUtil.newVideoSource(userDubAdapter.getItem(position).getUrl(), getApplicationContext()), true, false);
                                setPlayWhenReady(true);
                            });
                            userDubRecyclerView.setAdapter(userDubAdapter);
                        } else {
                            userDubAdapter.setNewData(result.data.getList());
                        }
                    }
                }).Build();
    }

    /**
     * 打开题目时才建题目Fragment（英汉、辨义各一个），题目由VideoLrcQuestionFragment自己加载
     */
    private void openOrCloseQuestion(boolean show) {
        videoQuestionBg.setVisibility(show ? View.VISIBLE : View.GONE);
        // Closing also ends any sentence clip, so onProgress will not pause the video afterwards.
        if (!show) {
            // a sentence clip left playing ends with the questions
            questionEndTime = 0;
            return;
        }
        initQuestionAutoShowBg();
        // Built once per video; each code splits into two two-character parts, so "0102" becomes
        // "01" and "02".
        if (questionFragments.isEmpty()) {
            String[] titles = new String[questionCodes.length];
            for (int i = 0; i < questionCodes.length; i++) {
                titles[i] = Utils.getQuestionName(questionCodes[i], "");
                questionFragments.add(VideoLrcQuestionFragment.getInstance(videoId, questionCodes[i].substring(0, 2), questionCodes[i].substring(2), uId));
            }
            slidingTabLayout.setTitles(titles);
            slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                    // Ignores a tab position of -1.
                    if (position != -1) {
                        tabFragment(position);
                    }
                }

                @Override
                public void onTabReselect(int position) {

                }
            });
            // Shows the tab last used, which is 0 the first time.
            tabFragment(tabPosition);
        }
    }

    private void tabFragment(int position) {
        tabPosition = position;
        getSupportFragmentManager().beginTransaction().replace(R.id.video_question_view_pager, questionFragments.get(position)).commit();
    }

    private void initQuestionAutoShowBg() {
        boolean autoShow = SharedPreferencesUtil.getBoolean(getApplicationContext(), videoQuestionAutoShowKey);
        videoQuestionAutoTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(),
                autoShow ? R.drawable.video_order_switch_on : R.drawable.video_order_switch_off), null, null);
    }

    /**
     * 题目的广播：SEEK_VIDEO 播放句子所在的片段（start 到 end，毫秒），STOP_VIDEO 暂停，QUESTION_DISMISS 题目做完，关闭题目继续看视频
     */
    private final BroadcastReceiver questionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (VideoLrcQuestionFragment.SEEK_VIDEO.equals(intent.getAction())) {
                // An "end" of 0 or a missing one means no clip end, because onProgress only acts
                // on values above 0.
                questionEndTime = intent.getIntExtra("end", 0);
                player.seekTo(intent.getIntExtra("start", 0));
                setPlayWhenReady(true);
            } else if (VideoLrcQuestionFragment.STOP_VIDEO.equals(intent.getAction())) {
                // Pausing also drops any clip end so a later play runs on.
                questionEndTime = 0;
                setPlayWhenReady(false);
            } else if (VideoLrcQuestionFragment.QUESTION_DISMISS.equals(intent.getAction())) {
                openOrCloseQuestion(false);
                setPlayWhenReady(true);
            }
        }
    };

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> lrcAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setPadding(20, 20, 20, 20);
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows are the current times(); the highlight follows lrcPosition, which showLine
            // refreshes.
            DubLrcEntity.TimeBean bean = times().get(position);
            TextView textView = (TextView) holder.itemView;
            textView.setText(TextUtils.isEmpty(bean.getCn()) ? bean.getEn() : bean.getEn() + "\n" + bean.getCn());
            textView.setBackgroundColor(position == lrcPosition ? Color.rgb(0xCC, 0xF5, 0xE0) : Color.TRANSPARENT);
            textView.setOnClickListener(v -> {
                showLine(position);
                // Sets startTime so replayLine repeats the tapped line; endTime keeps its earlier
                // value until initStartAndEndTime runs.
                startTime = (int) (Double.parseDouble(bean.getStart()) * 1000);
                player.seekTo(startTime);
                setPlayWhenReady(true);
            });
        }

        @Override
        public int getItemCount() {
            return times().size();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops progressTask first, so no tick touches the player after it is released below.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            // A non-null player shows that onCreate got past the user check and registered the
            // receiver.
            unregisterReceiver(questionReceiver);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (sSoundBuild != null) {
            sSoundBuild.release();
        }
        if (player != null) {
            player.release();
        }
    }
}
