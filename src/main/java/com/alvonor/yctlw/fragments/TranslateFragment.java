/*
 * Shows one multiple-choice question for a word with four translation options and reacts to a
 * single pick. The correct index is the option equal to the word's translation; after a pick the
 * correct option takes the title bar color, a wrong pick turns red and the word is saved through
 * NewWordDao. A correct pick sends the flip broadcast once per instance. A receiver for the
 * play-word action is registered while the page has content and unregistered in onDestroy.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class TranslateFragment extends Fragment implements View.OnClickListener {
    /**
     * Sent the first time this page's correct option is picked.
     */
    public static final String TRANSLATE_FRAGMENT_FLIP = "com.yctlw.ycwy.fragments.TranslateFragment.TRANSLATE_FRAGMENT_FLIP";
    private TextView questionA, questionB, questionC, questionD;
    private TextView wordPhonetic, questionName;
    private List<String> option;
    private int pagePosition;
    private RelativeLayout speechWord;
    private WordUtil wordUtil;
    private int answerIndex;
    /**
     * Stays -1 until an option is tapped; because it lives on the instance, a rebuilt view shows
     * the same result again.
     */
    private int myAnswerIndex = -1;
    /**
     * Keeps the flip broadcast to one send, including when showAnswer reruns after a view rebuild.
     */
    private boolean answerIsShow;
    private NewWordDao newWordDao;

    /**
     * Fields are set directly on the instance; the label and phonetic shown on the page come from
     * wordUtil.
     */
    public static TranslateFragment getInstance(int pagePosition, NewWordDao newWordDao, WordUtil wordUtil, List<String> option, String wordName, String wordPhonetic) {
        TranslateFragment fragment = new TranslateFragment();
        fragment.option = option;
        fragment.pagePosition = pagePosition;
        fragment.wordUtil = wordUtil;
        fragment.newWordDao = newWordDao;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.translate_fragment, null);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (wordUtil == null)
            return view;
        initView(view);
        registerMyReceiver();
        // Stays -1 when no option matches the translation, in which case no option is colored as
        // correct and any pick counts as wrong.
        answerIndex = getAnswer();
        // The option list needs at least four entries.
        questionA.setText("A、" + option.get(0));
        questionB.setText("B、" + option.get(1));
        questionC.setText("C、" + option.get(2));
        questionD.setText("D、" + option.get(3));
        wordPhonetic.setText(wordUtil.getWordPhonogram());
        questionName.setText(wordUtil.getWordName());
        if (myAnswerIndex != -1) {
            showAnswer();
        }
        return view;
    }

    private void initView(View view) {
        questionA = (TextView) view.findViewById(R.id.question_a);
        questionB = (TextView) view.findViewById(R.id.question_b);
        questionC = (TextView) view.findViewById(R.id.question_c);
        questionD = (TextView) view.findViewById(R.id.question_d);
        wordPhonetic = (TextView) view.findViewById(R.id.word_phonetic);
        questionName = (TextView) view.findViewById(R.id.question_name);
        speechWord = (RelativeLayout) view.findViewById(R.id.speech_word);
        speechWord.setOnClickListener(this);
        questionA.setOnClickListener(this);
        questionB.setOnClickListener(this);
        questionC.setOnClickListener(this);
        questionD.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the first option tap counts; later taps and taps on the speech area leave the
        // answer unchanged.
        if (view != speechWord && myAnswerIndex == -1) {
            if (view == questionA) {
                myAnswerIndex = 0;
            } else if (view == questionB) {
                myAnswerIndex = 1;
            } else if (view == questionC) {
                myAnswerIndex = 2;
            } else if (view == questionD) {
                myAnswerIndex = 3;
            }
            showAnswer();
        }
    }

    private int getAnswer() {
        int result = -1;
        for (int i = 0; i < option.size(); i++) {
            if (option.get(i).equals(wordUtil.getWordTranslate())) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Colors the correct option, then either sends the flip broadcast on a match or marks the
     * wrong pick in red. With answerIndex 2 and a pick of 0, C takes the title bar color, A turns
     * red and the word goes to the new-word store.
     */
    private void showAnswer() {
        switch (answerIndex) {
            case 0:
                questionA.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                break;
            case 1:
                questionB.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                break;
            case 2:
                questionC.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                break;
            case 3:
                questionD.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                break;
        }
        if (myAnswerIndex == answerIndex) {
            if (answerIsShow == false) {
                answerIsShow = true;
                sendTranslateFlipBroadcast();
            }
        } else {
            switch (myAnswerIndex) {
                case 0:
                    questionA.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    break;
                case 1:
                    questionB.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    break;
                case 2:
                    questionC.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    break;
                case 3:
                    questionD.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    break;
            }
            // Runs on every call with a wrong pick, including a rerun from onCreateView;
            // insertOrReplace keeps that to a single stored entry.
            newWordDao.insertOrReplace(wordUtil);
        }
    }

    private void registerMyReceiver() {
        IntentFilter MyFilter = new IntentFilter();
        MyFilter.addAction("com.yctlw.ycwy.NewActivity.TranslateActivity.TRANSLATE_PLAY_WORD");
        // Registered on the activity so the same activity can unregister it in onDestroy.
        getActivity().registerReceiver(myReceiver, MyFilter);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.TranslateActivity.TRANSLATE_PLAY_WORD")) {
                int position = intent.getIntExtra("position", 0);
                if (position == pagePosition) {

                }
            }
        }
    };

    private void sendTranslateFlipBroadcast() {
        Intent intent = new Intent();
        intent.setAction(TRANSLATE_FRAGMENT_FLIP);
        // Sent through the context; any receiver for TRANSLATE_FRAGMENT_FLIP gets it.
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreateView, made only on a page with its word,
        // and uses the same activity.
        if (wordUtil != null)
            unregisterMyReceiver();
    }
}
