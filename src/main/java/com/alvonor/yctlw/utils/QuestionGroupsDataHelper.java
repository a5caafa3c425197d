package com.alvonor.yctlw.utils;

import android.content.Context;
import android.support.v4.util.ArraySet;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.ChinaHandwritingChildEntity;
import com.alvonor.yctlw.entity.EnCnQuestionEntity;
import com.alvonor.yctlw.entity.FillEntity;
import com.alvonor.yctlw.entity.PhonicsSpell;
import com.alvonor.yctlw.entity.PhonicsSpellAnswer;
import com.alvonor.yctlw.entity.PinYinEntity;
import com.alvonor.yctlw.entity.QuestionFillEntity;
import com.alvonor.yctlw.entity.QuestionGroupsSpellEntity;
import com.alvonor.yctlw.entity.QuestionModel;
import com.alvonor.yctlw.entity.RecommendQuestionEntity;
import com.alvonor.yctlw.entity.SentenceSortQuestionEntity;
import com.alvonor.yctlw.entity.SentenceWordOptionEntity;
import com.alvonor.yctlw.entity.SentenceWordQuestionEntity;
import com.alvonor.yctlw.entity.SpellEntity;
import com.alvonor.yctlw.entity.SpellModel2Entity;
import com.alvonor.yctlw.entity.WordEnEntity;
import com.alvonor.yctlw.entity.WordQuestionEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.lrc.LrcTimeItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * All members are static. Apart from the public static fields further down, the class keeps no
 * state between calls; any caller can change those fields, and getModelName and getQuestionModels
 * read them, so the same arguments can give different results after the fields change.
 */
public class QuestionGroupsDataHelper {

    /**
     * 单词选义
     *
     * @param words 课程单词
     * @param entities 答题数据
     * @return 单词选义列表
     */
    public static List<WordEnEntity> getWordEnEntities(List<CourseWordUtil> words, List<WordQuestionEntity> entities, String action) {

        // Deduplicates the caller's own list in place, so after this call the list passed in no
        // longer holds repeated words; the loop below then sees each trimmed word text once.
        removeDuplicateWithOrder(words);

        List<WordEnEntity> wordEnEntities = new ArrayList<>();

        for (CourseWordUtil wordUtil : words) {
            // LrcParser.getWordUtil parses the raw course word line using the given action; a line
            // it cannot turn into a word gives null and is skipped, so the result can be shorter
            // than words and only holds words that also match a question below.
            WordUtil word = LrcParser.getWordUtil(wordUtil.getWord(), action);
            if (word == null) {
                continue;
            }

            word.setEn_comment(wordUtil.getEn_comment());
            // An empty or null root sound is replaced by an empty string, so the WordUtil handed
            // on never carries null in that field.
            String root_sound = wordUtil.getRoot_sound();
            if (TextUtils.isEmpty(root_sound)) {
                root_sound = "";
            }

            word.setRoot_sound(root_sound);

            boolean isBack = false;
            // Questions are searched across every group in order. The first question whose word
            // and first meaning match this course word becomes the entry, and isBack stops both
            // loops after that match, so each course word yields at most one WordEnEntity.
            for (WordQuestionEntity questionEntity : entities) {
                for (EnCnQuestionEntity cnQuestionEntity : questionEntity.list) {
                    // Names are compared after trimming both sides. The meaning is compared with
                    // only the first comma-separated part of the trimmed question translation,
                    // e.g. a course meaning "苹果" matches a question translation "苹果,苹果树".
                    if (word.getWordName().trim().equals(cnQuestionEntity.word.trim()) &&
                            word.getWordTranslate().trim().equals(cnQuestionEntity.translate.trim().split(",")[0])) {
                        String qid = cnQuestionEntity.qid;
                        // tId is the last three characters of qid, e.g. a qid ending in "7012"
                        // gives "012"; qid must be at least three characters long, or substring
                        // throws.
                        qid = qid.substring(qid.length() - 3);
                        List<WordUtil> wordUtils = new ArrayList<>();
                        int rPos = 0;

                        // Each option is a list read by position as name, phonogram and
                        // translation. rPos ends as the index of the last option whose name equals
                        // the question word exactly, and stays 0 when none does.
                        for (int i = 0; i < cnQuestionEntity.opt.size(); i++) {
                            WordUtil wordUtil1 = new WordUtil();
                            wordUtil1.setWordName(cnQuestionEntity.opt.get(i).get(0));
                            wordUtil1.setWordPhonogram(cnQuestionEntity.opt.get(i).get(1));
                            wordUtil1.setWordTranslate(cnQuestionEntity.opt.get(i).get(2));
                            wordUtils.add(wordUtil1);
                            if (cnQuestionEntity.word.equals(cnQuestionEntity.opt.get(i).get(0))) {
                                rPos = i;
                            }
                        }

                        // The entity carries the parsed course word, the option words, the
                        // three-character tId, the correct position rPos and the question's audio
                        // url; the other arguments are fixed literals for every entry.
                        WordEnEntity wordEnEntity = new WordEnEntity(word, wordUtils, qid, rPos, -1,
                                false, false, false, 0,cnQuestionEntity.audio_url);

                        wordEnEntities.add(wordEnEntity);
                        // The matched question is removed from its group so no later course word
                        // can match it again. The break right after the removal means the for-each
                        // iterator over questionEntity.list is never advanced once the list has
                        // changed.
                        questionEntity.list.remove(cnQuestionEntity);
                        isBack = true;
                        break;
                    }
                }

                if (isBack) break;
            }
        }

        return wordEnEntities;
    }

    /**
     * 去除重复项
     *
     * @param words 集合
     */
    private static void removeDuplicateWithOrder(List<CourseWordUtil> words) {
        // A null list is left as it is; any other list is changed in place, and the public
        // builders of this class pass their callers' lists straight in.
        if (words == null) return;

        // Keeps the first occurrence of each word by its trimmed text and drops later ones while
        // keeping order, e.g. [a, b, a, c, b] becomes [a, b, c]. The inner loop runs from the end
        // toward i, so removing index j never shifts an index still waiting to be checked. The
        // cost grows with the square of the list length.
        for (int i = 0; i < words.size(); i++) {
            for (int j = words.size() - 1; j > i; j--) {
                if (words.get(i).getWord().trim().equals(words.get(j).getWord().trim())) {
                    words.remove(j);
                }
            }
        }
    }

    /**
     * 句子评测
     *
     * @param sentences 句子列表
     * @return 句子数据转换
     */
    public static List<SentenceQuestionUtil> getSentenceQuestionUtils(List<SentenceWordQuestionEntity> sentences
            , List<CourseWordUtil> words, int source) {

        List<SentenceQuestionUtil> sentenceQuestionUtils = new ArrayList<>();

        for (SentenceWordQuestionEntity wordQuestionEntity : sentences) {
            SentenceQuestionUtil util = new SentenceQuestionUtil();
            // Start and end arrive in seconds and are stored as whole milliseconds; the cast
            // truncates, e.g. 1.2349 seconds becomes 1234.
            util.setStartTime((int) (wordQuestionEntity.start * 1000));
            util.setEndTime((int) (wordQuestionEntity.end * 1000));
            // Both user answer lists start empty: the first belongs to the original option order,
            // the second to the shuffled set that sentenceQuestionUtilsAddTowAnswer builds later.
            util.setUserAnswers(new ArrayList<Integer>());
            util.setUserAnswers2(new ArrayList<Integer>());
            util.setDiff(wordQuestionEntity.diff);

            List<Integer> answers = new ArrayList<>();
            List<WordUtil> wordUtils = new ArrayList<>();
            // Each option keeps only its text, in the translation slot, with name and phonogram
            // empty. sentenceQuestionUtilsAddTowAnswer later reads the part before the first '.'
            // of that text as the option's letter, so option values need the form "A.text".
            for (SentenceWordOptionEntity optionEntity : wordQuestionEntity.opt) {
                WordUtil wordUtil = new WordUtil();
                wordUtil.setWordName("");
                wordUtil.setWordPhonogram("");
                wordUtil.setWordTranslate(optionEntity.val);
                wordUtils.add(wordUtil);
            }
            util.setOptions(wordUtils);
            util.setSentenceId(wordQuestionEntity.sid);
            util.setEnContent(wordQuestionEntity.lrc.en);
            util.setCnContent(wordQuestionEntity.lrc.cn);
            util.setCommentContent(wordQuestionEntity.lrc.comment);
            util.setMakeContent(wordQuestionEntity.lrc.make);
            // tId gets the last three characters of qid, while sId keeps the whole qid.
            String qid = wordQuestionEntity.qid;
            qid = qid.substring(qid.length() - 3);
            util.settId(qid);
            util.setRate(wordQuestionEntity.rate);
            util.setsId(wordQuestionEntity.qid);
            util.setRights(wordQuestionEntity.right);

            // Splitting on the empty string breaks rpos into one-character strings; getAnswers
            // skips any empty strings, e.g. rpos "AC" gives the answers [0, 2].
            String[] split = wordQuestionEntity.rpos.split("");
            getAnswers(split, answers);

            util.setRpos(wordQuestionEntity.rpos);
            util.setAnswers(answers);
            sentenceQuestionUtils.add(util);
        }

        // The second, shuffled option set is added to every sentence before any filtering, so both
        // the filtered and the unfiltered results carry it.
        sentenceQuestionUtils = sentenceQuestionUtilsAddTowAnswer(sentenceQuestionUtils);

        // With source 0 only sentences whose make content names a course word are kept; any other
        // source returns every sentence.
        if (source == 0) {
            List<SentenceQuestionUtil> sentenceQuestionUtilList = new ArrayList<>();
            for (SentenceQuestionUtil questionUtil : sentenceQuestionUtils) {
                // Spaces are removed and the text lower-cased so a course word matches regardless
                // of spacing or case. The test is a plain substring match, so "cat" also matches
                // inside "category".
                String content = questionUtil.getMakeContent().replace(" ", "").toLowerCase();
                if (!TextUtils.isEmpty(content)) {
                    content = content.replace(" ", "").toLowerCase();
                    for (CourseWordUtil wordUtil : words) {
                        String word = wordUtil.getWord();
                        // Only course words containing '[' take part; the text before the first
                        // '[' is the word, with spaces removed and lower-cased, e.g. "ice cream ["
                        // gives "icecream". The break keeps a sentence from being added once per
                        // matching word.
                        if (!TextUtils.isEmpty(word) && word.contains("[")) {
                            word = word.split("\\[")[0].replace(" ", "").toLowerCase();
                            if (content.contains(word)) {
                                sentenceQuestionUtilList.add(questionUtil);
                                break;
                            }
                        }
                    }
                }
            }

            return sentenceQuestionUtilList;
        }

        return sentenceQuestionUtils;
    }

    /**
     * Appends the 0-based index of each letter A to F, in either case, to answers in input order;
     * empty strings and any other text are ignored, e.g. ["", "b", "x", "D"] adds 1 and 3. answers
     * is changed in place and is not cleared first.
     */
    private static void getAnswers(String[] split, List<Integer> answers) {
        for (String s2 : split) {
            if (!TextUtils.isEmpty(s2)) {
                switch (s2) {
                    case "A":
                    case "a":
                        answers.add(0);
                        break;
                    case "B":
                    case "b":
                        answers.add(1);
                        break;
                    case "C":
                    case "c":
                        answers.add(2);
                        break;
                    case "D":
                    case "d":
                        answers.add(3);
                        break;
                    case "E":
                    case "e":
                        answers.add(4);
                        break;
                    case "F":
                    case "f":
                        answers.add(5);
                        break;
                }
            }
        }
    }

    /**
     * 句子评测：生成第二套打乱顺序的选项和答案
     */

    public static List<SentenceQuestionUtil> sentenceQuestionUtilsAddTowAnswer(List<SentenceQuestionUtil> sentenceQuestionUtils) {
        // Six labels limit the relabelled set to six options; ABC[j] is the label an option
        // receives at its new position j.
        String[] ABC = {"A", "B", "C", "D", "E", "F"};

        for (SentenceQuestionUtil util : sentenceQuestionUtils) {

            List<Integer> answers2 = new ArrayList<>();

            List<WordUtil> optionsUtils = null;
            try {
                // Shuffling and relabelling below work on the list returned by Utils.deepCopy, not
                // on the list held by getOptions, and that list is stored as the second option
                // set.
                optionsUtils = Utils.deepCopy(util.getOptions());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            Collections.shuffle(optionsUtils);   //打乱选项顺序
            String rpos = util.getRpos();
            if (TextUtils.isEmpty(rpos)) rpos = "";
            char[] chars = rpos.trim().toCharArray();
            StringBuilder builder = new StringBuilder();

            // For each correct letter in rpos the shuffled list is searched for the option whose
            // text before its first '.' equals that letter, and the label of its new position is
            // appended. Example: options A.cat, B.dog, C.pig with rpos "B", shuffled to C.pig,
            // A.cat, B.dog: "B" is found at position 2, so the new answer is "C".
            for (char c : chars) {
                for (int j = 0; j < optionsUtils.size(); j++) {
                    String opt = optionsUtils.get(j).getWordTranslate();
                    opt = opt.substring(0, opt.indexOf("."));
                    if (String.valueOf(c).equals(opt)) {
                        builder.append(ABC[j]);
                        break;
                    }
                }
            }

            // Every shuffled option is then relabelled by position, keeping its text from the
            // first '.' on; in the example the list becomes A.pig, B.cat, C.dog, so the correct
            // dog is now "C". This must run after the search loop, which still needs the old
            // labels.
            for (int i = 0; i < optionsUtils.size(); i++) {
                String wordTranslate = optionsUtils.get(i).getWordTranslate();
                String choice = ABC[i] + wordTranslate.substring(wordTranslate.indexOf("."));
                optionsUtils.get(i).setWordTranslate(choice);
            }

            String answer2 = builder.toString();

            // answer2 is turned into indices the same way as the first set, e.g. "C" gives [2].
            String[] split2 = answer2.split("");
            getAnswers(split2, answers2);

            util.setAnswers2(answers2);   //正确答案集合2
            util.setOptions2(optionsUtils);    //选项集合2
            util.setRpos2(answer2);    //正确答案拼接字符2
        }

        return sentenceQuestionUtils;
    }

    /**
     * Adds a sentence to, or removes it from, the stored group for this course, lesson, number,
     * difficulty and question type; read and write pass the same key arguments in the same order,
     * so the group is rewritten where it was read.
     */
    public static void addOrRemoveErrorSentenceQuestionUtil(Context context, String courseType
            , String lessonId, int q_type, int t_type, String diff, SentenceQuestionUtil sentenceQuestionUtil, boolean isAddGroup, String no) {
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(context, courseType, lessonId, no, diff, 1, q_type, t_type);
        SentenceOverallWordUtil sentenceOverallWordUtil = null;
        // With nothing stored yet an empty group is built, with four empty answer sets and an
        // empty sentence list; otherwise the stored JSON is parsed.
        if (TextUtils.isEmpty(questionGroups)) {
            sentenceOverallWordUtil = new SentenceOverallWordUtil();
            sentenceOverallWordUtil.setTrueAnswer(new ArraySet<>());
            sentenceOverallWordUtil.setErrorAnswer(new ArraySet<>());
            sentenceOverallWordUtil.setTrueAnswer2(new ArraySet<>());
            sentenceOverallWordUtil.setErrorAnswer2(new ArraySet<>());
            sentenceOverallWordUtil.setSentenceQuestionUtils(new ArrayList<SentenceQuestionUtil>());
        } else {
            sentenceOverallWordUtil = GsonUtils.stringToBean(questionGroups, SentenceOverallWordUtil.class);
        }

        // If GsonUtils.stringToBean gives null for the stored text, the call ends with nothing
        // written.
        if (sentenceOverallWordUtil == null) return;

        // Removal drops only the first entry with the same sentence id; when none matches, the
        // group is written back unchanged.
        if (!isAddGroup) {
            for (int i = 0; i < sentenceOverallWordUtil.getSentenceQuestionUtils().size(); i++) {
                if (sentenceOverallWordUtil.getSentenceQuestionUtils().get(i).getSentenceId().equals(sentenceQuestionUtil.getSentenceId())) {
                    sentenceOverallWordUtil.getSentenceQuestionUtils().remove(i);
                    break;
                }
            }
        } else {

            // A sentence already in the group is not added a second time, and the call returns
            // without writing.
            for (SentenceQuestionUtil questionUtil1 : sentenceOverallWordUtil.getSentenceQuestionUtils()) {
                if (questionUtil1.getSentenceId().equals(sentenceQuestionUtil.getSentenceId())) {
                    return;
                }
            }

            // A new object is filled from the given sentence so the stored entry starts
            // unanswered: both user answer lists are new and empty and the score is 0, while
            // content, options, answers, timing, rate and ids are taken over. The answer and
            // option lists are passed on as the same list objects, not copied.
            SentenceQuestionUtil sentenceQuestionUtil2 = new SentenceQuestionUtil();
            sentenceQuestionUtil2.setAnswers(sentenceQuestionUtil.getAnswers());
            sentenceQuestionUtil2.setCnContent(sentenceQuestionUtil.getCnContent());
            sentenceQuestionUtil2.setEnContent(sentenceQuestionUtil.getEnContent());
            sentenceQuestionUtil2.setMakeContent(sentenceQuestionUtil.getMakeContent());
            sentenceQuestionUtil2.setCommentContent(sentenceQuestionUtil.getCommentContent());
            sentenceQuestionUtil2.setEndTime(sentenceQuestionUtil.getEndTime());
            sentenceQuestionUtil2.setOptions(sentenceQuestionUtil.getOptions());
            sentenceQuestionUtil2.setRate(sentenceQuestionUtil.getRate());
            sentenceQuestionUtil2.setSentenceId(sentenceQuestionUtil.getSentenceId());
            sentenceQuestionUtil2.setStartTime(sentenceQuestionUtil.getStartTime());
            sentenceQuestionUtil2.settId(sentenceQuestionUtil.gettId());
            sentenceQuestionUtil2.setUserAnswers(new ArrayList<Integer>());
            sentenceQuestionUtil2.setUserAnswers2(new ArrayList<Integer>());
            sentenceQuestionUtil2.setRpos(sentenceQuestionUtil.getRpos());
            sentenceQuestionUtil2.setScore(0);  //句子得分清零


            // New sentences are appended to the end of the list.
            sentenceOverallWordUtil.getSentenceQuestionUtils().add(sentenceQuestionUtil2);
        }

        // The whole group, changed or not, is serialized and saved back under the same key.
        SharedPreferencesUtil.setQuestionGroups(context, courseType, lessonId, no, diff, 1, q_type, GsonUtils.objectToString(sentenceOverallWordUtil), t_type);
    }

    /**
     * Adds a fill question to, or removes it from, the stored fill group, matching entries on
     * title and tId together.
     */
    public static void addOrRemoveQuestionFillUtil(Context context, String diff, String courseType, String lessonId, int q_type, int type, String no, QuestionFillEntity fillEntity, boolean isAddGroup) {
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(context, courseType, lessonId, no, diff, 1, q_type, type);

        // Stored text that does not contain "testPosition" is treated as if nothing were stored,
        // so only JSON holding that field is parsed as a FillEntity and anything else is replaced
        // on the next write.
        if (!TextUtils.isEmpty(questionGroups) && !questionGroups.contains("testPosition")) {
            questionGroups = "";
        }

        FillEntity fillEntity1 = null;

        if (!TextUtils.isEmpty(questionGroups)) {
            fillEntity1 = GsonUtils.stringToBean(questionGroups, FillEntity.class);
        }

        if (!isAddGroup) {
            // Removing from a group that does not exist ends the call without writing.
            if (fillEntity1 == null) return;

            QuestionFillEntity removeFillEntity = null;
            // An entry matches when both its title and tId equal the given question's; only the
            // first match is removed.
            for (QuestionFillEntity entity : fillEntity1.getFillEntities()) {
                if (entity.getTitle().equals(fillEntity.getTitle()) && entity.gettId().equals(fillEntity.gettId())) {
                    removeFillEntity = entity;
                    break;
                }
            }

            if(removeFillEntity != null) {
                fillEntity1.getFillEntities().remove(removeFillEntity);
            }

            // An emptied group is set to null before saving, and a saved position that now points
            // past the end goes back to 0, e.g. three entries with position 2 lose one, leaving
            // size 2 <= 2, so the position becomes 0.
            if(fillEntity1.getFillEntities().size() == 0){
                fillEntity1 = null;
            }else if(fillEntity1.getFillEntities().size() <= fillEntity1.getPosition()){
                fillEntity1.setPosition(0);
            }

        } else {

            if (fillEntity1 == null) {
                fillEntity1 = new FillEntity();
                fillEntity1.setFillEntities(new ArrayList<QuestionFillEntity>());
            }

            List<QuestionFillEntity> fillEntities = fillEntity1.getFillEntities();

            // isFind stays true only when no stored entry has the same title and tId, that is when
            // the question is new to the group.
            boolean isFind = true;
            if (fillEntities.size() > 0) {
                for (QuestionFillEntity entity : fillEntities) {
                    if (entity.getTitle().equals(fillEntity.getTitle()) && entity.gettId().equals(fillEntity.gettId())) {
                        isFind = false;
                        break;
                    }
                }
            }

            if (isFind) {
                // The stored copy takes the question's parse, tId, title, answer, times, titles
                // and rate, but gets one empty user answer for each answer slot of the given
                // question, so it is shown unanswered.
                QuestionFillEntity questionFillEntity = new QuestionFillEntity();
                questionFillEntity.setParse(fillEntity.getParse());
                questionFillEntity.settId(fillEntity.gettId());
                questionFillEntity.setTitle(fillEntity.getTitle());
                questionFillEntity.setAnswer(fillEntity.getAnswer());
                questionFillEntity.setTimes(fillEntity.getTimes());
                questionFillEntity.setTitles(fillEntity.getTitles());
                questionFillEntity.setRate(fillEntity.getRate());
                List<String> myAnswers = new ArrayList<>();
                for (int i = 0; i < fillEntity.getMyAnswers().size(); i++) {
                    myAnswers.add("");
                }

                questionFillEntity.setMyAnswers(myAnswers);
                fillEntities.add(questionFillEntity);
            }

        }

        // Serializes the group; after a removal that emptied it, GsonUtils.objectToString receives
        // null.
        SharedPreferencesUtil.setQuestionGroups(context, courseType, lessonId, no, diff, 1, q_type,
                GsonUtils.objectToString(fillEntity1), type);
    }

    /**
     * Same add or remove pattern for choice questions, matched by title alone; read and write pass
     * diff, no, then type before q_type in the same order, so the group is rewritten where it was
     * read.
     */
    public static void addOrRemoveQuestionUtils(Context context, String courseType, String lessonId, int q_type, int type, String no, QuestionUtils questionUtils, boolean isAddGroup, String diff) {
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(context, courseType, lessonId, diff, no, 1, type, q_type);

        // The stored text is handed to GsonUtils even when empty; a null result is replaced by a
        // fresh group with four empty answer sets and an empty question list.
        RecommendQuestionEntity recommendQuestionEntity = GsonUtils.stringToBean(questionGroups, RecommendQuestionEntity.class);
        if (recommendQuestionEntity == null) {
            recommendQuestionEntity = new RecommendQuestionEntity();
            recommendQuestionEntity.setTrueAnswer(new ArraySet<>());
            recommendQuestionEntity.setErrorAnswer(new ArraySet<>());
            recommendQuestionEntity.setTrueAnswer2(new ArraySet<>());
            recommendQuestionEntity.setErrorAnswer2(new ArraySet<>());
            recommendQuestionEntity.setQuestionUtils(new ArrayList<QuestionUtils>());
        }

        if (!isAddGroup) {
            for (int i = 0; i < recommendQuestionEntity.getQuestionUtils().size(); i++) {
                // Only the first entry with an equal title is removed; a group without it is
                // written back unchanged.
                if (recommendQuestionEntity.getQuestionUtils().get(i).getTitle().equals(questionUtils.getTitle())) {
                    recommendQuestionEntity.getQuestionUtils().remove(i);
                    break;
                }
            }
        } else {

            for (QuestionUtils questionUtils1 : recommendQuestionEntity.getQuestionUtils()) {
                if (questionUtils1.getTitle().equals(questionUtils.getTitle())) {
                    return;
                }
            }

            // The copy takes answer, options, times, tId, rate, parse and title, and starts with
            // -1 in both myAnswer fields.
            QuestionUtils questionUtils2 = new QuestionUtils();
            questionUtils2.setAnswer(questionUtils.getAnswer());
            questionUtils2.setOption(questionUtils.getOption());
            questionUtils2.setTimes(questionUtils.getTimes());
            questionUtils2.settId(questionUtils.gettId());
            questionUtils2.setRate(questionUtils.getRate());
            questionUtils2.setParse(questionUtils.getParse());
            questionUtils2.setTitle(questionUtils.getTitle());
            questionUtils2.setMyAnswer(-1);
            questionUtils2.setMyAnswer2(-1);
            // New questions are inserted at the front, so the group lists the latest addition
            // first.
            recommendQuestionEntity.getQuestionUtils().add(0, questionUtils2);
        }

        SharedPreferencesUtil.setQuestionGroups(context, courseType, lessonId,
                diff, no, 1, type, GsonUtils.objectToString(recommendQuestionEntity),
                q_type);
    }

    /**
     * 句子听译
     *
     * @param gxt  lrc歌词
     * @param time 句子ID前缀
     * @return 句子听译数据
     */
    public static List<SentenceOverallFill> getSentenceOverallFill(LrcBean gxt, String time) {
        // tId counts only the sentences that are kept, so the first kept sentence gets
        // Utils.getThreeDigits(0) whatever its item position.
        int tId = 0;

        List<SentenceOverallFill> sentenceOverallFills = new ArrayList<>();
        if (gxt != null) {
            // The first and last lyric items are skipped: the loop covers indices 1 to size-2, so
            // every item it reads has a following item.
            for (int pos = 1; pos < gxt.items.size() - 1; pos++) {
                LrcTimeItem item = gxt.items.get(pos);
                String content = item.content;
                // A line becomes a fill question only when, after HTML removal, it is non-empty,
                // holds '{', '}', '[', ']' and '|', and splitting it on '#' gives at most four
                // pieces.
                content = LrcParser.getRemoveHtml(content);
                String[] split0 = content.split("#");

                if (!TextUtils.isEmpty(content) && content.contains("{") && content.contains("}") && content.contains("[") && content.contains("]") && content.contains("|") && split0.length - 1 < 4) {
                    SentenceOverallFill sentenceOverallFill = new SentenceOverallFill();
                    List<String> titles = new ArrayList<>();
                    List<String> answers = new ArrayList<>();
                    List<String> userAnswers = new ArrayList<>();
                    List<String> userAnswers2 = new ArrayList<>();
                    // Titles always start with a single-space entry before the sentence's shown
                    // words and blanks.
                    titles.add(" ");

                    // The sentence id is the given prefix followed by Utils.getFourDigits of the
                    // 1-based item number pos + 1.
                    sentenceOverallFill.setSentenceId(time + Utils.getFourDigits(pos + 1));
                    String s = Utils.getThreeDigits(tId++);
                    sentenceOverallFill.settId(s);

                    // Only the part before the first '|' is read. It is cut at each '}', and in
                    // each piece the text before '{' is the run of words leading up to an
                    // annotated word.
                    String[] split = content.split("\\|");
                    String[] split1 = split[0].split("\\}"); //英文句部分
                    for (String string : split1) {
                        if (string.contains("{")) {
                            string = string.split("\\{")[0];
                            // With '#' marks, each "##" first becomes "***" and the text is split
                            // on single '#'. A piece holding "***" loses the marker and each of
                            // its space-separated words becomes a blank, with the word as answer
                            // and empty user answers in both lists; every other piece gives shown
                            // words.
                            if (string.contains("#")) {
                                string = string.replace("##", "***"); //## 包住的是需要填写的部分
                                String[] ss = string.split("#");
                                for (String s0 : ss) {
                                    if (s0.contains("***")) {
                                        s0 = s0.replace("***", "").trim();
                                        String[] letters = s0.split(" ");
                                        if (letters.length > 1) {
                                            for (String letter : letters) {
                                                answers.add(letter);
                                                titles.add("___");
                                                userAnswers.add("");
                                                userAnswers2.add("");
                                            }
                                        } else {
                                            answers.add(s0);
                                            titles.add("___");
                                            userAnswers.add("");
                                            userAnswers2.add("");
                                        }
                                    } else {
                                        String[] letters = s0.split(" ");
                                        for (String letter : letters) {
                                            if (!TextUtils.isEmpty(letter)) titles.add(letter);
                                        }
                                    }
                                }
                            } else {
                                String[] split2 = string.trim().split(" ");
                                for (int i = 0; i < split2.length; i++) {
                                    if (i == split2.length - 1) {
                                        answers.add(split2[i]);
                                        titles.add("___");
                                        userAnswers.add("");
                                        userAnswers2.add("");
                                    } else {
                                        if (!TextUtils.isEmpty(split2[i])) titles.add(split2[i]);
                                    }
                                }
                            }
                        } else {
                            // A piece without '{', such as text after the last '}', contributes
                            // shown words only; empty strings from doubled spaces are dropped.
                            String[] letters = string.split(" ");
                            for (String letter : letters) {
                                if (!TextUtils.isEmpty(letter)) titles.add(letter);
                            }
                        }
                    }

                    sentenceOverallFill.setStartTime(item.time);
                    // The end time is the start time of the following lyric item.
                    if ((pos + 1) == gxt.items.size()) {
                        sentenceOverallFill.setEndTime(-1);
                    } else {
                        sentenceOverallFill.setEndTime(gxt.items.get(pos + 1).time);
                    }

                    // answers, userAnswers and userAnswers2 hold one entry per blank, while titles
                    // hold the shown words with "___" standing for each blank, in sentence order.
                    sentenceOverallFill.setAnswers(answers);
                    sentenceOverallFill.setTitles(titles);
                    sentenceOverallFill.setUserAnswers(userAnswers);
                    sentenceOverallFill.setUserAnswers2(userAnswers2);
                    sentenceOverallFills.add(sentenceOverallFill);
                }
            }
        }

        return sentenceOverallFills;
    }

    //只保留包含课程单词的句子
    public static List<SentenceOverallFill> getSentenceOverallFill(List<SentenceOverallFill> sentenceOverallFills
            , List<CourseWordUtil> words, int source) {
        // Only source 0 filters; when the sentence list or the word list is null, the list is
        // returned as given.
        if (source == 0) {
            if (sentenceOverallFills == null || words == null) return sentenceOverallFills;

            List<SentenceOverallFill> fills = new ArrayList<>();

            for (SentenceOverallFill fill : sentenceOverallFills) {
                String makeContent = fill.getMakeContent();
                // getWordUtils turns each line of the make content that holds '[' into a parsed
                // word; a fill is kept when any of those words equals a course word's name,
                // ignoring case and surrounding spaces.
                List<WordUtil> wordUtils = getWordUtils(makeContent);
                boolean isAdd = false;   //是否添加过了

                for (WordUtil wordUtil : wordUtils) {   //循环任意单词
                    for (CourseWordUtil courseWordUtil : words) {
                        // Course words are parsed with an empty action here; those that give null
                        // cannot match and are passed over.
                        WordUtil wordUtil2 = LrcParser.getWordUtil(courseWordUtil.getWord(), "");
                        if (wordUtil2 != null) {
                            if (wordUtil.getWordName().trim().equalsIgnoreCase(wordUtil2.getWordName().trim())) {
                                fills.add(fill);
                                isAdd = true;
                            }
                        }

                        // isAdd breaks both loops after the first match, so each fill is added at
                        // most once.
                        if (isAdd) break;
                    }

                    if (isAdd) break;
                }
            }

            return fills;
        }

        return sentenceOverallFills;
    }

    /**
     * Adds a fill sentence to, or removes it from, the stored listening-fill group, matching
     * entries by sentence id.
     */
    public static void addOrRemoveErrorFillQuestionUtil(Context context, String courseType, String lessonId, int q_type, int type, String no, SentenceOverallFill fill, boolean isAddGroup, String diff) {
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(context, courseType, lessonId, diff, no, 1, q_type, type);
        SentenceOverallFillUtil fillUtil = GsonUtils.stringToBean(questionGroups, SentenceOverallFillUtil.class);
        // With nothing stored, a removal returns without writing, while an addition starts a new
        // group with an empty list.
        if (fillUtil == null) {
            if (!isAddGroup) return;
            fillUtil = new SentenceOverallFillUtil();
            fillUtil.setSentenceOverallFills(new ArrayList<SentenceOverallFill>());
        }

        if (!isAddGroup) {
            SentenceOverallFill fill2 = null;
            for (SentenceOverallFill overallFill : fillUtil.getSentenceOverallFills()) {
                if (overallFill.getSentenceId().equals(fill.getSentenceId())) {
                    fill2 = overallFill;
                    break;
                }
            }

            // When no entry has the sentence id, fill2 stays null and the list's remove finds no
            // null element, so the list stays as it was and is written back unchanged.
            fillUtil.getSentenceOverallFills().remove(fill2);
        } else {

            for (SentenceOverallFill overallFill : fillUtil.getSentenceOverallFills()) {
                if (overallFill.getSentenceId().equals(fill.getSentenceId())) {
                    return;
                }
            }

            // The stored copy shares content, answers, titles and timing with the given fill, but
            // its user answers are a new list of the same length filled with empty strings, so
            // blanking them leaves the given fill's answers alone.
            SentenceOverallFill overallFill = new SentenceOverallFill();
            overallFill.settId(fill.gettId());
            overallFill.setMakeContent(fill.getMakeContent());
            overallFill.setEnContent(fill.getEnContent());
            overallFill.setCommentContent(fill.getCommentContent());
            overallFill.setCnContent(fill.getCnContent());
            overallFill.setAnswers(fill.getAnswers());
            overallFill.setStartTime(fill.getStartTime());
            overallFill.setEndTime(fill.getEndTime());
            overallFill.setSentenceId(fill.getSentenceId());
            overallFill.setRate(fill.getRate());
            overallFill.setTitles(fill.getTitles());
            List<String> userAnswers = new ArrayList<>(fill.getUserAnswers());
            for (int i = 0; i < userAnswers.size(); i++) {
                userAnswers.set(i, "");
            }

            overallFill.setUserAnswers(userAnswers);
            // New sentences are inserted at the front of the group.
            fillUtil.getSentenceOverallFills().add(0, overallFill);
        }

        SharedPreferencesUtil.setQuestionGroups(context, courseType, lessonId, diff, no, 1, q_type, GsonUtils.objectToString(fillUtil), type);
    }

    /**
     * 排序听译数据
     *
     * @param entities 排序听译句子数据
     * @return 句子排序
     */
    public static List<SentenceSortUtil> getSentenceSortUtil(List<SentenceSortQuestionEntity> entities, int clozeOpt, String diff, List<CourseWordUtil> courseWords, int source,String courseType) {
        // A null entity list gives null, not an empty list.
        if (entities == null) return null;

        List<SentenceSortUtil> sentenceSortUtils = new ArrayList<>();

        for (SentenceSortQuestionEntity sortQuestionEntity : entities) {
            SentenceSortUtil util = new SentenceSortUtil();
            util.setSentenceId(sortQuestionEntity.sid);
            // Times are converted from seconds to whole milliseconds, truncating any fraction of a
            // millisecond.
            util.setStartTime((int) (sortQuestionEntity.start * 1000));
            util.setEndTime((int) (sortQuestionEntity.end * 1000));
            util.setCnContent(sortQuestionEntity.lrc.cn);
            util.setCommentContent(sortQuestionEntity.lrc.comment);
            util.setMakeContent(sortQuestionEntity.lrc.make);
            util.setEnContent(sortQuestionEntity.lrc.en);
            util.setDiff(sortQuestionEntity.diff);
            String qid = sortQuestionEntity.qid;
            qid = qid.substring(qid.length() - 3);
            util.settId(qid);
            List<String> word = new ArrayList<>();
            List<String> word2 = new ArrayList<>();

            // For courseType "0215" the tiles come from the Chinese text instead of the server's
            // word list: the text is split into single characters and then cut into runs of nearly
            // equal length. The result replaces sortQuestionEntity.word on the caller's entity, so
            // the caller sees the new list too.
            if (courseType.equals("0215")){
                List<String> stringList = new ArrayList<>();
                String[] split = sortQuestionEntity.lrc.cn.split("");
                for (String s : split) {
                    if (!TextUtils.isEmpty(s)){
                        stringList.add(s);
                    }
                }

                List<String> stringList2 = new ArrayList<>();
                StringBuilder stringBuilder = new StringBuilder();
                // Texts of one or two characters stay as single characters. Three to five
                // characters give two runs cut at size/2, six to ten give three runs cut at size/3
                // and size/3*2, and so on up to six runs for 21 or more; e.g. seven characters are
                // cut at 2 and 4 into runs of 2, 2 and 3.
                if (stringList.size() > 2) {
                    if (stringList.size() < 6) {
                        for (int i = 0; i < stringList.size(); i++) {
                            // A '+' is written before each cut character and the joined text is
                            // then split on '+', so each '+' marks the start of a new run.
                            if (i == stringList.size() / 2) {
                                stringBuilder.append("+");
                                stringBuilder.append(stringList.get(i));
                            }else {
                                stringBuilder.append(stringList.get(i));
                            }
                        }

                        // Arrays.asList gives a fixed-size list, which the code below only reads
                        // and copies.
                        stringList = Arrays.asList(stringBuilder.toString().split("\\+"));
                    }else if (stringList.size() < 11) {
                        for (int i = 0; i < stringList.size(); i++) {
                            if (i == stringList.size() / 3 || i == stringList.size() / 3 * 2) {
                                stringBuilder.append("+");
                                stringBuilder.append(stringList.get(i));
                            }else {
                                stringBuilder.append(stringList.get(i));
                            }
                        }

                        stringList = Arrays.asList(stringBuilder.toString().split("\\+"));
                    }else if (stringList.size() < 16) {
                        for (int i = 0; i < stringList.size(); i++) {
                            if (i == stringList.size() / 4 || i == stringList.size() / 4 * 2 || i == stringList.size() / 4 * 3) {
                                stringBuilder.append("+");
                                stringBuilder.append(stringList.get(i));
                            }else {
                                stringBuilder.append(stringList.get(i));
                            }
                        }

                        stringList = Arrays.asList(stringBuilder.toString().split("\\+"));
                    }else if (stringList.size() < 21) {
                        for (int i = 0; i < stringList.size(); i++) {
                            if (i == stringList.size() / 5 || i == stringList.size() / 5 * 2 || i == stringList.size() / 5 * 3 || i == stringList.size() / 5 * 4) {
                                stringBuilder.append("+");
                                stringBuilder.append(stringList.get(i));
                            }else {
                                stringBuilder.append(stringList.get(i));
                            }
                        }

                        stringList = Arrays.asList(stringBuilder.toString().split("\\+"));
                    }else {
                        for (int i = 0; i < stringList.size(); i++) {
                            if (i == stringList.size() / 6 || i == stringList.size() / 6 * 2 || i == stringList.size() / 6 * 3 || i == stringList.size() / 6 * 4 || i == stringList.size() / 6 * 5) {
                                stringBuilder.append("+");
                                stringBuilder.append(stringList.get(i));
                            }else {
                                stringBuilder.append(stringList.get(i));
                            }
                        }

                        stringList = Arrays.asList(stringBuilder.toString().split("\\+"));
                    }
                }

                sortQuestionEntity.word = stringList;
            }

            // The entity's word list is copied before toArray; string then holds the tiles in
            // their correct order and stands as the answer order unless merging replaces it.
            List<String> words = new ArrayList<>(sortQuestionEntity.word);
            String[] string = words.toArray(new String[0]);
            // When clozeOpt is 0 and there are more than 12 words, neighbouring words are glued
            // with "&+" from the end of the sentence so fewer tiles remain; with any other
            // clozeOpt every word stays its own tile.
            if (clozeOpt == 0) {
                if (sortQuestionEntity.word.size() > 12) {
                    String wordStr = ""; //拼接后的字符
                    // 13 to 24 words: size-12 pairs are made from the end and the earlier words
                    // stay single, giving 12 tiles, e.g. 15 words give 3 pairs and 9 singles.
                    if (sortQuestionEntity.word.size() < 25) {
                        int count = sortQuestionEntity.word.size() - 12;
                        for (int i = sortQuestionEntity.word.size() - 1; i >= 0; i--) {
                            if (count == 0) {
                                wordStr = sortQuestionEntity.word.get(i) + " " + wordStr;
                                continue;
                            }
                            wordStr = sortQuestionEntity.word.get(i - 1) + "&+" + sortQuestionEntity.word.get(i) + " " + wordStr;
                            count--;
                            // i is stepped back once more because the word at i-1 was already used
                            // in the pair.
                            i--;
                        }
                    } else if (sortQuestionEntity.word.size() >= 25 && sortQuestionEntity.word.size() < 37) {
                        // 25 to 36 words: size-24 triples are made from the end, then pairs for
                        // the rest. The words left after the triples number 72 - 2*size, which is
                        // always even, so pairing ends exactly at index 0 and there are 12 tiles,
                        // e.g. 27 words give 3 triples and 9 pairs.
                        int count = sortQuestionEntity.word.size() - 24;
                        for (int i = sortQuestionEntity.word.size() - 1; i >= 0; i--) {
                            if (count == 0) {
                                wordStr = sortQuestionEntity.word.get(i - 1) + "&+" + sortQuestionEntity.word.get(i) + " " + wordStr;
                                i--;
                                continue;
                            }
                            wordStr = sortQuestionEntity.word.get(i - 2) + "&+" + sortQuestionEntity.word.get(i - 1) + "&+" + sortQuestionEntity.word.get(i) + " " + wordStr;
                            count--;
                            i = i - 2;
                        }
                    } else if (sortQuestionEntity.word.size() >= 37) {
                        // 37 or more words: 12 triples from the end and singles for the rest,
                        // giving size-24 tiles, e.g. 40 words give 16.
                        int count = 12;
                        for (int i = sortQuestionEntity.word.size() - 1; i >= 0; i--) {
                            if (count == 0) {
                                wordStr = sortQuestionEntity.word.get(i) + " " + wordStr;
                                continue;
                            }
                            wordStr = sortQuestionEntity.word.get(i - 2) + "&+" + sortQuestionEntity.word.get(i - 1) + "&+" + sortQuestionEntity.word.get(i) + " " + wordStr;
                            count--;
                            i = i - 2;
                        }
                    }
                    // Tiles are separated by single spaces in wordStr, so splitting on ' '
                    // recovers them, with "&+" still inside merged tiles.
                    String[] split = wordStr.trim().split(" ");
                    string = split;
                }
            }

            // isCn is true only for diff "17" with fewer than five tiles; each tile is then broken
            // into single characters below.
            boolean isCn = ("17".equals(diff)) && string.length < 5; //是否日语5个字以内
            LogUtil.d("----" + isCn + "---" + Arrays.toString(string));

            for (String s : string) {
                // "&+" becomes two spaces, so merged words show as one tile with a visible gap.
                s = s.replace("&+", "  ");
                if (isCn) {
                    char[] ch = s.toCharArray();
                    // A one-character string is never empty, so every character, spaces included,
                    // becomes its own option and answer.
                    for (char c : ch) {
                        if (!TextUtils.isEmpty(String.valueOf(c))) {
                            word.add(String.valueOf(c));
                            word2.add(String.valueOf(c));
                        }
                    }
                } else {
                    word.add(s);
                    word2.add(s);
                }
            }

            // word2 keeps the correct order as the answers, while word is shuffled to become the
            // options; both hold the same strings.
            util.setAnswers(word2);
            Collections.shuffle(word);
            util.setOptions(word);  //新的选项
            util.setRate(sortQuestionEntity.rate);

            // Four separate submit flags, user answer lists and selected option lists start
            // cleared.
            util.setIsSubmit(false); //提交状态
            util.setSubmit2(false);
            util.setSubmit3(false);
            util.setSubmit4(false);

            util.setUserAnswers(new ArrayList<String>());
            util.setUserAnswers2(new ArrayList<String>());
            util.setUserAnswers3(new ArrayList<String>());
            util.setUserAnswers4(new ArrayList<String>());

            util.setSelectOption(new ArrayList<Integer>());
            util.setSelectOption2(new ArrayList<Integer>());
            util.setSelectOption3(new ArrayList<Integer>());
            util.setSelectOption4(new ArrayList<Integer>());
            sentenceSortUtils.add(util);
        }
        // With source 0, a sentence is kept when a word parsed from its make content matches a
        // course word on both name (trimmed, ignoring case) and translation (ignoring case); the
        // other filters in this class compare names only.
        if (source == 0) {

            List<SentenceSortUtil> sentenceSortUtilList = new ArrayList<>();

            for (SentenceSortUtil sortUtil : sentenceSortUtils) {
                String content = sortUtil.getMakeContent();
                List<WordUtil> wordUtils = getWordUtils(content);
                boolean isAdd = false;   //是否添加过了

                // The label lets a match leave both loops at once, so each sentence is added at
                // most once.
                frist:
                for (WordUtil wordUtil : wordUtils) {   //循环任意单词
                    for (CourseWordUtil courseWordUtil : courseWords) {
                        WordUtil wordUtil2 = LrcParser.getWordUtil(courseWordUtil.getWord(), "");
                        if (wordUtil2 != null) {
                            if (wordUtil.getWordName().trim().equalsIgnoreCase(wordUtil2.getWordName().trim())
                                    && wordUtil.getWordTranslate().equalsIgnoreCase(wordUtil2.getWordTranslate())) {
                                sentenceSortUtilList.add(sortUtil);
                                isAdd = true;
                            }
                        }

                        if (isAdd) break frist;
                    }

                    if (isAdd) break frist;
                }
            }

            return sentenceSortUtilList;
        }

        return sentenceSortUtils;
    }

    /**
     * 把句子或者一段英文内容进行拆成单词列表
     *
     * @param content 句子或者一段内容
     * @return 分割的单词列表
     */
    public static List<WordUtil> getWordUtils(String content) {
        List<WordUtil> contentWords = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            // Windows and Unix line ends are turned into "<br/>" so content split by either, or
            // already holding <br/> tags, splits into lines the same way. Only lines containing
            // '[' are parsed, each by LrcParser.getWordUtil with an empty action, in order; null
            // or empty content gives an empty list.
            content = content.replaceAll("\r\n", "<br/>").replaceAll("\n", "<br/>");
            if (content.contains("<br/>")) {
                String[] split = content.split("<br/>");
                for (String s : split) {
                    if (!TextUtils.isEmpty(s) && s.contains("[")) {
                        WordUtil wordUtil = LrcParser.getWordUtil(s, "");
                        contentWords.add(wordUtil);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(content) && content.contains("[")) {
                    WordUtil wordUtil = LrcParser.getWordUtil(content, "");
                    contentWords.add(wordUtil);
                }
            }
        }
        return contentWords;
    }


    /**
     * Adds a sort sentence to, or removes it from, the stored sort group, matching entries by
     * sentence id.
     */
    public static void addOrRemoveSentenceSortUtil(Context context, String diff, String no, SentenceSortUtil sentenceSortUtil, boolean isAddGroup, String courseType, String lessonId, int q_type, int t_type) {
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(context, courseType, lessonId, no, diff, 1, q_type, t_type);

        SentenceOverallSortUtil sentenceOverallSortUtil = GsonUtils.stringToBean(questionGroups, SentenceOverallSortUtil.class);
        // A missing or unparsable group starts with four pairs of empty true and error answer sets
        // and an empty sentence list.
        if (sentenceOverallSortUtil == null) {
            sentenceOverallSortUtil = new SentenceOverallSortUtil();
            sentenceOverallSortUtil.setTrueAnswer(new ArraySet<>());
            sentenceOverallSortUtil.setErrorAnswer(new ArraySet<>());
            sentenceOverallSortUtil.setTrueAnswer2(new ArraySet<>());
            sentenceOverallSortUtil.setErrorAnswer2(new ArraySet<>());
            sentenceOverallSortUtil.setTrueAnswer3(new ArraySet<>());
            sentenceOverallSortUtil.setErrorAnswer3(new ArraySet<>());
            sentenceOverallSortUtil.setTrueAnswer4(new ArraySet<>());
            sentenceOverallSortUtil.setErrorAnswer4(new ArraySet<>());
            sentenceOverallSortUtil.setSentenceSortUtils(new ArrayList<SentenceSortUtil>());
        }

        if (!isAddGroup) {

            // Removing from an empty group returns before anything is written.
            if (sentenceOverallSortUtil.getSentenceSortUtils().size() == 0) return;

            for (int i = 0; i < sentenceOverallSortUtil.getSentenceSortUtils().size(); i++) {
                if (sentenceOverallSortUtil.getSentenceSortUtils().get(i).getSentenceId().equals(sentenceSortUtil.getSentenceId())) {
                    sentenceOverallSortUtil.getSentenceSortUtils().remove(i);
                    break;
                }
            }
        } else {

            for (SentenceSortUtil sortUtil : sentenceOverallSortUtil.getSentenceSortUtils()) {
                if (sortUtil.getSentenceId().equals(sentenceSortUtil.getSentenceId()))
                    return;
            }
            // The stored copy is built by SentenceDataHelperUtil.getSentenceSortUtil and put at
            // the front of the group.
            SentenceSortUtil util = SentenceDataHelperUtil.getSentenceSortUtil(sentenceSortUtil);

            sentenceOverallSortUtil.getSentenceSortUtils().add(0, util);
        }

        SharedPreferencesUtil.setQuestionGroups(context, courseType, lessonId, no, diff, 1, q_type, GsonUtils.objectToString(sentenceOverallSortUtil), t_type);

    }

    /**
     * Dedupes the caller's list in place, then parses each word with courseType and drops those
     * that give null. Each kept word takes the course word's comment and tId, and root sound and
     * meaning default to empty strings.
     */
    public static ReciteWordUtil getReciteWordUtil(List<CourseWordUtil> courseWordUtils, String courseType) {

        removeDuplicateWithOrder(courseWordUtils);

        ReciteWordUtil reciteWordUtil = new ReciteWordUtil();
        List<WordUtil> wordUtils = new ArrayList<>();
        for (CourseWordUtil util : courseWordUtils) {
            WordUtil wordUtil = LrcParser.getWordUtil(util.getWord(), courseType);
            if (wordUtil != null) {
                wordUtil.setEn_comment(util.getEn_comment());
                wordUtil.settId(util.gettId());
                wordUtils.add(wordUtil);

                if (TextUtils.isEmpty(util.getRoot_sound())) {
                    wordUtil.setRoot_sound("");
                } else {
                    wordUtil.setRoot_sound(util.getRoot_sound());
                }

                if (TextUtils.isEmpty(util.getRoot_meaning())) {
                    wordUtil.setRoot_meaning("");
                } else {
                    wordUtil.setRoot_meaning(util.getRoot_meaning());
                }
            }
        }

        reciteWordUtil.setWordUtils(wordUtils);

        return reciteWordUtil;
    }

    public static List<SpellEntity> getSpellEntityList(List<CourseWordUtil> spellWordUtils, String courseType, String diff) {
        // Dedupes the caller's list in place; the confusion table maps a lower-case letter to its
        // easily confused letters written as one comma-separated string.
        removeDuplicateWithOrder(spellWordUtils);

        HashMap<String, String> wordConfusionHashMap = Utils.getWordConfusion();
        List<SpellEntity> spellEntityList = new ArrayList<>();
        for (CourseWordUtil wordUtil : spellWordUtils) {  //循环每个单词
            SpellEntity spellEntity = new SpellEntity();
            WordUtil word = LrcParser.getWordUtil(wordUtil.getWord(), courseType);

            if (word == null) continue;
            word.setWordDiff(wordUtil.getDiff());
            word.setWordNo(wordUtil.getNo());

            if (!TextUtils.isEmpty(wordUtil.getRoot_sound()))
                word.setRoot_sound(wordUtil.getRoot_sound());

            // split("") breaks the word name into single characters; the loop below builds one
            // answer and one option list per entry, and an empty entry is handled as a space.
            String[] split = word.getWordName().split("");

            // For diff "0" or "18", words where Utils.checkVowel finds no vowel are skipped and
            // the question model rises with getNum: below 2 gives 0, 2 or 3 gives 1, 4 or 5 gives
            // 2, 6 or more gives 3. Other diffs use below 2 gives 1, 2 or 3 gives 2, otherwise 0.
            if ("0".equals(diff) || "18".equals(diff)) {
                boolean isExitVowel = false;   //是否有元音字母
                for (int i = 0; i < split.length; i++) {
                    if (!TextUtils.isEmpty(split[i])) {
                        // Utils.checkVowel receives each character with its index; the first true
                        // ends the search.
                        isExitVowel = Utils.checkVowel(split[i], i);
                        if (isExitVowel) {
                            break;
                        }
                    }
                }

                if (!isExitVowel) continue;

                if (wordUtil.getNum() < 2) {
                    spellEntity.setQuestionModel(0);
                } else if (wordUtil.getNum() < 4) {
                    spellEntity.setQuestionModel(1);
                } else if (wordUtil.getNum() < 6) {
                    spellEntity.setQuestionModel(2);
                } else spellEntity.setQuestionModel(3);
            }else {
                if (wordUtil.getNum() < 2) {
                    spellEntity.setQuestionModel(1);
                } else if (wordUtil.getNum() < 4) {
                    spellEntity.setQuestionModel(2);
                } else spellEntity.setQuestionModel(0);
            }

            List<String> wordName = new ArrayList<>(); //答案列表的数组
            List<String> userAnswers = new ArrayList<>(); //答案列表的数组
            List<String> userAnswers2 = new ArrayList<>(); //答案列表的数组
            List<String> userAnswers3 = new ArrayList<>(); //答案列表的数组

            List<List<String>> options = new ArrayList<>(); //选项集合的数组

            // Each character yields one answer, one empty slot in each of the three user answer
            // lists, and a list of four options: itself plus three distractors.
            for (int i = 0; i < split.length; i++) { //循环每个字母（包含空格）
                String st = split[i];
                List<String> options1 = new ArrayList<>(); //选项数组
                if (Utils.isLetter(st)) {  //是不是字母
                    wordName.add(st);
                    options1.add(st);

                    boolean isCapital = Utils.isCapital(st); //是不是大写字母

                    userAnswers.add("");
                    userAnswers2.add("");
                    userAnswers3.add("");

                    // For "b" the three distractors are random letters; st grows with each one and
                    // is passed to Utils.getRandom, so each draw sees the letters already chosen.
                    if (st.equals("b") || st.equals("B")) {
                        for (int j = 0; j < 3; j++) {
                            String random = Utils.getRandom(isCapital, st);
                            st = st + random;
                            options1.add(random);
                        }
                    } else {
                        // Other letters use the confusion table, upper-cased for capitals. A
                        // letter with fewer than three confusions takes all of them and random
                        // letters fill up to three; with three or more, three are taken from a
                        // random start index, wrapping to the front, e.g. confusions p,q,d,g with
                        // start 2 give d, g, p.
                        String confusionWord = wordConfusionHashMap.get(st.toLowerCase());   //获取易混淆字母
                        if (isCapital) {
                            confusionWord = confusionWord.toUpperCase();
                        }

                        String[] split1 = confusionWord.split(",");
                        String random = confusionWord + "," + st;
                        if (split1.length < 3) {   //不足三个时随机补足
                            for (String s : split1) {
                                options1.add(s);
                                random = random + s;
                            }
                            for (int i1 = 0; i1 < 3 - split1.length; i1++) {
                                String a = Utils.getRandom(isCapital, random);
                                random = random + a;
                                options1.add(a);
                            }

                        } else {
                            int randomInt = Utils.getRandomInt(split1.length);
                            for (int i1 = randomInt; i1 < split1.length; i1++) {
                                if(options1.size() == 4) break;
                                options1.add(split1[i1]);
                            }
                            if(options1.size() < 4) {
                                for (int i1 = 0; i1 < randomInt; i1++) {
                                    if(options1.size() == 4) break;
                                    options1.add(split1[i1]);
                                }
                            }
                        }
                    }
                } else { //非字母　（空格　和　特殊字符）
                    // Non-letters keep their character (an empty one becomes a space) and get
                    // three random distractors: letters for diff "0" or "18",
                    // Utils.getRandomJapanese results otherwise.
                    if (TextUtils.isEmpty(st)) st = " ";
                    boolean isCapital = Utils.isCapital(st); //是不是大写字母
                    wordName.add(st);
                    options1.add(st);

                    userAnswers.add("");
                    userAnswers2.add("");
                    userAnswers3.add("");

                    if ("0".equals(diff) || "18".equals(diff)) {
                        for (int j = 0; j < 3; j++) {   //每个空格四个选项
                            String random = Utils.getRandom(isCapital, st);
                            st = st + random;
                            options1.add(random);
                        }
                    }else {
                        for (int j = 0; j < 3; j++) {   //每个空格四个选项
                            String random = Utils.getRandomJapanese(st);
                            st = st + random;
                            options1.add(random);
                        }
                    }
                }

                // The four options are sorted in natural string order, so the correct one is not
                // always in the first place.
                Collections.sort(options1);
                options.add(options1);
            }

            if(!TextUtils.isEmpty(wordUtil.getRoot_meaning())) {
                spellEntity.setRoot_meaning(wordUtil.getRoot_meaning());
            }else {
                spellEntity.setRoot_meaning("");
            }

            if(!TextUtils.isEmpty(wordUtil.getRoot_sound())) {
                spellEntity.setRoot_sound(wordUtil.getRoot_sound());
            }else {
                spellEntity.setRoot_sound("");
            }
            spellEntity.settId(wordUtil.gettId());
            spellEntity.setAnswers(wordName); //正确答案（原字）
            spellEntity.setOptions(options); //选项
            spellEntity.setWordUtil(word); //单词
            spellEntity.setUserAnswers1(userAnswers); //答案集合1（答案）
            spellEntity.setUserAnswers2(userAnswers2); //答案集合2（答案）
            spellEntity.setUserAnswers3(userAnswers3); //答案集合3（答案）
            spellEntityList.add(spellEntity);
        }

        // The chunked second model is added to every finished entity with eight chunks per word;
        // diff is passed as the courseType parameter, which there picks letter or Japanese
        // padding.
        getSpellEntityList(spellEntityList, 8, diff);//生成分组拼写数据

        return spellEntityList;
    }

    /**
     * Gives each spell entity a second model: the trimmed word cut into size chunks in order as
     * the answers, a shuffled copy as the options, and empty user answers and added positions.
     */
    public static void getSpellEntityList(List<SpellEntity> spellEntityList, int size, String courseType) {
        for (SpellEntity spellEntity : spellEntityList) {

            WordUtil wordUtil = spellEntity.getWordUtil(); //单词

            SpellModel2Entity spellModel2Entity = new SpellModel2Entity();

            List<String> answers = new ArrayList<>();
            List<String> options = new ArrayList<>();
            List<String> userAnswers = new ArrayList<>();

            String string = wordUtil.getWordName().trim();
            char[] chars = string.toCharArray();
            int length = string.length();

            // With a word of at least size characters, the first size - length%size chunks take
            // length/size characters and the rest take one more, e.g. 13 characters in 8 chunks
            // give three 1-character chunks and then five 2-character chunks.
            int numItem = length / size;  //每项字符数
            int numRemain = length % size; //余数

            // A word shorter than size gives one chunk per character, and the options are padded
            // to size with random single letters (courseType "0" or "18") or Japanese characters,
            // each drawn again while it equals an answer, e.g. "cat" gets five extra options.
            if (numItem == 0) {//单词长度小于分组数
                for (int i = 0; i < numRemain; i++) {
                    answers.add(String.valueOf(chars[i]));
                }
                options = new ArrayList<>(answers);

                while (options.size() < size) {
                    if ("0".equals(courseType) || "18".equals(courseType)) {
                        String remove = Utils.getRandomString(1, false);
                        while (answers.contains(remove)) {   //如果包含单词就重新随机
                            remove = Utils.getRandomString(1, false);
                        }
                        options.add(remove);
                    }else {
                        String remove = Utils.getRandomJapanese("");
                        while (answers.contains(remove)) {   //如果包含单词就重新随机
                            remove = Utils.getRandomJapanese("");
                        }
                        options.add(remove);
                    }
                }
            } else {

                int oldI = 0;
                for (int i = 0; i < size; i++) {
                    String s = "";
                    if (i < (size - numRemain)) {   //前面的项各取 numItem 个字符
                        for (int j = 0; j < (numItem); j++) {
                            s += String.valueOf(chars[oldI]);
                            oldI++;
                        }
                    } else {   //余下的项各多取一个字符
                        for (int j = 0; j < (numItem + 1); j++) {
                            s += String.valueOf(chars[oldI]);
                            oldI++;
                        }
                    }

                    answers.add(s);
                }
                options = new ArrayList<>(answers);
            }

            // Options are shuffled only after padding, so padded options mix in with the real
            // ones.
            Collections.shuffle(options);
            spellModel2Entity.setAddAnswersPositions(new ArrayList<>()); //已经添加到答案的位置坐标
            spellModel2Entity.setAnswers(answers);  //答案
            spellModel2Entity.setUserAnswers(userAnswers); //用户选择的答案集合
            spellModel2Entity.setOptions(options); //选项
            spellEntity.setSpellModel2Entity(spellModel2Entity); //设置传送参数给界面
        }
    }

    /**
     * Adds a spelling word to, or removes it from, the stored spelling group, matching entries by
     * word name.
     */
    public static void addOrRemoveErrorSpellQuestionUtil(Context context, String courseType, String lessonId, int q_type, int type, String no, SpellEntity spellEntity, boolean isAddGroup, String diff) {
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(context, courseType, lessonId, diff, no, 1, q_type, type);
        QuestionGroupsSpellEntity questionGroupsSpellEntity = GsonUtils.stringToBean(questionGroups, QuestionGroupsSpellEntity.class);
        // With nothing stored, a removal ends without writing, while an addition starts a new
        // group with an empty list.
        if (questionGroupsSpellEntity == null) {
            if (!isAddGroup) return;
            questionGroupsSpellEntity = new QuestionGroupsSpellEntity();
            questionGroupsSpellEntity.setSpellEntityList(new ArrayList<SpellEntity>());
        }

        if (!isAddGroup) {
            SpellEntity spellEntity2 = null;
            for (SpellEntity spell : questionGroupsSpellEntity.getSpellEntityList()) {
                if (spell.getWordUtil().getWordName().equals(spellEntity.getWordUtil().getWordName())) {
                    spellEntity2 = spell;
                    break;
                }
            }
            // A null spellEntity2 means no match, and removing it leaves the list unchanged.
            questionGroupsSpellEntity.getSpellEntityList().remove(spellEntity2);
        } else {

            for (SpellEntity spell : questionGroupsSpellEntity.getSpellEntityList()) {
                if (spell.getWordUtil().getWordName().equals(spellEntity.getWordUtil().getWordName())) {
                    return;
                }
            }

            SpellEntity spell = new SpellEntity();
            spell.settId(spellEntity.gettId());
            spell.setWordUtil(spellEntity.getWordUtil());
            spell.setOptions(spellEntity.getOptions());
            spell.setAnswers(spellEntity.getAnswers());
            // The user answer lists are copied and blanked. The loop runs over the first list's
            // length and uses the same index on the other two, so all three must be at least as
            // long as the first, as getSpellEntityList makes them.
            List<String> userAnswers1 = new ArrayList<>(spellEntity.getUserAnswers1());
            List<String> userAnswers2 = new ArrayList<>(spellEntity.getUserAnswers2());
            List<String> userAnswers3 = new ArrayList<>(spellEntity.getUserAnswers3());
            for (int j = 0; j < userAnswers1.size(); j++) {
                userAnswers1.set(j, "");
                userAnswers2.set(j, "");
                userAnswers3.set(j, "");
            }
            spell.setUserAnswers1(userAnswers1);
            spell.setUserAnswers2(userAnswers2);
            spell.setUserAnswers3(userAnswers3);
            questionGroupsSpellEntity.getSpellEntityList().add(0, spell);
        }

        SharedPreferencesUtil.setQuestionGroups(context, courseType, lessonId, diff, no, 1, q_type, GsonUtils.objectToString(questionGroupsSpellEntity), type);
    }

    /**
     * 重点听译数据转换
     *
     * @param lrcBean 注释内容
     * @param part1   句子ID前缀
     * @return 重点听译数据
     */
    public static List<SentenceOverallRead> getSentenceOverallReadUtils(LrcBean lrcBean, LrcBean commentBean, LrcBean makeBean
            , LrcBean comBean, String part1, List<CourseWordUtil> courseWords, int source) {
        // Returns null, not an empty list, when any of the four lyric files has no items. The
        // other three beans are read at the same index as makeBean, so each needs at least as many
        // items.
        if (lrcBean.items.size() < 1 ||
                commentBean.items.size() < 1 || makeBean.items.size() < 1 || comBean.items.size() < 1) return null;

        int tId = 0;

        List<SentenceOverallRead> sentenceOverallReads = new ArrayList<>();

        // Items 1 to size-2 of makeBean are used, skipping the first and last; '#' marks are
        // dropped and lines left empty are skipped.
        for (int i = 1; i < makeBean.items.size() - 1; i++) {
            LrcTimeItem timeItem = makeBean.items.get(i);
            String content = timeItem.content.replace("#", "");
            if (!TextUtils.isEmpty(content)) {
                SentenceOverallRead overallRead = new SentenceOverallRead();
                // The sentence id is the prefix plus Utils.getFourDigits of the 1-based item
                // number, and tId counts only kept sentences from 0.
                overallRead.setSentenceId(part1 + Utils.getFourDigits((i + 1)));
                overallRead.setStartTime(timeItem.time);
                String s = Utils.getThreeDigits(tId++);
                overallRead.settId(s);

                if ((i + 1) == makeBean.items.size()) {
                    overallRead.setEndTime(-1);
                } else {
                    overallRead.setEndTime(makeBean.items.get(i + 1).time);
                }

                //重新拼接单词，标点紧跟前一个词
                String paterm = content.trim();
                // Tokens starting with a letter or digit get a leading space, others attach to the
                // previous token, e.g. "Hello , world !" becomes "Hello, world!".
                String[] words = paterm.split(" ");
                String etc = "";
                for (String s2 : words) {
                    s2 = s2.trim();
                    char[] chars = s2.toCharArray();
                    if (chars.length > 0) {
                        char aChar = chars[0];
                        if (Utils.isLetter(String.valueOf(aChar)) || Utils.isNum(String.valueOf(aChar))) {
                            etc = etc + " " + s2;
                        } else {
                            etc = etc + s2;
                        }
                    }
                }
                content = etc.trim();
                overallRead.setEnContent(content);
                // Fields are filled from the beans at the same index: the Chinese from comBean,
                // the comment from lrcBean and the make content from commentBean.
                overallRead.setCnContent(comBean.items.get(i).content);
                overallRead.setCommentContent(lrcBean.items.get(i).content);
                overallRead.setMakeContent(commentBean.items.get(i).content);
                // Leak and repeat word lists start empty for every sentence.
                overallRead.setLeakWords(new ArrayList<>());
                overallRead.setRepeatWords(new ArrayList<>());

                List<Integer> filterLeakWords = new ArrayList<>(); //拆分后的英文数组标示
                List<Integer> filterReWords = new ArrayList<>(); //拆分后的英文数组
                String[] split1 = content.split(" ");
                for (int s2 = 0; s2 < split1.length; s2++) {
                    filterLeakWords.add(0);
                    filterReWords.add(0);
                }

                sentenceOverallReads.add(overallRead);
            }
        }
        // With source 0 and a non-null word list, only sentences whose make content names a course
        // word are kept; a null word list keeps every sentence.
        if (source == 0) {
            if(courseWords != null) {

                List<SentenceOverallRead> sentenceOverallReads1 = new ArrayList<>();

                for (SentenceOverallRead read : sentenceOverallReads) {
                    String makeContent = read.getMakeContent();
                    List<WordUtil> wordUtils = getWordUtils(makeContent);
                    boolean isAdd = false;   //是否添加过了

                    frist:
                    for (WordUtil wordUtil : wordUtils) {   //循环任意单词
                        for (CourseWordUtil courseWordUtil : courseWords) {
                            WordUtil wordUtil2 = LrcParser.getWordUtil(courseWordUtil.getWord(), "");
                            if (wordUtil2 != null) {
                                if (wordUtil.getWordName().trim().equalsIgnoreCase(wordUtil2.getWordName().trim())) {
                                    sentenceOverallReads1.add(read);
                                    isAdd = true;
                                }
                            }

                            if (isAdd) break frist;
                        }

                        if (isAdd) break frist;
                    }
                }

                sentenceOverallReads = sentenceOverallReads1;
            }
        }

        return sentenceOverallReads;
    }


    public static void addOrRemoveErrorReadQuestionUtil(Context context, String courseType, String lessonId, int q_type, int type, String no, SentenceOverallRead sentenceOverallRead, boolean isAddGroup, String diff) {
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(context, courseType, lessonId, diff, no, 1, q_type, type);
        SentenceOverallReadUtil sentenceOverallReadUtil = GsonUtils.stringToBean(questionGroups, SentenceOverallReadUtil.class);
        // A missing group is created even for a removal, so every call that does not return early
        // writes a group back.
        if (sentenceOverallReadUtil == null) {
            sentenceOverallReadUtil = new SentenceOverallReadUtil();
            sentenceOverallReadUtil.setTrueAnswer(new ArraySet<>());
            sentenceOverallReadUtil.setErrorAnswer(new ArraySet<>());
            sentenceOverallReadUtil.setSentenceOverallReads(new ArrayList<SentenceOverallRead>());
        }

        if (!isAddGroup) {
            for (int i = 0; i < sentenceOverallReadUtil.getSentenceOverallReads().size(); i++) {
                if (sentenceOverallRead.getSentenceId().equals(sentenceOverallReadUtil.getSentenceOverallReads().get(i).getSentenceId())) {
                    sentenceOverallReadUtil.getSentenceOverallReads().remove(i);
                    break;
                }
            }
        } else {

            for (SentenceOverallRead overallRead : sentenceOverallReadUtil.getSentenceOverallReads()) {
                if (overallRead.getSentenceId().equals(sentenceOverallRead.getSentenceId())) {
                    return;
                }
            }

            // The copy takes ids, timing, texts and rate; its leak and repeat word lists start
            // empty, and it goes to the front of the group.
            SentenceOverallRead read = new SentenceOverallRead();
            read.setSentenceId(sentenceOverallRead.getSentenceId());
            read.setStartTime(sentenceOverallRead.getStartTime());
            read.setEndTime(sentenceOverallRead.getEndTime());
            read.setEnContent(sentenceOverallRead.getEnContent());
            read.setCnContent(sentenceOverallRead.getCnContent());
            read.setMakeContent(sentenceOverallRead.getMakeContent());
            read.setCommentContent(sentenceOverallRead.getCommentContent());
            read.setRate(sentenceOverallRead.getRate());
            read.setLeakWords(new ArrayList<>());
            read.setRepeatWords(new ArrayList<>());
            read.settId(sentenceOverallRead.gettId());
            sentenceOverallReadUtil.getSentenceOverallReads().add(0, read);
        }

        SharedPreferencesUtil.setQuestionGroups(context, courseType, lessonId, diff, no, 1, q_type, GsonUtils.objectToString(sentenceOverallReadUtil), type);
    }

    /**
     * Adds a silent-reading word question to, or removes it from, its stored group, matching
     * entries by sentence id.
     */
    public static void addOrRemoveErrorSentenceSilentQuestionUtil(Context context, String courseType, String lessonId, int q_type, int type, String no, SpotReadSentenceWordUtil wordUtil, boolean isAddGroup, String diff) {
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(context, courseType, lessonId, diff, no, 1, q_type, type);
        SpotReadSentenceWordUtils wordUtils = GsonUtils.stringToBean(questionGroups, SpotReadSentenceWordUtils.class);
        if (wordUtils == null) {
            wordUtils = new SpotReadSentenceWordUtils();
            wordUtils.setSpotReadSentenceWordUtils(new ArrayList<SpotReadSentenceWordUtil>());
        }

        if (!isAddGroup) {
            for (int i = 0; i < wordUtils.getSpotReadSentenceWordUtils().size(); i++) {
                if (wordUtils.getSpotReadSentenceWordUtils().get(i).getSentenceId().equals(wordUtil.getSentenceId())) {
                    wordUtils.getSpotReadSentenceWordUtils().remove(i);
                    break;
                }
            }
        } else {

            for (SpotReadSentenceWordUtil util : wordUtils.getSpotReadSentenceWordUtils()) {
                if (util.getSentenceId().equals(wordUtil.getSentenceId())) {
                    return;
                }
            }

            SpotReadSentenceWordUtil util = new SpotReadSentenceWordUtil();
            util.setSentenceId(wordUtil.getSentenceId());
            util.setNotesLrc(wordUtil.getNotesLrc());
            util.setEnLrc(wordUtil.getEnLrc());
            util.setNewWordLrc(wordUtil.getNewWordLrc());
            util.setCnLrc(wordUtil.getCnLrc());
            util.setTitles(wordUtil.getTitles());
            util.setOptionUtils(wordUtil.getOptionUtils());
            util.setAnswers(wordUtil.getAnswers());
            // The stored copy gets one empty answer for each answer slot of the given question, so
            // it starts unanswered.
            List<String> myAnswers = new ArrayList<>();
            for (int i = 0; i < wordUtil.getMyAnswers().size(); i++) {
                myAnswers.add("");
            }
            util.setMyAnswers(myAnswers);
            wordUtils.getSpotReadSentenceWordUtils().add(0, util);
        }

        SharedPreferencesUtil.setQuestionGroups(context, courseType, lessonId, diff, no, 1, q_type, GsonUtils.objectToString(wordUtils), type);
    }

    /**
     * Adds a silent-reading sort question to, or removes it from, its stored group, matching
     * entries by sentence id.
     */
    public static void addOrRemoveErrorSentenceSilentSortQuestionUtil(Context context, String courseType, String lessonId, int q_type, int type, String no, SpotReadSentenceSortUtil sortUtil, boolean isAddGroup, String diff) {
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(context, courseType, lessonId, diff, no, 1, q_type, type);
        SpotReadSentenceSortUtils sortUtils = GsonUtils.stringToBean(questionGroups, SpotReadSentenceSortUtils.class);
        if (sortUtils == null) {
            sortUtils = new SpotReadSentenceSortUtils();
            sortUtils.setSpotReadSentenceSortUtils(new ArrayList<SpotReadSentenceSortUtil>());
        }

        if (!isAddGroup) {
            for (int i = 0; i < sortUtils.getSpotReadSentenceSortUtils().size(); i++) {
                if (sortUtils.getSpotReadSentenceSortUtils().get(i).getSentenceId().equals(sortUtil.getSentenceId())) {
                    sortUtils.getSpotReadSentenceSortUtils().remove(i);
                    break;
                }
            }
        } else {

            for (SpotReadSentenceSortUtil util : sortUtils.getSpotReadSentenceSortUtils()) {
                if (util.getSentenceId().equals(sortUtil.getSentenceId())) {
                    return;
                }
            }

            // The copy starts with empty selected options and answers, takes the options, texts,
            // answers and tId, and goes to the front.
            SpotReadSentenceSortUtil util = new SpotReadSentenceSortUtil();
            util.setSentenceId(sortUtil.getSentenceId());
            util.setSelectOption(new ArrayList<Integer>());
            util.setMyAnswers(new ArrayList<String>());
            util.setOptions(sortUtil.getOptions());
            util.setNotesLrc(sortUtil.getNotesLrc());
            util.setNewWordLrc(sortUtil.getNewWordLrc());
            util.setEnLrc(sortUtil.getEnLrc());
            util.setCnLrc(sortUtil.getCnLrc());
            util.setAnswers(sortUtil.getAnswers());
            util.settId(sortUtil.gettId());
            sortUtils.getSpotReadSentenceSortUtils().add(0, util);
        }

        SharedPreferencesUtil.setQuestionGroups(context, courseType, lessonId, diff, no, 1, q_type, GsonUtils.objectToString(sortUtils), type);
    }

    /**
     * 重点听译排序数据
     *
     * @param lrcList     lrc内容行
     * @param part1       句子ID前缀
     * @param courseWords 课程单词
     * @return 排序数据
     */
    public static List<SpotReadSentenceSortUtil> getSpotReadSentenceSortUtilList(List<String> lrcList, String part1, List<CourseWordUtil> courseWords, int source, String no) {
        // lines starts as the full list and is narrowed to the lines before the first one holding
        // a run of dashes or equals signs. subList is a view of lrcList, so lrcList must not
        // change while this method runs.
        List<String> lines = lrcList;

        //分隔线之后的内容不参与
        int endPos = -1;
        for (int i = 0; i < lrcList.size(); i++) {
            if (lrcList.get(i).contains("------") || lrcList.get(i).contains("=====")) {
                endPos = i;
                break;
            }
        }
        if (endPos != -1) {
            lines = lrcList.subList(0, endPos);
        }

        List<SpotReadSentenceSortUtil> sortUtils = new ArrayList<>();
        int tId = 0;
        // The first and last lines are skipped, and tId counts only lines that produce a question.
        for (int i = 1; i < lines.size() - 1; i++) {
            String content = LrcParser.getRemoveHtml(lines.get(i));
            SpotReadSentenceSortUtil util = new SpotReadSentenceSortUtil();
            String notesLrc;
            String newWordLrc;
            String enLrc;
            String cnLrc;
            // Three line shapes are read: with '{' and '}' the English is rebuilt from word runs
            // and annotations; without '|' the line is all English with no Chinese; otherwise
            // English and Chinese are split at '|'. Text up to the first ']' is dropped from the
            // English.
            if (content.contains("{") && content.contains("}")) {
                String[] split = content.split("\\|");
                String[] parts = split[0].split("\\}");
                cnLrc = split[1];
                enLrc = "";
                newWordLrc = "";
                notesLrc = "";
                // For each '}'-separated run, the text before '{' is the words and the text after
                // it the annotation. Annotations are collected one per line into newWordLrc, and
                // notesLrc adds the words followed by the annotation's text after its last '.', in
                // parentheses, e.g. "like" with "v.喜欢" adds "like(喜欢)".
                for (String part : parts) {
                    String[] wordSplit = part.split("\\{");
                    String word = wordSplit[0];
                    if (word.contains("[") && word.contains("]")) {
                        word = word.substring(word.indexOf("]") + 1, word.length());
                    }
                    enLrc = enLrc + word;
                    if (wordSplit.length > 1) {
                        newWordLrc = newWordLrc + wordSplit[1] + "\r\n";
                        if (wordSplit[1].contains(".")) {
                            notesLrc = notesLrc + word + "(" + wordSplit[1].substring(wordSplit[1].lastIndexOf(".") + 1, wordSplit[1].length()).trim()
                                    + ")";
                        } else {
                            notesLrc = notesLrc + word + "(" + wordSplit[1].trim() + ")";
                        }
                    } else {
                        notesLrc = notesLrc + word;
                    }
                }
            } else if (content.split("\\|").length < 2) {
                if (content.contains("[") && content.contains("]")) {
                    content = content.substring(content.indexOf("]") + 1, content.length());
                }
                enLrc = content;
                cnLrc = "";
                newWordLrc = "";
                notesLrc = "";
            } else {
                String en = content.split("\\|")[0];
                enLrc = en.substring(en.indexOf("]") + 1, en.length());
                cnLrc = content.split("\\|")[1];
                newWordLrc = "";
                notesLrc = "";
            }

            // Only lines with a Chinese part produce a question; all-English lines are skipped.
            if (!TextUtils.isEmpty(cnLrc)) {
                String[] words = enLrc.replace("#", "").split(" ");
                String[] split;
                // For no other than "0" and "18", runs of spaces are collapsed and the text is
                // split on spaces; for "0" and "18" the result of LrcParser.getTrueContent on the
                // '#'-free words is split instead.
                if (!"0".equals(no) && !"18".equals(no)) {
                    enLrc = enLrc.trim();
                    while (enLrc.contains("  ")) {
                        enLrc = enLrc.replace("  ", " ");
                    }
                    split = enLrc.replace("#", "").split(" ");
                } else {
                    split = LrcParser.getTrueContent(words).trim().split(" ");
                }

                List<String> answers = new ArrayList<>();
                List<String> options = new ArrayList<>();
                int maxCount;
                // More than maxCount tiles triggers merging from the end of the sentence.
                if (!"0".equals(no) && !"18".equals(no)) {
                    maxCount = 12;
                } else {
                    maxCount = 7;
                }

                if (split.length > maxCount) {
                    String wordStr = ""; //拼接后的字符
                    // Up to 14 words: len - maxCount pairs from the end and singles before them,
                    // giving maxCount tiles, e.g. 10 words with maxCount 7 give 3 pairs and 4
                    // singles.
                    if (split.length < 15) {
                        int count = split.length - maxCount;
                        for (int j = split.length - 1; j >= 0; j--) {
                            if (count == 0) {
                                wordStr = split[j] + " " + wordStr;
                            } else {
                                wordStr = split[j - 1] + "&+" + split[j] + " " + wordStr;
                                count--;
                                j--;
                            }
                        }
                    } else if (split.length >= 15 && split.length < 22) {
                        // 15 to 21 words: len - 14 triples, then pairs. The words left after the
                        // triples number 42 - 2*len, always even, so there are always 7 tiles
                        // whatever maxCount is, e.g. 17 words give 3 triples and 4 pairs.
                        int count = split.length - 14;
                        for (int j = split.length - 1; j >= 0; j--) {
                            if (count == 0) {
                                wordStr = split[j - 1] + "&+" + split[j] + " " + wordStr;
                                j--;
                            } else {
                                wordStr = split[j - 2] + "&+" + split[j - 1] + "&+" + split[j] + " " + wordStr;
                                count--;
                                j = j - 2;
                            }
                        }
                    } else if (split.length >= 22) {
                        // 22 or more words: 7 triples from the end and singles for the rest,
                        // giving len - 14 tiles.
                        int count = 7;
                        for (int j = split.length - 1; j >= 0; j--) {
                            if (count == 0) {
                                wordStr = split[j] + " " + wordStr;
                            } else {
                                wordStr = split[j - 2] + "&+" + split[j - 1] + "&+" + split[j] + " " + wordStr;
                                count--;
                                j = j - 2;
                            }
                        }
                    }
                    split = wordStr.trim().split(" ");
                }

                for (String s : split) {
                    if (!TextUtils.isEmpty(s)) {
                        String word;
                        // For no other than "0" and "18" merged words are joined with no gap; for
                        // those two they are joined with two spaces.
                        if (!"0".equals(no) && !"18".equals(no)) {
                            word = s.replace("&+", "");
                        } else {
                            word = s.replace("&+", "  ");
                        }
                        answers.add(word);
                        options.add(word);
                    }
                }

                ArrayList<Integer> selectOption = new ArrayList<>();
                Collections.shuffle(options);
                ArrayList<String> myAnswers = new ArrayList<>();
                // The sentence id is the prefix plus Utils.getFourDigits of the 1-based line
                // number within lines.
                util.setSentenceId(part1 + Utils.getFourDigits(i + 1));
                util.setAnswers(answers);
                util.setCnLrc(cnLrc);
                util.setEnLrc(enLrc);
                util.setMyAnswers(myAnswers);
                util.setNewWordLrc(newWordLrc);
                util.setNotesLrc(notesLrc);
                util.setOptions(options);
                util.setSelectOption(selectOption);
                util.settId(Utils.getThreeDigits(tId));
                tId++;
                sortUtils.add(util);
            }
        }

        // With source 0 and a course word list, a question is kept when a word parsed from its
        // annotation lines has the same name as a course word, ignoring case and surrounding
        // spaces.
        if (source == 0 && courseWords != null) {
            List<SpotReadSentenceSortUtil> sortUtilList = new ArrayList<>();

            for (SpotReadSentenceSortUtil sortUtil : sortUtils) {
                frist:
                for (WordUtil wordUtil : getWordUtils(sortUtil.getNewWordLrc())) {   //循环任意单词
                    for (CourseWordUtil courseWordUtil : courseWords) {
                        WordUtil wordUtil2 = LrcParser.getWordUtil(courseWordUtil.getWord(), "");
                        if (wordUtil2 != null
                                && wordUtil.getWordName().trim().equalsIgnoreCase(wordUtil2.getWordName().trim())) {
                            sortUtilList.add(sortUtil);
                            break frist;
                        }
                    }
                }
            }

            sortUtils = sortUtilList;
        }

        return sortUtils;
    }

    /**
     * getQuestionModels compares this value with "859" and "561" to choose the question list and
     * which models are shown.
     */
    public static String bookId = "";

    public static int classCapacity = 0;

    public static double studyScore = 0;
    public static double score = 0;

    //当前阶段和子阶段
    public static int parentType = 1;
    /**
     * parentType and childType are read by getModelName; with the starting values 1 and 2 it
     * returns "预习".
     */
    public static int childType = 2;

    public static boolean canAddUserCapacity = true;

    /**
     * Ignores both parameters and names the stage from parentType and childType alone: parentType
     * 0 selects the first pair of names, any other value the second pair, and a childType other
     * than 2 or 3 gives an empty string.
     */
    public static String getModelName(String modelName, String grade) {
        if (parentType == 0) {
            if (childType == 2) {
                return "答题练习";
            } else if (childType == 3) {
                return "词句练习";
            }
        } else {
            if (childType == 2) {
                return "预习";
            } else if (childType == 3) {
                return "学习";
            }
        }

        return "";
    }

    /**
     * Returns a four-element list read by position: the type code as an Integer, then the
     * comma-joined part ids, question ids and question names as Strings. The n-th part id pairs
     * with the n-th question id.
     */
    public static List<Object> getStartType(MusicBean musicBean, int p_type, int q_type, String grade, String diff) {
        List<Object> list = new ArrayList<>();

        // type stays 0 for ordinary id lists; 1, 2, 3 and 5 mark the special cases set below, and
        // -1 an unknown combination.
        int type = 0;

        String string1 = "";
        String pIds = "";
        String qIds = "";

        // p_type 0 with q_type 2: two fixed entries plus a third whose question id switches to the
        // second id when the lesson's question type contains "1"; a null lesson keeps the first
        // id.
        if (p_type == 0) {
            if (q_type == 2) {
                String da = Utils.getPIds()[2];
                String da1 = Utils.getQIds()[0];
                if(musicBean != null) {
                    if (musicBean.getQuestion_type().contains("1")) da1 = Utils.getQIds()[1];
                }
                pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + da;
                qIds = Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + da1;
                string1 = Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[0], grade) + ","
                        + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[1], grade) + ","
                        + Utils.getQuestionName(da + da1, grade);

            } else if (q_type == 3) {
                // Grades other than "0" and "18" get five entries, those two grades seven.
                if(!"0".equals(grade) && !"18".equals(grade)) {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[3] + "," + Utils.getQIds()[10] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[0];
                    string1 = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[3], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[10], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[2], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[11], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0], grade);
                }else {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[3] + "," + Utils.getQIds()[4] + "," + Utils.getQIds()[10] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[5] + "," + Utils.getQIds()[0];
                    string1 = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[3], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[4], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[10], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[2], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[11], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[5], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0], grade);
                }

            } else if (q_type == 5) {
                // q_type 5 only sets type 1 and leaves the id and name strings empty.
                type = 1;
            } else if (q_type == 1) {
                type = 2;
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[13];
            } else if (q_type == 4) {
                type = 3;
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[5];
            } else {
                type = -1;
            }

        } else if (p_type == 1) {
            if (q_type == 2) {
                if(!"0".equals(grade) && !"18".equals(grade)) {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[3] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0];
                    // Two of the seven names here are literal text instead of being looked up
                    // through Utils.getQuestionName.
                    string1 =  Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[4], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[0], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[1], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[2], grade) + ","
                            + "日汉,汉日,"
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0], grade);
                }else  {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0];

                    string1 = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[4], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[0], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[1], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[2], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[1], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[2], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0], grade);
                }

            } else if (q_type == 3) {
                if("0".equals(grade) || "18".equals(grade)) {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[3] + "," + Utils.getQIds()[4] + "," + Utils.getQIds()[10] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[5];
                    string1 = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[3], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[4], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[10], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[11], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[5], grade);
                }else {
                    // For other grades with this p_type and q_type 3 only the ids are set; the
                    // name string stays empty.
                    pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1];
                    qIds = Utils.getQIds()[7] + "," + Utils.getQIds()[8] + "," + Utils.getQIds()[10];
                }
            } else if (q_type == 5) {
                type = 1;
            } else if (q_type == 1) {
                type = 2;
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[13];
            } else if (q_type == 4) {
                type = 3;
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[5];
            } else {
                type = -1;
            }
        } else if (p_type == 4) {
            // p_type 4: q_type 5 gives type 1; otherwise a single entry whose question id depends
            // on whether the lesson's question type is exactly "1", a null lesson taking the
            // default.
            if (q_type == 5) {
                type = 1;
            } else if (musicBean != null && "1".equals(musicBean.getQuestion_type())) {
                pIds = Utils.getPIds()[2];
                qIds = Utils.getQIds()[1];
                string1 = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[1], grade);
            } else {
                pIds = Utils.getPIds()[2];
                qIds = Utils.getQIds()[0];
                string1 = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[0], grade);
            }
        } else if (p_type == 5) {
            // p_type 5 always gives type 1 with empty strings, whatever q_type is.
            type = 1;
        } else if (p_type == 6) {
            if (q_type == 3) {
                if(!"0".equals(grade) && !"18".equals(grade)) {
                    pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1];
                    qIds = Utils.getQIds()[7] + "," + Utils.getQIds()[8] + "," + Utils.getQIds()[6];
                    string1 = Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[7], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[8], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[6], grade);
                }else {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[3] + "," + Utils.getQIds()[7] + "," + Utils.getQIds()[8] + "," + Utils.getQIds()[5];
                    string1 = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[3], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[7], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[8], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[5], grade);
                }

            } else if (q_type == 1) {
                type = 2;
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[13];
            } else if (q_type == 4) {
                type = 3;
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[5];
            } else if (q_type == 2) {
                if(!"0".equals(grade) && !"18".equals(grade)) {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[9] + "," + Utils.getQIds()[3] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0];
                    string1 = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[4], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[11], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[9], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[3], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[2], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0], grade);
                }else {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[1];
                    qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[9] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[6];
                    string1 = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[4], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[11], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[9], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[1], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[2], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[6], grade);
                }

            } else {
                type = -1;
            }
        } else if (p_type == 2) {
            if (q_type == 3) {
                if(!"0".equals(grade) && !"18".equals(grade)) {
                    pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1];
                    qIds = Utils.getQIds()[7] + "," + Utils.getQIds()[8] + "," + Utils.getQIds()[6];
                    string1 = Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[7], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[8], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[6], grade);
                }else {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[3] + "," + Utils.getQIds()[7] + "," + Utils.getQIds()[8] + "," + Utils.getQIds()[5];
                    string1 = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[3], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[7], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[8], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[5], grade);
                }
            } else if (q_type == 1) {
                type = 2;
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[13];
            } else if (q_type == 4) {
                type = 3;
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[5];
            } else if (q_type == 2) {
                if(!"0".equals(grade) && !"18".equals(grade)) {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[9] + "," + Utils.getQIds()[3] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0];
                    string1 = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[4], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[11], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[9], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[3], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[2], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0], grade);
                }else {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[1];
                    qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[9] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[6];
                    string1 = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[4], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[11], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[9], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[1], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[2], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0], grade) + ","
                            + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[6], grade);
                }
            } else if (q_type == 5) {
                // This branch reads musicBean without a null check, so p_type 2 with q_type 5
                // needs a lesson; it gives type 5 and one entry.
                if (musicBean.getQuestion_type().contains("1")) {
                    pIds = Utils.getPIds()[2];
                    qIds = Utils.getQIds()[1];
                } else {
                    pIds = Utils.getPIds()[2];
                    qIds = Utils.getQIds()[5];
                }
                type = 5;
            } else {
                type = -1;
            }

        } else {
            // Any other p_type gives -1 with empty strings.
            type = -1;
        }
        list.add(type);
        list.add(pIds);
        list.add(qIds);
        list.add(string1);

        return list;
    }

    /**
     * Builds the same kind of parallel id lists as getStartType, adds optional entries named by
     * part12, and turns each id pair into a QuestionModel with its difficulty choices.
     */
    public static List<QuestionModel> getQuestionModels(Context context, String part12, int pType, int qType, int moduleType, String no, String cId, int type) {
        List<QuestionModel> models = new ArrayList<>();

        String pIds = "";
        String qIds = "";

        if (pType == 0) {
            if (qType == 2) {
                pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[1];
                qIds = Utils.getQIds()[0] + "," + Utils.getQIds()[1];
                // part12 is tested by substring: containing both "0" and "1" adds two entries,
                // containing only one of them adds one.
                if (!TextUtils.isEmpty(part12)) {
                    if (part12.contains("0") && part12.contains("1")) {
                        pIds = pIds + "," + Utils.getPIds()[2] + "," + Utils.getPIds()[2];
                        qIds = qIds + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[1];
                    } else if (part12.contains("0")) {
                        pIds = pIds + "," + Utils.getPIds()[2];
                        qIds = qIds + "," + Utils.getQIds()[0];
                    } else if (part12.contains("1")) {
                        pIds = pIds + "," + Utils.getPIds()[2];
                        qIds = qIds + "," + Utils.getQIds()[1];
                    }
                }
            } else if (qType == 3) {
                if(!"0".equals(no) && !"18".equals(no)) {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[3] + "," + Utils.getQIds()[10] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[0];
                }else {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[3] + "," + Utils.getQIds()[4] + "," + Utils.getQIds()[10] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[5] + "," + Utils.getQIds()[0];
                }

                // Containing "12" or "13" each adds one more entry with the part id at index 5; a
                // value such as "1213" adds both.
                if (!TextUtils.isEmpty(part12)) {
                    if (part12.contains("12")) {
                        pIds = pIds + "," + Utils.getPIds()[5];
                        qIds = qIds + "," + Utils.getQIds()[7];
                    }
                    if (part12.contains("13")) {
                        pIds = pIds + "," + Utils.getPIds()[5];
                        qIds = qIds + "," + Utils.getQIds()[8];
                    }
                }
            } else if (qType == 1) {
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[13];
            } else if (qType == 4) {
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[5];
            }

        } else if (pType == 1) {
            if (qType == 2) {
                if(!"0".equals(no) && !"18".equals(no)) {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[3] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0];
                }else {
                    //按书本和用户总分选择题型
                    MusicApplication instance = MusicApplication.the();
                    // For no "0" or "18" with module type 3, books other than "859" and "561"
                    // choose between two orders by whether the user's total score is above 300, a
                    // null application instance counting as not above; those two books get a
                    // single entry.
                    if (moduleType == 3) {
                        if (!"859".equals(bookId) && !"561".equals(bookId)) {
                            if (instance != null && instance.getUserAllScore() > 300.0) {
                                pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                                qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0];
                            } else {
                                pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                                qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0];
                            }
                        } else {
                            pIds = Utils.getPIds()[1];
                            qIds = Utils.getQIds()[4];
                        }
                    } else {
                        pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                        qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0];
                    }
                }

                // Here the extra part12 entries are only added for module type 3 with type 0.
                if (!TextUtils.isEmpty(part12) && moduleType == 3 && type == 0) {
                    if (part12.contains("12")) {
                        pIds = pIds + "," + Utils.getPIds()[5];
                        qIds = qIds + "," + Utils.getQIds()[7];
                    }
                    if (part12.contains("13")) {
                        pIds = pIds + "," + Utils.getPIds()[5];
                        qIds = qIds + "," + Utils.getQIds()[8];
                    }
                }
            } else if (qType == 3) {
                if("0".equals(no) || "18".equals(no)) {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[3] + "," + Utils.getQIds()[4] + "," + Utils.getQIds()[10] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[5];
                }else {
                    pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1];
                    qIds = Utils.getQIds()[7] + "," + Utils.getQIds()[8] + "," + Utils.getQIds()[10];
                }
                if (!TextUtils.isEmpty(part12)) {
                    if (part12.contains("12")) {
                        pIds = pIds + "," + Utils.getPIds()[5];
                        qIds = qIds + "," + Utils.getQIds()[7];
                    }
                    if (part12.contains("13")) {
                        pIds = pIds + "," + Utils.getPIds()[5];
                        qIds = qIds + "," + Utils.getQIds()[8];
                    }
                }
            } else if (qType == 1) {
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[13];
            } else if (qType == 4) {
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[5];
            }

        }else if (pType == 4) {
            if (qType != 5) {

                // pType 4: part12 with both "1" and "0" gives two entries, exactly "1" the second
                // question id alone, and any other value, empty included, the first question id
                // alone; qType 5 leaves both strings empty.
                if (!TextUtils.isEmpty(part12)) {
                    if (part12.contains("1") && part12.contains("0")) {
                        pIds = Utils.getPIds()[2] + "," + Utils.getPIds()[2];
                        qIds = Utils.getQIds()[1] + "," + Utils.getQIds()[0];
                    } else if(part12.equals("1")) {
                        pIds = Utils.getPIds()[2];
                        qIds = Utils.getQIds()[1];
                    } else {
                        pIds = Utils.getPIds()[2];
                        qIds = Utils.getQIds()[0];
                    }
                }else {
                    pIds = Utils.getPIds()[2];
                    qIds = Utils.getQIds()[0];
                }
            }
        }else if (pType == 6) {
            if (qType == 3) {
                if(!"0".equals(no) && !"18".equals(no)) {
                    pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1];
                    qIds = Utils.getQIds()[7] + "," + Utils.getQIds()[8] + "," + Utils.getQIds()[6];
                }else {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[3] + "," + Utils.getQIds()[7] + "," + Utils.getQIds()[8] + "," + Utils.getQIds()[5];
                }
                if (!TextUtils.isEmpty(part12)) {
                    if (part12.contains("12")) {
                        pIds = pIds + "," + Utils.getPIds()[5];
                        qIds = qIds + "," + Utils.getQIds()[7];
                    }

                    if (part12.contains("13")) {
                        pIds = pIds + "," + Utils.getPIds()[5];
                        qIds = qIds + "," + Utils.getQIds()[8];
                    }
                }
            } else if (qType == 1) {
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[13];
            } else if (qType == 4) {
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[5];
            } else if (qType == 2) {
                if(!"0".equals(no) && !"18".equals(no)) {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[9] + "," + Utils.getQIds()[3] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0];
                }else {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[1];
                    qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[9] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[6];
                }
            }
        }else if (pType == 2) {
            if (qType == 3) {
                if(!"0".equals(no) && !"18".equals(no)) {
                    pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1];
                    qIds = Utils.getQIds()[7] + "," + Utils.getQIds()[8] + "," + Utils.getQIds()[6];
                }else {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[3] + "," + Utils.getQIds()[7] + "," + Utils.getQIds()[8] + "," + Utils.getQIds()[5];
                }
                if (!TextUtils.isEmpty(part12)) {
                    if (part12.contains("12")) {
                        pIds = pIds + "," + Utils.getPIds()[5];
                        qIds = qIds + "," + Utils.getQIds()[7];
                    }

                    if (part12.contains("13")) {
                        pIds = pIds + "," + Utils.getPIds()[5];
                        qIds = qIds + "," + Utils.getQIds()[8];
                    }
                }
            } else if (qType == 5) {
                // part12 is read without a null check in this branch, so it must not be null here.
                if (part12.contains("1")) {
                    pIds = Utils.getPIds()[2];
                    qIds = Utils.getQIds()[1];
                } else {
                    pIds = Utils.getPIds()[2];
                    qIds = Utils.getQIds()[5];
                }
            } else if (qType == 1) {
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[13];
            } else if (qType == 4) {
                pIds = Utils.getPIds()[1];
                qIds = Utils.getQIds()[5];
            } else if (qType == 2) {
                if(!"0".equals(no) && !"18".equals(no)) {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                    qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[9] + "," + Utils.getQIds()[3] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0];
                }else {
                    pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[1];
                    qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[9] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[6];
                }
            }

        }

        //读背模块拆成五项
        if ((pIds + qIds).equals("0214")) {
            // The test above holds only when one single entry with that part and question id was
            // chosen; it is expanded into five models with fixed names, the third and fourth
            // starting hidden, and no "17" renames the second.
            String[] strings = new String[]{"读背-注", "读背-英", "读背-生", "读背-译", "读背-无"};
            if ("17".equals(no)) strings[1] = "读背-日";
            boolean[] booleans = new boolean[]{true, true, false, false, true};
            for (int i = 0; i < 5; i++) {
                QuestionModel model = new QuestionModel();
                model.setShow(booleans[i]);
                model.setpId(pIds);
                model.setqId(qIds);
                setModels(context, cId, pIds, qIds, model, no);
                model.setModelName(strings[i]);
                models.add(model);
            }
        } else {
            // Otherwise one model per id pair; an empty pIds splits into one empty string, which
            // is skipped, giving no models. For module type 1 with book "859" or "561" only the
            // "0205" entry is shown.
            String[] pStrings = pIds.split(",");
            String[] qStrings = qIds.split(",");
            for (int j = 0; j < pStrings.length; j++) {
                if (!TextUtils.isEmpty(pStrings[j])) {
                    QuestionModel model = new QuestionModel();
                    if (moduleType == 1 && ("859".equals(bookId) || "561".equals(bookId))) {
                        model.setShow((pStrings[j] + qStrings[j]).equals("0205"));
                    } else {
                        model.setShow(true);
                    }
                    model.setpId(pStrings[j]);
                    model.setqId(qStrings[j]);
                    setModels(context, cId, pStrings[j], qStrings[j], model, no);
                    model.setModelName(Utils.getQuestionName(pStrings[j] + qStrings[j], no));
                    models.add(model);
                }
            }
        }
        return models;
    }

    /**
     * Fills the model's difficulty labels and its current choice, read from preferences for the
     * ids that have one; ids not listed get an empty label list and keep their showModel.
     */
    private static void setModels(Context context, String cId, String pId, String qId, QuestionModel model, String no) {
        List<String> models = new ArrayList<>();

        switch (pId + qId) {
            case "0101":
                if("0".equals(no) || "18".equals(no)) {
                    models.add("易");
                    models.add("中");
                    models.add("难");
                    models.add("超难");
                }else {
                    models.add("易");
                    models.add("中");
                    models.add("难");
                }
                // This choice is stored per course id and id pair in SharedPreferencesUtil.
                model.setShowModel(SharedPreferencesUtil.getQuestionModel(context, cId, pId, qId));
                break;
            case "0201":
            case "0202":
                models.add("简单");
                models.add("困难");
                model.setShowModel(SharedPreferencesUtil.getQuestionModel(context, cId, pId, qId));
                break;
            case "0205": //记忆单词听写
                models.add("极速");
                models.add("完全");

                // The stored value is a boolean, and true maps to choice 0.
                model.setShowModel(Utils.getDictateDifficultModel(context) ? 0 : 1); //0极速听写，1 完全听写
                break;

            case "0211": //记忆句子听写
            case "0207": //听译句子
                models.add("极速");
                models.add("完全");
                // The stored value is a boolean, and true maps to choice 1.
                if (Utils.getSentenceDifficultModel(context)) {
                    model.setShowModel(1);
                } else {
                    model.setShowModel(0);
                }

                break;

            case "0206": //重点听译
                models.add("易");
                models.add("中");
                models.add("难");

                // The stored speed runs opposite to the choice index: speed 0 gives choice 2, 1
                // gives 1, anything else gives 0; setQuestionModel applies the inverse.
                int speed = Utils.getSpotReadClozeSpeed(context);
                if (speed == 0)
                    model.setShowModel(2);
                else if (speed == 1)
                    model.setShowModel(1);
                else model.setShowModel(0);

                break;
            case "0203": //词语排序
            case "0215":
                models.add("易");
                models.add("中");
                models.add("难");
                model.setShowModel(Utils.getSortDifficultModel(context));
                break;
            case "0212": //句子评测
                models.add("易");
                // For no "0" or "18" the labels are 易, 中 and 难; otherwise only 易 and 难, so choice
                // 1 names a different label in the two cases.
                if("0".equals(no) || "18".equals(no)) {
                    models.add("中");
                }
                models.add("难");
                model.setShowModel(SharedPreferencesUtil.getSentenceEvaluateModel(context, cId));
                break;
        }

        model.setModels(models);
    }

    /**
     * Joins one field of the shown models with commas: type 0 part ids, 1 question ids, 2 model
     * names; other types or no shown models give an empty string. The trailing comma is cut, e.g.
     * part ids 02 and 01 give "02,01".
     */
    public static String getQuestionModelOther(int type, List<QuestionModel> models) {

        String pIds = "";

        for (QuestionModel model : models) {

            if (model.isShow()) {
                if (type == 0)
                    pIds += model.getpId() + ",";
                else if (type == 1)
                    pIds += model.getqId() + ",";
                else if (type == 2) {
                    pIds += model.getModelName() + ",";
                }
            }
        }

        if (pIds.length() > 0) pIds = pIds.substring(0, pIds.length() - 1);

        return pIds;
    }

    /**
     * Joins the parts with '_' and ends with VERSION_KEY, e.g. val "q", p_type 1, q_type 2, source
     * 0, videoId "v", part "p", no "0" gives "q_1_2_0_v_p_0_8".
     */
    public static String getQuestionKey(String val, int p_type, int q_type, int source, String videoId, String part, String no) {
        return val + "_" + p_type + "_" + q_type + "_" + source + "_" + videoId + "_" + part + "_" + no + "_" + VERSION_KEY;
    }

    /**
     * Part of every key from getQuestionKey, so changing it makes keys built before the change no
     * longer match.
     */
    private static final int VERSION_KEY = 8;

    /**
     * Writes each model's choice back where setModels read it from, converting where storage
     * differs: booleans for 0205 and for 0211 or 0207, a reversed speed for 0206, per-video values
     * for 0101, 0201, 0202 and 0212.
     */
    public static void setQuestionModel(Context context,String videoId , List<QuestionModel> models) {
        for (QuestionModel model : models) {
            String pId = model.getpId();
            String qId = model.getqId();
            switch (pId + qId) {
                case "0101":
                case "0201":
                case "0202":
                    SharedPreferencesUtil.setQuestionModel(context, videoId, pId, qId, model.getShowModel());
                    break;

                case "0205": //记忆单词听写
                    Utils.setDictateDifficultModel(context,model.getShowModel() == 0);
                    break;

                case "0211": //记忆句子听写
                case "0207": //听译
                    Utils.setSentenceDifficultModel(context,model.getShowModel() == 1);
                    break;

                case "0206": //重点听译
                    int model2 = model.getShowModel();
                    // Choice 2 gives speed 0, choice 1 speed 1, anything else speed 2, the inverse
                    // of the mapping in setModels.
                    int speed = 2;
                    if (model2 == 2)
                        speed = 0;
                    else if (model2 == 1)
                        speed = 1;
                    Utils.setSpotReadClozeSpeed(context,speed);

                    break;
                case "0203": //词语排序
                    // The getter's result is not used; only the setter call stores the choice.
                    Utils.getSortDifficultModel(context);
                    Utils.setSortDifficultModel(context,model.getShowModel());
                    break;
                case "0212": //句子评测
                    SharedPreferencesUtil.setSentenceEvaluateModel(context, videoId, model.getShowModel());
                    break;
            }
        }
    }

    /**
     * Adjusts the user's capacity and posts it; type -99 is a daily decrease, any other type a
     * possible increase for the question id.
     */
    public static void submitCapacity(final Context context, final String id, int score, int type) {
        final UserEntity userEntity = Utils.getApplicationUserEntity();

        if (userEntity == null) return;

        // isJapan selects which capacity field is read, posted and updated, and the posted
        // parameter name follows the same choice.
        double capacity = MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity;
        if (type == -99) {   //每日衰减
            // The decrease of 1 happens only while capacity is above 31 and above score, e.g.
            // capacity 60 with score 40 becomes 59; otherwise the call returns and nothing is
            // posted.
            if(capacity > 31 && capacity > score) {
                capacity -= 1;
            }else {
                return;
            }
        }else {
            String questionIdsKey = getQuestionIdsKey();
            if (TextUtils.isEmpty(questionIdsKey)) return;

            String questionIds = getQuestionIds(context, questionIdsKey);
            // An id already recorded for this user is not rewarded again. The stored ids look like
            // "12-34-", and the leading '-' lets a whole-id check for "-34-" avoid matching inside
            // another id such as 134.
            if (!TextUtils.isEmpty(questionIds) && ("-" + questionIds).contains("-" + id + "-")) return;
            // Only a score at least equal to the current capacity moves on, to
            // Utils.doubleSum(capacity, 1).
            if (score < capacity) return;
            capacity = Utils.doubleSum(capacity, 1);
        }

        // Values below 50 are never posted, e.g. a decrease from 50 to 49 stops here.
        if(capacity < 50) return;

        final double finalCapacity = capacity;
        String name = MusicApplication.isJapan ? "capacity_jp": "capacity";
        YcPostBuild.post().url("https://api.learning-app.example/api_user/update")
                .addParams(name, String.valueOf(finalCapacity)).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int i) {
                // On ret "0" the id is recorded and the in-memory user entity updated; other
                // replies and network errors change nothing.
                String ret = ((RequestResult) new Gson().fromJson(response, new TypeToken<RequestResult>() {
                }.getType())).ret;
                if ("0".equals(ret)) {
                    //保存本次数据
                    setQuestionId(context,id);
                    if (MusicApplication.isJapan){
                        userEntity.capacity_jp = finalCapacity;
                    }else {
                        userEntity.capacity = finalCapacity;
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        }).Build();
    }

    /**
     * Combines the current capacity with score through Utils.doubleSum and posts the result when
     * it is at least 50; a successful reply updates the entity and stores it as the application's
     * userInfo.
     */
    public static void submitCapacity(final double score) {
        final UserEntity userEntity = Utils.getApplicationUserEntity();
        if (userEntity == null) return;

        double capacity = MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity;

        final double finalCapacity = Utils.doubleSum(capacity, score);

        if(finalCapacity < 50) return;
        String name = MusicApplication.isJapan ? "capacity_jp": "capacity";
        YcPostBuild.post().url("https://api.learning-app.example/api_user/update")
                .addParams(name, String.valueOf(finalCapacity)).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int id) {
                String ret = ((RequestResult) new Gson().fromJson(response, new TypeToken<RequestResult>() {
                }.getType())).ret;
                if ("0".equals(ret)) {
                    //保存本次数据
                    if (MusicApplication.isJapan){
                        userEntity.capacity_jp = finalCapacity;
                    }else {
                        userEntity.capacity = finalCapacity;
                    }

                    MusicApplication instance = MusicApplication.the();
                    instance.userInfo = userEntity;

                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        }).Build();
    }

    /**
     * Appends id and '-' to this user's stored list unless it is already there; without a user
     * entity nothing is stored.
     */
    public static void setQuestionId(Context context,String id){
        String questionIdsKey = getQuestionIdsKey();
        if(TextUtils.isEmpty(questionIdsKey)) return;

        String questionIds = getQuestionIds(context, questionIdsKey);
        if(TextUtils.isEmpty(questionIds)){
            questionIds = id + "-";
        }else {
            if(("-" + questionIds).contains("-" + id + "-")) return;
            questionIds += id + "-";
        }

        SharedPreferencesUtil.setString(context,questionIdsKey,questionIds);
    }

    private static String getQuestionIds(Context context,String key){
        return SharedPreferencesUtil.getString(context,key);
    }

    /**
     * The key is the user's uid followed by a fixed suffix, so each user keeps a separate id list;
     * null when there is no user entity.
     */
    private static String getQuestionIdsKey(){
        UserEntity entity = Utils.getApplicationUserEntity();
        if(entity == null) return null;

        return entity.getUid() + "save_question_id_key";
    }

    /**
     * 当前教材是否为重点教材(1是)
     */
    public static int book_is_imp = 0;
    /**
     * 1 while a lesson is studied as a review, else 0.
     */
    public static int reviewType = 0;
    /**
     * 当前课文是否有词汇题(1是)
     */
    public static int vocabulary = 0;

    /**
     * A passed lesson is reviewed twice: after its first pass (review 1) and after the pass of
     * that review (review 2); each pass adds one to qualified_num.
     *
     * @return 1 or 2, or 0 when the lesson has no review due
     */
    public static int getReviewNum(MusicBean musicBean) {
        if (musicBean == null || musicBean.qualified != 1) {
            return 0;
        }
        // qualified_num 1 or 2 is returned as it is; any other count, e.g. 0 or 3, means no review
        // is due.
        return musicBean.qualified_num == 1 || musicBean.qualified_num == 2 ? musicBean.qualified_num : 0;
    }

    public static boolean checkClassCanReview(MusicBean musicBean) {
        // True only when getReviewNum gives 1 or 2.
        return getReviewNum(musicBean) != 0;
    }

    /**
     * A phonics word as html: the letters of the sound in &lt;b&gt;, &lt;i&gt; or &lt;u&gt;.
     */
    public static Spanned getPhonicsSpanned(String content) {
        // Line breaks become <br/> so the HTML parse keeps them; null or empty content gives an
        // empty Spanned. From API level N the compact mode flag is passed, older releases use the
        // one-argument form.
        String html = TextUtils.isEmpty(content) ? "" : content.replace("\r\n", "<br/>").replace("\n", "<br/>");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        }
        //noinspection deprecation
        return Html.fromHtml(html);
    }

    /**
     * The plain text of a phonics word, without its marking tags.
     */
    public static String getPhonicsTrueWord(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        // Each label in FillSpanHelper.labelList is removed wherever it occurs and the result
        // trimmed; null or empty content is returned unchanged.
        for (String label : FillSpanHelper.labelList) {
            content = content.replace(label, "");
        }
        return content.trim();
    }

    /**
     * One spelling question a word: the marked letters of its name ("c<b>a</b>t") are the blanks
     * (type 1) to fill from the options, the other letters are shown (type 0). The options are
     * the blank letters and as many other letters, shuffled. Words without a mark are skipped.
     */
    public static List<PhonicsSpell> getPhonicsSpell(List<CourseWordUtil> words, String courseId) {
        // Dedupes the caller's list in place before any spelling question is built.
        removeDuplicateWithOrder(words);
        List<PhonicsSpell> spells = new ArrayList<>();
        for (CourseWordUtil util : words) {
            WordUtil wordUtil = LrcParser.getWordUtil(util.getWord(), courseId);
            if (wordUtil == null) {
                continue;
            }
            wordUtil.settId(util.gettId());
            List<PhonicsSpellAnswer> answers = new ArrayList<>();
            List<PhonicsSpellAnswer> userAnswers = new ArrayList<>();
            List<String> options = new ArrayList<>();
            int firstBlank = -1;
            // <i> and <u> marks are turned into <b> so one scan handles all three kinds.
            String name = wordUtil.getWordName().replace("<i>", "<b>").replace("</i>", "</b>").replace("<u>", "<b>").replace("</u>", "</b>");
            int i = 0;
            while (i < name.length()) {
                // A "<b>" counts as a blank only when a "</b>" follows it; the letters between
                // become one answer of type 1 and one option, while an empty pair is skipped. Any
                // other character, including a '<' without a closing tag, is a shown letter of
                // type 0 whose user answer already holds it.
                if (name.startsWith("<b>", i) && name.indexOf("</b>", i) > i) {
                    String letters = name.substring(i + 3, name.indexOf("</b>", i));
                    if (!letters.isEmpty()) {
                        // firstBlank records the answer index of the first blank and becomes the
                        // starting user answer position, e.g. "c<b>a</b>t" gives answers c, a, t
                        // and firstBlank 1.
                        if (firstBlank == -1) {
                            firstBlank = answers.size();
                        }
                        answers.add(phonicsAnswer(letters, 1));
                        userAnswers.add(phonicsAnswer("", 1));
                        options.add(letters);
                    }
                    i = name.indexOf("</b>", i) + 4;
                } else {
                    String letter = String.valueOf(name.charAt(i));
                    answers.add(phonicsAnswer(letter, 0));
                    userAnswers.add(phonicsAnswer(letter, 0));
                    i++;
                }
            }
            if (firstBlank == -1) {
                continue;
            }
            // Distractors are random lower-case letters not already in options, added until there
            // are twice as many options as blanks; in the example one more letter joins "a". A
            // multi-letter blank such as "ea" never equals a single letter, so it stays unique.
            int blanks = options.size();
            List<String> letters = new ArrayList<>();
            for (char c = 'a'; c <= 'z'; c++) {
                letters.add(String.valueOf(c));
            }
            Collections.shuffle(letters);
            for (String letter : letters) {
                if (options.size() >= blanks * 2) {
                    break;
                }
                if (!options.contains(letter)) {
                    options.add(letter);
                }
            }
            Collections.shuffle(options);
            PhonicsSpell spell = new PhonicsSpell();
            spell.questionId = util.gettId();
            spell.setAnswers(answers);
            spell.setUserAnswers(userAnswers);
            spell.setOptions(options);
            spell.setUserAnswerPosition(firstBlank);
            spell.setWordUtil(wordUtil);
            spells.add(spell);
        }
        return spells;
    }

    private static PhonicsSpellAnswer phonicsAnswer(String answer, int type) {
        // PhonicsSpellAnswer keeps its type as read from JSON; it has no setter for it.
        PhonicsSpellAnswer spellAnswer = new Gson().fromJson("{\"type\":" + type + "}", PhonicsSpellAnswer.class);
        spellAnswer.setAnswer(answer);
        return spellAnswer;
    }

    /**
     * The pinyin drill of a lesson whose title lists its syllables ("a o e"): each syllable in its
     * four tones.
     */
    public static List<PinYinEntity> getPinYinEntity(String musicTitle) {
        List<PinYinEntity> entities = new ArrayList<>();
        if (TextUtils.isEmpty(musicTitle)) {
            return entities;
        }
        // The title is split on whitespace, commas (ASCII or full-width), '、' and '/'; each token
        // is lower-cased with ü written as v, and only tokens made purely of a to z remain, so a
        // token carrying a tone mark such as "mā" is skipped.
        for (String token : musicTitle.trim().split("[\\s,，、/]+")) {
            String syllable = token.toLowerCase().replace("ü", "v");
            if (!syllable.matches("[a-z]+")) {
                continue;
            }
            // tId is the three-digit form of the running count starting at 1, e.g. "a o" gives
            // tIds for 1 to 8, and originPinYin writes v back as ü.
            for (int tone = 1; tone <= 4; tone++) {
                PinYinEntity entity = new PinYinEntity();
                entity.tId = Utils.getThreeDigits(entities.size() + 1);
                entity.originPinYin = syllable.replace("v", "ü");
                entity.tone = tone;
                entity.pinYin = PinYinTone.mark(syllable, tone);
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * The pinyin drill of a lesson's characters: a word "妈 [mā] mother" gives the character, its
     * toned pinyin, the pinyin without tone mark and the tone (0 for the neutral tone).
     */
    public static List<PinYinEntity> getPinYinEntity(List<CourseWordUtil> words, String moduleId, String musicTitle) {
        // Dedupes the caller's list in place; each kept word is parsed with moduleId and words
        // that give null are skipped.
        removeDuplicateWithOrder(words);
        List<PinYinEntity> entities = new ArrayList<>();
        for (CourseWordUtil util : words) {
            WordUtil wordUtil = LrcParser.getWordUtil(util.getWord(), moduleId);
            if (wordUtil == null) {
                continue;
            }
            // The phonogram's brackets are removed, e.g. "[mā]" becomes "mā", and PinYinTone
            // derives the tone and the toneless form from that text.
            String pinYin = wordUtil.getWordPhonogram().replace("[", "").replace("]", "").trim();
            PinYinEntity entity = new PinYinEntity();
            entity.tId = util.gettId();
            entity.chineseCharacter = wordUtil.getWordName();
            entity.pinYin = pinYin;
            entity.tone = PinYinTone.toneOf(pinYin);
            entity.originPinYin = PinYinTone.strip(pinYin);
            entities.add(entity);
        }
        return entities;
    }

    /**
     * One handwriting question a word: a cell for each of its characters, with the stroke picture
     * fetched later.
     */
    public static List<ChinaHandwritingChildEntity> getChinaHandwritingChildList(Context context, List<CourseWordUtil> words, String userId) {
        removeDuplicateWithOrder(words);
        List<ChinaHandwritingChildEntity> list = new ArrayList<>();
        for (CourseWordUtil util : words) {
            WordUtil wordUtil = LrcParser.getWordUtil(util.getWord(), "");
            if (wordUtil == null) {
                continue;
            }
            wordUtil.settId(util.gettId());
            List<String> answers = new ArrayList<>();
            List<String> userAnswers = new ArrayList<>();
            List<String> icons = new ArrayList<>();
            String name = wordUtil.getWordName().trim();
            // Each non-whitespace character of the trimmed name is one cell with an empty user
            // answer and icon; words with no such character are skipped, and position is the
            // entity's index in the result.
            for (int i = 0; i < name.length(); i++) {
                if (Character.isWhitespace(name.charAt(i))) {
                    continue;
                }
                answers.add(String.valueOf(name.charAt(i)));
                userAnswers.add("");
                icons.add("");
            }
            if (answers.isEmpty()) {
                continue;
            }
            ChinaHandwritingChildEntity entity = new ChinaHandwritingChildEntity();
            entity.setQuestionId(util.gettId());
            entity.setAnswers(answers);
            entity.setUserAnswers(userAnswers);
            entity.setIcons(icons);
            entity.setPosition(list.size());
            entity.setWordUtil(wordUtil);
            list.add(entity);
        }
        return list;
    }
}
