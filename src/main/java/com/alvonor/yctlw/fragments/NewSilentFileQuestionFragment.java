/*
 * Renders one fill-in-the-blank question as a flow of tags. The question title is split into text
 * segments, and the segments marked "___" are blanks. The learner fills each blank with a popup
 * keyboard or with a spoken word scored by a speech engine. All state lives in the shared
 * SilentFill object: getMyAnswers holds the learner's text per blank, getAnswer the expected text,
 * and getSelectPosition the blank being edited. Every input path writes there and then rebuilds
 * the tags, and isForce makes that rebuild give focus to the selected blank. Submitting checks the
 * blanks with checkAnswer and offers a retry after a first failure. The final result is recorded,
 * a score is posted for correct answers, and NEXT_QUESTION is broadcast.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SilentFill;
import com.alvonor.yctlw.views.MessageDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * Each instance is one page of a pager and must be created through getInstance, so that silentFill
 * and the other values are set before onCreateView.
 */
public class NewSilentFileQuestionFragment extends Fragment {
    /**
     * Action of the broadcast sent after submission, carrying boolean extras isSubmit and isRight.
     */
    public static final String NEXT_QUESTION = "com.alvonor.yctlw.fragments.NewSilentFileQuestionFragment.NEXT_QUESTION";
    /**
     * Package-private view fields are assigned by NewSilentFileQuestionFragment_ViewBinding during
     * ButterKnife.bind and set back to null by unbind.
     */
    TagFlowLayout tagFlowLayout;
    TextView numberTv;
    Button stateBt;
    RelativeLayout recordBg;
    ImageView record;
    /**
     * Keyboard area shown while a blank has focus, and hidden when the blank loses focus or the
     * page is hidden or destroyed.
     */
    View inputView;
    Unbinder unbinder;
    /**
     * Passed unchanged to OkhttpUtil.submitOneQuestion together with the score of a correct
     * answer.
     */
    private int addType;
    private Animation rotate;
    //题目类型及每小题的信息
    private SilentFill silentFill;
    private String qNumber;
    /**
     * Set before a rebuild so that the rebuilt EditText of the selected blank requests focus;
     * getView clears it once it reaches that blank.
     */
    private boolean isForce;
    /**
     * Page index compared with the pagerPosition extra of a REDO broadcast.
     */
    private int pagerPosition;
    /**
     * messageDialog announces the final wrong result and errMessageDialog offers the retry; each
     * is built on first use and reused afterwards.
     */
    private MessageDialog messageDialog;
    private MessageDialog errMessageDialog;
    /**
     * Remaining tries, counted down in initAnswers and reset by initErrorNum.
     */
    private int errorNum;
    //打开键盘使用的工具类
    private PopupKeyboardUtil popupKeyboardUtil;
    //判断fragment是否可见，只有可见状态打开键盘
    private boolean isVisibleToUser;
    private TagAdapter<String> adapter;
    /**
     * Title segments, one tag each: entries containing "___" are blanks and the rest are plain
     * text. It stays null when the title is empty.
     */
    private List<String> titles;
    /**
     * One-shot delay started in onResume and cancelled in onPause, so it cannot fire on a paused
     * page.
     */
    private CountDownTimer focusTimer;
    /**
     * Redoes only the wrong blanks when a REDO broadcast names this page; a broadcast without the
     * extra counts as page 0.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.activitys.SilentQuestionActivity.REDO")) {
                if (intent.getIntExtra("pagerPosition", 0) == pagerPosition) {
                    redo(1);
                }
            }
        }
    };

    public static NewSilentFileQuestionFragment getInstance(SilentFill silentFill, int pagerPosition, int addType, String qNumber) {
        NewSilentFileQuestionFragment silentFillChildFragment = new NewSilentFileQuestionFragment();
        silentFillChildFragment.silentFill = silentFill;
        silentFillChildFragment.addType = addType;
        silentFillChildFragment.qNumber = qNumber;
        silentFillChildFragment.pagerPosition = pagerPosition;
        return silentFillChildFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_silent_fill_question_fragment, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (silentFill == null)
            return view;
        // Binding must come before any use of the view fields below. The receiver registered here
        // is unregistered in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        registerMyReceiver();
        // titles stays null when the question's title is empty.
        if (silentFill != null) {
            if (!TextUtils.isEmpty(silentFill.getTitle())) {
                titles = SentenceDataHelperUtil.getFillTitles(silentFill.getTitle());
            }
        }
        // Rotation played on the record icon while the speech engine is listening.
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);

        numberTv.setText(qNumber);
        popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), true);
        // Every notifyDataChanged rebuilds all tag views, so each view reads its state from
        // silentFill instead of keeping it.
        tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(titles) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.qeustion_in_sentence_fill_fragment_tag, tagFlowLayout, false);
                TextView title = view.findViewById(R.id.question_in_sentence_fragment_child_tag_title);
                EditText fill = view.findViewById(R.id.question_in_sentence_fragment_child_tag_fill);
                TextView sign = view.findViewById(R.id.question_in_sentence_fragment_child_tag_sign);
                TextView answer = view.findViewById(R.id.question_in_sentence_fragment_child_tag_answer);

                // The blank's index in the answer lists comes from getFillPosition, not from the
                // tag position.
                if (s.contains("___")) {
                    // After submission the blank is read-only. A correct blank shows only the
                    // expected answer; a wrong one shows the learner's text in red beside the
                    // expected answer.
                    if (silentFill.isSubmit()) {
                        if (silentFill.isRight()) {
                            fill.setVisibility(View.GONE);
                            sign.setVisibility(View.GONE);
                            answer.setVisibility(View.VISIBLE);
                            answer.setText(silentFill.getAnswer().get(getFillPosition(position)));
                        } else {
                            String myAnswer = silentFill.getMyAnswers().get(getFillPosition(position));
                            // Judged by checkAnswer, with its "/" alternatives and space
                            // collapsing.
                            if (checkAnswer(getFillPosition(position))) {
                                fill.setVisibility(View.GONE);
                                sign.setVisibility(View.GONE);
                                answer.setVisibility(View.VISIBLE);
                                answer.setText(silentFill.getAnswer().get(getFillPosition(position)));
                            } else {
                                fill.setVisibility(View.VISIBLE);
                                fill.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                                sign.setVisibility(View.VISIBLE);
                                answer.setVisibility(View.VISIBLE);
                                fill.setText(TextUtils.isEmpty(myAnswer) ? "未填写" : myAnswer);
                            }
                        }
                        // In every submitted case the answer view ends up holding the expected
                        // text of this blank.
                        answer.setText(silentFill.getAnswer().get(getFillPosition(position)));
                        fill.setEnabled(false);
                        sign.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_white));
                        answer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_white));
                    } else {
                        fill.setEnabled(true);
                        fill.setVisibility(View.VISIBLE);
                        sign.setVisibility(View.GONE);
                        answer.setVisibility(View.GONE);
                        fill.setText(silentFill.getMyAnswers().get(getFillPosition(position)));
                        fill.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                    }
                    title.setVisibility(View.GONE);

                    fill.setBackground(ContextCompat.getDrawable(getContext(),
                            R.drawable.bottom_frame_white));
                    // Focus drives editing. Gaining it marks this blank as selected, attaches the
                    // popup keyboard to this EditText and primes the speech engine with the
                    // expected answer as reference text. Losing it hides the keyboard area.
                    fill.setOnFocusChangeListener((v, hasFocus) -> {
                        if (!silentFill.isSubmit()) {
                            if (inputView != null) {
                                if (hasFocus) {
                                    L.d("打开键盘");
                                    inputView.setVisibility(View.VISIBLE);
                                    v.setBackground(ContextCompat.getDrawable(getContext(),
                                            R.drawable.bottom_frame_main_color_ffe56f_bg));
                                    silentFill.setSelectPosition(getFillPosition(position));
                                    popupKeyboardUtil.attachTo((EditText) v, false);
                                    popupKeyboardUtil.showSoftKeyboard();
                                    popupKeyboardUtil.setEngineString(silentFill.getAnswer().get(getFillPosition(position)), "en.word.score",
                                            silentFill.getAnswer().get(getFillPosition(position)));
                                } else {
                                    inputView.setVisibility(View.GONE);
                                    v.setBackground(ContextCompat.getDrawable(getContext(),
                                            R.drawable.bottom_frame_white));
                                    popupKeyboardUtil.hideSoftKeyboard();
                                }
                            }
                        }

                    });

                    // These listeners are set again for every blank on every rebuild, each
                    // replacing the last. All of them act through getSelectPosition, so it does
                    // not matter which one remains.
                    popupKeyboardUtil.setInputOverListener(tag -> {
                        // Finishing input on the last blank drops focus; otherwise the selection
                        // moves to the next blank and the rebuild focuses it.
                        if (silentFill.getSelectPosition() == silentFill.getMyAnswers().size() - 1) {
                            popupKeyboardUtil.clearFocus();
                        } else {
                            silentFill.setSelectPosition(silentFill.getSelectPosition() + 1);
                            isForce = true;
                            notifyDataChanged();
                        }
                    });
                    popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
                        @Override
                        public void onBegin() {
                            // Shows the recording overlay with the spinning icon while the engine
                            // listens.
                            if (!silentFill.isSubmit()) {
                                recordBg.setVisibility(View.VISIBLE);
                                record.setAnimation(rotate);
                            }
                        }

                        @Override
                        public void onResult(String result) {
                            if (!silentFill.isSubmit()) {
                                if (!TextUtils.isEmpty(result)) {
                                    SSoundWordResultGson sSoundWordResultGson = new Gson().fromJson(result, new TypeToken<SSoundWordResultGson>() {
                                    }.getType());
                                    // A score of 60 or more accepts the spoken word: the first
                                    // "/" alternative of the expected answer is written in, then
                                    // the selection advances, or focus is cleared on the last blank.
                                    if (sSoundWordResultGson.result.overall >= 60) {
                                        // Example: with an expected answer "colour/color" the
                                        // blank receives "colour", whatever form was heard.
                                        silentFill.getMyAnswers().set(silentFill.getSelectPosition(), silentFill.getAnswer().get(silentFill.getSelectPosition()).split("/")[0]);
                                        if (silentFill.getSelectPosition() == silentFill.getAnswer().size() - 1) {
                                            popupKeyboardUtil.clearFocus();
                                        } else {
                                            silentFill.setSelectPosition(silentFill.getSelectPosition() + 1);
                                            isForce = true;
                                        }
                                        notifyDataChanged();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onEnd(int error, String errorText) {
                            // Hides the overlay on every end, with or without an error.
                            if (!silentFill.isSubmit()) {
                                recordBg.setVisibility(View.GONE);
                                record.clearAnimation();
                            }
                        }
                    });

                    // Each keyboard edit replaces the selected blank's text, with tabs turned into
                    // spaces, and rebuilds the tags; isForce hands focus back to the rebuilt
                    // EditText for that blank.
                    popupKeyboardUtil.setInputListener((tag, isFocus) -> {
                        if (tag.contains("\t")) {
                            tag = tag.replace("\t", " ");
                        }
                        silentFill.getMyAnswers().set(silentFill.getSelectPosition(), tag);
                        isForce = true;
                        notifyDataChanged();
                    });

                    if (isForce) {
                        // Only the selected blank takes focus and clears the flag, so the
                        // remaining tags in the same rebuild leave focus alone.
                        if (getFillPosition(position) == silentFill.getSelectPosition()) {
                            isForce = false;
                            if (!silentFill.isSubmit()) {
                                fill.requestFocus();
                            }
                        }
                    }
                } else {
                    fill.setVisibility(View.GONE);
                    sign.setVisibility(View.GONE);
                    answer.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);
                    title.setText(s);
                }
                return view;
            }
        });

        tagFlowLayout.setOnTagClickListener((view1, position, parent) -> false);
        // The speech engine and the try count are set up again each time the view is built.
        popupKeyboardUtil.initEngine();
        initErrorNum();
        initBg();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A recreated page has no question to focus.
        if (isVisibleToUser && silentFill != null && !silentFill.isSubmit()) {
            // One second after resuming, force a rebuild so the selected blank takes focus.
            focusTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    isForce = true;
                    adapter.notifyDataChanged();
                }
            }.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager calls this when the page becomes current or stops being current, possibly
        // before the view exists, which is why adapter is checked.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // adapter is only built when silentFill is non-null, so silentFill can be used once
            // adapter is set.
            if (adapter != null) {
                isForce = true;
                if (!silentFill.isSubmit()) {
                    adapter.notifyDataChanged();
                }
            }
        } else {
            // Leaving the page hides the keyboard so that it does not stay over another page.
            if (popupKeyboardUtil != null && inputView != null) {
                popupKeyboardUtil.hideSoftKeyboard();
                inputView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // A recreated page built, bound and registered nothing.
        if (silentFill == null) {
            super.onDestroyView();
            return;
        }
        // The keyboard and input area are hidden before unbind, because unbind sets inputView to
        // null.
        popupKeyboardUtil.hideSoftKeyboard();
        inputView.setVisibility(View.GONE);
        super.onDestroyView();
        unbinder.unbind();
        // Registered on the host activity in registerMyReceiver.
        getContext().unregisterReceiver(myReceiver);
    }

    /**
     * The binding sends clicks on state_bt and redo_bt here. The state button only submits while
     * the question is unsubmitted; redo clears every blank, right or wrong.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.state_bt:
                if (!silentFill.isSubmit()) {
                    initAnswers();
                }
                break;
            case R.id.redo_bt:
                redo(0);
                break;
        }
    }

    /**
     * 提交后通知切换到下一道题
     * */
    private void sendNextQuestionBroadcast(boolean isSubmit, boolean isRight) {
        Intent intent = new Intent();
        intent.setAction(NEXT_QUESTION);
        intent.putExtra("isSubmit", isSubmit);
        intent.putExtra("isRight", isRight);
        getContext().sendBroadcast(intent);
    }

    /**
     * type 1 clears only blanks that fail checkAnswer and type 0 clears all. The first cleared
     * blank becomes the selection, or -1 if none is cleared. Example: expected ["go","went"] with
     * mine ["go","goes"] and type 1 clears and selects index 1. The question returns to
     * unsubmitted with score 0, and focus is forced onto the selection.
     */
    private void redo(int type) {
        silentFill.setSubmit(false);
        silentFill.setRight(false);
        int position = -1;
        for (int i = 0; i < silentFill.getMyAnswers().size(); i++) {
            if (type == 1) {
                if (!checkAnswer(i)) {
                    silentFill.getMyAnswers().set(i, "");
                    position = position == -1 ? i : position;
                }
            } else if (type == 0) {
                silentFill.getMyAnswers().set(i, "");
                position = position == -1 ? i : position;
            }
        }
        silentFill.setSelectPosition(position);
        silentFill.setScore(0);
        isForce = true;
        initBg();
        adapter.notifyDataChanged();
    }

    private void initBg() {
        // The button label follows the state: "提交" (submit) before submission, "正确" in white when
        // right, "错误" in red when wrong.
        if (silentFill.isSubmit()) {
            if (silentFill.isRight()) {
                stateBt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                stateBt.setText("正确");
            } else {
                stateBt.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                stateBt.setText("错误");
            }
        } else {
            stateBt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            stateBt.setText("提交");
        }
    }

    /**
     * 填空题只提示两次
     */
    private void initErrorNum() {
        errorNum = 2;
    }

    /**
     * 答案中有多个答案时，如果用户填写的答案与其中之一一致即为正确
     */
    private boolean checkAnswer(int position) {
        // Both sides are trimmed and runs of spaces are squeezed to one before an exact,
        // case-sensitive comparison with each "/" alternative. Example: expected "put on/wear" and
        // input " put   on " both reduce to "put on", which matches the first alternative.
        boolean rightAnswer = false;
        String answer = silentFill.getAnswer().get(position).trim();
        String myAnswer = silentFill.getMyAnswers().get(position).trim();

        while (answer.contains("  ")) {
            answer = answer.replace("  ", " ");
        }
        while (myAnswer.contains("  ")) {
            myAnswer = myAnswer.replace("  ", " ");
        }

        String[] truth = answer.split("/");
        for (String t : truth) {
            if (t.equals(myAnswer)) {
                rightAnswer = true;
                break;
            }
        }
        return rightAnswer;
    }

    private void initAnswers() {
        // Blanks are checked in order and the loop stops at the first wrong one, so trimmed text
        // is written back only for the blanks up to that point.
        boolean right = true;
        for (int i = 0; i < silentFill.getAnswer().size(); i++) {
            String answer = silentFill.getAnswer().get(i).trim();
            String myAnswer = silentFill.getMyAnswers().get(i).trim();

            right = checkAnswer(i);
            silentFill.getAnswer().set(i, answer);
            silentFill.getMyAnswers().set(i, myAnswer);

            if (!right) {
                break;
            }
        }

        if (!right) {
            // errorNum starts at 2. A first wrong submission drops it to 1 and shows the retry
            // dialog "还剩1次机会", whose OK clears the wrong blanks through redo(1). A second wrong
            // submission finds 1, skips this block and falls through to the final dialog.
            if (errorNum != 1) {
                errorNum--;
                if (errMessageDialog == null) {
                    //答题错误
                    errMessageDialog = new MessageDialog(getActivity(),
                            "提示", "确定", Gravity.CENTER);
                    errMessageDialog.setCanDismiss(false);
                    errMessageDialog.setCancelVisibility(View.GONE);
                    errMessageDialog.setTouchOutside(false);
                    errMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            errMessageDialog.dismiss();
                            redo(1);
                        }

                        @Override
                        public void onCancelClick(int aid) {

                        }
                    });
                }
                errMessageDialog.show();
                errMessageDialog.initData("答题错误,还剩" + errorNum + "次机会");
                return;
            }

        } else {
            // A correct submission goes straight to sendSubmitMessage; the block below runs only
            // for a final wrong submission.
            sendSubmitMessage(right);
        }
        if (!right) {
            if (messageDialog == null) {
                //答题错误
                messageDialog = new MessageDialog(getActivity(),
                        "提示", "确定", Gravity.CENTER);
                messageDialog.setCanDismiss(false);
                messageDialog.setCancelVisibility(View.GONE);
                messageDialog.setTouchOutside(false);
                messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        messageDialog.dismiss();
                        // The stored object is the false result set right after show, so OK
                        // records the question as wrong.
                        sendSubmitMessage((Boolean) messageDialog.getObject());
                    }

                    @Override
                    public void onCancelClick(int aid) {

                    }
                });
            }
            messageDialog.show();
            messageDialog.setObject(right);
            messageDialog.initData("答错了");
        }
    }

    /**
     * Only a correct answer scores: the score is set to 1 and posted as "<qid>-1". Then the
     * button, the NEXT_QUESTION broadcast and a rebuild all reflect the submitted state.
     */
    private void sendSubmitMessage(boolean right) {
        silentFill.setRight(right);
        silentFill.setSubmit(true);
        if (right) {
            silentFill.setScore(1);
            OkhttpUtil.submitOneQuestion(silentFill.getQid() + "-" + silentFill.getScore(), addType);
        }
        initBg();
        sendNextQuestionBroadcast(silentFill.isSubmit(), silentFill.isRight());
        adapter.notifyDataChanged();
    }

    /**
     * Listens for the REDO action on the host activity for as long as this view exists.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.activitys.SilentQuestionActivity.REDO");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Maps a tag position to the blank's index in the answer lists by counting the blank segments
     * before it. Example: titles ["I ", "___", " home at ", "___"] map position 3 to 1. Non-blank
     * positions give -1. Requires titles to be non-null.
     */
    private int getFillPosition(int position) {
        int p = 0;
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).contains("___")) {
                if (position == i) {
                    return p;
                }
                p++;
            }
        }
        return -1;
    }
}
