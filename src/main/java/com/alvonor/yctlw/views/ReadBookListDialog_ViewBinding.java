/*
 * Connects a ReadBookListDialog to its layout. It finds the two RecyclerViews and stores them in
 * the dialog's fields, and routes clicks on the close view to onViewClicked. unbind clears the
 * fields and the listener, and a binding can be cleared only once.
 */
package com.alvonor.yctlw.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class ReadBookListDialog_ViewBinding implements Unbinder {
    private ReadBookListDialog target;

    private View songCloseView;

    public ReadBookListDialog_ViewBinding(ReadBookListDialog target) {
        // Uses the window's decor view as the search root, so the dialog's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public ReadBookListDialog_ViewBinding(final ReadBookListDialog target, View source) {
        this.target = target;

        // Throws if the id is absent or the view has another type; the quoted text names the field
        // in the error message.
        target.songRecyclerView = Utils.findRequiredViewAsType(source, R.id.song_recycler_view, "field 'songRecyclerView'", RecyclerView.class);
        target.titleRecyclerView = Utils.findRequiredViewAsType(source, R.id.song_title_recycler_view, "field 'titleRecyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.song_close_tv, "method 'onViewClicked'");
        songCloseView = view;
        // A debouncing listener ignores rapid repeat clicks, so the dialog is not dismissed twice
        // by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ReadBookListDialog target = this.target;
        // A second unbind throws instead of silently running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.songRecyclerView = null;
        target.titleRecyclerView = null;

        songCloseView.setOnClickListener(null);
        songCloseView = null;
    }
}
