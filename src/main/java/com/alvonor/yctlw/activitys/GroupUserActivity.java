/*
 * Shows the members of one group and lets the current user filter, select, remark, remove, promote
 * and invite members, rename or leave the group, and start a group test. The group id, owner id,
 * name, join flag and the user's own group id arrive as Intent extras. Each onResume clears the
 * shown rows and reloads members and the group's tests from the server. The member load also reads
 * the current user's own status into isGroup, which decides which rows can be selected and which
 * items the settings menu offers. Every server call follows one pattern: show the loading dialog,
 * parse a RequestResult, act on ret "0", call repeatLogin on "2000", otherwise toast the returned
 * message.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.GroupUserAdapter;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.GroupTestEntity;
import com.alvonor.yctlw.gson.FriendGson;
import com.alvonor.yctlw.gson.GroupTestGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.DragButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.QuestionPopMenu;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

/**
 * Handles its own clicks in onClick by comparing the clicked view against the title, the settings
 * text, the delete, admin and floating test buttons.
 */
public class GroupUserActivity extends BaseActivity implements View.OnClickListener {
    private TextView title, set;
    private Button deleteBt,admBt;
    private ListView listView;
    private String gId;
    private String uId, userGId;
    private String groupUid;
    private String groupName;
    /**
     * Read from the "isJoin" extra with 0 when absent; 0 switches the settings menu to its
     * two-item join/invite form.
     */
    private int isJoin;
    /**
     * Rows currently shown after the search filter; getGroupUsers appends to it with addAll, so
     * every call to getGroupUsers in this class is preceded by clearing it.
     */
    private List<UserEntity> userEntities = new ArrayList<>();
    /**
     * Full member list from the last load and the source the search filter reads from; it becomes
     * null when a response carries no list.
     */
    private List<UserEntity> groupUsers = new ArrayList<>();
    private LoadingDialog dialog, fileDialog;
    private GroupUserAdapter groupUserAdapter;
    /**
     * Uids of the rows the user has selected; initDeleteBg keeps the delete/admin bar visible
     * exactly while this set is non-empty.
     */
    private HashSet<String> userIds = new HashSet<>();
    /**
     * isGroup is the current user's own member status, 1 until a load finds the user;
     * friendNumPosition indexes both menus and friendNumTypes and starts at 0, the "all" period.
     */
    private int isGroup = 1, friendNumPosition;
    private QuestionPopMenu groupSetPopMenu, friendNumPop;
    private LinearLayout deleteBg;
    private MessageDialog deleteMessage, admDialog;
    private CenterDialogUtils addGroupForPhoneDialog, editGroupNameDialog, editGroupUserNameDialog;
    private EditText searchEd;
    private DragButton dragButton;
    /**
     * Tests for this group from the last load; the floating test button is shown only while this
     * list has at least one entry.
     */
    private List<GroupTestEntity> groupTestEntities;
    /**
     * Passed to Utils.getQuestionName for every question name; nothing here changes it.
     */
    private String nId = "0";
    private static final String[] menus = {"全部", "昨日", "上周", "上月"};
    /**
     * Parallel to menus by index: the period chosen in the title popup picks the type parameter of
     * the member request, so both arrays must keep the same length and order.
     */
    private static final String[] friendNumTypes = {"all", "yesterday", "last_week", "last_month"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_user);
        MusicApplication application = MusicApplication.the();
        // Without the application instance the method returns before any view, listener or extra
        // is read.
        if (null == application) return;
        initView();
        initLoadingDialog();
        uId = application.getUserInfo().getUid();
        gId = getIntent().getStringExtra("gId");
        groupUid = getIntent().getStringExtra("uId");
        groupName = getIntent().getStringExtra("name");
        isJoin = getIntent().getIntExtra("isJoin", 0);
        userGId = getIntent().getStringExtra("userGId");
        title.setText(groupName);
        // The adapter receives userEntities and userIds here; later changes are pushed to it
        // through initData and initIds.
        groupUserAdapter = new GroupUserAdapter(userEntities, getApplicationContext(), userIds, isGroup,uId,friendNumPosition);
        // Type 1 toggles a row's selection; type 0 opens the remark dialog for that row.
        groupUserAdapter.setOnTypeClickListener((type, position) -> {
            if (type == 1) {
                // Selecting rows is only possible when the current user's own status is 2 or 3.
                if (isGroup == 3 || isGroup == 2) {
                    String uid = (String) groupUserAdapter.getItem(position);
                    // && binds tighter than ||, so rows with status 3 are never selectable and
                    // rows with status 2 only when the current user's status is 3; a viewer with
                    // status 2 can select only rows whose status is neither 2 nor 3.
                    if (userEntities.get(position).getStatus() == 3||userEntities.get(position).getStatus() == 2&&isGroup!=3) return;
                    if (userIds.contains(uid)) userIds.remove(uid);
                    else userIds.add(uid);
                    // The adapter and the bar are refreshed after each toggle so checkmarks and
                    // the delete bar stay in step with userIds.
                    groupUserAdapter.initIds(userIds);
                    initDeleteBg();
                }
            }else if (type == 0){
                // The remark dialog is rebuilt on every tap because it is prefilled with the
                // tapped row's current remark; any earlier instance is cancelled first.
                if (editGroupUserNameDialog!=null){
                    editGroupUserNameDialog.cancel();
                    editGroupUserNameDialog = null;
                }
                editGroupUserNameDialog = new CenterDialogUtils(this, R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure}, new int[]{R.id.creat_group_dialog_name}, 4,R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入备注名",userEntities.get(position).getRemark());
                editGroupUserNameDialog.setOnCenterItemClickListener((utils, view) -> {
                    if (view.getId() == R.id.creat_group_cancel) utils.dismiss();
                    else if (view.getId() == R.id.creat_group_sure) {
                        // position indexes userEntities, the filtered list, so the remark goes to
                        // the row actually tapped even while a search is active.
                        editGroupUserName(position,utils.getText(0));
                        utils.dismiss();
                    }
                });
                editGroupUserNameDialog.show();
            }
        });
        listView.setAdapter(groupUserAdapter);
        // Runs after initView made the settings text visible: when the opened group id equals the
        // userGId extra, the settings menu is hidden.
        if (gId.equals(userGId)){
            set.setVisibility(View.GONE);
        }
    }

    private void initView() {
        title = (TextView) findViewById(R.id.base_title);
        set = (TextView) findViewById(R.id.base_title_set);
        deleteBt = (Button) findViewById(R.id.group_user_delete);
        listView = (ListView) findViewById(R.id.group_user_list);
        dragButton = (DragButton) findViewById(R.id.group_test);
        admBt = (Button) findViewById(R.id.group_user_adm);
        deleteBg = (LinearLayout) findViewById(R.id.group_user_delete_bg);
        searchEd = (EditText) findViewById(R.id.search_group_user_ed);
        // Every text change rebuilds userEntities from groupUsers, so the filter always starts
        // from the full list and never narrows an already filtered one.
        searchEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Guards calls that arrive before onCreate has built the adapter, or after a load
                // left groupUsers null.
                if (groupUserAdapter == null || groupUsers == null) return;
                userEntities.clear();
                if (TextUtils.isEmpty(s.toString()))
                    userEntities.addAll(groupUsers);
                else {
                    for (UserEntity userEntity : groupUsers) {
                        String realName = userEntity.getReal_name();
                        String remarkName = userEntity.getRemark();
                        // Builds the name to match: without a real name it is the remark, or the
                        // nickname if the remark is empty; with one, the real name is appended in
                        // brackets, so remark "Tom" with real name "Li" gives "Tom(Li)" and
                        // nickname "t1" with no remark gives "t1(Li)".
                        if (TextUtils.isEmpty(realName)) {
                            if (TextUtils.isEmpty(remarkName)) remarkName = userEntity.getNickname();
                        } else {
                            if (TextUtils.isEmpty(remarkName))
                                remarkName = userEntity.getNickname()+"("+realName+")";
                            else
                                remarkName = remarkName+"("+realName+")";
                        }
                        // A row matches when the query is a substring of its uid, its built name
                        // or its mobile; each test skips empty fields, and && binding tighter than
                        // || keeps the three tests independent.
                        if (!TextUtils.isEmpty(userEntity.getUid()) && userEntity.getUid().contains(s.toString())
                                || !TextUtils.isEmpty(remarkName) && remarkName.contains(s.toString())
                                || !TextUtils.isEmpty(userEntity.getMobile()) && userEntity.getMobile().contains(s.toString()))
                            userEntities.add(userEntity);
                    }
                }
                // Pushes the filtered rows together with the current status so the adapter redraws
                // with the right selection rules.
                groupUserAdapter.initData(userEntities, isGroup);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        set.setVisibility(View.VISIBLE);
        set.setOnClickListener(this);
        deleteBt.setOnClickListener(this);
        title.setOnClickListener(this);
        // Places the down arrow on the title's right side; tapping the title opens the period
        // popup in onClick.
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.arrow_down), null);
        title.setCompoundDrawablePadding(10);
        dragButton.setOnClickListener(this);
        admBt.setOnClickListener(this);
    }

    /**
     * Shows the delete/admin bar only while something is selected; when the current user's status
     * is 2 the admin button is hidden as the bar appears.
     */
    private void initDeleteBg(){
        if (userIds.size()>0) {
            deleteBg.setVisibility(View.VISIBLE);
            if (isGroup == 2) admBt.setVisibility(View.GONE);
        }
        else deleteBg.setVisibility(View.GONE);
    }

    /**
     * Loads members for the chosen period and appends them to userEntities; for example
     * friendNumPosition 2 sends type "last_week". The loading dialog is dismissed first in both
     * callbacks.
     */
    private void getGroupUsers() {
        dialog.show();
        YcGetBuild.get().url("https://api.group-app.example/api_group/user").addParams("gid", gId).addParams("type", friendNumTypes[friendNumPosition]).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                // Parses the body as RequestResult<FriendGson>; data.list becomes groupUsers,
                // replacing the previous full list.
                RequestResult<FriendGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<FriendGson>>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    groupUsers = requestResult.data.list;
                    if (groupUsers != null) {
                        userEntities.addAll(groupUsers);
                        // The status is read before initData so the adapter receives the current
                        // user's status along with the new rows.
                        isGroup();
                        groupUserAdapter.initData(userEntities, isGroup);
                        // Drops any earlier search text; if the watcher fires on this, empty text
                        // refills userEntities with all of groupUsers, so the list stays complete.
                        searchEd.setText("");
                    }
                }else if ("2000".equals(requestResult.ret)){
                    repeatLogin();
                } else
                    Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
            }
        }).Build();
    }

    // Takes the status of the current user from the first matching group member
    private void isGroup() {
        if (groupUsers != null && groupUsers.size() > 0) {
            for (UserEntity user : groupUsers) {
                // The first row whose uid equals the current user's wins; if none matches, isGroup
                // keeps its previous value.
                if (user.getUid().equals(uId)) {
                    isGroup = user.getStatus();
                    break;
                }
            }
        }
    }

    private void initLoadingDialog() {
        // Non-cancelable so a request cannot be dismissed by touch or back while it runs.
        dialog = new LoadingDialog.Builder(this).setMessage("加载中...")
                .setCancelable(false).setCancelOutside(false).create();
    }
    private void initFileLoadingDialog() {
        // Created lazily on the first test start; checkMusic later rewrites its message with
        // download progress.
        fileDialog = new LoadingDialog.Builder(this).setMessage("下载考试单词...")
                .setCancelable(false).setCancelOutside(false).create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first because getGroupUsers appends rather than replaces.
        userEntities.clear();
        getGroupUsers();
        getGroupTestQuestion();
    }

    @Override
    public void onClick(View v) {
        if (v == set) {
            // The settings menu is built once, from isJoin and isGroup at its first open; later
            // changes to either do not rebuild it.
            if (groupSetPopMenu == null) {
                String[] menus;
                // Items depend on join flag and status: status 3 gets four items including rename,
                // status 2 three, others two. Positions mean the same in every case: 0 join or
                // leave, 1 invite friends, 2 invite user, 3 rename.
                if (isJoin==0) menus = new String[]{"申请加入","邀请好友"};
                else {
                    if (isGroup == 3) menus = new String[]{"解散该群","邀请好友","邀请用户","修改群名称"};
                    else if (isGroup==2) menus = new String[]{"退出该群","邀请好友","邀请用户"};
                    else menus = new String[]{"退出该群","邀请好友"};
                }
                groupSetPopMenu = new QuestionPopMenu(getApplicationContext(),menus);
                groupSetPopMenu.setMenuCallBack(position -> {
                    groupSetPopMenu.initSeletePosition(-1);
                    if (position==0){
                        // With isJoin 0 position 0 sends a join request; otherwise the current
                        // user leaves with type 1, which finishes the screen on success.
                        if (isJoin==0) addGroupById(gId);
                        else exitGroup(uId,1);
                    }else if (position==1) {
                        Intent intent = new Intent(getApplicationContext(), AddGroupUserActivity.class);
                        intent.putExtra("gid",gId);
                        // The rows shown right now go to the next screen serialized as JSON under
                        // "list"; a search filter in effect narrows what is passed.
                        intent.putExtra("list", GsonUtils.objectToString(userEntities));
                        startActivity(intent);
                    } else if (position == 2) {
                        // Built once and reused; addGroup empties its input after a successful
                        // invite so it reopens blank.
                        if (addGroupForPhoneDialog == null) {
                            addGroupForPhoneDialog = new CenterDialogUtils(this, R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure}, new int[]{R.id.creat_group_dialog_name}, 4,R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入用户ID/手机号");
                            addGroupForPhoneDialog.setOnCenterItemClickListener((utils, view) -> {
                                if (view.getId() == R.id.creat_group_cancel) utils.dismiss();
                                else if (view.getId() == R.id.creat_group_sure) {
                                    String remark = utils.getText(0);
                                    // The input must be non-empty and pass Utils.isNum; otherwise
                                    // a toast appears and the dialog stays open for correction.
                                    if (TextUtils.isEmpty(remark)){
                                        L.t(getApplicationContext(),"手机号/用户ID不能为空");
                                        return;
                                    }
                                    if (!Utils.isNum(remark)){
                                        L.t(getApplicationContext(),"手机号/用户ID格式不正确");
                                        return;
                                    }
                                    utils.dismiss();
                                    addGroup(remark);
                                }
                            });
                        }
                        addGroupForPhoneDialog.show();
                    } else if (position == 3) {
                        if (editGroupNameDialog == null) {
                            editGroupNameDialog = new CenterDialogUtils(this, R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure}, new int[]{R.id.creat_group_dialog_name}, 4,R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入新的群名称");
                            editGroupNameDialog.setOnCenterItemClickListener((utils, view) -> {
                                if (view.getId() == R.id.creat_group_cancel) utils.dismiss();
                                else if (view.getId() == R.id.creat_group_sure) {
                                    String newName = utils.getText(0);
                                    if (TextUtils.isEmpty(newName)) {
                                        Toast.makeText(getApplicationContext(), "群名称不能为空", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Rejects a name equal to the current one; groupName itself
                                    // changes only after the server confirms in editGroupName.
                                    if (groupName.equals(newName)){
                                        Toast.makeText(getApplicationContext(), "群名称不能和前名称一样", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    editGroupName(newName);
                                    utils.dismiss();
                                }
                            });
                        }
                        editGroupNameDialog.show();
                    }
                });
                groupSetPopMenu.initSeletePosition(-1);
                // The content is measured here because its measured width is zero until a measure
                // pass, and offsetX below depends on it.
                groupSetPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(groupSetPopMenu.getWidth()), Utils.makeDropDownMeasureSpec(groupSetPopMenu.getHeight()));
            }
            // Aligns the popup's right edge with the anchor's: an anchor 200 px wide and content
            // measured at 150 px give offsetX 55, shown 5 px below the anchor at the end side.
            int offsetX = v.getWidth() - groupSetPopMenu.getContentView().getMeasuredWidth() + 5;
            PopupWindowCompat.showAsDropDown(groupSetPopMenu, v, offsetX, 5, Gravity.END);
        } else if (v == deleteBt) {
            // Built once; the listener reads userIds when confirmed, so it always acts on the
            // current selection.
            if (deleteMessage == null) {
                deleteMessage = new MessageDialog(this, "确定删除所选中的群成员吗", "消息确认", "取消", "删除");
                deleteMessage.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        // Joins the selected uids with commas and drops the last comma, e.g.
                        // {"12","34"} gives "12,34," then "12,34", in HashSet iteration order;
                        // this relies on userIds being non-empty, which holds while the delete bar
                        // is visible.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String uid : userIds) {
                            stringBuilder.append(uid).append(",");
                        }
                        stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));
                        // Type 0 marks removal of selected members, so exitGroup refreshes the
                        // list instead of closing the screen.
                        exitGroup(stringBuilder.toString(),0);
                    }
                    @Override
                    public void onCancelClick(int id) {
                    }
                });
            }
            deleteMessage.show();
        } else if (v == title) {
            // Built once; choosing a period stores it, clears the rows, tells the adapter the new
            // period and reloads members.
            if (friendNumPop == null) {
                friendNumPop = new QuestionPopMenu(this, menus);
                friendNumPop.setMenuCallBack(position -> {
                    friendNumPosition = position;
                    userEntities.clear();
                    groupUserAdapter.setFriendNumPosition(friendNumPosition);
                    getGroupUsers();
                });
                friendNumPop.getContentView().measure(Utils.makeDropDownMeasureSpec(friendNumPop.getWidth()), Utils.makeDropDownMeasureSpec(friendNumPop.getHeight()));
            }
            int offsetX = v.getWidth() - friendNumPop.getContentView().getMeasuredWidth() + 5;
            PopupWindowCompat.showAsDropDown(friendNumPop, v, offsetX, 5, Gravity.END);
        }else if (v == dragButton){
            // Only the first listed test is started; the button is visible only when
            // groupTestEntities has an entry, so index 0 exists when it is tapped.
            GroupTestEntity groupTestEntity = groupTestEntities.get(0);
            // A test whose nid is "17" is refused with a toast before anything is downloaded.
            if ("17".equals(groupTestEntity.nid)){
                L.t(getApplicationContext(),"日语暂不支持考试");
                return;
            }
            // Word lists are cached in SharedPreferences per user and course; null means nothing
            // is cached yet.
            List<CourseWordUtil> courseWordUtils = SharedPreferencesUtil.getCourseWordUtils(getApplicationContext(),uId,groupTestEntity.cid,2,QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
            if (fileDialog==null) initFileLoadingDialog();
            // When nothing is cached the words are downloaded and stored first and checkMusic runs
            // from the success callback; otherwise checkMusic runs at once.
            if (courseWordUtils == null){
                fileDialog.show();
                GetNewWordHttps getNewWordHttps = new GetNewWordHttps();
                getNewWordHttps.setWordLisntener(new InterfaceUtils.WordLisntener() {
                    @Override
                    public void onSuccess(List<CourseWordUtil> lessonsEntityList) {
                        // Iterates over a copy so removing entries whose getIsmp3() is 0 from the
                        // original list does not break the loop; only the remaining words are
                        // cached.
                        for (CourseWordUtil lessonsEntity : new ArrayList<>(lessonsEntityList)) if (lessonsEntity.getIsmp3()==0) lessonsEntityList.remove(lessonsEntity);
                        SharedPreferencesUtil.setCourseWordUtils(getApplicationContext(),GsonUtils.objectToString(lessonsEntityList),uId,groupTestEntity.cid,2,QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                        checkMusic(groupTestEntity);
                    }
                    @Override
                    public void onFail(String errno,String msg) {
                        // Code "2000" triggers repeatLogin, any other failure shows its message;
                        // the file dialog is dismissed in both cases.
                        if ("2000".equals(errno)) {
                            repeatLogin();
                        }else Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        fileDialog.dismiss();
                    }
                });
                getNewWordHttps.getWords(groupTestEntity.cid);
            }else checkMusic(groupTestEntity);
        }else if (v == admBt){
            // Built once; joins the selected uids the same way as the delete dialog and sends them
            // as one comma-separated list.
            if (admDialog == null) {
                admDialog = new MessageDialog(this, "所选择的群员将成为管理员", "提示", "取消", "确定");
                admDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String uid : userIds) {
                            stringBuilder.append(uid).append(",");
                        }
                        stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));
                        setAdm(stringBuilder.toString());
                    }
                    @Override
                    public void onCancelClick(int id) {
                    }
                });
            }
            admDialog.show();
        }
    }

    /**
     * Returns the same result as the system back key: finishType 0 with the member count and group
     * name.
     */
    public void OnBack(View v) {
        exitGroupUserActivity(0);
    }

    /**
     * Derives the local audio path from its URL: ".../a/lesson1.mp3" gives fileName "lesson1" and
     * saveFile "<user dir>down/_/<cid>/lesson1.mp3". The file is downloaded only when missing,
     * then the test starts; fileDialog is dismissed on error, on success and when the file already
     * exists.
     */
    private void checkMusic(GroupTestEntity groupTestEntity){
        String url = groupTestEntity.audio_url;
        String fileName = url.substring(url.lastIndexOf("/")+1,url.lastIndexOf("."));
        String fileDir = MusicUtil.getUserDir() + "down/" + "_" + "/" + groupTestEntity.cid;
        String saveFile = fileDir + "/" + fileName + ".mp3";
        File file = new File(saveFile);
        if (!file.exists()){
            OkHttpUtils.get().url(url).build().execute(new FileCallBack(fileDir, fileName+".mp3") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    fileDialog.dismiss();
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    // Shows download progress in the file dialog's message while the audio
                    // arrives.
                    fileDialog.setMessageText("下载考试音频"+progress*100/total+"%");
                }

                @Override
                public void onResponse(File response, int id) {
                    fileDialog.dismiss();
                    // The full saved file path is passed in the parameter named fileDir.
                    startToQuestion(groupTestEntity,saveFile,fileName);
                }
            });
        }else {
            fileDialog.dismiss();
            startToQuestion(groupTestEntity,saveFile,fileName);
        }
    }

    /**
     * Builds three comma lists of ten entries aligned by position: entry i of questionPids and
     * questionIds describe one question, and questionNames holds the name looked up for that pair
     * with nId. The first entry pairs getPIds()[1] with getQIds()[0], and the seventh pairs
     * getPIds()[0] with getQIds()[3].
     */
    private void startToQuestion(GroupTestEntity groupTestEntity,String fileDir,String fileName){
        String questionPids = Utils.getPIds()[1]+","+ Utils.getPIds()[1]+","+Utils.getPIds()[1]+","+Utils.getPIds()[1]+","+Utils.getPIds()[1]+","+Utils.getPIds()[1]+","+Utils.getPIds()[0]+","+Utils.getPIds()[0]+","+Utils.getPIds()[1]+","+Utils.getPIds()[1];
        String questionIds = Utils.getQIds()[0]+","+Utils.getQIds()[1]+","+Utils.getQIds()[2]+","+Utils.getQIds()[10]+","+Utils.getQIds()[4]+","+Utils.getQIds()[6]+","+Utils.getQIds()[3]+","+Utils.getQIds()[0]+","+Utils.getQIds()[9]+","+Utils.getQIds()[7];
        String questionNames = Utils.getQuestionName(Utils.getPIds()[1]+Utils.getQIds()[0],nId)+","+Utils.getQuestionName(Utils.getPIds()[1]+Utils.getQIds()[1],nId)+","+Utils.getQuestionName(Utils.getPIds()[1]+Utils.getQIds()[2],nId)+","+Utils.getQuestionName(Utils.getPIds()[1]+Utils.getQIds()[10],nId)+","+Utils.getQuestionName(Utils.getPIds()[1]+Utils.getQIds()[4],nId)+","+Utils.getQuestionName(Utils.getPIds()[1]+Utils.getQIds()[6],nId)+","+Utils.getQuestionName(Utils.getPIds()[0]+Utils.getQIds()[3],nId)+","+Utils.getQuestionName(Utils.getPIds()[0]+Utils.getQIds()[0],nId)+","+Utils.getQuestionName(Utils.getPIds()[1]+Utils.getQIds()[9],nId)+","+Utils.getQuestionName(Utils.getPIds()[1]+Utils.getQIds()[7],nId);
        // Hands the course id, file name, saved path, the test's urls, the three lists and the nid
        // to the question screen.
        StartIntentConfig.startQuestionGroupsActivity(getApplicationContext(),groupTestEntity.cid,fileName,fileDir,groupTestEntity.make_url,groupTestEntity.en_url,groupTestEntity.cn_url,groupTestEntity.comment_url,groupTestEntity.temp_url,questionNames,questionPids,questionIds,0,groupTestEntity.nid,2);
    }

    /**
     * Removes one or more uids from the group. Type 0 is removal of selected members: rows and
     * selection are cleared, the bar hidden and members reloaded. Type 1 is the current user
     * leaving: the screen finishes with finishType 1.
     */
    private void exitGroup(String uid,int type) {
        dialog.show();
        YcGetBuild.get().url("https://api.group-app.example/api_group/out").addParams("gid", gId).addParams("uid", uid).execute(new InterfaceUtil.GetBuildListener() {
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
                    if (type==0){
                        userEntities.clear();
                        userIds.clear();
                        initDeleteBg();
                        getGroupUsers();
                        L.t(getApplicationContext(),"删除成功");
                    }else exitGroupUserActivity(type);
                }else if ("2000".equals(requestResult.ret)){
                    repeatLogin();
                } else L.t(getApplicationContext(),requestResult.msg);
            }
        }).Build();
    }

    /**
     * Sends the comma-separated uids as "uids"; on success only the selection is cleared and
     * redrawn, while member statuses change on the screen at the next member load.
     */
    private void setAdm(String uid) {
        dialog.show();
        YcGetBuild.get().url("https://api.group-app.example/api_group/manage").addParams("gid", gId).addParams("uids", uid).execute(new InterfaceUtil.GetBuildListener() {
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
                    userIds.clear();
                    initDeleteBg();
                    groupUserAdapter.initIds(userIds);
                    L.t(getApplicationContext(),"设置管理员成功");
                }else if ("2000".equals(requestResult.ret)){
                    repeatLogin();
                } else L.t(getApplicationContext(),requestResult.msg);
            }
        }).Build();
    }

    /**
     * Sends the new name by POST; groupName and the title change only when ret is "0", so a failed
     * rename leaves the old name in place.
     */
    private void editGroupName(String name) {
        dialog.show();
        YcPostBuild.post().url("https://api.group-app.example/api_group/edit").addParams("gid", gId).addParams("name", name).execute(new InterfaceUtil.GetBuildListener() {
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
                    groupName = name;
                    title.setText(groupName);
                }else if ("2000".equals(requestResult.ret)){
                    repeatLogin();
                } else L.t(getApplicationContext(),requestResult.msg);
            }
        }).Build();
    }

    /**
     * Takes the entity before the request, so the remark lands on the same member object even if
     * the shown list is rebuilt meanwhile; groupUsers holds the same objects, so the search filter
     * sees the new remark too.
     */
    private void editGroupUserName(int index,String remake) {
        UserEntity userEntity = userEntities.get(index);
        String uid = userEntity.getUid();
        YcPostBuild.post().url("https://api.group-app.example/api_group/remark").addParams("gid", gId).addParams("uid", uid).addParams("remark",remake).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getApplicationContext(),getString(R.string.intent_error));
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    userEntity.setRemark(remake);
                    groupUserAdapter.initData(userEntities, isGroup);
                }else if ("2000".equals(requestResult.ret)){
                    repeatLogin();
                } else L.t(getApplicationContext(),requestResult.msg);
            }
        }).Build();
    }

    // An 11-digit input is treated as a mobile number, anything else as a user id
    private void addGroup(String phone){
        dialog.show();
        // Example: "12345678901" has 11 characters and goes to the mobile endpoint by POST, while
        // "10086" goes to the join endpoint as a uid by GET.
        if (phone.length()==11){
            YcPostBuild.post().url("https://api.group-app.example/api_group/mobile").addParams("gid", gId).addParams("mobile",phone).execute(new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.dismiss();
                    L.t(getApplicationContext(),getString(R.string.intent_error));
                }

                @Override
                public void onResponse(String response, int id) {
                    dialog.dismiss();
                    RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                    }.getType());
                    if (requestResult.ret.equals("0")) {
                        // Empties the reused dialog's input so the next invite starts blank.
                        if (addGroupForPhoneDialog!=null){
                            addGroupForPhoneDialog.dismiss();
                            addGroupForPhoneDialog.setText(0,"");
                        }
                        // Cleared before reloading because getGroupUsers appends, so the invited
                        // member appears without duplicating rows.
                        userEntities.clear();
                        getGroupUsers();
                        L.t(getApplicationContext(),"邀请成功");
                    }else if ("2000".equals(requestResult.ret)){
                        repeatLogin();
                    } else L.t(getApplicationContext(),requestResult.msg);
                }
            }).Build();
        }else {
            YcGetBuild.get().url("https://api.group-app.example/api_group/join").addParams("gid", gId).addParams("uid", phone).execute(new InterfaceUtil.GetBuildListener() {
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
                        if (addGroupForPhoneDialog!=null){
                            addGroupForPhoneDialog.dismiss();
                            addGroupForPhoneDialog.setText(0,"");
                        }
                        userEntities.clear();
                        getGroupUsers();
                        L.t(getApplicationContext(),"邀请成功");
                    }else if ("2000".equals(requestResult.ret)){
                        repeatLogin();
                    } else L.t(getApplicationContext(),requestResult.msg);
                }
            }).Build();
        }
    }

    /**
     * Controls the floating test button: shown only for a non-empty test list, hidden on a network
     * error or any ret other than "0" and "2000"; on "2000" the button keeps its state and
     * repeatLogin runs.
     */
    private void getGroupTestQuestion() {
        YcGetBuild.get().url("https://api.group-app.example/api_question/sharelistv2").addParams("gid", gId).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dragButton.setVisibility(View.GONE);
                L.t(getApplicationContext(),getString(R.string.intent_error));
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<GroupTestGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<GroupTestGson>>() {
                }.getType());
                if ("0".equals(requestResult.ret)) {
                    groupTestEntities = requestResult.data.list;
                    if (groupTestEntities!=null&&groupTestEntities.size()>0){
                        dragButton.setVisibility(View.VISIBLE);
                    }else dragButton.setVisibility(View.GONE);
                }else if ("2000".equals(requestResult.ret)){
                    repeatLogin();
                } else {
                    dragButton.setVisibility(View.GONE);
                    L.t(getApplicationContext(),requestResult.msg);
                }
            }
        }).Build();
    }
    /**
     * The result always carries groupId and finishType; for type 0 it also carries groupUserNum,
     * the current size of userEntities, and groupName, which includes any rename made here.
     */
    private void exitGroupUserActivity(int type){
        Intent intent = new Intent();
        if (type == 0) {
            int groupNum = userEntities != null ? userEntities.size() : 0;
            intent.putExtra("groupUserNum", groupNum);
            intent.putExtra("groupName", groupName);
        }
        intent.putExtra("groupId", gId);
        intent.putExtra("finishType",type);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        exitGroupUserActivity(0);
    }

    /**
     * Sends a join request with only the group id; success shows a toast and leaves the member
     * list and isJoin unchanged.
     */
    private void addGroupById(String gid){
        dialog.show();
        YcGetBuild.get().url("https://api.group-app.example/api_group/join").addParams("gid", gid).execute(new InterfaceUtil.GetBuildListener() {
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
                    Toast.makeText(getApplicationContext(), "已发送请求" , Toast.LENGTH_SHORT).show();
                }else if ("2000".equals(requestResult.ret)){
                    repeatLogin();
                } else Toast.makeText(getApplicationContext(), requestResult.msg , Toast.LENGTH_SHORT).show();
            }
        }).Build();
    }
}
