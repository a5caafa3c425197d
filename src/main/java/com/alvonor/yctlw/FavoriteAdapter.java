/*
 * Lists MusicBean rows for a MusicFragment in one of two modes chosen by flag: 0 removes a tapped
 * item from favorites, and 1 removes it from the recently played table and shows a star icon per
 * row. getView binds each row and tags its views with that row's bean, which the three click
 * listeners read back to find their item. A row click hands the whole list to MusicPlayService,
 * then either plays the bean or starts a download if it only has a remote URL. initData marks the
 * track now playing as selected, but only when the service's fragment id equals this adapter's id,
 * and getView colors that title.
 */
package com.alvonor.yctlw;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.dao.LastedEntityDao;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.fragments.MusicFragment;
import com.alvonor.yctlw.interances.OnFaceToFaceListener;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.utils.MusicUtil;

import java.util.ArrayList;

public class FavoriteAdapter extends BaseAdapter{

	private LayoutInflater mInflater;	
	private ArrayList<MusicBean> mList;	
	private View emptyView;	
	private ImageView xing;
	private ImageView close;
	private OnFaceToFaceListener onFaceToFaceListener;
	private TextView title;
	private Handler mPlayHandler;
	private MusicFragment fragment;

	private int fragmentId;
	
	/**
	 * Forwards the bean tagged on the star view to onFaceToFaceListener, so
	 * setOnFaceToFaceListener has to be called before a star can be tapped (stars are visible only
	 * when flag is 1).
	 */
	private View.OnClickListener mFavoClick= new View.OnClickListener() {			
		@Override
		public void onClick(View v) {			
			onFaceToFaceListener.onClicked((MusicBean) v.getTag());
		}
	};
	
	private DownMusicManager downMusicManager;	
	//0 喜欢列表  1 最近播放
	public FavoriteAdapter(MusicFragment fragment,ArrayList<MusicBean> list ,View view , int flag,Handler playHandler, int id, DownMusicManager downMusicManager){
		this.fragment = fragment;
		this.mList = list;
		this.emptyView = view;
		this.flag = flag;
		this.mPlayHandler = playHandler;
		this.fragmentId = id;
		mInflater = LayoutInflater.from(fragment.getActivity());
		this.downMusicManager = downMusicManager;
	}
	/**
	 * Same as the other constructor, with flag fixed to 0.
	 */
	public FavoriteAdapter(MusicFragment fragment,ArrayList<MusicBean> list ,View view , Handler playHandler, int id, DownMusicManager downMusicManager){
		this.fragment = fragment;
		this.mList = list;		
		this.emptyView = view;	
		this.flag = 0 ;
		mInflater = LayoutInflater.from(fragment.getActivity());
		this.mPlayHandler = playHandler;
		this.fragmentId = id;
		this.downMusicManager = downMusicManager;
	}	
	@Override
	public int getCount() {
		// Besides counting, this shows or hides emptyView on every call, so emptyView must not be
		// null; a null list counts as empty and gives 0.
		if(mList!=null && mList.size()>0){
			emptyView.setVisibility(View.GONE);
			return mList.size();
		}else{
			emptyView.setVisibility(View.VISIBLE);
			return 0;
		}
		
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}	
	/**
	 * Although declared after the constructors, this initializer runs before any constructor body,
	 * so the value a constructor assigns is the one that remains.
	 */
	private int flag = 0;
	
	private View.OnClickListener deleteViewClick = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			if(flag == 0){
				// Disabling the close icon stops a second tap from acting on the same item before
				// the list refreshes; getView turns it back on when the view is rebound.
				v.setEnabled(false);
				MusicBean item = (MusicBean) v.getTag();		
				item.setIsfav("0");	
				MusicApplication application = MusicApplication.the();
				// On this early return the bean is already marked "0" and the icon stays disabled,
				// but the item remains in the list.
				if(application == null) {
					return;
				}
				// Local items are deleted by id from the favorite table; any other item is passed
				// to the fragment's delete request under "fav".
				if (item.getIslocal()) {
                    application.getDaoSession().getFavoriteEntityDao().deleteByKey(item.getId());
                } else {
                    fragment.requestDelFav(item, "fav");
                }
                mList.remove(item);
				notifyDataSetChanged();			
				// Also refreshes the fragment's expendAdapter when it exists.
				if(fragment.expendAdapter != null){
					fragment.expendAdapter.notifyDataSetChanged();
				}
			}else if(flag == 1){
				v.setEnabled(false);
				MusicApplication application = MusicApplication.the();
				if(application == null) {
					return;
				}
				MusicBean item = (MusicBean) v.getTag();				
				// Deletes every recently played row whose Mid equals the item's id, so repeated
				// entries for one track all go. The entities are not detached from the session.
				application.getDaoSession().getLastedEntityDao().queryBuilder().where(LastedEntityDao.Properties.Mid.eq(item.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
				mList.remove(item);
				notifyDataSetChanged();
			}
			
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled convertView still carries the previous row's tags and enabled state, so every
		// tag, listener and state below is set again on each call.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.favorite_list_item, null);			
		}		
		title = (TextView) convertView.findViewById(R.id.title);		
		MusicBean bean = mList.get(position);
		// Selected is a Boolean; both null and false give the gray text color.
		if(mList.get(position).getSelected()!=null){
			if(mList.get(position).getSelected()){
				title.setTextColor(fragment.getResources().getColor(R.color.list_item_text_color_2));
			}else{
				title.setTextColor(fragment.getResources().getColor(R.color.text_gray5));
			}
		}else{
			title.setTextColor(fragment.getResources().getColor(R.color.text_gray5));
		}
		title.setText(bean.getTitle());
		xing = (ImageView) convertView.findViewById(R.id.xing_img);
		if(flag != 1){
			xing.setVisibility(View.GONE);
		}else{
			xing.setVisibility(View.VISIBLE);
		}
		xing.setOnClickListener(mFavoClick);
		xing.setTag(mList.get(position));
		close = (ImageView) convertView.findViewById(R.id.close_img);
		close.setOnClickListener(deleteViewClick);	
		// Re-enables the icon because deleteViewClick may have disabled it on the row this view
		// showed before.
		close.setEnabled(true);
		close.setTag(mList.get(position));					
		convertView.setTag(mList.get(position));
		convertView.setOnClickListener(onItemClick);
		return convertView;
	}
	
	
	/**
	 * Example: if the service reports fragment id 3, this adapter's id is 3, and the current music
	 * id is "42", only the bean with id "42" becomes selected and all others become unselected.
	 * With a different fragment id, every bean is unselected. If the current music is null, the
	 * flags stay as they were.
	 */
	public void initData() {
		Boolean isSelected = false;
		if(MusicPlayService.getFragmentId() == fragmentId){
			MusicBean currentMusic = MusicPlayService.getCurrentMusic(fragment.getContext());
			if(mList != null && currentMusic != null) {
				for (MusicBean musicBean : mList) {
					if (musicBean.getId().equals(currentMusic.getId())) {
						musicBean.setSelected(true);
					} else {
						musicBean.setSelected(false);
					}
				}
			}
		}else{
			if(mList != null){
				for (MusicBean musicBean : mList) {
					musicBean.setSelected(isSelected);
				}
			}
		}
		notifyDataSetChanged();

	}
	
	private View.OnClickListener onItemClick = new View.OnClickListener() {
		public void onClick(View v) {			
			MusicBean bean = (MusicBean)v.getTag();
			if(bean==null) return;
			
			sendOnItemListenerBroadcast();
			
			// The full list is registered with the service before playback, so the service queue
			// matches this adapter.
			MusicPlayService.setMusicList(mList, fragmentId, fragment.getContext());

			// A bean with no downloadEntity and a file URL containing "http" is cached first via
			// downMusicManager. Any other bean is played at once and saved as recently played.
			if (bean != null && bean.downloadEntity == null && bean.getFileurl() != null && bean.getFileurl().contains("http")) {
				Toast.makeText(fragment.getContext(), "正在缓存,请稍等", Toast.LENGTH_SHORT).show();
				downMusicManager.startDownMusic2(bean, "AAAAA", null);
			} else {
				MusicUtil.startPlay(fragment.getActivity(),bean);
				MusicUtil.saveLastedMusic(fragment.getContext(),bean);
			}

			if ("0".equals(flag)){
				MusicUtil.saveLastedMusic(fragment.getContext(),bean);
			}
		}
	};
	
	/**
	 * The action is the concatenated string "com.yctlw.ycwy.onlineadapter.ITEM_CILC"; receivers
	 * must register that exact value.
	 */
	private void sendOnItemListenerBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.yctlw.ycwy.onlineadapter" + ".ITEM_CILC");
		fragment.getActivity().sendBroadcast(intent);
	}
	
	public void setOnFaceToFaceListener(OnFaceToFaceListener listener){
		this.onFaceToFaceListener = listener;
	}
	
}
