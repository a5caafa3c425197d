/*
 * Mutable per-item record pairing a recorded PcmWaveFileInfo with a submitted flag and string data
 * such as an mp3 URL, pronunciation text, part of speech and a word number. It has only plain
 * accessors and no validation.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

public class JapanRecordEntity {

    /**
     * Null until setmSoundFile is called; the accessors keep the m prefix in their names.
     */
    private PcmWaveFileInfo mSoundFile;//录音文件

    /**
     * False by default; setSubmit and isSubmit drop the is prefix.
     */
    private boolean isSubmit;//是否评测

    private String mp3_url;

    /**
     * pro and pronunciation are separate fields with separate accessors; setting one leaves the
     * other unchanged.
     */
    private String pro;
    private String pronunciation;

    private String hanyi;
    private String part_speech;

    private String word_no;

    public PcmWaveFileInfo getmSoundFile() {
        return mSoundFile;
    }

    public void setmSoundFile(PcmWaveFileInfo mSoundFile) {
        this.mSoundFile = mSoundFile;
    }

    public String getWord_no() {
        return word_no;
    }

    public void setWord_no(String word_no) {
        this.word_no = word_no;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getMp3_url() {
        return mp3_url;
    }

    public void setMp3_url(String mp3_url) {
        this.mp3_url = mp3_url;
    }

    public String getPart_speech() {
        return part_speech;
    }

    public void setPart_speech(String part_speech) {
        this.part_speech = part_speech;
    }

    public String getHanyi() {
        return hanyi;
    }

    public void setHanyi(String hanyi) {
        this.hanyi = hanyi;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }
}
