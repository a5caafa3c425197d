/*
 * Connects TranslationGameListActivity's two tab images, its content frame and its back button to
 * the activity's fields. The two tabs and the back button also get a debouncing click listener
 * that passes the clicked view to onViewClicked, where the activity switches on the view's id.
 * unbind is the only way to clear these: it nulls the activity's fields, removes the three
 * listeners, and throws if called again after the target has already been cleared.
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

public class TranslationGameListActivity_ViewBinding implements Unbinder {

  private TranslationGameListActivity target;
  /**
   * Stores the views that have listeners so unbind can detach them; fl_content has none, so no
   * view field is kept for it.
   */
  private View ivNewPointView;
  private View ivHistoryPointView;
  private View ibGameBackView;

  public TranslationGameListActivity_ViewBinding(TranslationGameListActivity target) {
    // Uses the decor view as the search root, so this constructor needs setContentView to have run
    // first.
    this(target, target.getWindow().getDecorView());
  }

  public TranslationGameListActivity_ViewBinding(final TranslationGameListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id; the description names both the field
    // and the click method in that error.
    view = Utils.findRequiredView(source, R.id.iv_new_point, "field 'iv_new_point' and method 'onViewClicked'");
    target.iv_new_point = Utils.castView(view, R.id.iv_new_point, "field 'iv_new_point'", ImageView.class);
    ivNewPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_history_point, "field 'iv_history_point' and method 'onViewClicked'");
    target.iv_history_point = Utils.castView(view, R.id.iv_history_point, "field 'iv_history_point'", ImageView.class);
    ivHistoryPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The frame is bound only as a field with no listener, because it is the container the
    // activity swaps fragments into.
    target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.ib_game_back, "field 'ib_game_back' and method 'onViewClicked'");
    target.ib_game_back = Utils.castView(view, R.id.ib_game_back, "field 'ib_game_back'", ImageButton.class);
    ibGameBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TranslationGameListActivity target = this.target;
    // A null target means unbind already ran, so a second call fails here and does not touch views
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.iv_new_point = null;
    target.iv_history_point = null;
    target.fl_content = null;
    target.ib_game_back = null;
    // Each listener is removed before its reference is dropped, so the view no longer points back
    // to the activity through the anonymous class.
    ivNewPointView.setOnClickListener(null);
    ivNewPointView = null;
    ivHistoryPointView.setOnClickListener(null);
    ivHistoryPointView = null;
    ibGameBackView.setOnClickListener(null);
    ibGameBackView = null;
  }
}
