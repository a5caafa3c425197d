/*
 * Holds the string action names used to send and receive broadcast Intents across the app. Most
 * are HOST plus a suffix, and the rest are full literal strings with their own prefixes; every
 * value is different, so a receiver can tell actions apart by string equality alone. One suffix
 * differs from its field name, so senders and receivers should use the constants rather than
 * rebuild the strings.
 */
package com.alvonor.yctlw.utils;

/**
 * 广播对象工具类
 * EXIT_ACTION -- 退出当前app的所有
 *
 */
public class BroadcastActionUtil {

    /**
     * The trailing dot separates the suffix, so PLAY becomes
     * com.yctlw.ycwy.utils.BroadcastActionUtil.PLAY; changing HOST changes every action built on
     * it, and a receiver filtering on an older string stops matching.
     */
    public static final String HOST = "com.yctlw.ycwy.utils.BroadcastActionUtil.";

    /**
     * Differs from SYSTEM_EXIT and DUB_EXIT, so each of these exit actions needs its own receiver
     * filter.
     */
    public static final String EXIT_ACTION = HOST + "EXIT_ACTION";


    //微信绑定
    public static final String BIND_WX = HOST + "BIND_WX";


    public static final String NEXT_OR_LAST_CLASS = HOST + "NEXT_OR_LAST_CLASS";

    //初中制服班级没有课程
    public static final String CLASS_QUALIFIED = HOST + "CLASS_QUALIFIED";

    //没有保存当前的实时答案
    public static final String NOT_SAVE_QUESTION_DATA = HOST + "NOT_SAVE_QUESTION_DATA";

    //是否退出程序
    public static final String SYSTEM_EXIT = HOST + "SYSTEM_EXIT";

    //退出练习广播（退出阅读）
    public static final String DUB_EXIT = HOST + "DUB_EXIT";

    public static final String DATA_OVER = HOST + "DATA_OVER";

    public static final String RATE = HOST + "RATE";

    /**
     * Distinct from PLAY_QUESTION, PLAY_SERVICE_PLAY_MUSIC and SENTENCE_PLAY, so listening for one
     * does not catch the others.
     */
    public static final String PLAY = HOST + "PLAY";

    public static final String ERROR = HOST + "ERROR";

    public static final String SUBMIT_SCORE = HOST + "SUBMIT_SCORE";

    public static final String PLAY_QUESTION = HOST + "PLAY_QUESTION";

    public static final String SKIP = HOST + "SKIP";

    public static final String REDOORSURE = HOST + "REDOORSURE";

    public static final String REDO_QUESTION = HOST + "REDO_QUESTION";

    public static final String QUESTION_TEST = HOST + "QUESTION_TEST";

    public static final String QUESTION_COLLECTION = HOST + "QUESTION_COLLECTION";


    //选中检错广播
    public static final String CHECK_ANSWER = HOST + "CHECK_ANSWER";
    //删除检错广播
    public static final String REMOVE_CHECK_ANSWER = HOST + "REMOVE_CHECK_ANSWER";

    //动态发送题目
    public static final String QUESTION_LIST = HOST + "QUESTION_LIST";

    public static final String QUESTION_POSITION = HOST + "QUESTION_POSITION";

    //speech 评测

    public static final String SENTENCE_EVALUATE = HOST + "SENTENCE_EVALUATE";
    //答案解析
    public static final String EXPLAIN = HOST + "EXPLAIN";

    public static final String QUESTION_ID = HOST + "QUESTION_ID";

    /**
     * Full literal names like this do not use HOST, so changing HOST leaves them unchanged.
     */
    public static final String PLAY_SERVICE_PLAY_MUSIC = "com.yctlw.ycwy.services.PlayMusicService.PLAY_SERVICE_PLAY_MUSIC";


    /*******************句子整体朗读广播***************************/
    public static final String SENTENCE_PLAY = "com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY";

    public static final String SENTENCE_REDO = "com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO";

    public static final String SENTENCE_STOP = "com.yctlw.ycwy.NewActivity.SentenceOverallActivity.STOP";

    public static final String SENTENCE_SURE = "com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE";

    public static final String SENTENCE_SHARE = "com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE";

    /**
     * Has a different prefix from CHECK_ANSWER, so a receiver of one never gets the other.
     */
    public static final String SENTENCE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER";

    public static final String TAB_CHANGE = HOST + "TAB_CHANGE";

    public static final String ACTIVITY_RESTART = HOST + "ACTIVITY_RESTART";


    /*******************服务器播放完成*****************************/
    public static final String SERVICE_DOWN="com.yctlw.ycwy.services.PlayMusicService.SERVICE_DOWN";
    /**
     * Its text extends SERVICE_DOWN, but actions match only as whole strings, so it is a separate
     * action.
     */
    public static final String SERVICE_DOWN_COMPLETE="com.yctlw.ycwy.services.PlayMusicService.SERVICE_DOWN_COMPLETE";

    /*******************阅读学习中顺序或乱序*****************************/
    public static final String SORT_RATE = HOST + "SORT_RATE";

    /*******************制服班组队详情评分变化*****************************/
    public static final String GROUP_SCORE_CHANGE = "com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_SCORE_CHANGE";

    /**
     * GROUP_EXAM_STATE and GROUP_EXAM_STATE_CHANGE differ only in suffix and are matched as two
     * separate actions.
     */
    public static final String GROUP_EXAM_STATE = HOST + "GROUP_EXAM_STATE";

    public static final String GROUP_EXAM_STATE_CHANGE = HOST + "GROUP_EXAM_STATE_CHANGE";

    /**********************班组队考卷到排行榜的跳转*******************************/
    public static final String GROUP_CHECKPOINT_TO_RANK = HOST + "GROUP_CHECKPOINT_TO_RANK";
    /**********************班组队考卷到下个关卡*******************************/
    public static final String GROUP_CHECKPOINT_NEXT = HOST + "GROUP_CHECKPOINT_NEXT";
    /**********************班组队考卷到打开题目*******************************/
    public static final String GROUP_CHECKPOINT_OPEN = HOST + "GROUP_CHECKPOINT_OPEN";

    /**********************错题跳转到录音评分页面*******************************/
    public static final String TO_ERROR_SPOT_READ = HOST + "TO_ERROR_SPOT_READ";
    /**********************课程学习跳转到错题巩固页面*******************************/
    public static final String TO_ERROR_QUESTION_ACTIVITY = HOST + "TO_ERROR_ACTIVITY";//进入错题
}
