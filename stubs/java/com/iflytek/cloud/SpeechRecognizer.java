package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the iFlytek MSC speech recognizer (proprietary, not served), written from this
 * app's calls. The engine initialises (code 0); a session records 16-bit mono PCM at 16 kHz from
 * the microphone between startListening and stopListening and writes it as a wav file where
 * asr_audio_path says. For language en_us, with the app pointed at this machine (the yctlw.server
 * property), Debian's pocketsphinx (pocketsphinx_continuous, model pocketsphinx-en-us) hears the
 * recording as it is made: each utterance it recognises is a result as it comes, in plain text,
 * and a stopped session ends with an empty last result. For other languages (no served model), or
 * without the setting or the tool, a stopped session ends with SERVICE_UNAVAILABLE instead. A
 * cancelled session ends silently. Callbacks run on the main thread.
 */
public class SpeechRecognizer {
    /** Error code of a stopped session that nothing could recognise. */
    public static final int SERVICE_UNAVAILABLE = 20001;
    private static final int RATE = 16000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Session session;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) recognizer.main.post(() -> initListener.onInit(0));
        return recognizer;
    }

    /** A null value clears the parameter ("params", null clears them all). */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            if ("params".equals(key)) params.clear();
            else params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        cancel();
        if (listener != null) {
            session = new Session(listener, params.get("asr_audio_path"), "en_us".equals(params.get("language"))
                    && System.getProperty("yctlw.server") != null);
        }
        return 0;
    }

    public void stopListening() {
        final Session s = session;
        session = null;
        if (s != null) new Thread(s::finish, "SpeechRecognizer-finish").start();
    }

    public void cancel() {
        Session s = session;
        session = null;
        if (s != null) {
            s.cancelled = true;
            s.recording = false;
            if (s.sphinx != null) s.sphinx.destroy();
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    /** One listening: the recorder, and pocketsphinx hearing what it records. */
    private final class Session {
        final RecognizerListener listener;
        final String wavPath;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        final Thread recorder = new Thread(this::record, "SpeechRecognizer-recorder");
        volatile boolean recording = true;
        volatile boolean cancelled;
        Process sphinx;
        Thread reader;

        Session(RecognizerListener listener, String wavPath, boolean english) {
            this.listener = listener;
            this.wavPath = wavPath;
            if (english) {
                try {
                    // line-buffered, so each utterance comes as soon as it is recognised
                    sphinx = new ProcessBuilder("stdbuf", "-oL", "pocketsphinx_continuous", "-infile", "/dev/stdin",
                            "-logfn", "/dev/null").redirectError(new File("/dev/null")).start();
                    reader = new Thread(this::hear, "SpeechRecognizer-reader");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    sphinx = null;
                }
            }
            recorder.setDaemon(true);
            recorder.start();
            post(listener::onBeginOfSpeech);
        }

        private void record() {
            int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), RATE / 10 * 2);
            OutputStream toSphinx = sphinx != null ? sphinx.getOutputStream() : null;
            AudioRecord record = null;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size);
                record.startRecording();
                byte[] buf = new byte[size];
                long started = System.nanoTime();
                long total = 0;
                while (recording) {
                    int n = record.read(buf, 0, buf.length);
                    if (n < 0) break;
                    audio.write(buf, 0, n);
                    if (toSphinx != null) {
                        try {
                            toSphinx.write(buf, 0, n);
                            toSphinx.flush();
                        } catch (IOException e) {
                            toSphinx = null;
                        }
                    }
                    // keep to real time where the recorder answers at once
                    total += n;
                    long ahead = total * 1000 / (RATE * 2) - (System.nanoTime() - started) / 1000000;
                    if (ahead > 0) Thread.sleep(ahead);
                }
                record.stop();
            } catch (RuntimeException | InterruptedException e) {
                // the microphone could not be had: what was recorded stays
            } finally {
                if (record != null) record.release();
            }
        }

        /** Each line pocketsphinx prints is one utterance recognised. */
        private void hear() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(sphinx.getInputStream(), StandardCharsets.UTF_8))) {
                String sep = "";
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.trim().isEmpty()) continue;
                    final RecognizerResult result = new RecognizerResult(sep + line.trim());
                    sep = " ";
                    post(() -> listener.onResult(result, false));
                }
            } catch (IOException e) {
                // pocketsphinx ended
            }
        }

        /** Ends the recording, writes it out, and waits (bounded) for pocketsphinx's last words. */
        void finish() {
            recording = false;
            boolean heard = false;
            try {
                recorder.join(5000);
                if (wavPath != null) writeWav(wavPath, audio.toByteArray());
                if (sphinx != null) {
                    try {
                        sphinx.getOutputStream().close();
                    } catch (IOException e) {
                        // already ended
                    }
                    heard = sphinx.waitFor(60, TimeUnit.SECONDS) && sphinx.exitValue() == 0;
                    sphinx.destroy();
                    reader.join(5000);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            final boolean ok = heard;
            post(() -> {
                listener.onEndOfSpeech();
                if (ok) listener.onResult(new RecognizerResult(""), true);
                else listener.onError(new SpeechError(SERVICE_UNAVAILABLE));
            });
        }

        private void post(Runnable r) {
            main.post(() -> {
                if (!cancelled) r.run();
            });
        }
    }

    private static void writeWav(String path, byte[] pcm) {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
            out.write(pcm);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
