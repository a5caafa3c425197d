/*
 * Mutable holder for one word entry: its text and number, a translation, en_ and am_ audio paths
 * and phonetic transcriptions, a general phonogram, a recorded PcmWaveFileInfo and a submit flag.
 * It contains only getters and setters, with no validation or derived values.
 */
package com.alvonor.yctlw.utils;

import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

public class Mp3Util {
    private String translate;
    private String word;
    private String word_no;
    private String en_mp3;
    private String am_mp3;
    private String en_phonogram;
    private String am_phonogram;
    private String phonogram;
    /**
     * The setter stores the reference passed in, so later changes to that object are visible here.
     */
    private PcmWaveFileInfo mSoundFile;
    /**
     * false until setSubmit is called; a new instance counts as not submitted.
     */
    private boolean isSubmit;
    public boolean isSubmit() {
        return isSubmit;
    }
    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }
    public String getWord_no() {
        return word_no;
    }
    public void setWord_no(String word_no) {
        this.word_no = word_no;
    }
    public String getWord() {
        return word;
    }
    public void setWord(String word) {
        this.word = word;
    }
    public String getEn_mp3() {
        return en_mp3;
    }
    public void setEn_mp3(String en_mp3) {
        this.en_mp3 = en_mp3;
    }
    public String getAm_mp3() {
        return am_mp3;
    }
    public void setAm_mp3(String am_mp3) {
        this.am_mp3 = am_mp3;
    }
    public String getTranslate() {
        return translate;
    }
    public void setTranslate(String translate) {
        this.translate = translate;
    }
    public String getEn_phonogram() {
        return en_phonogram;
    }
    public void setEn_phonogram(String en_phonogram) {
        this.en_phonogram = en_phonogram;
    }
    public String getAm_phonogram() {
        return am_phonogram;
    }
    public void setAm_phonogram(String am_phonogram) {
        this.am_phonogram = am_phonogram;
    }

    public PcmWaveFileInfo getmSoundFile() {
        return mSoundFile;
    }

    public void setmSoundFile(PcmWaveFileInfo mSoundFile) {
        this.mSoundFile = mSoundFile;
    }

    /**
     * Independent of the en_ and am_ transcriptions; no value is derived from them.
     */
    public String getPhonogram() {
        return phonogram;
    }

    public void setPhonogram(String phonogram) {
        this.phonogram = phonogram;
    }
}
