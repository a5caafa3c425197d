/*
 * Groups five independent JapanLrcChildEntity slots behind plain accessors; nothing ties them to
 * one another. Nothing is created here, so whoever builds the entity must fill each slot it needs.
 */
package com.alvonor.yctlw.entity;

public class JapanLrcEntity {

    /**
     * Every slot starts as null, so callers must check each getter's result before reading from
     * it.
     */
    private JapanLrcChildEntity japanLrcEntity;//日文

    private JapanLrcChildEntity notesLrcEntity;//字词
    private JapanLrcChildEntity newWordLrcEntity;//单词

    private JapanLrcChildEntity transLrcEntity;//翻译

    private JapanLrcChildEntity noLrcEntity;//默写

    /**
     * Getters return the stored object itself, so changes made through it are seen by every holder
     * of this entity.
     */
    public JapanLrcChildEntity getJapanLrcEntity() {
        return japanLrcEntity;
    }

    public void setJapanLrcEntity(JapanLrcChildEntity japanLrcEntity) {
        this.japanLrcEntity = japanLrcEntity;
    }

    public JapanLrcChildEntity getNotesLrcEntity() {
        return notesLrcEntity;
    }

    public void setNotesLrcEntity(JapanLrcChildEntity notesLrcEntity) {
        this.notesLrcEntity = notesLrcEntity;
    }

    public JapanLrcChildEntity getNewWordLrcEntity() {
        return newWordLrcEntity;
    }

    public void setNewWordLrcEntity(JapanLrcChildEntity newWordLrcEntity) {
        this.newWordLrcEntity = newWordLrcEntity;
    }

    public JapanLrcChildEntity getTransLrcEntity() {
        return transLrcEntity;
    }

    public void setTransLrcEntity(JapanLrcChildEntity transLrcEntity) {
        this.transLrcEntity = transLrcEntity;
    }

    public JapanLrcChildEntity getNoLrcEntity() {
        return noLrcEntity;
    }

    public void setNoLrcEntity(JapanLrcChildEntity noLrcEntity) {
        this.noLrcEntity = noLrcEntity;
    }
}
