/*
 * Shows the user's study records in a pull-to-refresh list that pages through a server endpoint 25
 * rows at a time. onCreate reads the user id from the launching intent, wires the views and swipe
 * listeners, binds the adapter to the activity's own studyRecordEntities list and requests page 1.
 * Refresh resets page to 1 and load-more raises it before calling getStudyRecords. That method's
 * callback either replaces the list (page 1) or appends to it, and steps page back when a request
 * fails or returns no rows. Tapping a row checks local lyric and audio data for that course.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.StudyRecordAdapter;
import com.alvonor.yctlw.entity.StudyRecordEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.StudyRecordGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.SwipeRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class StudyRecordActivity extends BaseActivity {

    private ListView listView;
    private SwipeRefreshView swipeRefreshView;
    /**
     * 1-based page index sent as p; it is changed before each request and lowered again in the
     * callbacks when that page yields nothing.
     */
    private int page = 1;
    private StudyRecordAdapter adapter;
    /**
     * Backing list owned by this activity and handed to the adapter; the response callback clears
     * and fills it in place.
     */
    private List<StudyRecordEntity> studyRecordEntities = new ArrayList<>();
    private TextView title;
    private String uId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_record);
        // Sent as uid with every records request; it is null if the launching intent carried no
        // such extra.
        uId = getIntent().getStringExtra("uId");
        initView();
        initSwipRefresh();
        // The adapter is created before getStudyRecords because the response callback calls
        // setStudyRecordEntities and notifyDataSetChanged on it.
        adapter = new StudyRecordAdapter(studyRecordEntities, getApplicationContext());
        listView.setAdapter(adapter);
        getStudyRecords();
        title.setText("学习记录");
    }

    private void initView() {
        listView = findViewById(R.id.study_record_list_view);
        swipeRefreshView = findViewById(R.id.study_record_swipe_refresh);
        title = findViewById(R.id.base_title);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            StudyRecordEntity entity = (StudyRecordEntity) adapter.getItem(position);
            String cid = entity.getCid();
            String music_title = entity.getCourse_name();
            String mId = entity.getUnit_id() + "";
            // Local audio path is the user dir plus down/<unit id>/<cid>/<course name>.mp3, e.g.
            // unit 4, cid 17, course Lesson1 gives .../down/4/17/Lesson1.mp3.
            String pathname = MusicUtil.getUserDir() + "down/" + mId + "/" + cid + "/" + music_title + ".mp3";
            // The toast appears when checkLrcDown returns anything other than -1, or when it
            // returns -1 and the mp3 above is missing; with -1 and an existing file the tap does
            // nothing.
            if (LrcParser.checkLrcDown(music_title, cid) == -1) {
                File file = new File(pathname);
                if (!file.exists()) {
                    Toast.makeText(getApplicationContext(), "该设备未下载此教材数据，请重新选择该教材学习", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "该设备未下载此教材数据，请重新选择该教材学习", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startRecommendActivity(String mId, String musicTitle, String musicPath, String titles, String pIds, String qIds, int jumpPosition) {
        Intent i = new Intent(getApplicationContext(), RecommendActivity.class);
        i.putExtra("mId", mId);
        i.putExtra("musicTitle", musicTitle);
        i.putExtra("musicPath", musicPath);
        i.putExtra("titles", titles);
        i.putExtra("pIds", pIds);
        i.putExtra("qIds", qIds);
        i.putExtra("jumpPosition", jumpPosition);
        startActivity(i);
    }

    public void OnBack(View view){
        finish();
    }

    private void initSwipRefresh() {
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 so the callback clears the list before adding rows.
                page = 1;
                getStudyRecords();
            }
        });
        swipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // page is raised before the request; onError or an empty result lowers it again so
                // the next load asks for the same page.
                page++;
                getStudyRecords();
            }
        });
    }


    private void getStudyRecords() {
        YcGetBuild.get()
                .url("https://api.study-app.example/api_user/question")
                .addParams("uid", uId)
                .addParams("p", String.valueOf(page))
                .addParams("ps", String.valueOf(25))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        // Only pages above 1 are rolled back, so page never drops below 1; e.g. a
                        // failed load of page 3 leaves page at 2.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        Gson gson = new Gson();
                        // The body is parsed as a RequestResult whose StudyRecordGson payload
                        // carries the rows in list.
                        RequestResult<StudyRecordGson> result = gson.fromJson(response, new TypeToken<RequestResult<StudyRecordGson>>(){}.getType());
                        // ret "0" is success, "2000" hands over to repeatLogin, and any other code
                        // shows the server's msg.
                        if(result.ret.equals("0")){
                            List<StudyRecordEntity> entities = result.data.list;
                            // A null list means no rows for this page: on page 1 the shown list is
                            // emptied, otherwise page is stepped back.
                            if(entities == null){
                                Toast.makeText(getApplicationContext(), "没有更多的记录了", Toast.LENGTH_SHORT).show();
                                if (page == 1) {
                                    studyRecordEntities.clear();
                                } else {
                                    page --;
                                }
                                adapter.notifyDataSetChanged();
                            }else {
                                if(page == 1){
                                    studyRecordEntities.clear();
                                }
                                studyRecordEntities.addAll(result.data.list);
                                adapter.setStudyRecordEntities(studyRecordEntities);
                            }
                        }else if("2000".equals(result.ret)){
                            repeatLogin();
                        }else{
                            Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }
}
