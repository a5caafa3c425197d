/*
 * Holds one user-word row: a Long id that stays null until UserWordEntityDao inserts the row and
 * writes back the new key, plus nullable wordName, mId and uId strings. The full constructor takes
 * its fields in the table's column order.
 */
package com.alvonor.yctlw.dao;

/**
 * 用户单词 (older table, see entity.UserWordRangeEntity).
 */
public class UserWordEntity {
    private Long id;
    private String wordName;
    private String mId;
    private String uId;

    public UserWordEntity() {
    }

    public UserWordEntity(Long id, String wordName, String mId, String uId) {
        this.id = id;
        this.wordName = wordName;
        this.mId = mId;
        this.uId = uId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWordName() {
        return wordName;
    }

    public void setWordName(String wordName) {
        this.wordName = wordName;
    }

    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }
}
