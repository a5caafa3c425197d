/*
 * Turns each error entry into one line of coloured HTML text in a TextView. Each entry is an
 * ArrayList: element 0 is a key into the shared map for a label, element 2 is the text in
 * question, and element 3, when present, is the suggested replacement.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OralResultDetailErrorAdapter extends BaseAdapter {
	private Context context;
	private List<?> errors;
	private Map<String, String> map;

	public OralResultDetailErrorAdapter(List<?> errors, Context context, Map<String, String> map) {
		this.errors = errors;
		this.context = context;
		this.map = map;
	}

	@Override
	public int getCount() {
		// A null error list yields zero rows.
		return errors != null ? errors.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.oral_result_detail_error_adapter, parent, false);
			holder.errorTv = (TextView) convertView.findViewById(R.id.oral_result_detail_error_adapter_error);
			convertView.setTag(holder);
		} else holder = (HolderView) convertView.getTag();
		// Each error must be an ArrayList with at least three elements, because element 2 is read
		// in both branches; element 1 is never read.
		ArrayList objects = (ArrayList) errors.get(position);
		String htmlStr;
		// With four or more elements the line reads label, "建议将" (suggest changing), element 2,
		// "改为" (to), element 3. With fewer, the line is only the label followed by element 2.
		if (objects.size() >= 4) {
			htmlStr = Utils.colorHtml5("999999", map.get(objects.get(0)))
				+ "建议将"
				+ Utils.colorHtml5("21B0FF", (String) objects.get(2))
				+ "改为"
				+ Utils.colorHtml5("21B0FF", (String) objects.get(3));
		} else htmlStr = Utils.colorHtml5("999999", map.get(objects.get(0)))
			+ Utils.colorHtml5("21B0FF", (String) objects.get(2));
		// From API 24 the overload that takes flags is used; older versions use the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			holder.errorTv.setText(Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_COMPACT));
		} else holder.errorTv.setText(Html.fromHtml(htmlStr));
		return convertView;
	}

	class HolderView {
		TextView errorTv;
	}
}
