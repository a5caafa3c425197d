/*
 * Shows a paged list of the user's dub works, or invitations when the type extra is "invite", and
 * lets the user open one for playback or select several and delete them. onCreate binds the views,
 * then getDubWorks fetches page p of size ps. Its callback appends the entries whose file contains
 * ".mp4" to listBeans, and setAdapter builds the adapter on the first data or refreshes it later.
 * Pull-to-refresh resets to page 1 and load-more advances p; loadMore tells the shared callback
 * which spinner to stop and whether to roll p back on failure. listBeans and deleteIds are shared
 * by the list, selection and delete paths, and a DUB_EXIT broadcast finishes the screen.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.DubWorksAdapter;
import com.alvonor.yctlw.entity.DubWorksGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class DubWorksActivity extends BaseActivity {
    /**
     * These views are assigned by the view binder during ButterKnife.bind; they are null before
     * that call and after unbind.
     */
    TextView baseTitle;
    RecyclerView dubWorksListView;
    SwipeRefreshLayout dubWorksSwipeRefreshLayout;
    Button deleteDubWorkBt;
    TextView deleteWorkTv;
    Button cancelDeleteDubWorkBt;

    /**
     * True while a load-more request is in flight and false for the first load and for refreshes;
     * the response handler branches on it.
     */
    private boolean loadMore;
    private String type;/*作品类型，空为我的作品，invite为我的邀约*/
    private String uId;
    /**
     * Page size sent as "ps"; p is the 1-based page number sent as "p".
     */
    private static final int ps = 25;
    private int p = 1;
    private DubWorksAdapter dubWorksAdapter;
    /**
     * Every filtered entry loaded so far, across all pages; the adapter is given this same list.
     */
    private List<DubWorksGson.ListBean> listBeans = new ArrayList<>();
    /**
     * Share ids of the works ticked for deletion; each id appears at most once because toggling
     * and select-all check contains first.
     */
    private List<String> deleteIds = new ArrayList<>();
    private MessageDialog deleteDubWorkDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_works);
        // Registered before anything else so a DUB_EXIT broadcast can close the screen even while
        // the first page is loading; onDestroy unregisters it.
        registerMyReceiver();
        // Must come after setContentView and before any use of the view fields below, which stay
        // null until bound.
        ButterKnife.bind(this);
        deleteWorkTv.setText("全选");
        dubWorksSwipeRefreshLayout.setColorSchemeResources(R.color.mainColor);
        // An empty or missing type means the user's own works, and only then are the delete
        // controls wired in setAdapter.
        type = getIntent().getStringExtra("type");
        uId = getIntent().getStringExtra("uId");
        String titleName = getIntent().getStringExtra("titleName");
        baseTitle.setText(titleName);
        initBaseLoadingDialog();
        dialog.show();
        getDubWorks();
        dubWorksSwipeRefreshLayout.setOnRefreshListener(() -> getSwipeRefreshDubWorks());
    }

    /**
     * Clears the accumulated list and tells the adapter at once, so stale rows vanish before the
     * reply to the page-1 request arrives.
     */
    private void getSwipeRefreshDubWorks() {
        loadMore = false;
        listBeans.clear();
        if (dubWorksAdapter != null) {
            dubWorksAdapter.notifyDataSetChanged();
        }
        p = 1;
        getDubWorks();
    }

    public void OnBack(View view) {
        finish();
    }

    /*获取配音作品列表*/
    private void getDubWorks() {
        // The type parameter is added only when it is non-empty, so the own-works request carries
        // just p and ps.
        YcGetBuild ycGetBuild = YcGetBuild.get().url("https://api.dub-app.example/api_video/myshare")
                .addParams("p", String.valueOf(p)).addParams("ps", String.valueOf(ps));
        if (!TextUtils.isEmpty(type)) {
            ycGetBuild.addParams("type", type);
        }
        ycGetBuild.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                // On a failed load-more, p is stepped back so the next scroll retries the same
                // page instead of skipping it; for example, p=3 fails and becomes 2, and the next
                // load-more asks for 3 again.
                if (loadMore) {
                    p -= 1;
                    if (dubWorksAdapter != null)
                        dubWorksAdapter.loadMoreComplete();
                } else {
                    dubWorksSwipeRefreshLayout.setRefreshing(false);
                }
                L.t(getApplicationContext(), e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                RequestResult<DubWorksGson> requestResult = new Gson().fromJson(response,
                        new TypeToken<RequestResult<DubWorksGson>>() {
                        }.getType());
                // A ret of "0" means success, "2000" triggers repeatLogin, and any other code
                // shows the server's msg.
                if (requestResult.ret.equals("0")) {
                    if (requestResult.data != null && requestResult.data.getList() != null &&
                            requestResult.data.getList().size() != 0) {
                        /*这里是去除不包含.mp4的数据*/
                        for (DubWorksGson.ListBean bean : requestResult.data.getList()) {
                            if (bean.getFile().contains(".mp4")) {
                                listBeans.add(bean);
                            }
                        }
                        setAdapter();
                        if (loadMore) {
                            dubWorksAdapter.loadMoreComplete();
                        } else {
                            dubWorksSwipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        // An empty page ends paging: load-more is marked finished and p is rolled
                        // back to the last page that had data.
                        if (loadMore) {
                            p -= 1;
                            if (dubWorksAdapter != null)
                                dubWorksAdapter.loadMoreEnd();
                        } else {
                            dubWorksSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } else if ("2000".equals(requestResult.ret)) {
                    dubWorksSwipeRefreshLayout.setRefreshing(false);
                    repeatLogin();
                } else {
                    dubWorksSwipeRefreshLayout.setRefreshing(false);
                    L.t(getApplicationContext(), requestResult.msg);
                }
            }
        }).Build();
    }

    private void setAdapter() {
        // The adapter and all its listeners are created only once, on the first non-empty page;
        // later pages just hand listBeans back through setNewData.
        if (dubWorksAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            dubWorksListView.setLayoutManager(linearLayoutManager);
            dubWorksAdapter = new DubWorksAdapter(R.layout.dub_works_adapter, listBeans);
            dubWorksListView.setAdapter(dubWorksAdapter);
            // Load-more advances p before fetching, so the callback sees loadMore as true and
            // appends to listBeans rather than replacing it.
            dubWorksAdapter.setOnLoadMoreListener(() -> {
                p += 1;
                loadMore = true;
                getDubWorks();
            });
            dubWorksAdapter.setOnItemClickListener((adapter, view, position) -> {
                List<DubWorksGson.ListBean> shareitems = dubWorksAdapter.getData();
                // Picks a window [first, last) of at most 10 items that starts at the tapped one
                // and shifts back near the end. With 30 items, position 5 gives 5..15 and position
                // 25 gives 20..30; with 8 items the window is 0..8.
                int first, last;
                if (shareitems.size() > 10) {
                    if (shareitems.size() - position > 10) {
                        first = position;
                        last = position + 10;
                    } else {
                        first = shareitems.size() - 10;
                        last = shareitems.size();
                    }
                } else {
                    first = 0;
                    last = shareitems.size();
                }
                DubWorksGson.ListBean listBean = dubWorksAdapter.getItem(position);
                Intent intent = new Intent(getApplicationContext(), PlayerVideoActivity.class);
                intent.putExtra("cId", listBean.getCid());
                intent.putExtra("uId", uId);
                intent.putExtra("userDubPath", listBean.getFile());
                intent.putExtra("videoM3u8Url", listBean.getVideo_m3u8());
                // For invitations, the roles of all listed users are joined with commas, so roles
                // A and B become "A,B"; an empty user list leaves an empty string.
                if ("invite".equals(type)) {
                    String roleStr = "";
                    List<DubWorksGson.ListBean.UserInfo> userInfos = listBean.getUserlist();
                    for (DubWorksGson.ListBean.UserInfo userInfo : userInfos) {
                        roleStr += userInfo.getRole() + ",";
                    }
                    if (roleStr.length() > 0)
                        roleStr = roleStr.substring(0, roleStr.length() - 1);
                    intent.putExtra("role", roleStr);
                }
                intent.putExtra("shareId", listBean.getShareid());
                intent.putExtra("isWork", true);
                // The window is copied into a new ArrayList because putParcelableArrayListExtra
                // needs an ArrayList and subList returns a view of the adapter's data.
                intent.putParcelableArrayListExtra("data", new ArrayList<>(shareitems.subList
                        (first, last)));
                intent.putExtra("language", listBean.getLanguage());
                intent.putExtra("type", type);
                startActivity(intent);
            });
            // Selection and delete mode are wired only for the user's own works, not for
            // invitations.
            if (TextUtils.isEmpty(type)) {
                // A child click toggles the item's share id in deleteIds and redraws just that
                // row.
                dubWorksAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                    String shareId = dubWorksAdapter.getItem(position).getShareid();
                    if (deleteIds.contains(shareId)) {
                        deleteIds.remove(shareId);
                    } else {
                        deleteIds.add(shareId);
                    }
                    dubWorksAdapter.setDeleteIds(deleteIds);
                    dubWorksAdapter.notifyItemChanged(position);
                });

                // A long press shows the delete, cancel and select-all controls and switches every
                // row into delete mode.
                dubWorksAdapter.setOnItemLongClickListener((adapter, view, position) -> {
                    deleteDubWorkBt.setVisibility(View.VISIBLE);
                    cancelDeleteDubWorkBt.setVisibility(View.VISIBLE);
                    deleteWorkTv.setVisibility(View.VISIBLE);
                    dubWorksAdapter.setShowDelete(true);
                    dubWorksAdapter.notifyDataSetChanged();
                    return false;
                });
            }
        } else {
            dubWorksAdapter.setNewData(listBeans);
        }
    }

    /**
     * Finishes this screen when the DUB_EXIT action arrives.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.DUB_EXIT")) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.DUB_EXIT");
        registerReceiver(myReceiver, intentFilter);
    }

    /*删除已经选中的音配音作品*/
    private void deleteDubWork() {
        // With nothing selected, a message is shown and no request is sent, which also keeps the
        // trailing-comma trim below from running on an empty string.
        if (deleteIds.size() == 0) {
            L.t(getApplicationContext(), "未选择需要删除的配音");
            return;
        }

        // Ids are joined with commas and the last comma is cut off, so ids a and b become "a,b".
        String shareIds = "";
        for (String shareId : deleteIds) {
            shareIds += shareId + ",";
        }
        shareIds = shareIds.substring(0, shareIds.length() - 1);
        YcGetBuild.get().url("https://api.dub-app.example/api_video/delshare")
                .addParams("shareid", shareIds)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getApplicationContext(), "无法连接网络");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult requestResult = new Gson().fromJson(response, new
                                TypeToken<RequestResult>() {
                                }.getType());
                        if ("0".equals(requestResult.ret)) {
                            // After a successful delete, the selection is emptied and the list is
                            // reloaded from page 1.
                            deleteIds.clear();
                            getSwipeRefreshDubWorks();
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        } else {
                            L.t(getApplicationContext(), requestResult
                                    .msg);
                        }
                    }
                }).Build();
    }

    /*全选删除、删除、取消删除*/
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.base_title_set:
                // Select-all toggles. When deleteIds has as many entries as listBeans, it clears
                // the selection; otherwise it adds the missing ids. For example, 3 items with 1
                // selected become 3 selected, and the next tap clears all.
                if (deleteIds.size() == listBeans.size()) {
                    deleteIds.clear();
                } else {
                    for (DubWorksGson.ListBean listBean : listBeans) {
                        if (!deleteIds.contains(listBean.getShareid()))
                            deleteIds.add(listBean.getShareid());
                    }
                }
                dubWorksAdapter.setDeleteIds(deleteIds);
                dubWorksAdapter.notifyDataSetChanged();
                break;
            case R.id.dub_works_delete_bt:
                // The confirm dialog is created on first use and reused; only its confirm button
                // triggers deleteDubWork.
                if (deleteDubWorkDialog == null) {
                    deleteDubWorkDialog = new MessageDialog(DubWorksActivity.this,
                            "确认删除选中的配音文件?", "提示", "取消", "确定");
                    deleteDubWorkDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onCancelClick(int id) {

                        }

                        @Override
                        public void onSureClick() {
                            deleteDubWork();
                        }
                    });
                }
                deleteDubWorkDialog.show();
                break;
            case R.id.dub_works_cancel_bt:
                // Cancel hides the three delete controls and turns delete mode off, but leaves
                // deleteIds as they are.
                cancelDeleteDubWorkBt.setVisibility(View.GONE);
                deleteWorkTv.setVisibility(View.GONE);
                deleteDubWorkBt.setVisibility(View.GONE);
                dubWorksAdapter.setShowDelete(false);
                dubWorksAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
