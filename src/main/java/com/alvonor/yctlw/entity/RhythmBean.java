/*
 * Read-only getters over three public fields; time is a boxed Double and can be null.
 */
package com.alvonor.yctlw.entity;

public class RhythmBean {
    public String word;
    public String newWord;
    public Double time;

    public String getWord() {
        return word;
    }

    public String getNewWord() {
        return newWord;
    }

    public Double getTime() {
        return time;
    }
}
