/*
 * Runs a fill-in-the-blank exercise over a song's lyric sentences at one of three levels. Progress
 * is either resumed from what was saved per course, add type and user, or built from scratch by
 * downloading a lyric file and fetching distractor data from the server. Each sentence is a
 * SpotReadSentenceClozeUtil whose blanks are laid out as consecutive ViewPager pages, and
 * getClozeOption, getOptionPosition and getOptionNum convert between a page and a (sentence,
 * blank) pair. clozeOptionType picks which of the three parallel answer lists and submit/right
 * flags every method reads, and which level id scores are stored under. Submitting scores each
 * newly answered sentence and writes one ScoreEntity per blank; checkDataSubmit then moves on,
 * sends the learner back to wrong sentences, or opens the finish dialog. With addType 3 the screen
 * runs as a checkpoint mode that steps from easy to hard, keeping the passed level in
 * SharedPreferences.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.CustomClozeTitleAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.fragments.CustomClozeOptionFragment;
import com.alvonor.yctlw.gson.InterfereGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.CustomClozeUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceClozeUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.StudyTimeCountTool;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.GradeDialog;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.QuestionFinishDialog;
import com.alvonor.yctlw.views.SpotReadClozeSetDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Handles every button click itself through onClick, while myReceiver reacts to blank choices made
 * on the option pages and to level changes from the settings dialog.
 */
public class CustomClozeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * SharedPreferences file that stores the passed checkpoint level under the key
     * mId_addType_uId, read in onCreate and onDestroy and written by setClearanceNum.
     */
    private static final String SP = "CustomCloze_SP";
    /**
     * pId, qIds[sType] and one lIds entry are concatenated into score ids, the level prefix
     * returned by getLIdType and the GradeDialog query; with sType 0 the question id is qIds[0].
     */
    private static final String pId = "02";
    private static final int sType = 0;
    public static final String[] qIds = {"06"};
    /**
     * Action sent by sendSubmitBroadcast whenever answers are submitted or cleared, so any
     * receiver registered for it can refresh its state.
     */
    public static final String SUBMIT = "com.yctlw.ycwy.activitys.CustomClozeActivity.SUBMIT";
    /**
     * Indexed through initLIdPosition: level 2 (easy) uses "1", level 1 uses "2" and level 0
     * (hard) uses "3", matching the order of titles in initGradeDialog.
     */
    private static final String[] lIds = {"1", "2", "3"}; //三个级别
    private ImageButton back;
    private ListView listView;
    private ViewPagerSlide viewPager;
    private Button submit;//提交
    private Button cnLrcBt;//中文
    private Button enLrcBt;//英文
    private Button notesLrcBt;//笔记
    private Button newWordLrcBt;//生词
    private Button redoBt;//重做
    private Button setting;//速度设置
    private TextView titleTv;//歌名
    private Button error;//问题
    private DragFloatActionButton martScore;
    /**
     * Starts at -1 so the first initClozeOptionType call always sees a change and returns true;
     * afterwards 0, 1 and 2 are the levels that the setting button labels hard, medium and easy.
     */
    private int clozeOptionType = -1;
    private String uId;//用户Id
    private String tempUrl;//临时歌词的链接
    private String musicName;//歌名
    private String mId;//歌曲的Id
    private int addType;
    private List<SpotReadSentenceClozeUtil> clozeUtils;//歌词
    private MusicBean musicBean;
    private ArrayList<String> tempLrcBean;
    private String nId;
    private Animation animation;//动画
    /**
     * -1 means no subtitle button is active; onClick sets 0 for English, 1 for new words, 2 for
     * notes and 3 for Chinese, and initLrcBg highlights the matching button.
     */
    private int lrcType = -1;//字幕类型
    private LoadingDialog dialog;//对话框
    /**
     * Points given for each correctly filled blank, set by initClozeOptionType from the level and
     * nId and shown in the submit toast.
     */
    private double score = 0.0;//计分制
    private CustomClozeTitleAdapter clozeTitleAdapter;
    /**
     * Delay in milliseconds after a tap on a blank tag before the tap count is checked, so two
     * taps inside it count as a double tap.
     */
    private long clickTime = 400;//点击时间
    /**
     * Guards the submit button animation so it is started at most once per activity instance.
     */
    private boolean isFirst = true;
    /**
     * Total number of blanks over all sentences, which is also the page count of the ViewPager.
     */
    private int optionCount;//有多少给空
    private CustomClozeUtil customClozeUtil;
    /**
     * Chances left for the current sentence in checkpoint mode; submitQuestion lowers it on a
     * wrong answer and puts it back to 2 once the sentence passes or the last chance is spent.
     */
    private int errorNum = 2;//允许错误次数
    /**
     * Checkpoint level read from SP: 1, 2 and other values select easy, medium and hard in
     * initClozeOptionType, and 4 makes onCreate report that every level is passed.
     */
    private int clearanceNum;//关卡
    private MessageDialog wordMessageDialog5;//是否继续
    private MessageDialog initiativeDialog;//主动重新开始
    /**
     * Set when the learner chooses to correct wrong sentences in checkpoint mode; checkDataSubmit
     * then walks the wrong sentences instead of judging the pass rate.
     */
    private boolean isInitiative;//主动开始
    private MessageDialog lastCheckpointDialog;
    private QuestionFinishDialog questionFinishDialog;
    /**
     * Index of the last wrong sentence seen by checkDataSubmit outside initiative mode, -1 when
     * none.
     */
    private int errorEndPosition = -1;
    /**
     * Current ViewPager page, mirrored into customClozeUtil so the saved progress reopens on the
     * same blank.
     */
    private int selectViewPager;
    /**
     * Index of the wrong sentence being corrected, kept across checkDataSubmit calls and advanced
     * by getNextErrorPosition; -1 when none.
     */
    private int errorStartPosition = -1;
    private SpotReadClozeSetDialog spotReadClozeSetDialog;
    /**
     * Number of taps on a blank tag since the last delayed check in initData's tag listener.
     */
    private int clickNum;//点击次数
    private Handler clickHandler;
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.CustomClozeOptionFragment.CHOICE_OPTION")) {
                // Page index of the blank that was just answered, sent by the option fragment; a
                // missing extra reads as page 0.
                int position = intent.getIntExtra("position", 0);
                // In checkpoint mode the pager is not moved across a sentence boundary here; only
                // submitting moves the learner to the next sentence, through checkDataSubmit.
                if (isCheckpoint()) {
                    // getClozeOption returns 0 for a page past the end, so on the last page this
                    // compares the current sentence with sentence 0.
                    if (getClozeOption(selectViewPager) != getClozeOption(position + 1)) {
                        // While the current sentence is still unsubmitted, the submit button is
                        // animated once and the list highlight follows the answered blank; when it
                        // is already submitted nothing happens.
                        if (!initSubmitAndRight(clozeUtils.get(getClozeOption(selectViewPager)))[0]) {
                            if (isFirst) {
                                isFirst = false;
                                submit.startAnimation(animation);
                            }
                            clozeTitleAdapter.initPosition(getClozeOption(position), getOptionPosition(position));
                        }
                        return;
                    }
                }
                // Advances to the next blank; on the last page, e.g. position 4 with optionCount
                // 5, the pager stays put and only the title list highlight is updated.
                if (position + 1 < optionCount) {
                    viewPager.setCurrentItem(position + 1);
                } else {
                    clozeTitleAdapter.initPosition(getClozeOption(position), getOptionPosition(position));
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET")) {
                // Level switching is blocked in checkpoint mode because there the level comes from
                // clearanceNum.
                if (isCheckpoint()) {
                    L.t(getApplicationContext(), "闯关模式无法切换");
                    return;
                }
                // Only a real level change refreshes the list, subtitle buttons and pager, and the
                // learner is sent back to the first blank.
                if (initClozeOptionType()) {
                    clozeTitleAdapter.initSpotReadClozeSpeed(clozeOptionType);
                    initLrcBg();
                    viewPager.setCurrentItem(0);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_cloze);
        // All identifying extras come from the launching intent; addType falls back to 1 when
        // absent, and mId, addType and uId together key the saved progress and level.
        uId = getIntent().getStringExtra("uId");
        tempUrl = getIntent().getStringExtra("tempUrl");
        musicName = getIntent().getStringExtra("musicName");
        mId = getIntent().getStringExtra("mId");
        addType = getIntent().getIntExtra("addType", 1);
        nId = getIntent().getStringExtra("nId");
        musicBean = GsonUtils.getGsonMusicBean(getIntent().getStringExtra("musicBean"));
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loop_zoom_anim);
        initView();
        // The slide flag of the custom pager is set from the mode once here; it is not updated if
        // addType changes later.
        viewPager.setSlide(isCheckpoint());
        clickHandler = new Handler();
        titleTv.setText(musicName);
        // Passed level for this course, add type and user; it must be read before
        // initClozeOptionType because checkpoint mode derives the level from it.
        clearanceNum = SharedPreferencesUtil.getInt(getApplicationContext(), SP, mId + "_" + addType + "_" + uId);
        initClozeOptionType();
        // The loading dialog is shown before any loading starts and is dismissed in initData or on
        // the failure paths.
        initLoadingDialog();
        // The receiver is registered before the exercise is built so no choice or level broadcast
        // from the pages is missed; onDestroy unregisters it.
        registerMyReceiver();
        // Without a temporary lyric url there is nothing to build, so the activity closes right
        // after creation.
        if (TextUtils.isEmpty(tempUrl)) {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "没有临时歌词", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Saved progress for this course and add type; null means a fresh start that downloads
            // the lyrics.
            customClozeUtil = Utils.getCustomClozeUtil(getApplicationContext(), mId + "_" + addType, uId);
            // A stored level of 4 means every checkpoint level was passed, so the learner must
            // choose between restarting at level 1 and switching to free study.
            if (clearanceNum == 4) {
                MessageDialog dialog = new MessageDialog(this, "您已完成语法全部难度等级闯关", "提示", "自由学习", "重新闯关");
                dialog.setTouchOutside(false);
                dialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        // Restarting stores level 1 and recomputes the level, which becomes easy,
                        // before loading.
                        clearanceNum = 1;
                        setClearanceNum(clearanceNum);
                        initClozeOptionType();
                        initDataAll();
                    }

                    @Override
                    public void onCancelClick(int which) {
                        // Switching addType to 1 leaves checkpoint mode, so the saved progress for
                        // the free-study key is loaded instead.
                        addType = 1;
                        customClozeUtil = Utils.getCustomClozeUtil(getApplicationContext(), mId + "_" + addType, uId);
                        initClozeOptionType();
                        initDataAll();
                    }
                });
                dialog.show();
            } else {
                initDataAll();
            }
        }
        // Study time counting starts here and is stopped in onDestroy.
        StudyTimeCountTool.getInstance(getApplicationContext()).start();
    }

    /**
     * Chooses between resuming saved progress and starting fresh; it must run after
     * initClozeOptionType because the prompts are labelled by clozeOptionType.
     */
    private void initDataAll() {
        if (customClozeUtil != null) {
            if (wordMessageDialog5 == null) {
                // The label array is indexed by level, so 0 reads hard, 1 medium and 2 easy.
                String sure = isCheckpoint() ? "是否继续闯关语法-" + (new String[]{"难", "中", "易"})[clozeOptionType] : "是否继续学习";
                wordMessageDialog5 = new MessageDialog(this, sure, 1);
                wordMessageDialog5.setTouchOutside(false);
                wordMessageDialog5.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        // Resuming reuses the sentence list held by the saved progress, so answers
                        // and flags come back exactly as stored.
                        clozeUtils = customClozeUtil.getSpotReadSentenceClozeUtils();
                        initData();
                        wordMessageDialog5.dismiss();
                    }

                    @Override
                    public void onCancelClick(int which) {
                        // Declining wipes the saved progress, the stored scores for each qId and
                        // the course word list, then leaves for the word choice screen.
                        customClozeUtil = null;
                        Utils.setCustomClozeUtil(getApplicationContext(), null, mId + "_" + addType, uId);
                        for (String qId : qIds)
                            ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(pId, mId, sType, qId);
                        SharedPreferencesUtil.setCourseWordUtils(getApplicationContext(), null, uId, mId, addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                        StartIntentConfig.startToWordChoiceActivity(getApplicationContext(), musicBean, "3", uId, nId, addType);
                        finish();
                        wordMessageDialog5.dismiss();
                    }
                });
            }
            wordMessageDialog5.show();
        } else {
            // From the second checkpoint level onward the learner confirms the level before the
            // lyrics are downloaded; declining closes the activity.
            if (isCheckpoint() && clearanceNum != 1) {
                String sure = "本次闯关-" + (new String[]{"最高难度", "中等难度", "易"})[clozeOptionType];
                MessageDialog dialog = new MessageDialog(this, sure, "提示", "退出", "闯关");
                dialog.setTouchOutside(false);
                dialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        // The lyric file is saved under the user's lrc folder with a name built
                        // from the song name, the type name for lyric type 5 and mId.
                        downLrcFile(MusicUtil.getUserDir() + "lrc/", musicName + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
                    }

                    @Override
                    public void onCancelClick(int which) {
                        finish();
                    }
                });
                dialog.show();
            } else {
                // Free study and the first checkpoint level download the lyrics straight away.
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicName + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
            }
        }
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.custom_cloze_back);//返回
        listView = (ListView) findViewById(R.id.custom_cloze_list);//问题标题
        viewPager = (ViewPagerSlide) findViewById(R.id.custom_cloze_view_pager);//每条问题
        submit = (Button) findViewById(R.id.custom_cloze_submit);//提交
        cnLrcBt = (Button) findViewById(R.id.custom_cloze_translate);//中文
        enLrcBt = (Button) findViewById(R.id.custom_cloze_en);//英文
        notesLrcBt = (Button) findViewById(R.id.custom_cloze_notes);//笔记
        newWordLrcBt = (Button) findViewById(R.id.custom_cloze_new_word);//生词
        redoBt = (Button) findViewById(R.id.custom_cloze_redo);//重做
        setting = (Button) findViewById(R.id.custom_cloze_setting);//设置
        titleTv = (TextView) findViewById(R.id.custom_cloze_title);//歌名
        error = (Button) findViewById(R.id.custom_cloze_error);//问题
        martScore = (DragFloatActionButton) findViewById(R.id.custom_cloze_mart);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        cnLrcBt.setOnClickListener(this);
        enLrcBt.setOnClickListener(this);
        notesLrcBt.setOnClickListener(this);
        newWordLrcBt.setOnClickListener(this);
        redoBt.setOnClickListener(this);
        setting.setOnClickListener(this);
        error.setOnClickListener(this);
        martScore.setOnClickListener(this);
        // Long press resets every sentence at the current level, deletes this level's stored
        // scores, and announces the reset through the SUBMIT broadcast.
        redoBt.setOnLongClickListener(v -> {
            if (isCheckpoint()) {
                L.t(getApplicationContext(), "闯关模式不支持重做", 17);
                return false;
            }
            // 长按重做全部题目
            for (SpotReadSentenceClozeUtil clozeUtil : clozeUtils)
                initClozeUtil(clozeUtil);
            // When the current page already lies in sentence 0 the pager would not move, so the
            // list is refreshed directly instead.
            if (getClozeOption(selectViewPager) == 0) {
                clozeTitleAdapter.notifyDataSetChanged();
            } else {
                viewPager.setCurrentItem(0);
            }
            ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(pId, mId, lIds[initLIdPosition()], sType, qIds[0]);
            sendSubmitBroadcast();
            // Returning false leaves the long press unconsumed, so Android also delivers the
            // normal click on release, which runs redoQuestion for the current sentence.
            return false;
        });
    }

    /**
     * 初始化难度
     */
    private boolean initClozeOptionType() {
        // Starts from the level saved by the setting button; smart mode (addType 5) and checkpoint
        // mode override it.
        int type = Utils.getSpotReadClozeSpeed(getApplicationContext());
        // Smart mode compares the class capacity with the user's capacity: with capacity 80 and
        // class capacity 50, 50 is not above 80 but is above 40, so the level is 1. With no user
        // entity the saved level is kept.
        if (addType == 5) {
            UserEntity userEntity = Utils.getApplicationUserEntity();
            if (userEntity != null) {
                double capacity = MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity;
                if (QuestionGroupsDataHelper.classCapacity > capacity) {
                    type = 2;
                } else {
                    if (QuestionGroupsDataHelper.classCapacity > capacity / 2.0) {
                        type = 1;
                    } else {
                        type = 0;
                    }
                }
            }
        } else if (isCheckpoint()) {
            switch (clearanceNum) {
                case 1:
                    type = 2;
                    break;
                case 2:
                    type = 1;
                    break;
                default:
                    type = 0;
                    break;
            }
        }
        // Points per blank are lower when nId is empty, "0" or "18", e.g. 0.3 instead of 0.5 on
        // easy; a level outside 0 to 2 leaves score and label unchanged.
        switch (type) {
            case 2:
                if (TextUtils.isEmpty(nId) || "0".equals(nId) || "18".equals(nId)) {
                    score = 0.3;
                } else {
                    score = 0.5;
                }
                setting.setText("易");
                break;
            case 1:
                if (TextUtils.isEmpty(nId) || "0".equals(nId) || "18".equals(nId)) {
                    score = 0.5;
                } else {
                    score = 0.6;
                }
                setting.setText("中");
                break;
            case 0:
                if (TextUtils.isEmpty(nId) || "0".equals(nId) || "18".equals(nId)) {
                    score = 0.6;
                } else {
                    score = 0.7;
                }
                setting.setText("难");
                break;
        }
        // Returns true only when the level changed, which callers use to decide whether the screen
        // must be rebuilt for the new level.
        if (clozeOptionType != type) {
            clozeOptionType = type;
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // One listener serves all buttons, compared by identity with the fields bound in initView.
        if (v == back) {
            finish();
        } else if (v == submit) {
            submit.clearAnimation();
            submitQuestion();
        } else if (v == cnLrcBt) {
            if (isCheckpoint()) {
                L.t(getApplicationContext(), "闯关模式不支持切换字幕", 17);
                return;
            }
            // Each subtitle button toggles its own type: pressing Chinese sets 3, pressing it
            // again goes back to -1, and pressing another button switches directly to that
            // button's type.
            lrcType = lrcType != 3 ? 3 : -1;
            initLrcBg();
            clozeTitleAdapter.initLrcType(lrcType);
        } else if (v == enLrcBt) {
            if (isCheckpoint()) {
                L.t(getApplicationContext(), "闯关模式不支持切换字幕", 17);
                return;
            }
            lrcType = lrcType != 0 ? 0 : -1;
            initLrcBg();
            clozeTitleAdapter.initLrcType(lrcType);
        } else if (v == notesLrcBt) {
            if (isCheckpoint()) {
                L.t(getApplicationContext(), "闯关模式不支持切换字幕", 17);
                return;
            }
            lrcType = lrcType != 2 ? 2 : -1;
            initLrcBg();
            clozeTitleAdapter.initLrcType(lrcType);
        } else if (v == newWordLrcBt) {
            if (isCheckpoint()) {
                L.t(getApplicationContext(), "闯关模式不支持切换字幕", 17);
                return;
            }
            lrcType = lrcType != 1 ? 1 : -1;
            initLrcBg();
            clozeTitleAdapter.initLrcType(lrcType);
        } else if (redoBt == v) {
            if (isCheckpoint()) {
                L.t(getApplicationContext(), "闯关模式不支持重做", 17);
                return;
            }
            redoQuestion(getClozeOption(selectViewPager));
        } else if (v == setting) {
            if (isCheckpoint()) {
                L.t(getApplicationContext(), "闯关模式无法切换");
                return;
            }
            if (addType == 5) {
                L.t(getApplicationContext(), "智能模式无法切换");
                return;
            }
            // Cycles the level downward with wrap-around: 2 becomes 1, 1 becomes 0, and 0 becomes
            // 2.
            int type = 2;
            if (clozeOptionType > 0) {
                type = clozeOptionType - 1;
            }
            // Only the stored speed changes here; clozeOptionType itself is updated in
            // myReceiver's SPOT_READ_CLOZE_SET branch through initClozeOptionType.
            Utils.setSpotReadClozeSpeed(getApplicationContext(), type);
            if (spotReadClozeSetDialog == null)
                spotReadClozeSetDialog = new SpotReadClozeSetDialog(this);
            spotReadClozeSetDialog.sendWordSetBroadcast();
        } else if (v == error) {
            // Reports a problem by saving a screenshot of the window to the media store and
            // opening the image editor on it.
            Intent intent = new Intent(this, ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", "00:00.00");
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(this);
            // insertImage returns null when the image could not be stored; the editor is then not
            // opened.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            if (path == null) {
                return;
            }
            Uri screenShotPath = Uri.parse(path);
            intent.setData(screenShotPath);
            startActivity(intent);
        } else if (v == martScore) {
            initGradeDialog();
        }
    }

    /**
     * Shows the grade dialog for all three levels, each with optionCount blanks, and submits the
     * score at once; callers that want only the submission dismiss the returned dialog.
     */
    private GradeDialog initGradeDialog() {
        String[] titles = {"易", "中", "难"};
        String[] lI = {"1", "2", "3"};
        int[] optNum = new int[3];
        optNum[0] = optionCount;
        optNum[1] = optionCount;
        optNum[2] = optionCount;
        String[] pI = {"02", "02", "02"};
        String[] qI = {"06", "06", "06"};
        GradeDialog gradeDialog = new GradeDialog(this, titles, mId, pId, qI, lI, optNum, 0, uId, addType);
        gradeDialog.show();
        gradeDialog.submitScore(true);
        return gradeDialog;
    }

    /**
     * Clears the given sentence at the current level and moves to its first blank; the check uses
     * the current page, so when that page is a first blank only the list is refreshed.
     */
    private void redoQuestion(int position) {
        initClozeUtil(clozeUtils.get(position));
        if (getOptionPosition(selectViewPager) == 0) {
            clozeTitleAdapter.notifyDataSetChanged();
        } else {
            viewPager.setCurrentItem(getOptionNum(position, 0));
        }
        sendSubmitBroadcast();
    }

    /**
     * 提交
     */
    private void submitQuestion() {
        // sureNum counts correct blanks over this submission only, feeding the points toast below.
        sureNum = 0;
        switch (clozeOptionType) {
            case 2:
                // A sentence becomes submitted the first time any of its blanks holds text;
                // sentences that were already submitted, or have no text at all, are skipped and
                // not scored again.
                for (int i = 0; i < clozeUtils.size(); i++) {
                    SpotReadSentenceClozeUtil clozeUtil = clozeUtils.get(i);
                    boolean isSubmit = clozeUtil.isSubmit3();
                    if (!isSubmit) {
                        for (int j = 0; j < clozeUtil.getMyAnswers3().size(); j++) {
                            if (!TextUtils.isEmpty(clozeUtil.getMyAnswers3().get(j))) {
                                clozeUtil.setSubmit3(true);
                                break;
                            }
                        }
                    }
                    if (!isSubmit) {
                        if (clozeUtil.isSubmit3()) {
                            // Sentences submitted in this call are scored blank by blank and their
                            // right flag records whether every blank matched.
                            boolean isRight = initScoreEntity(clozeUtil.getMyAnswers3(), clozeUtil.getAnswers(), i, initLIdPosition());
                            clozeUtil.setRight3(isRight);
                        }
                    }
                }
                break;
            case 1:
                for (int i = 0; i < clozeUtils.size(); i++) {
                    SpotReadSentenceClozeUtil clozeUtil = clozeUtils.get(i);
                    boolean isSubmit = clozeUtil.isSubmit();
                    if (!isSubmit) {
                        for (int j = 0; j < clozeUtil.getMyAnswers().size(); j++) {
                            if (!TextUtils.isEmpty(clozeUtil.getMyAnswers().get(j))) {
                                clozeUtil.setSubmit(true);
                                break;
                            }
                        }
                    }
                    if (!isSubmit) {
                        if (clozeUtil.isSubmit()) {
                            boolean isRight = initScoreEntity(clozeUtil.getMyAnswers(), clozeUtil.getAnswers(), i, initLIdPosition());
                            clozeUtil.setRight(isRight);
                        }
                    }
                }
                break;
            case 0:
                for (int i = 0; i < clozeUtils.size(); i++) {
                    SpotReadSentenceClozeUtil clozeUtil = clozeUtils.get(i);
                    boolean isSubmit = clozeUtil.isSubmit2();
                    if (!isSubmit) {
                        for (int j = 0; j < clozeUtil.getMyAnswers2().size(); j++) {
                            if (!TextUtils.isEmpty(clozeUtil.getMyAnswers2().get(j))) {
                                clozeUtil.setSubmit2(true);
                                break;
                            }
                        }
                    }
                    if (!isSubmit) {
                        if (clozeUtil.isSubmit2()) {
                            boolean isRight = initScoreEntity(clozeUtil.getMyAnswers2(), clozeUtil.getAnswers(), i, initLIdPosition());
                            clozeUtil.setRight2(isRight);
                        }
                    }
                }
                break;
        }
        // The toast shows points as score times correct blanks, e.g. 4 correct blanks at 0.5 give
        // +2.0; nothing is shown when no blank was correct.
        if (sureNum != 0) {
            L.t(getApplicationContext(), "提交成功+" + Utils.mul(score, sureNum) + "分");
        }
        clozeTitleAdapter.notifyDataSetChanged();
        sendSubmitBroadcast();
        initLrcBg();
        // In checkpoint mode the current sentence gets two tries: a first wrong answer leaves one
        // chance and clears the sentence, a second one moves on anyway and restores both chances.
        if (isCheckpoint()) {
            boolean isRight = initSubmitAndRight(clozeUtils.get(getClozeOption(selectViewPager)))[1];
            if (isRight || errorNum == 1) {
                errorNum = 2;
                checkDataSubmit();
            } else {
                errorNum--;
                L.t(getApplicationContext(), "选错了,剩余" + errorNum + "次机会", 17);
                redoQuestion(getClozeOption(selectViewPager));
            }
        } else {
            checkDataSubmit();
        }
    }

    /**
     * Maps the level to an lIds index; a level outside 0 to 2 falls back to index 0.
     */
    private int initLIdPosition() {
        int position = 0;
        switch (clozeOptionType) {
            case 0:
                position = 2;
                break;
            case 1:
                position = 1;
                break;
            case 2:
                position = 0;
                break;
        }
        return position;
    }


    private int sureNum;
    private boolean isErrorTip = true;

    /**
     * Stores one ScoreEntity per blank of sentence index and returns true only if every blank
     * matches; an empty answer list returns true. answers needs at least as many entries as
     * myAnswers.
     */
    private boolean initScoreEntity(List<String> myAnswers, List<String> answers, int index, int lv) {
        // done stays true until the first mismatched blank, yet the loop continues so every
        // blank's score is rewritten.
        boolean done = true;
        for (int j = 0; j < myAnswers.size(); j++) {
            String myAnswer = myAnswers.get(j);
            String answer = answers.get(j);
            String lIdType = lIds[lv];
            // The blank's page number, passed through Utils.getThreeDigits, identifies it inside
            // the score id.
            String tid = Utils.getThreeDigits(getOptionNum(index, j));
            // Score id is mId, "02", "06", the level id, the blank part and a trailing "0"; with
            // lIds "2" the level part reads "2".
            String id = mId + pId + qIds[sType] + lIdType + tid + "0";
            // An existing entity for this id, user and add type is reused so resubmitting
            // overwrites the earlier score rather than adding a new row.
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getApplicationContext()).load(id, uId, addType);
            if (scoreEntity == null) {
                scoreEntity = ScoreDaoHelper.getInstance(getApplicationContext()).getScoreEntity(id, mId, pId,
                        qIds[sType], lIdType, tid, sType, getOptionNum(index, j), 0.0, addType, uId);
            }
            double score = 0;
            // Both answers are normalised by Utils.getTureAnswerString before comparing; a match
            // earns the full per-blank score and counts toward sureNum.
            if (Utils.getTureAnswerString(myAnswer, false).equals(Utils.getTureAnswerString(answer, false))) {
                score = this.score;
                sureNum++;
            } else {
                done = false;
            }
            // A wrong blank is stored with score 0, replacing any earlier correct score.
            scoreEntity.setScore(score);
            ScoreDaoHelper.getInstance(getApplicationContext()).insertOrReplace(scoreEntity);
        }
        return done;
    }

    /**
     * Resets one sentence at the current level: its submit flag is cleared and each blank becomes
     * an empty string, while the right flag is left as it was.
     */
    private void initClozeUtil(SpotReadSentenceClozeUtil clozeUtil) {
        List<String> myAnswers = null;
        switch (clozeOptionType) {
            case 0:
                myAnswers = clozeUtil.getMyAnswers2();
                clozeUtil.setSubmit2(false);
                break;
            case 1:
                myAnswers = clozeUtil.getMyAnswers();
                clozeUtil.setSubmit(false);
                break;
            case 2:
                myAnswers = clozeUtil.getMyAnswers3();
                clozeUtil.setSubmit3(false);
                break;
        }
        // A level outside 0 to 2 selects no list, so nothing is cleared.
        if (myAnswers != null) {
            for (int i = 0; i < myAnswers.size(); i++)
                myAnswers.set(i, "");
        }

    }

    /**
     * 初始化字幕背景颜色
     */
    private void initLrcBg() {
        // The subtitle buttons reflect the current sentence: a chosen subtitle is highlighted only
        // once that sentence is submitted at the current level.
        SpotReadSentenceClozeUtil clozeUtil = clozeUtils.get(getClozeOption(selectViewPager));
        boolean isSubmit = false;
        switch (clozeOptionType) {
            case 0:
                isSubmit = clozeUtil.isSubmit2();
                break;
            case 1:
                isSubmit = clozeUtil.isSubmit();
                break;
            case 2:
                isSubmit = clozeUtil.isSubmit3();
                break;
        }
        // main_round_bg with the background colour marks the active button, and white_round_bg
        // with colour A2 the inactive ones.
        if (isSubmit) {
            switch (lrcType) {
                case 1:
                    newWordLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                    newWordLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                    cnLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    cnLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    notesLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    notesLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    enLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    enLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    break;
                case 0:
                    enLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                    enLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                    cnLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    cnLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    notesLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    notesLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    newWordLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    newWordLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    break;
                case 3:
                    cnLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                    cnLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                    enLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    enLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    notesLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    notesLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    newWordLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    newWordLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    break;
                case 2:
                    notesLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                    notesLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                    cnLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    cnLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    enLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    enLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    newWordLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    newWordLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    break;
                default:
                    cnLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    cnLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    enLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    enLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    notesLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    notesLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    newWordLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                    newWordLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                    break;
            }
        } else {
            // Before submission all four buttons look inactive whatever lrcType holds.
            cnLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            cnLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
            enLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            enLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
            notesLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            notesLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
            newWordLrcBt.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            newWordLrcBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
        }
    }

    /**
     * 加载
     */
    private void initLoadingDialog() {
        // Modal loading dialog that cannot be cancelled by back or outside touches; the build
        // steps dismiss it when done.
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    /**
     * 下载临时歌词
     */
    private void downLrcFile(String dir, String name, String url) {
        // Downloads the temporary lyric file into dir under name; success continues to the
        // distractor request, failure closes the activity.
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(dir, name) {
                    @Override
                    public void onResponse(File response, int id) {
                        // The downloaded file is passed to LrcParser.encodeLrc and then read back
                        // from the same path, rebuilt in the local name that hides the parameter.
                        LrcParser.encodeLrc(dir + name);
                        String name = MusicUtil.getUserDir() + "lrc/" + musicName + LrcParser.getLrcTypeName(5) + mId + ".lrc";
                        // response.exists() tells the parser whether the file is present on disk.
                        tempLrcBean = LrcParser.getUserEditLrc(name, response.exists());
                        //去执行获取干扰项
                        getInterfereGson();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }


    /**
     * Fetches distractor data for the course and turns it, together with the downloaded lyrics,
     * into the sentence list that initData builds pages from.
     */
    private void getInterfereGson() {
        YcGetBuild
                .get()
                .url("https://api.learning.example/api_product/interfere")
                .addParams("courseid", mId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String data, int id) {
                        // The reply is read as a RequestResult carrying an InterfereGson, where
                        // ret "0" means success.
                        RequestResult<InterfereGson> result = new Gson().fromJson(data, new TypeToken<RequestResult<InterfereGson>>() {
                        }.getType());
                        if ("0".equals(result.ret)) {
                            InterfereGson problem = result.data;
                            // When the word choice type is 0, the stored course word list is
                            // passed to question building; otherwise null is passed.
                            int status = SharedPreferencesUtil.getWordChoiceType(getApplicationContext(), uId, mId, addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                            List wordUtils = null;
                            if (status == 0) {
                                wordUtils = SharedPreferencesUtil.getCourseWordUtils(getApplicationContext(), uId, mId, addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                            }
                            // Two question sets are built from the same lyrics, one with the
                            // stored type and an empty prefix, one with type 1 and the "0206"
                            // prefix, and then combined into sentences.
                            clozeUtils = LrcParser.getSpotReadSentenceClozeUtil(
                                    LrcParser.getSpotReadQuestions(tempLrcBean, problem, mId, 1, wordUtils, status, ""),
                                    LrcParser.getSpotReadQuestions(tempLrcBean, problem, mId, 1, wordUtils, 1, pId + qIds[sType]));
                            // An empty result closes the loading dialog and the activity without
                            // building any pages.
                            if (clozeUtils == null || clozeUtils.size() == 0) {
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), "后台格式错误,无法解析", Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                            // A new progress holder wraps the fresh sentences; it is what
                            // onDestroy and onSaveInstanceState persist.
                            customClozeUtil = new CustomClozeUtil();
                            customClozeUtil.setSpotReadSentenceClozeUtils(clozeUtils);
                            initData();
                        } else if (result.ret.equals("2000")) {
                            repeatLogin();
                        } else {
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure closes the loading dialog and the activity.
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .Build();
    }

    /**
     * 初始化Title
     */
    private void initData() {
        // Builds the title list and the pager from clozeUtils; it needs clozeUtils and
        // customClozeUtil set first and ends by dismissing the loading dialog.
        clozeTitleAdapter = new CustomClozeTitleAdapter(getApplicationContext(), clozeUtils, getClozeOption(0), getOptionPosition(0), clozeOptionType, lrcType, isCheckpoint());
        clozeTitleAdapter.setOnTagItemClickLisenter((position, position1) -> {
            // position1 -1 means the sentence itself was tapped, which jumps to its first blank
            // unless the learner is already in that sentence.
            if (position1 == -1) {
                if (position != getClozeOption(selectViewPager)) {
                    viewPager.setCurrentItem(getOptionNum(position, 0));
                }
            } else {
                // Every tap posts a check after clickTime; the first check to run clears all
                // pending ones and resets the count, so only the number of taps within that window
                // matters.
                clickNum++;
                // Example: taps at 0 and 200 ms leave clickNum 2 when the first check runs at 400
                // ms, so the blank is cleared; a single tap or three taps clear nothing.
                clickHandler.postDelayed(() -> {
                    if (clickNum == 2) {
                        List<String> myAnswers = null;
                        switch (clozeOptionType) {
                            case 0:
                                myAnswers = clozeUtils.get(position).getMyAnswers2();
                                clozeUtils.get(position).setSubmit2(false);
                                break;
                            case 1:
                                myAnswers = clozeUtils.get(position).getMyAnswers();
                                clozeUtils.get(position).setSubmit(false);
                                break;
                            case 2:
                                myAnswers = clozeUtils.get(position).getMyAnswers3();
                                clozeUtils.get(position).setSubmit3(false);
                                break;
                        }
                        // Clearing a blank also marks the sentence unsubmitted, and the size check
                        // keeps a tag index beyond the answer list from being written.
                        if (myAnswers != null && myAnswers.size() > position1) {
                            myAnswers.set(position1, "");
                            clozeTitleAdapter.notifyDataSetChanged();
                            sendSubmitBroadcast();
                        }
                    }
                    clickHandler.removeCallbacksAndMessages(null);
                    clickNum = 0;
                }, clickTime);
                // The tapped blank's page is selected at once, before the double-tap check runs.
                viewPager.setCurrentItem(getOptionNum(position, position1));
            }
        });
        listView.setAdapter(clozeTitleAdapter);
        // Row taps move to the sentence's first blank, except in checkpoint mode where free
        // navigation is blocked.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (isCheckpoint()) {
                L.t(getApplicationContext(), "闯关模式不支持点击");
                return;
            }
            if (position != getClozeOption(selectViewPager)) {
                viewPager.setCurrentItem(getOptionNum(position, 0));
            }
        });
        //ViewPager设置
        for (SpotReadSentenceClozeUtil clozeUtil : clozeUtils) {
            // One page per blank: sentences with 2, 0 and 3 blanks give 5 pages, and a sentence
            // without blanks gets no page.
            optionCount += clozeUtil.getAnswers().size();
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page fragment receives its page number, its blank index within the
                // sentence, the sentence, the page count, the add type and the checkpoint level.
                return CustomClozeOptionFragment.getInstance(position, getOptionPosition(position), clozeUtils.get(getClozeOption(position)), optionCount, addType, clearanceNum);
            }

            @Override
            public int getCount() {
                return optionCount;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                L.d("position=" + position + "---positionOffset=" + positionOffset + "---positionOffsetPixels=" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The selected page is recorded in the progress holder so it is saved with the
                // answers.
                selectViewPager = position;
                customClozeUtil.setSelectViewPager(selectViewPager);
                initLrcBg();
                // The list update is delayed by 300 ms after the page change before the highlight
                // and scroll position are adjusted.
                new Handler().postDelayed(() -> {
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    int lastVisiblePosition = listView.getLastVisiblePosition();
                    int index = getClozeOption(selectViewPager);
                    clozeTitleAdapter.initPosition(getClozeOption(selectViewPager), getOptionPosition(selectViewPager));
                    // 让选中的题目保持在列表可见范围内
                    if (index - 1 < firstVisiblePosition) {
                        if (firstVisiblePosition > 1) {
                            listView.setSelection(index - 1);
                        } else {
                            listView.setSelection(index);
                        }
                    } else if (index + 1 > lastVisiblePosition) {
                        if (lastVisiblePosition > 1) {
                            listView.setSelection(index - 1);
                        } else {
                            listView.setSelection(index);
                        }
                    }
                }, 300);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Reopens the saved page; a value of optionCount, stored when a level is finished, lies
        // past the last page and ViewPager clamps it to the last one.
        selectViewPager = customClozeUtil.getSelectViewPager();
        viewPager.setCurrentItem(selectViewPager);
        dialog.dismiss();
    }

    /**
     * Returns the blank index within its sentence for a page by counting blanks in order: with
     * blanks 2, 0, 3, page 3 is blank 1. Pages out of range give 0.
     */
    private int getOptionPosition(int position) {
        int option = 0;
        for (int i = 0; i < clozeUtils.size(); i++) {
            for (int j = 0; j < clozeUtils.get(i).getAnswers().size(); j++) {
                if (option == position) {
                    return j;
                }
                option++;
            }
        }
        return 0;
    }

    /**
     * Returns the sentence index for a page by the same counting: with blanks 2, 0, 3, page 1 is
     * sentence 0 and page 2 is sentence 2. Out of range gives 0.
     */
    private int getClozeOption(int index) {
        int option = 0;
        for (int i = 0; i < clozeUtils.size(); i++) {
            for (int j = 0; j < clozeUtils.get(i).getAnswers().size(); j++) {
                if (option == index) {
                    return i;
                }
                option++;
            }
        }
        return 0;
    }

    /**
     * Returns the page of a sentence's blank; out-of-range input gives page 0. With blanks 2, 0,
     * 3, getOptionNum(2, 1) returns 3.
     */
    private int getOptionNum(int clozeIndex, int optionIndex) {
        int option = 0;
        for (int i = 0; i < clozeUtils.size(); i++) {
            // A sentence without blanks is moved to the following sentence, so getOptionNum(1, 0)
            // returns page 2, the first blank of sentence 2.
            if (clozeIndex < clozeUtils.size() && clozeUtils.get(clozeIndex).getAnswers().size() == 0) {
                clozeIndex++;
            }
            for (int j = 0; j < clozeUtils.get(i).getAnswers().size(); j++) {
                if (clozeIndex == i && j == optionIndex) {
                    return option;
                }
                option++;
            }
        }
        return 0;
    }

    /**
     * Listens for blank choices from the option fragments and for the level set broadcast handled
     * in myReceiver.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.CustomClozeOptionFragment.CHOICE_OPTION");
        intentFilter.addAction("com.yctlw.ycwy.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET");
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        // Persists progress before the activity goes, then discards it if a level was passed
        // during this session.
        StudyTimeCountTool.getInstance(getApplicationContext()).stop();
        if (customClozeUtil != null) {
            Utils.setCustomClozeUtil(getApplicationContext(), customClozeUtil, mId + "_" + addType, uId);
        }
        // A stored level higher than the one loaded in onCreate means setClearanceNum advanced it,
        // so the saved progress and scores are cleared for the next level.
        int clearance = SharedPreferencesUtil.getInt(getApplicationContext(), SP, mId + "_" + addType + "_" + uId);
        if (clearance > clearanceNum) {
            Utils.setCustomClozeUtil(getApplicationContext(), null, mId + "_" + addType, uId);
            for (String qId : qIds)
                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(pId, mId, sType, qId);
        }
        // The receiver is unregistered before the grade dialog is built for its score submission.
        unregisterMyReceiver();
        // The grade dialog is created only for its score submission and closed right away.
        GradeDialog gradeDialog = initGradeDialog();
        gradeDialog.dismiss();
        gradeDialog.submitScore(true);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same progress as onDestroy, so answers survive when the system destroys the
        // activity.
        if (customClozeUtil != null) {
            Utils.setCustomClozeUtil(getApplicationContext(), customClozeUtil, mId + "_" + addType, uId);
        }
    }

    /**
     * 通知提交
     */
    private void sendSubmitBroadcast() {
        // Broadcasts the SUBMIT action without extras; receivers only learn that answer state
        // changed.
        Intent intent = new Intent();
        intent.setAction(SUBMIT);
        sendBroadcast(intent);
    }

    /**
     * 闯关
     */
    private boolean isCheckpoint() {
        // addType 3 marks checkpoint mode, which disables list taps, redo, subtitle and level
        // switching.
        return addType == 3;
    }

    private void checkDataSubmit() {
        // j counts right sentences and is used for the pass rate; allSubmitted turns false at the
        // first unsubmitted sentence.
        boolean allSubmitted = true;
        int j = 0;
        int firstWrong = -1;
        int i = 0;
        // Walks sentences in order and stops at the first one not yet submitted, leaving i at its
        // index. j counts right sentences and firstWrong holds the first wrong one in this pass.
        // errorStartPosition keeps the first wrong one across calls, and errorEndPosition the last
        // wrong one unless correcting in initiative mode.
        for (; i < clozeUtils.size(); i++) {
            SpotReadSentenceClozeUtil clozeUtil = clozeUtils.get(i);
            // A sentence without blanks is marked submitted and right at the current level, so it
            // never blocks progress and counts toward the pass rate.
            if (clozeUtil.getAnswers().size() == 0) {
                switch (clozeOptionType) {
                    case 0:
                        clozeUtil.setRight2(true);
                        clozeUtil.setSubmit2(true);
                        break;
                    case 1:
                        clozeUtil.setRight(true);
                        clozeUtil.setSubmit(true);
                        break;
                    default:
                        clozeUtil.setRight3(true);
                        clozeUtil.setSubmit3(true);
                        break;
                }
            }
            boolean[] initSubmit = initSubmitAndRight(clozeUtil);
            boolean isSubmit = initSubmit[0];
            boolean isRight = initSubmit[1];
            if (!isSubmit) {
                allSubmitted = false;
                break;
            } else {
                if (isRight) {
                    j++;
                } else {
                    if (errorStartPosition == -1) {
                        errorStartPosition = i;
                    }
                    if (firstWrong == -1)
                        firstWrong = i;
                    if (!isInitiative)
                        errorEndPosition = i;
                }
            }
        }
        //判断是否需要跳回去
        if (isInitiative) {
            // While correcting, the learner is sent to the next wrong or unsubmitted sentence
            // after errorStartPosition, which getNextErrorPosition updates, and that sentence is
            // cleared.
            if (errorEndPosition != getClozeOption(selectViewPager) && errorEndPosition != -1 && getClozeOption(selectViewPager) != clozeUtils.size()) {
                int position = getNextErrorPosition(errorStartPosition);
                viewPager.setCurrentItem(getOptionNum(position, 0));
                redoQuestion(errorStartPosition);
            } else {
                // Once correction reaches the last wrong sentence, initiative mode ends and the
                // check runs again once in normal mode.
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            }
        } else {
            // With every sentence submitted the pass rate decides the outcome; otherwise the
            // learner goes to the first unsubmitted sentence.
            if (allSubmitted) {
                // Integer pass rate of at least 60 percent: 6 right of 10 gives 60 and passes, 7
                // of 11 gives 63, and 5 of 10 gives 50 and fails.
                if (j != 0 && ((j * 100) / clozeUtils.size()) >= 60) {
                    //提示
                    //有哪些错
                    if (firstWrong == -1) {
                        // firstWrong -1 means every sentence is right, so the finish dialog opens
                        // without wrong sentences.
                        initQuestionDialog(1, firstWrong);
                    } else {
                        errorStartPosition = firstWrong;
                        initQuestionDialog(2, errorStartPosition);
                    }
                } else {
                    // Below the pass rate the learner must redo wrong sentences, starting from the
                    // first one.
                    int nI = getClozeOption(selectViewPager);
                    // The first time, or when the current sentence is at or past the last wrong
                    // one, the learner is sent back to the first wrong sentence with a warning
                    // toast.
                    if (isErrorTip || nI >= errorEndPosition || getClozeOption(selectViewPager) == clozeUtils.size()) {
                        L.t(getApplicationContext(), "错题较多,请重做错题");
                        errorStartPosition = firstWrong;
                        viewPager.setCurrentItem(getOptionNum(errorStartPosition, 0));
                        redoQuestion(errorStartPosition);
                        isErrorTip = false;
                    } else {
                        // Otherwise the learner moves to the next wrong or unsubmitted sentence
                        // after the one being corrected.
                        int position = getNextErrorPosition(errorStartPosition);
                        viewPager.setCurrentItem(getOptionNum(position, 0));
                        redoQuestion(errorStartPosition);
                    }
                }
            } else {
                // 跳到第一个未提交的题目
                viewPager.setCurrentItem(getOptionNum(i, 0));
            }
        }
    }

    /**
     * Builds once and shows a dialog for a passed level that still has wrong sentences; type is
     * the sentence index the modify action returns to.
     */
    private void initInitiativeDialog(int type) {
        if (initiativeDialog == null) {
            String def = "恭喜过关,但还有错题";
            initiativeDialog = new MessageDialog(this, def, "提示", "修改", "返回目录");
            initiativeDialog.setTouchOutside(false);
            initiativeDialog.setShowRank(true);
            initiativeDialog.setCanDismiss(false);
            initiativeDialog.setOnRankClickListener(new MessageDialog.OnRankClickListener() {
                @Override
                public void onSureClick() {
                    // Finishing records the page past the end as the saved page and advances the
                    // stored level before closing.
                    customClozeUtil.setSelectViewPager(optionCount);
                    initiativeDialog.dismiss();
                    setClearanceNum(clearanceNum + 1);
                    finish();
                }

                @Override
                public void onCancelClick(int type) {
                    initiativeDialog.dismiss();
                    // Choosing to modify enters initiative mode in checkpoint mode, then moves to
                    // and clears the sentence given as type.
                    if (isCheckpoint()) {
                        isInitiative = true;
                    } else {
                        for (SpotReadSentenceClozeUtil clozeUtil : clozeUtils) {
                            SpotReadSentenceClozeUtil selectedClozeUtil = clozeUtils.get(getClozeOption(selectViewPager));
                            boolean[] initSubmit = initSubmitAndRight(selectedClozeUtil);
                            boolean isRight = initSubmit[1];
                            boolean isSubmit = initSubmit[0];
                            if (isSubmit && !isRight) {
                                initClozeUtil(clozeUtil);
                            }
                        }
                    }
                    if (type != getClozeOption(selectViewPager)) {
                        viewPager.setCurrentItem(getOptionNum(type, 0));
                    }
                    redoQuestion(type);
                }

                @Override
                public void onRankClick() {
                    StartIntentConfig.startToSingleScoreActivity(CustomClozeActivity.this, mId, "", 3, 99);
                }
            });
        }
        // The type is set on each call because the dialog instance is reused.
        initiativeDialog.setType(type);
        initiativeDialog.show();
    }

    /**
     * Level prefix for the finish dialog, e.g. "02062" at level 1 or "02063" at level 0.
     */
    private String getLIdType() {
        String lIdType = lIds[initLIdPosition()];
        return pId + qIds[sType] + lIdType;
    }

    /**
     * Finds the first sentence after index that is unsubmitted or wrong, records it in
     * errorStartPosition and returns it; when none is left it returns index unchanged.
     */
    private int getNextErrorPosition(int index) {
        for (int i = index + 1; i < clozeUtils.size(); i++) {
            SpotReadSentenceClozeUtil clozeUtil = clozeUtils.get(i);
            boolean[] initSubmit = initSubmitAndRight(clozeUtil);
            boolean isSubmit = initSubmit[0];
            boolean isRight = initSubmit[1];
            if (!isSubmit || !isRight) {
                errorStartPosition = i;
                return i;
            }
        }
        return index;
    }

    /**
     * Returns {submitted, right} for the sentence at the current level; any level other than 0 or
     * 1 reads the level 2 flags.
     */
    private boolean[] initSubmitAndRight(SpotReadSentenceClozeUtil clozeUtil) {
        boolean[] initSubmit = new boolean[2];
        switch (clozeOptionType) {
            case 0:
                initSubmit[0] = clozeUtil.isSubmit2();
                initSubmit[1] = clozeUtil.isRight2();
                break;
            case 1:
                initSubmit[0] = clozeUtil.isSubmit();
                initSubmit[1] = clozeUtil.isRight();
                break;
            default:
                initSubmit[0] = clozeUtil.isSubmit3();
                initSubmit[1] = clozeUtil.isRight3();
                break;
        }
        return initSubmit;
    }

    /**
     * Builds once and shows the dialog for having passed every checkpoint level; it cannot be
     * dismissed from outside.
     */
    private void initLastPass() {
        if (lastCheckpointDialog == null) {
            lastCheckpointDialog = new MessageDialog(this, "所有的语法关卡已经通过", "恭喜", "排行榜", "返回目录");
            lastCheckpointDialog.setTouchOutside(false);
            lastCheckpointDialog.setCanDismiss(false);
            lastCheckpointDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    lastCheckpointDialog.dismiss();
                    // Saving the page past the end and advancing the stored level lets the next
                    // visit start beyond this level.
                    customClozeUtil.setSelectViewPager(optionCount);
                    setClearanceNum(clearanceNum + 1);
                    finish();
                }

                @Override
                public void onCancelClick(int which) {
                    // The grade dialog is shown only to submit scores, then the score screen
                    // opens.
                    initGradeDialog().dismiss();
                    StartIntentConfig.startToSingleScoreActivity(CustomClozeActivity.this, mId, "", 3, 99);
                }
            });
        }
        lastCheckpointDialog.show();
    }

    /**
     * Shows the finish dialog; type 1 means all sentences are right and type 2 that index is the
     * first wrong sentence.
     */
    private void initQuestionDialog(int type, int index) {
        if (questionFinishDialog == null) {
            questionFinishDialog = new QuestionFinishDialog(this, which -> {
                // which 0 leaves the exercise, advancing the level in checkpoint mode; 1 does
                // nothing; 2 opens the score screen after submitting scores; 3 starts correcting
                // wrong sentences.
                switch (which) {
                    case 0:
                        questionFinishDialog.dismiss();
                        if (isCheckpoint()) {
                            // Storing optionCount as the saved page marks the level as finished.
                            customClozeUtil.setSelectViewPager(optionCount);
                            setClearanceNum(clearanceNum + 1);
                        }
                        finish();
                        break;
                    case 1:
                        break;
                    case 2:
                        initGradeDialog().dismiss();
                        StartIntentConfig.startToSingleScoreActivity(CustomClozeActivity.this, mId, "", 3, 99);
                        break;
                    case 3:
                        // Correction needs the dialog's check state; outside checkpoint mode every
                        // submitted wrong sentence is cleared at the current level first.
                        if (questionFinishDialog.isCheck()) {
                            questionFinishDialog.dismiss();
                            if (isCheckpoint()) {
                                isInitiative = true;
                            } else {
                                for (SpotReadSentenceClozeUtil clozeUtil : clozeUtils) {
                                    boolean[] initSubmit = initSubmitAndRight(clozeUtil);
                                    boolean isRight = initSubmit[1];
                                    boolean isSubmit = initSubmit[0];
                                    if (isSubmit && !isRight) {
                                        initClozeUtil(clozeUtil);
                                    }
                                }
                            }
                            // The dialog's getType value is used as the sentence to move to and
                            // clear.
                            if (questionFinishDialog.getType() != getClozeOption(selectViewPager)) {
                                viewPager.setCurrentItem(getOptionNum(questionFinishDialog.getType(), 0));
                            }
                            redoQuestion(questionFinishDialog.getType());
                        } else {
                            L.t(getApplicationContext(), "没有错题可以修改");
                        }
                        break;
                }
            });
        }
        // The dialog is shown before its content is filled; the listener created once is reused
        // for later calls.
        questionFinishDialog.show();
        questionFinishDialog.showCancelBt2(true);
        questionFinishDialog.setErrorTvBg(type);
        // Type 2 adds the notice that wrong sentences remain.
        boolean hasWrong = type == 2;
        String message = "已完成全部空";
        if (hasWrong) {
            message += ",但还有错题";
        }
        questionFinishDialog.setDate(getLIdType(), index, hasWrong);
        questionFinishDialog.setMessage("", message);
    }

    /**
     * Writes the level only to SharedPreferences; the clearanceNum field keeps its value, which
     * lets onDestroy detect that a level was passed.
     */
    private void setClearanceNum(int clearanceNum) {
        SharedPreferencesUtil.setInt(getApplicationContext(), SP, mId + "_" + addType + "_" + uId, clearanceNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 17 with RESULT_OK and a type extra of 1 closes the open dialogs, marks the
        // level as finished and leaves the activity.
        if (requestCode == 17) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    int type = data.getIntExtra("type", 0);
                    if (type == 1) {
                        if (initiativeDialog != null) initiativeDialog.dismiss();
                        if (lastCheckpointDialog != null) lastCheckpointDialog.dismiss();
                        customClozeUtil.setSelectViewPager(optionCount);
                        finish();
                    }
                }
            }
        }
    }
}
