package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for ExoPlayer 2.8/2.9's MediaSource, written from this app's calls: what the player
 * plays, as the list of URIs (one per window) that it hands to android.media.MediaPlayer.
 */
public interface MediaSource {
    /** The URIs of this source's windows, in play order. */
    List<Uri> getUris();
}
