/*
 * Plain data bean for one sentence of a sentence-ordering exercise. It stores the expected
 * answers, the learner's answers, the options offered, the selected option indices, submit and
 * right flags, English and Chinese text, word and note text, identifiers and a score. It has no
 * logic of its own. SpotReadSentenceSortUtils reads isSubmit and isRight from each item to split
 * sentence indices into right and wrong.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

/**
 *@desc 文件描述:精细阅读排序工具类
 */

public class SpotReadSentenceSortUtil {
    private List<String> answers;
    private List<String> myAnswers;
    private List<String> options;
    /**
     * These integers are stored as given; this class never checks them against the size of
     * options.
     */
    private List<Integer> selectOption;

    /**
     * Both flags start false. SpotReadSentenceSortUtils counts isRight only when isSubmit is true,
     * so an unsubmitted item with isRight true is counted nowhere.
     */
    private boolean isSubmit;
    private boolean isRight;
    private String enLrc;
    private String cnLrc;

    public List<Integer> getSelectOption() {
        return selectOption;
    }

    public void setSelectOption(List<Integer> selectOption) {
        this.selectOption = selectOption;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public List<String> getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(List<String> myAnswers) {
        this.myAnswers = myAnswers;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public String getEnLrc() {
        return enLrc;
    }

    public void setEnLrc(String enLrc) {
        this.enLrc = enLrc;
    }

    public String getCnLrc() {
        return cnLrc;
    }

    public void setCnLrc(String cnLrc) {
        this.cnLrc = cnLrc;
    }

    private String newWordLrc;
    private String notesLrc;
    private String sentenceId;

    public String getNewWordLrc() {
        return newWordLrc;
    }

    public void setNewWordLrc(String newWordLrc) {
        this.newWordLrc = newWordLrc;
    }

    public String getNotesLrc() {
        return notesLrc;
    }

    public void setNotesLrc(String notesLrc) {
        this.notesLrc = notesLrc;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    private String tId;
    /**
     * Defaults to 0.0 until set; nothing here derives it from answers or myAnswers.
     */
    private double score;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
