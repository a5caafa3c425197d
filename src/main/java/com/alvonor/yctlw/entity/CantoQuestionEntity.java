/*
 * Holds one question's title and its answer as two mutable strings, set and read through plain
 * accessors with no checks.
 */
package com.alvonor.yctlw.entity;

public class CantoQuestionEntity {
    private String title;
    private String answer;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
