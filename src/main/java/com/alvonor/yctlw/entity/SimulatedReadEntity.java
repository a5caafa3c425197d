/*
 * Plain holder with public fields for one simulated-reading record: source text, answer, score,
 * several time strings, a title and a retell result bean.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.gson.RetellResultGson;

public class SimulatedReadEntity {
    public String originText; //原文
    public String answer;
    public double score;
    public String time;
    public String readTime; //朗读时长
    public String photoTime;
    public String musicStartTime; //背景音乐start时间
    public String musicEndTime; //背景音乐end时间
    public String title;

    public RetellResultGson.ResultBean resultBean;
}
