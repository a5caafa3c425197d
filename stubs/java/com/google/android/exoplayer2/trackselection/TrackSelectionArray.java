package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8/2.9's TrackSelectionArray, written from this app's calls: only a
 * parameter type of Player.EventListener.onTracksChanged.
 */
public class TrackSelectionArray {
}
