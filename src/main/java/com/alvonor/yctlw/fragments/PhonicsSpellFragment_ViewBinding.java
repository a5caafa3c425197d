/*
 * Connects PhonicsSpellFragment to its layout by finding the four bound views and casting the two
 * buttons, the image and the pager to their field types. Clicks on the play background and both
 * buttons go to the fragment's onClick through debouncing listeners, and unbind undoes all of it.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class PhonicsSpellFragment_ViewBinding implements Unbinder {
  public PhonicsSpellFragment target;

  public View playBgView;

  public View clearView;

  public View stateView;

  /**
   * findRequiredView fails with the given description when an id is missing from the layout; the
   * three clickable views are kept here so unbind can detach their listeners.
   */
  @UiThread
  public PhonicsSpellFragment_ViewBinding(final PhonicsSpellFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.spell_play_bg, "field 'view' and method 'onClick'");
    target.view = view;
    playBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.spell_clear_bt, "field 'clearBt' and method 'onClick'");
    target.clearBt = Utils.castView(view, R.id.spell_clear_bt, "field 'clearBt'", Button.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.playIv = Utils.findRequiredViewAsType(source, R.id.spell_play_iv, "field 'playIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.spell_state_bt, "field 'stateBt' and method 'onClick'");
    target.stateBt = Utils.castView(view, R.id.spell_state_bt, "field 'stateBt'", Button.class);
    stateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.spell_view_pager, "field 'viewPager'", ViewPagerSlide.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhonicsSpellFragment target = this.target;
    // A second call throws; the first sets the fragment's view fields to null, which the fragment
    // sees as viewPager == null, and removes all three click listeners.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.clearBt = null;
    target.playIv = null;
    target.stateBt = null;
    target.viewPager = null;

    playBgView.setOnClickListener(null);
    playBgView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    stateView.setOnClickListener(null);
    stateView = null;
  }
}
