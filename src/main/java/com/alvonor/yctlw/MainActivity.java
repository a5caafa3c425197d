/*
 * Main playback screen. It starts the playback service and shows the current track's name, elapsed
 * time and subtitle line, moving the subtitle as the service broadcasts position, track and repeat
 * changes. The shared `type` field holds the chosen subtitle type (-1 hidden, 0–5 one of the type
 * buttons); broadcast handling, clicks and setDefultImg all read or change it, and
 * setDefultImg/showGeci swap the centre area between subtitles, a QR-code background and two
 * question pagers. Clicks pause playback and open study, edit, share or scan screens for the
 * current track. Scanned links are downloaded on an OkHttp background thread, which reports
 * through mHandlers; on success that handler unpacks a zip or records an mp3 in the database.
 * onCreate registers the receiver and onDestroy removes it, and the wake lock is held from
 * onResume to onPause.
 */
package com.alvonor.yctlw;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.alvonor.yctlw.activitys.EditActivity;
import com.alvonor.yctlw.activitys.HorizontalScreenOverAllActivity;
import com.alvonor.yctlw.activitys.HorizontalScreenSentenceActivity;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.activitys.LiveActivity;
import com.alvonor.yctlw.activitys.NewOverAllActivity;
import com.alvonor.yctlw.activitys.ReciteWordsActivity;
import com.alvonor.yctlw.activitys.SentenceOverallActivity;
import com.alvonor.yctlw.activitys.SentenceReciteActivity;
import com.alvonor.yctlw.activitys.SpotReadActivity;
import com.alvonor.yctlw.activitys.SpotReadSentenceActivity;
import com.alvonor.yctlw.activitys.UserFedBackActivity;
import com.alvonor.yctlw.activitys.WordChoiceActivity;
import com.alvonor.yctlw.adapter.FillQuestionViewPagerAdapter;
import com.alvonor.yctlw.adapter.QuestionViewPagerAdapter;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.crypt.CryptAES;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.MusicBeanDao;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.fragments.MusicFragment;
import com.alvonor.yctlw.fragments.QuestionFragment;
import com.alvonor.yctlw.gson.QuestionGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.lrc.LrcChangeListener;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.lrc.LrcPlayManager;
import com.alvonor.yctlw.record.NewRecordActivity;
import com.alvonor.yctlw.scan.ScanActivity;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MediaFileUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.ORCodeUtil;
import com.alvonor.yctlw.utils.PrefSave;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.ZipExtractorTask;
import com.alvonor.yctlw.views.MainLrcErrorDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.WordModelDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 主界面主activity
 *
 */
public class MainActivity extends CheckPermissionsActivity implements View.OnClickListener,
        LrcChangeListener, MusicFragment.DownListener, MusicFragment.OnGetFileBeanIndexListen,
        CenterDialogUtils.OnCenterItemClickListener, QuestionFragment.OnRedoQuestionListener {
    /**
     * Broadcast action included in the receiver's filter; its branch in onReceive does nothing.
     */
    public static final String ITEM_CLIC = "com.yctlw.ycwy.onlineadapter.ITEM_CILC";
    /**
     * Request code for the share screen; onActivityResult has no case for it, so whatever that
     * screen returns is ignored.
     */
    private final static int REQ_SHARE = 0x8;// 分享
    // 拍照
    private final static int REQCODE_TAKE_PHOTO = 1;

    //文件复制的目标路径
    public static String newPath;
    public static final String WAVE_GONE_VISIBLE = "com.yctlw.ycwy.MainActivity.WAVE_GONE_VISIBLE";
    //字幕类型改变广播
    public static final String CHANGE_LRC = "com.yctlw.ycwy.MainActivity.CHANGE_LRC";
    //更新侧拉栏
    public static final String Menu = "com.yctlw.ycwy.MainActivity.Menu";
    /**
     * Background shown by initORCodeBg(true) whenever neither subtitles nor questions fill the
     * centre area; orCode2 inside it receives the generated QR bitmap asynchronously.
     */
    private RelativeLayout orCodeBg;
    /**
     * Cleared on STOP_REPEAT; it is not read in this class.
     */
    private boolean userIsRepeater;
    private TextView musicTimeTV;
    private TextView sentenceCustomCloze;
    private TextSwitcher geci_swithcer;
    private RelativeLayout geci_rl;
    private TextView mainLrcId;
    private LinearLayout erweima_ll;
    // 字幕是够显示
    private boolean isShowGeci = false;
    private View shouqi_bt;
    //侧拉栏是否打开
    private boolean isMenuInside = false;
    /**
     * Side-menu animator; initAnimator returns early while it is still running, so a second tap
     * cannot start an overlapping animation.
     */
    private ValueAnimator animator = null;
    private TextView musicNameTV;
    private ImageView share;
    private String path;
    private MusicBean musicBean;
    /**
     * Track paused when the store screen opens (request 15); on return, case 15 resumes whatever
     * MusicPlayService reports as current at that moment.
     */
    private MusicBean currentMusic;
    /**
     * Editor for the temporary subtitle (type 5). It is visible only while isEditTempLrc is true,
     * and its caret position is where insertTempLrc places new time tags.
     */
    private EditText editTempLrc;
    //显示复读提示
    private Button showRepeatBt;
    //复读提示隐藏定时器
    private CountDownTimer showRepeatDownTimer;
    private Button store;
    private Button saoma;
    private View musicFragment;
    //侧拉栏
    private RelativeLayout leftMenu;
    /**
     * Menu layout params captured once in onCreate and mutated in place by MianTouchListener while
     * the user drags a handle.
     */
    private ViewGroup.LayoutParams leftParams;
    private LinearLayout containerLayout;
    private ORCodeUtil orCodeUtil2;
    private ImageView orCode1;
    private ImageView orCode2;
    // 当前播放时间
    private int currentTime;
    // 当前播放音乐总时长
    private int durationTime;
    //当前字幕类型
    private volatile AtomicInteger type = new AtomicInteger(0);
    /**
     * Link taken from the last scanned QR code (decrypted when it does not start with "http").
     * downloadLrc uses it as the URL, and the mp3 success path stores it as the record's fileurl.
     */
    private String newResult;
    private ImageView more;
    /**
     * True while the more_shrink panel is slid into view.
     */
    private boolean isOpen;
    private TextView insertTempLrc, seeTempLrc;
    private TextView tempLrc;
    private ImageView ciYing, ciZi, ciYi, ciMo, ciSheng;
    private LinearLayout more_shrink;
    private TextView record;
    private Button shouqi_img1;
    private Button repeat;
    private Button lrcError;
    private Button userFedBack;
    private Button mainEdit;
    /**
     * Formatted start time of the current subtitle line, passed as "time" to the image editor when
     * reporting a subtitle error.
     */
    private String times;
    private String lrcType2;
    private TextView mainSentence;
    private Button mainTouch;
    private LinearLayout moreGeCi;
    private TextView down_state;
    private TextView down_music;
    private TextView wifi_progress;
    private TextView spotRead;
    private Button waveGoneVisible;
    /**
     * True while the wave panel is shown; each click on waveGoneVisible flips it and slides the
     * panel.
     */
    private boolean waveIsOpen = true;
    private LinearLayout mainWaveBg;
    private TextView mainWord;
    private TextView live;
    private MessageDialog wordMessageDialog;
    private WordModelDialog mainSentenceModeDialog;
    private WordModelDialog mainSentenceModeDialog1;
    private WordModelDialog mainSentenceModeDialog2;
    private MainLrcErrorDialog mainLrcErrorDialog;
    ProgressBar mProgressBar;
    private WordModelDialog wordModelDialog;
    private MusicPlayService musicPlayService;
    /**
     * Drag state shared by all three MianTouchListener instances: the raw x at ACTION_DOWN, the
     * latest raw x, and the menu width at ACTION_DOWN.
     */
    private float xDown;
    private float xMove;
    private int width;
    /**
     * Cleared when mHandler receives message 1.
     */
    boolean isWantExit = false;
    /**
     * Last flag passed to lrcChange while it was not asked to open subtitles.
     */
    private boolean flagLrc = false;

    /**
     * Main-thread handler for the exit prompt. Message 1 clears isWantExit, message 5 (sent two
     * seconds after onCreate) does nothing, and any other code shows a toast chosen by
     * fileBeanIndex.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                isWantExit = false;
            } else if (msg.what == 5) {
            } else {
                // fileBeanIndex comes from the fragment callback getFileBeanIndex. Zero shows the
                // "press back again to exit" hint; any other value shows the "audio is being
                // processed, do not exit" warning.
                if (fileBeanIndex == 0) {
                    Toast.makeText(MainActivity.this, "再次点击返回键退出应用", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "正在处理音频，请勿退出", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Music id whose questions were last requested; initQuestion compares against it to decide
     * whether to fetch again.
     */
    private String oldId;

    /**
     * Set just before opening a study screen. STOP_REPEAT does not restore the pre-repeat subtitle
     * type while it is true, then clears it.
     */
    private boolean isJump = false;// 是否正在跳转到其他界面
    private int screenWidth;
    /**
     * Runs on the main thread for every action registered in registerMyReceiver. The whole body is
     * inside one try/catch, so an exception (for example from an intent with a null action) is
     * only logged.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.yctlw.ycwy.action.UPDATE_ACTION")) {
                    // Only the title is refreshed here; setCurrentMusicName also reapplies the
                    // current subtitle type.
                    setCurrentMusicName();
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.MUSIC_CURRENT")) {
                    // Periodic position update from the service; without a current track, the
                    // subtitle and time text are left unchanged.
                    MusicBean tempBean = MusicPlayService.getCurrentMusic(context);

                    if (tempBean != null) {
                        currentTime = intent.getIntExtra("currentTime", 0);
                        durationTime = tempBean.getDuration();

                        // Element 0 of getRepeatParams is the user-repeat flag and element 1 the
                        // repeat position. While repeating, the subtitle is placed at that
                        // position plus 300 ms instead of the playhead: a repeat at 12000 ms is
                        // shown as 12300 ms, so the line stays on the repeated segment.
                        boolean isUserRepeat = (Boolean) MusicPlayService.getRepeatParams(context)[0];
                        LrcPlayManager.getInstance().playLrc(tempBean, geci_swithcer, isUserRepeat ? ((int) MusicPlayService.getRepeatParams(context)[1]+300) : currentTime, type.get(), isUserRepeat,
                                getApplicationContext(), moreGeCi, mainLrcId);

                        // The time text always shows the broadcast position, even during repeat
                        // when the subtitle follows the repeat point.
                        updatePlayProgressTimeText(currentTime, durationTime);
                    }
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.MUSIC_DURATION")) {
                    // A new track has started: refresh the title and restart the subtitle at the
                    // broadcast start time.
                    setCurrentMusicName();
                    MusicBean music = MusicPlayService.getCurrentMusic(context);
                    int lrcStartTime = intent.getIntExtra("currentTime", 0);
                    // musicIsChange must be true for initQuestion to fetch questions for a
                    // different track id.
                    musicIsChange = true;
                    // Resets LrcPlayManager's current line marker to -1 before it is positioned on
                    // the new track.
                    LrcPlayManager.getInstance().setGeCi(-1);
                    if (music != null) {
                        LrcPlayManager.getInstance().playLrc(music, geci_swithcer, lrcStartTime, type.get(), (boolean) MusicPlayService.getRepeatParams(context)[0]
                                , getApplicationContext(), moreGeCi, mainLrcId);
                        // With the question panel open, both pagers go back to their first page
                        // and the questions of the new track are loaded with the last used
                        // question type.
                        if (mainQuestionIsOpen) {
                            questionViewPager.setCurrentItem(0);
                            fillQuestionViewPager.setCurrentItem(0);
                            initQuestion(music.getId(), questionType);
                        }
                    }
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.STOP_REPEAT")) {
                    // At the end of a repeat, the type saved at START_REPEAT is restored, unless
                    // the temporary subtitle editor is open, a study screen was just opened, the
                    // question panel is showing, or the type did not change.
                    if(!isEditTempLrc){
                        if(!isJump&&!mainQuestionIsOpen&&starRepeatType != type.get()){
                            setDefultImg(starRepeatType);
                            type.set(starRepeatType);
                        }
                    }
                    // These are reset on every STOP_REPEAT, whichever branch ran above.
                    isJump = false;
                    userIsRepeater = false;
                    LrcPlayManager.getInstance().setIsStop(false);
                    cancelCountDownTimer();
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.START_REPEAT")) {
                    // Remembers the type in use when the repeat began so STOP_REPEAT can restore
                    // it.
                    starRepeatType = type.get();
                    LrcPlayManager.getInstance().setLrcType(intent.getIntExtra("startProgress", 0), true);
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.REPEAT_CHANGE")) {
                    cancelCountDownTimer();
                    // The repeat start is applied only while user repeat is active; the repeat
                    // hint is hidden in either case.
                    if (MusicPlayService.getIsUserRepeat()) {
                        LrcPlayManager.getInstance().setLrcType(intent.getIntExtra("repeatStart", 0), true);
                    }
                } else if (intent.getAction().equals(ITEM_CLIC)) {
                } else if (intent.getAction().equals("com.alvonor.yctlw.services.SHOW_REPEAT_TOAST")) {
                    // Shows the repeat hint button for "time" ms. The timer's interval equals its
                    // duration, so onFinish fires once after that time and hides the button; a
                    // value of 0 finishes at once.
                    long time = intent.getLongExtra("time", 0);
                    cancelCountDownTimer();
                    showRepeatBt.setVisibility(View.VISIBLE);
                    showRepeatDownTimer = new CountDownTimer(time, time) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            cancelCountDownTimer();
                        }
                    }.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //起始复读类型
    private int starRepeatType;
    /**
     * The SCREEN_DIM wake lock is created in onCreate, acquired in onResume and released in
     * onPause, keeping the screen on while this activity is in front.
     */
    private PowerManager pm;
    private PowerManager.WakeLock mWakeLock;

    /**
     * 由Fragment实现，用于刷新复读视图
     */
    public interface OnUpdataRepeatView {
        /**
         * Called by the repeat button. The activity keeps the last attached fragment that
         * implements this interface.
         */
        void onUpdata();
    }

    /**
     * Set in onAttachFragment; the repeat button calls it without a null check, so a fragment
     * implementing the interface must be attached before that button is used.
     */
    private OnUpdataRepeatView onUpdataRepeatView;

    //musicIsChange判断当前音频和上个音频是否相同
    private boolean musicIsChange = true;
    /**
     * Question type of the last request, "" until the first fetch, so the first initQuestion call
     * always fetches.
     */
    private String questionType = "";
    /**
     * Target file of the latest download. downloadLrc sets it on the network thread before posting
     * success, and mHandlers case 0 reads it.
     */
    private File file;

    /**
     * Question pager for type "2" (fill-in); any other question type uses questionViewPager.
     * initQuestion shows one and hides the other.
     */
    private WordModelDialog mainQuestionDialog;
    private WordModelDialog reciteDialog;

    private ViewPager fillQuestionViewPager;
    private ViewPager questionViewPager;
    private FillQuestionViewPagerAdapter fillQuestionViewPagerAdapter;
    private QuestionViewPagerAdapter questionViewPagerAdapter;
    /**
     * Confirmation dialogs built on first use and then reused. Their listeners read the musicBean
     * and path fields when clicked, so they always act on the values from the latest button press.
     */
    private MessageDialog messageDialog1;
    private MessageDialog messageDialog2;
    private MessageDialog wordMessageDialog2;
    private MessageDialog wordMessageDialog3;
    private MessageDialog wordMessageDialog4;
    private MessageDialog wordMessageDialog5;
    /**
     * 要展示的填空问题列表或题目列表
     */
    private List<QuestionUtils> fillQuestionUtils;
    /**
     * List shown by the non-fill question pager; onRedo hands it to the adapter again.
     */
    private List<QuestionUtils> mainQuestionUtils;

    /**
     * App-indexing client, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;
    /**
     * Prompt for a file name when a scanned link is an mp3; text field 0 holds the name, and
     * OnCenterItemClick handles its buttons.
     */
    private CenterDialogUtils centerDialogUtils;
    private int fileBeanIndex;
    /**
     * True while the question pager fills the centre area. Any call to showGeci clears it, and
     * while it is true a type button always selects its type instead of toggling it off.
     */
    private boolean mainQuestionIsOpen;
    private TextView recite;
    private TextView sentenceGrammar;
    private TextView mainQuestion;
    private Button mainTouch1, mainTouch2;
    /**
     * Reference to this activity, set at the start of onCreate.
     */
    private MainActivity instance;
    /**
     * True while the temporary subtitle editor is open; the seeTempLrc button saves instead of
     * opening, and STOP_REPEAT leaves the type alone. setNotChose clears it.
     */
    private boolean isEditTempLrc;

    /**
     * 处理文件下载结果
     */
    Handler mHandlers = new Handler() {

        // Receives download results posted from the OkHttp thread. The handler was created on the
        // main thread, so toasts and extraction start there.
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 0 download written to `file` (arg1 is the flag passed to
            // downloadLrc), 1 progress value in arg1, 2 failure, 3 target path rejected or URL
            // without a file name.
            switch (msg.what) {
                case 0:
                    Toast.makeText(MainActivity.this, "文件下载成功", Toast.LENGTH_SHORT).show();
                    Log.d("sss", file.getPath());
                    Log.d("sss", file.getParent());
                    // The extract folder is chosen by substrings of the whole saved path, "lrc"
                    // checked first: a zip saved under lrc/ or named with "lrc" goes to the user
                    // lrc folder, one containing "mp3" to the user folder, and any other zip is
                    // unpacked next to itself.
                    if (file.getPath().endsWith(".zip")) {
                        String extractTo = file.getParent() + "/";
                        if (file.getPath().contains("lrc")) {
                            extractTo = MusicUtil.getUserDir() + "lrc/";
                        } else if (file.getPath().contains("mp3")) {
                            extractTo = MusicUtil.getUserDir();
                        }
                        // downloadLrc puts 1 in arg1 whenever its boolean argument is true, which
                        // both calls in this class pass.
                        ZipExtractorTask task = new ZipExtractorTask(file.getPath(), extractTo, MainActivity.this, true, msg.arg1 == 1 ? true : false);
                        task.execute();
                    } else if (file.getPath().endsWith(".mp3")) {
                        MusicApplication musicApp = MusicApplication.the();
                        // Without the application object the file stays on disk but no database
                        // record is written.
                        if (musicApp == null) {
                            return;
                        }
                        MusicBeanDao musicBeanDao = musicApp.getDaoSession().getMusicBeanDao();
                        Md5FileNameGenerator mb = new Md5FileNameGenerator();
                        String uuid = mb.generate(file.getPath());
                        MusicBean musicBean = new MusicBean();
                        musicBean.setId(uuid);
                        musicBean.setFileurl(newResult);
                        musicBeanDao.insertOrReplace(musicBean);
                        MainActivity.this.sendBroadcast(new Intent().setAction("refash"));
                    }
                    break;
                case 1:
                    mProgressBar.setProgress(msg.arg1);
                    break;

                case 2:
                    Toast.makeText(MainActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    Toast.makeText(MainActivity.this, "地址不正确", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            // Hands the message on to Handler's default handling after the switch.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Only created here; it is held only from onResume to onPause.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        // Creates the user folder that every later getUserDir path (lrc/, download/) is built on.
        MusicUtil.createUserDir(this);
        // Starts the playback service with MSG -1.
        initPlayServer();
        // Screen width in pixels; MianTouchListener keeps the side menu between one third and two
        // thirds of it.
        screenWidth = Utils.getWidth(MainActivity.this);
        // A plain instance, separate from the service started above; the rest of this class uses
        // MusicPlayService's static getters instead.
        musicPlayService=new MusicPlayService();
        // 加载Activity布局
        setContentView(R.layout.main_activity_layout);
        musicNameTV = (TextView) findViewById(R.id.playing_music_name);
        musicTimeTV = (TextView) findViewById(R.id.playing_music_time);
        shouqi_bt = findViewById(R.id.shouqi_bt);
        mainLrcId = (TextView) findViewById(R.id.main_lrc_id);
        shouqi_img1 = (Button) findViewById(R.id.shouqi_img);
        shouqi_img1.setOnClickListener(this);
        leftMenu = (RelativeLayout) findViewById(R.id.music_fragment_layout);
        // Kept so drags can change the width on the same params object.
        leftParams = leftMenu.getLayoutParams();
        showRepeatBt = (Button) findViewById(R.id.main_show_repeat);
        musicFragment = findViewById(R.id.music_fragment);
        containerLayout = (LinearLayout) findViewById(R.id.music_container_layout);
        waveGoneVisible = (Button) findViewById(R.id.main_wave_gone_visible);
        mainWaveBg = (LinearLayout) findViewById(R.id.main_wave_bg);
        erweima_ll = (LinearLayout) findViewById(R.id.erweima_ll);
        geci_rl = (RelativeLayout) findViewById(R.id.geci_rl);
        saoma = (Button) findViewById(R.id.saoma);
        store = (Button) findViewById(R.id.store);
        record = (TextView) findViewById(R.id.main_record);
        share = (ImageView) findViewById(R.id.share);
        more = (ImageView) findViewById(R.id.gengduo);
        more_shrink = (LinearLayout) findViewById(R.id.more_shrink);
        repeat = (Button) findViewById(R.id.repeat);
        down_state = (TextView) findViewById(R.id.intent_state);
        down_music = (TextView) findViewById(R.id.down_music);
        wifi_progress = (TextView) findViewById(R.id.wifi_progress);
        questionViewPager = (ViewPager) findViewById(R.id.main_question_viewpager);
        fillQuestionViewPager = (ViewPager) findViewById(R.id.main_fill_question_viewpager);
        sentenceGrammar = (TextView) findViewById(R.id.main_sentence_grammar);
        sentenceCustomCloze = (TextView) findViewById(R.id.main_sentence_custom_cloze);
        // QR generator whose callback puts the bitmap into orCode2 or shows a toast with the error
        // message; initORCodeBg triggers it.
        orCodeUtil2 = new ORCodeUtil(getApplicationContext(), 50);
        orCodeUtil2.setDownLoaderListener(new ORCodeUtil.CreateORCodeListener() {
            @Override
            public void onComplete(Bitmap bitmap) {
                orCode2.setImageBitmap(bitmap);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        orCodeBg = (RelativeLayout) findViewById(R.id.or_code_bg);
        orCode1 = (ImageView) findViewById(R.id.or_code_1);
        orCode2 = (ImageView) findViewById(R.id.or_code_2);
        live = (TextView) findViewById(R.id.live);

        repeat.setOnClickListener(this);
        sentenceGrammar.setOnClickListener(this);
        sentenceCustomCloze.setOnClickListener(this);
        ciMo = (ImageView) findViewById(R.id.ci_mo);
        ciSheng = (ImageView) findViewById(R.id.ci_sheng);
        ciYing = (ImageView) findViewById(R.id.ci_ying);
        ciYi = (ImageView) findViewById(R.id.ci_yi);
        ciZi = (ImageView) findViewById(R.id.ci_zi);
        tempLrc = (TextView) findViewById(R.id.temp_lrc);
        seeTempLrc = (TextView) findViewById(R.id.see_temp_lrc);
        insertTempLrc = (TextView) findViewById(R.id.insert_temp_lrc);
        editTempLrc = (EditText) findViewById(R.id.edit_temp_lrc);
        mainQuestion = (TextView) findViewById(R.id.main_question);
        recite = (TextView) findViewById(R.id.recite);
        //禁止编辑框弹出软键盘
        Utils.disableShowSoftInput(editTempLrc);
        mainTouch = (Button) findViewById(R.id.main_touch);
        mainTouch2 = (Button) findViewById(R.id.main_touch2);
        mainTouch1 = (Button) findViewById(R.id.main_touch1);
        moreGeCi = (LinearLayout) findViewById(R.id.more_geci);
        spotRead = (TextView) findViewById(R.id.spot_read);
        mainWord = (TextView) findViewById(R.id.main_word);
        mainSentence = (TextView) findViewById(R.id.main_sentence);
        lrcError = (Button) findViewById(R.id.lrc_error);
        userFedBack = (Button) findViewById(R.id.user_fed_back);
        mainEdit = (Button) findViewById(R.id.main_edit);
        // Each handle gets its own listener, but all of them write the activity fields xDown,
        // xMove and width, so only one drag at a time is expected.
        mainTouch.setOnTouchListener(new MianTouchListener());
        mainTouch1.setOnTouchListener(new MianTouchListener());
        mainTouch2.setOnTouchListener(new MianTouchListener());
        // For students the editing tools are hidden: temporary subtitle type, view/insert,
        // feedback, edit and record.
        if (MusicApplication.isStudent) {
            tempLrc.setVisibility(View.GONE);
            seeTempLrc.setVisibility(View.GONE);
            insertTempLrc.setVisibility(View.GONE);
            userFedBack.setVisibility(View.GONE);
            mainEdit.setVisibility(View.GONE);
            record.setVisibility(View.GONE);
        } else {
            tempLrc.setVisibility(View.VISIBLE);
            seeTempLrc.setVisibility(View.VISIBLE);
            insertTempLrc.setVisibility(View.VISIBLE);
            userFedBack.setVisibility(View.VISIBLE);
            mainEdit.setVisibility(View.VISIBLE);
            record.setVisibility(View.VISIBLE);
        }
        geci_rl.setOnClickListener(this);
        saoma.setOnClickListener(this);
        store.setOnClickListener(this);
        share.setOnClickListener(this);
        more.setOnClickListener(this);
        record.setOnClickListener(this);
        ciMo.setOnClickListener(this);
        ciSheng.setOnClickListener(this);
        ciYing.setOnClickListener(this);
        ciYi.setOnClickListener(this);
        ciZi.setOnClickListener(this);
        lrcError.setOnClickListener(this);
        mainWord.setOnClickListener(this);
        mainEdit.setOnClickListener(this);
        recite.setOnClickListener(this);
        userFedBack.setOnClickListener(this);
        tempLrc.setOnClickListener(this);
        seeTempLrc.setOnClickListener(this);
        insertTempLrc.setOnClickListener(this);
        mainSentence.setOnClickListener(this);
        spotRead.setOnClickListener(this);
        waveGoneVisible.setOnClickListener(this);
        mainQuestion.setOnClickListener(this);
        live.setOnClickListener(this);
        geci_swithcer = (TextSwitcher) findViewById(R.id.geci_swithcer);
        // The TextSwitcher uses this factory for its two child views; each is scrollable, shows at
        // most four lines and is centred in the switcher.
        geci_swithcer.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(MainActivity.this);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setMaxLines(4);
                textView.setSingleLine(false);
                textView.setMovementMethod(ScrollingMovementMethod
                        .getInstance());
                textView.setTextColor(getResources().getColor(R.color.text_gray5));
                textView.setGravity(Gravity.LEFT);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                textView.setLayoutParams(params);
                return textView;
            }
        });
        geci_swithcer.setOnClickListener(this);
        // The receiver stays registered from here until onDestroy, so position and repeat
        // broadcasts are handled even while the activity is paused or stopped.
        registerMyReceiver();
        setCurrentMusicName();
        // getCurrentMusic may return null before anything has played; the resulting exception is
        // logged and the time text stays empty.
        try {
            updatePlayProgressTimeText(MusicUtil.getLastPlayProgress(this), MusicPlayService.getCurrentMusic(this).getDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This activity becomes the receiver of LrcPlayManager's lrcChange callbacks.
        LrcPlayManager.getInstance().setLrcChangeListener(this);
        // Message 5 is a no-op in mHandler.
        mHandler.sendEmptyMessageDelayed(5, 2000);
        client = new GoogleApiClient.Builder(MainActivity.this)
                .addApi(AppIndex.API).build();
        // Name prompt used for scanned mp3 links, with OK and cancel buttons and one text field.
        centerDialogUtils = new CenterDialogUtils(MainActivity.this, R.layout.main_downloader_dialog, new int[]{
                R.id.dialog_sure,
                R.id.dialog_cancel
        }, new int[]{
                R.id.dialog_ed
        }, 3);
        centerDialogUtils.setOnCenterItemClickListener(this);

        // Both adapters start with no data; initQuestion fills them. The question adapter also
        // receives this activity, which implements QuestionFragment.OnRedoQuestionListener.
        questionViewPagerAdapter = new QuestionViewPagerAdapter(getSupportFragmentManager(), null, this);
        questionViewPager.setAdapter(questionViewPagerAdapter);
        fillQuestionViewPagerAdapter = new FillQuestionViewPagerAdapter(getSupportFragmentManager(), null);
        fillQuestionViewPager.setAdapter(fillQuestionViewPagerAdapter);

    }

    /**
     * 初始化播放歌曲服务器
     */
    private void initPlayServer() {
        // Launch intent for the playback service, carrying the MSG extra -1.
        Intent startService = new Intent(getApplicationContext(), MusicPlayService.class);
        startService.putExtra("MSG", -1);
        startService(startService);
    }

    /**
     * 设置当前播放音乐的名称
     */
    private void setCurrentMusicName() {
        // Shows the current track title with a trailing ".mp3" removed in any letter case
        // ("Lesson1.MP3" becomes "Lesson1"). Fragment id 1 appends the VIP course id and 2 the
        // free course id in brackets. It then reapplies the current subtitle type.
        MusicBean tempBean = MusicPlayService.getCurrentMusic(this);
        if (tempBean != null) {
            String musicName = tempBean.getTitle();
            // Dropping exactly four characters removes ".mp3"; titles without that ending are kept
            // as they are.
            if (musicName != null && musicName.toLowerCase(Locale.ENGLISH).endsWith(".mp3")) {
                musicName = musicName.substring(0, musicName.length() - 4);
            }
            MusicApplication application = MusicApplication.the();
            // With no application object the title is not updated and the subtitle type is not
            // reapplied.
            if (application == null) {
                return;
            }
            if (MusicPlayService.getFragmentId() == 1) {
                musicNameTV.setText(musicName + "(" + application.getUserInfo().getVipcourseid() + ")");
            } else if (MusicPlayService.getFragmentId() == 2) {
                musicNameTV.setText(musicName + "(" + application.getUserInfo().getFreecourseid() + ")");
            } else {
                musicNameTV.setText(musicName);
            }
            setDefultImg(type.get());

        }
    }

    /**
     * 更新播放时间显示。
     *
     * @param currentTime
     * @param duration
     */
    protected void updatePlayProgressTimeText(int currentTime, int duration) {
        // Shows "elapsed/total", both formatted by getTimeStr, e.g. 65000 and 185000 ms give
        // "1:05/3:05".
        String stringCurrentTime = getTimeStr(currentTime);
        musicTimeTV.setText(stringCurrentTime + "/" + getTimeStr(duration));
    }

    private String getTimeStr(int milsecond) {
        // Truncates milliseconds to whole seconds, then shows minutes unpadded and seconds padded
        // to two digits: 125999 ms is 125 s, giving "2:05". Hours are not split out, so 3725000 ms
        // gives "62:05".
        int seconds = milsecond / 1000;
        int second = seconds % 60;
        String mSecond;
        if (second < 10) {
            mSecond = "0" + second;
        } else {
            mSecond = second + "";
        }
        return (seconds / 60) + ":" + mSecond;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every acquire here is matched by the release in onPause. The subtitle file check runs
        // each time the screen comes back, for example after returning from the edit screen.
        mWakeLock.acquire();
        LrcPlayManager.getInstance().checkSongFile(type.get());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the wake lock taken in onResume.
        mWakeLock.release();
    }

    /**
     * Pauses the current track, stops the service and broadcasts exit. After 800 ms it finishes
     * and ends the process, which gives the exit broadcast time to reach its receivers first.
     */
    private void exitSystem() {

        MusicBean tempBean = MusicPlayService.getCurrentMusic(this);
        if (tempBean != null) {
            MusicUtil.pausePlay(this, tempBean);
        }
        stopService(new Intent(this, MusicPlayService.class));
        SendBroadcastUtil.sendExitBroadcast(getApplicationContext());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.finish();
                System.exit(0);
            }
        }, 800);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate, pauses and stops playback, and hides the
        // repeat hint along with its timer.
        super.onDestroy();
        unregisterMyReceiver();
        MusicBean tempBean = MusicPlayService.getCurrentMusic(this);
        if (tempBean != null) {
            MusicUtil.pausePlay(this, tempBean);
        }
        stopService(new Intent(this, MusicPlayService.class));
        cancelCountDownTimer();
    }

    /**
     * 作用：注册自定义广播
     */
    private void registerMyReceiver() {
        // The actions here match the branches in myReceiver's onReceive; a new action needs both
        // an entry here and a branch there.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.action.MUSIC_CURRENT");
        filter.addAction("com.yctlw.ycwy.action.MUSIC_DURATION");
        filter.addAction("com.yctlw.ycwy.action.UPDATE_ACTION");
        filter.addAction("com.yctlw.ycwy.action.STOP_REPEAT");
        filter.addAction("com.yctlw.ycwy.action.START_REPEAT");
        filter.addAction("com.yctlw.ycwy.action.REPEAT_CHANGE");
        filter.addAction("com.alvonor.yctlw.services.SHOW_REPEAT_TOAST");
        filter.addAction(ITEM_CLIC);
        registerReceiver(myReceiver, filter);
    }

    /**
     * 作用：注销自定义广播
     */
    private void unregisterMyReceiver() {
        // Must run exactly once per registration; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(myReceiver);
    }

    /**
     * 取消复读Toast显示
     */
    private void cancelCountDownTimer() {
        // The hint button is hidden even when no timer exists, so this is also used just to hide
        // it.
        if (showRepeatDownTimer != null) {
            showRepeatDownTimer.cancel();
            showRepeatDownTimer = null;
        }
        showRepeatBt.setVisibility(View.GONE);
    }

    /**
     * Dispatches on which view was clicked, one branch per control. Most study branches pause
     * playback and leave repeat mode before opening another screen.
     */
    @Override
    public void onClick(View view) {

        if (view == shouqi_img1) {
            // The collapse button closes this screen.
            finish();
        } else if (view == saoma) {

            // Without camera permission it is requested first, and the scanner opens from
            // onRequestPermissionsResult once granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 申请CAMERA权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQCODE_TAKE_PHOTO);

            } else {
                paiZhao();
            }
        } else if (view == store) {
            // The store screen opens with request code 15, then the current track is paused;
            // onActivityResult case 15 resumes playback.
            startActivityForResult(new Intent(this, StoreActivity.class), 15);
            currentMusic = MusicPlayService.getCurrentMusic(this);
            if (currentMusic == null) {
                return;
            }
            MusicUtil.pausePlay(this, currentMusic);
        } else if (view == ciMo) {
            // Type buttons toggle: with questions closed, pressing the button of the active type
            // sets -1 and hides subtitles; otherwise its type is selected. With type 2 showing,
            // pressing ciYing hides subtitles and pressing ciMo switches to type 0. type is set
            // even when setDefultImg returns early because the track has no subtitle URL.
            if (type.get() == 0&&!mainQuestionIsOpen) {
                type.set(-1);
                showGeci(false);
                setNotChose();
            }else {
                setDefultImg(0);
                type.set(0);
            }
        } else if (view == ciSheng) {
            if (type.get() == 1&&!mainQuestionIsOpen) {
                type.set(-1);
                showGeci(false);
                setNotChose();
            } else {
                setDefultImg(1);
                type.set(1);
            }
        } else if (view == ciYing) {
            if (type.get() == 2&&!mainQuestionIsOpen) {
                type.set(-1);
                showGeci(false);
                setNotChose();
            } else {
                setDefultImg(2);
                type.set(2);
            }
        } else if (view == ciYi) {
            if (type.get() == 3&&!mainQuestionIsOpen) {
                type.set(-1);
                showGeci(false);
                setNotChose();
            } else {
                setDefultImg(3);
                type.set(3);
            }
        } else if (view == ciZi) {
            if (type.get() == 4&&!mainQuestionIsOpen) {
                type.set(-1);
                showGeci(false);
                setNotChose();
            } else {
                setDefultImg(4);
                type.set(4);
            }
        } else if (view == tempLrc) {
            if (type.get() == 5&&!mainQuestionIsOpen) {
                type.set(-1);
                showGeci(false);
                setNotChose();
            } else {
                setDefultImg(5);
                type.set(5);
            }
        } else if (view == share) {
            // Pauses the track and builds a share item: the title is the course name (VIP for
            // fragment id 1, free otherwise) plus the track title and a ranking label, and the
            // link carries the track id.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean == null) {
                return;
            }
            MusicUtil.pausePlay(getApplicationContext(), musicBean);
            MusicApplication application = MusicApplication.the();
            if (application == null) {
                return;
            }
            String courseName;
            if (MusicPlayService.getFragmentId() == 1) {
                courseName = application.getUserInfo().getVipcoursename();
            } else {
                courseName = application.getUserInfo().getFreecoursename();
            }
            Intent intent = new Intent(MainActivity.this, ShareActivity.class);
            ShareVo bean = new ShareVo();
            bean.setShareTitle(courseName + "-" + musicBean.getTitle() + "成绩排行榜");
            bean.setShareText("外语听不懂，用乐听复读王，声音看得见。赶快来下载吧！");
            bean.setShareImgUrl("http://www.app-host.example/st/img/share.jpg");
            bean.setShareUrl("https://api.app-host.example/question/rank?cid=" + musicBean.getId());
            bean.setShareType(1);
            intent.putExtra("bean", bean);
            startActivityForResult(intent, REQ_SHARE);
        } else if (view == geci_rl || view == geci_swithcer) {
            // 点击字幕区域不做处理
        } else if (view == more) {

            // Closing slides the panel left by its full width and sets it GONE when the animation
            // ends. Opening first makes it visible and then slides it back to 0.
            if (isOpen) {
                isOpen = false;
                ObjectAnimator animator = ObjectAnimator.ofFloat(more_shrink, "translationX", 0, -more_shrink.getWidth());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        more_shrink.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            } else {
                more_shrink.setVisibility(View.VISIBLE);
                isOpen = true;
                ObjectAnimator.ofFloat(more_shrink, "translationX", -more_shrink.getWidth(), 0).start();
            }

        } else if (view == repeat) {
            // The repeat button hands the action to the attached fragment.
            onUpdataRepeatView.onUpdata();
        } else if (view == record) {
            startActivity(new Intent(getApplicationContext(), NewRecordActivity.class));
        } else if (view == lrcError) {

            // Reports a subtitle error: pauses the track, takes the start time of the current line
            // and a screenshot saved to the media store, and opens the image editor with that
            // image. If saving the image returns null, no screen opens.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean == null) {
                return;
            }
            MusicUtil.pausePlay(getApplicationContext(), musicBean);
            times = Utils.playTime(LrcPlayManager.getInstance().getLrcStartTime(), 0);
            // The reported subtitle type is always that of type 5, not the type on screen.
            lrcType2 = LrcParser.getLrcType(5);
            Intent intent = new Intent(this, ImageEditorActivity.class);
            intent.putExtra("mId", musicBean.getId());
            intent.putExtra("lrcType", lrcType2);
            intent.putExtra("time", times);
            intent.putExtra("screenType", 0);
            Bitmap window = Utils.getWindowBitmap(this);
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), window, null, null);
            if (path == null) {
                return;
            }
            intent.setData(Uri.parse(path));
            startActivity(intent);

        } else if (view == mainWord) {
            // Word study needs the base subtitle file at lrc/<title><id>.lrc, e.g. title "Unit1"
            // and id "a9" give lrc/Unit1a9.lrc. Unlike the edit path it has no type name in it.
            // Repeat mode is left and playback paused before the file is checked.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());

            if (musicBean == null) {
                Toast.makeText(getApplicationContext(), "未获取音频对象", Toast.LENGTH_SHORT).show();
                return;
            }

            isJump = true;
            MusicUtil.exitRepeat(getApplicationContext());
            MusicUtil.pausePlay(getApplicationContext(), musicBean);

            path = MusicUtil.getUserDir() + "lrc/" + musicBean.getTitle() + musicBean.getId() + ".lrc";
            if (!new File(path).exists()) {
                Toast.makeText(getApplicationContext(), "字幕未下载,请点击相应字幕下载", Toast.LENGTH_SHORT).show();
                return;
            }

            // Students skip the mode choice. With saved recite-word progress they are asked
            // whether to continue: yes opens ReciteWordsActivity, no clears that progress, deletes
            // the track's "01" scores and opens word choice with screenType 1.
            if (MusicApplication.isStudent) {
                if (Utils.getReciteWordActivityUtil(getApplicationContext(), musicBean.getId()) != null) {
                    // The dialog and its listener are built only once; the listener reads the
                    // musicBean and path fields at click time, so later presses on other tracks
                    // reuse it correctly.
                    if (wordMessageDialog2 == null) {
                        wordMessageDialog2 = new MessageDialog(MainActivity.this, "是否继续学习");
                        wordMessageDialog2.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                jumpReciteWordActivity(musicBean, path);
                                wordMessageDialog2.dismiss();
                            }

                            @Override
                            public void onCancelClick(int i) {
                                Utils.setReciteWordActivityUtil(getApplicationContext(), null, musicBean.getId());
                                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("01", musicBean.getId(), 0);
                                wordMessageDialog2.dismiss();
                                jumpWordChoiceActivity(musicBean, path,1);

                            }
                        });
                    }
                    wordMessageDialog2.show();
                } else {
                    jumpWordChoiceActivity(musicBean, path,1);
                }
            } else {
                // Others pick a screen mode. which 1 runs the same recite-word/word-choice flow as
                // students. which 2 uses overall progress key 0 and NewOverAllActivity. which 0
                // uses key 1: continuing opens the horizontal overall screen, otherwise word
                // choice with screenType 0.
                if (wordModelDialog == null) {
                    List<String> strings = new ArrayList<>();
                    strings.add("横屏");
                    strings.add("竖屏");

                    wordModelDialog = new WordModelDialog(this, strings);
                    wordModelDialog.setOnTypeClickListener(new WordModelDialog.OnTypeClickListener() {
                        @Override
                        public void onTypeClick(int which) {
                            if (which == 1) {

                                if (Utils.getReciteWordActivityUtil(getApplicationContext(), musicBean.getId()) != null) {
                                    if (wordMessageDialog2 == null) {
                                        wordMessageDialog2 = new MessageDialog(MainActivity.this, "是否继续学习");
                                        wordMessageDialog2.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                            @Override
                                            public void onSureClick() {
                                                jumpReciteWordActivity(musicBean, path);
                                                wordMessageDialog2.dismiss();
                                            }

                                            @Override
                                            public void onCancelClick(int i) {
                                                Utils.setReciteWordActivityUtil(getApplicationContext(), null, musicBean.getId());
                                                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("01", musicBean.getId(), 0);
                                                wordMessageDialog2.dismiss();
                                                jumpWordChoiceActivity(musicBean, path,1);
                                            }
                                        });
                                    }
                                    wordMessageDialog2.show();
                                } else {
                                    jumpWordChoiceActivity(musicBean, path,1);
                                }

                            } else if (which == 2) {
                                if (Utils.getNewOverAllUtil(getApplicationContext(), musicBean.getId(), 0) != null) {
                                    if (wordMessageDialog == null) {
                                        wordMessageDialog = new MessageDialog(MainActivity.this, "是否继续学习");
                                        wordMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                            @Override
                                            public void onSureClick() {
                                                jumpNewOverAllActivity(musicBean, path);
                                                wordMessageDialog.dismiss();
                                            }

                                            @Override
                                            public void onCancelClick(int i) {
                                                Utils.setNewOverAllUtil(getApplicationContext(), null, musicBean.getId(), 0);
                                                jumpNewOverAllActivity(musicBean, path);
                                                wordMessageDialog.dismiss();
                                            }
                                        });
                                    }
                                    wordMessageDialog.show();
                                } else {
                                    jumpNewOverAllActivity(musicBean, path);
                                }
                            } else if (which == 0) {
                                if (Utils.getNewOverAllUtil(getApplicationContext(), musicBean.getId(), 1) != null) {
                                    if (wordMessageDialog3 == null) {
                                        wordMessageDialog3 = new MessageDialog(MainActivity.this, "是否继续学习");
                                        wordMessageDialog3.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                            @Override
                                            public void onSureClick() {
                                                jumpHorizontalScreenOverAllActivity(musicBean, path);
                                                wordMessageDialog3.dismiss();
                                            }

                                            @Override
                                            public void onCancelClick(int i) {
                                                Utils.setNewOverAllUtil(getApplicationContext(), null, musicBean.getId(), 1);
                                                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("01", musicBean.getId(), 1);
                                                jumpWordChoiceActivity(musicBean, path,0);
                                                wordMessageDialog3.dismiss();
                                            }
                                        });
                                    }
                                    wordMessageDialog3.show();
                                } else {
                                    jumpWordChoiceActivity(musicBean, path,0);
                                }

                            }
                            // The mode dialog is dismissed after any choice, including when a
                            // continue dialog was just shown.
                            wordModelDialog.dismiss();
                        }
                    });
                }
                wordModelDialog.show();
            }

        } else if (view == mainEdit) {
            // Opens the subtitle editor on the file of the current type, lrc/<title><type
            // name><id>.lrc. It passes every subtitle URL of the track and the current line index.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            final MusicBean tempBean = musicBean;
            if (tempBean == null) {
                return;
            }
            MusicUtil.pausePlay(getApplicationContext(), tempBean);
            String lrcPath = MusicUtil.getUserDir() + "lrc/" + tempBean.getTitle() + LrcParser.getLrcTypeName(type.get()) + tempBean.getId() + ".lrc";
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("path", lrcPath);
            intent.putExtra("id", tempBean.getId());
            intent.putExtra("type", type.get());
            intent.putExtra("index", LrcPlayManager.getLrcIndex());
            intent.putExtra("makeUrl", tempBean.getSongurl());
            intent.putExtra("commentUrl", tempBean.getMake_songurl());
            intent.putExtra("enUrl", tempBean.getEnsongurl());
            intent.putExtra("cnUrl", tempBean.getTran_songurl());
            intent.putExtra("tempUrl", tempBean.getTemp_url());
            // A downloaded copy's path is preferred; otherwise the record's own fileurl is sent.
            // Several screens below repeat this choice.
            if (tempBean.downloadEntity != null) {
                intent.putExtra("musicPath", tempBean.downloadEntity.getFileurl());
            } else {
                intent.putExtra("musicPath", tempBean.getFileurl());
            }
            intent.putExtra("title", tempBean.getTitle());
            startActivity(intent);

        } else if (view == userFedBack) {
            // Feedback uses the same type-specific file path and line index as the editor, plus
            // the type's name.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            MusicBean tempBean = musicBean;
            if (tempBean == null) {
                return;
            }

            MusicUtil.pausePlay(getApplicationContext(), tempBean);
            Intent intent = new Intent(this, UserFedBackActivity.class);
            intent.putExtra("id", tempBean.getId());
            intent.putExtra("lrcType", LrcParser.getLrcType(type.get()));
            intent.putExtra("path", MusicUtil.getUserDir() + "lrc/" + tempBean.getTitle() + LrcParser.getLrcTypeName(type.get()) + tempBean.getId() + ".lrc");
            intent.putExtra("type", type.get());
            intent.putExtra("index", LrcPlayManager.getLrcIndex());
            if (tempBean.downloadEntity != null) {
                intent.putExtra("musicPath", tempBean.downloadEntity.getFileurl());
            } else {
                intent.putExtra("musicPath", tempBean.getFileurl());
            }
            intent.putExtra("title", tempBean.getTitle());
            startActivity(intent);
        } else if (view == seeTempLrc) {
            // Two-step button. The first click opens the editor, pauses, loads the type's text and
            // places the caret on the current line. The next clicks post the editor text to the
            // server as "temp_url" and reload the subtitle file when ret is "0". Edit mode stays
            // on after saving; setNotChose ends it.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            final MusicBean tempBean = musicBean;
            if (tempBean == null) {
                return;
            }
            final String lrcPath = MusicUtil.getUserDir() + "lrc/" + tempBean.getTitle() + LrcParser.getLrcTypeName(type.get()) + tempBean.getId() + ".lrc";
            if (isEditTempLrc) {
                OkHttpUtils.post().url("https://api.app-host.example/api_product/savesong")
                        .addParams("id", tempBean.getId())
                        .addParams("type", "temp_url")
                        .addParams("content", editTempLrc.getText().toString())
                        .build().execute(new StringCallback() {
                    // Network failures are not reported to the user.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult result = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        if (result.ret.equals("0")) {
                            Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                            LrcPlayManager.getInstance().checkSongFile(type.get());
                        } else {
                            Toast.makeText(getApplicationContext(), "保存失败" + result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                seeTempLrc.setText("保存");
                isEditTempLrc = true;
                LrcPlayManager.getInstance().setTempLrcType(isEditTempLrc);
                editTempLrc.setVisibility(View.VISIBLE);
                MusicUtil.pausePlay(getApplicationContext(), tempBean);
                // Both parsers are told whether a ".tmp" companion of the subtitle file exists;
                // list holds the separate lines, content the whole text.
                List<String> list = LrcParser.getUserEditLrc(lrcPath, new File(lrcPath + ".tmp").exists());
                String content = LrcParser.getEditTempLrc(lrcPath, new File(lrcPath + ".tmp").exists());
                editTempLrc.setText(content);

                String indexStr = "";
                int index = 0;
                if (list != null&&list.size()!=0) {
                    if(LrcPlayManager.getLrcIndex()!=-1){
                        index = LrcPlayManager.getLrcIndex();
                    }
                    if(index <= list.size() - 1){
                        indexStr = list.get(index);
                    }
                }

                Editable editable = editTempLrc.getText();
                if (editable instanceof Spannable) {
                    Selection.setSelection((Spannable) editable, content.indexOf(indexStr));
                }

            }
        } else if (view == insertTempLrc) {
            // Only while editing and while the service is repeating: inserts "[" + formatted
            // repeat start + "]" at the caret, on a new line unless the caret is at the start.
            if (!isEditTempLrc) {
                return;
            }
            if (!MusicPlayService.getIsRepeat()) {
                return;
            }
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean == null) {
                return;
            }
            int selectionStart = editTempLrc.getSelectionStart();
            String s;
            // At position 0 no CRLF goes before the tag, so the text does not begin with an empty
            // line.
            if (selectionStart == 0) {
                s = "[" + Utils.caculateTimeFormat(MusicPlayService.getRepeatStartTime()) + "]";

            } else {
                s = "\r\n[" + Utils.caculateTimeFormat(MusicPlayService.getRepeatStartTime()) + "]";

            }
            // The new text is written over the file of the current type, which is encoded,
            // reloaded and announced with CHANGE_LRC; that order matters because the reload reads
            // the encoded file.
            editTempLrc.getText().insert(selectionStart, s);
            String lrcPath = MusicUtil.getUserDir() + "lrc/" + musicBean.getTitle() + LrcParser.getLrcTypeName(type.get()) + musicBean.getId() + ".lrc";
            File lrcFile = new File(lrcPath);
            // A failed createNewFile is only logged; opening the stream below then either creates
            // the file or fails into the catch.
            if (!lrcFile.exists()) {
                try {
                    lrcFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // false truncates, so the file is replaced by the whole editor text in UTF-8.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                        lrcFile, false), "UTF-8"));
                writer.write(editTempLrc.getText().toString());
                writer.close();
                Toast.makeText(getApplicationContext(), "插入成功", Toast.LENGTH_SHORT).show();
                LrcParser.encodeLrc(lrcPath);
                LrcPlayManager.getInstance().setTempLrcBean();
                sendChangeLrcBroadcast(type.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view == mainSentence) {

            // Sentence study. Students go straight to the portrait screen (progress key 1) with a
            // continue prompt; declining clears the progress and deletes the "02" scores for each
            // question id in SentenceOverallActivity.qIds.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean == null) {
                return;
            }
            isJump = true;
            MusicUtil.exitRepeat(getApplicationContext());
            MusicUtil.pausePlay(getApplicationContext(), musicBean);

            if (MusicApplication.isStudent) {
                if (Utils.getSentenceOverallUtil(getApplicationContext(), musicBean.getId(), 1) != null) {
                    if (messageDialog1 == null) {
                        messageDialog1 = new MessageDialog(MainActivity.this, "是否继续学习");
                        messageDialog1.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                jumpSentenceOverallActivity(musicBean, 1);
                                messageDialog1.dismiss();
                            }

                            @Override
                            public void onCancelClick(int i) {
                                Utils.setSentenceOverallUtil(getApplicationContext(), null, musicBean.getId(), 1);
                                for (String qId : SentenceOverallActivity.qIds) {
                                    ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("02", musicBean.getId(), 0, qId);

                                }
                                jumpSentenceOverallActivity(musicBean, 1);
                                messageDialog1.dismiss();
                            }
                        });
                    }
                    messageDialog1.show();
                } else {
                    jumpSentenceOverallActivity(musicBean, 1);
                }
            } else {
                // Others choose a mode: which 0 uses progress key 0 and the horizontal screen, and
                // declining there deletes scores for HorizontalScreenSentenceActivity.qIds. Any
                // other value uses key 1 and the portrait screen.
                if (mainSentenceModeDialog1 == null) {
                    List<String> strings = new ArrayList<>();
                    strings.add("横屏");
                    strings.add("竖屏");

                    mainSentenceModeDialog1 = new WordModelDialog(instance, strings);
                    mainSentenceModeDialog1.setOnTypeClickListener(new WordModelDialog.OnTypeClickListener() {
                        @Override
                        public void onTypeClick(int which) {
                            if (which == 0) {
                                if (Utils.getSentenceOverallUtil(getApplicationContext(), musicBean.getId(), 0) != null) {
                                    if (messageDialog2 == null) {
                                        messageDialog2 = new MessageDialog(MainActivity.this, "是否继续学习");
                                        messageDialog2.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                            @Override
                                            public void onSureClick() {

                                                jumpSentenceOverallActivity(musicBean, 0);
                                                messageDialog2.dismiss();
                                            }

                                            @Override
                                            public void onCancelClick(int i) {
                                                Utils.setSentenceOverallUtil(getApplicationContext(), null, musicBean.getId(), 0);
                                                for (String qId : HorizontalScreenSentenceActivity.qIds) {
                                                    ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("02", musicBean.getId(), 1, qId);

                                                }
                                                jumpSentenceOverallActivity(musicBean, 0);
                                                messageDialog2.dismiss();
                                            }
                                        });
                                    }
                                    messageDialog2.show();
                                } else {
                                    // which is 0 here, so the horizontal screen opens.
                                    jumpSentenceOverallActivity(musicBean, which);
                                }
                            } else {
                                if (Utils.getSentenceOverallUtil(getApplicationContext(), musicBean.getId(), 1) != null) {
                                    if (messageDialog1 == null) {
                                        messageDialog1 = new MessageDialog(MainActivity.this, "是否继续学习");
                                        messageDialog1.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                            @Override
                                            public void onSureClick() {
                                                jumpSentenceOverallActivity(musicBean, 1);
                                                messageDialog1.dismiss();
                                            }

                                            @Override
                                            public void onCancelClick(int i) {
                                                Utils.setSentenceOverallUtil(getApplicationContext(), null, musicBean.getId(), 1);
                                                for (String qId : SentenceOverallActivity.qIds) {
                                                    ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("02", musicBean.getId(), 0, qId);

                                                }
                                                jumpSentenceOverallActivity(musicBean, 1);
                                                messageDialog1.dismiss();
                                            }
                                        });
                                    }
                                    messageDialog1.show();
                                } else {
                                    // Any nonzero which opens SentenceOverallActivity, because
                                    // jumpSentenceOverallActivity only treats 0 as horizontal.
                                    jumpSentenceOverallActivity(musicBean, which);
                                }
                            }
                        }
                    });
                }
                mainSentenceModeDialog1.show();
            }
        } else if (view == sentenceGrammar) {
            // Spot-read sentences keep progress per track, user uid and screen 0; with saved
            // progress the user chooses to continue or restart.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean == null) {
                return;
            }
            isJump = true;
            MusicUtil.exitRepeat(getApplicationContext());
            MusicUtil.pausePlay(getApplicationContext(), musicBean);
            MusicApplication application = MusicApplication.the();
            if (application == null) {
                return;
            }
            if (Utils.getSpotReadSentenceUtil(getApplicationContext(), musicBean.getId(), application.getUserInfo().getUid(), 0) != null) {
                if (wordMessageDialog4 == null) {
                    wordMessageDialog4 = new MessageDialog(MainActivity.this, "是否继续学习");
                    wordMessageDialog4.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {

                            jumpSpotReadSentenceActivity(musicBean);
                            wordMessageDialog4.dismiss();
                        }

                        @Override
                        public void onCancelClick(int i) {
                            // Looked up again when the button is pressed; if it is null, the
                            // dialog stays open and nothing is cleared.
                            MusicApplication application = MusicApplication.the();
                            if (application == null) {
                                return;
                            }
                            Utils.setSpotReadSentenceUtil(getApplicationContext(), null, musicBean.getId(), application.getUserInfo().getUid(), 0);
                            for (String qId : SpotReadSentenceActivity.qIds) {
                                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("02", musicBean.getId(), 0, qId);

                            }
                            jumpSpotReadSentenceActivity(musicBean);
                            wordMessageDialog4.dismiss();
                        }
                    });
                }
                wordMessageDialog4.show();
            } else {
                jumpSpotReadSentenceActivity(musicBean);
            }

        } else if (view == sentenceCustomCloze) {
            // Opens the custom cloze screen through StartIntentConfig with "0" after leaving
            // repeat and pausing.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean == null) {
                return;
            }
            isJump = true;
            MusicUtil.exitRepeat(getApplicationContext());
            MusicUtil.pausePlay(getApplicationContext(), musicBean);
            StartIntentConfig.jumpCustomClozeActivity(getApplicationContext(), musicBean, "0");

        } else if (view == spotRead) {
            // Spot reading gets the track's audio path and all its subtitle URLs.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean == null) {
                return;
            }

            isJump = true;
            MusicUtil.exitRepeat(getApplicationContext());
            MusicUtil.pausePlay(getApplicationContext(), musicBean);

            Intent intent = new Intent(this, SpotReadActivity.class);
            intent.putExtra("mId", musicBean.getId());
            intent.putExtra("musicTitle", musicBean.getTitle());
            if (musicBean.downloadEntity != null) {
                intent.putExtra("musicPath", musicBean.downloadEntity.getFileurl());
            } else {
                intent.putExtra("musicPath", musicBean.getFileurl());
            }
            intent.putExtra("newWordUrl", musicBean.getSongurl());
            intent.putExtra("enUrl", musicBean.getEnsongurl());
            intent.putExtra("cnUrl", musicBean.getTran_songurl());
            intent.putExtra("notesUrl", musicBean.getMake_songurl());
            intent.putExtra("tempUrl", musicBean.getTemp_url());
            startActivity(intent);

        } else if (view == waveGoneVisible) {
            // Hiding slides the wave panel down by its own height and sets it GONE at the end.
            // Showing makes it visible and slides it back up; the toggle icon swaps in both cases.
            if (waveIsOpen) {
                waveIsOpen = false;
                waveGoneVisible.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.wave_open));
                ObjectAnimator animator = ObjectAnimator.ofFloat(mainWaveBg, "translationY", 0, mainWaveBg.getHeight());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mainWaveBg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            } else {
                waveGoneVisible.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.wave_stop));
                mainWaveBg.setVisibility(View.VISIBLE);
                waveIsOpen = true;
                ObjectAnimator.ofFloat(mainWaveBg, "translationY", mainWaveBg.getHeight(), 0).start();
            }

        } else if (view == mainQuestion) {
            // With questions open, showGeci(false) closes them and setDefultImg restores the
            // subtitle type that was chosen before; otherwise the question panel opens.
            if(mainQuestionIsOpen){
                showGeci(false);
                setNotChose();
                setDefultImg(type.get());
            } else {
                openMainQuestion();
            }
        }else if(view == recite){
            // Sentence recite screen, opened after leaving repeat and pausing the track.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if(musicBean == null) return;
            isJump = true;
            MusicUtil.exitRepeat(getApplicationContext());
            MusicUtil.pausePlay(getApplicationContext(), musicBean);


            Intent intent = new Intent(this,SentenceReciteActivity.class);
            intent.putExtra("mId",musicBean.getId());
            intent.putExtra("musicTitle", musicBean.getTitle());
            if (musicBean.downloadEntity != null) {
                intent.putExtra("musicPath", musicBean.downloadEntity.getFileurl());
            } else {
                intent.putExtra("musicPath", musicBean.getFileurl());
            }
            intent.putExtra("newWordUrl", musicBean.getSongurl());
            intent.putExtra("enUrl", musicBean.getEnsongurl());
            intent.putExtra("cnUrl", musicBean.getTran_songurl());
            intent.putExtra("notesUrl", musicBean.getMake_songurl());
            startActivity(intent);

        }else if (view == live) {
            // The live screen opens even when no track is current; a current track is paused
            // first.
            musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
            if (musicBean != null) {
                MusicUtil.pausePlay(getApplicationContext(), musicBean);
            }
            startActivity(new Intent(this, LiveActivity.class));
        }
    }

    /**
     * 主界面题目按钮
     */
    private void openMainQuestion() {
        // showGeci(false) runs before the flag is set, because showGeci closes question mode
        // whenever the flag is true. Questions are requested with type "1" for the non-fill pager.
        // Without a current track the flag is still set but nothing loads.
        showGeci(false);
        setNotChose();
        instance.mainQuestionIsOpen=true;
        musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
        if(musicBean!=null)
            initQuestion(musicBean.getId(), Integer.toString(1));
    }

    /**
     * type 0 opens the horizontal sentence screen and any other value the portrait one; the
     * parameter shadows the field of the same name.
     */
    private void jumpSentenceOverallActivity(MusicBean musicBean, int type) {
        Intent intent;
        if (type == 0) {
            intent = new Intent(this, HorizontalScreenSentenceActivity.class);
        } else {
            intent = new Intent(this, SentenceOverallActivity.class);
        }
        intent.putExtra("mId", musicBean.getId());
        intent.putExtra("musicTitle", musicBean.getTitle());
        if (musicBean.downloadEntity != null) {
            intent.putExtra("musicPath", musicBean.downloadEntity.getFileurl());
        } else {
            intent.putExtra("musicPath", musicBean.getFileurl());
        }
        intent.putExtra("newWordUrl", musicBean.getSongurl());
        intent.putExtra("enUrl", musicBean.getEnsongurl());
        intent.putExtra("cnUrl", musicBean.getTran_songurl());
        intent.putExtra("notesUrl", musicBean.getMake_songurl());
        intent.putExtra("tempUrl", musicBean.getTemp_url());
        startActivity(intent);
    }

    /**
     * The word-reciting screen gets the track id, the subtitle path, type 0 and the album as
     * parent title.
     */
    private void jumpReciteWordActivity(MusicBean musicBean, String path) {
        Intent intent = new Intent(getApplicationContext(), ReciteWordsActivity.class);
        intent.putExtra("mId", musicBean.getId());
        intent.putExtra("path", path);
        intent.putExtra("type", 0);
        intent.putExtra("title", musicBean.getTitle());
        intent.putExtra("parentTitle", musicBean.getAlbum());
        startActivity(intent);
    }

    /**
     * The word-choice screen receives the id under "courseid", not "mId", plus the screen type
     * chosen by the caller.
     */
    private void jumpWordChoiceActivity(MusicBean musicBean, String path,int screenType) {
        Intent intent = new Intent(getApplicationContext(), WordChoiceActivity.class);
        intent.putExtra("courseid", musicBean.getId());
        intent.putExtra("path", path);
        intent.putExtra("type", 0);
        intent.putExtra("screenType", screenType);
        intent.putExtra("title", musicBean.getTitle());
        intent.putExtra("parentTitle", musicBean.getAlbum());
        startActivity(intent);
    }

    private void jumpNewOverAllActivity(MusicBean musicBean, String path) {
        Intent intent = new Intent(getApplicationContext(), NewOverAllActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("mId", musicBean.getId());
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    private void jumpHorizontalScreenOverAllActivity(MusicBean musicBean, String path) {
        Intent intent = new Intent(getApplicationContext(), HorizontalScreenOverAllActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("mId", musicBean.getId());
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    /**
     * Without the application object there is no uid, and the screen is not opened.
     */
    private void jumpSpotReadSentenceActivity(MusicBean musicBean) {
        MusicApplication application = MusicApplication.the();
        if (application == null) {
            return;
        }
        Intent intent = new Intent(this, SpotReadSentenceActivity.class);
        intent.putExtra("mId", musicBean.getId());
        intent.putExtra("uId", application.getUserInfo().getUid());
        intent.putExtra("musicName", musicBean.getTitle());
        intent.putExtra("tempUrl", musicBean.getTemp_url());
        startActivity(intent);
    }

    /**
     * 发送侧拉栏状态广播
     */
    private void sendMenuInsideBroadcast(int type) {
        // Broadcasts the side menu state to other components.
        Intent intent = new Intent();
        intent.setAction(Menu);
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }

    /**
     * 作用：初始化侧拉栏动画
     *
     */
    private void initAnimator(int width) {
        // Ignored while the previous animation runs. Otherwise it flips isMenuInside, swaps the
        // icon, broadcasts the state and animates a value toward the menu width (the current width
        // when 0 is passed) over 500 ms.
        if (animator != null && animator.isRunning()) {
            return;
        }
        isMenuInside = !isMenuInside;
        if (isMenuInside) {
            shouqi_img1.setBackgroundResource(R.drawable.dakai);
            sendMenuInsideBroadcast(0);
        } else {
            shouqi_img1.setBackgroundResource(R.drawable.shouqi);
            sendMenuInsideBroadcast(1);
        }
        if (width == 0) {
            animator = ValueAnimator.ofFloat(leftMenu.getWidth());
        } else {
            animator = ValueAnimator.ofFloat(width);
        }
        animator.setDuration(500);
        animator.addUpdateListener(new MenuValueAnimator(width));
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 拖动调整侧拉栏宽度的触摸监听
     *
     */
    private class MianTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN records the raw x and the current menu width. ACTION_MOVE sets the width
            // to start + drag distance, clamped between screenWidth/3 and screenWidth/3*2. With a
            // 1080 px screen the bounds are 360 and 720, so dragging a 500 px menu by +300 gives
            // 720.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xDown = event.getRawX();
                    width = leftMenu.getWidth();
                    break;
                case MotionEvent.ACTION_MOVE:
                    xMove = event.getRawX();
                    int distance = (int) (xMove - xDown);
                    int margin = width + distance;
                    if (margin < screenWidth / 3) {
                        margin = screenWidth / 3;
                    } else if (margin > screenWidth / 3 * 2) {
                        margin = screenWidth / 3 * 2;
                    }
                    leftParams.width = margin;
                    leftMenu.setLayoutParams(leftParams);
                    break;
                default:
                    break;
            }
            // Returning true consumes the gesture, so the handle keeps receiving its move events.
            return true;
        }


    }

    private class MenuValueAnimator implements ValueAnimator.AnimatorUpdateListener {

        private RelativeLayout.LayoutParams ll;
        private int width;

        /**
         * A width of 0 means the menu's current laid-out width.
         */
        public MenuValueAnimator(int width) {
            if (width == 0) {
                this.width = leftMenu.getWidth();
            } else {
                this.width = width;
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float currentValue = (float) animation.getAnimatedValue();
            // Fresh params each frame with the width fixed at construction. Moving inside, the
            // left margin is -value; moving back it is -(width - value): width 300 and value 120
            // give -120 and -180.
            ll = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (isMenuInside) {
                ll.leftMargin = (int) -currentValue;
            } else {
                ll.leftMargin = -(int) (width - currentValue);
            }
            leftMenu.setLayoutParams(ll);
        }
    }

    /**
     * Scanner result arrives in onActivityResult with request code 10.
     */
    private void paiZhao() {
        Intent intent = new Intent(this, ScanActivity.class);
        startActivityForResult(intent, 10);
    }

    /**
     * Builds the app-indexing VIEW action for this page; a fresh instance is built for the start
     * call in onStart and the end call in onStop.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the indexing start call that uses it.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // The view is ended while the client is still connected, then the client disconnects.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    public void getFileBeanIndex(int index) {
        // Stored for mHandler's exit toast, which checks whether the index is 0.
        fileBeanIndex = index;
    }

    @Override
    public void OnCenterItemClick(CenterDialogUtils centerDialogUtils, View view) {
        switch (view.getId()) {
            case R.id.dialog_cancel:
                centerDialogUtils.dismiss();
                break;
            case R.id.dialog_sure:
                String saveFileName = centerDialogUtils.getText(0);
                if (TextUtils.isEmpty(saveFileName)) {
                    Toast.makeText(getApplicationContext(), "文件名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (new File(MusicUtil.getUserDir() + "download/" + saveFileName + ".mp3").exists()) {
                    Toast.makeText(getApplicationContext(), "文件已存在", Toast.LENGTH_SHORT).show();
                } else {
                    // For a link without "_lrc" and not ending in ".zip", downloadLrc saves into
                    // download/ itself, the same folder the existence check above uses.
                    downloadLrc(newResult, true,saveFileName+".mp3");
                    centerDialogUtils.dismiss();
                }
                break;
        }
    }

    @Override
    public void onRedo() {
        // Feeds the same list back to the adapter when a question fragment asks to redo.
        questionViewPagerAdapter.updateData(mainQuestionUtils);
    }

    @Override
    public void lrcChange(boolean flag, boolean open) {
        Log.d("lrcChange", "------" + open+"---"+flag);

        if (open) {
            setDefultImg(0);
            type.set(0);
        } else {
            if(flag){
                flagLrc=flag;
                erweima_ll.setVisibility(View.GONE);
                geci_rl.setVisibility(View.VISIBLE);
            }else {
                flagLrc=flag;
                erweima_ll.setVisibility(View.VISIBLE);
                geci_rl.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                String path = data.getStringExtra("path");
                Toast.makeText(this, "添加文件夹成功" + path, Toast.LENGTH_SHORT).show();
                String paths = PrefSave.getString("paths");
                StringBuffer buffer = new StringBuffer();
                //判断字符串时候为空
                if (paths == null) {
                    buffer.append(path);
                } else {
                    buffer.append(paths + "," + path);
                }
                PrefSave.saveString("paths", buffer.toString());
                break;
            // Scanner result: text containing "code_uid" is a friend request; any other text is a
            // link to download or to open in the store.
            case 10:
                if (data == null) {
                    return;
                }
                String result = data.getStringExtra("codedContent");
                if (result != null) {
                    if (result.contains("code_uid")) {
                        //添加为好友
                        String mUid = result.substring(8, result.length());
                        YcGetBuild.get().url("https://api.app-host.example/api_friend/add").addParams("uid", mUid).execute(new InterfaceUtil.GetBuildListener() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                RequestResult result = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                                }.getType());
                                if (result.ret.equals("0")) {
                                    Toast.makeText(getApplicationContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).Build();
                    } else {
                        // Text starting with "http" is used as it is; other text is decrypted
                        // first.
                        if(result.startsWith("http")){//旧版的二维码
                            newResult = result;
                        }else{
                            //新的二维码要解密
                            newResult = CryptAES.AES_Decrypt("YOUR_AES_KEY_16B",result);
                        }
                        // A failed decrypt or a link without ".mp3", ".lrc", ".zip" or ".rar"
                        // opens the store with that link (request 15) and pauses playback.
                        if (newResult == null || !(newResult.contains(".mp3") || newResult.contains(".lrc") || newResult.contains(".zip")
                                || newResult.contains(".rar"))) {
                            Intent intent = new Intent(this, StoreActivity.class);
                            intent.putExtra("url", newResult);
                            startActivityForResult(intent, 15);
                            currentMusic = MusicPlayService.getCurrentMusic(this);
                            if (currentMusic == null) {
                                return;
                            }
                            MusicUtil.pausePlay(this, currentMusic);
                            return;
                        }
                        // For an mp3 the name is the last path segment, split on the literal "[]",
                        // last piece, ".mp3" removed: ".../x/abc[]Lesson 1.mp3" suggests "Lesson
                        // 1". The download waits for the prompt's OK; other links download at once
                        // under their own name.
                        String[] split = newResult.split("/");
                        if (newResult.contains(".mp3")) {
                            String music = split[split.length - 1];
                            String[] names = music.split("\\[\\]");
                            String name = names[names.length - 1];
                            name = name.replace(".mp3", "");
                            centerDialogUtils.show();
                            centerDialogUtils.setText(0, name);
                            Log.e("iii", centerDialogUtils.getText(0));
                        } else {

                            downloadLrc(newResult, true,null);
                        }
                    }
                } else {
                    Toast.makeText(this, "没有识别", Toast.LENGTH_LONG).show();
                }
                break;
            // Request 12 copies the returned file to newPath.
            case 12:
                if (data == null || data.getStringExtra("path") == null) {
                    return;
                }
                String path2 = data.getStringExtra("path");
                Toast.makeText(this, "文件添加成功", Toast.LENGTH_SHORT).show();
                MediaFileUtil.copyFile(path2, newPath);
                break;
            // Returning from the store resumes the track that is current now.
            case 15:
                currentMusic = MusicPlayService.getCurrentMusic(this);
                if (currentMusic == null) {
                    return;
                }
                MusicUtil.continuePlay(this, currentMusic);
                break;
        }
    }

    /**
     * @param url  下载地址
     * @param type 为true时下载成功消息的arg1为1
     * @param newFileName 重命名文件
     */
    private void downloadLrc(final String url, final boolean type, final String newFileName) {
        // Downloads on OkHttp's background thread with a new client per call. All results are
        // posted to mHandlers as codes 0, 2 or 3, so the UI is only touched on the main thread.
        Log.i("iii", url);
        Toast.makeText(this, "正在下载文件...", Toast.LENGTH_SHORT).show();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                String[] split = url.split("/");
                int length = split.length;
                try {
                    // 获取输入流
                    is = response.body().byteStream();
                    //生成音频文件夹或lrc文件夹
                    File fileDir = null;
                    File baseDir = null;
                    // Links containing "_lrc" are saved in the lrc folder. Others go under
                    // download/, in a subfolder named after a zip file: "pack.zip" is saved as
                    // download/pack/pack.zip. baseDir is the folder the target must stay inside.
                    if (url.contains("_lrc")) {
                        fileDir = new File(MusicUtil.getUserDir() + "lrc/");
                        baseDir = fileDir;
                    } else {
                        baseDir = new File(MusicUtil.getUserDir() + "download/");
                        String fileDirPath = "";
                        if (split.length > 0) {
                            // split can be empty, for a URL made only of "/" characters, so its
                            // last element is only read when the length is positive.
                            String fileName = split[length - 1];
                            if (fileName.endsWith(".zip")) {
                                fileDirPath = fileName.replace(".zip", "");
                            }
                        }
                        fileDir = new File(MusicUtil.getUserDir() + "download/" + fileDirPath + "/");
                    }
                    if (length > 0) {
                        // The file name is newFileName when given, otherwise the last URL segment.
                        // A target whose canonical path leaves baseDir, such as a name "../x.mp3",
                        // is answered with code 3 and nothing is written.
                        File target = new File(fileDir.getPath(), newFileName==null?split[length - 1]:newFileName);
                        if (!isInsideDir(baseDir, target)) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 3;
                            mHandlers.sendMessage(msg);
                            return;
                        }
                        // file is set only after the path check, and mHandlers case 0 reads it.
                        file = target;
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 3;
                        mHandlers.sendMessage(msg);
                        return;
                    }
                    // The folder is created only now, after the target passed the check.
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }

                    fos = new FileOutputStream(file);

                    // Copies the body in 2048-byte chunks until read returns -1.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    Log.d("h_bl", "文件下载成功");
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    // The caller's flag becomes arg1, which case 0 turns into the last
                    // ZipExtractorTask argument.
                    if (type) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = 0;
                    }
                    mHandlers.sendMessage(msg);
                } catch (Exception e) {
                    Log.d("h_bl", "文件下载失败=" + e.getMessage());
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2;
                    mHandlers.sendMessage(msg);
                } finally {
                    // Each stream is closed in its own try so a failed close of one does not skip
                    // the other.
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("h_bl", "onFailure" + e.getMessage());
                Log.d("h_bl", "文件下载失败");
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                mHandlers.sendMessage(msg);
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Adding the separator stops
     * a sibling with the same prefix from passing: base "/sd/lrc/" rejects "/sd/lrc2/a". The
     * folder itself also fails, because its canonical path has no trailing separator.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * 字幕类型按钮状态修改
     *
     * @param type
     */
    public void setDefultImg(int type) {
        // A track with no make_songurl shows a toast and the QR background and returns before any
        // button or broadcast changes.
        MusicBean musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
        if (musicBean == null || TextUtils.isEmpty(musicBean.getMake_songurl())) {
            L.t(getApplicationContext(), "没有字幕文件该功能不可用");
            initORCodeBg(true);
            return;
        }


        // All type buttons are reset first, then the chosen one is highlighted. -1 only hides
        // subtitles, and 5 also shows the view and insert buttons.
        setNotChose();
        Log.d("lrcChange", "---setDefultImg---" + type);
        switch (type) {
            case -1:
                showGeci(false);
                break;
            case 0:
                showGeci(true);
                ciMo.setImageResource(R.drawable.ci_sheng);
                break;
            case 1:
                showGeci(true);
                ciSheng.setImageResource(R.drawable.ci_zhu);
                break;
            case 2:
                showGeci(true);
                ciYing.setImageResource(R.drawable.ci_ying);
                break;
            case 3:
                showGeci(true);
                ciYi.setImageResource(R.drawable.ci_yi);
                break;
            case 4:
                showGeci(true);
                ciZi.setImageResource(R.drawable.zi_2);
                break;
            case 5:
                showGeci(true);
                tempLrc.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_color_shape));
                seeTempLrc.setVisibility(View.VISIBLE);
                insertTempLrc.setVisibility(View.VISIBLE);
                break;
        }

        // CHANGE_LRC is sent for every type that passes the check above, -1 included.
        sendChangeLrcBroadcast(type);

        // While paused, the type goes straight to LrcPlayManager with 0 as second argument; during
        // playback the next MUSIC_CURRENT broadcast passes type.get() to playLrc.
        if(MusicPlayService.isPause()){
            LrcPlayManager.getInstance().setLrcType2(type,0);
        }
    }


    /**
     * 设置字幕显示或隐藏
     *
     * @param b
     */
    public void showGeci(boolean b) {
        // In both cases the QR row becomes INVISIBLE, so it keeps its space, while the subtitle
        // area is shown or removed.
        if (b) {
            geci_rl.setVisibility(View.VISIBLE);
            erweima_ll.setVisibility(View.INVISIBLE);
        } else {
            geci_rl.setVisibility(View.GONE);
            erweima_ll.setVisibility(View.INVISIBLE);
        }

        // Any call ends question mode: the fill-question flag is reset and both pagers are hidden.
        if (mainQuestionIsOpen) {
            MusicUtil.setFillQuestionModel(getApplicationContext(), false);
            mainQuestionIsOpen = false;
            questionViewPager.setVisibility(View.GONE);
            fillQuestionViewPager.setVisibility(View.GONE);
        }

        // The QR background appears exactly when subtitles are hidden.
        initORCodeBg(!b);

    }

    public void setNotChose() {
        // Besides resetting every type icon, it leaves temporary subtitle editing: the editor and
        // its buttons are hidden, the button text goes back to "view", and LrcPlayManager is told.
        Log.d("lrcChange", "----setNotChose--");
        ciMo.setImageResource(R.drawable.ci_sheng_false);
        ciYi.setImageResource(R.drawable.ci_yi_false);
        ciYing.setImageResource(R.drawable.ci_ying_false);
        ciSheng.setImageResource(R.drawable.ci_zhu_false);
        ciZi.setImageResource(R.drawable.zi_1);
        tempLrc.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gray_shape));
        editTempLrc.setVisibility(View.GONE);
        seeTempLrc.setText("查看");
        seeTempLrc.setVisibility(View.GONE);
        insertTempLrc.setVisibility(View.GONE);
        isEditTempLrc = false;
        LrcPlayManager.getInstance().setTempLrcType(isEditTempLrc);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the camera permission is granted the scanner opens; when refused a toast says so.
        if (requestCode == REQCODE_TAKE_PHOTO) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                paiZhao();
            } else {
                Toast.makeText(this, "您拒绝了权限请求", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void setIntentState(int state) {
        // State 1 shows "Wifi"; any other value shows the "other network" text.
        if (state == 1)
            down_state.setText("Wifi");
        else
            down_state.setText("其他网络");
    }

    @Override
    public void setMusicTitle(String title) {
        down_music.setText(title);
    }

    @Override
    public void setWifiProgress(int progress) {
        // Shows the value with a percent sign, e.g. 42 gives "42%".
        wifi_progress.setText(progress + "%");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof OnUpdataRepeatView) {
            onUpdataRepeatView = (OnUpdataRepeatView) fragment;
        }
    }

    /**
     * 发送改变字幕布局的广播
     *
     * @param type
     */
    private void sendChangeLrcBroadcast(int type) {
        // The broadcast carries the type only; receivers decide how to lay out the subtitles.
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setAction(CHANGE_LRC);
        sendBroadcast(intent);
    }

    /**
     * Sets the fill-question flag for type "2" and clears it otherwise, then shows cached
     * questions or fetches them.
     */
    private void initQuestion(String musicId, final String type) {

        if ("2".equals(type)) {
            MusicUtil.setFillQuestionModel(getApplicationContext(), true);
        } else {
            MusicUtil.setFillQuestionModel(getApplicationContext(), false);
        }


        // Cached lists are shown unless the type changed, or musicIsChange is true and the id
        // differs from oldId. After a fetch for "A" (flag false), a call for "B" with type "1"
        // still shows A's cache; a fetch happens only after MUSIC_DURATION sets the flag.
        if (!(musicIsChange && !musicId.equals(oldId)) && questionType.equals(type)) {
            if ("2".equals(type)) {
                fillQuestionViewPager.setVisibility(View.VISIBLE);
                questionViewPager.setVisibility(View.GONE);
                initORCodeBg(fillQuestionUtils == null || fillQuestionUtils.size() == 0);
            } else {
                questionViewPager.setVisibility(View.VISIBLE);
                fillQuestionViewPager.setVisibility(View.GONE);
                initORCodeBg(mainQuestionUtils == null || mainQuestionUtils.size() == 0);
            }
            return;
        }
        // Recorded before the request finishes, so a repeated call for the same track and type
        // takes the cached branch even if this request fails.
        oldId = musicId;
        questionType = type;
        musicIsChange = false;
        // The request always sends "type" "0"; the local type only picks which pager shows the
        // result.
        YcGetBuild.get().url("https://api.app-host.example/api_product/question").addParams("id", musicId).addParams("type", "0").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("Question", response);
                RequestResult<QuestionGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<QuestionGson>>() {
                }.getType());
                if ("0".equals(result.ret)) {
                    List<QuestionUtils> questionList = result.data.list;
                    // Without a list nothing is shown, and the pagers keep their previous state.
                    if (questionList == null) {
                        return;
                    }
                    // Each answer is split at "[": the first piece without spaces becomes the
                    // answer, the rest, with "]" and spaces removed, its times. "apple [00:12]
                    // [00:30]" gives "apple" with times "00:12" and "00:30". An answer without "["
                    // gets an empty time list.
                    for (int i = 0; i < questionList.size(); i++) {
                        QuestionUtils questionUtils = questionList.get(i);
                        List<List<String>> temps2 = new ArrayList<>();
                        for (int j = 0; j < questionUtils.getAnswer().size(); j++) {
                            String temp1 = questionUtils.getAnswer().get(j);
                            List<String> temps = new ArrayList<>();
                            String[] temp1s = temp1.split("\\[");
                            for (int k = 0; k < temp1s.length; k++) {
                                if (k == 0) {
                                    questionUtils.getAnswer().set(j, temp1s[k].replace(" ", ""));
                                } else {
                                    String temp = temp1s[k];
                                    temp = temp.replace("]", "");
                                    temp = temp.replace(" ", "");
                                    temps.add(temp);
                                }
                            }
                            temps2.add(temps);
                        }
                        // Times form a list parallel to the answers, one inner list per answer.
                        questionUtils.setTimes(temps2);
                    }
                    // Type "2" fills the fill-in pager, any other type the question pager, and the
                    // QR background shows when the loaded list is empty.
                    if ("2".equals(type)) {
                        fillQuestionViewPager.setVisibility(View.VISIBLE);
                        questionViewPager.setVisibility(View.GONE);
                        fillQuestionUtils = questionList;
                        fillQuestionViewPagerAdapter.updateData(fillQuestionUtils);
                        initORCodeBg(fillQuestionUtils == null || fillQuestionUtils.size() == 0);
                    } else {
                        questionViewPager.setVisibility(View.VISIBLE);
                        fillQuestionViewPager.setVisibility(View.GONE);
                        mainQuestionUtils = questionList;
                        questionViewPagerAdapter.updateData(mainQuestionUtils);
                        initORCodeBg(mainQuestionUtils == null || mainQuestionUtils.size() == 0);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                }

            }
        }).Build();
    }


    /**
     * true shows the QR background and generates a new code from the user's code_url on every
     * call; with no application object nothing changes. false hides it.
     */
    private void initORCodeBg(boolean b) {
        if (b) {
            MusicApplication musicApplication = MusicApplication.the();
            if (musicApplication == null) {
                return;
            }
            orCodeBg.setVisibility(View.VISIBLE);
            orCodeUtil2.createORCode(musicApplication.getUserInfo().getCode_url());
        } else {
            orCodeBg.setVisibility(View.GONE);
        }
    }

}
