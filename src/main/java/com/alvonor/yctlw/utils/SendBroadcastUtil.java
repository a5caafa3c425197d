/*
 * Builds and sends Android broadcasts that carry playback, answer-checking, scoring, sharing,
 * navigation and service-control signals between screens and services. Each static method creates
 * a new Intent, puts its arguments in as extras under fixed keys, sets an action string, and hands
 * it to context.sendBroadcast. The keys often differ from the parameter names (for example, a pId
 * parameter stored under "type"), so a receiver must read the key written here, with the same
 * value type. Methods share no state and need no call order. If the context is null, a method
 * sends nothing and throws nothing.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SendBroadcastUtil {

    /**
     * Holds the ten values 0 through 9 in index order, so models[i] equals i for every valid
     * index.
     */
    public static final int[] models = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Asks the PLAY receiver to start or stop playback. isStart carries toPlay, position holds the
     * item index, and model goes under "checkType". The four-argument overload further down uses
     * the same action, so a receiver has to tell the two apart by which extras are present.
     */
    public static void sendPlayBroadcast(Context context, int type, boolean toPlay, int playPosition, int model) {
        Intent intent = new Intent();
        intent.putExtra("position", playPosition);
        intent.putExtra("type", type);
        intent.putExtra("checkType", model);
        intent.putExtra("isStart", toPlay);
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY");
        // The intent is built before this check, so a null context just drops it, with no
        // broadcast and no exception. Every sender in this class uses the same guard.
        if (context == null) return;
        // sendBroadcast returns before any receiver runs. Delivery reaches each receiver
        // registered for exactly this action string.
        context.sendBroadcast(intent);
    }

    /**
     * Confirms the item at position. The REDO broadcast below uses the same two keys, so only the
     * action tells them apart.
     */
    public static void sendSureBroadcast(Context context, int position, int type) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE");
        if (context == null) return;
        context.sendBroadcast(intent);

    }

    /**
     * Carries no extras, so the action name alone is the signal.
     */
    public static void sendDictationSetBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.views.DictateSetDialog.DICTATE_SET");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * Sends only position. There is no "type" extra, so a receiver reading it gets the default it
     * passes in.
     */
    public static void sendPlayStopMusic(Context context, int position) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.STOP");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * 重做广播
     */
    public static void sendRedoBroadcast(Context context, int playPosition, int type) {
        // Uses the same "position" and "type" keys as sendSureBroadcast; only the action differs.
        Intent intent = new Intent();
        intent.putExtra("position", playPosition);
        intent.putExtra("type", type);
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * 句子设置广播
     */
    public static void sendSentenceSetBroadcast(Context context) {
        // No extras; the action alone carries the signal.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * 题目测试广播
     */
    public static void sendQuestionTestBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_TEST");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * 提交分数广播
     */
    public static void sendSubmitScoreBroadcast(Context context, String id, String pId, int model, int type) {
        // Extras do not follow the parameter names. id goes to "mId", pId goes to "type" as a
        // String, and the int type goes to "position". A receiver must call getStringExtra("type")
        // and getIntExtra("position", ...).
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SUBMIT_SCORE");
        intent.putExtra("model", model);
        intent.putExtra("mId", id);
        intent.putExtra("type", pId);
        intent.putExtra("position", type);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * 播放题目广播
     */
    @Deprecated
    public static void sendPlayQuestionBroadcast(Context context, List<String> stringList) {
        // The list is cast to ArrayList, so callers must pass an ArrayList or null. Any other List
        // implementation throws ClassCastException here, before the null-context check.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.PLAY_QUESTION");
        intent.putStringArrayListExtra("times", (ArrayList<String>) stringList);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * 播放题目广播
     */
    public static void sendPlayQuestionBroadcast(Context context, String pId, String qId, int questionType, List<String> stringList) {
        // Follows the same ArrayList cast rule as the list-only overload. It also adds pId, qId
        // and the question type next to the "times" list.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.PLAY_QUESTION");
        intent.putStringArrayListExtra("times", (ArrayList<String>) stringList);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", questionType);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * 播放题目广播: one lrc time, which the receiver reads as the "time" extra.
     */
    public static void sendPlayQuestionBroadcast(Context context, String pId, String qId, int questionType, String time) {
        // The list overloads share this action but write "times" instead of "time". So a receiver
        // of PLAY_QUESTION gets either one String or a list from these senders, never both.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.PLAY_QUESTION");
        intent.putExtra("time", time);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", questionType);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * 发送退出广播
     */
    public static void sendExitBroadcast(Context context) {
        // Sends EXIT_ACTION, which is a different action from the SYSTEM_EXIT sent by
        // sendActivityExitBroadcast. A receiver registered for one does not get the other.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.EXIT_ACTION");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * 发送校验回答结果
     */
    public static void sendCheckAnswerBroadcast(Context context, boolean isRight, int id, int type, int position) {
        // The result flag is stored as "isTrue" and the position as "parentPosition". This action
        // uses the fragment-named prefix, while REMOVE_CHECK_ANSWER uses the BroadcastActionUtil
        // prefix.
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("isTrue", isRight);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", position);
        intent.setAction("com.yctlw.ycwy.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * 移除校验结果
     */
    public static void sendRemoveCheckAnswerBroadcast(Context context, int id, int type, int position) {
        // Uses the same id, type and parentPosition keys as sendCheckAnswerBroadcast, but without
        // the result flag.
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", position);
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.REMOVE_CHECK_ANSWER");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * Int form of RATE: id, type and parentPosition are all int extras.
     */
    public static void sendRateBroadcast(Context context, int id, int type, int position) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", position);
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * String form of RATE. It shares the action with the int overload but writes pId and qId as
     * Strings and stores position under "type". A receiver must check which extras are present
     * before reading them.
     */
    public static void sendRateBroadcast(Context context, String pId, String qId, int position) {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", position);
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * Same keys as the int RATE broadcast plus a child "position", so both the parent and child
     * indexes travel as separate ints.
     */
    public static void sendSortRateBroadcast(Context context, int id, int type, int parentPosition, int position) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPosition);
        intent.putExtra("position", position);
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SORT_RATE");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendShareBroadcast(Context context, String id, String type) {
        // id is stored under "type" and type under "typeName", both as Strings.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        intent.putExtra("type", id);
        intent.putExtra("typeName", type);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendShareBroadcast(Context context, String id, String type, String pId, String qId) {
        // Uses the same keys as the two-argument share plus pId and qId. Both overloads send the
        // SHARE action.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        intent.putExtra("type", id);
        intent.putExtra("typeName", type);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendSentenceSortSetBroadcast(Context context) {
        // Carries no extras.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.views.SortSetDialog.SORT_SET");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendSentenceEvaluateSetBroadcast(Context context) {
        // Carries no extras.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SENTENCE_EVALUATE");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * Second PLAY overload. type is fixed at 1, an int "time" is added, and no "checkType" is set,
     * so a receiver reading checkType gets its default.
     */
    public static void sendPlayBroadcast(Context context, int position, boolean isStart, int time) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("type", 1);
        intent.putExtra("isStart", isStart);
        intent.putExtra("time", time);
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * 播放音乐
     */
    public static void sendPlayMusicBroadcast(Context context, String musicPath) {
        // The music path travels under "mId" to the action named for the playback service.
        Intent intent = new Intent();
        intent.putExtra("mId", musicPath);
        intent.setAction("com.yctlw.ycwy.services.PlayMusicService.PLAY_SERVICE_PLAY_MUSIC");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendServiceDownBroadcast(Context context) {
        // SERVICE_DOWN and SERVICE_DOWN_COMPLETE are separate actions, each with no extras.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.services.PlayMusicService.SERVICE_DOWN");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendServiceDownCompleteBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.services.PlayMusicService.SERVICE_DOWN_COMPLETE");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendExplainBroadcast(Context context, String pId, String type) {
        // The second String parameter is stored under "qId".
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.EXPLAIN");
        intent.putExtra("pId", pId);
        intent.putExtra("qId", type);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendRedoOrSureBroadcast(Context context, boolean isRedo) {
        // The single boolean isRedo is the only data; receivers choose their branch from it.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.REDOORSURE");
        intent.putExtra("isRedo", isRedo);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendTabChangeBroadcast(Context context, String pId) {
        // pId is sent under the key "id".
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.TAB_CHANGE");
        intent.putExtra("id", pId);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendToErrorActivityBroadcast(Context context, String pId, int type) {
        // pId goes under "type" as a String, and the int type goes under "qType".
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.ERROR");
        intent.putExtra("type", pId);
        intent.putExtra("qType", type);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendServiceSkipMusic(Context context) {
        // Carries no extras.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SKIP");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendActivityExitBroadcast(Context context) {
        // Carries no extras; see the EXIT_ACTION sender for the other exit action.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SYSTEM_EXIT");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendQuestionGroupsCheckAnswerBroadcast(Context context, String qId, String groupId, int questionType, int sQuestionType, int playPosition, boolean isRight) {
        // The arguments shift one key: qId goes to "pId" and groupId to "qId". The two question
        // types go to "type" and "sType". The correctness flag uses "isRight", not the "isTrue"
        // key of sendCheckAnswerBroadcast.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.CHECK_ANSWER");
        intent.putExtra("pId", qId);
        intent.putExtra("qId", groupId);
        intent.putExtra("type", questionType);
        intent.putExtra("sType", sQuestionType);
        intent.putExtra("playPosition", playPosition);
        intent.putExtra("isRight", isRight);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendToErrorQuestionBroadcast(Context context, String qId, String groupId, String uncertain) {
        // Uses the same pId/qId shift as the group check-answer broadcast, and the third String
        // goes under "title".
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.TO_ERROR_ACTIVITY");
        intent.putExtra("pId", qId);
        intent.putExtra("qId", groupId);
        intent.putExtra("title", uncertain);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendToSpotReadBroadcast(Context context) {
        // Carries no extras.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.TO_ERROR_SPOT_READ");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendChangeClassBroadcast(Context context, int model) {
        // This action uses the com.alvonor prefix rather than the com.yctlw one most senders use,
        // so a receiver must register this exact string. model is sent as "type".
        Intent intent = new Intent();
        intent.setAction("com.alvonor.yctlw.fragments.SetFragment.CLASS_CHANGE");
        intent.putExtra("type", model);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendDataOverBroadcast(Context context, String groupId, String qId, int model) {
        // The ids are swapped in the extras: qId goes to "pId" and groupId to "qId". For example,
        // groupId "g1" and qId "q7" send pId="q7" and qId="g1".
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.DATA_OVER");
        intent.putExtra("pId", qId);
        intent.putExtra("qId", groupId);
        intent.putExtra("type", model);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendQuestionPositionBroadcast(Context context, String groupId, String qId, int model, int lastPosition) {
        // Same swapped pId/qId mapping as sendDataOverBroadcast, plus lastPosition under
        // "position".
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_POSITION");
        intent.putExtra("pId", qId);
        intent.putExtra("qId", groupId);
        intent.putExtra("type", model);
        intent.putExtra("position", lastPosition);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendQuestionListBroadcast(Context context, String groupId, String qId, int model, int lastPosition, List<Integer> idList) {
        // Adds idList under "list". Like the string-list senders it casts to ArrayList, so any
        // other List type throws ClassCastException.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_LIST");
        intent.putExtra("pId", qId);
        intent.putExtra("qId", groupId);
        intent.putExtra("type", model);
        intent.putExtra("position", lastPosition);
        intent.putIntegerArrayListExtra("list", (ArrayList<Integer>) idList);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendRedoQuestionBroadcast(Context context, String questionGroupId, String questionId) {
        // Unlike the group senders above, nothing is swapped here: questionGroupId goes to "pId"
        // and questionId to "qId".
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.REDO_QUESTION");
        intent.putExtra("pId", questionGroupId);
        intent.putExtra("qId", questionId);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendGroupExamChangeBroadcast(Context context, int questionType, boolean isHave) {
        // Sends the question type together with the isHave flag.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_EXAM_STATE_CHANGE");
        intent.putExtra("type", questionType);
        intent.putExtra("isHave", isHave);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendCheckpointNextBroadcast(Context context) {
        // Three overloads share GROUP_CHECKPOINT_NEXT. This one has no extras, and the others add
        // an int "nextType" and optionally a String "type", so receivers must allow for either
        // being absent.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_NEXT");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendCheckpointNextBroadcast(Context context, int id, String qId) {
        // qId is stored under "type" as a String.
        Intent intent = new Intent();
        intent.putExtra("nextType", id);
        intent.putExtra("type", qId);
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_NEXT");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendCheckpointNextBroadcast(Context context, int id) {
        // Adds only "nextType".
        Intent intent = new Intent();
        intent.putExtra("nextType", id);
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_NEXT");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendOpenCheckpointNextBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_OPEN");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendCheckpointToRankBroadcast(Context context, String id) {
        // id is sent as a String under "type".
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_TO_RANK");
        intent.putExtra("type", id);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendActivityRestartBroadcast(Context context, int type) {
        // The int type is the only extra.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.ACTIVITY_RESTART");
        intent.putExtra("type", type);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendBindWxBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.utils.BroadcastActionUtil.BIND_WX");
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendIpaToNextQuestion(Context context, int questionType, String groupId) {
        // This action uses the com.alvonor prefix. groupId is sent under "lId" and questionType
        // under "nextType".
        Intent intent = new Intent();
        intent.setAction("com.alvonor.yctlw.activitys.IPAActivity.TO_NEXT_QUESTION");
        intent.putExtra("nextType", questionType);
        intent.putExtra("lId", groupId);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendGroupScoreChangeBroadcast(Context context, String id, int type) {
        // id goes under "gType" as a String, and type as an int under "type".
        Intent intent = new Intent();
        intent.setAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_SCORE_CHANGE");
        intent.putExtra("gType", id);
        intent.putExtra("type", type);
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    public static void sendLastOrNextClassBroadcast(int type, String qId, Context context, int questionType) {
        // Derives changeModel from type and qId. Only type 3 looks at qId, giving 1 when qId is
        // null or zero-length and 0 otherwise; every other type gives 2. For example, type 3 with
        // qId "q1" sends 0, type 3 with null sends 1, and type 4 sends 2.
        int model;
        if (type == 3) {
            if (TextUtils.isEmpty(qId)) {
                model = 1;
            } else {
                model = 0;
            }
        } else {
            model = 2;
        }
        // Passing the action to the constructor has the same effect as setAction in the other
        // senders.
        Intent intent = new Intent("com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS");
        intent.putExtra("changeModel", model);
        intent.putExtra("nextType", questionType);
        if (context == null) return;
        context.sendBroadcast(intent);
    }
}
