/*
 * Public-field data for one sentence-ordering question: time bounds, difficulty, rate, ids, an
 * LrcEntity and a word list.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

/**
 * 连词成句题(聚焦角度1)
 */
public class SentenceSortQuestionEntity {

    public double start;
    public double end;
    public int diff; //题目难度级别 1,2,3
    public int rate;

    public String qid;
    public String sid;
    public LrcEntity lrc;
    public List<String> word;


}
