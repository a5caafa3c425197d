/*
 * Describes one fill-in-the-word question and its answer state. It holds the title, the shown
 * text, the options, the correct answers, the user's answers, the selected position, the submit
 * and right flags and the score. All fields are public and are mirrored by getters and setters.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class FillInWord {
    //题目描述
    public String title;
    //正确答案
    public List<String> answers;
    public String parse;
    //是否提交
    public boolean isSubmit;
    //是否正确
    public boolean isRight;
    //用户答案
    public List<String> myAnswers;
    //题目选项
    public List<String> options;
    //得分
    public double score;
    //题目id
    public String qId;
    //显示的内容
    public String show;
    //选中的位置
    public int selectIndex;

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public String getParse() {
        return parse;
    }

    public void setParse(String parse) {
        this.parse = parse;
    }

    public List<String> getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(List<String> myAnswers) {
        this.myAnswers = myAnswers;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * The lower-case q in the getter name follows from the field name qId.
     */
    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }


    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    /**
     * isSubmit()/setSubmit() and isRight()/setRight() work on fields already named isSubmit and
     * isRight. Bean-style introspection therefore sees properties named submit and right, while
     * field-based reflection sees the is-prefixed names.
     */
    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
