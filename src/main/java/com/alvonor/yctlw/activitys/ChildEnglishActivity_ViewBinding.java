/*
 * Connects ChildEnglishActivity to its layout. The constructor finds each required view under the
 * given root (the window's decor view by default) and stores four of them in the activity's
 * fields. It attaches debouncing click listeners to four views, and each listener calls
 * onViewClicked. The clicked views are kept in fields so that unbind can detach their listeners
 * and null the activity's fields; unbind works only once.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.NewSlidingTabLayout;

public class ChildEnglishActivity_ViewBinding implements Unbinder {
  private ChildEnglishActivity target;

  private View view2131230909;

  private View view2131230912;

  private View view2131230910;

  private View view2131230911;

  public ChildEnglishActivity_ViewBinding(ChildEnglishActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChildEnglishActivity_ViewBinding(final ChildEnglishActivity target, View source) {
    this.target = target;

    View view;
    target.childEnTabLayout = Utils.findRequiredViewAsType(source, R.id.child_en_tab_layout, "field 'childEnTabLayout'", NewSlidingTabLayout.class);
    // The description text is what ButterKnife reports when the view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.child_en_back_bt, "field 'childEnBackBt' and method 'onViewClicked'");
    target.childEnBackBt = Utils.castView(view, R.id.child_en_back_bt, "field 'childEnBackBt'", ImageButton.class);
    view2131230909 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap on back
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.child_en_face_question_score_tv, "field 'childEnFaceQuestionScoreTv' and method 'onViewClicked'");
    target.childEnFaceQuestionScoreTv = Utils.castView(view, R.id.child_en_face_question_score_tv, "field 'childEnFaceQuestionScoreTv'", TextView.class);
    view2131230912 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.childEnTitleTv = Utils.findRequiredViewAsType(source, R.id.child_en_title_tv, "field 'childEnTitleTv'", TextView.class);
    // This view only gets a click listener and is not stored on the activity, so it is found
    // without a cast.
    view = Utils.findRequiredView(source, R.id.child_en_face_bg, "method 'onViewClicked'");
    view2131230910 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.child_en_face_iv, "method 'onViewClicked'");
    view2131230911 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChildEnglishActivity target = this.target;
    // A second unbind throws instead of touching views whose listeners were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childEnTabLayout = null;
    target.childEnBackBt = null;
    target.childEnFaceQuestionScoreTv = null;
    target.childEnTitleTv = null;

    view2131230909.setOnClickListener(null);
    view2131230909 = null;
    view2131230912.setOnClickListener(null);
    view2131230912 = null;
    view2131230910.setOnClickListener(null);
    view2131230910 = null;
    view2131230911.setOnClickListener(null);
    view2131230911 = null;
  }
}
