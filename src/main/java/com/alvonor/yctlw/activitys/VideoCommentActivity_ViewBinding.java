/*
 * Connects the six views of VideoCommentActivity to its fields by id, failing if a required view
 * is missing or of the wrong type. The back and submit buttons both forward to
 * onViewClicked(View), which switches on the clicked view's id to either finish or submit. unbind
 * nulls every field and detaches both click listeners, and it can run only once.
 */
package com.alvonor.yctlw.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.SwipeRefreshView;

public class VideoCommentActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private VideoCommentActivity target;

  /**
   * Kept so unbind can remove the click listener from the back button.
   */
  private View videoCommentBackView;

  private View videoCommentSubmitView;

  public VideoCommentActivity_ViewBinding(VideoCommentActivity target) {
    // Looks views up under the window's decor view, which works because onCreate calls
    // setContentView before binding.
    this(target, target.getWindow().getDecorView());
  }

  public VideoCommentActivity_ViewBinding(final VideoCommentActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.video_comment_back, "field 'videoCommentBack' and method 'onViewClicked'");
    target.videoCommentBack = Utils.castView(view, R.id.video_comment_back, "field 'videoCommentBack'", ImageButton.class);
    videoCommentBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view so onViewClicked can tell back from submit by its id.
        target.onViewClicked(p0);
      }
    });
    target.videoCommentWrite = Utils.findRequiredViewAsType(source, R.id.video_comment_write, "field 'videoCommentWrite'", EditText.class);
    view = Utils.findRequiredView(source, R.id.video_comment_submit, "field 'videoCommentSubmit' and method 'onViewClicked'");
    target.videoCommentSubmit = Utils.castView(view, R.id.video_comment_submit, "field 'videoCommentSubmit'", Button.class);
    videoCommentSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.videoCommentList = Utils.findRequiredViewAsType(source, R.id.video_comment_list, "field 'videoCommentList'", ListView.class);
    target.videoCommentSwipe = Utils.findRequiredViewAsType(source, R.id.video_comment_swipe, "field 'videoCommentSwipe'", SwipeRefreshView.class);
    target.videoCommentLevelView = Utils.findRequiredViewAsType(source, R.id.video_comment_level, "field 'videoCommentLevelView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VideoCommentActivity target = this.target;
    // Throws on a second call, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoCommentBack = null;
    target.videoCommentWrite = null;
    target.videoCommentSubmit = null;
    target.videoCommentList = null;
    target.videoCommentSwipe = null;
    target.videoCommentLevelView = null;

    videoCommentBackView.setOnClickListener(null);
    videoCommentBackView = null;
    videoCommentSubmitView.setOnClickListener(null);
    videoCommentSubmitView = null;
  }
}
