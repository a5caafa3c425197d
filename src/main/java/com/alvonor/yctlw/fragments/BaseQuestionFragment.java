/*
 * Builds each question page by stacking the subclass layout, inflated from getLayoutId and placed
 * with getRemindLayoutParams, under a shared reminder overlay inside a new RelativeLayout. Once
 * the tree exists it looks up the reminder views and then calls the subclass's initViews with the
 * whole root, so subclasses can rely on those fields already being set. Subclasses reach their own
 * views through findRootViewById or the public fields. startRotateAnimation only prepares a
 * spinning animation that they may start themselves.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;

public abstract class BaseQuestionFragment extends BaseFragment {

    public TextView noRemindText, countText;
    public LinearLayout remindLayout;

    public Animation rotateAnimation;
    public View contentView, rootLayout;

    /**
     * Reads contentView and rootLayout, so it may run only after onCreateView has assigned both;
     * initViews runs last so subclass setup sees the reminder views.
     */
    private void bindRemindViews() {
        noRemindText = contentView.findViewById(R.id.tv_no_remind);
        remindLayout = contentView.findViewById(R.id.ll_remind);
        countText = contentView.findViewById(R.id.tv_count);
        initViews(rootLayout);
    }

    /**
     * Returns null until onCreateView has built the root.
     */
    public View findRootViewById(int resId) {
        if (rootLayout != null) {
            return rootLayout.findViewById(resId);
        }
        return null;
    }

    /**
     * Only builds the animation, which the caller must start. It is one counterclockwise turn per
     * second around the view centre, repeated forever.
     */
    public void startRotateAnimation() {
        rotateAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout relativeLayout = new RelativeLayout(getActivity());

        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_base_qustion, null);
        View view = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
        // The subclass view is added first and the reminder overlay second, so in the
        // RelativeLayout the overlay is drawn on top of the question content.
        relativeLayout.addView(view, getRemindLayoutParams());

        relativeLayout.addView(contentView);
        rootLayout = relativeLayout;
        if (rootLayout.getParent() != null) {
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }

        if (container != null) {
            container.addView(rootLayout);
        }

        bindRemindViews();
        // The root is detached again before it is returned, because the fragment manager attaches
        // the returned view itself and a view can have only one parent.
        if (rootLayout.getParent() != null) {
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }
        return rootLayout;
    }

    public abstract void initViews(View root);

    public abstract int getLayoutId();

    /**
     * These params are applied to the subclass view from getLayoutId, not to the shared reminder
     * layout.
     */
    public abstract ViewGroup.LayoutParams getRemindLayoutParams();
}
