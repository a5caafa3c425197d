/*
 * Holds int request codes that activities pass when starting another screen for a result and
 * compare in their result callbacks.
 */
package com.alvonor.yctlw.utils;

public class ActivityResultCodeUtil {

    public static final int RECOMMEND_REQUEST_CODE = 17; //跳转 推荐答案

    public static final int EXPLAIN = 18;               //跳转 解析

    public static final int ADD_LOCAL = 19;

    public static final int ADD_GROUP_EXAM = 20;        //用来重做组队

    public static final int START_TO_REVIEW = 21;        //跳转 影评详情

    public static final int EXIT_TO_REVIEW = 22;         //从影评详情 退回

    public static final int PAY_VIP = 23;    //开通VIP

    public static final int WORD_TEST = 24;    //字词测试

    public static final int VIDEO_DUB = 25;    //视频配音


    /**
     * Values run 17 to 25 and 32 to 37 with no repeats, so each code picks out one case when
     * results are matched.
     */
    public static final int CHOICE_CLASS = 32;


    public static final int CHECK_POINT = 33;    //跳转到关卡页面返回

    public static final int SPEECH_TO_BOOK = 34; //录音评分跳转到书籍界面

    public static final int REVISE_ERROR = 35;//修改选择题错误

    public static final int START_TO_WORD_CHOICE = 36;//开始字词选择题


    public static final int PAY_VIP_BY_H5 = 37;//开通vip
}
