/*
 * Holds an answer string with an int type; only the answer can be changed after construction.
 */
package com.alvonor.yctlw.entity;

public class PhonicsSpellAnswer {
    private String answer;
    private int type;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getType() {
        return type;
    }
}
