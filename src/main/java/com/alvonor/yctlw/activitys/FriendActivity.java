package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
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
 * 好友界面
 */

public class FriendActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshView messageSwipe;//我的消息半段
    private ListView messageListView;

    private SwipeRefreshView friendSwipe;//我的好友半段
    private ListView friendListView;

    private SwipeRefreshView groupSwipe;//群聊半段
    private ListView groupListView;

    private ImageButton back;//返回按钮
    private Button agree;//同意按钮
    private Button delete;//删除按钮
    private Button refuse;//拒绝按钮
    private Button message;//我的消息按钮
    private Button myFriend;//我的好友按钮
    private Button qun;//群聊按钮
    private Button creatGroup;//创建一个群聊按钮
    private Button exitGroup;//退出按钮
    private TextView addTv;//添加好友或群

    private LinearLayout friendTypeBg;//控制显示删除，同意和拒绝按钮
    /**
     * 0 is my messages, 1 is my friends and 2 is groups. It selects the buttons, lists and request
     * parameters.
     */
    private int titleType = 1;//判断标题栏类型 默认为1

    private FriendMessageAdapter messageAdapter;
    private FriendAdapter friendAdapter;
    private FriendGroupAdapter groupAdapter;

    private GroupMessageAdapter groupMessageAdapter;//群消息适配器

    /**
     * Refresh resets this to 1 and load-more increments it.
     */
    private int messagePage = 1;//初始分页为1,刷新为1
    private int friendPage = 1;//初始页码为1
    private int groupPage = 1;//初始页码为1

    private int groupMessagePage = 1;//群消息页码

    private List<UserEntity> messageUsers = new ArrayList<>();
    private List<UserEntity> friendUsers = new ArrayList<>();
    private List<GroupUtil> groupUtils = new ArrayList<>();

    private List<GroupMessageUtil> groupMessageUtils = new ArrayList<>();

    /**
     * This holds at most one item, because the group-message listener clears it before each add.
     */
    private HashSet<GroupMessageUtil> groupMessageIds = new HashSet<>();//群消息选择项
    private HashSet<String> messageIds = new HashSet<>();//id不能重复
    private HashSet<String> friendIds = new HashSet<>();//好友id
    private HashSet<String> groupIds = new HashSet<>();//群id

    private QuestionPopMenu questionPopMenu;//popmenu


    private static final String menus[] = {"手动添加", "扫一扫", "新建群"};

    /**
     * This is sent as "ps" with every paged list request.
     */
    private static final int ps = 25;// 页面大小-单页限制数目

    private CenterDialogUtils creatGroupDialog;//创建群对话框

    private TextView message1;//我的消息
    private TextView message2;//群消息
    private LinearLayout messageTopBg;//我的消息页面头部
    /**
     * This defaults to 0, so the message tab opens on friend requests.
     */
    private int messageType;//0代表普通消息1代表群消息 默认为我的消息

    private SwipeRefreshView groupMessageSwipe;//群消息半段刷新
    private ListView groupMessageListView;

    private CenterDialogUtils addFriendDialog;//添加好友对话框
    private CenterDialogUtils addGroupDialog;//添加群对话框

    private LoadingDialog dialog;

    private CenterDialogUtils editFriendName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);

        // Without a logged-in user, the layout is shown but no views, adapters, listeners or data
        // are set up.
        UserEntity userEntity = Utils.getApplicationUserEntity();

        if (userEntity == null)
            return;

        initView();

        String nickname = userEntity.getNickname();

        String avatar = userEntity.getFace();

        messageAdapter = new FriendMessageAdapter(messageUsers, getApplicationContext());
        // friendIds is handed to the adapter, and initIds is called after every change so the
        // adapter's selection stays in step.
        friendAdapter = new FriendAdapter(friendUsers, getApplicationContext(), friendIds, 0, -1);
        groupAdapter = new FriendGroupAdapter(groupUtils, getApplicationContext(), groupIds, nickname, avatar);

        groupMessageAdapter = new GroupMessageAdapter(groupMessageUtils, getApplicationContext());

        groupMessageListView.setAdapter(groupMessageAdapter);
        messageListView.setAdapter(messageAdapter);
        friendListView.setAdapter(friendAdapter);
        groupListView.setAdapter(groupAdapter);

        initFriendAdapterTypeListener();

        setSwipeRefreshViewListener();

        initLoadingDialog();

        // titleType starts at 1, so the first screen is the friend tab and getUsers loads friends.
        initFriendBg();//第一次进入默认按钮显示

        getUsers();
    }


    private void initView() {

        back = (ImageButton) findViewById(R.id.friend_back);
        agree = (Button) findViewById(R.id.friend_agree);
        delete = (Button) findViewById(R.id.friend_delete);
        refuse = (Button) findViewById(R.id.friend_refuse);
        message = (Button) findViewById(R.id.friend_message);
        myFriend = (Button) findViewById(R.id.my_friend);
        qun = (Button) findViewById(R.id.my_qun);
        creatGroup = (Button) findViewById(R.id.creat_group);
        messageListView = (ListView) findViewById(R.id.friend_message_list_view);
        messageSwipe = (SwipeRefreshView) findViewById(R.id.friend_message_swipe_refresh);
        friendListView = (ListView) findViewById(R.id.friend_list_view);
        friendSwipe = (SwipeRefreshView) findViewById(R.id.friend_swipe_refresh);
        friendTypeBg = (LinearLayout) findViewById(R.id.friend_type_bg);
        exitGroup = (Button) findViewById(R.id.exit_group);
        groupSwipe = (SwipeRefreshView) findViewById(R.id.group_swipe_refresh);
        groupListView = (ListView) findViewById(R.id.group_list_view);
        addTv = (TextView) findViewById(R.id.my_friend_add);
        messageTopBg = (LinearLayout) findViewById(R.id.friend_message_top_bg);
        message1 = (TextView) findViewById(R.id.friend_message_1);
        message2 = (TextView) findViewById(R.id.friend_message_2);
        groupMessageSwipe = (SwipeRefreshView) findViewById(R.id.group_message_swipe_refresh);
        groupMessageListView = (ListView) findViewById(R.id.group_message_list_view);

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

        // 704 brings the user back here, where onActivityResult reloads groups from page 1.
        groupListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getApplicationContext(), GroupUserActivity.class);
            intent.putExtra("gId", ((GroupUtil) groupAdapter.getItem(position)).getGid());
            intent.putExtra("uId", ((GroupUtil) groupAdapter.getItem(position)).getUid());
            intent.putExtra("name", ((GroupUtil) groupAdapter.getItem(position)).getName());
            startActivityForResult(intent, RequestCodeUtils.GroupUserCode);
        });
    }

    private void initFriendAdapterTypeListener() {

        messageAdapter.setOnTypeClickListener((type, position) -> {

            // The tapped row's id is added to the selection first, also when it is still there
            // from a failed attempt. handleFriend then acts on every id in messageIds, not only
            // on this row.
            messageIds.add((String) messageAdapter.getItem(position));

            if (type == 0) {
                handleFriend("1");
            } else {
                handleFriend("2");
            }
        });

        friendAdapter.setOnTypeClickListener((type, position) -> {

            if (type == 1) {
                if (friendIds.contains(friendAdapter.getItem(position))) {
                    friendIds.remove(friendAdapter.getItem(position));
                } else {
                    friendIds.add((String) friendAdapter.getItem(position));
                }

                initFriendTypeBg(friendIds);

                friendAdapter.initIds(friendIds);
            } else if (type == 0) {

                if (editFriendName != null) {
                    editFriendName.cancel();
                    editFriendName = null;
                }

                // A new dialog is built on every tap so its prefilled text is the remark of the
                // tapped row. Any earlier instance is cancelled first.
                editFriendName = new CenterDialogUtils(this, R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure}, new int[]{R.id.creat_group_dialog_name}, 4, R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入好友备注名", friendUsers.get(position).getRemark());

                editFriendName.setOnCenterItemClickListener((utils, view) -> {
                    if (view.getId() == R.id.creat_group_cancel) {
                        utils.dismiss();
                    } else if (view.getId() == R.id.creat_group_sure) {
                        String name = utils.getText(0);
                        editName(position, name);
                        utils.dismiss();
                    }
                });
                editFriendName.show();
            }
        });

        groupMessageAdapter.setOnTypeClickListener((type, position) -> {

            // Group messages allow a single selection. Tapping an item selects it, also when it
            // is selected already, and replaces any other selection.
            groupMessageIds.clear();
            groupMessageIds.add((GroupMessageUtil) groupMessageAdapter.getItem(position));

            if (type == 0) {
                handleGroupMessage("1");
            } else {
                handleGroupMessage("2");
            }
        });
    }

    /**
     * 根据标题栏位置来确定全局背景以及显示隐藏信息
     */
    private void initFriendBg() {

        // A titleType outside 0 to 2 changes nothing. In case 0, the visibility of the two message
        // lists is left to initMessageBg.
        switch (titleType) {
            case 0://我的消息
                message.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                myFriend.setBackground(null);
                qun.setBackground(null);
                delete.setVisibility(View.GONE);
                creatGroup.setVisibility(View.GONE);
                exitGroup.setVisibility(View.GONE);
                agree.setVisibility(View.VISIBLE);
                refuse.setVisibility(View.VISIBLE);
                initFriendTypeBg(messageIds);
                initMessageBg();//初始化其他半段信息
                friendSwipe.setVisibility(View.GONE);
                groupSwipe.setVisibility(View.GONE);
                messageTopBg.setVisibility(View.VISIBLE);
                break;
            case 1://我的好友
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
                break;
            case 2://群聊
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
                break;
        }
    }

    /**
     * 初始化消息范围即左右按钮
     */
    private void initMessageBg() {
        // messageType 0 shows the friend-request list and 1 shows the group-message list. The
        // active header label takes the title bar color.
        if (messageType == 0) {
            messageSwipe.setVisibility(View.VISIBLE);
            groupMessageSwipe.setVisibility(View.GONE);
            message1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
            message2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
        } else {
            messageSwipe.setVisibility(View.GONE);
            groupMessageSwipe.setVisibility(View.VISIBLE);
            message2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
            message1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
        }
    }


    /**
     * 初始化同意删除按钮
     */
    private void initFriendTypeBg(HashSet<String> ids) {
        // While the message tab shows group messages, the argument is ignored and groupMessageIds
        // decides. This is why callers in that state pass messageIds.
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
     * 设置刷新监听
     */
    private void setSwipeRefreshViewListener() {
        messageSwipe.setOnRefreshListener(() -> {
            messagePage = 1;
            getUsers();
        });

        messageSwipe.setOnLoadListener(() -> {
            // The page counter is advanced before the request. It is not moved back on an error or
            // an empty page.
            messagePage++;
            getUsers();
        });


        friendSwipe.setOnRefreshListener(() -> {
            friendPage = 1;
            getUsers();
        });

        friendSwipe.setOnLoadListener(() -> {
            friendPage++;
            getUsers();
        });

        groupSwipe.setOnRefreshListener(() -> {
            groupPage = 1;
            getGroups();
        });

        groupSwipe.setOnLoadListener(() -> {
            groupPage++;
            getGroups();
        });

        groupMessageSwipe.setOnRefreshListener(() -> {
            groupMessagePage = 1;
            // The single group-message selection is dropped before reloading so it cannot refer to
            // an item that is no longer listed. The action bar is then hidden.
            groupMessageIds.clear();
            initFriendTypeBg(messageIds);
            getGroupMessage();
        });

        groupMessageSwipe.setOnLoadListener(() -> {
            groupMessagePage++;
            getGroupMessage();
        });
    }

    private void getUsers() {

        // Tab 0 requests state 2 with messagePage, and tab 1 requests state 1 with friendPage. Any
        // other titleType leaves both state and page at 0.
        int state = 0;
        int page = 0;
        switch (titleType) {
            case 0:
                state = 2;
                page = messagePage;
                break;
            case 1:
                state = 1;
                page = friendPage;
                break;
        }
        final int requestState = state;
        YcGetBuild.get().url("https://api.app.example/api_friend/list").addParams("state", Integer.toString(state)).addParams("p", Integer.toString(page)).addParams("ps", Integer.toString(ps)).execute(new InterfaceUtil.GetBuildListener() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();

                // This stops the spinner even on failure, so pull and load gestures work again.
                initSweipe();
            }

            @Override
            public void onResponse(String response, int id) {

                RequestResult<FriendGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<FriendGson>>() {
                }.getType());

                // A ret of "0" means success and "2000" calls repeatLogin. Any other code shows
                // the server's msg.
                if (requestResult.ret.equals("0")) {
                    // An empty or null list leaves the current rows in place, even on page 1. Only
                    // the later pages show the last-page toast.
                    if (requestResult.data.list != null && requestResult.data.list.size() != 0) {
                        // The result is filed by the state sent with the request, not by the tab
                        // shown when the response arrives. Any state other than 2 goes to the
                        // friend list.
                        if (requestState == 2) {
                            if (messagePage == 1) {
                                if (messageUsers.size() > 0)//如果分页为1就把之前的数据删掉
                                    messageUsers.clear();
                            }

                            messageUsers.addAll(requestResult.data.list);

                            messageAdapter.initData(messageUsers);
                        } else {
                            if (friendPage == 1) {
                                if (friendUsers.size() > 0)//如果分页为1就把之前的数据删掉
                                    friendUsers.clear();
                            }

                            friendUsers.addAll(requestResult.data.list);

                            friendAdapter.initData(friendUsers);
                        }
                    } else {
                        if (requestState == 2) {
                            if (messagePage != 1)
                                Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                            messageAdapter.notifyDataSetChanged();
                        } else {
                            if (friendPage != 1)
                                Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                            friendAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                    }
                }
                SwipeRefreshView swipe = requestState == 2 ? messageSwipe : friendSwipe;
                swipe.setRefreshing(false);
                swipe.setLoading(false);
            }

        }).Build();
    }

    /**
     * 处理好友申请
     */
    private void handleFriend(String state) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String uid : messageIds) {
            stringBuilder.append(uid).append(",");
        }
        // This drops the trailing comma, so {"a","b"} becomes "a,b". It needs at least one
        // selected id, because with an empty set length() - 1 is -1 and substring throws.
        stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));

        YcGetBuild.get().url("https://api.app.example/api_friend/handle").addParams("state", state).addParams("uid", stringBuilder.toString()).execute(new InterfaceUtil.GetBuildListener() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                }.getType());

                if (requestResult.ret.equals("0")) {
                    Toast.makeText(getApplicationContext(), "处理成功", Toast.LENGTH_SHORT).show();
                    messagePage = 1;
                    // The list is cleared here because getUsers keeps the old rows when the server
                    // returns an empty page. Without this, handled requests would stay visible.
                    messageUsers.clear();
                    messageIds.clear();
                    initFriendTypeBg(messageIds);
                    getUsers();
                } else {
                    if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }).Build();
    }

    /**
     * 删除好友
     */
    private void deleteFriend() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String uid : friendIds) {
            stringBuilder.append(uid).append(",");
        }
        stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));

        YcGetBuild.get().url("https://api.app.example/api_friend/delete").addParams("uid", stringBuilder.toString()).execute(new InterfaceUtil.GetBuildListener() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                }.getType());

                if (requestResult.ret.equals("0")) {
                    Toast.makeText(getApplicationContext(), "处理成功", Toast.LENGTH_SHORT).show();
                    friendPage = 1;
                    // The same reset as after handling requests: page 1, an empty list and no
                    // selection, then a reload.
                    friendUsers.clear();
                    friendIds.clear();
                    initFriendTypeBg(friendIds);
                    getUsers();
                } else {
                    if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }).Build();
    }


    /**
     * 停止刷新和加载动画
     */
    private void initSweipe() {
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


    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == delete) {
            deleteFriend();
        } else if (v == refuse) {
            if (messageType == 0) {
                handleFriend("2");
            } else {
                handleGroupMessage("2");
            }
        } else if (v == agree) {
            // The state codes "1" and "2" are the same for friend requests and group messages.
            if (messageType == 0) {
                handleFriend("1");
            } else {
                handleGroupMessage("1");
            }
        } else if (v == message) {
            titleType = 0;
            initFriendBg();
            initMessageData();
        } else if (v == myFriend) {
            titleType = 1;
            initFriendBg();
            initFriendTypeBg(friendIds);
            // A tab fetches data only when its list is empty, so switching back keeps the pages
            // already loaded.
            if (friendUsers.size() == 0)
                getUsers();
        } else if (v == qun) {
            titleType = 2;
            initFriendBg();
            initFriendTypeBg(groupIds);
            if (groupUtils.size() == 0)
                getGroups();
        } else if (v == creatGroup) {
            initCreatGroupPop();
        } else if (v == addTv) {
            if (questionPopMenu == null) {
                questionPopMenu = new QuestionPopMenu(getApplicationContext(), menus);
                questionPopMenu.setMenuCallBack(position -> {
                    questionPopMenu.initSeletePosition(-1);

                    // Manual add only opens a dialog on tab 1 (friend) or tab 2 (group). On tab 0
                    // this choice does nothing.
                    if (position == 0) {

                        if (titleType == 2) {//添加群

                            // This dialog is created once and reused. Its listener does not depend
                            // on the current row.
                            if (addGroupDialog == null) {
                                addGroupDialog = new CenterDialogUtils(this, R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure}, new int[]{R.id.creat_group_dialog_name}, 4, R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入群号");

                                addGroupDialog.setOnCenterItemClickListener((utils, view) -> {
                                    if (view.getId() == R.id.creat_group_cancel) {
                                        utils.dismiss();
                                    } else if (view.getId() == R.id.creat_group_sure) {

                                        String gid = utils.getText(0);

                                        // An empty entry returns before dismiss, so the dialog
                                        // stays open for another try.
                                        if (TextUtils.isEmpty(gid)) {
                                            Toast.makeText(getApplicationContext(), "群号不能为空", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        utils.dismiss();

                                        addGroup(gid);

                                    }
                                });
                            }
                            addGroupDialog.show();
                        } else if (titleType == 1) {//添加好友

                            if (addFriendDialog == null) {
                                addFriendDialog = new CenterDialogUtils(this, R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure}, new int[]{R.id.creat_group_dialog_name}, 4, R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入ID");

                                addFriendDialog.setOnCenterItemClickListener((utils, view) -> {
                                    if (view.getId() == R.id.creat_group_cancel) {
                                        utils.dismiss();
                                    } else if (view.getId() == R.id.creat_group_sure) {

                                        String uid = utils.getText(0);

                                        if (TextUtils.isEmpty(uid)) {
                                            Toast.makeText(getApplicationContext(), "ID不能为空", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        utils.dismiss();

                                        addFriend(uid);

                                    }
                                });
                            }
                            addFriendDialog.show();
                        }

                    } else if (position == 1) {//扫一扫

                        Intent intent = new Intent(this, ScanActivity.class);
                        startActivityForResult(intent, RequestCodeUtils.FriendToScanCode);

                    } else if (position == 2) {//新建群

                        initCreatGroupPop();
                    }
                });
                questionPopMenu.initSeletePosition(-1);
                // The popup content is measured once so its width is known before it is shown.
                questionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()), Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }

            // The offset aligns the popup's right edge with the button. For example, a 120 px
            // button and a 300 px popup give -180, then 5 is added.
            int offset = v.getWidth();
            offset -= questionPopMenu.getContentView().getMeasuredWidth();

            PopupWindowCompat.showAsDropDown(questionPopMenu, v, offset + 5, 5, 8388615);
        } else if (v == message1) {
            messageType = 0;
            initMessageBg();//初始化头部背景
            initMessageData();//初始化数据
            initFriendTypeBg(messageIds);//初始化是否显示按钮
        } else if (v == message2) {
            messageType = 1;
            initMessageBg();//初始化头部背景
            initMessageData();//初始化数据
            initFriendTypeBg(messageIds);//初始化是否显示按钮
        }
    }

    /**
     * 显示创建群对话框
     */
    private void initCreatGroupPop() {
        if (creatGroupDialog == null) {
            creatGroupDialog = new CenterDialogUtils(this, R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure}, new int[]{R.id.creat_group_dialog_name}, 4, R.style.Theme_MyDialog, R.id.creat_group_title_name, "请填写群名称");

            creatGroupDialog.setOnCenterItemClickListener((utils, view) -> {
                if (view.getId() == R.id.creat_group_cancel) {
                    utils.dismiss();
                } else if (view.getId() == R.id.creat_group_sure) {

                    String name = utils.getText(0);

                    // An empty name keeps the dialog open. Only a non-empty name dismisses it and
                    // sends the request.
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(getApplicationContext(), "名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    utils.dismiss();

                    creatGroup(name);

                }
            });
        }
        creatGroupDialog.show();
    }

    /**
     * This loads page 1 of the active message list only when that list is empty.
     */
    private void initMessageData() {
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
        YcPostBuild.post().url("https://api.app.example/api_group/request").addParams("p", String.valueOf(groupMessagePage)).addParams("ps", String.valueOf(ps)).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();

                initSweipe();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<GroupMessageUtilGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<GroupMessageUtilGson>>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    // Only a null list counts as no data. An empty non-null list on page 1 still
                    // clears the old rows, and on later pages it appends nothing and shows no
                    // toast.
                    if (requestResult.data.list != null) {
                        if (groupMessagePage == 1) {
                            if (groupMessageUtils.size() > 0) {
                                groupMessageUtils.clear();
                            }
                        }

                        groupMessageUtils.addAll(requestResult.data.list);

                        groupMessageAdapter.initData(groupMessageUtils);
                    } else {
                        if (groupMessagePage != 1)
                            Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Here codes other than "0" and "2000" are ignored without a toast.
                    if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    }
                }
                initSweipe();
            }
        }).Build();
    }

    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this).setMessage("加载中...").setCancelable(false).setCancelOutside(false).create();
    }

    /**
     * 创建群
     *
     * @param name 群名称
     */
    private void creatGroup(String name) {
        // The loading dialog cannot be cancelled, so every callback path must dismiss it.
        dialog.show();
        StringBuilder stringBuilder = new StringBuilder();
        for (String uid : friendIds) {
            stringBuilder.append(uid).append(",");
        }

        // Unlike handleFriend, this guards the trim, so an empty selection sends an empty uid. One
        // selected id, such as "7,", is sent as "7".
        if (stringBuilder.length() > 1)
            stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));

        YcPostBuild.post().url("https://api.app.example/api_group/create").addParams("name", name).addParams("uid", stringBuilder.toString()).execute(new InterfaceUtil.GetBuildListener() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    Toast.makeText(getApplicationContext(), "创建成功", Toast.LENGTH_SHORT).show();
                    // After a group is created, the friend selection is cleared and the action bar
                    // hidden. The friend list is not reloaded.
                    friendIds.clear();
                    friendAdapter.initIds(friendIds);
                    initFriendTypeBg(friendIds);
                } else {
                    if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).Build();
    }


    /**
     * 获取群聊列表
     */
    private void getGroups() {

        YcGetBuild.get().url("https://api.app.example/api_group/list").addParams("p", String.valueOf(groupPage)).addParams("ps", String.valueOf(ps)).execute(new InterfaceUtil.GetBuildListener() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();

                initSweipe();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<GroupUtilGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<GroupUtilGson>>() {
                }.getType());

                if (requestResult.ret.equals("0")) {
                    if (requestResult.data.list != null && requestResult.data.list.size() != 0) {
                        if (groupPage == 1) {
                            if (groupUtils.size() > 0) {
                                groupUtils.clear();
                            }
                        }

                        groupUtils.addAll(requestResult.data.list);

                        groupAdapter.initData(groupUtils);
                    } else {
                        if (groupPage != 1)
                            Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    }
                }
                initSweipe();
            }
        }).Build();
    }


    /**
     * 添加好友
     *
     * @param uid 好友id
     */
    private void addFriend(String uid) {

        YcGetBuild.get().url("https://api.app.example/api_friend/add").addParams("uid", uid).execute(new InterfaceUtil.GetBuildListener() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    Toast.makeText(getApplicationContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                } else {
                    if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).Build();
    }

    /**
     * 添加群
     *
     * @param gid 群号
     */
    private void addGroup(String gid) {
        // This is shown before the request and dismissed in both callbacks.
        dialog.show();

        YcGetBuild.get().url("https://api.app.example/api_group/join").addParams("gid", gid).execute(new InterfaceUtil.GetBuildListener() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    Toast.makeText(getApplicationContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                } else {
                    if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).Build();
    }


    /**
     * 处理群消息
     *
     * @param state 处理结果
     */
    private void handleGroupMessage(String state) {
        dialog.show();

        // 优先处理选中的群消息，未选中时处理第一条
        GroupMessageUtil selected = groupMessageIds.isEmpty() ? groupMessageUtils.get(0) : groupMessageIds.iterator().next();
        String uid = selected.getUid();
        String gid = selected.getGid();
        YcGetBuild.get().url("https://api.app.example/api_group/check").addParams("uid", uid).addParams("gid", gid).addParams("state", state).execute(new InterfaceUtil.GetBuildListener() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    // A successful check resets group messages to page 1 and drops the selection
                    // before reloading.
                    groupMessagePage = 1;
                    groupMessageIds.clear();
                    initFriendTypeBg(messageIds);
                    getGroupMessage();
                    Toast.makeText(getApplicationContext(), "已处理", Toast.LENGTH_SHORT).show();
                } else {
                    if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).Build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodeUtils.FriendToScanCode) {
            // No result intent means nothing to add. resultCode is not checked.
            if (data == null) return;

            String uid = data.getStringExtra("codedContent");

            // The marker "code_uid" is eight characters long, so substring(8) drops the first
            // eight characters. For example, "code_uid123" becomes "123". The check uses contains,
            // so the marker can be anywhere, but the cut is always made at the start.
            if (uid.contains("code_uid")) {
                addFriend(uid.substring(8));
            } else if (uid.contains("code_gid")) {
                // Here the marker is removed by replace, which strips every occurrence of
                // "code_gid" and not just a leading one.
                addGroup(uid.replace("code_gid", ""));
            }
        } else if (requestCode == RequestCodeUtils.GroupUserCode) {
            // The groups are reloaded on every return from the group screen, whatever the
            // resultCode.
            groupPage = 1;
            groupUtils.clear();
            getGroups();
        }
    }


    /**
     * 修改好友备注
     */
    private void editName(int position, String name) {
        // position is used again in onResponse, so the friend list must not be reordered or
        // reloaded while the request is in flight. Otherwise the remark lands on a different row.
        String uid = friendUsers.get(position).getUid();

        YcPostBuild.post().url("https://api.app.example/api_friend/remark").addParams("fuid", uid).addParams("remark", name).execute(new InterfaceUtil.GetBuildListener() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                }.getType());

                if (requestResult.ret.equals("0")) {
                    // Only the local copy is updated, with no refetch. The adapter is re-fed the
                    // same list.
                    friendUsers.get(position).setRemark(name);
                    friendAdapter.initData(friendUsers);
                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }).Build();
    }
}
