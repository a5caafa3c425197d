/*
 * Binds a TranslationGameActivity's views to its fields and sends clicks on its four image buttons
 * to the activity's onViewClicked, following ButterKnife's Unbinder contract. The constructor
 * looks up each view by id under the source view, casts it to the field's type, and keeps the four
 * clickable views so unbind can detach their listeners later. unbind clears the activity's view
 * fields and these listeners, and a second call throws IllegalStateException because the stored
 * target is already null.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class TranslationGameActivity_ViewBinding implements Unbinder {

  /**
   * Set to null by unbind, which makes it the marker that tells a repeat unbind call to throw.
   */
  private TranslationGameActivity target;
  /**
   * The four View fields are kept only so unbind can remove their click listeners after the
   * activity's own fields are cleared.
   */
  private View ibGameBackView;
  private View ibCheckPointView;
  private View ibJumpView;
  private View ibStartView;

  public TranslationGameActivity_ViewBinding(TranslationGameActivity target) {
    // Looks up views in the window's decor view, so the activity's content view must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public TranslationGameActivity_ViewBinding(final TranslationGameActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is of another type; the
    // quoted text only names the field in that error.
    target.tv_english = Utils.findRequiredViewAsType(source, R.id.tv_english, "field 'tv_english'", TextView.class);
    target.tv_cn_translation = Utils.findRequiredViewAsType(source, R.id.tv_cn_translation, "field 'tv_cn_translation'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ib_game_back, "field 'ib_game_back' and method 'onViewClicked'");
    target.ib_game_back = Utils.castView(view, R.id.ib_game_back, "field 'ib_game_back'", ImageButton.class);
    ibGameBackView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, and every button forwards the clicked
    // view so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_check_point, "field 'ib_check_point' and method 'onViewClicked'");
    target.ib_check_point = Utils.castView(view, R.id.ib_check_point, "field 'ib_check_point'", ImageButton.class);
    ibCheckPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_jump, "field 'ib_jump' and method 'onViewClicked'");
    target.ib_jump = Utils.castView(view, R.id.ib_jump, "field 'ib_jump'", ImageButton.class);
    ibJumpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_start, "field 'ib_start' and method 'onViewClicked'");
    target.ib_start = Utils.castView(view, R.id.ib_start, "field 'ib_start'", ImageButton.class);
    ibStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
  }

  @Override
  public void unbind() {
    TranslationGameActivity target = this.target;
    // Guards against double unbinding, which would otherwise fail when it cleared listeners on
    // views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tv_english = null;
    target.tv_cn_translation = null;
    target.ib_game_back = null;
    target.ib_check_point = null;
    target.ib_jump = null;
    target.ib_start = null;
    target.fl_content = null;
    target.tv_time = null;
    target.tv_score = null;
    // Removes the listener so the view no longer holds the anonymous class that refers to the
    // activity.
    ibGameBackView.setOnClickListener(null);
    ibGameBackView = null;
    ibCheckPointView.setOnClickListener(null);
    ibCheckPointView = null;
    ibJumpView.setOnClickListener(null);
    ibJumpView = null;
    ibStartView.setOnClickListener(null);
    ibStartView = null;
  }
}
