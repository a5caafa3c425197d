/*
 * Binds the child fragment's two buttons and its link-line view from the inflated layout, sending
 * clicks on both buttons through debounced listeners into the fragment's one onViewClicked
 * handler, while unbind clears every assignment and listener it made.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.link_line_view.LinkLineView;

public class LinkLineChildFragment_ViewBinding implements Unbinder {

    private LinkLineChildFragment target;

    /**
     * The button views are kept here as well as on the target so that unbind can still detach
     * their click listeners after the target's fields have been cleared.
     */
    private View redoBtView;
    private View sureBtView;

    public LinkLineChildFragment_ViewBinding(LinkLineChildFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.redo_bt, "field 'redoBt' and method 'onViewClicked'");
        target.redoBt = Utils.castView(view, R.id.redo_bt, "field 'redoBt'", Button.class);
        redoBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Both buttons call the same handler, so onViewClicked has to tell them apart by
                // the id of the view it receives.
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.sure_bt, "field 'sureBt' and method 'onViewClicked'");
        target.sureBt = Utils.castView(view, R.id.sure_bt, "field 'sureBt'", Button.class);
        sureBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        target.lineView = Utils.findRequiredViewAsType(source, R.id.line_view, "field 'lineView'", LinkLineView.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled first, so a second unbind throws
        // instead of clearing fields that are already gone.
        LinkLineChildFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.redoBt = null;
        target.sureBt = null;
        target.lineView = null;

        redoBtView.setOnClickListener(null);
        redoBtView = null;
        sureBtView.setOnClickListener(null);
        sureBtView = null;
    }
}
