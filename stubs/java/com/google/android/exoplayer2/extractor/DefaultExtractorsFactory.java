package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2.8/2.9's DefaultExtractorsFactory, written from this app's calls
 * (android.media.MediaPlayer reads the containers).
 */
public class DefaultExtractorsFactory {
}
