/*
 * Read-only row of a score ranking: the class has only getters and no setters or constructor
 * arguments, so its fields can be filled only by code that writes them directly, such as Gson's
 * reflection. Any field left unfilled reads null for strings and 0 for ints.
 */
package com.alvonor.yctlw.utils;

/**
 * One row of a score ranking (element of gson.FriendScoreSortGson.user).
 */
public class FriendScoreSortUtil {
    private String capacity;
    private String face;
    private String nickname;
    /**
     * These two are ints, so an unfilled value reads 0, unlike the string fields, which read null.
     */
    private int num;
    private int qualified;
    private String real_name;
    private String remark;
    /**
     * The scores are held as strings, so they must be parsed before any sum or numeric sort;
     * compared as strings, "9" sorts after "10".
     */
    private String scores_all;
    private String scores_all_01;
    private String scores_all_02;
    private String scores_all_03;
    private String today_time;
    private String uid;

    public String getCapacity() {
        return capacity;
    }

    public String getFace() {
        return face;
    }

    public String getNickname() {
        return nickname;
    }

    public int getNum() {
        return num;
    }

    public int getQualified() {
        return qualified;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getRemark() {
        return remark;
    }

    public String getScores_all() {
        return scores_all;
    }

    public String getScores_all_01() {
        return scores_all_01;
    }

    public String getScores_all_02() {
        return scores_all_02;
    }

    public String getScores_all_03() {
        return scores_all_03;
    }

    public String getToday_time() {
        return today_time;
    }

    public String getUid() {
        return uid;
    }
}

