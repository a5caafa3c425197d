/*
 * Binds the activity's three view fields, and the back button's click to back(), by looking each
 * view up in a source view; unbind clears them again. The one-argument constructor uses the
 * window's decor view as source, so it must run after setContentView. A view that is missing makes
 * the lookup throw with the field name in its message.
 */
package com.alvonor.yctlw.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.segmentcontrol.SegmentControl;

public class ErrorListActivity_ViewBinding implements Unbinder {
  public ErrorListActivity target;

  public View backView;

  @UiThread
  public ErrorListActivity_ViewBinding(ErrorListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ErrorListActivity_ViewBinding(final ErrorListActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.segmentControl = Utils.findRequiredViewAsType(source, R.id.error_title, "field 'segmentControl'", SegmentControl.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.error_recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.error_back_bt, "method 'back'");
    backView = view;
    // DebouncingOnClickListener drops a click that comes too soon after the last one, so rapid
    // taps call back() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrorListActivity target = this.target;
    // target is nulled below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.segmentControl = null;
    target.recyclerView = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
