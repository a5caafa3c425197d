/*
 * Binds each ReadEntity to a row showing its course name and a button label chosen by the parent
 * book id: "阅读" for "336", "听力" for any other value.
 */
package com.alvonor.yctlw.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ReadEntity;

import java.util.List;

public class ReadListDialogAdapter extends BaseQuickAdapter<ReadEntity, BaseViewHolder> {

    private final String bookParentId;

    public ReadListDialogAdapter(int layoutResId, List<ReadEntity> data, String bookParentId) {
        super(layoutResId, data);
        this.bookParentId = bookParentId;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReadEntity item) {
        helper.setText(R.id.read_name_tv, item.getCourse_name());
        // With the literal first, a null bookParentId takes the else branch instead of throwing.
        if ("336".equals(bookParentId)) {
            helper.setText(R.id.read_state_bt, "阅读");
        } else {
            helper.setText(R.id.read_state_bt, "听力");
        }
    }
}
