/*
 * Mutable record of one sentence word-choice question: its Chinese, English, comment and make
 * texts, start and end times, a diff value and ids. It also keeps two parallel sets of options,
 * expected answers, user answers, rpos, score, right and submit fields. Accessors only store and
 * return fields; no answer is checked and no score is computed here.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

/**
 * One sentence word-choice question (the words to pick in a subtitle line) and its results.
 */
public class SentenceQuestionUtil {
    /**
     * answers and userAnswers are Integer lists; nothing checks their values against options or
     * their sizes against each other.
     */
    private List<Integer> answers;
    private List<Integer> answers2;
    private String cnContent;
    private String commentContent;
    private int diff;
    private String enContent;
    /**
     * endTime and startTime are plain ints; no unit or ordering between them is enforced.
     */
    private int endTime;
    private String makeContent;
    /**
     * options and options2 keep the caller's list references, so later changes to those lists show
     * through the getters.
     */
    private List<WordUtil> options;
    private List<WordUtil> options2;
    private int rate;
    /**
     * rpos and rpos2 are kept as strings and are not parsed here.
     */
    private String rpos;
    private String rpos2;
    private double score;
    private double score2;
    private String sentenceId;
    private int startTime;
    private boolean submit;
    /**
     * Until set, every list here is null and every int 0, so callers need null checks before
     * reading sizes.
     */
    private List<Integer> userAnswers;
    private List<Integer> userAnswers2;
    private String sId;
    private String tId;
    private boolean right1;
    private boolean right2;
    private boolean submit2;
    private List<String> rights;

    public List<Integer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Integer> answers) {
        this.answers = answers;
    }

    public List<Integer> getAnswers2() {
        return answers2;
    }

    public void setAnswers2(List<Integer> answers2) {
        this.answers2 = answers2;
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

    public String getMakeContent() {
        return makeContent;
    }

    public void setMakeContent(String makeContent) {
        this.makeContent = makeContent;
    }

    public List<WordUtil> getOptions() {
        return options;
    }

    public void setOptions(List<WordUtil> options) {
        this.options = options;
    }

    public List<WordUtil> getOptions2() {
        return options2;
    }

    public void setOptions2(List<WordUtil> options2) {
        this.options2 = options2;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getRpos() {
        return rpos;
    }

    public void setRpos(String rpos) {
        this.rpos = rpos;
    }

    public String getRpos2() {
        return rpos2;
    }

    public void setRpos2(String rpos2) {
        this.rpos2 = rpos2;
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

    /**
     * This boolean getter is named getSubmit, while submit2 uses isSubmit2; callers rely on each
     * name as it stands.
     */
    public boolean getSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }

    public List<Integer> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<Integer> userAnswers) {
        this.userAnswers = userAnswers;
    }

    public List<Integer> getUserAnswers2() {
        return userAnswers2;
    }

    public void setUserAnswers2(List<Integer> userAnswers2) {
        this.userAnswers2 = userAnswers2;
    }

    /**
     * The getters getsId and gettId follow the field names sId and tId exactly; callers use these
     * spellings.
     */
    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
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

    public boolean isSubmit2() {
        return submit2;
    }

    public void setSubmit2(boolean submit2) {
        this.submit2 = submit2;
    }

    public void setRights(List<String> rights) {
        this.rights = rights;
    }
}

