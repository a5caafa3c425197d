/*
 * Shows the user's groups in a paged pull-to-refresh list with a search box, plus a badge counting
 * pending group invitation messages. Resume, refresh, load-more and typing call loadGroups or
 * searchGroups. These post page and page-size parameters, and their replies either clear or extend
 * the shared groups list before handing it to the adapter. The fields page, searchPage,
 * isLoadingMore and keyword are shared state: callers set them before a request, and the callbacks
 * read them to choose between ending a refresh and ending a load-more. loadMessages(type) updates
 * the badge and, for type 1, opens the invitation popup, whose actions reload groups and messages.
 */
package com.alvonor.yctlw.fragments.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.GroupUserActivity;
import com.alvonor.yctlw.adapter.FriendGroupAdapter;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.fragments.BaseFragment;
import com.alvonor.yctlw.fragments.FriendFragment;
import com.alvonor.yctlw.gson.GroupMessageUtilGson;
import com.alvonor.yctlw.gson.GroupUtilGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.share.FaceToFaceActivity;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.GroupMessageUtil;
import com.alvonor.yctlw.utils.GroupUtil;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.RequestCodeUtils;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcPostBuild;

import ext.app.core.ApiUrls;
import app.core.common.ui.popup.GroupMessagePopup;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class GroupFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared instance handed out by getInstance. onDestroy clears it only while it still points at
     * the fragment being destroyed, so a newer instance is not dropped.
     */
    public static GroupFragment instance;
    /**
     * Rows per request for groups, search results and messages. A reply with fewer rows than this
     * is treated as the last page.
     */
    public static final int PAGE_SIZE = 25;

    /**
     * Set in onAttach from the parent fragment. onClick calls startScan on it, so the scan button
     * needs this fragment nested inside a FriendFragment.
     */
    public FriendFragment friendFragment;

    public EditText searchEdit;
    public RecyclerView recyclerView;
    public ImageView scanView, messageView, numBgView;

    public TextView msgNumView;
    public View topView;

    public SmartRefreshLayout refreshLayout;
    public FriendGroupAdapter adapter;
    /**
     * Backing list given to the adapter. A refresh or a first search page replaces its contents,
     * and a load-more appends to it.
     */
    public List<GroupUtil> groups = new ArrayList<>();
    public Context appContext;
    public String face, nickname;
    public UserEntity user;
    /**
     * Set true by the text watcher when the search box has text, and false when it is emptied.
     */
    public boolean isSearching;
    /**
     * Current search text. When it is empty the refresh and load-more listeners call loadGroups,
     * otherwise searchGroups.
     */
    public String keyword = "";
    /**
     * 1-based page numbers for search results and for the full list, kept apart so paging through
     * one does not move the other.
     */
    public int searchPage = 1;
    public int page = 1;
    /**
     * True while a load-more is pending. Callbacks use it to pick finishLoadMore over
     * finishRefresh and to append rather than replace.
     */
    public boolean isLoadingMore;
    /**
     * Replaced by each successful message load; its size is the number shown on the badge.
     */
    public List<GroupMessageUtil> messages = new ArrayList<>();
    /**
     * Only read in this class, so every message request asks for page 1.
     */
    public int messagePage = 1;

    /**
     * Creates the shared fragment on the first call and returns that same one until onDestroy
     * clears it.
     */
    public static GroupFragment getInstance(){
        if (instance == null){
            instance = new GroupFragment();
        }
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
        // getParentFragment gives null when this fragment is not nested, in which case
        // friendFragment stays null.
        friendFragment = (FriendFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group,container,false);

        // With no user the bare layout is returned and initViews is skipped, so every view field
        // and the adapter stay null; onResume returns early for that reason.
        user = Utils.getApplicationUserEntity();

        if (user == null) return view;

        nickname = user.getNickname();
        face = user.getFace();

        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (user == null) return;
        // Reloads on every resume from page 1. Type 0 only updates the badge and
        // never opens the popup.
        page = 1;
        isLoadingMore = false;
        loadGroups();
        loadMessages(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 绑定smartRefresh刷新加载监听
     */
    private void bindRefreshListeners() {
        /*刷新回调*/
        refreshLayout.setOnRefreshListener(layout -> {
            // Pull-to-refresh resets both page counters, reloads page 1 of whichever list matches
            // the current keyword, and refreshes the badge.
            page = 1;
            searchPage = 1;
            isLoadingMore = false;
            if (TextUtils.isEmpty(keyword)) {
                loadGroups();
            } else {
                searchGroups(keyword);
            }
            loadMessages(0);

        });
        /*加载回调*/
        refreshLayout.setOnLoadMoreListener(layout -> {
            // Set before the request so its callback ends the load-more gesture and appends. For
            // example, with no keyword page 2 becomes 3, which asks for rows 51-75.
            isLoadingMore = true;
            if (keyword.isEmpty()) {
                page++;
                loadGroups();
            } else {
                searchPage++;
                searchGroups(keyword);
            }
        });
    }

    /**
     * 搜索群组
     */
    private void searchGroups(String searchkey) {
        // Sends the keyword as name with the 1-based p and ps. The callback relies on
        // isLoadingMore to decide whether to replace or extend groups.
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", searchkey);
        params.put("p", String.valueOf(searchPage));
        params.put("ps", String.valueOf(PAGE_SIZE));

        YcPostBuild.post().url(ApiUrls.GROUP_SEARCH, params).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Ends whichever gesture started the request, flagged as failed, so the spinner
                // stops.
                if (isLoadingMore) {
                    refreshLayout.finishLoadMore(false);
                } else {
                    refreshLayout.finishRefresh(false);
                }
                L.t(appContext, appContext.getResources().getString(R.string.intent_error), Gravity.CENTER);
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<GroupUtilGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<GroupUtilGson>>() {
                }.getType());
                if (result.ret.equals("0")) {
                    // Empty page: beyond page 1 a last-page toast shows. A fresh search also
                    // clears the list, so a keyword with no matches shows no rows.
                    if (result.data.list == null || result.data.list.size() == 0) {
                        if (searchPage != 1) {
                            Toast.makeText(getContext(), getString(R.string.last_page), Toast.LENGTH_SHORT).show();
                        }
                        if (isLoadingMore) {
                            refreshLayout.finishLoadMore();
                        } else {
                            groups.clear();
                            refreshLayout.finishRefresh();
                        }
                        adapter.refreshData(groups);
                    } else {

                        //加载更多,添加数据，
                        if (isLoadingMore) {
                            refreshLayout.finishLoadMore();
                        } else {
                            groups.clear();
                            refreshLayout.finishRefresh();
                        }
                        groups.addAll(result.data.list);
                        adapter.refreshData(groups);

                        //判断是否加载到最后一页
                        if (result.data.list.size() < PAGE_SIZE) {
                            refreshLayout.finishLoadMoreWithNoMoreData();//完成刷新/加载刷新完成
                        }
                    }
                } else {
                    // Server rejection ends the gesture as failed, and for a fresh search the
                    // shared list is also emptied.
                    if (isLoadingMore) {
                        refreshLayout.finishLoadMore(false);
                    } else {
                        groups.clear();
                        refreshLayout.finishRefresh(false);
                    }
                }
            }
        }).Build();
    }


    /**
     * 加载所有群聊
     */
    public void loadGroups() {
        new HashMap<>();
        // Requests one page of all groups, passing p and ps through addParams.
        YcPostBuild.post().url(ApiUrls.GROUP_LIST)
                .addParams("p", String.valueOf(page))
                .addParams("ps", String.valueOf(PAGE_SIZE))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (isLoadingMore) {
                            refreshLayout.finishLoadMore(false);
                        } else {
                            refreshLayout.finishRefresh(false);
                        }
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<GroupUtilGson> result = gson.fromJson(response, new TypeToken<RequestResult<GroupUtilGson>>() {
                        }.getType());
                        if (result.ret.equals("0")) {
                            if (result.data.list == null || result.data.list.size() == 0) {
                                // Empty reply: beyond page 1 only a toast shows, and the
                                // no-more-data call below ends the load-more. On page 1 the
                                // refresh ends and the existing rows are kept.
                                if (page != 1) {
                                    Toast.makeText(getContext(), getString(R.string.last_page), Toast.LENGTH_SHORT).show();
                                } else {
                                    refreshLayout.finishRefresh();
                                }
                            } else {
                                if (isLoadingMore) {
                                    refreshLayout.finishLoadMore();
                                } else {
                                    groups.clear();
                                    refreshLayout.finishRefresh();
                                }
                                groups.addAll(result.data.list);
                                // Hands the whole accumulated list, not just the new page, to the
                                // adapter.
                                adapter.setNewData(groups);
                            }

                            // Runs for both empty and short pages, so a null list or, for example,
                            // 12 rows stops further load-more.
                            if (result.data.list == null || result.data.list.size() < PAGE_SIZE) {
                                refreshLayout.finishLoadMoreWithNoMoreData();//完成刷新/加载刷新完成
                            }
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            if (isLoadingMore) {
                                refreshLayout.finishLoadMore(false);//传入false表示刷新失败
                            } else {
                                groups.clear();
                                refreshLayout.finishRefresh(false);
                            }
                        }
                    }
                }).Build();
    }


    /**
     * 加载所有邀请信息
     */
    private void loadMessages(int type) {
        // Type 0 only refreshes the badge. Type 1, sent from the message icon, also opens the
        // invitation popup, or shows a toast when there are none.
        HashMap<String, Object> map = new HashMap<>();
        map.put("p", String.valueOf(messagePage));
        map.put("ps", String.valueOf(PAGE_SIZE));
        YcPostBuild.post().url(ApiUrls.GROUP_MESSAGE_LIST, map)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures only show a toast, and the badge keeps its previous state.
                        Toast.makeText(appContext, R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<GroupMessageUtilGson> result = gson.fromJson(response, new TypeToken<RequestResult<GroupMessageUtilGson>>() {
                        }.getType());
                        if (result.ret.equals("0")) {
                            // A null list leaves messages and the badge as they were.
                            if (result.data.list != null) {
                                messages = result.data.list;
                                if (messages.size() > 0) {
                                    numBgView.setVisibility(View.VISIBLE);
                                    msgNumView.setVisibility(View.VISIBLE);
                                    // For example, 3 pending invitations show "3" on the badge.
                                    msgNumView.setText("" + messages.size());
                                    if (type == 1) {
                                        GroupMessagePopup popup = new GroupMessagePopup(appContext, messages);
                                        popup.setOnHandleListener(new GroupMessagePopup.OnHandleListener() {
                                            // Popup callbacks re-fetch with type 0, so handling an
                                            // invitation updates the badge without reopening the
                                            // popup. Joining a group also reloads the group list.
                                            @Override
                                            public void onMessageHandled() {
                                                loadMessages(0);
                                            }

                                            @Override
                                            public void onGroupJoined() {
                                                loadGroups();
                                                loadMessages(0);
                                            }
                                        });
                                        popup.showAsDropDown(topView);
                                    }

                                } else {
                                    numBgView.setVisibility(View.GONE);
                                    msgNumView.setVisibility(View.GONE);
                                    // Only a check the user asked for (type 1) shows the toast
                                    // saying there are no invitations.
                                    if (type == 1 && messages.size() == 0) {
                                        L.t(appContext, getString(R.string.not_group_message));
                                    }
                                }
                            }

                        } else {
                            if ("2000".equals(result.ret)) {
                                repeatLogin();
                            }
                        }
                    }
                }).Build();
    }


    /**
     * 初始化控件
     */
    private void initViews(View view) {
        // Looks up views, builds the adapter and wires all listeners. It runs once from
        // onCreateView, after a user has been found.
        searchEdit = view.findViewById(R.id.qun_search);
        recyclerView = view.findViewById(R.id.recycler);
        scanView = view.findViewById(R.id.iv_scan);
        messageView = view.findViewById(R.id.iv_message);
        topView = view.findViewById(R.id.view_top);
        numBgView = view.findViewById(R.id.iv_num_bg);
        msgNumView = view.findViewById(R.id.tv_msg_num);
        refreshLayout = view.findViewById(R.id.group_swipe_refresh);

        bindRefreshListeners();
        adapter = new FriendGroupAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the fragment's adapter field, and a null item ends the click.
                GroupUtil group = (GroupUtil) GroupFragment.this.adapter.getItem(position);
                if (group == null) {
                    return;
                }
                if (view.getId() == R.id.iv_group_code) {
                    Intent intent = new Intent(appContext, FaceToFaceActivity.class);
                    // The QR screen gets "code_gid" followed by the group id, with type 2.
                    intent.putExtra("url", "code_gid" + group.getGid());
                    intent.putExtra("type", 2);
                    appContext.startActivity(intent);
                } else if (view.getId() == R.id.iv_group_add) {
                    Intent intent = new Intent(appContext, ShareActivity.class);
                    ShareVo shareVo = new ShareVo();
                    // Share payload: the text and title are formatted with the group name and the
                    // user's nickname, the image is the user's face, and the link carries the
                    // group id as gid.
                    shareVo.setShareText(String.format(GroupFragment.this.getString(R.string.group_fragment_tips_1), group.getName()));
                    shareVo.setShareImgUrl(face);
                    shareVo.setShareTitle(String.format(GroupFragment.this.getString(R.string.share_invite_title), nickname));
                    shareVo.setShareUrl("https://api.sample-app.example/share/group?gid=" + group.getGid());
                    shareVo.setShareType(1);
                    intent.putExtra("bean", shareVo);
                    intent.putExtra("shareType", 4);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupUtil group = GroupFragment.this.adapter.getItem(position);
                if (group == null) return;
                // Opens the member screen with the group's gid, uid, name and join flag plus the
                // user's gid, and expects a result under GroupUserCode.
                Intent intent = new Intent(getContext(), GroupUserActivity.class);
                intent.putExtra("gId", group.getGid());
                intent.putExtra("uId", group.getUid());
                intent.putExtra("name", group.getName());
                intent.putExtra("isJoin", group.getIsjoin());
                intent.putExtra("userGId", user.gid);
                // When the box holds text, clearing it fires the text watcher, which resets paging
                // and reloads all groups.
                searchEdit.getText().clear();
                startActivityForResult(intent, RequestCodeUtils.GroupUserCode);  //启动群活动
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke sends a request. Text searches from page 1, while an empty box
                // reloads all groups from page 1; groups is cleared before either request.
                keyword = s.toString();
                if (TextUtils.isEmpty(s)) {
                    isSearching = false;
                    searchPage = 1;
                    page = 1;
                    groups.clear();
                    loadGroups();
                } else {
                    searchPage = 1;
                    isLoadingMore = false;
                    groups.clear();
                    searchGroups(keyword);
                    isSearching = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        scanView.setOnClickListener(this);
        messageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Scan is handed to the parent fragment. The message icon fetches invitations with type 1
        // so the popup opens.
        if (view.getId() == R.id.iv_scan) {
            friendFragment.startScan();
        } else if (view.getId() == R.id.iv_message) {
            loadMessages(1);
        }
    }
}
