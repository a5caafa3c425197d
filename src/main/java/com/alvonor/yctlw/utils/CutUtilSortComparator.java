/*
 * Raw Comparator that casts both arguments to CutUtil and orders them by getChaTime, smallest
 * first; other element types fail the cast.
 */
package com.alvonor.yctlw.utils;

import java.util.Comparator;

// 根据时间升序排序
public class CutUtilSortComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        CutUtil s1 = (CutUtil) o1;
        CutUtil s2 = (CutUtil) o2;

        // 根据时间升序排列
        return  s1.getChaTime() - s2.getChaTime();
    }
}
