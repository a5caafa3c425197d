package com.alvonor.yctlw.entity;

import java.util.List;

/**
 * 选词填空&&判断对错题(聚焦角度2，3)
 */
public class SentenceWordQuestionEntity {

    public double start; // 本句子的开始时间
    public double end; // 本句子的结束时间
    public int diff; //题目难度级别 1,2,3
    public int rate; //推荐评级 1，2，3，4，5
    public String rpos;

    public String qid;// 题目id
    public String sid; // 句子id
    public LrcEntity lrc; // 完整的句子，用于展示。分spk, ch, en3种形式的动画播放
    public List<SentenceWordOptionEntity> opt; //选项
    /**
     * This is a list rather than one string, so checks must allow several correct entries. It
     * stays null until filled.
     */
    public List<String> right; //正确答案（可能有多个）

}
