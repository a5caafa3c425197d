/*
 * Binds PlayJapanVideoActivity's views: the constructor finds the play view and stores it in the
 * activity's field, then routes clicks on the back button to onBack. The button is kept in a field
 * so that unbind can detach its listener and clear both references.
 */
package com.alvonor.yctlw.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.alvonor.yctlw.R;

public class PlayJapanVideoActivity_ViewBinding implements Unbinder {
    public PlayJapanVideoActivity target;

    public View backView;

    @UiThread
    public PlayJapanVideoActivity_ViewBinding(PlayJapanVideoActivity target) {
        // With only the activity given, the search root is its window's decor view, which covers
        // the whole screen.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PlayJapanVideoActivity_ViewBinding(final PlayJapanVideoActivity target, View source) {
        this.target = target;

        View view;
        target.playerView = Utils.findRequiredViewAsType(source, R.id.play_view, "field 'playerView'", PlayerView.class);
        view = Utils.findRequiredView(source, R.id.back_bt, "method 'onBack'");
        backView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a burst of
        // taps calls onBack once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        PlayJapanVideoActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playerView = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
