package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2.8/2.9's ConcatenatingMediaSource (a playlist), written from this app's
 * calls. A player prepared with it hears of each change; the Runnable given with a change runs on
 * the main thread once the player has taken it in.
 */
public class ConcatenatingMediaSource implements MediaSource {
    /** Lets the player that plays this playlist follow its changes. */
    public interface Listener {
        void onPlaylistChanged(ConcatenatingMediaSource source);
    }

    private final List<MediaSource> sources = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void addMediaSource(MediaSource source) {
        addMediaSource(source, null);
    }

    public synchronized void addMediaSource(MediaSource source, Runnable onDone) {
        sources.add(source);
        changed(onDone);
    }

    public synchronized void removeMediaSource(int index, Runnable onDone) {
        sources.remove(index);
        changed(onDone);
    }

    public synchronized void clear(Runnable onDone) {
        sources.clear();
        changed(onDone);
    }

    @Override
    public synchronized List<Uri> getUris() {
        List<Uri> uris = new ArrayList<>();
        for (MediaSource s : sources) uris.addAll(s.getUris());
        return uris;
    }

    private void changed(Runnable onDone) {
        main.post(() -> {
            if (listener != null) listener.onPlaylistChanged(this);
            if (onDone != null) onDone.run();
        });
    }
}
