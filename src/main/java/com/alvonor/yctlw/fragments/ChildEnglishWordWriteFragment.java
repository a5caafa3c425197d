/*
 * Builds, shows and saves a paged exercise in which every example word of a unit becomes three
 * spelling pages. On first use it turns the unit's word list into a ChildEnWordWriteModel; later
 * it reloads that model from shared preferences under a per-user, per-unit, per-part key. A
 * ViewPagerSlide hosts one child fragment per page. Buttons, EventBus messages and the end of word
 * audio move between pages. Leaving either end of the pager is reported to the activity. The
 * errorNum field decides whether finished word audio moves on to the next page by itself.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.entity.ChildEnWordWriteEntity;
import com.alvonor.yctlw.gson.ChildEnglishGson;
import com.alvonor.yctlw.model.ChildEnWordWriteModel;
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
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildEnglishWordWriteFragment extends BaseFragment {
    @BindView(R.id.view_pager)
    ViewPagerSlide viewPager;
    Unbinder unbinder;
    private int parentPosition;
    /**
     * Index of the page in use; it selects the entity for audio and is the filter for incoming
     * child messages.
     */
    private int childPosition;
    private String cId;
    private List<ChildEnglishGson.ListBean> childEnList;
    private String uId;
    private String questionType;
    private MessageDialog errorMessageDialog;
    private SyntheticAudio syntheticAudio;
    private SyntheticAudio letterSyntheticAudio;
    /**
     * Only ever 2 or 0 here: 2 after a page change or a redo, 0 after a correct answer, and only 0
     * lets finished word audio advance.
     */
    private int errorNum;
    /**
     * Whole exercise state, including the current page, written back by saveData.
     */
    private ChildEnWordWriteModel writeModel;
    private List<ChildEnWordWriteEntity> writeEntities;
    /**
     * Maps a single letter to its sound URL; it may be null, and letters it lacks get an empty URL
     * or spoken text instead.
     */
    private Map<String, String> mp3Map;

    /**
     * Values are kept in plain fields, not in the arguments Bundle, so only an instance made here
     * has data.
     */
    public static ChildEnglishWordWriteFragment getInstance(String cId, List<ChildEnglishGson.ListBean> childEnList, Map<String,String> mp3Map, String uId, int parentPosition, String questionType) {
        ChildEnglishWordWriteFragment instance = new ChildEnglishWordWriteFragment();
        instance.cId = cId;
        instance.childEnList = childEnList;
        instance.uId = uId;
        instance.parentPosition = parentPosition;
        instance.questionType = questionType;
        instance.mp3Map = mp3Map;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_child_english_fill, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (childEnList == null)
            return view;
        // Registered only when content is built, matching the guarded unregister in onDestroyView.
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, view);
        syntheticAudio = new SyntheticAudio(getContext());
        initData();
        return view;
    }

    private void initData() {
        // A stored model for this key wins, so saved answers and position survive; the word list
        // is used only when nothing was saved or it failed to parse.
        String dataJson = SharedPreferencesUtil.getString(getContext(), "CHILD_ENGLISH_1", getKey(), null);
        writeModel = GsonUtils.stringToBean(dataJson, ChildEnWordWriteModel.class);
        if (writeModel == null) {
            writeModel = new ChildEnWordWriteModel();
            List<ChildEnWordWriteEntity> writeEntities = new ArrayList<>();
            // 出现在本单元的单词，用来决定哪些字母需要填空
            List<String> includeWord = new ArrayList<>();
            for (ChildEnglishGson.ListBean listBean : childEnList) {
                includeWord.add(listBean.getWord());
                includeWord.add(listBean.getWord_lower());
            }
            // Counts example words, not pages, so the three variants of one word share the same
            // index in their question ids.
            int index = 0;
            for (ChildEnglishGson.ListBean listBean : childEnList) {
                for (ChildEnglishGson.ListBean.ExpBean expBean : listBean.getExp()) {
                    String word = expBean.getWord();
                    // Splitting on the empty pattern gives one piece per character; empty pieces
                    // are skipped below, so each kept piece is one letter.
                    String[] wordArray = word.split("");
                    // Variant 0 and variant 2 blank every letter, and variant 1 blanks only some;
                    // the model type keeps the variants apart, giving three pages per example word
                    // in the order 0, 1, 2.
                    for (int i = 0; i < 3; i++) {
                        ChildEnWordWriteEntity entity = new ChildEnWordWriteEntity();
                        List<String> answers = new ArrayList<>();
                        List<ChildEnWordWriteEntity.UserAnswer> userAnswers = new ArrayList<>();
                        List<String> mp3Urls = new ArrayList<>();
                        entity.setModelType(i);
                        for (String s : wordArray) {
                            if (TextUtils.isEmpty(s)){
                                continue;
                            }
                            ChildEnWordWriteEntity.UserAnswer userAnswer = new ChildEnWordWriteEntity.UserAnswer();
                            answers.add(s);
                            if (i == 1) {
                                // 设置部分字母填空
                                if (includeWord.contains(s)) {
                                    userAnswer.setFill(true);
                                    userAnswer.setAnswer("");
                                } else {
                                    userAnswer.setFill(false);
                                    userAnswer.setAnswer(s);
                                }
                            } else if (i == 2) {
                                userAnswer.setAnswer("");
                                userAnswer.setFill(true);
                            } else {
                                // 设置全部填空
                                userAnswer.setAnswer("");
                                userAnswer.setFill(true);
                            }
                            userAnswers.add(userAnswer);
                            // Letter URLs stay index-aligned with answers, with "" where no letter
                            // sound is known.
                            if (mp3Map != null && mp3Map.containsKey(s)) {
                                mp3Urls.add(mp3Map.get(s));
                            } else {
                                mp3Urls.add("");
                            }
                        }
                        // The id is built from the unit id, the question type, a per-variant entry
                        // of Utils.getLIds() and the example-word index.
                        entity.setQuestionId(cId + questionType + Utils.getLIds()[i] + Utils.getThreeDigits(index));
                        entity.setWordImageUrl(expBean.getPicture());
                        entity.setWordUrl(expBean.getMp3());
                        entity.setAnswers(answers);
                        entity.setUserAnswers(userAnswers);
                        entity.setWord(word);
                        entity.setLetterUrls(mp3Urls);

                        writeEntities.add(entity);
                        LogUtil.d(entity.getQuestionId());
                    }
                    index++;
                }
            }
            writeModel.setWriteEntities(writeEntities);
        }
        this.writeEntities = writeModel.getWriteEntities();
        initFragment();
    }

    private void initFragment() {
        if (writeEntities == null) {
            // TODO: 没有数据处理
            return;
        }
        // Resets before any page is shown, so restoring or opening a page never auto-advances.
        initErrorNum();
        // getItem builds a child fragment only for positions the child manager does not hold yet,
        // passing that page's entity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ChildEnglishWordWriteChildFragment.getInstance(parentPosition, cId, uId, position, writeEntities.get(position));
            }

            @Override
            public int getCount() {
                return writeEntities.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change re-arms errorNum, records the position for saving and plays
                // the new word.
                initErrorNum();
                writeModel.setPosition(position);
                childPosition = position;
                playWord();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Page 0 is played directly because selecting the page the pager already shows reports no
        // page change; any other saved page reaches playWord through onPageSelected.
        childPosition = writeModel.getPosition();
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
        // Unregistering first means no child message reaches this fragment after its players are
        // released.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        syntheticAudio.release();
        syntheticAudio = null;
        if (letterSyntheticAudio != null) {
            letterSyntheticAudio.release();
            letterSyntheticAudio = null;
        }
        // Saving last stores the final position and answers even when onSaveInstanceState did not
        // run.
        saveData();
    }

    @OnClick ({R.id.last_question_bt, R.id.play_bt, R.id.redo_bt, R.id.sure_bt, R.id.next_question_bt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.last_question_bt:
                lastQuestion();
                break;
            case R.id.play_bt:
                playWord();
                break;
            case R.id.redo_bt:
                initErrorNum();
                // Type 2 tells the current child page to clear its answer; errorNum is re-armed so
                // the replayed word does not skip ahead.
                EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 2, childPosition));
                break;
            case R.id.sure_bt:
                // Type 1 asks the current child page to submit, and the result returns as a type 2
                // ChildFragmentToFragmentMessage.
                EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 1, childPosition));
                break;
            case R.id.next_question_bt:
                nextQuestion();
                break;
        }
    }

    private void playLetter(String letter) {
        // Letter sounds use their own player, created on first use and released in onDestroyView.
        if (letterSyntheticAudio == null) {
            letterSyntheticAudio = new SyntheticAudio(getContext());
        }
        // Falls back to speaking the letter text when there is no map, no entry or an empty URL;
        // for example, a "b" mapped to "" is spoken as "b".
        if (mp3Map != null && mp3Map.containsKey(letter)) {
            String url = mp3Map.get(letter);
            if (TextUtils.isEmpty(url)) {
                letterSyntheticAudio.startSpeaking(letter, null);
            } else {
                letterSyntheticAudio.startUrlSpeaking(url, null);
            }
        } else {
            letterSyntheticAudio.startSpeaking(letter, null);
        }
    }

    /**
     * Plays the current page's word audio. When the audio ends or fails it advances only if
     * errorNum is 0, so a correct answer hears the word and then moves on.
     */
    private void playWord() {
        syntheticAudio.startUrlSpeaking(writeEntities.get(childPosition).getWordUrl(), new SyntheticAudioListener() {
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

    private void nextQuestion() {
        // The last page is checked first, so on it "next" always goes to the activity, even if the
        // page is unanswered.
        if (childPosition == writeEntities.size() - 1) {
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(1, parentPosition));
        } else if (!writeEntities.get(childPosition).isSubmit() && ChildEnglishActivity.addType == 3) {
            L.t(getContext(), "请先完成题目");
        } else {
            viewPager.setCurrentItem(childPosition + 1);
        }
    }

    private void lastQuestion() {
        // Going back from page 0 hands control to the activity with type 0.
        if (childPosition == 0) {
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(0, parentPosition));
        } else {
            viewPager.setCurrentItem(childPosition - 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void childFragmentToFragmentEventBus(ChildFragmentToFragmentMessage childFragmentToFragmentMessage) {
        // Every page's messages go through the shared bus, so only those for this part and the
        // page in use are handled.
        if (childFragmentToFragmentMessage.parentPosition != parentPosition || childFragmentToFragmentMessage.childPosition != childPosition){
            return;
        }
        // Type 2 reports a checked answer and type 3 asks for a letter sound.
        if (childFragmentToFragmentMessage.type == 2) {
            if (writeEntities.get(childPosition).isRight()) { // 答案正确
                errorNum = 0;
                playWord();
            } else { // 答案错误
                initErrorMessage();
            }
        } else if (childFragmentToFragmentMessage.type == 3) {
            playLetter(childFragmentToFragmentMessage.letter);
        }
    }

    private void initErrorMessage() {
        // The dialog is built once and reused; each show refreshes its text with the current word.
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "选择错误", "提示", "", "确定");
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    playWord();
                    // After a wrong answer errorNum is still 2, so closing the dialog replays the
                    // word and asks the child page to reset.
                    if (errorNum != 0){
                        EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 2, childPosition));
                    }
                }

                @Override
                public void onCancelClick(int position) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData("选择错误\n" + writeEntities.get(childPosition).getWord());
        errorMessageDialog.setCancelVisibility(View.GONE);
    }

    private void initErrorNum() {
        errorNum = 2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving here keeps the model if the process is killed while the page is in the
        // background.
        saveData();
    }

    private void saveData() {
        if (writeModel != null) {
            SharedPreferencesUtil.setString(getContext(), "CHILD_ENGLISH_1", getKey(), GsonUtils.objectToString(writeModel));
        }
    }

    /**
     * Example: uId "7", cId "u3" and parentPosition 1 give "7_u3_1", so each user, unit and part
     * keeps its own saved model.
     */
    private String getKey() {
        return uId + "_" + cId + "_" + parentPosition;
    }
}
