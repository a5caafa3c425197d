package com.xs.impl;

/**
 * Stand-in for the SingSound evaluation SDK's recorder error callback (written from this app's
 * calls). The app passes a lambda, so one method is abstract; onError is the other name a
 * caller may use, handed on to onAudioError.
 */
public interface AudioErrorCallback {
    void onAudioError(int code);

    default void onError(int code) {
        onAudioError(code);
    }
}
