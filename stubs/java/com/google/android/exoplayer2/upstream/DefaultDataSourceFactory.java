package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for ExoPlayer 2.8/2.9's DefaultDataSourceFactory, written from this app's calls. It
 * turns the URIs the app builds into ones android.media.MediaPlayer opens: a raw resource URI
 * (RawResourceDataSource) becomes an android.resource URI of the app's package.
 */
public class DefaultDataSourceFactory {
    private final Context context;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.context = context;
    }

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
                                    DefaultHttpDataSourceFactory baseDataSourceFactory) {
        this.context = context;
    }

    public Uri resolve(Uri uri) {
        if (RawResourceDataSource.RAW_RESOURCE_SCHEME.equals(uri.getScheme())) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/"
                    + uri.getLastPathSegment());
        }
        return uri;
    }
}
