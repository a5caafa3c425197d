/*
 * Shows the user's own scores and a paged leaderboard on one screen: a header view with three wave
 * balls, three progress bars and menu buttons sits above a list fed by MyScoreSortAdapter.
 * onCreate wires the views, loads the locally stored daily plan scores, then starts the
 * leaderboard request and the personal-score request together. The shared isFirst flag lets
 * whichever of those two responses arrives second dismiss the loading dialog. The friends and
 * class leaderboard requests share one list and read the same type, page and ps fields.
 * scoreSortType decides which of them refresh, load-more and the type menu call.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.MyScoreSortAdapter;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.FriendScoreSortGson;
import com.alvonor.yctlw.gson.GroupUtilGson;
import com.alvonor.yctlw.gson.MyScoreUtilGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.utils.FriendScoreSortUtil;
import com.alvonor.yctlw.utils.GroupUtil;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.MyScoreUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MyScoreGroupTypePopMenu;
import com.alvonor.yctlw.views.MyScoreProgress;
import com.alvonor.yctlw.views.MyScoreTypePopMenu;
import com.alvonor.yctlw.views.SwipeRefreshView;
import com.alvonor.yctlw.views.WaterWaveView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的积分及积分排行榜界面
 */
public class MyScoreActivity extends BaseActivity implements CenterDialogUtils.OnCenterItemClickListener, View.OnClickListener {
    /**
     * Inflated in onCreate and added as the list header, so it scrolls with the rows; initView
     * reads most widgets from it.
     */
    private View headView;              //头布局
    private SwipeRefreshView swipeRefreshView;              //下拉刷新布局
    private ListView listView;                              //listView
    private WaterWaveView waterWaveView1, waterWaveView2, waterWaveView3;   //水波球
    private ImageButton plan, back, scoreSort;              //计划制定、返回按钮、分数排行按钮
    private MyScoreProgress wordPro, sentencePro, questionPro;      //单词分数进度条、句型分数进度条、试题分数进度条
    private TextView scoreTv1, scoreTv2, scoreTv3, scoreDateil, scoreSortName, myScoreSortType;         //单词、句型、试题的分数、分数明细标题
    private MyScoreSortAdapter adapter;                     //listview适配器
    /**
     * Shared by both leaderboard requests. Refresh and menu choices reset it to 1 and load-more
     * raises it. The callbacks step it back when a later page fails or comes back empty, so the
     * next load-more asks for the same page again.
     */
    private int page = 1;                                   //好友积分榜  页码
    /**
     * Used as the ps page size for both leaderboards and for the class list.
     */
    private static final int ps = 10;                       //显示多少条数据
    private String uId;                                     //用户id

    /**
     * Set by the first of the two startup responses to arrive, so the second one sees true and
     * dismisses the dialog. Nothing resets it, so after startup every friends-board response
     * dismisses the dialog directly.
     */
    private boolean isFirst;                                //排行榜与我的积分两个请求是否已有一个返回
    private LoadingDialog loadingDialog;                    //加载弹框
    /**
     * Handed to the adapter in onCreate. The friends and class requests both clear and append to
     * this same list, so switching boards replaces the rows instead of mixing them.
     */
    private List<FriendScoreSortUtil> friendScoreSortUtils = new ArrayList<>();     //好友积分榜 list
    private float dayScore1, dayScore2, dayScore3,dayAllScore;         //每日计划 单词分数、句型分数、试题分数、总分
    private MyScoreUtil myScoreUtil;                        //我的积分

    private MyScoreTypePopMenu scoreTypePopMenu;            //我的积分排行 总周日 选择popMenu
    /**
     * Sent as the type query parameter. The type menu sets it to the chosen index plus one, so the
     * third menu entry gives "3".
     */
    private String type = "1";                              //1：总  ；2：周 ；3：日

    /**
     * Used as an index into the texts array in initScoreTextView, so it must stay 0, 1 or 2. Only
     * the three wave-ball taps change it.
     */
    private int scoreDateilType;                            //0:每日总分   1：总分   ，2：本周总分

    private CenterDialogUtils centerDialogUtils;            //每日积分制定 弹框

    private MyScoreGroupTypePopMenu groupTypePopMenu;       //班级popMenu
    private List<GroupUtil> groupUtils = new ArrayList<>(); //班级列表
    private int groupPage = 1;                              //班级页数
    /**
     * Taken from the chosen class entry and read only by getGroupScoreSort.
     */
    private String gId;                                     //班级id
    private int scoreSortType;                              //排行榜类型   0：全部 ；1：班级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score);
        // If there is no user entity, the method returns after setContentView. No views are bound,
        // no listeners are set and no request is sent.
        UserEntity userEntity = Utils.getApplicationUserEntity();

        if (userEntity == null) return;
        // Inflated with a null parent. This must happen before initView, which looks up most of
        // its widgets in this view.
        headView = View.inflate(getApplicationContext(),R.layout.my_score_head_view,null);
        initView();     //初始化view
        // uId must be set before the adapter, initScore and the plan dialog use it, since plan
        // scores are stored per user.
        uId = userEntity.getUid();  //获取用户id
        initLoaderDialog();     //初始化加载弹框
        // The header is added before setAdapter so it is at the top of the list from the first
        // layout.
        listView.addHeaderView(headView);       //添加头布局
        adapter = new MyScoreSortAdapter(this,friendScoreSortUtils,uId);   //适配器
        listView.setAdapter(adapter);   //添加适配器
        setSwipeRefreshViewListener();      //添加swipeRefreshView listener 事件
        // The first int array holds the two button ids that are reported to OnCenterItemClick. The
        // second holds the three input fields that getText and setText address by index 0, 1 and
        // 2, in word, sentence, question order.
        centerDialogUtils = new CenterDialogUtils(MyScoreActivity.this, R.layout.day_plan_dialog,
                new int[]{R.id.day_plan_cancle, R.id.day_plan_sure}, new int[]{R.id.day_plan_word_score, R.id.day_plan_sentence_score, R.id.day_plan_question_score}, 4, R.style.Theme_MyDialog);
        centerDialogUtils.setOnCenterItemClickListener(this);       //对话框按钮点击事件
        // Runs before the requests so that dayAllScore is ready when the score response reaches
        // initScoreData.
        initScore();    //初始化分数
        // Both requests are in flight at the same time. The loading dialog shown by getScoreSort
        // stays up until both have answered or one of them fails.
        getScoreSort();     //获取分数排行榜
        getMyScore();       //获取我的积分
    }

    /**
     * 初始化view
     */
    private void initView() {
        // All views except the swipe layout and the list come from headView. Those two belong to
        // the activity layout, so they are found on the activity. Every click goes to onClick,
        // which tells the views apart by reference.
        waterWaveView1 = (WaterWaveView) headView.findViewById(R.id.my_score_wave1);
        waterWaveView2 = (WaterWaveView) headView.findViewById(R.id.my_score_wave2);
        waterWaveView3 = (WaterWaveView) headView.findViewById(R.id.my_score_wave3);
        myScoreSortType = (TextView) headView.findViewById(R.id.my_score_sort_type);
        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.my_score_swipe_refresh);
        wordPro = (MyScoreProgress) headView.findViewById(R.id.my_score_word_pro);
        sentencePro = (MyScoreProgress) headView.findViewById(R.id.my_score_sentence_pro);
        questionPro = (MyScoreProgress) headView.findViewById(R.id.my_score_question_pro);
        scoreTv1 = (TextView) headView.findViewById(R.id.my_score_tv1);
        scoreTv2 = (TextView) headView.findViewById(R.id.my_score_tv2);
        scoreTv3 = (TextView) headView.findViewById(R.id.my_score_tv3);
        listView = (ListView) findViewById(R.id.my_score_list_view);
        plan = (ImageButton) headView.findViewById(R.id.my_score_plan);
        back = (ImageButton) headView.findViewById(R.id.my_score_back);
        scoreSort = (ImageButton) headView.findViewById(R.id.my_score_sort);
        scoreDateil = (TextView) headView.findViewById(R.id.score_detail);
        scoreSortName = (TextView) headView.findViewById(R.id.my_score_sort_name);
        plan.setOnClickListener(this);
        back.setOnClickListener(this);
        scoreSort.setOnClickListener(this);
        waterWaveView1.setOnClickListener(this);
        waterWaveView3.setOnClickListener(this);
        waterWaveView2.setOnClickListener(this);
        myScoreSortType.setOnClickListener(this);
    }

    /**
     * 初始化加载框
     */
    private void initLoaderDialog()
    {
        // Built so that neither back nor an outside touch closes it; only the request callbacks
        // dismiss it.
        loadingDialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    /**
     * 获取积分排行榜
     */
    private void getScoreSort()
    {
        // Shown on every friends-board request, including refresh and load-more. The class board
        // request neither shows nor dismisses it.
        loadingDialog.show();
        // The query sends type to choose the total, week or day board, p for the page and ps for
        // the page size.
        YcGetBuild.get().url("https://api.learning.example/api_friend/scores")
                .addParams("type",type)
                .addParams("p",String.valueOf(page))
                .addParams("ps",String.valueOf(ps))
                .execute(new InterfaceUtil.GetBuildListener()
                {
                    @Override
                    public void onError(Call call, Exception e, int state)
                    {
                        // On failure, a load-more step is undone: a failed request for page 3
                        // leaves page at 2. Both swipe indicators are stopped.
                        loadingDialog.dismiss();
                        if(page > 1) page--;
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        Toast.makeText(getApplicationContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String data, int state)
                    {
                        // During startup only the second response to arrive closes the dialog;
                        // later responses always close it.
                        if(isFirst) loadingDialog.dismiss();
                        else isFirst = true;
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic argument, so Gson
                        // parses data as FriendScoreSortGson rather than a raw map.
                        RequestResult<FriendScoreSortGson> result = gson.fromJson(data,new TypeToken<RequestResult<FriendScoreSortGson>>(){}.getType());

                        // On ret "0" the rows are used. On ret "2000" repeatLogin is called. Any
                        // other value only shows the network-error toast.
                        if(result.ret.equals("0"))
                        {
                            if(friendScoreSortUtils == null) friendScoreSortUtils = new ArrayList<>();
                            if(result.data.user != null&&result.data.user.size() != 0)
                            {
                                // Page 1 replaces the rows and later pages append. A refresh that
                                // returns 10 rows while 25 are shown leaves 10; a page-3 load of 5
                                // rows after 20 gives 25.
                                if(page == 1&&friendScoreSortUtils.size() > 0) friendScoreSortUtils.clear();
                                friendScoreSortUtils.addAll(result.data.user);
                                adapter.initData(friendScoreSortUtils);
                            }
                            else if(page != 1)
                            {
                                // An empty later page undoes the load-more increment, so a request
                                // for page 4 sets page back to 3. An empty page 1 leaves the list
                                // as it is.
                                page--;
                                Toast.makeText(getApplicationContext(),"已经是最后一页了",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if("2000".equals(result.ret)) repeatLogin();
                        else Toast.makeText(getApplicationContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }
                }).Build();
    }

    /**
     * 获取我的积分详情
     */
    private void getMyScore()
    {
        YcGetBuild.get().url("https://api.learning.example/api_user/myscore")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int state)
                    {
                        // A failure here closes the dialog at once, even if the leaderboard
                        // request is still running.
                        loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String data, int state)
                    {
                        // Same two-response handshake on isFirst as in getScoreSort.
                        if(isFirst) loadingDialog.dismiss();
                        else isFirst = true;

                        Gson gson = new Gson();
                        RequestResult<MyScoreUtilGson> result = gson.fromJson(data,new TypeToken<RequestResult<MyScoreUtilGson>>(){}.getType());

                        if(result.ret.equals("0"))
                        {
                            // The result is kept in a field so that saving a new plan can redraw
                            // the header without another request. A null user leaves the header
                            // untouched.
                            myScoreUtil = result.data.user;
                            if(myScoreUtil!= null)
                                initScoreData();
                        }
                        else if("2000".equals(result.ret)) repeatLogin();
                        else Toast.makeText(getApplicationContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }
                }).Build();
    }

    /**
     * 初始化每日计划分数及总分
     */
    private void initScore()
    {
        // Each plan score is read as text for this user, with index 0 for word, 1 for sentence and
        // 2 for question, the same order the dialog uses.
        String word1 = Utils.getDayPlanScore(getApplicationContext(),0,uId);
        String word2 = Utils.getDayPlanScore(getApplicationContext(),1,uId);
        String word3 = Utils.getDayPlanScore(getApplicationContext(),2,uId);
        // Float.valueOf throws NumberFormatException on non-numeric text, so every stored plan
        // value must parse as a number.
        dayScore1 = Float.valueOf(word1);
        dayScore2 = Float.valueOf(word2);
        dayScore3 = Float.valueOf(word3);
        // Plans of 20, 30 and 10 give a dayAllScore of 60, which is the denominator for the first
        // ball's level.
        dayAllScore = dayScore1+dayScore2+dayScore3;
    }

    /**
     * 初始化分数相关信息，水波球赋值
     */
    private void initScoreData()
    {
        // Ball 1 shows today's score, ball 2 the total and ball 3 this week's score. Only ball 1
        // gets a level computed from the data.
        waterWaveView1.setText(myScoreUtil.getScores_day());
        // Today's score as a share of the daily plan. With a plan total of 60 and 30 points today
        // the level is 0.5. If every plan score is 0 the level is 0.
        waterWaveView1.setmWaterLevel(dayAllScore == 0 ? 0f : Float.valueOf(myScoreUtil.getScores_day())/dayAllScore);
        waterWaveView1.startWave();
        waterWaveView2.setText(myScoreUtil.getScores_all());
        // Ball 2 and ball 3 get fixed levels of a half and full, whatever their scores are.
        waterWaveView2.setmWaterLevel(0.5f);
        waterWaveView2.startWave();
        waterWaveView3.setText(myScoreUtil.getScores_week());
        waterWaveView3.setmWaterLevel(1f);
        waterWaveView3.startWave();
        // Finishes by filling the three bars for the detail mode that is currently selected.
        initScoreTextView();
    }

    /**
     * 分数view概述信息
     */
    private void initScoreTextView()
    {
        // The array order matches scoreDateilType: 0 today, 1 total, 2 this week.
        String[] texts = {"今日明细","总分明细","本周明细"};
        // For each bar, max is passed as its maximum width and s as its current width, in word,
        // sentence, question order.
        float max1 = 0,max2 = 0,max3 = 0,s1 = 0,s2 = 0,s3 = 0;
        switch (scoreDateilType)
        {
            case 0:   //每日积分
                // In daily mode the plan is the maximum: with a word plan of 20 and 15 word points
                // today, the word bar gets a maximum of 20 and a current width of 15.
                max1 = dayScore1;
                max2 = dayScore2;
                max3 = dayScore3;
                s1 = Float.valueOf(myScoreUtil.getScores_day_01());
                s2 = Float.valueOf(myScoreUtil.getScores_day_02());
                s3 = Float.valueOf(myScoreUtil.getScores_day_03());
                break;
            case 1:   //总分
                // In total mode the maximum and current values come from the same getters, so each
                // bar gets equal maximum and current width.
                max1 = Float.valueOf(myScoreUtil.getScores_all_01());
                max2 = Float.valueOf(myScoreUtil.getScores_all_02());
                max3 = Float.valueOf(myScoreUtil.getScores_all_03());
                s1 = Float.valueOf(myScoreUtil.getScores_all_01());
                s2 = Float.valueOf(myScoreUtil.getScores_all_02());
                s3 = Float.valueOf(myScoreUtil.getScores_all_03());
                break;
            case 2:  //本周积分
                // Week mode pairs the values the same way as total mode, each week score serving
                // as both maximum and current.
                max1 = Float.valueOf(myScoreUtil.getScores_week_01());
                max2 = Float.valueOf(myScoreUtil.getScores_week_02());
                max3 = Float.valueOf(myScoreUtil.getScores_week_03());
                s1 = Float.valueOf(myScoreUtil.getScores_week_01());
                s2 = Float.valueOf(myScoreUtil.getScores_week_02());
                s3 = Float.valueOf(myScoreUtil.getScores_week_03());
                break;
        }
        wordPro.setMaxWidth(max1);
        wordPro.setNowWidth(s1);
        sentencePro.setMaxWidth(max2);
        sentencePro.setNowWidth(s2);
        questionPro.setMaxWidth(max3);
        questionPro.setNowWidth(s3);
        // String.valueOf on a float always prints a decimal part, so 15 points display as 15.0.
        scoreTv1.setText(String.valueOf(s1));
        scoreTv2.setText(String.valueOf(s2));
        scoreTv3.setText(String.valueOf(s3));
        scoreDateil.setText(texts[scoreDateilType]);
    }

    /**
     * 添加swipeRefreshView listener 事件
     */
    private void setSwipeRefreshViewListener()
    {
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh restarts at page 1, so the response replaces the rows instead of
                // appending.
                page = 1;
                if(scoreSortType == 0) getScoreSort();
                else getGroupScoreSort();
            }
        });
        swipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more asks for the next page of the current leaderboard type. The page
                // number is stepped back when that page fails or comes back empty.
                page ++;
                // Chooses the friends or class request from scoreSortType, so load-more continues
                // whichever board is shown.
                if(scoreSortType == 0) getScoreSort();
                else getGroupScoreSort();
            }
        });
    }

    /**
     * 对话框 点击事件
     */
    @Override
    public void OnCenterItemClick(CenterDialogUtils parent, View view)
    {
        switch (view.getId())
        {
            case R.id.day_plan_cancle:
                centerDialogUtils.dismiss();
                break;
            case R.id.day_plan_sure:
                // The three fields come back in the order their ids were passed to the dialog:
                // word, sentence, question.
                String s1 = centerDialogUtils.getText(0);
                String s2 = centerDialogUtils.getText(1);
                String s3 = centerDialogUtils.getText(2);
                // If any field is empty, the save stops and the dialog stays open.
                if(TextUtils.isEmpty(s1)||TextUtils.isEmpty(s2)||TextUtils.isEmpty(s3))
                {
                    Toast.makeText(getApplicationContext(),"计划分数不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text is stored as typed, and initScore then parses it with Float.valueOf.
                Utils.setDayPlanScore(getApplicationContext(),s1,0,uId);
                Utils.setDayPlanScore(getApplicationContext(),s2,1,uId);
                Utils.setDayPlanScore(getApplicationContext(),s3,2,uId);
                centerDialogUtils.dismiss();
                // Reloads the plan totals, then redraws the balls and bars only if the score
                // response has already arrived. Before that, myScoreUtil is null and initScoreData
                // would have nothing to read.
                initScore();
                if(myScoreUtil != null)
                    initScoreData();
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view == plan)
        {    centerDialogUtils.show();
            // The dialog fields are prefilled with the stored plan scores, so the user edits the
            // current values.
            centerDialogUtils.setText(0,Utils.getDayPlanScore(getApplicationContext(),0,uId));
            centerDialogUtils.setText(1,Utils.getDayPlanScore(getApplicationContext(),1,uId));
            centerDialogUtils.setText(2,Utils.getDayPlanScore(getApplicationContext(),2,uId));
        }
        else if(view == back)
            finish();
        else if(view == scoreSort)
        {
            // The type menu is built once and reused. Its callback reads scoreSortType when it
            // fires, so it reloads whichever board is shown at that moment.
            if(scoreTypePopMenu == null)
            {
                String[] typeStr = new String[]{"总榜","周榜","日榜"};
                scoreTypePopMenu = new MyScoreTypePopMenu(getApplicationContext(),typeStr);
                scoreTypePopMenu.setMenuCallBack(new MyScoreTypePopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int p)
                    {
                        // Menu index 0, 1 or 2 becomes type "1", "2" or "3".
                        type = String.valueOf(p+1);
                        page = 1;
                        // The rows are emptied before the new board is requested; the page-1
                        // response then fills the list.
                        friendScoreSortUtils.clear();
                        if(scoreSortType == 0) getScoreSort();
                        else getGroupScoreSort();
                    }
                });
            }
            PopupWindowCompat.showAsDropDown(scoreTypePopMenu,view,2, 2,Gravity.RIGHT);
        }
        else if(view == waterWaveView1)
        {
            // Each ball selects one detail mode, and tapping the ball that is already selected
            // does nothing.
            if(scoreDateilType != 0)
            {
                scoreDateilType = 0;
                initScoreTextView();
            }
        }
        else if(view == waterWaveView2)
        {
            if(scoreDateilType != 1)
            {
                scoreDateilType = 1;
                initScoreTextView();
            }
        }
        else if(view == waterWaveView3)
        {
            if(scoreDateilType != 2)
            {
                scoreDateilType = 2;
                initScoreTextView();
            }
        }
        else if(view == myScoreSortType)
        {
            // Classes are fetched only while the cached list is empty. After that, the cached list
            // is shown and no request is sent.
            if(groupUtils.size() == 0)
                getGroups();
            else
                initGroupPop();
        }

    }

    /**
     * 获取班级
     */
    private void getGroups()
    {
        // Fetches one page of classes. The menu's load-more entry raises groupPage before calling
        // this.
        YcGetBuild.get().url("https://api.learning.example/api_group/list")
                .addParams("p",String.valueOf(groupPage))
                .addParams("ps",String.valueOf(ps))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int state)
                    {
                        Toast.makeText(getApplicationContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String data, int state)
                    {
                        Gson gson = new Gson();
                        RequestResult<GroupUtilGson> requestResult = gson.fromJson(data,new TypeToken<RequestResult<GroupUtilGson>>(){}.getType());
                        if(requestResult.ret.equals("0"))
                        {
                            // A non-empty page is appended to groupUtils and the menu is reopened.
                            // An empty later page undoes the groupPage step, and an empty first
                            // page shows nothing.
                            if(requestResult.data.list != null&&requestResult.data.list.size() != 0)
                            {
                                groupUtils.addAll(requestResult.data.list);
                                initGroupPop();
                            }
                           else if(groupPage != 1)
                            {
                                groupPage--;
                                Toast.makeText(getApplicationContext(),"没有更多群了",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if("2000".equals(requestResult.ret)) repeatLogin();
                        else Toast.makeText(getApplicationContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }
                }).Build();
    }

    /**
     * 班级pop
     */
    private void initGroupPop()
    {
        // The menu and its callback are created once. Each time the menu is shown, initData
        // receives the current groupUtils.
        if(groupTypePopMenu == null)
        {

            groupTypePopMenu = new MyScoreGroupTypePopMenu(this);
            groupTypePopMenu.setMenuCallBack(new MyScoreGroupTypePopMenu.MenuCallBack() {
                @Override
                public void sureListener(GroupUtil group)
                {
                    // Entries are told apart by gid: "-1" returns to the friends board, "-2"
                    // requests the next page of classes, and any other gid loads that class's
                    // board.
                    switch (group.getGid())
                    {
                        case "-1":   //全部积分排行榜
                        {
                            page = 1;
                            if(friendScoreSortUtils != null)  friendScoreSortUtils.clear();
                            // Switching scoreSortType back to 0 makes refresh, load-more and the
                            // type menu use the friends request again.
                            scoreSortType = 0;
                            scoreSortName.setText("全部");
                            getScoreSort();
                            break;
                        }
                        case "-2":  //加载更多班级
                        {
                            groupPage++;
                            getGroups();
                            break;
                        }
                        default:
                        {
                            // From here on, refresh, load-more and the type menu call
                            // getGroupScoreSort with the gId set just below.
                            scoreSortType = 1;
                            page = 1;
                            if(friendScoreSortUtils != null)  friendScoreSortUtils.clear();
                            scoreSortName.setText(group.getName());
                            gId = group.getGid();
                            getGroupScoreSort();
                            break;
                        }
                    }
                }
            });
        }
        PopupWindowCompat.showAsDropDown(groupTypePopMenu,myScoreSortType,0, 2 ,Gravity.CENTER);
        groupTypePopMenu.initData(groupUtils);
    }

    /**
     * 获取班级积分排行榜
     */
    private void getGroupScoreSort()
    {
        // Uses the same paging, list and ret handling as getScoreSort, but for the class in gId.
        // The loading dialog is left alone.
        YcGetBuild.get().url("https://api.learning.example/api_group/scores")
                .addParams("gid",gId)
                .addParams("type",type)
                .addParams("p",String.valueOf(page))
                .addParams("ps",String.valueOf(ps))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int state)
                    {
                        // As on the friends board, a failed load-more gives back its page step and
                        // both swipe indicators stop.
                        if(page > 1) page--;
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        Toast.makeText(getApplicationContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String data, int state)
                    {
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        Gson gson = new Gson();
                        RequestResult<FriendScoreSortGson> result = gson.fromJson(data,new TypeToken<RequestResult<FriendScoreSortGson>>(){}.getType());
                        if(result.ret.equals("0"))
                        {
                            if(friendScoreSortUtils == null) friendScoreSortUtils = new ArrayList<>();
                            if(result.data.user != null&&result.data.user.size() != 0)
                            {
                                // Page 1 replaces the rows and later pages append, so the class
                                // board never mixes with friends rows that were shown earlier.
                                if(page == 1&&friendScoreSortUtils.size() > 0) friendScoreSortUtils.clear();
                                friendScoreSortUtils.addAll(result.data.user);
                                adapter.initData(friendScoreSortUtils);
                            }
                            else if(page != 1)
                            {
                                // An empty later page returns page to the last one that had rows,
                                // so the next load-more asks for the same page again.
                                page--;
                                Toast.makeText(getApplicationContext(),"已经是最后一页了",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if("2000".equals(result.ret)) repeatLogin();
                        else Toast.makeText(getApplicationContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }
                }).Build();
    }

}
