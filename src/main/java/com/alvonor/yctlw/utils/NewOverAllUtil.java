/*
 * Bundles what one review session needs: the word list, a state holder for each section, and the
 * current page and selection positions. It only stores and returns references, so holders set here
 * are shared with whoever built them, and nothing is derived or checked. The section holders are
 * of the types that NewOverAllConfig builds.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

public class NewOverAllUtil {
    private List<WordUtil> wordUtils;
    private NewOverAllReadUtil newOverAllReadUtil;
    /**
     * The test section reuses the reading holder type, so it carries only a page map and a group
     * position.
     */
    private NewOverAllReadUtil newOverAllTestUtil;
    private NewOverAllListenUtil newOverAllListenUtil;
    private EnChMateUtil enChMateUtil;
    /**
     * Both matching directions share the EnChMateUtil type; only the field each is stored in tells
     * them apart.
     */
    private EnChMateUtil chEnMateUtil;
    //总页数
    private int pageCount;
    //父选中position
    private int selectGroupPosition;
    //子选择中position
    private int selectPosition;

    public List<WordUtil> getWordUtils() {
        return wordUtils;
    }

    public void setWordUtils(List<WordUtil> wordUtils) {
        this.wordUtils = wordUtils;
    }

    public NewOverAllReadUtil getNewOverAllReadUtil() {
        return newOverAllReadUtil;
    }

    public void setNewOverAllReadUtil(NewOverAllReadUtil newOverAllReadUtil) {
        this.newOverAllReadUtil = newOverAllReadUtil;
    }

    public NewOverAllReadUtil getNewOverAllTestUtil() {
        return newOverAllTestUtil;
    }

    public void setNewOverAllTestUtil(NewOverAllReadUtil newOverAllTestUtil) {
        this.newOverAllTestUtil = newOverAllTestUtil;
    }

    public NewOverAllListenUtil getNewOverAllListenUtil() {
        return newOverAllListenUtil;
    }

    public void setNewOverAllListenUtil(NewOverAllListenUtil newOverAllListenUtil) {
        this.newOverAllListenUtil = newOverAllListenUtil;
    }

    public EnChMateUtil getEnChMateUtil() {
        return enChMateUtil;
    }

    public void setEnChMateUtil(EnChMateUtil enChMateUtil) {
        this.enChMateUtil = enChMateUtil;
    }

    public EnChMateUtil getChEnMateUtil() {
        return chEnMateUtil;
    }

    public void setChEnMateUtil(EnChMateUtil chEnMateUtil) {
        this.chEnMateUtil = chEnMateUtil;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getSelectGroupPosition() {
        return selectGroupPosition;
    }

    public void setSelectGroupPosition(int selectGroupPosition) {
        this.selectGroupPosition = selectGroupPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
