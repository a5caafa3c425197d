package com.alvonor.yctlw.utils;

/**
 * One line of a subtitle correction: its text, number and error count.
 */
public class LrcEditUtil {
    private String content;
    private int errorCount;
    private int num;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}

