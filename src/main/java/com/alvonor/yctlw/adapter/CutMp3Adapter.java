/*
 * Binds each cut-audio entry to a row that shows its course name and a cutting status label.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.CutMp3Entity;

import java.util.List;

public class CutMp3Adapter extends BaseQuickAdapter<CutMp3Entity.ListBean, BaseViewHolder> {


    public CutMp3Adapter(int layoutResId, List<CutMp3Entity.ListBean> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, CutMp3Entity.ListBean item) {
        helper.setText(R.id.cut_name, item.getCourse_name());
        // getCur_mp3 1 shows '未裁剪' in red, 2 shows '已裁剪' in mainColor, and any other value shows
        // '裁剪中' in A2.
        if (item.getCur_mp3() == 1) {
            helper.setText(R.id.cut_type_bt, "未裁剪");
            helper.setTextColor(R.id.cut_type_bt, ContextCompat.getColor(mContext, R.color.red));
        } else if (item.getCur_mp3() == 2) {
            helper.setText(R.id.cut_type_bt, "已裁剪");
            helper.setTextColor(R.id.cut_type_bt, ContextCompat.getColor(mContext, R.color.mainColor));
        } else {
            helper.setText(R.id.cut_type_bt, "裁剪中");
            helper.setTextColor(R.id.cut_type_bt, ContextCompat.getColor(mContext,  R.color.A2));
        }
    }
}
