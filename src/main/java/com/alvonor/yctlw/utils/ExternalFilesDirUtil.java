/*
 * Resolves the app-specific external storage folders used for songs and for the dubbing material
 * under song/ (video, dub and record). Every getter passes a fixed relative name to
 * Context.getExternalFilesDir and returns its path, so all callers share the same layout.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;

/**
 * app文件操作
 */
public class ExternalFilesDirUtil {
    private static final String SONG_DIR_PATH_NAME = "song";
    private static final String SONG_DUB_MP4_PATH_NAME = "song/video";
    private static final String SONG_DUB_PCM_PATH_NAME = "song/dub";
    private static final String SONG_DUB_RECORD_PATH_NAME = "song/record";

    private static String getFileDirPath(Context context, String type) {
        // The platform creates the requested folder, so callers receive a path that already
        // exists.
        return context.getExternalFilesDir(type).getPath();
    }

    // 获取存放音文件根目录路径
    public static String getSongDirPath(Context context) {
        return getFileDirPath(context, SONG_DIR_PATH_NAME);
    }

    /**
     * 配音
     */
    // 获取存放转码后的配音文件路径
    public static String getSongDubPcmPath(Context context) {
        return getFileDirPath(context, SONG_DUB_PCM_PATH_NAME);
    }

    // 获取存放配音合成的 mp4 文件路径
    public static String getSongDubMp4Path(Context context) {
        return getFileDirPath(context, SONG_DUB_MP4_PATH_NAME);
    }

    // 获取存放用户录音文件路径
    public static String getSongDubRecordPath(Context context) {
        return getFileDirPath(context, SONG_DUB_RECORD_PATH_NAME);
    }
}
