/*
 * Immutable pair of a path and a pid, both fixed at construction.
 */
package com.alvonor.yctlw.bean;

public class MusicBeanCopy {
    private String path;
    private int pid;

    public MusicBeanCopy(String path, int pid) {
        this.path = path;
        this.pid = pid;
    }

    public String getPath() {
        return path;
    }

    public int getPid() {
        return pid;
    }
}
