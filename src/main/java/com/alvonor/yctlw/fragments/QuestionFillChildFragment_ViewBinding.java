/*
 * Binds views from a QuestionFillChildFragment layout into the fragment's fields and routes two
 * buttons to its onViewClicked. The constructor looks up each id in source and fails with the
 * given description when a view is missing or has the wrong type. unbind reverses this by clearing
 * the fields and detaching the listeners. A second unbind throws, because target is already null
 * by then.
 */
package com.alvonor.yctlw.fragments;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.SignaturePad.SignaturePad;

public class QuestionFillChildFragment_ViewBinding implements Unbinder {
  private QuestionFillChildFragment target;

  /**
   * Kept only so unbind can detach the click listener, since this button has no field on the
   * fragment; the same holds for japanDeleteBtView.
   */
  private View japanClearBtView;

  private View japanDeleteBtView;

  public QuestionFillChildFragment_ViewBinding(final QuestionFillChildFragment target,
      View source) {
    this.target = target;

    target.inputEd = Utils.findRequiredViewAsType(source, R.id.input_ed, "field 'inputEd'", EditText.class);
    target.questionTitleTv = Utils.findRequiredViewAsType(source, R.id.question_title_tv, "field 'questionTitleTv'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.recordIv = Utils.findRequiredViewAsType(source, R.id.sentence_fill_child_fragment_record, "field 'recordIv'", ImageView.class);
    target.recordBg = Utils.findRequiredViewAsType(source, R.id.sentence_fill_child_fragment_record_bg, "field 'recordBg'", RelativeLayout.class);
    target.japanBg = Utils.findRequiredViewAsType(source, R.id.japan_bg, "field 'japanBg'", ConstraintLayout.class);
    target.signaturePad = Utils.findRequiredViewAsType(source, R.id.japan_pad, "field 'signaturePad'", SignaturePad.class);
    target.japanInputBt = Utils.findRequiredViewAsType(source, R.id.japan_input_bt, "field 'japanInputBt'", Button.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.japan_tip_recycler_view, "field 'recyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.japan_clear_bt, "method 'onViewClicked'");
    japanClearBtView = view;
    // The debouncing listener ignores further clicks until the re-enable it posts to the main
    // thread has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both buttons share this handler, which must tell them apart by the id of v.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.japan_delete_bt, "method 'onViewClicked'");
    japanDeleteBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    QuestionFillChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Cleared so the fragment holds no references to unbound views.
    target.inputEd = null;
    target.questionTitleTv = null;
    target.scrollView = null;
    target.recordIv = null;
    target.recordBg = null;
    target.japanBg = null;
    target.signaturePad = null;
    target.japanInputBt = null;
    target.recyclerView = null;

    // Listeners are removed before the references are dropped, so these views no longer call back
    // into the fragment.
    japanClearBtView.setOnClickListener(null);
    japanClearBtView = null;
    japanDeleteBtView.setOnClickListener(null);
    japanDeleteBtView = null;
  }
}
