/*
 * Groups a list of IPASortEntity items with an int position, which defaults to 0 and is not
 * checked against the list's size.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class IPASortGroupEntity {
    private List<IPASortEntity> ipaSortEntities;
    private int position;

    public List<IPASortEntity> getIpaSortEntities() {
        return ipaSortEntities;
    }

    public void setIpaSortEntities(List<IPASortEntity> ipaSortEntities) {
        this.ipaSortEntities = ipaSortEntities;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
