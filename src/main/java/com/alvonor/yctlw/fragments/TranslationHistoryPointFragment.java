/*
 * Shows a paged list of past translation exercises and hands the chosen one back to the calling
 * activity. onCreateView runs the first fetch; pull-to-refresh, load-more and taps on the empty
 * view all call getTranslationTopic after setting pageIndex and, for the pulls, loadMore. Each
 * response is decoded with Gson and either replaces the list on page 1 or appends to it. It also
 * tells SmartRefreshLayout whether more data may follow and pushes the list to the adapter. A
 * tapped row finishes the activity with the whole list, the tapped position and the type history.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.TranslationHistoryPointAdapter;
import com.alvonor.yctlw.entity.TranslationExerciseEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class TranslationHistoryPointFragment extends BaseFragment {
    private RecyclerView recycler;
    private SmartRefreshLayout smartRefreshLayout;
    private TranslationHistoryPointAdapter adapter;
    private List<TranslationExerciseEntity.ListBean> listBeanList = new ArrayList<>();
    /**
     * The 1-based page asked for next. It is stepped back when a page fails or comes back empty,
     * so the next load-more asks for it again.
     */
    private int pageIndex = 1;
    /**
     * Picks which SmartRefreshLayout indicator a response closes. It starts true, so the first
     * fetch from onCreateView closes load-more rather than refresh.
     */
    private boolean loadMore = true;
    private static final int pageSize = 25;

    public static TranslationHistoryPointFragment newInstance() {
        return new TranslationHistoryPointFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_translation_history_point, null);
        initView(view);
        getTranslationTopic();
        return view;
    }

    private void initView(View view) {
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_view);
        setSwipeRefreshViewListener();
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TranslationHistoryPointAdapter();
        recycler.setAdapter(adapter);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_empty_layout, null);
        // Retries from page 1. loadMore keeps its last value, so the indicator closed is whichever
        // the last pull used.
        emptyView.setOnClickListener(v -> {
            pageIndex = 1;
            getTranslationTopic();
        });
        adapter.setEmptyView(emptyView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("currentPosition", position);
                bundle.putString("type","history");
                // The whole list goes back, not just the tapped item, and currentPosition indexes
                // into it. The cast needs the list's runtime class to be Serializable.
                bundle.putSerializable("translationList", (Serializable) listBeanList);
                intent.putExtras(bundle);
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }

    private void setSwipeRefreshViewListener() {
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            pageIndex = 1;
            loadMore = false;
            // A refresh rebuilds the list from page 1 only, once page 1 arrives.
            getTranslationTopic();
        });
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The page number is raised before the request and is stepped back in the handlers if
            // that page fails.
            pageIndex++;
            loadMore = true;
            getTranslationTopic();
        });
    }

    public void getTranslationTopic() {
        // Turns load-more back on, since an earlier short page may have marked the list as ended.
        smartRefreshLayout.setNoMoreData(false);
        // type is fixed at 2 here; p is the page number and ps the page size of 25.
        YcGetBuild.get()
                .url("https://api.lessons.example/api_question/tran")
                .addParams("type", String.valueOf(2))
                .addParams("p", String.valueOf(pageIndex))
                .addParams("ps", String.valueOf(pageSize))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<TranslationExerciseEntity> result = gson.fromJson(response, new TypeToken<RequestResult<TranslationExerciseEntity>>() {
                        }.getType());

                        if (result.ret.equals("0")) {
                            if (result.data != null && result.data.getList() != null && result.data.getList().size() > 0) {
                                // Page 1 replaces the list reference with the response's list;
                                // later pages are added to the current list in place.
                                if (pageIndex == 1)
                                    listBeanList = result.data.getList();
                                else
                                    listBeanList.addAll(result.data.getList());
                            } else {
                                // An empty page is not counted. If page 3 comes back empty,
                                // pageIndex returns to 2 and the next load-more asks for page 3
                                // again. An empty page 1 empties the list.
                                if (pageIndex != 1)
                                    pageIndex--;
                                else
                                    listBeanList = new ArrayList<>();
                            }
                            if (loadMore) {
                                smartRefreshLayout.finishLoadMore();
                            } else {
                                smartRefreshLayout.finishRefresh();
                            }
                            // A page shorter than pageSize ends load-more: 10 items from a 25-item
                            // page means no further page is requested. An empty or missing list
                            // counts too.
                            if (result.data == null || result.data.getList() == null
                                    || result.data.getList().size() < pageSize) {
                                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                            }

                            // The adapter is handed the current list reference each time, because
                            // page 1 swaps it.
                            adapter.setNewData(listBeanList);
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                            if (loadMore) {
                                smartRefreshLayout.finishLoadMore(false);
                            } else {
                                smartRefreshLayout.finishRefresh(false);
                            }
                        } else {
                            // Any other ret is not counted as a page, and an error toast is shown
                            // if the fragment is still attached.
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
                        // Only a failed load-more steps the page back; a failed refresh leaves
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
