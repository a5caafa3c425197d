/*
 * Binds the empty-state TextView of VideoFragment.EmptyHolderView and sends its clicks, through a
 * debouncing listener, to the holder's onViewClicked. The constructor looks the view up by id,
 * casts it, and keeps a reference to it. unbind uses that reference to detach the click listener,
 * and it may run only once.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class VideoFragment$EmptyHolderView_ViewBinding implements Unbinder {
    private VideoFragment.EmptyHolderView target;
    private View adapterEmptyViewRef;

    public VideoFragment$EmptyHolderView_ViewBinding(final VideoFragment.EmptyHolderView target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.adapter_empty_view, "field 'adapterEmptyView' and method 'onViewClicked'");
        target.adapterEmptyView = Utils.castView(view, R.id.adapter_empty_view, "field 'adapterEmptyView'", TextView.class);
        adapterEmptyViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        VideoFragment.EmptyHolderView target = this.target;
        // The constructor is the only place that sets target, so a second unbind call finds it
        // null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adapterEmptyView = null;

        adapterEmptyViewRef.setOnClickListener(null);
        adapterEmptyViewRef = null;
    }
}
