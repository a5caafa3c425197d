/*
 * Plays a queue of songs as videos with synced lyrics and runs one of four modes held in songType:
 * original playback (-1), single-line follow-along (0), sequential follow-along (1) or karaoke
 * (2). A detail request per song fills dubLrcEntity, which feeds both the lyric list and the
 * player source. While playing, lrcHandler keeps polling the position to highlight the current
 * line. In the follow-along modes, reaching a line's end starts a muted replay through
 * countDownTimer. Karaoke plays the second video, records the microphone, then decodes the dub
 * track to PCM, mixes the two, encodes AAC and muxes it with the first video into an mp4;
 * mergeHandler receives each background stage's result on the main thread. playPosition is never
 * reassigned, so the head of readEntities is the current song throughout.
 */
package com.alvonor.yctlw.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SongLrcAdapter;
import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.entity.ReadEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.tree.TreeHelper;
import com.alvonor.yctlw.utils.AudioRecordManager;
import com.alvonor.yctlw.utils.ExternalFilesDirUtil;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.PCMEncoder;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SimpleExoPlayerUtil;
import com.alvonor.yctlw.utils.TopSmoothScroller;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.VideoCacheUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.DubVideoManager;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.PlayerVideoView;
import com.alvonor.yctlw.views.SongListDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

/*
 * K歌功能
 * */
public class OkSongActivity extends BaseActivity {

    /*采样率*/
    private static final int sampleRate = 44100;
    /*音频通道（单声道）*/
    private static final int channel = 16;
    /*每个样本位数*/
    private static final int audioFormatEncode = 2;

    /**
     * Passed with K_SONG_SP_KEY whenever the comma-separated list of finished karaoke songs is
     * read or written, both here and by the song list dialog.
     */
    private static final String K_SONG_KEY = "K_SONG_KEY";

    private static final int WHAT = 1;

    private static final double speedX = 1.0;

    /**
     * onCreate appends "_" plus uId before any use, so each user gets a separate list; for uId
     * "42" it becomes "K_SONG_SP_KEY_42".
     */
    private String K_SONG_SP_KEY = "K_SONG_SP_KEY";

    /**
     * Play queue. Index playPosition (0) is the current song, and nextOrLastVideo drops the head
     * so that index 1 becomes current. onSelectReadEntities can replace the whole list reference.
     */
    private List<ReadEntity> readEntities = new ArrayList<>();
    @BindView(R.id.play_song_view)
    PlayerVideoView playSongView;
    /*是否等待首次渲染*/
    private boolean isFirstShow = true;
    /**
     * Drives the muted replay of one lyric line in follow-along modes; it is rebuilt on every
     * replay.
     */
    private CountDownTimer countDownTimer;
    /**
     * Local caching proxy for remote videos, storing files under videoDir; onPlayerError deletes a
     * cached file found by the MD5 name of its url.
     */
    private HttpProxyCacheServer cacheServer;
    /*缓存路径*/
    private String videoDir;
    private SimpleExoPlayer player;
    /**
     * Detail of the current song, holding the two video urls and the lyric lines. It is null until
     * the first successful response, and many paths check it before use.
     */
    private DubLrcEntity dubLrcEntity;
    /**
     * Holds the single source of the current song. Clearing it starts every song or video switch,
     * and the clear callback continues the switch.
     */
    private ConcatenatingMediaSource concatenatingMediaSource;
    @BindView(R.id.k_song_tv)
    TextView kSongTv;
    @BindView(R.id.k_song_down_bt)
    Button kSongDownBt;
    @BindView(R.id.lrc_recycler_view)
    RecyclerView lrcRecyclerView;
    private SongLrcAdapter lrcAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Index of the highlighted lyric line, also used as the starting line when a follow-along mode
     * is switched on.
     */
    private int lrcPosition;
    /**
     * Forces updateLrc to re-render even when the line index has not changed; it is set when new
     * lyrics arrive.
     */
    private boolean lrcRefresh = true;
    /**
     * The first playback error flips this to true and tries one reload from a fresh cache; while
     * it stays true, errors only show a message with the url.
     */
    private boolean playError;
    /*播放位置*/
    private int playPosition;
    /**
     * Position initPlayerVideo seeks to after preparing; entering or leaving karaoke resets it to
     * 0.
     */
    private long positionMs;
    private String uId;
    private int addType;
    /**
     * Per-user folders, each ending in uId: decoded dub PCM and mixed PCM go in the first,
     * microphone PCM in the second, finished mp4 files in the third.
     */
    private String songDubPcmPath;
    private String songRecordPath;
    private String songMp4Path;
    /**
     * Suffix of the mixed file, so song cid 7 mixes into songDubPcmPath/7mix.pcm.
     */
    private String mixPcm = "mix.pcm";
    private DubVideoManager dubVideoManager;
    private AudioRecordManager audioRecordManager;
    private ExecutorService executorService;
    /**
     * True once the decoded dub track <cid>_.pcm exists for the current song, letting a finished
     * recording mix at once.
     */
    private boolean haveDubPcm;
    private LoadingDialog loadingDialog;
    /**
     * Set when recording ended before the dub track was decoded; the decode callback then starts
     * the mix itself and clears it.
     */
    private boolean recordStop;
    /**
     * Volatile because the decode callback clears it from the worker thread while the main thread
     * reads it before starting a decode.
     */
    private volatile boolean dubDecoding;
    /**
     * Index of the last recommended song pulled into the queue; starting at 0 means the first one
     * pulled is index 1.
     */
    private int commendIndex = 0;
    /**
     * Created on the main thread, so background stages post here to touch views. Codes: 0 writing
     * the mix failed, 1 mixed PCM ready (obj = path), 2 mp4 muxed, 3 decode, encode or mux failed.
     */
    private Handler mergeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadingDialog.dismiss();
                L.t(getApplicationContext(), "合成失败,视频格式错误");
            } else if (msg.what == 1) {
                LogUtil.d("时间5" + Utils.getSystemTime(0));
                String mergePcmPath = (String) msg.obj;
                // Derives the AAC output next to the mix, for example .../42/7mix.pcm becomes
                // .../42/7mix.m4a.
                String mergeM4aPath = mergePcmPath.replace(".pcm", ".m4a");
                encodeSingleFile(mergeM4aPath, mergePcmPath);
            } else if (msg.what == 2) {
                loadingDialog.dismiss();
                // Appends "name-cid" to the saved list: an empty list becomes "Song A-7", the next
                // finish makes it "Song A-7,Song B-9"; a song done twice is appended twice.
                String kSongIds = SharedPreferencesUtil.getString(getApplicationContext(), K_SONG_SP_KEY, K_SONG_KEY, "");
                if (TextUtils.isEmpty(kSongIds)) {
                    kSongIds = readEntities.get(playPosition).getCourse_name() + "-" + readEntities.get(playPosition).getCid();
                } else {
                    kSongIds += "," + readEntities.get(playPosition).getCourse_name() + "-" + readEntities.get(playPosition).getCid();
                }
                SharedPreferencesUtil.setString(getApplicationContext(), K_SONG_SP_KEY, K_SONG_KEY, kSongIds);
                // The dialog and its listener are built once and reused; the listener reads
                // readEntities when clicked, so it always acts on the song current at that moment.
                if (playKSongMessageDialog == null) {
                    playKSongMessageDialog = new MessageDialog(OkSongActivity.this, "已完成配音,可在目录我的K歌查看", "提示", "取消", "现在打开");
                    playKSongMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            songType = -1;
                            initSongTypeBg();
                            // A copy marked isK, so initPlayerVideo plays the local mp4 instead of
                            // a remote url.
                            ReadEntity readEntity = new ReadEntity();
                            readEntity.setCid(readEntities.get(playPosition).getCid());
                            readEntity.setCourse_name(readEntities.get(playPosition).getCourse_name());
                            readEntity.setK(true);
                            // Both branches leave the new entry at index 1, where nextOrLastVideo,
                            // which removes index 0, makes it the current song.
                            if (readEntities.size() == 1) {
                                readEntities.add(readEntity);
                            } else {
                                readEntities.add(1, readEntity);
                            }
                            nextOrLastVideo();
                        }

                        @Override
                        public void onCancelClick(int clickId) {
                            songType = -1;
                            initSongTypeBg();
                            // Cancelling returns to the original video of the same song from
                            // position 0.
                            exitKSongModel();
                        }
                    });
                }
                playKSongMessageDialog.show();
            } else if (msg.what == 3) {
                // the loading dialog only exists once a recording was started
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                L.t(getApplicationContext(), "该视频格式已损坏,无法完成配音,请更换视频");
            }
        }
    };
    @BindView(R.id.catalogue_song_tv)
    TextView catalogueSongTv;
    private Dialog mFullScreenDialog;
    private boolean mExoPlayerFullscreen;
    /*播放原唱*/
    private boolean isOriginalSong = true;
    private int jumpPosition = 0;
    /**
     * 定时刷新歌词
     */
    private Handler lrcHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Drops any other queued tick so only one loop runs, even if setPlayWhenReady
                // queued one too.
                removeMessages(1);
                // In modes 0 and 1, within 50 ms of the line's end, pause and replay the line
                // muted. For a line from 12000 to 15500 ms, position 15460 gives 15510 ≥ 15500, so
                // a 3500 ms replay starts. endTime -2 means no line, and karaoke is excluded.
                if (player != null && player.getCurrentPosition() + 50 >= endTime && songType != -1 && endTime != -2 && songType != 2) {
                    setPlayWhenReady(false);
                    initCountDownTimer(endTime - startTime);
                } else {
                    updateLrc();
                }
            }
        }
    };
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
            switch (playbackState) {
                default:
                case Player.STATE_IDLE:

                    break;
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_READY:
                    // Runs once per newly prepared source: hides the loading UI and applies the
                    // current mode. Karaoke pauses and starts the 3-second countdown so recording
                    // and playback begin together.
                    if (isFirstShow) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        playSongView.setChangeVideo(false);
                        playSongView.setShowBuffering(false);
                        isFirstShow = false;
                        playSongView.setShowAd(false);
                        if (songType == 1) {
                            initOrderSongType();
                        } else if (songType == 0) {
                            initOneSongType();
                        } else if (songType == 2) {
                            setPlayWhenReady(false);
                            initKSongDownTimer();
                        }
                    } else if (playWhenReady) {
                        playSongView.setShowAd(false);
                        playSongView.initAutoAdView();
                    }
                    playSongView.setCustomErrorMessage(null);
                    // Not during the muted replay: its seek brings READY too, and the lyric check
                    // would restart the replay at the line's end, before its timer ends.
                    if (dubLrcEntity != null && !playSongView.videoRepeatVisibility()) {
                        updateLrc();
                    }
                    break;
                case Player.STATE_ENDED:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // In original mode a finished song loops from 0 once the user has used a mode
                    // button; otherwise the next song starts. Other modes show the ad overlay
                    // instead.
                    if (songType == -1) {
                        if (playWhenReady) {
                            if (haveOperate) {
                                player.seekTo(0);
                            } else {
                                nextOrLastVideo();
                            }
                        }
                    } else {
                        playSongView.setShowAd(true);
                    }
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            playSongView.setLrcTv("");
            // Rebuilds the url initPlayerVideo chose (before proxying) so the cached file can be
            // found by its MD5 name.
            String url;
            if (readEntities.get(playPosition).isK()) {
                url = songMp4Path + File.separator + readEntities.get(playPosition).getCid() + ".mp4";
            } else {
                url = isOriginalSong ? dubLrcEntity.getInfo().getVideo_url() : dubLrcEntity.getInfo().getVideo_url2();
            }
            if (playError) {
                playSongView.setCustomErrorMessage("无法加载视频,请重试\n" + url);
            } else {
                // First error: delete the cached file and prepare again so the proxy downloads it
                // afresh. If no such file exists or the delete fails, nothing more happens.
                playError = !playError;
                if (!TextUtils.isEmpty(url)) {
                    String fileName = new Md5FileNameGenerator().generate(url);
                    if (!TextUtils.isEmpty(fileName)) {
                        File file = new File(videoDir, fileName);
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

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }
    };
    @BindView(R.id.one_song_tv)
    TextView oneSongTv;
    @BindView(R.id.order_song_tv)
    TextView orderSongTv;
    @BindView(R.id.cut_song_tv)
    TextView cutSongTv;
    @BindView(R.id.listen_song_tv)
    TextView originalSongTv;
    /**
     * Maps control codes from the player view. 5, 6, 13 and 14 handle back, fullscreen, play/pause
     * and closing the ad, while 15 to 20 reuse the on-screen button handlers.
     */
    private InterfaceUtil.VideoControlListener videoControlListener = new InterfaceUtil.VideoControlListener() {
        @Override
        public void onModelControl(int model) {
            switch (model) {
                default:
                    break;
                case 14: //关闭广告
                    // Closing the ad restarts the video from 0 and resumes it only when the view
                    // reports close type 1.
                    int closeAdVideoType = playSongView.getCloseAdVideoType();
                    playSongView.initAutoAdView();
                    player.seekTo(0);
                    if (closeAdVideoType == 1) {
                        setPlayWhenReady(true);
                    } else {
                        setPlayWhenReady(false);
                    }
                    break;
                case 6:
                    initFullScreenDialog();
                    // Saves the inline size before leaving, because closeFullscreenDialog restores
                    // the view with these values.
                    if (!mExoPlayerFullscreen) {
                        height = playSongView.getHeight();
                        width = playSongView.getWidth();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        openFullscreenDialog();
                    } else {
                        closeFullscreenDialog();
                    }
                    break;
                case 5:
                    if (mExoPlayerFullscreen) {
                        closeFullscreenDialog();
                    } else {
                        finish();
                    }
                    break;
                // Play/pause toggle. During a muted replay the repeat button is visible, so it
                // jumps back to the line start and cancels the timer, which also restores volume,
                // without resuming.
                case 13:
                    if (player.getPlayWhenReady()) {
                        setPlayWhenReady(false);
                    } else if (playSongView.videoRepeatVisibility()) {
                        player.seekTo(startTime);
                        countDownTimerCancel();
                    } else {
                        setPlayWhenReady(true);
                    }
                    break;
                case 20:
                    onViewClicked(catalogueSongTv);
                    break;
                case 19:
                    onViewClicked(cutSongTv);
                    break;
                case 18:
                    onViewClicked(kSongTv);
                    break;
                case 17:
                    onViewClicked(orderSongTv);
                    break;
                case 16:
                    onViewClicked(oneSongTv);
                    break;
                case 15:
                    onViewClicked(originalSongTv);
                    break;
            }
        }

        @Override
        public void onTimeBarChange(int position) {
            changeLrcPosition(position);
        }
    };
    /*末句结束时间提前量（毫秒）*/
    private int cutTime = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound and uId paths built before the managers use them, and the
        // song list dialog comes last because its load callback starts the first detail request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ok_song);
        ButterKnife.bind(this);
        initBaseLoadingDialog();
        Intent intent = getIntent();
        uId = intent.getStringExtra("uId");
        addType = intent.getIntExtra("addType", 3);
        videoDir = getExternalFilesDir("video/cache").getPath();
        songDubPcmPath = ExternalFilesDirUtil.getSongDubPcmPath(getApplicationContext()) + File.separator + uId;
        songRecordPath = ExternalFilesDirUtil.getSongDubRecordPath(getApplicationContext()) + File.separator + uId;
        songMp4Path = ExternalFilesDirUtil.getSongDubMp4Path(getApplicationContext()) + File.separator + uId;
        K_SONG_SP_KEY += "_" + uId;
        // Decoding runs on executor threads, so these callbacks arrive off the main thread; they
        // only touch flags and post to mergeHandler, except the dialog dismissals.
        dubVideoManager = new DubVideoManager(new DubVideoManager.DecodeVideoListener() {
            @Override
            public void onManagerSuccess() {
                LogUtil.d("解析完成");
                // Success is judged by the decoded file actually existing, so haveDubPcm reflects
                // the disk.
                haveDubPcm = new File(songDubPcmPath, readEntities.get(playPosition).getCid() + "_.pcm").exists();
                dubDecoding = false;
                // Only a recording that ended while decoding ran (recordStop) starts the mix here;
                // otherwise the result waits for the recording to end.
                if (recordStop) {
                    recordStop = false;
                    if (haveDubPcm) {
                        mixRecordPcm();
                    } else {
                        loadingDialog.dismiss();
                        mergeHandler.sendEmptyMessage(3);
                    }
                }
            }

            @Override
            public void onManagerError() {
                haveDubPcm = false;
                dubDecoding = false;
                LogUtil.d("解析失败");
                if (recordStop) {
                    recordStop = false;
                    loadingDialog.dismiss();
                }
                // Code 3 is sent even when no recording waits; the handler copes with a loading
                // dialog that was never created.
                mergeHandler.sendEmptyMessage(3);
            }
        });
        // 44100 Hz mono with 2 bytes per sample; the same sampleRate and audioFormatEncode go to
        // PCMEncoder, so recorded and encoded formats match.
        audioRecordManager = AudioRecordManager.getInstance(sampleRate, channel, audioFormatEncode);
        audioRecordManager.setSoundFeed(new AudioRecordManager.SSoundFeed() {
            @Override
            public void feed(byte[] data, int size) {
            }

            @Override
            public void end(int type) {
                if (type == 0) {
                    if (haveDubPcm) {
                        mixRecordPcm(); //合成音频
                    } else {
                        recordStop = true;
                        // The dub track is not decoded yet, so decoding starts now unless it is
                        // already running. recordStop makes onManagerSuccess start the mix once
                        // decoding finishes.
                        if (!dubDecoding) {
                            dubDecoding = true;
                            executorService.execute(() -> dubVideoManager.initDecodeVideoToAudioWav(songDubPcmPath, dubLrcEntity.getInfo().getVideo_url2(),
                                    readEntities.get(playPosition).getCid(), false, true));
                        }
                    }
                }
            }
        });
        // Created before any button or record callback can submit decode or encode work.
        executorService = Executors.newCachedThreadPool();

        initCacheModel();
        initPlayer();
        // Stays up until the first READY, a load error or the end of the first video.
        dialog.show();
        initSongListDialog();
    }

    /**
     * Runs on a new thread: both full PCM files are read into memory and mixed, then written to
     * <cid>mix.pcm. The path goes to mergeHandler as code 1, or code 0 if writing fails.
     */
    private void mixRecordPcm() {
        new Thread(() -> {
            byte[] dubPcmByte = dubVideoManager.readData2(songDubPcmPath + File.separator + readEntities.get(playPosition).getCid() + "_.pcm");
            byte[] recordPcmByte = dubVideoManager.readData2(songRecordPath + File.separator + readEntities.get(playPosition).getCid() + ".pcm");
            byte[] mixByte = dubVideoManager.mixAudio(dubPcmByte, recordPcmByte);
            String mergePcmPath = songDubPcmPath + File.separator + readEntities.get(playPosition).getCid() + mixPcm;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mergePcmPath);
                fos.write(mixByte);
                // Closed before the message is sent, so the encoder reads a complete file.
                fos.close();
                Message message = new Message();
                message.what = 1;
                message.obj = mergePcmPath;
                mergeHandler.sendMessage(message);
            } catch (IOException e) {
                e.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                mergeHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void encodeSingleFile(String outputAACFilePath, String inputPCMFilePath) {
        // Encoding and muxing run on the shared executor rather than the main thread.
        executorService.submit(encodeTask(outputAACFilePath, inputPCMFilePath));
    }

    private Runnable encodeTask(String outputAACFilePath, String inputPCMFilePath) {
        // Encodes the mixed PCM to AAC at 128000 bit/s, then muxes it with the first video url
        // into songMp4Path/<cid>.mp4. A mux result of -1 and any IOException both end in code 3.
        return () -> {
            try {
                PCMEncoder pcmEncoder = new PCMEncoder(128000, sampleRate, audioFormatEncode);
                pcmEncoder.setOutputPath(outputAACFilePath);
                pcmEncoder.prepare();
                pcmEncoder.encode(new FileInputStream(inputPCMFilePath), sampleRate);
                pcmEncoder.stop();
                //合成视频添加音频
                String mergeVideoPath = songMp4Path + File.separator + readEntities.get(playPosition).getCid() + ".mp4";
                int result = dubVideoManager.muxVideoAudio(dubLrcEntity.getInfo().getVideo_url(), outputAACFilePath, mergeVideoPath);
                Message message = new Message();
                if (result == -1) {
                    message.what = 3;
                } else {
                    message.what = 2;
                    message.obj = mergeVideoPath;
                }
                mergeHandler.sendMessage(message);
            } catch (IOException e) {
                mergeHandler.sendEmptyMessage(3);
            }
        };
    }

    /**
     * 初始化播放地址缓存
     */
    private void initCacheModel() {
        // Cache files land in videoDir, the folder onPlayerError searches.
        cacheServer = VideoCacheUtil.getInstance(getApplicationContext(), new File(videoDir));
    }

    private void initPlayer() {
        // The listener and control callbacks are attached once; later songs reuse this player
        // through new sources.
        player = SimpleExoPlayerUtil.newSimpleExoPlayer(getApplicationContext());
        player.addListener(eventListener);
        playSongView.setPlayer(player);
        playSongView.setVideoControlListener(videoControlListener);
        playSongView.setLrcBg();
    }

    private void getVideoDetails() {
        // Requests the detail of the current head song by cid; the callback decides between
        // playing, logging in again or showing an error.
        YcGetBuild.get().url("https://api.songapp.example/api_product/forplay")
                .addParams("id", readEntities.get(playPosition).getCid())
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Type resultType = new TypeToken<RequestResult<DubLrcEntity>>() {
                        }.getType();
                        RequestResult<DubLrcEntity> result = new Gson().fromJson(response, resultType);
                        // ret "0" is success, and "2000" leads to logging in again. Other values
                        // show msg, and network errors show a load error.
                        if (result.ret.equals("0")) {
                            dubLrcEntity = result.data;
                            if (dubLrcEntity == null) {
                                playSongView.setCustomErrorMessage("没有视频可以加载");
                            } else {
                                TreeHelper.checkVideoMusicDownload(dubLrcEntity.getInfo(), readEntities.get(playPosition).getCid());
                                // Lyric state is set before the source: initLrcBean raises
                                // lrcRefresh, but updateLrc returns early while isFirstShow is
                                // true, so the flag survives until the first READY renders the
                                // line.
                                playSongView.setLrcRecyclerView(dubLrcEntity.getTime());
                                initLrcBean();
                                initLrcAdapter();
                                initPlayerVideo();
                            }
                        } else if ("2000".equals(result.ret)) {
                            OkSongActivity.this.repeatLogin();
                        } else {
                            L.t(getApplicationContext(), result.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Also clears the loading dialog shown when the switch started.
                        dialog.dismiss();
                        playSongView.setCustomErrorMessage("无法加载视频,请重试");
                    }
                }).Build();
    }

    private void initLrcAdapter() {
        // The adapter and layout manager are created once; later songs only swap data, so
        // changeLrc keeps scrolling the same manager.
        if (lrcAdapter == null) {
            linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            lrcAdapter = new SongLrcAdapter(R.layout.song_lrc_adapter, dubLrcEntity.getTime(), lrcPosition);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_empty_layout, null);
            TextView textView = view.findViewById(R.id.adapter_empty_view);
            textView.setText("获取歌词中");
            lrcAdapter.setEmptyView(view);
            // Tapping a line jumps playback to it.
            lrcAdapter.setOnItemClickListener((adapter, view1, position) -> {
                changeLrcPosition(position);
            });
            lrcRecyclerView.setLayoutManager(linearLayoutManager);
            lrcRecyclerView.setAdapter(lrcAdapter);
        } else {
            lrcAdapter.setNewData(dubLrcEntity.getTime());
        }
    }

    private void changeLrcPosition(int position) {
        // Ignored after the video ended and during karaoke, whose recording must not jump.
        // Choosing the current line does nothing.
        if (player.getPlaybackState() != Player.STATE_ENDED && songType != 2) {
            if (position != lrcPosition) {
                // In follow-along modes, the running replay is cancelled and the new line becomes
                // the replay window before seeking.
                if (songType != -1) {
                    countDownTimerCancel();
                    initStartAndEndTime(position);
                }
                // Start times are seconds as strings: "12.5" seeks to 12500 ms.
                player.seekTo((long) (Double.valueOf(dubLrcEntity.getTime().get(position).getStart()) * 1000));
                // Resumes if paused, which also restarts the lyric poll.
                if (!player.getPlayWhenReady()) {
                    setPlayWhenReady(true);
                }
            }
        }
    }

    /**
     * 初始化播放地址
     */
    private void initPlayerVideo() {
        // Returns when the player was released or no detail has loaded yet.
        if (player == null || dubLrcEntity == null) {
            return;
        }
        String videoUrl;
        String title = "";
        // Karaoke results play the local mp4 directly; other songs use the first or second url by
        // isOriginalSong, routed through the caching proxy.
        if (readEntities.get(playPosition).isK()) {
            videoUrl = songMp4Path + File.separator + readEntities.get(playPosition).getCid() + ".mp4";
            title = "(K歌)";
        } else {
            videoUrl = isOriginalSong ? dubLrcEntity.getInfo().getVideo_url() : dubLrcEntity.getInfo().getVideo_url2();
            videoUrl = cacheServer.getProxyUrl(videoUrl);
        }
        // Player controls are shown only with the original video, not during karaoke.
        if (isOriginalSong) {
            playSongView.setUseController(true);
        } else {
            playSongView.setUseController(false);
        }
        playSongView.setTitleTv(dubLrcEntity.getInfo().getUnit_name() + title);
        MediaSource mediaSource = SimpleExoPlayerUtil.newVideoSource(videoUrl, getApplicationContext());
        concatenatingMediaSource = new ConcatenatingMediaSource();
        concatenatingMediaSource.addMediaSource(mediaSource);
        // The source is reset to its start and then moved to positionMs before playback begins.
        player.prepare(concatenatingMediaSource, true, false);
        player.seekTo(positionMs);
        player.setPlayWhenReady(true);
        dialog.dismiss();
    }

    /*下一曲*/
    private void nextOrLastVideo() {
        // At the end of the queue the next recommended song is inserted at index 1. For
        // commendIndex 0 and a list of 3, two calls add indices 1 and 2, and a third call stops
        // with a message.
        if (playPosition == readEntities.size() - 1) {
            if (songListDialog.getCommendReadList() == null || (commendIndex + 1 >= songListDialog.getCommendReadList().size())) {
                L.t(getApplicationContext(), "已经是最后一首了", Gravity.CENTER);
                return;
            } else {
                commendIndex++;
                readEntities.add(1, songListDialog.getCommendReadList().get(commendIndex));
            }
        }
        if (songType == 2) {
            kSongDownTimerCancel();
            // Stop type 1 so end() does not mix a half-finished recording.
            audioRecordManager.stopRecord(1);
            dubRecordTimerCancel();
            positionMs = 0;
        } else if (songType == 1 || songType == 0) {
            countDownTimerCancel();
        }
        // Every song starts in original mode with no decoded dub track.
        songType = -1;
        initSongTypeBg();
        dubPcm = false;
        haveDubPcm = false;
        isOriginalSong = true;
        // Removing the head makes index 1 the current song.
        readEntities.remove(0);
        // The dialog is told the new current cid and whether it is a karaoke result.
        songListDialog.initData(readEntities, readEntities.get(playPosition).getCid(), readEntities.get(playPosition).isK());
        dialog.show();
        playSongView.setShowBuffering(true);
        setPlayWhenReady(false);
        playSongView.setChangeVideo(true);
        // Empties the lyric list, which then shows its "loading lyrics" empty view.
        lrcAdapter.setNewData(null);
        // The callback runs once the playlist change is applied: isFirstShow is re-armed before
        // the new detail request prepares a source.
        concatenatingMediaSource.clear(() -> {
            isFirstShow = true;
            player.stop();
            getVideoDetails();
        });
    }

    private void initLrcBean() {
        // The flag lets the first READY of the new song render a line even if lrcPosition is
        // unchanged.
        lrcRefresh = true;
        updateLrc();
    }

    private void updateLrc() {
        // Nothing to sync before the first READY or without lyric lines; no new tick is queued in
        // that case.
        if (isFirstShow || dubLrcEntity == null || dubLrcEntity.getTime() == null || dubLrcEntity.getTime().size() <= 0) {
            return;
        }
        long position = player != null ? player.getCurrentPosition() : 0;
        // Position 0 is raised to 10, so a line starting at 0.02 s (20 − 10 = 10 ms) already
        // counts as current at the very start.
        if (position == 0) {
            position = 10;
        }
        int size = dubLrcEntity.getTime().size() - 1;
        for (int i = size; i >= 0; i--) {
            DubLrcEntity.TimeBean timeBean = dubLrcEntity.getTime().get(i);
            long startTime = (long) (Double.parseDouble(timeBean.getStart()) * 1000) - 10;
            if (startTime <= position) {
                // Text is re-rendered and the list scrolled only when the current line changes or
                // a new song's lyrics were loaded.
                if (lrcPosition != i || lrcRefresh) {
                    lrcRefresh = false;
                    lrcPosition = i;
                    String en = timeBean.getEn();
                    if (TextUtils.isEmpty(en)) {
                        en = "";
                    }
                    Spanned spanned = Utils.getSpanned(en, false, "#FFFFFF", true);
                    SpannableString spannableString = new SpannableString(spanned);
                    // Text in parentheses is shown at 60% size in a second color. Brackets pair by
                    // order and only when the counts of "(" and ")" match and are not zero. In
                    // "hello (world)", indices 6 and 12 give a span over 6 to 13, covering
                    // "(world)".
                    if (en.contains("(") && en.contains(")")) {
                        // Indices come from the rendered text so they line up with
                        // spannableString, which is built from the same Spanned.
                        String enWord = spanned.toString();
                        List<Integer> startIndexList = getChildIndexFromString(enWord, "(");
                        List<Integer> endIndexList = getChildIndexFromString(enWord, ")");
                        if (startIndexList.size() == endIndexList.size() && startIndexList.size() != 0) {
                            for (int j = 0; j < startIndexList.size(); j++) {
                                spannableString.setSpan(new RelativeSizeSpan(0.6f), startIndexList.get(j), endIndexList.get(j) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.S21B0FE)),
                                        startIndexList.get(j), endIndexList.get(j) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                    playSongView.setLrcTv(spannableString);
                    // The list is scrolled only when not in fullscreen.
                    if (!mExoPlayerFullscreen) {
                        changeLrc();
                    }
                }
                break;
            }
        }
        lrcHandlerRemove();
        if (player == null) {
            return;
        }
        // The next tick is queued only while playing and not ended, so pausing or finishing stops
        // the loop.
        if (player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED) {
            lrcHandler.sendEmptyMessage(1);
        }
    }

    private void lrcHandlerRemove() {
        lrcHandler.removeMessages(1);
    }

    private List<Integer> getChildIndexFromString(String source, String target) {
        // Collects every start index of target, non-overlapping, left to right: "a(b)(c)" with "("
        // gives [1, 4].
        int indexFrom = 0;
        List<Integer> indexList = new ArrayList<>();
        while (source.indexOf(target, indexFrom) != -1) {
            int newStart = source.indexOf(target, indexFrom);
            indexList.add(newStart);
            indexFrom = newStart + target.length();
        }
        return indexList;
    }

    private void changeLrc() {
        // Smoothly scrolls the chosen line to the top, then updates the adapter's highlight after
        // the current frame.
        final LinearSmoothScroller scroller = new TopSmoothScroller(OkSongActivity.this);
        scroller.setTargetPosition(lrcPosition);
        linearLayoutManager.startSmoothScroll(scroller);
        lrcRecyclerView.post(() -> {
            lrcAdapter.setLrcPosition(lrcPosition);
        });
    }

    /**
     * 全屏播放
     */
    private void initFullScreenDialog() {
        // Built once and reused. Back leaves fullscreen before the dialog's own back handling, and
        // each show reapplies the immersive flags.
        if (mFullScreenDialog == null) {
            mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                @Override
                public void onBackPressed() {
                    if (mExoPlayerFullscreen) {
                        closeFullscreenDialog();
                    }
                    super.onBackPressed();
                }

                @Override
                public void show() {
                    super.show();
                    View decorView = getWindow().getDecorView();
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
                }
            };
        }
    }

    private void openFullscreenDialog() {
        ((ViewGroup) playSongView.getParent()).removeView(playSongView);
        mFullScreenDialog.addContentView(playSongView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
        playSongView.setLrcTvSize(mExoPlayerFullscreen);
    }

    private void closeFullscreenDialog() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        ((ViewGroup) playSongView.getParent()).removeView(playSongView);
        FrameLayout playerViewBg = findViewById(R.id.play_video_player_view_bg);
        playerViewBg.addView(playSongView, 0, new ViewGroup.LayoutParams(width, height));
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        playSongView.setLrcTvSize(mExoPlayerFullscreen);
    }

    /**
     * Only resumes the player and does not start the lyric poll, so during the muted replay the
     * end-of-line check cannot fire again.
     */
    private void setPlayWhenReady() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Also starts the lyric poll after 100 ms when playing, or stops it when pausing.
     */
    private void setPlayWhenReady(boolean playWhenReady) {
        if (player != null && player.getPlayWhenReady() != playWhenReady) {
            player.setPlayWhenReady(playWhenReady);
        }
        if (playWhenReady) {
            lrcHandler.sendEmptyMessageDelayed(1, 100);
        } else {
            lrcHandlerRemove();
        }
    }

    /**
     * Current line window in ms for follow-along replay, and the recording length in karaoke;
     * endTime -2 means no valid line.
     */
    private int startTime;
    private int endTime;
    /*播放类型 -1：原唱 1：顺序跟唱 0：单句跟唱 2：K歌*/
    private int songType = -1;
    /*单句跟唱时长*/
    private long timeOut;
    /**
     * True once decoding of the dub track was started for the current song, so repeated karaoke
     * clicks decode only once.
     */
    private boolean dubPcm;
    /**
     * Last non-zero player volume, restored after a muted replay.
     */
    private float volume;
    private int width, height;
    private MessageDialog playKSongMessageDialog;
    private SongListDialog songListDialog;
    /**
     * Set by the mode buttons and cleared by skipping; it decides whether a finished song in
     * original mode loops or advances.
     */
    private boolean haveOperate;

    @OnClick({R.id.catalogue_song_tv, R.id.cut_song_tv, R.id.k_song_tv, R.id.listen_song_tv, R.id.one_song_tv, R.id.order_song_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.catalogue_song_tv:
                setPlayWhenReady(false);
                songListDialog.show();
                break;
            case R.id.one_song_tv://单句跟唱
                // Toggles mode 0. Turning it on needs a current line with text that is not the
                // last line (inTimeHaveContext).
                haveOperate = true;
                countDownTimerCancel();
                if (songType == 0) {//关闭单句跟唱
                    songType = -1;
                } else {
                    if (dubLrcEntity != null && dubLrcEntity.getTime() != null && dubLrcEntity.getTime().size() != 0) {
                        if (inTimeHaveContext()) {
                            // A volume of 0 means a replay is muting the player, so it is not
                            // saved.
                            if (player.getVolume() != 0) {
                                volume = player.getVolume();
                            }
                            // Called before songType changes, so its karaoke check sees the old
                            // mode: coming from karaoke reloads the original video and READY then
                            // seeks to the line.
                            initOneSongType();
                            songType = 0;
                        } else {
                            L.t(getApplicationContext(), "没有歌词,无法跟唱", Gravity.CENTER);
                            return;
                        }
                    } else {
                        L.t(getApplicationContext(), "当前没有歌词,无法单句跟唱", Gravity.CENTER);
                        return;
                    }
                }
                initSongTypeBg();
                break;
            case R.id.order_song_tv://顺序跟唱
                haveOperate = true;
                countDownTimerCancel();
                if (songType == 1) { //关闭顺序跟唱
                    songType = -1;
                } else if (dubLrcEntity == null || dubLrcEntity.getTime() == null || dubLrcEntity.getTime().size() == 0) {
                    L.t(getApplicationContext(), "当前没有歌词,无法顺序跟唱", Gravity.CENTER);
                    return;
                } else {
                    if (player.getVolume() != 0) {
                        volume = player.getVolume();
                    }
                    initOrderSongType();
                    songType = 1;
                }
                initSongTypeBg();
                break;
            case R.id.k_song_tv://k歌
                haveOperate = true;
                // Karaoke needs a song that is not itself a karaoke result and that has a second
                // video to record against.
                if (readEntities.get(playPosition).isK()) {
                    L.t(getApplicationContext(), "K歌歌曲无法继续K歌");
                    return;
                }
                if (dubLrcEntity == null || TextUtils.isEmpty(dubLrcEntity.getInfo().getVideo_url2())) {
                    L.t(getApplicationContext(), "没有配音文件,无法K歌");
                    return;
                }

                // Decoding the second video to PCM starts in the background on the first karaoke
                // click for a song, even when that click turns karaoke off.
                if (!dubPcm) { //初始化开始解析
                    dubPcm = true;
                    dubDecoding = true;
                    executorService.execute(() -> dubVideoManager.initDecodeVideoToAudioWav(songDubPcmPath, dubLrcEntity.getInfo().getVideo_url2(),
                            readEntities.get(playPosition).getCid(), false, true));
                }

                if (songType == 2) { //关闭跟K歌
                    songType = -1;
                    exitKSongModel();
                } else {
                    if (dubLrcEntity == null || dubLrcEntity.getTime() == null || dubLrcEntity.getTime().size() == 0) {
                        L.t(getApplicationContext(), "当前没有歌词,无法K歌", Gravity.CENTER);
                        return;
                    }
                    initKSongType();
                    songType = 2;
                }
                initSongTypeBg();
                break;
            case R.id.cut_song_tv://切歌
                // Skipping clears haveOperate, so the next song advances again at its end.
                haveOperate = false;
                nextOrLastVideo();
                break;
            case R.id.listen_song_tv://原唱
                countDownTimerCancel();
                if (songType != -1) {//开启原唱
                    // Restores volume that a replay may have muted before returning to original
                    // mode.
                    if (volume != 0) player.setVolume(volume);
                    if (songType == 2) {
                        exitKSongModel();
                    }
                    songType = -1;
                    initSongTypeBg();
                }
                break;
        }
    }


    private void exitKSongModel() {
        // Stops the countdown and cancels recording with type 1 so nothing is mixed, then reloads
        // the original video from 0.
        kSongDownTimerCancel();
        audioRecordManager.stopRecord(1);
        dubRecordTimerCancel();
        isOriginalSong = true;
        positionMs = 0;
        changeVideoPlay();
    }

    /**
     * 单句跟唱
     */
    private void initOneSongType() {
        // Also runs on READY after each new source in mode 0; from karaoke it reloads instead of
        // seeking.
        if (songType == 2) { //K歌
            exitKSongModel();
        } else {
            initStartAndEndTime(lrcPosition);
            player.seekTo(startTime);
            if (!player.getPlayWhenReady()) {
                setPlayWhenReady(true);
            }
        }
    }

    /**
     * 顺序跟唱
     */
    private void initOrderSongType() {
        // Same steps as initOneSongType; the two modes differ only in what the replay timer does
        // when it finishes.
        if (songType == 2) { //K歌
            exitKSongModel();
        } else {
            initStartAndEndTime(lrcPosition);
            player.seekTo(startTime);
            if (!player.getPlayWhenReady()) {
                setPlayWhenReady(true);
            }
        }
    }

    //K歌
    private void initKSongType() {
        // The window spans the whole song, and endTime becomes the recording length, taken from
        // the original video's duration before the switch.
        startTime = 0;
        endTime = (int) player.getDuration();
        positionMs = 0;
        isOriginalSong = false;
        changeVideoPlay();
    }

    private void changeVideoPlay() {
        // Same switch pattern as nextOrLastVideo but keeps the song: pause, show loading, clear
        // the source, then re-arm isFirstShow and prepare again.
        setPlayWhenReady(false);
        dialog.show();
        playSongView.setShowBuffering(true);
        playSongView.setChangeVideo(true);
        concatenatingMediaSource.clear(() -> {
            player.stop();
            isFirstShow = true;
            initPlayerVideo();
        });
    }

    private void initStartAndEndTime(int position) {
        // No lyrics or an index past the end gives -2 and leaves startTime unchanged.
        if (dubLrcEntity == null || dubLrcEntity.getTime() == null || dubLrcEntity.getTime().size() <= 0 || position >= dubLrcEntity.getTime().size()) {
            endTime = -2;
            return;
        }
        List<DubLrcEntity.TimeBean> list = dubLrcEntity.getTime();
        // The last line and any index beyond it give -2 too, so neither gets a replay window.
        if (position < list.size() - 1) {
            if (!TextUtils.isEmpty(list.get(position).getEn())) {
                if (position == (list.size() - 1)) {
                    endTime = (int) player.getDuration() - cutTime;
                } else {
                    endTime = (int) (Double.parseDouble(list.get(position).getEnd()) * 1000);
                }
                startTime = (int) (Double.parseDouble(list.get(position).getStart()) * 1000);
            } else {
                int newPosition = position + 1;
                initStartAndEndTime(newPosition);
            }
        } else {
            endTime = -2;
        }
    }

    private void initCountDownTimer(int endTime) {
        // A length of 0 or below, including the -2 marker minus startTime, starts no replay.
        if (endTime <= 0) {
            return;
        }
        double timeOut = 1 * endTime;
        if (OkSongActivity.this.timeOut != timeOut) OkSongActivity.this.timeOut = (long) timeOut;
        if (countDownTimer != null) {
            countDownTimerCancel();
            countDownTimer = null;
        }
        // Replay: show the repeat button, mute, seek to the line start and play, without starting
        // the lyric poll.
        playSongView.showVideoRepeatBt(true);
        player.setVolume(0);
        player.seekTo(startTime);
        setPlayWhenReady();
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(OkSongActivity.this.timeOut, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    playSongView.showVideoRepeatBt(false);
                    if (volume != 0) {
                        player.setVolume(volume);
                    }
                    if (player != null) {
                        if (songType == 0) {
                            player.seekTo(startTime);
                            setPlayWhenReady(true);
                        } else if (songType == 1) {
                            initStartAndEndTime(lrcPosition + 1);
                            setPlayWhenReady(true);
                        }
                    }
                }
            };
        }
        countDownTimer.start();
    }

    private void countDownTimerCancel() {
        // Also hides the repeat button and restores volume, and it works when no timer exists.
        playSongView.showVideoRepeatBt(false);
        if (volume != 0) player.setVolume(volume);
        if (countDownTimer != null) countDownTimer.cancel();
    }

    private boolean inTimeHaveContext() {
        // True only for a non-empty line that is not the last: with 5 lines, lrcPosition 4 gives
        // false.
        boolean haveContext = false;
        if (dubLrcEntity != null && dubLrcEntity.getTime() != null && lrcPosition < dubLrcEntity.getTime().size() - 1) {
            if (!TextUtils.isEmpty(dubLrcEntity.getTime().get(lrcPosition).getEn()))
                haveContext = true;
        }
        return haveContext;
    }

    private void initSongListDialog() {
        // Callbacks are registered before the show and immediate dismiss.
        songListDialog = new SongListDialog(this, K_SONG_SP_KEY, K_SONG_KEY);
        songListDialog.setLoadSuccessCallBack(new SongListDialog.LoadSuccessCallBack() {
            @Override
            public void onSuccess(ReadEntity readEntity) {
                // The song handed in as readEntity (else the first loaded song) starts playback
                // directly. Later ones are queued at index 1 and played at once.
                if (readEntities.size() == 0) {
                    ReadEntity chosen = getIntent().getParcelableExtra("readEntity");
                    readEntities.add(chosen != null ? chosen : readEntity);
                    songListDialog.initData(readEntities, readEntities.get(0).getCid(), readEntities.get(playPosition).isK());
                    getVideoDetails();
                } else {
                    readEntities.add(1, readEntity);
                    nextOrLastVideo();
                }
            }

            @Override
            public void onSelectReadEntities(List<ReadEntity> data) {
                readEntities = data;
            }
        });
        songListDialog.show();
        songListDialog.dismiss();
    }

    private void initSongTypeBg() {
        // Every icon is reset to off before the icon of the current mode is lit; the view is told
        // the mode too.
        orderSongTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.order_song_off), null, null);
        oneSongTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.one_song_off), null, null);
        kSongTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.song_ok_off), null, null);
        originalSongTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.listen_song_off), null, null);
        switch (songType) {
            case -1:
                originalSongTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.listen_song_on), null, null);
                break;
            case 0:
                oneSongTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.one_song_on), null, null);
                break;
            case 1:
                orderSongTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.order_song_on), null, null);
                break;
            case 2:
                kSongTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.song_ok_on), null, null);
                break;
        }
        playSongView.setSongType(songType);
    }

    /*开始倒计时*/
    private CountDownTimer kSongDownTimer;

    private void initKSongDownTimer() {
        // Counts down 3000 ms in 1000 ms steps, showing the whole seconds left, then starts
        // recording and playback together.
        kSongDownTimerCancel();
        kSongDownBt.setVisibility(View.VISIBLE);
        kSongDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                kSongDownBt.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                kSongDownTimerCancel();
                initDubRecordTimer();
                setPlayWhenReady(true);
            }
        };
        kSongDownTimer.start();
    }

    private void kSongDownTimerCancel() {
        // The button is hidden only when a countdown existed.
        if (kSongDownTimer != null) {
            kSongDownBt.setVisibility(View.GONE);
            kSongDownTimer.cancel();
            kSongDownTimer = null;
        }
    }


    private CountDownTimer dubRecordTimer;

    private void initDubRecordTimer() {
        // Records the microphone into songRecordPath/<cid>.pcm for endTime ms. On finishing, the
        // loading dialog is created before stopRecord(0), so the mix path and its failures can
        // dismiss it.
        dubRecordTimerCancel();
        dubRecordTimer = new CountDownTimer(endTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dubRecordTimerCancel();
                initLoadingDialog();
                audioRecordManager.stopRecord(0);
            }
        };
        audioRecordManager.startRecord(songRecordPath + File.separator + readEntities.get(playPosition).getCid() + ".pcm", 100);
        dubRecordTimer.start();
    }

    private void dubRecordTimerCancel() {
        if (dubRecordTimer != null) {
            dubRecordTimer.cancel();
            dubRecordTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels replay, countdown and recording (type 1, no mix) and the lyric poll before
        // releasing the player; player is then null, so later calls skip it.
        countDownTimerCancel();
        kSongDownTimerCancel();
        audioRecordManager.stopRecord(1);
        dubRecordTimerCancel();
        lrcHandlerRemove();
        if (player != null) {
            setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Pauses and stops the lyric loop as soon as the activity is leaving, before onDestroy
        // runs.
        setPlayWhenReady(false);
    }

    /*等待对话框*/
    private void initLoadingDialog() {
        // Created once and reused; it cannot be cancelled by the user while the mix runs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setMessage("合成中...")
                    .setCancelable(false)
                    .setCancelOutside(false)
                    .create();
        }
        loadingDialog.show();
    }
}
