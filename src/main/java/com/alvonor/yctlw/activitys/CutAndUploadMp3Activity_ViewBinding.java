/*
 * Connects CutAndUploadMp3Activity's views to its fields by id and routes start-button clicks to
 * onViewClicked; ButterKnife.bind in the activity's onCreate creates it. Unbinding clears those
 * fields and the click listener, and a second unbind throws.
 */
package com.alvonor.yctlw.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class CutAndUploadMp3Activity_ViewBinding implements Unbinder {
    private CutAndUploadMp3Activity target;

    private View startCutBtView;

    public CutAndUploadMp3Activity_ViewBinding(CutAndUploadMp3Activity target) {
        // Uses the window's decor view as the root, so the ids are looked up across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public CutAndUploadMp3Activity_ViewBinding(final CutAndUploadMp3Activity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.start_cut_bt, "field 'startCutBt' and method 'onViewClicked'");
        target.startCutBt = Utils.castView(view, R.id.start_cut_bt, "field 'startCutBt'", Button.class);
        startCutBtView = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so one tap does not call
        // startCutMp3 twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.baseTitle = Utils.findRequiredViewAsType(source, R.id.base_title, "field 'baseTitle'", TextView.class);
        target.cutRecyclerView = Utils.findRequiredViewAsType(source, R.id.cut_recycler_view, "field 'cutRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CutAndUploadMp3Activity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes any later unbind call fail with the exception
        // above.
        this.target = null;

        target.startCutBt = null;
        target.baseTitle = null;
        target.cutRecyclerView = null;

        startCutBtView.setOnClickListener(null);
        startCutBtView = null;
    }
}
