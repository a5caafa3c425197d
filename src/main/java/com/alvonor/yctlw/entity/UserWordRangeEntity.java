/*
 * One user's record for one word: a boxed Long id, several string fields and two flags. The
 * no-argument constructor keeps the isStudy initializer value true, while the eight-argument
 * constructor overwrites every field with its arguments. Boolean getters use the getIs... form.
 */
package com.alvonor.yctlw.entity;

public class UserWordRangeEntity {

    /**
     * Boxed Long that stays null after the no-argument constructor.
     */
    private Long id;
    private String wordName; //单词名字
    private String mId; //语料id
    private boolean isRight;//是否回答正确
    /**
     * Kept as a String, so comparing or sorting by it as a number means parsing it first.
     */
    private String frequency;//词频
    /**
     * Field initializers run before the constructor body, so the eight-argument constructor's
     * isStudy argument replaces this true; only the no-argument constructor keeps it.
     */
    private boolean isStudy = true; //是否需要学习
    private String uId;
    private String wordEn; //英文解释

    public UserWordRangeEntity() {
    }

    /**
     * wordName, mId, frequency, uId and wordEn are all Strings, so an argument swapped among them
     * compiles without error.
     */
    public UserWordRangeEntity(Long id, String wordName, String mId,
            boolean isRight, String frequency, boolean isStudy, String uId,
            String wordEn) {
        this.id = id;
        this.wordName = wordName;
        this.mId = mId;
        this.isRight = isRight;
        this.frequency = frequency;
        this.isStudy = isStudy;
        this.uId = uId;
        this.wordEn = wordEn;
    }


    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWordName() {
        return this.wordName;
    }

    public void setWordName(String wordName) {
        this.wordName = wordName;
    }

    public String getMId() {
        return this.mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public boolean getIsRight() {
        return this.isRight;
    }

    public void setIsRight(boolean isRight) {
        this.isRight = isRight;
    }

    public String getFrequency() {
        return this.frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public boolean getIsStudy() {
        return this.isStudy;
    }

    public void setIsStudy(boolean isStudy) {
        this.isStudy = isStudy;
    }

    public String getUId() {
        return this.uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public String getWordEn() {
        return this.wordEn;
    }

    public void setWordEn(String wordEn) {
        this.wordEn = wordEn;
    }
}
