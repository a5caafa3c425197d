/*
 * Connects the write fragment's six buttons and pager from its inflated layout and sends each
 * button's click to its onViewClicked. The constructor fills the fragment's fields and installs
 * one debouncing listener per button, keeping each button view so that unbind can detach it.
 * unbind clears the fields and listeners and marks the binding spent, so a second call throws.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class ChildEnglishWriteFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null state is how a repeated unbind is detected.
   */
  private ChildEnglishWriteFragment target;
  /**
   * Held only so unbind can remove the click listener; the fragment's own field is cleared
   * separately.
   */
  private View lastQuestionBtView;
  private View fallbackBtView;
  private View playBtView;
  private View sureBtView;
  private View redoBtView;
  private View nextQuestionBtView;

  public ChildEnglishWriteFragment_ViewBinding(final ChildEnglishWriteFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent, naming the field and method in its message, so
    // a layout missing a button fails at bind time.
    View lastQuestionView = Utils.findRequiredView(source, R.id.last_question_bt, "field 'lastQuestionBt' and method 'onViewClicked'");
    target.lastQuestionBt = Utils.castView(lastQuestionView, R.id.last_question_bt, "field 'lastQuestionBt'", Button.class);
    lastQuestionBtView = lastQuestionView;
    // The debouncing listener drops a click arriving before the previous one has been processed,
    // and every button passes its view so onViewClicked can switch on the id.
    lastQuestionView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    View fallbackView = Utils.findRequiredView(source, R.id.fallback_bt, "field 'fallbackBt' and method 'onViewClicked'");
    target.fallbackBt = Utils.castView(fallbackView, R.id.fallback_bt, "field 'fallbackBt'", Button.class);
    fallbackBtView = fallbackView;
    fallbackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    View playView = Utils.findRequiredView(source, R.id.play_bt, "field 'playBt' and method 'onViewClicked'");
    target.playBt = Utils.castView(playView, R.id.play_bt, "field 'playBt'", Button.class);
    playBtView = playView;
    playView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    View sureView = Utils.findRequiredView(source, R.id.sure_bt, "field 'sureBt' and method 'onViewClicked'");
    target.sureBt = Utils.castView(sureView, R.id.sure_bt, "field 'sureBt'", Button.class);
    sureBtView = sureView;
    sureView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    View redoView = Utils.findRequiredView(source, R.id.redo_bt, "field 'redoBt' and method 'onViewClicked'");
    target.redoBt = Utils.castView(redoView, R.id.redo_bt, "field 'redoBt'", Button.class);
    redoBtView = redoView;
    redoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    View nextQuestionView = Utils.findRequiredView(source, R.id.next_question_bt, "field 'nextQuestionBt' and method 'onViewClicked'");
    target.nextQuestionBt = Utils.castView(nextQuestionView, R.id.next_question_bt, "field 'nextQuestionBt'", Button.class);
    nextQuestionBtView = nextQuestionView;
    nextQuestionView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The pager is bound without a click listener, so unbind only clears its field.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPagerSlide.class);
  }

  @Override
  public void unbind() {
    ChildEnglishWriteFragment target = this.target;
    // Guards against unbinding twice; the fragment calls unbind once per created view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lastQuestionBt = null;
    target.fallbackBt = null;
    target.playBt = null;
    target.sureBt = null;
    target.redoBt = null;
    target.nextQuestionBt = null;
    target.viewPager = null;

    // Removing listeners drops their reference to the fragment before the views are released.
    lastQuestionBtView.setOnClickListener(null);
    lastQuestionBtView = null;
    fallbackBtView.setOnClickListener(null);
    fallbackBtView = null;
    playBtView.setOnClickListener(null);
    playBtView = null;
    sureBtView.setOnClickListener(null);
    sureBtView = null;
    redoBtView.setOnClickListener(null);
    redoBtView = null;
    nextQuestionBtView.setOnClickListener(null);
    nextQuestionBtView = null;
  }
}
