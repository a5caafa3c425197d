/*
 * Attaches ConnectGameListActivity's views by id. The two tab images and the back button get
 * fields and debounced listeners forwarding to onViewClicked, and fl_content gets a field only.
 * unbind clears those fields and listeners once and throws if called again.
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

public class ConnectGameListActivity_ViewBinding implements Unbinder {
  private ConnectGameListActivity target;

  /**
   * Held so unbind can detach the listeners from the same views they were set on.
   */
  private View viewNewPoint;

  private View viewHistoryPoint;

  private View viewGameBack;

  public ConnectGameListActivity_ViewBinding(ConnectGameListActivity target) {
    // Uses the window decor view as the lookup root, covering the whole activity content.
    this(target, target.getWindow().getDecorView());
  }

  public ConnectGameListActivity_ViewBinding(final ConnectGameListActivity target, View source) {
    this.target = target;

    View view;
    // A missing id fails here with the field and method named in the description.
    view = Utils.findRequiredView(source, R.id.iv_new_point, "field 'iv_new_point' and method 'onViewClicked'");
    target.iv_new_point = Utils.castView(view, R.id.iv_new_point, "field 'iv_new_point'", ImageView.class);
    viewNewPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_history_point, "field 'iv_history_point' and method 'onViewClicked'");
    target.iv_history_point = Utils.castView(view, R.id.iv_history_point, "field 'iv_history_point'", ImageView.class);
    viewHistoryPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // fl_content is only the fragment container, so it gets no click listener.
    target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.ib_game_back, "field 'ib_game_back' and method 'onViewClicked'");
    target.ib_game_back = Utils.castView(view, R.id.ib_game_back, "field 'ib_game_back'", ImageButton.class);
    viewGameBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ConnectGameListActivity target = this.target;
    // Nulls target before clearing, so any later unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_new_point = null;
    target.iv_history_point = null;
    target.fl_content = null;
    target.ib_game_back = null;

    // Removing the listeners stops later taps from calling into the finished activity.
    viewNewPoint.setOnClickListener(null);
    viewNewPoint = null;
    viewHistoryPoint.setOnClickListener(null);
    viewHistoryPoint = null;
    viewGameBack.setOnClickListener(null);
    viewGameBack = null;
  }
}
