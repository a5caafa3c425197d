/*
 * Holds one silent-fill question: its answer list, the user's answers, a score, a selected
 * position and three state flags, all plain fields with no logic. parse and qid have getters but
 * no setters, so code outside the class can only read them.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

/**
 * One silent-fill question (element of gson.SilentFillGson.list) and the user's answers.
 */
public class SilentFill {
    /**
     * answer and myAnswers are kept by reference and are null until set; no method compares them.
     */
    private List<String> answer;
    private List<String> myAnswers;
    private String parse;
    private String qid;
    private double score;
    /**
     * selectPosition is 0 until set and has no range check against the answer lists.
     */
    private int selectPosition;
    private String title;
    /**
     * redo, right and submit all start false.
     */
    private boolean redo;
    private boolean right;
    private boolean submit;

    public List<String> getAnswer() {
        return answer;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }

    public List<String> getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(List<String> myAnswers) {
        this.myAnswers = myAnswers;
    }

    public String getParse() {
        return parse;
    }

    public String getQid() {
        return qid;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRedo() {
        return redo;
    }

    public void setRedo(boolean redo) {
        this.redo = redo;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public boolean isSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }
}

