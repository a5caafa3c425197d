/*
 * Holds the state of one read-aloud drill: its sentence list, three independent positions, sets of
 * indices judged right and wrong, and a userCapacity number. Accessors only store and return their
 * fields.
 */
package com.alvonor.yctlw.utils;

import java.util.List;
import java.util.Set;

/**
 * State of the overall read-aloud drill: its sentences, positions and answers.
 */
public class SentenceOverallReadUtil {
    /**
     * As sets, errorAnswer and trueAnswer drop duplicate indices, and nothing here keeps an index
     * out of both.
     */
    private Set<Integer> errorAnswer;
    private int position;
    /**
     * position, position2 and position3 are not checked against the size of the sentence list or
     * against each other.
     */
    private int position2;
    private int position3;
    private List<SentenceOverallRead> sentenceOverallReads;
    private Set<Integer> trueAnswer;
    /**
     * userCapacity is a plain double with no range enforced.
     */
    private double userCapacity;

    public Set<Integer> getErrorAnswer() {
        return errorAnswer;
    }

    public void setErrorAnswer(Set<Integer> errorAnswer) {
        this.errorAnswer = errorAnswer;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition2() {
        return position2;
    }

    public void setPosition2(int position2) {
        this.position2 = position2;
    }

    public int getPosition3() {
        return position3;
    }

    public void setPosition3(int position3) {
        this.position3 = position3;
    }

    public List<SentenceOverallRead> getSentenceOverallReads() {
        return sentenceOverallReads;
    }

    public void setSentenceOverallReads(List<SentenceOverallRead> sentenceOverallReads) {
        this.sentenceOverallReads = sentenceOverallReads;
    }

    public Set<Integer> getTrueAnswer() {
        return trueAnswer;
    }

    public void setTrueAnswer(Set<Integer> trueAnswer) {
        this.trueAnswer = trueAnswer;
    }

    public double getUserCapacity() {
        return userCapacity;
    }

    public void setUserCapacity(double userCapacity) {
        this.userCapacity = userCapacity;
    }
}

