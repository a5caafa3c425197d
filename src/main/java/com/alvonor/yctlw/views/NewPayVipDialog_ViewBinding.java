/*
 * Connects NewPayVipDialog's layout to its fields and click handling. The constructor looks up
 * four views into the dialog's fields and routes clicks on the add, back and pay buttons to
 * onViewClicked, and unbind reverses all of it. The one-argument constructor searches the dialog
 * window's decor view, so it must run after the dialog's content view is set.
 */
package com.alvonor.yctlw.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class NewPayVipDialog_ViewBinding implements Unbinder {
  private NewPayVipDialog target;

  private View viewAddPhoneTv;

  private View viewVipPayBackBt;

  private View viewPhoneNowPayBt;

  @UiThread
  public NewPayVipDialog_ViewBinding(NewPayVipDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewPayVipDialog_ViewBinding(final NewPayVipDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has another type, so the layout must contain all four.
    target.vipRecyclerView = Utils.findRequiredViewAsType(source, R.id.vip_recycler_view, "field 'vipRecyclerView'", RecyclerView.class);
    target.phoneRecyclerView = Utils.findRequiredViewAsType(source, R.id.phone_recycler_view, "field 'phoneRecyclerView'", RecyclerView.class);
    target.phonePriceTv = Utils.findRequiredViewAsType(source, R.id.phone_price_tv, "field 'phonePriceTv'", TextView.class);
    target.inputPhoneEt = Utils.findRequiredViewAsType(source, R.id.input_phone_et, "field 'inputPhoneEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.add_phone_tv, "method 'onViewClicked'");
    viewAddPhoneTv = view;
    // DebouncingOnClickListener ignores further taps until the next frame, so a quick double tap
    // calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vip_pay_back_bt, "method 'onViewClicked'");
    viewVipPayBackBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.phone_now_pay_bt, "method 'onViewClicked'");
    viewPhoneNowPayBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewPayVipDialog target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vipRecyclerView = null;
    target.phoneRecyclerView = null;
    target.phonePriceTv = null;
    target.inputPhoneEt = null;

    // Listeners are removed so the views stop holding the dialog through the anonymous callbacks.
    viewAddPhoneTv.setOnClickListener(null);
    viewAddPhoneTv = null;
    viewVipPayBackBt.setOnClickListener(null);
    viewVipPayBackBt = null;
    viewPhoneNowPayBt.setOnClickListener(null);
    viewPhoneNowPayBt = null;
  }
}
