/*
 * Mutable record of one sentence fill question: its Chinese, English, comment and make texts,
 * start and end times, titles and expected answers. It also keeps two result sets for the two
 * modes, one with selectOption, userAnswers, score, right and submit, and one with the matching
 * 2-suffixed fields. Each accessor only stores or returns its field; nothing is computed or
 * checked against another value.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

/**
 * One sentence fill question of the overall drill and its results in two modes.
 */
public class SentenceOverallFill {
    /**
     * answers and userAnswers are separate string lists; nothing here compares them or keeps their
     * sizes equal, so right and right2 hold whatever the caller set.
     */
    private List<String> answers;
    private String cnContent;
    private String commentContent;
    private String enContent;
    /**
     * startTime and endTime are plain ints with no unit or order enforced; nothing stops endTime
     * from being below startTime.
     */
    private int endTime;
    private String makeContent;
    private int rate;
    private double score;
    private double score2;
    /**
     * Before a setter runs, selectOption and selectOption2 read 0, so 0 alone cannot show that no
     * choice was made.
     */
    private int selectOption;
    private int selectOption2;
    private String sentenceId;
    private int startTime;
    private List<String> titles;
    private List<String> userAnswers;
    private List<String> userAnswers2;
    private String tId;
    private boolean right;
    private boolean right2;
    /**
     * submit and submit2 start false and are independent, so one mode can be submitted while the
     * other is not.
     */
    private boolean submit;
    private boolean submit2;

    public List<String> getAnswers() {
        return answers;
    }

    /**
     * The list is stored as passed; changing that list later changes what getAnswers returns.
     */
    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public String getCnContent() {
        return cnContent;
    }

    public void setCnContent(String cnContent) {
        this.cnContent = cnContent;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getEnContent() {
        return enContent;
    }

    public void setEnContent(String enContent) {
        this.enContent = enContent;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getMakeContent() {
        return makeContent;
    }

    public void setMakeContent(String makeContent) {
        this.makeContent = makeContent;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getScore2() {
        return score2;
    }

    public void setScore2(double score2) {
        this.score2 = score2;
    }

    public int getSelectOption() {
        return selectOption;
    }

    public void setSelectOption(int selectOption) {
        this.selectOption = selectOption;
    }

    public int getSelectOption2() {
        return selectOption2;
    }

    public void setSelectOption2(int selectOption2) {
        this.selectOption2 = selectOption2;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<String> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<String> userAnswers) {
        this.userAnswers = userAnswers;
    }

    public List<String> getUserAnswers2() {
        return userAnswers2;
    }

    public void setUserAnswers2(List<String> userAnswers2) {
        this.userAnswers2 = userAnswers2;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public boolean isRight2() {
        return right2;
    }

    public void setRight2(boolean right2) {
        this.right2 = right2;
    }

    public boolean isSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }

    public boolean isSubmit2() {
        return submit2;
    }

    public void setSubmit2(boolean submit2) {
        this.submit2 = submit2;
    }
}

