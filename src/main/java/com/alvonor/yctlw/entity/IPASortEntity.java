/*
 * Holds one phonetic sorting item: an id, the WordUtil word, the answer strings, the option
 * strings to arrange and an IPAQuestionEntity with the user's state. It is a plain holder with no
 * checks.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class IPASortEntity {
    private String tId;
    private WordUtil wordUtil;
    /**
     * answers and options are separate lists; nothing here checks that they hold the same items or
     * count.
     */
    private List<String> answers;
    private List<String> options;
    /**
     * It carries the user's answers, score and flags for this item.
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

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public IPAQuestionEntity getIpaQuestionEntity() {
        return ipaQuestionEntity;
    }

    public void setIpaQuestionEntity(IPAQuestionEntity ipaQuestionEntity) {
        this.ipaQuestionEntity = ipaQuestionEntity;
    }
}
