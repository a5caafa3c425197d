/*
 * Binds the back button and the video RecyclerView of VerticalPlayVideoActivity to its fields, and
 * routes back-button clicks to onViewClicked, which finishes the activity; unbind reverses this
 * and can run only once.
 */
package com.alvonor.yctlw.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class VerticalPlayVideoActivity_ViewBinding implements Unbinder {
  private VerticalPlayVideoActivity target;

  private View backBtView;

  public VerticalPlayVideoActivity_ViewBinding(VerticalPlayVideoActivity target) {
    // Looks the view ids up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public VerticalPlayVideoActivity_ViewBinding(final VerticalPlayVideoActivity target,
      View source) {
    this.target = target;

    View view;
    target.verticalPlayVideoRecyclerView = Utils.findRequiredViewAsType(source, R.id.vertical_play_video_recycler_view, "field 'verticalPlayVideoRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.vertical_play_video_back_bt, "field 'backBt' and method 'onViewClicked'");
    target.backBt = Utils.castView(view, R.id.vertical_play_video_back_bt, "field 'backBt'", ImageButton.class);
    backBtView = view;
    // The debouncing listener filters rapid repeat taps before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    VerticalPlayVideoActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.verticalPlayVideoRecyclerView = null;
    target.backBt = null;

    backBtView.setOnClickListener(null);
    backBtView = null;
  }
}
