/*
 * Holds an int position and a list of ChildEnFillEntity items. The setter stores the caller's list
 * itself, and position is not checked against its size.
 */
package com.alvonor.yctlw.model;

import com.alvonor.yctlw.entity.ChildEnFillEntity;

import java.util.List;

public class ChildEnFillModel {
    private int position;
    private List<ChildEnFillEntity> fillEntities;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<ChildEnFillEntity> getFillEntities() {
        return fillEntities;
    }

    public void setFillEntities(List<ChildEnFillEntity> fillEntities) {
        this.fillEntities = fillEntities;
    }
}
