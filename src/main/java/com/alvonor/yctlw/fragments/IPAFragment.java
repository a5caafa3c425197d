/*
 * Shows one group of phonetic-symbol questions in a ViewPager, with one child page per question.
 * onCreateView registers a broadcast receiver, creates the speech synthesizer and starts
 * getIPAData; a successful reply leads to initData, which leads to initFragment. Answer state is
 * kept per question in positions and in the group entity, and is broadcast to the host after each
 * change. Broadcasts from the child pages and the host activity play sounds, move pages, record
 * answers and start redo passes over wrong answers. After each answer, a countdown waits for the
 * spoken word to finish before moving on. onDestroy submits the score and saves the group.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.IPADataEntity;
import com.alvonor.yctlw.entity.IPAEntity;
import com.alvonor.yctlw.entity.IPAGroupEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.entity.ScoreCardPositionEntity;
import com.alvonor.yctlw.gson.IPADataGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.IPADataDBHelper;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

/**
 * 音标
 */
public class IPAFragment extends BaseFragment {
    /**
     * Action of the broadcast built in sendSureBtBroadcast, which carries pId, qId, type and
     * pagePosition as extras.
     */
    public static final String REDO = "com.alvonor.yctlw.fragments.IPAFragment.REDO";
    private String pId;
    private String qId;
    /**
     * Selects behaviour: 0 saves progress, submits the score and runs checkDataSubmit, while 1 is
     * the group that the error button opens as the wrong-question list.
     */
    private int type;
    private String uId;
    private String mId;
    private int addType;

    /**
     * Bundle keys written by newInstance and read back in onCreate; both must use the same key for
     * each value.
     */
    private static final String ARG_PID = "pId";
    private static final String ARG_QID = "qId";
    private static final String ARG_TYPE = "type";
    private static final String ARG_UID = "uId";
    private static final String ARG_MID = "mId";
    private static final String ARG_STYPE = "sType";
    private static final String ARG_ADD_TYPE = "addType";
    private static final String ARG_MUSIC_TITLE = "musicTitle";


    /**
     * One entry per question, at the same index as its page: 0 for submitted and right, 1 for
     * submitted and wrong, -1 for not submitted; sent whole to the host by sendQuestionList.
     */
    private List<Integer> positions;
    private ViewPager viewPager;
    /**
     * Index of the page on screen; incoming broadcasts compare their position extra against it so
     * that only the visible page acts.
     */
    private int pagePosition;
    /**
     * Stays null until loading finishes, and the receiver returns early while it is null; its
     * stored position follows the page, so a saved group reopens at the same question.
     */
    private IPAGroupEntity ipaGroupEntity;
    private int sType;
    private String nId = "17";
    /**
     * isLastPage, isDragPage and canJumpPage together detect a drag past the last page;
     * canJumpPage stays false after one launch until onResume sets it back.
     */
    private boolean isLastPage;
    private boolean isDragPage;
    private boolean canJumpPage = true;
    /**
     * Filled from Utils.getLIds(); only lIds[0] is read, as the score card key and inside
     * getLIdType.
     */
    private String[] lIds;
    private SyntheticAudio syntheticAudio;
    private ScoreCardDialog scoreCardDialog;
    private TextView scoreTv;
    private List<IPAEntity> ipaEntities;
    private String musicTitle;
    /**
     * The receiver is registered on the context, so it hears these actions for every live
     * instance; each branch first matches pId, qId and type, and some also match the page
     * position.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch reads the question list or the pager, so nothing is done before the
            // group has loaded.
            if (ipaGroupEntity == null || ipaGroupEntity.getIpaEntities() == null) return;
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.IPAChildFragment.PLAY_MUSIC")) {
                int type = intent.getIntExtra("type", 0);
                int pagePosition = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // Model 0 replays the current question's word; any other model plays a phonetic
                // sound looked up through the playAIP text.
                if (pId.equals(IPAFragment.this.pId) && IPAFragment.this.qId.equals(qId) && IPAFragment.this.type == type && pagePosition == IPAFragment.this.pagePosition) {
                    int model = intent.getIntExtra("model", 0);
                    if (model == 0) {
                        play();
                    } else {
                        String playAIP = intent.getStringExtra("playAIP");
                        // getPlayIPAUrl returns an empty string when the phonetic list has not
                        // loaded or has no match.
                        String playUrl = getPlayIPAUrl(playAIP);
                        syntheticAudio.startUrlSpeaking(playUrl, syntheticAudioListener);
                    }
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.IPAActivity.TO_POSITION_QUESTION")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                if (pId.equals(IPAFragment.this.pId) && qId.equals(IPAFragment.this.qId) && IPAFragment.this.type == type) {
                    viewPager.setCurrentItem(position);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.IPAChildFragment.REMOVE_CHECK_ANSWER")) {
                int type = intent.getIntExtra("type", 0);
                int pagePosition = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(IPAFragment.this.pId) && IPAFragment.this.qId.equals(qId) && IPAFragment.this.type == type && pagePosition == IPAFragment.this.pagePosition) {
                    // isSubmit false means the child page cleared its answer, so the entry goes
                    // back to -1 and no word is played.
                    boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                    boolean isRight = intent.getBooleanExtra("isRight", false);
                    if (isSubmit) {
                        if (isRight) {
                            positions.set(pagePosition, 0);
                        } else {
                            positions.set(pagePosition, 1);
                        }
                        // Set before play() so that the listener's onStart sets wordPlayStart; the
                        // countdown's ticks wait for that flag before checking whether speech has
                        // ended.
                        startCountDownTimer = true;
                        play();
                    } else {
                        positions.set(pagePosition, -1);
                    }
                    // The host gets the new answer list, the score card is rebuilt, and then the
                    // countdown starts with this answer's flags.
                    sendQuestionList();
                    initScoreCardEntity();
                    initCountDownTimer(isSubmit, isRight);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.IPAActivity.GROUP_CHECKPOINT_REDO")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                int type = intent.getIntExtra("type", 0);
                intent.getIntExtra("position", 0);
                if (pId.equals(IPAFragment.this.pId) && qId.equals(IPAFragment.this.qId) && IPAFragment.this.type == type) {
                    // isInitiative marks a redo pass: checkDataSubmit then steps through the wrong
                    // pages instead of reporting the result.
                    isInitiative = true;
                    // Jumps back to the first wrong page found by the last check, unless it is
                    // already on screen; the REDO broadcast is posted after that move.
                    if (errorStartPosition != pagePosition) {
                        viewPager.setCurrentItem(errorStartPosition);
                    }
                    redoQuestion();
                }
            }
        }
    };
    private TextView errorQuestion;
    private boolean isInitiative;
    /**
     * Created once and restarted on each synthesis error; it waits one second, then moves on as
     * though the word had finished.
     */
    private CountDownTimer errorCountDownTimer;
    private boolean isErrorTip = true;
    private MessageDialog tipErrorDialog;
    /**
     * First and last wrong indexes seen by checkDataSubmit; -1 means none is recorded.
     */
    private int errorEndPosition = -1;
    private int errorStartPosition = -1;
    private List<IPADataEntity> ipaDataEntities;
    private MyCountDownTimer countDownTimer;
    /**
     * startCountDownTimer marks a pending answer, and wordPlayStart records that the word for that
     * answer has begun; cancelCountDownTimer clears both.
     */
    private boolean startCountDownTimer;
    private boolean wordPlayStart;


    /**
     * Connects speech events to the answer countdown; onCompleted does nothing, because the
     * countdown polls isPlaying instead.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {

        @Override
        public void onError(String message) {
            L.t(getContext(), message);
            if (errorCountDownTimer == null) {
                errorCountDownTimer = new CountDownTimer(1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // If no answer countdown exists (an error on a plain replay), the error
                        // only goes to L.t and the page stays.
                        if (countDownTimer != null) {
                            cancelCountDownTimer();
                            // The answer flags are read from the timer after the cancel, because
                            // cancelCountDownTimer clears only the two booleans and the timer
                            // keeps its isSubmit and isRight.
                            nextQuestion(countDownTimer.isSubmit, countDownTimer.isRight);
                        }
                    }
                };
            }
            errorCountDownTimer.start();
        }

        @Override
        public void onStart() {
            // A word spoken on a page change while no answer is pending does not set
            // wordPlayStart, so it cannot advance the page.
            if (startCountDownTimer) {
                wordPlayStart = true;
            }
        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {

        }

    };

    /**
     * @return A new instance of fragment IPAFragment.
     */
    public static IPAFragment newInstance(String pId, String qId, int type, String uId, String mId, int sType, int addType,String musicTitle) {
        // All eight values go into the arguments bundle, so onCreate can read them back after the
        // fragment is recreated.
        IPAFragment fragment = new IPAFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PID, pId);
        args.putString(ARG_QID, qId);
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_UID, uId);
        args.putString(ARG_MID, mId);
        args.putInt(ARG_STYPE, sType);
        args.putInt(ARG_ADD_TYPE, addType);
        args.putString(ARG_MUSIC_TITLE, musicTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pId = getArguments().getString(ARG_PID);
            qId = getArguments().getString(ARG_QID);
            type = getArguments().getInt(ARG_TYPE);
            uId = getArguments().getString(ARG_UID);
            mId = getArguments().getString(ARG_MID);
            sType = getArguments().getInt(ARG_STYPE);
            addType = getArguments().getInt(ARG_ADD_TYPE);
            musicTitle = getArguments().getString(ARG_MUSIC_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters: views must exist before the receiver can move the pager, and the
        // synthesizer must exist before the load chain reaches play().
        View view = inflater.inflate(R.layout.fragment_ipa, container, false);
        initView(view);
        registerMyReceiver();
        lIds = Utils.getLIds();
        syntheticAudio = SyntheticAudio.createSynthesizer(Objects.requireNonNull(getContext()));
        getIPAData();
        return view;
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.ipa_fragment_view_pager);
        scoreTv = view.findViewById(R.id.ipa_fragment_score);
        errorQuestion = view.findViewById(R.id.ipa_fragment_error_question);
        // Opens the wrong-question screen with type 1, but only when the stored wrong-question
        // group for these ids has a first question with options.
        errorQuestion.setOnClickListener(v -> {
            if (type == 1) {
                L.t(getContext(), "已经再错题中了");
                return;
            }
            String questionGroups = SharedPreferencesUtil.getQuestionGroups(Objects.requireNonNull(getContext()), pId, qId, mId, uId, 1, sType, addType);
            IPAGroupEntity ipaGroupEntity1 = GsonUtils.stringToBean(questionGroups, IPAGroupEntity.class);
            // No group, an empty list, or a first question without options all count as no wrong
            // questions yet.
            if (ipaGroupEntity1 == null || ipaGroupEntity1.getIpaEntities().size() == 0 || ipaGroupEntity1.getIpaEntities().get(0).getIpaOptions() == null) {
                L.t(getContext(), "还没有错题");
                return;
            }
            StartIntentConfig.startIPAActivity(getContext(), mId, musicTitle, pId, qId, 1);
        });
        scoreTv.setOnClickListener(v -> {
            // Ignored until the question list has loaded.
            if (ipaEntities == null) return;
            if (syntheticAudio != null){
                // Speech stops first; the card is then rebuilt so it shows the current scores.
                syntheticAudio.stopSpeaking();
            }
            initScoreCardEntity();
            scoreCardDialog.show();
        });
    }

    private void initData() {
        // Reads the group saved for this exact combination of ids, type, sType and addType.
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(Objects.requireNonNull(getContext()), pId, qId, mId, uId, type, sType, addType);
        // A stored string that never mentions ipaOptions is treated as nothing stored, so the
        // group is built again from the word list.
        if (!TextUtils.isEmpty(questionGroups) && !questionGroups.contains("ipaOptions")) {
            questionGroups = null;
        }
        ipaGroupEntity = GsonUtils.stringToBean(questionGroups, IPAGroupEntity.class);
        if (ipaGroupEntity == null) {
            // With nothing usable stored, the words for mId are fetched and turned into a group by
            // the local phonetic database helper.
            GetNewWordHttps https = new GetNewWordHttps();
            https.setWordLisntener(new InterfaceUtils.WordLisntener() {

                @Override
                public void onSuccess(List<CourseWordUtil> courseWordUtils) {
                    if (getContext() == null) return;
                    // Each listed pId+qId pair picks a fixed index for getIPAGroupEntity, and
                    // unlisted pairs keep 0; for example, pId "04" with qId "16" gives "0416",
                    // which picks 3, the same index as "0410".
                    int position = 0;
                    if ((pId + qId).equals("0401")) {
                        position = 0;
                    } else if ((pId + qId).equals("0404")) {
                        position = 1;
                    } else if ((pId + qId).equals("0407")) {
                        position = 2;
                    } else if ((pId + qId).equals("0410")) {
                        position = 3;
                    } else if ((pId + qId).equals("0413")) {
                        position = 4;
                    } else if ((pId + qId).equals("0419")) {
                        position = 5;
                    } else if ((pId + qId).equals("0423")) {
                        position = 6;
                    } else if ((pId + qId).equals("0416")){
                        position = 3;
                    }
                    ipaGroupEntity = IPADataDBHelper.initIPADataDBHelper(getContext()).getIPAGroupEntity(position, courseWordUtils, musicTitle);
                    initFragment();
                }

                @Override
                public void onFail(String errorCode, String message) {
                    if (getContext() == null) return;
                    // Error code "2000" calls repeatLogin; any other code only sends the data-over
                    // broadcast.
                    if ("2000".equals(errorCode)) {
                        repeatLogin();
                    } else {
                        sendDataOver();
                    }
                }
            });
            https.getWords(mId);
        } else {
            initFragment();
        }
    }

    private void initFragment() {
        // Kept in a field because the adapter, the page listener and checkDataSubmit all read this
        // list.
        ipaEntities = ipaGroupEntity.getIpaEntities();
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its own question and the shared phonetic list loaded by
                // getIPAData.
                return IPAChildFragment.newInstance(position, musicTitle, mId, type, uId, pId, qId, lIds, sType, addType,
                        ipaEntities.get(position), ipaDataEntities);
            }

            @Override
            public int getCount() {
                return ipaEntities.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires when the last page is dragged with no pixel offset, meaning a pull past
                // the end; it submits the score and opens the single score screen for type 0.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                    canJumpPage = false;
                    if (syntheticAudio != null){
                        syntheticAudio.stopSpeaking();
                    }
                    String idType = getLIdType();
                    initScoreCardEntity();
                    scoreCardDialog.submitScore(true);
                    StartIntentConfig.startToSingleScoreActivity(getActivity(), mId, idType, 0, addType);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // pagePosition and the stored position are updated before play(), because play()
                // speaks the word at pagePosition.
                pagePosition = position;
                ipaGroupEntity.setPosition(position);
                play();
                isLastPage = position == ipaGroupEntity.getIpaEntities().size() - 1;
                sendQuestionPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });

        // Restores the page the group was saved on.
        pagePosition = ipaGroupEntity.getPosition();
        initPositions();
        //初始化成绩卡
        initScoreCardEntity();
        // On page 0, setCurrentItem would not call onPageSelected for the item already shown, so
        // isLastPage and the first play are set here by hand.
        if (pagePosition == 0) {
            isLastPage = pagePosition == ipaGroupEntity.getIpaEntities().size() - 1;
            play();
        } else {
            viewPager.setCurrentItem(pagePosition);
        }
        sendQuestionPosition(pagePosition);
        // The host learns that loading has finished, whether the group came from storage or from
        // the network.
        sendDataOver();
    }

    /**
     * Rebuilds positions from the stored answers; for example, right, wrong, not submitted gives
     * [0, 1, -1].
     */
    private void initPositions() {
        positions = new ArrayList<>();
        for (IPAEntity ipaEntity : ipaGroupEntity.getIpaEntities()) {
            boolean isSubmit = ipaEntity.getIpaQuestionEntity().isSubmit();
            boolean isRight = ipaEntity.getIpaQuestionEntity().isRight();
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
        sendQuestionList();
    }

    private void play() {
        // Requires a loaded group and a pagePosition inside the list.
        syntheticAudio.startSpeaking(ipaGroupEntity.getIpaEntities().get(pagePosition).getWordUtil().getWordName(), syntheticAudioListener);
    }

    /**
     * 根据章节id获取成绩卡实体使用
     */
    private void initScoreCardEntity() {
        List<ScoreCardEntity> scoreCardEntities = new ArrayList<>();
        List<ScoreCardPositionEntity> scoreCardPositionEntities;
        // Only one section is built, keyed by lIds[0] and labelled 选音, so the outer loop runs
        // once.
        String[] lIdKey = {lIds[0]};
        String[] lNames = {"选音"};
        List<IPAEntity> ipaEntities = ipaGroupEntity.getIpaEntities();
        for (int i = 0; i < lIdKey.length; i++) {
            scoreCardPositionEntities = new ArrayList<>();
            for (int j = 0; j < ipaEntities.size(); j++) {
                // Each entry holds the question id, its score, and 1 if submitted or 0 if not.
                scoreCardPositionEntities.add(new ScoreCardPositionEntity(ipaEntities.get(j).gettId(),ipaEntities.get(j).getIpaQuestionEntity().getScore(), ipaEntities.get(j).getIpaQuestionEntity().isSubmit() ? 1 : 0));
            }
            scoreCardEntities.add(new ScoreCardEntity(lNames[i], scoreCardPositionEntities, pId, qId, mId, lIdKey[i]));
        }
        initScoreCardDialog(scoreCardEntities);
    }

    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntities) {
        // The old dialog is closed and dropped, so each rebuild shows a dialog made from the
        // current entries.
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(pId + qId, nId), scoreCardEntities, addType, sType);
        // The score label always shows the score of the newest dialog.
        scoreTv.setText(String.valueOf(scoreCardDialog.getScore()));
    }

    private void sendQuestionList() {
        // Sends the whole positions list together with the current page.
        SendBroadcastUtil.sendQuestionListBroadcast(Objects.requireNonNull(getContext()), qId, pId, type, pagePosition, positions);
    }

    private void sendQuestionPosition(int position) {
        SendBroadcastUtil.sendQuestionPositionBroadcast(Objects.requireNonNull(getContext()), qId, pId, type, position);
    }

    private void sendDataOver() {
        SendBroadcastUtil.sendDataOverBroadcast(Objects.requireNonNull(getContext()), qId, pId, type);
    }

    /**
     * These four actions are the ones myReceiver handles; the receiver is unregistered in
     * onDestroy.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.activitys.IPAActivity.TO_POSITION_QUESTION");
        intentFilter.addAction("com.yctlw.ycwy.fragments.IPAChildFragment.REMOVE_CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.fragments.IPAChildFragment.PLAY_MUSIC");
        intentFilter.addAction("com.alvonor.yctlw.activitys.IPAActivity.GROUP_CHECKPOINT_REDO");
        Objects.requireNonNull(getContext()).registerReceiver(myReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only type 0 with a non-empty question list submits its score, which also refreshes the
        // card first.
        if (type == 0 && ipaGroupEntity != null) {
            if (ipaGroupEntity != null && ipaGroupEntity.getIpaEntities() != null && ipaGroupEntity.getIpaEntities().size() > 0) {
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
        }
        // A page left before its group loaded has nothing to save and keeps the saved one.
        if (type == 0 && ipaGroupEntity != null) {
            SharedPreferencesUtil.setQuestionGroups(Objects.requireNonNull(getContext()), pId, qId, mId, uId, type, sType, GsonUtils.objectToString(ipaGroupEntity), addType);
        }
        // Matches the registration made in onCreateView.
        Objects.requireNonNull(getContext()).unregisterReceiver(myReceiver);
        // Leaving the page stops its countdowns and the word being said, so no late tick turns the page left behind.
        cancelCountDownTimer();
        if (errorCountDownTimer != null) {
            errorCountDownTimer.cancel();
        }
        if (syntheticAudio != null) {
            syntheticAudio.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the pull past the last page open the score screen again after returning.
        canJumpPage = true;
    }

    //获取音标对应关系
    private void getIPAData() {
        // The phonetic list loads first, and initData runs only after it succeeds, so
        // ipaDataEntities is set before any child page is made.
        YcGetBuild.get().url("https://api.vocab-service.example/api_word/phonogram").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int id) {
                // A reply that comes after the page was left is dropped.
                if (getContext() == null) return;
                // The reply is parsed as a RequestResult whose data holds an IPADataGson with the
                // list.
                RequestResult<IPADataGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<IPADataGson>>() {
                }.getType());
                // ret "0" stores the list and continues loading; "2000" calls repeatLogin.
                if ("0".equals(requestResult.ret)) {
                    ipaDataEntities = requestResult.data.list;
                    initData();
                } else if ("2000".equals(requestResult.ret)) {
                    repeatLogin();
                } else {
                    // Any other failure still signals data-over, so the screen's loading dialog closes.
                    sendDataOver();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (getContext() == null) return;
                // A network error ends loading without a group, so the pager stays without an
                // adapter.
                sendDataOver();
            }
        }).Build();
    }

    //根据快捷音标数据获取对应播放音标的连接地址
    private String getPlayIPAUrl(String AIP) {
        // Each entry's sound has its slashes removed before comparison, so "/æ/" matches "æ"; if
        // several entries match, the last one wins.
        String url = "";
        if (ipaDataEntities != null) {
            for (IPADataEntity entity : ipaDataEntities) {
                if (entity.sound.replace("/", "").equals(AIP)) {
                    url = entity.play_url;
                }
            }
        }
        return url;
    }

    /**
     * 检查当前页面数据是否提交
     */
    private void checkDataSubmit() {
        // Scans questions in order and stops at the first unanswered one, collecting wrong indexes
        // on the way; errorEndPosition changes only outside a redo pass, so during one it keeps
        // the last wrong index from before the pass.
        boolean hasAllSubmit = true;
        int i = 0;
        boolean isRight;
        boolean isSubmit;
        int errorPosition = -1;
        for (; i < ipaEntities.size(); i++) {
            isSubmit = ipaEntities.get(i).getIpaQuestionEntity().isSubmit();
            isRight = ipaEntities.get(i).getIpaQuestionEntity().isRight();
            if (!isSubmit) {
                hasAllSubmit = false;
                break;
            } else if (!isRight) {
                if (errorStartPosition == -1) {
                    errorStartPosition = i;
                }
                if (errorPosition == -1){
                    errorPosition = i;
                }
                if (!isInitiative) {
                    errorEndPosition = i;
                }
            }
        }
        // A redo pass ends on the last wrong page, when no wrong page was recorded, or on the
        // final page; the flags are then reset and the check runs again to report the result.
        if (isInitiative) {
            if (errorEndPosition == pagePosition || (errorEndPosition == -1 || pagePosition == ipaEntities.size() - 1)) {
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            } else {
                // Otherwise the pass moves to the next wrong page after the current start and
                // posts another REDO.
                viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                redoQuestion();
            }
        } else if (hasAllSubmit) {
            if (errorPosition == -1) {
                SendBroadcastUtil.sendIpaToNextQuestion(getContext(),0, getLIdType());
            } else {
                errorStartPosition = errorPosition;
                SendBroadcastUtil.sendIpaToNextQuestion(getContext(),1, getLIdType());
            }
        } else {
            // Example: right, wrong, not submitted breaks at i = 2 and shows page 2.
            viewPager.setCurrentItem(i);
        }
    }

    private int getNextErrorPosition(int errorStartPosition) {
        // Finds the first submitted, wrong question after the given index and stores it as the new
        // start; for wrong pages 1 and 4, start 1 returns 4, and with none left the given index
        // comes back unchanged.
        for (int i = errorStartPosition + 1; i < ipaEntities.size(); i++) {
            boolean isSubmit = ipaEntities.get(i).getIpaQuestionEntity().isSubmit();
            boolean isRight = ipaEntities.get(i).getIpaQuestionEntity().isRight();
            if (isSubmit && !isRight) {
                this.errorStartPosition = i;
                return i;
            }
        }
        return errorStartPosition;
    }

    private void redoQuestion() {
        // Posting runs the broadcast after the setCurrentItem that comes before each redoQuestion
        // call, so pagePosition is already the new page.
        viewPager.post(() -> sendSureBtBroadcast());
    }

    private String getLIdType() {
        // Joins pId, qId and lIds[0] in that order with no separator.
        return pId + qId + lIds[0];
    }

    private void sendSureBtBroadcast() {
        Intent intent = new Intent();
        intent.setAction(REDO);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("pagePosition", pagePosition);
        getContext().sendBroadcast(intent);
    }

    /**
     * For type 0, a submitted answer goes through checkDataSubmit; for other types, a right answer
     * moves to the next page unless on the last, and a wrong one only shows a message; an
     * unsubmitted answer does nothing.
     */
    private void nextQuestion(boolean isSubmit, boolean isRight) {
        if (type == 0) {
            if (isSubmit) {
                checkDataSubmit();
            }
        } else {
            if (isSubmit) {
                if (isRight) {
                    if (pagePosition != ipaEntities.size() - 1) {
                        viewPager.setCurrentItem(pagePosition + 1);
                    }
                } else {
                    String content = "选择错误,重做或" + Utils.colorHtml5("21B0FE", "向左滑屏") + "下题";
                    // On the last page the message becomes the finished text instead of the retry
                    // hint.
                    if (pagePosition == ipaEntities.size() - 1) {
                        content = "全部完成";
                    }
                    L.t(getContext(), Utils.getOriSpanned(content), Gravity.CENTER);
                }
            }
        }

    }

    private void initCountDownTimer(boolean isSubmit, boolean isRight) {
        // One timer is reused; a new answer cancels the running one and replaces its answer flags
        // before starting again.
        if (countDownTimer == null) {
            // Runs for at most 10 seconds and checks every 200 ms.
            countDownTimer = new MyCountDownTimer(10000, 200);
        } else {
            countDownTimer.cancel();
        }
        countDownTimer.setPosition(isSubmit, isRight);
        countDownTimer.start();
    }

    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            // Both flags are cleared only when a timer exists, so speech started later by a page
            // change cannot trigger an advance.
            startCountDownTimer = false;
            wordPlayStart = false;
            countDownTimer.cancel();
        }
    }

    /**
     * Polls the synthesizer after an answer: once the word has started and has stopped playing, it
     * advances using the stored answer. Example: the word plays from 0.2 s to 1.3 s, so the tick
     * at 1.4 s advances. If the word never starts within 10 seconds, onFinish only clears the
     * flags and the page stays.
     */
    public class MyCountDownTimer extends CountDownTimer {

        private boolean isSubmit;
        private boolean isRight;

        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Before the word starts, isPlaying is false as well, so without this flag the first
            // tick would advance at once.
            if (wordPlayStart) {
                if (!syntheticAudio.isPlaying()) {
                    cancelCountDownTimer();
                    nextQuestion(isSubmit, isRight);
                }
            }
        }

        @Override
        public void onFinish() {
            cancelCountDownTimer();
        }

        /**
         * Stores the answer flags read by onTick and by the error timer in the speech listener.
         */
        public void setPosition(boolean isSubmit, boolean isRight) {
            this.isSubmit = isSubmit;
            this.isRight = isRight;
        }
    }

}
