/*
 * Models one vocabulary question: the word, its answer options, the correct answer, and the
 * learner's answer state, score and audio URL. The copy constructor clones a question with its
 * answer state cleared, and the ten-argument constructor sets every field at once. The class is
 * Serializable, so it can be passed as a serialized extra.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.utils.WordUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization also writes wordUtil and each element of options. Serializing fails with
 * NotSerializableException unless WordUtil and the list implementation are serializable.
 */
public class WordEnEntity implements Serializable {
    private WordUtil wordUtil; //词汇
    private List<WordUtil> options; //选项
    private int answer; //正确答案
    private int myAnswer; //选择答案
    private double score; //分数
    private boolean isSubmit; //是否提交
    private boolean isRedo; //是否重做
    private boolean isRight; //是否正确
    private String tId; //题目ID
    private String url; // 音频地址

    public WordEnEntity() {
    }

    /**
     * The copy is shallow. wordUtil and the options list are the same objects as in the source, so
     * changing either one affects both questions. myAnswer becomes -1, the flags become false and
     * the score becomes 0.
     */
    public WordEnEntity(WordEnEntity entity) { // 克隆题目，答题状态重置
        this.wordUtil = entity.getWordUtil();
        this.options = entity.getOptions();
        this.answer = entity.getAnswer();
        this.tId = entity.gettId();
        this.url = entity.getUrl();
        this.myAnswer = -1;
        this.isSubmit = false;
        this.isRedo = false;
        this.isRight = false;
        this.score = 0.00;
    }

    /**
     * The parameter order differs from the field order: tId comes before answer, and score comes
     * just before url. Positional callers must follow this signature.
     */
    public WordEnEntity(WordUtil wordUtil, List<WordUtil> options, String tId, int answer, int myAnswer, boolean isSubmit, boolean isRedo, boolean isRight, double score, String url) {
        this.wordUtil = wordUtil;
        this.options = options;
        this.tId = tId;
        this.answer = answer;
        this.myAnswer = myAnswer;
        this.isSubmit = isSubmit;
        this.isRedo = isRedo;
        this.isRight = isRight;
        this.score = score;
        this.url = url;
    }

    public WordUtil getWordUtil() {
        return wordUtil;
    }

    public void setWordUtil(WordUtil wordUtil) {
        this.wordUtil = wordUtil;
    }

    public List<WordUtil> getOptions() {
        return options;
    }

    public void setOptions(List<WordUtil> options) {
        this.options = options;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(int myAnswer) {
        this.myAnswer = myAnswer;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public boolean isRedo() {
        return isRedo;
    }

    public void setRedo(boolean redo) {
        isRedo = redo;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
