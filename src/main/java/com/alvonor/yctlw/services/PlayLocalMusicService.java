/*
 * Background player for a list of local tracks, driven by a bound client through PlayBinder. The
 * list is parsed from the "musics" JSON extra on the first bind or replaced through the binder,
 * and playPosition and playNum are moved by the binder, the completion listener and nextMusic
 * alike. Play model 0 goes to the next track after each one; any other model plays each track
 * three times before moving on, wrapping to the first track after the last.
 */
package com.alvonor.yctlw.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.utils.GsonUtils;

import java.io.IOException;
import java.util.List;

public class PlayLocalMusicService extends Service {


    private MediaPlayer player;
    /**
     * -1 means nothing is loaded, so the first playMusic call with any index loads a track.
     */
    private int playPosition = -1;
    /**
     * Plays left for the current track when repeating; reset to 3 when playMusic picks a new track
     * or the count runs out.
     */
    private int playNum = 3;

    private int playModel;
    private List<MusicBean> musicBeans;


    @Override
    public IBinder onBind(Intent intent) {
        if (musicBeans == null) {
            String bean = intent.getStringExtra("musics");
            musicBeans = GsonUtils.stringToListBean(bean, MusicBean.class);
        }
        return new PlayBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();

        player.setOnCompletionListener(mediaPlayer -> {
            if (playModel == 0) {
                nextMusic();
            } else if (playNum == 1) {
                nextMusic();
                playNum = 3;
            } else {
                playNum--;
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        });

    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * 加载下一首
     */
    private void nextMusic() {
        // After the last index the position wraps to 0, so a list of 3 goes 0, 1, 2, 0.
        if (playPosition == musicBeans.size() - 1) {
            playPosition = 0;
        } else {
            playPosition++;
        }
        playerPrepare(playPosition);
    }

    private void pauseMusic() {
        if (player != null && player.isPlaying())
            player.pause();
    }

    public class PlayBinder extends Binder {


        public void playMusic(int position) {
            if (playPosition != position) {
                playPosition = position;
                playNum = 3;
                playerPrepare(playPosition);
            } else {
                // The same index resumes the paused player instead of reloading it from the start.
                player.start();
            }
        }

        public void pausePlayMusic() {
            pauseMusic();
        }

        public void setPlayPosition(int position) {
            playPosition = position;
        }

        public void setMusicBeans(List<MusicBean> musicBeans) {
            PlayLocalMusicService.this.musicBeans = musicBeans;
        }

        public void setPlayModel(int playModel) {
            PlayLocalMusicService.this.playModel = playModel;
        }
    }


    /**
     * 准备播放
     */
    private void playerPrepare(int position) {
        if (position >= musicBeans.size()) return;
        MusicBean musicBean = musicBeans.get(position);

        try {
            pauseMusic();
            player.reset();
            player.setDataSource(musicBean.getFileurl());
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed load the position is cleared, so asking for the same index again
            // retries the load.
            playPosition = -1;
        }
    }

}
