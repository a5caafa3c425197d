/*
 * Hosts a tabbed practice session for one course item. It reads comma-separated question ids from
 * its intent, makes sure the item's LRC files are downloaded, then builds one fragment per
 * question and shows them in a CommonTabLayout. Each question is keyed by pId+qId, and its working
 * state ("util") is restored from preferences, built from the parsed files, or fetched from the
 * server; a fetch suspends the build and its callback resumes it at resumeIndex. The bottom
 * buttons act on the current tab through pagePosition, mostly by sending broadcasts, and a
 * receiver reacts to broadcasts for sharing, scoring and redo state. In type 0 the utils are
 * written back to preferences on save and destroy, and a combined score is submitted on destroy.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.dao.WordUtilDao;
import com.alvonor.yctlw.entity.CantoQuestionEntity;
import com.alvonor.yctlw.entity.QuestionFillEntity;
import com.alvonor.yctlw.entity.RecommendQuestionEntity;
import com.alvonor.yctlw.entity.SentenceWordQuestionEntity;
import com.alvonor.yctlw.entity.WordQuestionEntity;
import com.alvonor.yctlw.fragments.CantoSSoundFragment;
import com.alvonor.yctlw.fragments.DictationEnChMateFragment;
import com.alvonor.yctlw.fragments.DictationFragment;
import com.alvonor.yctlw.fragments.RecommendQuestionFragment;
import com.alvonor.yctlw.fragments.SentenceOverallDictationFragment;
import com.alvonor.yctlw.fragments.SentenceOverallFillFragment;
import com.alvonor.yctlw.fragments.SentenceOverallReadFragment;
import com.alvonor.yctlw.fragments.SentenceOverallSortFragment;
import com.alvonor.yctlw.fragments.SentenceOverallWordFragment;
import com.alvonor.yctlw.fragments.WordSSoundFragment;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.DictateUtil;
import com.alvonor.yctlw.utils.DictationEnChMateUtil;
import com.alvonor.yctlw.utils.DictationUtil;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpQuestionUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.ReciteWordActivityConfig;
import com.alvonor.yctlw.utils.ReciteWordUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceOverallFillUtil;
import com.alvonor.yctlw.utils.SentenceOverallReadUtil;
import com.alvonor.yctlw.utils.SentenceOverallSortUtil;
import com.alvonor.yctlw.utils.SentenceOverallWordUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.GradeDialog;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;

import org.apache.commons.lang3.ArrayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends BaseActivity implements View.OnClickListener, DownLoaderLrcUtil.DownLoaderListener {

    /**
     * Static, so every instance shares it. It is reassigned from Utils.getLIds() in each onCreate,
     * passed to every fragment, and read at indices 0 to 2 as grade names.
     */
    private static String[] lIds;
    private String mId;
    private String musicTitle;
    private String newWordUrl, cnUrl, enUrl, notesUrl, tempUrl;
    /**
     * type 0 restores saved progress or builds it fresh, and allows grading. Other values load
     * stored wrong-answer data through the getError helpers of SentenceDataHelperUtil and
     * ReciteWordActivityConfig. jumpPosition is -1 when the intent carries none; otherwise it
     * becomes the start position of the 0201, 0202 and 0301 questions in type 0.
     */
    private int type, jumpPosition;
    private String musicPath;
    /**
     * These are the raw comma-joined intent extras. pIds, qIds and mTitles are their splits and
     * stay parallel: index i of each describes question i, and pIds[i] + qIds[i] is the key every
     * switch uses. For example, pIds "01,02" and qIds "05,01" give the keys "0105" and "0201".
     */
    private String pIdStrings, qIdStrings, titleStrings;
    private String[] pIds, qIds;
    private String[] mTitles;
    private String questionType;
    private ImageView play;
    private RelativeLayout sure;
    private ImageView set;
    private DragFloatActionButton mart;
    private ImageView error;
    private TextView explainTv;
    private LinearLayout bottomBg;
    private CommonTabLayout commonTabLayout;
    /**
     * Filled in question order by initUtilData and handed to the tab layout together with
     * mTabEntities. mTabEntities is only non-empty once a build pass has reached its end, and
     * onDestroy uses that as its signal.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Passed to every fragment and compared with the "model" extra of SUBMIT_SCORE broadcasts, so
     * only broadcasts carrying this value lead to a submit.
     */
    private int model = SendBroadcastUtil.models[0];
    /**
     * Index in pIds of the question that a pending network fetch belongs to. initUtilData resumes
     * from it, and the fetch failure callbacks remove the entry at it.
     */
    private int resumeIndex = 0;
    private DownLoaderLrcUtil downLoaderLrcUtil;
    private String uId;
    private NewWordDao newWordDao;
    private WordUtilDao wordUtilDao;
    /**
     * firstClickTime is 0 when no tap is pending; OnClick compares a new tap against it to detect
     * a double tap.
     */
    private boolean isDoubleClick;
    private long firstClickTime = 0;
    /**
     * Index of the selected tab, updated in onTabSelect. Every button handler reads pIds, qIds and
     * mTitles at this index, so it starts at 0, the first tab.
     */
    private int pagePosition;
    /**
     * Created and prepared in onCreate only when musicPath is not empty, so every use checks it
     * for null. onDestroy releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Server data for the question builders. Each list stays null until its fetch succeeds, and
     * initUtilData uses that null to decide whether a fetch is still needed. questionUtils,
     * questionUtils1 and cantoQuestionUtils hold the results for the pIds "0", "1" and any other
     * value passed to getQuestionUtils.
     */
    private List<WordQuestionEntity> wordQuestionEntities;
    private List<SentenceWordQuestionEntity> sentenceWordEnQuestionEntities;
    private List<SentenceWordQuestionEntity> sentenceWordChQuestionEntities;
    private List<QuestionUtils> questionUtils;
    private List<QuestionUtils> questionUtils1;
    private List<QuestionUtils> cantoQuestionUtils;
    /**
     * Full path of the parsed file with name index 0. It is set in initData and read by
     * initWordUtil when no word selection was passed in.
     */
    private String path;
    private GetNewWordHttps getNewWordHttps;
    /**
     * Files parsed by initData. Name indices 1, 2, 3, 0 and 5 map to notes, english, translate,
     * newWord and temp, the same indices initDown uses when saving each download.
     */
    private LrcBean notesWordLrcBean;
    private LrcBean englishWordLrcBean;
    private LrcBean translateWordLrcBean;
    private LrcBean newWordLrcBean;
    private LrcBean tempLrcBean;
    /**
     * Per-question working state. Each object is built or restored in initUtilData, is usually
     * handed to that question's fragment, is counted by the grade dialogs and is serialized by
     * saveData.
     */
    private SentenceOverallWordUtil sentenceOverallWordUtil;
    private SentenceOverallWordUtil sentenceOverallTrUtil;
    private static final int sType = 0;
    private ReciteWordUtil reciteWordUtil;
    private ReciteWordUtil readWordUtil;
    private DictationEnChMateUtil dictationEnChMateUtil;
    private DictationEnChMateUtil dictationChEnMateUtil;
    private DictationEnChMateUtil dictationEnMateUtil;
    private DictationUtil dictationUtil;
    private SentenceOverallSortUtil sentenceOverallSortUtil;
    private DictateUtil dictateUtil;
    private RecommendQuestionEntity recommendQuestionEntity;
    private SentenceOverallFillUtil sentenceOverallFillUtil;
    private SentenceOverallReadUtil sentenceOverallReadCnUtil;
    private SentenceOverallReadUtil sentenceOverallReadUtil;
    private QuestionFillEntity questionFillEntity;
    private CantoQuestionEntity cantoQuestionEntity;
    private ImageView questionState;
    private TextView errorQuestion;
    /**
     * Set by REDOORSURE broadcasts; decides whether the sure button sends a redo broadcast or a
     * sure broadcast.
     */
    private boolean isRedo;
    private OkhttpQuestionUtil okhttpQuestionUtil;
    /**
     * The pId that okhttpQuestionUtil was created for; a request for a different pId builds a new
     * helper.
     */
    private String questionUtilPId;

    private MessageDialog messageDialog;
    /**
     * Ids read by the explanation dialog's listener at click time, so reusing the single dialog
     * for another question only requires updating these.
     */
    private String explainPId, explainQId;
    /**
     * Settings mirrored from preferences by initDiffModel and toggled by the set button. sortModel
     * and evaluateModel cycle through 0, 1 and 2, and initGradeDialog uses evaluateModel as an
     * index into lIds.
     */
    private boolean dictateModel;
    private int evaluateModel;
    private boolean isDiffModel, isTest;
    private int sortModel;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        // Registered before the user check below, so onDestroy's unregisterReceiver always has a
        // matching registration, even when onCreate returns early.
        registerMyReceiver();
        lIds = Utils.getLIds();
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");
        tempUrl = getIntent().getStringExtra("tempUrl");
        type = getIntent().getIntExtra("type", 0);
        pIdStrings = getIntent().getStringExtra("pIds");
        // The "pIds", "qIds" and "titles" extras are required: split is called on them with no
        // null check, and their pieces must line up index by index.
        pIds = pIdStrings.split(",");
        qIdStrings = getIntent().getStringExtra("qIds");
        qIds = qIdStrings.split(",");
        titleStrings = getIntent().getStringExtra("titles");
        mTitles = titleStrings.split(",");
        questionType = getIntent().getStringExtra("questionType");
        jumpPosition = getIntent().getIntExtra("jumpPosition", -1);
        UserEntity userEntity = Utils.getApplicationUserEntity();
        // Returns before the player, the click listeners or any data are set up.
        if (userEntity == null) {
            return;
        }
        uId = userEntity.getUid();
        downLoaderLrcUtil = new DownLoaderLrcUtil();
        downLoaderLrcUtil.setDownLoaderListener(this);
        // An exception from preparing the player, setting up the views, or starting the download
        // or build lands in the catch below, which shows a toast and closes the activity.
        try {
            if (!TextUtils.isEmpty(musicPath)) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(musicPath);
                // prepare() is synchronous, so the player is ready before any fragment receives
                // it.
                mediaPlayer.prepare();
            }
            initView();
            // In type 0, saved progress may exist, and checkRecommendData decides whether to ask
            // the user to continue it. Other types skip the download chain and parse the files
            // already on disk.
            if (type == 0) {
                if (SentenceDataHelperUtil.checkRecommendData(getApplicationContext(), pIds, qIds, uId, mId)) {
                    MessageDialog dialog = new MessageDialog(this, "是否继续学习", 0);
                    dialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            // The loading dialog field is qualified because the local
                            // MessageDialog, also named dialog, hides it inside this listener.
                            if (RecommendActivity.this.dialog == null) {
                                initLoadingDialog();
                            }
                            initDown();
                        }

                        @Override
                        public void onCancelClick(int type) {
                            String dir = MusicUtil.getUserDir() + "/lrc";
                            Utils.RecursionDeleteFile(new File(dir), false);
                            for (int i = 0; i < pIds.length; i++) {
                                SharedPreferencesUtil.setRecommendUtil(getApplicationContext(), pIds[i], qIds[i], uId, mId, null);
                            }
                            // This is a substring test on the raw comma-joined string. When it
                            // matches, the cached word list is cleared and the flow moves to the
                            // word choice screen instead of building here.
                            if (pIdStrings.contains("01")) {
                                SharedPreferencesUtil.setRecommendWordUtils(getApplicationContext(), uId, mId, null);
                                StartIntentConfig.startToWordChoiceActivity(getApplicationContext(), mId, musicTitle, musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl, questionType, pIdStrings, qIdStrings, titleStrings, uId, "0", 1, 0);
                                // Emptying pIds makes saveData and initGradeDialog do nothing
                                // during teardown, so the progress cleared above is not written
                                // back.
                                pIds = new String[]{};
                                finish();
                                return;
                            }
                            if (RecommendActivity.this.dialog == null) {
                                initLoadingDialog();
                            }
                            initDown();
                        }
                    });
                    dialog.show();
                } else {
                    if (this.dialog == null) {
                        initLoadingDialog();
                    }
                    initDown();
                }
            } else {
                if (this.dialog == null) {
                    initLoadingDialog();
                }
                initData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "初始化播放器失败,请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Progress is persisted only in type 0; sessions of other types are never written back.
        if (type == 0) {
            saveData();
        }
    }

    private void initView() {
        commonTabLayout = findViewById(R.id.recommend_common_table);
        play = findViewById(R.id.recommend_play_word);
        sure = findViewById(R.id.recommend_sure);
        set = findViewById(R.id.recommend_set);
        mart = findViewById(R.id.recommend_mart);
        error = findViewById(R.id.recommend_original);
        explainTv = findViewById(R.id.recommend_explain);
        bottomBg = findViewById(R.id.recommend_bottom);
        errorQuestion = findViewById(R.id.recommend_error_question);
        questionState = findViewById(R.id.recommend_question_state);
        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        mart.setOnClickListener(this);
        error.setOnClickListener(this);
        errorQuestion.setOnClickListener(this);
        explainTv.setOnClickListener(this);
        // On completion the player is rewound to 0 and paused, so it stays in a paused state and
        // the next start begins at the top.
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.seekTo(0);
                    mp.pause();
                }
            });
        }
    }

    private void initDown() {
        // Starts at most one download per call, and checkLrcDown picks which file. onComplete
        // calls this method again after each file, so the files arrive one at a time until the
        // state is -1 and initData runs. A state outside 0, 1, 2, 3 and 5 starts neither a
        // download nor the build.
        int state = LrcParser.checkLrcDown(musicTitle, mId);
        if (state == -1) {
            initData();
        } else {
            switch (state) {
                case 0:
                    // The third argument of getLrcName matches the index initData parses. For
                    // example, state 1 saves notesUrl under index 1, which later becomes
                    // notesWordLrcBean.
                    downLoaderLrcUtil.downLrcFile(LrcParser.getLrcDir(), LrcParser.getLrcName(musicTitle, mId, 0), newWordUrl);
                    break;
                case 1:
                    downLoaderLrcUtil.downLrcFile(LrcParser.getLrcDir(), LrcParser.getLrcName(musicTitle, mId, 1), notesUrl);
                    break;
                case 2:
                    downLoaderLrcUtil.downLrcFile(LrcParser.getLrcDir(), LrcParser.getLrcName(musicTitle, mId, 2), enUrl);
                    break;
                case 3:
                    downLoaderLrcUtil.downLrcFile(LrcParser.getLrcDir(), LrcParser.getLrcName(musicTitle, mId, 3), cnUrl);
                    break;
                case 5:
                    downLoaderLrcUtil.downLrcFile(LrcParser.getLrcDir(), LrcParser.getLrcName(musicTitle, mId, 5), tempUrl);
                    break;
                default:
                    break;
            }
        }
    }

    private void initData() {
        // Parses the five files by name index. For each one, the flag passed on is whether a
        // sibling file with ".tmp" appended exists. The method ends by starting the question
        // build.
        String notesWordPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 1);
        String englishWordPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 2);
        String translateWordPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 3);
        path = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 0);
        String tempPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 5);
        // These File objects serve only as existence flags; the ".tmp" siblings are not opened
        // here.
        File notesFile = new File(notesWordPath + ".tmp");
        File englishFile = new File(englishWordPath + ".tmp");
        File chineseFile = new File(translateWordPath + ".tmp");
        File newWordFile = new File(path + ".tmp");
        File templateFile = new File(tempPath + ".tmp");
        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, notesFile.exists(), "3");
        englishWordLrcBean = LrcParser.parserLrcFromFile(englishWordPath, englishFile.exists(), "3");
        translateWordLrcBean = LrcParser.parserLrcFromFile(translateWordPath, chineseFile.exists(), "3");
        newWordLrcBean = LrcParser.parserLrcFromFile(path, newWordFile.exists(), "3");
        tempLrcBean = LrcParser.parserLrcFromFile(tempPath, templateFile.exists(), "temp");
        initUtilData();
    }

    private void initLoadingDialog() {
        // It cannot be cancelled by back or by an outside touch, so it stays up until initUtilData
        // reaches its end or a fetch failure dismisses it.
        dialog = new LoadingDialog.Builder(this)
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    /**
     * The dialog and its listener are created on the first call only; every call records the pId
     * and qId that the listener uses. Confirm opens the explanation screen and cancel
     * opens the video explanation for those ids.
     */
    private void initMessageDialog(final String pId, final String qId) {
        explainPId = pId;
        explainQId = qId;
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this, "请选择说明类型", "说明", "视频说明", "文字说明");
            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    StartIntentConfig.startToExplainActivity(RecommendActivity.this, uId, explainPId, explainQId);
                }

                @Override
                public void onCancelClick(int type) {
                    StartIntentConfig.startToVideoExplainActivity(getApplicationContext(), SentenceDataHelperUtil.getExplain(explainPId, explainQId));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch except play and sure reads the current question key from pIds and qIds at
        // pagePosition.
        if (v == play) {
            OnClick();
        } else if (v == sure) {
            // isRedo mirrors the last REDOORSURE broadcast, so the same button either asks the
            // current page to redo or to confirm.
            if (isRedo) {
                SendBroadcastUtil.sendRedoBroadcast(getApplicationContext(), pagePosition, type);
            } else {
                SendBroadcastUtil.sendSureBroadcast(getApplicationContext(), pagePosition, type);
            }
        } else if (v == set) {
            // Each toggle is saved to preferences and then announced by a broadcast. Keys without
            // a setting fall through to the icon refresh only.
            switch (pIds[pagePosition] + qIds[pagePosition]) {
                case "0201":
                case "0202":
                    isDiffModel = !isDiffModel;
                    Utils.setSentenceDifficultModel(getApplicationContext(), isDiffModel);
                    SendBroadcastUtil.sendSentenceSetBroadcast(getApplicationContext());
                    break;
                case "0301":
                    isTest = !isTest;
                    SharedPreferencesUtil.setQuestionTestModel(getApplicationContext(), uId, isTest);
                    SendBroadcastUtil.sendQuestionTestBroadcast(getApplicationContext());
                    break;
                case "0203":
                    // Cycles 0 to 1 to 2 and back to 0, and any value above 2 also resets to 0.
                    // For example, 2 becomes 0 and the toast for mode 0 is shown.
                    sortModel = sortModel >= 2 ? 0 : sortModel + 1;
                    if (sortModel == 1) {
                        Toast.makeText(getApplicationContext(), "听后再选", Toast.LENGTH_SHORT).show();
                    } else if (sortModel == 0) {
                        Toast.makeText(getApplicationContext(), "边听边选", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "听后再选,重听清零", Toast.LENGTH_SHORT).show();
                    }
                    Utils.setSortDifficultModel(getApplicationContext(), sortModel);
                    SendBroadcastUtil.sendSentenceSortSetBroadcast(getApplicationContext());
                    break;
                case "0205":
                    dictateModel = !dictateModel;
                    if (dictateModel) {
                        Toast.makeText(getApplicationContext(), "填对前三个字母即可显示完整单词", Toast.LENGTH_SHORT).show();
                    }
                    Utils.setDictateDifficultModel(getApplicationContext(), dictateModel);
                    SendBroadcastUtil.sendDictationSetBroadcast(getApplicationContext());
                    break;
                case "0212":
                    // Cycles 0, 1, 2 and back to 0, keeping the value within 0 to 2 for its use as
                    // an lIds index in initGradeDialog.
                    evaluateModel = evaluateModel == 2 ? 0 : evaluateModel + 1;
                    SharedPreferencesUtil.setSentenceEvaluateModel(getApplicationContext(), uId, evaluateModel);
                    SendBroadcastUtil.sendSentenceEvaluateSetBroadcast(getApplicationContext());
                    break;
                default:
                    break;
            }
            initSetBg();
        } else if (v == mart) {
            // Grading is refused in test mode and in every type other than 0.
            if (isTest) {
                Toast.makeText(getApplicationContext(), "考试模式下,无法评分", Toast.LENGTH_SHORT).show();
                return;
            }
            if (type != 0) {
                Toast.makeText(getApplicationContext(), "错题模式下,无法评分", Toast.LENGTH_SHORT).show();
                return;
            }
            initPIdGradeDialog();
        } else if (v == error) {
            switch (pIds[pagePosition] + qIds[pagePosition]) {
                case "0201":
                case "0202":
                    initMessageDialog(pIds[pagePosition], qIds[pagePosition]);
                    messageDialog.show();
                    break;
                case "0301":
                    // The original text opens only after every question in the set has been
                    // submitted; a single unsubmitted question aborts with a toast.
                    for (QuestionUtils questionUtil : recommendQuestionEntity.getQuestionUtils()) {
                        if (!questionUtil.isSubmit()) {
                            Toast.makeText(getApplicationContext(), "题未做完,无法查看原文", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (isTest) {
                        Toast.makeText(getApplicationContext(), "考试模式下,无法查看原文", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The tips flag chooses between the explanation screen, opened with ids
                        // "-1" and "01", and the spot-read screen.
                        if (SharedPreferencesUtil.getTips(getApplicationContext(), uId, "ExplainActivity-101")) {
                            StartIntentConfig.startToExplainActivity(RecommendActivity.this, uId, "-1", "01");
                        } else {
                            StartIntentConfig.startToSpotReadActivity(getApplicationContext(), mId, musicTitle, musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl, questionType);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Reached for every key unless the 0301 checks above returned early. Playback is
            // paused and a stop broadcast is sent for the current tab.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                SendBroadcastUtil.sendPlayStopMusic(getApplicationContext(), pagePosition);
            }
        } else if (v == explainTv) {
            // Opens the video explanation for these sentence keys; other keys do nothing.
            switch (pIds[pagePosition] + qIds[pagePosition]) {
                case "0201":
                case "0202":
                case "0205":
                case "0203":
                case "0211":
                case "0212":
                case "0213":
                    StartIntentConfig.startToVideoExplainActivity(getApplicationContext(), SentenceDataHelperUtil.getExplain(pIds[pagePosition], qIds[pagePosition]));
                default:
                    break;
            }
        } else if (v == errorQuestion) {
            // Only type 1 is refused here; other non-zero types go on to the lookups below.
            if (type == 1) {
                Toast.makeText(getApplicationContext(), "您已经处于错题里了", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each lookup reads the stored wrong-answer data for the current key and shows a toast
            // when none exists.
            switch (pIds[pagePosition] + qIds[pagePosition]) {
                case "0201":
                case "0202":
                    if (SentenceDataHelperUtil.getErrorSentenceOverallWordUtil(getApplicationContext(), pIds[pagePosition] + qIds[pagePosition], uId, mId) == null) {
                        Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "0203":
                    if (SentenceDataHelperUtil.getSentenceSortUtil(getApplicationContext(), String.valueOf(pIds[pagePosition] + qIds[pagePosition]), uId, mId) == null) {
                        Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case "0301":
                    if (SentenceDataHelperUtil.getErrorRecommendQuestionEntity(getApplicationContext(), pIds[pagePosition] + qIds[pagePosition], uId, mId) == null) {
                        Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case "0205":
                    if (SentenceDataHelperUtil.getErrorDictateUtil(getApplicationContext(), uId, pIds[pagePosition] + qIds[pagePosition], mId) == null) {
                        Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case "0211":
                    if (SentenceDataHelperUtil.getErrorSentenceOverallFillUtil(getApplicationContext(), uId, pIds[pagePosition] + qIds[pagePosition], mId) == null) {
                        Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case "0212":
                    if (SentenceDataHelperUtil.getErrorSentenceOverallReadUtil(getApplicationContext(), uId, pIds[pagePosition] + qIds[pagePosition], mId) == null) {
                        Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case "0213":
                    if (SentenceDataHelperUtil.getErrorSentenceOverallReadUtil(getApplicationContext(), uId, pIds[pagePosition] + qIds[pagePosition], mId) == null) {
                        Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case "0302":
                    if (SentenceDataHelperUtil.getErrorQuestionFillEntity(getApplicationContext(), uId, pIds[pagePosition] + qIds[pagePosition], mId) == null) {
                        Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void OnClick() {
        // Two taps closer than 200 ms play with playModel true. A single tap waits 200 ms on the
        // main thread and then plays with playModel false, unless a second tap arrived
        // meanwhile. For example, taps at 0 ms and 150 ms give one double-tap play; a tap at 0 ms
        // alone plays once at about 200 ms.
        if (firstClickTime > 0 && System.currentTimeMillis() - firstClickTime < 200) {
            playOnClick(true, 1);
            firstClickTime = 0;
            isDoubleClick = true;
        } else {
            final long clickTime = System.currentTimeMillis();
            firstClickTime = clickTime;
            isDoubleClick = false;
            // The delayed task resets firstClickTime unless a later tap replaced it, so a tap after
            // the window always starts a new sequence. The play broadcast for a single tap is sent
            // from this task.
            play.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (firstClickTime == clickTime) {
                        firstClickTime = 0;
                        if (!isDoubleClick) {
                            playOnClick(false, 1);
                        }
                    }
                }
            }, 200);
        }
    }

    private void playOnClick(boolean playModel, int rType) {
        // No audio is played here. The request goes out as a broadcast carrying the current tab
        // index and the activity's type; taps send rType 1 and tab changes send 0.
        SendBroadcastUtil.sendPlayBroadcast(getApplicationContext(), rType, playModel, pagePosition, type);
    }

    private List<WordUtil> initWordUtil() {
        // Source priority: a non-empty "selectJson" word selection from the intent, otherwise the
        // words parsed from the file at path. The result is cached in preferences, so later word
        // questions read it back through getRecommendWordUtils instead of rebuilding it.
        List<WordUtil> wordUtils;
        List<CourseWordUtil> courseWordUtils = GsonUtils.stringToListBean(getIntent().getStringExtra("selectJson"), CourseWordUtil.class);
        // A null or empty parse result falls back to the file, so initData must have set path
        // before this runs.
        if (courseWordUtils != null && courseWordUtils.size() > 0) {
            wordUtils = LrcParser.getWordUtils(mId, courseWordUtils, 1);
        } else {
            wordUtils = LrcParser.getWordUtils(path, mId);
        }
        SharedPreferencesUtil.setRecommendWordUtils(getApplicationContext(), uId, mId, wordUtils);
        return wordUtils;
    }

    private void initWordDao() {
        // When MusicApplication.the() returns null, both DAOs stay null and are passed to the word
        // fragments that way. The null check at the call sites tries again on the next word
        // question.
        MusicApplication application = MusicApplication.the();
        if (application == null) {
            return;
        }
        wordUtilDao = application.getDaoSession().getWordUtilDao();
        newWordDao = application.getDaoSession().getNewWordDao();
    }

    // Builds one fragment per question; when data is missing it is fetched and building resumes from index resumeIndex.
    private void initUtilData() {
        // Indices below resumeIndex already have their fragment in mFragments from an earlier pass. A pass
        // that stops for a network fetch stores its index in resumeIndex, and the fetch callback calls this
        // method again, so that question is built once its data has arrived. When a fetch fails,
        // the callback drops that question from pIds, qIds and mTitles first, so it gets neither a
        // fragment nor a tab, and the next pass starts with the question after it.
        for (int i = resumeIndex; i < pIds.length; i++) {
            // Saved JSON for this question. When it is empty, nothing was saved or the entry was
            // cleared, and the question is built fresh.
            String utilData = SharedPreferencesUtil.getRecommendUtil(getApplicationContext(), pIds[i], qIds[i], uId, mId);
            switch (pIds[i] + qIds[i]) {
                case "0201":
                    // In type 0 the sentence word questions are restored or built; other types
                    // take the stored wrong-answer set, which needs no fetch.
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            if (sentenceWordEnQuestionEntities == null) {
                                resumeIndex = i;
                                // "02011" sends the result to the English list in the success
                                // callback; 0202 below requests "02021" for the other list.
                                getSentenceWordQuestions("02011");
                                return;
                            }
                            sentenceOverallWordUtil = SentenceDataHelperUtil.getWordSentenceOverallWordUtil(englishWordLrcBean, translateWordLrcBean, sentenceWordEnQuestionEntities);
                        } else {
                            sentenceOverallWordUtil = GsonUtils.stringToBean(utilData, SentenceOverallWordUtil.class);
                            // Restored objects come from JSON, and initSentenceQuestionUtilTId is
                            // run on their question list before use, as for the other restored
                            // types.
                            SentenceDataHelperUtil.initSentenceQuestionUtilTId(sentenceOverallWordUtil.getSentenceQuestionUtils());
                        }
                        // A jumpPosition from the intent overrides the position, whether the state
                        // was saved or fresh.
                        if (jumpPosition != -1) {
                            sentenceOverallWordUtil.setPosition(jumpPosition);
                        }
                    } else {
                        sentenceOverallWordUtil = SentenceDataHelperUtil.getErrorSentenceOverallWordUtil(getApplicationContext(), pIds[i] + qIds[i], uId, mId);
                    }
                    mFragments.add(SentenceOverallWordFragment.getInstance(0, i, mediaPlayer, sentenceOverallWordUtil, musicTitle, mId, type, pIds[i], qIds[i], lIds, 0, model));
                    break;
                case "0301":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            // The fetch happens only when questionType contains "0" and the list
                            // has not yet arrived.
                            if ((questionType.contains("0") && questionUtils == null)) {
                                resumeIndex = i;
                                getQuestionUtils("0");
                                return;
                            }
                            recommendQuestionEntity = SentenceDataHelperUtil.getRecommendQuestionEntity(questionUtils);
                        } else {
                            recommendQuestionEntity = GsonUtils.stringToBean(utilData, RecommendQuestionEntity.class);
                            SentenceDataHelperUtil.initQuestionUtilTId(recommendQuestionEntity.getQuestionUtils());
                        }
                        if (jumpPosition != -1) {
                            recommendQuestionEntity.setPosition(jumpPosition);
                        }
                    } else {
                        recommendQuestionEntity = SentenceDataHelperUtil.getErrorRecommendQuestionEntity(getApplicationContext(), pIds[i] + qIds[i], uId, mId);
                    }
                    mFragments.add(RecommendQuestionFragment.getInstance(2, i, uId, mediaPlayer, englishWordLrcBean, recommendQuestionEntity, musicTitle, mId, type, pIds[i], qIds[i], lIds, 0, model));
                    break;
                case "0105":
                    // Recite and read questions have no type branch, so every mode builds them the
                    // same way from the cached word list.
                    if (TextUtils.isEmpty(utilData)) {
                        List<WordUtil> wordUtils = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
                        if (wordUtils == null) {
                            wordUtils = initWordUtil();
                        }
                        reciteWordUtil = ReciteWordActivityConfig.initReciteWordUtil(wordUtils);
                    } else {
                        reciteWordUtil = GsonUtils.stringToBean(utilData, ReciteWordUtil.class);
                        // A restored object without its word list is treated as stale. The entry
                        // is cleared and this method re-enters at the same index to rebuild it,
                        // then returns so the remaining questions are not processed a second time
                        // by this loop.
                        if (reciteWordUtil.getWordUtils() == null) {
                            SharedPreferencesUtil.setRecommendUtil(getApplicationContext(), pIds[i], qIds[i], uId, mId, null);
                            resumeIndex = i;
                            initUtilData();
                            return;
                        }
                    }
                    if (wordUtilDao == null) {
                        // The DAOs are looked up on the first word question that needs them and
                        // then reused.
                        initWordDao();
                    }
                    mFragments.add(WordSSoundFragment.getInstance(1, i, wordUtilDao, newWordDao, reciteWordUtil, reciteWordUtil.getWordUtils(), mId, pIds[i], qIds[i], lIds, 0, model, uId));
                    break;
                case "0106":
                    if (TextUtils.isEmpty(utilData)) {
                        List<WordUtil> wordUtils = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
                        if (wordUtils == null) {
                            wordUtils = initWordUtil();
                        }
                        readWordUtil = ReciteWordActivityConfig.initReciteWordUtil(wordUtils);
                    } else {
                        readWordUtil = GsonUtils.stringToBean(utilData, ReciteWordUtil.class);
                        if (readWordUtil.getWordUtils() == null) {
                            SharedPreferencesUtil.setRecommendUtil(getApplicationContext(), pIds[i], qIds[i], uId, mId, null);
                            resumeIndex = i;
                            initUtilData();
                            return;
                        }
                    }
                    if (wordUtilDao == null) {
                        initWordDao();
                    }
                    mFragments.add(WordSSoundFragment.getInstance(2, i, wordUtilDao, newWordDao, readWordUtil, readWordUtil.getWordUtils(), mId, pIds[i], qIds[i], lIds, 0, model, uId));
                    break;
                case "0202":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            if (sentenceWordChQuestionEntities == null) {
                                resumeIndex = i;
                                getSentenceWordQuestions("02021");
                                return;
                            }
                            sentenceOverallTrUtil = SentenceDataHelperUtil.getWordSentenceOverallWordUtil(englishWordLrcBean, translateWordLrcBean, sentenceWordChQuestionEntities);
                        } else {
                            sentenceOverallTrUtil = GsonUtils.stringToBean(utilData, SentenceOverallWordUtil.class);
                            SentenceDataHelperUtil.initSentenceQuestionUtilTId(sentenceOverallTrUtil.getSentenceQuestionUtils());
                        }
                        if (jumpPosition != -1) {
                            sentenceOverallTrUtil.setPosition(jumpPosition);
                        }
                    } else {
                        sentenceOverallTrUtil = SentenceDataHelperUtil.getErrorSentenceOverallWordUtil(getApplicationContext(), pIds[i] + qIds[i], uId, mId);
                    }
                    mFragments.add(SentenceOverallWordFragment.getInstance(1, i, mediaPlayer, sentenceOverallTrUtil, musicTitle, mId, type, pIds[i], qIds[i], lIds, 0, model));
                    break;
                case "0102":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            // The word list is built and cached before the fetch check, so the
                            // re-entry after the fetch finds it in preferences instead of building
                            // it again.
                            List<WordUtil> wordUtils = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
                            if (wordUtils == null) {
                                wordUtils = initWordUtil();
                            }
                            if (wordQuestionEntities == null) {
                                resumeIndex = i;
                                getWordQuestions();
                                return;
                            }
                            // 0102 and 0104 build with mode 3, and 0103 builds with mode 4.
                            dictationEnChMateUtil = ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtils, 3, wordQuestionEntities);
                        } else {
                            dictationEnChMateUtil = GsonUtils.stringToBean(utilData, DictationEnChMateUtil.class);
                            if (dictationEnChMateUtil.getWordUtils() == null) {
                                SharedPreferencesUtil.setRecommendUtil(getApplicationContext(), pIds[i], qIds[i], uId, mId, null);
                                resumeIndex = i;
                                initUtilData();
                                return;
                            }
                        }
                    } else {
                        // In other types the word list is the stored wrong-answer list, but the
                        // fetched word questions are still required before building.
                        List<WordUtil> wordUtilList = ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(getApplicationContext(), pIds[i] + qIds[i], uId, mId);
                        if (wordQuestionEntities != null) {
                            dictationEnChMateUtil = ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtilList, 3, wordQuestionEntities);
                        } else {
                            resumeIndex = i;
                            getWordQuestions();
                            return;
                        }
                    }
                    // The fragment's first argument differs per key: 3 for 0102, 4 for 0103 and 5
                    // for 0104.
                    mFragments.add(DictationEnChMateFragment.getInstance(3, i, newWordDao, type, dictationEnChMateUtil, this.dictationEnChMateUtil.getWordUtils(), mId, pIds[i], qIds[i], lIds, 0, model, uId));
                    break;
                case "0103":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            List<WordUtil> wordUtils = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
                            if (wordUtils == null) {
                                wordUtils = initWordUtil();
                            }

                            if (wordQuestionEntities != null) {
                                dictationChEnMateUtil = ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtils, 4, wordQuestionEntities);
                            } else {
                                resumeIndex = i;
                                getWordQuestions();
                                return;
                            }
                        } else {
                            dictationChEnMateUtil = GsonUtils.stringToBean(utilData, DictationEnChMateUtil.class);
                            if (dictationChEnMateUtil.getWordUtils() == null) {
                                SharedPreferencesUtil.setRecommendUtil(getApplicationContext(), pIds[i], qIds[i], uId, mId, null);
                                resumeIndex = i;
                                initUtilData();
                                return;
                            }
                        }
                    } else {
                        List<WordUtil> wordUtilList = ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(getApplicationContext(), pIds[i] + qIds[i], uId, mId);
                        if (wordQuestionEntities != null) {
                            dictationChEnMateUtil = ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtilList, 4, wordQuestionEntities);
                        } else {
                            resumeIndex = i;
                            getWordQuestions();
                            return;
                        }
                    }
                    mFragments.add(DictationEnChMateFragment.getInstance(4, i, newWordDao, type, dictationChEnMateUtil, this.dictationChEnMateUtil.getWordUtils(), mId, pIds[i], qIds[i], lIds, 0, model, uId));
                    break;
                case "0101":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            List<WordUtil> wordUtils = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
                            if (wordUtils == null) {
                                wordUtils = initWordUtil();
                            }
                            dictationUtil = ReciteWordActivityConfig.initDictationUtil(wordUtils);
                        } else {
                            dictationUtil = GsonUtils.stringToBean(utilData, DictationUtil.class);
                            if (dictationUtil.getWordUtils() == null) {
                                SharedPreferencesUtil.setRecommendUtil(getApplicationContext(), pIds[i], qIds[i], uId, mId, null);
                                resumeIndex = i;
                                initUtilData();
                                return;
                            }
                        }
                    } else {
                        List<WordUtil> wordUtilList = ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(getApplicationContext(), pIds[i] + qIds[i], uId, mId);
                        // For 0101, error mode builds from the stored wrong-answer list and needs
                        // no fetch.
                        dictationUtil = ReciteWordActivityConfig.initDictationUtil(wordUtilList);
                    }
                    mFragments.add(DictationFragment.getInstance(i, newWordDao, type, dictationUtil, dictationUtil.getWordUtils(), mId, pIds[i], qIds[i], lIds, 0, model, uId));
                    break;
                case "0104":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            List<WordUtil> wordUtils = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
                            if (wordUtils == null) {
                                wordUtils = initWordUtil();
                            }

                            if (wordQuestionEntities != null) {
                                dictationEnMateUtil = ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtils, 3, wordQuestionEntities);
                            } else {
                                resumeIndex = i;
                                getWordQuestions();
                                return;
                            }
                        } else {
                            dictationEnMateUtil = GsonUtils.stringToBean(utilData, DictationEnChMateUtil.class);
                            if (dictationEnMateUtil.getWordUtils() == null) {
                                SharedPreferencesUtil.setRecommendUtil(getApplicationContext(), pIds[i], qIds[i], uId, mId, null);
                                resumeIndex = i;
                                initUtilData();
                                return;
                            }
                        }
                    } else {
                        List<WordUtil> wordUtilList = ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(getApplicationContext(), pIds[i] + qIds[i], uId, mId);
                        if (wordQuestionEntities != null) {
                            dictationEnMateUtil = ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtilList, 3, wordQuestionEntities);
                        } else {
                            resumeIndex = i;
                            getWordQuestions();
                            return;
                        }
                    }
                    mFragments.add(DictationEnChMateFragment.getInstance(5, i, newWordDao, type, dictationEnMateUtil, this.dictationEnMateUtil.getWordUtils(), mId, pIds[i], qIds[i], lIds, 0, model, uId));
                    break;
                case "0205":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            dictateUtil = new DictateUtil();
                            // The ordered and random dictations come from two separate
                            // getSentenceSortUtil calls with identical arguments.
                            dictateUtil.setOrderDictate(SentenceDataHelperUtil.getSentenceSortUtil(2, mId, englishWordLrcBean));
                            dictateUtil.setRandomDictate(SentenceDataHelperUtil.getSentenceSortUtil(2, mId, englishWordLrcBean));
                        } else {
                            dictateUtil = GsonUtils.stringToBean(utilData, DictateUtil.class);
                        }
                        // initDictateUtilTid runs on fresh and restored state alike.
                        SentenceDataHelperUtil.initDictateUtilTid(dictateUtil);
                    } else {
                        dictateUtil = SentenceDataHelperUtil.getErrorDictateUtil(getApplicationContext(), uId, pIds[i] + qIds[i], mId);
                    }
                    mFragments.add(SentenceOverallDictationFragment.getInstance(4, i, mediaPlayer, dictateUtil, musicTitle, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, mId, type, pIds[i], qIds[i], lIds, 0, model, uId));
                    break;
                case "0203":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            // Sort questions need no server data; the fresh state is derived from
                            // the english file alone.
                            sentenceOverallSortUtil = SentenceDataHelperUtil.getSentenceSortUtil(2, mId, englishWordLrcBean);
                        } else {
                            sentenceOverallSortUtil = GsonUtils.stringToBean(utilData, SentenceOverallSortUtil.class);
                        }
                    } else {
                        sentenceOverallSortUtil = SentenceDataHelperUtil.getSentenceSortUtil(getApplicationContext(), String.valueOf(pIds[i] + qIds[i]), uId, mId);
                    }
                    mFragments.add(SentenceOverallSortFragment.getInstance(2, i, mediaPlayer, sentenceOverallSortUtil, musicTitle, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, mId, type, pIds[i], qIds[i], lIds, 0, model));
                    break;
                case "0307":
                    // 0307 has no type branch. It is built from saved JSON or from the question
                    // list fetched with pId "7".
                    if (TextUtils.isEmpty(utilData)) {
                        if (cantoQuestionUtils == null) {
                            resumeIndex = i;
                            getQuestionUtils("7");
                            return;
                        }
                        cantoQuestionEntity = SentenceDataHelperUtil.getCantoQuestionEntity(cantoQuestionUtils);
                    } else {
                        cantoQuestionEntity = GsonUtils.stringToBean(utilData, CantoQuestionEntity.class);
                    }
                    mFragments.add(CantoSSoundFragment.getInstance(4, i, cantoQuestionEntity, uId, mId, type, pIds[i], qIds[i], lIds, 0, model));
                    break;
                case "0211":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            // The fresh fill state is derived from the temp file, the one parsed
                            // with the "temp" argument.
                            sentenceOverallFillUtil = SentenceDataHelperUtil.getSentenceOverallFillUtil(tempLrcBean, mId);
                        } else {
                            sentenceOverallFillUtil = GsonUtils.stringToBean(utilData, SentenceOverallFillUtil.class);
                        }
                        SentenceDataHelperUtil.initFillUtilTId(sentenceOverallFillUtil.getSentenceOverallFills());
                    } else {
                        sentenceOverallFillUtil = SentenceDataHelperUtil.getErrorSentenceOverallFillUtil(getApplicationContext(), uId, pIds[i] + qIds[i], mId);
                    }
                    mFragments.add(SentenceOverallFillFragment.getInstance(5, i, mediaPlayer, sentenceOverallFillUtil, musicTitle, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, mId, type, pIds[i], qIds[i], lIds, 0, model, uId));
                    break;
                case "0212":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            // 0212 and 0213 are built by the same helper from the english and
                            // translate files. They differ only in the field they land in and in
                            // the fragment's first argument, 6 or 7.
                            sentenceOverallReadUtil = SentenceDataHelperUtil.getSentenceOverallReadUtil(englishWordLrcBean, translateWordLrcBean, mId);
                        } else {
                            sentenceOverallReadUtil = GsonUtils.stringToBean(utilData, SentenceOverallReadUtil.class);
                        }
                        SentenceDataHelperUtil.initReadUtilTId(sentenceOverallReadUtil.getSentenceOverallReads());
                    } else {
                        sentenceOverallReadUtil = SentenceDataHelperUtil.getErrorSentenceOverallReadUtil(getApplicationContext(), uId, pIds[i] + qIds[i], mId);
                    }
                    mFragments.add(SentenceOverallReadFragment.getInstance(6, i, mediaPlayer, sentenceOverallReadUtil, musicTitle, mId, type, pIds[i], qIds[i], lIds, 0, newWordLrcBean, notesWordLrcBean, model, uId));
                    break;
                case "0213":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            sentenceOverallReadCnUtil = SentenceDataHelperUtil.getSentenceOverallReadUtil(englishWordLrcBean, translateWordLrcBean, mId);
                        } else {
                            sentenceOverallReadCnUtil = GsonUtils.stringToBean(utilData, SentenceOverallReadUtil.class);
                        }
                        SentenceDataHelperUtil.initReadUtilTId(sentenceOverallReadCnUtil.getSentenceOverallReads());
                    } else {
                        sentenceOverallReadCnUtil = SentenceDataHelperUtil.getErrorSentenceOverallReadUtil(getApplicationContext(), uId, pIds[i] + qIds[i], mId);
                    }
                    mFragments.add(SentenceOverallReadFragment.getInstance(7, i, mediaPlayer, sentenceOverallReadCnUtil, musicTitle, mId, type, pIds[i], qIds[i], lIds, 0, newWordLrcBean, notesWordLrcBean, model, uId));
                    break;
                case "0302":
                    if (type == 0) {
                        if (TextUtils.isEmpty(utilData)) {
                            if (questionUtils1 == null) {
                                resumeIndex = i;
                                getQuestionUtils("1");
                                return;
                            }
                            // Only the first fetched item is used.
                            questionFillEntity = SentenceDataHelperUtil.getQuestionFillEntity(questionUtils1.get(0));
                        } else {
                            questionFillEntity = GsonUtils.stringToBean(utilData, QuestionFillEntity.class);
                        }
                    } else {
                        questionFillEntity = SentenceDataHelperUtil.getErrorQuestionFillEntity(getApplicationContext(), uId, pIds[i] + qIds[i], mId);
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached only when the loop ran to the end with no fetch pending.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Every question failed to load, so there is nothing to show.
        if (pIds.length == 0) {
            finish();
            return;
        }
        // One tab per remaining title. The titles of failed questions were removed together with
        // their ids, so titles and ids still line up.
        for (int i = 0; i < mTitles.length; i++) {
            final int finalI = i;
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return mTitles[finalI];
                }

                @Override
                public int getTabSelectedIcon() {
                    return R.drawable.again;
                }

                @Override
                public int getTabUnselectedIcon() {
                    return R.drawable.again;
                }
            });
        }
        // R.id.recommend_fl is the container into which the tab layout places the fragments.
        commonTabLayout.setTabData(mTabEntities, this, R.id.recommend_fl, mFragments);
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pagePosition = position;
                // Selecting a question whose pId equals Utils.getPIds()[0], or the 0212 question,
                // pauses the player. Any other tab sends a play request with playModel true and
                // rType 0.
                if (pIds[position].equals(Utils.getPIds()[0]) || (pIds[position] + qIds[position]).equals("0212")) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } else {
                    playOnClick(true, 0);
                }
                // Test mode belongs to 0301 only. Selecting any other tab turns it off in memory
                // and in preferences, then announces the change.
                if ((pIds[position] + qIds[position]).equals("0301") == false) {
                    isTest = false;
                    SharedPreferencesUtil.setQuestionTestModel(getApplicationContext(), uId, isTest);
                    SendBroadcastUtil.sendQuestionTestBroadcast(getApplicationContext());
                }
                initSetBg();
                initExplainBg();
                SendBroadcastUtil.sendTabChangeBroadcast(getApplicationContext(), pIds[pagePosition] + qIds[pagePosition]);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Loads the settings and draws the bottom bar for tab 0, since no selection event has
        // fired yet.
        initDiffModel();
        initSetBg();
        initExplainBg();
    }

    private void getWordQuestions() {
        // Only one listener is ever set on the shared GetNewWordHttps, and on success it resumes
        // initUtilData at resumeIndex. The outer null check turns a call into a no-op once the
        // list has arrived.
        if (wordQuestionEntities == null) {
            if (getNewWordHttps == null) {
                getNewWordHttps = new GetNewWordHttps();
            }
            if (getNewWordHttps.getWordQuestionListener() == null) {
                getNewWordHttps.setWordQuestionListener(new InterfaceUtils.OnWordQuestionListener() {
                    @Override
                    public void onSuccess(List<WordQuestionEntity> wordQuestionEntity) {
                        // Assigning the list before re-entry is what lets the waiting case pass
                        // its null check.
                        RecommendActivity.this.wordQuestionEntities = wordQuestionEntity;
                        initUtilData();
                    }

                    @Override
                    public void onFail(String status, String message) {
                        // Status "200" closes the dialog and hands over to repeatLogin without
                        // resuming the build. Any other failure skips the question at resumeIndex and
                        // continues building.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if ("200".equals(status)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            repeatLogin();
                        } else {
                            // ArrayUtils.remove returns shortened copies. Example: with pIds
                            // {"01","02","03"} and resumeIndex 1, the result is {"01","03"}, and
                            // the re-entered pass starts at index 1, which is now the former third
                            // question.
                            pIds = ArrayUtils.remove(pIds, resumeIndex);
                            qIds = ArrayUtils.remove(qIds, resumeIndex);
                            mTitles = ArrayUtils.remove(mTitles, resumeIndex);
                            initUtilData();
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            getNewWordHttps.getWordQuestions(getApplicationContext(), mId);
        }
    }

    private void getSentenceWordQuestions(final String questionType) {
        // Shares getNewWordHttps with getWordQuestions but sets its own listener, once. Every call
        // sends a request, so the callers check the target list for null first.
        if (getNewWordHttps == null) {
            getNewWordHttps = new GetNewWordHttps();
        }
        if (getNewWordHttps.getOnSentenceWordQuestionListener() == null) {
            getNewWordHttps.setOnSentenceWordQuestionListener(new InterfaceUtils.OnSentenceWordQuestionListener() {
                @Override
                public void onSuccess(List<SentenceWordQuestionEntity> sentenceWordQuestionEntity, String type) {
                    // The type handed back picks the list: "02011" fills the English list, and any
                    // other value fills the Chinese list.
                    if (type.equals("02011")) {
                        sentenceWordEnQuestionEntities = sentenceWordQuestionEntity;
                    } else {
                        sentenceWordChQuestionEntities = sentenceWordQuestionEntity;
                    }
                    initUtilData();
                }

                @Override
                public void onFail(String status, String message) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if ("200".equals(status)) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        repeatLogin();
                    } else {
                        pIds = ArrayUtils.remove(pIds, resumeIndex);
                        qIds = ArrayUtils.remove(qIds, resumeIndex);
                        mTitles = ArrayUtils.remove(mTitles, resumeIndex);
                        initUtilData();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        getNewWordHttps.getSentenceWordQuestions(getApplicationContext(), mId, questionType);
    }

    private void getQuestionUtils(String pId) {
        // The helper is bound to one pId at construction, so it is rebuilt when a different pId is
        // requested. Repeated requests for the same pId reuse it and its listener, and every call
        // posts a new request.
        if (okhttpQuestionUtil == null || !pId.equals(questionUtilPId)) {
            questionUtilPId = pId;
            okhttpQuestionUtil = new OkhttpQuestionUtil(mId, pId);
            okhttpQuestionUtil.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {
                @Override
                public void onSuccess(List<QuestionUtils> questionUtilList, String pId) {
                    switch (pId) {
                        case "0":
                            questionUtils = questionUtilList;
                            break;
                        case "1":
                            questionUtils1 = questionUtilList;
                            break;
                        default:
                            // Any pId other than "0" and "1", such as "7" from the 0307 question,
                            // fills cantoQuestionUtils.
                            cantoQuestionUtils = questionUtilList;
                            break;
                    }
                    initUtilData();
                }

                @Override
                public void onError(String status) {
                    // Status "200" goes to repeatLogin. Any other error skips the question at resumeIndex
                    // and resumes building.
                    if ("200".equals(status)) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        repeatLogin();
                    } else {
                        pIds = ArrayUtils.remove(pIds, resumeIndex);
                        qIds = ArrayUtils.remove(qIds, resumeIndex);
                        mTitles = ArrayUtils.remove(mTitles, resumeIndex);
                        initUtilData();
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        okhttpQuestionUtil.postOkhttpQuestion();
    }

    private void initDiffModel() {
        // Reloads all five settings from preferences. It runs after the first build and on
        // QUESTION_TEST broadcasts, so the fields match what was last saved.
        isDiffModel = Utils.getSentenceDifficultModel(getApplicationContext());
        isTest = SharedPreferencesUtil.getQuestionTestModel(getApplicationContext(), uId);
        sortModel = Utils.getSortDifficultModel(getApplicationContext());
        dictateModel = Utils.getDictateDifficultModel(getApplicationContext());
        evaluateModel = SharedPreferencesUtil.getSentenceEvaluateModel(getApplicationContext(), uId);
    }

    private void initSetBg() {
        // Hides the whole bottom bar for word questions (pId "01") and for 0307. Otherwise it
        // shows the bar and picks the set icon from the key's current setting, with a generic icon
        // for keys that have none.
        if (pIds[pagePosition].equals("01") || "0307".equals(pIds[pagePosition] + qIds[pagePosition])) {
            bottomBg.setVisibility(View.GONE);
        } else {
            bottomBg.setVisibility(View.VISIBLE);
            switch (pIds[pagePosition] + qIds[pagePosition]) {
                case "0201":
                case "0202":
                    if (isDiffModel) {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sentence_set_diff_open));
                    } else {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sentence_set_diff_close));
                    }
                    break;
                case "0301":
                case "0302":
                    if (isTest) {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.test_lv));
                    } else {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.test_hui));
                    }
                    break;
                case "0203":
                    if (sortModel == 0) {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_1));
                    } else if (sortModel == 1) {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_2));
                    } else {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_3));
                    }
                    break;
                case "0205":
                    if (dictateModel) {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_set_rapidly));
                    } else {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_set_whole));
                    }
                    break;
                case "0212":
                    // Uses the same three icons as the sort setting, chosen by evaluateModel.
                    if (evaluateModel == 0) {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_1));
                    } else if (evaluateModel == 1) {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_2));
                    } else {
                        set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_3));
                    }
                    break;
                default:
                    set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.recite_word_set));
                    break;
            }
        }
    }

    private void initExplainBg() {
        // Keys not listed here keep the label from the previously selected tab.
        switch (pIds[pagePosition] + qIds[pagePosition]) {
            case "0201":
                explainTv.setText("说明");
                break;
            case "0202":
                explainTv.setText("说明");
                break;
            case "0301":
                explainTv.setText("原文");
                break;
            case "0302":
                explainTv.setText("原文");
                break;
            case "0203":
                explainTv.setText("说明");
                break;
            case "0205":
                explainTv.setText("说明");
            case "0211":
                explainTv.setText("说明");
                break;
            case "0212":
                explainTv.setText("说明");
            case "0213":
                explainTv.setText("说明");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped if it is playing, then released before the final save.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Matches the registration made at the start of onCreate.
        unregisterReceiver(myReceiver);
        // Runs only in type 0 and only after the build reached the tab step. An overall grade
        // dialog is created, dismissed at once, and its score submitted; then test mode is reset
        // in preferences and the progress is saved.
        if (type == 0 && !mTabEntities.isEmpty()) {
            GradeDialog gradeDialog = initGradeDialog();
            if (gradeDialog != null) {
                gradeDialog.dismiss();
                gradeDialog.submitScore(true);
                SharedPreferencesUtil.setQuestionTestModel(getApplicationContext(), uId, false);
                saveData();
            }
        }
        super.onDestroy();
    }

    private GradeDialog initPIdGradeDialog() {
        // Builds and shows the grade dialog for the current tab only. title, name and count are
        // parallel arrays with one entry per difficulty level of that key. Example: on 0203 there
        // are three entries, named lIds[0] to lIds[2], each counting the sort util's items. Keys
        // not listed give empty arrays.
        GradeDialog gradeDialog = null;
        if (pIds.length > 0 && pagePosition < pIds.length) {
            String pId = pIds[pagePosition];
            String qId = qIds[pagePosition];
            int[] count = new int[]{};
            String[] name = new String[]{};
            String[] title = new String[]{};
            // Word questions count the cached word list rather than their own util.
            List<WordUtil> wordUtilList = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
            switch (pId + qId) {
                case "0201":
                    name = new String[]{lIds[0], lIds[1]};
                    title = new String[]{"简单", "困难"};
                    count = new int[]{sentenceOverallWordUtil.getSentenceQuestionUtils().size(), sentenceOverallWordUtil.getSentenceQuestionUtils().size()};
                    break;
                case "0202":
                    name = new String[]{lIds[0], lIds[1]};
                    title = new String[]{"简单", "困难"};
                    count = new int[]{sentenceOverallTrUtil.getSentenceQuestionUtils().size(), sentenceOverallTrUtil.getSentenceQuestionUtils().size()};
                    break;
                case "0203":
                    name = new String[]{lIds[0], lIds[1], lIds[2]};
                    title = new String[]{"易", "中", "难"};
                    count = new int[]{sentenceOverallSortUtil.getSentenceSortUtils().size(), sentenceOverallSortUtil.getSentenceSortUtils().size(), sentenceOverallSortUtil.getSentenceSortUtils().size()};
                    break;
                case "0106":
                    title = new String[]{mTitles[pagePosition]};
                    name = new String[]{lIds[0]};
                    count = new int[]{wordUtilList.size()};
                    break;
                case "0105":
                    title = new String[]{mTitles[pagePosition]};
                    name = new String[]{lIds[0]};
                    count = new int[]{wordUtilList.size()};
                    break;
                case "0104":
                    title = new String[]{mTitles[pagePosition]};
                    name = new String[]{lIds[0]};
                    count = new int[]{wordUtilList.size()};
                    break;
                case "0103":
                    title = new String[]{mTitles[pagePosition]};
                    name = new String[]{lIds[0]};
                    count = new int[]{wordUtilList.size()};
                    break;
                case "0102":
                    title = new String[]{mTitles[pagePosition]};
                    name = new String[]{lIds[0]};
                    count = new int[]{wordUtilList.size()};
                    break;
                case "0101":
                    name = new String[]{lIds[0], lIds[1]};
                    title = new String[]{"极速", "完全"};
                    count = new int[]{wordUtilList.size(), wordUtilList.size()};
                    break;
                case "0301":
                    title = new String[]{mTitles[pagePosition]};
                    name = new String[]{lIds[0]};
                    count = new int[]{recommendQuestionEntity.getQuestionUtils().size()};
                    break;
                case "0205":
                    // Note the name order: the first entry uses lIds[1] and the second uses
                    // lIds[0].
                    name = new String[]{lIds[1], lIds[0]};
                    title = new String[]{"极速", "完全"};
                    count = new int[]{dictateUtil.getRandomDictate().getSentenceSortUtils().size(), dictateUtil.getRandomDictate().getSentenceSortUtils().size()};
                    break;
                case "0302":
                    title = new String[]{mTitles[pagePosition]};
                    name = new String[]{lIds[0]};
                    // The fill question always counts as one item.
                    count = new int[]{1};
                    break;
                case "0211":
                    title = new String[]{mTitles[pagePosition]};
                    name = new String[]{lIds[0]};
                    count = new int[]{sentenceOverallFillUtil.getSentenceOverallFills().size()};
                    break;
                case "0212":
                    name = new String[]{lIds[0], lIds[1], lIds[2]};
                    title = new String[]{"易", "中", "难"};
                    count = new int[]{sentenceOverallReadUtil.getSentenceOverallReads().size(), sentenceOverallReadUtil.getSentenceOverallReads().size(), sentenceOverallReadUtil.getSentenceOverallReads().size()};
                    break;
                case "0213":
                    title = new String[]{mTitles[pagePosition]};
                    name = new String[]{lIds[0]};
                    count = new int[]{sentenceOverallReadCnUtil.getSentenceOverallReads().size()};
                    break;
                default:
                    break;
            }
            // id and sId need one entry per title, each repeating this tab's pId and qId.
            String[] id = new String[title.length];
            String[] sId = new String[title.length];
            for (int i = 0; i < title.length; i++) {
                id[i] = pId;
                sId[i] = qId;
            }
            gradeDialog = new GradeDialog(this, mTitles[pagePosition], title, mId, id, sId, name, count, 0);
            gradeDialog.show();
        }
        return gradeDialog;
    }


    private GradeDialog initGradeDialog() {
        // Builds and shows one grade dialog that covers every question, with one name and one
        // count per question. Callers dismiss it right away and use it only to read or submit
        // scores. Each name comes from the difficulty setting currently saved for that question
        // type.
        GradeDialog gradeDialog = null;
        if (pIds.length > 0) {
            String[] name = new String[pIds.length];
            int[] count = new int[pIds.length];
            List<WordUtil> wordUtilList = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId);
            for (int i = 0; i < pIds.length; i++) {
                switch (pIds[i] + qIds[i]) {
                    case "0201":
                        // Difficult mode maps to lIds[1]; otherwise lIds[0] is used.
                        if (Utils.getSentenceDifficultModel(getApplicationContext())) {
                            name[i] = lIds[1];
                        } else {
                            name[i] = lIds[0];
                        }
                        count[i] = sentenceOverallWordUtil.getSentenceQuestionUtils().size();
                        break;
                    case "0202":
                        if (Utils.getSentenceDifficultModel(getApplicationContext())) {
                            name[i] = lIds[1];
                        } else {
                            name[i] = lIds[0];
                        }
                        count[i] = sentenceOverallTrUtil.getSentenceQuestionUtils().size();
                        break;
                    case "0203":
                        // The saved sort setting, 0, 1 or 2, is used directly as the index; for
                        // example, 2 selects lIds[2].
                        int index = Utils.getSortDifficultModel(getApplicationContext());
                        name[i] = lIds[index];
                        count[i] = sentenceOverallSortUtil.getSentenceSortUtils().size();
                        break;
                    case "0106":
                        name[i] = lIds[0];
                        count[i] = wordUtilList.size();
                        break;
                    case "0105":
                        name[i] = lIds[0];
                        count[i] = wordUtilList.size();
                        break;
                    case "0104":
                        name[i] = lIds[0];
                        count[i] = wordUtilList.size();
                        break;
                    case "0103":
                        name[i] = lIds[0];
                        count[i] = wordUtilList.size();
                        break;
                    case "0102":
                        name[i] = lIds[0];
                        count[i] = wordUtilList.size();
                        break;
                    case "0101":
                        // This mapping runs the other way from the other toggles: rapid listen on
                        // selects lIds[0], off selects lIds[1].
                        if (Utils.getRapidlyListen(getApplicationContext())) {
                            name[i] = lIds[0];
                        } else {
                            name[i] = lIds[1];
                        }
                        count[i] = wordUtilList.size();
                        break;
                    case "0301":
                        name[i] = lIds[0];
                        count[i] = recommendQuestionEntity.getQuestionUtils().size();
                        break;
                    case "0205":
                        if (Utils.getDictateDifficultModel(getApplicationContext())) {
                            name[i] = lIds[1];
                        } else {
                            name[i] = lIds[0];
                        }
                        count[i] = dictateUtil.getRandomDictate().getSentenceSortUtils().size();
                        break;
                    case "0302":
                        name[i] = lIds[0];
                        count[i] = 1;
                        break;
                    case "0211":
                        name[i] = lIds[0];
                        count[i] = sentenceOverallFillUtil.getSentenceOverallFills().size();
                        break;
                    case "0212":
                        name[i] = lIds[evaluateModel];
                        count[i] = sentenceOverallReadUtil.getSentenceOverallReads().size();
                        break;
                    case "0213":
                        name[i] = lIds[0];
                        count[i] = sentenceOverallReadCnUtil.getSentenceOverallReads().size();
                        break;
                    // Unlisted keys leave name null and count 0 at that index.
                    default:
                        break;
                }
            }
            // The full arrays are passed, so entry i of name and count belongs to question i in
            // pIds order.
            gradeDialog = new GradeDialog(this, mTitles, mId, pIds, qIds, name, count, 0);
            gradeDialog.show();
        }
        return gradeDialog;
    }

    public void onBack(View view) {
        finish();
    }

    private void registerMyReceiver() {
        IntentFilter selectFilter = new IntentFilter();
        selectFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        selectFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER");
        selectFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SUBMIT_SCORE");
        selectFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_TEST");
        selectFilter.addAction("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.SURE");
        selectFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.REDOORSURE");
        selectFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.ERROR");
        registerReceiver(myReceiver, selectFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE")) {
                double score = 0.0;
                // This reads the activity's type field: the local String named type is declared
                // only further down in this branch. Outside type 0 the shared score stays 0.0.
                if (type == 0) {
                    GradeDialog gradeDialog = initGradeDialog();
                    gradeDialog.dismiss();
                    // The overall dialog is created only to read the current tab's score and is
                    // dismissed at once.
                    score = gradeDialog.getScore(pagePosition);
                }
                String typeName = intent.getStringExtra("typeName");
                String type = intent.getStringExtra("type");
                Intent share = new Intent(getApplicationContext(), ShareActivity.class);
                ShareVo shareVo = new ShareVo();
                MusicApplication application = MusicApplication.the();
                if (application == null) {
                    return;
                }
                // The title joins the getVipcoursename() value, the item title and the type name
                // with hyphens.
                shareVo.setShareTitle(application.getUserInfo().getVipcoursename() + "-" + musicTitle + "-" + typeName);
                shareVo.setShareText("我在" + typeName + "中得了" + score + ",不服来战");
                shareVo.setShareImgUrl("http://www.course-site.example/st/img/share.jpg");
                shareVo.setShareUrl("https://api.course-site.example/question?cid=" + mId + "&type=" + type + "&uid=" + MusicApplication.the().getUserInfo().getUid());
                shareVo.setShareType(1);
                share.putExtra("bean", shareVo);
                share.putExtra("screenType", 1);
                startActivity(share);
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.SUBMIT_SCORE")) {
                // Scores are submitted only in type 0.
                if (type != 0) {
                    return;
                }
                int iModel = intent.getIntExtra("model", 0);
                int index = intent.getIntExtra("position", 0);
                // Acts only on a broadcast from the page currently on screen in this model, for
                // example position 2 while tab 2 is selected.
                if (model == iModel && index == pagePosition) {
                    String id = intent.getStringExtra("mId");
                    String typeId = intent.getStringExtra("type");
                    GradeDialog gradeDialog = initGradeDialog();
                    if (gradeDialog != null) {
                        gradeDialog.dismiss();
                        gradeDialog.submitScore(true);
                        StartIntentConfig.startToSingleScoreActivity(RecommendActivity.this, id, typeId, 1, "0");
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_TEST")) {
                // Test mode was changed elsewhere, so the settings are reloaded and the icon
                // redrawn.
                initDiffModel();
                initSetBg();
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.SURE")) {
                // nothing to handle for this action
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.REDOORSURE")) {
                // The flag sets both the sure button's next action and its icon.
                isRedo = intent.getBooleanExtra("isRedo", false);
                if (isRedo) {
                    questionState.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_redo));
                } else {
                    questionState.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sure));
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.ERROR")) {
                int qType = intent.getIntExtra("qType", 0);
                // Only broadcasts for the same mode as this activity are answered.
                if (qType == type) {
                    if (qType == 0) {
                        String id = intent.getStringExtra("type");
                        List<WordUtil> wordUtilList = ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(getApplicationContext(), id, uId, mId);
                        if (wordUtilList == null) {
                            Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "您已经处于错题里了", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    @Override
    public void onComplete(LrcBean lrcBean) {
        // Each finished download re-enters initDown, which either downloads the next missing file
        // or, once none is missing, parses them all.
        initDown();
    }

    @Override
    public void onError(String error) {
        // A failed download ends the session after showing the error message.
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act. For request 17, a "type" of 0 just closes this screen, and
        // any other value opens the grade screen first.
        if (requestCode == 17) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data != null) {
                int type = data.getIntExtra("type", 0);
                if (type == 0) {
                    finish();
                } else {
                    StartIntentConfig.startToNewGradeActivity(getApplicationContext(), 0);
                    finish();
                }
            }
        } else if (requestCode == 18) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // For request 18, a "type" of "-101" opens the spot-read screen. equals is called on
            // the extra directly, so data must carry it.
            if (data != null && data.getStringExtra("type").equals("-101")) {
                StartIntentConfig.startToSpotReadActivity(getApplicationContext(), mId, musicTitle, musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl, questionType);
            }
        }
    }

    /**
     * Stores each question's current util as JSON under pId, qId, uId and mId, the key
     * initUtilData reads back on the next start. Questions without a built util are left as stored.
     */
    private void saveData() {
        for (int i = 0; i < pIds.length; i++) {
            Object object = null;
            // The keys match those in initUtilData, each mapped to the field that its case fills.
            switch (pIds[i] + qIds[i]) {
                case "0201":
                    object = sentenceOverallWordUtil;
                    break;
                case "0202":
                    object = sentenceOverallTrUtil;
                    break;
                case "0301":
                    object = recommendQuestionEntity;
                    break;
                case "0105":
                    object = reciteWordUtil;
                    break;
                case "0106":
                    object = readWordUtil;
                    break;
                case "0104":
                    object = dictationEnMateUtil;
                    break;
                case "0101":
                    object = dictationUtil;
                    break;
                case "0103":
                    object = dictationChEnMateUtil;
                    break;
                case "0102":
                    object = dictationEnChMateUtil;
                    break;
                case "0203":
                    object = sentenceOverallSortUtil;
                    break;
                case "0205":
                    object = dictateUtil;
                    break;
                case "0211":
                    object = sentenceOverallFillUtil;
                    break;
                case "0212":
                    object = sentenceOverallReadUtil;
                    break;
                case "0213":
                    object = sentenceOverallReadCnUtil;
                    break;
                case "0302":
                    object = questionFillEntity;
                    break;
                case "0307":
                    object = cantoQuestionEntity;
                    break;
                default:
                    break;
            }
            if (object != null) {
                SharedPreferencesUtil.setRecommendUtil(getApplicationContext(), pIds[i], qIds[i], uId, mId, GsonUtils.objectToString(object));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever another screen comes to the front, such as the explain or share
        // screens started from here.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Android calls this overload only for activities that use persistable mode. Here it saves
        // the same data as the one-argument version.
        super.onSaveInstanceState(outState, outPersistentState);
        if (type == 0) {
            saveData();
        }
    }
}
