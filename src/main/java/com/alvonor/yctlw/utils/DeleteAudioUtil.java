package com.alvonor.yctlw.utils;

/**
 * One range (ms) cut out of a lesson's audio.
 */
public class DeleteAudioUtil {
    private int endTime;
    private int startTime;

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }
}

