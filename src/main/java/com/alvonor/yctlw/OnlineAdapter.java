/*
 * Backs a ListView with a flattened tree of online folders and tracks, drawing folder rows and
 * track rows as two view types. copyGroupList holds every node and groupList holds only the
 * visible rows; each expand or collapse flips a node's isExpend, then TreeHelper.doExpendMenu
 * rebuilds groupList from copyGroupList before notifyDataSetChanged runs. Tapping a track hands
 * its folder's tracks to MusicPlayService and marks it selected. It then plays or caches the mp3
 * through DownMusicManager, or opens an activity chosen by the track's fields. Highlighting
 * compares rows with the playing track and with MusicPlayService's fragment id, so only the
 * adapter whose fragmentId matches shows it.
 */
package com.alvonor.yctlw;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.fragments.MusicFragment;
import com.alvonor.yctlw.interances.OnFaceToFaceListener;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.tree.MenuNode;
import com.alvonor.yctlw.tree.TreeHelper;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.views.MessageDialog;

import java.io.File;
import java.util.ArrayList;

public class OnlineAdapter extends BaseAdapter {

	private MusicFragment mFragment;
	private int                       fragmentId;
	private String                    pid;
	private MusicBean playMusic;
	/**
	 * Rows actually shown; getCount, getItem and getItemViewType all read this list, never
	 * copyGroupList.
	 */
	private ArrayList<MenuNode> groupList     = new ArrayList<>();
	/**
	 * Full node list, replaced by reference in setDatas; it starts empty, so the constructor's
	 * doExpendMenu yields no rows until setDatas is called.
	 */
	private ArrayList<MenuNode> copyGroupList = new ArrayList<>();
	private LayoutInflater mInflater;
	/**
	 * Forwards the MusicBean that getMusicView stored as the star icon's tag;
	 * setOnFaceToFaceListener must have run first, because the listener is called directly.
	 */
	private View.OnClickListener mFavoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MusicBean musicBean = (MusicBean) v.getTag();
			onFaceToFaceListener.onClicked(musicBean);
		}
	};
	/**
	 * 是否自动展开当前播放歌曲所在的文件夹。<br />
	 * 展开并显示该文件夹后变false。
	 */
	private boolean menuOpen = true;
	private boolean listOpen = true;
	private View empty;
	private DownMusicManager mDownManager;
	private OnFaceToFaceListener onFaceToFaceListener;
	/**
	 * Download button handler; the view is disabled up front, and getMusicView enables it again
	 * when the row is rebound while the track has no downloadEntity.
	 */
	private View.OnClickListener mDownClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.setEnabled(false);
			MenuNode menu= (MenuNode) v.getTag();
			if (menu == null
					|| TextUtils.isEmpty(menu.music.getFileurl())) {
				Toast.makeText(mFragment.getActivity(), "地址有误无法下载", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// A cached entry is left alone when updatetime equals the fixed value or equals the
			// entity's state, the same test onItemClick uses to decide the local copy can be
			// played.
			if (menu.music.downloadEntity != null) {
				if ("1497801600".equals(menu.music.updatetime)) {
					return;
				}
				if (!TextUtils.isEmpty(menu.music.downloadEntity.getState()) && menu.music.downloadEntity.getState().equals(menu.music.updatetime)) {
					return;
				}
			}
			// The progress label is looked up in the button's parent row so startDownMusic2 can
			// write progress into that row.
			TextView progress = (TextView) ((View) v.getParent()).findViewById(R.id.down_progress);
			mDownManager.startDownMusic2(menu.music, menu.pId, progress);
		}
	};
	private View.OnClickListener mItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MenuNode menu = (MenuNode) v.getTag();
			MusicBean music = menu.music;
			// Track rows set the playlist and play state; folder rows only change expansion.
			if (!menu.isMenu) {
				pid = menu.pId;
				playMusic = music;
				// The playlist is built from the full copyGroupList, so tracks under the same
				// parent id are included even while their rows are hidden.
				MusicPlayService.setMusicList(TreeHelper.getMusicList(copyGroupList, pid + ""), fragmentId, mFragment.getContext());
				initData(music);
				if (music != null) {
					// Checks run in order: mp3 file URL, then ensongurl, then question_type 4 or
					// 5, 2, 3; any other type only updates the playlist and selection.
					if (!TextUtils.isEmpty(music.getFileurl()) && music.getFileurl().contains(".mp3")) {
						onItemClick(music, menu.pId, (TextView) v.findViewById(R.id.down_progress));
					} else if (!TextUtils.isEmpty(music.getEnsongurl())) {
						if (music != null) {
							// Repeat mode is ended and the current track paused before the reading
							// activity opens.
							MusicUtil.exitRepeat(mFragment.getContext());
							MusicUtil.pausePlay(mFragment.getContext(), music);
						}
						StartIntentConfig
								.startToSpotReadActivity(mFragment.getContext(), music, "6", "");
					} else if (music.getQuestion_type().equals("4") ||
							music.getQuestion_type().equals("5")) {
						// The visible list is serialized and passed with the row position stored
						// under R.id.music_position.
						StartIntentConfig.startToClozeTestActivity(mFragment.getContext(), music
								.getId(), music.getTitle(), music.getQuestion_type(), GsonUtils
								.objectToString(groupList), (Integer) v.getTag(R.id.music_position), 1);
					} else if (music.getQuestion_type().equals("2")) {
						StartIntentConfig.startQuestionActivity(mFragment.getContext(), music
								.getId(), 1, music.getQuestion_type(), music.getTitle());
					} else if (music.getQuestion_type().equals("3")) {
						StartIntentConfig.startSilentFillActivity(mFragment.getContext(), music
								.getTitle(), music.getId(), 1, music.getQuestion_type());
					}
				}
			} else {
				// Top-level folders (pId "0") are toggled at once with no loading; the dialog
				// shows only for the node with id "-1" when checkWP reports false after the
				// rebuild.
				if ("0".equals(menu.pId)) {
					menu.isExpend = !menu.isExpend;
					TreeHelper.doExpendMenu(copyGroupList, groupList);
					notifyDataSetChanged();
					if (!TreeHelper.checkWP(copyGroupList)) {
						if ("-1".equals(menu.id)) {
							new MessageDialog(mFragment.getContext(), "请登录www.portal.example上传文件").show();
						}
					}
					return;
				}
				// Lazy loading: the first tap on a childless folder marks it initialised and
				// expanded and asks the fragment to fetch its contents; later taps only toggle
				// locally and scroll.
				if (!menu.isInit && !menu.children) {
					menu.isInit = true;
					menu.isExpend = true;
					mFragment.requestOnlineMusicList(menu);
				} else {
					if (menu.isExpend) {
						menu.isExpend = false;
					} else {
						menu.isExpend = true;
					}
					TreeHelper.doExpendMenu(copyGroupList, groupList);
					mFragment.listRoll(groupList);
					notifyDataSetChanged();
				}

			}
		}
	};

	public OnlineAdapter(MusicFragment fragment, ArrayList<MenuNode>
			datas, View emptyView, DownMusicManager downMusicManager, int
			fragmentId) {
		mFragment = fragment;
		empty = emptyView;
		mInflater = LayoutInflater.from(fragment.getActivity());
		mDownManager = downMusicManager;
		this.fragmentId = fragmentId;
		TreeHelper.doExpendMenu(copyGroupList, groupList);
	}

	/**
	 * Folder rows are highlighted when their id equals the parent_id of the playing track, taken
	 * from MusicPlayService or, failing that, the last tapped track.
	 */
	private View getMenuView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.online_group_item, null);
		}
		ImageView shouqi_img = (ImageView) convertView.findViewById(R.id.shouqi);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		ImageView upload = (ImageView) convertView.findViewById(R.id.upload);
		final MenuNode holder = getItem(position);
		MusicBean musicBean = MusicPlayService.getCurrentMusic(mFragment.getContext());
		if (musicBean == null) {
			musicBean = playMusic;
		}
		if (musicBean != null) {
			if (holder.id.equals(musicBean.parent_id) && fragmentId ==
					MusicPlayService.getFragmentId()) {
				title.setTextColor(ContextCompat.getColor(mFragment.getContext
						(), R.color.list_item_text_color_2));
				// While menuOpen is true, the folder holding the playing track is expanded once;
				// menuOpen is cleared right after, so a later collapse is not undone on redraw.
				if (!holder.isExpend && menuOpen) {//动态判断，在线歌曲的新文件夹第一次加载时，设置true为展开，设置false为不展开，并且下次就不再展开了。
					holder.isExpend = true;
					TreeHelper.doExpendMenu(copyGroupList, groupList);
					notifyDataSetChanged();
				}
				mFragment.listRoll(groupList);
				menuOpen = false;
			} else {
				title.setTextColor(ContextCompat.getColor(mFragment
						.getContext(), R.color.title_bar_bg_color));
			}
		} else {
			title.setTextColor(ContextCompat.getColor(mFragment
					.getContext(), R.color.title_bar_bg_color));
		}
		if (holder.isExpend) {
			shouqi_img.setImageResource(R.drawable.listzhankai);
		} else {
			shouqi_img.setImageResource(R.drawable.listshouqi);
		}
		// Opens the file chooser in mode 1 with this folder's id as unitid; the listener captures
		// this row's node, so it is recreated on every bind.
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mFragment.getContext(),
						FileChooserListActivity.class);
				intent.putExtra("fileChooserType", 1);
				intent.putExtra("unitid", holder.id);
				mFragment.getContext().startActivity(intent);
			}
		});
		title.setText(holder.name);
		convertView.setOnClickListener(mItemClick);
		convertView.setTag(holder);
		// Position is stored under a separate key because the plain tag already holds the node.
		convertView.setTag(R.id.music_position, position);
		return convertView;

	}

	private View getMusicView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.online_list_item, null);
		}
		MenuNode holder = getItem(position);
		MusicBean bean = holder.music;
		//高亮正在播放的
		MusicBean playMusic = this.playMusic;
		// Track highlight uses only this.playMusic, set by initData, not the service's current
		// track.
		if (bean != null && playMusic != null) {
			if (bean.getId().equals(playMusic.getId()) && fragmentId ==
					MusicPlayService.getFragmentId()) {
				TextView title = (TextView) convertView.findViewById(R.id
						.title);
				title.setTextColor(mFragment.getResources().getColor(R
						.color.list_item_text_color_2));
			} else {
				TextView title = (TextView) convertView.findViewById(R.id
						.title);
				title.setTextColor(mFragment.getResources().getColor(R
						.color.text_gray5));
			}
		} else {
			TextView title = (TextView) convertView.findViewById(R.id
					.title);
			title.setTextColor(mFragment.getResources().getColor(R.color
							.text_gray5));
		}
		((TextView) convertView.findViewById(R.id.title)).setText(holder
				.name);
		//收藏按钮
		ImageView xing_img = (ImageView) convertView.findViewById(R.id.xing_img);
		xing_img.setOnClickListener(mFavoClick);
		xing_img.setTag(holder.music);
		xing_img.setEnabled(true);
		convertView.setOnClickListener(mItemClick);
		convertView.setTag(holder);
		//将position存入convertView
		convertView.setTag(R.id.music_position, position);
		//下载
		TextView download = (TextView) convertView
				.findViewById(R.id.down_progress);
		ImageView download_img = (ImageView) convertView
				.findViewById(R.id.down_img);
		//保存下载数据
		download_img.setTag(holder);
		download.setTag(holder);
		// Progress is a fraction of 1: 0.37 shows "37%", and a null progress counts as complete
		// and shows "100%".
		if (holder.music.downloadEntity != null) {
			Float progress = holder.music.downloadEntity.getProgress();
			if (progress == null) {
				progress = 1f;
			}
			download.setText((int) (100 * progress) + "%");
			download.setEnabled(false);
		} else {
			download.setText(0 + "%");
			download.setEnabled(true);
			download_img.setEnabled(true);
			download_img.setOnClickListener(mDownClick);
			download.setOnClickListener(mDownClick);
		}
		return convertView;
	}

	/**
	 * Refreshes node state on the visible list only, then redraws.
	 */
	public void initAdapter() {
		TreeHelper.refreshMenuNodes(groupList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Showing or hiding the empty view is a side effect of every count query the ListView
		// makes.
		if (groupList != null && groupList.size() > 0) {
			empty.setVisibility(View.GONE);
			return groupList.size();
		} else {
			empty.setVisibility(View.VISIBLE);
			return 0;
		}
	}

	@Override
	public MenuNode getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (groupList != null && groupList.size() > position) {
			return groupList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Folders are type 1 and tracks take BaseAdapter's default 0, matching the two types
		// declared above so recycled views keep the right layout.
		MenuNode holder = groupList.get(position);
		if (holder.isMenu) {
			return 1;
		}
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			return getMenuView(position, convertView, parent);
		} else {
			return getMusicView(position, convertView, parent);
		}
	}

	/**
	 * Stores datas itself as the full list and rebuilds the visible rows; nothing here redraws, so
	 * the caller must notify the adapter afterwards.
	 */
	public void setDatas(ArrayList<MenuNode> datas) {
		// A null list empties the visible rows first.
		if (datas == null && groupList != null) {
			groupList.clear();
		}
		TreeHelper.refreshMenuNodes(datas);
		if (groupList != null) {
			copyGroupList = datas;
			TreeHelper.doExpendMenu(copyGroupList, groupList);
		} else {
			groupList = datas;
		}
	}


	/**
	 * Marks exactly one visible track as selected when this adapter owns playback, for example id
	 * 12 selects only the node whose music id is 12; otherwise every visible track is deselected.
	 */
	public void initData(MusicBean music) {
		this.playMusic = music;
		if (MusicPlayService.getFragmentId() == fragmentId) {
			if (groupList != null && music != null) {
				for (MenuNode node : groupList) {
					if (node.music != null) {
						if (node.music.getId().equals(music.getId())) {
							node.music.setSelected(true);
						} else {
							node.music.setSelected(false);
						}
					}
				}
			}
		} else {
			for (MenuNode node : groupList) {
				if (node.music != null) {
					node.music.setSelected(false);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Sent only from onItemClick's cached-file branch; nothing is sent if the application context
	 * is null.
	 */
	public void sendOnItemListenerBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.yctlw.ycwy.onlineadapter.ITEM_CILC");
		Context context = mFragment.getActivity().getApplicationContext();
		if (context == null) {
			return;
		}
		context.sendBroadcast(intent);
	}

	public void setOnFaceToFaceListener(OnFaceToFaceListener listener) {
		this.onFaceToFaceListener = listener;
	}

	/**
	 * Expands and scrolls to the first visible folder whose id matches the track's parent_id, then
	 * redraws whether or not one was found.
	 */
	public void setMenuOpen(boolean menuOpen, MusicBean playMusic) {
		this.menuOpen = menuOpen;
		if (playMusic != null && groupList != null) {
			for (MenuNode menuNode : groupList) {
				if (menuNode.id.equals(playMusic.parent_id)) {
					menuNode.isExpend = true;
					TreeHelper.doExpendMenu(copyGroupList, groupList);
					mFragment.listRoll(groupList);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}


	/**
	 * listView 点击事件
	 */
	public void onItemClick(MusicBean music, String pid, TextView progress) {
		if (music != null && music.downloadEntity == null && !TextUtils.isEmpty(music.getFileurl())) {
			Toast.makeText(mFragment.getContext(), "正在缓存,请稍等", Toast.LENGTH_SHORT).show();
			mDownManager.startDownMusic2(music, pid, progress);
		} else {
			String fileurl = music.downloadEntity.getFileurl();
			File file = new File(fileurl);
			if (file.exists()) {
				if ("1497801600".equals(music.updatetime)) {
					MusicUtil.startPlay(mFragment.getActivity(), music);
					MusicUtil.saveLastedMusic(mFragment.getContext(), music);
				} else if (TextUtils.isEmpty(music.downloadEntity
						.getState())) {

					Toast.makeText(mFragment.getContext(), "在线文件已更新,重新缓存中...", Toast
							.LENGTH_SHORT).show();
					mDownManager.startDownMusic2(music, pid, progress);
				} else if (music.updatetime.equals(music.downloadEntity
						.getState())) {
					MusicUtil.startPlay(mFragment.getActivity(), music);
					MusicUtil.saveLastedMusic(mFragment.getContext(), music);
				} else {
					Toast.makeText(mFragment.getContext(), "在线文件已更新,重新缓存中...", Toast
							.LENGTH_SHORT).show();
					mDownManager.startDownMusic2(music, pid, progress);
				}
			} else {
				Toast.makeText(mFragment.getContext(), "未找到本地文件,重新缓存中...", Toast
						.LENGTH_SHORT).show();
				mDownManager.startDownMusic2(music, pid, progress);
			}
			// Reached only after the cached-file checks, never after the first-time download.
			sendOnItemListenerBroadcast();
		}
	}

	public void addMusicList(String s, ArrayList<MusicBean> musicBeens) {
	}
}
