/*
 * Shows one question from a numbered set of sentence questions as a page: a styled title, a
 * multi-select option list, a play/stop toggle and a submit/redo button. newInstance sets the
 * fields, and onCreateView then copies the choices, answers, options and submitted flag from the
 * SentenceQuestionUtil into fields that the adapter and click handlers use. Option taps toggle
 * indices in userAnswers until the question is submitted. A submit checks the choices and allows
 * one wrong try, with a hint dialog, before a wrong answer is recorded; the result then goes to
 * the SentenceQuestionUtil, a scoring request and an EventBus post to the parent. The parent can
 * also set the play button to its paused state through an EventBus message for this page's
 * position.
 */
package com.alvonor.yctlw.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceFragmentAdapter;
import com.alvonor.yctlw.model.evenbus.ChildEn.ChildFragmentToFragmentMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceQuestionUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoLrcQuestionCnChildFragment extends Fragment {

    TextView questionTitleTv;
    Button questionStateBt;
    ListView questionListView;

    Button playBt;
    ImageView questionStateIv;
    private Unbinder unbinder;
    /**
     * Zero-based page index; the title shows it plus one, and EventBus messages are matched
     * against it.
     */
    private int pagerPosition;
    /**
     * Total number of questions, shown after the slash in the title prefix.
     */
    private int count;
    private SentenceQuestionUtil sentenceQuestionUtil;
    private List<WordUtil> options;
    /**
     * Both hold option indices; userAnswers keeps the order in which options were tapped.
     */
    private List<Integer> answers, userAnswers;
    /**
     * Only isPlay starts true; submit is replaced by the stored value in initData.
     */
    private boolean submit ,isPlay= true;
    private SentenceFragmentAdapter adapter;

    private String mId, pId, qId;
    private MessageDialog errorMessageDialog;
    /**
     * Tries left before a wrong submit is recorded; reset to 2 before the first try and on redo.
     */
    private int errorNum;
    /**
     * Result of the latest answer check, read by onClick and initScore.
     */
    private boolean isSure;

    /**
     * Values are written straight into fields rather than into an arguments Bundle, so a recreated
     * page has a null sentenceQuestionUtil.
     */
    public static VideoLrcQuestionCnChildFragment newInstance(int pagerPosition, String pId, String mId, String qId, int count, SentenceQuestionUtil sentenceQuestionUtil) {
        VideoLrcQuestionCnChildFragment fragment = new VideoLrcQuestionCnChildFragment();
        fragment.mId = mId;
        fragment.qId = qId;
        fragment.pagerPosition = pagerPosition;
        fragment.pId = pId;
        fragment.count = count;
        fragment.sentenceQuestionUtil = sentenceQuestionUtil;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_lrc_question_cn_child,container,false);
        // A page the system recreates has none of newInstance's fields, so it builds no content.
        if (sentenceQuestionUtil == null)
            return view;
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, view);
        // initData must run before the adapter is built, because the adapter receives the lists
        // and flag that it fills.
        initData();
        initErrorNum();
        // The same userAnswers and answers lists are passed again on each refresh, along with the
        // current submit flag.
        adapter=new SentenceFragmentAdapter(getContext(),1,options,userAnswers,answers,submit );
        questionListView.setAdapter(adapter);
        questionListView.setOnItemClickListener((adapterView, view1, i, l) -> {
            if (!submit) {
                if (userAnswers.contains(i)) {
                    // Boxing with Integer.valueOf removes the option index as a value; remove(i)
                    // on the int would remove by list position instead.
                    userAnswers.remove(Integer.valueOf(i));
                } else {
                    userAnswers.add(i);
                }
                adapter.initView(submit, userAnswers, answers);
            }
        });
        initSubmitBg();
        initTitle();
        initPlayBg();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered and bound nothing.
        if (sentenceQuestionUtil == null)
            return;
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    private void initTitle() {
        List<TitleType> list = new ArrayList<>();
        // Words are separated by single spaces, so a double space gives an empty token, which the
        // isEmpty check skips.
        String[] strings = sentenceQuestionUtil.getCommentContent().split(" ");
        boolean bold = false;
        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            String s1;
            if (i + 1 < strings.length) {
                s1 = strings[i + 1];
            } else
                s1 = "";
            LogUtil.d("-----" + s + "-----" + s1);
            if (TextUtils.isEmpty(s)) continue;
            // Tokens containing a parenthesis are dropped from the title; their only effect is to
            // mark the token before them as type 1.
            if (s.contains("(") || s.contains(")")) {
                continue;
            }
            TitleType titleType = new TitleType();
            // bold is true while inside a <u> group that opened on an earlier token, so each token
            // up to the one holding </u> is type 2.
            if (bold) {
                if (s.contains("</u>")) {
                    s = s.replaceAll("</u>", "");
                    bold = false;
                }
                titleType.setType(2);
            } else {
                if (s.contains("<u>")) {
                    s = s.replaceAll("<u>", "");
                    if (s.contains("</u>")) {
                        s = s.replaceAll("</u>", "");
                    } else
                        bold = true;
                    titleType.setType(2);
                } else if (s1.contains("(")) {
                    titleType.setType(1);
                } else {
                    titleType.setType(0);
                }
            }
            titleType.setTitle(s);
            list.add(titleType);
        }
        List<SpannerIndex> spannerIndices = new ArrayList<>();
        // Example: pagerPosition 0 and count 5 give the prefix "1/5：", four characters long, so
        // the first word starts at offset 4.
        StringBuilder stringBuilder = new StringBuilder((pagerPosition + 1) + "/" + count + "：");
        bold = false;
        // Start and end offsets are taken before the word and its trailing space are appended.
        // With "我 <u>很 好</u>", 我 covers 4 to 5; 很 opens a span at 6 to 7; 好 extends that span's
        // end to 9, so one underline covers "很 好" including the space.
        for (int i = 0; i < list.size(); i++) {
            TitleType titleType = list.get(i);
            if (titleType.getType() == 1) {
                SpannerIndex spannerIndex = new SpannerIndex();
                spannerIndex.setStart(stringBuilder.length());
                spannerIndex.setEnd(stringBuilder.length() + titleType.getTitle().length());
                spannerIndex.setType(titleType.getType());
                spannerIndices.add(spannerIndex);
                bold = false;
            } else if (titleType.getType() == 2) {
                // Consecutive type 2 words share one span, whose end is moved forward; any type 0
                // or type 1 word sets bold back to false, so the next type 2 word opens a new
                // span.
                if (bold) {
                    SpannerIndex spannerIndex = spannerIndices.get(spannerIndices.size() - 1);
                    spannerIndex.setEnd(stringBuilder.length() + titleType.getTitle().length());
                } else {
                    SpannerIndex spannerIndex = new SpannerIndex();
                    spannerIndex.setStart(stringBuilder.length());
                    spannerIndex.setEnd(stringBuilder.length() + titleType.getTitle().length());
                    spannerIndex.setType(titleType.getType());
                    spannerIndices.add(spannerIndex);
                    bold = true;
                }
            } else
                bold = false;


            stringBuilder.append(titleType.getTitle());
            stringBuilder.append(" ");
        }
        LogUtil.d("-------" + stringBuilder.toString());
        // Trimming drops the final space; the prefix starts with a digit, so no leading characters
        // are removed and the offsets stay valid.
        SpannableString spannableString = new SpannableString(stringBuilder.toString().trim());
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.S21B0FE));
        // The prefix runs up to and including the first full-width colon, which is always the
        // prefix's own colon, and gets a 1.2× size and a highlight colour.
        spannableString.setSpan(relativeSizeSpan, 0, spannableString.toString().indexOf("：") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.toString().indexOf("：") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpan;
        for (SpannerIndex spannerIndex : spannerIndices) {
            underlineSpan = new UnderlineSpan();
            // The end is clamped to the trimmed text's length so that no span can reach past the
            // last character.
            spannableString.setSpan(underlineSpan, spannerIndex.getStart(), spannerIndex.getEnd() > spannableString.length() ? spannableString.length() : spannerIndex.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (spannerIndex.getType() == 2) {
                // Type 2 spans get italic as well as underline; type 1 spans get underline only.
                StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
                spannableString.setSpan(styleSpan, spannerIndex.getStart(), spannerIndex.getEnd() > spannableString.length() ? spannableString.length() : spannerIndex.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        questionTitleTv.setText(spannableString);
    }

    private void initErrorNum() {
        // Two tries: the first wrong submit shows a hint, and the second wrong submit is recorded.
        errorNum = 2;
    }

    private void initPlayBg() {
        // While playing, the button offers stop; while paused, it offers play.
        if (isPlay) {
            playBt.setText(getText(R.string.stop));
        } else
            playBt.setText(getText(R.string.play));
    }

    @OnClick({R.id.question_play_bt, R.id.question_state_bt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.question_play_bt:
                isPlay=!isPlay;
                // The parent receives this page's position and a code chosen by the new play
                // state, 4 when playing and 5 when paused.
                EventBus.getDefault().post(ChildFragmentToFragmentMessage.getInstance(0, pagerPosition, isPlay ? 4 : 5));
                initPlayBg();
                break;
            case R.id.question_state_bt:
                // After a submit the button acts as redo, which restores both tries and clears the
                // choices.
                if (submit) {
                    initErrorNum();
                    redoData();
                } else {
                    initSure();
                    // With errorNum at 2, a wrong answer drops to the else branch and leaves 1
                    // try. The next wrong submit finds errorNum at 1, so it is recorded with
                    // right1 set to false.
                    if (isSure || errorNum == 1) {
                        submit = true;
                        sentenceQuestionUtil.setSubmit(submit);
                        sentenceQuestionUtil.setRight1(isSure);
                        initScore();
                        EventBus.getDefault().post(ChildFragmentToFragmentMessage.getInstance(0, pagerPosition, 1));
                    } else {
                        errorNum--;
                        String message = "";
                        // Same count with every choice in the answer means the options are right
                        // but in the wrong order; same count otherwise means a wrong pick; more
                        // choices means extra picks; fewer means missing picks.
                        if (userAnswers.size() == answers.size()) {
                            // true only when every chosen option belongs to the answer
                            boolean isAction = false;
                            for (int intUser : userAnswers) {
                                if (answers.contains(intUser)) {
                                    isAction = true;
                                } else {
                                    isAction = false;
                                    break;
                                }
                            }
                            if (isAction) {
                                message = new StringBuilder().append("答案").append("顺序不对").toString();
                            } else {
                                message = new StringBuilder().append("答案").append("错选").toString();
                            }
                        } else if (userAnswers.size() > answers.size()) {
                            message = new StringBuilder().append("答案").append("多选").toString();
                        } else {
                            message = new StringBuilder().append("答案").append("漏选").toString();
                        }
                        // The count is shown after the decrement, so the first hint reports 1
                        // remaining try.
                        initErrorMessageDialog(message + ",还剩余" + errorNum + "机会");
                    }
                    // After a non-final wrong try, submit stays false, so the button still reads
                    // submit and the list stays editable.
                    initSubmitBg();
                    adapter.initView(submit, userAnswers, answers);
                }
                break;
        }
    }

    private void initErrorMessageDialog(String title) {
        // The dialog is built once and reused; only its message changes between shows.
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.TOP);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {

                @Override
                public void onCancelClick(int from) {

                }

                @Override
                public void onSureClick() {
                    // Confirming the hint clears the choices for another try; errorNum is not
                    // reset here.
                    redoData();
                }
            });
        }
        errorMessageDialog.show();
        // The message is set after show is called, on the same dialog instance.
        errorMessageDialog.initData(title);
    }

    private void initData() {
        userAnswers = sentenceQuestionUtil.getUserAnswers();
        submit = sentenceQuestionUtil.getSubmit();
        answers = sentenceQuestionUtil.getAnswers();
        options = sentenceQuestionUtil.getOptions();
    }

    private void redoData() {
        // Clears the stored result as well as the local state, so the question reads as unanswered
        // with score 0.
        sentenceQuestionUtil.setSubmit(false);
        sentenceQuestionUtil.setRight1(false);
        sentenceQuestionUtil.setScore(0);
        // The list is cleared in place, so the adapter, which holds the same list reference, sees
        // the empty selection.
        userAnswers.clear();
        submit = false;
        initSubmitBg();
        adapter.initView(submit, userAnswers, answers);
    }

    private void initSure() {
        // Must run before isSure is read in onClick and before initScore.
        isSure = SentenceDataHelperUtil.checkSentenceQuestionAnswer(answers, userAnswers);
    }

    private void initSubmitBg() {
        if (submit) {
            questionStateBt.setText(getText(R.string.redo));
            questionStateIv.setVisibility(View.VISIBLE);
            // The right/wrong icon comes from the stored result, so a page rebuilt with a
            // submitted question shows the saved outcome.
            if (sentenceQuestionUtil.isRight1()) {
                questionStateIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else
                questionStateIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
        } else {
            questionStateBt.setText(getText(R.string.submit));
            questionStateIv.setVisibility(View.GONE);
        }
    }

    private double getScore() {
        // The score is looked up by the pId and qId strings joined with no separator.
        return ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, true);
    }

    private void initScore() {
        // A wrong answer stores 0, which is sent as "…-0.0" because score is a double.
        if (isSure)
            sentenceQuestionUtil.setScore(getScore());
        else
            sentenceQuestionUtil.setScore(0);
        double score = sentenceQuestionUtil.getScore();
        OkhttpUtil.submitOneQuestion(getSubmitType() + "-" + score, 1);
    }

    private String getSubmitType() {
        // Parts are joined with no separator, using only the first element of Utils.getLIds().
        return mId + pId + qId + Utils.getLIds()[0] + sentenceQuestionUtil.gettId();
    }

    /**
     * Delivered on the main thread, so it can update the button directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(FragmentToChildFragmentMessage message){
        // Every page receives every message; only the one whose position matches reacts, and type
        // 0 sets it to the paused display.
        if (message.position==pagerPosition){
            if (message.type==0){
                isPlay=false;
                initPlayBg();
            }
        }
    }

    /**
     * A character range in the built title, with the start inclusive and the end exclusive, plus
     * the type of the word that opened it.
     */
    private static class SpannerIndex {
        private int start;
        private int end;
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }

    /**
     * One title word after its <u> and </u> tags are removed.
     */
    private static class TitleType {
        private String title;
        private int type;// 0 plain, 1 underlined, 2 underlined italic

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
