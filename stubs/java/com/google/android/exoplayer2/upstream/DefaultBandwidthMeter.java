package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8/2.9's DefaultBandwidthMeter, written from this app's calls (nothing
 * is measured).
 */
public class DefaultBandwidthMeter {
}
