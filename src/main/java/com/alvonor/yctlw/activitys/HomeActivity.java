/*
 * Hosts the main screen: five fragments in a swipeable pager kept in step with a bottom icon tab
 * bar, plus a double-press back exit and broadcast-driven actions. On creation it loads the
 * current user and either shows a privacy consent dialog, when the stored first-launch flag is
 * true, or goes straight to the permission check. Once permissions are settled, a one-second timer
 * may open a class picker. Confirming the picker leads to an optional promotion-code prompt and
 * then to a Wx binding prompt. A receiver registered in onCreate and unregistered in onDestroy
 * switches tabs, reopens the class picker or asks for a live number.
 */
package com.alvonor.yctlw.activitys;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.socialize.utils.ContextUtil;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.fragments.DataFragment;
import com.alvonor.yctlw.fragments.FriendFragment;
import com.alvonor.yctlw.fragments.GameFragment;
import com.alvonor.yctlw.fragments.HomeTransFragment;
import com.alvonor.yctlw.fragments.SetFragment;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SystemUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.ClassDialog;
import com.alvonor.yctlw.views.HomeViewPager;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;

import okhttp3.Call;

public class HomeActivity extends BaseActivity {
    //底部tab
    private CommonTabLayout commonTabLayout;
    private HomeViewPager viewPager;
    //是否退出中
    private boolean isWantExit;
    //底部tab页面
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * One entry per tab, built in onCreate in the same order as mFragments, so tab index i and
     * pager page i always refer to the same screen.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private UserEntity userEntity;
    /**
     * Preference key for the consent flag: when it reads true the consent dialog is shown, and
     * agreeing stores false so later launches go straight to checkPermission.
     */
    private final static String KEY = "HOME_TIP";
    private MessageDialog permissionDialog;
    private LoadingDialog dialog;
    private ClassDialog classDialog;
    private CenterDialogUtils toLiveDialog;
    /**
     * Holds the last non-empty number confirmed in the live dialog.
     */
    private String liveId;
    private CenterDialogUtils popCouponDialog;
    private MessageDialog checkBindWxMessageDialog;

    /**
     * Broadcast action that makes the receiver open the live-number dialog; public so other
     * classes can send it.
     */
    public static final String LIVE_NOTICE = "com.alvonor.yctlw.activitys.LIVE_NOTICE";

    /**
     * Requested together: if any one is missing, checkPermission asks for all four in a single
     * request.
     */
    private String requestPermissions[] = new String[]{

            //READ_EXTERNAL_STORAGE 是危险权限;(下载课程,听力缓存下载,微信分享等)
            Manifest.permission.READ_EXTERNAL_STORAGE,

             //WRITE_EXTERNAL_STORAGE 是危险权限;(下载课程,听力缓存下载,微信分享等)
             Manifest.permission.WRITE_EXTERNAL_STORAGE,

             //微信分享评测界面、写字评测界面、电子测试
             Manifest.permission.RECORD_AUDIO,

             //点数笔功能
             Manifest.permission.CAMERA

    };
    /**
     * Request code matched in onRequestPermissionsResult; results carrying other codes are ignored
     * there.
     */
    private static final int REQCODE_TAKE_READ = 10;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registered before the user null check, so the unregister in onDestroy always has a
        // matching registration even when onCreate returns early.
        registerMyReceiver();

        // Index-aligned with the fragment order added below: data, friend, game, trans, set.
        int[] mIconSelectIds = {
                R.drawable.tab_data_select, R.drawable.tab_friend_select,
                R.drawable.home_game_select,
                R.drawable.tab_trans_select, R.drawable.tab_set_select};
        int[] mIconUnselectIds = {
                R.drawable.tab_data_unselect, R.drawable.tab_friend_unselect,R.drawable.home_game_unselect,
                R.drawable.tab_trans_unselect, R.drawable.tab_set_unselect};
        userEntity = Utils.getApplicationUserEntity();
        // Without a user, no views, tabs, pages or permission flow are set up.
        if (userEntity == null) return;

        initView();
        initLoadingDialog();
        getUserAllScore(userEntity.getUid());
        for (int i = 0; i < mIconUnselectIds.length; i++) {
            // Each anonymous entry captures its own copy of the index, so entry 2 always returns
            // the game icons.
            final int index=i;
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public int getTabSelectedIcon() {
                    return mIconSelectIds[index];
                }

                @Override
                public int getTabUnselectedIcon() {
                    return mIconUnselectIds[index];
                }

                @Override
                public String getTabTitle() {
                    // Empty titles make the bar show icons only.
                    return "";
                }
            });
        }
        commonTabLayout.setTabData(mTabEntities);
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The keyboard is hidden before the page changes so it does not stay open over the
                // new tab.
                SystemUtil.hideInput(HomeActivity.this);
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Order must match the icon arrays because tab position is passed directly as pager
        // position.
        mFragments.add(DataFragment.newInstance(userEntity.getUid()));
        mFragments.add(FriendFragment.newInstance());
        mFragments.add(new GameFragment());
        mFragments.add(HomeTransFragment.newInstance(userEntity.getUid()));
        mFragments.add(SetFragment.newInstance());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance, so each page keeps the arguments it was created
                // with.
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors onTabSelect so a swipe also moves the highlighted tab.
                commonTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        boolean isFirst = SharedPreferencesUtil.getBoolean(getApplicationContext(), KEY);
        if (isFirst) {
            initPermissionDialog();
        } else {
            checkPermission();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result re-runs the check. A denial therefore asks again, unless a permission can no
        // longer be requested, in which case class setup starts without it.
        if (requestCode == REQCODE_TAKE_READ){
            boolean blocked = false;
            // Bounded by both arrays so a mismatched or empty result cannot index past either one.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                // A denied permission whose rationale is no longer shown counts as blocked; a
                // single such entry stops further requests.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, permissions[i])) {
                    blocked = true;
                    break;
                }
            }
            if (blocked)
                initClassCountDownTimer();
            else
                checkPermission();
        }
    }
    private void checkPermission() {
        boolean result = true;
        for (String requestPermission : requestPermissions) {
            // Example: with storage and audio granted but CAMERA missing, the loop stops at
            // CAMERA, result becomes false, and all four are requested again.
            if (ContextCompat.checkSelfPermission(HomeActivity.this, requestPermission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }

        if (result == false)
           ActivityCompat.requestPermissions(HomeActivity.this, requestPermissions, REQCODE_TAKE_READ);
        else
         //权限齐全后检测是否需要设置班级
         initClassCountDownTimer();
    }
    private void initPermissionDialog() {
        // Created once and reused; with outside touch and dismissal disabled, only its buttons
        // close it.
        if (permissionDialog == null) {
            permissionDialog = new MessageDialog(this, "亲爱的用户,为了使您能正常使用App的各项功能,我们需要采集必要的信息及部分手机权限,可点击用户协议与隐私政策查看或者在设置的帮助中心查看", "隐私保护提示", "不同意", "同意");
            permissionDialog.setTouchOutside(false);
            permissionDialog.setShowRank(true);
            permissionDialog.setTipText("用户协议与隐私政策");
            permissionDialog.setCanDismiss(false);
            permissionDialog.setTextGravity(Gravity.LEFT);
            permissionDialog.setOnRankClickListener(new MessageDialog.OnRankClickListener() {
                @Override
                public void onSureClick() {
                    permissionDialog.dismiss();
                    SharedPreferencesUtil.setBoolean(getApplicationContext(), KEY, false);
                    checkPermission();
                }

                @Override
                public void onCancelClick(int id) {
                    permissionDialog.dismiss();
                    // Declining consent closes this screen.
                    finish();
                }

                @Override
                public void onRankClick() {
                    // Opens the help page in a web screen while the consent dialog stays open
                    // behind it.
                    StartIntentConfig.startHtml5Activity(getApplicationContext(), getResources().getString(R.string.help_center), "http://www.learnapp.example/info/help");
                }
            });
        }
        permissionDialog.show();

    }

    private void initView() {
        commonTabLayout = (CommonTabLayout) findViewById(R.id.home_common_tab);
        viewPager = (HomeViewPager) findViewById(R.id.home_view_page);
        // A limit of 4 with five pages keeps every page's fragment alive once created, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
    }

    private void exitSystem() {
        // The exit broadcast goes out immediately and once more 800 ms later.
        SendBroadcastUtil.sendExitBroadcast(getApplicationContext());
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SendBroadcastUtil.sendExitBroadcast(getApplicationContext());
            }
        }, 800);
    }

    /**
     * Created on the main thread with the field, so its messages run there; what 1 clears the exit
     * flag and any other value shows the hint toast.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                isWantExit = false;
            } else {
                //toast
                L.t(getApplicationContext(), "再次点击返回键退出应用");
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isWantExit) {
                isWantExit = true;
                // Example: first press at 0 ms sets the flag, the toast shows at 100 ms and the
                // flag clears at 2000 ms; a second press before 2000 ms cancels both and exits.
                mHandler.sendEmptyMessageDelayed(1, (2 * 1000));
                mHandler.sendEmptyMessageDelayed(2, 100);
            } else {
                mHandler.removeMessages(1);
                mHandler.removeMessages(2);//关闭toast提示
                exitSystem();
            }
            // Both branches return without calling super, so the default back action never runs
            // for this key.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initClassCountDownTimer() {
        // Proceeds when the grade id is empty or "0", or when the CLASS_SET flag has not yet been
        // stored; a set grade with the flag stored skips the picker.
        if (userEntity != null && (TextUtils.isEmpty(userEntity.getGrade_id_new()) || "0".equals(userEntity.getGrade_id_new()) || !SharedPreferencesUtil.getYcwyVoidKey(getApplicationContext(), "CLASS_SET"))) {
            // One-second total with a one-second interval, so onTick does nothing and onFinish
            // delays the picker by about a second.
            CountDownTimer countDownTimer = new CountDownTimer(1000 * 1, 1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                }

                @Override
                public void onFinish() {

                    //设置班级
                    SharedPreferencesUtil.setYcwyVoidKey(getApplicationContext(), "CLASS_SET", true);
                    initClassDialog(userEntity.getGrade_id_new());

                }
            };
            countDownTimer.start();
        }
    }


    private void initClassDialog(String id) {
        // Created once and reused; the grade id is set on every call so the picker reflects the
        // user's current value.
        if (classDialog == null) {
            classDialog = new ClassDialog(this);
            classDialog.setOnButtonClickedListener(new ClassDialog.OnButtonClickedListener() {
                @Override
                public void onButtonConfirmed(String classNew, String name) {
                    // Blank choices leave the user's class unchanged, but the promotion-code step
                    // still runs either way.
                    if (!TextUtils.isEmpty(classNew) && !TextUtils.isEmpty(name)) {
                        userEntity.setGrade_id_new(classNew);
                        userEntity.setGrade_name_new(name);
                        SendBroadcastUtil.sendChangeClassBroadcast(getApplicationContext(), 1);
                    }
                    checkPop();//提交一个推广码,是否绑定微信
                }
            });
        }
        classDialog.setGradeId(id);
        classDialog.show();
    }


    //接收广播，刷新界面
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.fragments.DataFragment.FRIEND");
        intentFilter.addAction("com.alvonor.yctlw.fragments.SetFragment.CLASS_CHOICE");
        intentFilter.addAction(LIVE_NOTICE);//去直播

        registerReceiver(myReceiver, intentFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is assumed non-null since equals is called on it.
            String action = intent.getAction();
            if (action.equals("com.alvonor.yctlw.fragments.DataFragment.FRIEND")) {
                // Page 1 is FriendFragment.
                viewPager.setCurrentItem(1);
            } else if (action.equals("com.alvonor.yctlw.fragments.SetFragment.CLASS_CHOICE")) {

                initClassDialog(userEntity.getGrade_id_new());
            } else if (action.equals(HomeActivity.LIVE_NOTICE)) {
                if (toLiveDialog == null) {
                    // Same layout and ids as the promotion-code dialog, differing only in the hint
                    // text; built once and reused.
                    toLiveDialog = new CenterDialogUtils(HomeActivity.this, R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure}, new int[]{R.id.creat_group_dialog_name}, 4, R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入直播号");
                    toLiveDialog.setOnCenterItemClickListener(new CenterDialogUtils.OnCenterItemClickListener() {
                        @Override
                        public void OnCenterItemClick(CenterDialogUtils dialog, View view) {
                            if (view.getId() == R.id.creat_group_cancel) {
                                dialog.dismiss();
                            } else if (view.getId() == R.id.creat_group_sure) {
                                String s = dialog.getText(0);
                                // An empty entry shows a toast and returns, leaving the dialog
                                // open.
                                if (TextUtils.isEmpty(s)) {
                                    Toast.makeText(ContextUtil.getContext(), "直播号不能为空", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Only stores the number; this branch does not dismiss the dialog.
                                liveId = s;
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
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent && null != viewPager) {
            // Posting defers the page change until the pager's queued work runs; this uses the
            // intent passed in, since getIntent is not updated here.
            viewPager.post(() -> {
                // startType picks the page, defaulting to 0, the data tab.
                int type = intent.getIntExtra("startType", 0);
                viewPager.setCurrentItem(type);
                SendBroadcastUtil.sendChangeClassBroadcast(ContextUtil.getContext(), 2);
            });
        }
    }

    private void initLoadingDialog() {
        // Built once as a non-cancellable dialog that neither back nor an outside touch can close.
        dialog = new LoadingDialog.Builder(this).
                setMessage("加载中...").
                setCancelable(false).
                setCancelOutside(false).
                create();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Tells listeners the screen came back, passing 0.
        SendBroadcastUtil.sendActivityRestartBroadcast(getApplicationContext(), 0);
    }

    private void checkPop() {
        // The code prompt appears only when the user has no pop value and the app-wide showPop
        // flag is on; otherwise the chain goes straight to the Wx check.
        if (userEntity != null && TextUtils.isEmpty(userEntity.pop) && MusicApplication.showPop) {
            initCouponDialog();
        } else checkBindWx();
    }
    private void initCouponDialog() {
        if (popCouponDialog == null) {
            popCouponDialog = new CenterDialogUtils(HomeActivity.this, R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure}, new int[]{R.id.creat_group_dialog_name}, 4, R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入推广码");
            popCouponDialog.setOnCenterItemClickListener(new CenterDialogUtils.OnCenterItemClickListener() {
                @Override
                public void OnCenterItemClick(CenterDialogUtils dialog, View view) {
                    if (view.getId() == R.id.creat_group_cancel) {
                        dialog.dismiss();
                        // Cancelling skips the code but still continues to the Wx check.
                        checkBindWx();
                    } else if (view.getId() == R.id.creat_group_sure) {
                        String s = dialog.getText(0);
                        // An empty code shows a toast and keeps the dialog open without a request.
                        if (TextUtils.isEmpty(s)) {
                            Toast.makeText(ContextUtil.getContext(), "推广码不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        submitPop(s);
                    }
                }
            });
        }
        popCouponDialog.show();
    }

    private void submitPop(final String s) {
        // Sends the entered text as the "code" parameter; on error only a toast shows, leaving the
        // dialog open for another try.
        YcGetBuild.get().url("https://api.learnapp.example/api_user/pop").addParams("code", s).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getApplicationContext(), "提交失败");
            }

            @Override
            public void onResponse(String response, int id) {

                // Any response body counts as success; storing pop makes checkPop skip the prompt
                // for the rest of this session.
                popCouponDialog.dismiss();
                userEntity.pop = s;
                L.t(getApplicationContext(), "提交成功");
                checkBindWx();//提交推广码后,检测是否在绑定微信号
            }
        }).Build();
    }
    private void checkBindWx() {
        // Prompts only when iswx is 0 and the user has a mobile number; otherwise the chain ends
        // silently.
        if (userEntity != null && userEntity.iswx == 0 && !TextUtils.isEmpty(userEntity.getMobile())) {
            if (checkBindWxMessageDialog == null) {
                checkBindWxMessageDialog = new MessageDialog(this, "您还未绑定微信", "提示", "取消", "去绑定");
                checkBindWxMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        // Page 3 is HomeTransFragment, selected before the bind broadcast is sent.
                        viewPager.setCurrentItem(3);
                        SendBroadcastUtil.sendBindWxBroadcast(getApplicationContext());
                    }

                    @Override
                    public void onCancelClick(int id) {
                    }
                });
            }
            checkBindWxMessageDialog.show();
        }
    }
}
