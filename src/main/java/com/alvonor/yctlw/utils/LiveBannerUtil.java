/*
 * Read-only record of one banner: only getters exist, so the fields are filled from outside;
 * unfilled strings read null, and type reads 0.
 */
package com.alvonor.yctlw.utils;

/**
 * One banner of the online page (element of gson.LiveBannerGson.list).
 */
public class LiveBannerUtil {
    private String linkurl;
    private String picture;
    private String pid;
    private String subtitle;
    /**
     * An int, so a banner with no type set reads 0; nothing here maps values to meanings.
     */
    private int type;

    public String getLinkurl() {
        return linkurl;
    }

    public String getPicture() {
        return picture;
    }

    public String getPid() {
        return pid;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getType() {
        return type;
    }
}

