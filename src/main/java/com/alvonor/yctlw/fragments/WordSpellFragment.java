/*
 * Runs one group of word-spelling questions: a pager shows one child page per SpellEntity, and a
 * side list shows each word's status. Setup is a chain of callbacks: onCreateView calls
 * getQuestionScore, which calls getUserSubmitQuestion, then initData, then getWords if nothing is
 * cached, and finally initFragment builds the pager. Child pages report answers through the
 * REMOVE_CHECK_ANSWER broadcast. The receiver updates positions, saves the group, plays the word
 * and starts MyCountDownTimer, which advances through nextQuestion and checkDataSubmit once
 * playback ends. In checkpoint modes (addType 3 or 4), checkDataSubmit gates progress on a
 * correct-answer rate, and state is saved as JSON in SharedPreferences by saveData.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sinovoice.hcicloudsdk.api.HciCloudSys;
import com.sinovoice.hcicloudsdk.api.hwr.HciCloudHwr;
import com.sinovoice.hcicloudsdk.common.Session;
import com.sinovoice.hcicloudsdk.common.hwr.HwrConfig;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.dao.GroupExamBean;
import com.alvonor.yctlw.dao.GroupExamDBHelper;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.QuestionGroupsSpellEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.entity.SpellEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.utils.tts.AccountInfo;
import com.alvonor.yctlw.utils.tts.TtsUtil;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 * 单词拼写的fragment
 */
public class WordSpellFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Broadcast actions for the child pages. ANIM, SURE, POP and REDO are sent by the
     * send*Broadcast methods below, and each carries pId, qId, type and pagePosition so a receiver
     * can match its own group and page.
     */
    public static final String ANIM = "com.yctlw.ycwy.fragment.WordSpellFragment.ANMI";
    public static final String SURE = "com.yctlw.ycwy.fragment.WordSpellFragment.SURE";
    public static final String POP = "com.yctlw.ycwy.fragment.WordSpellFragment.POP";
    public static final String REDO = "com.yctlw.ycwy.fragment.WordSpellFragment.REDO";
    public static final String PLAY = "com.yctlw.ycwy.fragment.WordSpellFragment.PLAY";
    public static final String STOP = "com.yctlw.ycwy.fragment.WordSpellFragment.STOP";
    /**
     * SP_KEY names the preferences store that holds the checkpoint count and is combined with KEY
     * into that count's key. An empty SP_KEY also turns the two bottom buttons into
     * previous-lesson and next-lesson buttons.
     */
    private String KEY;
    private String SP_KEY;
    /**
     * Set false once the swipe past the last page has opened the score screen, so a second swipe
     * does not open it again; onResume sets it back to true.
     */
    private boolean canJumpPage = true;
    /**
     * The whole group state (word list, userCapacity and the saved page index for each mode),
     * serialized to JSON by saveData and rebuilt from that JSON by initData.
     */
    private QuestionGroupsSpellEntity groupsSpellEntity;
    private String musicTitle;
    private String pId, qId, mId, uId,nId;//uid用户id  mid章节id  pid第几套 qid第几题
    private Session session;
    private HwrConfig hwrConfig;
    /**
     * Only type 0 fetches server submissions, saves answers, submits scores and runs
     * checkDataSubmit on auto-advance. With any other type, a right answer just moves to the next
     * page.
     */
    private int type, sType, clearanceNum, parentPosition, addType, model;// type 1：错题模式   addType 3、4：闯关模式  5：智能模式
    private RelativeLayout sure;
    private EditText editText;
    private ViewPagerSlide viewPager;
    /**
     * Index into spellEntityList of the page shown; set by initPagePosition at start and by
     * onPageSelected afterwards.
     */
    private int pagePosition;
    private TextView setTv;
    private int checkpointNum; //闯关数量
    private DragFloatActionButton mart;
    private ImageView explain, play, questionState;
    /**
     * One status per word for the side list. In normal mode 0 means right, 1 wrong and -1 not
     * submitted; in group-exam mode 1 means collected and 0 not.
     */
    private List<Integer> positions;
    private QuestionGroupsPositionBaseAdapter positionBaseAdapter;
    private ListView listView;
    /**
     * isSubmit mirrors the current page's submitted state and decides whether the sure button
     * sends REDO or SURE and whether the play button works. startCountDownTimer is set when an
     * answer arrives, so that only the pronunciation it triggers sets wordPlayStart.
     */
    private boolean isSubmit, startCountDownTimer;//是否提交过，
    private ScoreCardDialog scoreCardDialog;
    private PopupKeyboardUtil popupKeyboardUtil;
    private List<SpellEntity> spellEntityList;
    private SyntheticAudio syntheticAudio;
    private LoadingDialog dialog;
    private AccountInfo mAccountInfo;
    private MessageDialog initiativeDialog;
    private TextView errorQuestion, explainTv;
    private CountDownTimer errorCountDownTimer;
    /**
     * getLIdType picks one entry by mode and can read index 3, so with nId "0" or "18" and mode 3
     * the array needs at least four entries.
     */
    private String[] lIds;//题目id
    /**
     * Question mode of the current page, read from that word's questionModel. The setTv button
     * cycles it 0 to 3 when nId is "0" or "18", and 0 to 2 otherwise.
     */
    private int isRapidlyListen;
    /**
     * isLastPage is true while the final word is selected; isDragPage is true only during a finger
     * drag. Together they detect a swipe past the end.
     */
    private boolean isLastPage, isDragPage;
    private MyCountDownTimer countDownTimer;
    /**
     * addWord strips the trailing separator before upload, e.g. "apple|book|" becomes
     * "apple|book".
     */
    private StringBuilder stringBuilder;//答对的单词，以|分隔
    /**
     * Fetched once by getQuestionScore; it stays 0 if that request fails, and it is passed to
     * every child page.
     */
    private double questionScore;//当前小节分数
    /**
     * Filled only when type is 0 and the server answers with ret "0"; otherwise it stays null and
     * is passed to children and isSubmitQuestion as is.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;
    /**
     * Cleared by the NOT_SAVE_QUESTION_DATA broadcast; after that, saveData writes nothing for the
     * rest of this fragment's life.
     */
    private boolean saveQuestion=true;

    /**
     * Pronunciation callbacks. Auto-advance waits for wordPlayStart, which onStart sets; when
     * playback fails, onStart never runs, so onError advances instead after one second.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {//发音监听
        @Override
        public void onError(String s) {
            L.t(getContext(), s);
            // The error timer is built on the first error and reused; start() on a running
            // CountDownTimer restarts the one-second wait.
            if (errorCountDownTimer == null) {
                errorCountDownTimer = new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {//自动跳转
                        // startCountDownTimer is cleared by cancelCountDownTimer on page change,
                        // so an error from an earlier page cannot advance the new one.
                        if (countDownTimer != null && startCountDownTimer) {
                            cancelCountDownTimer();
                            nextQuestion(countDownTimer.isSubmit, countDownTimer.isRight);
                        }
                    }
                };
            }
            errorCountDownTimer.start();
        }

        @Override
        public void onStart() {//发音开始
            // Playback from the play button or from a page change leaves wordPlayStart false, so
            // only the playback after an answer arms auto-advance.
            if (startCountDownTimer) {
                wordPlayStart = true;
            }
        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {

        }
    };

    /**
     * Copies each parameter straight into a field; none are put in the arguments Bundle, so they
     * exist only on this instance.
     */
    public static WordSpellFragment newInstance(int parentPosition, String spKey, String key, String musicTitle, String mId, int type, String uId, String pId, String qId, String[] lIds, int sType, int model, int addType,String nId, int clearanceNum) {
        WordSpellFragment fragment = new WordSpellFragment();
        fragment.musicTitle = musicTitle;
        fragment.SP_KEY = spKey;
        fragment.KEY = key;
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
        fragment.clearanceNum = clearanceNum;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only when nId is non-empty and a user is logged in. Otherwise the bare layout
        // is returned and fields such as dialog, viewPager and spellEntityList stay null.
        View view = inflater.inflate(R.layout.fragment_word_spell, container, false);
        UserEntity userEntity = Utils.getApplicationUserEntity();
        if (!TextUtils.isEmpty(nId)&&userEntity != null) {
            // The keyboard helper must exist before initView, which attaches it to the edit text.
            popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), false);
            // The Japanese capacity is used when MusicApplication.isJapan is set. getWords stores
            // 1 when this value is 0.
            userCapacity = MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity;
            // The receiver is registered before any data loads, so answers and group-exam
            // broadcasts are handled as soon as the pages exist.
            registerMyReceiver();
            initView(view);
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            // The loading dialog is shown here and dismissed later by whichever step ends the
            // setup chain: getUserSubmitQuestion on error, getWords, or initFragment.
            initLoadingDialog();
            if (isCheckpoint()) {
                // Example key: with KEY "spell", mId "12", uId "7" and addType 3, the count is
                // read under "spell_12_7_3". It is 0 when nothing is stored, which makes canSlide
                // true.
                checkpointNum = SharedPreferencesUtil.getInt(getContext(), SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType);//闯关数量
            }
            // Starts the asynchronous setup chain; the pager is built only when the chain reaches
            // initFragment.
            getQuestionScore();
            stringBuilder = new StringBuilder();
        }
        return view;
    }

    /**
     * 获取用户已提交题目
     */
    private void getUserSubmitQuestion() {
        // Only type 0 asks the server which questions this user has submitted. Other types go
        // straight to initData with userSubmitList left null.
        if (type == 0) {
            OkhttpUtil.getUserSubmitQuestion(mId, pId + qId, addType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    dialog.dismiss();
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int i) {
                    RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<UserSubmitGson>>() {
                    }.getType());
                    // ret "0" continues setup with the parsed list; ret "2000" triggers
                    // repeatLogin; any other ret dismisses the dialog and stops, leaving the pager
                    // without an adapter.
                    if ("0".equals(requestResult.ret)) {
                        userSubmitList = ((UserSubmitGson) requestResult.data).getList();
                        initData();
                    } else if ("2000".equals(requestResult.ret)) {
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

    private void initView(View view) {
        viewPager = view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        play = view.findViewById(R.id.recommend_play_word);
        sure = view.findViewById(R.id.recommend_sure);
        setTv = view.findViewById(R.id.recommend_set);
        mart = view.findViewById(R.id.recommend_mart);
        explain = view.findViewById(R.id.recommend_original);
        explainTv = view.findViewById(R.id.recommend_explain);
        errorQuestion = view.findViewById(R.id.recommend_error_question);
        questionState = view.findViewById(R.id.recommend_question_state);
        // Tapping a row in the side list jumps the pager to that word, except that addType 3 only
        // allows a word already submitted or a word whose predecessor is submitted. Example: words
        // 0 and 1 submitted, 2 and 3 not: tapping 2 jumps, tapping 3 does nothing. An unsubmitted
        // word 0 can never be reached this way in addType 3.
        listView.setOnItemClickListener((adapterView, view1, position, l) -> {
            if (position == pagePosition) {
                return;
            }
            if (addType != 3 || initSubmitAndRight(spellEntityList.get(position))[0] || (!initSubmitAndRight(spellEntityList.get(position))[0] && position != 0 && initSubmitAndRight(spellEntityList.get(position - 1))[0])) {
                viewPager.setCurrentItem(position);
            }
        });
        editText = view.findViewById(R.id.word_spell_ed);
        // The custom keyboard replaces the system one for the hidden edit text. Each key is
        // relayed to the child pages as a POP broadcast with putType 1 or 0 from the key flag, and
        // 2 when input ends.
        if (popupKeyboardUtil != null) {
            popupKeyboardUtil.attachTo(editText, false);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            popupKeyboardUtil.hideSystemSofeKeyboard(editText);
            popupKeyboardUtil.setInputListener((s, aBoolean) -> {
                sendPopBroadcast(s, aBoolean ? 1 : 0);
            });
            popupKeyboardUtil.setInputOverListener(s -> sendPopBroadcast(s, 2));
        }
        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        setTv.setOnClickListener(this);
        explain.setOnClickListener(this);
        mart.setOnClickListener(this);
        explainTv.setOnClickListener(this);
        errorQuestion.setOnClickListener(this);
        // With an empty SP_KEY these two buttons read previous and next lesson, and onClick sends
        // NEXT_OR_LAST_CLASS instead of opening wrong questions.
        if (TextUtils.isEmpty(SP_KEY)) {
            errorQuestion.setText(getText(R.string.last_class));
            explainTv.setText(getText(R.string.next_class));
        } else {
            errorQuestion.setText(getText(R.string.error_question1));
            explainTv.setText(getText(R.string.explain));
        }
    }

    /**
     * Speaks the current word from its name and phonogram. nId "0" or "18" uses startSpeaking; any
     * other nId uses startJapanSpeaking with the "japan" tag. spellEntityList must be loaded and
     * pagePosition in range.
     */
    private void play() {
        if ("0".equals(nId)||"18".equals(nId)){
            syntheticAudio.startSpeaking(spellEntityList.get(pagePosition).getWordUtil().getWordName(), spellEntityList.get(pagePosition).getWordUtil().getWordPhonogram(), syntheticAudioListener);
        }else {
            syntheticAudio.startJapanSpeaking(spellEntityList.get(pagePosition).getWordUtil().getWordName(), spellEntityList.get(pagePosition).getWordUtil().getWordPhonogram(), "japan", syntheticAudioListener);
        }
    }

    private void initData() {
        //读取本地缓存数据
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType);
        // In smart mode (addType 5), cached JSON that contains neither the text "userCapacity" nor
        // "questionModel" is discarded, which forces a fresh download.
        if (addType == 5 && !TextUtils.isEmpty(questionGroups) && !questionGroups.contains("userCapacity") && !questionGroups.contains("questionModel")) {
            questionGroups = "";
        }
        groupsSpellEntity = GsonUtils.stringToBean(questionGroups, QuestionGroupsSpellEntity.class);
        // A group parsed without a word list counts as no cache.
        if (groupsSpellEntity != null && groupsSpellEntity.getSpellEntityList() == null) {
            groupsSpellEntity = null;
        }
        if (groupsSpellEntity == null) {//本地无缓存数据
            getWords();
        } else {
            initFragment();
        }
    }

    //删除MP3为空的单词
    private void deleteNoMp3Word(List<CourseWordUtil> courseWordUtils) {
        Iterator<CourseWordUtil> iterator = courseWordUtils.iterator();
        while (iterator.hasNext()) {
            CourseWordUtil next = iterator.next();
            if (next.getIsmp3() == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Downloads words for mId. The question list is built from the word list stored locally for
     * this user, mId, addType and the helper's parent and child type; the server list only
     * supplies num values, copied by matching word text on the first hit. If the server returns
     * null, only the dialog is dismissed.
     */
    private void getWords() {
        GetNewWordHttps getNewWordsHttps = new GetNewWordHttps();
        getNewWordsHttps.setWordLisntener(new InterfaceUtils.WordLisntener() {
            @Override
            public void onSuccess(List<CourseWordUtil> courseWordUtils) {
                dialog.dismiss();
                if (courseWordUtils != null) {
                    if ("0".equals(nId)||"18".equals(nId)) {//英语删除无MP3的单词
                        deleteNoMp3Word(courseWordUtils);
                    }
                    List<CourseWordUtil> courseWordUtils1 = SharedPreferencesUtil.getCourseWordUtils(getContext(), uId, mId, addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);

                    for (CourseWordUtil utils : courseWordUtils1) {
                        for (CourseWordUtil webUtil : courseWordUtils) {
                            if (utils.getWord().equals(webUtil.getWord())) {
                                utils.setNum(webUtil.getNum());
                                break;
                            }
                        }
                    }
                    groupsSpellEntity = new QuestionGroupsSpellEntity();
                    groupsSpellEntity.setUserCapacity(userCapacity == 0 ? 1 : userCapacity);
                    List<SpellEntity> spellEntityList = QuestionGroupsDataHelper.getSpellEntityList(courseWordUtils1,mId,nId);
                    // An empty result shows an error and returns before initFragment; the loading
                    // dialog is already gone, so the screen stays empty.
                    if (spellEntityList.size() == 0) {
                        L.t(getContext(), "数据初始化出错");
                        return;
                    }
                    // addType 2 keeps at most the first 10 words; subList returns a view backed by
                    // the full list.
                    if (addType == 2 && spellEntityList.size() > 10) {
                        spellEntityList = spellEntityList.subList(0, 10);
                    }
                    groupsSpellEntity.setSpellEntityList(spellEntityList);
                    initFragment();
                }
            }

            @Override
            public void onFail(String responseCode, String message) {
                dialog.dismiss();
                // ret "2000" is handled as a login problem; any other failure just shows the
                // server message.
                if ("2000".equals(responseCode)) {
                    repeatLogin();
                } else {
                    L.t(getContext(), message);
                }
            }
        });
        getNewWordsHttps.getWords(mId);
    }

    /**
     * Only the first word is checked. If it lacks the mode-2 data, the helper fills in the list
     * with 8. If it lacks userAnswers3, the cache entry is cleared and initData runs again, which
     * then downloads fresh words.
     */
    private void initFragment() {
        if (groupsSpellEntity.getSpellEntityList().get(0).getSpellModel2Entity() == null) {
            QuestionGroupsDataHelper.getSpellEntityList(groupsSpellEntity.getSpellEntityList(),8,nId);
        }
        if (groupsSpellEntity.getSpellEntityList().get(0).getUserAnswers3() == null) {
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, null, addType);
            initData();
            return;
        }
        spellEntityList = groupsSpellEntity.getSpellEntityList();
        // Each page is a new WordSpellChildFragment for one word. All pages share the keyboard
        // helper, HWR objects, capacity, server submissions and question score held by this
        // fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return WordSpellChildFragment.newInstance(position, musicTitle, mId, type, uId, pId, qId, lIds, sType, model, addType, spellEntityList.get(position),nId, mAccountInfo, hwrConfig, session, popupKeyboardUtil, clearanceNum, groupsSpellEntity.getUserCapacity(), userSubmitList, questionScore);
            }

            @Override
            public int getCount() {
                return spellEntityList.size();
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The offset returns to 0 while dragging on the last page only when the user tries
                // to swipe past the end. In type 0, the final checkpoint level then runs
                // checkDataSubmit; every other case stops speech, submits the score and opens the
                // single-score screen once.
                if (isLastPage && isDragPage && positionOffsetPixels == 0) {
                    if (type == 0 && canJumpPage) {
                        if (isCheckpoint() && !canSlide()) {
                            checkDataSubmit();
                        } else {
                            canJumpPage = false;
                            if (syntheticAudio != null) {
                                syntheticAudio.stopSpeaking();
                            }
                            String lIdType = getLIdType();
                            initScoreCardEntity();
                            scoreCardDialog.submitScore(true);
                            StartIntentConfig.startToSingleScoreActivity(getActivity(), mId, lIdType, 0, addType);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                pagePosition = i;
                // Page sliding is enabled when the newly selected word counts as submitted, either
                // locally in its current mode or in the server's records.
                Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(spellEntityList.get(pagePosition))[0] != false || isSubmitQuestion(pagePosition), isInitiative);
                // Both timers are cancelled so an auto-advance armed on the previous page cannot
                // fire on this one.
                if (countDownTimer != null) {
                    cancelCountDownTimer();
                }
                if (errorCountDownTimer != null) {
                    errorCountDownTimer.cancel();
                }
                initModel(pagePosition);
                // Records the index in the slot of the current mode, so each mode reopens at its
                // own page.
                addPagePosition(i);
                positionBaseAdapter.setSelectPosition(i);//集中管理类选中某一个position
                // Keeps the selected row near the top of the side list: page 5 sets selection to
                // row 3, and pages 0 to 2 show the list from row 0.
                if (i > 2) {
                    listView.setSelection(i - 2);//跳转到当前第二行
                } else {
                    listView.setSelection(0);//跳转到第一行
                }
                initSureBg();
                play();
                sendGroupExamChangeBroadcast();
                // Computed last, after play, so the drag check in onPageScrolled sees the new
                // page.
                isLastPage = i == spellEntityList.size() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // isDragPage is true only while a finger drags, so programmatic page changes
                // never open the score screen.
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        //根据当前模式获取保存的position
        initPagePosition();
        initModel(pagePosition);
        positionBaseAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), positions, pagePosition);
        listView.setAdapter(positionBaseAdapter);
        initAnswer();

        // setCurrentItem on the item already shown does not call onPageSelected, so for page 0 the
        // same steps are run here by hand. Any other saved page is reached through setCurrentItem,
        // which triggers onPageSelected.
        if (pagePosition == 0 || viewPager.getCurrentItem() == pagePosition) {
            isLastPage = pagePosition == spellEntityList.size() - 1;
            play();
            sendGroupExamChangeBroadcast();
            Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(spellEntityList.get(pagePosition))[0] != false || isSubmitQuestion(pagePosition), isInitiative);
        } else {
            viewPager.setCurrentItem(pagePosition);
        }
        dialog.dismiss();
        // Posted so it runs after the pager has laid out. The tip dialog appears when the
        // preference stored under pId+qId is true and the current mode is 0. Both buttons run
        // checkDataSubmit on the final checkpoint level, and the sure button also sends ANIM.
        viewPager.post(() -> {
            if (SharedPreferencesUtil.getBoolean(getContext(),pId + qId)&&isRapidlyListen==0){
                String content = "0".equals(nId)||"18".equals(nId)?"从AEIOURWY字母中里选出适当字母补全单词":"从下面日文中选出适当日文补全日文";
                MessageDialog explainDialog = new MessageDialog(getActivity(), content, "提示", "","确定");
                explainDialog.setCancelVisibility(View.GONE);
                explainDialog.setTouchOutside(false);
                explainDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        sendAnimBroadcast();
                        if (!canSlide()) {
                            checkDataSubmit();
                        }
                    }

                    @Override
                    public void onCancelClick(int position) {
                        if (!canSlide()) {
                            checkDataSubmit();
                        }
                    }
                });
                explainDialog.setCheckBox(true);
                explainDialog.setOnCheckBoxListener(isCheck->{
                    // Stores the inverse of the checkbox, so ticking it saves false and the tip is
                    // not shown again for this question group.
                    SharedPreferencesUtil.setBoolean(getContext(),pId + qId,!isCheck);
                });
                explainDialog.show();
            }else {
                if (!canSlide()) {
                    checkDataSubmit();
                }
            }
        });
    }

    /**
     * Builds the question-type id by appending one lIds entry to pId+qId. Smart mode always uses
     * index 0. With nId "0" or "18", modes 0, 1, 2 and others map to indexes 0, 2, 1 and 3;
     * otherwise modes 0, 1 and others map to 0, 2 and 3. Example: pId "1", qId "2", mode 1,
     * lIds[2] "9" gives "129".
     */
    private String getLIdType() {
        String lIdType;
        if (addType == 5) {
            lIdType = pId + qId + lIds[0];
        } else if ("0".equals(nId)||"18".equals(nId)){
            if (isRapidlyListen == 0) {
                lIdType = pId + qId + lIds[0];
            }else if (isRapidlyListen == 1){
                lIdType = pId + qId + lIds[2];
            }else if (isRapidlyListen == 2){
                lIdType = pId + qId + lIds[1];
            }else {
                lIdType = pId + qId + lIds[3];
            }
        } else {
            if (isRapidlyListen == 0) {
                lIdType = pId + qId + lIds[0];
            } else if (isRapidlyListen == 1) {
                lIdType = pId + qId + lIds[2];
            } else {
                lIdType = pId + qId + lIds[3];
            }
        }
        return lIdType;
    }

    /**
     * 根据当前模式获取保存的页码
     */
    private void initPagePosition() {
        if (addType == 5) {
            pagePosition = groupsSpellEntity.getPosition();
        } else {
            if (isRapidlyListen == 0) {
                pagePosition = groupsSpellEntity.getPosition();
            } else if (isRapidlyListen == 1) {
                pagePosition = groupsSpellEntity.getPosition1();
            } else if (isRapidlyListen == 2) {
                pagePosition = groupsSpellEntity.getPosition2();
            } else if (isRapidlyListen == 3) {
                pagePosition = groupsSpellEntity.getPosition3();
            }
        }
    }

    /**
     * Mirror of initPagePosition: writes the page into the slot that initPagePosition reads back
     * for the same mode.
     */
    private void addPagePosition(int position) {
        if (addType == 5) {
            groupsSpellEntity.setPosition(position);
        } else {
            if (isRapidlyListen == 0) {
                groupsSpellEntity.setPosition(position);
            } else if (isRapidlyListen == 1) {
                groupsSpellEntity.setPosition1(position);
            } else if (isRapidlyListen == 2) {
                groupsSpellEntity.setPosition2(position);
            } else if (isRapidlyListen == 3) {
                groupsSpellEntity.setPosition3(position);
            }
        }
    }


    /**
     * Sets the mode label from the word's own mode. When nId is not "0" or "18", mode 3 has no
     * label and the previous text stays. Smart mode also refreshes the answer status, because each
     * word there can carry a different mode.
     */
    private void initModel(int position) {
        isRapidlyListen = getRapidlyListen(position);
        if (addType == 5) {
            if ("0".equals(nId)||"18".equals(nId)) {
                if (isRapidlyListen == 0) {
                    setTv.setText(R.string.spell_model_1);
                } else if (isRapidlyListen == 1) {
                    setTv.setText(R.string.spell_model_2);
                } else if (isRapidlyListen == 2) {
                    setTv.setText(R.string.spell_model_3);
                }else {
                    setTv.setText(R.string.spell_model_4);
                }
            }else {
                if (isRapidlyListen == 0) {
                    setTv.setText("听词");
                } else if (isRapidlyListen == 1) {
                    setTv.setText("急速");
                } else if (isRapidlyListen == 2) {
                    setTv.setText("完全");
                }
            }

            if (positionBaseAdapter != null) {
                initAnswer();
            }
        } else {
            if ("0".equals(nId)||"18".equals(nId)) {
                if (isRapidlyListen == 0) {
                    setTv.setText(R.string.spell_model_1);
                } else if (isRapidlyListen == 1) {
                    setTv.setText(R.string.spell_model_2);
                } else if (isRapidlyListen == 2) {
                    setTv.setText(R.string.spell_model_3);
                }else {
                    setTv.setText(R.string.spell_model_4);
                }
            }else {
                if (isRapidlyListen == 0) {
                    setTv.setText("听词");
                } else if (isRapidlyListen == 1) {
                    setTv.setText("急速");
                } else if (isRapidlyListen == 2) {
                    setTv.setText("完全");
                }
            }
        }
    }

    /**
     * The mode is stored per word, so two pages can be in different modes.
     */
    private int getRapidlyListen(int position) {
        return spellEntityList.get(position).getQuestionModel();
    }

    /**
     * 初始化答题状态，集中管理时显示集中管理状态
     */
    private void initAnswer() {
        initSureBg();
        MusicApplication musicApplication = MusicApplication.the();
        if (musicApplication == null) {
            return;
        }
        isGroupExam = musicApplication.getIsGroupExam();
        if (isGroupExam) {
            initPositions2();
        } else if (addType != 5 || positions == null) {
            initPositions();
        }
    }

    /**
     * A submitted word shows the redo icon and makes the sure button send REDO.
     */
    private void initSureBg() {
        isSubmit = initSubmitAndRight(spellEntityList.get(pagePosition))[0];
        if (isSubmit) {
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_redo));
        } else {
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sure));
        }
    }

    /**
     * Example: three words, right, wrong and unanswered in their current modes, give positions [0,
     * 1, -1].
     */
    private void initPositions() {
        positions = new ArrayList<>();
        for (SpellEntity spellEntity : spellEntityList) {
            boolean[] booleans = initSubmitAndRight(spellEntity);
            boolean isSubmit = booleans[0];
            boolean isRight = booleans[1];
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
     * Maps a word's mode to the submit and right flags used for that mode; the result is
     * {submitted, right}. When nId is not "0" or "18", mode 0 reads the mode-2 entity, mode 1
     * reads set 1 and every other mode reads set 3. For "0" or "18", modes 0, 1, 2 and others read
     * set 1, the mode-2 entity, set 2 and set 3.
     */
    private boolean[] initSubmitAndRight(SpellEntity spellEntity) {
        boolean[] booleans = new boolean[2];
        int questionModel = spellEntity.getQuestionModel();
        Integer.parseInt(spellEntity.getWordUtil().getWordNo());

        if (!"0".equals(nId)&&!"18".equals(nId)){//日语
            if (questionModel == 0) {
                booleans[0] = spellEntity.getSpellModel2Entity().isSubmit();
                booleans[1] = spellEntity.getSpellModel2Entity().isRight();
            } else if (questionModel == 1) {
                booleans[0] = spellEntity.isSubmit1();
                booleans[1] = spellEntity.isRight1();
            } else {
                booleans[0] = spellEntity.isSubmit3();
                booleans[1] = spellEntity.isRight3();
            }
        }else {//英语
            if (questionModel == 0) {
                booleans[0] = spellEntity.isSubmit1();
                booleans[1] = spellEntity.isRight1();
            } else if (questionModel == 1) {
                booleans[0] = spellEntity.getSpellModel2Entity().isSubmit();
                booleans[1] = spellEntity.getSpellModel2Entity().isRight();
            } else if (questionModel == 2) {
                booleans[0] = spellEntity.isSubmit2();
                booleans[1] = spellEntity.isRight2();
            } else {
                booleans[0] = spellEntity.isSubmit3();
                booleans[1] = spellEntity.isRight3();
            }

        }
        return booleans;
    }

    /**
     * 集中管理
     */
    private boolean isGroupExam;

    /**
     * A word is marked collected when any stored group-exam row for this mId, pId and qId has the
     * same tId. The nested loop stops at the first match.
     */
    private void initPositions2() {
        positions = new ArrayList<>();
        List<GroupExamBean> groupExamByMidPIdQId = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId);
        for (SpellEntity spellEntity : spellEntityList) {
            boolean isCollect = false;
            for (GroupExamBean groupExamBean : groupExamByMidPIdQId) {
                if (groupExamBean.getTId().equals(spellEntity.gettId())) {
                    isCollect = true;
                    break;
                }
            }
            if (isCollect) {
                positions.add(1);
            } else {
                positions.add(0);
            }
        }
        positionBaseAdapter.setGroupExam(isGroupExam);
        positionBaseAdapter.setPositions(positions);
    }

    /**
     * 初始化分数卡的数据
     */
    private void initScoreCardEntity() {
        // Saves first, then builds score entries from the in-memory word list. Callers read
        // scoreCardDialog right after, so this replaces it every time.
        saveData();
        List<ScoreCardEntity> scoreCardEntityList = ScoreValueUtil.getInstance(getContext()).getScoreCardEntity(pId, qId, mId, spellEntityList, nId);
        initScoreCardDialog(scoreCardEntityList);
    }

    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntityList) {
        // The old dialog is dismissed and dropped before the new one takes its place.
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(pId + qId, nId), scoreCardEntityList, addType, sType);
    }

    /**
     * Sets up handwriting recognition in a fixed order: account info, parameters, authorization,
     * HWR init, config, session, start. Any failure shows a message and returns false. Later steps
     * also release the system, and on success hwrConfig and session are set for the child pages.
     */
    private boolean initTtsUtil() {
        mAccountInfo = AccountInfo.getInstance();
        boolean loadAccountInfo = mAccountInfo.loadAccountInfo(getActivity().getApplicationContext());
        if (!loadAccountInfo) {
            L.t(getContext(), "初始化手写模板失败");
            mAccountInfo = null;
            return false;
        }
        // 初始化
        if (TtsUtil.getInstance().initParam(getActivity().getApplicationContext()) == null) {
            L.t(getContext(), "手写系统初始化失败");
            mAccountInfo = null;
            return false;
        }
        // 更新授权
        if (!TtsUtil.getInstance().checkAuthAndUpdateAuth()) {
            HciCloudSys.hciRelease();
            L.t(getContext(), "手写模板过期");
            return false;
        }
        if (!TtsUtil.getInstance().initHwrInitParam(getActivity().getApplicationContext(), mAccountInfo)) {
            HciCloudSys.hciRelease();
            L.t(getContext(), "HWR初始化失败");
            return false;
        }
        hwrConfig = TtsUtil.getInstance().initHwrConfig(mAccountInfo);
        session = TtsUtil.getInstance().initSession();
        if (!TtsUtil.getInstance().startSession(hwrConfig, session)) {
            L.t(getContext(), "开启会话失败");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == play) {//发音
            // Playback is allowed after the current word is submitted, or before that only when
            // nId is "17" and the mode is 0.
            if (isSubmit||( "17".equals(nId)&&isRapidlyListen==0)) {
                play();
            } else {
                L.t(getContext(), "提交后才能播放");
            }
        } else if (view == sure) {
            if (isSubmit) {
                sendRedoBroadcast();
            } else {
                sendSureBroadcast();
            }
        } else if (view == setTv) {//切换难度等级
            // Changing mode is refused in smart mode and checkpoint modes, and ignored without a
            // message when addType is 2.
            if (addType == 5) {
                L.t(getContext(), "智能模式无法切换难度等级");
                return;
            }
            if (isCheckpoint()) {
                L.t(getContext(), "闯关模式无法切换难度等级");
                return;
            }
            if (addType == 2) {
                return;
            }

            // Cycles the mode of the current word only: 0, 1, 2, 3, 0 when nId is "0" or "18", and
            // 0, 1, 2, 0 otherwise. The new mode is also stored in preferences for uId, pId and
            // qId.
            if ("0".equals(nId)||"18".equals(nId)) {
                if (isRapidlyListen >= 3) {
                    isRapidlyListen = 0;
                } else {
                    isRapidlyListen++;//改变模式
                }
            }else {
                if (isRapidlyListen >= 2) {
                    isRapidlyListen = 0;
                } else {
                    isRapidlyListen++;//改变模式
                }
            }
            spellEntityList.get(pagePosition).setQuestionModel(isRapidlyListen);
            SharedPreferencesUtil.setQuestionModel(getContext(), uId, pId, qId, isRapidlyListen);

            initModel(pagePosition);
            addPagePosition(pagePosition);
            initAnswer();
            sendWordSetBroadcast();
        } else if (mart == view) {//评分
            // Builds a fresh score card each time, and outside smart mode opens it on the tab of
            // the current mode.
            if (type == 0) {
                if (spellEntityList != null && spellEntityList.size() > 0) {
                    initScoreCardEntity();
                    scoreCardDialog.show();
                    if (addType != 5) {
                        scoreCardDialog.setPosition(isRapidlyListen);
                    }
                } else {
                    L.t(getContext(), "没有数据");
                }
            } else {
                L.t(getContext(), "错题模式无法评分");
            }
        } else if (view == errorQuestion) {//错题
            if (TextUtils.isEmpty(SP_KEY)) {
                sendLastOrNextClassBroadcast(0);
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

                // Wrong-question mode opens only if the cached type-1 group for this question has
                // at least one word.
                QuestionGroupsSpellEntity userSubmitQuestionGroupsEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, 1, sType, addType), QuestionGroupsSpellEntity.class);
                if (userSubmitQuestionGroupsEntity == null || userSubmitQuestionGroupsEntity.getSpellEntityList() == null || userSubmitQuestionGroupsEntity.getSpellEntityList().size() <= 0) {
                    L.t(getContext(), "还没有错题");
                    return;
                }
                SendBroadcastUtil.sendToErrorQuestionBroadcast(getContext(), pId, qId, Utils.getQuestionName(pId + qId, nId));
            }
        } else if (view == explain || view == explainTv) {//下一课
            if (TextUtils.isEmpty(SP_KEY)) {
                sendLastOrNextClassBroadcast(1);
            }
        }
    }

    /**
     * changeModel is 1 or 0 in addType 3 depending on SP_KEY, and 2 for any other addType. onClick
     * calls this only when SP_KEY is empty, so addType 3 sends 1 from there. nextType 0 means
     * previous and 1 means next.
     */
    private void sendLastOrNextClassBroadcast(int type) {
        int changeModel;
        if (addType == 3) {
            changeModel = TextUtils.isEmpty(SP_KEY) ? 1 : 0;
        } else {
            changeModel = 2;
        }
        Intent intent = new Intent("com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS");
        intent.putExtra("changeModel", changeModel);
        intent.putExtra("nextType", type);
        getContext().sendBroadcast(intent);
    }

    /**
     * Tells the word-set dialog which page changed mode. The intent is built even when no context
     * is attached; it is just not sent then.
     */
    private void sendWordSetBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pager", pagePosition);
        intent.setAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intent);
    }

    /**
     * REDO, ANIM and SURE intents carry the same extras; only the action differs.
     */
    private void sendRedoBroadcast() {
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

    final void sendAnimBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(ANIM);
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intent);
    }

    private void sendSureBroadcast() {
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

    /**
     * Clears the edit text after each relay so it never builds up text. When the fragment is
     * detached it returns before clearing.
     */
    private void sendPopBroadcast(String content, int pubType) {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.putExtra("inputPop", content);
        intent.putExtra("putType", pubType);//0、1 输入回调  2 输入结束
        intent.setAction(POP);
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intent);
        editText.setText("");
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Share request for this question group: builds a score card to get the current score,
            // then opens the share screen with it.
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE")) {
                String receiverPId = intent.getStringExtra("pId");
                String receiverQId = intent.getStringExtra("qId");
                if (pId.equals(receiverPId) && qId.equals(receiverQId)) {
                    MusicApplication instance = MusicApplication.the();
                    if (instance == null) {
                        return;
                    }
                    String vipcoursename = instance.getUserInfo().getVipcoursename();
                    String typeName = intent.getStringExtra("typeName");
                    String type = intent.getStringExtra("type");
                    initScoreCardEntity();
                    StartIntentConfig.startToShareActivity(getContext(), vipcoursename, musicTitle, typeName, String.valueOf(scoreCardDialog.getScore()), mId, type, uId);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordSpellChildFragment.REMOVE_CHECK_ANSWER")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String parentPId = intent.getStringExtra("pId");
                String childQId = intent.getStringExtra("qId");
                if (parentPId.equals(pId) && qId.equals(childQId) && (WordSpellFragment.this.type == type)) {
                    if (position == pagePosition) {
                        boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                        boolean isRight = intent.getBooleanExtra("isRight", false);
                        if (isSubmit) {
                            if (isRight) {
                                stringBuilder.append(spellEntityList.get(pagePosition).getWordUtil().getWordName()).append("|");

                                positions.set(position, 0);
                            } else {
                                positions.set(position, 1);

                            }
                            WordSpellFragment.this.isSubmit = true;
                            startCountDownTimer = true;
                            play();
                        } else {
                            positions.set(position, -1);
                        }
                        // Saves after every answer so a closed or killed screen keeps progress,
                        // then tells listeners the group score changed.
                        saveData();
                        SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), pId + qId, WordSpellFragment.this.type);
                        positionBaseAdapter.setPositions(positions);
                        initSureBg();
                        initCountDownTimer(isSubmit, isRight);
                    }
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR")) {//集中管理
                // Data may not be loaded yet, so statuses are rebuilt only when both the list and
                // adapter exist; the change broadcast is sent either way.
                if (spellEntityList != null && positionBaseAdapter != null) {
                    initPositions2();
                }
                SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, false);
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE")) {//集中管理
                boolean isChange = false;
                String pid = intent.getStringExtra("pId");
                String qid = intent.getStringExtra("qId");
                // Toggles the current word's group-exam row: adds a row with lIds[0], mId, pId,
                // qId, tId and page when none exists (status 1), or deletes the existing row
                // (status 0). The broadcast reports whether a row was added.
                if (pid.equals(pId) && qId.equals(qid)) {
                    GroupExamDBHelper instance = GroupExamDBHelper.getInstance(getContext());

                    GroupExamBean groupExamBean = instance.getGroupExamByMidPIdQId(mId, pId, qId, spellEntityList.get(pagePosition).gettId());
                    if (groupExamBean == null) {
                        GroupExamBean addGroupExamBean = new GroupExamBean();
                        addGroupExamBean.setLId(lIds[0]);//题目编号
                        addGroupExamBean.setMId(mId);//章节
                        addGroupExamBean.setPId(pId);
                        addGroupExamBean.setQId(qId);
                        addGroupExamBean.setTId(spellEntityList.get(pagePosition).gettId());
                        addGroupExamBean.setTPosition(pagePosition);
                        GroupExamDBHelper.getInstance(getContext()).addGroupExamBean(addGroupExamBean);
                        positions.set(pagePosition, 1);
                        isChange = true;
                    } else {
                        instance.deleteByGroupExam(groupExamBean);
                        positions.set(pagePosition, 0);
                    }
                    SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, isChange);
                    positionBaseAdapter.notifyDataSetChanged();
                }

            }else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")){ //闯关模式重做
                String pid = intent.getStringExtra("pId");
                String qid = intent.getStringExtra("qId");
                // Enters error-fixing mode and jumps to the first recorded error. When that is
                // already the current page, setCurrentItem does not fire onPageSelected, so slide
                // permission is refreshed here.
                if (pid.equals(pId) && qId.equals(qid)) {
                    isInitiative = true;
                    if (errorStartPosition==pagePosition){
                        Utils.setViewPagerSlide(viewPager,addType,initSubmitAndRight(spellEntityList.get(pagePosition))[0],isInitiative);
                    }
                    viewPager.setCurrentItem(errorStartPosition);
                    redoQuestion(errorStartPosition);
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.NOT_SAVE_QUESTION_DATA")){
                saveQuestion=false;
            }
        }
    };
    /**
     * A non-null filter marks that the receiver was registered; onDestroyView checks it before
     * unregistering.
     */
    private IntentFilter filter;
    private double userCapacity;
    /**
     * True until the first failed checkpoint check shows the retry tip; after that, failing checks
     * walk to the next wrong word instead.
     */
    private boolean isErrorTip = true;
    /**
     * -1 means no error page is recorded. errorStartPosition is the error being fixed and
     * errorEndPosition the last wrong word found outside fixing mode.
     */
    private int errorEndPosition = -1;
    private int errorStartPosition = -1;
    /**
     * Reset to 3 whenever every word is submitted in checkDataSubmit.
     */
    private int errorCountNum = 3;
    /**
     * Set by the pronunciation onStart during an armed answer; MyCountDownTimer advances once this
     * is true and audio has stopped.
     */
    private boolean wordPlayStart;

    private void registerMyReceiver() {
        filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.fragments.WordSpellChildFragment.REMOVE_CHECK_ANSWER");//答题结果
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");//ScoreCardDialog 分享
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE");//集中管理
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR");
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");//闯关模式重做
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.NOT_SAVE_QUESTION_DATA");//取消保存
        // Registered on the activity, not the fragment, so it must be unregistered in
        // onDestroyView.
        getActivity().registerReceiver(myReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Timers are cancelled first so no callback runs against views being torn down.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (errorCountDownTimer != null) {
            errorCountDownTimer.cancel();
        }
        if (syntheticAudio != null && syntheticAudio.isPlaying()) {
            syntheticAudio.stopSpeaking();
        }
        // Type 0 submits the final score and saves answers on the way out, but only when words
        // were loaded.
        if (type == 0) {
            if (spellEntityList != null && spellEntityList.size() > 0) {
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
            saveData();
        }
        if (filter != null) {
            getActivity().unregisterReceiver(myReceiver);
            // Stops the HWR session, then HWR, then the system, only when a session was created.
            if (session != null) {
                // 释放会话
                HciCloudHwr.hciHwrSessionStop(session);
                // 释放手写能力
                HciCloudHwr.hciHwrRelease();
                // 系统反初始化
                HciCloudSys.hciRelease();
            }
        }
        if (initiativeDialog != null && initiativeDialog.isShowing()) {
            initiativeDialog.dismiss();
        }

        if (popupKeyboardUtil != null) {
            popupKeyboardUtil.hideSoftKeyboard();
        }
        // Uploads the words answered right during this view's life.
        addWord();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the group whenever the system saves instance state, in addition to the save in
        // onDestroyView.
        saveData();
    }

    private void saveData() {
        // Writes only for type 0, after data has loaded, and while saveQuestion is true.
        if (type == 0 && groupsSpellEntity != null&&saveQuestion) {//本地保存作答的数据
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, GsonUtils.objectToString(groupsSpellEntity), addType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the score screen allows another swipe past the end to open it again.
        canJumpPage = true;
    }

    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(getActivity()).setMessage("初始化数据中...").setCancelable(false).setCancelOutside(false).create();
        dialog.show();
    }

    /**
     * Reports whether the current word is collected, and only in group-exam mode.
     */
    private void sendGroupExamChangeBroadcast() {
        if (!isGroupExam) {
            return;
        }
        GroupExamBean groupExamByMidPIdQId = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId, spellEntityList.get(pagePosition).gettId());
        if (groupExamByMidPIdQId == null) {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, false);
        } else {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, true);
        }
    }

    /**
     * addType 3 and 4 are the checkpoint modes; together with parentPosition and checkpointNum
     * they decide gating in canSlide.
     */
    private boolean isCheckpoint() {
        return addType == 3 || addType == 4;
    }

    /**
     * Scans the words in order and decides what happens next. The first unsubmitted word stops the
     * scan, unless addType is 3 and the server shows it submitted, in which case it counts as
     * right. Each wrong word sets firstErrorPosition and errorStartPosition if they are unset, and
     * updates errorEndPosition outside fixing mode.
     */
    final void checkDataSubmit() {
        boolean isCheck = true;
        boolean tempSubmit = false;
        boolean tempRight = false;
        int rigntNum = 0;
        int firstErrorPosition = -1;
        int unSubmitPosition = 0;

        for (int i = 0; i < spellEntityList.size(); i++) {
            boolean[] booleans = initSubmitAndRight(spellEntityList.get(i));
            tempSubmit = booleans[0];
            tempRight = booleans[1];
            if (!tempSubmit) {
                if (addType == 3 && isSubmitQuestion(i)) {
                    rigntNum++;
                    continue;
                }
                unSubmitPosition = i;
                isCheck = false;
                break;
            } else {
                if (!tempRight) {
                    if (errorStartPosition == -1) {
                        errorStartPosition = i;
                    }
                    if (firstErrorPosition == -1) {
                        firstErrorPosition = i;
                    }
                    if (!isInitiative) {
                        errorEndPosition = i;
                    }
                } else {
                    rigntNum++;
                }
            }
        }
        // In fixing mode, reaching the last error, having no error, or reaching the last page ends
        // fixing and re-runs the check as a normal pass. The recursion ends because isInitiative
        // is now false. Otherwise the pager moves to the next wrong word after errorStartPosition
        // and asks it to redo.
        if (isInitiative) {
            if (errorEndPosition == pagePosition || errorEndPosition == -1 || pagePosition == (spellEntityList.size() - 1)) {
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            } else {
                viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                redoQuestion(errorStartPosition);
            }
        } else if (isCheck) {

            errorCountNum = 3;
            // Integer percentage check. Example: 10 words with 8 right give 80, which passes both
            // thresholds; 7 right gives 70, which fails addType 3 (80) but passes others (60).
            // Zero right always fails.
            int rate = addType == 3 ? 80 : 60;
            if (rigntNum != 0 && ((rigntNum * 100) / spellEntityList.size()) >= rate) {//正确率不低于rate
                // Pass with no errors sends code 0; pass with errors sends code 2 and records the
                // first error for a later redo.
                if (firstErrorPosition == -1) {
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                } else {
                    errorStartPosition = firstErrorPosition;
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                }
            } else {
                // After the first failure has shown its tip (code 4), later failures step to the
                // next wrong word and send REDO after the page change, unless the current page is
                // the last error or the last word.
                if (!isErrorTip && pagePosition != errorEndPosition && pagePosition != (spellEntityList.size() - 1)) {
                    viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                    viewPager.post(() -> {
                        sendRedoBroadcast();
                    });
                    return;
                }
                errorStartPosition = firstErrorPosition;
                isErrorTip = false;
                SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
            }
        } else {
            // Not everything is submitted yet, so the pager jumps to the first unsubmitted word.
            viewPager.setCurrentItem(unSubmitPosition);
        }

    }

    /**
     * Built once and reused; each show only updates its type. "Next level" sends code 0 on the
     * final level (parentPosition equals checkpointNum - 1), else code 1. "Fix" enters fixing mode
     * at the given page. The rank button opens the ranking for this question type.
     */
    private void initInitiativeDialog(int type) {
        if (initiativeDialog == null) {
            initiativeDialog = new MessageDialog(getActivity(), "恭喜过关,但还有错题", "提示", "修改", "下关");
            initiativeDialog.setTouchOutside(false);
            initiativeDialog.setShowRank(true);
            initiativeDialog.setCanDismiss(false);
            initiativeDialog.setOnRankClickListener(new MessageDialog.OnRankClickListener() {
                @Override
                public void onSureClick() {//下关
                    initiativeDialog.dismiss();

                    if (parentPosition == checkpointNum - 1) {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                    } else {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 1);
                    }
                }

                @Override
                public void onCancelClick(int position) {//改错
                    initiativeDialog.dismiss();
                    isInitiative = true;
                    viewPager.setCurrentItem(position);
                    redoQuestion(position);
                }

                @Override
                public void onRankClick() {//排名
                    SendBroadcastUtil.sendCheckpointToRankBroadcast(getContext(), getLIdType());
                }
            });
        }
        initiativeDialog.setType(type);
        initiativeDialog.show();
    }

    /**
     * Returns the first submitted-but-wrong word after position and also stores it as
     * errorStartPosition. It returns position unchanged when none follows. Example: errors at 2, 5
     * and 7 and position 2 give 5.
     */
    private int getNextErrorPosition(int position) {
        for (int i = position + 1; i < spellEntityList.size(); i++) {
            boolean[] booleans = initSubmitAndRight(spellEntityList.get(i));
            if (booleans[0]) {
                if (!booleans[1]) {
                    errorStartPosition = i;
                    return i;
                }
            }
        }
        return position;
    }


    /**
     * False only on the final level of a checkpoint run. Example: checkpointNum 5 and
     * parentPosition 4 in addType 3 give false; outside checkpoint modes it is always true.
     */
    final boolean canSlide() {
        return parentPosition < checkpointNum - 1 || !isCheckpoint();
    }

    private boolean isInitiative;

    /**
     * The argument is not read; the REDO broadcast is posted to the pager so it runs after the
     * pending page change and uses pagePosition as it is then.
     */
    private void redoQuestion(int position) {
        viewPager.post(() -> {
            sendRedoBroadcast();
        });
    }

    /**
     * countDownTimer 发音结束后继续刷题
     *
     * @param isSubmit 是否提交
     * @param isRight  是否正确
     */
    private void initCountDownTimer(boolean isSubmit, boolean isRight) {
        if (countDownTimer == null) {
            countDownTimer = new MyCountDownTimer(10000L, 200L);
        } else {
            countDownTimer.cancel();
        }
        countDownTimer.setPosition(isSubmit, isRight);
        countDownTimer.start();
    }

    public class MyCountDownTimer extends CountDownTimer {
        private boolean isSubmit;
        private boolean isRight;

        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Advances only after playback has started and then stopped. If playback never starts
            // within 10 seconds, onFinish just cancels, unless the pronunciation error timer
            // advances instead.
            if (wordPlayStart && !syntheticAudio.isPlaying()) {
                cancelCountDownTimer();
                nextQuestion(isSubmit, isRight);
            }

        }

        @Override
        public void onFinish() {
            cancelCountDownTimer();
        }

        public void setPosition(boolean isSubmit, boolean isRight) {
            this.isSubmit = isSubmit;
            this.isRight = isRight;
        }
    }

    /**
     * Type 0 leaves the next step to checkDataSubmit. Other types move forward only on a right
     * answer and show a hint on a wrong one or on the last word.
     */
    private void nextQuestion(boolean isSubmit, boolean isRight) {
        if (type == 0) {
            if (isSubmit) {
                checkDataSubmit();
            }
        } else {
            if (isSubmit) {

                if (isRight) {
                    if (pagePosition != spellEntityList.size() - 1) {
                        viewPager.setCurrentItem(pagePosition + 1);
                    }
                } else {
                    String str = pagePosition == spellEntityList.size() - 1 ? "已经是最后一题了" : "选择错误,重做或" + Utils.colorHtml5("21B0FE", "向左滑屏") + "下题";
                    L.t(getContext(), Utils.getOriSpanned(str), Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Clearing both flags stops a later replay of the same word from triggering an advance.
     */
    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            startCountDownTimer = false;
            wordPlayStart = false;
            countDownTimer.cancel();
        }
    }

    private void addWord() {
        if (stringBuilder == null || TextUtils.isEmpty(stringBuilder.toString())) {
            return;
        }

        // The key joins pId, qId and addType as text, e.g. "1", "2" and 3 give "123"; the final
        // "|" is cut off the word list.
        OkhttpUtil.addWord(pId + qId + addType, stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1));
    }

    private void getQuestionScore() {
        // Setup continues whether or not the score request succeeds; on failure questionScore
        // stays 0.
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

    /**
     * @return true 提交过，false未提交过
     */
    private boolean isSubmitQuestion(int position) {
        // Looks the word up in the server submissions by mId + lIdType + tId, using the score for
        // that word's mode. getLIdType uses the current page's mode, while the score lookup uses
        // the mode of the given word.
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(userSubmitList,mId + getLIdType() + spellEntityList.get(position).gettId(),ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, getRapidlyListen(position)),addType);
    }
}
