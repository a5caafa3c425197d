/*
 * Runs the word-fill section of a child English lesson: it builds or restores a list of fill-in
 * questions, shows one child page per question in a swipeable pager and plays each question's word
 * audio. Questions are read back from SharedPreferences as JSON, or generated from childEnList
 * when nothing is read back. The same model is written back on state save and on view teardown, so
 * the current page and the question entities are kept. The pager's page callback keeps
 * childPosition, the model's position and errorNum in step, and each child page talks to this
 * fragment through EventBus messages filtered by parentPosition and childPosition. A correct
 * answer sets errorNum to 0, after which the end of the word audio moves to the next page, while
 * the first and last pages hand navigation to the activity.
 */
package com.alvonor.yctlw.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.entity.ChildEnFillEntity;
import com.alvonor.yctlw.gson.ChildEnglishGson;
import com.alvonor.yctlw.model.ChildEnFillModel;
import com.alvonor.yctlw.model.evenbus.ChildEn.ChildFragmentToFragmentMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToActivityMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单词填空
 */

public class ChildEnglishWordFillFragment extends BaseFragment {

    ViewPagerSlide viewPager;
    /**
     * Holds the binding made in onCreateView; unbind clears viewPager and the five button
     * listeners.
     */
    Unbinder unbinder;
    /**
     * Source words; null when the system recreates the fragment, which onCreateView and
     * onDestroyView treat as the sign to do nothing.
     */
    private List<ChildEnglishGson.ListBean> childEnList;
    private String cId;
    private int parentPosition;
    private String questionType;
    /**
     * Set to 2 by initErrorNum and to 0 by a correct answer; playWord's callbacks advance only at
     * 0.
     */
    private int errorNum;
    private MessageDialog errorMessageDialog;
    private ChildEnFillModel fillModel;
    /**
     * Index of the shown page, kept equal to the model's position by onPageSelected and used to
     * address EventBus messages.
     */
    private int childPosition;
    private SyntheticAudio syntheticAudio;
    /**
     * Separate player for letter sounds, created on first use by playLetter and stopped whenever
     * the page changes.
     */
    private SyntheticAudio letterSyntheticAudio;
    private List<ChildEnFillEntity> fillEntities;
    private String uId;
    /**
     * Maps an answer character to an audio URL; may be null, so every lookup checks it first.
     */
    private Map<String, String> mp3Map;

    /**
     * Assigns the arguments straight to fields rather than to a Bundle, so they exist only on this
     * instance; the list and map are held by reference.
     */
    public static ChildEnglishWordFillFragment getInstance(String cId, List<ChildEnglishGson.ListBean> childEnList, Map<String, String> mp3Map, String uId, int parentPosition, String questionType) {
        ChildEnglishWordFillFragment fragment = new ChildEnglishWordFillFragment();
        fragment.cId = cId;
        fragment.childEnList = childEnList;
        fragment.uId = uId;
        fragment.parentPosition = parentPosition;
        fragment.questionType = questionType;
        fragment.mp3Map = mp3Map;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_english_fill, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (childEnList == null)
            return view;
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, view);
        syntheticAudio = new SyntheticAudio(getContext());
        // initData ends by configuring viewPager, so the binding must be done first.
        initData();
        return view;
    }

    private void initData() {
        String data = SharedPreferencesUtil.getString(getContext(), "CHILD_ENGLISH_1", getKey(), null);
        fillModel = GsonUtils.stringToBean(data, ChildEnFillModel.class);
        // When no saved model is read back, questions are generated from childEnList.
        if (fillModel == null) {
            fillModel = new ChildEnFillModel();
            List<ChildEnFillEntity> fillEntityList = new ArrayList<>();
            // Holds every source word and its lower-case form; in question model 1 only characters
            // equal to an entry here become blanks.
            List<String> wordList = new ArrayList<>();
            for (ChildEnglishGson.ListBean listBean : childEnList) {
                wordList.add(listBean.getWord());
                wordList.add(listBean.getWord_lower());
            }
            int fillNum = 0;
            Iterator<ChildEnglishGson.ListBean> iterator = childEnList.iterator();
            while (iterator.hasNext()) {
                // Each example yields three questions, one per model i = 0, 1, 2, so the list
                // holds three entries per example, grouped by example.
                for (ChildEnglishGson.ListBean.ExpBean expBean : iterator.next().getExp()) {
                    String word = expBean.getWord();
                    // split("") breaks the word into one-character strings, e.g. cat gives c, a,
                    // t; the leading empty string that older Java runtimes return is skipped
                    // below.
                    String[] answers = word.split("");
                    for (int i = 0; i < 3; i++) {
                        ChildEnFillEntity chinesePinyinEntity = new ChildEnFillEntity();
                        List<String> answerList = new ArrayList<>();
                        List<ChildEnFillEntity.UserAnswer> userAnswers = new ArrayList<>();
                        List<ChildEnFillEntity.Option> options = new ArrayList<>();
                        List<String> urls = new ArrayList<>();
                        for (String answer : answers) {
                            if (TextUtils.isEmpty(answer)) {
                                continue;
                            }
                            ChildEnFillEntity.Option option = new ChildEnFillEntity.Option();
                            ChildEnFillEntity.UserAnswer userAnswer = new ChildEnFillEntity.UserAnswer();
                            // Models 0 and 2 blank every character. Model 1 blanks only characters
                            // found in wordList and pre-fills the rest: with wordList [A, a] and
                            // word cat, c and t are shown and a is a blank.
                            switch (i) {
                                case 0:
                                    userAnswer.setUserAnswer("");
                                    userAnswer.setOptionIndex(-1);
                                    userAnswer.setFill(true);
                                    break;
                                case 1:
                                    if (wordList.contains(answer)) {
                                        userAnswer.setFill(true);
                                        userAnswer.setUserAnswer("");
                                    } else {
                                        userAnswer.setFill(false);
                                        userAnswer.setUserAnswer(answer);
                                    }
                                    break;
                                case 2:
                                    userAnswer.setUserAnswer("");
                                    userAnswer.setOptionIndex(-1);
                                    userAnswer.setFill(true);
                                    break;
                            }
                            // answerList, urls and userAnswers stay in word order and share
                            // indexes; only options is shuffled later.
                            answerList.add(answer);
                            option.setAnswer(answer);
                            option.setAnswerIndex(-1);
                            // An empty string keeps urls the same length as answerList when a
                            // character has no audio.
                            if (mp3Map != null && mp3Map.containsKey(answer)) {
                                urls.add(mp3Map.get(answer));
                            } else {
                                urls.add("");
                            }
                            options.add(option);
                            userAnswers.add(userAnswer);
                        }
                        // fillStart is the index of the first blank, where input begins; for cat
                        // in model 1 above it is 1, and it stays 0 if no character is a blank.
                        int fillStart = 0;
                        for (int j = 0; j < userAnswers.size(); j++) {
                            if (userAnswers.get(j).isFill()) {
                                fillStart = j;
                                break;
                            }
                        }
                        // Shuffling only the option tiles gives a random choice order while
                        // answerList keeps the correct sequence.
                        Collections.shuffle(options);
                        // fillNum counts examples across all source words, so the three questions
                        // of one example share the same three-digit suffix and differ only by the
                        // Utils.getLIds() entry for their model.
                        chinesePinyinEntity.setQuestionId(cId + questionType + Utils.getLIds()[i] + Utils.getThreeDigits(fillNum));
                        chinesePinyinEntity.setAnswerIndex(fillStart);
                        chinesePinyinEntity.setFillStart(fillStart);
                        chinesePinyinEntity.setWordImageUrl(expBean.getPicture());
                        chinesePinyinEntity.setWordUrl(expBean.getMp3());
                        chinesePinyinEntity.setOptions(options);
                        chinesePinyinEntity.setAnswers(answerList);
                        chinesePinyinEntity.setUserAnswers(userAnswers);
                        chinesePinyinEntity.setWord(word);
                        chinesePinyinEntity.setLetterUrls(urls);
                        chinesePinyinEntity.setQuestionModel(i);
                        fillEntityList.add(chinesePinyinEntity);
                        LogUtil.d(chinesePinyinEntity.getQuestionId());
                    }
                    fillNum++;
                }
            }
            fillModel.setFillEntities(fillEntityList);
        }
        fillEntities = fillModel.getFillEntities();
        initFragment();
    }

    private void initFragment() {
        if (fillEntities == null) {
            return;
        }
        // errorNum starts at 2 so the first word playback does not skip ahead.
        initErrorNum();
        // FragmentPagerAdapter calls getItem only for pages it has not created yet; created pages
        // stay in the child fragment manager.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return ChildEnglishWordFillChildFragment.getInstance(parentPosition, cId, uId, position, fillEntities.get(position));
            }

            @Override
            public int getCount() {
                return fillEntities.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (letterSyntheticAudio != null) {
                    letterSyntheticAudio.stopSpeaking();
                }
                initErrorNum();
                fillModel.setPosition(position);
                childPosition = position;
                playWord();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Restores the saved page. setCurrentItem(0) on a fresh pager fires no onPageSelected, so
        // page 0 plays its word directly; any other page plays through onPageSelected.
        childPosition = fillModel.getPosition();
        if (childPosition == 0) {
            playWord();
        } else {
            viewPager.setCurrentItem(childPosition);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered, bound and built nothing.
        if (childEnList == null)
            return;
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        syntheticAudio.release();
        syntheticAudio = null;
        if (letterSyntheticAudio != null) {
            letterSyntheticAudio.release();
            letterSyntheticAudio = null;
        }
        // Persists the model, including the page set by onPageSelected, under getKey().
        saveData();
    }

    /**
     * Click handler for the five buttons wired by the view binding. Redo resets errorNum and sends
     * message type 2 to the current child page, sure sends type 1; both messages carry
     * parentPosition and childPosition to address that page.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.last_question_bt:
                lastQuestion();
                break;
            case R.id.next_question_bt:
                nextQuestion();
                break;
            case R.id.play_bt:
                playWord();
                break;
            case R.id.redo_bt:
                initErrorNum();
                EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 2, childPosition));
                break;
            case R.id.sure_bt:
                EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 1, childPosition));
                break;
        }
    }

    /**
     * Plays the current entity's word audio. Whether playback finishes or fails, the callback
     * moves to the next page only when errorNum is 0, so a playback error after a correct answer
     * still advances.
     */
    private void playWord() {
        syntheticAudio.startUrlSpeaking(fillEntities.get(childPosition).getWordUrl(), new SyntheticAudioListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted(MediaPlayer mediaPlayer) {
                if (errorNum == 0) {
                    nextQuestion();
                }
            }

            @Override
            public void onError(String s) {
                if (errorNum == 0) {
                    nextQuestion();
                }
            }
        });
    }

    /**
     * Plays a letter from its mapped URL when one exists and is non-empty, otherwise speaks the
     * letter text; the shared listener ignores all callbacks.
     */
    private void playLetter(String letter) {
        if (letterSyntheticAudio == null) {
            letterSyntheticAudio = new SyntheticAudio(getContext());
        }
        if (mp3Map != null && mp3Map.containsKey(letter)) {
            String url = mp3Map.get(letter);
            if (!TextUtils.isEmpty(url)) {
                letterSyntheticAudio.startUrlSpeaking(url, letterSyntheticAudioListener);
            } else {
                letterSyntheticAudio.startSpeaking(letter, letterSyntheticAudioListener);
            }
        } else {
            letterSyntheticAudio.startSpeaking(letter, letterSyntheticAudioListener);
        }
    }

    private SyntheticAudioListener letterSyntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {

        }

        @Override
        public void onError(String s) {

        }
    };

    /**
     * On the last page, posts type 1 with parentPosition to the activity instead of moving.
     * Elsewhere it advances, except that when the activity's addType is 3 an unsubmitted question
     * blocks the move and L.t is called with a prompt.
     */
    private void nextQuestion() {
        if (childPosition == fillEntities.size() - 1) {
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(1, parentPosition));
        } else {
            if (!fillEntities.get(childPosition).isSubmit() && ChildEnglishActivity.addType == 3) {
                L.t(getContext(), "请先完成题目");
            } else {
                viewPager.setCurrentItem(childPosition + 1);
            }
        }
    }

    /**
     * On the first page, posts type 0 to the activity; otherwise steps back one page.
     */
    private void lastQuestion() {
        if (childPosition == 0) {
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(0, parentPosition));
        } else {
            viewPager.setCurrentItem(childPosition - 1);
        }
    }

    /**
     * Delivered on the main thread and acts only when parentPosition and childPosition match this
     * section and its shown page. Type 2 reports a checked answer: right sets errorNum to 0 and
     * replays the word, whose completion then advances, and wrong opens the error dialog. Type 3
     * asks for a letter sound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void childFragmentToFragmentEventBus(ChildFragmentToFragmentMessage message) {
        if (message.parentPosition == parentPosition && message.childPosition == childPosition) {
            if (message.type == 2) {
                if (fillEntities.get(childPosition).isRight()) {
                    errorNum = 0;
                    playWord();
                } else {
                    initErrorMessage();
                }
            } else if (message.type == 3) {
                playLetter(message.letter);

            }
        }
    }

    /**
     * Builds the dialog once and reuses it; each call refreshes the text with the current word and
     * hides cancel, so confirm is the only choice. Confirm replays the word and, because errorNum
     * is still non-zero after a wrong answer, sends the same type 2 message as the redo button.
     */
    private void initErrorMessage() {
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "", "提示", "", "确定");
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    playWord();
                    if (errorNum != 0) {
                        EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 2, childPosition));
                    }
                }

                @Override
                public void onCancelClick(int position) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData("选择错误\n" + fillEntities.get(childPosition).getWord());
        errorMessageDialog.setCancelVisibility(View.GONE);
    }

    /**
     * Resets to 2, the state in which playWord's callbacks do not advance.
     */
    private void initErrorNum() {
        errorNum = 2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveData();
    }

    private void saveData() {
        // A recreated page never builds a model, so fillModel stays null and nothing is written
        // for it.
        if (fillModel != null) {
            SharedPreferencesUtil.setString(getContext(), "CHILD_ENGLISH_1", getKey(), GsonUtils.objectToString(fillModel));
        }
    }

    /**
     * Example: uId u1, cId 7, addType 3 and parentPosition 2 give u1_7_3_2. Because addType is
     * read from the activity's static field, a different value reads and writes a different
     * record.
     */
    private String getKey() {
        return uId + "_" + cId + "_" + ChildEnglishActivity.addType + "_" + parentPosition;
    }
}
