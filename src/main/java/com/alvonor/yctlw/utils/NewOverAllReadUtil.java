/*
 * Holds per-page reading state: a map from page index to a position, which NewOverAllConfig starts
 * at 0 for each page, and a groupPosition that starts at 0.
 */
package com.alvonor.yctlw.utils;

import java.util.Map;

public class NewOverAllReadUtil {
    private Map<Integer, Integer> childSelectGroupPosition;
    private int groupPosition;

    public Map<Integer, Integer> getChildSelectGroupPosition() {
        return childSelectGroupPosition;
    }

    public void setChildSelectGroupPosition(Map<Integer, Integer> childSelectGroupPosition) {
        this.childSelectGroupPosition = childSelectGroupPosition;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }
}
