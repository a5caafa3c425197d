package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8/2.9's ExoPlaybackException, written from this app's calls: the error
 * SimpleExoPlayer reports when android.media.MediaPlayer cannot load or play a source.
 */
public class ExoPlaybackException extends Exception {
    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
