/*
 * Shows one sentence question as a page: a list of options the user taps to build an ordered
 * answer and a play button. After submission it also shows the lyric text, the correct letters and
 * a right or wrong mark. SentenceQuestionUtil keeps separate answer state for normal and difficult
 * mode, and initModel picks which set the page uses. Commands arrive as broadcasts from the parent
 * page, each checked against this page's position, type, pId and qId. A wrong confirm costs one of
 * three chances; a right answer or the last chance scores, submits and locks the page.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceFragmentAdapter;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceQuestionUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.List;
import java.util.Objects;

/**
 * 英语有关一个句子界面的单个界面
 */

public class SentenceEnChildFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed in by the host; this page only pauses it or reads isPlaying, and asks for playback
     * through PLAY_MUSIC broadcasts.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Indices of the correct options, taken from the active mode's set in SentenceQuestionUtil; an
     * empty list makes initModel tell the user the question has no answer.
     */
    private List<Integer> answers;
    /**
     * Passed in by the host; at 200 or more the answer count hint is hidden.
     */
    private double submitScore;
    /**
     * Option indices in the order the user tapped them; tapping a chosen option again removes it.
     */
    private List<Integer> userAnswers;
    private ListView listView;
    private SentenceFragmentAdapter adapter;
    private LinearLayout lrcBg;
    private TextView lrc;
    private ImageView newWord;
    private ImageView englishWord;
    private ImageView notesWord;
    private ImageView translateWord;
    private TextView answerTv;
    private RelativeLayout speechWord;
    /**
     * Page index. Incoming broadcasts carry it as pagePosition and outgoing ones as position;
     * together with type, pId and qId it decides which page a broadcast is for.
     */
    private int pagePosition;
    private SentenceQuestionUtil sentenceQuestionUtil;
    public static final String PLAY_MUSIC = "com.yctlw.ycwy.fragments.SentenceEnChildFragment.PLAY_MUSIC";
    public static final String PLAY_WORD = "com.yctlw.ycwy.fragments.SentenceEnChildFragment.PLAY_WORD";
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceEnChildFragment.REMOVE_CHECK_ANSWER";
    private TextView answerNumTv;
    /**
     * Which text the lyric view shows: 0 make content, 1 comment content, 2 English content, 3
     * Chinese content; newInstance sets the start value from id.
     */
    private int lrcType = 2;
    /**
     * Tries left before a wrong answer is submitted anyway; starts at 3 and REDO restores it.
     */
    private int chanceNum = 3;
    /**
     * 0 when pId + qId is "0201", otherwise 1; passed to the adapter and used to pick the default
     * lrcType.
     */
    private int id;
    private String musicTitle;
    private int type;
    private List<WordUtil> options;
    private String mId;
    private String pId;
    private String qId;
    private Button reportError;
    private String lId;
    /**
     * Index 0 is used in normal mode and index 1 in difficult mode; addType 5 always uses index 0.
     */
    private String[] lIds;
    private int sType;
    private ImageView answerBg;
    /**
     * Chooses between the two answer-state sets in SentenceQuestionUtil and is worked out again
     * each time initModel runs.
     */
    private boolean isDifficultModel;
    private Button rateBt;
    private Button share;
    private int addType;
    private String uId;
    private String nId;
    /**
     * With addType 3 or 4 and type 0, difficult mode is on exactly when this is above 1.
     */
    private int clearanceNum;
    private Button clearBt;
    private TextView userSubmitTv;
    /**
     * Compared with the question difficulty: with addType 5 difficult mode is on when diff is at
     * most this value, and PLAY hides the options when half of it is at least diff.
     */
    private double userCapacity;
    /**
     * Earlier submissions; the entry whose qid equals getSubmitType and whose add_type equals
     * addType drives the result text and is raised by setNewSubmitScore.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;


    /**
     * The framework needs a public empty constructor to recreate a fragment; a page built this way
     * has no SentenceQuestionUtil, so onCreateView returns only the inflated layout.
     */
    public SentenceEnChildFragment() {
    }

    /**
     * Writes every value straight onto the new instance rather than into an arguments Bundle, so
     * the values live only as long as this instance does.
     */
    public static SentenceEnChildFragment newInstance(int position, MediaPlayer mediaPlayer, SentenceQuestionUtil sentenceQuestionUtil, String musicTitle, String mId, int type, String pId, String qId, String[] lIds, int sType, int addType, String uId, String nId, int clearanceNum, double userCapacity, List<UserSubmitGson.ListBean> userSubmitList, double submitScore) {
        SentenceEnChildFragment fragment = new SentenceEnChildFragment();
        fragment.sentenceQuestionUtil = sentenceQuestionUtil;
        fragment.pagePosition = position;
        fragment.musicTitle = musicTitle;
        fragment.mediaPlayer = mediaPlayer;
        fragment.mId = mId;
        fragment.type = type;
        // Example: pId "02" and qId "01" join to "0201", giving id 0 and lrcType 2 (English); any
        // other pair gives id 1 and lrcType 1 (comment).
        fragment.id = (pId + qId).equals("0201") ? 0 : 1;
        if (fragment.id == 0) {
            fragment.lrcType = 2;
        } else {
            fragment.lrcType = 1;
        }
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.uId = uId;
        fragment.addType = addType;
        fragment.nId = nId;
        fragment.clearanceNum = clearanceNum;
        fragment.userCapacity = userCapacity;
        fragment.userSubmitList = userSubmitList;
        fragment.submitScore = submitScore;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered only when sentenceQuestionUtil is non-null, and
        // onDestroyView unregisters it only in that case.
        View rootView = inflater.inflate(R.layout.fragment_sentence_en_child, container, false);
        if (sentenceQuestionUtil != null) {
            registerMyReceiver();
            // initView must run before initModel, because initModel writes to answerNumTv,
            // answerTv and the lyric views that initView looks up.
            initView(rootView);
            // adapter is still null at this point, so initModel skips its own adapter refresh; the
            // adapter is then built from the options, userAnswers, answers and submit that
            // initModel just set.
            initModel();
            adapter = new SentenceFragmentAdapter(getContext(), id, options, userAnswers, answers, submit);
            // Taps on a word inside the list are passed on as a PLAY_WORD broadcast rather than
            // played here.
            adapter.setPlayWord(new SentenceFragmentAdapter.PlayWordClickListener() {
                @Override
                public void onPlay(String wordName, String pro) {
                    sendPlayWordBroadcast(wordName, pro);
                }
            });
            listView.setAdapter(adapter);
            // Shows the lyric text and lit icon for the starting lrcType.
            initLrcType();
            initRate();
        }
        return rootView;
    }

    /**
     * Whether the active mode's answer is submitted; initModel copies it from SentenceQuestionUtil
     * and the confirm handler writes it back. While true, option taps no longer change
     * userAnswers.
     */
    private boolean submit;


    /**
     * 对控件进行初始化
     *
     * @param rootView 布局
     */
    private void initView(View rootView) {
        speechWord = rootView.findViewById(R.id.sentence_speech_word);
        newWord = rootView.findViewById(R.id.sentence_fragment_new_word);
        englishWord = rootView.findViewById(R.id.sentence_fragment_english_word);
        notesWord = rootView.findViewById(R.id.sentence_fragment_notes_word);
        translateWord = rootView.findViewById(R.id.sentence_fragment_translate_word);
        lrc = rootView.findViewById(R.id.sentence_fragment_lrc);
        listView = rootView.findViewById(R.id.sentence_fragment_list);
        lrcBg = rootView.findViewById(R.id.sentence_fragment_top_bg_below);
        reportError = rootView.findViewById(R.id.report_error);
        answerBg = rootView.findViewById(R.id.answer_bg);
        answerTv = rootView.findViewById(R.id.sentence_fragment_answer);
        TextView sentenceId = rootView.findViewById(R.id.sentence_fragment_sentence_id);
        share = rootView.findViewById(R.id.sentence_share);
        rateBt = rootView.findViewById(R.id.sentence_fragment_rate);
        if (MusicApplication.isJapan) {
            ((TextView) rootView.findViewById(R.id.word_phonetic)).setText("");
        }
        answerNumTv = rootView.findViewById(R.id.answer_num_tv);
        sentenceId.setText(sentenceQuestionUtil.getSentenceId() + "(难度:" + sentenceQuestionUtil.getDiff() + ")");
        userSubmitTv = rootView.findViewById(R.id.sentence_fragment_user_submit_tv);
        clearBt = rootView.findViewById(R.id.report_clear);
        speechWord.setOnClickListener(this);
        newWord.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        reportError.setOnClickListener(this);
        share.setOnClickListener(this);
        rateBt.setOnClickListener(this);
        clearBt.setOnClickListener(this);
        // Before submission an option tap edits the answer; after submission taps only count
        // toward a triple tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Times of the last three taps after submission, oldest first.
            final long[] mHints = new long[3];

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In difficult mode the user may answer only while neither the shared player nor
                // the synthesized audio is playing.
                if (isDifficultModel && (mediaPlayer.isPlaying() || (syntheticAudio != null && syntheticAudio.isPlaying()))) {
                    Toast.makeText(getContext(), "困难模式下,播放停止后才能答题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (submit) {
                    // Shifts the tap times left and appends the newest one. Example: taps at 1000,
                    // 1200 and 1400 ms give 1400 - 1000 = 400, which is within 500, so
                    // optionDelete is called for the tapped option.
                    System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                    mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                    if (SystemClock.uptimeMillis() - mHints[0] <= 500) {
                        OkhttpUtil.optionDelete(getContext(), sentenceQuestionUtil.getsId(), (String) adapter.getItem(position));
                    }
                } else {
                    if (userAnswers.contains(position)) {
                        // The cast to Object makes remove delete the value position, not the
                        // element at that index.
                        userAnswers.remove((Object) position);
                    } else {
                        userAnswers.add(position);
                    }
                    // Redraws the list so it shows the new order of choices.
                    adapter.initView(submit, userAnswers, answers);
                }
            }
        });
    }

    /**
     * 初始化题目
     */
    private void initModel() {
        // With addType 5 the mode comes from diff against userCapacity, and lIds[0] is always
        // used.
        if (addType == 5) {
            isDifficultModel = sentenceQuestionUtil.getDiff() <= userCapacity;
            lId = lIds[0];
        } else {
            // Otherwise the saved preference for this uId, pId and qId decides. addType 2 forces
            // difficult mode, and a checkpoint overrides both with clearanceNum; the last
            // assignment wins.
            isDifficultModel = SharedPreferencesUtil.getQuestionModel(getContext(), uId, pId, qId) == 1;
            if (addType == 2) {
                isDifficultModel = true;
            }
            if (isCheckpoint()) {
                isDifficultModel = clearanceNum > 1;
            }
            if (isDifficultModel) {
                lId = lIds[1];
            } else {
                lId = lIds[0];
            }
        }
        // Each mode has its own user answers, submit flag, answers and options, so switching mode
        // shows that mode's saved progress.
        if (isDifficultModel) {
            userAnswers = sentenceQuestionUtil.getUserAnswers2();
            submit = sentenceQuestionUtil.isSubmit2();
            answers = sentenceQuestionUtil.getAnswers2();
            options = sentenceQuestionUtil.getOptions2();
        } else {
            userAnswers = sentenceQuestionUtil.getUserAnswers();
            submit = sentenceQuestionUtil.getSubmit();
            answers = sentenceQuestionUtil.getAnswers();
            options = sentenceQuestionUtil.getOptions();
        }
        // Null on the first call from onCreateView; on later calls from the SENTENCE_SET broadcast
        // the list is refreshed with the newly chosen set.
        if (adapter != null) {
            adapter.setWordUtils(options);
            adapter.initView(submit, userAnswers, answers);
        }
        // The answer count hint shows only when answers exist and submitScore is below 200; an
        // empty answer list gets a message that it can be submitted directly.
        if (answers != null && submitScore < 200) {
            answerNumTv.setVisibility(View.VISIBLE);
            if (answers.size() == 0) {
                answerNumTv.setText("本题0答案,可直接确认提交");
            } else {
                answerNumTv.setText("本题有" + answers.size() + "个答案");
            }
        } else {
            answerNumTv.setVisibility(View.GONE);
        }

        initAnswerTv();
        initUserAnswerBg();
        initUserSubmitTv();
    }

    /**
     * Sets the result text from the first earlier submission that matches this question and
     * addType. One string is used when getScore beats the stored score, the other otherwise. With
     * no list or no match the text stays as it was.
     */
    private void initUserSubmitTv() {
        if (userSubmitList != null && userSubmitList.size() > 0) {
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                if (getSubmitType().equals(listBean.getQid()) && addType == listBean.getAdd_type()) {
                    String result;
                    if (getScore() > listBean.getScore()) {
                        result = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv2);
                    } else {
                        result = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv1);
                    }
                    userSubmitTv.setText(result);
                    break;
                }
            }
        }
    }

    /**
     * 重置答题状态
     */
    private void initAnswers() {
        // Only the active mode's stored submit, right and score values are reset; the other mode
        // keeps its state.
        if (isDifficultModel) {
            sentenceQuestionUtil.setSubmit2(false);
            sentenceQuestionUtil.setRight2(false);
            sentenceQuestionUtil.setScore2(0);
        } else {
            sentenceQuestionUtil.setSubmit(false);
            sentenceQuestionUtil.setRight1(false);
            sentenceQuestionUtil.setScore(0);
        }
        // Then the local state follows, and the views are redrawn to their unanswered look.
        userAnswers.clear();
        submit = false;
        initUserAnswerBg();
        adapter.initView(submit, userAnswers, answers);
        initLrcType();
    }

    /**
     * Registers on the activity rather than the fragment, so unregisterMyReceiver must unregister
     * from the same activity.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET");
        filter.addAction("com.yctlw.ycwy.fragment.SentenceEnFragment.SURE");
        filter.addAction("com.yctlw.ycwy.fragment.SentenceEnFragment.REDO");
        filter.addAction("com.yctlw.ycwy.fragment.SentenceEnFragment.PLAY");
        filter.addAction("com.yctlw.ycwy.fragment.SentenceEnFragment.STOP");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
        // From API 33 a flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
        // out. Older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, filter);
        }
    }

    /**
     * Uses the same null check as registration, so a page built without a SentenceQuestionUtil
     * does not unregister a receiver it never registered.
     */
    private void unregisterMyReceiver() {
        if (sentenceQuestionUtil != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every case except SENTENCE_SET acts only when pagePosition, type, pId and qId all
            // match this page. Missing int extras read as 0, and a null pId or qId extra does not
            // match.
            switch (intent.getAction()) {
                case "com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET":
                    // Works out the mode again, since it may change in the settings dialog, and
                    // reloads this page's state.
                    initModel();
                    break;
                case "com.yctlw.ycwy.fragment.SentenceEnFragment.SURE":
                    int extraPosition = intent.getIntExtra("pagePosition", 0);
                    int extraType = intent.getIntExtra("type", 0);
                    // These locals hide the fields of the same name, so the fields are reached
                    // through SentenceEnChildFragment.this.
                    String pId = intent.getStringExtra("pId");
                    String qId = intent.getStringExtra("qId");
                    if (extraPosition == pagePosition && extraType == type
                            && SentenceEnChildFragment.this.pId.equals(pId) && SentenceEnChildFragment.this.qId.equals(qId)) {
                        // Ignored once submitted; the user must redo first.
                        if (!submit) {
                            initSure();
                            // A wrong answer with more than one chance left costs a chance and
                            // explains the error instead of submitting. Example: chanceNum 3,
                            // wrong, becomes 2; wrong again becomes 1 and, for type 0, adds a
                            // hint; a third wrong answer finds chanceNum 1 and is submitted as
                            // wrong.
                            if (!isSure && chanceNum != 1) {
                                chanceNum = chanceNum - 1;
                                String error = "";
                                // Sorts the error into four kinds. Equal counts with every pick
                                // among the answers is wrong order, and equal counts with a pick
                                // outside them is a wrong pick. More picks than answers is extra,
                                // and fewer is missing.
                                if (userAnswers.size() == answers.size()) {
                                    boolean f = false;
                                    for (int element : userAnswers) {
                                        if (answers.contains(element)) {
                                            f = true;
                                        } else {
                                            f = false;
                                            break;
                                        }
                                    }
                                    if (f) {
                                        error += "答案" + "顺序不对";
                                    } else {
                                        error += "答案" + "错选";
                                    }
                                } else if (userAnswers.size() > answers.size()) {
                                    error += "答案" + "多选";
                                } else {
                                    error += "答案" + "漏选";
                                }
                                error += ",还剩余" + chanceNum + "机会";
                                // type 0 shows the text in a dialog whose confirm resets the
                                // answer and replays; other types hand it to L.t instead.
                                if (type == 0) {
                                    if (chanceNum == 1) {
                                        // On the last chance the hint is the English content for
                                        // "0201" and the comment content otherwise, matching the
                                        // default lrcType chosen from id.
                                        if ("0201".equals(SentenceEnChildFragment.this.pId + SentenceEnChildFragment.this.qId)) {
                                            error += "\n" + sentenceQuestionUtil.getEnContent();
                                        } else {
                                            error += "\n" + sentenceQuestionUtil.getCommentContent();
                                        }
                                    }
                                    initErrorMessageDialog(error);
                                } else {
                                    L.t(getContext(), error, Gravity.CENTER);
                                }
                            } else {
                                // A right answer, or a wrong one on the last chance: score it
                                // first, then flip submit and store it with the result in the
                                // active mode's set.
                                initScore();
                                // An lrcType of -1 falls back to the default chosen from id.
                                if (lrcType == -1) {
                                    if (SentenceEnChildFragment.this.id == 0) {
                                        lrcType = 2;
                                    } else {
                                        lrcType = 1;
                                    }
                                }
                                // submit is false inside this branch, so this sets it to true.
                                submit = !submit;
                                if (isDifficultModel) {
                                    sentenceQuestionUtil.setSubmit2(submit);
                                    sentenceQuestionUtil.setRight2(isSure);
                                } else {
                                    sentenceQuestionUtil.setSubmit(submit);
                                    sentenceQuestionUtil.setRight1(isSure);
                                }
                                // Reports the checked result to the host, then passes musicTitle
                                // and mId to StartIntentConfig.checkToMainShareIntent.
                                sendRedoOrSureBroadcast(submit, isSure);
                                StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId, "01011");
                            }
                            // Runs after both branches, so the mark and the list reflect the
                            // attempt whether or not it was submitted.
                            initUserAnswerBg();
                            adapter.initView(submit, userAnswers, answers);
                            initLrcType();
                        }
                    }
                    break;
                case "com.yctlw.ycwy.fragment.SentenceEnFragment.REDO":
                    extraPosition = intent.getIntExtra("pagePosition", 0);
                    extraType = intent.getIntExtra("type", 0);
                    pId = intent.getStringExtra("pId");
                    qId = intent.getStringExtra("qId");
                    if (extraPosition == pagePosition && extraType == type
                            && SentenceEnChildFragment.this.pId.equals(pId) && SentenceEnChildFragment.this.qId.equals(qId)) {
                        // Redo restores all three chances, clears the active mode's answer and
                        // reports a state that is neither submitted nor right.
                        chanceNum = 3;
                        initAnswers();
                        sendRedoOrSureBroadcast(false, false);
                    }
                    break;
                case "com.yctlw.ycwy.fragment.SentenceEnFragment.PLAY":
                    extraPosition = intent.getIntExtra("pagePosition", 0);
                    extraType = intent.getIntExtra("type", 0);
                    pId = intent.getStringExtra("pId");
                    qId = intent.getStringExtra("qId");
                    if (extraPosition == pagePosition && extraType == type
                            && SentenceEnChildFragment.this.pId.equals(pId) && SentenceEnChildFragment.this.qId.equals(qId)) {
                        // With addType 5 and an unsubmitted answer, the options hide during
                        // playback when half of userCapacity is at least diff. For example,
                        // userCapacity 8 and diff 4 give 4 >= 4, so the list stays hidden until
                        // STOP.
                        if (userCapacity / 2.0 >= sentenceQuestionUtil.getDiff() && addType == 5 && !submit) {
                            listView.setVisibility(View.INVISIBLE);
                        }
                        // In difficult mode an unsubmitted answer is cleared each time playback
                        // starts.
                        if (isDifficultModel && !sentenceQuestionUtil.isSubmit2()) {
                            initAnswers();
                        }
                    }
                    break;
                case "com.yctlw.ycwy.fragment.SentenceEnFragment.STOP":
                    extraPosition = intent.getIntExtra("pagePosition", 0);
                    extraType = intent.getIntExtra("type", 0);
                    pId = intent.getStringExtra("pId");
                    qId = intent.getStringExtra("qId");
                    if (extraPosition == pagePosition && extraType == type
                            && SentenceEnChildFragment.this.pId.equals(pId) && SentenceEnChildFragment.this.qId.equals(qId)) {
                        // Only addType 5 brings the list back, mirroring how PLAY hides it.
                        if (listView.getVisibility() == View.INVISIBLE && addType == 5 ) {
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };


    @Override
    public void onDestroyView() {
        // The receiver lives as long as the view, since onCreateView registers it.
        unregisterMyReceiver();
        super.onDestroyView();
    }

    /**
     * Time of a pending first click on the play button, or 0 when none is pending; see OnClick.
     */
    private long firstClickTime = 0;
    private boolean isDoubleClick;

    @Override
    public void onClick(View view) {
        // In difficult mode, pressing play first resets the active answer; the button is hidden
        // once submitted, so this only clears an attempt in progress.
        if (view == speechWord) {
            if (isDifficultModel) {
                initAnswers();
            }
            OnClick();
        } else if (view == newWord) {
            // The four text buttons set lrcType and redraw only when the choice changes.
            if (lrcType != 0) {
                lrcType = 0;
                initLrcType();
            }
        } else if (view == englishWord) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrcType();
            }
        } else if (view == notesWord) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrcType();
            }
        } else if (view == translateWord) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrcType();
            }
        } else if (view == reportError) {
            // Pauses playback and captures the window. It saves the image to the media store and
            // opens the error report with it, the sentence start time and the type from
            // LrcParser.getLrcType(5).
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            String time = Utils.playTime(sentenceQuestionUtil.getStartTime(), 0);
            String lType = LrcParser.getLrcType(5);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            // insertImage returns null when saving fails, and then no report screen opens.
            if (imagePath == null) {
                return;
            }
            Uri uri = Uri.parse(imagePath);
            StartIntentConfig.startToErrorImageActivity(getContext(), mId, lType, time, 1, uri);
        } else if (view == share) {
            sendShareBroadcast();
        } else if (view == clearBt) {
            // Clears the current picks only before submission and leaves the stored submit flag
            // alone.
            if (!submit) {
                userAnswers.clear();
                initUserAnswerBg();
                adapter.initView(submit, userAnswers, answers);
                initLrcType();
            }
        }
    }

    /**
     * Builds the share name from pId, qId and the lIds entry that initModel would pick: lIds[0]
     * for addType 5 or normal mode, lIds[1] for difficult mode.
     */
    private void sendShareBroadcast() {
        String name;
        if (addType == 5) {
            name = pId + qId + lIds[0];
        } else {
            if (isDifficultModel) {
                name = pId + qId + lIds[1];
            } else {
                name = pId + qId + lIds[0];
            }
        }
        String question = Utils.getQuestionName(pId + qId, nId);
        SendBroadcastUtil.sendShareBroadcast(getContext(), name, question, pId, qId);
    }

    /**
     * If synthesis fails, falls back to asking the host to play from time 0.
     */
    private final SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onError(String errorMessage) {
            L.t(getContext(), "后台未合成语音，已转为播放原生语音");
            sendPlayBroadcast(0);
        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
        }

        @Override
        public void onStart() {
        }
    };

    /**
     * Created on the first play and reused for later plays.
     */
    private SyntheticAudio syntheticAudio;

    /**
     * Pauses the shared player so two sources do not overlap. It then plays the synthesized
     * sentence, or asks the host to play when MusicApplication.isJapan is set.
     */
    private void playOnClick() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (MusicApplication.isJapan) {
            sendPlayBroadcast(0);
        } else {
            if (syntheticAudio == null) {
                syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            }
            syntheticAudio.startSynthesisAudio(sentenceQuestionUtil.getSentenceId(), syntheticAudioListener);
        }
    }


    /**
     * 区分单击和双击，双击时立即播放，单击时延迟200毫秒后播放
     */
    private void OnClick() {
        // A second click within 200 ms plays at once and sets isDoubleClick, so the pending task
        // posted by the first click skips its own play. A single click plays after the 200 ms
        // delay.
        if (firstClickTime > 0 && System.currentTimeMillis() - firstClickTime < 200) {
            playOnClick();
            firstClickTime = 0;
            isDoubleClick = true;
        } else {
            firstClickTime = System.currentTimeMillis();
            // The delayed task compares clickTime with firstClickTime, so a task left over from an
            // older click does nothing once a newer click has started its own wait.
            final long clickTime = firstClickTime;
            isDoubleClick = false;
            // The delayed play and the reset of firstClickTime run on the main thread after
            // 200 ms.
            speechWord.postDelayed(() -> {
                if (firstClickTime != clickTime) return;
                firstClickTime = 0;
                if (!isDoubleClick) {
                    playOnClick();
                }
            }, 200);
        }
    }

    /**
     * 发送播放广播
     *
     * @param time 播放时间
     */
    private void sendPlayBroadcast(int time) {
        // Host receivers pick the page by position, type, pId and qId; time is passed on as given,
        // and every call here passes 0.
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("time", time);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.setAction(PLAY_MUSIC);
        getContext().sendBroadcast(intent);
    }

    /**
     * 发送广播，点击单个单词
     *
     * @param wordName 单词
     * @param pro      发音
     */
    private void sendPlayWordBroadcast(String wordName, String pro) {
        // Carries the same addressing extras as PLAY_MUSIC, plus the word and its pronunciation.
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("wordName", wordName);
        intent.putExtra("pro", pro);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.setAction(PLAY_WORD);
        getContext().sendBroadcast(intent);
    }

    /**
     * 根据lrcType显示对应的内容
     */
    private void initLrcType() {
        // All four icons are switched off first, so only the one matching lrcType ends up lit; an
        // unknown lrcType leaves all of them off and the text empty.
        newWord.setImageResource(R.drawable.ci_sheng_false);
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        String content = "";
        switch (lrcType) {
            case 0:
                newWord.setImageResource(R.drawable.ci_sheng);
                content = sentenceQuestionUtil.getMakeContent();
                break;
            case 1:
                notesWord.setImageResource(R.drawable.ci_zhu);
                content = sentenceQuestionUtil.getCommentContent();
                break;
            case 2:
                englishWord.setImageResource(R.drawable.ci_ying);
                content = sentenceQuestionUtil.getEnContent();
                // For nId "17", spaces are removed from the English text.
                if ("17".equals(nId)) {
                    content = content.replace(" ", "");
                }
                break;
            case 3:
                translateWord.setImageResource(R.drawable.ci_yi);
                content = sentenceQuestionUtil.getCnContent();
                break;
        }
        lrc.setText(Utils.getSpanned(content));

    }

    private void initSure() {
        // Sets the shared isSure flag that the confirm handler, initScore and initUserAnswerBg
        // read.
        isSure = SentenceDataHelperUtil.checkSentenceQuestionAnswer(answers, userAnswers);
    }

    boolean isSure;

    private void initRate() {
        // A rate of -1 is shown as dashes; any other value is shown as a percentage.
        if (sentenceQuestionUtil.getRate() == -1) {
            rateBt.setText("正确率:--");
        } else {
            rateBt.setText("正确率:" + sentenceQuestionUtil.getRate() + "%");
        }
    }

    /**
     * Uses the stored letter string for the active mode. When that is empty, builds one from
     * answers by mapping 0 to 5 onto A to F. Example: answers [2, 0] give "CA"; indices above 5
     * add nothing.
     */
    private void initAnswerTv() {
        StringBuilder rpos;
        if (isDifficultModel) {
            rpos = new StringBuilder(sentenceQuestionUtil.getRpos2());
        } else {
            rpos = new StringBuilder(sentenceQuestionUtil.getRpos());
        }
        if (TextUtils.isEmpty(rpos.toString())) {
            for (int option : answers) {
                switch (option) {
                    case 0:
                        rpos.append("A");
                        break;
                    case 1:
                        rpos.append("B");
                        break;
                    case 2:
                        rpos.append("C");
                        break;
                    case 3:
                        rpos.append("D");
                        break;
                    case 4:
                        rpos.append("E");
                        break;
                    case 5:
                        rpos.append("F");
                        break;
                }
            }
        }
        answerTv.setText(rpos.toString());
    }

    private void initUserAnswerBg() {
        // When submitted, it works out isSure again, shows the lyric, answer letters and a right
        // or wrong mark, and hides the play button. When not submitted, it does the reverse.
        if (submit) {
            initSure();
            lrc.setVisibility(View.VISIBLE);
            speechWord.setVisibility(View.GONE);
            lrcBg.setVisibility(View.VISIBLE);
            answerBg.setVisibility(View.VISIBLE);
            answerTv.setVisibility(View.VISIBLE);
            if (isSure) {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
        } else {
            lrc.setVisibility(View.GONE);
            speechWord.setVisibility(View.VISIBLE);
            lrcBg.setVisibility(View.GONE);
            answerBg.setVisibility(View.GONE);
            answerTv.setVisibility(View.GONE);
        }
    }

    /**
     * 获取当前配置类型的得分
     *
     * @return 当前配置类型的得分
     */
    private double getScore() {
        // Reads from ScoreValueUtil the value for pId + qId in the active mode; initScore awards
        // it for a right answer.
        return ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, isDifficultModel);
    }

    /**
     * 计算得分，type为0时提交分数到后台并记录错题，否则答对时移出错题
     */
    private void initScore() {
        // For type 0, stores the earned score (getScore when right, 0 when wrong), submits it and
        // adds a wrong answer to the error group. For other types, a right answer removes the
        // question from the error group and nothing is submitted.
        if (type == 0) {
            if (isSure) {
                if (isDifficultModel) {
                    sentenceQuestionUtil.setScore2(getScore());
                } else {
                    sentenceQuestionUtil.setScore(getScore());
                }
            } else {
                if (isDifficultModel) {
                    sentenceQuestionUtil.setScore2(0);
                } else {
                    sentenceQuestionUtil.setScore(0);
                }
            }
            double score;
            if (isDifficultModel) {
                score = sentenceQuestionUtil.getScore2();
            } else {
                score = sentenceQuestionUtil.getScore();
            }
            if (type == 0) {
                //提交分数到后台
                String submitType = getSubmitType() + "-" + score;
                OkhttpUtil.submitOneQuestion(submitType, addType);
                // 刷新界面
                setNewSubmitScore(score);
            }
            if (!isSure) {
                QuestionGroupsDataHelper.addOrRemoveErrorSentenceQuestionUtil(getContext(), pId, qId, sType, addType, uId, sentenceQuestionUtil, true, mId);
            }
        } else if (isSure) {
            QuestionGroupsDataHelper.addOrRemoveErrorSentenceQuestionUtil(getContext(), pId, qId, sType, addType, uId, sentenceQuestionUtil, false, mId);
        }
    }

    private String getSubmitType() {
        // Joins mId, pId, qId, lId and the question's tId. The key matches earlier submissions and
        // prefixes the submitted score, so it depends on the lId chosen in initModel.
        return mId + pId + qId + lId + sentenceQuestionUtil.gettId();
    }

    /**
     * 发送重做或确认结果的广播
     *
     * @param isSubmit 是否已提交
     * @param isRight  是否答对
     */
    private void sendRedoOrSureBroadcast(boolean isSubmit, boolean isRight) {
        // Reports the checked state on REMOVE_CHECK_ANSWER, addressed the same way as the other
        // outgoing broadcasts.
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("position", pagePosition);
        intent.putExtra("isSubmit", isSubmit);
        intent.putExtra("isRight", isRight);
        getContext().sendBroadcast(intent);
    }

    private MessageDialog errorMessageDialog;

    private void initErrorMessageDialog(String message) {
        // The dialog is made on the first error and reused for this page; its confirm resets the
        // answer and asks the host to replay from 0.
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.TOP);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    initAnswers();
                    sendPlayBroadcast(0);
                }

                @Override
                public void onCancelClick(int position) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(message);
    }

    private boolean isCheckpoint() {
        // Lets initModel hand the mode choice to clearanceNum.
        return (addType == 3 || addType == 4) && type == 0;
    }

    private void setNewSubmitScore(double score) {
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                // Only a higher score replaces the stored one, and initUserSubmitTv then compares
                // against the new value. Example: stored 3, new score 5 and getScore 5; stored
                // becomes 5, and since 5 > 5 is false the text becomes submit_type_tv1.
                if (listBean.getQid().equals(getSubmitType()) && addType == listBean.getAdd_type() && listBean.getScore() < score) {
                    listBean.setScore(score);
                    initUserSubmitTv();
                    break;
                }
            }
        }
    }
}
