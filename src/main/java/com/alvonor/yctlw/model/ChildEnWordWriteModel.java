/*
 * Mutable holder that pairs an int position with a list of ChildEnWordWriteEntity objects. Until
 * the setters run, the fields are 0 and null, and the list is kept by reference rather than
 * copied.
 */
package com.alvonor.yctlw.model;

import com.alvonor.yctlw.entity.ChildEnWordWriteEntity;

import java.util.List;

/**
 * 单词仿写的model
 */
public class ChildEnWordWriteModel {
    private int position;
    private List<ChildEnWordWriteEntity> writeEntities;

    /**
     * 获取父类的position
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 获取每一个单词仿写的集合
     */
    public List<ChildEnWordWriteEntity> getWriteEntities() {
        return writeEntities;
    }

    public void setWriteEntities(List<ChildEnWordWriteEntity> writeEntities) {
        this.writeEntities = writeEntities;
    }
}
