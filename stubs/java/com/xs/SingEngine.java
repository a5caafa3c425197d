/*
 * Runs each evaluation as begin, feed, then evaluate. start clears any recording in progress and,
 * once the microphone opens, starts a fresh buffer; startWithCustomAudio does the same for fed
 * audio. stop scores the buffer through Evaluator and cancel drops it. Every listener call goes
 * through the single engine thread, so the listener receives them in the order they were queued.
 */
package com.xs;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.OffLineSourceEnum;
import com.constraint.ResultBody;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnEndCallback;
import com.xs.impl.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SingSound speech-evaluation engine (com.xs.SingEngine; proprietary, not
 * served), written from this app's calls. No cloud is reached: the engine records 16-bit mono
 * PCM from the microphone (or takes the audio fed to it), writes it to the wav path when one is
 * set, and computes the result JSON from the start request and that audio (see Evaluator).
 * Every callback runs on the engine's own thread, as the app's listeners expect.
 */
public class SingEngine {
    private static final int DEFAULT_RATE = 16000;

    private final ExecutorService engineThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SingEngine");
        t.setDaemon(true);
        return t;
    });
    private ResultListener listener;
    private AudioErrorCallback audioErrorCallback;
    private OnEndCallback onEndCallback;
    private boolean volumeEnabled = true;
    private int sampleRate = DEFAULT_RATE;
    private String wavPath;
    private JSONObject initCfg;
    private JSONObject startCfg;
    private ByteArrayOutputStream audio;
    private volatile boolean recording;
    private Thread recorder;
    private int evaluations;

    private SingEngine() {
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine();
    }

    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        JSONObject init = new JSONObject();
        init.put("appKey", appKey);
        init.put("secretKey", secretKey);
        return init;
    }

    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        JSONObject start = new JSONObject();
        start.put("app", new JSONObject().put("userId", userId));
        start.put("audio", new JSONObject().put("audioType", "wav").put("sampleRate", sampleRate)
                .put("channel", 1).put("sampleBytes", 2));
        start.put("request", request);
        return start;
    }

    public void setNewCfg(JSONObject cfg) {
        initCfg = cfg;
    }

    public void setStartCfg(JSONObject cfg) {
        startCfg = cfg;
    }

    /** Reports onReady on the engine thread once the init config is set. */
    public void createEngine() {
        final JSONObject cfg = initCfg;
        engineThread.execute(() -> {
            if (cfg != null && listener != null) listener.onReady();
        });
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setAudioErrorCallback(AudioErrorCallback callback) {
        this.audioErrorCallback = callback;
    }

    public void setOnEndCallback(OnEndCallback callback) {
        this.onEndCallback = callback;
    }

    /**
     * This setter and the five after it ignore their argument, so server, audio type, offline
     * resource, VAD, log level and compression make no difference here, unlike the SDK, which
     * applies them.
     */
    public void setServerType(CoreProvideTypeEnum type) {
    }

    public void setAudioType(AudioTypeEnum type) {
    }

    public void setOffLineSource(OffLineSourceEnum source) {
    }

    /**
     * With VAD ignored, nothing here calls onFrontVadTimeOut, onBackVadTimeOut or
     * onRecordLengthOut; recording runs until stop or cancel.
     */
    public void setOpenVad(boolean open, String resource) {
    }

    public void setLogLevel(long level) {
    }

    public void setCompress(String compress) {
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** Only 16-bit samples are taken. */
    public void setSampleBytes(int sampleBytes) {
    }

    public void setWavPath(String wavPath) {
        this.wavPath = wavPath;
    }

    public void disableVolume() {
        volumeEnabled = false;
    }

    /** Starts recording from the microphone; onBegin follows on the engine thread. */
    public void start() {
        finishRecording();
        final int rate = sampleRate;
        int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final int size = Math.max(min, rate / 10 * 2);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException();
            record.startRecording();
        } catch (RuntimeException e) {
            engineThread.execute(() -> {
                if (audioErrorCallback != null) audioErrorCallback.onAudioError(1);
            });
            return;
        }
        begin();
        recorder = new Thread(() -> {
            byte[] buf = new byte[size];
            long started = System.nanoTime();
            long total = 0;
            while (recording) {
                int n = record.read(buf, 0, buf.length);
                if (n > 0) feed(buf, n);
                else if (n < 0) break;
                // keep to real time where the recorder answers at once
                total += Math.max(n, 0);
                long ahead = total * 1000 / (rate * 2) - (System.nanoTime() - started) / 1000000;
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
        }, "SingEngine-recorder");
        recorder.start();
    }

    public void stop() {
        finishRecording();
        evaluate();
    }

    public void cancel() {
        finishRecording();
        synchronized (this) {
            audio = null;
        }
    }

    public void startWithCustomAudio() {
        finishRecording();
        begin();
    }

    public void ssoundFeedWithCustomAudio(byte[] data, int len) {
        if (recording) feed(data, len);
    }

    public void stopWithCustomAudio() {
        recording = false;
        evaluate();
    }

    public void cancelWithCustomAudio() {
        recording = false;
        synchronized (this) {
            audio = null;
        }
    }

    /** Plays a recorded file; onPlayCompeleted follows when it ends or cannot be played. */
    public void playback(String path) {
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> {
                mp.release();
                engineThread.execute(() -> {
                    if (listener != null) listener.onPlayCompeleted();
                });
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
            engineThread.execute(() -> {
                if (listener != null) listener.onPlayCompeleted();
            });
        }
    }

    private synchronized void begin() {
        audio = new ByteArrayOutputStream();
        recording = true;
        engineThread.execute(() -> {
            if (listener != null) listener.onBegin();
        });
    }

    private synchronized void feed(byte[] data, int len) {
        if (audio == null) return;
        audio.write(data, 0, len);
        final byte[] copy = java.util.Arrays.copyOf(data, len);
        engineThread.execute(() -> {
            if (listener == null) return;
            listener.onRecordingBuffer(copy, copy.length);
            if (volumeEnabled) listener.onUpdateVolume(volume(copy));
        });
    }

    private void finishRecording() {
        recording = false;
        Thread t = recorder;
        recorder = null;
        if (t != null) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void evaluate() {
        final byte[] pcm;
        synchronized (this) {
            if (audio == null) return;
            pcm = audio.toByteArray();
            audio = null;
        }
        final JSONObject start = startCfg;
        final String path = wavPath;
        final int rate = sampleRate;
        final String recordId = Integer.toHexString(System.identityHashCode(this)) + "-" + (++evaluations);
        engineThread.execute(() -> {
            if (listener != null) listener.onRecordStop();
            if (path != null) writeWav(path, pcm, rate);
            int code = 0;
            String msg = "";
            try {
                JSONObject request = start == null ? new JSONObject() : start.optJSONObject("request");
                JSONObject result = new Evaluator(pcm, pcm.length, rate)
                        .evaluate(request == null ? new JSONObject() : request, recordId);
                if (path != null) result.put("audioUrl", path);
                if (listener != null) listener.onResult(result);
            } catch (JSONException e) {
                code = 1;
                msg = e.getMessage();
            }
            if (listener != null) listener.onEnd(code, msg);
            // This is always a new ResultBody with nothing set from this evaluation; the code and
            // msg reach only the listener's onEnd.
            if (onEndCallback != null) onEndCallback.onEnd(new ResultBody());
        });
    }

    private static int volume(byte[] pcm) {
        long max = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            max = Math.max(max, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return (int) (max * 100 / 32768);
    }

    static void writeWav(String path, byte[] pcm, int rate) {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wavHeader(pcm.length, rate));
            out.write(pcm);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static byte[] wavHeader(int dataLen, int rate) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLen);
        return b.array();
    }
}
