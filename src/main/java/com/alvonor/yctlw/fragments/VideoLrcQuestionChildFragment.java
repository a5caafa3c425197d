/*
 * Shows one multiple-choice question from a pager and grades taps on its options. The Child object
 * handed in by newInstance holds both the question and the user's result, so the title, the option
 * adapter, the state icon and the redo button all read from it. A wrong tap spends one of two
 * chances and shows a dialog. A right tap, or the second wrong one, records the answer in Child,
 * submits it over the network, redraws the state and posts an EventBus message. Redo clears Child
 * and restores the chances.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.VideoLrcQuestionOptionAdapter;
import com.alvonor.yctlw.entity.VideoLrcQuestionEntity;
import com.alvonor.yctlw.model.evenbus.ChildEn.ChildFragmentToFragmentMessage;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.views.MessageDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 歌词问答选择题
 */
public class VideoLrcQuestionChildFragment extends Fragment {
    @BindView(R.id.question_title_tv)
    TextView questionTitleTv;
    @BindView(R.id.question_redo_bt)
    Button questionRedoBt;
    @BindView(R.id.question_recycler_view)
    RecyclerView questionRecyclerView;
    @BindView(R.id.question_state_iv)
    ImageView questionStateIv;
    Unbinder unbinder;
    private VideoLrcQuestionEntity.Child child;
    private int pagerPosition;//viewpager里的position
    private VideoLrcQuestionOptionAdapter adapter;
    private int errorNum;//答错机会 初始值为2次
    private MessageDialog errorMessageDialog;
    private String pId;///第几幕
    private String qId;//第几题
    private int count;///共几题

    public static VideoLrcQuestionChildFragment newInstance(VideoLrcQuestionEntity.Child child,
                                                            int pagerPosition, String pId, String
                                                                    qId, int count) {
        VideoLrcQuestionChildFragment fragment = new VideoLrcQuestionChildFragment();
        // Stored straight into fields rather than into arguments, so Child is the same object the
        // caller holds, and changes made here are visible to it.
        fragment.child = child;
        fragment.pagerPosition = pagerPosition;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.count = count;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_lrc_question_child, container, false);
        // A page the system recreates has none of newInstance's fields, so it builds no content.
        if (child == null)
            return view;
        unbinder = ButterKnife.bind(this, view);
        // Every new view starts with two chances, even if this page was shown before.
        initErrorNum();
        SpannableString spannableString;
        //0202 不添加小喇叭图标
        if (("0202").equals(pId+qId))
            spannableString = new SpannableString((pagerPosition + 1) + "/" + count + "：" + child.getTitle().replaceAll("<u>", "").replaceAll("</u>", ""));
        else {
            // For pagerPosition 0, count 5 and title "a<u>b</u>", this gives "1/5：ab  ", and the
            // two trailing spaces are then covered by the horn image.
            spannableString = new SpannableString((pagerPosition + 1) + "/" + count + "：" + child.getTitle().replaceAll("<u>", "").replaceAll("</u>", "") + "  ");
            spannableString.setSpan(new ImageSpan(ContextCompat.getDrawable(getContext(), R.drawable.main_color_horn3)), spannableString.length() - 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.S21B0FE));
        // Size and colour cover the counter up to and including the first full-width colon. That
        // colon is always the one added in the prefix, for example "1/5：" in the case above.
        spannableString.setSpan(relativeSizeSpan, 0, spannableString.toString().indexOf("：") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.toString().indexOf("：") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionTitleTv.setText(spannableString);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());

        adapter = new VideoLrcQuestionOptionAdapter(R.layout.fragment_video_lrc_question_adapter_item, child.getOptions(), child);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            boolean b = checkAnswer(position);
            // With errorNum at 2, the first wrong tap drops it to 1, shows "还有1次机会" and returns
            // without recording anything. The second wrong tap finds 1 and falls through to record
            // the wrong answer.
            if (!b) {
                //如果答错了，开始答错机会
                if (errorNum == 1) {
                    //直接显示结果
                } else {
                    errorNum--;
                    initErrorMessageDialog("答错了,还有" + errorNum + "次机会");
                    return;
                }
            }
            child.setUserAnswer(position);
            child.setSubmit(true);
            child.setRight(b);
            // Only a right answer sets a score; a wrong one keeps whatever score Child already
            // holds, which is 0 after a redo.
            if (b)
                child.setScore(2);
            adapter.setChild(child);
            //提交用户答案
            OkhttpUtil.submitOneQuestion(child.getQuestionId() + "-" + child.getScore(), 1);
            initAnswerBg();
            // Posted only after an answer is recorded, and it carries this page's pagerPosition.
            EventBus.getDefault().post(ChildFragmentToFragmentMessage.getInstance(0, pagerPosition, 1));
        });
        questionRecyclerView.setLayoutManager(manager);
        questionRecyclerView.setAdapter(adapter);
        initAnswerBg();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Throws if the bindings were already cleared. A recreated page was never bound.
        if (unbinder != null)
            unbinder.unbind();
    }

    /**
     * Bound to both views by the generated binding. A title tap posts an EventBus message only for
     * the question whose pId and qId join to "0102". Redo clears the stored answer (userAnswer
     * -1), hides the icon and the button, and gives back both chances.
     */
    @OnClick({R.id.question_title_tv, R.id.question_redo_bt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.question_title_tv:
                if (("0102").equals(pId + qId))
                    EventBus.getDefault().post(ChildFragmentToFragmentMessage.getInstance(0, pagerPosition, 3));
                break;
            case R.id.question_redo_bt:
                child.setScore(0);
                child.setRight(false);
                child.setSubmit(false);
                child.setUserAnswer(-1);
                adapter.setChild(child);
                initAnswerBg();
                initErrorNum();
                break;
        }
    }

    ///检查用户选项是否正确
    private boolean checkAnswer(int index) {
        // Right only when the tapped option's position equals the answer index stored in Child.
        return child.getAnswer() == index;
    }

    private void initErrorNum() {
        errorNum = 2;
    }

    /**
     * The dialog is built once and reused; later calls only show it again and pass in the new
     * message.
     */
    private void initErrorMessageDialog(String message) {
        if (null == errorMessageDialog) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.TOP);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onCancelClick(int i) {

                }

                @Override
                public void onSureClick() {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(message);
    }

    /**
     * Reads only Child's flags. Once an answer is submitted, the icon shows right or wrong and the
     * redo button appears; otherwise both are hidden.
     */
    private void initAnswerBg() {
        if (child.isSubmit()) {
            //已答题
            questionStateIv.setVisibility(View.VISIBLE);
            if (child.isRight()) {
                //对
                questionStateIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                questionStateIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            questionRedoBt.setVisibility(View.VISIBLE);
        } else {
            questionStateIv.setVisibility(View.GONE);
            questionRedoBt.setVisibility(View.GONE);
        }
    }
}
