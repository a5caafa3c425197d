/*
 * Assigns SpeechActivity's five view fields by id and routes clicks on the back, refresh and
 * open-class buttons to onViewClicked. The button views are also kept here, so unbind can remove
 * their listeners after it nulls the target's fields. unbind may run once, and a second call
 * throws.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.NewSlidingTabLayout;

public class SpeechActivity_ViewBinding implements Unbinder {
    private SpeechActivity target;

    /**
     * These are held apart from the target's fields because those are nulled first in unbind, yet
     * the listeners still have to be detached.
     */
    private View speechBackBtView;
    private View speechRefreshBtView;
    private View openClassBtView;

    public SpeechActivity_ViewBinding(SpeechActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SpeechActivity_ViewBinding(final SpeechActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.speech_back_bt, "field 'speechBackBt' and method 'onViewClicked'");
        target.speechBackBt = Utils.castView(view, R.id.speech_back_bt, "field 'speechBackBt'", ImageButton.class);
        speechBackBtView = view;
        // The debouncing listener drops clicks that come in quick succession, so a double tap
        // reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All three buttons share this handler, so onViewClicked must tell them apart by
                // the view's id.
                target.onViewClicked(v);
            }
        });
        target.questionGroupsTab = Utils.findRequiredViewAsType(source, R.id.question_groups_tab, "field 'questionGroupsTab'", NewSlidingTabLayout.class);
        target.speechScoreTv = Utils.findRequiredViewAsType(source, R.id.speech_score_tv, "field 'speechScoreTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.speech_refresh_bt, "field 'speechRefreshBt' and method 'onViewClicked'");
        target.speechRefreshBt = Utils.castView(view, R.id.speech_refresh_bt, "field 'speechRefreshBt'", Button.class);
        speechRefreshBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.open_class_bt, "field 'openClassTv' and method 'onViewClicked'");
        // The open_class_bt view is stored in the field openClassTv and cast to Button.
        target.openClassTv = Utils.castView(view, R.id.open_class_bt, "field 'openClassTv'", Button.class);
        openClassBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        SpeechActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.speechBackBt = null;
        target.questionGroupsTab = null;
        target.speechScoreTv = null;
        target.speechRefreshBt = null;
        target.openClassTv = null;

        // Clearing the listeners stops these views from holding the activity through the anonymous
        // listeners after unbind.
        speechBackBtView.setOnClickListener(null);
        speechBackBtView = null;
        speechRefreshBtView.setOnClickListener(null);
        speechRefreshBtView = null;
        openClassBtView.setOnClickListener(null);
        openClassBtView = null;
    }
}
