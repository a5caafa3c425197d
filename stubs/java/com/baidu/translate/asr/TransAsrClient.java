package com.baidu.translate.asr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Baidu translate SDK's speech-translation client (proprietary, not served),
 * written from this app's calls. English speech ("en") is recorded and recognised as the iFlytek
 * stand-in does it (com.iflytek.cloud.SpeechRecognizer, language en_us: the microphone and
 * Debian's pocketsphinx): each utterance is a partial result (event type 1) as it comes, and
 * when the recognition is stopped the recognised text, translated by the local server (the
 * yctlw.server property, which stands in for Baidu's text-translate API), is the final result
 * (event type 0). Other sources, or English that could not be recognised, end with
 * SERVICE_UNAVAILABLE. A cancelled one ends silently. Results come on the main thread.
 */
public class TransAsrClient {
    /** Error code of a final result that nothing could recognise or translate. */
    public static final int SERVICE_UNAVAILABLE = -1;
    private static final int EVENT_FINAL = 0;
    private static final int EVENT_PARTIAL = 1;

    /** Receives partial (event type 1) and final (event type 0) results. */
    public interface RecognizeListener {
        void onRecognized(int eventType, Result result);
    }

    /** One recognition and translation result. */
    public static class Result {
        private final int error;
        private final String from;
        private final String to;
        private final String asr;
        private final String trans;

        Result(int error, String from, String to, String asr, String trans) {
            this.error = error;
            this.from = from;
            this.to = to;
            this.asr = asr;
            this.trans = trans;
        }

        public int getError() {
            return error;
        }

        public String getAsrResult() {
            return asr;
        }

        public String getTransResult() {
            return trans;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private RecognizeListener listener;
    private SpeechRecognizer recognizer;
    private String from;
    private String to;
    private boolean running;

    public TransAsrClient(Context context, TransAsrConfig config) {
        this.context = context;
    }

    public void setRecognizeListener(RecognizeListener listener) {
        this.listener = listener;
    }

    public void startRecognize(String from, String to) {
        cancelRecognize();
        this.from = from;
        this.to = to;
        running = true;
        if ("en".equals(from)) {
            recognizer = SpeechRecognizer.createRecognizer(context, null);
            recognizer.setParameter("language", "en_us");
            recognizer.startListening(new Heard(from, to));
        }
    }

    public void stopRecognize() {
        if (!running) return;
        running = false;
        if (recognizer != null) {
            recognizer.stopListening();
            recognizer = null;
            return;
        }
        final Result r = new Result(SERVICE_UNAVAILABLE, from, to, "", "");
        main.post(() -> report(EVENT_FINAL, r));
    }

    public void cancelRecognize() {
        running = false;
        if (recognizer != null) recognizer.cancel();
        recognizer = null;
    }

    private void report(int eventType, Result result) {
        if (listener != null) listener.onRecognized(eventType, result);
    }

    /** What the recognizer hears for one recognition, on the main thread. */
    private final class Heard implements RecognizerListener {
        private final String from;
        private final String to;
        private final StringBuilder text = new StringBuilder();

        Heard(String from, String to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            text.append(result.getResultString());
            if (!isLast) {
                report(EVENT_PARTIAL, new Result(0, from, to, text.toString(), ""));
                return;
            }
            final String asr = text.toString();
            new Thread(() -> {
                Result r = translate(asr);
                main.post(() -> report(EVENT_FINAL, r));
            }, "TransAsrClient").start();
        }

        @Override
        public void onError(SpeechError error) {
            report(EVENT_FINAL, new Result(SERVICE_UNAVAILABLE, from, to, "", ""));
        }

        /** The local server's translation of the recognised text (its error code where it gives one). */
        private Result translate(String asr) {
            Request request = new Request.Builder()
                    .url(HttpUrl.get(System.getProperty("yctlw.server")).resolve("/api/trans/vip/translate"))
                    .post(new FormBody.Builder().add("q", asr).add("from", from).add("to", to).build()).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JSONObject body = new JSONObject(response.body().string());
                if (body.has("error_code")) return new Result(body.getInt("error_code"), from, to, asr, "");
                JSONArray lines = body.getJSONArray("trans_result");
                StringBuilder trans = new StringBuilder();
                for (int i = 0; i < lines.length(); i++) {
                    trans.append(i == 0 ? "" : "\n").append(lines.getJSONObject(i).getString("dst"));
                }
                return new Result(0, from, to, asr, trans.toString());
            } catch (Exception e) {
                return new Result(SERVICE_UNAVAILABLE, from, to, asr, "");
            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    }
}
