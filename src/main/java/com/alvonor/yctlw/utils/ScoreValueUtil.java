/*
 * Turns saved exercise progress into point totals and score cards. getUtilScore picks a loader
 * from the joined version and book code; each loader reads the unit's cached question group for
 * the current mode through SharedPreferencesUtil, parses it with GsonUtils, and passes its items
 * to getScoreCardEntity, whose cards getScore then sums. One shared instance holds the Context and
 * the addType mode, which chooses the cache entry and whether one card or one card per difficulty
 * is built, so setAddType must run before scoring. getModelScore gives the points one answer is
 * worth, and isSubmitQuestion looks for an answer in a submitted-answer list.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvonor.yctlw.entity.FillEntity;
import com.alvonor.yctlw.entity.JapanLrcChildEntity;
import com.alvonor.yctlw.entity.JapanLrcEntity;
import com.alvonor.yctlw.entity.JapanReviewEntity;
import com.alvonor.yctlw.entity.QuestionFillEntity;
import com.alvonor.yctlw.entity.QuestionGroupsSpellEntity;
import com.alvonor.yctlw.entity.QuestionGroupsWordEnEntity;
import com.alvonor.yctlw.entity.RecommendQuestionEntity;
import com.alvonor.yctlw.entity.ReviewEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.entity.ScoreCardPositionEntity;
import com.alvonor.yctlw.entity.SpellEntity;
import com.alvonor.yctlw.entity.WordEnEntity;
import com.alvonor.yctlw.gson.UserSubmitGson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 各题型得分计算
 */
public class ScoreValueUtil {

    private static final int type = 0;
    public static final double DEFAULT = 0.0;//默认
    public final static double SILENT_FILL_SCORE = 1.0;
    public final static double LISTEN_SCORE = 3.0;
    /**
     * Per-unit rates used by getModelScore for code 0205: level 0 takes SENTENCE_DICTATION_ and
     * any other level SENTENCE_DICTATION_ALL, each multiplied by a count capped at 12.
     */
    public final static double SENTENCE_DICTATION_ = 0.2;
    public final static double SENTENCE_DICTATION_ALL = 0.4;
    public final static double SENTENCE_READ = 0.1;
    //*****************************牛津生词******************************
    public final static double SENTENCE_SILENT_WORD = 1.5;//默写单词
    public final static double SENTENCE_SILENT_NEW_WORD = 0.3;//默写生词
    public final static double SENTENCE_SILENT_EN = 1.5;//重音
    public final static double SENTENCE_SILENT_SORT = 1.0;//排序
    public final static double SENTENCE_SILENT_ALL = 0.6;//听写完型
    public final static double SENTENCE_SILENT_GRAMMAR = 0.5;//识别语法
    //***************************** 知识梳理 ****************************
    public final static double SENTENCE_SORT1 = 0.5;//排序 英文
    public final static double SENTENCE_SORT2 = 1.0;//排序
    public final static double SENTENCE_SORT3 = 1.5;//看
    public final static double SENTENCE_SORT4 = 2.0;//看
    public final static double JAPAN_GRAMMAR_SCORE1 = 0.5;//识别语法
    public final static double JAPAN_GRAMMAR_SCORE2 = 0.6;//识别语法
    public final static double JAPAN_GRAMMAR_SCORE3 = 0.7;//识别语法
    public final static double SENTENCE_EN = 1.0;//朗读
    public final static double SENTENCE_CH = 1.2;//朗读
    public final static double SENTENCE_SORT_CH1 = 0.5;//排序
    public final static double SENTENCE_SORT_CH2 = 1.0;//排序
    public final static double SENTENCE_SORT_CH3 = 1.5;//看
    public final static double SENTENCE_SORT_CH4 = 2.0;//看
    public final static double CHILD_ENGLISH = 0.5;//儿童英语
    public final static double QUESTION_READ = 1;//统一题目朗读得分
    public final static double QUESTION_SCORE = 2.0;//题目推荐下的 题目
    public final static double QUESTION_CLOZE_TEST = 1.0;//完型题
    public final static double QUESTION_FILL = 0.2;
    public final static double QUESTION_FILL2 = 1.0;
    public final static double QUESTION_IN_SENTENCE_CHOICE = 1;//句型选择题
    public final static double QUESTION_IN_SENTENCE_FILL = 2;//句型填空题

    /**
     * Per-unit rate for level 0 of codes 0207 and 0211 in getModelScore; other levels there use a
     * literal 0.3 instead of a named constant.
     */
    public final static double SENTENCE_FILL = 0.6;
    public final static double WORD_EN = 0.3;//英译汉
    public final static double WORD_CH = 0.3;//中译英
    public final static double WORD_S_SOUND = 0.4;//单词语音快读
    public final static double WORD_SPELL = 1.0;//同步单词
    public final static double WORD_RAPIDLY_LISTEN = 0.4;//双语听词（乐读1.0）
    public final static double WORD_RAPIDLY_LISTEN_2 = 0.5;//乐读2.0
    public final static double WORD_ALL_LISTEN = 0.6;//听写决定
    public final static double SENTENCE_EN_DIF = 1.2;//大片读
    public final static double SENTENCE_CH_DIF = 1.5;//大片读
    public final static double SENTENCE_EVALUATE_1 = 0.5;//测评1.0
    public final static double SENTENCE_EVALUATE_2 = 0.9;//测评2.0
    public final static double SENTENCE_EVALUATE_3 = 1.2;//测评3.0
    public final static double SENTENCE_EVIEW_1 = 0.9;//综评1.0
    public final static double SENTENCE_EVIEW_2 = 0.6;//综评2.0
    public final static double SENTENCE_EVIEW_3 = 0.5;//综评3.0
    public final static double SENTENCE_EVIEW_4 = 0.9;//综评4.0
    public final static double SENTENCE_EVIEW_5 = 1.2;//综评5.0
    public final static double IPA_1 = 0.3;//IPA1.0
    public final static double IPA_2 = 0.3;//IPA2.0
    /**
     * Card ids fetched once when the class loads and shared by every instance. Branches below
     * index it up to cardIds[4] in the review layout, so Utils.getLIds() must return at least five
     * ids or those branches throw ArrayIndexOutOfBoundsException. The same id backs cards in
     * different layouts; cardIds[0] is the first or only card in most of them.
     */
    private static final String[] cardIds = Utils.getLIds();
    /**
     * Single instance created lazily by getInstance; it keeps the Context from the first call.
     */
    private static ScoreValueUtil scoreValueUtil;
    private Context context;
    /**
     * Scoring mode shared by all calls on this instance until setAddType changes it. It is the
     * last argument to SharedPreferencesUtil.getQuestionGroups, so it picks which cached group is
     * read, and in getScoreCardEntity the values 5 and 3 collapse a layout to one card while any
     * other value, including the default 1, builds the per-difficulty cards.
     */
    private int addType = 1;
    private static final int sType = 0;

    /**
     * Public, so a caller can also hold a separate instance whose addType does not affect the
     * shared one.
     */
    public ScoreValueUtil(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance on the first call only. The Context passed on later calls is
     * ignored, and because the instance persists, a mode set through setAddType by one caller
     * stays in effect for the next caller.
     */
    public static ScoreValueUtil getInstance(Context context) {
        if (scoreValueUtil == null)
            scoreValueUtil = new ScoreValueUtil(context);
        return scoreValueUtil;
    }

    /**
     * 趣味词汇
     */
    private double getWordSpellScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        // Reads the cached spell group for this unit, level and mode; a null parse result or a
        // null spell list ends with DEFAULT (0.0) before any card is built.
        QuestionGroupsSpellEntity questionGroupsSpellCache = GsonUtils.stringToBean(SharedPreferencesUtil.
                        getQuestionGroups(context, versionCode, bookCode, sUnitId, sLevel, 0, 0, addType),
                QuestionGroupsSpellEntity.class);
        if (questionGroupsSpellCache == null)
            return DEFAULT;
        List<SpellEntity> spellEntityList = questionGroupsSpellCache.getSpellEntityList();
        if (spellEntityList == null)
            return DEFAULT;
        // Spell lists are always laid out by the "0101" spell branch of getScoreCardEntity,
        // whatever code they were loaded under; the cards are only summed here.
        List<ScoreCardEntity> scoreCardEntities = getScoreCardEntity("01", "01", sUnitId, spellEntityList, qType);
        return getScore(scoreCardEntities);
    }

    /**
     * 单词通
     */
    private double getReciteWordUtilScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        // Splits on qType: "0" and "18" read a ReciteWordUtil list and lay it out under the
        // caller's own code, the single-card 0105/0106 branch; every other qType is scored as a
        // spell list by getWordSpellScore. A null parse, a null list or an empty list leaves the
        // result at 0.0.
        double score = 0.0;
        if ("0".equals(qType) || "18".equals(qType)) {
            ReciteWordUtil reciteWordUtil = GsonUtils.stringToBean(SharedPreferencesUtil.
                            getQuestionGroups(context, versionCode, bookCode, sUnitId, sLevel, 0, 0, addType),
                    ReciteWordUtil.class);
            if (reciteWordUtil != null) {
                List<WordUtil> wordUtils = reciteWordUtil.getWordUtils();
                if (wordUtils != null && wordUtils.size() > 0) {
                    List<ScoreCardEntity> scoreCardEntities = getScoreCardEntity(versionCode, bookCode, sUnitId, wordUtils, qType);
                    score = getScore(scoreCardEntities);
                }
            }
        } else {
            score = getWordSpellScore(qType, sUnitId, sLevel, versionCode, bookCode);
        }

        return score;
    }

    /**
     * 句子乐读P 中文得分
     */
    private double getSentenceEnScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        // Reads a SentenceOverallWordUtil group and scores its sentence list through the 0201/0202
        // branch of getScoreCardEntity; a null group or a null or empty list gives 0.0. The
        // loaders that follow for sort, word, fill, quick-read and read-aloud groups take the same
        // load, check and sum steps and differ only in the parsed class.
        SentenceOverallWordUtil sentenceOverallWordUtil = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(),
                        versionCode, bookCode, sUnitId, sLevel, 0, 0, addType),
                SentenceOverallWordUtil.class);
        double score = 0.0;
        if (sentenceOverallWordUtil != null) {
            List<SentenceQuestionUtil> sentenceQuestionUtils = sentenceOverallWordUtil.getSentenceQuestionUtils();
            if (sentenceQuestionUtils != null && sentenceQuestionUtils.size() > 0) {
                List<ScoreCardEntity> scoreCardEntities = getScoreCardEntity(versionCode,
                        bookCode, sUnitId, sentenceQuestionUtils, qType);
                score = getScore(scoreCardEntities);
            }
        }
        return score;
    }

    /**
     * 语音乐读（排序英文）
     */
    private double getSentenceOverallSortUtilScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        // Serves both 0203 and 0205; the versionCode and bookCode passed through decide whether
        // getScoreCardEntity builds the three-card sort layout for 0203 or the two-card layout
        // with right and wrong marks for 0205.
        SentenceOverallSortUtil sentenceOverallSortUtil = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(),
                        versionCode, bookCode, sUnitId, sLevel, 0, 0, addType),
                SentenceOverallSortUtil.class);
        double score = 0.0;
        if (sentenceOverallSortUtil != null) {
            List<SentenceSortUtil> sentenceSortUtils = sentenceOverallSortUtil.getSentenceSortUtils();
            if (sentenceSortUtils != null && sentenceSortUtils.size() > 0) {
                List<ScoreCardEntity> scoreCardEntities = getScoreCardEntity(versionCode,
                        bookCode, sUnitId, sentenceSortUtils, qType);
                score = getScore(scoreCardEntities);
            }
        }
        return score;
    }

    /**
     * 趣味词汇（中译英，英译中，单词片段，单词听写、）
     */
    private double getWordEnScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        // Covers codes 0102, 0103 and 0104, which share one branch in getScoreCardEntity that
        // builds a single card named by Utils.getQuestionName, so the mode never changes the card
        // count here.
        QuestionGroupsWordEnEntity questionGroupsWordEnEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(),
                        versionCode, bookCode, sUnitId, sLevel, 0, 0, addType),
                QuestionGroupsWordEnEntity.class);
        double score = 0.0;
        if (questionGroupsWordEnEntity != null) {
            List<WordEnEntity> wordEnEntities = questionGroupsWordEnEntity.getWordEnEntities();
            if (wordEnEntities != null && wordEnEntities.size() > 0) {
                List<ScoreCardEntity> scoreCardEntities = getScoreCardEntity(versionCode,
                        bookCode, sUnitId,
                        wordEnEntities, qType);
                score = getScore(scoreCardEntities);
            }
        }
        return score;
    }

    /**
     * 句子乐读G 朗读 型
     */
    private double getSentenceFillScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        // Unlike its sibling loaders, this one wraps the Context in Objects.requireNonNull, so a
        // null Context fails here with NullPointerException before the cache is read. The list
        // goes to the 0207/0211 branch, whose first card reads each item's second answer set.
        SentenceOverallFillUtil sentenceOverallFillUtil = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(Objects.requireNonNull(getContext()),
                        versionCode, bookCode, sUnitId, sLevel, 0, 0, addType),
                SentenceOverallFillUtil.class);
        double score = 0.0;
        if (sentenceOverallFillUtil != null) {
            List<SentenceOverallFill> sentenceOverallFills = sentenceOverallFillUtil.getSentenceOverallFills();
            if (sentenceOverallFills != null && sentenceOverallFills.size() > 0) {
                List<ScoreCardEntity> scoreCardEntities = getScoreCardEntity(versionCode,
                        bookCode, sUnitId,
                        sentenceOverallFills, qType);
                score = getScore(scoreCardEntities);
            }
        }
        return score;
    }


    /**
     * 快速朗读（单句）(狸贝快读)
     */
    private double getSilentSentenceWordScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        // Scores 0208 and 0209 groups; both card branches read the list as
        // SpotReadSentenceWordUtil items and build one card named by Utils.getQuestionName.
        SpotReadSentenceWordUtils spotReadSentenceWordUtils = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(),
                        versionCode, bookCode, sUnitId, sLevel, 0, 0, addType),
                SpotReadSentenceWordUtils.class);
        double score = 0.0;
        if (spotReadSentenceWordUtils != null) {
            List<SpotReadSentenceWordUtil> spotReadSentenceWordUtils1 = spotReadSentenceWordUtils.getSpotReadSentenceWordUtils();
            if (spotReadSentenceWordUtils1 != null && spotReadSentenceWordUtils1.size() > 0) {
                List<ScoreCardEntity> scoreCardEntities = getScoreCardEntity(versionCode,
                        bookCode, sUnitId,
                        spotReadSentenceWordUtils1, qType);
                score = getScore(scoreCardEntities);
            }
        }
        return score;
    }

    /**
     * 快速朗读（排序）(狸贝速记)
     */
    private double getSilentSentenceSortScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        // Scores 0210 groups as one card of SpotReadSentenceSortUtil items; only each item's
        // submit flag and score are used.
        SpotReadSentenceSortUtils spotReadSentenceSortUtils = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(),
                        versionCode, bookCode, sUnitId, sLevel, 0, 0, addType),
                SpotReadSentenceSortUtils.class);
        double score = 0.0;
        if (spotReadSentenceSortUtils != null) {
            List<SpotReadSentenceSortUtil> spotReadSentenceSortUtils1 = spotReadSentenceSortUtils.getSpotReadSentenceSortUtils();
            if (spotReadSentenceSortUtils1 != null && spotReadSentenceSortUtils1.size() > 0) {
                List<ScoreCardEntity> scoreCardEntities = getScoreCardEntity(versionCode,
                        bookCode, sUnitId,
                        spotReadSentenceSortUtils1, qType);
                score = getScore(scoreCardEntities);
            }
        }
        return score;
    }

    //朗读
    private double getSentenceOverallReadUtilScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        // Scores 0212 groups; in normal mode the three cards take the first, second and third
        // score sets of each SentenceOverallRead.
        SentenceOverallReadUtil sentenceOverallReadUtil = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(),
                        versionCode, bookCode, sUnitId, sLevel, 0, 0, addType),
                SentenceOverallReadUtil.class);
        double score = 0.0;
        if (sentenceOverallReadUtil != null) {
            List<SentenceOverallRead> sentenceOverallRead = sentenceOverallReadUtil.getSentenceOverallReads();
            if (sentenceOverallRead != null && sentenceOverallRead.size() > 0) {
                List<ScoreCardEntity> scoreCardEntities = getScoreCardEntity(versionCode,
                        bookCode, sUnitId,
                        sentenceOverallRead, qType);
                score = getScore(scoreCardEntities);
            }
        }
        return score;
    }

    //题目推荐下的 选择题
    private double getRecommendQuestionEntityScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        // The question list is only checked for emptiness here; the whole RecommendQuestionEntity
        // is passed on, because the 0301 branch of getScoreCardEntity casts data to the entity
        // itself and reads its question list again.
        RecommendQuestionEntity recommendQuestionEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(),
                        versionCode, bookCode, sUnitId, sLevel, 0, 0, addType),
                RecommendQuestionEntity.class);
        double score = 0.0;
        if (recommendQuestionEntity != null) {
            List<QuestionUtils> questionUtils = recommendQuestionEntity.getQuestionUtils();
            if (questionUtils != null && questionUtils.size() > 0) {
                List<ScoreCardEntity> scoreCardEntities = getScoreCardEntity(versionCode,
                        bookCode, sUnitId,
                        recommendQuestionEntity, qType);

                score = getScore(scoreCardEntities);
            }
        }
        return score;
    }

    //统一题目的 填空题
    private double getQuestionFillEntityScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        // Passes the FillEntity on without checking its list. getScoreCardEntity iterates
        // getFillEntities() with a for-each, so that list must be non-null; an empty list yields
        // cards with no positions.
        FillEntity fillEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(),
                        versionCode, bookCode, sUnitId, sLevel, 0, 0, addType),
                FillEntity.class);
        double score = 0.0;
        if (fillEntity != null) {
            List<ScoreCardEntity> scoreCardEntities = getScoreCardEntity(versionCode,
                    bookCode, sUnitId,
                    fillEntity, qType);
            score = getScore(scoreCardEntities);
        }
        return score;
    }

    /**
     * 复习课的 统计
     */
    private double getReviewScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        // qType "0" or "18" selects the ReviewEntity format with five English parts; any other
        // qType, including null, selects the JapanReviewEntity lyric format. The 0214 branch of
        // getScoreCardEntity repeats the same qType test, so both places must agree on which class
        // the data is.
        if (!"0".equals(qType) && !"18".equals(qType)) {
            JapanReviewEntity japanReviewEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(),
                    versionCode, bookCode, sUnitId, sLevel, 0, 0, addType), JapanReviewEntity.class);
            if (japanReviewEntity == null || japanReviewEntity.getLrcEntities() == null)
                return DEFAULT;
            return getScore(getScoreCardEntity(versionCode, bookCode, sUnitId, japanReviewEntity, qType));
        }
        ReviewEntity reviewEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(),
                versionCode, bookCode, sUnitId, sLevel, 0, 0, addType), ReviewEntity.class);
        double score = DEFAULT;
        // Only the English part is checked here; the 0214 branch also reads the notes, word,
        // translation and no-subtitle parts without a check, so those must be present too.
        if (reviewEntity != null && reviewEntity.getReviewEn() != null) {
            List<ScoreCardEntity> scoreCardEntities = getScoreCardEntity(versionCode, bookCode, sUnitId, reviewEntity, qType);
            score = getScore(scoreCardEntities);
        }
        return score;
    }

    /**
     * Entry point for a unit's total: joins versionCode and bookCode, for example "02" and "03"
     * into "0203", and routes to the loader for that format. Codes with no case here, such as
     * 0215, 0306, 0608 or 0609, fall to default and return DEFAULT (0.0). Each loader reads the
     * cache for the current addType, so the result depends on the mode last set on this instance.
     */
    public double getUtilScore(String qType, String sUnitId, String sLevel, String versionCode, String bookCode) {
        double score = DEFAULT;
        switch (versionCode + bookCode) {
            case "0101"://慧记
                score = getWordSpellScore(qType, sUnitId, sLevel, versionCode, bookCode);
                break;
            case "0102"://趣味词汇 1.0+2.0
            case "0103"://快趣词汇
            case "0104"://快趣语境
                score = getWordEnScore(qType, sUnitId, sLevel, versionCode, bookCode);
                break;
            case "0105"://狸贝单词
            case "0106"://狸贝单词 语音词
                score = getReciteWordUtilScore(qType, sUnitId, sLevel, versionCode, bookCode);
                break;
            case "0201"://句子乐读
            case "0202"://句子乐读语音句
                score = getSentenceEnScore(qType, sUnitId, sLevel, versionCode, bookCode);
                break;
            case "0203"://句子乐读排序
            case "0205":
                score = getSentenceOverallSortUtilScore(qType, sUnitId, sLevel, versionCode, bookCode);
                break;
            case "0207"://句子 听写 1.0
            case "0211"://句子 听写 2.0
                score = getSentenceFillScore(qType, sUnitId, sLevel, versionCode, bookCode);
                break;
            case "0208"://狸贝快识
            case "0209"://趣水字母  狸贝快议 默写
                score = getSilentSentenceWordScore(qType, sUnitId, sLevel, versionCode, bookCode);
                break;
            case "0210"://快记
                score = getSilentSentenceSortScore(qType, sUnitId, sLevel, versionCode, bookCode);
                break;
            case "0212"://句子乐读 朗读
                score = getSentenceOverallReadUtilScore(qType, sUnitId, sLevel, versionCode, bookCode);
                break;
            case "0301":
                score = getRecommendQuestionEntityScore(qType, sUnitId, sLevel, versionCode, bookCode);
                break;
            case "0302":
                score = getQuestionFillEntityScore(qType, sUnitId, sLevel, versionCode, bookCode);
                break;
            case "0214"://复习课
                score = getReviewScore(qType, sUnitId, sLevel, versionCode, bookCode);
                break;
            default:
                break;
        }

        return score;
    }

    /**
     * 得到 具体题型的 对应数据 -------选择题
     */
    /**
     * As the five-argument form, scored for the mode addType (see setAddType).
     */
    public List<ScoreCardEntity> getChoiceQuestionScoreCardEntity(String versionCode, String bookCode,
                                                                  String sUnitId, Object data, String qType, int addType) {
        // Changes the shared mode before delegating, and the change is not undone afterwards, so
        // later calls on the same instance also score in this mode.
        setAddType(addType);
        return getChoiceQuestionScoreCardEntity(versionCode, bookCode, sUnitId, data, qType);
    }

    /**
     * Builds cards only for 0301 and 0608; any other code returns an empty list. Compared with the
     * 0301 branch of getScoreCardEntity it also consults isTest(): in modes 5 and 3 a test entity
     * reads the second answer set and, in mode 5, is filed under cardIds[1] instead of cardIds[0].
     */
    public List<ScoreCardEntity> getChoiceQuestionScoreCardEntity(String versionCode, String bookCode,
                                                                  String sUnitId, Object data, String qType) {
        List<ScoreCardEntity> scoreCardEntities = new ArrayList<>();
        String qtype = versionCode + bookCode;
        switch (qtype) {
            case "0301":
            case "0608":
                RecommendQuestionEntity recommendQuestionEntity = (RecommendQuestionEntity) data;
                List<QuestionUtils> questionEntities = recommendQuestionEntity.getQuestionUtils();
                String[] lids;
                String[] types;
                // Mode 5 builds one card whose id follows isTest(), mode 3 one card under
                // cardIds[0], and any other mode a practice card on cardIds[0] plus an exam card
                // on cardIds[1].
                if (addType == 5) {
                    lids = recommendQuestionEntity.isTest() ? new String[]{cardIds[1]} : new String[]{cardIds[0]};
                    types = new String[]{"智能"};
                } else if (addType == 3) {
                    lids = new String[]{cardIds[0]};
                    types = new String[]{"闯关"};
                } else {
                    lids = new String[]{cardIds[0], cardIds[1]};
                    types = new String[]{"练习", "考试"};
                }
                for (int j = 0; j < lids.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                    // Each question contributes one position in list order; getQuestionUtils() is
                    // read without a null check, so it must be non-null here.
                    for (int i = 0; i < questionEntities.size(); i++) {
                        QuestionUtils bean = questionEntities.get(i);
                        boolean isSubmit;
                        boolean isRight;
                        double score;
                        // In the single-card modes j is always 0, so isTest() picks the answer
                        // set; in the two-card mode j picks it, card 0 reading set 1 and card 1
                        // reading set 2.
                        if (addType == 5 || addType == 3) {
                            if (recommendQuestionEntity.isTest()) {
                                isSubmit = bean.isSubmit2();
                                isRight = bean.isRight2();
                                score = bean.getScore2();
                            } else {
                                isSubmit = bean.isSubmit();
                                isRight = bean.isRight1();
                                score = bean.getScore1();
                            }
                        } else {
                            if (j == 0) {
                                isSubmit = bean.isSubmit();
                                isRight = bean.isRight1();
                                score = bean.getScore1();
                            } else {
                                isSubmit = bean.isSubmit2();
                                isRight = bean.isRight2();
                                score = bean.getScore2();

                            }
                        }

                        // Position status: 0 not submitted, 1 submitted and right, 2 submitted and
                        // wrong. A submitted wrong answer scored 0.0, for example, becomes status
                        // 2 with score 0.0.
                        int type = isSubmit ? (isRight ? 1 : 2) : 0;
                        positionEntityList.add(new ScoreCardPositionEntity(questionEntities.get(i).gettId(),
                                score,
                                type));
                    }
                    scoreCardEntities.add(new ScoreCardEntity(types[j], positionEntityList, versionCode, bookCode, sUnitId, lids[j]));
                }
                break;
        }
        return scoreCardEntities;
    }

    /**
     * Central layout routine: casts data to the list or entity the joined code expects and builds
     * one ScoreCardEntity per card id, each holding one ScoreCardPositionEntity per item with its
     * id, score and status. Data of the wrong class for the code throws ClassCastException. Codes
     * with no branch, including 0307, 0308 and 0309, return an empty list, which getScore sums to
     * 0.0.
     */
    public List<ScoreCardEntity> getScoreCardEntity(String versionCode, String bookCode, String sUnitId,
                                                    Object data, String qType) {
        List<ScoreCardEntity> scoreCardEntities = new ArrayList<>();
        String qtype = versionCode + bookCode;
        switch (qtype) {
            case "0101"://慧记
                // In the spell layout, qType "0" and "18" build four difficulty cards and other
                // qTypes build three listening cards; modes 5 and 3 reduce either one to a single
                // card under cardIds[0].
                List<SpellEntity> spellEntityList = (List<SpellEntity>) data;
                if (!"0".equals(qType) && !"18".equals(qType)) {
                    String[] lids;
                    String[] types;
                    if (addType == 5) {
                        lids = new String[]{cardIds[0]};
                        types = new String[]{"智能"};
                    } else if (addType == 3) {
                        lids = new String[]{cardIds[0]};
                        types = new String[]{"闯关"};
                    } else {
                        // Normal mode for other qTypes: the listen card on cardIds[0] reads the
                        // model-2 entity, the fast card on cardIds[2] reads set 1, and the full
                        // card on cardIds[3] reads set 3; cardIds[1] has no card in this layout.
                        lids = new String[]{cardIds[0], cardIds[2], cardIds[3]};
                        types = new String[]{"听词", "急速", "完全"};
                    }
                    for (int j = 0; j < lids.length; j++) {
                        List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                        for (int i = 0; i < spellEntityList.size(); i++) {
                            // Single-card modes take the first submitted answer in the order set
                            // 3, model 2, set 2, falling back to set 1. An item with sets 2 and 3
                            // both submitted reports set 3's score with status 1; an item whose
                            // only answer is set 1 reports it with status 1, and one with nothing
                            // submitted gets set 1's score with status 0.
                            if (addType == 5 || addType == 3) {
                                ScoreCardPositionEntity positionEntity = null;
                                SpellEntity spell = spellEntityList.get(i);
                                if (spell.isSubmit3()) {
                                    positionEntity = new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getScore3(),
                                            spellEntityList.get(i).isSubmit3() ? 1 : 0);
                                } else if (spell.getSpellModel2Entity().isSubmit()) {
                                    positionEntity = new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getSpellModel2Entity().getScore(),
                                            spellEntityList.get(i).getSpellModel2Entity().isSubmit() ? 1 : 0);
                                } else if (spell.isSubmit2()) {
                                    positionEntity = new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getScore2(),
                                            spellEntityList.get(i).isSubmit2() ? 1 : 0);
                                } else {
                                    positionEntity = new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getScore1(),
                                            spellEntityList.get(i).isSubmit1() ? 1 : 0);
                                }
                                positionEntityList.add(positionEntity);
                            } else {
                                // Normal mode: the card index selects the answer set, so every
                                // item appears once on every card. The first card reads
                                // getSpellModel2Entity() without a null check, so each item must
                                // carry one.
                                if (j == 0)
                                    positionEntityList.add(new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getSpellModel2Entity().getScore(),
                                            spellEntityList.get(i).getSpellModel2Entity().isSubmit() ? 1 : 0));
                                else if (j == 1)
                                    positionEntityList.add(new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getScore1(),
                                            spellEntityList.get(i).isSubmit1() ? 1 : 0));
                                else
                                    positionEntityList.add(new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getScore3(),
                                            spellEntityList.get(i).isSubmit3() ? 1 : 0));
                            }
                        }
                        scoreCardEntities.add(new ScoreCardEntity(types[j], positionEntityList, versionCode, bookCode, sUnitId, lids[j]));
                    }
                } else {
                    String[] lids;
                    String[] types;
                    if (addType == 5) {
                        lids = new String[]{cardIds[0]};
                        types = new String[]{"智能"};
                    } else if (addType == 3) {
                        lids = new String[]{cardIds[0]};
                        types = new String[]{"闯关"};
                    } else {
                        // Four difficulty cards: easy on cardIds[0] from set 1, medium on
                        // cardIds[2] from the model-2 entity, hard on cardIds[1] from set 2,
                        // hardest on cardIds[3] from set 3. The id order differs from the card
                        // order, so ids and names stay paired only by index.
                        lids = new String[]{cardIds[0], cardIds[2], cardIds[1], cardIds[3]};
                        types = new String[]{"易", "中", "难", "超难"};
                    }
                    for (int j = 0; j < lids.length; j++) {
                        List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                        for (int i = 0; i < spellEntityList.size(); i++) {
                            // Same priority as the other spell layout (set 3, model 2, set 2, then
                            // set 1) with the same id and name, so a unit scored in mode 5 or 3
                            // gives the same single card whichever qType it was loaded with.
                            if (addType == 5 || addType == 3) {
                                ScoreCardPositionEntity positionEntity = null;
                                SpellEntity spell = spellEntityList.get(i);
                                if (spell.isSubmit3()) {
                                    positionEntity = new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getScore3(),
                                            spellEntityList.get(i).isSubmit3() ? 1 : 0);
                                } else if (spell.getSpellModel2Entity().isSubmit()) {
                                    positionEntity = new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getSpellModel2Entity().getScore(),
                                            spellEntityList.get(i).getSpellModel2Entity().isSubmit() ? 1 : 0);
                                } else if (spell.isSubmit2()) {
                                    positionEntity = new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getScore2(),
                                            spellEntityList.get(i).isSubmit2() ? 1 : 0);
                                } else {
                                    positionEntity = new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getScore1(),
                                            spellEntityList.get(i).isSubmit1() ? 1 : 0);
                                }
                                positionEntityList.add(positionEntity);
                            } else {
                                if (j == 0)
                                    positionEntityList.add(new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getScore1(),
                                            spellEntityList.get(i).isSubmit1() ? 1 : 0));
                                else if (j == 1)
                                    positionEntityList.add(new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getSpellModel2Entity().getScore(),
                                            spellEntityList.get(i).getSpellModel2Entity().isSubmit() ? 1 : 0));
                                else if (j == 2)
                                    positionEntityList.add(new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getScore2(),
                                            spellEntityList.get(i).isSubmit2() ? 1 : 0));
                                else
                                    positionEntityList.add(new ScoreCardPositionEntity(spellEntityList.get(i).gettId(),
                                            spellEntityList.get(i).getScore3(),
                                            spellEntityList.get(i).isSubmit3() ? 1 : 0));
                            }
                        }
                        scoreCardEntities.add(new ScoreCardEntity(types[j], positionEntityList, versionCode, bookCode, sUnitId, lids[j]));
                    }
                }
                break;
            case "0102"://趣味词汇1.0+2.0
            case "0103"://快趣词汇
            case "0104"://快趣语境
                // One card under cardIds[0], named from Utils.getQuestionName with the joined code
                // and qType, so the j loop runs once. Status is only 1 or 0, with no wrong mark,
                // and addType is not consulted.
                String[] lid = new String[]{cardIds[0]};
                String[] typeNames = new String[]{Utils.getQuestionName(qtype, qType)};
                List<WordEnEntity> wordEnEntities1 = (List<WordEnEntity>) data;
                for (int j = 0; j < lid.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                    for (int i = 0; i < wordEnEntities1.size(); i++) {
                        positionEntityList.add(new ScoreCardPositionEntity(wordEnEntities1.get(i).gettId(),
                                wordEnEntities1.get(i).getScore(),
                                wordEnEntities1.get(i).isSubmit() ? 1 : 0));
                    }
                    scoreCardEntities.add(new ScoreCardEntity(typeNames[j], positionEntityList, versionCode, bookCode, sUnitId, lid[j]));
                }
                break;
            case "0105"://狸贝单词
            case "0106"://狸贝单词语音单词
                // Same single-card shape as the word branch above, built from WordUtil items.
                List<WordUtil> wordUtils = (List<WordUtil>) data;
                String[] lids1 = new String[]{cardIds[0]};
                String[] types1 = new String[]{Utils.getQuestionName(qtype, qType)};
                for (int j = 0; j < lids1.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                    for (int i = 0; i < wordUtils.size(); i++) {
                        positionEntityList.add(new ScoreCardPositionEntity(wordUtils.get(i).gettId(),
                                wordUtils.get(i).getScore(),
                                wordUtils.get(i).isSubmit() ? 1 : 0));
                    }
                    scoreCardEntities.add(new ScoreCardEntity(types1[j], positionEntityList, versionCode, bookCode, sUnitId, lids1[j]));
                }
                break;
            case "0201"://句子乐读
            case "0202"://句子乐读语音句
                // Easy card on cardIds[0] reads each sentence's first score set and hard card on
                // cardIds[1] the second. In modes 5 and 3 an item uses its first set when
                // submitted and otherwise its second, whose status then follows isSubmit2().
                String[] lids;
                String[] types;
                if (addType == 5) {
                    lids = new String[]{cardIds[0]};
                    types = new String[]{"智能"};
                } else if (addType == 3) {
                    lids = new String[]{cardIds[0]};
                    types = new String[]{"闯关"};
                } else {
                    lids = new String[]{cardIds[0], cardIds[1]};
                    types = new String[]{"简单", "困难"};
                }
                List<SentenceQuestionUtil> sentenceEntities = (List<SentenceQuestionUtil>) data;
                for (int j = 0; j < lids.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                    for (int i = 0; i < sentenceEntities.size(); i++) {
                        if (addType == 5 || addType == 3) {
                            if (sentenceEntities.get(i).getSubmit())
                                positionEntityList.add(new ScoreCardPositionEntity(sentenceEntities.get(i).gettId(),
                                        sentenceEntities.get(i).getScore(),
                                        sentenceEntities.get(i).getSubmit() ? 1 : 0));
                            else
                                positionEntityList.add(new ScoreCardPositionEntity(sentenceEntities.get(i).gettId(),
                                        sentenceEntities.get(i).getScore2(),
                                        sentenceEntities.get(i).isSubmit2() ? 1 : 0));
                        } else {
                            if (j == 0)
                                positionEntityList.add(new ScoreCardPositionEntity(sentenceEntities.get(i).gettId(),
                                        sentenceEntities.get(i).getScore(),
                                        sentenceEntities.get(i).getSubmit() ? 1 : 0));
                            else
                                positionEntityList.add(new ScoreCardPositionEntity(sentenceEntities.get(i).gettId(),
                                        sentenceEntities.get(i).getScore2(),
                                        sentenceEntities.get(i).isSubmit2() ? 1 : 0));
                        }
                    }
                    scoreCardEntities.add(new ScoreCardEntity(types[j], positionEntityList, versionCode, bookCode, sUnitId, lids[j]));
                }
                break;
            case "0203"://句子乐读排序
            case "0215":
                String[] lids2;
                String[] types2;
                if (addType == 5) {
                    lids2 = new String[]{cardIds[0]};
                    types2 = new String[]{"智能"};
                } else if (addType == 3) {
                    lids2 = new String[]{cardIds[0]};
                    types2 = new String[]{"闯关"};
                } else {
                    // Easy, medium and hard cards on cardIds[0], [1] and [2] read score sets 1, 2
                    // and 3. Single-card modes pick set 2 if submitted, else set 3 if submitted,
                    // else set 1 with its own submit flag, an order that differs from the spell
                    // and read-aloud layouts.
                    lids2 = new String[]{cardIds[0], cardIds[1], cardIds[2]};
                    types2 = new String[]{"易", "中", "难"};
                }
                List<SentenceSortUtil> sentenceEntities2 = (List<SentenceSortUtil>) data;
                for (int j = 0; j < lids2.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                    for (int i = 0; i < sentenceEntities2.size(); i++) {
                        ScoreCardPositionEntity positionEntity = null;
                        if (addType == 5 || addType == 3) {
                            SentenceSortUtil bean = sentenceEntities2.get(i);
                            if (bean.isSubmit2()) {
                                positionEntity = new ScoreCardPositionEntity(sentenceEntities2.get(i).gettId(),
                                        sentenceEntities2.get(i).getScore2(),
                                        sentenceEntities2.get(i).isSubmit2() ? 1 : 0);
                            } else if (bean.isSubmit3()) {
                                positionEntity = new ScoreCardPositionEntity(sentenceEntities2.get(i).gettId(),
                                        sentenceEntities2.get(i).getScore3(),
                                        sentenceEntities2.get(i).isSubmit3() ? 1 : 0);
                            } else {
                                positionEntity = new ScoreCardPositionEntity(sentenceEntities2.get(i).gettId(),
                                        sentenceEntities2.get(i).getScore(),
                                        sentenceEntities2.get(i).getIsSubmit() ? 1 : 0);
                            }
                        } else {
                            if (j == 0)
                                positionEntity = new ScoreCardPositionEntity(sentenceEntities2.get(i).gettId(),
                                        sentenceEntities2.get(i).getScore(),
                                        sentenceEntities2.get(i).getIsSubmit() ? 1 : 0);
                            else if (j == 1)
                                positionEntity = new ScoreCardPositionEntity(sentenceEntities2.get(i).gettId(),
                                        sentenceEntities2.get(i).getScore2(),
                                        sentenceEntities2.get(i).isSubmit2() ? 1 : 0);
                            else {
                                positionEntity = new ScoreCardPositionEntity(sentenceEntities2.get(i).gettId(),
                                        sentenceEntities2.get(i).getScore3(),
                                        sentenceEntities2.get(i).isSubmit3() ? 1 : 0);
                            }
                        }

                        positionEntityList.add(positionEntity);
                    }
                    scoreCardEntities.add(new ScoreCardEntity(types2[j], positionEntityList, versionCode, bookCode, sUnitId, lids2[j]));
                }
                break;
            case "0205"://句子乐读极速 完全
                String[] lids3;
                String[] types3;
                if (addType == 5) {
                    lids3 = new String[]{cardIds[0]};
                    types3 = new String[]{"智能"};
                } else if (addType == 3) {
                    lids3 = new String[]{cardIds[0]};
                    types3 = new String[]{"闯关"};
                } else {
                    // Fast card on cardIds[0] reads set 1 and full card on cardIds[1] reads set 2;
                    // unlike the sort branch, every position carries a right or wrong mark (1
                    // right, 2 wrong, 0 not submitted). Single-card modes prefer set 2 whenever it
                    // was submitted.
                    lids3 = new String[]{cardIds[0], cardIds[1]};
                    types3 = new String[]{"极速", "完全"};
                }
                List<SentenceSortUtil> sentenceEntities3 = (List<SentenceSortUtil>) data;
                for (int j = 0; j < lids3.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                    for (int i = 0; i < sentenceEntities3.size(); i++) {

                        if (addType == 5 || addType == 3) {
                            if (sentenceEntities3.get(i).isSubmit2()) {
                                int isSubmit = sentenceEntities3.get(i).isSubmit2() ? (sentenceEntities3.get(i).isRight2() ? 1 : 2) : 0;
                                positionEntityList.add(new ScoreCardPositionEntity(sentenceEntities3.get(i).gettId(),
                                        sentenceEntities3.get(i).getScore2(), isSubmit));
                            } else {
                                int isSubmit = sentenceEntities3.get(i).getIsSubmit() ? (sentenceEntities3.get(i).isRight1() ? 1 : 2) : 0;
                                positionEntityList.add(new ScoreCardPositionEntity(sentenceEntities3.get(i).gettId(),
                                        sentenceEntities3.get(i).getScore(), isSubmit));
                            }
                        } else {
                            if (j == 0) {
                                int isSubmit = sentenceEntities3.get(i).getIsSubmit() ? (sentenceEntities3.get(i).isRight1() ? 1 : 2) : 0;
                                positionEntityList.add(new ScoreCardPositionEntity(sentenceEntities3.get(i).gettId(),
                                        sentenceEntities3.get(i).getScore(), isSubmit));
                            } else {
                                int isSubmit = sentenceEntities3.get(i).isSubmit2() ? (sentenceEntities3.get(i).isRight2() ? 1 : 2) : 0;
                                positionEntityList.add(new ScoreCardPositionEntity(sentenceEntities3.get(i).gettId(),
                                        sentenceEntities3.get(i).getScore2(), isSubmit));
                            }
                        }
                    }
                    scoreCardEntities.add(new ScoreCardEntity(types3[j], positionEntityList, versionCode, bookCode, sUnitId, lids3[j]));
                }
                break;
            case "0207"://句子 听写 1.0
            case "0211"://句子 听写 2.0
                String[] lids4;
                String[] type4;
                if (addType == 5) {
                    lids4 = new String[]{cardIds[1]};
                    type4 = new String[]{"智能"};
                } else if (addType == 3) {
                    lids4 = new String[]{cardIds[1]};
                    type4 = new String[]{"闯关"};
                } else {
                    // Ids here start at cardIds[1]: the fast card on cardIds[1] reads set 2 and
                    // the full card on cardIds[0] reads set 1. Only mode 3 chooses per item (set 1
                    // if submitted, else set 2); in mode 5 the single card takes the j == 0 path
                    // and reads set 2 for every item.
                    lids4 = new String[]{cardIds[1], cardIds[0]};
                    type4 = new String[]{"极速", "完全"};
                }

                List<SentenceOverallFill> sentenceOverallFills = (List<SentenceOverallFill>) data;

                for (int j = 0; j < lids4.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                    for (int i = 0; i < sentenceOverallFills.size(); i++) {
                        double score;
                        final boolean submit;
                        final boolean r;
                        if (addType == 3) {
                            if (sentenceOverallFills.get(i).isSubmit()) {
                                r = sentenceOverallFills.get(i).isRight();
                                submit = sentenceOverallFills.get(i).isSubmit();
                                score = sentenceOverallFills.get(i).getScore();
                            } else {
                                r = sentenceOverallFills.get(i).isRight2();
                                submit = sentenceOverallFills.get(i).isSubmit2();
                                score = sentenceOverallFills.get(i).getScore2();
                            }
                        } else {
                            if (j == 0) {
                                r = sentenceOverallFills.get(i).isRight2();
                                submit = sentenceOverallFills.get(i).isSubmit2();
                                score = sentenceOverallFills.get(i).getScore2();
                            } else {
                                r = sentenceOverallFills.get(i).isRight();
                                submit = sentenceOverallFills.get(i).isSubmit();
                                score = sentenceOverallFills.get(i).getScore();
                            }
                        }
                        // Right and wrong status as in the choice branch: submit true with r false
                        // gives 2, submit false gives 0 whatever r holds.
                        int type44 = submit ? (r ? 1 : 2) : 0;
                        positionEntityList.add(new ScoreCardPositionEntity(sentenceOverallFills.get(i).gettId(),
                                score,
                                type44));
                    }
                    scoreCardEntities.add(new ScoreCardEntity(type4[j], positionEntityList, versionCode, bookCode, sUnitId, lids4[j]));
                }
                break;
            case "0208"://狸贝快识
                // Single card under cardIds[0] with a name from Utils.getQuestionName; status is 1
                // or 0 only. The 0209 and 0210 branches below build the same shape from their own
                // item lists.
                String[] lids5 = new String[]{cardIds[0]};
                String[] type5 = new String[]{Utils.getQuestionName(qtype, qType)};

                List<SpotReadSentenceWordUtil> sentenceOverallFills5 = (List<SpotReadSentenceWordUtil>) data;

                for (int j = 0; j < lids5.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                    for (int i = 0; i < sentenceOverallFills5.size(); i++) {
                        positionEntityList.add(new ScoreCardPositionEntity(sentenceOverallFills5.get(i).gettId(),
                                sentenceOverallFills5.get(i).getScore(),
                                sentenceOverallFills5.get(i).isSubmit() ? 1 : 0));
                    }
                    scoreCardEntities.add(new ScoreCardEntity(type5[j], positionEntityList, versionCode, bookCode, sUnitId, lids5[j]));
                }
                break;
            case "0209"://狸贝快议 默写
                String[] lids6 = new String[]{cardIds[0]};
                String[] type6 = new String[]{Utils.getQuestionName(qtype, qType)};

                // 0209 data is read as SpotReadSentenceWordUtil items, the same class as 0208.
                List<SpotReadSentenceWordUtil> sentenceOverallFills6 = (List<SpotReadSentenceWordUtil>) data;

                for (int j = 0; j < lids6.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                    for (int i = 0; i < sentenceOverallFills6.size(); i++) {
                        positionEntityList.add(new ScoreCardPositionEntity(sentenceOverallFills6.get(i).gettId(),
                                sentenceOverallFills6.get(i).getScore(),
                                sentenceOverallFills6.get(i).isSubmit() ? 1 : 0));
                    }
                    scoreCardEntities.add(new ScoreCardEntity(type6[j], positionEntityList, versionCode, bookCode, sUnitId, lids6[j]));
                }
                break;
            case "0210"://快记
                String[] lids7 = new String[]{cardIds[0]};
                String[] type7 = new String[]{Utils.getQuestionName(qtype, qType)};

                // 0210 data is read as SpotReadSentenceSortUtil items, matching the list
                // getSilentSentenceSortScore passes in.
                List<SpotReadSentenceSortUtil> sentenceOverallFills7 = (List<SpotReadSentenceSortUtil>) data;

                for (int j = 0; j < lids7.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                    for (int i = 0; i < sentenceOverallFills7.size(); i++) {
                        positionEntityList.add(new ScoreCardPositionEntity(sentenceOverallFills7.get(i).gettId(),
                                sentenceOverallFills7.get(i).getScore(),
                                sentenceOverallFills7.get(i).isSubmit() ? 1 : 0));
                    }
                    scoreCardEntities.add(new ScoreCardEntity(type7[j], positionEntityList, versionCode, bookCode, sUnitId, lids7[j]));
                }
                break;
            case "0212"://句子乐读语音朗读
                String[] lids8;
                String[] type8;
                if (addType == 5) {
                    lids8 = new String[]{cardIds[0]};
                    type8 = new String[]{"智能"};
                } else if (addType == 3) {
                    lids8 = new String[]{cardIds[0]};
                    type8 = new String[]{"闯关"};
                } else {
                    // Easy, medium and hard cards on cardIds[0] to [2] read sets 1, 2 and 3;
                    // single-card modes take set 3 first, then set 2, then set 1 with its own
                    // submit flag.
                    lids8 = new String[]{cardIds[0], cardIds[1], cardIds[2]};
                    type8 = new String[]{"易", "中", "难"};
                }
                List<SentenceOverallRead> sentenceOverallReads = (List<SentenceOverallRead>) data;
                for (int j = 0; j < lids8.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                    for (int i = 0; i < sentenceOverallReads.size(); i++) {
                        ScoreCardPositionEntity positionEntity = null;
                        if (addType == 5 || addType == 3) {
                            SentenceOverallRead bean = sentenceOverallReads.get(i);
                            if (bean.isSubmit3()) {
                                positionEntity = new ScoreCardPositionEntity(sentenceOverallReads.get(i).gettId(),
                                        sentenceOverallReads.get(i).getScore3(),
                                        sentenceOverallReads.get(i).isSubmit3() ? 1 : 0);
                            } else if (bean.isSubmit2()) {
                                positionEntity = new ScoreCardPositionEntity(sentenceOverallReads.get(i).gettId(),
                                        sentenceOverallReads.get(i).getScore2(),
                                        sentenceOverallReads.get(i).isSubmit2() ? 1 : 0);

                            } else {
                                positionEntity = new ScoreCardPositionEntity(sentenceOverallReads.get(i).gettId(),
                                        sentenceOverallReads.get(i).getScore1(),
                                        sentenceOverallReads.get(i).isSubmit1() ? 1 : 0);
                            }

                        } else {
                            if (j == 0)
                                positionEntity = new ScoreCardPositionEntity(sentenceOverallReads.get(i).gettId(),
                                        sentenceOverallReads.get(i).getScore1(),
                                        sentenceOverallReads.get(i).isSubmit1() ? 1 : 0);
                            else if (j == 1)
                                positionEntity = new ScoreCardPositionEntity(sentenceOverallReads.get(i).gettId(),
                                        sentenceOverallReads.get(i).getScore2(),
                                        sentenceOverallReads.get(i).isSubmit2() ? 1 : 0);
                            else
                                positionEntity = new ScoreCardPositionEntity(sentenceOverallReads.get(i).gettId(),
                                        sentenceOverallReads.get(i).getScore3(),
                                        sentenceOverallReads.get(i).isSubmit3() ? 1 : 0);
                        }
                        positionEntityList.add(positionEntity);
                    }
                    scoreCardEntities.add(new ScoreCardEntity(type8[j], positionEntityList, versionCode, bookCode, sUnitId, lids8[j]));
                }
                break;
            case "0301"://每日一课的 选择题
            case "0608"://练天下的 选择题

                String[] types9;
                String[] lids9;
                RecommendQuestionEntity recommendQuestionEntity = (RecommendQuestionEntity) data;
                List<QuestionUtils> questionUtilsEntity9 = recommendQuestionEntity.getQuestionUtils();
                // Here modes 5 and 3 always read the first answer set and never look at isTest();
                // getChoiceQuestionScoreCardEntity is the variant that does. Normal mode gives a
                // practice card from set 1 on cardIds[0] and an exam card from set 2 on
                // cardIds[1].
                if (addType == 5) {
                    lids9 = new String[]{cardIds[0]};
                    types9 = new String[]{"智能"};
                } else if (addType == 3) {
                    lids9 = new String[]{cardIds[0]};
                    types9 = new String[]{"闯关"};
                } else {
                    lids9 = new String[]{cardIds[0], cardIds[1]};
                    types9 = new String[]{"练习", "考试"};
                }
                for (int j = 0; j < lids9.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                    for (int i = 0; i < questionUtilsEntity9.size(); i++) {
                        QuestionUtils bean = questionUtilsEntity9.get(i);
                        boolean isSubmit;
                        boolean isRight;
                        double score;
                        if (addType == 5 || addType == 3) {
                            isSubmit = bean.isSubmit();
                            isRight = bean.isRight1();
                            score = bean.getScore1();
                        } else {
                            if (j == 0) {
                                isSubmit = bean.isSubmit();
                                isRight = bean.isRight1();
                                score = bean.getScore1();
                            } else {
                                isSubmit = bean.isSubmit2();
                                isRight = bean.isRight2();
                                score = bean.getScore2();

                            }
                        }

                        int type = isSubmit ? (isRight ? 1 : 2) : 0;
                        positionEntityList.add(new ScoreCardPositionEntity(questionUtilsEntity9.get(i).gettId(),
                                score,
                                type));
                    }
                    scoreCardEntities.add(new ScoreCardEntity(types9[j], positionEntityList, versionCode, bookCode, sUnitId, lids9[j]));
                }
                break;
            case "0302"://每日一课的 填空题
            case "0609"://练天下的 填空题
                String[] types10;
                String[] lids10;
                // Fill questions read set 1 through isSubmit, getIsRight and getScore, and the
                // exam card reads the test fields instead; single-card modes use only set 1.
                // Positions keep the right and wrong status code.
                if (addType == 5) {
                    lids10 = new String[]{cardIds[0]};
                    types10 = new String[]{"智能"};
                } else if (addType == 3) {
                    lids10 = new String[]{cardIds[0]};
                    types10 = new String[]{"闯关"};
                } else {
                    lids10 = new String[]{cardIds[0], cardIds[1]};
                    types10 = new String[]{"练习", "考试"};
                }
                FillEntity fillEntity = (FillEntity) data;
                for (int j = 0; j < lids10.length; j++) {
                    List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();

                    for (QuestionFillEntity bean : fillEntity.getFillEntities()) {
                        double score;
                        boolean isSubmit;
                        boolean isRight;
                        if (addType == 5 || addType == 3) {
                            isSubmit = bean.isSubmit();
                            isRight = bean.getIsRight();
                            score = bean.getScore();
                        } else {
                            if (j == 0) {
                                isSubmit = bean.isSubmit();
                                isRight = bean.getIsRight();
                                score = bean.getScore();
                            } else {
                                isSubmit = bean.isTestSubmit();
                                isRight = bean.isTestRight();
                                score = bean.getTestScore();
                            }
                        }

                        int type = isSubmit ? (isRight ? 1 : 2) : 0;
                        positionEntityList.add(new ScoreCardPositionEntity(bean.gettId(),
                                score,
                                type));
                    }

                    scoreCardEntities.add(new ScoreCardEntity(types10[j], positionEntityList, versionCode, bookCode, sUnitId, lids10[j]));
                }
                break;
            case "0306"://练天下选择和填空的集合
                // Builds up to two cards under the same id cardIds[1]: a choice card from
                // getQuestionUtils() and a fill card from getSilentFills(), each skipped when its
                // list is null. addType is not consulted, and the j loop runs once.
                String[] lids11 = new String[]{cardIds[1]};
                RecommendQuestionEntity recommendQuestionEntity1 = (RecommendQuestionEntity) data;
                List<QuestionUtils> questionEntities1 = recommendQuestionEntity1.getQuestionUtils();
                List<SilentFill> silentFills = recommendQuestionEntity1.getSilentFills();
                for (int j = 0; j < lids11.length; j++) {
                    if (questionEntities1 != null) {
                        List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                        for (QuestionUtils bean : questionEntities1) {
                            int type = bean.isSubmit() ? 1 : 0;
                            // The position id is the last three characters of the qid, so each qid
                            // must be at least three characters long or substring throws; a qid of
                            // "Q20105" gives "105". Status is 1 when submitted and 0 otherwise,
                            // with no wrong mark.
                            positionEntityList.add(new ScoreCardPositionEntity(bean.getQid().substring(bean.getQid().length() - 3),
                                    bean.getScore1(),
                                    type));
                        }
                        scoreCardEntities.add(new ScoreCardEntity("选择题", positionEntityList, versionCode, bookCode, sUnitId, lids11[j]));
                    }
                    if (silentFills != null) {
                        List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                        for (SilentFill bean : silentFills) {

                            int type = bean.isSubmit() ? 1 : 0;
                            positionEntityList.add(new ScoreCardPositionEntity(bean.getQid().substring(bean.getQid().length() - 3),
                                    bean.getScore(),
                                    type));
                        }
                        // The fill card is filed under the fixed codes "03" and "03" rather than
                        // the passed versionCode and bookCode, while the choice card keeps the
                        // caller's codes.
                        scoreCardEntities.add(new ScoreCardEntity("填空题", positionEntityList, "03", "03", sUnitId, lids11[j]));
                    }
                }

                break;
            // These codes share the default and build no cards. Placing case "0214" after default
            // is valid Java and does not change matching, since a string switch jumps straight to
            // the equal label.
            case "0307"://每日一课 的 统一阅读
            case "0309"://练天下 的 统一阅读
            case "0308"://练天下 的 单选填空
            default:
                break;
            case "0214":
                // qType "0" or "18" means English review data, matching getReviewScore. The five
                // parts map to cards in a fixed order: notes on cardIds[1], English on cardIds[2],
                // new words on cardIds[0], translation on cardIds[3], no-subtitle on cardIds[4].
                if ("0".equals(qType) || "18".equals(qType)) {
                    ReviewEntity reviewEntity = (ReviewEntity) data;
                    String[] lids12 = new String[]{cardIds[1], cardIds[2], cardIds[0], cardIds[3], cardIds[4]};
                    String[] types12 = {"注释", "英文", "生词", "翻译", "无字幕"};
                    for (int j = 0; j < lids12.length; j++) {
                        List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                        // The placeholder Review is always replaced by the switch, since j only
                        // takes the values 0 to 4; a part getter that returns null then makes
                        // getReviewChild() throw NullPointerException.
                        ReviewEntity.Review fillEntities = new ReviewEntity.Review();
                        switch (j) {
                            case 0:
                                fillEntities = reviewEntity.getReviewNotes();
                                break;
                            case 1:
                                fillEntities = reviewEntity.getReviewEn();
                                break;
                            case 2:
                                fillEntities = reviewEntity.getReviewWord();
                                break;
                            case 3:
                                fillEntities = reviewEntity.getReviewCn();
                                break;
                            case 4:
                                fillEntities = reviewEntity.getReviewXx();
                                break;
                        }
                        List<ReviewEntity.ReviewChild> fillEntities1 = fillEntities.getReviewChild();
                        for (int i = 0; i < fillEntities1.size(); i++) {
                            ReviewEntity.ReviewChild fillEntity1 = fillEntities1.get(i);
                            // Children flagged isNull() get no position, so a card can hold fewer
                            // positions than its part has lines. Status is 0 when not read, 2 when
                            // read with an error, and 1 when read without one.
                            if (!fillEntity1.isNull()) {
                                int type = fillEntity1.isRead() ? (fillEntity1.isError() ? 2 : 1) : 0;
                                positionEntityList.add(new ScoreCardPositionEntity(fillEntity1.gettId(),
                                        fillEntity1.getScore(),
                                        type));
                            }
                        }

                        scoreCardEntities.add(new ScoreCardEntity(types12[j], positionEntityList, versionCode, bookCode, sUnitId, lids12[j]));
                    }
                } else {
                    // Japanese review: the same five card ids and order, with a Japanese text card
                    // in place of the English one, built per lyric line rather than per part.
                    JapanReviewEntity reviewEntity = (JapanReviewEntity) data;

                    List<JapanLrcEntity> lrcEntities = reviewEntity.getLrcEntities();
                    String[] lids12 = new String[]{cardIds[1], cardIds[2], cardIds[0], cardIds[3], cardIds[4]};
                    String[] types12 = {"注释", "日文", "生词", "翻译", "无字幕"};

                    for (int j = 0; j < lids12.length; j++) {
                        List<ScoreCardPositionEntity> positionEntityList = new ArrayList<>();
                        // Starts at index 1 and stops before the last entry, so the first and last
                        // lyric lines never score; a list of five entries contributes indexes 1 to
                        // 3, and a list of two or fewer leaves all five cards empty.
                        for (int i = 1; i < lrcEntities.size() - 1; i++) {
                            JapanLrcEntity japanLrcEntity = lrcEntities.get(i);
                            JapanLrcChildEntity lrcEntity = null;
                            switch (j) {
                                case 0:
                                    lrcEntity = japanLrcEntity.getNotesLrcEntity();
                                    break;
                                case 1:
                                    lrcEntity = japanLrcEntity.getJapanLrcEntity();
                                    break;
                                case 2:
                                    lrcEntity = japanLrcEntity.getNewWordLrcEntity();
                                    break;
                                case 3:
                                    lrcEntity = japanLrcEntity.getTransLrcEntity();
                                    break;
                                case 4:
                                    lrcEntity = japanLrcEntity.getNoLrcEntity();
                                    break;
                            }
                            // Lines with no child for this part, or an empty lrc name, are
                            // skipped. Status is 0 when getEvaluateRank() is 0 and 1 for any other
                            // rank, with no wrong mark.
                            if (lrcEntity != null && !TextUtils.isEmpty(lrcEntity.getLrcName())) {
                                int type = lrcEntity.getEvaluateRank() == 0 ? 0 : 1;
                                positionEntityList.add(new ScoreCardPositionEntity(lrcEntity.gettId(),
                                        lrcEntity.getScore(),
                                        type));
                            }
                        }
                        scoreCardEntities.add(new ScoreCardEntity(types12[j], positionEntityList, versionCode, bookCode, sUnitId, lids12[j]));
                    }
                }
                break;

        }
        return scoreCardEntities;
    }

    /**
     * Adds each card's getScore() with Utils.doubleSum, starting from 0.0, so an empty list gives
     * 0.0; a null list throws NullPointerException in the for-each.
     */
    public double getScore(List<ScoreCardEntity> scoreCardEntities) {
        double score = 0.0;
        for (ScoreCardEntity bean : scoreCardEntities)
            score = Utils.doubleSum(score, bean.getScore());
        return score;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Sets the mode used by every later load and layout on this instance; nothing resets it, so
     * callers that need the default must set 1 again.
     */
    public void setAddType(int addType) {
        this.addType = addType;
    }

    /**
     * 获取分数
     */
    public double getModelScore(String qtype, Object obj) {
        // Returns the points one answer is worth. The first switch maps the joined code to an
        // index (0101 to 0, 0609 to 20, unknown codes to -1, which returns 0); the second casts
        // obj to what that index needs: Integer for 0, 16, 17, 19 and 20, Boolean for 3 and 4,
        // int[] for 5, 6, 10, 11, 12 and 15. A mismatched type throws ClassCastException and a
        // null obj throws NullPointerException on unboxing. Indexes 1, 2, 7 to 9, 13, 14 and 18
        // ignore obj.
        int i;
        switch (qtype) {
            case "0101":
                i = 0;
                break;
            case "0105":
                i = 1;
                break;
            case "0106":
                i = 2;
                break;
            case "0201":
                i = 3;
                break;
            case "0202":
                i = 4;
                break;
            case "0203":
                i = 5;
                break;
            case "0215":
                i = 6;
                break;
            case "0102":
                i = 7;
                break;
            case "0103":
                i = 8;
                break;
            case "0104":
                i = 9;
                break;
            case "0205":
                i = 10;
                break;
            case "0207":
                i = 11;
                break;
            case "0211":
                i = 12;
                break;
            case "0208":
                i = 13;
                break;
            case "0209":
                i = 14;
                break;
            case "0210":
                i = 15;
                break;
            case "0212":
                i = 16;
                break;
            case "0301":
                i = 17;
                break;
            case "0608":
                i = 18;
                break;
            case "0302":
                i = 19;
                break;
            case "0609":
                i = 20;
                break;
            default:
                i = -1;
                break;
        }
        boolean isTrue;
        switch (i) {
            case 0:
                // Position 0 to 3 selects a listening mode: 0 gives WORD_RAPIDLY_LISTEN (0.4), 1
                // gives WORD_RAPIDLY_LISTEN_2 (0.5), 2 gives WORD_ALL_LISTEN (0.6), 3 gives
                // WORD_SPELL (1.0); any other position gives 0.
                int positon = (int) obj;
                if (positon == 0)
                    return WORD_RAPIDLY_LISTEN;
                else if (positon == 1)
                    return WORD_RAPIDLY_LISTEN_2;
                else if (positon == 2)
                    return WORD_ALL_LISTEN;
                else if (positon == 3)
                    return WORD_SPELL;
                else
                    return 0;
            case 1:
            case 2:
                // Both word codes are worth WORD_S_SOUND plus SENTENCE_READ, combined with
                // Utils.doubleSum on 0.4 and 0.1.
                return Utils.doubleSum(WORD_S_SOUND, SENTENCE_READ);
            case 3:
            case 4:
                // An obj of true picks the harder value. Code 0201 gives SENTENCE_CH (1.2) when
                // true and SENTENCE_EN (1.0) when false; 0202 gives SENTENCE_CH_DIF (1.5) or
                // SENTENCE_EN_DIF (1.2).
                isTrue = (boolean) obj;
                //true 困难
                boolean isNot0201 = !qtype.equals("0201");
                if (isTrue && isNot0201)
                    return SENTENCE_CH_DIF;
                else if (!isTrue && isNot0201)
                    return SENTENCE_EN_DIF;
                else if (isTrue && !isNot0201)
                    return SENTENCE_CH;
                else if (!isTrue && !isNot0201)
                    return SENTENCE_EN;
                else
                    return 0;
            case 5:
            case 6:
                // pass[0] is a count capped at 12 and pass[1] a level from 0 to 3 that picks 0.1,
                // 0.15, 0.2 or 0.3 per unit; other levels give 0. For example {15, 2} caps to 12
                // and returns Utils.mul(0.2, 12), and {4, 5} returns 0. The array needs at least
                // two entries.
                int[] pass = (int[]) obj;
                int arr1 = pass[0] > 12 ? 12 : pass[0];
                switch (pass[1]) {
                    case 0:
                        return Utils.mul(0.1, arr1);
                    case 1:
                        return Utils.mul(0.15, arr1);
                    case 2:
                        return Utils.mul(0.2, arr1);
                    case 3:
                        return Utils.mul(0.3, arr1);
                    default:
                        return 0;
                }
            case 7:
            case 8:
            case 9:
                // Fixed WORD_EN (0.3) for all three word codes.
                return WORD_EN;
            case 10:
                // Count capped at 12; level 0 uses SENTENCE_DICTATION_ (0.2) and any other level
                // SENTENCE_DICTATION_ALL (0.4), so {20, 1} returns Utils.mul(0.4, 12).
                int[] pas = (int[]) obj;
                int arr2 = pas[0] > 12 ? 12 : pas[0];
                switch (pas[1]) {
                    case 0:
                        return Utils.mul(SENTENCE_DICTATION_, arr2);
                    default:
                        return Utils.mul(SENTENCE_DICTATION_ALL, arr2);
                }
            case 11:
            case 12:
                // No cap here: level 0 uses SENTENCE_FILL (0.6) per unit and any other level 0.3,
                // so {20, 0} returns Utils.mul(0.6, 20).
                int[] pad = (int[]) obj;
                int arr4 = pad[0];
                switch (pad[1]) {
                    case 0:
                        return Utils.mul(SENTENCE_FILL, arr4);
                    default:
                        return Utils.mul(0.3, arr4);
                }
            case 13:
            case 14:
                // Fixed 1.5 for both quick-read codes.
                return 1.5;
            case 15:
                // Worked cases: {5, 3} takes 3 and returns Utils.mul(0.3, 3); {3, 5} takes 3 - 1 =
                // 2; {4, 4} is not greater, so it takes 4 - 1 = 3. A first count of 0 with any
                // second count of 0 or more yields -1.
                int[] pass1 = (int[]) obj;
                // 以较小的计数为准，未超过上限时少算一次
                int arr3 = pass1[0] > pass1[1] ? pass1[1] : pass1[0] - 1;
                return Utils.mul(0.3, arr3);
            case 16:
                // read 0 gives SENTENCE_EVALUATE_1 plus SENTENCE_READ (0.5 and 0.1), 1 gives
                // SENTENCE_EVALUATE_2 plus SENTENCE_READ (0.9 and 0.1), 2 gives
                // SENTENCE_EVALUATE_3 plus IPA_2 (1.2 and 0.3), and any other value DEFAULT.
                int read = (int) obj;
                if (read == 0)
                    return Utils.doubleSum(SENTENCE_EVALUATE_1, SENTENCE_READ);
                else if (read == 1)
                    return Utils.doubleSum(SENTENCE_EVALUATE_2, SENTENCE_READ);
                else if (read == 2)
                    return Utils.doubleSum(SENTENCE_EVALUATE_3, IPA_2);
                else
                    return DEFAULT;
            case 17:
                // For 0301 an obj of 1 is worth LISTEN_SCORE (3.0) and any other int
                // QUESTION_SCORE (2.0); 0608 below is always 2.0.
                int score = (int) obj;
                if (score == 1)
                    return LISTEN_SCORE;
                else
                    return QUESTION_SCORE;
            case 18:
                return QUESTION_SCORE;
            case 19:
            case 20:
                // Fill codes are worth QUESTION_FILL2 (1.0) times the int in obj, so an obj of 3
                // returns Utils.mul(1.0, 3).
                return Utils.mul(QUESTION_FILL2, (int) obj);
            default:
                return 0;
        }
    }

    /**
     * 判断该题是否已做 true 已做 false 未做
     */
    public boolean isSubmitQuestion(List<UserSubmitGson.ListBean> submitList, String qid, double score, int addType) {
        // True only when some entry has the same qid ignoring case, the same add_type and exactly
        // the same score; the == comparison on doubles must match to the last bit, so 2.0 against
        // a stored 1.9999999 does not count. A null or empty list gives false, and an entry with a
        // null qid throws NullPointerException. The addType parameter shadows the field, so the
        // shared mode is not consulted.
        if (submitList != null) {
            for (UserSubmitGson.ListBean bean : submitList) {
                if (bean.getQid().equalsIgnoreCase(qid) && bean.getAdd_type() == addType && bean.getScore() == score)
                    return true;
            }
            return false;
        }
        return false;
    }
}
