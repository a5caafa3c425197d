/*
 * Groups the sub-questions of one handwriting page in childList, together with that page's pager
 * position and a userCapacity value. The fields are public and also have getters and setters.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class ChinaHandwritingEntity {
    public double userCapacity; //用户容量
    public int pagerPosition; //当前页所在的位置
    /**
     * Null until setChildList or a direct assignment fills it.
     */
    public List<ChinaHandwritingChildEntity> childList;

    public List<ChinaHandwritingChildEntity> getChildList() {
        return childList;
    }

    public void setChildList(List<ChinaHandwritingChildEntity> childList) {
        this.childList = childList;
    }

    public double getUserCapacity() {
        return userCapacity;
    }

    public void setUserCapacity(double userCapacity) {
        this.userCapacity = userCapacity;
    }

    public int getPagerPosition() {
        return pagerPosition;
    }

    public void setPagerPosition(int pagerPosition) {
        this.pagerPosition = pagerPosition;
    }
}
