package com.alvonor.yctlw.utils;

/**
 * One word of a recited sentence: shown or hidden, new word or not.
 */
public class SentenceReciteDate {
    private String word;
    private boolean newWord;
    private boolean show;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public boolean isNewWord() {
        return newWord;
    }

    public void setNewWord(boolean newWord) {
        this.newWord = newWord;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}

