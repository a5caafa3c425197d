/*
 * Shows a "choose exercises" screen with a refresh layout and a set icon that opens
 * ChoiceBookActivity for the group passed in the intent. Its refresh and load-more listeners only
 * adjust pageIndex and isLoadingMore.
 */
package com.alvonor.yctlw.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.BookAdapter;
import com.alvonor.yctlw.utils.L;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class AddRecommendQuestionActivity extends BaseActivity implements View.OnClickListener {
    public String groupId = "";
    public int isGroup = 1;
    public SmartRefreshLayout refreshLayout;
    public BookAdapter bookAdapter;
    public ImageView setIconView;
    public boolean isLoadingMore;
    public int pageIndex = 1;
    public final static int PAGE_SIZE = 25;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.white));
        setContentView(R.layout.activity_add_recommend_question);
        // initViews reads no intent data, so it can run before initData fills isGroup and groupId.
        initViews();
        initData();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.base_title);
        setIconView = (ImageView) findViewById(R.id.base_iv_set);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.book_swipe_refresh);

        setupRefresh();
        title.setText(R.string.choose_exercises);
        setIconView.setVisibility(View.VISIBLE);
        setIconView.setOnClickListener(this);

        findViewById(R.id.base_back_bg).setOnClickListener(v -> finish());
    }

    private void setupRefresh() {
        // Each listener only resets or bumps the paging fields; no request is sent and the
        // indicators are not finished here.
        refreshLayout.setOnRefreshListener(refresh -> {
            pageIndex = 1;
            isLoadingMore = false;
        });
        refreshLayout.setOnLoadMoreListener(loadMore -> {
            isLoadingMore = true;
            pageIndex++;
        });
    }

    private void initData() {
        // Defaults to 0 when the extra is absent, so such launches reach the ChoiceBookActivity
        // branch in onClick.
        isGroup = getIntent().getIntExtra("isGroup", 0);
        groupId = getIntent().getStringExtra("gId");
    }

    @Override
    public void onClick(View v) {
        if (v == setIconView) {
            // isGroup 1 shows the no-teacher toast; any other value opens ChoiceBookActivity with
            // the group id under "gid" and enterType fixed at 2.
            if (isGroup == 1) {
                L.t(this, getString(R.string.no_teacher));
            } else {
                Intent intent = new Intent(AddRecommendQuestionActivity.this, ChoiceBookActivity.class);
                intent.putExtra("gid", groupId);
                intent.putExtra("enterType", 2);
                startActivity(intent);
            }
        }
    }

    /**
     * Writes the "gId" and "isGroup" extras that initData reads back.
     */
    public static void launch(Activity activity, int isGroup, String gId) {
        Intent intent = new Intent(activity, AddRecommendQuestionActivity.class);
        intent.putExtra("gId", gId);
        intent.putExtra("isGroup", isGroup);
        activity.startActivity(intent);
    }
}
