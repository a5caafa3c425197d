/*
 * Binds the fragment's views by id from the inflated layout and routes clicks on the state and
 * redo buttons to onViewClicked; unbind reverses this. ButterKnife.bind in the fragment's
 * onCreateView creates the binding, and the fragment calls unbind from onDestroyView.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class NewSilentFileQuestionFragment_ViewBinding implements Unbinder {
    private NewSilentFileQuestionFragment target;

    private View viewStateBt;
    private View viewRedoBt;

    /**
     * findRequiredView fails with the quoted description if an id is missing, so the layout must
     * contain all six bound views and redo_bt.
     */
    public NewSilentFileQuestionFragment_ViewBinding(final NewSilentFileQuestionFragment target, View source) {
        this.target = target;

        target.tagFlowLayout = Utils.findRequiredViewAsType(source, R.id.title_tag_layout, "field 'tagFlowLayout'", TagFlowLayout.class);
        target.numberTv = Utils.findRequiredViewAsType(source, R.id.number_tv, "field 'numberTv'", TextView.class);

        View stateBt = Utils.findRequiredView(source, R.id.state_bt, "field 'stateBt' and method 'onViewClicked'");
        target.stateBt = Utils.castView(stateBt, R.id.state_bt, "field 'stateBt'", Button.class);
        viewStateBt = stateBt;
        // DebouncingOnClickListener drops clicks that follow too closely, so a quick double tap
        // reaches onViewClicked once.
        stateBt.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        target.recordBg = Utils.findRequiredViewAsType(source, R.id.sentence_fill_child_fragment_record_bg, "field 'recordBg'", RelativeLayout.class);
        target.record = Utils.findRequiredViewAsType(source, R.id.sentence_fill_child_fragment_record, "field 'record'", ImageView.class);
        // inputView is looked up by the id view and kept as a plain View.
        target.inputView = Utils.findRequiredView(source, R.id.view, "field 'inputView'");

        View view = Utils.findRequiredView(source, R.id.redo_bt, "method 'onViewClicked'");
        viewRedoBt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        NewSilentFileQuestionFragment target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tagFlowLayout = null;
        target.numberTv = null;
        target.stateBt = null;
        target.recordBg = null;
        target.record = null;
        target.inputView = null;

        // Removing the listeners stops the views from calling back into the fragment.
        viewStateBt.setOnClickListener(null);
        viewStateBt = null;
        viewRedoBt.setOnClickListener(null);
        viewRedoBt = null;
    }
}
