/*
 * Binds JapanChildActivity's views for ButterKnife. The constructor looks up the title text view
 * and the tab layout by id, fills the activity's fields, and attaches a debounced click listener
 * to the back button that calls onViewClicked. unbind undoes this once, clearing the fields and
 * the listener.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.NewSlidingTabLayout;

public class JapanChildActivity_ViewBinding implements Unbinder {
  private JapanChildActivity target;

  private View childJpBackBt;

  public JapanChildActivity_ViewBinding(JapanChildActivity target) {
    // Uses the window's decor view as the root, so the lookups cover the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public JapanChildActivity_ViewBinding(final JapanChildActivity target, View source) {
    this.target = target;

    target.childJpTitleTv = Utils.findRequiredViewAsType(source, R.id.child_jp_title_tv, "field 'childJpTitleTv'", TextView.class);
    target.childJpTabLayout = Utils.findRequiredViewAsType(source, R.id.child_jp_tab_layout, "field 'childJpTabLayout'", NewSlidingTabLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.child_jp_back_bt, "method 'onViewClicked'");
    childJpBackBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    JapanChildActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childJpTitleTv = null;
    target.childJpTabLayout = null;

    childJpBackBt.setOnClickListener(null);
    childJpBackBt = null;
  }
}
