/*
 * Mutable holder of modelName, pId and qId strings, a shown flag, a list of model strings and an
 * int showModel. It has only plain accessors, with no checks or links between fields.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class QuestionModel {
    private String modelName;
    private String pId;
    private String qId;
    /**
     * setShow and isShow drop the is prefix; the flag starts false.
     */
    private boolean isShow;
    private List<String> models;
    private int showModel;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * getpId and getqId keep the lowercase letter after get, matching the field names pId and qId.
     */
    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public List<String> getModels() {
        return models;
    }

    public void setModels(List<String> models) {
        this.models = models;
    }

    public int getShowModel() {
        return showModel;
    }

    public void setShowModel(int showModel) {
        this.showModel = showModel;
    }
}
