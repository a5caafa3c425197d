/*
 * Connects the fragment's fields to views in the inflated layout by id and routes clicks on both
 * question buttons to onViewClicked. unbind reverses all of this and works once.
 */
package com.alvonor.yctlw.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class JapanXiaoXiaoLeFragment_ViewBinding implements Unbinder {
  private JapanXiaoXiaoLeFragment target;

  private View lastQuestionBtView;

  private View nextQuestionBtView;

  public JapanXiaoXiaoLeFragment_ViewBinding(final JapanXiaoXiaoLeFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field or method in the error raised when the id is missing or the
    // view has the wrong type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.showNameTv = Utils.findRequiredViewAsType(source, R.id.show_name_tv, "field 'showNameTv'", TextView.class);
    target.showTipTv = Utils.findRequiredViewAsType(source, R.id.show_tip_tv, "field 'showTipTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.last_question_bt, "field 'lastQuestionBt' and method 'onViewClicked'");
    target.lastQuestionBt = Utils.castView(view, R.id.last_question_bt, "field 'lastQuestionBt'", Button.class);
    lastQuestionBtView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // next_question_bt has no field, only its click listener.
    view = Utils.findRequiredView(source, R.id.next_question_bt, "method 'onViewClicked'");
    nextQuestionBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    JapanXiaoXiaoLeFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.showNameTv = null;
    target.showTipTv = null;
    target.lastQuestionBt = null;

    // The listeners are removed so the views no longer reach the fragment.
    lastQuestionBtView.setOnClickListener(null);
    lastQuestionBtView = null;
    nextQuestionBtView.setOnClickListener(null);
    nextQuestionBtView = null;
  }
}
