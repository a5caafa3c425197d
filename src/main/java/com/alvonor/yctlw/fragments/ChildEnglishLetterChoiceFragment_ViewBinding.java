/*
 * Binds the letter-choice fragment's four navigation buttons and its view pager, and sends each
 * button's clicks through a debounced listener to the fragment's onViewClicked. The binding keeps
 * its own reference to each button so that unbind, which may run only once, can both clear the
 * fragment's fields and detach the listeners.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class ChildEnglishLetterChoiceFragment_ViewBinding implements Unbinder {
  private ChildEnglishLetterChoiceFragment target;

  /**
   * A second reference to the same button; the fragment's field is set to null first, and this one
   * is still needed to remove the listener.
   */
  private View lastQuestionBtView;

  private View playBtView;

  private View redoBtView;

  private View nextQuestionBtView;

  public ChildEnglishLetterChoiceFragment_ViewBinding(
      final ChildEnglishLetterChoiceFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the typed field and the click listener; the message names both, so a
    // missing id is reported for each use.
    view = Utils.findRequiredView(source, R.id.last_question_bt, "field 'lastQuestionBt' and method 'onViewClicked'");
    // castView throws if the view is not a Button, naming the field.
    target.lastQuestionBt = Utils.castView(view, R.id.last_question_bt, "field 'lastQuestionBt'", Button.class);
    lastQuestionBtView = view;
    // Debouncing keeps a fast double tap from moving the pager two pages or starting playback
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_bt, "field 'playBt' and method 'onViewClicked'");
    target.playBt = Utils.castView(view, R.id.play_bt, "field 'playBt'", Button.class);
    playBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.redo_bt, "field 'redoBt' and method 'onViewClicked'");
    target.redoBt = Utils.castView(view, R.id.redo_bt, "field 'redoBt'", Button.class);
    redoBtView = view;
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
    // The pager is looked up last; the fragment reads it only after bind returns, in initData.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPagerSlide.class);
  }

  @Override
  public void unbind() {
    ChildEnglishLetterChoiceFragment target = this.target;
    // Unbinding twice throws instead of failing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields go null here, matching the view teardown in onDestroyView.
    target.lastQuestionBt = null;
    target.playBt = null;
    target.redoBt = null;
    target.nextQuestionBt = null;
    target.viewPager = null;

    // Removing the listeners breaks the button-to-fragment references held by the anonymous
    // classes.
    lastQuestionBtView.setOnClickListener(null);
    lastQuestionBtView = null;
    playBtView.setOnClickListener(null);
    playBtView = null;
    redoBtView.setOnClickListener(null);
    redoBtView = null;
    nextQuestionBtView.setOnClickListener(null);
    nextQuestionBtView = null;
  }
}
