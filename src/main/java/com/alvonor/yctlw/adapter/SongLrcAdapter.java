/*
 * Binds lyric lines to list rows. Only the row whose position equals lrcPosition is enlarged and
 * colored, and only that row can show a second line chosen by vice_lrc_type. Callers move the
 * highlight or switch the second line through the two setters, and each setter rebinds every row.
 */
package com.alvonor.yctlw.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class SongLrcAdapter extends BaseQuickAdapter<DubLrcEntity.TimeBean, BaseViewHolder> {
    private static final String mHighLightColor = "#FF3030";
    private static final int mHighLightSize = 20;

    private static final String mOrdinaryColor = "#696969";
    private static final int mOrdinarySize = 14;

    /**
     * Layout position of the row drawn as current; every bind compares it with getLayoutPosition.
     */
    private int lrcPosition;
    /**
     * 0 hides the second line, 1 shows getMake, and any other value shows getComment; it starts at
     * 0.
     */
    private int vice_lrc_type;

    public SongLrcAdapter(int layoutResId, List<DubLrcEntity.TimeBean> data, int lrcPosition) {
        super(layoutResId, data);
        this.lrcPosition = lrcPosition;
    }


    @Override
    protected void convert(BaseViewHolder helper, DubLrcEntity.TimeBean item) {
        TextView tv = helper.getView(R.id.song_lrc_item_tv);

        if (lrcPosition == helper.getLayoutPosition()) {
            // A current line with no English text keeps the ordinary size but still takes the
            // highlight color.
            if (TextUtils.isEmpty(item.getEn())) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mOrdinarySize);
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mHighLightSize);
            }
            tv.setTextColor(Color.parseColor(mHighLightColor));

            String vice_str = "";
            switch (vice_lrc_type) {
                case 0:
                    helper.setGone(R.id.song_vice_lrc_item_tv, false);
                    break;
                default:
                    if (vice_lrc_type == 1) {
                        vice_str = item.getMake();
                    } else {
                        vice_str = item.getComment();
                    }
                    // An empty make or comment hides the second line rather than showing a blank
                    // one.
                    if (TextUtils.isEmpty(vice_str)) {
                        helper.setGone(R.id.song_vice_lrc_item_tv, false);
                    } else {
                        helper.setGone(R.id.song_vice_lrc_item_tv, true);
                        helper.setText(R.id.song_vice_lrc_item_tv, vice_str);
                    }
                    break;
            }

        } else {
            // Rows are recycled, so every non-current row must reset the size, color and
            // second-line visibility that an earlier highlighted bind may have left.
            helper.setGone(R.id.song_vice_lrc_item_tv, false);
            tv.setTextColor(Color.parseColor(mOrdinaryColor));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mOrdinarySize);

        }

        // Empty text shows as an ellipsis; otherwise the English text goes through
        // Utils.getSpanned with a fixed accent color.
        tv.setText(TextUtils.isEmpty(item.getEn()) ? "..." : Utils.getSpanned(item.getEn(), true, "#21B0FE", true));

    }

    public void setLrcPosition(int lrcPosition) {
        this.lrcPosition = lrcPosition;
        // Rebinds all rows so the old highlighted row is reset and the new one is enlarged.
        notifyDataSetChanged();
    }

    public void setVice_lrc_type(int vice_lrc_type) {
        this.vice_lrc_type = vice_lrc_type;
        notifyDataSetChanged();
    }
}
