/*
 * Connects the popup's annotated fields to views in its inflated layout and routes both button
 * clicks to onViewClicked. The constructor does all the lookups, and unbind reverses them and may
 * run only once.
 */
package com.alvonor.yctlw.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class VideoLrcSetPopupWindow_ViewBinding implements Unbinder {
  private VideoLrcSetPopupWindow target;

  private View cancelView;

  private View sureView;

  @UiThread
  public VideoLrcSetPopupWindow_ViewBinding(final VideoLrcSetPopupWindow target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the layout lacks the id, so a renamed id fails at bind time and
    // not later as a null field.
    view = Utils.findRequiredView(source, R.id.video_lrc_set_cancel, "field 'videoLrcSetCancel' and method 'onViewClicked'");
    target.videoLrcSetCancel = Utils.castView(view, R.id.video_lrc_set_cancel, "field 'videoLrcSetCancel'", TextView.class);
    cancelView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself on the
    // main thread, so a quick double tap is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_lrc_set_sure, "field 'videoLrcSetSure' and method 'onViewClicked'");
    target.videoLrcSetSure = Utils.castView(view, R.id.video_lrc_set_sure, "field 'videoLrcSetSure'", TextView.class);
    sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.videoLrcSetRecycler = Utils.findRequiredViewAsType(source, R.id.video_lrc_set_recycler, "field 'videoLrcSetRecycler'", RecyclerView.class);
    target.videoLrcShowSetRecycler = Utils.findRequiredViewAsType(source, R.id.video_lrc_show_set_recycler, "field 'videoLrcShowSetRecycler'", RecyclerView.class);
    target.setSenseTv = Utils.findRequiredViewAsType(source, R.id.video_lrc_show_set_sense, "field 'setSenseTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoLrcSetPopupWindow target = this.target;
    // A second call throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoLrcSetCancel = null;
    target.videoLrcSetSure = null;
    target.videoLrcSetRecycler = null;
    target.videoLrcShowSetRecycler = null;
    target.setSenseTv = null;

    // Removing the listeners drops the anonymous listeners' references to the popup.
    cancelView.setOnClickListener(null);
    cancelView = null;
    sureView.setOnClickListener(null);
    sureView = null;
  }
}
