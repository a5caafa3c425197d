/*
 * One scored entry: an id, a double score and an int submit type, set by the constructor and
 * changeable later; ScoreCardEntity reads getScore from each entry when it builds its total at
 * construction.
 */
package com.alvonor.yctlw.entity;

public class ScoreCardPositionEntity {

    private String tId;        //词、句
    private double score;
    /**
     * Stored as given, with no range check.
     */
    private int submitType;

    public ScoreCardPositionEntity(String tId, double score, int submitType) {
        this.tId = tId;
        this.score = score;
        this.submitType = submitType;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getSubmitType() {
        return submitType;
    }

    public void setSubmitType(int submitType) {
        this.submitType = submitType;
    }
}
