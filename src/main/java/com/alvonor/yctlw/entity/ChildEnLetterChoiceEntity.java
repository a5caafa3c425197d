/*
 * Mutable holder for one letter choice question: the letter, an mp3 URL, a list of string options,
 * the expected answer, a single UserAnswer, and submit, right and score fields. Accessors read and
 * write fields directly, and nothing here compares the user's answer with answer or sets right.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class ChildEnLetterChoiceEntity {

    private boolean right;
    private double score;
    private boolean submit;
    private String questionId;
    private List<String> options;
    private String answer;
    /**
     * This is a single UserAnswer rather than a list, unlike in the fill and word entities, and it
     * is null until setUserAnswer runs.
     */
    private UserAnswer userAnswer;
    private String mp3Url;
    private String letter;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public boolean isSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public UserAnswer getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(UserAnswer userAnswer) {
        this.userAnswer = userAnswer;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    /**
     * Holds the chosen option as a string plus a fill flag. The answer string is not checked to be
     * one of options.
     */
    public static class UserAnswer {
        private String answer;
        private boolean fill;

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public boolean isFill() {
            return fill;
        }

        public void setFill(boolean fill) {
            this.fill = fill;
        }
    }
}
