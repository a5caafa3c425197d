/*
 * Holds one word question bank: its questions, a name, a count and a difficulty, all as public
 * fields.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

/**
 * describe :单词题库
 */


public class WordQuestionEntity {
//    题库名称、题目数量、难度

    public List<EnCnQuestionEntity> list;

    public String name;

    /**
     * A count set independently of list, so nothing keeps it equal to list.size().
     */
    public int num;

    /**
     * 难度
     */
    public int diff;
}
