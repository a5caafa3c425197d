package com.alvonor.yctlw.entity;

/**
 * A count for each type. Each starts at 0 until it is assigned.
 */
public class QuestionInSentenceCountEntity {
    public int video;//视频
    public int choose;//选择
    public int ppt;//ppt
    public int fill;//词库
    public int text; //句型
}
