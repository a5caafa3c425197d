/*
 * Holds the state of one fill exercise: the list of fill items, the sets of indices answered right
 * and wrong, and two position values. It only stores and returns values. Setters keep the caller's
 * list and set references, so later changes by the caller show through the getters.
 */
package com.alvonor.yctlw.utils;

import java.util.List;
import java.util.Set;

/**
 * 句子综合填空数据
 */

public class SentenceOverallFillUtil {

    //正确答案
    private Set<Integer> trueAnswer;
    //错误答案
    private Set<Integer> errorAnswer;
    //当前位置
    private int position;

    private int position2;

    /**
     * Like the two answer sets, this starts null until its setter runs, so callers must check
     * before iterating.
     */
    private List<SentenceOverallFill> sentenceOverallFills;

    public List<SentenceOverallFill> getSentenceOverallFills() {
        return sentenceOverallFills;
    }

    public void setSentenceOverallFills(List<SentenceOverallFill> sentenceOverallFills) {
        this.sentenceOverallFills = sentenceOverallFills;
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
}
