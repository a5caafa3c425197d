/*
 * Connects the fragment's view fields to their layout views by id and routes clicks on the answer
 * field and the submit button to onViewClicked through debouncing listeners, which drop rapid
 * repeated taps. The constructor runs from ButterKnife.bind in onCreateView, and unbind reverses
 * it by clearing the fields and detaching the listeners.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class VideoReviseErrorChildFragment_ViewBinding implements Unbinder {
  private VideoReviseErrorChildFragment target;

  /**
   * The two clickable views are kept so unbind can remove their listeners.
   */
  private View view2131233464;

  private View view2131233278;

  @UiThread
  public VideoReviseErrorChildFragment_ViewBinding(final VideoReviseErrorChildFragment target,
      View source) {
    this.target = target;

    View view;
    // The findRequired calls throw if the layout lacks a view, naming the field in the message.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.answerTv = Utils.findRequiredViewAsType(source, R.id.answer_tv, "field 'answerTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_answer_tv, "field 'userAnswerTv' and method 'onViewClicked'");
    target.userAnswerTv = Utils.castView(view, R.id.user_answer_tv, "field 'userAnswerTv'", EditText.class);
    view2131233464 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_bt, "field 'submitBt' and method 'onViewClicked'");
    target.submitBt = Utils.castView(view, R.id.submit_bt, "field 'submitBt'", Button.class);
    view2131233278 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.answerStateIv = Utils.findRequiredViewAsType(source, R.id.answer_state_iv, "field 'answerStateIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoReviseErrorChildFragment target = this.target;
    // A second unbind throws, so each binding must be released exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.answerTv = null;
    target.userAnswerTv = null;
    target.submitBt = null;
    target.answerStateIv = null;

    view2131233464.setOnClickListener(null);
    view2131233464 = null;
    view2131233278.setOnClickListener(null);
    view2131233278 = null;
  }
}
