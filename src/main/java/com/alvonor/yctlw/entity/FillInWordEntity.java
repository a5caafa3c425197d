/*
 * Wraps a list of FillInWord questions with an int position, exposed both as public fields and
 * through getters and setters.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class FillInWordEntity {
    public List<FillInWord> fillInWords;
    public int position;

    public List<FillInWord> getFillInWords() {
        return fillInWords;
    }

    public void setFillInWords(List<FillInWord> fillInWords) {
        this.fillInWords = fillInWords;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
