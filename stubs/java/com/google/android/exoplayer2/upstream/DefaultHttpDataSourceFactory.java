package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8/2.9's DefaultHttpDataSourceFactory, written from this app's calls
 * (android.media.MediaPlayer opens HTTP sources itself).
 */
public class DefaultHttpDataSourceFactory {
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    }
}
