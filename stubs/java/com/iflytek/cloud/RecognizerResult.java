package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC recognition result (written from this app's calls).
 */
public class RecognizerResult {
    private final String resultString;

    RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
