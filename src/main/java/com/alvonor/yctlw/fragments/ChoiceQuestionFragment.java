/*
 * Shows one multiple-choice question as a tappable list. It checks the tapped option against the
 * first expected answer, plays a right or wrong sound, and gives two attempts before the question
 * is closed. submitState is the single exit point. It marks the shared QuestionUtils as submitted,
 * reveals the explanation area and broadcasts QUESTION_SUBMIT, and it uploads a score only for a
 * correct answer. A REDO broadcast from the hosting activity fully resets the page whose index
 * matches and only restores the attempt counter on every other page. The collection icon flips
 * between two buttons using animator sets supplied by the caller.
 */
package com.alvonor.yctlw.fragments;

import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.ChoiceQuestionFragmentAdapter;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;

public class ChoiceQuestionFragment extends BaseFragment implements View.OnClickListener {
    private QuestionUtils questionUtils;
    /**
     * addType is sent with the score upload and stays 1 unless the seven-argument factory sets it.
     * errorNum counts the attempts left: the first wrong tap lowers it from 2 to 1 and only warns,
     * and a wrong tap while it is 1 ends the question.
     */
    private int addType = 1, errorNum=2;
    /**
     * Action of the broadcast sent on every submission, carrying the boolean extra "isTrue".
     */
    public static String QUESTION_SUBMIT = "com.yctlw.ycwy.fragments.ChoiceQuestionFragment.QUESTION_SUBMIT";
    /**
     * position is this question's index in the pager and is matched against the REDO
     * "pagerPosition" extra. newI and newTrue hold the pending result while the final wrong-answer
     * dialog waits for confirmation.
     */
    private int position,newI;
    private ListView listView;
    private TextView title, tIdTv, parseTv;
    private ImageButton collectionFalse, collectionTrue;
    /**
     * isCollection starts false and is only toggled locally by flipCard, so the filled icon is
     * shown at first only if something else has set it.
     */
    private boolean isCollection,newTrue;
    private ChoiceQuestionFragmentAdapter adapter;
    /**
     * The animator sets come from the caller and may be shared; flipCard retargets them to this
     * fragment's buttons on every flip.
     */
    private AnimatorSet mLeftInSet, mRightOutSet;
    private MediaPlayer trueMediaPlayer, falseMediaPlayer;
    private String myAnswer;
    private ScrollView scrollView;
    private MessageDialog errMessageDialog;
    /**
     * Assigns the collaborators straight onto fields and leaves addType at its default of 1.
     */
    public static ChoiceQuestionFragment getInstance(QuestionUtils questionUtils, int position, AnimatorSet mRightOutSet,
                                                     AnimatorSet mLeftInSet, MediaPlayer trueMediaPlayer, MediaPlayer falseMediaPlayer) {
        ChoiceQuestionFragment choiceQuestionFragment = new ChoiceQuestionFragment();
        choiceQuestionFragment.questionUtils = questionUtils;
        choiceQuestionFragment.position = position;
        choiceQuestionFragment.mRightOutSet = mRightOutSet;
        choiceQuestionFragment.mLeftInSet = mLeftInSet;
        choiceQuestionFragment.trueMediaPlayer = trueMediaPlayer;
        choiceQuestionFragment.falseMediaPlayer = falseMediaPlayer;
        return choiceQuestionFragment;
    }
    /**
     * Same as the shorter factory, except that type replaces addType, which is later passed to
     * OkhttpUtil.submitOneQuestion.
     */
    public static ChoiceQuestionFragment getInstance(QuestionUtils questionUtils, int position, AnimatorSet mRightOutSet,
                                                     AnimatorSet mLeftInSet, MediaPlayer trueMediaPlayer, MediaPlayer falseMediaPlayer, int type) {
        ChoiceQuestionFragment choiceQuestionFragment = new ChoiceQuestionFragment();
        choiceQuestionFragment.questionUtils = questionUtils;
        choiceQuestionFragment.position = position;
        choiceQuestionFragment.mRightOutSet = mRightOutSet;
        choiceQuestionFragment.mLeftInSet = mLeftInSet;
        choiceQuestionFragment.trueMediaPlayer = trueMediaPlayer;
        choiceQuestionFragment.falseMediaPlayer = falseMediaPlayer;
        choiceQuestionFragment.addType = type;
        return choiceQuestionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choice_question_fragment, container, false);
        // The receiver is registered before the null check, so it is active even when no question
        // was supplied; onDestroyView removes it.
        registerMyReceiver();
        if (questionUtils != null) {
            initView(view);
            adapter = new ChoiceQuestionFragmentAdapter(questionUtils,getActivity());
            listView.setAdapter(adapter);
            // Prefixes the 1-based question number, so position 0 shows as "1." followed by the
            // title.
            title.setText(Utils.getSpanned((position + 1) + "." + questionUtils.getTitle(), false, "", false));
            if (isCollection) {
                collectionTrue.setVisibility(View.VISIBLE);
                collectionFalse.setVisibility(View.GONE);
            } else {
                collectionTrue.setVisibility(View.GONE);
                collectionFalse.setVisibility(View.VISIBLE);
            }
            // For a question already answered, the stored option index is mapped back to its
            // option text so the adapter can mark it.
            if (questionUtils.isSubmit()){
                myAnswer= questionUtils.getOption().get(questionUtils.getMyAnswer());
                adapter.initMyAnswer(myAnswer);
            }
            // The explanation scroll area is visible only once the question has been submitted.
            initParseVi(questionUtils.isSubmit());
            tIdTv.setText(questionUtils.getQid());
            parseTv.setText(Utils.getSpanned(questionUtils.getParse(), false, "", false));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(myReceiver);
    }
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionActivity.REDO");
        getContext().registerReceiver(myReceiver, intentFilter);
    }
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionActivity.REDO")) {
                int pagerPosition=intent.getIntExtra("pagerPosition", -1);
                // Only the page whose index matches gets a full reset. Every other page just gets
                // two attempts back and a redraw. The default of -1 cannot match a valid pager
                // index.
                if (position==pagerPosition){
                    redoState();
                }else {
                    errorNum=2;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.choice_question_fragment_list);
        title = (TextView) view.findViewById(R.id.choice_question_fragment_title);
        collectionFalse = (ImageButton) view.findViewById(R.id.practice_word_test_collection_false);
        collectionTrue = (ImageButton) view.findViewById(R.id.practice_word_test_collection_true);
        tIdTv = (TextView) view.findViewById(R.id.choice_question_fragment_id);
        parseTv = (TextView) view.findViewById(R.id.choice_question_fragment_parse);
        scrollView = (ScrollView) view.findViewById(R.id.choice_question_fragment_scroll);
        collectionFalse.setOnClickListener(this);
        collectionTrue.setOnClickListener(this);
        // Here the lambda's position is the tapped row index and shadows the pager-index field.
        // submitState stores this row index as the user's answer.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // Taps are ignored after submission, which blocks a second grading.
            if (!questionUtils.isSubmit()){
                boolean isTrue=false;
                // The option is lowercased so that it matches the first expected answer without
                // regard to case.
                myAnswer=((String)adapter.getItem(position)).toLowerCase();
                // Both players are paused and the chosen one is rewound with seekTo(0), so the
                // sounds never overlap and each one plays from the start.
                if (trueMediaPlayer.isPlaying()){
                    trueMediaPlayer.pause();
                }
                if (falseMediaPlayer.isPlaying()){
                    falseMediaPlayer.pause();
                }
                if (myAnswer.equals(questionUtils.getAnswer().get(0).toLowerCase())){
                    trueMediaPlayer.seekTo(0);
                    trueMediaPlayer.start();
                    isTrue=true;
                }else {
                    falseMediaPlayer.seekTo(0);
                    falseMediaPlayer.start();
                    isTrue=false;
                }
                // Trace: errorNum is 2, and a wrong tap makes it 1, shows the one-chance-left
                // message and returns. A second wrong tap finds errorNum at 1, so it falls through
                // to the final dialog.
                if (!isTrue){
                    if (errorNum!=1){
                        errorNum--;
                        initMessageDialog("答题错误,还剩"+errorNum+"次机会",0);
                        return;
                    }
                }
                if (isTrue){
                    submitState(isTrue,position);
                }else {
                    // The final wrong answer is stashed rather than submitted, because submission
                    // happens only when the dialog's confirm button is pressed.
                    newTrue=isTrue;
                    newI=position;
                    initMessageDialog("很遗憾,答错了",1);
                }
            }
        });
    }
    /**
     * The dialog is built once and reused. Type 0 only informs the user, while type 1 submits the
     * stashed result on confirm. The type is set after show, and the listener reads it at click
     * time.
     */
    private void initMessageDialog(String message,int type){
        if (errMessageDialog == null) {
            errMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.CENTER);
            // With no cancel button and no dismissal by touch, the user must press confirm, so a
            // type 1 dialog always leads to submission.
            errMessageDialog.setCanDismiss(false);
            errMessageDialog.setCancelVisibility(View.GONE);
            errMessageDialog.setTouchOutside(false);
            errMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    errMessageDialog.dismiss();
                    if (errMessageDialog.getType()==1){
                        submitState(newTrue,newI);
                    }
                }

                @Override
                public void onCancelClick(int type) {

                }

            });
        }
        errMessageDialog.show();
        errMessageDialog.initData(message);
        errMessageDialog.setType(type);
    }
    /**
     * @param isTrue 是否答对
     *
     */
    private void submitState(boolean isTrue,int position) {
        // Submitted is set first so that further taps are ignored. Right1 records correctness and
        // the row index becomes the stored answer. Only a correct answer sets a score of 1.0 and
        // uploads the qid joined to the score by a dash, ending in "-1.0", together with addType.
        questionUtils.setSubmit(true);
        questionUtils.setRight1(isTrue);
        questionUtils.setMyAnswer(position);
        adapter.initMyAnswer(myAnswer);
        initParseVi(questionUtils.isSubmit());
        sendPlayPositionBroadcast(isTrue);
        if (isTrue){
            questionUtils.setScore1(1.0);
            OkhttpUtil.submitOneQuestion(questionUtils.getQid()+"-"+questionUtils.getScore1(),addType);
        }
    }

    /**
     * 状态重置
     */
    private void redoState(){
        // Returns the question to its unanswered state: two attempts, no answer (index -1), score
        // 0.0 and the explanation hidden. An empty answer string is given to the adapter.
        errorNum=2;
        questionUtils.setSubmit(false);
        questionUtils.setRight1(false);
        questionUtils.setMyAnswer(-1);
        questionUtils.setScore1(0.0);
        myAnswer="";
        adapter.initMyAnswer(myAnswer);
        initParseVi(questionUtils.isSubmit());
    }
    /**
     * 是否显示答案
     * @param visi
     */
    private void initParseVi(boolean visi){
        if (visi){
            scrollView.setVisibility(View.VISIBLE);
        }else {
            scrollView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        if (v == collectionFalse || v == collectionTrue) {
            flipCard();
        }

    }

    public void flipCard() {
        // Both icons are made visible so that the out and in animations can run at the same time.
        // The current isCollection value then picks which one turns away.
        collectionFalse.setVisibility(View.VISIBLE);
        collectionTrue.setVisibility(View.VISIBLE);
        if (!isCollection) {//收藏
            mRightOutSet.setTarget(collectionFalse);
            mLeftInSet.setTarget(collectionTrue);
            mRightOutSet.start();
            mLeftInSet.start();
            isCollection = true;
        } else {
            mRightOutSet.setTarget(collectionTrue);
            mLeftInSet.setTarget(collectionFalse);
            mRightOutSet.start();
            mLeftInSet.start();
            isCollection = false;
        }
    }

    /**
     * Lets the host react to each submission; only the correctness flag is sent, not the question
     * index.
     */
    private void sendPlayPositionBroadcast(boolean isTrue) {
        Intent intent = new Intent();
        intent.setAction(QUESTION_SUBMIT);
        intent.putExtra("isTrue", isTrue);
        getContext().sendBroadcast(intent);
    }
}
