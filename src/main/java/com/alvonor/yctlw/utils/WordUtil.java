/*
 * Serializable holder for one word of a song: its text, phonetic, translation and owning music id,
 * plus the state of a pronunciation test on it (submitted, correct, scores, evaluation id) and the
 * last evaluation result. It holds only plain getters and setters, and no method derives one field
 * from another.
 */
package com.alvonor.yctlw.utils;

import com.alvonor.yctlw.entity.STWordSoundEntity;

import java.io.Serializable;

public class WordUtil implements Serializable {
    private String wordName;//单词名
    private String wordPhonogram;//单词音标
    private String wordTranslate;//单词翻译
    private String mId;//所属音乐ID
    /**
     * Defaults to 0; the five-argument constructor overwrites it with its mp3 argument.
     */
    private int ismp3 = 0;
    private String en_comment;//英音地址
    private boolean isSubmit = false;//是否已经提交
    private boolean isRight = false;//是否检查正确
    /**
     * Kept separately from the int eScore; neither setter updates the other.
     */
    private double score = 0d;//成绩
    private String tId;//评测标识
    /**
     * The root fields start as the empty string, so a freshly built word returns "" from their
     * getters, not null.
     */
    private String root_sound = "";//词根发音
    private String root_meaning = "";//词根含义
    private String wordNo; //所属单词
    private int wordDiff; //唱一遍、唱五遍、唱十遍
    private int eScore; //评测总分
    /**
     * The last evaluation result of the word; transient since the result type is not
     * Serializable.
     */
    private transient STWordSoundEntity sSoundWordResultGson;

    public WordUtil() {

    }

    /**
     * Sets only the five basic word fields; the test state keeps its defaults of not submitted,
     * not right and score 0.
     */
    public WordUtil(String name, String phonogram, String translate,
                    String id, int mp3) {
        wordName = name;
        wordPhonogram = phonogram;
        wordTranslate = translate;
        mId = id;
        ismp3 = mp3;

    }

    public String getWordName() {
        return wordName;
    }

    public void setWordName(String wordName) {
        this.wordName = wordName;
    }

    public String getWordPhonogram() {
        return wordPhonogram;
    }

    public void setWordPhonogram(String wordPhonogram) {
        this.wordPhonogram = wordPhonogram;
    }

    public String getWordTranslate() {
        return wordTranslate;
    }

    public void setWordTranslate(String wordTranslate) {
        this.wordTranslate = wordTranslate;
    }

    public String getMId() {
        return mId;
    }

    public void setMId(String id) {
        mId = id;
    }

    public int getIsmp3() {
        return ismp3;
    }

    public void setIsmp3(int mp3) {
        ismp3 = mp3;
    }


    public String getEn_comment() {
        return en_comment;
    }

    public void setEn_comment(String en_comment) {
        this.en_comment = en_comment;
    }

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

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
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

    public String getWordNo() {
        return wordNo;
    }

    public void setWordNo(String wordNo) {
        this.wordNo = wordNo;
    }

    public int getWordDiff() {
        return wordDiff;
    }

    public void setWordDiff(int wordDiff) {
        this.wordDiff = wordDiff;
    }

    public int geteScore() {
        return eScore;
    }

    public void seteScore(int eScore) {
        this.eScore = eScore;
    }

    public STWordSoundEntity getsSoundWordResultGson() {
        return sSoundWordResultGson;
    }

    /**
     * A deserialized copy returns null here until this setter is called again.
     */
    public void setsSoundWordResultGson(STWordSoundEntity sSoundWordResultGson) {
        this.sSoundWordResultGson = sSoundWordResultGson;
    }
}
