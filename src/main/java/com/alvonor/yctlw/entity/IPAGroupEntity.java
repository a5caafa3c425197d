/*
 * Groups a list of IPAEntity items with an int position, which defaults to 0 and is not checked
 * against the list's size.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class IPAGroupEntity {
    private List<IPAEntity> ipaEntities;
    private int position;

    public List<IPAEntity> getIpaEntities() {
        return ipaEntities;
    }

    public void setIpaEntities(List<IPAEntity> ipaEntities) {
        this.ipaEntities = ipaEntities;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
