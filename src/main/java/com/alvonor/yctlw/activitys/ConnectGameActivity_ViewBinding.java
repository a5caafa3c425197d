/*
 * Connects ConnectGameActivity to its layout. Each required view is looked up by id, cast into the
 * matching activity field and given a debounced click listener that forwards to onViewClicked, so
 * a single switch in the activity handles all five buttons. The views that carry listeners are
 * also kept here so unbind can detach them. unbind clears the activity's fields and throws on a
 * second call.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class ConnectGameActivity_ViewBinding implements Unbinder {
  private ConnectGameActivity target;

  /**
   * Kept only so unbind can remove the listener from the same chooser view it was set on.
   */
  private View viewCheckPoint;

  private View viewJump;

  private View viewReset;

  private View viewRevoke;

  private View viewGameBack;

  public ConnectGameActivity_ViewBinding(ConnectGameActivity target) {
    // The window's decor view is the lookup root, so ids anywhere in the activity's content are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public ConnectGameActivity_ViewBinding(final ConnectGameActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the layout lacks the id, so a renamed id
    // shows up at bind time, not on first click.
    view = Utils.findRequiredView(source, R.id.ib_check_point, "field 'ib_check_point' and method 'onViewClicked'");
    target.ib_check_point = Utils.castView(view, R.id.ib_check_point, "field 'ib_check_point'", ImageButton.class);
    viewCheckPoint = view;
    // DebouncingOnClickListener ignores repeat clicks in quick succession, so a double tap does
    // not run onViewClicked twice, for example opening the chooser twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_jump, "field 'ib_jump' and method 'onViewClicked'");
    target.ib_jump = Utils.castView(view, R.id.ib_jump, "field 'ib_jump'", ImageButton.class);
    viewJump = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_reset, "field 'iv_reset' and method 'onViewClicked'");
    target.iv_reset = Utils.castView(view, R.id.iv_reset, "field 'iv_reset'", ImageView.class);
    viewReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These three only need a field, not a click handler.
    target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
    target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_revoke, "field 'iv_revoke' and method 'onViewClicked'");
    target.iv_revoke = Utils.castView(view, R.id.iv_revoke, "field 'iv_revoke'", ImageView.class);
    viewRevoke = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The back button gets a click route but no activity field.
    view = Utils.findRequiredView(source, R.id.ib_game_back, "method 'onViewClicked'");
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
    ConnectGameActivity target = this.target;
    // target is nulled right after this check, so a second unbind throws here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ib_check_point = null;
    target.ib_jump = null;
    target.iv_reset = null;
    target.fl_content = null;
    target.tv_score = null;
    target.tv_time = null;
    target.iv_revoke = null;

    // Listeners are detached as well as fields cleared, so the views can no longer call into the
    // activity after unbind.
    viewCheckPoint.setOnClickListener(null);
    viewCheckPoint = null;
    viewJump.setOnClickListener(null);
    viewJump = null;
    viewReset.setOnClickListener(null);
    viewReset = null;
    viewRevoke.setOnClickListener(null);
    viewRevoke = null;
    viewGameBack.setOnClickListener(null);
    viewGameBack = null;
  }
}
