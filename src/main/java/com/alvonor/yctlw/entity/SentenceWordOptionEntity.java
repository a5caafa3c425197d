/*
 * Two public strings that describe one answer option, with no methods.
 */
package com.alvonor.yctlw.entity;

public class SentenceWordOptionEntity {

    public String val; // 选项内容的语音
    public String word;// 选项内容

}
