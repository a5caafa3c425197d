package com.baidu.translate.ocr;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the Baidu translate SDK's picture-translation client (proprietary, not served),
 * written from this app's calls. The translation service can't be had: every request is
 * answered, on the main thread, with SERVICE_UNAVAILABLE (or FILE_NOT_FOUND when there is no
 * such image). No text is made up.
 */
public class OcrClient {
    public static final int SERVICE_UNAVAILABLE = -1;
    public static final int FILE_NOT_FOUND = -2;

    public interface OcrCallback {
        void onOcrResult(OcrResult result);
    }

    /** The result of one picture translation. */
    public static class OcrResult {
        private final int error;
        private final String errorMsg;
        private final String from;
        private final String to;

        OcrResult(int error, String errorMsg, String from, String to) {
            this.error = error;
            this.errorMsg = errorMsg;
            this.from = from;
            this.to = to;
        }

        public int getError() {
            return error;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getSumSrc() {
            return "";
        }

        public String getSumDst() {
            return "";
        }
    }

    OcrClient() {
    }

    public void getOcrResult(String from, String to, File image, OcrCallback callback) {
        final OcrResult result = image == null || !image.isFile()
                ? new OcrResult(FILE_NOT_FOUND, "image not found", from, to)
                : new OcrResult(SERVICE_UNAVAILABLE, "translation service not available", from, to);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onOcrResult(result);
        });
    }
}
