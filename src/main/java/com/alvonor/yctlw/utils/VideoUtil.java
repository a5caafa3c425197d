/*
 * Holds one video's fileurl, which can only be read through its getter.
 */
package com.alvonor.yctlw.utils;

/**
 * 类描述：讲解视频(gson.VideoGson.row)
 */
public class VideoUtil {
    private String fileurl;

    public String getFileurl() {
        return fileurl;
    }
}
