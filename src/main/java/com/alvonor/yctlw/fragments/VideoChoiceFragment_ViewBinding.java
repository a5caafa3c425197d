/*
 * Puts the view with id video_choice_view_pager into VideoChoiceFragment's pager field and clears
 * it on unbind; a second unbind throws IllegalStateException.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class VideoChoiceFragment_ViewBinding implements Unbinder {
  private VideoChoiceFragment target;

  public VideoChoiceFragment_ViewBinding(VideoChoiceFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the view is missing or is not a ViewPagerSlide.
    target.videoChoiceViewPager = Utils.findRequiredViewAsType(source, R.id.video_choice_view_pager, "field 'videoChoiceViewPager'", ViewPagerSlide.class);
  }

  @Override
  public void unbind() {
    VideoChoiceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoChoiceViewPager = null;
  }
}
