/*
 * Shows one multiple-choice question inside a video exercise: onCreateView strips bracketed
 * segments out of the question title, fills a ListView of options through
 * VideoChoiceChildOptionAdapter, and restores any earlier answer and submitted state from the
 * shared QuestionUtils object. A tap on an option checks it against the first stored answer key,
 * and a wrong tap costs one of two chances; the second wrong tap, or any right one, submits.
 * Submission writes the answer, right flag and score back into QuestionUtils, uploads the score
 * when type is 0, posts a VideoQuestionMessage on EventBus and sends a REMOVE_CHECK_ANSWER
 * broadcast. The redo button or a matching REDO broadcast resets the question through redo().
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.VideoChoiceChildOptionAdapter;
import com.alvonor.yctlw.model.evenbus.GrammarVideo.VideoQuestionMessage;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoChoiceChildFragment extends BaseFragment {
    TextView videoChoiceTitleTv;
    ListView videoChoiceListView;
    ImageView videoChoiceStateIv;
    Button redoBt;
    Button videoChoiceChildTitleIndexTv;
    private QuestionUtils questionUtil;
    private int model;
    private VideoChoiceChildOptionAdapter adapter;
    private int pagePosition;
    private int myAnswer;
    private boolean submit;
    Unbinder unbinder;
    /**
     * Chooses which slot set of QuestionUtils the get/set helpers below use: the ones ending in 2
     * when true, the first set otherwise.
     */
    private boolean isTest;
    private String mId;
    private String[] lIds;
    private int countNum;
    private String pId;
    private String qId;
    /**
     * Text found inside each bracket pair of the title, in order of appearance.
     */
    private List<String> titleTimes = new ArrayList<>();
    private boolean isTimeTitle;
    private int type;
    private String uId;
    /**
     * Wrong taps allowed before a wrong choice is submitted anyway; redo() sets it back to 2.
     */
    private int chanceNum = 2;
    private MessageDialog errorMessageDialog;
    /**
     * Result of the latest comparison of the stored answer with the key; it is sent with both the
     * EventBus post and the broadcast.
     */
    private boolean isSure;
    private int addType;
    private int sType;

    public VideoChoiceChildFragment() {
    }

    /**
     * The arguments are assigned to fields on the new instance directly, not through an arguments
     * Bundle.
     */
    public static VideoChoiceChildFragment getInstance(int model, int countNum, int pagePosition, int type, String uId, String pId, String qId, QuestionUtils questionUtil, String mId, String[] lIds, int sType, int addType) {
        VideoChoiceChildFragment videoChoiceFragment = new VideoChoiceChildFragment();
        videoChoiceFragment.pagePosition = pagePosition;
        videoChoiceFragment.model = model;
        videoChoiceFragment.type = type;
        videoChoiceFragment.questionUtil = questionUtil;
        videoChoiceFragment.lIds = lIds;
        videoChoiceFragment.sType = sType;
        videoChoiceFragment.mId = mId;
        videoChoiceFragment.uId = uId;
        videoChoiceFragment.addType = addType;
        videoChoiceFragment.countNum = countNum;
        videoChoiceFragment.pId = pId;
        videoChoiceFragment.qId = qId;
        return videoChoiceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_choice_child_fragment, container, false);
        // Registering before the null check keeps onDestroyView's unconditional unregister matched
        // even when the early return below is taken.
        registerMyReceiver();
        // Without question data only the bare layout is returned and no views are bound.
        if (questionUtil == null) {
            return view;
        }
        unbinder = ButterKnife.bind(this, view);
        String title = this.questionUtil.getTitle();
        // Splitting on "]" and then on "[" keeps the outside text and collects the inside text,
        // e.g. "abc[12]def" becomes the title "abcdef" with "12" added to titleTimes.
        if (title != null && title.contains("[") && title.contains("]")) {
            String[] split = title.split("]");
            title = "";
            for (String s : split) {
                if (s.contains("[")) {
                    String[] split1 = s.split("\\[");
                    titleTimes.add(split1[1]);
                    title += split1[0];
                } else {
                    title += s;
                }
            }
            // The title colour depends on whether any bracketed text was collected.
            if (titleTimes.size() == 0) {
                isTimeTitle = false;
                videoChoiceTitleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            } else {
                isTimeTitle = true;
                videoChoiceTitleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
            }
        } else {
            videoChoiceTitleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
        }
        // The answer and submitted flag are restored before the adapter is built, so a recreated
        // page that was already submitted shows its result icon and redo button again.
        initData();
        if (submit) {
            checkAnswer();
        }
        // Only the first entry of the answer list and of the times list is passed to the adapter.
        adapter = new VideoChoiceChildOptionAdapter(getContext(), questionUtil.getOption(), myAnswer, this.questionUtil.getAnswer().get(0), submit, this.questionUtil.getTimes().get(0));
        videoChoiceListView.setAdapter(adapter);
        videoChoiceTitleTv.setText(title);
        videoChoiceListView.setOnItemClickListener((parent, view1, position, id) -> {
            if (!submit) {
                // With chanceNum at 2, the first wrong tap drops it to 1, shows the dialog with
                // the remaining count and returns; a second wrong tap finds 1 and falls through,
                // submitting the wrong answer.
                if (!checkAnswer(position)) {
                    if (chanceNum != 1) {
                        --chanceNum;
                        initErrorMessageDialog("答错了,还有" + chanceNum + "次机会");
                        return;
                    }
                }
                // The answer must be stored before initScore, which re-reads it from
                // QuestionUtils, and initScore must run before the post and broadcast because it
                // sets isSure.
                submit = true;
                myAnswer = position;
                setQuestionMyAnswer(myAnswer);
                adapter.initData(myAnswer, submit);
                setQuestionSubmit(submit);
                initScore();
                EventBus.getDefault().post(VideoQuestionMessage.getInstance(isSure, model, pagePosition));
                sendRedoOrSureBroadcast(submit, isSure);
            }
        });
        // Shows a one-based counter, e.g. pagePosition 0 with countNum 5 gives "1/5".
        videoChoiceChildTitleIndexTv.setText((pagePosition + 1) + "/" + this.countNum);
        return view;
    }

    /**
     * The dialog is built once, with the cancel button hidden and outside touches not dismissing
     * it, and is then reused. Its listener callbacks are empty, so it only informs. The message is
     * set after show().
     */
    private void initErrorMessageDialog(String message) {
        if (null == this.errorMessageDialog) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.TOP);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            this.errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {

                }

                @Override
                public void onCancelClick(int position) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(message);
    }


    private void initData() {
        myAnswer = getQuestionMyAnswer();
        submit = getSubmit();
    }

    /**
     * Looks up the tapped row in Utils.get26Letter() and compares that entry, ignoring case, with
     * the trimmed first answer; a position of -1 is looked up at index 26 instead.
     */
    private boolean checkAnswer(int position) {
        if (position == -1) {
            position = 26;
        }
        return Utils.get26Letter()[position].equalsIgnoreCase(this.questionUtil.getAnswer().get(0).trim());
    }

    /**
     * Makes the same comparison on the answer stored in QuestionUtils, sets isSure, picks the
     * right or wrong icon, then lets submitBg decide whether the icon and redo button are visible.
     */
    private void checkAnswer() {
        if (getQuestionMyAnswer() == -1) {
            isSure = Utils.get26Letter()[26].equalsIgnoreCase(this.questionUtil.getAnswer().get(0).trim());
        } else {
            isSure = Utils.get26Letter()[getQuestionMyAnswer()].equalsIgnoreCase(this.questionUtil.getAnswer().get(0).trim());
        }
        if (isSure) {
            videoChoiceStateIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        } else {
            videoChoiceStateIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
        }
        submitBg();
    }

    private void submitBg() {
        if (submit) {
            videoChoiceStateIv.setVisibility(View.VISIBLE);
            redoBt.setVisibility(View.VISIBLE);
        } else {
            videoChoiceStateIv.setVisibility(View.GONE);
            redoBt.setVisibility(View.GONE);
        }
    }

    /**
     * For type 0 the score is 2 or 0 and is uploaded as "qid-score"; the score is a double, so a
     * correct answer sends the question id followed by "-2.0".
     */
    private void initScore() {
        checkAnswer();
        setQuestionRight(isSure);
        if (type == 0) {
            if (isSure) {
                setQuestionScore(2);
            } else {
                setQuestionScore(0);
            }
            if (type == 0) {
                OkhttpUtil.submitOneQuestion(questionUtil.getQid() + "-" + (getQuestionScore()), addType);
            }
        }
    }

    /**
     * Each get/set helper pair routes a read or write to the first or second slot set of
     * QuestionUtils according to isTest.
     */
    private void setQuestionSubmit(boolean submit) {
        if (isTest) {
            this.questionUtil.setSubmit2(submit);
        } else {
            this.questionUtil.setSubmit(submit);
        }
    }

    private void setQuestionRight(boolean right) {
        if (isTest) {
            this.questionUtil.setRight2(right);
        } else {
            this.questionUtil.setRight1(right);
        }
    }

    private boolean getQuestionRight() {
        if (isTest) {
            return this.questionUtil.isRight2();
        } else {
            return this.questionUtil.isRight1();
        }
    }

    private boolean getSubmit() {
        if (isTest) {
            return this.questionUtil.isSubmit2();
        } else {
            return this.questionUtil.isSubmit();
        }
    }

    private void setQuestionScore(double score) {
        if (isTest) {
            this.questionUtil.setScore2(score);
        } else {
            this.questionUtil.setScore1(score);
        }
    }

    private double getQuestionScore() {
        if (isTest) {
            return this.questionUtil.getScore2();
        } else {
            return this.questionUtil.getScore1();
        }
    }

    private void setQuestionMyAnswer(int myAnswer) {
        if (isTest) {
            this.questionUtil.setMyAnswer2(myAnswer);
        } else {
            this.questionUtil.setMyAnswer(myAnswer);
        }
    }

    private int getQuestionMyAnswer() {
        int myAnswer;
        if (isTest) {
            myAnswer = this.questionUtil.getMyAnswer2();
        } else {
            myAnswer = this.questionUtil.getMyAnswer();
        }
        return myAnswer;
    }

    /**
     * Returns the second entry of lIds when isTest, the first otherwise.
     */
    private String getLId() {
        if (isTest) {
            return lIds[1];
        } else {
            return lIds[0];
        }
    }

    /**
     * The unbind runs only if onCreateView got past the null check, but the receiver is always
     * unregistered because it is always registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        getContext().unregisterReceiver(myReceiver);
    }

    /**
     * Called by the generated binding class when the redo button is clicked.
     */
    public void onViewClicked(View view) {
        if (view.getId() == R.id.video_choice_child_redo_bt) {
            redo();
        }
    }

    /**
     * Sets the local and stored answer to -1, clears the submitted flag, restores two chances,
     * refreshes the adapter and hides the icon and redo button. The score and right flag in
     * QuestionUtils keep their values.
     */
    private void redo() {
        chanceNum = 2;
        submit = false;
        myAnswer = -1;
        setQuestionMyAnswer(myAnswer);
        adapter.initData(myAnswer, submit);
        setQuestionSubmit(submit);
        submitBg();
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.fragments.VideoChoiceFragment.REDO");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Calls redo() only for a REDO broadcast aimed at this exact question: the same page position,
     * type, pId and qId, already submitted, and either not in test mode or addType 5. Missing int
     * extras default to 0.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.fragments.VideoChoiceFragment.REDO")) {
                int position = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (position == pagePosition &&
                        type == VideoChoiceChildFragment.this.type &&
                        VideoChoiceChildFragment.this.pId != null &&
                        VideoChoiceChildFragment.this.pId.equals(pId) &&
                        VideoChoiceChildFragment.this.qId.equals(qId) && submit &&
                        (!VideoChoiceChildFragment.this.isTest || addType == 5)
                        ) {
                    redo();
                }
            }
        }
    };
    /**
     * Tells other receivers the outcome after a submission. The page index goes under the key
     * "position", while the REDO receiver reads "pagePosition".
     */
    private void sendRedoOrSureBroadcast(boolean submit, boolean isSure) {
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("position", pagePosition);
        intent.putExtra("isSubmit", submit);
        intent.putExtra("isRight", isSure);
        getContext().sendBroadcast(intent);
    }
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.VideoChoiceChildFragment.REMOVE_CHECK_ANSWER";

}
