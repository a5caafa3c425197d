/*
 * Plain holder of a list of strings and an int play time, both stored and returned as given.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class RetellEntity {

    private List<String> tranContents;
    /**
     * Defaults to 0 until set; no range check.
     */
    private int playTime;

    public List<String> getTranContents() {
        return tranContents;
    }

    public void setTranContents(List<String> tranContents) {
        this.tranContents = tranContents;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
}
