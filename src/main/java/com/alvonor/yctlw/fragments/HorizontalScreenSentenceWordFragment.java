/*
 * Runs one sentence's multiple-choice question in landscape. Options sit in a grid, and four tabs
 * switch the lyric text shown for that sentence. A waveform panel opens and closes on a double tap
 * of a horn button, and a single tap asks for playback through a broadcast. State comes from the
 * sentence's SentenceQuestionUtil, kept apart for normal and difficult mode, and submission allows
 * three wrong tries before the result is fixed. A broadcast receiver, registered in onCreateView
 * and removed in onDestroy, handles redo requests, mode changes and playback progress sent by the
 * host.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.HorizontalScreenSentenceWordFragmentOptionAdapter;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.SentenceOverallWordUtil;
import com.alvonor.yctlw.utils.SentenceQuestionUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.CustomView;
import com.alvonor.yctlw.views.RepeatControllView;
import com.alvonor.yctlw.views.SectionCustomView;
import com.alvonor.yctlw.views.listener.RepeatAreaChangedListener;
import com.alvonor.yctlw.views.listener.WaveMoveListener;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

import java.util.List;

public class HorizontalScreenSentenceWordFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    private int fragmentType;
    private int position;
    private GridView gridView;
    private ImageButton horn1;
    private ImageButton horn2;
    private LinearLayout lrcBg;
    private TextView lrc1;
    private TextView lrc2;
    private TextView lrc3;
    private TextView lrc4;
    private TextView lrcTv;
    private RelativeLayout submit;//多选题提交
    private ImageButton submit2;//多选题提交
    private FrameLayout customBg;
    private CustomView customView;
    private RepeatControllView repeatControllView;//选择范围
    private SectionCustomView sectionCustomView;//选择范围
    private TextView answersTv;
    private ImageButton answerBg;//多选题结果

    private TranslateAnimation translateAnimation;//horn1平移动画
    private TranslateAnimation translateAnimation1;//horn1入场动画
    private TranslateAnimation rightTranslateAnimation;//horn2入场动画
    private AlphaAnimation hideSubmitAnim;//隐藏提交动画

    private boolean isSubmit;//是否提交
    private boolean isSure;//用户答案是否正确
    private boolean isDifficultModel;//是否困难模式
    private SentenceQuestionUtil sentenceQuestionUtil;
    private List<Integer> answers;//当前句的问题答案
    private List<Integer> userAnswers;//当前问题的用户选定答案
    /**
     * Counts down on each wrong submit. The third wrong submit is accepted as final rather than
     * refused.
     */
    private int errorNum = 3;//剩余提交答案机会,默认3次
    private HorizontalScreenSentenceWordFragmentOptionAdapter adapter;
    private SentenceOverallWordUtil sentenceOverallWordUtil;
    private String mId;

    private LrcBean englishWordLrcBean;//英文歌词
    private LrcBean notesWordLrcBean;//语法注释歌词
    private LrcBean translateWordLrcBean;//中文翻译歌词
    private LrcBean newWordLrcBean;//重点词汇歌词
    private int lrcType;//显示的歌词种类：0:重点词汇歌词;1：中文翻译歌词;2：英文歌词,3:语法注释歌词

    private MediaPlayer mediaPlayer;
    protected PcmWaveFileInfo mSoundFile;
    /**
     * A value of -1 in either bound means the user has not picked a custom range, so
     * sendPlayBroadcast falls back to the sentence's own times.
     */
    private int startTime = -1;//开始时间
    private int endTime = -1;//结束时间

    private boolean isDoubleClick;//是否双击
    /**
     * Zero means no tap is waiting to be paired into a double tap.
     */
    private long firstClickTime = 0;//第一次点击的时间
    private long secondClickTime = 0L;//第二次点击的时间

    private boolean isVisibleToUser;//fragment相对于用户是否可见
    /**
     * Registration only happens when sentenceOverallWordUtil was non-null in onCreateView, so
     * onDestroy must check this before unregistering.
     */
    private boolean isReceiverRegistered;

    /**
     * All data is set straight on the fields, so a fragment must be built through this method
     * before onCreateView runs. The initial lyric tab is English (2) for fragmentType 0 and
     * grammar notes (3) for any other type.
     */
    public static HorizontalScreenSentenceWordFragment getInstance(int fragmentType, int position, SentenceOverallWordUtil sentenceOverallWordUtil,
                                                                   String mId, LrcBean englishWordLrcBean, LrcBean notesWordLrcBean, LrcBean translateWordLrcBean
            , LrcBean newWordLrcBean, MediaPlayer mediaPlayer, PcmWaveFileInfo mSoundFile) {
        HorizontalScreenSentenceWordFragment fragment = new HorizontalScreenSentenceWordFragment();
        fragment.fragmentType = fragmentType;
        fragment.position = position;
        fragment.sentenceOverallWordUtil = sentenceOverallWordUtil;
        fragment.mId = mId;
        fragment.englishWordLrcBean = englishWordLrcBean;
        fragment.notesWordLrcBean = notesWordLrcBean;
        fragment.translateWordLrcBean = translateWordLrcBean;
        fragment.newWordLrcBean = newWordLrcBean;
        fragment.mediaPlayer = mediaPlayer;
        fragment.mSoundFile = mSoundFile;
        if (fragmentType == 0) {
            fragment.lrcType = 2;
        } else {
            fragment.lrcType = 3;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null sentenceOverallWordUtil the bare layout is returned and nothing is wired.
        // Later callbacks therefore null-check customView or sectionCustomView before using views.
        View view = inflater.inflate(R.layout.horizontal_screen_sentence_word_fragment, container, false);
        if (sentenceOverallWordUtil != null) {
            // This must be set before initView, because initView reads the sentence's start and
            // end times from it.
            sentenceQuestionUtil = sentenceOverallWordUtil.getSentenceQuestionUtils().get(position);
            registerMyReceiver();
            initView(view);
            // initModel runs before the adapter exists, which is why it checks adapter for null.
            // It also fills userAnswers and answers, which the adapter is built from.
            initModel();
            adapter = new HorizontalScreenSentenceWordFragmentOptionAdapter(getContext(), fragmentType, sentenceQuestionUtil.getOptions()
                    , userAnswers, answers, isSubmit);
            gridView.setAdapter(adapter);
            translateAnimation1 = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.big_horn_to_left);
            rightTranslateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.big_horn_to_right);
            hideSubmitAnim = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.hide_submit_anim);
            // The animations are loaded only after the views exist, and their listeners are
            // attached here so that each end triggers initSubmitBg.
            initAnimListener();
        }

        return view;
    }

    /**
     * Also re-run whenever the mode-change broadcast arrives. Difficult mode reads the second set
     * of submit flag and user answers, so each mode keeps its own progress on the same question.
     */
    private void initModel() {
        isDifficultModel = Utils.getSentenceDifficultModel(getContext());
        if (isDifficultModel) {
            isSubmit = sentenceQuestionUtil.isSubmit2();
            userAnswers = sentenceQuestionUtil.getUserAnswers2();
        } else {
            isSubmit = sentenceQuestionUtil.getSubmit();
            userAnswers = sentenceQuestionUtil.getUserAnswers();
        }
        answers = sentenceQuestionUtil.getAnswers();
        initSubmitBg();
        initLrc();
        initAnswersTv();
        if (adapter != null) {
            adapter.initData(isSubmit, userAnswers, answers);
        }
    }

    /**
     * Binds the views, sets up the repeat range view for the sentence's time span, and routes taps
     * and range changes.
     */
    private void initView(View view) {
        gridView = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_grid);
        horn1 = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_horn1);
        horn2 = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_horn2);
        lrcBg = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_lrc_bg);
        lrc1 = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_lrc1);
        lrc2 = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_lrc2);
        lrc3 = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_lrc3);
        lrc4 = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_lrc4);
        lrcTv = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_lrc_tv);
        submit = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_submit);
        submit2 = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_submit2);
        customBg = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_custom_bg);
        customView = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_custom);
        repeatControllView = (RepeatControllView) view.findViewById(R.id.horizontal_screen_sentence_word_fragment_repeat_view);
        sectionCustomView = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_section);
        answersTv = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_answers);
        answerBg = view.findViewById(R.id.horizontal_screen_sentence_word_fragment_answer_bg);

        repeatControllView.setLrcBean(newWordLrcBean, 0);
        repeatControllView.setRepeat(true, sentenceQuestionUtil.getStartTime(), sentenceQuestionUtil.getEndTime(), false);
        repeatControllView.setSentenceRepeat(true);
        customView.setWaveMoveListener(new WaveMoveListener() {
            @Override
            public void onMove(float offsetX, float offsetY) {

            }
        });
        // Dragging the section waveform shifts the repeat view by the same offset and resets its
        // progress to the sentence start.
        sectionCustomView.setMoveListener(new WaveMoveListener() {
            @Override
            public void onMove(float offsetX, float offsetY) {
                repeatControllView.setWaveOffset(offsetX, offsetY);
                repeatControllView.setProgress(sentenceQuestionUtil.getStartTime(), mediaPlayer.getDuration(), true);
            }
        });
        // The chosen range edges are truncated to int and kept, so later single taps, onResume and
        // visibility changes replay this range instead of the whole sentence.
        repeatControllView.setRepeatListener(new RepeatAreaChangedListener() {
            @Override
            public void onChanged(boolean isStart, float left, float right) {
                startTime = (int) left;
                endTime = (int) right;
                sendPlayBroadcast(startTime, endTime, 1);
            }
        });
        horn2.setOnClickListener(this);
        horn1.setOnClickListener(this);
        lrc1.setOnClickListener(this);
        lrc2.setOnClickListener(this);
        lrc3.setOnClickListener(this);
        lrc4.setOnClickListener(this);
        submit.setOnClickListener(this);
        submit2.setOnClickListener(this);

        // Taps on options are ignored once the answer is submitted. In difficult mode they are
        // also refused while audio is still playing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isDifficultModel) {
                    if (mediaPlayer.isPlaying()) {
                        Toast.makeText(getActivity(), "困难模式下,播放停止后才能答题", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (!isSubmit) {
                    // The cast makes remove() drop the value, not the index. With userAnswers [2],
                    // tapping option 2 removes the element 2 rather than trying to remove index 2.
                    if (userAnswers.contains(position)) {
                        userAnswers.remove((Integer) position);
                    } else {
                        // New picks go to the end, so the list keeps tap order. initSure compares
                        // it against answers element by element.
                        userAnswers.add(position);
                    }
                    adapter.initData(isSubmit, userAnswers, answers);
                }
            }
        });
    }

    private void initAnimListener() {
        translateAnimation1.setAnimationListener(this);
        hideSubmitAnim.setAnimationListener(this);
        rightTranslateAnimation.setAnimationListener(this);
    }

    /**
     * Sets which buttons and panels show. After submit, only horn1, the lyric panel and the result
     * icon remain, and the waveform is closed. Before submit, the layout depends on the waveform:
     * when it is open, submit2 and horn1 show; when it is closed, submit and horn2 show.
     */
    private void initSubmitBg() {
        if (isSubmit) {
            submit2.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            horn1.setVisibility(View.VISIBLE);
            horn2.setVisibility(View.GONE);
            if (customBg.getVisibility() == View.VISIBLE) {
                customBg.setVisibility(View.GONE);
            }
            lrcBg.setVisibility(View.VISIBLE);
            answerBg.setVisibility(View.VISIBLE);
            initSure();
            initAnswerBg();
        } else {
            if (customBg.getVisibility() == View.GONE) {
                submit2.setVisibility(View.GONE);
                horn2.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                horn1.setVisibility(View.GONE);
            } else {
                submit2.setVisibility(View.VISIBLE);
                horn2.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                horn1.setVisibility(View.VISIBLE);
            }
            lrcBg.setVisibility(View.GONE);
            answerBg.setVisibility(View.GONE);
        }
    }

    private void initAnswerBg() {
        if (isSure) {
            answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        } else {
            answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
        }
    }

    /**
     * Resets all four tabs to the default look, then highlights the one for lrcType. The mapping
     * is lrc1 for 0, lrc4 for 1, lrc2 for 2 and lrc3 for 3. The matching lyric line is looked up
     * by the sentence's start time.
     */
    private void initLrc() {
        lrc1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_default));
        lrc4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_default));
        lrc2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_default));
        lrc3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_default));
        lrc1.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        lrc2.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        lrc3.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        lrc4.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        String lrc = "";
        switch (lrcType) {
            case 0://重点词汇
                lrc1.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                lrc = LrcParser.initLrcBeanItem(newWordLrcBean, sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getStartTime());
                break;
            case 1://中文翻译
                lrc4.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                lrc = LrcParser.initLrcBeanItem(translateWordLrcBean, sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getStartTime());
                break;
            case 2://英文歌词
                lrc2.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                lrc = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getStartTime());
                break;
            case 3://语法注释
                lrc3.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                lrc = LrcParser.initLrcBeanItem(notesWordLrcBean, sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getStartTime());
                break;
        }

        lrcTv.setText(Utils.getSpanned(lrc));
    }

    /**
     * Builds the correct-answer text by looking up each answer index in Utils.get26Letter() and
     * joining the entries in list order. For example, answers [0, 2] join entries 0 and 2. An
     * empty list gives empty text.
     */
    private void initAnswersTv() {
        String answer = "";
        for (Integer integer : answers) {
            answer = answer + Utils.get26Letter()[integer];
        }
        answersTv.setText(answer);
    }

    @Override
    public void onClick(View v) {
        // In difficult mode any horn tap first wipes the current answer, so hearing the sentence
        // again means answering again.
        if (v == horn1 || v == horn2) {
            if (isDifficultModel) {
                redoAnswer();
            }
            OnClick();
        } else if (v == lrc1) {
            if (lrcType != 0) {
                lrcType = 0;
                initLrc();
            }
        } else if (v == lrc2) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrc();
            }
        } else if (v == lrc3) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrc();
            }
        } else if (v == lrc4) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrc();
            }
        } else if (v == submit || v == submit2) {
            // With errorNum 3, a wrong answer leaves 2 and clears the picks; a second wrong answer
            // leaves 1. A third wrong answer takes the else branch and is submitted as wrong. A
            // correct answer is submitted at once.
            initSure();
            if (!isSure && errorNum != 1) {//答错,且还有机会
                errorNum = errorNum - 1;
                userAnswers.clear();
                Toast.makeText(getContext(), "答案错误,还剩余" + errorNum + "机会", Toast.LENGTH_SHORT).show();
            } else {
                isSubmit = true;
                if (isDifficultModel) {
                    sentenceQuestionUtil.setSubmit2(true);
                } else {
                    sentenceQuestionUtil.setSubmit(true);
                }
                // Sets the submitted flag for the active mode only, then animates and tells the
                // host whether the answer was right.
                hideSubmitAnim2();//动画结束后触发initSubmitBg
                initAnswerBg();
                sendCheckAnswerBroadcast(isSure);
            }
            // Runs in both branches, so the grid shows either the cleared picks or the revealed
            // result.
            adapter.initData(isSubmit, userAnswers, answers);
        }
    }

    /**
     * Tells single taps from double taps on the horns with a 200 ms window. For taps at 1000 and
     * 1150 ms the gap is 150 ms, so doubleClick runs and firstClickTime is zeroed. The delayed
     * check at 1200 ms then finds a different time and does nothing. A lone tap at 1000 ms is
     * still recorded at 1200 ms, so playback is requested with playType 1.
     */
    private void OnClick() {
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {//时间间隔小于200毫秒说明双击
                doubleClick();
                //清空数据
                firstClickTime = 0;
                isDoubleClick = true;
                return;
            }
        }
        final long clickTime = System.currentTimeMillis();
        firstClickTime = clickTime;
        isDoubleClick = false;
        // The main thread waits out the double-tap window. After that it clears firstClickTime,
        // so the next tap starts a new pair; a tap that a later tap already paired or replaced
        // is left alone.
        horn1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the tap that scheduled this check may act on it; a newer tap or a completed
                // double tap has changed or cleared the stored time.
                if (firstClickTime == clickTime) {
                    firstClickTime = 0;
                    if (!isDoubleClick && getContext() != null) {//200毫秒后仍是单击,操作
                        sendPlayBroadcast(startTime, endTime, 1);
                    }
                }
            }
        }, 200);
    }

    /**
     * Toggles the waveform panel. After submit, the lyric panel and the waveform take turns being
     * shown. Opening the panel reloads the section view with the sentence's start and end times
     * against the player's duration.
     */
    private void doubleClick() {
        if (customBg.getVisibility() == View.VISIBLE) {//隐藏波谱
            customBg.setVisibility(View.GONE);
            submit2.setVisibility(View.GONE);
            if (!isSubmit) {
                horn1.setVisibility(View.GONE);
                horn2.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
            } else {
                lrcBg.setVisibility(View.VISIBLE);
            }
        } else {
            customBg.setVisibility(View.VISIBLE);
            submit2.setVisibility(View.VISIBLE);
            if (!isSubmit) {
                horn1.setVisibility(View.VISIBLE);
                horn2.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
            } else {
                lrcBg.setVisibility(View.GONE);
                submit2.setVisibility(View.GONE);
            }
            sectionCustomView.setCheapSoundFile(mediaPlayer.getDuration(), mSoundFile, sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getStartTime()
                    , sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getEndTime());
        }
    }

    /**
     * Two empty lists count as correct. Lists of different sizes stay false. Equal sizes are
     * compared in order, so answers [0, 2] against picks [2, 0] give false. The loop sets true on
     * each match and stops with false at the first mismatch.
     */
    private void initSure() {
        isSure = false;
        if (answers.size() == 0 && userAnswers.size() == 0) {
            isSure = true;
        } else if (answers.size() == userAnswers.size()) {
            for (int i = 0; i < answers.size(); i++) {
                if (!answers.get(i).equals(userAnswers.get(i))) {
                    isSure = false;
                    break;
                } else {
                    isSure = true;
                }
            }
        }
    }

    /**
     * Slides horn1 in, hides horn2 and fades out the submit button. The final layout is settled by
     * initSubmitBg when these animations end.
     */
    private void hideSubmitAnim2() {
        horn1.setVisibility(View.VISIBLE);
        initTranslateAnimation();
        horn1.setVisibility(View.VISIBLE);
        horn1.startAnimation(translateAnimation);
        horn2.setVisibility(View.INVISIBLE);
        submit.startAnimation(hideSubmitAnim);
        answerBg.setVisibility(View.VISIBLE);
    }

    /**
     * Built once and cached, because the offset needs horn1's measured width and the parent's real
     * width. For a parent 800 px wide and an icon 100 px wide, horn1 starts 800/4 - 100/2 = 150 px
     * to the right and slides to its place in 500 ms.
     */
    private void initTranslateAnimation() {
        if (translateAnimation == null) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            horn1.measure(widthSpec, heightSpec);
            int imgWidth = horn1.getMeasuredWidth();
            int fatherWidth = ((View) (horn1.getParent())).getWidth();
            translateAnimation = new TranslateAnimation(fatherWidth / 4 - imgWidth / 2, 0, 0, 0);
            translateAnimation.setDuration(500);
            translateAnimation.setAnimationListener(this);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        initSubmitBg();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * If either bound is -1, both bounds fall back to the sentence's stored times. The playType
     * passed here is 1 for user taps and range changes, and 0 for onResume and visibility changes.
     */
    private void sendPlayBroadcast(int startTime, int endTime, int playType) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        if (startTime == -1 || endTime == -1) {//说明没有改变语句范围
            intent.putExtra("startTime", sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getStartTime());
            intent.putExtra("endTime", sentenceOverallWordUtil.getSentenceQuestionUtils().get(position).getEndTime());
        } else {
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
        }
        intent.putExtra("playType", playType);
        intent.setAction(PLAY);
        getContext().sendBroadcast(intent);
    }

    private void sendCheckAnswerBroadcast(boolean isTrue) {
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        intent.putExtra("isTrue", isTrue);
        getContext().sendBroadcast(intent);
    }

    public static final String PLAY = "com.yctlw.ycwy.fragments.HorizontalScreenSentenceWordFragment.PLAY";
    public static final String CHECK_ANSWER = "com.yctlw.ycwy.fragments.HorizontalScreenSentenceWordFragment.CHECK_ANSWER";

    /**
     * Registers on the activity for three host actions. These must match the action strings tested
     * in onReceive.
     */
    private void registerMyReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenSentenceActivity.REDO");
        myIntentFilter.addAction("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET");
        myIntentFilter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenSentenceActivity.MUSIC_PROGROSS");
        getActivity().registerReceiver(myReceiver, myIntentFilter);
        isReceiverRegistered = true;
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A REDO broadcast applies only to the fragment whose type and position match. Missing
            // extras read as 0, which matches the fragment with type 0 at position 0.
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenSentenceActivity.REDO")) {
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                int position = intent.getIntExtra("position", 0);
                if (fragmentType == HorizontalScreenSentenceWordFragment.this.fragmentType
                        && position == HorizontalScreenSentenceWordFragment.this.position) {
                    errorNum = 3;
                    redoAnswer();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET")) {//改变模式
                initModel();
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenSentenceActivity.MUSIC_PROGROSS")) {
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                int position = intent.getIntExtra("position", 0);
                if (fragmentType == HorizontalScreenSentenceWordFragment.this.fragmentType
                        && position == HorizontalScreenSentenceWordFragment.this.position) {
                    // The waveform view takes the progress against the sentence's end time. The
                    // repeat view is given -1 as its second value.
                    int progress = intent.getIntExtra("progress", 0);
                    customView.setProgress(progress, sentenceOverallWordUtil.getSentenceQuestionUtils().get(
                            HorizontalScreenSentenceWordFragment.this.position).getEndTime(), true);//波谱进度

                    repeatControllView.setProgress(progress, -1, true);//点点进度
                }
            }

        }
    };

    /**
     * Clears the picks and the submit flag of the active mode only. The layout is rebuilt only
     * when the submit button is not already visible, because otherwise the question is already in
     * its answering layout.
     */
    private void redoAnswer() {
        //再来一次
        userAnswers.clear();
        isSubmit = false;
        if (isDifficultModel) {
            sentenceQuestionUtil.setSubmit2(isSubmit);
        } else {
            sentenceQuestionUtil.setSubmit(isSubmit);
        }

        adapter.initData(isSubmit, userAnswers, answers);

        if (submit.getVisibility() != View.VISIBLE) {
            initSubmitBg();
        }
    }

    private void unregisterMyReceiver() {
        if (!isReceiverRegistered) {
            return;
        }
        // The flag is cleared before unregistering, so a second call returns early.
        isReceiverRegistered = false;
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs both the visibility flag and built views. When both hold, it asks for playback
        // with playType 0 and loads the whole sound file into the main waveform.
        if (isVisibleToUser && customView != null) {
            sendPlayBroadcast(startTime, endTime, 0);
            customView.setCheapSoundFile(mediaPlayer.getDuration(), mSoundFile);
        }
    }

    @Override
    public void onDestroy() {
        unregisterMyReceiver();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && sectionCustomView != null) {
            sendPlayBroadcast(startTime, endTime, 0);
        }
    }
}
