/*
 * Holds four lyric strings (cnLrc, enLrc, newWordLrc, notesLrc) with plain getters and setters and
 * no other logic. Every field starts as an empty string, and the no-argument constructor keeps
 * those defaults. A getter returns null only if a setter or the four-argument constructor stored
 * null.
 */
package com.alvonor.yctlw.lrc;

public class TempUtil {
    private String cnLrc = "";
    private String enLrc = "";
    private String newWordLrc = "";
    private String notesLrc = "";

    public TempUtil(){

    }

    public TempUtil(String cnLrc, String enLrc, String newWordLrc, String notesLrc) {
        this.cnLrc = cnLrc;
        this.enLrc = enLrc;
        this.newWordLrc = newWordLrc;
        this.notesLrc = notesLrc;
    }

    public String getCnLrc() {
        return cnLrc;
    }

    public void setCnLrc(String cnLrc) {
        this.cnLrc = cnLrc;
    }

    public String getEnLrc() {
        return enLrc;
    }

    public void setEnLrc(String enLrc) {
        this.enLrc = enLrc;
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
}
