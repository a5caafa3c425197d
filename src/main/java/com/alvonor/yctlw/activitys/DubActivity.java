/*
 * onCreate connects the sentence list, the cloud scoring engine fed with microphone data from
 * AudioRecordManager, and the video player, then loads the video and its timed lines. Recording is
 * a chain of steps on the UI thread: recordLine seeks to a line and plays it while writing that
 * line's PCM, stopLineTask ends the take after the line's length, and the scorer's onResult saves
 * the overall score and calls recordLine for the next line. scores serves as the line plan (-1
 * skip, 0 waiting, a positive value once scored) and is shared by startDub, single-line
 * re-recording, the merge and the preview totals. When no planned line remains, the merge runs on
 * a worker thread; on success the main button switches to preview.
 */
package com.alvonor.yctlw.activitys;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.SoundTouch;
import com.alvonor.yctlw.adapter.DubLrcAdapter;
import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.entity.LrcCountEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SSoundResultGson;
import com.alvonor.yctlw.utils.AudioRecordManager;
import com.alvonor.yctlw.utils.AudioTrackManager;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.PCMEncoder;
import com.alvonor.yctlw.utils.SSoundBuild;
import com.alvonor.yctlw.utils.SimpleExoPlayerUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.DubRoleSetDialog;
import com.alvonor.yctlw.views.DubVideoManager;
import com.alvonor.yctlw.views.PlayerVideoView;
import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import butterknife.ButterKnife;
import okhttp3.Call;

/**
 * 配音：视频静音播放，用户逐句对着字幕录音（AudioRecordManager），每句由SSoundBuild评分，录完后
 * 把录音按句子时间合成音轨并混入视频（DubVideoManager.muxVideoAudio），到DubPreviewActivity预览和发布。
 * 句子列表是DubLrcAdapter：每句可重录（并评分）、播放原音、播放录音（AudioTrackManager），可选变声；角色对话框
 * DubRoleSetDialog选角色、每个角色的变声（合成前由SoundTouch变调）、字幕和语言。
 * Extras "uId" and "videoId"; from a work (合作配音) also "shareId" and "language", handed to the dialog and
 * DubPreviewActivity, and "role", the roles the work has dubbed, which start unchosen.
 * The lines come from /api_product/forplay.
 */
public class DubActivity extends BaseActivity {
    PlayerVideoView dubPlayerView;
    RecyclerView dubRecyclerView;
    Button dubPreviewBt;
    Button dubRoleBt;
    Button dubDeleteBt;
    ImageButton dubBackBt;

    private String uId;
    private String videoId;
    private DubLrcEntity dubLrcEntity;
    private SimpleExoPlayer player;
    /**
     * Recording uses 44.1 kHz mono 16-bit. The same rate is given to the scorer and used to place
     * each line in the merged track.
     */
    private static final int sampleRate = 44100;
    private static final int channel = AudioFormat.CHANNEL_IN_MONO;
    private static final int audioFormatEncode = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecordManager audioRecordManager;
    private SSoundBuild sSoundBuild;
    private DubVideoManager dubVideoManager;
    /**
     * Per-line recordings live in this directory as <index>.pcm; the same stem with .mp4 and .aac
     * names the finished files beside it.
     */
    private String recordDir;
    private String dubPath;
    /**
     * 当前录音的句子和每句的得分（-1：不录，如非所选角色的句子）
     */
    private int recordPosition = -1;
    /**
     * One entry per line of times(); replaced by each startDub, and by a single-line re-record
     * when its length no longer matches.
     */
    private int[] scores;
    /**
     * true from the start of a take until stopDub; while true, line buttons are ignored and late
     * scores are accepted.
     */
    private boolean isRecording;
    /**
     * Set only by stopDub(false) after a successful merge; the main button then means preview.
     */
    private boolean isDubOver;
    /**
     * Comma-joined names of the chosen roles; empty means every line is recorded.
     */
    private String role = "";
    private final Handler handler = new Handler();
    private DubLrcAdapter dubLrcAdapter;
    private final List<LrcCountEntity> lrcCountEntities = new ArrayList<>();
    private DubRoleSetDialog roleDialog;
    /**
     * 0 shows the English text of a line on the player, any other value the Chinese text.
     */
    private int lrcType;
    private String language, shareId;
    /**
     * 只重录一句：评分后不接着录下一句
     */
    private boolean oneLine;
    /**
     * 变声（dubType 1..7：老人、大叔、男生、童声、婆婆、大婶、女生）的音调倍数；0 原声不变
     */
    private static final double[] VOICE_RATES = {1, 0.8, 0.85, 0.92, 1.5, 1.15, 1.25, 1.35};
    /**
     * The dialog is created on the first switch to full screen; playerParams keeps the player's
     * layout so it can go back to its place.
     */
    private Dialog fullScreenDialog;
    private ViewGroup.LayoutParams playerParams;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uId = getIntent().getStringExtra("uId");
        videoId = getIntent().getStringExtra("videoId");
        shareId = getIntent().getStringExtra("shareId");
        language = getIntent().getStringExtra("language");
        setContentView(R.layout.activity_dub);
        ButterKnife.bind(this);
        dubRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no highlighted line (-1) and the lrcType in effect at this point, which is
        // still 0.
        dubLrcAdapter = new DubLrcAdapter(R.layout.dub_lrc_adapter, lrcCountEntities, -1, lrcType);
        dubLrcAdapter.setOnItemChildClickListener((adapter, view, position) -> onLineClicked(view, position));
        dubRecyclerView.setAdapter(dubLrcAdapter);
        // E.g. videoId 12 and uId 7 give <user dir>dub/12_7 for the recordings and <user
        // dir>dub/12_7.mp4 for the result.
        recordDir = MusicUtil.getUserDir() + "dub/" + videoId + "_" + uId;
        dubPath = recordDir + ".mp4";
        dubVideoManager = new DubVideoManager(null);
        sSoundBuild = new SSoundBuild.Build()
                .setAudioType(AudioTypeEnum.WAV)
                .setServerType(CoreProvideTypeEnum.CLOUD)
                .setCoreType("en.sent.score")
                .setSampleRate(sampleRate)
                .setBuildListener(soundListener)
                .build();
        sSoundBuild.initSingEngine(getApplicationContext(), true);
        audioRecordManager = AudioRecordManager.getInstance(sampleRate, channel, audioFormatEncode);
        // The raw microphone chunks are also fed to the scoring engine, so the score is based on
        // the same audio that is recorded.
        audioRecordManager.setSoundFeed(new AudioRecordManager.SSoundFeed() {
            @Override
            public void feed(byte[] data, int size) {
                sSoundBuild.sSoundFeedWithCustomAudio(data, size);
            }

            @Override
            public void end(int type) {
                // 0: 一句录完，评分；其他：取消
                if (type == 0) {
                    sSoundBuild.stopSSound(true);
                } else {
                    sSoundBuild.cancel();
                }
            }
        });
        player = SimpleExoPlayerUtil.newSimpleExoPlayer(getApplicationContext());
        dubPlayerView.setPlayer(player);
        dubPlayerView.setUseController(true);
        dubPlayerView.setVideoControlListener(new InterfaceUtil.VideoControlListener() {
            @Override
            public void onModelControl(int modelType) {
                if (modelType == 5) {
                    // 返回：全屏时退出全屏
                    if (fullScreenDialog != null && fullScreenDialog.isShowing()) {
                        fullScreen(false);
                    } else {
                        finish();
                    }
                } else if (modelType == 6) {
                    // Toggles: full screen turns on unless the full-screen dialog is already
                    // showing.
                    fullScreen(fullScreenDialog == null || !fullScreenDialog.isShowing());
                }
            }

            @Override
            public void onTimeBarChange(int time) {
            }
        });
        // 配音只有一个视频：没有上一个/下一个
        ArrayList<View> noList = new ArrayList<>();
        // Buttons are found by their visible text, so they are only hidden while the player uses
        // exactly these labels.
        dubPlayerView.findViewsWithText(noList, "上一个", View.FIND_VIEWS_WITH_TEXT);
        dubPlayerView.findViewsWithText(noList, "下一个", View.FIND_VIEWS_WITH_TEXT);
        for (View v : noList) v.setVisibility(View.GONE);
        initBaseLoadingDialog();
        // The loading dialog stays up until the line request ends, whether it succeeds or fails.
        dialog.show();
        getDubData();
    }

    private void getDubData() {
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
                        // Success needs ret "0" plus both data and info; any other result goes to
                        // checkIntent.
                        if ("0".equals(result.ret) && result.data != null && result.data.getInfo() != null) {
                            dubLrcEntity = result.data;
                            // The list and roles are built before the video is prepared, so the
                            // rows are ready by the time playback can start.
                            initLines();
                            player.prepare(SimpleExoPlayerUtil.newVideoSource(dubLrcEntity.getInfo().getVideo_url(), getApplicationContext()));
                        } else {
                            checkIntent(result);
                        }
                    }
                }).Build();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dub_player_back:
                finish();
                break;
            case R.id.dub_preview_bt:
                // Ignored until the lines have loaded.
                if (dubLrcEntity == null) return;
                if (isRecording) {
                    // Pressing it during a take stops and discards the session, leaving nothing to
                    // preview.
                    stopDub(true);
                } else if (isDubOver) {
                    toPreview();
                } else {
                    startDub();
                }
                break;
            case R.id.dub_role:
                showRoleDialog();
                break;
            case R.id.dub_delete:
                if (isRecording) stopDub(true);
                // Only the mixed video is deleted; the per-line recordings in recordDir stay on
                // disk.
                new File(dubPath).delete();
                // 清除评分：角色的变声可以再改
                for (LrcCountEntity entity : lrcCountEntities) entity.score = -1;
                dubLrcAdapter.notifyDataSetChanged();
                isDubOver = false;
                dubPreviewBt.setText("开始配音");
                break;
        }
    }

    /**
     * 静音播放，逐句录音：所选角色的句子（没有选角色时每一句）
     */
    private void startDub() {
        // Every startDub builds a fresh plan, so scores from an earlier session are dropped.
        List<DubLrcEntity.TimeBean> times = times();
        scores = new int[times.size()];
        List<String> roles = TextUtils.isEmpty(role) ? new ArrayList<>() : Arrays.asList(role.split(","));
        for (int i = 0; i < times.size(); i++) {
            // E.g. role "A,B" and lines spoken by A, C, B give scores 0, -1, 0.
            scores[i] = roles.isEmpty() || roles.contains(times.get(i).getRole()) ? 0 : -1;
        }
        isRecording = true;
        // oneLine false lets each score lead straight on to the next planned line.
        oneLine = false;
        dubPreviewBt.setText(R.string.stop);
        // The volume stays 0 for the whole session; only playing a line's original sound sets it
        // back to 1.
        player.setVolume(0);
        recordLine(0);
    }

    /**
     * 从第position句起录下一句要录的；都录完后合成
     */
    private void recordLine(int position) {
        List<DubLrcEntity.TimeBean> times = times();
        while (position < times.size() && scores[position] == -1) position++;
        // The loop first skips -1 entries, e.g. plan [-1, 0, -1, 0] from 0 lands on 1, and from 2
        // lands on 3. In one-line mode the first call lands on recordPosition itself; the call
        // after scoring lands elsewhere or past the end, which ends the run.
        if (position >= times.size() || (oneLine && position != recordPosition)) {
            recordPosition = -1;
            // A single re-recorded line triggers a merge only when a dubbed video already exists,
            // so that video is rebuilt with the new line; otherwise the session just stops.
            if (!oneLine || isDubOver) {
                mergeDub();
            } else {
                isRecording = false;
                dubPreviewBt.setText("开始配音");
            }
            return;
        }
        DubLrcEntity.TimeBean bean = times.get(position);
        // The scoring session starts with the line's English text as the reference before any
        // audio is recorded.
        sSoundBuild.startSSound(bean.getEn(), null, true);
        // 评测引擎未就绪时onInitError已停止配音
        if (!isRecording) return;
        recordPosition = position;
        // Times are second strings turned into milliseconds, e.g. "3.25" gives 3250.
        long start = (long) (Double.parseDouble(bean.getStart()) * 1000);
        long end = (long) (Double.parseDouble(bean.getEnd()) * 1000);
        dubPlayerView.setLrcTv(lrcType == 0 ? bean.getEn() : bean.getCn());
        dubLrcAdapter.setPosition(position);
        dubRecyclerView.scrollToPosition(position);
        player.seekTo(start);
        player.setPlayWhenReady(true);
        audioRecordManager.startRecord(recordDir + File.separator + position + ".pcm", 100);
        // E.g. a line from 3.25 s to 5.75 s is recorded for 2500 ms, measured from this call.
        handler.postDelayed(stopLineTask, end - start);
    }

    /**
     * Ends one take: the 0 passed to stopRecord matches the "line finished, score it" case of the
     * feed's end handler, and the resulting score moves the chain on.
     */
    private final Runnable stopLineTask = () -> {
        player.setPlayWhenReady(false);
        dubLrcAdapter.setStopVideo(false);
        audioRecordManager.stopRecord(0);
    };

    /**
     * Only stops playing an original line; nothing is being recorded here.
     */
    private final Runnable stopPlayTask = () -> {
        player.setPlayWhenReady(false);
        dubLrcAdapter.setStopVideo(false);
    };

    /**
     * 句子的按钮：重录这一句并评分，播放原音（再点暂停），播放这一句的录音，这一句的变声
     */
    private void onLineClicked(View view, int position) {
        // Ignored while recording, and for the two blank rows at the end of the list that have no
        // line.
        if (isRecording || position >= times().size()) return;
        DubLrcEntity.TimeBean bean = times().get(position);
        LrcCountEntity entity = lrcCountEntities.get(position);
        switch (view.getId()) {
            case R.id.dub_lrc_record:
                handler.removeCallbacks(stopPlayTask);
                if (scores == null || scores.length != times().size()) {
                    scores = new int[times().size()];
                    Arrays.fill(scores, -1);
                }
                scores[position] = 0;
                isRecording = true;
                oneLine = true;
                recordPosition = position;
                dubPreviewBt.setText(R.string.stop);
                player.setVolume(0);
                recordLine(position);
                break;
            case R.id.dub_lrc_play_org:
                handler.removeCallbacks(stopPlayTask);
                // A second tap on the line that is playing pauses it instead of restarting.
                if (dubLrcAdapter.getPosition() == position && player.getPlayWhenReady()) {
                    stopPlayTask.run();
                    break;
                }
                long start = (long) (Double.parseDouble(bean.getStart()) * 1000);
                dubLrcAdapter.setPosition(position);
                // Volume goes back to 1 because recording sessions leave the player muted.
                player.setVolume(1);
                player.seekTo(start);
                player.setPlayWhenReady(true);
                handler.postDelayed(stopPlayTask, (long) (Double.parseDouble(bean.getEnd()) * 1000) - start);
                break;
            case R.id.dub_lrc_play_record:
                // The path is a static field of a shared player, so only one recording can play at
                // a time; a new tap switches the path before starting.
                AudioTrackManager.PATH = recordDir + File.separator + position + ".pcm";
                AudioTrackManager.getInstance().setTrackListener(new AudioTrackManager.TrackListener() {
                    @Override
                    public void onTrackPlayComplete() {
                    }

                    @Override
                    public void onTrackPlayError() {
                        runOnUiThread(() -> L.t(getApplicationContext(), "播放失败"));
                    }
                });
                AudioTrackManager.getInstance().startThread();
                break;
            default:
                // The eight voice buttons map to dubType 0 to 7; any other child gives -1 and does
                // nothing.
                int voice = Arrays.asList(R.id.dub_lrc_bt1, R.id.dub_lrc_bt2, R.id.dub_lrc_bt3, R.id.dub_lrc_bt4,
                        R.id.dub_lrc_bt5, R.id.dub_lrc_bt6, R.id.dub_lrc_bt7, R.id.dub_lrc_bt8).indexOf(view.getId());
                if (voice < 0) break;
                // Once a line has a positive score its voice is locked until the delete button
                // resets the scores to -1; a score of 0 does not lock it.
                if (entity.score > 0) {
                    L.t(getApplicationContext(), "该角色已有配音变声,请清除配音后再试");
                } else {
                    entity.dubType = voice;
                    dubLrcAdapter.notifyItemChanged(position);
                }
                break;
        }
    }

    /**
     * discard true returns to the start state; false marks the dub as finished so the button
     * offers preview.
     */
    private void stopDub(boolean discard) {
        handler.removeCallbacks(stopLineTask);
        player.setPlayWhenReady(false);
        dubLrcAdapter.setStopVideo(false);
        // stopRecord(1) is the cancel case of the feed's end handler, so an interrupted take is
        // not scored. It is only called while a line is actually being recorded.
        if (recordPosition >= 0) audioRecordManager.stopRecord(1);
        recordPosition = -1;
        isRecording = false;
        isDubOver = !discard;
        dubPreviewBt.setText(isDubOver ? "预览" : "开始配音");
    }

    /**
     * 每句的评分：记下后录下一句
     */
    private final SSoundBuild.SSoundBuildListener soundListener = new SSoundBuild.SSoundBuildListener() {
        @Override
        public void onResult(JSONObject result) {
            // The result is parsed on the engine's callback thread; all state changes run on the
            // UI thread.
            SSoundResultGson resultGson = new Gson().fromJson(result.toString(), SSoundResultGson.class);
            runOnUiThread(() -> {
                // Results arriving after the session was stopped or discarded are dropped, so they
                // cannot write into a new plan.
                if (!isRecording || recordPosition < 0) return;
                // The overall score, e.g. 85, goes both into the plan used for averages and into
                // the row shown in the list.
                scores[recordPosition] = resultGson.result.overall;
                lrcCountEntities.get(recordPosition).score = resultGson.result.overall;
                dubLrcAdapter.notifyItemChanged(recordPosition);
                // Moves on from the next index; recordLine skips lines marked -1 and decides
                // whether the run is over.
                recordLine(recordPosition + 1);
            });
        }

        @Override
        public void onInitError() {
            runOnUiThread(() -> {
                // Only acts during a session; recordLine checks isRecording right after starting
                // the scorer, so the line is not recorded either.
                if (isRecording) {
                    L.t(getApplicationContext(), "录音失败");
                    stopDub(true);
                }
            });
        }

        // The remaining engine callbacks are not used by this screen.
        @Override
        public void onBegin() {
        }

        @Override
        public void onEnd(ResultBody body) {
        }

        @Override
        public void onEnd(int errorCode, String errorMsg) {
        }

        @Override
        public void onRecordingBuffer(byte[] data, int size) {
        }

        @Override
        public void onFrontVadTimeOut() {
        }

        @Override
        public void onBackVadTimeOut() {
        }

        @Override
        public void onRecordStop() {
        }

        @Override
        public void onRecordLengthOut() {
        }

        @Override
        public void onPlayCompleted() {
        }

        @Override
        public void onUpdateVolume(int volume) {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onAudioError(int errorCode) {
        }
    };

    /**
     * 把各句录音（双声道PCM，有变声的先由SoundTouch变调）放到句子的开始时间合成音轨，编码为AAC，再与视频混流
     */
    private void mergeDub() {
        dialog.show();
        final List<DubLrcEntity.TimeBean> times = times();
        final long duration = player.getDuration();
        final String videoUrl = dubLrcEntity.getInfo().getVideo_url();
        // A fresh single-thread executor runs only this job; shutdown right after submitting still
        // lets the queued job finish.
        ExecutorService merging = Executors.newSingleThreadExecutor();
        merging.execute(() -> {
            // 双声道16位：每个采样4字节
            long lastEnd = (long) (Double.parseDouble(times.get(times.size() - 1).getEnd()) * 1000);
            // The track covers the longer of the video duration and the last line's end, e.g.
            // 10000 ms gives 441000 frames × 4 = 1764000 bytes of silence before the lines are
            // copied in.
            byte[] track = new byte[(int) (Math.max(duration, lastEnd) * sampleRate / 1000) * 4];
            for (int i = 0; i < times.size(); i++) {
                // Lines outside the plan stay silent in the track.
                if (scores[i] == -1) continue;
                String linePcm = recordDir + File.separator + i + ".pcm";
                int voice = lrcCountEntities.get(i).dubType;
                if (voice > 0) {
                    String voicePcm = recordDir + File.separator + i + "_" + voice + ".pcm";
                    // The pitch-shifted file is used only when SoundTouch returns 0; otherwise the
                    // line keeps its original voice.
                    if (new SoundTouch().pcmToSoundTouchPcm(linePcm, voicePcm, VOICE_RATES[voice]) == 0) linePcm = voicePcm;
                }
                byte[] line = dubVideoManager.readData2(linePcm);
                // The offset is taken in whole frames before multiplying by 4, so it always lands
                // on a frame boundary, e.g. a start of 3.25 s gives 143325 frames and byte 573300.
                int at = (int) ((long) (Double.parseDouble(times.get(i).getStart()) * 1000) * sampleRate / 1000) * 4;
                // Each line is cut off at the end of the track, and a later line overwrites any
                // overlapping part of an earlier one.
                System.arraycopy(line, 0, track, at, Math.max(0, Math.min(line.length, track.length - at)));
            }
            int result = -1;
            try {
                // The full track is written to dub.pcm in recordDir, then encoded from that file.
                String pcmPath = recordDir + File.separator + "dub.pcm";
                FileOutputStream fos = new FileOutputStream(pcmPath);
                fos.write(track);
                fos.close();
                String aacPath = recordDir + ".aac";
                // 128 kbps AAC at the recording rate with 2 channels, matching the 4-byte frames
                // laid out above.
                PCMEncoder pcmEncoder = new PCMEncoder(128000, sampleRate, 2);
                pcmEncoder.setOutputPath(aacPath);
                pcmEncoder.prepare();
                pcmEncoder.encode(new FileInputStream(pcmPath), sampleRate);
                pcmEncoder.stop();
                // Any value other than -1 counts as success; an IOException in any step also
                // leaves result at -1.
                result = dubVideoManager.muxVideoAudio(videoUrl, aacPath, dubPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            final boolean ok = result != -1;
            runOnUiThread(() -> {
                dialog.dismiss();
                if (!ok) L.t(getApplicationContext(), "合成失败");
                // Success finishes the dub so the button offers preview; failure discards the
                // session.
                stopDub(!ok);
            });
        });
        merging.shutdown();
    }

    private void toPreview() {
        // 已录句子数和平均分
        int num = 0;
        // Lines marked -1 are left out, so num counts the planned lines, and one still at 0 lowers
        // the average.
        int sum = 0;
        for (int score : scores) {
            if (score == -1) continue;
            num++;
            sum += score;
        }
        android.content.Intent intent = new android.content.Intent(this, DubPreviewActivity.class);
        intent.putExtra("dubPath", dubPath);
        intent.putExtra("timeBeans", GsonUtils.objectToString(times()));
        intent.putExtra("videoImage", dubLrcEntity.getInfo().getVideo_thumb());
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoName", dubLrcEntity.getInfo().getUnit_name());
        intent.putExtra("uId", uId);
        intent.putExtra("type", 1);
        intent.putExtra("num", num);
        // Integer average, e.g. 85, 90 and 78 give 253 / 3 = 84; with no lines it is 0 rather than
        // a division by zero.
        intent.putExtra("score", num == 0 ? 0 : sum / num);
        intent.putExtra("role", role);
        intent.putExtra("isDubOver", true);
        // true whenever some roles were chosen.
        intent.putExtra("isRoleDubOver", !TextUtils.isEmpty(role));
        intent.putExtra("shareId", shareId);
        intent.putExtra("language", language);
        startActivity(intent);
        // This screen closes, so leaving the preview does not return to it.
        finish();
    }

    /**
     * 句子列表（后面两个空行）和角色对话框：字幕的role是说话的角色
     */
    private void initLines() {
        List<String> roleNames = new ArrayList<>();
        List<DubLrcEntity.TimeBean> times = times();
        lrcCountEntities.clear();
        // Rows 0 to n-1 match times() indexes; the two extra rows carry no line data, which is why
        // onLineClicked ignores positions past the last line.
        for (int i = 0; i < times.size() + 2; i++) {
            LrcCountEntity count = new LrcCountEntity();
            count.role = "";
            if (i < times.size()) {
                String name = times.get(i).getRole();
                // Role names are kept once each, in the order they first appear.
                if (!TextUtils.isEmpty(name) && !roleNames.contains(name)) roleNames.add(name);
                count.role = TextUtils.isEmpty(name) ? "" : name;
                // Row times are stored in whole milliseconds, e.g. "1.5" gives 1500.
                count.time = (int) (Double.parseDouble(times.get(i).getStart()) * 1000);
                count.endTime = (int) (Double.parseDouble(times.get(i).getEnd()) * 1000);
                count.content = times.get(i).getEn();
                count.cnContent = times.get(i).getCn();
                count.index = i;
            }
            lrcCountEntities.add(count);
        }
        if (!roleNames.isEmpty()) {
            // The dialog exists only when at least one line names a role; otherwise showRoleDialog
            // reports that the video has none.
            roleDialog = new DubRoleSetDialog(this, roleNames, new DubRoleSetDialog.DubRoleListener() {
                @Override
                public void changeVoice(String roleName, int voice) {
                    for (LrcCountEntity entity : lrcCountEntities) {
                        // Sets the voice on every line of that role.
                        if (roleName.equals(entity.role)) entity.dubType = voice;
                    }
                    dubLrcAdapter.notifyDataSetChanged();
                }

                @Override
                public void changeLrc(int type, String lrcLanguage) {
                    // The new language is also sent on to the preview.
                    lrcType = type;
                    language = lrcLanguage;
                    dubLrcAdapter.setLrcType(type);
                }

                @Override
                public void close(List<DubRoleSetDialog.RoleUtil> roles) {
                    List<String> chosen = new ArrayList<>();
                    for (DubRoleSetDialog.RoleUtil roleUtil : roles) {
                        if (roleUtil.isShow()) chosen.add(roleUtil.getName());
                    }
                    // The next startDub records only lines of the roles left shown.
                    role = TextUtils.join(",", chosen);
                    dubLrcAdapter.setRoleUtils(roles);
                }
            }, lrcCountEntities, lrcType, language, shareId);
            roleDialog.setLrcCountEntities(lrcCountEntities);
            // 合作配音：第一个作品已配的角色（"role"）先不选
            String dubbed = getIntent().getStringExtra("role");
            if (!TextUtils.isEmpty(shareId) && !TextUtils.isEmpty(dubbed)) {
                List<String> chosen = new ArrayList<>();
                for (DubRoleSetDialog.RoleUtil roleUtil : roleDialog.getRoles()) {
                    // E.g. a work that already dubbed "A", with roles A and B, leaves only B
                    // chosen, so role becomes "B".
                    if (Arrays.asList(dubbed.split(",")).contains(roleUtil.getName())) roleUtil.setShow(false);
                    if (roleUtil.isShow()) chosen.add(roleUtil.getName());
                }
                role = TextUtils.join(",", chosen);
            }
            dubLrcAdapter.setRoleUtils(roleDialog.getRoles());
        }
        dubLrcAdapter.notifyDataSetChanged();
    }

    private void showRoleDialog() {
        if (dubLrcEntity == null) return;
        // Reached only after the lines have loaded without any role.
        if (roleDialog == null) {
            L.t(getApplicationContext(), "该视频没有角色");
            return;
        }
        roleDialog.show();
    }

    /**
     * 全屏：播放器放到全屏的对话框里（横屏），再点或返回放回原处
     */
    private void fullScreen(boolean on) {
        ViewGroup parent = (ViewGroup) dubPlayerView.getParent();
        if (on) {
            if (fullScreenDialog == null) {
                fullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                    @Override
                    public void onBackPressed() {
                        fullScreen(false);
                    }
                };
            }
            // The current layout params are saved so the player can go back with the same size.
            playerParams = dubPlayerView.getLayoutParams();
            parent.removeView(dubPlayerView);
            fullScreenDialog.addContentView(dubPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Landscape while full screen; leaving full screen asks for portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            fullScreenDialog.show();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            // The player is put back at index 1 of the list's parent with the saved params, which
            // assumes that was its original place there.
            parent.removeView(dubPlayerView);
            ((ViewGroup) dubRecyclerView.getParent()).addView(dubPlayerView, 1, playerParams);
            fullScreenDialog.dismiss();
        }
        // The subtitle size follows the full-screen state.
        dubPlayerView.setLrcTvSize(on);
    }

    private List<DubLrcEntity.TimeBean> times() {
        // Returns an empty list before the lines load, so callers can size arrays and loop without
        // null checks.
        return dubLrcEntity == null || dubLrcEntity.getTime() == null ? new ArrayList<>() : dubLrcEntity.getTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending stop tasks so none of them runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        AudioTrackManager.getInstance().release();
        // A take still in progress is cancelled rather than scored.
        if (isRecording && recordPosition >= 0) {
            audioRecordManager.stopRecord(1);
        }
        audioRecordManager.releaseRecord();
        sSoundBuild.release();
        if (player != null) {
            player.release();
        }
    }
}
