/*
 * Wires the fill fragment's layout to it: looks up the pager into target.viewPager and sends
 * clicks on the five buttons to onViewClicked, keeping each button so unbind can detach its
 * listener.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class ChildEnglishWordFillFragment_ViewBinding implements Unbinder {
  private ChildEnglishWordFillFragment target;

  private View lastQuestionBtView;

  private View playBtView;

  private View redoBtView;

  private View sureBtView;

  private View nextQuestionBtView;

  /**
   * Runs on the UI thread from ButterKnife.bind in onCreateView; findRequiredView and
   * findRequiredViewAsType throw if an id is missing from source, so the layout must contain all
   * six views.
   */
  @UiThread
  public ChildEnglishWordFillFragment_ViewBinding(final ChildEnglishWordFillFragment target,
      View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPagerSlide.class);
    view = Utils.findRequiredView(source, R.id.last_question_bt, "method 'onViewClicked'");
    lastQuestionBtView = view;
    // DebouncingOnClickListener ignores further clicks until it is re-enabled on the main thread,
    // so a fast double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_bt, "method 'onViewClicked'");
    playBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.redo_bt, "method 'onViewClicked'");
    redoBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sure_bt, "method 'onViewClicked'");
    sureBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_question_bt, "method 'onViewClicked'");
    nextQuestionBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ChildEnglishWordFillFragment target = this.target;
    // A second call throws, so the fragment must unbind once per bind; clearing target first marks
    // this binding as spent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;

    // Removing the listeners stops later clicks from reaching the fragment after its view is torn
    // down.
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
