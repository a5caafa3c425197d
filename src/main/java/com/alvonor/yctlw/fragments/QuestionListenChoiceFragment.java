/*
 * Runs one group of listening multiple-choice questions, one question per page of a ViewPager,
 * while a MediaPlayer passed in by the caller plays the group's audio. Loading runs in a fixed
 * order: onCreateView, then getUserSubmitQuestion, then checkLrc, which may wait for a lyrics
 * download, then initData, which reads the saved JSON or fetches questions through
 * OkhttpQuestionUtil, then initFragment, which builds the pages and starts playback. Each
 * QuestionUtils holds two separate sets of answer, submit, right and score fields plus two saved
 * page positions, and the isTest flag decides which set every accessor reads or writes. The child
 * pages are driven through broadcasts: STOP, SURE, REDO and SUBMIT_ALL are sent out, and
 * myReceiver handles answer results, clip playback, checkpoint redo and end-of-track events. The
 * positions list, the errorStart/errorEnd indexes and isInitiative are shared state between the
 * receiver, checkDataSubmit and the page listener.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.RecommendQuestionEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.https.GetRatesHttps;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToActivityMessage;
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
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Also listens for lyrics download results, for view clicks and for the per-question rate results
 * fetched by GetRatesHttps.
 */
public class QuestionListenChoiceFragment extends BaseFragment implements DownLoaderLrcUtil.DownLoaderListener,
        View.OnClickListener, InterfaceUtil.OnRateListener {

    /**
     * Actions of the broadcasts this fragment sends to its pages. Every intent it sends carries
     * pId, qId and type, so a receiver can tell which group it belongs to, and all except
     * SUBMIT_ALL also carry pagePosition.
     */
    public static final String STOP = "com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.STOP";
    public static final String SURE = "com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.SURE";
    public static final String REDO = "com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.REDO";
    public static final String PLAY = "com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.PLAY";
    public static final String SUBMIT_ALL = "com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.SUBMIT_ALL";
    private ViewPagerSlide viewPager;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView endTimeTv;
    private TextView startTimeTv;
    private TextView errorQuestion;
    private Button playStateBt;
    private TextView musicDownTimeTv;
    /**
     * Playback position saved when the first clip request arrives, so startMusic can return the
     * main track to where it was before clip playback began.
     */
    private int musicTime;
    private LrcBean englishWordLrcBean;
    private TextView explainTv;
    private DragFloatActionButton mart;
    private QuestionGroupsPositionBaseAdapter positionBaseAdapter;
    private ListView listView;
    private String musicTitle;
    private String enUrl;
    private RecommendQuestionEntity questionEntity;
    private int pagePosition;
    private int parentPosition;
    /**
     * endTime and startTime bound the clip being played, in milliseconds. An endTime of 0 means no
     * clip window is active, and the handler then never loops.
     */
    private int endTime;
    private int startTime;
    /**
     * True while clips from a PLAY_QUESTION request are playing. It is cleared by a seek-bar drag,
     * by startMusic and by entering test mode.
     */
    private boolean playOption;
    /**
     * Test-mode countdowns, which run in a chain. Timer 1 is the 10 s wait before playback, timer
     * 3 lasts one track length, and timer 2 is the 20 s answering window that ends in submitView.
     */
    private CountDownTimer countDownTimer1;
    private CountDownTimer countDownTimer2;
    private CountDownTimer countDownTimer3;
    /**
     * Selects which of the two answer sets in each QuestionUtils every accessor below uses. It
     * also selects which saved page position is used.
     */
    private boolean isTest;
    private String mId;
    private ImageView play;
    private RelativeLayout sure;
    private TextView set;
    private ImageView questionState;
    private DownLoaderLrcUtil downLoaderLrcUtil;
    private int type;
    private String pId;
    private String qId;
    private String[] lIds;
    private int sType;
    /**
     * isDragPage and isLastPage together detect the user dragging past the last page. canJumpPage
     * stops that jump from firing again until onResume.
     */
    private boolean isDragPage;
    private boolean isLastPage;
    private boolean canJumpPage = true;
    private ScoreCardDialog scoreCardDialog;
    private GetRatesHttps getRatesHttps;
    /**
     * Set by a checkpoint redo request. While it is true, checkDataSubmit steps through the
     * wrongly answered questions one by one instead of reporting a result.
     */
    private boolean isInitiative;
    private int model;
    private List<QuestionUtils> questionUtils;
    /**
     * One entry per question for the position list adapter: 0 means submitted and right, 1 means
     * submitted and wrong, -1 means not submitted.
     */
    private List<Integer> positions;
    private int addType;
    private String nId;
    private String uId;
    /**
     * isErrorTip makes the first failing checkpoint result be reported straight away. After that
     * first report, further failures step through the wrong answers instead.
     */
    private boolean isErrorTip = true;
    /**
     * errorEndPosition is the last wrong answer found outside redo walking, and errorStartPosition
     * is the wrong answer where the next redo walk starts. The value -1 means none.
     */
    private int errorEndPosition = -1;
    private int errorStartPosition = -1;
    /**
     * Message 1 is a polling loop that runs every 100 ms while the player is playing. It moves the
     * seek bar and time label and enforces the clip window.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && mediaPlayer != null) {
                handler.removeMessages(1);
                if (mediaPlayer.isPlaying()) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    startTimeTv.setText(Utils.playTime(mediaPlayer.getCurrentPosition(), 1));
                    if (playOption) {
                        // When a clip passes its end, initPlayOption moves on to the next entry in
                        // times. For example, with two times the first end seeks to the second
                        // start, and the second end returns 0, which pauses playback.
                        if (endTime != 0&&mediaPlayer.getCurrentPosition()>=endTime) {
                            int time = initPlayOption();
                            if (time == 0) {
                                pauseMusic();
                                // Returning here without rescheduling stops the loop. Something
                                // must call sendEmptyMessage(1) again to restart it.
                                removeMessages(1);
                                return;
                            } else {
                                mediaPlayer.seekTo(startTime);
                            }

                        }
                    }
                    // The loop is rescheduled only while playing, so a pause stops it. startMusic,
                    // initFragment and the clip handlers restart it explicitly.
                    handler.sendEmptyMessageDelayed(1, 100);
                }

            }
        }
    };
    private OkhttpQuestionUtil okhttpQuestionUtil;
    private String KEY;
    /**
     * questionType becomes "0" or "12" in onCreateView and is passed to OkhttpQuestionUtil when
     * questions must be fetched.
     */
    private String SP_KEY;
    private String questionType;
    private LoadingDialog dialog;
    /**
     * Read from SharedPreferences only in checkpoint mode. It is compared with parentPosition in
     * canSlide.
     */
    private int checkpointNum;
    /**
     * times holds the clip start stamps received with PLAY_QUESTION, and optionPosition is the
     * index of the next one initPlayOption will use.
     */
    private List<String> times;
    private int optionPosition;
    /**
     * Cached submit state of the current page, refreshed by initSureBg. The sure button uses it to
     * choose between SURE and REDO.
     */
    private boolean isSubmit;
    private MessageDialog errorTipDialog;
    private int showType = 0;
    /**
     * Earlier submissions returned by the server. They are fetched only when type is 0, otherwise
     * this stays null, and they are read by isSubmitQuestion.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;
    private UserEntity userEntity;
    private int diff;
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result of an answer on one page. It is applied only when pId, qId, type and page
            // position all match this fragment, so the fragments of other groups ignore it.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceFillChildFragment.REMOVE_CHECK_ANSWER")) {
                int type = intent.getIntExtra("type", 0);
                int pagerPosition = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(QuestionListenChoiceFragment.this.pId) &&
                        QuestionListenChoiceFragment.this.qId.equals(qId) &&
                        QuestionListenChoiceFragment.this.type == type && pagerPosition == pagePosition) {
                    // The new state is written to positions, shown in the list, persisted and
                    // announced before the follow-up step. This lets checkDataSubmit and the score
                    // listeners see the answer just given.
                    boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                    boolean isRight = intent.getBooleanExtra("isRight", false);
                    if (isSubmit) {
                        if (isRight) {
                            positions.set(pagerPosition, 0);
                        } else {
                            positions.set(pagerPosition, 1);
                        }
                    } else {
                        positions.set(pagerPosition, -1);
                    }
                    positionBaseAdapter.setPositions(positions);
                    initSureBg();
                    saveData();
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), QuestionListenChoiceFragment.this.pId + QuestionListenChoiceFragment.this.qId, QuestionListenChoiceFragment.this.type);
                    // A right answer moves straight on. A wrong one first shows a dialog that has
                    // no cancel button and cannot be closed by touching outside, so
                    // checkDataSubmit runs only after the user confirms.
                    if (isSubmit) {
                        if (isRight) {

                            checkDataSubmit();
                        } else {
                            // The dialog is created lazily once and then reused for every later
                            // wrong answer.
                            if (errorTipDialog == null) {
                                errorTipDialog = new MessageDialog(getActivity(), "好可惜,选错了", 1);
                                errorTipDialog.setCancelVisibility(View.GONE);
                                errorTipDialog.setTouchOutside(false);
                                errorTipDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                    @Override
                                    public void onSureClick() {
                                        checkDataSubmit();
                                    }

                                    @Override
                                    public void onCancelClick(int type) {

                                    }
                                });
                            }

                            errorTipDialog.show();

                        }
                    }
                }

            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.PLAY_QUESTION")) {
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(QuestionListenChoiceFragment.this.pId) &&
                        QuestionListenChoiceFragment.this.qId.equals(qId) &&
                        QuestionListenChoiceFragment.this.type == type) {
                    times = intent.getStringArrayListExtra("times");
                    optionPosition = 0;
                    int time = initPlayOption();
                    if (time != 0) {
                        // musicTime is saved only when no clip is already playing. A second
                        // request made during a clip therefore keeps the original return point.
                        if (!playOption) {
                            musicTime = mediaPlayer.getCurrentPosition();
                        }
                        playOption = true;
                        mediaPlayer.seekTo(startTime);
                        mediaPlayer.start();
                        handler.sendEmptyMessage(1);
                    }
                }
            }else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                int redoType = intent.getIntExtra("redoType", 0);
                // redoType 0 starts stepping through the wrong answers, beginning at
                // errorStartPosition.
                if (redoType == 0) {
                    if (pId.equals(QuestionListenChoiceFragment.this.pId) &&
                            QuestionListenChoiceFragment.this.qId.equals(qId)) {
                        isInitiative = true;
                        // Moving to a different page makes onPageSelected update the slide lock.
                        // Staying on the same page fires no page event, so the lock is updated
                        // here directly.
                        if (errorStartPosition != pagePosition) {
                            viewPager.setCurrentItem(errorStartPosition);
                        } else {
                            Utils.setViewPagerSlide(viewPager, addType,
                                    getSubmit(questionUtils.get(pagePosition)), isInitiative);
                        }
                        // Posted to the pager so the REDO broadcast carries the pagePosition set
                        // by the page change, and reaches the page that is now showing.
                        viewPager.post(() -> {
                            sendRedoBroadcast();
                        });
                    }
                } else if (questionEntity != null && pId.equals(QuestionListenChoiceFragment.this.pId) &&
                        QuestionListenChoiceFragment.this.qId.equals(qId)) {
                    // Any other redoType, once the questions are loaded, wipes every answer in the
                    // current mode and restarts from page 0. The answer state is rebuilt after the
                    // pager has moved.
                    clearAllQuestion();
                    viewPager.setCurrentItem(0);
                    viewPager.post(() -> {
                        initAnswer();
                        SendBroadcastUtil.sendQuestionTestBroadcast(getContext());
                    });
                }
            }else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION")){
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(QuestionListenChoiceFragment.this.pId) &&
                        QuestionListenChoiceFragment.this.qId.equals(qId)) {
                    // At the end of the track, the player is rewound, the pages are told playback
                    // stopped and the play button is reset. Nothing happens before a player is
                    // set.
                    if(mediaPlayer!=null){
                        mediaPlayer.seekTo(0);
                        sendStopBroadcast();
                        initPlayText();
                    }
                }
            }
        }
    };

    /**
     * Values are assigned straight to the fields. This fragment pauses and seeks the shared player
     * but never releases it. In this overload showType and diff stay 0.
     */
    public static QuestionListenChoiceFragment newInstance(int parentPosition, String SP_KEY,
                                                           String KEY, MediaPlayer mediaPlayer,
                                                           String mTitle, String nId, int type,
                                                           String uId, String pId, String qId,
                                                           String[] lIds, int sType, int model,
                                                           int addType, String enUrl) {
        QuestionListenChoiceFragment fragment = new QuestionListenChoiceFragment();
        fragment.mediaPlayer = mediaPlayer;
        fragment.musicTitle = mTitle;
        fragment.mId = nId;
        fragment.type = type;
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.model = model;
        fragment.addType = addType;
        fragment.enUrl = enUrl;
        fragment.parentPosition = parentPosition;
        fragment.SP_KEY = SP_KEY;
        fragment.KEY = KEY;
        return fragment;
    }
    /**
     * Adds showType, which switches the explain and error buttons to EventBus messages, and diff,
     * which is passed to every child page.
     */
    public static QuestionListenChoiceFragment newInstance(int parentPosition, String SP_KEY,
                                                           String KEY, MediaPlayer mediaPlayer,
                                                           String mTitle, String nId, int type,
                                                           String uId, String pId, String qId,
                                                           String[] lIds, int sType, int model,
                                                           int addType, String enUrl,int showType,int diff) {
        QuestionListenChoiceFragment fragment = new QuestionListenChoiceFragment();
        fragment.mediaPlayer = mediaPlayer;
        fragment.musicTitle = mTitle;
        fragment.mId = nId;
        fragment.type = type;
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.model = model;
        fragment.addType = addType;
        fragment.enUrl = enUrl;
        fragment.parentPosition = parentPosition;
        fragment.SP_KEY = SP_KEY;
        fragment.KEY = KEY;
        fragment.showType = showType;
        fragment.diff = diff;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_listen_choice, container, false);
        // The receiver is registered before the empty-pId early return, so onDestroyView's
        // unregister always has a matching registration.
        registerMyReceiver();
        // With no pId the bare layout is shown and nothing is loaded.
        if (TextUtils.isEmpty(pId)) return view;
        userEntity = Utils.getApplicationUserEntity();
        initView(view);
        initLoadingDialog();
        downLoaderLrcUtil = new DownLoaderLrcUtil();
        downLoaderLrcUtil.setDownLoaderListener(this);
        getRatesHttps = new GetRatesHttps();
        getRatesHttps.setOnRateListener(this);
        nId = "0";
        // The checkpoint count is stored under a key built from KEY, mId, uId and addType, joined
        // by underscores.
        if (isCheckpoint()) {
            checkpointNum = SharedPreferencesUtil.getInt(getContext(),
                    SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType);
        }
        if ("0301".equals(String.valueOf(pId + qId))) {
            questionType = "0";
        } else {
            questionType = "12";
        }
        // Starts the loading chain. The loading dialog shown by initLoadingDialog is dismissed by
        // the callbacks at the end of this chain.
        getUserSubmitQuestion();
        return view;
    }

    private void getUserSubmitQuestion() {
        // Only type 0 needs earlier server submissions. Other types go directly to the lyrics
        // step.
        if (type == 0) {
            OkhttpUtil.getUserSubmitQuestion(mId, pId + qId, addType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // After a network error the chain stops here: the dialog is closed and no
                    // questions are loaded.
                    dialog.dismiss();
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String s, int id) {
                    RequestResult<UserSubmitGson> requestResult = new Gson().fromJson(s, new TypeToken<RequestResult<UserSubmitGson>>() {
                    }.getType());
                    dialog.dismiss();
                    // A ret of "0" carries the submission list, and "2000" triggers repeatLogin.
                    // Any other value only shows the error toast and loads nothing.
                    if ("0".equals(requestResult.ret)) {
                        userSubmitList = requestResult.data.getList();
                        checkLrc();
                    } else if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            checkLrc();
        }
    }

    private void initView(View view) {
        seekBar = (SeekBar) view.findViewById(R.id.music_seek);
        endTimeTv = (TextView) view.findViewById(R.id.music_end_time);
        startTimeTv = (TextView) view.findViewById(R.id.music_start_time);
        musicDownTimeTv = (TextView) view.findViewById(R.id.music_down_time);
        viewPager = (ViewPagerSlide) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = (ListView) view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        play = (ImageView) view.findViewById(R.id.recommend_play_word);
        sure = (RelativeLayout) view.findViewById(R.id.recommend_sure);
        set = (TextView) view.findViewById(R.id.recommend_set);
        mart = (DragFloatActionButton) view.findViewById(R.id.recommend_mart);
        explainTv = (TextView) view.findViewById(R.id.recommend_explain);
        errorQuestion = (TextView) view.findViewById(R.id.recommend_error_question);
        questionState = (ImageView) view.findViewById(R.id.recommend_question_state);
        playStateBt = (Button) view.findViewById(R.id.music_play_state_bt);


        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        mart.setOnClickListener(this);
        explainTv.setOnClickListener(this);
        errorQuestion.setOnClickListener(this);
        playStateBt.setOnClickListener(this);
        // Taps on the index list move the pager. A tap on the current page is ignored.
        listView.setOnItemClickListener((parent, convertView, position, id) -> {
            if (position == pagePosition) return;
            // For addType 3 a question can be opened only if it is submitted, if the previous one
            // is submitted, or if the server lists it as submitted. For example, with questions 0
            // and 1 submitted, a tap on 2 is allowed and a tap on 3 is refused. Question 0 opens
            // only when it is itself submitted.
            if (addType == 3) {
                if (!getSubmit(questionUtils.get(position))
                        && (position == 0 || !getSubmit(questionUtils.get(position - 1)))
                        && !isSubmitQuestion(position)) {
                    return;
                }
            }
            viewPager.setCurrentItem(position);
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A manual seek ends clip playback, so the polling loop stops jumping back to a
                // clip start.
                mediaPlayer.seekTo(seekBar.getProgress());
                playOption = false;
                startTime = 0;
                endTime = 0;

            }
        });

        // With no SP_KEY the two buttons act as previous-class and next-class controls. onClick
        // follows the same SP_KEY test.
        if (TextUtils.isEmpty(SP_KEY)) {
            errorQuestion.setText(getText(R.string.last_class));
            explainTv.setText(getText(R.string.next_class));
        }else {
            errorQuestion.setText(getText(R.string.error_question1));
            explainTv.setText(getText(R.string.explain));
        }

    }

    private void initLoadingDialog() {
        // The dialog cannot be cancelled, so the user waits until loading ends in a dismiss call
        // from a success or error path.
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    private void checkLrc() {
        // Without a lyrics URL, englishWordLrcBean stays null and the questions load directly.
        if (TextUtils.isEmpty(enUrl)) {
            initData();
            return;
        }
        // A result of -1 from checkLrcDown leads to parsing the local .lrc file. Whether a
        // matching .tmp file exists is passed to the parser as a flag. Any other result downloads
        // the file, and onComplete or onError then continue with initData.
        if (LrcParser.checkLrcDown(musicTitle, mId) == -1) {
            String mPath = MusicUtil.getUserDir() + "lrc/" + musicTitle +
                    LrcParser.getLrcTypeName(2) + mId + ".lrc";
            File fail = new File(mPath + ".tmp");
            englishWordLrcBean = LrcParser.parserLrcFromFile(mPath, fail.exists(), "choice");
            initData();
        } else {
            downLoaderLrcUtil.downLrcFile(LrcParser.getLrcDir(),
                    LrcParser.getLrcName(musicTitle, mId, 2), enUrl);
        }
    }

    private void initData() {
        // Saved question data is looked up by pId, qId, mId, uId, type, sType and addType. The
        // same key set is used by saveData.
        String data = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType);
        questionEntity = GsonUtils.stringToBean(data, RecommendQuestionEntity.class);
        // With no saved entity or unparsable JSON, the questions are fetched from the network.
        if (questionEntity == null) {
            initQuestionData();
        } else {
            initFragment();
        }
    }


    private void initQuestionData() {
        // The network helper is created once and reused when this method runs again.
        if (okhttpQuestionUtil == null) {
            okhttpQuestionUtil = new OkhttpQuestionUtil(mId, questionType);
            okhttpQuestionUtil.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {
                @Override
                public void onSuccess(List<QuestionUtils> questionUtilsList, String questionType) {
                    // An empty or null result builds no pages, but the loading dialog is still
                    // dismissed.
                    if (questionUtilsList != null && questionUtilsList.size() > 0) {
                        questionEntity = new RecommendQuestionEntity();
                        questionEntity.setQuestionUtils(questionUtilsList);
                        initFragment();
                    }
                    dialog.dismiss();
                }

                @Override
                public void onError(String message) {
                    // The "2000" message leads to repeatLogin. Every other error closes the dialog
                    // and shows a generic error toast.
                    if ("2000".equals(message)) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        repeatLogin();
                    } else {
                        dialog.dismiss();
                        L.t(getContext(), getActivity().getResources().getString(R.string.error));
                    }
                }
            });
        }
        okhttpQuestionUtil.postOkhttpQuestion();
    }

    private void initFragment() {
        // Every page, accessor and position list below works on this same list object held by
        // questionEntity, so answer changes made here are saved with the entity.
        questionUtils = questionEntity.getQuestionUtils();
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Each page receives the shared player, its QuestionUtils and the user's capacity
                // value: capacity_jp when MusicApplication.isJapan is set, capacity otherwise, and
                // 0 without a user.
                return QuestionListenChoiceChildFragment.getInstance(position, type,
                        uId, musicTitle, mediaPlayer, questionUtils.get(position), mId, pId, qId, lIds, sType,
                        addType, userEntity == null ? 0 : (MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity),
                        showType,diff);
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {

            }

            @Override
            public int getCount() {
                return questionUtils.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires when the user keeps dragging at the last page, where the offset stays 0.
                // For type 0 it pauses playback, submits the score and opens the single score
                // screen. canJumpPage prevents a second launch until onResume.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    canJumpPage = false;
                    initScoreCardEntity();
                    scoreCardDialog.submitScore(true);
                    StartIntentConfig.startToSingleScoreActivity(getActivity(), String.valueOf(mId),
                            getLIdType(), 0,addType);
                }
            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position;
                // The slide lock is recomputed for the new page from both the local submit flag
                // and the server submission list.
                Utils.setViewPagerSlide(viewPager, addType, (getSubmit(questionUtils.get(pagePosition)) ||
                        isSubmitQuestion(pagePosition)), isInitiative);
                // The page is saved in the slot of the current mode, so normal and test mode each
                // reopen on their own page.
                setPagerPosition(position);
                positionBaseAdapter.setSelectPosition(position);
                // Keeps the selected index visible with up to two entries above it. For example,
                // page 5 scrolls the list to entry 3, and pages 0 to 2 scroll it to the top.
                if (position > 2) {
                    listView.setSelection(position - 2);
                } else {
                    listView.setSelection(0);
                }
                initSureBg();
                isLastPage = position == questionUtils.size() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        pagePosition = getPagerPosition();
        // The adapter must exist before initAnswer, because initPositions calls setPositions on
        // it. The positions passed here may still be unset on a first load.
        positionBaseAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), positions, pagePosition);
        listView.setAdapter(positionBaseAdapter);
        initAnswer();
        // setCurrentItem to the page already shown fires no onPageSelected. So when the saved page
        // is 0, the pager's starting page, or is already current, the slide lock and isLastPage
        // are set here instead.
        if (pagePosition == 0 || viewPager.getCurrentItem() == pagePosition) {
            isLastPage = pagePosition == questionUtils.size() - 1;
            Utils.setViewPagerSlide(viewPager, addType,
                    (getSubmit(questionUtils.get(pagePosition)) ||
                            isSubmitQuestion(pagePosition)), isInitiative);
        }
        viewPager.setCurrentItem(pagePosition);
        // The seek bar range is the track length in milliseconds, matching the positions the
        // handler writes into it.
        seekBar.setMax(mediaPlayer.getDuration());
        endTimeTv.setText(Utils.playTime(mediaPlayer.getDuration(), 1));
        // Rates are requested under pId, qId and the first lIds entry. onSuccess applies them when
        // they arrive.
        getRatesHttps.getRates(mId, pId + qId + lIds[0]);
        // Playback always restarts from the beginning when the pages are built, and the polling
        // loop is started with it.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        handler.sendEmptyMessage(1);
        initPlayText();
        musicDownTimeTv.setText("播放音频中");
        canSlide();
        // Moves the pager to the first unanswered question, or reports the result if everything is
        // already answered.
        checkDataSubmit();

        dialog.dismiss();
    }

    private String getType() {
        return isTest ? pId + qId + lIds[1] : pId + qId + lIds[0];
    }

    private void initAnswer() {
        // Checkpoint mode always uses the normal answer set. For addType 5, test mode is forced
        // when half the capacity exceeds classCapacity; for example, capacity 10 and classCapacity
        // 4 give 5.0 > 4. Otherwise the per-user preference decides.
        if (isCheckpoint()) {
            isTest = false;
        } else {
            if (userEntity != null) {
                if (addType == 5 && ((MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity) / 2.0 > QuestionGroupsDataHelper.classCapacity)) {
                    isTest = true;
                } else {
                    isTest = SharedPreferencesUtil.getQuestionTestModel(getContext(), uId);
                }
            } else {
                isTest = SharedPreferencesUtil.getQuestionTestModel(getContext(), uId);
            }
        }
        // Stored on the entity so the persisted JSON records which mode was active.
        questionEntity.setTest(isTest);
        if (isCheckpoint()) {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.menu_bg));
            set.setText("闯关");
        } else {
            if (isTest) {
                set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.test_lv));
            } else {
                set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.test_hui));
            }
        }

        // Leaving test mode stops any running countdown chain.
        if (!isTest) {
            if (countDownTimer1 != null) {
                countDownTimer1.cancel();
            }
            if (countDownTimer2 != null) {
                countDownTimer2.cancel();
            }
            if (countDownTimer3 != null) {
                countDownTimer3.cancel();
            }
        }

        // These three calls must come after isTest is final. They read the answer set of the mode
        // just chosen.
        initTestView();
        initSureBg();
        initPositions();
    }

    private void initTestView() {
        // In test mode the seek bar is hidden and the countdown text is shown in its place, so the
        // user cannot seek.
        if (isTest) {
            seekBar.setVisibility(View.GONE);
            musicDownTimeTv.setVisibility(View.VISIBLE);
        } else {
            musicDownTimeTv.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    private void initSureBg() {
        // Besides choosing the icon, this caches isSubmit, which the sure button reads in onClick.
        isSubmit = getSubmit(questionUtils.get(pagePosition));
        if (isSubmit) {
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_redo));
        } else {
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sure));
        }
    }

    private void initPositions() {
        // A new list is built from the current mode's flags, so it must be rebuilt whenever isTest
        // or the answers change wholesale.
        positions = new ArrayList<>();
        for (QuestionUtils qu : questionUtils) {
            boolean isSubmit = getSubmit(qu);
            boolean isRight = getQuestionRight(qu);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the polling loop and the countdowns so that no later callback touches views that
        // are gone.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer1 != null) {
            countDownTimer1.cancel();
        }
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        if (countDownTimer3 != null) {
            countDownTimer3.cancel();
        }
        getActivity().unregisterReceiver(myReceiver);
        // For type 0, leaving submits the score and resets the saved test-mode preference to
        // false, so the next visit starts in normal mode unless initAnswer forces test mode.
        if (type == 0) {
            if (questionUtils != null && questionUtils.size() > 0) {
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
            SharedPreferencesUtil.setQuestionTestModel(getContext(), uId, false);
        }
        saveData();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (type == 0) {
            saveData();
        }
    }

    /**
     * Only type 0 data is written back, and only after questions have been loaded.
     */
    private void saveData() {
        if (type == 0 && questionEntity != null) {
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, GsonUtils.objectToString(questionEntity), addType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the overscroll jump after returning from the score screen.
        canJumpPage = true;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Playback is paused, not stopped or released, so the caller's player can resume later.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void initScoreCardEntity() {
        // The entity is persisted first, then score card entries are built from it and a fresh
        // dialog is created with them.
        saveData();
        List<ScoreCardEntity> list = ScoreValueUtil.getInstance(getContext())
                .getChoiceQuestionScoreCardEntity(pId, qId, mId, questionEntity, nId);
        initScoreCardDialog(list);
    }

    /**
     * This accessor and the ones that follow read or write either the test-mode field, marked with
     * a 2, or the normal one, depending on isTest. Flipping isTest therefore switches to an
     * independent answer set without losing the other.
     */
    private void setPagerPosition(int position) {
        if (isTest) {
            questionEntity.setPosition2(position);
        } else {
            questionEntity.setPosition(position);
        }
    }

    private int getPagerPosition() {
        if (isTest) {
            return questionEntity.getPosition2();
        } else {
            return questionEntity.getPosition();
        }
    }

    private void setQuestionSubmit(QuestionUtils questionUtils, boolean isSubmit) {
        if (isTest) {
            questionUtils.setSubmit2(isSubmit);
        } else {
            questionUtils.setSubmit(isSubmit);
        }
    }

    private void setQuestionRight(QuestionUtils questionUtils, boolean isRight) {
        if (isTest) {
            questionUtils.setRight2(isRight);
        } else {
            questionUtils.setRight1(isRight);
        }
    }

    private boolean getQuestionRight(QuestionUtils questionUtils) {
        if (isTest) {
            return questionUtils.isRight2();
        } else {
            return questionUtils.isRight1();
        }
    }

    private boolean getSubmit(QuestionUtils questionUtils) {
        if (isTest) {
            return questionUtils.isSubmit2();
        } else {
            return questionUtils.isSubmit();
        }
    }

    private void setQuestionScore(QuestionUtils questionUtils, double score) {
        if (isTest) {
            questionUtils.setScore2(score);
        } else {
            questionUtils.setScore1(score);
        }
    }

    private double getQuestionScore(QuestionUtils questionUtils) {
        if (isTest) {
            return questionUtils.getScore2();
        } else {
            return questionUtils.getScore1();
        }
    }

    private int getQuestionMyAnswer(QuestionUtils questionUtils) {
        if (isTest) {
            return questionUtils.getMyAnswer2();
        } else {
            return questionUtils.getMyAnswer();
        }
    }

    private void setQuestionMyAnswer(QuestionUtils questionUtils, int myAnswer) {
        if (isTest) {
            questionUtils.setMyAnswer2(myAnswer);
        } else {
            questionUtils.setMyAnswer(myAnswer);
        }
    }

    private void initScoreCardDialog(List<ScoreCardEntity> list) {
        // Any previous dialog is closed and replaced, so the dialog always shows the list just
        // computed.
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        if (scoreCardDialog == null)
            scoreCardDialog = new ScoreCardDialog(getActivity(),
                    Utils.getQuestionName(String.valueOf(pId + qId), nId), list, addType, sType);
    }


    @Override
    public void onComplete(LrcBean englishWordLrcBean) {
        // The downloaded lyrics are kept for initPlayOption, which takes clip end times from them.
        this.englishWordLrcBean = englishWordLrcBean;
        initData();
    }

    @Override
    public void onError(String errorMsg) {
        // Without the lyrics the questions still load, as when there is no lyrics URL.
        initData();
    }

    private void downTime1() {
        // Test-mode sequence: pause, count down 10 s, play from the start, wait one track length
        // in downTime3, count down 20 s in downTime2, then submit everything.
        if (mediaPlayer.isPlaying()) {
            pauseMusic();
        }
        countDownTimer1 = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // One is added because the ticks fall just under whole seconds. For example, about
                // 9,995 ms left shows 10 rather than 9.
                musicDownTimeTv.setText(String.valueOf((millisUntilFinished / 1000) + 1 + "秒后开始播放音频"));
            }

            @Override
            public void onFinish() {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                handler.sendEmptyMessage(1);
                musicDownTimeTv.setText("播放音频中");
                downTime3();

            }
        }.start();
    }

    private void pauseMusic() {
        // The STOP broadcast lets the pages update their own playback display.
        mediaPlayer.pause();
        sendStopBroadcast();
    }

    private void downTime2() {
        countDownTimer2 = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                musicDownTimeTv.setText(String.valueOf((millisUntilFinished / 1000) + 1 + "秒后结束答题"));
            }

            @Override
            public void onFinish() {
                musicDownTimeTv.setText("答题已结束");
                submitView();
            }
        }.start();
    }

    private void downTime3() {
        // The tick interval equals the whole duration, so this timer works only as a delay that
        // ends about when the track, started from 0, finishes.
        countDownTimer3 = new CountDownTimer(mediaPlayer.getDuration(), mediaPlayer.getDuration()) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                musicDownTimeTv.setText("20秒后结束答题");
                downTime2();
            }
        }.start();
    }

    private void submitView() {
        // Unanswered questions must be marked submitted before initTestData, because initTestData
        // skips unsubmitted ones. This way every question gets scored.
        submitAllQuestion();
        initTestData();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (countDownTimer1 != null) {
            countDownTimer1.cancel();
        }
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        if (countDownTimer3 != null) {
            countDownTimer3.cancel();
        }
        // Refreshes the mode, the icon and the position list from the new scores before the pages
        // are told everything was submitted.
        initAnswer();
        sendSubmitAllBroadcast();
        // For addType 5 the group result is reported at once through checkDataSubmit.
        if (addType == 5) {
            checkDataSubmit();
        }
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceFillChildFragment.REMOVE_CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.PLAY_QUESTION");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    private void initTestData() {
        for (int i = 0; i < questionEntity.getQuestionUtils().size(); i++) {
            QuestionUtils qu = questionEntity.getQuestionUtils().get(i);
            if (!getSubmit(qu)) continue;
            // The chosen index is turned into a letter from Utils.get26Letter and compared,
            // ignoring case, with the trimmed first answer. An unanswered question, stored as -1,
            // is looked up at index 26 instead.
            String myAnswer = Utils.get26Letter()[getQuestionMyAnswer(qu) == -1 ? 26 : getQuestionMyAnswer(qu)];
            if (myAnswer.equalsIgnoreCase(qu.getAnswer().get(0).trim())) {
                // A right answer scores 2 and a wrong one scores 0.
                setQuestionScore(qu, 2);
                setQuestionRight(qu, true);
                // addOrRemoveQuestionUtils is called with false for a right answer when type is
                // not 0, and with true for a wrong answer when type is 0. The other two cases make
                // no call.
                if (type != 0) {
                    QuestionGroupsDataHelper.addOrRemoveQuestionUtils(getContext(), pId, qId, addType, sType,
                            uId, qu, false,mId);
                }
            } else {
                setQuestionRight(qu, false);
                setQuestionScore(qu, 0);
                if (type == 0) {
                    QuestionGroupsDataHelper.addOrRemoveQuestionUtils(getContext(), pId, qId, addType, sType,
                            uId, qu, true,mId);
                }
            }
        }

    }

    private int initPlayOption() {
        // Uses times[optionPosition] if that index exists and then advances the index. For
        // example, with two times and optionPosition 1, the second clip is chosen and the next
        // call returns 0.
        if (times != null) {
            for (int i = 0; i < times.size(); i++) {
                if (i == optionPosition) {
                    startTime = LrcParser.convertTime(times.get(i));
                    // The clip ends where the lyrics give the end for that start. If they give -1,
                    // it ends at the end of the track.
                    endTime = Utils.getLrcEndTime(englishWordLrcBean, startTime);
                    if (endTime == -1) {
                        endTime = mediaPlayer.getDuration();
                    }
                    optionPosition++;
                    // The end time is returned as the signal that a clip was found. A return of 0
                    // means none, and callers then skip playback or pause.
                    return endTime;
                }
            }
        }
        return 0;
    }

    private void clearAllQuestion() {
        // Only the submit flag and chosen answer of the current mode are reset, to false and -1.
        // The right flags and scores keep their old values until the next scoring.
        for (QuestionUtils qutils : questionEntity.getQuestionUtils()) {
            setQuestionSubmit(qutils, false);
            setQuestionMyAnswer(qutils, -1);
        }
    }

    private void submitAllQuestion() {
        for (int i = 0; i < questionEntity.getQuestionUtils().size(); i++) {
            QuestionUtils qu = questionEntity.getQuestionUtils().get(i);
            if (getSubmit(qu)) continue;
            setQuestionSubmit(qu, true);
        }
        // Pages are told through the redo-or-sure broadcast, with true, that every question is now
        // submitted.
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), true);
    }

    private void sendStopBroadcast() {
        Intent intent1 = new Intent();
        intent1.putExtra("pId", pId);
        intent1.putExtra("pagePosition", pagePosition);
        intent1.putExtra("type", type);
        intent1.putExtra("qId", qId);
        intent1.setAction(STOP);
        // The intent is built first, but nothing is sent once the fragment is detached. The send
        // methods below follow the same rule.
        if(getContext()==null)return;
        getContext().sendBroadcast(intent1);
    }

    private void sendSubmitAllBroadcast() {
        Intent intent1 = new Intent();
        intent1.putExtra("pId", pId);
        intent1.putExtra("type", type);
        intent1.putExtra("qId", qId);
        intent1.setAction(SUBMIT_ALL);
        if(getContext()==null)return;
        getContext().sendBroadcast(intent1);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(REDO);
        if(getContext()==null)return;
        getContext().sendBroadcast(intent);
    }

    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(SURE);
        if(getContext()==null)return;
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onSuccess(List<Rate> rates) {
        // Each question takes the rate of the first Rate whose Qid equals its tId. Questions with
        // no match keep their previous rate.
        for (QuestionUtils qu : questionEntity.getQuestionUtils()) {
            for (Rate rate : rates) {
                if (rate.getQid().equals(qu.gettId())) {
                    qu.setRate(rate.getRate());
                    break;
                }
            }
        }
        SendBroadcastUtil.sendRateBroadcast(getContext(), pId, qId, type);
    }

    private void startMusic() {
        // In test mode a playing track cannot be paused until every question is submitted. A toast
        // explains the refusal.
        if (isTest) {
            if (mediaPlayer.isPlaying()) {
                if (!isAllSubmit()) {
                    Toast.makeText(getContext(), "考试模式下无法暂停音频", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        if (mediaPlayer.isPlaying()) {
            // If a clip is playing, the button returns the track to musicTime and keeps it playing
            // instead of pausing. Otherwise it pauses.
            if (playOption) {
                mediaPlayer.seekTo(musicTime);
            } else {
                pauseMusic();
            }

        } else {
            // When paused during clip mode, playback resumes at musicTime. The polling loop is
            // restarted because the pause stopped it.
            if (playOption) {
                mediaPlayer.seekTo(musicTime);
            }
            mediaPlayer.start();
            handler.sendEmptyMessage(1);
        }
        initPlayText();
        sendStopBroadcast();
        // Every press ends clip mode, so the polling loop no longer enforces a clip window.
        playOption = false;
        startTime = 0;
        endTime = 0;
    }

    private void initPlayText() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            play.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.child_en_stop));
            playStateBt.setText("暂停");
        } else {
            play.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.child_en_play));
            playStateBt.setText("播放");
        }
    }

    /**
     * Returns true for an empty list as well.
     */
    private boolean isAllSubmit() {
        for (QuestionUtils qu : questionEntity.getQuestionUtils()) {
            if (!getSubmit(qu)) {
                return false;
            }
        }
        return true;
    }

    private boolean isAllUserAnswer() {
        for (QuestionUtils qu : questionEntity.getQuestionUtils()) {
            if (getQuestionMyAnswer(qu) == -1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == play || v == playStateBt) {
            startMusic();
        } else if (v == sure) {
            // An unanswered page asks the child page to check its answer. An answered page asks
            // for a redo, which test mode refuses except for addType 5.
            if (!isSubmit) {
                sendSureBroadcast();
            } else {
                if (isTest && addType != 5) {
                    L.t(getContext(), "考试模式下无法重做");
                    return;
                }
                sendRedoBroadcast();
            }
        } else if (v == set) {
            if (isCheckpoint()) {
                L.t(getContext(), "闯关模式无法切换考试模式");
                return;
            }
            if (addType == 5) {
                L.t(getContext(), "智能学习无法切换模式");
                return;
            }
            // The toggle is saved per uId before the switch, so initAnswer reads the new value
            // from the preference.
            isTest = !isTest;
            SharedPreferencesUtil.setQuestionTestModel(getContext(), uId, isTest);
            // Entering test mode clears the test answers, goes to page 0 and starts the countdown
            // chain.
            if (isTest) {
                L.t(getContext(), "进入考试模式", Gravity.CENTER);
                playOption = false;
                clearAllQuestion();
                viewPager.setCurrentItem(0);
                downTime1();
            } else {
                L.t(getContext(), "考试模式关闭", Gravity.CENTER);
                // isTest is already false here, so getPagerPosition returns the page saved for
                // normal mode.
                viewPager.setCurrentItem(getPagerPosition());
            }
            initAnswer();
            SendBroadcastUtil.sendQuestionTestBroadcast(getContext());
        } else if (mart == v) {
            // The score card is offered only for type 0 with loaded questions. Playback is paused
            // first and the pages are notified.
            if (type == 0) {
                if (questionUtils != null && questionUtils.size() > 0) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        sendStopBroadcast();
                    }
                    initScoreCardEntity();
                    scoreCardDialog.show();
                } else {
                    L.t(getContext(), "没有数据");
                }
            } else {
                L.t(getContext(), "错题模式无法评分");
            }
        } else if (v == explainTv) {
            // With showType 0 the button moves to the next class when SP_KEY is empty. With any
            // other showType, an EventBus message with code 3 and parentPosition is posted.
            if (showType == 0) {
                if(TextUtils.isEmpty(SP_KEY)){
                    SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 1);
                }else {
                    L.t(getContext(),"暂无说明");
                }
            } else {
                EventBus.getDefault().post(FragmentToActivityMessage.getInstance(3, parentPosition));
            }
        } else if (v == errorQuestion) {
            // With showType 0 and an SP_KEY, this opens the wrong-answer set. It is refused when
            // type is 1, in checkpoint mode, in test mode, or when the type 1 saved data holds no
            // questions. Any other showType posts code 2.
            if (showType == 0) {
                if(TextUtils.isEmpty(SP_KEY)){
                    SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 0);
                }else {
                    if (type == 1) {
                        L.t(getContext(), "您已经处于错题模式了");
                        return;
                    }
                    if (isCheckpoint()) {
                        L.t(getContext(), "闯关模式下无法进入错题");
                        return;
                    }
                    if (isTest) {
                        L.t(getContext(), "考试模式下无法进入错题");
                        return;
                    }
                    String data = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId,
                            uId, 1, sType, addType);
                    RecommendQuestionEntity errorEntity = GsonUtils.stringToBean(data, RecommendQuestionEntity.class);
                    if (errorEntity == null || errorEntity.getQuestionUtils() == null || errorEntity.getQuestionUtils().size() <= 0) {
                        L.t(getContext(), "还没有错题");
                        return;
                    }
                    SendBroadcastUtil.sendToErrorQuestionBroadcast(getContext(), pId, qId, Utils.getQuestionName(String.valueOf(pId + qId), nId));
                }
            } else {
                EventBus.getDefault().post(FragmentToActivityMessage.getInstance(2, parentPosition));
            }
        }

    }

    private boolean isCheckpoint() {
        // Checkpoint mode needs addType 3 or 4 together with type 0.
        return (addType == 3 || addType == 4) && type == 0;
    }

    private boolean canSlide() {
        // True when not in checkpoint mode, or when parentPosition is before the last checkpoint.
        // For example, with checkpointNum 3, positions 0 and 1 give true.
        return parentPosition < checkpointNum - 1 || !isCheckpoint();
    }

    // Moves to the first unanswered question, or reports the checkpoint result once all are answered
    private void checkDataSubmit() {
        int correctCount = 0;
        boolean isAll = true;
        int firstErrorPosition = -1;
        int i = 0;
        // The scan stops at the first unanswered question, and i keeps its index. For addType 3, a
        // question the server lists as submitted counts as correct instead of stopping the scan.
        for (; i < questionUtils.size(); i++) {
            QuestionUtils qu =questionUtils.get(i);
            if(!getSubmit(qu)){
                if(addType==3&&isSubmitQuestion(i)){
                    correctCount++;
                }else {
                    isAll = false;
                    break;
                }
            }else {
                if (!getQuestionRight(qu)) {
                    // errorStartPosition is set only while it is -1, so the start of a walk in
                    // progress is kept. errorEndPosition follows the last wrong answer only while
                    // no walk runs.
                    if(errorStartPosition==-1){
                        errorStartPosition = i;
                    }
                    if (firstErrorPosition == -1) {
                        firstErrorPosition = i;
                    }
                    if (!isInitiative) {
                        errorEndPosition = i;
                    }
                }else {
                    correctCount++;
                }
            }
        }
        // During a redo walk, if wrong answers remain beyond the current page and it is not the
        // last page, the pager moves to the next one and asks it to redo. Otherwise the walk ends
        // and this method runs once more in normal mode.
        if (isInitiative) {
            if (errorEndPosition != pagePosition && errorEndPosition != -1 && pagePosition != questionUtils.size() - 1) {
                viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                viewPager.post(() -> {
                    sendRedoBroadcast();
                });
            } else {
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            }
        } else {
            if (isAll) {
                // Pass thresholds are 80 % for addType 3 and 60 % otherwise. Integer division is
                // used: for example, 7 right out of 10 gives 70, which passes at 60 and fails at
                // 80, and 0 right always fails.
                int payRate = addType == 3 ? 80 : 60;
                if (correctCount == 0 || correctCount * 100 / questionUtils.size() < payRate) {
                    // A failure is reported with code 4 the first time, on the last wrong answer,
                    // or on the last page. errorStartPosition is also set so a redo starts at the
                    // first error. Otherwise the pager moves to the next wrong answer.
                    if (isErrorTip || pagePosition == errorEndPosition || pagePosition == questionUtils.size() - 1) {
                        errorStartPosition = firstErrorPosition;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
                        isErrorTip = false;
                    } else {
                        viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                        viewPager.post(() -> {
                            sendRedoBroadcast();
                        });
                    }
                } else {
                    // A pass with no wrong answers reports code 0. A pass with some wrong answers
                    // reports code 2 and remembers the first error for a later redo.
                    if (firstErrorPosition == -1) {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                    } else {
                        errorStartPosition = firstErrorPosition;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                    }
                }
            } else {
                // Not everything is answered yet, so the pager moves to the first unanswered
                // question.
                viewPager.setCurrentItem(i);
            }
        }
    }


    private int getNextErrorPosition(int errorStartPosition) {
        // Returns the start index unchanged if no later submitted wrong answer exists. When one is
        // found, it also moves the errorStartPosition field forward to it.
        int index = errorStartPosition;
        for (int i = errorStartPosition + 1; i < questionUtils.size(); i++) {
            QuestionUtils qu = questionUtils.get(i);
            if (getSubmit(qu)) {
                if (!getQuestionRight(qu)) {
                    index = i;
                    this.errorStartPosition = i;
                    break;
                }
            }
        }
        return index;
    }

    private String getLIdType() {
        // The first lIds entry is used in normal mode and the second in test mode. It is part of
        // the checkpoint broadcasts and of the server submission key.
        return isTest ? (pId + qId + lIds[1]) : (pId + qId + lIds[0]);
    }

    private boolean isSubmitQuestion(int position) {
        // Looks up the question in the server submission list under mId plus getLIdType plus its
        // tId. The lookup also uses the model score for pId plus qId and showType, together with
        // addType.
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(userSubmitList,mId + getLIdType()+questionUtils.get(position).gettId(),
                ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId,showType),addType);
    }
}
