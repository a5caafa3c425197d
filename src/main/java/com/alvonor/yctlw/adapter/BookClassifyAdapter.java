/*
 * Renders PressGson categories as a single-choice list. The row at selectedPosition gets 18sp bold
 * coloured text and a visible marker, and every other row gets 16sp plain grey text. The first row
 * starts selected, and setSelectedPosition redraws every row only when the position actually
 * changes.
 */
package com.alvonor.yctlw.adapter;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.PressGson;

public class BookClassifyAdapter extends BaseQuickAdapter<PressGson, BaseViewHolder> {
	public BookClassifyAdapter() {
		super(R.layout.item_book_classify);
	}

	public int selectedPosition = 0;
	@Override
	public void convert(BaseViewHolder baseViewHolder, PressGson pressGson) {
		TextView tvClassifyName = baseViewHolder.getView(R.id.tv_classify_name);
		// Selection is matched by the holder's layout position, not by item identity.
		if (selectedPosition == baseViewHolder.getLayoutPosition()) {
			tvClassifyName.setTextColor(ContextCompat.getColor(mContext, R.color.color_12A8EB));
			tvClassifyName.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			tvClassifyName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			baseViewHolder.setGone(R.id.iv_select, true);
		} else {
			tvClassifyName.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray9));
			tvClassifyName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			tvClassifyName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			baseViewHolder.setGone(R.id.iv_select, false);
		}
		tvClassifyName.setText(pressGson.catname);
	}

	public void setSelectedPosition(int position) {
		// Choosing the row that is already selected does nothing, which avoids a full redraw.
		if (selectedPosition != position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
}
