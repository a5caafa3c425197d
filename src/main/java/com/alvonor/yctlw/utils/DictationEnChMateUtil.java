/*
 * Plain holder of the dictation matching drill's state. It has no logic and no checks: each setter
 * keeps the caller's own list or set, so later changes made through either reference show in both.
 * Until a setter is called, each collection field is null and selectPosition is 0.
 */
package com.alvonor.yctlw.utils;

import java.util.List;
import java.util.Set;

/**
 * State of the dictation matching drill: words, options, answers and scores.
 */
public class DictationEnChMateUtil {
    private List<Integer> answers;
    /**
     * Being a Set, adding the same Integer twice keeps a single entry; trueAnswer behaves the same
     * way.
     */
    private Set<Integer> errorAnswer;
    private List<Boolean> isAnswerShow;
    /**
     * Held apart from answers; both are List<Integer> and nothing here compares or fills them.
     */
    private List<Integer> myAnswers;
    /**
     * Nested list: each element is itself a list of option strings, and the outer and inner lists
     * are both stored as given.
     */
    private List<List<String>> options;
    private List<Double> score;
    /**
     * A plain int, so it reads 0 before setSelectPosition is ever called.
     */
    private int selectPosition;
    private Set<Integer> trueAnswer;
    private List<WordUtil> wordUtils;
    /**
     * The accessors are named gettId and settId, keeping the field's lowercase first letter after
     * get and set.
     */
    private List<String> tId;

    public List<Integer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Integer> answers) {
        this.answers = answers;
    }

    public Set<Integer> getErrorAnswer() {
        return errorAnswer;
    }

    public void setErrorAnswer(Set<Integer> errorAnswer) {
        this.errorAnswer = errorAnswer;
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

    public List<Double> getScore() {
        return score;
    }

    public void setScore(List<Double> score) {
        this.score = score;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public Set<Integer> getTrueAnswer() {
        return trueAnswer;
    }

    public void setTrueAnswer(Set<Integer> trueAnswer) {
        this.trueAnswer = trueAnswer;
    }

    public List<WordUtil> getWordUtils() {
        return wordUtils;
    }

    public void setWordUtils(List<WordUtil> wordUtils) {
        this.wordUtils = wordUtils;
    }

    public List<String> gettId() {
        return tId;
    }

    public void settId(List<String> tId) {
        this.tId = tId;
    }
}

