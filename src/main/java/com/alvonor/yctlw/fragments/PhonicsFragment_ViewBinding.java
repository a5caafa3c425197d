/*
 * Binds a PhonicsFragment's pager, record button and recording-animation image from its inflated
 * layout when ButterKnife.bind is called in onCreateView. A missing id or wrong widget type fails
 * at bind time.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class PhonicsFragment_ViewBinding implements Unbinder {
  public PhonicsFragment target;

  @UiThread
  public PhonicsFragment_ViewBinding(PhonicsFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPagerSlide.class);
    target.recordTv = Utils.findRequiredViewAsType(source, R.id.record_tv, "field 'recordTv'", ImageView.class);
    target.recordAnimIv = Utils.findRequiredViewAsType(source, R.id.record_iv, "field 'recordAnimIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhonicsFragment target = this.target;
    // Single use: target is nulled before the fields, so a second unbind throws here instead of
    // clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.recordTv = null;
    target.recordAnimIv = null;
  }
}
