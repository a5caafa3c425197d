package com.alvonor.yctlw.views.listener;

/**
 * Told when the sound wave view is dragged, with the start and end of the visible part.
 */
public interface WaveMoveListener {

    void onMove(float startPercent, float endPercent);
}
