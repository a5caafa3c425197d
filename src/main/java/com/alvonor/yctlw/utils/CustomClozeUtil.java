/*
 * Plain data holder for a custom cloze setup, grouping an int capacity, a list of
 * SpotReadSentenceClozeUtil entries and a selected pager index, with no logic beyond getters and
 * setters.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

//自定义完形填空
public class CustomClozeUtil {
    private int userCapacity;
    /**
     * No default is set, so the list is null until its setter is called.
     */
    private List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtils;
    private int selectViewPager;

    public int getUserCapacity() {
        return userCapacity;
    }

    public void setUserCapacity(int userCapacity) {
        this.userCapacity = userCapacity;
    }

    public List<SpotReadSentenceClozeUtil> getSpotReadSentenceClozeUtils() {
        return spotReadSentenceClozeUtils;
    }

    public void setSpotReadSentenceClozeUtils(List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtils) {
        this.spotReadSentenceClozeUtils = spotReadSentenceClozeUtils;
    }

    public int getSelectViewPager() {
        return selectViewPager;
    }

    public void setSelectViewPager(int selectViewPager) {
        this.selectViewPager = selectViewPager;
    }
}
