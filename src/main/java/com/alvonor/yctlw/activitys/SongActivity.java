/*
 * Shows a paged list of songs loaded from the server, with pull-to-refresh and load-more. onCreate
 * binds the views, reads the "uId" extra and requests page 1. The refresh and load-more listeners
 * set page and loadMore before calling getSong. Its callback replaces or extends readEntities and
 * hands the list to initAdapter. The fields page, loadMore and readEntities are shared between the
 * listeners and the callbacks, and loadMore decides which spinner a reply closes.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.Config;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SongAdapter;
import com.alvonor.yctlw.entity.ReadEntity;
import com.alvonor.yctlw.gson.ReadGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SongActivity extends BaseActivity {

    TextView baseTitle;
    RecyclerView songRecyclerView;
    SmartRefreshLayout songRefreshView;

    /**
     * One-based page number, sent as "p" with PAGE_SIZE as "ps" on every request.
     */
    private int page = 1;
    private static final int PAGE_SIZE = 25;
    private SongAdapter adapter;
    private List<ReadEntity> readEntities = new ArrayList<>();
    private String uId;
    /**
     * Records whether the pending request came from load-more or from refresh, so the callback
     * closes the matching spinner. It starts true, so the first load from onCreate is closed with
     * finishLoadMore.
     */
    private boolean loadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);
        // Fills baseTitle and the two list views through SongActivity_ViewBinding; without it the
        // setText call below would hit a null field.
        ButterKnife.bind(this);
        // Only used when forwarded to OkSongActivity as the play button is tapped.
        uId = getIntent().getStringExtra("uId");
        baseTitle.setText("歌曲");
        initRefreshView();
        getSong();
    }

    private void initRefreshView() {
        songRefreshView.setOnRefreshListener(refreshLayout -> {
            // Resetting page to 1 makes the reply replace the list rather than append to it.
            loadMore = false;
            page = 1;
            getSong();
        });
        songRefreshView.setOnLoadMoreListener(refreshLayout -> {
            loadMore = true;
            // The page is advanced before the request, and the callback steps it back if the page
            // fails or comes back empty.
            page++;
            getSong();
        });
    }

    public void OnBack(View view) {
        finish();
    }

    /**
     * 获取歌曲列表
     */
    private void getSong() {
        // Clears any earlier end-of-list flag so that load-more works again after a refresh.
        songRefreshView.setNoMoreData(false);
        YcGetBuild.get().url(Config.song).addParams("p", String.valueOf(page))
                .addParams("ps", String.valueOf(PAGE_SIZE)).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Undoes the optimistic page++; for example, a failed page 3 leaves page at 2, so
                // the next load-more asks for 3 again.
                if (page != 1) page--;
                if (loadMore) {
                    songRefreshView.finishLoadMore(false);
                } else {
                    songRefreshView.finishRefresh(false);
                }
                L.t(getApplicationContext(), getString(R.string.intent_error));
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<ReadGson> result = new Gson().fromJson(response, new
                        TypeToken<RequestResult<ReadGson>>() {
                        }.getType());
                // The ret code "0" means success, "2000" triggers repeatLogin, and any other code
                // shows result.msg.
                if (result.ret.equals("0")) {
                    if (result.data != null && result.data.list != null && result.data.list.size() > 0) {
                        if (page == 1) {
                            // Page 1 replaces the list reference; initAdapter then passes the new
                            // list to an existing adapter with setNewData.
                            readEntities = result.data.list;
                        } else {
                            readEntities.addAll(result.data.list);
                        }
                    } else {
                        // An empty later page only rolls the page back and keeps the rows; an
                        // empty first page clears the list so the empty view shows.
                        if (page != 1) page--;
                        else readEntities = new ArrayList<>();
                    }
                    if (loadMore) {
                        songRefreshView.finishLoadMore();
                    } else {
                        songRefreshView.finishRefresh();
                    }
                    // A short page marks the end; with 25 per page, a reply of 10 stops load-more,
                    // while exactly 25 allows one more request that may come back empty.
                    if (result.data == null || result.data.list == null || result.data.list.size() < PAGE_SIZE) {
                        songRefreshView.finishLoadMoreWithNoMoreData();
                    }
                    initAdapter();
                } else if ("2000".equals(result.ret)) {
                    // The list is left untouched here, and the spinner is closed as a failure.
                    repeatLogin();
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
                    L.t(getApplicationContext(), result.msg);
                }
            }
        }).Build();
    }

    private void initAdapter() {
        // Only the first successful reply builds the adapter and attaches listeners; later replies
        // just swap its data.
        if (adapter == null) {
            adapter = new SongAdapter(R.layout.adapter_song_item, readEntities);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_empty_layout, null);
            view.setOnClickListener(v -> {
                // Tapping the empty view reloads page 1 but leaves loadMore as it was, so the last
                // gesture still picks the spinner to close.
                page = 1;
                getSong();
            });
            adapter.setEmptyView(view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            songRecyclerView.setLayoutManager(layoutManager);
            songRecyclerView.setAdapter(adapter);
            // An item tap only stores the position in the adapter.
            adapter.setOnItemClickListener((adapter1, view1, position) -> adapter.setPosition(position));
            adapter.setOnItemChildClickListener((adapter1, view1, position) -> {
                switch (view1.getId()) {
                    case R.id.song_play_bt:
                        Intent intent = new Intent(getApplicationContext(), OkSongActivity.class);
                        intent.putExtra("uId", uId);
                        // The position indexes readEntities, which holds the same items that the
                        // adapter was last given.
                        intent.putExtra("readEntity", readEntities.get(position));
                        startActivity(intent);
                        break;
                }
            });
        } else {
            adapter.setNewData(readEntities);
        }

    }
}
