package com.alvonor.yctlw.utils;

/**
 * One live category (element of gson.CategoryGson.list).
 */
public class CategoryUtil {
    private String catname;

    public String getCatname() {
        return catname;
    }
}

