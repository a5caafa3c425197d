/*
 * Mutable holder for one letter evaluation question: the capital and lowercase letter, a letter
 * URL, the SSoundWordResultGson result, submit and right flags, and two scores. Every accessor
 * reads or writes its field directly, with no validation.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.gson.SSoundWordResultGson;

public class ChildEnEvaluationEntity {

    private boolean right;
    private boolean submit;
    private String questionId;
    private String capitalLetter;
    private String lowercaseLetter;
    private String letterUrl;
    /**
     * Null until setWordResult runs. Nothing here derives score, overall or right from it, so
     * callers must keep those fields in step.
     */
    private SSoundWordResultGson wordResult;
    /**
     * score is a double and overall is an int. They are independent fields, and neither is
     * computed from the other.
     */
    private double score;

    private String recordId;
    private int overall;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public int getOverall() {
        return overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getLetterUrl() {
        return letterUrl;
    }

    public void setLetterUrl(String letterUrl) {
        this.letterUrl = letterUrl;
    }

    public String getCapitalLetter() {
        return capitalLetter;
    }

    public void setCapitalLetter(String capitalLetter) {
        this.capitalLetter = capitalLetter;
    }

    public String getLowercaseLetter() {
        return lowercaseLetter;
    }

    public void setLowercaseLetter(String lowercaseLetter) {
        this.lowercaseLetter = lowercaseLetter;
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

    public SSoundWordResultGson getWordResult() {
        return wordResult;
    }

    public void setWordResult(SSoundWordResultGson wordResult) {
        this.wordResult = wordResult;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
