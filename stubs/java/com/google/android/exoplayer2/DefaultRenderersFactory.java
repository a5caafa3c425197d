package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2.8/2.9's DefaultRenderersFactory, written from this app's calls: it only
 * carries the Context that SimpleExoPlayer plays with (android.media.MediaPlayer does the
 * decoding, so there are no renderers to choose).
 */
public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    final Context context;

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
