package com.alvonor.yctlw.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.utils.SendBroadcastUtil;

/**
 * The settings panel of the music screen, built into the container it is given: the user's name,
 * grade and VIP state. updataView shows the stored user again (type 3: the profile was
 * reloaded); message 10 on handler comes after a VIP payment; doGradeSelect stores the grade
 * chosen in the grade screen.
 */
public class SettingView {

    /**
     * Message sent after a successful VIP payment.
     */
    private static final int MSG_PAY_SUCCESS = 10;

    private final Fragment fragment;

    private final TextView nicknameTv, gradeTv, vipTv;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAY_SUCCESS) {
                updataView(3);
            }
        }
    };

    public SettingView(Fragment fragment, ViewGroup container) {
        this.fragment = fragment;
        LinearLayout layout = new LinearLayout(container.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * container.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        nicknameTv = new TextView(container.getContext());
        gradeTv = new TextView(container.getContext());
        vipTv = new TextView(container.getContext());
        layout.addView(nicknameTv);
        layout.addView(gradeTv);
        layout.addView(vipTv);
        container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updataView(0);
    }

    /**
     * Shows the stored user again.
     */
    public void updataView(int type) {
        UserEntity user = MusicApplication.the().getUserInfo();
        if (user == null) {
            nicknameTv.setText("未登录");
            gradeTv.setText("");
            vipTv.setText("");
            return;
        }
        nicknameTv.setText(user.getNickname());
        gradeTv.setText(TextUtils.isEmpty(user.getGrade_name_new()) ? "未选择年级" : user.getGrade_name_new());
        vipTv.setText("1".equals(user.getIsvip()) ? "VIP" : "非VIP");
    }

    /**
     * Keeps the grade chosen in the grade screen and tells the other screens.
     */
    public void doGradeSelect(String classId, String className) {
        UserEntity user = MusicApplication.the().getUserInfo();
        if (user == null || TextUtils.isEmpty(classId) || TextUtils.isEmpty(className)) {
            return;
        }
        user.setGrade_id_new(classId);
        user.setGrade_name_new(className);
        MusicApplication.the().getDaoSession().getUserEntityDao().update(user);
        if (fragment.getContext() != null) {
            SendBroadcastUtil.sendChangeClassBroadcast(fragment.getContext(), 1);
        }
        updataView(3);
    }
}
