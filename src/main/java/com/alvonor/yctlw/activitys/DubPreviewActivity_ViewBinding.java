/*
 * Wires the preview screen's layout into a DubPreviewActivity. The constructor looks up each view
 * by id under a root view, stores it in the activity's matching field, and attaches a debounced
 * click listener to the six buttons, each of which forwards to the activity's onViewClicked. It
 * must run after the activity's content view is set, because every lookup is required and fails
 * when the id is absent or the view has another type. unbind reverses the work once: it clears the
 * activity's fields and removes the listeners, after which the binder cannot be used again.
 */
package com.alvonor.yctlw.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.PlayerVideoView;
import com.alvonor.yctlw.views.MyScoreProgress;

/**
 * Binder object; it holds the activity only between construction and unbind.
 */
public class DubPreviewActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; unbind sets it to null, which is how a second unbind call is detected.
     */
    private DubPreviewActivity target;

    /**
     * Click-bound views are kept here so unbind can detach their listeners even after the
     * activity's fields have been cleared.
     */
    private View viewDubPreviewPlayerBack;
    private View viewDubPreviewPlayerUpdate;
    private View viewDubPreviewPlayerShare;
    private View viewDubPreviewPlayerSaveBt;
    private View viewDubPreviewPlayerExit;
    private View viewDubPreviewPlayerPublish;

    /**
     * Uses the window's decor view as the search root, so ids are looked up across the whole
     * window.
     */
    public DubPreviewActivity_ViewBinding(DubPreviewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DubPreviewActivity_ViewBinding(final DubPreviewActivity target, View source) {
        this.target = target;

        View view;
        // Plain field binding with no listener; findRequiredViewAsType looks up the id and checks
        // the view's class in one step.
        target.dubPreviewPlayerView = Utils.findRequiredViewAsType(source, R.id.dub_preview_player_view, "field 'dubPreviewPlayerView'", PlayerVideoView.class);
        // Click-bound views are first found as a plain View and then cast separately, so the same
        // View can keep the listener and be saved for unbind.
        view = Utils.findRequiredView(source, R.id.dub_preview_player_back, "field 'dubPreviewPlayerBack' and method 'onViewClicked'");
        target.dubPreviewPlayerBack = Utils.castView(view, R.id.dub_preview_player_back, "field 'dubPreviewPlayerBack'", ImageButton.class);
        viewDubPreviewPlayerBack = view;
        // The debouncing listener filters rapid repeated clicks before calling doClick, so a quick
        // double tap reaches the activity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.dub_preview_player_update, "field 'dubPreviewPlayerUpdate' and method 'onViewClicked'");
        target.dubPreviewPlayerUpdate = Utils.castView(view, R.id.dub_preview_player_update, "field 'dubPreviewPlayerUpdate'", Button.class);
        viewDubPreviewPlayerUpdate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.dub_preview_player_share, "field 'dubPreviewPlayerShareBt' and method 'onViewClicked'");
        target.dubPreviewPlayerShareBt = Utils.castView(view, R.id.dub_preview_player_share, "field 'dubPreviewPlayerShareBt'", Button.class);
        viewDubPreviewPlayerShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The score labels, their three progress bars and the list of user dubs are display-only
        // and get no listener.
        target.dubPreviewScoreTv = Utils.findRequiredViewAsType(source, R.id.dub_preview_score_tv, "field 'dubPreviewScoreTv'", TextView.class);
        target.dubPreviewAccuracyTv = Utils.findRequiredViewAsType(source, R.id.dub_preview_accuracy_tv, "field 'dubPreviewAccuracyTv'", TextView.class);
        target.dubPreviewAccuracyProgress = Utils.findRequiredViewAsType(source, R.id.dub_preview_accuracy_progress, "field 'dubPreviewAccuracyProgress'", MyScoreProgress.class);
        target.dubPreviewIntegrityTv = Utils.findRequiredViewAsType(source, R.id.dub_preview_integrity_tv, "field 'dubPreviewIntegrityTv'", TextView.class);
        target.dubPreviewIntegrityProgress = Utils.findRequiredViewAsType(source, R.id.dub_preview_integrity_progress, "field 'dubPreviewIntegrityProgress'", MyScoreProgress.class);
        target.dubPreviewFluencyTv = Utils.findRequiredViewAsType(source, R.id.dub_preview_fluency_tv, "field 'dubPreviewFluencyTv'", TextView.class);
        target.dubPreviewFluencyProgress = Utils.findRequiredViewAsType(source, R.id.dub_preview_fluency_progress, "field 'dubPreviewFluencyProgress'", MyScoreProgress.class);
        target.dubPreviewUserDubRecycler = Utils.findRequiredViewAsType(source, R.id.dub_preview_user_dub_recycler, "field 'dubPreviewUserDubRecycler'", RecyclerView.class);
        // The save button is bound to two activity methods, so its listener calls both.
        view = Utils.findRequiredView(source, R.id.dub_preview_player_save_bt, "field 'dubPreviewPlayerSaveBt', method 'onViewClicked', and method 'onViewClicked'");
        target.dubPreviewPlayerSaveBt = Utils.castView(view, R.id.dub_preview_player_save_bt, "field 'dubPreviewPlayerSaveBt'", Button.class);
        viewDubPreviewPlayerSaveBt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // On every click of this button the view-taking onViewClicked runs first, then the
                // no-argument overload.
                target.onViewClicked(v);
                target.onViewClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.dub_preview_player_exit, "field 'dubPreviewExitBt' and method 'onViewClicked'");
        target.dubPreviewExitBt = Utils.castView(view, R.id.dub_preview_player_exit, "field 'dubPreviewExitBt'", Button.class);
        viewDubPreviewPlayerExit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.dub_preview_player_publish, "field 'dubPreviewPublishBt' and method 'onViewClicked'");
        target.dubPreviewPublishBt = Utils.castView(view, R.id.dub_preview_player_publish, "field 'dubPreviewPublishBt'", Button.class);
        viewDubPreviewPlayerPublish = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Must be called at most once, when the activity's views go away.
     */
    @Override
    public void unbind() {
        DubPreviewActivity target = this.target;
        // A second call finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields drops its references to the views of this layout.
        target.dubPreviewPlayerView = null;
        target.dubPreviewPlayerBack = null;
        target.dubPreviewPlayerUpdate = null;
        target.dubPreviewPlayerShareBt = null;
        target.dubPreviewScoreTv = null;
        target.dubPreviewAccuracyTv = null;
        target.dubPreviewAccuracyProgress = null;
        target.dubPreviewIntegrityTv = null;
        target.dubPreviewIntegrityProgress = null;
        target.dubPreviewFluencyTv = null;
        target.dubPreviewFluencyProgress = null;
        target.dubPreviewUserDubRecycler = null;
        target.dubPreviewPlayerSaveBt = null;
        target.dubPreviewExitBt = null;
        target.dubPreviewPublishBt = null;

        // Each anonymous listener captures the activity as target, so removing it cuts the path
        // from a surviving view back to the activity.
        viewDubPreviewPlayerBack.setOnClickListener(null);
        viewDubPreviewPlayerBack = null;
        viewDubPreviewPlayerUpdate.setOnClickListener(null);
        viewDubPreviewPlayerUpdate = null;
        viewDubPreviewPlayerShare.setOnClickListener(null);
        viewDubPreviewPlayerShare = null;
        viewDubPreviewPlayerSaveBt.setOnClickListener(null);
        viewDubPreviewPlayerSaveBt = null;
        viewDubPreviewPlayerExit.setOnClickListener(null);
        viewDubPreviewPlayerExit = null;
        viewDubPreviewPlayerPublish.setOnClickListener(null);
        viewDubPreviewPlayerPublish = null;
    }
}
