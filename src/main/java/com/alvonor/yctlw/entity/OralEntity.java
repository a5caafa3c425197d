/*
 * Mutable pair of a sentence and its tranSentence string, both null until set, with plain
 * accessors and no checks.
 */
package com.alvonor.yctlw.entity;

public class OralEntity {
    private String sentence;
    private String tranSentence;

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getTranSentence() {
        return tranSentence;
    }

    public void setTranSentence(String tranSentence) {
        this.tranSentence = tranSentence;
    }
}
