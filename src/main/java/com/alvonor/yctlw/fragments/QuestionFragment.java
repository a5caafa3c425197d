/*
 * Displays one four-option question whose title may carry bracketed time tags, and lets the user
 * pick an answer once. onViewCreated moves the tags out of the title into titleTimes, fills
 * options A to D and the position counter, then repaints the result if isAnswer is already set.
 * Taps go through onClick: an option runs initAnswer, which sets myAnswer, calls showAnswer to
 * color the right option, then calls checkAnswer to color a wrong pick red. Play buttons and a
 * timed title pass a time list to initPlay, which hands a start and end time to MusicUtil.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.lrc.LrcPlayManager;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class QuestionFragment extends Fragment implements View.OnClickListener {

    private TextView titleTV;
    private TextView option1;
    private TextView option2;
    private TextView option3;
    private TextView option4;
    private TextView positionTv;
    private TextView play1;
    private TextView play2;
    private TextView play3;
    private TextView play4;
    private ImageButton redo;
    /**
     * Lower-case letter a to d of the user's pick, set by initAnswer; null until an option is
     * tapped.
     */
    private String myAnswer;
    /**
     * Set by checkAnswer after the first pick, right or wrong; once true, initAnswer ignores
     * further option taps and onViewCreated repaints the result when the view is rebuilt.
     */
    private boolean isAnswer;
    private QuestionUtils questionUtils;
    /**
     * Total number of questions, shown as the denominator of the position counter.
     */
    private int count;
    /**
     * Zero-based index of this question, shown plus one.
     */
    private int position;
    private OnRedoQuestionListener onRedoQuestionListener;
    /**
     * 文章标题的时间
     */
    private List<String> titleTimes = new ArrayList<>();
    /**
     * 文章标题是否带有时间
     */
    private boolean isTimeTitle;

    /**
     * Dependencies go straight into fields. The view code allows questionUtils and the redo
     * listener to be null, but count is used without checks.
     */
    public static QuestionFragment getInstance(QuestionUtils questionUtils, int position, OnRedoQuestionListener onRedoQuestionListener, int count) {

        QuestionFragment fragment = new QuestionFragment();
        fragment.questionUtils = questionUtils;
        fragment.position = position;
        fragment.onRedoQuestionListener = onRedoQuestionListener;
        fragment.count = count;
        return fragment;
    }

    /**
     * Inflating with a null parent means the layout root's own layout_ attributes are not applied.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        return inflater.inflate(R.layout.question_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Without questionUtils the title and options stay as the layout left them, but the
        // position counter is still filled.
        if (questionUtils != null) {

            String title = questionUtils.getTitle();
            if (title != null && title.contains("[") && title.contains("]")) {
                // Each piece before a ']' holds text and possibly one '[time' tag; e.g.
                // "ab[t1]cd[t2]" splits into "ab[t1" and "cd[t2", giving title "abcd" and
                // titleTimes [t1, t2].
                String[] titleArray = title.split("]");

                title = "";


                for (int i = 0; i < titleArray.length; i++) {
                    if (titleArray[i].contains("[")) {
                        String[] split = titleArray[i].split("\\[");
                        titleTimes.add(split[1]);
                        title = title + split[0];
                    } else {
                        title = title + titleArray[i];
                    }
                }
                // A timed title gets the title-bar color and becomes tappable for playback;
                // otherwise it stays gray and onClick ignores title taps.
                if (titleTimes.size() == 0) {
                    isTimeTitle = false;
                    titleTV.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
                } else {
                    isTimeTitle = true;
                    titleTV.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                }

            } else {
                titleTV.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            }
            titleTV.setText(title);
            // Options are read by index 0 to 3, so getOption must hold at least four entries.
            option1.setText("A." + questionUtils.getOption().get(0));
            option2.setText("B." + questionUtils.getOption().get(1));
            option3.setText("C." + questionUtils.getOption().get(2));
            option4.setText("D." + questionUtils.getOption().get(3));
        }
        // Integer addition runs before the string concatenation, so position 0 with count 10 shows
        // "1/10".
        positionTv.setText(position + 1 + "/" + count);
        // The fragment object outlives its view, so a rebuilt view gets the same highlighting from
        // the stored myAnswer.
        if (isAnswer) {
            showAnswer();
            checkAnswer();
        }
    }

    private void initView(View view) {
        titleTV = ((TextView) view.findViewById(R.id.question_title));
        option1 = ((TextView) view.findViewById(R.id.question_option1));
        option2 = ((TextView) view.findViewById(R.id.question_option2));
        option3 = ((TextView) view.findViewById(R.id.question_option3));
        option4 = ((TextView) view.findViewById(R.id.question_option4));
        positionTv = (TextView) view.findViewById(R.id.question_position);
        play1 = ((TextView) view.findViewById(R.id.question_option1_play));
        play2 = ((TextView) view.findViewById(R.id.question_option2_play));
        play3 = ((TextView) view.findViewById(R.id.question_option3_play));
        play4 = ((TextView) view.findViewById(R.id.question_option4_play));
        redo = (ImageButton) view.findViewById(R.id.question_redo);
        option1.setOnClickListener(this);
        option2.setOnClickListener(this);
        option3.setOnClickListener(this);
        option4.setOnClickListener(this);
        play1.setOnClickListener(this);
        play2.setOnClickListener(this);
        play4.setOnClickListener(this);
        play3.setOnClickListener(this);
        redo.setOnClickListener(this);
        titleTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each option view maps to a number 1 to 4 that initAnswer turns into a letter a to d.
        if (v == option1) {
            initAnswer(1);
        } else if (v == option2) {
            initAnswer(2);
        } else if (v == option3) {
            initAnswer(3);
        } else if (v == option4) {
            initAnswer(4);
        } else if (v == play1) {
            // Each play button passes the time list at index 0 of getTimes; showAnswer reveals the
            // button beside the right option when that list is non-empty.
            initPlay(questionUtils.getTimes().get(0));
        } else if (v == play2) {
            initPlay(questionUtils.getTimes().get(0));
        } else if (v == play3) {
            initPlay(questionUtils.getTimes().get(0));
        } else if (v == play4) {
            initPlay(questionUtils.getTimes().get(0));
        } else if (v == redo && onRedoQuestionListener != null) {
            onRedoQuestionListener.onRedo();
        } else if (v == titleTV && isTimeTitle) {
            initPlay(titleTimes);
        }
    }

    private void initPlay(List<String> times) {
        // Playback runs from the first time tag to the last; with a single tag both ends come from
        // the same entry and the end then depends on getLrcEndTime.
        int startTime = LrcParser.convertTime(times.get(0));
        int endTime = LrcParser.convertTime(times.get(times.size() - 1));
        // The end time is adjusted against the lyric data currently held by LrcPlayManager before
        // it is handed to MusicUtil.
        endTime = Utils.getLrcEndTime(LrcPlayManager.getInstance().getLrcBean(), endTime);
        MusicUtil.setFillQuestionPlay(getContext(), startTime, endTime);

    }

    private void initAnswer(int type) {
        // Once isAnswer is true a second pick is ignored, so the first choice stands.
        if (!isAnswer && questionUtils != null) {
            switch (type) {
                case 1:
                    myAnswer = "a";
                    break;
                case 2:
                    myAnswer = "b";
                    break;
                case 3:
                    myAnswer = "c";
                    break;
                case 4:
                    myAnswer = "d";
                    break;
                default:
            }
            // showAnswer runs first so the right option is colored even when checkAnswer then
            // marks the pick red.
            showAnswer();
            checkAnswer();
        }
    }

    private void showAnswer() {
        int code = -1;
        // Only the first entry of getAnswer counts, matched case-insensitively: "B" gives code 1,
        // the second option. Any other value leaves code at -1 and nothing is highlighted.
        switch (questionUtils.getAnswer().get(0).toLowerCase()) {
            case "a":
                code = 0;
                break;
            case "b":
                code = 1;
                break;
            case "c":
                code = 2;
                break;
            case "d":
                code = 3;
                break;
        }
        switch (code) {
            case 0:
                option1.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                // The play button beside the right option appears only when the time list at index
                // 0 is non-empty.
                if (questionUtils.getTimes().get(0).size() > 0) {
                    play1.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                option2.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                if (questionUtils.getTimes().get(0).size() > 0) {
                    play2.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                option3.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                if (questionUtils.getTimes().get(0).size() > 0) {

                    play3.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                option4.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                if (questionUtils.getTimes().get(0).size() > 0) {
                    play4.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void checkAnswer() {
        List<String> answerList = questionUtils.getAnswer();
        String answer = answerList.get(0).toLowerCase();
        // A correct pick only sets isAnswer; the right option already carries the highlight from
        // showAnswer.
        if (myAnswer.equals(answer)) {
            if (!isAnswer) {
                isAnswer = true;
            }
            return;
        } else {
            isAnswer = true;
        }
        int code = -1;
        // The wrong pick is mapped from its letter back to an option index to color it red; e.g.
        // myAnswer "c" gives code 2, option3.
        switch (myAnswer) {
            case "a":
                code = 0;
                break;
            case "b":
                code = 1;
                break;
            case "c":
                code = 2;
                break;
            case "d":
                code = 3;
                break;
        }
        switch (code) {
            case 0:
                option1.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                break;
            case 1:
                option2.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                break;
            case 2:
                option3.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                break;
            case 3:
                option4.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                break;
        }
    }

    /**
     * Called when the redo button is tapped. onClick skips the call when no listener is set.
     */
    public interface OnRedoQuestionListener {
        void onRedo();
    }
}
