/*
 * Lists sentence correction results. Each row shows an original and a corrected text, and nests a
 * MyListView whose rows come from OralResultDetailErrorAdapter, built from that row's errors and
 * the map shared by the outer adapter. initData swaps in a new result list and redraws.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.OralDetailEntity;
import com.alvonor.yctlw.views.MyListView;

import java.util.List;
import java.util.Map;

public class OralResultDetailAdapter extends BaseAdapter {
	private Context context;
	private List<OralDetailEntity> detailEntities;
	/**
	 * Passed unchanged to every nested error adapter, which looks up error labels in it.
	 */
	private Map<String, String> map;

	public OralResultDetailAdapter(List<OralDetailEntity> detailEntities, Context context, Map<String, String> map) {
		this.detailEntities = detailEntities;
		this.context = context;
		this.map = map;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not asked for a row while the list is null.
		return detailEntities != null ? detailEntities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return detailEntities != null ? detailEntities.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.oral_result_detail_adapter, parent, false);
			holder.correctTv = (TextView) convertView.findViewById(R.id.oral_result_detail_adapter_correct);
			holder.originTv = (TextView) convertView.findViewById(R.id.oral_result_detail_adapter_origin);
			holder.listView = (MyListView) convertView.findViewById(R.id.oral_result_detail_adapter_list);
			holder.bg = (LinearLayout) convertView.findViewById(R.id.oral_result_detail_adapter_origin_bg);
			convertView.setTag(holder);
		} else holder = (HolderView) convertView.getTag();
		OralDetailEntity oralDetailEntity = detailEntities.get(position);
		holder.originTv.setText(oralDetailEntity.origin);
		holder.correctTv.setText(oralDetailEntity.correct);
		ViewGroup.LayoutParams layoutParams = holder.bg.getLayoutParams();
		// The origin background block is hidden when the entry has no errors; errors must not be
		// null, since size() is called on it.
		if (oralDetailEntity.errors.size() == 0)
			holder.bg.setVisibility(View.GONE);
		else holder.bg.setVisibility(View.VISIBLE);
		holder.bg.setLayoutParams(layoutParams);
		// A new nested adapter is built on every bind, so a recycled row never shows another
		// entry's errors.
		holder.listView.setAdapter(new OralResultDetailErrorAdapter(oralDetailEntity.errors, context, map));
		return convertView;
	}

	/**
	 * Replaces the whole list and redraws, and a null list shows as empty.
	 */
	public void initData(List<OralDetailEntity> detailEntities) {
		this.detailEntities = detailEntities;
		notifyDataSetChanged();
	}

	class HolderView {
		MyListView listView;
		TextView correctTv, originTv;
		LinearLayout bg;
	}
}
