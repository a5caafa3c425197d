package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8/2.9's DefaultTrackSelector, written from this app's calls
 * (android.media.MediaPlayer picks the tracks).
 */
public class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
