/*
 * Connects ForgetPasswordActivity's title, code button, code field, password field and phone field
 * to their layout views. Clicks from the code button and the update button go to onViewClicked,
 * which receives the clicked view so its id can choose the action. Both listeners are debouncing
 * wrappers. unbind clears all five fields and both listeners once; calling it again throws.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class ForgetPasswordActivity_ViewBinding implements Unbinder {
  private ForgetPasswordActivity target;

  private View phoneCodeTvView;

  private View updatePasswordBtView;

  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ForgetPasswordActivity_ViewBinding(final ForgetPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.baseTitle = Utils.findRequiredViewAsType(source, R.id.base_title, "field 'baseTitle'", TextView.class);
    // The code button is needed both as a field, since it is passed to the countdown, and as a
    // click source, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.phone_code_tv, "field 'phoneCodeTv' and method 'onViewClicked'");
    target.phoneCodeTv = Utils.castView(view, R.id.phone_code_tv, "field 'phoneCodeTv'", TextView.class);
    phoneCodeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.phoneCodeEd = Utils.findRequiredViewAsType(source, R.id.phone_code_ed, "field 'phoneCodeEd'", EditText.class);
    target.passwordEd = Utils.findRequiredViewAsType(source, R.id.password_ed, "field 'passwordEd'", EditText.class);
    target.phoneEd = Utils.findRequiredViewAsType(source, R.id.phone_ed, "field 'phoneEd'", EditText.class);
    // The update button is only a click source, so it is held only in updatePasswordBtView, which
    // lets unbind remove its listener.
    view = Utils.findRequiredView(source, R.id.update_password_bt, "method 'onViewClicked'");
    updatePasswordBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ForgetPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeat call hits the check above instead of working on fields that are
    // already null.
    this.target = null;

    target.baseTitle = null;
    target.phoneCodeTv = null;
    target.phoneCodeEd = null;
    target.passwordEd = null;
    target.phoneEd = null;

    phoneCodeTvView.setOnClickListener(null);
    phoneCodeTvView = null;
    updatePasswordBtView.setOnClickListener(null);
    updatePasswordBtView = null;
  }
}
