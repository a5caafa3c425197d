package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2.8/2.9's HlsMediaSource, written from this app's calls: one window
 * holding the playlist URI (android.media.MediaPlayer plays HLS itself).
 */
public class HlsMediaSource implements MediaSource {
    private final Uri uri;

    private HlsMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public List<Uri> getUris() {
        return Collections.singletonList(uri);
    }

    public static class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The handler and listener are ignored here, so no load events reach them as they would in
         * ExoPlayer.
         */
        public HlsMediaSource createMediaSource(Uri uri, Handler eventHandler, Object eventListener) {
            return new HlsMediaSource(dataSourceFactory.resolve(uri));
        }
    }
}
