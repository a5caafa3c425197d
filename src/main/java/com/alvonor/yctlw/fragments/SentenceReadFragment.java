/*
 * Runs a paged sentence read-aloud exercise: each sentence is one ViewPager page, a side list
 * shows each page's state, and a shared MediaPlayer plays the current sentence's audio segment.
 * Loading runs getUserSubmitQuestion, then initData, which either reuses the progress saved in
 * SharedPreferences or fetches question data and downloads lyric files one at a time (initDown,
 * onComplete, initDown) until initLrc can build the sentence list for initFragment. Child pages
 * report each evaluation through the REMOVE_CHECK_ANSWER broadcast. The fragment then updates the
 * side list, saves progress and, in checkpoint modes, grades the whole group in checkDataSubmit.
 * evaluateModel selects which of three submit/right flag sets and which saved page slot is in use;
 * in smart mode (addType 5) it is derived per page from difficulty.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.SingEngine;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnEndCallback;
import com.xs.impl.ResultListener;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.dao.GroupExamBean;
import com.alvonor.yctlw.dao.GroupExamDBHelper;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.entity.SentenceSortQuestionEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.TransResultGson;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.https.GetRatesHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.Rate;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceOverallRead;
import com.alvonor.yctlw.utils.SentenceOverallReadUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.TranslateUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Acts as the download listener for lyric files (onComplete/onError), the click handler for the
 * toolbar views and the rate listener (onSuccess) that fills per-sentence rates.
 */
public class SentenceReadFragment extends BaseFragment implements DownLoaderLrcUtil.DownLoaderListener, View.OnClickListener, InterfaceUtil.OnRateListener {
    private static final String TAG = "ReadSSound";
    private ViewPagerSlide viewPager;
    private ListView listView;
    /**
     * One entry per ViewPager page, taken from sentenceOverallReadUtil in initFragment; its
     * indices match page positions and the entries of positions.
     */
    private List<SentenceOverallRead> sentenceOverallReads;
    /**
     * Shared player handed in through newInstance; when null the play controls are hidden and
     * smart mode falls back to level 0.
     */
    private MediaPlayer mediaPlayer;
    private String musicTitle;
    private String mId;
    private DownLoaderLrcUtil downLoaderLrcUtil;
    /**
     * Download sources for the lyric file kinds; initDown maps kind 0 to newWordUrl, 1 to
     * notesUrl, 2 to enUrl, 3 to cnUrl and 5 to tempUrl.
     */
    private String enUrl, notesUrl, cnUrl, newWordUrl, tempUrl;
    private String qId;
    private String pId;
    /**
     * 0 is the normal exercise, where progress is saved and scores are submitted; type 1 is
     * treated as error-question mode in onClick and makes the receiver advance pages itself.
     */
    private int type;
    /**
     * Indexed by getLIdType with evaluateModel, or with 0 in smart mode, so it must hold an entry
     * for every level that can be selected.
     */
    private String[] lIds;
    private int sType;
    private ImageView play, set, explain;
    private RelativeLayout sure;
    private DragFloatActionButton mart;
    private ImageView questionState;
    /**
     * True from the start of a recording (onBegin) until a result or end arrives; startMusic does
     * nothing while it is set, so playback never overlaps a recording.
     */
    private boolean isSSound;
    private LoadingDialog dialog;
    /**
     * Persisted container holding the sentence list, the user capacity and one saved page per
     * level; saveData serializes it as JSON for type 0.
     */
    private SentenceOverallReadUtil sentenceOverallReadUtil;
    private TextView errorQuestion, explainTv;
    /**
     * Read together in onPageScrolled to tell when the user drags past the last page.
     */
    private boolean isDragPage, isLastPage;
    private String uId;
    /**
     * 3 and 4 are checkpoint modes when type is 0 (see isCheckpoint), 5 is smart mode; 3 also gets
     * the stricter 80 percent pass mark and extra side-list jump rules.
     */
    private int addType;
    private List<SentenceSortUtil> sentenceSortUtils;
    private QuestionGroupsPositionBaseAdapter positionBaseAdapter;
    /**
     * Per-page marker list for the side adapter: 0 right, 1 wrong, -1 not submitted; in group-exam
     * mode 1 means the page is recorded in the group-exam table and 0 means it is not.
     */
    private List<Integer> positions;
    private GetNewWordHttps getNewWordHttps;
    private ScoreCardDialog scoreCardDialog;
    /**
     * Japanese or general capacity of the current user; smart mode compares sentence difficulty
     * with it, and a value of 0 is stored as 1.
     */
    private double userCapacity;
    private GetRatesHttps getRatesHttps;
    /**
     * model is only assigned in newInstance; evaluateModel is the active level 0 to 2 that picks
     * the flag set, the saved page slot and the lIds entry.
     */
    private int model, evaluateModel;
    private boolean isGroupExam;
    private SingEngine mEngine;
    /**
     * Whether the current page is submitted under the active level, refreshed by initSureBg; it
     * gates the play and redo buttons.
     */
    private boolean isSubmit;
    private int pagePosition;
    private View noDataView;
    /**
     * Together with mId, uId and addType they form the preference key for checkpointNum; an empty
     * SP_KEY turns the two text buttons into previous and next class buttons.
     */
    private String KEY, SP_KEY;
    /**
     * canSlide compares parentPosition with checkpointNum to decide whether this group is the last
     * unlocked checkpoint.
     */
    private int checkpointNum, parentPosition;
    private int clearanceNum;
    private MessageDialog initiativeDialog;
    /**
     * Cleared when the score activity is launched from an overscroll so repeated scroll callbacks
     * do not launch it again; onResume sets it back.
     */
    private boolean canJumpPage = true;
    private TranslateUtil translateUtil;
    /**
     * "0" allows three levels and any other value allows two; an empty value makes onCreateView
     * stop after inflating the layout.
     */
    private String nId = "0";
    private MessageDialog tipErrorDialog;
    /**
     * false  关闭     true 打开
     */
    private boolean isOpen = true;
    /**
     * Actions broadcast to the child pages; each intent carries pId, qId, type and pagePosition so
     * only the matching child reacts.
     */
    public static final String PLAY = "com.yctlw.ycwy.fragment.SentenceReadFragment.PLAY";
    public static final String REDO = "com.yctlw.ycwy.fragment.SentenceReadFragment.REDO";
    public static final String SURE = "com.yctlw.ycwy.fragment.SentenceReadFragment.SURE";
    /**
     * Polls playback every 100 ms while what is 1: once the position passes endTime the player
     * pauses and both bounds reset to -1, so only the current sentence segment is heard.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Example: with endTime 5000, a poll at position 5030 pauses, while one at
                    // 4950 schedules the next poll.
                    if (mediaPlayer.getCurrentPosition() > endTime) {
                        mediaPlayer.pause();
                        startTime = endTime = -1;
                    } else {
                        // Removing pending messages before posting keeps a single polling chain
                        // even when startMusic is called repeatedly.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }
        }
    };
    /**
     * Segment bounds in milliseconds for the current page, set in startMusic and read by the
     * handler.
     */
    private int startTime;
    private int endTime;
    /**
     * Text handed over by the speech-recognition onBegin callback and forwarded unchanged in the
     * SURE broadcast once onResult arrives.
     */
    private String japanResult;
    private int startType;

    /**
     * Copies every parameter straight into fields; nothing is placed in an arguments Bundle.
     */
    public static SentenceReadFragment newInstance(int parentPosition, String spKey, String key, MediaPlayer mediaPlayer,
                                                   String musicTitle, String mId, int type, String uId,
                                                   String pId, String qId, String[] lIds, int sType, int model, int addType,
                                                   String enUrl, String notesUrl, String cnUrl, String newWordUrl, String tempUrl,
                                                   int clearanceNum, int startType, String nId) {
        SentenceReadFragment sentenceReadFragment = new SentenceReadFragment();
        sentenceReadFragment.mediaPlayer = mediaPlayer;
        sentenceReadFragment.musicTitle = musicTitle;
        sentenceReadFragment.mId = mId;
        sentenceReadFragment.type = type;
        sentenceReadFragment.uId = uId;
        sentenceReadFragment.pId = pId;
        sentenceReadFragment.qId = qId;
        sentenceReadFragment.lIds = lIds;
        sentenceReadFragment.sType = sType;
        sentenceReadFragment.model = model;
        sentenceReadFragment.addType = addType;
        sentenceReadFragment.enUrl = enUrl;
        sentenceReadFragment.cnUrl = cnUrl;
        sentenceReadFragment.notesUrl = notesUrl;
        sentenceReadFragment.newWordUrl = newWordUrl;
        sentenceReadFragment.tempUrl = tempUrl;
        sentenceReadFragment.parentPosition = parentPosition;
        sentenceReadFragment.SP_KEY = spKey;
        sentenceReadFragment.KEY = key;
        sentenceReadFragment.clearanceNum = clearanceNum;
        sentenceReadFragment.startType = startType;
        sentenceReadFragment.nId = nId;
        return sentenceReadFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sentence_read, container, false);
        // Registered before the early return below, so onDestroyView's unregisterReceiver always
        // has a matching registration.
        registerMyReceiver();
        UserEntity userEntity = Utils.getApplicationUserEntity();
        // With no nId or no logged-in user only the bare layout is returned; no views are wired
        // and no data is loaded.
        if (TextUtils.isEmpty(nId) || userEntity == null) {
            return view;
        }
        userCapacity = MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity;
        initView(view);
        initEngine();
        initLoadingDialog();
        downLoaderLrcUtil = new DownLoaderLrcUtil();
        downLoaderLrcUtil.setDownLoaderListener(this);
        getRatesHttps = new GetRatesHttps();
        getRatesHttps.setOnRateListener(this);
        // Reads the count of unlocked checkpoints under a key built as KEY_mId_uId_addType, for
        // example "k_7_9_3" for KEY "k", mId "7", uId "9" and addType 3.
        if (isCheckpoint()) {
            checkpointNum = SharedPreferencesUtil.getInt(getContext(), SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType);
        }
        translateUtil = new TranslateUtil(getContext());
        // Must follow the creation of translateUtil, because initVoiceTrans does nothing when it
        // is null.
        initVoiceTrans();
        // Starts the asynchronous load chain; the loading dialog is already showing and each end
        // of the chain dismisses it.
        getUserSubmitQuestion();
        viewPager.setSlide(!canSlide());
        return view;
    }

    /**
     * 获取之前的提交数据
     */
    private void getUserSubmitQuestion() {
        // Only type 0 fetches earlier server submissions; other types build straight away with
        // userSubmitList left null.
        if (type == 0) {
            // Submissions are requested by mId and the combined pId + qId group id.
            OkhttpUtil.getUserSubmitQuestion(mId, pId + qId, addType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.dismiss();
                    noDataView.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    RequestResult<UserSubmitGson> requestResult = new Gson().fromJson(response
                            , new TypeToken<RequestResult<UserSubmitGson>>() {
                            }.getType());
                    dialog.dismiss();
                    // ret "0" stores the list and builds the pages, "2000" asks the user to log in
                    // again, and any other code shows the tappable no-data view so the user can
                    // retry.
                    if ("0".equals(requestResult.ret)) {
                        userSubmitList = requestResult.data.getList();
                        initData();
                    } else if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            initData();
        }
    }

    /**
     * Earlier server submissions that isSubmitQuestion checks; it stays null for non-zero types,
     * before the response arrives and after a failed request.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;

    private void initView(View view) {
        viewPager = view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        RelativeLayout play_layout = view.findViewById(R.id.recommend_play);
        play = view.findViewById(R.id.recommend_play_word);
        sure = view.findViewById(R.id.recommend_sure);
        set = view.findViewById(R.id.recommend_set);
        mart = view.findViewById(R.id.recommend_mart);
        explain = view.findViewById(R.id.recommend_original);
        explainTv = view.findViewById(R.id.recommend_explain);
        errorQuestion = view.findViewById(R.id.recommend_error_question);
        questionState = view.findViewById(R.id.recommend_question_state);
        noDataView = view.findViewById(R.id.no_data_bg);
        // Retry: wipes the cached lyric directory, then refetches the submissions if they never
        // arrived, or otherwise writes null into the saved question groups and rebuilds through
        // initData.
        noDataView.setOnClickListener(v -> {
            dialog.show();
            String path = MusicUtil.getUserDir() + "/lrc";
            File file = new File(path);
            Utils.RecursionDeleteFile(file, false);
            if (userSubmitList == null) {
                getUserSubmitQuestion();
            } else {
                SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, null, addType);
                initData();
            }
        });
        // Tapping the current page does nothing; outside addType 3 any page can be opened.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (position == pagePosition) {
                return;
            }
            // In addType 3 a page opens only if it is submitted under the active level, or the
            // page before it is, or the server lists it as submitted; for example page 4 opens
            // when page 3 is done, even if page 4 is not.
            if (addType != 3||initSubmitAndRight(sentenceOverallReads.get(position))[0]
                    ||!initSubmitAndRight(sentenceOverallReads.get(position))[0]&&position!=0&&initSubmitAndRight(sentenceOverallReads.get(position-1))[0]
                    ||isSubmitQuestion(position)) {
                viewPager.setCurrentItem(position);
            }
        });
        // Without a player there is nothing to play, so the play block is hidden.
        if (mediaPlayer == null) {
            play_layout.setVisibility(View.GONE);
        } else {
            play_layout.setVisibility(View.VISIBLE);
        }
        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        explain.setOnClickListener(this);
        mart.setOnClickListener(this);
        explainTv.setOnClickListener(this);
        errorQuestion.setOnClickListener(this);
        // The two text buttons change meaning here, and onClick routes them to class-switch
        // broadcasts when SP_KEY is empty.
        if (TextUtils.isEmpty(SP_KEY)) {
            errorQuestion.setText(getText(R.string.last_class));
            explainTv.setText(getText(R.string.next_class));
        } else {
            errorQuestion.setText(getText(R.string.error_question1));
            explainTv.setText(getText(R.string.explain));
        }
    }

    private void initLoadingDialog() {
        // Cannot be cancelled by back or an outside touch; each loading path dismisses it, on
        // success in initFragment or on failure in the error callbacks.
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    /**
     * Uses the saved progress when it deserializes; otherwise it rebuilds from question data and
     * lyric files.
     */
    private void initData() {
        String value = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType);
        // Saved JSON without a "userCapacity" field is discarded, which forces a rebuild so
        // smart-mode thresholds always have a capacity.
        if (!TextUtils.isEmpty(value) && !value.contains("userCapacity")) {
            value = "";
        }
        sentenceOverallReadUtil = GsonUtils.stringToBean(value, SentenceOverallReadUtil.class);
        if (sentenceOverallReadUtil == null) {
            getSentenceSortQuestion();
        } else {
            initFragment();
        }
    }

    /**
     * The listener is attached only once, so later retries reuse it and only the request is sent
     * again.
     */
    private void getSentenceSortQuestion() {
        if (getNewWordHttps == null) {
            getNewWordHttps = new GetNewWordHttps();
        }
        if (getNewWordHttps.getOnSentenceSortQuestionListener() == null) {
            getNewWordHttps.setOnSentenceWordQuestionListener(new InterfaceUtils.OnSentenceSortQuestionListener() {
                @Override
                public void onSuccess(List<SentenceSortQuestionEntity> list) {
                    List<CourseWordUtil> courseWordUtils = SharedPreferencesUtil.getCourseWordUtils(getContext(), uId, mId, addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                    // The converted sort entries serve as the source of per-sentence difficulty
                    // that initLrc copies; the lyric download loop starts next.
                    sentenceSortUtils = QuestionGroupsDataHelper.getSentenceSortUtil(list, 0, nId, courseWordUtils, startType, pId + qId);
                    initDown();
                }

                @Override
                public void onFail(String ret, String msg) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // "2000" is the re-login code, as in getUserSubmitQuestion; other failures
                    // show the server message.
                    if ("2000".equals(ret)) {
                        repeatLogin();
                    } else {
                        L.t(getContext(), msg);
                    }
                }
            });
        }
        getNewWordHttps.getSentenceSortUtilQuestion(getContext(), mId);
    }

    /**
     * Builds the sentence list from four lyric files (kinds 0 to 3); each file's ".tmp" companion
     * tells the parser which variant to read.
     */
    private void initLrc() {
        String notesPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 1);
        String enPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 2);
        String cnPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 3);
        String newWordPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 0);
        File notesFile = new File(notesPath + ".tmp");
        File cnFile = new File(cnPath + ".tmp");
        File enFile = new File(enPath + ".tmp");
        File newWordFile = new File(newWordPath + ".tmp");
        // The first time the new-word companion is missing, the whole lyric directory is wiped and
        // downloaded again; isOpen drops to false, so this happens at most once per fragment.
        if (!newWordFile.exists() && isOpen) {
            isOpen = false;
            String path = MusicUtil.getUserDir() + "/lrc";
            File file = new File(path);
            Utils.RecursionDeleteFile(file, false);
            initDown();
            return;
        }
        LrcBean notesBean = LrcParser.parserLrcFromFile(notesPath, notesFile.exists(), "3");
        LrcBean englishBean = LrcParser.parserLrcFromFile(enPath, enFile.exists(), "3");
        LrcBean newEnglishBean = LrcParser.parserLrcFromFile(cnPath, cnFile.exists(), "3");
        LrcBean newWordBean = LrcParser.parserLrcFromFile(newWordPath, newWordFile.exists(), "3");
        List<CourseWordUtil> courseWordUtils = SharedPreferencesUtil.getCourseWordUtils(getContext(), uId, mId, addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
        List<SentenceOverallRead> sentenceOverallReads = QuestionGroupsDataHelper.getSentenceOverallReadUtils(notesBean, newWordBean, englishBean, newEnglishBean, mId, courseWordUtils, startType);
        if (sentenceOverallReads != null && sentenceOverallReads.size() > 0) {
            // Difficulty is copied by index, and sentences beyond the sort list reuse the last
            // entry; with 5 sentences and 3 sort entries, sentences 3 and 4 both get entry 2's
            // difficulty.
            if (sentenceSortUtils != null && sentenceSortUtils.size() > 0) {
                for (int i = 0; i < sentenceOverallReads.size(); i++) {
                    SentenceOverallRead sentenceOverallRead = sentenceOverallReads.get(i);
                    if (i < sentenceSortUtils.size()) {
                        sentenceOverallRead.setDiff(sentenceSortUtils.get(i).getDiff());
                    } else {
                        sentenceOverallRead.setDiff(sentenceSortUtils.get(sentenceSortUtils.size() - 1).getDiff());
                    }
                }
            }
            sentenceOverallReadUtil = new SentenceOverallReadUtil();
            // A capacity of 0 becomes 1 so the diff > capacity and diff > capacity / 2 checks
            // still separate the three levels.
            sentenceOverallReadUtil.setUserCapacity(userCapacity == 0 ? 1 : userCapacity);
            sentenceOverallReadUtil.setSentenceOverallReads(sentenceOverallReads);
            noDataView.setVisibility(View.GONE);
            initFragment();
        } else {
            dialog.dismiss();
            noDataView.setVisibility(View.VISIBLE);
            L.t(getContext(), "初始化数据错误,请重试");
        }
    }

    /**
     * checkLrcDown returns the kind of the next missing file, or -1 when none is missing; each
     * call starts one download, and onComplete calls back here until -1 leads to initLrc.
     */
    private void initDown() {
        int loadDownPosition = LrcParser.checkLrcDown(musicTitle, mId);
        if (loadDownPosition != -1) {
            switch (loadDownPosition) {
                case 0:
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
            }
        } else {
            initLrc();
        }
    }


    /**
     * Wires the pager, the page listener and the side list to the loaded data; it is the common
     * end of the cached and the freshly built paths.
     */
    private void initFragment() {
        sentenceOverallReads = sentenceOverallReadUtil.getSentenceOverallReads();
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every child gets the shared engine, player, translator and submission list, so
                // evaluation and playback are driven from this fragment.
                return SentenceReadChildFragment.getInstance(position, mId, sentenceOverallReads.get(position),
                        musicTitle, type, pId, qId, lIds, sType, mEngine, uId, addType, mediaPlayer, clearanceNum, translateUtil, nId, sentenceOverallReadUtil.getUserCapacity(), userSubmitList);
            }

            @Override
            public int getCount() {
                return sentenceOverallReads.size();
            }

            // The empty override drops any state the pager saved for its pages.
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Positioned on the last page, dragging, with zero offset pixels, in type 0, means
                // the user is pulling past the end of the exercise.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0) {
                    if (canJumpPage) {
                        // The last unlocked checkpoint must first pass grading; every other case
                        // pauses audio, submits the score and opens the score screen once.
                        if (isCheckpoint() && !canSlide()) {
                            checkDataSubmit();
                        } else {
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                            }
                            canJumpPage = false;
                            initScoreCardEntity();
                            scoreCardDialog.submitScore(true);
                            StartIntentConfig.startToSingleScoreActivity(getActivity(), mId, getLIdType(), 0, addType);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // pagePosition must be set first, because the slide rule, the saved slot, the
                // level and the side list below all read it.
                pagePosition = position;
                Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceOverallReads.get(pagePosition))[0]||isSubmitQuestion(pagePosition), isInitiative);
                setPosition(position);
                // In smart mode the level depends on each sentence's difficulty, so it is
                // recomputed for every page.
                if (addType == 5) {
                    initModel(pagePosition);
                }
                positionBaseAdapter.setSelectPosition(position);
                // Keeps the selected row two rows below the top of the list; page 5 scrolls the
                // list to row 3, and pages 0 to 2 keep it at row 0.
                if (position > 2) {
                    listView.setSelection(position - 2);
                } else {
                    listView.setSelection(0);
                }
                initSureBg();
                isLastPage = position == sentenceOverallReads.size() - 1;
                sendGroupExamChangeBroadcast();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // True only while the finger drags; settling or idle clears it, so an automatic
                // page change never counts as an overscroll.
                isDragPage = (state == ViewPager.SCROLL_STATE_DRAGGING);
            }
        });
        // Reopens the page saved for the active level; initModel then sets the level and icon for
        // that page.
        pagePosition = getPosition();
        initModel(pagePosition);
        // The adapter starts with positions still unset; initAnswer fills them right after.
        positionBaseAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), positions, pagePosition);
        listView.setAdapter(positionBaseAdapter);
        initAnswer();
        // setCurrentItem fires onPageSelected, which does the slide setup and broadcast; when no
        // page change happens they are done directly here.
        if (pagePosition != 0 && viewPager.getCurrentItem() != pagePosition) {
            viewPager.setCurrentItem(pagePosition);
        } else {
            isLastPage = pagePosition == sentenceOverallReads.size() - 1;
            Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceOverallReads.get(pagePosition))[0]|| isSubmitQuestion(pagePosition), isInitiative);
            sendGroupExamChangeBroadcast();
        }
        getRates();
        // On the last unlocked checkpoint, grading runs at once, which may move to the first
        // unsubmitted page.
        if (!canSlide()) {
            checkDataSubmit();
        }
        dialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration made in onCreateView, which happens before any early return.
        getActivity().unregisterReceiver(myReceiver);
        if (type == 0) {
            if (sentenceOverallReads != null && sentenceOverallReads.size() > 0) {
                // In type 0 the score is submitted whenever the view goes away with data loaded.
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
        }
        saveData();
        if (initiativeDialog != null && initiativeDialog.isShowing()) {
            initiativeDialog.dismiss();
        }
        if (mEngine != null) {
            // Stops any running evaluation so no engine callback reaches a destroyed view.
            mEngine.cancel();
        }
    }

    private void saveData() {
        // Only type 0 progress is persisted; the error-question mode state is not written back.
        if (type == 0) {
            if (sentenceOverallReadUtil != null) {
                SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType
                        , GsonUtils.objectToString(sentenceOverallReadUtil), addType);
            }
        }
    }

    /**
     * Example: pId "p", qId "q", lIds {"a","b","c"} and evaluateModel 1 give "pqb"; smart mode
     * always uses "pqa".
     */
    private String getLIdType() {
        return addType == 5 ? pId + qId + lIds[0] : pId + qId + lIds[evaluateModel];
    }

    @Override
    public void onClick(View v) {
        // Audio plays only after the current page is evaluated; the button toggles between pausing
        // and replaying the whole segment.
        if (v == play) {
            if (mediaPlayer != null) {
                if (isSubmit) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        startMusic(0);
                    }
                } else {
                    L.t(getContext(), "评测完成后才能播放");
                }
            }
        } else if (v == sure) {
            // Redo is offered only for a submitted page; the child page acts on the REDO
            // broadcast.
            if (isSubmit) {
                sendRedoBroadcast();
            }
        } else if (v == set) {
            //这只是全局的设置
            if (isCheckpoint()) {
                L.t(getContext(), "闯关模式无法切换难度等级");
                return;
            }
            if (addType == 5) {
                L.t(getContext(), "智能模式无法切换难度等级");
                return;
            }
            // The level cycles 0, 1, 2, 0 when nId is "0", and 0, 1, 0 otherwise; the choice is
            // saved per user.
            if ("0".equals(nId)) {
                if (evaluateModel == 2) {
                    evaluateModel = 0;
                } else {
                    evaluateModel++;
                }
            } else {
                if (evaluateModel >= 1) {
                    evaluateModel = 0;
                } else {
                    evaluateModel++;
                }
            }
            SharedPreferencesUtil.setSentenceEvaluateModel(getContext(), uId, evaluateModel);
            initModel(pagePosition);
            SendBroadcastUtil.sendSentenceEvaluateSetBroadcast(getContext());
            // Each level keeps its own saved page, so after switching the pager jumps to that
            // level's page and the side list is rebuilt from that level's flags.
            int position = getPosition();
            initAnswer();
            if (position != pagePosition) {
                viewPager.setCurrentItem(position);
            }
        } else if (mart == v) {
            // The score card exists only in type 0 with loaded data; in smart mode it is not moved
            // to a level tab.
            if (type == 0) {
                if (sentenceOverallReads != null && sentenceOverallReads.size() > 0) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                    initScoreCardEntity();
                    scoreCardDialog.show();
                    if (addType != 5) {
                        scoreCardDialog.setPosition(evaluateModel);
                    }
                } else {
                    L.t(getContext(), "没有数据");
                }
            } else {
                L.t(getContext(), "错题模式无法评分");
            }
        } else if (v == explain || v == explainTv) {
            // With an empty SP_KEY this button means next class (direction 1); otherwise it opens
            // the explanation video for the group.
            if (TextUtils.isEmpty(SP_KEY)) {
                SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 1);
            } else {
                StartIntentConfig.startToVideoExplainActivity(getContext(), SentenceDataHelperUtil.getExplain(pId, qId));
            }
        } else if (v == errorQuestion) {
            if (TextUtils.isEmpty(SP_KEY)) {
                SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 0);
            } else {
                // Error questions open only in normal, non-checkpoint, non-smart mode, and only
                // when the type 1 saved groups contain at least one sentence.
                if (type == 1) {
                    L.t(getContext(), "您已经处于错题模式了");
                } else {
                    if (isCheckpoint()) {
                        L.t(getContext(), "闯关模式无法进入错题");
                    } else {
                        if (addType == 5) {
                            L.t(getContext(), "智能模式无法进入错题");
                        } else {
                            SentenceOverallReadUtil errorSentenceOverallReadUtil = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, 1, sType, addType), SentenceOverallReadUtil.class);
                            if (errorSentenceOverallReadUtil != null && errorSentenceOverallReadUtil.getSentenceOverallReads() != null && errorSentenceOverallReadUtil.getSentenceOverallReads().size() > 0) {
                                SendBroadcastUtil.sendToErrorQuestionBroadcast(getContext(), pId, qId, Utils.getQuestionName(pId + qId, nId));
                            } else {
                                L.t(getContext(), "还没有错题");
                            }
                        }
                    }
                }
            }
        }
    }

    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PLAY);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("pagePosition", pagePosition);
        getContext().sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(REDO);
        Context context = getContext();
        // getContext returns null once the fragment is detached, which matters because this runs
        // from posted callbacks.
        if (context == null) {
            return;
        }
        context.sendBroadcast(intent);
    }

    private void sendSureBroadcast(String result) {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        // Carries the evaluation JSON from the engine or the recognized text from the translator
        // to the matching child page.
        intent.putExtra("result", result);
        intent.setAction(SURE);
        Context context = getContext();
        if (context == null) {
            return;
        }
        context.sendBroadcast(intent);
    }

    private void startMusic(int i) {
        // Does nothing while a recording is in progress or when there is no player.
        if (isSSound) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        startTime = sentenceOverallReads.get(pagePosition).getStartTime();
        endTime = sentenceOverallReads.get(pagePosition).getEndTime();
        // An end time of -1 means play to the end of the track, stopping 300 ms before the
        // duration.
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration() - 300;
        }
        // Starts part way in, in quarters; start 2000, end 6000 and i = 2 give 2000 + 4000 * 2 / 4
        // = 4000.
        if (i != 0) {
            startTime = startTime + (endTime - startTime) * i / 4;
        }
        mediaPlayer.start();
        // Starts, then seeks to the segment start, then begins polling so the handler can pause at
        // endTime.
        mediaPlayer.seekTo(startTime);
        handler.sendEmptyMessage(1);
        sendPlayBroadcast();
    }

    private void registerMyReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // Child answer reports, the share request and the group-exam and checkpoint actions from
        // the parent activity are all received on the activity context.
        myIntentFilter.addAction("com.yctlw.ycwy.fragments.SentenceReadChildFragment.REMOVE_CHECK_ANSWER");
        myIntentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        myIntentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE");
        myIntentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR");
        myIntentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        getActivity().registerReceiver(myReceiver, myIntentFilter);
    }

    /**
     * Saves the page into the slot of the active level; smart mode always uses the first slot.
     */
    private void setPosition(int position) {
        if (addType == 5) {
            sentenceOverallReadUtil.setPosition(position);
        } else if (evaluateModel == 0) {
            sentenceOverallReadUtil.setPosition(position);
        } else if (evaluateModel == 1) {
            sentenceOverallReadUtil.setPosition2(position);
        } else {
            sentenceOverallReadUtil.setPosition3(position);
        }
    }

    /**
     * Reads the saved page back from the same slot setPosition writes for the active level.
     */
    private int getPosition() {
        if (addType == 5) {
            return sentenceOverallReadUtil.getPosition();
        }
        if (evaluateModel == 0) {
            return sentenceOverallReadUtil.getPosition();
        } else if (evaluateModel == 1) {
            return sentenceOverallReadUtil.getPosition2();
        } else {
            return sentenceOverallReadUtil.getPosition3();
        }
    }


    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the page matching pId, qId, type and position toggles playback, starting at the
            // quarter given in "time"; other pages drop the pending playback polling.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceFillChildFragment.PLAY_MUSIC")) {
                int intentType = intent.getIntExtra("type", 0);
                int intentPosition = intent.getIntExtra("position", 0);
                String intentPid = intent.getStringExtra("pId");
                String intentQid = intent.getStringExtra("qId");
                if (intentPid.equals(pId) && qId.equals(intentQid) && type == intentType && intentPosition == pagePosition) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        startMusic(intent.getIntExtra("time", 0));
                    }
                } else {
                    handler.removeMessages(1);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceReadChildFragment.REMOVE_CHECK_ANSWER")) {
                int intentType = intent.getIntExtra("type", 0);
                int intentPosition = intent.getIntExtra("position", 0);
                String intentPid = intent.getStringExtra("pId");
                String intentQid = intent.getStringExtra("qId");
                // The report applies only when it comes from the page currently shown in this
                // exact group and type.
                if (intentPid.equals(pId) && qId.equals(intentQid) && type == intentType && intentPosition == pagePosition) {
                    // These locals shadow the field of the same name; the field is refreshed from
                    // the saved flags by initSureBg below.
                    boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                    boolean isRight = intent.getBooleanExtra("isRight", false);
                    if (isSubmit) {
                        // The side-list marker follows the report: 0 right, 1 wrong, -1 for a
                        // cleared answer.
                        if (isRight) {
                            positions.set(intentPosition, 0);
                        } else {
                            positions.set(intentPosition, 1);
                        }
                    } else {
                        positions.set(intentPosition, -1);
                    }
                    positionBaseAdapter.setPositions(positions);
                    initSureBg();
                    // Progress is saved after every answer, so leaving the screen does not lose
                    // it.
                    saveData();
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), pId + qId, type);
                    if (type == 0) {
                        if (isSubmit) {
                            if (isRight) {
                                // A correct answer grades the group at once; a wrong one shows a
                                // notice first, and confirming it grades.
                                checkDataSubmit();
                            } else {
                                if (tipErrorDialog == null) {
                                    // Built once and reused for later wrong answers.
                                    tipErrorDialog = new MessageDialog(getActivity(), "提示", "确定", 80);
                                    tipErrorDialog.setTouchOutside(false);
                                    tipErrorDialog.setCancelVisibility(View.GONE);
                                    tipErrorDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                        @Override
                                        public void onSureClick() {
                                            checkDataSubmit();
                                        }

                                        @Override
                                        public void onCancelClick(int type) {
                                        }
                                    });
                                }
                                tipErrorDialog.show();
                                tipErrorDialog.initData("评测不合格");
                                tipErrorDialog.setObject(isRight);
                            }
                        }
                    } else {
                        if (isSubmit) {
                            if (isRight) {
                                // Outside type 0 a right answer moves to the next page unless this
                                // is the last one; a wrong answer shows a hint instead.
                                if (pagePosition != sentenceOverallReads.size() - 1) {
                                    viewPager.setCurrentItem(pagePosition + 1);
                                }
                            } else {
                                String sureStr = pagePosition == sentenceOverallReads.size() - 1 ? "已经是最后一题了" : "选择错误,重做或" + Utils.colorHtml5("21B0FE", "向左滑屏") + "下题";
                                L.t(getContext(), Utils.getOriSpanned(sureStr), Gravity.CENTER);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE")) {
                String intentPid = intent.getStringExtra("pId");
                String intentQid = intent.getStringExtra("qId");
                // The share screen needs the current score, so the score card is rebuilt first;
                // the local type here is the string extra, not the int field.
                if (pId.equals(intentPid) && qId.equals(intentQid)) {
                    MusicApplication application = MusicApplication.the();
                    if (application == null) {
                        return;
                    }
                    String vipcoursename = application.getUserInfo().getVipcoursename();
                    String typeName = intent.getStringExtra("typeName");
                    String type = intent.getStringExtra("type");
                    initScoreCardEntity();
                    StartIntentConfig.startToShareActivity(getContext(), vipcoursename, musicTitle, typeName, String.valueOf(scoreCardDialog.getScore()), mId, type, uId);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR")) {
                // Rebuilds the group-exam markers from the database, then reports state 1 with
                // nothing selected.
                if (sentenceOverallReads != null && positionBaseAdapter != null) {
                    initPositions2();
                }
                SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, false);
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE")) {
                String intentPid = intent.getStringExtra("pId");
                String intentQid = intent.getStringExtra("qId");
                if (intentPid.equals(pId) && qId.equals(intentQid)) {
                    boolean isSubmit = false;
                    // Toggles the current page in the group-exam table: a missing record is
                    // inserted and marked 1, an existing one is deleted and marked 0.
                    GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId, sentenceOverallReads.get(pagePosition).gettId());
                    if (groupExamBean == null) {
                        isSubmit = true;
                        groupExamBean = new GroupExamBean();
                        groupExamBean.setLId(lIds[0]);
                        groupExamBean.setMId(mId);
                        groupExamBean.setPId(pId);
                        groupExamBean.setQId(qId);
                        groupExamBean.setTId(sentenceOverallReads.get(pagePosition).gettId());
                        groupExamBean.setTPosition(pagePosition);
                        GroupExamDBHelper.getInstance(getContext()).addGroupExamBean(groupExamBean);
                        positions.set(pagePosition, 1);
                    } else {
                        GroupExamDBHelper.getInstance(getContext()).deleteByGroupExam(groupExamBean);
                        positions.set(pagePosition, 0);
                    }
                    SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, isSubmit);
                    positionBaseAdapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String intentPid = intent.getStringExtra("pId");
                String intentQid = intent.getStringExtra("qId");
                if (intentPid.equals(pId) && qId.equals(intentQid)) {
                    // Enters error-redo mode starting at the first wrong page; on that same page
                    // the segment replays and the slide rule is reapplied, otherwise the pager
                    // moves there.
                    isInitiative = true;
                    if (errorStartPosition == pagePosition) {
                        startMusic(0);
                        Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceOverallReads.get(pagePosition))[0]  , isInitiative);
                    } else {
                        viewPager.setCurrentItem(errorStartPosition);
                    }
                    redoQuestion(errorStartPosition);
                }
            }
        }
    };

    /**
     * Returns {submitted, right} for the sentence under the level in use; smart mode computes that
     * level from difficulty with the same thresholds as getEvaluateModel.
     */
    private boolean[] initSubmitAndRight(SentenceOverallRead sentenceOverallRead) {
        boolean[] booleans = new boolean[2];
        int model = evaluateModel;
        if (addType == 5) {
            if (mediaPlayer == null) {
                model = 0;
            } else {
                double diff = sentenceOverallRead.getDiff();
                // With capacity 4, a difficulty of 5 gives level 0, 3 gives level 1, and 2 gives
                // level 2, because 2 > 2 is false.
                if (diff > sentenceOverallReadUtil.getUserCapacity()) {
                    model = 0;
                } else if (diff > sentenceOverallReadUtil.getUserCapacity() / 2) {
                    model = 1;
                } else {
                    model = 2;
                }
            }
        }
        if (model == 0) {
            booleans[0] = sentenceOverallRead.isSubmit1();
            booleans[1] = sentenceOverallRead.isRight1();
        } else if (model == 1) {
            booleans[0] = sentenceOverallRead.isSubmit2();
            booleans[1] = sentenceOverallRead.isRight2();
        } else {
            booleans[0] = sentenceOverallRead.isSubmit3();
            booleans[1] = sentenceOverallRead.isRight3();
        }
        return booleans;
    }

    /**
     * Sets the active level and shows the set button icon for that level.
     */
    private void initModel(int position) {
        evaluateModel = getEvaluateModel(position);
        if (evaluateModel == 0) {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sort_set_1));
        } else if (evaluateModel == 1) {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sort_set_2));
        } else {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sort_set_3));
        }
    }

    /**
     * Smart mode derives the level from difficulty against capacity; other modes use the user's
     * saved choice.
     */
    private int getEvaluateModel(int position) {
        int mode = 0;
        if (addType == 5) {
            if (mediaPlayer == null) {
                mode = 0;
            } else {
                double diff = sentenceOverallReads.get(position).getDiff();
                if (diff > sentenceOverallReadUtil.getUserCapacity()) {
                    mode = 0;
                } else if (diff > sentenceOverallReadUtil.getUserCapacity() / 2) {
                    mode = 1;
                } else {
                    mode = 2;
                }
            }
        } else {
            mode = SharedPreferencesUtil.getSentenceEvaluateModel(getContext(), uId);
            // Checkpoint mode overrides the saved choice by clearanceNum: 1 gives level 0, 2 gives
            // level 1, anything else level 2.
            if (isCheckpoint()) {
                if (clearanceNum == 1) {
                    mode = 0;
                } else if (clearanceNum == 2) {
                    mode = 1;
                } else {
                    mode = 2;
                }
            }
            // nId 不为 "0" 时最多只有两档
            if (!"0".equals(nId) && mode > 1) {
                mode = 1;
            }
        }
        return mode;
    }

    /**
     * Chooses between group-exam markers from the database and answer markers from the saved
     * flags.
     */
    private void initAnswer() {
        initSureBg();
        MusicApplication application = MusicApplication.the();
        // Without the application object the markers are left as they were.
        if (application == null) {
            return;
        }
        isGroupExam = application.getIsGroupExam();
        if (isGroupExam) {
            initPositions2();
        } else {
            initPositions();
        }
    }

    private void initSureBg() {
        // Also refreshes the isSubmit field that play and redo check; the button shows redo when
        // the page is submitted and sure when it is not.
        isSubmit =  initSubmitAndRight(sentenceOverallReads.get(pagePosition))[0];
        if (isSubmit) {
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_redo));
        } else {
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sure));
        }
    }

    /**
     * Builds one marker per sentence from the active level's flags, in page order.
     */
    private void initPositions() {
        positions = new ArrayList<>();
        for (SentenceOverallRead sentenceOverallRead : sentenceOverallReads) {
            boolean submit[] = initSubmitAndRight(sentenceOverallRead);
            if (submit[0]) {
                if (submit[1]) {
                    positions.add(0);
                } else {
                    positions.add(1);
                }
            } else {
                positions.add(-1);
            }
        }
        positionBaseAdapter.setPositions(positions);
    }

    private void initPositions2() {
        positions = new ArrayList<>();
        // A page is marked when any stored group-exam row for this mId, pId and qId has its tId.
        List<GroupExamBean> bean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId);
        for (SentenceOverallRead sentenceOverallRead : sentenceOverallReads) {
            boolean isSubmit = false;
            for (GroupExamBean b : bean) {
                if (b.getTId().equals(sentenceOverallRead.gettId())) {
                    isSubmit = true;
                    break;
                }
            }
            if (isSubmit) {
                positions.add(1);
            } else {
                positions.add(0);
            }
        }
        positionBaseAdapter.setGroupExam(isGroupExam);
        positionBaseAdapter.setPositions(positions);
    }

    private void initScoreCardEntity() {
        // Saves progress, then builds a fresh score card from the current sentences.
        saveData();
        initScoreCardDialog(ScoreValueUtil.getInstance(getContext()).getScoreCardEntity(pId, qId, mId, sentenceOverallReads, nId));
    }

    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntities) {
        // The old dialog is dismissed and dropped first, so only one score card exists at a time.
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(pId + qId, nId), scoreCardEntities, addType, sType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the score screen re-enables the overscroll jump.
        canJumpPage = true;
    }

    @Override
    public void onComplete(LrcBean lrcBean) {
        // Each finished download re-enters initDown, which fetches the next missing file or builds
        // the list.
        initDown();
    }

    @Override
    public void onError(String message) {
        // A failed download ends loading with the error message.
        dialog.dismiss();
        L.t(getContext(), message);
    }

    private void getRates() {
        // Rates are always requested for the first lIds entry; this local qId shadows the field.
        String qId = this.pId + this.qId + lIds[0];
        if (getRatesHttps != null) {
            getRatesHttps.getRates(mId, qId);
        }
    }

    @Override
    public void onSuccess(List<Rate> rates) {
        for (SentenceOverallRead sentenceOverallRead : sentenceOverallReadUtil.getSentenceOverallReads()) {
            for (Rate rate : rates) {
                // The first rate whose qid equals the sentence tId is used; sentences without a
                // match keep their old rate.
                if (sentenceOverallRead.gettId().equals(rate.getQid())) {
                    sentenceOverallRead.setRate(rate.getRate());
                    break;
                }
            }
        }
        // Tells the child pages to show the new rates.
        SendBroadcastUtil.sendRateBroadcast(getContext(), pId, qId, type);
    }

    private void initEngine() {
        // The engine is created and configured on a background thread; mEngine is assigned there,
        // and any exception is only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    mEngine = SingEngine.newInstance(getContext());
                    mEngine.setListener(mResultListener);
                    mEngine.setOnEndCallback(mOnEndCallback);
                    mEngine.setAudioErrorCallback(mAudioErrorCallback);
                    mEngine.setAudioType(AudioTypeEnum.WAV);
                    // The cloud server type and the config built from the key pair must be set
                    // before createEngine.
                    mEngine.setServerType(CoreProvideTypeEnum.CLOUD); //初始化引擎需要参数
                    mEngine.setLogLevel(4);
                    mEngine.disableVolume();
                    mEngine.setOpenVad(false, null);
                    JSONObject jsonObject = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    mEngine.setNewCfg(jsonObject);
                    mEngine.createEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    ResultListener mResultListener = new ResultListener() {
        @Override
        public void onBegin() {
            // Engine callbacks arrive off the main thread, so the player is paused on the UI
            // thread when recording begins.
            getActivity().runOnUiThread(() -> {
                isSSound = true;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            });
        }

        @Override
        public void onResult(JSONObject json) {
            Log.d(TAG, json.toString());
            // Recording is marked finished before the result is posted to the UI thread as a SURE
            // broadcast.
            isSSound = false;
            getActivity().runOnUiThread(() -> {
                sendSureBroadcast(json.toString());
            });
        }

        @Override
        public void onRecordStop() {

        }

        @Override
        public void onPlayCompeleted() {

        }

        @Override
        public void onEnd(int statusCode, String serverTime) {
            // Also clears the recording flag when the engine ends without a result.
            isSSound = false;
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onEnd: " + statusCode);
        }

        @Override
        public void onUpdateVolume(int currentVolume) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + currentVolume);
        }

        @Override
        public void onRecordingBuffer(byte[] buffer, int length) {
        }

        @Override
        public void onFrontVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onFrontVadTimeOut: " + "前置超时");
        }

        @Override
        public void onBackVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onBackVadTimeOut: " + "后置超时");
        }

        @Override
        public void onRecordLengthOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onRecordLengthOut: " + "录音超时");
        }

        @Override
        public void onReady() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onReady");
        }
    };
    /**
     * Engine end callbacks post an empty action to the UI thread.
     */
    OnEndCallback mOnEndCallback = xtsErrorTypeEnum -> getActivity().runOnUiThread(() -> {

    });
    AudioErrorCallback mAudioErrorCallback = i -> Log.d("SSound", "错误码：" + i);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The system may destroy the fragment after this call, so type 0 progress is written here
        // too.
        if (type == 0) {
            saveData();
        }
    }

    private void sendGroupExamChangeBroadcast() {
        // Only in group-exam mode does the parent hear whether the current page is recorded (state
        // 0).
        if (!isGroupExam) {
            return;
        }
        GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId, sentenceOverallReads.get(pagePosition).gettId());
        if (groupExamBean == null) {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, false);
        } else {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, true);
        }
    }

    private boolean isCheckpoint() {
        // Checkpoint rules apply only to addType 3 or 4 in type 0.
        return (addType == 3 || addType == 4) && type == 0;
    }

    private boolean canSlide() {
        // With checkpointNum 5, groups at parentPosition 0 to 3 can slide freely and group 4
        // cannot; outside checkpoint mode sliding is always allowed.
        return parentPosition < checkpointNum - 1 || !isCheckpoint();
    }

    /**
     * While true, checkDataSubmit walks through the wrong pages one by one instead of grading.
     */
    private boolean isInitiative;//是否主动确认继续做错题

    /**
     * Scans every page under the active level to count passes, find wrong pages and find the first
     * unsubmitted page, then grades, steps through errors or jumps accordingly.
     */
    private void checkDataSubmit() {
        boolean isSubmit = true, check1;
        int pass = 0;
        int tempErrorStartPosition = -1;
        int unsubmittedPosition = 0;
        if (addType == 3) {
            check1 = true;
        } else {
            check1 = false;
        }
        for (int i = 0; i < sentenceOverallReads.size(); i++) {
            boolean submit[] = initSubmitAndRight(sentenceOverallReads.get(i));
            if (!submit[0]) {
                // In addType 3 an unsubmitted page the server already records as submitted counts
                // as a pass; otherwise the scan stops at the first unsubmitted page.
                if (check1 &&isSubmitQuestion(i)) {
                    pass++;
                } else {
                    isSubmit = false;
                    unsubmittedPosition = i;
                    break;
                }
            } else if (!submit[1]) {
                // errorStartPosition is a field and survives between calls, while
                // tempErrorStartPosition is the first wrong page of this scan only.
                if (errorStartPosition == -1) {
                    errorStartPosition = i;
                }
                if (tempErrorStartPosition == -1) {
                    tempErrorStartPosition = i;
                }
                // Outside redo mode the end bound moves to the last wrong page found.
                if (!isInitiative) {//错误结束位置
                    errorEndPosition = i;
                }
            } else {
                pass++;
            }
        }
        if (isInitiative) {
            // Redo mode continues to the next wrong page until the current page is the last wrong
            // one or the last page; then the mode resets and the group is graded once more with
            // isInitiative false.
            if (errorEndPosition != pagePosition && errorEndPosition != -1 && pagePosition != sentenceOverallReads.size() - 1) {
                viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                redoQuestion(errorStartPosition);
            } else {
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            }
        } else {
            if (isSubmit) {
                errorCountNum = 3;
                boolean isPass = false;
                // The pass mark is 60 percent, or 80 for addType 3, with integer division: 7 of 9
                // gives 700 / 9 = 77, which passes 60 and fails 80; no passes always fails.
                int percentage = 60;
                if (addType == 3) {
                    percentage = 80;
                }
                if (pass != 0) {
                    isPass = ((pass * 100) / sentenceOverallReads.size()) >= percentage;
                }
                if (isPass) {
                    // A pass with no wrong page sends code 0; a pass with wrong pages keeps the
                    // first one for redo and sends code 2.
                    if (tempErrorStartPosition == -1) {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                    } else {
                        errorStartPosition = tempErrorStartPosition;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                    }
                } else {
                    // A fail sends code 4 when the tip is still pending, when the user is on the
                    // last wrong page or on the last page; otherwise the pager moves to the next
                    // wrong page and a redo is posted.
                    if (isErrorTip || pagePosition == errorEndPosition || pagePosition == sentenceOverallReads.size() - 1) {
                        errorStartPosition = tempErrorStartPosition;
                        isErrorTip = false;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
                    } else {
                        viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                        viewPager.post(() -> sendRedoBroadcast());
                    }
                }
            } else {
                // Grading waits until every page is answered, so the user is taken to the first
                // unanswered one.
                viewPager.setCurrentItem(unsubmittedPosition);
            }
        }
    }

    private void initInitiativeDialog(int position) {
        // Built once; sure moves to the next checkpoint (code 1), cancel redoes the tapped
        // position in redo mode, and rank opens the ranking for this level.
        if (initiativeDialog == null) {
            initiativeDialog = new MessageDialog(getActivity(), "恭喜过关,但还有错题", "提示", "修改", "下关");
            initiativeDialog.setTouchOutside(false);
            initiativeDialog.setShowRank(true);
            initiativeDialog.setCanDismiss(false);
            initiativeDialog.setOnRankClickListener(new MessageDialog.OnRankClickListener() {
                @Override
                public void onSureClick() {
                    initiativeDialog.dismiss();
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 1);
                }

                @Override
                public void onCancelClick(int clickPosition) {
                    initiativeDialog.dismiss();
                    isInitiative = true;
                    if (clickPosition == pagePosition) {
                        startMusic(0);
                    } else {
                        viewPager.setCurrentItem(clickPosition);
                    }
                    redoQuestion(clickPosition);
                }

                @Override
                public void onRankClick() {
                    SendBroadcastUtil.sendCheckpointToRankBroadcast(getContext(), getLIdType());
                }
            });
        }
        initiativeDialog.setType(position);
        initiativeDialog.show();
    }

    /**
     * Returns the first submitted-and-wrong page after position and also stores it in
     * errorStartPosition; with errors at 2 and 5, position 2 gives 5, and with none the input is
     * returned.
     */
    private int getNextErrorPosition(int position) {
        for (int i = position + 1; i < sentenceOverallReads.size(); i++) {
            boolean submit[] = initSubmitAndRight(sentenceOverallReads.get(i));
            if (submit[0] && !submit[1]) {
                errorStartPosition = i;
                return i;
            }
        }
        return position;
    }

    /**
     * -1 means no wrong page has been recorded; they bound the range that redo mode walks.
     */
    private int errorEndPosition = -1;
    private int errorStartPosition = -1;

    private void redoQuestion(int position) {
        // Posted so the redo broadcast runs after the pending page change and carries the
        // pagePosition current at that time.
        viewPager.post(() -> sendRedoBroadcast());
    }

    private int errorCountNum = 3;
    /**
     * Cleared after the first failing grade is reported, so later failing grades first step
     * through the wrong pages.
     */
    private boolean isErrorTip = true;//默认开始提示

    private void initVoiceTrans() {
        if (translateUtil != null) {
            // The speech-recognition path mirrors the engine listener: onBegin pauses audio,
            // onResult sends the text saved in onBegin, onError shows the message.
            translateUtil.initAsrSDK(new InterfaceUtil.VoiceTransListener() {
                @Override
                public void onBegin(String result) {
                    japanResult = result;
                    getActivity().runOnUiThread(() -> {
                        isSSound = true;
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    });
                }

                @Override
                public void onResult(TransResultGson transResultGson) {
                    isSSound = false;
                    getActivity().runOnUiThread(() -> {
                        sendSureBroadcast(japanResult);
                    });
                }

                @Override
                public void onError(String errorMsg) {
                    isSSound = false;
                    getActivity().runOnUiThread(() -> {
                        L.t(getContext(), errorMsg);
                    });
                }
            });
        }
    }

    private boolean isSubmitQuestion(int position) {
        // Asks whether the server list has this sentence under the key mId + getLIdType() + tId,
        // using the score threshold of the level that sentence resolves to.
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(userSubmitList, mId + getLIdType() + sentenceOverallReads.get(position).gettId()
                , ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, getEvaluateModel(position)),addType);
    }
}
