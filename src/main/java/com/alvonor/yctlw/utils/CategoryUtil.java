package com.alvonor.yctlw.utils;

public class CategoryUtil {
    private String catname;

    public String getCatname() {
        return catname;
    }
}

