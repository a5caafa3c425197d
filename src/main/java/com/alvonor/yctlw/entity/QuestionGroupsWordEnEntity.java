/*
 * Pairs a list of WordEnEntity items with a selectPosition index that defaults to 0.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class QuestionGroupsWordEnEntity {

    /**
     * Callers must keep it below the list size; no check here enforces that, even for an empty or
     * null list.
     */
    private int selectPosition;

    private List<WordEnEntity>wordEnEntities;

    public List<WordEnEntity> getWordEnEntities() {
        return wordEnEntities;
    }

    public void setWordEnEntities(List<WordEnEntity> wordEnEntities) {
        this.wordEnEntities = wordEnEntities;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
