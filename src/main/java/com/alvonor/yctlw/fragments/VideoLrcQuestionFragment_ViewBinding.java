/*
 * Connects the fragment's pager field to the view with id video_lrc_question_view_pager when
 * ButterKnife.bind runs, and clears it on unbind.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class VideoLrcQuestionFragment_ViewBinding implements Unbinder {
  private VideoLrcQuestionFragment target;

  @UiThread
  public VideoLrcQuestionFragment_ViewBinding(VideoLrcQuestionFragment target, View source) {
    this.target = target;

    target.videoLrcQuestionViewPager = Utils.findRequiredViewAsType(source, R.id.video_lrc_question_view_pager, "field 'videoLrcQuestionViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoLrcQuestionFragment target = this.target;
    // A second unbind throws, because the first one clears target; the fragment unbinds once in
    // onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoLrcQuestionViewPager = null;
  }
}
