/*
 * Serializable record of a start string, a double time and a word list; only start has a setter,
 * so time and word come from reflection or deserialization.
 */
package com.alvonor.yctlw.entity;

import java.io.Serializable;
import java.util.List;

public class RhythmDetailEntity implements Serializable {
    private String start;
    private double time;
    private List<String> word;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public double getTime() {
        return time;
    }

    public List<String> getWord() {
        return word;
    }
}
