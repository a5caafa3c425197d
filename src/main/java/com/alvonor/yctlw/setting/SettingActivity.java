/*
 * Builds a settings screen in code that shows the current user's nickname, ID, phone, grade and
 * VIP state, with a button that closes the screen.
 */
package com.alvonor.yctlw.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.dao.UserEntity;

/**
 * 设置：当前账号的信息（昵称、ID、年级、VIP）
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserEntity user = MusicApplication.the().getUserInfo();
        // With no user info it returns before building any view.
        if (user == null) {
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // These padding values are in pixels, not dp.
        root.setPadding(60, 60, 60, 60);
        Button backBt = new Button(this);
        backBt.setText("返回");
        backBt.setOnClickListener(v -> finish());
        root.addView(backBt);
        TextView infoTv = new TextView(this);
        infoTv.setGravity(Gravity.START);
        infoTv.setPadding(0, 40, 0, 0);
        // A missing phone or grade shows as empty; VIP shows yes only when isvip is "1", followed
        // by the end date in parentheses.
        infoTv.setText("昵称: " + user.getNickname()
                + "\nID: " + user.getUid()
                + "\n手机号: " + (user.getMobile() == null ? "" : user.getMobile())
                + "\n年级: " + (user.getGrade_name_new() == null ? "" : user.getGrade_name_new())
                + "\nVIP: " + ("1".equals(user.getIsvip()) ? "是 (" + user.getVipend() + ")" : "否"));
        root.addView(infoTv);
        setContentView(root);
    }
}
