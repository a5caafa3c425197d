/*
 * Record of one study group. Only gid, name and users have setters, so those three can be changed
 * after the record is filled; the other fields are read-only here and read null or 0 when
 * unfilled.
 */
package com.alvonor.yctlw.utils;

/**
 * One study group (element of gson.GroupUtilGson.list).
 */
public class GroupUtil {
    private String gid;
    /**
     * An int rather than a boolean, so it reads 0 when unfilled; nothing here gives meaning to any
     * other value.
     */
    private int isjoin;
    private String main_face;
    private String main_name;
    private String name;
    private String picture;
    private String uid;
    /**
     * A plain int count, writable through setUsers; it reads 0 until filled.
     */
    private int users;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getIsjoin() {
        return isjoin;
    }

    public String getMain_face() {
        return main_face;
    }

    public String getMain_name() {
        return main_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public String getUid() {
        return uid;
    }

    public int getUsers() {
        return users;
    }

    public void setUsers(int users) {
        this.users = users;
    }
}

