/*
 * Mutable holder with no logic of its own, pairing a list of QuestionFillEntity items with two int
 * indexes that callers set and read through plain accessors.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class FillEntity {

    private List<QuestionFillEntity> fillEntities;
    /**
     * Both index fields start at 0 until a setter is called.
     */
    private int position;

    private int testPosition;

    public List<QuestionFillEntity> getFillEntities() {
        return fillEntities;
    }

    public void setFillEntities(List<QuestionFillEntity> fillEntities) {
        this.fillEntities = fillEntities;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTestPosition() {
        return testPosition;
    }

    public void setTestPosition(int testPosition) {
        this.testPosition = testPosition;
    }
}
