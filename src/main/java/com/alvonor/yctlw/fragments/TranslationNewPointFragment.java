/*
 * Shows a paged list of new translation exercises and hands the chosen one back to the calling
 * activity. If newInstance was given a non-empty list, it is shown without a request; otherwise
 * the first page is fetched. Refresh, load-more and the empty view call getTranslationTopic. Its
 * Gson-decoded response replaces the list on page 1, appends on later pages and sets
 * SmartRefreshLayout's end-of-data state. A tapped row finishes the activity with the whole list,
 * the position and the type new.
 */
package com.alvonor.yctlw.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.alvonor.yctlw.adapter.TranslationNewPointAdapter;
import com.alvonor.yctlw.entity.TranslationExerciseEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class TranslationNewPointFragment extends BaseFragment {
    private RecyclerView recycler;
    private SmartRefreshLayout smartRefreshLayout;
    private TranslationNewPointAdapter adapter;
    /**
     * The 1-based page for the next request. It starts at 1 even when newInstance supplied a list,
     * so the first load-more asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * Picks which SmartRefreshLayout indicator a response closes. It starts true, so a fetch made
     * from initView closes load-more.
     */
    private boolean loadMore = true;
    private static final int pageSize = 25;
    /**
     * This field is static, so all instances share it. It keeps the reference passed to
     * newInstance, and a refresh and page-1 responses replace it.
     */
    private static List<TranslationExerciseEntity.ListBean> listBeanList;

    public static TranslationNewPointFragment newInstance(List<TranslationExerciseEntity.ListBean> listdata) {
        TranslationNewPointFragment fragment = new TranslationNewPointFragment();
        listBeanList = listdata;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_translation_new_point, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_view);
        setSwipeRefreshViewListener();
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TranslationNewPointAdapter();
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_empty_layout, null);
        emptyView.setOnClickListener(v -> {
            pageIndex = 1;
            getTranslationTopic();
        });
        adapter.setEmptyView(emptyView);
        recycler.setAdapter(adapter);
        // A supplied non-empty list is reused as the first page. A null or empty one is replaced
        // by a new list before the request, so later appends always have a list to add to.
        if (listBeanList != null && listBeanList.size() > 0) {
            adapter.setNewData(listBeanList);
        } else {
            listBeanList = new ArrayList<>();
            getTranslationTopic();
        }
        // The lambda's adapter and view1 parameters shadow the field and the method's view. The
        // bundle carries the whole static list and the tapped index.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("currentPosition", position);
            bundle.putString("type","new");
            bundle.putSerializable("translationList", (Serializable) listBeanList);
            intent.putExtras(bundle);
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    private void setSwipeRefreshViewListener() {
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            pageIndex = 1;
            loadMore = false;
            // A fresh list is used, so a list that came from newInstance is left untouched.
            listBeanList = new ArrayList<>();
            adapter.setNewData(listBeanList);
            getTranslationTopic();
        });
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Raised before the request; a failed load-more or an empty page steps it back.
            pageIndex++;
            loadMore = true;
            getTranslationTopic();
        });
    }

    public void getTranslationTopic() {
        smartRefreshLayout.setNoMoreData(false);
        // Unlike the history list, no type parameter is sent; p and ps give the page and the size
        // of 25.
        YcGetBuild.get()
                .url("https://api.lessons.example/api_question/tran")
                .addParams("p", String.valueOf(pageIndex))
                .addParams("ps", String.valueOf(pageSize))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<TranslationExerciseEntity> result = gson.fromJson(response, new TypeToken<RequestResult<TranslationExerciseEntity>>() {
                        }.getType());

                        if (result.ret.equals("0")) {
                            // Page 1 swaps the static field to the response's list. Later pages
                            // add to whatever list it holds, which may be the one from
                            // newInstance.
                            if (result.data != null && result.data.getList() != null && result.data.getList().size() > 0) {
                                if (pageIndex == 1)
                                    listBeanList = result.data.getList();
                                else
                                    listBeanList.addAll(result.data.getList());
                            } else {
                                // An empty page other than 1 is stepped back, so load-more asks
                                // for it again. An empty page 1 keeps the current list, which
                                // after a refresh is already empty.
                                if (pageIndex != 1)
                                    pageIndex--;
                            }
                            if (loadMore) {
                                smartRefreshLayout.finishLoadMore();
                            } else {
                                smartRefreshLayout.finishRefresh();
                            }
                            // Fewer than 25 items, or no list, marks the data as ended; a full
                            // 25-item page keeps load-more on.
                            if (result.data == null || result.data.getList() == null
                                    || result.data.getList().size() < pageSize) {
                                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                            }

                            adapter.setNewData(listBeanList);
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                            if (loadMore) {
                                smartRefreshLayout.finishLoadMore(false);
                            } else {
                                smartRefreshLayout.finishRefresh(false);
                            }
                        } else {
                            if (pageIndex != 1)
                                pageIndex--;
                            if (loadMore) {
                                smartRefreshLayout.finishLoadMore(false);
                            } else {
                                smartRefreshLayout.finishRefresh(false);
                            }
                            if (getActivity() != null)
                                Toast.makeText(getActivity().getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only a failed load-more steps the page back; a failed refresh keeps
                        // pageIndex as it is.
                        if (loadMore) {
                            pageIndex--;
                            smartRefreshLayout.finishLoadMore(false);
                        } else {
                            smartRefreshLayout.finishRefresh(false);
                        }
                        if (getActivity() != null)
                            Toast.makeText(getActivity().getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }).Build();
    }
}
