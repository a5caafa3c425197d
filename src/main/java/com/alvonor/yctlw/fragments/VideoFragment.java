/*
 * Shows a paged list of video covers for one catalogue id (cId) and user id (uId). Category tabs
 * come from the server, plus fixed entries with negative ids. Choosing a tab, a unit, a keyword, a
 * refresh or a load-more resets or advances the page counter p and calls getVideoList. That method
 * picks an endpoint from the category id, or reads locally saved dubs for -4. Replies pass through
 * initVideoData into the shared videoCovers list, which setAdapter shows. A sequence counter drops
 * superseded replies, and the chosen tab and last played id persist in SharedPreferences.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.DubPreviewActivity;
import com.alvonor.yctlw.activitys.DubWorksActivity;
import com.alvonor.yctlw.activitys.PlayerVideoActivity;
import com.alvonor.yctlw.activitys.VerticalPlayVideoActivity;
import com.alvonor.yctlw.adapter.VideoAdapter;
import com.alvonor.yctlw.adapter.VideoClassifyAdapter;
import com.alvonor.yctlw.adapter.VideoSecondClassifyAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.db.DubVideoDBHelper;
import com.alvonor.yctlw.entity.DubVideoEntity;
import com.alvonor.yctlw.entity.VideoCoverEntity;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.gson.GradeListGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.CenterLinearLayoutManager;
import com.alvonor.yctlw.views.GradeScoreExplainDialog;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.VideoClassifyPopupWindow;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class VideoFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "UID";
    private static final String ARG_PARAM2 = "CID";
    /**
     * Page size sent as ps with paged requests. A page shorter than this marks the list as fully
     * loaded in initVideoData.
     */
    private static final int ps = 25;
    @BindView(R.id.show_classify_iv)
    ImageView showClassifyIv;
    @BindView(R.id.video_show_classify_tv)
    TextView showClassifyTv;
    @BindView(R.id.dub_type_bg)
    LinearLayout dubTypeBg;
    private String uId;
    private String cId;
    private Unbinder unbinder;

    @BindView(R.id.works_dub_bt)
    Button worksDubBt;
    @BindView(R.id.my_dub_bt)
    Button myDubBt;
    @BindView(R.id.cooperative_dub_bt)
    Button cooperativeDubBt;
    @BindView(R.id.video_can_dub_iv)
    ImageView canDubIv;
    /**
     * Preference key for the remembered tab index. onCreateView appends cId so each catalogue
     * keeps its own selection; for example, cId 287 uses VideoClassifyPosition287.
     */
    private String Key = "VideoClassifyPosition";
    private int selectPosition;
    private VideoClassifyAdapter classifyAdapter;
    private VideoSecondClassifyAdapter secondClassifyAdapter;
    private List<GradeGson> gradeGsons;
    @BindView(R.id.more_video_classify)
    ImageButton moreVideoClassifyBt;
    private VideoClassifyPopupWindow classifyPopupWindow;
    private VideoAdapter videoAdapter;
    private DubVideoDBHelper dubVideoDBHelper;//动配的数据
    private GradeScoreExplainDialog explainDialog;

    /**
     * Only passed to the adapter for display; getVideoList never reads it, so toggling it sends no
     * request. It is reset to false whenever another tab is picked.
     */
    private boolean canDub;//当前只看可以配音的视频
    private boolean showClassify;//是否展示分类
    /**
     * Read from the FIST_OPEN_VIDEO preference and used as the default for showClassify. Hiding
     * the categories writes false back, so later tab switches start with the panel hidden.
     */
    private boolean fistOpenVideo;//是否第一次打开
    private LoadingDialog loadingDialog;
    /**
     * VideoAdapter.setCollectionType calls this back after a favourite request. On success the
     * local isfav flag is flipped rather than reloading the list. On error, ret 2000 triggers
     * repeatLogin instead of a failure toast.
     */
    private VideoAdapter.VideoFavListener videoFavListener = new VideoAdapter.VideoFavListener() {
        @Override
        public void onSuccess(int position) {
            VideoCoverEntity.VideoCover videoCover = videoAdapter.getItem(position);
            // isfav "1" means the item was a favourite, so success here means it was removed. Any
            // other value, including empty, counts as not yet a favourite.
            if ("1".equals(videoCover.getIsfav())) {
                L.t(getContext(), "取消成功", Gravity.CENTER);
                videoCover.setIsfav("0");
            } else {
                videoCover.setIsfav("1");
                L.t(getContext(), "收藏成功", Gravity.CENTER);
            }
            videoAdapter.notifyItemChanged(position);
        }

        @Override
        public void onError(String ret, String msg) {
            if ("2000".equals(ret)) {
                repeatLogin();
            } else {
                L.t(getContext(), "收藏失败" + msg, Gravity.CENTER);
            }
        }
    };

    @BindView(R.id.video_fragment_smart_refresh_layout)
    SmartRefreshLayout videoFragmentSmartRefreshLayout;
    @BindView(R.id.video_can_dub_tv)
    TextView canDubTv;
    @BindView(R.id.video_fragment_recycler)
    RecyclerView videoFragmentRecycler;
    @BindView(R.id.video_search_ed)
    EditText videoSearchEd;
    @BindView(R.id.video_classify_recycler_view)
    RecyclerView videoClassifyRecyclerView;
    @BindView(R.id.video_classify_classify_view)
    RecyclerView videoClassifyClassifyView;
    private List<VideoCoverEntity.VideoCover> videoCovers = new ArrayList<>();
    private boolean loadMore;
    private String musicId;//当前点击的视频id
    private View emptyView;
    private EmptyHolderView emptyHolderView;
    /**
     * Kept as a numeric string and parsed with Integer.parseInt in several places. Negative values
     * mark the fixed local tabs rather than server categories.
     */
    private String classifyId;//分类id
    private String keyWord; //关键字
    private boolean isSearch;//是否搜索
    private String videoSearchString;//视频搜索
    /**
     * 1-based page index. Every new list (tab, unit, search, refresh) sets it back to 1, load-more
     * raises it, and a failed load-more lowers it again.
     */
    private int p = 1;
    private String unitId;//二级分类id（单元id）
    private List<VideoCoverEntity.Unit> units;
    /**
     * Raised by each getVideoList call. Callbacks compare their captured value with it and ignore
     * replies that are no longer the latest, so a slow reply for an earlier tab or keystroke
     * cannot change the current list.
     */
    private int requestSeq;//最近一次列表请求的序号

    /**
     * The ids travel in the arguments bundle so they are restored with the fragment; onCreate
     * reads them back into uId and cId.
     */
    public static VideoFragment newInstance(String uid, String cid) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, uid);
        args.putString(ARG_PARAM2, cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uId = getArguments().getString(ARG_PARAM1);
            cId = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Inflated without a parent because the adapter attaches it as its empty view. The holder
        // routes taps on it to emptyListener, which repeats the current request.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_empty_layout, null);
        emptyHolderView = new EmptyHolderView(emptyView, emptyListener);
        //根据cId 来获取缓存选择的index
        Key = "VideoClassifyPosition" + cId;
        //注册某个广播接收器
        registerMyReceiver();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        CenterLinearLayoutManager centerLinearLayoutManager = new CenterLinearLayoutManager(getContext());
        centerLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//水平方向
        videoClassifyRecyclerView.setLayoutManager(centerLinearLayoutManager);
        // The tab list is not loaded yet at this point. The saved index is checked against the
        // list size only when getVideoClassify's reply arrives.
        selectPosition = getVideoClassifyPosition();
        fistOpenVideo = SharedPreferencesUtil.getBoolean(getContext(), "FIST_OPEN_VIDEO");
        showClassify = fistOpenVideo;
        // -1 is treated as no saved choice, so the first tab is selected; after merging that is
        // the fixed -5 entry.
        if (selectPosition == -1) {
            selectPosition = 0;//默认选中
        }
        // The last played id is read before the adapter exists, so the first display already
        // highlights it.
        musicId = getMusicBeanId();//用来播放音视频id赋值和选中id
        // gradeGsons is still null here; the real tabs arrive through setNewData in
        // getVideoClassify.
        classifyAdapter = new VideoClassifyAdapter(R.layout.video_classify_item, gradeGsons, selectPosition, getContext());
        videoClassifyRecyclerView.setAdapter(classifyAdapter);
        videoClassifyRecyclerListener();
        // Asynchronous. The first video list is only requested when this reply arrives and selects
        // a tab.
        getVideoClassify();
        initSearchEdInputListener();
        // Catalogue 287 hides the dub-works button bar. It is also the only catalogue that gets
        // the latest-updates tab and typeid 1 in getVideoList.
        if ("287".equals(cId)) {
            dubTypeBg.setVisibility(View.GONE);
        } else {
            dubTypeBg.setVisibility(View.VISIBLE);
        }
        // Pull-to-refresh discards the loaded items and reloads page 1 of the current category. It
        // keeps any unit filter and keyword.
        videoFragmentSmartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            videoCovers.clear();
            loadMore = false;
            p = 1;
            getVideoList(classifyId);
        });
        // Load-more keeps the current items and asks for the next page. initVideoData appends the
        // results. Fixed-endpoint lists (negative ids) have no further pages.
        videoFragmentSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // A null id falls through and loads page p of category 0. Negative tab ids stop
            // load-more at once, because their requests send no page parameters.
            if (classifyId != null && Integer.parseInt(classifyId) < 0) {
                videoFragmentSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                return;
            }
            loadMore = true;
            // p is raised before the request. If the request fails, the error callback lowers it
            // again, so the next attempt asks for the same page.
            p++;
            getVideoList(classifyId);
        });
        return view;
    }

    private void initSearchEdInputListener() {
        videoSearchEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke restarts the list at page 1 and sends a new request. The sequence
                // counter drops replies to earlier keystrokes.
                keyWord = charSequence.toString();
                p = 1;
                videoCovers.clear();
                // isSearch is only ever set to true here. While it is true, getVideoList skips the
                // loading dialog; it is cleared once a request runs with an empty keyword. So
                // clearing the text still reloads without a dialog.
                if (!TextUtils.isEmpty(keyWord)) {
                    isSearch = true;
                }
                loadMore = false;
                getVideoList(classifyId);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    //加载分类
    private void getVideoClassify() {
        // Requests the catalogue's categories. On success, the fixed tabs are merged in and the
        // saved tab is selected, which starts the first video list load.
        YcGetBuild.get().url("https://api.videoapp.example/api_product/list").addParams("cid", cId).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String string, int id) {
                RequestResult<GradeListGson> requestResult = new Gson().fromJson(string, new TypeToken<RequestResult<GradeListGson>>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    gradeGsons = requestResult.data.list;
                    if (gradeGsons == null) {
                        gradeGsons = new ArrayList<>();
                    }
                    String[] classify;
                    String[] classifyId;
                    // These negative ids are local tab markers; getVideoList maps them to fixed
                    // endpoints instead of sending them as category ids.
                    if ("287".equals(cId)) {
                        classify = new String[]{"推荐", "最近更新", "我的收藏", "历史播放"};
                        classifyId = new String[]{"-5", "-3", "-1", "-2"};
                    } else {
                        classify = new String[]{"推荐", "我的收藏", "历史播放"};
                        classifyId = new String[]{"-5", "-1", "-2"};
                    }
                    // Only the first fixed entry goes to the front; the rest are appended. With
                    // server categories [A, B] and cId 287, the tabs become [-5, A, B, -3, -1,
                    // -2].
                    for (int i = 0; i < classify.length; i++) {
                        GradeGson gradeGson = new GradeGson();
                        gradeGson.id = classifyId[i];
                        gradeGson.name = classify[i];
                        if (i == 0) {
                            gradeGsons.add(0, gradeGson);
                        } else {
                            gradeGsons.add(gradeGson);
                        }
                    }
                    classifyAdapter.setNewData(gradeGsons);
                    // A saved index can be out of range for a shorter list; for example, index 7
                    // with 6 tabs falls back to 0.
                    if (selectPosition >= gradeGsons.size()) {
                        selectPosition = 0;
                    }
                    // This also loads the list of the chosen category.
                    initSelectPosition(selectPosition);//选中当前的

                    // Rebuilt on each successful reply. Its confirm callback selects through
                    // initSelectPosition, the same as a tab tap. The lambda parameter hides the
                    // field of the same name.
                    classifyPopupWindow = new VideoClassifyPopupWindow(getContext(), gradeGsons, selectPosition);
                    classifyPopupWindow.setSureCallBack(selectPosition -> {//弹框选择了分类之后
                        initSelectPosition(selectPosition);
                    });
                } else if ("2000".equals(requestResult.ret)) {
                    repeatLogin();
                } else {
                    Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getContext(), "加载失败", Gravity.CENTER);
            }
        }).Build();
    }

    //请求分类的视频列表
    private void getVideoList(String id) {
        // Raised before any early return, so even the local -4 path makes pending network replies
        // stale.
        final int seq = ++requestSeq;
        // An empty or null id, for example before any tab is chosen, is requested as category 0.
        if (TextUtils.isEmpty(id)) {
            id = "0";//默认id
        }
        // Clears an earlier no-more-data state so the new list can page again.
        videoFragmentSmartRefreshLayout.setNoMoreData(false);
        // Stored so that refresh, load-more, search, unit taps and the empty-view tap all reload
        // the same category.
        classifyId = id;
        // The dialog is not shown again if it is already up, nor while a search is in progress.
        if (!getLoadingDialog().isShowing() && !isSearch) {
            getLoadingDialog().show();
        }
        String str = "cid";
        // Negative ids select a fixed endpoint or local data. These requests send keyword, typeid
        // and cid but no p or ps.
        if (Integer.parseInt(id) < 0) {
            String url = null;
            switch (Integer.parseInt(id)) {
                case -5:
                    //获取推荐视频
                    url = "https://api.videoapp.example/api_video/userRec";
                    break;
                //直接读取本地
                case -4:
                    // -4 never uses the network. Saved dubs for uId are read from the local
                    // database, converted to covers, and drawn directly. url stays null, so the
                    // method returns just below.
                    getLoadingDialog().dismiss();
                    if (dubVideoDBHelper == null) {
                        dubVideoDBHelper = DubVideoDBHelper.getInstance(getContext());
                    }
                    if (dubVideoDBHelper != null) {
                        List<DubVideoEntity> entities = dubVideoDBHelper.getDubVideoEntities(uId);
                        getDubVideoCovers(entities);
                    } else {
                        videoCovers.clear();
                    }
                    setAdapter();
                    setClassifyAdapter();
                    break;
                case -3:
                    //最新更新视频
                    url = "https://api.videoapp.example/api_product/update";
                    break;
                case -2:
                    //获取历史播放
                    url = "https://api.videoapp.example/api_product/his";
                    break;
                case -1:
                    //获取收藏列表
                    url = "https://api.videoapp.example/api_product/vfavlist";
                    break;
            }
            // url stays null for -4 and for negative ids without a case, and no request is sent.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            YcGetBuild ycGetBuild = YcGetBuild.get().url(url);
            if (!TextUtils.isEmpty(keyWord)) {
                ycGetBuild.addParams("keyword", keyWord);
            } else {
                isSearch = false;
            }
            ycGetBuild.addParams("typeid", cId.equals("287") ? "1" : "2");//1是动配 2是视频
            ycGetBuild.addParams("cid", cId);
            ycGetBuild.execute(new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Stale failures are ignored. A current failure empties the list so the empty
                    // view appears.
                    if (seq != requestSeq) {
                        return;
                    }
                    getLoadingDialog().dismiss();
                    videoCovers.clear();
                    videoFragmentSmartRefreshLayout.finishRefresh(false);
                    setAdapter();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (seq == requestSeq) {
                        initVideoData(response);
                    }
                }
            }).Build();
        } else {
            String url = "https://api.videoapp.example/api_video/list";
            // A chosen unit switches to the product endpoint and sends the category as pid,
            // together with unitid. Without a unit, the category goes as cid. For example,
            // category 12 with unit 5 sends pid=12, unitid=5, p and ps.
            if (!TextUtils.isEmpty(unitId)) {
                url = "https://api.videoapp.example/api_product/video";
                str = "pid";
            }
            YcGetBuild ycGetBuild = YcGetBuild.get().url(url);
            if (!TextUtils.isEmpty(keyWord)) {
                ycGetBuild.addParams("keyword", keyWord);
            } else {
                isSearch = false;
            }
            if (!TextUtils.isEmpty(unitId)) {
                ycGetBuild.addParams("unitid", unitId);
            }
            ycGetBuild.addParams(str, id).addParams("p", String.valueOf(p)).addParams("ps", String.valueOf(ps))
                    .execute(new InterfaceUtil.GetBuildListener() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (seq != requestSeq) {
                                return;
                            }
                            getLoadingDialog().dismiss();
                            // A failed load-more keeps the items already shown and undoes the page
                            // step. A failed first page clears the list instead.
                            if (loadMore && p > 1) {
                                p--;
                                videoFragmentSmartRefreshLayout.finishLoadMore(false);
                            } else {
                                videoCovers.clear();
                                videoFragmentSmartRefreshLayout.finishRefresh(false);
                            }
                            setAdapter();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (seq == requestSeq) {
                                initVideoData(response);
                            }
                        }
                    }).Build();
        }
    }

    /**
     * Shared by both branches of getVideoList. Items are appended, not replaced, so paths that
     * start a new list (tab, refresh, search, unit) clear videoCovers before the request.
     */
    private void initVideoData(String response) {
        RequestResult<VideoCoverEntity> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<VideoCoverEntity>>() {
        }.getType());
        getLoadingDialog().dismiss();
        if (requestResult != null && requestResult.ret.equals("0") && requestResult.data != null && requestResult.data.list != null) {
            videoCovers.addAll(requestResult.data.list);
            // loadMore decides which indicator of the refresh layout is finished.
            if (loadMore) {
                videoFragmentSmartRefreshLayout.finishLoadMore();
            } else {
                videoFragmentSmartRefreshLayout.finishRefresh();
            }
            // A short page ends paging. With ps 25, a reply of 10 items shows no-more-data, while
            // a full 25 leaves load-more enabled.
            if (requestResult.data.list.size() < ps) {
                videoFragmentSmartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
            // Units from the latest reply feed the second-level grid drawn by setClassifyAdapter
            // below. A reply without units sets them to null, which empties the grid.
            units = requestResult.data.unit;
        } else if (requestResult != null && "2000".equals(requestResult.ret)) {
            // ret 2000 is handled by repeatLogin, as in the category and favourite callbacks.
            repeatLogin();
            if (loadMore) {
                videoFragmentSmartRefreshLayout.finishLoadMore(false);
            } else {
                videoFragmentSmartRefreshLayout.finishRefresh(false);
            }
        } else {
            if (loadMore) {
                videoFragmentSmartRefreshLayout.finishLoadMore(false);
            } else {
                videoFragmentSmartRefreshLayout.finishRefresh(false);
            }
        }

        // Runs for every outcome, so the list, the classify toggle and the unit grid always match
        // the current state.
        setAdapter();
        showClassifyBg();
        setClassifyAdapter();
    }

    private List<MusicBean> getMusicBeans(List<OnlineUtils> onlineUtilsList) {
        GradeGson gradeGson = classifyAdapter.getItem(classifyAdapter.getSelectPosition());
        if (gradeGson.onlineUtils == null) {
            gradeGson.onlineUtils = onlineUtilsList;
        }

        return MusicUtil.getMusicBeans(onlineUtilsList);
    }

    private void getDubVideoCovers(List<DubVideoEntity> dubVideoEntities) {
        videoCovers.clear();
        for (int i = 0; i < dubVideoEntities.size(); i++) {
            DubVideoEntity dubVideoEntity = dubVideoEntities.get(i);
            VideoCoverEntity.VideoCover videoCover = new VideoCoverEntity.VideoCover();
            videoCover.setCid(dubVideoEntity.getVideoId());
            videoCover.setCourse_name(dubVideoEntity.getVideoName());
            videoCover.setIsfav("");
            videoCover.setLevel_num("");
            videoCover.setScore("");
            videoCover.setPlays(1);
            videoCover.setVideo_time("");
            videoCover.setVideo_thumb(dubVideoEntity.getVideoImage());
            videoCover.setUpdatetime(dubVideoEntity.getUpdateTime());
            videoCover.setLevel("");
            videoCover.setParentId("");
            videoCover.setIs_dubbing(1);
            videoCovers.add(videoCover);
        }
    }

    private void getVideoCovers(List<MusicBean> musicBeans) {
        videoCovers.clear();
        for (MusicBean musicBean : musicBeans) {
            VideoCoverEntity.VideoCover videoCover = new VideoCoverEntity.VideoCover();
            videoCover.setCid(musicBean.getId());
            videoCover.setCourse_name(musicBean.getTitle());
            videoCover.setIsfav(musicBean.getIsfav());
            videoCover.setLevel_num(musicBean.level_num);
            videoCover.setScore(musicBean.getScore());
            videoCover.setPlays(musicBean.plays);
            videoCover.setVideo_time(musicBean.video_time);
            videoCover.setVideo_thumb(musicBean.video_thumb);
            videoCover.setUpdatetime(musicBean.updatetime);
            videoCover.setLevel(TextUtils.isEmpty(musicBean.getTemp_url()) ? "" : musicBean.level);
            videoCover.setParentId(musicBean.parent_id);
            videoCover.setValidity(musicBean.getValidity());
            videoCover.setIs_dubbing(musicBean.is_dubbing);
            videoCover.setAll_num(musicBean.all_num);
            videoCover.setDiff(musicBean.diff);
            videoCovers.add(videoCover);
        }

    }

    private void setAdapter() {
        // The adapter is built once around the videoCovers list itself. Later calls pass the same
        // list through setNewData and refresh the highlighted id.
        if (videoAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            videoFragmentRecycler.setLayoutManager(linearLayoutManager);
            videoAdapter = new VideoAdapter(getContext(), R.layout.wonderful_video_adapter, videoCovers, musicId);
            videoAdapter.setEmptyView(emptyView);
            videoAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                // -4 items are local dubs with empty isfav, score and level, so their favourite
                // and medal buttons are ignored.
                if ("-4".equals(classifyId)) {//规避说说
                    return;
                }
                VideoCoverEntity.VideoCover videoCover = videoAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.video_adapter_collection:
                        String type = videoCover.getIsfav();
                        // type is the action sent to the server: 2 removes an existing favourite
                        // and 1 adds one.
                        if ("1".equals(type)) {//传已收藏，就是走取消收藏逻辑
                            type = "2";
                        } else {//传未收藏，就是走收藏逻辑
                            type = "1";
                        }
                        videoAdapter.setCollectionType(videoCover.getCid(), type, videoFavListener, position);
                        break;
                    case R.id.video_adapter_medal:
                        // One dialog is created on first use and refilled with each item's values.
                        if (explainDialog == null) {
                            explainDialog = new GradeScoreExplainDialog(getActivity(), videoCover.getScore(), videoCover.getValidity(), videoCover.getLevel());
                        } else {
                            explainDialog.setData(videoCover.getScore(), videoCover.getValidity(), videoCover.getLevel());
                        }
                        explainDialog.show();
                        break;
                }
            });
            videoFragmentRecycler.setAdapter(videoAdapter);
            videoAdapter.setOnItemClickListener((adapter, view, position) -> {
                VideoCoverEntity.VideoCover videoCover = videoCovers.get(position);
                // The preview is filled from the database record matched by cid and uId. This list
                // comes only from the -4 branch, which sets dubVideoDBHelper.
                if ("-4".equals(classifyId)) {//就是说说列表
                    DubVideoEntity entity = dubVideoDBHelper.getDubVideoEntity(videoCover.getCid(), uId);
                    Intent dubWorks = new Intent(getContext(), DubPreviewActivity.class);
                    dubWorks.putExtra("dubPath", entity.getDubPath());
                    dubWorks.putExtra("timeBeans", entity.getTimeBeans());
                    dubWorks.putExtra("videoImage", entity.getVideoImage());
                    dubWorks.putExtra("videoId", entity.getVideoId());
                    dubWorks.putExtra("videoName", entity.getVideoName());
                    dubWorks.putExtra("uId", uId);
                    dubWorks.putExtra("score", entity.getScore());
                    dubWorks.putExtra("type", 1);
                    startActivity(dubWorks);
                } else {//每次都是只能点击一个
                    String cid = videoCover.getCid();
                    // The clicked id is stored per user and the title without a user.
                    // getMusicBeanId reads the id back to restore the highlight in the next
                    // onCreateView.
                    saveMusicBeanId(cid);
                    saveMusicName(videoCover.getCourse_name());
                    videoAdapter.setMusicId(cid);
                    musicId = cid;
                    //清空原来保存的信息
                    SharedPreferencesUtil.setUserStartClassId(getContext(), uId, "");
                    Intent intent;
                    if ("1058".equals(classifyId)) {//说说
                        //最多传100条
                        List<VideoCoverEntity.VideoCover> videoCoverList;
                        // The vertical player gets at most 100 items around the tapped one,
                        // starting 20 before it. With 150 items and index 140, start 120 gives end
                        // 220, so end becomes 150 and start moves to 50. Index 10 gives start 0
                        // and end 100.
                        if (videoCovers.size() > 100) {
                            int index = videoCovers.indexOf(videoCover);
                            int start = index - 20;
                            if (start < 0) {
                                start = 0;
                            }
                            int end = start + 100;
                            if (end > videoCovers.size()) {
                                end = videoCovers.size();
                                start = videoCovers.size() - 100;
                            }
                            // subList is a view of videoCovers; it is serialized into the extra
                            // right away.
                            videoCoverList = videoCovers.subList(start, end);
                        } else {
                            videoCoverList = videoCovers;
                        }
                        intent = new Intent(getContext(), VerticalPlayVideoActivity.class);
                        intent.putExtra("videoCovers", GsonUtils.objectToString(videoCoverList));
                    } else {
                        intent = new Intent(getContext(), PlayerVideoActivity.class);
                        intent.putExtra("dub", videoCover.getIs_dubbing());
                        intent.putExtra("videoScore", videoCover.getScore());
                        intent.putExtra("canDub", videoAdapter.isCanDub());
                        // An empty diff is sent as 0; otherwise the text is parsed as an integer.
                        int diff = 0;
                        if (!TextUtils.isEmpty(videoCover.getDiff())) {
                            diff = Integer.valueOf(videoCover.getDiff());
                        }
                        intent.putExtra("videoDiff", diff);
                    }
                    intent.putExtra("cId", cid);
                    intent.putExtra("uId", uId);
                    getContext().startActivity(intent);
                }
            });
        } else {
            videoAdapter.setNewData(videoCovers);//数据放生变化
            videoAdapter.setMusicId(musicId);
        }
    }

    private void setClassifyAdapter() {
        // The second-level grid exists only while categories are shown. Hiding them empties the
        // grid but keeps the adapter for reuse.
        if (showClassify) {
            if (secondClassifyAdapter == null) {
                // Units are laid out as wrapping chips in flexbox rows, with vertical scrolling
                // forced on.
                FlexboxLayoutManager secondFlexboxLayoutManager = new FlexboxLayoutManager(getActivity(), FlexDirection.ROW, FlexWrap.WRAP) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                };
                videoClassifyClassifyView.setLayoutManager(secondFlexboxLayoutManager);
                secondClassifyAdapter = new VideoSecondClassifyAdapter(R.layout.video_classify_item, units);
                videoClassifyClassifyView.setAdapter(secondClassifyAdapter);
                secondClassifyAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
                    loadMore = false;
                    unitId = secondClassifyAdapter.getItem(position).getId();
                    secondClassifyAdapter.setId(unitId);
                    secondClassifyAdapter.notifyDataSetChanged();
                    p = 1;
                    videoCovers.clear();
                    getVideoList(classifyId);
                });
            } else {
                secondClassifyAdapter.setNewData(units);
            }
        } else {
            if (secondClassifyAdapter != null) {
                secondClassifyAdapter.setNewData(null);
            }
        }
    }

    private void scrollToPosition(String parentId) {
        if (videoCovers.size() <= 0 || videoFragmentRecycler == null) {
            return;
        }
        for (int i = 0; i < videoCovers.size(); i++) {
            VideoCoverEntity.VideoCover videoCover = videoCovers.get(i);
            if (videoCover.getCid().equals(parentId)) {//滑动到指定位置
                LinearLayoutManager currentManager = (LinearLayoutManager) videoFragmentRecycler.getLayoutManager();
                if (currentManager == null) {
                    return;
                }
                currentManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }

    private void saveMusicBeanId(String musicBeanId) {
        SharedPreferencesUtil.setUserStartClassMp3Id(getContext(), uId, musicBeanId);
    }

    private String getMusicBeanId() {
        return SharedPreferencesUtil.getUserStartClassMp3Id(getContext(), uId);
    }

    private void saveMusicName(String musicName) {
        SharedPreferencesUtil.setUserStartClassMp3Name(getContext(), musicName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings and the receiver set up in onCreateView. A recreated view
        // registers them again, so registration stays paired with the view lifecycle.
        unbinder.unbind();
        emptyHolderView.unbind();
        getContext().unregisterReceiver(myReceiver);
    }

    @OnClick({R.id.works_dub_bt, R.id.cooperative_dub_bt, R.id.video_can_dub_tv, R.id.more_video_classify, R.id.my_dub_bt, R.id.video_show_classify_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.works_dub_bt://查看所有配音作品
                startToDubWorksActivity("all", worksDubBt.getText().toString());
                break;
            case R.id.my_dub_bt:
                startToDubWorksActivity("", myDubBt.getText().toString());
                break;
            case R.id.cooperative_dub_bt://邀请配音
                startToDubWorksActivity("invite", cooperativeDubBt.getText().toString());
                break;
            case R.id.video_can_dub_tv://当前只看可以配音的视频
                // Only the adapter's display changes; no new request is made.
                canDub = !canDub;
                // setCanDub needs an adapter, so one is created early if no list has loaded yet.
                if (videoAdapter == null) {
                    setAdapter();
                }
                videoAdapter.setCanDub(canDub);
                videoAdapter.notifyDataSetChanged();
                canDubTvBg();
                break;
            case R.id.video_show_classify_tv:
                showClassify = !showClassify;
                // Hiding the panel writes the first-open flag as false. If a unit filter is
                // active, hiding also drops it and reloads the whole category from page 1.
                if (!showClassify) {
                    if (fistOpenVideo) {
                        SharedPreferencesUtil.setBoolean(getContext(), "FIST_OPEN_VIDEO", false);//设置非第一次进入
                    }
                    fistOpenVideo = false;
                    if (videoAdapter != null && !TextUtils.isEmpty(unitId)) {
                        unitId = "";
                        if (secondClassifyAdapter != null) {
                            secondClassifyAdapter.setId(unitId);
                            secondClassifyAdapter.notifyDataSetChanged();
                        }
                        p = 1;
                        videoCovers.clear();
                        getVideoList(classifyId);
                    }
                }
                // The notice appears when categories are turned on for favourites, history or
                // latest updates, and on any toggle for the local -4 list.
                if ((showClassify && ("-1".equals(classifyId) || "-2".equals(classifyId) || "-3".equals(classifyId))) || "-4".equals(classifyId)) {
                    L.t(getContext(), "该栏目没有分类");
                }
                setClassifyAdapter();
                showClassifyBg();
                break;
            case R.id.more_video_classify://更多分类
                // The popup exists only after the categories have loaded; before that the button
                // does nothing.
                if (classifyPopupWindow != null) {
                    if (classifyPopupWindow.isShowing()) {
                        classifyPopupWindow.dismiss();
                    } else {
                        classifyPopupWindow.setFocusable(true);
                        classifyPopupWindow.show(view);
                        classifyPopupWindow.setOutsideTouchable(true);
                    }
                }
                break;
        }
    }

    private void startToDubWorksActivity(String type, String titleName) {
        Intent intent = new Intent(getContext(), DubWorksActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("titleName", titleName);
        intent.putExtra("uId", uId);
        startActivity(intent);
    }

    //能配音显示的监听
    private void canDubTvBg() {
        if (canDub) {
            canDubIv.setVisibility(View.VISIBLE);
            canDubTv.setTextColor(ContextCompat.getColor(getContext(), R.color.S21B0FE));
        } else {
            canDubIv.setVisibility(View.GONE);
            canDubTv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        }
    }

    //显示分类
    private void showClassifyBg() {
        if (showClassify) {
            showClassifyIv.setVisibility(View.VISIBLE);
            showClassifyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.S21B0FE));
        } else {
            showClassifyIv.setVisibility(View.GONE);
            showClassifyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        }
    }

    private void videoClassifyRecyclerListener() {
        classifyAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // Tab 1058 opens the vertical player directly and leaves the current selection and
            // list unchanged.
            if (classifyAdapter.getItem(i).id.equals("1058")) {//说说
                startActivity(new Intent(getContext(), VerticalPlayVideoActivity.class));
            } else {
                canDub = false;//每次切换栏目时候，都重置为不显示可以配音标签
                // The panel returns to its default from fistOpenVideo. The toggles and the unit
                // grid are redrawn here only if a list adapter exists; otherwise initVideoData
                // redraws them.
                showClassify = fistOpenVideo;
                if (videoAdapter != null) {
                    videoAdapter.setParentId("");
                    videoAdapter.setCanDub(canDub);
                    videoAdapter.notifyDataSetChanged();//刷新图标状态

                    canDubTvBg();
                    showClassifyBg();
                    setClassifyAdapter();
                }
                initSelectPosition(i);
            }
        });
    }


    //初始化选择第几个栏目
    private void initSelectPosition(int position) {
        // Common path for tab taps, popup confirms and the category reply. It resets the unit
        // filter and paging, clears the items, requests the tab's list, syncs the popup and unit
        // grid, and saves the index under Key.
        classifyAdapter.setSelectPosition(position);
        unitId = "";
        p = 1;
        videoCovers.clear();
        // position must be within gradeGsons; the category reply clamps the saved index before
        // calling here.
        getVideoList(gradeGsons.get(position).id);
        if (classifyPopupWindow != null) {
            classifyPopupWindow.setSelectPosition(position);
        }
        if (secondClassifyAdapter != null) {
            secondClassifyAdapter.setId(unitId);
            secondClassifyAdapter.notifyDataSetChanged();
        }
        saveVideoClassifyPosition(position);//保存栏目位置
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void saveVideoClassifyPosition(int position) {
        SharedPreferencesUtil.setInt(getContext(), Key, position);
    }

    private int getVideoClassifyPosition() {
        return SharedPreferencesUtil.getInt(getContext(), Key);
    }

    //注册广播接收者
    private void registerMyReceiver() {
        // Registered in onCreateView and unregistered in onDestroyView, so each view registers
        // exactly once.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvonor.yctlw.fragments.DataFragment.ON_RESTART");
        getContext().registerReceiver(myReceiver, filter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction().equals("com.alvonor.yctlw.fragments.DataFragment.ON_RESTART");
        }
    };

    /**
     * Tapping the empty view repeats the request for the current category, page and keyword.
     */
    private EmptyListener emptyListener = () -> getVideoList(classifyId);

    /**
     * Created on first use and reused. It cannot be closed by back or outside taps, so it closes
     * only when code dismisses it.
     */
    private LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(getActivity())
                    .setMessage("加载中...")
                    .setCancelable(false)//不可返回关闭
                    .setCancelOutside(false)//不可点击外部关闭
                    .create();
        }
        return loadingDialog;
    }

    public interface EmptyListener {
        void onEmpty();
    }

    /**
     * Holds the empty-state text view. Its binding routes taps to onViewClicked, which forwards
     * them to the listener passed in.
     */
    class EmptyHolderView {

        TextView adapterEmptyView;
        private Unbinder emptyUnBinder;
        private EmptyListener emptyListener;

        EmptyHolderView(View view, EmptyListener emptyListener) {
            this.emptyListener = emptyListener;
            emptyUnBinder = ButterKnife.bind(this, emptyView);
        }

        /**
         * The binding calls this through a debouncing click listener; a null listener makes the
         * tap do nothing.
         */
        public void onViewClicked() {
            if (emptyListener != null) {
                emptyListener.onEmpty();
            }
        }

        public void unbind() {
            emptyUnBinder.unbind();
        }
    }
}
