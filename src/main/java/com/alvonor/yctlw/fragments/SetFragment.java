/*
 * Builds the user tab in code: a line showing the current user, then buttons to switch grade,
 * record (only when MusicApplication.isStudent is false) and open settings. Grade switching is
 * only requested, by broadcasting CLASS_CHOICE, and a later CLASS_CHANGE broadcast refreshes the
 * user line. A BIND_WX broadcast starts WeChat authorisation through the Umeng SDK, and the result
 * is submitted as a platform login. On success the locally stored user is marked as bound. Both
 * receivers live from onCreateView to onDestroyView.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.auth.AbstractAuthLogin;
import com.alvonor.yctlw.auth.AuthManager;
import com.alvonor.yctlw.auth.ResultCallback;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.utils.BroadcastActionUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.views.MessageDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 我的：当前用户、切换年级、录音、设置；接收绑定微信和年级改变的广播
 */
public class SetFragment extends Fragment {
    /**
     * 打开年级选择（NewHomeActivity收到后显示ClassDialog）
     */
    public static final String CLASS_CHOICE = "com.alvonor.yctlw.fragments.SetFragment.CLASS_CHOICE";
    /**
     * 年级或课本已改变（SendBroadcastUtil.sendChangeClassBroadcast）
     */
    public static final String CLASS_CHANGE = "com.alvonor.yctlw.fragments.SetFragment.CLASS_CHANGE";

    /**
     * Filled by showUser on every resume and on every CLASS_CHANGE broadcast.
     */
    private TextView userTv;
    /**
     * Created on first use and then reused, so its listener is attached only once.
     */
    private MessageDialog recordDialog;

    public static SetFragment newInstance() {
        return new SetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding values are raw pixels, so the on-screen spacing varies with screen density.
        root.setPadding(60, 120, 60, 60);
        userTv = new TextView(getContext());
        userTv.setGravity(Gravity.CENTER);
        userTv.setPadding(0, 0, 0, 40);
        root.addView(userTv);
        addItem(root, "切换年级", v -> getContext().sendBroadcast(new Intent(CLASS_CHOICE)));
        // When isStudent is true the recording entry is never added at all, rather than added and
        // hidden.
        if (!MusicApplication.isStudent) {
            addItem(root, "录音", v -> showRecordDialog());
        }
        addItem(root, "设置", v -> StartIntentConfig.startToSettingActivity(getContext()));
        // Registered here and unregistered in onDestroyView, so the pair follows the view's life.
        // Moving one call without the other leaves a receiver registered, or makes
        // unregisterReceiver throw IllegalArgumentException.
        getContext().registerReceiver(bindWxReceiver, new IntentFilter(BroadcastActionUtil.BIND_WX));
        getContext().registerReceiver(classChangeReceiver, new IntentFilter(CLASS_CHANGE));
        return root;
    }

    private void addItem(LinearLayout root, String name, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(name);
        button.setOnClickListener(listener);
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    /**
     * Reads the user held by the application, and leaves the text as it was when none is stored.
     * The grade line is added only when the grade name is non-empty, giving for example the
     * nickname, then "ID: 42", then the grade.
     */
    private void showUser() {
        UserEntity user = MusicApplication.the().getUserInfo();
        if (user != null) {
            userTv.setText(user.getNickname() + "\nID: " + user.getUid()
                    + (TextUtils.isEmpty(user.getGrade_name_new()) ? "" : "\n" + user.getGrade_name_new()));
        }
    }

    private void showRecordDialog() {
        if (recordDialog == null) {
            recordDialog = new MessageDialog(getContext(), "请选择录音类型", "录音", "日语", "英语");
            recordDialog.setOnSureClickListener(new RecordChoiceListener(this));
        }
        recordDialog.show();
    }

    /**
     * 年级改变后刷新当前用户
     */
    private BroadcastReceiver classChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUser();
        }
    };

    /**
     * 绑定微信：微信授权后把openid提交到当前账号
     */
    private BroadcastReceiver bindWxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only starts the WeChat profile request; the outcome arrives later in authListener.
            UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
        }
    };

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Uses openid when present and falls back to the uid entry, so a missing or empty
            // openid still leaves an id to submit.
            String openid = data.get("openid");
            if (TextUtils.isEmpty(openid)) {
                openid = data.get("uid");
            }
            AbstractAuthLogin.loginPlatform(openid, AuthManager.WX, data.get("iconurl"), data.get("name"),
                    data.get("unionid"), "android", new ResultCallback() {
                        @Override
                        public void loginSucc(UserEntity entity) {
                            // Marks the user held by the application, not the entity passed to
                            // this callback. It is saved with insertOrReplace, so the existing
                            // database row is overwritten rather than duplicated.
                            UserEntity user = MusicApplication.the().getUserInfo();
                            if (user != null) {
                                user.iswx = 1;
                                MusicApplication.the().getDaoSession().getUserEntityDao().insertOrReplace(user);
                            }
                            L.t(getContext(), "绑定成功");
                        }

                        @Override
                        public void loginFault() {
                            L.t(getContext(), "绑定失败");
                        }

                        @Override
                        public void auth() {
                        }
                    });
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            L.t(getContext(), "授权失败");
        }

        // A cancelled authorisation shows nothing and binds nothing.
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(bindWxReceiver);
        getContext().unregisterReceiver(classChangeReceiver);
    }
}
