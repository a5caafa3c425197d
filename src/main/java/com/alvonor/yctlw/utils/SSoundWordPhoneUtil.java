/*
 * Holds the score for one phone within a word, with its identifier and phone text, read by Gson.
 */
package com.alvonor.yctlw.utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SSoundWordPhoneUtil implements Serializable{

    public int score;

    public String phid;

    @SerializedName("char")
    public String myChar;
}
