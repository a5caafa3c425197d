/*
 * Runs a paged set of sentence fill-in questions, with one SentenceFillChildFragment per sentence,
 * a status list beside the pager, playback of the current sentence's audio span, a score card and
 * checkpoint progression. onCreateView wires the views and receiver, optionally starts the speech
 * evaluation engine, then fetches earlier submissions (type 0 only). After that it loads the
 * question set cached in preferences or, if there is none, downloads the lyric files one at a time
 * and builds the set from them before initFragment builds the pager. The parent and its children
 * talk only through broadcasts: this class sends PLAY, STOP, REDO, SURE and evaluation intents,
 * and it reacts to answer, play, share, group-exam and redo intents. difficultModel picks which of
 * the two parallel flag sets and saved positions every lookup reads, and the set is written back
 * to preferences on save, destroy and each answer change.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.dao.GroupExamBean;
import com.alvonor.yctlw.dao.GroupExamDBHelper;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceOverallFill;
import com.alvonor.yctlw.utils.SentenceOverallFillUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.QuestionSeekBar;
import com.alvonor.yctlw.views.ScoreCardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 句子精讲填空题
 */
public class SentenceFillFragment extends BaseFragment implements View.OnClickListener, DownLoaderLrcUtil.DownLoaderListener {
    private ViewPagerSlide viewPager;
    private ListView listView;
    private TextView play;
    private RelativeLayout sure;
    private ImageView set;
    private DragFloatActionButton mart;
    private ImageView explain;
    private TextView explainTv;
    private TextView errorQuestion;
    private MediaPlayer mediaPlayer;
    private String musicTitle;
    /**
     * Kept as strings and compared with equals; pId + qId concatenated forms the key used for
     * score lookups, names and the "0211" checks that enable the span seek bar.
     */
    private String mId, pId, qId;
    /**
     * 0 is the normal mode, in which earlier submissions are fetched, scores are submitted and
     * data is saved; onClick treats 1 as the error-question mode already being active.
     */
    private int type;
    /**
     * 3 or 4 together with type 0 makes a checkpoint; 5 forces the easy model and blocks
     * switching; 2 caps the sentence list at ten; 3 also lets server-side submissions count and
     * raises the pass mark from 60 to 80.
     */
    private int addType;
    /**
     * Chooses between isSubmit/isRight with getPosition and isSubmit2/isRight2 with getPosition2,
     * so the easy and hard runs keep separate progress on the same sentences.
     */
    private boolean difficultModel;
    private MediaPlayer trueMediaPlayer;
    private MediaPlayer falseMediaPlayer;
    private int sType;
    private SentenceOverallFillUtil sentenceOverallFillUtil;
    private String uId;
    private int model;
    /**
     * One status per sentence and index-aligned with sentenceOverallFills: normally 0 right, 1
     * wrong, -1 unanswered; in group-exam mode 1 means the sentence is in the exam and 0 means it
     * is not.
     */
    private List<Integer> positions;
    private QuestionGroupsPositionBaseAdapter positionBaseAdapter;
    private String[] lIds;
    private LoadingDialog dialog;
    private String enUrl;
    private String cnUrl;
    private String notesUrl;
    private String newWordUrl;
    private String tempUrl;
    private DownLoaderLrcUtil downLoaderLrcUtil;
    /**
     * Current pager index, updated in onPageSelected; incoming broadcasts are matched against it
     * so only the visible child's events are handled.
     */
    private int pagePosition;
    private List<SentenceOverallFill> sentenceOverallFills;
    private QuestionSeekBar questionSeekBar;
    private CountDownTimer countDownTimer;
    private ScoreCardDialog scoreCardDialog;
    private RelativeLayout playBg;
    /**
     * Empty turns the two bottom buttons into previous/next class navigation; otherwise it names
     * the preferences file that holds the checkpoint count.
     */
    private String SP_KEY;
    /**
     * True while the user is being walked through wrong answers after a checkpoint redo; it
     * changes how checkDataSubmit moves the pager and how paging is restricted.
     */
    private boolean isInitiative;
    private MessageDialog initiativeDialog;
    /**
     * Submitted state of the current page under the current model; it makes the confirm button
     * send REDO instead of SURE and makes the record button swallow touches.
     */
    private boolean isSubmit;
    /**
     * Index of this fragment within its parent; with checkpointNum it decides in canSlide whether
     * the checkpoint is already unlocked.
     */
    private int parentPosition;
    private int checkpointNum;
    private String KEY;
    private int clearanceNum;
    private int startType;
    /**
     * isDragPage and isLastPage together detect the user dragging past the last page; canJumpPage
     * stops the score jump firing more than once until onResume re-arms it.
     */
    private boolean isDragPage;
    private boolean isLastPage;
    private boolean canJumpPage = true;
    /**
     * Earlier server submissions, fetched only when type is 0; it stays null otherwise and is
     * passed to every child and to isSubmitQuestion.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;
    private ImageView questionState;
    private boolean isGroupExam;
    private int startTime;
    private int endTime;
    /**
     * An empty value makes onCreateView return the bare layout; "17" switches the play button to
     * hold-to-record evaluation.
     */
    private String nId = "0";


    /**
     * Actions of the broadcasts this fragment sends; each carries pId, qId, type and pagePosition
     * so a receiver can tell which page they are for.
     */
    public static final String PLAY = "com.yctlw.ycwy.fragment.SentenceFillFragment.PLAY";
    public static final String STOP = "com.yctlw.ycwy.fragment.SentenceFillFragment.STOP";
    public static final String REDO = "com.yctlw.ycwy.fragment.SentenceFillFragment.REDO";
    public static final String SURE = "com.yctlw.ycwy.fragment.SentenceFillFragment.SURE";
    public static final String EVALUATE_JAPAN_FILL = "com.yctlw.ycwy.fragment.SentenceFillFragment.EVALUATE_JAPAN_FILL";
    public static final String JAPAN_EVALUATE_RESULT = "com.yctlw.ycwy.fragment.SentenceFillFragment.JAPAN_EVALUATE_RESULT";
    private EngineSetting engineSetting;
    /**
     * Engine callbacks are moved onto the UI thread before broadcasting: record start sends eType
     * 0 and record end forwards the engine's JSON string unchanged.
     */
    OnRecordListener mOnRecordListener = new OnRecordListener() {
        @Override
        public void onRecordStart() {
            getActivity().runOnUiThread(() -> sendJapanEvaluateBroadcast(0));
        }

        @Override
        public void onRecordEnd(String json) {
            getActivity().runOnUiThread(() -> sendJapanEvaluateResultBroadcast(json));
        }

        @Override
        public void onRecording(int volume, int duration) {
        }
    };
    /**
     * Set only by the engine's success callback; until then the record touch listener returns
     * false and does nothing.
     */
    private boolean japanSuccess;

    /**
     * Copies each argument straight into a field; the renamed ones map state to model,
     * annotationUrl to notesUrl, zhiyinUrl to tempUrl, position to parentPosition and key to
     * SP_KEY.
     */
    public static SentenceFillFragment newInstance(int position, String key, String KEY, MediaPlayer mediaPlayer, String musicTitle, String mId, int type, String uId, String pId,
                                                   String qId, String[] lIds, int sType, int state, int addType, String enUrl, String annotationUrl, String cnUrl,
                                                   String newWordUrl, String zhiyinUrl, int clearanceNum, int startType, String nId) {
        SentenceFillFragment fragment = new SentenceFillFragment();
        fragment.mediaPlayer = mediaPlayer;
        fragment.musicTitle = musicTitle;
        fragment.mId = mId;
        fragment.type = type;
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.model = state;
        fragment.addType = addType;
        fragment.enUrl = enUrl;
        fragment.cnUrl = cnUrl;
        fragment.notesUrl = annotationUrl;
        fragment.newWordUrl = newWordUrl;
        fragment.tempUrl = zhiyinUrl;
        fragment.parentPosition = position;
        fragment.SP_KEY = key;
        fragment.KEY = KEY;
        fragment.clearanceNum = clearanceNum;
        fragment.startType = startType;
        fragment.nId = nId;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sentence_fill, container, false);
        // The receiver is registered before the nId early return, so the unregister call in
        // onDestroyView always has a matching registration.
        registerMyReceiver();
        if (TextUtils.isEmpty(nId)) return rootView;
        initView(rootView);
        // With nId "17" the evaluation engine is set up; initialization runs on a separate thread
        // and reports back through the listener, which sets japanSuccess or shows a toast.
        if ("17".equals(nId)) {
            engineSetting = EngineSetting.getInstance(getContext());
            engineSetting.setOnInitEngineListener(new OnInitEngineListener() {
                @Override
                public void onStartInitEngine() {
                }

                @Override
                public void onInitEngineSuccess() {
                    japanSuccess = true;
                }

                @Override
                public void onInitEngineFailed() {
                    L.t(getContext(), "日语评测引擎初始化失败");
                }
            });
            Thread thread = new Thread(() -> {
                String appKey = "YOUR_APP_KEY";
                String secretKey = "YOUR_SECRET_KEY";
                SkEgnManager.getInstance(getContext()).initCloudEngine(appKey, secretKey, uId, engineSetting);
            });
            thread.start();
        }
        // The dialog stays up until data arrives; it is dismissed on a request error, a failed
        // lyric build, a download error or at the end of initFragment.
        initLoadingDialog();
        downLoaderLrcUtil = new DownLoaderLrcUtil();
        downLoaderLrcUtil.setDownLoaderListener(this);
        // The play-bar background is shown only for the "0211" question key, the same key that
        // gives a seek bar and auto-play on every page change.
        if ((pId + qId).equalsIgnoreCase("0211")) {
            playBg.setVisibility(View.VISIBLE);
        } else {
            playBg.setVisibility(View.GONE);
        }
        // The unlocked checkpoint count comes from the SP_KEY preferences file under a key joined
        // from KEY, mId, uId and addType with underscores.
        if (isCheckpoint()) {
            checkpointNum = SharedPreferencesUtil.getInt(getContext(), SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType);
        }
        // Data loading continues asynchronously from here; the pager's slide setting below is
        // applied before any page exists.
        getUserSubmitQuestion();
        viewPager.setSlide(!canSlide());
        return rootView;
    }

    /**
     * For type 0, the earlier submissions are requested first so children and isSubmitQuestion can
     * see them; ret "0" stores the list and goes on to initData, "2000" goes to repeatLogin, and
     * anything else or a network error only shows a toast. Other types go straight to initData
     * with the list left null.
     */
    private void getUserSubmitQuestion() {
        if (type == 0) {
            OkhttpUtil.getUserSubmitQuestion(mId, pId + qId, addType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.dismiss();
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    RequestResult<UserSubmitGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<UserSubmitGson>>() {
                    }.getType());
                    dialog.dismiss();
                    if ("0".equals(requestResult.ret)) {
                        userSubmitList = requestResult.data.getList();
                        initData();
                    } else if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            initData();
        }
    }

    private void initView(View rootView) {
        viewPager = rootView.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = rootView.findViewById(R.id.sentence_overall_word_fragment_list_view);
        play = rootView.findViewById(R.id.recommend_play_word);
        sure = rootView.findViewById(R.id.recommend_sure);
        set = rootView.findViewById(R.id.recommend_set);
        mart = rootView.findViewById(R.id.recommend_mart);
        explain = rootView.findViewById(R.id.recommend_original);
        explainTv = rootView.findViewById(R.id.recommend_explain);
        errorQuestion = rootView.findViewById(R.id.recommend_error_question);
        questionState = rootView.findViewById(R.id.recommend_question_state);
        playBg = rootView.findViewById(R.id.recommend_play);
        // Tapping the current row does nothing; otherwise the pager jumps to the tapped index,
        // except in addType 3 as restricted below.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == pagePosition) {
                return;
            }
            if (addType == 3 && !initSubmitAndRight(sentenceOverallFills.get(position))[0]) {
                // Parsed as (position != 0 && previous submitted) || server-side submission; for
                // example with addType 3, tapping index 4 while 3 is unsubmitted and 4 has no
                // server record is ignored.
                if (position != 0 && initSubmitAndRight(sentenceOverallFills.get(position - 1))[0] || isSubmitQuestion(position)) {
                    viewPager.setCurrentItem(position);
                }
            } else {
                viewPager.setCurrentItem(position);
            }
        });
        questionSeekBar = rootView.findViewById(R.id.music_seek);
        if ("17".equals(nId)) {
            // Touches are passed on until the engine is ready and consumed without recording while
            // the question is submitted; press starts recording and release or cancel stops it.
            play.setOnTouchListener((v, event) -> {
                if (!japanSuccess) return false;
                if (isSubmit) return true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//按住事件发生后执行代码的区域
                    // The reference text is the sentence's enContent with the underline tags and
                    // hash marks removed, and it is empty when the content is null.
                    String content = sentenceOverallFills.get(pagePosition).getEnContent();
                    String refText = "";
                    if (content != null) {     // 最好是去除所有的无用字符后传给引擎
                        refText = content.replace("<u>", "").replace("</u>", "").replace("#", "");
                    }
                    RecordSetting recordSetting = new RecordSetting("sent.eval.jp", refText);
                    recordSetting.setSlack(1.0);
                    SkEgnManager.getInstance(getContext()).startRecord(recordSetting, mOnRecordListener);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {//松开事件发生后执行代码的区域
                    // The release broadcast (eType 1) is sent before stopRecord, so children learn
                    // of the release before the engine's end callback arrives.
                    sendJapanEvaluateBroadcast(1);
                    SkEgnManager.getInstance(getContext()).stopRecord();
                }
                return true;
            });
            play.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(getContext(), R.drawable.review_evaluate),
                    null,
                    null);
            play.setText("长按语音识别");
        } else {
            play.setOnClickListener(this);
        }
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        explain.setOnClickListener(this);
        mart.setOnClickListener(this);
        explainTv.setOnClickListener(this);
        errorQuestion.setOnClickListener(this);
        // An empty SP_KEY relabels the two buttons for class navigation, MusicApplication.isJapan
        // hides both, and any other case uses the error-question and explain labels.
        if (TextUtils.isEmpty(SP_KEY)) {
            errorQuestion.setText(getText(R.string.last_class));
            explainTv.setText(getText(R.string.next_class));
        } else if (MusicApplication.isJapan) {
            rootView.findViewById(R.id.error_question_bg).setVisibility(View.GONE);
            rootView.findViewById(R.id.explain_bg).setVisibility(View.GONE);
        } else {
            errorQuestion.setText(getText(R.string.error_question1));
            explainTv.setText(getText(R.string.explain));
        }
    }


    /**
     * Not cancelable by back or outside touch, so it closes only through the dismiss calls on the
     * loading path.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    /**
     * The context check covers the network callback arriving after the fragment has detached. A
     * cached set parsed from preferences is shown at once; if parsing yields null, initDown
     * fetches the lyric files first.
     */
    private void initData() {
        Context context = getContext();
        if (context == null) return;
        String questionData = SharedPreferencesUtil.getQuestionGroups(context, pId, qId, mId, uId, type, sType, addType);
        sentenceOverallFillUtil = GsonUtils.stringToBean(questionData, SentenceOverallFillUtil.class);
        if (sentenceOverallFillUtil == null) {
            initDown();
        } else {
            initFragment();
        }
    }

    /**
     * Builds the question set from five lyric files, indices 0, 1, 2, 3 and 5. Each file's ".tmp"
     * sibling existing is passed to the parser as a flag. Sentences come from the index-5 file.
     * Each one then takes the text found at its start time in the other files. The combined list
     * is reshaped by QuestionGroupsDataHelper with the course words and startType.
     */
    private void initLrc() {
        Context context = getContext();
        if (context == null) return;
        String newLrcPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 0);
        String enLrcPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 2);
        String cnLrcPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 3);
        String annotationPath = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 1);
        String zhiyinFile = LrcParser.getLrcDir() + LrcParser.getLrcName(musicTitle, mId, 5);
        File file1 = new File(newLrcPath + ".tmp");
        File file2 = new File(enLrcPath + ".tmp");
        File file3 = new File(cnLrcPath + ".tmp");
        File file4 = new File(annotationPath + ".tmp");
        File file5 = new File(zhiyinFile + ".tmp");
        LrcBean newLrcBean = LrcParser.parserLrcFromFile(newLrcPath, file1.exists(), "3");
        LrcBean enLrcBean = LrcParser.parserLrcFromFile(enLrcPath, file2.exists(), "3");
        LrcBean cnLrcBean = LrcParser.parserLrcFromFile(cnLrcPath, file3.exists(), "3");
        LrcBean annotationLrcBean = LrcParser.parserLrcFromFile(annotationPath, file4.exists(), "3");
        LrcBean zhiyinLrcBean = LrcParser.parserLrcFromFile(zhiyinFile, file5.exists(), "temp");
        List<CourseWordUtil> courseWordUtils = SharedPreferencesUtil.getCourseWordUtils(context, uId, mId, addType, QuestionGroupsDataHelper.parentType,
                QuestionGroupsDataHelper.childType);
        List<SentenceOverallFill> sentenceOverallFills = QuestionGroupsDataHelper.getSentenceOverallFill(zhiyinLrcBean, mId);
        if (sentenceOverallFills != null && sentenceOverallFills.size() > 0) {
            // subList returns a view of the first ten entries, and that view is what the loop
            // below fills in and passes on.
            if (addType == 2 && sentenceOverallFills.size() > 10) {
                sentenceOverallFills = sentenceOverallFills.subList(0, 10);
            }
            for (SentenceOverallFill sentenceOverallFill : sentenceOverallFills) {
                String enContent = Utils.getLrcString(enLrcBean, sentenceOverallFill.getStartTime());
                String cnContent = Utils.getLrcString(cnLrcBean, sentenceOverallFill.getStartTime());
                String newLrcContent = Utils.getLrcString(newLrcBean, sentenceOverallFill.getStartTime());
                String annotationLrc = Utils.getLrcString(annotationLrcBean, sentenceOverallFill.getStartTime());
                sentenceOverallFill.setCnContent(cnContent);
                sentenceOverallFill.setCommentContent(annotationLrc);
                sentenceOverallFill.setEnContent(enContent);
                sentenceOverallFill.setMakeContent(newLrcContent);
            }
            List<SentenceOverallFill> sentenceOverallFills1 = QuestionGroupsDataHelper.getSentenceOverallFill(sentenceOverallFills, courseWordUtils, startType);
            sentenceOverallFillUtil = new SentenceOverallFillUtil();
            sentenceOverallFillUtil.setSentenceOverallFills(sentenceOverallFills1);
            initFragment();
        } else {
            // An empty or null sentence list ends loading with an error toast, and no pager is
            // built.
            dialog.dismiss();
            L.t(context, "初始化数据出错,请重试");
        }
    }

    /**
     * checkLrcDown names one missing file by its index, or -1 when all are present. Each case
     * downloads that one file, and onComplete calls back here, so files arrive one per pass until
     * -1 leads to initLrc. Any other value does nothing.
     */
    private void initDown() {
        switch (LrcParser.checkLrcDown(musicTitle, mId)) {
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
            case -1:
                initLrc();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the shared right/wrong feedback players that every child gets. It builds one child
     * per sentence and restores the saved page for the current model. Its last step is to check
     * checkpoint completion when the checkpoint is still locked.
     */
    private void initFragment() {
        trueMediaPlayer = MediaPlayer.create(getContext(), R.raw.correct);
        falseMediaPlayer = MediaPlayer.create(getContext(), R.raw.warning);
        sentenceOverallFills = sentenceOverallFillUtil.getSentenceOverallFills();
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SentenceFillChildFragment.getInstance(position, mediaPlayer, sentenceOverallFills.get(position), musicTitle, mId, type,
                        pId, qId, lIds, sType, addType, uId, falseMediaPlayer, trueMediaPlayer, clearanceNum, nId, userSubmitList);
            }

            @Override
            public int getCount() {
                return sentenceOverallFills.size();
            }

            // Left empty so the pager does not restore saved child state; children are built fresh
            // from getItem.
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A drag on the last page that leaves the offset at zero pixels means the user
                // tried to go past the end. In a locked checkpoint this evaluates the checkpoint
                // instead. Otherwise it pauses audio, submits the score and opens the score
                // screen, once per resume.
                if (isLastPage && isDragPage && positionOffsetPixels == 0) {
                    if (type == 0 && canJumpPage) {
                        if (isCheckpoint()) {
                            if (!canSlide()) {
                                checkDataSubmit();
                                return;
                            }
                        }
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            playPause();
                        }
                        canJumpPage = false;
                        initScoreCardEntity();
                        scoreCardDialog.submitScore(true);
                        StartIntentConfig
                                .startToSingleScoreActivity(getActivity(), mId, getLIdType(), 0, addType);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position;
                // Paging is restricted according to addType and whether the newly shown question
                // counts as submitted, locally or on the server.
                Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceOverallFills.get(pagePosition))[0]
                        || isSubmitQuestion(pagePosition), isInitiative);
                setPosition(position);
                positionBaseAdapter.setSelectPosition(pagePosition);
                // Keeps the selected row two rows below the top of the list; page 5 selects row 3,
                // and pages 0 to 2 select row 0.
                if (pagePosition > 2) {
                    listView.setSelection(pagePosition - 2);
                } else {
                    listView.setSelection(0);
                }
                initSureBg();
                if ((pId + qId).equals("0211")) {
                    initQuestionSeekBar();
                    startMusic(0);
                }
                // Recomputed on each selection so the overscroll check in onPageScrolled knows
                // whether the user is on the final question.
                isLastPage = position == sentenceOverallFills.size() - 1;
                sendGroupExamChangeBroadcast();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        // The saved page for the active model is read and the model is set up before the status
        // adapter is created, because the statuses depend on which flag set is active.
        pagePosition = getPosition();
        initModel(pagePosition);
        positionBaseAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), positions, pagePosition);
        listView.setAdapter(positionBaseAdapter);
        initAnswer();
        // A non-zero saved page is reached through setCurrentItem, which fires onPageSelected;
        // page 0 fires no selection event, so the same setup is repeated here directly.
        if (pagePosition != 0 && viewPager.getCurrentItem() != pagePosition) {
            viewPager.setCurrentItem(pagePosition);
        } else {
            isLastPage = pagePosition == sentenceOverallFills.size() - 1;
            Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceOverallFills.get(pagePosition))[0]
                    || isSubmitQuestion(pagePosition), isInitiative);
            if ((pId + qId).equals("0211")) {
                initQuestionSeekBar();
                startMusic(0);
            }
            sendGroupExamChangeBroadcast();
        }

        dialog.dismiss();
        // When this checkpoint is not yet unlocked, the answers are evaluated at once, so a fully
        // answered set reports its result on entry.
        if (!canSlide()) {
            checkDataSubmit();
        }
    }

    /**
     * Sizes the seek bar to the current sentence's span plus up to two seconds of margin on each
     * side, and shows it only for the "0211" key. An end time of -1 means the sentence runs to the
     * end of the track.
     */
    private void initQuestionSeekBar() {
        if (sentenceOverallFills != null && (pId + qId).equalsIgnoreCase("0211")) {
            questionSeekBar.setVisibility(View.VISIBLE);
            int endTime = sentenceOverallFills.get(pagePosition).getEndTime();
            int startTime = sentenceOverallFills.get(pagePosition).getStartTime();
            if (endTime == -1) {
                endTime = mediaPlayer.getDuration();
            }
            // 前后各留 2 秒余量
            int maxTime = endTime + (endTime + 2000 < mediaPlayer.getDuration() ? 2000 : 0);
            int offset = startTime > 2000 ? startTime - 2000 : 0;
            questionSeekBar.setMax(maxTime - offset);
            // Example: start 5000, end 9000, duration 60000 gives maxTime 11000 and offset 3000,
            // so max is 8000, the span runs from 2000 to 6000 and progress starts at 2000; a start
            // of 1500 gives offset 0 and the span starts at 1500.
            questionSeekBar.setStartProgressAndEndProgress(offset == 0 ? startTime : 2000L, endTime - offset, offset);
            questionSeekBar.setProgress(startTime - offset);
        } else {
            questionSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes what onCreateView and playback set up: the receiver, the engine, pending polls, the
     * timer and the feedback players. For type 0 with any sentences, the score is submitted and
     * the set is saved before teardown completes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(myReceiver);
        SkEgnManager.getInstance(getContext()).recycle();
        handler.removeMessages(1);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (trueMediaPlayer != null) {
            trueMediaPlayer.release();
            trueMediaPlayer = null;
        }
        if (falseMediaPlayer != null) {
            falseMediaPlayer.release();
            falseMediaPlayer = null;
        }
        if (type == 0) {
            if (sentenceOverallFills != null && sentenceOverallFills.size() > 0) {
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
            saveData();
        }
        if (initiativeDialog != null && initiativeDialog.isShowing()) {
            initiativeDialog.dismiss();
        }
    }

    /**
     * The set is saved only for type 0, matching the other save points, so other types never
     * overwrite stored progress.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (type == 0) {
            saveData();
        }
    }

    /**
     * The two models each keep their own last page, so switching difficulty restores where that
     * model left off.
     */
    private void setPosition(int pagePosition) {
        if (difficultModel) {
            sentenceOverallFillUtil.setPosition(pagePosition);
        } else {
            sentenceOverallFillUtil.setPosition2(pagePosition);
        }
    }

    private int getPosition() {
        if (difficultModel) {
            return sentenceOverallFillUtil.getPosition();
        }
        return sentenceOverallFillUtil.getPosition2();
    }


    /**
     * Reads lIds[0] for the hard model and lIds[1] for the easy one, so lIds needs at least two
     * entries.
     */
    private String getLIdType() {
        return difficultModel ? pId + qId + lIds[0] : pId + qId + lIds[1];
    }

    /**
     * Serializes the whole set, including both flag sets and both positions, under the same key
     * initData reads from.
     */
    private void saveData() {
        if (type == 0 && sentenceOverallFillUtil != null) {
            String s = GsonUtils.objectToString(sentenceOverallFillUtil);
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType,
                    s, addType);
        }
    }

    /**
     * Play restarts the current span from the seek bar's start. Confirm sends REDO or SURE
     * depending on isSubmit. The difficulty button flips the stored model, tells the children and
     * moves to that model's saved page; it is refused in checkpoints and in addType 5. The score
     * button shows the card only for type 0 with data; its tab is 1 for the hard model and 0 for
     * the easy one. The last two buttons navigate classes when SP_KEY is empty, otherwise open the
     * explanation or the error questions.
     */
    @Override
    public void onClick(View v) {
        if (v == play) {
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                playPause();
                sendStopBroadcast();
            }
            startMusic(0);
        } else if (v == sure) {
            if (isSubmit) {
                sendRedoBroadcast();
            } else {
                sendSureBroadcast();
            }
        } else if (v == set) {
            if (isCheckpoint()) {
                L.t(getContext(), "闯关模式无法切换难度等级");
                return;
            }
            if (addType == 5) {
                L.t(getContext(), "智能模式无法切换难度等级");
                return;
            }
            // The model is stored globally through Utils, so initModel re-reads it rather than
            // flipping difficultModel by hand.
            Utils.setSentenceDifficultModel(getContext(), !difficultModel);
            initModel(pagePosition);
            SendBroadcastUtil.sendSentenceSetBroadcast(getContext());
            int position = getPosition();
            if (position == pagePosition) {
                initAnswer();
            } else {
                initAnswer();
                viewPager.setCurrentItem(position);
            }
        } else if (mart == v) {
            if (type == 0) {
                if (sentenceOverallFills != null && sentenceOverallFills.size() > 0) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        playPause();
                        sendStopBroadcast();
                    }
                    initScoreCardEntity();
                    scoreCardDialog.show();
                    scoreCardDialog.setPosition(difficultModel ? 1 : 0);
                } else {
                    L.t(getContext(), "没有数据");
                }
            } else {
                L.t(getContext(), "错题模式无法评分");
            }
        } else if (v == explain || v == explainTv) {
            if (TextUtils.isEmpty(SP_KEY)) {
                SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 1);
            } else {
                StartIntentConfig.startToVideoExplainActivity(getContext(), SentenceDataHelperUtil.getExplain(pId, qId));
            }
        } else if (v == errorQuestion) {
            if (TextUtils.isEmpty(SP_KEY)) {
                SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 0);
            } else if (type == 1) {
                L.t(getContext(), "您已经处于错题模式了");
            } else if (isCheckpoint()) {
                L.t(getContext(), "闯关模式无法进入错题");
            } else if (addType == 5) {
                L.t(getContext(), "智能模式无法进入错题");
            } else {
                // The error set is stored in the same preferences slot with type 1; it is opened
                // only if that set parses and holds at least one sentence.
                String sentenceOverallFillUtilJson = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, 1, sType, addType);
                SentenceOverallFillUtil sentenceOverallFillUtil = GsonUtils.stringToBean(sentenceOverallFillUtilJson, SentenceOverallFillUtil.class);
                if (sentenceOverallFillUtil == null || sentenceOverallFillUtil.getSentenceOverallFills() == null
                        || sentenceOverallFillUtil.getSentenceOverallFills().size() <= 0) {
                    L.t(getContext(), "还没有错题");
                } else {
                    SendBroadcastUtil.sendToErrorQuestionBroadcast(getContext(), pId, qId, Utils.getQuestionName(String.valueOf(pId + qId), nId));
                }
            }
        }
    }

    /**
     * The intent is built before the context check, so a detached fragment sends nothing.
     */
    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PLAY);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("pagePosition", pagePosition);
        Context context = getContext();
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(STOP);
        Context context = getContext();
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(REDO);
        Context context = getContext();
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(SURE);
        Context context = getContext();
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * The parameter type, sent as eType, is the recording event (0 start, 1 release); the field
     * this.type is still sent under "type".
     */
    private void sendJapanEvaluateBroadcast(int type) {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", this.type);
        intent.putExtra("qId", qId);
        intent.putExtra("eType", type);
        intent.setAction(EVALUATE_JAPAN_FILL);
        Context context = getContext();
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    private void sendJapanEvaluateResultBroadcast(String result) {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.putExtra("result", result);
        intent.setAction(JAPAN_EVALUATE_RESULT);
        Context context = getContext();
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    /**
     * Stops any playback, timer and speech synthesis. It then starts the player at the span start,
     * moveStart plus startTime in absolute milliseconds. The handler polls to stop at the span end
     * while a countdown moves the bar, and the PLAY broadcast goes out last.
     */
    private void startMusic(int time) {
        if (mediaPlayer == null || sentenceOverallFills == null) {
            return;
        }
        playPause();
        if (SyntheticAudio.createSynthesizer(getContext()).isPlaying()) {
            SyntheticAudio.createSynthesizer(getContext()).stopSpeaking();
        }
        mediaPlayer.start();
        mediaPlayer.seekTo((int) (questionSeekBar.getMoveStartProgress() + questionSeekBar.getStartTime()));
        handler.sendEmptyMessage(1);
        long max = questionSeekBar.getMoveEndProgress() - questionSeekBar.getMoveStartProgress();
        long progress = questionSeekBar.getMoveStartProgress();
        questionSeekBar.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(max, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time added to the start progress; with max 4000, start 2000 and 3000 ms
                // left, the bar shows 3000.
                int progress2 = (int) (max + progress - millisUntilFinished);
                questionSeekBar.setProgress(progress2);
            }

            @Override
            public void onFinish() {
                questionSeekBar.setProgress((int) questionSeekBar.getMoveStartProgress());
            }
        }.start();
        sendPlayBroadcast();
    }

    /**
     * Pausing broadcasts STOP, and cancelling the timer also resets the bar to the span start, so
     * a restart always begins at the left edge.
     */
    private void playPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            sendStopBroadcast();
        }
        if (countDownTimer != null) {
            questionSeekBar.setProgress((int) questionSeekBar.getMoveStartProgress());
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Listens for child events, sharing and group-exam or checkpoint events; from Android 13 on,
     * the receiver is registered as not exported.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceFillChildFragment.PLAY_MUSIC");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceFillChildFragment.REMOVE_CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, intentFilter);
        }
    }

    /**
     * Sets difficultModel and shows the matching icon on the difficulty button.
     */
    private void initModel(int position) {
        difficultModel = isDifficultModel(position);
        if (difficultModel) {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_set_whole));
        } else {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_set_rapidly));
        }
    }

    private boolean isDifficultModel(int position) {
        //是否是难模式
        boolean difficultModel = Utils.getSentenceDifficultModel(getContext());
        //是否是关卡模式
        if (isCheckpoint()) {
            // In a checkpoint the stored preference is ignored: clearanceNum 2 or more means hard,
            // 0 or 1 means easy.
            difficultModel = clearanceNum > 1;
        }
        //智能模式固定为简单模式
        if (addType == 5) {
            difficultModel = false;
        }
        return difficultModel;
    }

    /**
     * Refreshes the confirm button, then fills the status list with either answer statuses or
     * group-exam marks, depending on the application-wide flag.
     */
    private void initAnswer() {
        initSureBg();
        MusicApplication musicApplication = MusicApplication.the();
        if (musicApplication == null) return;
        isGroupExam = musicApplication.getIsGroupExam();
        if (isGroupExam) {
            initPositions2();
        } else {
            initPositions();
        }
    }

    private void initSureBg() {
        isSubmit = initSubmitAndRight(sentenceOverallFills.get(pagePosition))[0];
        if (isSubmit) {
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_redo));
        } else {
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sure));
        }
    }

    /**
     * Rebuilds every status from the active model's flags and hands the new list to the adapter.
     */
    private void initPositions() {
        positions = new ArrayList<>();
        for (SentenceOverallFill sentenceOverallFill : sentenceOverallFills) {
            boolean[] isSubmitRight = initSubmitAndRight(sentenceOverallFill);
            boolean isSubmit = isSubmitRight[0];
            boolean isRight = isSubmitRight[1];
            if (isSubmit) {
                if (isRight) {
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

    /**
     * Index 0 is submitted and index 1 is right, both read from the flag set of the current
     * difficultModel.
     */
    private boolean[] initSubmitAndRight(SentenceOverallFill sentenceOverallFill) {
        boolean[] isSubmitRight = new boolean[2];
        if (difficultModel) {
            isSubmitRight[0] = sentenceOverallFill.isSubmit();
            isSubmitRight[1] = sentenceOverallFill.isRight();
        } else {
            isSubmitRight[0] = sentenceOverallFill.isSubmit2();
            isSubmitRight[1] = sentenceOverallFill.isRight2();
        }
        return isSubmitRight;
    }

    /**
     * A sentence is marked 1 when any stored group-exam row for this mId, pId and qId has the same
     * tId; otherwise it is marked 0.
     */
    private void initPositions2() {
        positions = new ArrayList<>();
        List<GroupExamBean> groupExamBeans = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId);
        for (SentenceOverallFill sentenceOverallFill : sentenceOverallFills) {
            boolean isGroupExamBean = false;
            for (GroupExamBean bean : groupExamBeans) {
                if (bean.getTId().equals(sentenceOverallFill.gettId())) {
                    isGroupExamBean = true;
                    break;
                }
            }
            if (isGroupExamBean) {
                positions.add(1);
            } else {
                positions.add(0);
            }
        }
        positionBaseAdapter.setGroupExam(isGroupExam);
        positionBaseAdapter.setPositions(positions);
    }

    /**
     * Saves first, then rebuilds the card from the live sentence list, so the card and the stored
     * set agree.
     */
    private void initScoreCardEntity() {
        saveData();
        List<ScoreCardEntity> scoreCardEntity = ScoreValueUtil.getInstance(getContext()).getScoreCardEntity(
                pId, qId, mId, sentenceOverallFills, nId);
        initScoreCardDialog(scoreCardEntity);
    }

    /**
     * Any existing dialog is closed and replaced, so each call shows entries built from the
     * current answers.
     */
    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntity) {
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        if (scoreCardDialog == null) {
            scoreCardDialog = new ScoreCardDialog(getActivity(),
                    Utils.getQuestionName(String.valueOf(pId + qId), nId), scoreCardEntity, addType, sType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the overscroll jump after returning from the score screen.
        canJumpPage = true;
    }

    /**
     * Message 1 polls every 100 ms while playing and pauses once the position passes the span end,
     * moveEnd plus startTime. Removing pending messages before re-posting keeps at most one poll
     * queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (mediaPlayer.getCurrentPosition() > questionSeekBar.getMoveEndProgress()
                            + questionSeekBar.getStartTime()) {
                        playPause();
                    } else {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }
        }
    };

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handled only when pId, qId, type and position all match the visible page; any other
            // page's request stops this fragment's polling and broadcasts STOP.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceFillChildFragment.PLAY_MUSIC")) {
                int type1 = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId2 = intent.getStringExtra("pId");
                String qId2 = intent.getStringExtra("qId");
                if (pId2.equals(pId) && qId.equals(qId2) && type == type1 && position == pagePosition) {
                    if (mediaPlayer == null) {
                        return;
                    }
                    if (mediaPlayer.isPlaying()) {
                        playPause();
                        sendStopBroadcast();
                    }
                    int time = intent.getIntExtra("time", 0);
                    startMusic(time);
                } else {
                    handler.removeMessages(1);
                    sendStopBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceFillChildFragment.REMOVE_CHECK_ANSWER")) {
                int type1 = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId2 = intent.getStringExtra("pId");
                String qId2 = intent.getStringExtra("qId");
                // Applies a child's answer result to the status list, the confirm button and
                // storage, then announces the score change. For type 0 a submission triggers the
                // checkpoint check. In other modes a right answer moves on unless on the last
                // page, and a wrong one shows a toast.
                if (pId2.equals(pId) && qId.equals(qId2) && type == type1 && position == pagePosition) {
                    boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                    boolean isRight = intent.getBooleanExtra("isRight", false);
                    if (isSubmit) {
                        if (isRight) {
                            positions.set(position, 0);
                        } else {
                            positions.set(position, 1);
                        }
                    } else {
                        positions.set(position, -1);
                    }
                    positionBaseAdapter.setPositions(positions);
                    initSureBg();
                    saveData();
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), pId + qId, type);
                    if (type == 0) {
                        if (isSubmit) {
                            checkDataSubmit();
                        }
                    } else {
                        if (isSubmit) {
                            if (isRight) {
                                if (pagePosition != sentenceOverallFills.size() - 1) {
                                    viewPager.setCurrentItem(pagePosition + 1);
                                }
                            } else {
                                L.t(getContext(),
                                        Utils.getOriSpanned(pagePosition == sentenceOverallFills.size() - 1 ? "已经是最后一题了" :
                                                "选择错误,重做或" + Utils.colorHtml5("21B0FE", "向左滑屏") + "下题"), Gravity.CENTER);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE")) {
                String pId2 = intent.getStringExtra("pId");
                String qId2 = intent.getStringExtra("qId");
                if (SentenceFillFragment.this.pId.equals(pId2)
                        && SentenceFillFragment.this.qId.equals(qId2)) {
                    // Builds a fresh score card so the shared score matches the current answers;
                    // "type" here is a local string from the intent, not the field.
                    MusicApplication musicApplication = MusicApplication.the();
                    if (musicApplication == null) return;
                    String vipCourseName = musicApplication.getUserInfo().getVipcoursename();
                    String mTitle = intent.getStringExtra("typeName");
                    String type = intent.getStringExtra("type");
                    initScoreCardEntity();
                    StartIntentConfig.startToShareActivity(getContext(), vipCourseName, musicTitle, mTitle,
                            String.valueOf(scoreCardDialog.getScore()), mId, type, uId);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR")) {
                // Group-exam marks are rebuilt only once the pager and adapter exist.
                if (sentenceOverallFills != null && positionBaseAdapter != null) {
                    initPositions2();
                }
                SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, false);
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE")) {
                String pId2 = intent.getStringExtra("pId");
                String qId2 = intent.getStringExtra("qId");
                if (pId2.equals(pId) && qId.equals(qId2)) {
                    boolean isAdd = false;
                    // Toggles the current sentence in the group exam: it is added with lIds[0] as
                    // its lId and marked 1 if absent, or deleted and marked 0 if present.
                    GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId,
                            qId, sentenceOverallFills.get(pagePosition).gettId());
                    if (groupExamBean == null) {
                        groupExamBean = new GroupExamBean();
                        groupExamBean.setLId(lIds[0]);
                        groupExamBean.setMId(mId);
                        groupExamBean.setPId(pId);
                        groupExamBean.setQId(qId);
                        groupExamBean.setTId(sentenceOverallFills.get(pagePosition).gettId());
                        groupExamBean.setTPosition(pagePosition);
                        GroupExamDBHelper.getInstance(getContext()).addGroupExamBean(groupExamBean);
                        positions.set(pagePosition, 1);
                        isAdd = true;
                    } else {
                        GroupExamDBHelper.getInstance(getContext()).deleteByGroupExam(groupExamBean);
                        positions.set(pagePosition, 0);
                    }
                    SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, isAdd);
                    positionBaseAdapter.notifyDataSetChanged();
                }
            }else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")){
                String pId2 = intent.getStringExtra("pId");
                String qId2 = intent.getStringExtra("qId");
                // Enters the wrong-answer walk-through at errorStartPosition; if already there,
                // the audio restarts because no page change will fire.
                if (pId2.equals(pId) && qId.equals(qId2)) {
                    isInitiative = true;
                    if (errorStartPosition == pagePosition) {
                        startMusic(0);
                        Utils.setViewPagerSlide(viewPager, addType,
                                initSubmitAndRight(sentenceOverallFills.get(pagePosition))[0], isInitiative);
                    } else {
                        viewPager.setCurrentItem(errorStartPosition);
                    }
                    redoQuestion(errorStartPosition);
                }
            }
        }
    };
    /**
     * First wrong index found by checkDataSubmit, or -1; it also advances as getNextErrorPosition
     * finds later ones.
     */
    private int errorStartPosition = -1;
    /**
     * Lets the first failing evaluation report failure at once; afterwards the user is walked
     * through errors until the last one.
     */
    private boolean isErrorTip = true;
    private int errorCountNum = 3;
    /**
     * Last wrong index recorded outside walk-through mode, or -1; reaching it ends the
     * walk-through.
     */
    private int errorEndPosition = -1;

    /**
     * Does nothing outside group-exam mode; otherwise reports whether the current sentence is in
     * the exam.
     */
    private void sendGroupExamChangeBroadcast() {
        if (!isGroupExam) return;
        GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId,
                qId, sentenceOverallFills.get(pagePosition).gettId());
        if (groupExamBean == null) {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, false);
        } else {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, true);
        }
    }

    /**
     * Both checkpoint addTypes count only in normal mode, so error-question sets are never treated
     * as checkpoints.
     */
    private boolean isCheckpoint() {
        return (addType == 3 || addType == 4) && type == 0;
    }

    /**
     * Example: checkpointNum 3 lets parentPosition 0 and 1 slide while 2 cannot; outside
     * checkpoints it is always true.
     */
    private boolean canSlide() {
        return parentPosition < checkpointNum - 1 || !isCheckpoint();
    }

    /**
     * Scans every sentence under the current model. Counted as right: right answers, and in
     * addType 3 unsubmitted ones the server already holds. The scan stops at the first other
     * unsubmitted question. Wrong answers set the local first-error index and, when still -1, the
     * field too, and outside the walk-through they also update errorEndPosition. The result either
     * moves the pager or broadcasts a checkpoint outcome.
     */
    private void checkDataSubmit() {
        boolean isAllSubmit = true;
        int isRightNum = 0;
        int errorStartPosition = -1;
        int i;
        // i survives the loop: it is the first unsubmitted index on an early break, otherwise the
        // list size.
        for (i = 0; i < sentenceOverallFills.size(); i++) {
            boolean[] isSubmitRights = initSubmitAndRight(sentenceOverallFills.get(i));
            boolean isSubmit = isSubmitRights[0];
            boolean isRight = isSubmitRights[1];
            if (!isSubmit) {
                if (addType != 3 || !isSubmitQuestion(i)) {
                    isAllSubmit = false;
                    break;
                }
                isRightNum++;
            } else if (!isRight) {
                if (this.errorStartPosition == -1) {
                    this.errorStartPosition = i;
                }
                if (errorStartPosition == -1) {
                    errorStartPosition = i;
                }
                if (!isInitiative) {
                    errorEndPosition = i;
                }
            } else {
                isRightNum++;
            }
        }
        if (isInitiative) {
            // During the walk-through, if the last error is not the current page and this is not
            // the final page, it moves to the next wrong answer and asks it to redo. Otherwise it
            // leaves the mode, clears both markers and evaluates again. That second pass runs with
            // isInitiative false, so it does not recurse further.
            if (errorEndPosition != pagePosition && errorEndPosition != -1 && pagePosition != sentenceOverallFills.size() - 1) {
                viewPager.setCurrentItem(getNextErrorPosition(this.errorStartPosition));
                redoQuestion(this.errorStartPosition);
            } else {
                isInitiative = false;
                this.errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            }
        } else if (isAllSubmit) {
            errorCountNum = 3;
            int groupScore = addType == 3 ? 80 : 60;
            // Integer percentage: 7 right of 10 gives 70, which passes the 60 mark but fails the
            // 80 mark of addType 3; zero right always fails.
            if (isRightNum == 0 || (isRightNum * 100) / sentenceOverallFills.size() < groupScore) {
                // A first failure, or the user reaching the last error or the last page, reports
                // failure code 4. Otherwise the user is sent to the next wrong answer, and the
                // redo broadcast is posted to run after the page change.
                if (isErrorTip || pagePosition == errorEndPosition || pagePosition == sentenceOverallFills.size() - 1) {
                    this.errorStartPosition = errorStartPosition;
                    isErrorTip = false;
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(),4, getLIdType());
                } else {
                    viewPager.setCurrentItem(getNextErrorPosition(this.errorStartPosition));
                    SentenceFillFragment self = this;
                    viewPager.post(self::sendRedoBroadcast);
                }
            } else {
                // A pass with no errors reports code 0, and a pass with errors reports code 2 and
                // keeps the first error for a later redo.
                if (errorStartPosition == -1) {
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(),0, getLIdType());
                } else {
                    this.errorStartPosition = errorStartPosition;
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                }
            }
        } else {
            // Some question is still unanswered, so the pager jumps to the first one found.
            viewPager.setCurrentItem(i);
        }
    }

    /**
     * The dialog is built once and reused; each call only sets its type and shows it. Confirm
     * dismisses it and broadcasts code 1. The rank button opens the rank broadcast for this set.
     * The other choice starts the walk-through at the chosen position and sends REDO.
     */
    private void initInitiativeDialog(int type) {
        if (initiativeDialog == null) {
            initiativeDialog = new MessageDialog(getActivity(), "恭喜过关,但还有错题", "提示", "修改", "下关");
            initiativeDialog.setTouchOutside(false);
            initiativeDialog.setShowRank(true);
            initiativeDialog.setCanDismiss(false);
            initiativeDialog.setOnRankClickListener(new MessageDialog.OnRankClickListener() {
                @Override
                public void onSureClick() {
                    initiativeDialog.dismiss();
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(),1);
                }

                @Override
                public void onCancelClick(int position) {
                    initiativeDialog.dismiss();
                    isInitiative = true;
                    if (position == pagePosition) {
                        startMusic(0);
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                    SentenceFillFragment.this.redoQuestion(position);
                }

                @Override
                public void onRankClick() {
                    SendBroadcastUtil.sendCheckpointToRankBroadcast(getContext(),getLIdType());
                }
            });
        }
        initiativeDialog.setType(type);
        initiativeDialog.show();
    }

    /**
     * Returns the first submitted-but-wrong index after startPosition and stores it in
     * errorStartPosition. Example: errors at 2 and 5 with start 2 return 5. With no later error,
     * startPosition is returned unchanged.
     */
    private int getNextErrorPosition(int startPosition) {
        for (int i = startPosition + 1; i < sentenceOverallFills.size(); i++) {
            boolean[] isSubmitRights = initSubmitAndRight(sentenceOverallFills.get(i));
            boolean isSubmit = isSubmitRights[0];
            boolean isRight = isSubmitRights[1];
            if (isSubmit && !isRight) {
                errorStartPosition = i;
                return i;
            }
        }
        return startPosition;
    }

    /**
     * Posting to the pager delays REDO until after any pending page change, so the child that
     * becomes visible receives it.
     */
    private void redoQuestion(int startPosition) {
        SentenceFillFragment self = this;
        viewPager.post(self::sendRedoBroadcast);
    }

    /**
     * The score lookup gets the answer count plus 0 for the hard model or 1 for the easy one. The
     * submission is matched under mId + getLIdType() + the sentence's tId.
     */
    private boolean isSubmitQuestion(int position) {
        int[] nums = new int[]{sentenceOverallFills.get(position).getAnswers().size(), isDifficultModel(position) ? 0 : 1};
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(userSubmitList, mId + getLIdType() + sentenceOverallFills.get(position).gettId(),
                ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, nums), addType);
    }

    /**
     * Each finished download goes back to initDown, which fetches the next missing file or builds
     * the set once none are missing.
     */
    @Override
    public void onComplete(LrcBean lrcBean) {
        initDown();
    }

    @Override
    public void onError(String msg) {
        // A failed download ends loading with the downloader's message, and no pager is built.
        dialog.dismiss();
        L.t(getContext(), msg);
    }
}
