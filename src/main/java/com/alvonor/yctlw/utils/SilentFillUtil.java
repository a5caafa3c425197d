/*
 * Holds a list of SilentFill items and the index of the selected one, with no logic, copying or
 * check that the index fits the list.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

public class SilentFillUtil {
    private List<SilentFill> silentFills;
    private int selectPosition;

    public List<SilentFill> getSilentFills() {
        return silentFills;
    }

    public void setSilentFills(List<SilentFill> silentFills) {
        this.silentFills = silentFills;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
