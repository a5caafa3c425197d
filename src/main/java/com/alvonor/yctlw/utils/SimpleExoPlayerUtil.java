/*
 * Builds ExoPlayer players and media sources. newSimpleExoPlayer creates a player whose adaptive
 * track selector is driven by a bandwidth meter and whose renderers prefer extension decoders over
 * the built-in ones. The two newVideoSource overloads wrap a URL string or a Uri as a progressive
 * extractor source, and newHlsMediaSource builds an HLS source. All three source builders send a
 * user agent derived from the name MusicApplication and the app's version.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class SimpleExoPlayerUtil {
    public static SimpleExoPlayer newSimpleExoPlayer(Context context) {
        // A new meter is created on each call and feeds only this player's track selector.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context,DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        return ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
    }

    public static MediaSource newVideoSource(String url,Context context) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        String userAgent = Util.getUserAgent(context, "MusicApplication");
        // DefaultDataSourceFactory handles local file, asset and content URIs as well as HTTP, so
        // the same builder serves stored and streamed media.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,userAgent,bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Passing a null handler and a null listener means no source events reach the caller.
        return new ExtractorMediaSource(Uri.parse(url),dataSourceFactory,extractorsFactory,null,null);
    }

    public static MediaSource newVideoSource(Uri uri,Context context) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        String userAgent = Util.getUserAgent(context, "MusicApplication");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,userAgent,bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        return new ExtractorMediaSource(uri,dataSourceFactory,extractorsFactory,null,null);
    }
    /**
     * The caller supplies the bandwidth meter, so the same instance can also be given to a player;
     * the video builders create their own meter instead.
     */
    public static MediaSource newHlsMediaSource(String url,Context context,DefaultBandwidthMeter bandwidthMeter) {
        String userAgent = Util.getUserAgent(context, "MusicApplication");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,bandwidthMeter,new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
        // A null handler and a null listener again mean no event callbacks.
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url),null,null);
    }

}
