/*
 * Mutable holder for one named entry: a list of JapanLrcChildDetailsEntity parts plus an
 * evaluation flag, an int rank, a double score and a string id. Nothing links these values, so
 * callers keep them consistent.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class JapanLrcChildEntity {

    private String lrcName;

    private List<JapanLrcChildDetailsEntity> japanLrcChildDetailsEntityList;

    private boolean isEvaluate;

    /**
     * Defaults to 0, as does score, until set.
     */
    private int evaluateRank;

    private double score;

    /**
     * The accessors are gettId and settId, with a lowercase t matching the field name tId.
     */
    private String tId;

    public String getLrcName() {
        return lrcName;
    }

    public void setLrcName(String lrcName) {
        this.lrcName = lrcName;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object's state.
     */
    public List<JapanLrcChildDetailsEntity> getJapanLrcChildDetailsEntityList() {
        return japanLrcChildDetailsEntityList;
    }

    public void setJapanLrcChildDetailsEntityList(List<JapanLrcChildDetailsEntity> japanLrcChildDetailsEntityList) {
        this.japanLrcChildDetailsEntityList = japanLrcChildDetailsEntityList;
    }

    public boolean isEvaluate() {
        return isEvaluate;
    }

    public void setEvaluate(boolean evaluate) {
        isEvaluate = evaluate;
    }

    public int getEvaluateRank() {
        return evaluateRank;
    }

    public void setEvaluateRank(int evaluateRank) {
        this.evaluateRank = evaluateRank;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }
}
