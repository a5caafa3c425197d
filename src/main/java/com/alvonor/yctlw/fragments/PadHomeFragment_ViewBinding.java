/*
 * Binds the views of a fragment's inflated layout to fields of PadHomeFragment, routes their
 * clicks to it, and undoes both on request. The constructor looks up each view by resource id in
 * the source view. It assigns the views the fragment keeps as fields. Each clickable view gets a
 * debouncing click listener that forwards to the fragment's single onViewClicked(View) method, and
 * is also stored in a field here so that unbind() can later detach that listener. unbind() may
 * succeed only once after construction: it nulls the fragment's view fields, removes every
 * listener and drops the stored views.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.PadStudyView;

/**
 * Implements Butter Knife's Unbinder, so whoever creates this binding keeps the instance and calls
 * unbind() to release the views.
 */
public class PadHomeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; stays non-null from the constructor until unbind(), which
   * uses null here to detect a second call.
   */
  public PadHomeFragment target;

  /**
   * Each View field below keeps a view that received a click listener, held only so unbind() can
   * reset that listener to null; views bound purely as fragment fields get no entry here.
   */
  public View classNameTvView;

  public View bookNameTvView;

  public View scoreTvView;

  public View aiStudyBtView;

  public View autonomyStudyTvView;

  public View casualTv5View;

  public View homeTimeTvView;

  public View userIconView;

  public View scoreTipTvView;

  public View overallTipTvView;

  public View timeTipTvView;

  public View errorTv5View;

  /**
   * From here through homeClass5View the views are bound only for their clicks: the fragment gets
   * no field for them, so these fields are where this binding keeps them.
   */
  public View casualListErrorTv3View;

  public View timeExplainBtView;

  public View homeClass6View;

  public View homeClass6TvView;

  public View homeTimeIvView;

  public View homeOverallIvView;

  public View casualListTv3View;

  public View casualListTv5View;

  public View changeBookIvView;

  /**
   * Holds the view with id pad_home_search_view; only a click listener is attached to it, so its
   * clicks reach onViewClicked like every other view here.
   */
  public View searchView;

  public View moreBtView;

  public View startStudyBtView;

  public View changeClassIvView;

  public View casualTv1View;

  public View casualTv2View;

  public View casualTv3View;

  public View casualTv4View;

  public View funTitleBg1View;

  public View funTitleBg2View;

  public View funTitleBg3View;

  public View homeClass1View;

  public View homeClass2View;

  public View homeClass3View;

  public View homeClass4View;

  public View homeClass5View;

  /**
   * Must run on the main thread, since it reads views and sets listeners. The source is searched
   * for each id in turn. The first missing id or wrong view type throws IllegalStateException and
   * stops binding, while earlier assignments on the target and earlier listeners stay in place.
   */
  @UiThread
  public PadHomeFragment_ViewBinding(final PadHomeFragment target, View source) {
    this.target = target;

    // Reused for every lookup; each result is copied into its own field before the next lookup
    // replaces it.
    View view;
    // findRequiredView throws when the id is absent from source and puts this description in the
    // message; for example, a layout without pad_class_name_tv fails here before anything else is
    // bound.
    view = Utils.findRequiredView(source, R.id.pad_class_name_tv, "field 'classNameTv' and method 'onViewClicked'");
    // castView checks the found view against TextView and throws if the layout declares a
    // different type, so the fragment field never holds a mismatched view.
    target.classNameTv = Utils.castView(view, R.id.pad_class_name_tv, "field 'classNameTv'", TextView.class);
    classNameTvView = view;
    // Every listener in this constructor calls the same onViewClicked(v) with the clicked view, so
    // the fragment must tell sources apart from v itself, such as by its id.
    // DebouncingOnClickListener drops a click that arrives before the re-enable it posts to the
    // main thread has run, and that flag is static, so it is shared by all such listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_book_name_tv, "field 'bookNameTv' and method 'onViewClicked'");
    target.bookNameTv = Utils.castView(view, R.id.pad_book_name_tv, "field 'bookNameTv'", TextView.class);
    bookNameTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_overall_tv, "field 'scoreTv' and method 'onViewClicked'");
    target.scoreTv = Utils.castView(view, R.id.pad_home_overall_tv, "field 'scoreTv'", TextView.class);
    scoreTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // findRequiredViewAsType does the lookup and the type check in one call; no listener is set,
    // so no View field is kept and unbind() only nulls the fragment field.
    target.abilityTv = Utils.findRequiredViewAsType(source, R.id.pad_home_ability_tv, "field 'abilityTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.pad_ai_study_bt, "field 'aiStudyBt' and method 'onViewClicked'");
    // Typed as Button, so the layout element must be a Button or a subclass.
    target.aiStudyBt = Utils.castView(view, R.id.pad_ai_study_bt, "field 'aiStudyBt'", Button.class);
    aiStudyBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_autonomy_study_bt, "field 'autonomyStudyTv' and method 'onViewClicked'");
    // Cast to Button; the type check follows this class argument, not the field name.
    target.autonomyStudyTv = Utils.castView(view, R.id.pad_autonomy_study_bt, "field 'autonomyStudyTv'", Button.class);
    autonomyStudyTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // A ConstraintLayout Group, which can change the visibility of several referenced views at
    // once.
    target.japanGroup = Utils.findRequiredViewAsType(source, R.id.pad_japan_group, "field 'japanGroup'", Group.class);
    view = Utils.findRequiredView(source, R.id.pad_casual_tv_5, "field 'casualTv5' and method 'onViewClicked'");
    target.casualTv5 = Utils.castView(view, R.id.pad_casual_tv_5, "field 'casualTv5'", TextView.class);
    casualTv5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound as RecyclerView; the id pad_casual_title_1_1 must name a RecyclerView in the layout or
    // binding fails here.
    target.titleRecyclerView = Utils.findRequiredViewAsType(source, R.id.pad_casual_title_1_1, "field 'titleRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.pad_home_time_tv, "field 'homeTimeTv' and method 'onViewClicked'");
    target.homeTimeTv = Utils.castView(view, R.id.pad_home_time_tv, "field 'homeTimeTv'", TextView.class);
    homeTimeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.classIdTv = Utils.findRequiredViewAsType(source, R.id.pad_home_class_id_tv, "field 'classIdTv'", TextView.class);
    target.dayRecyclerView = Utils.findRequiredViewAsType(source, R.id.pad_home_day_recycler_view, "field 'dayRecyclerView'", RecyclerView.class);
    target.scoreRecyclerView = Utils.findRequiredViewAsType(source, R.id.pad_home_score_recycler_view, "field 'scoreRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.pad_home_change_user_tv, "field 'userIcon' and method 'onViewClicked'");
    // The view under pad_home_change_user_tv must be an ImageView for this cast to succeed.
    target.userIcon = Utils.castView(view, R.id.pad_home_change_user_tv, "field 'userIcon'", ImageView.class);
    userIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.pad_home_user_name_tv, "field 'userNameTv'", TextView.class);
    target.bookPressTv = Utils.findRequiredViewAsType(source, R.id.pad_home_book_press_tv, "field 'bookPressTv'", TextView.class);
    target.bookIdTv = Utils.findRequiredViewAsType(source, R.id.pad_home_book_id_tv, "field 'bookIdTv'", TextView.class);
    target.bookIv = Utils.findRequiredViewAsType(source, R.id.pad_home_book_iv, "field 'bookIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.pad_home_score_tip_tv, "field 'scoreTipTv' and method 'onViewClicked'");
    target.scoreTipTv = Utils.castView(view, R.id.pad_home_score_tip_tv, "field 'scoreTipTv'", TextView.class);
    scoreTipTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_allover_tip_tv, "field 'overallTipTv' and method 'onViewClicked'");
    target.overallTipTv = Utils.castView(view, R.id.pad_home_allover_tip_tv, "field 'overallTipTv'", TextView.class);
    overallTipTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_time_tip_tv, "field 'timeTipTv' and method 'onViewClicked'");
    target.timeTipTv = Utils.castView(view, R.id.pad_home_time_tip_tv, "field 'timeTipTv'", TextView.class);
    timeTipTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // PadStudyView is an app view class; the layout element must be that class or a subclass for
    // the cast to pass.
    target.padStudyView = Utils.findRequiredViewAsType(source, R.id.pad_home_ca_view, "field 'padStudyView'", PadStudyView.class);
    target.padCasualGroup = Utils.findRequiredViewAsType(source, R.id.pad_casual_group, "field 'padCasualGroup'", Group.class);
    target.padFunGroup = Utils.findRequiredViewAsType(source, R.id.pad_fun_group, "field 'padFunGroup'", Group.class);
    view = Utils.findRequiredView(source, R.id.pad_casual_list_error_tv_5, "field 'errorTv5' and method 'onViewClicked'");
    // Bound as a Button and, like the other mixed bindings, both assigned to the fragment and
    // given a listener.
    target.errorTv5 = Utils.castView(view, R.id.pad_casual_list_error_tv_5, "field 'errorTv5'", Button.class);
    errorTv5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.bookQualifiedIv = Utils.findRequiredViewAsType(source, R.id.pad_book_qualified, "field 'bookQualifiedIv'", ImageView.class);
    // Lookups from here to the end register clicks only: the description names just the method, no
    // castView is done, and the view is kept solely in this binding's field.
    view = Utils.findRequiredView(source, R.id.pad_casual_list_error_tv_3, "method 'onViewClicked'");
    casualListErrorTv3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_time_explain_bt, "method 'onViewClicked'");
    timeExplainBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // pad_home_class_6 and pad_home_class_6_tv are separate views with separate listeners; a tap
    // on either reaches onViewClicked with its own view.
    view = Utils.findRequiredView(source, R.id.pad_home_class_6, "method 'onViewClicked'");
    homeClass6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_class_6_tv, "method 'onViewClicked'");
    homeClass6TvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_time_iv, "method 'onViewClicked'");
    homeTimeIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_overall_iv, "method 'onViewClicked'");
    homeOverallIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_casual_List_tv_3, "method 'onViewClicked'");
    casualListTv3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_casual_List_tv_5, "method 'onViewClicked'");
    casualListTv5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_change_book_iv, "method 'onViewClicked'");
    changeBookIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Only a click listener is set on this view, so it is handled exactly like the buttons around
    // it.
    view = Utils.findRequiredView(source, R.id.pad_home_search_view, "method 'onViewClicked'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_more_bt, "method 'onViewClicked'");
    moreBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Because the debounce flag is shared, a tap here that closely follows a tap on another bound
    // view may be ignored.
    view = Utils.findRequiredView(source, R.id.pad_start_study_bt, "method 'onViewClicked'");
    startStudyBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_change_class_iv, "method 'onViewClicked'");
    changeClassIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_casual_tv_1, "method 'onViewClicked'");
    casualTv1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_casual_tv_2, "method 'onViewClicked'");
    casualTv2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_casual_tv_3, "method 'onViewClicked'");
    casualTv3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_casual_tv_4, "method 'onViewClicked'");
    casualTv4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The three fun title backgrounds are bound in order 1 to 3, each with its own listener and
    // View field.
    view = Utils.findRequiredView(source, R.id.pad_fun_title_bg_1, "method 'onViewClicked'");
    funTitleBg1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_fun_title_bg_2, "method 'onViewClicked'");
    funTitleBg2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_fun_title_bg_3, "method 'onViewClicked'");
    funTitleBg3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The five home class views follow the same pattern; their sixth sibling was bound earlier, so
    // all six ids must exist in the layout.
    view = Utils.findRequiredView(source, R.id.pad_home_class_1, "method 'onViewClicked'");
    homeClass1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_class_2, "method 'onViewClicked'");
    homeClass2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_class_3, "method 'onViewClicked'");
    homeClass3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_class_4, "method 'onViewClicked'");
    homeClass4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pad_home_class_5, "method 'onViewClicked'");
    homeClass5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PadHomeFragment target = this.target;
    // A second call finds target already null and throws, so unbind() succeeds exactly once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field and listener resets, which reach the fragment through the local
    // copy.
    this.target = null;

    // Nulling the fragment's view fields drops its references to the views. The list covers every
    // field the constructor assigned, whether or not that view also got a listener.
    target.classNameTv = null;
    target.bookNameTv = null;
    target.scoreTv = null;
    target.abilityTv = null;
    target.aiStudyBt = null;
    target.autonomyStudyTv = null;
    target.japanGroup = null;
    target.casualTv5 = null;
    target.titleRecyclerView = null;
    target.homeTimeTv = null;
    target.classIdTv = null;
    target.dayRecyclerView = null;
    target.scoreRecyclerView = null;
    target.userIcon = null;
    target.userNameTv = null;
    target.bookPressTv = null;
    target.bookIdTv = null;
    target.bookIv = null;
    target.scoreTipTv = null;
    target.overallTipTv = null;
    target.timeTipTv = null;
    target.padStudyView = null;
    target.padCasualGroup = null;
    target.padFunGroup = null;
    target.errorTv5 = null;
    target.bookQualifiedIv = null;

    // Each listener is an anonymous class holding the fragment, so it is reset to null before the
    // stored view is dropped. These fields are non-null here after a successful constructor, since
    // every lookup was required.
    classNameTvView.setOnClickListener(null);
    classNameTvView = null;
    bookNameTvView.setOnClickListener(null);
    bookNameTvView = null;
    scoreTvView.setOnClickListener(null);
    scoreTvView = null;
    aiStudyBtView.setOnClickListener(null);
    aiStudyBtView = null;
    autonomyStudyTvView.setOnClickListener(null);
    autonomyStudyTvView = null;
    casualTv5View.setOnClickListener(null);
    casualTv5View = null;
    homeTimeTvView.setOnClickListener(null);
    homeTimeTvView = null;
    userIconView.setOnClickListener(null);
    userIconView = null;
    scoreTipTvView.setOnClickListener(null);
    scoreTipTvView = null;
    overallTipTvView.setOnClickListener(null);
    overallTipTvView = null;
    timeTipTvView.setOnClickListener(null);
    timeTipTvView = null;
    errorTv5View.setOnClickListener(null);
    errorTv5View = null;
    casualListErrorTv3View.setOnClickListener(null);
    casualListErrorTv3View = null;
    timeExplainBtView.setOnClickListener(null);
    timeExplainBtView = null;
    homeClass6View.setOnClickListener(null);
    homeClass6View = null;
    homeClass6TvView.setOnClickListener(null);
    homeClass6TvView = null;
    homeTimeIvView.setOnClickListener(null);
    homeTimeIvView = null;
    homeOverallIvView.setOnClickListener(null);
    homeOverallIvView = null;
    casualListTv3View.setOnClickListener(null);
    casualListTv3View = null;
    casualListTv5View.setOnClickListener(null);
    casualListTv5View = null;
    changeBookIvView.setOnClickListener(null);
    changeBookIvView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    moreBtView.setOnClickListener(null);
    moreBtView = null;
    startStudyBtView.setOnClickListener(null);
    startStudyBtView = null;
    changeClassIvView.setOnClickListener(null);
    changeClassIvView = null;
    casualTv1View.setOnClickListener(null);
    casualTv1View = null;
    casualTv2View.setOnClickListener(null);
    casualTv2View = null;
    casualTv3View.setOnClickListener(null);
    casualTv3View = null;
    casualTv4View.setOnClickListener(null);
    casualTv4View = null;
    funTitleBg1View.setOnClickListener(null);
    funTitleBg1View = null;
    funTitleBg2View.setOnClickListener(null);
    funTitleBg2View = null;
    funTitleBg3View.setOnClickListener(null);
    funTitleBg3View = null;
    homeClass1View.setOnClickListener(null);
    homeClass1View = null;
    homeClass2View.setOnClickListener(null);
    homeClass2View = null;
    homeClass3View.setOnClickListener(null);
    homeClass3View = null;
    homeClass4View.setOnClickListener(null);
    homeClass4View = null;
    // Last of the stored views; after this the binding holds no views and no target.
    homeClass5View.setOnClickListener(null);
    homeClass5View = null;
  }
}
