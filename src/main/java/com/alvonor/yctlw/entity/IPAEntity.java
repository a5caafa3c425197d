/*
 * Holds one phonetic fill-in item. It combines an id, the WordUtil word, lists of titles, answers
 * and phonetic options, the position to fill, and an IPAQuestionEntity with the user's answer
 * state. Every field is set and read through plain accessors with no checks.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class IPAEntity {
    private String tId;
    private WordUtil wordUtil;
    /**
     * titles and answers are separate lists; nothing here keeps their sizes in step.
     */
    private List<String> titles;
    private List<String> answers;
    private List<String> ipaOptions;
    /**
     * Defaults to 0 when never set, which is the first position. Nothing checks it against the
     * lists' sizes.
     */
    private int fillPosition;
    /**
     * Holds the user's answers, score and submit state, kept apart from the question data above.
     */
    private IPAQuestionEntity ipaQuestionEntity;

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public WordUtil getWordUtil() {
        return wordUtil;
    }

    public void setWordUtil(WordUtil wordUtil) {
        this.wordUtil = wordUtil;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public List<String> getIpaOptions() {
        return ipaOptions;
    }

    public void setIpaOptions(List<String> ipaOptions) {
        this.ipaOptions = ipaOptions;
    }

    public int getFillPosition() {
        return fillPosition;
    }

    public void setFillPosition(int fillPosition) {
        this.fillPosition = fillPosition;
    }

    public IPAQuestionEntity getIpaQuestionEntity() {
        return ipaQuestionEntity;
    }

    public void setIpaQuestionEntity(IPAQuestionEntity ipaQuestionEntity) {
        this.ipaQuestionEntity = ipaQuestionEntity;
    }
}
