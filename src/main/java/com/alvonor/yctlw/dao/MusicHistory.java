/*
 * Pairs a media id (mid) with a boxed seek position for the MUSIC_HISTORY table. seek may be null
 * when no position has been stored.
 */
package com.alvonor.yctlw.dao;

/**
 * 播放历史
 */

public class MusicHistory {
    private String mid;//音乐ID
    private Integer seek;//播放时间


    public MusicHistory() {

    }

    public MusicHistory(String mid) {
        this.mid = mid;
    }

    public MusicHistory(String mid, Integer seek) {
        this.mid = mid;
        this.seek = seek;
    }

    public String getMid() {
        return this.mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Integer getSeek() {
        return this.seek;
    }

    public void setSeek(Integer seek) {
        this.seek = seek;
    }

}
