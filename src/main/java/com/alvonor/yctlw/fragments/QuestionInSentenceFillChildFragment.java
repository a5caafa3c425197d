/*
 * Shows one fill-in-the-blank sentence question as a row of tags and grades it when the user
 * submits. The question text is split into pieces; pieces containing "___" become editable blanks
 * and the rest are plain text. Answers come from a popup keyboard or from a speech-scoring engine,
 * and both write into the shared SilentFill at its selectPosition. Moving between blanks works by
 * changing selectPosition, setting isForce and rebinding the adapter, which then focuses the
 * matching blank. Submitting grades every blank, plays a sound, redraws the tags in their
 * read-only state and broadcasts CHECK_ANSWER with this page's position.
 */
package com.alvonor.yctlw.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SilentFill;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Arrays;
import java.util.List;

public class QuestionInSentenceFillChildFragment extends Fragment implements View.OnClickListener {

    private TagFlowLayout tagFlowLayout;
    private Button sure;
    /**
     * Question state shared by the adapter, the keyboard and engine callbacks, and grading:
     * expected answers, the user's answers, the selected blank index, and the submit and right
     * flags.
     */
    private SilentFill silentFill;
    /**
     * Display pieces in order: a numbering prefix first, then the text and "___" blank pieces; tag
     * positions index into this list.
     */
    private List<String> titles;
    private TagAdapter adapter;
    private Animation rotate;
    private PopupKeyboardUtil popupKeyboardUtil;
    private ImageView record;
    private RelativeLayout recordBg;
    private TextView parseTv;
    /**
     * Zero-based page index, used for the "N." prefix and sent in the CHECK_ANSWER broadcast.
     */
    private int pagerPosition;
    /**
     * Supplied by the caller; grading pauses and rewinds these before playing either one.
     */
    private MediaPlayer trueMediaPlayer;
    private MediaPlayer falseMediaPlayer;
    private String mId;
    //当前的类型，为 2 时题目在可见前先隐藏
    private int addType;
    /**
     * Action of the broadcast sent after submission, with the page index in the "position" extra.
     */
    public static final String CHECK_ANSWER = "com.yctlw.ycwy.fragments.QuestionInSentenceFillChildFragment.CHECK_ANSWER";

    //是否是强制显示键盘
    private boolean isForce;

    /**
     * Fields are assigned directly rather than through the arguments Bundle, so a system-recreated
     * instance has a null silentFill.
     */
    public static QuestionInSentenceFillChildFragment getInstance(SilentFill silentFill, String mId, int pagerPosition,
                                                                  int addType, MediaPlayer trueMediaPlayer, MediaPlayer falseMediaPlayer) {
        QuestionInSentenceFillChildFragment fragment = new QuestionInSentenceFillChildFragment();
        fragment.silentFill = silentFill;
        fragment.pagerPosition = pagerPosition;
        fragment.mId = mId;
        fragment.addType = addType;
        fragment.trueMediaPlayer = trueMediaPlayer;
        fragment.falseMediaPlayer = falseMediaPlayer;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_in_sentence_fill_child, container, false);
        // A fragment rebuilt by the system has none of the fields set in getInstance, so only the
        // bare layout is returned.
        if (silentFill == null) {
            return view;
        }
        initView(view);
        if (!TextUtils.isEmpty(silentFill.getTitle())) {

            titles = SentenceDataHelperUtil.getFillTitles(silentFill.getTitle());
            // The int sum is evaluated before the string concatenation, so pagerPosition 0 gives
            // "1.". This prefix shifts every tag position by one, which getFillPosition absorbs by
            // counting only blanks.
            titles.add(0, String.valueOf(pagerPosition + 1 + "."));
        }
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), true);

        // Each call builds one tag and chooses between plain text, an editable blank and a graded
        // read-only blank.
        adapter = new TagAdapter<String>(titles) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View tag = LayoutInflater.from(getContext()).inflate(R.layout.qeustion_in_sentence_fill_fragment_tag, tagFlowLayout, false);
                TextView title = tag.findViewById(R.id.question_in_sentence_fragment_child_tag_title);
                EditText fill = tag.findViewById(R.id.question_in_sentence_fragment_child_tag_fill);
                TextView sign = tag.findViewById(R.id.question_in_sentence_fragment_child_tag_sign);
                TextView answer = tag.findViewById(R.id.question_in_sentence_fragment_child_tag_answer);
                L.d(s);
                if (s.contains("___")) {
                    if (silentFill.isSubmit()) {
                        if (silentFill.isRight()) {
                            fill.setVisibility(View.GONE);
                            sign.setVisibility(View.GONE);
                            answer.setVisibility(View.VISIBLE);
                            // getFillPosition turns the tag index into a blank index, which is the
                            // index into the answer lists.
                            answer.setText(silentFill.getAnswer().get(getFillPosition(position)));
                        } else {
                            String myAnswer = silentFill.getMyAnswers().get(getFillPosition(position));
                            // Compared after trimming both sides, against each answer separated
                            // by "/" as in initAnswers. A blank answered right still shows plainly
                            // even when the question as a whole is wrong.
                            if (Arrays.asList(silentFill.getAnswer().get(getFillPosition(position)).trim().split("/")).contains(myAnswer.trim())) {
                                fill.setVisibility(View.GONE);
                                sign.setVisibility(View.GONE);
                                answer.setVisibility(View.VISIBLE);
                                answer.setText(silentFill.getAnswer().get(getFillPosition(position)));
                            } else {
                                // Wrong blank: the user's text shows in red, or "未填写" when empty,
                                // next to the sign and the correct answer.
                                fill.setVisibility(View.VISIBLE);
                                fill.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                                sign.setVisibility(View.VISIBLE);
                                answer.setVisibility(View.VISIBLE);  //将正确答案也显示出来
                                fill.setText(TextUtils.isEmpty(myAnswer) ? "未填写" : myAnswer);
                            }

                        }
                        // Runs for every submitted blank, so the answer view always carries the
                        // expected text, including beside a wrong entry.
                        answer.setText(silentFill.getAnswer().get(getFillPosition(position)));
                        // Submitted blanks are read-only; the focus listener below also ignores
                        // them.
                        fill.setEnabled(false);

                        // 已提交
                        fill.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_21b0ff));
                        sign.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_21b0ff));
                        answer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_21b0ff));
                    } else {
                        fill.setEnabled(true);
                        fill.setVisibility(View.VISIBLE);
                        sign.setVisibility(View.GONE);//提前隐藏
                        answer.setVisibility(View.GONE);
                        // Before submission the blank shows whatever the user has entered so far.
                        fill.setText(silentFill.getMyAnswers().get(getFillPosition(position)));
                        fill.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                    }
                    title.setVisibility(View.GONE);
                    fill.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {

                            if (!silentFill.isSubmit()) {// 已提交不触发
                                if (hasFocus) {
                                    view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_s21b0ff_3794c8));
                                    // Selecting this blank makes the keyboard and engine callbacks
                                    // write to it.
                                    silentFill.setSelectPosition(getFillPosition(position));
                                    popupKeyboardUtil.attachTo((EditText) view, false);
                                    popupKeyboardUtil.showSoftKeyboard();
                                    // The expected answer is given to the engine so spoken input
                                    // is scored against it.
                                    popupKeyboardUtil.setEngineString(silentFill.getAnswer().get(getFillPosition(position)),
                                            "en.word.score", silentFill.getAnswer().get(getFillPosition(position)));
                                } else {
                                    popupKeyboardUtil.hideSoftKeyboard();
                                    view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_21b0ff));
                                }
                            }
                        }
                    });
                    // These listeners are set again for every blank that is bound; all of them
                    // read selectPosition from silentFill, so whichever was set last behaves the
                    // same.
                    popupKeyboardUtil.setInputOverListener(new InterfaceUtil.InputOverUtil() {
                        @Override
                        public void onInputOver(String content) {
                            //在一个EditText中进行下一步
                            if (silentFill.getSelectPosition() == silentFill.getMyAnswers().size() - 1) {

                                popupKeyboardUtil.clearFocus();
                            } else {
                                silentFill.setSelectPosition(silentFill.getSelectPosition() + 1);
                                isForce = true;
                                notifyDataChanged();
                            }
                        }
                    });
                    popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
                        @Override
                        public void onBegin() {
                            if (!silentFill.isSubmit()) {
                                recordBg.setVisibility(View.VISIBLE);
                                record.setAnimation(rotate);
                            }
                        }

                        @Override
                        public void onResult(String result) {
                            // The result is parsed as JSON into SSoundWordResultGson and its
                            // overall score is read.
                            if (!silentFill.isSubmit() && !TextUtils.isEmpty(result)) {
                                Gson gson = new Gson();
                                SSoundWordResultGson sSoundWordResultGson = gson.fromJson(result, new TypeToken<SSoundWordResultGson>() {
                                }.getType());

                                float overall = sSoundWordResultGson.result.overall;
                                // A score of 72 passes, so the selected blank is filled with the
                                // expected answer and focus moves on. A score of 45 changes
                                // nothing, and the user can try again.
                                if (overall >= 60) {
                                    silentFill.getMyAnswers().set(silentFill.getSelectPosition(), silentFill.getAnswer().get(silentFill.getSelectPosition()));
                                    //在一个EditText中进行下一步
                                    if (silentFill.getSelectPosition() == silentFill.getAnswer().size() - 1) {

                                        popupKeyboardUtil.clearFocus();
                                    } else {
                                        silentFill.setSelectPosition(silentFill.getSelectPosition() + 1);
                                        isForce = true;
                                    }
                                    notifyDataChanged();
                                }
                            }
                        }

                        @Override
                        public void onEnd(int errorCode, String errorInfo) {
                            if (!silentFill.isSubmit()) {
                                recordBg.setVisibility(View.GONE);
                                record.clearAnimation();
                            }
                        }
                    });
                    popupKeyboardUtil.setInputListener(new InterfaceUtil.InputUtil() {
                        @Override
                        public void onResponse(String content, boolean isDelete) {
                            // Tabs become spaces before storing, so a tab can never reach the
                            // trimmed comparison in grading.
                            if (content.contains("\t")) {
                                content = content.replace("\t", " ");
                            }
                            // The whole content replaces the stored answer for the selected blank.
                            silentFill.getMyAnswers().set(silentFill.getSelectPosition(), content);
                        }
                    });
                    // Only the tag whose blank index matches selectPosition takes focus. Clearing
                    // the flag stops later rebinds from taking focus again.
                    if (isForce) {
                        if (getFillPosition(position) == silentFill.getSelectPosition()) {
                            isForce = false;
                            if (!silentFill.isSubmit()) {
                                fill.requestFocus();
                            }
                        }
                    }
                } else {
                    // Non-blank pieces, including the numbering prefix, show only as grey text.
                    fill.setVisibility(View.GONE);
                    sign.setVisibility(View.GONE);
                    answer.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                    title.setText(s);
                }
                return tag;
            }
        };

        tagFlowLayout.setAdapter(adapter);
        // Tapping a blank only moves the selection and rebinds. isForce is not set, so the rebind
        // itself requests no focus. Returning false leaves the tap to the layout's default
        // handling.
        tagFlowLayout.setOnTagClickListener((view1, position, parent) -> {
            if (titles.get(position).contains("___")) {
                silentFill.setSelectPosition(getFillPosition(position));
                adapter.notifyDataChanged();
            }
            return false;
        });
        initSureBg();
        parseTv.setText(silentFill.getParse() == null ? "" : silentFill.getParse());
        // The engine is initialised after its listeners have been attached during the first
        // binding.
        popupKeyboardUtil.initEngine();
        return view;
    }

    private void initView(View view) {
        tagFlowLayout = view.findViewById(R.id.silent_fill_fragment_tag);
        sure = view.findViewById(R.id.silent_fill_fragment_tag_sure);
        recordBg = view.findViewById(R.id.sentence_fill_child_fragment_record_bg);
        record = view.findViewById(R.id.sentence_fill_child_fragment_record);
        parseTv = view.findViewById(R.id.silent_fill_fragment_tag_fill_parse);
        // addType 2 keeps an unsubmitted question hidden until setUserVisibleHint reports the page
        // as visible.
        if (addType == 2) {
            if (!silentFill.isSubmit()) {
                tagFlowLayout.setVisibility(View.GONE);
            }
        }
        sure.setOnClickListener(this);
    }

    /**
     * 获取标题的填入型唯一位置
     */
    private int getFillPosition(int position) {

        // Counts blanks before the given tag. For titles ["1.", "I", "___", "a", "___"], position
        // 2 gives 0 and position 4 gives 1.
        int fillPosition = 0;

        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).contains("___")) {
                if (position == i) {
                    return fillPosition;
                } else {
                    fillPosition++;
                }
            }
        }
        // A position that is not a blank returns -1.
        return -1;
    }

    /**
     * Once submitted, the button shows the verdict and the explanation appears; before that it
     * shows the confirm label and the explanation stays hidden.
     */
    private void initSureBg() {
        if (silentFill.isSubmit()) {
            if (silentFill.isRight()) {
                sure.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                sure.setText("正确");
            } else {
                sure.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                sure.setText("错误");
            }
            parseTv.setVisibility(View.VISIBLE);
        } else {
            sure.setText(R.string.sure);
            parseTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == sure) {
            submitQuestion();
        }
    }

    /**
     * 提交问题
     */
    private void submitQuestion() {
        // A second tap after submission does nothing, so grading, the sound and the broadcast
        // happen once.
        if (!silentFill.isSubmit()) {
            initAnswers();
            initSureBg();
            sendCheckAnswerBroadcast();
            adapter.notifyDataChanged();
        }
    }

    /**
     * 提交答案
     */
    private void initAnswers() {
        // Starts false, so a question with no expected answers is graded wrong.
        boolean isAllRight = false;
        for (int i = 0; i < silentFill.getAnswer().size(); i++) {
            // Each expected answer may list alternatives split by "/". For "color/colour" and a
            // stored " colour ", the trimmed match sets the blank right.
            String[] split = silentFill.getAnswer().get(i).trim().split("/");
            for (String answer : split) {
                // myAnswers must hold an entry for every expected answer index.
                if (answer.equals(silentFill.getMyAnswers().get(i).trim())) {
                    isAllRight = true;
                    break;
                } else {
                    isAllRight = false;
                }
            }
            // 有一个空填错即为错误
            if (!isAllRight) {
                // The first wrong blank stops the loop with false; otherwise the flag from the
                // last blank, true, remains.
                break;
            }
        }
        silentFill.setRight(isAllRight);
        silentFill.setSubmit(true);
        // Both players are paused before either restarts, so only one sound plays.
        if (trueMediaPlayer.isPlaying()) trueMediaPlayer.pause();
        if (falseMediaPlayer.isPlaying()) falseMediaPlayer.pause();
        if (isAllRight) {
            trueMediaPlayer.seekTo(0);
            trueMediaPlayer.start();
            // The score is set only for a right answer; a wrong answer leaves it as it was.
            silentFill.setScore(2.0);
        } else {
            falseMediaPlayer.seekTo(0);
            falseMediaPlayer.start();
        }
    }

    /**
     * Sent after the flags are set, so receivers see the submitted state for this page.
     */
    private void sendCheckAnswerBroadcast() {
        Intent it = new Intent();
        it.putExtra("position", pagerPosition);
        it.setAction(CHECK_ANSWER);
        getContext().sendBroadcast(it);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible sets isForce and rebinds the tags, so the selected blank takes focus at
        // once. A submitted question is not rebound. For addType 2, the tags hidden in initView
        // are shown here.
        if (isVisibleToUser) {
            isForce = true;
            if (adapter != null && !silentFill.isSubmit()) {
                adapter.notifyDataChanged();
            }
            if (addType == 2) {
                if (tagFlowLayout != null) {
                    tagFlowLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
