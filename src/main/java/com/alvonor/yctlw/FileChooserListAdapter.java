/*
 * Supplies list rows for music entries, each showing the title, album, duration in seconds and
 * size, with a checkbox. Ticking a box adds the entry's URL and the entry itself to two parallel
 * selection lists, and unticking removes them; callers read both lists back through the getters.
 * Each row's check state is rebuilt from the URL list whenever the row is bound, so selections
 * survive row recycling while scrolling.
 */
package com.alvonor.yctlw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvonor.yctlw.utils.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class FileChooserListAdapter extends BaseAdapter {

	public static ArrayList<String> XLS_SUFFIX=new ArrayList<String>();
	static {
		XLS_SUFFIX.add(".xls");
		XLS_SUFFIX.add(".xlsx");
	}

	private List<MusicInfo> mFileLists;
	private LayoutInflater mLayoutInflater = null;
	private List<String> selectList=new ArrayList<String>();
	private List<MusicInfo> selectMusicInfo=new ArrayList<MusicInfo>();

	public FileChooserListAdapter(Context context, List<MusicInfo> list) {
		super();
		this.mFileLists = list;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mFileLists.size();
	}

	@Override
	public MusicInfo getItem(int index) {
		return mFileLists.get(index);
	}

	@Override
	public long getItemId(int positon) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a tag did not come from this method, so it is inflated fresh
		// instead of being cast to a ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.filechooser_gridview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MusicInfo musicInfo = getItem(position);
		holder.tvFileName.setText(musicInfo.getTitle());
		// Duration is divided by 1000 to give whole seconds, so a duration of 215000 is shown as
		// 215.
		holder.tvFileInfo.setText("专辑："+musicInfo.getAlbum() +"  时长："+musicInfo.getDuration()/1000+"秒  大小："+(float)(musicInfo.getSize() / 1024 / 1024)+"M");
		// Detach the recycled row's listener so restoring the check state does not alter the selection
		holder.tvSelect.setOnCheckedChangeListener(null);
		// Selection is matched by URL, so two entries that share a URL show the same check state.
		holder.tvSelect.setChecked(selectList.contains(musicInfo.getUrl()));
		holder.tvSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if(isChecked){
									// The URL list and the entry list are only changed together
									// here, which keeps them the same length and in the same
									// order.
									selectList.add(musicInfo.getUrl());
									selectMusicInfo.add(musicInfo);
								}else{
									selectList.remove(musicInfo.getUrl());
									// The entry is removed by equals on MusicInfo, and the URL by
									// string equality.
									selectMusicInfo.remove(musicInfo);
								}
							}
						});
		return convertView;
	}

	static class ViewHolder {

		public ViewHolder(View convertView) {
			tvFileInfo = (TextView) convertView.findViewById(R.id.tvFileInfo);
			tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
			tvSelect = (CheckBox) convertView.findViewById(R.id.tvSelect);
		}

		TextView tvFileInfo;
		TextView tvFileName;

		CheckBox tvSelect;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so a caller's changes also change which
	 * rows show as checked.
	 */
	public List<String> getSelectList() {
		return selectList;
	}

	public List<MusicInfo> getSelectMusicInfo() {
		return selectMusicInfo;
	}
}
