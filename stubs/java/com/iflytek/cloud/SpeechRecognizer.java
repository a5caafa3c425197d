package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek MSC speech recognizer (proprietary, not served), written from this
 * app's calls. The recognition service can't be had: the engine initialises (code 0), a session
 * begins when listening starts, and when it is stopped it ends with SERVICE_UNAVAILABLE instead
 * of a text; a cancelled session ends silently. Callbacks run on the main thread. No text is
 * made up.
 */
public class SpeechRecognizer {
    /** Error code of every stopped session: the service is not reachable. */
    public static final int SERVICE_UNAVAILABLE = 20001;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;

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
        this.listener = listener;
        if (listener != null) main.post(listener::onBeginOfSpeech);
        return 0;
    }

    public void stopListening() {
        final RecognizerListener l = listener;
        listener = null;
        if (l == null) return;
        main.post(() -> {
            l.onEndOfSpeech();
            l.onError(new SpeechError(SERVICE_UNAVAILABLE));
        });
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
