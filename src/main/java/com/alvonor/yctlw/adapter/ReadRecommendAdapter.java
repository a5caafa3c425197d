/*
 * Lists recommended readings, each labelled with its 1-based position and showing the course name.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ReadEntity;

import java.util.List;

public class ReadRecommendAdapter extends BaseQuickAdapter<ReadEntity.SimpleRead, BaseViewHolder> {

    public ReadRecommendAdapter(int layoutResId, List<ReadEntity.SimpleRead> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReadEntity.SimpleRead item) {
        // Position 0 shows "推荐1：".
        helper.setText(R.id.title_tv, "推荐" + (helper.getLayoutPosition() + 1) + "：");
        helper.setText(R.id.name_tv, item.getCourse_name());
    }
}
