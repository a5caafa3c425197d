/*
 * Plain mutable holder that groups one session's word lists, a selected position and the state
 * objects for the recite, speak, dictation and three matching modes, through getters and setters
 * only. Each setter stores the reference it is given, so every holder of the same list or state
 * object sees the same changes. Object fields stay null, and selectPosition stays 0, until they
 * are set.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

public class ReciteWordActivityUtil {
    private List<WordUtil> wordUtils;
    private int selectPosition;
    private ReciteWordUtil reciteWordUtil;
    private DictationUtil dictationUtil;
    /**
     * Same type as reciteWordUtil but a separate slot, set on its own.
     */
    private ReciteWordUtil reciteSpeakWordUtil;


    private List<WordUtil> wordUtils2;
    /**
     * This field and the two below share the DictationEnChMateUtil type and are set independently.
     */
    private DictationEnChMateUtil dictationEnChMateUtil;

    private DictationEnChMateUtil dictationChEnMateUtil;

    private DictationEnChMateUtil dictationEnMateUtil;

    public List<WordUtil> getWordUtils() {
        return wordUtils;
    }

    public void setWordUtils(List<WordUtil> wordUtils) {
        this.wordUtils = wordUtils;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public ReciteWordUtil getReciteWordUtil() {
        return reciteWordUtil;
    }

    public void setReciteWordUtil(ReciteWordUtil reciteWordUtil) {
        this.reciteWordUtil = reciteWordUtil;
    }

    public DictationUtil getDictationUtil() {
        return dictationUtil;
    }

    public void setDictationUtil(DictationUtil dictationUtil) {
        this.dictationUtil = dictationUtil;
    }

    public ReciteWordUtil getReciteSpeakWordUtil() {
        return reciteSpeakWordUtil;
    }

    public void setReciteSpeakWordUtil(ReciteWordUtil reciteSpeakWordUtil) {
        this.reciteSpeakWordUtil = reciteSpeakWordUtil;
    }

    public DictationEnChMateUtil getDictationEnChMateUtil() {
        return dictationEnChMateUtil;
    }

    public void setDictationEnChMateUtil(DictationEnChMateUtil dictationEnChMateUtil) {
        this.dictationEnChMateUtil = dictationEnChMateUtil;
    }

    public DictationEnChMateUtil getDictationChEnMateUtil() {
        return dictationChEnMateUtil;
    }

    public void setDictationChEnMateUtil(DictationEnChMateUtil dictationChEnMateUtil) {
        this.dictationChEnMateUtil = dictationChEnMateUtil;
    }

    public DictationEnChMateUtil getDictationEnMateUtil() {
        return dictationEnMateUtil;
    }

    public void setDictationEnMateUtil(DictationEnChMateUtil dictationEnMateUtil) {
        this.dictationEnMateUtil = dictationEnMateUtil;
    }

    public List<WordUtil> getWordUtils2() {
        return wordUtils2;
    }

    public void setWordUtils2(List<WordUtil> wordUtils2) {
        this.wordUtils2 = wordUtils2;
    }
}
