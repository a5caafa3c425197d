/*
 * Binds the letter-choice child fragment's prompt text, option list and answer badge from the
 * inflated layout. None of them take listeners, so unbind only clears the three fragment fields,
 * and a second call throws.
 */
package com.alvonor.yctlw.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class ChildEnglishLetterChoiceChildFragment_ViewBinding implements Unbinder {
  private ChildEnglishLetterChoiceChildFragment target;

  public ChildEnglishLetterChoiceChildFragment_ViewBinding(
      ChildEnglishLetterChoiceChildFragment target, View source) {
    this.target = target;

    // ButterKnife throws if the id is missing or the view has another type, so the layout must
    // define all three views.
    target.letterTv = Utils.findRequiredViewAsType(source, R.id.letter_tv, "field 'letterTv'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.answerTypeIv = Utils.findRequiredViewAsType(source, R.id.answer_type_iv, "field 'answerTypeIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChildEnglishLetterChoiceChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.letterTv = null;
    target.recyclerView = null;
    target.answerTypeIv = null;
  }
}
