package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Stand-in for ExoPlayer 2.8/2.9's PlayerView, written from this app's calls: a FrameLayout with
 * the surface the player draws video on, a buffering spinner (when asked for) and the app's
 * error message. It has no playback controls of its own.
 */
public class PlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private final ProgressBar bufferingView;
    private final TextView errorView;
    private SimpleExoPlayer player;
    private boolean showBuffering;
    private SurfaceHolder holder;

    private final Player.EventListener stateListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateBuffering();
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        // The surface fills the whole view, whereas ExoPlayer's PlayerView keeps it at the video's
        // aspect ratio.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bufferingView = new ProgressBar(context);
        bufferingView.setVisibility(View.GONE);
        addView(bufferingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setVisibility(View.GONE);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                holder = h;
                if (player != null) player.setVideoSurfaceHolder(h);
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
                holder = null;
                if (player != null) player.setVideoSurfaceHolder(null);
            }
        });
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) return;
        if (this.player != null) {
            this.player.removeListener(stateListener);
            this.player.setVideoSurfaceHolder(null);
        }
        this.player = player;
        if (player != null) {
            player.addListener(stateListener);
            if (holder != null) player.setVideoSurfaceHolder(holder);
        }
        updateBuffering();
    }

    public void hideController() {
        // there is no controller to hide
    }

    public void setShowBuffering(boolean showBuffering) {
        this.showBuffering = showBuffering;
        updateBuffering();
    }

    public void setCustomErrorMessage(CharSequence message) {
        errorView.setText(message);
        errorView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    private void updateBuffering() {
        // The spinner shows whenever the player is buffering, even when paused, whereas
        // ExoPlayer's PlayerView also requires getPlayWhenReady to be true.
        boolean buffering = showBuffering && player != null
                && player.getPlaybackState() == Player.STATE_BUFFERING;
        bufferingView.setVisibility(buffering ? View.VISIBLE : View.GONE);
    }
}
