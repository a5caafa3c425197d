/*
 * Shows the user's lessons in four tabs: a tree of local audio files, the free online course, a
 * second course list loaded with the user's VIP course id, and recently played tracks. Course
 * requests stop background downloads first and restart them from their callbacks. Replies are
 * cached in SharedPreferences so an offline error can redraw the last list, and they feed
 * DownMusicManager, which fetches every track. Broadcast receivers registered in onViewCreated and
 * released in onDestroyView keep the lists in step with the playback service and the network.
 * Local tracks need a generated wave file before they play, which is built on demand behind a
 * progress dialog and, from startup, for each local file in turn. The host activity must implement
 * DownListener and OnGetFileBeanIndexListen.
 */
package com.alvonor.yctlw.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.alvonor.yctlw.DownMusicManager;
import com.alvonor.yctlw.FavoriteAdapter;
import com.alvonor.yctlw.FileChooserListActivity;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.OnlineAdapter;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.LoginActivity;
import com.alvonor.yctlw.activitys.MyScoreActivity;
import com.alvonor.yctlw.adapter.SimpleTreeAdapter;
import com.alvonor.yctlw.adapter.myExpendListAdapter;
import com.alvonor.yctlw.bean.ExpendMusicBean;
import com.alvonor.yctlw.bean.FileBean;
import com.alvonor.yctlw.bean.bean.Node;
import com.alvonor.yctlw.bean.bean.TreeListViewAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.MusicBeanDao;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.MusicListGson;
import com.alvonor.yctlw.gson.OnlineListGson;
import com.alvonor.yctlw.gson.QiNiuTokenGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserGson;
import com.alvonor.yctlw.interances.OnFaceToFaceListener;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.setting.SettingActivity;
import com.alvonor.yctlw.share.FaceToFaceActivity;
import com.alvonor.yctlw.tree.MenuNode;
import com.alvonor.yctlw.tree.TreeHelper;
import com.alvonor.yctlw.utils.FileUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.MusicOkHttpUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.NetUtils;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.utils.PrefSave;
import com.alvonor.yctlw.utils.RequestCodeUtils;
import com.alvonor.yctlw.utils.RequestStringCallback;
import com.alvonor.yctlw.utils.UserUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.MyListView;
import com.alvonor.yctlw.views.SettingView;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Acts as the click listener for the tab icons, header, nickname, score and setting buttons, and
 * as the OnFaceToFaceListener that adapters call through onClicked to share a track.
 */
public class MusicFragment extends BaseFragment implements View.OnClickListener, OnFaceToFaceListener {

    public String newPath;

    protected static final String TAG = "MusicFragment";

	/**
	 * Container that SettingView fills; the settings view is built on it in onViewCreated.
	 */
	private ViewGroup setting_container;

    /**
     * Tree list of local files; updateSelectedItem gives it a new SimpleTreeAdapter on every
     * rebuild.
     */
    public MyListView myListView;
    private TreeListViewAdapter mAdapter;
    /**
     * Node list supplied through listRoll; the Menu broadcast searches it to find the playing
     * track's position before scrolling.
     */
    private ArrayList<MenuNode> menuNodes;

    private SettingView mSettinView;

    /**
     * Queue of local files still waiting for background wave generation; null when no run is
     * active, so copyFileBeans can tell whether to start a new queue or extend the current one.
     */
    private ArrayList<FileBean> automaticFileBeans;

	private LinearLayout icon1;
	private LinearLayout icon2;
	private LinearLayout icon3;
	private LinearLayout icon4;
	private ImageButton myScore;
	private View loaction_content;
    private View online_content;
	private View favorite_content;
	private View lately_content;

	private ImageView menu1_sanjiao;
	private ImageView menu2_sanjiao;
	private ImageView menu3_sanjiao;
	private ImageView menu4_sanjiao;
	private View setting_sanjiao;

	private View setting_layout;
	private ImageView setting;

	public MenuNode musicBean;
	public List<MenuNode> muList;
	public myExpendListAdapter expendAdapter;

	private TextView emptyTV;
	private ExpandableListView listView;

	private MusicListGson musicListGson;

	private ListView onlineListView;
	private View onlineEmpty;
	private OnlineAdapter onlineAdapter = null;
    private ArrayList<MenuNode> onlineList = null;

	private ListView favoriteListView;
	private View favoriteEmpty;
    private ArrayList<MenuNode> favList = null;

	/**
	 * Request kinds for the shared requestCallBack: each request sets one of these on it before
	 * executing, and both of its handlers branch on that type.
	 */
	public int REQ_TYPE_ONLINE = 1;
	public int REQ_TYPE_USER   = 2;
	public int REQ_TYPE_ONLINE_LIST = 3;
    public int REQ_TYPE_FAV_ADD     = 4;
    public int REQ_TYPE_FAV_DEL     = 5;
    public int REQ_TYPE_FAV_LIST    = 6;

	private int favPage = 1;
	private FavoriteAdapter favoriteAdapter = null;
	private ArrayList<MusicBean> favoriteList = new ArrayList<MusicBean>();

	private ListView latelyListView;
	private View latelyEmpty;
	/**
	 * OnlineAdapter for the third tab, built with fragment id 2; receivers use it when the
	 * playback service reports that playback came from fragment 2.
	 */
	private OnlineAdapter favAdapter = null;
	/**
	 * Adapter of the recent tab, created once by showLatelyData and refreshed through initData
	 * afterwards.
	 */
	private FavoriteAdapter latelyAdapter = null;
	private ArrayList<MusicBean> latelyList = new ArrayList<MusicBean>();

	public ArrayList<MenuNode> menuList = new ArrayList<MenuNode>();

	/**
	 * Folder groups appended by addFilesResult and handed to expendAdapter after each addition.
	 */
	public List<ExpendMusicBean> explist = new ArrayList<>();
	/**
	 * Deduplicates the saved folder paths; getDataList clears and refills it on each call, so a
	 * folder saved twice is scanned once.
	 */
	public Set<String> sets = new HashSet<>();
	public ExpendMusicBean expendMusicBean = null;
	private ProgressDialog mProgressDialog;
	private TextView nickname;

    private ImageView header;
	private DownMusicManager downMusicManager;

	private FileDownloader fileDownloader;
	private UploadManager uploadManager;

	/**
	 * Listens for the "refash" action and rebuilds the local tree.
	 */
	private MyReceiver myReceivers= new MyReceiver();

    /**
     * Current local tree items; updateSelectedItem replaces it from storage, and the local tab,
     * the recent tab and getMusicList all read it.
     */
    ArrayList<FileBean> datalist = new ArrayList<>();
    private final static int REC_REQUESTCODE = 10;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment.
	 * onViewCreated posts one empty message; when it runs, header and nickname are already
	 * assigned. With no logged-in user it returns before any network call.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
		    UserEntity user = MusicApplication.the().userInfo;
		    if(user == null){
		        return;
            }
            // A missing or failing face URL falls back to the default avatar, drawn as a circle.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .showImageForEmptyUri(R.drawable.default_user_image)
                                    .showImageOnFail(R.drawable.default_user_image)
                                    .displayer(new CircleBitmapDisplayer())
		                            .build();
            ImageLoader.getInstance().displayImage(user.getFace(), header, options);
            nickname.setText(user.getNickname());
            // Refreshes the profile from the server after the cached values are shown;
            // requestUserInfo also stops downloads.
            requestUserInfo();
        }
    };

	/**
	 * Page number sent as "p" by requestOnlineMusicList, which asks for 25 items per page.
	 */
	private int musicPage = 1;

	/**
	 * Deepest tree level clicked so far; it only grows and is passed to each new
	 * SimpleTreeAdapter.
	 */
	private int Level = 0;

	/**
	 * Only the Menu action does work here; the media scanner actions and the download-success
	 * action are registered but fall through.
	 */
	private BroadcastReceiver myFileUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {

            } else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction())) {

            }else if(intent.getAction().equals("com.yctlw.ycwy.MainActivity.Menu")){
                // Type 0 opens the item menu for the current track in the adapter of the tab
                // playback came from, fragment id 1 for the online tab and 2 for the third tab;
                // any other type scrolls to that track instead.
                int type = intent.getIntExtra("type", 0);
                int position = 0;
				MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
                if(type==0){
                    if(MusicPlayService.getFragmentId()==1) {
						onlineAdapter.setMenuOpen(true, musicBean);
                    }else if(MusicPlayService.getFragmentId()==2){
						favAdapter.setMenuOpen(true, musicBean);
					}
                }else {
					// Scrolling needs both a playing track and the nodes passed in through
					// listRoll.
					if(musicBean == null || menuNodes == null){
						return;
					}
                    // Linear search by track id; if no node matches, position stays 0 and the list
                    // jumps to the top.
                    for (int i = 0; i < menuNodes.size(); i++) {
                        MusicBean bean = menuNodes.get(i).music;
                        if (bean != null && bean.getId().equals(musicBean.getId())) {
                            position = i;
                            break;
                        }
                    }
                    if(MusicPlayService.getFragmentId()==1) {
                        onlineAdapter.notifyDataSetChanged();
                        onlineListView.setSelection(position);
                    }else if(MusicPlayService.getFragmentId()==2){
                        favoriteListView.setSelection(position);
                    }
                }
            }
        }
    };

	/**
	 * Only UPDATE_ACTION acts: it rebuilds the local tree and re-initialises each adapter that has
	 * been created, so a tab never opened is skipped. The current and duration actions are
	 * registered but fall through.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.yctlw.ycwy.action.MUSIC_CURRENT")) {
			} else if (intent.getAction().equals("com.yctlw.ycwy.action.MUSIC_DURATION")) {

			} else if (intent.getAction().equals("com.yctlw.ycwy.action.UPDATE_ACTION")) {
				updateSelectedItem();
				if (onlineAdapter != null) {
					onlineAdapter.initData(MusicPlayService.getCurrentMusic(getContext()));
				}
				if (latelyAdapter != null) {
					latelyAdapter.initData();
				}
				if (favAdapter != null) {
					favAdapter.initData(MusicPlayService.getCurrentMusic(getContext()));
				}
			}
		}
	};

    private DownListener downListener;

    /**
     * Registered on the activity, so onDestroyView must unregister this same receiver.
     */
    private void registerFileUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction("com.yctlw.ycwy.downsucc");
		intentFilter.addAction("com.yctlw.ycwy.MainActivity.Menu");
        getActivity().registerReceiver(myFileUpdateReceiver, intentFilter);
    }

	private void registerMyReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.yctlw.ycwy.action.MUSIC_CURRENT");
		intentFilter.addAction("com.yctlw.ycwy.action.MUSIC_DURATION");
		intentFilter.addAction("com.yctlw.ycwy.action.UPDATE_ACTION");
		getActivity().registerReceiver(myReceiver, intentFilter);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the fragment manager attaches the view later.
        return inflater.inflate(R.layout.music_list_fragment_layout, null);
    }

    /**
     * Host activity callbacks for the download progress and title and for network state, set to 1
     * when connected and 0 otherwise. onViewCreated casts the activity and raises
     * CancellationException if it does not implement this.
     */
    public interface DownListener{
		void setWifiProgress(int data);
		void setIntentState(int type);
		void setMusicTitle(String title);
    }

    /**
     * Loads the free course into the online tab through the shared callback, with common
     * parameters added. A logged-in user is required, since its free course id is read without a
     * null check. Downloads stop here and restart in either callback handler.
     */
    private void requestOnlineCategory() {
        requestCallBack.setType(REQ_TYPE_ONLINE);
        GetBuilder builder = OkHttpUtils.get().url("https://api.courseware.example/api_product/course");
        MusicOkHttpUtil.addCommonParams(builder);
        builder.addParams("id", MusicApplication.the().userInfo.getFreecourseid() + "");
        stopDownloadMusic();
        builder.build().execute(requestCallBack);
    }

    private void stopDownloadMusic(){
        if (downMusicManager!=null){
            downMusicManager.stopDownloadMusicAll();
        }
    }

    /**
     * Resumes the full download only after getAllMusic has once filled musicBeens; before that it
     * does nothing.
     */
    private void startDownloadMusic(){
        if (downMusicManager!=null){
            if (musicBeens!=null){
                downMusicManager.downloadAllMusic(musicBeens, fileDownloader, downListener);
            }
        }
    }

    /**
     * Flattened track list of the free course from the last successful getAllMusic;
     * startDownloadMusic reuses it.
     */
    private ArrayList<MusicBean> musicBeens;

    /**
     * Fetches the free course and downloads every track in it. Without a logged-in user it returns
     * at once. A failure shows the error message; a ret of "2000" forces a new login; other
     * non-zero codes are dropped without notice.
     */
    private void getAllMusic (){
        UserEntity userInfo = MusicApplication.the().userInfo;
        if (userInfo == null) return;
        YcGetBuild build = YcGetBuild
                .get()
                .url("https://api.courseware.example/api_product/course");
          build.addParams("id", MusicApplication.the().userInfo.getFreecourseid() + "");
        build.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e,int id) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String dataJson,int id) {
                com.alvonor.yctlw.utils.Log.truncationE("DownloadAllMusic", dataJson);
                Gson gson = new Gson();
                RequestResult<OnlineListGson> result = gson.fromJson(dataJson,
                        new TypeToken<RequestResult<OnlineListGson>>() {
                        }.getType());
                if ("0".equals(result.ret)) {
                    // Flattens the course list into tracks and marks those already on disk before
                    // the download starts.
                    musicBeens = MusicUtil.getAllMusic(result.data.list);
                    if (downMusicManager==null){
                        downMusicManager = new DownMusicManager(getContext());
                    }
                    // Clears the flag that NetBroadcastReceiver sets to -1 on disconnect, so a new
                    // run starts from a reset state.
                    downMusicManager.isDownload = 0;
                    TreeHelper.checkMusicDownload(musicBeens);
                    downMusicManager.downloadAllMusic(musicBeens, fileDownloader, downListener);
                } else if ("2000".equals(result.ret)) {
                    repeatLogin();
                }
            }
        }).Build();
    }

	/**
	 * Downloads are stopped for the duration of the profile request and nothing restarts them
	 * here. Network errors are ignored.
	 */
	private void requestUserInfo() {
        stopDownloadMusic();
		YcGetBuild build = YcGetBuild
				.get()
				.url("https://api.courseware.example/api_user/my");
		build.execute(new InterfaceUtil.GetBuildListener() {
			@Override
			public void onError(Call call, Exception e,int id) {
				
			}

			@Override
			public void onResponse(String dataJson,int id) {
			    com.alvonor.yctlw.utils.Log.e(TAG, "-----post user info---" + dataJson);
				Gson gson = new Gson();
				RequestResult<UserGson> result = gson.fromJson(dataJson,
						new TypeToken<RequestResult<UserGson>>() {
						}.getType());
				if ("2000".equals(result.ret)) {
					repeatLogin();
					return;
				}
				if (!"0".equals(result.ret)) {
					Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
					return;
				}
				// Copies the listed fields onto the existing in-memory entity instead of replacing
				// it, so anything not copied, such as ids and course ids, keeps its local value.
				UserEntity user = MusicApplication.the().userInfo;
				UserEntity userEntity = result.data.user;
				if (user == null || userEntity == null) {
					return;
				}
				user.setAge(userEntity.getAge());
				user.setGrade_id(userEntity.getGrade_id());
				user.setSex(userEntity.getSex());
				user.setGrade_name(userEntity.getGrade_name());
				user.setSchool(userEntity.getSchool());
				user.setSchool_name(userEntity.getSchool_name());
				user.setQq(userEntity.getQq());
				user.setWeixin(userEntity.getWeixin());
				user.setMobile(userEntity.getMobile());
				user.setIsvip(userEntity.getIsvip());
				user.setVip_price(userEntity.getVip_price());
				user.setNickname(userEntity.getNickname());
				user.setCode_url(userEntity.getCode_url());
				// A missing status is stored as -1.
				if(userEntity.getStatus() == null) {
					user.setStatus(-1);
				}else{
					user.setStatus(userEntity.getStatus());
				}
				// Persists the merged profile, then asks the settings view to redraw.
				MusicApplication.the().getDaoSession().getUserEntityDao().update(user);
				mSettinView.updataView(3);
			}
		}).Build();
	}

	/**
	 * Resets all four tabs and hides every content pane, then selects one. For tabs 2 and 3
	 * without a login it shows a toast and returns after the reset, leaving no tab selected and
	 * all panes hidden.
	 */
	private void setIconSelected(int index) {
		icon1.setSelected(false);
		icon1.getChildAt(1).setVisibility(View.VISIBLE);
		icon1.getChildAt(2).setVisibility(View.VISIBLE);
		menu1_sanjiao.setVisibility(View.INVISIBLE);
		icon2.setSelected(false);
		icon2.getChildAt(1).setVisibility(View.VISIBLE);
		icon2.getChildAt(2).setVisibility(View.VISIBLE);
		menu2_sanjiao.setVisibility(View.INVISIBLE);
		icon3.setSelected(false);
		icon3.getChildAt(1).setVisibility(View.VISIBLE);
		icon3.getChildAt(2).setVisibility(View.VISIBLE);
		menu3_sanjiao.setVisibility(View.INVISIBLE);
		icon4.setSelected(false);
		icon4.getChildAt(1).setVisibility(View.VISIBLE);
		icon4.getChildAt(2).setVisibility(View.VISIBLE);
		menu4_sanjiao.setVisibility(View.INVISIBLE);

		loaction_content.setVisibility(View.GONE);
        online_content.setVisibility(View.GONE);
		favorite_content.setVisibility(View.GONE);
		lately_content.setVisibility(View.GONE);
		switch (index) {
		case 1:
			icon1.setSelected(true);
			icon1.getChildAt(1).setVisibility(View.VISIBLE);
			icon1.getChildAt(2).setVisibility(View.VISIBLE);
			loaction_content.setVisibility(View.VISIBLE);
            menu1_sanjiao.setVisibility(View.VISIBLE);
			// Updates the favourite flags of local items before the tree is redrawn.
			MusicUtil.setFav(datalist);
			if(mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (MusicApplication.the().userInfo == null) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.login),
						Toast.LENGTH_SHORT).show();
				return;
			}
			icon2.setSelected(true);
            menu2_sanjiao.setVisibility(View.VISIBLE);
			icon2.getChildAt(1).setVisibility(View.VISIBLE);
			icon2.getChildAt(2).setVisibility(View.VISIBLE);
            online_content.setVisibility(View.VISIBLE);
			// Loads data only on the first visit; later visits reuse the adapter that was already
			// built.
			showOnlineData();
			break;
		case 3:
			if (MusicApplication.the().userInfo == null) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.login),
						Toast.LENGTH_SHORT).show();
				return;
			}
			icon3.setSelected(true);
			icon3.getChildAt(1).setVisibility(View.VISIBLE);
			icon3.getChildAt(2).setVisibility(View.VISIBLE);
			menu3_sanjiao.setVisibility(View.VISIBLE);
			favorite_content.setVisibility(View.VISIBLE);
			showFavoriteData();
			break;
		case 4:
			icon4.setSelected(true);
			icon4.getChildAt(1).setVisibility(View.VISIBLE);
			icon4.getChildAt(2).setVisibility(View.VISIBLE);
			menu4_sanjiao.setVisibility(View.VISIBLE);
			lately_content.setVisibility(View.VISIBLE);
			showLatelyData();
			break;
		}
	}

	/**
	 * Builds the adapter and requests the course only once; after that, refreshes come from
	 * onResume when the grade changes.
	 */
	private void showFavoriteData() {
		if (downMusicManager==null){
			downMusicManager = new DownMusicManager(getContext());
		}
	    if(favAdapter == null){
            favAdapter = new OnlineAdapter(this,favList,favoriteEmpty, downMusicManager, 2);
            favoriteListView.setAdapter(favAdapter);
            favAdapter.setOnFaceToFaceListener(this);
			requestListFav();
        }
	}

	/**
	 * Rebuilds the recent list on every visit from the saved recent tracks and the local items,
	 * cleared first so entries do not pile up.
	 */
	private void showLatelyData() {
		latelyList.clear();
		MusicUtil.getLastedMusicList(latelyList,datalist);
		if (latelyAdapter == null) {
			latelyAdapter = new FavoriteAdapter(this, latelyList, latelyEmpty, 1, mPlayHandler, 3,
					downMusicManager);
			latelyListView.setAdapter(latelyAdapter);
			latelyAdapter.setOnFaceToFaceListener(this);
		} else {
			latelyAdapter.initData();
		}
	}

	/**
	 * Makes sure a download manager exists before the adapter is built, because the adapter
	 * receives it.
	 */
	private void showOnlineData() {
		if (downMusicManager==null){
			downMusicManager = new DownMusicManager(getContext());
		}
		if (onlineAdapter == null) {
            onlineAdapter = new OnlineAdapter(this,onlineList,onlineEmpty, downMusicManager, 1);
			onlineAdapter.setOnFaceToFaceListener(this);
			onlineListView.setAdapter(onlineAdapter);
            requestOnlineCategory();
        }
	}

    /**
     * Restarts the full download only when the online tab has been opened and the network state is
     * 1.
     */
    public void resetOnlinNodeData(){
        if (onlineAdapter != null && NetUtils.getNetWorkState(getContext()) == 1) {
            getAllMusic();
        }
    }

	public void resetOnlineData(){
        requestOnlineCategory();
	}

	private void unregisterFileUpdateReceiver() {
		getActivity().unregisterReceiver(myFileUpdateReceiver);
	}

	private void unregisterMyReceiver() {
		getActivity().unregisterReceiver(myReceiver);
	}


    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSelectedItem();
        }
    }

    /**
     * Builds the folders to scan. With saved paths, the lessons folder comes first, followed by
     * each distinct saved path; for "/a,/b,/a" that gives lessons, then /a and /b in set order.
     * With none saved, only the lessons folder is scanned. The casts require getMusicBeanFiles to
     * return an ArrayList; any other List would throw ClassCastException.
     */
    private ArrayList<FileBean> getDataList() {
        List<String> results = new ArrayList<>();
        sets.clear();
        ArrayList<FileBean> filebeans;
        String s1 = PrefSave.getString("paths");
        if (!TextUtils.isEmpty(s1)){
            results.add(Environment.getExternalStorageDirectory()+ "/lessons");
            String[] results1 = s1.split(",");
            for (int i = 0; i <results1.length ; i++) {
                sets.add(results1[i]);
            }
            for (String s : sets){
                results.add(s);
            }
        }
        FileUtils fileUtils = new FileUtils();
        if (results.size()>0){
            filebeans = (ArrayList<FileBean>) fileUtils.getMusicBeanFiles(results);
        }else {
            List<String> result = new ArrayList<>();
            result.add(Environment.getExternalStorageDirectory() +"/lessons");
            filebeans = (ArrayList<FileBean>) fileUtils.getMusicBeanFiles(result);
        }
        return filebeans;
    }

    /**
     * Rescans the local folders, refreshes favourite flags, marks the playing track as selected
     * and then builds a new tree adapter with its click handling. If the SimpleTreeAdapter
     * constructor throws IllegalAccessException, the trace is printed and the list keeps its
     * previous adapter.
     */
    public void updateSelectedItem() {
        datalist.clear();
        datalist = getDataList();
        List<String> fileUrl = new ArrayList<>();
        for(FileBean fb : datalist){
            if(fb.getMusic()!=null) {
                fileUrl.contains(fb.getMusic().getFileurl());
            }
        }
        MusicUtil.setFav(datalist);
        try {
            MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());
            if(musicBean != null) {
                for (FileBean bean : datalist) {
                    if(bean.music != null) {
                        if (musicBean.getId().equals(bean.music.getId())) {
                            bean.music.setSelected(true);
                            // Parent id 0 means the track sits at the top level, so no group needs
                            // opening; otherwise only the playing track's group is kept in
                            // selectNode so the new tree opens at it.
                            if (bean.getParentId() == 0) {
                                selectNode.clear();
                            } else {
                                selectNode.clear();
                                selectNode.add(bean.getParentId());
                            }
                        } else {
                            bean.music.setSelected(false);
                        }
                    }
                }
            }
            // Level and selectNode carry over, so a rebuild keeps the depth and the open group.
            mAdapter = new SimpleTreeAdapter<>(myListView,this, getActivity(), datalist, Level, selectNode);
            mAdapter.setOnFaceToFaceListener(this);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener(){
                @Override
                public void onClick(Node node, int position) {
                    if(Level <= node.getLevel() ){
                        Level = node.getLevel();
                    }
                    if (node.isLeaf()) {
                        // The special leaf with this name opens the folder chooser with type "2"
                        // and request code 11, which onActivityResult handles.
                        if(node.getName().equals("添加文件")){
                            Intent intent = new Intent(getActivity(), FileChooserListActivity.class);
                            intent.putExtra("type","2");
                            startActivityForResult(intent,11);
                        }else {
                            // Leaves without a track do nothing.
                            if (node.getMusic() == null){
                                return;
                            }
                            sendOnItemListenerBroadcast();
                            // The queue holds every track in the clicked node's folder with index
                            // 0. For the third of five tracks, the service still gets index 0
                            // while startPlay receives the clicked track.
                            ArrayList<MusicBean> toPlayList = getMusicList(datalist, node);
                            int currentIndex = 0;
                            MusicPlayService.setMusicList(toPlayList, currentIndex, getContext());
                            // A track whose wave file already exists plays at once and is saved as
                            // recently played.
                            if (PcmWaveFileHelper.canPlay(node.getMusic().getUrl(), node.getMusic().getId())) {
                                MusicUtil.startPlay(getActivity(), node.getMusic());
                                MusicUtil.saveLastedMusic(getContext(), node.getMusic());
                                return;
                            }
                            if (PcmWaveFileHelper.canPlay(node.getMusic().getUrl(), node.getMusic().getId())) {
                                MusicUtil.startPlay(getActivity(), node.getMusic());
                                MusicUtil.saveLastedMusic(getContext(), node.getMusic());
                            } else {
                                // The wave file has to be generated before playback; progress is shown in a dialog
                                mPlayHandler.sendEmptyMessage(1);
                                PcmWaveFileHelper.write(node.getMusic().getUrl(), node.getMusic().getId(), new IPcmWaveFileWriter.WriterProgressListener() {

                                    @Override
                                    public void reportProgress(double progress) {
                                        updateProgressDialogProgress(progress);
                                    }

                                    @Override
                                        public void onFailed() {
                                            mPlayHandler.sendEmptyMessage(4);
                                        }

                                    @Override
                                    public void onCompelet(PcmWaveFileInfo info) {
                                        Message msg = Message.obtain();
                                        // The track goes with message 2 so the handler knows what
                                        // to play after writing finishes.
                                        msg.obj = node.getMusic();
                                        msg.what = 2;
                                        mPlayHandler.sendMessage(msg);
                                    }
                                });
                            }
                        }
                    } else {
                        // Group node clicked. With nothing playing, the expand state is recorded
                        // in selectNode so a rebuild keeps the group open; otherwise only the
                        // selection flags are refreshed and the expand state is not recorded.
                        MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());
                        if(musicBean == null){
                            if(node.isExpand()){
                                selectNode.add(node.getId());
                            }else if(selectNode.contains(node.getId())) {
                                    // Integer.valueOf selects List.remove(Object); remove(int)
                                    // would delete by index, so removing id 3 would drop the
                                    // fourth entry instead.
                                    selectNode.remove(Integer.valueOf(node.getId()));
                            }
                            return;
                        }
                        for (FileBean bean : datalist) {
                            if(bean.music != null) {
                                if (musicBean.getId().equals(bean.music.getId())) {
                                    bean.music.setSelected(true);
                                } else {
                                    bean.music.setSelected(false);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            myListView.setAdapter(mAdapter);
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * Tells other components that a local item was clicked, using this exact action string.
     */
    private void sendOnItemListenerBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.onlineadapter.ITEM_CILC");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Header and nickname open the login screen with request code 150 only when nobody is logged
     * in. Setting opens SettingActivity only while setting_layout is not visible and a user is
     * logged in.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.icon1:
            setIconSelected(1);
            break;
        case R.id.icon2:
            setIconSelected(2);
            break;
        case R.id.icon3:
            setIconSelected(3);
            break;
        case R.id.icon4:
            setIconSelected(4);
            break;
	    case R.id.my_score:
		    Intent myInfo = new Intent(getContext(),MyScoreActivity.class);
		    startActivity(myInfo);
		    break;
        case R.id.nickname:
        case R.id.header:
            if (MusicApplication.the().userInfo != null) {
                return;
            }
            Intent intent = new Intent(getActivity(),LoginActivity.class);
            intent.putExtra("flag", "main");
            startActivityForResult(intent, 150);
            break;
		case R.id.setting:
			if(setting_layout.getVisibility()!=View.VISIBLE){
				if (MusicApplication.the().userInfo == null) {
					Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intents = new Intent(getContext(),SettingActivity.class);
				startActivityForResult(intents,RequestCodeUtils.UserSetCode);
			}
			break;
        }
    }

    /**
     * Releases the four receivers registered in onViewCreated; unregistering a receiver that was
     * never registered throws IllegalArgumentException, so the two lists must stay matched.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMyReceiver();
	    getActivity().unregisterReceiver(myReceivers);
        unregisterFileUpdateReceiver();
	    getActivity().unregisterReceiver(mNetNetworkStateReceiver);
    }

    /**
     * expendAdapter exists from onViewCreated on, so each resume rebuilds the local tree. A grade
     * change flagged on the application reloads the course lists once and, with network state 1,
     * restarts the full download.
     */
    @Override
    public void onResume() {
	    super.onResume();
	    if(getActivity() == null){
		    return;
	    }

	    if(expendAdapter != null) {
            updateSelectedItem();
		    expendAdapter.notifyDataSetChanged();
	    }

        if (MusicApplication.the().getChangeGrade()){
            if ((onlineAdapter)!=null){
                resetOnlineData();
            }
            if (favAdapter!=null){
                requestListFav();
            }else{
                // No adapter yet for the third tab, so showFavoriteData builds it and sends the
                // request.
                showFavoriteData();
            }
            // Cleared so the reload runs once per grade change.
            MusicApplication.the().setChangeGrade(false);
            if (NetUtils.getNetWorkState(getContext())== 1){
                getAllMusic();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Receivers and the progress dialog are set up first; the sticky connectivity broadcast is
        // delivered as soon as its receiver registers, so the download can start right away when
        // the state is 1.
        registerMyReceiver();
        registerFileUpdateReceiver();
        initProgressDialog();

        IntentFilter filter = new IntentFilter("refash");
        getActivity().registerReceiver(myReceivers, filter);
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    getActivity().registerReceiver(mNetNetworkStateReceiver, filter);
		// A new downloader whose stored task data is cleared, so no earlier download tasks are
		// carried into this session.
		fileDownloader = new FileDownloader();
		fileDownloader.clearAllTaskData();
	    emptyTV = (TextView) view.findViewById(R.id.empty_text);
	    expendAdapter = new myExpendListAdapter(getActivity(), this, listView);
	    myListView = (MyListView)view.findViewById(R.id.listview1);
	    nickname = (TextView) view.findViewById(R.id.nickname);
        setting_container = (ViewGroup) view.findViewById(R.id.setting_container);
        mSettinView = new SettingView(this,setting_container);
		icon1 = (LinearLayout) view.findViewById(R.id.icon1);
		icon2 = (LinearLayout) view.findViewById(R.id.icon2);
		icon3 = (LinearLayout) view.findViewById(R.id.icon3);
		icon4 = (LinearLayout) view.findViewById(R.id.icon4);
		myScore = (ImageButton) view.findViewById(R.id.my_score);

		icon1.setOnClickListener(this);
		icon2.setOnClickListener(this);
		icon3.setOnClickListener(this);
		icon4.setOnClickListener(this);
		myScore.setOnClickListener(this);
		setting = (ImageView) view.findViewById(R.id.setting);
		setting.setOnClickListener(this);

		setting_layout = view.findViewById(R.id.setting_layout);
		setting_sanjiao = view.findViewById(R.id.setting_sanjiao);
		loaction_content = view.findViewById(R.id.location_content);
        online_content = view.findViewById(R.id.online_content);
		onlineListView = (ListView) view.findViewById(R.id.online_music_list);
        onlineEmpty = view.findViewById(R.id.online_empty_text);
		favorite_content = view.findViewById(R.id.favorite_content);
		favoriteListView = (ListView) view.findViewById(R.id.favorite_music_list);
		favoriteEmpty = view.findViewById(R.id.favorite_empty_text);
		lately_content = view.findViewById(R.id.lately_content);
		latelyListView = (ListView) view.findViewById(R.id.lately_music_list);
		latelyEmpty = view.findViewById(R.id.lately_empty_text);
		menu1_sanjiao = (ImageView) view.findViewById(R.id.menu1_sanjiao);
		menu2_sanjiao = (ImageView) view.findViewById(R.id.menu2_sanjiao);
		menu3_sanjiao = (ImageView) view.findViewById(R.id.menu3_sanjiao);
		menu4_sanjiao = (ImageView) view.findViewById(R.id.menu4_sanjiao);
        // Created before the tab is chosen so showOnlineData reuses it; setIconSelected must
        // follow the findViewById calls because it touches every tab view.
        downMusicManager = new DownMusicManager(getContext());
        setIconSelected(2);
        header = (ImageView) view.findViewById(R.id.header);
        header.setOnClickListener(this);
	    nickname.setOnClickListener(this);
        mHandler.sendEmptyMessage(0);
        // The host must implement DownListener; otherwise the view setup is aborted with
        // CancellationException.
        try {
            downListener = (DownListener) getActivity();
        } catch (ClassCastException e) {
          throw  new CancellationException();
        }

        // Queues every local file found at startup for background wave generation.
        copyFileBeans(getDataList());
        // Qiniu upload client used when a local track is shared.
        uploadManager = new UploadManager(MusicApplication.qiniuConfig());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An empty path from the chooser only rescans the tree, while a real path is also appended
		// to the saved folders.
		if (resultCode == Activity.RESULT_OK && requestCode == 11) {
			// With RESULT_OK the chooser is expected to return an Intent, which is read without a
			// null check.
			String path = data.getStringExtra("path");
			if(TextUtils.isEmpty(path)){
				updateSelectedItem();
			}else {
				addFilesResult(path);
			}
	   } else if (requestCode == 900 && resultCode == 901) {
			boolean isPaySuccess = data.getBooleanExtra("isPaySuccess",false);
			if (isPaySuccess) {
				mSettinView.handler.sendEmptyMessage(10);
			}
		} else if (requestCode == 900 && resultCode == 903){
			String ClassId = data.getStringExtra("classId");
			String Classname = data.getStringExtra("className");
		    mSettinView.doGradeSelect(ClassId,Classname);
	    } else if (requestCode == RequestCodeUtils.UserSetCode ) {
		    if (null != onlineAdapter) {
		    }
	    }
	}

	/**
	 * Appends the folder to the comma-separated "paths" preference; a stored "/x" plus "/y"
	 * becomes "/x,/y", and with nothing stored the new path is saved alone. The folder is then
	 * added as a group for expendAdapter.
	 */
	public void addFilesResult(String path) {
		Toast.makeText(getActivity(), "添加文件成功", Toast.LENGTH_SHORT).show();
		String s1 = PrefSave.getString("paths");
		StringBuffer sb = new StringBuffer();
		if(s1 == null){
			sb.append(path);
		}else {
			sb.append(s1 + "," + path);
		}
		PrefSave.saveString("paths", sb.toString());

		// The group name is the last path segment: "/sdcard/lessons/unit1" gives "unit1", and
		// because split drops trailing empty strings, "/a/b/" still gives "b".
		String[] file = path.split("/");
		int length = file.length;
		expendMusicBean = new ExpendMusicBean();
		expendMusicBean.setNumber(0);
		// The stored path gets a trailing slash, while the rename path keeps the plain form.
		expendMusicBean.setPath(path + "/");
		expendMusicBean.setRenamePath(path);
		expendMusicBean.setGroupFileName(file[length - 1]);
		explist.add(expendMusicBean);
		expendAdapter.setData(explist);
	}



	/**
	 * Loads the VIP course into the third tab and downloads its tracks. Needs a logged-in user and
	 * favAdapter already built. Successful replies are cached under "Free" + uid + grade name +
	 * grade id, separate from the online tab's key, which has no prefix; on error that cache is
	 * used and nothing changes if it is empty.
	 */
	public void requestListFav() {
		YcGetBuild build = YcGetBuild
				.get()
				.url("https://api.courseware.example/api_product/course");
		build.addParams("id", MusicApplication.the().userInfo.getVipcourseid() + "");
		build.execute(new InterfaceUtil.GetBuildListener() {
			@Override
			public void onError(Call call, Exception e,int id) {
                UserEntity userEntity = MusicApplication.the().getDaoSession().getUserEntityDao().load(UserUtil.getCurrentUserId(getActivity()));
                String userUid = userEntity.getUid();
                String gradName =userEntity.getGrade_name();
                String gradId = userEntity.getGrade_id();
                // Example: uid "u1", grade name "G" and grade id "7" give the key "Freeu1G7".
                String url = getActivity().getSharedPreferences("new_music_node", Context.MODE_PRIVATE).getString("Free" + userUid + gradName + gradId,null);
                if (TextUtils.isEmpty(url)){
                    return ;
                }
                Gson gson = new Gson();
                RequestResult<OnlineListGson> result = gson.fromJson(url, new TypeToken<RequestResult<OnlineListGson>>() {
                }.getType());

                favList = TreeHelper.online2Node(result.data.list, result.data.count);
                favAdapter.setDatas(favList);
                favAdapter.notifyDataSetChanged();
                if (downMusicManager!=null){
                    downMusicManager.setFavAdapter(favAdapter);
                }
			}

			@Override
			public void onResponse(String dataJson,int id) {
				com.alvonor.yctlw.utils.Log.truncationE("iii", dataJson);
				Gson gson = new Gson();
				RequestResult<OnlineListGson> result = gson.fromJson(dataJson,
						new TypeToken<RequestResult<OnlineListGson>>() {
						}.getType());
				if (!"0".equals(result.ret)) {
					if ("2000".equals(result.ret)) {
						repeatLogin();
					} else {
						Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
					}
					return;
				}
                UserEntity userEntity = MusicApplication.the().getDaoSession().getUserEntityDao().load(UserUtil.getCurrentUserId(getActivity()));
                String userUid = userEntity.getUid();
                String gradName = userEntity.getGrade_name();
                String gradId = userEntity.getGrade_id();
                // commit writes the cache synchronously before the list is built.
                getActivity().getSharedPreferences("new_music_node",Context.MODE_PRIVATE).edit().putString("Free"+ userUid + gradName + gradId, dataJson).commit();

				favList = TreeHelper.online2Node(result.data.list, result.data.count);
                favAdapter.setDatas(favList);
                favAdapter.notifyDataSetChanged();
                if (downMusicManager!=null){
                    downMusicManager.setFavAdapter(favAdapter);
                }
                // This local list shadows the field musicBeens, so startDownloadMusic still
                // resumes the free course list and not this one.
                ArrayList<MusicBean> musicBeens = MusicUtil.getAllMusic(result.data.list);
                if (downMusicManager==null){
                    downMusicManager = new DownMusicManager(getContext());
                }
                downMusicManager.isDownload = 0;
                TreeHelper.checkMusicDownload(musicBeens);
                downMusicManager.downloadAllMusic(musicBeens, fileDownloader, downListener);

			}
		}).Build();
	}

	/**
	 * Ignores a null node or an id that is not all digits; downloads stop until the shared
	 * callback restarts them.
	 */
	public void requestOnlineMusicList(final MenuNode menuNode) {
        if (menuNode==null || !TextUtils.isDigitsOnly(menuNode.id)){
            return;
        }
        stopDownloadMusic();
		requestCallBack.setType(REQ_TYPE_ONLINE_LIST);
		requestCallBack.setExtend(menuNode);
		GetBuilder builder = OkHttpUtils.get().url("https://api.courseware.example/api_info/list");
		MusicOkHttpUtil.addCommonParams(builder);
		builder.addParams("cid", menuNode.id + "");
		builder.addParams("p", musicPage + "");
		builder.addParams("ps", "25" + "");
		builder.build().execute(requestCallBack);
	}

    /**
     * Single callback shared by the OkHttpUtils requests; both handlers restart downloads before
     * anything else, so even an empty reply resumes them.
     */
    private RequestStringCallback requestCallBack = new RequestStringCallback() {
        @Override
        public void onError(Call call, Exception e ,int i) {
            startDownloadMusic();
            // The online tab falls back to the reply cached under uid + grade name + grade id, and
            // stays unchanged when nothing is cached.
            if (REQ_TYPE_ONLINE == type) {
                UserEntity userEntity = MusicApplication.the().getDaoSession().getUserEntityDao().load(UserUtil.getCurrentUserId(getActivity()));
                String userUid = userEntity.getUid();
                String gradName =userEntity.getGrade_name();
                String gradId = userEntity.getGrade_id();
                String url = getActivity().getSharedPreferences("new_music_node", Context.MODE_PRIVATE).getString(userUid + gradName + gradId,null);
                if (TextUtils.isEmpty(url)){
                    return ;
                }
                Gson gson = new Gson();
                RequestResult<OnlineListGson> result = gson.fromJson(url, new TypeToken<RequestResult<OnlineListGson>>() {
                }.getType());

                onlineList = TreeHelper.online2Node(result.data.list, result.data.count);
                onlineAdapter.setDatas(onlineList);
                onlineAdapter.notifyDataSetChanged();
                if (downMusicManager!=null){
                    downMusicManager.setOnlineAdapter(onlineAdapter);
                }
            } else if (REQ_TYPE_ONLINE_LIST == type) {
            } else if (REQ_TYPE_FAV_LIST == type) {
            } else if (REQ_TYPE_FAV_ADD == type) {
            } else if (REQ_TYPE_FAV_DEL == type) {
            }
        }

        @Override
        public void onResponse(String response , int i) {
            startDownloadMusic();
            if (TextUtils.isEmpty(response)) {
                return;
            }

            Log.e("Main", response);
            if (REQ_TYPE_USER == type) {
            }
            else if (REQ_TYPE_ONLINE == type) {
                Gson gson = new Gson();
                RequestResult<OnlineListGson> result = gson.fromJson(response,
                        new TypeToken<RequestResult<OnlineListGson>>() {
                        }.getType());
                // On success the reply is cached for offline use, the online nodes are rebuilt and
                // the adapter is given to the download manager.
                if("0".equals(result.ret) && result.data!=null) {
                    UserEntity userEntity = MusicApplication.the().getDaoSession().getUserEntityDao().load(UserUtil.getCurrentUserId(getActivity()));
                    String userUid = userEntity.getUid();
                    String gradName =userEntity.getGrade_name();
                    String gradId = userEntity.getGrade_id();
                    getActivity().getSharedPreferences("new_music_node",Context.MODE_PRIVATE).edit().putString(userUid + gradName + gradId, response).commit();

                    onlineList = TreeHelper.online2Node(result.data.list, result.data.count);
                    onlineAdapter.setDatas(onlineList);
                    onlineAdapter.notifyDataSetChanged();
                    if (downMusicManager!=null){
                        downMusicManager.setOnlineAdapter(onlineAdapter);
                    }
                    // Restores the saved play queue and reopens the last played item in the online
                    // list; when no queue was saved it stops here.
                    MusicBean bean = Utils.getPlayLastMusicBean(getContext());
                    ArrayList<MusicBean> musicList = Utils.getPlayMusicBeans(getContext());
                    TreeHelper.checkMusicDownload(musicList);
                    if (musicList==null) {
                        return;
                    }
                    MusicPlayService.setMusicList(musicList,  Utils.getPlayFragmentId(getContext()), getContext());
                    onlineAdapter.onItemClick(bean,bean.parent_id, null);
                } else {
                    Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
                }
            }
            else if (REQ_TYPE_ONLINE_LIST == type) {
            }
            else if (REQ_TYPE_FAV_ADD == type && REQ_TYPE_FAV_DEL == type) {
            	Gson gson = new Gson();
                RequestResult<Object> result = gson.fromJson(response,
                        new TypeToken<RequestResult>() {
                        }.getType());
                if("0".equals(result.ret) && result.data!=null) {
                	MusicBean music = (MusicBean) getExtend();
                    Object tag = getExtend2();
                	if("fav".equals(tag)) {
                    	favoriteList.remove(music);
                		favoriteAdapter.notifyDataSetChanged();
                	} else if("lasted".equals(tag)){
                		 music.setIsfav( REQ_TYPE_FAV_ADD == type?"1":"0" );
                		 latelyAdapter.notifyDataSetChanged();
                	} else {
                		 music.setIsfav( REQ_TYPE_FAV_ADD == type?"1":"0" );
                		 onlineAdapter.notifyDataSetChanged();
                	}
                }
            }
            else if (REQ_TYPE_FAV_LIST == type) {
            }
        }
    };

    /**
     * Ids of tree groups to keep expanded; each new SimpleTreeAdapter receives this same list.
     */
    private List<Integer> selectNode = new ArrayList<Integer>();
	private NetBroadcastReceiver mNetNetworkStateReceiver = new NetBroadcastReceiver();

	/**
	 * Not cancelable, so the dialog stays up until mPlayHandler gets message 2 or 4.
	 */
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(R.string.progress_dialog_loading);
		mProgressDialog.setCancelable(false);
	}

	/**
	 * Collects the tracks that share the clicked node's parent, in local list order, skipping
	 * entries that have no track.
	 */
	private ArrayList<MusicBean> getMusicList(List<FileBean> lis, Node node) {
		ArrayList<MusicBean> list = new ArrayList<>();
		for (FileBean f : lis) {
			if (f.music != null) {
				if (f.getParentId() == node.getpId()) {
					list.add(f.music);
				}
			}
		}
		return list;
	}

	/**
	 * Bound to the main looper so the dialog and playback start run on the UI thread. Message 1
	 * shows the dialog at 0, 3 sets progress from arg1, 4 dismisses it, and 2 dismisses it and
	 * then plays and records the track in obj.
	 */
	private Handler mPlayHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				com.alvonor.yctlw.utils.Log.d("MyAdapter", "thread" + Thread.currentThread().getName());
				mProgressDialog.setProgress(0);
				mProgressDialog.show();
				break;
			case 2:
				mProgressDialog.dismiss();
				MusicUtil.startPlay(getActivity(), (MusicBean) msg.obj);
				MusicUtil.saveLastedMusic(getContext(), (MusicBean) msg.obj);
				break;
			case 3:
				mProgressDialog.setProgress(msg.arg1);
				break;
			case 4:
				mProgressDialog.dismiss();
				break;
			}
		};
	};

	public int getDialogMax() {
		return mProgressDialog.getMax();
	}

	/**
	 * Scales the writer's fraction to the dialog's range; with the default maximum of 100,
	 * progress 0.375 becomes 37, since the cast truncates.
	 */
	private void updateProgressDialogProgress(final double progress) {
		Message message = Message.obtain();
		message.what = 3;
		message.arg1 = (int) (mProgressDialog.getMax() * progress);
		mPlayHandler.sendMessage(message);
	}

	/**
	 * Network state 1 restarts the full download and reports 1 to the host. Any other state marks
	 * the manager with -1 and reports 0.
	 */
	public class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetUtils.getNetWorkState(context) == 1) {
                    getAllMusic();
                    if (downListener!=null){
                        downListener.setIntentState(1);
                    }
            	} else {
                    if (downMusicManager!=null){
                        downMusicManager.isDownload = -1;
                    }
                    if (downListener!=null){
                        downListener.setIntentState(0);
                    }
            	}
            }
        }
    }


	/**
	 * A file URL containing "http" is already remote and opens the share screen at once. A local
	 * file is uploaded first, directly on network state 1 and after confirmation otherwise. The
	 * timer shows the waiting toast after 10 ms, and both are handed on so the upload callbacks
	 * can cancel them.
	 */
	@Override
    public void onClicked(final MusicBean musicBean) {
	    final String url = musicBean.getFileurl();
	    if (TextUtils.isEmpty(url)){
	        return;
        }
        if (url.contains("http")){
            Intent intent = new Intent(getContext(), FaceToFaceActivity.class);
            intent.putExtra("url",url);
            startActivity(intent);
        }else {
            if (NetUtils.getNetWorkState(getContext())==1){
                final Toast toast = Toast.makeText(getContext(), "生成二维码中,请稍等...", Toast.LENGTH_LONG);
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        toast.show();
                    }
                }, 10);
                getQiNiuToken(url,musicBean.getTitle(),musicBean.getId(),timer,toast);
            }else {
                new AlertDialog.Builder(getActivity()).setMessage("不是WIFI状态,是否继续生成二维码?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Toast toast = Toast.makeText(getContext(), "生成二维码中,请稍等...", Toast.LENGTH_LONG);
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                toast.show();
                            }
                        }, 10);
                        getQiNiuToken(url,musicBean.getTitle(),musicBean.getId(),timer,toast);
                    }
                }).setNegativeButton("取消", null).show();
            }
        }
    }


    /**
     * Adds files to the generation queue and starts a run only when fileBeanIndex is 0, that is,
     * when no run has advanced.
     */
    private void copyFileBeans (ArrayList<FileBean> beans){
        if (beans!=null) {
            if (automaticFileBeans==null) {
                automaticFileBeans=beans;
            }else {
                automaticFileBeans.addAll(beans);
            }
            if (fileBeanIndex==0){
                automaticPlotting();
            }
        }
    }

    /**
     * Position in automaticFileBeans; xunHuan sets it back to 0 when the queue ends.
     */
    private int fileBeanIndex;

    // Generates the wave file of each local track in turn, one after another
    private void automaticPlotting(){
        // Files whose wave already exists and entries without a track move straight on; otherwise
        // the write runs and the queue advances from automaticPlottingHandle on both success and
        // failure, so one bad file does not stall the rest.
        if (automaticFileBeans!=null){
            FileBean fileBean = automaticFileBeans.get(fileBeanIndex);
                if(fileBean.music!=null) {
                    Log.e(TAG,fileBean.music.getUrl()+"歌曲数目="+fileBeanIndex);
                    if (PcmWaveFileHelper.canPlay(fileBean.music.getUrl(), fileBean.music.getId())) {
                        xunHuan();
                    }else {
                        PcmWaveFileHelper.write(fileBean.music.getUrl(), fileBean.music.getId(),
                                new IPcmWaveFileWriter.WriterProgressListener() {
                                    @Override
                                    public void reportProgress(double progress) {

                                    }
                                    @Override
                                    public void onCompelet(PcmWaveFileInfo info) {
                                        automaticPlottingHandle.sendEmptyMessage(1);
                                    }
                                    @Override
                                    public void onFailed() {
                                        automaticPlottingHandle.sendEmptyMessage(2);
                                    }
                                });
                    }
                }else {
                    xunHuan();
                }
        }
    }

    /**
     * Moves to the next file. Example with three files: after index 2 finishes, the index becomes
     * 3, equal to the size, so it resets to 0 and the queue is dropped for the next copyFileBeans.
     * Otherwise the next file starts and its index is reported to the host.
     */
    private void xunHuan() {
        fileBeanIndex++;
        if (fileBeanIndex == automaticFileBeans.size()) {
            fileBeanIndex = 0;
            automaticFileBeans = null;
        }else {
            automaticPlotting();
            onGetFileBeanIndexListen.getFileBeanIndex(fileBeanIndex);
        }
    }

    /**
     * Moves writer callbacks onto the fragment's creating thread; both outcomes advance the queue
     * the same way.
     */
    private Handler automaticPlottingHandle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                xunHuan();
            }else if (msg.what==2){
                xunHuan();
            }
        }
    };

    private OnGetFileBeanIndexListen onGetFileBeanIndexListen;
    /**
     * Host callback that receives the index of the file now being processed.
     */
    public interface OnGetFileBeanIndexListen{
        void getFileBeanIndex(int size);
    }

    /**
     * Enforces that the host implements OnGetFileBeanIndexListen, throwing IllegalStateException
     * otherwise, so xunHuan can report without a null check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnGetFileBeanIndexListen)) {
            throw new IllegalStateException("Your activity must impl the callback");
        }else {
            onGetFileBeanIndexListen= (OnGetFileBeanIndexListen) context;
        }
    }

    /**
     * Message 0 shows the QR error toast; both the token request and the upload send it on
     * failure.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==0){
                Toast.makeText(getContext(), "生成二维码错误，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Requests an upload token and then uploads the local file. On success it stores the remote
     * URL for the track, rebuilds the tree and opens the share screen. Any failure cancels the
     * waiting toast; a ret of "2000" forces a new login, and other token errors end without a
     * message.
     */
    private void getQiNiuToken(final String url, final String title,final String id,final Timer timer,final Toast toast) {
        MusicApplication instance = MusicApplication.the();
        if (instance==null)return;
        final UserEntity userInfo = instance.getUserInfo();
        YcPostBuild post = YcPostBuild
                .post()
                .url("https://api.courseware.example/api_upload/token");
        post.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e,int i) {
                timer.cancel();
                toast.cancel();
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(String dataJson,int i) {
                Gson gson = new Gson();
                final RequestResult<QiNiuTokenGson> requestResult = gson.fromJson(dataJson,new TypeToken<RequestResult<QiNiuTokenGson>>() {}.getType());
                if ("0".equals(requestResult.ret)) {
                    // The object key joins uid, track id and title with "[]" and adds ".mp3"; uid
                    // "u1", id "42" and title "Song" give "u1[]42[]Song.mp3".
                    uploadManager.put(url, userInfo.getUid() + "[]" + id + "[]" + title + ".mp3", requestResult.data.token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject res) {
                                    if (timer!=null){
                                        timer.cancel();
                                    }
                                    if (toast!=null){
                                        toast.cancel();
                                    }
                                    if (info.isOK()) {
                                        MusicBeanDao musicBeanDao = MusicApplication.the().getDaoSession().getMusicBeanDao();
                                        Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
                                        MusicBean bean = new MusicBean();
                                        // The row id is the MD5 file name of the local path and
                                        // the file URL is the returned domain plus key;
                                        // insertOrReplace overwrites the row when the same path is
                                        // uploaded again.
                                        bean.setId(md5FileNameGenerator.generate(url));
                                        bean.setFileurl(requestResult.data.domain + key);
                                        musicBeanDao.insertOrReplace(bean);
                                        updateSelectedItem();
                                        Intent intent = new Intent(getContext(), FaceToFaceActivity.class);
                                        intent.putExtra("url", requestResult.data.domain + key);
                                        startActivity(intent);
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            },
                            null);
                } else {
                    timer.cancel();
                    toast.cancel();
                    if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    }
                }
            }
        }).Build();
    }

    /**
     * Supplies the nodes that the Menu broadcast searches when scrolling to the playing track.
     */
    public void listRoll(ArrayList<MenuNode> menuNodes){
        this.menuNodes = menuNodes;
    }


	public void requestAddFav(MusicBean musicBean, String s) {

	}

	public void requestDelFav(MusicBean musicBean, String s) {

	}
}
