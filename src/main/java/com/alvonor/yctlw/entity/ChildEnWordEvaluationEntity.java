/*
 * Mutable holder for one word evaluation question, with the same fields as ChildEnFillEntity
 * except the Option list. It keeps the word, expected answers, user answers, media URLs, index and
 * mode ints, and submit, right and score. Accessors only read or write fields, so lists stay null,
 * flags false and numbers 0 until set.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class ChildEnWordEvaluationEntity {

    private boolean right; // 是否正确，
    private double score; // 专项测评分数
    /**
     * The getters hand back the stored list itself, so adding to a returned list changes this
     * entity.
     */
    private List<UserAnswer> userAnswers;
    private String questionId;
    private String word;
    private List<String> answers;
    /**
     * answerIndex, questionModel and fillStart carry no range checks. Nothing here relates them to
     * the word length or the answers list.
     */
    private int answerIndex;
    /**
     * submit and right are independent flags, and neither setter touches the other.
     */
    private boolean submit;
    private int questionModel;
    private int fillStart;

    private List<String> letterUrls;
    private String wordUrl;
    private String wordImageUrl;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public List<UserAnswer> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<UserAnswer> userAnswers) {
        this.userAnswers = userAnswers;
    }

    public String getWordUrl() {
        return wordUrl;
    }

    public void setWordUrl(String wordUrl) {
        this.wordUrl = wordUrl;
    }

    public List<String> getLetterUrls() {
        return letterUrls;
    }

    public void setLetterUrls(List<String> letterUrls) {
        this.letterUrls = letterUrls;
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

    public String getWordImageUrl() {
        return wordImageUrl;
    }

    public void setWordImageUrl(String wordImageUrl) {
        this.wordImageUrl = wordImageUrl;
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

    public int getFillStart() {
        return fillStart;
    }

    public void setFillStart(int fillStart) {
        this.fillStart = fillStart;
    }

    public int getQuestionModel() {
        return questionModel;
    }

    public void setQuestionModel(int questionModel) {
        this.questionModel = questionModel;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * A separate copy of ChildEnFillEntity.UserAnswer with the same three fields. The two are
     * distinct types and cannot be assigned to each other.
     */
    public static class UserAnswer {
        private boolean fill;
        private int optionIndex;
        /**
         * userAnswer is free text and is never compared with answers inside this class.
         */
        private String userAnswer;

        public boolean isFill() {
            return fill;
        }

        public void setFill(boolean fill) {
            this.fill = fill;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        public int getOptionIndex() {
            return optionIndex;
        }

        public void setOptionIndex(int optionIndex) {
            this.optionIndex = optionIndex;
        }
    }
}
