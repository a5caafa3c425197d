/*
 * Shows a set of word questions as a pager with one child page per word, plus an index list of
 * per-word marks, word audio, scoring and a checkpoint mode. Loading is a chain: onCreateView
 * shows a loading dialog and asks for the question score, that callback fetches the user's
 * recorded answers when type is 0, and initData then takes the cached question group from
 * SharedPreferences or downloads the words before initFragment builds the pager and dismisses the
 * dialog. Child pages report answers through the CHECK_ANSWER broadcast, and the receiver updates
 * the shared positions marks, saves the group, and plays the word or moves on. In checkpoint mode
 * checkDataSubmit grades the whole list and moves the pager through a 400 ms MyCountDownTimer that
 * waits for audio to end. When type is 0, the group is written back to SharedPreferences after
 * each answer, on saved state and when the view is destroyed.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.dao.GroupExamBean;
import com.alvonor.yctlw.dao.GroupExamDBHelper;
import com.alvonor.yctlw.entity.QuestionGroupsWordEnEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.entity.WordEnEntity;
import com.alvonor.yctlw.entity.WordQuestionEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Receives clicks for the play, redo, wrong-question, score-card and class buttons in the single
 * onClick method.
 */
public class WordEnFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PID = "pId";
    private static final String ARG_QID = "qId";
    private static final String ARG_TYPE = "type";
    private static final String ARG_STYPE = "sType";
    private static final String ARG_LIDS = "lIds";
    private static final String ARG_UID = "uId";
    private static final String ARG_MID = "mId";
    private static final String ARG_ADD_TYPE = "addType";
    private static final String ARG_MUSIC_TITLE = "musicTitle";
    private static final String ARG_NID = "nId";
    private static final String ARG_PARENT_POSITION = "parentPosition";
    private static final String ARG_SP_KEY = "spKey";
    private static final String ARG_KEY = "key";
    /**
     * An empty SP_KEY selects the layout that has last/next class buttons and wires them up; a
     * non-empty one names the SharedPreferences file from which checkpointNum is read.
     */
    private String SP_KEY;
    /**
     * Prefix of the preference key that holds checkpointNum, combined with mId, uId and addType.
     */
    private String KEY;
    private ImageView shadowView;
    private ViewPagerSlide readerViewPager;
    private FragmentPagerAdapter adapter;
    private ImageView mainPlayWord, addNewWord;
    private Button wordSet;
    private ListView listView;
    private DragFloatActionButton mark;
    private String pId;
    private String qId;
    private int type;
    private String[] lIds;
    private String uId;
    private String mId;
    private String musicTitle;
    private int sType;
    private int addType;
    /**
     * Compared with checkpointNum in canSlide to decide whether this fragment shows the newest
     * checkpoint level.
     */
    private int parentPosition;

    private List<WordEnEntity> wordEnEntities;
    /**
     * One mark per word, at the same index as the pager page and the list row: in normal mode 0 is
     * right, 1 is wrong and -1 is unanswered; in group exam mode 1 means the word is in the exam
     * table and 0 means it is not.
     */
    private List<Integer> positions;
    private List<CourseWordUtil> courseWordUtils;
    private GetNewWordHttps getNewWordHttps;
    private LoadingDialog dialog;

    /**
     * True only while the user's finger is dragging the pager, as reported by
     * onPageScrollStateChanged.
     */
    private boolean isDragPage;
    private boolean isLastPage;
    /**
     * Stops the last-page over-swipe from submitting the score and opening the score screen more
     * than once; it is set back to true in onResume.
     */
    private boolean canJumpPage = true;
    private ScoreCardDialog scoreCardDialog;
    /**
     * Index of the current page, updated in onPageSelected; the receiver and the timer compare
     * positions against it.
     */
    private int pagerPosition;
    /**
     * True while the wrong answers of a checkpoint are being redone; checkDataSubmit then steps
     * through errors instead of grading.
     */
    private boolean isInitiative;
    private boolean isGroupExam;
    private MessageDialog initiativeDialog;

    private Animation animation;
    private QuestionGroupsWordEnEntity wordEnEntity;
    private String nId;
    private String pTitle;
    /**
     * Answers recorded on the server, fetched only when type is 0 and otherwise left null; passed
     * to each page and read by isSubmitQuestion.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;
    /**
     * Stays 0 when the score request fails, since both callbacks go on with loading.
     */
    private double questionScore;
    private MessageDialog tipErrorDialog;
    /**
     * Set after a word is played for an answer so that the end of playback runs checkDataSubmit
     * once.
     */
    private boolean isNext;
    private QuestionGroupsPositionBaseAdapter baseAdapter;
    private SyntheticAudio syntheticAudio;
    /**
     * Broadcast action sent with pId, qId, type and pagePosition to ask for the current question
     * to be redone.
     */
    public static final String REDO = "com.yctlw.ycwy.fragment.WordEnFragment.REDO";
    /**
     * Number read from SharedPreferences for checkpoint mode only; stays 0 otherwise.
     */
    private int checkpointNum;
    /**
     * A single timer reused for every delayed jump, so starting a new one replaces any pending
     * jump.
     */
    private MyCountDownTimer countDownTimer;

    /**
     * pTitle is set as a field, not in the Bundle, so a fragment the system recreates from its
     * arguments has it null.
     */
    public static WordEnFragment newInstance(int parentPosition, String sqKey, String key, String pId, String qId, int type, String[] lIds, String uId, String mId, int sType, int addType, String musicTitle, String pTitle, String nId) {
        // lIds is later read as lIds[0] by getLIdType, so callers must pass at least one id.
        WordEnFragment fragment = new WordEnFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PID, pId);
        args.putString(ARG_QID, qId);
        args.putInt(ARG_TYPE, type);
        args.putStringArray(ARG_LIDS, lIds);
        args.putString(ARG_UID, uId);
        args.putString(ARG_MID, mId);
        args.putInt(ARG_STYPE, sType);
        args.putInt(ARG_ADD_TYPE, addType);
        args.putString(ARG_MUSIC_TITLE, musicTitle);
        args.putString(ARG_NID, nId);
        args.putInt(ARG_PARENT_POSITION, parentPosition);
        args.putString(ARG_SP_KEY, sqKey);
        args.putString(ARG_KEY, key);
        fragment.pTitle = pTitle;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so type reads as 0 and the ids stay
        // null.
        if (getArguments() != null) {
            pId = getArguments().getString(ARG_PID);
            qId = getArguments().getString(ARG_QID);
            type = getArguments().getInt(ARG_TYPE);
            lIds = getArguments().getStringArray(ARG_LIDS);
            uId = getArguments().getString(ARG_UID);
            mId = getArguments().getString(ARG_MID);
            sType = getArguments().getInt(ARG_STYPE);
            addType = getArguments().getInt(ARG_ADD_TYPE);
            musicTitle = getArguments().getString(ARG_MUSIC_TITLE);
            nId = getArguments().getString(ARG_NID);
            parentPosition = getArguments().getInt(ARG_PARENT_POSITION);
            SP_KEY = getArguments().getString(ARG_SP_KEY);
            KEY = getArguments().getString(ARG_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout fragment_word_en_2, which has the last/next class buttons, is used only when
        // SP_KEY is empty.
        View view = inflater.inflate(TextUtils.isEmpty(SP_KEY) ? R.layout.fragment_word_en_2 : R.layout.fragment_word_en, container, false);
        // Registered here and unregistered in onDestroyView, so broadcasts are handled only while
        // the view exists.
        registerMyReceiver();
        syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
        initView(view);
        // The dialog is shown before loading starts; each end of the load chain, success or
        // failure, is where it gets dismissed.
        initLoadingDialog();
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.s_sound_anim);
        // The key joins its parts with underscores, for example KEY "k", mId "m1", uId "u1" and
        // addType 3 give "k_m1_u1_3".
        if (isCheckpoint()) {
            checkpointNum = SharedPreferencesUtil.getInt(getContext(), SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType);
        }
        // Starts the load chain; getQuestionScore continues to getUserSubmitQuestion and then
        // initData.
        getQuestionScore();
        return view;
    }

    private void initView(View view) {
        shadowView = (ImageView) view.findViewById(R.id.shadowView);
        readerViewPager = (ViewPagerSlide) view.findViewById(R.id.readerViewPager);
        mainPlayWord = (ImageView) view.findViewById(R.id.main_play_word);
        wordSet = (Button) view.findViewById(R.id.word_set);
        addNewWord = (ImageView) view.findViewById(R.id.add_new_word);
        listView = (ListView) view.findViewById(R.id.recite_word_fragment_list_view);
        mark = (DragFloatActionButton) view.findViewById(R.id.word_en_fragment_mart);
        // The class buttons exist only in the layout chosen for an empty SP_KEY.
        if (TextUtils.isEmpty(SP_KEY)) {
            view.findViewById(R.id.word_last_class_bt).setOnClickListener(this);
            view.findViewById(R.id.word_next_class_bt).setOnClickListener(this);
        }
        mainPlayWord.setOnClickListener(this);
        wordSet.setOnClickListener(this);
        addNewWord.setOnClickListener(this);
        mark.setOnClickListener(this);
        // The word-set button acts as a redo button.
        wordSet.setText("重做");
    }

    private void getUserSubmitQuestion() {
        // Only type 0 asks the server for recorded answers; other types go straight to initData
        // with userSubmitList left null.
        if (type == 0) {
            // Recorded answers are looked up by mId and the joined pId + qId code.
            OkhttpUtil.getUserSubmitQuestion(mId, pId + qId, addType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.dismiss();
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    Gson gson = new Gson();
                    RequestResult<UserSubmitGson> result = gson.fromJson(response, new TypeToken<RequestResult<UserSubmitGson>>() {
                    }.getType());
                    // ret "0" is success and "2000" leads to repeatLogin; any other value is shown
                    // as a network error.
                    if ("0".equals(result.ret)) {
                        userSubmitList = result.data.getList();
                        // The loading dialog stays up here, because initData finishes loading and
                        // initFragment dismisses it.
                        initData();
                    } else if ("2000".equals(result.ret)) {
                        dialog.dismiss();
                        repeatLogin();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            initData();
        }
    }

    private void initData() {
        // A cached group brings back the words with their answer state and the last selected page.
        wordEnEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType), QuestionGroupsWordEnEntity.class);
        if (wordEnEntity == null) {
            // Kept in a field because the word listener below reads courseWordUtils when the
            // download returns.
            courseWordUtils = SharedPreferencesUtil.getCourseWordUtils(getContext(), uId, mId, addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
            if (getNewWordHttps == null)
                getNewWordHttps = new GetNewWordHttps();

            // The listener is attached only once per GetNewWordHttps, and it reads the
            // courseWordUtils field at callback time, so it always uses the latest list.
            if (getNewWordHttps.getWordQuestionListener() == null) {
                getNewWordHttps.setWordQuestionListener(new InterfaceUtils.OnWordQuestionListener() {
                    @Override
                    public void onSuccess(List<WordQuestionEntity> wordQuestionEntities) {
                        List<WordEnEntity> wordEnEntities = QuestionGroupsDataHelper.getWordEnEntities(courseWordUtils, wordQuestionEntities, mId);
                        // An empty word list ends loading with a toast, and initFragment never
                        // runs, so the pager stays without an adapter.
                        if (wordEnEntities.size() > 0) {
                            wordEnEntity = new QuestionGroupsWordEnEntity();
                            wordEnEntity.setWordEnEntities(wordEnEntities);
                            initFragment();
                        } else {
                            dialog.dismiss();
                            L.t(getContext(), "获取数据失败");
                        }
                    }

                    @Override
                    public void onFail(String code, String string) {
                        if ("2000".equals(code)) {
                            repeatLogin();
                        } else {
                            L.t(getContext(), string);
                        }
                        dialog.dismiss();
                    }
                });
            }
            getNewWordHttps.getWordQuestions(getContext(), mId);
        } else {
            initFragment();
        }
    }

    private void initFragment() {
        // wordEnEntities is the same list held by wordEnEntity, so saveData serializes the state
        // that the pager and receiver read.
        wordEnEntities = wordEnEntity.getWordEnEntities();
        readerViewPager.setAdapter(adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {

            }

            @Override
            public Fragment getItem(int position) {
                // Each page receives its own word and index plus the shared recorded answers and
                // question score.
                return WordEnChildFragment.newInstance(
                        pId,
                        qId,
                        type,
                        lIds,
                        uId,
                        mId,
                        musicTitle,
                        sType,
                        wordEnEntities.get(position),
                        position,
                        addType,
                        nId,
                        userSubmitList,
                        questionScore);
            }

            @Override
            public int getCount() {
                return wordEnEntities.size();
            }
        });
        readerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Slides the shadow along with the next page: with a width of 1080, an offset of 0
                // puts it at 1080, off the right edge, and an offset of 540 puts it at 540.
                shadowView.setTranslationX(readerViewPager.getWidth() - positionOffsetPixels);
                if (isLastPage) {
                    // On the last page there is no next page, so a drag that leaves the offset at
                    // 0 means the user is trying to swipe past the end.
                    if (isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                        // On the newest checkpoint level the swipe past the end grades the answers
                        // instead of opening the score screen.
                        if (isCheckpoint() && !canSlide()) {
                            checkDataSubmit();
                        } else {
                            // Cleared before the launch so that further scroll callbacks during
                            // the same drag do nothing.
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
                wordEnEntity.setSelectPosition(position);
                baseAdapter.setSelectPosition(position);
                // Words are played on page change only for the 0102 and 0104 question codes.
                if ((pId + qId).equals("0102") || (pId + qId).equals("0104")) {
                    play(position);
                }
                // Keeps two rows above the current one in view; for example page 5 scrolls the
                // list to row 3, while pages 0 to 2 scroll to their own row.
                if (position > 2) {
                    listView.setSelection(position - 2);
                } else {
                    listView.setSelection(position);
                }
                // Must be set before the slide check and sendGroupExamChangeBroadcast, which both
                // read pagerPosition.
                pagerPosition = position;
                // Whether the pager may slide depends on addType, whether this word is answered
                // locally or on the server, and isInitiative.
                Utils.setViewPagerSlide(readerViewPager, addType, wordEnEntities.get(pagerPosition).isSubmit()
                        || isSubmitQuestion(pagerPosition), isInitiative);
                isLastPage = position == adapter.getCount() - 1;
                sendGroupExamChangeBroadcast();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });

        MusicApplication application = MusicApplication.the();
        if (application == null) {
            return;
        }

        isGroupExam = application.getIsGroupExam();
        // Group exam mode builds its marks from the exam table and reports the current word's
        // state; normal mode builds them from the answer state.
        if (isGroupExam) {
            initPositions2();
            sendGroupExamChangeBroadcast();
        } else {
            initPositions();
        }
        // The index list starts with the restored selected row highlighted.
        baseAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), positions, wordEnEntity.getSelectPosition());
        baseAdapter.setGroupExam(isGroupExam);
        listView.setAdapter(baseAdapter);
        // A tap on the current row does nothing, and other rows move the pager when allowed.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == pagerPosition) return;
            // With addType 3 a row opens only if its word is answered, the word before it is
            // answered, or it has a recorded answer; for example with words 0 and 1 answered, rows
            // 0 to 2 open and row 3 does not.
            if (addType != 3 || wordEnEntities.get(position).isSubmit() ||
                    (!wordEnEntities.get(position).isSubmit() && position != 0 && wordEnEntities.get(position - 1).isSubmit())
                    || isSubmitQuestion(position)) {
                readerViewPager.setCurrentItem(position);
            }
        });
        // Returns to the page selected before the group was saved.
        readerViewPager.setCurrentItem(wordEnEntity.getSelectPosition());
        isLastPage = readerViewPager.getCurrentItem() == adapter.getCount() - 1;
        // A pager already on page 0 does not report selecting page 0, so onPageSelected does not
        // run and the slide permission is set here instead.
        if (wordEnEntity.getSelectPosition() == 0) {
            Utils.setViewPagerSlide(readerViewPager, addType, wordEnEntities.get(0).isSubmit() || isSubmitQuestion(pagerPosition), isInitiative);
        }
        dialog.dismiss();
        // The play icon is animated for every question code except 0103.
        if (!(pId + qId).equals("0103"))
            mainPlayWord.startAnimation(animation);
        // On the newest checkpoint level the saved answers are graded at once, which jumps to the
        // first unanswered word or handles a finished level; otherwise the current word may be
        // played.
        if (!canSlide()) {
            checkDataSubmit();
        } else {
            if ((wordEnEntity.getSelectPosition() == 0 || readerViewPager.getCurrentItem() == wordEnEntity.getSelectPosition())
                    && (String.valueOf(pId + qId).equals("0102") || String.valueOf(pId + qId).equals("0104")))
                play(wordEnEntity.getSelectPosition());
        }
    }

    private String getLIdType() {
        // Joins the question code and the first id, for example pId "01", qId "02" and lIds[0] "7"
        // give "01027".
        return pId + qId + lIds[0];
    }

    /**
     * Builds one mark per word from its answer state, in word order, so index i matches page i.
     */
    private void initPositions() {
        positions = new ArrayList<>();
        for (WordEnEntity wordEnEntity : wordEnEntities) {
            boolean isSubmit = wordEnEntity.isSubmit();
            if (isSubmit) {
                boolean isRight = wordEnEntity.isRight();
                if (isRight) {
                    positions.add(0);
                } else {
                    positions.add(1);
                }
            } else {
                positions.add(-1);
            }
        }
    }

    /**
     * Marks each word by whether the exam table has a row with its tId, comparing every word
     * against every row.
     */
    private void initPositions2() {
        positions = new ArrayList<>();
        List<GroupExamBean> examBeans = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId);
        for (WordEnEntity wordEnEntity : wordEnEntities) {
            boolean has = false;
            for (GroupExamBean bean : examBeans) {
                if (bean.getTId().equals(wordEnEntity.gettId())) {
                    has = true;
                    break;
                }
            }
            if (has) {
                positions.add(1);
            } else {
                positions.add(0);
            }
        }
        // On the first build the index adapter is made after this, from positions.
        if (baseAdapter == null) return;
        baseAdapter.setGroupExam(isGroupExam);
        baseAdapter.setPositions(positions);
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Answer results, share requests and the group exam and checkpoint redo events are the
        // five actions this fragment listens for.
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Updates marks, saved state and navigation in response to events from child pages and the
     * hosting screen.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.CHECK_ANSWER")) {
                String _pId = intent.getStringExtra("pId");
                String _qId = intent.getStringExtra("qId");
                int overallType = intent.getIntExtra("type", 0);
                int _sType = intent.getIntExtra("sType", 0);
                int playPosition = intent.getIntExtra("playPosition", 0);
                boolean isRight = intent.getBooleanExtra("isRight", false);
                // The event is handled only when it matches this fragment's question code, type
                // and sType, and it names the page now shown.
                if (_pId.equals(pId)
                        && _qId.equals(qId)
                        && type == overallType
                        && sType == _sType && playPosition == pagerPosition) {

                    // The mark follows the answer state held by the word: 0 right, 1 wrong, -1
                    // still unanswered.
                    boolean isSubmit = wordEnEntities.get(pagerPosition).isSubmit();

                    if (isSubmit) {
                        if (isRight) {
                            positions.set(playPosition, 0);
                        } else {
                            positions.set(playPosition, 1);
                        }
                    } else {
                        positions.set(playPosition, -1);
                    }
                    // The list is handed back to the adapter so the index row is redrawn.
                    baseAdapter.setPositions(positions);

                    // Saves the group and tells other parts that the score for this question code
                    // changed.
                    saveData();
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), pId + qId, type);

                    // In type 0 a right answer plays the word and sets isNext, so checkDataSubmit
                    // runs when playback ends; a wrong answer waits for the dialog first.
                    if (WordEnFragment.this.type == 0) {
                        if (isSubmit) {
                            if (isRight) {
                                play(playPosition);
                                isNext = true;
                            } else {
                                // The error dialog is built once, and its type stores the page to
                                // play when the user confirms.
                                if (tipErrorDialog == null) {
                                    tipErrorDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.TOP);
                                    tipErrorDialog.setTouchOutside(false);
                                    tipErrorDialog.setCancelVisibility(View.GONE);
                                    tipErrorDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                        @Override
                                        public void onSureClick() {
                                            play(tipErrorDialog.getType());
                                            isNext = true;
                                        }

                                        @Override
                                        public void onCancelClick(int type) {
                                        }
                                    });
                                }
                                tipErrorDialog.show();
                                tipErrorDialog.initData("选择错误");
                                // The page is stored after show so the confirm click plays the
                                // word that was just answered wrong.
                                tipErrorDialog.setType(playPosition);
                            }
                        }
                    } else {
                        // Outside type 0 the word is always played, and a right answer moves to
                        // the next page after the timer unless this is the last page.
                        if (isSubmit) {
                            play(playPosition);
                            if (isRight) {
                                if (pagerPosition != wordEnEntities.size() - 1) {
                                    initCountDownTimer(pagerPosition + 1, false, false);
                                }
                            } else {
                                // The wrong-answer tip points to swiping left for the next
                                // question, or says this is the last question.
                                String tip = "选择错误,重做或" + Utils.colorHtml5("21B0FE", "向左滑屏") + "下题";
                                if (pagerPosition == wordEnEntities.size() - 1) {
                                    tip = "已经是最后一题了";
                                }
                                L.t(
                                        WordEnFragment.this.getContext(),
                                        Utils.getOriSpanned(tip), Gravity.CENTER);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE")) {
                String _pId = intent.getStringExtra("pId");
                String _qId = intent.getStringExtra("qId");
                if (pId.equals(_pId) && qId.equals(_qId)) {
                    MusicApplication application = MusicApplication.the();
                    if (application == null) {
                        return;
                    }
                    String courseName = application.getUserInfo().getVipcoursename();
                    String typeName = intent.getStringExtra("typeName");
                    String _type = intent.getStringExtra("type");
                    // The score card is rebuilt so the shared score reflects the current answers.
                    initScoreCardEntity();
                    StartIntentConfig.startToShareActivity(getContext(),
                            courseName,
                            musicTitle, typeName,
                            String.valueOf(scoreCardDialog.getScore()),
                            mId, _type, uId);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR")) {
                // Rebuilds all marks from the database after they are cleared elsewhere, once the
                // words are loaded.
                if (wordEnEntities != null && baseAdapter != null) {
                    initPositions2();
                }
                SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, false);
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE")) {
                String _pId = intent.getStringExtra("pId");
                String _qId = intent.getStringExtra("qId");
                // Toggles the current word in the exam table: a missing row is added with mark 1,
                // an existing row is deleted with mark 0.
                if (_pId.equals(pId) && qId.equals(_qId)) {
                    boolean is = false;
                    GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId, wordEnEntities.get(pagerPosition).gettId());
                    if (groupExamBean == null) {
                        GroupExamBean examBean = new GroupExamBean();
                        examBean.setLId(lIds[0]);
                        examBean.setMId(mId);
                        examBean.setPId(pId);
                        examBean.setQId(qId);
                        examBean.setTId(wordEnEntities.get(pagerPosition).gettId());
                        examBean.setTPosition(pagerPosition);
                        GroupExamDBHelper.getInstance(getContext()).addGroupExamBean(examBean);
                        positions.set(pagerPosition, 1);
                        is = true;
                    } else {
                        GroupExamDBHelper.getInstance(getContext()).deleteByGroupExam(groupExamBean);
                        positions.set(pagerPosition, 0);
                    }
                    SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, is);
                    // positions is changed in place here and only a redraw is requested, unlike
                    // CHECK_ANSWER which passes the list through setPositions.
                    baseAdapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String _pId = intent.getStringExtra("pId");
                String _qId = intent.getStringExtra("qId");
                if (_pId.equals(pId) && qId.equals(_qId)) {
                    // Enters redo mode so checkDataSubmit steps through wrong answers instead of
                    // grading.
                    isInitiative = true;
                    // When the first wrong word is already shown, the pager will not report a page
                    // change, so sliding is re-enabled here.
                    if (errorStartPosition == pagerPosition)
                        Utils.setViewPagerSlide(readerViewPager, addType, wordEnEntities.get(pagerPosition).isSubmit(), isInitiative);
                    // isFirst is true so the search for the next error starts at
                    // errorStartPosition itself.
                    initCountDownTimer(errorStartPosition, true, true);
                }
            }
        }
    };

    private void play(int position) {
        // Does nothing before the words are loaded.
        if (wordEnEntities == null) return;
        String name = wordEnEntities.get(position).getWordUtil().getWordName();
        String phonogram = wordEnEntities.get(position).getWordUtil().getWordPhonogram();
        // nId "0" plays a recorded URL when the word has one, else speaks the name and phonogram;
        // any other nId uses Japanese speech.
        if ("0".equals(nId)) {
            String urlList = wordEnEntities.get(position).getUrl();
            if (TextUtils.isEmpty(urlList)) {
                syntheticAudio.startSpeaking(name, phonogram, syntheticAudioListener);
            } else {
                syntheticAudio.startUrlSpeaking(urlList, syntheticAudioListener);
            }
        } else {
            syntheticAudio.startJapanSpeaking(name, phonogram, "japan", syntheticAudioListener);
        }
    }

    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        // Shown at once with no way to cancel, so the user waits until loading ends.
        dialog.show();
    }

    private final SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            // isNext is cleared before grading so one answer leads to at most one checkDataSubmit.
            if (WordEnFragment.this.isNext) {
                WordEnFragment.this.isNext = false;
                checkDataSubmit();
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onError(String error) {
            L.t(WordEnFragment.this.getContext(), error);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(myReceiver);
        // In type 0 the score is submitted when the view goes away, provided words were loaded.
        if (type == 0) {
            if (wordEnEntities != null && wordEnEntities.size() > 0) {
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
            saveData();
        }
        if (initiativeDialog != null && initiativeDialog.isShowing()) {
            initiativeDialog.dismiss();
        }
    }

    private void saveData() {
        // Only type 0 with a loaded group is saved; other types are never written back.
        if (type == 0 && wordEnEntity != null) {
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, GsonUtils.objectToString(wordEnEntity), addType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (type == 0) {
            saveData();
        }
    }

    @Override
    public void onClick(View v) {
        // 0102 and 0104 always play the current word, 0103 plays only after the word is answered,
        // and other codes do nothing.
        if (v == mainPlayWord) {
            if (String.valueOf(pId + qId).equals("0102") || String.valueOf(pId + qId).equals("0104")) {
                play(pagerPosition);
            } else {
                if (String.valueOf(pId + qId).equals("0103")) {
                    if (wordEnEntities.get(pagerPosition).isSubmit()) {
                        play(pagerPosition);
                    }
                }
            }
        } else if (v == wordSet) {
            // Redo is sent only for an answered word.
            boolean isSubmit = wordEnEntities.get(pagerPosition).isSubmit();
            if (isSubmit)
                sendRedoBroadcast();
        } else if (v == addNewWord) {
            // Entering wrong-question mode is refused in that mode, in checkpoint mode and for
            // addType 5.
            if (type == 1) {
                L.t(getContext(), "您已经处于错题模式了");
            } else if (isCheckpoint()) {
                L.t(getContext(), "闯关模式无法进入错题");
            } else if (addType == 5) {
                L.t(getContext(), "智能模式无法进入错题");
            } else {
                // Reads the cached type 1 group; the switch is requested only when it holds at
                // least one word.
                QuestionGroupsWordEnEntity wordEnEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, 1, sType, addType), QuestionGroupsWordEnEntity.class);
                if (wordEnEntity != null && wordEnEntity.getWordEnEntities() != null && wordEnEntity.getWordEnEntities().size() > 0) {
                    String pqId = pId + qId;
                    SendBroadcastUtil.sendToErrorQuestionBroadcast(getContext(), pId, qId, Utils.getQuestionName(pqId, nId));
                } else {
                    L.t(WordEnFragment.this.getContext(), "还没有错题");
                }
            }
        } else if (v == mark) {
            // The score card is shown only in type 0 with loaded words.
            if (type == 0) {
                if (wordEnEntities != null && wordEnEntities.size() > 0) {
                    initScoreCardEntity();
                    scoreCardDialog.show();
                } else {
                    L.t(WordEnFragment.this.getContext(), "没有数据");
                }
            } else {
                L.t(WordEnFragment.this.getContext(), "错题模式无法评分");
            }
        } else if (v.getId() == R.id.word_last_class_bt) {
            sendLastOrNextClassBroadcast(0);
        } else if (v.getId() == R.id.word_next_class_bt) {
            sendLastOrNextClassBroadcast(1);
        }
    }

    private void sendLastOrNextClassBroadcast(int nextType) {
        int changeModel;
        // changeModel is 1 for addType 3 with an empty SP_KEY, 0 for addType 3 with SP_KEY set,
        // and 2 for every other addType.
        if (addType == 3)
            changeModel = TextUtils.isEmpty(SP_KEY) ? 1 : 0;
        else
            changeModel = 2;
        Intent intent = new Intent("com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS");
        intent.putExtra("changeModel", changeModel);
        intent.putExtra("nextType", nextType);
        getContext().sendBroadcast(intent);
    }

    private void initScoreCardEntity() {
        // Builds score entries from the current words and opens a fresh dialog for them.
        initScoreCardDialog(ScoreValueUtil.getInstance(getContext()).getScoreCardEntity(pId, qId, mId, wordEnEntities, nId));
    }

    private void initScoreCardDialog(List<ScoreCardEntity> list) {
        // Any earlier dialog is closed and dropped so each call shows the current list.
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        if (scoreCardDialog == null) {
            scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(pId + qId, nId), list, addType, sType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows another over-swipe submission after returning, for example from the score screen.
        canJumpPage = true;
    }

    private void sendGroupExamChangeBroadcast() {
        if (!isGroupExam) return;
        // Reports 1-style true or false for whether the current word is in the exam table; nothing
        // is sent outside group exam mode.
        GroupExamBean bean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId, wordEnEntities.get(pagerPosition).gettId());
        if (bean == null) {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, false);
        } else {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, true);
        }
    }

    /**
     * Index of the last wrong answer from the latest scan done outside redo mode; -1 when none or
     * after redo ends.
     */
    private int errorEndPosition = -1;
    /**
     * Index of the first wrong answer, where a redo begins; -1 when not set.
     */
    private int errorStartPosition = -1;

    private boolean isCheckpoint() {
        // Checkpoint mode needs addType 3 or 4 together with type 0.
        return (addType == 3 || addType == 4) && type == 0;
    }

    /**
     * The first failed grading always shows the failure result; after that it is shown only on the
     * last error or the last page.
     */
    private boolean isErrorTip = true;
    private int errorCountNum = 3;

    /**
     * Scans the words in order, counting right answers and tracking wrong ones, and stops at the
     * first unanswered word; the result then either steps the redo, reports a checkpoint result,
     * or jumps to a page.
     */
    private void checkDataSubmit() {
        boolean canNext = true;
        int i;
        int rightNum = 0;
        int firstError = -1;
        for (i = 0; i < wordEnEntities.size(); i++) {
            WordEnEntity wordEnEntity = wordEnEntities.get(i);
            boolean isSubmit = wordEnEntity.isSubmit();
            boolean isRight = wordEnEntity.isRight();
            if (!isSubmit) {
                // With addType 3 a word answered on the server counts as right even if it is not
                // answered locally.
                if (addType == 3 && isSubmitQuestion(i)) {
                    rightNum++;
                } else {
                    canNext = false;
                    break;
                }
            } else {
                if (!isRight) {
                    if (errorStartPosition == -1) {
                        errorStartPosition = i;
                    }
                    if (firstError == -1) {
                        firstError = i;
                    }
                    // In redo mode errorEndPosition keeps the end found before the redo began.
                    if (!isInitiative)
                        errorEndPosition = i;
                } else {
                    rightNum++;
                }
            }
        }
        if (isInitiative) {
            // Redo ends on the last error, when there is no error, or on the last page, and the
            // normal grading then runs once more.
            if (errorEndPosition == pagerPosition || errorEndPosition == -1 || pagerPosition == wordEnEntities.size() - 1) {
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                // isInitiative is false now, so this call grades instead of coming back to this
                // branch.
                checkDataSubmit();
            } else {
                // Otherwise the timer moves on to the next wrong word after the current one.
                initCountDownTimer(errorStartPosition, true, false);
            }
        } else {
            if (canNext) {
                errorCountNum = 3;
                int passLine = 60;
                if (addType == 3) passLine = 80;
                // Integer percentage: 7 right of 10 gives 70, which passes addType 4's 60 but
                // fails addType 3's 80; 7 of 9 gives 77.
                if (rightNum != 0 && (rightNum * 100 / wordEnEntities.size()) >= passLine) {
                    // Code 0 is sent with no wrong answer; code 2 is sent with wrong answers and
                    // stores the first one as the redo start.
                    if (firstError == -1) {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                    } else {
                        errorStartPosition = firstError;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                    }
                } else {
                    // A failure reports code 4 the first time, on the last error or on the last
                    // page, and otherwise jumps back to the first error for a redo.
                    if (isErrorTip || pagerPosition == errorEndPosition || pagerPosition == wordEnEntities.size() - 1) {
                        errorStartPosition = firstError;
                        isErrorTip = false;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
                    } else {
                        initCountDownTimer(errorStartPosition, true, false);
                    }
                }
            } else {
                // i is the first unanswered word, because the loop broke there.
                initCountDownTimer(i, false, false);
            }
        }
    }

    private void initInitiativeDialog(int id) {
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
                public void onCancelClick(int type) {
                    initiativeDialog.dismiss();
                    isInitiative = true;
                    initCountDownTimer(type, true, true);
                }

                @Override
                public void onRankClick() {
                    SendBroadcastUtil.sendCheckpointToRankBroadcast(getContext(), getLIdType());
                }
            });
        }
        initiativeDialog.setType(id);
        initiativeDialog.show();
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagerPosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(WordEnFragment.REDO);
        // Nothing is sent once the fragment is detached from its context.
        if (getContext() == null) return;
        getContext().sendBroadcast(intent);
    }

    private void redoQuestion(int position) {
        // Posted to the pager so the redo is sent after the page change queued just before has
        // been handled, with pagerPosition already updated.
        readerViewPager.post(() -> sendRedoBroadcast());
    }

    /**
     * Returns the first wrong word after position and stores it in errorStartPosition; for example
     * from 2 with errors at 1 and 4 it returns 4, and with none after it returns 2 unchanged.
     */
    private int getNextErrorPosition(int position) {
        int id = position;
        for (int i = id + 1; i < wordEnEntities.size(); i++) {
            WordEnEntity wordEnEntity = wordEnEntities.get(i);
            boolean isSubmit = wordEnEntity.isSubmit();
            boolean isRight = wordEnEntity.isRight();
            if (isSubmit && !isRight) {
                id = i;
                errorStartPosition = i;
                break;
            }
        }
        return id;
    }

    /**
     * For example with checkpointNum 3, parentPosition 1 may slide while parentPosition 2, the
     * newest level, may not; outside checkpoint mode sliding is always allowed.
     */
    private boolean canSlide() {
        return parentPosition < (checkpointNum - 1) || !isCheckpoint();
    }

    /**
     * Delays a page jump, optionally with a redo, until word audio has stopped.
     */
    public class MyCountDownTimer extends CountDownTimer {

        private int position;
        private boolean canRedo;
        private boolean isFirst;


        /**
         * Created with a 400 ms total and a 400 ms interval, so only onFinish does work.
         */
        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // While audio still plays, the same timer is restarted, checking again every 400 ms.
            if (!syntheticAudio.isPlaying()) {
                syntheticAudio.stopSpeaking();
                if (canRedo) {
                    int redoPosition;
                    if (isFirst) {
                        // With isFirst the search starts one before position, so position itself
                        // can be chosen.
                        redoPosition = getNextErrorPosition(position - 1);
                    } else {
                        redoPosition = getNextErrorPosition(position);
                    }
                    // When the target is already shown, no page change will fire, so the word is
                    // played directly; otherwise onPageSelected plays it for 0102 and 0104.
                    if (redoPosition == pagerPosition) {
                        canPlay(redoPosition);
                    } else {
                        readerViewPager.setCurrentItem(redoPosition);
                    }
                    // The redo is asked for after the move so it applies to the target page.
                    redoQuestion(position);
                } else {
                    if (position == pagerPosition) {
                        canPlay(position);
                    } else {
                        readerViewPager.setCurrentItem(position);
                    }
                }
            } else {
                if (countDownTimer != null) {
                    countDownTimer.start();
                } else {
                    initCountDownTimer(position, canRedo, isFirst);
                }
            }
        }

        public void setPosition(int position, boolean canRedo, boolean isFirst) {
            this.position = position;
            this.canRedo = canRedo;
            this.isFirst = isFirst;
        }
    }

    private void initCountDownTimer(int position, boolean canRedo, boolean isFirst) {
        if (countDownTimer == null) {
            countDownTimer = new MyCountDownTimer(400, 400);
        } else {
            // A pending jump is cancelled so only the newest target is used.
            countDownTimer.cancel();
        }
        countDownTimer.setPosition(position, canRedo, isFirst);
        countDownTimer.start();
    }

    private void canPlay(int position) {
        // Only the 0102 and 0104 question codes play on navigation.
        if (String.valueOf(pId + qId).equals("0102") || String.valueOf(pId + qId).equals("0104")) {
            play(position);
        }
    }

    /*
     * 获取当前题目的分值
     * */
    private void getQuestionScore() {
        // Both outcomes continue with getUserSubmitQuestion, so a failed score request leaves
        // questionScore at 0.
        OkhttpUtil.getQuestionScore(pId + qId, new InterfaceUtil.QuestionScoreListener() {
            @Override
            public void onError(String message) {
                getUserSubmitQuestion();
            }

            @Override
            public void onSuccess(double score) {
                questionScore = score;
                getUserSubmitQuestion();
            }
        });
    }

    private boolean isSubmitQuestion(int i) {
        // Looks up a recorded server answer for word i under mId + getLIdType() + the word's tId.
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(userSubmitList, mId + getLIdType() + wordEnEntities.get(i).gettId(), ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, null), addType);
    }
}
