/*
 * One timed lyric line: start time in ms, its text, and a score.
 */
package com.alvonor.yctlw.lrc;

public class LrcTimeItem {
    public int time;//毫秒
    public String content;
    public int score;
    public LrcTimeItem(){}
    public LrcTimeItem(int time,String content){
        this.time=time;
        this.content=content;
    }
}
