/*
 * Static helpers used across an Android language-learning and audio app, all of them kept as
 * static members of one class. They cover question-type labels, time and number formatting, a
 * version check that downloads and installs an APK, a sleep timer that pauses playback, and
 * lookups of the current segment in timed lyric lists. Many small getter/setter pairs persist
 * settings or Gson-serialized exercise state in SharedPreferences files, and a set of helpers
 * builds masked or coloured HTML from marked-up sentences. Some static state is shared between
 * calls: mHandler and mProgressDialog are reused across calls, sdf is one formatter for every
 * formatUTC call, and initData resets randomIndex and wordOption before each character so the
 * getRandom overloads can avoid repeated options. The update path runs checkAppVersion, then
 * downApkAndinstall, then install.
 */
package com.alvonor.yctlw.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.Config;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.activitys.SplashActivity;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.services.MusicPlayService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. Its fields are shared by every caller, so the sleep-timer handler,
 * progress dialog, date formatter and option-generation state persist between calls.
 */
public class Utils {

    /**
     * Created lazily by startMusicTime and kept afterwards, so each later call can cancel the
     * delayed message from the previous call with removeMessages(1) before scheduling a new one.
     */
    public static Handler mHandler = null;
    /**
     * Download folder for update packages, built by appending "apk" to the string
     * MusicUtil.getUserDir() returns. checkAppVersion deletes dir + "/" + filename, and
     * downApkAndinstall writes and installs that same path.
     */
    private static final String dir = MusicUtil.getUserDir() + "apk";
    private static final String filename = "download.apk";
    /**
     * Digits of the confusion-list indexes already picked for the current character. initData
     * resets it to "a" and the private getRandom(int, String[], List) appends to it, which relies
     * on every index having a single digit.
     */
    private static String randomIndex;
    /**
     * Letters already used as options for the current character, joined loosely with commas. The
     * boolean getRandom overload rejects any random letter that this string contains.
     */
    private static String wordOption;
    /**
     * One formatter shared by every formatUTC call. It is created on the first call, and each
     * later call replaces its pattern with applyPattern.
     */
    private static SimpleDateFormat sdf = null;

    /**
     * Returns a new array on each call, so callers can change it without affecting later calls.
     */
    public static String[] getPIds() {
        return new String[]{"01", "02", "03", "04", "05", "06", "07"};
    }

    /**
     * Twenty-four zero-padded ids from "01" to "24", built fresh on each call.
     */
    public static String[] getQIds() {
        return new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"
                , "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
    }

    /**
     * Five ids without zero padding, unlike the two arrays above.
     */
    public static String[] getLIds() {
        return new String[]{"1","2", "3","4", "5"};
    }

    /**
     * Maps a four-digit question-type code to its display label, building the map on each call.
     * Unknown codes return null. Example: getQuestionName("0102", "17") returns the label stored
     * under 0102 in the first branch, and any other id gives the second branch's label.
     */
    public static String getQuestionName(String key, String id) {
        ArrayMap<String, String> names = new ArrayMap<>();
        // Only id "17" swaps the labels for codes 0101 to 0103. Every other code gets the same
        // label whatever the id.
        if ("17".equals(id)) {
            names.put("0101", "书写");
            names.put("0102", "日汉");
            names.put("0103", "汉日");
        } else {
            names.put("0101", "拼写");
            names.put("0102", "英汉");
            names.put("0103", "汉英");
        }
        // The puts below are shared by all ids. Some different codes deliberately share one label,
        // for example 0203 and 0210.
        names.put("0105", "评测");
        names.put("0104", "听译");
        names.put("0201", "辨音");
        names.put("0202", "辨义");
        names.put("0203", "排序");
        names.put("0204", "翻译");
        names.put("0205", "听写");
        names.put("0211", "填空");
        names.put("0206", "语法");
        names.put("0207", "无声填空");
        names.put("0208", "选词");
        names.put("0209", "选义");
        names.put("0210", "排序");
        names.put("0212", "读句");
        names.put("0213", "口译");
        names.put("0214", "读背");
        names.put("0215", "译文排序");
        names.put("0301", "题");
        names.put("0302", "听声填空");
        names.put("0303", "无声");
        names.put("0304", "完型填空");
        names.put("0305", "阅读理解");
        names.put("0306", "题");
        names.put("0307", "单句口译");
        names.put("0308", "全篇口译");
        names.put("0309", "复述");
        names.put("0310", "连线题");
        names.put("0311", "改错题");

        // In the 04xx range several codes map to the same three labels, so one label alone cannot
        // be turned back into a single code.
        names.put("0106", "读词");
        names.put("0404", "选音");
        names.put("0407", "综合");
        names.put("0401", "选音");
        names.put("0410", "选音");
        names.put("0413", "选音");
        names.put("0416", "选音");
        names.put("0419", "综合");
        names.put("0423", "综合");
        names.put("0402", "排序");
        names.put("0405", "排序");
        names.put("0408", "排序");
        names.put("0411", "排序");
        names.put("0414", "排序");
        names.put("0417", "排序");
        names.put("0420", "排序");
        names.put("0422", "排序");
        names.put("0501", "视频");

        // The 06xx and 07xx codes follow the same code-to-label scheme.
        names.put("0601", "手写");
        names.put("0602", "字母评测");
        names.put("0603", "字母匹配");
        names.put("0604", "听音选字母");
        names.put("0605", "大小写书写");
        names.put("0606", "单词填空");
        names.put("0607", "单词书写");
        names.put("0608", "课后选择");
        names.put("0609", "课后填空");

        // ArrayMap.get returns null for a key that is missing, so callers must handle null labels.
        names.put("0701", "连连看");
        return names.get(key);
    }

    /**
     * 判断用户是否有权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission grants when either the app itself or the process calling in
        // through IPC holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * dp 转px
     */
    public static int dp2px(Context context, float dpValue) {
        // Density is the pixel-per-dp scale factor of the current display configuration.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        // Example: density 2.75 and 10 dp give 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Formats a duration in milliseconds. Type 0 shows hundredths of a second and any other type
     * shows whole seconds, and the hour field appears only from 3,600,000 ms upward. Example:
     * 65432 ms with type 0 formats as "01:05.432" and becomes "01:05.43".
     */
    public static String playTime(long time, int type) {
        String formatStr;
        if (type == 0) {
            // 显示到百分之一秒
            if (1000 * 3600 <= time) {
                // 大于1小时，显示格式为 **:**:**.**
                formatStr = "HH:mm:ss.SSS";
            } else {
                //小于一小时显示的时间格式为 **:**.**
                formatStr = "mm:ss.SSS";
            }
        } else {
            // 显示到秒
            if (1000 * 3600 <= time) {
                // 大于1小时，显示格式为 **:**:**
                formatStr = "HH:mm:ss";
            } else {
                //小于一小时显示的时间格式为 **:**
                formatStr = "mm:ss";
            }
        }

        // A new formatter is made per call, so this method does not touch the shared sdf field.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        // The Date is built from the duration as if it were an epoch instant. Formatting it in UTC
        // keeps the local offset from shifting the hours. HH is hour of day, so durations of 24
        // hours or more wrap back to 00.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String times = sdf.format(new Date(time));
        // For type 0 the last of the three millisecond digits is cut off, leaving hundredths.
        return type == 0 ? times.substring(0, times.length() - 1) : times;
    }

    /**
     * Asks the server whether a newer build exists, sending the common params plus this build's
     * code, the given type and "android". A dialog is shown only when ret is "0" and both the
     * message text and the download address are non-empty. Network errors are ignored silently.
     */
    public static void checkAppVersion(final Activity mContext, String type) {
        GetBuilder getRequest = OkHttpUtils.get().url("https://api.service.example/api_main/version");
        // MusicOkHttpUtil.addCommonParams adds the shared request params before the
        // version-specific ones are appended.
        MusicOkHttpUtil.addCommonParams(getRequest);
        getRequest.addParams("code", Config.version + "").addParams("type", type).addParams("os", "android");
        getRequest.build().execute(new RequestStringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    String ret = object.optString("ret");
                    // Any ret other than "0" leaves the UI unchanged and keeps any downloaded
                    // file.
                    if ("0".equals(ret)) {
                        // getJSONObject throws JSONException when "data" is missing. That
                        // exception is caught below and only printed.
                        String content = object.getJSONObject("data").optString("content");
                        final String repealUrl = object.getJSONObject("data").optString("download");
                        String update = object.getJSONObject("data").optString("isupdate");

                        // When no update is offered, or the activity is null, the APK left from an
                        // earlier download at the fixed path is deleted and no dialog is shown.
                        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(repealUrl) || mContext == null) {
                            RecursionDeleteFile(new File(dir + "/" + filename), false);
                            return;
                        }

                        // isupdate "1" gives a non-cancelable dialog whose only button starts the
                        // download. Any other value adds a neutral button that just closes the
                        // dialog.
                        if ("1".equals(update)) {
                            new AlertDialog.Builder(mContext).setTitle("版本升级").setMessage(content)
                                    .setPositiveButton("升级", (dialog, which) -> {
                                        downApkAndinstall(mContext, repealUrl);
                                        dialog.dismiss();
                                    }).setCancelable(false).create().show();
                        } else {
                            new AlertDialog.Builder(mContext).setTitle("版本升级").setMessage(content)
                                    .setPositiveButton("升级", (dialog, which) -> {
                                        downApkAndinstall(mContext, repealUrl);
                                        dialog.dismiss();
                                    }).setNeutralButton("取消", (dialog, which) -> dialog.dismiss()).setCancelable(false).create().show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reused across downloads while it belongs to the same activity, and rebuilt when a different
     * activity is passed, so the dialog always belongs to the activity passed in.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * 下载应用
     */
    public static void downApkAndinstall(Activity mContext, String repealUrl) {
        // Downloads the APK to the fixed path while showing horizontal progress from 0 to 100,
        // then installs it. From Android O upward the app first needs permission to install
        // unknown apps. Returns at once for a null activity.
        if (mContext == null) {
            return;
        }
        // getOwnerActivity is compared by identity, so a new dialog is built only when the
        // activity changes.
        if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != mContext) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setOwnerActivity(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setTitle("准备下载中...");
            mProgressDialog.setMax(100);
            mProgressDialog.setCancelable(false);
        }
        // The dialog is shown before the download starts and is dismissed by completed, by error,
        // or by the catch below.
        mProgressDialog.show();
        try {
            // setForceReDownload(true) makes FileDownloader fetch the file again even if a file
            // already exists at the path, so each update overwrites the previous download.
            FileDownloader.getImpl().create(repealUrl)
                    .setPath(dir + "/" + filename)
                    .setForceReDownload(true)
                    .setListener(new FileDownloadListener() {

                        @Override
                        protected void pending(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                            mProgressDialog.setTitle("正在连接....");
                        }

                        @Override
                        protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                            L.d("升级进度soFarBytes=" + soFarBytes + "升级总进度=" + totalBytes + "升级提示进度=" + soFarBytes * 100 / totalBytes);
                            // The cast to long keeps soFarBytes * 100 from overflowing int.
                            // Example: 30,000,000 bytes times 100 is 3,000,000,000, above
                            // Integer.MAX_VALUE, while the long product divided by the total gives
                            // the correct percentage.
                            mProgressDialog.setProgress((int) ((long) soFarBytes * 100 / totalBytes));
                        }

                        @Override
                        protected void completed(BaseDownloadTask baseDownloadTask) {
                            // The dialog is dismissed before installing, so the install screen or
                            // the permission dialog is not covered.
                            mProgressDialog.dismiss();
                            try {
                                // From Android O onward, installing needs the per-app
                                // unknown-sources permission. Without it the user is sent to that
                                // settings page instead of installing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (mContext.getPackageManager().canRequestPackageInstalls()) {
                                        install(dir + "/" + filename, mContext);
                                    } else {
                                        // This dialog has no cancel button and cannot be
                                        // dismissed, so the user can only open the settings page.
                                        new AlertDialog.Builder(mContext).setTitle("权限申请").setMessage("安装应用需要打开未知来源权限，请去设置中开启权限")
                                                .setPositiveButton("前往", (dialog, which) -> {
                                                            Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                                                            //注意这个是8.0新API
                                                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                                            // The settings page is started for a result, so the
                                                            // activity's onActivityResult receives
                                                            // RequestCodeUtils.INSTALL_APK_REQUESTCODE when the
                                                            // user returns. This method does not retry the
                                                            // install itself.
                                                            mContext.startActivityForResult(intent, RequestCodeUtils.INSTALL_APK_REQUESTCODE);
                                                        }
                                                ).setCancelable(false).create().show();
                                    }
                                } else {
                                    // Below Android O no extra permission is needed, so the
                                    // install starts at once.
                                    install(dir + "/" + filename, mContext);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                            // A failed download only closes the dialog. No message is shown and
                            // the partial file stays at the path.
                            mProgressDialog.dismiss();
                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            // The super call keeps FileDownloadListener's default handling of the
                            // connection before the title is changed.
                            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                            mProgressDialog.setTitle("下载升级文件中...");
                        }

                        @Override
                        protected void warn(BaseDownloadTask baseDownloadTask) {

                        }
                    }).start();
        } catch (Exception e) {
            e.printStackTrace();
            mProgressDialog.dismiss();
        }
    }

    public static void install(String filepath, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string must match the provider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            Uri apkUri = FileProvider.getUriForFile(context,
                    "com.alvonor.yctlw.myprovider", new File(filepath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            // Below Android N a plain file URI is allowed. FLAG_ACTIVITY_NEW_TASK lets the call
            // work with a non-activity Context.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + filepath),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Stores the chosen sleep-timer label in "sp_music". commit writes synchronously, so a
     * startMusicTime call that follows reads the new value.
     */
    public static void setXiuMian(Context context, String time) {
        SharedPreferences plait = context.getSharedPreferences("sp_music", Context.MODE_PRIVATE);
        plait.edit().putString("musictime", time).commit();
    }

    /**
     * Default "无" means no timer. startMusicTime treats that value as cancel-only.
     */
    public static String getXiuMian(Context context) {
        SharedPreferences plait = context.getSharedPreferences("sp_music", Context.MODE_PRIVATE);
        return plait.getString("musictime", "无");
    }

    /**
     * Restarts the sleep timer from the stored label. Any pending timer is cancelled first, and a
     * new delayed message is sent only for the four known labels, so an unknown label only
     * cancels.
     */
    public static void startMusicTime(Context mContext) {
        String time = getXiuMian(mContext);
        // The handler is created only once and captures the Context from that first call. It uses
        // the no-argument Handler constructor, so the first call must be made on a thread with a
        // Looper.
        if (mHandler == null) {
            // Handles only what == 1, the message scheduled below. Any other message is ignored.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Playback is paused only if the service's player is still playing when the
                    // timer fires. Otherwise the message is dropped without a toast.
                    if (msg.what == 1 && MusicPlayService.getMediaPlayer().isPlaying()) {
                        Toast.makeText(mContext, "睡眠时间到", Toast.LENGTH_SHORT).show();
                        MusicUtil.pausePlay(mContext, MusicPlayService.getCurrentMusic(mContext));
                    }
                }
            };
        }
        // Removing pending messages first keeps at most one timer active, even after repeated
        // calls.
        mHandler.removeMessages(1);
        // The labels are compared as exact strings, so they must match the stored text exactly.
        if (!"无".equals(time)) {
            if ("10分钟".equals(time)) {
                // Delays are in milliseconds: 10 * 60 * 1000 = 600,000 ms. The later branches
                // scale to 20, 30 and 60 minutes.
                mHandler.sendEmptyMessageDelayed(1, 10 * 60 * 1000);
            } else if ("20分钟".equals(time)) {
                mHandler.sendEmptyMessageDelayed(1, 20 * 60 * 1000);
            } else if ("30分钟".equals(time)) {
                mHandler.sendEmptyMessageDelayed(1, 30 * 60 * 1000);
            } else if ("1小时".equals(time)) {
                mHandler.sendEmptyMessageDelayed(1, 60 * 60 * 1000);
            }
        }

    }

    /**
     * Returns the width in pixels that Display.getSize reports for the activity's default display.
     */
    public static int getWidth(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        android.graphics.Point point = new android.graphics.Point();
        display.getSize(point);
        return point.x;
    }

    /**
     * Returns a six-digit number as a string. The loop runs once, so one number is appended.
     */
    public static String getRandom() {
        // 生成6位随机数
        String code = "";
        for (int i = 0; i < 1; i++) {
            // Math.random() * 9 + 1 lies in [1, 10), and times 100000 gives [100000, 1000000), so
            // the int cast always has six digits, from 100000 to 999999.
            int random = (int) ((Math.random() * 9 + 1) * 100000);
            code += random;
        }
        return code;
    }

    /**
     * Finds the lyric segment around currentSsecond and returns {start, end}, with end -1 for the
     * last segment. Items must be non-empty and sorted by ascending time. A lookahead of 300 lets
     * a segment count as current slightly before its time. Example: items at 0 (empty), 1000
     * "Hello", 4000 "World", current 500, bool 0, createNextTime true: the first pass gives {500,
     * 1000}, the empty content recurses from 1000, and the result is {1000, 4000}.
     */
    public static int[] getStarAndEndTime(LrcBean lrcBean, int bool, int currentSsecond, boolean createNextTime) {
        Log.i("Time", "current=" + currentSsecond);

        int[] index = new int[2];
        // When current + 300 equals the first item's time exactly, no item passes the strict test
        // in the loop, and the {0, 0} of the fallback return below is returned.
        if (currentSsecond + 300 >= lrcBean.items.get(0).time) {
            // Scans from the end, so the first match is the latest item that starts before current
            // + 300.
            for (int i = lrcBean.items.size() - 1; i >= 0; i--) {
                if ((currentSsecond + 300) > lrcBean.items.get(i).time) { //找到当前所在的一段
                    // bool == -1 returns the segment's own start time. Any other value returns the
                    // later of the segment start and the current position.
                    if (bool == -1) {  //取这一段的开始时间
                        index[0] = lrcBean.items.get(i).time;
                    } else {
                        // An item time in [current, current + 300) was only matched by the
                        // lookahead, so its own time is returned rather than an earlier position.
                        if (lrcBean.items.get(i).time < currentSsecond) {
                            index[0] = currentSsecond;
                        } else {
                            index[0] = lrcBean.items.get(i).time;
                        }
                    }
                    // The last item has no successor, so -1 marks "play to the end".
                    if (i == lrcBean.items.size() - 1) {
                        index[1] = -1; //结束
                    } else {
                        index[1] = lrcBean.items.get(i + 1).time;
                        // With createNextTime, a segment with empty content is skipped by
                        // recursing from the next item's start. Each recursion starts at a later
                        // item, so it ends after at most one call per item.
                        if (createNextTime) {  //这一段没有歌词  取后面一段
                            if (TextUtils.isEmpty(lrcBean.items.get(i).content)) {
                                return Utils.getStarAndEndTime(lrcBean, bool, index[1], createNextTime);
                            }
                        }
                    }
                    return index;
                }
            }
            return index;
        } else { //移动到了第一段之前
            // The position lies before the first item, so the gap from 0 up to the first item's
            // time is treated as its own segment.
            index[0] = 0;
            index[1] = lrcBean.items.get(0).time;
            // The same empty-content skip applies here, starting from the first item's time.
            if (createNextTime) {  //这一段没有歌词  取后面一段
                if (TextUtils.isEmpty(lrcBean.items.get(0).content)) {
                    return Utils.getStarAndEndTime(lrcBean, bool, index[1], createNextTime);
                }
            }
            return index;
        }
    }

    /*获取歌词的结束时间*/
    public static int getLrcEndTime(LrcBean lrcBean, int currentSsecond) {
        // Returns the time of the first item that starts strictly after currentSsecond + 300,
        // scanning forward. It returns -1 when the bean or its list is null, or when no later item
        // exists. Example: items 0, 1000, 4000 and current 800 give 4000, because 1000 is not
        // above 1100.
        if (lrcBean == null || lrcBean.items == null) {
            return -1;
        }
        int end = -1;
        for (int i = 0; i < lrcBean.items.size(); i++) {
            if (lrcBean.items.get(i).time > (currentSsecond + 300)) {
                end = lrcBean.items.get(i).time;
                break;
            }
        }
        return end;
    }

    public static String getLrcString(LrcBean lrcBean, int currentSecond) {
        // Returns the content of the latest item whose time is at or before currentSecond. Unlike
        // the methods above there is no 300 lookahead. The result is null for an empty list or a
        // position before the first item, and the items list itself must not be null.
        if (lrcBean.items.size() == 0) {
            return null;
        }
        for (int i = lrcBean.items.size() - 1; i >= 0; i--) {
            if (lrcBean.items.get(i).time <= (currentSecond)) {
                return lrcBean.items.get(i).content;
            }
        }
        return null;
    }

    /**
     * Formats an epoch time in milliseconds with the given pattern, or "yyyy-MM-dd HH:mm:ss" when
     * the pattern is empty. The shared formatter uses Locale.CHINA and the default time zone.
     */
    public static String formatUTC(long l, String strPattern) { //按指定格式格式化时间
        if (TextUtils.isEmpty(strPattern)) {
            strPattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = Utils.sdf;
        if (sdf == null) {
            try {
                // Only the first call creates the formatter. If the constructor throws, for
                // example for an invalid pattern, the field stays null and the call returns
                // "NULL".
                Utils.sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
            } catch (Throwable e) {
            }
        } else {
            // Later calls change the pattern on the one shared instance, so each call formats with
            // the pattern passed in that call.
            sdf.applyPattern(strPattern);
        }
        return Utils.sdf == null ? "NULL" : Utils.sdf.format(l);
    }

    /**
     * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex characters. A caught
     * exception gives "". A null str throws NullPointerException before the try's catch clauses
     * can help.
     */
    public static String getMD5String(String str) {
        String reStr="";
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes("UTF-8"));
            byte[] bytes = md5.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // toHexString drops leading zeros, so bytes below 0x10 get an explicit "0".
                // Example: 0x0A gives "0a", keeping two characters per byte. The 0xFF mask turns
                // negative bytes into 0 to 255.
                if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                    stringBuffer.append("0").append(Integer.toHexString(0xFF & bytes[i]));
                } else {
                    stringBuffer.append(Integer.toHexString(0xFF & bytes[i]));
                }
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return reStr;
    }

    /**
     * Encodes to UTF-8 and decodes back. Valid text comes out unchanged, and unpaired surrogates
     * become the encoder's replacement character. result stays null only if the encoding is
     * rejected.
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String encode(String s){
        // Null becomes "" instead of an exception. Otherwise Uri.encode percent-escapes the UTF-8
        // bytes of every character outside its unreserved set.
        return s == null ? "" : Uri.encode(s, "UTF-8");
    }

    /**
     * 递归删除文件
     */
    public static void RecursionDeleteFile(File file, boolean deletedir) {
        // Deletes a file, or a directory tree. A non-existent path does nothing. Example:
        // RecursionDeleteFile(d, false) on d containing a/b.txt deletes b.txt and a but keeps d.
        if (file.isFile() && file.exists()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // An empty directory, or one that cannot be listed, is deleted whatever deletedir
            // says.
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (File fil : files) {
                    // Children are always removed with deletedir true, so nested directories go
                    // with their contents.
                    RecursionDeleteFile(fil, true);
                }
                // Only the top-level directory depends on deletedir. Passing false clears it but
                // keeps the directory itself.
                if (deletedir) {
                    file.delete();
                }
            }
        }
    }

    public static String caculateTimeFormat(long time) {

        // SS in SimpleDateFormat is the millisecond field padded to at least two digits, and the
        // Date is formatted in the default time zone. Example: 65432 ms gives "01:05.432".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss.SS");
        String format = simpleDateFormat.format(new Date(time));
        // The part after the colon has six characters when the milliseconds have three digits, for
        // example "05.432". The last digit is then cut to leave two decimals, giving "01:05.43".
        int length = format.split(":")[1].length();
        if (length == 6) {
            return format.substring(0, format.length() - 1);
        }
        return format;
    }

    public static void showMyToast(final Toast toast, final long cnt) {
        final Timer timer = new Timer();
        // A negative cnt returns before any task is scheduled.
        if (cnt < 0) {
            return;
        }
        // 每3秒重复显示toast以延长显示时间，cnt毫秒后取消
        timer.schedule(new MyTimerTask2(toast), 0, 3000);
        // Two tasks run on the same Timer: the first shows the toast at once and then every 3000
        // ms, and the second cancels the toast and the whole Timer after cnt ms. Timer.cancel also
        // stops the repeating task.
        timer.schedule(new MyTimerTask(toast, timer), cnt);
    }

    /**
     * One-shot task that ends a showMyToast run. It cancels the toast, then the timer shared with
     * MyTimerTask2, and drops both references.
     */
    private static class MyTimerTask extends TimerTask {
        private Toast toast;
        private Timer timer;

        public MyTimerTask(Toast toast, Timer timer) {
            this.toast = toast;
            this.timer = timer;
        }

        /**
         * Runs on the Timer's background thread, once, cnt ms after scheduling.
         */
        @Override
        public void run() {
            android.util.Log.d("userIsRepeater", "cancel");
            toast.cancel();
            timer.cancel();
            toast = null;
            timer = null;
        }
    }

    /**
     * Repeating task that calls show again on each tick, so the toast stays visible longer than
     * one toast duration.
     */
    private static class MyTimerTask2 extends TimerTask {
        private Toast toast;

        public MyTimerTask2(Toast toast) {
            this.toast = toast;
        }

        @Override
        public void run() {
            toast.show();
        }
    }

    /**
     * 获取一个随机颜色
     *
     * @return String 颜色值
     */
    public static String getRandomColor() {
        // Picks one of 21 hex colour strings with equal probability. Math.random() is below 1, so
        // the index is always below list.size().
        List<String> list = new ArrayList<>();
        // 蓝色
        list.add("#303F9F");
        // 粉色
        list.add("#FF4081");
        list.add("#59dbe0");
        list.add("#f57f68");
        list.add("#87d288");
        list.add("#f8b552");
        list.add("#990099");
        list.add("#90a4ae");
        list.add("#7baaf7");
        list.add("#4dd0e1");
        list.add("#4db6ac");
        list.add("#aed581");
        list.add("#fdd835");
        list.add("#f2a600");
        list.add("#ff8a65");
        list.add("#f48fb1");
        list.add("#7986cb");
        list.add("#ADD8E6");
        list.add("#DEB887");
        list.add("#C0C0C0");
        list.add("#AFEEEE");
        return list.get((int) (Math.random() * list.size()));
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersionName(Context context) {
        // Returns versionName from the package manager. If the app's own package is not found, a
        // fixed error label is returned instead.
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
            name = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            name = "获取版本号错误";
        }
        return name;
    }

    /**
     * 复制整个文件夹内容
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public static void copyFolder(String oldPath, String newPath) {

        // Copies every file under oldPath into newPath, creating folders and recursing into
        // subfolders, in 5 KB chunks. Any exception stops the rest of the copy and is only
        // printed. A missing source folder makes list() return null, and the resulting exception
        // lands in that catch.
        try {
            (new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
            File oldDir = new File(oldPath);
            String[] file = oldDir.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // Avoids a doubled separator when oldPath already ends with one.
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(newPath + "/" +
                            (temp.getName()).toString());
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(b)) != -1) {
                        output.write(b, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if (temp.isDirectory()) {//如果是子文件夹
                    // Subfolders are joined with "/" whatever the trailing separator of oldPath,
                    // and newPath/name is created by the recursive call's mkdirs.
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            System.out.println("复制整个文件夹内容操作出错");
            e.printStackTrace();

        }

    }

    public static void deleteAllFiles(File dir) {
        // Deletes everything under dir but never dir itself. For a plain file, listFiles returns
        // null, so the recursive call on a file does nothing and only the delete after it acts.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteAllFiles(file); // 递规的方式删除文件夹
                    try {
                        file.delete(); // 删除目录本身
                    } catch (Exception e) {
                    }
                } else {
                    if (file.exists()) { // 判断是否存在
                        deleteAllFiles(file);
                        try {
                            file.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each lowercase letter a to z to a comma-separated list of distractor letters used by
     * initData. The map has all 26 letters. "b" maps to an empty list, and several letters have
     * fewer than three distractors, which initData makes up with random letters.
     */
    public static HashMap<String, String> getWordConfusion() {
        HashMap<String, String> configMap = new HashMap<String, String>();
        configMap.put("a", "h,e,o,u");
        configMap.put("b", "");
        configMap.put("c", "k,s");
        configMap.put("d", "p,q,t");
        configMap.put("e", "i,y,a");
        configMap.put("f", "x,h,s");
        configMap.put("g", "j,k");
        configMap.put("h", "f,s,x,a");
        configMap.put("i", "y,e");
        configMap.put("j", "g");
        configMap.put("k", "g,q,s,c");
        configMap.put("m", "l,n");
        configMap.put("l", "r,z,n,m,o");
        configMap.put("n", "m,l");
        configMap.put("o", "a,u,l");
        configMap.put("p", "d,q");
        configMap.put("q", "d,p,g,k,s,c,j");
        configMap.put("r", "l,z");
        configMap.put("s", "z,x,f,h,c,k");
        configMap.put("t", "d");
        configMap.put("u", "a,o");
        configMap.put("v", "w");
        configMap.put("w", "v");
        configMap.put("x", "s,z,f,h");
        configMap.put("y", "i,e");
        configMap.put("z", "r,l,s,x");
        return configMap;
    }

    /**
     * Builds length random letters from a to z, or A to Z when isupper is true. A length of 0 or
     * less returns "".
     */
    public static String getRandomString(int length, boolean isupper) { //length表示生成字符串的长度
        String base = "abcdefghijklmnopqrstuvwxyz";
        if (isupper) {
            base = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        }
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    public static boolean isLetter(String keyword) {
        // True when the text contains at least one ASCII letter anywhere. Because "." does not
        // match line terminators, text containing a line break is false even if it has letters.
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        Pattern p = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher m = p.matcher(keyword);
        return m.matches();
    }

    /**
     * 去除空格回车换行符
     *
     * @param string
     * @return
     */
    public static String getNoFillString(String string) {
        // \s* matches every run of whitespace, including tabs, carriage returns and line feeds, so
        // all of them are removed. Example: "a b\n" gives "ab". A null argument throws
        // NullPointerException.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(string);
        return m.replaceAll("");
    }

    // 判断一个字符串是否都为数字
    public static boolean isNum(String strNum) {
        // True only for a non-empty string of ASCII digits. Example: "007" is true, while "-1" and
        // "1.5" are false.
        if (TextUtils.isEmpty(strNum)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(strNum).matches();
    }

    // 判断一个字符串是否为单个大写字母
    public static boolean isCapital(String copyName) {
        // True only when the whole string is exactly one character from A to Z. A null argument
        // throws NullPointerException.
        Pattern p = Pattern.compile("[A-Z]");
        Matcher m = p.matcher(copyName);
        return m.matches();
    }

    /**
     * 记忆法默认和自动发音的SP
     *
     * @param context
     * @param b
     */
    public static void setAutomaticReading(Context context, boolean b) {
        // apply writes asynchronously, unlike most setters here, which use commit. A read in the
        // same process still sees the new value at once.
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        sp.edit().putBoolean("sp_word_set_speak_automatic", b).apply();
    }

    /**
     * Defaults to true when nothing has been saved.
     */
    public static boolean getAutomaticReading(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        return sp.getBoolean("sp_word_set_speak_automatic", true);
    }

    /**
     * 记忆法默认View竖屏和横屏的SP
     */
    public static void setVerticalScreen(Context context, boolean b) {
        // Uses the same key name as the automatic-reading setting, but in the separate file
        // "sp_screen_set", so the two values do not overwrite each other.
        SharedPreferences sp = context.getSharedPreferences("sp_screen_set", Context.MODE_PRIVATE);
        sp.edit().putBoolean("sp_word_set_speak_automatic", b).apply();
    }

    /**
     * Defaults to false, unlike the automatic-reading flag that shares the key name in another
     * file.
     */
    public static boolean getVerticalScreen(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_screen_set", Context.MODE_PRIVATE);
        return sp.getBoolean("sp_word_set_speak_automatic", false);
    }

    /**
     * Setters for "sp_spot_read_set" mostly use commit, which blocks until the write reaches disk.
     */
    public static void setSpotReading(Context context, boolean bool) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        sp.edit().putBoolean("sp_spot_read_set_read", bool).commit();
    }

    public static boolean getSpotReading(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        return sp.getBoolean("sp_spot_read_set_read", true);
    }

    /**
     * The key is id + cId + "_" + num. Example: id "12", cId "3", num 2 give the key "123_2".
     */
    public static void setSpotReadPlayPosition(Context context, String id, String cId, int position, int num) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        sp.edit().putInt(id + cId + "_" + num, position).apply();
    }

    /**
     * Unsaved positions default to 1, so callers get 1 rather than 0 for a fresh item.
     */
    public static int getSpotReadPlayPosition(Context context, String id, String cId, int num) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        return sp.getInt(id + cId + "_" + num, 1);
    }

    public static void setSpotReadSpeakNum(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_spot_read_set_read_num", num).commit();
    }

    /**
     * Each getter in this group has its own default, for example 0 repeats here and 1 for the
     * intervals below. A fresh install therefore starts from these values.
     */
    public static int getSpotReadSpeakNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_spot_read_set_read_num", 0);
    }

    public static void setSpotReadSpeakInterval(Context context, int speakInterval) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_spot_read_set_read_speak_interval", speakInterval).commit();
    }

    public static int getSpotReadSpeakInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_spot_read_set_read_speak_interval", 1);
    }

    public static void setSpotReadRepeatInterval(Context context, int repeatInterval) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_spot_read_set_read_repeat_interval", repeatInterval).commit();
    }

    public static int getSpotReadRepeatInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_spot_read_set_read_repeat_interval", 1);
    }

    public static int getSpotReadEvaluationNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_spot_read_set_read_speak_evaluation_num", 0);
    }

    public static void setSpotReadEvaluationNum(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_spot_read_set_read_speak_evaluation_num", num).commit();
    }

    /**
     * 每日解析各种大题获得的总分数
     *
     * @param context
     * @return
     */
    public static String getDayPlanScore(Context context, int day, String type) {
        // Score per exercise type and day under the key type + day. Example: type "A", day 3 gives
        // "A3". When nothing is stored the score is "100".
        SharedPreferences sp = context.getSharedPreferences("sp_day_plan_util", Context.MODE_PRIVATE);
        return sp.getString(type + day, "100");
    }

    public static void setDayPlanScore(Context context, String score, int day, String type) {
        SharedPreferences sp = context.getSharedPreferences("sp_day_plan_util", Context.MODE_PRIVATE);
        sp.edit().putString(type + day, score).commit();
    }

    public static int getSpotReadEvaluationInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_spot_read_set_read_speak_evaluation_interval", 0);
    }

    public static void setSpotReadEvaluationInterval(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_spot_read_set_read_speak_evaluation_interval", num).commit();
    }

    public static int getSpotReadEvaluationSkip(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_spot_read_set_read_speak_evaluation_skip", 1);
    }

    public static void setSpotReadEvaluationSkip(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_spot_read_set_read_speak_evaluation_skip", num).commit();
    }

    public static int getSpotReadTypefaceSize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_spot_read_set_read_typeface_size", 1);
    }

    public static void setSpotReadTypefaceSize(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_spot_read_set_read_typeface_size", num).commit();
    }

    public static boolean getSpotReadSentenceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        return sp.getBoolean("sp_spot_read_set_read_sentence_id", false);
    }

    public static void setSpotReadSentenceId(Context context, boolean bool) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_set", Context.MODE_PRIVATE);
        sp.edit().putBoolean("sp_spot_read_set_read_sentence_id", bool).commit();
    }


    /**
     * 记忆法发音次数的SP
     *
     * @param context
     * @param num
     */
    public static void setSpeakNum(Context context, int num) {
        // The word-setting pairs below share the file "sp_word_set" with automatic reading. Each
        // uses its own key and default.
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_word_set_speak_num", num).commit();
    }

    public static int getSpeakNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_word_set_speak_num", 0);
    }

    /**
     * 记忆法发音间隔时间的SP
     *
     * @param context
     * @param speakInterval
     */
    public static void setSpeakInterval(Context context, int speakInterval) {
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_word_set_speak_interval", speakInterval).commit();
    }

    public static int getSpeakInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_word_set_speak_interval", 1);
    }

    /**
     * 记忆法发音评测和次数的SP
     */
    public static void setAutomaticEvaluation(Context context, boolean automatic) {
        // Stores the flag under "sp_word_set_speak_evaluation", separate from the count and
        // interval keys that share the prefix.
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        sp.edit().putBoolean("sp_word_set_speak_evaluation", automatic).commit();
    }


    public static boolean getAutomaticEvaluation(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        return sp.getBoolean("sp_word_set_speak_evaluation", false);
    }

    /**
     * 快速听参数
     *
     * @param context
     * @param bool
     */
    public static void setRapidlyListen(Context context, boolean bool) {
        // Saved with apply. The default read below is true.
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        sp.edit().putBoolean("sp_word_set_rapidly_listen", bool).apply();
    }

    public static boolean getRapidlyListen(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        return sp.getBoolean("sp_word_set_rapidly_listen", true);
    }

    public static int getEvaluationNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_word_set_speak_evaluation_num", 0);
    }

    public static void setEvaluationNum(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_word_set_speak_evaluation_num", num).commit();
    }

    public static int getEvaluationInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_word_set_speak_evaluation_interval", 0);
    }

    public static void setEvaluationInterval(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_word_set_speak_evaluation_interval", num).commit();
    }

    public static int getEvaluationSkip(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_word_set_speak_evaluation_skip", 1);
    }

    public static void setEvaluationSkip(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences("sp_word_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_word_set_speak_evaluation_skip", num).commit();
    }

    /**
     * 重难句困难模式的SP
     *
     * @param context
     * @param b
     */
    public static void setSentenceDifficultModel(Context context, boolean b) {
        // Stored in "sp_sentence_set", which also holds the sentence repeat count.
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_set", Context.MODE_PRIVATE);
        sp.edit().putBoolean("sp_sentence_set_difficult_model", b).commit();
    }

    public static boolean getSentenceDifficultModel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_set", Context.MODE_PRIVATE);
        return sp.getBoolean("sp_sentence_set_difficult_model", false);
    }

    /**
     * 语音听写认知模式的SP
     *
     * @param context
     * @param b
     */
    public static void setDictateDifficultModel(Context context, boolean b) {
        // Defaults to true on read.
        SharedPreferences sp = context.getSharedPreferences("sp_dictate_set", Context.MODE_PRIVATE);
        sp.edit().putBoolean("sp_dictate_set_model", b).apply();
    }

    public static boolean getDictateDifficultModel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_dictate_set", Context.MODE_PRIVATE);
        return sp.getBoolean("sp_dictate_set_model", true);
    }

    /**
     * 语音听写的速度的SP
     *
     * @param context
     * @return
     */
    public static int getDictateSpeed(Context context) {
        // Reads the value that setDictateSpeed writes under "sp_dictate_set_ordinary", default 0.
        SharedPreferences sp = context.getSharedPreferences("sp_dictate_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_dictate_set_ordinary", 0);
    }

    /**
     * 跟读理解复合选词模式种类
     *
     * @param context
     * @param model
     */
    public static void setSpotReadClozeSpeed(Context context, int model) {
        // Saved in its own file "sp_spot_read_cloze_set". The reader defaults to 2.
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_cloze_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_spot_read_cloze_set_model", model).commit();
    }

    public static int getSpotReadClozeSpeed(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_cloze_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_spot_read_cloze_set_model", 2);
    }

    /**
     * 语音听写的语速的SP
     *
     * @param context
     * @param model
     */
    public static void setDictateSpeed(Context context, int model) {
        // Writes the key that getDictateSpeed reads.
        SharedPreferences sp = context.getSharedPreferences("sp_dictate_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_dictate_set_ordinary", model).commit();
    }

    /**
     * 播放页面句子困难模式遍数的SP
     *
     * @param context
     */
    public static int getPlaySentenceNum(Context context) {
        // Defaults to 2 repeats.
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_sentence_set_play_difficult_num", 2);
    }

    public static void setPlaySentenceNum(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_sentence_set_play_difficult_num", num).commit();
    }

    /**
     * 排序模式的SP
     *
     * @param context
     * @param model
     */
    public static void setSortDifficultModel(Context context, int model) {
        // "sp_sort_set" holds both the sort mode and the sort repeat count, each defaulting to 0.
        SharedPreferences sp = context.getSharedPreferences("sp_sort_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_sort_set_difficult_model", model).commit();
    }

    public static int getSortDifficultModel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_sort_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_sort_set_difficult_model", 0);
    }

    public static int getPlaySortNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_sort_set", Context.MODE_PRIVATE);
        return sp.getInt("sp_sort_set_play_difficult_num", 0);
    }

    public static void setPlaySortNum(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences("sp_sort_set", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_sort_set_play_difficult_num", num).commit();
    }

    /**
     * 音频播放的sp
     *
     * @param context
     */
    public static ArrayList<MusicBean> getPlayMusicBeans(Context context) {
        // Play list saved as JSON. When nothing is stored, the empty string is passed to
        // GsonUtils.getGsonMusicBeans.
        SharedPreferences sp = context.getSharedPreferences("sp_music_service", Context.MODE_PRIVATE);
        String string = sp.getString("sp_music_service_play_list", "");
        return GsonUtils.getGsonMusicBeans(string);
    }

    /**
     * The whole list is serialized and stored with commit, replacing the saved list.
     */
    public static void setPlayMusicBeans(Context context, ArrayList<MusicBean> bean) {
        String json = GsonUtils.getGsonMusicBeansString(bean);
        SharedPreferences sp = context.getSharedPreferences("sp_music_service", Context.MODE_PRIVATE);
        sp.edit().putString("sp_music_service_play_list", json).commit();
    }

    /**
     * Last fragment id for the player, default 0.
     */
    public static int getPlayFragmentId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_music_service", Context.MODE_PRIVATE);
        return sp.getInt("sp_music_service_fragmentid", 0);
    }

    public static void setPlayFragmentId(Context context, int fragmentId) {
        SharedPreferences sp = context.getSharedPreferences("sp_music_service", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_music_service_fragmentid", fragmentId).commit();
    }

    /**
     * Last played track as JSON. An empty string is passed on when nothing is stored.
     */
    public static MusicBean getPlayLastMusicBean(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_music_service", Context.MODE_PRIVATE);
        String string = sp.getString("sp_music_service_play_last", "");
        return GsonUtils.getGsonMusicBean(string);
    }

    public static void setPlayLastMusicBean(Context context, MusicBean musicBean) {
        String gsonMusicBeanString = GsonUtils.getGsonMusicBeanString(musicBean);
        SharedPreferences sp = context.getSharedPreferences("sp_music_service", Context.MODE_PRIVATE);
        sp.edit().putString("sp_music_service_play_last", gsonMusicBeanString).commit();
    }

    /**
     * 音频整合的sp
     *
     * @return
     */
    public static SentenceOverallUtil getSentenceOverallUtil(Context context, String readNum, int id) {
        // The key is readNum + id + "2.1.5", so the fixed suffix is part of every key, and entries
        // stored under another suffix are not read here. Null is passed to GsonUtils when nothing
        // is stored.
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_overall_util", Context.MODE_PRIVATE);
        String string = sp.getString(readNum + id + "2.1.5", null);
        return GsonUtils.getSentenceOverallUtil(string);
    }

    /**
     * Writes under the same key layout that getSentenceOverallUtil reads.
     */
    public static void setSentenceOverallUtil(Context context, SentenceOverallUtil sentenceOverallUtil, String readNum, int id) {
        String json = GsonUtils.getSentenceOverallUtilString(sentenceOverallUtil);
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_overall_util", Context.MODE_PRIVATE);
        sp.edit().putString(readNum + id + "2.1.5", json).commit();
    }


    /**
     * 无声填空整合的sp
     *
     * @return
     */
    public static SilentFillUtil getSilentFillUtil(Context context, String taskId, String readNum, int id, int num) {
        // The key is readNum + taskId + id + "2.1.5", matching setSilentFillUtil. The num argument
        // is not part of the key.
        SharedPreferences sp = context.getSharedPreferences("sp_silent_fill_util", Context.MODE_PRIVATE);
        String string = sp.getString(readNum + taskId + id + "2.1.5", null);
        return GsonUtils.stringToBean(string, SilentFillUtil.class);
    }

    public static void setSilentFillUtil(Context context, SilentFillUtil silentFillUtil, String taskId, String readNum, int id) {
        String json = GsonUtils.objectToString(silentFillUtil);
        SharedPreferences sp = context.getSharedPreferences("sp_silent_fill_util", Context.MODE_PRIVATE);
        sp.edit().putString(readNum + taskId + id + "2.1.5", json).commit();
    }

    /**
     * 跟读理解整合的sp
     *
     * @return
     */
    public static SpotReadSentenceUtil getSpotReadSentenceUtil(Context context, String taskId, String readNum, int id) {
        // The key order here is taskId + readNum + id + the suffix. The error-collection methods
        // below use the same file with taskId + id + page + the suffix.
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_sentence_util", Context.MODE_PRIVATE);
        String string = sp.getString(taskId + readNum + id + "2.1.5", null);
        return GsonUtils.stringToBean(string, SpotReadSentenceUtil.class);
    }

    public static void setSpotReadSentenceUtil(Context context, SpotReadSentenceUtil util, String taskId, String readNum, int id) {
        String json = GsonUtils.objectToString(util);
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_sentence_util", Context.MODE_PRIVATE);
        sp.edit().putString(taskId + readNum + id + "2.1.5", json).apply();
    }

    /**
     * 自定义挖空整合的sp
     *
     * @return
     */
    public static CustomClozeUtil getCustomClozeUtil(Context context, String unit, String id) {
        // The key is unit + id + "2.1.7". The suffix differs from the "2.1.5" used by the other
        // stores.
        SharedPreferences sp = context.getSharedPreferences("sp_custom_cloze_util", Context.MODE_PRIVATE);
        String string = sp.getString(unit + id + "2.1.7", null);
        return GsonUtils.stringToBean(string, CustomClozeUtil.class);
    }

    public static void setCustomClozeUtil(Context context, CustomClozeUtil util, String unit, String id) {
        String json = GsonUtils.objectToString(util);
        SharedPreferences sp = context.getSharedPreferences("sp_custom_cloze_util", Context.MODE_PRIVATE);
        sp.edit().putString(unit + id + "2.1.7", json).apply();
    }

    /**
     * 获取中级生词 初中数据空缺的json
     *
     * @param context
     */
    public static String getNewWordJson(Context context, String unit) {
        // Raw JSON per unit. Returns null when that unit was never saved.
        SharedPreferences sp = context.getSharedPreferences("sp_new_word_json", Context.MODE_PRIVATE);
        return sp.getString(unit, null);
    }

    public static void setNewWordJson(Context context, String json, String unit) {
        SharedPreferences sp = context.getSharedPreferences("sp_new_word_json", Context.MODE_PRIVATE);
        sp.edit().putString(unit, json).commit();
    }

    /**
     * 控制音频的剪切的
     *
     * @param context
     * @return
     */
    public static List<CutUtil> getCutUtils(Context context, String unit, int page) {
        // Reads the JSON stored under unit + page in "sp_control_audio" and parses it as a list of
        // CutUtil.
        SharedPreferences sp = context.getSharedPreferences("sp_control_audio", Context.MODE_PRIVATE);
        String sentenceId = sp.getString(unit + page, null);
        return GsonUtils.getCutUtils(sentenceId);
    }

    public static void setCutUtils(Context context, List<CutUtil> cutUtils, String unit, int page) {
        String json = GsonUtils.objectToString(cutUtils);
        SharedPreferences sp = context.getSharedPreferences("sp_control_audio", Context.MODE_PRIVATE);
        sp.edit().putString(unit + page, json).commit();
    }

    /**
     * 控制音频的删除的
     *
     * @param context
     * @return
     */
    public static List<DeleteAudioUtil> getDeleteUtils(Context context, String unit, int page) {
        // Reads the unit + page key of "sp_control_audio" and parses it as a list of
        // DeleteAudioUtil.
        SharedPreferences sp = context.getSharedPreferences("sp_control_audio", Context.MODE_PRIVATE);
        String sentenceId = sp.getString(unit + page, null);
        return GsonUtils.getDeleteAudioUtils(sentenceId);
    }

    public static void setDeleteAudioUtils(Context context, List<DeleteAudioUtil> cutUtils, String unit, int page) {
        String json = GsonUtils.objectToString(cutUtils);
        SharedPreferences sp = context.getSharedPreferences("sp_control_audio", Context.MODE_PRIVATE);
        sp.edit().putString(unit + page, json).commit();
    }

    /**
     * 错题集整合的sp
     *
     * @param context
     * @param taskId
     * @return
     */
    public static SentenceOverallUtil getSentenceOverallUtilError(Context context, String taskId) {
        // Error collection per task under taskId + "2.1.5". Null is passed to GsonUtils when
        // nothing is stored.
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_overall_util_error", Context.MODE_PRIVATE);
        String string = sp.getString(taskId + "2.1.5", null);
        return GsonUtils.getSentenceOverallUtil(string);
    }

    /**
     * Stores already serialized JSON. The typed overload below builds that JSON and calls this
     * method.
     */
    public static void setSentenceOverallUtilError(Context context, String json, String taskId) {
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_overall_util_error", Context.MODE_PRIVATE);
        sp.edit().putString(taskId + "2.1.5", json).commit();
    }

    /**
     * Adds one item to a task's error collection. Type 0 and 1 take a SentenceQuestionUtil for the
     * word and translate lists, and type 2 and 3 take a SentenceSortUtil for the English and
     * Chinese sort lists. An item whose startTime is already present returns early without saving.
     * Otherwise a copy with the answer state reset is appended and the whole record is saved.
     */
    public static void setSentenceOverallUtilError(Context context, int type, String taskId, Object value) {
        SentenceOverallUtil sentenceOverallUtilError = getSentenceOverallUtilError(context, taskId);
        // A task with no stored record starts from a new empty SentenceOverallUtil.
        if (sentenceOverallUtilError == null) {
            sentenceOverallUtilError = new SentenceOverallUtil();
        }
        switch (type) {
            case 0:
                SentenceOverallWordUtil wordSentenceOverallWordUtil = sentenceOverallUtilError.getWordSentenceOverallWordUtil();
                // A missing sub-record is created with empty error and true answer sets for both
                // rounds, so later code can add to them without null checks.
                if (wordSentenceOverallWordUtil == null) {
                    wordSentenceOverallWordUtil = new SentenceOverallWordUtil();
                    wordSentenceOverallWordUtil.setErrorAnswer(new ArraySet<>());
                    wordSentenceOverallWordUtil.setTrueAnswer(new ArraySet<>());
                    wordSentenceOverallWordUtil.setErrorAnswer2(new ArraySet<>());
                    wordSentenceOverallWordUtil.setTrueAnswer2(new ArraySet<>());
                }
                List<SentenceQuestionUtil> sentenceQuestionUtils = wordSentenceOverallWordUtil.getSentenceQuestionUtils();
                if (sentenceQuestionUtils == null) {
                    sentenceQuestionUtils = new ArrayList<>();
                }
                // This cast throws ClassCastException if value is not a SentenceQuestionUtil.
                SentenceQuestionUtil sentenceQuestionUtil = (SentenceQuestionUtil) value;
                for (int i = 0; i < sentenceQuestionUtils.size(); i++) {
                    // startTime is the identity of an item. A duplicate leaves the stored record
                    // unchanged, because returning skips the save at the end.
                    if (sentenceQuestionUtils.get(i).getStartTime() == sentenceQuestionUtil.getStartTime()) {
                        return;
                    }
                }
                // Only the question content and times are copied. The submit flags are false and
                // the answer lists are empty, so the item starts unanswered in the error
                // collection.
                SentenceQuestionUtil sentenceQuestionUtil1 = new SentenceQuestionUtil();
                sentenceQuestionUtil1.setSubmit(false);
                sentenceQuestionUtil1.setSubmit2(false);
                sentenceQuestionUtil1.setOptions(sentenceQuestionUtil.getOptions());
                sentenceQuestionUtil1.setCnContent(sentenceQuestionUtil.getCnContent());
                sentenceQuestionUtil1.setEndTime(sentenceQuestionUtil.getEndTime());
                sentenceQuestionUtil1.setEnContent(sentenceQuestionUtil.getEnContent());
                sentenceQuestionUtil1.setAnswers(sentenceQuestionUtil.getAnswers());
                sentenceQuestionUtil1.setStartTime(sentenceQuestionUtil.getStartTime());
                sentenceQuestionUtil1.setUserAnswers(new ArrayList<>());
                sentenceQuestionUtil1.setUserAnswers2(new ArrayList<>());
                sentenceQuestionUtils.add(sentenceQuestionUtil1);
                wordSentenceOverallWordUtil.setSentenceQuestionUtils(sentenceQuestionUtils);
                sentenceOverallUtilError.setWordSentenceOverallWordUtil(wordSentenceOverallWordUtil);
                break;
            case 1:
                SentenceOverallWordUtil translateSentenceOverallWordUtil = sentenceOverallUtilError.getTranslateSentenceOverallWordUtil();
                if (translateSentenceOverallWordUtil == null) {
                    translateSentenceOverallWordUtil = new SentenceOverallWordUtil();
                    translateSentenceOverallWordUtil.setErrorAnswer(new ArraySet<>());
                    translateSentenceOverallWordUtil.setTrueAnswer(new ArraySet<>());
                    translateSentenceOverallWordUtil.setErrorAnswer2(new ArraySet<>());
                    translateSentenceOverallWordUtil.setTrueAnswer2(new ArraySet<>());
                }
                List<SentenceQuestionUtil> sentenceQuestionUtils1 = translateSentenceOverallWordUtil.getSentenceQuestionUtils();
                if (sentenceQuestionUtils1 == null) {
                    sentenceQuestionUtils1 = new ArrayList<>();
                }
                // Same add logic as case 0, applied to the translate list.
                SentenceQuestionUtil sentenceQuestionUtil2 = (SentenceQuestionUtil) value;
                for (int i = 0; i < sentenceQuestionUtils1.size(); i++) {
                    if (sentenceQuestionUtils1.get(i).getStartTime() == sentenceQuestionUtil2.getStartTime()) {
                        return;
                    }
                }
                SentenceQuestionUtil sentenceQuestionUtil3 = new SentenceQuestionUtil();
                sentenceQuestionUtil3.setSubmit(false);
                sentenceQuestionUtil3.setSubmit2(false);
                sentenceQuestionUtil3.setOptions(sentenceQuestionUtil2.getOptions());
                sentenceQuestionUtil3.setCnContent(sentenceQuestionUtil2.getCnContent());
                sentenceQuestionUtil3.setEndTime(sentenceQuestionUtil2.getEndTime());
                sentenceQuestionUtil3.setEnContent(sentenceQuestionUtil2.getEnContent());
                sentenceQuestionUtil3.setAnswers(sentenceQuestionUtil2.getAnswers());
                sentenceQuestionUtil3.setStartTime(sentenceQuestionUtil2.getStartTime());
                sentenceQuestionUtil3.setUserAnswers(new ArrayList<>());
                sentenceQuestionUtil3.setUserAnswers2(new ArrayList<>());
                sentenceQuestionUtils1.add(sentenceQuestionUtil3);
                translateSentenceOverallWordUtil.setSentenceQuestionUtils(sentenceQuestionUtils1);
                sentenceOverallUtilError.setTranslateSentenceOverallWordUtil(translateSentenceOverallWordUtil);
                break;
            case 2:
                SentenceOverallSortUtil enSentenceOverallSortUtil = sentenceOverallUtilError.getEnSentenceOverallSortUtil();
                // Sort records carry four rounds of true and error sets, all created empty.
                if (enSentenceOverallSortUtil == null) {
                    enSentenceOverallSortUtil = new SentenceOverallSortUtil();
                    enSentenceOverallSortUtil.setTrueAnswer(new ArraySet<>());
                    enSentenceOverallSortUtil.setErrorAnswer(new ArraySet<>());
                    enSentenceOverallSortUtil.setTrueAnswer2(new ArraySet<>());
                    enSentenceOverallSortUtil.setErrorAnswer2(new ArraySet<>());
                    enSentenceOverallSortUtil.setTrueAnswer3(new ArraySet<>());
                    enSentenceOverallSortUtil.setErrorAnswer3(new ArraySet<>());
                    enSentenceOverallSortUtil.setTrueAnswer4(new ArraySet<>());
                    enSentenceOverallSortUtil.setErrorAnswer4(new ArraySet<>());
                }
                List<SentenceSortUtil> sentenceSortUtils = enSentenceOverallSortUtil.getSentenceSortUtils();
                if (sentenceSortUtils == null) {
                    sentenceSortUtils = new ArrayList<>();
                }
                SentenceSortUtil sentenceSortUtil = (SentenceSortUtil) value;
                for (int i = 0; i < sentenceSortUtils.size(); i++) {
                    if (sentenceSortUtils.get(i).getStartTime() == sentenceSortUtil.getStartTime()) {
                        return;
                    }
                }
                // Copies total, times, options and answers, and resets all four rounds' submit
                // flags, selections and user answers.
                SentenceSortUtil sentenceSortUtil1 = new SentenceSortUtil();
                sentenceSortUtil1.setTotal(sentenceSortUtil.getTotal());
                sentenceSortUtil1.setStartTime(sentenceSortUtil.getStartTime());
                sentenceSortUtil1.setIsSubmit(false);
                sentenceSortUtil1.setSubmit2(false);
                sentenceSortUtil1.setSubmit3(false);
                sentenceSortUtil1.setSubmit4(false);
                sentenceSortUtil1.setSelectOption(new ArrayList<>());
                sentenceSortUtil1.setSelectOption2(new ArrayList<>());
                sentenceSortUtil1.setSelectOption3(new ArrayList<>());
                sentenceSortUtil1.setSelectOption4(new ArrayList<>());
                sentenceSortUtil1.setUserAnswers(new ArrayList<>());
                sentenceSortUtil1.setUserAnswers2(new ArrayList<>());
                sentenceSortUtil1.setUserAnswers3(new ArrayList<>());
                sentenceSortUtil1.setUserAnswers4(new ArrayList<>());
                sentenceSortUtil1.setAnswers(sentenceSortUtil.getAnswers());
                sentenceSortUtil1.setEndTime(sentenceSortUtil.getEndTime());
                sentenceSortUtil1.setOptions(sentenceSortUtil.getOptions());
                sentenceSortUtils.add(sentenceSortUtil1);
                enSentenceOverallSortUtil.setSentenceSortUtils(sentenceSortUtils);
                sentenceOverallUtilError.setEnSentenceOverallSortUtil(enSentenceOverallSortUtil);
                break;
            case 3:
                // Same add logic as case 2, for the Chinese sort list.
                SentenceOverallSortUtil cnSentenceOverallSortUtil = sentenceOverallUtilError.getCnSentenceOverallSortUtil();
                if (cnSentenceOverallSortUtil == null) {
                    cnSentenceOverallSortUtil = new SentenceOverallSortUtil();
                    cnSentenceOverallSortUtil.setTrueAnswer(new ArraySet<>());
                    cnSentenceOverallSortUtil.setErrorAnswer(new ArraySet<>());
                    cnSentenceOverallSortUtil.setTrueAnswer2(new ArraySet<>());
                    cnSentenceOverallSortUtil.setErrorAnswer2(new ArraySet<>());
                    cnSentenceOverallSortUtil.setTrueAnswer3(new ArraySet<>());
                    cnSentenceOverallSortUtil.setErrorAnswer3(new ArraySet<>());
                    cnSentenceOverallSortUtil.setTrueAnswer4(new ArraySet<>());
                    cnSentenceOverallSortUtil.setErrorAnswer4(new ArraySet<>());
                }
                List<SentenceSortUtil> sentenceSortUtils1 = cnSentenceOverallSortUtil.getSentenceSortUtils();
                if (sentenceSortUtils1 == null) {
                    sentenceSortUtils1 = new ArrayList<>();
                }
                SentenceSortUtil sentenceSortUtil2 = (SentenceSortUtil) value;
                for (int i = 0; i < sentenceSortUtils1.size(); i++) {
                    if (sentenceSortUtils1.get(i).getStartTime() == sentenceSortUtil2.getStartTime()) {
                        return;
                    }
                }
                SentenceSortUtil sentenceSortUtil3 = new SentenceSortUtil();
                sentenceSortUtil3.setTotal(sentenceSortUtil2.getTotal());
                sentenceSortUtil3.setStartTime(sentenceSortUtil2.getStartTime());
                sentenceSortUtil3.setIsSubmit(false);
                sentenceSortUtil3.setSubmit2(false);
                sentenceSortUtil3.setSubmit3(false);
                sentenceSortUtil3.setSubmit4(false);
                sentenceSortUtil3.setSelectOption(new ArrayList<>());
                sentenceSortUtil3.setSelectOption2(new ArrayList<>());
                sentenceSortUtil3.setSelectOption3(new ArrayList<>());
                sentenceSortUtil3.setSelectOption4(new ArrayList<>());
                sentenceSortUtil3.setUserAnswers(new ArrayList<>());
                sentenceSortUtil3.setUserAnswers2(new ArrayList<>());
                sentenceSortUtil3.setUserAnswers3(new ArrayList<>());
                sentenceSortUtil3.setUserAnswers4(new ArrayList<>());
                sentenceSortUtil3.setAnswers(sentenceSortUtil2.getAnswers());
                sentenceSortUtil3.setEndTime(sentenceSortUtil2.getEndTime());
                sentenceSortUtil3.setOptions(sentenceSortUtil2.getOptions());
                sentenceSortUtils1.add(sentenceSortUtil3);
                cnSentenceOverallSortUtil.setSentenceSortUtils(sentenceSortUtils1);
                sentenceOverallUtilError.setCnSentenceOverallSortUtil(cnSentenceOverallSortUtil);
                break;
        }
        // Runs for every type, including values outside 0 to 3, which re-save the record
        // unchanged.
        setSentenceOverallUtilError(context, GsonUtils.getSentenceOverallUtilString(sentenceOverallUtilError), taskId);
    }

    public static void removeSentenceOverallUtilError(Context context, int type, String taskId, Object value) {
        // Removes the item whose startTime matches value from one list of the task's error record
        // and saves the result. There are no null checks, so the record and the sub-record for
        // type must already exist, as they do after setSentenceOverallUtilError added an item of
        // that type.
        SentenceOverallUtil sentenceOverallUtilError = getSentenceOverallUtilError(context, taskId);
        switch (type) {
            case 0: {
                SentenceOverallWordUtil wordSentenceOverallWordUtil = sentenceOverallUtilError.getWordSentenceOverallWordUtil();
                List<SentenceQuestionUtil> sentenceQuestionUtils = wordSentenceOverallWordUtil.getSentenceQuestionUtils();
                SentenceQuestionUtil sentenceQuestionUtil = (SentenceQuestionUtil) value;
                for (int i = 0; i < sentenceQuestionUtils.size(); i++) {
                    SentenceQuestionUtil questionUtil = sentenceQuestionUtils.get(i);
                    if (questionUtil.getStartTime() == sentenceQuestionUtil.getStartTime()) {
                        // Only the first match is removed, and the loop breaks at once, so index i
                        // stays valid for the two set calls that follow.
                        sentenceQuestionUtils.remove(questionUtil);
                        // remove is called on the error and true answer sets with the same i that
                        // the item had in the list.
                        wordSentenceOverallWordUtil.getErrorAnswer().remove(i);
                        wordSentenceOverallWordUtil.getTrueAnswer().remove(i);
                        break;
                    }
                }
                wordSentenceOverallWordUtil.setSentenceQuestionUtils(sentenceQuestionUtils);
                sentenceOverallUtilError.setWordSentenceOverallWordUtil(wordSentenceOverallWordUtil);
            }
            break;
            case 1:
                SentenceOverallWordUtil translateSentenceOverallWordUtil = sentenceOverallUtilError.getTranslateSentenceOverallWordUtil();
                List<SentenceQuestionUtil> sentenceQuestionUtils1 = translateSentenceOverallWordUtil.getSentenceQuestionUtils();
                SentenceQuestionUtil sentenceQuestionUtil2 = (SentenceQuestionUtil) value;
                for (int i = 0; i < sentenceQuestionUtils1.size(); i++) {
                    SentenceQuestionUtil sentenceQuestionUtil = sentenceQuestionUtils1.get(i);
                    if (sentenceQuestionUtil.getStartTime() == sentenceQuestionUtil2.getStartTime()) {
                        sentenceQuestionUtils1.remove(sentenceQuestionUtil);
                        translateSentenceOverallWordUtil.getErrorAnswer().remove(i);
                        translateSentenceOverallWordUtil.getTrueAnswer().remove(i);
                        break;
                    }
                }
                translateSentenceOverallWordUtil.setSentenceQuestionUtils(sentenceQuestionUtils1);
                sentenceOverallUtilError.setTranslateSentenceOverallWordUtil(translateSentenceOverallWordUtil);
                break;
            case 2:
                SentenceOverallSortUtil enSentenceOverallSortUtil = sentenceOverallUtilError.getEnSentenceOverallSortUtil();
                List<SentenceSortUtil> sentenceSortUtils = enSentenceOverallSortUtil.getSentenceSortUtils();
                SentenceSortUtil sentenceSortUtil1 = (SentenceSortUtil) value;
                for (int i = 0; i < sentenceSortUtils.size(); i++) {
                    SentenceSortUtil sentenceSortUtil = sentenceSortUtils.get(i);
                    if (sentenceSortUtil.getStartTime() == sentenceSortUtil1.getStartTime()) {
                        // Cases 2 and 3 remove by index instead of by object, which removes the
                        // same element from the list.
                        sentenceSortUtils.remove(i);
                        enSentenceOverallSortUtil.getErrorAnswer().remove(i);
                        enSentenceOverallSortUtil.getTrueAnswer().remove(i);
                        break;
                    }
                }
                enSentenceOverallSortUtil.setSentenceSortUtils(sentenceSortUtils);
                sentenceOverallUtilError.setEnSentenceOverallSortUtil(enSentenceOverallSortUtil);
                break;
            case 3:
                SentenceOverallSortUtil cnSentenceOverallSortUtil = sentenceOverallUtilError.getCnSentenceOverallSortUtil();
                List<SentenceSortUtil> sentenceSortUtils1 = cnSentenceOverallSortUtil.getSentenceSortUtils();
                SentenceSortUtil sentenceSortUtil3 = (SentenceSortUtil) value;
                for (int i = 0; i < sentenceSortUtils1.size(); i++) {
                    SentenceSortUtil sentenceSortUtil2 = sentenceSortUtils1.get(i);
                    if (sentenceSortUtil2.getStartTime() == sentenceSortUtil3.getStartTime()) {
                        sentenceSortUtils1.remove(i);
                        cnSentenceOverallSortUtil.getErrorAnswer().remove(i);
                        cnSentenceOverallSortUtil.getTrueAnswer().remove(i);
                        break;
                    }
                }
                cnSentenceOverallSortUtil.setSentenceSortUtils(sentenceSortUtils1);
                sentenceOverallUtilError.setCnSentenceOverallSortUtil(cnSentenceOverallSortUtil);
                break;
        }
        // Runs for every type, so an unknown type re-saves the record unchanged.
        setSentenceOverallUtilError(context, GsonUtils.getSentenceOverallUtilString(sentenceOverallUtilError), taskId);
    }

    /**
     * 学习记录和练习整合的sp
     *
     * @return
     */
    public static NewOverAllUtil getNewOverAllUtil(Context context, String taskId, int id) {
        // The key is taskId + id, with no suffix. setNewOverAllUtil builds the key from its
        // readNum argument in the same way, so callers must pass the same string to both.
        SharedPreferences sp = context.getSharedPreferences("sp_new_overall_util", Context.MODE_PRIVATE);
        String string = sp.getString(taskId + id, null);
        return GsonUtils.stringToBean(string, NewOverAllUtil.class);
    }

    public static void setNewOverAllUtil(Context context, NewOverAllUtil util, String readNum, int id) {
        String json = GsonUtils.objectToString(util);
        SharedPreferences sp = context.getSharedPreferences("sp_new_overall_util", Context.MODE_PRIVATE);
        sp.edit().putString(readNum + id, json).commit();
    }

    /**
     * 背单词整合的sp
     *
     * @return
     */
    public static ReciteWordActivityUtil getReciteWordActivityUtil(Context context, String sectionId) {
        // One JSON record per sectionId. Returns whatever GsonUtils.stringToBean gives for null
        // when nothing is saved.
        SharedPreferences sp = context.getSharedPreferences("sp_recite_word_util", Context.MODE_PRIVATE);
        String string = sp.getString(sectionId, null);
        return GsonUtils.stringToBean(string, ReciteWordActivityUtil.class);
    }

    public static void setReciteWordActivityUtil(Context context, ReciteWordActivityUtil util, String sectionId) {
        String json = GsonUtils.objectToString(util);
        SharedPreferences sp = context.getSharedPreferences("sp_recite_word_util", Context.MODE_PRIVATE);
        sp.edit().putString(sectionId, json).apply();
    }

    /**
     * 单词填空的sp
     *
     * @return
     */
    public static List<ClozeTestUtil> getClozeTestUtils(Context context, String bookId, String id, int time) {
        // The key is bookId + "_" + id + "_" + time + "_2.1.3". Example: "b1", "7", 2 give
        // "b1_7_2_2.1.3".
        SharedPreferences sp = context.getSharedPreferences("sp_cloze_util_model", Context.MODE_PRIVATE);
        String string = sp.getString(bookId + "_" + id + "_" + time + "_2.1.3", null);
        return GsonUtils.stringToListBean(string, ClozeTestUtil.class);
    }

    /**
     * Writes with apply under the same key layout that getClozeTestUtils reads.
     */
    public static void setClozeUtils(Context context, List<ClozeTestUtil> clozeTestUtils, String bookId, String id, int time) {
        String json = GsonUtils.objectToString(clozeTestUtils);
        SharedPreferences sp = context.getSharedPreferences("sp_cloze_util_model", Context.MODE_PRIVATE);
        sp.edit().putString(bookId + "_" + id + "_" + time + "_2.1.3", json).apply();
    }

    /**
     * 背句子的sp
     *
     * @return
     */
    public static void setSentenceReciteUtil(SentenceReciteUtil sentenceReciteUtil, Context context, String sectionId) {
        // The parameter order differs from the other setters here: the object comes before the
        // Context.
        String json = GsonUtils.objectToString(sentenceReciteUtil);
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_recite_util", Context.MODE_PRIVATE);
        sp.edit().putString(sectionId, json).apply();
    }

    public static SentenceReciteUtil getSentenceReciteUtil(Context context, String sectionId) {
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_recite_util", Context.MODE_PRIVATE);
        String string = sp.getString(sectionId, null);
        return GsonUtils.stringToBean(string, SentenceReciteUtil.class);
    }


    /**
     * 背句子的SP 设置提示
     *
     * @return
     */
    public static void setSentenceReciteSetPrompt(Context context, boolean isPrompt) {
        // Shares the file "sp_sentence_recite_util" with the per-section records. The fixed key
        // cannot clash with them unless a sectionId equals it.
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_recite_util", Context.MODE_PRIVATE);
        sp.edit().putBoolean("sp_sentence_recite_set_prompt", isPrompt).commit();
    }

    public static boolean getSentenceReciteSetPrompt(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_recite_util", Context.MODE_PRIVATE);
        return sp.getBoolean("sp_sentence_recite_set_prompt", true);
    }

    /**
     * Own file and key. The reader defaults to true.
     */
    public static void setSentenceTips(Context context, boolean isPrompt) {
        SharedPreferences sp = context.getSharedPreferences("sentence_tips", Context.MODE_PRIVATE);
        sp.edit().putBoolean("sentence_tips", isPrompt).commit();
    }

    public static boolean getSentenceTips(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sentence_tips", Context.MODE_PRIVATE);
        return sp.getBoolean("sentence_tips", true);
    }

    /**
     * 背句子的SP 设置模式
     *
     * @return
     */
    public static void setSentenceReciteSetModel(Context context, int model) {
        // Stored in the same file as the prompt flag. The mode defaults to 0.
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_recite_util", Context.MODE_PRIVATE);
        sp.edit().putInt("sp_sentence_recite_set_model", model).commit();
    }

    public static int getSentenceReciteSetModel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_sentence_recite_util", Context.MODE_PRIVATE);
        return sp.getInt("sp_sentence_recite_set_model", 0);
    }

    /**
     * 跟读复合选词整合错题集的sp
     *
     * @return
     */
    public static void setErrorSpotReadSentenceUtil(Context context, int type, Object object, String taskId,
                                                    String id, int page, int num) {
        // Adds to or removes from a spot-read error record, one list per type: 0 word, 1 English,
        // 2 sort, 3 cloze. num 0 inserts a reset copy at the front unless an entry with an equal
        // enLrc exists, and any other num removes the matching entry. For removal the entry must
        // be present, because a missing one leaves index at -1 and remove(-1) throws. The record
        // is saved with commit under taskId + id + page + "2.1.5".
        SpotReadSentenceUtil util = getErrorSpotReadSentenceUtil(context, taskId, id, page);
        if (util == null) {
            util = new SpotReadSentenceUtil();
        }
        if (type == 0) {
            // A missing list holder is created empty first, so the lookups below never see null.
            if (util.getSpotReadSentenceWordUtils() == null) {
                SpotReadSentenceWordUtils spotReadSentenceWordUtils = new SpotReadSentenceWordUtils();
                spotReadSentenceWordUtils.setSpotReadSentenceWordUtils(new ArrayList<>());
                util.setSpotReadSentenceWordUtils(spotReadSentenceWordUtils);
            }
            List<SpotReadSentenceWordUtil> wordUtils = util.getSpotReadSentenceWordUtils().getSpotReadSentenceWordUtils();
            SpotReadSentenceWordUtil spotReadSentenceWordUtil = (SpotReadSentenceWordUtil) object;

            SpotReadSentenceWordUtil wordUtil1 = new SpotReadSentenceWordUtil();
            wordUtil1.setSentenceId(spotReadSentenceWordUtil.getSentenceId());
            wordUtil1.setNotesLrc(spotReadSentenceWordUtil.getNotesLrc());
            wordUtil1.setEnLrc(spotReadSentenceWordUtil.getEnLrc());
            wordUtil1.setNewWordLrc(spotReadSentenceWordUtil.getNewWordLrc());
            wordUtil1.setCnLrc(spotReadSentenceWordUtil.getCnLrc());
            wordUtil1.setTitles(spotReadSentenceWordUtil.getTitles());
            wordUtil1.setOptionUtils(spotReadSentenceWordUtil.getOptionUtils());
            wordUtil1.setAnswers(spotReadSentenceWordUtil.getAnswers());
            // myAnswers is rebuilt as one empty string per original answer slot, keeping the slot
            // count but clearing the user's input.
            List<String> strings = new ArrayList<>();
            for (int i = 0; i < spotReadSentenceWordUtil.getMyAnswers().size(); i++) {
                strings.add("");
            }
            wordUtil1.setMyAnswers(strings);

            int index = -1;
            // Entries are matched by enLrc text rather than by sentence id, and the loop stops at
            // the first match.
            for (int i = 0; i < wordUtils.size(); i++) {
                if (wordUtils.get(i).getEnLrc().equals(wordUtil1.getEnLrc())) {
                    index = i;
                    break;
                }
            }
            if (num == 0) {
                // Compares the string form with "-1", which is true only when index is -1, meaning
                // no entry with the same enLrc exists.
                if ("-1".equals(index + "")) {
                    // New entries go to the front, so the newest error is listed first.
                    util.getSpotReadSentenceWordUtils().getSpotReadSentenceWordUtils().add(0, wordUtil1);
                }
            } else {
                util.getSpotReadSentenceWordUtils().getSpotReadSentenceWordUtils().remove(index);
            }
        } else if (type == 1) {
            if (util.getSpotReadSentenceEnUtils() == null) {
                SpotReadSentenceWordUtils spotReadSentenceWordUtils = new SpotReadSentenceWordUtils();
                spotReadSentenceWordUtils.setSpotReadSentenceWordUtils(new ArrayList<>());
                util.setSpotReadSentenceEnUtils(spotReadSentenceWordUtils);
            }
            List<SpotReadSentenceWordUtil> wordUtils = util.getSpotReadSentenceEnUtils().getSpotReadSentenceWordUtils();
            SpotReadSentenceWordUtil spotReadSentenceWordUtil = (SpotReadSentenceWordUtil) object;

            // Same copy-and-reset rules as type 0, for the English list.
            SpotReadSentenceWordUtil wordUtil1 = new SpotReadSentenceWordUtil();
            wordUtil1.setSentenceId(spotReadSentenceWordUtil.getSentenceId());
            wordUtil1.setNotesLrc(spotReadSentenceWordUtil.getNotesLrc());
            wordUtil1.setEnLrc(spotReadSentenceWordUtil.getEnLrc());
            wordUtil1.setNewWordLrc(spotReadSentenceWordUtil.getNewWordLrc());
            wordUtil1.setCnLrc(spotReadSentenceWordUtil.getCnLrc());
            wordUtil1.setTitles(spotReadSentenceWordUtil.getTitles());
            wordUtil1.setOptionUtils(spotReadSentenceWordUtil.getOptionUtils());
            wordUtil1.setAnswers(spotReadSentenceWordUtil.getAnswers());
            List<String> strings = new ArrayList<>();
            for (int i = 0; i < spotReadSentenceWordUtil.getMyAnswers().size(); i++) {
                strings.add("");
            }
            wordUtil1.setMyAnswers(strings);
            int index = -1;
            for (int i = 0; i < wordUtils.size(); i++) {
                if (wordUtils.get(i).getEnLrc().equals(wordUtil1.getEnLrc())) {
                    index = i;
                    break;
                }
            }
            if (num == 0) {
                if ("-1".equals(index + "")) {
                    util.getSpotReadSentenceEnUtils().getSpotReadSentenceWordUtils().add(0, wordUtil1);
                }
            } else {
                util.getSpotReadSentenceEnUtils().getSpotReadSentenceWordUtils().remove(index);
            }
        } else if (type == 2) {
            if (util.getSpotReadSentenceSortUtils() == null) {
                SpotReadSentenceSortUtils spotReadSentenceSortUtils = new SpotReadSentenceSortUtils();
                spotReadSentenceSortUtils.setSpotReadSentenceSortUtils(new ArrayList<>());
                util.setSpotReadSentenceSortUtils(spotReadSentenceSortUtils);
            }
            List<SpotReadSentenceSortUtil> util1 = util.getSpotReadSentenceSortUtils().getSpotReadSentenceSortUtils();
            SpotReadSentenceSortUtil spotReadSentenceSortUtil = (SpotReadSentenceSortUtil) object;

            // Sort entries start with empty selection and answer lists instead of blank slots.
            SpotReadSentenceSortUtil sortUtil = new SpotReadSentenceSortUtil();
            sortUtil.setSentenceId(spotReadSentenceSortUtil.getSentenceId());
            sortUtil.setSelectOption(new ArrayList<>());
            sortUtil.setMyAnswers(new ArrayList<>());
            sortUtil.setOptions(spotReadSentenceSortUtil.getOptions());
            sortUtil.setNotesLrc(spotReadSentenceSortUtil.getNotesLrc());
            sortUtil.setNewWordLrc(spotReadSentenceSortUtil.getNewWordLrc());
            sortUtil.setEnLrc(spotReadSentenceSortUtil.getEnLrc());
            sortUtil.setCnLrc(spotReadSentenceSortUtil.getCnLrc());
            sortUtil.setAnswers(spotReadSentenceSortUtil.getAnswers());
            int index = -1;
            for (int i = 0; i < util1.size(); i++) {
                if (util1.get(i).getEnLrc().equals(sortUtil.getEnLrc())) {
                    index = i;
                    break;
                }
            }
            if (num == 0) {
                if ("-1".equals(index + "")) {
                    util.getSpotReadSentenceSortUtils().getSpotReadSentenceSortUtils().add(0, sortUtil);
                }
            } else {
                util.getSpotReadSentenceSortUtils().getSpotReadSentenceSortUtils().remove(index);
            }
        } else if (type == 3) {
            if (util.getSpotReadSentenceClozeUtils() == null) {
                SpotReadSentenceClozeUtils spotReadSentenceClozeUtilList = new SpotReadSentenceClozeUtils();
                spotReadSentenceClozeUtilList.setSpotReadSentenceClozeUtilList(new ArrayList<>());
                util.setSpotReadSentenceClozeUtils(spotReadSentenceClozeUtilList);
            }
            List<SpotReadSentenceClozeUtil> list = util.getSpotReadSentenceClozeUtils().getSpotReadSentenceClozeUtilList();
            SpotReadSentenceClozeUtil spotReadSentenceClozeUtil = (SpotReadSentenceClozeUtil) object;
            // Cloze entries reset all three rounds: selection index 0 and one empty answer per
            // original slot.
            SpotReadSentenceClozeUtil clozeUtil = new SpotReadSentenceClozeUtil();
            clozeUtil.setSentenceId(spotReadSentenceClozeUtil.getSentenceId());
            clozeUtil.setNotesLrc(spotReadSentenceClozeUtil.getNotesLrc());
            clozeUtil.setEnLrc(spotReadSentenceClozeUtil.getEnLrc());
            clozeUtil.setNewWordLrc(spotReadSentenceClozeUtil.getNewWordLrc());
            clozeUtil.setCnLrc(spotReadSentenceClozeUtil.getCnLrc());
            clozeUtil.setTitles(spotReadSentenceClozeUtil.getTitles());
            clozeUtil.setSelectOption(0);
            clozeUtil.setOptions(spotReadSentenceClozeUtil.getOptions());
            clozeUtil.setSelectOption2(0);
            clozeUtil.setOptions2(spotReadSentenceClozeUtil.getOptions2());
            clozeUtil.setSelectOption3(0);
            clozeUtil.setOptions3(spotReadSentenceClozeUtil.getOptions3());
            clozeUtil.setAnswers(spotReadSentenceClozeUtil.getAnswers());
            List<String> myAnswers = new ArrayList<>();
            List<String> myAnswers2 = new ArrayList<>();
            List<String> myAnswers3 = new ArrayList<>();
            for (int i = 0; i < spotReadSentenceClozeUtil.getMyAnswers().size(); i++) {
                myAnswers.add("");
                myAnswers2.add("");
                myAnswers3.add("");
            }
            clozeUtil.setMyAnswers(myAnswers);
            clozeUtil.setMyAnswers2(myAnswers2);
            clozeUtil.setMyAnswers3(myAnswers3);
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getEnLrc().equals(clozeUtil.getEnLrc())) {
                    index = i;
                    break;
                }
            }
            if (num == 0) {
                if ("-1".equals(index + "")) {
                    util.getSpotReadSentenceClozeUtils().getSpotReadSentenceClozeUtilList().add(0, clozeUtil);
                }
            } else {
                util.getSpotReadSentenceClozeUtils().getSpotReadSentenceClozeUtilList().remove(index);
            }
        }
        // Runs for every type. An unknown type re-saves the loaded or newly created record
        // unchanged.
        String json = GsonUtils.objectToString(util);

        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_sentence_util", Context.MODE_PRIVATE);
        sp.edit().putString(taskId + id + page + "2.1.5", json).commit();
    }

    /**
     * Reads the record that setErrorSpotReadSentenceUtil writes, using the same key layout.
     */
    public static SpotReadSentenceUtil getErrorSpotReadSentenceUtil(Context context, String taskId, String id, int page) {
        SharedPreferences sp = context.getSharedPreferences("sp_spot_read_sentence_util", Context.MODE_PRIVATE);
        String string = sp.getString(taskId + id + page + "2.1.5", null);
        return GsonUtils.stringToBean(string, SpotReadSentenceUtil.class);
    }

    /**
     * 删除list的重复数据
     *
     * @param list
     * @return
     */
    public static List removeDuplicateWithOrder(List<WordUtil> list) {
        // Removes later entries with the same wordName in place, keeping the first occurrence and
        // the order, and returns the same list. Example: names [a, b, a, c, b] become [a, b, c].
        // The inner loop runs from the end down so removals do not shift indexes still to be
        // checked.
        for (int i = 0; i < list.size(); i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(i).getWordName().equals(list.get(j).getWordName())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * 初始化数据的字母选项，和是否选中的状态
     */
    public static void initData(List<WordUtil> wordUtils, List<List<String>> letterData, List<List<String>> ticks, List<List<List<String>>> optionLists) {
        // For each word, appends three parallel entries: its characters to letterData, one empty
        // tick per character to ticks, and per character a sorted list of four options (the
        // character and three distinct distractors) to optionLists. Example: "C" has distractors
        // "K,S", so the list gets C, K, S plus one random uppercase letter not yet used, such as
        // M, and sorts to [C, K, M, S].
        HashMap<String, String> configMap = new HashMap<String, String>();
        configMap = getWordConfusion();
        for (WordUtil wordUtil : wordUtils) {
            // Splits the word into single-character strings. An empty piece, if split yields one,
            // is turned into a space below.
            String[] split = wordUtil.getWordName().split("");
            List<String> eachList = new ArrayList<>();
            List<String> checkList = new ArrayList<>();
            List<List<String>> allRamdomList = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                List<String> levelList = new ArrayList<>();
                //生成混淆字母
                if (Utils.isLetter(s)) {
                    // Resetting per character clears the index record, so picks for this character
                    // are not blocked by digits from the previous one.
                    randomIndex = "a"; //防止重复
                    eachList.add(s);//截取单词字母
                    levelList.add(s);//单独把字母加到每一个选项的第一个
                    boolean capital = Utils.isCapital(s);
                    checkList.add("");
                    // "b" has no distractors in the map, so all three options come from random
                    // letters.
                    if (s.equals("b") || s.equals("B")) { //特例
                        wordOption = s;
                        for (int j = 0; j < 3; j++) {
                            getRandom(capital, levelList);
                        }
                    } else {
                        // isLetter passed on a single character, so s is an ASCII letter and the
                        // lowercase key is always in the map. Uppercase input gets uppercase
                        // distractors.
                        String string = configMap.get(s.toLowerCase());
                        if (capital) {
                            string = string.toUpperCase();
                        }
                        wordOption = string;

                        String[] eachConfusion = wordOption.split(",");
                        // Adding the correct letter to wordOption keeps getRandom from offering it
                        // again as a distractor.
                        wordOption = wordOption + "," + s;//l,q 也形成了判重

                        // With fewer than three distractors, all are used, each is recorded in
                        // wordOption so random fillers avoid them, and random letters fill the
                        // rest.
                        if (eachConfusion.length < 3) {
                            for (int j = 0; j < eachConfusion.length; j++) {
                                levelList.add(eachConfusion[j]);
                                wordOption = wordOption + eachConfusion[j];
                            }
                            for (int j = 0; j < 3 - eachConfusion.length; j++) {
                                getRandom(capital, levelList);
                            }
                        } else {
                            // With three or more distractors, three distinct indexes are picked.
                            // Index tracking by single digits works because the longest list, for
                            // "q", has 7 entries.
                            for (int j = 0; j < 3; j++) {
                                getRandom(eachConfusion.length, eachConfusion, levelList);
                            }
                        }
                    }
                } else { //不是字母
                    // Non-letters such as digits, punctuation or spaces also get three random
                    // lowercase letters, because isCapital is false for them.
                    if (TextUtils.isEmpty(s)) {
                        s = " ";
                    }
                    randomIndex = "a";
                    boolean capital = Utils.isCapital(s);
                    eachList.add(s);
                    levelList.add(s);
                    checkList.add("");
                    wordOption = s; //防止重复用
                    for (int j = 0; j < 3; j++) {
                        getRandom(capital, levelList);
                    }
                }
                //每一个子集都这样做
                Collections.sort(levelList);
                // The option list was sorted in the line above, so the correct character is not
                // always first.
                allRamdomList.add(levelList);
            }
            ticks.add(checkList);
            letterData.add(eachList);
            optionLists.add(allRamdomList);
        }
    }

    public static void getRandom(boolean isCArray, List<String> levelList) {
        // Picks a letter of the given case and retries recursively until the letter is not in
        // wordOption, then records it, so each new option is distinct from all earlier ones for
        // this character.
        String old = getRandomString(1, isCArray);

        if (wordOption.contains(old)) {
            getRandom(isCArray, levelList);
        } else {
            wordOption = wordOption + "," + old;
            levelList.add(old);
        }
    }

    public static String getRandom(boolean isCArray, String oldString) {
        // Returns a random letter not contained in oldString. oldString must leave at least one
        // letter of the chosen case free, or the recursion never ends.
        String old = getRandomString(1, isCArray);

        if (oldString.contains(old)) {
            return getRandom(isCArray, oldString);
        }
        return old;
    }

    static String getRandomJapanese(String oldString) {
        // Same retry rule with 46 kana. At least one of them must be absent from oldString.
        String[] j = new String[]{"あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ", "ん",
                "い", "き", "し", "ち", "に", "ひ", "み", "り",
                "う", "く", "す", "つ", "ぬ", "ふ", "む", "ゆ", "る",
                "え", "け", "せ", "て", "ね", "へ", "め", "れ",
                "お", "こ", "そ", "と", "の", "ほ", "も", "よ", "ろ", "を"};
        Random random = new Random();
        String old = j[random.nextInt(j.length)];

        if (oldString.contains(old)) {
            return getRandomJapanese(oldString);
        }
        return old;
    }

    private static void getRandom(int length, String[] eachConfusion, List<String> levelList) {
        // Picks an index in [0, length) that is not yet in randomIndex, then records it, so the
        // three calls from initData return three different distractors.
        double random = Math.random() * length;
        int rand = (int) random;

        if (randomIndex.contains(Integer.toString(rand))) {
            getRandom(length, eachConfusion, levelList);
        } else {
            String old = eachConfusion[rand];
            randomIndex = randomIndex + rand;
            levelList.add(old);
        }
    }

    /**
     * 随机生成一个不重复的数字
     */
    public static int getRandomInt(Set<Integer> set, int length) {
        // Draws an index in [0, length) that the set does not hold yet, adds it and returns it.
        // The set must hold fewer than length values from that range, or the recursion never ends.
        double random = Math.random() * length;
        int index = (int) random;
        if (set.add(index)) {
            return index;
        } else {
            return getRandomInt(set, length);
        }
    }

    public static int getRandomInt(int length) {
        // A length of 0 returns 0, because Random.nextInt(0) would throw. Negative lengths still
        // throw IllegalArgumentException.
        if (length == 0) {
            return length;
        }
        Random mRandom = new Random();
        return mRandom.nextInt(length);
    }

    public static int get_random(int from, int to) {
        // Both ends are inclusive. Example: from 3 to 5 gives Math.random() * 3 + 3 in [3, 6), so
        // the result is 3, 4 or 5.
        return (int) (Math.random() * (to - from + 1) + from);
    }

    /**
     * 参数true 表示 RecyclerView的item可见
     *
     * @param bool
     * @param view
     */
    public static void setVisibility(View view, boolean bool) {
        // The view's layout params must be RecyclerView.LayoutParams, or the cast throws. A hidden
        // item is also shrunk to 0 by 0 so it takes no space in the list. Showing it sets both
        // sizes to MATCH_PARENT, not to its earlier size.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (bool) {
            params.height = RecyclerView.LayoutParams.MATCH_PARENT;
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
        }
        view.setLayoutParams(params);
    }

    /**
     * 判断字母是否是元音字母
     *
     * @param letter
     * @return
     */
    public static boolean checkVowel(String letter, int language_lteter) {
        // Language 0 uses the five English vowels. Any other value also counts r, w and y, in both
        // cases. The test is a substring check, so "ae" is also true.
        String vowel = "";
        if (language_lteter == 0) {
            vowel = "aeiouAEIOU";
        } else {
            vowel = "aeiourwyAEIOURWY";
        }
        return vowel.contains(letter);
    }

    /**
     * 判断空格与空的问题
     *
     * @param letter
     * @return
     */
    public static String getTrueString(String letter) {
        // Converts both ways: empty text or a single space becomes the visible label, and that
        // label becomes a single space again.
        if (TextUtils.isEmpty(letter) || letter.equals(" ")) {
            return "空格";
        }
        if (letter.equals("空格")) {
            return " ";
        }
        return letter;
    }

    /**
     * 禁用系统键盘
     *
     * @param editText
     */
    public static void disableShowSoftInput(EditText editText) {
        // 判断sdk版本
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Up to API 10, TYPE_NULL blocks the soft keyboard.
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            // Newer versions call whichever of the two method names exists, through reflection.
            // getMethod only finds public methods, and failures are ignored, so a missing method
            // leaves the keyboard behaviour unchanged.
            Class<EditText> editTextClass = EditText.class;
            try {
                Method method = editTextClass.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception ignored) {
            }

            try {
                Method method = editTextClass.getMethod("setSoftInputShownOnFocus", new Class[]{Boolean.TYPE});
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 字符串去掉首尾的非字母字符
     *
     * @param content
     * @return
     */
    public static String pureString(String content) {
        // Strips characters from both ends until each end is an ASCII letter. Example: "(hello!)"
        // gives "hello". Text with no letters becomes "", and null or empty text is returned as
        // is.
        if (!TextUtils.isEmpty(content)) {
            String substring;
            while (content.length() > 0) {
                substring = content.substring(0, 1);
                if (isLetter(substring)) {
                    break;
                }
                content = content.substring(1, content.length());
            }
            while (content.length() > 0) {
                substring = content.substring(content.length() - 1, content.length());
                if (isLetter(substring)) {
                    break;
                }
                content = content.substring(0, content.length() - 1);
            }
        }
        return content;
    }

    /*废弃,使用带参数的getSpanned*/
    @Deprecated
    public static Spanned getSpanned(String content) {  //添加新词
        // Underlines each word that carries a parenthesised note and colours the note green. It
        // does so only when the text has at least one "(" and the same number of ")". Example:
        // "take (v)" becomes "<u>take</u><font color='#27c277'>(v)</font> ".
        if (TextUtils.isEmpty(content)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml("", Html.FROM_HTML_MODE_COMPACT);
            } else {
                //noinspection deprecation
                return Html.fromHtml("");
            }
        }
        char[] charArray = content.toCharArray();
        int l_num = 0;
        int r_num = 0;
        for (char c : charArray) {
            String s = String.valueOf(c);
            if ((s).equals("(")) {
                l_num++;
            }
            if (String.valueOf(c).equals(")")) {
                r_num++;
            }
        }
        if (l_num == r_num && l_num != 0) {
            // Removes the space before each "(", so a word and its note form one token when the
            // text is split on spaces.
            while (content.contains(" (")) {
                content = content.replace(" (", "(");
            }
            List<String> list = new ArrayList<>();
            String[] elements = content.split("\n");
            for (int i = 0; i < elements.length; i++) {
                String s = elements[i];
                if (i != elements.length - 1) {
                    // The line break is kept on every line except the last, so it survives the
                    // word split and becomes <br/> below.
                    s = s + "\n";
                }
                if (!TextUtils.isEmpty(s)) {
                    String[] split1 = s.split(" ");
                    list.addAll(Arrays.asList(split1));
                }
            }
            content = "";
            for (String rows : list) {
                // Marked tokens become "#word##<font ...>(note)</font>". The single "#" and the
                // "##" are later turned into <u> and </u>.
                if (rows.contains("(") && rows.contains(")")) {
                    rows = rows.replace("(", "##<font color='#27c277'>(");
                    rows = rows.replace(")", ")</font>");
                    content = content + "#" + rows + " ";  //这里带下划线
                } else {
                    content = content + rows + " ";
                }
            }
        }

        // "##" must be replaced before "#", or the closing marker would be read as two opening
        // ones.
        if (content.contains("#") && content.contains("##")) {
            content = content.replace("##", "</u>");
            content = content.replace("#", "<u>");
        }
        if (content.contains("\r\n")) {
            content = content.replace("\r\n", "<br/>");
        }
        if (content.contains("\n")) {
            content = content.replace("\n", "<br/>");
        }
        // The "#" in the colour value was also turned into "<u>" by the replace above, so this
        // restores "color='#".
        if (content.contains("='<u>")) {
            content = content.replace("color='<u>", "color='#");
        }

        // Fixes text that wrote "font-color" instead of "font color".
        if (content.contains("font-color")) {
            content = content.replaceAll("font-color", "font color");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            return Html.fromHtml(content);
        }
    }

    /**
     * Like the deprecated overload, but words are split only on spaces, and the note colour and
     * spacing come from the caller. Phrase marking happens only when isPhrases is true and the
     * parentheses balance. With isToken false, tokens are joined with no space between them.
     */
    public static Spanned getSpanned(String content, boolean isPhrases, String color, boolean isToken) {  //添加新词
        if (TextUtils.isEmpty(content)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml("", Html.FROM_HTML_MODE_COMPACT);
            } else {
                //noinspection deprecation
                return Html.fromHtml("");
            }
        }
        if (isPhrases) {  //短语的时候可以变色
            char[] charArray = content.toCharArray();
            int l_num = 0;
            int r_num = 0;
            for (char c : charArray) {
                String s = String.valueOf(c);
                if ((s).equals("(")) {
                    l_num++;
                }
                if (String.valueOf(c).equals(")")) {
                    r_num++;
                }
            }
            if (l_num == r_num && l_num != 0) {
                while (content.contains(" (")) {
                    content = content.replace(" (", "(");
                }
                String[] elements = content.split(" ");
                StringBuilder str = new StringBuilder();
                String rows;
                for (String element : elements) {
                    rows = element;
                    if (rows.contains("(") && rows.contains(")")) {
                        // color is inserted as given. A value starting with "#" is garbled by the
                        // "#" to "<u>" step and restored by the repair below.
                        rows = rows.replace("(", "##<font color='" + color + "'>(");
                        rows = rows.replace(")", ")</font>");
                        str.append("#").append(rows); //这里带下划线
                    } else {
                        str.append(rows);
                    }
                    if (isToken) {
                        str.append(" ");
                    }
                }
                content = str.toString();
            }
        }

        // Same marker conversion as the deprecated overload: "##" first, then "#".
        if (content.contains("#") && content.contains("##")) {
            content = content.replace("##", "</u>");
            content = content.replace("#", "<u>");
        }
        if (content.contains("\r\n")) {
            content = content.replace("\r\n", "<br/>");
        }
        if (content.contains("\n")) {
            content = content.replace("\n", "<br/>");
        }
        if (content.contains("='<u>")) {
            content = content.replace("color='<u>", "color='#");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            return Html.fromHtml(content);
        }
    }

    /**
     * Wraps non-empty text in <u> tags. Empty or null text gives an empty Spanned.
     */
    public static Spanned getUnderline(String content) {
        if (TextUtils.isEmpty(content)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml("", Html.FROM_HTML_MODE_COMPACT);
            } else {
                //noinspection deprecation
                return Html.fromHtml("");
            }
        } else {
            String str = "<u>" + content + "</u>";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT);
            } else {
                //noinspection deprecation
                return Html.fromHtml(str);
            }
        }
    }

    /**
     * 为了处理日语b标签
     *
     * @param content
     * @return
     */
    public static Spanned getJapanSpanned(String content) {  //添加新词
        // Marks "+++" and "---" as the start and end of a green span, and parenthesised notes as
        // blue underlined phrases. The result goes through HtmlParser with CustomerTagHandler
        // instead of Html.fromHtml. Only "\r\n" is turned into <br/> here, not a lone "\n".
        if (TextUtils.isEmpty(content)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml("", Html.FROM_HTML_MODE_COMPACT);
            } else {
                //noinspection deprecation
                return Html.fromHtml("");
            }
        }
        char[] charArray = content.toCharArray();
        int l_num = 0;
        int r_num = 0;
        for (char c : charArray) {
            String s = String.valueOf(c);
            if ((s).equals("(")) {
                l_num++;
            }
            if (String.valueOf(c).equals(")")) {
                r_num++;
            }
        }
        // When the parentheses balance, words are split on spaces and joined again without spaces,
        // the same as the four-argument getSpanned with isToken false.
        if (l_num == r_num && l_num != 0) {
            while (content.contains(" (")) {
                content = content.replace(" (", "(");
            }
            String[] elements = content.split(" ");
            String str = "";
            String rows;
            for (String element : elements) {
                rows = element;
                // A token needs both markers to be coloured. Markers spread over two tokens stay
                // as plain text.
                if (rows.contains("+++") && rows.contains("---")) {
                    rows = rows.replace("+++", "<font color='#27c277'>");
                    rows = rows.replace("---", "</font>");
                }
                if (rows.contains("(") && rows.contains(")")) {
                    rows = rows.replace("(", "##<font color='#0000FF' size='30'>(");
                    rows = rows.replace(")", ")</font>");
                    str = str + "#" + rows;  //这里带下划线
                } else {
                    str = str + rows;
                }
            }
            content = str;
        } else {
            // 没有括号时也把+++/---标记替换成颜色
            if (content.contains("+++") && content.contains("---")) {
                // Without balanced parentheses, the colour markers are still replaced across the
                // whole text.
                content = content.replace("+++", "<font color='#27c277'>");
                content = content.replace("---", "</font>");
            }

        }

        // Before the markers become tags, each underlined piece is re-joined with the text after
        // its "#" trimmed, so spaces inside the underline are cut.
        if (content.contains("#") && content.contains("##")) {
            String[] split = content.split("##");
            String str = "";
            for (String s : split) {
                if (s.contains("#")) {
                    // Keeps the text up to and including the first "#", trims the rest, and adds
                    // "##" back to close the piece again.
                    String substring = s.substring(0, s.indexOf("#") + 1) + s.substring(s.indexOf("#") + 1).trim() + "##";
                    str = str + substring;
                } else {
                    str = str + s;
                }
            }
            content = str.replace("##", "</u>");
            content = content.replace("#", "<u>");
        }
        if (content.contains("\r\n")) {
            content = content.replace("\r\n", "<br/>");
        }
        if (content.contains("='<u>")) {
            content = content.replace("color='<u>", "color='#");
        }

        // HtmlParser and CustomerTagHandler handle the tags the plain Html parser would not.
        return HtmlParser.buildSpannedText(content, new CustomerTagHandler());
    }

    /**
     * @param color
     * @param colorContent
     * @return
     */
    public static String colorHtml5(String color, String colorContent) {
        // color is given without "#". Example: colorHtml5("27c277", "a") gives "<font
        // color='#27c277'>a</font>".
        return "<font color='#" + color + "'>" + colorContent + "</font>";
    }

    /**
     * An image option "<image>url</image>" without its tags: the image address.
     */
    public static String getNoImageString(String content) {
        // Null or empty input gives "", so callers can test the result with isEmpty instead of
        // null.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return content.replace("<image>", "").replace("</image>", "").trim();
    }

    /**
     * One text part of a passage cut at its images, as html; line breaks are kept.
     */
    public static Spanned getPartSpanned(String content) {
        // Null or empty content becomes empty HTML. Both "\r\n" and "\n" become <br/>; "\r\n" is
        // replaced first, so no stray "\r" is left.
        String html = TextUtils.isEmpty(content) ? "" : content.replace("\r\n", "<br/>").replace("\n", "<br/>");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            return Html.fromHtml(html);
        }
    }

    public static Spanned getOriSpanned(String content) {
        if (!TextUtils.isEmpty(content)) {
            // Adds a space after every ";" only when the text has no "; " yet, so text already
            // spaced is not changed.
            if (!content.contains("; ")) {
                content = content.replaceAll(";", "; ");
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            return Html.fromHtml(content);
        }
    }

    public static String getX(String str) {
        // Replaces each ASCII letter with "x" and keeps everything else, so word lengths and
        // punctuation stay visible. Example: "Don't!" gives "xxx'x!".
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        Pattern p = Pattern.compile("[a-zA-Z]");
        Matcher m = p.matcher(str);
        return m.replaceAll("x");
    }

    public static String getAsterisk(String str) {
        // Same masking as getX, with "*" in place of the letters.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        Pattern p = Pattern.compile("[a-zA-Z]");
        Matcher m = p.matcher(str);
        return m.replaceAll("*");
    }

    public static String getModelX(int modelType, String content) { //单词也是需要的
        String s = "";
        if (TextUtils.isEmpty(content)) {
            return s;
        }
        switch (modelType) {
            case 0:
                s = getX(content);
                break;
            case 1: {
                String[] elements = content.split(" ");
                for (int i = 0; i < elements.length; i++) {
                    if (i == 0) {
                        s = s + "<font color='#27c277'>" + elements[i] + "</font> ";
                    } else {
                        s = s + getX(elements[i]) + " ";
                    }
                }
            }
            break;
            case 2: {
                String[] elements = content.split(" ");
                for (int i = 0; i < elements.length; i++) {
                    if (i == 0 || i == elements.length - 1) {
                        s = s + "<font color='#27c277'>" + elements[i] + "</font> ";
                    } else {
                        s = s + getX(elements[i]) + " ";
                    }
                }
            }
            break;
            case 3: {  // 替换方式
                String[] elements = content.split(" ");
                for (int i = 0; i < elements.length; i++) {
                    String str = elements[i];
                    String elem = str.replace("#", "");
                    // Words of two letters or fewer, after removing "#", are shown whole in green.
                    if (elem.length() > 2) {
                        int j = elements[i].lastIndexOf("#");
                        // When the only "#" is the word's first character, three characters are
                        // kept instead of two, so the "#" does not use up a visible letter.
                        // Example: "#apple" shows "#ap" green and masks "ple".
                        if (j == 0) {
                            s = s + "<font color='#27c277'>" + elements[i].substring(0, 3) + "</font>" + getX(elements[i].substring(3, elements[i].length())) + " ";
                        } else {
                            s = s + "<font color='#27c277'>" + elements[i].substring(0, 2) + "</font>" + getX(elements[i].substring(2, elements[i].length())) + " ";
                        }
                    } else {
                        s = s + "<font color='#27c277'>" + elements[i] + "</font> ";
                    }
                }
            }
            break;
            case 4: {  //这里渐进式不适合短语
                String[] split = getNewWordX(content).split("\\)");
                for (int i = 0; i < split.length; i++) {
                    String str = split[i];
                    if (str.contains("(")) {
                        s = s + str.substring(0, str.lastIndexOf("("));
                    } else {
                        s = s + str;
                    }
                }
                s = s.replace("<#>", "<font color='#27c277'>");
                s = s.replace("</>", "</font>");
            }
            break;
            case 5: {
                // Mode 5 removes every ASCII letter, including the x masks, and keeps the
                // parentheses, shown in green.
                s = getNewWordX(content);
                Pattern p = Pattern.compile("[a-zA-Z]");//包含短语
                Matcher m = p.matcher(s);
                s = m.replaceAll("");

                s = s.replace("(", "<font color='#27c277'>(");
                s = s.replace(")", ")</font>");
                s = s.replace("<#>", "");
                s = s.replace("</>", "");
            }
            break;
        }
        return s;
    }

    /**
     * Like the string overload, but works on the word list from getSentenceReciteDates. A
     * parenthesised note is cut off each word except in mode 5, and words with isShow set appear
     * unmasked in the modes that test it. Modes 4 and 5 use isNewWord: mode 4 shows new words in
     * green, mode 5 masks them in green.
     */
    public static String getModelX(int modelType, List<SentenceReciteDate> dates) { //单词也是需要的
        String s = "";
        switch (modelType) {
            case 0:
                for (SentenceReciteDate date : dates) {
                    String word = date.getWord();
                    if (word.contains("(")) {
                        word = word.substring(0, word.indexOf("("));
                    }
                    if (date.isShow()) {
                        s = s + word + " ";
                    } else {
                        s = s + getX(word) + " ";
                    }
                }
                break;
            case 1: {
                for (int i = 0; i < dates.size(); i++) {
                    SentenceReciteDate date = dates.get(i);
                    String word = date.getWord();
                    if (word.contains("(")) {
                        word = word.substring(0, word.indexOf("("));
                    }
                    if (i == 0) {
                        s = s + "<font color='#27c277'>" + word + "</font> ";
                    } else {
                        if (date.isShow()) {
                            s = s + word + " ";
                        } else {
                            s = s + getX(word) + " ";
                        }
                    }
                }
            }
            break;
            case 2: {
                for (int i = 0; i < dates.size(); i++) {
                    SentenceReciteDate date = dates.get(i);
                    String word = date.getWord();
                    if (word.contains("(")) {
                        word = word.substring(0, word.indexOf("("));
                    }
                    if (i == 0 || i == dates.size() - 1) {
                        s = s + "<font color='#27c277'>" + word + "</font> ";
                    } else {
                        if (date.isShow()) {
                            s = s + word + " ";
                        } else {
                            s = s + getX(word) + " ";
                        }
                    }
                }
            }
            break;
            case 3: {  // 替换方式
                for (int i = 0; i < dates.size(); i++) {
                    SentenceReciteDate date = dates.get(i);
                    String word = date.getWord();
                    if (word.contains("(")) {
                        word = word.substring(0, word.indexOf("("));
                    }
                    if (date.isShow()) {
                        s = s + word + " ";
                    } else {
                        // In this overload mode 3 always keeps two letters, because the words
                        // carry no "#" markers.
                        if (word.length() > 2) {
                            s = s + "<font color='#27c277'>" + word.substring(0, 2) + "</font>" + getX(word.substring(2, word.length())) + " ";
                        } else {
                            s = s + "<font color='#27c277'>" + word + "</font> ";
                        }
                    }
                }
            }
            break;
            case 4: {  //这里渐进式不适合短语
                for (int i = 0; i < dates.size(); i++) {
                    SentenceReciteDate date = dates.get(i);
                    String word = date.getWord();
                    if (word.contains("(")) {
                        word = word.substring(0, word.indexOf("("));
                    }
                    if (date.isNewWord()) {
                        s = s + "<font color='#27c277'>" + word + "</font> ";
                    } else {
                        if (date.isShow()) {
                            s = s + word + " ";
                        } else {
                            s = s + getX(word) + " ";
                        }
                    }
                }
            }
            break;
            case 5: {
                for (SentenceReciteDate date : dates) {
                    String word = date.getWord();
                    if (date.isNewWord()) {
                        s = s + "<font color='#27c277'>" + getX(word) + "</font> ";
                    } else {
                        if (date.isShow()) {
                            s = s + word + " ";
                        } else {
                            s = s + getX(word) + " ";
                        }
                    }
                }
            }
            break;
        }
        return s;
    }

    /**
     * Marks the new word of each parenthesised phrase with <#>...</> and masks all other letters.
     * Without "#" the marked word is the token just before the note, since "word (note)" splits
     * into [..., word, (note)]. With "#", everything from one "#" token through the next is kept
     * visible.
     */
    public static String getNewWordX(String content) { //这里主要是处理新词
        String result = "";
        if (!TextUtils.isEmpty(content)) { //先处理出句子
            //短语被括号分成一段一段的
            String[] split = content.split("\\)");
            for (int i = 0; i < split.length; i++) {
                String str = split[i];
                if (!TextUtils.isEmpty(str)) {
                    if (str.contains("(")) {
                        String i_s = str + ")";
                        String[] split1 = i_s.split(" ");
                        // The first "#" token opens the marked run and the next "#" token closes
                        // it. Tokens between them stay unmasked.
                        if (str.contains("#")) {
                            boolean isRight = false;
                            for (int j = 0; j < split1.length; j++) {
                                String s = split1[j];
                                if (s.contains("#")) { //选中
                                    if (isRight) { //结束标记
                                        result = result + s + "</> ";
                                        isRight = false;
                                    } else {
                                        result = result + "<#>" + s + " ";
                                        isRight = true;
                                    }
                                } else {
                                    if (isRight) {
                                        result = result + s + " ";
                                    } else {
                                        result = result + getX(s) + " ";
                                    }
                                }
                            }
                        } else {
                            for (int j = 0; j < split1.length; j++) {
                                // split1.length - 2 is the token before the re-attached note,
                                // which is always the last token.
                                if (j == split1.length - 2) {
                                    result = result + "<#>" + split1[j] + "</> ";
                                } else {
                                    result = result + getX(split1[j]) + " ";
                                }
                            }
                        }
                    } else {
                        result = result + getX(str);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Turns dictionary lines of the form "word [phonetic] pos. meaning" into "word(meaning)"
     * entries joined by "...". Lines without both "[" and "]" are skipped. Example: "apple [x] n.
     * fruit" and "pear [x] n. fruit" give "apple(fruit)...pear(fruit)".
     */
    public static String getNewWordContent(String s) {
        if (TextUtils.isEmpty(s)) return "";
        String substring;
        String afterPhonetic;
        String[] lineCon = s.split("\n");
        StringBuilder stringBuilder = new StringBuilder();
        for (int x = 0; x < lineCon.length; x++) {
            substring = lineCon[x];
            if (!TextUtils.isEmpty(substring)) {
                if (substring.contains("]") && substring.contains("[")) {
                    afterPhonetic = substring.substring(substring.indexOf("]") + 1).trim();
                    substring = substring.substring(0, substring.indexOf("[")).trim();
                    String split = afterPhonetic;
                    if (split.contains(". ")) {
                        // Drops the part-of-speech prefix up to the first ". ". A meaning with no
                        // ". " is kept whole.
                        split = split.substring(split.indexOf(". ") + 1).trim();
                    }
                    stringBuilder.append(substring).append("(").append(split).append(")").append("...");
                }
            }
        }
        s = stringBuilder.toString();
        // Removes the "..." added after the last entry, leaving separators only between entries.
        if (s.contains("...")) {
            s = s.substring(0, s.lastIndexOf("..."));
        }
        return s;
    }

    public static List<SentenceReciteDate> getSentenceReciteDates(String content) { //这里主要是处理新词
        List<SentenceReciteDate> dates = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) { //先处理出句子
            if (content.contains("(")) { //短语被括号分成一段一段的
                String[] split = content.split("\\)");
                for (int i = 0; i < split.length; i++) {
                    String str = split[i];
                    if (!TextUtils.isEmpty(str)) {
                        if (str.contains("(")) {
                            // split1[0] is the text before the note and split1[1] the note itself,
                            // without the parentheses.
                            String[] split1 = str.split("\\(");
                            String split1_str = split1[0];
                            if (split1_str.contains("#")) {
                                String[] split2 = split1_str.split(" ");
                                List<String> s = new ArrayList<>(Arrays.asList(split2));
                                for (int j = 0; j < split2.length; j++) {
                                    if (TextUtils.isEmpty(split2[j])) {
                                        s.remove(j);
                                    }
                                }
                                boolean isRight = false;
                                for (int j = 0; j < s.size(); j++) {
                                    String word = s.get(j);
                                    SentenceReciteDate date = new SentenceReciteDate();
                                    date.setShow(false); //短语的都不允许显示
                                    if (word.contains("#")) { //选中
                                        date.setNewWord(true);
                                        // The second "#" word closes the marked run and carries
                                        // the note, as "word(note)".
                                        if (isRight) { //结束标记，把括号里的内容附在后面
                                            word = word.replace("#", "") + "(" + split1[1] + ")";
                                            date.setWord(word);
                                            isRight = false;
                                        } else {
                                            word = word.replace("#", "");
                                            date.setWord(word);
                                            isRight = true;
                                        }
                                    } else {
                                        // Words between the two "#" words belong to the marked
                                        // phrase, so they are new words too.
                                        date.setNewWord(isRight);
                                        date.setWord(word);
                                    }
                                    dates.add(date);
                                }
                            } else {
                                String[] split2 = split1_str.split(" ");
                                List<String> s = new ArrayList<>(Arrays.asList(split2));
                                for (int j = 0; j < split2.length; j++) {
                                    if (TextUtils.isEmpty(split2[j])) {
                                        s.remove(j);
                                    }
                                }
                                for (int j = 0; j < s.size(); j++) {
                                    SentenceReciteDate date = new SentenceReciteDate();
                                    date.setShow(false);
                                    // Without "#" only the last word before the note becomes the
                                    // new word and carries the note.
                                    if (j == s.size() - 1) {
                                        date.setNewWord(true);
                                        date.setWord(s.get(j) + "(" + split1[1] + ")");
                                    } else {
                                        date.setNewWord(false);
                                        date.setWord(s.get(j));
                                    }
                                    dates.add(date);
                                }
                            }
                        } else {
                            String[] split1 = str.split(" ");
                            List<String> s = new ArrayList<>(Arrays.asList(split1));
                            for (int j = 0; j < split1.length; j++) {
                                if (TextUtils.isEmpty(split1[j])) {
                                    s.remove(j);
                                }
                            }
                            for (int j = 0; j < s.size(); j++) {
                                SentenceReciteDate date = new SentenceReciteDate();
                                date.setShow(false);
                                date.setNewWord(false);
                                date.setWord(s.get(j));
                                dates.add(date);
                            }
                        }
                    }
                }
            } else {
                // Text without parentheses becomes plain words. Empty pieces from repeated spaces
                // are skipped.
                String[] split1 = content.split(" ");
                for (int j = 0; j < split1.length; j++) {
                    if (!TextUtils.isEmpty(split1[j])) {
                        SentenceReciteDate date = new SentenceReciteDate();
                        date.setNewWord(false);
                        date.setShow(false);
                        date.setWord(split1[j]);
                        dates.add(date);
                    }
                }
            }
        }
        return dates;
    }

    /**
     * Reads the whole file into memory. The array is sized from available(), the bytes not yet
     * read, and filled with a single read. An IOException gives null.
     */
    public static byte[] readAudioFile(String srcName) {
        try {
            FileInputStream fis = new FileInputStream(srcName); //创建FileInputStream对象
            byte[] data = new byte[fis.available()];//创建字节数组，长度和音频文件一样长
            fis.read(data);  //作为字节数组读取
            fis.close();   //关闭文件输入流
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 去除字符中的\ufeff标签
     *
     * @param string
     * @return
     */
    public static String formatBomToString(String string) {
        if (string != null) {
            // Removes every U+FEFF character, not only one at the start. Null is returned
            // unchanged.
            string = string.replaceAll("\ufeff", "");
        }
        return string;
    }

    /**
     * 从raw对象复制文件
     *
     * @param context
     * @param id
     * @param Resource
     * @param savePath
     */
    public static void copyFilesFromRaw(Context context, int id, String Resource, String savePath) {
        // Copies a raw resource to savePath/Resource, creating savePath first. readInputStream
        // writes nothing when the target already exists, but still closes the resource stream.
        InputStream inputStream = context.getResources().openRawResource(id);
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String readInput = savePath + File.separator + Resource;
        readInputStream(readInput, inputStream);
    }

    public static void readInputStream(String storageFile, InputStream inputStream) {
        File file = new File(storageFile);
        FileOutputStream fos = null;
        try {
            // An existing target file is kept as it is. Nothing is read or written.
            if (!file.exists()) {
                // 1.建立通道对象
                fos = new FileOutputStream(file);
                // 2.定义存储空间
                byte[] buffer = new byte[inputStream.available()];
                // 3.开始读文件
                int lenght = 0;
                // The buffer is sized from available() at the start, and the loop reads until end
                // of stream.
                while ((lenght = inputStream.read(buffer)) != -1) {// 循环从输入流读取
                    // 将Buffer中的数据写到outputStream对象中
                    fos.write(buffer, 0, lenght);
                }
                // The finally block closes the output stream if it was opened and always closes
                // inputStream, so the caller must not use the stream afterwards.
                fos.flush();// 刷新缓冲区
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 4.关闭流
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public static void copyFile(String oldPath, String newPath) throws IOException {
        // Replaces newPath with a byte copy of oldPath in 1444-byte chunks. The destination is
        // deleted first even if the source is missing, in which case no new file is written. IO
        // errors propagate to the caller.
        File oldFile = new File(oldPath);
        File file = new File(newPath);
        // Deleting first means a missing source leaves no stale copy at newPath.
        if (file.exists()) {
            //如果文件存在则删除
            file.delete();
        }
        if (oldFile.exists()) { //文件存在时
            InputStream inStream = new FileInputStream(oldPath); //读入原文件
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1444];
            int length;
            int byteSum = 0;
            while ((length = inStream.read(buffer)) != -1) {
                byteSum += length; //字节数 文件大小
                System.out.println(byteSum);
                fs.write(buffer, 0, length);
            }
            fs.close();
            inStream.close();
        }
    }

    /**
     * 获取系统当前时间
     * return
     */
    /**
     * 当前时间(毫秒)
     */
    public static long getSystemTime() {
        // Milliseconds since the Unix epoch.
        return System.currentTimeMillis();
    }

    /**
     * Position 0, 1 or 2 picks the format. Any other value throws ArrayIndexOutOfBoundsException.
     * Example: position 1 on a given day gives the eight-digit year-month-day string.
     */
    public static String getSystemTime(int position) {
        String[] formatTexts = {"yyyyMMddHHmmss", "yyyyMMdd", "yyyy-MM-dd HH:mm"};
        SimpleDateFormat sdf = new SimpleDateFormat(formatTexts[position]);
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 判断当前时间是否是在指定时间范围内
     *
     * @param startTime
     * @param endTime
     * @param nowTime
     * @return
     */
    public static boolean eqTime(String startTime, String endTime, String nowTime) {
        // True when nowTime lies between startTime and endTime, both ends inclusive. All three are
        // parsed at minute precision in "yyyy-MM-dd HH:mm". Any parse failure gives false.
        boolean bool = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date startDate = format.parse(startTime);
            Date endDate = format.parse(endTime);
            Date now = format.parse(nowTime);
            if (now.getTime() >= startDate.getTime() && now.getTime() <= endDate.getTime()) {
                bool = true;
            } else {
                bool = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * 设置下拉的宽度
     *
     * @param spinnerWidth
     * @return
     */
    public static int makeDropDownMeasureSpec(int spinnerWidth) {
        // WRAP_CONTENT yields an UNSPECIFIED spec, whose size is then ignored. Any other value is
        // treated as an exact pixel width.
        int mode;
        if (spinnerWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(spinnerWidth), mode);
    }

    /**
     * Left-pads with zeros to four digits. Example: 7 gives "0007", 42 gives "0042", and 12345
     * gives "12345" unchanged. Negative values are only prefixed, so -5 gives "000-5".
     */
    public static String getFourDigits(int value) {
        String cover;
        if (value > 999) {
            cover = Integer.toString(value);
        } else if (value > 99) {
            cover = "0" + (value);
        } else if (value > 9) {
            cover = "00" + (value);
        } else {
            cover = "000" + (value);
        }
        return cover;
    }

    public static String getThreeDigits(int indexP) {
        // Adds one before padding, turning a zero-based index into a three-digit one-based label.
        // Example: 0 gives "001", 9 gives "010", 99 gives "100".
        indexP++;
        String indexString;
        if (indexP > 99) {
            indexString = Integer.toString(indexP);
        } else if (indexP > 9) {
            indexString = "0" + indexP;
        } else {
            indexString = "00" + indexP;
        }
        return indexString;
    }

    public static int countStr(String source, String str, int num) {
        // Returns 0 when str is absent. Otherwise returns num + 1 for the first occurrence, plus 1
        // more if str appears again after it. Example: "abab" with "ab" and num 0 gives 2, and
        // "ababab" also gives 2.
        if (!source.contains(str)) {
            return 0;
        }
        num = num + 1;
        int i = source.indexOf(str); // 获取str第一次出现的位置
        source = source.substring(i + str.length());
        if (source.contains(str)) {
            num = num + 1;
        }
        return num;
    }

    public static int countStr(String source, String str) {
        // Counts non-overlapping occurrences by cutting the source after each match. Example:
        // "aaaa" and "aa" give 2. Null or empty arguments give 0.
        int num = 0;
        while (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(str)) {
            if (source.contains(str) && source.length() >= str.length()) {
                num++;
                int i = source.indexOf(str); // 获取str第一次出现的位置
                source = source.substring(i + str.length());
            } else {
                break;
            }
        }
        return num;
    }

    /**
     * Twenty-six uppercase letters followed by "-1" as a 27th element.
     */
    public static String[] get26Letter() {
        String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M"
                , "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z","-1"};
        return letters;
    }

    /**
     * Captures the window's decor view through its drawing cache and crops off the top frame.top
     * pixels, the status bar area. The view must already be laid out, since the measured size sets
     * the crop.
     */
    public static Bitmap getWindowBitmap(Activity activity) {
        View screen = activity.getWindow().getDecorView();  //获取截图
        screen.setDrawingCacheEnabled(true);
        screen.buildDrawingCache();
        Rect frame = new Rect();  //获取状态栏高度
        screen.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Bitmap bitmap = Bitmap.createBitmap(screen.getDrawingCache(), 0, statusBarHeight,
                screen.getMeasuredWidth(), screen.getMeasuredHeight() - statusBarHeight);
        screen.setDrawingCacheEnabled(false);
        screen.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Resolves a URI to a file path. A null or file scheme returns the path part, and a content
     * URI reads the MediaStore DATA column of the first row. Other schemes, an empty result or a
     * missing column give null.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Writes the bitmap as PNG to imgPath/picName, creating the folder first. PNG is lossless, so
     * the quality argument 90 has no effect. The path is returned even when writing failed.
     */
    public static String saveBitmap(Bitmap bitmap, String imgPath, String picName) {

        File file = new File(imgPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File path = new File(imgPath, picName);
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgPath + "/" + picName;
    }

    /**
     * Normalizes an answer for comparison: removes every space, lowercases when asked, and strips
     * one non-letter character at each end. Example: " Hello, " with lowercase gives "hello". Only
     * one character is removed per end, so "?!a" gives "!a".
     */
    public static String getTureAnswerString(String content, boolean isToLowerCase) {
        if (content != null) {
            while (content.contains(" ")) {
                content = content.replace(" ", "");
            }
        }
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        if (isToLowerCase) {
            content = content.toLowerCase();
        }
        if (!isLetter(content.substring(0, 1))) {
            content = content.substring(1);
        }
        // A string of one character or less is returned before the end check, so a single
        // remaining character is never stripped.
        if (content.length() <= 1) {
            return content;
        } else {
            if (!isLetter(content.substring(content.length() - 1))) {
                content = content.substring(0, content.length() - 1);
            }

            return content;
        }
    }

    /**
     * 四舍五入
     *
     * @param digit :保留i位小数
     * @param dnum  ：传入double
     *              digit="1": 保留1位小数 1.55 → 1.6
     *              digit="2": 保留2位小数 1.555 → 1.56
     */
    public static double getRoundNum(int digit, double dnum) {
        // Building the BigDecimal from Double.toString uses the short decimal form instead of the
        // exact binary value. Example: 2.675 rounds to 2.68 here, while new BigDecimal(2.675)
        // would hold 2.67499... and round to 2.67.
        BigDecimal b = new BigDecimal(Double.toString(dnum));
        BigDecimal bg = b.setScale(digit, BigDecimal.ROUND_HALF_UP);
        return bg.doubleValue();
    }

    /**
     * 对两个double数据相加
     */
    public static double doubleSum(double a, double b) {
        // Adds exactly in decimal, then rounds to one decimal place. Example: 0.1 + 0.2 gives 0.3,
        // and 1.26 + 0.1 gives 1.36, which rounds to 1.4.
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        return getRoundNum(1, (b1.add(b2)).doubleValue());
    }

    /**
     * 提供精确的乘法运算。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static double mul(double v1, double v2) {
        // A zero operand returns 0 at once. Otherwise the product is exact in decimal before the
        // conversion back to double. Example: 0.1 * 3 gives 0.3.
        if (v1 == 0 || v2 == 0) {
            return 0;
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * Divides to len decimal places with half-up rounding. Example: 1 / 3 with len 2 gives 0.33. A
     * zero divisor throws ArithmeticException.
     */
    public static Double div(double d1, double d2, int len) {
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return (b1.divide(b2, len, BigDecimal.ROUND_HALF_UP)).doubleValue();
    }

    /**
     * Shows counts in units of ten thousand, marked with "w", when the value rounded to one
     * decimal exceeds 1. Example: 12345 gives "1.2w". Values up to 10499 round to at most 1.0 and
     * are returned unchanged as text, so 10400f gives "10400.0".
     */
    public static String getKAndWNum(float num) {
        double round = Utils.getRoundNum(1, num / 10000);//保留一位小数
        if (round > 1) {
            return round + "w";
        }
        return String.valueOf(num);
    }

    /**
     * Same rule for double input. The fallback text keeps the ".0" of Double.toString.
     */
    public static String getKAndWNum(double num) {
        double round = Utils.getRoundNum(1, num / 10000);//保留一位小数
        if (round > 1) {
            return round + "w";
        }
        return String.valueOf(num);
    }

    public static String getKAndWNum(int num2) {
        // Dividing by 10000.0 avoids integer division. Example: 15000 gives 1.5, so "1.5w". The
        // fallback text has no decimal part.
        double round = Utils.getRoundNum(1, num2 / 10000.0);
        if (round > 1) {
            return round + "w";
        }
        return String.valueOf(num2);
    }

    /**
     * listview显示数据不全的问题
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // A list without an adapter is left unchanged.
        if (listAdapter == null) {
            return;
        }

        // Each row is built by the adapter and measured with unspecified size in both directions,
        // so its height is the height it wants.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        // The total is all row heights plus one divider between each pair of rows, (count - 1)
        // dividers. The list must already have layout params.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * The range 0x4E00 to 0x9FA5 is the main block of CJK Unified Ideographs, so rarer ideographs
     * outside it do not count.
     */
    private static boolean isChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * True as soon as any character is in that range. Null or empty text is false.
     */
    public static boolean isChinese(String strName) {
        if (strName == null) return false;
        char[] ch = strName.toCharArray();
        for (char c : ch) {
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any single-character piece contains an ASCII letter. Null is false.
     */
    public static boolean isEn(String strName) {
        if (strName == null) return false;
        String[] split = strName.split("");
        for (String s : split) {
            if (isLetter(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将文本复制到剪贴板
     */
    public static boolean copyToClipboard(String content, Context context) {
        // Puts plain text on the clipboard under the label "Label". Any exception gives false
        // instead of propagating.
        try {
            ClipboardManager clipboard
                    = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", content);
            clipboard.setPrimaryClip(clipData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 深度克隆
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        // Copies the list by serializing it to a byte array and reading it back. The list and
        // every element must be Serializable, or NotSerializableException is thrown.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List<T> dest = (List<T>) in.readObject();
        return dest;
    }

    /**
     * Returns the user only when the application instance, its user info and a non-empty uid all
     * exist. In every other case it returns null.
     */
    public static UserEntity getApplicationUserEntity() {
        MusicApplication instance = MusicApplication.the();
        if (instance == null) return null;
        UserEntity userInfo = instance.getUserInfo();
        if (userInfo == null) return null;
        String uid = userInfo.getUid();
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return userInfo;
    }

    public static void toLoginActivity(Activity activity) {
        // Sends the exit broadcast before opening SplashActivity. The passed activity is not
        // finished here.
        SendBroadcastUtil.sendExitBroadcast(activity);
        LogUtil.d("触发类===");
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
    }

    public static String getTrueHtmlGson(String t) {
        // An empty body, or one containing "Database Error", is replaced with a fixed JSON whose
        // ret is "1" and whose data is empty. Callers can then parse it and see a failure code.
        if (TextUtils.isEmpty(t) || t.contains("Database Error")) {
            t = "{\"ret\":\"1\",\"msg\":\"数据获取失败\",\"data\":{}}";
        }
        return t;
    }

    public static void setViewPagerSlide(ViewPagerSlide mViewPagerSlide, int page, boolean isb4, boolean isb22) {
        // Swiping is enabled only on page 3 when both flags are false. Every other combination
        // disables it.
        if (page == 3 && !isb4 && !isb22) {
            mViewPagerSlide.setSlide(true);
        } else {
            mViewPagerSlide.setSlide(false);
        }
    }

    /**
     * Converts "mm:ss.fff" to milliseconds. Example: "00:29.591" gives (0 * 60 + 29) * 1000 + 591
     * = 29591.
     */
    public static int getMillisecond(String time) {
        //00:29.591毫秒：
        int split = time.indexOf(":");
        // The text must contain ":" followed later by ".", or the substring calls below throw.
        int split2 = time.indexOf(".", split + 1);
        //分
        int m = Integer.parseInt(time.substring(0, split));//00
        //秒
        int s = Integer.parseInt(time.substring(split + 1, split2));//29
        //毫秒
        int sm = 0;
        // Digits after the dot are read as a whole number of milliseconds, so they must be three
        // digits: ".5" adds 5. Nothing after the dot adds 0.
        if (split2 + 1 < time.length()) {
            sm = Integer.parseInt(time.substring(split2 + 1));
        }
        // Minutes and seconds are combined into seconds first, then scaled to milliseconds before
        // the fraction is added.
        int totalMM = m * 60 + s;
        totalMM = totalMM * 1000 + sm;
        return totalMM;
    }
}
