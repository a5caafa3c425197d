package com.alvonor.yctlw.utils;

/**
 * 类描述：本地音频文件(标题、专辑、时长毫秒、大小字节、路径)
 */
public class MusicInfo {
    private String title;
    private String album;
    private long duration;
    private long size;
    private String url;

    public MusicInfo(String title, String album, long duration, long size, String url) {
        this.title = title;
        this.album = album;
        this.duration = duration;
        this.size = size;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }
}
