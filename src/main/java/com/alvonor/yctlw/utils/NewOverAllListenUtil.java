/*
 * Holds the listening-test state for one set of words, as filled in by
 * NewOverAllConfig.initNewOverAllListenUtil. The lists are indexed by word position. Setters store
 * and getters return the same list objects, so changes made through a getter's result are seen by
 * every holder of this object. groupPosition is never set by that builder and starts at 0.
 */
package com.alvonor.yctlw.utils;

import java.util.List;
import java.util.Map;

public class NewOverAllListenUtil {
    /**
     * Keyed by page index from 0 to the page count minus 1, each value starting at 0.
     */
    private Map<Integer, Integer> childSelectGroupPosition;
    private List<List<String>> wordChips;
    private List<List<String>> copyWordChips;
    private List<List<List<String>>> wordOptionLists2;
    private List<Boolean> isSure;
    private List<Boolean> isShowPrompts;
    /**
     * One index per word: the first vowel chip when rapid listening is on, else 0.
     */
    private List<Integer> clipPositions;
    /**
     * One entry per word, starting at -1 before the word is tested.
     */
    private List<Double> scores;
    private int groupPosition;

    public Map<Integer, Integer> getChildSelectGroupPosition() {
        return childSelectGroupPosition;
    }

    public void setChildSelectGroupPosition(Map<Integer, Integer> childSelectGroupPosition) {
        this.childSelectGroupPosition = childSelectGroupPosition;
    }

    public List<List<String>> getWordChips() {
        return wordChips;
    }

    public void setWordChips(List<List<String>> wordChips) {
        this.wordChips = wordChips;
    }

    public List<List<String>> getCopyWordChips() {
        return copyWordChips;
    }

    public void setCopyWordChips(List<List<String>> copyWordChips) {
        this.copyWordChips = copyWordChips;
    }

    public List<List<List<String>>> getWordOptionLists2() {
        return wordOptionLists2;
    }

    public void setWordOptionLists2(List<List<List<String>>> wordOptionLists2) {
        this.wordOptionLists2 = wordOptionLists2;
    }

    public List<Boolean> getIsSure() {
        return isSure;
    }

    public void setIsSure(List<Boolean> isSure) {
        this.isSure = isSure;
    }

    public List<Boolean> getIsShowPrompts() {
        return isShowPrompts;
    }

    public void setIsShowPrompts(List<Boolean> isShowPrompts) {
        this.isShowPrompts = isShowPrompts;
    }

    public List<Integer> getClipPositions() {
        return clipPositions;
    }

    public void setClipPositions(List<Integer> clipPositions) {
        this.clipPositions = clipPositions;
    }

    public List<Double> getScores() {
        return scores;
    }

    public void setScores(List<Double> scores) {
        this.scores = scores;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }
}
