/*
 * Builds a new HttpProxyCacheServer on every call, storing cached video files under cacheDir and
 * keeping at most 100 cached files.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class VideoCacheUtil {

    /**
     * 获取缓存代理，可以设置默认的缓存文件夹
     * @param context
     * @param cacheDir 缓存文件夹
     * @return
     */
    public static HttpProxyCacheServer getInstance(Context context, File cacheDir) {
        return new HttpProxyCacheServer.Builder(context)
                .cacheDirectory(cacheDir)
                .maxCacheFilesCount(100)
                .build();
    }

}
