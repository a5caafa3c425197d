/*
 * Lists history entries page by page from the server (type 2, 25 per page) and hands a chosen
 * entry back to the activity that opened this screen. The first page loads as the view is created;
 * pull-to-refresh clears the list and reloads page 1, and load-more asks for the next page and
 * appends it. p and loadMore are the state these paths share with getRhythmList: p is the page to
 * request, and loadMore picks which indicator the reply closes. A tap returns the whole loaded
 * list with the tapped position and the type "history", then finishes the activity.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.RhythmHistoryPointAdapter;
import com.alvonor.yctlw.entity.RhythmEntity;
import com.alvonor.yctlw.entity.RhythmListEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/***句子打卡--历史打卡***/
public class RhythmHistoryPointFragment extends BaseFragment {

    private RecyclerView recycler;
    private RhythmHistoryPointAdapter adapter;
    /**
     * Page to request, starting at 1; stepped back when a load-more page comes back empty or
     * fails, so the next load-more asks for it again.
     */
    private int p = 1;
    /**
     * Which indicator the next reply closes: true for load-more, false for refresh. It starts
     * true, so the first load closes the load-more one.
     */
    private boolean loadMore = true;
    /**
     * Page size; a page shorter than this marks the end of the data.
     */
    private static final int ps = 25;
    /**
     * All loaded entries in page order; a filled page 1 replaces the list object, later pages are
     * appended.
     */
    private List<RhythmEntity> rhythmEntities = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;

    public static RhythmHistoryPointFragment newInstance() {
        return new RhythmHistoryPointFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_translation_history_point, null);
        initView(view);
        //获取初始数据
        getRhythmList();
        return view;
    }

    private void initView(View view) {
        recycler = view.findViewById(R.id.recycler);
        smartRefreshLayout = view.findViewById(R.id.refresh_view);
        setSwipeRefreshViewListener();
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RhythmHistoryPointAdapter();
        recycler.setAdapter(adapter);
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_empty_layout, null);
        // Tapping the empty view reloads from page 1.
        inflate.setOnClickListener(v -> {

            p = 1;
            getRhythmList();
        });
        adapter.setEmptyView(inflate);
        //条目点击
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("currentPosition", position);
                bundle.putString("type", "history");
                // The full list goes back with the position, so the position indexes into it.
                bundle.putSerializable("rhythmEntities", (Serializable) rhythmEntities);
                intent.putExtras(bundle);
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }

    private void setSwipeRefreshViewListener() {
        //下拉刷新
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            p = 1;
            loadMore = false;
            // The list is cleared and the adapter told at once, so old rows vanish while page 1
            // reloads.
            rhythmEntities.clear();
            adapter.notifyDataSetChanged();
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
                .addParams("type", String.valueOf(2))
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
                                    rhythmEntities = rhythmListRequestResult.data.getList();
                                } else {
                                    rhythmEntities.addAll(rhythmListRequestResult.data.getList());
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
                            // With 25 per page, a page of 10 ends loading; a full page of 25
                            // leaves load-more on, and if the next page is empty p steps back and
                            // that reply ends loading.
                            if (rhythmListRequestResult.data == null
                                    || rhythmListRequestResult.data.getList() == null
                                    || rhythmListRequestResult.data.getList().size() < ps) {
                                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            // The adapter gets the list each time, since page 1 may have replaced
                            // the list object.
                            adapter.setNewData(rhythmEntities);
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
