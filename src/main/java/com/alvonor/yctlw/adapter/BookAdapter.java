/*
 * Renders GradeGson books as cards with a rounded cover, a name, an id, a source and a description
 * that can be collapsed to three lines. A card's check mark shows when its id is in selectedIds;
 * setSelectedIds replaces that list and redraws every row. The constructor flags decide once
 * whether the key-textbook toggle can appear. All four action views report taps through the
 * adapter's child-click listener.
 */
package com.alvonor.yctlw.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.tools.ScreenUtils;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.GradeGson;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class BookAdapter extends BaseQuickAdapter<GradeGson, BaseViewHolder> {
	public final boolean showSetImp;
	public final int bookMode;
	public List<String> selectedIds = new ArrayList<>();

	public BookAdapter(boolean showSetImp, int bookMode) {
		super(R.layout.item_book);
		this.showSetImp = showSetImp;
		this.bookMode = bookMode;
	}

	@Override
	public void convert(BaseViewHolder baseViewHolder, GradeGson gradeGson) {
		baseViewHolder.addOnClickListener(R.id.iv_expand);
		baseViewHolder.addOnClickListener(R.id.tv_book_edit);
		baseViewHolder.addOnClickListener(R.id.tv_book_look);
		baseViewHolder.addOnClickListener(R.id.tv_set_imp_book);
		// The edit button is hidden on every row, whatever the data.
		baseViewHolder.setGone(R.id.tv_book_edit, false);
		// The key-textbook toggle shows only when showSetImp is true and bookMode is 2; its label
		// offers to cancel when is_imp is 1 and to set otherwise.
		baseViewHolder.setGone(R.id.tv_set_imp_book, showSetImp && bookMode == 2);
		baseViewHolder.setText(R.id.tv_set_imp_book, gradeGson.is_imp == 1 ? mContext.getString(R.string.cancel_key_textbooks) : mContext.getString(R.string.set_up_key_textbooks));

		ImageView ivBookCover = baseViewHolder.getView(R.id.iv_book_cover);
		TextView tvContent = baseViewHolder.getView(R.id.tv_content);

		// Covers are disk-cached in both source and transformed form, with corners rounded by 4dp
		// converted to pixels for the screen density.
		Glide.with(mContext).load(gradeGson.cover).apply(new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new RoundedCorners(ScreenUtils.dip2px(mContext, 4f)))
				.error(R.drawable.default_error_image)
		).into(ivBookCover);
		baseViewHolder.setText(R.id.tv_book_name, gradeGson.name);
		baseViewHolder.setText(R.id.tv_book_num, mContext.getString(R.string.textbook_id) + gradeGson.id);
		baseViewHolder.setText(R.id.tv_content, gradeGson.description);
		// The expand arrow shows only when the description has 60 or more characters, so 59
		// characters hide it; description must not be null here.
		if (gradeGson.description.length() >= 60) {
			baseViewHolder.setGone(R.id.iv_expand, true);
		} else {
			baseViewHolder.setGone(R.id.iv_expand, false);
		}
		// The expanded state is read from the item, so it stays with the data when views are
		// recycled; collapsed rows are capped at three lines.
		if (gradeGson.isExpand) {
			tvContent.setMaxLines(Integer.MAX_VALUE);
			baseViewHolder.setImageResource(R.id.iv_expand, R.drawable.ic_class_top_arrow);
		} else {
			tvContent.setMaxLines(3);
			baseViewHolder.setImageResource(R.id.iv_expand, R.drawable.ic_bottom_arrow);
		}
		// A row is checked only if its id string is equal to an entry in selectedIds.
		if (selectedIds.contains(gradeGson.id)) {
			baseViewHolder.setVisible(R.id.iv_check_book, true);
		} else {
			baseViewHolder.setVisible(R.id.iv_check_book, false);
		}
		baseViewHolder.setText(R.id.tv_form, gradeGson.ref);
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list appear after the next
	 * redraw.
	 */
	public void setSelectedIds(List<String> ids) {
		this.selectedIds = ids;
		notifyDataSetChanged();
	}
}
