/*
 * Mutable container of Child questions plus an int position. Each Child holds a questionId, title,
 * url, an option list, two ints answer and userAnswer, the isSubmit and isRight flags and an int
 * score. All values move only through getters and setters, so comparing answer with userAnswer,
 * setting isRight and choosing a score are done by callers.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class VideoLrcQuestionEntity {
    private List<Child> childList;
    /**
     * Starts at 0 and is never checked against the size of childList.
     */
    private int position;

    public List<Child> getChildList() {
        return childList;
    }

    public void setChildList(List<Child> childList) {
        this.childList = childList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public static class Child {
        private String questionId;
        private String title;
        private String url;
        private List<String> options;
        /**
         * Both ints default to 0, so an unset userAnswer reads the same as a stored 0; nothing
         * here ties either value to the size of options.
         */
        private int answer;
        private int userAnswer;
        private boolean isSubmit;
        private boolean isRight;
        /**
         * An int here, unlike the double score in VideoReviseErrorEntity.Child.
         */
        private int score;

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<String> getOptions() {
            return options;
        }

        public void setOptions(List<String> options) {
            this.options = options;
        }

        public int getAnswer() {
            return answer;
        }

        public void setAnswer(int answer) {
            this.answer = answer;
        }

        public int getUserAnswer() {
            return userAnswer;
        }

        public void setUserAnswer(int userAnswer) {
            this.userAnswer = userAnswer;
        }

        public boolean isSubmit() {
            return isSubmit;
        }

        public void setSubmit(boolean isSubmit) {
            this.isSubmit = isSubmit;
        }

        public boolean isRight() {
            return isRight;
        }

        public void setRight(boolean isRight) {
            this.isRight = isRight;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
