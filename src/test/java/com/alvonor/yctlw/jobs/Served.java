package com.alvonor.yctlw.jobs;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/** For the job tests: asks the local server, through the app's own client and session, what it keeps. */
final class Served {
    private Served() {
    }

    static String get(String pathAndQuery) {
        Request request = new Request.Builder().url(JobEnv.server.url() + pathAndQuery).build();
        try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
