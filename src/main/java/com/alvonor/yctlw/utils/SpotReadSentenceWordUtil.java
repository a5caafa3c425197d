/*
 * Plain data bean for one sentence of a word-filling exercise. It stores title texts, expected
 * answers, the learner's answers, option objects, submit and right flags, English and Chinese
 * text, word and note text, identifiers and a score. It holds no logic. SpotReadSentenceWordUtils
 * reads isSubmit and isRight from each item to build its right and wrong index sets.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

/**
 *@desc 文件描述:精细阅读选词填空
 */

public class SpotReadSentenceWordUtil {
    private List<String> titles;
    /**
     * answers and myAnswers are separate lists that this class never compares. isRight must
     * therefore be set by whoever grades the sentence.
     */
    private List<String> answers;
    private List<String> myAnswers;
    private List<OptionUtil> optionUtils;

    /**
     * Both flags default to false, so a new item counts as neither right nor wrong until
     * setSubmit(true) is called.
     */
    private boolean isSubmit;
    private boolean isRight;
    private String enLrc;
    private String cnLrc;
    private String newWordLrc;
    private String notesLrc;
    private String sentenceId;
    private String tId;
    /**
     * Defaults to 0.0 and is not computed from the answers here.
     */
    private double score;

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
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

    public List<OptionUtil> getOptionUtils() {
        return optionUtils;
    }

    public void setOptionUtils(List<OptionUtil> optionUtils) {
        this.optionUtils = optionUtils;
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

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
