/*
 * Mutable state made of three string lists (answers, options, userAnswers), an Integer list
 * addAnswersPositions, the isSubmit and isRight flags and a double score. No method relates these
 * values to each other. List sizes, index ranges, and whether isRight and score agree with the
 * lists are left to whoever sets them.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class SpellModel2Entity {
    private List<String> answers;
    private List<String> options;
    private List<String> userAnswers;
    /**
     * The elements are boxed Integers, so the list can hold null entries, and unboxing such an
     * entry throws NullPointerException.
     */
    private List<Integer> addAnswersPositions;
    private boolean isSubmit;
    private boolean isRight;
    private double score;

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public List<String> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<String> userAnswers) {
        this.userAnswers = userAnswers;
    }

    public List<Integer> getAddAnswersPositions() {
        return addAnswersPositions;
    }

    public void setAddAnswersPositions(List<Integer> addAnswersPositions) {
        this.addAnswersPositions = addAnswersPositions;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean isSubmit) {
        this.isSubmit = isSubmit;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean isRight) {
        this.isRight = isRight;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
