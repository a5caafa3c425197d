/*
 * Lets the user pick teachers from two paged lists, their own teachers and all teachers
 * (optionally filtered by name), and post the chosen set to the server. Both TeacherAdapter
 * instances share the myTeacherIds set: tapping a row in either list toggles that row's key and
 * both adapters redraw so their selection state matches. Each list has its own SwipeRefreshView,
 * page counter and fetch method, and isMyTeacher with the two views' visibility decides which list
 * shows. A name returned from SearchGradeActivity restarts the all-teachers list, and submitting
 * posts the joined ids, then reloads the user's teachers from page 1.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.TeacherAdapter;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.TeacherGson;
import com.alvonor.yctlw.onlinemall.SearchGradeActivity;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.TeacherUtil;
import com.alvonor.yctlw.utils.UserUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

public class TeacherActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton back;
    private ListView myTeacherListView, allTeacherListView;
    /**
     * 1-based page indexes sent as p; each is changed only by its own list's refresh, load-more,
     * tab switch, search or submit path.
     */
    private int myTeacherPage = 1, allTeacherPage = 1;
    private TeacherAdapter myTeacherAdapter, allTeacherAdapter;
    private TextView search;
    private Button submit, myTeacher, allTeacher;
    /**
     * True while the my-teachers list is shown; it starts false, so only a tap on myTeacher can
     * switch first, and each switch flips it together with the button backgrounds and swipe-view
     * visibility.
     */
    private boolean isMyTeacher;
    /**
     * Selected teacher keys shared by both adapters and by submitTeacher; being a HashSet, a key
     * added twice is kept once and the join order in submitTeacher is not fixed.
     */
    private HashSet<String> myTeacherIds = new HashSet<>();
    private List<TeacherUtil> myTeacherUtils = new ArrayList<>();
    private List<TeacherUtil> allTeacherUtils = new ArrayList<>();
    private SwipeRefreshView swipeRefreshView, mySwipeRefreshView;
    /**
     * searchName filters getAllTeachers by realname while non-empty; it is set from a search
     * result and cleared by pull-to-refresh on the all list.
     */
    private String searchName, uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);
        initView();
        uid = UserUtil.getCurrentUserId(getApplicationContext());
        myTeacherAdapter = new TeacherAdapter(getApplicationContext(), myTeacherUtils, myTeacherIds);
        myTeacherListView.setAdapter(myTeacherAdapter);
        // The same myTeacherIds instance goes to both adapters so a toggle made through one list
        // shows in the other.
        allTeacherAdapter = new TeacherAdapter(getApplicationContext(), allTeacherUtils, myTeacherIds);
        allTeacherListView.setAdapter(allTeacherAdapter);
        setSwipeRefreshViewListener();
        getMyTeachers();
        getAllTeachers();
    }

    private void initView(){
        back = (ImageButton) findViewById(R.id.teacher_back);
        myTeacherListView = (ListView) findViewById(R.id.my_teacher_list_view);
        allTeacherListView = (ListView) findViewById(R.id.all_teacher_list_view);
        search = (TextView) findViewById(R.id.teacher_search);
        submit = (Button) findViewById(R.id.teacher_submit);
        myTeacher = (Button) findViewById(R.id.my_teacher);
        allTeacher = (Button) findViewById(R.id.all_teacher);
        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.teacher_swipe_refresh);
        mySwipeRefreshView = (SwipeRefreshView) findViewById(R.id.my_teacher_swipe_refresh);


        submit.setOnClickListener(this);
        search.setOnClickListener(this);
        back.setOnClickListener(this);
        myTeacher.setOnClickListener(this);
        allTeacher.setOnClickListener(this);
        myTeacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the tapped position is the selection key: present means
                // deselect, absent means select, then both adapters get the updated set and
                // redraw.
                if(myTeacherIds.contains(myTeacherAdapter.getItem(position))){
                    myTeacherIds.remove(myTeacherAdapter.getItem(position));
                } else {
                    myTeacherIds.add((String) myTeacherAdapter.getItem(position));
                }
                myTeacherAdapter.initMyTeacherIds(myTeacherIds);
                myTeacherAdapter.notifyDataSetChanged();
                allTeacherAdapter.initMyTeacherIds(myTeacherIds);
                allTeacherAdapter.notifyDataSetChanged();
            }
        });
        allTeacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same toggle as the my-teachers list, so a change made here also shows on the
                // my-teachers rows.
                if(myTeacherIds.contains(allTeacherAdapter.getItem(position))){
                    myTeacherIds.remove(allTeacherAdapter.getItem(position));
                } else {
                    myTeacherIds.add((String) allTeacherAdapter.getItem(position));
                }
                myTeacherAdapter.initMyTeacherIds(myTeacherIds);
                myTeacherAdapter.notifyDataSetChanged();
                allTeacherAdapter.initMyTeacherIds(myTeacherIds);
                allTeacherAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setSwipeRefreshViewListener(){
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the all list and drops any name filter before reloading,
                // because getAllTeachers only appends.
                allTeacherPage = 1;
                allTeacherUtils.clear();
                allTeacherAdapter.initData(allTeacherUtils);
                allTeacherAdapter.notifyDataSetChanged();
                searchName = null;
                getAllTeachers();
            }
        });
        swipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                allTeacherPage ++;
                getAllTeachers();
            }
        });

        mySwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is not cleared here; getMyTeachers clears it once page 1 returns a
                // non-empty list.
                myTeacherPage = 1;
                getMyTeachers();
            }
        });
        mySwipeRefreshView.setOnLoadListener(() -> {
            myTeacherPage ++;
            getMyTeachers();
        });
    }

    private void getMyTeachers() {
        YcGetBuild build = YcGetBuild.get().url("https://api.study-app.example/api_user/myteacher");
        // Only paging parameters are sent, 25 rows per page.
        build.addParams("p", Integer.toString(myTeacherPage)).addParams("ps", "25");
        build.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                mySwipeRefreshView.setRefreshing(false);
                mySwipeRefreshView.setLoading(false);
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                RequestResult<TeacherGson> result = gson.fromJson(response, new TypeToken<RequestResult<TeacherGson>>(){}.getType());
                // ret "0" is success and "2000" hands over to repeatLogin; any other code is
                // treated as the end of the data, with a toast only beyond page 1.
                if(result.ret.equals("0")){
                    TeacherGson teacherGson = result.data;
                    // A null or empty list changes nothing, so the rows and selections already
                    // shown remain.
                    if(teacherGson.list != null && teacherGson.list.size() > 0){
                        // Page 1 replaces earlier rows and later pages append; e.g. two loads of
                        // 25 give 50 rows, and a refresh then shows only the fresh page 1.
                        if(myTeacherUtils.size() > 0 && myTeacherPage == 1){
                            myTeacherUtils.clear();
                        }
                        myTeacherUtils.addAll(teacherGson.list);
                        // The teachers of this page go into the selected set; rows loaded
                        // earlier keep their toggles.
                        for (TeacherUtil teacherUtil : teacherGson.list) {
                            myTeacherIds.add(teacherUtil.getId());
                        }
                        // Both adapters are updated because they draw their selection from the
                        // same id set.
                        myTeacherAdapter.initData(myTeacherUtils);
                        myTeacherAdapter.initMyTeacherIds(myTeacherIds);
                        myTeacherAdapter.notifyDataSetChanged();
                        allTeacherAdapter.initMyTeacherIds(myTeacherIds);
                        allTeacherAdapter.notifyDataSetChanged();
                    }
                }else if("2000".equals(result.ret)){
                    repeatLogin();
                }else{
                    if(myTeacherPage != 1){
                        Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    }
                }
                // The swipe indicators are stopped after every parsed response, whatever the ret
                // code.
                mySwipeRefreshView.setRefreshing(false);
                mySwipeRefreshView.setLoading(false);
            }
        }).Build();
    }

    private void getAllTeachers() {
        // The all list is never cleared here; callers that restart at page 1 clear allTeacherUtils
        // first, and onClick fetches only when it is already empty.
        YcGetBuild build = YcGetBuild.get().url("https://api.study-app.example//api_user/teacher");
        build.addParams("p", Integer.toString(allTeacherPage)).addParams("ps", "25");
        // realname is sent only when searchName is non-empty, so both null and an empty name fetch
        // the unfiltered list.
        if (!TextUtils.isEmpty(searchName)) {
            build.addParams("realname", searchName);
        }
        build.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setLoading(false);
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                RequestResult<TeacherGson> result = gson.fromJson(response, new TypeToken<RequestResult<TeacherGson>>(){}.getType());
                // Same ret handling as getMyTeachers: "0" appends the page's rows, "2000" hands
                // over to repeatLogin, other codes toast beyond page 1.
                if(result.ret.equals("0")){
                    TeacherGson teacherGson = result.data;
                    if(teacherGson.list != null && teacherGson.list.size() > 0){
                        allTeacherUtils.addAll(teacherGson.list);
                        allTeacherAdapter.initData(allTeacherUtils);
                    }
                }else if("2000".equals(result.ret)){
                    repeatLogin();
                }else{
                    if(allTeacherPage != 1){
                        Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    }
                }
                // notifyDataSetChanged runs on every parsed response so a list cleared by a search
                // redraws even when no rows arrive.
                allTeacherAdapter.notifyDataSetChanged();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setLoading(false);
            }
        }).Build();
    }

    @Override
    public void onClick(View v) {
        // Tab buttons act only when switching away from the other tab; the target list is fetched
        // from page 1 only if it has no rows yet.
        if (v == myTeacher) {
            if (!isMyTeacher){
                myTeacher.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                allTeacher.setBackground(null);
                isMyTeacher = !isMyTeacher;
                mySwipeRefreshView.setVisibility(View.VISIBLE);
                swipeRefreshView.setVisibility(View.GONE);
                if (myTeacherUtils.size() == 0) {
                    myTeacherPage = 1;
                    getMyTeachers();
                }
            }
        } else if (v == allTeacher) {
            if (isMyTeacher) {
                allTeacher.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                myTeacher.setBackground(null);
                isMyTeacher = !isMyTeacher;
                mySwipeRefreshView.setVisibility(View.GONE);
                swipeRefreshView.setVisibility(View.VISIBLE);
                if (allTeacherUtils.size() == 0) {
                    allTeacherPage = 1;
                    getAllTeachers();
                }
            }
        } else if (v == submit) {
            submitTeacher();
        } else if (v == search) {
            // Request code 702 must match the check in onActivityResult; the search screen is
            // opened with searchType 1.
            startActivityForResult(new Intent(getApplicationContext(), SearchGradeActivity.class).putExtra("searchType", 1), 702);
        } else if (v == back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request and result codes must be 702; the returned name becomes the filter, the all
        // tab is forced visible, and the list restarts from page 1.
        if (requestCode == 702 && resultCode == 702) {
            searchName = data.getStringExtra("name");
            if (isMyTeacher) {
                allTeacher.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                myTeacher.setBackground(null);
                isMyTeacher = !isMyTeacher;
                mySwipeRefreshView.setVisibility(View.GONE);
                swipeRefreshView.setVisibility(View.VISIBLE);
            }
            allTeacherPage = 1;
            allTeacherUtils.clear();
            getAllTeachers();
        }
    }

    private void submitTeacher(){
        // Joins every selected key into a comma-separated string, e.g. {"7","12"} gives "7,12,"
        // before the trim below; the order follows the HashSet.
        Iterator iterator = myTeacherIds.iterator();
        String teacherIds = "";
        while (iterator.hasNext()){
            String id = (String) iterator.next();
            teacherIds = teacherIds + id + ",";
        }
        // The trailing comma is cut only when the string is longer than one character, so an empty
        // set posts an empty teacher value.
        if(teacherIds.length() > 1){
            teacherIds = teacherIds.substring(0, teacherIds.length() - 1);
        }
        YcPostBuild build = YcPostBuild.post().url("https://api.study-app.example/api_user/update");
        build.addParams("teacher", teacherIds);
        build.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                // The reply body is not parsed: any response switches to the my-teachers tab and
                // reloads it from page 1 with the list cleared first.
                if(!isMyTeacher){
                    myTeacher.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                    allTeacher.setBackground(null);
                    isMyTeacher = !isMyTeacher;
                    swipeRefreshView.setVisibility(View.GONE);
                    mySwipeRefreshView.setVisibility(View.VISIBLE);
                }
                myTeacherPage = 1;
                myTeacherUtils.clear();
                getMyTeachers();
            }
        }).Build();
    }
}
