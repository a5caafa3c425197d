/*
 * Helpers that build, store and check the state of the app's practice questions: sentence choice,
 * sentence sort, dictation, fill-in, read-aloud, recommended and article questions. Each question
 * kind has up to three helpers. One builds a fresh container from parsed lyric data with empty
 * right and wrong index sets. One reads the stored wrong-question container back from
 * SharedPreferencesUtil through GsonUtils. One adds or removes a single question and writes the
 * whole container back. Other helpers number questions, grade answers, classify a MusicBean, turn
 * raw question text into view entities, and decide whether a lesson can be opened.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.entity.CantoQuestionEntity;
import com.alvonor.yctlw.entity.LinkLineEntity;
import com.alvonor.yctlw.entity.QuestionFillEntity;
import com.alvonor.yctlw.entity.RecommendQuestionEntity;
import com.alvonor.yctlw.entity.SentenceWordQuestionEntity;
import com.alvonor.yctlw.entity.VideoReviseErrorEntity;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.views.link_line_view.LinkDataBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * All members are static and keep no state between calls; every stored container is read, changed
 * and written again within one call.
 */
public class SentenceDataHelperUtil {

    /**
     * 根据type获取句子
     * 0 单词句子 1 翻译句子
     * @param type
     * @param i
     * @param sentenceOverallUtil
     * @return
     */
    public static Object getSentenceObject(int type, int i, SentenceOverallUtil sentenceOverallUtil) {
        // Type 0 reads from the word-sentence question list and type 1 from the translate-sentence
        // list, each at index i; any other type falls through to null, and an index outside the
        // list throws from List.get.
        switch (type) {
            case 0:
                return sentenceOverallUtil.getWordSentenceOverallWordUtil().getSentenceQuestionUtils().get(i);

            case 1:
                return sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getSentenceQuestionUtils().get(i);
        }
        return null;
    }

    /**
     * 检查是否有可推荐做的题
     *
     * @param context
     * @param sentenceTypes
     * @return
     */
    public static boolean checkRecommendData(Context context, String[] sentenceTypes, String[] recommendQuestions, String userId, String courseId) {
        // recommendQuestions is read at the same index as sentenceTypes, so it must be at least as
        // long; the loop stops at the first pair whose stored value is non-empty, and an empty
        // sentenceTypes array gives false.
        for (int i = 0; i < sentenceTypes.length; i++) {
            String recommendUtil = SharedPreferencesUtil.getRecommendUtil(context, sentenceTypes[i], recommendQuestions[i], userId, courseId);
            if (!TextUtils.isEmpty(recommendUtil)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 组合句子、单词选择
     *
     * @param wordBean
     * @param sentenceBean
     * @param sentenceWordQuestionEntities
     * @return
     */
    public static SentenceOverallWordUtil getWordSentenceOverallWordUtil(LrcBean wordBean, LrcBean sentenceBean, List<SentenceWordQuestionEntity> sentenceWordQuestionEntities) {
        // Both pairs of answer sets start empty rather than null, so initSentenceQuestions can
        // clear and fill them without null checks.
        SentenceOverallWordUtil overallWordUtil = new SentenceOverallWordUtil();
        overallWordUtil.setTrueAnswer(new ArraySet<>());
        overallWordUtil.setErrorAnswer(new ArraySet<>());
        overallWordUtil.setTrueAnswer2(new ArraySet<>());
        overallWordUtil.setErrorAnswer2(new ArraySet<>());
        overallWordUtil.setSentenceQuestionUtils(LrcParser.getSentenceQuestionUtils(wordBean, sentenceBean, sentenceWordQuestionEntities));
        return overallWordUtil;
    }

    /**
     * 获取存储的句子选择错题
     *
     * @param context
     * @param questionCatalog
     * @return
     */
    public static SentenceOverallWordUtil getErrorSentenceOverallWordUtil(Context context, String questionCatalog, String userId, String courseId) {
        // Returns null in three cases: nothing is stored, the stored text does not parse, or it
        // parses to an empty question list; callers can read null as "no wrong questions".
        String questionError = SharedPreferencesUtil.getQuestionError(context, questionCatalog, userId, courseId);
        if (TextUtils.isEmpty(questionError)) {
            return null;
        }
        SentenceOverallWordUtil overallWordUtil = GsonUtils.stringToBean(questionError, SentenceOverallWordUtil.class);
        if (overallWordUtil != null && overallWordUtil.getSentenceQuestionUtils().size() > 0) {
            return overallWordUtil;
        }
        return null;
    }

    /**
     * 添加或删除错题
     *
     * @param context
     * @param questionCatalog
     * @param sentenceQuestionUtil
     * @param isAdd
     */
    public static void addOrRemoveErrorSentenceQuestionUtil(Context context, String questionCatalog, String userId, SentenceQuestionUtil sentenceQuestionUtil, boolean isAdd, String courseId) {
        SentenceOverallWordUtil overallWordUtil;
        // The read and the final write use the same (questionCatalog, userId, courseId) arguments,
        // so both address one stored entry.
        String questionError = SharedPreferencesUtil.getQuestionError(context, questionCatalog, userId, courseId);
        // With nothing stored yet, a new empty container is built so the first wrong question has
        // somewhere to go.
        if (TextUtils.isEmpty(questionError)) {
            overallWordUtil = new SentenceOverallWordUtil();
            overallWordUtil.setTrueAnswer(new ArraySet<>());
            overallWordUtil.setErrorAnswer(new ArraySet<>());
            overallWordUtil.setTrueAnswer2(new ArraySet<>());
            overallWordUtil.setErrorAnswer2(new ArraySet<>());
            overallWordUtil.setSentenceQuestionUtils(new ArrayList<SentenceQuestionUtil>());
        } else {
            overallWordUtil = GsonUtils.stringToBean(questionError, SentenceOverallWordUtil.class);
        }
        // A stored string that GsonUtils cannot turn into an object ends the call here, so nothing
        // is written back.
        if (overallWordUtil == null) {
            return;
        }
        if (!isAdd) {
            // Removal matches on sentenceId and removes only the first match; the index loop with
            // a break avoids changing the list while iterating over it. When nothing matches, the
            // unchanged container is still written back.
            for (int i = 0; i < overallWordUtil.getSentenceQuestionUtils().size(); i++) {
                if (overallWordUtil.getSentenceQuestionUtils().get(i).getSentenceId().equals(sentenceQuestionUtil.getSentenceId())) {
                    overallWordUtil.getSentenceQuestionUtils().remove(i);
                    break;
                }
            }
        } else {
            // A sentenceId that is already stored ends the call before the write, so adding the
            // same sentence twice keeps one entry.
            for (SentenceQuestionUtil questionUtil : overallWordUtil.getSentenceQuestionUtils()) {
                if (questionUtil.getSentenceId().equals(sentenceQuestionUtil.getSentenceId())) {
                    return;
                }
            }

            // The stored entry is rebuilt from the question's content, timing and id fields, with
            // both user-answer lists new and empty, so a stored wrong question starts unanswered
            // when it is practised again.
            SentenceQuestionUtil sq = new SentenceQuestionUtil();
            sq.setAnswers(sentenceQuestionUtil.getAnswers());
            sq.setCnContent(sentenceQuestionUtil.getCnContent());
            sq.setEnContent(sentenceQuestionUtil.getEnContent());
            sq.setEndTime(sentenceQuestionUtil.getEndTime());
            sq.setOptions(sentenceQuestionUtil.getOptions());
            sq.setRate(sentenceQuestionUtil.getRate());
            sq.setSentenceId(sentenceQuestionUtil.getSentenceId());
            sq.setStartTime(sentenceQuestionUtil.getStartTime());
            sq.settId(sentenceQuestionUtil.gettId());
            sq.setUserAnswers(new ArrayList<Integer>());
            sq.setUserAnswers2(new ArrayList<Integer>());

            overallWordUtil.getSentenceQuestionUtils().add(sq);
        }

        SharedPreferencesUtil.setQuestionError(context, questionCatalog, overallWordUtil, userId, courseId);
    }

    /**
     * 获取句子排序内容
     *
     * @param sentenceSoreCount
     * @param lrcBean
     * @return
     */
    public static SentenceOverallSortUtil getSentenceSortUtil(int sentenceSoreCount, String sentenceType, LrcBean lrcBean) {

        // A sort container has four rounds, each with its own right and wrong index set (suffixes
        // none, 2, 3 and 4), and all of them start empty.
        SentenceOverallSortUtil sentenceOverallSortUtil = new SentenceOverallSortUtil();
        sentenceOverallSortUtil.setTrueAnswer(new ArraySet<Integer>());
        sentenceOverallSortUtil.setErrorAnswer(new ArraySet<Integer>());
        sentenceOverallSortUtil.setTrueAnswer2(new ArraySet<Integer>());
        sentenceOverallSortUtil.setErrorAnswer2(new ArraySet<Integer>());
        sentenceOverallSortUtil.setTrueAnswer3(new ArraySet<Integer>());
        sentenceOverallSortUtil.setErrorAnswer3(new ArraySet<Integer>());
        sentenceOverallSortUtil.setTrueAnswer4(new ArraySet<Integer>());
        sentenceOverallSortUtil.setErrorAnswer4(new ArraySet<Integer>());

        // The sort items come from LrcParser, using sentenceSoreCount and sentenceType as passed.
        sentenceOverallSortUtil.setSentenceSortUtils(LrcParser.getSentenceSoreUtils(lrcBean, sentenceSoreCount, sentenceType));
        return sentenceOverallSortUtil;
    }

    /**
     * 获取句子排序错题
     *
     * @param context
     * @param questionType
     * @return
     */
    public static SentenceOverallSortUtil getSentenceSortUtil
    (Context context, String questionType, String userId, String courseId) {
        // This overload is told apart from the other two getSentenceSortUtil overloads only by its
        // parameters; it returns null for a missing, unparsable or empty stored list.
        String questionError = SharedPreferencesUtil.getQuestionError(context, questionType, userId, courseId);
        if (TextUtils.isEmpty(questionError)) {
            return null;
        }
        SentenceOverallSortUtil sentenceSortUtil = GsonUtils.stringToBean(questionError, SentenceOverallSortUtil.class);
        if (sentenceSortUtil != null && sentenceSortUtil.getSentenceSortUtils().size() > 0) {
            return sentenceSortUtil;
        }
        return null;
    }


    /**
     * Shared empty sort container, used whenever no stored sort or dictation data exists yet;
     * every set and the item list are non-null.
     */
    private static SentenceOverallSortUtil getSentenceOverallSortUtil() {
        SentenceOverallSortUtil overallSortUtil = new SentenceOverallSortUtil();
        overallSortUtil.setTrueAnswer(new ArraySet<Integer>());
        overallSortUtil.setErrorAnswer(new ArraySet<Integer>());
        overallSortUtil.setTrueAnswer2(new ArraySet<Integer>());
        overallSortUtil.setErrorAnswer2(new ArraySet<Integer>());
        overallSortUtil.setTrueAnswer3(new ArraySet<Integer>());
        overallSortUtil.setErrorAnswer3(new ArraySet<Integer>());
        overallSortUtil.setTrueAnswer4(new ArraySet<Integer>());
        overallSortUtil.setErrorAnswer4(new ArraySet<Integer>());
        overallSortUtil.setSentenceSortUtils(new ArrayList<SentenceSortUtil>());
        return overallSortUtil;
    }

    /**
     * 复制句子排序内容
     *
     * @param sortUtil
     * @return
     */
    public static SentenceSortUtil getSentenceSortUtil(SentenceSortUtil sortUtil) {
        // Copies the sentence's content, answers, options, timing and ids, but clears all four
        // submit flags and gives every user-answer and selected-option list a new empty list, so
        // the copy is reset for a new attempt.
        SentenceSortUtil sentenceSortUtil = new SentenceSortUtil();
        sentenceSortUtil.setSentenceId(sortUtil.getSentenceId());
        sentenceSortUtil.setTotal(sortUtil.getTotal());
        sentenceSortUtil.setAnswers(sortUtil.getAnswers());
        sentenceSortUtil.setIsSubmit(false);
        sentenceSortUtil.setSubmit2(false);
        sentenceSortUtil.setSubmit3(false);
        sentenceSortUtil.setSubmit4(false);
        sentenceSortUtil.setOptions(sortUtil.getOptions());
        sentenceSortUtil.setUserAnswers(new ArrayList<>());
        sentenceSortUtil.setUserAnswers2(new ArrayList<>());
        sentenceSortUtil.setUserAnswers3(new ArrayList<>());
        sentenceSortUtil.setUserAnswers4(new ArrayList<>());
        sentenceSortUtil.setSelectOption(new ArrayList<>());
        sentenceSortUtil.setSelectOption2(new ArrayList<>());
        sentenceSortUtil.setSelectOption3(new ArrayList<>());
        sentenceSortUtil.setSelectOption4(new ArrayList<>());
        sentenceSortUtil.setStartTime(sortUtil.getStartTime());
        sentenceSortUtil.setEndTime(sortUtil.getEndTime());
        sentenceSortUtil.settId(sortUtil.gettId());
        sentenceSortUtil.setEnContent(sortUtil.getEnContent());
        sentenceSortUtil.setMakeContent(sortUtil.getMakeContent());
        sentenceSortUtil.setCommentContent(sortUtil.getCommentContent());
        sentenceSortUtil.setCnContent(sortUtil.getCnContent());
        sentenceSortUtil.setRate(sortUtil.getRate());
        return sentenceSortUtil;
    }

    /**
     * 存储排序错题
     *
     * @param context
     * @param questionType
     * @param sentenceSortUtil
     * @param isAdd
     */
    public static void addOrRemoveSentenceSortUtil(Context context, String questionType, String userId, String courseId, SentenceSortUtil sentenceSortUtil, boolean isAdd) {
        // A stored but empty list comes back as null and is replaced here by a new empty
        // container, so the write below always has a valid object.
        SentenceOverallSortUtil sortUtil = getSentenceSortUtil(context, questionType, userId, courseId);
        if (sortUtil == null) {
            sortUtil = getSentenceOverallSortUtil();
        }
        if (!isAdd) {
            // Removal is by sentenceId, first match only; adding skips a sentence whose id is
            // already present and stores a reset copy from getSentenceSortUtil(SentenceSortUtil).
            for (int i = 0; i < sortUtil.getSentenceSortUtils().size(); i++) {
                SentenceSortUtil ssu = sortUtil.getSentenceSortUtils().get(i);
                if (ssu.getSentenceId().equals(sentenceSortUtil.getSentenceId())) {
                    sortUtil.getSentenceSortUtils().remove(i);
                    break;
                }
            }
        } else {
            for (SentenceSortUtil sortUtil1 : sortUtil.getSentenceSortUtils()) {
                if (sortUtil1.getSentenceId().equals(sentenceSortUtil.getSentenceId())) {
                    return;
                }
            }

            sortUtil.getSentenceSortUtils().add(getSentenceSortUtil(sentenceSortUtil));
        }
        SharedPreferencesUtil.setQuestionError(context, questionType, sortUtil, userId, courseId);
    }

    /**
     * 获取听写错题
     *
     * @param context
     * @param wordType
     * @param sentenceType
     * @return
     */
    public static DictateUtil getErrorDictateUtil(Context context, String wordType, String sentenceType, String courseId) {
        // The key is passed as (sentenceType, wordType, courseId). addOrRemoveErrorDictateUtil
        // writes with the same order, so its read and write address one entry.
        String questionError =
                SharedPreferencesUtil.getQuestionError(context, sentenceType, wordType, courseId);
        if (questionError == null) {
            return null;
        }
        DictateUtil dictateUtil = GsonUtils.stringToBean(questionError, DictateUtil.class);
        // Stored dictation data counts only if the random list exists and has items; the order
        // list is not checked here.
        if (dictateUtil != null && dictateUtil.getRandomDictate() != null && dictateUtil.getRandomDictate().getSentenceSortUtils().size() > 0) {
            return dictateUtil;
        }
        return null;
    }

    /**
     * 添加/删除听写错题
     *
     * @param context
     * @param errorStorage1
     * @param errorStorage2
     * @param sentenceSortUtil
     * @param isAdd
     */
    public static void addOrRemoveErrorDictateUtil(Context context, String errorStorage1, String errorStorage2, String courseId, SentenceSortUtil sentenceSortUtil, boolean isAdd) {
        // A dictation entry holds two sort containers, an order list and a random list, which are
        // always appended together and removed from together.
        DictateUtil dictateUtil = getErrorDictateUtil(context, errorStorage1, errorStorage2, courseId);
        if (dictateUtil == null) {
            dictateUtil = new DictateUtil();
            dictateUtil.setOrderDictate(getSentenceOverallSortUtil());
            dictateUtil.setRandomDictate(getSentenceOverallSortUtil());
        }
        if (!isAdd) {
            // The index is found by sentenceId in the order list, and the same index is removed
            // from the random list; this relies on both lists holding the same sentences at the
            // same positions, which the paired appends below keep up.
            for (int i = 0; i < dictateUtil.getOrderDictate().getSentenceSortUtils().size(); i++) {
                SentenceSortUtil su = dictateUtil.getOrderDictate().getSentenceSortUtils().get(i);
                if (su.getSentenceId().equals(sentenceSortUtil.getSentenceId())) {
                    dictateUtil.getOrderDictate().getSentenceSortUtils().remove(i);
                    dictateUtil.getRandomDictate().getSentenceSortUtils().remove(i);
                    break;
                }
            }
        } else {
            // The duplicate check looks only at the random list; because both lists gain the same
            // id together, this is enough to keep them in step.
            for (SentenceSortUtil su : dictateUtil.getRandomDictate().getSentenceSortUtils()) {
                if (su.getSentenceId().equals(sentenceSortUtil.getSentenceId())) {
                    return;
                }
            }

            // Each list gets its own reset copy, so later answers recorded in one list do not show
            // up in the other's objects.
            dictateUtil.getRandomDictate().getSentenceSortUtils().add(getSentenceSortUtil(sentenceSortUtil));
            dictateUtil.getOrderDictate().getSentenceSortUtils().add(getSentenceSortUtil(sentenceSortUtil));
        }

        SharedPreferencesUtil.setQuestionError(context, errorStorage2, dictateUtil, errorStorage1, courseId);
    }

    /**
     * 将推荐题目封装
     *
     * @param questionUtils
     * @return
     */
    public static RecommendQuestionEntity getRecommendQuestionEntity(List<QuestionUtils> questionUtils) {
        RecommendQuestionEntity recommendQuestionEntity = new RecommendQuestionEntity();
        recommendQuestionEntity.setTrueAnswer(new ArraySet<Integer>());
        recommendQuestionEntity.setErrorAnswer(new ArraySet<Integer>());
        recommendQuestionEntity.setTrueAnswer2(new ArraySet<Integer>());
        recommendQuestionEntity.setErrorAnswer2(new ArraySet<Integer>());
        // Numbers the caller's list in place before it is wrapped, so the same QuestionUtils
        // objects come back with tIds filled in.
        initQuestionUtilTId(questionUtils);
        recommendQuestionEntity.setQuestionUtils(questionUtils);
        return recommendQuestionEntity;
    }

    /**
     * 获取存储的推荐题错题
     *
     * @param context
     * @param errorStorage1
     * @param errorStorage2
     * @return
     */
    public static RecommendQuestionEntity getErrorRecommendQuestionEntity(Context context, String errorStorage1, String errorStorage2, String courseId) {
        // Null means nothing is stored, the text does not parse, or the question list is empty.
        String questionError = SharedPreferencesUtil.getQuestionError(context, errorStorage1, errorStorage2, courseId);
        if (TextUtils.isEmpty(questionError)) {
            return null;
        }
        RecommendQuestionEntity recommendQuestionEntity = GsonUtils.stringToBean(questionError, RecommendQuestionEntity.class);
        if (recommendQuestionEntity != null && recommendQuestionEntity.getQuestionUtils().size() > 0) {
            return recommendQuestionEntity;
        }
        return null;
    }

    /**
     * 文章错题
     *
     * @param context
     * @param questionCatalog
     * @param questionUtils
     * @param isAdd
     */
    public static void addOrRemoveQuestionUtils(Context context, String questionCatalog, String userId, QuestionUtils questionUtils, boolean isAdd, String courseId) {
        // For these questions identity is the title text, not an id: removal drops the first
        // question with an equal title, and adding skips a title that is already stored.
        RecommendQuestionEntity recommendQuestionEntity = getErrorRecommendQuestionEntity(context, questionCatalog, userId, courseId);
        if (recommendQuestionEntity == null) {
            recommendQuestionEntity = new RecommendQuestionEntity();
            recommendQuestionEntity.setTrueAnswer(new ArraySet<Integer>());
            recommendQuestionEntity.setErrorAnswer(new ArraySet<Integer>());
            recommendQuestionEntity.setTrueAnswer2(new ArraySet<Integer>());
            recommendQuestionEntity.setErrorAnswer2(new ArraySet<Integer>());
            recommendQuestionEntity.setQuestionUtils(new ArrayList<QuestionUtils>());
        }
        if (!isAdd) {
            for (int i = 0; i < recommendQuestionEntity.getQuestionUtils().size(); i++) {
                QuestionUtils qu = recommendQuestionEntity.getQuestionUtils().get(i);
                if (qu.getTitle().equals(questionUtils.getTitle())) {
                    recommendQuestionEntity.getQuestionUtils().remove(i);
                    break;
                }
            }
        } else {
            for (QuestionUtils qu : recommendQuestionEntity.getQuestionUtils()) {
                if (qu.getTitle().equals(questionUtils.getTitle())) {
                    return;
                }
            }
            // The stored copy keeps the answer, options, times, id, rate and explanation; both of
            // the user's answers are set to -1 so it starts unanswered.
            QuestionUtils qu = new QuestionUtils();
            qu.setAnswer(questionUtils.getAnswer());
            qu.setOption(questionUtils.getOption());
            qu.setTimes(questionUtils.getTimes());
            qu.settId(questionUtils.gettId());
            qu.setRate(questionUtils.getRate());
            qu.setParse(questionUtils.getParse());
            qu.setTitle(questionUtils.getTitle());
            qu.setMyAnswer(-1);
            qu.setMyAnswer2(-1);
            recommendQuestionEntity.getQuestionUtils().add(qu);
        }
        SharedPreferencesUtil.setQuestionError(context, questionCatalog, recommendQuestionEntity, userId, courseId);
    }

    /**
     * 加三位数
     *
     * @param list
     */
    public static void initSentenceQuestionUtilTId(List<SentenceQuestionUtil> list) {
        // Numbering happens only when the first item has no tId, so a list that was numbered
        // before, for example one read back from storage, keeps its ids. Each item i gets
        // Utils.getThreeDigits(i), so ids follow list position.
        if (list != null && list.size() > 0) {
            if (TextUtils.isEmpty(list.get(0).gettId())) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).settId(Utils.getThreeDigits(i));
                }
            }
        }
    }

    /**
     * 加三位数
     *
     * @param dictateUtil
     */
    public static void initDictateUtilTid(DictateUtil dictateUtil) {
        // The guard checks that the random list is present and then numbers both the order list
        // and the random list with the same position-based rule.
        if (dictateUtil != null && dictateUtil.getRandomDictate() != null) {
            initSortUtilTId(dictateUtil.getOrderDictate().getSentenceSortUtils());
            initSortUtilTId(dictateUtil.getRandomDictate().getSentenceSortUtils());
        }
    }

    /**
     * 加三位数
     *
     * @param list
     */
    public static void initFillUtilTId(List<SentenceOverallFill> list) {
        // Same first-item test and position numbering as initSentenceQuestionUtilTId, applied to
        // fill-in items.
        if (list != null && list.size() > 0) {
            if (TextUtils.isEmpty(list.get(0).gettId())) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).settId(Utils.getThreeDigits(i));
                }
            }
        }
    }

    /**
     * 加三位数
     *
     * @param list
     */
    public static void initReadUtilTId(List<SentenceOverallRead> list) {
        // Same first-item test and position numbering, applied to read-aloud items.
        if (list != null && list.size() > 0) {
            if (TextUtils.isEmpty(list.get(0).gettId())) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).settId(Utils.getThreeDigits(i));
                }
            }
        }
    }

    /**
     * 加三位数
     *
     * @param list
     */
    public static void initSortUtilTId(List<SentenceSortUtil> list) {
        // Same first-item test and position numbering, applied to sort items; initDictateUtilTid
        // uses it for both dictation lists.
        if (list != null && list.size() > 0) {
            if (TextUtils.isEmpty(list.get(0).gettId())) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).settId(Utils.getThreeDigits(i));
                }
            }
        }
    }

    /**
     * 加三位数
     *
     * @param list
     */
    public static void initQuestionUtilTId(List<QuestionUtils> list) {
        // Same first-item test and position numbering, applied to recommended and article
        // questions by getRecommendQuestionEntity.
        if (list != null && list.size() > 0) {
            if (TextUtils.isEmpty(list.get(0).gettId())) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).settId(Utils.getThreeDigits(i));
                }
            }
        }
    }

    /**
     * 检查是否正确
     *
     * @param integers
     * @param integers1
     * @return
     */
    public static boolean checkSentenceQuestionAnswer(List<Integer> integers, List<Integer> integers1) {

        // Both lists must be non-null. Two empty lists count as correct; different sizes count as
        // wrong; otherwise items are compared in order with null-safe equals. Example: [1,2]
        // against [1,2] gives true, [1,2] against [2,1] gives false, [] against [3] gives false.
        boolean isSuccess = true;
        if (integers.size() != 0 || integers1.size() != 0) {
            if (integers.size() == integers1.size()) {
                for (int i = 0; i < integers.size(); i++) {
                    if (integers.get(i) == null ? integers1.get(i) != null : !integers.get(i).equals(integers1.get(i))) {
                        isSuccess = false;
                        break;
                    }
                }
            } else {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 将所有数据从新封装为已选择的已经对错的答案
     *
     * @param overallWordUtil
     * @param sentenceQuestionUtils
     */
    public static void initSentenceQuestions(SentenceOverallWordUtil overallWordUtil, List<SentenceQuestionUtil> sentenceQuestionUtils, boolean isSentence) {

        // isSentence picks the second round (submit2, userAnswers2, the sets ending in 2);
        // otherwise the first round is used. Only the chosen round's sets are cleared, so the
        // other round's results stay as they were.
        if (isSentence) {
            overallWordUtil.getErrorAnswer2().clear();
            overallWordUtil.getTrueAnswer2().clear();
        } else {
            overallWordUtil.getErrorAnswer().clear();
            overallWordUtil.getTrueAnswer().clear();
        }
        // Indices added to the sets are list positions, and unsubmitted questions go into neither
        // set. Example: question 0 submitted and right, 1 not submitted, 2 submitted and wrong
        // gives right {0} and wrong {2}.
        for (int i = 0; i < sentenceQuestionUtils.size(); i++) {
            SentenceQuestionUtil sentenceQuestionUtil = sentenceQuestionUtils.get(i);
            if (isSentence) {
                if (sentenceQuestionUtil.isSubmit2()) {
                    boolean b = SentenceDataHelperUtil.checkSentenceQuestionAnswer(sentenceQuestionUtil.getAnswers(), sentenceQuestionUtil.getUserAnswers2());
                    if (b) {
                        overallWordUtil.getTrueAnswer2().add(i);
                    } else {
                        overallWordUtil.getErrorAnswer2().add(i);
                    }
                }
            } else {
                if (sentenceQuestionUtil.getSubmit()) {
                    boolean b = SentenceDataHelperUtil.checkSentenceQuestionAnswer(sentenceQuestionUtil.getAnswers(), sentenceQuestionUtil.getUserAnswers());
                    if (b) {
                        overallWordUtil.getTrueAnswer().add(i);
                    } else {
                        overallWordUtil.getErrorAnswer().add(i);
                    }
                }
            }
        }
    }

    /**
     * 获取题的类型
     *
     * @param musicBean
     * @return
     */
    public static int getQuestionType(MusicBean musicBean) {
        // Any non-zero has_course counts as having a course.
        boolean hasCourse = musicBean.has_course != 0; //是否有课
        boolean hasFileUrl = !TextUtils.isEmpty(musicBean.getFileurl()); //是否有文章
        boolean isVideo = !TextUtils.isEmpty(musicBean.getVideo_url());
        // A question type counts only if it is non-empty, not "-1", and contains neither "12" nor
        // "13" as a substring, so a value such as "0312" is also excluded.
        boolean hasQuestion = !TextUtils.isEmpty(musicBean.getQuestion_type()) &&
                !musicBean.getQuestion_type().equals("-1") && !musicBean.getQuestion_type().contains("12")
                && !musicBean.getQuestion_type().contains("13"); // 是否有真题

        // A video URL wins over every other flag and always gives 8.
        if (isVideo) {
            //视频动画
            return 8;
        }

        // The eight branches below cover each combination of the three flags (course, file,
        // question) exactly once: all three 0, course and file 1, course and question 2, question
        // only 3, file and question 4, file only 5, course only 6, none 7.
        if (hasCourse && hasFileUrl && hasQuestion) {
            return 0;
        }

        if (hasFileUrl && hasCourse && !hasQuestion) {
            return 1;
        }

        if (!hasFileUrl && hasCourse && hasQuestion) {
            return 2;
        }

        if (!hasCourse && !hasFileUrl && hasQuestion) {
            return 3;
        }

        if (hasFileUrl && hasQuestion && !hasCourse) {
            return 4;
        }

        if (!hasQuestion && !hasCourse && hasFileUrl) {
            return 5;
        }

        if ((hasCourse && !hasFileUrl && !hasQuestion)) {
            return 6;
        }

        if (!hasCourse && !hasFileUrl && !hasQuestion) {
            return 7;
        }

        return -1;
    }

    /**
     * 组合填空题
     *
     * @param lrcBean
     * @param questionType
     * @return
     */
    public static SentenceOverallFillUtil getSentenceOverallFillUtil(LrcBean lrcBean, String questionType) {
        // Fill-in questions have one round, so only a single right set and a single wrong set are
        // created.
        SentenceOverallFillUtil sentenceOverallFillUtil = new SentenceOverallFillUtil();
        sentenceOverallFillUtil.setTrueAnswer(new ArraySet<Integer>());
        sentenceOverallFillUtil.setErrorAnswer(new ArraySet<Integer>());
        sentenceOverallFillUtil.setSentenceOverallFills(LrcParser.getSentenceOverallFill(lrcBean, questionType));
        return sentenceOverallFillUtil;
    }


    /**
     * 获取错题填空题
     *
     * @param context
     * @param errorType
     * @param errorType2
     * @return
     */
    public static SentenceOverallFillUtil getErrorSentenceOverallFillUtil(Context context, String errorType, String errorType2, String courseId) {
        // The key is passed as (errorType2, errorType, courseId);
        // addOrRemoveSentenceOverallFillUtil writes with the same order, keeping read and write on
        // one entry.
        String questionError =
                SharedPreferencesUtil.getQuestionError(context, errorType2, errorType, courseId);
        if (TextUtils.isEmpty(questionError)) {
            return null;
        }
        SentenceOverallFillUtil sentenceOverallFillUtil =
                GsonUtils.stringToBean(questionError, SentenceOverallFillUtil.class);
        // Null is returned for a missing, unparsable or empty stored list.
        if (sentenceOverallFillUtil != null && sentenceOverallFillUtil.getSentenceOverallFills().size() > 0) {
            return sentenceOverallFillUtil;
        }
        return null;
    }

    /**
     * 添加删除错题
     *
     * @param context
     * @param errorType
     * @param errorType2
     * @param sentenceOverallFill
     * @param isAdd
     */
    public static void addOrRemoveSentenceOverallFillUtil(Context context, String errorType, String errorType2, String courseId, SentenceOverallFill sentenceOverallFill, boolean isAdd) {
        SentenceOverallFillUtil sentenceOverallFillUtil =
                getErrorSentenceOverallFillUtil(context, errorType, errorType2, courseId);
        if (sentenceOverallFillUtil == null) {
            sentenceOverallFillUtil = new SentenceOverallFillUtil();
            sentenceOverallFillUtil.setTrueAnswer(new ArraySet<Integer>());
            sentenceOverallFillUtil.setErrorAnswer(new ArraySet<Integer>());
            sentenceOverallFillUtil.setSentenceOverallFills(new ArrayList<SentenceOverallFill>());
        }
        if (!isAdd) {
            // Removal is by sentenceId, first match only; adding skips an id that is already
            // stored.
            for (int i = 0; i < sentenceOverallFillUtil.getSentenceOverallFills().size(); i++) {
                SentenceOverallFill fill = sentenceOverallFillUtil.getSentenceOverallFills().get(i);
                if (sentenceOverallFill.getSentenceId().equals(fill.getSentenceId())) {
                    sentenceOverallFillUtil.getSentenceOverallFills().remove(i);
                    break;
                }
            }
        } else {
            for (SentenceOverallFill fill : sentenceOverallFillUtil.getSentenceOverallFills()) {
                if (fill.getSentenceId().equals(sentenceOverallFill.getSentenceId())) {
                    return;
                }
            }

            // Unlike the other add helpers, this copy takes the source's user answers instead of
            // starting them empty.
            SentenceOverallFill fill = new SentenceOverallFill();
            fill.setSentenceId(sentenceOverallFill.getSentenceId());
            fill.setStartTime(sentenceOverallFill.getStartTime());
            fill.setEndTime(sentenceOverallFill.getEndTime());
            fill.setAnswers(sentenceOverallFill.getAnswers());
            fill.setTitles(sentenceOverallFill.getTitles());
            fill.setUserAnswers(sentenceOverallFill.getUserAnswers());
            fill.settId(sentenceOverallFill.gettId());

            sentenceOverallFillUtil.getSentenceOverallFills().add(fill);
        }
        SharedPreferencesUtil.setQuestionError(context, errorType2, sentenceOverallFillUtil, errorType, courseId);
    }


    /**
     * 组合全文朗读数据
     *
     * @param wordLrcBean
     * @param sentenceLrcBean
     * @param questionType
     * @return
     */
    public static SentenceOverallReadUtil getSentenceOverallReadUtil(LrcBean wordLrcBean, LrcBean sentenceLrcBean, String questionType) {
        // Read-aloud data has one round with one right set and one wrong set; the items come from
        // LrcParser built from both the word and the sentence lyrics.
        SentenceOverallReadUtil sentenceOverallReadUtil = new SentenceOverallReadUtil();
        sentenceOverallReadUtil.setTrueAnswer(new ArraySet<Integer>());
        sentenceOverallReadUtil.setErrorAnswer(new ArraySet<Integer>());
        sentenceOverallReadUtil.setSentenceOverallReads(LrcParser.getSentenceOverallReadUtils(wordLrcBean, sentenceLrcBean, questionType));
        return sentenceOverallReadUtil;
    }

    /**
     * 获取错题读句子数据
     *
     * @param context
     * @param errorType
     * @param errorType2
     * @return
     */
    public static SentenceOverallReadUtil getErrorSentenceOverallReadUtil(Context context, String errorType, String errorType2, String courseId) {
        // Key order (errorType2, errorType, courseId) matches the write in
        // addOrRemoveErrorSentenceOverallReadUtil. Null is returned for a missing, unparsable or
        // empty list.
        String questionError = SharedPreferencesUtil.getQuestionError(context, errorType2, errorType, courseId);
        if (TextUtils.isEmpty(questionError)) {
            return null;
        }
        SentenceOverallReadUtil sentenceOverallReadUtil = GsonUtils.stringToBean(questionError, SentenceOverallReadUtil.class);
        if (sentenceOverallReadUtil != null && sentenceOverallReadUtil.getSentenceOverallReads().size() > 0) {
            return sentenceOverallReadUtil;
        }
        return null;
    }


    /**
     * 添加或删除错题读句子数据
     *
     * @param context
     * @param errorType
     * @param errorType2
     * @param overallRead
     * @param isAdd
     */
    public static void addOrRemoveErrorSentenceOverallReadUtil(Context context, String errorType, String errorType2, String courseId, SentenceOverallRead overallRead, boolean isAdd) {
        SentenceOverallReadUtil sentenceOverallReadUtil = getErrorSentenceOverallReadUtil(context, errorType, errorType2, courseId);
        if (sentenceOverallReadUtil == null) {
            sentenceOverallReadUtil = new SentenceOverallReadUtil();
            sentenceOverallReadUtil.setTrueAnswer(new ArraySet<Integer>());
            sentenceOverallReadUtil.setErrorAnswer(new ArraySet<Integer>());
            sentenceOverallReadUtil.setSentenceOverallReads(new ArrayList<SentenceOverallRead>());
        }
        // Removal is by sentenceId, first match only; adding skips an id already stored, then
        // stores a copy whose leak-word and repeat-word lists start empty.
        if (!isAdd) {
            for (int i = 0; i < sentenceOverallReadUtil.getSentenceOverallReads().size(); i++) {
                SentenceOverallRead sentenceOverallRead = sentenceOverallReadUtil.getSentenceOverallReads().get(i);
                if (overallRead.getSentenceId().equals(sentenceOverallRead.getSentenceId())) {
                    sentenceOverallReadUtil.getSentenceOverallReads().remove(i);
                    break;
                }
            }
        } else {
            for (SentenceOverallRead sentenceOverallRead : sentenceOverallReadUtil.getSentenceOverallReads()) {
                if (sentenceOverallRead.getSentenceId().equals(overallRead.getSentenceId())) {
                    return;
                }
            }

            SentenceOverallRead sentenceOverallRead = new SentenceOverallRead();
            sentenceOverallRead.setSentenceId(overallRead.getSentenceId());
            sentenceOverallRead.setStartTime(overallRead.getStartTime());
            sentenceOverallRead.setEndTime(overallRead.getEndTime());
            sentenceOverallRead.setEnContent(overallRead.getEnContent());
            sentenceOverallRead.setCnContent(overallRead.getCnContent());
            sentenceOverallRead.setLeakWords(new ArrayList<>());
            sentenceOverallRead.setRepeatWords(new ArrayList<>());
            sentenceOverallRead.settId(overallRead.gettId());

            sentenceOverallReadUtil.getSentenceOverallReads().add(sentenceOverallRead);
        }

        SharedPreferencesUtil.setQuestionError(context, errorType2, sentenceOverallReadUtil, errorType, courseId);
    }

    /**
     * 获取填空题的实体
     *
     * @param questionUtils
     * @return
     */
    public static QuestionFillEntity getQuestionFillEntity(QuestionUtils questionUtils) {
        // A null input gives null; otherwise each answer string becomes one blank, with a list of
        // accepted answers and a list of times.
        QuestionFillEntity entity = null;
        if (questionUtils != null) {
            entity = new QuestionFillEntity();
            List<List<String>> answers = new ArrayList<>();
            List<List<String>> times = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            List<String> userAnswers = new ArrayList<>();
            // Each blank adds one empty user answer, so myAnswers always has as many entries as
            // there are answers.
            for (String s : questionUtils.getAnswer()) {
                List<String> titleAnswers = new ArrayList<>();
                List<String> titleTimes = new ArrayList<>();
                userAnswers.add("");
                // Trailing bracketed times are split off first. Example: "apple/an
                // apple[1.2][3.4]" leaves "apple/an apple"; the tail "[1.2][3.4]" split on "]"
                // gives "[1.2" and "[3.4", and removing "[" gives times "1.2" and "3.4".
                if (s.contains("[") && s.contains("]")) {
                    int i = s.indexOf("[");
                    String substring = s.substring(0, i);
                    String substring1 = s.substring(s.indexOf("["));
                    for (String s1 : substring1.split("]")) {
                        titleTimes.add(s1.replace("[", ""));
                    }
                    s = substring;
                }
                // Alternatives are separated by "/", so the example above accepts "apple" and "an
                // apple"; text without "/" becomes a single accepted answer.
                if (s.contains("/")) {
                    titleAnswers.addAll(Arrays.asList(s.split("/")));
                } else {
                    titleAnswers.add(s);
                }
                answers.add(titleAnswers);
                times.add(titleTimes);
            }
            String title = questionUtils.getTitle();
            // Titles are split on single spaces, so two spaces in a row give an empty title part.
            for (String s : title.split(" ")) {
                titles.add(s);
            }
            entity.setParse(questionUtils.getParse());
            // The tId is the last three characters of the qid; a qid shorter than three characters
            // makes substring throw.
            entity.settId(questionUtils.getQid().substring(questionUtils.getQid().length() - 3));
            entity.setTitle(title);
            entity.setAnswer(answers);
            entity.setTimes(times);
            entity.setTitles(titles);
            entity.setMyAnswers(userAnswers);

            // Runs after myAnswers is set, because the test-answer list is sized from it.
            setQuestionFillEntityTestUserAnswers(entity);
        }
        return entity;
    }

    /**
     * 封装视频动图题
     *
     * @param questionUtils
     * @return
     */
    public static VideoReviseErrorEntity.Child getVideoReviseErrorChild(QuestionUtils questionUtils) {
        // The user's answer starts as the title text, and the answer list is passed on as given.
        VideoReviseErrorEntity.Child child = new VideoReviseErrorEntity.Child();
        child.setTitle(questionUtils.getTitle());
        child.setAnswers(questionUtils.getAnswer());
        child.setQid(questionUtils.getQid());
        child.setUserAnswer(questionUtils.getTitle());
        return child;
    }

    /**
     * 连线数据
     * @param questionUtils
     * @return
     */
    public static LinkLineEntity.LineChild getLineChild(QuestionUtils questionUtils) {
        LinkLineEntity.LineChild child = new LinkLineEntity.LineChild();
        child.setQid(questionUtils.getQid());
        List<LinkDataBean> linkDataBeans = new ArrayList<>();

        // Title lines, split on newline, are paired with answers by position; if the counts differ
        // the question cannot be drawn and null is returned.
        String[] strings = questionUtils.getTitle().split("\\n");
        List<String> answers = questionUtils.getAnswer();
        if (strings.length != answers.size()) {
            return null;
        }
        for (int i = 0; i < strings.length; i++) {
            // Each pair gives a prompt in column 0 and an answer in column 1 that share q_num i;
            // the shared q_num is what marks which two items belong together.
            LinkDataBean linkDataBean = new LinkDataBean();
            linkDataBean.setContent(strings[i]);
            linkDataBean.setQ_num(i);
            linkDataBean.setType("0");
            linkDataBean.setCol(0);

            LinkDataBean linkDataBean2 = new LinkDataBean();
            linkDataBean2.setContent(answers.get(i));
            linkDataBean2.setQ_num(i);
            linkDataBean2.setType("0");
            linkDataBean2.setCol(1);

            linkDataBeans.add(linkDataBean);
            linkDataBeans.add(linkDataBean2);
        }

        // Shuffling the mixed list and then numbering rows per column in the order items appear
        // mixes up each column on its own. Example: with two pairs, if the shuffled order is
        // answer1, prompt0, prompt1, answer0, then answer1 gets row 0, prompt0 row 0, prompt1 row
        // 1 and answer0 row 1.
        Collections.shuffle(linkDataBeans);

        int promptRow= 0;
        int answerRow = 0;
        for (LinkDataBean linkDataBean : linkDataBeans) {
            if (linkDataBean.getCol() == 0) {
                linkDataBean.setRow(promptRow);
                promptRow++;
            } else {
                linkDataBean.setRow(answerRow);
                answerRow++;
            }
        }

        child.setLinkDataBeans(linkDataBeans);
        return child;
    }

    /**
     * Builds a test-answer list of empty strings, one per entry in myAnswers, so the test round
     * has its own blanks; myAnswers must be non-null.
     */
    public static void setQuestionFillEntityTestUserAnswers(QuestionFillEntity entity) {
        List<String> userAnswers = entity.getMyAnswers();
        List<String> strings = new ArrayList<>();
        for (String userAnswer : userAnswers) {
            strings.add("");
        }
        entity.setMyTestAnswers(strings);
    }

    /**
     * Only the first question and the first item of its answer list are used, so that answer list
     * must be non-empty; a null or empty input gives null.
     */
    public static CantoQuestionEntity getCantoQuestionEntity(List<QuestionUtils> questionUtils) {
        CantoQuestionEntity entity = null;
        if (questionUtils != null && questionUtils.size() > 0) {
            entity = new CantoQuestionEntity();
            entity.setTitle(questionUtils.get(0).getTitle());
            entity.setAnswer(questionUtils.get(0).getAnswer().get(0));
        }
        return entity;
    }

    /**
     * 获取错题的填空题
     *
     * @param context
     * @param fileUrl
     * @param courseId
     * @param questionCatalog
     * @return
     */
    public static QuestionFillEntity getErrorQuestionFillEntity(Context context, String fileUrl, String courseId, String questionCatalog) {
        // Arguments go to getQuestionError in the order (courseId, fileUrl, questionCatalog),
        // which matches the write in addOrRemoveQuestionFillUtil. Unlike the list helpers there is
        // no empty-content check, so whatever GsonUtils returns is passed back.
        String questionError = SharedPreferencesUtil.getQuestionError(context, courseId, fileUrl, questionCatalog);
        if (TextUtils.isEmpty(questionError)) {
            return null;
        }
        return GsonUtils.stringToBean(questionError, QuestionFillEntity.class);
    }

    /**
     * 存储填空题错题
     *
     * @param context
     * @param fileUrl
     * @param courseId
     * @param questionCatalog
     * @param entity
     * @param isError
     */
    public static void addOrRemoveQuestionFillUtil(Context context, String fileUrl, String courseId, String questionCatalog, QuestionFillEntity entity, boolean isError) {
        // One key holds one fill-in entity, not a list of them.
        QuestionFillEntity questionFillEntity = getErrorQuestionFillEntity(context, fileUrl, courseId, questionCatalog);
        // On a wrong answer an entity that is already stored is written back unchanged; only when
        // none exists is a copy made, with every one of the user's answers set to an empty string.
        if (isError) {
            //错题添加
            if (questionFillEntity == null) {
                questionFillEntity = new QuestionFillEntity();
                questionFillEntity.setParse(entity.getParse());
                questionFillEntity.settId(entity.gettId());
                questionFillEntity.setTitle(entity.getTitle());
                questionFillEntity.setAnswer(entity.getAnswer());
                questionFillEntity.setTimes(entity.getTimes());
                questionFillEntity.setTitles(entity.getTitles());
                questionFillEntity.setRate(entity.getRate());
                List<String> strings = new ArrayList<>();
                for (int i = 0; i < entity.getMyAnswers().size(); i++) {
                    strings.add("");
                }
                questionFillEntity.setMyAnswers(strings);
            }
        } else {
            // A correct answer writes null in place of an entity for the same key.
            questionFillEntity = null;
        }
        SharedPreferencesUtil.setQuestionError(context, courseId, questionFillEntity, fileUrl, questionCatalog);
    }

    /**
     * 讲解
     *
     * @param questionType
     * @param explainType
     * @return
     */
    public static String getExplain(String questionType, String explainType) {
        // The map is built again on each call. The lookup key is the two arguments joined:
        // questionType "02" with explainType "05" gives "0205", and "-1" with "01" gives "-101". A
        // pair with no entry returns null.
        Map<String, String> explainMap = new ArrayMap<>();
        explainMap.put("0101", "拼写说明");
        explainMap.put("0102", "英汉");
        explainMap.put("0103", "汉英");
        explainMap.put("0104", "听义");
        explainMap.put("0105", "单词评测说明");

        explainMap.put("0201", "听句选词说明");
        explainMap.put("0202", "听句选义说明");
        explainMap.put("0203", "听句排序说明");
        explainMap.put("0204", "翻译");
        explainMap.put("0205", "听写说明");
        explainMap.put("0211", "听句填空说明");
        explainMap.put("0206", "全篇");
        explainMap.put("0207", "填空");
        explainMap.put("0208", "选词");
        explainMap.put("0209", "选义");
        explainMap.put("0210", "排序");
        explainMap.put("0212", "句子评测说明");

        explainMap.put("0301", "题");
        explainMap.put("0302", "有声");
        explainMap.put("0303", "无声");
        explainMap.put("0304", "完型填空");
        explainMap.put("0305", "阅读理解");

        explainMap.put("-101", "原文说明");
        explainMap.put("-102", "学习流程说明");
        explainMap.put("-103", "首页帮助");
        return explainMap.get(questionType + explainType);
    }

    /**
     * 将原文中的填空题格式化
     *
     * @param fill
     * @return
     */
    public static List<String> getFillTitles(String fill) {
        // Newlines are removed first, so blanks and words are found across line breaks.
        String fillStr1 = fill.replace("\n", "");

        List<String> strings = new ArrayList<>();
        char[] chars = fillStr1.toCharArray();
        List<Integer> start = new ArrayList<>();
        List<Integer> end = new ArrayList<>();
        for (int i = 0; i < chars.length; i++) {
            // A blank is a run of at least three underscores; a run of one or two stays part of
            // the text. start holds the index of the run's first underscore and end holds the
            // index just after its last one.
            if (i + 2 < chars.length && String.valueOf(chars[i]).equals("_") && String.valueOf(chars[i + 1]).equals("_") && String.valueOf(chars[i + 2]).equals("_")) {
                start.add(i);
                int e = i;
                // Counting starts at i itself, so e finishes just past the run; for "ab____c" with
                // i = 2 the run gives e = 6.
                for (int j = i; j < chars.length; j++) {
                    if (String.valueOf(chars[j]).equals("_")) {
                        e++;
                    } else {
                        break;
                    }
                }
                if (e == i) {
                    e = chars.length;
                }
                end.add(e);
                // 跳过整段下划线
                i = e;
            }
        }

        // Cuts the text into alternating parts: the text before the first blank, each blank, the
        // text between blanks, and the text after the last blank. Example: "I ___ a cat." gives "I
        // ", "___" and " a cat.". Text with no blank at all gives no parts and an empty result.
        for (int i = 0; i < start.size(); i++) {
            if (i == 0) {
                if (start.get(i) != 0) {
                    strings.add(fillStr1.substring(0, start.get(i)));
                }
            } else {
                if (start.get(i) != 0) {
                    strings.add(fillStr1.substring(end.get(i - 1), start.get(i)));
                }
            }
            strings.add(fillStr1.substring(start.get(i), end.get(i)));
            if (i == start.size() - 1) {
                strings.add(fillStr1.substring(end.get(i)));
            }
        }

        List<String> fillStr = new ArrayList<>();
        for (String string : strings) {
            // Runs of spaces are folded down to one before splitting, so each gap in the output is
            // a single " " item.
            while (string.contains("  ")) {
                string = string.replace("  ", " ");
            }
            // Blank parts are kept whole; other parts are split into words with a " " item for
            // each space, so "I " becomes "I" followed by " ".
            if (string.contains("___")) {
                fillStr.add(string);
            } else {
                String[] tmp = string.replace(" ", " +++ ").split(" ");

                for (String s : tmp) {
                    if (s.equals("+++")) {
                        fillStr.add(" ");
                    } else {
                        // Items that Utils.isLetter accepts stay whole words; any other item is
                        // broken into one entry per character.
                        if (Utils.isLetter(s)) {
                            fillStr.add(s);
                        } else {
                            char[] c = s.toCharArray();
                            for (char a : c) {
                                fillStr.add(String.valueOf(a));
                            }
                        }
                    }
                }
            }
        }
        return fillStr;
    }

    /**
     * 判读musicBean是否能够跳转
     *
     * @param bean
     * @return
     */
    public static boolean musicBeanCanJump(MusicBean bean, String courseId) {
        boolean canJump = false;
        // A lesson with qualified equal to 1 can never be opened here; every other check applies
        // only when that is false.
        if (bean.qualified != 1) {
            // These listed course ids can open any lesson that is not marked qualified.
            if ("879".equals(courseId) || "1097".equals(courseId) || "1183".equals(courseId) || "1243".equals(courseId)) {
                canJump = true;
            } else {
                // Without a video, a template URL or any non-empty question type is enough; with a
                // video, the question type must be non-empty and not "-1".
                if (TextUtils.isEmpty(bean.getVideo_url())) {
                    if (!TextUtils.isEmpty(bean.getTemp_url()) || !TextUtils.isEmpty(bean.getQuestion_type())) {
                        canJump = true;
                    }
                } else {
                    if (!TextUtils.isEmpty(bean.getQuestion_type()) && !bean.getQuestion_type().equals("-1")) {
                        canJump = true;
                    }
                }
            }
        }
        return canJump;
    }

    /**
     * As musicBeanCanJump(bean, courseId); once the whole book is passed (finNum not 0) a passed
     * lesson may be studied again.
     */
    public static boolean musicBeanCanJump(Context context, MusicBean bean, String courseId, int finNum) {
        // When finNum is 0 or the lesson is not marked qualified, the result is exactly that of
        // the two-argument overload.
        if (finNum == 0 || bean.qualified != 1) {
            return musicBeanCanJump(bean, courseId);
        }
        // The same course-id list and URL rules then apply to a qualified lesson, so once finNum
        // is non-zero a passed lesson can be opened again on the same terms as any other.
        if ("879".equals(courseId) || "1097".equals(courseId) || "1183".equals(courseId) || "1243".equals(courseId)) {
            return true;
        }
        if (TextUtils.isEmpty(bean.getVideo_url())) {
            return !TextUtils.isEmpty(bean.getTemp_url()) || !TextUtils.isEmpty(bean.getQuestion_type());
        }
        return !TextUtils.isEmpty(bean.getQuestion_type()) && !bean.getQuestion_type().equals("-1");
    }

}
