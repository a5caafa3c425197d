/*
 * Models one phonics spelling question: the correct answers as PhonicsSpellAnswer items, the
 * candidate option strings and the user's answers in the same item type. It also holds the right
 * and submit flags, the score, the user's answer position and a WordUtil. All fields are public
 * and are also reachable through getters and setters.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

/**
 * 拼读测试题实体类
 */
public class PhonicsSpell {

    public String questionId; //问题的id
    //正确答案
    public List<PhonicsSpellAnswer> answers;
    //候选项
    public List<String> options;
    //用户的答案
    public List<PhonicsSpellAnswer> userAnswers;
    //正确与否
    public boolean isRight;
    //是否已提交
    public boolean isSubmit;
    //得分
    public double score;
    //用户答案的位置
    public int userAnswerPosition;
    //记录字帖
    public WordUtil wordUtil;

    public List<PhonicsSpellAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<PhonicsSpellAnswer> answers) {
        this.answers = answers;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public List<PhonicsSpellAnswer> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<PhonicsSpellAnswer> userAnswers) {
        this.userAnswers = userAnswers;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    /**
     * setRight and setSubmit write the is-prefixed fields isRight and isSubmit, so bean-style
     * tools see properties named right and submit.
     */
    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public int getUserAnswerPosition() {
        return userAnswerPosition;
    }

    public void setUserAnswerPosition(int position) {
        this.userAnswerPosition = position;
    }

    public WordUtil getWordUtil() {
        return wordUtil;
    }

    public void setWordUtil(WordUtil wordUtil) {
        this.wordUtil = wordUtil;
    }

}
