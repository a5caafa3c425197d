/*
 * Links the fragment's three buttons and its ViewPagerSlide to views in the inflated layout, and
 * routes each button's clicks to onViewClicked, which tells them apart by view id. The button
 * views are also kept in fields of their own so unbind can still remove the listeners after the
 * fragment's fields have been cleared. Unbinding clears everything and can happen only once.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class ChildEnglishPlayVideoFragment_ViewBinding implements Unbinder {
  private ChildEnglishPlayVideoFragment target;

  private View playTypeBtView;
  private View lastQuestionBtView;
  private View nextQuestionBtView;

  @UiThread
  public ChildEnglishPlayVideoFragment_ViewBinding(ChildEnglishPlayVideoFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and castView throws if the view is not a
    // Button, so layout errors surface at bind time.
    view = Utils.findRequiredView(source, R.id.play_type_bt, "field 'playTypeBt' and method 'onViewClicked'");
    target.playTypeBt = Utils.castView(view, R.id.play_type_bt, "field 'playTypeBt'", Button.class);
    playTypeBtView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still pending, so rapid repeated taps do not all reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.last_question_bt, "field 'lastQuestionBt' and method 'onViewClicked'");
    target.lastQuestionBt = Utils.castView(view, R.id.last_question_bt, "field 'lastQuestionBt'", Button.class);
    lastQuestionBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_question_bt, "field 'nextQuestionBt' and method 'onViewClicked'");
    target.nextQuestionBt = Utils.castView(view, R.id.next_question_bt, "field 'nextQuestionBt'", Button.class);
    nextQuestionBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The pager has no click handler, so only its field is set.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPagerSlide.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildEnglishPlayVideoFragment target = this.target;
    // A second call throws, so unbind must run exactly once; the fragment calls it from
    // onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playTypeBt = null;
    target.lastQuestionBt = null;
    target.nextQuestionBt = null;
    target.viewPager = null;

    // Listeners are removed through the kept view references, because the target's button fields
    // were just set to null.
    playTypeBtView.setOnClickListener(null);
    playTypeBtView = null;
    lastQuestionBtView.setOnClickListener(null);
    lastQuestionBtView = null;
    nextQuestionBtView.setOnClickListener(null);
    nextQuestionBtView = null;
  }
}
