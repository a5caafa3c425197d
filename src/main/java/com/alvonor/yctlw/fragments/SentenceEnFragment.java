/*
 * Runs one group of sentence questions: a pager holds one child page per question, a side list
 * shows a status marker per question, and a button row controls playback, answering, difficulty,
 * the score card, explanations and wrong-question review. Loading is a chain: onCreateView fetches
 * the question score, then the user's server submissions (type 0 only), then initData reads the
 * cached group or downloads it, and initFragment builds the pager. Each page plays its own clip of
 * the shared MediaPlayer, which is stopped by a 100 ms polling handler while a CountDownTimer
 * moves the seek bar. The fragment and its child pages exchange broadcasts keyed by pId, qId, type
 * and page position. The whole group state, answers and saved positions included, is serialized to
 * SharedPreferences as JSON.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.dao.GroupExamBean;
import com.alvonor.yctlw.dao.GroupExamDBHelper;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.entity.SentenceWordQuestionEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToActivityMessage;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceOverallWordUtil;
import com.alvonor.yctlw.utils.SentenceQuestionUtil;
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

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Most fields are per-group state shared by the receiver, the page listener and the click handler,
 * so a change to one flag (pagePosition, difficultModel, isInitiative) alters what the others do
 * on the next event.
 */
public class SentenceEnFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    private ViewPagerSlide viewPager;
    private ImageView play;
    private RelativeLayout sure;
    private TextView set;
    private DragFloatActionButton mart;
    private ImageView explain;
    private TextView explainTv;
    private TextView errorQuestion;
    private ImageView questionState;
    private QuestionSeekBar questionSeekBar;
    /**
     * Holds the question list, the saved page for each difficulty (position and position2) and the
     * user capacity; it is the object written to and read from the SharedPreferences cache.
     */
    private SentenceOverallWordUtil sentenceOverallWordUtil;
    /**
     * The same list instance that sentenceOverallWordUtil holds once initFragment has run, so
     * answer flags set on its items are saved by saveData.
     */
    private List<SentenceQuestionUtil> sentenceQuestionUtils;
    /**
     * Whether the current page's question counts as submitted in the active answer set; it is set
     * by initSureBg and decides whether the sure button redoes or confirms.
     */
    private boolean isSubmit;
    private QuestionGroupsPositionBaseAdapter positionBaseAdapter;
    private int pagePosition;
    /**
     * True selects the second answer set (isSubmit2/isRight2), the second saved position and
     * lIds[1] in getLIdType.
     */
    private boolean difficultModel;
    /**
     * Number of clip plays on the current page; onPageSelected resets it to 0 and startMusic
     * increments it before deciding whether to record the question id.
     */
    private int playNum;
    private ScoreCardDialog scoreCardDialog;
    /**
     * Together with isLastPage, lets onPageScrolled tell a user drag on the last page from a
     * programmatic page change.
     */
    private boolean isDragPage;
    private boolean isLastPage;
    private CountDownTimer countDownTimer;
    /**
     * Set by a checkpoint redo request; while true, checkDataSubmit walks the user through the
     * wrong pages one by one instead of grading.
     */
    private boolean isInitiative;
    private LoadingDialog dialog;
    private String mId;
    private MediaPlayer mediaPlayer;
    /**
     * One entry per question for the side list: 0 right, 1 wrong, -1 not submitted; in group-exam
     * mode, 1 marked and 0 unmarked.
     */
    private List<Integer> positions;
    /**
     * Index 0 is appended to pId + qId for the normal path and index 1 for the difficult one.
     */
    private String lIds[];
    /**
     * 0 enables saving, scoring and server submission lookups; 1 reads its own cache and skips all
     * of these.
     */
    private int type;
    private String musicTitle;
    private String pId;
    private String qId;
    private int sType;
    private String uId;
    private int model;
    private int addType;
    /**
     * Polls every 100 ms while the player runs and pauses once the media position passes the clip
     * end, i.e. seek-bar end progress plus start offset; with end progress 7000 and offset 8000 it
     * pauses after 15000 ms. The removeMessages call keeps a single poll pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (mediaPlayer.getCurrentPosition() > (questionSeekBar.getMoveEndProgress() +
                            questionSeekBar.getStartTime())) {
                        playPause();
                    } else {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }
        }
    };
    /**
     * Keeps the swipe past the last page from submitting and opening the score screen more than
     * once; onResume sets it back to true.
     */
    private boolean canJumpPage = true;
    private String nId;
    private UserEntity userEntity;
    private int showType = 0;
    /**
     * In checkpoint mode a value above 1 forces the difficult answer set, otherwise the normal
     * one.
     */
    private int clearanceNum;
    private int startType;
    /**
     * Compared with checkpointNum in canSlide and sent in the EventBus message for the explain and
     * error buttons.
     */
    private int parentPosition;
    /**
     * An empty SP_KEY turns the explain and error buttons into next-class and last-class buttons.
     */
    private String SP_KEY;
    private String KEY;
    private GetNewWordHttps getNewWordHttps;
    private List<UserSubmitGson.ListBean> userSubmitList;
    private double questionScore;
    /**
     * Read from SharedPreferences in onCreateView for checkpoint groups; stays 0 otherwise.
     */
    private int checkpointNum;
    private MessageDialog tipErrorDialog;
    /**
     * True until the first failed grading has sent its checkpoint broadcast; after that a failed
     * grading moves straight to the next wrong page when one remains.
     */
    private boolean isErrorTip = true;
    /**
     * First and last wrong page of the range being redone; -1 means no range is set.
     */
    private int errorEndPosition = -1;
    private int errorStartPosition = -1;
    private MessageDialog messageDialog;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Sent by sendPlayBroadcast with pId, qId, type and pagePosition extras so child pages know
     * which page started playing.
     */
    public static final String PLAY = "com.yctlw.ycwy.fragment.SentenceEnFragment.PLAY";
    /**
     * 停止播放
     */
    public static final String STOP = "com.yctlw.ycwy.fragment.SentenceEnFragment.STOP";
    /**
     * 确定答案
     */
    public static final String SURE = "com.yctlw.ycwy.fragment.SentenceEnFragment.SURE";
    private int errorCountNum = 3;
    /**
     * 重做
     */
    public static final String REDO = "com.yctlw.ycwy.fragment.SentenceEnFragment.REDO";
    private Animation sSoundAnim;

    /**
     * Copies each argument straight into a field; showType keeps its default of 0.
     */
    public static SentenceEnFragment newInstance(int parentPosition, String sp_key, String key, MediaPlayer mediaPlayer, String musicTitle, String
            mId, int type, String uId, String pId, String qId, String[] lIds, int sType, int model, int addType, String nId, int clearanceNum, int
                                                         startType) {
        SentenceEnFragment fragment = new SentenceEnFragment();
        fragment.mediaPlayer = mediaPlayer;
        fragment.musicTitle = musicTitle;
        fragment.mId = mId;
        fragment.type = type;
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.model = model;
        fragment.addType = addType;
        fragment.nId = nId;
        fragment.parentPosition = parentPosition;
        fragment.SP_KEY = sp_key;
        fragment.KEY = key;
        fragment.clearanceNum = clearanceNum;
        fragment.startType = startType;
        return fragment;
    }

    /**
     * Same as the other factory, but also sets showType, which the explain and error buttons
     * consult.
     */
    public static SentenceEnFragment newInstance(int parentPosition, String sp_key, String key, MediaPlayer mediaPlayer, String musicTitle, String
            mId, int type, String uId, String pId, String qId, String[] lIds, int sType, int model, int addType, String nId, int clearanceNum, int
                                                         startType, int showType) {
        SentenceEnFragment fragment = new SentenceEnFragment();
        fragment.mediaPlayer = mediaPlayer;
        fragment.musicTitle = musicTitle;
        fragment.mId = mId;
        fragment.type = type;
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.model = model;
        fragment.addType = addType;
        fragment.nId = nId;
        fragment.parentPosition = parentPosition;
        fragment.SP_KEY = sp_key;
        fragment.KEY = key;
        fragment.clearanceNum = clearanceNum;
        fragment.startType = startType;
        fragment.showType = showType;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sentence_en, container, false);
        // Registered before the nId and user check, so onDestroyView's unconditional unregister
        // always has a matching registration.
        registerMyReceiver();
        userEntity = Utils.getApplicationUserEntity();
        // Without an nId or a logged-in user the empty layout is returned with no views bound and
        // no loading started.
        if (!TextUtils.isEmpty(nId) && userEntity != null) {
            initView(view);
            initLoadingDialog();
            if (isCheckpoint()) {
                // The checkpoint count is stored under KEY_mId_uId_addType within the SP_KEY file.
                checkpointNum = SharedPreferencesUtil.getInt(getContext(), SP_KEY, KEY + "_" + mId +
                        "_" + uId + "_" + addType);
            }
            // Starts the load chain: question score, then user submissions, then initData.
            getQuestionScore();
            sSoundAnim = AnimationUtils.loadAnimation(getContext(), R.anim.s_sound_anim);
        }
        return view;
    }

    /**
     * For type 0, downloads what the user already submitted for this group before building the
     * pages; ret "0" stores the list and continues, "2000" asks for a new login and any other
     * result shows an error toast. Type 1 goes straight to initData.
     */
    private void getUserSubmitQuestion() {
        if (type == 0) {
            OkhttpUtil.getUserSubmitQuestion(mId, (pId + qId), addType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onResponse(String response, int id) {
                    // Returns when the fragment is detached by the time the response arrives, so
                    // no context call is made.
                    if (getContext() == null) return;
                    RequestResult<UserSubmitGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<UserSubmitGson>>() {
                    }.getType());
                    if ("0".equals(result.ret)) {
                        userSubmitList = result.data.getList();
                        initData();
                    } else if ("2000".equals(result.ret)) {
                        // The loading dialog is closed here because initFragment, which normally
                        // closes it, is never reached on this path.
                        dialog.dismiss();
                        repeatLogin();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (getContext() == null) return;
                    dialog.dismiss();
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            initData();
        }
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        play = view.findViewById(R.id.recommend_play_word);
        sure = view.findViewById(R.id.recommend_sure);
        set = view.findViewById(R.id.recommend_set);
        mart = view.findViewById(R.id.recommend_mart);
        explain = view.findViewById(R.id.recommend_original);
        explainTv = view.findViewById(R.id.recommend_explain);
        errorQuestion = view.findViewById(R.id.recommend_error_question);
        questionState = view.findViewById(R.id.recommend_question_state);
        questionSeekBar = view.findViewById(R.id.music_seek);
        // Tapping the current entry does nothing. In addType 3, a jump is allowed only if the
        // target is submitted, the question before it is submitted, or the server already has a
        // submission for it; e.g. tapping entry 4 works once entry 3 has been answered.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (position == pagePosition) {
                return;
            }
            if (addType == 3) {
                if (initSubmitAndRight(sentenceQuestionUtils.get(position))[0]) {
                    viewPager.setCurrentItem(position);
                } else if (position != 0 && initSubmitAndRight(sentenceQuestionUtils.get(position - 1))[0]) {
                    viewPager.setCurrentItem(position);
                } else if (isSubmitQuestion(position)) {
                    viewPager.setCurrentItem(position);
                }
            } else {
                viewPager.setCurrentItem(position);
            }
        });
        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        explain.setOnClickListener(this);
        mart.setOnClickListener(this);
        explainTv.setOnClickListener(this);
        errorQuestion.setOnClickListener(this);
        if (TextUtils.isEmpty(SP_KEY)) {
            errorQuestion.setText(getText(R.string.last_class));
            explainTv.setText(getText(R.string.next_class));
        } else {
            errorQuestion.setText(getText(R.string.error_question1));
            explainTv.setText(getText(R.string.explain));
        }
    }

    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    private void initData() {
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType);
        //智能模式下缓存数据不含 userCapacity 时不使用缓存
        if (addType == 5 && !TextUtils.isEmpty(questionGroups) && !questionGroups.contains("userCapacity")) {
            questionGroups = "";
        }
        // A null or empty cache string yields no usable list, and the code falls through to the
        // network or gives up.
        sentenceOverallWordUtil = GsonUtils.stringToBean(questionGroups, SentenceOverallWordUtil.class);
        if (sentenceOverallWordUtil != null && sentenceOverallWordUtil.getSentenceQuestionUtils() != null && sentenceOverallWordUtil
                .getSentenceQuestionUtils().size() > 0) {
            // Caches whose first question has no second answer set get both sets filled in before
            // use.
            if (sentenceOverallWordUtil.getSentenceQuestionUtils().get(0).getAnswers2() == null) {
                List<SentenceQuestionUtil> sentenceQuestionUtils = sentenceOverallWordUtil.getSentenceQuestionUtils();
                QuestionGroupsDataHelper.sentenceQuestionUtilsAddTowAnswer(sentenceQuestionUtils);
            }
            initFragment();
            return;
        }
        // Type 1 never downloads; with no cache the dialog closes and the pager stays empty.
        if (type == 1) {
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }
        // The download path is pId + qId + lIds[0], whatever the difficulty.
        getSentenceWordQuestions(pId + qId + lIds[0]);
    }

    private void getSentenceWordQuestions(String path) {
        if (getNewWordHttps == null) {
            getNewWordHttps = new GetNewWordHttps();
        }
        // The listener is attached only once, so a redo that calls this again reuses it rather
        // than stacking callbacks.
        if (getNewWordHttps.getOnSentenceWordQuestionListener() == null) {
            getNewWordHttps.setOnSentenceWordQuestionListener(new InterfaceUtils.OnSentenceWordQuestionListener() {
                @Override
                public void onSuccess(List<SentenceWordQuestionEntity> sentenceWordQuestionEntities, String msg) {
                    if (getContext() == null) return;

                    // Builds question objects from the downloaded entities combined with the
                    // user's cached course words and the start type.
                    List<SentenceQuestionUtil> sentenceQuestionUtils = QuestionGroupsDataHelper.getSentenceQuestionUtils
                            (sentenceWordQuestionEntities, SharedPreferencesUtil.getCourseWordUtils(getContext(), uId, mId, addType,
                                    QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType), startType);
                    // addType 2 keeps at most the first 10 questions.
                    if (addType == 2) {
                        if (sentenceQuestionUtils.size() > 10) {
                            sentenceQuestionUtils = sentenceQuestionUtils.subList(0, 10);
                        }
                    }
                    if (sentenceQuestionUtils != null && sentenceQuestionUtils.size() > 0) {
                        sentenceOverallWordUtil = new SentenceOverallWordUtil();
                        // A fresh group records the user's current capacity, the Japanese one when
                        // the app runs in Japanese mode; addType 5 compares each question's
                        // difficulty with it.
                        sentenceOverallWordUtil.setUserCapacity(MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity);
                        sentenceOverallWordUtil.setSentenceQuestionUtils(sentenceQuestionUtils);
                        initFragment();
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        L.t(getContext(), "获取数据失败");
                    }
                }

                @Override
                public void onFail(String error, String msg) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if ("2000".equals(error)) {
                        repeatLogin();
                    } else {
                        L.t(getContext(), msg);
                    }
                }
            });
        }
        getNewWordHttps.getSentenceWordQuestions(getContext(), mId, path);
    }

    /**
     * Builds the pager and side list for sentenceQuestionUtils, restores the saved page for the
     * current difficulty, then starts playback and, when the checkpoint is locked, grades at once.
     */
    private void initFragment() {
        sentenceQuestionUtils = sentenceOverallWordUtil.getSentenceQuestionUtils();
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets the shared player, its question, the group ids, the user
                // capacity, the server submissions and the question score.
                SentenceEnChildFragment fragment = SentenceEnChildFragment.newInstance(position, mediaPlayer, sentenceQuestionUtils.get
                        (position), musicTitle, mId, type, pId, qId, lIds, sType, addType, uId, nId, clearanceNum, sentenceOverallWordUtil
                        .getUserCapacity(), userSubmitList, questionScore);
                return fragment;
            }

            @Override
            public int getCount() {
                return sentenceQuestionUtils.size();
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager recreate every page whenever the adapter data
                // changes.
                return POSITION_NONE;
            }
        });
        // initData can run again after a redo, so the previous listener is removed first to avoid
        // handling each page event twice.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A zero pixel offset while dragging on the last page means the user is pulling
                // past the end; it only acts for type 0 and when canJumpPage allows it.
                if (isLastPage && isDragPage && (positionOffsetPixels == 0) && type == 0 && canJumpPage) {
                    // A locked checkpoint grades instead; otherwise the score is submitted and the
                    // single-score screen opens.
                    if (isCheckpoint() && !canSlide()) {
                        checkDataSubmit();
                    } else {
                        canJumpPage = false;
                        initScoreCardEntity();
                        scoreCardDialog.submitScore(true);
                        StartIntentConfig.startToSingleScoreActivity(getActivity(), mId, getLIdType(), 0, addType);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position;
                // Sliding on from this page is allowed only when its question is submitted locally
                // or on the server, as Utils.setViewPagerSlide decides from addType and
                // isInitiative.
                Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceQuestionUtils.get(pagePosition))[0] ||
                        isSubmitQuestion(pagePosition), isInitiative);
                setPosition(position);
                positionBaseAdapter.setSelectPosition(position);
                // In smart mode the difficulty is per question, so it is recomputed for each new
                // page.
                if (addType == 5) {
                    initModel(pagePosition);
                }
                // Keeps the selected entry about two rows from the top: page 5 scrolls the list to
                // entry 3, pages 0 to 2 to entry 0.
                if (position > 2) {
                    listView.setSelection(position - 2);
                } else {
                    listView.setSelection(0);
                }
                initSureBg();
                initQuestionSeekBar();
                playNum = 0;
                startMusic();
                sendGroupExamChangeBroadcast();
                isLastPage = position == sentenceQuestionUtils.size() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        // The first read uses the old difficulty; initModel may switch it, and the second read
        // then fetches the saved page for the new one.
        pagePosition = getPosition();
        initModel(pagePosition);
        pagePosition = getPosition();
        positionBaseAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), positions, pagePosition);
        listView.setAdapter(positionBaseAdapter);
        initAnswer();
        // Moving to a saved page fires onPageSelected, which does the page setup; for page 0, or a
        // page already shown, no event fires, so the same setup is done here.
        if (pagePosition != 0 && viewPager.getCurrentItem() != pagePosition) {
            viewPager.setCurrentItem(pagePosition);
        } else {
            isLastPage = pagePosition == sentenceQuestionUtils.size() - 1;
            Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceQuestionUtils.get(pagePosition))[0] ||
                    isSubmitQuestion(pagePosition), isInitiative);
            initQuestionSeekBar();
            startMusic();
            sendGroupExamChangeBroadcast();
        }
        dialog.dismiss();
        // A checkpoint that is not yet unlocked is graded right away, which may jump to the first
        // unanswered or wrong page.
        if (!canSlide()) {
            checkDataSubmit();
        }
    }

    /**
     * Besides pausing and sending STOP, cancels the seek-bar timer and puts the bar back at the
     * clip start, so a later startMusic begins cleanly.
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
     * Smart mode always uses lIds[0]; otherwise the difficult mode picks lIds[1].
     */
    private String getLIdType() {
        return (addType == 5 ? pId + qId + lIds[0] : (difficultModel ?
                (pId + qId + lIds[1]) :
                (pId + qId + lIds[0])));
    }

    /**
     * Stores the current page in the slot for the active difficulty; smart mode always uses the
     * first slot.
     */
    private void setPosition(int position) {
        if (addType == 5) {
            sentenceOverallWordUtil.setPosition(position);
        } else {
            if (difficultModel) {
                sentenceOverallWordUtil.setPosition2(position);
            } else {
                sentenceOverallWordUtil.setPosition(position);
            }
        }
    }

    private int getPosition() {
        if (addType == 5) {
            return sentenceOverallWordUtil.getPosition();
        } else {
            if (difficultModel) {
                return sentenceOverallWordUtil.getPosition2();
            } else {
                return sentenceOverallWordUtil.getPosition();
            }
        }
    }

    /**
     * Handles events from child pages and from the host activity; most actions act only when pId
     * and qId match this group, and several also need the same type and the current page.
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A play request from the current page restarts its clip; a request from any other
            // page stops the polling here and tells the child pages to stop.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceEnChildFragment.PLAY_MUSIC")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceEnFragment.this.pId)
                        && SentenceEnFragment.this.qId.equals(qId)
                        && SentenceEnFragment.this.type == type
                        && position == pagePosition) {
                    if (mediaPlayer.isPlaying()) {
                        playPause();
                    }
                    startMusic();
                } else {
                    handler.removeMessages(1);
                    sendStopBroadcast();
                }

            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceEnChildFragment.PLAY_WORD")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceEnFragment.this.pId) && SentenceEnFragment.this.qId.equals(qId)
                        && SentenceEnFragment.this.type == type && position == pagePosition) {
                    playPause();
                    String wordName = intent.getStringExtra("wordName");
                    String wordId = intent.getStringExtra("pro");
                    // An nId of "0" uses the default speech call; any other value uses the
                    // Japanese one.
                    if ("0".equals(nId)) {
                        SyntheticAudio.createSynthesizer(getContext()).startSpeaking(wordName, wordId, null);
                    } else {
                        SyntheticAudio.createSynthesizer(getContext()).startJapanSpeaking(wordName, wordId, "japan", null);
                    }
                } else {
                    handler.removeMessages(1);
                    sendStopBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceEnChildFragment.REMOVE_CHECK_ANSWER")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                boolean isSubmit = false;
                if (pId.equals(SentenceEnFragment.this.pId) && SentenceEnFragment.this.qId.equals(qId)
                        && SentenceEnFragment.this.type == type
                        && position == pagePosition) {
                    isSubmit = intent.getBooleanExtra("isSubmit", false);
                    boolean isRight = intent.getBooleanExtra("isRight", false);
                    if (isSubmit) {
                        if (isRight) {
                            positions.set(position, 0);
                            boolean saveData = true;
                            // A right answer already on the server for this question's key does
                            // not raise the capacity again.
                            if (userSubmitList != null && userSubmitList.size() > 0) {
                                for (UserSubmitGson.ListBean listBean : userSubmitList) {
                                    if (listBean.getQid().equals(getSubmitType(pagePosition))) {
                                        saveData = false;
                                        break;
                                    }
                                }
                            }
                            // Capacity is raised only for the 0201 group; every other right answer
                            // just records the question id.
                            if (saveData && (pId + qId).equals("0201")) {
                                saveCapacity(sentenceQuestionUtils.get(pagePosition).getsId(), sentenceQuestionUtils.get(pagePosition).getDiff());
                            } else {
                                saveQuestionId(sentenceQuestionUtils.get(pagePosition).getsId());
                            }
                        } else {
                            saveQuestionId(sentenceQuestionUtils.get(pagePosition).getsId());
                            positions.set(position, 1);
                            // A wrong answer is also reported with -99 as the type argument and an
                            // empty key.
                            QuestionGroupsDataHelper.submitCapacity(getContext(), "", sentenceQuestionUtils.get(pagePosition).getDiff(), -99);
                        }
                    } else {
                        positions.set(position, -1);
                    }
                    positionBaseAdapter.setPositions(positions);
                    initSureBg();
                    saveData();
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), pId + qId, type);
                    // Type 0 grades the group after a right answer, or after the wrong-answer tip
                    // is confirmed; type 1 moves to the next page after a right answer and shows a
                    // hint after a wrong one.
                    if (type == 0) {
                        if (isSubmit) {
                            if (isRight) {
                                checkDataSubmit();
                            } else {
                                if (tipErrorDialog == null) {
                                    tipErrorDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.TOP);
                                    tipErrorDialog.setTouchOutside(false);
                                    tipErrorDialog.setCancelVisibility(View.GONE);
                                    tipErrorDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                        @Override
                                        public void onSureClick() {
                                            checkDataSubmit();
                                        }

                                        @Override
                                        public void onCancelClick(int position) {

                                        }
                                    });
                                }
                                tipErrorDialog.show();
                                tipErrorDialog.initData("很遗憾,做错了。");
                            }
                        }
                    } else {
                        if (isSubmit) {
                            if (isRight) {
                                if (pagePosition != sentenceQuestionUtils.size() - 1) {
                                    viewPager.setCurrentItem(pagePosition + 1);
                                }
                            } else {
                                String s = pagePosition == sentenceQuestionUtils.size() - 1 ? "已经是最后一题了" : "选择错误,重做或" + Utils.colorHtml5("21B0FE", "向左滑屏") + "下题";
                                L.t(getContext(), Utils.getOriSpanned(s), Gravity.CENTER);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (SentenceEnFragment.this.pId.equals(pId) && SentenceEnFragment.this.qId.equals(qId)) {
                    MusicApplication application = MusicApplication.the();
                    if (application == null) {
                        return;
                    }
                    String vipCourseName = application.getUserInfo().getVipcoursename();
                    String typeName = intent.getStringExtra("typeName");
                    String type = intent.getStringExtra("type");
                    initScoreCardEntity();
                    StartIntentConfig.startToShareActivity(getContext(), vipCourseName, musicTitle, typeName, String.valueOf(scoreCardDialog
                            .getScore()), mId, type, uId);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR")) {
                if (sentenceQuestionUtils != null && positionBaseAdapter != null) {
                    initPositions2();
                }
                SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, false);
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceEnFragment.this.pId) && SentenceEnFragment.this.qId.equals(qId)) {
                    GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, SentenceEnFragment
                            .this.pId, SentenceEnFragment
                            .this
                            .qId, sentenceQuestionUtils
                            .get(pagePosition).gettId
                            ());
                    boolean add = false;
                    if (groupExamBean == null) {
                        groupExamBean = new GroupExamBean();
                        groupExamBean.setLId(lIds[0]);
                        groupExamBean.setMId(mId);
                        groupExamBean.setPId(SentenceEnFragment.this.pId);
                        groupExamBean.setQId(SentenceEnFragment.this.qId);
                        groupExamBean.setTId(sentenceQuestionUtils.get(pagePosition).gettId());
                        groupExamBean.setTPosition(pagePosition);
                        GroupExamDBHelper.getInstance(getContext()).addGroupExamBean(groupExamBean);
                        positions.set(pagePosition, 1);
                        add = true;
                    } else {
                        GroupExamDBHelper.getInstance(getContext()).deleteByGroupExam(groupExamBean);
                        positions.set(pagePosition, 0);
                        add = false;
                    }
                    SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, add);
                    positionBaseAdapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceEnFragment.this.pId) && SentenceEnFragment.this.qId.equals(qId)) {
                    isInitiative = true;
                    if (errorStartPosition == pagePosition) {
                        startMusic();
                        Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceQuestionUtils.get(pagePosition))[0] || isSubmitQuestion
                                (pagePosition), isInitiative);
                    } else {
                        viewPager.setCurrentItem(errorStartPosition);
                    }
                    redoQuestion(errorStartPosition);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceEnFragment.this.pId) && SentenceEnFragment.this.qId.equals(qId)) {
                    sendStopBroadcast();
                }
            }
        }
    };

    /**
     * Unregisters the receiver and stops the polling; for type 0 with questions loaded, the score
     * is submitted and the group saved.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(myReceiver);
        handler.removeMessages(1);
        if (type == 0) {
            if (sentenceQuestionUtils != null && sentenceQuestionUtils.size() > 0) {
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
            saveData();
        }

    }

    /**
     * Only type 0 groups are cached, as JSON of sentenceOverallWordUtil under the group's ids.
     */
    private void saveData() {
        if (type == 0) {
            if (sentenceOverallWordUtil != null) {
                SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, GsonUtils.objectToString
                        (sentenceOverallWordUtil), addType);
            }
        }
    }

    /**
     * Persists the group state whenever the system saves instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (type == 0) {
            saveData();
        }
    }

    @Override
    public void onClick(View v) {
        // The play button always restarts the clip from its start.
        if (v == play) {
            if (mediaPlayer.isPlaying()) {
                playPause();
            }
            startMusic();
        } else if (v == sure) {
            // For a submitted question, a normal type 0 group asks for confirmation, clears the
            // cache and reloads every question, since initData then finds no cache; checkpoint and
            // type 1 groups only redo the current page through a broadcast. An unsubmitted
            // question is confirmed through the SURE broadcast.
            if (isSubmit) {
                if (type == 0 && !isCheckpoint()) {
                    if (messageDialog == null) {
                        messageDialog = new MessageDialog(getActivity(), "重做将初始化该题型下的所有题", "提示", "取消", "重做");
                        messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, null, addType);
                                initLoadingDialog();
                                SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), pId + qId, type);
                                initData();
                            }

                            @Override
                            public void onCancelClick(int position) {
                                messageDialog.dismiss();
                            }
                        });
                    }
                    messageDialog.show();
                } else {
                    sendRedoBroadcast();
                }
            } else {
                sendSureBroadcast();
            }
        } else if (v == set) {
            // Difficulty cannot be switched in smart, checkpoint or addType 2 groups; addType 2
            // returns without a message.
            if (addType == 5) {
                if (showType == 1) {
                    L.t(getContext(), "推荐题型无法手动切换难度等级");
                    return;
                }
                L.t(getContext(), "智能模式无法切换难度等级");
                return;
            } else {
                if (isCheckpoint()) {
                    L.t(getContext(), "闯关模式无法切换难度等级");
                    return;
                } else if (addType == 2) {
                    return;
                }
            }

            // Stores the opposite of the current mode, then recomputes the mode and moves to the
            // page saved for it.
            SharedPreferencesUtil.setQuestionModel(getContext(), uId, pId, qId, difficultModel ? 0 : 1);
            initModel(pagePosition);
            SendBroadcastUtil.sendSentenceSetBroadcast(getContext());
            int position = getPosition();
            // On the same page only the answers are refreshed; otherwise the markers are rebuilt
            // before the jump so onPageSelected sees the new set.
            if (position == pagePosition) {
                initAnswer();
            } else {
                initPositions();
                viewPager.setCurrentItem(position);
            }
        } else if (mart == v) {
            // The score card is shown only for type 0 with questions loaded; smart mode skips
            // selecting a difficulty tab.
            if (type == 0) {
                if (sentenceQuestionUtils != null && sentenceQuestionUtils.size() > 0) {
                    playPause();
                    initScoreCardEntity();
                    scoreCardDialog.show();
                    if (addType != 5) {
                        scoreCardDialog.setPosition(difficultModel ? 1 : 0);
                    }
                } else {
                    L.t(getContext(), "没有数据");
                }
            } else {
                L.t(getContext(), "错题模式无法评分");
            }
        } else if (v == explain || v == explainTv) {
            // showType 1 hands the action to the activity via EventBus; an empty SP_KEY requests
            // the next class; otherwise the explanation video for this group opens.
            if (showType == 1) {
                EventBus.getDefault().post(FragmentToActivityMessage.getInstance(3, parentPosition));
            } else {
                if (TextUtils.isEmpty(SP_KEY)) {
                    SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 1);
                } else {
                    StartIntentConfig.startToVideoExplainActivity(getContext(), SentenceDataHelperUtil.getExplain(pId, qId));
                }
            }
        } else if (v == errorQuestion) {
            // With showType 0 and a non-empty SP_KEY, opens the wrong-question review only outside
            // type 1, smart and checkpoint modes, and only if the type 1 cache holds questions.
            if (showType == 0) {
                if (TextUtils.isEmpty(SP_KEY)) {
                    SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 0);
                } else {
                    if (type == 1) {
                        L.t(getContext(), "您已经处于错题模式了");
                        return;
                    }
                    if (addType == 5) {
                        L.t(getContext(), "智能模式无法进入错题");
                        return;
                    }
                    if (isCheckpoint()) {
                        L.t(getContext(), "闯关模式无法进入错题");
                        return;
                    }
                    SentenceOverallWordUtil overallWordUtil = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, 1, sType, addType), SentenceOverallWordUtil.class);
                    if (overallWordUtil != null && overallWordUtil.getSentenceQuestionUtils() != null && overallWordUtil.getSentenceQuestionUtils().size() > 0) {
                        SendBroadcastUtil.sendToErrorQuestionBroadcast(getContext(), pId, qId, Utils.getQuestionName(String.valueOf
                                (pId + qId), nId));
                    } else {
                        L.t(getContext(), "还没有错题");
                    }
                }
            } else {
                EventBus.getDefault().post(FragmentToActivityMessage.getInstance(3, parentPosition));
            }
        }
    }

    /**
     * The PLAY, STOP, REDO and SURE senders all add the same pId, qId, type and pagePosition
     * extras so each child page can tell whether the event is meant for it.
     */
    private void sendPlayBroadcast() {
        if (getContext() != null) {
            Intent intent = new Intent();
            intent.setAction(PLAY);
            intent.putExtra("pId", pId);
            intent.putExtra("qId", qId);
            intent.putExtra("type", type);
            intent.putExtra("pagePosition", pagePosition);
            if (getContext() == null) {
                return;
            }
            getContext().sendBroadcast(intent);
        }
    }

    private void sendStopBroadcast() {
        if (getContext() != null) {
            Intent intent = new Intent();
            intent.putExtra("pId", pId);
            intent.putExtra("pagePosition", pagePosition);
            intent.putExtra("type", type);
            intent.putExtra("qId", qId);
            intent.setAction(STOP);
            if (getContext() == null) {
                return;
            }
            getContext().sendBroadcast(intent);
        }
    }

    private void sendRedoBroadcast() {
        if (getContext() != null) {
            Intent intent = new Intent();
            intent.putExtra("pId", pId);
            intent.putExtra("pagePosition", pagePosition);
            intent.putExtra("type", type);
            intent.putExtra("qId", qId);
            intent.setAction(REDO);
            if (getContext() == null) {
                return;
            }
            getContext().sendBroadcast(intent);
        }
    }

    private void sendSureBroadcast() {
        if (getContext() != null) {
            Intent intent = new Intent();
            intent.putExtra("pId", pId);
            intent.putExtra("pagePosition", pagePosition);
            intent.putExtra("type", type);
            intent.putExtra("qId", qId);
            intent.setAction(SURE);
            if (getContext() == null) {
                return;
            }
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Restarts the current clip: stops any clip and speech, counts the play, seeks to the clip
     * start, starts polling and animates the seek bar.
     */
    private void startMusic() {
        playPause();
        if (SyntheticAudio.createSynthesizer(getContext()).isPlaying()) {
            SyntheticAudio.createSynthesizer(getContext()).stopSpeaking();
        }
        playNum++;
        // Reads as (playNum == 2 && addType == 3) || playNum > 2: addType 3 records the question
        // id from the second play, other groups from the third.
        if (playNum == 2 && addType == 3 || playNum > 2) {
            if (sentenceQuestionUtils != null && sentenceQuestionUtils.size() > pagePosition) {
                saveQuestionId(sentenceQuestionUtils.get(pagePosition).getsId());
            }
        }
        // Media position = seek-bar start progress + start offset, the same base the polling
        // handler uses for the end.
        mediaPlayer.seekTo((int) (questionSeekBar.getMoveStartProgress() + questionSeekBar.getStartTime()));
        mediaPlayer.start();
        handler.sendEmptyMessage(1);
        final long seekEnd = questionSeekBar.getMoveEndProgress();
        final long seekStart = questionSeekBar.getMoveStartProgress();
        long dur = seekEnd - seekStart;
        questionSeekBar.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(dur, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The bar moves from start to end progress: with start 2000 and end 7000, dur is
                // 5000, and at 3000 ms left it shows 2000 + 5000 - 3000 = 4000.
                int position = (int) ((seekStart + dur) - millisUntilFinished);
                questionSeekBar.setProgress(position);
            }

            @Override
            public void onFinish() {
                questionSeekBar.setProgress((int) questionSeekBar.getMoveStartProgress());
            }
        }.start();
        sendPlayBroadcast();
    }

    /**
     * Sets the seek-bar range for the current question with up to 2 s of padding on each side; an
     * end time of -1 means the end of the media.
     */
    private void initQuestionSeekBar() {
        if (sentenceQuestionUtils == null) {
            questionSeekBar.setVisibility(View.GONE);
            return;
        }
        questionSeekBar.setVisibility(View.VISIBLE);
        int endTime = sentenceQuestionUtils.get(pagePosition).getEndTime();
        int startTime = sentenceQuestionUtils.get(pagePosition).getStartTime();
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration();
        }
        // 前后各留出 2 秒
        int maxTime = endTime + 2000;
        // The end padding is dropped when it would reach the media length.
        if (maxTime >= mediaPlayer.getDuration()) {
            maxTime = endTime;
        }
        int startProgress = 0;
        // Example: start 10000, end 15000, length 60000 gives startProgress 8000, max 17000 - 8000
        // = 9000, clip progress 2000 to 7000 and offset 8000. With start 1500 there is no start
        // padding, so startProgress is 0.
        if (startTime > 2000) {
            startProgress = startTime - 2000;
        }
        questionSeekBar.setMax(maxTime - startProgress);
        questionSeekBar.setStartProgressAndEndProgress(startProgress == 0 ? startTime : 2000L, endTime - startProgress,
                startProgress);
        questionSeekBar.setProgress(startTime - startProgress);
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceEnChildFragment.PLAY_MUSIC");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceEnChildFragment.PLAY_WORD");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceEnChildFragment.REMOVE_CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION");
        // From Android 13 the receiver is registered not exported, so it only gets broadcasts sent
        // from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, intentFilter);
        }
    }

    /**
     * Smart mode reloads the answers because each question may use a different answer set; the set
     * button's background shows the mode.
     */
    private void initModel(int position) {
        difficultModel = getDifficultModel(position);
        if (addType == 5 && positionBaseAdapter != null) {
            initAnswer();
        }
        if (difficultModel) {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sentence_set_diff_open));
        } else {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sentence_set_diff_close));
        }
    }

    /**
     * Smart mode uses the difficult set when a question's difficulty is at or below the user
     * capacity. Otherwise the stored choice (1 = difficult) applies, addType 2 always uses
     * difficult, and checkpoint mode uses difficult only when clearanceNum is above 1.
     */
    private boolean getDifficultModel(int position) {
        if (addType == 5) {
            return sentenceQuestionUtils.get(position).getDiff() <= sentenceOverallWordUtil.getUserCapacity();
        } else {
            boolean b = SharedPreferencesUtil.getQuestionModel(getContext(), uId, pId, qId) == 1;
            if (addType == 2) {
                b = true;
            }
            if (isCheckpoint()) {
                if (clearanceNum > 1) {
                    b = true;
                } else {
                    b = false;
                }
            }
            return b;
        }
    }

    /**
     * Refreshes the sure icon, then builds the markers from the group-exam table or from the
     * answers, depending on the application flag.
     */
    private void initAnswer() {
        initSureBg();
        MusicApplication application = MusicApplication.the();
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
        // Reads pagePosition from the list, so the list must be loaded and the page index in
        // range.
        isSubmit = initSubmitAndRight(sentenceQuestionUtils.get(pagePosition))[0];
        if (isSubmit) {
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_redo));
        } else {
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sure));
        }
    }

    /**
     * Builds one marker per question from the active answer set and hands the list to the
     * side-list adapter.
     */
    private void initPositions() {
        positions = new ArrayList<>();
        for (SentenceQuestionUtil sentenceQuestionUtil : sentenceQuestionUtils) {
            boolean isSubmit, isRight;
            boolean[] booleans = initSubmitAndRight(sentenceQuestionUtil);
            isSubmit = booleans[0];
            isRight = booleans[1];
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
     * Returns {submitted, right} from whichever answer set applies; in smart mode the set is
     * chosen per question rather than from the fragment-wide mode.
     */
    private boolean[] initSubmitAndRight(SentenceQuestionUtil sentenceQuestionUtil) {
        boolean[] submitAndRight = new boolean[2];
        boolean isSubmit, isRight;
        boolean difficultModel = this.difficultModel;
        if (addType == 5) {
            difficultModel = sentenceQuestionUtil.getDiff() <= sentenceOverallWordUtil.getUserCapacity();
        }
        if (difficultModel) {
            isSubmit = sentenceQuestionUtil.isSubmit2();
            isRight = sentenceQuestionUtil.isRight2();
        } else {
            isSubmit = sentenceQuestionUtil.getSubmit();
            isRight = sentenceQuestionUtil.isRight1();
        }
        submitAndRight[0] = isSubmit;
        submitAndRight[1] = isRight;
        return submitAndRight;
    }

    /**
     * Cached from the application in initAnswer; when false, sendGroupExamChangeBroadcast does
     * nothing.
     */
    private boolean isGroupExam;

    /**
     * Marker 1 for questions whose tId has a group-exam row for this mId, pId and qId, 0
     * otherwise; each question is checked against every row.
     */
    private void initPositions2() {
        positions = new ArrayList<>();
        List<GroupExamBean> groupExams = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId);
        for (SentenceQuestionUtil sentenceQuestionUtil : sentenceQuestionUtils) {
            boolean isGroupExam = false;
            for (GroupExamBean groupExamBean : groupExams) {
                if (groupExamBean.getTId().equals(sentenceQuestionUtil.gettId())) {
                    isGroupExam = true;
                    break;
                }
            }
            if (isGroupExam) {
                positions.add(1);
            } else {
                positions.add(0);
            }
        }
        positionBaseAdapter.setGroupExam(isGroupExam);
        positionBaseAdapter.setPositions(positions);
    }


    /**
     * Saves the group first, then builds the score card from the current question list.
     */
    private void initScoreCardEntity() {
        saveData();
        initScoreCardDialog(ScoreValueUtil.getInstance(getContext()).getScoreCardEntity(pId, qId, mId, sentenceQuestionUtils, nId));
    }

    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntities) {
        // Any previous score card is closed and replaced, so the card always reflects the latest
        // answers.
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
        // Returning to this screen, e.g. from the score screen, allows the last-page swipe to act
        // again.
        canJumpPage = true;
    }

    /**
     * Tells the activity whether the current question is marked in the group-exam table.
     */
    private void sendGroupExamChangeBroadcast() {
        if (!isGroupExam) {
            return;
        }
        GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId,
                sentenceQuestionUtils.get(pagePosition).gettId());
        if (groupExamBean == null) {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, false);
        } else {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, true);
        }
    }

    /**
     * Checkpoint rules apply only to addType 3 or 4 in type 0.
     */
    private boolean isCheckpoint() {
        return (addType == 3 || addType == 4) && type == 0;
    }

    /**
     * Grades the whole group for checkpoint flow; the first unanswered question stops the scan and
     * the pager jumps there, except in addType 3 where a server-submitted question counts as
     * right.
     */
    private void checkDataSubmit() {
        boolean isCheckpointOk = true;
        boolean isSubmit;
        boolean isRight;
        int right = 0;
        int errPosition = -1;
        int position = 0;
        for (int i = 0; i < sentenceQuestionUtils.size(); i++) {
            boolean[] booleans = initSubmitAndRight(sentenceQuestionUtils.get(i));
            isSubmit = booleans[0];
            isRight = booleans[1];
            if (!isSubmit) {
                if (addType == 3 && isSubmitQuestion(i)) {
                    right++;
                } else {
                    isCheckpointOk = false;
                    position = i;
                    break;
                }
            } else if (!isRight) {
                // errorStartPosition keeps a range already set; errPosition is this scan's first
                // wrong page, and errorEndPosition tracks the last wrong page unless a redo walk
                // is running.
                if (errorStartPosition == -1) {
                    errorStartPosition = i;
                }
                if (errPosition == -1) {
                    errPosition = i;
                }
                if (!isInitiative) {
                    errorEndPosition = i;
                }
            } else {
                right++;
            }
        }
        if (isInitiative) {
            // During a redo walk, reaching the range end, having no end or being on the last page
            // ends the walk, clears the range and grades again; the second call runs with
            // isInitiative false, so it does not recurse further.
            if (errorEndPosition == pagePosition || errorEndPosition == -1 || pagePosition == sentenceQuestionUtils.size() - 1) {
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            } else {
                viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                redoQuestion(errorStartPosition);
            }
        } else {
            if (isCheckpointOk) {
                // Pass mark in whole percent with integer division: 7 right of 10 gives 70,
                // failing addType 3 (80) and passing addType 4 (60).
                int percentage = addType == 3 ? 80 : 60;
                if (right == 0 || ((right * 100 / sentenceQuestionUtils.size()) < percentage)) {
                    // After the first failure tip, a failed grading on a page that is neither the
                    // last wrong one nor the last page moves to the next wrong page and redoes it;
                    // otherwise it broadcasts result 4 and remembers the first wrong page.
                    if (!isErrorTip && pagePosition != errorEndPosition && pagePosition != sentenceQuestionUtils.size() - 1) {
                        viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                        viewPager.post(() -> sendRedoBroadcast());
                    } else {
                        errorStartPosition = errPosition;
                        isErrorTip = false;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
                    }
                } else {
                    // A pass broadcasts 0 with no wrong answers, or 2 after storing the first
                    // wrong page.
                    if (errPosition == -1) {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                    } else {
                        errorStartPosition = errPosition;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                    }
                }
            } else {
                // Shows the first unanswered question.
                viewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * Posts the REDO broadcast to the main-thread queue so it goes out after the current
     * page-change call has returned.
     */
    private void redoQuestion(int position) {
        viewPager.post(() -> sendRedoBroadcast());
    }

    /**
     * Finds the first submitted wrong question after the given index and also stores it as
     * errorStartPosition; with none, the index comes back unchanged, e.g. from 2 with wrong
     * answers at 4 and 7 it returns 4.
     */
    private int getNextErrorPosition(int position) {
        for (int i = position + 1; i < sentenceQuestionUtils.size(); i++) {
            boolean[] booleans = initSubmitAndRight(sentenceQuestionUtils.get(i));
            boolean isSubmit = booleans[0];
            boolean isRight = booleans[1];
            if (isSubmit && !isRight) {
                errorStartPosition = i;
                return i;
            }
        }
        return position;
    }

    /**
     * Outside checkpoint mode sliding is always free; inside it, only groups before the last
     * reached checkpoint are free, e.g. with checkpointNum 3, parentPosition 1 passes and 2 does
     * not.
     */
    private boolean canSlide() {
        return parentPosition < checkpointNum - 1 || !isCheckpoint();
    }

    private void saveCapacity(String sId, int diff) {
        // Capacity is reported only while QuestionGroupsDataHelper allows it, keyed by pId + qId +
        // question id.
        if (QuestionGroupsDataHelper.canAddUserCapacity) {
            String str = pId + qId + sId;
            QuestionGroupsDataHelper.submitCapacity(getContext(), str, diff, addType);
        }
    }

    /**
     * 保存题目 id
     */
    private void saveQuestionId(String sId) {
        // The key joins the group ids with the question id, so the same question id in another
        // group is stored separately.
        String str = pId + qId + sId;
        QuestionGroupsDataHelper.setQuestionId(getContext(), str);
    }

    /**
     * 获取key
     */
    private String getSubmitType(int position) {
        // The key is mId + getLIdType() + the question's tId, so it depends on the current
        // difficulty; it is empty before the list loads.
        String submitType = "";
        if (sentenceQuestionUtils != null) {
            submitType = mId + getLIdType() + sentenceQuestionUtils.get(position).gettId();
        }
        return submitType;
    }

    /**
     * 请求得到单个题型的分值
     */
    private void getQuestionScore() {
        // Both outcomes continue to the submission request; on error questionScore keeps its
        // default of 0.
        OkhttpUtil.getQuestionScore(pId + qId, new InterfaceUtil.QuestionScoreListener() {
            @Override
            public void onError(String msg) {
                getUserSubmitQuestion();
            }

            @Override
            public void onSuccess(double score) {
                questionScore = score;
                getUserSubmitQuestion();
            }
        });
    }

    /**
     * 判断是否提交过
     */
    private boolean isSubmitQuestion(int position) {
        // Asks the score helper whether the server list holds this question's key, passing the
        // model score for the question's own difficulty.
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(userSubmitList, getSubmitType(position),
                ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, getDifficultModel(position)), addType);
    }
}
