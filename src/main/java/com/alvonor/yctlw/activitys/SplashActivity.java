/*
 * Picks the first screen. It looks up the saved current user id and loads the matching UserEntity
 * from the database into MusicApplication. It then starts home if a user is loaded, or login
 * otherwise, and finishes itself so Back does not return here.
 */
package com.alvonor.yctlw.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.dao.UserEntityDao;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.UserUtil;

import java.util.List;

/**
 * 启动页：读取已保存的用户，有则进入首页，否则进入登录页。
 * Not a BaseActivity: BaseActivity sends every screen back here while no user is loaded.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicApplication application = MusicApplication.the();
        String uid = UserUtil.getCurrentUserId(getApplicationContext());
        if (!TextUtils.isEmpty(uid)) {
            List<UserEntity> list = application.getDaoSession().getUserEntityDao().queryBuilder()
                    .where(UserEntityDao.Properties.Uid.eq(uid)).build().list();
            if (list != null && !list.isEmpty()) {
                // If more than one row has the id, the first is used.
                application.setUserInfo(list.get(0));
            }
        }
        // Also true when a user was already loaded before this screen, even if no id is saved.
        if (application.getUserInfo() != null) {
            StartIntentConfig.startToHomeActivity(this);
        } else {
            StartIntentConfig.startToLoginActivity(this);
        }
        finish();
    }
}
