/*
 * Shows one spelling question: a word image, the word text and a horizontal row of letter blanks
 * that the learner fills one at a time. A parent fragment drives the page through EventBus
 * messages matched on parentPosition and position: type 2 redoes, type 1 submits, and type 6 fills
 * the current blank with its correct letter. The page reports back with type 3 when a letter is
 * entered and type 2 when it is submitted. The entity child holds the shared state (user answers,
 * cursor index, submitted and right flags); letterIndex mirrors its cursor, and changeWordAdapter
 * pushes both into the adapter. Pages must come from getInstance, because onCreateView builds
 * nothing without child.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.adapter.ChildEnWordEvaluationAdapter;
import com.alvonor.yctlw.entity.ChildEnWordEvaluationEntity;
import com.alvonor.yctlw.model.evenbus.ChildEn.ChildFragmentToFragmentMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.utils.OkhttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//子单词评测

public class ChildEnglishWordEvaluationChildFragment extends BaseFragment {
    Unbinder unbinder;
    ImageView wordImageView;
    TextView wordTv;
    RecyclerView wordRecyclerView;
    ImageView answerTypeIv;
    Button wordTipBt;
    private View view;
    private ChildEnWordEvaluationAdapter wordAdapter;
    private int position;
    private int parentPosition;//爹
    private String cId;
    private String uId;
    private int letterIndex;//标记当前的下标
    private ChildEnWordEvaluationEntity child;
    private boolean isTip;
    private CountDownTimer countDownTimer;


    /**
     * Sets fields directly instead of using arguments, so the values live only in this instance;
     * parentPosition and position together identify this page in bus messages.
     */
    public static ChildEnglishWordEvaluationChildFragment getInstance(int parentPosition, String cId, String uId, int position, ChildEnWordEvaluationEntity child) {
        ChildEnglishWordEvaluationChildFragment fragment = new ChildEnglishWordEvaluationChildFragment();
        fragment.parentPosition = parentPosition;//爹的position
        fragment.cId = cId;
        fragment.uId = uId;
        fragment.position = position;//自己的position
        fragment.child = child;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_child_en_word_evaluation_child, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (child == null)
            return view;
        unbinder = ButterKnife.bind(this, view);
        // This registration is paired with the unregister in onDestroyView, which uses the same
        // child null check.
        EventBus.getDefault().register(this);
        initData();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        wordTv.setText(child.getWord());
        // The cursor resumes where the entity last left it, so a rebuilt view keeps its selected
        // blank.
        letterIndex = child.getAnswerIndex();
        LinearLayoutManager mManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        wordRecyclerView.setLayoutManager(mManager);

        // The adapter is kept across view rebuilds of the same instance; only the RecyclerView it
        // is attached to changes.
        if (wordAdapter == null) {
            wordAdapter = new ChildEnWordEvaluationAdapter(R.layout.child_en_letter_adapter, child.getUserAnswers(), letterIndex, child.isSubmit(), child.getAnswers());
            wordAdapter.setOnItemClickListener((adapter, view, position) -> {
                // Only blanks marked as fill can be selected, so tapping a given letter does
                // nothing.
                if (!wordAdapter.getData().get(position).isFill())
                    return;
                letterIndex = position;
                child.setAnswerIndex(letterIndex);
                changeWordAdapter();
            });
        }

        wordRecyclerView.setAdapter(wordAdapter);
        //加载图片
        Glide.with(getContext()).load(child.getWordImageUrl()).into(wordImageView);

        initAnswerTypeBg();

    }

    /**
     * 发消息给父fragment
     */

    private void eventBusLetter(String letter) {
        // Type 3 tells the parent a letter was entered on this page; the letter travels in the
        // message's letter field.
        ChildFragmentToFragmentMessage message = ChildFragmentToFragmentMessage.getInstance(parentPosition, position, 3);
        message.letter = letter;
        EventBus.getDefault().post(message);
    }

    /**
     * 初始化背景
     */
    private void initAnswerTypeBg() {
        // A submitted question shows the right or wrong mark and the word. Otherwise questionModel
        // picks the layout: 1 hides both the word and the tip button, 2 hides the word but offers
        // the tip button, and any other value shows the word with no tip.
        if (child.isSubmit()) {
            answerTypeIv.setVisibility(View.VISIBLE);

            if (child.isRight()) {
                answerTypeIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                answerTypeIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            wordTv.setVisibility(View.VISIBLE);
        } else {
            if (child.getQuestionModel() == 1) {//纯听写
                wordTv.setVisibility(View.INVISIBLE);
                wordTipBt.setVisibility(View.GONE);
            } else if (child.getQuestionModel() == 2) {//听写加填空
                wordTv.setVisibility(View.INVISIBLE);
                wordTipBt.setVisibility(View.VISIBLE);
            } else {
                wordTv.setVisibility(View.VISIBLE);
                wordTipBt.setVisibility(View.GONE);
            }
            answerTypeIv.setVisibility(View.GONE);
        }
    }

    /**
     * 给每个空填答案
     *
     * @param letter 字母
     */
    private void setUserAnswer(String letter) {
        if (child.isSubmit())
            return;

        // Writes at the cursor, notifies the parent, refreshes, then advances. Example: with the
        // cursor on 1, index 2 already holding text and index 3 empty, entering a letter fills 1,
        // nextFill(2) skips 2, and the cursor lands on 3.
        child.getUserAnswers().get(letterIndex).setUserAnswer(letter);

        eventBusLetter(letter);

        changeWordAdapter();

        nextFill(letterIndex + 1);
    }

    /**
     * 自动填充下一个空
     *
     * @param position 开始查找的下标
     */
    private void nextFill(int position) {

        // Stops at the end without wrapping; if every later blank has text, the cursor stays on
        // the one just written.
        if (position == child.getAnswers().size())
            return;


        if (TextUtils.isEmpty(child.getUserAnswers().get(position).getUserAnswer())) {
            letterIndex = position;
            child.setAnswerIndex(letterIndex);
            changeWordAdapter();
        } else {
            nextFill(position + 1);
        }
    }


    /**
     * 子fragment提交当前题目
     */
    private void submitQuestion() {

        // A second submit is ignored, so the score goes to the server once per attempt;
        // redoQuestion clears the flag to allow another.
        if (child.isSubmit())
            return;

        //设置为题目已经上传提交
        child.setSubmit(true);

        boolean isRight = true;

        // The answer is right only if every position equals its answer exactly (String.equals, so
        // case counts); any empty blank makes it wrong, and an empty answer list leaves it right.
        for (int i = 0; i < child.getAnswers().size(); i++) {
            if (!child.getAnswers().get(i).equals(child.getUserAnswers().get(i).getUserAnswer())) {
                isRight = false;
                break;
            }
        }

        child.setRight(isRight);


        if (child.isRight()) {
            child.setScore(0.5);//分数
        } else {
            child.setScore(0);
        }
        // The server receives the question id, a dash, then the score: 0.5 when right, 0 when
        // wrong.
        String commitData = child.getQuestionId() + "-" + child.getScore();

        OkhttpUtil.submitOneQuestion(commitData, ChildEnglishActivity.addType);

        initAnswerTypeBg();

        changeWordAdapter();

        // Type 2 tells the parent this page was submitted, after the page already shows its
        // result.
        EventBus.getDefault().post(ChildFragmentToFragmentMessage.getInstance(parentPosition, position, 2));
        //发送消息给fragment
    }

    /**
     * 接受fragment分发的消息
     *
     * @param fragmentToChildFragmentMessage 父fragment发来的消息
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fragmentToFragmentChildEventBus(FragmentToChildFragmentMessage fragmentToChildFragmentMessage) {
        // Every page receives every bus message, so both positions must match before acting.
        if (fragmentToChildFragmentMessage.parentPosition != parentPosition)
            return;
        if (fragmentToChildFragmentMessage.position != position)
            return;
        if (fragmentToChildFragmentMessage.type == 2) {//重做
            redoQuestion();
        } else if (fragmentToChildFragmentMessage.type == 1) {//提交
            submitQuestion();
        } else if (fragmentToChildFragmentMessage.type == 6) {//填入当前空的正确字母
            // The correct letter goes through the same path as user input, so it also advances the
            // cursor and is ignored once the question is submitted.
            setUserAnswer(child.getAnswers().get(letterIndex));
        }
    }

    /**
     * 重做当前单词评测题
     */
    private void redoQuestion() {
        // Only fill blanks are cleared and given letters keep their text; the cursor returns to
        // the entity's first fillable index.
        letterIndex = child.getFillStart();
        for (int i = 0; i < child.getAnswers().size(); i++) {
            if (child.getUserAnswers().get(i).isFill()) {
                child.getUserAnswers().get(i).setUserAnswer("");
            }
        }

        child.setRight(false);
        child.setSubmit(false);
        child.setAnswerIndex(letterIndex);

        initAnswerTypeBg();
        changeWordAdapter();
    }


    /**
     * 改变数据
     */
    private void changeWordAdapter() {
        // Skips the refresh when initData has not yet created the adapter; the entity still holds
        // the change for later.
        if (wordAdapter != null) {
            wordAdapter.setPosition(letterIndex);
            wordAdapter.setSubmit(child.isSubmit());
            wordAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered and bound nothing.
        if (child == null)
            return;
        EventBus.getDefault().unregister(this);
        // Cancelling stops onFinish from touching wordTv after unbind clears it; resetting isTip
        // lets the tip work again in a new view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            isTip = false;
        }
        unbinder.unbind();
    }

    public void onViewClicked() {
        // isTip blocks repeat taps while the word is showing; the one timer is created once and
        // reused on later taps.
        if (!isTip) {
            isTip = true;

            if (countDownTimer == null) {
                // The tick interval equals the 2000 ms total, so only onFinish matters; it hides
                // the word again unless the question was submitted in the meantime.
                countDownTimer = new CountDownTimer(2000, 2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        isTip = false;
                        if (!child.isSubmit())
                            wordTv.setVisibility(View.INVISIBLE);
                    }
                };
            }

            wordTv.setVisibility(View.VISIBLE);

            countDownTimer.start();

        }
    }
}
