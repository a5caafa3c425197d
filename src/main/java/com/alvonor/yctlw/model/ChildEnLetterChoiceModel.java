/*
 * Couples an int position with a list of ChildEnLetterChoiceEntity items. No check ties position
 * to the list's range, and the setter keeps the passed list itself rather than copying it.
 */
package com.alvonor.yctlw.model;

import com.alvonor.yctlw.entity.ChildEnLetterChoiceEntity;

import java.util.List;

public class ChildEnLetterChoiceModel {
    private int position;
    private List<ChildEnLetterChoiceEntity> choiceEntities;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<ChildEnLetterChoiceEntity> getChoiceEntities() {
        return choiceEntities;
    }

    public void setChoiceEntities(List<ChildEnLetterChoiceEntity> choiceEntities) {
        this.choiceEntities = choiceEntities;
    }
}
