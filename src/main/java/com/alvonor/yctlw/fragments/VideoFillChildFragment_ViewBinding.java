/*
 * Finds the VideoFillChildFragment views in the given root, assigns them to its fields and routes
 * submit-button clicks to onViewClicked. unbind must come after construction and only once: it
 * clears every field and the button's listener, and a second call throws IllegalStateException.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class VideoFillChildFragment_ViewBinding implements Unbinder {
  private VideoFillChildFragment target;

  /**
   * Keeps the submit button so unbind can remove its click listener.
   */
  private View view2131233586;

  public VideoFillChildFragment_ViewBinding(final VideoFillChildFragment target, View source) {
    this.target = target;

    View view;
    target.videoFillEd = Utils.findRequiredViewAsType(source, R.id.video_fill_ed, "field 'videoFillEd'", EditText.class);
    target.videoFillTitleTv = Utils.findRequiredViewAsType(source, R.id.video_fill_title_tv, "field 'videoFillTitleTv'", TextView.class);
    target.sentenceFillChildFragmentRecord = Utils.findRequiredViewAsType(source, R.id.sentence_fill_child_fragment_record, "field 'sentenceFillChildFragmentRecord'", ImageView.class);
    target.sentenceFillChildFragmentRecordBg = Utils.findRequiredViewAsType(source, R.id.sentence_fill_child_fragment_record_bg, "field 'sentenceFillChildFragmentRecordBg'", RelativeLayout.class);
    target.videoFillChildScrollView = Utils.findRequiredViewAsType(source, R.id.video_fill_child_scroll_view, "field 'videoFillChildScrollView'", ScrollView.class);
    target.videoFillChildTitleNumTv = Utils.findRequiredViewAsType(source, R.id.video_fill_child_title_num_tv, "field 'videoFillChildTitleNumTv'", TextView.class);
    // The button is first found as a plain View so the same reference can be kept for the
    // listener, then cast to Button for the field.
    view = Utils.findRequiredView(source, R.id.video_fill_child_submit_Bt, "field 'videoFillChildSubmitBt' and method 'onViewClicked'");
    target.videoFillChildSubmitBt = Utils.castView(view, R.id.video_fill_child_submit_Bt, "field 'videoFillChildSubmitBt'", Button.class);
    view2131233586 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a quick double tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    VideoFillChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoFillEd = null;
    target.videoFillTitleTv = null;
    target.sentenceFillChildFragmentRecord = null;
    target.sentenceFillChildFragmentRecordBg = null;
    target.videoFillChildScrollView = null;
    target.videoFillChildTitleNumTv = null;
    target.videoFillChildSubmitBt = null;

    // Removing the listener drops the anonymous listener's hold on target, which it captured as a
    // final variable.
    view2131233586.setOnClickListener(null);
    view2131233586 = null;
  }
}
