/*
 * Binds each VipExplain item to a row: its name goes into the title view, and its explanation is
 * passed through Utils.getSpanned into the body view. The caller supplies the row layout, which
 * must contain both view ids.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.PayVipDialog;

import java.util.List;

public class PayVipExplainAdapter extends BaseQuickAdapter<PayVipDialog.VipExplain, BaseViewHolder> {
	public PayVipExplainAdapter(int layoutResId, List<PayVipDialog.VipExplain> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, PayVipDialog.VipExplain item) {
		helper.setText(R.id.pay_vip_explain_title_tv, item.getName());
		helper.setText(R.id.pay_vip_explain_tv, Utils.getSpanned(item.getExplain(), false, "", false));
	}
}
