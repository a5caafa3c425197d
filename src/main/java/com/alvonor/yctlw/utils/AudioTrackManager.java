/*
 * Plays the raw PCM file at PATH through an AudioTrack in stream mode, as 44100 Hz 16-bit stereo,
 * on a background thread of one shared instance. startThread begins playback and release asks it
 * to stop; the thread reports to TrackListener and clears its own reference when done, so a new
 * playback can start. The listener must be set before startThread, since it is called without a
 * null check.
 */
package com.alvonor.yctlw.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioTrackManager {

    private AudioTrack mAudioTrack;

    private int mSampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;//频道
    private int audioFormatEncode = AudioFormat.ENCODING_PCM_16BIT;//编码方式
    private int bufferSize;//缓冲区
    private static AudioTrackManager instance;
    private Thread trackThread;
    private FileInputStream fileInputStream;
    /**
     * Read each time a playback thread starts, so changing it affects only later playback.
     */
    public static String PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/audio.pcm";
    private static final String TAG = AudioTrack.class.getSimpleName();

    private volatile boolean isPlay = false;
    private volatile boolean isPlayOver;

    public static AudioTrackManager getInstance() {
        if (instance == null) {
            // Locks on AudioRecordManager's class object, the same lock that class's getInstance
            // uses.
            synchronized (AudioRecordManager.class) {
                if (instance == null) {
                    instance = new AudioTrackManager();
                }
            }
        }
        return instance;
    }

    public void startThread() {
        // A call while a thread is still set does nothing, so playbacks never overlap.
        if (trackThread == null) {
            isPlay = true;
            isPlayOver = true;
            trackThread = new Thread(trackRunnable);
            trackThread.start();
        }
    }

    public void release() {
        // The loop stops at its next check and, with isPlayOver cleared, no completion is
        // reported.
        isPlay = false;
        isPlayOver = false;
    }

    private final Runnable trackRunnable = () -> {
        try {
            fileInputStream = new FileInputStream(PATH);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "init: " + e);
            this.trackListener.onTrackPlayError();
            destroyThread();
            return;
        }
        // The minimum buffer size serves both as the track buffer and as the size of each read
        // chunk.
        bufferSize = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, audioFormatEncode);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                mSampleRate, channelConfig, audioFormatEncode,
                bufferSize, AudioTrack.MODE_STREAM);
        //创建缓冲
        byte[] buffer = new byte[bufferSize];
        mAudioTrack.play();
        int len = 0;
        try {
            // read returns -1 at end of file, ending the loop; a chunk read just after release is
            // dropped unwritten because isPlay is checked after the read.
            while ((len = fileInputStream.read(buffer)) > 0 && isPlay) {
                // 将 数据写入到 AudioTrack中
                mAudioTrack.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException " + e);
            // Clearing isPlayOver keeps a failed run from also reporting completion.
            isPlayOver = false;
            this.trackListener.onTrackPlayError();
        }
        try {
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            this.trackListener.onTrackPlayError();
        }
        mAudioTrack.stop();
        mAudioTrack.release();
        mAudioTrack = null;

        // Only a run not ended by release() or a read error reports completion.
        if (isPlayOver) {
            isPlayOver = false;
            this.trackListener.onTrackPlayComplete();
        }

        // Clearing the thread reference lets the next startThread run again.
        destroyThread();
    };


    private void destroyThread() {
        try {
            if (null != trackThread && Thread.State.RUNNABLE == trackThread.getState()) {
                try {
                    trackThread.interrupt();
                } catch (Exception e) {
                    trackThread = null;
                }
            }
            trackThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            trackThread = null;
        }
    }

    private TrackListener trackListener;

    public void setTrackListener(TrackListener trackListener) {
        this.trackListener = trackListener;
    }

    public interface TrackListener {
        void onTrackPlayComplete();

        void onTrackPlayError();
    }

}
