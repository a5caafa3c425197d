/*
 * Binds vertical video items through BaseQuickAdapter, which inflates the given layout for each
 * item; convert sets nothing, so rows show only what that layout itself contains.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.entity.VerticalVideoEntity;

import java.util.List;

public class VerticalPlayVideoAdapter extends BaseQuickAdapter<VerticalVideoEntity.Video,BaseViewHolder> {
    public VerticalPlayVideoAdapter(int layoutResId, List<VerticalVideoEntity.Video> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VerticalVideoEntity.Video item) {
    }
}
