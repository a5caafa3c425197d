package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2.8/2.9's ExtractorMediaSource (a progressive file), written from this
 * app's calls: one window holding the URI.
 */
public class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                Object eventListener) {
        this.uri = dataSourceFactory.resolve(uri);
    }

    @Override
    public List<Uri> getUris() {
        return Collections.singletonList(uri);
    }
}
