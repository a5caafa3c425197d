/*
 * Holds two string ids, one named for choice and one for fill, with plain getters and setters and
 * no checks; both start as null.
 */
package com.alvonor.yctlw.entity;

public class GroupExamQIdEntity {
    private String choiceTId;
    private String fillTId;

    public String getChoiceTId() {
        return choiceTId;
    }

    public void setChoiceTId(String choiceTId) {
        this.choiceTId = choiceTId;
    }

    public String getFillTId() {
        return fillTId;
    }

    public void setFillTId(String fillTId) {
        this.fillTId = fillTId;
    }
}
