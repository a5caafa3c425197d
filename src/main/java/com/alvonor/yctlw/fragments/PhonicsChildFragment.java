/*
 * Shows one phonics word and its pronunciation-evaluation result inside a paged view, with the
 * word data and its stored result held in a shared WordUtil object. Setup, scoring and display are
 * driven by broadcasts: the page sends a play request when the word is tapped, and a receiver
 * registered on the activity reacts to play start and end, evaluation results and redo requests
 * for the page whose position matches. An evaluation result is parsed from JSON, scored against a
 * three-attempt rule, submitted through OkhttpUtil, announced with a broadcast, stored back into
 * WordUtil and redrawn. Redrawing through updateResultViews reads only WordUtil, so a recreated
 * view shows the same state.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.STWordSoundEntity;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SSoundUtil;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A page for one word; its inputs are plain fields set by newInstance, and the receiver registered
 * in onCreateView must be unregistered in onDestroyView.
 */
@SuppressLint("NonConstantResourceId")
public class PhonicsChildFragment extends BaseFragment {
    /**
     * Sent with no extras when the word text is tapped; the play start and end replies carry a
     * "position" extra that this page matches.
     */
    public final static String playWordAction = "com.alvonor.yctlw.fragments.PhonicsFragment.PLAY_WORD";
    /**
     * Sent after a final result is submitted, carrying the isRight and isSubmit flags of wordUtil.
     */
    public final static String sureTypeAction = "com.alvonor.yctlw.fragments.PhonicsFragment.SURE_TYPE";
    @BindView(R.id.word_play_anim_iv)
    public ImageView playAnimIv;
    @BindView(R.id.word_name_tv)
    public TextView wordNameTv;
    @BindView(R.id.word_phonogram_tv)
    public TextView wordPhonogramTv;
    @BindView(R.id.word_tra_tv)
    public TextView wordTraTv;
    @BindView(R.id.word_part_of_speech_tv)
    public TextView wordPartOfSpeechTv;
    @BindView(R.id.word_prompt_bt)
    public ImageButton wordPromptBt;
    @BindView(R.id.word_score_bt_1)
    public ImageButton wordScoreBt1;
    @BindView(R.id.word_score_bt_2)
    public ImageButton wordScoreBt2;
    @BindView(R.id.word_score_bt_3)
    public ImageButton wordScoreBt3;
    @BindView(R.id.word_stress_tv)
    public TextView wordStressTv;
    @BindView(R.id.word_phone_tv)
    public TextView wordPhoneTv;
    @BindView(R.id.word_score_tv)
    public TextView wordScoreTv;
    /**
     * Holds the score views; visible only while wordUtil reports a submitted result.
     */
    @BindView(R.id.submit_group)
    public Group group;
    @BindView(R.id.word_overall_tv)
    public TextView wordOverallTv;
    /**
     * idPrefix, pId and qId are joined into the submitted answer string; pId and qId also form the
     * key for the model score and must equal the REDO extras.
     */
    public String idPrefix;
    /**
     * Compared with the "position" extra of every handled broadcast, so each page reacts only to
     * its own events.
     */
    public int position;
    public int sequence;
    /**
     * Passed unchanged to OkhttpUtil.submitOneQuestion.
     */
    public int submitType;
    /**
     * Read only when matching a REDO broadcast.
     */
    public int type;
    public String pId;
    public String qId;

    public Unbinder unbinder;
    /**
     * Null until onCreateView runs, which is why setUserVisibleHint checks it before stopping.
     */
    public AnimationDrawable playAnimDrawable;
    public WordUtil wordUtil;
    /**
     * Created on first use and reused, so repeated prompt taps share one timer.
     */
    public CountDownTimer hideTimer;
    public int evaluationChances = 3;//评测机会剩余次数

    /**
     * Sets fields directly rather than through an arguments Bundle, so none of them survive when
     * the system recreates the fragment.
     */
    public static PhonicsChildFragment newInstance(int position, String idPrefix, int submitType, int type, int sequence, String pId, String qId, WordUtil wordUtil) {
        PhonicsChildFragment myFragment = new PhonicsChildFragment();
        myFragment.position = position;
        myFragment.submitType = submitType;
        myFragment.sequence = sequence;
        myFragment.idPrefix = idPrefix;
        myFragment.type = type;
        myFragment.pId = pId;
        myFragment.qId = qId;
        myFragment.wordUtil = wordUtil;
        return myFragment;
    }

    /**
     * Builds the page from wordUtil: word, phonogram and translation go through getPhonicsSpanned,
     * the part-of-speech text is shown only when present, and the result area is drawn from the
     * stored state.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phonics_child_fragment, container, false);
        // A page the system recreates has none of newInstance's fields, so it builds no content.
        if (wordUtil == null)
            return view;
        // Binding must come first because every following line uses bound views.
        unbinder = ButterKnife.bind(this, view);
        registerResultReceiver();
        wordNameTv.setText(QuestionGroupsDataHelper.getPhonicsSpanned(wordUtil.getWordName()));
        wordPhonogramTv.setText(QuestionGroupsDataHelper.getPhonicsSpanned(wordUtil.getWordPhonogram()));
        wordTraTv.setText(QuestionGroupsDataHelper.getPhonicsSpanned(wordUtil.getWordTranslate()));
        // The layout must give this view an AnimationDrawable background, otherwise the cast
        // throws.
        playAnimDrawable = (AnimationDrawable) playAnimIv.getBackground();
        if (wordUtil != null) {
            if (!TextUtils.isEmpty(wordUtil.getEn_comment())) {
                wordPartOfSpeechTv.setText(QuestionGroupsDataHelper.getPhonicsSpanned(wordUtil.getEn_comment()));
                wordPartOfSpeechTv.setVisibility(View.VISIBLE);
            }
        }
        wordPromptBt.setVisibility(View.GONE);
        // Restores a submitted result when the view is recreated, since scores live in wordUtil
        // rather than in the views.
        updateResultViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Uses the same null check as onCreateView, so unbinding and unregistering happen only
        // when binding and registering did.
        super.onDestroyView();
        if (wordUtil == null)
            return;
        unbinder.unbind();
        getActivity().unregisterReceiver(resultReceiver);
    }

    /**
     * Tapping the word asks for playback; the prompt button shows the part-of-speech text and
     * hides it again after two seconds.
     */
    @OnClick({R.id.word_name_tv, R.id.word_prompt_bt})
    public void phonicsClick(View v) {
        if (v.getId() == R.id.word_name_tv) {
            sendPlayWordBroadcast();
        } else if (v.getId() == R.id.word_prompt_bt) {
            wordPartOfSpeechTv.setVisibility(View.VISIBLE);
            startHideTimer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (playAnimDrawable != null && playAnimDrawable.isRunning()) {
                playAnimDrawable.stop();
                playAnimDrawable.selectDrawable(0);
            }
        }

    }

    /**
     * Shows scores only for a submitted word; eScore picks how many of the three buttons get
     * phonics_score_1 (90 or more gives three, 80 gives two, 60 gives one, less gives none), e.g.
     * eScore 85 puts phonics_score_1 on buttons 1 and 2 and phonics_score_2 on button 3.
     */
    private void updateResultViews() {
        if (wordUtil.isSubmit()) {
            updateOverallScore(wordUtil.getsSoundWordResultGson());//显示总分
            wordPhonogramTv.setVisibility(View.VISIBLE);
            group.setVisibility(View.VISIBLE);
            if (wordUtil.geteScore() >= 90) {
                wordScoreBt1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.phonics_score_1));
                wordScoreBt2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.phonics_score_1));
                wordScoreBt3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.phonics_score_1));
            } else if (wordUtil.geteScore() >= 80) {
                wordScoreBt1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.phonics_score_1));
                wordScoreBt2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.phonics_score_1));
                wordScoreBt3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.phonics_score_2));
            } else if (wordUtil.geteScore() >= 60) {
                wordScoreBt1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.phonics_score_1));
                wordScoreBt2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.phonics_score_2));
                wordScoreBt3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.phonics_score_2));
            } else {
                wordScoreBt1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.phonics_score_2));
                wordScoreBt2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.phonics_score_2));
                wordScoreBt3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.phonics_score_2));
            }
            // After an evaluation this holds the 0 to 3 value set by setScoreFromOverall.
            wordScoreTv.setText(String.valueOf(wordUtil.getScore()));

            showPhoneticHtml(wordUtil.getsSoundWordResultGson());
        } else {
            group.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the phonogram's space in the layout.
            wordPhonogramTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 拼音版本的显示音标对比
     */
    private void showPhoneticHtml(STWordSoundEntity resultGson) {
        // Builds two HTML strings in brackets: syllables coloured by whether the detected stress
        // matches the reference, and phonemes coloured by pronunciation score with stress marks
        // inserted; when the rebuilt syllable text differs from the stored phonogram, both show
        // the whole phonogram in one colour from the word score.
        StringBuilder stressSpannedBuilder = new StringBuilder();//重音的标注 例如：'fÉi,kə
        StringBuilder phoneSpannedBuilder = new StringBuilder();//按发音分数着色的音标
        // Brackets are stripped so phoneCur can be compared with the syllable text joined from the
        // result.
        String phoneCur = wordUtil.getWordPhonogram().replaceAll("\\[", "").replaceAll("]", "");
        StringBuilder phoneCurBuilder = new StringBuilder();

        for (STWordSoundEntity.ResultBean.WordsBean word : resultGson.result.words) {
            StringBuilder stressSpannedCurTemp = new StringBuilder();//重音临时值
            StringBuilder stressSpannedCurRightTemp = new StringBuilder();//重音临时值
            StringBuilder phoneSpannedCurRightTemp = new StringBuilder();//音标临时值
            // 每个单词发音
            int wordScore = word.scores.overall;

            //显示重音

            List<Integer> strSubIndex = new ArrayList<Integer>();
            List<Integer> strSubIndexType = new ArrayList<Integer>();
            List<STWordSoundEntity.ResultBean.WordsBean.PhonemesBean> phonemes = word.phonemes;
            int tempPy = 0;


            // Words without stress data add nothing here and go straight to the comparison below.
            if (word.scores.stress != null && word.scores.stress.size() > 0) {
                int StressNum = 0;
                for (STWordSoundEntity.ResultBean.WordsBean.ScoresBean.StressBean stressBean : word.scores.stress) {
                    // 计算重音所占的长度
                    String s = SSoundUtil.getIPA88UK(stressBean.phonetic);
                    if (TextUtils.isEmpty(s)) {
                        s = stressBean.phonetic;
                    }

                    // Marks are added only for words with two or more syllables; StressNum is the
                    // end offset in the unmarked text, so syllables of lengths 3 and 2 with
                    // ref_stress 1 and 2 record offset 0 as type 1 and offset 3 as type 2.
                    if (word.scores.stress.size() > 1) {
                        StressNum += s.length();
                        if (stressBean.ref_stress == 1) {
                            strSubIndex.add(StressNum - s.length());
                            //重音标示(例如：'fÉi)
                            String stressNow = "'" + s;

                            strSubIndexType.add(1);
                            s = stressNow;

                        } else if (stressBean.ref_stress == 2) {
                            strSubIndex.add(StressNum - s.length());
                            //次重音标示(例如：,kə)
                            String stressNow = "," + s;
                            strSubIndexType.add(2);
                            s = stressNow;
                        }
                    }

                    stressSpannedCurTemp.append(s);

                    // Green when detected stress equals reference stress, red otherwise; the mark
                    // prefix is included in the coloured text.
                    if (stressBean.ref_stress == stressBean.stress) {
                        stressSpannedCurRightTemp.append("<font color='#27c277'>" + s + "</font>");
                    } else {
                        stressSpannedCurRightTemp.append("<font color='#ff0000'>" + s + "</font>");
                    }

                }


                // 按每个音素的发音分数着色，并在重音位置加上标示
                for (STWordSoundEntity.ResultBean.WordsBean.PhonemesBean phone : phonemes) {
                    String s = SSoundUtil.getIPA88UK(phone.phoneme);
                    if (TextUtils.isEmpty(s)) {
                        s = phone.phoneme;
                    }
                    // Length is taken before a mark is added, so marks don't shift later offsets.
                    int sLength = s.length();

                    if (strSubIndex.contains(tempPy)) {
                        if (strSubIndexType.get(strSubIndex.indexOf(tempPy)) == 1) {
                            s = "'" + s;
                        } else {
                            s = "," + s;
                        }
                    }

                    tempPy += sLength;


                    // Phoneme colours: 80 or more green, 70 blue, 60 yellow, below 60 red.
                    if (phone.pronunciation >= 80) {
                        phoneSpannedCurRightTemp.append("<font color='#27c277'>" + s + "</font>");
                    } else if (phone.pronunciation >= 70) {
                        phoneSpannedCurRightTemp.append("<font color='#0000FF'>" + s + "</font>");
                    } else if (phone.pronunciation >= 60) {
                        phoneSpannedCurRightTemp.append("<font color='#F5C84E'>" + s + "</font>");
                    } else {
                        phoneSpannedCurRightTemp.append("<font color='#ff0000'>" + s + "</font>");
                    }

                }

                stressSpannedBuilder.append("[");
                stressSpannedBuilder.append(stressSpannedCurRightTemp);
                stressSpannedBuilder.append("]");
                phoneSpannedBuilder.append("[");
                phoneSpannedBuilder.append(phoneSpannedCurRightTemp);
                phoneSpannedBuilder.append("]");
                // Collects the marked syllable text of every word, for comparison with phoneCur.
                phoneCurBuilder.append(stressSpannedCurTemp);
            }
            // 与原音标不一致时，按单词总分给整个原音标着色
            if (!phoneCurBuilder.toString().equals(phoneCur)) {
                stressSpannedBuilder = new StringBuilder();
                phoneSpannedBuilder = new StringBuilder();
                if (wordScore >= 80) {
                    stressSpannedBuilder.append("[");
                    stressSpannedBuilder.append(Utils.colorHtml5("27c277", phoneCur));
                    stressSpannedBuilder.append("]");
                    phoneSpannedBuilder.append("[");
                    phoneSpannedBuilder.append(Utils.colorHtml5("27c277", phoneCur));
                    phoneSpannedBuilder.append("]");
                } else if (wordScore >= 70) {
                    stressSpannedBuilder.append("[");
                    stressSpannedBuilder.append(Utils.colorHtml5("0000FF", phoneCur));
                    stressSpannedBuilder.append("]");
                    phoneSpannedBuilder.append("[");
                    phoneSpannedBuilder.append(Utils.colorHtml5("0000FF", phoneCur));
                    phoneSpannedBuilder.append("]");
                } else if (wordScore >= 60) {
                    stressSpannedBuilder.append("[");
                    stressSpannedBuilder.append(Utils.colorHtml5("FF9800", phoneCur));
                    stressSpannedBuilder.append("]");
                    phoneSpannedBuilder.append("[");
                    phoneSpannedBuilder.append(Utils.colorHtml5("FF9800", phoneCur));
                    phoneSpannedBuilder.append("]");
                } else {
                    stressSpannedBuilder.append("[");
                    stressSpannedBuilder.append(Utils.colorHtml5("ff0000", phoneCur));
                    stressSpannedBuilder.append("]");
                    phoneSpannedBuilder.append("[");
                    phoneSpannedBuilder.append(Utils.colorHtml5("ff0000", phoneCur));
                    phoneSpannedBuilder.append("]");
                }
            }
            //计算其中一个单词结束

        }


        // When nothing was appended, both views show empty brackets.
        if (TextUtils.isEmpty(stressSpannedBuilder.toString())) {
            stressSpannedBuilder = new StringBuilder("[]");
            phoneSpannedBuilder = new StringBuilder("[]");
        }
        // getOriSpanned turns the font-tag HTML into styled text.
        wordStressTv.setText(Utils.getOriSpanned(stressSpannedBuilder.toString()));
        wordPhoneTv.setText(Utils.getOriSpanned(phoneSpannedBuilder.toString()));
    }

    /**
     * Colours and shows the overall score with the same 80, 70 and 60 thresholds used for
     * phonemes.
     */
    private void updateOverallScore(STWordSoundEntity resultGson) {
        //显示总分
        int overall = resultGson.result.overall;
        if (overall >= 80) {
            wordOverallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
        } else if (overall >= 70) {
            wordOverallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
        } else if (overall >= 60) {
            wordOverallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
        } else {
            wordOverallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        }
        wordOverallTv.setText(String.valueOf(overall));
    }

    /**
     * Registered on the activity, so it stays active until onDestroyView removes it; only exact
     * action strings are delivered.
     */
    private void registerResultReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.fragments.PhonicsFragment.EVA_RESULT");
        intentFilter.addAction("com.alvonor.yctlw.fragments.PhonicsFragment.PLAY_WORD_END");
        intentFilter.addAction("com.alvonor.yctlw.fragments.PhonicsFragment.PLAY_WORD_START");
        intentFilter.addAction("com.yctlw.ycwy.fragments.PhonicsFragment.REDO");
        getActivity().registerReceiver(resultReceiver, intentFilter);
    }

    /**
     * Runs on the main thread; each branch acts only when the broadcast's identity extras match
     * this page.
     */
    public final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.alvonor.yctlw.fragments.PhonicsFragment.PLAY_WORD_START":
                    // A missing extra reads as -1, so it never matches a page.
                    if (intent.getIntExtra("position", -1) == position) {
                        playAnimDrawable.start();
                    }
                    break;
                case "com.alvonor.yctlw.fragments.PhonicsFragment.PLAY_WORD_END":
                    if (intent.getIntExtra("position", -1) == position) {
                        playAnimDrawable.stop();
                        playAnimDrawable.selectDrawable(0);
                    }
                    break;
                case "com.alvonor.yctlw.fragments.PhonicsFragment.EVA_RESULT":
                    if (intent.getIntExtra("position", -1) == position) {
                        String result = intent.getStringExtra("result");
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            // The JSON is parsed straight into STWordSoundEntity; its
                            // result.overall field is the score used below.
                            STWordSoundEntity resultGson = gson.fromJson(result, new TypeToken<STWordSoundEntity>() {
                            }.getType());
                            int curScore = resultGson.result.overall;

                            //显示总分
                            updateOverallScore(resultGson);

                            // A score of 60 or more is final at once; below 60 the learner has
                            // three attempts, e.g. three scores of 50 give chances 2, then 1, then
                            // the third is final with score 0 and the count resets to 3.
                            if (curScore >= 60 || evaluationChances == 1) {
                                evaluationChances = 3;
                                if (curScore >= 80) {
                                    wordUtil.setRight(true);
                                    // The full mark comes from ScoreValueUtil keyed by pId + qId;
                                    // 60 to 79 gives 0.4.
                                    wordUtil.setScore(ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, null));
                                } else if (curScore >= 60) {
                                    wordUtil.setRight(true);
                                    wordUtil.setScore(0.4);
                                } else {
                                    wordUtil.setRight(false);
                                    wordUtil.setScore(0.0D);

                                }

                                //提交最终结果
                                String answer = idPrefix + pId + qId + "1" + wordUtil.gettId() + "-" + wordUtil.getScore();
                                // The answer is idPrefix, pId, qId, "1", the word's tId, "-" and
                                // the score, e.g. "Apq1t-0.4" for parts "A", "p", "q", "t".
                                OkhttpUtil.submitOneQuestion(answer, submitType);
                                // Sent before setSubmit(true) below, so isSubmit carries the value
                                // held before this result.
                                sendSureBroadcast();

                            } else {
                                //否则减少一次评测机会并提示剩余次数
                                evaluationChances--;
                                L.t(getContext(), getString(R.string.eva_error_opportunity_num, evaluationChances), Gravity.CENTER);

                            }
                            // These run for non-final attempts too, so every attempt's result is
                            // stored and shown.
                            wordUtil.seteScore(curScore);
                            wordUtil.setSubmit(true);
                            wordUtil.setsSoundWordResultGson(resultGson);

                            // Replaces the score and right flag set above with the 0 to 3 value,
                            // after the earlier value was already submitted.
                            setScoreFromOverall(curScore);
                            //刷新结果
                            updateResultViews();
                        }
                    }
                    break;
                case "com.yctlw.ycwy.fragments.PhonicsFragment.REDO":
                    // REDO matches on position, type, pId and qId; a missing position reads as 0,
                    // and a null pId or qId never matches.
                    int position = intent.getIntExtra("position", 0);
                    int type = intent.getIntExtra("type", 0);
                    String pId = intent.getStringExtra("pId");
                    String qId = intent.getStringExtra("qId");
                    if (position == PhonicsChildFragment.this.position && type == PhonicsChildFragment.this.type && PhonicsChildFragment.this.pId.equals(pId) && PhonicsChildFragment.this.qId.equals(qId)) {
                        // Clearing submit hides the result area; stored scores and evaluation
                        // result stay in wordUtil.
                        wordUtil.setSubmit(false);
                        wordUtil.setRight(false);
                        updateResultViews();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Maps an overall score to a star count: 95 gives 3, 85 gives 2, 65 gives 1, 40 gives 0 with
     * right set false.
     */
    private void setScoreFromOverall(double curScore) {
        wordUtil.setSubmit(true);
        if (curScore >= 90D) {
            wordUtil.setRight(true);
            wordUtil.setScore(3.0D);
        } else if (curScore >= 80D) {
            wordUtil.setRight(true);
            wordUtil.setScore(2.0D);
        } else if (curScore >= 60D) {
            wordUtil.setRight(true);
            wordUtil.setScore(1.0D);
        } else {
            wordUtil.setRight(false);
            wordUtil.setScore(0.0D);
        }
    }

    /**
     * Carries no position; the play start and end broadcasts that come back do.
     */
    private void sendPlayWordBroadcast() {
        Intent intent = new Intent();
        intent.setAction(playWordAction);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Reads the flags at the moment of sending, so its place in the result handling decides what
     * is reported.
     */
    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("isRight", wordUtil.isRight());
        intent.putExtra("isSubmit", wordUtil.isSubmit());
        intent.setAction(sureTypeAction);
        getContext().sendBroadcast(intent);
    }

    private void startHideTimer() {
        if (hideTimer == null) {
            // Interval and length are both 2000 ms, so onTick does nothing and onFinish hides the
            // text after two seconds.
            hideTimer = new CountDownTimer(2000, 2000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    wordPartOfSpeechTv.setVisibility(View.INVISIBLE);
                }
            };
        }
        hideTimer.start();
    }
}
