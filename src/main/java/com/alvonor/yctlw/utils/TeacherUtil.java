/*
 * Read-only holder of a teacher's face, id and realname; the class offers no way to set them.
 */
package com.alvonor.yctlw.utils;

/**
 * One teacher (element of gson.TeacherGson.list).
 */
public class TeacherUtil {
    private String face;
    private String id;
    private String realname;

    public String getFace() {
        return face;
    }

    public String getId() {
        return id;
    }

    public String getRealname() {
        return realname;
    }
}

