/*
 * Shows a course's lessons as an expandable list of units and their lessons, loaded from the
 * server on every resume, either for a course id or for one of two practice sets. On the first
 * successful load it builds the list adapter and binds and starts the play-music service.
 * initExpand then finds the remembered lesson (sMid), and getModelScore chains one score request
 * per study mode before expandChild opens that row. Row taps, adapter button callbacks,
 * player-service broadcasts and results of other screens all end in onItemListener and initData.
 * Those two pick a practice screen by question type and start type, downloading the lesson audio
 * first where needed. The current selection travels between these steps through shared fields
 * (parentPosition, childPosition, parentType, childType, pIds, qIds, titles) and through static
 * fields of QuestionGroupsDataHelper that are set just before a screen is launched.
 */
package com.alvonor.yctlw.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.Config;
import com.alvonor.yctlw.DownMusicManager;
import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.PayActivity;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.NewClassExpandListAdapter;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.dao.DownloadEntityDao;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.dao.db.UserRangeDBHelper;
import com.alvonor.yctlw.entity.ExamEntity;
import com.alvonor.yctlw.entity.QuestionModel;
import com.alvonor.yctlw.entity.VideoCoverEntity;
import com.alvonor.yctlw.gson.ExamEntityGson;
import com.alvonor.yctlw.gson.MusicBeanScoreGson;
import com.alvonor.yctlw.gson.OnlineListGson;
import com.alvonor.yctlw.gson.QuestionTypeGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.model.evenbus.activity.ActivityToActivityMessage;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.tree.TreeHelper;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.RequestCodeUtils;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.UserUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.DragButton;
import com.alvonor.yctlw.views.GradeScoreExplainDialog;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.NewPayVipDialog;
import com.alvonor.yctlw.views.PlaySetDialog;
import com.alvonor.yctlw.views.QuestionChoiceDialog;
import com.alvonor.yctlw.views.ShowLrcDialog;
import com.alvonor.yctlw.views.segmentcontrol.SegmentControl;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As OnDownCompletedListener it receives the end of single-lesson downloads started in
 * checkMusicBean; as OnExpandListTypeListener it receives the adapter's per-row button codes in
 * onExpandListTypeListener.
 */
public class NewClassActivity extends BaseActivity implements View.OnClickListener, InterfaceUtil.OnDownCompletedListener,InterfaceUtil.OnExpandListTypeListener {


    private ExpandableListView expandableListView;
    private NewClassExpandListAdapter expandListAdapter;
    /**
     * Played by the adapter on the first-open row; its end listener in onCreate clears the
     * adapter's first-open marker.
     */
    private Animation sSoundAnim;
    /**
     * Units from the latest load, each holding a course list of lessons; parentPosition and
     * childPosition index into it, and it is replaced wholesale after every successful load.
     */
    private List<OnlineUtils> onlineUtils;
    private Button exam;
    private Animation loopZoomAnimation;
    /**
     * From the launching intent, default 0; with 0 both OnBack and the back key open the home
     * screen before this activity closes.
     */
    private int jumpType;
    private UserEntity userEntity;
    private DragButton dragButton;
    private QuestionChoiceDialog choiceDialog;
    private DownMusicManager downMusicManager;

    /**
     * pIds, qIds and titles are parallel comma-joined lists, item i of each describing one
     * question group; getStartType, startActivity, itemOnClick and initData overwrite them before
     * launching a screen.
     */
    private String pIds;
    private String qIds ;
    private String titles;
    private RelativeLayout downBg;
    private TextView downNum;
    private TextView titleTv;
    /**
     * Id of the current lesson: taken from the intent, else from saved preferences, then updated
     * by saveMusicBeanId, row actions and the service's play broadcast.
     */
    private String sMid;
    /**
     * Course id sent to the course and exam requests; onItemClick routes a few fixed values to
     * dedicated screens.
     */
    private String cId;

    private SegmentControl segmentControl;

    /**
     * When true, itemOnClick goes straight on to onItemListener after opening the row;
     * lastOrNextClass sets it, and onItemClick sets it for a lesson whose score parses to zero.
     */
    private boolean isUserOpen;

    /**
     * 1 blocks onItemListener until onStart, onResume, lastOrNextClass or initData's play branch
     * puts it back to 0, so one tap cannot start two screens.
     */
    private int canStartType;

    private PlayerConnection connection;
    private boolean isPlay;
    private PlayMusicService.PlayBinder playBinder;
    private boolean isFirstOpen;
    private boolean isChildFistOpen;
    /**
     * Tap time of a pending single tap on the play button, or 0 when no tap is pending; OnClick
     * and its helper thread read and reset it.
     */
    private volatile long firstClickTime = 0;
    private volatile boolean isDoubleClick;
    private Button play;
    private PlaySetDialog playSetDialog;
    private Intent playerServiceIntent;
    private String uId;
    /**
     * Textbook kind from the course response; "17" switches the remembered-lesson key, the help
     * button text and that button's target.
     */
    private String nId = "0";
    private int childPosition;
    private int parentPosition;
    private LinearLayout questionModelBg;
    /**
     * onItemListener stores its type argument (the requested action) here and the lesson's
     * question type in parentType; initData and startActivity read both back.
     */
    private int childType;
    private int parentType;
    /**
     * Lets onResume run checkpointStart once per load: onResume clears it and each successful load
     * sets it again.
     */
    private boolean isResume = true;
    /**
     * From the intent, default 1; passed to every launch helper and used in the preference keys of
     * stored question data.
     */
    private int addType = 1;
    /**
     * Prefix of the preference that remembers the first-open dialog's checkbox; the dialog appends
     * its music type.
     */
    private String KEY = "NewClass_SP_KEY";
    private int cIdType;
    private MessageDialog messageDialog;
    private MessageDialog permissionMessageDialog;
    private static final String permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private MessageDialog firstOpenDialog;
    private MessageDialog checkDialog;
    /**
     * Exam countdown; cancelled in onPause and before a new one starts, so at most one timer
     * updates the exam button.
     */
    private CountDownTimer countDownTimer;
    /**
     * -1 (intent default) loads the course by cId; 0 or 1 load one of the two practice sets in
     * getSynthesize.
     */
    private int casualType;
    private LoadingDialog loadingDialog;
    private GradeScoreExplainDialog explainDialog;
    /**
     * Set to 1 or 2 by broadcasts while another screen is open; dismissLoadingDialog acts on it
     * once after the next load and resets it to 0.
     */
    private int toActivityType;

    /**
     * The lesson last passed to initAddType or matched by initExpand; the review and explanation
     * launches read it.
     */
    private MusicBean explainMusicBean;
    private MessageDialog examMessageDialog;
    private MessageDialog ovelCheckpointDialog;
    private MessageDialog redoCheckpointDialog;
    private MusicBean redoMusicBean;
    /**
     * -1 means no lesson level seen yet, so the first expandChild call only records a level and
     * never opens the grade dialog.
     */
    private int level = -1;
    private NewPayVipDialog payVipDialog;
    private ProgressDialog mProgressDialog;
    private String title;
    private String qId;

    private ShowLrcDialog showLrcDialog;

    /**
     * Latest score-request callback; its response handler reads the chain's state through this
     * field rather than through the enclosing call's parameters.
     */
    ModelScoreCallback callBack;
    /**
     * Runs on the looper of the thread that builds the activity, so writeWav's progress callbacks
     * can reach the dialog from any thread: what 2 resets and shows it, 3 sets arg1 as progress, 0
     * dismisses it, 1 shows a failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            if (type == 1) {
                Toast.makeText(getApplicationContext(), "绘制波形失败,请重试", Toast.LENGTH_SHORT).show();
            } else if (2 == type) {
                mProgressDialog.setProgress(0);
                mProgressDialog.show();
            } else if (3 == type) {
                mProgressDialog.setProgress(msg.arg1);
            }else if (type == 0){
                mProgressDialog.dismiss();
            }
        }
    };
    /**
     * Target of the play button's tap detection: what 0 (double tap) opens the play-set dialog in
     * mode 1; any other what pauses playback if the service is playing, else opens the dialog in
     * mode 0.
     */
    private Handler playSetHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                initPlaySet(1, null);
                // Both resets make the helper thread of the first tap send nothing, since it
                // returns when firstClickTime no longer matches its own tap.
                firstClickTime = 0;
                isDoubleClick = true;
            }else{
                if(playBinder != null) {
                    if (playBinder.getPlayNow()) {
                        playBinder.setDownPlayer(false);
                        playBinder.setPlayerNow(false);
                        playBinder.playPause();
                        isPlay = false;
                        initPlayText();
                    }else{
                        initPlaySet(0, null);
                    }
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_class);
        checkFileNumType = true;
        // Receiver and EventBus are registered before the early return below, so onDestroy's
        // unregister calls match even when no user is found.
        registerMyReceiver();
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        jumpType = intent.getIntExtra("jumpType",0);
        addType = intent.getIntExtra("addType", 1);
        casualType = intent.getIntExtra("casualType", -1);
        sSoundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.s_sound_anim);
        loopZoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.loop_zoom_anim);
        userEntity = Utils.getApplicationUserEntity();
        // With no user no views, dialogs or ids are set up; onResume returns early on the same
        // check.
        if(userEntity == null){return;}
        initView();
        initLoadingDialog();
        initProgressDialog();
        uId = userEntity.getUid();
        getUserAllScore(uId);
        downMusicManager = new DownMusicManager(getApplicationContext());
        // Default 1; sent as the "type" parameter of the course request.
        cIdType = getIntent().getIntExtra("cIdType",1);

        cId = getIntent().getStringExtra("cId");
        // An intent without a course id reopens the course saved for this user.
        if(TextUtils.isEmpty(cId)){
            cId = SharedPreferencesUtil.getUserStartClassId(getApplicationContext(), uId);
        }

        sMid = getIntent().getStringExtra("mId");
        // The same fallback for the lesson id, from the per-user saved lesson.
        if(TextUtils.isEmpty(sMid)){
            sMid = SharedPreferencesUtil.getUserStartClassMp3Id(getApplicationContext(), uId);
        }

        // Only the end callback matters: it puts the adapter's first-open marker back to -1 after
        // checkpointStart set it to 1.
        sSoundAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(expandListAdapter != null){
                    expandListAdapter.setFirstOpen(-1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Hides the question-model bar; nothing shown here makes it visible again.
        initSegmentControlBg();
    }

    /**
     * Requests the course by cId and cIdType, caches the raw JSON per user and grade, merges the
     * new units with the old, replaces onlineUtils, builds the adapter on first use and then
     * restores the current lesson through initExpand.
     */
    private void getNewClassData() {
        YcGetBuild ycGetBuild = YcGetBuild.get().url("https://api.lesson-app.example/api_product/course");
        ycGetBuild.addParams("id", cId);
        ycGetBuild.addParams("type", String.valueOf(cIdType));
        ycGetBuild.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                String html = Utils.getTrueHtmlGson(response);
                // An empty result ends in the "textbook has no lessons yet" toast below, with
                // nothing else changed.
                if(!TextUtils.isEmpty(html)){
                    RequestResult result = new Gson().fromJson(html,new TypeToken<RequestResult<OnlineListGson>>(){}.getType());
                    // Server codes: "0" success, "2000" asks the user to log in again, anything
                    // else shows the server's message; each non-success path closes the loading
                    // dialog.
                    if("0".equals(result.ret)){
                        MusicApplication app = MusicApplication.the();
                        if (app == null) return;
                        UserEntity userEntity = app.getDaoSession().getUserEntityDao().load(UserUtil.getCurrentUserId(getApplicationContext()));
                        SharedPreferences prefs = getSharedPreferences("new_music_node", Context.MODE_PRIVATE);
                        // The cache key joins uid, grade name and grade id, so each user and grade
                        // keeps its own copy of the last course JSON.
                        prefs.edit().putString(userEntity.getUid() + userEntity.getGrade_name() + userEntity.getGrade_id(), html).apply();
                        nId = ((OnlineListGson)result.data).count.getNid();
                        // For textbook kind "17" the current lesson comes from its own preference
                        // file, the key that saveMusicBeanId writes for that kind.
                        if("17".equals(nId)) {
                            sMid = SharedPreferencesUtil.getString(getApplicationContext(), Config.USER_JAPAN_BOOK_SP + "_" + uId, "USER_JAPAN_BOOK_CLASS_KEY", "");
                            dragButton.setText("更换\n教材");
                        }else{
                            dragButton.setText(getText(R.string.help));
                        }
                        // The merge runs before the replacement below, so initNewClassData can
                        // copy each lesson's question model from the old list into the new one.
                        if(onlineUtils != null){
                            initNewClassData(onlineUtils,((OnlineListGson) result.data).list);
                        }else{
                            initNewClassData(((OnlineListGson) result.data).list);
                        }
                        onlineUtils = ((OnlineListGson) result.data).list;
                        if(playBinder != null) {
                            playBinder.setOnlineUtils(onlineUtils);
                        }
                        titleTv.setText(((OnlineListGson) result.data).count.getProduct_name());
                        for (OnlineUtils utils:onlineUtils){
                            TreeHelper.checkMusicDownload(utils.course);
                        }
                        // The adapter is built once; later loads only call initData on it, so the
                        // service is bound at most once and onDestroy's single unbindService
                        // matches.
                        if(expandListAdapter == null) {
                            expandListAdapter = new NewClassExpandListAdapter(onlineUtils, NewClassActivity.this, cId, sMid, nId,sSoundAnim);
                            expandableListView.setAdapter(expandListAdapter);
                            expandListAdapter.setOnTypeClickListener(NewClassActivity.this);

                            // If the first load has no units the adapter is built without a
                            // service, and later loads take the else branch, so no binding happens
                            // then.
                            if(onlineUtils != null && onlineUtils.size() > 0){
                                connection = new PlayerConnection();
                                playerServiceIntent = new Intent(getApplicationContext(), PlayMusicService.class);
                                playerServiceIntent.putExtra("mId",sMid);
                                playerServiceIntent.putExtra("uId",uId);
                                bindService(playerServiceIntent, connection, Context.BIND_AUTO_CREATE);
                                startService(playerServiceIntent);
                            }
                        }else {
                            expandListAdapter.initData(onlineUtils);
                        }
                        // initExpand returns false when sMid is not in the list; when it is found,
                        // the score chain or the question-type request closes the loading dialog
                        // instead.
                        if(!initExpand()) {
                            dismissLoadingDialog();
                        }
                        isResume = true;
                    }else if("2000".equals(result.ret)){
                        dismissLoadingDialog();
                        repeatLogin();
                    }else{
                        dismissLoadingDialog();
                        Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    dismissLoadingDialog();
                    L.t(getApplicationContext(),
                            "教材还没有课文,换本教材吧",
                            Gravity.CENTER);
                }

            }
        }).Build();
    }

    /**
     * 获取综合练习数据
     */
    private void getSynthesize() {
        // Same flow as getNewClassData for a practice set, except that the response is parsed as
        // is and not cached, and titles come from casualType.
        String url = "";
        // 0 and 1 pick the two practice endpoints; any other value returns without a request.
        switch (casualType){
            case 0:
                url = "https://api.lesson-app.example/api_product/synthesize";
                break;
            case 1:
                url = "https://api.lesson-app.example/api_product/expPractice";
                break;
            default:
                return;
        }
        YcGetBuild ycGetBuild = YcGetBuild.get().url(url);
        ycGetBuild.execute(new InterfaceUtil.GetBuildListener() {
                               @Override
                               public void onError(Call call, Exception e, int id) {
                                   dismissLoadingDialog();
                                   Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                               }

                               @Override
                               public void onResponse(String response, int id) {
                                   RequestResult result = new Gson().fromJson(response, new TypeToken<RequestResult<OnlineListGson>>() {
                                   }.getType());
                                   if ("0".equals(result.ret)) {
                  // Each unit gets a practice unit name and the id "-99"; playMusic compares the
                  // first unit's id and downloads receive the unit id.
                  if(((OnlineListGson) result.data).list != null) {
                      for (OnlineUtils utils : ((OnlineListGson) result.data).list) {
                          if(casualType == 0){
                              utils.unit_name ="综合练习课文";
                          }else{
                              utils.unit_name ="词句练习课文";
                          }
                          utils.id = "-99";
                      }
                  }
                                       if (onlineUtils != null) {
                                           initNewClassData(onlineUtils,((OnlineListGson) result.data).list);
                                       } else {
                                           initNewClassData(((OnlineListGson) result.data).list);
                                       }
                                       onlineUtils = ((OnlineListGson) result.data).list;
                                       if (playBinder != null) {
                                           playBinder.setOnlineUtils(onlineUtils);
                                       }
                                       if(casualType == 0){
                                           titleTv.setText("综合练习");
                                       }else{
                                           titleTv.setText("词句练习");
                                       }
                                       for (OnlineUtils utils:onlineUtils){
                                           TreeHelper.checkMusicDownload(utils.course);
                                       }
                                       if (expandListAdapter == null) {
                                           expandListAdapter = new NewClassExpandListAdapter(onlineUtils, NewClassActivity.this, cId, sMid, nId, sSoundAnim);
                                           expandableListView.setAdapter(expandListAdapter);
                                           expandListAdapter.setOnTypeClickListener(NewClassActivity.this);

                                           if (onlineUtils != null && onlineUtils.size() > 0) {
                                               connection = new PlayerConnection();
                                               playerServiceIntent = new Intent(getApplicationContext(), PlayMusicService.class);
                                               playerServiceIntent.putExtra("mId", sMid);
                                               playerServiceIntent.putExtra("uId", uId);
                                               bindService(playerServiceIntent, connection, Context.BIND_AUTO_CREATE);
                                               startService(playerServiceIntent);
                                           }
                                       } else {
                                           expandListAdapter.initData(onlineUtils);
                                       }
                                       if (!initExpand()) {
                                           dismissLoadingDialog();
                                       }
                                       isResume = true;
                                   } else if ("2000".equals(result.ret)) {
                                       dismissLoadingDialog();
                                       repeatLogin();
                                   } else {
                                       dismissLoadingDialog();
                                       Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                                   }

                               }
                           }
        ).Build();
    }

    /**
     * Besides closing the loading, first-open and exam dialogs, it runs a screen requested by a
     * broadcast while another screen was open; since every load path ends here, the request acts
     * once after returning.
     */
    private void dismissLoadingDialog(){
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        if(firstOpenDialog != null && firstOpenDialog.isShowing()){
            firstOpenDialog.dismiss();
        }
        if(examMessageDialog != null && examMessageDialog.isShowing()){
            examMessageDialog.dismiss();
        }
        if(toActivityType == 1){
            toActivityType = 0;
            // The word list and choice type are read under the static keys as they stood before
            // initAddType changes QuestionGroupsDataHelper.parentType and childType, then copied
            // to the new keys when those hold none.
            List<CourseWordUtil> list = SharedPreferencesUtil.getCourseWordUtils(getApplicationContext(), uId, explainMusicBean.getId(), addType,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType);
            int type = SharedPreferencesUtil.getWordChoiceType(getApplicationContext(), uId, explainMusicBean.getId(), addType,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType);
            childType = 1;
            // Depends on explainMusicBean and parentPosition from the last initExpand or
            // initAddType; explainMusicBean must not be null here.
            initAddType(explainMusicBean);
            if(SharedPreferencesUtil.getCourseWordUtils(getApplicationContext(), uId, explainMusicBean.getId(), addType,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType) == null) {
                SharedPreferencesUtil.setCourseWordUtils(getApplicationContext(), GsonUtils.objectToString(list), uId, explainMusicBean.getId(), addType,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType);
            }
            SharedPreferencesUtil.setWordChoiceType(getApplicationContext(), uId, explainMusicBean.getId(), addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType, type);
            StartIntentConfig.startToReviewActivity(this,explainMusicBean,explainMusicBean.getQuestion_type(),nId,onlineUtils.get(parentPosition).unit_name,addType);
        }else if(toActivityType == 2){
            toActivityType = 0;
            List<CourseWordUtil> list = SharedPreferencesUtil.getCourseWordUtils(getApplicationContext(), uId, explainMusicBean.getId(), addType,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType);
            int type = SharedPreferencesUtil.getWordChoiceType(getApplicationContext(), uId, explainMusicBean.getId(), addType,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType);
            // Same copy as above for study mode 3, ending in startActivity with the question
            // groups of that mode.
            childType = 3;
            initAddType(explainMusicBean);

            if(SharedPreferencesUtil.getCourseWordUtils(getApplicationContext(), uId, explainMusicBean.getId(), addType,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType) == null) {
                SharedPreferencesUtil.setCourseWordUtils(getApplicationContext(), GsonUtils.objectToString(list), uId, explainMusicBean.getId(), addType,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType);
            }
            SharedPreferencesUtil.setWordChoiceType(getApplicationContext(), uId, explainMusicBean.getId(), addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType, type);
            startActivity(explainMusicBean,childType);
        }
    }

    private void initView() {
        titleTv = (TextView)findViewById(R.id.base_title);
        downBg = (RelativeLayout)findViewById(R.id.new_class_down_bg);
        downNum = (TextView)findViewById(R.id.new_class_down_num);
        segmentControl = (SegmentControl) findViewById(R.id.new_class_open_test_tv);
        questionModelBg = (LinearLayout)findViewById(R.id.new_class_question_model_bg);
        segmentControl.setItemClickOpen(true);

        expandableListView = (ExpandableListView)findViewById(R.id.new_class_expand_list);
        exam = (Button)findViewById(R.id.home_exam);
        dragButton = (DragButton)findViewById(R.id.new_class_study);
        play = (Button)findViewById(R.id.new_class_play);
        // Returning false leaves the list's own child-click handling in place after onItemClick.
        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
                onItemClick(groupPosition,childPosition);
                return false;
        });

        // For textbook kind "17" the button opens the textbook chooser; for all others it asks
        // whether to show the video or the text explanation.
        dragButton.setOnClickListener(v -> {
                if("17".equals(nId)){
                    Intent intent = new Intent(getApplication(), ChoiceClassActivity.class);
                    intent.putExtra("uId",uId);
                    intent.putExtra("classType",1);
                    startActivity(intent);
                }else{
                    initMessageDialog();
                }
        });

        play.setOnClickListener(this);
        exam.setOnClickListener(this);
    }

    /**
     * Moves to the previous lesson (type 0) or the next one (other values) on temporary positions
     * and commits them only through onItemClick. An empty unit is stepped over by storing it as
     * the current position and calling itself again. Example, unit sizes [2,0,3] at (0,1), next:
     * child 2 ≥ 2 gives (1,0); unit 1 is empty, so (1,0) is stored and the retry gives (2,0),
     * which opens.
     */
    private void lastOrNextClass(int type){
        List<OnlineUtils> onlineUtilsTemp = onlineUtils;
        int parentPositionTemp = parentPosition;
        int childPositionTemp = childPosition;
        if(type == 0){
            // (0,0) is the first lesson, so going back stops with a toast.
            if(childPositionTemp == 0 && parentPositionTemp == 0){
                L.t(getApplicationContext(), "已经是第一篇课文了");
                return;
            }else{
                childPositionTemp--;
                // Stepping back before a unit's first lesson lands on the last lesson of the
                // previous unit. Example: from (2,0) with unit 1 empty and unit 0 of size 2, the
                // retry ends at (0,1).
                if(childPositionTemp < 0){
                    parentPositionTemp--;
                    if(onlineUtilsTemp.get(parentPositionTemp).course.size() == 0) {
                        parentPosition = parentPositionTemp;
                        childPosition = 0;
                        lastOrNextClass(type);
                        return;
                    }else{
                        childPositionTemp = onlineUtilsTemp.get(parentPositionTemp).course.size()-1;
                    }
                }
            }
        }else{
            childPositionTemp++;
            if(childPositionTemp >= onlineUtilsTemp.get(parentPositionTemp).course.size()){
                childPositionTemp = 0;
                parentPositionTemp++;
            }
            // Past the last unit the move stops with the "all lessons done" toast and the
            // positions stay unchanged.
            if(parentPositionTemp >= onlineUtilsTemp.size()){
                L.t(getApplicationContext(), "已经完成了全部课文");
                return;
            }else{
                if(onlineUtilsTemp.get(parentPositionTemp).course.size() == 0){
                    parentPosition = parentPositionTemp;
                    childPosition = 0;
                    lastOrNextClass(type);
                    return;
                }
            }
        }
        // Forces the opened lesson straight into study and clears the start guard so
        // onItemListener is not blocked.
        isUserOpen = true;
        canStartType = 0;
        onItemClick(parentPositionTemp,childPositionTemp);
    }

    /**
     * Acts only on a row that is not open yet: it remembers the lesson, then hands it to the
     * group-exam chooser, to a course-specific screen, or to itemOnClick, fetching the question
     * types first when the lesson has none.
     */
    private void onItemClick(int groupPosition, int childPosition) {
        MusicBean musicBean = onlineUtils.get(groupPosition).course.get(childPosition);
        if(!expandListAdapter.isOpen(groupPosition, childPosition)) {
            saveMusicBeanId(musicBean.getId());
            saveMusicName(musicBean.getTitle());
            MusicApplication app = MusicApplication.the();
            if (app == null) return;
            app.setUnitName(onlineUtils.get(groupPosition).unit_name);
            expandListAdapter.initChildData(musicBean.getId());
            this.parentPosition = groupPosition;
            this.childPosition = childPosition;

            // With group-exam mode on, the chooser gets the lesson and no list row is expanded
            // here.
            if (app.getIsGroupExam()) {
                Intent intent = new Intent(getApplicationContext(), GroupExamChoiceActivity.class);
                intent.putExtra("mId", musicBean.getId());
                intent.putExtra("musicTitle", musicBean.getTitle());
                intent.putExtra("lrcUrl", musicBean.getMake_songurl());
                intent.putExtra("uId", uId);
                intent.putExtra("tempUrl", musicBean.getTemp_url());
                startActivity(intent);
            } else {
                // These course ids have their own screens, and each case returns before the
                // question-type logic below.
                switch (cId) {
                    case "879":
                        musicBean.setQuestionModel(1);
                        StartIntentConfig.startIPAActivity(getApplicationContext(), musicBean, 1);
                        return;
                    case "1097":
                        saveMusicBeanId(musicBean.getId());
                        if("62409".equals(onlineUtils.get(this.parentPosition).course.get(this.childPosition).getId())){
                            Intent intent = new Intent(getApplicationContext(), GameKeepLookActivity.class);
                            intent.putExtra("title",musicBean.getTitle());
                            intent.putExtra("uId",uId);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getApplicationContext(), ChildEnglishActivity.class);
                            intent.putExtra("cId", musicBean.getId());
                            intent.putExtra("uId", uId);
                            startActivity(intent);
                        }
                        return;
                    case "1183":
                        saveMusicBeanId(musicBean.getId());
                        Intent intent = new Intent(getApplicationContext(), VideoQuestionActivity.class);
                        intent.putExtra("uId", uId);
                        intent.putExtra("videoId", musicBean.getId());
                        intent.putExtra("addType", addType);
                        startActivity(intent);
                        return;
                    case "1243":
                        Intent intent1 = new Intent(getApplicationContext(), JapanChildActivity.class);
                        intent1.putExtra("cId",musicBean.getId());
                        intent1.putExtra("uId",uId);
                        intent1.putExtra("addType",3);
                        intent1.putExtra("unitName",onlineUtils.get(parentPosition).unit_name);
                        startActivity(intent1);
                        return;
                }
                // Once true it stays true; otherwise a lesson whose score parses to 0.0 opens
                // straight into study.
                if (!isUserOpen) {
                    isUserOpen = Double.parseDouble(musicBean.getScore()) == 0;
                }
                if (TextUtils.isEmpty(musicBean.getQuestion_type())) {
                    getMusicQuestionType(musicBean);
                } else {
                    itemOnClick(musicBean);
                }
            }
        }
    }

    /**
     * EventBus delivers this on the main thread; type 0 closes the activity, other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(ActivityToActivityMessage message){
        if(message.type == 0){
            this.finish();
        }
    }

    /**
     * Asks the server for the lesson's question types, stores them on the bean as one comma string
     * and continues in itemOnClick. Example: ["2","3"] builds "2,3," and the trailing comma is cut
     * to "2,3"; a null or empty list, or an empty first item, gives "-1".
     */
    private void getMusicQuestionType(MusicBean musicBean) {
        YcGetBuild ycGetBuild = YcGetBuild.get().url("https://api.lesson-app.example/api_question/has");
        ycGetBuild.addParams("cid",musicBean.getId());
        ycGetBuild.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
                L.t(getApplicationContext(), e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult result = new Gson().fromJson(response,new TypeToken<RequestResult<QuestionTypeGson>>(){}.getType());
                if("0".equals(result.ret)){
                    List<String> questionTypes = ((QuestionTypeGson) result.data).getList();
                    StringBuilder builder = new StringBuilder();
                    if(questionTypes != null && questionTypes.size() > 0 && !TextUtils.isEmpty(questionTypes.get(0))){
                        for (String s:questionTypes){
                            builder.append(s).append(",");
                        }
                    }else{
                        builder.append("-1");
                    }
                    String type = builder.toString();
                    // "-1" contains no comma, so only a joined list loses its last character.
                    if(type.contains(",")){
                        type = type.substring(0,type.length() - 1);
                    }
                    // Stored only on the in-memory bean, so the next load fetches the types again.
                    musicBean.setQuestion_type(type);
                    itemOnClick(musicBean);
                }else if("2000".equals(result.ret)){
                    dismissLoadingDialog();
                    repeatLogin();
                }else{
                    L.t(getApplicationContext(), result.msg);
                }

            }
        }).Build();
    }


    /**
     * For lessons whose type string contains "7" (a substring test), question types 0 and 4 go to
     * the download check, 3 and 2 open the recommend screen with fixed group lists, and any other
     * type stops. For other lessons openItem runs first; then a listening lesson goes to the
     * download check, or, when isUserOpen is set, onItemListener gets action 5 for type 2 and
     * action 2 otherwise.
     */
    private void itemOnClick(MusicBean musicBean) {
        int type = SentenceDataHelperUtil.getQuestionType(musicBean);
        if(musicBean.getQuestion_type().contains("7")) {
            switch (type) {
                case 0:
                case 4:
                    checkMusicBean(musicBean);
                    return;
                case 3:
                    pIds = Utils.getPIds()[2];
                    qIds = Utils.getQIds()[7];
                    titles = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[7], nId);
                    StartIntentConfig.startRecommendActivity(getApplicationContext(), musicBean, titles, pIds, qIds, nId,addType);
                    return;
                case 2:
                    pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[2] + "," + Utils.getPIds()[2];
                    qIds = Utils.getQIds()[9] + "," + Utils.getQIds()[6] + "," + Utils.getQIds()[7];
                    titles = Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[9], nId) + "," +
                            Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[6], nId) + "," +
                            Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[7], nId);
                    StartIntentConfig.startRecommendActivity(getApplicationContext(), musicBean, titles, pIds, qIds, nId,addType);
                    return;
            }
            return;
        }
        openItem(musicBean, type);
        if(musicBean.hearing == 1){
            checkMusicBean(musicBean);
            return;
        }
        if(isUserOpen) {
            isUserOpen = false;
            // isUserOpen is cleared first so the next plain tap only opens the row.
            onItemListener(type, (type == 2) ? 5: 2, parentPosition, musicBean);
        }
    }

    /**
     * Per question type: 0, 1, 2, 4, 5 and 6 fetch the mode scores and then expand the row,
     * switching the playing service to this lesson if it is playing; 3 and 8 stop playback and
     * launch a screen; 7 expands at once; any other type only closes the loading dialog.
     */
    private void openItem(MusicBean musicBean, int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 6:{
                saveMusicScore(musicBean, type);
                if(playBinder != null && playBinder.getPlayNow()){
                    playBinder.playMusic(musicBean.getId());
                }
                break;
            }
            case 5:
            {
                musicBean.setQuestionModel(1);
                saveMusicScore(musicBean, type);
                if(playBinder != null && playBinder.getPlayNow()){
                    playBinder.playMusic(musicBean.getId());
                }
                break;
            }
            // Type strings holding "2" and "3" pick a screen by the stored group position; "2"
            // alone opens the question screen, "3" alone silent fill, anything else the cloze
            // test.
            case 3:
                isUserOpen = false;
                musicBean.setQuestionModel(1);
                musicPause();
                if(musicBean.getQuestion_type().contains("2") && musicBean.getQuestion_type().contains("3")){
                    int play = SharedPreferencesUtil.getQuestionGroupsPosition(getApplicationContext(), musicBean.getId(), uId, "03", "06", addType);
                    // Any stored position other than -1 or 0 resumes silent fill; those two values
                    // start at the question screen.
                    if(play != -1 && play != 0){
                        StartIntentConfig.startSilentFillActivity(getApplicationContext(),musicBean.getTitle(),musicBean.getId(),addType,musicBean.getQuestion_type());
                    }else {
                        StartIntentConfig.startQuestionActivity(getApplicationContext(), musicBean.getId(), addType, musicBean.getQuestion_type(), musicBean.getTitle());
                    }
                    return;
                }
                if(musicBean.getQuestion_type().contains("2")){
                    StartIntentConfig.startQuestionActivity(getApplicationContext(),musicBean.getId(),addType,musicBean.getQuestion_type(),musicBean.getTitle());
                }else if(musicBean.getQuestion_type().contains("3")){
                    StartIntentConfig.startSilentFillActivity(getApplicationContext(),musicBean.getTitle(),musicBean.getId(),addType,musicBean.getQuestion_type());
                }else{
                    StartIntentConfig.startToClozeTestActivity(getApplicationContext(), musicBean.getId(), musicBean.getTitle(), musicBean.getQuestion_type(), "", 0, addType);
                }
                break ;
            case 7:
                expandChild(musicBean,parentPosition,childPosition);
                dismissLoadingDialog();
                break;
            case 8:{
                isUserOpen = false;
                musicBean.setQuestionModel(1);
                musicPause();
                // A video lesson with real question types goes through initData with parentType 8,
                // where getStartType decides the screen; otherwise it plays in the video player.
                if(!TextUtils.isEmpty(musicBean.getQuestion_type()) && !musicBean.getQuestion_type().equals("-1")){
                    parentType = type;
                    initData(musicBean);
                }else {
                    Intent intent = new Intent(getApplicationContext(), PlayerVideoActivity.class);
                    intent.putExtra("cId", musicBean.getId());
                    intent.putExtra("uId", uId);
                    intent.putExtra("dub", musicBean.is_dubbing);
                    intent.putExtra("videoScore", musicBean.getScore());
                    startActivity(intent);
                }
            }
            break;
            default:
                if(loadingDialog != null) {
                    dismissLoadingDialog();
                }
                break;
        }
    }

    /**
     * Builds one video cover per lesson, in the same order, copying id, title, favourite flag,
     * level, score, plays, time, thumbnail, update time, parent id and validity; an empty list
     * gives an empty list.
     */
    private List<VideoCoverEntity.VideoCover> getVideoCovers(List<MusicBean> beans){
        List<VideoCoverEntity.VideoCover> videoCovers = new ArrayList<>();
        for (MusicBean musicBean : beans) {
            VideoCoverEntity.VideoCover videoCover = new VideoCoverEntity.VideoCover();
            videoCover.setCid(musicBean.getId());
            videoCover.setCourse_name(musicBean.getTitle());
            videoCover.setIsfav(musicBean.getIsfav());
            videoCover.setLevel_num(musicBean.level_num);
            videoCover.setScore(musicBean.getScore());
            videoCover.setPlays(musicBean.plays);
            videoCover.setVideo_time(musicBean.video_time);
            videoCover.setVideo_thumb(musicBean.video_thumb);
            videoCover.setUpdatetime(musicBean.updatetime);
            videoCover.setLevel(musicBean.level);
            videoCover.setParentId(musicBean.parent_id);
            videoCover.setValidity(musicBean.getValidity());
            videoCovers.add(videoCover);
        }
        return videoCovers;
    }

    /**
     * A non-empty mode list from getChildScoreType starts the score chain at index 0; an empty one
     * (question types 3, 5, 7 and any type not listed there) expands the row at once.
     */
    private void saveMusicScore(MusicBean musicBean, int type) {
        int[] childScoreType = getChildScoreType(type);
        if(childScoreType != null && childScoreType.length > 0) {
            getModelScore(musicBean, type, childScoreType, 0);
        }else{
            dismissLoadingDialog();
            expandChild(musicBean,parentPosition,childPosition);
        }
    }

    /**
     * Kind "17" keeps its lesson in a separate per-user preference file, the one getNewClassData
     * reads back for that kind; all others use the shared start-lesson key.
     */
    private void saveMusicBeanId(String mId) {
        if("17".equals(nId)){
            SharedPreferencesUtil.setString(getApplicationContext(), Config.USER_JAPAN_BOOK_SP + "_" + uId,"USER_JAPAN_BOOK_CLASS_KEY",mId);
        }else{
            SharedPreferencesUtil.setUserStartClassMp3Id(getApplicationContext(), uId, mId);
        }
        sMid = mId;
    }

    private void saveMusicName(String musicTitle){
        SharedPreferencesUtil.setUserStartClassMp3Name(getApplicationContext(),musicTitle);
    }

    /**
     * Tells the adapter the play state and which row is current, so it can mark the playing row.
     */
    private void initPlayText() {
        if(expandListAdapter != null) {
            expandListAdapter.setPlay(isPlay,parentPosition,childPosition);
        }
    }

    private void initSegmentControlBg() {
        questionModelBg.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The play button goes through tap detection in OnClick; the exam button shows the rules
        // first until their checkbox is ticked.
        if (view == play) {
            OnClick();
        } else if (view == exam) {
            if (SharedPreferencesUtil.getYcwyVoidKey(getApplicationContext(), "ExamTip")) {
                // qId and title come from getExam, which shows the button only after setting them;
                // the screen gets qId without its last five characters, so qId needs at least
                // five.
                StartIntentConfig.startSilentFillActivity(getApplicationContext(),title, qId.substring(0,qId.length() -5),2,"");
            }else {
                if(examMessageDialog == null){
                    examMessageDialog = new MessageDialog(this, "1.每题限时36秒，超时将自动提交；\n2.考试中途退出考试，当前小题也会自动提交；\n请答完当前小题再退出考试页", "考试规则", "取消", "继续考试");
                    examMessageDialog.setCheckBox(true);
                    examMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            StartIntentConfig.startSilentFillActivity(getApplicationContext(), title, qId.substring(0, qId.length() - 5), 2, "");
                        }

                        @Override
                        public void onCancelClick(int type) {

                        }
                    });
                    // The ticked state is saved under "ExamTip"; while it is true later taps skip
                    // this dialog.
                    examMessageDialog.setOnCheckBoxListener(check -> {
                        SharedPreferencesUtil.setYcwyVoidKey(getApplicationContext(), "ExamTip", check);

                    });
                }
                examMessageDialog.show();
            }
        }
    }

    /**
     * Shows the play-set dialog for a lesson, creating it and its section listener once and
     * reusing it. Group 0 of section 0 applies the set mode and starts playback, other groups of
     * section 0 apply it without playing, section 2 opens the video player, and any other section
     * builds the wave file and opens the main player.
     */
    private void initPlaySet(int type, MusicBean musicBean) {
        if (playSetDialog == null) {
            playSetDialog = new PlaySetDialog(NewClassActivity.this,uId);
            playSetDialog.setOnSectionListener((group, child) -> {
                    if (child == 0) {
                        if (group == 0) {
                            // Refuses the mode with a toast when the current lesson's question
                            // type does not fit the saved player setting.
                            if(!checkOnlineUtilOnSetType()){
                                runOnUiThread(() -> L.t(getApplicationContext(), "音频不符合该设置模式"));
                            }else {
                                if(playBinder != null) {
                                    playBinder.setSetType();
                                }
                                playMusic();
                                playSetDialog.dismiss();
                            }
                        } else {
                            if(checkOnlineUtilOnSetType()){
                                if(playBinder != null) {
                                    playBinder.setSetType();
                                }
                                playSetDialog.dismiss();
                            }else{
                                runOnUiThread(() -> L.t(getApplicationContext(), "音频不符合该设置模式"));
                            }
                        }
                    } else if(child == 2){
                        Intent intent = new Intent(getApplicationContext(),PlayerVideoActivity.class);
                        intent.putExtra("musicBean", GsonUtils.objectToString(playSetDialog.getMusicBean()));
                        startActivity(intent);
                    }else {
                          writeWav(playSetDialog.getMusicBean());
                    }
            });
        }
        // The 播放 button's taps pass no lesson: the dialog is then for the lesson the list plays (sMid).
        if (musicBean == null && onlineUtils != null) {
            musicBean = getMusicBean();
        }
        // -1 when no lesson is found; the model is set only for type 4 (1) and for lessons with a
        // video URL (2, applied last), so in other cases the reused dialog keeps the model of an
        // earlier call.
        int childType = musicBean == null ? -1 : SentenceDataHelperUtil.getQuestionType(musicBean);
        if(childType == 4){
            playSetDialog.setModel(1);
        }
        if(musicBean != null && !TextUtils.isEmpty(musicBean.getVideo_url())){
            playSetDialog.setModel(2);
        }
        playSetDialog.setMusicBean(musicBean);
        playSetDialog.show();
        // setType runs after show, on the already visible dialog.
        playSetDialog.setType(type);
    }

    /**
     * Starts list playback at sMid once the service is bound and storage access is granted;
     * without access the permission dialog opens instead.
     */
    private void playMusic() {
        if(playBinder != null){
            if(!Utils.hasPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                initPermissionMessageDialog();
            }else {
                if (onlineUtils != null && onlineUtils.size() > 0) {
                    playBinder.setPlayerNow(true);
                    playBinder.setDownTv(downNum);
                    List<OnlineUtils> binderOnlineUtils = playBinder.getOnlineUtils();
                    if (binderOnlineUtils != null && binderOnlineUtils.size() > 0) {
                        // The service already holds this list when the first unit ids agree, so
                        // only the lesson changes; otherwise the list and start lesson are handed
                        // over with setDownPlayer(true).
                        if (binderOnlineUtils.get(0).id.equals(onlineUtils.get(0).id)) {
                            playBinder.playMusic(sMid);
                        } else {
                            playBinder.setDownPlayer(true);
                            playBinder.setOnlineUtils(onlineUtils, sMid);
                        }
                    } else {
                        playBinder.setDownPlayer(true);
                        playBinder.setOnlineUtils(onlineUtils, sMid);
                    }
                    isPlay = true;
                    initPlayText();
                }
            }
        }
    }

    /**
     * Tells whether the current lesson suits the saved player setting: settings 0 and 1 accept
     * question types 0, 1, 4 and 5, setting 2 accepts 0 and 1, any other setting or an
     * out-of-range position gives false. Example: setting 2 with type 4 gives false.
     */
    private boolean checkOnlineUtilOnSetType() {
        boolean isType = false;
        if(onlineUtils != null && onlineUtils.size() > parentPosition && onlineUtils.get(parentPosition) != null && onlineUtils.get(parentPosition).course.size() > childPosition){
            int setType = SharedPreferencesUtil.getPlayerSet(getApplicationContext(), uId);
            int optionType = SentenceDataHelperUtil.getQuestionType(onlineUtils.get(parentPosition).course.get(childPosition));
            switch (setType){
                case 0:
                case 1:
                    if(optionType == 0 || optionType == 1|| optionType == 4 || optionType == 5) {
                        isType = true;
                    }
                    break;
                case 2:
                    if(optionType == 0 || optionType == 1) {
                       isType = true;
                    }
                    break;
            }
        }
        return isType;
    }

    /**
     * Created once; the sure button opens the text explanation and the cancel-side button the
     * video explanation, both with the fixed ids "-1" and "02".
     */
    private void initMessageDialog() {
        if(messageDialog == null) {
            messageDialog = new MessageDialog(this,"请选择说明类型","说明","视频说明","文字说明");
            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    StartIntentConfig.startToExplainActivity(NewClassActivity.this,uId,"-1","02");
                }

                @Override
                public void onCancelClick(int type) {
                    StartIntentConfig.startToVideoExplainActivity(getApplicationContext(),SentenceDataHelperUtil.getExplain("-1", "02"));
                }
            });
        }
        messageDialog.show();
    }


    public void OnBack(View view) {
        if(isDoubleClick(view)){return;}
            // Launched with jumpType 0, back opens the home screen before this activity closes.
            if(jumpType == 0){
                StartIntentConfig.startToHomeActivity(getApplicationContext());
            }
            finish();
    }

    /**
     * Finds sMid in the list, makes it the current lesson and explainMusicBean, then fetches its
     * question types, or with types present (or for video type 8) its mode scores. Returns whether
     * the lesson was found; on false no request starts and the caller closes the loading dialog.
     */
    private boolean initExpand(){
        boolean isSave = false;
        String cacheMusicId = sMid;
        for(int i = 0;i < onlineUtils.size();i++){
            for(int j = 0;j < onlineUtils.get(i).course.size();j++){
                if(onlineUtils.get(i).course.get(j).getId().equals(cacheMusicId)){
                    explainMusicBean = onlineUtils.get(i).course.get(j);
                    parentPosition = i;
                    childPosition = j;
                    isSave = true;
                    break;
                }
            }
            // The inner break leaves only the lesson loop, so this check stops the unit loop at
            // the first match.
            if(isSave){break;}
        }

        if(isSave){
            MusicBean musicBean = onlineUtils.get(parentPosition).course.get(childPosition);
            int type = SentenceDataHelperUtil.getQuestionType(musicBean);
            L.d("问题="+musicBean.getQuestion_type());
            // Video lessons (type 8) skip the type request even with an empty type string and go
            // straight to the score chain.
            if(TextUtils.isEmpty(musicBean.getQuestion_type()) && type != 8){
                getMusicQuestionType(musicBean);
            }else{
                saveMusicScore(musicBean,type);
            }
        }
        return isSave;
    }
    /**
     * First lesson in list order whose id equals sMid, or null; onlineUtils must be non-null.
     */
    private MusicBean getMusicBean(){
        String cacheMusicId = sMid;
        for(int i = 0;i < onlineUtils.size();i++){
            for(int j = 0;j < onlineUtils.get(i).course.size();j++){
                if(onlineUtils.get(i).course.get(j).getId().equals(cacheMusicId)){
                    return onlineUtils.get(i).course.get(j);
                }
            }
        }
            return null;
    }

    /**
     * Opens the lesson's row in the list and adapter and remembers it, then, once the row is open,
     * tracks the lesson level for the grade dialog and the user's capacity value.
     */
    private void expandChild(MusicBean musicBean, int groupPosition, int childPosition) {
        int childType = SentenceDataHelperUtil.getQuestionType(musicBean);
        musicBean.setQuestionModel(1);
        if(!expandListAdapter.isOpen(groupPosition, childPosition)) {
            expandableListView.expandGroup(groupPosition);
            // Selecting the child is posted so it runs after the group expansion has been laid
            // out.
            expandableListView.post(() -> expandableListView.setSelectedChild(groupPosition, childPosition, true));
            expandListAdapter.initOpenData(childType, groupPosition, childPosition);
            saveMusicBeanId(musicBean.getId());
            saveMusicName(musicBean.getTitle());
            MusicApplication app = MusicApplication.the();
            if (app == null) return;
            app.setUnitName(onlineUtils.get(groupPosition).unit_name);
        }

        if (expandListAdapter.isOpen(groupPosition,childPosition)){
            expandListAdapter.notifyDataSetChanged();
            //闯关提示弹框
            String levelText = musicBean.level;
            // Local level shadows the field; the field is reached as this.level. Level text must
            // be empty or numeric, or Integer.valueOf throws.
            int level = 0;
            if(TextUtils.isEmpty(levelText)){
                level = 0;
            }else{
                level = Integer.valueOf(levelText.trim());
            }
            // A rise in level opens the grade explanation through action 9 unless no level was
            // seen before (-1) or the type is 3, 4 or 5. Example: previous 1, now 2, type 0 opens
            // it; the first call only stores the level.
            if(level > this.level && this.level != -1 && childType != 3 && childType != 4 && childType != 5) {
                this.level = level;
            onExpandListTypeListener(childType,9, parentPosition,this.childPosition);
            }else{
                this.level = level;
            }
            //收集等级数据
            if(!TextUtils.isEmpty(musicBean.diff) && (level == 2 || level == 3)){
                // A stored -1 counts as 0. Below the lesson's diff, a zero capacity takes diff and
                // any other is averaged with integer division. Example: capacity 41, diff 60 gives
                // (60+41)/2 = 50.
                int userCapacity = SharedPreferencesUtil.getInt(getApplicationContext(), "USER_CAPACITY_VALUE_" + uId);
                if(userCapacity == -1){
                    userCapacity = 0;
                }
                int classCapacity = Integer.parseInt(musicBean.diff);
                if(userCapacity < classCapacity){
                    if(userCapacity == 0){
                        SharedPreferencesUtil.setInt(getApplicationContext(), "USER_CAPACITY_VALUE_" + uId,classCapacity);
                    }else{
                        SharedPreferencesUtil.setInt(getApplicationContext(), "USER_CAPACITY_VALUE_" + uId, (classCapacity + userCapacity) / 2);
                    }
                }
            }
        }else{
            // A row the adapter still reports as closed only records the level.
            String levelText = musicBean.level;
            if(TextUtils.isEmpty(levelText)){
                this.level = 0;
            }else{
                this.level = Integer.parseInt(levelText.trim());
            }
        }
    }

    /**
     * Reused first-open choice; the sure button sets question model 0 and the cancel button sets
     * 1, and both pass on to onItemListener the music type, pId and type stored by the latest
     * call.
     */
    private void initFistDialog(int type, int musicType, int pId, MusicBean musicBean, String msg) {
        if(firstOpenDialog == null){
            firstOpenDialog = new MessageDialog(this, msg, "提示", "自由", "闯关(新手)");
            firstOpenDialog.setTouchOutside(true);
            firstOpenDialog.setCheckBox(true);
            firstOpenDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    MusicBean musicBean = (MusicBean) firstOpenDialog.getObject();
                    musicBean.setQuestionModel(0);
                    onItemListener((Integer) firstOpenDialog.getObjects()[0], (Integer) firstOpenDialog.getObjects()[1], firstOpenDialog.getType(), musicBean);
                }

                @Override
                public void onCancelClick(int adapterType) {
                    ((MusicBean) firstOpenDialog.getObject()).setQuestionModel(1);
                    onItemListener((Integer) firstOpenDialog.getObjects()[0], (Integer) firstOpenDialog.getObjects()[1], firstOpenDialog.getType(), (MusicBean) firstOpenDialog.getObject());
                }
            });
            // The preference holds the negation of the checkbox, keyed by KEY plus the stored
            // music type.
            firstOpenDialog.setOnCheckBoxListener(isCheck ->
                    SharedPreferencesUtil.setBoolean(getApplicationContext(),KEY + firstOpenDialog.getObjects()[0],!isCheck));
        }
        Object[] objects = new Object[]{musicType,pId};
        firstOpenDialog.setType(type);
        firstOpenDialog.setObject(musicBean);
        firstOpenDialog.setObjectList(objects);
        // Skipped while the activity is finishing; the message is set again after show.
        if(!isFinishing()) {
            firstOpenDialog.show();
            firstOpenDialog.initData(msg);
        }
    }


    /**
     * 显示加载提示框
     */
    private void initLoadingDialog() {
        // Built once, neither cancelable nor closable by an outside tap; onResume shows it again
        // before every load.
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog.Builder(this).setMessage("加载中...").setCancelable(false).setCancelOutside(false).create();
        }
        loadingDialog.show();
    }

    /**
     * After a single-lesson download the lesson is recorded as studied and initData continues with
     * the parentType and childType stored by onItemListener.
     */
    @Override
    public void onComplete(MusicBean musicBean) {
        downBg.setVisibility(View.GONE);
        SharedPreferencesUtil.setStudyRecords(getApplicationContext(), uId, cId, onlineUtils.get(parentPosition), musicBean);
        initData(musicBean);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // With jumpType 0 the key finishes, opens home and returns false without passing the
            // event to super.
            if(jumpType == 0){
                finish();
                StartIntentConfig.startToHomeActivity(getApplicationContext());
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Handles the adapter's row codes: 6 share, 7 single score screen, 8 nothing, 9 grade
     * explanation, 10 open or play, 11 open or refresh; any other code goes to onItemListener.
     */
    @Override
    public void onExpandListTypeListener(int childType,int type,int parentPosition,int childPosition) {
        MusicBean musicBeanChild = onlineUtils.get(parentPosition).course.get(childPosition);
        if(type == 6){
            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
            ShareVo shareVo = new ShareVo();
            MusicApplication app = MusicApplication.the();
            if (app == null) return;
            String vipcoursename = app.getUserInfo().getVipcoursename();
            // Question type 3 lessons whose type string is exactly "3" share a fill-in link;
            // lessons of other question types share the combined-question link.
            if(SentenceDataHelperUtil.getQuestionType(musicBeanChild) == 3) {
                if("3".equals(musicBeanChild.getQuestion_type())){
                    shareVo.setShareTitle(vipcoursename + "-" + musicBeanChild.getTitle() + "-" + "填空题");
                    shareVo.setShareUrl("https://api.lesson-app.example/question?cid=" +musicBeanChild.getId() + "&type=03031&uid=" + uId);
                }

            }else{
                shareVo.setShareTitle(vipcoursename + "-" + musicBeanChild.getTitle() + "-" + "组合题");
                shareVo.setShareUrl("https://api.lesson-app.example/question?cid=" +musicBeanChild.getId());
            }
            shareVo.setShareText(getResources().getString(MusicApplication.isJapan ? R.string.japan_login_slogan : R.string.login_slogan));
            shareVo.setShareImgUrl("http://www.lesson-app.example/st/img/share.jpg");
            shareVo.setShareType(1);
            intent.putExtra("bean", shareVo);
            intent.putExtra("screenType",1);
            startActivity(intent);
            return;
        }
        if(type == 7){
            StartIntentConfig.startToSingleScoreActivity(this,musicBeanChild.getId(),"",99,nId);
            return;
        }
        if(type == 8){
            return;
        }
        if(type == 9){
            // The dialog is built with the lesson's data on first use and updated afterwards.
            GradeScoreExplainDialog explainDialog = this.explainDialog;
            if(explainDialog == null){
                this.explainDialog = new GradeScoreExplainDialog(this,musicBeanChild.getScore(),musicBeanChild.getValidity(),musicBeanChild.level);
            }else{
                explainDialog.setData(musicBeanChild.getScore(),musicBeanChild.getValidity(),musicBeanChild.level);
            }
            this.explainDialog.show();
            return;
        }
        if(type == 10){
            // A closed row becomes current and fetches its scores; the step below still runs
            // without waiting for them. On an open row that is playing, what 1 pauses through
            // playSetHandler and nothing else happens.
            if(!expandListAdapter.isOpen(parentPosition, childPosition)) {
                this.parentPosition = parentPosition;
                this.childPosition = childPosition;
                expandListAdapter.initChildData(musicBeanChild.getId());
                saveMusicScore(musicBeanChild,childType);
            }else{
                if(isPlay && expandListAdapter.isPlayPosition(parentPosition, childPosition)){
                    playSetHandler.sendEmptyMessage(1);
                    return;
                }
            }
            // Question types 0, 1, 4 and 5 become the play lesson and take action 5; others open
            // the original text with the static types set first.
            if(childType == 0 || childType == 1 || childType == 4 || childType == 5){
                sMid = musicBeanChild.getId();
                onItemListener(childType,5,parentPosition,musicBeanChild);
            }else{
                QuestionGroupsDataHelper.childType = 1;
                QuestionGroupsDataHelper.parentType = SentenceDataHelperUtil.getQuestionType(musicBeanChild);
                StartIntentConfig.startOringinalTextActivity(this,musicBeanChild,0,nId,onlineUtils.get(parentPosition).unit_name,88);
            }
            return;
        }
        if(type == 11){
            // An open row is only marked open again with its type; a closed one becomes current
            // and fetches its scores.
            if(expandListAdapter.isOpen(parentPosition, childPosition)) {
                int musicType = SentenceDataHelperUtil.getQuestionType(musicBeanChild);
                expandListAdapter.initOpenData(musicType, parentPosition, childPosition);
            }else{
                this.parentPosition = parentPosition;
                this.childPosition = childPosition;
                expandListAdapter.initChildData(musicBeanChild.getId());
                saveMusicScore(musicBeanChild,childType);
            }
            return;
        }
        onItemListener(childType,type, parentPosition, musicBeanChild);
    }

    /**
     * Shows the lesson's second lyric file, reusing the dialog and pointing it at the lyric folder
     * in the user directory.
     */
    private void downEnLrc(MusicBean musicBean){
        if(showLrcDialog == null){
            showLrcDialog = new ShowLrcDialog(this,musicBean.getEnsongurl(), MusicUtil.getUserDir()+"lrc/", LrcParser.getLrcTypeName(2) + musicBean.getId());
        }else{
            showLrcDialog.setData(musicBean.getEnsongurl(), MusicUtil.getUserDir()+"lrc/", LrcParser.getLrcTypeName(2) + musicBean.getId());
        }
        showLrcDialog.show();
    }

    /**
     * Pauses playback and records the position, the action (childType field) and the question type
     * (parentType field); question types 6, 2 and 3 continue in initData without the audio check,
     * all others pass the download check first.
     */
    private void onItemListener(int childType,int type, int parentPosition, MusicBean musicBean) {
        if(canStartType == 1){return;}
        canStartType = 1;

        musicPause();
        this.parentPosition = parentPosition;
        this.childType = type;
        this.parentType = childType;
        if(childType == 6 || childType == 2 || childType == 3){
            initData(musicBean);
        }else{
            checkMusicBean(musicBean);
        }

    }

    /**
     * Needs storage permission. A lesson without a download record, or whose file is missing or
     * whose update time differs from the saved one, is downloaded with progress shown in downNum
     * and continues in onComplete; otherwise it is recorded as studied and goes to initData.
     */
    private void checkMusicBean(MusicBean musicBean) {
        if(!Utils.hasPermission(getApplicationContext(),permissionName)){
            initPermissionMessageDialog();
            return;
        }
        if(musicBean.downloadEntity == null){
            downNum.setTag(musicBean);
            downBg.setVisibility(View.VISIBLE);
            downMusicManager.startDownOneMusic(musicBean,onlineUtils.get(parentPosition).id,downNum,this);
        }else if(!new File(musicBean.downloadEntity.getFileurl()).exists() || !musicBean.updatetime.equals(musicBean.downloadEntity.getState())){
            if(!Utils.hasPermission(getApplicationContext(),permissionName)){
                initPermissionMessageDialog();
                return;
            }
            downNum.setTag(musicBean);
            downBg.setVisibility(View.VISIBLE);
            downMusicManager.startDownOneMusic(musicBean,onlineUtils.get(parentPosition).id,downNum,this);
        }
        else{
            SharedPreferencesUtil.setStudyRecords(getApplicationContext(), uId, cId, onlineUtils.get(parentPosition), musicBean);
            initData(musicBean);
        }
    }

    /**
     * Created once and not closable by an outside tap; sure opens the app settings, cancel closes
     * this activity.
     */
    private void initPermissionMessageDialog() {
        if(permissionMessageDialog == null){
            permissionMessageDialog = new MessageDialog(this,
                    "获取存储权限失败,无法下载音频",
                    "权限说明",
                    "取消",
                    "去设置");
            permissionMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    StartIntentConfig.startAppSettings(getApplicationContext());
                }

                @Override
                public void onCancelClick(int type) {
                    finish();
                }
            });
            permissionMessageDialog.setTouchOutside(false);
        }
        permissionMessageDialog.show();
    }

    /**
     * Launches the study screen for a lesson from the stored parentType and childType. A changed
     * lyric version first clears the stored question groups and saves the new version, so this
     * happens once per change.
     */
    private void initData(MusicBean musicBean) {
        if(musicBean == null){return;}
        if(musicBean.downloadEntity != null && !musicBean.downloadEntity.getLrc_update().equals(musicBean.getLrc_update())){
            SharedPreferencesUtil.clearAllQuestionGroups(getApplicationContext(), musicBean.getId(), uId);
            MusicApplication app = MusicApplication.the();
            if (app == null) return;
            DownloadEntityDao downloadEntityDao = app.getDaoSession().getDownloadEntityDao();
            musicBean.downloadEntity.setLrc_update(musicBean.getLrc_update());
            downloadEntityDao.insertOrReplace(musicBean.downloadEntity);
        }
        // getStartType also fills pIds, qIds and titles; start type 1 (play-set dialog) is the
        // only one open to non-VIP users.
        int type = getStartType(musicBean,this.parentType,this.childType);
        LogUtil.d("类型="+parentType+ "-" + childType+ "-" + type);
        if(type != 1) {
            if (payVip()) {
                L.t(getApplicationContext(), "需要购买VIP才能学习", Gravity.CENTER);
                return;
            }
        }
        // For parentType 0 and 4 fixed group lists are set; for other parentTypes the lists filled
        // by getStartType are used unchanged.
        if(musicBean.getQuestion_type().contains("7") &&  type != 1){
            if(parentType == 0 ) {
                pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[2] + "," +Utils.getPIds()[2];
                qIds = Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[6] + "," + Utils.getQIds()[8];
                titles = Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[0], nId) + ","+
                        Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[1], nId) + "," +
                        Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[6], nId) + "," +
                        Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[8], nId);
            }else if(parentType == 4 ){
                pIds = Utils.getPIds()[2] ;
                qIds = Utils.getQIds()[8];
                titles = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[8], nId);
            }
            StartIntentConfig.startRecommendActivity(getApplicationContext(), musicBean, titles, pIds, qIds, nId,1);
            return;
        }
        if(musicBean.hearing == 1 && type != 1){
            if("-1".equals(musicBean.getQuestion_type())){
                L.t(getApplicationContext(), "课文题目类型设置错误");
                return;
            }
            initAddType(musicBean);
            // Contains both "1" and "0" gives two groups, exactly "1" one group, and any other
            // string the other single group. Example: "0,1" gives two, "1" one, "0" the other one.
            if(musicBean.getQuestion_type().contains("1") && musicBean.getQuestion_type().contains("0")){
                pIds = Utils.getPIds()[2] + "," +Utils.getPIds()[2];
                qIds = Utils.getQIds()[1] + "," + Utils.getQIds()[0];
                titles = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[1], nId) + ","+
                        Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[0], nId);
            }else if(musicBean.getQuestion_type().equals("1")){
                pIds = Utils.getPIds()[2] ;
                qIds = Utils.getQIds()[1];
                titles = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[1], nId);
            }else{
                pIds = Utils.getPIds()[2] ;
                qIds = Utils.getQIds()[0];
                titles = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[0], nId);
            }
            StartIntentConfig.startRecommendActivity(getApplicationContext(), musicBean, titles, pIds, qIds, nId,addType);
            return;
        }
        // Start type -1 only launches the video question screen, for video lessons that have
        // question types; otherwise nothing opens.
        if(type == -1){
            if(parentType == 8){
                if(!TextUtils.isEmpty(musicBean.getQuestion_type()) && !musicBean.getQuestion_type().equals("-1")) {
                    Intent intent = new Intent(getApplicationContext(), VideoQuestionActivity.class);
                    intent.putExtra("uId", uId);
                    intent.putExtra("videoId", musicBean.getId());
                    intent.putExtra("addType", addType);
                    startActivity(intent);
                }
            }
        }else{

            switch (type){
                case 2:
                case 4:
                    initAddType(musicBean);
                    // Without a stored word list the word choice screen comes first; with one the
                    // review screen opens.
                    if(SharedPreferencesUtil.getCourseWordUtils(getApplicationContext(), uId, musicBean.getId(), addType,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType) == null){
                        StartIntentConfig.startToWordChoiceActivity(getApplicationContext(), musicBean, onlineUtils.get(parentPosition).unit_name, uId, nId, addType);
                    }else {
                        StartIntentConfig.startToReviewActivity(this, musicBean, musicBean.getQuestion_type(), nId, onlineUtils.get(parentPosition).unit_name,addType);
                    }
                    break;
                case 1:
                    // The play-set dialog keeps this activity in front, so the start guard is
                    // cleared here.
                    canStartType = 0;
                    sMid = musicBean.getId();
                    initPlaySet(0,musicBean);
                    break;
                case 5:
                    initAddType(musicBean);
                    // Apart from textbook kinds "0" and "18", type string "1" opens silent fill
                    // with the lesson as JSON; all other cases use the silent question helper.
                    if(!"0".equals(nId) && !"18".equals(nId)) {
                        if ("1".equals(musicBean.getQuestion_type())) {
                            Intent intent = new Intent(getApplicationContext(), SilentFillQuestionActivity.class);
                            intent.putExtra("musicBean",GsonUtils.objectToString(musicBean));
                            intent.putExtra("nId",nId);
                            intent.putExtra("addType",addType);
                            intent.putExtra("uId",uId);
                            startActivity(intent);
                        } else {
                            StartIntentConfig.startToSilentQuestionActivity(getApplicationContext(), musicBean, nId, addType);
                        }
                    }else{
                        StartIntentConfig.startToSilentQuestionActivity(getApplicationContext(), musicBean, nId, addType);
                    }
                    break;
                case 3:
                    initAddType(musicBean);
                    // This branch passes the start type as text ("3") where the branch above
                    // passes the unit name.
                    if(SharedPreferencesUtil.getCourseWordUtils(getApplicationContext(), uId, musicBean.getId(), addType,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType) == null) {
                        StartIntentConfig.startToWordChoiceActivity(getApplicationContext(), musicBean, String.valueOf(type), uId, nId, addType);
                    }else{
                        StartIntentConfig.jumpCustomClozeActivity(this, musicBean,addType,nId);
                    }
                    break;
                default:
                    startActivity(musicBean, childType);
                    break;
            }
        }
    }

    /**
     * Uses the question groups cached for this user, mode, textbook and lesson, or builds them
     * with bookId set first. Columns 0, 1 and 2 become pIds, qIds and titles; word groups ("01" or
     * "02") without a stored word list start at word choice, otherwise the recommend screen opens.
     */
    private void startActivity(MusicBean musicBean, int childType) {
        initAddType(musicBean);
        List<QuestionModel> questionModels = GsonUtils.stringToListBean(SharedPreferencesUtil.getString(getApplicationContext(), QuestionGroupsDataHelper.getQuestionKey(uId, parentType, childType, addType,nId,musicBean.getId(),musicBean.getQuestion_type())), QuestionModel.class);
        if(null == questionModels){
            QuestionGroupsDataHelper.bookId = cId;
            questionModels = QuestionGroupsDataHelper.getQuestionModels(getApplicationContext(), musicBean.getQuestion_type(), parentType, childType, addType, nId, uId, musicBean.is_imp);
        }
        pIds = QuestionGroupsDataHelper.getQuestionModelOther(0, questionModels);
        qIds = QuestionGroupsDataHelper.getQuestionModelOther(1, questionModels);
        titles = QuestionGroupsDataHelper.getQuestionModelOther(2, questionModels);

        UserRangeDBHelper.getInstance(getApplicationContext()).setSentenceNum(musicBean.getValidity());
        if((pIds.contains("01") || pIds.contains("02")) && SharedPreferencesUtil.getCourseWordUtils(getApplicationContext(), uId, musicBean.getId(), addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType) == null){
            StartIntentConfig.startToWordChoiceActivity(getApplicationContext(), musicBean, pIds, qIds, titles, uId, nId, addType);
        }else {
            StartIntentConfig.startRecommendActivity(getApplicationContext(), musicBean, titles, pIds, qIds, nId, addType);
        }
    }

    /**
     * Downloads the audio first where it has none. An existing wave file is reused. Otherwise one is written with
     * progress, and a failure only shows a toast.
     */
    private void writeWav(MusicBean musicBean) {
        if (musicBean.downloadEntity == null) {
            // Not downloaded yet (the 播放 button's lesson before it played): downloaded first, as a row's Play does.
            downNum.setTag(musicBean);
            downBg.setVisibility(View.VISIBLE);
            downMusicManager.startDownOneMusic(musicBean, onlineUtils.get(parentPosition).id, downNum, new InterfaceUtil.OnDownCompletedListener() {
                @Override
                public void onComplete(MusicBean data) {
                    downBg.setVisibility(View.GONE);
                    // The download listener calls writeWav again with the bean it receives, which
                    // then takes the path below.
                    writeWav(data);
                }

                @Override
                public void onError() {
                    downBg.setVisibility(View.GONE);
                }
            });
            return;
        }
        final String[] webPathTemp = {musicBean.downloadEntity.getFileurl()};
        // An existing wave file opens the main player at once; otherwise one is written with
        // progress sent through handler.
        if(PcmWaveFileHelper.canPlay(webPathTemp[0],musicBean.getId())) {
            toMain(musicBean);
        }else {
            handler.sendEmptyMessage(2);
            PcmWaveFileHelper.write(webPathTemp[0], musicBean.getId(), new IPcmWaveFileWriter.WriterProgressListener() {
                @Override
                public void onCompelet(PcmWaveFileInfo fileInfo) {
                    handler.sendEmptyMessage(0);
                    toMain(musicBean);
                }

                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void reportProgress(double progress) {
                    updateProgressDialogProgress(progress);
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        // Pauses playback and unbinds only when a connection was made in a load, then drops the
        // receiver and EventBus registrations made in onCreate.
        super.onDestroy();
        musicPause();
        if(connection != null) {
            unbindService(connection);
        }
        unregisterReceiver(myReceiver);
        EventBus.getDefault().unregister(this);
        dismissLoadingDialog();
    }

    /**
     * Acts only when the service reports playing: it clears its play flags, pauses, and refreshes
     * the adapter's play mark.
     */
    private void musicPause() {
        if(playBinder != null && playBinder.getPlayNow()){
            playBinder.setPlayerNow(false);
            playBinder.setDownPlayer(false);
            playBinder.playPause();
            isPlay = false;
            initPlayText();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(userEntity == null){
            return;
        }
        // Once per load, rereads the saved lesson and lets checkpointStart mark it as first-open.
        if(playBinder != null && isResume){
            isResume = false;
            sMid = SharedPreferencesUtil.getUserStartClassMp3Id(getApplicationContext(), uId);
            MusicBean musicBean = getMusicBean();
            if(musicBean != null) {
                checkpointStart(true, musicBean, SentenceDataHelperUtil.getQuestionType(musicBean));
            }
        }

        if(loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // Every resume reloads the list (practice set or course) and the exam; the guard is
        // cleared so a returning user can start again.
        canStartType = 0;
        if(casualType != -1){
            getSynthesize();
        }else{
            getNewClassData();
        }
        getExam();
    }

    /**
     * Tells a single tap from a double tap within 200 ms. Example: taps at 0 and 150 ms send what
     * 0 and the first tap's thread, waking at 200 ms, finds firstClickTime 0 and exits; one tap
     * alone sends what 1 after 200 ms.
     */
    private void OnClick() {
        if (firstClickTime > 0 && System.currentTimeMillis() - firstClickTime < 200) {
            isDoubleClick = true;
            playSetHandler.sendEmptyMessage(0);
        }else {
            firstClickTime = System.currentTimeMillis();
            final long clickTime = firstClickTime;
            isDoubleClick = false;
            // firstClickTime and isDoubleClick are shared with this background thread, so they
            // are volatile. The 200 ms sleep must match the window checked above.
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    // A newer tap has replaced the time, so only that tap's thread may act.
                    if (firstClickTime != clickTime) return;
                    firstClickTime = 0;
                    if (!isDoubleClick) {
                        playSetHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * On connection it keeps the binder, gives it the current list and syncs isPlay; disconnection
     * keeps the old binder.
     */
    private class PlayerConnection implements ServiceConnection {
        private PlayerConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            playBinder = (PlayMusicService.PlayBinder) iBinder;
            playBinder.setOnlineUtils(onlineUtils);
            isPlay = playBinder.isPlaying();
            initPlayText();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    /**
     * Service play and download events, the skip notice, next or previous lesson requests and the
     * two deferred-screen requests all reach myReceiver.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.services.PlayMusicService.PLAY_SERVICE_PLAY_MUSIC");
        intentFilter.addAction("com.yctlw.ycwy.services.PlayMusicService.SERVICE_DOWN");
        intentFilter.addAction("com.yctlw.ycwy.services.PlayMusicService.SERVICE_DOWN_COMPLETE");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SKIP");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_TO_REVIEW");
        intentFilter.addAction("com.alvonor.yctlw.activitys.START_STUDY_MODEL");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS");
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Built with the activity so registerMyReceiver in onCreate and unregisterReceiver in
     * onDestroy see the same object.
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.yctlw.ycwy.services.PlayMusicService.SERVICE_DOWN_COMPLETE":
                    downBg.setVisibility(View.GONE);
                    break;
                case "com.yctlw.ycwy.services.PlayMusicService.SERVICE_DOWN":
                    downBg.setVisibility(View.VISIBLE);
                    break;
                case "com.yctlw.ycwy.utils.BroadcastActionUtil.SKIP":
                    Toast.makeText(getApplicationContext(), "音频不符合播放要求,已为您自动跳过", Toast.LENGTH_SHORT).show();
                    break;
                case "com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS":
                    // Only changeModel 2 moves: nextType 0 goes back, other values forward, and -1
                    // is ignored.
                    int changeModel = intent.getIntExtra("changeModel",-1);
                    if(changeModel == 2){
                        int type = intent.getIntExtra("nextType",-1);
                        if(type == -1){
                            return;
                        }else{
                            lastOrNextClass(type);
                        }
                    }
                    break;
                // These two only set flags; dismissLoadingDialog acts on them after the next load.
                case "com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_TO_REVIEW":
                    toActivityType = 1;
                    break;
                case "com.alvonor.yctlw.activitys.START_STUDY_MODEL":
                    toActivityType = 2;
                    break;

                // The service changed lesson: it becomes current, then, once a list is shown,
                // initExpand relocates it (and fetches its scores) before the adapter marks it and
                // its play state.
                case "com.yctlw.ycwy.services.PlayMusicService.PLAY_SERVICE_PLAY_MUSIC":
                    String mId = intent.getStringExtra("mId");
                    sMid = mId;
                    saveMusicBeanId(mId);
                    if(onlineUtils == null || expandListAdapter == null){
                        break;
                    }
                    initExpand();
                    expandListAdapter.initChildData(mId);
                    expandListAdapter.setPlay(isPlay,parentPosition,childPosition);
                    break;
            }
        }
    };


    /**
     * Horizontal bar, closable with back; writeWav drives it through handler.
     */
    private void initProgressDialog() {
        this.mProgressDialog = new ProgressDialog(this);
        // 设置进度条风格，风格为长条
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置ProgressDialog 标题
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        // 设置ProgressDialog 是否可以按退回按键取消
        mProgressDialog.setCancelable(true);
    }

    /**
     * progress is a fraction of the dialog's max: 0.42 with the default max 100 becomes 42.
     */
    private void updateProgressDialogProgress(double i) {

        Message message = Message.obtain();
        message.what = 3;
        message.arg1 = (int) (mProgressDialog.getMax() * i);
        handler.sendMessage(message);
    }

    /**
     * Gives the player the current unit's lessons as playlist and this lesson as last played, then
     * opens the main screen.
     */
    private void toMain(MusicBean musicBean) {
        Utils.setPlayMusicBeans(getApplicationContext(), onlineUtils.get(parentPosition).course);
        MusicUtil.saveLastedMusic(getApplicationContext(), musicBean);
        Utils.setPlayLastMusicBean(getApplicationContext(), musicBean);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 17 with RESULT_OK and a non-zero "type" opens the grade screen; any other result
        // does nothing.
        if (requestCode == 17) {
            if (resultCode != Activity.RESULT_OK) return;
            if (data != null) {
                int type = data.getIntExtra("type", 0);
                if (type != 0) {
                    StartIntentConfig.startToNewGradeActivity(getApplicationContext(), 0);
                }
            }
            return;
        }
        // From Android O both install paths install the downloaded package only when installs from
        // this app are allowed, else a toast.
        if(requestCode == RequestCodeUtils.GET_UNKNOWN_APP_SOURCES){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    Utils.install(MusicUtil.getUserDir() + "/apk/download.apk", getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), "权限不足,无法升级", Toast.LENGTH_SHORT).show();
                }
            }
        }else if(requestCode == RequestCodeUtils.INSTALL_APK_REQUESTCODE){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    Utils.install(MusicUtil.getUserDir() + "/apk/download.apk", getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), "权限不足,无法升级", Toast.LENGTH_SHORT).show();
                }
            }
        }else if(requestCode == 18){
            if(explainMusicBean != null) {
                StartIntentConfig.startToReviewActivity(this, explainMusicBean, explainMusicBean.getQuestion_type(), nId, onlineUtils.get(parentPosition).unit_name, addType);
            }
        }else if(requestCode == 23 && resultCode == Activity.RESULT_OK){
            if(data != null){
                boolean isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
                if (isPaySuccess) {
                    userEntity = Utils.getApplicationUserEntity();
                    if(payVipDialog != null){
                        payVipDialog.vipPayState(isPaySuccess,data.getIntExtra("payModel",0));
                    }
                }
            }
        }else if(requestCode == 37){
            if(data != null){
                boolean isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
                if (isPaySuccess) {
                    userEntity = Utils.getApplicationUserEntity();
                    if (payVipDialog != null) {
                        payVipDialog.vipPayState(isPaySuccess, data.getIntExtra("payModel", 0));
                    }
                }
            }
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: install; refused: open the unknown-sources settings, whose result comes back as
        // GET_UNKNOWN_APP_SOURCES.
        if(requestCode == RequestCodeUtils.INSTALL_APK_REQUESTCODE){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Utils.install(MusicUtil.getUserDir()+"/apk/download.apk",getApplicationContext());
            }else{
                startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES"),RequestCodeUtils.GET_UNKNOWN_APP_SOURCES);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume's getExam starts a new countdown, so none runs while paused.
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the start guard whenever the activity comes back into view.
        canStartType = 0;
    }

    /**
     * Requests the first page (25 items) of exams for cId and looks only at the first item: with a
     * matching course and the current time inside its window the exam button shows with a
     * countdown, else it hides. A request error leaves the button as it is.
     */
    private void getExam() {
        YcGetBuild ycGetBuild = YcGetBuild.get().url("https://api.lesson-app.example/api_question/exam");
        ycGetBuild.addParams("proid",cId);
        ycGetBuild.addParams("p","1");
        ycGetBuild.addParams("ps","25");
        ycGetBuild.execute(new InterfaceUtil.GetBuildListener() {
            private String endTime;
            private String startTime;
            private String sysTime;

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult requestResult = new Gson().fromJson(response,new TypeToken<RequestResult<ExamEntityGson>>(){}.getType());
                if(requestResult.ret.equals("0")){
                    // initCountDownTimer parses this with "yyyy-MM-dd HH:mm", so end time and
                    // system time must both follow that pattern.
                    sysTime = Utils.getSystemTime(2);
                    List<ExamEntity> list = ((ExamEntityGson)requestResult.data).list;
                    if(list == null || list.size() <=0){
                        exam.setVisibility(View.GONE);
                        return;
                    }
                    if(list.get(0).proid.equals(cId)){
                        startTime = list.get(0).starttime;
                        endTime = list.get(0).endtime;
                        qId = list.get(0).qid;
                        title = list.get(0).title;
                        if(Utils.eqTime(startTime,endTime,sysTime)) {
                            exam.setVisibility(View.VISIBLE);
                            initCountDownTimer(endTime,sysTime);
                        }else{
                            exam.setVisibility(View.GONE);
                        }
                    }else{
                        exam.setVisibility(View.GONE);
                    }
                }else if("2000".equals(requestResult.ret)){
                    dismissLoadingDialog();
                    repeatLogin();
                }
            }
        }).Build();
    }

    /**
     * Counts from now to the end time with a tick every minute. Example: end 18:30, now 16:05
     * gives 8,700,000 ms, shown as 2 hours and (8,700,000 − 7,200,000) / 60,000 = 25 minutes. The
     * int cast holds while under about 24.8 days; an end time already passed finishes at once and
     * hides the button.
     */
    private void initCountDownTimer(String endTime,String sysTime) {
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date time1 = null;
        Date time2 = null;
        try {
            time1 = sdf.parse(endTime);
            time2 = sdf.parse(sysTime);
            countDownTimer = new CountDownTimer(time1.getTime() - time2.getTime(), 60 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int millisecond = (int) millisUntilFinished;// 毫秒
                    int hour = millisecond / 3600000;
                    int minute = (millisecond - hour * 3600000) / (60 * 1000);
                    exam.setText(String.valueOf("考试剩余\n" + hour + "时" + minute + "分"));
                }

                @Override
                public void onFinish() {
                    exam.setVisibility(View.GONE);
                }
            }.start();
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * On reload, a lesson whose stored group position for the current pIds and qIds with type 3 is
     * -2 and whose "type_1" score is exactly 0.0 gets the adapter's first-open marker. Example:
     * type 0 needs key "0_1" with 0.0.
     */
    private void checkpointStart(boolean isReloading,MusicBean musicBean,int childType){
        if(isReloading
                && SharedPreferencesUtil.getQuestionGroupsPosition(getApplicationContext(), musicBean.getId(), uId, pIds, qIds, 3) == -2
                && musicBean.getScores().containsKey(childType + "_1")
                && ((Double) musicBean.getScores().get(childType + "_1")) == 0.0){
            expandListAdapter.setFirstOpen(1);
        }
    }

    /**
     * One step of the score chain: it asks for the total of mode childType[position] and stores it
     * on the lesson as "type_child", then calls itself for the next mode; the last mode, or any
     * error, closes the loading dialog and expands the row.
     */
    private void getModelScore(MusicBean musicBean, int type, int[] childType, int position) {
        int child = childType[position];
        List<Object> list = QuestionGroupsDataHelper.getStartType(musicBean,type,child,nId,uId);
        String morePId = "";
        String moreQId = "";
        // Type 2 with mode 5 adds one more "03" pair to both lists.
        if(type == 2 && child == 5) {
            morePId = ",03";
            moreQId = ",03";
        }
        String pIds = ((String)list.get(1)) + morePId;
        String qIds = ((String)list.get(2)) + moreQId;
        // No groups for this mode skips to the next one without a request, or ends the chain when
        // it was the last.
        if(TextUtils.isEmpty(pIds)){
            if(position == childType.length - 1){
                dismissLoadingDialog();
                expandChild(musicBean,parentPosition,this.childPosition);
            }else{
                getModelScore(musicBean,type,childType , position+1);
            }
            return;
        }
        String[] pIdStrs = pIds.split(",");
        String[] qIdStrs = qIds.split(",");
        String url = "";
        // Each item joins lesson id, pid and qid, and qIds needs at least as many items as pIds.
        // Example: lesson "123" with pIds "01,02" and qIds "04,05" sends "1230104,1230205".
        for(int i = 0;i<pIdStrs.length;i++){
            String pIdStr = pIdStrs[i];
            String qIdStr = qIdStrs[i];
            if(!TextUtils.isEmpty(pIdStr)) {
                if (TextUtils.isEmpty(url)) {
                    url = musicBean.getId() + pIdStr + qIdStr;
                } else {
                    url = url + "," + musicBean.getId() + pIdStr + qIdStr;
                }
            }
        }
        if(!TextUtils.isEmpty(url)){
         callBack = new ModelScoreCallback(musicBean,type,child,childType,position) {
            @Override
            public void onResponse(String response, int id) {
                // The sum of the returned counts is stored even after a failed or "2000" reply, as
                // 0, so the chain still reaches its last mode.
                RequestResult requestResult = new Gson().fromJson(response,new TypeToken<RequestResult<List<MusicBeanScoreGson>>>(){}.getType());
                double score = 0;
                if("0".equals(requestResult.ret)){
                    List<MusicBeanScoreGson> data = (List<MusicBeanScoreGson>)requestResult.data;
                    if(data != null){
                        for (MusicBeanScoreGson musicBeanScoreGson:data){
                            score = Utils.doubleSum(score , musicBeanScoreGson.getNum());
                        }
                    }
                }else if("2000".equals(requestResult.ret)){
                    dismissLoadingDialog();
                    repeatLogin();
                }
                callBack.musicBean.getScores().put(callBack.type+ "_" + callBack.childType,score);
                if(callBack.position == callBack.childTypes.length - 1){
                    dismissLoadingDialog();
                    expandChild(callBack.musicBean,parentPosition,NewClassActivity.this.childPosition);
                }else{
                    getModelScore(callBack.musicBean,callBack.type,callBack.childTypes , callBack.position+1);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
                L.t(getApplicationContext(),"获取分数出错",Gravity.CENTER);
                expandChild(musicBean,parentPosition,NewClassActivity.this.childPosition);
            }
        };
            YcGetBuild ycGetBuild = YcGetBuild.get().url("https://api.lesson-app.example/api_question/typecount");
            ycGetBuild.addParams("type",url);
            ycGetBuild.execute(callBack).Build();

        }else{
            dismissLoadingDialog();
            L.t(getApplicationContext(),"获取分数出错",Gravity.CENTER);
            expandChild(callBack.musicBean,parentPosition,this.childPosition);
        }

    }

    /**
     * Holds one chain step's state (lesson, type, current mode, whole mode list and index) so the
     * response handler knows where to continue; subclasses supply the handlers.
     */
    abstract class ModelScoreCallback implements InterfaceUtil.GetBuildListener{
        private MusicBean musicBean;
        private int type;
        private int childType;
        private int[] childTypes;
        private int position;

        ModelScoreCallback(MusicBean musicBean,int type,int childType,int[] childTypes,int position){
            this.musicBean = musicBean;
            this.type = type;
            this.childType = childType;
            this.childTypes = childTypes;
            this.position = position;
        }

    }

    /**
     * Total score from the application, or 0 when none exists.
     */
    private double getUserAllScore(){
        MusicApplication app = MusicApplication.the();
        if (app == null) return 0;
        return app.getUserAllScore();
    }

    /**
     * Sets the static state of QuestionGroupsDataHelper before a study screen opens. diff must
     * parse as an integer. The score under "parentType_1" is copied only when present, so an old
     * value can remain. With no "_3" score the capacity may grow; with one, only when both scores
     * are zero. Example: {"0_1":0.0,"0_3":12.5} gives false.
     */
    private void initAddType(MusicBean musicBean) {
        explainMusicBean = musicBean;
        QuestionGroupsDataHelper.classCapacity = Integer.valueOf(musicBean.diff);
        QuestionGroupsDataHelper.childType = childType;
        QuestionGroupsDataHelper.parentType = SentenceDataHelperUtil.getQuestionType(musicBean);
        if(musicBean.getScores() != null && musicBean.getScores().containsKey(parentType+"_1")){
            QuestionGroupsDataHelper.score = (Double) musicBean.getScores().get(parentType+"_1");
        }
        if(musicBean.getScores() == null || !musicBean.getScores().containsKey(parentType+"_3")){
            QuestionGroupsDataHelper.canAddUserCapacity = true;
        }else{
            QuestionGroupsDataHelper.studyScore = (Double) musicBean.getScores().get(parentType+"_3");
            QuestionGroupsDataHelper.canAddUserCapacity = QuestionGroupsDataHelper.score == 0 && QuestionGroupsDataHelper.studyScore == 0;
        }
    }

    private boolean payVip() {
        boolean isShow;
        // Only a non-VIP user, off tablets and with VIP sales on, sees the dialog; then it returns
        // true and the caller stops.
        if (Utils.getApplicationUserEntity() != null && "0".equals(Utils.getApplicationUserEntity().getIsvip())
                && !MusicApplication.isPad && MusicApplication.openVip) {
            if (payVipDialog == null) {
                payVipDialog = new NewPayVipDialog(this, new InterfaceUtil.VipPayListener() {
                    @Override
                    public void onVipPay(String price, String payTitle, String vipId) {
                        Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                        intent.putExtra("payTitle", payTitle);
                        intent.putExtra("payPrice", price);
                        intent.putExtra("vipId", vipId);
                        startActivityForResult(intent, 23);
                    }

                    @Override
                    public void onPhonePay(String price, String payTitle, List<String> vipIds) {
                        // Ids are joined with commas and the last comma cut, so at least one id is
                        // needed. Example: ["a","b"] gives "a,b".
                        String joined = "";
                        for (String vipId : vipIds) {
                            joined = joined + vipId + ",";
                        }
                        String vipId = joined.substring(0, joined.length() - 1);
                        Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                        intent.putExtra("payTitle", payTitle);
                        intent.putExtra("payPrice", price);
                        intent.putExtra("vipId", vipId);
                        intent.putExtra("payModel", 1);
                        startActivityForResult(intent, 23);
                    }
                });
            }
            payVipDialog.show();
            isShow = true;
        } else {
            isShow = false;
        }
        return isShow;
    }

    /**
     * First argument is the list loaded before, second the list just received. Each new lesson
     * takes the question model of the first old lesson with the same id, and that old lesson is
     * removed so it matches once.
     */
    private void initNewClassData(List<OnlineUtils> newOnlineUtils, List<OnlineUtils> onlineUtils) {
        boolean isChange = false;
        for (OnlineUtils newOnlineUtil:onlineUtils){
            for (MusicBean newMusicBean:newOnlineUtil.course){
                for (OnlineUtils onlineUtil:newOnlineUtils){
                    for (MusicBean musicBean:onlineUtil.course){
                        if(newMusicBean.getId().equals(musicBean.getId())){
                            newMusicBean.setQuestionModel(musicBean.getQuestionModel());
                            // Both loops break right after the remove, so the iterator over the
                            // changed list is never advanced again.
                            onlineUtil.course.remove(musicBean);
                            isChange = true;
                            break;
                        }
                    }
                    if(isChange){
                        isChange = false;
                        break;
                    }
                }
            }
        }
    }

    // Nothing to merge on the first load.
    private void initNewClassData(List<OnlineUtils> onlineUtils) {
    }

    /**
     * Failure callback of single-lesson downloads; nothing is done here.
     */
    @Override
    public void onError() {

    }

    /**
     * The helper returns [start type, pIds, qIds, titles]; the three lists are kept in fields for
     * the launch that follows.
     */
    private int getStartType(MusicBean musicBean,int type,int childType){
        List<Object> list = QuestionGroupsDataHelper.getStartType(musicBean,type,childType,nId,uId);
        pIds = (String)list.get(1);
        qIds = (String)list.get(2);
        titles = (String)list.get(3);
        return ((Integer)list.get(0));
    }

    /**
     * Modes whose scores are fetched for each question type, in request order; the last one ends
     * the chain. Types not listed get an empty array and are expanded without scores.
     */
    private int[] getChildScoreType(int type){
        switch (type){
            case 0:
                return new int[]{1,2,3,4,5};
            case 4:
                return new int[]{2,5};
            case 1:
            case 2:
            case 8:
                return new int[]{1,2,4,3,5};
            case 6:
                return new int[]{1,2,4,3};
            default:
                return new int[0];
        }
    }

    /**
     * Sets seven parallel groups, each title built from the same pid and qid pair as its position.
     */
    private void getCheckpointPIds(){
        pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + ","
                + Utils.getPIds()[1] + ","
                + Utils.getPIds()[0] + "," + Utils.getPIds()[0]+ "," + Utils.getPIds()[0];
        qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[1]
                + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0];
        titles = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[4], nId) + "," +
                Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[0], nId) + "," +
                Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[1], nId) + "," +
                Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[2], nId) + "," +
                Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[1], nId) + "," +
                Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[2], nId) + "," +
                Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0], nId);
    }

}
