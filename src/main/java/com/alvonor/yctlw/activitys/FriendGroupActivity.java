/*
 * Shows every group in the "group" intent extra. GsonUtils.stringToListBean turns that string back
 * into GroupUtil objects, which fill the grid through FriendDetailsGroupAdapter. Tapping a group
 * the user has joined opens its member screen.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.FriendDetailsGroupAdapter;
import com.alvonor.yctlw.utils.GroupUtil;
import com.alvonor.yctlw.utils.GsonUtils;

import java.util.List;

/**
 * 全部群
 */
public class FriendGroupActivity extends BaseActivity {

    private GridView gridView;
    private List<GroupUtil> groupUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_group);
        groupUtils = GsonUtils.stringToListBean(getIntent().getStringExtra("group"), GroupUtil.class);
        initView();
        FriendDetailsGroupAdapter adapter = new FriendDetailsGroupAdapter(groupUtils, getApplicationContext());
        gridView.setAdapter(adapter);
    }

    private void initView() {
        TextView tv = findViewById(R.id.base_title);
        tv.setText("加入的群");

        gridView = findViewById(R.id.friend_group_grid);

        // A tap opens GroupUserActivity with the group's gid, uid and name only when getIsjoin()
        // returns 1. Taps on any other item are ignored.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if(groupUtils.get(position).getIsjoin() == 1){
                Intent intent = new Intent(getApplicationContext(), GroupUserActivity.class);
                intent.putExtra("gId", groupUtils.get(position).getGid());
                intent.putExtra("uId", groupUtils.get(position).getUid());
                intent.putExtra("name", groupUtils.get(position).getName());
                startActivity(intent);
            }
        });
    }

    /**
     * Has the public void (View) form that a layout's android:onClick attribute needs, and closes
     * this screen.
     */
    public void OnBack(View view){
        finish();
    }
}
