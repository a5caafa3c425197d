/*
 * Holds one stress entry of a word, with its text, a reference value and a score, read by Gson
 * from JSON.
 */
package com.alvonor.yctlw.utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SSoundWordStressUtil implements Serializable{

    @SerializedName("char")
    public String myChar;

    public int ref;

    public int score;
}
