/*
 * Connects a DubActivity to its layout by looking up the player, the recycler view and four
 * buttons from a root view, storing them in the activity's fields, and sending every button click
 * to target.onViewClicked through debouncing listeners. Each clickable view is also kept here so
 * unbind can detach its listener. unbind clears the activity fields and these references and works
 * only once, because a second call throws.
 */
package com.alvonor.yctlw.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.PlayerVideoView;

public class DubActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings are already cleared.
   */
  private DubActivity target;

  /**
   * Kept only so unbind can remove the click listeners.
   */
  private View dubPreviewBtView;
  private View dubRoleBtView;
  private View dubDeleteBtView;
  private View dubPlayerBackView;

  public DubActivity_ViewBinding(DubActivity target) {
    // The window decor view is the search root, so ids anywhere in the activity content are found.
    this(target, target.getWindow().getDecorView());
  }

  public DubActivity_ViewBinding(final DubActivity target, View source) {
    this.target = target;

    View view;
    // The description string is what the lookup reports when the required view cannot be found or
    // cast.
    target.dubPlayerView = Utils.findRequiredViewAsType(source, R.id.dub_player, "field 'dubPlayerView'", PlayerVideoView.class);
    target.dubRecyclerView = Utils.findRequiredViewAsType(source, R.id.dub_recycler_view, "field 'dubRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.dub_preview_bt, "field 'dubPreviewBt' and method 'onViewClicked'");
    target.dubPreviewBt = Utils.castView(view, R.id.dub_preview_bt, "field 'dubPreviewBt'", Button.class);
    dubPreviewBtView = view;
    // The debouncing listener suppresses repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four buttons share one handler, which tells them apart by the view it is given.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dub_role, "field 'dubRoleBt' and method 'onViewClicked'");
    target.dubRoleBt = Utils.castView(view, R.id.dub_role, "field 'dubRoleBt'", Button.class);
    dubRoleBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dub_delete, "field 'dubDeleteBt' and method 'onViewClicked'");
    target.dubDeleteBt = Utils.castView(view, R.id.dub_delete, "field 'dubDeleteBt'", Button.class);
    dubDeleteBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dub_player_back, "field 'dubBackBt' and method 'onViewClicked'");
    target.dubBackBt = Utils.castView(view, R.id.dub_player_back, "field 'dubBackBt'", ImageButton.class);
    dubPlayerBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DubActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dubPlayerView = null;
    target.dubRecyclerView = null;
    target.dubPreviewBt = null;
    target.dubRoleBt = null;
    target.dubDeleteBt = null;
    target.dubBackBt = null;

    // Removing the listeners stops these views from keeping references back to the activity.
    dubPreviewBtView.setOnClickListener(null);
    dubPreviewBtView = null;
    dubRoleBtView.setOnClickListener(null);
    dubRoleBtView = null;
    dubDeleteBtView.setOnClickListener(null);
    dubDeleteBtView = null;
    dubPlayerBackView.setOnClickListener(null);
    dubPlayerBackView = null;
  }
}
