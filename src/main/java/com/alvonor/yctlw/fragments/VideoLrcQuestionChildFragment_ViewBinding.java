/*
 * Binds the question fragment's title, redo button, option list and state icon from the inflated
 * view, and routes taps on the title and the redo button to the fragment's onClick. It keeps its
 * own references to those two clickable views so that unbind can detach their listeners after
 * clearing the fragment's fields.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class VideoLrcQuestionChildFragment_ViewBinding implements Unbinder {
  private VideoLrcQuestionChildFragment target;

  private View questionTitleTv;
  private View questionRedoBt;

  @UiThread
  public VideoLrcQuestionChildFragment_ViewBinding(final VideoLrcQuestionChildFragment target,
      View source) {
    this.target = target;

    View view;
    // The description string appears in the exception thrown when the id is missing; castView then
    // checks the view's type.
    view = Utils.findRequiredView(source, R.id.question_title_tv, "field 'questionTitleTv' and method 'onClick'");
    target.questionTitleTv = Utils.castView(view, R.id.question_title_tv, "field 'questionTitleTv'", TextView.class);
    questionTitleTv = view;
    // The debouncing listener drops a further click that arrives before the first one has been
    // handled, so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.question_redo_bt, "field 'questionRedoBt' and method 'onClick'");
    target.questionRedoBt = Utils.castView(view, R.id.question_redo_bt, "field 'questionRedoBt'", Button.class);
    questionRedoBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.questionRecyclerView = Utils.findRequiredViewAsType(source, R.id.question_recycler_view, "field 'questionRecyclerView'", RecyclerView.class);
    target.questionStateIv = Utils.findRequiredViewAsType(source, R.id.question_state_iv, "field 'questionStateIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoLrcQuestionChildFragment target = this.target;
    // A second unbind throws, because target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionTitleTv = null;
    target.questionRedoBt = null;
    target.questionRecyclerView = null;
    target.questionStateIv = null;

    // Removing the listeners stops these views from calling into a fragment whose view fields are
    // now null.
    questionTitleTv.setOnClickListener(null);
    questionTitleTv = null;
    questionRedoBt.setOnClickListener(null);
    questionRedoBt = null;
  }
}
