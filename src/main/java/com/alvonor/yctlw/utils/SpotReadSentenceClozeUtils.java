/*
 * Holds the cloze state of each sentence in the selected paragraph and reports which sentence
 * indices were answered right or wrong. Both queries read Utils.getSpotReadClozeSpeed for each
 * sentence. That value picks one of three submit/right flag pairs on each item: 0 selects
 * isSubmit2/isRight2, 1 selects isSubmit/isRight, and any other value selects isSubmit3/isRight3.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpotReadSentenceClozeUtils {

    /**
     * 选中的大段落下标
     */
    private int selectPager;

    public int getSelectPager() {
        return selectPager;
    }

    public void setSelectPager(int selectPager) {
        this.selectPager = selectPager;
    }

    /**
     * 存储段落中每一句的信息
     */
    private List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtilList;

    public List<SpotReadSentenceClozeUtil> getSpotReadSentenceClozeUtilList() {
        return spotReadSentenceClozeUtilList;
    }

    public void setSpotReadSentenceClozeUtilList(List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtilList) {
        this.spotReadSentenceClozeUtilList = spotReadSentenceClozeUtilList;
    }

    /**
     * 获取做的对的题的句子的小标
     */
    public Set<Integer> getTrues(Context context){
        Set<Integer> integerSet = new HashSet<>();
        // A null list yields an empty set instead of an exception, so callers can iterate the
        // result without a null check.
        if (spotReadSentenceClozeUtilList == null) {
            return integerSet;
        }
        for (int i = 0; i < spotReadSentenceClozeUtilList.size(); i++) {
            SpotReadSentenceClozeUtil utils = spotReadSentenceClozeUtilList.get(i);
            // The speed setting is read again on every pass. For example, with speed 1, if only
            // item 0 has isSubmit() and isRight() true, the result is {0}.
            if(Utils.getSpotReadClozeSpeed(context)==0){
                if (utils.isSubmit2() && utils.isRight2())
                    integerSet.add(i);
            }else if(Utils.getSpotReadClozeSpeed(context)==1){
                if (utils.isSubmit() && utils.isRight())
                    integerSet.add(i);
            }else{
                if (utils.isSubmit3() && utils.isRight3())
                    integerSet.add(i);
            }

        }
        return integerSet;
    }

    /**
     * 获取做的错的题的句子的下标
     */
    public Set<Integer> getFalses(Context context){
        Set<Integer> integerSet = new HashSet<>();
        if (spotReadSentenceClozeUtilList == null) {
            return integerSet;
        }
        for (int i = 0; i < spotReadSentenceClozeUtilList.size(); i++) {
            SpotReadSentenceClozeUtil utils = spotReadSentenceClozeUtilList.get(i);

            // This mirrors getTrues but keeps submitted items whose flag is false. Unsubmitted
            // sentences land in neither set, so the two sets together need not cover every index.
            if(Utils.getSpotReadClozeSpeed(context)==0){
                if (utils.isSubmit2() && !utils.isRight2())
                    integerSet.add(i);
            }else if(Utils.getSpotReadClozeSpeed(context)==1){
                if (utils.isSubmit() && !utils.isRight())
                    integerSet.add(i);
            }else{
                if (utils.isSubmit3() && !utils.isRight3())
                    integerSet.add(i);
            }

        }
        return integerSet;
    }
}
