/*
 * Pairs an int position with a list of ChildEnEvaluationEntity items. Nothing here checks that
 * position fits the list, and the setter keeps the caller's own list rather than a copy.
 */
package com.alvonor.yctlw.model;

import com.alvonor.yctlw.entity.ChildEnEvaluationEntity;

import java.util.List;

public class ChildEnEvaluationModel {
    private int position;
    private List<ChildEnEvaluationEntity> evaluationEntities;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<ChildEnEvaluationEntity> getEvaluationEntities() {
        return evaluationEntities;
    }

    public void setEvaluationEntities(List<ChildEnEvaluationEntity> evaluationEntities) {
        this.evaluationEntities = evaluationEntities;
    }
}
