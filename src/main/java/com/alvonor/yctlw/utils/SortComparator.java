/*
 * Orders LrcTimeItem objects by ascending time; any other type passed in fails its cast.
 */
package com.alvonor.yctlw.utils;

import com.alvonor.yctlw.lrc.LrcTimeItem;

import java.util.Comparator;

public class SortComparator implements Comparator
{
    // 实现compare方法
    public int compare(Object o1,Object o2)
    {
        LrcTimeItem p1 = (LrcTimeItem)o1;
        LrcTimeItem p2 = (LrcTimeItem)o2;
        return p1.time-p2.time;
    }
}
