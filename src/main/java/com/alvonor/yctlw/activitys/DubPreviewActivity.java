/*
 * Plays back a recorded dub video with its subtitle lines kept in step with playback, shows an
 * overall score with three derived sub-scores, and lists other users' dubs of the same video.
 * Clicks on save, share and publish go through judgeSave, which sets the is_open/is_invite flags,
 * then saveFile. saveFile picks the next stage from two cached values: with no fileUrl it requests
 * an upload token and uploads the file; with no shareUrl it posts the file URL and flags to the
 * server; with both it shares, shows the publish dialog or toasts. Subtitles are driven by a
 * Handler loop that the player listener starts when playback is ready.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.qiniu.android.storage.UploadManager;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.UserDubAdapter;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.dao.db.DubVideoDBHelper;
import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.entity.UserDubEntity;
import com.alvonor.yctlw.gson.QiNiuTokenGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SyntheticAudioGson;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SimpleExoPlayerUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.PlayerVideoView;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.MyScoreProgress;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;

/**
 * Screen that previews a finished dub and lets the user redo, save, share or publish it; it
 * returns a result to its caller through exit().
 */
public class DubPreviewActivity extends BaseActivity {

    @BindView(R.id.dub_preview_player_back)
    ImageButton dubPreviewPlayerBack;
    @BindView(R.id.dub_preview_score_tv)
    TextView dubPreviewScoreTv;
    @BindView(R.id.dub_preview_accuracy_tv)
    TextView dubPreviewAccuracyTv;
    @BindView(R.id.dub_preview_accuracy_progress)
    MyScoreProgress dubPreviewAccuracyProgress;
    @BindView(R.id.dub_preview_fluency_tv)
    TextView dubPreviewFluencyTv;
    @BindView(R.id.dub_preview_fluency_progress)
    MyScoreProgress dubPreviewFluencyProgress;
    @BindView(R.id.dub_preview_integrity_tv)
    TextView dubPreviewIntegrityTv;
    @BindView(R.id.dub_preview_integrity_progress)
    MyScoreProgress dubPreviewIntegrityProgress;
    @BindView(R.id.dub_preview_player_publish)
    Button dubPreviewPublishBt;
    @BindView(R.id.dub_preview_player_share)
    Button dubPreviewPlayerShareBt;
    @BindView(R.id.dub_preview_player_save_bt)
    Button dubPreviewPlayerSaveBt;
    @BindView(R.id.dub_preview_player_update)
    Button dubPreviewPlayerUpdate;
    @BindView(R.id.dub_preview_player_exit)
    Button dubPreviewExitBt;
    @BindView(R.id.dub_preview_player_view)
    PlayerVideoView dubPreviewPlayerView;
    @BindView(R.id.dub_preview_user_dub_recycler)
    RecyclerView dubPreviewUserDubRecycler;

    /**
     * Message code used both to post and to remove the subtitle-refresh messages, so every message
     * in the loop uses this one value.
     */
    private static int WHAT = 1;
    private SimpleExoPlayer player;
    private String dubPath;
    /**
     * Filled from the "timeBeans" JSON extra; each entry's start is a string of seconds, compared
     * against the player position in milliseconds in updateLrc.
     */
    private List<DubLrcEntity.TimeBean> timeBeans;  // 字幕时间轴
    private String videoImage, videoId, videoName, uId;
    /**
     * saveType is 0 for save, 1 for share and 2 for publish; is_open and is_invite start at 0 and
     * are sent to the server in submitFileUrl.
     */
    private int saveType, type, score, dubNum, is_invite, is_open;

    /**
     * Subtitle loop: it removes any pending message first so that only one chain of refreshes
     * runs, updates the line, then reposts itself every 100 ms only while playWhenReady is true.
     * After a pause the chain stops, and onPlayerStateChanged restarts it.
     */
    private Handler dubVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dubVideoHandler.removeMessages(WHAT);
            updateLrc();
            if (player.getPlayWhenReady()) {
                sendEmptyMessageDelayed(WHAT, 100);
            }
        }
    };

    public void onViewClicked() {

    }

    private MessageDialog publishDubMessageDialog;

    /**
     * Both come from the intent. isDubOver chooses the invite flag in judgeSave, and together they
     * decide whether dubOkDialog shows anything.
     */
    private boolean isRoleDubOver, isDubOver;
    /**
     * fileUrl is set once the upload succeeds and shareUrl once the submit succeeds; later clicks
     * reuse them to skip those network stages. shareId is optional and only sent when non-empty.
     */
    private String shareUrl, fileUrl, shareId;
    private UploadManager uploadManager;
    private LoadingDialog loadingDialog;

    private UserDubAdapter userDubAdapter;
    private DubVideoDBHelper dubVideoDBHelper;
    private String language, role;
    private MessageDialog dubOkMessageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_preview);
        // Set while this screen exists and cleared again in onDestroy.
        MusicApplication.dubPreviewActivityOpen = true;
        dubPath = getIntent().getStringExtra("dubPath");
        timeBeans = GsonUtils.stringToListBean(getIntent().getStringExtra("timeBeans"), DubLrcEntity.TimeBean.class);
        videoImage = getIntent().getStringExtra("videoImage");
        videoId = getIntent().getStringExtra("videoId");
        videoName = getIntent().getStringExtra("videoName");
        uId = getIntent().getStringExtra("uId");
        score = getIntent().getIntExtra("score", 0);
        type = getIntent().getIntExtra("type", 0);
        dubNum = getIntent().getIntExtra("num", 0);
        role = getIntent().getStringExtra("role");
        isRoleDubOver = getIntent().getBooleanExtra("isRoleDubOver", false);
        isDubOver = getIntent().getBooleanExtra("isDubOver", false);
        shareId = getIntent().getStringExtra("shareId");
        language = getIntent().getStringExtra("language");

        // Binding must come before initPlayer and initScore, because both use the bound views.
        ButterKnife.bind(this);
        LogUtil.d(dubPath);
        initPlayer();
        initScore();
        setUserDubAdapter();
    }

    /**
     * The listener is attached before prepare, so the change to the ready state reaches
     * onPlayerStateChanged and starts the subtitle loop; playWhenReady true makes playback begin
     * as soon as the source is ready.
     */
    private void initPlayer() {
        player = SimpleExoPlayerUtil.newSimpleExoPlayer(getApplicationContext());
        player.addListener(eventListener);
        dubPreviewPlayerView.setUseController(true);
        dubPreviewPlayerView.setPlayer(player);
        MediaSource mediaSource = SimpleExoPlayerUtil.newVideoSource(Uri.parse(dubPath), getApplicationContext());
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * The sub-scores are random values between score-5 (not below 0) and score+10 (not above 100).
     * For example, score 80 gives the bounds 75 and 90, and score 98 gives 93 and 100. Score 0
     * forces both bounds to 0, so all three bars show 0.
     */
    private void initScore() {
        // 准确度评分
        int highestScore = Math.min(score + 10, 100);
        if (score == 0) {
            highestScore = 0;
        }

        String s = "总综合评价分 " + score + "分";
        int lowestScore = Math.max(0, score - 5);
        SpannableString spannableString = new SpannableString(s);
        // The colour span starts at index 6, the space after the six-character label, and runs to
        // the end, so only the number and its unit are drawn in mainColor.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.mainColor)), 6, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        dubPreviewScoreTv.setText(spannableString);
        int accuracy_avage = Utils.get_random(lowestScore, highestScore);
        s = "准确度均分 " + accuracy_avage + "分";
        dubPreviewAccuracyTv.setText(String.valueOf(s));
        // With a maximum of 100, each bar's filled width equals the sub-score taken as a
        // percentage.
        dubPreviewAccuracyProgress.setMaxWidth(100);
        dubPreviewAccuracyProgress.setNowWidth(accuracy_avage);
        dubPreviewAccuracyProgress.setDrawText(false);

        // 流程度评分
        int flow_avage = Utils.get_random(lowestScore, highestScore);
        s = "流畅度均分 " + flow_avage + "分";
        dubPreviewFluencyTv.setText(String.valueOf(s));
        dubPreviewFluencyProgress.setMaxWidth(100);
        dubPreviewFluencyProgress.setNowWidth(flow_avage);
        dubPreviewFluencyProgress.setDrawText(false);

        // 完整度评分
        int completeness_avage = Utils.get_random(lowestScore, highestScore);
        s = "完整度均分 " + completeness_avage + "分";
        dubPreviewIntegrityTv.setText(String.valueOf(s));
        dubPreviewIntegrityProgress.setMaxWidth(100);
        dubPreviewIntegrityProgress.setNowWidth(completeness_avage);
        dubPreviewIntegrityProgress.setDrawText(false);
    }

    /**
     * Fetches the dub list for cid=videoId. The first successful response creates the layout
     * manager and the adapter, and later responses only replace the adapter's data. A ret other
     * than "0" is handed to checkIntent, and a network error is ignored.
     */
    private void setUserDubAdapter() {
        YcGetBuild.get().url("https://api.dub-app.example/api_product/sharelist")
                .addParams("cid", videoId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<RequestResult<UserDubEntity>>() {
                        }.getType();
                        RequestResult<UserDubEntity> r = gson.fromJson(response, type);
                        if ("0".equals(r.ret)) {
                            if (userDubAdapter == null) {
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                                dubPreviewUserDubRecycler.setLayoutManager(linearLayoutManager);
                                userDubAdapter = new UserDubAdapter(R.layout.user_dub_adapter, r.data.getList());
                                // Tapping an item opens that user's dub with the same subtitle
                                // JSON, so it shows the same lines as this preview.
                                userDubAdapter.setOnItemClickListener((adapter, view, position) -> {
                                    Intent intent1 = new Intent(getApplicationContext(), PlayUserDubActivity.class);
                                    intent1.putExtra("timeBeans", GsonUtils.objectToString(timeBeans));
                                    intent1.putExtra("url", userDubAdapter.getItem(position).getUrl());
                                    intent1.putExtra("videoId", videoId);
                                    startActivity(intent1);
                                });
                                dubPreviewUserDubRecycler.setAdapter(userDubAdapter);
                            } else {
                                userDubAdapter.setNewData(r.data.getList());
                            }
                        } else {
                            checkIntent(r);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                })
                .Build();
    }

    /**
     * Scans from the last line back to the first and shows the first one whose start time is at or
     * before the current position. For example, with starts "0", "2.5" and "6" at 3000 ms, index 2
     * (6000 ms) is skipped and index 1 (2500 ms) is shown. Null entries are skipped. If no start
     * has been reached yet, the text is left unchanged.
     */
    private void updateLrc() {
        for (int i = timeBeans.size() - 1; i >= 0; i--) {
            DubLrcEntity.TimeBean dialogue = timeBeans.get(i);
            if (dialogue == null) {
                continue;
            }
            if ((Double.parseDouble(dialogue.getStart()) * 1000) <= player.getCurrentPosition()) {
                // A line with empty English text clears the subtitle instead of leaving the
                // previous line on screen.
                if (TextUtils.isEmpty(dialogue.getEn())) {
                    dubPreviewPlayerView.setLrcTv("");
                } else {
                    Spanned html = Utils.getSpanned(dialogue.getEn(), false, "#FFFFFF", true);
                    SpannableString ssb = new SpannableString(html);
                    dubPreviewPlayerView.setLrcTv(ssb);
                }
                break;
            }
        }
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
            // The loop only starts when the player is both ready and set to play; buffering or
            // paused states do not start it.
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
            // Playback errors only show a toast; the screen stays open.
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

    @OnClick({R.id.dub_preview_player_back, R.id.dub_preview_player_exit, R.id.dub_preview_player_publish,
            R.id.dub_preview_player_save_bt, R.id.dub_preview_player_share, R.id.dub_preview_player_update})
    public void onViewClicked(View view) {
        // Every stage of saving, sharing and publishing goes through judgeSave, which differs only
        // in the saveType set just before it.
        switch (view.getId()) {
            // 重新配音
            case R.id.dub_preview_player_update:
                // type 为 1 时重新打开配音界面
                if (type == 1) {
                    // Only type 1 reopens DubActivity for the same video and user; every redo
                    // click then finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), DubActivity.class);
                    intent.putExtra("uId", uId);
                    intent.putExtra("videoId", videoId);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.dub_preview_player_back:
                // Back finishes without setting a result, while exit() returns RESULT_OK with type
                // -1.
                finish();
                break;
            case R.id.dub_preview_player_exit:
                exit();
                break;
            // 仅仅保存
            case R.id.dub_preview_player_save_bt:
                saveType = 0;
                judgeSave();
                break;
            // 分享
            case R.id.dub_preview_player_share:
                saveType = 1;
                judgeSave();
                break;
            // 发布
            case R.id.dub_preview_player_publish:
                saveType = 2;
                judgeSave();
                break;
        }
    }

    /**
     * Computes the flags for the requested action and, if they differ from those of the last
     * submit, clears shareUrl so that saveFile resubmits. For example, after a plain save (0/0), a
     * share with isDubOver false gives invite 1 and open 1, so the stored fileUrl is posted again
     * with the new flags without another upload.
     */
    private void judgeSave() {
        int lastOpen = is_open, lastInvite = is_invite;
        if (saveType == 1) {
            if (isDubOver) {
                is_invite = 0;
                is_open = 1;
            } else {
                is_invite = 1;
                is_open = 1;
            }
        } else if (saveType == 2) {
            if (isDubOver) {
                is_invite = 0;
                is_open = 1;
            } else {
                is_invite = 1;
                is_open = 1;
            }
        } else {
            is_open = 0;
            is_invite = 0;
        }
        if (lastOpen != is_open || lastInvite != is_invite) {
            shareUrl = null;
        }
        saveFile();
    }

    /**
     * Picks the first missing stage: no fileUrl means upload, which then submits on its own; no
     * shareUrl means submit; otherwise it runs the final action for saveType straight away.
     */
    private void saveFile() {
        if (TextUtils.isEmpty(fileUrl)) {
            initLoadingDialog();
            loadingDialog.setMessageText("上传中...");
            uploadDubFile();
        } else if (TextUtils.isEmpty(shareUrl)) {
            initLoadingDialog();
            submitFileUrl(fileUrl);
        } else {
            if (saveType == 1) {
                shareFile();
            } else if (saveType == 2) {
                dubOkDialog();
            } else {
                L.t(getApplicationContext(), "操作成功");
            }
        }
    }

    /**
     * Shows nothing unless one of the two finish flags is set. Role-only completion reports the
     * invite area; any case with isDubOver reports the works area.
     */
    private void dubOkDialog() {
        if (isRoleDubOver || isDubOver) {
            String type;
            String titleName;
            String message;
            if (isRoleDubOver && !isDubOver) {
                message = "已发布到合作配音区";
                type = "invite";
                titleName = "合作配音";
            } else {
                message = "已发布到配音作品区";
                type = "all";
                titleName = "配音作品";
            }

            // The dialog and its listener are built once; the flags do not change after onCreate,
            // so the captured type and title stay correct on later shows.
            if (dubOkMessageDialog == null) {
                dubOkMessageDialog = new MessageDialog(this, message, "提示", "退出", "查看");
                dubOkMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        // The broadcast goes out before DubWorksActivity opens and this screen
                        // exits, so receivers of that action are told the dub is done.
                        sendDubOkBroadcast();
                        Intent intent = new Intent(getApplicationContext(), DubWorksActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("uId", uId);
                        intent.putExtra("titleName", titleName);
                        startActivity(intent);
                        exit();
                    }

                    @Override
                    public void onCancelClick(int pos) {
                        exit();
                    }
                });
            }
            dubOkMessageDialog.show();
            // The message text is refreshed after show on each call.
            dubOkMessageDialog.initData(message);
        }
    }

    /**
     * Returns RESULT_OK with type -1 to the caller, then finishes.
     */
    private void exit() {
        Intent i = new Intent();
        i.putExtra("type", -1);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicApplication.dubPreviewActivityOpen = false;
        // Pending refresh messages are removed before the player is released and nulled; otherwise
        // handleMessage would call the player after it is gone.
        dubVideoHandler.removeMessages(WHAT);
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    /**
     * The loading dialog is created lazily, cannot be cancelled by back or by an outside tap, and
     * is reused by every stage; dismiss() hides it only if it is showing.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setMessage("上传中...")
                    .setCancelable(false)
                    .setCancelOutside(false)
                    .create();
        }
        loadingDialog.show();
    }

    private void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // 上传配音视频文件
    private void uploadDubFile() {
        // The Qiniu UploadManager is created once and kept for later retries.
        if (uploadManager == null) {
            uploadManager = new UploadManager(MusicApplication.qiniuConfig());
        }
        YcPostBuild.post().url("https://api.dub-app.example/api_upload/token")
                .execute(new InterfaceUtil.GetBuildListener() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismiss();
                        L.t(getApplicationContext(), getResources().getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Type valueType = new TypeToken<RequestResult<QiNiuTokenGson>>() {
                        }.getType();
                        Gson gson = new Gson();
                        RequestResult<QiNiuTokenGson> requestResponseResult = gson.fromJson(response, valueType);
                        if ("0".equals(requestResponseResult.ret)) {
                            long l = System.currentTimeMillis();
                            long ll = l / 1000;
                            // The storage key is built from uId, videoId and the current time in
                            // whole seconds. For example, uId "12", videoId "34" and 1000123 ms
                            // give "12_dub_34_1000.mp4".
                            uploadManager.put(dubPath, uId + "_dub_" + videoId + "_" + ll + ".mp4", requestResponseResult.data.token, (key, info, response1) -> {
                                if (info.isOK()) {
                                    // The public URL is the token's domain followed by the key. It
                                    // is cached so that later clicks skip the upload, and it is
                                    // submitted straight away while the loading dialog stays up.
                                    fileUrl = requestResponseResult.data.domain + key;
                                    submitFileUrl(fileUrl);
                                } else {
                                    dismiss();
                                    L.t(getApplicationContext(), getResources().getString(R.string.intent_error));
                                }
                            }, null);
                        } else if ("2000".equals(requestResponseResult.ret)) {
                            dismiss();
                            repeatLogin();
                        } else {
                            dismiss();
                            L.t(getApplicationContext(), requestResponseResult.msg);
                        }
                    }
                }).Build();
    }

    // 将上传好的视频链接id提交到服务器
    private void submitFileUrl(String path) {
        // 提交视频文件名
        YcPostBuild postBuild = YcPostBuild.post().url("https://api.dub-app.example/api_product/shareVideo");

        // shareid is only added when the intent supplied one.
        if (!TextUtils.isEmpty(shareId)) {
            postBuild.addParams("shareid", shareId);
        }
        postBuild.addParams("cid", videoId)
                .addParams("file", path)
                .addParams("all_num", String.valueOf(score * dubNum))
                .addParams("average", String.valueOf(score))
                .addParams("role", role)
                .addParams("is_open", String.valueOf(is_open))
                .addParams("is_invite", String.valueOf(is_invite))
                .addParams("language", language)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismiss();
                        L.t(getApplicationContext(), getResources().getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Type userInfoDataType = new TypeToken<RequestResult<SyntheticAudioGson>>() {
                        }.getType();
                        Gson gson = new Gson();
                        RequestResult<SyntheticAudioGson> requestResponseResult = gson.fromJson(response, userInfoDataType);
                        // The dialog is closed before branching, because every outcome ends the
                        // upload flow.
                        dismiss();
                        if ("0".equals(requestResponseResult.ret)) {
                            // The returned URL is cached so that a repeat of the same action with
                            // unchanged flags goes straight to sharing, the dialog or the toast.
                            shareUrl = requestResponseResult.data.url;
                            if (saveType == 1) {
                                shareFile();
                            } else if (saveType == 2) {
                                dubOkDialog();
                            } else {
                                L.t(getApplicationContext(), "操作成功");
                            }
                        } else if ("2000".equals(requestResponseResult.ret)) {
                            repeatLogin();
                        } else {
                            L.t(getApplicationContext(), requestResponseResult.msg, Gravity.CENTER);
                        }
                    }
                }).Build();
    }

    /**
     * Builds the share title and text from videoName, uses the video image as the picture and the
     * URL returned by submitFileUrl as the link, then opens ShareActivity.
     */
    private void shareFile() {
        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
        ShareVo shareVo = new ShareVo();
        String title = "快来听听,我的配音作品《" + videoName + "》";
        shareVo.setShareTitle(title);
        String c = "《" + videoName + "》,快来围观";
        shareVo.setShareText(c);
        shareVo.setShareImgUrl(videoImage);
        shareVo.setShareUrl(shareUrl);
        shareVo.setShareType(1);
        intent.putExtra("bean", shareVo);
        intent.putExtra("shareType", 8);
        startActivity(intent);
    }

    /**
     * Sends the DUB_EXIT action as a plain broadcast with no extras, just before the works screen
     * opens.
     */
    private void sendDubOkBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.DUB_EXIT");
        sendBroadcast(intent);
    }
}
