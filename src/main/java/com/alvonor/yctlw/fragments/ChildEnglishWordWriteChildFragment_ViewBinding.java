/*
 * ButterKnife view binding for the writing page: it looks the page's views up by id and stores
 * them in the fragment's fields, then routes taps on the tip button to onViewClicked. unbind
 * clears those fields and removes the click listener, and a second unbind throws.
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
import com.alvonor.yctlw.views.SignaturePad.ChildEnWritePad;

public class ChildEnglishWordWriteChildFragment_ViewBinding implements Unbinder {
  private ChildEnglishWordWriteChildFragment target;

  /**
   * Kept so unbind can remove the click listener after the fragment's tipBt field has been
   * cleared.
   */
  private View tipBtView;

  public ChildEnglishWordWriteChildFragment_ViewBinding(final ChildEnglishWordWriteChildFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, and
    // the quoted field name goes into that error message.
    target.wordImageView = Utils.findRequiredViewAsType(source, R.id.word_image_view, "field 'wordImageView'", ImageView.class);
    target.wordTv = Utils.findRequiredViewAsType(source, R.id.word_tv, "field 'wordTv'", TextView.class);
    target.wordRecyclerView = Utils.findRequiredViewAsType(source, R.id.word_recycler_view, "field 'wordRecyclerView'", RecyclerView.class);
    target.answerTypeIv = Utils.findRequiredViewAsType(source, R.id.answer_type_iv, "field 'answerTypeIv'", ImageView.class);
    target.wordWritePad = Utils.findRequiredViewAsType(source, R.id.word_write_pad, "field 'wordWritePad'", ChildEnWritePad.class);
    View view;
    view = Utils.findRequiredView(source, R.id.answer_tip_bt, "field 'tipBt' and method 'onViewClicked'");
    target.tipBt = Utils.castView(view, R.id.answer_tip_bt, "field 'tipBt'", Button.class);
    tipBtView = view;
    // The debouncing listener filters out rapid repeated clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ChildEnglishWordWriteChildFragment target = this.target;
    // A null target marks a binding that has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wordImageView = null;
    target.wordTv = null;
    target.wordRecyclerView = null;
    target.answerTypeIv = null;
    target.wordWritePad = null;
    target.tipBt = null;

    tipBtView.setOnClickListener(null);
    tipBtView = null;
  }
}
