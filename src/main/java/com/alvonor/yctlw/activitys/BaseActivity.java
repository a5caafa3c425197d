/*
 * Base class for the app's screens: on creation it falls back to the splash screen when the
 * application holds no user, and on each resume it registers a receiver that closes the screen on
 * the exit broadcast. Subclass fields switch on extra resume work: baseType 2 fetches a one-time
 * exam reminder, and checkFileNumType counts cached files and offers a cleanup at 200 or more.
 * Replies with ret "2000" lead to repeatLogin, which clears the stored session and either opens
 * login or sends the exit broadcast. It also provides fragment switching, a loading dialog and a
 * fast-click check.
 */
package com.alvonor.yctlw.activitys;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.ExamEntity;
import com.alvonor.yctlw.entity.FriendDetailsEntity;
import com.alvonor.yctlw.gson.ExamEntityGson;
import com.alvonor.yctlw.gson.FriendDetailsGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.https.FileDeleteAsyncTask;
import com.alvonor.yctlw.https.FileNumAsyncTask;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.UserUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

/**
 * 基础类
 */

public abstract class BaseActivity extends FragmentActivity {
    /**
     * When true, each resume counts the files under the user's lrc and down directories; a count
     * still running is cancelled in onPause.
     */
    public boolean checkFileNumType;
    /**
     * Read on resume and on the exit broadcast: 2 turns on the exam check, and 3 keeps the screen
     * open when the exit broadcast arrives.
     */
    public int baseType;

    private MessageDialog deleteDialog;

    /**
     * Latest count task; a new one is created on every resume where checkFileNumType is true.
     */
    private FileNumAsyncTask task;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user loaded, every open screen is told to exit and the splash screen is opened.
        // finish() does not end the subclass's onCreate, which keeps running after this returns.
        if (MusicApplication.the().userInfo == null) {
            LogUtil.d("触发类=" + getClass().getName());
            SendBroadcastUtil.sendExitBroadcast(getApplicationContext());
            startActivity(new Intent(BaseActivity.this, SplashActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Registered on each resume; the registerReceiver flag records that a registration took
        // place so that onDestroy only unregisters when one did.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.EXIT_ACTION");
        registerReceiver(broadcastReceiver, intentFilter);
        registerReceiver = true;
        //检查考试
        if (!SharedPreferencesUtil.getAppExam(getApplicationContext()) && baseType == 2) {
            getExam();
        }
        //统计缓存文件数量
        if (checkFileNumType) {
            List<String> stringList = new ArrayList<>();
            stringList.add(MusicUtil.getUserDir() + "/lrc");
            stringList.add(MusicUtil.getUserDir() + "/down");
            task = new FileNumAsyncTask(stringList, new InterfaceUtil.FileNumResultListener() {
                @Override
                public void onSuccess(int size) {
                    // Threshold for the cleanup prompt; the dialog is built the first time it is
                    // reached and reused after that.
                    if (size >= 200) {
                        if (deleteDialog == null) {
                            deleteDialog = new MessageDialog(BaseActivity.this
                                    , "您的缓存文件已经超过200,是否清除(清除缓存不影响排行榜分数以及做题记录)"
                                    , "学习助手", "清除", "取消", size);
                            deleteDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                @Override
                                public void onSureClick() {

                                }

                                // This callback runs the deletion: a non-cancelable horizontal
                                // progress dialog with maximum m is handed to FileDeleteAsyncTask,
                                // which works on the same two directories that were counted.
                                @Override
                                public void onCancelClick(int m) {
                                    ProgressDialog progressDialog = new ProgressDialog(BaseActivity.this);
                                    progressDialog.setTitle("提示信息");
                                    progressDialog.setMessage("正在清除缓存...");
                                    progressDialog.setMax(m);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    new FileDeleteAsyncTask(progressDialog, stringList, new InterfaceUtil.FileDeleteResultListener() {
                                        @Override
                                        public void onSuccess() {
                                            L.t(getApplicationContext(), "清除成功");
                                        }

                                        @Override
                                        public void onError(String msg) {

                                        }
                                    }).execute();
                                }
                            });
                        }
                        deleteDialog.show();
                    }
                }

                @Override
                public void onError(String msg) {

                }
            });
            task.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Only a task that is still running is cancelled, with interruption allowed; the next
        // resume starts a new count.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) task.cancel(true);
    }

    /**
     * Handles the exit broadcast for any screen that has resumed at least once; screens with
     * baseType 3 stay open.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("用户ID销毁=" + context.getClass().getName());
            if (baseType != 3)
                finish();
        }
    };
    /**
     * True once onResume has registered the receiver; onDestroy checks it because unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    private boolean registerReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("用户ID=" + getClass().getName());
        if (registerReceiver) unregisterReceiver(broadcastReceiver);
    }

    private MessageDialog messageDialog;

    //获取考试
    private void getExam() {
        YcGetBuild.get().url("https://api.quizapp.example/api_question/exam")
                .addParams("p", "1")
                .addParams("ps", "25")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<ExamEntityGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<ExamEntityGson>>() {
                        }.getType());
                        // Only the first exam in the returned list is considered, and an empty or
                        // missing list ends the check without a prompt.
                        if (requestResult.ret.equals("0")) {
                            // Current time from Utils, checked against the exam's start and end
                            // through Utils.eqTime.
                            String systemTime = Utils.getSystemTime(2);
                            List<ExamEntity> list = requestResult.data.list;
                            //没有考试时不提示
                            if (list == null || list.isEmpty()) return;
                            String startTime = list.get(0).starttime;
                            String endTime = list.get(0).endtime;
                            String qid = list.get(0).qid;//用于跳转到指定的考试页面
                            String qname = list.get(0).title;//考试标题
                            // The prompt is shown only while the server time falls within the
                            // exam's window and this screen is still open.
                            if (Utils.eqTime(startTime, endTime, systemTime) && !isFinishing() && !isDestroyed()) {
                                //说明可以进入考试页面了,同时弹出弹框
                                if (messageDialog == null) {
                                    // Built once per screen and reused; the sure action opens the
                                    // exam screen with the title and qid minus its last five
                                    // characters, so qid must have at least five characters or
                                    // substring throws.
                                    messageDialog = new MessageDialog(BaseActivity.this, "发现考试,是否参加", "考试提醒", "稍后再去", "立即参加");
                                    messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                        @Override
                                        public void onSureClick() {
                                            StartIntentConfig.startSilentFillActivity(getApplicationContext(), qname, qid.substring(0, qid.length() - 5), 2, "");
                                        }

                                        @Override
                                        public void onCancelClick(int m) {
                                            L.t(getApplicationContext(), "教材页面可以进入考试页面哦");
                                        }
                                    });
                                }
                                messageDialog.show();
                                // Set only after the dialog is shown, so a reply outside the exam
                                // window leaves the flag false and the check runs again on the
                                // next resume.
                                SharedPreferencesUtil.setAppExam(getApplicationContext(), true);//记录已经弹出过考试提示
                            }
                        } else if ("2000".equals(requestResult.ret))
                            repeatLogin();
                    }
                }).Build();
    }

    /**
     * Fragment now shown in the container; addOrReplaceFragment hides it before showing another.
     */
    protected Fragment currentFragment;
    /**
     * Container id remembered from the last non-zero resId passed to addOrReplaceFragment.
     */
    protected int fragmentContainerResId = 0;

    /**
     * Fetches the user record and stores scores_all as a double on the application object;
     * Double.parseDouble throws if that field is null or not numeric, and network errors are
     * ignored.
     */
    public void getUserAllScore(String uId) {
        YcGetBuild.get().url("https://api.quizapp.example/api_user/get").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<FriendDetailsGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<FriendDetailsGson>>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    FriendDetailsEntity userEntity = requestResult.data.user;
                    MusicApplication musicApplication = MusicApplication.the();
                    if (userEntity != null && musicApplication != null) {
                        musicApplication.setUserAllScore(Double.parseDouble(userEntity.scores_all));
                    }
                } else if ("2000".equals(requestResult.ret))
                    repeatLogin();
            }
        }).Build();
    }

    /**
     * Single dialog for all "2000" replies, so repeated results show the same dialog instead of
     * stacking new ones.
     */
    private MessageDialog repeatLoginMessageDialog;

    /**
     * 其他设备登录
     */
    public void repeatLogin() {
        // Built once with outside touches disabled; both buttons lead to toLogin, the sure button
        // with 0 and the cancel button with 1.
        if (repeatLoginMessageDialog == null) {
            repeatLoginMessageDialog = new MessageDialog(BaseActivity.this, "在其他设备登录", "提示", "退出", "重新登录");
            repeatLoginMessageDialog.setTouchOutside(false);
            repeatLoginMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    toLogin(0);
                }

                @Override
                public void onCancelClick(int m) {
                    toLogin(1);
                }
            });
        }
        // Skips showing the dialog on a screen that is finishing or already destroyed.
        if (!isFinishing() && !isDestroyed()) repeatLoginMessageDialog.show();
    }

    private void toLogin(int type) {
        MusicApplication musicApplication = MusicApplication.the();
        if (musicApplication != null) {
            //清空前先取出当前用户,用于注销第三方授权
            UserEntity userEntity = musicApplication.getUserInfo();
            // The session is cleared in this order: stored user rows, the saved current user, the
            // in-memory user, then cookies.
            musicApplication.getDaoSession().getUserEntityDao().deleteAll();//清空数据库中的用户
            UserUtil.saveCurrentUser(getApplicationContext(), null);//清空存储的当前用户
            musicApplication.setUserInfo(null);//设置用户为null
            musicApplication.clearCookie();//清空cookie
            if (userEntity != null) {
                if ("QQ".equals(userEntity.getLogintype())) {
                    UMShareAPI.get(getApplicationContext()).deleteOauth(this, SHARE_MEDIA.QQ, null);
                } else if ("WX".equals(userEntity.getLogintype()))
                    UMShareAPI.get(getApplicationContext()).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
            }
        }
        // Type 0 opens the login screen and closes this one; any other type sends the exit
        // broadcast instead.
        if (type == 0) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        } else {
            SendBroadcastUtil.sendExitBroadcast(getApplicationContext());
        }
    }

    /**
     * Shared handling for a failed reply: "2000" starts the re-login flow, and any other code
     * shows the server's msg as a toast.
     */
    public void checkIntent(RequestResult requestResult) {
        if ("2000".equals(requestResult.ret))
            repeatLogin();
        else
            L.t(getApplicationContext(), requestResult.msg);
    }

    /**
     * Null until initBaseLoadingDialog is called; the dialog it builds cannot be cancelled by back
     * or by touching outside.
     */
    public LoadingDialog dialog;

    /**
     * 初始化加载对话框
     */
    public void initBaseLoadingDialog() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    /**
     * 设置状态栏颜色 (from Android 5.0; older systems keep their own)
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 判断是否快速点击
     */
    protected boolean isDoubleClick(View view) {
        // The last click time is stored as a view tag keyed by the view's own id, so each view is
        // tracked on its own.
        final long DOUBLE_TIME = 1000;
        Object id = view.getTag(view.getId());
        // On the first click there is no tag, so the last time counts as 0 and the result is
        // false.
        long currentTime = id != null ? (long) id : 0;
        long nowTime = Calendar.getInstance().getTimeInMillis();
        // The tag is updated on every call, so each fast click restarts the window: clicks at t,
        // t+600 and t+1300 ms return false, true, true.
        view.setTag(view.getId(), nowTime);

        return (nowTime - currentTime) < DOUBLE_TIME;
    }

    /**
     * A resId of 0 keeps the remembered container; a null fragment only updates that container.
     */
    public void addOrReplaceFragment(Fragment fragment, int resId) {
        if (resId != 0) fragmentContainerResId = resId;
        if (fragment == null) return;
        // The first fragment is added to resId directly and becomes current.
        if (currentFragment == null) {
            getSupportFragmentManager().beginTransaction().add(resId, fragment).show(fragment).commitAllowingStateLoss();
            currentFragment = fragment;
            return;
        }

        // A fragment that is already added is only shown again, keeping its state, and a new one
        // is added to the remembered container; commitAllowingStateLoss lets these commits run
        // after state has been saved, accepting that such a change can be lost if the activity is
        // recreated.
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).show(fragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).add(fragmentContainerResId, fragment).show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }
}
