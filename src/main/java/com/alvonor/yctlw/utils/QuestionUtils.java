/*
 * Mutable record of one question: its answers, options, parse, rate, time lists and title. It also
 * keeps two result sets, myAnswer, score1, right1 and submit for the first, and the matching
 * 2-suffixed fields for the second. No method derives one field from another; each getter returns
 * what its setter stored, and list setters keep the caller's reference.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

/**
 * One listening/choice question (element of gson.QuestionGson.list) with the user's answers and results.
 */
public class QuestionUtils {
    /**
     * answer holds strings while myAnswer and myAnswer2 are ints; nothing here converts between
     * them or checks one against the other.
     */
    private List<String> answer;
    /**
     * Until set, the int answers read 0, the booleans false and every list null, so a 0 alone does
     * not show that no answer was given.
     */
    private int myAnswer;
    private int myAnswer2;
    private List<String> myAnswers;
    private List<String> option;
    private String parse;
    private String qid;
    private int rate;
    private double score1;
    private double score2;
    /**
     * Each inner list is one group of time strings; nothing checks how many inner lists there are
     * or how long each one is.
     */
    private List<List<String>> times;
    private String title;
    private String tId;
    private boolean right1;
    private boolean right2;
    private boolean submit;
    private boolean submit2;
    private List<String> newTimes;

    public List<String> getAnswer() {
        return answer;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }

    public int getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(int myAnswer) {
        this.myAnswer = myAnswer;
    }

    public int getMyAnswer2() {
        return myAnswer2;
    }

    public void setMyAnswer2(int myAnswer2) {
        this.myAnswer2 = myAnswer2;
    }

    public List<String> getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(List<String> myAnswers) {
        this.myAnswers = myAnswers;
    }

    public List<String> getOption() {
        return option;
    }

    public void setOption(List<String> option) {
        this.option = option;
    }

    public String getParse() {
        return parse;
    }

    public void setParse(String parse) {
        this.parse = parse;
    }

    /**
     * qid has this getter but no setter, so it returns null unless the field is filled without
     * these setters.
     */
    public String getQid() {
        return qid;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public double getScore1() {
        return score1;
    }

    public void setScore1(double score1) {
        this.score1 = score1;
    }

    public double getScore2() {
        return score2;
    }

    public void setScore2(double score2) {
        this.score2 = score2;
    }

    public List<List<String>> getTimes() {
        return times;
    }

    public void setTimes(List<List<String>> times) {
        this.times = times;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public boolean isRight1() {
        return right1;
    }

    public void setRight1(boolean right1) {
        this.right1 = right1;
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

    public void setNewTimes(List<String> newTimes) {
        this.newTimes = newTimes;
    }
}

