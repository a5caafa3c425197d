/*
 * Finds the title text view and the fragment container in the activity's layout (the decor view by
 * default) and stores them on the activity. unbind nulls both fields and throws if it is called a
 * second time.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class ChoiceBookActivity_ViewBinding implements Unbinder {
  private ChoiceBookActivity target;

  public ChoiceBookActivity_ViewBinding(ChoiceBookActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChoiceBookActivity_ViewBinding(ChoiceBookActivity target, View source) {
    this.target = target;

    target.baseTitle = Utils.findRequiredViewAsType(source, R.id.base_title, "field 'baseTitle'", TextView.class);
    target.choiceBookFl = Utils.findRequiredViewAsType(source, R.id.choice_book_fl, "field 'choiceBookFl'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ChoiceBookActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseTitle = null;
    target.choiceBookFl = null;
  }
}
