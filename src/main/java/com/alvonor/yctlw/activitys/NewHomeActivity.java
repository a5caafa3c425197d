/*
 * Hosts the home screen: a bottom tab bar with four icon-only tabs swaps four fragments in one
 * container by hiding and showing them, with tabPosition tracking the current one. After onCreate,
 * a one-second timer starts a chain of prompts. First comes class selection when needed, then a
 * promotion-code dialog, then a WeChat (wx) binding prompt. Each step hands on to the next, and
 * the last schedules an app version check two seconds later through popupHandler. A broadcast
 * receiver lets other screens switch tabs, reopen the class picker or ask for a live number. A
 * double back press within two seconds sends the exit broadcast, and permission and activity
 * results finish installing a downloaded APK.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.socialize.utils.ContextUtil;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.fragments.FriendFragment;
import com.alvonor.yctlw.fragments.GameFragment;
import com.alvonor.yctlw.fragments.HomeFragment;
import com.alvonor.yctlw.fragments.SetFragment;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.RequestCodeUtils;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SystemUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.ClassDialog;
import com.alvonor.yctlw.views.HomeViewPager;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 首页
 */

public class NewHomeActivity extends BaseActivity {
    private CommonTabLayout commonTabLayout;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private LoadingDialog dialog;
    private HomeViewPager viewPager;
    private FragmentManager fragmentManager;
    /**
     * Index of the fragment now shown; -1 means none yet, so the first tabFragment call hides
     * nothing.
     */
    private int tabPosition = -1;
    //保存的是否点击返回键的变量
    private boolean isWantExit;
    //定义自定义广播
    public static final String LIVE_NOTICE = "com.alvonor.yctlw.activitys.LIVE_NOTICE";
    /**
     * Drives the double-back exit: message 1 clears isWantExit after the two-second window, and
     * any other message (2, sent 100 ms after the first press) shows the "press again to exit"
     * toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                //延迟两秒未点击退出键，重置判断条件
                isWantExit = false;
            } else {
                L.t(getApplicationContext(), "再次点击返回键退出应用");
            }
        }
    };
    private ClassDialog classDialog;
    //用户实体
    private UserEntity userEntity;
    //自定义提示确定取消
    private CenterDialogUtils toLiveDialog;
    //推广码输入框
    private CenterDialogUtils popCouponDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registered before the user check below, so onDestroy, which always unregisters, has a
        // matching registration even when onCreate returns early.
        registerMyReceiver();
        fragmentManager = getSupportFragmentManager();
        // Both arrays are indexed by tab position and must stay in the same order as mFragments: 0
        // home, 1 friend, 2 game, 3 set.
        int[] mIconSelectIds = {R.drawable.tab_data_select, R.drawable.tab_friend_select, R.drawable.home_game_select, R.drawable.tab_set_select};
        int[] mIconUnselectIds = {R.drawable.tab_data_unselect, R.drawable.tab_friend_unselect, R.drawable.home_game_unselect, R.drawable.tab_set_unselect};
        userEntity = Utils.getApplicationUserEntity();
        // Without a user the screen stays empty: no views are looked up, no tabs or fragments are
        // built and the prompt timer never starts, so later code guards on commonTabLayout,
        // viewPager or userEntity.
        if (userEntity == null) {
            return;
        }
        //初始化view
        initView();
        initLoadingDialog();
        // Each anonymous tab entity captures its index in finalI; titles are empty, so only the
        // icons show.
        for (int i = 0; i < mIconUnselectIds.length; i++) {
            final int finalI = i;
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public int getTabSelectedIcon() {
                    return mIconSelectIds[finalI];
                }

                @Override
                public int getTabUnselectedIcon() {
                    return mIconUnselectIds[finalI];
                }

                @Override
                public String getTabTitle() {
                    return "";
                }
            });
        }
        commonTabLayout.setTabData(mTabEntities);
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                SystemUtil.hideInput(NewHomeActivity.this);
                tabFragment(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mFragments.add(HomeFragment.getInstance(userEntity.getUid(), userEntity.getNickname(), userEntity.gid));
        mFragments.add(FriendFragment.newInstance());
        mFragments.add(new GameFragment());
        mFragments.add(SetFragment.newInstance());
        // Drops any fragments the manager already holds, such as ones restored from saved state,
        // so only the new instances in mFragments end up in the container.
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        // Shows the home tab first; since tabPosition is -1, nothing is hidden and fragment 0 is
        // added.
        tabFragment(0);
        initClassCountDownTimer();
    }

    /**
     * Fragments are added once and then only hidden or shown, so each keeps its state across tab
     * switches. Example: moving from tab 0 to tab 2 hides fragment 0, then adds fragment 2 on its
     * first visit or shows it if the manager already has it. Selecting the current tab returns at
     * once.
     */
    private void tabFragment(int position) {
        if (position == tabPosition) {
            return;
        }
        if (tabPosition != -1) {
            fragmentManager.beginTransaction().hide(mFragments.get(tabPosition)).commit();
        }
        // The contains check decides between add and show, so a fragment is never added to the
        // container twice.
        if (fragmentManager.getFragments().contains(mFragments.get(position))) {
            fragmentManager.beginTransaction().show(mFragments.get(position)).commit();
        } else {
            fragmentManager.beginTransaction().add(R.id.home_fl, mFragments.get(position)).commit();
        }
        tabPosition = position;
    }

    /**
     * 初始化View
     */
    private void initView() {
        commonTabLayout = ((CommonTabLayout) findViewById(R.id.home_common_tab));
        viewPager = ((HomeViewPager) findViewById(R.id.home_view_page));
        viewPager.setOffscreenPageLimit(4);
    }

    /**
     * 退出系统
     */
    private void exitSystem() {
        //退出系统
        SendBroadcastUtil.sendExitBroadcast(getApplicationContext());
        //再次发送,在登陆页可以接收信息关闭
        new Handler().postDelayed(() -> {
            //退出系统
            SendBroadcastUtil.sendExitBroadcast(getApplicationContext());
        }, 800);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown; the app leaves only through exitSystem.
        // Example: presses at 0 s and 1.5 s exit, while a second press at 2.5 s finds isWantExit
        // already reset and starts a new window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断用户是否点击了返回键
            if (!isWantExit) {
                //没有点击返回键
                //设置用户点击了返回键
                isWantExit = true;
                mHandler.sendEmptyMessageDelayed(1, 2000);
                mHandler.sendEmptyMessageDelayed(2, 100);
            } else {
                //用户点击了返回键
                //移除延迟发送的msg
                mHandler.removeMessages(1);
                // Removing both pending messages keeps the reset and the toast from firing after
                // exit has begun.
                mHandler.removeMessages(2);
                exitSystem();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // userEntity is null only when onCreate returned early, and then no call is made.
        if (userEntity != null) {
            getUserAllScore(userEntity.getUid());
        }
    }

    /**
     * 初始化CountDownTimer
     */
    private void initClassCountDownTimer() {
        // One tick of one second, so only onFinish matters: it runs about a second after onCreate.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (userEntity != null) {
                    // An empty or "0" grade id always opens the class picker and sets CLASS_SET. A
                    // set grade opens it only if CLASS_SET is still false, so a user with a grade
                    // sees it once per stored flag. When the picker is skipped, broadcast 3 goes
                    // out and the version check is scheduled directly, bypassing checkPop.
                    if (TextUtils.isEmpty(userEntity.getGrade_id_new()) || "0".equals(userEntity.getGrade_id_new())) {
                        SharedPreferencesUtil.setYcwyVoidKey(getApplicationContext(), "CLASS_SET", true);
                        initClassDialog(userEntity.getGrade_id_new());
                    } else {
                        if (SharedPreferencesUtil.getYcwyVoidKey(getApplicationContext(), "CLASS_SET")) {
                            SendBroadcastUtil.sendChangeClassBroadcast(getApplicationContext(), 3);
                            popupHandler.sendEmptyMessageDelayed(0, 2000);
                        } else {
                            SharedPreferencesUtil.setYcwyVoidKey(getApplicationContext(), "CLASS_SET", true);
                            initClassDialog(userEntity.getGrade_id_new());
                        }
                    }
                } else {
                    SendBroadcastUtil.sendChangeClassBroadcast(getApplicationContext(), 3);
                    popupHandler.sendEmptyMessageDelayed(0, 2000);
                }
            }
        }.start();
    }

    /**
     * 显示切换班级选择器
     */
    private void initClassDialog(String gradeId) {
        // The dialog and its listener are made once and reused; only the highlighted grade id is
        // updated before each show.
        if (classDialog == null) {
            classDialog = new ClassDialog(this);  //创建不同等级班级选择dialog
            classDialog.setOnButtonClickedListener((gradeIdNew, gradeNameNew) -> {
                // The entity and the per-user key (for uid 42, "USER_CHANGE_CLASS_KEY42") change
                // only when both id and name come back non-empty. checkPop runs either way, so the
                // prompt chain goes on even if nothing was picked.
                if (!TextUtils.isEmpty(gradeIdNew) && !TextUtils.isEmpty(gradeNameNew)) {
                    //修改userEntity数据
                    userEntity.setGrade_id_new(gradeIdNew); //修改年级id字段
                    userEntity.setGrade_name_new(gradeNameNew); //修改年级名字字段
                    //修改用户切换班级记录
                    SharedPreferencesUtil.setBoolean(ContextUtil.getContext(), "USER_CHANGE_CLASS_KEY" + userEntity.getUid(), true);
                }
                checkPop();
            });
        }
        classDialog.setGradeId(gradeId);  //将年级id传到dialog中，用来班级选择高亮
        classDialog.show();
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvonor.yctlw.fragments.DataFragment.FRIEND"); //添加好友
        filter.addAction("com.alvonor.yctlw.fragments.SetFragment.CLASS_CHOICE"); //班级选择
        filter.addAction(LIVE_NOTICE);
        registerReceiver(myReceiver, filter);
    }

    /**
     * 自定义广播
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // commonTabLayout is null when onCreate returned early, and then the friend broadcast
            // is ignored.
            if (intent.getAction().equals("com.alvonor.yctlw.fragments.DataFragment.FRIEND")) {
                //跳转到好友界面
                if (commonTabLayout != null) {
                    commonTabLayout.setCurrentTab(1);
                    tabFragment(1);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.SetFragment.CLASS_CHOICE")) {
                //自定义广播, 点击切换年级按钮出现dialog
                initClassDialog(userEntity.getGrade_id_new());
            } else if (intent.getAction().equals(LIVE_NOTICE)) {
                // Built once on the first live notice and reused; it shares the layout of the
                // promotion-code dialog with a different title. Cancel dismisses it, and confirm
                // with empty input shows a toast.
                if (toLiveDialog == null) {
                    toLiveDialog = new CenterDialogUtils(NewHomeActivity.this, R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure}, new int[]{R.id.creat_group_dialog_name}, 4, R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入直播号");
                    toLiveDialog.setOnCenterItemClickListener((centerDialog, view) -> {
                        if (view.getId() == R.id.creat_group_cancel) {
                            centerDialog.dismiss();
                        } else if (view.getId() == R.id.creat_group_sure) {
                            if (TextUtils.isEmpty(centerDialog.getText(0))) {
                                Toast.makeText(ContextUtil.getContext(), "直播号不能为空", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                toLiveDialog.show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made at the start of onCreate.
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("用户ID=onNewIntent" + (userEntity != null ? userEntity.getUid() : null));
        // The tab switch is posted to viewPager so it runs on the main thread after pending view
        // work; viewPager is null when onCreate returned early. A missing startType extra falls
        // back to 0, the home tab, and broadcast code 4 follows each switch.
        if (intent != null && viewPager != null) {
            viewPager.post(() -> {
                int startType = intent.getIntExtra("startType", 0); //获取那个fragment的
                commonTabLayout.setCurrentTab(startType);
                tabFragment(startType);
                SendBroadcastUtil.sendChangeClassBroadcast(ContextUtil.getContext(), 4);
            });
        }
    }

    /**
     * 加载loading
     */
    private void initLoadingDialog() {
        // Created once, with both back-press and outside-touch cancel turned off.
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sent with code 0 each time the activity comes back from the stopped state.
        SendBroadcastUtil.sendActivityRestartBroadcast(getApplicationContext(), 0);
    }

    /**
     * 检查是否需要弹窗
     */
    private void checkPop() {
        // The promotion-code dialog appears only when the user has no pop value and
        // MusicApplication.showPop is set; otherwise the chain goes straight to the WeChat check.
        if (userEntity != null && TextUtils.isEmpty(userEntity.pop) && MusicApplication.showPop) {
            initCouponDialog();
        } else {
            checkBindWx();
        }
    }

    /**
     * Cancel and a successful submit both continue to checkBindWx; empty input keeps the dialog
     * open with a toast.
     */
    private void initCouponDialog() {
        if (popCouponDialog == null) {
            popCouponDialog = new CenterDialogUtils(this, R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure}, new int[]{R.id.creat_group_dialog_name}, 4, R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入推广码");
            popCouponDialog.setOnCenterItemClickListener((centerDialog, view) -> {
                if (view.getId() == R.id.creat_group_cancel) {
                    centerDialog.dismiss();
                    checkBindWx();
                } else if (view.getId() == R.id.creat_group_sure) {
                    String text = centerDialog.getText(0);
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(ContextUtil.getContext(), "推广码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        submitPop(text);
                    }
                }
            });
        }
        popCouponDialog.show();
    }

    private void submitPop(final String pop) {
        // Sends the entered text as the "code" parameter.
        YcGetBuild.get().url("https://api.service.example/api_user/pop").addParams("code", pop).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // On failure the dialog stays open, so the code can be entered again.
                L.t(getApplicationContext(), "提交失败");
            }

            @Override
            public void onResponse(String response, int i) {
                popCouponDialog.dismiss();
                // Storing pop on the entity means a later checkPop skips the coupon dialog for
                // this user.
                userEntity.pop = pop;
                L.t(getApplicationContext(), "提交成功");
                checkBindWx();
            }
        }).Build();
    }

    private MessageDialog checkBindWxMessageDialog;

    private void checkBindWx() {
        // The prompt shows only when iswx is 0 and a mobile number is present; other users get
        // broadcast 7 instead.
        if (userEntity != null && userEntity.iswx == 0 && !TextUtils.isEmpty(userEntity.getMobile())) {
            //如果没有绑定微信，弹出提示框
            if (checkBindWxMessageDialog == null) {
                checkBindWxMessageDialog = new MessageDialog(this, "您还未绑定微信", "提示", "取消", "去绑定");
                // Confirm switches to tab 3 (SetFragment) and sends the bind broadcast plus code
                // 5; cancel sends code 6.
                checkBindWxMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        //切换到我的页面
                        commonTabLayout.setCurrentTab(3);
                        tabFragment(3);
                        //发送绑定微信广播
                        SendBroadcastUtil.sendBindWxBroadcast(getApplicationContext());
                        SendBroadcastUtil.sendChangeClassBroadcast(getApplicationContext(), 5);
                    }

                    @Override
                    public void onCancelClick(int type) {
                        //如果没有绑定微信点击取消
                        SendBroadcastUtil.sendChangeClassBroadcast(getApplicationContext(), 6);
                    }
                });
            }
            checkBindWxMessageDialog.show();
        } else {
            //1.已经绑定微信直接发广播 2.判断如果是游客也不应该弹
            SendBroadcastUtil.sendChangeClassBroadcast(getApplicationContext(), 7);
        }
        // Scheduled on every path, whether or not a prompt was shown, so the version check runs
        // two seconds after this step.
        popupHandler.sendEmptyMessageDelayed(0, 2000);
    }

    //检查应用版本
    private Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled. The check is skipped when
            // MusicApplication.showRecordAudio or isDevelopment is set; otherwise it passes "6"
            // when MusicApplication.isPad and "5" elsewhere to Utils.checkAppVersion.
            if (msg.what == 0) {
                if (!MusicApplication.showRecordAudio && !MusicApplication.isDevelopment) {
                    if (MusicApplication.isPad) {
                        Utils.checkAppVersion(NewHomeActivity.this, "6");
                    } else {
                        Utils.checkAppVersion(NewHomeActivity.this, "5");
                    }
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted permission installs the file at the user dir plus "/apk/download.apk". A
        // refusal opens the unknown-sources settings screen, whose result returns to
        // onActivityResult under GET_UNKNOWN_APP_SOURCES.
        if (requestCode == RequestCodeUtils.INSTALL_APK_REQUESTCODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户允许改权限
                Utils.install(MusicUtil.getUserDir() + "/apk/download.apk", getApplicationContext());
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent, RequestCodeUtils.GET_UNKNOWN_APP_SOURCES);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // canRequestPackageInstalls exists from API 26 (Android O), so both branches check the
        // version; below it nothing happens here.
        if (requestCode == RequestCodeUtils.GET_UNKNOWN_APP_SOURCES) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    Utils.install(MusicUtil.getUserDir() + "/apk/download.apk", getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), "权限不足,无法升级", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == RequestCodeUtils.INSTALL_APK_REQUESTCODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    Utils.install(MusicUtil.getUserDir() + "/apk/download.apk", getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), "权限不足,无法升级", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
