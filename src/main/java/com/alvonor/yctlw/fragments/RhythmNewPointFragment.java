/*
 * Shows the latest entries page by page, 25 per page, starting from a list the caller passes to
 * newInstance, and returns a chosen entry to the activity that opened it. If that list is null or
 * empty, page 1 is fetched from the server; otherwise it is shown as is with no request.
 * Pull-to-refresh starts over from page 1 and load-more appends the next page, with p and loadMore
 * carrying the page and the indicator to close between these calls and getRhythmList. A tap
 * returns the list, the position and the type "new", then finishes the activity.
 */
package com.alvonor.yctlw.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.RhythmNewPointAdapter;
import com.alvonor.yctlw.entity.RhythmEntity;
import com.alvonor.yctlw.entity.RhythmListEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/***句子打卡--最新打卡***/
public class RhythmNewPointFragment extends BaseFragment {

    private RecyclerView recycler;
    private RhythmNewPointAdapter adapter;
    /**
     * Page to request; it stays 1 while the caller's list is shown, so the first load-more asks
     * for page 2 and appends it to that list.
     */
    private int p = 1;
    /**
     * true closes the load-more indicator on reply, false the refresh one; it starts true, so the
     * first fetch closes load-more.
     */
    private boolean loadMore = true;
    /**
     * Page size; a page shorter than this marks the end of the data.
     */
    private static final int ps = 25;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Static, and the same object the caller passed to newInstance. Every instance shares it. A
     * refresh replaces it with a fresh list, so the caller's list is left as it is.
     */
    private static List<RhythmEntity> sRhythmEntities;

    public static RhythmNewPointFragment newInstance(List<RhythmEntity> rhythmEntities) {
        RhythmNewPointFragment rhythmNewPointFragment = new RhythmNewPointFragment();
        sRhythmEntities = rhythmEntities;
        return rhythmNewPointFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_translation_new_point, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recycler = view.findViewById(R.id.recycler);
        smartRefreshLayout = view.findViewById(R.id.refresh_view);
        setSwipeRefreshViewListener();
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RhythmNewPointAdapter();
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_empty_layout, null);
        // Tapping the empty view reloads from page 1.
        inflate.setOnClickListener(v -> {

            p = 1;
            getRhythmList();
        });
        adapter.setEmptyView(inflate);
        recycler.setAdapter(adapter);
        // With no list from the caller, an empty one is set up before the fetch, so the item click
        // and later appends find a list.
        if (sRhythmEntities == null || sRhythmEntities.size() <= 0) {
            //获取初始数据
            sRhythmEntities = new ArrayList<>();
            getRhythmList();
        } else {
            // The caller's list is shown directly, and no page is fetched until refresh or
            // load-more.
            adapter.setNewData(sRhythmEntities);
        }

        //条目点击
        adapter.setOnItemClickListener((baseQuickAdapter, itemView, position) -> {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("currentPosition", position);
            bundle.putString("type", "new");
            // The position indexes into this same list, which may be the caller's list with pages
            // appended.
            bundle.putSerializable("rhythmEntities", (Serializable) sRhythmEntities);
            intent.putExtras(bundle);
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    private void setSwipeRefreshViewListener() {
        //下拉刷新
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            p = 1;
            loadMore = false;
            // A fresh list is shown, so the caller's list is left untouched, then the first page
            // is reloaded.
            sRhythmEntities = new ArrayList<>();
            adapter.setNewData(sRhythmEntities);
            getRhythmList();
        });
        //上拉加载更多
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            p++;
            loadMore = true;
            getRhythmList();
        });


    }

    public void getRhythmList() {
        // Clears any earlier no-more-data state so load-more works again; a short page sets it
        // once more.
        smartRefreshLayout.setNoMoreData(false);
        YcGetBuild.get()
                .url("https://api.app-host.example/api_question/explist")
                .addParams("p", String.valueOf(p))
                .addParams("ps", String.valueOf(ps))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {

                        RequestResult<RhythmListEntity> rhythmListRequestResult = new Gson().fromJson(response, new TypeToken<RequestResult<RhythmListEntity>>() {
                        }.getType());
                        // ret "0" takes the path that fills the list, "2000" leads to repeatLogin,
                        // and any other value closes the indicator as failed with a toast.
                        if (rhythmListRequestResult.ret.equals("0")) {
                            if (rhythmListRequestResult.data != null
                                    && rhythmListRequestResult.data.getList() != null
                                    && rhythmListRequestResult.data.getList().size() > 0) {
                                if (p == 1) {
                                    // Page 1 replaces the field with the parsed list; later pages
                                    // are appended to whichever list it holds, the caller's
                                    // included.
                                    sRhythmEntities = rhythmListRequestResult.data.getList();
                                } else {
                                    sRhythmEntities.addAll(rhythmListRequestResult.data.getList());
                                }
                            } else {
                                // An empty page undoes the step, so load-more retries the same
                                // page.
                                if (p != 1) {
                                    p--;
                                }
                            }
                            if (loadMore) {
                                smartRefreshLayout.finishLoadMore();
                            } else {
                                smartRefreshLayout.finishRefresh();
                            }
                            // A page of 25 keeps load-more on; a page of 0 to 24 entries, or no
                            // data at all, ends it.
                            if (rhythmListRequestResult.data == null
                                    || rhythmListRequestResult.data.getList() == null
                                    || rhythmListRequestResult.data.getList().size() < ps) {
                                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            // The adapter gets the field each time, since page 1 may have replaced
                            // the list object.
                            adapter.setNewData(sRhythmEntities);
                        } else if ("2000".equals(rhythmListRequestResult.ret)) {

                            //重复登录
                            repeatLogin();
                            if (loadMore) {
                                smartRefreshLayout.finishLoadMore(false);
                            } else {
                                smartRefreshLayout.finishRefresh(false);
                            }
                        } else {
                            if (p != 1) {
                                p--;
                            }
                            if (loadMore) {
                                smartRefreshLayout.finishLoadMore(false);
                            } else {
                                smartRefreshLayout.finishRefresh(false);
                            }
                            if (getActivity() != null) {
                                Toast.makeText(getActivity().getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed load-more undoes its page step; a failed refresh leaves p at 1.
                        if (loadMore) {
                            p--;
                            smartRefreshLayout.finishLoadMore(false);
                        } else {
                            smartRefreshLayout.finishRefresh(false);
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }
}
