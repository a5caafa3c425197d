/*
 * A data holder for one lesson word, read through getters; only num and tId can be changed after
 * the object is built.
 */
package com.alvonor.yctlw.utils;

/**
 * One word of a lesson (element of gson.CourseWordGson.make): "word [phonogram] meaning" and its data.
 */
public class CourseWordUtil {
    /**
     * Fields that are never set keep their defaults: 0 for the ints and null for the strings.
     */
    private int diff;
    private String en_comment;
    private int ismp3;
    private String no;
    private int num;
    private String root_meaning;
    private String root_sound;
    private String word;
    private String tId;

    public int getDiff() {
        return diff;
    }

    public String getEn_comment() {
        return en_comment;
    }

    public int getIsmp3() {
        return ismp3;
    }

    public String getNo() {
        return no;
    }

    public int getNum() {
        return num;
    }

    /**
     * Together with settId, this setter lets callers change values after the object has been
     * filled.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public String getRoot_meaning() {
        return root_meaning;
    }

    public String getRoot_sound() {
        return root_sound;
    }

    public String getWord() {
        return word;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }
}

