/*
 * Shows a paged leaderboard list, with a header where the user picks a ranking period and a group
 * filter, and can share a link built from the same query. onCreate reads the intent extras, picks
 * the label and stype arrays from the type extra, builds the adapter and popup, then calls
 * getGroups. getGroups fetches the group list, and its success or error callback starts the first
 * getScoreSort. Pull-to-refresh and popup confirmation reset the page and list through initData
 * before refetching, while load-more increments page and a network error rolls it back.
 * getScoreSort rebuilds shareUrlParams on every request, and sharing is refused while it is empty.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.MyScoreSortAdapter;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.FriendScoreSortGson;
import com.alvonor.yctlw.gson.GroupUtilGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.FriendScoreSortUtil;
import com.alvonor.yctlw.utils.GroupUtil;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.SingleScorePopupWindow;
import com.alvonor.yctlw.views.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SingleScoreActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private Button jump1, jump2;

    private MyScoreSortAdapter adapter;

    /**
     * 1-based page sent as p; each request asks for 25 rows.
     */
    private int page = 1;
    private String uId;
    private String type;       //进入单个排行的类型，用以判断接口需要传的参数
    private String cId;        //进入排行榜的课程id，用以判断接口需要传的参数
    private String nId;

    private SwipeRefreshView swipeRefreshView;
    private List<FriendScoreSortUtil> friendScoreSortUtils;

    /**
     * Sent as add_type on every rank request; 99 unless the intent supplies addType.
     */
    private int addType = 99;

    private LoadingDialog loadingDialog;
    private int groupPage = 1;
    private List<GroupUtil> groupUtils = new ArrayList<>();

    private String gId;

    private View headerView;
    private TextView titleName1, titleName2, typeName1, typeName2;
    private RelativeLayout screenBg;
    private SingleScorePopupWindow singleScorePopupWindow;
    private String[] typeNames;
    /**
     * Parallel to typeNames, so selectPosition indexes both; the value at that index is sent as
     * stype and given to the adapter.
     */
    private int[] types;

    private String pId;
    private String musicName;

    private TextView allSort;

    private DragFloatActionButton help;

    private int jumpType;
    /**
     * Taken from the intent, so it must be a valid index into the arrays chosen by type.
     */
    private int selectPosition;  //分别保存两个pop选中时的position
    /**
     * 0 means all, 1 means friends, and 2 or more selects groupUtils at position minus 2.
     */
    private int groupSelectPosition;

    /**
     * Query string for the shared link, empty until the first getScoreSort builds it.
     */
    private String shareUrlParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_score);
        type = getIntent().getStringExtra("type");
        cId = getIntent().getStringExtra("cId");
        jumpType = getIntent().getIntExtra("jumpType", 0);
        addType = getIntent().getIntExtra("addType", addType);
        selectPosition = getIntent().getIntExtra("selectPosition", 0);

        nId = getIntent().getStringExtra("nId");
        pId = getIntent().getStringExtra("pId");
        musicName = SharedPreferencesUtil.getUserStartClassMp3Name(getApplicationContext());

        // Inflated before initView because initView looks up the header's child views.
        headerView = View.inflate(this, R.layout.new_grade_header_view, null);

        UserEntity userEntity = Utils.getApplicationUserEntity();
        // Without a user the method returns before initView, so no listeners, adapter or data
        // loading are set up.
        if (userEntity == null) return;
        uId = userEntity.getUid();

        initView();

        // Example: an empty type makes position 0 the label with stype 6, while "-2" drops that
        // first entry so position 0 becomes stype 4.
        if (TextUtils.isEmpty(type)) {
            typeNames = new String[]{"本课排行", "今日排行", "昨日排行", "本周排行", "上周排行", "本月排行", "上月排行", "总排行"};
            types = new int[]{6, 4, 2, 7, 1, 8, 3, 5};
        } else if (type.equals("-1")) {
            typeNames = new String[]{"单元排行", "今日排行", "昨日排行", "本周排行", "上周排行", "本月排行", "上月排行", "总排行"};
            types = new int[]{0, 4, 2, 7, 1, 8, 3, 5};
        } else if (type.equals("-2")) {
            typeNames = new String[]{"今日排行", "昨日排行", "本周排行", "上周排行", "本月排行", "上月排行", "总排行"};
            types = new int[]{4, 2, 7, 1, 8, 3, 5};
        } else {
            typeNames = new String[]{"当前排行", "本课排行", "今日排行", "昨日排行", "本周排行", "上周排行", "本月排行", "上月排行", "总排行"};
            types = new int[]{0, 6, 4, 2, 7, 1, 8, 3, 5};
        }

        // friendScoreSortUtils is still null here; the list is created on the first successful
        // response.
        adapter = new MyScoreSortAdapter(getApplicationContext(), friendScoreSortUtils, uId);
        adapter.setType(types[selectPosition]);
        listView.setAdapter(adapter);

        setSwipeRefreshViewListener();
        allSort.setText("分享");
        //添加头部
        if (TextUtils.isEmpty(pId)) listView.addHeaderView(headerView);

        titleName1.setText("类型");
        titleName2.setText("群");
        typeName1.setText(typeNames[selectPosition]);
        typeName2.setText("全部");

        singleScorePopupWindow = new SingleScorePopupWindow(this, selectPosition, groupSelectPosition);
        singleScorePopupWindow.setSureCallBack((selectPosi, groupSelectPosi) -> {
            selectPosition = selectPosi;
            groupSelectPosition = groupSelectPosi;
            adapter.setType(types[selectPosition]);
            typeName1.setText(typeNames[selectPosition]);

            // Example: position 3 picks groupUtils.get(1) and uses its gid; "-1" marks friends and
            // an empty gid sends no group filter.
            if (groupSelectPosi == 0) {   //全部
                typeName2.setText("全部");
                gId = "";
            } else if (groupSelectPosi == 1) {   //好友
                typeName2.setText("好友");
                gId = "-1";
            } else {
                typeName2.setText(groupUtils.get(groupSelectPosition - 2).getName());
                gId = groupUtils.get(groupSelectPosition - 2).getGid();
            }

            // Clears before fetching so the new filter's rows replace the old ones instead of
            // being appended.
            initData();
            getScoreSort();
        });

        initLoaderDialog();
        getGroups();
    }

    private void initView() {

        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.score_single_swipe_refresh);
        listView = (ListView) findViewById(R.id.score_single_list_view);
        allSort = (TextView) findViewById(R.id.single_all_score_sort);
        LinearLayout jumpBg = (LinearLayout) findViewById(R.id.single_score_jump_bg);
        jump1 = (Button) findViewById(R.id.single_score_jump1);
        jump2 = (Button) findViewById(R.id.single_score_jump2);
        help = (DragFloatActionButton) findViewById(R.id.score_single_help);
        TextView baseTitle = (TextView) findViewById(R.id.base_title);

        titleName1 = (TextView) headerView.findViewById(R.id.title_name_1);
        titleName2 = (TextView) headerView.findViewById(R.id.title_name_2);
        typeName1 = (TextView) headerView.findViewById(R.id.new_grade_name);
        typeName2 = (TextView) headerView.findViewById(R.id.new_press_name);
        screenBg = (RelativeLayout) headerView.findViewById(R.id.screen_bg);

        allSort.setOnClickListener(this);
        jump1.setOnClickListener(this);
        jump2.setOnClickListener(this);
        help.setOnClickListener(this);
        screenBg.setOnClickListener(this);

        baseTitle.setText("排行榜");

        jumpBg.setVisibility(View.GONE);
    }

    //获取排行榜信息
    private void getScoreSort() {
        if (!loadingDialog.isShowing()) loadingDialog.show();

        YcGetBuild ycGetBuild = YcGetBuild.get().url("https://api.quiz-app.example/api_question/rank");

        // Rebuilt from scratch on each request so it matches the filters currently in use.
        shareUrlParams = "";

        if (!TextUtils.isEmpty(gId)) {
            ycGetBuild.addParams("gid", gId);
            shareUrlParams += "gid=" + gId + "&";
        }
        // cid goes into the share string whenever present, even when the request sends it as
        // unitid below.
        if (!TextUtils.isEmpty(cId)) shareUrlParams += "cid=" + cId + "&";

        // A pId request sends only pid besides the shared parameters; type and stype are left out.
        if (!TextUtils.isEmpty(pId)) {
            ycGetBuild.addParams("pid", pId);
            shareUrlParams += "pid=" + pId + "&";
        } else {
            // Type "-1" sends cId as unitid instead of cid.
            if ("-1".equals(type)) {//单元排行
                ycGetBuild.addParams("unitid", cId);
            } else {
                if (!TextUtils.isEmpty(cId)) ycGetBuild.addParams("cid", cId);
                // Type "-2" sends no type parameter.
                if (!TextUtils.isEmpty(type) && !type.equals("-2")) {
                    ycGetBuild.addParams("type", type);
                    shareUrlParams += "type=" + type + "&";
                }
            }
            ycGetBuild.addParams("stype", String.valueOf(types[selectPosition]));
            shareUrlParams += "stype=" + String.valueOf(types[selectPosition] + "&");
        }

        // Added last without a trailing "&". Example: gid "-1", cid "12", empty type, stype 6,
        // addType 99 gives "gid=-1&cid=12&stype=6&add_type=99".
        shareUrlParams += "add_type=" + addType;

        ycGetBuild.addParams("add_type", String.valueOf(addType))
                .addParams("p", String.valueOf(page))
                .addParams("ps", String.valueOf(25))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Undoes the load-more increment so the next load asks for the same page
                        // again.
                        if (page > 1) page--;
                        loadingDialog.dismiss();
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {

                        loadingDialog.dismiss();
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);

                        Gson gson = new Gson();
                        RequestResult<FriendScoreSortGson> result = gson.fromJson(s, new TypeToken<RequestResult<FriendScoreSortGson>>() {
                        }.getType());

                        // ret "0" means success; any other value leaves the list unchanged.
                        if (result.ret.equals("0")) {
                            if (friendScoreSortUtils == null) {
                                friendScoreSortUtils = new ArrayList<>();
                            }
                            // An empty page shows a toast only when paging, so an empty first page
                            // just leaves the list empty.
                            if (result.data.user == null || result.data.user.size() == 0) {
                                if (page != 1)
                                    Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                            } else {
                                // Appends rows; refresh relies on initData having cleared the list
                                // first.
                                friendScoreSortUtils.addAll(result.data.user);
                                adapter.initData(friendScoreSortUtils);
                            }
                        } else if ("2000".equals(result.ret)) {
                            // ret "2000" is handed to the base activity's repeatLogin.
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    private void initLoaderDialog() {
        // The dialog cannot be dismissed by the user; it is created before getGroups because both
        // fetches show it.
        loadingDialog = new LoadingDialog.Builder(this).setMessage("加载中...").setCancelable(false).setCancelOutside(false).create();
    }

    private void setSwipeRefreshViewListener() {
        swipeRefreshView.setOnRefreshListener(() -> {
            initData();
            getScoreSort();
        });

        swipeRefreshView.setOnLoadListener(() -> {
            // Incremented before the request; getScoreSort's error path decrements it again.
            page++;
            getScoreSort();
        });
    }

    private void initData() {
        // Resets paging and empties the adapter; the list stays null until the first successful
        // load.
        page = 1;
        if (friendScoreSortUtils != null) {
            friendScoreSortUtils.clear();
            adapter.initData(friendScoreSortUtils);
        }
    }

    public void OnBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == allSort) {
            String className = "";
            String unitName = "";
            // Empty and "-1" types take the class name from the application's course and unit
            // names.
            if (TextUtils.isEmpty(this.type) || "-1".equals(this.type)) {
                MusicApplication application = MusicApplication.the();
                if (application != null) {
                    className = application.getUserInfo().getVipcoursename() + "-" + application.getUnitName();
                }
                unitName = "组合题";
            } else if ("-2".equals(this.type)) {
                // Type "-2" uses the current period label as the class name.
                className = typeNames[selectPosition];
            } else {
                className = musicName;
                String  type = this.type;
                // Passes type without its last character, together with nId, to look up the
                // question name.
                unitName = Utils.getQuestionName(type.substring(0, type.length() - 1), nId);
            }
            // Sharing is refused until a rank request has built the query string.
            if (TextUtils.isEmpty(shareUrlParams)) {
                L.t(getApplicationContext(), "请刷新排行再分享");
                return;
            }
            StartIntentConfig.startToMainShareIntent(getApplicationContext(), className, unitName,
                    cId, 1, 3, "https://api.quiz-app.example/question/rank?" + shareUrlParams);
        } else if (v == jump1) {    //跳转
            Intent intent = new Intent();
            // Returns 0 or 1 as the type result extra and closes; both buttons sit in a bar that
            // initView hides.
            intent.putExtra("type", 0);
            setResult(RESULT_OK, intent);
            this.finish();
        } else if (v == jump2) {    //跳转
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            setResult(RESULT_OK, intent);
            this.finish();
        } else if (v == help) {
            StartIntentConfig.startToExplainActivity(this, uId, "-1", "03");

        } else if (v == screenBg) {
            // Opens the popup with the current labels and loaded groups; its confirm callback in
            // onCreate applies the choice.
            singleScorePopupWindow.show(v, typeNames, groupUtils);
        }

    }

    private void getGroups() {
        // Shows the loading dialog that getScoreSort's callbacks later dismiss.
        if (!loadingDialog.isShowing()) loadingDialog.show();
        YcGetBuild.get().url("https://api.quiz-app.example/api_group/list")
                .addParams("p", String.valueOf(this.groupPage))
                .addParams("ps", "100")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // The ranking still loads when the group request fails; only the group
                        // filter list stays empty.
                        getScoreSort();
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Gson gson = new Gson();
                        RequestResult<GroupUtilGson> groupUtilGson = gson.fromJson(s, new TypeToken<RequestResult<GroupUtilGson>>() {
                        }.getType());
                        if (groupUtilGson.ret.equals("0")) {
                            if (groupUtilGson.data.list == null || groupUtilGson.data.list.size() == 0) {
                                if (groupPage != 1) {
                                    // Steps back from a page past the end, mirroring the rank
                                    // paging.
                                    groupPage--;
                                    Toast.makeText(getApplicationContext(), "没有更多群了", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Appended groups become popup entries from position 2 onward.
                                groupUtils.addAll(groupUtilGson.data.list);
                            }
                        } else if ("2000".equals(groupUtilGson.ret)) {
                            repeatLogin();
                        }

                        // Runs after every response, including error codes, so the ranking load
                        // always follows the group load.
                        getScoreSort();
                    }
                }).Build();
    }
}
