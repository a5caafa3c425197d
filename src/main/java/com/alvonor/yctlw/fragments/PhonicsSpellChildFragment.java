/*
 * Runs one phonics spelling question: the user fills the blank slots of a word by tapping letter
 * options, moves between blanks with arrow buttons, and clears letters with the delete and down
 * buttons. The shared PhonicsSpell object holds all answer state, including the user's letters,
 * the selected blank index, and the submit, right and score flags; the adapters and every handler
 * read and write it directly. A parent screen drives checking, clearing and redoing through
 * broadcasts carrying this fragment's position. This fragment reports each result back with a
 * STATE_ACTION broadcast and submits the score over HTTP. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so the two must stay paired.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.PhonicsSpellAnswerAdapter;
import com.alvonor.yctlw.adapter.PhonicsSpellOptionAdapter;
import com.alvonor.yctlw.entity.PhonicsSpell;
import com.alvonor.yctlw.entity.PhonicsSpellAnswer;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.FlowLayoutManager;

import java.util.List;

@SuppressLint("NonConstantResourceId")
public class PhonicsSpellChildFragment extends BaseFragment {

    /**
     * Action of the broadcast sent by sendStateBroadcast; it carries isRight and isSubmit extras
     * but no position.
     */
    public static final String STATE_ACTION = "com.alvonor.yctlw.fragments.PhonicsSpellChildFragment.STATE";

    @BindView(R.id.option_recycler_view)
    public RecyclerView optionRecyclerView;
    @BindView(R.id.answer_recycler_view)
    public RecyclerView answerRecyclerView;

    public PhonicsSpell question;
    public PhonicsSpellAnswerAdapter answerAdapter;
    /**
     * Index of this page; incoming broadcasts are ignored unless their "position" extra equals it.
     */
    public int position;
    public String requestPrefix;
    /**
     * Checks allowed before a wrong answer is submitted as final; judgeAnswers decrements it and
     * the STATE reset restores it to 3.
     */
    public int remainingChances =3;
    public int submitCode;
    public String lessonId;
    public String unitId;
    public int groupIndex;
    public int sectionIndex;
    public String courseId;

    @BindView(R.id.word_name_tv)
    public TextView nameTv;
    @BindView(R.id.word_tra_tv)
    public TextView traTv;
    @BindView(R.id.word_en_tv)
    public TextView wordEnTv;

    public CountDownTimer hintTimer;
    public Unbinder unbinder;

    /**
     * Fields are assigned directly rather than through arguments, so question must be non-null
     * before onCreateView runs.
     */
    public static PhonicsSpellChildFragment newInstance(PhonicsSpell question, int position, String requestPrefix, int submitCode, int groupIndex, int sectionIndex, String lessonId, String unitId, String courseId) {
        PhonicsSpellChildFragment fragment = new PhonicsSpellChildFragment();
        fragment.question = question;
        fragment.position = position;
        fragment.requestPrefix = requestPrefix;
        fragment.submitCode = submitCode;
        fragment.groupIndex = groupIndex;
        fragment.sectionIndex = sectionIndex;
        fragment.lessonId = lessonId;
        fragment.unitId = unitId;
        fragment.courseId = courseId;
        return fragment;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.phonics_spell_child_fragment, container, false);
        // Registered before the views are bound; delivery runs on the main thread, so no broadcast
        // can reach the receiver before answerAdapter is set later in this method.
        registerStateReceiver();
        unbinder = ButterKnife.bind(this, root);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        answerRecyclerView.setLayoutManager(flowLayoutManager);
        answerAdapter = new PhonicsSpellAnswerAdapter(question.getUserAnswers(), question.getAnswers(), question.getUserAnswerPosition(), question.isSubmit());
        // The condition reduces to: the tapped item is a blank (type 1) and is not already
        // selected.
        answerAdapter.setOnItemClickListener(((adapter, view, position) -> {
            //是空格并且跟选中框不同 就重新框选
            if (!(((PhonicsSpellAnswer) adapter.getItem(position)).getType() != 1 || question.getUserAnswerPosition() == position)) {
                answerAdapter.setSelectedPosition(position);
                question.setUserAnswerPosition(position);
                answerAdapter.notifyDataSetChanged();
            }
        }));
        answerRecyclerView.setAdapter(answerAdapter);
        // Letter options are laid out five per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        optionRecyclerView.setLayoutManager(layoutManager);
        PhonicsSpellOptionAdapter optionAdapter = new PhonicsSpellOptionAdapter(question.getOptions());
        optionAdapter.setOnItemClickListener((adapter, view, position) -> {
            String select = (String) adapter.getItem(position);
            // Uses the expected answer at the selected blank to decide case; for example, if the
            // expected letter is capital per Utils.isCapital and the user taps "b", "B" is stored.
            if (Utils.isCapital(question.getAnswers().get(question.getUserAnswerPosition()).getAnswer())) {
                select = select.toUpperCase();
            }
            question.getUserAnswers().get(question.getUserAnswerPosition()).setAnswer(select);
            // findNextBlank returns the current index when no later blank exists, so filling the
            // last blank keeps it selected.
            int nextSelect = findNextBlank();
            if (nextSelect != question.getUserAnswerPosition()) {
                question.setUserAnswerPosition(nextSelect);
                answerAdapter.setSelectedPosition(nextSelect);
            }
            answerAdapter.notifyDataSetChanged();
        });
        optionRecyclerView.setAdapter(optionAdapter);
        if (question.getWordUtil() != null) {
            nameTv.setText(QuestionGroupsDataHelper.getPhonicsSpanned(question.getWordUtil().getWordName()));
            traTv.setText(QuestionGroupsDataHelper.getPhonicsSpanned(question.getWordUtil().getWordTranslate()));
            if (!TextUtils.isEmpty(question.getWordUtil().getEn_comment())) {
                wordEnTv.setText(QuestionGroupsDataHelper.getPhonicsSpanned(question.getWordUtil().getEn_comment()));
            } else {
                wordEnTv.setVisibility(View.GONE);
            }
        }
        // The word name is hidden until the question is submitted, because it reveals the answer.
        updateNameVisibility();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onFinish from touching nameTv after the views are unbound.
        if (hintTimer != null) {
            hintTimer.cancel();
        }
        unbinder.unbind();
        // Matches the registration in onCreateView; each created view registers once and each
        // destroyed view unregisters once.
        getContext().unregisterReceiver(stateReceiver);
    }

    @SuppressLint("NotifyDataSetChanged")
    @OnClick({R.id.tip_view, R.id.left_bt, R.id.right_bt, R.id.down_bt, R.id.delete_bt})
    public void onClick(View view) {
        // Once submitted, every button is inert, including the tip, until a STATE or REDO
        // broadcast resets the question.
        if (question.isSubmit()) {
            return;
        }
        switch (view.getId()) {
            case R.id.down_bt: {
                // Clears the selected blank without moving the selection.
                question.getUserAnswers().get(question.getUserAnswerPosition()).setAnswer("");
                answerAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.delete_bt: {
                // An empty selected blank makes delete act like a backspace: it steps to the
                // previous blank and clears that one; with no earlier blank, nothing happens.
                if (TextUtils.isEmpty(question.getUserAnswers().get(question.getUserAnswerPosition()).getAnswer())) {
                    int position = findPrevBlank();
                    if (position == question.getUserAnswerPosition()) {
                        return;
                    }
                    question.getUserAnswers().get(position).setAnswer("");
                    question.setUserAnswerPosition(position);
                    answerAdapter.setSelectedPosition(position);
                } else {
                    question.getUserAnswers().get(question.getUserAnswerPosition()).setAnswer("");
                }
                answerAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.left_bt: {
                int position = findPrevBlank();
                // Equal indices mean no earlier blank exists, so the selection stays put.
                if (position == question.getUserAnswerPosition()) {
                    return;
                }
                answerAdapter.setSelectedPosition(position);
                question.setUserAnswerPosition(position);
                answerAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.right_bt: {
                int position = findNextBlank();
                // Equal indices mean no later blank exists.
                if (position == question.getUserAnswerPosition()) {
                    return;
                }
                answerAdapter.setSelectedPosition(position);
                question.setUserAnswerPosition(position);
                answerAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.tip_view: {
                showTip();
                break;
            }
        }
    }

    /**
     * Scans backward from the blank before the selection for the nearest item of type 1. For
     * example, with blanks at 1, 3 and 4 and selection 3, it returns 1; with selection 1, it
     * returns 1 itself, which callers treat as "no move".
     */
    private int findPrevBlank() {
        List<PhonicsSpellAnswer> userAnswers = question.getUserAnswers();
        for (int flagPosition = question.getUserAnswerPosition() - 1; flagPosition >= 0; flagPosition--) {
            if (userAnswers.get(flagPosition).getType() == 1) {
                return flagPosition;
            }
        }
        return question.getUserAnswerPosition();
    }

    /**
     * Forward counterpart of findPrevBlank. With blanks at 1, 3 and 4 and selection 3, it returns
     * 4; with selection 4, it returns 4.
     */
    private int findNextBlank() {
        List<PhonicsSpellAnswer> userAnswers = question.getUserAnswers();
        for (int flagPosition = question.getUserAnswerPosition() + 1; flagPosition < userAnswers.size(); flagPosition++) {
            if (userAnswers.get(flagPosition).getType() == 1) {
                return flagPosition;
            }
        }
        return question.getUserAnswerPosition();
    }

    /**
     * INVISIBLE rather than GONE keeps the name's space in the layout, so showing it for a tip
     * does not shift the other views.
     */
    private void updateNameVisibility() {
        if (question.isSubmit()) {
            nameTv.setVisibility(View.VISIBLE);
        } else {
            nameTv.setVisibility(View.INVISIBLE);
        }
    }


    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is never null here because the filter admits only the three actions
            // below.
            if (intent.getAction().equals("com.alvonor.yctlw.fragments.PhonicsSpellFragment.STATE")) {
                int fragmentPosition = intent.getIntExtra("position", -1);
                if (fragmentPosition == position) {
                    // A STATE broadcast toggles between states: on a submitted question it starts
                    // a fresh attempt with every blank cleared and three chances; otherwise it
                    // checks the current answer.
                    if (question.isSubmit()) {
                        remainingChances = 3;
                        resetAnswers(0);
                        answerAdapter.setSelectedPosition(question.getUserAnswerPosition());
                        answerAdapter.setShowResult(question.isSubmit());
                        sendStateBroadcast();
                        updateNameVisibility();
                        answerAdapter.notifyDataSetChanged();
                    } else {
                        judgeAnswers();
                    }
                }

            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.PhonicsSpellFragment.CLEAR")) {
                // CLEAR empties every blank but leaves the chances and submit state unreported, so
                // no STATE_ACTION broadcast is sent.
                int fragmentPosition = intent.getIntExtra("position", -1);
                if (fragmentPosition == position) {
                    resetAnswers(0);
                    answerAdapter.setSelectedPosition(question.getUserAnswerPosition());
                    answerAdapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.PhonicsSpellFragment.REDO")) {
                int fragmentPosition = intent.getIntExtra("position", -1);
                if (fragmentPosition == position) {
                    // REDO keeps the correctly filled blanks and clears only the wrong ones, then
                    // reports the now unsubmitted state.
                    resetAnswers(1);
                    answerAdapter.setSelectedPosition(question.getUserAnswerPosition());
                    answerAdapter.setShowResult(question.isSubmit());
                    sendStateBroadcast();
                    updateNameVisibility();
                    answerAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    // code 0 clears every blank; otherwise only the wrongly filled blanks are cleared
    private void resetAnswers(int code) {
        List<PhonicsSpellAnswer> userAnswers = question.getUserAnswers();
        List<PhonicsSpellAnswer> answers = question.getAnswers();
        // Resetting to -1 lets the loop select the first blank it clears; in mode 1, if no blank
        // is wrong, the selection remains -1.
        question.setUserAnswerPosition(-1);
        question.setRight(false);
        question.setScore(0d);
        question.setSubmit(false);
        for (int i = 0; i < userAnswers.size(); i++) {
            if (userAnswers.get(i).getType() == 1) {
                if (code == 0) {
                    userAnswers.get(i).setAnswer("");
                    if (question.getUserAnswerPosition() == -1) {
                        question.setUserAnswerPosition(i);
                    }
                } else {
                    if (!userAnswers.get(i).getAnswer().equals(answers.get(i).getAnswer())) {
                        userAnswers.get(i).setAnswer("");
                        if (question.getUserAnswerPosition() == -1) {
                            question.setUserAnswerPosition(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * The timer is built once and reused; start() restarts the 2-second countdown, so repeated
     * taps extend the time the name stays visible. onTick has no work to do.
     */
    private void showTip() {
        if (hintTimer == null) {
            hintTimer = new CountDownTimer(2000, 2000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    nameTv.setVisibility(View.INVISIBLE);
                }
            };
        }
        hintTimer.start();
        nameTv.setVisibility(View.VISIBLE);
    }

    private String stripTags(String text) {
        return text.replaceAll("<r>", "")
                .replaceAll("</r>", "")
                .replaceAll("<g>", "")
                .replaceAll("</g>", "")
                .replaceAll("<y>", "")
                .replaceAll("", "")
                .replaceAll("<b>", "")
                .replaceAll("</b>", "");
    }

    @SuppressLint("NotifyDataSetChanged")
    private void judgeAnswers() {
        List<PhonicsSpellAnswer> userAnswers = question.getUserAnswers();
        List<PhonicsSpellAnswer> answers = question.getAnswers();
        boolean isRight = true;
        for (int i = 0; i < userAnswers.size(); i++) {
            // Compares every item, blanks and fixed letters alike, by exact string equality, so
            // case matters.
            if (!userAnswers.get(i).getAnswer().equals(answers.get(i).getAnswer())) {
                isRight = false;
                break;
            }
        }
        // The third wrong check is final. Starting from 3, two wrong checks leave 2 and then 1,
        // and a third wrong check is submitted as wrong with score 0.
        if (isRight || remainingChances == 1) {
            question.setRight(isRight);
            question.setSubmit(true);
            answerAdapter.setShowResult(question.isSubmit());
            double score;
            if (isRight) {
                score = 0.4;
            } else {
                score = 0;
            }
            question.setScore(score);
            // The request body is the concatenation of the prefix, lesson id, unit id, the literal
            // "1", the question id, a dash and the score.
            String body = this.requestPrefix + this.lessonId + this.unitId + "1" + question.getQuestionId() + "-" + question.getScore();
            OkhttpUtil.submitOneQuestion(body, this.submitCode);
            sendStateBroadcast();
            updateNameVisibility();
        } else {
            remainingChances--;
            L.t(getContext(), getString(R.string.error_opportunity_num, remainingChances));
            // After a wrong check that is not final, only the wrong blanks are cleared, and the
            // first of them is selected.
            resetAnswers(1);
            answerAdapter.setSelectedPosition(question.getUserAnswerPosition());
        }
        answerAdapter.notifyDataSetChanged();
    }

    private void sendStateBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("isRight", question.isRight());
        intent.putExtra("isSubmit", question.isSubmit());
        intent.setAction(STATE_ACTION);
        getContext().sendBroadcast(intent);
    }

    private void registerStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.fragments.PhonicsSpellFragment.STATE");
        intentFilter.addAction("com.alvonor.yctlw.fragments.PhonicsSpellFragment.CLEAR");
        intentFilter.addAction("com.alvonor.yctlw.fragments.PhonicsSpellFragment.REDO");
        // On Android 13 and later the receiver is registered as not exported, so it does not
        // receive broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(stateReceiver, intentFilter);
        }
    }

}
