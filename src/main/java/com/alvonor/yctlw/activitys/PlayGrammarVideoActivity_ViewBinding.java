/*
 * Binds PlayGrammarVideoActivity's views with ButterKnife. The constructor finds each required
 * view by id under the given root, casts it and assigns it to the activity's field. For seven text
 * views it also attaches a debouncing click listener that forwards to target.onViewClicked. It
 * keeps those seven views in its own fields, so unbind can detach their listeners after clearing
 * every activity field. unbind works once; a second call throws IllegalStateException.
 */
package com.alvonor.yctlw.activitys;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.alvonor.yctlw.views.PlayerVideoView;

public class PlayGrammarVideoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private PlayGrammarVideoActivity target;

  /**
   * These view fields exist only so unbind can remove the click listeners after the activity's
   * fields are cleared.
   */
  private View videoQuestionTvView;

  private View videoCommentTvView;

  private View videoRankTvView;

  private View videoOrderTvView;

  private View videoShareTvView;

  private View videoQuestionCloseTvView;

  private View videoQuestionAutoTvView;

  public PlayGrammarVideoActivity_ViewBinding(PlayGrammarVideoActivity target) {
    // Searches from the decor view of the activity's window, so any view in the activity's content
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  public PlayGrammarVideoActivity_ViewBinding(final PlayGrammarVideoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception if the id is missing from the layout or the
    // view is not of the given class, and the quoted text names the field in that error.
    target.playGrammarVideoView = Utils.findRequiredViewAsType(source, R.id.play_grammar_video_view, "field 'playGrammarVideoView'", PlayerVideoView.class);
    // findRequiredView keeps the untyped view for the listener, and castView gives the typed one
    // for the field.
    view = Utils.findRequiredView(source, R.id.video_question_tv, "field 'videoQuestionTv' and method 'onViewClicked'");
    target.videoQuestionTv = Utils.castView(view, R.id.video_question_tv, "field 'videoQuestionTv'", TextView.class);
    videoQuestionTvView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the
    // previous one, so a fast double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All seven clickable views share onViewClicked, and the activity tells them apart by the
        // view passed in.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_share_tv, "field 'videoShareTv' and method 'onViewClicked'");
    target.videoShareTv = Utils.castView(view, R.id.video_share_tv, "field 'videoShareTv'", TextView.class);
    videoShareTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_comment_tv, "field 'videoCommentTv' and method 'onViewClicked'");
    target.videoCommentTv = Utils.castView(view, R.id.video_comment_tv, "field 'videoCommentTv'", TextView.class);
    videoCommentTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound as a field only; it gets no click listener.
    target.videoCommentScoreTv = Utils.findRequiredViewAsType(source, R.id.video_comment_score_tv, "field 'videoCommentScoreTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.video_rank_tv, "field 'videoRankTv' and method 'onViewClicked'");
    target.videoRankTv = Utils.castView(view, R.id.video_rank_tv, "field 'videoRankTv'", TextView.class);
    videoRankTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_order_tv, "field 'videoOrderTv' and method 'onViewClicked'");
    target.videoOrderTv = Utils.castView(view, R.id.video_order_tv, "field 'videoOrderTv'", TextView.class);
    videoOrderTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Field-only bindings, like the score text view, get no listener.
    target.videoListRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_list_recycler_view, "field 'videoListRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.video_question_close_tv, "field 'videoQuestionCloseTv' and method 'onViewClicked'");
    target.videoQuestionCloseTv = Utils.castView(view, R.id.video_question_close_tv, "field 'videoQuestionCloseTv'", TextView.class);
    videoQuestionCloseTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_question_auto_tv, "field 'videoQuestionAutoTv' and method 'onViewClicked'");
    target.videoQuestionAutoTv = Utils.castView(view, R.id.video_question_auto_tv, "field 'videoQuestionAutoTv'", TextView.class);
    videoQuestionAutoTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The last three bindings are field-only too, typed as the sliding tab layout, the constraint
    // layout and the refresh layout.
    target.videoQuestionSlidingTabView = Utils.findRequiredViewAsType(source, R.id.video_question_sliding_tab_view, "field 'videoQuestionSlidingTabView'", NewSlidingTabLayout.class);
    target.videoQuestionBg = Utils.findRequiredViewAsType(source, R.id.video_question_bg, "field 'videoQuestionBg'", ConstraintLayout.class);
    target.videoFragmentSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.video_fragment_smart_refresh_layout, "field 'videoFragmentSmartRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // A local copy lets the activity fields be cleared after this.target is already null.
    PlayGrammarVideoActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from reaching views that belong to a layout no longer
    // in use.
    target.playGrammarVideoView = null;
    target.videoQuestionTv = null;
    target.videoShareTv = null;
    target.videoCommentTv = null;
    target.videoCommentScoreTv = null;
    target.videoRankTv = null;
    target.videoOrderTv = null;
    target.videoListRecyclerView = null;
    target.videoQuestionCloseTv = null;
    target.videoQuestionAutoTv = null;
    target.videoQuestionSlidingTabView = null;
    target.videoQuestionBg = null;
    target.videoFragmentSmartRefreshLayout = null;

    // Each listener is removed before its view reference is dropped, so the views no longer hold
    // listeners that call back into the activity.
    videoQuestionTvView.setOnClickListener(null);
    videoQuestionTvView = null;
    videoShareTvView.setOnClickListener(null);
    videoShareTvView = null;
    videoCommentTvView.setOnClickListener(null);
    videoCommentTvView = null;
    videoRankTvView.setOnClickListener(null);
    videoRankTvView = null;
    videoOrderTvView.setOnClickListener(null);
    videoOrderTvView = null;
    videoQuestionCloseTvView.setOnClickListener(null);
    videoQuestionCloseTvView = null;
    videoQuestionAutoTvView.setOnClickListener(null);
    videoQuestionAutoTvView = null;
  }
}
