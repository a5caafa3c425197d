/*
 * Groups the per-question QuestionUtils with a shared submit flag, the original text, the answer
 * time and the playback start and end times.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.utils.QuestionUtils;

import java.util.List;

public class InformationEntity {

    public List<QuestionUtils> questionUtils; //每一道题目的信息
    public boolean isSubmit;       //是否已经提交
    public String original_text;//原文
    public String readTime; //答题时间
    public String musicStartTime;//播放开始时间
    public String musicEndTime;//播放结束时间
}
