/*
 * Fluent wrapper around an OkHttpUtils GET: url() must come first because it creates the builder
 * and adds the shared parameters from MusicOkHttpUtil; addParams adds query values, execute only
 * stores the listener, and Build() sends the request. Each reply passes through
 * Utils.getTrueHtmlGson before it reaches the listener. A per-instance tag map lets callers attach
 * objects by key.
 */
package com.alvonor.yctlw.utils;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 类描述：根据OkHttpUtil封装的工具
 */
public class YcGetBuild<T> {
    private GetBuilder getBuilder;
    private InterfaceUtil.GetBuildListener listener;
    private Map<String, T> tags = new HashMap<>();

    public static YcGetBuild get(){
        return new YcGetBuild();
    }

    public YcGetBuild url(String url){
        getBuilder = OkHttpUtils.get().url(url);
        MusicOkHttpUtil.addCommonParams(getBuilder);
        return this;
    }

    public YcGetBuild addParams(String key, String val){
        // Null or empty values are dropped, as are all params added before url().
        if(!TextUtils.isEmpty(val) && getBuilder != null)getBuilder.addParams(key, val);
        return this;
    }

    /**
     * Stores the listener only; nothing is sent until Build().
     */
    public YcGetBuild execute(InterfaceUtil.GetBuildListener listener){
        this.listener = listener;
        return this;
    }

    public YcGetBuild setTag(String key, T object){
        // The first value stored under a key is kept; later setTag calls with that key are
        // ignored.
        if(!tags.containsKey(key))tags.put(key, object);
        return this;
    }

    public T getTag(String key){
        return tags.containsKey(key) ? tags.get(key) : null;
    }

    public YcGetBuild Build(){
        // Without a prior url() this does nothing and the listener is never called.
        if(getBuilder != null)getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if(listener != null)listener.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                if(listener != null)listener.onResponse(Utils.getTrueHtmlGson(response), id);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }
        });
        return this;
    }
}
