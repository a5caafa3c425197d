/*
 * Shows one numbered fill-in-the-blank sentence as a pager page, lets the learner fill the blanks
 * by a popup keyboard or by speaking, then grades the blanks and reports the outcome. onCreateView
 * splits the title into tokens, and the TagAdapter draws each token either as plain text or as a
 * blank whose look depends on the shared SilentFill model (submit and right flags, selected blank,
 * the learner's answers). Keyboard and speech callbacks write into that model and refresh the
 * adapter, and isForce makes the selected blank take focus again after the redraw. Grading starts
 * from the sure button, from SUBMIT or REDO broadcasts for this page, or from a countdown when
 * addType is 2. The final result is recorded, sounded, uploaded when right and announced under
 * CHECK_ANSWER.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.NewCountDownTimer;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SilentFill;
import com.alvonor.yctlw.views.MessageDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class SilentFillFragment extends Fragment implements View.OnClickListener {
    /**
     * Action of the broadcast sent after every submit or redo, carrying this page's pagerPosition
     * in the "position" extra.
     */
    public static final String CHECK_ANSWER = "com.yctlw.ycwy.fragments.SilentFillFragment.CHECK_ANSWER";
    /**
     * Index of this page in the pager; it matches incoming broadcasts to this page and gives the
     * question number shown before the sentence.
     */
    private int pagerPosition;
    private TagFlowLayout tagFlowLayout;
    /**
     * Question model holding the expected answers, the learner's answers and the selected blank;
     * adapter rows, input callbacks and grading all read and write it.
     */
    private SilentFill silentFill;
    private TagAdapter adapter;
    /**
     * Sentence tokens; any token containing "___" is a blank, and index 0 is the question number
     * added in onCreateView.
     */
    private List<String> titles;
    private Button sure;
    private MediaPlayer trueMediaPlayer, falseMediaPlayer;
    /**
     * Wrong submissions left before a wrong result becomes final; it starts at 2, so the first
     * wrong submission gets a retry and the second is final.
     */
    private int errorNum = 2;
    private MessageDialog messageDialog, errMessageDialog;
    private String mId;
    /**
     * Set before a refresh so that the redrawn row of the selected blank requests focus; that row
     * clears it again.
     */
    private boolean isForce;
    private boolean isVisibleToUser;
    private PopupKeyboardUtil popupKeyboardUtil;
    private RelativeLayout recordBg;
    private ImageView record;
    private Animation rotate;
    private TextView timeTv, tIdTv;
    private NewCountDownTimer countDownTimer;
    /**
     * A value of 2 turns on timed mode: hidden sentence until visible, a countdown, no redo after
     * submit, and a button drawn by background instead of text.
     */
    private int addType;


    /**
     * 必须注册的广播接收器
     **/
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SUBMIT checks the "position" extra, while REDO checks "pagerPosition"; each acts
            // only when the value matches this page. Both go through submitQuestion, which grades
            // an open question and resets a submitted one.
            if (intent.getAction().equals("com.yctlw.ycwy.activitys.SilentFillActivity.SUBMIT")) {
                if (intent.getIntExtra("position", 0) == pagerPosition) {
                    popupKeyboardUtil.hideSoftKeyboard();
                    submitQuestion();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.activitys.SilentFillActivity.REDO")) {
                if (intent.getIntExtra("pagerPosition", -1) == pagerPosition) {
                    submitQuestion();
                }
            }
        }
    };


    /**
     * Fields are set directly on the new instance, and the two media players come from the caller,
     * so all pages can share them.
     */
    public static SilentFillFragment getInstance(SilentFill silentFill, String mId, int pagerPosition, int addType, MediaPlayer trueMediaPlayer, MediaPlayer falseMediaPlayer) {
        SilentFillFragment silentFillFragment = new SilentFillFragment();
        silentFillFragment.silentFill = silentFill;
        silentFillFragment.pagerPosition = pagerPosition;
        silentFillFragment.mId = mId;
        silentFillFragment.addType = addType;
        silentFillFragment.trueMediaPlayer = trueMediaPlayer;
        silentFillFragment.falseMediaPlayer = falseMediaPlayer;
        return silentFillFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.silent_fill_fragment, container, false);
        initView(view);
        // When there is no model or the title is empty, titles stays null.
        if (silentFill != null && !TextUtils.isEmpty(silentFill.getTitle())) {
            titles = SentenceDataHelperUtil.getFillTitles(silentFill.getTitle());
            // Puts the question number, e.g. "3.\n" for pagerPosition 2, before the tokens. It
            // holds no "___", so getFillPosition skips it.
            titles.add(0, (pagerPosition + 1) + ".\n");
        }
        registerMyReceiver();
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        // Timed mode shows a red warning that leaving without submitting submits automatically;
        // other modes show the question id.
        if (addType == 2) {
            tIdTv.setText("注意:未提交进入后台或退出,系统将自动提交当前题");
            tIdTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        } else {
            tIdTv.setText(silentFill.getQid());
        }
        popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), true);
        // Rows are rebuilt on every notifyDataChanged, so each row reads its state from silentFill
        // rather than keeping its own.
        adapter = new TagAdapter<String>(titles) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View childView = LayoutInflater.from(getContext()).inflate(R.layout.qeustion_in_sentence_fill_fragment_tag, tagFlowLayout, false);
                final TextView title = childView.findViewById(R.id.question_in_sentence_fragment_child_tag_title);
                final EditText fill = childView.findViewById(R.id.question_in_sentence_fragment_child_tag_fill);
                TextView sign = childView.findViewById(R.id.question_in_sentence_fragment_child_tag_sign);
                TextView answer = childView.findViewById(R.id.question_in_sentence_fragment_child_tag_answer);
                /**
                 * 处理填空内容
                 * */
                if (s.contains("___")) {
                    //判断是否已经提交
                    if (silentFill.isSubmit()) {
                        //判断是否全部正确
                        if (silentFill.isRight()) {
                            //全部正确不用看答案是否正确(不会出现错误的情况)
                            fill.setVisibility(View.GONE);
                            sign.setVisibility(View.GONE);
                            answer.setVisibility(View.VISIBLE);
                            answer.setText(silentFill.getAnswer().get(getFillPosition(position)));
                        } else {
                            //没有全部正确则看具体答案是否正确
                            String myAnswer = silentFill.getMyAnswers().get(getFillPosition(position));
                            //判断是否正确
                            if (checkAnswer(getFillPosition(position))) {
                                fill.setVisibility(View.GONE);
                                sign.setVisibility(View.GONE);
                                answer.setVisibility(View.VISIBLE);
                                answer.setText(silentFill.getAnswer().get(getFillPosition(position)));
                            } else {
                                fill.setVisibility(View.VISIBLE);
                                fill.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                                sign.setVisibility(View.VISIBLE);
                                answer.setVisibility(View.VISIBLE);
                                fill.setText(TextUtils.isEmpty(myAnswer) ? "未填写" : myAnswer);
                            }
                        }
                        // The answer text is set in every submitted case; it only shows where the
                        // branch above made it visible.
                        answer.setText(silentFill.getAnswer().get(getFillPosition(position)));
                        fill.setEnabled(false);
                        sign.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_white));
                        answer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_white));
                    } else {
                        // Open state: an editable blank prefilled from myAnswers, with the answer
                        // and sign hidden.
                        fill.setEnabled(true);
                        fill.setVisibility(View.VISIBLE);
                        sign.setVisibility(View.GONE);
                        answer.setVisibility(View.GONE);
                        fill.setText(silentFill.getMyAnswers().get(getFillPosition(position)));
                        fill.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                    }
                    title.setVisibility(View.GONE);
                    fill.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_main_color));
                    // Only acts before submit. Gaining focus selects this blank, attaches the
                    // popup keyboard and hands the expected answer to the speech engine for
                    // "en.word.score" scoring. Losing focus restores the background and hides the
                    // keyboard.
                    fill.setOnFocusChangeListener((v, hasFocus) -> {
                        if (!silentFill.isSubmit()) {
                            if (hasFocus) {
                                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_main_color_ffe56f_bg));
                                silentFill.setSelectPosition(getFillPosition(position));
                                popupKeyboardUtil.attachTo((EditText) v, false);
                                popupKeyboardUtil.showSoftKeyboard();
                                popupKeyboardUtil.setEngineString(silentFill.getAnswer().get(getFillPosition(position)), "en.word.score", silentFill.getAnswer().get(getFillPosition(position)));
                            } else {
                                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_main_color));
                                popupKeyboardUtil.hideSoftKeyboard();
                            }
                        }
                    });
                    // Every blank row sets these listeners again on the one shared
                    // popupKeyboardUtil, so the last row drawn wins. They act the same because
                    // they use only silentFill's selected blank. Finishing input on the last blank
                    // drops focus; on any other blank it moves the selection forward and redraws
                    // so the next blank takes focus.
                    popupKeyboardUtil.setInputOverListener(input -> {
                        if (silentFill.getSelectPosition() == silentFill.getMyAnswers().size() - 1) {
                            popupKeyboardUtil.clearFocus();
                        } else {
                            silentFill.setSelectPosition(silentFill.getSelectPosition() + 1);
                            isForce = true;
                            notifyDataChanged();
                        }
                    });
                    popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
                        @Override
                        public void onBegin() {
                            // Shows the recording overlay and spins the icon while the speech
                            // engine runs, but only for an open question.
                            if (!silentFill.isSubmit()) {
                                recordBg.setVisibility(View.VISIBLE);
                                record.setAnimation(rotate);
                            }
                        }

                        @Override
                        public void onResult(String result) {
                            if (!silentFill.isSubmit() && !TextUtils.isEmpty(result)) {
                                Gson gson = new Gson();
                                SSoundWordResultGson ssoundWordResultGson = gson.fromJson(result, new TypeToken<SSoundWordResultGson>() {
                                }.getType());
                                // A pronunciation score of 60 or more counts as saying the word.
                                // The first "/" alternative of the expected answer is copied into
                                // the blank, and focus moves to the next blank, or is cleared
                                // after the last one.
                                if (ssoundWordResultGson.result.overall >= 60) {
                                    silentFill.getMyAnswers().set(silentFill.getSelectPosition(), silentFill.getAnswer().get(silentFill.getSelectPosition()).split("/")[0]);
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
                        public void onEnd(int errorCode, String errorMsg) {
                            // Hides the overlay and stops the spin whatever the error code, unless
                            // the question was already submitted.
                            if (!silentFill.isSubmit()) {
                                recordBg.setVisibility(View.GONE);
                                record.clearAnimation();
                            }
                        }
                    });
                    // Each keystroke replaces the selected blank's answer with the whole input,
                    // tabs turned into spaces. isForce is set before the redraw so the same blank
                    // gets focus back. The isFinal flag is not read.
                    popupKeyboardUtil.setInputListener((input, isFinal) -> {
                        if (input.contains("\t")) {
                            input = input.replace("\t", " ");
                        }
                        silentFill.getMyAnswers().set(silentFill.getSelectPosition(), input);
                        isForce = true;
                        notifyDataChanged();
                    });
                    // Only the row whose blank index equals the selected one uses isForce, and it
                    // clears the flag. Its requestFocus fires the focus listener above, which
                    // attaches the keyboard to the new EditText.
                    if (isForce && getFillPosition(position) == silentFill.getSelectPosition()) {
                        isForce = false;
                        if (!silentFill.isSubmit()) {
                            fill.requestFocus();
                        }
                    }
                } else {
                    // Plain word or punctuation token: only the title view is shown.
                    fill.setVisibility(View.GONE);
                    sign.setVisibility(View.GONE);
                    answer.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);
                    title.setText(s);
                }
                return childView;
            }
        };
        tagFlowLayout.setAdapter(adapter);
        tagFlowLayout.setOnTagClickListener((view1, position, parent) -> false);
        initSureBg();
        popupKeyboardUtil.initEngine();
        return view;
    }

    /**
     * In timed mode an unsubmitted sentence starts hidden; onResume or setUserVisibleHint shows it
     * once the page is visible.
     */
    private void initView(View view) {
        tagFlowLayout = view.findViewById(R.id.silent_fill_fragment_tag);
        sure = view.findViewById(R.id.silent_fill_fragment_tag_sure);
        recordBg = view.findViewById(R.id.sentence_fill_child_fragment_record_bg);
        record = view.findViewById(R.id.sentence_fill_child_fragment_record);
        timeTv = view.findViewById(R.id.silent_fill_fragment_time);
        tIdTv = view.findViewById(R.id.silent_fill_fragment_id);
        if (addType == 2 && !silentFill.isSubmit()) {
            tagFlowLayout.setVisibility(View.GONE);
        }
        sure.setOnClickListener(this);
    }

    /**
     * 获取实际填空编号
     */
    private int getFillPosition(int position) {
        // Maps an adapter position to the blank's index by counting blank tokens before it. For
        // titles ["1.\n","I","___","and","___"], position 4 gives 1 and position 2 gives 0. A
        // non-blank position gives -1.
        int fillPosition = 0;
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).contains("___")) {
                if (position == i) {
                    return fillPosition;
                }
                fillPosition++;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        // The countdown is cancelled before grading, so its onFinish cannot grade the question a
        // second time.
        if (v == sure) {
            cancelCountDownTimer();
            submitQuestion();
        }
    }

    private void submitQuestion() {
        // A submitted question is reset instead of graded: timed mode ignores it, while other
        // modes restore both chances and clear every blank.
        if (silentFill.isSubmit()) {
            if (addType == 2) {
                return;
            }
            errorNum = 2;
            redo(0);
        } else {
            initAnswers();
        }
    }

    /**
     * 执行重做,拷贝正确的答案,并从第一个错误的获取焦点
     */
    private void redo(int mode) {
        // mode 1 clears only the wrong blanks and keeps the right ones. mode 0 clears all blanks.
        // The first cleared index becomes the selected blank, and isForce gives it focus on the
        // redraw. If mode 1 finds no wrong blank, the selection is -1 and no blank takes focus.
        silentFill.setSubmit(false);
        silentFill.setRight(false);
        int firstPosition = -1;
        for (int i = 0; i < silentFill.getMyAnswers().size(); i++) {
            //mode=1说明是错误重做，需要判断答案一致性
            if (mode == 1 && !checkAnswer(i)) {
                silentFill.getMyAnswers().set(i, "");
                if (firstPosition == -1) {
                    firstPosition = i;
                }
            }
            //mode=0说明是全部重做，清空所有答案
            if (mode == 0) {
                silentFill.getMyAnswers().set(i, "");
                if (firstPosition == -1) {
                    firstPosition = i;
                }
            }
        }
        silentFill.setSelectPosition(firstPosition);
        silentFill.setScore(0);
        isForce = true;
        // In timed mode the redo flag is set and a toast says a redo earns no more points.
        if (addType == 2) {
            silentFill.setRedo(true);
            Toast.makeText(getContext(), "重做之后将不再加分", Toast.LENGTH_SHORT).show();
        }
        initSureBg();
        sendCheckAnswerBroadcast();
        adapter.notifyDataChanged();
    }

    /**
     * 初始化按钮
     * */
    private void initSureBg() {
        if (addType == 2) {
            if (silentFill.isSubmit()) {
                sure.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.s555555_circle_shape));
            } else {
                sure.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.silent_fill_sure_bg));
            }
        } else {
            if (silentFill.isSubmit()) {
                sure.setText(R.string.redo);
            } else {
                sure.setText(R.string.sure);
            }
        }
    }

    /**
     * 检查答案的一致性
     */
    private boolean checkAnswer(int position) {
        // Both strings are trimmed and runs of spaces collapsed to one. The learner's text must
        // then equal one "/"-separated alternative exactly, case included. Answer "look after/take
        // care of" accepts " look  after " after trimming and collapsing, but not "Look after".
        String answer = silentFill.getAnswer().get(position).trim();
        String myAnswer = silentFill.getMyAnswers().get(position).trim();
        while (answer.contains("  ")) {
            answer = answer.replace("  ", " ");
        }
        while (myAnswer.contains("  ")) {
            myAnswer = myAnswer.replace("  ", " ");
        }
        String[] split = answer.split("/");
        boolean isTrue = false;
        for (String s : split) {
            if (s.equals(myAnswer)) {
                isTrue = true;
                break;
            }
        }
        return isTrue;
    }

    /**
     * 检查答案
     */
    private void initAnswers() {
        // Grades blanks in order and stores the trimmed answers back, stopping at the first wrong
        // blank; later blanks keep their untrimmed text.
        boolean isAllTrue = true;
        for (int i = 0; i < silentFill.getAnswer().size(); i++) {
            String answer = silentFill.getAnswer().get(i).trim();
            String myAnswer = silentFill.getMyAnswers().get(i).trim();
            isAllTrue = checkAnswer(i);
            silentFill.getAnswer().set(i, answer);
            silentFill.getMyAnswers().set(i, myAnswer);
            if (!isAllTrue) {
                break;
            }
        }
        //如果还有错误次数就执行错误重做
        if (!isAllTrue && errorNum != 1) {
            errorNum--;
            // Each dialog is built once and reused; the listener reads the result stored with
            // setObject.
            if (errMessageDialog == null) {
                errMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.CENTER);
                errMessageDialog.setCanDismiss(false);
                errMessageDialog.setCancelVisibility(View.GONE);
                errMessageDialog.setTouchOutside(false);
                errMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onCancelClick(int clickPosition) {
                    }

                    @Override
                    public void onSureClick() {
                        errMessageDialog.dismiss();
                        redo(1);
                    }
                });
            }
            errMessageDialog.show();
            errMessageDialog.initData("答题错误,还剩" + errorNum + "次机会");
        } else {
            if (isAllTrue) {
                sendSubmitMessage(isAllTrue);
            } else {
                if (messageDialog == null) {
                    messageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.CENTER);
                    messageDialog.setCanDismiss(false);
                    messageDialog.setCancelVisibility(View.GONE);
                    messageDialog.setTouchOutside(false);
                    messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onCancelClick(int clickPosition) {
                        }

                        @Override
                        public void onSureClick() {
                            messageDialog.dismiss();
                            sendSubmitMessage((Boolean) messageDialog.getObject());
                        }
                    });
                }
                messageDialog.show();
                // Stores the result for the confirm button, which passes it to sendSubmitMessage.
                messageDialog.setObject(isAllTrue);
                messageDialog.initData("答错了");
            }
        }
    }

    /**
     * 记录答题结果并发送检查答案广播
     */
    private void sendSubmitMessage(boolean isTrue) {
        // Marks the question submitted, stops both players, then rewinds and plays the right or
        // the wrong sound from the start.
        silentFill.setRight(isTrue);
        silentFill.setSubmit(true);
        if (trueMediaPlayer.isPlaying()) {
            trueMediaPlayer.pause();
        }
        if (falseMediaPlayer.isPlaying()) {
            falseMediaPlayer.pause();
        }
        if (isTrue) {
            trueMediaPlayer.seekTo(0);
            trueMediaPlayer.start();
        } else {
            falseMediaPlayer.seekTo(0);
            falseMediaPlayer.start();
        }
        // Only a right answer scores 1 and is uploaded as "qid-score", e.g. "Q12-1", together with
        // addType.
        if (isTrue) {
            silentFill.setScore(1);
            OkhttpUtil.submitOneQuestion(silentFill.getQid() + "-" + silentFill.getScore(), addType);
        }
        // Refreshes the button, tells listeners that this page changed, and redraws the rows in
        // their submitted look.
        initSureBg();
        sendCheckAnswerBroadcast();
        adapter.notifyDataChanged();
    }

    /**
     * 发送检查答案广播
     */
    private void sendCheckAnswerBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.setAction(CHECK_ANSWER);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the sentence that initView hid in timed mode, when the page is already visible on
        // resume.
        if (isVisibleToUser) {
            if (addType == 2) {
                tagFlowLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // May be called before onCreateView, so adapter and tagFlowLayout are checked for null.
        // Becoming visible sets isForce so the selected blank gets focus on the redraw. In timed
        // mode it shows the sentence and starts the countdown if unsubmitted. Becoming hidden
        // stops the countdown.
        this.isVisibleToUser = isVisibleToUser;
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
            if (silentFill != null && !silentFill.isSubmit()) {
                if (addType == 2) {
                    initCountDownTimer();
                }
            }
        } else {
            cancelCountDownTimer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView, so it and registerMyReceiver must stay
        // paired with the view's lifetime.
        getActivity().unregisterReceiver(myReceiver);
        cancelCountDownTimer();
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.activitys.SilentFillActivity.SUBMIT");
        intentFilter.addAction("com.yctlw.ycwy.activitys.SilentFillActivity.REDO");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    private void initCountDownTimer() {
        // One timer of 36000 ms with 1000 ms ticks is created once, and start is called on it each
        // time the page becomes visible.
        if (countDownTimer == null) {
            countDownTimer = new NewCountDownTimer(36000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (timeTv != null) {
                        // The cast binds before the division, so the whole milliseconds are
                        // divided as ints: 35500 ms shows "35s".
                        timeTv.setText(String.valueOf("本题剩余提交时间:" + (int) millisUntilFinished / 1000 + "s"));
                    }
                }

                @Override
                public void onFinish() {
                    // When time runs out, focus is dropped and the current answers are graded. A
                    // first wrong result can still open the retry dialog, as in initAnswers. The
                    // label is then set to 0s.
                    if (adapter != null) {
                        popupKeyboardUtil.clearFocus();
                        initAnswers();
                        initSureBg();
                        sendCheckAnswerBroadcast();
                        adapter.notifyDataChanged();
                        timeTv.setText("本题剩余提交时间:" + 0 + "s");
                    }
                }
            };
        }
        countDownTimer.start();
    }

    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
