/*
 * Tracks a position and, for each entry, flags for correctness and for reciting, along with a
 * nested list of SentenceReciteDate items. The class only stores and returns these references.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

public class SentenceReciteUtil {
    private int position;
    /**
     * Nothing ties together the sizes of isTrues, isRecites and the outer sentenceReciteDateList.
     * Keeping them aligned is left to callers that index them by the same position.
     */
    private List<Boolean> isTrues;
    private List<Boolean> isRecites;
    private List<List<SentenceReciteDate>> sentenceReciteDateList;

    public List<List<SentenceReciteDate>> getSentenceReciteDateList() {
        return sentenceReciteDateList;
    }

    public void setSentenceReciteDateList(List<List<SentenceReciteDate>> sentenceReciteDateList) {
        this.sentenceReciteDateList = sentenceReciteDateList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<Boolean> getIsTrues() {
        return isTrues;
    }

    public void setIsTrues(List<Boolean> isTrues) {
        this.isTrues = isTrues;
    }

    public List<Boolean> getIsRecites() {
        return isRecites;
    }

    public void setIsRecites(List<Boolean> isRecites) {
        this.isRecites = isRecites;
    }
}
