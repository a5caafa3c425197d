/*
 * Review state holder: a spot type, a checkpoint number, a list of JapanLrcEntity items and five
 * separate int play positions. Everything is plain get and set, so nothing here bounds a position
 * to the list size.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class JapanReviewEntity {
    /**
     * Defaults to 2 per the inline value list; setSpotType takes any int with no range check, so a
     * value outside 0 to 2 is stored as is.
     */
    private int spotType = 2;//0默写 1翻译 2评测
    /**
     * Starts at 1, not 0, so a fresh entity reports 1 before any setter runs.
     */
    private int checkpointNum = 1;


    /**
     * Null until setLrcEntities is called.
     */
    private List<JapanLrcEntity> lrcEntities;

    /**
     * All five play positions default to 0 and are independent, so moving one does not reset the
     * others.
     */
    private int newWordPlayPosition;
    private int notesPlayPosition;
    private int enPlayPosition;
    private int cnPlayPosition;
    private int xxPlayPosition;

    public int getSpotType() {
        return spotType;
    }

    public void setSpotType(int spotType) {
        this.spotType = spotType;
    }

    public int getCheckpointNum() {
        return checkpointNum;
    }

    public void setCheckpointNum(int checkpointNum) {
        this.checkpointNum = checkpointNum;
    }

    public List<JapanLrcEntity> getLrcEntities() {
        return lrcEntities;
    }

    public void setLrcEntities(List<JapanLrcEntity> lrcEntities) {
        this.lrcEntities = lrcEntities;
    }

    public int getNewWordPlayPosition() {
        return newWordPlayPosition;
    }

    public void setNewWordPlayPosition(int newWordPlayPosition) {
        this.newWordPlayPosition = newWordPlayPosition;
    }

    public int getNotesPlayPosition() {
        return notesPlayPosition;
    }

    public void setNotesPlayPosition(int notesPlayPosition) {
        this.notesPlayPosition = notesPlayPosition;
    }

    public int getEnPlayPosition() {
        return enPlayPosition;
    }

    public void setEnPlayPosition(int enPlayPosition) {
        this.enPlayPosition = enPlayPosition;
    }

    public int getCnPlayPosition() {
        return cnPlayPosition;
    }

    public void setCnPlayPosition(int cnPlayPosition) {
        this.cnPlayPosition = cnPlayPosition;
    }

    public int getXxPlayPosition() {
        return xxPlayPosition;
    }

    public void setXxPlayPosition(int xxPlayPosition) {
        this.xxPlayPosition = xxPlayPosition;
    }
}
