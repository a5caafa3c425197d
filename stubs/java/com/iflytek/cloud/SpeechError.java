package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC error (written from this app's calls).
 */
public class SpeechError {
    private final int errorCode;

    SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
