/*
 * The manager is a single shared instance. startRecord first stops any running recording, then,
 * under the instance lock, stores the setting and listeners and starts a recorder thread. That
 * thread reads the microphone, paced to real time, and passes each buffer to feed, which appends
 * it under the same lock and queues level callbacks on the single engine thread. finishRecording
 * clears the recording flag and waits up to two seconds for the recorder thread. evaluate takes
 * the audio and clears it under the lock, so a second stopRecord, or one after cancel, reports
 * nothing. recycle clears the engine type, so later recordings fail until initCloudEngine runs
 * again.
 */
package com.stkouyu;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.listener.OnRecorderListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SkEgn oral-evaluation SDK's manager (proprietary, not served), written from
 * this app's calls. No cloud is reached: initCloudEngine marks the engine ready (listener on the
 * main thread), startRecord records 16-bit mono PCM from the microphone (or takes fed audio),
 * and stopRecord writes it as a wav file where the setting names one and hands back a result
 * JSON computed from the setting's reference text and that audio (see Scorer), on the engine
 * thread. Recording before the engine is initialised fails with an error.
 */
public class SkEgnManager {
    private static final int RATE = 16000;
    private static SkEgnManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService engineThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SkEgn");
        t.setDaemon(true);
        return t;
    });
    private volatile String engineType;
    private RecordSetting setting;
    private OnRecordListener recordListener;
    private OnRecorderListener recorderListener;
    private ByteArrayOutputStream audio;
    private volatile boolean recording;
    private Thread recorder;
    private int evaluations;

    protected SkEgnManager(Context context) {
    }

    public static synchronized SkEgnManager getInstance(Context context) {
        if (instance == null) instance = new SkEgnManager(context);
        return instance;
    }

    public void initCloudEngine(String appKey, String secretKey, String userId, EngineSetting engineSetting) {
        final OnInitEngineListener l = engineSetting == null ? null : engineSetting.getOnInitEngineListener();
        engineType = "cloud";
        main.post(() -> {
            if (l != null) {
                l.onStartInitEngine();
                l.onInitEngineSuccess();
            }
        });
    }

    public String getCurrentEngineType() {
        return engineType;
    }

    public void startRecord(RecordSetting setting, OnRecordListener listener) {
        start(setting, listener, null);
    }

    public void startRecord(RecordSetting setting, OnRecorderListener listener) {
        start(setting, null, listener);
    }

    /** Feeds audio that the app captured itself into the running evaluation. */
    public void skegn_feed(byte[] data, int len) {
        if (recording) feed(data, len);
    }

    public void stopRecord() {
        finishRecording();
        evaluate();
    }

    public void pauseRecord() {
        finishRecording();
        final OnRecorderListener l = recorderListener;
        engineThread.execute(() -> {
            if (l != null) l.onPause();
        });
    }

    public void cancel() {
        finishRecording();
        synchronized (this) {
            audio = null;
        }
    }

    public void recycle() {
        cancel();
        engineType = null;
    }

    private void start(RecordSetting s, OnRecordListener l1, OnRecorderListener l2) {
        finishRecording();
        synchronized (this) {
            begin(s, l1, l2);
        }
    }

    private void begin(RecordSetting s, OnRecordListener l1, OnRecorderListener l2) {
        setting = s;
        recordListener = l1;
        recorderListener = l2;
        if (engineType == null) {
            fail("engine not initialized");
            return;
        }
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), RATE / 10 * 2);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException();
            record.startRecording();
        } catch (RuntimeException e) {
            fail("recorder unavailable");
            return;
        }
        audio = new ByteArrayOutputStream();
        recording = true;
        engineThread.execute(() -> {
            if (l1 != null) l1.onRecordStart();
            if (l2 != null) l2.onStart();
        });
        final byte[] buf = new byte[size];
        recorder = new Thread(() -> {
            long started = System.nanoTime();
            long total = 0;
            while (recording) {
                int n = record.read(buf, 0, buf.length);
                if (n > 0) feed(buf, n);
                else if (n < 0) break;
                // keep to real time where the recorder answers at once
                total += Math.max(n, 0);
                long ahead = total * 1000 / (RATE * 2) - (System.nanoTime() - started) / 1000000;
                if (ahead > 0) {
                    try {
                        Thread.sleep(ahead);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            record.stop();
            record.release();
        }, "SkEgn-recorder");
        recorder.start();
    }

    private void fail(String msg) {
        final OnRecordListener l1 = recordListener;
        final OnRecorderListener l2 = recorderListener;
        engineThread.execute(() -> {
            if (l2 != null) l2.onStartRecordFail(msg);
            if (l1 != null) {
                try {
                    l1.onRecordEnd(new JSONObject().put("errId", "1").put("error", msg).toString());
                } catch (JSONException ignored) {
                }
            }
        });
    }

    private synchronized void feed(byte[] data, int len) {
        if (audio == null) return;
        audio.write(data, 0, len);
        long max = 0;
        for (int i = 0; i + 1 < len; i += 2) {
            max = Math.max(max, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
        }
        final int intensity = (int) (max * 100 / 32768);
        final long elapsed = audio.size() * 1000L / (RATE * 2);
        final OnRecordListener l1 = recordListener;
        final OnRecorderListener l2 = recorderListener;
        engineThread.execute(() -> {
            if (l1 != null) l1.onRecording(intensity > 0 ? 1 : 0, intensity);
            if (l2 != null) {
                l2.onRecording(intensity > 0 ? 1 : 0, intensity);
                l2.onTick(elapsed, intensity / 100.0);
            }
        });
    }

    private void finishRecording() {
        recording = false;
        Thread t = recorder;
        recorder = null;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void evaluate() {
        final byte[] pcm;
        final RecordSetting s;
        final OnRecordListener l1;
        final OnRecorderListener l2;
        synchronized (this) {
            if (audio == null || setting == null) return;
            pcm = audio.toByteArray();
            audio = null;
            s = setting;
            l1 = recordListener;
            l2 = recorderListener;
        }
        final String recordId = Integer.toHexString(System.identityHashCode(this)) + (++evaluations);
        engineThread.execute(() -> {
            if (l2 != null) l2.onRecordEnd();
            String result;
            try {
                JSONObject json = new Scorer(pcm, RATE).evaluate(s.getCoreType(), s.getRefText(), recordId);
                File file = output(s, recordId);
                if (file != null && write(file, pcm)) json.put("audioUrl", file.getPath());
                result = json.toString();
            } catch (JSONException e) {
                result = "{\"errId\":\"2\",\"error\":\"" + e.getMessage() + "\"}";
            }
            if (l1 != null) l1.onRecordEnd(result);
            if (l2 != null) l2.onScore(result);
        });
    }

    private static File output(RecordSetting s, String recordId) {
        if (s.getRecordFilePath() == null && s.getRecordName() == null) return null;
        String name = s.getRecordName() != null ? s.getRecordName() : recordId + "." + s.getAudioType();
        return s.getRecordFilePath() == null ? new File(name) : new File(s.getRecordFilePath(), name);
    }

    /** Writes the PCM as a wav file (also when the name asks for mp3, which is not encoded). */
    private static boolean write(File file, byte[] pcm) {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        h.put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(h.array());
            out.write(pcm);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
