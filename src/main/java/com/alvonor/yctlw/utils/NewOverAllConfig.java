/*
 * Builds the initial state objects for a word-review flow: one for reading pages, one for
 * listening and one for matching words to meanings. Each builder creates fresh lists sized to its
 * word list and fills them with starting values: false flags, -1 scores and 0 positions. It hands
 * them to a holder object through setters and returns it, so each call gives a new holder. All
 * three builders also create a page map keyed 0 to count-1, with every value 0. The matching
 * builder draws three random distractors per word through repetitiveExclusion, which shares a
 * used-index set with its caller for one question at a time.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewOverAllConfig {
    /**
     * Gives every page index from 0 to pageCount-1 a starting value of 0; with pageCount 3 the map
     * is {0=0, 1=0, 2=0}, and a count of 0 or less leaves it empty.
     */
    public static NewOverAllReadUtil initNewOverAllReadUtil(int pageCount){
        NewOverAllReadUtil newOverAllReadUtil=new NewOverAllReadUtil();
        Map<Integer, Integer> childSelectGroupPosition=new HashMap<>();
        for (int i=0;i<pageCount;i++){//总count个view
            childSelectGroupPosition.put(i,0);
        }
        newOverAllReadUtil.setChildSelectGroupPosition(childSelectGroupPosition);
        return newOverAllReadUtil;
    }
    /**
     * The per-word lists built here (prompt flags, confirmation flags, scores and clip positions)
     * each get exactly one entry per word in wordUtils, so index i in any of them refers to the
     * same word.
     */
    public static NewOverAllListenUtil initNewOverAllListenUtil(List<WordUtil> wordUtils, int pageCount, Context context){
        NewOverAllListenUtil newOverAllListenUtil=new NewOverAllListenUtil();
        List<List<String>> wordChips=new ArrayList<>();
        List<List<String>> copyWordChips=new ArrayList<>();
        List<List<List<String>>> wordOptionLists2=new ArrayList<>();
        List<Boolean> isSure=new ArrayList<>();
        List<Boolean> isShowPrompts=new ArrayList<>();
        List<Integer> clipPositions=new ArrayList<>();
        List<Double> scores=new ArrayList<>();
        boolean rapidlyListen = Utils.getRapidlyListen(context);
        // The loop below reads wordChips.get(i) for every word, so it relies on initData having
        // added one chip list per word.
        Utils.initData(wordUtils,wordChips,copyWordChips,wordOptionLists2);
        for (int i=0;i<wordUtils.size();i++){
            isShowPrompts.add(false);
            isSure.add(false);
            scores.add(-1d);
            // With rapid listening on, the clip position is the first chip index for which
            // Utils.checkVowel returns true; if that first happens at chip 2, the stored value is
            // 2.
            if (rapidlyListen) {
                for (int j = 0; j < wordChips.get(i).size(); j++) {
                    boolean isVowel = Utils.checkVowel(wordChips.get(i).get(j), j);
                    if (isVowel) {
                        clipPositions.add(j);
                        break;
                    }
                }
                // The list held exactly i entries before this word, so its size still equals i
                // only when no chip matched; adding 0 then keeps one entry per word.
                if (clipPositions.size() == i) {
                    clipPositions.add(0);
                }
            } else {
                clipPositions.add(0);
            }
        }
        Map<Integer, Integer> childSelectGroupPosition=new HashMap<>();
        for (int i=0;i<pageCount;i++){//总count个view
            childSelectGroupPosition.put(i,0);
        }
        newOverAllListenUtil.setChildSelectGroupPosition(childSelectGroupPosition);
        newOverAllListenUtil.setClipPositions(clipPositions);
        newOverAllListenUtil.setCopyWordChips(copyWordChips);
        newOverAllListenUtil.setIsShowPrompts(isShowPrompts);
        newOverAllListenUtil.setIsSure(isSure);
        newOverAllListenUtil.setWordChips(wordChips);
        newOverAllListenUtil.setWordOptionLists2(wordOptionLists2);
        //听力测试成绩
        newOverAllListenUtil.setScores(scores);
        return newOverAllListenUtil;
    }

    /**
     * 初始化数据/定义选项
     * @param type 3：选项为释义；4：选项为单词和音标
     */
    public static  EnChMateUtil initEnChMateUtil(List<WordUtil> wordUtils, int type, int options, List<WordUtil> wordUtils2) {
        List<WordUtil> realOptionList = wordUtils;
        EnChMateUtil enChMateUtil=new EnChMateUtil();
        Set<Integer> set = new HashSet<>();
        List<List<String>> optionLists = new ArrayList<>();
        List<Integer> myAnswers = new ArrayList<>();
        List<Boolean> isAnswerShow = new ArrayList<>();
        List<WordUtil> fillWordUtils = new ArrayList<>();
        List<Double> scores=new ArrayList<>();

        // With fewer than 4 candidates there could not be three distinct distractors, so three
        // fixed words are added; with 2 candidates this gives 5.
        if (wordUtils2!=null){
            //不足4个词，用固定词补足
            if (wordUtils2.size() < 4) {
                WordUtil wordUtil1 = new WordUtil();
                wordUtil1.setWordName("is");
                wordUtil1.setWordTranslate("是");
                wordUtil1.setWordPhonogram("[iz]");
                WordUtil wordUtil2 = new WordUtil();
                wordUtil2.setWordName("he");
                wordUtil2.setWordTranslate("他");
                wordUtil2.setWordPhonogram("[hi:]");
                WordUtil wordUtil3 = new WordUtil();
                wordUtil3.setWordName("ok");
                wordUtil3.setWordTranslate("好的");
                wordUtil3.setWordPhonogram("[.əu'kei]");
                // These are appended to the caller's wordUtils2 list itself, so the caller sees
                // the filler words afterwards.
                wordUtils2.add(wordUtil1);
                wordUtils2.add(wordUtil2);
                wordUtils2.add(wordUtil3);

            }
            realOptionList = wordUtils2;
        } else {
            if (wordUtils !=null&& wordUtils.size() < 4) {
                // Here the words are first copied into a new list, so the caller's wordUtils is
                // left unchanged.
                fillWordUtils.addAll(wordUtils);
                WordUtil wordUtil1 = new WordUtil();
                wordUtil1.setWordName("is");
                wordUtil1.setWordTranslate("是");
                wordUtil1.setWordPhonogram("[iz]");
                WordUtil wordUtil2 = new WordUtil();
                wordUtil2.setWordName("he");
                wordUtil2.setWordTranslate("他");
                wordUtil2.setWordPhonogram("[hi:]");
                WordUtil wordUtil3 = new WordUtil();
                wordUtil3.setWordName("ok");
                wordUtil3.setWordTranslate("好的");
                wordUtil3.setWordPhonogram("[.əu'kei]");
                fillWordUtils.add(wordUtil1);
                fillWordUtils.add(wordUtil2);
                fillWordUtils.add(wordUtil3);
                realOptionList = fillWordUtils;
            }
        }


        for (int i = 0; i < wordUtils.size(); i++) {
            List<String> wordOptionList=new ArrayList<>();
            // Marks index i as used, unless options come from wordUtils2, so it is not drawn as a
            // distractor. When options come from wordUtils this is the correct word's own slot.
            if (wordUtils2 == null) {
                set.add(i);
            }
            if (type == 3) {
                wordOptionList.add(wordUtils.get(i).getWordTranslate());
            } else if (type == 4) {
                wordOptionList.add(wordUtils.get(i).getWordName() + " " + wordUtils.get(i).getWordPhonogram());
            }
            // Each call adds one distractor, so with the correct answer first, every list for type
            // 3 or 4 ends with four entries before shuffling.
            for (int j = 0; j < 3; j++) {
                repetitiveExclusion(wordOptionList, realOptionList, type, set, wordUtils.get(i));
            }
            // Shuffling moves the correct answer out of slot 0 to a random position.
            Collections.shuffle(wordOptionList);
            optionLists.add(wordOptionList);
            // Cleared so the next word starts with only its own index excluded, or none.
            set.clear();
            // Answers and scores both start at -1, the marker the scores comment below calls
            // untested.
            myAnswers.add(-1);
            isAnswerShow.add(false);
            //初始化分数,默认-1：没测
            scores.add(-1d);
        }
        Map<Integer, Integer> childSelectGroupPosition=new HashMap<>();
        // This page map is sized by options, not by the number of words.
        for (int i=0;i<options;i++){//总count个view
            childSelectGroupPosition.put(i,0);
        }
        enChMateUtil.setChildSelectGroupPosition(childSelectGroupPosition);
        enChMateUtil.setIsAnswerShow(isAnswerShow);
        enChMateUtil.setMyAnswers(myAnswers);
        enChMateUtil.setOptions(optionLists);
        enChMateUtil.setScores(scores);
        return enChMateUtil;
    }

    /**
     * 重新添加选项
     * @param type 3：选项为释义；4：选项为单词和音标
     */
    private static void repetitiveExclusion(List<String> list, List<WordUtil> wordUtils, int type, Set<Integer> set, WordUtil wordUtil) {
        int i = (int) (Math.random() * wordUtils.size());
        // The name check runs first, so an index rejected for a matching name is never added to
        // the set.
        if (wordUtil.getWordName().equals(wordUtils.get(i).getWordName()) || !set.add(i)) {
            repetitiveExclusion(list, wordUtils, type, set, wordUtil);
        } else {
            if (type == 3) {
                list.add(wordUtils.get(i).getWordTranslate());
            } else if (type == 4) {
                list.add(wordUtils.get(i).getWordName() + " " + wordUtils.get(i).getWordPhonogram());
            }
        }
    }
}
