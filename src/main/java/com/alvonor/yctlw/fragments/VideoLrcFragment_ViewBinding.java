/*
 * Looks up the lyric RecyclerView in the inflated view, stores it in the fragment, and clears that
 * field again on unbind.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class VideoLrcFragment_ViewBinding implements Unbinder {
  private VideoLrcFragment target;

  @UiThread
  public VideoLrcFragment_ViewBinding(VideoLrcFragment target, View source) {
    this.target = target;

    // Throws if the id is absent from the view or the view found is not a RecyclerView.
    target.videoLrcRecycler = Utils.findRequiredViewAsType(source, R.id.video_lrc_fragment_recycler, "field 'videoLrcRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoLrcFragment target = this.target;
    // target is nulled by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoLrcRecycler = null;
  }
}
