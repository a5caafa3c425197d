/*
 * Connects VideoReviseErrorFragment's pager field to the video_choice_view_pager view, failing
 * when it is missing or of another type; unbind clears that field and the held target, and a
 * second unbind throws.
 */
package com.alvonor.yctlw.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.ViewPagerSlide;

public class VideoReviseErrorFragment_ViewBinding implements Unbinder {
    private VideoReviseErrorFragment target;

    public VideoReviseErrorFragment_ViewBinding(VideoReviseErrorFragment target, View source) {
        this.target = target;

        target.videoChoiceViewPager = Utils.findRequiredViewAsType(source, R.id.video_choice_view_pager, "field 'videoChoiceViewPager'", ViewPagerSlide.class);
    }

    @Override
    public void unbind() {
        VideoReviseErrorFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.videoChoiceViewPager = null;
    }
}
