/*
 * Shows one fix-the-sentence question page: the learner edits a given sentence with a custom
 * keyboard, and the page checks the answer, scores it and reports the result. Each keystroke goes
 * from the keyboard listener into child's answer text. initCursor then tracks which character
 * ranges were edited and initSelectBg colors them, while tapping the field also enlarges the word
 * under the cursor through initBgSelect. The submit button checks the answer, allows one retry,
 * then marks the question submitted and broadcasts QUESTION_STATE; once submitted, the same button
 * redoes the question. Question state lives in the child entity, while errorNum, bgSelect and
 * curPos belong to this page, and broadcasts tell pages apart by a key built from pId, qId,
 * addType and type.
 */
package com.alvonor.yctlw.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.VideoReviseErrorEntity;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoReviseErrorChildFragment extends BaseFragment {

    TextView titleTv;
    TextView answerTv;
    EditText userAnswerTv;
    Unbinder unbinder;
    Button submitBt;
    ImageView answerStateIv;
    private VideoReviseErrorEntity.Child child;
    /**
     * Attempts left before a wrong answer becomes final; it starts at 2, so the first wrong submit
     * only warns and the second is recorded as wrong.
     */
    private int errorNum = 2;
    private PopupKeyboardUtil popupKeyboardUtil;
    /**
     * Start (inclusive) and end (exclusive) of the word enlarged around the cursor, or -1 for each
     * when there is none; the range is kept until the cursor leaves it.
     */
    private int[] bgSelect = new int[]{-1, -1};
    /**
     * Cursor position to restore after each setText, because replacing the text moves the
     * selection; -1 means there is nothing to restore.
     */
    private int curPos = -1;
    private String uId;
    private int sType;
    private String pId;
    private String qId;
    private int addType;
    private int type;
    private String mId;
    private int questionNum;
    private MessageDialog errorMessageDialog;
    /**
     * Broadcast action carrying a question's submit and right flags; receivers tell pages apart by
     * the qType extra.
     */
    public static final String QUESTION_STATE = "com.alvonor.yctlw.fragments.VideoReviseErrorChildFragment.QUESTION_STATE";
    private int parentPosition;

    /**
     * Fields are assigned directly rather than through an arguments Bundle; questionNum and
     * parentPosition only feed the title.
     */
    public static VideoReviseErrorChildFragment newInstance(VideoReviseErrorEntity.Child child, int questionNum, int parentPosition, String mId,
                                                            int type, String uId, String pId, String qId, int sType, int addType) {
        VideoReviseErrorChildFragment fragment = new VideoReviseErrorChildFragment();
        fragment.child = child;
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_revise_error_child, container, false);
        // A page the system recreates has none of newInstance's fields, so it builds no content.
        if (child == null)
            return view;
        // Binding and receiver registration happen only for a page with content, matching the
        // checks in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        registerMyReceiver();
        // The title shows a 1-based position, e.g. parentPosition 2 of questionNum 10 gives
        // "3/10." before the sentence.
        titleTv.setText((parentPosition + 1) + "/" + questionNum + "." + child.getTitle());
        popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), true);
        popupKeyboardUtil.attachTo(userAnswerTv, false);
        // On each keystroke: store the text with tabs turned into spaces, shift the edit ranges,
        // remember the cursor, then recolor; curPos must be set before initSelectBg so it can put
        // the cursor back.
        popupKeyboardUtil.setInputListener((text, isDelOperation) -> {
            child.setUserAnswer(text.replace("\t", " "));
            initCursor(isDelOperation);
            curPos = userAnswerTv.getSelectionStart();
            initSelectBg();
        });
        // Finishing input drops focus, which runs the blur branch of the listener below.
        popupKeyboardUtil.setInputOverListener(text -> userAnswerTv.clearFocus());
        userAnswerTv.setOnFocusChangeListener((v, hasFocus) -> {
            // Gaining focus enlarges the word under the cursor and opens the custom keyboard.
            if (hasFocus) {
                initBgSelect(userAnswerTv.getSelectionStart());
                popupKeyboardUtil.showSoftKeyboard();
            } else {
                // Skips the reset when the bindings have already been cleared.
                if (userAnswerTv == null) return;
                userAnswerTv.setText(child.getUserAnswer());
                // With touch focus off, the next tap goes through onViewClicked, which turns it on
                // again.
                userAnswerTv.setFocusableInTouchMode(false);
                // Losing focus drops the enlarged word and the saved cursor, so the reset text
                // shows only the edit colors.
                bgSelect[0] = -1;
                bgSelect[1] = -1;
                curPos = -1;
                initSelectBg();
                if (popupKeyboardUtil.isShowing()) popupKeyboardUtil.hideSoftKeyboard();
            }
        });
        // Restores the answer kept in child, along with its edit colors and the submit state.
        userAnswerTv.setText(child.getUserAnswer());
        initSelectBg();
        initSubmitBg();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is registered in every onCreateView that builds the page, so it must be
        // unregistered here each time; a recreated page registered and bound nothing.
        if (child == null)
            return;
        unbinder.unbind();
        getContext().unregisterReceiver(myReceiver);
    }

    /**
     * 计算光标所在单词的范围,不在当前范围内时才重新计算;找不到空白时保留原边界
     */
    private void initBgSelect(int curPos) {
        this.curPos = curPos;
        // Recomputes only when the cursor is outside the current word; because bgSelect starts at
        // -1, any cursor at 0 or beyond recomputes on the first call.
        if (curPos < bgSelect[0] || curPos > bgSelect[1]) {
            String answer = child.getUserAnswer();
            // At the start of the text the word ends at the first space; with no space, indexOf
            // gives -1 and the span check later skips the range.
            if (curPos == 0) {
                bgSelect[0] = 0;
                bgSelect[1] = answer.indexOf(" ");
            } else if (curPos == answer.length() + 1) {
                bgSelect[0] = answer.lastIndexOf(" ");
                bgSelect[1] = answer.length();
            } else {
                char[] chars = answer.toCharArray();
                // If the cursor is past the first space, scan back to the character after the
                // nearest whitespace; otherwise the cursor is in the first word, which starts at
                // 0.
                if (curPos > answer.indexOf(" ")) {
                    for (int i = curPos; i > 0; i--) {//向前遍历
                        if (TextUtils.isEmpty(String.valueOf(chars[i - 1]).trim())) {
                            bgSelect[0] = i;
                            break;
                        }
                    }
                } else bgSelect[0] = 0;
                if (answer.lastIndexOf(" ") + 1 != bgSelect[0]) {
                    for (int j = curPos; j < chars.length; j++) {//向后遍历
                        if (TextUtils.isEmpty(String.valueOf(chars[j]).trim())) {
                            bgSelect[1] = j;
                            break;
                        }
                    }
                } else {
                    bgSelect[1] = answer.length();
                }
            }
            initUserAnswerSpanner();
        }
    }

    /**
     * Replaces the text with a copy that enlarges the bgSelect word 1.5 times, but only when both
     * ends are set and within the answer; initSelectBg then layers the edit colors and the cursor
     * back on.
     */
    private void initUserAnswerSpanner() {
        userAnswerTv.setText(child.getUserAnswer());
        SpannableString ss = new SpannableString(userAnswerTv.getText());
        if (bgSelect[0] != -1 && bgSelect[1] != -1 && bgSelect[0] <= child.getUserAnswer().length() && bgSelect[1] <= child.getUserAnswer().length()) {
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
            LogUtil.e(bgSelect[0] + "----" + bgSelect[1]);
            ss.setSpan(sizeSpan, bgSelect[0], bgSelect[1], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        userAnswerTv.setText(ss);
        initSelectBg();
    }

    /**
     * Click handler for the answer field and the submit button, wired by the binding class.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.user_answer_tv:
                // Focus is enabled only while the keyboard is closed; requestFocus then opens the
                // keyboard through the focus listener.
                if (!popupKeyboardUtil.isShowing()) {
                    userAnswerTv.setFocusableInTouchMode(true);
                    userAnswerTv.requestFocus();
                }
                // Recomputes the enlarged word for the tapped position, even when the keyboard is
                // already open.
                initBgSelect(userAnswerTv.getSelectionStart());
                break;
            case R.id.submit_bt:
                if (!isSubmit()) {
                    submitAnswer();
                } else {
                    // After submission the button redoes the question with both attempts restored.
                    errorNum = 2;
                    redoQuestion(0);
                }
                break;
        }
    }

    private boolean isSubmit() {
        return child.isSubmit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request code that carries data replaces the answer; the text
        // is set without edit colors.
        if (requestCode == 35 && resultCode == Activity.RESULT_OK && data != null) {
            String userAnswer = data.getStringExtra("userAnswer");
            child.setUserAnswer(userAnswer);
            userAnswerTv.setText(userAnswer);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing focus on resume and on visibility change keeps the keyboard from staying open
        // on a page that is no longer current. A recreated page has no views to clear.
        if (getUserVisibleHint() && child != null) {
            userAnswerTv.setFocusableInTouchMode(false);
            userAnswerTv.clearFocus();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both are null until onCreateView runs, and userAnswerTv is null again after unbind, so
        // visibility changes outside that window do nothing.
        if (popupKeyboardUtil != null && userAnswerTv != null) {
            userAnswerTv.setFocusableInTouchMode(false);
            userAnswerTv.clearFocus();
        }
    }

    /**
     * 提交答案
     */
    private void submitAnswer() {
        // checkAnswer also stores the score: 3 if right, 0 if wrong.
        boolean isRight = checkAnswer();
        // The question becomes submitted when the answer is right or on the last attempt; with
        // errorNum 2, a first wrong answer leaves it editable.
        setQuestionSubmit(isRight || errorNum == 1);
        setQuestionRight(isRight);
        if (isRight || errorNum == 1) {//答对或已无剩余机会
            // Only type 0 reports to the server, sending qid and score joined by a hyphen, e.g.
            // qid 12 answered right gives "12-3.0".
            if (type == 0) {//提交给服务器
                OkhttpUtil.submitOneQuestion(child.getQid() + "-" + getQuestionScore(), addType);
            }
            sendQuestionStateBroadcast(true, isRight);
        } else {
            // A wrong answer with attempts left spends one and warns; starting from errorNum 2,
            // the message reports 1 left.
            errorNum--;
            initErrorMessageDialog("还有错误空,还剩余" + errorNum + "机会");
        }
        // Refreshes the state icon, the answer text and the button label for the new state.
        initSubmitBg();
    }


    private double getQuestionScore() {
        return child.getScore();
    }

    /**
     * The dialog is built once and reused; its type is set to 0 on every show, and the sure
     * handler reads that type to choose between redoing and submitting.
     */
    private void initErrorMessageDialog(String message) {
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.TOP);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    if (errorMessageDialog.getType() == 0) {
                        // Type 0 resets the answer to the sentence but keeps the remaining
                        // attempts; any other type marks the question submitted and broadcasts its
                        // state.
                        redoQuestion(1);
                    } else {
                        setQuestionSubmit(true);
                        sendQuestionStateBroadcast(isSubmit(), getQuestionRight());
                    }
                }

                @Override
                public void onCancelClick(int type) {
                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(message);
        errorMessageDialog.setType(0);// 0纠错 1提交答案
    }

    private boolean getQuestionRight() {
        return child.isRight();
    }

    /**
     * 提交题目状态广播
     */
    private void sendQuestionStateBroadcast(boolean isSubmit, boolean isRight) {
        // Receivers match on the qType key, the string concatenation of pId, qId, addType and
        // type, e.g. "p1", "q2", 0 and 1 give "p1q201".
        Intent intent = new Intent();
        intent.setAction(QUESTION_STATE);
        intent.putExtra("submit", isSubmit);
        intent.putExtra("right", isRight);
        intent.putExtra("qType", pId + qId + addType + type);
        // Sent through getContext, so the fragment must still be attached.
        getContext().sendBroadcast(intent);
    }

    private void setQuestionRight(boolean right) {
        child.setRight(right);
    }

    private void setQuestionSubmit(boolean submit) {
        child.setSubmit(submit);
    }

    private boolean checkAnswer() {
        boolean rightAnswer = false;
        for (String ans : child.getAnswers()) {
            if (ans.replace(" ", "").replace("\n", "").equals(child.getUserAnswer().replace(" ", "").replace("\n", ""))) {
                rightAnswer = true;
                break;
            }
        }
        if (rightAnswer) {
            setQuestionScore(3);
        } else {
            setQuestionScore(0);
        }
        return rightAnswer;
    }

    /**
     * 重做
     */
    private void redoQuestion(int type) {
        // Type 0 is a full redo that restores both attempts, while type 1 from the warning dialog
        // keeps the attempts left; either way, the answer and edit ranges go back to the original
        // sentence.
        setQuestionSubmit(false);
        setQuestionRight(false);
        setQuestionScore(0);
        child.setAnswerCursors(null);
        child.setUserAnswer(child.getTitle());
        if (type == 0) {
            errorNum = 2;
        }
        userAnswerTv.setText(child.getTitle());
        initSubmitBg();
    }

    /**
     * 提交后的更改
     */
    private void initSubmitBg() {
        if (isSubmit()) {
            if (getQuestionRight()) {//做对了
                answerStateIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {//做错了
                answerStateIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            // Lists every accepted answer separated by slashes, e.g. "has" and "have" give
            // "答案:has/have"; substring drops the trailing slash.
            StringBuilder builder = new StringBuilder("");
            for (String ans : child.getAnswers()) {
                builder.append(ans);
                builder.append("/");
            }
            answerTv.setText("答案:" + builder.substring(0, builder.length() - 1));
            answerStateIv.setVisibility(View.VISIBLE);
            submitBt.setText(getString(R.string.redo));
        } else {
            answerTv.setText("点击下方单词进行修改");
            answerStateIv.setVisibility(View.GONE);
            submitBt.setText(getString(R.string.submit));
        }
    }

    private void setQuestionScore(double score) {
        child.setScore(score);
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        // Listens for the redo-all action on the activity; onDestroyView removes the registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.fragments.VideoReviseErrorFragment.REDO_ALL");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * As a field initializer, the receiver exists before onCreateView registers it.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.fragments.VideoReviseErrorFragment.REDO_ALL")) {
                String qType = intent.getStringExtra("qType");
                intent.getIntExtra("pagePosition", 0);
                // Only the page whose key matches the sender's reacts; it restores both attempts
                // and redraws the answer and submit state from child.
                if ((pId + qId + addType + type).equals(qType)) {
                    errorNum = 2;
                    userAnswerTv.setText(child.getUserAnswer());
                    initSubmitBg();
                }
            }
        }
    };
    /**
     * Keeps child's list of edited ranges in step with one keystroke; type false means an
     * insertion and true a deletion, and selection is the cursor position after the change.
     */
    private void initCursor(boolean type) {
        List<VideoReviseErrorEntity.AnswerCursor> answerCursors = child.getAnswerCursors();
        if (answerCursors == null)
            answerCursors = new ArrayList<>();
        VideoReviseErrorEntity.AnswerCursor positionAc = null;
        int selection = userAnswerTv.getSelectionStart();
        // On insertion, find the range the cursor touches, move ranges at or after it right by
        // one, and open a new one-character range if none was touched. E.g. with no ranges, typing
        // at 4 gives selection 5 and range [4,5]; typing again gives selection 6, which touches
        // that range, so its end grows to 6.
        if (!type) {
            for (VideoReviseErrorEntity.AnswerCursor ac : answerCursors) {
                if (selection >= ac.getStart() && selection <= ac.getEnd() + 1) {
                    positionAc = ac;
                    break;
                }
            }
            for (VideoReviseErrorEntity.AnswerCursor ac : answerCursors) {
                if (ac.getStart() >= selection) {
                    ac.setStart(ac.getStart() + 1);
                }
                if (ac.getEnd() + 1 >= selection) {
                    ac.setEnd(ac.getEnd() + 1);
                }
            }
            LogUtil.d("长度=" + answerCursors.size());
            if (positionAc == null) {
                positionAc = new VideoReviseErrorEntity.AnswerCursor();
                positionAc.setStart(selection - 1);
                positionAc.setEnd(selection);
                answerCursors.add(positionAc);
            }
        } else {
            // On deletion, ranges after the cursor move left by one, clamped at 0.
            for (VideoReviseErrorEntity.AnswerCursor ac : answerCursors) {
                if (ac.getStart() > selection) {
                    int start = ac.getStart() - 1;
                    ac.setStart(start >= 0 ? start : 0);
                }
                if (ac.getEnd() >= selection) {
                    int end = ac.getEnd() - 1;
                    ac.setEnd(end >= 0 ? end : 0);
                }
            }
        }
        // Drops ranges that are empty at the start, have a negative start, or run past the answer,
        // so the spans set in initSelectBg stay within the text.
        for (Iterator<VideoReviseErrorEntity.AnswerCursor> iterator = answerCursors.iterator(); iterator.hasNext(); ) {
            VideoReviseErrorEntity.AnswerCursor x = iterator.next();
            if (x.getEnd() == 0 || x.getStart() < 0 || x.getStart() > child.getUserAnswer().length() || x.getEnd() > child.getUserAnswer().length()) {
                iterator.remove();
            }
        }
        child.setAnswerCursors(answerCursors);
    }

    /**
     * Colors each edited range on top of the current text and its spans, then puts the cursor
     * back, because setText moves it.
     */
    private void initSelectBg() {
        SpannableString selectSpan = new SpannableString(userAnswerTv.getText());
        if (child.getAnswerCursors() != null) {
            for (VideoReviseErrorEntity.AnswerCursor ac : child.getAnswerCursors()) {
                selectSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.S21B0FE)), ac.getStart(), ac.getEnd(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        userAnswerTv.setText(selectSpan);
        if (curPos != -1) userAnswerTv.setSelection(curPos);
    }
}
