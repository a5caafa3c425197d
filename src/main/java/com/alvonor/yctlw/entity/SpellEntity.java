/*
 * State of one spelling item: the correct answers, a nested options list, and up to three numbered
 * attempts, each made of userAnswersN with its own isSubmitN, isRightN and scoreN. The class only
 * stores values; callers decide correctness and write it back through the setters, and nothing
 * keeps an attempt's flags consistent with its answer list. It also carries an id for submission,
 * a question mode, root audio and meaning strings, a WordUtil and a SpellModel2Entity, all passed
 * in from outside.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class SpellEntity{

    /**
     * This class never compares answers with userAnswersN; the result of any comparison reaches it
     * only through setRightN and setScoreN.
     */
    private List<String> answers;
    private List<String> userAnswers1;
    private List<String> userAnswers2;
    private List<String> userAnswers3;
    /**
     * Nested list; its shape is not checked here, and it stays null until set.
     */
    private List<List<String>> options;

    //仅拼写题用到
    private boolean isSubmit1; //是否提交过
    /**
     * Booleans default to false and scores to 0.0, so a new entity reads as every attempt not yet
     * submitted, not right and scoring zero.
     */
    private boolean isRight1; //是否正确
    private double score1;
    private boolean isSubmit2; //是否提交过
    private boolean isRight2; //是否正确
    private double score2;
    private boolean isSubmit3; //是否提交过
    private boolean isRight3; //是否正确
    private double score3;
    /**
     * Separate from the three numbered submit flags; setting it changes none of them.
     */
    private boolean isSubmitCapacity; // 是否提交了实收导致回调

    /**
     * Stored by reference and null until set.
     */
    private WordUtil wordUtil; //用于类型转换
    private String tId; //用于提交id
    private int questionModel;//1阅读 2创编
    /**
     * These two start as empty strings while the other reference fields start null, though their
     * setters can still store null.
     */
    private String root_sound ="";//词根音频
    private String root_meaning ="";//词根释义

    /**
     * Null until set; nothing here fills it from the other fields.
     */
    private SpellModel2Entity spellModel2Entity; //spellmodel2的数据

    public boolean isSubmitCapacity() {
        return isSubmitCapacity;
    }

    public void setSubmitCapacity(boolean submitCapacity) {
        isSubmitCapacity = submitCapacity;
    }

    public int getQuestionModel() {
        return questionModel;
    }

    public void setQuestionModel(int questionModel) {
        this.questionModel = questionModel;
    }

    public String getRoot_sound() {
        return root_sound;
    }

    public void setRoot_sound(String root_sound) {
        this.root_sound = root_sound;
    }

    public String getRoot_meaning() {
        return root_meaning;
    }

    public void setRoot_meaning(String root_meaning) {
        this.root_meaning = root_meaning;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public WordUtil getWordUtil() {
        return wordUtil;
    }

    public void setWordUtil(WordUtil wordUtil) {
        this.wordUtil = wordUtil;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    /**
     * Getters return the stored list itself, so changing the returned list changes this entity.
     */
    public List<String> getUserAnswers1() {
        return userAnswers1;
    }

    public void setUserAnswers1(List<String> userAnswers1) {
        this.userAnswers1 = userAnswers1;
    }

    public List<String> getUserAnswers2() {
        return userAnswers2;
    }

    public void setUserAnswers2(List<String> userAnswers2) {
        this.userAnswers2 = userAnswers2;
    }

    public List<List<String>> getOptions() {
        return options;
    }

    public void setOptions(List<List<String>> options) {
        this.options = options;
    }

    public boolean isSubmit1() {
        return isSubmit1;
    }

    /**
     * The parameter has the same name as the field, so this. is needed to assign the field instead
     * of the parameter.
     */
    public void setSubmit1(boolean isSubmit1) {
        this.isSubmit1 = isSubmit1;
    }

    public boolean isRight1() {
        return isRight1;
    }

    public void setRight1(boolean isRight1) {
        this.isRight1 = isRight1;
    }

    public double getScore1() {
        return score1;
    }

    public void setScore1(double score1) {
        this.score1 = score1;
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

    public double getScore2() {
        return score2;
    }

    public void setScore2(double score2) {
        this.score2 = score2;
    }

    public SpellModel2Entity getSpellModel2Entity() {
        return spellModel2Entity;
    }

    public void setSpellModel2Entity(SpellModel2Entity spellModel2Entity) {
        this.spellModel2Entity = spellModel2Entity;
    }

    /**
     * The third attempt's accessors come after spellModel2Entity but follow the same pattern as
     * attempts one and two.
     */
    public List<String> getUserAnswers3() {
        return userAnswers3;
    }

    public void setUserAnswers3(List<String> userAnswers3) {
        this.userAnswers3 = userAnswers3;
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

    public double getScore3() {
        return score3;
    }

    public void setScore3(double score3) {
        this.score3 = score3;
    }
}
