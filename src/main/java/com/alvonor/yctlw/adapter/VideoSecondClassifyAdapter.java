/*
 * Lists second-level units as text rows. Rows with id "-1", or named 填空题 or 选择题, are hidden. Every
 * other row shows its unit name, drawn larger, bold and in the S21B0FF colour when its id equals
 * the stored `id`. `setId` only stores the id, so the caller must refresh the adapter for the
 * highlight to change.
 */
package com.alvonor.yctlw.adapter;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.VideoCoverEntity;

import java.util.List;

public class VideoSecondClassifyAdapter extends BaseQuickAdapter<VideoCoverEntity.Unit, BaseViewHolder> {
    private String id;

    public VideoSecondClassifyAdapter(int layoutResId, List<VideoCoverEntity.Unit> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoCoverEntity.Unit item) {
        TextView  tv = helper.getView(R.id.video_classify_list_name_item);
        // `getId()` and `getUnit_name()` are dereferenced, so null values throw. Hidden rows still
        // hold their positions in the list.
        if (!item.getId().equals("-1") && !item.getUnit_name().equals("填空题") && !item.getUnit_name().equals("选择题")) {
            // Until setId is called, `id` is null and equals returns false, so no row is
            // highlighted.
            if (item.getId().equals(id)) {
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.S21B0FF));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else {
                // Colour, size and typeface are reset on every bind because row views are
                // recycled; otherwise a reused row could stay bold.
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray5));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            tv.setText(item.getUnit_name());
            tv.setVisibility(View.VISIBLE);
        }else {
            tv.setVisibility(View.GONE);
        }

    }

    public void setId(String id) {
        this.id = id;
    }
}
