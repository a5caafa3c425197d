/*
 * Holds mutable state as a plain bean: word data, a selected position, two sets of word chips,
 * nested option lists, two per-item boolean lists, two sets of integer answers and per-item
 * scores. Each setter stores the reference it is given and each getter returns that same
 * reference, so callers holding the same list see each other's edits. No field is initialised
 * here, so a getter returns null (or 0 for selectPosition) until its setter has run.
 */
package com.alvonor.yctlw.utils;

import java.util.List;
import java.util.Set;

public class DictationUtil {
    private List<WordUtil> wordUtils;
    private int selectPosition;
    private List<List<String>> wordChips;//传入字块
    private List<List<String>> copyWordChips;//传入字块的拷贝数据
    /**
     * Three levels deep: an outer list whose items are themselves lists of string lists.
     */
    private List<List<List<String>>> wordOptionLists2;
    private List<Boolean> isTrue;
    private List<Boolean> isRight;
    private Set<Integer> trueAnswer;//正确答案
    /**
     * Set of integers like trueAnswer, so adding the same value twice keeps it once.
     */
    private Set<Integer> errorAnswer;

    /**
     * Boxed doubles, one per item; elements may be null.
     */
    private List<Double> score;

    public List<WordUtil> getWordUtils() {
        return wordUtils;
    }

    public void setWordUtils(List<WordUtil> wordUtils) {
        this.wordUtils = wordUtils;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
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

    public List<Boolean> getIsTrue() {
        return isTrue;
    }

    public void setIsTrue(List<Boolean> isTrue) {
        this.isTrue = isTrue;
    }

    public Set<Integer> getTrueAnswer() {
        return trueAnswer;
    }

    public void setTrueAnswer(Set<Integer> trueAnswer) {
        this.trueAnswer = trueAnswer;
    }

    public Set<Integer> getErrorAnswer() {
        return errorAnswer;
    }

    public void setErrorAnswer(Set<Integer> errorAnswer) {
        this.errorAnswer = errorAnswer;
    }

    public List<Double> getScore() {
        return score;
    }

    public void setScore(List<Double> score) {
        this.score = score;
    }
}
