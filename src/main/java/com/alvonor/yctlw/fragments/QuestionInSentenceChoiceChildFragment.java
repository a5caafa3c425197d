/*
 * Shows one choice question as a list and records a single answer in questionUtils, which holds
 * the submitted flag, chosen index, score and right/wrong result. The first item tap plays the
 * right or wrong sound, sends the QUESTION_SUBMIT broadcast and marks the pick in the adapter;
 * later taps only refresh the parse text. When a view is built for an already submitted question,
 * onCreateView restores the pick from the stored index.
 */
package com.alvonor.yctlw.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionInSentenceChoiceChildFragmentAdapter;
import com.alvonor.yctlw.utils.QuestionUtils;

public class QuestionInSentenceChoiceChildFragment extends Fragment {

    /**
     * Broadcast action sent on each first answer, with a boolean extra "isTrue" telling whether
     * the pick matched.
     */
    public static String QUESTION_SUBMIT = "com.yctlw.ycwy.fragments.QuestionInSentenceChoiceChildFragment.QUESTION_SUBMIT";


    private TextView titleTv;
    private TextView paresTv;
    private QuestionUtils questionUtils;
    private int position;
    private ListView listView;
    private QuestionInSentenceChoiceChildFragmentAdapter adapter;
    /**
     * Both players are passed in by the caller and reused; this fragment only pauses, rewinds and
     * starts them.
     */
    private MediaPlayer falseMediaPlayer;
    private MediaPlayer trueMediaPlayer;
    private String myAnswer;

    public static QuestionInSentenceChoiceChildFragment getInstance(QuestionUtils questionUtils,
                                                                    int position, MediaPlayer trueMediaPlayer, MediaPlayer falseMediaPlayer) {
        QuestionInSentenceChoiceChildFragment questionChoiceChildFragment = new QuestionInSentenceChoiceChildFragment();
        questionChoiceChildFragment.questionUtils = questionUtils;
        questionChoiceChildFragment.position = position;
        questionChoiceChildFragment.trueMediaPlayer = trueMediaPlayer;
        questionChoiceChildFragment.falseMediaPlayer = falseMediaPlayer;
        return questionChoiceChildFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Attaching is left to the fragment manager, while container still supplies the layout
        // parameters.
        View view = inflater.inflate(R.layout.fragment_question_in_sentence_choice_child, container, false);
        // A fragment rebuilt by the system has none of the fields set in getInstance, so only the
        // bare layout is returned.
        if (questionUtils == null) {
            return view;
        }
        initView(view);
        adapter = new QuestionInSentenceChoiceChildFragmentAdapter(questionUtils, getActivity());
        listView.setAdapter(adapter);
        titleTv.setText(position + 1 + "." + questionUtils.getTitle());
        if (questionUtils.isSubmit()) {
            // getMyAnswer is the list position stored by the click handler, so the option text at
            // that index is handed to the adapter.
            myAnswer = questionUtils.getOption().get(questionUtils.getMyAnswer());
            adapter.initMyAnswer(myAnswer);
        }
        paresTv.setText(questionUtils.getParse());
        initParesTvBg();

        return view;
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.question_in_sentence_choice_child_fragment_list);
        titleTv = (TextView) view.findViewById(R.id.question_in_sentence_choice_child_fragment_title);
        paresTv = (TextView) view.findViewById(R.id.question_in_sentence_choice_child_fragment_title_pares);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // The isSubmit flag guards the whole answer path, so only the first tap on this
            // question is scored.
            if (!questionUtils.isSubmit()) {
                {
                    // Storing the list position lets onCreateView restore the pick after the view
                    // is rebuilt.
                    questionUtils.setMyAnswer(position);
                    questionUtils.setSubmit(true);
                    myAnswer = ((String) adapter.getItem(position)).toLowerCase();
                    boolean isTrue = true;
                    // Both players are paused first so a sound still running from an earlier tap
                    // stops before the new one is rewound and started.
                    if (trueMediaPlayer.isPlaying()) {
                        trueMediaPlayer.pause();
                    }
                    if (falseMediaPlayer.isPlaying()) {
                        falseMediaPlayer.pause();
                    }
                    // The pick is compared as option text, not as a letter: the item and the first
                    // answer entry are both lower-cased and the answer is also trimmed, so an
                    // answer "Apple " matches an item "apple".
                    if (myAnswer.equals(questionUtils.getAnswer().get(0).trim().toLowerCase())) {
                        trueMediaPlayer.seekTo(0);
                        trueMediaPlayer.start();
                        isTrue = true;
                        // A right pick scores 1 and a wrong one 0.
                        questionUtils.setScore1(1);
                    } else {
                        falseMediaPlayer.seekTo(0);
                        falseMediaPlayer.start();
                        isTrue = false;
                        questionUtils.setScore1(0);
                    }
                    sendPlayPositionBroadcast(isTrue);
                    questionUtils.setRight1(isTrue);
                    adapter.initMyAnswer(myAnswer);
                }
            }
            // Runs on every tap, so the parse text appears as soon as the question is submitted.
            initParesTvBg();
        });
    }

    /**
     * The parse text stays hidden until the question is submitted, both when the view is first
     * built and after each tap.
     */
    private void initParesTvBg() {
        if (questionUtils.isSubmit()) {
            paresTv.setVisibility(View.VISIBLE);
        } else {
            paresTv.setVisibility(View.GONE);
        }
    }

    private void sendPlayPositionBroadcast(boolean isTrue) {
        Intent intent = new Intent();
        intent.setAction(QUESTION_SUBMIT);
        intent.putExtra("isTrue", isTrue);
        getContext().sendBroadcast(intent);
    }
}
