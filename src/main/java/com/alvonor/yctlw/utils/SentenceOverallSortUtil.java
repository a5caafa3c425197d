/*
 * Groups a list of sentence items with four independent answer-tracking slots and one user
 * capacity value. Each slot is a position int plus a set of indices marked true and a set marked
 * in error. It is a plain mutable bean: each getter returns the stored object and each setter
 * replaces it, so the sets are shared with the caller. Until set, the fields are null sets, zero
 * positions and a capacity of 0.0.
 */
package com.alvonor.yctlw.utils;

import java.util.List;
import java.util.Set;

public class SentenceOverallSortUtil {
    /**
     * Items this holder describes; kept by reference and null until set.
     */
    private List<SentenceSortUtil> sentenceSortUtils;
    private int position;
    /**
     * Because these are sets, adding the same index twice records it once. Nothing here stops an
     * index from appearing in both the true set and the error set.
     */
    private Set<Integer> trueAnswer;
    private Set<Integer> errorAnswer;
    /**
     * Slots 2 to 4 repeat the shape of the first slot and share no state with it or with each
     * other.
     */
    private int position2;
    private Set<Integer> trueAnswer2;
    private Set<Integer> errorAnswer2;
    private int position3;
    private Set<Integer> trueAnswer3;
    private Set<Integer> errorAnswer3;
    private int position4;
    private Set<Integer> trueAnswer4;
    private Set<Integer> errorAnswer4;
    /**
     * Only holds a double; nothing in this class computes it from the answer sets.
     */
    private double userCapacity;

    public double getUserCapacity() {
        return userCapacity;
    }

    public void setUserCapacity(double userCapacity) {
        this.userCapacity = userCapacity;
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

    public Set<Integer> getTrueAnswer3() {
        return trueAnswer3;
    }

    public void setTrueAnswer3(Set<Integer> trueAnswer3) {
        this.trueAnswer3 = trueAnswer3;
    }

    public Set<Integer> getErrorAnswer3() {
        return errorAnswer3;
    }

    public void setErrorAnswer3(Set<Integer> errorAnswer3) {
        this.errorAnswer3 = errorAnswer3;
    }

    public Set<Integer> getTrueAnswer4() {
        return trueAnswer4;
    }

    public void setTrueAnswer4(Set<Integer> trueAnswer4) {
        this.trueAnswer4 = trueAnswer4;
    }

    public Set<Integer> getErrorAnswer4() {
        return errorAnswer4;
    }

    public void setErrorAnswer4(Set<Integer> errorAnswer4) {
        this.errorAnswer4 = errorAnswer4;
    }

    public List<SentenceSortUtil> getSentenceSortUtils() {
        return sentenceSortUtils;
    }

    public void setSentenceSortUtils(List<SentenceSortUtil> sentenceSortUtils) {
        this.sentenceSortUtils = sentenceSortUtils;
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

    public int getPosition4() {
        return position4;
    }

    public void setPosition4(int position4) {
        this.position4 = position4;
    }
}
