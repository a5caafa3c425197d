/*
 * Lists entries as phone numbers, taken through UserUtil.getPhone, shown masked, each with a
 * delete button that reports clicks to the adapter's child click listener.
 */
package com.alvonor.yctlw.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.UserUtil;

import java.util.List;

public class LoginAutoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    /**
     * Kept for callers only: convert never reads it, and setSelectedPosition does not rebind rows.
     */
    public int selectedPosition;

    public LoginAutoAdapter(@Nullable List<String> data) {
        super(R.layout.adapter_login_auto,data);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        String phone = UserUtil.getPhone(item);
        helper.addOnClickListener(R.id.phone_delete_iv);
        // Keeps the first three and last four characters; for example, "13812345678" becomes
        // "138****5678". The phone must have at least four characters, or substring throws.
        helper.setText(R.id.phone_tv,phone.substring(0,3)+"****"+phone.substring(phone.length()-4));
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
