/*
 * Shows a list of store apps fetched from a remote endpoint, marks each one as needing a download
 * or as launchable by comparing it with installed non-system packages, and downloads and installs
 * an APK on demand. onResume loads the list once and on later resumes only recomputes install
 * state, and initStoreEntity passes the shared storeEntities list to the adapter. Tapping a row
 * either downloads through downApkAndinstall or launches the app. Download progress reaches the UI
 * through handler message codes 2 (show dialog), 3 (set progress), 1 (failure toast) and 0
 * (dismiss). The back text opens a search dialog that filters the adapter, and showAllTv either
 * clears that filter or closes the screen.
 */
package com.alvonor.yctlw.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.StoreAdapter;
import com.alvonor.yctlw.entity.StoreEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.StoreEntityGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * @Description: 应用商店界面
 */
public class DownloadAppActivity extends BaseActivity implements View.OnClickListener {

    /**
     * backTv is used as the search trigger in onClick, and the text of showAllTv is read back
     * there as the current mode.
     */
    private TextView backTv, showAllTv;
    private ListView listView;
    private ProgressDialog mProgressDialog;
    private StoreAdapter adapter;
    /**
     * Null until the first successful fetch, and onResume uses that to choose between fetching and
     * only recomputing install state; rows are looked up in it by list position.
     */
    private List<StoreEntity> storeEntities;
    private EditText editText;
    /**
     * Null or empty means no filter, which initShowAllTv shows as the 首页 label.
     */
    private String searchString;
    /**
     * Built on the first search tap and reused afterwards, so the same EditText still holds the
     * previous query.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_app);

        initView();
        // searchString is still null here, so the label starts as 首页.
        initShowAllTv();
    }

    private void initView() {
        backTv = findViewById(R.id.store_back);
        showAllTv = findViewById(R.id.store_show_all);
        listView = findViewById(R.id.store_list);

        backTv.setOnClickListener(this);
        showAllTv.setOnClickListener(this);
        // Position i indexes storeEntities directly, so the adapter must show the list in the same
        // order; taps are ignored until the list has loaded.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            if (storeEntities != null) {
                // renew is true when the app is not installed or the store code is higher than the
                // installed versionCode, so a download is offered; otherwise the installed app is
                // opened.
                if (storeEntities.get(i).isRenew()) {
                    downApkAndinstall(this, storeEntities.get(i).getDownload());
                } else {
                    startApp(storeEntities.get(i).getPackname());
                }
            }
        });
    }

    private void downApkAndinstall(Activity context, String url) {
        if (context == null) {
            return;
        }
        try {
            // Message 2 creates the dialog lazily and shows it at zero before the request starts,
            // so later progress messages find mProgressDialog already set.
            handler.sendEmptyMessage(2);

            // Every download goes to the same file name under this folder, replacing the previous
            // one; onActivityResult rebuilds this same path to install once permission is granted.
            final String filePath = MusicUtil.getUserDir() + "/apk";

            OkHttpUtils.get().url(url).build().execute(new FileCallBack(filePath, "download.apk") {
                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    // progress arrives as a fraction from 0 to 1 and is scaled to the dialog range
                    // before it is posted.
                    updateProgressDialogProgress(progress);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Shows the failure toast and then dismisses the dialog, both through the
                    // handler in that order.
                    handler.sendEmptyMessage(1);
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(File response, int id) {
                    // Dismisses first, so the dialog is gone whether the install goes ahead, asks
                    // for permission or throws.
                    handler.sendEmptyMessage(0);
                    try {
                        //判断版本是否在8.0及以上
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From API 26 installing needs this app's unknown-sources grant;
                            // without it the user is sent to settings, and the install resumes in
                            // onActivityResult under request code 101.
                            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                            if (haveInstallPermission) {
                                //直接安装
                                Utils.install(filePath + "/download.apk", context);
                            } else {
                                new AlertDialog.Builder(context)
                                        .setTitle("权限申请")
                                        .setMessage("安装应用需要打开未知来源权限，请去设置中开启权限")
                                        .setPositiveButton("前往", (dialog, which) -> {
                                            //注意这个是8.0新API
                                            Uri packageURI = Uri.parse("package:" + context.getPackageName());
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                            // Request code 101 is the value onActivityResult
                                            // checks for.
                                            context.startActivityForResult(intent, 101);
                                        })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            }
                        } else {
                            Utils.install(filePath + "/download.apk", context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从未知来源权限设置页返回
        if (requestCode == 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (haveInstallPermission) {
                    // Installs the file left by the last download, found at the fixed path.
                    Utils.install(MusicUtil.getUserDir() + "/apk/download.apk", getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), "权限不足,无法升级", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 启动一个App
     *
     * @param packageName 包名
     */
    private void startApp(String packageName) {
        // Reached only for rows whose installed version is not older than the store version.
        startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
    }

    @Override
    public void onClick(View view) {
        // backTv works as the search button; the input is limited to 10 characters and, like the
        // dialog, is built only on the first tap.
        if (view == backTv) {
            if (editText == null) {
                editText = new EditText(this);
                InputFilter[] filters = {new InputFilter.LengthFilter(10)};
                editText.setFilters(filters);
                editText.setHint("请输入需要搜索的应用名称");
            }
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle("应用搜索")
                        .setView(editText)
                        .setPositiveButton("搜索", (di, i) -> {
                            // Applies the typed query to the adapter and updates the label; an
                            // empty query acts like clearing the search.
                            searchString = editText.getText().toString();
                            if (adapter != null) {
                                adapter.setSearchString(searchString);
                            }
                            initShowAllTv();
                        })
                        .setNegativeButton("取消", null)
                        .create();
            }
            alertDialog.show();
        } else if (view == showAllTv) {
            // The label set by initShowAllTv shows the mode: 显示全部 means a filter is active, so
            // this clears it, while 首页 means there is no filter, so the tap leaves the screen.
            if (showAllTv.getText().toString().equals("显示全部")) {
                searchString = "";
                if (adapter != null) {
                    adapter.setSearchString(searchString);
                }
                initShowAllTv();
            } else {
                finish();
            }
        }
    }

    private void initShowAllTv() {
        // Null and empty both count as no search.
        if (TextUtils.isEmpty(searchString)) {
            showAllTv.setText("首页");
            showAllTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
        } else {
            showAllTv.setText("显示全部");
            showAllTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color2));
        }
    }

    /**
     * Created on the main thread during construction, so messages sent from download callbacks
     * touch the dialogs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(getApplicationContext(), "下载升级文件失败,请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    initProgressDialog();
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    break;
                case 3:
                    // arg1 is already scaled to the 0 to max range by
                    // updateProgressDialogProgress.
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case 0:
                    mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void initProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setTitle("下载升级文件中...");
            // A max of 100 makes progress a percentage; updateProgressDialogProgress scales by
            // this value.
            mProgressDialog.setMax(100);
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * 更新进度值
     *
     * @param progress 百分比
     */
    private void updateProgressDialogProgress(float progress) {
        Message message = Message.obtain();
        message.what = 3;
        // For example, progress 0.37 with max 100 gives arg1 37; the cast truncates, so 0.999
        // gives 99.
        message.arg1 = (int) (mProgressDialog.getMax() * progress);
        handler.sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Later resumes, such as returning after installing or opening an app, recompute install
        // state against the packages installed now without fetching again.
        if (storeEntities == null) {
            getAllStores();
        } else {
            initStoreEntity();
        }
    }

    private void getAllStores() {
        String appUrl = "https://api.store-host.example/api_main/allversion";
        YcGetBuild.get().url(appUrl).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                RequestResult<StoreEntityGson> entityGson
                        = gson.fromJson(response, new TypeToken<RequestResult<StoreEntityGson>>() {}.getType());
                // ret "0" means success, "2000" triggers a fresh login, and any other value shows
                // the server message.
                if ("0".equals(entityGson.ret)) {
                    storeEntities = entityGson.data.list;
                    initStoreEntity();
                } else if ("2000".equals(entityGson.ret)) {
                    repeatLogin();
                } else {
                    Toast.makeText(getApplicationContext(), entityGson.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), "获取应用列表失败,请重试", Toast.LENGTH_SHORT).show();
            }
        }).Build();
    }

    private void initStoreEntity() {
        // A null or empty list leaves the list view untouched.
        if (storeEntities != null && storeEntities.size() > 0) {
            List<PackageInfo> appList = getPackageManager().getInstalledPackages(0);
            for (StoreEntity sge : storeEntities) {
                // The defaults treat the app as not installed, so a download is offered and 1.0.0
                // is shown; a matching package below overrides both.
                sge.setRenew(true);
                sge.setVersionName("1.0.0");
                for (PackageInfo packageInfo : appList) {
                    //非系统应用
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        if (sge.getPackname().equalsIgnoreCase(packageInfo.packageName)) {
                            int code = packageInfo.versionCode;
                            // The store code is a string parsed as an int; for example, store code
                            // "12" with installed versionCode 10 sets renew, while an installed 12
                            // or higher leaves the row launchable.
                            if (Integer.valueOf(sge.getCode()) > code) {
                                sge.setRenew(true);
                            } else {
                                sge.setRenew(false);
                            }
                            sge.setVersionName(packageInfo.versionName);
                            // The first matching package wins.
                            break;
                        }
                    }
                }
            }
            // The adapter is created once, and later calls pass the refreshed list through
            // initData instead of replacing it.
            if (adapter == null) {
                adapter = new StoreAdapter(getApplicationContext(), storeEntities);
                listView.setAdapter(adapter);
            } else {
                adapter.initData(storeEntities);
            }
        }
    }
}
