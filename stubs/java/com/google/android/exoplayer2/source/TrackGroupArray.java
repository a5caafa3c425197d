package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2.8/2.9's TrackGroupArray, written from this app's calls: only a
 * parameter type of Player.EventListener.onTracksChanged.
 */
public class TrackGroupArray {
}
