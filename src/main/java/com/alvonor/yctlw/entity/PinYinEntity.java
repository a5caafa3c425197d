/*
 * Holds one Chinese character with its id, pinyin, tone, original pinyin, score, submit flag and
 * an STWordSoundEntity result.
 */
package com.alvonor.yctlw.entity;

public class PinYinEntity {
    //字id
    public String tId;
    //拼音
    public String pinYin;
    //音调
    public int tone;
    public String chineseCharacter;
    //原拼音
    public String originPinYin;
    public double score;
    public STWordSoundEntity stWordSoundEntity;
    public boolean isSubmit;
}
