/*
 * The customized-pronunciation, dialect, dictionary-type, read-type-diagnosis and slack setters
 * ignore their argument in this stub. Audio type starts as mp3 and ref id as -1 until set.
 */
package com.stkouyu.setting;

import com.stkouyu.CustomParam;

import java.util.ArrayList;

/**
 * Stand-in for the SkEgn oral-evaluation SDK's request settings (written from this app's calls).
 * SkEgnManager reads the core type, reference text, file path and name back from it.
 */
public class RecordSetting {
    private String coreType;
    private String refText;
    private int refId = -1;
    private String audioType = "mp3";
    private String recordFilePath;
    private String recordName;
    private String refPinyin;
    private ArrayList<CustomParam> newParams = new ArrayList<>();

    public RecordSetting() {
    }

    public RecordSetting(String coreType, String refText) {
        this.coreType = coreType;
        this.refText = refText;
    }

    public RecordSetting(String coreType, int refId) {
        this.coreType = coreType;
        this.refId = refId;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public void setCoreType(String coreType) {
        this.coreType = coreType;
    }

    public void setCustomized_pron(String customizedPron) {
    }

    public void setDict_dialect(String dictDialect) {
    }

    public void setDict_type(String dictType) {
    }

    public void setNewParams(ArrayList<CustomParam> newParams) {
        this.newParams = newParams;
    }

    public void setReadtypeDiagnosis(int readtypeDiagnosis) {
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public void setRefPinyin(String refPinyin) {
        this.refPinyin = refPinyin;
    }

    public void setSlack(double slack) {
    }

    public String getCoreType() {
        return coreType;
    }

    /** The reference text, or the pinyin text when only that was set. */
    public String getRefText() {
        return refText != null ? refText : refPinyin;
    }

    public int getRefId() {
        return refId;
    }

    public String getAudioType() {
        return audioType;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public String getRecordName() {
        return recordName;
    }
}
