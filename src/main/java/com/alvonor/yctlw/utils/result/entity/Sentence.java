/*
 * Holds one scored sentence of a recognition result: its position span in the text, its timing and
 * its words.
 */
package com.alvonor.yctlw.utils.result.entity;

import java.util.ArrayList;

public class Sentence {

    public int beg_pos;//句子在整篇识别文本中的开始位置
    public int end_pos;//句子在整篇识别文本中的结束位置
    public String content;//句子内容
    public int index;
    public float total_score;//句子分数
    public int word_count;//句子中词个数
    public int time_len;//句子的持续时间
    public ArrayList<Word> words;

}
