/*
 * Fluent wrapper around an OkHttpUtils form POST, called in the same order as the GET wrapper:
 * url() creates the builder and adds MusicOkHttpUtil's common parameters, addParams and addFile
 * fill the form, execute stores the listener, and Build() sends the request. Each reply passes
 * through Utils.getTrueHtmlGson before the listener sees it. Tags work as in the GET wrapper,
 * where the first value stored under a key wins.
 */
package com.alvonor.yctlw.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 类描述：根据OkHttpUtil封装的工具
 */
public class YcPostBuild<T> {
    private PostFormBuilder getBuilder;
    private InterfaceUtil.GetBuildListener listener;
    private Map<String, T> tags = new HashMap<>();

    public static YcPostBuild post(){
        return new YcPostBuild();
    }

    public YcPostBuild url(String url){
        getBuilder = OkHttpUtils.post().url(url);
        MusicOkHttpUtil.addCommonParams(getBuilder);
        return this;
    }

    /**
     * url() with the given params added; each value is sent as its text.
     */
    public YcPostBuild url(String url, Map<String, ?> params){
        // url(url) runs first so the map entries land on the fresh builder after the common
        // parameters; e.g. an Integer 5 is sent as "5", and a null value is passed on as null.
        url(url);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                addParams(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        return this;
    }

    public YcPostBuild addParams(String key, String val){
        // Unlike the GET wrapper, empty and null values reach the builder unfiltered; calls made
        // before url() are dropped.
        if(getBuilder != null)getBuilder.addParams(key, val);
        return this;
    }

    public YcPostBuild addFile(String key, String fileName, File file){
        // Calls made before url() are dropped.
        if(getBuilder != null)getBuilder.addFile(key, fileName, file);
        return this;
    }

    public YcPostBuild execute(InterfaceUtil.GetBuildListener listener){
        this.listener = listener;
        return this;
    }

    public YcPostBuild setTag(String key, T object){
        if(!tags.containsKey(key))tags.put(key, object);
        return this;
    }

    public T getTag(String key){
        return tags.containsKey(key) ? tags.get(key) : null;
    }

    public YcPostBuild Build(){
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
        });
        return this;
    }
}
