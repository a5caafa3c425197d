/*
 * Connects RhythmGameActivity's annotated fields and click handler to views in its layout. The
 * constructor looks up each required view, assigns it to the matching field and attaches
 * ButterKnife debouncing click listeners that all forward to onViewClicked. The four clickable
 * views are also kept in fields here, so that unbind can detach their listeners. unbind clears
 * both the activity's view fields and these references, and can run only once.
 */
package com.alvonor.yctlw.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class RhythmGameActivity_ViewBinding implements Unbinder {
  private RhythmGameActivity target;

  private View view2131231610;

  private View view2131231612;

  private View view2131231613;

  private View view2131231611;

  @UiThread
  public RhythmGameActivity_ViewBinding(RhythmGameActivity target) {
    // Uses the window's decor view as the search root, so the lookups cover the whole content the
    // activity has set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RhythmGameActivity_ViewBinding(final RhythmGameActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is not found, naming the quoted field and method in its
    // message; castView then checks the view's type.
    view = Utils.findRequiredView(source, R.id.ib_check_point, "field 'ib_check_point' and method 'onViewClicked'");
    target.ib_check_point = Utils.castView(view, R.id.ib_check_point, "field 'ib_check_point'", ImageButton.class);
    // The view is kept so that unbind can remove this listener.
    view2131231610 = view;
    // The debouncing listener drops a click that follows another too quickly, so a double tap
    // calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_jump, "field 'ib_jump' and method 'onViewClicked'");
    target.ib_jump = Utils.castView(view, R.id.ib_jump, "field 'ib_jump'", ImageButton.class);
    view2131231612 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_start, "field 'ib_start' and method 'onViewClicked'");
    target.ib_start = Utils.castView(view, R.id.ib_start, "field 'ib_start'", ImageButton.class);
    view2131231613 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These views are only bound to fields and get no listener.
    target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
    target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // ib_game_back has no field in the activity, so only its listener is attached.
    view = Utils.findRequiredView(source, R.id.ib_game_back, "method 'onViewClicked'");
    view2131231611 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RhythmGameActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ib_check_point = null;
    target.ib_jump = null;
    target.ib_start = null;
    target.fl_content = null;
    target.tv_score = null;
    target.tv_time = null;
    target.mRecyclerView = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // listener objects.
    view2131231610.setOnClickListener(null);
    view2131231610 = null;
    view2131231612.setOnClickListener(null);
    view2131231612 = null;
    view2131231613.setOnClickListener(null);
    view2131231613 = null;
    view2131231611.setOnClickListener(null);
    view2131231611 = null;
  }
}
