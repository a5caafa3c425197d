/*
 * Plain holder for one multiple-choice question: its titles, option texts split by word class, the
 * correct answer and the user's picks, and flags for whether it was submitted and judged right.
 * All fields are public, and each one except times also has a getter and setter that only read or
 * assign it. Lists are stored as passed.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

public class MultipleChoiceUtil {

    /**
     * Compared with myAnswers, which holds what the user chose for the same question.
     */
    public List<String> answer;//真正答案
    public int checkType;
    public String maxOption;
    public List<String> myAnswers;
    public List<String> option;//文案
    public List<String> optionAdjs;
    public List<String> optionAdverbs;
    public List<String> optionNouns;
    public List<String> optionNum;
    public List<String> optionOthers;
    public List<String> optionVerbs;
    /**
     * Grouped option lists, separate from the flat option list and from the per-word-class lists
     * below.
     */
    public List<List<String>> options;
    /**
     * The only field with no getter or setter, so it can only be reached through the public field.
     */
    public List<String> times;
    public String title;
    public List<String> titles;
    /**
     * Its accessors are named isRight and setRight, the bean form for a boolean property "right".
     */
    public boolean isRight;
    /**
     * Its accessors are named isSubmit and setSubmit, the bean form for a boolean property
     * "submit".
     */
    public boolean isSubmit;

    public List<String> getAnswer() {
        return answer;
    }

    public int getCheckType() {
        return checkType;
    }

    public String getMaxOption() {
        return maxOption;
    }

    public List<String> getMyAnswers() {
        return myAnswers;
    }

    public List<String> getOption() {
        return option;
    }

    public List<String> getOptionAdjs() {
        return optionAdjs;
    }

    public List<String> getOptionAdverbs() {
        return optionAdverbs;
    }

    public List<String> getOptionNouns() {
        return optionNouns;
    }

    public List<String> getOptionNum() {
        return optionNum;
    }

    public List<String> getOptionOthers() {
        return optionOthers;
    }

    public List<String> getOptionVerbs() {
        return optionVerbs;
    }

    public List<List<String>> getOptions() {
        return options;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTitles() {
        return titles;
    }

    public boolean isRight() {
        return isRight;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    /**
     * No copy is made: later changes to the passed list show through getAnswer, and null is
     * accepted.
     */
    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public void setMaxOption(String maxOption) {
        this.maxOption = maxOption;
    }

    public void setMyAnswers(List<String> myAnswers) {
        this.myAnswers = myAnswers;
    }

    public void setOption(List<String> option) {
        this.option = option;
    }

    public void setOptionAdjs(List<String> optionAdjs) {
        this.optionAdjs = optionAdjs;
    }

    public void setOptionAdverbs(List<String> optionAdverbs) {
        this.optionAdverbs = optionAdverbs;
    }

    public void setOptionNouns(List<String> optionNouns) {
        this.optionNouns = optionNouns;
    }

    public void setOptionNum(List<String> optionNum) {
        this.optionNum = optionNum;
    }

    public void setOptionOthers(List<String> optionOthers) {
        this.optionOthers = optionOthers;
    }

    public void setOptionVerbs(List<String> optionVerbs) {
        this.optionVerbs = optionVerbs;
    }

    public void setOptions(List<List<String>> options) {
        this.options = options;
    }

    /**
     * The parameter drops the "is" prefix, so a bean mapper reading this class sees a property
     * named right, not isRight.
     */
    public void setRight(boolean right) {
        isRight = right;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }
}
