/*
 * Shows grade categories as a list in which the selected entry is drawn at 18sp, bold and in the
 * accent colour, while the rest are 16sp and normal. The selection is an index that convert
 * compares with each row's layout position. setSelectPosition changes it and redraws only when the
 * index really changes.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.GradeGson;

import java.util.List;

public class VideoClassifyAdapter extends BaseQuickAdapter<GradeGson,BaseViewHolder> {

    private int selectPosition;
    private Context context;

    public VideoClassifyAdapter(int layoutResId, List<GradeGson> data, int selectPosition, Context context) {
        super(layoutResId, data);
        this.selectPosition = selectPosition;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GradeGson item) {
        TextView videoClassifyListItemName = helper.getView(R.id.video_classify_list_name_item);
        // Both branches set colour, size and typeface, so a recycled row never keeps the selected
        // style.
        if (selectPosition == helper.getLayoutPosition()) {
            videoClassifyListItemName.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
            videoClassifyListItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            videoClassifyListItemName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            videoClassifyListItemName.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            videoClassifyListItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            videoClassifyListItemName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        videoClassifyListItemName.setText(item.name);
    }

    public void setSelectPosition(int selectPosition) {
        // Skips the full redraw when the same position is selected again.
        if (this.selectPosition != selectPosition) {
            this.selectPosition = selectPosition;
            notifyDataSetChanged();
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }
}
