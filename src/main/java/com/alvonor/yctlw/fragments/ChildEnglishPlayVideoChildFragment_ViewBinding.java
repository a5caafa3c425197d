/*
 * Connects the fragment's PlayerView field to the view with id play_child_en_video_view in the
 * inflated layout, and clears that field again on unbind.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.alvonor.yctlw.R;

public class ChildEnglishPlayVideoChildFragment_ViewBinding implements Unbinder {
  private ChildEnglishPlayVideoChildFragment target;

  @UiThread
  public ChildEnglishPlayVideoChildFragment_ViewBinding(ChildEnglishPlayVideoChildFragment target,
      View source) {
    this.target = target;

    // Throws if the layout lacks the id or the view is not a PlayerView, so a layout mismatch
    // shows up at bind time.
    target.playView = Utils.findRequiredViewAsType(source, R.id.play_child_en_video_view, "field 'playView'", PlayerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildEnglishPlayVideoChildFragment target = this.target;
    // A second unbind is rejected, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playView = null;
  }
}
