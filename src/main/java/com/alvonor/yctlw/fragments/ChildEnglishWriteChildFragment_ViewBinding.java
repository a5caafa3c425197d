/*
 * Connects ChildEnglishWriteChildFragment to its layout by looking up two write pads, their two
 * backgrounds, two result images and one identify button, and storing each in the fragment. No
 * listeners are set here; unbind only clears the fragment's fields.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.SignaturePad.ChildEnWritePad;

public class ChildEnglishWriteChildFragment_ViewBinding implements Unbinder {
  private ChildEnglishWriteChildFragment target;

  @UiThread
  public ChildEnglishWriteChildFragment_ViewBinding(ChildEnglishWriteChildFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so the layout must
    // contain all seven views.
    target.writePad1 = Utils.findRequiredViewAsType(source, R.id.write_pad_1, "field 'writePad1'", ChildEnWritePad.class);
    target.writePad2 = Utils.findRequiredViewAsType(source, R.id.write_pad_2, "field 'writePad2'", ChildEnWritePad.class);
    target.submitTypeIv1 = Utils.findRequiredViewAsType(source, R.id.submit_type_iv_1, "field 'submitTypeIv1'", ImageView.class);
    target.submitTypeIv2 = Utils.findRequiredViewAsType(source, R.id.submit_type_iv_2, "field 'submitTypeIv2'", ImageView.class);
    target.identifyingBt = Utils.findRequiredViewAsType(source, R.id.identifying_bt, "field 'identifyingBt'", Button.class);
    target.writeBg1 = Utils.findRequiredViewAsType(source, R.id.write_bg_1, "field 'writeBg1'", ImageView.class);
    target.writeBg2 = Utils.findRequiredViewAsType(source, R.id.write_bg_2, "field 'writeBg2'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildEnglishWriteChildFragment target = this.target;
    // The target is nulled before the fields are cleared, so calling unbind twice fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.writePad1 = null;
    target.writePad2 = null;
    target.submitTypeIv1 = null;
    target.submitTypeIv2 = null;
    target.identifyingBt = null;
    target.writeBg1 = null;
    target.writeBg2 = null;
  }
}
