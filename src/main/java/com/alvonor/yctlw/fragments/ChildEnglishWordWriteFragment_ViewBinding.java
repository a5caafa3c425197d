/*
 * Connects ChildEnglishWordWriteFragment to its inflated layout. The constructor stores the found
 * ViewPagerSlide in the fragment and sends clicks from five navigation and answer buttons to
 * onViewClicked. It keeps each button so that unbind can later detach the listeners and drop every
 * reference.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

/**
 * An instance is tied to one fragment and one view tree and may be unbound only once.
 */
public class ChildEnglishWordWriteFragment_ViewBinding implements Unbinder {
  private ChildEnglishWordWriteFragment target;

  private View lastQuestionView;

  private View playView;

  private View redoView;

  private View sureView;

  private View nextQuestionView;

  @UiThread
  public ChildEnglishWordWriteFragment_ViewBinding(final ChildEnglishWordWriteFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing required view throws at bind time, naming the field, instead of failing later.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPagerSlide.class);
    view = Utils.findRequiredView(source, R.id.last_question_bt, "method 'onViewClicked'");
    lastQuestionView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap does not skip two
    // pages at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_bt, "method 'onViewClicked'");
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.redo_bt, "method 'onViewClicked'");
    redoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.sure_bt, "method 'onViewClicked'");
    sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_question_bt, "method 'onViewClicked'");
    nextQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing the target first makes a second unbind throw instead of touching released views.
    ChildEnglishWordWriteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;

    // Removing listeners stops these views from calling back into a fragment whose view is gone.
    lastQuestionView.setOnClickListener(null);
    lastQuestionView = null;
    playView.setOnClickListener(null);
    playView = null;
    redoView.setOnClickListener(null);
    redoView = null;
    sureView.setOnClickListener(null);
    sureView = null;
    nextQuestionView.setOnClickListener(null);
    nextQuestionView = null;
  }
}
