/*
 * Holds one handwriting sub-question: its icons, its reference answers and the user's answers, the
 * submit and right flags, the score, its index among the sub-questions and a WordUtil. Every field
 * is public and also has a getter and setter, so both access styles read and write the same
 * values.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class ChinaHandwritingChildEntity {
    /**
     * Like the other list fields, this stays null until a setter or a direct assignment fills it.
     */
    public List<String> icons;
    public List<String> answers;//答案
    public List<String> userAnswers;//用户答案
    public String questionId;//题目id
    public boolean submit;  //是否已经提交答案
    public boolean right;  //是否正确
    /**
     * A double, so fractional scores are kept; it stays 0.0 until set.
     */
    public double score;   //得分
    public int position;//子题目的position
    /**
     * The setter stores the reference it is given, so this entity and the caller share the same
     * WordUtil object.
     */
    public WordUtil wordUtil;//字帖状态

    public List<String> getIcons() {
        return icons;
    }

    public void setIcons(List<String> icons) {
        this.icons = icons;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public boolean isRight() {
        return right;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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

    public boolean isSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }

    public List<String> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<String> userAnswers) {
        this.userAnswers = userAnswers;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public WordUtil getWordUtil() {
        return wordUtil;
    }

    public void setWordUtil(WordUtil wordUtil) {
        this.wordUtil = wordUtil;
    }
}
