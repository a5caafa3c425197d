/*
 * Binds the activity's three view fields, and the back button's click to onClick, by looking each
 * view up in a source view; unbind clears them again. The one-argument constructor uses the
 * window's decor view as source, so it must run after setContentView. A view that is missing makes
 * the lookup throw with the field name in its message.
 */
package com.alvonor.yctlw.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class FillInWordActivity_ViewBinding implements Unbinder {
  public FillInWordActivity target;

  public View backView;

  @UiThread
  public FillInWordActivity_ViewBinding(FillInWordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FillInWordActivity_ViewBinding(final FillInWordActivity target, View source) {
    this.target = target;

    View view;
    target.viewPagerSlide = Utils.findRequiredViewAsType(source, R.id.question_view_pager, "field 'viewPagerSlide'", ViewPagerSlide.class);
    target.questionNumTv = Utils.findRequiredViewAsType(source, R.id.question_num_tv, "field 'questionNumTv'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.base_title, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.base_back_bg, "method 'onClick'");
    backView = view;
    // DebouncingOnClickListener drops a click that comes too soon after the last one, so a quick
    // double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FillInWordActivity target = this.target;
    // target is nulled below, so calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPagerSlide = null;
    target.questionNumTv = null;
    target.titleTv = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
