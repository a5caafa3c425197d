/*
 * Runs a six-tab sentence practice screen for one track. It downloads any missing subtitle files
 * one at a time, parses them into LrcBean objects, restores or builds a SentenceOverallUtil that
 * holds every tab's questions, and then hands the shared MediaPlayer and that state to six
 * fragments. After creation it talks to the fragments through broadcasts tagged with the current
 * tab (play, stop, submit, redo, setting changes), and it listens for share, answer-check and
 * score-submit broadcasts. Startup runs in order: receiver registration, player preparation, the
 * download chain, parsing, an optional question fetch, completion of missing parts and finally
 * fragment creation. onDestroy saves the state and submits the score.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.SentenceWordQuestionEntity;
import com.alvonor.yctlw.fragments.SentenceOverallDictationFragment;
import com.alvonor.yctlw.fragments.SentenceOverallFillFragment;
import com.alvonor.yctlw.fragments.SentenceOverallReadFragment;
import com.alvonor.yctlw.fragments.SentenceOverallSortFragment;
import com.alvonor.yctlw.fragments.SentenceOverallWordFragment;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.DictateUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceOverallUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.DictateSetDialog;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.GradeDialog;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.SKeyboardView;
import com.alvonor.yctlw.views.ScoreDialog;
import com.alvonor.yctlw.views.SentenceSetDialog;
import com.alvonor.yctlw.views.SortSetDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 句子整体练习页面: 选词、选义、排序、听写、填空、读句
 */
public class SentenceOverallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * User id read from the application's user entity; it is passed to the dictation, fill and
     * read fragments.
     */
    private String uId;
    private String mId;
    private String musicTitle;
    private String musicPath;
    private String newWordUrl;
    private String enUrl;
    private String cnUrl;
    private String notesUrl;
    private String tempUrl;
    private MediaPlayer mediaPlayer;
    /**
     * Value of the type extra (default 0); it is passed to every fragment and compared with the
     * type extra of answer-check broadcasts.
     */
    private int type;
    /**
     * Set when the second tap of a double tap on the play button arrives, so the pending
     * single-tap thread does not also fire.
     */
    private boolean isDoubleClick;

    /**
     * Local paths of the five subtitle files, filled by checkLrcDown; they are only valid after
     * initDown has run once, and initData reads them.
     */
    private String path;
    private String enPath;
    private String cnPath;
    private String notesWordPath;
    private String tempPath;

    private CommonTabLayout commonTabLayout;
    private RelativeLayout sure;
    private ImageView set;
    private ImageView error;
    private ImageView redo;
    private DragFloatActionButton mart;
    private ImageView play;

    private LoadingDialog dialog;
    /**
     * Parsed subtitle data, filled in initData and handed to the question builders and to the
     * sort, dictation, fill and read fragments.
     */
    private LrcBean newWordLrcBean;
    private LrcBean translateWordLrcBean;
    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean tempLrcBean;

    private GetNewWordHttps getNewWordHttps;
    /**
     * Question lists are fetched over HTTP only when no saved SentenceOverallUtil exists; the
     * English list (02011) comes first, then the Chinese list (02021).
     */
    private List<SentenceWordQuestionEntity> sentenceEnWordQuestionEntities;//英文单词

    private List<SentenceWordQuestionEntity> sentenceChWordQuestionEntities;//中文单词

    /**
     * Six tab titles; their count decides how many tab entities initFragment creates and matches
     * the six fragments added there.
     */
    private final String[] mTitles = {"选词", "选义", "排序", "听写", "填空", "读句"};

    private int[] mIconUnselectIds = {
            R.drawable.again,
            R.drawable.again,
            R.drawable.again,
            R.drawable.again,
            R.drawable.again,
            R.drawable.again,
            R.drawable.again};
    private int[] mIconSelectIds = {
            R.drawable.again,
            R.drawable.again,
            R.drawable.again,
            R.drawable.again,
            R.drawable.again,
            R.drawable.again,
            R.drawable.again};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    /**
     * Question type codes; the six fragments use indices 0, 1, 2, 4, 5 and 6, the same codes
     * initGradeDialog lists as typeIds.
     */
    public static final String[] qIds = {"01", "02", "03", "04", "05", "11", "12"};
    private static final String pId = "02";
    private static final int sType = 0;
    /**
     * Level codes; initGradeDialog picks index 0 or 1 for the word and dictation tabs and index
     * sortModel (0 to 2) for the sort tab.
     */
    private static final String[] lIds = new String[]{"1", "2", "3", "4"};
    private boolean isDiffModel; //是否是难模式
    private boolean dictateModel; //true--快速模式  false--整体模式
    /**
     * Fixed mode value passed to each fragment; SUBMIT_SCORE broadcasts with a different model
     * extra are ignored.
     */
    private int model = SendBroadcastUtil.models[1];

    /**
     * Index of the selected tab, 0 to 5; it is attached as position to the tab broadcasts and
     * picks the set icon and what the set button does.
     */
    private int pagePosition;

    private DictateSetDialog dictateSetDialog;
    private SentenceSetDialog sentenceSetDialog;
    private SortSetDialog sortSetDialog;
    private ScoreDialog scoreDialog;
    private SKeyboardView keyboardView;
    private LinearLayout llKeyboard;

    /**
     * Cycles 0, 1, 2 on the set button while the sort tab is shown, and is persisted through
     * Utils.
     */
    private int sortModel; //排序模式  0--边听边选  1--听后再选  2--听后再选,重听清零

    /**
     * Question and progress state for all six tabs plus the last tab index; restored from and
     * saved to Utils under mId with key 1, so it survives between visits.
     */
    private SentenceOverallUtil sentenceOverallUtil;

    //双击判断用的点击时间
    private long firstClickTime = 0;
    /**
     * Time of the first tap of a possible double tap; 0 means no tap is pending.
     */
    private long secondClickTime = 0;

    /**
     * Reads the track extras, then prepares a MediaPlayer synchronously on musicPath before
     * building views and starting the download chain. Any exception from preparing, view setup or
     * initDown shows a toast and closes the screen. The receiver is registered before the layout
     * is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMyReceiver();
        setContentView(R.layout.activity_sentence_overall);
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");
        tempUrl = getIntent().getStringExtra("tempUrl");
        type = getIntent().getIntExtra("type", 0);
        UserEntity userEntity = Utils.getApplicationUserEntity();
        // Without a logged-in user the method stops here, before the player and views exist.
        if (userEntity == null) return;
        uId = userEntity.getUid();
        mediaPlayer = new MediaPlayer();
        try {
            // The loading dialog is shown now and stays up until questions are ready or loading
            // fails; the later null checks in initDown only matter if this step did not run.
            if (dialog == null) initLoadingDialog();
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepare();
            initView();
            initDown();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "初始化播放器失败,请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 检查字幕文件是否已下载,返回第一个缺失文件的类型,全部存在时返回-1
     */
    private int checkLrcDown() {
        // Each path is user dir + lrc/ + title + type name + mId + .lrc. The checks run in the
        // order 0, 2, 3, 1, 5, so with files 2 and 1 both missing this returns 2 first.
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";
        notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        tempPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc";
        if (!new File(path).exists()) return 0;
        if (!new File(enPath).exists()) return 2;
        if (!new File(cnPath).exists()) return 3;
        if (!new File(notesWordPath).exists()) return 1;
        if (!new File(tempPath).exists()) return 5;
        return -1;
    }

    /**
     * Downloads at most one missing file per call; the success callback in downLrcFile calls
     * initDown again, so files arrive one after another until checkLrcDown returns -1 and initData
     * runs. Example: with types 2 and 1 missing, calls go 2, then 1, then initData. Each case
     * pairs a type with its URL extra: 0 newWordUrl, 1 notesUrl, 2 enUrl, 3 cnUrl, 5 tempUrl.
     */
    private void initDown() {
        int checkResult = checkLrcDown();
        if (checkResult == -1) {
            initData();
            return;
        }
        switch (checkResult) {
            case 0:
                if (dialog == null) initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc", newWordUrl);
                break;
            case 1:
                if (dialog == null) initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc", notesUrl);
                break;
            case 2:
                if (dialog == null) initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc", enUrl);
                break;
            case 3:
                if (dialog == null) initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc", cnUrl);
                break;
            case 5:
                if (dialog == null) initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
                break;
        }
    }

    /**
     * Builds and shows a loading dialog that cannot be cancelled; it is dismissed in initData when
     * saved state exists, or in the question request callbacks.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    /**
     * Binds the toolbar views and routes their clicks to onClick, which tells them apart by
     * identity.
     */
    private void initView() {
        commonTabLayout = findViewById(R.id.sentence_over_all_common_table);
        play = findViewById(R.id.sentence_overall_play_word);
        sure = findViewById(R.id.sentence_overall_sure);
        set = findViewById(R.id.sentence_overall_set);
        mart = findViewById(R.id.sentence_overall_mart);
        error = findViewById(R.id.sentence_overall_error);
        redo = findViewById(R.id.sentence_overall_redo);
        keyboardView = findViewById(R.id.keyboard_view);
        llKeyboard = findViewById(R.id.ll_keyboard);
        play.setOnClickListener(SentenceOverallActivity.this);
        sure.setOnClickListener(SentenceOverallActivity.this);
        set.setOnClickListener(SentenceOverallActivity.this);
        mart.setOnClickListener(SentenceOverallActivity.this);
        error.setOnClickListener(SentenceOverallActivity.this);
        redo.setOnClickListener(SentenceOverallActivity.this);
    }

    /**
     * 解析lrc歌词文件为结构化数据
     */
    private void initData() {
        // Each parser call receives whether a .tmp file exists beside that subtitle file; the temp
        // data uses the option "temp", the other four use "3".
        File notesTmp = new File(notesWordPath + ".tmp");
        File enTmp = new File(enPath + ".tmp");
        File cnTmp = new File(cnPath + ".tmp");
        File newWordTmp = new File(path + ".tmp");
        File tempFile = new File(tempPath + ".tmp");
        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, notesTmp.exists(), "3");
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath, enTmp.exists(), "3");
        translateWordLrcBean = LrcParser.parserLrcFromFile(cnPath, cnTmp.exists(), "3");
        newWordLrcBean = LrcParser.parserLrcFromFile(path, newWordTmp.exists(), "3");
        tempLrcBean = LrcParser.parserLrcFromFile(tempPath, tempFile.exists(), "temp");
        // Saved state for this mId means no HTTP fetch: the dialog closes, missing parts are
        // rebuilt and fragments are created at once. Otherwise a fresh util is made and the two
        // question lists are requested first.
        if (Utils.getSentenceOverallUtil(getApplicationContext(), mId, 1) != null) {
            if (dialog != null) dialog.dismiss();
            sentenceOverallUtil = Utils.getSentenceOverallUtil(getApplicationContext(), mId, 1);
            inspectSentenceOverallUtil();
            initFragment();
        } else {
            sentenceOverallUtil = new SentenceOverallUtil();
            if (sentenceEnWordQuestionEntities == null) {//英文单词选词题目
                initData("02011");
            }
        }
    }

    /**
     * Creates the request object and its listener once, then asks for the questions of typeId. The
     * listener chains the calls: the reply for 02011 stores the English list and requests 02021;
     * any other reply stores the Chinese list and only then completes the util and builds the
     * fragments.
     */
    private void initData(final String typeId) {
        if (getNewWordHttps == null) {
            getNewWordHttps = new GetNewWordHttps();
            getNewWordHttps.setOnSentenceWordQuestionListener(new InterfaceUtils.OnSentenceWordQuestionListener() {
                @Override
                public void onSuccess(List<SentenceWordQuestionEntity> sentenceWordQuestionEntities, String typeId) {
                    if (dialog != null) dialog.dismiss();
                    if (typeId.equals("02011")) {
                        sentenceEnWordQuestionEntities = sentenceWordQuestionEntities;
                        //加载中文题目
                        initData("02021");
                    } else {
                        sentenceChWordQuestionEntities = sentenceWordQuestionEntities;
                        inspectSentenceOverallUtil();
                        initFragment();
                    }
                }

                @Override
                public void onFail(String resultCode, String msg) {
                    if (dialog != null) dialog.dismiss();
                    // A failure with result code 200 goes to repeatLogin; any other code shows the
                    // message and closes the screen.
                    if ("200".equals(resultCode)) {
                        if (dialog != null) dialog.dismiss();
                        repeatLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }
        getNewWordHttps.getSentenceWordQuestions(getApplicationContext(), mId, typeId);
    }

    /**
     * All six fragments share the one MediaPlayer and each gets its own part of
     * sentenceOverallUtil. The second argument of each getInstance matches the tab index 0 to 5,
     * while the first skips 3.
     */
    private void initFragment() {
        mFragments.add(SentenceOverallWordFragment.getInstance(0, 0,
                mediaPlayer, sentenceOverallUtil.getWordSentenceOverallWordUtil(), musicTitle, mId, type,
                pId, qIds[0], lIds, sType, model));
        mFragments.add(SentenceOverallWordFragment.getInstance(1, 1,
                mediaPlayer, sentenceOverallUtil.getTranslateSentenceOverallWordUtil(), musicTitle, mId, type,
                pId, qIds[1], lIds, sType, model));
        mFragments.add(SentenceOverallSortFragment.getInstance(2, 2, mediaPlayer,
                sentenceOverallUtil.getEnSentenceOverallSortUtil(), musicTitle, englishWordLrcBean, notesWordLrcBean,
                translateWordLrcBean, newWordLrcBean, mId, type, pId, qIds[2], lIds, sType, model));
        mFragments.add(SentenceOverallDictationFragment.getInstance(4, 3, mediaPlayer,
                sentenceOverallUtil.getDictationUtil(), musicTitle, englishWordLrcBean, notesWordLrcBean,
                translateWordLrcBean, newWordLrcBean, mId, type,
                pId, qIds[4], lIds, sType, model, uId));
        mFragments.add(SentenceOverallFillFragment.getInstance(5, 4, mediaPlayer,
                sentenceOverallUtil.getSentenceOverallFillUtil(), musicTitle, englishWordLrcBean, notesWordLrcBean,
                translateWordLrcBean, newWordLrcBean, mId, type,
                pId, qIds[5], lIds, sType, model, uId));
        mFragments.add(SentenceOverallReadFragment.getInstance(6, 5, mediaPlayer,
                sentenceOverallUtil.getSentenceOverallReadUtil(), musicTitle,
                mId, type, pId, qIds[6], lIds, sType, newWordLrcBean, notesWordLrcBean,
                model, uId));
        //添加导航栏内容
        for (int i = 0; i < mTitles.length; i++) {
            // Each entity captures its own copy of i, so its callbacks return the title and icons
            // of its own tab.
            final int finalI = i;
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return mTitles[finalI];
                }

                @Override
                public int getTabSelectedIcon() {
                    return mIconSelectIds[finalI];
                }

                @Override
                public int getTabUnselectedIcon() {
                    return mIconUnselectIds[finalI];
                }
            });
        }
        // Fragments are placed in the sentence_overall_fl container, paired with the tab entities
        // in the same order.
        commonTabLayout.setTabData(mTabEntities, this,
                R.id.sentence_overall_fl, mFragments);
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pagePosition = position;
                // Storing the tab in the util lets the next visit reopen it, because the util is
                // saved in onDestroy.
                sentenceOverallUtil.setPosition(position);
                // Every tab except dictation (3) gets a type-0 play broadcast on selection; for
                // dictation the player is only paused.
                if (position != 3) {
                    sendWordPlayBroadcast(0, true);
                } else {//听写不自动播放
                    if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                }
                initSetBg();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Reopens the saved tab; pagePosition is set directly so it matches even if setCurrentTab
        // does not go through the listener.
        commonTabLayout.setCurrentTab(sentenceOverallUtil.getPosition());
        pagePosition = sentenceOverallUtil.getPosition();
        // Modes are loaded before initSetBg so the set icon reflects the persisted settings.
        initDiffModel();
        initSetBg();
        if (Utils.getSentenceTips(getApplicationContext())) {
            // This local dialog shadows the loading-dialog field. Confirming turns the tip off for
            // good; the cancel callback leaves it on, so it appears again next time.
            MessageDialog dialog = new MessageDialog(this, "请依次选择所听到的单词原形，如无合适选项，可以直接提交",
                    "温馨提示", "确认", "不再提示");
            dialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    Utils.setSentenceTips(getApplicationContext(),false);
                }

                @Override
                public void onCancelClick(int which) {

                }
            });
            dialog.show();
        }
    }

    /**
     * Chooses the set-button icon from the tab and its mode: tabs 0 and 1 by isDiffModel, tab 2 by
     * sortModel (any value other than 0 or 1 uses the third icon), tab 3 by dictateModel, and tabs
     * 4 and 5 a fixed icon.
     */
    private void initSetBg() {
        if (pagePosition == 0 || pagePosition == 1) {
            if (isDiffModel) {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sentence_set_diff_open));
            } else {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sentence_set_diff_close));
            }
        } else if (pagePosition == 2) {
            if (sortModel == 0) {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_1));
            } else if (sortModel == 1) {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_2));
            } else {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sort_set_3));
            }
        } else if (pagePosition == 3) {
            if (dictateModel) {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_set_rapidly));
            } else {
                set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_set_whole));
            }
        } else {
            set.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.recite_word_set));
        }
    }

    /**
     * Loads the three persisted modes into fields; onClick later updates the field and the stored
     * value together.
     */
    private void initDiffModel() {
        isDiffModel = Utils.getSentenceDifficultModel(getApplicationContext());
        sortModel = Utils.getSortDifficultModel(getApplicationContext());
        dictateModel = Utils.getDictateDifficultModel(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters the receiver, stops and releases the player, saves sentenceOverallUtil under mId
     * and key 1, and submits the score only if fragments were created.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (sentenceOverallUtil != null)
            Utils.setSentenceOverallUtil(getApplicationContext(), sentenceOverallUtil, mId, 1);
        //题目加载完成后才提交成绩
        if (!mFragments.isEmpty()) {
            // The grade dialog only serves as a scorer here: initGradeDialog shows it, it is
            // dismissed at once, and submitScore(true) sends the result.
            GradeDialog gradeDialog = initGradeDialog();
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
        }
        super.onDestroy();
    }

    /**
     * Closes the screen; onDestroy then saves state and submits the score.
     */
    public void onBack(View view) {
        finish();
    }

    /**
     * 发送提交广播
     */
    private void sendWordSureBroadcast() {
        // Sends the SURE action with the current tab as position and a fixed type of 0.
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", 0);
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE");
        sendBroadcast(intent);
    }

    /**
     * 发送播放、停止广播
     */
    private void sendWordPlayBroadcast(int type, boolean isStart) {
        // type is 0 for tab changes and dictation attach, and 1 for the play button, where isStart
        // is true only for a double tap. checkType is always 0 from here.
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("checkType", 0);
        intent.putExtra("isStart", isStart);
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY");
        sendBroadcast(intent);
    }

    /**
     * Sent when the error screen opens while audio is playing, after the player has been paused.
     */
    private void sendPlayStopMusic() {
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.STOP");
        sendBroadcast(intent);
    }

    /**
     * 发送重置广播
     */
    private void sendWordRedoBroadcast() {
        // Sends the REDO action for the current tab with type 0 when the redo button is pressed.
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", 0);
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO");
        sendBroadcast(intent);
    }

    /**
     * Dispatches toolbar clicks by view identity: play, sure and redo only send broadcasts, while
     * set changes the mode of the current tab.
     */
    @Override
    public void onClick(View v) {
        if (v == play) {
            OnClick();
        } else if (v == sure) {
            sendWordSureBroadcast();
        } else if (v == set) {
            //pagePosition  0、1--选词选义  2--排序  3--听写  4--填空
            if (pagePosition == 2) {
                // The sort tab cycles 0 → 1 → 2 → 0; at 2 it resets to 0, and at 0 it becomes 1.
                // The new value is stored, the icon updated, and a sort-setting broadcast sent
                // through SendBroadcastUtil.
                if (sortModel >= 2) {
                    sortModel = 0;
                    Toast.makeText(getApplicationContext(), "边听边选", Toast.LENGTH_SHORT).show();
                } else {
                    sortModel++;
                    if (sortModel == 1) {
                        Toast.makeText(getApplicationContext(), "听后再选", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "听后再选,重听清零", Toast.LENGTH_SHORT).show();
                    }
                }
                Utils.setSortDifficultModel(getApplicationContext(), sortModel);
                initSetBg();
                SendBroadcastUtil.sendSentenceSortSetBroadcast(getApplicationContext());
            } else if (pagePosition == 3) {
                // Dictation toggles between quick mode (true) and whole mode (false); only
                // switching to quick mode shows a toast.
                dictateModel = !dictateModel;
                if (dictateModel) Toast.makeText(getApplicationContext(), "填对前三个字母即可显示完整单词", Toast.LENGTH_SHORT).show();
                Utils.setDictateDifficultModel(getApplicationContext(), dictateModel);
                initSetBg();
                SendBroadcastUtil.sendDictationSetBroadcast(getApplicationContext());
            } else {
                // Tabs 0, 1, 4 and 5 all land here and toggle the difficult mode used by the word
                // tabs.
                isDiffModel = !isDiffModel;
                Utils.setSentenceDifficultModel(getApplicationContext(), isDiffModel);
                sendWordSetBroadcast();
                initSetBg();
            }
        } else if (v == mart) {
            // Shows the grade dialog built from the current question counts.
            initGradeDialog();
        } else if (v == error) {
            // Playback is paused and a stop broadcast sent before the error-review screen opens
            // with the same track extras; tempUrl and type are not passed on.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                sendPlayStopMusic();
            }
            Intent intent = new Intent(getApplicationContext(), SentenceOverallErrorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("musicTitle", musicTitle);
            intent.putExtra("musicPath", musicPath);
            intent.putExtra("newWordUrl", newWordUrl);
            intent.putExtra("enUrl", enUrl);
            intent.putExtra("cnUrl", cnUrl);
            intent.putExtra("notesUrl", notesUrl);
            startActivity(intent);
        } else if (v == redo) {
            sendWordRedoBroadcast();
        }
    }

    //发送难度设置变更广播
    private void sendWordSetBroadcast() {
        // No extras are attached; the new value has already been stored through Utils before this
        // is sent.
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET");
        sendBroadcast(intent);
    }

    /**
     * 初始化打分页面
     */
    private GradeDialog initGradeDialog() {
        // The three arrays are parallel, with one entry per tab; typeIds equal qIds without 04,
        // matching the codes the fragments received.
        String[] titles = new String[]{"选词", "选义", "排序", "听写", "填空", "读句"};
        String[] typeIds = new String[]{"01", "02", "03", "05", "11", "12"};
        String selectWordType;
        // Word tabs use lIds[1] in difficult mode and lIds[0] otherwise. Sort uses lIds[sortType],
        // so sortModel 2 gives "3". Dictation uses lIds[1] in quick mode. Fill and read always use
        // lIds[0].
        if (Utils.getSentenceDifficultModel(getApplicationContext())) {
            selectWordType = lIds[1];
        } else {
            selectWordType = lIds[0];
        }
        String dictateType = dictateModel ? lIds[1] : lIds[0];
        int sortType = Utils.getSortDifficultModel(getApplicationContext());
        String[] levels = new String[]{selectWordType, selectWordType, lIds[sortType],
                dictateType, lIds[0], lIds[0]};
        // Question counts per tab, read from sentenceOverallUtil, with dictation counting its
        // random-order list. Every part must be non-null, which inspectSentenceOverallUtil sets up
        // before any fragment exists.
        int[] privateCount = new int[]{sentenceOverallUtil.getWordSentenceOverallWordUtil().getSentenceQuestionUtils().size(),
                sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getSentenceQuestionUtils().size(),
                sentenceOverallUtil.getEnSentenceOverallSortUtil().getSentenceSortUtils().size(),
                sentenceOverallUtil.getDictationUtil().getRandomDictate().getSentenceSortUtils().size(),
                sentenceOverallUtil.getSentenceOverallFillUtil().getSentenceOverallFills().size(),
                sentenceOverallUtil.getSentenceOverallReadUtil().getSentenceOverallReads().size()};
        GradeDialog gradeDialog = new GradeDialog(SentenceOverallActivity.this, titles,
                mId, pId, typeIds, levels, privateCount, 0);
        // The dialog is shown before it is returned, so callers that only need scores dismiss it
        // straight away.
        gradeDialog.show();
        return gradeDialog;
    }

    /**
     * 播放、停止点击事件
     */
    private void OnClick() {
        // Tells single taps from double taps with a 200 ms window. A second tap within 200 ms
        // sends a double-tap play and clears firstClickTime, which makes the waiting thread give
        // up. Example: taps at 1000 and 1150 ms give 150 < 200, a double tap; the thread wakes at
        // 1200, sees 0 ≠ 1000 and returns.
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {
                playOnClick(true);
                firstClickTime = 0;
                isDoubleClick = true;
                return;
            }
        }

        // Otherwise this tap opens a new window, and a background thread waits for that window to
        // end.
        firstClickTime = System.currentTimeMillis();
        final long clickTime = firstClickTime;
        isDoubleClick = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    // A double tap cleared firstClickTime or a newer tap replaced it, so this wait
                    // is stale.
                    if (firstClickTime != clickTime) return;
                    firstClickTime = 0;
                    if (!isDoubleClick) {
                        // No second tap arrived, so a single-tap play is sent with isStart false;
                        // this runs on the background thread.
                        playOnClick(false);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void playOnClick(boolean isStart) {
        sendWordPlayBroadcast(1, isStart);
    }

    /**
     * Downloads url into dir/fileName. On success the saved file goes through LrcParser.encodeLrc
     * and initDown checks for the next missing file. Any failure closes the screen, which ends the
     * chain.
     */
    public void downLrcFile(final String dir, final String fileName, String url) {
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dir, fileName) {
            @Override
            public void onResponse(File response, int id) {
                LrcParser.encodeLrc(dir + fileName);
                initDown();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Attaching the dictation fragment triggers a type-0 play broadcast with isStart true, the
     * same one other tabs get on selection.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SentenceOverallDictationFragment) {
            sendWordPlayBroadcast(0, true);
        }
    }

    /**
     * 检查题目是否完整,如果有缺失的,就进行添加
     */
    private void inspectSentenceOverallUtil() {
        // Builds only the parts that are null, so a restored util keeps its progress while a new
        // one is built in full. Both word utils come from the same helper with the English and
        // translation data and differ only in their question list.
        if (sentenceOverallUtil.getWordSentenceOverallWordUtil() == null) {
            sentenceOverallUtil.setWordSentenceOverallWordUtil(
                    SentenceDataHelperUtil.getWordSentenceOverallWordUtil(englishWordLrcBean, translateWordLrcBean, sentenceEnWordQuestionEntities));
        }
        if (sentenceOverallUtil.getTranslateSentenceOverallWordUtil() == null) {
            sentenceOverallUtil.setTranslateSentenceOverallWordUtil(
                    SentenceDataHelperUtil.getWordSentenceOverallWordUtil(englishWordLrcBean, translateWordLrcBean, sentenceChWordQuestionEntities));
        }
        if (sentenceOverallUtil.getEnSentenceOverallSortUtil() == null) {
            sentenceOverallUtil.setEnSentenceOverallSortUtil(
                    SentenceDataHelperUtil.getSentenceSortUtil(2, mId, englishWordLrcBean));
        }
        if (sentenceOverallUtil.getCnSentenceOverallSortUtil() == null) {
            sentenceOverallUtil.setCnSentenceOverallSortUtil(
                    SentenceDataHelperUtil.getSentenceSortUtil(3, mId, englishWordLrcBean));
        }
        // Dictation holds two lists built the same way from the English subtitles, one for order
        // mode and one for random mode.
        if (sentenceOverallUtil.getDictationUtil() == null) {
            DictateUtil dictateUtil = new DictateUtil();
            dictateUtil.setOrderDictate(
                    SentenceDataHelperUtil.getSentenceSortUtil(2, mId, englishWordLrcBean));
            dictateUtil.setRandomDictate(
                    SentenceDataHelperUtil.getSentenceSortUtil(2, mId, englishWordLrcBean));
            sentenceOverallUtil.setDictationUtil(dictateUtil);
        }
        if (sentenceOverallUtil.getSentenceOverallFillUtil() == null) {
            sentenceOverallUtil.setSentenceOverallFillUtil(SentenceDataHelperUtil.getSentenceOverallFillUtil(tempLrcBean, mId));
        }
        if (sentenceOverallUtil.getSentenceOverallReadUtil() == null) {
            sentenceOverallUtil.setSentenceOverallReadUtil(SentenceDataHelperUtil.getSentenceOverallReadUtil(englishWordLrcBean, translateWordLrcBean, mId));
        }
        // Ids are assigned on every call, for restored and new data alike; the fill and read utils
        // must be set by this point.
        SentenceDataHelperUtil.initDictateUtilTid(sentenceOverallUtil.getDictationUtil());
        SentenceDataHelperUtil.initFillUtilTId(sentenceOverallUtil.getSentenceOverallFillUtil().getSentenceOverallFills());
        SentenceDataHelperUtil.initReadUtilTId(sentenceOverallUtil.getSentenceOverallReadUtil().getSentenceOverallReads());
    }

    /**
     * Handles share, answer-check and score-submit broadcasts; it stays registered from the start
     * of onCreate until onDestroy.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE")) {
                // Share: the grade dialog is built and hidden to compute the score of the tab
                // named in typeName; any name not matched falls to index 5.
                GradeDialog gradeDialog = initGradeDialog();
                gradeDialog.dismiss();
                String typeName = intent.getStringExtra("typeName");
                intent.getStringExtra("type");
                double score;
                if (typeName.equals("选词")) {
                    score = gradeDialog.getScore(0);
                } else if (typeName.equals("选义")) {
                    score = gradeDialog.getScore(1);
                } else if (typeName.equals("排序")) {
                    score = gradeDialog.getScore(2);
                } else if (typeName.equals("听写")) {
                    score = gradeDialog.getScore(3);
                } else if (typeName.equals("填空")) {
                    score = gradeDialog.getScore(4);
                } else {
                    score = gradeDialog.getScore(5);
                }
                //分享
                Intent intent1 = new Intent(getApplicationContext(), ShareActivity.class);
                ShareVo shareVo = new ShareVo();
                MusicApplication the = MusicApplication.the();
                // Without an application instance, no share screen opens.
                if (the == null) return;
                String vipcoursename = the.getUserInfo().getVipcoursename();
                // Title and text combine the course name, the track title and the score; the bean
                // goes to ShareActivity with screenType 1.
                shareVo.setShareTitle(vipcoursename + "-" + musicTitle + "成绩排行榜");
                shareVo.setShareText("我在" + vipcoursename + "中得了" + score + ",不服来战");
                shareVo.setShareImgUrl("http://www.app-host.example/st/img/share.jpg");
                shareVo.setShareUrl("https://api.app-host.example/question/rank?cid=" + mId);
                shareVo.setShareType(1);
                intent1.putExtra("bean", shareVo);
                intent1.putExtra("screenType", 1);
                startActivity(intent1);
            } else if (action.equals("com.yctlw.ycwy.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER")) {
                // Answer checks count only when the broadcast's type equals this screen's type.
                // With type 0 a wrong answer is stored as an error for id and mId; with type 1 a
                // right answer removes it; other combinations change nothing.
                if (intent.getIntExtra("type", 0) == type) {
                    int position = intent.getIntExtra("position", 0);
                    int id = intent.getIntExtra("id", 0);
                    boolean isTrue = intent.getBooleanExtra("isTrue", false);
                    // Looks up the question by id and tab position; if there is no match, handling
                    // ends.
                    Object sentenceObject = SentenceDataHelperUtil.getSentenceObject(id, position, sentenceOverallUtil);
                    if (sentenceObject == null) return;
                    if (type == 0 && !isTrue) {
                        Utils.setSentenceOverallUtilError(getApplicationContext(), id, mId, sentenceObject);
                    } else if (type == 1 && isTrue) {
                        Utils.removeSentenceOverallUtilError(getApplicationContext(), id, mId, sentenceObject);
                    }
                }
            } else if (action.equals("com.yctlw.ycwy.utils.BroadcastActionUtil.SUBMIT_SCORE")) {
                int model1 = intent.getIntExtra("model", 0);
                int position = intent.getIntExtra("position", 0);
                // Only a broadcast for this screen's model and the tab on screen submits; for
                // example, position 2 while tab 4 is shown is ignored.
                if (model != model1 || position != pagePosition) return;
                String mId1 = intent.getStringExtra("mId");
                String type1 = intent.getStringExtra("type");
                GradeDialog gradeDialog = initGradeDialog();
                gradeDialog.dismiss();
                // After submitting, the single-score screen opens for the mId and type given in
                // the broadcast.
                gradeDialog.submitScore(true);
                StartIntentConfig.startToSingleScoreActivity(SentenceOverallActivity.this, mId1, type1, 0, "0");
            }
        }
    };

    /**
     * Registers for the three actions handled above; it is called first in onCreate, so the
     * unregister in onDestroy has a match.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SUBMIT_SCORE");
        // From API 33 a receiver flag is required; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //只接收本应用发出的广播
            registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, intentFilter);
        }
    }
}
