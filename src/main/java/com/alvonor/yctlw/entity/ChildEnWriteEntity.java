/*
 * Keeps, for one letter, the expected letter, a picture string, the stroke values and the user's
 * answer, all through plain getters and setters.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

/**
 * One letter to write: its picture, the strokes drawn and the letter recognised.
 */
public class ChildEnWriteEntity {
    private String letter;
    private String picture;
    /**
     * Stored as a flat list of Short values; this class imposes no grouping or range on them.
     */
    private List<Short> strokes;
    /**
     * Kept apart from letter, so any comparison of answer with letter is left to the caller.
     */
    private String userAnswer;

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<Short> getStrokes() {
        return strokes;
    }

    public void setStrokes(List<Short> strokes) {
        this.strokes = strokes;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }
}
