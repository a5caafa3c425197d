/*
 * Static builders that turn a word list into the state objects used by the paging, dictation and
 * matching modes, plus a per-user wrong-word list kept in SharedPreferences. Each builder creates
 * fresh lists and fills them in input order, so index i in every parallel list refers to word i.
 * addOrRemoveWordUtil reads the stored list through getErrorDictationEnChMateWordUtil, edits it
 * and writes it back, so both must use the same userId, requestId and set_id.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvonor.yctlw.entity.EnCnQuestionEntity;
import com.alvonor.yctlw.entity.WordQuestionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReciteWordActivityConfig {
    /**
     * Splits the words into pages of five. pageNum is the size divided by 5, rounded up, so 12
     * words give 3 pages (5, 5, 2) and 10 words give 2. A null list gives 0 pages and an empty
     * map, but it is still stored.
     */
    public static ReciteWordUtil initReciteWordUtil(List<WordUtil> wordUtils) {
        ReciteWordUtil reciteWordUtil = new ReciteWordUtil();
        Map<Integer, Integer> selectPositions = new HashMap<>();

        int pageNum = 0;
        if (wordUtils != null) {
            if (wordUtils.size() % 5 == 0) {
                pageNum = wordUtils.size() / 5;
            } else {
                pageNum = (wordUtils.size() / 5) + 1;
            }
        }

        reciteWordUtil.setPageNum(pageNum);

        reciteWordUtil.setWordUtils(wordUtils);

        // Every page starts with selected position 0, keyed by page index 0 to pageNum-1.
        for (int i = 0; i < pageNum; i++) {
            selectPositions.put(i, 0);
        }

        reciteWordUtil.setSelectPosition(selectPositions);

        return reciteWordUtil;
    }

    /**
     * Needs a non-null list, because it is iterated directly. The chip and option lists start
     * empty and are handed to Utils.initData before being stored. isTrue gets false and score gets
     * -1.0 for each word, so both line up with wordUtils by index.
     */
    public static DictationUtil initDictationUtil(List<WordUtil> wordUtils) {
        DictationUtil dictationUtil = new DictationUtil();
        List<List<String>> wordChips = new ArrayList<>();
        List<List<String>> copyWordChips = new ArrayList<>();
        List<List<List<String>>> wordOptionLists2 = new ArrayList<>();
        List<Boolean> isTrue = new ArrayList<>();
        Set<Integer> trueAnswer = new HashSet<>();
        Set<Integer> errorAnswer = new HashSet<>();
        List<Double> score = new ArrayList<>();

        Utils.initData(wordUtils, wordChips, copyWordChips, wordOptionLists2);

        for (WordUtil wordUtil : wordUtils) {
            isTrue.add(false);
            score.add(-1.0);
        }

        dictationUtil.setSelectPosition(0);
        dictationUtil.setWordUtils(wordUtils);
        dictationUtil.setCopyWordChips(copyWordChips);
        dictationUtil.setWordOptionLists2(wordOptionLists2);
        dictationUtil.setIsTrue(isTrue);
        dictationUtil.setWordChips(wordChips);
        dictationUtil.setTrueAnswer(trueAnswer);
        dictationUtil.setErrorAnswer(errorAnswer);
        dictationUtil.setScore(score);

        return dictationUtil;
    }

    /**
     * Adds one entry per question to each parallel list, so answers, myAnswers, score,
     * isAnswerShow, tId, options and wordUtils all share the question's index.
     */
    private static DictationEnChMateUtil initDictationEnChMateUtil(List<EnCnQuestionEntity> wordQuestionEntities, int from) {
        DictationEnChMateUtil dictationEnChMateUtil = new DictationEnChMateUtil();
        List<Integer> answers = new ArrayList<>();
        List<Double> score = new ArrayList<>();
        List<List<String>> options = new ArrayList<>();
        List<Integer> myAnswers = new ArrayList<>();
        List<Boolean> isAnswerShow = new ArrayList<>();
        List<String> tIds = new ArrayList<>();
        Set<Integer> trueAnswer = new HashSet<>();
        Set<Integer> errorAnswer = new HashSet<>();
        List<WordUtil> wordUtils = new ArrayList<>();

        int index = 0;

        for (EnCnQuestionEntity cnQuestionEntity : wordQuestionEntities) {
            WordUtil wordUtil = new WordUtil();
            wordUtil.setWordName(cnQuestionEntity.word);
            wordUtil.setWordPhonogram(cnQuestionEntity.phonogram);
            wordUtil.setWordTranslate(cnQuestionEntity.translate);
            score.add(-1.0);
            myAnswers.add(-1);
            isAnswerShow.add(false);
            // tId is the last three characters of qid; a qid shorter than three characters throws
            // StringIndexOutOfBoundsException.
            tIds.add(cnQuestionEntity.qid.substring(cnQuestionEntity.qid.length() - 3, cnQuestionEntity.qid.length()));
            List<String> optionsList = new ArrayList<>();
            // Starts at -1 and stays -1 when no option's first element equals the word.
            answers.add(-1);
            wordUtils.add(wordUtil);
            int i = 0;
            // Each option list needs at least three elements, joined with "=" ([cat, kæt, X]
            // becomes "cat=kæt=X"). The loop does not stop at a match, so when several options
            // match, the answer is the index of the last one.
            for (List<String> list : cnQuestionEntity.opt) {
                optionsList.add(list.get(0) + "=" + list.get(1) + "=" + list.get(2));
                if (list.get(0).equals(cnQuestionEntity.word)) {
                    answers.set(index, i);
                }
                i++;
            }

            options.add(optionsList);
            index++;
        }

        dictationEnChMateUtil.setSelectPosition(0);
        dictationEnChMateUtil.setAnswers(answers);
        dictationEnChMateUtil.setIsAnswerShow(isAnswerShow);
        dictationEnChMateUtil.setMyAnswers(myAnswers);
        dictationEnChMateUtil.setOptions(options);
        dictationEnChMateUtil.setErrorAnswer(errorAnswer);
        dictationEnChMateUtil.setTrueAnswer(trueAnswer);
        dictationEnChMateUtil.setScore(score);
        dictationEnChMateUtil.settId(tIds);
        dictationEnChMateUtil.setWordUtils(wordUtils);

        return dictationEnChMateUtil;
    }

    /**
     * Returns null when either list is null. For each word it takes the first question entity,
     * searching the groups in order, whose word equals the word name exactly. Words with no match
     * are skipped, so the result can be shorter than wordUtils but keeps its order; a repeated
     * word yields repeated entries.
     */
    public static DictationEnChMateUtil initDictationEnChMateUtil(List<WordUtil> wordUtils, int from, List<WordQuestionEntity> wordQuestionEntities) {
        if (wordUtils == null || wordQuestionEntities == null) return null;
        List<EnCnQuestionEntity> cnQuestionEntities = new ArrayList<>();
        for (WordUtil wordUtil : wordUtils) {
            boolean isFind = false;
            EnCnQuestionEntity cnQuestionEntity = null;
            for (WordQuestionEntity wordQuestionEntity : wordQuestionEntities) {
                for (EnCnQuestionEntity cnQuestionEntity1 : wordQuestionEntity.list) {
                    if (wordUtil.getWordName().equals(cnQuestionEntity1.word)) {
                        cnQuestionEntity = cnQuestionEntity1;
                        isFind = true;

                        break;
                    }
                }
                if (isFind) break;
            }
            if (cnQuestionEntity != null) {
                cnQuestionEntities.add(cnQuestionEntity);
            }
        }

        return initDictationEnChMateUtil(cnQuestionEntities, from);
    }

    /**
     * Parses the stored JSON for this user, request and set. Returns null, never an empty list,
     * when the stored string is empty or the parsed list is null or empty.
     */
    public static List<WordUtil> getErrorDictationEnChMateWordUtil(Context context, String userId, String requestId, String set_id) {
        String questionError = SharedPreferencesUtil.getQuestionError(context, userId, requestId, set_id);
        if (TextUtils.isEmpty(questionError)) return null;
        List<WordUtil> wordUtils = GsonUtils.stringToListBean(questionError, WordUtil.class);
        if (wordUtils != null && wordUtils.size() > 0) {
            return wordUtils;
        }
        return null;
    }

    /**
     * Removing deletes only the first entry with the same word name, and it saves even when
     * nothing matched. Adding returns without saving when a same-named entry already exists, so
     * names stay unique as long as every add goes through here.
     */
    public static void addOrRemoveWordUtil(Context context, String userId, String requestId, String set_id, WordUtil wordUtil, boolean isAdd) {
        List<WordUtil> wordUtils = getErrorDictationEnChMateWordUtil(context, userId, requestId, set_id);
        if (wordUtils == null) {
            wordUtils = new ArrayList<>();
        }
        if (!isAdd) {
            for (int i = 0; i < wordUtils.size(); i++) {
                if (wordUtil.getWordName().equals(wordUtils.get(i).getWordName())) {
                    wordUtils.remove(i);
                    break;
                }
            }
        } else {
            for (WordUtil wordUtil1 : wordUtils) {
                if (wordUtil1.getWordName().equals(wordUtil.getWordName())) {
                    return;
                }
            }
            wordUtils.add(wordUtil);
        }

        SharedPreferencesUtil.setQuestionError(context, userId, wordUtils, requestId, set_id);
    }

    /**
     * Mode 3 compares each whole option with the translation. Mode 4 strips " " plus the phonogram
     * and compares the rest with the name, which matches the "name phonogram" form built by
     * repetitiveExclusion. Example: option "cat kæt" with phonogram "kæt" becomes "cat". Returns
     * the first hit, or -1 when nothing matches or another mode is passed.
     */
    private static int getAnswer(List<String> options, WordUtil wordUtil, int from) {
        int answer = -1;
        for (int i = 0; i < options.size(); i++) {
            if (from == 3) {
                if (options.get(i).equals(wordUtil.getWordTranslate())) {
                    answer = i;
                    break;
                }
            } else if (from == 4) {
                String s = options.get(i).replace(" " + wordUtil.getWordPhonogram(), "");
                if (s.equals(wordUtil.getWordName())) {
                    answer = i;
                    break;
                }
            }


        }
        return answer;
    }

    private static void repetitiveExclusion(List<String> options, List<WordUtil> wordUtils, Set<Integer> positions, int from, WordUtil wordUtil) {
        // Draws a random index in [0, size). The index is recorded in positions before it is
        // checked, so a rejected index stays recorded and a later draw of it takes the retry
        // branch.
        int i = (int) (Math.random() * wordUtils.size());

        if (positions.add(i)) {
            // Rejects a candidate whose name is equal after spaces are removed and case is lowered
            // ("Ice Cream" equals "icecream"), or whose trimmed translation is equal, and then
            // draws again.
            String name = wordUtil.getWordName().replace(" ", "").toLowerCase();
            if (name.equals(wordUtils.get(i).getWordName().replace(" ", "").toLowerCase())) {
                repetitiveExclusion(options, wordUtils, positions, from, wordUtil);
            } else {
                if (wordUtil.getWordTranslate().trim().equals(wordUtils.get(i).getWordTranslate().trim())) {
                    repetitiveExclusion(options, wordUtils, positions, from, wordUtil);
                } else {
                    // Mode 3 adds the translation as the option and mode 4 adds "name phonogram";
                    // any other mode adds nothing.
                    if (from == 3) {
                        options.add(wordUtils.get(i).getWordTranslate());
                    } else if (from == 4) {
                        options.add(wordUtils.get(i).getWordName() + " " + wordUtils.get(i).getWordPhonogram());
                    }

                }
            }

        } else {
            repetitiveExclusion(options, wordUtils, positions, from, wordUtil);
        }

    }
}
