/*
 * Binds the works-list layout into DubWorksActivity. Three display views are assigned to fields,
 * and the delete, select-all and cancel controls also get debounced click listeners that forward
 * to onViewClicked, which tells them apart by view id. unbind clears those fields and listeners
 * once and throws if called again.
 */
package com.alvonor.yctlw.activitys;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class DubWorksActivity_ViewBinding implements Unbinder {
  private DubWorksActivity target;

  private View viewDubWorksDeleteBt;
  private View viewBaseTitleSet;
  private View viewDubWorksCancelBt;

  /**
   * Searches the whole window from its decor view, so the activity's content view must already be
   * set.
   */
  public DubWorksActivity_ViewBinding(DubWorksActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DubWorksActivity_ViewBinding(final DubWorksActivity target, View source) {
    this.target = target;

    View view;
    target.baseTitle = Utils.findRequiredViewAsType(source, R.id.base_title, "field 'baseTitle'", TextView.class);
    target.dubWorksListView = Utils.findRequiredViewAsType(source, R.id.dub_works_list_view, "field 'dubWorksListView'", RecyclerView.class);
    target.dubWorksSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.dub_works_swipe_refresh_layout, "field 'dubWorksSwipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.dub_works_delete_bt, "field 'deleteDubWorkBt' and method 'onViewClicked'");
    target.deleteDubWorkBt = Utils.castView(view, R.id.dub_works_delete_bt, "field 'deleteDubWorkBt'", Button.class);
    viewDubWorksDeleteBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The select-all text sits at the base_title_set id, which is the id onViewClicked checks for
    // select-all.
    view = Utils.findRequiredView(source, R.id.base_title_set, "field 'deleteWorkTv' and method 'onViewClicked'");
    target.deleteWorkTv = Utils.castView(view, R.id.base_title_set, "field 'deleteWorkTv'", TextView.class);
    viewBaseTitleSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dub_works_cancel_bt, "field 'cancelDeleteDubWorkBt' and method 'onViewClicked'");
    target.cancelDeleteDubWorkBt = Utils.castView(view, R.id.dub_works_cancel_bt, "field 'cancelDeleteDubWorkBt'", Button.class);
    viewDubWorksCancelBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    DubWorksActivity target = this.target;
    // The first call nulled target, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseTitle = null;
    target.dubWorksListView = null;
    target.dubWorksSwipeRefreshLayout = null;
    target.deleteDubWorkBt = null;
    target.deleteWorkTv = null;
    target.cancelDeleteDubWorkBt = null;

    // Each listener holds the activity, so removing it stops clicks on a surviving view from
    // reaching a finished activity.
    viewDubWorksDeleteBt.setOnClickListener(null);
    viewDubWorksDeleteBt = null;
    viewBaseTitleSet.setOnClickListener(null);
    viewBaseTitleSet = null;
    viewDubWorksCancelBt.setOnClickListener(null);
    viewDubWorksCancelBt = null;
  }
}
