/*
 * Process-wide setup and shared state. onCreate stores the singleton returned by the(), works out
 * from the process name whether this is the Japanese edition, then builds the shared OkHttp client
 * with persistent cookies, 15 s connect and 20 s read timeouts, optional server redirection and
 * basic logging. It then opens the greenDAO database and starts image loading, file downloads,
 * analytics and speech services. The static fields are app-wide switches; the instance fields
 * carry the current user and per-session values between screens. the() returns null until onCreate
 * has run.
 */
package com.alvonor.yctlw;

import android.app.Application;
import android.text.TextUtils;

import com.alvonor.yctlw.dao.DaoMaster;
import com.alvonor.yctlw.dao.DaoSession;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.persistentcookiejar.ClearableCookieJar;
import com.alvonor.yctlw.persistentcookiejar.PersistentCookieJar;
import com.alvonor.yctlw.persistentcookiejar.cache.SetCookieCache;
import com.alvonor.yctlw.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.alvonor.yctlw.utils.HttpLogger;
import com.iflytek.cloud.SpeechUtility;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.umeng.commonsdk.UMConfigure;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 应用入口：网络、数据库、图片、下载与第三方服务的初始化，以及当前用户
 */
public class MusicApplication extends Application {
    /**
     * System property that points every request of the app's HTTP client at another server,
     * e.g. -Dyctlw.server=http://127.0.0.1:8080. Without it the URLs are used as written.
     */
    public static final String SERVER_PROPERTY = "yctlw.server";

    /**
     * Assigned first thing in onCreate, so any code reaching the() before the application object
     * exists gets null.
     */
    private static MusicApplication instance;

    /**
     * 日语版
     */
    public static boolean isJapan = false;
    /**
     * Textbook family shown on the tablet home (1-4).
     */
    public static int appType = 1;
    /**
     * 平板版
     */
    public static boolean isPad = false;
    /**
     * 学生版：隐藏编辑、反馈和录音
     */
    public static boolean isStudent = false;
    /**
     * 1: Japanese input mode.
     */
    public static int languageType = 0;
    public static int courseType = 0;
    public static int displayMode = 0;
    /**
     * 邀请码提示
     */
    public static boolean showPop = true;
    /**
     * VIP gate on phones.
     */
    public static boolean openVip = true;
    /**
     * VIP gate on the tablet home.
     */
    public static boolean showVip = true;
    public static boolean isYcwy = false;
    public static boolean isDevelopment = false;
    public static boolean showRecordAudio = false;
    public static boolean dubPreviewActivityOpen = false;

    /**
     * 当前用户
     */
    public UserEntity userInfo;

    private DaoSession daoSession;
    private ClearableCookieJar cookieJar;
    private String unitName;
    private boolean isGroupExam;
    private boolean changeGrade;
    private double userAllScore;

    public static MusicApplication the() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The Japanese edition is told apart only by its process name; every other process name
        // leaves isJapan false.
        isJapan = "com.alvonor.yctlw.japan".equals(getApplicationInfo().processName);
        // HTTP setup runs before the rest, so cookieJar is set before anything can call
        // clearCookie.
        initOkHttp();
        initDao();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FileDownloader.setup(this);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
    }

    private void initOkHttp() {
        // clearCookie empties this jar, and because it is the jar the shared client uses, logging
        // out affects every later request.
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(this));
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cookieJar(cookieJar);
        String server = System.getProperty(SERVER_PROPERTY);
        // When the property is unset or empty, no interceptor is added and every URL is used as
        // written.
        if (!TextUtils.isEmpty(server)) {
            // The value must be a full URL with a scheme; a malformed value makes HttpUrl.get
            // throw during onCreate.
            builder.addInterceptor(serverInterceptor(HttpUrl.get(server)));
        }
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger());
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Application interceptors run in the order they are added, so the logger sees the request
        // after the server rewrite and logs the URL actually used.
        builder.addInterceptor(logging);
        // OkHttpUtils sends its calls through this client, so the timeouts, cookies and
        // interceptors apply to all of them.
        OkHttpUtils.initClient(builder.build());
    }

    /**
     * Sends each request to the given server, keeping its path and query.
     */
    static Interceptor serverInterceptor(final HttpUrl server) {
        return chain -> {
            Request request = chain.request();
            // Only scheme, host and port are replaced; path and query are kept. An https request
            // to the default port, redirected to an http server on port 8080, becomes plain http
            // on 8080 with the same path.
            HttpUrl url = request.url().newBuilder()
                    .scheme(server.scheme())
                    .host(server.host())
                    .port(server.port())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        };
    }

    /**
     * Settings for the Qiniu uploads: with the server property set they go to that server (a fixed
     * zone); without it the SDK's defaults are used.
     */
    public static Configuration qiniuConfig() {
        Configuration.Builder builder = new Configuration.Builder();
        String server = System.getProperty(SERVER_PROPERTY);
        if (!TextUtils.isEmpty(server)) {
            HttpUrl url = HttpUrl.get(server);
            // The zone holds one host:port entry, and HTTPS is used only when the server URL's
            // scheme is https. The port is always written out, e.g. 443 for an https URL with no
            // port.
            builder.zone(new FixedZone(new String[]{url.host() + ":" + url.port()})).useHttps(url.isHttps());
        }
        return builder.build();
    }

    private void initDao() {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes,
        // so stored rows do not survive a schema upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "yctlw-db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 清空cookie（退出登录）
     */
    public void clearCookie() {
        // Needs onCreate to have run, since cookieJar is only set in initOkHttp.
        cookieJar.clear();
    }

    public UserEntity getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserEntity userInfo) {
        this.userInfo = userInfo;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public boolean getIsGroupExam() {
        return isGroupExam;
    }

    public void setIsGroupExam(boolean isGroupExam) {
        this.isGroupExam = isGroupExam;
    }

    public boolean getChangeGrade() {
        return changeGrade;
    }

    public void setChangeGrade(boolean changeGrade) {
        this.changeGrade = changeGrade;
    }

    public double getUserAllScore() {
        return userAllScore;
    }

    public void setUserAllScore(double userAllScore) {
        this.userAllScore = userAllScore;
    }
}
