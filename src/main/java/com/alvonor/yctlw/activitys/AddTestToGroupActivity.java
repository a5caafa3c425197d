/*
 * Lets a group owner pick a group from a paged list, set an exam start and end time in two chained
 * pickers, and post the locally stored exam entries to that group. A tap on a row checks that the
 * row's owner id equals the uId from the launching intent, stores that group's id and opens the
 * start picker. Confirming the start opens the end picker, and confirming the end calls
 * submitTestTime with gId, startTime and endTime already set. getGroups fills the same list the
 * adapter holds, page by page, as the user pulls to refresh or scrolls to load more.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.FriendGroupAdapter;
import com.alvonor.yctlw.dao.GroupExamBean;
import com.alvonor.yctlw.dao.GroupExamDBHelper;
import com.alvonor.yctlw.gson.GroupUtilGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.GroupUtil;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.SwipeRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

/**
 * 选择群并设置考试时间,生成考题
 */

public class AddTestToGroupActivity extends BaseActivity {

    //当前用户id,用于判断是否为群主
    private String uId;
    /**
     * Pull-to-refresh reloads page 1 and its load callback asks for the next page; both spinners
     * are stopped after each request, whether it succeeds or fails.
     */
    private SwipeRefreshView swipeRefreshView;
    /**
     * One-based page number sent as "p"; it is raised before a load-more request and lowered again
     * if that request fails.
     */
    private int groupPage = 1;
    private final static int PAGE_SIZE = 25;
    /**
     * Rows backing the adapter; they are cleared only when page 1 comes back successfully,
     * otherwise each new page is appended.
     */
    private List<GroupUtil> groupUtils = new ArrayList<>();
    private FriendGroupAdapter groupAdapter;
    private ListView listView;
    /**
     * Id of the group tapped by its owner; it stays null until such a tap and is sent as "gid" on
     * submit.
     */
    private String gId;
    private TimePickerView pvStartTime;
    private TimePickerView pvEndTime;

    private HashSet<String> groupIds = new HashSet<>();

    /**
     * Both values come from getTime; startTime is stored before the end picker is ever shown, so a
     * submit always has both.
     */
    private String startTime;
    private String endTime;
    /**
     * Success dialog, created on the first successful share and reused after that.
     */
    private MessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_test_to_group);
        // Owner id compared against each group's uid on tap; if the intent has no such extra, no
        // group matches and every tap shows the not-owner message.
        uId = getIntent().getStringExtra("uId");
        initView();
        setSwipeRefreshViewListener();
        // The adapter gets the same list instance that getGroups fills, and initData refreshes it
        // after each non-empty page.
        groupAdapter = new FriendGroupAdapter(groupUtils, getApplicationContext(), groupIds, "", "");
        listView.setAdapter(groupAdapter);
        // The request is asynchronous, and the pickers below are built before onCreate returns, so
        // they exist before any row can be tapped.
        getGroups();//加载群

        //设置时间选择器
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        // Upper bound of the selectable range, set to the fixed date below; the lower bound is the
        // current moment, so neither picker offers past times.
        Calendar startDate = Calendar.getInstance();
        selectedDate.setTime(new Date());
        startDate.set(2030, Calendar.DECEMBER, 20);

        // On confirm the chosen start is copied into the end picker as its initial value, saved as
        // startTime, and the end picker is opened; pvEndTime is assigned later in onCreate, before
        // any confirm can happen.
        pvStartTime = new TimePickerBuilder(this, (date, v) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            pvEndTime.setDate(calendar);
            startTime = getTime(date);
            pvEndTime.show();
        })

                .setType(new boolean[]{true, true, true, true, true, false})// 显示年月日时分,不显示秒
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("开始时间")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动

                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLUE)
                .setCancelColor(Color.BLUE)

                .setTitleBgColor(ContextCompat.getColor(getApplicationContext(), R.color.text_gray9))
                .setRangDate(selectedDate, startDate)//起始终止年月日设定

                .setBgColor(Color.WHITE)
                .setLabel("年", "月", "日", "时", "分", "秒")//各列的单位文字
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。

                .isDialog(false)//是否显示为对话框样式
                .build();


        //选择结束时间
        pvEndTime = new TimePickerBuilder(this, (date, v) -> {
            // Confirming the end time submits at once; this picker's cancel button, labelled as a
            // step back, reopens the start picker instead.
            endTime = getTime(date);
            submitTestTime();
        })

                .setType(new boolean[]{true, true, true, true, true, false})// 显示年月日时分,不显示秒
                .setCancelText("上一步")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("结束时间")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动

                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLUE)
                .setCancelColor(Color.BLUE)

                .setTitleBgColor(ContextCompat.getColor(getApplicationContext(), R.color.text_gray9))
                .setRangDate(selectedDate, startDate)//起始终止年月日设定

                .setBgColor(Color.WHITE)
                .setLabel("年", "月", "日", "时", "分", "秒")//各列的单位文字
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。

                .isDialog(false)//是否显示为对话框样式
                .addOnCancelClickListener(v -> pvStartTime.show())
                .build();
    }

    private void initView() {
        TextView titleView = findViewById(R.id.base_title);
        listView = findViewById(R.id.add_test_to_group_list);
        swipeRefreshView = findViewById(R.id.add_test_to_group_list_refresh);
        titleView.setText("选择需要生成考题的群");

        // Only the group's owner can go on: the tapped row's uid must equal uId before its gid is
        // kept and the start picker is shown.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            GroupUtil groupUtil = groupUtils.get(position);
            if (groupUtil.getUid().equals(uId)) {
                gId = groupUtil.getGid();
                pvStartTime.show();
            } else {
                L.t(getApplicationContext(), "您不是该群群主,无法生成考题");
            }
        });
    }

    /**
     * Formats down to minutes, the same precision the pickers offer since they hide seconds; the
     * result is sent as the start or end value.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    public void OnBack(View view) {
        finish();
    }

    private void setSwipeRefreshViewListener() {
        swipeRefreshView.setOnRefreshListener(() -> {
            // A refresh restarts at page 1, and the page-1 response clears the old rows before
            // adding new ones.
            groupPage = 1;
            getGroups();
        });
        swipeRefreshView.setOnLoadListener(() -> {
            // The page is raised first; if the request fails, onError lowers it again so the same
            // page is asked for next time.
            groupPage++;
            getGroups();
        });
    }

    //获取群
    private void getGroups() {
        // Requests one page of PAGE_SIZE groups, sending page and size as the "p" and "ps"
        // parameters.
        YcGetBuild.get().url("https://api.quizapp.example/api_group/list")
                .addParams("p", String.valueOf(groupPage))
                .addParams("ps", String.valueOf(PAGE_SIZE))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getApplicationContext(), getString(R.string.intent_error));
                        // Undoes the increment made by the load listener; page 1 is never lowered.
                        if (groupPage > 1) groupPage--;
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Only a ret of "0" changes the list; any other result leaves rows and
                        // page as they were and just stops the spinners.
                        RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<GroupUtilGson>>() {
                        }.getType());
                        if (requestResult.ret.equals("0")) {
                            // Example: a refresh sets page 1, so old rows are dropped; loading
                            // page 3 keeps the rows of pages 1 and 2 and appends page 3.
                            if (groupPage == 1) groupUtils.clear();
                            if (((GroupUtilGson) requestResult.data).list != null && ((GroupUtilGson) requestResult.data).list.size() != 0) {
                                groupUtils.addAll(((GroupUtilGson) requestResult.data).list);
                                groupAdapter.initData(groupUtils);
                            } else {
                                // An empty page after page 1 means there are no more groups; an
                                // empty first page just leaves the list cleared.
                                if (groupPage != 1)//表示已经是最后一页了
                                    L.t(getApplicationContext(), "已经是最后一页了");
                            }
                        }
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                    }
                }).Build();
    }

    //提交考试时间
    private void submitTestTime() {
        //获取发布考题的对应id
        List<GroupExamBean> groupExamBeans = GroupExamDBHelper.getInstance(getApplicationContext()).loadAll();
        // The "qid" value is built from every row stored through GroupExamDBHelper; with no rows
        // nothing is sent and a toast reports that no shared questions were found.
        if (groupExamBeans != null && groupExamBeans.size() > 0) {
            String mid = "";
            // Each row adds its fields joined in a fixed order and then a comma, so two rows give
            // "row1,row2," before the last comma is cut.
            for (GroupExamBean groupExamBean : groupExamBeans) {
                mid = mid + groupExamBean.getMId() + groupExamBean.getPId() + groupExamBean.getQId() + "1" + groupExamBean.getTId() + ",";
            }
            // The list is non-empty here, so the string always ends in a comma that can be
            // removed.
            mid = mid.substring(0, mid.length() - 1);
            //开始请求该网络
            YcPostBuild.post().url("https://api.quizapp.example/api_question/share")
                    .addParams("qid", mid)
                    .addParams("gid", gId)
                    .addParams("start", startTime)
                    .addParams("end", endTime)
                    .execute(new InterfaceUtil.GetBuildListener() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network failure only shows a toast; gId and both times are kept.
                            L.t(getApplicationContext(), getString(R.string.intent_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                            }.getType());
                            // On success a dialog offers to leave or to continue; any other ret
                            // shows the server's msg as a toast.
                            if (requestResult.ret.equals("0")) {
                                if (messageDialog == null) {
                                    messageDialog = new MessageDialog(AddTestToGroupActivity.this, "是否继续制作考题", "分享成功", "退出", "继续");
                                    messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                        @Override
                                        public void onSureClick() {
                                            finish();
                                        }

                                        // This callback returns result code 12 with extra "type"
                                        // set to 1 before finishing, while onSureClick finishes
                                        // without setting a result.
                                        @Override
                                        public void onCancelClick(int m) {
                                            Intent intent = new Intent();
                                            intent.putExtra("type", 1);
                                            setResult(12, intent);
                                            finish();
                                        }
                                    });
                                }
                                messageDialog.show();
                            } else {
                                L.t(getApplicationContext(), requestResult.msg);
                            }
                        }
                    }).Build();
        } else {
            L.t(getApplicationContext(), "未发现分享考题");
        }
    }
}
