/*
 * Binds a QuestionFillFragment's layout. Seven views get a click listener that calls the
 * fragment's onViewClicked, and six of those are also stored in fields; eight other views are
 * plain field lookups. Each lookup fails with its description text when the id is absent or the
 * view has another type. The clickable views are also kept in this binder's own fields, so unbind
 * can detach their listeners after clearing the fragment's fields.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class QuestionFillFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which sets it to null and so makes a repeated call
   * throw.
   */
  private QuestionFillFragment target;

  private View openTestBtView;

  private View errorQuestionBtView;

  private View playBtView;

  private View redoBtView;

  private View submitBtView;

  private View musicPlayStateBtView;

  private View fillMarkBtView;

  public QuestionFillFragment_ViewBinding(final QuestionFillFragment target, View source) {
    this.target = target;

    View view;
    // Found once as a plain View and then cast for the field, so one lookup serves both the field
    // and the listener; castView fails if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.open_test_bt, "field 'openTestBt' and method 'onViewClicked'");
    target.openTestBt = Utils.castView(view, R.id.open_test_bt, "field 'openTestBt'", Button.class);
    openTestBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.error_question_bt, "field 'errorQuestionBt' and method 'onViewClicked'");
    target.errorQuestionBt = Utils.castView(view, R.id.error_question_bt, "field 'errorQuestionBt'", Button.class);
    errorQuestionBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_bt, "field 'playBt' and method 'onViewClicked'");
    target.playBt = Utils.castView(view, R.id.play_bt, "field 'playBt'", Button.class);
    playBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.redo_bt, "field 'redoBt' and method 'onViewClicked'");
    target.redoBt = Utils.castView(view, R.id.redo_bt, "field 'redoBt'", Button.class);
    redoBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_bt, "field 'submitBt' and method 'onViewClicked'");
    target.submitBt = Utils.castView(view, R.id.submit_bt, "field 'submitBt'", Button.class);
    submitBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These views get no listener here, only a typed field assignment.
    target.musicSeekBar = Utils.findRequiredViewAsType(source, R.id.music_seek_bar, "field 'musicSeekBar'", SeekBar.class);
    target.musicStartTimeTv = Utils.findRequiredViewAsType(source, R.id.music_start_time_tv, "field 'musicStartTimeTv'", TextView.class);
    target.musicEndTimeTv = Utils.findRequiredViewAsType(source, R.id.music_end_time_tv, "field 'musicEndTimeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.music_play_state_bt, "field 'musicPlayStateBt' and method 'onViewClicked'");
    target.musicPlayStateBt = Utils.castView(view, R.id.music_play_state_bt, "field 'musicPlayStateBt'", Button.class);
    musicPlayStateBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.classIdTv = Utils.findRequiredViewAsType(source, R.id.class_id_tv, "field 'classIdTv'", TextView.class);
    target.sendErrorTv = Utils.findRequiredViewAsType(source, R.id.send_error_tv, "field 'sendErrorTv'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPagerSlide.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.fillTestTimeTv = Utils.findRequiredViewAsType(source, R.id.fill_test_time_tv, "field 'fillTestTimeTv'", TextView.class);
    // The only clickable view without a fragment field, so this binder's reference is the only
    // handle unbind has for it.
    view = Utils.findRequiredView(source, R.id.fill_mark_bt, "method 'onViewClicked'");
    fillMarkBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All seven listeners call the same handler, so it has to branch on the id of v.
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    QuestionFillFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are cleared first; the listener views are detached afterwards.
    target.openTestBt = null;
    target.errorQuestionBt = null;
    target.playBt = null;
    target.redoBt = null;
    target.submitBt = null;
    target.musicSeekBar = null;
    target.musicStartTimeTv = null;
    target.musicEndTimeTv = null;
    target.musicPlayStateBt = null;
    target.classIdTv = null;
    target.sendErrorTv = null;
    target.viewPager = null;
    target.listView = null;
    target.fillTestTimeTv = null;

    // Clearing each listener stops a later click from calling onViewClicked on a fragment whose
    // views have been unbound.
    openTestBtView.setOnClickListener(null);
    openTestBtView = null;
    errorQuestionBtView.setOnClickListener(null);
    errorQuestionBtView = null;
    playBtView.setOnClickListener(null);
    playBtView = null;
    redoBtView.setOnClickListener(null);
    redoBtView = null;
    submitBtView.setOnClickListener(null);
    submitBtView = null;
    musicPlayStateBtView.setOnClickListener(null);
    musicPlayStateBtView = null;
    fillMarkBtView.setOnClickListener(null);
    fillMarkBtView = null;
  }
}
