/*
 * Raw Comparator ordering DeleteAudioUtil items by getStartTime, smallest first, by subtracting
 * the two values; any other element type fails the cast.
 */
package com.alvonor.yctlw.utils;

import java.util.Comparator;

// 根据开始时间升序排序
public class DeleteAudioUtilSortComparator  implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        DeleteAudioUtil s1 = (DeleteAudioUtil) o1;
        DeleteAudioUtil s2 = (DeleteAudioUtil) o2;

        // 根据开始时间升序排列
        return  s1.getStartTime() - s2.getStartTime();
    }
}
