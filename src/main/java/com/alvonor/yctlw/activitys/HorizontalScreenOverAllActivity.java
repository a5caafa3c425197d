/*
 * Runs a landscape word-practice screen that pages through a word list in the five modes indexed
 * by fragmentType. The two read modes (0 and 1) show five words per page, and the three quiz modes
 * (dictation and two matching directions) show one word per page. Words come from the course
 * selection in selectJson when type is 0, or from the saved-word table otherwise, and are wrapped
 * with per-mode progress in a NewOverAllUtil cached per mId. Fragments report play, delete and
 * settings events to myReceiver, and the activity answers with its own play, redo, stop-animation,
 * error and next-word broadcasts. Read-mode auto-repeat is a chain: speech completes, a one-shot
 * Timer task fires, and the main-thread handler then replays the word or advances.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.WordUtilDao;
import com.alvonor.yctlw.fragments.HorizontalScreenOverAllDictationFragment;
import com.alvonor.yctlw.fragments.HorizontalScreenOverAllEnCnMateFragment;
import com.alvonor.yctlw.fragments.HorizontalScreenOverAllReadFragment;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.NewOverAllConfig;
import com.alvonor.yctlw.utils.NewOverAllUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.GradeDialog;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.PositionPopMenu;
import com.alvonor.yctlw.views.QuestionPopMenu;
import com.alvonor.yctlw.views.QuestionProgress;
import com.alvonor.yctlw.views.WordSetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HorizontalScreenOverAllActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 播放单词广播
     */
    public final static String PLAY_WORD = "com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.PLAY_WORD";
    /**
     * 播放重听广播
     */
    public final static String PLAY_REDO = "com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO";
    /**
     * 停止动画广播
     */
    public final static String STOP_ANIM = "com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM";
    /**
     * 跳转错题广播
     */
    public final static String TO_ERROR = "com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.TO_ERROR";
    /**
     * 播放下一位单词
     */
    public final static String HORIZONTAL_SCREEN_PLAY_NEXT_WORD = "com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.MAIN_PLAY_NEXT_WORD";

    private String path;
    private String mId;
    /**
     * Word source: 0 builds words from selectJson and any other value reads the saved-word table;
     * the open-collection button flips it between 0 and 1.
     */
    private int type;
    private LoadingDialog dialog;

    /**
     * newWordDao holds the saved words behind the collection button, and wordUtilDao receives
     * words deleted from the course list.
     */
    private WordUtilDao wordUtilDao;
    private NewWordDao newWordDao;
    private GetNewWordHttps getNewWordHttps;
    /**
     * Full word list for mId, fetched once and passed to the matching-mode setup in initData2. It
     * is set to an empty list before the request, so once non-null, initData never fetches again,
     * even after a failed request.
     */
    private List<WordUtil> allWordUtils;
    /**
     * Snapshot of the saved words, reloaded on every checkCollection call.
     */
    private List<WordUtil> collectionWordUtils;

    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;

    /**
     * Holds the word list, page count, selected mode and each mode's progress; every position
     * lookup and collection check reads from it.
     */
    private NewOverAllUtil newOverAllUtil;
    private TextView overallTypeTv, overallPositionTv;
    private QuestionProgress progress;
    private WordPlayTask wordPlayTask;

    private ImageButton setting, overallCollection, overallEvaluator, overallOpenCollection, overallRedo,
            overallClose, error, score;
    private Timer timer;
    private WordSetDialog wordSetDialog;
    private QuestionPopMenu questionPopMenu;
    private PositionPopMenu positionPopMenu;
    private String selectJson;

    private int fragmentType = 0;//默认是朗读
    /**
     * In read modes this is a page index (five words per page); in quiz modes it is a word index,
     * because each page holds one word.
     */
    private int pagerPosition;//切换ViewPager的位置
    /**
     * Slot 0–4 within the current page in read modes, so page * 5 + slot gives the absolute word;
     * in quiz modes it equals the word index.
     */
    private int playPosition;//Fragment播放的位置

    /**
     * Fixed ids passed to fragments, ScoreDaoHelper and GradeDialog: qId[0] goes with dictation,
     * qId[1] and qId[2] with the two matching modes, and lId picks between the two listening
     * variants.
     */
    private static final String[] qId = new String[]{"01", "02", "03"};
    private static final String pId = "01";
    private static final String[] lId = new String[]{"1", "2"};
    private static final int sType = 1;

    /**
     * Mode labels indexed by fragmentType and by the state's selected group; entries 2–4 also
     * label the grade dialog rows.
     */
    private String[] menus = new String[]{"朗读","评测","拼写", "英汉", "汉英"};

    /**
     * Receives fragment and settings-dialog events; every action it handles is listed in
     * registerMyReceiver.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.HorizontalScreenOverAllReadFragment.PLAY_WORD_POSITION")) {
                int position = intent.getIntExtra("position", 0);
                // Read modes report a slot within the page, so the absolute index is page * 5 +
                // slot (page 2, slot 3 gives word 13); quiz modes report the word index directly.
                int index = (fragmentType == 0 || fragmentType == 1) ? pagerPosition * 5 + position : position;
                if (position < 0 || !isWordIndex(index)) {
                    return;
                }
                playPosition = position;
                // Refreshes the collection icon for the newly played word, then cancels any
                // pending auto-play so this word starts its own repeat cycle.
                initCollectionBg(checkCollection() != null);
                initTimer(true);
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.WordSetDialog.WORD_SET")) {
                boolean isRapidlyListen = Utils.getRapidlyListen(getApplicationContext());
                // The stored setting is compared with the field before initReadWordSetData
                // refreshes it, so a change to rapid listen is seen only once per change.
                if (isRapidlyListen != HorizontalScreenOverAllActivity.this.isRapidlyListen) {
                    // Clears every dictation answer, prompt and typed chip in place, so progress
                    // does not carry over to the other listening variant.
                    List<Boolean> isSure = newOverAllUtil.getNewOverAllListenUtil().getIsSure();
                    List<Boolean> isShowPrompts = newOverAllUtil.getNewOverAllListenUtil().getIsShowPrompts();
                    List<List<String>> copyWordChips = newOverAllUtil.getNewOverAllListenUtil().getCopyWordChips();
                    for (int i = 0; i < isSure.size(); i++) {
                        isSure.set(i, false);
                    }
                    for (int i = 0; i < isShowPrompts.size(); i++) {
                        isShowPrompts.set(i, false);
                    }
                    for (int i = 0; i < copyWordChips.size(); i++) {
                        for (int j = 0; j < copyWordChips.get(i).size(); j++) {
                            copyWordChips.get(i).set(j, "");
                        }
                    }
                    // Deletes the dictation scores stored under lId[1] when the setting was just
                    // turned on, and those under lId[0] when it was turned off.
                    if (isRapidlyListen) {
                        ScoreDaoHelper.getInstance(getApplicationContext())
                                .deleteAllByMidAndSType(pId, mId, lId[1], sType, qId[0]);
                    } else {
                        ScoreDaoHelper.getInstance(getApplicationContext())
                                .deleteAllByMidAndSType(pId, mId, lId[0], sType, qId[0]);
                    }

                }
                // Reloads every setting and rebuilds the pager so new fragments see the new
                // values.
                initReadWordSetData();
                initFragment();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.HorizontalScreenOverAllReadFragment.PLAY_WORD")) {
                // Toggles automatic playback and restarts the repeat count only while auto-reading
                // is enabled; otherwise playback is forced off.
                if (speakIsOpen) {
                    if (isPlay) {
                        isPlay = false;
                    } else {
                        isPlay = true;
                    }
                    speakNum = oldSpeakNum;
                } else {
                    isPlay = false;
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.HorizontalScreenOverAllReadFragment.DELETE_WORD")) {
                int position = intent.getIntExtra("position",0);
                // Only read fragments send deletes, so the slot is converted to an absolute index
                // before the bounds check.
                if (position < 0 || !isWordIndex(pagerPosition * 5 + position)) {
                    return;
                }
                deleteWordUtils(pagerPosition * 5 + position);
                // Because getItemPosition returns POSITION_NONE, every page is recreated and
                // re-sliced from the shortened list.
                adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.HorizontalScreenOverAllEnCnMateFragment.PLAY_WORD")) {
                int position = intent.getIntExtra("position",0);
                if (!isWordIndex(position)) {
                    return;
                }
                // onCompleted reads this flag again to move to the next word after this one is
                // spoken.
                isSubmitPlay = intent.getBooleanExtra("isSubmitPlay", false);
                // A play that is not part of a submit also saves the word to the collection and
                // lights the collection icon.
                if (!isSubmitPlay) {
                    newWordDao.insertOrReplace(newOverAllUtil.getWordUtils().get(position));
                    initCollectionBg(true);
                }
                syntheticAudio.startSpeaking(newOverAllUtil.getWordUtils().get(position).getWordName(),
                        syntheticAudioListener);
            }
        }
    };

    /**
     * Created on the main thread, so messages posted by WordPlayTask from the Timer thread are
     * handled where views may be touched. Message 0 advances to the next word; message 1 asks the
     * fragment to replay the current one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Slot 4 is the last slot on a page, so advancing means flipping to the next
                    // page, and only if that page holds a word: with 11 words on page 1, (1+1)*5+1
                    // = 11 <= 11 flips to page 2 (word 10).
                    if (playPosition == 4) {
                        if ((pagerPosition + 1) * 5 + 1 <= newOverAllUtil.getWordUtils().size()) {
                            viewPager.setCurrentItem(pagerPosition + 1);
                            sendMainPlayNextWordBroadcast(true, true);
                        }
                    } else {
                        // Within a page it advances only while a next word exists: with 7 words,
                        // page 1 slot 1 gives 5+1+1 = 7, which is not < 7, so playback stops on
                        // the last word.
                        if (pagerPosition * 5 + playPosition + 1 < newOverAllUtil.getWordUtils().size()) {
                            sendMainPlayNextWordBroadcast(false, true);
                        }
                    }
                    break;
                case 1:
                    sendMainPlayNextWordBroadcast(false, false);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Seconds between the end of speech and the next auto-play step; overwritten from settings in
     * initReadWordSetData.
     */
    private int speakInterval = 3;
    private int evaluateJump = 60;
    /**
     * True while automatic read-mode playback runs; toggled by the read fragment's PLAY_WORD
     * broadcast and checked in onCompleted.
     */
    private boolean isPlay;
    private boolean speakIsOpen = true;
    private boolean evaluateIsOpen;
    /**
     * Remaining plays for the current word, counted down by WordPlayTask and reset to oldSpeakNum
     * on each advance.
     */
    private int speakNum = 3;
    private boolean isStartEvaluator;
    /**
     * Set from the matching fragment's play broadcast; when true, onCompleted moves the pager to
     * the next word, and it is cleared after each completion or error.
     */
    private boolean isSubmitPlay;
    private int oldSpeakNum;
    private int evaluateNum;
    private int oldEvaluateNum;
    private int evaluateInterval;
    /**
     * Last applied rapid-listen setting, compared with the stored one when WORD_SET arrives.
     */
    private boolean isRapidlyListen;
    private SyntheticAudio syntheticAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_screen_over_all);
        path = getIntent().getStringExtra("path");
        mId = getIntent().getStringExtra("mId");
        type = getIntent().getIntExtra("type", 0);
        selectJson = getIntent().getStringExtra("selectJson");

        // Both DAOs come from the application's shared session.
        newWordDao = MusicApplication.the().getDaoSession().getNewWordDao();
        wordUtilDao = MusicApplication.the().getDaoSession().getWordUtilDao();

        syntheticAudio = SyntheticAudio.createSynthesizer(getApplication());

        // The receiver is registered and the settings loaded before initData, because initData can
        // build fragments right away from a cached state.
        registerMyReceiver();
        initReadWordSetData();
        initView();
        initData(path, mId);
    }

    /**
     * Uses the cached state for mId when one exists; otherwise it builds a fresh one, fetching the
     * full word list first only on the first call. Every synchronous path ends in initFragment,
     * which dismisses the loading dialog.
     */
    private void initData(String path, String mId) {
        if (dialog == null) {
            initLoadingDialog();
        }
        // A cached state restores the progress saved in onDestroy or when switching to the
        // saved-word list.
        if (Utils.getNewOverAllUtil(getApplicationContext(), mId, 1) != null) {
            newOverAllUtil = Utils.getNewOverAllUtil(getApplicationContext(), mId, 1);
            initFragment();
        } else {
            if (allWordUtils == null) {
                allWordUtils = new ArrayList<>();
                if (getNewWordHttps == null) {
                    getNewWordHttps = new GetNewWordHttps();
                    getNewWordHttps.setDownLoaderListener(new GetNewWordHttps.DownLoaderListener() {
                        @Override
                        public void onComplete(List<WordUtil> wordUtils) {
                            allWordUtils = wordUtils;
                            initData2(path);
                            initFragment();
                        }

                        @Override
                        public void onError(String errno, String error) {
                            // An errno of "200" dismisses the dialog and calls repeatLogin without
                            // building the screen; any other error builds it with the still-empty
                            // full list.
                            if ("200".equals(errno)) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                repeatLogin();
                            } else {
                                initData2(path);
                                initFragment();
                            }
                        }
                    });
                }
                getNewWordHttps.getNewWord(getApplicationContext(), mId);
            } else {
                initData2(path);
                initFragment();
            }
        }
    }

    /**
     * Replaces the state with a fresh one built from the course selection or the saved words,
     * discarding earlier progress, and sizes each mode's state by the page count.
     */
    private void initData2(String path) {
        newOverAllUtil = new NewOverAllUtil();
        List<WordUtil> wordUtils;
        if (type == 0) {
            List<CourseWordUtil> courseWordUtils = GsonUtils.stringToListBean(selectJson, CourseWordUtil.class);
            wordUtils = LrcParser.getWordUtils(mId, courseWordUtils, 1);
        } else {
            wordUtils = newWordDao.loadAll();
            // Reverses the order returned by loadAll.
            Collections.reverse(wordUtils);
        }

        // Pages hold five words, so the count is the size rounded up: 12 words give 3 pages, 10
        // give 2, and an empty or null list gives 0.
        int PageCount = 0;
        if (wordUtils != null && wordUtils.size() > 0) {
            if (wordUtils.size() % 5 == 0) {
                PageCount = wordUtils.size() / 5;
            } else {
                PageCount = wordUtils.size() / 5 + 1;
            }
        }
        newOverAllUtil.setWordUtils(wordUtils);
        newOverAllUtil.setPageCount(PageCount);
        newOverAllUtil.setNewOverAllReadUtil(NewOverAllConfig
                .initNewOverAllReadUtil(PageCount));
        // The test state is built with the same initializer as the read state.
        newOverAllUtil.setNewOverAllTestUtil(NewOverAllConfig
                .initNewOverAllReadUtil(PageCount));
        newOverAllUtil.setNewOverAllListenUtil(NewOverAllConfig
                .initNewOverAllListenUtil(wordUtils, PageCount, getApplicationContext()));
        // Both matching directions get the same words and full list, told apart by mode number 3
        // or 4.
        newOverAllUtil.setEnChMateUtil(NewOverAllConfig
                .initEnChMateUtil(wordUtils, 3, PageCount, allWordUtils));
        newOverAllUtil.setChEnMateUtil(NewOverAllConfig
                .initEnChMateUtil(wordUtils, 4, PageCount, allWordUtils));
    }

    /**
     * Not cancelable, so it stays up until initFragment or the "200" error branch dismisses it.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    private void initCollectionBg(boolean isCollection) {
        if (isCollection) {
            overallCollection.setBackground(ContextCompat
                    .getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection_1));
        } else {
            overallCollection.setBackground(ContextCompat
                    .getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection));
        }
    }

    /**
     * Acts only when isReset is true: cancels the pending task and the Timer, then drops the Timer
     * so initTimer() creates a new one. A cancelled java.util.Timer cannot schedule again, so
     * clearing the field is required.
     */
    private void initTimer(boolean isReset) {
        if (isReset) {
            if (timer != null) {
                if (wordPlayTask != null) {
                    wordPlayTask.cancel();
                }
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }


    /**
     * Schedules one WordPlayTask after speakInterval seconds, replacing any pending one. It is
     * called after each completed speech, so the repeat cycle is a chain of one-shot tasks.
     */
    private void initTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (wordPlayTask != null) {
            wordPlayTask.cancel();
        }
        wordPlayTask = new WordPlayTask();
        timer.schedule(wordPlayTask, speakInterval * 1000);
    }

    /**
     * Settings are stored as zero-based choices: speakNum, speakInterval, evaluateNum and
     * evaluateInterval add 1, and evaluateJump maps choice n to n*10+50 (choice 1 gives 60).
     */
    private void initReadWordSetData() {
        speakIsOpen = Utils.getAutomaticReading(getApplicationContext());
        speakNum = Utils.getSpeakNum(getApplicationContext()) + 1;
        oldSpeakNum = speakNum;
        speakInterval = Utils.getSpeakInterval(getApplicationContext()) + 1;
        evaluateJump = Utils.getEvaluationSkip(getApplicationContext()) * 10 + 50;
        evaluateIsOpen = Utils.getAutomaticEvaluation(getApplicationContext());
        evaluateNum = Utils.getEvaluationNum(getApplicationContext()) + 1;
        oldEvaluateNum = evaluateNum;
        evaluateInterval = Utils.getEvaluationInterval(getApplicationContext()) + 1;
        isRapidlyListen = Utils.getRapidlyListen(getApplicationContext());
        // Stops any pending auto-play so a task scheduled with the old interval does not fire.
        initTimer(true);
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.horizontal_screen_view_pager);
        overallTypeTv = (TextView) findViewById(R.id.horizontal_screen_overall_type);
        overallPositionTv = (TextView) findViewById(R.id.horizontal_screen_overall_position);
        progress = (QuestionProgress) findViewById(R.id.horizontal_screen_overall_progress);
        setting = (ImageButton) findViewById(R.id.horizontal_screen_overall_setting);
        overallCollection = (ImageButton) findViewById(R.id.horizontal_screen_overall_collection);
        overallEvaluator = (ImageButton) findViewById(R.id.horizontal_screen_evaluator);
        overallOpenCollection = (ImageButton) findViewById(R.id.horizontal_screen_overall_open_collection);
        overallRedo = (ImageButton) findViewById(R.id.horizontal_screen_overall_redo);
        overallClose = (ImageButton) findViewById(R.id.horizontal_screen_overall_close);
        error = (ImageButton) findViewById(R.id.horizontal_screen_overall_error);
        score = (ImageButton) findViewById(R.id.horizontal_screen_overall_score);

        overallTypeTv.setOnClickListener(this);
        overallPositionTv.setOnClickListener(this);
        setting.setOnClickListener(this);
        overallCollection.setOnClickListener(this);
        overallEvaluator.setOnClickListener(this);
        overallOpenCollection.setOnClickListener(this);
        overallRedo.setOnClickListener(this);
        overallClose.setOnClickListener(this);
        error.setOnClickListener(this);
        score.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change stops the repeat timer and speech before the positions update;
                // in dictation mode it also asks the new page's fragment to play.
                initTimer(true);
                syntheticAudio.stopSpeaking();
                initProgress(position);
                if (fragmentType == 2) {
                    sendPlayWordBroadcast();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Records the position as the active mode's group position (mode 1 records nothing), then
     * derives playPosition and refreshes the collection icon; both read pagerPosition, so it must
     * be set first.
     */
    private void initProgress(int position) {
        pagerPosition = position;
        overallPositionTv.setText(String.valueOf(position + 1));
        if (positionPopMenu != null) {
            positionPopMenu.initselectPosition(position);
        }
        // Progress is 1-based, like the label.
        progress.setNowWidth(position + 1);
        switch (fragmentType) {
            case 0:
                newOverAllUtil.getNewOverAllReadUtil().setGroupPosition(position);
                break;
            case 1:
                break;
            case 2:
                newOverAllUtil.getNewOverAllListenUtil().setGroupPosition(position);
                break;
            case 3:
                newOverAllUtil.getEnChMateUtil().setGroupPosition(position);
                break;
            case 4:
                newOverAllUtil.getChEnMateUtil().setGroupPosition(position);
                break;
        }
        playPosition = getChildSelectGroupPosition();
        initCollectionBg(checkCollection() != null);
    }

    /**
     * Rebuilds the pager for the selected mode with a new adapter and restores that mode's saved
     * position. Runs on first load, on mode and list switches and after settings change.
     */
    private void initFragment() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (adapter != null) {
            adapter = null;
        }
        // The mode is always read from the state, so a mode change must call
        // setSelectGroupPosition before this.
        fragmentType = newOverAllUtil.getSelectGroupPosition();
        // The evaluator button is shown only in mode 0.
        if (fragmentType == 0) {
            overallEvaluator.setVisibility(View.VISIBLE);
        } else {
            overallEvaluator.setVisibility(View.GONE);
        }
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Read modes create one fragment per page that shares the read state; quiz modes
                // create one fragment per word, given that word and its mode's state.
                switch (fragmentType) {
                    case 0:
                    case 1:
                        return HorizontalScreenOverAllReadFragment.getInstance(fragmentType, position, newOverAllUtil.getNewOverAllReadUtil(), syntheticAudio, syntheticAudioListener);
                    case 2:
                        return HorizontalScreenOverAllDictationFragment.getInstance(position, fragmentType, newOverAllUtil.getWordUtils().get(position), newOverAllUtil.getNewOverAllListenUtil(), syntheticAudio, syntheticAudioListener, mId, pId, qId[0], lId, sType);
                    case 3:
                        return HorizontalScreenOverAllEnCnMateFragment.getInstance(fragmentType, position, newOverAllUtil.getEnChMateUtil(), syntheticAudio, newOverAllUtil.getWordUtils().get(position), mId, pId, qId[1], lId, sType);
                    case 4:
                        return HorizontalScreenOverAllEnCnMateFragment.getInstance(fragmentType, position, newOverAllUtil.getChEnMateUtil(), syntheticAudio, newOverAllUtil.getWordUtils().get(position), mId, pId, qId[2], lId, sType);
                }
                return null;
            }

            @Override
            public int getCount() {
                int count = 0;
                switch (fragmentType) {
                    case 0:
                    case 1:
                        count = newOverAllUtil.getPageCount();
                        break;
                    case 2:
                    case 3:
                    case 4:
                        count = newOverAllUtil.getWordUtils().size();
                        break;
                }
                return count;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Only mode 0 re-slices: after super returns the new or reused fragment, it
                // receives at most five words for its page, so with 12 words page 2 gets
                // subList(10, 12).
                if (fragmentType == 0) {
                    HorizontalScreenOverAllReadFragment fragment = (HorizontalScreenOverAllReadFragment)
                            super.instantiateItem(container, position);
                    List<WordUtil> wordUtils = newOverAllUtil.getWordUtils();
                    if ((position + 1) * 5 >= wordUtils.size()) {
                        fragment.initData(wordUtils.subList(position * 5, wordUtils.size()));
                    } else {
                        fragment.initData(wordUtils.subList(position * 5, ((position + 1) * 5)));
                    }
                    return fragment;
                }
                return super.instantiateItem(container, position);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which
                // a delete needs because it shifts words between pages.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(adapter);
        progress.setMaxWidth(getPositionCount());
        // Progress and position are restored before setCurrentItem, so pagerPosition already holds
        // the saved position when the pager moves.
        initProgress(getGroupPosition());
        overallTypeTv.setText(menus[newOverAllUtil.getSelectGroupPosition()]);
        viewPager.setCurrentItem(pagerPosition);
    }

    /**
     * Read modes look up the remembered slot for the current page, staying at 0 while nothing is
     * stored; quiz modes use the page as the word index.
     */
    private int getChildSelectGroupPosition() {
        int position = 0;
        switch (fragmentType) {
            case 0:
            case 1:
                if (!isNullObject()) {
                    position = newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().get(pagerPosition);
                }
                break;
            case 2:
            case 3:
            case 4:
                position = pagerPosition;
                break;
        }
        return position;
    }

    /**
     * Saved page or word position of the active mode; modes 0 and 1 share the read state's
     * position.
     */
    private int getGroupPosition() {
        int position = 0;
        switch (fragmentType) {
            case 0:
            case 1:
                position = newOverAllUtil.getNewOverAllReadUtil().getGroupPosition();
                break;
            case 2:
                position = newOverAllUtil.getNewOverAllListenUtil().getGroupPosition();
                break;
            case 3:
                position = newOverAllUtil.getEnChMateUtil().getGroupPosition();
                break;
            case 4:
                position = newOverAllUtil.getChEnMateUtil().getGroupPosition();
                break;
        }
        return position;
    }

    /**
     * Page count for read modes and word count for quiz modes, matching the adapter's getCount.
     */
    private int getPositionCount() {
        int count = 0;
        switch (fragmentType) {
            case 0:
            case 1:
                count = newOverAllUtil.getPageCount();
                break;
            case 2:
            case 3:
            case 4:
                count = newOverAllUtil.getWordUtils().size();
                break;
        }
        return count;
    }

    /**
     * True when the active mode has no remembered slots, and for any mode outside 0–4.
     */
    private boolean isNullObject() {
        switch (fragmentType) {
            case 0:
            case 1:
                return newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().size() == 0;
            case 2:
                return newOverAllUtil.getNewOverAllListenUtil().getChildSelectGroupPosition().size() == 0;
            case 3:
                return newOverAllUtil.getEnChMateUtil().getChildSelectGroupPosition().size() == 0;
            case 4:
                return newOverAllUtil.getChEnMateUtil().getChildSelectGroupPosition().size() == 0;
        }
        return true;
    }

    /**
     * Bounds check against the current list; false while the state or list is not loaded.
     */
    private boolean isWordIndex(int index) {
        List<WordUtil> wordUtils = newOverAllUtil == null ? null : newOverAllUtil.getWordUtils();
        return wordUtils != null && index >= 0 && index < wordUtils.size();
    }

    /**
     * Returns the saved entry whose word name equals the current word's, or null when nothing is
     * saved or no current word is found. Matching is by name, not by object identity.
     */
    private WordUtil checkCollection() {
        collectionWordUtils = newWordDao.loadAll();
        WordUtil wordUtil = null;
        if (collectionWordUtils != null && collectionWordUtils.size() > 0) {
            switch (fragmentType) {
                case 0:
                case 1:
                    if (!isNullObject()) {
                        // Absolute index of the current slot.
                        wordUtil = newOverAllUtil.getWordUtils().get(pagerPosition * 5 + playPosition);
                    }
                    break;
                case 2:
                    if (!isNullObject()) {
                        wordUtil = newOverAllUtil.getWordUtils().get(playPosition);
                    }
                    break;
                case 3:
                case 4:
                    if (!isNullObject()) {
                        wordUtil = newOverAllUtil.getWordUtils().get(playPosition);
                    }
                    break;
            }
            if (wordUtil != null) {
                for (WordUtil collectionWordUtil : collectionWordUtils) {
                    if (collectionWordUtil.getWordName().equals(wordUtil.getWordName())) {
                        return collectionWordUtil;
                    }
                }
            }
        }
        return null;
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");
        filter.addAction("com.yctlw.ycwy.fragments.HorizontalScreenOverAllReadFragment.PLAY_WORD_POSITION");
        filter.addAction("com.yctlw.ycwy.fragments.HorizontalScreenOverAllReadFragment.PLAY_WORD");
        filter.addAction("com.yctlw.ycwy.fragments.HorizontalScreenOverAllReadFragment.DELETE_WORD");
        filter.addAction("com.yctlw.ycwy.fragments.HorizontalScreenOverAllEnCnMateFragment.PLAY_WORD");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not delete saved words.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter);
        }
    }

    /**
     * Each outgoing broadcast carries the current page and mode.
     */
    private void sendWordRedoBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PLAY_REDO);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        sendBroadcast(intent);
    }

    private void sendPlayWordBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PLAY_WORD);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        sendBroadcast(intent);
    }

    private void sendStopAnimBroadcast() {
        Intent intent = new Intent();
        intent.setAction(STOP_ANIM);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        sendBroadcast(intent);
    }

    private void sendToErrorAnimBroadcast() {
        Intent intent = new Intent();
        intent.setAction(TO_ERROR);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        sendBroadcast(intent);
    }


    /**
     * 发送播放下一位单词
     *
     * @param isFlip true,翻页操作
     * @param isNext true,播放下一位单词
     */
    private void sendMainPlayNextWordBroadcast(boolean isFlip, boolean isNext) {
        Intent intent = new Intent();
        // The extra named position carries the page index.
        intent.putExtra("position", pagerPosition);
        intent.putExtra("isFlip", isFlip);
        intent.putExtra("isNext", isNext);
        intent.setAction(HORIZONTAL_SCREEN_PLAY_NEXT_WORD);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == overallTypeTv) {
            if (questionPopMenu == null) {
                questionPopMenu = new QuestionPopMenu(getApplicationContext(), menus);
                questionPopMenu.setMenuCallBack(new QuestionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int position) {
                        // Only a real mode change rebuilds; the new mode is stored in the state
                        // first because initFragment reads it from there.
                        if (fragmentType != position) {
                            newOverAllUtil.setSelectGroupPosition(position);
                            initFragment();
                            overallTypeTv.setText(menus[position]);
                            if (positionPopMenu != null) {
                                positionPopMenu.initPositionCount(getPositionCount());
                            }
                        }
                    }
                });
                questionPopMenu.setvisibilityPosition(1);
                questionPopMenu.initSeletePosition(newOverAllUtil.getSelectGroupPosition());
                // Measured once at creation, so the width is known before the first display.
                questionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }
            int x = v.getWidth();
            // Lines the popup's right edge up with the anchor's right edge: anchor width minus
            // popup width, plus 5 pixels.
            int offsetX = x - questionPopMenu.getContentView().getMeasuredWidth() + 5;
            PopupWindowCompat.showAsDropDown(questionPopMenu, v, offsetX, 5, Gravity.START | Gravity.END);
        } else if (v == overallPositionTv) {
            if (positionPopMenu == null) {
                positionPopMenu = new PositionPopMenu(HorizontalScreenOverAllActivity.this,
                        getPositionCount());
                positionPopMenu.setMenuCallBack(new PositionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int position) {
                        initProgress(position);
                        viewPager.setCurrentItem(position);
                    }
                });
                positionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(positionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(positionPopMenu.getHeight()));
                positionPopMenu.initselectPosition(pagerPosition);
            }
            // Shifts the popup left by half its measured width, so it centres on the anchor's left
            // edge.
            int offsetX = -positionPopMenu.getContentView().getMeasuredWidth() / 2;
            PopupWindowCompat.showAsDropDown(positionPopMenu, overallPositionTv, offsetX, 0, Gravity.START | Gravity.END);
        } else if (v == setting) {
            if (wordSetDialog == null) {
                wordSetDialog = new WordSetDialog(HorizontalScreenOverAllActivity.this, -1);
            }
            wordSetDialog.show();
            // initData runs after each show, so the dialog reflects the current settings.
            wordSetDialog.initData();
        } else if (v == overallCollection) {
            // Toggles the current word: removes the saved entry when one matches, otherwise saves
            // the word at its absolute index.
            WordUtil wordUtil = checkCollection();
            if (wordUtil != null) {
                newWordDao.delete(wordUtil);
                initCollectionBg(false);
            } else {
                newWordDao.insertOrReplace(newOverAllUtil.getWordUtils().get(getTruePlayPosition()));
                initCollectionBg(true);
            }
        } else if (v == overallOpenCollection) {
            // Switching to saved words first caches the course progress, so switching back
            // restores it through initData's cached path.
            if (type == 0) {
                Utils.setNewOverAllUtil(getApplicationContext(), newOverAllUtil, mId, 1);
                type = 1;
                initData2(path);
                overallOpenCollection.setBackground(ContextCompat
                        .getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection_true));
                initFragment();
            } else {
                type = 0;
                // initData can already call initFragment; the call below rebuilds the pager once
                // more.
                initData(path, mId);
                overallOpenCollection.setBackground(ContextCompat
                        .getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection_default));
                initFragment();
            }
        } else if (v == overallRedo) {
            // In mode 0, redo restarts the page from its first slot and stores that slot for the
            // page.
            if (fragmentType == 0) {
                playPosition = 0;
                newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().put(pagerPosition, playPosition);
            }
            sendWordRedoBroadcast();
        } else if (v == overallClose) {
            finish();
        } else if (v == overallEvaluator) {
            // Starting evaluation stops speech and the repeat timer so they do not overlap with
            // it.
            if (isStartEvaluator) {
                isStartEvaluator = false;
                showTip("取消评测成功");
            } else {
                isStartEvaluator = true;
                syntheticAudio.stopSpeaking();
                initTimer(true);
                // Read modes store a slot, so the absolute word is page * 5 + slot.
                startEvaluate(newOverAllUtil.getWordUtils().get(pagerPosition * 5 + playPosition).getWordName());
            }
        } else if (v == error) {
            sendToErrorAnimBroadcast();
            // Screenshots the window into the media store and opens the editor on that image; when
            // insertImage returns null, no editor opens.
            Intent intent = new Intent(getApplicationContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", Utils.playTime(0L, 0));
            intent.putExtra("screenType", 0);
            Bitmap bitmap = Utils.getWindowBitmap(this);
            String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            if (url == null) {
                return;
            }
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else if (v == score) {
            initGradeDialog();
        }
    }
    private GradeDialog initGradeDialog() {
        String[] qIds = new String[]{menus[2], menus[3], menus[4]};
        // The dictation row uses lId[0] when rapid listen is on and lId[1] otherwise; both
        // matching rows use lId[0].
        String ls = isRapidlyListen ? lId[0] : lId[1];
        String[] lIds = new String[]{ls, lId[0], lId[0]};
        // Row sizes come from each quiz state's per-word lists.
        int[] wordLengths = new int[]{newOverAllUtil.getNewOverAllListenUtil().getIsSure().size(),
                newOverAllUtil.getEnChMateUtil().getIsAnswerShow().size(),
                newOverAllUtil.getChEnMateUtil().getIsAnswerShow().size()};
        GradeDialog dialog = new GradeDialog(HorizontalScreenOverAllActivity.this,
                qIds, mId, pId, qId, lIds, wordLengths, sType);
        dialog.show();
        return dialog;
    }
    /**
     * Absolute index of the current word: page * 5 + slot in read modes (page 1, slot 2 gives 7),
     * and the page index in quiz modes.
     */
    private int getTruePlayPosition() {
        int fixedPlayPosition = 0;
        switch (fragmentType) {
            case 0:
            case 1:
                fixedPlayPosition = pagerPosition * 5 + playPosition;
                break;
            case 2:
                fixedPlayPosition = playPosition;
                break;
            case 3:
            case 4:
                fixedPlayPosition = playPosition;
                break;
        }
        return fixedPlayPosition;
    }

    /**
     * Removes a word from the list and, at the same index, from every per-word list in the quiz
     * states to keep them aligned, then clamps saved positions to the shorter list. It refuses to
     * remove the last remaining word.
     */
    private void deleteWordUtils(int position) {
        if (newOverAllUtil.getWordUtils().size() == 1) {
            showTip("只剩一个了,真的不能在删了");
            return;
        }
        // Course words are written to wordUtilDao; saved words are deleted from the saved-word
        // table.
        if (type == 0) {
            wordUtilDao.insertOrReplace(newOverAllUtil.getWordUtils().get(position));
        } else {
            newWordDao.delete(newOverAllUtil.getWordUtils().get(position));
        }
        newOverAllUtil.getWordUtils().remove(position);

        List<WordUtil> wordUtils = newOverAllUtil.getWordUtils();
        int PageCount = 0;
        if (wordUtils.size() != 0) {
            if (wordUtils.size() % 5 == 0) {
                PageCount = wordUtils.size() / 5;
            } else {
                PageCount = wordUtils.size() / 5 + 1;
            }
        }

        newOverAllUtil.setPageCount(PageCount);
        // At least one word remains, so PageCount is at least 1. If the last page's slot now
        // points past the end, it moves to the new last word: with 7 words left, page 1 slot 2
        // gives 7 >= 7, so the slot becomes 7 % 5 - 1 = 1.
        int selectChildViewPosition = newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().get(PageCount - 1);
        int oldMaxChildViewCount = (PageCount - 1) * 5 + selectChildViewPosition;
        if (oldMaxChildViewCount >= wordUtils.size()) {
            newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().put(PageCount - 1, wordUtils.size() % 5 - 1);
        }
        // Quiz-mode group positions are word indices, so each is clamped to the new last word.
        if (newOverAllUtil.getNewOverAllListenUtil().getGroupPosition() > wordUtils.size() - 1) {
            newOverAllUtil.getNewOverAllListenUtil().setGroupPosition(wordUtils.size() - 1);
        }
        newOverAllUtil.getNewOverAllListenUtil().getClipPositions().remove(position);
        newOverAllUtil.getNewOverAllListenUtil().getCopyWordChips().remove(position);
        newOverAllUtil.getNewOverAllListenUtil().getIsShowPrompts().remove(position);
        newOverAllUtil.getNewOverAllListenUtil().getIsSure().remove(position);
        newOverAllUtil.getNewOverAllListenUtil().getScores().remove(position);
        newOverAllUtil.getNewOverAllListenUtil().getWordChips().remove(position);
        newOverAllUtil.getNewOverAllListenUtil().getWordOptionLists2().remove(position);

        if (newOverAllUtil.getEnChMateUtil().getGroupPosition() > wordUtils.size() - 1) {
            newOverAllUtil.getEnChMateUtil().setGroupPosition(wordUtils.size() - 1);
        }
        newOverAllUtil.getEnChMateUtil().getIsAnswerShow().remove(position);
        newOverAllUtil.getEnChMateUtil().getMyAnswers().remove(position);
        newOverAllUtil.getEnChMateUtil().getOptions().remove(position);
        newOverAllUtil.getEnChMateUtil().getScores().remove(position);

        if (newOverAllUtil.getChEnMateUtil().getGroupPosition() > wordUtils.size() - 1) {
            newOverAllUtil.getChEnMateUtil().setGroupPosition(wordUtils.size() - 1);
        }
        newOverAllUtil.getChEnMateUtil().getIsAnswerShow().remove(position);
        newOverAllUtil.getChEnMateUtil().getMyAnswers().remove(position);
        newOverAllUtil.getChEnMateUtil().getOptions().remove(position);
        newOverAllUtil.getChEnMateUtil().getScores().remove(position);

        // The bar and the position menu are resized to the new page count.
        progress.setMaxWidth(PageCount);
        // Reloads the current page's slot from the read state.
        playPosition = newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().get(pagerPosition);
        if (positionPopMenu != null) {
            positionPopMenu.initPositionCount(PageCount);
        }
    }

    /**
     * Shows a toast prompting the user to read the selected word.
     */
    private void startEvaluate(String workName) {
        showTip("请朗读所选单词");
    }

    @Override
    protected void onDestroy() {
        // Progress is cached only for course words, so the next launch restores it.
        if (type == 0) {
            Utils.setNewOverAllUtil(getApplicationContext(), newOverAllUtil, mId, 1);
        }
        // The receiver and timer are stopped first; then scores are submitted through a grade
        // dialog that is shown and dismissed at once.
        unregisterReceiver(myReceiver);
        initTimer(true);
        isPlay = false;
        GradeDialog dialog = initGradeDialog();
        dialog.dismiss();
        dialog.submitScore(true);
        super.onDestroy();
    }
    private void showTip(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the Timer thread and only posts to the handler. With speakNum 3, the first two runs
     * count down to 2 and 1 and post replays; the third sees 1, posts an advance and resets the
     * count to 3.
     */
    class WordPlayTask extends TimerTask {

        @Override
        public void run() {
            if (speakNum == 1) {
                handler.sendEmptyMessage(0);
                speakNum = oldSpeakNum;
            } else {
                speakNum--;
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Passed to read and dictation fragments in getItem and used for matching-mode plays; on
     * completion it drives auto-repeat in mode 0 and the advance after a submit in the other
     * modes.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            sendStopAnimBroadcast();
            if (fragmentType == 0) {
                // Evaluation takes precedence over the repeat timer.
                if (isStartEvaluator) {
                    startEvaluate(newOverAllUtil.getWordUtils().get(pagerPosition * 5 + playPosition).getWordName());
                } else if (speakIsOpen && isPlay) {
                    initTimer();
                }
            } else {
                // Moves one page forward only when a next word exists; the flag is cleared either
                // way so later plays do not advance.
                if (isSubmitPlay && pagerPosition + 1 < newOverAllUtil.getWordUtils().size()) {
                    viewPager.setCurrentItem(pagerPosition + 1);
                }
                isSubmitPlay = false;
            }
        }

        @Override
        public void onError(String error) {
            // A failed play clears the submit flag, so it never advances the pager.
            sendStopAnimBroadcast();
            isSubmitPlay = false;
            showTip(error);
        }
    };
}
