/*
 * Holds the user's side of a phonetic question: chosen answers, the chosen option indexes, a score
 * and submitted/right flags. IPAEntity and IPASortEntity both carry one.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class IPAQuestionEntity {
    private List<String> userAnswers;
    private List<Integer> optionIndexs;
    /**
     * The score is a double and defaults to 0.0 until set.
     */
    private double score;
    /**
     * Both flags default to false; each one is read through isX and written through setX.
     */
    private boolean isSubmit;
    private boolean isRight;

    public List<String> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<String> userAnswers) {
        this.userAnswers = userAnswers;
    }

    public List<Integer> getOptionIndexs() {
        return optionIndexs;
    }

    public void setOptionIndexs(List<Integer> optionIndexs) {
        this.optionIndexs = optionIndexs;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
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
}
