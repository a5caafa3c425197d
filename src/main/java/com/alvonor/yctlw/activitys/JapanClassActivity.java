/*
 * Shows one course's units and lessons in an expandable list, plays them through a bound
 * PlayMusicService, downloads lesson audio on demand, and shows an exam button with a countdown.
 * onCreate reads the intent extras and registers the broadcast receiver, and each onResume fetches
 * the course and the exam from the server. The course reply fills onlineUtils, builds the adapter,
 * expands the lesson whose id is in sMid, and binds the service; PlayerConnection then supplies
 * playBinder. Row taps, receiver broadcasts and resumes keep sMid, parentPosition and
 * childPosition in step with the list and the service. Taps on the play button pass through
 * OnClick's 200 ms double-tap test before playSetHandler pauses playback or opens the play
 * settings.
 */
package com.alvonor.yctlw.activitys;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.DownMusicManager;
import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.JapanClassExpandListAdapter;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.ExamEntity;
import com.alvonor.yctlw.gson.ExamEntityGson;
import com.alvonor.yctlw.gson.OnlineListGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.tree.TreeHelper;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.utils.RequestCodeUtils;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.UserUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.DragButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.PlaySetDialog;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as its own download listener (onComplete/onError), the adapter's per-row action listener,
 * and the click listener for the play and exam buttons.
 */
public class JapanClassActivity extends BaseActivity implements InterfaceUtil.OnDownCompletedListener, InterfaceUtil.OnExpandListTypeListener, View.OnClickListener {
    /**
     * Storage permission checked before any download or playback; without it the permission dialog
     * is shown instead.
     */
    private static String permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private MessageDialog messageDialog, permissionMessageDialog;

    /***
     * 音频下载
     */
    private DownMusicManager downMusicManager;
    /***
     * TitleName
     */
    private TextView titleTv;
    /**
     * Download progress text and its overlay, shown while a lesson's audio downloads; downNum's
     * tag holds the MusicBean being downloaded.
     */
    private TextView downNum;
    private RelativeLayout downBg;
    /**
     * 0 makes back navigation also open the home screen; any other value only closes this screen.
     */
    private int jumpType;
    /**
     * Read only when a result for request code 18 arrives, and only when it is non-null.
     */
    private MusicBean explainMusicBean;
    /**
     * addType comes from the intent (default 1) and is passed on to the question screens;
     * childType and parentType record the last row action in onItemListener.
     */
    private int addType = 1, childType, parentType;
    /***
     * 服务
     */
    private Intent playerServiceIntent;
    /**
     * connection is replaced on each course reply that binds the service; playBinder stays null
     * until onServiceConnected, so every use checks it first.
     */
    private PlayerConnection connection;
    private PlayMusicService.PlayBinder playBinder;

    /***
     * 是否播放
     */
    private boolean isPlay;

    /**
     * 每个ExpandableListViewChild的选中位置
     */
    private int parentPosition, childPosition;
    /**
     * play is shown only while the service plays; exam is shown only while an exam for this course
     * is open.
     */
    private ExpandableListView expandableListView;
    private Button play, exam;
    private LoadingDialog loadingDialog;
    /**
     * cId is the course id from the intent; sMid is the current lesson id, changed by row taps,
     * service broadcasts and onResume; qId and title come from the exam reply.
     */
    private String cId, pIds, uId, qIds, sMid, titles, qId, title;
    /**
     * Sent as the "type" parameter of the course request (default 1).
     */
    private int cIdType;
    private PlaySetDialog playSetDialog;
    /***
     * download Progress
     */
    private ProgressDialog mProgressDialog;
    /**
     * Volatile because the click-timer thread in OnClick and the main thread both read and write
     * these two flags.
     */
    private volatile long firstClickTime = 0;
    private volatile boolean isDoubleClick;
    /**
     * Units from the last course reply; each has an id, a unit_name and a course list of MusicBean
     * lessons that the list positions index into.
     */
    private List<OnlineUtils> onlineUtils;

    private JapanClassExpandListAdapter expandListAdapter;

    /**
     * Only one countdown runs at a time: initCountDownTimer and onPause cancel the old one before
     * it is dropped.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only local setup happens here; the server requests wait for onResume, which runs after
        // onCreate and on every return to the screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_class);
        checkFileNumType = true;
        // Registered before anything else and unregistered in onDestroy, so broadcasts arrive for
        // the whole life of the screen, even while it is paused.
        registerMyReceiver();
        Intent intent = getIntent();
        jumpType = intent.getIntExtra("jumpType", 0);
        addType = intent.getIntExtra("addType", 1);
        initView();
        // The loading dialog is shown at once and stays up until the course request answers.
        initLoadingDialog();
        initProgressDialog();
        uId = UserUtil.getCurrentUserId(getApplicationContext());
        downMusicManager = new DownMusicManager(getApplicationContext());
        cIdType = intent.getIntExtra("cIdType", 1);
        cId = intent.getStringExtra("cId");
        // Lesson to open first; initExpand expands and selects it once the course list arrives.
        sMid = intent.getStringExtra("mId");
    }

    /***
     * 获取某门课程的全部课程及其音频
     */
    private void getNewClassData() {
        // Requests every unit and lesson of course cId; the reply drives the list, the cache and
        // the service binding.
        String url = "https://api.lingua-course.example/api_product/course";
        YcGetBuild builder = YcGetBuild.get().url(url);
        builder.addParams("id", cId);//课程Id
        builder.addParams("type", String.valueOf(cIdType));
        builder.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Network errors show a toast and do not schedule the version check that a parsed
                // reply schedules.
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {

                loadingDialog.dismiss();
                Gson gson = new Gson();
                // The whole reply is parsed as RequestResult<OnlineListGson>, and ret, msg and
                // data are read from it.
                RequestResult<OnlineListGson> musicList = gson.fromJson(response, new TypeToken<RequestResult<OnlineListGson>>() {
                }.getType());
                // Course data is used only when ret is "0" and data is present. An expired-login
                // reply ("2000") leads to re-login. Any other reply shows the server's msg.
                if (("0".equals(musicList.ret) && musicList.data != null) || "2000".equals(musicList.ret)) {
                    if ("2000".equals(musicList.ret)) {
                        repeatLogin();
                    } else {
                        MusicApplication app = MusicApplication.the();
                        if (app == null) {
                            // Returning here also skips the delayed version check at the end of
                            // onResponse.
                            return;
                        }
                        UserEntity entity = app.getDaoSession().getUserEntityDao().load(UserUtil.getCurrentUserId(getApplicationContext()));
                        // Caches the raw reply in the "new_music_node" preferences under a key
                        // joined from the user's uid, grade name and grade id.
                        getSharedPreferences("new_music_node", MODE_PRIVATE).edit().putString(entity.getUid() + entity.getGrade_name() + entity.getGrade_id(), response).apply();
                        onlineUtils = musicList.data.list;
                        titleTv.setText(musicList.data.count.getProduct_name());
                        // Each unit's lesson list is passed to TreeHelper.checkMusicDownload
                        // before the adapter is built on it.
                        for (OnlineUtils onlineUtils1 : onlineUtils) {
                            TreeHelper.checkMusicDownload(onlineUtils1.course);
                        }
                        expandListAdapter = new JapanClassExpandListAdapter(onlineUtils, JapanClassActivity.this, null, sMid);
                        expandableListView.setAdapter(expandListAdapter);
                        expandListAdapter.setOnTypeClickListener(JapanClassActivity.this);
                        // Must follow setAdapter, because initExpand calls the adapter to open the
                        // row it selects.
                        initExpand();
                        // The service is bound and also started only for a non-empty course list.
                        // Starting it lets playback outlive the unbind in onDestroy. Each response
                        // that gets here unbinds the earlier connection and creates a new one.
                        if (onlineUtils != null && onlineUtils.size() > 0) {
                            if (connection != null) {
                                unbindService(connection);
                            }
                            connection = new PlayerConnection();
                            //绑定服务
                            playerServiceIntent = new Intent(getApplicationContext(), PlayMusicService.class);
                            playerServiceIntent.putExtra("onlineUtils", GsonUtils.objectToString(onlineUtils));
                            playerServiceIntent.putExtra("mId", sMid);
                            playerServiceIntent.putExtra("uId", uId);
                            bindService(playerServiceIntent, connection, Context.BIND_AUTO_CREATE);
                            startService(playerServiceIntent);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), musicList.msg, Toast.LENGTH_SHORT).show();
                }
                // After two seconds popupHandler runs the app-version check; this runs for every
                // parsed reply, successful or not, unless the early return above was taken.
                popupHandler.sendEmptyMessageDelayed(0, 2000);
            }
        }).Build();
    }

    /**
     * Failure callback of the download listener; nothing is done for it here.
     */
    @Override
    public void onError() {

    }

    private void initView() {
        titleTv = findViewById(R.id.base_title);
        downBg = findViewById(R.id.new_class_down_bg);
        downNum = findViewById(R.id.new_class_down_num);

        expandableListView = findViewById(R.id.new_class_expand_list);
        exam = findViewById(R.id.home_exam);
        DragButton study = findViewById(R.id.new_class_study);
        play = findViewById(R.id.new_class_play);
        // A lesson tap saves it as the current lesson, records its unit name, and highlights it,
        // and then the question type decides between opening it inline and opening another screen.
        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            MusicBean bean = onlineUtils.get(groupPosition).course.get(childPosition);
            saveMusicBeanId(bean.getId());
            saveMusicName(bean.getTitle());
            MusicApplication app = MusicApplication.the();
            if (app == null) {
                return false;
            }
            app.setUnitName(onlineUtils.get(groupPosition).unit_name);
            // Stores the lesson id both in preferences and in sMid through saveMusicBeanId.
            expandListAdapter.initChildData(bean.getId());

            // These positions are the row that checkOnlineUtilOnSetType later tests against the
            // play setting.
            parentPosition = groupPosition;
            this.childPosition = childPosition;
            int questionType = SentenceDataHelperUtil.getQuestionType(bean);
            switch (questionType) {
                case 0:
                    expandListAdapter.initOpenData(questionType, groupPosition, childPosition);
                    // Switches playback to the tapped lesson only when the service is already
                    // playing; otherwise the row only opens in the list.
                    if (playBinder != null && playBinder.getPlayNow()) {
                        playBinder.playMusic(bean.getId());
                    }
                    break;
                case 1:
                    expandListAdapter.initOpenData(questionType, groupPosition, childPosition);
                    if (playBinder != null && playBinder.getPlayNow()) {
                        playBinder.playMusic(bean.getId());
                    }
                    break;
                case 2:
                    expandListAdapter.initOpenData(questionType, groupPosition, childPosition);
                    if (playBinder != null && playBinder.getPlayNow()) {
                        playBinder.playMusic(bean.getId());
                    }
                    break;
                case 3:
                    // Type 3 leaves this screen, so playback is paused first; question_type "3"
                    // opens silent fill in mode 1, "2" opens the question screen, and any other
                    // value opens the cloze test.
                    musicPause();
                    switch (bean.getQuestion_type()) {
                        case "3":
                            StartIntentConfig.startSilentFillActivity(getApplicationContext(), bean.getTitle(), bean.getId(), 1, bean.getQuestion_type());
                            break;
                        case "2":
                            StartIntentConfig.startQuestionActivity(getApplicationContext(), bean.getId(),
                                    addType, bean.getQuestion_type(), bean.getTitle());
                            break;
                        default:
                            StartIntentConfig.startToClozeTestActivity(getApplicationContext(), bean.getId(),
                                    bean.getTitle(), bean.getQuestion_type(), "", 0, addType);
                            break;
                    }
                    break;
                case 4:
                    expandListAdapter.initOpenData(questionType, groupPosition, childPosition);
                    if (playBinder != null && playBinder.getPlayNow()) {
                        playBinder.playMusic(bean.getId());
                    }
                    break;
                case 5:
                    expandListAdapter.initOpenData(questionType, groupPosition, childPosition);
                    if (playBinder != null && playBinder.getPlayNow()) {
                        playBinder.playMusic(bean.getId());
                    }
                    break;
                case 6:
                    expandListAdapter.initOpenData(questionType, groupPosition, childPosition);
                    if (playBinder != null && playBinder.getPlayNow()) {
                        playBinder.playMusic(bean.getId());
                    }
                    break;
                case 7:
                    // Only course "879" opens the IPA screen for type 7; any other course falls
                    // through to default and nothing happens.
                    if (cId.equals("879")) {
                        StartIntentConfig.startIPAActivity(getApplicationContext(), bean, addType);
                        return false;
                    }
                default:

                    break;

            }
            // Returning false leaves the click unhandled as far as ExpandableListView is
            // concerned.
            return false;
        });

        // The study button opens the dialog that chooses between the two explanation screens.
        study.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initMessageDialog();
            }
        });

        play.setOnClickListener(this);
        exam.setOnClickListener(this);
    }

    /**
     * Keeps the persisted lesson id and the sMid field the same, so onResume's reload and
     * getMusicBean agree with the last choice.
     */
    private void saveMusicBeanId(String sMid) {
        SharedPreferencesUtil.setUserStartClassMp3Id(getApplicationContext(), uId, sMid);
        this.sMid = sMid;
    }

    private void saveMusicName(String name) {
        SharedPreferencesUtil.setUserStartClassMp3Name(getApplicationContext(), name);
    }

    /**
     * The play button is visible only while playing and then reads "暂停"; otherwise it is hidden
     * and its label reset to "泛听".
     */
    private void initPlayText() {
        if (isPlay) {
            play.setText("暂停");
            play.setVisibility(View.VISIBLE);
        } else {
            play.setVisibility(View.GONE);
            play.setText("泛听");
        }

    }

    @Override
    public void onClick(View v) {
        // The play button goes through OnClick's double-tap detection and not straight to
        // playback.
        if (v == play) {
            OnClick();
        } else if (v == exam) {
            // Opens the exam in silent fill mode 2 with the exam title and qId minus its last five
            // characters; for a 12-character qid that is its first 7.
            StartIntentConfig.startSilentFillActivity(getApplicationContext(), title, qId.substring(0, qId.length() - 5), 2, "");

        }
    }

    /**
     * The dialog and its listener are made once and reused; later calls only change its lesson and
     * type before it is shown again.
     */
    private void initPlaySet(final int type, MusicBean bean) {
        if (playSetDialog == null) {
            playSetDialog = new PlaySetDialog(this, uId);
            playSetDialog.setOnSectionListener((itemType, mode) -> {
                // Mode 0 applies the play setting: item 0 applies it and starts playback, any
                // other item applies it only; both first require the selected row to suit the
                // setting.
                if (mode == 0) {
                    if (itemType == 0) {
                        if (!checkOnlineUtilOnSetType()) {
                            // The listener may be called off the main thread, so the toast is
                            // posted through runOnUiThread.
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "音频不符合该设置模式", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        if (playBinder != null) {
                            playBinder.setSetType();
                        }
                        playMusic();
                        playSetDialog.dismiss();
                    } else {
                        if (!checkOnlineUtilOnSetType()) {
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "音频不符合该设置模式", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        if (playBinder != null) {
                            playBinder.setSetType();
                        }
                        playSetDialog.dismiss();
                    }
                } else {
                    // Any other mode writes the wave file for the dialog's current lesson and then
                    // opens MainActivity.
                    writeWav(playSetDialog.getMusicBean());
                }
            });
        }
        // The 播放 button's taps pass no lesson: the dialog is then for the lesson the list plays
        // (sMid).
        if (bean == null && onlineUtils != null) {
            bean = getMusicBean();
        }
        playSetDialog.setMusicBean(bean);
        playSetDialog.show();
        // The type is set after show, so it is applied to a dialog that is already visible.
        playSetDialog.setType(type);

    }

    /**
     * Linear search for the first lesson whose id equals sMid across all units; returns null when
     * no lesson matches.
     */
    private MusicBean getMusicBean() {
        for (int i = 0; i < onlineUtils.size(); i++) {
            for (int j = 0; j < onlineUtils.get(i).course.size(); j++) {
                if (onlineUtils.get(i).course.get(j).getId().equals(sMid)) {
                    return onlineUtils.get(i).course.get(j);
                }
            }
        }
        return null;
    }

    /**
     * Does nothing until the service is bound, and asks for storage permission instead of playing
     * when it is missing.
     */
    private void playMusic() {
        if (playBinder != null) {
            if (!Utils.hasPermission(getApplicationContext(), permissionName)) {
                initPermissionMessageDialog();
                return;
            }
            // The service is told the current lesson before either branch below, so both resume
            // and reload start from sMid.
            playBinder.setMId(sMid);
            List<OnlineUtils> onlineUtils = playBinder.getOnlineUtils();
            if (this.onlineUtils != null && this.onlineUtils.size() > 0) {
                playBinder.setPlayerNow(true);
                playBinder.setDownTv(downNum);
                if (onlineUtils != null && onlineUtils.size() > 0) {
                    // Units are compared by the first unit's id: if the service already holds this
                    // course it just resumes; otherwise it gets this list with the down-player
                    // flag set.
                    if (onlineUtils.get(0).id.equals(this.onlineUtils.get(0).id)) {
                        playBinder.playMusic();
                    } else {
                        playBinder.setDownPlayer(true);
                        playBinder.setOnlineUtils(this.onlineUtils, sMid);
                    }
                } else {
                    playBinder.setDownPlayer(true);
                    playBinder.setOnlineUtils(this.onlineUtils, sMid);
                }
                // Only reached with a non-empty course list; then the button shows as playing.
                isPlay = true;
                initPlayText();
            }
        }
    }

    /**
     * Tests the last tapped row against the saved play setting; an unloaded list or an
     * out-of-range position gives false.
     */
    private boolean checkOnlineUtilOnSetType() {
        if (onlineUtils != null && onlineUtils.size() > parentPosition && onlineUtils.get(parentPosition) != null && onlineUtils.get(parentPosition).course.size() > childPosition) {
            int setType = SharedPreferencesUtil.getPlayerSet(getApplicationContext(), uId);
            int questionType = SentenceDataHelperUtil.getQuestionType(onlineUtils.get(parentPosition).course.get(childPosition));
            // Settings 0 and 1 accept question types 0, 1, 4 and 5; setting 2 accepts only 0 and
            // 1; any other setting is refused. For example, setting 2 with a type 4 row returns
            // false and the caller shows the toast.
            if (setType == 0 || setType == 1) {
                return questionType == 0 || questionType == 1 || questionType == 4 || questionType == 5;
            } else if (setType == 2) {
                return questionType == 0 || questionType == 1;
            }
        }
        return false;
    }

    /**
     * Made once; "sure" opens the explanation screen and "cancel" the video explanation, both for
     * the "-1"/"02" explanation.
     */
    private void initMessageDialog() {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this, "请选择说明类型", "说明", "视频说明", "文字说明");
            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    StartIntentConfig.startToExplainActivity(JapanClassActivity.this, uId, "-1", "02");
                }

                @Override
                public void onCancelClick(int which) {
                    StartIntentConfig.startToVideoExplainActivity(getApplicationContext(), SentenceDataHelperUtil.getExplain("-1", "02"));
                }
            });
        }
        messageDialog.show();
    }

    /**
     * Public with a View parameter, so it can be bound as a view click handler; with jumpType 0
     * the home screen is opened before this one closes.
     */
    public void OnBack(View view) {
        if (jumpType == 0) {
            StartIntentConfig.startToHomeActivity(getApplicationContext());
        }
        finish();
    }

    /**
     * Finds lesson sMid, expands its unit, selects and opens it, and saves it and its unit name;
     * it stops at the first match and does nothing when sMid is not in the list.
     */
    private void initExpand() {
        for (int i = 0; i < onlineUtils.size(); i++) {
            for (int j = 0; j < onlineUtils.get(i).course.size(); j++) {
                // Needs onlineUtils and expandListAdapter to be set, which holds only after a
                // course reply has been handled.
                if (onlineUtils.get(i).course.get(j).getId().equals(sMid)) {
                    MusicBean courseBean = onlineUtils.get(i).course.get(j);
                    expandableListView.expandGroup(i);
                    expandableListView.setSelectedChild(i, j, true);
                    int questionType = SentenceDataHelperUtil.getQuestionType(courseBean);
                    expandListAdapter.initOpenData(questionType, i, j);
                    saveMusicBeanId(courseBean.getId());
                    saveMusicName(courseBean.getTitle());
                    //保存当前单元名
                    MusicApplication app = MusicApplication.the();
                    if (app == null) {
                        return;
                    }
                    app.setUnitName(onlineUtils.get(i).unit_name);
                    return;
                }
            }
        }
    }

    /**
     * Created once as a non-cancellable dialog, so the screen waits for the course request to
     * answer.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this).setMessage("加载中...").setCancelable(false)
                    .setCancelOutside(false).create();
        }
        loadingDialog.show();
    }


    /**
     * Called when a download started by checkMusicBean finishes: hides the overlay and records
     * study progress for the unit at parentPosition.
     */
    @Override
    public void onComplete(MusicBean musicBean) {
        downBg.setVisibility(View.GONE);
        SharedPreferencesUtil.setStudyRecords(getApplicationContext(), uId, cId, onlineUtils.get(parentPosition), musicBean);
        initData(musicBean);
    }

    private void initData(MusicBean musicBean) {
    }

    /**
     * With jumpType 0, back closes this screen and opens home; other values keep the default back
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (jumpType == 0) {
                finish();
                StartIntentConfig.startToHomeActivity(getApplicationContext());
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Child 6 shares the lesson, child 7 opens its score screen; every other child goes to
     * onItemListener.
     */
    @Override
    public void onExpandListTypeListener(int parent, int child, int parentPosition, int childPosition) {
        MusicBean courseBean = onlineUtils.get(parentPosition).course.get(childPosition);
        if (child == 6) {
            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
            ShareVo vo = new ShareVo();
            MusicApplication app = MusicApplication.the();
            if (app == null) {
                return;
            }
            // The share title begins with the user's VIP course name, so the application's user
            // info must be loaded.
            String vipcoursename = app.getUserInfo().getVipcoursename();

            // For type 3 lessons only question_type "3" gets a fill-in title and a URL carrying
            // type 03031 and the user id; other lessons get a combined-question title and URL.
            if (SentenceDataHelperUtil.getQuestionType(courseBean) == 3) {
                switch (courseBean.getQuestion_type()) {
                    case "3":
                        vo.setShareTitle(vipcoursename + "-" + courseBean.getTitle() + "-" + "填空题");
                        vo.setShareUrl("https://api.lingua-course.example/question?cid=" + courseBean.getId() + "&type=03031&uid=" + uId);
                        break;
                }
            } else {
                vo.setShareTitle(vipcoursename + "-" + courseBean.getTitle() + "-组合题");
                vo.setShareUrl("https://api.lingua-course.example/question?cid=" + courseBean.getId());
            }
            // The slogan follows the app's Japan flag.
            vo.setShareText(getResources().getString(MusicApplication.isJapan?R.string.japan_login_slogan: R.string.login_slogan));
            vo.setShareImgUrl("http://www.lingua-course.example/st/img/share.jpg");
            vo.setShareType(1);
            intent.putExtra("bean", vo);
            intent.putExtra("screenType", 1);
            startActivity(intent);
            return;
        } else if (child == 7) {

            StartIntentConfig.startToSingleScoreActivity(this, courseBean.getId(), "", 1, "17");
            return;
        }
        onItemListener(parent, child, parentPosition, courseBean);
    }

    /**
     * Pauses playback and records the unit and action; parent actions 6 and 2 skip the download
     * check that every other action goes through.
     */
    private void onItemListener(int parent, int child, int parentPosition, MusicBean musicBean) {
        musicPause();
        this.parentPosition = parentPosition;
        this.childType = child;
        this.parentType = parent;
        if (parent == 6 || parent == 2) {
            initData(musicBean);
        } else {
            checkMusicBean(musicBean);
        }
    }

    /**
     * A lesson is used as is only when its file exists and its stored state equals its updatetime;
     * otherwise its audio is downloaded and onComplete continues.
     */
    private void checkMusicBean(MusicBean musicBean) {
        if (!Utils.hasPermission(getApplicationContext(), permissionName)) {
            initPermissionMessageDialog();
            return;
        }
        if (musicBean.downloadEntity == null) {
            downNum.setTag(musicBean);
            downBg.setVisibility(View.VISIBLE);
            // Download results come back to this activity's onComplete and onError.
            downMusicManager.startDownOneMusic(musicBean, onlineUtils.get(parentPosition).id, downNum, this);
        } else {
            // The download entity's state holds the updatetime it was downloaded at, so a newer
            // server updatetime forces a fresh download.
            if (new File(musicBean.downloadEntity.getFileurl()).exists() && musicBean.updatetime.equals(musicBean.downloadEntity.getState())) {
                SharedPreferencesUtil.setStudyRecords(getApplicationContext(), uId, cId, onlineUtils.get(parentPosition), musicBean);
                initData(musicBean);
            } else {
                if (!Utils.hasPermission(getApplicationContext(), permissionName)) {
                    initPermissionMessageDialog();
                    return;
                }
                downNum.setTag(musicBean);
                downBg.setVisibility(View.VISIBLE);
                downMusicManager.startDownOneMusic(musicBean, onlineUtils.get(parentPosition).id, downNum, this);
            }
        }
    }

    /**
     * Made once and not closed by an outside touch; "sure" opens the app settings and "cancel"
     * closes this screen.
     */
    private void initPermissionMessageDialog() {
        if (permissionMessageDialog == null) {
            permissionMessageDialog = new MessageDialog(this,
                    "获取存储权限失败,无法下载音频", "权限说明", "取消", "去设置");
            permissionMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    StartIntentConfig.startAppSettings(JapanClassActivity.this.getApplicationContext());
                }

                @Override
                public void onCancelClick(int which) {
                    finish();
                }
            });
            permissionMessageDialog.setTouchOutside(false);
        }
        permissionMessageDialog.show();
    }

    /**
     * Opens MainActivity on the lesson once its wave data can be played, writing the wave file
     * first when PcmWaveFileHelper says it cannot.
     */
    private void writeWav(final MusicBean musicBean) {
        if (musicBean.downloadEntity == null) {
            // Not downloaded yet (the 播放 button's lesson before it played): downloaded first, as
            // checkMusicBean does for a row, and the wave is written once it arrives.
            downNum.setTag(musicBean);
            downBg.setVisibility(View.VISIBLE);
            downMusicManager.startDownOneMusic(musicBean, onlineUtils.get(parentPosition).id, downNum, new InterfaceUtil.OnDownCompletedListener() {
                @Override
                public void onComplete(MusicBean data) {
                    downBg.setVisibility(View.GONE);
                    // Runs writeWav again with the downloaded bean, so the wave check and write
                    // follow the download.
                    writeWav(data);
                }

                @Override
                public void onError() {
                    downBg.setVisibility(View.GONE);
                }
            });
            return;
        }
        if (PcmWaveFileHelper.canPlay(musicBean.downloadEntity.getFileurl(), musicBean.getId())) {
            toMain(musicBean);
        } else {
            // Progress and result go through handler, which runs on the main thread because the
            // activity creates it there.
            handler.sendEmptyMessage(2);
            PcmWaveFileHelper.write(musicBean.downloadEntity.getFileurl(), musicBean.getId(), new IPcmWaveFileWriter.WriterProgressListener() {

                @Override
                public void reportProgress(double value) {
                    updateProgressDialogProgress(value);
                }

                @Override
                public void onCompelet(PcmWaveFileInfo item) {
                    handler.sendEmptyMessage(0);
                    toMain(musicBean);
                }

                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(1);
                }

            });
        }

    }

    /**
     * 0 hides the progress, 1 shows the failure toast, 2 resets and shows the progress, 3 sets it
     * to arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //关闭进度
                    mProgressDialog.dismiss();
                    break;
                case 1:
                    //失败
                    Toast.makeText(getApplicationContext(), "绘制波形失败,请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    //开启进度
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    break;
                case 3:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pausing comes before unbinding so the service stops playing while the binder is still
        // usable.
        super.onDestroy();
        musicPause();
        if (connection != null) {
            unbindService(connection);
        }
        unregisterReceiver(myReceiver);
    }

    /**
     * Acts only when the service is playing; it clears both play flags, pauses, and hides the play
     * button.
     */
    private void musicPause() {
        if (playBinder != null && playBinder.getPlayNow()) {
            playBinder.setPlayerNow(false);
            playBinder.setDownPlayer(false);
            playBinder.playPause();
            isPlay = false;
            initPlayText();
        }
    }

    /**
     * Stores the binder and mirrors the service's current playing state into the play button.
     */
    private class PlayerConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playBinder = (PlayMusicService.PlayBinder) service;
            isPlay = playBinder.isPlaying();
            initPlayText();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null binder means the screen is returning: the lesson saved by other screens is
        // reloaded and reopened. The adapter exists then, because the service is bound only after
        // the adapter is made.
        if (playBinder != null) {
            sMid = SharedPreferencesUtil.getUserStartClassMp3Id(getApplicationContext(), uId);
            expandListAdapter.initChildData(sMid);
            initExpand();
        }

        // Both requests run on every resume, so each return refreshes the list, rebinds the
        // service and restarts the exam countdown.
        getNewClassData();
        getExam();
    }

    private void OnClick() {
        // A second tap within 200 ms of the first counts as a double tap. For example, taps at 0
        // and 120 ms post message 0; the first tap's thread then sees isDoubleClick set, or
        // firstClickTime cleared, and posts nothing.
        if (firstClickTime > 0 && System.currentTimeMillis() - firstClickTime < 200) {
            isDoubleClick = true;
            playSetHandler.sendEmptyMessage(0);
            return;
        }
        firstClickTime = System.currentTimeMillis();
        // Each tap's thread remembers its own time, so when a newer tap has replaced
        // firstClickTime the older thread exits without posting.
        final long clickTime = firstClickTime;
        isDoubleClick = false;
        new Thread(() -> {
            try {
                Thread.sleep(200);
                if (firstClickTime != clickTime) return;
                firstClickTime = 0;
                //在获取 isDoubleClick进行判断，
                // 确定是否是双击

                if (!isDoubleClick) {
                    // Reached only 200 ms after a lone tap: message 1 pauses playback or opens the
                    // settings.
                    playSetHandler.sendEmptyMessage(1);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /***
     * 双击打开播放设置，单击暂停播放或打开播放设置
     */
    private Handler playSetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 comes from a double tap and opens the settings in type 1. OnClick sets
            // isDoubleClick before posting it, which keeps the waiting thread from also posting message 1.
            if (msg.what == 0) {
                initPlaySet(1, null);
                firstClickTime = 0;
                isDoubleClick = true;
                return;
            }
            // Message 1: pause when playing, else open the settings in type 0; nothing happens
            // before the service is bound.
            if (playBinder != null) {
                if (playBinder.getPlayNow()) {
                    playBinder.setDownPlayer(false);
                    playBinder.setPlayerNow(false);
                    playBinder.playPause();
                    isPlay = false;
                    initPlayText();
                } else {
                    initPlaySet(0, null);
                }
            }
        }
    };

    private MyReceiver myReceiver = new MyReceiver();

    /**
     * Follows the service: a new lesson moves the list's selection, download start and end show
     * and hide the overlay, and a skip shows a toast.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.services.PlayMusicService.PLAY_SERVICE_PLAY_MUSIC")) {
                String mp3id = intent.getStringExtra("mId");
                // The service's lesson becomes current and is saved, so getMusicBean and the next
                // onResume use it.
                sMid = mp3id;

                saveMusicBeanId(mp3id);

                initExpand();
                expandListAdapter.initChildData(mp3id);

            } else if (intent.getAction().equals("com.yctlw.ycwy.services.PlayMusicService.SERVICE_DOWN")) {
                downBg.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals("com.yctlw.ycwy.services.PlayMusicService.SERVICE_DOWN_COMPLETE")) {
                downBg.setVisibility(View.GONE);
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.SKIP")) {
                Toast.makeText(getApplicationContext(), "音频不符合播放要求,已为您自动跳过", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * These four actions are all the receiver handles; any other action would reach none of its
     * branches.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.services.PlayMusicService.PLAY_SERVICE_PLAY_MUSIC");
        intentFilter.addAction("com.yctlw.ycwy.services.PlayMusicService.SERVICE_DOWN");
        intentFilter.addAction("com.yctlw.ycwy.services.PlayMusicService.SERVICE_DOWN_COMPLETE");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SKIP");
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Hands the current unit's lessons to the player as its list and the lesson as the last one
     * played, then opens MainActivity.
     */
    private void toMain(MusicBean musicBean) {
        Utils.setPlayMusicBeans(getApplicationContext(), onlineUtils.get(parentPosition).course);
        MusicUtil.saveLastedMusic(getApplicationContext(), musicBean);
        Utils.setPlayLastMusicBean(getApplicationContext(), musicBean);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

    /*******
     * download progess
     ******/
    private void initProgressDialog() {
        // Horizontal progress for the wave writing; it can be closed by the user.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(true);
    }


    /**
     * value is treated as a fraction of the bar: with the default max of 100, 0.379 becomes 37
     * because the cast truncates. The update is posted to handler so the bar changes on the main
     * thread.
     */
    private void updateProgressDialogProgress(double value) {
        Message msg = Message.obtain();
        msg.what = 3;
        int max = mProgressDialog.getMax();
        msg.arg1 = (int) (max * value);
        handler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 17 with RESULT_OK and a non-zero "type" extra opens the grade screen; other results
        // for 17 are ignored.
        if (requestCode == 17) {
            switch (resultCode) {
                case RESULT_OK:
                    if (data != null) {
                        int type = data.getIntExtra("type", 0);
                        if (type != 0) {
                            StartIntentConfig.startToNewGradeActivity(getApplicationContext(), 0);
                        }
                    }
                    break;
            }
        } else if (requestCode == RequestCodeUtils.GET_UNKNOWN_APP_SOURCES) {
            // On Android 8.0 and later, installing the downloaded update needs the unknown-sources
            // permission; without it a toast is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (haveInstallPermission) {
                    Utils.install(MusicUtil.getUserDir() + "/apk/download.apk", getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), "权限不足,无法升级", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == RequestCodeUtils.INSTALL_APK_REQUESTCODE) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (haveInstallPermission) {
                    Utils.install(MusicUtil.getUserDir() + "/apk/download.apk", getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), "权限不足,无法升级", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 18 && explainMusicBean != null) {
            StartIntentConfig.startToReviewActivity(this, explainMusicBean, "0", "17", onlineUtils.get(parentPosition).unit_name, addType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RequestCodeUtils.INSTALL_APK_REQUESTCODE:
                // A granted install request installs the update; a refusal opens the
                // unknown-sources settings, whose result comes back through onActivityResult.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.install(MusicUtil.getUserDir() + "/apk/download.apk", getApplicationContext());
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivityForResult(intent, RequestCodeUtils.GET_UNKNOWN_APP_SOURCES);
                }
                break;
        }
    }

    /**
     * Message 0 runs the app-version check with "6" on pads and "5" otherwise.
     */
    private Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (MusicApplication.isPad) {
                    Utils.checkAppVersion(JapanClassActivity.this, "6");
                } else{
                    Utils.checkAppVersion(JapanClassActivity.this, "5");
                }
            }
        }
    };

    /***
     * 获取考试
     */
    private void getExam() {
        // Asks for the first page of up to 25 exams of this course; request errors are ignored.
        YcGetBuild builder = YcGetBuild.get().url("https://api.lingua-course.example/api_question/exam");
        builder.addParams("proid", cId);
        builder.addParams("p", "1");
        builder.addParams("ps", "25");
        builder.execute(new InterfaceUtil.GetBuildListener() {
            private String systemTime;//系统当前时间
            private String endTime; //考试结束时间

            @Override
            public void onResponse(String response, int id) {

                Gson gson = new Gson();
                RequestResult<ExamEntityGson> requestResult = gson.fromJson(response, new TypeToken<RequestResult<ExamEntityGson>>() {
                }.getType());
                // An expired login reply leads to re-login; replies with other non-zero ret codes
                // leave the exam button as it is.
                if ("2000".equals(requestResult.ret)) {
                    repeatLogin();
                    return;
                }
                if (requestResult.ret.equals("0")) {
                    systemTime = Utils.getSystemTime(2);
                    List<ExamEntity> list = requestResult.data.list;
                    if (list != null && list.size() > 0) {
                        // Only the first exam in the list is looked at, and only when its proid is
                        // this course.
                        if (list.get(0).proid.equals(cId)) {
                            String start = list.get(0).starttime;
                            endTime = list.get(0).endtime;
                            qId = list.get(0).qid;
                            title = list.get(0).title;
                            // The button shows and counts down only while the system time is
                            // inside the exam's start and end times, as judged by Utils.eqTime.
                            if (Utils.eqTime(start, endTime, systemTime)) {
                                exam.setVisibility(View.VISIBLE);
                                initCountDownTimer(endTime, systemTime);
                            } else {
                                exam.setVisibility(View.GONE);
                            }
                        } else {
                            exam.setVisibility(View.GONE);
                        }
                    } else {
                        if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                            return;
                        }
                        exam.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        }).Build();
    }

    /**
     * 设置倒计时
     *
     * @param endTime    终止时间
     * @param systemTime 系统时间
     */
    private void initCountDownTimer(String endTime, String systemTime) {
        // Cancels the previous countdown, so a new exam reply never leaves two timers updating the
        // button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Both times must parse with this minute pattern; a ParseException leaves no timer running
        // and the button text unchanged.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date endDate = dateFormat.parse(endTime);
            Date systemDate = dateFormat.parse(systemTime);
            // Counts from the current time to the end time and ticks once a minute.
            countDownTimer = new CountDownTimer(endDate.getTime() - systemDate.getTime(), 60000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Splits the remaining time into hours and minutes: 9,300,000 ms gives 2
                    // hours, and (9,300,000 - 7,200,000) / 60,000 = 35 minutes, shown as 考试剩余
                    // 2时35分.
                    int hours = (int) millisUntilFinished / (1000 * 60 * 60);
                    int minutes = ((int) millisUntilFinished - 60 * 60 * 1000 * hours) / (1000 * 60);
                    exam.setText(String.valueOf("考试剩余\n" + hours + "时" + minutes + "分"));
                }

                @Override
                public void onFinish() {
                    // When the countdown ends the exam button is hidden.
                    exam.setVisibility(View.GONE);
                }
            };
            countDownTimer.start();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is dropped while paused; the getExam call in the next onResume starts it again
        // from fresh server times.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
