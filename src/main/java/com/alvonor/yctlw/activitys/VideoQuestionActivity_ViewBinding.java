/*
 * ButterKnife-style binder for VideoQuestionActivity. It looks up the player view and the tab
 * layout and assigns them to the activity's fields. By default the lookup is done in the window's
 * decor view. unbind nulls those fields and works once only.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.alvonor.yctlw.views.PlayerVideoView;

public class VideoQuestionActivity_ViewBinding implements Unbinder {
  private VideoQuestionActivity target;

  public VideoQuestionActivity_ViewBinding(VideoQuestionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoQuestionActivity_ViewBinding(VideoQuestionActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type; the quoted
    // field name appears in that error.
    target.playView = Utils.findRequiredViewAsType(source, R.id.play_view, "field 'playView'", PlayerVideoView.class);
    target.videoQuestionTabView = Utils.findRequiredViewAsType(source, R.id.video_question_tab_view, "field 'videoQuestionTabView'", NewSlidingTabLayout.class);
  }

  @Override
  public void unbind() {
    VideoQuestionActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playView = null;
    target.videoQuestionTabView = null;
  }
}
