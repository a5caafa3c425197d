/*
 * Plays a nested list, where each OnlineUtils group holds a course list of tracks, fetching a
 * track's lyric file and audio on demand before preparing the player. Loading runs checkLrc, then
 * iniMediaPlayerFile, then playerPrepare; the lyric downloader and the music download callback
 * rejoin that path, and onPrepared starts sound only when downPlayer is set. The stored setType
 * picks the mode: 0 plays each track once, 1 three times, and 2 loops each lyric sentence, pausing
 * after it and speaking its text through the synthesizer on the last pass. Positions, pass counts,
 * sentence bounds and the download flags are shared by the binder, the listeners and the handler.
 */
package com.alvonor.yctlw.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.xs.utils.LogUtil;
import com.alvonor.yctlw.DownMusicManager;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.tree.TreeHelper;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PlayMusicService extends Service implements InterfaceUtil.OnDownCompletedListener {

    private MediaPlayer player;  //播放器对象

    private DownMusicManager downMusicManager;  //下载器
    private DownLoaderLrcUtil downLoaderLrcUtil;  //歌词下载工具类

    private String uId;  //登录的用户id

    private List<OnlineUtils> onlineUtils;  //所有需要播放的歌曲信息
    private String mId;  //歌曲id
    private int parentPosition = 0;  //当前播放父目录的位置
    private int childPosition = 0;   //当前播放子目录的位置

    /**
     * In mode 0 it is set to 1; in mode 2 it counts repeats of the current sentence rather than of
     * the whole track.
     */
    private int playNum = 3;  //剩余播放遍数

    private boolean isPlayerNow;  //是否开始播放
    /**
     * While true, the next play request locates and loads the current track instead of resuming;
     * nextMusic and the failure paths set it back to true.
     */
    private boolean firstPlay = true;  //是否是第一次播放
    /**
     * Tells onPrepared to start playback; a prepare with this flag false leaves the player ready
     * but silent.
     */
    private boolean downPlayer;  //下载完之后是否播放
    /**
     * Set when the track ends during the last pass of a sentence in mode 2, so the spoken text is
     * followed by the next track rather than the next sentence.
     */
    private boolean isCompletion;  //语音合成完是否播放下一首

    private SyntheticAudio syntheticAudio;  //合成语音

    private boolean isDown;  //是否正在下载

    private TextView downTv;  //下载的textView

    /**
     * Bounds in milliseconds of the sentence looped in mode 2, filled in by initLrcTime.
     */
    private int startTime;
    private int endTime;

    private int setType;  //设置类型

    private LrcBean lrcBean;

    /**
     * Lets checkLrc give up once it has skipped as many tracks in a row as the whole list holds,
     * instead of recursing without end.
     */
    private int skipCount;  //连续跳过的歌曲数

    /**
     * The end and an error of the speech both go on the same way, so a failed synthesis does not
     * stall the sentence loop.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(MediaPlayer player) {
            syntheticAudioCompleted();
        }

        @Override
        public void onError(String message) {
            syntheticAudioCompleted();
        }
    };

    /**
     * One+One 模式下逐句循环播放的定时检查
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is a 100 ms poll that pauses at the end of the current sentence; message 2
            // replays the sentence or, on the last pass, speaks it.
            if (msg.what == 1) {
                if (setType != 2 || player == null || !player.isPlaying()) {
                    return;
                }

                if (player.getCurrentPosition() >= endTime) {
                    player.pause();
                    // The gap before a repeat is a quarter of the sentence length: a sentence from
                    // 2000 to 6000 ms pauses for 1000 ms.
                    handler.sendEmptyMessageDelayed(2, (long) ((endTime - startTime) * 0.25));
                }
                // Removing pending polls first keeps a single poll chain alive even when message 1
                // is sent from several places.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 100);
            } else if (msg.what == 2) {
                if (playNum == 1) {
                    String txt = Utils.getLrcString(lrcBean, startTime);
                    // On the last pass the sentence is spoken instead of replayed;
                    // syntheticAudioCompleted then moves on.
                    syntheticAudio.startSpeaking(txt, syntheticAudioListener);
                } else {
                    playNum--;
                    player.seekTo(startTime);
                    player.start();
                    handler.sendEmptyMessage(1);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Ids, mode and synthesizer are set while no list has been given, or when the client
        // passes isChange; other binds only get a new binder.
        boolean isChange = intent.getBooleanExtra("isChange", false);

        if (onlineUtils == null || isChange) {
            mId = intent.getStringExtra("mId");

            uId = intent.getStringExtra("uId");

            setType = SharedPreferencesUtil.getPlayerSet(getApplicationContext(), uId);

            syntheticAudio = SyntheticAudio.createSynthesizer(getApplicationContext());


        }
        return new PlayBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();

        downMusicManager = new DownMusicManager(getApplication());

        downLoaderLrcUtil = new DownLoaderLrcUtil();

        // onBind runs after onCreate, so uId is still unset here and onBind reads the mode again
        // with the bound user id.
        setType = SharedPreferencesUtil.getPlayerSet(getApplicationContext(), uId);

        player.setOnCompletionListener(mediaPlayer -> {  //播放完成
            if (setType == 0) {  //播放器切换类型(一遍式)
                //加载下一首音乐
                nextMusic();
            } else if (setType == 1) {  //三遍式
                if (playNum == 1) {  //加载下一首音乐
                    nextMusic();
                } else {  // 开始重播
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    playNum--;
                }
            } else if (setType == 2) {  //One+One
                if (playNum == 1) {
                    // The track ended inside its last sentence on the last pass, so after speaking
                    // it the next track follows.
                    isCompletion = true;
                    String txt = Utils.getLrcString(lrcBean, startTime);
                    syntheticAudio.startSpeaking(txt, syntheticAudioListener);
                } else {

                    // The track ran out before the poll reached endTime; waiting the sentence
                    // length before message 2 stands in for the pause between repeats.
                    handler.sendEmptyMessageDelayed(2, endTime - startTime);
                }
            }
        });

        player.setOnPreparedListener(mediaPlayer -> {  //准备就绪
            LogUtil.d("准备完成" + downPlayer);
            // Clearing the flag means a later prepare without a new play request stays silent.
            if (downPlayer) {
                downPlayer = false;
                firstPlay = false;
                player.start();
                if (setType == 2) {
                    // In mode 2 playback is aligned to the start of the sentence at the current
                    // position and the poll chain starts.
                    initLrcTime(player.getCurrentPosition());
                    mediaPlayer.seekTo(startTime);
                    handler.sendEmptyMessage(1);
                }
            }
        });

        player.setOnErrorListener((mediaPlayer, what, extra) -> {
            LogUtil.d("播放错误" + what);
            return false;
        });


        // 下载器监听器
        downLoaderLrcUtil.setDownLoaderListener(new DownLoaderLrcUtil.DownLoaderListener() {
            @Override
            public void onError(String msg) {
                // Only One+One needs the lyric: the other modes go on as with a lyric without
                // lines and play the audio. One+One ends the load, so the next play starts it again.
                if (setType == 2) {
                    isDown = false;
                    firstPlay = true;
                } else {
                    onComplete(null);
                }
            }

            @Override
            public void onComplete(LrcBean lrcBean) {   //下载完成
                PlayMusicService.this.lrcBean = lrcBean;
                if (setType == 2) {
                    // With no lyric lines mode 2 has nothing to loop, so the track is skipped and
                    // clients are told.
                    if (PlayMusicService.this.lrcBean == null || PlayMusicService.this.lrcBean.items == null || PlayMusicService.this.lrcBean.items.size() <= 0) {
                        nextMusic();
                        SendBroadcastUtil.sendServiceSkipMusic(getApplicationContext());
                    } else {
                        iniMediaPlayerFile();
                    }
                } else {
                    iniMediaPlayerFile();
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        // Clearing queued messages first keeps a delayed poll or replay from touching the released
        // player.
        handler.removeCallbacksAndMessages(null);
        if (syntheticAudio != null) syntheticAudio.stopSpeaking();
        player.release();
        super.onDestroy();
    }

    private void syntheticAudioCompleted() {
        if (isCompletion) {
            nextMusic();
            isCompletion = false;
        } else {
            // Looking 500 ms past the old end finds the following sentence, e.g. an end of 6000
            // looks at 6500, and its loop restarts with three passes.
            initLrcTime(endTime + 500);
            playNum = 3;
            player.seekTo(startTime);
            player.start();
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onError() {
        // The audio can't be had: the load ends, so the next play starts it again.
        isDown = false;
        firstPlay = true;
    }

    @Override
    public void onComplete(MusicBean musicBean) {
        // Each group's course list goes through TreeHelper.checkMusicDownload before the finished
        // track is prepared.
        for (OnlineUtils utils : onlineUtils) {
            TreeHelper.checkMusicDownload(utils.course);
        }
        isDown = false;
        SendBroadcastUtil.sendServiceDownCompleteBroadcast(getApplicationContext());
        playerPrepare(musicBean);
    }


    public class PlayBinder extends Binder {


        public boolean isPlaying() {
            return player.isPlaying();
        }

        /**
         * 开始播放
         */
        public void playMusic() {
            if (!player.isPlaying()) {
                PlayMusicService.this.playMusic();
            }
        }

        /**
         * 暂停播放
         */
        public void playPause() {
            if (player.isPlaying()) {
                player.pause();
                // Stopping the poll keeps it from pausing a resumed track early; the synthesizer
                // and any pending replay are stopped even when nothing was playing.
                if (setType == 2)
                    handler.removeMessages(1);
            }
            syntheticAudio.stopSpeaking();
            handler.removeMessages(2);
        }


        /**
         * 开始播放
         */
        public void setOnlineUtils(List<OnlineUtils> onlineUtils, String mId) {
            // Pausing first stops the old track and sentence loop before the positions change;
            // downPlayer is not set here, so the new track sounds once prepared only if a play
            // request already set it.
            playPause();

            PlayMusicService.this.onlineUtils = onlineUtils;
            PlayMusicService.this.mId = mId;

            initPosition();
            checkLrc();
        }

        /**
         * 设置数据
         */
        public void setOnlineUtils(List<OnlineUtils> onlineUtils) {
            PlayMusicService.this.onlineUtils = onlineUtils;
        }

        /**
         * 获取列表
         */
        public List<OnlineUtils> getOnlineUtils() {
            return PlayMusicService.this.onlineUtils;
        }

        public boolean getIsDown() {
            return isDown;
        }

        public void setDownPlayer(boolean downPlayer) {
            PlayMusicService.this.downPlayer = downPlayer;
        }

        public void setSetType() {
            // Only a changed mode resets the pass count and, in mode 2 while playing, realigns to
            // the current sentence.
            int playerSet = SharedPreferencesUtil.getPlayerSet(getApplicationContext(), uId);
            if (playerSet != setType) {
                setType = playerSet;
                initPlayNum();
            }
        }

        public void playMusic(String mId) {
            // A different id switches tracks and plays the new one once prepared; the same id only
            // resumes.
            if (!mId.equals(PlayMusicService.this.mId)) {
                playPause();
                PlayMusicService.this.mId = mId;
                downPlayer = true;
                initPosition();
                checkLrc();
            } else {
                playMusic();
            }
        }

        public void setMId(String mId) {
            if (!mId.equals(PlayMusicService.this.mId)) {
                PlayMusicService.this.mId = mId;
            }
        }

        public void setPlayerNow(boolean playerNow) {
            isPlayerNow = playerNow;
        }

        public boolean getPlayNow() {
            return isPlayerNow;
        }


        /**
         * 设置tv
         */
        public void setDownTv(TextView downTv) {
            PlayMusicService.this.downTv = downTv;
        }
    }

    /**************************功能方法*************************************/

    /**
     * 播放
     */
    private void playMusic() {
        LogUtil.d("点击播放" + firstPlay);
        // Nothing is loaded yet, so the track is located and loaded with a start requested for
        // when it is prepared.
        if (firstPlay) {
            downPlayer = true;
            firstPlay = false;
            initPosition();
            checkLrc();
        } else if (isDown) {
            // A start requested while the track is still downloading happens once it is prepared.
            downPlayer = true;
        } else {
            // A resume in mode 2 rewinds to the start of the current sentence, so a sentence cut
            // by a pause is heard again in full.
            player.start();
            if (setType == 2) {
                initLrcTime(player.getCurrentPosition());
                player.seekTo(startTime);
                handler.sendEmptyMessage(1);
            }
        }

    }


    /**
     * 播放下一首
     */
    private void nextMusic() {
        //判断是否是当前节目的最后一首，如果是，就播放下一个节目，最后一个节目之后回到第一个
        if (childPosition + 1 == onlineUtils.get(parentPosition).course.size()) {
            // With groups of 2 and 3 tracks, child 1 of group 0 goes to child 0 of group 1, and
            // child 2 of group 1 wraps to child 0 of group 0.
            childPosition = 0;
            if (parentPosition + 1 == onlineUtils.size()) {
                parentPosition = 0;
            } else {
                parentPosition++;
            }
        } else {
            childPosition++;
        }

        // 设置播放器
        firstPlay = true;
        // The next track is loaded and started once prepared, after the pass count is reset for
        // the current mode.
        downPlayer = true;

        initPlayNum();

        checkLrc();
    }

    /**
     * 初始化播放器类型
     */
    private void initPlayNum() {
        // 设置播放器
        if (setType == 0) {
            playNum = 1;
            // Modes 0 and 1 stop the sentence poll, which only mode 2 uses.
            handler.removeMessages(1);
        } else if (setType == 1) {
            playNum = 3;
            handler.removeMessages(1);
        } else if (setType == 2) {
            playNum = 3;
            // While playing, mode 2 jumps to the start of the sentence at the current position and
            // starts the poll.
            if (player.isPlaying()) {
                initLrcTime(player.getCurrentPosition());
                player.seekTo(startTime);
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 初始化上次播放日志
     */
    private void initPosition() {
        // An empty id starts at the first track; otherwise the positions move to the track with
        // that id, and stay as they were when no list is set or nothing matches.
        if (TextUtils.isEmpty(mId)) {  //第一次进入程序
            parentPosition = 0;
            childPosition = 0;
        } else {  //获取上次停留的位置
            if (onlineUtils == null) return;

            for (int i = 0; i < onlineUtils.size(); i++) {
                for (int j = 0; j < onlineUtils.get(i).course.size(); j++) {
                    if (onlineUtils.get(i).course.get(j).getId().equals(mId)) {
                        parentPosition = i;  //得到上次播放父目录的位置
                        childPosition = j;   //得到上次播放子目录的位置
                        break;
                    }
                }
            }
        }
    }

    /**
     * 检验lrc是否存在，如果不存在，就下载
     */
    private void checkLrc() {

        // Missing data or out-of-range positions end the load without touching the player.
        if (onlineUtils == null) return;
        if (parentPosition >= onlineUtils.size()) return;
        if (childPosition >= onlineUtils.get(parentPosition).course.size()) return;

        MusicBean musicBean = onlineUtils.get(parentPosition).course.get(childPosition);

        if (setType == 0 || setType == 1) {
            //判断出是否可播放 每句广播和对话在每于播放方式下可以播放
            int questionType = SentenceDataHelperUtil.getQuestionType(musicBean);
            // Modes 0 and 1 play question types 0, 1, 4 and 5; other tracks are skipped through
            // nextMusic, which calls back into this method.
            if (questionType != 0 && questionType != 1 && questionType != 4 && questionType != 5) {
                // With 6 tracks and none playable, the sixth check in a row resets the counter and
                // returns, ending the recursion after one round of the list.
                if (++skipCount >= musicCount()) {
                    skipCount = 0;
                    return;
                }
                nextMusic();
                SendBroadcastUtil.sendServiceSkipMusic(getApplicationContext());
                return;
            }
        } else if (setType == 2) {
            //判断出是否可播放 每句广播和对话才可以进行播放
            int questionType = SentenceDataHelperUtil.getQuestionType(musicBean);
            // Mode 2 accepts only question types 0 and 1.
            if (questionType != 0 && questionType != 1) {
                if (++skipCount >= musicCount()) {
                    skipCount = 0;
                    return;
                }
                nextMusic();
                SendBroadcastUtil.sendServiceSkipMusic(getApplicationContext());
                return;
            }
        }

        skipCount = 0;

        // A track without an English lyric path goes straight to the audio step.
        if (TextUtils.isEmpty(musicBean.getEnsongurl())) {  //如果英语歌词路径为空，就直接播放音乐
            iniMediaPlayerFile();
            return;
        }

        int ret = LrcParser.checkLrcDown(musicBean.getTitle(), musicBean.getId());
        // A result of -1 parses the lyric from the local directory, passing whether a .tmp file
        // exists beside it; any other result downloads it below.
        if (ret == -1) {
            String lrcName = LrcParser.getLrcName(musicBean.getTitle(), musicBean.getId(), 3);
            String lrcPath = LrcParser.getLrcDir() + lrcName;
            File file = new File(lrcPath + ".tmp");
            boolean isTemp = file.exists();
            lrcBean = LrcParser.parserLrcFromFile(lrcPath, isTemp, "3");

            if (setType == 2) {
                if (lrcBean == null || lrcBean.items == null || lrcBean.items.size() <= 0) {
                    nextMusic();
                    SendBroadcastUtil.sendServiceSkipMusic(getApplicationContext());
                    return;
                }
            }
            iniMediaPlayerFile();
            return;
        }


        isDown = true;
        // isDown stays true until the lyric callback reaches the audio step or a failure clears
        // it; the file name uses the same title, id and 3 as the local branch.
        downLoaderLrcUtil.downLrcFile(LrcParser.getLrcDir(), LrcParser.getLrcName(musicBean.getTitle(), musicBean.getId(), 3), musicBean.getTran_songurl());
    }

    /**
     * Total tracks across all groups, the bound for consecutive skips.
     */
    private int musicCount() {
        int count = 0;
        for (OnlineUtils utils : onlineUtils) {
            count += utils.course.size();
        }
        return count;
    }

    /**
     * 判断歌曲是否需要下载
     */
    private void iniMediaPlayerFile() {

        if (parentPosition == -1 || childPosition == -1) return;


        MusicBean musicBean = onlineUtils.get(parentPosition).course.get(childPosition);
        //判断歌曲是否已经下载.
        if (musicBean.downloadEntity == null) {
            // No download record and a missing file both start a download; this service receives
            // onComplete or onError, which go on or end the load.
            isDown = true;
            if (downTv != null) downTv.setTag(musicBean);
            downMusicManager.startDownOneMusic(musicBean, onlineUtils.get(parentPosition).id, downTv, PlayMusicService.this);
            SendBroadcastUtil.sendServiceDownBroadcast(getApplicationContext());
        } else {
            File file = new File(musicBean.downloadEntity.getFileurl());

            if (!file.exists()) {  //重新下载
                isDown = true;
                if (downTv != null) downTv.setTag(musicBean);
                downMusicManager.startDownOneMusic(musicBean, onlineUtils.get(parentPosition).id, downTv, PlayMusicService.this);
                SendBroadcastUtil.sendServiceDownBroadcast(getApplicationContext());
            } else {
                // With the file on disk the download flag is cleared and the track is prepared at
                // once.
                isDown = false;
                playerPrepare(musicBean);
            }
        }
    }


    /**
     * 准备播放
     */
    private void playerPrepare(MusicBean musicBean) {

        try {
            // Nothing is prepared until a client sets isPlayerNow; only then are the id saved and
            // the broadcast sent.
            if (isPlayerNow) {
                player.reset();
                player.setDataSource(musicBean.downloadEntity.getFileurl());
                // Preparing asynchronously means playback starts in onPrepared, not here.
                player.prepareAsync();

                mId = musicBean.getId();

                SharedPreferencesUtil.setUserStartClassMp3Id(getApplicationContext(), uId, mId);  //保存播放日志

                SendBroadcastUtil.sendPlayMusicBroadcast(getApplicationContext(), mId);  //发送广播
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /***
     * 根据播放位置计算当前句子的起止时间
     */
    private void initLrcTime(int currentPosition) {
        if (null != lrcBean) {
            // The bounds come from the lyric line at currentPosition; an end of -1 is replaced by
            // the track duration.
            int[] startTimeAndEndTime = Utils.getStarAndEndTime(lrcBean, -1, currentPosition, false);
            startTime = startTimeAndEndTime[0];
            endTime = startTimeAndEndTime[1];
            String txt = Utils.getLrcString(lrcBean, startTime);
            // Empty lines and this fixed text are passed over by searching 300 ms past their end,
            // recursing until a line with text or the last line; a last line without text plays
            // once to the end of the track.
            if (TextUtils.isEmpty(txt) || "开始。".equals(txt)) {
                if (endTime == -1) {
                    playNum = 1;
                    endTime = player.getDuration();
                } else {
                    endTime = endTime + 300;
                    initLrcTime(endTime);
                }
            } else {
                if (endTime == -1) {
                    endTime = player.getDuration();
                }
            }
        }
    }
}
