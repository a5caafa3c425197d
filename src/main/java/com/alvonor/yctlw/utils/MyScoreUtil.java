/*
 * Plain holder for score ranking text: twelve private strings in day, week and all-time groups.
 * Each group is a base value plus three numbered variants, read and written through matching
 * getters and setters with no checks or conversion.
 */
package com.alvonor.yctlw.utils;

/**
 * 分数排名对象
 */
public class MyScoreUtil {
    /**
     * Day group; the week and all groups below follow the same base-plus-three pattern.
     */
    private String scores_day;
    private String scores_day_01;
    private String scores_day_02;
    private String scores_day_03;
    private String scores_week;
    private String scores_week_01;
    private String scores_week_02;
    private String scores_week_03;
    private String scores_all;
    private String scores_all_01;
    private String scores_all_02;
    private String scores_all_03;

    /**
     * Accessors run all, week, day, the reverse of the field order; each is a direct read or
     * write.
     */
    public String getScores_all() {
        return scores_all;
    }

    public void setScores_all(String scores_all) {
        this.scores_all = scores_all;
    }

    public String getScores_all_01() {
        return scores_all_01;
    }

    public void setScores_all_01(String scores_all_01) {
        this.scores_all_01 = scores_all_01;
    }

    public String getScores_all_02() {
        return scores_all_02;
    }

    public void setScores_all_02(String scores_all_02) {
        this.scores_all_02 = scores_all_02;
    }

    public String getScores_all_03() {
        return scores_all_03;
    }

    public void setScores_all_03(String scores_all_03) {
        this.scores_all_03 = scores_all_03;
    }

    public String getScores_week() {
        return scores_week;
    }

    public void setScores_week(String scores_week) {
        this.scores_week = scores_week;
    }

    public String getScores_week_01() {
        return scores_week_01;
    }

    public void setScores_week_01(String scores_week_01) {
        this.scores_week_01 = scores_week_01;
    }

    public String getScores_week_02() {
        return scores_week_02;
    }

    public void setScores_week_02(String scores_week_02) {
        this.scores_week_02 = scores_week_02;
    }

    public String getScores_week_03() {
        return scores_week_03;
    }

    public void setScores_week_03(String scores_week_03) {
        this.scores_week_03 = scores_week_03;
    }

    public String getScores_day() {
        return scores_day;
    }

    public void setScores_day(String scores_day) {
        this.scores_day = scores_day;
    }

    public String getScores_day_01() {
        return scores_day_01;
    }

    public void setScores_day_01(String scores_day_01) {
        this.scores_day_01 = scores_day_01;
    }

    public String getScores_day_02() {
        return scores_day_02;
    }

    public void setScores_day_02(String scores_day_02) {
        this.scores_day_02 = scores_day_02;
    }

    public String getScores_day_03() {
        return scores_day_03;
    }

    public void setScores_day_03(String scores_day_03) {
        this.scores_day_03 = scores_day_03;
    }
}
