/*
 * Binds the views of SilentFillQuestionActivity's layout into the activity's fields and sends
 * clicks on six of them to the activity's one onViewClicked handler. The constructor finds each
 * view by resource id through ButterKnife's Utils, which throws if a required view is missing or
 * has the wrong type. It keeps each clickable view in a private field so that unbind can detach
 * its listener later. unbind clears every field it set on the target and each listener, and it can
 * run only once per binding.
 */
package com.alvonor.yctlw.activitys;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.SignaturePad.SignaturePad;

/**
 * Holds the bound activity until unbind, and the six clickable views so their listeners can be
 * removed.
 */
public class SilentFillQuestionActivity_ViewBinding implements Unbinder {
  private SilentFillQuestionActivity target;

  /**
   * Each of these six fields keeps a view that got a click listener, because unbind must reach the
   * views after the target's own fields are nulled.
   */
  private View viewBaseTitleSet;

  private View viewBgCloseTv;

  private View viewDeleteBt;

  private View viewCompleteBt;

  private View viewClearAllBt;

  private View viewClearOneBt;

  public SilentFillQuestionActivity_ViewBinding(SilentFillQuestionActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SilentFillQuestionActivity_ViewBinding(final SilentFillQuestionActivity target,
      View source) {
    this.target = target;

    View view;
    // The quoted description appears in the exception thrown when the id is not found or the view
    // is not a TextView.
    target.baseTitleTv = Utils.findRequiredViewAsType(source, R.id.base_title, "field 'baseTitleTv'", TextView.class);
    // For clickable views, lookup and cast are separate steps so the plain View can be stored for
    // unbind as well as cast into the target field.
    view = Utils.findRequiredView(source, R.id.base_title_set, "field 'baseTitleSetTv' and method 'onViewClicked'");
    target.baseTitleSetTv = Utils.castView(view, R.id.base_title_set, "field 'baseTitleSetTv'", TextView.class);
    viewBaseTitleSet = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier click from any
    // such listener is still pending on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All six listeners call the same handler with the clicked view, so onViewClicked must
        // tell them apart by view or id.
        target.onViewClicked(clicked);
      }
    });
    target.silentFillQuestionLrcView = Utils.findRequiredViewAsType(source, R.id.silent_fill_question_lrc_view, "field 'silentFillQuestionLrcView'", RecyclerView.class);
    target.silentFillQuestionTv = Utils.findRequiredViewAsType(source, R.id.silent_fill_question_tv, "field 'silentFillQuestionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.silent_fill_question_bg_close_tv, "field 'silentFillQuestionBgCloseTv' and method 'onViewClicked'");
    target.silentFillQuestionBgCloseTv = Utils.castView(view, R.id.silent_fill_question_bg_close_tv, "field 'silentFillQuestionBgCloseTv'", TextView.class);
    viewBgCloseTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.silentFillQuestionWordInputRecyclerView = Utils.findRequiredViewAsType(source, R.id.silent_fill_question_word_input_recycler_view, "field 'silentFillQuestionWordInputRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.silent_fill_question_word_input_delete_bt, "field 'silentFillQuestionWordInputDeleteBt' and method 'onViewClicked'");
    target.silentFillQuestionWordInputDeleteBt = Utils.castView(view, R.id.silent_fill_question_word_input_delete_bt, "field 'silentFillQuestionWordInputDeleteBt'", Button.class);
    viewDeleteBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.silent_fill_question_word_input_complete_bt, "field 'silentFillQuestionWordInputCompleteBt' and method 'onViewClicked'");
    target.silentFillQuestionWordInputCompleteBt = Utils.castView(view, R.id.silent_fill_question_word_input_complete_bt, "field 'silentFillQuestionWordInputCompleteBt'", Button.class);
    viewCompleteBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.silent_fill_question_word_input_clear_all_bt, "field 'silentFillQuestionWordInputClearAllBt' and method 'onViewClicked'");
    target.silentFillQuestionWordInputClearAllBt = Utils.castView(view, R.id.silent_fill_question_word_input_clear_all_bt, "field 'silentFillQuestionWordInputClearAllBt'", Button.class);
    viewClearAllBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.silent_fill_question_word_input_clear_one_bt, "field 'silentFillQuestionWordInputClearOneBt' and method 'onViewClicked'");
    target.silentFillQuestionWordInputClearOneBt = Utils.castView(view, R.id.silent_fill_question_word_input_clear_one_bt, "field 'silentFillQuestionWordInputClearOneBt'", Button.class);
    viewClearOneBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The remaining views get no listener, so only field assignment is needed.
    target.silentFillQuestionWordInputSignaturePad = Utils.findRequiredViewAsType(source, R.id.silent_fill_question_word_input_signature_pad, "field 'silentFillQuestionWordInputSignaturePad'", SignaturePad.class);
    target.silentFillQuestionWordInputBg = Utils.findRequiredViewAsType(source, R.id.silent_fill_question_word_input_bg, "field 'silentFillQuestionWordInputBg'", ConstraintLayout.class);
    target.silentFillQuestionEd = Utils.findRequiredViewAsType(source, R.id.silent_fill_question_ed, "field 'silentFillQuestionEd'", EditText.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.silent_fill_question_scroll_view, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    SilentFillQuestionActivity target = this.target;
    // A second call finds target null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field work so a repeated call is caught by the check above.
    this.target = null;

    target.baseTitleTv = null;
    target.baseTitleSetTv = null;
    target.silentFillQuestionLrcView = null;
    target.silentFillQuestionTv = null;
    target.silentFillQuestionBgCloseTv = null;
    target.silentFillQuestionWordInputRecyclerView = null;
    target.silentFillQuestionWordInputDeleteBt = null;
    target.silentFillQuestionWordInputCompleteBt = null;
    target.silentFillQuestionWordInputClearAllBt = null;
    target.silentFillQuestionWordInputClearOneBt = null;
    target.silentFillQuestionWordInputSignaturePad = null;
    target.silentFillQuestionWordInputBg = null;
    target.silentFillQuestionEd = null;
    target.scrollView = null;

    // The anonymous listeners capture the target, so removing them lets the views stop referring
    // to the activity.
    viewBaseTitleSet.setOnClickListener(null);
    viewBaseTitleSet = null;
    viewBgCloseTv.setOnClickListener(null);
    viewBgCloseTv = null;
    viewDeleteBt.setOnClickListener(null);
    viewDeleteBt = null;
    viewCompleteBt.setOnClickListener(null);
    viewCompleteBt = null;
    viewClearAllBt.setOnClickListener(null);
    viewClearAllBt = null;
    viewClearOneBt.setOnClickListener(null);
    viewClearOneBt = null;
  }
}
