/*
 * Shows one letter-choice question inside the parent fragment's pager: the prompt letter, a
 * two-column grid of options and a right/wrong badge. Tapping an option marks the shared question
 * entity as submitted, scores it, sends the score to the server and posts a message that the
 * parent uses to move on or show an error. The parent asks for a redo over the same event bus, and
 * the redo clears the answer so the question can be tried again. Messages carry parent and child
 * positions because every child registered on the bus receives every post.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.adapter.ChildEnLetterOptionAdapter;
import com.alvonor.yctlw.entity.ChildEnLetterChoiceEntity;
import com.alvonor.yctlw.model.evenbus.ChildEn.ChildFragmentToFragmentMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.utils.OkhttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 儿童学英语 字母选择题目Fragment
 */
public class ChildEnglishLetterChoiceChildFragment extends BaseFragment {
    /**
     * ButterKnife binds these views in onCreateView, and unbind sets them to null in
     * onDestroyView.
     */
    TextView letterTv;
    RecyclerView recyclerView;
    ImageView answerTypeIv;
    Unbinder unbinder;

    //大框 小框 UserId
    private int parentPosition;
    /**
     * Index of this question in the parent's pager; it must match the parent's childPosition for
     * messages to be accepted.
     */
    private int position;
    private String cId;
    private String uId;

    /**
     * The same object as the parent's list entry, so the answers and scores written here land in
     * the model the parent saves.
     */
    private ChildEnLetterChoiceEntity child;

    private ChildEnLetterOptionAdapter optionAdapter;

    public ChildEnglishLetterChoiceChildFragment() {
    }

    /**
     * Values are put straight into fields; the empty constructor leaves them at defaults.
     */
    public static ChildEnglishLetterChoiceChildFragment getInstance(int parentPosition, String cId, String uId, int position, ChildEnLetterChoiceEntity child){
        ChildEnglishLetterChoiceChildFragment fragment = new ChildEnglishLetterChoiceChildFragment();
        fragment.parentPosition = parentPosition;
        fragment.cId = cId;
        fragment.uId = uId;
        fragment.position = position;
        fragment.child = child;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_en_letter_choice_child, container, false);
        // Registered before initData so no redo request is missed; unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, view);
        initData();
        return view;
    }

    private void initData() {
        // When the parent position is 3 the prompt letter is hidden but still set, so the layout
        // keeps its space.
        if(parentPosition == 3){
            letterTv.setVisibility(View.INVISIBLE);
        }
        letterTv.setText(child.getLetter());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter field outlives the view, so a recreated view reuses the adapter and keeps
        // its state.
        if(optionAdapter == null){
            optionAdapter = new ChildEnLetterOptionAdapter(R.layout.child_en_letter_option_adapter, child.getOptions(), child.isSubmit(), child.getUserAnswer(), child.getAnswer());
            // Tapping a cell submits that option's text as the answer.
            optionAdapter.setOnItemClickListener((adapter, view, position) -> submitQuestion(optionAdapter.getItem(position)));
        }
        recyclerView.setAdapter(optionAdapter);
        initAnswerTypeBg();
    }

    private void initAnswerTypeBg() {
        // The badge shows only after submission, and which image it shows depends on isRight.
        if(child.isSubmit()){
            answerTypeIv.setVisibility(View.VISIBLE);
            if(child.isRight()){
                answerTypeIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            }else {
                answerTypeIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));

            }
        }else {
            answerTypeIv.setVisibility(View.GONE);
        }
    }

    /**
     * 提交答案
     */
    private void submitQuestion(String answer) {
        // Only the first tap counts; later taps are ignored until a redo clears the submitted
        // flag.
        if(child.isSubmit()) return;
        child.setSubmit(true);
        child.getUserAnswer().setAnswer(answer);
        // The strings are compared exactly, so case matters: with answer "a", choosing "A" is
        // wrong.
        child.setRight(child.getAnswer().equals(answer));
        if(child.isRight()){
            child.setScore(0.5);
        }else {
            child.setScore(0.0);
        }
        // The server receives the question id, a dash and the score, such as an id followed by
        // "-0.5" for a right answer or "-0.0" for a wrong one.
        OkhttpUtil.submitOneQuestion(child.getQuestionId() + "-" + child.getScore(), ChildEnglishActivity.addType);
        initAnswerTypeBg();
        changeAdapter();
        //通知父类Fragment
        EventBus.getDefault().post(ChildFragmentToFragmentMessage.getInstance(parentPosition, position, 2));
    }

    /**
     * 接收父类Fragment事件  订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fragmentToFragmentChildEventBus(FragmentToChildFragmentMessage fragmentToChildFragmentMessage){
        // Every registered child receives the post, so only the child whose parent and page
        // positions match, with type 2, acts on it.
        if(fragmentToChildFragmentMessage.parentPosition == parentPosition && fragmentToChildFragmentMessage.position == position && fragmentToChildFragmentMessage.type == 2){
            redoQuestion();
        }
    }

    /**
     * 重做
     */
    private void redoQuestion() {
        // Redo does nothing on an unanswered question; it clears the answer and both flags so
        // submitQuestion accepts a new tap.
        if(!child.isSubmit()) return;
        child.getUserAnswer().setAnswer("");
        child.setRight(false);
        child.setSubmit(false);
        initAnswerTypeBg();
        changeAdapter();
    }

    private void changeAdapter(){
        // The adapter gets the current answer and submitted state before the redraw, so the option
        // cells reflect the change.
        if(optionAdapter != null){
            optionAdapter.setUserAnswer(child.getUserAnswer());
            optionAdapter.setSubmit(child.isSubmit());
            optionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
