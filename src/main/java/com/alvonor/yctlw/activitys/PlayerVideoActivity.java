package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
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
import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SSoundBuild;
import com.alvonor.yctlw.utils.SimpleExoPlayerUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.alvonor.yctlw.views.PlayerVideoView;
import com.alvonor.yctlw.views.segmentcontrol.SegmentControl;
import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import okhttp3.Call;

/**
 * 视频课：播放视频（cId）和字幕，逐句跟读评测（SSoundBuildCallback计分并提交），
 * 可以进入配音（DubActivity）。
 * Extras: "cId", "uId", "dub" (1 when the video can be dubbed), "canDub", "videoScore".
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
    float volume;
    SimpleExoPlayer player;
    /**
     * 学习类型 0-3，决定每句的基础分
     */
    int typePosition;
    String videoId;
    int lrcPosition;
    long startTime, endTime, cutTime;
    /**
     * 1 跟读中，0 普通播放
     */
    int readVideoType;

    private String uId;
    private boolean canDub;
    private DubLrcEntity dubLrcEntity;
    private SSoundBuild sSoundBuild;
    private final Handler handler = new Handler();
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
        if (MusicApplication.the().getUserInfo() == null) {
            return;
        }
        Intent intent = getIntent();
        videoId = intent.getStringExtra("cId");
        uId = intent.getStringExtra("uId");
        canDub = intent.getIntExtra("dub", 0) == 1 || intent.getBooleanExtra("canDub", false);
        setContentView(R.layout.activity_player_video);
        ButterKnife.bind(this);
        videoLrcRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        videoLrcRecyclerView.setAdapter(lrcAdapter);
        videoStudy7Bg.setVisibility(canDub ? View.VISIBLE : View.GONE);
        videoRepeatBt.setVisibility(View.GONE);
        videoRepeatBt.setOnClickListener(v -> replayLine());
        videoQuestionBg.setVisibility(View.GONE);
        videoLrcQuestionBg.setVisibility(View.GONE);
        levelBg.setVisibility(View.GONE);
        lrcSetBg.setVisibility(View.GONE);
        selectStudy(0);
        player = SimpleExoPlayerUtil.newSimpleExoPlayer(getApplicationContext());
        playVideoPlayerView.setPlayer(player);
        sSoundBuild = new SSoundBuild.Build()
                .setAudioType(AudioTypeEnum.WAV)
                .setServerType(CoreProvideTypeEnum.CLOUD)
                .setCoreType("en.sent.score")
                .setBuildListener(new SSoundBuildCallback(this))
                .build();
        sSoundBuild.initSingEngine(getApplicationContext(), false);
        initBaseLoadingDialog();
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
                        if ("0".equals(result.ret) && result.data != null && result.data.getInfo() != null) {
                            dubLrcEntity = result.data;
                            videoListTitleTv.setText(dubLrcEntity.getInfo().getUnit_name());
                            playVideoPlayerView.setTitleTv(dubLrcEntity.getInfo().getUnit_name());
                            lrcAdapter.notifyDataSetChanged();
                            player.prepare(SimpleExoPlayerUtil.newVideoSource(dubLrcEntity.getInfo().getVideo_url(), getApplicationContext()));
                            player.setPlayWhenReady(true);
                            handler.post(progressTask);
                        } else {
                            checkIntent(result);
                        }
                    }
                }).Build();
    }

    private List<DubLrcEntity.TimeBean> times() {
        return dubLrcEntity == null || dubLrcEntity.getTime() == null ? new ArrayList<>() : dubLrcEntity.getTime();
    }

    /**
     * Follows the playing line; in read mode the video stops at the end of the line and the
     * recording of that line starts.
     */
    private void onProgress() {
        List<DubLrcEntity.TimeBean> times = times();
        long position = player.getCurrentPosition();
        if (readVideoType == 1) {
            if (player.getPlayWhenReady() && endTime != -2 && position >= endTime) {
                player.setPlayWhenReady(false);
                startRecord();
            }
            return;
        }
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
        if (position < times.size()) {
            playVideoPlayerView.setLrcTv(times.get(position).getEn());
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
        showLine(position);
        startTime = (int) (Double.parseDouble(times.get(position).getStart()) * 1000);
        if (position + 1 < times.size()) {
            endTime = (int) (Double.parseDouble(times.get(position + 1).getStart()) * 1000);
        } else {
            endTime = player.getDuration() - cutTime;
        }
    }

    /**
     * 跟读按钮的文字
     */
    void initVideoReadTv() {
        videoRead.setText(readVideoType == 1 ? getString(R.string.stop) : "跟读");
        if (readVideoType == 0) {
            setPlayWhenReady(false);
        }
    }

    void setPlayWhenReady(boolean playWhenReady) {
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
        if (lrcPosition >= times.size()) {
            return;
        }
        long length = Math.max((endTime - startTime) * 2, 1000);
        countDownTimer = new CountDownTimer(length, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                sSoundBuild.stopSSound(false);
            }
        };
        sSoundBuild.startSSound(times.get(lrcPosition).getEn(),
                MusicUtil.getUserDir() + "video/" + videoId + "_" + lrcPosition + ".wav", false);
    }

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
                if (readVideoType == 1) {
                    readVideoType = 0;
                    sSoundBuild.cancel();
                } else {
                    readVideoType = 1;
                    initStartAndEndTime(lrcPosition);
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
                initStartAndEndTime(lrcPosition);
                replayLine();
                break;
            case R.id.video_study_7_bg:
                if (canDub) {
                    Intent intent = new Intent(this, DubActivity.class);
                    intent.putExtra("uId", uId);
                    intent.putExtra("videoId", videoId);
                    startActivity(intent);
                }
                break;
            case R.id.video_lrc_close_tv:
                videoLrcRecyclerView.setVisibility(videoLrcRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.video_lrc_set_bg:
                lrcSetBg.setVisibility(View.GONE);
                break;
            case R.id.player_video_level:
                levelRecycler.setVisibility(levelRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.video_open_question_bg:
                videoQuestionBg.setVisibility(View.VISIBLE);
                break;
            case R.id.video_question_close_tv:
                videoQuestionBg.setVisibility(View.GONE);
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
            default:
                // Order, question auto-play, share and the code image have nothing to act on here.
                break;
        }
    }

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
            DubLrcEntity.TimeBean bean = times().get(position);
            TextView textView = (TextView) holder.itemView;
            textView.setText(TextUtils.isEmpty(bean.getCn()) ? bean.getEn() : bean.getEn() + "\n" + bean.getCn());
            textView.setBackgroundColor(position == lrcPosition ? Color.rgb(0xCC, 0xF5, 0xE0) : Color.TRANSPARENT);
            textView.setOnClickListener(v -> {
                showLine(position);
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
        handler.removeCallbacksAndMessages(null);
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
