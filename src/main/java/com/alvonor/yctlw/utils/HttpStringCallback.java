/*
 * A base StringCallback whose subclasses receive each response body through onCallBack, after it
 * passes through Utils.getTrueHtmlGson.
 */
package com.alvonor.yctlw.utils;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public abstract class HttpStringCallback extends StringCallback {
    /**
     * Errors are ignored unless a subclass overrides this method.
     */
    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {
        onCallBack(Utils.getTrueHtmlGson(response));
    }

    public abstract void onCallBack(String response);
}
