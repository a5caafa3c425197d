/*
 * Looks up the required view pager in the inflated layout and assigns it to the fragment, failing
 * at once if it is absent. unbind nulls that field and throws if it is called a second time.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class LinkLineFragment_ViewBinding implements Unbinder {
    private LinkLineFragment target;

    public LinkLineFragment_ViewBinding(LinkLineFragment target, View source) {
        this.target = target;

        target.videoChoiceViewPager = Utils.findRequiredViewAsType(source, R.id.video_choice_view_pager, "field 'videoChoiceViewPager'", ViewPagerSlide.class);
    }

    @Override
    public void unbind() {
        LinkLineFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.videoChoiceViewPager = null;
    }
}
