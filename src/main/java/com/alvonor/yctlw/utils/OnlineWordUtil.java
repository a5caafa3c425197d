/*
 * Read-only holder of a word's two phonograms and its translation; it has no setters, so each
 * getter returns null until the private fields are filled.
 */
package com.alvonor.yctlw.utils;

/**
 * A dictionary entry (gson.OnlineWordGson.word).
 */
public class OnlineWordUtil {
    private String am_phonogram;
    private String en_phonogram;
    private String translate;

    public String getAm_phonogram() {
        return am_phonogram;
    }

    public String getEn_phonogram() {
        return en_phonogram;
    }

    public String getTranslate() {
        return translate;
    }
}

