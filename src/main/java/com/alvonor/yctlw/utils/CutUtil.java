package com.alvonor.yctlw.utils;

/**
 * One insertion point of the audio editor: where (ms) and how many silences.
 */
public class CutUtil {
    private int chaTime;
    private int time;

    public int getChaTime() {
        return chaTime;
    }

    public void setChaTime(int chaTime) {
        this.chaTime = chaTime;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}

