/*
 * Read-only record of one request to join a group: the class has only getters and no way to set
 * its fields, so they are filled from outside, and any field left unfilled reads null.
 */
package com.alvonor.yctlw.utils;

/**
 * One request to join a group (element of gson.GroupMessageUtilGson.list).
 */
public class GroupMessageUtil {
    private String face;
    private String gid;
    private String group_name;
    private String nickname;
    private String real_name;
    private String uid;

    public String getFace() {
        return face;
    }

    public String getGid() {
        return gid;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getUid() {
        return uid;
    }
}

