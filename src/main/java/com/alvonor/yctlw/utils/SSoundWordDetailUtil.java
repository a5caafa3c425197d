/*
 * Holds one word's entry in a word scoring result: its score, its text, and per-phone and stress
 * breakdowns, filled by Gson from JSON.
 */
package com.alvonor.yctlw.utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SSoundWordDetailUtil implements Serializable {

    public int score;

    /**
     * The JSON key is "char", a Java keyword, so it is mapped onto myChar.
     */
    @SerializedName("char")
    public String myChar;

    public List<SSoundWordPhoneUtil> phone;

    // 重音提示
    public List<SSoundWordStressUtil> stress;
}
