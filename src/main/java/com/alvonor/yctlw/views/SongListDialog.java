/*
 * Shows a full-width song picker at the bottom of the screen. A row of tabs is built from a
 * category request plus four fixed tabs, and a list below it shows the queued songs, a recommended
 * list, K songs stored in SharedPreferences, favorites, a server category or keyword search
 * results. onCreate starts getVideoClassify, which builds the tabs and calls getSongList; that
 * method picks a source from selectPosition and keyWord, and successful loads fill allReadEntities
 * and end in initAdapter. The queue in readEntities is shared with the caller through initData and
 * handed back on close, while LoadSuccessCallBack reports picked songs. Paging state lives in
 * pageNumber and loadMore and is reset by refresh, tab clicks and search edits.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.Config;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SongListDialogAdapter;
import com.alvonor.yctlw.adapter.VideoClassifyAdapter;
import com.alvonor.yctlw.entity.ReadEntity;
import com.alvonor.yctlw.entity.VideoCoverEntity;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.gson.GradeListGson;
import com.alvonor.yctlw.gson.ReadGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SongListDialog extends Dialog {

    @BindView(R.id.song_recycler_view)
    RecyclerView songRecyclerView;
    @BindView(R.id.song_refresh_view)
    SmartRefreshLayout songRefreshView;
    @BindView(R.id.song_title_recycler_view)
    RecyclerView titleRecyclerView;
    @BindView(R.id.song_list_search_et)
    EditText searchEt;
    private VideoClassifyAdapter classifyAdapter;
    private SongListDialogAdapter adapter;
    /**
     * Tab models. After getVideoClassify, index 0 is the queue, 1 recommended, 2 K songs, 3
     * favorites, and index 4 onward are the server categories.
     */
    private ArrayList<GradeGson> gradeGsons;
    private LoadSuccessCallBack loadSuccessCallBack;
    /**
     * The caller's queue, set by initData. Row actions mutate this same list in place, so the
     * caller sees the changes; only when it is null does the dialog replace it with a new list.
     */
    private List<ReadEntity> readEntities;
    public LoadingDialog dialog;
    /**
     * Rows requested per page; a page that returns fewer rows marks the list as having no more
     * data.
     */
    private static final int pageSize = 25;
    private String vId;
    private boolean isK;
    /**
     * Chooses whether a response closes the load-more footer or the refresh header; only the
     * refresh listener clears it and only the load-more listener sets it.
     */
    private boolean loadMore;
    private String keyWord;
    /**
     * Rows currently shown. Each source appends into it, so callers clear it first when a fresh
     * list is wanted.
     */
    private List<ReadEntity> allReadEntities = new ArrayList<>();
    /**
     * Index into gradeGsons of the selected tab; 1, the recommended tab, is selected at start.
     */
    private int selectPosition = 1;
    private int pageNumber = 1;
    /**
     * True until the first non-empty list has been reported through onSuccess; while true, an
     * empty recommended result moves the selection to tab 4.
     */
    private boolean isFirst = true;
    /**
     * SharedPreferences file and key that getKSongVideo reads the K song list from.
     */
    private String spKey, key;
    /**
     * Rows from getSong, kept so reopening the recommended tab reuses them without a request.
     */
    private List<ReadEntity> commendReadList;

    public SongListDialog(Context context, String spKey, String key) {
        super(context, R.style.MyDialogActivityTheme);
        this.spKey = spKey;
        this.key = key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // Pinned to the bottom; the width is then stretched to the display width through the
        // window attributes.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.song_list_dialog);
        // Must follow setContentView, because the binding looks the views up in the window's decor
        // view.
        ButterKnife.bind(this);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.width = display.getWidth();

        window.setAttributes(lParams);
        initBaseLoadingDialog();
        setCanceledOnTouchOutside(false);
        // Back and outside touches are ignored, so only the close button or picking a song
        // dismisses the dialog.
        setCancelable(false);
        initRefreshView();
        // Starts the load chain; the song list is requested only once the tabs have arrived.
        getVideoClassify();
    }

    private void initRefreshView() {
        songRefreshView.setOnRefreshListener(refreshLayout -> {
            // The queue tab is local data with no pages, so pull gestures just end.
            if (selectPosition == 0) {
                songRefreshView.finishRefresh();
                return;
            }
            allReadEntities.clear();
            loadMore = false;
            pageNumber = 1;
            getSongList();
        });
        // Advances the page and appends. getVideo and getSong send the new page number, and
        // getSong steps it back when the page comes back empty or fails.
        songRefreshView.setOnLoadMoreListener(refreshLayout -> {
            if (selectPosition == 0) {
                songRefreshView.finishLoadMore();
                return;
            }
            loadMore = true;
            pageNumber++;
            getSongList();
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the programmatic clear on close, reloading from
                // page 1 with the new keyword.
                keyWord = s.toString();
                allReadEntities.clear();
                pageNumber = 1;
                getSongList();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void getSong() {
        songRefreshView.setNoMoreData(false);
        // Fetches one page of the recommended list by p (page) and ps (page size).
        YcGetBuild.get().url(Config.song)
                .addParams("p", String.valueOf(pageNumber))
                .addParams("ps", String.valueOf(pageSize))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        if (loadMore) {
                            pageNumber--;
                            songRefreshView.finishLoadMore();
                        } else {
                            songRefreshView.finishRefresh();
                        }
                        L.t(getContext(), getContext().getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        RequestResult<ReadGson> readGson = new Gson().fromJson(response, new TypeToken<RequestResult<ReadGson>>() {
                        }.getType());
                        if (readGson.ret.equals("0")) {
                            if (readGson.data != null && readGson.data.list != null && readGson.data.list.size() > 0) {
                                // Page 1 replaces the cache and later pages append, so
                                // commendReadList holds all pages loaded so far.
                                if (pageNumber == 1) {
                                    commendReadList = readGson.data.list;
                                } else {
                                    commendReadList.addAll(readGson.data.list);
                                }
                                allReadEntities.addAll(readGson.data.list);
                            } else {
                                // An empty page undoes the increment, so the next load more asks
                                // for the same page again.
                                if (pageNumber != 1) {
                                    pageNumber--;
                                }
                                // On the first load only, an empty recommended list selects tab 4,
                                // the first server category, and loads it instead.
                                if (isFirst) {
                                    selectPosition = 4;
                                    classifyAdapter.setSelectPosition(selectPosition);
                                    getSongList();
                                    return;
                                }
                            }
                            if (loadMore) {
                                songRefreshView.finishLoadMore();
                            } else {
                                songRefreshView.finishRefresh();
                            }
                            // For example, 25 rows may be followed by more, while 24 rows end
                            // paging.
                            if (readGson.data.list.size() < pageSize){
                                songRefreshView.finishLoadMoreWithNoMoreData();
                            }
                            initAdapter();

                        }else if ("2000".equals(readGson.ret)){
                            if (loadMore) {
                                songRefreshView.finishLoadMore(false);
                            } else {
                                songRefreshView.finishRefresh(false);
                            }
                        } else {
                            if (loadMore) {
                                songRefreshView.finishLoadMore(false);
                            } else {
                                songRefreshView.finishRefresh(false);
                            }
                            L.t(getContext(), readGson.msg);
                        }
                    }
                }).Build();
    }

    @OnClick(R.id.song_close_tv)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.song_close_tv:
                // With no search active, the close button returns the queue and dismisses. With a
                // search active, it only clears the search and hides the keyboard.
                if (TextUtils.isEmpty(keyWord)) {
                    if (loadSuccessCallBack != null) {
                        loadSuccessCallBack.onSelectReadEntities(readEntities);
                    }
                    dismiss();
                } else {
                    allReadEntities.clear();
                    keyWord = "";
                    // setText fires onTextChanged, which clears the list and reloads.
                    searchEt.setText(keyWord);
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                }

                break;
        }
    }

    /**
     * Creates the list adapter and its row handlers on the first call; later calls pass the
     * current keyword and rows to the existing adapter.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new SongListDialogAdapter(R.layout.song_list_dialog_adapter, allReadEntities, readEntities, selectPosition, vId, isK, keyWord);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            adapter.setOnItemChildClickListener((adapter, view, position) -> {
                List<ReadEntity> list = this.adapter.getData();
                ReadEntity readEntity = list.get(position);
                boolean isCheck = true;
                switch (view.getId()) {
                    case R.id.top_arrow_bt:
                        // Moves the row to index 1 and leaves index 0 where it is. The queue
                        // (readEntities, shared with the caller) takes the new order.
                        list.remove(readEntity);
                        list.add(1, readEntity);
                        readEntities.clear();
                        readEntities.addAll(list);
                        this.adapter.notifyDataSetChanged();
                        break;
                    case R.id.collection_state_bt://收藏或取消收藏
                        String cid = readEntity.getCid();
                        if (readEntity.isK()) {
                            L.t(getContext(), "我的K歌的歌曲无法收藏");
                            return;
                        }
                        // A favorited row (isfav 1) sends "2" to remove it, and any other value
                        // sends "1" to add it.
                        String state = "1";
                        if (readEntity.getIsfav() == 1) {
                            state = "2";
                        }
                        setCollectionType(readEntity.getCid(), state, position);
                        break;
                    case R.id.song_state_bt:
                        // A row matches the playing song only when both cid and the K flag agree,
                        // because a K song and a normal song can share a cid.
                        if (readEntity.getCid().equals(vId) && readEntity.isK() == isK) {
                            L.t(getContext(), "正在播放的歌曲无法移除");
                            return;
                        }
                        if (readEntities != null) {
                            // Toggles queue membership: a matching entry is removed, otherwise the
                            // row is added. In the queue tab with no search, the row also leaves
                            // the visible list.
                            for (ReadEntity readEntity1 : readEntities) {
                                if (readEntity1.getCid().equals(readEntity.getCid()) && readEntity1.isK() == readEntity.isK()) {
                                    isCheck = false;
                                    readEntities.remove(readEntity1);
                                    if (selectPosition == 0 && TextUtils.isEmpty(keyWord)) {
                                        list.remove(readEntity);
                                        this.adapter.setNewData(list);
                                    }
                                    break;
                                }
                            }
                            if (isCheck) {
                                readEntities.add(readEntity);
                            }
                        } else {
                            readEntities = new ArrayList<>();
                            readEntities.add(readEntity);
                        }
                        // Refreshes the queue count in the first tab and the adapter's marks for
                        // queued and playing rows.
                        initPointedSongTv();
                        this.adapter.setIds(readEntities, vId, isK);
                        break;
                    case R.id.song_name_tv:
                        // Picking a row that is not already playing dismisses the dialog and hands
                        // that row to onSuccess.
                        if (readEntity.isK() == isK && readEntity.getCid().equals(vId)) {
                            L.t(getContext(), "该歌曲正在播放");
                            return;
                        }
                        dismiss();
                        if (loadSuccessCallBack != null) {
                            loadSuccessCallBack.onSuccess(readEntity);
                        }
                        break;
                }
            });
            songRecyclerView.setLayoutManager(linearLayoutManager);
            songRecyclerView.setAdapter(adapter);
            // The first build always marks the list as having no more data, even after a full
            // page.
            songRefreshView.finishLoadMoreWithNoMoreData();
        } else {
            this.adapter.setKeyWord(keyWord);
            adapter.setNewData(allReadEntities);
            if (selectPosition == 0) {
                songRefreshView.finishLoadMoreWithNoMoreData();
            }
        }
        initPointedSongTv();
        // Reports the first loaded row once, so the caller gets a song to start with after the
        // first successful load.
        if (loadSuccessCallBack != null && isFirst && allReadEntities.size() > 0) {
            isFirst = false;
            loadSuccessCallBack.onSuccess(allReadEntities.get(0));
        }
    }

    /**
     * Writes the queue size into the first tab's label, for example "已点(3)" for three queued
     * songs. gradeGsons must already be loaded whenever readEntities is non-null.
     */
    private void initPointedSongTv() {
        if (readEntities != null) {
            gradeGsons.get(0).name = "已点(" + readEntities.size() + ")";
            initTitleAdapter();
        }
    }

    public void initBaseLoadingDialog() {
        dialog = new LoadingDialog.Builder(getContext())
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    public void setLoadSuccessCallBack(LoadSuccessCallBack loadSuccessCallBack) {
        this.loadSuccessCallBack = loadSuccessCallBack;
    }

    public interface LoadSuccessCallBack {
        void onSuccess(ReadEntity entity);

        void onSelectReadEntities(List<ReadEntity> readEntities);
    }

    /**
     * Takes the queue and the playing song's cid and K flag. It needs the list adapter and the
     * tabs to exist already, so call it only after the first load has reached initAdapter. In the
     * queue tab it also rebuilds the list.
     */
    public void initData(List<ReadEntity> readEntities, String vId, boolean isK) {
        this.readEntities = readEntities;
        this.vId = vId;
        this.isK = isK;
        initPointedSongTv();
        adapter.setIds(readEntities, vId, isK);
        if (selectPosition == 0) {
            pageNumber = 1;
            allReadEntities.clear();
            getSongList();
        }
    }

    private void getVideoClassify() {
        YcGetBuild.get().url("https://api.song-app.example/api_product/list")
                .addParams("cid", "348")
                .execute(new InterfaceUtil.GetBuildListener() {

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<GradeListGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<GradeListGson>>() {
                        }.getType());
                        if (requestResult.ret.equals("0")) {
                            gradeGsons = requestResult.data.list;
                            if (gradeGsons == null) {
                                gradeGsons = new ArrayList<>();
                            }
                            // Each label is inserted at index 0, so the last one ends first.
                            // Starting from an empty list, the order goes [我的收藏], then [我的K歌,
                            // 我的收藏], and finally [已点, 推荐, 我的K歌, 我的收藏] ahead of the server
                            // categories.
                            String[] strings = {"我的收藏", "我的K歌", "推荐", "已点"};
                            String[] ids = {"-4", "-3", "-2", "-1"};
                            for (int i = 0; i < strings.length; i++) {
                                GradeGson gradeGson = new GradeGson();
                                gradeGson.id = ids[i];
                                gradeGson.name = strings[i];
                                if (gradeGsons.size() == 0) {
                                    gradeGsons.add(gradeGson);
                                } else {
                                    gradeGsons.add(0, gradeGson);
                                }
                            }
                            initTitleAdapter();
                            // With selectPosition at 1, the first list load is the recommended
                            // one.
                            getSongList();

                        } else {
                            Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getContext(), getContext().getString(R.string.intent_error));
                    }
                }).Build();
    }

    private void initTitleAdapter() {
        if (classifyAdapter == null) {
            // The tab row scrolls horizontally.
            CenterLinearLayoutManager linearLayoutManager = new CenterLinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            classifyAdapter = new VideoClassifyAdapter(R.layout.video_classify_item, gradeGsons, selectPosition, getContext());
            // A tab click resets paging, clears the rows, moves the highlight in both adapters and
            // loads the chosen tab.
            classifyAdapter.setOnItemClickListener((adapter, view, position) -> {
                selectPosition = position;
                allReadEntities.clear();
                classifyAdapter.setSelectPosition(selectPosition);
                if (this.adapter != null) {
                    this.adapter.setSelectPosition(selectPosition);
                }
                pageNumber = 1;
                getSongList();
            });
            titleRecyclerView.setLayoutManager(linearLayoutManager);
            titleRecyclerView.setAdapter(classifyAdapter);
        } else {
            classifyAdapter.setNewData(gradeGsons);
        }
    }

    /**
     * Picks the row source. Any non-empty keyword searches every tab through getVideo; otherwise
     * tabs 0 to 3 have their own sources and any higher index loads that server category.
     */
    private void getSongList() {
        songRefreshView.setNoMoreData(false);
        if (TextUtils.isEmpty(keyWord)) {
            if (selectPosition == 0) {   //已点
                // Appends without clearing, so callers clear allReadEntities before choosing this
                // tab.
                allReadEntities.addAll(readEntities);
                initAdapter();
            } else if (selectPosition == 1) {//推荐
                allReadEntities.clear();
                // A cached recommended list is shown right away; only the first visit sends a
                // request.
                if (commendReadList != null) {
                    if (loadMore) {
                        songRefreshView.finishLoadMore();
                    } else {
                        songRefreshView.finishRefresh();
                    }
                    allReadEntities.addAll(commendReadList);
                    initAdapter();
                } else {
                    getSong();
                }
            } else if (selectPosition == 2) {//K歌
                allReadEntities.clear();
                if (loadMore) {
                    songRefreshView.finishLoadMore();
                } else {
                    songRefreshView.finishRefresh();
                }
                getKSongVideo();
            } else if (selectPosition == 3) {//我的收藏
                allReadEntities.clear();
                getCollectionVideo();
            } else {
                getVideo();
            }
        } else {
            getVideo();
        }
    }

    private void getKSongVideo() {
        // The stored value is a comma-separated list of "name-cid" entries, for example
        // "SongA-12,SongB-34". Entries without "-" are skipped, and only the first two
        // dash-separated parts are read.
        String string = SharedPreferencesUtil.getString(getContext(), spKey, key, "");
        if (!TextUtils.isEmpty(string)) {
            String[] videos = string.split(",");
            for (String s : videos) {
                if (s.contains("-")) {
                    ReadEntity readEntity = new ReadEntity();
                    readEntity.setK(true);
                    readEntity.setCourse_name(s.split("-")[0]);
                    readEntity.setCid(s.split("-")[1]);
                    allReadEntities.add(readEntity);
                }
            }
        }
        initAdapter();
    }

    private void getCollectionVideo() {
        // Favorites come back in one request with no page parameters, so a result shorter than
        // pageSize also ends paging.
        YcGetBuild.get().url("https://api.song-app.example/api_product/vfavlist")
                .addParams("typeid", "3")
                .addParams("cid", "348")
                .execute(new InterfaceUtil.GetBuildListener() {

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<VideoCoverEntity> videoCoverEntityRequestResult = new Gson().fromJson(response, new TypeToken<RequestResult<VideoCoverEntity>>() {
                        }.getType());
                        if (loadMore) {
                            songRefreshView.finishLoadMore();
                        } else {
                            songRefreshView.finishRefresh();
                        }
                        if (videoCoverEntityRequestResult.ret.equals("0")) {
                            if (videoCoverEntityRequestResult.data != null && videoCoverEntityRequestResult.data.list != null) {
                                for (VideoCoverEntity.VideoCover videoCover : videoCoverEntityRequestResult.data.list) {
                                    ReadEntity readEntity = new ReadEntity();
                                    readEntity.setCourse_name(videoCover.getCourse_name());
                                    readEntity.setCid(videoCover.getCid());
                                    String isfav = videoCover.getIsfav();
                                    // A missing isfav counts as 0, meaning not favorited.
                                    readEntity.setIsfav(TextUtils.isEmpty(isfav) ? 0 : Integer.valueOf(isfav));
                                    allReadEntities.add(readEntity);
                                }
                                if (videoCoverEntityRequestResult.data.list.size() < pageSize) {
                                    songRefreshView.finishLoadMoreWithNoMoreData();
                                }
                            } else {
                                songRefreshView.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            songRefreshView.finishLoadMoreWithNoMoreData();
                        }
                        initAdapter();

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (loadMore) {
                            songRefreshView.finishLoadMore();
                        } else {
                            songRefreshView.finishRefresh();
                        }
                        L.t(getContext(), getContext().getString(R.string.intent_error));
                    }
                }).Build();
    }

    /**
     * Sends the favorite change for one row. On success it stores the sent type as the row's
     * isfav, so after a removal isfav becomes 2 and the next click sends "1" again. Failures are
     * ignored.
     */
    private void setCollectionType(String id, String type, int position) {
        YcGetBuild.get().url("https://api.song-app.example/api_product/favCourse")
                .addParams("id", id)
                .addParams("type", type)
                .execute(new InterfaceUtil.GetBuildListener() {

                    @Override
                    public void onResponse(String response, int i) {
                        RequestResult result = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());

                        if ("0".equals(result.ret)) {
                            // position is the row's index when it was tapped, and it is used again
                            // here on allReadEntities.
                            allReadEntities.get(position).setIsfav(Integer.valueOf(type));
                            adapter.notifyDataSetChanged();
                            if (type.equals("1")) {
                                L.t(getContext(), "收藏成功");
                            } else {
                                L.t(getContext(), "取消收藏");
                            }
                        } else {
                            L.t(getContext(), result.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }
                }).Build();
    }

    private void getVideo() {
        YcGetBuild build = YcGetBuild.get().url("https://api.song-app.example/api_video/list");
        if (TextUtils.isEmpty(keyWord)) {
            // Uses the selected tab's id, which for tab 4 onward is the server category id.
            build.addParams("cid", gradeGsons.get(selectPosition).id);
        } else {
            build.addParams("keyword", keyWord);
            build.addParams("song", "1");
        }
        build.addParams("p", String.valueOf(pageNumber))
                .addParams("ps", String.valueOf(pageSize))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (loadMore) {
                            songRefreshView.finishLoadMore();
                        } else {
                            songRefreshView.finishRefresh();
                        }
                        // A failed request ends paging and redraws whatever rows are already in
                        // allReadEntities.
                        songRefreshView.finishLoadMoreWithNoMoreData();
                        initAdapter();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<VideoCoverEntity> videoCoverEntityRequestResult = new Gson().fromJson(response, new TypeToken<RequestResult<VideoCoverEntity>>() {
                        }.getType());
                        if (loadMore) {
                            songRefreshView.finishLoadMore();
                        } else {
                            songRefreshView.finishRefresh();
                        }
                        if (videoCoverEntityRequestResult.ret.equals("0")) {
                            if (videoCoverEntityRequestResult.data != null && videoCoverEntityRequestResult.data.list != null) {
                                for (VideoCoverEntity.VideoCover videoCover : videoCoverEntityRequestResult.data.list) {
                                    ReadEntity readEntity = new ReadEntity();
                                    readEntity.setCourse_name(videoCover.getCourse_name());
                                    readEntity.setCid(videoCover.getCid());
                                    String isfav = videoCover.getIsfav();
                                    readEntity.setIsfav(TextUtils.isEmpty(isfav) ? 0 : Integer.valueOf(isfav));
                                    allReadEntities.add(readEntity);
                                }
                                if (videoCoverEntityRequestResult.data.list.size() < pageSize) {
                                    songRefreshView.finishLoadMoreWithNoMoreData();
                                }
                            } else {
                                songRefreshView.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            songRefreshView.finishLoadMoreWithNoMoreData();
                        }
                        initAdapter();

                    }
                }).Build();
    }

    /**
     * Returns the cached recommended rows, or null before getSong has loaded any.
     */
    public List<ReadEntity> getCommendReadList(){
        return  commendReadList;
    }
}
