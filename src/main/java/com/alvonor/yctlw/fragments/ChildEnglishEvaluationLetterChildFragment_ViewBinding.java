/*
 * Binds the three views of the single-letter page by id and clears them again. The constructor
 * looks each one up in the inflated layout, requiring it to be present with the expected type.
 * unbind nulls the fields and the stored target, so a second unbind throws IllegalStateException.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class ChildEnglishEvaluationLetterChildFragment_ViewBinding implements Unbinder {
  private ChildEnglishEvaluationLetterChildFragment target;

  public ChildEnglishEvaluationLetterChildFragment_ViewBinding(
      ChildEnglishEvaluationLetterChildFragment target, View source) {
    this.target = target;

    target.evaluationLetterTv = Utils.findRequiredViewAsType(source, R.id.evaluation_letter_tv, "field 'evaluationLetterTv'", TextView.class);
    target.answerTypeIv = Utils.findRequiredViewAsType(source, R.id.answer_type_iv, "field 'answerTypeIv'", ImageView.class);
    target.evaluateScoreTv = Utils.findRequiredViewAsType(source, R.id.evaluate_score_tv, "field 'evaluateScoreTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ChildEnglishEvaluationLetterChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated call fail at the check above.
    this.target = null;

    target.evaluationLetterTv = null;
    target.answerTypeIv = null;
    target.evaluateScoreTv = null;
  }
}
