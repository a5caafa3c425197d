/*
 * ButterKnife view binding for NewMessageDialog. The constructor finds the two TextView fields and
 * attaches a debounced click listener to each of six views, each forwarding to onViewClicked.
 * unbind clears the fields and listeners once.
 */
package com.alvonor.yctlw.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class NewMessageDialog_ViewBinding implements Unbinder {
  private NewMessageDialog target;

  private View viewMessageBackBt;

  private View viewMessageOrgBt;

  private View viewMessageNextBt;

  private View viewMessageErrorTv;

  private View viewMessageRankTv;

  private View viewMessageRedoTv;

  public NewMessageDialog_ViewBinding(NewMessageDialog target) {
    // Searches from the window's decor view, so it must run after the dialog's content view is
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public NewMessageDialog_ViewBinding(final NewMessageDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView and the typed lookups throw if the id is missing, and the message names the
    // field or method that needed it.
    target.messageContentTv = Utils.findRequiredViewAsType(source, R.id.message_content_tv, "field 'messageContentTv'", TextView.class);
    // message_error_tv is both a field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.message_error_tv, "field 'messageErrorTv' and method 'onViewClicked'");
    target.messageErrorTv = Utils.castView(view, R.id.message_error_tv, "field 'messageErrorTv'", TextView.class);
    viewMessageErrorTv = view;
    // DebouncingOnClickListener filters rapid repeat clicks before doClick reaches the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_back_bt, "method 'onViewClicked'");
    viewMessageBackBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_org_bt, "method 'onViewClicked'");
    viewMessageOrgBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_next_bt, "method 'onViewClicked'");
    viewMessageNextBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_rank_tv, "method 'onViewClicked'");
    viewMessageRankTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_redo_tv, "method 'onViewClicked'");
    viewMessageRedoTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    NewMessageDialog target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the rest is torn down, so any later call fails the check above.
    this.target = null;

    target.messageContentTv = null;
    target.messageErrorTv = null;

    // Removing each listener breaks the view's reference back to the dialog, and the stored views
    // are then dropped.
    viewMessageErrorTv.setOnClickListener(null);
    viewMessageErrorTv = null;
    viewMessageBackBt.setOnClickListener(null);
    viewMessageBackBt = null;
    viewMessageOrgBt.setOnClickListener(null);
    viewMessageOrgBt = null;
    viewMessageNextBt.setOnClickListener(null);
    viewMessageNextBt = null;
    viewMessageRankTv.setOnClickListener(null);
    viewMessageRankTv = null;
    viewMessageRedoTv.setOnClickListener(null);
    viewMessageRedoTv = null;
  }
}
