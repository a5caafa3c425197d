/*
 * Paging state for a word list: the words, the page count, the current page, and a map from page
 * index to the selected position on that page. initReciteWordUtil sets pageNum to the word count
 * divided by five, rounded up, and maps each page to 0. pageSelect is not set there and starts at
 * 0.
 */
package com.alvonor.yctlw.utils;

import java.util.List;
import java.util.Map;

public class ReciteWordUtil {
    private List<WordUtil> wordUtils;
    private int pageNum;
    private int pageSelect;
    private Map<Integer, Integer> selectPosition;

    public List<WordUtil> getWordUtils() {
        return wordUtils;
    }

    public void setWordUtils(List<WordUtil> wordUtils) {
        this.wordUtils = wordUtils;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSelect() {
        return pageSelect;
    }

    public void setPageSelect(int pageSelect) {
        this.pageSelect = pageSelect;
    }

    public Map<Integer, Integer> getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(Map<Integer, Integer> selectPosition) {
        this.selectPosition = selectPosition;
    }
}
