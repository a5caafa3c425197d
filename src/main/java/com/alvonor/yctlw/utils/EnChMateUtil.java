/*
 * Plain holder of the English-Chinese matching drill's state, with no logic of its own. Each
 * setter keeps the caller's map or list itself rather than a copy, so the holder and the caller
 * share one collection. Collection fields stay null and groupPosition stays 0 until they are set.
 */
package com.alvonor.yctlw.utils;

import java.util.List;
import java.util.Map;

/**
 * State of the English-Chinese matching drill: groups, chosen answers and scores.
 */
public class EnChMateUtil {
    /**
     * Holds one value per key: putting the same key again replaces its earlier value instead of
     * adding a second entry.
     */
    private Map<Integer,Integer> childSelectGroupPosition;
    /**
     * A plain int, so it reads 0 until setGroupPosition is called.
     */
    private int groupPosition;
    private List<Boolean> isAnswerShow;
    private List<Integer> myAnswers;
    /**
     * Nested list: each element is a list of option strings, and both levels are stored exactly as
     * passed in.
     */
    private List<List<String>> options;
    private List<Double> scores;

    public Map<Integer,Integer> getChildSelectGroupPosition() {
        return childSelectGroupPosition;
    }

    public void setChildSelectGroupPosition(Map<Integer,Integer> childSelectGroupPosition) {
        this.childSelectGroupPosition = childSelectGroupPosition;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public List<Boolean> getIsAnswerShow() {
        return isAnswerShow;
    }

    public void setIsAnswerShow(List<Boolean> isAnswerShow) {
        this.isAnswerShow = isAnswerShow;
    }

    public List<Integer> getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(List<Integer> myAnswers) {
        this.myAnswers = myAnswers;
    }

    public List<List<String>> getOptions() {
        return options;
    }

    public void setOptions(List<List<String>> options) {
        this.options = options;
    }

    public List<Double> getScores() {
        return scores;
    }

    public void setScores(List<Double> scores) {
        this.scores = scores;
    }
}

