/*
 * Listeners here never hear onTracksChanged, which ExoPlayer sends once the tracks of a prepared
 * source are selected, nor onRepeatModeChanged or onShuffleModeEnabledChanged, since there are no
 * repeat or shuffle setters. As a result, getNextWindowIndex always answers as ExoPlayer does with
 * REPEAT_MODE_OFF and shuffle off.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.8/2.9's SimpleExoPlayer (the served ExoPlayer is a newer, incompatible
 * API), written from this app's calls. It hands on to android.media.MediaPlayer: each window of
 * the prepared source (one URI each) is played in turn, and play/pause, seek, volume, position
 * and duration go to the MediaPlayer of the current window. Listeners hear the state changes,
 * the playlist (timeline) changes, window changes, completed seeks and errors on the main thread.
 * Use it from the main thread.
 */
public class SimpleExoPlayer implements Player {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final int INDEX_UNSET = -1;
    private static final int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
    private static final int DISCONTINUITY_REASON_SEEK = 1;
    private static final int TIMELINE_CHANGE_REASON_PREPARED = 0;
    private static final int TIMELINE_CHANGE_REASON_DYNAMIC = 2;

    private final Context context;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource source;
    private List<Uri> windows = Collections.emptyList();
    private int windowIndex;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private long pendingPosition;
    /** A seek the MediaPlayer has not completed yet: its position, as ExoPlayer reports it at once; -1 when none. */
    private long seekPosition = -1;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private float volume = 1f;
    private SurfaceHolder surfaceHolder;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /**
     * resetState is ignored: the new source's windows are announced at once with
     * TIMELINE_CHANGE_REASON_PREPARED. ExoPlayer, given resetState false, keeps reporting the old
     * timeline until the new source has been prepared.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (source instanceof ConcatenatingMediaSource) ((ConcatenatingMediaSource) source).setListener(null);
        source = mediaSource;
        if (mediaSource instanceof ConcatenatingMediaSource) {
            ((ConcatenatingMediaSource) mediaSource).setListener(s -> {
                if (s == source) playlistChanged();
            });
        }
        windows = new ArrayList<>(mediaSource.getUris());
        if (resetPosition) {
            windowIndex = 0;
            pendingPosition = 0;
        } else {
            pendingPosition = getCurrentPosition();
        }
        for (EventListener l : listeners) {
            l.onTimelineChanged(getCurrentTimeline(), null, TIMELINE_CHANGE_REASON_PREPARED);
        }
        loadWindow();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (prepared && state == STATE_READY) {
            if (playWhenReady) mediaPlayer.start();
            else mediaPlayer.pause();
        }
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int window, long positionMs) {
        // An index outside the playlist returns silently here, whereas ExoPlayer throws
        // IllegalSeekPositionException for a negative index or one past the end of a non-empty
        // timeline.
        if (window < 0 || window >= windows.size()) return;
        if (window != windowIndex || !prepared) {
            boolean load = window != windowIndex && state != STATE_IDLE;
            windowIndex = window;
            pendingPosition = positionMs;
            for (EventListener l : listeners) l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
            if (load) loadWindow();
            return;
        }
        seekPosition = Math.max(0, positionMs);
        mediaPlayer.seekTo((int) seekPosition);
        if (state == STATE_ENDED) {
            state = STATE_READY;
            if (playWhenReady) mediaPlayer.start();
            notifyState();
        }
        for (EventListener l : listeners) l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
    }

    public long getCurrentPosition() {
        // as ExoPlayer's, an ended player is at the end of its last window
        if (prepared && state == STATE_ENDED) return mediaPlayer.getDuration();
        if (prepared && seekPosition >= 0) return seekPosition;
        return prepared ? mediaPlayer.getCurrentPosition() : Math.max(0, pendingPosition);
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public int getNextWindowIndex() {
        return windowIndex + 1 < windows.size() ? windowIndex + 1 : INDEX_UNSET;
    }

    public Timeline getCurrentTimeline() {
        return new Timeline(windows.size());
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    public float getVolume() {
        return volume;
    }

    /** Where video is drawn; ui.PlayerView hands its surface here. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (RuntimeException ignored) {
                // the surface is gone
            }
        }
    }

    public void stop() {
        pendingPosition = getCurrentPosition();
        releaseMediaPlayer();
        state = STATE_IDLE;
        notifyState();
    }

    public void release() {
        releaseMediaPlayer();
        if (source instanceof ConcatenatingMediaSource) ((ConcatenatingMediaSource) source).setListener(null);
        source = null;
        listeners.clear();
        state = STATE_IDLE;
    }

    private void playlistChanged() {
        Uri current = windowIndex < windows.size() ? windows.get(windowIndex) : null;
        List<Uri> uris = source.getUris();
        if (uris.equals(windows)) return;
        windows = new ArrayList<>(uris);
        for (EventListener l : listeners) {
            l.onTimelineChanged(getCurrentTimeline(), null, TIMELINE_CHANGE_REASON_DYNAMIC);
        }
        if (windowIndex >= windows.size() || !windows.get(windowIndex).equals(current)) {
            windowIndex = Math.min(windowIndex, Math.max(windows.size() - 1, 0));
            pendingPosition = 0;
            loadWindow();
        }
    }

    private void nextWindow() {
        windowIndex++;
        pendingPosition = 0;
        for (EventListener l : listeners) l.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
        loadWindow();
    }

    private void loadWindow() {
        releaseMediaPlayer();
        if (windows.isEmpty()) {
            state = STATE_ENDED;
            notifyState();
            return;
        }
        state = STATE_BUFFERING;
        notifyState();
        for (EventListener l : listeners) l.onLoadingChanged(true);
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            if (p != mediaPlayer) return;
            prepared = true;
            p.setVolume(volume, volume);
            if (pendingPosition > 0) p.seekTo((int) pendingPosition);
            pendingPosition = 0;
            for (EventListener l : listeners) l.onLoadingChanged(false);
            state = STATE_READY;
            if (playWhenReady) p.start();
            notifyState();
        });
        mp.setOnSeekCompleteListener(p -> {
            if (p != mediaPlayer) return;
            seekPosition = -1;
            for (EventListener l : listeners) l.onSeekProcessed();
        });
        mp.setOnCompletionListener(p -> {
            if (p != mediaPlayer) return;
            if (windowIndex + 1 < windows.size()) {
                nextWindow();
            } else {
                state = STATE_ENDED;
                notifyState();
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == mediaPlayer) fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
            return true;
        });
        try {
            mp.setDataSource(context, windows.get(windowIndex));
            if (surfaceHolder != null) mp.setDisplay(surfaceHolder);
            mp.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(String.valueOf(e.getMessage()), e));
        }
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        state = STATE_IDLE;
        for (EventListener l : listeners) l.onPlayerError(error);
        notifyState();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            prepared = false;
            seekPosition = -1;
            mp.release();
        }
    }

    private void notifyState() {
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }
}
