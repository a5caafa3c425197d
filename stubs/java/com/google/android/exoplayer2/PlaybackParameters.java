package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8/2.9's PlaybackParameters, written from this app's calls: only a
 * parameter type of Player.EventListener.onPlaybackParametersChanged.
 */
public class PlaybackParameters {
}
