/*
 * Groups the sentence-ordering items of the selected paragraph and splits their indices by
 * outcome. getTrues and getFalses walk the list in order and test each item's isSubmit and then
 * isRight. An index therefore appears in at most one of the two sets.
 */
package com.alvonor.yctlw.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpotReadSentenceSortUtils {
    /**
     * 当前选中的大段落的下标
     */
    private int selectPager;

    public int getSelectPager() {
        return selectPager;
    }

    public void setSelectPager(int selectPager) {
        this.selectPager = selectPager;
    }

    /**
     * 每一句都是一个item
     */
    private List<SpotReadSentenceSortUtil> spotReadSentenceSortUtils;

    public List<SpotReadSentenceSortUtil> getSpotReadSentenceSortUtils() {
        return spotReadSentenceSortUtils;
    }

    public void setSpotReadSentenceSortUtils(List<SpotReadSentenceSortUtil> spotReadSentenceSortUtils) {
        this.spotReadSentenceSortUtils = spotReadSentenceSortUtils;
    }

    /**
     * 获取做的对的题的句子的小标
     */
    public Set<Integer> getTrues(){
        Set<Integer> integerSet = new HashSet<>();
        // A null list returns an empty set rather than throwing.
        if (spotReadSentenceSortUtils == null) {
            return integerSet;
        }
        for (int i = 0; i < spotReadSentenceSortUtils.size(); i++) {
            SpotReadSentenceSortUtil utils = spotReadSentenceSortUtils.get(i);
            // For example, items [submitted and right, not submitted, submitted and wrong] give
            // {0} here and {2} from getFalses. Index 1 appears in neither.
            if (utils.isSubmit() && utils.isRight())
                integerSet.add(i);
        }
        return integerSet;
    }

    /**
     * 获取做的错的题的句子的下标
     */
    public Set<Integer> getFalses(){
        Set<Integer> integerSet = new HashSet<>();
        if (spotReadSentenceSortUtils == null) {
            return integerSet;
        }
        for (int i = 0; i < spotReadSentenceSortUtils.size(); i++) {
            SpotReadSentenceSortUtil utils = spotReadSentenceSortUtils.get(i);
            if (utils.isSubmit() && !utils.isRight())
                integerSet.add(i);
        }
        return integerSet;
    }
}
