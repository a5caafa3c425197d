/*
 * Binds a fill-and-write fragment's view pager and five buttons from an inflated layout, and wires
 * each button through a debounced listener to the fragment's single onViewClicked handler, which
 * tells the buttons apart by view id. The constructor does every lookup and all the wiring at
 * once. The unbind method reverses it and may run only once per binding.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class ChildEnglishFillWriteFragment_ViewBinding implements Unbinder {
  private ChildEnglishFillWriteFragment target;

  /**
   * The fragment has no fields for its buttons, so the binding keeps each button view itself;
   * unbind needs them to detach the listeners.
   */
  private View lastQuestionBtView;

  private View playBtView;

  private View redoBtView;

  private View sureBtView;

  private View nextQuestionBtView;

  public ChildEnglishFillWriteFragment_ViewBinding(final ChildEnglishFillWriteFragment target,
      View source) {
    this.target = target;

    // If the id is missing from the layout or the view is not a ViewPagerSlide, ButterKnife throws
    // here and names the field in the message.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPagerSlide.class);
    View view;
    view = Utils.findRequiredView(source, R.id.last_question_bt, "method 'onViewClicked'");
    lastQuestionBtView = view;
    // A debouncing listener ignores further clicks until the current click has been handled, so a
    // double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_bt, "method 'onViewClicked'");
    playBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.redo_bt, "method 'onViewClicked'");
    redoBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.sure_bt, "method 'onViewClicked'");
    sureBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_question_bt, "method 'onViewClicked'");
    nextQuestionBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ChildEnglishFillWriteFragment target = this.target;
    // A second unbind call fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;

    // Clearing the listeners drops the anonymous classes' references to the fragment, so the views
    // no longer keep it alive.
    lastQuestionBtView.setOnClickListener(null);
    lastQuestionBtView = null;
    playBtView.setOnClickListener(null);
    playBtView = null;
    redoBtView.setOnClickListener(null);
    redoBtView = null;
    sureBtView.setOnClickListener(null);
    sureBtView = null;
    nextQuestionBtView.setOnClickListener(null);
    nextQuestionBtView = null;
  }
}
