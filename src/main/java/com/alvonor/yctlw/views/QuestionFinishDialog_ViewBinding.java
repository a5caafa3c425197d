/*
 * Binds QuestionFinishDialog's annotated fields to views in its layout and routes clicks on five
 * of them to its onViewClicked method, and unbind undoes both. The one-argument constructor
 * searches the dialog window's decor view, so it must run after the content view is set, which is
 * where ButterKnife.bind(this) is called. Each clickable view is kept in its own field so unbind
 * can detach its listener.
 */
package com.alvonor.yctlw.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class QuestionFinishDialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which marks the bindings as released.
   */
  private QuestionFinishDialog target;

  /**
   * Each of these five fields holds one clickable view, in binding order, only so that unbind can
   * remove its listener.
   */
  private View view2131231937;

  private View view2131231953;

  private View view2131231948;

  private View view2131231942;

  private View view2131231938;

  @UiThread
  public QuestionFinishDialog_ViewBinding(QuestionFinishDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuestionFinishDialog_ViewBinding(final QuestionFinishDialog target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type makes the lookup throw an exception naming the field,
    // so the layout and the fields must match.
    target.messageTitleTv = Utils.findRequiredViewAsType(source, R.id.message_title_tv, "field 'messageTitleTv'", TextView.class);
    target.messageContentTv = Utils.findRequiredViewAsType(source, R.id.message_content_tv, "field 'messageContentTv'", TextView.class);
    // This view is both a field and a click source, so it is looked up once, then cast, and the
    // description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.message_cancel_bt, "field 'messageCancelBt' and method 'onViewClicked'");
    target.messageCancelBt = Utils.castView(view, R.id.message_cancel_bt, "field 'messageCancelBt'", Button.class);
    view2131231937 = view;
    // The debouncing listener ignores rapid repeat taps and forwards the view to onViewClicked,
    // which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_sure_bt, "field 'messageSureBt' and method 'onViewClicked'");
    target.messageSureBt = Utils.castView(view, R.id.message_sure_bt, "field 'messageSureBt'", Button.class);
    view2131231953 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_rank_tv, "field 'messageRankTv' and method 'onViewClicked'");
    target.messageRankTv = Utils.castView(view, R.id.message_rank_tv, "field 'messageRankTv'", TextView.class);
    view2131231948 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_error_tv, "field 'messageErrorTv' and method 'onViewClicked'");
    target.messageErrorTv = Utils.castView(view, R.id.message_error_tv, "field 'messageErrorTv'", TextView.class);
    view2131231942 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_cancel_bt2, "field 'messageCancelBt2' and method 'onViewClicked'");
    target.messageCancelBt2 = Utils.castView(view, R.id.message_cancel_bt2, "field 'messageCancelBt2'", Button.class);
    view2131231938 = view;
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
    QuestionFinishDialog target = this.target;
    // A second call finds target already null and throws, so each binding is released at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTitleTv = null;
    target.messageContentTv = null;
    target.messageCancelBt = null;
    target.messageSureBt = null;
    target.messageRankTv = null;
    target.messageErrorTv = null;
    target.messageCancelBt2 = null;

    // Removing the listeners stops the views from calling back into the dialog after unbinding.
    view2131231937.setOnClickListener(null);
    view2131231937 = null;
    view2131231953.setOnClickListener(null);
    view2131231953 = null;
    view2131231948.setOnClickListener(null);
    view2131231948 = null;
    view2131231942.setOnClickListener(null);
    view2131231942 = null;
    view2131231938.setOnClickListener(null);
    view2131231938 = null;
  }
}
