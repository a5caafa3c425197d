/*
 * Shows one fill-in-the-blank question as a page. Each underscore run in the title becomes a
 * clickable blank drawn by FillSpanController, and a PopupKeyboardUtil keyboard and its scoring
 * engine fill the selected blank, either from typed characters or from a spoken attempt whose
 * overall score passes a threshold. The answers, selection, submit and right flags and score all
 * live on the QuestionFillEntity, in a practice or test copy chosen by isTest, so every handler
 * reads and writes through the getQuestion/setQuestion pairs. Submitting checks each blank, and a
 * wrong submit uses up one of the chances in errorNum before the result becomes final, is posted
 * on EventBus and is broadcast as QUESTION_STATE. A REDO_ALL broadcast carrying this page's key
 * redraws the blanks from the stored answers.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.QuestionFillEntity;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.model.evenbus.GrammarVideo.VideoQuestionMessage;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.FillReplaceSpan;
import com.alvonor.yctlw.views.FillSpanController;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements FillReplaceSpan.OnClick so that the span controller reports taps on a blank to
 * onClick with that blank's index.
 */
public class VideoFillChildFragment extends BaseFragment implements FillReplaceSpan.OnClick {

    @BindView(R.id.video_fill_title_tv)
    TextView videoFillTitleTv;
    @BindView(R.id.video_fill_child_submit_bt)
    Button videoFillChildSubmitBt;
    @BindView(R.id.sentence_fill_child_fragment_record)
    ImageView sentenceFillChildFragmentRecord;
    @BindView(R.id.video_fill_ed)
    EditText videoFillEd;
    @BindView(R.id.sentence_fill_child_fragment_record_bg)
    RelativeLayout sentenceFillChildFragmentRecordBg;
    @BindView(R.id.video_fill_child_title_num_tv)
    TextView videoFillChildTitleNumTv;
    /**
     * Set only when onCreateView binds the views; onDestroyView skips unbinding for a page that
     * never bound.
     */
    Unbinder unbinder;
    @BindView(R.id.video_fill_child_scroll_view)
    ScrollView videoFillChildScrollView;
    private String uId;
    private String mId;
    private String pId;
    private String qId;
    private int type;
    private QuestionFillEntity questionFillEntity;
    private Animation rotate;
    /**
     * True while the page has become visible but the keyboard could not yet be shown because the
     * views were not ready; onResume then starts the one-second timer that shows it.
     */
    private boolean isEdForce;
    private FillSpanController fillSpanController;
    /**
     * Chooses which copy of the entity's state every getQuestion and setQuestion method reads or
     * writes.
     */
    private boolean isTest = false;//判断是否是测试模式
    private PopupKeyboardUtil popupKeyboardUtil;
    private int model;
    private int questionNum;
    private MessageDialog errorMessageDialog;
    /**
     * Created once by initCountDownTimer; cancelled and cleared when the page is hidden.
     */
    private CountDownTimer adapterTimer;
    private int sType;
    private int addType;

    /**
     * Broadcast action carrying the submit and right flags plus this page's qType key.
     */
    public static final String QUESTION_STATE = "com.alvonor.yctlw.fragments.VideoFillChildFragment.QUESTION_STATE";
    /**
     * Broadcast action sent when the engine begins listening on an unsubmitted page, carrying the
     * same qType key.
     */
    public static final String STOP_VIDEO = "com.alvonor.yctlw.fragments.VideoFillChildFragment.STOP_VIDEO";

    /**
     * Last blank selected through spanOnClick; initSpanData compares the new blank with it to pick
     * how far to scroll.
     */
    private int oldPosition = -1;
    private int parentPosition;

    /**
     * Chances left before a wrong submit becomes final: starting at 2, the first wrong submit
     * drops it to 1 and offers a redo, and the second wrong submit is final. A full redo sets it
     * to 3, allowing three tries.
     */
    private int errorNum = 2;

    /**
     * Assigns the fields straight onto the new instance. parentPosition is the zero-based page
     * index and questionNum the page count.
     */
    public static VideoFillChildFragment newInstance(int model, QuestionFillEntity questionFillEntity, int questionNum, int parentPosition,
                                                     String mId, int type, String uId, String pId, String qId, int sType,int addType) {
        VideoFillChildFragment fragment = new VideoFillChildFragment();
        fragment.model = model;
        fragment.questionFillEntity = questionFillEntity;
        fragment.mId = mId;
        fragment.questionNum = questionNum;
        fragment.type = type;
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.sType = sType;
        fragment.addType = addType;
        fragment.parentPosition = parentPosition;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fill_child_fragment, container, false);
        // A page the system recreates has none of newInstance's fields, so it builds no content.
        if (questionFillEntity == null)
            return view;
        unbinder = ButterKnife.bind(this, view);
        // Registered on every built view and unregistered in onDestroyView, so the two must stay
        // paired.
        registerMyReceiver();
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), true);
        popupKeyboardUtil.initEngine();
        popupKeyboardUtil.setTransparent(false);
        // The EditText only anchors focus and the keyboard position; typed text is kept in the
        // answer list and the span, and the field is emptied after each input event.
        popupKeyboardUtil.attachTo(videoFillEd, false);
        // Fires when input on the current blank is finished, moving to the next blank or closing
        // the keyboard on the last one.
        popupKeyboardUtil.setInputOverListener(answerSentence -> putAnswerOver());
        // For example, parentPosition 0 with questionNum 5 shows "1/5".
        videoFillChildTitleNumTv.setText(String.valueOf((parentPosition + 1) + "/" + questionNum));
        popupKeyboardUtil.setInputListener((text, IsDelete) -> {
            // A tab from the keyboard is stored as an ordinary space.
            if (text.equalsIgnoreCase("\t")) {
                text = " ";
            }
            String oldString;
            if (!IsDelete) {
                // The new text is appended to whatever the selected blank already holds.
                oldString = getQuestionMyAnswers().get(getQuestionSelection()) + text;
                List<String> answers = questionFillEntity.getAnswer().get(getQuestionSelection());
                String rightAnswer = null;
                int matchEnd = 0;
                // The first accepted answer that contains the typed text anywhere wins, and
                // matchEnd points just past that match. For accepted "don't" and typed "don",
                // matchEnd is 3.
                for (String answer : answers) {
                    if (answer.contains(oldString)) {
                        rightAnswer = answer;
                        matchEnd = answer.indexOf(oldString) + oldString.length();
                        break;
                    }
                }
                // Appends, without a keystroke, each following character that Utils.isLetter
                // rejects, stopping at a space or the end of the answer. Tracing "don't" from
                // "don": temp "'" is appended and matchEnd becomes 4; if Utils.isLetter accepts
                // "t", the loop stops with "don'".
                if (!TextUtils.isEmpty(rightAnswer) && rightAnswer.length() > matchEnd) {
                    // This first lookahead is trimmed, so a space becomes "" and ends the loop at
                    // once. Later lookaheads are not trimmed and are stopped by the " " test
                    // instead.
                    String temp = rightAnswer.substring(matchEnd, matchEnd + 1).trim();
                    L.d(temp + "是否为空=" + TextUtils.isEmpty(temp));
                    while (!temp.equals(" ") && !Utils.isLetter(temp) && !TextUtils.isEmpty(temp)) {
                        if (matchEnd < rightAnswer.length()) {
                            oldString += temp;
                            matchEnd++;
                        } else {
                            break;
                        }
                        if (matchEnd < rightAnswer.length()) {
                            temp = rightAnswer.substring(matchEnd, matchEnd + 1);
                        } else {
                            break;
                        }
                    }
                }
            } else {
                // Deleting first strips every trailing character Utils.isLetter rejects, then
                // removes one more character. "don'" loses "'" and then "n", leaving "do"; "ab"
                // simply becomes "a". An empty answer stays empty.
                oldString = getQuestionMyAnswers().get(getQuestionSelection());
                if (oldString.length() > 0) {
                    String temp = oldString.substring(oldString.length() - 1);
                    while (!Utils.isLetter(temp) && !TextUtils.isEmpty(temp)) {
                        oldString = oldString.substring(0, oldString.length() - 1);
                        if (!TextUtils.isEmpty(oldString)) {
                            temp = oldString.substring(oldString.length() - 1);
                        } else {
                            temp = "";
                        }
                    }
                    if (!TextUtils.isEmpty(oldString)) {
                        oldString = oldString.substring(0, oldString.length() - 1);
                    }
                }
            }
            // Writes the result back to the answer list and redraws only that blank.
            getQuestionMyAnswers().set(getQuestionSelection(), oldString);
            fillSpanController.setData(oldString, getQuestionSelection());
            videoFillEd.setText("");

        });
        popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
            @Override
            public void onBegin() {
                // Once the question is submitted the engine no longer shows the recording
                // indicator or stops the video.
                if (!getQuestionSubmit()) {
                    sendStopVideoBroadcast();
                    sentenceFillChildFragmentRecordBg.setVisibility(View.VISIBLE);
                    sentenceFillChildFragmentRecord.setAnimation(rotate);
                }
            }

            @Override
            public void onResult(String json) {
                // Results arriving after submit, or an empty JSON string, are ignored.
                if (getQuestionSubmit() || TextUtils.isEmpty(json)) {
                } else {
                    Gson gson = new Gson();
                    SSoundWordResultGson soundResultGson = gson.fromJson(json, new TypeToken<SSoundWordResultGson>() {
                    }.getType());
                    // The pass mark on the parsed overall score is 60, lowered to 30 when the
                    // blank accepts more than one answer.
                    int changeMinScore = 60;
                    if (questionFillEntity.getAnswer().get(getQuestionSelection()).size() > 1) {
                        changeMinScore = 30;
                    }
                    if (soundResultGson.result.overall >= changeMinScore) {
                        //说对了,进入这个机会
                        getQuestionMyAnswers().set(getQuestionSelection(), getAnswer(getQuestionSelection(), true));
                        fillSpanController.setData(getAnswer(getQuestionSelection(), true), getQuestionSelection());
                        putAnswerOver();
                    }
                }
            }

            @Override
            public void onEnd(int volume, String rawData) {
                if (getQuestionSubmit()) {

                } else {
                    sentenceFillChildFragmentRecordBg.setVisibility(View.GONE);
                    sentenceFillChildFragmentRecord.clearAnimation();
                }
            }
        });
        initData();
        return view;
    }

    private void initData() {
        // The test-mode answer list is created on first use, before the spans read it.
        if (questionFillEntity.getMyTestAnswers() == null) {
            SentenceDataHelperUtil.setQuestionFillEntityTestUserAnswers(questionFillEntity);
        }
        initQuestionView();
    }

    private void initQuestionView() {
        String afterHandleTitle;
        afterHandleTitle = questionFillEntity.getTitle();
        // Repeated replaceAll shrinks any run of three or more underscores to exactly two. "____"
        // becomes "___" and then "__", which the next line turns into the "[A]" placeholder
        // marking one blank.
        while (afterHandleTitle.contains("___")) {
            afterHandleTitle = afterHandleTitle.replaceAll("___", "__");
        }
        afterHandleTitle = afterHandleTitle.replace("__", "[A]");
        String extraSpace = "";
        // Seven newlines are appended below the title text before the spans are built.
        int spaceNum  = 7;
        for (int i = 0 ; i < spaceNum ; i ++){
            extraSpace += "\n";
        }
        afterHandleTitle += extraSpace;
        fillSpanController = new FillSpanController(getContext());
        // Builds the spans from the rewritten title, the accepted answers, the stored answers, the
        // submit flag and the selected blank, with this fragment as the tap listener.
        fillSpanController.makeData(videoFillTitleTv, afterHandleTitle, questionFillEntity.getAnswer(), getQuestionMyAnswers(), getQuestionSubmit(), getQuestionSelection(), this, questionFillEntity.getTimes());
        initSubmitBg();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the views and keyboard already exist and the question is open, focus and the
        // keyboard are set up now and isEdForce is cleared. Otherwise isEdForce stays true so
        // onResume can do it later.
        if (isVisibleToUser) {
            isEdForce = true;
            if (popupKeyboardUtil != null && videoFillEd != null && !getQuestionSubmit()) {
                isEdForce = false;
                videoFillEd.setFocusable(true);
                videoFillEd.setFocusableInTouchMode(true);
                videoFillEd.requestFocus();
                // The engine is given every accepted answer for the selected blank, joined by
                // spaces.
                String answer = getAnswer(getQuestionSelection(), false);
                popupKeyboardUtil.setEngineString(answer, "en.word.score", answer);
                popupKeyboardUtil.showSoftKeyboard();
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
        // Only a page that became visible before its views were ready, and is still unsubmitted,
        // starts the delayed focus.
        if (isEdForce && !getQuestionSubmit()) {
            initCountDownTimer();
        }
    }

    private void initCountDownTimer() {
        if (adapterTimer == null) {
            // A single one-second countdown; onFinish checks isEdForce again before touching the
            // views.
            adapterTimer = new CountDownTimer(1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (isEdForce) {
                        videoFillEd.setFocusable(true);
                        videoFillEd.setFocusableInTouchMode(true);
                        videoFillEd.requestFocus();
                        String answer = getAnswer(getQuestionSelection(), false);
                        popupKeyboardUtil.setEngineString(answer, "en.word.score", answer);
                        popupKeyboardUtil.showSoftKeyboard();
                    }
                }
            };
        }
        adapterTimer.start();
    }

    private void putAnswerOver() {
        // On the last blank the keyboard is closed. Otherwise the selection advances, and the
        // engine, the highlight and the EditText position follow it.
        if (getQuestionSelection() == getQuestionMyAnswers().size() - 1) {
            popupKeyboardUtil.clearFocus();
            popupKeyboardUtil.hideSoftKeyboard();
        } else {
            setQuestionSelection(getQuestionSelection() + 1);
            String answer = getAnswer(getQuestionSelection(), false);
            popupKeyboardUtil.setEngineString(answer, "en.word.score", answer);
            fillSpanController.setData(getQuestionSelection());
            // The spans returned by getSpanAll are indexed like the blanks, so the selection picks
            // the span over which the EditText is placed.
            fillSpanController.setEtXY(videoFillTitleTv, videoFillEd, fillSpanController.drawSpanRect(videoFillTitleTv, (FillReplaceSpan) fillSpanController.getSpanAll().get(getQuestionSelection())));
        }
    }

    /**
     * 获取题目答案内容
     *
     * @param position 所选中填空的位置
     */
    private String getAnswer(int position, boolean isSingle) {
        // With isSingle the items are joined by "/" and the trailing "/" is dropped; otherwise
        // they are joined by spaces and trimmed. ["color","colour"] gives "color/colour" or "color
        // colour".
        String answer = "";
        List<String> answerItemList = questionFillEntity.getAnswer().get(position);
        for (String answerItem : answerItemList) {
            if (isSingle) {
                answer += (answerItem + "/");
            } else {
                answer += (answerItem + " ");
            }

        }
        if (isSingle) {
            answer = answer.substring(0, answer.length() - 1);
        }
        return answer.trim();
    }

    /**
     * Returns the length of the longest accepted answer for the blank, or 0 when the list is
     * empty.
     */
    private int getAnswerMaxLen(int position) {
        int maxLen = 0;
        List<String> answerItemList = questionFillEntity.getAnswer().get(position);
        for (String answerItem : answerItemList) {
            if (answerItem.length() > maxLen) {
                maxLen = answerItem.length();
            }
        }
        return maxLen;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered and bound nothing.
        if (questionFillEntity == null)
            return;
        unbinder.unbind();
        // The receiver is registered on every onCreateView that builds the page, so it must be
        // unregistered here.
        getContext().unregisterReceiver(myReceiver);
        isEdForce = false;
        if (popupKeyboardUtil != null) {
            popupKeyboardUtil.hideSoftKeyboard();
            // Stops the engine as well as hiding the keyboard, since the engine belongs to this
            // view's keyboard.
            popupKeyboardUtil.cancelEngine();
        }
    }

    private boolean getQuestionSubmit() {
        // A missing entity counts as submitted, so the input, engine and tap handlers all do
        // nothing.
        if (questionFillEntity == null) {
            return true;
        }
        if (isTest) {
            return questionFillEntity.isTestSubmit();
        } else {
            return questionFillEntity.isSubmit();
        }
    }

    private boolean getQuestionRight() {
        if (isTest) {
            return questionFillEntity.isTestRight();
        } else {
            return questionFillEntity.getIsRight();
        }
    }

    private int getQuestionSelection() {
        if (isTest) {
            return questionFillEntity.getTestSelectPosition();
        } else {
            return questionFillEntity.getSelecePosition();
        }
    }

    private List<String> getQuestionMyAnswers() {
        if (isTest) {
            return questionFillEntity.getMyTestAnswers();
        } else {
            return questionFillEntity.getMyAnswers();
        }
    }

    private double getQuestionScore() {
        if (isTest) {
            return questionFillEntity.getTestScore();
        } else {
            return questionFillEntity.getScore();
        }
    }

    private void setQuestionSubmit(boolean submit) {
        LogUtil.d(parentPosition + "改变了=" + submit);
        if (isTest) {
            questionFillEntity.setTestSubmit(submit);
        } else {
            questionFillEntity.setSubmit(submit);
        }
    }

    private void setQuestionRight(boolean right) {
        if (isTest) {
            questionFillEntity.setTestRight(right);
        } else {
            questionFillEntity.setIsRight(right);
        }
    }

    private void setQuestionSelection(int selection) {
        if (isTest) {
            questionFillEntity.setTestSelectPosition(selection);
        } else {
            questionFillEntity.setSelecePosition(selection);
        }
    }

    private void setQuestionScore(double score) {
        if (isTest) {
            questionFillEntity.setTestScore(score);
        } else {
            questionFillEntity.setScore(score);
        }
    }

    @Override
    public void onClick(TextView v, int position, FillReplaceSpan onclick) {
        // Taps on blanks are ignored once the question is submitted.
        if (!getQuestionSubmit()) {
            spanOnClick(position, onclick);
        }
    }

    private void spanOnClick(int position, FillReplaceSpan onclick) {
        // Highlights the tapped blank, stores it as the selection, points the engine at its
        // answers, moves the EditText over the span's drawn rectangle, then focuses it and shows
        // the keyboard.
        fillSpanController.setData(position);
        setQuestionSelection(position);
        String answer = getAnswer(getQuestionSelection(), false);
        popupKeyboardUtil.setEngineString(answer, "en.word.score", answer);
        fillSpanController.setEtXY(videoFillTitleTv, videoFillEd, fillSpanController.drawSpanRect(videoFillTitleTv, onclick));
        videoFillEd.setFocusable(true);
        videoFillEd.setFocusableInTouchMode(true);
        videoFillEd.requestFocus();
        popupKeyboardUtil.showSoftKeyboard();
        this.oldPosition = position;
    }

    /**
     * Scrolls to the line of a blank: when moving back to an earlier blank the line top lands 200
     * px below the viewport top; otherwise it is scrolled to the scroll view's full height above
     * its position.
     */
    private void initSpanData(int position) {
        int spanStartPosition = getTextPosition(position);
        int heightVideoView = videoFillChildScrollView.getHeight();
        int hightText;
        if (this.oldPosition > position) {
            hightText = getTextViewSelectionBottomY(videoFillTitleTv, spanStartPosition)[2] - 200;
        } else {
            hightText = getTextViewSelectionBottomY(videoFillTitleTv, spanStartPosition)[2] - heightVideoView;
        }
        videoFillChildScrollView.scrollTo(0, hightText);
        this.oldPosition = position;
    }


    /**
     * Returns the index of the selection-th "[" in the title rewritten as initQuestionView
     * rewrites it, or 0 when there are fewer. Any "[" already in the title is counted too.
     */
    private int getTextPosition(int selection) {
        String title;
        title = questionFillEntity.getTitle();
        while (title.contains("___")) {
            title = title.replaceAll("___", "__");
        }
        title = title.replace("__", "[A]");
        L.d(videoFillTitleTv.getText().toString());
        char[] chars = title.toCharArray();
        int position = 0;
        int start = 0;
        for (int i = 0; i < chars.length; i++) {
            if (String.valueOf(chars[i]).equals("[")) {
                if (start == selection) {
                    position = i;
                    break;
                } else {
                    start++;
                }
            }
        }
        return position;
    }

    /**
     * Element 0 is the line top relative to the visible part of the scroll view, element 1 the
     * horizontal offset minus 100, and element 2 the raw line top inside the TextView.
     */
    private int[] getTextViewSelectionBottomY(TextView mTextView, int selectionEnd) {
        int[] bottomY = new int[3];
        Layout layout = mTextView.getLayout();
        int line = layout.getLineForOffset(selectionEnd);
        Rect bounds = new Rect();
        mTextView.getLineBounds(line, bounds);
        int yText = bounds.top;
        int scrollY = videoFillChildScrollView.getScrollY();
        bottomY[0] = yText + videoFillChildScrollView.getTop() - scrollY;
        bottomY[1] = (int) layout.getPrimaryHorizontal(selectionEnd) - 100;
        bottomY[2] = bounds.top;
        return bottomY;
    }

    @OnClick(R.id.video_fill_child_submit_bt)
    public void onViewClicked() {
        // The same button submits an open question and fully redoes a submitted one.
        if (!getQuestionSubmit()) {
            submitAnswer();
        } else {
            redoQuestion(0);
        }
    }

    /**
     * 重做
     *
     * @param type 0为全部重做,1为只清空错误的答案
     */
    private void redoQuestion(int type) {
        // Resets the flags and score first, so the spans and button redraw as an open question.
        setQuestionSubmit(false);
        setQuestionRight(false);
        fillSpanController.setSubmit(false);
        setQuestionScore(0);
        List<String> myAnswers = getQuestionMyAnswers();
        int firstAnswerPosition = -1;
        for (int i = 0; i < myAnswers.size(); i++) {
            // Type 0 clears every blank; type 1 clears only those checkAnswer(int) rejects. The
            // first cleared index becomes the focused blank.
            if (!checkAnswer(i) || type == 0) {
                myAnswers.set(i, "");
                fillSpanController.setData("", i);
                if (firstAnswerPosition == -1) {
                    firstAnswerPosition = i;
                }
            }
        }
        // A full redo allows three tries instead of the initial two.
        if (type == 0) {
            errorNum = 3;
        }
        spanOnClick(firstAnswerPosition, (FillReplaceSpan) fillSpanController.getSpanAll().get(firstAnswerPosition));
        initSubmitBg();
    }

    private void submitAnswer() {
        // checkAnswer runs before errorNum is decremented, because it scores only when errorNum is
        // already 1.
        boolean allRight = checkAnswer();
        setQuestionSubmit(true);
        setQuestionRight(allRight);
        fillSpanController.setSubmit(true);
        // The result becomes final when every blank is right or the last chance is used. Only then
        // is the EventBus message posted and QUESTION_STATE broadcast.
        if (allRight || errorNum == 1) {
            EventBus.getDefault().post(VideoQuestionMessage.getInstance(allRight, model, parentPosition));
            sendQuestionStateBroadcast(true, allRight);
        } else {
            // Otherwise one chance is used and the dialog reports how many remain; confirming it
            // clears only the wrong blanks.
            errorNum--;
            initErrorMessageDialog("还有错误空,还剩余" + errorNum + "机会", 0);
        }
        initSubmitBg();
    }

    private void initErrorMessageDialog(String content, int type) {
        // The dialog and its listener are built once. The listener reads the dialog's type when
        // clicked, so the setType call after show still decides the action.
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.TOP);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    // Type 0 redoes only the wrong blanks; any other type marks the question
                    // submitted and broadcasts its state.
                    if (errorMessageDialog.getType() == 0) {
                        redoQuestion(1);
                    } else {
                        setQuestionSubmit(true);
                        fillSpanController.setSubmit(true);
                        sendQuestionStateBroadcast(getQuestionSubmit(), getQuestionRight());
                    }

                }

                @Override
                public void onCancelClick(int type) {
                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(content);
        errorMessageDialog.setType(type);
    }

    /**
     * 检测答案,并且赋值成绩
     *
     * @return true为答案正确,false为答案错误
     */
    private boolean checkAnswer() {
        boolean allRight = true;
        int rightNum = 0;
        // Counts the blanks that checkAnswer(int) accepts; a single rejected blank makes allRight
        // false.
        for (int i = 0; i < getQuestionMyAnswers().size(); i++) {
            boolean everyRight = checkAnswer(i);
            if (everyRight) {
                rightNum++;
            } else {
                allRight = false;
            }
        }
        // The score is recorded only when the result is final, matching the condition in
        // submitAnswer.
        if (allRight || errorNum == 1) {
            initScore(rightNum, allRight);
        }
        return allRight;
    }

    /**
     * Compares the trimmed answer, cut at its first "/", with each trimmed accepted answer
     * exactly, case included. A blank with no accepted answers is never right.
     */
    private boolean checkAnswer(int position) {
        boolean everyRight = false;
        List<String> rightAnswer = questionFillEntity.getAnswer().get(position);
        for (String answer : rightAnswer) {
            String myAnswer = getQuestionMyAnswers().get(position);
            myAnswer = myAnswer.trim();
            if (myAnswer.contains("/")) {
                myAnswer = myAnswer.split("/")[0].trim();
            }
            if (myAnswer.equals(answer.trim())) {
                everyRight = true;
                break;
            }
        }
        return everyRight;
    }


    private void initScore(int rightNum, boolean right) {
        // For type 0 the score comes from Utils.mul(1.0, rightNum), a wrong result is passed to
        // QuestionGroupsDataHelper with true, and the score is submitted. For other types only a
        // right result is passed, with false.
        if (type == 0) {
            setQuestionScore(Utils.mul(1.0, rightNum));
            if (!right) {
                QuestionGroupsDataHelper.addOrRemoveQuestionFillUtil(getContext(), uId, pId, qId, sType, addType, mId, questionFillEntity, true);
            }
            if (type == 0) {
                // The submitted string joins mId, pId, qId, "1" and the entity's tId, then "-" and
                // the score; a double score of 2 ends the string with "-2.0".
                OkhttpUtil.submitOneQuestion(mId + pId + qId + "1" + questionFillEntity.gettId() + "-" + getQuestionScore(), addType);
            }
        } else {
            if (right) {
                QuestionGroupsDataHelper.addOrRemoveQuestionFillUtil(getContext(), uId, pId, qId, sType, addType, mId, questionFillEntity, false);
            }
        }
    }

    /**
     * 设置提交或是重做按钮样式
     */
    private void initSubmitBg() {
        // An open question shows "提交" in white. A submitted one shows "重做", white when right and
        // red when wrong.
        if (!getQuestionSubmit()) {
            videoFillChildSubmitBt.setText("提交");
            videoFillChildSubmitBt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            if (getQuestionRight()) {
                videoFillChildSubmitBt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            } else {
                videoFillChildSubmitBt.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            }
            videoFillChildSubmitBt.setText("重做");
        }
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        // Listens for the REDO_ALL action; the receiver then filters by the qType extra.
        filter.addAction("com.alvonor.yctlw.fragments.VideoFillFragment.REDO_ALL");
        getActivity().registerReceiver(myReceiver, filter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.fragments.VideoFillFragment.REDO_ALL")) {
                String qType = intent.getStringExtra("qType");//用这个判断是哪个fragment传回来的数据,然后判断pos与位置
                int position = intent.getIntExtra("pagePosition", 0);
                // The key joins pId, qId, addType and type as strings, so pId "p1", qId "q2",
                // addType 3 and type 0 give "p1q230"; sendQuestionStateBroadcast builds the same
                // key.
                if ((pId + qId + addType + type).equals(qType)) {
                    changeAddTypeData(position);
                }
            }
        }
    };

    private void changeAddTypeData(int position) {
        // Redraws every blank from the stored answers and submit flag, since the entity may have
        // been changed elsewhere.
        fillSpanController.setSubmit(getQuestionSubmit());
        List<String> myAnswers = getQuestionMyAnswers();
        for (int j = 0; j < myAnswers.size(); j++) {
            fillSpanController.setData(myAnswers.get(j), j);
        }
        // Restores the initial two chances.
        errorNum = 2;
        // Only the page whose index matches pagePosition, which defaults to 0, hides the keyboard
        // or focuses its selected blank.
        if (position == parentPosition) {
            if (getQuestionSubmit()) {
                popupKeyboardUtil.hideSoftKeyboard();
            } else {
                spanOnClick(getQuestionSelection(), (FillReplaceSpan) fillSpanController.getSpanAll().get(getQuestionSelection()));
            }
        }
        initSubmitBg();
    }

    private void sendQuestionStateBroadcast(boolean submit, boolean right) {
        Intent intent = new Intent();
        intent.setAction(QUESTION_STATE);
        intent.putExtra("submit", submit);
        intent.putExtra("right", right);
        // The qType key matches the one the receiver compares, so listeners can tell which page
        // sent the state.
        intent.putExtra("qType", pId + qId + addType + type);
        getContext().sendBroadcast(intent);
    }

    private void sendStopVideoBroadcast() {
        Intent intent = new Intent();
        intent.setAction(STOP_VIDEO);
        intent.putExtra("qType", pId + qId + addType + type);
        getContext().sendBroadcast(intent);
    }
}
