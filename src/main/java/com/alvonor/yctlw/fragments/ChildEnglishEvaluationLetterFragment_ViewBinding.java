/*
 * Binds the buttons, record indicator and pager of the letter evaluation page by id, and routes
 * four buttons' clicks to the page's onViewClicked. Each click goes through a
 * DebouncingOnClickListener, which drops a click that arrives while an earlier one is still
 * pending. The clickable views are kept in fields so unbind can remove their listeners. unbind
 * also nulls every bound field, and calling it twice throws IllegalStateException.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class ChildEnglishEvaluationLetterFragment_ViewBinding implements Unbinder {
  private ChildEnglishEvaluationLetterFragment target;

  /**
   * Held only so that unbind can detach the listeners set here; the target's own fields are nulled
   * before these are used.
   */
  private View lastQuestionView;
  private View playView;
  private View redoView;
  private View nextQuestionView;

  public ChildEnglishEvaluationLetterFragment_ViewBinding(
      final ChildEnglishEvaluationLetterFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing and castView checks the type, so the layout must
    // contain every one of these ids.
    view = Utils.findRequiredView(source, R.id.last_question_bt, "field 'lastQuestionBt' and method 'onViewClicked'");
    target.lastQuestionBt = Utils.castView(view, R.id.last_question_bt, "field 'lastQuestionBt'", Button.class);
    lastQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four buttons call the same target method with the clicked view, so that one method
        // can tell the buttons apart.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_bt, "field 'playBt' and method 'onViewClicked'");
    target.playBt = Utils.castView(view, R.id.play_bt, "field 'playBt'", Button.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The evaluation view is bound without a click listener, so it gets no onViewClicked routing
    // here.
    target.evaluationBt = Utils.findRequiredViewAsType(source, R.id.evaluation_bt, "field 'evaluationBt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.redo_bt, "field 'redoBt' and method 'onViewClicked'");
    target.redoBt = Utils.castView(view, R.id.redo_bt, "field 'redoBt'", Button.class);
    redoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_question_bt, "field 'nextQuestionBt' and method 'onViewClicked'");
    target.nextQuestionBt = Utils.castView(view, R.id.next_question_bt, "field 'nextQuestionBt'", Button.class);
    nextQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recordIv = Utils.findRequiredViewAsType(source, R.id.sentence_fill_child_fragment_record, "field 'recordIv'", ImageView.class);
    target.recordBg = Utils.findRequiredViewAsType(source, R.id.sentence_fill_child_fragment_record_bg, "field 'recordBg'", RelativeLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPagerSlide.class);
  }

  @Override
  public void unbind() {
    ChildEnglishEvaluationLetterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lastQuestionBt = null;
    target.playBt = null;
    target.evaluationBt = null;
    target.redoBt = null;
    target.nextQuestionBt = null;
    target.recordIv = null;
    target.recordBg = null;
    target.viewPager = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the target page, after unbinding.
    lastQuestionView.setOnClickListener(null);
    lastQuestionView = null;
    playView.setOnClickListener(null);
    playView = null;
    redoView.setOnClickListener(null);
    redoView = null;
    nextQuestionView.setOnClickListener(null);
    nextQuestionView = null;
  }
}
