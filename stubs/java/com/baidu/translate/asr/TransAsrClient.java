package com.baidu.translate.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu translate SDK's speech-translation client (proprietary, not served),
 * written from this app's calls. The translation service can't be had: a recognition that is
 * stopped ends with a final result (event type 0) carrying SERVICE_UNAVAILABLE, on the main
 * thread; a cancelled one ends silently. No text is made up.
 */
public class TransAsrClient {
    /** Error code of every final result: the service is not reachable. */
    public static final int SERVICE_UNAVAILABLE = -1;
    private static final int EVENT_FINAL = 0;

    /** Receives partial (event type 1) and final (event type 0) results. */
    public interface RecognizeListener {
        void onRecognized(int eventType, Result result);
    }

    /** One recognition and translation result. */
    public static class Result {
        private final int error;
        private final String from;
        private final String to;

        Result(int error, String from, String to) {
            this.error = error;
            this.from = from;
            this.to = to;
        }

        public int getError() {
            return error;
        }

        public String getAsrResult() {
            return "";
        }

        public String getTransResult() {
            return "";
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private RecognizeListener listener;
    private String from;
    private String to;
    private boolean running;

    public TransAsrClient(Context context, TransAsrConfig config) {
    }

    public void setRecognizeListener(RecognizeListener listener) {
        this.listener = listener;
    }

    public void startRecognize(String from, String to) {
        this.from = from;
        this.to = to;
        running = true;
    }

    public void stopRecognize() {
        if (!running) return;
        running = false;
        final RecognizeListener l = listener;
        final Result r = new Result(SERVICE_UNAVAILABLE, from, to);
        main.post(() -> {
            if (l != null) l.onRecognized(EVENT_FINAL, r);
        });
    }

    public void cancelRecognize() {
        running = false;
    }
}
