/*
 * Serializable course entry whose cid and course_name are read-only, while the completion flag,
 * false by default, can be changed through setComplete.
 */
package com.alvonor.yctlw.entity;

import java.io.Serializable;

public class RhythmEntity implements Serializable {
    private String cid;
    private String course_name;
    private boolean isComplete;

    public String getCid() {
        return cid;
    }

    public String getCourse_name() {
        return course_name;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }
}
