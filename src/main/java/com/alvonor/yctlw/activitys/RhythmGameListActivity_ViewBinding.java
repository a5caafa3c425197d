/*
 * Looks up four views in a RhythmGameListActivity's layout, stores them in the activity's fields,
 * and sends clicks on three of them to the activity's single onViewClicked(View) handler. The
 * constructor does all lookups at once. unbind() undoes every assignment and listener, and it may
 * be called only once per binding.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class RhythmGameListActivity_ViewBinding implements Unbinder {
  private RhythmGameListActivity target;

  /**
   * These three fields hold the clickable views found in the constructor, so that unbind can
   * remove their click listeners later.
   */
  private View view2131231728;

  private View view2131231727;

  private View view2131231611;

  public RhythmGameListActivity_ViewBinding(RhythmGameListActivity target) {
    // Searches from the window's decor view, so the activity must already have set its content
    // view or the required lookups will fail.
    this(target, target.getWindow().getDecorView());
  }

  public RhythmGameListActivity_ViewBinding(final RhythmGameListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent. The description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.iv_new_point, "field 'iv_new_point' and method 'onViewClicked'");
    target.iv_new_point = Utils.castView(view, R.id.iv_new_point, "field 'iv_new_point'", ImageView.class);
    view2131231728 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_history_point, "field 'iv_history_point' and method 'onViewClicked'");
    target.iv_history_point = Utils.castView(view, R.id.iv_history_point, "field 'iv_history_point'", ImageView.class);
    view2131231727 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // fl_content is only assigned and gets no listener, so no view field is kept for it.
    target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.ib_game_back, "field 'ib_game_back' and method 'onViewClicked'");
    target.ib_game_back = Utils.castView(view, R.id.ib_game_back, "field 'ib_game_back'", ImageButton.class);
    view2131231611 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RhythmGameListActivity target = this.target;
    // A second unbind call is rejected here, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_new_point = null;
    target.iv_history_point = null;
    target.fl_content = null;
    target.ib_game_back = null;

    // Clearing the listeners drops the anonymous listener objects, each of which still refers to
    // the activity.
    view2131231728.setOnClickListener(null);
    view2131231728 = null;
    view2131231727.setOnClickListener(null);
    view2131231727 = null;
    view2131231611.setOnClickListener(null);
    view2131231611 = null;
  }
}
