/*
 * Lists connect-game levels with the same look for every row: open icon and blue background,
 * whatever the item holds. The label comes from the row's position, not from the ConnectPointList
 * data.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ConnectPointList;

public class ConnectGameHistoryPointAdapter extends BaseQuickAdapter<ConnectPointList, BaseViewHolder> {

    public ConnectGameHistoryPointAdapter() {
        super(R.layout.item_connect_game_point);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConnectPointList item) {

        helper.setImageResource(R.id.iv_status,R.drawable.translation_game_open);
        helper.setBackgroundRes(R.id.ll_content,R.drawable.translation_game_bule_bg);
        // Numbering uses the layout position plus one, so the first row reads 关卡1.
        helper.setText(R.id.tv_content, "关卡" + (helper.getLayoutPosition() + 1));
    }
}
