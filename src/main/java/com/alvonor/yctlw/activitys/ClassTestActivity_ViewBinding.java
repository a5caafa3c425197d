/*
 * Generated ButterKnife binder for ClassTestActivity. It finds the back and refresh buttons, the
 * question-group tab strip, the score text and the diff text by id, and stores them in the
 * activity's fields. Both buttons send clicks to one onViewClicked(View) method, which receives
 * the clicked view to tell them apart. unbind clears the fields, detaches both listeners and
 * throws if called a second time.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.NewSlidingTabLayout;

public class ClassTestActivity_ViewBinding implements Unbinder {
  private ClassTestActivity target;

  /**
   * These view references are held so that unbind can remove the listeners set on these two views.
   */
  private View speechBackBtClickView;
  private View speechRefreshBtClickView;

  public ClassTestActivity_ViewBinding(ClassTestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ClassTestActivity_ViewBinding(final ClassTestActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and its message names both the
    // field and the click method.
    view = Utils.findRequiredView(source, R.id.speech_back_bt, "field 'speechBackBt' and method 'onViewClicked'");
    target.speechBackBt = Utils.castView(view, R.id.speech_back_bt, "field 'speechBackBt'", ImageButton.class);
    speechBackBtClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.questionGroupsTab = Utils.findRequiredViewAsType(source, R.id.question_groups_tab, "field 'questionGroupsTab'", NewSlidingTabLayout.class);
    target.speechScoreTv = Utils.findRequiredViewAsType(source, R.id.speech_score_tv, "field 'speechScoreTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.speech_refresh_bt, "field 'speechRefreshBt' and method 'onViewClicked'");
    target.speechRefreshBt = Utils.castView(view, R.id.speech_refresh_bt, "field 'speechRefreshBt'", Button.class);
    speechRefreshBtClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // diffTv is bound from the speech_diff_bt id as a plain TextView, with no click handler.
    target.diffTv = Utils.findRequiredViewAsType(source, R.id.speech_diff_bt, "field 'diffTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ClassTestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.speechBackBt = null;
    target.questionGroupsTab = null;
    target.speechScoreTv = null;
    target.speechRefreshBt = null;
    target.diffTv = null;

    // The listeners are removed only after the fields are cleared, using the views kept at bind
    // time, since speechBackBt and speechRefreshBt are already null.
    speechBackBtClickView.setOnClickListener(null);
    speechBackBtClickView = null;
    speechRefreshBtClickView.setOnClickListener(null);
    speechRefreshBtClickView = null;
  }
}
