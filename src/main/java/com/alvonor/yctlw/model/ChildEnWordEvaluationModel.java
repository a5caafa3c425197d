/*
 * Mutable holder that pairs an int position with a list of ChildEnWordEvaluationEntity objects.
 * The setter stores the list reference as given and the getter returns that same list, so every
 * caller shares and edits one list.
 */
package com.alvonor.yctlw.model;

import com.alvonor.yctlw.entity.ChildEnWordEvaluationEntity;

import java.util.List;

/**
 * 单词评测的model
 */
public class ChildEnWordEvaluationModel {
    private int position;
    private List<ChildEnWordEvaluationEntity> wordEvaluationEntities;

    /**
     * 获取父类的position
     */

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 获取每一个单词评测的集合
     */

    public List<ChildEnWordEvaluationEntity> getWordEvaluationEntities() {
        return wordEvaluationEntities;
    }

    public void setWordEvaluationEntities(List<ChildEnWordEvaluationEntity> wordEvaluationEntities) {
        this.wordEvaluationEntities = wordEvaluationEntities;
    }
}
