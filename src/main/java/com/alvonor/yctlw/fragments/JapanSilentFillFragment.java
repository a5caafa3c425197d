/*
 * Shows one fill-in-the-blank question and lets the learner fill each blank by handwriting, by
 * tapping recognised candidates, or by speaking into the evaluation recorder; every path writes
 * into the SilentFill model's answer list at the selected blank and then refreshes the
 * FillSpanController that draws the title. Submitting checks every blank. A first failure clears
 * only the wrong blanks and allows a retry, and a second failure ends the attempt. onAnswerResult
 * marks the model submitted, plays a sound, reports a correct score, repaints the title with
 * coloured results and broadcasts CHECK_ANSWER_ACTION. In test mode a countdown submits by itself
 * and redo is refused. The activity can trigger submit or redo for a matching page through
 * broadcasts.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.setting.RecordSetting;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.HandwrittenAdapter;
import com.alvonor.yctlw.utils.HandwrittenHelper;
import com.alvonor.yctlw.utils.JapanReviewDataHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.NewCountDownTimer;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionNewTypeUtil;
import com.alvonor.yctlw.utils.SilentFill;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.SignaturePad.SignaturePad;

import com.alvonor.yctlw.views.FillReplaceSpan;
import com.alvonor.yctlw.views.FillSpanController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JapanSilentFillFragment extends Fragment implements View.OnClickListener, FillReplaceSpan.OnClick {

    /**
     * Action sent by broadcastCheckAnswer with this page's index in the "position" extra, after a
     * check or a reset.
     */
    public static final String CHECK_ANSWER_ACTION = "com.yctlw.ycwy.fragments.SilentFillFragment.CHECK_ANSWER";
    public int position;
    public SilentFill silentFill;
    public Button submitBt;
    public Button deleteBt;
    public Button clearBt;
    public Button clearScreenBt;
    public RecyclerView tipRecycler;
    public SignaturePad signaturePad;
    public HandwrittenHelper handwrittenHelper;
    public HandwrittenAdapter tipAdapter;
    public EditText inputEdit;
    public TextView titleText;
    public MessageDialog tipDialog;
    public MessageDialog resultDialog;
    /**
     * Submission attempts left. A failed check at 2 decrements to 1 and allows a retry; a failed
     * check at 1 ends the attempt. A redo in submit puts it back to 2, and the prompt button reads
     * it to tell whether a wrong attempt has happened.
     */
    public int opportunityLeft = 2;
    public String questionTitle;

    public TextView timeText;
    public NewCountDownTimer countDownTimer;
    public int questionType;
    public TextView idText;
    public MediaPlayer correctPlayer;
    public MediaPlayer wrongPlayer;
    public ConstraintLayout bgLayout;
    public RelativeLayout recordBg;
    public ImageView recordIcon;
    public Animation rotateAnim;
    public ImageButton promptBt;
    public FillSpanController answerRenderer;
    /**
     * Mirrors the selected blank index so a tap on the blank that is already selected can be
     * ignored.
     */
    public int currentPosition;

    /**
     * One list of accepted alternatives per blank, split on "/" by loadAnswerGroups, so entry i
     * matches answer i. Recording thresholds and handwriting completion read from it.
     */
    public List<List<String>> answerGroups = new ArrayList<>();
    public JapanReviewDataHelper reviewHelper;
    /**
     * The recorder callbacks switch to the UI thread with runOnUiThread before touching views, and
     * each one returns early once the question is submitted.
     */
    public OnRecordListener recordListener = new OnRecordListener() {
        @Override
        public void onRecordStart() {
            getActivity().runOnUiThread(() -> {
                if (isSubmitted()) return;
                recordBg.setVisibility(View.VISIBLE);
                recordIcon.setAnimation(rotateAnim);
            });
        }

        @Override
        public void onRecording(int i, int i1) {

        }

        @Override
        public void onRecordEnd(String s) {
            getActivity().runOnUiThread(() -> {
                if (isSubmitted()) return;
                recordBg.setVisibility(View.GONE);
                recordIcon.clearAnimation();
                if (!TextUtils.isEmpty(s)) {
                    try {
                        // The evaluation result must hold a "result" object with an integer
                        // "overall". A missing key throws JSONException, which is caught below,
                        // and the answer is left unchanged.
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        int score = resultObj.getInt("overall");
                        List<String> answers = answerGroups.get(getSelectPosition());
                        boolean isRight;
                        // A blank with several alternatives passes at 30, a single-answer blank
                        // needs 60. A score of 45 passes a "a/b" blank but fails a "a" blank.
                        if (answers.size() > 1) {
                            isRight = score >= 30;
                        } else {
                            isRight = score >= 60;
                        }
                        //确认答案正确，显示+自动往下翻完
                        if (isRight) {

                            // On a pass, the blank receives the first accepted alternative for that
                            // blank and selection advances.
                            getMyAnswersList().set(getSelectPosition(), answers.get(0));

                            answerRenderer.setData(answers.get(0), getSelectPosition());

                            // Selection moves on only after a pass; a failed score leaves the
                            // blank and the selection as they were.
                            moveToNext();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    L.t(getContext(), "未检测到评测内容");
                }
            });
        }
    };

    /**
     * Dispatches by view identity. Submit cancels the countdown first, so its onFinish cannot run
     * a second check. Delete removes one trailing character from the selected blank.
     */
    @Override
    public void onClick(View v) {
        if (v == submitBt) {
            cancelTimer();
            submit();
        } else if (v == clearBt) {
            signaturePad.clear();
        } else if (v == clearScreenBt) {
            signaturePad.clear();
        } else if (v == deleteBt) {
            if (isSubmitted()) return;
            String curAnswer = getMyAnswersList().get(getSelectPosition());
            if (curAnswer.length() > 0) {
                String cutAnswer = curAnswer.substring(0, curAnswer.length() - 1);
                getMyAnswersList().set(getSelectPosition(), cutAnswer);
                answerRenderer.setData(cutAnswer, getSelectPosition());
            } else {
                L.t(getContext(), "未输入答案,无法删除");
            }
        }
        else if (v == promptBt) {
                // In lock mode the answer stays hidden until one wrong attempt has lowered
                // opportunityLeft. Otherwise the raw answer string, including any "/"
                // alternatives, is shown.
                if (QuestionNewTypeUtil.isLock(questionType) && opportunityLeft == 2) {
                    L.t(getContext(), "请先尝试输入答案做题,答错后再查看提示");
                } else {
                    L.t(getContext(),getAnswerAt(getSelectPosition()));
                }
        }
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are bound before use, the receiver registered here is removed in
        // onDestroyView, and the renderer and answerGroups must exist before makeData and the
        // recognition callback use them.
        View view = inflater.inflate(R.layout.japan_silent_fill_fragment, container, false);
        bindViews(view);

        registerAnswerReceiver();

        answerRenderer = new FillSpanController(getContext());

        //处理答案规则
        loadAnswerGroups();

        rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);


        // In test mode the id line shows a warning in red in place of the question id.
        if (QuestionNewTypeUtil.isTestMode(questionType)) {
            idText.setText("注意:题目未提交退出,系统将自动提交");
            idText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        } else {
            idText.setText(silentFill.getQid());
        }

        // Created once and kept; completeAnswer depends on it, so handwriting results can only be
        // handled after this point.
        if(reviewHelper == null){
            reviewHelper = JapanReviewDataHelper.initIPADataDBHelper(getContext());
        }

        //推荐汉字适配器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tipRecycler.setLayoutManager(layoutManager);
        tipAdapter = new HandwrittenAdapter(R.layout.word_signture_adapter, null);
        // Tapping a candidate appends it to the selected blank, then clears the pad and the
        // candidate row for the next character.
        tipAdapter.setOnItemClickListener((adapter, view1, position) -> {
            if (isSubmitted()) return;
            String old = tipAdapter.getItem(position);
            String newString = getMyAnswersList().get(getSelectPosition()) + old;
            getMyAnswersList().set(getSelectPosition(), newString);
            answerRenderer.setData(newString, getSelectPosition());
            signaturePad.clear();
            tipAdapter.setNewData(null);
        });
        tipRecycler.setAdapter(tipAdapter);

        // Handles recognised candidates. It picks the accepted alternative the learner is working
        // toward, then appends as many next characters of it as the candidates contain.
        handwrittenHelper = new HandwrittenHelper(new HandwrittenHelper.ResultListener() {
            @Override
            public void onSuccess(List<String> strings) {
                // "い" is always offered as a candidate, even when recognition did not return it.
                if(!strings.contains("い")){
                    strings.add("い");
                }

                tipAdapter.setNewData(strings);
                if (strings != null) {
                    //原答案列表
                    List<String> oldAnswers = answerGroups.get(silentFill.getSelectPosition());
                    //当前编辑框的答案
                    String curAnswer = getMyAnswersList().get(getSelectPosition());

                    String hitAnswer = null;

                    // With an empty blank, each alternative is cut after the length of the string
                    // completeAnswer returns. split("") breaks the rest into single characters,
                    // and the isEmpty check skips an empty leading piece. The first alternative
                    // with any remaining character found inside some candidate is chosen.
                    if(TextUtils.isEmpty(curAnswer)){
                        for(String old : oldAnswers){
                            String newOld = completeAnswer(curAnswer,old);
                            if(newOld.length() < old.length()){
                                String[] leftStr = old.substring(newOld.length()).split("");
                                for(String str : leftStr){
                                    if(!TextUtils.isEmpty(str)){
                                        boolean hit = false;
                                        for(String word : strings){
                                            if(word.contains(str)){
                                                hit = true;
                                                break;
                                            }
                                        }
                                        if(hit){
                                            hitAnswer = old;
                                            break;
                                        }
                                    }
                                }
                            }
                            if(!TextUtils.isEmpty(hitAnswer)){
                                break;
                            }
                        }
                    }else {
                        // With text already entered, the first alternative that contains that text
                        // anywhere is chosen.
                        for(String old : oldAnswers){
                            if(old.contains(curAnswer)){
                                hitAnswer = old;
                                break;
                            }
                        }

                    }

                    // No alternative fits: the candidates stay on screen but the answer is not
                    // changed.
                    if(TextUtils.isEmpty(hitAnswer)){
                        return;
                    }

                    if(TextUtils.isEmpty(curAnswer)){
                        curAnswer = completeAnswer(curAnswer,hitAnswer);
                    }

                    // Walks the characters of hitAnswer after the current length, appending each
                    // one some candidate contains, and stops appending at the first miss. With
                    // hitAnswer "たべる", current "た" and candidates ["べ","い"], "べ" is added, "る"
                    // misses, and the result is "たべ".
                    boolean allRight = true;
                    boolean isAdd = false;
                    if(curAnswer.length() < hitAnswer.length()){
                        String[] leftStr = hitAnswer.substring(curAnswer.length()).split("");
                        for(String str : leftStr){
                            if(!TextUtils.isEmpty(str) && allRight){
                                boolean hit = false;
                                for(String word : strings){
                                    if(word.contains(str)){
                                        curAnswer += str;
                                        allRight = true;
                                        hit = true;
                                        isAdd = true;
                                        break;
                                    }
                                }
                                if(!hit){
                                    allRight = false;
                                }
                            }
                        }
                    }

                    //拼接补齐答案
                    if(isAdd){
                        // The completeAnswer result for the extended text is appended before
                        // storing; nothing is stored unless at least one character was added.
                        String addStr = curAnswer;
                        addStr += completeAnswer(curAnswer,hitAnswer);

                        getMyAnswersList().set(getSelectPosition(),addStr);

                        answerRenderer.setData(addStr, getSelectPosition());

                        signaturePad.clear();
                    }
                }
            }

            @Override
            public void onFail(String s) {
                L.t(getContext(), s);
            }
        });
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {

            }
            @Override
            public void onClear(List<Short> list) {
                // An empty stroke list means nothing was drawn, so recognition is skipped.
                // languageType 1 selects recognizer mode 2, any other value mode 0.
                if (list.size() == 0) {
                    return;
                }
                if (MusicApplication.languageType == 1) {
                    handwrittenHelper.getWordResult(list, 2);
                } else {
                    handwrittenHelper.getWordResult(list, 0);
                }
            }
        });
        signaturePad.setAutoClear(false);
        // The title gets a 1-based number. Underscore runs of two or more shrink to "__" and
        // become "[A]" blank markers. Five underscores go 5→4→3→2, while a single "_" is kept as
        // it is.
        String title = (position + 1) + "." + silentFill.getTitle();

        while (title.contains("___")) {
            title = title.replaceAll("___", "__");
        }
        title = title.replaceAll("__", "[A]");

        answerRenderer.makeData(titleText,title,answerGroups,getMyAnswersList(),isSubmitted(),getSelectPosition(),this,null);

        // Not submitted: the first selection is posted so it runs after the title text set by
        // makeData is applied. Submitted: the coloured result title replaces the editable one.
        if (!isSubmitted()) {
            titleText.post(() -> {
               selectPosition(getSelectPosition(), answerRenderer.getSpanAll().get(getSelectPosition()));
            });
        } else {
            renderTitle();
        }

        updateSubmitButton();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView and stops the countdown so it cannot fire
        // on a destroyed view.
        super.onDestroyView();
        getActivity().unregisterReceiver(answerReceiver);
        cancelTimer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Pager visibility drives the test-mode countdown: it starts only for a visible,
        // unsubmitted question and is cancelled whenever the page is hidden.
        if (isVisibleToUser) {
            if (silentFill != null) {
                if (!silentFill.isSubmit()) {
                    if (QuestionNewTypeUtil.isTestMode(questionType)) {
                        startCountDown();
                    }
                }
            }
        } else {
            cancelTimer();
        }
    }


    /**
     * Both strings are trimmed and runs of spaces shrink to one space. The learner's text must
     * then equal one "/" alternative exactly. Alternatives are not trimmed after the split.
     * Expected "たべる/食べる" and input "食べる " match the second alternative.
     */
    private boolean isAnswerCorrect(int index) {
        String answer = silentFill.getAnswer().get(index).trim();
        String myAnswer = silentFill.getMyAnswers().get(index).trim();
        while (answer.contains("  ")) {
            answer = answer.replace("  ", " ");
        }

        while (myAnswer.contains("  ")) {
            myAnswer = myAnswer.replace("  ", " ");
        }
        String[] answers = answer.split("/");

        boolean right = false;

        for (String option : answers) {
            if (option.equals(myAnswer)) {
                right = true;
                break;
            }
        }
        return right;
    }


    private String getAnswerAt(int position) {
        return silentFill.getAnswer().get(position);
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private List<String> getMyAnswersList() {
        return silentFill.getMyAnswers();
    }

    private int getSelectPosition() {
        return silentFill.getSelectPosition();
    }

    private boolean isSubmitted() {
        return silentFill.isSubmit();
    }

    /**
     * Stores trimmed answers back one blank at a time and stops at the first wrong blank, so later
     * blanks stay untrimmed. With no blanks, right stays true and the question passes.
     */
    private void checkAnswers() {

        boolean right = true;

        for (int i = 0; i < silentFill.getAnswer().size(); i++) {
            String answer = silentFill.getAnswer().get(i).trim();
            String myAnswer = silentFill.getMyAnswers().get(i).trim();
            right = isAnswerCorrect(i);
            silentFill.getAnswer().set(i, answer);
            silentFill.getMyAnswers().set(i, myAnswer);
            if (!right) {
                break;
            }
        }

        // At 2 attempts, the count drops to 1 and confirming the tip calls resetAnswers(1), which
        // clears only the wrong blanks. At 1 attempt, confirming the result dialog records a
        // failure. Each dialog is built once and reused.
        if (!right) {
            if (opportunityLeft != 1) {
                opportunityLeft--;
                if (tipDialog == null) {
                    tipDialog = new MessageDialog(getActivity(), getString(R.string.tip), getString(R.string.confirm), Gravity.CENTER);
                    tipDialog.setCancelVisibility(View.GONE);
                    tipDialog.setShowRank(false);
                    tipDialog.setCheckBox(false);
                    tipDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            tipDialog.dismiss();
                            resetAnswers(1);
                        }

                        @Override
                        public void onCancelClick(int i) {

                        }
                    });
                }

                tipDialog.show();
                // The message is filled after show() with the count that is left, which is 1 on
                // this path.
                tipDialog.initData(getString(R.string.error_opportunity_num, opportunityLeft));
            } else {
                if (resultDialog == null) {
                    resultDialog = new MessageDialog(getActivity(), getString(R.string.tip), getString(R.string.confirm), Gravity.CENTER);
                    resultDialog.setCancelVisibility(View.GONE);
                    resultDialog.setShowRank(false);
                    resultDialog.setCheckBox(false);
                    resultDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            resultDialog.dismiss();
                            onAnswerResult((Boolean) resultDialog.getObject());
                        }

                        @Override
                        public void onCancelClick(int i) {

                        }
                    });
                }
                resultDialog.show();
                // The object is read back in onSureClick, so it must be set before the dialog is
                // confirmed. On this path it is always false.
                resultDialog.setObject(right);
                resultDialog.initData(getString(R.string.unfortunately));
            }
        } else {
            onAnswerResult(right);
        }
    }


    /**
     * The timer is built once for 36 s with 1 s ticks and reused on later calls. Integer division
     * shows seconds rounded down: 35400 ms shows "35s".
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new NewCountDownTimer(36000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (timeText != null) {
                        timeText.setText("本题剩余提交时间:" + ((int) millisUntilFinished) / 1000 + "s");
                    }
                }

                @Override
                public void onFinish() {
                    // Expiry runs the same check as the submit button. On a first wrong attempt
                    // this opens the retry dialog, not a final result, and the broadcast is sent
                    // either way.
                    if (silentFill != null) {
                        checkAnswers();
                        updateSubmitButton();
                        broadcastCheckAnswer();
                        String time = "本题剩余提交时间:0s";
                        timeText.setText(time);
                    }
                }
            };
        }
        countDownTimer.start();
    }

    /**
     * An answer without "/" becomes a one-item list. split drops trailing empty pieces, so "a/"
     * gives ["a"].
     */
    private void loadAnswerGroups() {
        if (silentFill != null && silentFill.getAnswer() != null) {
            for (String answer : silentFill.getAnswer()) {
                List<String> list = new ArrayList<>();
                if (answer.contains("/")) {
                    list.addAll(Arrays.asList(answer.split("/")));
                } else {
                    list.add(answer);
                }
                answerGroups.add(list);
            }
        }
    }


    /**
     * Builds the read-only result title. "[" and "]" are stripped first, so a literal "[A]" in the
     * raw title becomes "A" and is never taken as a blank. Blanks come only from underscores, as
     * in onCreateView.
     */
    private void renderTitle() {
        String content = silentFill.getTitle();
        content = content.replaceAll("\\[", "").replaceAll("]", "");

        while (content.contains("___")) {
            content = content.replaceAll("___", "__");
        }
        content = content.replaceAll("__", "[A]");

        String[] strings = content.split("\\[A]", -1);

        // Example: title "x__y", empty answer, expected "a". Red "未填" goes at [1,3), "/a" at [3,5)
        // in the correct colour, an underline at [1,5), and the text "x未填/ay". Ranges are
        // start-inclusive and end-exclusive offsets in sb.
        StringBuilder sb = new StringBuilder();
        //样式: 0 错误, 1 正确, 2 下划线, 3 下划线加图标
        List<TextStyleRange> ranges = new ArrayList<>();
        String temp;

        for (int i = 0; i < strings.length; i++) {
            sb.append(strings[i]);

            // The limit -1 keeps trailing empty strings, so a title ending in a blank gives an empty
            // last piece. A blank follows every piece except the last.
            // "x[A]y" gives one blank after "x". "x[A]" also gives one blank after "x".
            if (i != strings.length - 1) {
                String myAnswer = getMyAnswersList().get(i);
                boolean right = isAnswerCorrect(i);

                if (right) {
                    temp = myAnswer;
                    ranges.add(new TextStyleRange(sb.length(), sb.length() + temp.length(), 1));
                } else {
                    temp = TextUtils.isEmpty(myAnswer) ? "未填" : myAnswer;
                    ranges.add(new TextStyleRange(sb.length(), sb.length() + temp.length(), 0));

                    //判断错误,在后面补上正确答案
                    String rightAnswer = "/" + getAnswerAt(i);
                    ranges.add(new TextStyleRange(sb.length() + temp.length(), sb.length() + temp.length() + rightAnswer.length(), 1));
                    temp = temp + rightAnswer;
                }
                ranges.add(new TextStyleRange(sb.length(), sb.length() + temp.length(), 2));
                sb.append(temp);
            }
        }

        SpannableString spannableString;

        // "<s>…</s>" pairs become strikethrough spans. Pairs are matched in order; if the counts
        // of opening and closing tags differ, the method returns without setting the title.
        if (sb.toString().contains("<s>")) {
            String oldT = sb.toString();
            List<Integer> startIndexs = new ArrayList<>();
            List<Integer> endIndexs = new ArrayList<>();
            int l;
            startIndexs.add(oldT.indexOf("<s>"));
            endIndexs.add(oldT.indexOf("</s>"));
            while (oldT.indexOf("<s>", startIndexs.get(startIndexs.size() - 1) + 3) != -1) {
                startIndexs.add(oldT.indexOf("<s>", startIndexs.get(startIndexs.size() - 1) + 3));
            }
            while (oldT.indexOf("</s>", endIndexs.get(endIndexs.size() - 1) + 3) != -1) {
                endIndexs.add(oldT.indexOf("</s>", endIndexs.get(endIndexs.size() - 1) + 3));
            }

            if (startIndexs.size() != endIndexs.size()) {
                return;
            }

            // Removing one pair drops 7 characters (3 for "<s>", 4 for "</s>"). Ranges after the
            // i-th "<s>" shift left 7 per pair, the i-th start shifts by 7*i, and its end by
            // 7*i+3. "a<s>bc</s>d<s>e</s>" gives "abcde" with strikes at [1,3) and [4,5).
            for (int i = 0; i < startIndexs.size(); i++) {
                int sI = startIndexs.get(i);
                int eI = endIndexs.get(i);

                for (TextStyleRange range : ranges) {
                    if (range.start > sI) {
                        range.start = range.start - 7;
                        range.end = range.end - 7;
                    }
                }

                l = 7 * i;
                startIndexs.set(i, sI - l);
                endIndexs.set(i, eI - l - 3);
            }

            oldT = oldT.replaceAll("<s>", "");
            oldT = oldT.replaceAll("</s>", "");

            spannableString = new SpannableString(oldT);

            for (int i = 0; i < startIndexs.size(); i++) {
                spannableString.setSpan(new StrikethroughSpan(), startIndexs.get(i), endIndexs.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            spannableString = new SpannableString(sb);
        }


        // Style 0 uses the red colour and style 1 the viewfinder_frame colour. Styles 2 and 3
        // underline, and style 3 also puts an icon over the range's last character. renderTitle
        // itself only creates styles 0, 1 and 2.
        for (TextStyleRange range : ranges) {
            if (range.style == 0) {
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)), range.start, range.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (range.style == 1) {
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.viewfinder_frame)), range.start, range.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (range.style == 2 || range.style == 3) {
                spannableString.setSpan(new UnderlineSpan(), range.start, range.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if (range.style == 3) {
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.main_color_horn3);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(drawable);
                    spannableString.setSpan(span, range.end - 1, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        titleText.setText(spannableString);
    }

    private void updateSubmitButton() {
        if (silentFill.isSubmit()) {
            submitBt.setText(R.string.redo);
        } else {
            submitBt.setText(R.string.submit);
        }
    }

    private void moveToNext() {
        // On the last blank the selection stays where it is.
        if (getSelectPosition() != getMyAnswersList().size() - 1) {
            selectPosition(getSelectPosition() + 1, answerRenderer.getSpanAll().get(getSelectPosition() + 1));
        }
    }

    private void registerAnswerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.activitys.SilentFillActivity.SUBMIT");
        filter.addAction("com.yctlw.ycwy.activitys.SilentFillActivity.REDO");
        getActivity().registerReceiver(answerReceiver, filter);
    }

    private void broadcastCheckAnswer() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setAction(CHECK_ANSWER_ACTION);
        getContext().sendBroadcast(intent);
    }

    /**
     * Both actions call submit, which checks an open question and redoes a submitted one. SUBMIT
     * reads "position" with default 0, so a missing extra targets page 0. REDO reads
     * "pagerPosition" with default -1, which matches no page.
     */
    public final BroadcastReceiver answerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.activitys.SilentFillActivity.SUBMIT")) {
                int pos = intent.getIntExtra("position", 0);
                if (pos == position) {
                    submit();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.activitys.SilentFillActivity.REDO")) {
                int pos = intent.getIntExtra("pagerPosition", -1);
                if (pos == position) {
                    submit();
                }
            }
        }
    };

    private void submit() {
        // A second submit on a finished question means redo: refused in test mode, otherwise
        // attempts return to 2 and every blank is cleared.
        if (silentFill.isSubmit()) {
            if (QuestionNewTypeUtil.isTestMode(questionType)) {
                return;
            }
            opportunityLeft = 2;
            resetAnswers(0);
        } else {
            checkAnswers();
        }
    }

    /**
     * Whichever sound is playing is paused, and the matching one restarts from the beginning. Only
     * a correct result sets the score to 1 and reports "qid-score"; a wrong result posts nothing.
     */
    private void onAnswerResult(boolean right) {
        silentFill.setRight(right);
        silentFill.setSubmit(true);
        if (correctPlayer.isPlaying()) {
            correctPlayer.pause();
        }
        if (wrongPlayer.isPlaying()) {
            wrongPlayer.pause();
        }
        if (right) {
            correctPlayer.seekTo(0);
            correctPlayer.start();
        } else {
            wrongPlayer.seekTo(0);
            wrongPlayer.start();
        }
        if (right) {
            silentFill.setScore(1);
            OkhttpUtil.submitOneQuestion(silentFill.getQid() + "-" + silentFill.getScore(), questionType);
        }
        updateSubmitButton();
        renderTitle();
        broadcastCheckAnswer();
    }


    /**
     * Type 0 clears every blank, type 1 only the wrong ones. Each blank is checked before it is
     * cleared. Selection then moves to the first cleared blank, and the score is reset to 0.
     */
    private void resetAnswers(int type) {
        silentFill.setSubmit(false);
        silentFill.setRight(false);
        answerRenderer.setSubmit(false);
        int firstWrongPosition = -1;

        for (int i = 0; i < silentFill.getMyAnswers().size(); i++) {

            if ((type == 1 && !isAnswerCorrect(i)) || type == 0) {
                silentFill.getMyAnswers().set(i, "");
                answerRenderer.setData("", i);

                //第一个填错的题
                if (firstWrongPosition == -1) {
                    firstWrongPosition = i;
                }
            }
        }

        silentFill.setSelectPosition(firstWrongPosition);
        //正确率重置
        silentFill.setScore(0.0);
        // In test mode the redo flag is set on the model and a toast says that redoing earns no
        // further points.
        if (QuestionNewTypeUtil.isTestMode(questionType)) {
            silentFill.setRedo(true);
            Toast.makeText(getContext(), "重做之后将不再加分", Toast.LENGTH_SHORT).show();
        }
        updateSubmitButton();
        //重选答案
        selectPosition(firstWrongPosition, answerRenderer.getSpanAll().get(firstWrongPosition));
        broadcastCheckAnswer();
    }

    /**
     * The model, index, type and shared players are stored in fields, not in fragment arguments.
     * Create the fragment this way so they are set before onCreateView, which reads silentFill at
     * once.
     */
    public static JapanSilentFillFragment newInstance(SilentFill silentFill, String questionTitle, int position, int questionType, MediaPlayer correctPlayer, MediaPlayer wrongPlayer) {
        JapanSilentFillFragment silentFillFragment = new JapanSilentFillFragment();
        silentFillFragment.silentFill = silentFill;
        silentFillFragment.position = position;
        silentFillFragment.questionTitle = questionTitle;
        silentFillFragment.questionType = questionType;
        silentFillFragment.correctPlayer = correctPlayer;
        silentFillFragment.wrongPlayer = wrongPlayer;
        return silentFillFragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View view) {
        bgLayout = view.findViewById(R.id.japan_bg);
        Button recordBt = view.findViewById(R.id.japan_input_bt);
        clearBt = view.findViewById(R.id.japan_clear_bt);
        tipRecycler = view.findViewById(R.id.japan_tip_recycler_view);
        signaturePad = view.findViewById(R.id.japan_pad);
        deleteBt = view.findViewById(R.id.japan_delete_bt);
        submitBt = view.findViewById(R.id.silent_fill_fragment_tag_sure);
        clearScreenBt = view.findViewById(R.id.japan_clear_screen_bt);
        recordBg = view.findViewById(R.id.sentence_fill_child_fragment_record_bg);
        recordIcon = view.findViewById(R.id.sentence_fill_child_fragment_record);
        timeText = view.findViewById(R.id.silent_fill_fragment_time);
        idText = view.findViewById(R.id.silent_fill_fragment_id);
        inputEdit = view.findViewById(R.id.input_ed);
        titleText = view.findViewById(R.id.silent_fill_fragment_title_tv);
        promptBt = view.findViewById(R.id.word_prompt_bt);

        promptBt.setOnClickListener(this);

        clearScreenBt.setOnClickListener(this);
        clearBt.setOnClickListener(this);
        submitBt.setOnClickListener(this);
        deleteBt.setOnClickListener(this);
        // The touch handler returns true for every event, so the button never produces a normal
        // click.
        recordBt.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                // The expected answer of the selected blank is the reference text for evaluation.
                // Recording runs only while the button is held, starting on press and stopping on
                // release (or when the gesture is cancelled).
                RecordSetting recordSetting = new RecordSetting("sent.eval.jp", getAnswerAt(getSelectPosition()));
                recordSetting.setSlack(1.0d);
                SkEgnManager.getInstance(getContext()).startRecord(recordSetting, recordListener);
            }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                SkEgnManager.getInstance(getContext()).stopRecord();
            }
            return true;
        });

        // The countdown text is shown only in test mode, the only mode that starts the timer.
        if (QuestionNewTypeUtil.isTestMode(questionType)) {
            timeText.setVisibility(View.VISIBLE);
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    private String completeAnswer(String myAnswer, String rightAnswer) {
        // Needs reviewHelper, which onCreateView creates.
        return reviewHelper.getNoJapanAnswer(myAnswer,rightAnswer);

    }

    /**
     * Updates the renderer, the model's selected index and currentPosition together so all three
     * name the same blank.
     */
    private void selectPosition(int position, FillReplaceSpan presenter) {
        answerRenderer.setData(position);
        silentFill.setSelectPosition(position);
        currentPosition = position;
    }


    /**
     * One styled span for renderTitle: start and end are offsets into the built title text, and
     * style takes the codes listed there.
     */
    public static class TextStyleRange {
        public int start;
        public int end;
        public int style;

        public TextStyleRange(int start, int end, int style) {
            this.start = start;
            this.end = end;
            this.style = style;
        }

    }

    @Override
    public void onClick(TextView textView, int position, FillReplaceSpan presenter) {
        // Tapping the blank that is already selected does nothing. After submission the title is
        // read-only, so taps on other blanks are ignored as well.
        if (currentPosition != position) {
            if (isSubmitted()) {
                return;
            } else {
                selectPosition(position, presenter);
            }
        }
    }
}
