/*
 * Lists connect-game levels and picks each row's look from the item's isComplete flag. The label
 * is built from the row's layout position, so rows are numbered from 1 in display order.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ConnectPointList;

public class ConnectGameNewPointAdapter extends BaseQuickAdapter<ConnectPointList, BaseViewHolder> {

    public ConnectGameNewPointAdapter() {
        super(R.layout.item_connect_game_point);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConnectPointList item) {

        // Complete levels get the open icon on green; the rest get the closed icon on blue.
        if (item.isComplete) {
            helper.setImageResource(R.id.iv_status,R.drawable.translation_game_open);
            helper.setBackgroundRes(R.id.ll_content,R.drawable.translation_game_green_bg);
        }else{
            helper.setImageResource(R.id.iv_status,R.drawable.translation_game_close);
            helper.setBackgroundRes(R.id.ll_content,R.drawable.translation_game_bule_bg);
        }

        helper.setText(R.id.tv_content, "关卡" + (helper.getLayoutPosition() + 1));
    }
}
