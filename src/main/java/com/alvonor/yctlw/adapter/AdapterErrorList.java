/*
 * Renders ErrorEntity rows with a title, a state marker, an action button whose label and colour
 * depend on is_right, and an optional analysis button. filterType is changed through
 * setFilterType, which redraws every row; it decides whether each row's background shows, based on
 * is_right. subjectCode is fixed at construction and decides whether the analysis button can show
 * at all. Taps on the analysis and action buttons are registered for the adapter's child-click
 * listener.
 */
package com.alvonor.yctlw.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ErrorEntity;

import java.util.List;

public class AdapterErrorList extends BaseQuickAdapter<ErrorEntity, BaseViewHolder> {

    public int filterType;
    public String subjectCode;

    public AdapterErrorList(@Nullable List<ErrorEntity> data, String subjectCode) {
        super(R.layout.adapter_error_list, data);
        this.subjectCode = subjectCode;
    }

    @Override
    public void convert(BaseViewHolder holder, ErrorEntity item) {
        // setGone shows a view when its flag is true: filterType 0 shows error_item_bg on every
        // row, 1 only where is_right is 0, and any other value only where is_right is 1.
        if (filterType == 0) {
            holder.setGone(R.id.error_item_bg, true);
        } else if (filterType == 1) {
            holder.setGone(R.id.error_item_bg, item.is_right == 0);
        } else {
            holder.setGone(R.id.error_item_bg, item.is_right == 1);
        }
        holder.addOnClickListener(R.id.error_analysis).addOnClickListener(R.id.error_update);

        // Subject codes 0301 and 0307 never show the analysis button; other subjects show it only
        // when parse text is present.
        if (subjectCode.equals("0301") || subjectCode.equals("0307")) {
            holder.setGone(R.id.error_analysis, false);
        } else {
            holder.setGone(R.id.error_analysis, !TextUtils.isEmpty(item.parse));
        }

        // Only the text before the first '|' is shown, so "Q1|extra" shows "Q1", and a title
        // without '|' shows in full.
        holder.setText(R.id.error_name, item.title.split("\\|")[0]);
        // Rows with is_right 1 show the state marker and turn the action button into a red delete
        // button; all other rows get a go-update label in the main colour.
        holder.setGone(R.id.error_state, item.is_right == 1);
        if (item.is_right == 1) {
            holder.setText(R.id.error_update, mContext.getString(R.string.delete));
            holder.setTextColor(R.id.error_update, ContextCompat.getColor(mContext, R.color.red));
        } else {
            holder.setText(R.id.error_update, mContext.getString(R.string.go_update));
            holder.setTextColor(R.id.error_update, ContextCompat.getColor(mContext, R.color.mainColor));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setFilterType(int filterType) {
        this.filterType = filterType;
        notifyDataSetChanged();
    }
}
