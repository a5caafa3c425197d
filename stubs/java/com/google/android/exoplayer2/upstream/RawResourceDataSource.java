package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/**
 * Stand-in for ExoPlayer 2.8/2.9's RawResourceDataSource, written from this app's calls: builds
 * the URI of a raw resource, which DefaultDataSourceFactory resolves for playback.
 */
public class RawResourceDataSource {
    public static final String RAW_RESOURCE_SCHEME = "rawresource";

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse(RAW_RESOURCE_SCHEME + ":///" + rawResourceId);
    }
}
