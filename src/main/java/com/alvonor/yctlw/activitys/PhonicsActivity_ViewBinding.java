/*
 * Connects PhonicsActivity's layout to its fields and clicks using ButterKnife's view-binding
 * pattern. The constructor looks up each required view, stores it in the activity's fields and
 * routes the three clickable views to PhonicsActivity.onClick. unbind reverses this and may be
 * called only once.
 */
package com.alvonor.yctlw.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class PhonicsActivity_ViewBinding implements Unbinder
{
    /**
     * Activity being bound; null after unbind, which is how a second unbind is detected.
     */
    public PhonicsActivity target;
    /**
     * The clickable views are also kept here so unbind can remove their listeners.
     */
    public View explainTvView;
    public View backBtView;
    public View openQuestionBtView;

    @UiThread
    public PhonicsActivity_ViewBinding(PhonicsActivity target)
    {
        // Binds against the window's decor view, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhonicsActivity_ViewBinding(final PhonicsActivity target, View source)
    {
        this.target = target;

        // Fails with an exception naming the field if the view is missing or has another type.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'",
                ViewPagerSlide.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'",
                TextView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'",
                WebView.class);
        target.wordNumTv = Utils.findRequiredViewAsType(source, R.id.word_num_tv, "field 'wordNumTv'",
                TextView.class);
        explainTvView = Utils.findRequiredView(source, R.id.explain_tv, "field 'explainTv' and method 'onClick'");
        target.explainTv = Utils.castView(explainTvView, R.id.explain_tv,
                "field 'explainTv'", TextView.class);
        // DebouncingOnClickListener drops a click that follows another too quickly, so double taps
        // do not run onClick twice.
        explainTvView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onClick(v);
            }
        });
        target.openBg = Utils.findRequiredViewAsType(source, R.id.open_bg, "field 'openBg'",
                ConstraintLayout.class);
        backBtView = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
        backBtView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onClick(v);
            }
        });
        openQuestionBtView = Utils.findRequiredView(source, R.id.open_question_bt, "method 'onClick'");
        openQuestionBtView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        PhonicsActivity target = this.target;
        if (target == null)
        {
            // A second unbind is a caller error, not a silent no-op.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.viewPager = null;
        target.titleTv = null;
        target.webView = null;
        target.wordNumTv = null;
        target.explainTv = null;
        target.openBg = null;

        // Listeners are removed before the references are dropped so the views stop calling back
        // into the released activity.
        explainTvView.setOnClickListener(null);
        explainTvView = null;
        backBtView.setOnClickListener(null);
        backBtView = null;
        openQuestionBtView.setOnClickListener(null);
        openQuestionBtView = null;
    }
}
