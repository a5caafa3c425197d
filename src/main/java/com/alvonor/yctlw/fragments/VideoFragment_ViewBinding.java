/*
 * Connects VideoFragment's fields to views in the given layout by id and routes clicks on six of
 * those views to the fragment's single onViewClicked method. unbind reverses this: it nulls each
 * field, removes the six click listeners and drops its own references to them. A binding can be
 * unbound only once, after which target is null and any further unbind throws.
 */
package com.alvonor.yctlw.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.R;

public class VideoFragment_ViewBinding implements Unbinder {
  private VideoFragment target;

  /**
   * These references are kept only so that unbind can remove the click listeners from the six
   * clickable views.
   */
  private View moreVideoClassifyView;
  private View canDubTvView;
  private View showClassifyTvView;
  private View worksDubView;
  private View cooperativeDubView;
  private View myDubView;

  public VideoFragment_ViewBinding(final VideoFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has a different type, and its
    // message names the field, which helps trace a layout mismatch.
    target.videoFragmentRecycler = Utils.findRequiredViewAsType(source, R.id.video_fragment_recycler, "field 'videoFragmentRecycler'", RecyclerView.class);
    View view;
    // Each clickable view is looked up once, cast for its field, stored for unbind and then given
    // a listener, so the field and the listener share one lookup.
    view = Utils.findRequiredView(source, R.id.more_video_classify, "field 'moreVideoClassifyBt' and method 'onViewClicked'");
    target.moreVideoClassifyBt = Utils.castView(view, R.id.more_video_classify, "field 'moreVideoClassifyBt'", ImageButton.class);
    moreVideoClassifyView = view;
    // ButterKnife's debouncing listener filters rapid repeat clicks before calling doClick, which
    // hands the clicked view to onViewClicked; all six views share that one method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.videoClassifyRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_classify_list, "field 'videoClassifyRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.video_can_dub_tv, "field 'canDubTv' and method 'onViewClicked'");
    target.canDubTv = Utils.castView(view, R.id.video_can_dub_tv, "field 'canDubTv'", TextView.class);
    canDubTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views that take no clicks are only assigned and need nothing further in unbind beyond
    // nulling the field.
    target.canDubIv = Utils.findRequiredViewAsType(source, R.id.video_can_dub_iv, "field 'canDubIv'", ImageView.class);
    target.videoSearchEd = Utils.findRequiredViewAsType(source, R.id.video_search_ed, "field 'videoSearchEd'", EditText.class);
    target.videoClassifyClassifyView = Utils.findRequiredViewAsType(source, R.id.video_classify_classify_list, "field 'videoClassifyClassifyView'", RecyclerView.class);
    target.showClassifyIv = Utils.findRequiredViewAsType(source, R.id.video_show_classify_iv, "field 'showClassifyIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.video_show_classify_tv, "field 'showClassifyTv' and method 'onViewClicked'");
    target.showClassifyTv = Utils.castView(view, R.id.video_show_classify_tv, "field 'showClassifyTv'", TextView.class);
    showClassifyTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.works_dub_bt, "field 'worksDubBt' and method 'onViewClicked'");
    target.worksDubBt = Utils.castView(view, R.id.works_dub_bt, "field 'worksDubBt'", Button.class);
    worksDubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cooperative_dub_bt, "field 'cooperativeDubBt' and method 'onViewClicked'");
    target.cooperativeDubBt = Utils.castView(view, R.id.cooperative_dub_bt, "field 'cooperativeDubBt'", Button.class);
    cooperativeDubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_dub_bt, "field 'myDubBt' and method 'onViewClicked'");
    target.myDubBt = Utils.castView(view, R.id.my_dub_bt, "field 'myDubBt'", Button.class);
    myDubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.dubTypeBg = Utils.findRequiredViewAsType(source, R.id.dub_type_bg, "field 'dubTypeBg'", LinearLayout.class);
    // The refresh layout comes from the SmartRefreshLayout library and is bound the same way as
    // the platform views.
    target.videoFragmentSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.video_fragment_smart_refresh_layout, "field 'videoFragmentSmartRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    VideoFragment target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields first does not get in the way of removing the listeners, since removal
    // uses the stored views rather than the fragment's fields.
    target.videoFragmentRecycler = null;
    target.moreVideoClassifyBt = null;
    target.videoClassifyRecyclerView = null;
    target.canDubTv = null;
    target.canDubIv = null;
    target.videoSearchEd = null;
    target.videoClassifyClassifyView = null;
    target.showClassifyIv = null;
    target.showClassifyTv = null;
    target.worksDubBt = null;
    target.cooperativeDubBt = null;
    target.myDubBt = null;
    target.dubTypeBg = null;
    target.videoFragmentSmartRefreshLayout = null;

    // Removing each listener stops later clicks on a view that outlives the binding from reaching
    // the old fragment.
    moreVideoClassifyView.setOnClickListener(null);
    moreVideoClassifyView = null;
    canDubTvView.setOnClickListener(null);
    canDubTvView = null;
    showClassifyTvView.setOnClickListener(null);
    showClassifyTvView = null;
    worksDubView.setOnClickListener(null);
    worksDubView = null;
    cooperativeDubView.setOnClickListener(null);
    cooperativeDubView = null;
    myDubView.setOnClickListener(null);
    myDubView = null;
  }
}
