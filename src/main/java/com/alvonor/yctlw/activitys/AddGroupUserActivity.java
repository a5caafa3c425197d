/*
 * Screen for inviting friends into a group: it pages through the user's friend list, lets the user
 * tick friends, and sends the ticked ids to the group join endpoint. The group id and the current
 * members, as JSON, come from the launching intent, and current members cannot be toggled. The
 * ticked ids live in one set shared by the list taps, the adapter that draws the ticks and the
 * done button, whose label and enabled state follow the set's size. Pull-to-refresh reloads page 1
 * and load-more fetches the next page, both through getUsers.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.FriendAdapter;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.FriendGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

public class AddGroupUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page size sent with every friend-list request.
     */
    private static final int ps = 25;

    private String gId;
    private Button addBt;
    private SwipeRefreshView swipeRefreshView;
    private ListView listView;

    /**
     * Current page, 1-based; refresh resets it to 1 and load-more advances it before calling
     * getUsers.
     */
    private int p = 1;
    /**
     * Uids the user has ticked; being a set, it holds each uid once however often it is toggled.
     */
    private HashSet<String> ids = new HashSet<String>();
    private FriendAdapter adapter;
    private List<UserEntity> userUtils = new ArrayList<UserEntity>();
    private LoadingDialog dialog;
    /**
     * Existing group members parsed from the list extra; may be null, which the item click handler
     * checks.
     */
    private List<UserEntity> oldUserUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_user);
        gId = getIntent().getStringExtra("gid");
        String outBoys = getIntent().getStringExtra("list");
        // Parsed before the views are set up so the click handler can exclude members from the
        // very first tap.
        oldUserUtils = GsonUtils.stringToListBean(outBoys, UserEntity.class);
        initLoadingDialog();
        initView();
        // Must run after initView, since setting the click listener there makes the button
        // clickable; this puts it back to disabled, reading 完成(0), while nothing is ticked.
        initAddBtBg();
        setSwipeRefreshViewListener();
        // The adapter gets the same ids set the click handler changes, and initIds is called after
        // each toggle so the ticks redraw.
        adapter = new FriendAdapter(userUtils, this.getApplicationContext(),ids,1,-1);
        listView.setAdapter(adapter);
        getUsers();
    }

    private void initView()
    {
        TextView textView = (TextView) findViewById(R.id.base_title);
        textView.setText("邀请好友");
        addBt = (Button) findViewById(R.id.add_group_user_bt);
        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.add_group_user_swipe);
        listView = (ListView) findViewById(R.id.add_group_user_list_view);

        addBt.setOnClickListener(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter's item for a row is that friend's uid string.
            String uid = (String) adapter.getItem(position);
            // Users already in the group cannot be toggled
            if(oldUserUtils != null)
            {
                for(UserEntity entity : oldUserUtils)
                {
                    if(entity.getUid().equals(uid))
                    {
                        return;
                    }
                }
            }
            // A ticked uid is removed and an unticked one added, then the ticks and the button are
            // refreshed.
            if(ids.contains(uid))
            {
                ids.remove(uid);
            }
            else
            {
                ids.add(uid);
            }
            adapter.initIds(ids);
            initAddBtBg();
        });
    }

    private void initLoadingDialog()
    {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    public void OnBack(View view)
    {
        finish();
    }

    private void initAddBtBg()
    {
        // The button is enabled only with at least one selection, which onClick relies on to trim
        // its trailing comma.
        if(ids.size() > 0)
        {
            addBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.title_bar_bg_color));
            addBt.setClickable(true);
        }
        else
        {
            addBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.text_gray9));
            addBt.setClickable(false);
        }
        addBt.setText(String.valueOf("完成(" + ids.size() + ")"));
    }

    private void getUsers()
    {
        dialog.show();
        YcGetBuild.get()
                .url("https://api.app-service.example/api_friend/list")
                .addParams("state", Integer.toString(1))
                .addParams("p", Integer.toString(p))
                .addParams("ps", Integer.toString(ps))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        // Undoes the load-more increment so a retry asks for the same page again;
                        // page 1 is never lowered below 1.
                        if(p > 1) p--;
                        Toast.makeText(AddGroupUserActivity.this.getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        Gson gson = new Gson();
                        RequestResult<FriendGson> result = gson.fromJson(response, new TypeToken<RequestResult<FriendGson>>() {}.getType());
                        if(result.ret.equals("0"))
                        {
                            // An empty page keeps the current list; past page 1 it means there are
                            // no more friends, and the user is told this is the last page.
                            if(result.data.list == null || result.data.list.size() == 0)
                            {
                                if(p != 1)
                                {
                                    Toast.makeText(AddGroupUserActivity.this.getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                // A successful page-1 load replaces the list, so a refresh does
                                // not append duplicates; later pages are appended.
                                if(p == 1 && userUtils.size() > 0)
                                {
                                    userUtils.clear();
                                }
                                userUtils.addAll(result.data.list);
                                adapter.initData(userUtils);
                            }
                        }
                        else if(result.ret.equals("2000"))
                        {
                            // Code 2000 is handed to repeatLogin from the base activity instead of
                            // showing a message.
                            repeatLogin();
                        }
                        else
                        {
                            Toast.makeText(AddGroupUserActivity.this.getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    private void setSwipeRefreshViewListener()
    {
        swipeRefreshView.setOnRefreshListener(() -> {
            p = 1;
            getUsers();
        });
        swipeRefreshView.setOnLoadListener(() -> {
            p++;
            getUsers();
        });
    }

    @Override
    public void onClick(View v)
    {
        if(v == addBt)
        {
            // Joins the selected uids with commas and drops the last comma, e.g. {"12","7"} gives
            // "12,7," then "12,7"; the order follows the set's iteration and is not fixed. At
            // least one id is needed, or the trim would be given a negative end.
            StringBuilder sb = new StringBuilder();
            Iterator<String> ite = ids.iterator();
            while(ite.hasNext())
            {
                String e = ite.next();
                sb.append(e);
                sb.append(",");
            }
            sb = new StringBuilder(sb.substring(0, sb.length() - 1));
            addGroup(sb.toString());
        }
    }

    /**
     * Sends the comma-joined uids and the group id in one join request; success toasts and closes
     * the screen, 2000 goes to repeatLogin, and any other ret shows the server's msg.
     */
    private void addGroup(String uid)
    {
        dialog.show();
        YcGetBuild.get()
                .url("https://api.app-service.example/api_group/join")
                .addParams("gid", gId)
                .addParams("uid", uid)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(AddGroupUserActivity.this.getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        Gson gson = new Gson();
                        RequestResult result = gson.fromJson(response, new TypeToken<RequestResult>()
                        {
                        }.getType());
                        if(result.ret.equals("0"))
                        {
                            Toast.makeText(AddGroupUserActivity.this.getApplicationContext(), "邀请成功", Toast.LENGTH_SHORT).show();
                            AddGroupUserActivity.this.finish();
                        }
                        else if(result.ret.equals("2000"))
                        {
                            repeatLogin();
                        }
                        else
                        {
                            Toast.makeText(AddGroupUserActivity.this.getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }
}
