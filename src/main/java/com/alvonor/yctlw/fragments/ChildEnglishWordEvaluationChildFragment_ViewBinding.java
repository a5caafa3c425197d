/*
 * Connects the fragment's view fields to views in its layout, routes tip button clicks to
 * onViewClicked, and clears all of them on unbind. Each findRequired call fails, naming the quoted
 * field, if a view is missing or has another type.
 */
package com.alvonor.yctlw.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class ChildEnglishWordEvaluationChildFragment_ViewBinding implements Unbinder {
  private ChildEnglishWordEvaluationChildFragment target;

  /**
   * Keeps the tip button so that unbind can remove its click listener.
   */
  private View view2131233846;

  public ChildEnglishWordEvaluationChildFragment_ViewBinding(
      final ChildEnglishWordEvaluationChildFragment target, View source) {
    this.target = target;

    View view;
    target.wordImageView = Utils.findRequiredViewAsType(source, R.id.word_image_view, "field 'wordImageView'", ImageView.class);
    target.wordTv = Utils.findRequiredViewAsType(source, R.id.word_tv, "field 'wordTv'", TextView.class);
    target.wordRecyclerView = Utils.findRequiredViewAsType(source, R.id.word_recycler_view, "field 'wordRecyclerView'", RecyclerView.class);
    target.answerTypeIv = Utils.findRequiredViewAsType(source, R.id.answer_type_iv, "field 'answerTypeIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.word_tip_bt, "field 'wordTipBt' and method 'onViewClicked'");
    target.wordTipBt = Utils.castView(view, R.id.word_tip_bt, "field 'wordTipBt'", Button.class);
    view2131233846 = view;
    // A debounced listener, so a quick double tap does not call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ChildEnglishWordEvaluationChildFragment target = this.target;
    // A second unbind throws instead of passing silently; the fragment calls it once per bound
    // view, in onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wordImageView = null;
    target.wordTv = null;
    target.wordRecyclerView = null;
    target.answerTypeIv = null;
    target.wordTipBt = null;

    // Removing the listener drops its reference to the fragment.
    view2131233846.setOnClickListener(null);
    view2131233846 = null;
  }
}
