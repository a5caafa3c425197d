/*
 * Connects the fragment's view fields to views in its inflated layout and routes redo button
 * clicks to VideoChoiceChildFragment.onViewClicked. ButterKnife.bind in the fragment creates it,
 * and unbind reverses it from onDestroyView.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class VideoChoiceChildFragment_ViewBinding implements Unbinder {
  private VideoChoiceChildFragment target;

  private View redoBtView;

  public VideoChoiceChildFragment_ViewBinding(final VideoChoiceChildFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the id is missing or has another view type,
    // so binding needs every one of these ids in the layout.
    target.videoChoiceTitleTv = Utils.findRequiredViewAsType(source, R.id.video_choice_child_title_tv, "field 'videoChoiceTitleTv'", TextView.class);
    target.videoChoiceListView = Utils.findRequiredViewAsType(source, R.id.video_choice_child_list_view, "field 'videoChoiceListView'", ListView.class);
    target.videoChoiceStateIv = Utils.findRequiredViewAsType(source, R.id.video_choice_child_state_iv, "field 'videoChoiceStateIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.video_choice_child_redo_bt, "field 'redoBt' and method 'onViewClicked'");
    target.redoBt = Utils.castView(view, R.id.video_choice_child_redo_bt, "field 'redoBt'", Button.class);
    // The button is kept so that unbind can remove its listener after the fragment field has been
    // cleared.
    redoBtView = view;
    // Clicks pass through ButterKnife's debouncing listener before reaching onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.videoChoiceChildTitleIndexTv = Utils.findRequiredViewAsType(source, R.id.video_choice_child_title_index_tv, "field 'videoChoiceChildTitleIndexTv'", Button.class);
  }

  @Override
  public void unbind() {
    VideoChoiceChildFragment target = this.target;
    // Clearing target makes a second unbind throw. The fragment's view fields are nulled so that
    // it holds no views after its view is destroyed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoChoiceTitleTv = null;
    target.videoChoiceListView = null;
    target.videoChoiceStateIv = null;
    target.redoBt = null;
    target.videoChoiceChildTitleIndexTv = null;

    redoBtView.setOnClickListener(null);
    redoBtView = null;
  }
}
