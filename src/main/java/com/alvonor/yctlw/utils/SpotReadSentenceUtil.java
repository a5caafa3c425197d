/*
 * State of one page, holding one container per exercise kind. There are two word-filling
 * containers of the same type (one marked English), a sentence-ordering container, a cloze
 * container and an int selectType. Nothing in this class links selectType to a container or fills
 * any of them. Each container stays null until its setter is called, so callers must check before
 * asking it for right or wrong indices.
 */
package com.alvonor.yctlw.utils;

/**
 *@desc 文件描述:一个页面的信息
 */

public class SpotReadSentenceUtil {
    /**
     * 当前选中的是哪一个Type
     */
    private int selectType;

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    /**
     * 选词填空
     */
    private SpotReadSentenceWordUtils spotReadSentenceWordUtils;

    public SpotReadSentenceWordUtils getSpotReadSentenceWordUtils() {
        return spotReadSentenceWordUtils;
    }

    public void setSpotReadSentenceWordUtils(SpotReadSentenceWordUtils spotReadSentenceWordUtils) {
        this.spotReadSentenceWordUtils = spotReadSentenceWordUtils;
    }

    /**
     * ENGLISH
     * 选词填空
     */
    private SpotReadSentenceWordUtils spotReadSentenceEnUtils;

    public SpotReadSentenceWordUtils getSpotReadSentenceEnUtils() {
        return spotReadSentenceEnUtils;
    }

    public void setSpotReadSentenceEnUtils(SpotReadSentenceWordUtils spotReadSentenceEnUtils) {
        this.spotReadSentenceEnUtils = spotReadSentenceEnUtils;
    }

    /**
     * 排序
     */
    private SpotReadSentenceSortUtils spotReadSentenceSortUtils;

    public SpotReadSentenceSortUtils getSpotReadSentenceSortUtils() {
        return spotReadSentenceSortUtils;
    }

    public void setSpotReadSentenceSortUtils(SpotReadSentenceSortUtils spotReadSentenceSortUtils) {
        this.spotReadSentenceSortUtils = spotReadSentenceSortUtils;
    }

    /**
     * 完形填空
     */
    private SpotReadSentenceClozeUtils spotReadSentenceClozeUtils;

    public SpotReadSentenceClozeUtils getSpotReadSentenceClozeUtils() {
        return spotReadSentenceClozeUtils;
    }

    public void setSpotReadSentenceClozeUtils(SpotReadSentenceClozeUtils spotReadSentenceClozeUtils) {
        this.spotReadSentenceClozeUtils = spotReadSentenceClozeUtils;
    }
}
