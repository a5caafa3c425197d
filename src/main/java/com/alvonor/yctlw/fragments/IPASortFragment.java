/*
 * Shows a set of sound-sorting questions as pages of a ViewPager, with one child fragment per
 * IPASortEntity. The group is read from JSON saved in SharedPreferences; when nothing usable is
 * stored, the words are fetched with GetNewWordHttps and IPADataDBHelper builds the group from
 * them. The fragment talks to its child pages and host activity only through broadcasts. It
 * listens for play, jump, answer-checked and redo actions, and it sends arrow, sure,
 * question-list, question-position and data-over broadcasts. The positions list mirrors each
 * question's state, and the score card dialog is rebuilt after every change. With type 0,
 * onDestroy submits the score and writes the group back to storage.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.IPASortEntity;
import com.alvonor.yctlw.entity.IPASortGroupEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.entity.ScoreCardPositionEntity;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.IPADataDBHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * IPASortFragment 排序
 * 主Fragment
 */
public class IPASortFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Action sent by sendArrowBroadcast; arrowType is 0 for the left button, 1 for the bottom
     * button and 2 for the right button.
     */
    public static final String ARROW = "com.yctlw.ycwy.fragment.IPASortFragment.ARROW";
    /**
     * Action sent by sendSureBtBroadcast, both from the sure button and from redoQuestion during a
     * redo pass.
     */
    public static final String SURE = "com.yctlw.ycwy.fragment.IPASortFragment.SURE";

    private TextView scoreTv;
    private ImageButton arrowBottom, arrowLeft, arrowRight;
    private ImageButton playBt;
    private Button helpBt, sureBt;
    private TextView errorQuestion;
    private ViewPager viewPager;

    /**
     * Same list as ipaSortGroupEntity.getIpaSortEntities(); it stays null until initFragment runs,
     * which the click handlers check before doing anything.
     */
    private List<IPASortEntity> spellEntityList;

    private String musicTitle;
    /**
     * Index of the page on screen; play, initSureBg and the receiver's position filters all index
     * by it, so onPageSelected sets it first.
     */
    private int pagePosition;
    /**
     * One entry per question, in page order: 0 submitted and right, 1 submitted and wrong, -1 not
     * submitted. It is sent out by sendQuestionList.
     */
    private List<Integer> positions;

    private ScoreCardDialog scoreCardDialog;
    /**
     * Filled from Utils.getLIds(); only element 0 is read, by initScoreCardEntity and getLIdType.
     */
    private String[] lIds;

    /**
     * Type 0 takes the answering branches (score jump, error dialog, saving on destroy); any other
     * value takes the review branches.
     */
    private int type;
    private String pId;
    private String qId;
    private String uId;
    private String mId;
    private int sType;
    private int addType;

    /**
     * True while the shown page is the last one; onPageScrolled needs it to detect a drag past the
     * end.
     */
    private boolean isLastPage;
    /**
     * True only while the user's finger is dragging the pager.
     */
    private boolean isDragPage;
    /**
     * Set when a group redo starts; checkDataSubmit then walks through the wrong answers instead
     * of reporting the result.
     */
    private boolean isInitiative;
    /**
     * Lets the drag-past-end jump fire once; onPageScrolled clears it and onResume sets it again.
     */
    private boolean canJumpPage = true;
    /**
     * Passed with pId + qId to Utils.getQuestionName for the score card title.
     */
    private String nId = "17";

    private SyntheticAudio syntheticAudio;
    private IPASortGroupEntity ipaSortGroupEntity;

    private static final String ARG_MUSIC_TITLE = "musicTitle";
    private static final String ARG_TYPE = "type";
    private static final String ARG_PID = "pId";
    private static final String ARG_QID = "qId";
    private static final String ARG_UID = "uId";
    private static final String ARG_MID = "mId";
    private static final String ARG_STYPE = "sType";
    private static final String ARG_ADD_TYPE = "addType";

    /**
     * Packs every argument into the Bundle so they survive recreation of the fragment; onCreate
     * reads them back under the same keys.
     */
    public static IPASortFragment newInstance(String pId, String qId, int type, String uId, String mId, int sType, int addType, String musicTitle) {
        IPASortFragment fragment = new IPASortFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PID, pId);
        bundle.putString(ARG_QID, qId);
        bundle.putInt(ARG_TYPE, type);
        bundle.putString(ARG_UID, uId);
        bundle.putString(ARG_MID, mId);
        bundle.putInt(ARG_STYPE, sType);
        bundle.putInt(ARG_ADD_TYPE, addType);
        bundle.putString(ARG_MUSIC_TITLE, musicTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    public IPASortFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, null strings and 0 ints, so type 0
        // applies.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: lIds and syntheticAudio must exist before initData, because initFragment
        // builds the score card from lIds[0] and play speaks through syntheticAudio.
        View view = inflater.inflate(R.layout.fragment_ipasort, container, false);
        initView(view);
        registerMyReceiver();
        lIds = Utils.getLIds();
        // requireNonNull throws if the fragment is not attached to a context.
        syntheticAudio = SyntheticAudio.createSynthesizer(Objects.requireNonNull(getContext()));
        initData();
        return view;
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.ipa_sort_fragment_view_pager);

        scoreTv = view.findViewById(R.id.ipa_sort_fragment_score);

        arrowBottom = view.findViewById(R.id.ipa_sort_fragment_bottom);
        arrowLeft = view.findViewById(R.id.ipa_sort_fragment_left);
        arrowRight = view.findViewById(R.id.ipa_sort_fragment_right);

        playBt = view.findViewById(R.id.ipa_sort_fragment_play);

        sureBt = view.findViewById(R.id.ipa_sort_fragment_sure);
        helpBt = view.findViewById(R.id.ipa_sort_fragment_help);

        errorQuestion = view.findViewById(R.id.ipa_sort_fragment_error_question);

        arrowBottom.setOnClickListener(this);
        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);

        playBt.setOnClickListener(this);

        sureBt.setOnClickListener(this);
        helpBt.setOnClickListener(this);

        errorQuestion.setOnClickListener(this);

        scoreTv.setOnClickListener(view1 -> {
            // Like onClick, ignored until the question list has loaded.
            if (spellEntityList == null) return;
            if (syntheticAudio != null) {
                syntheticAudio.stopSpeaking();
            }
            // The dialog is rebuilt so it shows the current scores before it appears.
            initScoreCardEntity();
            scoreCardDialog.show();
        });

    }

    private void initData() {
        // The key is built from every id plus type, sType and addType; onDestroy saves under the
        // same values, so a reopened page resumes where it was.
        String ipaSortGroupEntityJson = SharedPreferencesUtil.getQuestionGroups(Objects.requireNonNull(getContext()), pId, qId, mId, uId, type, sType, addType);
        // A null result means there is no usable stored group, and the words are fetched instead.
        ipaSortGroupEntity = GsonUtils.stringToBean(ipaSortGroupEntityJson, IPASortGroupEntity.class);
        if (ipaSortGroupEntity == null) {
            GetNewWordHttps getNewWordHttps = new GetNewWordHttps();
            getNewWordHttps.setWordLisntener(new InterfaceUtils.WordLisntener() {
                @Override
                public void onSuccess(List<CourseWordUtil> courseWordUtils) {
                    // A reply that comes after the page was left is dropped.
                    if (getContext() == null) return;
                    // Builds the group from the fetched words and musicTitle; initFragment then
                    // needs it to be non-null.
                    ipaSortGroupEntity = IPADataDBHelper.initIPADataDBHelper(getContext()).getIPASortGroupEntity(courseWordUtils, musicTitle);
                    initFragment();
                }

                @Override
                public void onFail(String errorCode, String errorMsg) {
                    if (getContext() == null) return;
                    // The error code "2000" leads to repeatLogin; every other failure still sends
                    // the data-over broadcast.
                    if ("2000".equals(errorCode)) {
                        repeatLogin();
                    } else {
                        sendDataOver();
                    }

                }
            });
            // The listener above takes the reply for this mId.
            getNewWordHttps.getWords(mId);
        } else {
            initFragment();
        }
    }

    private void initFragment() {
        // Precondition: ipaSortGroupEntity is set. From here on, spellEntityList and the group's
        // list are the same object.
        spellEntityList = ipaSortGroupEntity.getIpaSortEntities();
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter asks for a page only when it first creates it. Each child gets its
                // index, the ids, lIds and its own entity.
                IPASortEntity spellEntity = spellEntityList.get(position);
                return IPASortChildFragment.newInstance(position, musicTitle, mId, type, uId, pId, qId, lIds, sType, addType, spellEntity);
            }

            @Override
            public int getCount() {
                return spellEntityList.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires on the last page while dragging with zero pixel offset, which is a pull
                // past the end. For example, with 5 questions, a drag at index 4 that cannot
                // scroll further submits the score and opens the single score screen, but only in
                // type 0.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                    // Cleared first, because onPageScrolled repeats during one drag and would
                    // otherwise start the activity many times.
                    canJumpPage = false;
                    if (syntheticAudio != null) {
                        syntheticAudio.stopSpeaking();
                    }
                    String lId = getLIdType();
                    initScoreCardEntity();
                    scoreCardDialog.submitScore(true);
                    StartIntentConfig.startToSingleScoreActivity(getActivity(), mId, lId, 0, addType);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Set before initSureBg and play, since both read the current page through this
                // field. The group also stores it so the saved JSON keeps the page.
                pagePosition = position;
                ipaSortGroupEntity.setPosition(position);
                initSureBg();
                play();
                // For example, with 3 questions, position 2 gives true.
                isLastPage = position == ipaSortGroupEntity.getIpaSortEntities().size() - 1;
                sendQuestionPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Settling and idle states count as not dragging.
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });

        // Resumes at the page stored in the group, 0 for a fresh one.
        pagePosition = ipaSortGroupEntity.getPosition();

        initPositions();
        initScoreCardEntity();
        // Setting page 0 on a new pager is not a change and fires no onPageSelected, so its work
        // is done here by hand.
        if (pagePosition == 0) {
            isLastPage = pagePosition == ipaSortGroupEntity.getIpaSortEntities().size() - 1;
            play();
            initSureBg();
        } else {
            // For any other page, onPageSelected does the play, button and flag work.
            viewPager.setCurrentItem(pagePosition);
        }
        sendQuestionPosition(pagePosition);
        sendDataOver();
    }

    /**
     * Looks up the shown question. If it is submitted, the button reads redo and its colour tells
     * right from wrong; if not, it reads sure with the normal colour.
     */
    private void initSureBg() {
        boolean isSubmit = ipaSortGroupEntity.getIpaSortEntities().get(pagePosition).getIpaQuestionEntity().isSubmit();
        boolean isRight = ipaSortGroupEntity.getIpaSortEntities().get(pagePosition).getIpaQuestionEntity().isRight();
        if (isSubmit) {
            if (isRight) {
                sureBt.setTextColor(ContextCompat.getColor(getContext(), R.color.S81DB30));
            } else {
                sureBt.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            }
            sureBt.setText(R.string.redo);
        } else {
            sureBt.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
            sureBt.setText(R.string.sure);
        }
    }

    /**
     * Rebuilds positions from the stored answers with the same 0, 1 and -1 codes the receiver
     * uses, then broadcasts the list.
     */
    private void initPositions() {
        positions = new ArrayList<>();
        for (IPASortEntity ipaSortEntity : ipaSortGroupEntity.getIpaSortEntities()) {
            boolean isSubmit = ipaSortEntity.getIpaQuestionEntity().isSubmit();
            boolean isRight = ipaSortEntity.getIpaQuestionEntity().isRight();
            if (isSubmit) {//已提交：正确/错误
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

    /**
     * Only errors are handled, and their text is passed to L.t; the start and completion callbacks
     * do nothing.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onError(String s) {
            L.t(getContext(), s);
        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {

        }

        @Override
        public void onStart() {
        }
    };

    /**
     * Speaks the word of the current page; it needs the group loaded and syntheticAudio created.
     */
    private void play() {
        syntheticAudio.startSpeaking(ipaSortGroupEntity.getIpaSortEntities().get(pagePosition).getWordUtil().getWordName(), syntheticAudioListener);
    }

    /**
     * Registered in onCreateView and unregistered in onDestroy. Every sort fragment gets these
     * broadcasts, so each action is matched on pId, qId and type, and sometimes on position,
     * before it acts.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the group has loaded are ignored.
            if (ipaSortGroupEntity == null || ipaSortGroupEntity.getIpaSortEntities() == null) {
                return;
            }
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.IPASortChildFragment.PLAY_MUSIC")) {
                int questionType = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId1 = intent.getStringExtra("pId");
                String qId1 = intent.getStringExtra("qId");
                if (!pId1.equals(pId)) {
                    return;
                }
                if (!qId.equals(qId1)) {
                    return;
                }
                if (type != questionType) {
                    return;
                }
                // Only a play request from the page on screen is honoured.
                if (position != pagePosition) {
                    return;
                }
                // Model 0 plays; other values are ignored here.
                int model = intent.getIntExtra("model", 0);/*0播放*/
                if (model == 0) {
                    play();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.IPAActivity.TO_POSITION_QUESTION")) {//页面滑动
                String pId1 = intent.getStringExtra("pId");
                String qId1 = intent.getStringExtra("qId");
                int questionType = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                if (!pId1.equals(pId)) {
                    return;
                }
                if (!qId1.equals(qId)) {
                    return;
                }
                if (type != questionType) {
                    return;
                }
                // Only the page changes here; onPageSelected then updates state and plays the
                // word.
                viewPager.setCurrentItem(position);
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.IPASortChildFragment.REMOVE_CHECK_ANSWER")) {
                int questionType = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId1 = intent.getStringExtra("pId");
                String qId1 = intent.getStringExtra("qId");
                if (!pId1.equals(pId)) {
                    return;
                }
                if (!qId.equals(qId1)) {
                    return;
                }
                if (type != questionType) {
                    return;
                }
                if (position != pagePosition) {
                    return;
                }

                boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                boolean isRight = intent.getBooleanExtra("isRight", false);

                // The child's result is stored with the same codes initPositions uses.
                if (isSubmit) {//已完成
                    if (isRight) {//已经正确
                        positions.set(position, 0);
                    } else {//错误
                        positions.set(position, 1);
                    }
                } else {
                    positions.set(position, -1);
                }

                initSureBg();
                sendQuestionList();

                // Rebuilding the card also refreshes the score text.
                initScoreCardEntity();

                // Type 0: a wrong answer shows the error dialog, and its sure button calls
                // checkDataSubmit; a right answer calls checkDataSubmit at once. Nothing happens
                // while the question is unsubmitted.
                if (type == 0) {//做题模式
                    if (isSubmit) {
                        if (!isRight) {
                            // Created on first use and reused afterwards.
                            if (tipErrorDialog == null) {
                                tipErrorDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.CENTER);
                                tipErrorDialog.setTouchOutside(false);
                                tipErrorDialog.setCancelVisibility(View.GONE);  //设置取消按钮消失
                                tipErrorDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                    @Override
                                    public void onSureClick() {
                                        checkDataSubmit();
                                    }

                                    @Override
                                    public void onCancelClick(int i) {

                                    }
                                });
                            }
                            tipErrorDialog.show();
                            tipErrorDialog.initData("排序错误");
                        } else {
                            checkDataSubmit();
                        }
                    }
                } else {//复习模式
                    if (isSubmit) {
                        if (isRight) {
                            // Review mode: a right answer moves to the next page unless it is the
                            // last; a wrong answer shows a message whose text depends on whether
                            // this is the last page.
                            int size = spellEntityList.size();
                            if (pagePosition != size - 1) {
                                viewPager.setCurrentItem(pagePosition + 1);
                            }
                        } else {
                            String string;
                            if (pagePosition == spellEntityList.size() - 1) {
                                string = "全部完成";
                            } else {
                                string = "选择错误,重做或" + Utils.colorHtml5("21B0FE", "向左滑屏") + "下题";
                            }
                            L.t(getContext(), Utils.getOriSpanned(string), Gravity.CENTER);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.IPAActivity.GROUP_CHECKPOINT_REDO")) {
                String pId1 = intent.getStringExtra("pId");
                String qId1 = intent.getStringExtra("qId");
                int questionType = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                // A matching redo sets isInitiative, moves to the first wrong question found by
                // checkDataSubmit, and re-sends sure for it through redoQuestion.
                if (pId1.equals(pId) && qId1.equals(qId) && type == questionType) {
                    isInitiative = true;
                    if (errorStartPosition != pagePosition) {
                        viewPager.setCurrentItem(errorStartPosition);
                    }
                    redoQuestion();
                }
            }

        }
    };

    private MessageDialog tipErrorDialog;
    private boolean isErrorTip = true;
    /**
     * Index of the last wrong answer in a normal checkDataSubmit scan; -1 when none is set.
     */
    private int errorEndPosition = -1;
    /**
     * First wrong index, set by checkDataSubmit and moved forward by getNextErrorPosition during a
     * redo; -1 when none is set.
     */
    private int errorStartPosition = -1;

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.activitys.IPAActivity.TO_POSITION_QUESTION");

        intentFilter.addAction("com.yctlw.ycwy.fragments.IPASortChildFragment.REMOVE_CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.fragments.IPASortChildFragment.PLAY_MUSIC");

        intentFilter.addAction("com.alvonor.yctlw.activitys.IPAActivity.GROUP_CHECKPOINT_REDO");

        // Pairs with the unregisterReceiver call in onDestroy.
        Objects.requireNonNull(getContext()).registerReceiver(myReceiver, intentFilter);
    }

    private void sendQuestionList() {
        // Sends the current page together with the status of every question.
        SendBroadcastUtil.sendQuestionListBroadcast(Objects.requireNonNull(getContext()), qId, pId, type, pagePosition, positions);
    }

    private void sendQuestionPosition(int position) {
        SendBroadcastUtil.sendQuestionPositionBroadcast(Objects.requireNonNull(getContext()), qId, pId, type, position);
    }

    private void sendDataOver() {
        SendBroadcastUtil.sendDataOverBroadcast(Objects.requireNonNull(getContext()), qId, pId, type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only runs when at least one question exists; the score is submitted before the group
        // JSON, including its position, is saved under the key initData reads.
        if (type == 0) {//复习模式不需要保存数据
            if (ipaSortGroupEntity != null && ipaSortGroupEntity.getIpaSortEntities() != null && ipaSortGroupEntity.getIpaSortEntities().size() > 0) {
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
            SharedPreferencesUtil.setQuestionGroups(Objects.requireNonNull(getContext()), pId, qId, mId, uId, type, sType, GsonUtils.objectToString(ipaSortGroupEntity), addType);
        }
        // Must match the registration made in onCreateView.
        Objects.requireNonNull(getContext()).unregisterReceiver(myReceiver);
        // The word being said stops with the page, and onCreateView makes a new synthesizer.
        if (syntheticAudio != null) {
            syntheticAudio.release();
        }
    }

    /**
     * Builds one score card section, since ids has a single entry. It holds one entry per question
     * with its tId, its score and 1 if submitted or 0 if not, and then replaces the dialog.
     */
    private void initScoreCardEntity() {
        List<ScoreCardEntity> scoreCardEntities = new ArrayList<>();
        String[] ids = new String[]{
                lIds[0]
        };
        String[] naems = new String[]{"排序"};
        List<IPASortEntity> ipaSortEntities = ipaSortGroupEntity.getIpaSortEntities();
        for (int i = 0; i < ids.length; i++) {
            List<ScoreCardPositionEntity> scoreCardPositionEntities = new ArrayList<>();
            for (int j = 0; j < ipaSortEntities.size(); j++) {
                ScoreCardPositionEntity scoreCardPositionEntity = new ScoreCardPositionEntity(ipaSortEntities.get(j).gettId(), ipaSortEntities.get(j).getIpaQuestionEntity().getScore(), ipaSortEntities.get(j).getIpaQuestionEntity().isSubmit() ? 1 : 0);
                scoreCardPositionEntities.add(scoreCardPositionEntity);
            }
            scoreCardEntities.add(new ScoreCardEntity(naems[i], scoreCardPositionEntities, pId, qId, mId, ids[i]));
        }
        initScoreCardDialog(scoreCardEntities);
    }

    /**
     * The old dialog is dismissed and dropped so only one exists; the score text is taken from the
     * new dialog.
     */
    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntities) {
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(pId + qId, nId), scoreCardEntities, addType, sType);
        scoreTv.setText(String.valueOf(scoreCardDialog.getScore()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows the drag-past-end jump again after coming back, for example from the score
        // screen.
        canJumpPage = true;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until the questions load, and when the list is empty.
        if (spellEntityList == null) {
            return;
        }

        if (spellEntityList.size() == 0) {
            return;
        }

        if (view == playBt) {
            play();
        } else if (view == arrowBottom) {
            sendArrowBroadcast(1);
        } else if (view == arrowLeft) {
            sendArrowBroadcast(0);
        } else if (view == arrowRight) {
            sendArrowBroadcast(2);
        } else if (view == errorQuestion) {
            // Type 1 is the wrong-question list itself, so a message is shown and nothing opens.
            if (type == 1) {
                L.t(getContext(), "已经再错题中了");
                return;
            }
            // Reads the group stored with type 1 in place of this fragment's type, and opens it
            // only when it has questions.
            String ipaSortGroupEntityJson = SharedPreferencesUtil.getQuestionGroups(Objects.requireNonNull(getContext()), pId, qId, mId, uId, 1, sType, addType);

            IPASortGroupEntity ipaSortGroupEntity = GsonUtils.stringToBean(ipaSortGroupEntityJson, IPASortGroupEntity.class);
            if (ipaSortGroupEntity != null && ipaSortGroupEntity.getIpaSortEntities().size() > 0) {
                StartIntentConfig.startIPAActivity(getContext(), mId, musicTitle, pId, qId, 1);
            } else {
                L.t(getContext(), "还没有错题");
            }

        } else if (view == sureBt) {
            sendSureBtBroadcast();
        } else if (view == helpBt) {

        }

    }

    /**
     * 发送确定按钮广播
     */
    private void sendSureBtBroadcast() {
        // Carries pagePosition so the receiver can tell which page the request is for.
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(SURE);
        getContext().sendBroadcast(intent);
    }

    private void sendArrowBroadcast(int arrowType) {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.putExtra("arrowType", arrowType);
        intent.setAction(ARROW);
        getContext().sendBroadcast(intent);
    }

    /**
     * Scans the questions in order and stops at the first unsubmitted one, which becomes pos. For
     * each wrong answer, error takes the first index and errorEndPosition the last, outside a
     * redo. For example, with right, wrong, right, wrong all submitted, error is 1 and
     * errorEndPosition is 3, and result 1 is sent. If index 2 were unsubmitted, the pager would
     * move to page 2 instead.
     */
    private void checkDataSubmit() {
        boolean allSubmit = true;
        int size = spellEntityList.size();
        int error = -1;
        int pos = 0;
        for (int i = 0; i < size; i++) {
            IPASortEntity spellEntity = spellEntityList.get(i);
            boolean isSubmit = spellEntity.getIpaQuestionEntity().isSubmit();
            boolean isRight = spellEntity.getIpaQuestionEntity().isRight();
            if (!isSubmit) {
                pos = i;
                allSubmit = false;
                break;
            }
            if (!isRight) {
                if (errorStartPosition == -1) {
                    errorStartPosition = i;
                }
                if (error == -1) {
                    error = i;
                }
                if (!isInitiative) {
                    errorEndPosition = i;
                }
            }
        }

        // Redo pass: while the last wrong answer is not reached and this is not the last page,
        // move to the next wrong answer and re-send sure. For example, with start 1, end 3 and
        // page 1, it moves to 3; on the next call page 3 equals end, so the flags reset and a
        // normal scan runs.
        if (isInitiative) {
            if (errorEndPosition != pagePosition && errorEndPosition != -1 && pagePosition != spellEntityList.size() - 1) {
                viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                redoQuestion();
            } else {
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            }
        } else {
            if (allSubmit) {
                if (error == -1) {
                    SendBroadcastUtil.sendIpaToNextQuestion(getContext(), 0, getLIdType());
                } else {
                    errorStartPosition = error;
                    SendBroadcastUtil.sendIpaToNextQuestion(getContext(), 1, getLIdType());
                }
            } else {
                viewPager.setCurrentItem(pos);
            }
        }
    }

    /**
     * The parameter hides the field of the same name. Returns the first submitted wrong index
     * after it and stores it in errorStartPosition; if there is none, it returns the argument
     * unchanged.
     */
    private int getNextErrorPosition(int pagePosition) {
        int start = pagePosition + 1;
        int size = spellEntityList.size();
        for (int i = start; i < size; i++) {
            IPASortEntity spellEntity = spellEntityList.get(i);
            boolean isSubmit = spellEntity.getIpaQuestionEntity().isSubmit();
            boolean isRight = spellEntity.getIpaQuestionEntity().isRight();
            if (isSubmit) {
                if (!isRight) {
                    errorStartPosition = i;
                    return i;
                }
            }
        }
        return pagePosition;
    }

    private void redoQuestion() {
        // Posting queues the send to run after the current work on the main thread, so a page
        // change asked for just before is applied first.
        viewPager.post(this::sendSureBtBroadcast);
    }

    /**
     * Concatenation of pId, qId and lIds[0]; for example "a", "b" and "c" give "abc".
     */
    private String getLIdType() {
        return pId + qId + lIds[0];
    }

}
