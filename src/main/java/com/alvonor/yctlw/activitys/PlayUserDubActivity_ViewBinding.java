/*
 * Looks up PlayUserDubActivity's three view fields by id in a root view and routes back button
 * clicks to onViewClicked; unbind clears the fields and the listener again.
 */
package com.alvonor.yctlw.activitys;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.PlayerVideoView;

public class PlayUserDubActivity_ViewBinding implements Unbinder {
    private PlayUserDubActivity target;

    private View view2131232404;

    @UiThread
    public PlayUserDubActivity_ViewBinding(PlayUserDubActivity target) {
        // With only the activity given, the window's decor view is the search root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PlayUserDubActivity_ViewBinding(final PlayUserDubActivity target, View source) {
        this.target = target;

        View view;
        target.playUserDubPlayView = Utils.findRequiredViewAsType(source, R.id.play_user_dub_play_view, "field 'playUserDubPlayView'", PlayerVideoView.class);
        // The back button is found once, then both stored in the field and given the click
        // listener.
        view = Utils.findRequiredView(source, R.id.play_user_dub_back_bt, "field 'playUserDubBackBt' and method 'onViewClicked'");
        target.playUserDubBackBt = Utils.castView(view, R.id.play_user_dub_back_bt, "field 'playUserDubBackBt'", ImageButton.class);
        // Kept so unbind can remove the listener after the target's fields are cleared.
        view2131232404 = view;
        // DebouncingOnClickListener ignores further clicks until the current one has gone through,
        // so a quick double tap runs onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.playUserDubRecyclerView = Utils.findRequiredViewAsType(source, R.id.play_user_dub_recycler_view, "field 'playUserDubRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PlayUserDubActivity target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playUserDubPlayView = null;
        target.playUserDubBackBt = null;
        target.playUserDubRecyclerView = null;

        view2131232404.setOnClickListener(null);
        view2131232404 = null;
    }
}
