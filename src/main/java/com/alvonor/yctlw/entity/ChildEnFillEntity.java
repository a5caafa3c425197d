/*
 * Mutable holder for one fill-in word question and the user's attempt at it: the word, its
 * expected answers, a list of Option choices, the UserAnswer entries, and media URLs for the word,
 * its image and its letters. The nested Option and UserAnswer classes are static and hold only
 * their own fields. Every accessor reads or writes a field directly. No field is initialized, so
 * lists start null, booleans false and numbers 0 until a setter runs.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class ChildEnFillEntity {
    private boolean right; // 是否正确，
    private double score; // 专项测评分数
    /**
     * The list getters return the stored reference itself, so edits made through a returned list
     * change this object.
     */
    private List<UserAnswer> userAnswers;
    private String questionId;
    private String word;
    private List<String> answers;
    private List<Option> options;
    /**
     * answerIndex, questionModel and fillStart are plain ints with no range check here. Nothing
     * ties them to the length of answers, options or word.
     */
    private int answerIndex;
    /**
     * submit and right are independent booleans, and setting one never changes the other.
     */
    private boolean submit;
    private int questionModel;
    private int fillStart;

    private List<String> letterUrls;
    private String wordUrl;
    private String wordImageUrl;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getQuestionModel() {
        return questionModel;
    }

    public void setQuestionModel(int questionModel) {
        this.questionModel = questionModel;
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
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

    public int getFillStart() {
        return fillStart;
    }

    public void setFillStart(int fillStart) {
        this.fillStart = fillStart;
    }

    /**
     * One entry per answer the user gives. optionIndex is not checked against the options list.
     */
    public static class UserAnswer {
        private boolean fill;
        private int optionIndex;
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

    /**
     * A selectable choice. select is a separate flag on each Option, so several Options can be
     * marked selected at once unless callers prevent it.
     */
    public static class Option {
        private String answer;
        private boolean select;
        private int answerIndex;

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public int getAnswerIndex() {
            return answerIndex;
        }

        public void setAnswerIndex(int answerIndex) {
            this.answerIndex = answerIndex;
        }
    }
}
