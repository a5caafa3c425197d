/*
 * Holds one scored word of a recognition result: its position span, indexes, timing, symbol and
 * syllable entries.
 */
package com.alvonor.yctlw.utils.result.entity;

import java.util.ArrayList;

public class Word {

    public int beg_pos;
    public int end_pos;
    public int index;
    public String content;
    public int global_index;
    public int dp_message;
    public String symbol;
    public int time_len;
    public float total_score;
    public ArrayList<Syll> sylls;
}
