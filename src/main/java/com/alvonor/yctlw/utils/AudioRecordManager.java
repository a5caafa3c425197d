/*
 * Records audio with AudioRecord on a background thread, hands each raw chunk to an SSoundFeed and
 * writes a stereo copy of the same audio to a file. One shared instance comes from getInstance,
 * and the arguments of the call that creates it fix the format for good. The expected order is
 * setSoundFeed, startRecord, stopRecord, then releaseRecord; the volatile isStart flag, read by
 * the recording thread and cleared by stopRecord, ends the loop.
 */
package com.alvonor.yctlw.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;

public class AudioRecordManager {

    private int sampleRate = 44100;//频率
    private int channel = AudioFormat.CHANNEL_IN_MONO;//频道
    private int audioFormatEncode = AudioFormat.ENCODING_PCM_16BIT;//编码方式
    private int bufferSize;//缓冲区
    private FileOutputStream dos;//输出文件流
    private AudioRecord mRecorder;

    private static AudioRecordManager mInstance;
    private Thread recordThread;
    private volatile boolean isStart = false;
    public static final String TAG = "AudioRecordManager";

    private long stopTime;

    SSoundFeed soundFeed;
    private int inputType = MediaRecorder.AudioSource.VOICE_COMMUNICATION;//录音来源 麦克风

    public AudioRecordManager(int sampleRate, int channel, int audioFormatEncode) {
        // -1 keeps the default, so (-1, -1, -1) gives 44100 Hz mono 16-bit PCM.
        if (sampleRate != -1)
            this.sampleRate = sampleRate;
        if (channel != -1)
            this.channel = channel;
        if (audioFormatEncode != -1)
            this.audioFormatEncode = audioFormatEncode;

        // The platform minimum buffer size sets both the AudioRecord buffer and the size of each
        // read chunk.
        bufferSize = AudioRecord.getMinBufferSize(this.sampleRate, this.channel, this.audioFormatEncode);
    }

    public static AudioRecordManager getInstance(int sampleRate, int channel, int audioFormatEncode) {
        // Once an instance exists, later calls return it and ignore their arguments.
        if (mInstance == null) {
            synchronized (AudioRecordManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioRecordManager(sampleRate, channel, audioFormatEncode);
                }
            }
        }
        return mInstance;
    }

    public static AudioRecordManager getInstance(int sampleRate, int channel, int audioFormatEncode, int inputType) {
        if (mInstance == null) {
            synchronized (AudioRecordManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioRecordManager(sampleRate, channel, audioFormatEncode);
                    // inputType is applied only when this call creates the instance; otherwise the
                    // earlier source stays.
                    mInstance.inputType = inputType;
                }
            }
        }
        return mInstance;
    }

    private void destroyThread() {
        try {
            if (null != recordThread && Thread.State.RUNNABLE == recordThread.getState()) {
                try {
                    recordThread.interrupt();
                } catch (Exception e) {
                    recordThread = null;
                }
            }
            // The reference is cleared on every path so the next startThread builds a fresh
            // thread.
            recordThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recordThread = null;
        }
    }

    private void startThread() {
        // isStart is raised before the thread exists so its loop condition holds from the start;
        // if an old thread reference remains, no new thread is started.
        isStart = true;
        if (recordThread == null) {
            recordThread = new Thread(recordRunnable);
            recordThread.start();
        }

    }

    private void setPath(String path) throws Exception {
        File file = new File(path);
        if (!file.exists()) {

            File directory = file.getParentFile();
            if (!directory.exists()) {
                directory.mkdirs();
            }
        }
        // An existing file is truncated, and the stream stays open until stopRecord closes it.
        dos = new FileOutputStream(file);// 建立一个可存取字节的文件
    }

    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                byte[] buffer = new byte[bufferSize];
                mRecorder.startRecording();// 开始录制
                while (isStart && mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    int size = mRecorder.read(buffer, 0, bufferSize);
                    // soundFeed must be set before startRecord, as feed is called with no null
                    // check; it receives the raw mono bytes.
                    soundFeed.feed(buffer, size);
                    // each 16-bit sample is written twice, turning mono into stereo
                    byte[] newbuf = new byte[buffer.length * 2];
                    // For the two bytes b0 b1 of one sample, index 0 writes b0 b1 to newbuf 0 and
                    // 1, and index 1 writes b0 b1 to newbuf 2 and 3, giving b0 b1 b0 b1.
                    for (int i = 0; i < buffer.length; i++) {
                        if (i % 2 == 0) {
                            newbuf[i * 2] = buffer[i];
                            newbuf[i * 2 + 1] = buffer[i + 1];
                        } else {
                            newbuf[i * 2] = buffer[i - 1];
                            newbuf[i * 2 + 1] = buffer[i];
                        }
                    }
                    // Only size*2 bytes are written, so a short read adds no stale bytes from
                    // earlier chunks.
                    dos.write(newbuf, 0, size * 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void startRecord(String path, long stopTime) {
        try {
            this.stopTime = stopTime;
            if (mRecorder == null)
                mRecorder = new AudioRecord(inputType, sampleRate, channel, audioFormatEncode, bufferSize);
            setPath(path);
            startThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecord(int score) {
        try {
            //预留时间处理
            Thread.sleep(stopTime);
            // Recording has continued through the stopTime-millisecond sleep above, keeping the
            // tail of the audio; clearing the flag and joining before closing the stream ensures
            // the thread makes no write after close.
            isStart = false;
            if (recordThread != null)
                recordThread.join();
            if (dos != null) {
                dos.flush();
                dos.close();
            }
            if (mRecorder != null && mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mRecorder.stop();
            }
            // end runs on the caller's thread after the file is complete.
            if (soundFeed != null)
                soundFeed.end(score);
            //关闭线程
            destroyThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseRecord() {
        if (mRecorder != null) {
            // After this the next startRecord creates a new AudioRecord.
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void setSoundFeed(SSoundFeed soundFeed) {
        this.soundFeed = soundFeed;
    }

    public interface SSoundFeed {
        /**
         * Called on the recording thread once for every chunk read.
         */
        void feed(byte[] data, int size);//实时传递流

        void end(int score);//录音结束 score录音评测得分
    }
}
