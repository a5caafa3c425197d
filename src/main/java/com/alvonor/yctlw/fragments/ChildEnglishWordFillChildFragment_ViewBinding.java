/*
 * Connects the fragment's view fields to its inflated layout and wires the hint button;
 * ButterKnife.bind locates and constructs this class for the fragment. The constructor finds each
 * view by id, fails if one is absent or of the wrong type, and assigns it to the target. unbind
 * undoes this, clearing the fields and the click listener. The fragment keeps this object as its
 * Unbinder and calls unbind in onDestroyView.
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

public class ChildEnglishWordFillChildFragment_ViewBinding implements Unbinder {
  private ChildEnglishWordFillChildFragment target;

  private View tipBtView;

  public ChildEnglishWordFillChildFragment_ViewBinding(final ChildEnglishWordFillChildFragment target,
      View source) {
    this.target = target;

    View view;
    target.wordImageView = Utils.findRequiredViewAsType(source, R.id.word_image_view, "field 'wordImageView'", ImageView.class);
    target.wordTv = Utils.findRequiredViewAsType(source, R.id.word_tv, "field 'wordTv'", TextView.class);
    target.wordRecyclerView = Utils.findRequiredViewAsType(source, R.id.word_recycler_view, "field 'wordRecyclerView'", RecyclerView.class);
    target.answerTypeIv = Utils.findRequiredViewAsType(source, R.id.answer_type_iv, "field 'answerTypeIv'", ImageView.class);
    target.optionRecyclerView = Utils.findRequiredViewAsType(source, R.id.option_recycler_view, "field 'optionRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.word_tip_bt, "field 'tipBt' and method 'onViewClicked'");
    target.tipBt = Utils.castView(view, R.id.word_tip_bt, "field 'tipBt'", Button.class);
    tipBtView = view;
    // Debounced, so rapid repeated taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ChildEnglishWordFillChildFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of touching views that are gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wordImageView = null;
    target.wordTv = null;
    target.wordRecyclerView = null;
    target.answerTypeIv = null;
    target.optionRecyclerView = null;
    target.tipBt = null;

    tipBtView.setOnClickListener(null);
    tipBtView = null;
  }
}
