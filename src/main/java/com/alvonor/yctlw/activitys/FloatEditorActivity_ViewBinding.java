/*
 * Connects FloatEditorActivity's title and input fields to their layout views and routes clicks on
 * the confirm button to onViewClicked through a debouncing listener. unbind undoes this once by
 * clearing the fields and the listener; calling it a second time throws.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class FloatEditorActivity_ViewBinding implements Unbinder {
  private FloatEditorActivity target;

  private View sureBtView;

  public FloatEditorActivity_ViewBinding(FloatEditorActivity target) {
    // Looks the views up under the window's decor view, so the content view must already be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public FloatEditorActivity_ViewBinding(final FloatEditorActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.inputEd = Utils.findRequiredViewAsType(source, R.id.input_ed, "field 'inputEd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sure_bt, "method 'onViewClicked'");
    sureBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FloatEditorActivity target = this.target;
    // target also serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.inputEd = null;

    sureBtView.setOnClickListener(null);
    sureBtView = null;
  }
}
