/*
 * Shows paged comments for the content id passed in the cId intent extra, and lets the user post a
 * comment together with a rating on a five-step scale. Pull-to-refresh and load-more on the
 * SwipeRefreshView change page and call getVideoCommentList, which merges each page into listBeans
 * and hands it to the ListView adapter. The rating row is a horizontal RecyclerView whose selected
 * index is kept in position. Submitting sends the comment text and then the rating as position +
 * 1.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.VideoCommentAdapter;
import com.alvonor.yctlw.adapter.VideoCommentLevelAdapter;
import com.alvonor.yctlw.entity.VideoCommentEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class VideoCommentActivity extends BaseActivity {

    ImageButton videoCommentBack;
    EditText videoCommentWrite;
    Button videoCommentSubmit;
    ListView videoCommentList;
    SwipeRefreshView videoCommentSwipe;
    RecyclerView videoCommentLevelView;
    private String cId;
    /**
     * 1-based page number sent to the API; refresh resets it to 1, load-more adds one, and an
     * empty or failed page rolls it back.
     */
    private int page = 1;
    private List<VideoCommentEntity.ListBean> listBeans = new ArrayList<>();
    private VideoCommentAdapter adapter;
    /**
     * 0-based index of the selected rating step among the five items; the default 4 selects the
     * last one, sent as level 5.
     */
    private int position = 4;
    private VideoCommentLevelAdapter levelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_comment);
        ButterKnife.bind(this);
        cId = getIntent().getStringExtra("cId");
        setSwipeRefreshViewListener();
        getVideoCommentList();
        initLevelAdapter();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.video_comment_back:
                finish();
                break;
            case R.id.video_comment_submit:
                submitComment();
                break;
        }
    }

    private void initLevelAdapter() {
        List<Integer> integers = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            integers.add(i);
        }
        // Items are the indices 0 to 4; the adapter gets the current selection and two drawables
        // for drawing each step.
        levelAdapter = new VideoCommentLevelAdapter(R.layout.video_comment_level_adapter, integers, position, R.drawable.video_comment_level_2, R.drawable.video_comment_level_1);
        // Tapping the selected level again lowers the rating by one
        levelAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The lambda's position parameter shadows the field, hence this.position. E.g. with 3
            // selected, tapping 3 gives 2 and tapping 1 gives 1; at 0, tapping 0 keeps 0, so the
            // rating never drops below the first step.
            if (position == this.position && position != 0) {
                this.position = position - 1;
            } else {
                this.position = position;
            }
            levelAdapter.setPosition(this.position);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        videoCommentLevelView.setLayoutManager(layoutManager);
        videoCommentLevelView.setAdapter(levelAdapter);
    }

    private void setSwipeRefreshViewListener() {
        videoCommentSwipe.setOnRefreshListener(() -> {
            // Refresh restarts from page 1; load-more asks for the next page of 25.
            page = 1;
            getVideoCommentList();
        });
        videoCommentSwipe.setOnLoadListener(() -> {
            page++;
            getVideoCommentList();
        });
    }

    private void getVideoCommentList() {
        YcGetBuild.get()
                .url("https://api.app.example/api_comment/list")
                .addParams("cid", cId)
                .addParams("page", String.valueOf(page))
                .addParams("pagesize", String.valueOf(25))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String result, int id) {
                        Gson gson = new Gson();
                        RequestResult<VideoCommentEntity> entityRequestResult = gson.fromJson(result, new TypeToken<RequestResult<VideoCommentEntity>>() {
                        }.getType());
                        // Both spinners stop on any reply, whichever gesture started the request.
                        videoCommentSwipe.setRefreshing(false);
                        videoCommentSwipe.setLoading(false);
                        // Page 1 replaces the list rather than extending it, and the clear happens
                        // before ret is checked.
                        if (page == 1) {
                            listBeans.clear();
                        }
                        if ("0".equals(entityRequestResult.ret)) {
                            if (entityRequestResult.data != null && entityRequestResult.data.getList() != null && entityRequestResult.data.getList().size() != 0) {
                                listBeans.addAll(entityRequestResult.data.getList());
                            } else {
                                // An empty page undoes the increment; e.g. an empty page 3 sets
                                // page back to 2, so the next load-more asks for page 3 again.
                                page--;
                            }
                            initCommentAdapter();
                        } else if ("2000".equals(entityRequestResult.ret)) {
                            repeatLogin();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        videoCommentSwipe.setRefreshing(false);
                        videoCommentSwipe.setLoading(false);
                        // A failed load-more rolls page back, but page 1 is never lowered to 0.
                        if (page > 1) {
                            page--;
                        }
                    }
                })
                .Build();
    }

    /**
     * Creates the adapter on the first page and afterwards passes it the same listBeans list
     * again.
     */
    private void initCommentAdapter() {
        if (adapter == null) {
            adapter = new VideoCommentAdapter(getApplicationContext(), listBeans);
            videoCommentList.setAdapter(adapter);
        } else {
            adapter.setListBeans(listBeans);
        }
    }

    /**
     * Sends the typed text, or the field's hint text when nothing was typed. A ret 0 reply shows a
     * toast and closes the screen, 2000 asks for login again, and other codes show msg.
     */
    private void submitComment() {
        String text = videoCommentWrite.getText().toString();
        if (TextUtils.isEmpty(text)) {
            text = videoCommentWrite.getHint().toString();
        }
        YcPostBuild.post()
                .url("https://api.app.example/api_comment/add")
                .addParams("cid", cId)
                .addParams("content", text)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getApplicationContext(), e.getMessage(), Gravity.CENTER);
                    }

                    @Override
                    public void onResponse(String result, int id) {
                        Gson gson = new Gson();
                        RequestResult requestResult = gson.fromJson(result, new TypeToken<RequestResult>() {
                        }.getType());
                        if ("0".equals(requestResult.ret)) {
                            L.t(getApplicationContext(), "评论成功", Gravity.CENTER);
                            finish();
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        } else {
                            L.t(getApplicationContext(), requestResult.msg, Gravity.CENTER);
                        }
                    }
                })
                .Build();
        // Starts right after the comment request is issued, without waiting for its reply.
        submitVideoLevelScore();
    }

    /**
     * Builds a POST to the level endpoint with level = position + 1, mapping the selected index 0
     * to 4 onto 1 to 5.
     */
    private void submitVideoLevelScore() {
        YcPostBuild.post()
                .url("https://api.app.example/api_comment/level")
                .addParams("cid", cId)
                .addParams("level", String.valueOf(position + 1))
                .Build();
    }
}
