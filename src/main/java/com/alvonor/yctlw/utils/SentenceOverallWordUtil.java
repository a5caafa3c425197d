/*
 * Holds a list of sentence question items, two answer-tracking slots and a user capacity value.
 * Each slot is a position plus a set of true indices and a set of error indices. There are only
 * plain getters and setters, and the list and sets are shared by reference with the caller.
 */
package com.alvonor.yctlw.utils;

import java.util.List;
import java.util.Set;

public class SentenceOverallWordUtil {
    /**
     * SentenceWordComparator can order these items by rate or by numeric tId.
     */
    private List<SentenceQuestionUtil> sentenceQuestionUtils;
    private int position;
    /**
     * Set semantics drop duplicate indices, and the true and error sets are not checked against
     * each other.
     */
    private Set<Integer> trueAnswer;
    private Set<Integer> errorAnswer;
    /**
     * The second slot mirrors the first and is updated independently of it.
     */
    private int position2;
    private Set<Integer> trueAnswer2;
    private Set<Integer> errorAnswer2;
    /**
     * Stored as given; no method here derives it.
     */
    private double userCapacity;

    public double getUserCapacity() {
        return userCapacity;
    }

    public void setUserCapacity(double userCapacity) {
        this.userCapacity = userCapacity;
    }

    public int getPosition2() {
        return position2;
    }

    public void setPosition2(int position2) {
        this.position2 = position2;
    }

    public Set<Integer> getTrueAnswer2() {
        return trueAnswer2;
    }

    public void setTrueAnswer2(Set<Integer> trueAnswer2) {
        this.trueAnswer2 = trueAnswer2;
    }

    public Set<Integer> getErrorAnswer2() {
        return errorAnswer2;
    }

    public void setErrorAnswer2(Set<Integer> errorAnswer2) {
        this.errorAnswer2 = errorAnswer2;
    }

    public List<SentenceQuestionUtil> getSentenceQuestionUtils() {
        return sentenceQuestionUtils;
    }

    public void setSentenceQuestionUtils(List<SentenceQuestionUtil> sentenceQuestionUtils) {
        this.sentenceQuestionUtils = sentenceQuestionUtils;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Set<Integer> getTrueAnswer() {
        return trueAnswer;
    }

    public void setTrueAnswer(Set<Integer> trueAnswer) {
        this.trueAnswer = trueAnswer;
    }

    public Set<Integer> getErrorAnswer() {
        return errorAnswer;
    }

    public void setErrorAnswer(Set<Integer> errorAnswer) {
        this.errorAnswer = errorAnswer;
    }
}
