/*
 * Read-only record of one live lesson. Every field is filled from outside, with no setters here;
 * views and state are strings, so counting or comparing them needs parsing first.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

/**
 * One live lesson (element of gson.LiveListGson.list).
 */
public class LiveUtil {
    private String face;
    private String realname;
    private String state;
    private List<String> tags;
    private String thumb;
    private String title;
    private String views;

    public String getFace() {
        return face;
    }

    public String getRealname() {
        return realname;
    }

    public String getState() {
        return state;
    }

    /**
     * Returns the stored list itself, or null when none was filled; changes made through it change
     * this record.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getViews() {
        return views;
    }
}

