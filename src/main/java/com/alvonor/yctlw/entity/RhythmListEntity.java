/*
 * Serializable wrapper around one list of RhythmEntity; serializing it also needs the list and its
 * elements to be serializable.
 */
package com.alvonor.yctlw.entity;

import java.io.Serializable;
import java.util.List;

public class RhythmListEntity implements Serializable {

    private List<RhythmEntity> list;

    public List<RhythmEntity> getList() {
        return list;
    }

    public void setList(List<RhythmEntity> list) {
        this.list = list;
    }
}
