package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Stand-in for ExoPlayer 2.8/2.9's AdaptiveTrackSelection, written from this app's calls
 * (android.media.MediaPlayer picks the tracks, so there is nothing to adapt).
 */
public class AdaptiveTrackSelection {
    public static class Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
