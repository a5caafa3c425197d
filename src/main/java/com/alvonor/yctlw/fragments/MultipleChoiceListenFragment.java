/*
 * Runs a paged listening multiple-choice exercise: one child page per question, all sharing a
 * MediaPlayer handed in through newInstance, plus a play bar, submit and redo controls and a
 * practice/test switch. onCreateView starts an asynchronous chain: prior submissions from the
 * server when type is 0, then the lyric file (read locally or downloaded, resumed in onComplete),
 * then the question set from SharedPreferences JSON or the network, ending in setupPager, which
 * builds the pager and starts the audio. Broadcasts drive the rest: the receiver handles answer
 * checks, lyric-segment playback, redo and audio-completion events, and the send methods tell
 * child pages to confirm, redo or stop. Each question carries two sets of submit, right, score and
 * position fields, and testMode picks which set the paired helpers use. After each answer
 * moveToNextCheckpoint picks the next page or reports a checkpoint result, and saveState writes
 * the whole question set back to SharedPreferences.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.RecommendQuestionEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpQuestionUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.Rate;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;

import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.views.QuestionPositionPopMenu;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.https.GetRatesHttps;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Also receives the lyric download result (onComplete), clicks on its own controls, and the
 * per-question rate list (onSuccess and onError).
 */
public class MultipleChoiceListenFragment extends BaseFragment implements DownLoaderLrcUtil.DownLoaderListener, View.OnClickListener, InterfaceUtil.OnRateListener {
    private ViewPagerSlide viewPager;
    private LinearLayout playLayout;
    private SeekBar musicSeekBar;
    private ImageView submitImage;
    private LinearLayout resetLayout;
    private TextView difficultyText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView countText;
    private ImageView audioPlayImage;
    private TextView musicDownTime;
    /**
     * Assigned only by newInstance and passed on to every child page; this fragment seeks, starts
     * and pauses it but never creates or releases it.
     */
    private MediaPlayer mediaPlayer;
    private String bookId;
    private String userId;
    private int type;
    private String groupKey;
    private String pId;
    private String qId;
    /**
     * Index 0 builds the practice-mode keys and index 1 the test-mode keys (see getSuffixKey and
     * getModelKey).
     */
    private String[] suffixes;
    private int groupIndex;
    private int questionType;
    /**
     * Chosen in onCreateView from the user entity by MusicApplication.languageType, handed to each
     * child page and compared against the class capacity in refreshModeViews.
     */
    private double capacity;
    private RecommendQuestionEntity recommendEntity;
    private List<QuestionUtils> questionUtils;
    private int pagePosition;
    private LoadingDialog loadingDialog;
    /**
     * True while a lyric segment from PLAY_QUESTION is being looped; togglePlay and a user seek
     * clear it and end the loop.
     */
    private boolean seeking;
    private boolean testMode;
    /**
     * Reset to 0 by PLAY_QUESTION and incremented by every computeLrcEndTime call after that.
     */
    private int refreshCount;
    /**
     * Stops onPageScrolled from opening the score screen again until onResume sets it back to
     * true.
     */
    private boolean resumed = true;
    /**
     * Earlier submissions returned by the server, fetched only when type is 0; isPageCompleted
     * checks questions against it.
     */
    private List<UserSubmitGson.ListBean> submitList;
    private String lrcUrl;
    private LrcBean lrcData;
    /**
     * Cached by updateSubmitVisibility for the current page; the submit button sends SURE only
     * while this is false.
     */
    private boolean currentSubmitted;
    private AnimationDrawable audioPlayAnimation;
    /**
     * One entry per question, in pager order: -1 not submitted, 0 submitted and right, 1 submitted
     * and wrong, in the current mode.
     */
    private List<Integer> questionStates;
    private OkhttpQuestionUtil okhttpQuestion;
    /**
     * Image size sent with the question request: "24" when pId + qId is "0320", otherwise "16".
     */
    private String imageSize;
    private UserEntity userEntity;
    private int totalPages;
    private String groupId;
    private String chapterId;
    private ScoreCardDialog scoreCard;
    private String scoreKey;
    private DownLoaderLrcUtil lrcDownloader;
    /**
     * True only while the user is dragging the pager, so the end-of-group check in onPageScrolled
     * ignores programmatic page changes.
     */
    private boolean ignorePageChange;
    /**
     * True while the last page is selected; together with a drag, it lets a swipe past the end
     * open the score screen.
     */
    private boolean pageScrolled;
    /**
     * Lyric timestamp string from the latest PLAY_QUESTION broadcast; computeLrcEndTime turns it
     * into lrcStartTime.
     */
    private String lrcTime;
    /**
     * Playback position saved before the first segment loop starts; togglePlay seeks back to it
     * when the loop ends.
     */
    private int seekPosition;
    /**
     * Start and end (ms) of the looped lyric segment; an end of 0 turns off the end check in
     * progressHandler.
     */
    private int lrcStartTime;
    private int lrcEndTime;
    private GetRatesHttps questionStorage;
    /**
     * Read from SharedPreferences only in cloze mode and compared with totalPages in hasNextPage.
     */
    private int pageCount;
    private QuestionGroupsPositionBaseAdapter pageIndicator;
    /**
     * Stays 0 unless the second newInstance overload is used; passed to child pages and to the
     * model-score lookup.
     */
    private int scoreModel = 0;
    private int totalCount;
    private int extra;
    private MessageDialog messageDialog;
    private List<String> myAnswerList;
    /**
     * True while moveToNextCheckpoint walks through wrong answers after a redo; also passed to
     * Utils.setViewPagerSlide.
     */
    private boolean redoing;
    /**
     * Actions this fragment broadcasts to its pages; each intent carries pId, qId and type, and
     * all but SUBMIT_ALL also carry pagePosition.
     */
    public static final String SURE_ACTION = "com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.SURE";
    public static final String REDO_ACTION = "com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.REDO";
    public static final String PLAY_ACTION = "com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.PLAY";
    public static final String STOP_ACTION = "com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.STOP";
    public static final String SUBMIT_ALL_ACTION = "com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.SUBMIT_ALL";
    /**
     * Registered in onCreateView and unregistered in onDestroyView; each branch first matches pId
     * and qId (and type where given), so fragments for other groups ignore the event.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A page reports a checked answer; it counts only when pId, qId, type and the page
            // position all match this fragment's current page.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.MultipleChoiceListenChildFragment.REMOVE_CHECK_ANSWER")) {
                int type = intent.getIntExtra("type", 0);
                int pagePosition = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(MultipleChoiceListenFragment.this.pId)
                        && MultipleChoiceListenFragment.this.qId.equals(qId)
                        && MultipleChoiceListenFragment.this.type == type
                        && pagePosition == MultipleChoiceListenFragment.this.pagePosition) {
                    boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                    boolean isRight = intent.getBooleanExtra("isRight", false);
                    // Maps the result to the indicator code: right 0, wrong 1, not submitted -1,
                    // in the same scheme refreshQuestionStates uses.
                    if (isSubmit) {
                        if (isRight)
                            questionStates.set(pagePosition, 0);
                        else
                            questionStates.set(pagePosition, 1);
                    } else
                        questionStates.set(pagePosition, -1);
                    // Indicator, buttons and stored JSON are updated before anything moves, so the
                    // group score broadcast reflects the new answer.
                    pageIndicator.setPositions(questionStates);
                    updateSubmitVisibility();
                    saveState();
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), MultipleChoiceListenFragment.this.pId + MultipleChoiceListenFragment.this.qId, MultipleChoiceListenFragment.this.type);
                    // A right answer advances at once; a wrong one shows a dialog with no cancel
                    // button and advances only after the user confirms. The dialog is built once
                    // and then reused.
                    if (isSubmit) {
                        if (isRight)
                            moveToNextCheckpoint();
                        else {
                            if (messageDialog == null) {
                                messageDialog = new MessageDialog(getActivity(), "好可惜,选错了", 1);
                                messageDialog.setCancelVisibility(View.GONE);
                                messageDialog.setTouchOutside(false);
                                messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                    @Override
                                    public void onCancelClick(int which) {

                                    }

                                    @Override
                                    public void onSureClick() {
                                        moveToNextCheckpoint();
                                    }
                                });
                            }
                            messageDialog.show();
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.PLAY_QUESTION")) {
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(MultipleChoiceListenFragment.this.pId)
                        && MultipleChoiceListenFragment.this.qId.equals(qId)
                        && MultipleChoiceListenFragment.this.type == type) {
                    lrcTime = intent.getStringExtra("time");
                    refreshCount = 0;
                    // A zero result means no timestamp arrived, and playback is left untouched.
                    if (computeLrcEndTime() != 0) {
                        // The position is saved only when no loop is running, so tapping several
                        // segments in a row still returns to where listening stopped before the
                        // first one.
                        if (!seeking)
                            seekPosition = mediaPlayer.getCurrentPosition();
                        seeking = true;
                        mediaPlayer.seekTo(lrcStartTime);
                        mediaPlayer.start();
                        // Restarts the progress loop, which also enforces the segment end.
                        progressHandler.sendEmptyMessage(1);

                    }
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                int redoType=intent.getIntExtra("redoType",0);
                if(redoType==0){
                    if (pId.equals(MultipleChoiceListenFragment.this.pId)
                            && MultipleChoiceListenFragment.this.qId.equals(qId)) {
                        redoing = true;
                        // ViewPager does not call onPageSelected when the item is unchanged, so on
                        // the same page the slide setting is applied here instead.
                        if (firstWrong != pagePosition) {
                            viewPager.setCurrentItem(firstWrong);
                        }else {
                            Utils.setViewPagerSlide(viewPager,questionType, isSubmitted(questionUtils.get(pagePosition)), redoing);
                        }
                        // Posted so the redo broadcast goes out after the page change queued by
                        // setCurrentItem has been handled.
                        viewPager.post(() -> {
                            sendRedoBroadcast();
                        });
                    }
                }else if (pId.equals(MultipleChoiceListenFragment.this.pId)
                        && MultipleChoiceListenFragment.this.qId.equals(qId)
                        && recommendEntity != null) {
                    resetAnswers();
                    viewPager.setCurrentItem(0);
                    viewPager.post(()->{
                        refreshModeViews();
                        SendBroadcastUtil.sendQuestionTestBroadcast(getContext());
                    });
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(MultipleChoiceListenFragment.this.pId)
                        && MultipleChoiceListenFragment.this.qId.equals(qId)) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    }
                }
            }
        }
    };
    /**
     * Message 1 drives a 100 ms loop that moves the seek bar and time label while audio plays, and
     * enforces the end of a looped lyric segment.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer == null) {
                    return;
                }
                // Drops any queued tick first, so several sendEmptyMessage(1) calls still leave
                // only one loop running.
                progressHandler.removeMessages(1);
                if (mediaPlayer.isPlaying()) {
                    musicSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    startTimeText.setText(Utils.playTime(mediaPlayer.getCurrentPosition(), 1));
                    // Example: segment 12000–15000 ms; once position reaches 15000 the end is
                    // recomputed and playback jumps back to 12000, so the segment repeats until
                    // togglePlay or a seek clears seeking.
                    if (seeking && lrcEndTime != 0 && mediaPlayer.getCurrentPosition() >= lrcEndTime) {
                        if (computeLrcEndTime() == 0) {
                            pausePlayback();
                            progressHandler.removeMessages(1);
                            updatePlayAnimation();
                            return;
                        } else
                            mediaPlayer.seekTo(lrcStartTime);
                    }
                    // The next tick is queued only while playing, so pausing ends the loop until
                    // something sends message 1 again.
                    progressHandler.sendEmptyMessageDelayed(1, 100);
                }
                updatePlayAnimation();
            }
        }
    };
    /**
     * Cleared after the first failed pass in practice mode; from then on a failing result
     * continues the wrong-answer walk instead of reporting at once.
     */
    private boolean firstPass = true;
    /**
     * Index of the last wrong answer recorded outside a redo walk; reaching it (or the last page)
     * ends the walk.
     */
    private int lastUnanswered = -1;
    /**
     * Index where the wrong-answer walk starts or currently stands; -1 when no walk is pending.
     * findNextWrong moves it forward.
     */
    private int firstWrong = -1;

    /**
     * The receiver is registered before the early returns, so it is always registered when
     * onDestroyView unregisters it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_multiple_choice, container, false);
        registerActionReceiver();
        userEntity = Utils.getApplicationUserEntity();
        // With no pId or no logged-in user the layout is returned unbound, and nothing is loaded
        // or played.
        if (TextUtils.isEmpty(pId)) {
            return view;
        }
        if (userEntity == null) {
            return view;
        }
        if (MusicApplication.languageType == 1) {
            capacity = userEntity.capacity_jp;
        } else if (MusicApplication.languageType == 4) {
            capacity = userEntity.getCapacity_zh();
        } else {
            capacity = userEntity.capacity;
        }
        bindViews(view);
        showLoadingDialog();
        lrcDownloader = new DownLoaderLrcUtil();
        lrcDownloader.setDownLoaderListener(this);
        questionStorage = new GetRatesHttps();
        questionStorage.setOnRateListener(this);
        scoreKey = "0";
        // Cloze page count is stored under groupId with the key
        // chapterId_userId_groupKey_questionType.
        if (isClozeMode()) {
            pageCount = SharedPreferencesUtil.getInt(getContext(), groupId, chapterId + "_" + userId + "_" + groupKey + "_" + questionType);
        }
        if ("0320".equals(pId + qId)) {
            imageSize = "24";
        } else {
            imageSize = "16";
        }
        // Starts the asynchronous chain that ends in setupPager; the loading dialog stays up until
        // then.
        loadQuestions();
        return view;
    }

    /**
     * Stops progress ticks and the receiver before anything else; for type 0, if questions were
     * loaded, it builds and submits the score card and clears the stored test-mode flag, then
     * saves the question set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(actionReceiver);
        if (type == 0) {
            if (questionUtils != null && questionUtils.size() > 0) {
                showScoreCard();
                scoreCard.submitScore(true);
            }
            SharedPreferencesUtil.setQuestionTestModel(getContext(), groupKey, false);
        }
        saveState();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (type == 0) {
            saveState();
        }
    }

    /**
     * Pauses audio without sending STOP, so pages are not told about the pause.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Lyric download finished; the chain continues by loading the question set.
     */
    @Override
    public void onComplete(LrcBean lrcData) {
        this.lrcData = lrcData;
        loadCachedQuestions();
    }

    @Override
    public void onClick(View v) {
        if (v == playLayout)
            togglePlay();
        else if (v == submitImage) {
            if (!currentSubmitted) {
                sendSureBroadcast();
            }
        } else if (v == difficultyText) {
            // Cloze mode and questionType 5 have a fixed mode, so the switch is refused with a
            // toast.
            if (isClozeMode()) {
                L.t(getContext(), getString(R.string.coustom_cloze_title_tip_8));
                return;
            }
            if (questionType == 5) {
                L.t(getContext(), "智能学习无法切换模式");
                return;
            }
            // The new flag is saved before refreshModeViews, which reads it back from
            // SharedPreferences for ordinary groups.
            testMode = !testMode;
            SharedPreferencesUtil.setQuestionTestModel(getContext(), groupKey, testMode);
            if (testMode) {
                updatePlayAnimation();
                L.t(getContext(), "进入考试模式", Gravity.CENTER);
                seeking = false;
                // testMode is already true here, so resetAnswers clears the test-mode submit
                // flags, plus the answer lists that both modes share, and the test restarts at
                // page 0.
                resetAnswers();
                viewPager.setCurrentItem(0);
            } else {
                L.t(getContext(), "考试模式关闭", Gravity.CENTER);
                // Returns to the page last saved for practice mode.
                viewPager.setCurrentItem(getSavedPosition());
            }
            refreshModeViews();
            SendBroadcastUtil.sendQuestionTestBroadcast(getContext());
        } else if (v == resetLayout) {
            // Redo is blocked in test mode except for questionType 5, whose test mode is forced
            // on.
            if (testMode && questionType != 5) {
                L.t(getContext(), "考试模式下无法重做");
                return;
            }
            sendRedoBroadcast();
        } else if (v == countText) {
            // Opens a popup of the per-question states; picking one jumps the pager there.
            QuestionPositionPopMenu questionPopup = new QuestionPositionPopMenu(getContext(), questionStates);
            questionPopup.initselectPosition(pagePosition);
            questionPopup.setMenuCallBack(position -> {
                pagePosition = position;
                viewPager.setCurrentItem(pagePosition);
            });
            questionPopup.showAsDropDown(countText);
        }
    }

    /**
     * Fields are assigned directly on the new instance; scoreModel and totalCount keep 0 with this
     * overload.
     */
    public static MultipleChoiceListenFragment newInstance(int totalPages, String groupId, String chapterId, MediaPlayer player, String bookId, String userId, int type, String groupKey, String pId, String qId, String[] suffixes, int groupIndex, int extra, int questionType, String lrcUrl) {
        MultipleChoiceListenFragment fragment = new MultipleChoiceListenFragment();
        fragment.mediaPlayer = player;
        fragment.bookId = bookId;
        fragment.userId = userId;
        fragment.type = type;
        fragment.groupKey = groupKey;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.suffixes = suffixes;
        fragment.groupIndex = groupIndex;
        fragment.extra = extra;
        fragment.questionType = questionType;
        fragment.lrcUrl = lrcUrl;
        fragment.totalPages = totalPages;
        fragment.groupId = groupId;
        fragment.chapterId = chapterId;
        return fragment;
    }

    /**
     * Same as the other overload, but also sets scoreModel and totalCount, which go to every child
     * page.
     */
    public static MultipleChoiceListenFragment newInstance(int totalPages, String groupId, String chapterId, MediaPlayer player, String bookId, String userId, int type, String groupKey, String pId, String qId, String[] suffixes, int groupIndex, int extra, int questionType, String lrcUrl,int scoreModel,int totalCount) {
        MultipleChoiceListenFragment fragment = new MultipleChoiceListenFragment();
        fragment.mediaPlayer = player;
        fragment.bookId = bookId;
        fragment.userId = userId;
        fragment.type = type;
        fragment.groupKey = groupKey;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.suffixes = suffixes;
        fragment.groupIndex = groupIndex;
        fragment.extra = extra;
        fragment.questionType = questionType;
        fragment.lrcUrl = lrcUrl;
        fragment.totalPages = totalPages;
        fragment.groupId = groupId;
        fragment.chapterId = chapterId;
        fragment.scoreModel=scoreModel;
        fragment.totalCount=totalCount;
        return fragment;
    }

    /**
     * Copies each rate onto the question whose tId equals the rate's qid; questions with no match
     * keep their old rate. Pages are then told by broadcast to refresh.
     */
    @Override
    public void onSuccess(List<Rate> list) {
        for (QuestionUtils qu : recommendEntity.getQuestionUtils()) {
            for (Rate r : list) {
                if (r.getQid().equals(qu.gettId())) {
                    qu.setRate(r.getRate());
                    break;
                }
            }
        }
        SendBroadcastUtil.sendRateBroadcast(getContext(), pId, qId, type);
    }

    @Override
    public void onError(String msg) {
    }

    /**
     * Checks submission in the current mode; an empty question list counts as all submitted.
     */
    private boolean isAllSubmitted() {
        boolean allSubmitted = true;
        for (QuestionUtils q : recommendEntity.getQuestionUtils()) {
            if (!isSubmitted(q)) {
                allSubmitted = false;
                break;
            }
        }
        return allSubmitted;
    }

    /**
     * Cloze mode means questionType 3 or 4 with type 0; it fixes the mode to practice and blocks
     * the mode switch.
     */
    private boolean isClozeMode() {
        return (questionType == 3 || questionType == 4) && type == 0;
    }

    /**
     * Pauses the shared player and tells pages playback stopped.
     */
    private void pausePlayback() {
        mediaPlayer.pause();
        sendStopBroadcast();
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.MultipleChoiceListenChildFragment.REMOVE_CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.PLAY_QUESTION");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION");
        getActivity().registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * Only type 0 persists, and only after questions have loaded; the whole entity goes in as JSON
     * under the same key that loadCachedQuestions reads.
     */
    private void saveState() {
        if (type == 0 && recommendEntity != null)
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, userId, groupKey, type, groupIndex, GsonUtils.objectToString(recommendEntity),questionType);
    }

    /**
     * Each send method returns without sending when the fragment has no context.
     */
    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(REDO_ACTION);
        Context context = getContext();
        if (context == null)
            return;
        context.sendBroadcast(intent);
    }

    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(STOP_ACTION);
        Context context = getContext();
        if (context == null)
            return;
        context.sendBroadcast(intent);
    }

    private void sendSubmitAllBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(SUBMIT_ALL_ACTION);
        Context context = getContext();
        if (context == null)
            return;
        context.sendBroadcast(intent);
    }

    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(SURE_ACTION);
        Context context = getContext();
        if (context == null)
            return;
        context.sendBroadcast(intent);
    }

    /**
     * In test mode, playing audio cannot be paused until every question is submitted.
     */
    private void togglePlay() {
        if (testMode && mediaPlayer.isPlaying()
                && !isAllSubmitted()) {
            Toast.makeText(getContext(), "考试模式下无法暂停音频", Toast.LENGTH_SHORT).show();
            return;
        }
        // While a segment loops, the button ends the loop by jumping back to seekPosition and
        // keeps playing; otherwise it pauses.
        if (mediaPlayer.isPlaying()) {
            if (seeking)
                mediaPlayer.seekTo(seekPosition);
            else
                pausePlayback();
        } else {
            if (seeking)
                mediaPlayer.seekTo(seekPosition);
            mediaPlayer.start();
            progressHandler.sendEmptyMessage(1);
        }
        // Any toggle ends segment looping and clears its bounds, so progressHandler stops checking
        // the end.
        updatePlayAnimation();
        sendStopBroadcast();
        seeking = false;
        lrcStartTime = 0;
        lrcEndTime = 0;
    }

    /**
     * Marks every unsubmitted question as submitted in the current mode, then broadcasts a
     * redo/sure event.
     */
    private void redoAllQuestions() {
        for (int i = 0; i < recommendEntity.getQuestionUtils().size(); i++) {
            QuestionUtils question = recommendEntity.getQuestionUtils().get(i);
            if (!isSubmitted(question)) {
                setSubmitted(question, true);
            }
        }
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), true);
    }

    /**
     * Always true outside cloze mode; in cloze mode true only while totalPages < pageCount - 1,
     * e.g. pageCount 5, totalPages 3 gives 3 < 4, true.
     */
    private boolean hasNextPage() {
        return totalPages < pageCount - 1 || !isClozeMode();
    }
    /**
     * Scans questions in order up to the first unsubmitted one; in a redo walk it moves to the
     * next wrong answer, otherwise it jumps to the unsubmitted page or, once all are done, scores
     * the pass and broadcasts a checkpoint result.
     */
    private void moveToNextCheckpoint() {
        boolean pageCompleted=true;
        int rightCount=0;
        int firstWrongInPass = -1;
        int index =0;
        for (int i = 0; i < questionUtils.size(); i++) {
            index=i;
            QuestionUtils question = questionUtils.get(i);
            if (!isSubmitted(question)) {

                // For questionType 3, an unsubmitted question already recorded as done on the
                // server counts as right and the scan continues.
                if (questionType==3&&isPageCompleted(i)){
                    rightCount++;
                    continue;
                }
                pageCompleted= false;
                break;
            }
            if (!isRight(question)) {
                if (firstWrong == -1) {
                    firstWrong = i;
                }
                if (firstWrongInPass == -1)
                    firstWrongInPass = i;
                // Outside a redo walk, lastUnanswered ends as the highest wrong index seen.
                if (!redoing)
                    lastUnanswered = i;
            } else {
                rightCount++;
            }
        }
        if (redoing) {
            // The walk ends at lastUnanswered, the last page, or when there is nothing to reach;
            // the state is cleared and the method runs once more, now outside the redo branch, to
            // score the pass.
            if (lastUnanswered == pagePosition||lastUnanswered==-1||pagePosition==questionUtils.size()-1) {
                redoing = false;
                firstWrong = -1;
                lastUnanswered = -1;
                moveToNextCheckpoint();
            } else {
                int nextWrong = findNextWrong(firstWrong);
                viewPager.setCurrentItem(nextWrong);
                MultipleChoiceListenFragment fragment=this;
                viewPager.post(()->{
                    fragment.sendRedoBroadcast();
                });
            }
        } else {
            if (pageCompleted) {
                int passRate=60;
                // question type 3 needs an 80% pass rate
                if (questionType==3){
                    passRate=80;
                }
                // Integer percentage; e.g. 7 right of 10 gives 70, passing the 60 threshold but
                // failing the 80 one. rightCount == 0 is checked first, so an empty list never
                // reaches the division.
                if (rightCount == 0 || rightCount * 100 / questionUtils.size() < passRate) {
                    // After the first failed practice pass, a failure moves on to the next wrong
                    // answer and triggers its redo instead of reporting, until the walk reaches
                    // lastUnanswered or the last page.
                    if (!firstPass && pagePosition != lastUnanswered && pagePosition != questionUtils.size() - 1) {
                        int nextWrong = findNextWrong(firstWrong);
                        viewPager.setCurrentItem(nextWrong);
                        MultipleChoiceListenFragment fragment=this;
                        viewPager.post(()->{
                            fragment.sendRedoBroadcast();
                        });
                        return;
                    }
                    firstWrong = firstWrongInPass;
                    // Result code 4 marks a failed pass; 0 means all right and 2 means passed with
                    // some wrong. Each is sent with the key for the current mode.
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4,getSuffixKey());
                    if (!testMode)
                        firstPass = false;
                } else {
                    if (firstWrongInPass == -1)
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0,getSuffixKey());
                    else {
                        firstWrong = firstWrongInPass;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2,getSuffixKey());
                    }
                }
            } else
                viewPager.setCurrentItem(index);
        }
    }

    /**
     * With no lyric URL the question set loads directly, and lrcData stays unset.
     */
    private void loadLrc() {
        if (TextUtils.isEmpty(lrcUrl)) {
            loadCachedQuestions();
            return;
        }
        int sign = LrcParser.checkLrcDown(bookId, userId);
        // A result of -1 reads the lyric file stored for this book and user; whether a ".tmp" copy
        // exists is passed to the parser.
        if (sign == -1) {
            String fileName = MusicUtil.getUserDir() + "lrc/" + bookId + LrcParser.getLrcTypeName(2) + userId + ".lrc";
            File file = new File(fileName + ".tmp");
            LrcBean lrcData = LrcParser.parserLrcFromFile(fileName, file.exists(), "choice");
            this.lrcData = lrcData;
            loadCachedQuestions();
            return;
        }
        String baseUrl = LrcParser.getLrcDir();
        String lrcName = LrcParser.getLrcName(bookId, userId, 2);
        // Otherwise the file is downloaded and the chain continues in onComplete.
        lrcDownloader.downLrcFile(baseUrl, lrcName, lrcUrl);
    }

    /**
     * Clears the submit flag for the current mode and replaces the answer list, which both modes
     * share.
     */
    private void resetAnswers() {
        for (QuestionUtils question : recommendEntity.getQuestionUtils()) {
            setSubmitted(question, false);
            setMyAnswers(question, new ArrayList<>());
        }
    }

    /**
     * Key for the current mode: pId + qId + suffixes[1] in test mode, else suffixes[0]; used for
     * checkpoint results, the score screen and submission lookups.
     */
    private String getSuffixKey() {
        if (testMode)
            return pId + qId + suffixes[1];
        return pId + qId + suffixes[0];
    }

    private int getSavedPosition() {
        if (testMode)
            return recommendEntity.getPosition2();
        return recommendEntity.getPosition();
    }

    /**
     * For type 0 the server's earlier submissions are fetched first; ret "0" continues to the
     * lyric step, "2000" triggers a new login, and anything else shows an error and stops the
     * chain.
     */
    private void loadQuestions() {
        if (type == 0) {
            OkhttpUtil.getUserSubmitQuestion(userId, pId + qId, questionType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    loadingDialog.dismiss();
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<RequestResult<UserSubmitGson>>() {
                    }.getType();
                    RequestResult<UserSubmitGson> result = gson.fromJson(response, type);
                    loadingDialog.dismiss();
                    if ("0".equals(result.ret)) {
                        submitList = result.data.getList();
                        loadLrc();
                    } else if("2000".equals(result.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            loadLrc();
        }
    }

    private String getModelKey() {
        if (testMode) {
            return pId + qId + suffixes[1];
        } else {
            return pId + qId + suffixes[0];
        }
    }

    /**
     * Test mode is derived, not just read: forced off in cloze mode, forced on for questionType 5
     * when half the capacity exceeds the class capacity, and otherwise read from
     * SharedPreferences.
     */
    private void refreshModeViews() {
        if (isClozeMode()) {
            testMode = false;
        } else if (userEntity != null && questionType == 5 && (capacity / 2.0 > QuestionGroupsDataHelper.classCapacity)) {
            testMode = true;
        } else {
            testMode = SharedPreferencesUtil.getQuestionTestModel(getContext(), groupKey);
        }
        // The mode is stored on the entity, so saveState persists it too.
        recommendEntity.setTest(testMode);
        if (isClozeMode()) {
            difficultyText.setText(getString(R.string.coustom_cloze_title_tip_4));
            difficultyText.setBackgroundResource(R.drawable.ic_difficulty2);
        } else if (testMode) {
            difficultyText.setText("考试");
            difficultyText.setBackgroundResource(R.drawable.ic_difficulty2);
        } else {
            difficultyText.setText("练习");
            difficultyText.setBackgroundResource(R.drawable.ic_difficulty1);
        }
        updateModeLabel();
        updateSubmitVisibility();
        // Rebuilds questionStates, so it must run after questionUtils and pageIndicator exist.
        refreshQuestionStates();
    }

    /**
     * Uses the stored question set when its JSON parses; otherwise the set is fetched from the
     * network.
     */
    private void loadCachedQuestions() {
        String preferences = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, userId, groupKey, type, groupIndex,questionType);
        recommendEntity = GsonUtils.stringToBean(preferences, RecommendQuestionEntity.class);
        if (recommendEntity == null)
            fetchQuestions();
        else {
            setupPager();
        }
    }

    /**
     * Must run once the question set exists; the order matters: pager adapter and listener, saved
     * page and indicator, mode views (which build questionStates), then audio from 0 and
     * moveToNextCheckpoint, which may jump to the first unsubmitted page.
     */
    @SuppressLint("SetTextI18n")
    private void setupPager() {
        questionUtils = recommendEntity.getQuestionUtils();
        countText.setText(pagePosition + 1 + "/" + questionUtils.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return questionUtils.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Each page gets the same shared player and the question at its position.
                return MultipleChoiceListenChildFragment.newInstance(position,
                        type,
                        groupKey,
                        bookId,
                        mediaPlayer,
                        questionUtils.get(position),
                        userId,
                        pId,
                        qId,
                        suffixes, groupIndex,questionType,capacity, scoreModel,totalCount);
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                ignorePageChange = state == ViewPager.SCROLL_STATE_DRAGGING;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A drag on the last page that settles at offset 0 means the user swiped past the
                // end; for type 0 this pauses audio, submits the score and opens the single-score
                // screen, once until onResume.
                if (pageScrolled && ignorePageChange && positionOffsetPixels == 0 && type == 0 && resumed) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    resumed = false;
                    showScoreCard();
                    scoreCard.submitScore(true);
                    StartIntentConfig.startToSingleScoreActivity(getActivity(), userId, getSuffixKey(), 0,questionType);
                }
            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position;
                // Paging is limited according to whether the new page is submitted or already
                // completed on the server, and whether a redo walk is running.
                Utils.setViewPagerSlide(viewPager, questionType, isSubmitted(questionUtils.get(pagePosition)) || isPageCompleted(pagePosition), redoing);
                // Remembers the page for the current mode so a later mode switch or reload returns
                // here.
                savePagePosition(position);
                countText.setText(pagePosition + 1 + "/" + questionUtils.size());
                pageIndicator.setSelectPosition(position);
                updateSubmitVisibility();
                pageScrolled = position == questionUtils.size() - 1;
            }
        });
        pagePosition = getSavedPosition();
        pageIndicator = new QuestionGroupsPositionBaseAdapter(getContext(), questionStates, pagePosition);
        refreshModeViews();
        // setCurrentItem below will not call onPageSelected when the pager is already on this
        // item, so the slide setting is applied here directly.
        if (pagePosition == 0 || viewPager.getCurrentItem() == pagePosition) {
            Utils.setViewPagerSlide(viewPager, questionType, isSubmitted(questionUtils.get(pagePosition))||isPageCompleted(pagePosition), redoing);
        }
        viewPager.setCurrentItem(pagePosition);
        musicSeekBar.setMax(mediaPlayer.getDuration());
        endTimeText.setText(Utils.playTime(mediaPlayer.getDuration(), 1));
        // Rates are always requested with the practice-mode key (suffixes[0]); results arrive in
        // onSuccess.
        questionStorage.getRates(userId, pId + qId + suffixes[0]);
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        progressHandler.sendEmptyMessage(1);
        musicDownTime.setText("播放音频中");
        hasNextPage();
        moveToNextCheckpoint();
        loadingDialog.dismiss();
    }

    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog.Builder(getActivity())
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        loadingDialog.show();
    }

    /**
     * Sets lrcStartTime from lrcTime and lrcEndTime from the next lyric line; when
     * Utils.getLrcEndTime gives -1 the segment runs to the end of the audio. Returns 0 only when
     * no timestamp is set.
     */
    private int computeLrcEndTime() {
        if (lrcTime != null) {
            lrcStartTime = LrcParser.convertTime(lrcTime);
            lrcEndTime = Utils.getLrcEndTime(lrcData, lrcStartTime);
            if (lrcEndTime == -1)
                lrcEndTime = mediaPlayer.getDuration();
            refreshCount++;
            return lrcEndTime;
        }
        return 0;
    }

    /**
     * Runs the play animation only while audio plays; otherwise it stops on frame 0.
     */
    private void updatePlayAnimation() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            audioPlayAnimation.start();
        } else {
            audioPlayAnimation.stop();
            audioPlayAnimation.selectDrawable(0);
        }
    }

    /**
     * Builds a fresh list each call and hands it to the indicator, replacing the earlier list
     * object.
     */
    private void refreshQuestionStates() {
        questionStates = new ArrayList<>();
        for (int i = 0; i < questionUtils.size(); i++) {
            QuestionUtils qu = questionUtils.get(i);
            boolean submitted = isSubmitted(qu);
            boolean right = isRight(qu);
            if (submitted) {
                if (right)
                    questionStates.add(0);
                else
                    questionStates.add(1);
            } else {
                questionStates.add(-1);
            }
        }
        pageIndicator.setPositions(questionStates);
    }

    /**
     * Score for the current mode: score2 in test mode, score1 in practice.
     */
    private double getScore(QuestionUtils question) {
        return testMode ? question.getScore2() : question.getScore1();
    }

    private void bindViews(View view) {
        viewPager = (ViewPagerSlide) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        playLayout = (LinearLayout) view.findViewById(R.id.ll_play);
        musicSeekBar = (SeekBar) view.findViewById(R.id.music_seek);
        submitImage = (ImageView) view.findViewById(R.id.iv_submit);
        resetLayout = (LinearLayout) view.findViewById(R.id.ll_reset);
        difficultyText = (TextView) view.findViewById(R.id.tv_difficulty);
        startTimeText = (TextView) view.findViewById(R.id.tv_start_time);
        endTimeText = (TextView) view.findViewById(R.id.tv_end_time);
        countText = (TextView) view.findViewById(R.id.tv_count);
        audioPlayImage = (ImageView) view.findViewById(R.id.iv_audio_play);
        musicDownTime = (TextView) view.findViewById(R.id.music_down_time);
        // The play icon's background must be an AnimationDrawable, since the cast would fail
        // otherwise.
        audioPlayAnimation = (AnimationDrawable) audioPlayImage.getBackground();
        playLayout.setOnClickListener(this);
        submitImage.setOnClickListener(this);
        difficultyText.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        countText.setOnClickListener(this);
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only a released drag seeks; in test mode user seeks are ignored. Any user seek ends
            // segment looping.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (testMode)
                    return;
                mediaPlayer.seekTo(seekBar.getProgress());
                seeking = false;
                lrcStartTime = 0;
                lrcEndTime = 0;
            }
        });
    }

    /**
     * Submit flag for the current mode: isSubmit2 in test mode, isSubmit in practice.
     */
    private boolean isSubmitted(QuestionUtils question) {
        return testMode ? question.isSubmit2() : question.isSubmit();
    }
    /**
     * Asks ScoreValueUtil whether the server submissions already count this question as done,
     * using key userId + mode key + question tId and the model score for this group.
     */
    private boolean isPageCompleted(int position){
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(submitList, userId + getSuffixKey() + questionUtils.get(position).gettId(), ScoreValueUtil.getInstance(getContext()).getModelScore(pId+qId, scoreModel), questionType);
    }
    private boolean isRight(QuestionUtils question) {
        return testMode ? question.isRight2() : question.isRight1();
    }

    private void setSubmitted(QuestionUtils q, boolean isSubmit) {
        if (testMode)
            q.setSubmit2(isSubmit);
        else
            q.setSubmit(isSubmit);
    }

    /**
     * Returns the first submitted-and-wrong question after index and moves firstWrong to it; with
     * none it returns index unchanged. Example: wrong at 1 and 4, index 1 gives 4.
     */
    private int findNextWrong(int index) {
        for (int i = index + 1; i < questionUtils.size(); i++) {
            QuestionUtils question = questionUtils.get(i);
            if (isSubmitted(question)) {
                if (!isRight(question)) {
                    firstWrong = i;
                    return i;
                }
            }
        }
        return index;
    }

    /**
     * The request helper and its listener are built on first use and reused afterwards.
     */
    private void fetchQuestions() {
        if (okhttpQuestion == null) {
            okhttpQuestion = new OkhttpQuestionUtil(userId, imageSize);
            okhttpQuestion.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {
                @Override
                public void onError(String error) {
                    // "2000" leads to a new login; any other error shows a generic error toast.
                    if("2000".equals(error)) {
                        if(loadingDialog!=null) {
                            loadingDialog.dismiss();
                        }
                        repeatLogin();
                    }else {
                        loadingDialog.dismiss();
                        L.t(getContext(), getActivity().getResources().getString(R.string.error));
                    }
                }

                @Override
                public void onSuccess(List<QuestionUtils> list, String msg) {
                    // An empty or null list leaves recommendEntity null and the pager unbuilt;
                    // only the loading dialog closes.
                    if (list != null && list.size() > 0) {
                        recommendEntity = new RecommendQuestionEntity();
                        recommendEntity.setQuestionUtils(list);
                        setupPager();
                    }
                    loadingDialog.dismiss();
                }
            });
        }
        okhttpQuestion.postOkhttpQuestion();
    }

    /**
     * Persists the question set first, then builds score entries from it with the fixed scoreKey.
     */
    private void showScoreCard() {
        saveState();
        List<ScoreCardEntity> scoreCardEntities = ScoreValueUtil.getInstance(getContext()).getChoiceQuestionScoreCardEntity(
                pId, qId, userId, recommendEntity, scoreKey, questionType);
        showScoreCards(scoreCardEntities);
    }

    /**
     * Any earlier dialog is dismissed and dropped, so only one exists; the new one is not shown
     * here, callers call submitScore on it.
     */
    private void showScoreCards(List<ScoreCardEntity> scoreCardEntities) {
        if (scoreCard != null) {
            scoreCard.dismiss();
            scoreCard.cancel();
            scoreCard = null;
        }
        if (scoreCard == null) {
            scoreCard = new ScoreCardDialog(getActivity(), Utils.getQuestionName(String.valueOf(pId + qId), scoreKey), scoreCardEntities, questionType, groupIndex);
        }
    }

    /**
     * Shows the submit button for an unsubmitted page and the redo button for a submitted one, in
     * the current mode.
     */
    private void updateSubmitVisibility() {
        currentSubmitted = isSubmitted(questionUtils.get(pagePosition));
        if (currentSubmitted) {
            submitImage.setVisibility(View.GONE);
            resetLayout.setVisibility(View.VISIBLE);
        } else {
            submitImage.setVisibility(View.VISIBLE);
            resetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The playing-audio label is visible only in test mode.
     */
    private void updateModeLabel() {
        if (testMode)
            musicDownTime.setVisibility(View.VISIBLE);
        else
            musicDownTime.setVisibility(View.INVISIBLE);
    }

    private void savePagePosition(int position) {
        if (testMode)
            recommendEntity.setPosition2(position);
        else
            recommendEntity.setPosition(position);
    }

    /**
     * The answer list is not split by mode; both modes read and write the same list.
     */
    private List<String> getMyAnswers(QuestionUtils question) {
        return question.getMyAnswers();
    }

    private void setMyAnswers(QuestionUtils q, List<String> answers) {
        q.setMyAnswers(answers);
    }

    /**
     * Right/wrong flag for the current mode: right2 in test mode, right1 in practice.
     */
    private void setRight(QuestionUtils q, boolean haveMade) {
        if (testMode)
            q.setRight2(haveMade);
        else
            q.setRight1(haveMade);
    }

    /**
     * Score for the current mode: score2 in test mode, score1 in practice.
     */
    private void setScore(QuestionUtils q, double score) {
        if (testMode)
            q.setScore2(score);
        else
            q.setScore1(score);
    }
}
