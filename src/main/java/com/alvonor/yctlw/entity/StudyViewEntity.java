/*
 * Holder for one study summary entry: two int counts, the study time, score and date kept as
 * strings, and two float coordinate pairs, one for time and one for score. Every value is stored
 * as given; nothing here computes the coordinates from the time or score strings.
 */
package com.alvonor.yctlw.entity;

public class StudyViewEntity {

    private int capacity;
    private int qualified;
    /**
     * Kept as strings, so any number parsing or formatting happens outside this class.
     */
    private String studyTime;
    private String studyScore;
    private String date;
    /**
     * The four coordinates default to 0f until set.
     */
    private float timeX;
    private float timeY;
    private float scoreX;
    private float scoreY;

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getQualified() {
        return qualified;
    }

    public void setQualified(int qualified) {
        this.qualified = qualified;
    }

    public String getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    public String getStudyScore() {
        return studyScore;
    }

    public void setStudyScore(String studyScore) {
        this.studyScore = studyScore;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getTimeX() {
        return timeX;
    }

    public void setTimeX(float timeX) {
        this.timeX = timeX;
    }

    public float getTimeY() {
        return timeY;
    }

    public void setTimeY(float timeY) {
        this.timeY = timeY;
    }

    public float getScoreX() {
        return scoreX;
    }

    public void setScoreX(float scoreX) {
        this.scoreX = scoreX;
    }

    public float getScoreY() {
        return scoreY;
    }

    public void setScoreY(float scoreY) {
        this.scoreY = scoreY;
    }
}
