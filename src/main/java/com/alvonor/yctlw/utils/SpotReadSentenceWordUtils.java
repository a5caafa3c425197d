/*
 * Groups the word-filling items of the selected paragraph and reports which sentence indices were
 * answered right or wrong. Each query walks the list in order and checks isSubmit before isRight,
 * so unsubmitted sentences appear in neither set.
 */
package com.alvonor.yctlw.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpotReadSentenceWordUtils {
    /**
     * 当前选中的大段落
     */
    private int selectPage;

    public int getSelectPage() {
        return selectPage;
    }

    public void setSelectPage(int selectPage) {
        this.selectPage = selectPage;
    }

    /**
     * 设置段落里所有句子的信息
     * 每一句都是一个item
     */
    private List<SpotReadSentenceWordUtil> spotReadSentenceWordUtils;

    public List<SpotReadSentenceWordUtil> getSpotReadSentenceWordUtils() {
        return spotReadSentenceWordUtils;
    }

    public void setSpotReadSentenceWordUtils(List<SpotReadSentenceWordUtil> spotReadSentenceWordUtils) {
        this.spotReadSentenceWordUtils = spotReadSentenceWordUtils;
    }

    /**
     * 获取做的对的题的句子的小标
     */
    public Set<Integer> getTrues() {
        Set<Integer> integerSet = new HashSet<>();
        // A null list gives an empty result, not an exception.
        if (spotReadSentenceWordUtils == null) {
            return integerSet;
        }
        for (int i = 0; i < spotReadSentenceWordUtils.size(); i++) {
            SpotReadSentenceWordUtil utils = spotReadSentenceWordUtils.get(i);
            // For items [submitted and right, submitted and right, submitted and wrong], this
            // returns {0, 1} and getFalses returns {2}.
            if (utils.isSubmit() && utils.isRight())
                integerSet.add(i);
        }
        return integerSet;
    }

    /**
     * 获取做的错的题的句子的下标
     */
    public Set<Integer> getFalses() {
        Set<Integer> integerSet = new HashSet<>();
        if (spotReadSentenceWordUtils == null) {
            return integerSet;
        }
        for (int i = 0; i < spotReadSentenceWordUtils.size(); i++) {
            SpotReadSentenceWordUtil utils = spotReadSentenceWordUtils.get(i);
            // A submitted sentence lands either here or in getTrues, depending on the isRight
            // value read at that call.
            if (utils.isSubmit() && !utils.isRight())
                integerSet.add(i);
        }
        return integerSet;
    }
}
