/*
 * Shows one letter of an evaluation set together with a right or wrong mark and the saved score
 * and record id, and keeps them current from EventBus messages. onCreateView binds the views,
 * registers for events and renders the letter. initAnswerTypeIv renders the mark and score from
 * the entity, and the event handler calls it again after a recording, or resets the entity first
 * on a redo. onDestroyView undoes the binding and the registration.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ChildEnEvaluationEntity;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildEnglishEvaluationLetterChildFragment extends BaseFragment {

    private int parentPosition;
    private String cId;
    private String uId;
    private int position;
    private ChildEnEvaluationEntity child;
    Unbinder unbinder;
    TextView evaluationLetterTv;
    ImageView answerTypeIv;
    TextView evaluateScoreTv;

    /**
     * Fields are set directly, not through an arguments Bundle, which is why onCreateView has to
     * handle a null entity.
     */
    public static ChildEnglishEvaluationLetterChildFragment getInstance(int parentPosition, String cId, String uId, int position, ChildEnEvaluationEntity child) {
        ChildEnglishEvaluationLetterChildFragment childEnglishEvaluationLetterChildFragment = new ChildEnglishEvaluationLetterChildFragment();
        childEnglishEvaluationLetterChildFragment.parentPosition = parentPosition;
        childEnglishEvaluationLetterChildFragment.cId = cId;
        childEnglishEvaluationLetterChildFragment.uId = uId;
        childEnglishEvaluationLetterChildFragment.position = position;
        childEnglishEvaluationLetterChildFragment.child = child;
        return childEnglishEvaluationLetterChildFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_en_evaluation_letter_child, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (child == null)
            return view;
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        initAnswerTypeIv();
        String letter = "";
        RelativeSizeSpan relativeSizeSpan = null;
        // Positions 8 and 9 show both cases at full size, for example "B b"; every other position
        // shows only the capital, shrunk to half size over the whole string.
        if (parentPosition == 8 || parentPosition == 9) {
            letter = child.getCapitalLetter() + " " + child.getLowercaseLetter();
        } else {
            letter = child.getCapitalLetter();
            relativeSizeSpan = new RelativeSizeSpan(0.5f);
        }

        SpannableString s = new SpannableString(letter);
        if (relativeSizeSpan != null) {
            s.setSpan(relativeSizeSpan, 0, letter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        evaluationLetterTv.setText(s);
        return view;
    }

    /**
     * 初始化字母图片和得分
     */
    private void initAnswerTypeIv() {
        // A mark appears only after submission; an unsubmitted letter hides the image whatever
        // isRight returns.
        if (child.isSubmit()) {
            answerTypeIv.setVisibility(View.VISIBLE);
            if (child.isRight()) {
                answerTypeIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                answerTypeIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
        } else {
            answerTypeIv.setVisibility(View.GONE);
        }

        // The score line is written only when a record id exists. With an empty id, the text view
        // is cleared.
        if (!TextUtils.isEmpty(child.getRecordId())) {
            evaluateScoreTv.setText("总分：" + child.getOverall() + "\n" + "编号：" + child.getRecordId());
        } else {
            evaluateScoreTv.setText("");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fragmentToChildEventBus(FragmentToChildFragmentMessage message) {
        // Messages for another parent page are ignored entirely.
        if (message.parentPosition != parentPosition) {
            return;
        }
        // A message for a different letter matters only in its broadcast form, position -1 with
        // type 7, which refreshes every child of this parent from its entity; any other message
        // for another position is dropped.
        if (message.position != position) {
            if (message.position == -1 && message.type == 7) {
                initAnswerTypeIv();
            }
            return;
        }
        // Type 1 redraws from the entity as it now stands. Type 2 resets the entity so the redraw
        // hides the mark and, with the empty record id, clears the score line. Other types for
        // this position do nothing.
        if (message.type == 1) {

            //录音完毕
            initAnswerTypeIv();
        } else if (message.type == 2) {
            //重做
            child.setRight(false);
            child.setSubmit(false);
            child.setRecordId("");
            child.setOverall(0);
            initAnswerTypeIv();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered and bound nothing.
        if (child == null)
            return;
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }
}
