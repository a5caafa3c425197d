/*
 * Serializable per-character score entry; Gson fills myChar from the JSON key "char", which cannot
 * be a Java field name.
 */
package com.alvonor.yctlw.utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SSoundDetailUtil implements Serializable {
    @SerializedName("char")
    public String myChar;
    public int dp_type;
    public int is_pause;
    public int score;
    public int tonescore;
}
