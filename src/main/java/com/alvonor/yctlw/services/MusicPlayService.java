/*
 * Plays a shared track list in the background through one static MediaPlayer and drives it from
 * intents sent with startService, whose extras are dispatched in onStart to play, pause, skip,
 * seek, segment-repeat and follow-read commands. A Handler polls the player position every 100 ms
 * into currentTime, broadcasts it and upserts a resume point into the history table; the other
 * paths and the repeat watcher thread read that shared value. Segment repeat keeps the bounds in
 * repeatStart and repeatEnd, and a watcher thread pauses at the end, waits repeatX times the
 * segment length, then seeks back. In follow-read mode each segment is repeated type times and,
 * when lyrics and isContinue allow, the scoring engine records the user between repeats; its
 * callbacks decide when to resume or advance. Phone-call state pauses playback, and play-mode,
 * media-scanner and file-restore steps adjust which track plays next.
 */
package com.alvonor.yctlw.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.SingEngine;
import com.xs.impl.ResultListener;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.crypt.CryptAES;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.MusicHistory;
import com.alvonor.yctlw.dao.MusicHistoryDao;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 后台音乐播放 ， 音乐播放完毕后自动播放下一首， 有上一首，下一首，暂停功能，发送广播播放相应的音乐
 */
public class MusicPlayService extends Service {

    /**
     * Returns the shared static player, which is null before onCreate runs and after onDestroy
     * releases it.
     */
    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Static so the static getters and setMusicList can reach it; setMusicList replaces its
     * contents in place, and current indexes into it.
     */
    private static ArrayList<MusicBean> mp3Infos = new ArrayList<>();
    /**
     * Holds the MSG extra of the latest control intent; play() reads it to send the drag broadcast
     * only for PROGRESS_CHANGE seeks.
     */
    private int msg;
    /**
     * Last known position in milliseconds, written by the polling Handler, onStart and the
     * track-switch paths, and read by the repeat watcher thread and the history upsert.
     */
    static int currentTime;
    /** 当前播放歌曲的索引 */
    private static int current;
    /** 停止音乐 */
    public static final int STOP_MSG = 1;
    /** 继续音乐 */
    public static final int CONTINUE_MSG = 2;
    /** 上一首 */
    public static final int PRIVIOUS_MSG = 3;
    /** 下一首MSG */
    public static final int NEXT_MSG = 4;
    /** 播放 */
    public static final int PLAY_MSG = 0;

    /** 暂停 */
    public static final int PAUSE_MSG = 1;
    /** 拖动进度播放 */
    public static final int PROGRESS_CHANGE = 5;
    /**
     * Makes onStart post message 1 to the Handler, restarting the 100 ms position polling loop.
     */
    public static final int PLAYING_MSG = 6;

    /** 快进 **/
    public static final int KUAIJIN = 7;
    /** 快退 **/
    public static final int KUAITUI = 8;

    /** 播放完成*/
    public static final int COMPLETION = 9;

    /**播放完成广播*/
    public static final String MUSIC_COMPLETION = "com.yctlw.ycwy.action.MUSIC_COMPLETION";
    /**音乐当前时间广播*/
    public static final String MUSIC_CURRENT = "com.yctlw.ycwy.action.MUSIC_CURRENT";
    /**音乐时长广播*/
    public static final String MUSIC_DURATION  = "com.yctlw.ycwy.action.MUSIC_DURATION";
    /**
     * Carries one follow-read score per attempt; sendOverallBroadcast uses the same action string
     * written as a literal.
     */
    public static final String MUSIC_OVERALL = "com.yctlw.ycwy.action.MUSIC_OVERALL";
    /**
     * True from just before prepareAsync until onPrepared or a failed setup; while true,
     * setMusicList returns without touching the list, so the index of the preparing track keeps
     * its meaning.
     */
    public static boolean isPrepare = false;


    /**
     * 播放出错标记
     **/
    private int playError;

    /** 播放模式 **/
    private static int status = 1;
    private boolean isNextOrPrevious;
    /** 上次播放的路径 **/
    private String lastPth;
    static MediaPlayer mediaPlayer;
    /**
     * Obtained in onCreate; the progress broadcast skips history writes while it is still null.
     */
    private MusicHistoryDao historyDao;

    /**
     * UPDATE_ACTION is sent with the current index when the track changes, and CTL_ACTION is the
     * action MyReceiver listens for to change the play mode.
     */
    public static final String UPDATE_ACTION = "com.yctlw.ycwy.action.UPDATE_ACTION"; // 更新动作
    public static final String CTL_ACTION = "com.yctlw.ycwy.action.CTL_ACTION"; // 控制动作
    public static final String DRAG_PROGRESS = "com.yctlw.ycwy.action.DRAG_PROGRESS";

    /**
     * REPEAT_CHANGE reports new segment bounds, START_REPEAT and STOP_REPEAT frame a repeat
     * session, and SHOW_REPEAT_TOAST announces the pause length between repetitions.
     */
    public static final String REPEAT_CHANGE = "com.yctlw.ycwy.action.REPEAT_CHANGE";
    public static final String START_REPEAT = "com.yctlw.ycwy.action.START_REPEAT";
    public static final String STOP_REPEAT = "com.yctlw.ycwy.action.STOP_REPEAT";
    public static final String SHOW_REPEAT_TOAST = "com.alvonor.yctlw.services.SHOW_REPEAT_TOAST";

    /**
     * True until the first onPrepared, and set back to true by stop() and onDestroy.
     */
    private static boolean isFirstPlay = true;
    /**
     * Watcher that pauses playback at repeatEnd; every path that starts a new one interrupts and
     * drops the old one first.
     */
    private Thread repeatListenrThread;
    /**
     * Segment bounds in milliseconds; both are reset to 0 when repeating stops and are reported as
     * zeros by getRepeatParams when no track duration is known.
     */
    static int repeatStart;
    static int repeatEnd;
    /**
     * Lyric timing passed to Utils.getStarAndEndTime to find the segment around a position or
     * after repeatStart; setLrcBean can keep or replace it.
     */
    static LrcBean lrcBean;
    /**
     * Lyrics whose line at a segment start becomes the reference text for scoring; it is cleared
     * whenever a track finishes preparing and is downloaded again on the next follow-read request.
     */
    private static LrcBean defaultLrcBean;
    /**
     * Segment repeat is active; the watcher thread loop runs only while this stays true.
     */
    public static boolean isRepeater = false;
    /**
     * Follow-read mode, where each segment is repeated a counted number of times (repeatNum)
     * before advancing.
     */
    private static boolean userIsRepeater; //是否是用户设置的循环播放
    /**
     * Remembers whether music was playing when a call rang or was answered, so hanging up resumes
     * only music the call interrupted.
     */
    private boolean isCallMusicState;
    /**
     * Pause between repetitions as a multiple of the segment length; for example a 4000 ms segment
     * with 1.25 waits 5000 ms, while 0.5 is a special case with a fixed 500 ms wait and 0 means no
     * wait.
     */
    public static double repeatX = 0;
    private Timer speechTimer; //请跟读toast显示计时
    Toast speechToast;
    /**
     * Total size of the files directly in the user directory when the service was created,
     * compared again when a media scan starts.
     */
    private static long dirSize;

    private MyReceiver myReceiver;
    private MySysReceiver mySysReceiver;
    private TimerTask task;
    private Timer timer;

    //前端自定义
    private boolean fillQuestion; //是否是填空
    /**
     * Playback loops between fillQuestionPlayStarTime and fillQuestionPlayEndTime while this flag
     * is set; the Handler performs the jump back.
     */
    private boolean fillQuestionPlay; //是否为自定义填空播放
    private int fillQuestionPlayEndTime;
    private int fillQuestionPlayStarTime;
    /**
     * Set only by pause() and the completion listener; resume() starts the player only while it is
     * true, and onPrepared clears it.
     */
    private static boolean isPause;
    /**
     * Stored by setMusicList even when the list swap is refused during preparation.
     */
    private static int mFragmentId;

    /**
     * Polling loop: each message 1 reads the position, broadcasts it and reposts itself after 100
     * ms, and the loop ends once mediaPlayer is null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        currentTime = mediaPlayer.getCurrentPosition();
                        sendMusicProgressChanedBroadcast();
                        // Loops a fill-in clip: for start 5000 and end 8000, the first poll at or
                        // past 8000 seeks back to 5000, so the overshoot can be up to one 100 ms
                        // poll.
                        if (fillQuestionPlay) {
                            if (currentTime >= fillQuestionPlayEndTime) {
                                mediaPlayer.seekTo(fillQuestionPlayStarTime);
                            }
                        }
                    }
                    // Dropping queued messages before reposting keeps onPrepared and PLAYING_MSG,
                    // which also post message 1, from starting a second parallel polling loop.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }

        }
    };



    /**
     * No binding is offered; clients control the service only through start intents, broadcasts
     * and the static accessors.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Builds the scoring engine on a background thread, so mEngine can still be unset if
        // follow-read starts at once.
        initEngine();
        //监听来电和挂断
        TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call state changes reach phoneStateListener, which pauses for ringing and answered calls
        // and resumes on hang-up.
        tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        //监听拨打电话
        IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(receiver, filter);

        // Baseline for MySysReceiver, which stops the service if this directory has shrunk by the
        // time a media scan starts.
        dirSize = getDirSize();
        System.out.println("dir size = " + dirSize);
        android.util.Log.d("service", "service created");
        // The player is created before the list and listeners are attached; every later path
        // assumes it exists until onDestroy.
        mediaPlayer = new MediaPlayer();
        getAllMP3(this);
        historyDao = MusicApplication.the().getDaoSession().getMusicHistoryDao();
        // Runs at the natural end of a track or after an error the error listener did not handle.
        // The watcher is stopped first because the completion path itself handles the repeat
        // pause, and isPause is set so that resume() will restart the player afterwards.
        mediaPlayer.setOnCompletionListener(mp
                -> {

            if (repeatListenrThread != null) {
                repeatListenrThread.interrupt();
                repeatListenrThread = null;
            }

            if (isRepeater) {
                isPause = true;
                if (userIsRepeater) {
                    //ToDo 重复播放
                    new Thread(() -> {
                        // Follow-read at the track end: waits segment times repeatX (10000 to
                        // 14000 with 1.25 gives 5000 ms) and uses up one repetition, and on the
                        // last one leaves repeat mode and falls through to normal completion
                        // handling.
                        double time = repeatEnd - repeatStart;

                        long sleepTime = (long) (time * repeatX);

                        sendShowRepeatToastBroadcast(sleepTime);

                        try {
                            Thread.sleep(sleepTime);
                            repeatNum--;
                            if (repeatNum <= 0) {
                                userIsRepeater = false;
                                isAutomaticStop = false;
                                exitRepeat();
                                musicCompletion();
                                return;
                            }

                            mediaPlayer.seekTo(repeatStart);
                            resume();


                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();
                } else {
                    // Plain repeat at the track end: waits 500 ms when repeatX is 0.5, otherwise
                    // segment length times repeatX, then replays from repeatStart.
                    new Thread(() -> {
                        try {
                            if (repeatX == 0.5) {
                                Thread.sleep(500);
                                Log.i("repeatX", "repeat=" + repeatX);
                            } else {
                                Thread.sleep((long) ((repeatEnd - repeatStart) * repeatX));
                            }

                            mediaPlayer.seekTo(repeatStart);
                            resume();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
            } else {
                musicCompletion();
            }

        });

        // Returning false lets MediaPlayer go on to call the completion listener, where playError
        // = 1 makes musicCompletion pause instead of advancing.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            playError = 1;
            return false;
        });

        // IntentFilter过滤Intent 只接收符合自己条件的Intent
        myReceiver = new MyReceiver();
        // MyReceiver changes the play mode from CTL_ACTION broadcasts.
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(MusicPlayService.CTL_ACTION);
        registerReceiver(myReceiver, filter2);

        /**
         *  广播接收者监听内存卡存储文件是否改变
         */
        mySysReceiver = new MySysReceiver();
        // Scanner broadcasts carry file URIs, so the data scheme must be added or the filter would
        // match none of them.
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter3.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter3.addDataScheme("file");
        registerReceiver(mySysReceiver, filter3);
    }

    private String path; // 音乐文件路径

    /***
     * 随机生成数字
     */
    protected int getRandomIndex(int n) {
        // n must be positive, since Random.nextInt throws for 0; a one-item list skips creating a
        // Random.
        if (n == 1) {
            return 0;
        }
        Random rand = new Random();
        return rand.nextInt(n);
    }


    /**
     *
     * @param start 开始时间
     * @param end 结束时间
     * @param customRepeat 是否自定义
     */
    private void initRepeatParams(int start, int end, boolean customRepeat) {
        // Stops the old watcher so two threads never pause the same player at different bounds.
        if (repeatListenrThread != null) {
            repeatListenrThread.interrupt();
            repeatListenrThread = null;
        }
        android.util.Log.d("Service","start=" +start + "end=" + end );
        // An end of -1 or exactly the duration becomes duration minus 200, for example 180000
        // becomes 179800, so the watcher's currentTime >= repeatEnd check can fire while the track
        // is still playing.
        if (end == -1 || end == mediaPlayer.getDuration()) {
            end = mediaPlayer.getDuration() - 200;
        }

        // Counts as the same segment when either bound matches the previous one; in follow-read
        // this avoids seeking back when the position is already at or past the start.
        boolean sameRepeat = false;

        if (repeatEnd == end || repeatStart == start) {
            sameRepeat = true;
        }
        repeatEnd = end;
        repeatStart = start;


        // Sent after both bounds are stored, so the broadcast's endProgress is the new end.
        sendStartRepeatBroadcast(repeatStart);


        // Follow-read resets the repetition count, reloads the track for custom segments, and
        // seeks to the start only when needed; plain repeat keeps playing if the position is
        // already inside the new range.
        if (userIsRepeater) {
            repeatNum = type;
            if (customRepeat){
                play(repeatStart, false);
            }else if (sameRepeat) {
                if (currentTime < repeatStart) {
                    play(repeatStart, true);
                }
            }else {
                play(repeatStart, true);
            }

        } else {
            if (isRepeater) {
                if (start < currentTime && end > currentTime) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } else {
                    play(repeatStart, true);
                }
            } else {
                isRepeater = true;
                play(repeatStart, true);
            }
        }

        // A fresh watcher is started on every call, after the playback position has been settled.
        repeatListenrThread = new Thread(repeatListenrRunnable);
        repeatListenrThread.start();

    }

    /**
     * @param context
     * @return Object[]{isRepeater , repeatStart , repeatEnd}
     */
    public static Object[] getRepeatParams(Context context) {
        // Bounds are reported as 0 until onPrepared has stored a duration on the current bean, so
        // callers cannot see bounds of a track that never loaded.
        MusicBean musicBean = getCurrentMusic(context);
        Object[] object = new Object[3];
        object[0] = isRepeater;
        if (musicBean == null || musicBean.getDuration() == null) {
            object[1] = 0;
            object[2] = 0;
        } else {
            object[1] = repeatStart;
            object[2] = repeatEnd;
        }

        return object;
    }

    /**
     * Ends any repeat session: flags, scores, bounds and repeatX are all cleared and the watcher
     * is interrupted before STOP_REPEAT is broadcast.
     */
    private void exitRepeat() {
        isRepeater = false;
        isContinue = false;
        score.clear();
        repeatEnd = 0;
        repeatStart = 0;
        repeatX = 0;
        if (repeatListenrThread != null) {
            repeatListenrThread.interrupt();
            repeatListenrThread = null;
        }
        sendStopRepeatBroadcast();
        // If the watcher had paused playback at a segment end, playback is restarted here so
        // leaving repeat mode does not leave the track silently paused.
        if (isAutomaticStop){
            if (mediaPlayer != null){
                mediaPlayer.start();
                isAutomaticStop = false;
            }
        }
    }

    /**
     * Receivers use the time extra, in milliseconds, as the length of the wait before the next
     * repetition.
     */
    private void sendShowRepeatToastBroadcast(long time) {
        Intent intent = new Intent();
        intent.setAction("com.alvonor.yctlw.services.SHOW_REPEAT_TOAST");
        intent.putExtra("time", time);
        sendBroadcast(intent);
    }

    /**
     * 开始服务
     */
    // 服务接收intent
    @Override
    public void onStart(Intent intent, int startId) {

        android.util.Log.i("iii", "onStart");

        // Extras are checked in a fixed order and only the first match runs: repeat 1000 or 1001,
        // userRepeater 1002, CustomViewSuccess, MSG COMPLETION, fillQuestionPlay, fillQuestion,
        // and otherwise the general control path keyed by listPosition and MSG.
        if (intent != null) {
            // Starts plain segment repeat with a default wait factor of 0.25; if a session is
            // already running, its current bounds are broadcast before initRepeatParams replaces
            // them.
            if (intent.getIntExtra("repeat", -1) == 1000) {
                if (repeatX == 0) {
                    repeatX = 0.25;
                }
                if (isRepeater) {
                    repeatChange();
                }

                initRepeatParams(intent.getIntExtra("start", 0), intent.getIntExtra("end", 0), false);

            } else if (intent.getIntExtra("repeat", -1) == 1001) {
                // Repeat 1001 turns repeating off in both modes.
                userIsRepeater = false;
                exitRepeat();
            } else if (intent.getIntExtra("userRepeater", 0) == 1002) {
                // Type 0 leaves follow-read; any other value starts it, and -1 keeps the
                // previously chosen repetition count.
                int type = intent.getIntExtra("type", -1);
                if (type == 0) {
                    userIsRepeater = false;
                    repeatNum = -1;
                    exitRepeat();
                } else {

                    userIsRepeater = true;


                    //ToDo 跟读 段落
                    if (defaultLrcBean == null) {
                        // The downloader is built once and reused; a finished download stores the
                        // lyrics used for scoring reference text. This needs current to be a valid
                        // index into mp3Infos.
                        if (downLoaderLrcUtil == null) {
                            downLoaderLrcUtil = new DownLoaderLrcUtil();
                            downLoaderLrcUtil.setDownLoaderListener(new DownLoaderLrcUtil.DownLoaderListener() {
                                @Override
                                public void onComplete(LrcBean lrcBean) {
                                    defaultLrcBean = lrcBean;
                                }

                                @Override
                                public void onError(String error) {
                                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        downLoaderLrcUtil.downLoaderLrc(mp3Infos.get(current), 2);
                    }


                    if (type != -1) {
                        this.type = type;
                    }
                    // Follow-read needs a real pause for the user to speak, so the plain-repeat
                    // defaults 0 and 0.5 are replaced by 1.25.
                    if (repeatX == 0 || repeatX == 0.5) {
                        repeatX = 1.25;
                    }

                    // Sets the number of remaining repetitions for the segment, which the watcher,
                    // completion listener and scoring callback count down.
                    repeatNum = this.type;

                    // When no segment exists yet, one is taken from the lyric line around the
                    // current position; otherwise playback restarts at the existing start.
                    if (!isRepeater) {
                        int[] starAndEndTime = Utils.getStarAndEndTime(lrcBean, -1, currentTime, false);
                        isRepeater = true;
                        initRepeatParams(starAndEndTime[0], starAndEndTime[1], false);
                    } else {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                            mediaPlayer.seekTo(repeatStart);
                        }
                    }
                }
            } else if (intent.getBooleanExtra("CustomViewSuccess", false)) {
                // Resumes the player directly, without checking or clearing isPause.
                mediaPlayer.start();
            } else if (intent.getIntExtra("MSG", 0) == COMPLETION) {
                // Type 1 restarts follow-read from the first lyric segment (position 0); a missing
                // end of -1 becomes duration minus 200. Type 0 runs the normal completion logic.
                int type = intent.getIntExtra("type", 0);
                if (type != 0) {
                    if (type == 1){
                        int[] starAndEndTime = Utils.getStarAndEndTime(lrcBean, -1, 0, false);
                        repeatStart = starAndEndTime[0];
                        if (starAndEndTime[1] == -1){
                            repeatEnd = mediaPlayer.getDuration() - 200;
                        }else {
                            repeatEnd = starAndEndTime[1];
                        }

                        repeatNum = this.type;

                        repeatChange();

                        mediaPlayer.start();
                    }
                } else {
                    musicCompletion();
                }
            } else if (intent.getBooleanExtra("fillQuestionPlay", false)) {
                // Toggles the fill-in loop: a second request pauses, while the first stores the
                // bounds, and an end of -1 becomes duration minus 1000.
                if (fillQuestionPlay) {
                    fillQuestionPlay = false;

                    pause();
                } else {
                    fillQuestionPlay = true;
                    fillQuestionPlayStarTime = intent.getIntExtra("startTime", 0);
                    fillQuestionPlayEndTime = intent.getIntExtra("endTime", 0);
                    if (fillQuestionPlayEndTime == -1) {
                        fillQuestionPlayEndTime = mediaPlayer.getDuration() - 1000;
                    }
                    mediaPlayer.start();
                    mediaPlayer.seekTo(fillQuestionPlayStarTime);
                }
            } else if (intent.getBooleanExtra("fillQuestion", false)) {
                fillQuestion = intent.getBooleanExtra("fillQuestionModel", false);
            } else {
                // General control path: any command here ends the fill-in loop, and oldPath is
                // kept so a track change can restore the previous file.
                fillQuestionPlay = false;
                String oldPath = path;
                // 获取播放的位置
                current = intent.getIntExtra("listPosition", current);
                // Returns the shared list unchanged; an index past its end makes the command a
                // no-op.
                getAllMP3(this);
                if (mp3Infos == null || mp3Infos.size() <= current) {
                    return;
                } else {
                    //ToDo 下载路径
                    if (mp3Infos.get(current).downloadEntity != null){
                        // Path choice: the downloaded file if it exists, else the bean's local
                        // file if set and present, else the remote URL, which play() then refuses.
                        path = mp3Infos.get(current).downloadEntity.getFileurl();
                        File file = new File(path);
                        if (!file.exists()){
                            path = mp3Infos.get(current).getUrl();
                        }
                    }else {
                        path = mp3Infos.get(current).getFileurl();
                        if (TextUtils.isEmpty(path)){
                            path = mp3Infos.get(current).getUrl();
                        }else {
                            File file = new File(path);
                            if (!file.exists()){
                                path = mp3Infos.get(current).getUrl();
                            }
                        }
                    }
                }
                android.util.Log.i("MusicServier", current + "----");
                // 获取Activity传来的控制标志
                msg = intent.getIntExtra("MSG", 0);
                // 播放
                if (msg == PLAY_MSG) {
                    // When the track really changes, any repeat session is torn down and the old
                    // file is put back before the new track loads from its saved resume position.
                    if (!TextUtils.isEmpty(oldPath)) {
                        if (!oldPath.equals(path)) {
                            if (userIsRepeater) {
                                repeatNum = -1;
                                repeatX = 1;
                                exitRepeat();
                            } else {
                                if (isRepeater) {
                                    userIsRepeater = false;
                                    repeatNum = -1;
                                    repeatX = 0;
                                    exitRepeat();
                                }
                            }
                            // Puts the previous track's file back in place if a .tmp copy shows it
                            // was decoded for playback.
                            checkDeleteDecodeFile(oldPath);
                        }
                        // Playback resumes from the position MusicUtil has saved for this track
                        // rather than from zero.
                        currentTime = MusicUtil.getMusicSeek(mp3Infos.get(current));
                        play(currentTime, false);
                    } else {
                        if (isRepeater) {
                            userIsRepeater = false;
                            repeatNum = -1;
                            repeatX = 0;
                            exitRepeat();
                        }
                        currentTime = MusicUtil.getMusicSeek(mp3Infos.get(current));
                        play(currentTime, false);
                    }
                } else if (msg == PAUSE_MSG) {
                    // isAutomaticStop is cleared so a later exitRepeat will not restart playback
                    // the user paused.
                    pause();
                    isAutomaticStop = false;
                    fillQuestionPlay = false;
                } else if (msg == STOP_MSG) {
                    stop();
                } else if (msg == CONTINUE_MSG) {
                    resume();
                } else if (msg == PRIVIOUS_MSG) {
                    //上一首
                    checkDeleteDecodeFile(oldPath);
                    // The outgoing track's file is restored before previous() or next() changes
                    // path.
                    previous();
                    fillQuestionPlay = false;
                } else if (msg == NEXT_MSG) {
                    //下一首
                    checkDeleteDecodeFile(oldPath);
                    next();
                    fillQuestionPlay = false;
                } else if (msg == KUAIJIN) {
                    //快进
                    if (!isRepeater) {
                        // Skipping 10 s is ignored during repeat so the position stays inside the
                        // segment.
                        kuiJin();
                    }
                } else if (msg == KUAITUI) {
                    //快退
                    if (!isRepeater) {
                        kuiTui();
                    }
                } else if (msg == PROGRESS_CHANGE) {
                    // A user drag: in follow-read the segment containing the new position becomes
                    // the loop, and in plain repeat the session ends before seeking.
                    currentTime = intent.getIntExtra("progress", 0);
                    if (userIsRepeater) {

                        int[] starAndEndTime = Utils.getStarAndEndTime(lrcBean, -1, currentTime, true);
                        initRepeatParams(starAndEndTime[0], starAndEndTime[1], false);
                    } else {
                        if (isRepeater) {
                            userIsRepeater = false;
                            exitRepeat();
                            play(currentTime, true);
                        } else {
                            play(currentTime, true);
                        }
                    }
                } else if (msg == PLAYING_MSG) {
                    // Restarts the position polling loop, for example after a client has
                    // reconnected.
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * With isSeek the player, which must already be loaded, is only started and moved. Otherwise
     * the player is reset and prepared asynchronously, and PreparedListener finishes the start at
     * currentTime.
     */
    private void play(int currentTime, boolean isSeek) {
        android.util.Log.i("iii", "播放路径=" + path);
        // No path: the UI still gets the index and duration broadcasts so it can refresh, but
        // nothing loads.
        if (TextUtils.isEmpty(path)){
            sendMusicChangedBroadcast();
            sendMusicDurationBroadcast();
            return;
        }
        // Remote URLs are never streamed; the user is told the track is not downloaded.
        if (path.contains("http")) {
            sendMusicChangedBroadcast();
            sendMusicDurationBroadcast();
            Toast.makeText(getApplicationContext(), "该歌曲未下载", Toast.LENGTH_LONG).show();
            return;
        }
        // For files under /download/, and only when a .tmp sibling already exists, the file at
        // path is moved to path.tmp and CryptAES.decodeFile then writes from .tmp into path;
        // checkDeleteDecodeFile later moves .tmp back.
        if (path.contains("/download/")){
            File encryptFile = new File(path);
            if (encryptFile.exists()){
                encryptFile = new File(path);
                File decodeFile = new File(path + ".tmp");
                if (decodeFile.exists()){
                    encryptFile.renameTo(decodeFile);
                    CryptAES.decodeFile(decodeFile, new File(path) , "Service");
                }
            }
        }
        try {

            if (isSeek && mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                mediaPlayer.seekTo(currentTime);
                // Only a drag command gets DRAG_PROGRESS; seeks from skipping or repeat do not.
                if (msg == PROGRESS_CHANGE) {
                    sendDragProgessBroadcast();
                }
            } else {
                // Set before setup so setMusicList refuses to swap the list while this track is
                // loading.
                isPrepare = true;
                mediaPlayer.reset();// 把各项参数恢复到初始状态
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync(); // 进行缓冲
                // The listener carries the start position, because prepareAsync returns before the
                // player is ready.
                mediaPlayer.setOnPreparedListener(new PreparedListener(
                        currentTime));// 注册一个监听器
            }
        } catch (Exception e) {
            // Any setup failure clears the loading flag, so the list can be replaced again.
            isPrepare = false;
            Toast.makeText(getApplicationContext(), "网络连接出错，请重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * 暂停音乐
     */
    private void pause() {
        // Does nothing unless the player is playing; on a real pause the position is saved as the
        // resume point.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
            saveCurrentPlayInfo();
        }
    }

    /**
     * Starts playback only after pause() or the completion listener has marked it paused;
     * otherwise it has no effect.
     */
    final void resume() {
        if (isPause) {
            mediaPlayer.start();
            isPause = false;
            isAutomaticStop = false;
        }

    }

    public static boolean isPause() {
        return isPause;

    }


    /* 准备事件 */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        /**
         * Start position for this prepare, separate from the shared currentTime.
         */
        private int currentTime;

        public PreparedListener(int currentTime) {
            this.currentTime = currentTime;
        }

        /**
         * Saves the track as the latest one and records its duration on the bean, then starts,
         * seeks to the saved position, starts polling and broadcasts the new index and duration.
         * It ends by pausing, so a freshly loaded track waits at its position.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            // A bad index or bean only skips the bookkeeping; playback setup continues.
            try {
                isPrepare = false;
                MusicUtil.saveLastedMusic(getApplicationContext(), mp3Infos.get(current));
                getCurrentMusic(MusicPlayService.this).setDuration(mp.getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }

            mediaPlayer.start(); // 开始播放
            playError = 0;
            if (currentTime > 0) { // 如果音乐不是从头播放
                mediaPlayer.seekTo(currentTime);
            }
            handler.sendEmptyMessage(1);
            isPause = false;
            isFirstPlay = false;
            saveCurrentPlayInfo();

            sendMusicChangedBroadcast();
            sendMusicDurationBroadcast();

            // Lyrics used for scoring belong to the old track, so they are cleared and the next
            // follow-read request downloads them again.
            mediaPlayer.pause();
            defaultLrcBean = null;
        }

    }

    /**
     * Undoes onCreate: the call listener and all three receivers are removed, and the decoded file
     * is restored before the player is released.
     */
    @Override
    public void onDestroy() {
        //监听来电和挂断
        TelephonyManager tpm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(receiver);

        checkDeleteDecodeFile(path);


        // Setting the field to null also ends the Handler's polling loop and makes the static
        // accessors see no player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            isFirstPlay = true;
        }
        isRepeater = false;
        repeatStart = 0;
        repeatEnd = 0;
        saveCurrentPlayInfo();

        unregisterReceiver(myReceiver);
        unregisterReceiver(mySysReceiver);
    }

    /**
     * Without force a null lyric set is ignored, so an empty load does not wipe lyrics already in
     * use; force allows clearing it.
     */
    public static void setLrcBean(LrcBean lrcBean, boolean force) {
        if (force) {
            MusicPlayService.lrcBean = lrcBean;
        } else {
            if (lrcBean != null) {
                MusicPlayService.lrcBean = lrcBean;
            }
        }
    }

    /**
     * An empty lyric list is stored as null, which makes the watcher use timed pauses instead of
     * scoring.
     */
    public static void setDefaultLrcBean(LrcBean lrcBean) {
        if (lrcBean == null || lrcBean.items.size() == 0) {
            defaultLrcBean = null;
        } else {
            defaultLrcBean = lrcBean;
        }

    }

    /**
     * Reverses play()'s decoding step: when path.tmp exists, it is moved back over path so the
     * file returns to its stored form.
     */
    private void checkDeleteDecodeFile(String path) {
        android.util.Log.d("ppppp", " checkDeleteDecodeFile " +path);

            File decodeFile = new File(path+".tmp");
            if (decodeFile.exists()){
                File encodeFile = new File(path);
                try {
                    encodeFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                decodeFile.renameTo(encodeFile);
            }

    }

    /**
     * 上一首
     */
    private void previous() {

        // Mode 4 picks any index, possibly the same one. Otherwise the index steps back and wraps
        // to the last track only in mode 2; for example index 0 in a 5-track list becomes 4, while
        // other modes show a message and stay at 0 without playing.
        if (status == 4) { // 随机播放
            current = getRandomIndex(mp3Infos.size());
        } else { // 顺序播放/单曲循环(manually)
            current--;
            if (current < 0) {
                if (status == 2) { // 列表循环
                    current = mp3Infos.size() - 1;
                } else {
                    Toast.makeText(this, "已经是第一首歌", Toast.LENGTH_SHORT).show();
                    current = 0;
                    return;
                }
            }
        }

        // Same path choice as the general control path in onStart: the downloaded file, then the
        // local file, then the remote URL.
        if (mp3Infos.get(current).downloadEntity != null){
            path = mp3Infos.get(current).downloadEntity.getFileurl();
            File file = new File(path);
            if (!file.exists()){
                path = mp3Infos.get(current).getUrl();
            }
        }else {
            path = mp3Infos.get(current).getFileurl();
            if (TextUtils.isEmpty(path)){
                path = mp3Infos.get(current).getUrl();
            }else {
                File file = new File(path);
                if (!file.exists()){
                    path = mp3Infos.get(current).getUrl();
                }
            }
        }



        // Leaves any repeat session before loading, so old segment bounds never apply to the new
        // track.
        currentTime = MusicUtil.getMusicSeek(mp3Infos.get(current));
        if (userIsRepeater) {
            exitRepeat();
            play(currentTime, false);
        } else {
            if (isRepeater) {
                userIsRepeater = false;
                exitRepeat();
                play(currentTime, false);
            } else {
                play(currentTime, false);
            }
        }

    }

    /**
     * 下一首
     */
    private void next() {

        // Mirror of previous(): mode 2 wraps from the last index to 0, and other sequential modes
        // show a message and stay on the last index; with 5 tracks, index 4 stays 4.
        if (status == 4) { // 随机播放
            current = getRandomIndex(mp3Infos.size());
        } else { // 顺序播放 /单曲循环(manually)
            current++;
            if (current >= mp3Infos.size()) {
                if (status == 2) { // 列表循环
                    current = 0;
                } else {
                    Toast.makeText(this, "已经是最后一首歌", Toast.LENGTH_SHORT).show();
                    current = mp3Infos.size() - 1;
                    return;
                }
            }
        }

        // Same three-step path choice as in previous().
        if (mp3Infos.get(current).downloadEntity != null){
            path = mp3Infos.get(current).downloadEntity.getFileurl();
            File file = new File(path);
            if (!file.exists()){
                path = mp3Infos.get(current).getUrl();
            }
        }else {
            path = mp3Infos.get(current).getFileurl();
            if (TextUtils.isEmpty(path)){
                path = mp3Infos.get(current).getUrl();
            }else {
                File file = new File(path);
                if (!file.exists()){
                    path = mp3Infos.get(current).getUrl();
                }
            }
        }


        // Starts from the saved resume point, and follow-read and plain repeat both end.
        currentTime = MusicUtil.getMusicSeek(mp3Infos.get(current));
        if (userIsRepeater) {
            userIsRepeater = false;
            exitRepeat();
            play(currentTime, false);
        } else {
            if (isRepeater) {
                userIsRepeater = false;
                exitRepeat();
                play(currentTime, false);
            } else {
                play(currentTime, false);
            }
        }

    }

    /**
     * Replaces the shared list in place and persists it with the fragment id; the running track is
     * paused but current is not changed.
     */
    public static void setMusicList(ArrayList<MusicBean> musicList, int fragmentId, Context context) {
        mFragmentId = fragmentId;
        // Refused while a track is preparing, because onPrepared indexes mp3Infos with current.
        if (isPrepare){
            return;
        }
        mp3Infos.clear();
        mp3Infos.addAll(musicList);
        Utils.setPlayMusicBeans(context, musicList);
        Utils.setPlayFragmentId(context, fragmentId);
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
        }
    }

    public static int getFragmentId() {
        return mFragmentId;
    }

    public static boolean getIsUserRepeat() {
        return userIsRepeater;
    }

    public static boolean getIsRepeat() {
        return isRepeater;
    }

    public static int getRepeatStartTime() {
        return repeatStart;
    }

    public static int getRepeatEndTime() {
        return repeatEnd;
    }

    /**
     * Wait factor between repetitions, read when each pause is computed.
     */
    public static void setRepeatX(double repeatX) {
        android.util.Log.i("Servier", "时间倍数=" + repeatX);
        MusicPlayService.repeatX = repeatX;
    }

    public static double getRepeatX() {
        return repeatX;
    }


    /* 停止音乐 */
    private void stop() {
        // After stop() the player must be prepared again, which a later play with isSeek false
        // does through reset and prepareAsync.
        Toast.makeText(getApplicationContext(), "Stop", Toast.LENGTH_SHORT).show();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isFirstPlay = true;
        }
        saveCurrentPlayInfo();
    }

    /**
     * Receives CTL_ACTION: control values 1 to 4 select the play mode used by musicCompletion,
     * previous and next; any other value keeps the mode, which is saved again either way.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int control = intent.getIntExtra("control", -1);
            switch (control) {
                case 1:
                    status = 1;
                    break;
                case 2:
                    status = 2;
                    break;
                case 3:
                    status = 3;
                    break;
                case 4:
                    status = 4;
                    break;
                default:
                    break;
            }
            MusicUtil.savePlayMode(context, status);
        }
    }

    /**
     * 电话状态监听
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Ringing and answered calls both remember whether music was playing and pause; going idle
        // resumes only in that case, so a paused track stays paused after the call.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                //当电话挂断，重新播放音乐
                case TelephonyManager.CALL_STATE_IDLE:
                    System.out.println("挂断");
                    if (isCallMusicState) {
                        resume();
                    }

                    break;
                //当电话接听暂停音乐播放
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("接听");
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        isCallMusicState = true;
                    } else {
                        isCallMusicState = false;
                    }
                    pause();

                    break;
                // 当电话响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    System.out.println("响铃:来电号码" + incomingNumber);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        isCallMusicState = true;
                    } else {
                        isCallMusicState = false;
                    }
                    pause();
                    break;
            }
        }
    };

    /**
     * 拨打电话广播接收器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Only logs outgoing calls; the pause itself comes from phoneStateListener when the call
        // goes off-hook.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                System.out.println("拨出");
            }
        }
    };

    /* 快进 */
    private void kuiJin() {
        // Jumps 10 s ahead while playing; a target past the end is ignored, so at 175000 of 180000
        // nothing happens.
        if (mediaPlayer.isPlaying()) {
            int seekTime = mediaPlayer.getCurrentPosition(); // 获取当前的播放位置
            seekTime = seekTime + 10000;
            if (seekTime > mediaPlayer.getDuration()) {
                return;
            }
            play(seekTime, true);
        }
    }

    /* 快退 */
    private void kuiTui() {
        // Jumps 10 s back while playing; a negative target is ignored rather than clamped, so at
        // 6000 nothing happens.
        if (mediaPlayer.isPlaying()) {
            int seekTime = mediaPlayer.getCurrentPosition(); // 获取当前的播放位置
            seekTime = seekTime - 10000;
            if (seekTime < 0) {
                return;
            }
            play(seekTime, true);
        }
    }

    /**
     * When a media scan starts and the user directory is smaller than at service creation, the
     * service stops itself; the baseline is not updated afterwards.
     */
    public class MySysReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {//MEDIA SCANNER FINISHED扫描完成
            } else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction())) {//MEDIA SCANNER STARTED扫描开始
                long newSize = getDirSize();
                if (dirSize > newSize) {
                    context.stopService(new Intent(context, MusicPlayService.class));
                }
            }
        }

    }

    /**
     * 保存当前播放音乐的信息
     */
    private void saveCurrentPlayInfo() {
        // Saves the URL and position only when current is a valid index.
        if (mp3Infos != null && current >= 0 && current < mp3Infos.size()) {
            MusicUtil.setLastPlayMusicUri(getApplication(), mp3Infos.get(current).getUrl());

            MusicUtil.setLastPlayProgress(getApplication(), currentTime);
        }
    }

    /**
     * 获取当前播放的音乐
     *
     * @param context
     * @return
     */

    public static MusicBean getCurrentMusic(Context context) {
        // Returns null for an empty list or an index past the end.
        if (!mp3Infos.isEmpty() && current < mp3Infos.size()){
            return mp3Infos.get(current);
        }
        return null;
    }

    public static LrcBean getLrcBean() {
        return lrcBean;
    }

    public static boolean isFirstPlay() {
        return isFirstPlay;
    }

    public static int getPlayMode() {
        return status;
    }


    /**
     * Uses FileInputStream.available(), which for a local file is its remaining byte count;
     * directories, missing files and read errors count as 0.
     */
    private long getFileSize(File file) {
        long size = 0;
        if (file != null && file.isFile()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return size;
    }

    /**
     * Sums only files directly in the user directory; subdirectories count as 0 because
     * getFileSize needs a plain file.
     */
    private long getDirSize() {
        Environment.getExternalStorageDirectory();
        File root = new File(MusicUtil.getUserDir());
        long size = 0;
        if (root.exists() && root.isDirectory()) {
            File[] files = root.listFiles();
            for (int i = 0; i < files.length; i++) {
                size += getFileSize(files[i]);
            }
        }
        return size;
    }

    /**
     * 音乐播放完成后，根据设置做出反应
     */
    private void musicCompletion() {
        // Decides what follows a finished track. Without an error, repeat replays the segment,
        // mode 1 replays the same track, mode 2 wraps around the list, mode 3 stops after the last
        // track and mode 4 picks at random.
        if (playError == 0) {
            //ToDo 重复播放
            if (isRepeater) {
                // Seek-only replay; the player is started again by play() with isSeek true.
                play(repeatStart, true);
            } else {

                // After completion, start() plays the same track again from its beginning.
                if (status == 1) {
                    mediaPlayer.start();
                } else if (status == 2) { // loop all
                    // The finished track's file is restored before the index moves on.
                    checkDeleteDecodeFile(path);

                    current++; // play the next
                    if (current > mp3Infos.size() - 1) { // current is set to the first in
                        // the list
                        current = 0;
                    }

                    initPath(status);
                } else if (status == 3) { // loop once

                    checkDeleteDecodeFile(path);

                    // In mode 3 the index stops advancing at the end: the player rewinds and
                    // current becomes 0 without loading the first track.
                    current++; // play the next

                    if (current <= mp3Infos.size() - 1) {
                        initPath(status);
                    } else {
                        mediaPlayer.seekTo(0);
                        current = 0;
                    }
                } else if (status == 4) {
                    // lastPth keeps the old path so initPath can restore it unless the random pick
                    // returns the same track.
                    current = getRandomIndex(mp3Infos.size());
                    System.out.println("currentIndex ->" + current);
                    lastPth = path;
                    initPath(status);
                }
            }
        } else {
            // After an error the player is paused and the loading flag cleared; while repeating,
            // nothing is done here.
            if (!isRepeater) {
                pause();
                isPrepare = false;
            }
        }
    }

    /**
     * 初始化路径
     */
    private void initPath(int status) {
        // Takes the download entity's file or the bean's URL without checking that the file
        // exists, then plays from the saved resume point.
        MusicBean music = mp3Infos.get(current);
        if (music.downloadEntity != null){
            path = music.downloadEntity.getFileurl();
        }else {
            path = music.getUrl();
        }
        if (status == 4) { // 随机
            if (!TextUtils.equals(lastPth, path)) {
                checkDeleteDecodeFile(lastPth);
            }

        }
        currentTime = MusicUtil.getMusicSeek(mp3Infos.get(current));
        play(currentTime, false);
    }


    /**
     * 获取所有MP3歌曲集
     */
    public static List<MusicBean> getAllMP3(Context context) {

        // Returns the shared list itself, so callers see later changes from setMusicList; the
        // context is not used.
        return mp3Infos;
    }

    /**
     * Created on the first follow-read request and reused afterwards.
     */
    private DownLoaderLrcUtil downLoaderLrcUtil;
    /**
     * Cached by sendMusicDurationBroadcast and used to bound the history resume point.
     */
    private int duration;

    /**
     * True while the watcher, not the user, has paused playback at a segment end; exitRepeat uses
     * it to restart playback.
     */
    private boolean isAutomaticStop;
    /**
     * Watcher loop: every 100 ms it compares the polled currentTime with repeatEnd, and at the end
     * it pauses, waits or scores, then seeks back to repeatStart and resumes.
     */
    private Runnable repeatListenrRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                while (isRepeater) {

                    Thread.sleep(100);

                    if (currentTime >= repeatEnd) {
                        if (mediaPlayer != null) {
                            pause();
                            isAutomaticStop = true;

                            // With lyrics loaded and isContinue set, the engine scores the user
                            // instead of a timed pause. isSpeech makes sure only one scoring run
                            // starts per segment end, and the loop continues without seeking until
                            // onResult resumes playback.
                            if (userIsRepeater) {
                                if (defaultLrcBean != null) {
                                    if (isContinue) {
                                        if (isSpeech) {
                                            isSpeech = false;
                                            double time = repeatEnd - repeatStart;
                                            long sleepTime = (long) (time * repeatX);
                                            // Adding 100 ms looks up the lyric line just inside
                                            // the segment start, which is the text the user is
                                            // expected to read.
                                            String speech = Utils.getLrcString(defaultLrcBean, repeatStart + 100);
                                            android.util.Log.d("Service","speech=" + speech + "lrcBean=" + new Gson().toJson(defaultLrcBean));
                                            stopToast = true;
                                            startEngine(speech,sleepTime);
                                        }
                                        continue;
                                    }

                                }


                                // Timed follow-read: broadcasts the wait, sleeps segment times
                                // repeatX and counts one repetition. When the count runs out, the
                                // next lyric segment after repeatStart becomes the loop, with -1
                                // meaning the track end, and the count restarts from type.
                                double time = repeatEnd - repeatStart;
                                long sleepTime = (long) (time * repeatX);

                                sendShowRepeatToastBroadcast(sleepTime);

                                Thread.sleep(sleepTime);
                                repeatNum = repeatNum - 1;
                                if (repeatNum <= 0) {

                                    int[] starAndEndTime = Utils.getStarAndEndTime(lrcBean, repeatStart, currentTime, true);

                                    repeatStart = starAndEndTime[0];

                                    if (starAndEndTime[1] == -1) {
                                        repeatEnd = mediaPlayer.getDuration();
                                    } else {
                                        repeatEnd = starAndEndTime[1];
                                    }


                                    repeatNum = type;



                                    repeatChange();
                                }
                            } else {
                                // Plain repeat waits 500 ms for factor 0.5, otherwise segment
                                // times repeatX; a factor of 0 replays at once.
                                if (repeatX == 0.5) {
                                    Log.i("repeatX", "repeat=" + repeatX);
                                    Thread.sleep(500);
                                } else {
                                    double time = repeatEnd - repeatStart;
                                    long sleepTime = (long) (time * repeatX);

                                    Thread.sleep(sleepTime);
                                }

                            }
                            // Every branch that reaches here reloops from the current start, which
                            // follow-read may just have moved.
                            mediaPlayer.seekTo(repeatStart);
                            resume();
                        }
                    }
                }
                // 循环正常结束时不重置跟读状态
                return;
            } catch (Exception e) {
                // 线程被中断或播放器不可用时退出
            }

            // Reached only through an exception, usually the interrupt from exitRepeat,
            // initRepeatParams or the completion listener, so the next session can start the
            // engine again.
            isSpeech = true;

        }
    };

    /**
     * Gate for starting one scoring run: the watcher clears it when it starts the engine, and a
     * result, an engine error or a stopped watcher sets it again.
     */
    boolean isSpeech = true;

    /**
     * Cancels the prompt toast and both timers; used when the engine reports an error and
     * follow-read falls back to timed pauses.
     */
    final void cancelSpeechToast() {
        if (speechToast != null) {
            speechToast.cancel();
            speechToast = null;
        }
        if (speechTimer != null) {
            speechTimer.cancel();
            speechTimer = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Sends the current segment bounds so the UI can move its markers.
     */
    final void repeatChange() {
        Intent intent = new Intent();
        intent.putExtra("repeatStart", repeatStart);
        intent.putExtra("repeatEnd", repeatEnd);
        intent.setAction(REPEAT_CHANGE);
        sendBroadcast(intent);
    }

    /**
     * Includes userIsRepeater so receivers can tell follow-read from plain repeat.
     */
    private void sendStartRepeatBroadcast(int start) {
        Intent intent = new Intent();
        intent.putExtra("startProgress", start);
        intent.putExtra("endProgress", repeatEnd);
        intent.putExtra("userIsRepeater", userIsRepeater);
        intent.setAction("com.yctlw.ycwy.action.START_REPEAT");
        sendBroadcast(intent);
    }

    private void sendStopRepeatBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.action.STOP_REPEAT");
        sendBroadcast(intent);
    }

    /**
     * The index lets receivers look the new track up in the shared list.
     */
    private void sendMusicChangedBroadcast() {
        Intent intent = new Intent(UPDATE_ACTION);
        intent.putExtra("current", current);
        sendBroadcast(intent); // 通知播放器更新进度条和文本等内容
    }


    private void sendMusicDurationBroadcast() {
        //发送音乐总时间长广播
        Intent durationIntent = new Intent();
        durationIntent.setAction(MUSIC_DURATION);
        // Stores the duration in the duration field as a side effect; the history upsert uses it
        // to bound positions.
        duration = mediaPlayer.getDuration();
        durationIntent.putExtra("duration", duration);
        durationIntent.putExtra("currentTime", currentTime);
        sendBroadcast(durationIntent);
    }

    /**
     * Carries no extras; it only tells receivers that a user drag has been applied.
     */
    private void sendDragProgessBroadcast() {
        Intent intent = new Intent();
        intent.setAction(DRAG_PROGRESS);
        sendBroadcast(intent);
    }



    /**
     * 发送当前播放进度广播，并记录播放历史
     */
    public void sendMusicProgressChanedBroadcast() {
        // While repeating, a position before the segment start is reported, and stored, as the
        // start.
        if (isRepeater) {

            if (currentTime < repeatStart) {
                currentTime = repeatStart;
            }


        }
        Intent intent = new Intent();
        intent.setAction(MUSIC_CURRENT);
        intent.putExtra("currentTime", currentTime);
        sendBroadcast(intent);



        // Upserts one history row per track id, skipping positions outside 1 to duration; this
        // runs on every 100 ms poll.
        if (historyDao != null && mp3Infos != null && mp3Infos.size() > current){
            MusicBean musicBean = mp3Infos.get(current);
            if (currentTime > 0 && currentTime <= duration && musicBean != null && !TextUtils.isEmpty(musicBean.getId())){
                MusicHistory musicHistory = new MusicHistory();
                musicHistory.setMid(musicBean.getId());
                // Within the last 3 s the resume point is saved as 0; with a 200000 ms track,
                // 198500 stores 0 so the next play starts from the top.
                int seek = currentTime > duration - 3000 ? 0 : currentTime;
                musicHistory.setSeek(seek);

                List<MusicHistory> musicHistories = historyDao.queryBuilder().where(MusicHistoryDao.Properties.Mid.eq(musicBean.getId())).build().list();
                if (musicHistories != null && musicHistories.size() > 0){
                    MusicHistory history = musicHistories.get(0);
                    history.setSeek(seek);
                    historyDao.update(history);
                }else {
                    historyDao.insert(musicHistory);
                }
            }
        }
    }

    /**
     * Scores of each scored attempt in the current session, cleared by exitRepeat and by engine
     * errors, and sent with the completion broadcast.
     */
    ArrayList<Integer> score = new ArrayList<>();

    /**
     * Sent when the last repetition of the final segment has been scored, with all session scores
     * and the last score.
     */
    final void sendMusicCompletionBroadcast(int overall) {
        Intent durationIntent = new Intent();
        durationIntent.putIntegerArrayListExtra("score", score);
        durationIntent.putExtra("overall", overall);
        durationIntent.setAction(MUSIC_COMPLETION);
        sendBroadcast(durationIntent);
    }

    /**
     * Sent after each scored attempt with that attempt's score.
     */
    final void sendOverallBroadcast(int overall) {
        Intent intent = new Intent();
        intent.putExtra("overall", overall);
        intent.setAction("com.yctlw.ycwy.action.MUSIC_OVERALL");
        sendBroadcast(intent);
    }

    public static int getCurrentTime(){
        return currentTime;
    }

    /**
     * Prompt timer: created in startEngine, started from onBegin, refreshing the toast every 100
     * ms and stopping the engine when it runs out.
     */
    CountDownTimer countDownTimer;
    SingEngine mEngine;
    /**
     * Configures the engine off the main thread: WAV audio, cloud scoring, volume reporting off,
     * VAD off. A failure is only printed and leaves follow-read without scoring.
     */
    private void initEngine(){

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    mEngine = SingEngine.newInstance(MusicPlayService.this.getApplicationContext());
                    mEngine.setListener(mResultListener);
                    mEngine.setAudioType(AudioTypeEnum.WAV);
                    mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    mEngine.setLogLevel(4L);
                    mEngine.disableVolume();
                    mEngine.setOpenVad(false, null);
                    JSONObject initjson = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    mEngine.setNewCfg(initjson);
                    mEngine.createEngine();

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
        thread.start();
    }

    /**
     * Starts a sentence-scoring recording of refText into engine.wav under the user directory. On
     * the main thread it replaces the countdown timer with one lasting time ms, which keeps the
     * prompt visible and then stops the engine so a result follows. The timer itself starts only
     * in onBegin.
     */
    private void startEngine(String refText, long time){
        try {
            JSONObject coreConfig = new JSONObject();
            coreConfig.put("coreType", "en.sent.score");
            coreConfig.put("refText", refText);
            coreConfig.put("rank", 100);
            coreConfig.put("phdet", 1);
            mEngine.setWavPath(MusicUtil.getUserDir() + "SSound/" + "engine.wav");
            JSONObject json = mEngine.buildStartJson("guest", coreConfig);
            mEngine.setStartCfg(json);
            mEngine.start();

            new Handler(Looper.getMainLooper()).post(()->{
                if (countDownTimer != null){
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (speechToast == null) {
                    speechToast = Toast.makeText(getApplicationContext(), "请跟读...", Toast.LENGTH_LONG);
                    speechToast.setGravity(Gravity.CENTER, 0, 0);
                }

                // For example time 5000 refreshes the prompt about 50 times before engine.stop is
                // called.
                countDownTimer = new CountDownTimer(time,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        speechToast.show();
                    }

                    @Override
                    public void onFinish() {
                        mEngine.stop();
                    }
                };
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Lets the watcher use scoring instead of timed pauses; engine errors and exitRepeat set it to
     * false.
     */
    boolean isContinue = false;
    /**
     * Set by the watcher before each run so onBegin starts the countdown only once per run.
     */
    boolean stopToast = true;
    /**
     * Engine callbacks arrive off the main thread, so every callback that acts on the UI or player
     * posts its work to the main looper.
     */
    ResultListener mResultListener = new ResultListener() {
        @Override
        public void onBegin() {
            new Handler(Looper.getMainLooper()).post(()->{
                if (stopToast) {
                    stopToast = false;
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                }
            });
        }

        // Each result counts one repetition. Before the last repetition the same segment replays.
        // On the last one, a segment ending at duration minus 500 sends the completion broadcast;
        // any other segment advances to the next lyric segment with a fresh count.
        @Override
        public void onResult(JSONObject jsonObject) {
            new Handler(Looper.getMainLooper()).post(()->{
                SSoundWordResultGson resultGson = new Gson().fromJson(jsonObject.toString(), new TypeToken<SSoundWordResultGson>(){}.getType());
                int overall = resultGson.result.overall;
                score.add(overall);
                repeatNum = repeatNum - 1;
                sendOverallBroadcast(overall);
                if (repeatNum <= 0){
                    // Matches only an end set by the advance below, where a final lyric segment
                    // with end -1 becomes duration minus 500.
                    if (repeatEnd == mediaPlayer.getDuration() - 500){
                        stopToast = false;
                        sendMusicCompletionBroadcast(overall);

                    }else {

                        int[] starAndEndTime = Utils.getStarAndEndTime(lrcBean, repeatStart, currentTime, true);

                        repeatStart = starAndEndTime[0];

                        if (starAndEndTime[1] == -1) {
                            repeatEnd = mediaPlayer.getDuration() - 500;
                        } else {
                            repeatEnd = starAndEndTime[1];
                        }


                        repeatNum = type;

                        repeatChange();
                        isSpeech = true;
                        mediaPlayer.seekTo(repeatStart);
                        resume();
                    }

                }else {
                    // More repetitions remain, so the segment replays and isSpeech allows the
                    // watcher to start the next scoring run.
                    isSpeech = true;
                    mediaPlayer.seekTo(repeatStart);
                    resume();
                }
            });


        }

        @Override
        public void onFrontVadTimeOut() {

        }

        @Override
        public void onBackVadTimeOut() {

        }

        @Override
        public void onReady() {

        }

        @Override
        public void onRecordingBuffer(byte[] bytes, int i) {

        }

        @Override
        public void onUpdateVolume(int i) {

        }

        // A non-zero end code, for example with no network, drops to plain follow-read: scores are
        // cleared, isContinue is set to false so the watcher uses timed pauses, and the prompt and
        // timers are cancelled.
        @Override
        public void onEnd(int i, String s) {
            new Handler(Looper.getMainLooper()).post(()->{
                if (i != 0){
                    Toast.makeText(getApplicationContext(), "没有网络,已进入普通跟读模式", Toast.LENGTH_LONG).show();
                    score.clear();
                    isSpeech = true;
                    isContinue = false;
                    cancelSpeechToast();
                }
            });
        }

        @Override
        public void onPlayCompeleted() {

        }

        @Override
        public void onRecordLengthOut() {

        }

        @Override
        public void onRecordStop() {

        }
    };

    /**
     * Repetitions left for the current segment; -1 when no counted session is running.
     */
    int repeatNum = -1;
    /**
     * Repetitions per segment chosen by the last 1002 request; each new segment starts its count
     * from here.
     */
    int type;
}
