/*
 * Runs one page of a sentence fill-in exercise. Each entry of getTitles() becomes a tag in a
 * TagFlowLayout: a title containing "___" is an editable blank, and any other title is plain text.
 * Text for the selected blank can come from the popup keyboard, speech-engine results, handwriting
 * candidates or broadcast results. Each source writes into myAnswers at getOptionPosition() and
 * then re-renders, and isForce moves focus to the selected blank. A matching SURE broadcast grades
 * the page through initAnswers, while REDO and the error dialog reset it through redoQuestion. The
 * difficultModel flag picks which of two sets of answers, flags, score and selection on the shared
 * SentenceOverallFill is read and written.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.adapter.HandwrittenAdapter;
import com.alvonor.yctlw.entity.JapanEvaluateResultEntity;
import com.alvonor.yctlw.gson.SSoundResultGson;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.HandwrittenHelper;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.JapanReviewDataHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SSoundDetailUtil;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SentenceOverallFill;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.SignaturePad.SignaturePad;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers must build instances with getInstance, which assigns fields directly rather than through
 * an arguments Bundle. When sentenceOverallFill is null, onCreateView returns the inflated layout
 * without binding anything else.
 */
public class SentenceFillChildFragment extends Fragment implements View.OnClickListener {

    private TagFlowLayout tagFlowLayout;
    private TagAdapter adapter;
    /**
     * When true, the next rendering of the blank at getOptionPosition() requests focus and resets
     * this flag. Code that changes the selection sets it before notifyDataChanged so the cursor
     * follows.
     */
    private boolean isForce;
    private PopupKeyboardUtil popupKeyboardUtil;
    /**
     * Submission attempts left. initAnswers lowers it on a wrong submission only while it is not
     * 1: 3 becomes 2, then 2 becomes 1, and the third wrong submission is recorded as wrong. REDO
     * resets it to 3.
     */
    private int sureNum = 3;
    /**
     * True from engine begin to engine end, or between the eType 0 and other eType broadcasts.
     * While it is true, taps on speechWordBg are ignored.
     */
    private boolean isEngine;
    /**
     * Number of leading characters compared in the non-difficult prefix check. initView sets it to
     * 2 when nId is not "0" and to 3 otherwise.
     */
    private int checkAnswerNum;
    /**
     * Mismatches left on the current blank. It drops toward 0 on a wrong prefix, and isLastInput
     * tests for 0. setOptionPosition resets it to 3 when the selected blank changes, and so do
     * MyCountDownTimer.onFinish and setJapanAnswer once the count runs out.
     */
    private int inputErrorNum = 3;

    /**
     * Copies every argument into the new instance's fields. lIds needs at least two entries,
     * because initFillModel reads index 0 or 1. trueMediaPlayer and falseMediaPlayer are restarted
     * from position 0 on a prefix match or mismatch, and mediaPlayer is paused before recording or
     * playback.
     */
    public static SentenceFillChildFragment getInstance(int pagePosition, MediaPlayer mediaPlayer, SentenceOverallFill sentenceOverallFill,
                                                        String musicTitle, String mId, int type, String pId, String qId, String[] lIds, int sType, int addType, String uId,
                                                        MediaPlayer falseMediaPlayer, MediaPlayer trueMediaPlayer, int clearanceNum, String nId, List<UserSubmitGson.ListBean> userSubmitList) {
        SentenceFillChildFragment sentenceFillChildFragment = new SentenceFillChildFragment();
        sentenceFillChildFragment.sentenceOverallFill = sentenceOverallFill;
        sentenceFillChildFragment.pagePosition = pagePosition;
        sentenceFillChildFragment.musicTitle = musicTitle;
        sentenceFillChildFragment.mediaPlayer = mediaPlayer;
        sentenceFillChildFragment.mId = mId;
        sentenceFillChildFragment.type = type;
        sentenceFillChildFragment.pId = pId;
        sentenceFillChildFragment.qId = qId;
        sentenceFillChildFragment.lIds = lIds;
        sentenceFillChildFragment.sType = sType;
        sentenceFillChildFragment.uId = uId;
        sentenceFillChildFragment.addType = addType;
        sentenceFillChildFragment.trueMediaPlayer = trueMediaPlayer;
        sentenceFillChildFragment.falseMediaPlayer = falseMediaPlayer;
        sentenceFillChildFragment.clearanceNum = clearanceNum;
        sentenceFillChildFragment.nId = nId;
        sentenceFillChildFragment.userSubmitList = userSubmitList;
        return sentenceFillChildFragment;
    }

    /**
     * Selects the text shown in lrcTv: 0 is getMakeContent, 1 is getCommentContent, 2 is
     * getEnContent and 3 is getCnContent. initLrcType turns on the matching icon.
     */
    private int lrcType = 2;
    private int pagePosition;
    private MediaPlayer mediaPlayer;
    private TextView lrcTv;
    private LinearLayout checkLrcBg;
    private ImageView checkAnswerBg, translateWord, englishWord, notesWord, newWord;
    private RelativeLayout speechWordBg;
    private SentenceOverallFill sentenceOverallFill;
    /**
     * One entry per blank, indexed by fill position rather than tag position. initFillUtil loads
     * it from getUserAnswers or getUserAnswers2, depending on the mode.
     */
    private List<String> myAnswers;
    /**
     * Loaded from the current mode's flags by initFillUtil. initAnswers can set isSubmit to true
     * without touching the model, so that wrong answers are drawn in red while the error dialog
     * shows.
     */
    private boolean isSubmit, isRight;
    private LinearLayout report_error;
    private String musicTitle;
    private String mId;
    private int type;
    private String pId;
    private String qId;
    /**
     * Taken from lIds[0] in difficult mode and lIds[1] otherwise. It becomes part of getSubmitType
     * and of the share broadcast's type.
     */
    private String lId;
    private String[] lIds;
    private int sType;
    private String uId;
    private int addType;
    private int fId;
    private TextView sentenceId;
    private RelativeLayout recordBg;
    private ImageView record;
    private Animation rotate;
    private Button rateBt, deleteBt, finishBt, clearOneBt, clearPadBt;
    private TextView shareTv;
    /**
     * Records that the page became visible before the adapter existed. onResume then schedules a
     * delayed focus on the selected blank.
     */
    private boolean isEdForce;
    private LinearLayout cleanAnswer;
    private MyCountDownTimer myCountDownTimer;
    /**
     * Chooses between the two answer sets on SentenceOverallFill. When it is true, the prefix
     * check with its true/false sounds and the single-character unfinished rule in onResult are
     * skipped.
     */
    private boolean difficultModel;
    private CountDownTimer countDownTimer;
    private MediaPlayer falseMediaPlayer, trueMediaPlayer;
    private int clearanceNum;
    private String nId;
    private TextView userSubmitTv;
    /**
     * Earlier scores. setNewSubmitScore and setUserSubmitTv match entries by getQid() equal to
     * getSubmitType() and by add type equal to addType.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;
    // 手写部分
    private RecyclerView japanWordListView;
    /**
     * Created lazily by getNoJapanAnswer on first use.
     */
    private JapanReviewDataHelper japanReviewDataHelper;
    private HandwrittenHelper handwrittenHelper;
    private HandwrittenAdapter handwrittenAdapter;
    private SignaturePad signaturePad;

    /**
     * Sent by sendPlayBroadcast with this page's position, type, pId, qId and a start time, so a
     * receiver can tell which page asked for playback.
     */
    public static final String PLAY_MUSIC = "com.yctlw.ycwy.fragments.SentenceFillChildFragment.PLAY_MUSIC";
    /**
     * Sent after a recorded submission and after a REDO, carrying pId, qId, type, page position,
     * isSubmit and isRight.
     */
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceFillChildFragment.REMOVE_CHECK_ANSWER";

    /**
     * The order here matters. initView runs before initFillModel because it sets checkAnswerNum
     * and the handwriting views. The adapter is built after popupKeyboardUtil exists, because
     * getView registers listeners on it. The lyric, result-icon and rate views are filled last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sentence_fill_child, container, false);
        // The receiver is registered before the null check, so the unregister in onDestroyView
        // always has a matching registration.
        registerMyReceiver();
        if (sentenceOverallFill == null) return view;
        initView(view);
        initFillModel();
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        // Kept across view recreations, so the keyboard helper built on the first onCreateView is
        // reused.
        if (popupKeyboardUtil == null) {
            popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), false);
        }
        popupKeyboardUtil.setEngineString(sentenceOverallFill.getEnContent(), "en.sent.score", sentenceOverallFill.getSentenceId());
        // getView runs once per title. getFillPosition turns the tag index into the blank's index
        // in myAnswers. The keyboard focus, engine and input listeners are set again on every
        // blank's render, but they act on getOptionPosition() rather than on the tag, so every
        // registration behaves the same.
        adapter = new TagAdapter<String>(sentenceOverallFill.getTitles()) {
            @Override
            public View getView(final FlowLayout parent, final int position, String title) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.silent_fill_fragment_tag, tagFlowLayout, false);
                TextView ti = view.findViewById(R.id.silent_fill_fragment_tag_title);
                final EditText f = view.findViewById(R.id.silent_fill_fragment_tag_fill);
                TextView sign = view.findViewById(R.id.silent_fill_fragment_tag_sign);
                TextView a = view.findViewById(R.id.silent_fill_fragment_tag_answer);
                ti.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                f.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                sign.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                a.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // Only titles containing "___" become blanks, and every other title falls to the
                // plain-text branch at the end.
                if (title.contains("___")) {
                    if (isSubmit) {
                        // Spaces and tabs are stripped from both sides before comparing. For
                        // example, "ice cream" entered for the answer "icecream" counts as correct
                        // here.
                        if (myAnswers.get(getFillPosition(position)).replace(" ", "").replace("\t", "")
                                .equals(sentenceOverallFill.getAnswers().get(getFillPosition(position)).replace(" ", "").replace("\t", ""))) {
                            f.setVisibility(View.GONE);
                            sign.setVisibility(View.GONE);
                            a.setVisibility(View.VISIBLE);
                            a.setText(sentenceOverallFill.getAnswers().get(getFillPosition(position)));
                        } else {
                            f.setVisibility(View.VISIBLE);
                            f.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            sign.setVisibility(View.VISIBLE);
                            a.setVisibility(View.VISIBLE);
                            String answer = myAnswers.get(getFillPosition(position));
                            // An empty entry after submission shows fixed placeholder text instead
                            // of a blank field.
                            answer = TextUtils.isEmpty(answer) ? "未填" : answer;
                            f.setText(answer);
                        }
                        // The correct answer is written for both the right and the wrong case. In
                        // the right case only this view is visible.
                        a.setText(sentenceOverallFill.getAnswers().get(getFillPosition(position)));
                        // After submission each blank is read-only until REDO or the error dialog
                        // resets isSubmit.
                        f.setEnabled(false);
                        sign.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));
                        a.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));
                        f.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));
                    } else {
                        f.setEnabled(true);
                        f.setVisibility(View.VISIBLE);
                        sign.setVisibility(View.GONE);
                        a.setVisibility(View.GONE);
                        f.setText(myAnswers.get(getFillPosition(position)));
                        f.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                        // Only the selected blank gets the highlighted underline, and the others
                        // get the plain black one.
                        if (getFillPosition(position) == getOptionPosition()) {
                            f.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_main_color_ffe56f_bg));
                        } else {
                            f.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));
                        }
                    }
                    ti.setVisibility(View.GONE);
                    // Reacts only before submission. For nId values other than "0" and "18", focus
                    // selects this blank and posts a redraw with isForce false, so the redraw does
                    // not take focus again. For "0" or "18", the soft keyboard is shown, and a
                    // forced redraw happens only if the selection actually changed.
                    f.setOnFocusChangeListener((v, hasFocus) -> {
                        if (!isSubmit) {
                            if (hasFocus) {
                                popupKeyboardUtil.attachTo((EditText) v, false);
                                if (!"0".equals(nId) && !"18".equals(nId)) {
                                    setOptionPosition(getFillPosition(position));
                                    // Posting delays the redraw until the current focus change has
                                    // finished dispatching.
                                    tagFlowLayout.post(() -> {
                                        isForce = false;
                                        adapter.notifyDataChanged();
                                    });
                                } else {
                                    popupKeyboardUtil.showSoftKeyboard();
                                    if (getOptionPosition() != getFillPosition(position)) {
                                        setOptionPosition(getFillPosition(position));
                                        isForce = true;
                                        notifyDataChanged();
                                    }
                                }
                            } else {
                                popupKeyboardUtil.hideSoftKeyboard();
                            }
                        }
                    });

                    // The engine callbacks do nothing once the page is submitted.
                    popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
                        @Override
                        public void onBegin() {
                            if (!isSubmit) {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                                isEngine = true;
                                recordBg.setVisibility(View.VISIBLE);
                                record.setAnimation(rotate);
                            }
                        }

                        @Override
                        public void onResult(String result) {
                            if (!isSubmit) {
                                if (TextUtils.isEmpty(result)) return;
                                Gson gson = new Gson();
                                SSoundResultGson ssoundResultGson = gson.fromJson(result, new TypeToken<SSoundResultGson>() {
                                }.getType());
                                List<SSoundDetailUtil> details = ssoundResultGson.result.details;
                                if (details != null) {
                                    for (int i = 0; i < sentenceOverallFill.getAnswers().size(); i++) {
                                        String answer = sentenceOverallFill.getAnswers().get(i);
                                        for (SSoundDetailUtil sSoundDetailUtil : details) {
                                            if (sSoundDetailUtil.myChar.equals(Utils.pureString(answer)) && sSoundDetailUtil.score >= 60) {
                                                myAnswers.set(i, answer);
                                                break;
                                            }
                                        }
                                    }
                                    // Moves the selection to the first blank that is still empty.
                                    // In non-difficult mode it also stops at a single-character
                                    // entry that differs from the answer, such as a first-letter
                                    // prefill. Only when neither case is found does it clear
                                    // focus.
                                    for (int i = 0; i < myAnswers.size(); i++) {
                                        String myAnswer = myAnswers.get(i);
                                        if (TextUtils.isEmpty(myAnswer)) {
                                            setOptionPosition(i);
                                            isForce = true;
                                            notifyDataChanged();
                                            return;
                                        }
                                        if (!difficultModel && myAnswer.length() == 1 && !myAnswer.equals(sentenceOverallFill.getAnswers().get(i))) {
                                            setOptionPosition(i);
                                            isForce = true;
                                            notifyDataChanged();
                                            return;
                                        }
                                    }
                                    popupKeyboardUtil.clearFocus();
                                    notifyDataChanged();
                                }
                            }
                        }

                        @Override
                        public void onEnd(int error, String msg) {
                            if (!isSubmit) {
                                isEngine = false;
                                recordBg.setVisibility(View.GONE);
                                record.clearAnimation();
                            }
                        }
                    });

                    // Advances to the next blank, or clears focus when the last blank is selected.
                    popupKeyboardUtil.setInputOverListener(result -> {
                        if (getOptionPosition() == myAnswers.size() - 1) {
                            popupKeyboardUtil.clearFocus();
                        } else {
                            setOptionPosition(getOptionPosition() + 1);
                            isForce = true;
                            notifyDataChanged();
                        }
                    });
                    // s is the text typed so far. When isOk is false, the answer's non-letter
                    // characters are added around s, then the non-difficult prefix rule may
                    // complete or trim it. The result is stored, and the selection advances only
                    // on a full match.
                    popupKeyboardUtil.setInputListener((s, isOk) -> {
                        String answer = sentenceOverallFill.getAnswers().get(getOptionPosition());
                        boolean sameAnswer = false;
                        if (!isOk) {
                            char[] cs = answer.toCharArray();
                            // 单个字母输入时，补上答案开头的非字母字符
                            if (s.length() == 1 && Utils.isLetter(s)) {
                                int j = 0;
                                for (; j < cs.length; j++) {
                                    if (Utils.isLetter(String.valueOf(cs[j]))) {
                                        break;
                                    }
                                }
                                // When the answer holds no character that passes Utils.isLetter, j
                                // reaches cs.length and is set back to 0, so nothing is prepended.
                                j = j == cs.length ? 0 : j;
                                if (j != 0) {
                                    String us = "";
                                    for (int k = 0; k < j; k++)
                                        us = us + cs[k];
                                    s = us + s;
                                }
                            }
                            // 补上输入之后紧跟的非字母字符
                            for (int i = s.length(); i < cs.length; i++) {
                                if (Utils.isLetter(String.valueOf(cs[i]))) {
                                    break;
                                }
                                s += cs[i];
                            }
                            // With checkAnswerNum 3 and answer "banana", s "ban" plays the true
                            // sound and becomes "banana". s "batx" plays the false sound, lowers
                            // inputErrorNum and is cut to "bat". Both strings must reach
                            // checkAnswerNum characters before any comparison.
                            if (!difficultModel && answer.length() >= checkAnswerNum && s.length() >= checkAnswerNum) {
                                if (answer.substring(0, checkAnswerNum).equals(s.substring(0, checkAnswerNum))) {
                                    trueMediaPlayer.seekTo(0);
                                    trueMediaPlayer.start();
                                    sameAnswer = true;
                                    s = answer;
                                } else {
                                    falseMediaPlayer.seekTo(0);
                                    falseMediaPlayer.start();
                                    if (inputErrorNum != 0)
                                        inputErrorNum--;
                                    s = s.substring(0, checkAnswerNum);

                                    // Once inputErrorNum is 0, each further mismatch on this blank
                                    // shows the answer and empties the entry. This lasts until
                                    // setOptionPosition changes the blank, because this path does
                                    // not reset the count.
                                    if (isLastInput()) {
                                        L.t(getContext(), "答案错误,正确答案为:" + answer, Gravity.CENTER);
                                        s = "";
                                    }

                                }
                            }
                        }

                        myAnswers.set(getOptionPosition(), s);
                        // A full match moves the selection on. Otherwise isForce keeps focus on
                        // the same blank after the redraw.
                        if (sameAnswer || s.equals(answer)) {
                            if (getOptionPosition() == myAnswers.size() - 1) {
                                popupKeyboardUtil.clearFocus();
                            } else {
                                setOptionPosition(getOptionPosition() + 1);
                                isForce = true;
                            }
                        } else {
                            isForce = true;
                        }
                        notifyDataChanged();
                    });
                    // Only the selected blank requests focus, and it clears isForce, so the
                    // remaining blanks in the same pass and later redraws leave focus alone.
                    if (isForce) {
                        if (getFillPosition(position) == getOptionPosition()) {
                            isForce = false;
                            f.requestFocus();
                        }
                    }
                } else {
                    // Non-blank titles are shown as plain grey text, with the input, sign and
                    // answer views hidden.
                    f.setVisibility(View.GONE);
                    sign.setVisibility(View.GONE);
                    a.setVisibility(View.GONE);
                    ti.setVisibility(View.VISIBLE);
                    ti.setText(title);
                    ti.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
                return view;
            }
        };
        tagFlowLayout.setAdapter(adapter);
        initLrcBg();
        initLrcType();
        initSureBg();
        sentenceId.setText(sentenceOverallFill.getSentenceId());
        popupKeyboardUtil.initEngine();
        initRate();
        return view;
    }

    /**
     * True when no mismatches are left on the current blank.
     */
    private boolean isLastInput(){
        return inputErrorNum == 0;
    }

    /**
     * Reuses a single one-second timer. Cancelling before restarting means only the latest
     * position and answer are written when it fires.
     */
    private void initInputCountDownTimer(int position, String myAnswer) {
        if (myCountDownTimer == null) {
            myCountDownTimer = new MyCountDownTimer(1000, 1000);
        }
        myCountDownTimer.cancel();
        myCountDownTimer.setMyAnswer(position, myAnswer);
        myCountDownTimer.start();
    }

    /**
     * The mode setting from Utils can be overridden twice. A checkpoint (addType 3 or 4 with type
     * 0) uses clearanceNum > 1, and addType 5 then forces non-difficult mode. With addType 3, type
     * 0 and clearanceNum 2 the result is difficult, and with addType 5 it is never difficult. The
     * SENTENCE_SET broadcast runs this again.
     */
    private void initFillModel() {
        difficultModel = Utils.getSentenceDifficultModel(getContext());
        if (isCheckpoint()) {
            difficultModel = clearanceNum > 1;
        }
        if (addType == 5) difficultModel = false;
        if (difficultModel) {
            lId = lIds[0];
        } else {
            lId = lIds[1];
        }
        initFillUtil();
        setFirstFill(sentenceOverallFill.getAnswers());
        setUserSubmitTv();
    }

    /**
     * Loads myAnswers, isRight and isSubmit from the difficult or the non-difficult fields of
     * SentenceOverallFill. It must run again whenever those model fields change.
     */
    private void initFillUtil() {
        if (difficultModel) {
            myAnswers = sentenceOverallFill.getUserAnswers();
            isRight = sentenceOverallFill.isRight();
            isSubmit = sentenceOverallFill.isSubmit();
        } else {
            myAnswers = sentenceOverallFill.getUserAnswers2();
            isRight = sentenceOverallFill.isRight2();
            isSubmit = sentenceOverallFill.isSubmit2();
        }
    }

    // 0207题型且nId为0时，空白处预填答案首字母
    private void setFirstFill(List<String> answers) {
        // The key is pId and qId joined as strings. Only empty entries are prefilled, so existing
        // input is kept. Each answer used here must be non-empty, or substring(0, 1) throws.
        String key = (pId + qId);
        if (key.equals("0207")) {
            if ("0".equals(nId)) {
                for (int i = 0; i < myAnswers.size(); i++) {
                    if (TextUtils.isEmpty(myAnswers.get(i)))
                        myAnswers.set(i, answers.get(i).substring(0, 1));
                }
            }
        }
    }

    /**
     * The selected blank lives on SentenceOverallFill, with one index per mode, so it survives
     * view recreation.
     */
    private int getOptionPosition() {
        if (difficultModel) {
            return sentenceOverallFill.getSelectOption();
        } else {
            return sentenceOverallFill.getSelectOption2();
        }
    }

    /**
     * The mismatch count resets to 3 only when the index really changes, so selecting the same
     * blank again keeps the count.
     */
    private void setOptionPosition(int newPosition) {
        if (difficultModel) {
            if (sentenceOverallFill.getSelectOption() != newPosition) {
                inputErrorNum = 3;
            }
            sentenceOverallFill.setSelectOption(newPosition);
        } else {
            if (sentenceOverallFill.getSelectOption2() != newPosition) {
                inputErrorNum = 3;
            }
            sentenceOverallFill.setSelectOption2(newPosition);
        }
    }

    /**
     * The answer has spaces removed, and the entry has spaces and tabs removed. A wrong result is
     * bounced while sureNum is not 1. For type 0 it marks blanks and opens the dialog, and
     * otherwise it passes the message to L.t. A right result, or a wrong one on the last attempt,
     * is written to the model, scored or sent to the error list, and broadcast.
     */
    private void initAnswers() {
        boolean isRight = true;
        for (int i = 0; i < sentenceOverallFill.getAnswers().size(); i++) {
            if (!sentenceOverallFill.getAnswers().get(i).replace(" ", "").equals(myAnswers.get(i).replace(" ", "").replace("\t", ""))) {
                isRight = false;
                break;
            }
        }
        if (!isRight && sureNum != 1) {
            sureNum--;
            String message = "答题错误,还剩余" + sureNum + "机会";
            // isSubmit is set only on the field, so the blanks are drawn with red marks while the
            // model still reports the page as not submitted. The dialog's OK button undoes this.
            if (type == 0) {
                isSubmit = true;
                adapter.notifyDataChanged();
                if (sureNum == 1)
                    message += "\n" + sentenceOverallFill.getEnContent();
                initErrorMessageDialog(message);
            } else {
                L.t(getContext(), message, Gravity.CENTER);
            }
            return;
        }
        if (difficultModel) {
            sentenceOverallFill.setRight(isRight);
            sentenceOverallFill.setSubmit(true);
        } else {
            sentenceOverallFill.setRight2(isRight);
            sentenceOverallFill.setSubmit2(true);
        }
        // For type 0, the page is scored, and a wrong result adds the question to the error list
        // (last argument true). For other types, a right result passes false to the same helper.
        if (type == 0) {
            initScore();
            if (!isRight)
                QuestionGroupsDataHelper.addOrRemoveErrorFillQuestionUtil(getContext(), pId, qId, sType, addType, uId, sentenceOverallFill, true, mId);
        } else {
            if (isRight)
                QuestionGroupsDataHelper.addOrRemoveErrorFillQuestionUtil(getContext(), pId, qId, sType, addType, uId, sentenceOverallFill, false, mId);
        }
        // Reloads isSubmit and isRight from the model that was just updated, so the UI methods
        // that follow see the submitted state.
        initFillUtil();
        initLrcBg();
        initSureBg();
        sendRedoOrSureBroadcast(true, isRight);
        adapter.notifyDataChanged();
        StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId, "01011");
    }

    /**
     * The parameters shadow the fields of the same name, so the values sent are the arguments.
     */
    private void sendRedoOrSureBroadcast(boolean isSubmit, boolean isRight) {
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

    /**
     * After submission it shows the right or the wrong icon, and before submission it hides the
     * icon.
     */
    private void initSureBg() {
        if (isSubmit) {
            if (isRight) {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            checkAnswerBg.setVisibility(View.VISIBLE);
        } else {
            checkAnswerBg.setVisibility(View.GONE);
        }
    }

    /**
     * Counts blank titles before the given tag. For titles ["I","___","like","___"], tag 3 gives
     * 1, and tag 0 gives -1 because that tag is not a blank.
     */
    private int getFillPosition(int position) {
        int fillPosition = 0;
        for (int i = 0; i < sentenceOverallFill.getTitles().size(); i++) {
            if (sentenceOverallFill.getTitles().get(i).contains("___")) {
                if (position == i) {
                    return fillPosition;
                }
                fillPosition++;
            }
        }
        return -1;
    }

    /**
     * Binds the views and click handlers. When nId is not "0", it also builds the handwriting
     * panel and sets checkAnswerNum to 2. Otherwise it hides that panel and uses 3.
     */
    private void initView(View view) {
        tagFlowLayout = view.findViewById(R.id.sentence_overall_fill_child_fragment_user_answer);
        checkAnswerBg = view.findViewById(R.id.sentence_overall_fill_child_fragment_check_user_answer);
        checkLrcBg = view.findViewById(R.id.sentence_overall_fill_child_fragment_top_bg_below);
        englishWord = view.findViewById(R.id.sentence_overall_fill_child_fragment_english_word);
        notesWord = view.findViewById(R.id.sentence_overall_fill_child_fragment_notes_word);
        translateWord = view.findViewById(R.id.sentence_overall_fill_child_fragment_translate_word);
        newWord = view.findViewById(R.id.sentence_overall_fill_child_fragment_new_word);
        speechWordBg = view.findViewById(R.id.sentence_overall_fill_child_fragment_speech_word);
        lrcTv = view.findViewById(R.id.sentence_overall_fill_child_fragment_lrc);
        report_error = view.findViewById(R.id.report_error);
        cleanAnswer = view.findViewById(R.id.sentence_overall_fill_child_fragment_clean_user_answer);
        sentenceId = view.findViewById(R.id.sentence_overall_fill_fragment_sentence_id);
        recordBg = view.findViewById(R.id.sentence_fill_child_fragment_record_bg);
        record = view.findViewById(R.id.sentence_fill_child_fragment_record);
        rateBt = view.findViewById(R.id.sentence_fragment_rate);
        shareTv = view.findViewById(R.id.sentence_overall_fill_child_fragment_share);
        userSubmitTv = view.findViewById(R.id.user_submit_tv);
        view.findViewById(R.id.word_prompt_bt).setOnClickListener(this);
        // With MusicApplication.isJapan set, the phonetic text is cleared.
        if (MusicApplication.isJapan) {
            TextView word_phonetic = view.findViewById(R.id.word_phonetic);
            word_phonetic.setText("");
        }
        ConstraintLayout japanBg = view.findViewById(R.id.sentence_fill_child_fragment_japan_bg);
        if (!"0".equals(nId)) {
            japanBg.setVisibility(View.VISIBLE);
            deleteBt = view.findViewById(R.id.sentence_fill_child_fragment_japan_word_delete);
            finishBt = view.findViewById(R.id.sentence_fill_child_fragment_japan_word_finish);
            japanWordListView = view.findViewById(R.id.sentence_fill_child_fragment_japan_word);
            signaturePad = view.findViewById(R.id.sentence_fill_child_fragment_japan_word_signature);
            clearPadBt = view.findViewById(R.id.sentence_fill_child_fragment_clear_pad);
            clearOneBt = view.findViewById(R.id.sentence_fill_child_fragment_clear_one);
            deleteBt.setOnClickListener(this);
            finishBt.setOnClickListener(this);
            clearPadBt.setOnClickListener(this);
            clearOneBt.setOnClickListener(this);
            // On recognition, "い" is added to the candidates if it is missing. The helper then
            // tries to extend the current entry: it walks the rest of the answer one character at
            // a time and appends each character found inside some candidate, stopping at the first
            // miss. For example, answer "たべる", entry "た" and candidates ["べ","る"] give "たべる".
            handwrittenHelper = new HandwrittenHelper(new HandwrittenHelper.ResultListener() {
                @Override
                public void onFail(String errorMessage) {
                    L.t(getContext(), errorMessage);
                }

                @Override
                public void onSuccess(List<String> words) {
                    if (!words.contains("い"))
                        words.add("い");
                    handwrittenAdapter.setNewData(words);
                    if (words != null) {
                        int nextCount = 0;
                        String answer = sentenceOverallFill.getAnswers().get(getOptionPosition());
                        String key = myAnswers.get(getOptionPosition());
                        if (TextUtils.isEmpty(key)) {
                            // An empty entry is seeded from getNoJapanAnswer before the entry is
                            // extended.
                            key = getNoJapanAnswer(key, answer);
                        }
                        if (key.length() < answer.length()) {
                            String nextName = answer.substring(key.length());
                            boolean isNext = true;
                            for (String s : nextName.split("")) {
                                // split("") can produce an empty leading element, which is skipped
                                // here.
                                if (!TextUtils.isEmpty(s) && isNext) {
                                    isNext = false;
                                    for (String s1 : words) {
                                        if (s1.contains(s)) {
                                            key += s;
                                            isNext = true;
                                            nextCount = 1;
                                            break;
                                        }
                                    }
                                }
                                if (!isNext) {
                                    break;
                                }
                            }
                        }
                        // setJapanAnswer is called only if at least one character was appended,
                        // after adding getNoJapanAnswer's result for the extended key.
                        if (nextCount != 0) {
                            key += getNoJapanAnswer(key, answer);
                            setJapanAnswer(key);
                        }
                    }
                }
            });
            // Fixed instruction text, shown while the candidate list is empty.
            TextView emptyView = new TextView(getContext());
            emptyView.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
            emptyView.setTextSize(18);
            emptyView.setText("请在下方空白手写板写入对应日文");
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            japanWordListView.setLayoutManager(linearLayoutManager);
            handwrittenAdapter = new HandwrittenAdapter(R.layout.word_signture_adapter, null);
            handwrittenAdapter.setEmptyView(emptyView);
            // Tapping a candidate appends it to the current entry and runs the same check as
            // recognition.
            handwrittenAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view1, int position) -> {
                String data = handwrittenAdapter.getItem(position);
                String key = myAnswers.get(getOptionPosition());
                key += data;
                setJapanAnswer(key);
            });
            japanWordListView.setAdapter(handwrittenAdapter);
            signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
                @Override
                public void onSigned() {

                }

                @Override
                public void onClear(List<Short> pointList) {
                    // An empty point list clears the candidates. Otherwise the points go to
                    // recognition with 2 as the second argument.
                    if (pointList.size() == 0) {
                        handwrittenAdapter.setNewData(null);
                    } else {
                        handwrittenHelper.getWordResult(pointList, 2);
                    }
                }
            });
            // Strokes stay on the pad until setJapanAnswer or clearPadBt clears them.
            signaturePad.setAutoClear(false);
            checkAnswerNum = 2;
        } else {
            japanBg.setVisibility(View.GONE);
            checkAnswerNum = 3;
        }


        speechWordBg.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        cleanAnswer.setOnClickListener(this);
        report_error.setOnClickListener(this);
        newWord.setOnClickListener(this);
        shareTv.setOnClickListener(this);
    }

    private String getNoJapanAnswer(String key, String answer) {
        if (japanReviewDataHelper == null) {
            japanReviewDataHelper = JapanReviewDataHelper.initIPADataDBHelper(getContext());
        }
        return japanReviewDataHelper.getNoJapanAnswer(key, answer);
    }

    /**
     * Same prefix rule as keyboard input. On a mismatch the key is cut to checkAnswerNum
     * characters, and mismatches are counted only when the answer does not contain the key. When
     * the count reaches 0, the answer is shown and the count goes back to 3. With checkAnswerNum 2
     * and answer "たべる", "たべ" completes the blank, while "たま" is counted as a mismatch.
     */
    private void setJapanAnswer(String key) {
        String answer = sentenceOverallFill.getAnswers().get(getOptionPosition());
        boolean sameAnswer = false;
        if (!difficultModel && key.length() >= checkAnswerNum && answer.length() >= checkAnswerNum) {
            if (answer.substring(0, checkAnswerNum).equals(key.substring(0, checkAnswerNum))) {
                trueMediaPlayer.seekTo(0);
                trueMediaPlayer.start();
                sameAnswer = true;
                key = answer;
            } else {
                falseMediaPlayer.seekTo(0);
                falseMediaPlayer.start();
                key = key.substring(0, checkAnswerNum);
            }
        }
        myAnswers.set(getOptionPosition(), key);
        if (sameAnswer || key.equals(answer)) {
            if (getOptionPosition() == myAnswers.size() - 1) {
                popupKeyboardUtil.clearFocus();
            } else {
                setOptionPosition(getOptionPosition() + 1);
                isForce = true;
            }
        } else {
            if (!answer.contains(key)) {
                if (inputErrorNum != 0) {
                    inputErrorNum--;
                }
                if (isLastInput()) {
                    inputErrorNum = 3;
                    L.t(getContext(), "答案错误,正确答案为:" + answer, Gravity.CENTER);
                }
            }
            isForce = true;
        }
        adapter.notifyDataChanged();
        // The candidate list and the pad are always cleared afterwards, ready for the next
        // character.
        handwrittenAdapter.setNewData(null);
        signaturePad.clear();
    }

    private void initRate() {
        // A rate of -1 shows a placeholder instead of a percentage.
        if (sentenceOverallFill.getRate() == -1) {
            rateBt.setText("正确率:--");
        } else {
            rateBt.setText(String.valueOf("正确率:" + sentenceOverallFill.getRate() + "%"));
        }
    }

    /**
     * After submission it shows the getEnContent text with the icon row visible. Before
     * submission, the "0211" pId+qId pair shows the speech button instead of text, and every other
     * pair shows the getCnContent text.
     */
    private void initLrcBg() {
        if (isSubmit) {
            lrcTv.setVisibility(View.VISIBLE);
            speechWordBg.setVisibility(View.GONE);
            checkLrcBg.setVisibility(View.VISIBLE);
            lrcType = 2;
            initLrcType();
        } else {
            checkLrcBg.setVisibility(View.GONE);
            if ((pId + qId).equalsIgnoreCase("0211")) {
                speechWordBg.setVisibility(View.VISIBLE);
                lrcTv.setVisibility(View.GONE);
            } else {
                lrcTv.setVisibility(View.VISIBLE);
                lrcType = 3;
                initLrcType();
                speechWordBg.setVisibility(View.GONE);
            }
        }
    }

    private void initLrcType() {
        // All four icons are reset to their inactive images, then only the one for lrcType is
        // switched on.
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        newWord.setImageResource(R.drawable.ci_sheng_false);
        String text = "";
        switch (lrcType) {
            case 0:
                newWord.setImageResource(R.drawable.ci_sheng);
                text = sentenceOverallFill.getMakeContent();
                break;
            case 1:
                notesWord.setImageResource(R.drawable.ci_zhu);
                text = sentenceOverallFill.getCommentContent();
                break;
            case 2:
                englishWord.setImageResource(R.drawable.ci_ying);
                text = sentenceOverallFill.getEnContent();
                break;
            case 3:
                translateWord.setImageResource(R.drawable.ci_yi);
                text = sentenceOverallFill.getCnContent();
                break;
        }
        lrcTv.setText(Utils.getSpanned(text));
    }

    /**
     * The main player is paused first. With isJapan it asks for original playback by broadcast.
     * Otherwise it lazily creates the synthesizer and plays the sentence id, and the synthesizer's
     * onError falls back to the broadcast.
     */
    private void playOnClick() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (MusicApplication.isJapan) {
            sendPlayBroadcast(0);
        } else {
            if (syntheticAudio == null) {
                syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            }
            syntheticAudio.startSynthesisAudio(sentenceOverallFill.getSentenceId(), syntheticAudioListener);
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity. The handwriting buttons are null when nId is "0", so
        // those branches are reached only when the panel exists.
        if (view == speechWordBg) {
            if (!isEngine) {
                playOnClick();
            }
        } else if (view == newWord) {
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
        } else if (view == report_error) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // Takes a window bitmap, inserts it into MediaStore and opens ImageEditorActivity with
            // the image URI, the start time and mId. If the insert returns null, it stops without
            // opening anything.
            String time = Utils.playTime(sentenceOverallFill.getStartTime(), 0);
            String lrcT = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", lrcT);
            intent.putExtra("time", time);
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            intent.setData(Uri.parse(imagePath));
            startActivity(intent);
        } else if (view.getId() == R.id.word_prompt_bt) {
            // Before submission, passes the selected blank's answer to L.t.
            if (!isSubmit) {
                String answer = sentenceOverallFill.getAnswers().get(getOptionPosition());
                L.t(getContext(), answer);
            }
        } else if (view == cleanAnswer) {
            // Empties every entry in place without changing the submit flags, then refocuses the
            // selected blank.
            for (int i = 0; i < myAnswers.size(); i++) {
                myAnswers.set(i, "");
            }
            isForce = true;
            adapter.notifyDataChanged();
            initLrcBg();
        } else if (view == shareTv) {
            sendShareBroadcast();
        } else if (view == deleteBt) {
            // Removes the last character of the selected entry, and an empty entry stays empty.
            String key = myAnswers.get(getOptionPosition());
            if (key.length() > 0) {
                key = key.substring(0, key.length() - 1);
            }
            myAnswers.set(getOptionPosition(), key);
            adapter.notifyDataChanged();
        } else if (view == finishBt) {
            if (getOptionPosition() == myAnswers.size() - 1) {
                popupKeyboardUtil.clearFocus();
            } else {
                setOptionPosition(getOptionPosition() + 1);
                isForce = true;
                adapter.notifyDataChanged();
            }
        } else if (view == clearPadBt) {
            // With nothing drawn on the pad it works as a backspace on the selected entry.
            // Otherwise it only clears the pad and the candidates.
            if (signaturePad.getStrokes().size() == 0) {
                String key = myAnswers.get(getOptionPosition());
                if (key.length() > 0) {
                    key = key.substring(0, key.length() - 1);
                }
                myAnswers.set(getOptionPosition(), key);
                adapter.notifyDataChanged();
            } else {
                handwrittenAdapter.setNewData(null);
                signaturePad.clear();
            }
        } else if (view == clearOneBt) {
            signaturePad.clearOne();
        }
    }

    private void sendShareBroadcast() {
        Intent intent = new Intent();
        // The type extra is pId, qId and lId joined, and typeName comes from
        // Utils.getQuestionName.
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        intent.putExtra("type", pId + qId + lId);
        intent.putExtra("typeName", Utils.getQuestionName(pId + qId, nId));
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        getContext().sendBroadcast(intent);
    }

    private void sendPlayBroadcast(int time) {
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
     * A single one-second period. onFinish writes the stored answer into myAnswers, refocuses the
     * blank and resets the mismatch count to 3.
     */
    public class MyCountDownTimer extends CountDownTimer {

        private int position;
        private String myAnswer;

        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            myAnswers.set(position, myAnswer);
            isForce = true;
            adapter.notifyDataChanged();
            inputErrorNum = 3;
        }

        public void setMyAnswer(int position, String myAnswer) {
            this.position = position;
            this.myAnswer = myAnswer;
        }
    }

    /**
     * Every action registered here is handled in myReceiver. PLAY and RATE lead to no state
     * change.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.fragment.SentenceFillFragment.SURE");
        filter.addAction("com.yctlw.ycwy.fragment.SentenceFillFragment.PLAY");
        filter.addAction("com.yctlw.ycwy.fragment.SentenceFillFragment.REDO");
        filter.addAction("com.yctlw.ycwy.fragment.SentenceFillFragment.STOP");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
        filter.addAction("com.yctlw.ycwy.fragment.SentenceFillFragment.JAPAN_EVALUATE_RESULT");
        filter.addAction("com.yctlw.ycwy.fragment.SentenceFillFragment.EVALUATE_JAPAN_FILL");
        filter.addAction("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET");
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * Only onError acts, by falling back to original playback through sendPlayBroadcast(0).
     */
    private final SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {

        }

        @Override
        public void onError(String error) {
            L.t(getContext(), "后台未合成语音，已转为播放原生语音");
            sendPlayBroadcast(0);
        }
    };

    /**
     * Every branch except SENTENCE_SET first checks that pagePosition, type, pId and qId match
     * this page, so only one page reacts. The locals shadow the fields, so fields are reached
     * through SentenceFillChildFragment.this, and a missing position or type extra defaults to 0.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position, type, eType;
            String pId, qId;
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceFillFragment.SURE")) {
                position = intent.getIntExtra("pagePosition", 0);
                type = intent.getIntExtra("type", 0);
                pId = intent.getStringExtra("pId");
                qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == SentenceFillChildFragment.this.type && SentenceFillChildFragment.this.pId.equals(pId)
                        && SentenceFillChildFragment.this.qId.equals(qId) && !isSubmit) {
                    // Grading runs only for a page that is not yet submitted.
                    initAnswers();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceFillFragment.PLAY")) {
                position = intent.getIntExtra("pagePosition", 0);
                type = intent.getIntExtra("type", 0);
                pId = intent.getStringExtra("pId");
                qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == SentenceFillChildFragment.this.type && SentenceFillChildFragment.this.pId.equals(pId)
                        && SentenceFillChildFragment.this.qId.equals(qId)) {

                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceFillFragment.REDO")) {
                position = intent.getIntExtra("pagePosition", 0);
                type = intent.getIntExtra("type", 0);
                pId = intent.getStringExtra("pId");
                qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == SentenceFillChildFragment.this.type && SentenceFillChildFragment.this.pId.equals(pId)
                        && SentenceFillChildFragment.this.qId.equals(qId) && isSubmit) {
                    // REDO applies only to a submitted page. It resets the attempts, clears every
                    // entry through redoQuestion(-1) and broadcasts the unsubmitted state.
                    isRight = false;
                    isSubmit = false;
                    sureNum = 3;
                    redoQuestion(-1);
                    sendRedoOrSureBroadcast(false, false);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceFillFragment.EVALUATE_JAPAN_FILL")) {
                position = intent.getIntExtra("pagePosition", 0);
                type = intent.getIntExtra("type", 0);
                pId = intent.getStringExtra("pId");
                qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == SentenceFillChildFragment.this.type && SentenceFillChildFragment.this.pId.equals(pId)
                        && SentenceFillChildFragment.this.qId.equals(qId)) {
                    eType = intent.getIntExtra("eType", -1);
                    // eType 0 starts the recording indicator when the page is not submitted. Any
                    // other value stops it.
                    if (eType == 0) {
                        if (!isSubmit) {
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            isEngine = true;
                            recordBg.setVisibility(View.VISIBLE);
                            record.setAnimation(rotate);
                        }
                    } else {
                        isEngine = false;
                        record.clearAnimation();
                        recordBg.setVisibility(View.GONE);
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceFillFragment.JAPAN_EVALUATE_RESULT")) {
                position = intent.getIntExtra("pagePosition", 0);
                type = intent.getIntExtra("type", 0);
                pId = intent.getStringExtra("pId");
                qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == SentenceFillChildFragment.this.type && SentenceFillChildFragment.this.pId.equals(pId)
                        && SentenceFillChildFragment.this.qId.equals(qId)) {
                    String result = intent.getStringExtra("result");
                    // A result without "overall" but with "errId" is reported through L.t and ends
                    // the handling.
                    if (!result.contains("overall") && result.contains("errId")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String errId = jsonObject.getString("errId");
                            L.t(getContext(), "解析错误：" + errId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    JapanEvaluateResultEntity evaluateResultEntity = GsonUtils.stringToBean(result, JapanEvaluateResultEntity.class);
                    JapanEvaluateResultEntity.Result result1 = evaluateResultEntity.getResult();
                    if (result1 == null) {
                        L.t(getContext(), "识别出错了");
                        return;
                    }
                    List<JapanEvaluateResultEntity.Result.Word> words = result1.getWords();
                    if (words == null) {
                        L.t(getContext(), "识别解析出错了");
                        return;
                    }
                    List<String> answers = sentenceOverallFill.getAnswers();
                    // An answer is filled when a recognized word equals it or either one contains
                    // the other, with an overall score of at least 60. For example, word "ねこが"
                    // with overall 70 fills the answer "ねこ".
                    for (int i = 0; i < answers.size(); i++) {
                        for (JapanEvaluateResultEntity.Result.Word word : words) {
                            if (word.getWord().equals(answers.get(i)) || word.getWord().contains(answers.get(i)) || answers.get(i).contains(word.getWord())) {
                                if (word.getScores().getOverall() >= 60) {
                                    myAnswers.set(i, answers.get(i));
                                    break;
                                }
                            }
                        }
                    }
                    adapter.notifyDataChanged();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceFillFragment.STOP")) {
                position = intent.getIntExtra("pagePosition", 0);
                type = intent.getIntExtra("type", 0);
                pId = intent.getStringExtra("pId");
                qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == SentenceFillChildFragment.this.type && SentenceFillChildFragment.this.pId.equals(pId) && SentenceFillChildFragment.this.qId.equals(qId)) {
                    if (countDownTimer != null){
                        countDownTimer.cancel();
                    }
                }
            } else if (!intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE")) {
                if (intent.getAction().equalsIgnoreCase("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET")) {
                    initFillModel();
                    initLrcBg();
                    initSureBg();
                    adapter.notifyDataChanged();
                }
            }
        }
    };

    /**
     * Counts correct blanks with the same whitespace rule as initAnswers. The count is passed to
     * Utils.mul with 0.6 in difficult mode or 0.3 otherwise, and the result is stored in that
     * mode's score. For type 0, the score is submitted as getSubmitType()-score and compared with
     * the best stored score.
     */
    private void initScore() {
        int correctAnswer = 0;
        for (int i = 0; i < sentenceOverallFill.getAnswers().size(); i++) {
            if (sentenceOverallFill.getAnswers().get(i).replace(" ", "").equals(myAnswers.get(i).replace(" ", "").replace("\t", ""))) {
                correctAnswer++;
            }
        }
        double score;
        if (difficultModel) {
            sentenceOverallFill.setScore(Utils.mul(0.6, correctAnswer));
            score = sentenceOverallFill.getScore();
        } else {
            sentenceOverallFill.setScore2(Utils.mul(0.3, correctAnswer));
            score = sentenceOverallFill.getScore2();
        }
        if (type == 0) {
            OkhttpUtil.submitOneQuestion(getSubmitType() + "-" + score, addType);
            setNewSubmitScore(score);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page becomes visible before onCreateView, isEdForce asks onResume to focus
        // later. When it becomes visible afterwards, an unsubmitted page refocuses at once. When
        // it is hidden, the keyboard closes and any pending focus timer is cancelled.
        if (isVisibleToUser) {
            isEdForce = true;
            if (adapter != null) {
                isEdForce = false;
                if (!isSubmit) {
                    isForce = true;
                    adapter.notifyDataChanged();
                }
            }
        } else {
            isEdForce = false;
            if (popupKeyboardUtil != null) {
                popupKeyboardUtil.hideSoftKeyboard();
            }
            if (adapterTimer != null) {
                adapterTimer.cancel();
                adapterTimer = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits one second before forcing focus, and only if the page is still marked visible when
        // the timer fires.
        if (isEdForce && !isSubmit) {
            adapterTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (isEdForce) {
                        isForce = true;
                        adapter.notifyDataChanged();
                    }
                }
            };
            adapterTimer.start();
        }
    }

    private CountDownTimer adapterTimer;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration done in onCreateView, and stops the speech engine.
        getActivity().unregisterReceiver(myReceiver);
        isEdForce = false;
        if (popupKeyboardUtil != null) {
            popupKeyboardUtil.cancelEngine();
        }
    }

    private SyntheticAudio syntheticAudio;

    private MessageDialog errorMessageDialog;

    /**
     * The dialog is created once and reused. Its OK button clears isSubmit, clears only the wrong
     * entries through redoQuestion(-2) and asks for playback from time 0.
     */
    private void initErrorMessageDialog(String content) {
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.BOTTOM);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    isSubmit = false;
                    redoQuestion(-2);
                    sendPlayBroadcast(0);

                }

                @Override
                public void onCancelClick(int cancelId) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(content);
    }

    private boolean isCheckpoint() {
        // True only for addType 3 or 4 when type is 0.
        return (addType == 3 || addType == 4) && type == 0;
    }

    /**
     * -1 clears every entry. -2 clears only entries that are not exactly equal to the answer and
     * selects the first one cleared. For answers ["a","b","c"] and entries ["a","x","c"], entry 1
     * is cleared and selected. The selection is set on the model directly, so inputErrorNum is not
     * reset here. The parameter shadows the type field.
     */
    private void redoQuestion(int type) {
        List<String> answers = sentenceOverallFill.getAnswers();
        int position = -1;
        for (int i = 0; i < myAnswers.size(); i++) {
            if (type == -1) {
                myAnswers.set(i, "");
            } else if (type == -2) {
                if (!answers.get(i).equals(myAnswers.get(i))) {
                    myAnswers.set(i, "");
                    if (position == -1)
                        position = i;
                }
            }
        }
        // When nothing was cleared, or on -1, the selection goes back to blank 0.
        if (position == -1) position = 0;
        if (difficultModel) {
            sentenceOverallFill.setSubmit(false);
            sentenceOverallFill.setRight(false);
            sentenceOverallFill.setScore(0);
            sentenceOverallFill.setSelectOption(position);
        } else {
            sentenceOverallFill.setSubmit2(false);
            sentenceOverallFill.setRight2(false);
            sentenceOverallFill.setScore2(0);
            sentenceOverallFill.setSelectOption2(position);
        }
        // Runs the prefill again, then reloads the flags from the model that was just reset.
        setFirstFill(answers);
        initFillUtil();
        isForce = true;
        adapter.notifyDataChanged();
        initLrcBg();
        checkAnswerBg.setVisibility(View.GONE);
    }

    private void setNewSubmitScore(double qScore) {
        if (userSubmitList != null) {
            // Raises only the first matching entry, and only when the new score is higher, then
            // refreshes the label.
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                if (listBean.getQid().equals(getSubmitType())) {
                    if (addType == listBean.getAdd_type()) {
                        if (listBean.getScore() < qScore) {
                            listBean.setScore(qScore);
                            setUserSubmitTv();
                            return;
                        }
                    }
                }
            }
        }
    }

    private void setUserSubmitTv() {
        if (userSubmitList != null) {
            String qs = "";
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                if (listBean.getQid().equals(getSubmitType())) {
                    if (listBean.getAdd_type() == addType) {
                        // Picks submit_type_tv2 when the score from getScore() exceeds the stored
                        // one, and submit_type_tv1 otherwise. An entry that does not match leaves
                        // the label unchanged.
                        if (getScore() > listBean.getScore()) {
                            qs = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv2);
                        } else {
                            qs = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv1);
                        }
                        userSubmitTv.setText(qs);
                    }
                }
            }
        }
    }

    private String getSubmitType() {
        // Joins mId, pId, qId, lId and gettId() into the key used to submit and to match
        // userSubmitList entries.
        return mId + pId + qId + lId + sentenceOverallFill.gettId();
    }

    private double getScore() {
        // Asks ScoreValueUtil with the pId+qId key and a pair made of the blank count and the mode
        // code, 0 for difficult and 1 otherwise.
        int[] scoreType = {sentenceOverallFill.getAnswers().size(), difficultModel ? 0 : 1};
        return ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, scoreType);
    }
}
