/*
 * Shows a contacts screen with three views picked by titleType: incoming requests (friend requests
 * or group join requests, picked by messageType), the friend list, and the group list or group
 * search results. Each list is a SwipeRefreshView over a ListView whose rows, page counter and
 * selection set are fields of this fragment. Pull to refresh sets the page to 1, load-more
 * increments it, and the matching get method sends that page with a page size of 25 and parses the
 * JSON reply with Gson into RequestResult. On ret "0" a non-empty first page replaces the rows and
 * later pages append; ret "2000" calls repeatLogin in most handlers, and initSweipe then stops the
 * spinner of whichever list titleType and messageType select at that moment. Agree, refuse, delete
 * and create-group act on the selection sets and, when the server accepts, clear the selection and
 * reload from page 1, while add, scan and group-detail results come back through dialogs and
 * onActivityResult.
 */
package com.alvonor.yctlw.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.GroupUserActivity;
import com.alvonor.yctlw.adapter.FriendAdapter;
import com.alvonor.yctlw.adapter.FriendGroupAdapter;
import com.alvonor.yctlw.adapter.FriendMessageAdapter;
import com.alvonor.yctlw.adapter.GroupMessageAdapter;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.FriendGson;
import com.alvonor.yctlw.gson.GroupMessageUtilGson;
import com.alvonor.yctlw.gson.GroupUtilGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.scan.ScanActivity;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.utils.GroupMessageUtil;
import com.alvonor.yctlw.utils.GroupUtil;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.RequestCodeUtils;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.QuestionPopMenu;
import com.alvonor.yctlw.views.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

/**
 * 好友
 */
public class FriendFragment extends BaseFragment implements View.OnClickListener {

    //手动添加、扫一扫、建群
    private static final String[] menus = {"手动添加", "扫一扫", "新建群"};
    //好友数量菜单
    private static final String[] friendNumMenus = {"全部", "昨日", "上周", "上月"};
    /**
     * Index-aligned with friendNumMenus: friendNumPosition picks both the label in the filter
     * popup and the type value sent to the list endpoint, so position 2 sends type=last_week. The
     * two arrays must keep the same length and order, or a chosen position sends the wrong filter
     * or goes out of range.
     */
    private static final String[] friendNumTypes = {"all", "yesterday", "last_week", "last_month"};
    //每页数量
    private static final int ps = 25;
    //消息
    private Button message;
    //消息中的按钮同意、拒绝
    private Button agree, refuse;
    //好友
    private Button myFriend;
    //群
    private Button qun, creatGroup;
    //搜索群 搜索
    private RelativeLayout qunSearchBg;
    //消息列表、好友列表、群列表、群消息列表
    private ListView messageListView, friendListView, groupListView, groupMessageListView;
    //消息列表、好友列表、群列表 适配器
    private FriendMessageAdapter messageAdapter;
    /**
     * Built with friendIds itself, and given the same set again through initIds after every
     * toggle, so the adapter and the bottom bar read one shared selection.
     */
    private FriendAdapter friendAdapter;
    /**
     * Receives groupIds plus the nickname and face read from the cached user in onCreateView; it
     * is rebuilt only when the view is created.
     */
    private FriendGroupAdapter groupAdapter;
    /**
     * Rows come from groupMessageUtils; taps are reported back through the listener set in
     * initFriendAdapterTypeListener, not handled inside the adapter.
     */
    private GroupMessageAdapter groupMessageAdapter;
    //好友、群 菜单
    private QuestionPopMenu questionPopMenu, friendNumPop;
    //刷新框
    private SwipeRefreshView messageSwipe, friendSwipe, groupSwipe, groupMessageSwipe;
    //加载中
    private LoadingDialog dialog;
    //页数
    private int messagePage = 1;
    /**
     * Page counters start at 1 and are sent as the p parameter. A response for page 1 with rows
     * replaces the list; any higher page appends, so a counter must be reset to 1 before a reload
     * that should discard old rows.
     */
    private int friendPage = 1;
    private int groupPage = 1;
    /**
     * searchPage pages the group search while groupPage pages the plain group list; both write
     * into groupUtils, and isSearchGroup decides which counter a refresh or load-more advances.
     */
    private int searchPage = 1;
    private int groupMessagePage = 1;
    //集合
    private List<UserEntity> messageUsers = new ArrayList<>();
    /**
     * Rows of the friend tab; editName and the remark dialog index it with the adapter position,
     * so it must stay in the same order as the adapter's data.
     */
    private List<UserEntity> friendUsers = new ArrayList<>();
    /**
     * Shared by the plain group list and search results, so whichever request last wrote a
     * non-empty first page decides what the group tab shows.
     */
    private List<GroupUtil> groupUtils = new ArrayList<>();
    private List<GroupMessageUtil> groupMessageUtils = new ArrayList<>();
    //id集合
    private HashSet<GroupMessageUtil> groupMessageIds = new HashSet<>();
    /**
     * Ids of friend requests tapped in the request list. handleFriend sends every id in this set,
     * and it is cleared only after the server accepts.
     */
    private HashSet<String> messageIds = new HashSet<>();
    /**
     * Selected friends. deleteFriend sends them all, creatGroup sends them as the initial members,
     * and both clear the set after success.
     */
    private HashSet<String> friendIds = new HashSet<>();
    /**
     * This class only reads it, to decide bottom bar visibility in the group tab; it is handed to
     * groupAdapter at construction.
     */
    private HashSet<String> groupIds = new HashSet<>();
    //文字设置背景值
    private TextView addTv, message1, message2;
    //底部提示
    private LinearLayout friendTypeBg, messageTopBg;
    //底部所有
    private Button delete, exitGroup;
    //标题类型
    private int titleType = 1;
    //消息界面类型
    private int messageType;
    //请求码
    private int requestCode = -2;
    //群搜索
    private EditText qunSearchEt;
    /**
     * Starts a search with the current searchName, which the TextWatcher keeps in step with the
     * edit text.
     */
    private Button qunSearchStartBt;
    //群搜索关键词
    private String searchName;
    /**
     * When true, refresh and load-more on the group list call searchGroup instead of getGroups.
     * Set by the search button; cleared when the search text is emptied in the group tab or after
     * a group is created there.
     */
    private boolean isSearchGroup;
    //创建群、加好友弹框
    private CenterDialogUtils creatGroupDialog, addFriendDialog, addGroupDialog;
    //修改备注
    private CenterDialogUtils editFriendName;
    //用户数据
    private UserEntity userEntity;
    //好友数量选中选项
    private int friendNumPosition;

    /**
     * Takes no arguments; every piece of state is set up in onCreateView from the cached user.
     */
    public static FriendFragment newInstance() {
        return new FriendFragment();
    }

    /**
     * Only delegates; nothing is restored from savedInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here: initView binds the views, the adapters are attached, their click
     * listeners and the swipe listeners are set, the loading dialog is built, and only then is
     * data requested. Since titleType starts at 1, the first getUsers loads page 1 of the friend
     * list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        //取缓存
        userEntity = Utils.getApplicationUserEntity();
        //没登陆直接返回
        if (null == userEntity) {
            // With no cached user the bare layout is returned: no views are bound, no adapters or
            // listeners are set and nothing is loaded.
            return view;
        }
        // Must run before the adapters are created, since the list views it binds receive them
        // right after.
        initView(view);
        // The nickname, not an id field, is what the group adapter receives here.
        String userId = userEntity.getNickname();
        String userFace = userEntity.getFace();
        //初始化适配器
        messageAdapter = new FriendMessageAdapter(messageUsers, getContext());
        //获取当前选中类型
        friendAdapter = new FriendAdapter(friendUsers, getContext(), friendIds, 0, friendNumPosition);
        groupAdapter = new FriendGroupAdapter(groupUtils, getContext(), groupIds, userId, userFace);
        groupMessageAdapter = new GroupMessageAdapter(groupMessageUtils, getContext());
        //绑定适配器
        groupMessageListView.setAdapter(groupMessageAdapter);
        // Each list view gets its adapter once; later data changes go through initData or
        // notifyDataSetChanged on the same adapter objects.
        messageListView.setAdapter(messageAdapter);
        friendListView.setAdapter(friendAdapter);
        groupListView.setAdapter(groupAdapter);
        //设置适配器点击事件
        initFriendAdapterTypeListener();
        //设置列表更新监听
        setSwipeRefreshViewListener();
        //加载框
        initLoadingDialog();
        //设置UI
        initFriendBg();
        //初始化好友消息
        getUsers();
        return view;
    }

    /**
     * 初始化控件、设置监听事件
     *
     * @param view
     */
    private void initView(View view) {
        //返回、同意、拒绝、删除、消息、我的好友、群、建群、消息列表、刷新框、好友列表、刷新框、拒接按钮父布局
        ImageButton back = (ImageButton) view.findViewById(R.id.friend_back);
        // Every button bound here is routed to onClick, which tells them apart by comparing the
        // view reference with these fields.
        agree = (Button) view.findViewById(R.id.friend_agree);
        delete = (Button) view.findViewById(R.id.friend_delete);
        refuse = (Button) view.findViewById(R.id.friend_refuse);
        message = (Button) view.findViewById(R.id.friend_message);
        myFriend = (Button) view.findViewById(R.id.my_friend);
        qun = (Button) view.findViewById(R.id.my_qun);
        creatGroup = (Button) view.findViewById(R.id.creat_group);
        messageListView = (ListView) view.findViewById(R.id.friend_message_list_view);
        messageSwipe = (SwipeRefreshView) view.findViewById(R.id.friend_message_swipe_refresh);
        friendListView = (ListView) view.findViewById(R.id.friend_list_view);
        friendSwipe = (SwipeRefreshView) view.findViewById(R.id.friend_swipe_refresh);
        friendTypeBg = (LinearLayout) view.findViewById(R.id.friend_type_bg);
        exitGroup = (Button) view.findViewById(R.id.exit_group);
        groupSwipe = (SwipeRefreshView) view.findViewById(R.id.group_swipe_refresh);
        groupListView = (ListView) view.findViewById(R.id.group_list_view);
        addTv = (TextView) view.findViewById(R.id.my_friend_add);
        messageTopBg = (LinearLayout) view.findViewById(R.id.friend_message_top_bg);
        message1 = (TextView) view.findViewById(R.id.friend_message_1);
        message2 = (TextView) view.findViewById(R.id.friend_message_2);
        groupMessageSwipe = (SwipeRefreshView) view.findViewById(R.id.group_message_swipe_refresh);
        groupMessageListView = (ListView) view.findViewById(R.id.group_message_list_view);
        qunSearchEt = (EditText) view.findViewById(R.id.qun_search);
        qunSearchBg = (RelativeLayout) view.findViewById(R.id.qun_search_bg);
        qunSearchStartBt = (Button) view.findViewById(R.id.qun_search_start);
        //设置点击事件
        back.setOnClickListener(this);
        agree.setOnClickListener(this);
        delete.setOnClickListener(this);
        refuse.setOnClickListener(this);
        message.setOnClickListener(this);
        myFriend.setOnClickListener(this);
        qun.setOnClickListener(this);
        creatGroup.setOnClickListener(this);
        exitGroup.setOnClickListener(this);
        addTv.setOnClickListener(this);
        message1.setOnClickListener(this);
        message2.setOnClickListener(this);
        qunSearchStartBt.setOnClickListener(this);

        /**
         * 搜索
         */
        qunSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // searchName follows every edit, so a later load-more during a search sends the
                // text currently in the box, even if it was changed after the search started.
                searchName = s.toString();
                //群名称为空
                if (TextUtils.isEmpty(s) && titleType == 2) {
                    // Emptying the box while the group tab is shown leaves search mode and reloads
                    // the plain list from page 1. Both counters are reset and the rows cleared so
                    // search hits do not linger; outside the group tab only searchName changes.
                    isSearchGroup = false;
                    //如果为空情况下 重新开始加载
                    searchPage = 1;
                    groupPage = 1;
                    groupUtils.clear();
                    getGroups();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Opens GroupUserActivity for the tapped row with its gid, owner uid, name and join flag
        // plus the user's own gid. The result returns under GroupUserCode and is applied to
        // groupUtils in onActivityResult.
        groupListView.setOnItemClickListener((parent, view1, position, id) -> {
            //跳入群信息
            Intent intent = new Intent(getContext(), GroupUserActivity.class);
            //添加群id
            intent.putExtra("gId", ((GroupUtil) groupAdapter.getItem(position)).getGid());
            //添加群主id
            intent.putExtra("uId", ((GroupUtil) groupAdapter.getItem(position)).getUid());
            //添加群名
            intent.putExtra("name", ((GroupUtil) groupAdapter.getItem(position)).getName());
            //是否已经加入群
            intent.putExtra("isJoin", ((GroupUtil) groupAdapter.getItem(position)).getIsjoin());
            //当前用户gid
            intent.putExtra("userGId", userEntity.gid);
            startActivityForResult(intent, RequestCodeUtils.GroupUserCode);
        });
    }

    /**
     * 设置Item状态点击事件
     */
    private void initFriendAdapterTypeListener() {
        //消息
        messageAdapter.setOnTypeClickListener((typeId, position) -> {
            //点击记录
            messageIds.add((String) messageAdapter.getItem(position));
            //判断是同意还是拒接
            if (typeId == 0) {
                // typeId 0 means agree and sends state 1; any other typeId sends state 2. The
                // tapped id is added first, so the request also carries any ids still left in
                // messageIds from an earlier call that did not succeed.
                handleFriend("1");
            } else {
                handleFriend("2");
            }
        });

        //好友
        friendAdapter.setOnTypeClickListener((typeId, position) -> {
            // typeId 1 toggles selection of the row, typeId 0 opens the remark editor; other
            // values do nothing.
            if (typeId == 1) {
                // A second tap on a selected friend removes it, e.g. tapping the same row twice
                // leaves the set as before. The bottom bar and adapter are then refreshed from the
                // set.
                if (friendIds.contains(friendAdapter.getItem(position))) {
                    friendIds.remove(friendAdapter.getItem(position));
                } else {
                    friendIds.add((String) friendAdapter.getItem(position));
                }
                initFriendTypeBg(friendIds);
                friendAdapter.initIds(friendIds);
            } else if (typeId == 0) {
                // Any earlier remark dialog is cancelled and dropped, so each open builds a fresh
                // one prefilled with the remark of the tapped row; the add and create dialogs, by
                // contrast, are built once and reused.
                if (editFriendName != null) {
                    editFriendName.cancel();
                    editFriendName = null;
                }
                // The last argument is the row's current remark, used as initial text; the
                // remaining arguments pick layout, buttons, input field and title, as in the other
                // dialogs of this class.
                editFriendName = new CenterDialogUtils(getActivity(),
                        R.layout.creat_group_dialog,
                        new int[]{R.id.creat_group_cancel, R.id.creat_group_sure},
                        new int[]{R.id.creat_group_dialog_name},
                        4,
                        R.style.Theme_MyDialog,
                        R.id.creat_group_title_name,
                        "请输入好友备注名", friendUsers.get(position).getRemark());
                editFriendName.setOnCenterItemClickListener((utils, view) -> {
                    if (view.getId() == R.id.creat_group_cancel) {
                        utils.dismiss();
                    } else if (view.getId() == R.id.creat_group_sure) {
                        // position is the row index captured when the dialog was built. editName
                        // reads friendUsers at that index again when it runs.
                        editName(position, utils.getText(0));
                        utils.dismiss();
                    }
                });
                editFriendName.show();
            }
        });

        //群消息
        groupMessageAdapter.setOnTypeClickListener((typeId, position) -> {
            //点击记录
            if (!groupMessageIds.contains(groupMessageAdapter.getItem(position))) {
                // A tap on the already selected message keeps it selected. Any other tap replaces
                // the selection, so the set never holds more than one entry.
                groupMessageIds.clear();
                // The tapped row is stored as an object so hanldeGroupMessage can read its uid and
                // gid directly.
                groupMessageIds.add((GroupMessageUtil) groupMessageAdapter.getItem(position));
            }
            //判断是同意还是拒接
            if (typeId == 0) {
                // Same mapping as friend requests: typeId 0 sends state 1, anything else sends
                // state 2.
                hanldeGroupMessage("1");
            } else {
                hanldeGroupMessage("2");
            }
        });
    }

    /**
     * 初始化，消息、好友、群、群消息
     */
    private void initFriendBg() {
        //页面背景
        switch (titleType) {
            // titleType 0 is the request view, 1 the friends view and 2 the groups view. Each case
            // highlights its own tab with new_vip_bg, clears the other two, and shows only its own
            // action buttons and list.
            case 0:
                message.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                myFriend.setBackground(null);
                qun.setBackground(null);
                delete.setVisibility(View.GONE);
                creatGroup.setVisibility(View.GONE);
                exitGroup.setVisibility(View.GONE);
                agree.setVisibility(View.VISIBLE);
                refuse.setVisibility(View.VISIBLE);
                // In the request view the choice between the friend-request and group-request
                // lists is left to initMessageBg, which reads messageType.
                initFriendTypeBg(messageIds);
                initMessageBg();
                friendSwipe.setVisibility(View.GONE);
                groupSwipe.setVisibility(View.GONE);
                messageTopBg.setVisibility(View.VISIBLE);
                qunSearchBg.setVisibility(View.GONE);
                break;
            // Friends view: delete and create-group buttons are shown, and the bottom bar follows
            // friendIds.
            case 1:
                myFriend.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                message.setBackground(null);
                qun.setBackground(null);
                delete.setVisibility(View.VISIBLE);
                creatGroup.setVisibility(View.VISIBLE);
                exitGroup.setVisibility(View.GONE);
                agree.setVisibility(View.GONE);
                refuse.setVisibility(View.GONE);
                initFriendTypeBg(friendIds);
                messageSwipe.setVisibility(View.GONE);
                groupMessageSwipe.setVisibility(View.GONE);
                friendSwipe.setVisibility(View.VISIBLE);
                groupSwipe.setVisibility(View.GONE);
                messageTopBg.setVisibility(View.GONE);
                qunSearchBg.setVisibility(View.GONE);
                break;
            // Groups view: the exit button and the search bar are shown, and the bottom bar
            // follows groupIds.
            case 2:
                qun.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                message.setBackground(null);
                myFriend.setBackground(null);
                delete.setVisibility(View.GONE);
                creatGroup.setVisibility(View.GONE);
                exitGroup.setVisibility(View.VISIBLE);
                agree.setVisibility(View.GONE);
                refuse.setVisibility(View.GONE);
                initFriendTypeBg(groupIds);
                messageSwipe.setVisibility(View.GONE);
                friendSwipe.setVisibility(View.GONE);
                groupSwipe.setVisibility(View.VISIBLE);
                messageTopBg.setVisibility(View.GONE);
                groupMessageSwipe.setVisibility(View.GONE);
                qunSearchBg.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 消息界面初始化
     */
    private void initMessageBg() {
        // messageType 0 shows friend requests, 1 shows group requests; the active sub-tab text
        // gets title_bar_bg_color and the other gets A2.
        if (messageType == 0) {
            messageSwipe.setVisibility(View.VISIBLE);
            groupMessageSwipe.setVisibility(View.GONE);
            message1.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
            message2.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        } else {
            messageSwipe.setVisibility(View.GONE);
            groupMessageSwipe.setVisibility(View.VISIBLE);
            message2.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
            message1.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        }
    }

    /**
     * 刷新底部如果点击了数据显示底部
     *
     * @param ids
     */
    private void initFriendTypeBg(HashSet<String> ids) {
        // Shows the bottom bar only when the relevant selection is non-empty. In the group-request
        // sub-tab the argument is ignored and groupMessageIds is checked, which is why callers
        // pass messageIds there: with messageType 1 and one group request selected the bar shows
        // even if messageIds is empty.
        if (titleType == 0) {
            if (messageType == 0) {
                if (ids.size() == 0) {
                    friendTypeBg.setVisibility(View.GONE);
                } else {
                    friendTypeBg.setVisibility(View.VISIBLE);
                }
            } else {
                if (groupMessageIds.size() == 0) {
                    friendTypeBg.setVisibility(View.GONE);
                } else {
                    friendTypeBg.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (ids.size() == 0) {
                friendTypeBg.setVisibility(View.GONE);
            } else {
                friendTypeBg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置回弹刷新监听事件
     */
    private void setSwipeRefreshViewListener() {
        //消息列表刷新
        messageSwipe.setOnRefreshListener(() -> {
            // getUsers reads titleType, not which list fired, to choose state and page, so this
            // refresh loads requests only while titleType is 0, the only time this list is shown.
            messagePage = 1;
            getUsers();
        });

        //加载更多
        messageSwipe.setOnLoadListener(() -> {
            // The page is advanced before the request; getUsers reads it when building the query.
            messagePage++;
            getUsers();
        });

        //好友列表刷新
        friendSwipe.setOnRefreshListener(() -> {
            friendPage = 1;
            getUsers();
        });

        //加载更多
        friendSwipe.setOnLoadListener(() -> {
            friendPage++;
            getUsers();
        });

        //群列表刷新
        groupSwipe.setOnRefreshListener(() -> {
            // Refresh continues whichever mode filled the list: search text from page 1 when
            // searching, otherwise the plain list from page 1.
            if (isSearchGroup) {
                searchPage = 1;
                searchGroup(searchName);
            } else {
                groupPage = 1;
                getGroups();
            }
        });

        //加载更多
        groupSwipe.setOnLoadListener(() -> {
            // Load-more likewise advances only the counter of the current mode.
            if (isSearchGroup) {
                searchPage++;
                searchGroup(searchName);
            } else {
                groupPage++;
                getGroups();
            }
        });

        //群消息列表刷新
        groupMessageSwipe.setOnRefreshListener(() -> {
            groupMessagePage = 1;
            // Passing messageIds here still checks groupMessageIds, because this list is only
            // shown with messageType 1.
            initFriendTypeBg(messageIds);
            getGroupMessage();
        });

        //加载更多
        groupMessageSwipe.setOnLoadListener(() -> {
            groupMessagePage++;
            getGroupMessage();
        });
    }

    /**
     * 获取列表，消息列表、好友列表
     */
    private void getUsers() {
        //状态
        int fried_state = 0;
        //页数
        int page_list = 0;
        // titleType 0 sends state 2 with messagePage, titleType 1 sends state 1 with friendPage;
        // for any other value state and page stay 0.
        switch (titleType) {
            case 0:
                fried_state = 2;
                page_list = messagePage;
                break;
            case 1:
                fried_state = 1;
                page_list = friendPage;
                break;
        }
        // Example: friends tab, filter index 3, third page sends state=1, type=last_month, p=3,
        // ps=25. The type filter is also sent for the request list.
        YcGetBuild.get().url
                ("https://api.study-app.example/api_friend/list")
                .addParams("state", Integer.toString(fried_state))
                .addParams("type", friendNumTypes[friendNumPosition])
                .addParams("p", Integer.toString(page_list))
                .addParams("ps", Integer.toString(ps))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error the spinner stops but the page counter keeps any
                        // increment made before the call.
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        initSweipe();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The TypeToken keeps the generic FriendGson type so data.list is parsed
                        // into UserEntity rows.
                        RequestResult<FriendGson> requestResult = new Gson().fromJson(response,
                                new TypeToken<RequestResult<FriendGson>>() {
                                }.getType());
                        // The target list is chosen by titleType at the time the response arrives.
                        if (requestResult.ret.equals("0")) {
                            // A null or empty list ends paging: beyond page 1 the last-page toast
                            // appears; the rows are left unchanged either way and the adapter is
                            // only notified.
                            if (requestResult.data.list == null || requestResult.data.list.size() == 0) {
                                if (titleType == 0) {
                                    if (messagePage != 1) {
                                        Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                                    }
                                    messageAdapter.notifyDataSetChanged();
                                } else {
                                    if (friendPage != 1) {
                                        Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                                    }
                                    friendAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (titleType == 0) {
                                    // Page 1 with rows replaces the list, later pages append; e.g.
                                    // page 2 adds up to 25 rows after the first 25.
                                    if (messagePage == 1 && messageUsers.size() > 0) {
                                        messageUsers.clear();
                                    }
                                    messageUsers.addAll(requestResult.data.list);
                                    messageAdapter.initData(messageUsers);
                                } else {
                                    if (friendPage == 1 && friendUsers.size() > 0) {
                                        friendUsers.clear();
                                    }
                                    friendUsers.addAll(requestResult.data.list);
                                    friendAdapter.initData(friendUsers);
                                }
                            }
                        } else if ("2000".equals(requestResult.ret)) {
                            // Session code; the handling is delegated to repeatLogin.
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every parsed response, success or not, so the list never
                        // stays in its loading state.
                        initSweipe();
                    }
                }).Build();
    }

    /**
     * 处理好友，同意、拒接
     */
    private void handleFriend(String state) {
        //生成id
        StringBuilder uIds = new StringBuilder();
        // Joins the ids with commas and drops the trailing one, e.g. a set of a and b gives a,b
        // (order follows the HashSet). At least one id must be present: with an empty set
        // substring(0, -1) throws.
        for (String userId : messageIds) {
            uIds.append(userId);
            uIds.append(",");
        }
        StringBuilder uid = new StringBuilder(uIds.substring(0, uIds.length() - 1));
        // state is 1 for agree and 2 for refuse, as passed by the callers.
        YcGetBuild.get().url("https://api.study-app.example/api_friend/handle")
                .addParams("state", state)
                .addParams("uid", uid.toString())
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        if (requestResult.ret.equals("0")) {
                            Toast.makeText(getContext(), "处理成功", Toast.LENGTH_SHORT).show();
                            //刷新
                            messagePage = 1;
                            // After success the request list is cleared and reloaded from page 1,
                            // and the selection and bottom bar are reset so handled ids are not
                            // sent again.
                            messageUsers.clear();
                            messageIds.clear();
                            initFriendTypeBg(messageIds);
                            getUsers();
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    /**
     * 删除好友
     */
    private void deleteFriend() {
        // Same comma join as handleFriend over friendIds, with the same need for at least one
        // selected friend.
        StringBuilder uIds = new StringBuilder();
        for (String uid : friendIds) {
            uIds.append(uid);
            uIds.append(",");
        }
        StringBuilder uid = new StringBuilder(uIds.substring(0, uIds.length() - 1));
        YcGetBuild.get().url("https://api.study-app.example/api_friend/delete")
                .addParams("uid", uid.toString())
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        if (requestResult.ret.equals("0")) {
                            Toast.makeText(getContext(), "处理成功", Toast.LENGTH_SHORT).show();
                            // A successful delete reloads the friend list from page 1 and clears
                            // the selection so removed friends are not sent again.
                            friendPage = 1;
                            friendUsers.clear();
                            friendIds.clear();
                            initFriendTypeBg(friendIds);
                            getUsers();
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    /**
     * 加载完毕后关闭刷新、加载
     */
    private void initSweipe() {
        // Picks the list from titleType and messageType at call time; titleType 2 and any other
        // value fall to the group list. Both refreshing and loading are stopped, since either
        // gesture may have started the request.
        if (titleType == 0) {
            if (messageType == 0) {
                messageSwipe.setRefreshing(false);
                messageSwipe.setLoading(false);
            } else {
                groupMessageSwipe.setRefreshing(false);
                groupMessageSwipe.setLoading(false);
            }
        } else if (titleType == 1) {
            friendSwipe.setRefreshing(false);
            friendSwipe.setLoading(false);
        } else {
            groupSwipe.setRefreshing(false);
            groupSwipe.setLoading(false);
        }
    }

    /**
     * 设置点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields bound in initView.
        if (v == delete) {
            deleteFriend();
        } else if (v == refuse) {
            // Refuse and agree act on the sub-tab shown: friend requests through handleFriend,
            // group requests through hanldeGroupMessage, with state 2 for refuse and 1 for agree.
            if (messageType == 0) {
                handleFriend("2");
            } else {
                hanldeGroupMessage("2");
            }
        } else if (v == agree) {
            if (messageType == 0) {
                handleFriend("1");
            } else {
                hanldeGroupMessage("1");
            }
        } else if (v == message) {
            // Switching to the request view always redraws the layout but fetches only if the
            // shown sub-list is empty.
            titleType = 0;
            initFriendBg();
            initMessageData();
        } else if (v == myFriend) {
            // The first tap switches to the friends view; a tap while already there opens the time
            // filter popup instead.
            if (titleType != 1) {
                //标题更改为我的好友
                titleType = 1;
                initFriendBg();
                initFriendTypeBg(friendIds);
                //集合为空，拉取新的数据
                if (friendUsers.size() == 0) {
                    getUsers();
                }
            } else {
                if (null == friendNumPop) {
                    friendNumPop = new QuestionPopMenu(getActivity(), friendNumMenus);
                    // Choosing a filter resets to page 1, clears the rows and passes the index to
                    // the adapter before reloading; e.g. index 1 sends type=yesterday.
                    friendNumPop.setMenuCallBack(position -> {
                        friendNumPosition = position;
                        friendPage = 1;
                        friendUsers.clear();
                        friendAdapter.setFriendNumPosition(friendNumPosition);
                        getUsers();
                    });
                    //需要先测量PopupWindow还未绘制的宽高，需要知道宽高才能知道手势的坐标应该放置的位置
                    friendNumPop.getContentView().measure(Utils.makeDropDownMeasureSpec(friendNumPop.getWidth()),
                            Utils.makeDropDownMeasureSpec(friendNumPop.getHeight()));
                }
                // Places the popup's right edge 5 px past the button's right edge: a 200 px button
                // and 150 px popup give xPos 55. The measured width is available because the
                // content was measured when the popup was built.
                int xPos = v.getWidth() - friendNumPop.getContentView().getMeasuredWidth() + 5;
                PopupWindowCompat.showAsDropDown(friendNumPop, v, xPos, 5, Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
            }
        } else if (v == qun) {
            //标题更改为我的群
            titleType = 2;
            // The groups tab is always shown, but data is fetched only when groupUtils is empty,
            // so rows from an earlier list or search stay.
            initFriendBg();
            initFriendTypeBg(groupIds);
            //集合为空，拉取新的数据
            if (groupUtils.size() == 0) {
                getGroups();
            }
        } else if (v == creatGroup) {
            initCreatGroupPop();
        } else if (v == addTv) {
            // The add menu is built once; its callback reads titleType when an item is picked, so
            // one popup serves every view.
            if (null == questionPopMenu) {
                questionPopMenu = new QuestionPopMenu(getContext(), menus);
                questionPopMenu.setMenuCallBack(position -> {
                    // Resets the highlighted item each time an option is chosen, so the next
                    // opening starts with no selection.
                    questionPopMenu.initSeletePosition(-1);
                    // Index 0 asks for a group number in the groups view or an ID in the friends
                    // view; in the request view it does nothing. Index 1 scans and index 2 creates
                    // a group.
                    if (position == 0) {
                        if (titleType == 2) {
                            // Each input dialog is created on first use and reused afterwards.
                            if (addGroupDialog == null) {
                                addGroupDialog = new CenterDialogUtils(getActivity(),
                                        R.layout.creat_group_dialog,
                                        new int[]{R.id.creat_group_cancel, R.id.creat_group_sure},
                                        new int[]{R.id.creat_group_dialog_name},
                                        4,
                                        R.style.Theme_MyDialog,
                                        R.id.creat_group_title_name,
                                        "请输入群号");
                                addGroupDialog.setOnCenterItemClickListener((utils, view) -> {
                                    if (view.getId() == R.id.creat_group_cancel) {
                                        utils.dismiss();
                                    } else if (view.getId() == R.id.creat_group_sure) {
                                        String text = utils.getText(0);
                                        // Empty input shows a toast and returns from the listener,
                                        // leaving the dialog open for another try.
                                        if (TextUtils.isEmpty(text)) {
                                            Toast.makeText(getContext(), "群号不能为空", Toast.LENGTH_SHORT).show();
                                            return;
                                        } else {
                                            utils.dismiss();
                                            addGroup(text);
                                        }
                                    }
                                });
                            }
                            addGroupDialog.show();
                        } else if (titleType == 1) {
                            if (addFriendDialog == null) {
                                addFriendDialog = new CenterDialogUtils(getActivity(),
                                        R.layout.creat_group_dialog,
                                        new int[]{R.id.creat_group_cancel, R.id.creat_group_sure},
                                        new int[]{R.id.creat_group_dialog_name},
                                        4,
                                        R.style.Theme_MyDialog,
                                        R.id.creat_group_title_name,
                                        "请输入ID");
                                addFriendDialog.setOnCenterItemClickListener((utils, view) -> {
                                    if (view.getId() == R.id.creat_group_cancel) {
                                        utils.dismiss();
                                    } else if (view.getId() == R.id.creat_group_sure) {
                                        String text = utils.getText(0);
                                        if (TextUtils.isEmpty(text)) {
                                            Toast.makeText(getContext(), "ID/手机号不能为空", Toast.LENGTH_SHORT).show();
                                            return;
                                        } else {
                                            utils.dismiss();
                                            addFriend(text);
                                        }
                                    }
                                });
                            }
                            addFriendDialog.show();
                        }
                    } else if (position == 1) {
                        // The scan result comes back in onActivityResult under FriendToScanCode.
                        startActivityForResult(new Intent(getActivity(), ScanActivity.class), RequestCodeUtils.FriendToScanCode);
                    } else if (position == 2) {
                        initCreatGroupPop();
                    }
                });
                //需要先测量PopupWindow还未绘制的宽高，需要知道宽高才能知道手势的坐标应该放置的位置
                questionPopMenu.initSeletePosition(-1);
                questionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }
            // Same placement as the filter popup: right edge 5 px past the button.
            int xPos = v.getWidth() - questionPopMenu.getContentView().getMeasuredWidth() + 5;
            PopupWindowCompat.showAsDropDown(questionPopMenu, v, xPos, 5, Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        } else if (v == message1) {
            // message1 and message2 switch between friend and group requests; data is fetched only
            // if that sub-list is still empty.
            messageType = 0;
            initMessageBg();
            initMessageData();
            initFriendTypeBg(messageIds);
        } else if (v == message2) {
            messageType = 1;
            initMessageBg();
            initMessageData();
            initFriendTypeBg(messageIds);
        } else if (v == qunSearchStartBt) {
            // Empty text shows a centered message and changes nothing; otherwise search starts
            // from page 1 on a cleared list and isSearchGroup is set so refresh and load-more keep
            // searching.
            if (TextUtils.isEmpty(searchName)) {
                L.t(getActivity().getApplicationContext(), "搜索信息不能为空", Gravity.CENTER);
            } else {
                searchPage = 1;
                groupUtils.clear();
                searchGroup(searchName);
                isSearchGroup = true;
            }
        }
    }

    /**
     * Shared by the create button and the add menu's third option; the dialog is built once and
     * reused.
     */
    private void initCreatGroupPop() {
        //弹出建群框
        if (creatGroupDialog == null) {
            creatGroupDialog = new CenterDialogUtils(getActivity(),
                    R.layout.creat_group_dialog,
                    new int[]{R.id.creat_group_cancel, R.id.creat_group_sure},
                    new int[]{R.id.creat_group_dialog_name},
                    4,
                    R.style.Theme_MyDialog,
                    R.id.creat_group_title_name,
                    "请填写群名称");
            creatGroupDialog.setOnCenterItemClickListener((utils, view) -> {
                if (view.getId() == R.id.creat_group_cancel) {
                    utils.dismiss();
                } else if (view.getId() == R.id.creat_group_sure) {
                    // A name is required; creatGroup also sends the friends currently selected.
                    String text = utils.getText(0);
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(getContext(), "名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        utils.dismiss();
                        creatGroup(text);
                    }
                }
            });
        }
        creatGroupDialog.show();
    }

    /**
     * 初始化消息数据
     */
    private void initMessageData() {
        // Loads only when the shown sub-list is empty, resetting its page first; a non-empty list
        // is kept without a request.
        if (messageType == 0) {
            if (messageUsers.size() == 0) {
                messagePage = 1;
                getUsers();
            }
        } else {
            if (groupMessageUtils.size() == 0) {
                groupMessagePage = 1;
                getGroupMessage();
            }
        }
    }

    /**
     * 获取群消息
     */
    private void getGroupMessage() {
        // POST with just the page and page size; the caller sets groupMessagePage beforehand.
        YcPostBuild.post().url("https://api.study-app.example/api_group/request")
                .addParams("p", String.valueOf(groupMessagePage))
                .addParams("ps", String.valueOf(ps))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        initSweipe();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<GroupMessageUtilGson> requestResult = new Gson().fromJson(response,
                                new TypeToken<RequestResult<GroupMessageUtilGson>>() {
                                }.getType());
                        if (requestResult.ret.equals("0")) {
                            // Only a null list ends paging. An empty non-null list on page 1 still
                            // clears the rows, so the list becomes empty, unlike getGroups where
                            // an empty first page keeps old rows.
                            if (requestResult.data.list == null) {
                                if (groupMessagePage != 1) {
                                    Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (groupMessagePage == 1 && groupMessageUtils.size() > 0) {
                                    groupMessageUtils.clear();
                                }
                                groupMessageUtils.addAll(requestResult.data.list);
                                groupMessageAdapter.initData(groupMessageUtils);
                            }
                        } else if ("2000".equals(requestResult.ret)) {
                            // Other ret codes show nothing here; only the spinner is stopped.
                            repeatLogin();
                        }
                        initSweipe();
                    }
                }).Build();
    }

    /**
     * 加载框
     */
    private void initLoadingDialog() {
        // Cannot be cancelled by back or an outside tap, so every caller that shows it dismisses
        // it in both onError and onResponse.
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
    }

    /**
     * 创建群
     */
    private void creatGroup(String name) {
        // Shown before the request; both callbacks dismiss it first.
        dialog.show();
        StringBuilder uIds = new StringBuilder();
        for (String uid : friendIds) {
            uIds.append(uid);
            uIds.append(",");
        }
        // Unlike deleteFriend this works with no selection: an empty set sends an empty uid, while
        // one id 7 gives 7, and trimming to 7.
        StringBuilder uid = uIds;
        if (uIds.length() > 1) {
            uid = new StringBuilder(uIds.substring(0, uIds.length() - 1));
        }
        YcPostBuild.post().url("https://api.study-app.example/api_group/create")
                .addParams("name", name)
                .addParams("uid", uid.toString())
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        // On success the selection is cleared in the set, adapter and bottom bar.
                        // The group list reloads from page 1 only if the groups view is open;
                        // otherwise groupUtils stays as it was.
                        if (requestResult.ret.equals("0")) {
                            Toast.makeText(getContext(), "创建成功", Toast.LENGTH_SHORT).show();
                            friendIds.clear();
                            friendAdapter.initIds(friendIds);
                            initFriendTypeBg(friendIds);
                            if (titleType == 2) {
                                isSearchGroup = false;
                                searchPage = 1;
                                groupPage = 1;
                                groupUtils.clear();
                                getGroups();
                            }
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    /**
     * 获取群
     */
    private void getGroups() {
        // GET of one page of the user's groups; groupPage must be set by the caller.
        YcGetBuild.get().url("https://api.study-app.example/api_group/list")
                .addParams("p", String.valueOf(groupPage))
                .addParams("ps", String.valueOf(ps))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        initSweipe();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<GroupUtilGson> requestResult = new Gson().fromJson(response,
                                new TypeToken<RequestResult<GroupUtilGson>>() {
                                }.getType());
                        if (requestResult.ret.equals("0")) {
                            // A null or empty list ends paging; on page 1 the existing rows are
                            // kept.
                            if (requestResult.data.list == null || requestResult.data.list.size() == 0) {
                                if (groupPage != 1) {
                                    Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // First page with rows replaces, later pages append.
                                if (groupPage == 1 && groupUtils.size() > 0) {
                                    groupUtils.clear();
                                }
                                groupUtils.addAll(requestResult.data.list);
                                groupAdapter.initData(groupUtils);
                            }
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        }
                        initSweipe();
                    }
                }).Build();
    }

    /**
     * 搜索群
     */
    private void searchGroup(String searchName) {
        // The parameter shadows the field; callers pass the field, so load-more sends the current
        // box text.
        YcGetBuild.get().url("https://api.study-app.example/api_group/search")
                .addParams("name", searchName)
                .addParams("ps", String.valueOf(ps))
                .addParams("p", String.valueOf(searchPage))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The error path here uses L.t rather than Toast.
                        L.t(getContext(), getContext().getResources().getString(R.string.intent_error), Gravity.CENTER);
                        initSweipe();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<GroupUtilGson> requestResult = new Gson().fromJson(response,
                                new TypeToken<RequestResult<GroupUtilGson>>() {
                                }.getType());
                        // Only ret 0 is handled; every other code, including 2000, just stops the
                        // spinner.
                        if (requestResult.ret.equals("0")) {
                            if (requestResult.data.list == null || requestResult.data.list.size() == 0) {
                                if (searchPage != 1) {
                                    Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A first page of hits replaces groupUtils, discarding plain-list
                                // rows.
                                if (searchPage == 1 && groupUtils.size() > 0) {
                                    groupUtils.clear();
                                }
                                groupUtils.addAll(requestResult.data.list);
                                groupAdapter.initData(groupUtils);
                            }
                        }
                        initSweipe();
                    }
                }).Build();
    }

    /**
     * 加好友
     */
    private void addFriend(String text) {
        // uid is whatever was typed or scanned; no format check is made here.
        YcGetBuild.get().url("https://api.study-app.example/api_friend/add")
                .addParams("uid", text)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        // Success shows a toast only; no list is reloaded.
                        if (requestResult.ret.equals("0")) {
                            Toast.makeText(getContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    /**
     * 加群
     */
    private void addGroup(String name) {
        // The argument is sent as gid, whether typed in the dialog or taken from a scan.
        dialog.show();
        YcGetBuild.get().url("https://api.study-app.example/api_group/join")
                .addParams("gid", name)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        // Unlike the other handlers, the reply is first passed through
                        // Utils.getTrueHtmlGson and only its result is parsed.
                        String resultGson = Utils.getTrueHtmlGson(response);
                        RequestResult requestResult = new Gson().fromJson(resultGson, new TypeToken<RequestResult>() {
                        }.getType());
                        if (requestResult.ret.equals("0")) {
                            Toast.makeText(getContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    /**
     * 处理群消息同意、拒绝
     */
    private void hanldeGroupMessage(String type) {
        // The loading dialog is shown before a row is picked, and both callbacks dismiss it.
        dialog.show();
        //取选中的群消息，未选中时取第一条
        GroupMessageUtil groupMessage = groupMessageIds.isEmpty() ? groupMessageUtils.get(0)
                : groupMessageIds.iterator().next();
        // The selected row is used, or the first loaded row when nothing is selected; at least one
        // group request must be loaded, since get(0) on an empty list throws.
        String uid = groupMessage.getUid();
        String gid = groupMessage.getGid();
        YcGetBuild.get().url("https://api.study-app.example/api_group/check")
                .addParams("uid", uid)
                .addParams("gid", gid)
                .addParams("state", type)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        if (requestResult.ret.equals("0")) {
                            // On success the selection is cleared, the bottom bar recomputed and
                            // the list reloaded from page 1 before the toast.
                            groupMessagePage = 1;
                            groupMessageIds.clear();
                            initFriendTypeBg(messageIds);
                            getGroupMessage();
                            Toast.makeText(getContext(), "已处理", Toast.LENGTH_SHORT).show();
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan result: with no data, such as a cancelled scan, nothing happens.
        if (requestCode == RequestCodeUtils.FriendToScanCode) {
            if (data == null) {
                return;
            }
            // When data is returned it must carry codedContent; a missing extra makes contains
            // throw.
            String codedContent = data.getStringExtra("codedContent");
            // The uid check comes first, so content with both tokens adds a friend. substring(8)
            // drops the first eight characters, the length of code_uid, so code_uid42 sends 42.
            if (codedContent.contains("code_uid")) {
                addFriend(codedContent.substring(8));
            } else if (codedContent.contains("code_gid")) {
                // replace removes every occurrence of code_gid, so code_gid88 sends 88. Content
                // with neither token is ignored.
                codedContent = codedContent.replace("code_gid","");
                addGroup(codedContent);
            }
        } else if (requestCode == RequestCodeUtils.GroupUserCode) {
            if (data != null) {
                // finishType 0 keeps the group and updates its name and member count; any other
                // value removes the row with that gid.
                int finishType = data.getIntExtra("finishType", 0);
                String gid = data.getStringExtra("groupId");
                if (finishType == 0) {
                    String groupName = data.getStringExtra("groupName");
                    int groupUserNumInt = data.getIntExtra("groupUserNum", 0);
                    if (groupUtils != null) {
                        for (GroupUtil groupUtil : groupUtils) {
                            // Every row in groupUtils needs a non-null gid, since equals is called
                            // on it.
                            if (groupUtil.getGid().equals(gid)) {
                                groupUtil.setUsers(groupUserNumInt);
                                groupUtil.setName(groupName);
                                break;
                            }
                        }
                        // The adapter is refreshed even when no row matched the gid.
                        groupAdapter.initData(groupUtils);
                    }
                } else {
                    if (groupUtils != null) {
                        for (GroupUtil groupUtil : groupUtils) {
                            if (groupUtil.getGid().equals(gid)) {
                                // Removing inside the for-each is followed at once by break;
                                // continuing the loop after a removal would make the iterator
                                // throw ConcurrentModificationException.
                                groupUtils.remove(groupUtil);
                                break;
                            }
                        }
                        groupAdapter.initData(groupUtils);
                    }
                }
            }
        }
    }

    /**
     * Only delegates; no list is reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends the friend's uid as fuid with the new remark by POST; an empty remark is sent as is,
     * since no check is made.
     */
    private void editName(int position, String friendName) {
        String friendId = friendUsers.get(position).getUid();
        YcPostBuild.post().url("https://api.study-app.example/api_friend/remark")
                .addParams("fuid", friendId)
                .addParams("remark", friendName)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        if (requestResult.ret.equals("0")) {
                            // On success the cached row gets the new remark and the adapter is
                            // refreshed, so no reload is needed.
                            friendUsers.get(position).setRemark(friendName);
                            friendAdapter.initData(friendUsers);
                            Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }
}
