/*
 * Binds HomeFragment in one constructor call and undoes it in unbind, which may run only once. The
 * constructor looks up each view by id in source. Twenty-five views get a listener that passes the
 * clicked view to target.onViewClicked, and those 25 are also kept in this object's fields.
 * Fourteen HomeFragment fields receive views, five of them views that also have listeners. unbind
 * nulls those 14 fields, removes the 25 listeners and drops the kept views. Afterwards the binding
 * holds no views, and no view holds a listener leading back to the fragment.
 */
package com.alvonor.yctlw.fragments;

import android.support.constraint.Group;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.HomeStudyView;
import com.alvonor.yctlw.views.segmentcontrol.SegmentControl;

/**
 * Fills HomeFragment's bound view fields from its layout and sends the clicks of the bound views
 * to onViewClicked, as the other *_ViewBinding classes do.
 */
public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which uses null here to detect a second call.
     */
    private HomeFragment target;
    /**
     * Each View field below keeps one clicked view only so that unbind can remove its listener
     * later; the view does not have to be a HomeFragment field.
     */
    private View homeClass1View;
    private View homeClass2View;
    private View homeClass5View;
    private View homeClass4View;
    private View homeClass3View;
    private View homeSearchViewView;
    private View homeMoreBtView;
    private View startStudyBtView;
    private View autonomyStudyBtView;
    private View aiStudyBtView;
    private View homeShareBtView;
    private View homeChangeUserTvView;
    private View homeChangeBookIvView;
    private View homeChangeClassIvView;
    private View bookNameTvView;
    private View classNameTvView;
    private View rankTvView;
    private View casualTv1View;
    private View casualTv2View;
    private View casualTv3View;
    private View casualTv4View;
    private View casualTv5View;
    private View funTitleBg1View;
    private View funTitleBg2View;
    private View funTitleBg3View;

    /**
     * Every lookup is required. If source has no view with a given id, or a cast view has the
     * wrong type, the call throws and the binding is never returned, while listeners already set
     * on earlier views stay attached.
     */
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        // Reused for each lookup; what matters afterwards is the copy saved in the matching field.
        View view;
        // The string argument only names the field or method in the exception message when the id
        // is not found.
        view = Utils.findRequiredView(source, R.id.home_class_1, "method 'onViewClicked'");
        homeClass1View = view;
        // The anonymous listener captures the constructor's target parameter, not this.target, so
        // nulling this.target in unbind would not stop clicks; that is why unbind removes each
        // listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All 25 listeners call this same method, so onViewClicked has only the passed
                // view to tell the sources apart.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_class_2, "method 'onViewClicked'");
        homeClass2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Ids are bound in the order 1, 2, 5, 4, 3. Each lookup is independent, so the order only
        // decides which listeners already exist if a later lookup throws.
        view = Utils.findRequiredView(source, R.id.home_class_5, "method 'onViewClicked'");
        homeClass5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_class_4, "method 'onViewClicked'");
        homeClass4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_class_3, "method 'onViewClicked'");
        homeClass3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_search_view, "method 'onViewClicked'");
        homeSearchViewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_more_bt, "method 'onViewClicked'");
        homeMoreBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.start_study_bt, "method 'onViewClicked'");
        startStudyBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // From here, one findRequiredView result both fills a target field and gets a listener,
        // and its description string names both uses.
        view = Utils.findRequiredView(source, R.id.autonomy_study_bt, "field 'autonomyStudyTv' and method 'onViewClicked'");
        // castView checks the view against Button and throws, naming the field, if it is another
        // type; the cast is to Button even though the field name ends in Tv.
        target.autonomyStudyTv = Utils.castView(view, R.id.autonomy_study_bt, "field 'autonomyStudyTv'", Button.class);
        autonomyStudyBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ai_study_bt, "field 'aiStudyBt' and method 'onViewClicked'");
        // Like autonomyStudyTv, this view is held both in a HomeFragment field and in
        // aiStudyBtView, and unbind clears the two separately.
        target.aiStudyBt = Utils.castView(view, R.id.ai_study_bt, "field 'aiStudyBt'", Button.class);
        aiStudyBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_share_bt, "method 'onViewClicked'");
        homeShareBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_change_user_tv, "method 'onViewClicked'");
        homeChangeUserTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_change_book_iv, "method 'onViewClicked'");
        homeChangeBookIvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_change_class_iv, "method 'onViewClicked'");
        homeChangeClassIvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.book_name_tv, "field 'bookNameTv' and method 'onViewClicked'");
        // Cast to TextView; a click on it still goes to onViewClicked rather than to a separate
        // handler.
        target.bookNameTv = Utils.castView(view, R.id.book_name_tv, "field 'bookNameTv'", TextView.class);
        bookNameTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.class_name_tv, "field 'classNameTv' and method 'onViewClicked'");
        target.classNameTv = Utils.castView(view, R.id.class_name_tv, "field 'classNameTv'", TextView.class);
        classNameTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The rank view is kept only for its listener, so HomeFragment gets no field for it.
        view = Utils.findRequiredView(source, R.id.rank_tv, "method 'onViewClicked'");
        rankTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.casual_tv_1, "method 'onViewClicked'");
        casualTv1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.casual_tv_2, "method 'onViewClicked'");
        casualTv2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.casual_tv_3, "method 'onViewClicked'");
        casualTv3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.casual_tv_4, "method 'onViewClicked'");
        casualTv4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.casual_tv_5, "field 'casualTv5' and method 'onViewClicked'");
        // Of the five casual views only the fifth is cast into a HomeFragment field; the first
        // four are listener-only.
        target.casualTv5 = Utils.castView(view, R.id.casual_tv_5, "field 'casualTv5'", TextView.class);
        casualTv5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The last three listener views; no listener is set after them.
        view = Utils.findRequiredView(source, R.id.fun_title_bg_1, "method 'onViewClicked'");
        funTitleBg1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fun_title_bg_2, "method 'onViewClicked'");
        funTitleBg2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fun_title_bg_3, "method 'onViewClicked'");
        funTitleBg3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The nine views from here on have no listener. findRequiredViewAsType fetches and casts
        // each in one step, no View field keeps them, and unbind only has to null the target
        // fields.
        target.classScoreTv = Utils.findRequiredViewAsType(source, R.id.class_score_tv, "field 'classScoreTv'", TextView.class);
        target.classImpIv = Utils.findRequiredViewAsType(source, R.id.class_imp_iv, "field 'classImpIv'", ImageView.class);
        target.classQualifiedIv = Utils.findRequiredViewAsType(source, R.id.class_qualified_iv, "field 'classQualifiedIv'", ImageView.class);
        target.classIdTv = Utils.findRequiredViewAsType(source, R.id.class_id_tv, "field 'classIdTv'", TextView.class);
        target.scoreTv = Utils.findRequiredViewAsType(source, R.id.score_tv, "field 'scoreTv'", TextView.class);
        // Casts to the app's own HomeStudyView, so the view at this id must be of that class or
        // the cast throws.
        target.homeStudyView = Utils.findRequiredViewAsType(source, R.id.home_study_view, "field 'homeStudyView'", HomeStudyView.class);
        target.segmentControl = Utils.findRequiredViewAsType(source, R.id.segment_control, "field 'segmentControl'", SegmentControl.class);
        target.titleSegmentControl = Utils.findRequiredViewAsType(source, R.id.title_segment_control, "field 'titleSegmentControl'", SegmentControl.class);
        // A constraint-layout Group, cast with the support library's Group class.
        target.japanGroup = Utils.findRequiredViewAsType(source, R.id.japan_group, "field 'japanGroup'", Group.class);
    }

    /**
     * Must follow the constructor exactly once; a second call throws IllegalStateException because
     * this.target is already null.
     */
    @Override
    public void unbind() {
        // Copied to a local before this.target is nulled, so the rest of the method can still
        // clear HomeFragment's fields.
        HomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before any clearing, so a second unbind hits the check above instead of clearing
        // again.
        this.target = null;

        // These 14 assignments match exactly the fields the constructor set, in a different order;
        // a field bound in the constructor but not cleared here would keep its view after unbind.
        target.autonomyStudyTv = null;
        target.aiStudyBt = null;
        target.classNameTv = null;
        target.classScoreTv = null;
        target.classImpIv = null;
        target.classQualifiedIv = null;
        target.classIdTv = null;
        target.scoreTv = null;
        target.homeStudyView = null;
        target.segmentControl = null;
        target.bookNameTv = null;
        target.titleSegmentControl = null;
        target.casualTv5 = null;
        target.japanGroup = null;

        // Each listener is removed before its View reference is dropped. The removal is what
        // breaks the listener's link back to target, since dropping the field alone would leave
        // the listener on the view.
        homeClass1View.setOnClickListener(null);
        homeClass1View = null;
        homeClass2View.setOnClickListener(null);
        homeClass2View = null;
        homeClass5View.setOnClickListener(null);
        homeClass5View = null;
        homeClass4View.setOnClickListener(null);
        homeClass4View = null;
        homeClass3View.setOnClickListener(null);
        homeClass3View = null;
        homeSearchViewView.setOnClickListener(null);
        homeSearchViewView = null;
        homeMoreBtView.setOnClickListener(null);
        homeMoreBtView = null;
        startStudyBtView.setOnClickListener(null);
        startStudyBtView = null;
        autonomyStudyBtView.setOnClickListener(null);
        autonomyStudyBtView = null;
        aiStudyBtView.setOnClickListener(null);
        aiStudyBtView = null;
        homeShareBtView.setOnClickListener(null);
        homeShareBtView = null;
        homeChangeUserTvView.setOnClickListener(null);
        homeChangeUserTvView = null;
        homeChangeBookIvView.setOnClickListener(null);
        homeChangeBookIvView = null;
        homeChangeClassIvView.setOnClickListener(null);
        homeChangeClassIvView = null;
        bookNameTvView.setOnClickListener(null);
        bookNameTvView = null;
        classNameTvView.setOnClickListener(null);
        classNameTvView = null;
        rankTvView.setOnClickListener(null);
        rankTvView = null;
        casualTv1View.setOnClickListener(null);
        casualTv1View = null;
        casualTv2View.setOnClickListener(null);
        casualTv2View = null;
        casualTv3View.setOnClickListener(null);
        casualTv3View = null;
        casualTv4View.setOnClickListener(null);
        casualTv4View = null;
        casualTv5View.setOnClickListener(null);
        casualTv5View = null;
        funTitleBg1View.setOnClickListener(null);
        funTitleBg1View = null;
        funTitleBg2View.setOnClickListener(null);
        funTitleBg2View = null;
        // The 25 removals match the 25 View fields set in the constructor; a View field added
        // there needs its matching pair of lines here.
        funTitleBg3View.setOnClickListener(null);
        funTitleBg3View = null;
    }
}
