/*
 * Shows a paged list of course study records for the user id passed in the intent, with a
 * title-bar popup that picks a time filter. onCreate wires the views and the swipe view, then
 * loads page 1. Pull-to-refresh, load-more and a filter change all reset or move the shared page
 * counter `p` and the shared `studyRecordEntities` list, then call getStudyRecords. The response
 * appends the page to that list and hands it back to the adapter, so each reset has to clear the
 * list before the request is sent.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.NewStudyRecordAdapter;
import com.alvonor.yctlw.entity.NewStudyRecordEntity;
import com.alvonor.yctlw.gson.NewStudyRecordGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.QuestionPopMenu;
import com.alvonor.yctlw.views.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

//课程学习记录
public class NewStudyRecordActivity extends BaseActivity {
    private ListView listView;
    private SwipeRefreshView swipeRefreshView;
    private TextView title;
    private TextView setTv;
    /**
     * 1-based page number. It resets to 1 on refresh or filter change, rises before a load-more
     * request, and drops back when a load-more request fails or a page returns no list.
     */
    private int p = 1;
    private List<NewStudyRecordEntity> studyRecordEntities = new ArrayList<>();
    private NewStudyRecordAdapter adapter;
    /**
     * Display labels for the filter popup. Each one pairs by index with `types`, so typePosition
     * selects both the label and the value sent to the server.
     */
    private String[] typeNames = new String[]{"全部", "上周", "上月"};
    /**
     * Server `type` values, indexed by typePosition. For example, position 1 shows the second
     * label and sends type=2.
     */
    private int[] types = new int[]{0, 2, 1};
    /**
     * Starts at 0, so the first load shows the first label and sends type 0.
     */
    private int typePosition;
    private QuestionPopMenu groupSetPopMenu;
    private String uId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_record);
        // The value read here is sent unchanged as the `uid` parameter on every page request.
        uId = getIntent().getStringExtra("uId");
        initView();
        title.setText("学习记录");
        setTv.setText(typeNames[typePosition]);
        initSwipeRefresh();
        // The adapter and the fetch callbacks share this one list instance, which is filled in
        // place and passed back through setStudyRecordEntities.
        adapter = new NewStudyRecordAdapter(studyRecordEntities,getApplicationContext());
        listView.setAdapter(adapter);
        getStudyRecords();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.study_record_list_view);
        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.study_record_swipe_refresh);
        title = (TextView) findViewById(R.id.base_title);
        setTv = (TextView) findViewById(R.id.base_title_set);
        setTv.setVisibility(View.VISIBLE);
        setTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.arrow_down), null);
        // The popup is built and measured only on the first click. Later clicks reuse it and just
        // show it again.
        setTv.setOnClickListener(v -> {
            if (groupSetPopMenu == null) {
                groupSetPopMenu = new QuestionPopMenu(getApplicationContext(), typeNames);
                groupSetPopMenu.setMenuCallBack(typePosition -> {
                    // Picking the filter that is already active does nothing. A new filter
                    // restarts from page 1 with an empty list, so records from different filters
                    // never mix.
                    if (typePosition != this.typePosition) {
                        groupSetPopMenu.initSeletePosition(-1);
                        this.typePosition = typePosition;
                        setTv.setText(typeNames[this.typePosition]);
                        p = 1;
                        studyRecordEntities.clear();
                        adapter.setStudyRecordEntities(studyRecordEntities);
                        getStudyRecords();
                    }
                });
                groupSetPopMenu.initSeletePosition(-1);
                // The menu is measured up front so that getMeasuredWidth below has a value before
                // the popup has ever been laid out.
                groupSetPopMenu.getContentView().measure(
                        Utils.makeDropDownMeasureSpec(groupSetPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(groupSetPopMenu.getHeight()));
            }
            // Lines up the popup's right edge with the clicked view's. For a 120px view and a
            // 200px menu, xOffset is -80, and -75 after the +5 below.
            int xOffset = v.getWidth() - groupSetPopMenu.getContentView()
                    .getMeasuredWidth();
            PopupWindowCompat.showAsDropDown(groupSetPopMenu, v,
                    xOffset + 5, 5, 8388615);
        });
    }

    public void OnBack(View view) {
        finish();
    }

    /**
     * Refresh always restarts at page 1 and empties the list first. Load-more bumps `p` before
     * requesting, and the error path undoes that bump.
     */
    private void initSwipeRefresh() {
        swipeRefreshView.setOnRefreshListener(() -> {
            p = 1;
            studyRecordEntities.clear();
            adapter.setStudyRecordEntities(studyRecordEntities);
            getStudyRecords();
        });
        swipeRefreshView.setOnLoadListener(() -> {
            p++;
            getStudyRecords();
        });
    }

    /**
     * Requests page `p` at 25 rows per page, using the current filter's type. Both callbacks stop
     * the refresh and load spinners first, so neither one can stay visible after a reply or a
     * failure.
     */
    private void getStudyRecords() {
        YcGetBuild.get().url("https://api.course-service.example/api_question/course")
                .addParams("uid", uId)
                .addParams("p", String.valueOf(p))
                .addParams("ps", String.valueOf(25))
                .addParams("type", String.valueOf(types[typePosition]))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        // A failed load-more steps p back so the same page is requested again.
                        if (p > 1) {
                            p--;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        RequestResult<NewStudyRecordGson> result = new Gson().fromJson(response,
                                new TypeToken<RequestResult<NewStudyRecordGson>>(){}.getType());
                        // ret "0" is success. "2000" sends the user through repeatLogin. Any other
                        // code shows the server's msg text as a toast.
                        if (result.ret.equals("0")) {
                            if (result.data.list == null) {
                                Toast.makeText(getApplicationContext(), "没有更多的记录了", Toast.LENGTH_SHORT).show();
                                p--;
                            } else {
                                // Pages are appended rather than replaced, so load-more builds up
                                // the list. Refresh and filter changes clear the list before
                                // requesting.
                                studyRecordEntities.addAll(result.data.list);
                                adapter.setStudyRecordEntities(studyRecordEntities);
                            }
                        } else if ("2000".equals(result.ret)){
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }


}
