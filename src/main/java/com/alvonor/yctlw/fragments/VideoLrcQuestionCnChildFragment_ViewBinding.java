/*
 * Binds the fragment's five view fields to views found by id in the page's inflated layout, and
 * routes clicks on the play and state buttons to the fragment's onClick. ButterKnife's required
 * lookups stop binding with an error if an id is missing or has the wrong type. unbind reverses
 * this once: it nulls the fields, detaches the click listeners and drops the fragment reference.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class VideoLrcQuestionCnChildFragment_ViewBinding implements Unbinder {
  private VideoLrcQuestionCnChildFragment target;

  private View questionStateBtView;
  private View playBtView;

  public VideoLrcQuestionCnChildFragment_ViewBinding(final VideoLrcQuestionCnChildFragment target,
      View source) {
    this.target = target;

    View view;
    target.questionTitleTv = Utils.findRequiredViewAsType(source, R.id.question_title_tv, "field 'questionTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.question_state_bt, "field 'questionStateBt' and method 'onClick'");
    target.questionStateBt = Utils.castView(view, R.id.question_state_bt, "field 'questionStateBt'", Button.class);
    questionStateBtView = view;
    // ButterKnife's debouncing listener ignores repeat clicks that arrive before the previous
    // click has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.questionListView = Utils.findRequiredViewAsType(source, R.id.question_list_view, "field 'questionListView'", ListView.class);
    target.questionStateIv = Utils.findRequiredViewAsType(source, R.id.question_state_iv, "field 'questionStateIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.question_play_bt, "field 'playBt' and method 'onClick'");
    target.playBt = Utils.castView(view, R.id.question_play_bt, "field 'playBt'", Button.class);
    playBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    VideoLrcQuestionCnChildFragment target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionTitleTv = null;
    target.questionStateBt = null;
    target.questionListView = null;
    target.questionStateIv = null;
    target.playBt = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    questionStateBtView.setOnClickListener(null);
    questionStateBtView = null;
    playBtView.setOnClickListener(null);
    playBtView = null;
  }
}
