/*
 * Mutable holder for one word writing question: a modelType int, the word and its expected
 * answers, stroke data as a list of Short values, and the user's answers with their own strokes.
 * It also keeps media URLs and the submit, right and score fields. Every accessor reads or writes
 * its field directly, so unset lists stay null.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class ChildEnWordWriteEntity {
    private boolean right; // 是否正确，
    private double score; // 专项测评分数
    private int modelType; //题目类型
    /**
     * The entity-level strokes and each UserAnswer's strokes are separate lists, and setting one
     * never fills the other.
     */
    private List<Short> strokes;
    /**
     * The list getters return the stored reference, so edits made through them change this object.
     */
    private List<UserAnswer> userAnswers;
    private String questionId;
    private String word;
    private List<String> answers;
    private boolean submit;


    private List<String> letterUrls;
    private String wordUrl;
    private String wordImageUrl;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public List<Short> getStrokes() {
        return strokes;
    }

    public void setStrokes(List<Short> strokes) {
        this.strokes = strokes;
    }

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

    /**
     * Unlike the UserAnswer classes in the fill and evaluation entities, this one has no
     * optionIndex and adds strokes.
     */
    public static class UserAnswer {
        private String answer;
        /**
         * The field is named isFill while its accessors are isFill and setFill. A mapper that
         * reads fields therefore sees isFill, and one that reads bean properties sees fill.
         */
        private boolean isFill;

        private List<Short> strokes;

        public List<Short> getStrokes() {
            return strokes;
        }

        public void setStrokes(List<Short> strokes) {
            this.strokes = strokes;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public boolean isFill() {
            return isFill;
        }

        public void setFill(boolean fill) {
            isFill = fill;
        }
    }
}
