/*
 * Binds a ChoiceClassActivity's title text view and title container to the views with matching
 * ids, so the activity can use those fields after construction. unbind nulls both fields and may
 * run only once.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class ChoiceClassActivity_ViewBinding implements Unbinder {
  private ChoiceClassActivity target;

  public ChoiceClassActivity_ViewBinding(ChoiceClassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChoiceClassActivity_ViewBinding(ChoiceClassActivity target, View source) {
    this.target = target;

    target.baseTitle = Utils.findRequiredViewAsType(source, R.id.base_title, "field 'baseTitle'", TextView.class);
    target.titleView = Utils.findRequiredView(source, R.id.title_view, "field 'titleView'");
  }

  @Override
  public void unbind() {
    ChoiceClassActivity target = this.target;
    // Clearing target below makes a second unbind land here and throw rather than silently do
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseTitle = null;
    target.titleView = null;
  }
}
