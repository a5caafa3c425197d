/*
 * Stores app settings and study state in Android SharedPreferences, using one named preferences
 * file per kind of data and building keys by joining ids such as user, course, type and position.
 * Generic typed getters and setters work either on fixed shared files or on a file the caller
 * names. The feature methods build their own keys, and several turn lists or objects into strings
 * with GsonUtils. Every write goes through apply(), which changes the in-memory value at once and
 * writes to disk later. A setter and its getter only meet if both build the same file name and
 * key. clearAllQuestionGroups spans several stores: it removes a test's group, position and
 * word-choice entries, then a lyric folder, then score rows through ScoreDaoHelper.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xs.utils.LogUtil;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.gson.TransResultGson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedPreferencesUtil {
    /**
     * Base name of the general string file. VERSION is appended to it, giving SP_STRING_KEY_2, so
     * changing VERSION moves reads and writes to another file and the values in the old file are
     * no longer read.
     */
    private final static String SP_STRING_KEY = "SP_STRING_KEY_";
    /**
     * Shared file for the int helpers that take no file name; it is also the fallback file when a
     * caller passes a null NAME.
     */
    private final static String SP_INT_KEY = "SP_INT_KEY";
    private final static String SP_LONG_KEY = "SP_LONG_KEY";
    private final static String SP_BOOLEAN_KEY = "SP_BOOLEAN_KEY";
    private final static String SP_USER_START_CLASS = "sp_user_start_class";
    private final static String SP_USER_START_CLASS_MP3 = "sp_user_start_class_mp3";
    private final static String SP_USER_START_CLASS_MP3_NAME = "sp_user_start_class_mp3_name";
    private final static String SP_RECOMMEND_CLASS = "sp_recommend_class";
    private final static String SP_SENTENCE_SET_QUESTION_TEST_MODEL = "sp_sentence_set_question_test_model";
    private final static String SP_SENTENCE_EVALUATE = "sp_sentence_evaluate";
    private final static String SP_STUDY_RECORD = "sp_study_record";
    private final static String SENTENCE_TIPS = "sentence_tips";
    private final static String SP_RECOMMEND_SORT = "SP_RECOMMEND_SORT";
    private final static String SP_RECOMMEND_WORD_UTIL = "sp_recommend_word_util";
    private final static String SP_PLAYER_MUSIC_SET = "sp_player_music_set";
    private final static String SP_QUESTION_ERROR = "sp_question_error";
    private final static String SP_APP_EXAM = "sp_app_exam";
    private final static String SP_WORD_CHOICE = "sp_word_choice";
    private final static String SP_QUESTION_GROUPS = "sp_question_groups_";
    private final static String SP_QUESTION_GROUPS_POSITION = "SP_QUESTION_GROUPS_POSITION_";
    private final static String SP_TRANS = "sp_trans";
    private final static String SP_YCWY_VOID_KEY = "sp_ycwy_void_key";
    private final static String SP_QUESTION_MODEL = "sp_question_model";
    private final static String SP_QUESTION_NUM = "sp_question_num";//保存每个单元做题数
    private final static String SP_WORD_CHOICE_TYPE = "sp_word_choice_type";

    private final static int VERSION = 2;//字符串存储文件的版本号


    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(SP_STRING_KEY + VERSION, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as an empty string here, while the three-argument getString below
     * returns "0".
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(SP_STRING_KEY + VERSION, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setString(Context context, String NAME, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Unlike the two-argument version, an absent key yields the string "0" rather than an empty
     * string.
     */
    public static String getString(Context context, String NAME, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "0");
    }

    public static String getString(Context context, String NAME, String key,String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * A null NAME falls back to the shared int file. An absent key reads as 1 here, whereas
     * getInt(context, key) returns -1, so the default a caller sees depends on the overload it
     * uses.
     */
    public static int getInt(Context context,String NAME, String key) {
        if (NAME == null) {
            NAME = SP_INT_KEY;
        }
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, 1);
    }

    /**
     * Always reads the shared int file, with a default chosen by the caller.
     */
    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(SP_INT_KEY, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static int getInt(Context context, String NAME, String key, int defValue) {
        if (NAME == null) {
            NAME = SP_INT_KEY;
        }
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void setInt(Context context, String NAME, String key, int value) {
        if (NAME == null) {
            NAME = SP_INT_KEY;
        }
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * Absent keys read as -1 here.
     */
    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(SP_INT_KEY, Context.MODE_PRIVATE).getInt(key, -1);
    }

    public static void setInt(Context context, String key, int value) {
        context.getSharedPreferences(SP_INT_KEY, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * Absent keys read as 0.
     */
    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(SP_LONG_KEY, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void setLong(Context context, String key, long value) {
        context.getSharedPreferences(SP_LONG_KEY, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /**
     * Absent keys read as true, so a flag stays on until setBoolean stores false.
     */
    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(SP_BOOLEAN_KEY, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(SP_BOOLEAN_KEY, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * NAME is used as the key inside the shared boolean file, not as a file name, so this pairs
     * with setBoolean(context, key, value).
     */
    public static boolean getBoolean(Context context, String NAME, boolean defValue) {
        return context.getSharedPreferences(SP_BOOLEAN_KEY, Context.MODE_PRIVATE).getBoolean(NAME, defValue);
    }

    /**
     * Here NAME is the file and key is the entry, which matches setBoolean(context, NAME, key,
     * value).
     */
    public static boolean getBoolean(Context context, String NAME, String key, boolean defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String NAME, String key, boolean value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void setUserStartClassId(Context context, String key, String value) {
        context.getSharedPreferences(SP_USER_START_CLASS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * This is the only getter in the class that checks for a null context; it returns an empty
     * string instead of throwing.
     */
    public static String getUserStartClassId(Context context, String key) {
        if (context == null)
            return "";
        return context.getSharedPreferences(SP_USER_START_CLASS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setUserStartClassMp3Id(Context context, String key, String value) {
        context.getSharedPreferences(SP_USER_START_CLASS_MP3, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getUserStartClassMp3Id(Context context, String key) {
        return context.getSharedPreferences(SP_USER_START_CLASS_MP3, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Uses its own file and a fixed key equal to the SP_USER_START_CLASS_MP3 constant, so only one
     * name is kept and each call replaces it.
     */
    public static void setUserStartClassMp3Name(Context context, String value) {
        context.getSharedPreferences(SP_USER_START_CLASS_MP3_NAME, Context.MODE_PRIVATE).edit().putString(SP_USER_START_CLASS_MP3, value).apply();
    }

    public static String getUserStartClassMp3Name(Context context) {
        return context.getSharedPreferences(SP_USER_START_CLASS_MP3_NAME, Context.MODE_PRIVATE).getString(SP_USER_START_CLASS_MP3, "");
    }

    /**
     * The four parts are joined with no separator: userId u1, type1 A, type2 B and number 3 give
     * the key u1AB3. getRecommendUtil must be given the same parts and returns null when the key
     * is absent.
     */
    public static void setRecommendUtil(Context context, String userId, String type1, String type2, String number, String stat) {
        context.getSharedPreferences(SP_RECOMMEND_CLASS, Context.MODE_PRIVATE).edit().putString(userId + type1 + type2 + number, stat).apply();
    }

    public static String getRecommendUtil(Context context, String userId, String type1, String type2, String number) {
        return context.getSharedPreferences(SP_RECOMMEND_CLASS, Context.MODE_PRIVATE).getString(userId + type1 + type2 + number, null);
    }

    public static void setQuestionTestModel(Context context, String request, boolean stat) {
        context.getSharedPreferences(SP_SENTENCE_SET_QUESTION_TEST_MODEL, Context.MODE_PRIVATE).edit().putBoolean(request, stat).apply();
    }

    /**
     * Flags are keyed by the request string; an absent flag reads as false.
     */
    public static boolean getQuestionTestModel(Context context, String request) {
        return context.getSharedPreferences(SP_SENTENCE_SET_QUESTION_TEST_MODEL, Context.MODE_PRIVATE).getBoolean(request, false);
    }

    public static void setSentenceEvaluateModel(Context context, String key, int value) {
        context.getSharedPreferences(SP_SENTENCE_EVALUATE, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getSentenceEvaluateModel(Context context, String key) {
        return context.getSharedPreferences(SP_SENTENCE_EVALUATE, Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * The key is userId followed directly by word_no. getTips returns true when nothing was
     * stored, so the flag is on until setTips stores false.
     */
    public static void setTips(Context context, boolean tips, String word_no, String userId) {
        context.getSharedPreferences(SENTENCE_TIPS, Context.MODE_PRIVATE).edit().putBoolean(userId + word_no, tips).apply();
    }

    public static boolean getTips(Context context, String word_no, String userId) {
        return context.getSharedPreferences(SENTENCE_TIPS, Context.MODE_PRIVATE).getBoolean(userId + word_no, true);
    }

    /**
     * Parses the string stored under userId_courseId back into OnlineUtils objects through
     * GsonUtils. It is private and called only by setStudyRecords.
     */
    private static List<OnlineUtils> getStudyRecords(Context context, String userId, String courseId) {
        return GsonUtils.stringToListBean(context.getSharedPreferences(SP_STUDY_RECORD, Context.MODE_PRIVATE).getString(userId + "_" + courseId, ""),OnlineUtils.class);
    }

    /**
     * Reads, changes and rewrites the whole record list for one user and course. If a unit
     * matching item.id exists, musicBean is added to it unless a course with the same id is
     * already there; otherwise a new unit holding only musicBean is appended.
     */
    public static void setStudyRecords(Context context, String userId, String courseId, OnlineUtils item, MusicBean musicBean) {
        List<OnlineUtils> onlines = getStudyRecords(context, userId, courseId);
        // If parsing gives null, start from an empty list so the first record can still be added.
        if (onlines == null) {
            onlines = new ArrayList<>();
        }
        // stat records whether a unit with the same id was found, which decides whether a new unit
        // is appended below.
        boolean stat = false;
        for (OnlineUtils o : onlines) {
            if (o.id.equals(item.id)) {//如果有这单元直接添加进去
                stat = true;
                boolean isExist = false;
                // A stored unit with no course list gets an empty one; nothing can be a duplicate
                // in it, so the existence check is skipped.
                if (o.course == null) {
                    o.course = new ArrayList<>();
                } else {
                    //判断是否已经包含的看过的课程，不包含则添加
                    for (MusicBean m : o.course) {
                        // Duplicates are found by MusicBean id, not by object identity, so passing
                        // the same course again leaves the list unchanged.
                        if (m.getId().equals(musicBean.getId())){ isExist = true; break;
                        }
                    }
                }
                if (!isExist)
                    o.course.add(musicBean);
                // At most one unit is updated, because the loop stops at the first id match.
                break;
            }
        }
        if (!stat) {
            // Only id and unit_name are copied from item. Its own course list is ignored and
            // replaced by a list holding just musicBean.
            OnlineUtils o = new OnlineUtils();
            o.id = item.id;
            o.unit_name = item.unit_name;
            o.course = new ArrayList<>();
            o.course.add(musicBean);
            onlines.add(o);
        }
        // Writes the whole list back under the same userId_courseId key it was read from.
        context.getSharedPreferences(SP_STUDY_RECORD, Context.MODE_PRIVATE).edit().putString(userId + "_" + courseId, GsonUtils.objectToString(onlines)).apply();
    }

    /**
     * 保存重难点梳理的排序方式
     *
     * @param userId ta的id
     */
    public static void setRecommendSortModel(Context context, String userId, String oneNode, String twoNode, int sortType) {
        // The key order is twoNode, userId, oneNode, for example n2_u1_n1. getRecommendSortModel
        // returns -1 when no sort type was saved.
        context.getSharedPreferences(SP_RECOMMEND_SORT, Context.MODE_PRIVATE).edit().putInt(twoNode + "_" + userId + "_" + oneNode, sortType).apply();
    }

    /**
     * 获取重难点梳理的排序方式
     *
     * @param userId ta的id
     */
    public static int getRecommendSortModel(Context context, String userId, String oneNode, String twoNode) {
        return context.getSharedPreferences(SP_RECOMMEND_SORT, Context.MODE_PRIVATE).getInt(twoNode + "_" + userId + "_" + oneNode, -1);
    }

    /**
     * 重难点梳理中的过滤选中纠错
     *
     * @param course_code 当前课程code
     * @param userId      ta的id
     */
    public static void setRecommendWordUtils(Context context, String userId, String course_code, List<WordUtil> utils) {
        context.getSharedPreferences(SP_RECOMMEND_WORD_UTIL, Context.MODE_PRIVATE).edit()
                .putString(userId + "_" + course_code, GsonUtils.objectToString(utils)).apply();
    }

    /**
     * 重难点梳理中的过滤选中纠错
     *
     * @param course_code 当前课程code
     * @param userId      ta的id
     */
    public static List<WordUtil> getRecommendWordUtils(Context context, String userId, String course_code) {
        return GsonUtils.stringToListBean(context.getSharedPreferences(SP_RECOMMEND_WORD_UTIL, Context.MODE_PRIVATE).getString(course_code + "_" + userId, ""), WordUtil.class);
    }

    /**
     * 设置音频单曲复读和循环播放
     *
     * @param album_id 当前课程id
     */
    public static void setPlayerSet(Context context, int set, String album_id) {
        context.getSharedPreferences(SP_PLAYER_MUSIC_SET, Context.MODE_PRIVATE).edit().putInt(album_id, set).apply();
    }

    /**
     * One int per album_id; returns -1 when nothing was saved.
     */
    public static int getPlayerSet(Context context, String album_id) {
        return context.getSharedPreferences(SP_PLAYER_MUSIC_SET, Context.MODE_PRIVATE).getInt(album_id, -1);
    }

    /**
     * 保存答题错误的记录
     *
     * @param userId ta的id
     */
    static void setQuestionError(Context context, String id, Object obj, String userId, String type) {
        // Turns obj into a string with GsonUtils and stores it under userId_id_type. Both methods
        // are package-private. getQuestionError returns the raw string, or null when absent, and
        // leaves parsing to the caller.
        context.getSharedPreferences(SP_QUESTION_ERROR, Context.MODE_PRIVATE).edit().putString(userId + "_" + id + "_" + type, GsonUtils.objectToString(obj)).apply();
    }

    static String getQuestionError(Context context, String id, String userId, String type) {
        return context.getSharedPreferences(SP_QUESTION_ERROR, Context.MODE_PRIVATE).getString(userId + "_" + id + "_" + type, null);
    }

    /**
     * 判断是否考试
     * true  是考试
     */
    public static boolean getAppExam(Context context) {
        // The file and the single key inside it share the same name; an absent value reads as
        // false.
        return context.getSharedPreferences(SP_APP_EXAM, Context.MODE_PRIVATE).getBoolean(SP_APP_EXAM, false);
    }

    public static void setAppExam(Context context, boolean select) {
        context.getSharedPreferences(SP_APP_EXAM, Context.MODE_PRIVATE).edit().putBoolean(SP_APP_EXAM, select).apply();
    }

    /**
     * 获取字词选择选项
     *
     * @param user_id  操作人id
     * @param userId   TAid
     * @param position 当前对象
     * @param cate     分类
     * @param model    模式
     */
    public static List<CourseWordUtil> getCourseWordUtils(Context context, String user_id, String userId, int position, int cate, int model) {
        // The key joins five parts with underscores: user_id a, userId b, position 0, cate 2 and
        // model 1 give a_b_0_2_1. The stored string is parsed into CourseWordUtil objects, while
        // setCourseWordUtils stores a string the caller has already built under the same key.
        return GsonUtils.stringToListBean(context.getSharedPreferences(SP_WORD_CHOICE, Context.MODE_PRIVATE).getString(user_id + "_" + userId + "_" + position + "_" + cate + "_" + model, ""), CourseWordUtil.class);
    }
    /**
     * 设置字词选择选项
     *
     * @param user_id  操作人id
     * @param userId   TAid
     * @param position 当前对象
     * @param cate     分类
     * @param model    模式
     */
    public static void setCourseWordUtils(Context context, String json, String user_id, String userId, int position, int cate, int model) {
        context.getSharedPreferences(SP_WORD_CHOICE, Context.MODE_PRIVATE).edit().putString(user_id + "_" + userId + "_" + position + "_" + cate + "_" + model, json).apply();
    }

    /**
     * 保存当前分组ID
     *
     * @param user_id  创建人
     * @param userId   TAid
     * @param position position
     * @param type     类型
     * @param model    模式
     * @param id       分组ID
     * @param status   字词选择类型
     */
    public static void setQuestionGroups(Context context, String log_id, String user_id, String type, String userId, int position, int model, String id, int status) {
        // Each userId gets its own groups file, so the 200-entry limit below counts only that
        // user's entries.
        SharedPreferences preferences = context.getSharedPreferences(SP_QUESTION_GROUPS + userId, Context.MODE_PRIVATE);
        Map<String, ?> all = preferences.getAll();
        // Cleanup runs only once the file holds more than 200 keys, that is from 201 on. It keeps
        // keys containing _type_ and removes the rest, then does the same in this userId's
        // position file using the looser match type_.
        if (all.keySet().size() > 200) {//如果超过200条，清理其他类型的记录
            for (String key : all.keySet()) {
                if (!key.contains("_" + type + "_")) {
                    preferences.edit().remove(key).apply();
                }
            }
            SharedPreferences preferences1 = context.getSharedPreferences(SP_QUESTION_GROUPS_POSITION + userId, Context.MODE_PRIVATE);
            Set<String> keys = preferences1.getAll().keySet();
            for (String k : keys) {
                if (!k.contains(type + "_")) {
                    preferences1.edit().remove(k).apply();
                }
            }
        }
        // Written after any cleanup, so the new entry is never removed by it. For example, log_id
        // L, user_id 7, type T, position 2, model 1 and status 0 give the key L7_T_2_1_0, since
        // log_id and user_id are joined without a separator.
        preferences.edit().putString(log_id + user_id + "_" + type + "_" + position + "_" + model + "_" + status, id).apply();
    }

    /**
     * 获取当前分组ID
     *
     * @param user_id  创建人
     * @param userId   TAid
     * @param position position
     * @param type     类型
     * @param model    模式
     * @param status   字词选择类型
     */
    public static String getQuestionGroups(Context context, String log_id, String user_id, String type, String userId, int position, int model, int status) {
        // Builds the same key as setQuestionGroups and returns an empty string when no group id is
        // stored.
        return context.getSharedPreferences(SP_QUESTION_GROUPS + userId, Context.MODE_PRIVATE).getString(log_id + user_id + "_" + type + "_" + position + "_" + model + "_" + status, "");
    }


    /**
     * 提交试卷后清除缓存试卷
     */
    public static void clearAllQuestionGroups(Context context, String test_id, String type) {
        // Here the groups and position files are named with the type argument appended.
        SharedPreferences preferences = context.getSharedPreferences(SP_QUESTION_GROUPS + type, Context.MODE_PRIVATE);
        Set<String> keys = preferences.getAll().keySet();
        for (String k : keys) {
            // Matching is by substring: group keys must contain _test_id_, position keys must
            // contain test_id_, and word-choice keys must contain type_test_id.
            if (k.contains("_" + test_id + "_")) {
                LogUtil.d("测试" + k + "---" + test_id);
                preferences.edit().remove(k).apply();
            }
        }
        SharedPreferences preferences1 = context.getSharedPreferences(SP_QUESTION_GROUPS_POSITION + type, Context.MODE_PRIVATE);
        Set<String> keys1 = preferences1.getAll().keySet();
        for (String k : keys1) {
            if (k.contains(test_id + "_")) {
                preferences1.edit().remove(k).apply();
            }
        }
        SharedPreferences word = context.getSharedPreferences(SP_WORD_CHOICE, Context.MODE_PRIVATE);
        Set<String> keywords = word.getAll().keySet();
        for (String k : keywords) {
            if (k.contains(type + "_" + test_id)) {
                word.edit().remove(k).apply();
            }
        }
        // Next, the lyric folder under the user directory is removed through
        // Utils.RecursionDeleteFile. Finally, scores for this test and type are deleted through
        // ScoreDaoHelper, once with the last argument 1 and once with 2.
        String path = MusicUtil.getUserDir() + "/lrc";
        File file = new File(path);
        Utils.RecursionDeleteFile(file, false);
        //提交后清除所有的答案
        ScoreDaoHelper.getInstance(context).deleteAllByMidAndSType("02", test_id, 0, "06", type, 1);
        ScoreDaoHelper.getInstance(context).deleteAllByMidAndSType("02", test_id, 0, "06", type, 2);
    }

    /**
     * 保存当前分组内position点击位置
     *
     * @param log_id   当前课程id
     * @param user_id  创建人
     * @param userId   用户Id
     * @param position 点击position
     * @param status   字词选择类型
     */
    public static void setQuestionGroupsPosition(Context context, String log_id, String user_id, String test_id, String userId, int position, int status) {
        // The position file is chosen by user_id, and the key is log_id_test_id_userId_status, for
        // example L_T_u_0. getQuestionGroupsPosition returns -1 when nothing is saved.
        context.getSharedPreferences(SP_QUESTION_GROUPS_POSITION + user_id, Context.MODE_PRIVATE).edit().putInt(log_id + "_" + test_id + "_" + userId + "_" + status, position).apply();
    }

    /**
     * 获取当前分组内position点击位置
     *
     * @param log_id  当前课程id
     * @param user_id 创建人
     * @param userId  用户Id
     * @param status  字词选择类型
     */
    public static int getQuestionGroupsPosition(Context context, String log_id, String user_id, String test_id, String userId, int status) {
        return context.getSharedPreferences(SP_QUESTION_GROUPS_POSITION + user_id, Context.MODE_PRIVATE).getInt(log_id + "_" + test_id + "_" + userId + "_" + status, -1);
    }

    /**
     * 获取所有翻译
     *
     * @param userId ta的id
     */
    public static List<TransResultGson> getTransResult(Context context, String userId, int line) {
        // One list is kept per user and line under the key userId_line, for example u1_3.
        // setTransResultGson overwrites the whole list for that key.
        return GsonUtils.stringToListBean(context.getSharedPreferences(SP_TRANS, Context.MODE_PRIVATE).getString(userId + "_" + line, ""), TransResultGson.class);
    }

    public static void setTransResultGson(Context context, String userId, int line, List<TransResultGson> gsons) {
        context.getSharedPreferences(SP_TRANS, Context.MODE_PRIVATE).edit().putString(userId + "_" + line, GsonUtils.objectToString(gsons)).apply();
    }

    public static void setYcwyVoidKey(Context context, String key, boolean type) {
        context.getSharedPreferences(SP_YCWY_VOID_KEY, Context.MODE_PRIVATE).edit().putBoolean(key, type).apply();
    }

    /**
     * Absent keys read as false.
     */
    public static boolean getYcwyVoidKey(Context context, String key) {
        return context.getSharedPreferences(SP_YCWY_VOID_KEY, Context.MODE_PRIVATE).getBoolean(key, false);
    }


    public static void setQuestionModel(Context context, String user_id, String userId, String type, int model) {
        context.getSharedPreferences(SP_QUESTION_MODEL, Context.MODE_PRIVATE).edit().putInt(user_id + "_" + userId + "_" + type, model).apply();
    }

    /**
     * The key is user_id_userId_type. An absent value reads as 0 here, or as the given default in
     * the overload below.
     */
    public static int getQuestionModel(Context context, String user_id, String userId, String type) {
        return context.getSharedPreferences(SP_QUESTION_MODEL, Context.MODE_PRIVATE).getInt(user_id + "_" + userId + "_" + type, 0);
    }

    public static int getQuestionModel(Context context, String user_id, String userId, String type,int defValue) {
        return context.getSharedPreferences(SP_QUESTION_MODEL, Context.MODE_PRIVATE).getInt(user_id + "_" + userId + "_" + type, defValue);
    }

    public static void setQuestionNum(Context context, String user_id, String unit, String type, int num) {
        context.getSharedPreferences(SP_QUESTION_NUM, Context.MODE_PRIVATE).edit().putInt(user_id + "_" + unit + "_" + type, num).apply();
    }

    /**
     * The key is user_id_unit_type; an absent value reads as 0.
     */
    public static int getQuestionNum(Context context, String user_id, String unit, String type) {
        return context.getSharedPreferences(SP_QUESTION_NUM, Context.MODE_PRIVATE).getInt(user_id + "_" + unit + "_" + type, 0);
    }

    /**
     * Goes through setInt with its own file named by SP_WORD_CHOICE_TYPE and the same five-part
     * key as the word-choice entries. Because the file is different, clearAllQuestionGroups does
     * not remove these values.
     */
    public static void setWordChoiceType(Context context, String user_id, String userId, int position, int cate, int model, int type) {
        setInt(context, SP_WORD_CHOICE_TYPE, user_id + "_" + userId + "_" + position + "_" + cate + "_" + model, type);
    }

    /**
     * Uses the getInt overload whose default is 1, so an unset type reads as 1.
     */
    public static int getWordChoiceType(Context context, String user_id, String userId, int position, int cate, int model) {
        return getInt(context, SP_WORD_CHOICE_TYPE, user_id + "_" + userId + "_" + position + "_" + cate + "_" + model);
    }

}
