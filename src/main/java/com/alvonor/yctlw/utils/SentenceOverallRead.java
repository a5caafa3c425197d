/*
 * Holds the state of one sentence as a plain mutable bean. It carries the Chinese and English text
 * and ids, three separate submit/right/score groups, per-word scores with lists of left-out and
 * repeated words, several integer scores, timing values and diagnosis fields. It has no logic:
 * every getter returns its field and every setter overwrites it, so list fields are shared by
 * reference with whoever set them. Unset ints read 0, except rate, which starts at -1.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

public class SentenceOverallRead {
    /**
     * First of three parallel attempt records: whether it was submitted, whether it was judged
     * right, and its score. The 2 and 3 groups below have the same shape and are independent of
     * one another.
     */
    private boolean isSubmit1;
    private boolean isRight1;
    private double score1;
    private boolean isSubmit2;
    private boolean isRight2;
    private double score2;
    private String cnContent;
    private String enContent;
    private String tId;
    private boolean isSubmit3;
    private boolean isRight3;
    private double score3;
    private String sentenceId;
    /**
     * Per-word scores, and the lists of left-out and repeated words below, are stored and returned
     * as the same list objects the caller passed in. Editing a list after setting it therefore
     * changes this object too; each is null until set.
     */
    private List<Integer> wordScores;
    private List<String> leakWords;
    private List<String> repeatWords;
    /**
     * These int scores and counts start at 0, so a zero cannot be told apart from a value that was
     * never set.
     */
    private int tonescore;
    private int speed;
    private int pause;
    private List<Integer> pauses;
    private int overall;
    private int pron;
    private int integrity;
    private int accuracy;
    private int fluency;
    /**
     * startTime and endTime are plain ints, and neither setter checks the other, so nothing
     * enforces that the end comes after the start.
     */
    private int startTime;
    private int endTime;
    private boolean evaluate;
    /**
     * The -1 start value lets readers tell an unrated sentence from one rated 0, which the other
     * int fields cannot do.
     */
    private int rate = -1;//每个句子评估值
    private int diff;//理解诊断结果
    private String commentContent;//理解诊断评语
    private String makeContent;//理解诊断分析

    public int getDiff() {
        return diff;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    /**
     * evaluate defaults to false, so a newly built object reads as not evaluated until
     * setEvaluate(true) is called.
     */
    public boolean isEvaluate() {
        return evaluate;
    }

    public void setEvaluate(boolean evaluate) {
        this.evaluate = evaluate;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getEnContent() {
        return enContent;
    }

    public void setEnContent(String enContent) {
        this.enContent = enContent;
    }

    public String getCnContent() {
        return cnContent;
    }

    public void setCnContent(String cnContent) {
        this.cnContent = cnContent;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }

    public List<Integer> getWordScores() {
        return wordScores;
    }

    public void setWordScores(List<Integer> wordScores) {
        this.wordScores = wordScores;
    }

    public int getOverall() {
        return overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public int getPron() {
        return pron;
    }

    public void setPron(int pron) {
        this.pron = pron;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public List<String> getLeakWords() {
        return leakWords;
    }

    public void setLeakWords(List<String> leakWords) {
        this.leakWords = leakWords;
    }

    public List<String> getRepeatWords() {
        return repeatWords;
    }

    public void setRepeatWords(List<String> repeatWords) {
        this.repeatWords = repeatWords;
    }

    public int getTonescore() {
        return tonescore;
    }

    public void setTonescore(int tonescore) {
        this.tonescore = tonescore;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getPause() {
        return pause;
    }

    public void setPause(int pause) {
        this.pause = pause;
    }

    public List<Integer> getPauses() {
        return pauses;
    }

    public void setPauses(List<Integer> pauses) {
        this.pauses = pauses;
    }

    public boolean isSubmit1() {
        return isSubmit1;
    }

    /**
     * Each setter for the three attempt groups writes only its own field, so marking attempt 1 as
     * submitted leaves attempts 2 and 3 unchanged.
     */
    public void setSubmit1(boolean submit) {
        isSubmit1 = submit;
    }

    public boolean isRight1() {
        return isRight1;
    }

    public void setRight1(boolean right) {
        isRight1 = right;
    }

    public double getScore1() {
        return score1;
    }

    public void setScore1(double score1) {
        this.score1 = score1;
    }

    public boolean isSubmit2() {
        return isSubmit2;
    }

    public void setSubmit2(boolean submit2) {
        isSubmit2 = submit2;
    }

    public boolean isRight2() {
        return isRight2;
    }

    public void setRight2(boolean right2) {
        isRight2 = right2;
    }

    public double getScore2() {
        return score2;
    }

    public void setScore2(double score2) {
        this.score2 = score2;
    }

    public boolean isSubmit3() {
        return isSubmit3;
    }

    public void setSubmit3(boolean submit3) {
        isSubmit3 = submit3;
    }

    public boolean isRight3() {
        return isRight3;
    }

    public void setRight3(boolean right3) {
        isRight3 = right3;
    }

    public double getScore3() {
        return score3;
    }

    public void setScore3(double score3) {
        this.score3 = score3;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getMakeContent() {
        return makeContent;
    }

    public void setMakeContent(String makeContent) {
        this.makeContent = makeContent;
    }
}
