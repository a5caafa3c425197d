/*
 * Mutable container of Child items plus an int position, shaped like VideoLrcQuestionEntity. Here,
 * though, a Child keeps a list of answer strings, a single userAnswer string and a list of
 * AnswerCursor ranges in place of options and int answers. Every value moves only through getters
 * and setters, and callers decide isRight and score.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class VideoReviseErrorEntity {
    /**
     * Null until setChildList runs; the list is stored by reference, so later edits to it show
     * through getChildList.
     */
    private List<Child> childList;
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

    /**
     * Pair of int bounds, both 0 by default; no check keeps start at or below end, so callers own
     * that order.
     */
    public static class AnswerCursor {
        private int start;
        private int end;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }

    public static class Child {
        private String qid;
        private String title;
        /**
         * Nothing ties the size of answers to the size of answerCursors; any pairing by index is
         * up to callers.
         */
        private List<String> answers;
        private String userAnswer;
        private List<AnswerCursor> answerCursors;
        private boolean isSubmit;
        private boolean isRight;
        /**
         * Starts at 0.0 and changes only through setScore.
         */
        private double score;

        public String getQid() {
            return qid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getAnswers() {
            return answers;
        }

        public void setAnswers(List<String> answers) {
            this.answers = answers;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        public List<AnswerCursor> getAnswerCursors() {
            return answerCursors;
        }

        public void setAnswerCursors(List<AnswerCursor> answerCursors) {
            this.answerCursors = answerCursors;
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

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }
    }
}
