/*
 * Wires a PlayerVideoActivity to the views of its layout. The constructor looks up each view by id
 * under a root view, casts it to the field's type and stores it in the activity. For 23 of those
 * views it also installs a debouncing click listener that forwards to the activity's single
 * onViewClicked method. Each clicked view is kept in a field of this object so that unbind can
 * later detach its listener. unbind must run at most once; afterwards the activity's bound fields
 * are null and none of these views keeps a listener set here.
 */
package com.alvonor.yctlw.activitys;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.alvonor.yctlw.views.PlayerVideoView;
import com.alvonor.yctlw.views.segmentcontrol.SegmentControl;

/**
 * Keeps the bound activity plus one reference per clicked view; both exist only so unbind can
 * reverse what the constructor did.
 */
public class PlayerVideoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as proof of an earlier call.
   */
  private PlayerVideoActivity target;

  /**
   * Each view field below holds a view whose click listener was set in the constructor, and each
   * is paired with a setOnClickListener(null) in unbind; a view looked up only to fill an activity
   * field gets no field here.
   */
  private View view2131233653;

  private View view2131233655;

  private View view2131233657;

  private View view2131233661;

  private View view2131233639;

  private View view2131233645;

  private View view2131233660;

  private View view2131233640;

  private View view2131233646;

  private View view2131233665;

  private View view2131233616;

  private View view2131232411;

  private View view2131233630;

  private View view2131233663;

  private View view2131233671;

  private View view2131233670;

  private View view2131233633;

  private View view2131233631;

  private View view2131233629;

  private View view2131233649;

  private View view2131233610;

  private View view2131233606;

  private View view2131233659;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set;
   * otherwise the required lookups below find nothing and fail.
   */
  public PlayerVideoActivity_ViewBinding(PlayerVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because every anonymous listener captures it. source is the root under which
   * every id is searched, and every lookup is required, so one missing or wrongly typed view stops
   * the binding with an error that quotes the description string.
   */
  public PlayerVideoActivity_ViewBinding(final PlayerVideoActivity target, View source) {
    this.target = target;

    // Reused for each clicked view, holding the uncast View so the same object can be stored,
    // given a listener and later cleared.
    View view;
    // Lookup and cast in one call, used for views that only fill an activity field and get no
    // listener.
    target.playVideoPlayerView = Utils.findRequiredViewAsType(source, R.id.play_video_player_view, "field 'playVideoPlayerView'", PlayerVideoView.class);
    // Clicked views take two steps, find then cast, because the plain View is needed again below;
    // the cast returns the same object, so target.videoStudy1 and the stored field refer to one
    // view.
    view = Utils.findRequiredView(source, R.id.video_study_1, "field 'videoStudy1' and method 'onViewClicked'");
    target.videoStudy1 = Utils.castView(view, R.id.video_study_1, "field 'videoStudy1'", TextView.class);
    // Stored so unbind can detach this view's listener.
    view2131233653 = view;
    // Every listener calls the same onViewClicked with the clicked view, so the activity has to
    // tell the sources apart itself, for example by the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_study_2, "field 'videoStudy2' and method 'onViewClicked'");
    target.videoStudy2 = Utils.castView(view, R.id.video_study_2, "field 'videoStudy2'", TextView.class);
    view2131233655 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_study_3, "field 'videoStudy3' and method 'onViewClicked'");
    target.videoStudy3 = Utils.castView(view, R.id.video_study_3, "field 'videoStudy3'", TextView.class);
    view2131233657 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Binding jumps from video_study_3 to video_study_5; video_study_4_code and video_study_4 are
    // wired further down.
    view = Utils.findRequiredView(source, R.id.video_study_5, "field 'videoStudy5' and method 'onViewClicked'");
    target.videoStudy5 = Utils.castView(view, R.id.video_study_5, "field 'videoStudy5'", TextView.class);
    view2131233661 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // No listener and no stored reference: unbind only nulls the activity field for this view.
    target.videoRecommendRecycler = Utils.findRequiredViewAsType(source, R.id.video_recommend_recycler, "field 'videoRecommendRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.video_read, "field 'videoRead' and method 'onViewClicked'");
    target.videoRead = Utils.castView(view, R.id.video_read, "field 'videoRead'", TextView.class);
    view2131233639 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_reread, "field 'videoReread' and method 'onViewClicked'");
    target.videoReread = Utils.castView(view, R.id.video_reread, "field 'videoReread'", TextView.class);
    view2131233645 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Button bound without a click listener here, unlike levelBt and videoShareBt.
    target.videoRepeatBt = Utils.findRequiredViewAsType(source, R.id.video_repeat, "field 'videoRepeatBt'", Button.class);
    target.videoStudy1Score = Utils.findRequiredViewAsType(source, R.id.video_study_1_score, "field 'videoStudy1Score'", TextView.class);
    target.videoStudy2Score = Utils.findRequiredViewAsType(source, R.id.video_study_2_score, "field 'videoStudy2Score'", TextView.class);
    target.videoStudy3Score = Utils.findRequiredViewAsType(source, R.id.video_study_3_score, "field 'videoStudy3Score'", TextView.class);
    // An ImageView, where the other video_study views above are TextViews, yet it still takes
    // clicks.
    view = Utils.findRequiredView(source, R.id.video_study_4_code, "field 'videoStudy4Code' and method 'onViewClicked'");
    target.videoStudy4Code = Utils.castView(view, R.id.video_study_4_code, "field 'videoStudy4Code'", ImageView.class);
    view2131233660 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.videoStudy5Score = Utils.findRequiredViewAsType(source, R.id.video_study_5_score, "field 'videoStudy5Score'", TextView.class);
    target.videoReadImage = Utils.findRequiredViewAsType(source, R.id.video_read_image, "field 'videoReadImage'", ImageView.class);
    // The LinearLayout takes the click, while videoReadImage just above only fills a field.
    view = Utils.findRequiredView(source, R.id.video_read_bg, "field 'videoReadBg' and method 'onViewClicked'");
    target.videoReadBg = Utils.castView(view, R.id.video_read_bg, "field 'videoReadBg'", LinearLayout.class);
    view2131233640 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.videoRereadImage = Utils.findRequiredViewAsType(source, R.id.video_reread_image, "field 'videoRereadImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.video_reread_bg, "field 'videoRereadBg' and method 'onViewClicked'");
    target.videoRereadBg = Utils.castView(view, R.id.video_reread_bg, "field 'videoRereadBg'", LinearLayout.class);
    view2131233646 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The field name does not follow the id video_study_7, and the view gets no listener; clicks
    // are taken by video_study_7_bg just below.
    target.videoDubTv = Utils.findRequiredViewAsType(source, R.id.video_study_7, "field 'videoDubTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.video_study_7_bg, "field 'videoStudy7Bg' and method 'onViewClicked'");
    target.videoStudy7Bg = Utils.castView(view, R.id.video_study_7_bg, "field 'videoStudy7Bg'", LinearLayout.class);
    view2131233665 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The field is lrcSetBg while the id is video_lrc_set_bg; both appear in the error string so a
    // failure names either.
    view = Utils.findRequiredView(source, R.id.video_lrc_set_bg, "field 'lrcSetBg' and method 'onViewClicked'");
    target.lrcSetBg = Utils.castView(view, R.id.video_lrc_set_bg, "field 'lrcSetBg'", LinearLayout.class);
    view2131233616 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.videoAddScoreAnimTv = Utils.findRequiredViewAsType(source, R.id.video_add_score_anim, "field 'videoAddScoreAnimTv'", TextView.class);
    // levelBg only fills a field; the click is taken by levelBt right after it.
    target.levelBg = Utils.findRequiredViewAsType(source, R.id.player_video_level_bg, "field 'levelBg'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.player_video_level, "field 'levelBt' and method 'onViewClicked'");
    target.levelBt = Utils.castView(view, R.id.player_video_level, "field 'levelBt'", Button.class);
    view2131232411 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.levelRecycler = Utils.findRequiredViewAsType(source, R.id.player_video_level_recycler, "field 'levelRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.video_order_tv, "field 'videoOrderTv' and method 'onViewClicked'");
    target.videoOrderTv = Utils.castView(view, R.id.video_order_tv, "field 'videoOrderTv'", TextView.class);
    view2131233630 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Field videoShareTv is bound to id video_study_6, a separate view from videoShareBt bound
    // later.
    view = Utils.findRequiredView(source, R.id.video_study_6, "field 'videoShareTv' and method 'onViewClicked'");
    target.videoShareTv = Utils.castView(view, R.id.video_study_6, "field 'videoShareTv'", TextView.class);
    view2131233663 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.userDubRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_user_dub_recycler, "field 'userDubRecyclerView'", RecyclerView.class);
    // The ids view2 and view1 carry userDubTv and userVideoTv; this order, view2 first, is kept in
    // the view fields and in unbind.
    view = Utils.findRequiredView(source, R.id.view2, "field 'userDubTv' and method 'onViewClicked'");
    target.userDubTv = Utils.castView(view, R.id.view2, "field 'userDubTv'", TextView.class);
    view2131233671 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.view1, "field 'userVideoTv' and method 'onViewClicked'");
    target.userVideoTv = Utils.castView(view, R.id.view1, "field 'userVideoTv'", TextView.class);
    view2131233670 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_question_close_tv, "field 'videoQuestionCloseTv' and method 'onViewClicked'");
    target.videoQuestionCloseTv = Utils.castView(view, R.id.video_question_close_tv, "field 'videoQuestionCloseTv'", TextView.class);
    view2131233633 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_question_auto_tv, "field 'videoQuestionAutoTv' and method 'onViewClicked'");
    target.videoQuestionAutoTv = Utils.castView(view, R.id.video_question_auto_tv, "field 'videoQuestionAutoTv'", TextView.class);
    view2131233631 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // A constraint Group bound like any other view; it gets no listener.
    target.videoListGroup = Utils.findRequiredViewAsType(source, R.id.video_list_group, "field 'videoListGroup'", Group.class);
    target.videoQuestionBg = Utils.findRequiredViewAsType(source, R.id.video_question_bg, "field 'videoQuestionBg'", ConstraintLayout.class);
    target.slidingTabLayout = Utils.findRequiredViewAsType(source, R.id.video_question_sliding_tab_view, "field 'slidingTabLayout'", NewSlidingTabLayout.class);
    view = Utils.findRequiredView(source, R.id.video_open_question_bg, "field 'videoOpenQuestionBg' and method 'onViewClicked'");
    target.videoOpenQuestionBg = Utils.castView(view, R.id.video_open_question_bg, "field 'videoOpenQuestionBg'", LinearLayout.class);
    view2131233629 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The required type is FrameLayout, so a view of another class under this id makes the cast
    // fail.
    target.videoQuestionViewPager = Utils.findRequiredViewAsType(source, R.id.video_question_view_pager, "field 'videoQuestionViewPager'", FrameLayout.class);
    target.videoListTitleTv = Utils.findRequiredViewAsType(source, R.id.video_list_title_tv, "field 'videoListTitleTv'", TextView.class);
    target.videoListRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_list_recycler_view, "field 'videoListRecyclerView'", RecyclerView.class);
    target.videoListTitleBg = Utils.findRequiredViewAsType(source, R.id.video_list_title_bg, "field 'videoListTitleBg'", ConstraintLayout.class);
    target.videoStudyBg = Utils.findRequiredViewAsType(source, R.id.video_study_bg, "field 'videoStudyBg'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.video_share_bt, "field 'videoShareBt' and method 'onViewClicked'");
    target.videoShareBt = Utils.castView(view, R.id.video_share_bt, "field 'videoShareBt'", Button.class);
    view2131233649 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.videoLrcQuestionBg = Utils.findRequiredViewAsType(source, R.id.video_lrc_question_bg, "field 'videoLrcQuestionBg'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.video_lrc_question_close_tv, "field 'videoLrcQuestionCloseTv' and method 'onViewClicked'");
    target.videoLrcQuestionCloseTv = Utils.castView(view, R.id.video_lrc_question_close_tv, "field 'videoLrcQuestionCloseTv'", TextView.class);
    view2131233610 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.videoLrcQuestionTitleTv = Utils.findRequiredViewAsType(source, R.id.video_lrc_question_title_tv, "field 'videoLrcQuestionTitleTv'", TextView.class);
    target.videoLrcTitleTv = Utils.findRequiredViewAsType(source, R.id.video_lrc_title_tv, "field 'videoLrcTitleTv'", TextView.class);
    target.videoLrcRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_lrc_recycler_view, "field 'videoLrcRecyclerView'", RecyclerView.class);
    target.videoLrcBg = Utils.findRequiredViewAsType(source, R.id.video_lrc_bg, "field 'videoLrcBg'", ConstraintLayout.class);
    target.lrcSegmentControl = Utils.findRequiredViewAsType(source, R.id.lrc_tip_sc, "field 'lrcSegmentControl'", SegmentControl.class);
    // Clicked but bound to no activity field: the description names only the method, and after
    // this the view is reachable only through view2131233606.
    view = Utils.findRequiredView(source, R.id.video_lrc_close_tv, "method 'onViewClicked'");
    view2131233606 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Same pattern for video_study_4, which is a separate id from video_study_4_code bound into
    // videoStudy4Code above.
    view = Utils.findRequiredView(source, R.id.video_study_4, "method 'onViewClicked'");
    view2131233659 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  /**
   * Undoes the constructor in two passes: activity fields first, then the listeners on the stored
   * views.
   */
  @Override
  public void unbind() {
    PlayerVideoActivity target = this.target;
    // A second call finds target already null and throws, so callers must not unbind twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled; the local copy keeps the activity reachable for the
    // rest of this method.
    this.target = null;

    // From here on, activity code that reads any of these fields gets null, so it must not use
    // them after unbinding.
    target.playVideoPlayerView = null;
    target.videoStudy1 = null;
    target.videoStudy2 = null;
    target.videoStudy3 = null;
    target.videoStudy5 = null;
    target.videoRecommendRecycler = null;
    target.videoRead = null;
    target.videoReread = null;
    target.videoRepeatBt = null;
    target.videoStudy1Score = null;
    target.videoStudy2Score = null;
    target.videoStudy3Score = null;
    target.videoStudy4Code = null;
    target.videoStudy5Score = null;
    target.videoReadImage = null;
    target.videoReadBg = null;
    target.videoRereadImage = null;
    target.videoRereadBg = null;
    target.videoDubTv = null;
    target.videoStudy7Bg = null;
    target.lrcSetBg = null;
    target.videoAddScoreAnimTv = null;
    target.levelBg = null;
    target.levelBt = null;
    target.levelRecycler = null;
    target.videoOrderTv = null;
    target.videoShareTv = null;
    target.userDubRecyclerView = null;
    target.userDubTv = null;
    target.userVideoTv = null;
    target.videoQuestionCloseTv = null;
    target.videoQuestionAutoTv = null;
    target.videoListGroup = null;
    target.videoQuestionBg = null;
    target.slidingTabLayout = null;
    target.videoOpenQuestionBg = null;
    target.videoQuestionViewPager = null;
    target.videoListTitleTv = null;
    target.videoListRecyclerView = null;
    target.videoListTitleBg = null;
    target.videoStudyBg = null;
    target.videoShareBt = null;
    target.videoLrcQuestionBg = null;
    target.videoLrcQuestionCloseTv = null;
    target.videoLrcQuestionTitleTv = null;
    target.videoLrcTitleTv = null;
    target.videoLrcRecyclerView = null;
    target.videoLrcBg = null;
    target.lrcSegmentControl = null;

    // Removing the listener matters because each anonymous listener holds the activity, and a view
    // that outlives the activity would otherwise keep it reachable.
    view2131233653.setOnClickListener(null);
    // Dropping the reference means this binder no longer holds the view either.
    view2131233653 = null;
    view2131233655.setOnClickListener(null);
    view2131233655 = null;
    view2131233657.setOnClickListener(null);
    view2131233657 = null;
    view2131233661.setOnClickListener(null);
    view2131233661 = null;
    view2131233639.setOnClickListener(null);
    view2131233639 = null;
    view2131233645.setOnClickListener(null);
    view2131233645 = null;
    view2131233660.setOnClickListener(null);
    view2131233660 = null;
    view2131233640.setOnClickListener(null);
    view2131233640 = null;
    view2131233646.setOnClickListener(null);
    view2131233646 = null;
    view2131233665.setOnClickListener(null);
    view2131233665 = null;
    view2131233616.setOnClickListener(null);
    view2131233616 = null;
    view2131232411.setOnClickListener(null);
    view2131232411 = null;
    view2131233630.setOnClickListener(null);
    view2131233630 = null;
    view2131233663.setOnClickListener(null);
    view2131233663 = null;
    view2131233671.setOnClickListener(null);
    view2131233671 = null;
    view2131233670.setOnClickListener(null);
    view2131233670 = null;
    view2131233633.setOnClickListener(null);
    view2131233633 = null;
    view2131233631.setOnClickListener(null);
    view2131233631 = null;
    view2131233629.setOnClickListener(null);
    view2131233629 = null;
    view2131233649.setOnClickListener(null);
    view2131233649 = null;
    view2131233610.setOnClickListener(null);
    view2131233610 = null;
    view2131233606.setOnClickListener(null);
    view2131233606 = null;
    // Last of the 23 pairs; a view given a listener in the constructor needs a matching pair here,
    // or its listener stays attached after unbind.
    view2131233659.setOnClickListener(null);
    view2131233659 = null;
  }
}
