/*
 * Plain data holder with a sentence id, a titles list, an answers list and four lyric text
 * strings. It also has three parallel groups of fields, suffixed with nothing, 2 and 3, each with
 * options, a user answer list, submitted and right flags, a selected-option index and a score.
 * Getters return the stored reference, and setters replace it without copying or validation, so
 * lists passed in stay shared with the caller.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

public class SpotReadSentenceClozeUtil {
    private List<String> titles;//标题
    /**
     * Only the first option group holds plain strings; groups 2 and 3 hold OptionUtil objects, so
     * code handling all three groups has to treat them differently.
     */
    private List<List<String>> options;//选项
    private List<List<OptionUtil>> options2;
    private List<List<OptionUtil>> options3;
    private List<String> answers;//答案
    /**
     * Answer lists stay null until a setter runs, so readers must handle null.
     */
    private List<String> myAnswers;//答案
    private List<String> myAnswers2;//答案
    private List<String> myAnswers3;//答案
    /**
     * Flags start false. The accessors follow the bean pattern isSubmit and setSubmit, which
     * bean-based tools expose as a property named submit.
     */
    private boolean isSubmit;
    private boolean isSubmit2;
    private boolean isSubmit3;
    private boolean isRight;
    private boolean isRight2;
    private boolean isRight3;
    private String enLrc;
    private String cnLrc;
    private String newWordLrc;
    private String notesLrc;
    /**
     * Indexes start at 0 and are never checked against the option lists in this class.
     */
    private int selectOption;
    private int selectOption2;
    private int selectOption3;
    /**
     * Scores start at 0.0 and have no getters or setters in this class.
     */
    private double score1;
    private double score2;
    private double score3;
    private String sentenceId;

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public List<String> getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(List<String> myAnswers) {
        this.myAnswers = myAnswers;
    }

    public List<List<String>> getOptions() {
        return options;
    }

    public void setOptions(List<List<String>> options) {
        this.options = options;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    /**
     * Stores the value in isSubmit; the 2 and 3 variants below work the same way on their own
     * fields.
     */
    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public String getEnLrc() {
        return enLrc;
    }

    public void setEnLrc(String enLrc) {
        this.enLrc = enLrc;
    }

    public String getCnLrc() {
        return cnLrc;
    }

    public void setCnLrc(String cnLrc) {
        this.cnLrc = cnLrc;
    }

    public String getNewWordLrc() {
        return newWordLrc;
    }

    public void setNewWordLrc(String newWordLrc) {
        this.newWordLrc = newWordLrc;
    }

    public String getNotesLrc() {
        return notesLrc;
    }

    public void setNotesLrc(String notesLrc) {
        this.notesLrc = notesLrc;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }

    public int getSelectOption() {
        return selectOption;
    }

    public void setSelectOption(int selectOption) {
        this.selectOption = selectOption;
    }

    public List<String> getMyAnswers2() {
        return myAnswers2;
    }

    public void setMyAnswers2(List<String> myAnswers2) {
        this.myAnswers2 = myAnswers2;
    }

    public List<List<OptionUtil>> getOptions2() {
        return options2;
    }

    public void setOptions2(List<List<OptionUtil>> options2) {
        this.options2 = options2;
    }

    public boolean isSubmit2() {
        return isSubmit2;
    }

    public void setSubmit2(boolean submit2) {
        isSubmit2 = submit2;
    }

    public boolean isRight2() {
        return isRight2;
    }

    public void setRight2(boolean right2) {
        isRight2 = right2;
    }

    public int getSelectOption2() {
        return selectOption2;
    }

    public void setSelectOption2(int selectOption2) {
        this.selectOption2 = selectOption2;
    }

    public List<String> getMyAnswers3() {
        return myAnswers3;
    }

    public void setMyAnswers3(List<String> myAnswers3) {
        this.myAnswers3 = myAnswers3;
    }

    public List<List<OptionUtil>> getOptions3() {
        return options3;
    }

    public void setOptions3(List<List<OptionUtil>> options3) {
        this.options3 = options3;
    }

    public boolean isSubmit3() {
        return isSubmit3;
    }

    public void setSubmit3(boolean submit3) {
        isSubmit3 = submit3;
    }

    public boolean isRight3() {
        return isRight3;
    }

    public void setRight3(boolean right3) {
        isRight3 = right3;
    }

    public int getSelectOption3() {
        return selectOption3;
    }

    public void setSelectOption3(int selectOption3) {
        this.selectOption3 = selectOption3;
    }
}
