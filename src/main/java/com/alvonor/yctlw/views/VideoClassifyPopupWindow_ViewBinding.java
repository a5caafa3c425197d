/*
 * ButterKnife binding that fills VideoClassifyPopupWindow's recycler field from the inflated view
 * and clears it again on unbind.
 */
package com.alvonor.yctlw.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class VideoClassifyPopupWindow_ViewBinding implements Unbinder {
  private VideoClassifyPopupWindow target;

  public VideoClassifyPopupWindow_ViewBinding(VideoClassifyPopupWindow target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id, or if that view is not a RecyclerView.
    target.videoClassifyPopupWindowRecycler = Utils.findRequiredViewAsType(source, R.id.video_classify_popup_window_recycler, "field 'videoClassifyPopupWindowRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VideoClassifyPopupWindow target = this.target;
    // A second unbind fails here, because the first one already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoClassifyPopupWindowRecycler = null;
  }
}
