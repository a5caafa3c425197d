/*
 * Runs one lesson's exercise session: each tab pairs the entries at the same index in the
 * comma-separated pIds, qIds and titles extras, and each pair maps to a question fragment.
 * onCreate reads the launch extras. In checkpoint mode (type 0 with addType 3 or 4) it restores
 * the round (clearanceNum) and the unlocked-tab count from SharedPreferences, using keys built
 * from KEY, mId, uId and addType. onData then prepares one shared MediaPlayer and may show resume
 * or reset dialogs before initData builds the fragments and tabs. A BroadcastReceiver takes
 * results from the fragments and moves tabs forward through QuestionFinishDialog and
 * nextCheckpoint. onDestroy saves the tab position and releases the player and the receiver.
 */
package com.alvonor.yctlw.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.GroupExamDBHelper;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.dao.db.UserRangeDBHelper;
import com.alvonor.yctlw.fragments.OralFragment;
import com.alvonor.yctlw.fragments.QuestionFillFragment;
import com.alvonor.yctlw.fragments.QuestionListenChoiceFragment;
import com.alvonor.yctlw.fragments.RetellFragment;
import com.alvonor.yctlw.fragments.SentenceDictationFragment;
import com.alvonor.yctlw.fragments.SentenceEnFragment;
import com.alvonor.yctlw.fragments.SentenceFillFragment;
import com.alvonor.yctlw.fragments.SentenceNewSortFragment;
import com.alvonor.yctlw.fragments.SentenceReadFragment;
import com.alvonor.yctlw.fragments.SentenceSilentEnFragment;
import com.alvonor.yctlw.fragments.SentenceSilentSortFragment;
import com.alvonor.yctlw.fragments.WordEnFragment;
import com.alvonor.yctlw.fragments.WordNewSSoundFragment;
import com.alvonor.yctlw.fragments.WordSpellFragment;
import com.alvonor.yctlw.gson.FriendScoreSortGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.FriendScoreSortUtil;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.StudyTimeCountTool;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.alvonor.yctlw.views.QuestionFinishDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class QuestionGroupsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Default tab labels; onCreate replaces them with the split "titles" extra. Entry i labels the
     * tab for pIds[i]+qIds[i], and initTitleScore appends a newline and that question's score to
     * each entry.
     */
    private String[] titles = {"英汉", "选词", "选义"};
    /**
     * Unmodified labels from a second split of the same string, so a score change can rebuild a
     * title from its base instead of appending a second score.
     */
    private String[] oldTitles;
    private NewSlidingTabLayout tabLayout;
    /**
     * Index of the tab whose fragment is currently added. After removeAllData it is -1. Saved
     * values of -2 or -3 start the checkpoint prompt in onData, and onDestroy saves nothing while
     * it is -2.
     */
    private int tabPosition;
    /**
     * Filled by initFragment in tab order and indexed by tab position in tabFragment.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private String musicTitle;
    private String musicPath;
    private String notesUrl;
    private String newWordUrl;
    private String enUrl;
    private String cnUrl;
    /**
     * One player for the whole session. It is created in onData only when musicPath is non-empty,
     * handed to several sentence and listening fragments, paused on every tab switch and released
     * in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Parallel to qIds and titles. onCreate replaces both defaults, and the pair at index i joins
     * into a four-character question id such as "0201" that selects a fragment class.
     */
    private String[] pIds = {"01", "02", "02"};
    private String[] qIds = {"02", "01", "02"};
    /**
     * Static list from Utils.getLIds, passed unchanged to most fragments.
     */
    private static String[] lIds;
    /**
     * Constant passed as the sType argument to every fragment factory.
     */
    private static final int sType = 0;
    private String mId = "22667";
    private String uId;
    /**
     * Taken from the "type" extra, default 0. Only type 0 saves tab positions and can enter
     * checkpoint mode, and a GROUP_CHECKPOINT_NEXT result is ignored past the score refresh when
     * the value is 1.
     */
    private int type;

    /**
     * Mode number from the "addType" extra, default 1. It is part of every checkpoint preference
     * key. Values 3 and 4 (with type 0) enable checkpoints, and setCheckpointNum writes nothing
     * while it is 1.
     */
    private int addType = 1;

    /**
     * Action names this activity broadcasts; every sender except the clear action attaches the
     * current tab's pId and qId as extras.
     */
    public static final String GROUP_EXAM_STATE = "com.alvonor.yctlw.activitys.QuestionGroupsActivity" +
            ".GROUP_EXAM_STATE";

    public static final String GROUP_MUSIC_COMPLETION = "com.alvonor.yctlw.activitys" +
            ".QuestionGroupsActivity.GROUP_MUSIC_COMPLETION";

    public static final String GROUP_CHECKPOINT_REDO = "com.alvonor.yctlw.activitys.QuestionGroupsActivity" +
            ".GROUP_CHECKPOINT_REDO";

    public static final String GROUP_EXAM_ALL_CLEAR = "com.alvonor.yctlw.activitys.QuestionGroupsActivity" +
            ".GROUP_EXAM_ALL_CLEAR";

    public static final String GROUP_TO_REVIEW = "com.alvonor.yctlw.activitys.QuestionGroupsActivity" +
            ".GROUP_TO_REVIEW";

    /**
     * First entry of SendBroadcastUtil.models, forwarded to the fragments that take a model
     * argument.
     */
    private int model = SendBroadcastUtil.models[0];

    /**
     * Created once, the first time a result with nextType 3 arrives, then reshown for later ones.
     */
    private MessageDialog finishDialog;
    private UserEntity userEntity;

    private Button groupExamSelectNumBt;
    private Button groupExamSubmitBt;
    private Button groupExamStateTv;
    private Button groupExamCancelTv;
    private Button groupExamClearBt;
    private View titleFillView;
    private RelativeLayout alphaBg;

    private QuestionFinishDialog questionFinishDialog;
    private String questionType;
    private String nId;

    private String pIdStrings;
    private String qIdStrings;
    private String titleStrings;
    private String tempUrl;

    private MessageDialog permissionMessageDialog;
    private int is_imp;
    /**
     * Zero-based index of the furthest unlocked tab. The preference under SP_KEY holds it plus
     * one, so a stored 1 means only the first tab is open.
     */
    private int checkpointNum;
    /**
     * Preference file for the unlocked-tab count; SP_KEY_NUM holds the checkpoint round. Both are
     * read and written with the key KEY + "_" + mId + "_" + uId + "_" + addType.
     */
    private final String SP_KEY = "CHECKPOINT_SP_KEY";
    private final String SP_KEY_NUM = "CHECKPOINT_SP_KEY_NUM";
    /**
     * onCreate extends this with the raw id lists. For example, pIds "01,02" and qIds "02,01" give
     * "CHECKPOINT_KEY_01,0202,01", so each combination of question types keeps its own progress.
     */
    private String KEY = "CHECKPOINT_KEY";
    /**
     * Checkpoint round, 1 to 4 in practice. getClearanceNumQuestionId turns it into the subset of
     * question ids that count as stages in that round.
     */
    private int clearanceNum = 1;
    private LoadingDialog dialog;
    /**
     * Countdown for results with nextType 4. The first such result lowers it to 1 and keeps type 4
     * (the redo dialog). The next one resets it to 2 and treats the result as type 2 (finished
     * with errors).
     */
    private int errorNum = 2;
    private TextView scoreTv;
    private Button refreshBt;
    /**
     * Set only after registration, because onCreate can return before registering when no user
     * info exists; onDestroy checks it before unregistering.
     */
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_groups);
        // Without logged-in user info the activity stays blank: no receiver, views, extras or
        // study timer are set up.
        if (MusicApplication.the().userInfo == null) return;
        // Registered before the null-user-entity return below, so that path still unregisters in
        // onDestroy.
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
        // The "pIds" and "qIds" extras must be present and split into arrays of the same length as
        // titles; every loop below indexes all three arrays with the same i.
        pIds = pIdStrings.split(",");


        qIdStrings = getIntent().getStringExtra("qIds");
        qIds = qIdStrings.split(",");


        titleStrings = getIntent().getStringExtra("titles");
        is_imp = getIntent().getIntExtra("is_imp", 0);


        nId = getIntent().getStringExtra("nId");
        // For nId "17" the title text is rewritten before splitting, so both titles and oldTitles
        // carry the replaced labels.
        if ("17".equals(nId)) {
            titleStrings = titleStrings.replaceAll("汉英", "汉日").replace("拼写", "书写");
        }
        // Split twice on purpose: titles gets scores appended later while oldTitles keeps the bare
        // labels.
        titles = titleStrings.split(",");
        oldTitles = titleStrings.split(",");
        questionType = getIntent().getStringExtra("questionType");
        addType = getIntent().getIntExtra("addType", 1);

        userEntity = Utils.getApplicationUserEntity();

        if (userEntity == null)
            return;


        // Copies the stored word-choice count for this lesson (preference WORD_CHOICE_NUM keyed by
        // mId) into the range database helper before any fragment is built.
        UserRangeDBHelper.getInstance(getApplicationContext()).setWordNum(SharedPreferencesUtil.getInt
                (getApplicationContext(), "WORD_CHOICE_NUM", mId));


        // Views must exist before the checkpoint branch below, which calls tabLayout directly.
        initView();
        uId =userEntity.getUid();

        // Must be extended before any preference access below, since every checkpoint key starts
        // with KEY.
        KEY = KEY+"_"+pIdStrings+qIdStrings;

        // Outside checkpoint mode there is no stored round or progress to restore, so the data
        // load starts at once.
        if (!isCheckpoint()) {
            onData();
        } else {
            // Restores the round and the 1-based unlocked count saved for this lesson, user and
            // mode.
            clearanceNum = SharedPreferencesUtil.getInt(getApplicationContext(), SP_KEY_NUM,KEY + "_" + mId + "_" + uId + "_" + addType);
            checkpointNum = SharedPreferencesUtil.getInt(getApplicationContext(), SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType);
            // Returns false only when the round's id list is empty or matches no tab here; round 1
            // always passes.
            boolean b = tabInTrueCheckpoint(clearanceNum);
            if (b) {
                // Converts the stored 1-based count to an index, then moves it forward to the
                // first tab that belongs to the round. For example, a stored 2 in round 1 gives
                // index 1 unchanged, and 2 is written back.
                checkpointNum = trueCheckpointNum(clearanceNum, checkpointNum -1);
                setCheckpointNum(checkpointNum + 1);
                tabLayout.setCheckpoint(true);
                tabLayout.setCheckpointNum(checkpointNum + 1);
                onData();
            } else {
                // No stage of this round exists in this lesson, so the user chooses between
                // resetting to round 1 and studying freely.
                MessageDialog messageDialog = new MessageDialog(this, "已经无关可闯了", "第" + clearanceNum + "次闯关", "自由学习", "重置闯关");
                messageDialog.setTouchOutside(false);
                messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        // Reset path: writes round 1 and progress 1, reads both back from the same
                        // keys, and recomputes the first stage from index 0. In round 1 that is
                        // tab 0, so the stored progress becomes 1.
                        setCheckpointNum(1);
                        setClearanceNum(1);
                        clearanceNum = SharedPreferencesUtil.getInt(getApplicationContext(),SP_KEY_NUM, KEY + "_" + mId + "_" + uId + "_" + addType);
                        checkpointNum = SharedPreferencesUtil.getInt(getApplicationContext(), SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType);
                        checkpointNum = trueCheckpointNum(clearanceNum, checkpointNum - 1);
                        setCheckpointNum(checkpointNum + 1);
                        tabLayout.setCheckpoint(true);
                        tabLayout.setCheckpointNum(checkpointNum + 1);

                        // Clears all saved answers; canJump may hand the lesson to the word-choice
                        // screen and finish this activity, and in that case onData must not run.
                        removeAllData();
                        boolean canJump = canJump();
                        if (canJump) {
                            return;
                        }
                        onData();
                    }

                    @Override
                    public void onCancelClick(int position) {
                        // Free study: in memory only, the mode drops to 1 and the round to 1, so
                        // setCheckpointNum stops writing progress for the rest of this session.
                        addType = 1;
                        clearanceNum = 1;
                        removeAllData();
                        boolean canJump = canJump();
                        if (canJump) {
                            return;
                        }
                        onData();
                    }
                });
                messageDialog.show();
            }
        }

        // Started only after a user entity exists; onDestroy stops the same singleton timer.
        StudyTimeCountTool.getInstance(getApplicationContext()).start();
    }

    /**
     * Prepares the player, then picks how to start. Every path that does not finish or jump ends
     * in initData, either directly or from a dialog button. initData always gets a loading dialog
     * first, because it dismisses one unconditionally.
     */
    private void onData() {
        try {
            if (!TextUtils.isEmpty(musicPath)) {
                // prepare() runs synchronously, so setup failure arrives here as the IOException
                // handled at the end of this method.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Tells whichever fragment owns the current tab that playback ended, using
                        // that tab's ids.
                        sendMusicCompletionBroadcast();
                    }
                });
                // A playback error shows a dialog that cannot be dismissed, and its button leaves
                // through finishCheckpoint. Returning false means MediaPlayer also calls the
                // completion listener, so the completion broadcast still goes out.
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    MessageDialog messageDialog = new MessageDialog(QuestionGroupsActivity.this,
                            "播放器初始化失败,请退出重试",
                            "提示", "", "确定");
                    messageDialog.setCancelVisibility(View.GONE);
                    messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            finishCheckpoint();
                        }

                        @Override
                        public void onCancelClick(int position) {

                        }
                    });
                    messageDialog.setCanDismiss(false);
                    messageDialog.show();
                    return false;
                });
                mediaPlayer.setDataSource(musicPath);
                mediaPlayer.prepare();
            }

            // Only type 0 in modes 1, 4 or 5 looks at the saved tab position; every other
            // combination loads immediately.
            if (type == 0) {

                if (addType == 1 || addType == 4 || addType == 5) {
                    tabPosition = SharedPreferencesUtil.getQuestionGroupsPosition(getApplicationContext(), mId,
                            uId, pIdStrings, qIdStrings, addType);
                    // Saved -2 or -3 starts a new checkpoint run. The dialog lists this round's
                    // stages with difficulty labels; confirming wipes old data and starts at the
                    // round's first stage, and cancelling leaves.
                    if (tabPosition == -2 || tabPosition == -3) {
                        MessageDialog messageDialog = new MessageDialog(QuestionGroupsActivity.this,
                                "闯关题型:"
                                        + getQuestionAllName(clearanceNum),
                                "第" + clearanceNum + "次闯关", "退出", "闯关");
                        messageDialog.setTouchOutside(false);
                        messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                removeAllData();
                                boolean canJump = canJump();
                                if (canJump) {
                                    return;
                                }
                                // Index 0 moved forward to the first tab of the current round; it
                                // is stored and shown as a 1-based count.
                                checkpointNum = trueCheckpointNum(clearanceNum, 0);
                                setCheckpointNum(checkpointNum + 1);
                                tabLayout.setCheckpointNum(checkpointNum + 1);
                                // Created lazily because initData dismisses this dialog first
                                // thing and needs a non-null instance.
                                if (dialog == null)
                                    initLoadingDialog();
                                initData();
                            }

                            @Override
                            public void onCancelClick(int position) {
                                finish();
                            }
                        });
                        messageDialog.setTextGravity(Gravity.LEFT);
                        messageDialog.show();
                    } else {
                        // A real saved tab means earlier progress exists. Without a "selectJson"
                        // extra the user is asked whether to continue; with one, progress is wiped
                        // and the run restarts without asking.
                        if (tabPosition > -1) {
                            String selectJson = getIntent().getStringExtra("selectJson");
                            if (TextUtils.isEmpty(selectJson)) {
                                MessageDialog messageDialog = new MessageDialog(QuestionGroupsActivity.this,
                                        "是否继续学习", 0);
                                messageDialog.setTouchOutside(false);
                                messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                    @Override
                                    public void onSureClick() {
                                        if (dialog == null)
                                            initLoadingDialog();
                                        initData();
                                    }

                                    @Override
                                    public void onCancelClick(int position) {
                                        // Declining to continue runs the same reset as a fresh
                                        // checkpoint start: wipe, maybe jump to word choice, else
                                        // restart at the round's first stage.
                                        removeAllData();
                                        boolean canJump = canJump();
                                        if (canJump) {
                                            return;
                                        }
                                        checkpointNum = trueCheckpointNum(clearanceNum, 0);
                                        setCheckpointNum(checkpointNum + 1);
                                        tabLayout.setCheckpointNum(checkpointNum + 1);
                                        if (dialog == null)
                                            initLoadingDialog();
                                        initData();
                                    }
                                });
                                messageDialog.show();
                            } else {
                                removeAllData();
                                checkpointNum = trueCheckpointNum(clearanceNum, 0);
                                setCheckpointNum(checkpointNum + 1);
                                tabLayout.setCheckpointNum(checkpointNum + 1);

                                if (dialog == null)
                                    initLoadingDialog();
                                initData();
                            }
                        } else {
                            // Saved -1 and any other negative besides -2 and -3: nothing to
                            // resume, so initData clamps the position to 0.
                            if (dialog == null)
                                initLoadingDialog();
                            initData();
                        }
                    }
                } else {
                    if (dialog == null)
                        initLoadingDialog();
                    initData();
                }
            } else {
                if (dialog == null)
                    initLoadingDialog();
                initData();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            L.t(getApplicationContext(), "播放器初始化失败,请退出重试");
        }
    }

    /**
     * Wipes the stored state for this lesson and user: lyric files, each tab's saved answers, the
     * tab position (set to -1) and the unlocked count (set to 1). The count is written directly,
     * so this happens even in mode 1.
     */
    private void removeAllData() {
        StringBuilder path = new StringBuilder(MusicUtil.getUserDir());
        path.append("/lrc");
        File file = new File(path.toString());
        Utils.RecursionDeleteFile(file, false);
        // Uses pIds.length as the bound, so qIds must be at least as long as pIds.
        for (int i = 0; i < pIds.length; i++) {
            SharedPreferencesUtil.setQuestionGroups(getApplicationContext(),
                    pIds[i], qIds[i], mId, uId, type, 0, null, addType);
        }

        // -1 also changes the in-memory position, so the send methods' bounds checks fail until a
        // tab is shown.
        tabPosition = -1;
        SharedPreferencesUtil.setQuestionGroupsPosition(getApplicationContext(), mId,
                uId, pIdStrings, qIdStrings, tabPosition, addType);
        SharedPreferencesUtil.setInt(getApplicationContext(), SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType, 1);

    }

    /**
     * Sends word-type lessons to the word-choice screen. The check is a substring test on the
     * comma-joined pIds, so "03,02" matches and "03" does not. A questionType containing "7" keeps
     * the lesson here. A true result means this activity is finishing and the caller must stop.
     */
    private boolean canJump() {
        if (pIdStrings.contains("01") || pIdStrings.contains("02")) {
            if (questionType.contains("7")) {
                return false;
            }
            SharedPreferencesUtil.setCourseWordUtils(getApplicationContext(), null,
                    uId, mId, addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
            StartIntentConfig.startToWordChoiceActivity(getApplicationContext(), mId, musicTitle,
                    musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl, questionType, pIdStrings,
                    qIdStrings, titleStrings, uId, nId, addType, is_imp);
            // An empty pIds makes every tabPosition bounds check in the send methods fail while
            // the activity finishes.
            pIds = new String[0];
            finish();
            return true;
        }
        return false;
    }

    /**
     * Shows the loaded session. It reads the saved tab, builds fragments and titles, wires tab
     * selection and displays the starting tab. It may run only once per activity, because
     * initFragment appends to the fragments list.
     */
    private void initData() {
        dialog.dismiss();
        fragmentManager = getSupportFragmentManager();
        // The guide overlay appears once per user: the tip flag is cleared as soon as it is shown,
        // and mode 3 never shows it.
        if (SharedPreferencesUtil.getTips(getApplicationContext(), uId, "QuestionGroupsActivityTip_Guide")
                && addType != 3) {
            SharedPreferencesUtil.setTips(getApplicationContext(), false, uId, "QuestionGroupsActivityTip_Guide");
            alphaBg.setVisibility(View.VISIBLE);
        }
        // The saved position is read again because onData's branches may have reset it. It is
        // clamped into range: -1 becomes 0, and 5 with three titles becomes 2.
        tabPosition = SharedPreferencesUtil.getQuestionGroupsPosition(getApplicationContext(), mId,
                uId, pIdStrings, qIdStrings, addType);
        if (tabPosition < 0) {
            tabPosition = 0;
        } else if (tabPosition >= titles.length) {
            tabPosition = titles.length - 1;
        }
        // Must run before setTitles, since initFragment calls initTitleScore, which appends each
        // tab's score to titles.
        initFragment();
        tabLayout.setTitles(titles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A position of -1 from the tab layout is treated as a locked stage and only shows
                // a toast.
                if (position == -1) {
                    L.t(getApplicationContext(), "该关卡未解锁", Gravity.CENTER);
                } else {
                    // Pausing here keeps audio from one exercise from playing into the next; the
                    // fragments still hold the same player.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    tabFragment(position);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // For tab 0, tabPosition already equals the target, so tabFragment only adds that fragment
        // without removing another. Other saved tabs are selected through the tab layout.
        if (tabPosition == 0)
            tabFragment(tabPosition);
        else
            tabLayout.setCurrentTab(tabPosition);
        // Queued on the view so the scroll happens after the titles just set have been laid out.
        tabLayout.post(() -> tabLayout.scrollToCurrentTab());
    }

    /**
     * Binds the header, tab strip, guide overlay, group-exam bar and score line. The exam bar is
     * visible only while the application is in group-exam mode. The day's score is requested at
     * once.
     */
    private void initView() {
        ImageButton backBt = (ImageButton) findViewById(R.id.question_groups_back);
        tabLayout = (NewSlidingTabLayout) findViewById(R.id.question_groups_tab);
        alphaBg = (RelativeLayout) findViewById(R.id.question_groups_bg_alpha);
        backBt.setOnClickListener(view -> finish());
        alphaBg.setOnClickListener(view -> alphaBg.setVisibility(View.GONE));
        titleFillView = findViewById(R.id.title_fill_view);

        FrameLayout groupExamBottomBg = (FrameLayout) findViewById(R.id.group_exam_bottom_bg);
        groupExamClearBt = (Button) findViewById(R.id.group_exam_select_clear);
        groupExamSelectNumBt = (Button) findViewById(R.id.group_exam_select_num);
        groupExamSubmitBt = (Button) findViewById(R.id.group_exam_select_submit);
        groupExamStateTv = (Button) findViewById(R.id.group_exam_select_state);
        groupExamCancelTv = (Button) findViewById(R.id.group_exam_select_cancel);
        if (MusicApplication.the().getIsGroupExam()) {
            groupExamBottomBg.setVisibility(View.VISIBLE);
        } else {
            groupExamBottomBg.setVisibility(View.GONE);
        }

        scoreTv = (TextView) findViewById(R.id.question_groups_score_tv);
        refreshBt = (Button) findViewById(R.id.question_groups_refresh_bt);

        groupExamClearBt.setOnClickListener(this);
        groupExamSubmitBt.setOnClickListener(this);
        groupExamStateTv.setOnClickListener(this);
        groupExamCancelTv.setOnClickListener(this);

        refreshBt.setOnClickListener(this);

        getDayScore();
    }

    /**
     * Creates one fragment per tab by matching the joined id (for example "0205" gives a dictation
     * fragment). All fragments get the shared preference names, KEY, the lesson and user ids and
     * the mode, so they read and write the same progress keys as this activity. Sentence,
     * dictation, fill, read and listening fragments also get the shared mediaPlayer.
     */
    private void initFragment() {
        // The score singleton is told the mode before any title score is computed.
        ScoreValueUtil.getInstance(getApplicationContext()).setAddType(addType);
        // Read once here and passed to the sentence fragment types, which receive the same value.
        int wordChoiceType = SharedPreferencesUtil.getWordChoiceType(getApplicationContext(), uId, mId, addType,
                QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);

        // Scores are appended before the loop, but titles[i] with its score is passed only to
        // WordEnFragment.
        initTitleScore();
        for (int i = 0; i < titles.length; i++) {
            switch (pIds[i] + qIds[i]) {
                case "0101":
                    fragments.add(WordSpellFragment.newInstance(i, SP_KEY, KEY, musicTitle, mId, type, uId, pIds[i], qIds[i], lIds, sType, model, addType, nId, clearanceNum));
                    break;
                case "0102":
                case "0103":
                case "0104":
                    fragments.add(WordEnFragment.newInstance(i, SP_KEY,KEY, pIds[i], qIds[i], type, lIds,
                            uId, mId, sType, addType, musicTitle, titles[i], nId));
                    break;
                case "0105":
                case "0106":
                    fragments.add(WordNewSSoundFragment.newInstance(i, SP_KEY,KEY, pIds[i], qIds[i], type, lIds,
                            uId, mId, sType, addType, musicTitle, nId));
                    break;
                case "0210":
                    fragments.add(SentenceSilentSortFragment.newInstance(i, SP_KEY,KEY, musicTitle, mId,
                            type, uId, pIds[i], qIds[i], lIds, sType, model, addType, tempUrl, wordChoiceType,
                            nId));
                    break;
                case "0208":
                case "0209":
                    fragments.add(SentenceSilentEnFragment.newInstance(i, SP_KEY,KEY, musicTitle, mId, type,
                            uId, pIds[i], qIds[i], lIds, sType, model, addType, tempUrl, wordChoiceType,
                            nId));
                    break;
                case "0201":
                case "0202":
                    fragments.add(SentenceEnFragment.newInstance(i, SP_KEY,KEY, mediaPlayer, musicTitle,
                            mId, type, uId, pIds[i], qIds[i], lIds, sType, model, addType, nId, clearanceNum, wordChoiceType));
                    break;
                case "0215":
                case "0203":
                    fragments.add(SentenceNewSortFragment.newInstance(i, SP_KEY,KEY, mediaPlayer, musicTitle,
                            mId, type, uId, pIds[i],
                            qIds[i], lIds, sType, model, addType, nId, clearanceNum, wordChoiceType));
                    break;
                case "0205":
                    fragments.add(SentenceDictationFragment.newInstance(i, SP_KEY,KEY, mediaPlayer,
                            musicTitle, mId, type, uId, pIds[i],
                            qIds[i], lIds, sType, model, addType, clearanceNum, wordChoiceType, nId));
                    break;
                case "0207":
                case "0211":
                    fragments.add(SentenceFillFragment.newInstance(i, SP_KEY,KEY, mediaPlayer, musicTitle,
                            mId, type, uId, pIds[i], qIds[i], lIds, sType, model, addType,
                            enUrl, notesUrl, cnUrl, newWordUrl, tempUrl, clearanceNum, wordChoiceType, nId));
                    break;
                case "0212":
                    fragments.add(SentenceReadFragment.newInstance(i, SP_KEY,KEY, mediaPlayer, musicTitle,
                            mId, type, uId, pIds[i], qIds[i], lIds, sType, model, addType,
                            enUrl, notesUrl, cnUrl, newWordUrl, tempUrl, clearanceNum,
                            wordChoiceType, nId));
                    break;
                case "0301":
                case "0608":
                    fragments.add(QuestionListenChoiceFragment.newInstance(i, SP_KEY,KEY, mediaPlayer,
                            musicTitle, mId,
                            type, uId, pIds[i], qIds[i], lIds, sType, model, addType, enUrl));
                    break;
                case "0609":
                case "0302":
                    fragments.add(QuestionFillFragment.newInstance(i, SP_KEY,KEY, mediaPlayer, musicTitle, mId,
                            type, uId, pIds[i], qIds[i], lIds, sType, addType, enUrl, nId));
                    break;
                case "0307":
                    fragments.add(OralFragment.newInstance(uId, pIds[i], qIds[i], mId, type, sType, addType));
                    break;
                case "0309":
                case "0308":
                    fragments.add(RetellFragment.newInstance(uId, pIds[i], qIds[i], musicPath, mId, type,
                            addType, sType));
                    break;
            }
        }
    }

    /**
     * Swaps the visible exercise. When the position changes, the old fragment is removed and
     * tabPosition updated before the new one is added, each in its own committed transaction. When
     * it does not change, the fragment is only added, which is what the first display needs.
     */
    private void tabFragment(int position) {
        if (position != tabPosition) {
            fragmentManager.beginTransaction().remove(fragments.get(tabPosition)).commit();
            tabPosition = position;
        }
        fragmentManager.beginTransaction().add(R.id.question_groups_fl, fragments.get(position)).commit();

    }

    /**
     * Cannot be cancelled by back or outside touch; initData dismisses it.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    /**
     * Writes the round under SP_KEY_NUM in every mode, unlike setCheckpointNum, which skips mode
     * 1.
     */
    private void setClearanceNum(int num) {
        SharedPreferencesUtil.setInt(getApplicationContext(), SP_KEY_NUM, KEY + "_" + mId + "_" + uId + "_" + addType, num);
    }

    /**
     * Saves where the user stopped so the next launch can offer to resume. Nothing is saved
     * outside type 0 or while the position is -2.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        StudyTimeCountTool.getInstance(getApplicationContext()).stop();
        if (type == 0 && tabPosition != -2) {
            // In mode 3 the saved position is raised to the furthest unlocked tab. For example, 3
            // stored as progress with the user on tab 0 saves 2, while -1 (just reset) is saved
            // unchanged.
            if (addType == 3) {
                int anInt = SharedPreferencesUtil.getInt(getApplicationContext(), SP_KEY,KEY + "_" + mId + "_" + uId + "_" + addType);
                if (tabPosition < anInt - 1) {
                    if (tabPosition != -1) {
                        tabPosition = anInt - 1;
                    }
                }
            }
            SharedPreferencesUtil.setQuestionGroupsPosition(getApplicationContext(), mId,
                    uId, pIdStrings, qIdStrings, tabPosition, addType);
        }
        // Pause, stop and release in that order, then null so no callback touches a released
        // player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The flag covers the path where onCreate returned before registering.
        if (receiverRegistered)
            unregisterReceiver(myReceiver);
    }

    /**
     * Listens for fragment results, exam-state changes, checkpoint events, score changes and
     * lesson changes. Action strings must match the senders exactly, because onReceive compares
     * them with equals.
     */
    private void registerMyReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.TO_ERROR_ACTIVITY");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.TO_ERROR_SPOT_READ");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_EXAM_STATE_CHANGE");
        //下一关
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_NEXT");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_OPEN");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_TO_RANK");
        //添加分数
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_SCORE_CHANGE");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS");
        registerReceiver(myReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Used instead of plain finish wherever mode 3 must keep its current tab. onDestroy later
     * saves the position again, possibly raised to the unlocked count.
     */
    final void finishCheckpoint() {
        if (addType== 3)
            SharedPreferencesUtil.setQuestionGroupsPosition(getApplicationContext(), mId,
                    uId, pIdStrings, qIdStrings, tabPosition, addType);
        finish();
    }

    /**
     * Returns the first tab index at or after startNum whose id is in this round's list. Negative
     * input is treated as 0. In round 1 (null list), or when no later tab matches, startNum itself
     * is returned. For example, with three tabs where only tab 2 is listed, 0 gives 2, while 3
     * gives 3, which callers catch with titles.length or checkTabInCheckpointNum.
     */
    private int trueCheckpointNum(int clearanceNum, int startNum) {
        if (startNum < 0)
            startNum = 0;
        List<String> questionIds = getClearanceNumQuestionId(clearanceNum);
        if (questionIds!=null && questionIds.size()>0) {
            for (int i = startNum; i < qIds.length; i++) {
                if (questionIds.contains(pIds[i]+qIds[i])) {
                    startNum = i;
                    break;
                }
            }
        }
        return startNum;
    }

    /**
     * True when the index is a real tab and, outside round 1, its id is in the round's list.
     * Callers pass the result of trueCheckpointNum, so false means there is no further stage in
     * this round.
     */
    private boolean checkTabInCheckpointNum(int clearanceNum, int position) {
        List<String> questionIds = getClearanceNumQuestionId(clearanceNum);
        if (questionIds != null) {
            if (position < pIds.length && questionIds.contains(pIds[position]+qIds[position])) {
                return true;
            }
            return false;
        } else {
            if (position < pIds.length) {
                return true;
            }
            return false;
        }
    }

    /**
     * Decides whether this round has any stage in this lesson: round 1 always does, an empty list
     * never does, otherwise any matching tab is enough.
     */
    private boolean tabInTrueCheckpoint(int clearanceNum) {
        List<String> clearanceNumQuestionId = getClearanceNumQuestionId(clearanceNum);
        if (clearanceNumQuestionId != null) {
            if (clearanceNumQuestionId.size() > 0) {
                for (int i = 0; i < qIds.length; i++) {
                    if (clearanceNumQuestionId.contains(pIds[i]+qIds[i])) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 获取闯关各关卡对应题目
     */
    private List<String> getClearanceNumQuestionId(int clearanceNum) {
        List<String> questionId = new ArrayList<>();
        if (clearanceNum == 1) {
            return null;
        } else if (clearanceNum == 2) {
            questionId.add(Utils.getPIds()[1] + Utils.getQIds()[0]);
            questionId.add(Utils.getPIds()[1] + Utils.getQIds()[1]);
            questionId.add(Utils.getPIds()[0] + Utils.getQIds()[0]);
            questionId.add(Utils.getPIds()[1] + Utils.getQIds()[2]);
            questionId.add(Utils.getPIds()[1] + Utils.getQIds()[4]);
            questionId.add(Utils.getPIds()[1] + Utils.getQIds()[10]);
            questionId.add(Utils.getPIds()[1] + Utils.getQIds()[11]);
            questionId.add(Utils.getPIds()[1] + Utils.getQIds()[6]);
        } else if (clearanceNum == 3) {
            if ("0".equals(nId) || "18".equals(nId)) {
                questionId.add(Utils.getPIds()[0] + Utils.getQIds()[0]);
            }

            questionId.add(Utils.getPIds()[1] + Utils.getQIds()[2]);
            questionId.add(Utils.getPIds()[1] + Utils.getQIds()[11]);
        } else if (clearanceNum == 4) {
            if ("0".equals(nId) || "18".equals(nId)) {
                questionId.add(Utils.getPIds()[0] + Utils.getQIds()[0]);
            }
        }
        return questionId;
    }

    /**
     * 获取闯关各关卡对应题目名称
     */
    private List<String> getClearanceNumQuestionName(List<String> questionId) {
        List<String> questionName = null;
        if (questionId != null) {
            questionName = new ArrayList<>();
            for (String id : questionId) {
                questionName.add(Utils.getQuestionName(id, nId));
            }
        }
        return questionName;
    }

    /**
     * Builds the stage list shown in the checkpoint prompt. Each stage in the round adds its name
     * and a difficulty label, and every label ends with "、". The last character is then cut, so
     * "A(易)、B、" becomes "A(易)、B".
     */
    private String getQuestionAllName(int clearanceNum) {
        String s = "";
        for (int i = 0; i < qIds.length; i++) {
            if (checkTabInCheckpointNum(clearanceNum, i)) {
                String qId = qIds[i];
                String pId = pIds[i];
                s += Utils.getQuestionName(pId + qId, nId) + getQuestionModelName(pId + qId, clearanceNum);
            }
        }
        return s.substring(0, s.length() - 1);
    }

    /**
     * Picks the difficulty label for a question id in a given round. Ids or rounds with no entry
     * get no label, but the separator is still returned, so getQuestionAllName can always drop one
     * trailing character.
     */
    private String getQuestionModelName(String questionId, int clearanceNum) {
        String s = "";
        switch (clearanceNum) {
            case 1: {
                switch (questionId) {
                    case "0201":
                    case "0202":
                        s = "(容易)";
                        break;
                    case "0101":
                    case "0203":
                    case "0212":
                        s = "(易)";
                        break;
                    case "0205":
                    case "0207":
                    case "0211":
                        s = "(极速)";
                        break;
                }
            }
            break;
            case 2: {
                switch (questionId) {
                    case "0201":
                    case "0202":
                        s = "(困难)";
                        break;
                    case "0101":
                    case "0203":
                    case "0212":
                        s = "(中)";
                        break;
                    case "0205":
                    case "0207":
                    case "0211":
                        s = "(完全)";
                        break;
                }
            }
            break;
            case 3: {
                switch (questionId) {
                    case "0101":
                    case "0203":
                    case "0212":
                        s = "(难)";
                        break;
                }
            }
            break;
            case 4: {
                if ("0101".equals(questionId)) {
                    s = "(超难)";
                }
            }
            break;
        }
        return s + "、";
    }

    /**
     * Stores the 1-based unlocked count, except in mode 1, so free study never moves checkpoint
     * progress.
     */
    private void setCheckpointNum(int num) {
        if (addType != 1)
            SharedPreferencesUtil.setInt(getApplicationContext(), SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType, num);
    }

    /**
     * Checkpoint rules apply only to type 0 in modes 3 or 4; mode 5 and others only get the
     * saved-position resume logic in onData.
     */
    private boolean isCheckpoint() {
        return (addType == 3 || addType == 4) && type == 0;
    }

    /**
     * 重写BroadcastReceiver的onReceive方法来接收Intent消息
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS")) {
                finishCheckpoint();
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.TO_ERROR_ACTIVITY")) {
                // Error review pauses audio and opens another session of this activity for the
                // single pId/qId in the broadcast, passing 1 where the mode-0 launch would pass
                // its type.
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                String errorPId = intent.getStringExtra("pId");
                String errorQId = intent.getStringExtra("qId");
                String title = intent.getStringExtra("title");
                StartIntentConfig.startQuestionGroupsActivity(getApplicationContext(), mId
                        , musicTitle, musicPath, newWordUrl, enUrl,
                        cnUrl, notesUrl, tempUrl, title,
                        errorPId, errorQId, 1, nId, addType);

            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.TO_ERROR_SPOT_READ")) {
                // Until the ExplainActivity-101 tip flag is cleared, the explanation screen is
                // shown instead of the spot-read screen.
                if (SharedPreferencesUtil.getTips(getApplicationContext(), uId, "ExplainActivity-101")) {
                    StartIntentConfig.startToExplainActivity(QuestionGroupsActivity.this,
                            uId, "-1", "01");
                } else
                    StartIntentConfig.startToSpotReadActivity(getApplicationContext(), mId, musicTitle, musicPath,
                            newWordUrl, enUrl, cnUrl, notesUrl, tempUrl, questionType);
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_EXAM_STATE_CHANGE")) {
                // Type 1 also recounts the stored exam questions; the join/leave button text and
                // colour follow isHave in every case.
                boolean isHave = intent.getBooleanExtra("isHave", false);
                int type = intent.getIntExtra("type", -1);
                if (type == 1) {
                    initGroupExamAllNum();
                }
                intoExam(isHave);
            } else if(intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_NEXT")) {
                // A stage finished. nextType is the result kind: 0 all correct, 2 done with
                // errors, 3 too many errors, 4 errors that must be redone. i and b give the next
                // stage index in this round and whether it exists. The local type holds the
                // broadcast's string "type" extra, which goes to setDate.
                int tempType = intent.getIntExtra("nextType",0);
                int i = trueCheckpointNum(clearanceNum,tabPosition+1);
                boolean b = checkTabInCheckpointNum(clearanceNum, i);
                String type = intent.getStringExtra("type");
                if (tempType == 4) {
                    if (errorNum == 1) {
                        errorNum = 2;
                        tempType = 2;
                    } else {
                        errorNum--;
                    }
                }
                // The day's score is refreshed even for type 1 sessions, which get no result
                // dialog.
                getDayScore();
                if (QuestionGroupsActivity.this.type == 1) return;
                if (questionFinishDialog == null) {
                    // The dialog and its click handler are made once and reused; the handler reads
                    // the dialog's current state (getType, isCheck, button names), so later
                    // broadcasts change behaviour through setDate and setMessage rather than a new
                    // listener.
                    questionFinishDialog = new QuestionFinishDialog(QuestionGroupsActivity.this, index -> {
                        switch (index) {
                            case 0:
                                questionFinishDialog.dismiss();
                                // Button 0 on a redo-required result sends the redo broadcast for
                                // the current tab instead of moving on.
                                if (questionFinishDialog.getType() == 4) {
                                    sendGroupCheckpointRedoBroadcast();
                                } else {
                                    if (addType == 3) {
                                        if (questionFinishDialog.isCheck()) {
                                            nextCheckpoint(false);
                                        } else {
                                            Intent intent1 = new Intent();
                                            // The label "下一课" is set below only for mode 3 with no
                                            // further stage, so this branch runs when the lesson's
                                            // last stage is done. With word-choice type 1 the
                                            // lesson is reported as passed; otherwise round and
                                            // progress reset to 1 and fragments are told not to
                                            // save.
                                            if ("下一课".equals(questionFinishDialog.getCancelName2())) {
                                                int wordChoiceType = SharedPreferencesUtil.getWordChoiceType(getApplicationContext(), uId, mId, addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                                                if (wordChoiceType == 1) {
                                                    OkhttpUtil.submitClassQualified(mId);
                                                    intent1.putExtra("mId", mId);
                                                } else {
                                                    setCheckpointNum(1);
                                                    setClearanceNum(1);
                                                    tabPosition = 0;
                                                    sendBroadcast(new Intent("com.yctlw.ycwy.utils.BroadcastActionUtil.NOT_SAVE_QUESTION_DATA"));
                                                }
                                                intent1.setAction("com.alvonor.yctlw.fragments.HomeFragment.NEXT_CLASS");
                                            } else {
                                                intent1.setAction("com.alvonor.yctlw.fragments.HomeFragment.Group_Next");
                                                intent1.putExtra("nextType", 0);
                                            }
                                            sendBroadcast(intent1);
                                            finishCheckpoint();
                                        }
                                    } else if (questionFinishDialog.isCheck()) {
                                        finish();
                                    } else {
                                        finishCheckpoint();
                                    }
                                }
                                break;
                            // Button 1 either advances to the next stage or, when not checked,
                            // asks the home screen for the next group (mode 3) or for review, then
                            // leaves.
                            case 1:
                                questionFinishDialog.dismiss();
                                if (questionFinishDialog.isCheck()) {
                                    nextCheckpoint(false);
                                } else {
                                    Intent intent1 = new Intent();
                                    if (addType == 3) {
                                        intent1.setAction("com.alvonor.yctlw.fragments.HomeFragment.Group_Next");
                                        intent1.putExtra("nextType",0);
                                    } else
                                        intent1.setAction(GROUP_TO_REVIEW);
                                    sendBroadcast(intent1);
                                    finishCheckpoint();
                                }
                                break;
                            // Button 2 opens a ranking screen, the single-stage view when not
                            // checked and the grade ranking otherwise; the dialog stays open.
                            case 2:
                                if (!questionFinishDialog.isCheck()) {
                                    //单关
                                    StartIntentConfig.startToSingleScoreActivity(QuestionGroupsActivity.this, mId,
                                            "", 3, 99);
                                } else {
                                    //年级排行
                                    StartIntentConfig.startToSingleScoreActivity(QuestionGroupsActivity.this, mId,
                                            questionFinishDialog.getLType(), 2, addType);
                                }
                                break;
                            // Button 3 offers error correction only for results of type 2 or 4;
                            // other results just show a toast.
                            case 3:
                                if ((questionFinishDialog.getType() == 2) || (questionFinishDialog.getType() == 4)) {
                                    questionFinishDialog.dismiss();
                                    sendGroupCheckpointRedoBroadcast();
                                } else L.t(getApplicationContext(),"没有错题可以修改");
                                break;
                        }
                    });
                }
                // Shown first, then filled in below, so the same reused dialog always shows the
                // latest result.
                questionFinishDialog.show();
                // The oral interpretation question "0307" labels its error button as a retry
                // instead of error correction.
                if ("0307".equals(pIds[tabPosition] + qIds[tabPosition])) {
                    questionFinishDialog.setErrorTv("重新口译");
                } else {
                    questionFinishDialog.setErrorTv("修改错题");
                }
                // The second cancel button appears in mode 3 or for redo-required results; the
                // no-next-stage branches below may override this.
                if (addType == 3 || tempType == 4) {
                    questionFinishDialog.showCancelBt2(true);
                } else {
                    questionFinishDialog.showCancelBt2(false);
                }
                questionFinishDialog.setDate(type, tempType,b);
                // Redo-required results reuse background style 2.
                questionFinishDialog.setErrorTvBg(tempType == 4 ? 2 : tempType);
                // All-correct result. When a next stage exists, the text from index 2 to the end,
                // the bracketed stage name, is drawn larger and red; for example "下关(X)" has
                // length 5, so the spans cover 2 to 5.
                if (tempType == 0) {
                    if (b) {
                        String com_message = "下关";
                        int nextTab = trueCheckpointNum(clearanceNum, tabPosition + 1);
                        // trueCheckpointNum can return tabPosition + 1 unchanged, which equals
                        // titles.length on the last tab, so the name is added only for a real
                        // index.
                        if (nextTab < titles.length) {
                            com_message += "(" + Utils.getQuestionName(pIds[nextTab] + qIds[nextTab], nId) + ")";
                        }
                        SpannableString message_span = new SpannableString(com_message);
                        if (com_message.length() > 2) {
                            AbsoluteSizeSpan var_span = new AbsoluteSizeSpan(20 + 18);
                            ForegroundColorSpan notice_span = new ForegroundColorSpan(Color.RED);
                            message_span.setSpan(var_span, 2, com_message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            message_span.setSpan(notice_span, 2, com_message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        questionFinishDialog.setMessage(message_span, "已完成关卡全部题目");
                        questionFinishDialog.setBg(0);
                        if (addType == 3) {
                            questionFinishDialog.setMessageCancelBt2(message_span);
                        }
                    } else {
                        // No next stage: the module is finished, and the second button's label
                        // decides where button 0 goes.
                        String s = "已完成" + QuestionGroupsDataHelper.getModelName(qIdStrings, pIdStrings) + "模块全部关卡";
                        String cancel = "进入读背";
                        if (addType == 3) {
                            // In mode 3 the label becomes "下一课" when the lesson is not marked
                            // is_imp 1, or when the stored next child type for this user and
                            // lesson is 3.
                            if (is_imp != 1 || SharedPreferencesUtil.getInt(getApplicationContext(), "NEXT_CHILD_TYPE_KEY_" + uId + "_" + mId, -1) == 3) {
                                cancel = "下一课";
                            }
                        } else {
                            double capacity;
                            if (MusicApplication.isJapan) {
                                capacity = userEntity.capacity_jp;
                            } else {
                                capacity = userEntity.capacity;
                            }
                            // && binds tighter than ||, so the button shows when parentType is 4,
                            // or when the mode is 5 and the user's capacity exceeds the class
                            // capacity.
                            if (QuestionGroupsDataHelper.parentType == 4 || addType == 5 && capacity > QuestionGroupsDataHelper.classCapacity) {
                                questionFinishDialog.showCancelBt2(true);
                                cancel = "返回目录";
                            } else {
                                questionFinishDialog.showCancelBt2(false);
                            }
                        }
                        questionFinishDialog.setMessage(cancel, s);
                        questionFinishDialog.setBg(QuestionGroupsDataHelper.score);
                        questionFinishDialog.setMessageCancelBt2(cancel);
                    }
                } else if (tempType == 2) {
                    if (b) {
                        String com_message = "下关";
                        int nextTab = trueCheckpointNum(clearanceNum, tabPosition + 1);
                        if (nextTab < titles.length) {
                            com_message += "(" + Utils.getQuestionName(pIds[nextTab] + qIds[nextTab], nId) + ")";
                        }
                        SpannableString message_span = new SpannableString(com_message);
                        if (com_message.length() > 2) {
                            AbsoluteSizeSpan var_span = new AbsoluteSizeSpan(18 + 20);
                            ForegroundColorSpan notice_span = new ForegroundColorSpan(Color.RED);
                            message_span.setSpan(var_span, 2, com_message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            message_span.setSpan(notice_span, 2, com_message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        questionFinishDialog.setMessage(message_span, "已全部做完,但还有错题");
                        questionFinishDialog.setBg(0);
                        if (addType == 3) {
                            questionFinishDialog.setMessageCancelBt2(message_span);
                        }
                    } else {
                        String cancel = "进入读背";
                        if (addType == 3) {
                            if (is_imp != 1 || SharedPreferencesUtil.getInt(getApplicationContext(), "NEXT_CHILD_TYPE_KEY_" + uId + "_" + mId, -1) == 3) {
                                cancel = "下一课";
                            }
                        } else {
                            double capacity;
                            if (MusicApplication.isJapan) {
                                capacity = userEntity.capacity_jp;
                            } else {
                                capacity = userEntity.capacity;
                            }
                            if (QuestionGroupsDataHelper.parentType == 4 || addType == 5 && capacity > QuestionGroupsDataHelper.classCapacity) {
                                questionFinishDialog.showCancelBt2(true);
                                cancel = "返回目录";
                            } else {
                                questionFinishDialog.showCancelBt2(false);
                            }
                        }
                        questionFinishDialog.setMessage(cancel, "已全部做完,但还有错题");
                        questionFinishDialog.setBg(QuestionGroupsDataHelper.score);
                        questionFinishDialog.setMessageCancelBt2(cancel);
                    }
                } else if (tempType == 3) {
                    // Too many errors: a separate dialog whose only button closes the activity
                    // without saving the tab.
                    if (finishDialog == null) {
                        finishDialog = new MessageDialog(QuestionGroupsActivity.this,
                                "错误次数较多,建议先自主学", "提示", "", "确定");
                        finishDialog.setCancelVisibility(View.GONE);
                        finishDialog.setTouchOutside(false);
                        finishDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                finish();
                            }

                            @Override
                            public void onCancelClick(int position) {

                            }
                        });
                    }
                    finishDialog.show();
                } else if (tempType == 4) {
                    // Redo-required result: the dialog's buttons use the confirm label, and button
                    // 0 then sends the redo broadcast.
                    questionFinishDialog.setMessage("确定", "已全部完成,但错误太多,需要重做错题");
                    questionFinishDialog.setMessageCancelBt2("确定");
                } else {
                    // Any other result kind skips the dialog text and moves straight to the next
                    // stage when one exists.
                    if (b) {
                        nextCheckpoint(false);
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_OPEN")) {
                // Unlocks the next stage without switching to it, when the round has one.
                int anInt = SharedPreferencesUtil.getInt(getApplicationContext(),
                        SP_KEY,KEY + "_" + mId + "_" + uId + "_" + addType);
                int i = trueCheckpointNum(clearanceNum, tabPosition + 1);
                boolean b = checkTabInCheckpointNum(clearanceNum, i);
                if (b)
                    nextCheckpoint(true);
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_TO_RANK")) {
                String type = intent.getStringExtra("type");

                // Opens the grade ranking for the question type named in the broadcast.
                StartIntentConfig.startToSingleScoreActivity(QuestionGroupsActivity.this, mId,
                        type, 2, addType);
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_SCORE_CHANGE")) {
                // Updates one tab title after a score change. Broadcasts for another session type
                // are ignored. The title is rebuilt from oldTitles, so "英汉" becomes "英汉" plus a
                // newline and the new score, never two scores.
                String questionId = intent.getStringExtra("gType");
                int type = intent.getIntExtra("type", -1);
                if (type != QuestionGroupsActivity.this.type)
                    return;
                for (int i = 0; i < pIds.length; i++) {
                    if ((pIds[i] + qIds[i]).equals(questionId)) {
                        titles[i] = oldTitles[i]+"\n"+ScoreValueUtil.getInstance(getApplicationContext())
                        .getUtilScore(nId, mId, uId, pIds[i], qIds[i]);
                        tabLayout.changeTitleView(i,titles[i]);
                        break;
                    }

                }
            }
        }
    };

    /**
     * Moves checkpoint progress forward by reading the stored unlocked count and the next stage
     * index i. When the current tab is the furthest unlocked one, the count is set to i + 1; for
     * example, count 2 on tab 1 with i 2 stores 3. justChange only refreshes the tab strip,
     * otherwise tab i is selected.
     */
    private void nextCheckpoint(boolean justChange) {
        int anInt = SharedPreferencesUtil.getInt(getApplicationContext(),
                SP_KEY,KEY + "_" + mId + "_" + uId + "_" + addType);
        int i = trueCheckpointNum(clearanceNum, tabPosition + 1);
        if (tabPosition <= anInt - 1) {
            if (tabPosition == anInt - 1) {
                int checkpointNum = i;
                setCheckpointNum(checkpointNum + 1);
                tabLayout.setCheckpointNum(checkpointNum + 1);
            }
            if (justChange)
                tabLayout.notifyDataSetChanged();
            else
                tabLayout.setCurrentTab(i);
        } else {
            // The current tab is past the stored count, which happens in mode 1 where
            // setCheckpointNum writes nothing. When the count equals the number of tabs and a
            // result dialog exists, that dialog is reshown instead of switching.
            if (!justChange) {
                if (anInt == titles.length) {
                    if (questionFinishDialog != null) {
                        questionFinishDialog.show();
                        return;
                    }
                }
                tabLayout.setCurrentTab(i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 18 always continues to spot reading, whatever the result code.
        if (requestCode == 18) {
            StartIntentConfig.startToSpotReadActivity(getApplicationContext(), mId, musicTitle, musicPath,
                    newWordUrl, enUrl, cnUrl, notesUrl, tempUrl, questionType);
        } else if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                int type = data.getIntExtra("type", 0);
                // An OK result of type 1 ends the session on the last tab, otherwise it closes the
                // result dialog and moves to the next stage.
                if (type == 1) {
                    if (tabPosition == titles.length - 1) {
                        finishCheckpoint();
                    } else {
                        if (questionFinishDialog != null) {
                            questionFinishDialog.dismiss();
                        }
                        nextCheckpoint(false);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clearing removes every stored exam question and tells listeners to reset; cancelling
        // also leaves group-exam mode before finishing.
        if (view == groupExamClearBt){
            GroupExamDBHelper.getInstance(getApplication()).deleteAll();
            sendGroupExamClearBroadcast();
        } else if (view == groupExamSubmitBt) {

        } else if (view == groupExamStateTv) {
            sendGroupExamStateBroadcast();
        } else if (view == groupExamCancelTv) {
            GroupExamDBHelper.getInstance(getApplication()).deleteAll();
            MusicApplication.the().setIsGroupExam(false);
            finish();
        } else if (view == refreshBt) {
            getDayScore();
        }
    }

    private void sendGroupExamStateBroadcast() {
        // Sends only while a tab is shown; after a reset (-1) or when pIds is empty nothing is
        // sent. The same check guards the redo and music-completion broadcasts.
        if (tabPosition < pIds.length && tabPosition >= 0) {
            Intent intent = new Intent();
            intent.setAction(GROUP_EXAM_STATE);
            intent.putExtra("pId", pIds[tabPosition]);
            intent.putExtra("qId", qIds[tabPosition]);
            sendBroadcast(intent);
        }
    }

    private void sendGroupCheckpointRedoBroadcast() {
        if (tabPosition < pIds.length && tabPosition >= 0) {
            Intent intent = new Intent();
            intent.setAction(GROUP_CHECKPOINT_REDO);
            intent.putExtra("pId", pIds[tabPosition]);
            intent.putExtra("qId", qIds[tabPosition]);
            sendBroadcast(intent);
        }
    }

    private void sendMusicCompletionBroadcast() {
        if (tabPosition < pIds.length && tabPosition >= 0) {
            Intent intent = new Intent();
            intent.setAction(GROUP_MUSIC_COMPLETION);
            intent.putExtra("pId", pIds[tabPosition]);
            intent.putExtra("qId", qIds[tabPosition]);
            sendBroadcast(intent);
        }
    }


    /**
     * Carries no extras; receivers reset all exam selections.
     */
    private void sendGroupExamClearBroadcast() {
        Intent intent = new Intent();
        intent.setAction(GROUP_EXAM_ALL_CLEAR);
        sendBroadcast(intent);
    }


    /**
     * Sets the exam button's text and colour to show whether the current question is already in
     * the exam.
     */
    private void intoExam(boolean isHave){
        if (isHave){
            groupExamStateTv.setText("移除考题");
            groupExamStateTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        }else {
            groupExamStateTv.setText("加入考题");
            groupExamStateTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.S21B0FE));
        }
    }

    private void initGroupExamAllNum(){
        // A null list from the database counts as 0. The count is wrapped in an HTML colour tag
        // and converted to styled text.
        List list = GroupExamDBHelper.getInstance(getApplication()).loadAll();
        int size = 0;
        if (list != null)
            size = list.size();
        String text = "已选择" + Utils.colorHtml5("FD5F1C", String.valueOf(size)) + "考题";
        Spanned span = Utils.getOriSpanned(text);
        groupExamSelectNumBt.setText(span);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from settings without granting the microphone
        // shows the prompt again.
        if (!Utils.hasPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO)) {
            initPermissionMessageDialog();
        }
    }

    /**
     * 麦克风权限暂无获取 可做提示弹窗
     */
    private void initPermissionMessageDialog() {
        // Created once; confirm opens the app settings and cancel closes the activity, because
        // speech evaluation cannot work without the permission.
        if (permissionMessageDialog == null) {
            permissionMessageDialog = new MessageDialog(this, "获取麦克风权限失败,无法进行语音评测",
                    "权限说明", "取消", "去设置");
            permissionMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    //去设置
                    StartIntentConfig.startAppSettings(getApplicationContext());
                }

                @Override
                public void onCancelClick(int position) {
                    finish();
                }
            });
            permissionMessageDialog.setTouchOutside(false);
        }

        permissionMessageDialog.show();
    }

    /**
     * Requests the first rank entry (page 1, page size 1) of the day's ranking. The score shown is
     * that entry's total only when it belongs to the current user, otherwise "0". Network errors
     * are ignored, so the previous text stays.
     */
    private void getDayScore() {
        YcGetBuild.get()
                .url("https://api.service.example/api_question/rank")
                .addParams("stype", "4")
                .addParams("add_type", "99")
                .addParams("p", "1")
                .addParams("ps", "1")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String json, int requestId) {
                        RequestResult<FriendScoreSortGson> response = new Gson().fromJson(json,
                                new TypeToken<RequestResult<FriendScoreSortGson>>() {}.getType());
                        // ret "0" is success and "2000" requires logging in again; any other value
                        // shows the generic network-error toast.
                        if (response.ret.equals("0")) {
                            FriendScoreSortGson friendScoreSortGson = response.data;
                            List<FriendScoreSortUtil> user = friendScoreSortGson.user;
                            String score = "0";
                            if (user != null && user.size() > 0) {
                                if (uId.equals(user.get(0).getUid())) {
                                    score = user.get(0).getScores_all();
                                }
                            }
                            double capacity = 0;
                            // The user entity is fetched again here, and the capacity shown
                            // depends on the region flag.
                            UserEntity userEntity = Utils.getApplicationUserEntity();
                            if (userEntity != null) {
                                if (MusicApplication.isJapan) {
                                    capacity = userEntity.capacity_jp;
                                } else
                                    capacity = userEntity.capacity;
                            }
                            scoreTv.setText("今日得分：" + score + "，" + "能力值：" + capacity);
                        } else if ("2000".equals(response.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.intent_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int requestId) {

                    }
                })
                .Build();
    }

    /**
     * Appends a newline and the stored score to each title in place; it runs once per
     * initFragment, and later score changes rebuild titles from oldTitles instead.
     */
    private void initTitleScore() {
         for (int i = 0;i<titles.length;i++) {
             titles[i] = titles[i]+"\n"+ ScoreValueUtil.getInstance(getApplicationContext()).getUtilScore(nId,mId,uId,pIds[i],qIds[i]);
         }
    }
}
