/*
 * Holds one sentence-ordering question: its texts, answer and option lists, and several parallel
 * sets of the user's picks, given answers, scores, right flags and submit flags. There is one
 * unsuffixed set and sets numbered 2 to 4. Every member is a plain field with no checks, so
 * whatever a caller or mapper stores is kept as is, nulls included. Callers decide which numbered
 * set belongs to which step. Nothing here links one set to another or works out a score from the
 * picks.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

/**
 * One sentence-sorting question with the user's order in each of its modes.
 */
public class SentenceSortUtil {
    /**
     * List fields are kept by reference. A setter stores the caller's list and the getter hands
     * that same list back, so editing a returned list changes this question.
     */
    private List<String> answers;
    private String cnContent;
    private String commentContent;
    /**
     * diff, rate, startTime and endTime are plain ints with no range check, and the class never
     * compares startTime with endTime.
     */
    private int diff;
    private String enContent;
    private int endTime;
    /**
     * The unsuffixed submit flag is named isSubmit, so its accessors are getIsSubmit and
     * setIsSubmit; the numbered flags submit2 to submit4 use the isSubmitN form instead.
     */
    private boolean isSubmit;
    private String makeContent;
    private List<String> options;
    private int rate;
    /**
     * Scores are doubles that stay 0.0 until set. total is a separate field and is not summed from
     * the scores.
     */
    private double score;
    private double score2;
    private double score3;
    /**
     * Picks of each set as Integers. A list that was never set is null, not empty, so readers must
     * check it before iterating.
     */
    private List<Integer> selectOption;
    private List<Integer> selectOption2;
    private List<Integer> selectOption3;
    private List<Integer> selectOption4;
    private String sentenceId;
    private int startTime;
    private double total;
    /**
     * Answer strings of each set. They follow the same null rule as the pick lists, and nothing
     * keeps a userAnswers list in step with the selectOption list of the same number.
     */
    private List<String> userAnswers;
    private List<String> userAnswers2;
    private List<String> userAnswers3;
    private List<String> userAnswers4;
    private String tId;
    /**
     * Right and submit flags default to false until a setter runs.
     */
    private boolean right1;
    private boolean right2;
    private boolean right3;
    private boolean submit2;
    private boolean submit3;
    private boolean submit4;
    private boolean right4;
    private double score4;

    public List<String> getAnswers() {
        return answers;
    }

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

    public int getDiff() {
        return diff;
    }

    public void setDiff(int diff) {
        this.diff = diff;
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

    /**
     * Reads the unsuffixed submit flag; the numbered flags are read through isSubmit2 to
     * isSubmit4.
     */
    public boolean getIsSubmit() {
        return isSubmit;
    }

    public void setIsSubmit(boolean isSubmit) {
        this.isSubmit = isSubmit;
    }

    public String getMakeContent() {
        return makeContent;
    }

    public void setMakeContent(String makeContent) {
        this.makeContent = makeContent;
    }

    /**
     * options and answers are separate lists; no method checks that an answer appears among the
     * options.
     */
    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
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

    public double getScore3() {
        return score3;
    }

    public void setScore3(double score3) {
        this.score3 = score3;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<Integer> getSelectOption() {
        return selectOption;
    }

    public void setSelectOption(List<Integer> selectOption) {
        this.selectOption = selectOption;
    }

    public List<Integer> getSelectOption2() {
        return selectOption2;
    }

    public void setSelectOption2(List<Integer> selectOption2) {
        this.selectOption2 = selectOption2;
    }

    public List<Integer> getSelectOption3() {
        return selectOption3;
    }

    public void setSelectOption3(List<Integer> selectOption3) {
        this.selectOption3 = selectOption3;
    }

    public List<Integer> getSelectOption4() {
        return selectOption4;
    }

    public void setSelectOption4(List<Integer> selectOption4) {
        this.selectOption4 = selectOption4;
    }

    /**
     * sentenceId is a plain string with no format check; empty and null are both kept.
     */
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

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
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

    public List<String> getUserAnswers3() {
        return userAnswers3;
    }

    public void setUserAnswers3(List<String> userAnswers3) {
        this.userAnswers3 = userAnswers3;
    }

    public List<String> getUserAnswers4() {
        return userAnswers4;
    }

    public void setUserAnswers4(List<String> userAnswers4) {
        this.userAnswers4 = userAnswers4;
    }

    /**
     * The lower-case t after get and set keeps the field's spelling tId in the accessor names, so
     * a lookup for getTId finds nothing here.
     */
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

    public boolean isRight3() {
        return right3;
    }

    public void setRight3(boolean right3) {
        this.right3 = right3;
    }

    public boolean isSubmit2() {
        return submit2;
    }

    public void setSubmit2(boolean submit2) {
        this.submit2 = submit2;
    }

    public boolean isSubmit3() {
        return submit3;
    }

    public void setSubmit3(boolean submit3) {
        this.submit3 = submit3;
    }

    public boolean isSubmit4() {
        return submit4;
    }

    public void setSubmit4(boolean submit4) {
        this.submit4 = submit4;
    }

    public void setRight4(boolean right4) {
        this.right4 = right4;
    }

    public void setScore4(double score4) {
        this.score4 = score4;
    }
}

