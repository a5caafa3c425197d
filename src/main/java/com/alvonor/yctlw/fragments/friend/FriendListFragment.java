/*
 * Shows a friend list that loads in pages and can be searched, with multi-select actions on the
 * selected friends and a badge counting pending friend messages. Friend rows and pending messages
 * come from the same FRIEND_LIST endpoint: state 1 returns friends a page at a time and state 2
 * returns messages. Refresh, load-more, search, resume and EventBus messages all go through
 * pageNumber and loadingMore, then call loadFriends. Its response either replaces or extends
 * allUsers. Row taps toggle uids in selectedUids, which drives the bottom action bar. Delete,
 * create group, rename and recommend each act on that selection and clear or reload the list when
 * the server answers with ret "0".
 */
package com.alvonor.yctlw.fragments.friend;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.AddRecommendBookActivity;
import com.alvonor.yctlw.adapter.GroupUserAdapter;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.fragments.BaseFragment;
import com.alvonor.yctlw.fragments.FriendFragment;
import com.alvonor.yctlw.gson.FriendGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.YcPostBuild;

import ext.app.core.ApiUrls;
import core.common.base.view.popup.FriendMessagePopup;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be hosted as a child of FriendFragment, because onAttach casts getParentFragment to that
 * type and the scan button calls into it.
 */
public class FriendListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used only by the scan click to start scanning.
     */
    private FriendFragment parentFragment;
    private RecyclerView recyclerView;
    private GroupUserAdapter adapter;
    /**
     * True only while the current request came from pull-up load-more; loadFriends then appends
     * the page and ends the load-more animation instead of the refresh one.
     */
    private boolean loadingMore;
    /**
     * Backing list of every friend loaded so far across pages; each update hands it to the adapter
     * again with setNewData.
     */
    private List<UserEntity> allUsers = new ArrayList<>();
    /**
     * Replaced by each successful message request; its size is the number shown on the badge.
     */
    private List<UserEntity> pendingMessages = new ArrayList<>();
    /**
     * Uids of the tapped rows in tap order, with no duplicates because a second tap removes the
     * uid; comma-joined for the delete, create group and recommend requests.
     */
    private List<String> selectedUids = new ArrayList<>();
    private ImageView scanView;
    private SmartRefreshLayout refreshLayout;
    private EditText searchEdit;
    public String currentUid;
    public String currentName;
    private String keyword = "";
    /**
     * Read from the application's user info once the view is created; when it is 1, the rename and
     * recommend actions can show for a single selection.
     */
    private int status;
    private ImageView messageView;
    private View topView;
    private ImageView numBadgeBg;
    private TextView msgNumView;
    private ConstraintLayout bottomBar;
    private TextView updateNicknameView;
    private TextView deleteUserView;
    private TextView addGroupView;
    private TextView recommendBookView;
    /**
     * Sent as the request's type parameter, picked by filterIndex.
     */
    private static final String[] FILTER_TYPES = new String[] {"all", "yesterday", "last_week", "last_month"};
    private static final int PAGE_SIZE = 25;
    /**
     * Shared instance handed out by getInstance; it lives as long as the class and is created at
     * most once per process.
     */
    private static FriendListFragment instance;
    private int pageNumber = 1;
    /**
     * Nothing in this class changes it, so requests send its default 0, the first entry of
     * FILTER_TYPES.
     */
    private int filterIndex;
    /**
     * Set by updateRealName to the row being renamed and read again in that request's callback to
     * store the new name.
     */
    private UserEntity currentUser;
    /**
     * The rename dialog is rebuilt on every click; the create-group dialog is built once and
     * reused.
     */
    private CenterDialogUtils updateNicknameDialog, createGroupDialog;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken in onAttach so the parent is known before any click can reach the scan handler.
        parentFragment = (FriendFragment) getParentFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        MusicApplication application = MusicApplication.the();
        // Paired with the unregister in onDestroyView; registering the same subscriber twice
        // without unregistering makes EventBus throw.
        EventBus.getDefault().register(this);
        if (application != null) {
            // Without an application instance status keeps its default 0, which keeps rename and
            // recommend hidden.
            status = application.getUserInfo().getStatus();
        }
        bindViews(view);
        initBaseLoadingDialog();
        // The first page loads here and again in onResume, which runs right after on first
        // display.
        loadFriends();
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(FragmentToChildFragmentMessage message){
        // Only messages of type 8 are handled; they restart the list at page 1 and refresh the
        // badge.
        if (message.type == 8) {
            resetAndReload();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops the selection, hides the action bar and clears the row
        // highlights, so no stale selection survives a return.
        selectedUids.clear();
        bottomBar.setVisibility(View.GONE);
        adapter.setSelectedUids(selectedUids);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen always reloads from page 1 in replace mode and refreshes the
        // message badge.
        pageNumber = 1;
        loadingMore = false;
        loadFriends();
        loadMessages(0);
    }

    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        scanView = (ImageView) v.findViewById(R.id.iv_scan);
        messageView = (ImageView) v.findViewById(R.id.iv_message);
        topView = v.findViewById(R.id.view_top);
        numBadgeBg = (ImageView) v.findViewById(R.id.iv_num_bg);
        msgNumView = (TextView) v.findViewById(R.id.tv_msg_num);
        bottomBar = (ConstraintLayout) v.findViewById(R.id.group_bottom);
        updateNicknameView = (TextView) v.findViewById(R.id.tv_update_nickname);
        deleteUserView = (TextView) v.findViewById(R.id.tv_delete_user);
        addGroupView = (TextView) v.findViewById(R.id.tv_add_group);
        recommendBookView = (TextView) v.findViewById(R.id.tv_recommend_book);
        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.group_swipe_refresh);
        searchEdit = (EditText) v.findViewById(R.id.friend_search);
        bindRefreshListeners();

        adapter = new GroupUserAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Each tap toggles the row's uid in or out of selectedUids, then updates the bar. Example:
        // tapping A, then B, then A again leaves just B selected and the bar stays visible.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                UserEntity entity = adapter.getData().get(position);
                if (selectedUids.contains(entity.getUid())){
                    selectedUids.remove(entity.getUid());
                }else{
                    selectedUids.add(entity.getUid());
                }
                // The bar is visible while at least one uid is selected. Rename and recommend show
                // only when status is 1 and exactly one uid is selected; delete and add group are
                // not hidden here.
                if (selectedUids.size()>0){
                    bottomBar.setVisibility(View.VISIBLE);
                    if (status == 1) {
                        if (selectedUids.size() > 1) {
                            updateNicknameView.setVisibility(View.GONE);
                            recommendBookView.setVisibility(View.GONE);
                        } else {
                            updateNicknameView.setVisibility(View.VISIBLE);
                            recommendBookView.setVisibility(View.VISIBLE);
                        }
                    }else {
                        updateNicknameView.setVisibility(View.GONE);
                        recommendBookView.setVisibility(View.GONE);
                    }
                }else{
                    bottomBar.setVisibility(View.GONE);
                }
                adapter.setSelectedUids(selectedUids);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke restarts at page 1 with an empty list and leaves load-more, so
                // the following load starts from scratch.
                keyword = s.toString();
                pageNumber = 1;
                loadingMore = false;
                allUsers.clear();
                loadFriends();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        updateNicknameView.setOnClickListener(this);
        deleteUserView.setOnClickListener(this);
        addGroupView.setOnClickListener(this);
        recommendBookView.setOnClickListener(this);
        scanView.setOnClickListener(this);
        messageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == updateNicknameView){
            if (updateNicknameDialog!=null){
                updateNicknameDialog.cancel();
                updateNicknameDialog = null;
            }
            // A new dialog is built for every rename click after any old one is cancelled;
            // confirming sends the text in its first input field to updateRealName.
            updateNicknameDialog = new CenterDialogUtils(getContext(), R.layout.creat_group_dialog
                    , new int[]{R.id.creat_group_cancel,R.id.creat_group_sure}
                    , new int[]{R.id.creat_group_dialog_name}
                    , 4,R.style.Theme_MyDialog,R.id.creat_group_title_name,"请输入备注名","");
            updateNicknameDialog.setOnCenterItemClickListener((utils, view) -> {
                if (view.getId() == R.id.creat_group_cancel) {
                    utils.dismiss();
                } else if (view.getId() == R.id.creat_group_sure) {
                    updateRealName(utils.getText(0));
                    utils.dismiss();
                }
            });
            updateNicknameDialog.show();
        }else if (v == deleteUserView){
            deleteSelectedUsers();
        }else if (v == addGroupView){
            showCreateGroupDialog();
        }else if (v.getId() == R.id.iv_scan){
            parentFragment.startScan();
        }else if (v.getId() == R.id.iv_message){
            loadMessages(1);
        }else if (v.getId() == R.id.tv_recommend_book) {

            StringBuilder builder = new StringBuilder();
            for (String uid : selectedUids) {
                builder.append(uid);
                builder.append(",");
            }
            // Joins the selected uids with commas and drops the trailing comma. Example: uids 7
            // and 9 become "7,9," and then "7,9".
            builder = new StringBuilder(builder.substring(0, builder.length() - 1));
            AddRecommendBookActivity.launch(getActivity(), -1, builder.toString(), 2);
        }
    }

    /**
     * loadingMore goes back to false here, so a pull-to-refresh switches loading from appending
     * back to replacing.
     */
    private void resetAndReload() {
        pageNumber = 1;
        loadingMore = false;
        loadFriends();
        // Calls loadMessages with type 0, which updates only the badge and shows no popup.
        loadMessages(0);
    }

    private void deleteSelectedUsers() {
        StringBuilder builder = new StringBuilder();
        for (String uid : selectedUids) {
            builder.append(uid);
            builder.append(",");
        }
        // Same comma join as recommend; the delete button sits in the bottom bar, which is shown
        // only while selectedUids is not empty.
        builder = new StringBuilder(builder.substring(0, builder.length() - 1));
        HashMap<String,Object> map = new HashMap<>();
        map.put("uid",builder.toString());
        YcPostBuild.post()
                .url(ApiUrls.DELETE_FRIEND, map)
                .execute(new InterfaceUtil.GetBuildListener(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult results = gson.fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        // On success the list restarts at page 1, is emptied and refetched, and
                        // the selection and bar are cleared so that no deleted uid stays selected.
                        if (results.ret.equals("0")){
                            Toast.makeText(getContext(),R.string.delete_success,Toast.LENGTH_SHORT).show();
                            pageNumber = 1;
                            allUsers.clear();
                            selectedUids.clear();
                            adapter.setSelectedUids(selectedUids);
                            bottomBar.setVisibility(View.GONE);
                            loadFriends();
                        }else if("2000".equals(results.ret)){
                            repeatLogin();
                        }else {
                            Toast.makeText(getContext(),results.msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    private void bindRefreshListeners() {
        // Pull-to-refresh resets paging; pull-up below switches to append mode and asks for the
        // next page.
        refreshLayout.setOnRefreshListener(layout -> {
            resetAndReload();
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // The page number goes up before the request, so the first load-more after a refresh
            // asks for page 2.
            loadingMore = true;
            pageNumber++;
            loadFriends();
            loadMessages(0);
        });
    }

    private void loadFriends() {
        // Holds the keyword this request was sent with; the response checks it against the current
        // text.
        final String requestKeyword = keyword;
        HashMap<String,Object> map = new HashMap<>();
        // State 1 asks for friends, with PAGE_SIZE rows per page and page number pageNumber; the
        // keyword is sent only when the search box is not empty.
        map.put("state", Integer.toString(1));
        map.put("type", FILTER_TYPES[filterIndex]);
        map.put("ps",String.valueOf(PAGE_SIZE));
        map.put("p",Integer.toString(pageNumber));
        if (!TextUtils.isEmpty(keyword)){
            map.put("keyword",keyword);
        }
        YcPostBuild.post()
                .url(ApiUrls.FRIEND_LIST, map)
                .execute(new InterfaceUtil.GetBuildListener(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<FriendGson> results = gson.fromJson(response, new TypeToken<RequestResult<FriendGson>>() {
                        }.getType());
                        // A reply for an older keyword is dropped, so a slow answer to a previous
                        // keystroke cannot overwrite rows for the text now typed.
                        if (!requestKeyword.equals(keyword)) {
                            return;
                        }
                        if (results.ret.equals("0")){
                            // During load-more an empty page leaves allUsers as it is, so a
                            // load-more past the end does not wipe rows already shown.
                            if (results.data.list == null || results.data.list.size()==0) {
                                if (!loadingMore) {
                                    allUsers.clear();
                                }
                                adapter.setNewData(allUsers);
                                refreshLayout.finishRefresh();
                            } else {
                                // A non-empty page is appended in load-more mode and replaces the
                                // list otherwise. Example: 25 rows shown and load-more returns 25,
                                // giving 50 rows.
                                if (loadingMore) {
                                    refreshLayout.finishLoadMore();
                                } else {
                                    allUsers.clear();
                                    refreshLayout.finishRefresh();
                                }
                                allUsers.addAll(results.data.list);
                                adapter.setNewData(allUsers);
                                // A page shorter than PAGE_SIZE means the server has no more rows.
                                // Example: page 2 returning 10 rows gives 35 rows in all and turns
                                // off further load-more.
                                if (results.data.list.size() < PAGE_SIZE) {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                            // Also catches a null or empty page, which the branch above did not
                            // mark as the end, so load-more stops after a blank page.
                            if (results.data.list == null || results.data.list.size() < PAGE_SIZE) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }else if("2000".equals(results.ret)){
                            repeatLogin();
                        }else {
                            // A failed load-more keeps the rows already shown; a failed refresh
                            // empties allUsers, and both end their animation in the failed state.
                            if (loadingMore) {
                                refreshLayout.finishLoadMore(false);
                            } else {
                                allUsers.clear();
                                refreshLayout.finishRefresh(false);
                            }
                        }
                    }
                }).Build();
    }

    /**
     * Fetches pending friend messages; with type 1 the message popup is shown as well.
     */
    private void loadMessages(int type) {
        HashMap<String,Object> map = new HashMap<>();
        // Same endpoint as the friend list, but state 2 asks for pending messages; only page 1 is
        // requested and no page size is sent.
        map.put("state", Integer.toString(2));
        map.put("type", FILTER_TYPES[filterIndex]);
        map.put("p",Integer.toString(1));
        YcPostBuild.post()
                .url(ApiUrls.FRIEND_LIST, map)
                .execute(new InterfaceUtil.GetBuildListener(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<FriendGson> results = gson.fromJson(response, new TypeToken<RequestResult<FriendGson>>() {
                        }.getType());
                        if (results.ret.equals("0")){
                            // A null list is treated as empty, so the badge hides instead of
                            // failing on the size check.
                            pendingMessages = results.data.list != null ? results.data.list : new ArrayList<>();
                            if (pendingMessages.size() > 0) {
                                numBadgeBg.setVisibility(View.VISIBLE);
                                msgNumView.setVisibility(View.VISIBLE);
                                msgNumView.setText("" + pendingMessages.size());
                                // The popup opens only for a click on the message icon (type 1)
                                // and is anchored below topView; the badge is updated whatever the
                                // type.
                                if (type == 1) {
                                    FriendMessagePopup dropDown = new FriendMessagePopup(getContext(),pendingMessages);
                                    dropDown.setOnMessageActionListener(new FriendMessagePopup.OnMessageActionListener() {
                                        @Override
                                        public void onMessageHandled() {
                                            // Handling a message refreshes just the badge, while
                                            // accepting a friend also reloads the list with the
                                            // current page number and mode.
                                            loadMessages(0);
                                        }

                                        @Override
                                        public void onFriendAdded() {
                                            loadFriends();
                                            loadMessages(0);
                                        }
                                    });
                                    dropDown.showAsDropDown(topView);

                                }
                            } else {
                                numBadgeBg.setVisibility(View.GONE);
                                msgNumView.setVisibility(View.GONE);
                                if (type == 1 && pendingMessages.size() == 0) {
                                    // A click on the message icon with no pending messages shows a
                                    // short notice in place of the popup.
                                    L.t(getContext(),getString(R.string.not_friend_message));
                                }
                            }
                        }else if("2000".equals(results.ret)){
                            repeatLogin();
                        }
                    }
                }).Build();
    }

    /**
     * Creates the fragment on the first call and returns that same object on every later call;
     * there is no locking around the check.
     */
    public static FriendListFragment getInstance(){
        if (instance ==null){
            instance = new FriendListFragment();
        }
        return instance;
    }

    private CenterDialogUtils createGroupDialog(){
        return new CenterDialogUtils(getActivity(), R.layout.creat_group_dialog
                , new int[]{R.id.creat_group_cancel,R.id.creat_group_sure}
                , new int[]{R.id.creat_group_dialog_name}
                , 4,R.style.Theme_MyDialog,R.id.creat_group_title_name,"请填写群名称");
    }

    private void showCreateGroupDialog(){
        // Built and given its listener on the first open only; later opens show the same dialog
        // again.
        if (createGroupDialog==null){
            createGroupDialog = createGroupDialog();
            createGroupDialog.setOnCenterItemClickListener((utils, view) -> {
                if (view.getId() == R.id.creat_group_cancel) {
                    utils.dismiss();
                } else if (view.getId() == R.id.creat_group_sure) {
                    String text = utils.getText(0);
                    // An empty name shows a toast and leaves the dialog open; a non-empty name
                    // closes it and sends the request.
                    if (!TextUtils.isEmpty(text)){
                        utils.dismiss();
                        createGroup(text);
                    }else {
                        Toast.makeText(getContext(),R.string.friend_tips_7,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        createGroupDialog.show();
    }

    private void createGroup(String name) {
        // Shows the loading dialog that initBaseLoadingDialog set up in onCreateView; both
        // callbacks below dismiss it.
        dialog.show();
        StringBuilder builder = new StringBuilder();
        for (String uid : selectedUids) {
            builder.append(uid);
            builder.append(",");
        }
        // Trims the trailing comma only when something was appended; with no selection the uid
        // parameter is sent as an empty string.
        if (builder.length() > 1) {
            builder = new StringBuilder(builder.substring(0, builder.length() - 1));
        }
        HashMap<String,Object> map = new HashMap<>();
        map.put("name",name);
        map.put("uid",builder.toString());

        YcPostBuild.post()
                .url(ApiUrls.CREATE_GROUP, map)
                .execute(new InterfaceUtil.GetBuildListener(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        Gson gson = new Gson();
                        RequestResult results = gson.fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        if (results.ret.equals("0")){
                            Toast.makeText(getContext(),R.string.create_success,Toast.LENGTH_SHORT).show();
                            // Success clears the selection and hides the bar, but the friend list
                            // is not reloaded.
                            selectedUids.clear();
                            adapter.setSelectedUids(selectedUids);
                            bottomBar.setVisibility(View.GONE);
                        }else if("2000".equals(results.ret)){
                            repeatLogin();
                        }else {
                            Toast.makeText(getContext(),results.msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    private void updateRealName(String nickname) {
        currentUser = null;
        // Finds the loaded row whose uid matches the first selected uid; the rename button shows
        // only when exactly one uid is selected, so that entry is the chosen row.
        for (UserEntity user:allUsers) {
            if (user.getUid().equals(selectedUids.get(0))){
                currentUser = user;
            }
        }
        // No request is sent when the selected uid is not among the loaded rows.
        if (currentUser == null){
            return;
        }
        String uid = currentUser.getUid();
        HashMap<String,Object> map = new HashMap<>();
        map.put("uid",uid);
        map.put("real_name",nickname);

        YcPostBuild.post()
                .url(ApiUrls.UPDATE_REAL_NAME, map)
                .execute(new InterfaceUtil.GetBuildListener(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult results = gson.fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        if (results.ret.equals("0")){
                            // Sets the new name on the stored row object and passes allUsers to
                            // the adapter again, so the row updates without refetching the list.
                            currentUser.setReal_name(nickname);
                            adapter.setNewData(allUsers);
                            Toast.makeText(getContext(),R.string.update_success,Toast.LENGTH_SHORT).show();
                        }else if("2000".equals(results.ret)){
                            repeatLogin();
                        }else {
                            Toast.makeText(getContext(),results.msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }
}
