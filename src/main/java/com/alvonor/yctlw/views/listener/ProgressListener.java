package com.alvonor.yctlw.views.listener;

/**
 * Told by CustomProgressView how far its progress has moved.
 */
public interface ProgressListener {

    void updateProgress(float percent);
}
