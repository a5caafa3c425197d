/*
 * One user's record for one sentence: a boxed Long id, three string ids, a count and two flags.
 * The no-argument constructor leaves id and the strings null, wordNum 0 and both flags false,
 * while the seven-argument constructor sets every field. Boolean getters use the getIs... form,
 * matching the setIs... setters.
 */
package com.alvonor.yctlw.entity;

public class UserSentenceRangeEntity {

    /**
     * Boxed Long, so it can stay null; the other numeric and flag fields cannot.
     */
    private Long id;
    private String mId; //语料id
    private String tId; // 句子id
    private int wordNum; // 题目总个数
    private boolean isRight;//是否回答正确
    private boolean isStudy;
    private String uId;

    /**
     * mId, tId and uId are all Strings, so swapping their order still compiles and silently stores
     * the ids in the wrong fields.
     */
    public UserSentenceRangeEntity(Long id, String mId, String tId, int wordNum,
            boolean isRight, boolean isStudy, String uId) {
        this.id = id;
        this.mId = mId;
        this.tId = tId;
        this.wordNum = wordNum;
        this.isRight = isRight;
        this.isStudy = isStudy;
        this.uId = uId;
    }

    public UserSentenceRangeEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMId() {
        return this.mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getTId() {
        return this.tId;
    }

    public void setTId(String tId) {
        this.tId = tId;
    }

    public int getWordNum() {
        return this.wordNum;
    }

    public void setWordNum(int wordNum) {
        this.wordNum = wordNum;
    }

    /**
     * Named getIsRight rather than isRight, so bean tools see the property as isRight, paired with
     * setIsRight.
     */
    public boolean getIsRight() {
        return this.isRight;
    }

    public void setIsRight(boolean isRight) {
        this.isRight = isRight;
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

}
