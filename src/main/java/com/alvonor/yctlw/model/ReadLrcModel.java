/*
 * Holds one lyric entry made of English text, a chosen word, an int time and a sentence id. All
 * four are supplied at construction and each can be replaced through its setter.
 */
package com.alvonor.yctlw.model;

public class ReadLrcModel {

    private String en;  //英文
    private String newWord;  //选择的单词
    private int time;
    private String sId;//歌词句子tid

    /**
     * Arguments are stored exactly as passed, with no null or range check, so a null en or sId
     * comes back unchanged from the getters.
     */
    public ReadLrcModel(String en, String newWord, int time,String sId) {
        this.en = en;
        this.newWord = newWord;
        this.time = time;
        this.sId = sId;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getNewWord() {
        return newWord;
    }

    public void setNewWord(String newWord) {
        this.newWord = newWord;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }
}
