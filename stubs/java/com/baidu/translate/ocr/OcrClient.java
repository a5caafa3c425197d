package com.baidu.translate.ocr;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Baidu translate SDK's picture-translation client (proprietary, not served),
 * written from this app's calls. With the app pointed at this machine (the yctlw.server
 * property), Debian's tesseract reads the picture's text in the source language (tesseract-ocr-eng
 * for "en", -chi-sim for "zh", -jpn for "jp") and the local server, which stands in for Baidu's
 * text-translate API, translates it line by line (getSumSrc, getSumDst). A source without a
 * served model, or no setting or no tesseract, gives SERVICE_UNAVAILABLE; a missing image
 * FILE_NOT_FOUND; the server's error code where it refuses the text. The result comes on the
 * main thread.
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
        private final String src;
        private final String dst;

        OcrResult(int error, String errorMsg, String from, String to, String src, String dst) {
            this.error = error;
            this.errorMsg = errorMsg;
            this.from = from;
            this.to = to;
            this.src = src;
            this.dst = dst;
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
            return src;
        }

        public String getSumDst() {
            return dst;
        }
    }

    OcrClient() {
    }

    public void getOcrResult(String from, String to, File image, OcrCallback callback) {
        new Thread(() -> {
            final OcrResult result = image == null || !image.isFile()
                    ? new OcrResult(FILE_NOT_FOUND, "image not found", from, to, "", "")
                    : translate(from, to, image);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.onOcrResult(result);
            });
        }, "OcrClient").start();
    }

    private static OcrResult translate(String from, String to, File image) {
        String model = "en".equals(from) ? "eng" : "zh".equals(from) ? "chi_sim" : "jp".equals(from) ? "jpn" : null;
        String server = System.getProperty("yctlw.server");
        OcrResult unavailable = new OcrResult(SERVICE_UNAVAILABLE, "translation service not available", from, to, "", "");
        if (model == null || server == null) return unavailable;
        try {
            File text = File.createTempFile("ocr", ".txt");
            try {
                Process p = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", model)
                        .redirectOutput(text).redirectError(new File("/dev/null")).start();
                if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                    p.destroy();
                    return unavailable;
                }
                // one line a line of text, without the blank lines and the page end
                String q = new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8)
                        .replace('\f', '\n').replaceAll("\\s*\n\\s*", "\n").trim();
                Request request = new Request.Builder().url(HttpUrl.get(server).resolve("/api/trans/vip/translate"))
                        .post(new FormBody.Builder().add("q", q).add("from", from).add("to", to).build()).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    JSONObject body = new JSONObject(response.body().string());
                    if (body.has("error_code")) {
                        return new OcrResult(body.getInt("error_code"), body.optString("error_msg"), from, to, "", "");
                    }
                    JSONArray lines = body.getJSONArray("trans_result");
                    StringBuilder src = new StringBuilder();
                    StringBuilder dst = new StringBuilder();
                    for (int i = 0; i < lines.length(); i++) {
                        src.append(i == 0 ? "" : "\n").append(lines.getJSONObject(i).getString("src"));
                        dst.append(i == 0 ? "" : "\n").append(lines.getJSONObject(i).getString("dst"));
                    }
                    return new OcrResult(0, "", from, to, src.toString(), dst.toString());
                }
            } finally {
                text.delete();
            }
        } catch (Exception e) {
            return unavailable;
        }
    }
}
