/*
 * Shows each LrcTimeItem's content in the title text view of the given row layout.
 * BaseQuickAdapter handles inflation and holder reuse.
 */
package com.alvonor.yctlw.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.lrc.LrcTimeItem;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class SilentFillQuestionLrcAdapter extends BaseQuickAdapter<LrcTimeItem, BaseViewHolder> {
    public SilentFillQuestionLrcAdapter(@LayoutRes int layoutResId, @Nullable List<LrcTimeItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LrcTimeItem item) {

        // Uses Utils.getOriSpanned rather than the getSpanned used by the plain lyric list, so the
        // content is styled by that other helper.
        helper.setText(R.id.silent_fill_question_lrc_adapter_title_tv, Utils.getOriSpanned(item
        .content));
    }
}
