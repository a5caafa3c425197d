/*
 * Connects the fragment to its layout. The constructor looks up four views by id into the
 * fragment's fields and gives five buttons click listeners that pass the clicked view to
 * onViewClicked, which branches on its id. unbind undoes this by clearing the fields and
 * listeners, and it may run only once per binding.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class ChildEnglishWordEvaluationFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses it to detect a second call.
     */
    private ChildEnglishWordEvaluationFragment target;

    private View viewLastQuestionBt;
    private View viewPlayBt;
    private View viewRedoBt;
    private View viewNextQuestionBt;
    private View viewSureBt;

    /**
     * findRequiredView and findRequiredViewAsType throw when an id is missing from source, so the
     * layout must contain all nine ids looked up here.
     */
    public ChildEnglishWordEvaluationFragment_ViewBinding(final ChildEnglishWordEvaluationFragment target, View source) {
        this.target = target;

        // Reused for each button; the per-button fields keep their own references so unbind can
        // remove the listeners.
        View view;
        target.evaluationBt = Utils.findRequiredViewAsType(source, R.id.evaluation_bt, "field 'evaluationBt'", TextView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPagerSlide.class);
        target.recordIv = Utils.findRequiredViewAsType(source, R.id.sentence_fill_child_fragment_record, "field 'recordIv'", ImageView.class);
        target.recordBg = Utils.findRequiredViewAsType(source, R.id.sentence_fill_child_fragment_record_bg, "field 'recordBg'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.last_question_bt, "method 'onViewClicked'");
        viewLastQuestionBt = view;
        // DebouncingOnClickListener filters rapid repeated clicks, so a double tap reaches
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.play_bt, "method 'onViewClicked'");
        viewPlayBt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.redo_bt, "method 'onViewClicked'");
        viewRedoBt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.next_question_bt, "method 'onViewClicked'");
        viewNextQuestionBt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.sure_bt, "method 'onViewClicked'");
        viewSureBt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ChildEnglishWordEvaluationFragment target = this.target;
        // target is nulled before the fields are cleared, so a second unbind throws instead of
        // touching released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.evaluationBt = null;
        target.viewPager = null;
        target.recordIv = null;
        target.recordBg = null;

        // Removing each listener drops the last references from the buttons to the fragment held
        // through target.
        viewLastQuestionBt.setOnClickListener(null);
        viewLastQuestionBt = null;
        viewPlayBt.setOnClickListener(null);
        viewPlayBt = null;
        viewRedoBt.setOnClickListener(null);
        viewRedoBt = null;
        viewNextQuestionBt.setOnClickListener(null);
        viewNextQuestionBt = null;
        viewSureBt.setOnClickListener(null);
        viewSureBt = null;
    }
}
