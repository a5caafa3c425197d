/*
 * A page in a ViewPager that asks the child to write one English word letter by letter, showing
 * the word, its picture and a row of letter slots. Strokes from the write pad go to handwriting
 * recognition, and a recognised string that contains the expected letter of an unfilled slot fills
 * that slot. The question entity `child` is the shared state: it holds the expected letters, the
 * user's letters, the submit and right flags and the saved strokes. The adapter, the answer mark
 * and the parent all read from it. The page talks to its parent only through EventBus: it takes
 * submit (type 1) and redo (type 2) messages addressed to its parentPosition and position, and
 * posts type 3 when a letter is filled and type 2 after a submit. It must be created through
 * getInstance, since nothing else sets its fields.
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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.adapter.ChildEnWordWriteAdapter;
import com.alvonor.yctlw.entity.ChildEnWordWriteEntity;
import com.alvonor.yctlw.model.evenbus.ChildEn.ChildFragmentToFragmentMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.utils.HandwrittenHelper;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.views.SignaturePad.ChildEnWritePad;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view fields are assigned and cleared by the generated binding class, so they are null before
 * onCreateView binds them and after onDestroyView unbinds them.
 */
public class ChildEnglishWordWriteChildFragment extends BaseFragment {

    ImageView wordImageView;
    TextView wordTv;
    RecyclerView wordRecyclerView;
    ImageView answerTypeIv;
    ChildEnWritePad wordWritePad;
    Button tipBt;
    Unbinder unbinder;

    /**
     * Together with position, this identifies the page in EventBus messages, both for filtering
     * incoming ones and for addressing outgoing ones.
     */
    private int parentPosition;

    //课次Id
    private String cId;

    //学生Id
    private String uId;

    //本Fragment在Activity viewpage中的位置
    private int position;

    //题目数据
    private ChildEnWordWriteEntity child;

    /**
     * Created in initData, so it stays null on a page that built no content; changeWordAdapter
     * checks for that.
     */
    private ChildEnWordWriteAdapter writeAdapter;

    //手写识别工具
    private HandwrittenHelper handwrittenHelper;

    //是否提示
    private boolean isTip;
    //计时器
    private CountDownTimer countDownTimer;

    /**
     * The values are set straight on the new instance, not through an arguments Bundle, so they
     * exist only on this object.
     */
    public static ChildEnglishWordWriteChildFragment getInstance(int parentPosition,
                                                                 String cId, String uId, int position, ChildEnWordWriteEntity child) {
        ChildEnglishWordWriteChildFragment paragraphFull = new ChildEnglishWordWriteChildFragment();
        paragraphFull.parentPosition = parentPosition;
        paragraphFull.cId = cId;
        paragraphFull.uId = uId;
        paragraphFull.position = position;
        paragraphFull.child = child;
        return paragraphFull;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_en_word_write_child, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (child == null)
            return view;

        // Registration happens only when content is built, and onDestroyView unregisters under the
        // same child != null condition, keeping the two calls paired.
        EventBus.getDefault().register(this);

        unbinder = ButterKnife.bind(this, view);
        // Only one letter is filled per recognition result. Example: answers [c,a,t], user answers
        // [c,"",""] and result strings ["ka"]: at i=1 the slot is empty and "ka" contains "a", so
        // "a" is filled, a type 3 message is posted and the method returns. The loop runs over the
        // user answer list but indexes the answer list, so both lists must have the same length.
        handwrittenHelper = new HandwrittenHelper(new HandwrittenHelper.ResultListener() {
            @Override
            public void onSuccess(List<String> results) {
                if (results != null) {
                    for (String s : results) {
                        for (int i = 0; i < child.getUserAnswers().size(); i++) {
                            //为空，说明该位没填过
                            if (TextUtils.isEmpty(child.getUserAnswers().get(i).getAnswer())) {
                                //如果识别结果含有对应字母，那么填写
                                if (s.contains(child.getAnswers().get(i))) {
                                    //填写该位答案
                                    child.getUserAnswers().get(i).setAnswer(child.getAnswers().get(i));
                                    //更新单词填答
                                    changeWordAdapter();
                                    //通知Activity更新对应视图
                                    ChildFragmentToFragmentMessage info = new ChildFragmentToFragmentMessage(parentPosition, position, 3);
                                    info.letter = child.getAnswers().get(i);
                                    EventBus.getDefault().post(info);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
        handwrittenHelper.setMulti(0);
        // Strokes handed over when the pad clears are saved on the question so writePadChange can
        // redraw them later, and are then sent for recognition.
        wordWritePad.setOnSignedListener(new ChildEnWritePad.OnSignedListener() {
            @Override
            public void onClear(List<Short> strokes) {
                child.setStrokes(strokes);
                handwrittenHelper.getWordResult(strokes, 1);
            }

            @Override
            public void onSigned() {

            }
        });
        wordWritePad.setTipText(getString(R.string.child_en_write_word_tip));
        wordWritePad.setAutoClear(true);

        initData();

        return view;
    }


    /**
     * Must run after binding, since it fills the bound views. It gives the adapter the question's
     * lists and submit flag, and changeWordAdapter later pushes the new flag and redraws.
     */
    private void initData() {
        wordTv.setText(child.getWord());

        //设置RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        wordRecyclerView.setLayoutManager(linearLayoutManager);
        writeAdapter = new ChildEnWordWriteAdapter(R.layout.child_en_word_write_adapter, child.getUserAnswers(), child.getAnswers(), child.isSubmit());
        wordRecyclerView.setAdapter(writeAdapter);

        Glide.with(getContext()).load(child.getWordImageUrl()).into(wordImageView);
        initAnswerTypeBg();

    }

    /**
     * Handles three display states. Submitted: show the right or wrong mark and the word.
     * Unsubmitted with model type 0: show the word and hide the tip button. Any other model type:
     * hide the word (INVISIBLE, so it keeps its space) and offer the tip button. It is called
     * again after submit and redo.
     */
    private void initAnswerTypeBg() {
        //如果已提交答案
        if (child.isSubmit()) {
            answerTypeIv.setVisibility(View.VISIBLE);
            if (child.isRight()) {
                answerTypeIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                answerTypeIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            wordTv.setVisibility(View.VISIBLE);

        } else {
            //未提交
            answerTypeIv.setVisibility(View.GONE);
            if (child.getModelType() == 0) {
                wordTv.setVisibility(View.VISIBLE);
                tipBt.setVisibility(View.GONE);
            } else {
                wordTv.setVisibility(View.INVISIBLE);
                tipBt.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * Returns early so a second submit message sends no second request.
     */
    private void submitQuestion() {
        if (child.isSubmit()) {
            return;
        }

        child.setSubmit(true);

        //判断填答是否正确
        boolean isRight = true;
        // Correct only if every position matches. Example: answers [c,a,t] and user answers
        // [c,a,""]: at i=2 "t".equals("") is false, so isRight becomes false and the score is 0.
        // equals is called on the expected letter, so a null user answer counts as wrong.
        for (int i = 0; i < child.getAnswers().size(); i++) {
            if (!child.getAnswers().get(i).equals(child.getUserAnswers().get(i).getAnswer())) {
                isRight = false;
                break;
            }
        }

        child.setRight(isRight);

        if (child.isRight()) {
            child.setScore(0.5d);
        } else {
            child.setScore(0d);
        }

        //提交答题数据 题目Id-得分
        OkhttpUtil.submitOneQuestion(child.getQuestionId() + "-" + child.getScore(), ChildEnglishActivity.addType);

        initAnswerTypeBg();
        changeWordAdapter();

        //告知Activity本Fragment的提交结果
        EventBus.getDefault().post(ChildFragmentToFragmentMessage.getInstance(parentPosition, position, 2));
    }

    /**
     * Delivered on the main thread because both handlers change views. Every registered page
     * receives every message, so the check on both positions keeps the others out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fragmentToFragmentChildEventBus(FragmentToChildFragmentMessage message) {
        if (message.parentPosition == parentPosition && message.position == position) {
            if (message.type == 2) {
                redoQuestion();
            } else if (message.type == 1) {
                submitQuestion();
            }
        }
    }

    /**
     * Only slots marked as fill slots are cleared, so letters that come with the question stay.
     * Clearing the saved strokes stops writePadChange from drawing the old writing back.
     */
    private void redoQuestion() {
        for (int i = 0; i < child.getAnswers().size(); i++) {
            if (child.getUserAnswers().get(i).isFill()) {
                child.getUserAnswers().get(i).setAnswer("");
            }
        }
        child.setRight(false);
        child.setSubmit(false);
        child.setStrokes(null);
        wordWritePad.clear();
        initAnswerTypeBg();
        changeWordAdapter();
    }

    //更新单词填答视图
    private void changeWordAdapter() {
        if (writeAdapter != null) {
            writeAdapter.setSubmit(child.isSubmit());
            writeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancelling the timer keeps onFinish from running after unbind has set wordTv and
     * wordWritePad to null. Resetting isTip lets the next tip tap start again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered and bound nothing.
        if (child == null)
            return;
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            isTip = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pad loses its drawing when the view is rebuilt, so the saved strokes are drawn again
        // on resume.
        writePadChange();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can be called before the view exists, which is why writePadChange checks wordWritePad
        // for null.
        writePadChange();
    }

    private void writePadChange() {
        if (wordWritePad == null || child == null || child.getStrokes() == null) {
            return;
        }
        //等待布局完成后再恢复笔顺
        wordWritePad.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wordWritePad.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                wordWritePad.initData(child.getStrokes());
            }
        });
    }

    public void onViewClicked() {
        // isTip blocks new taps during the 2000 ms window, so the timer is not restarted while it
        // runs.
        if (!isTip) {
            isTip = true;

            // Built on the first tap and reused after that. The tick interval equals the total
            // time, so only onFinish does work.
            if (countDownTimer == null) {
                //初始化计时器
                countDownTimer = new CountDownTimer(2000, 2000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        isTip = false;
                        wordTv.setVisibility(child.isSubmit() ? View.VISIBLE : View.INVISIBLE);
                        wordWritePad.setCanWrite(true);
                        wordWritePad.setTipText(getString(R.string.child_en_write_word_tip));
                        wordWritePad.invalidate();
                    }
                };
            }

            // The word is shown for 2000 ms while writing is disabled. onFinish then hides the
            // word again unless the question is submitted, and re-enables the pad.
            wordWritePad.setTipText(getString(R.string.tiping_no_write));
            wordWritePad.clear();
            wordWritePad.setCanWrite(false);
            wordTv.setVisibility(View.VISIBLE);
            countDownTimer.start();

        }
    }
}
