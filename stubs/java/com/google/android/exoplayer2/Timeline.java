package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8/2.9's Timeline, written from this app's calls: the number of
 * windows (playlist entries) the player holds.
 */
public class Timeline {
    private final int windowCount;

    Timeline(int windowCount) {
        this.windowCount = windowCount;
    }

    public int getWindowCount() {
        return windowCount;
    }
}
