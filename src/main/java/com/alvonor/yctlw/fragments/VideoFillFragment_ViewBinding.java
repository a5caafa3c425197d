/*
 * Connects VideoFillFragment's videoChoiceViewPager to the view with id video_choice_view_pager,
 * failing if that view is missing or of another type, and clears the field again on unbind.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class VideoFillFragment_ViewBinding implements Unbinder {
  private VideoFillFragment target;

  public VideoFillFragment_ViewBinding(VideoFillFragment target, View source) {
    this.target = target;

    target.videoChoiceViewPager = Utils.findRequiredViewAsType(source, R.id.video_choice_view_pager, "field 'videoChoiceViewPager'", ViewPagerSlide.class);
  }

  @Override
  public void unbind() {
    VideoFillFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoChoiceViewPager = null;
  }
}
