package com.alvonor.yctlw.entity;

import java.util.List;

/**
 * One fill-in question; the test fields keep the answers of the test round apart.
 */
public class QuestionFillEntity {
    /**
     * Holds the question's id, title, title fragments, answers, timing data, explanation and rate.
     * After these come two separate sets of answer state, one for the normal round and one for the
     * test round, each with its own answers, flags, score and selected position.
     */
    private String tId;
    private String title;
    private List<String> titles;
    /**
     * Each answer is a list of lists of strings; this class does not tie the outer size to titles.
     */
    private List<List<String>> answer;
    /**
     * Has the same nested shape as answer; any pairing between the two is left to the caller.
     */
    private List<List<String>> times;
    private String parse;
    private String rate;
    /**
     * These are the normal-round answers; the test round uses myTestAnswers, so setting one does
     * not affect the other.
     */
    private List<String> myAnswers;
    private boolean isSubmit;
    private boolean isRight;
    private double score;
    /**
     * Defaults to 0 until set; it is not checked against any list's size.
     */
    private int selecePosition;
    /**
     * The test-round fields start out false, 0.0 and 0 until set, independent of the normal-round
     * values.
     */
    private List<String> myTestAnswers;
    private boolean isTestSubmit;
    private boolean isTestRight;
    private double testScore;
    private int testSelectPosition;

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<List<String>> getAnswer() {
        return answer;
    }

    public void setAnswer(List<List<String>> answer) {
        this.answer = answer;
    }

    public List<List<String>> getTimes() {
        return times;
    }

    public void setTimes(List<List<String>> times) {
        this.times = times;
    }

    public String getParse() {
        return parse;
    }

    public void setParse(String parse) {
        this.parse = parse;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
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

    public void setSubmit(boolean isSubmit) {
        this.isSubmit = isSubmit;
    }

    /**
     * Reads the normal-round flag; the test-round flag is isTestRight.
     */
    public boolean getIsRight() {
        return isRight;
    }

    public void setIsRight(boolean isRight) {
        this.isRight = isRight;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getSelecePosition() {
        return selecePosition;
    }

    public void setSelecePosition(int selecePosition) {
        this.selecePosition = selecePosition;
    }

    public List<String> getMyTestAnswers() {
        return myTestAnswers;
    }

    public void setMyTestAnswers(List<String> myTestAnswers) {
        this.myTestAnswers = myTestAnswers;
    }

    public boolean isTestSubmit() {
        return isTestSubmit;
    }

    public void setTestSubmit(boolean isTestSubmit) {
        this.isTestSubmit = isTestSubmit;
    }

    public boolean isTestRight() {
        return isTestRight;
    }

    public void setTestRight(boolean isTestRight) {
        this.isTestRight = isTestRight;
    }

    public double getTestScore() {
        return testScore;
    }

    public void setTestScore(double testScore) {
        this.testScore = testScore;
    }

    public int getTestSelectPosition() {
        return testSelectPosition;
    }

    public void setTestSelectPosition(int testSelectPosition) {
        this.testSelectPosition = testSelectPosition;
    }
}
