/*
 * Runs one letter-recognition exercise. From the parent's word list it builds two questions per
 * word: capital-to-small and small-to-capital. Each question offers four shuffled single-letter
 * options and plays its audio. The questions, the answers and the current page are stored as JSON
 * in SharedPreferences under a key made from user, content, mode and parent position, and that
 * store is restored on the next visit. Child pages report answers over the event bus. A right
 * answer moves on at once, while wrong answers use up a count of two that decides whether the
 * child is reset for another try or the audio ends and the exercise advances. Leaving the first or
 * last page is handed to the activity through a message.
 */
package com.alvonor.yctlw.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.entity.ChildEnLetterChoiceEntity;
import com.alvonor.yctlw.gson.ChildEnglishGson;
import com.alvonor.yctlw.model.ChildEnLetterChoiceModel;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 儿童学英语-字母的识别与选择
 */
public class ChildEnglishLetterChoiceFragment extends BaseFragment {
    Button lastQuestionBt;
    Button playBt;
    Button redoBt;
    Button nextQuestionBt;
    ViewPagerSlide viewPager;
    //保存进度
    private ChildEnLetterChoiceModel choiceModel;

    Unbinder unbinder;

    //大框 UserId
    private int parentPosition;
    private String cId;
    private String uId;
    private String questionType;

    private List<ChildEnglishGson.ListBean> childEnList;
    private List<ChildEnLetterChoiceEntity> choiceEntities;
    /**
     * The page now shown; onPageSelected keeps it in step and all button and message handling
     * reads it.
     */
    private int childPosition;

    //语音合成
    private SyntheticAudio syntheticAudio;

    //错误消息弹框
    private MessageDialog errorMessageDialog;
    //错误的次数
    private int errorNum;

    public ChildEnglishLetterChoiceFragment() {
    }

    public static ChildEnglishLetterChoiceFragment getInstance(String cId, List<ChildEnglishGson.ListBean> childEnList, String uId, int parentPosition, String questionType){
        ChildEnglishLetterChoiceFragment choiceFragment = new ChildEnglishLetterChoiceFragment();
        choiceFragment.cId = cId;
        choiceFragment.childEnList = childEnList;
        choiceFragment.uId = uId;
        choiceFragment.parentPosition = parentPosition;
        choiceFragment.questionType = questionType;
        return choiceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_english_letter_choice, container, false);
        // Registered so child answer messages arrive; it must come before initData builds the
        // pager.
        EventBus.getDefault().register(this);
        //语音合成
        syntheticAudio = new SyntheticAudio(getContext());

        unbinder = ButterKnife.bind(this, view);
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        // The player is released and set to null when the view goes; saveData then writes the
        // final state.
        syntheticAudio.release();
        syntheticAudio = null;
        saveData();
    }

    private void initData(){
        // A stored model for this key skips generation entirely, so saved options and answers come
        // back unchanged.
        choiceModel = GsonUtils.stringToBean(SharedPreferencesUtil.getString(getContext(), "CHILD_ENGLISH_1", getKey(), null), ChildEnLetterChoiceModel.class);
        if(choiceModel == null){
            choiceModel = new ChildEnLetterChoiceModel();
            List<ChildEnLetterChoiceEntity> choiceEntities = new ArrayList<>();
            int k = 0;
            // Pass 0 shows the capital and expects the small letter, and pass 1 does the reverse,
            // so n words give 2n questions.
            for (int i = 0; i < 2; i++) {
                //大小写 同一个英文字母
                for (ChildEnglishGson.ListBean listBean : childEnList) {
                    ChildEnLetterChoiceEntity child = new ChildEnLetterChoiceEntity();
                    List<String> options = new ArrayList<>();
                    ChildEnLetterChoiceEntity.UserAnswer answer = new ChildEnLetterChoiceEntity.UserAnswer();

                        if(i == 0){
                            child.setLetter(listBean.getWord());
                            child.setAnswer(listBean.getWord_lower());
                            options.add(listBean.getWord_lower());
                        } else {
                            child.setLetter(listBean.getWord_lower());
                            child.setAnswer(listBean.getWord());
                            options.add(listBean.getWord());
                        }

                    answer.setFill(true);
                    answer.setAnswer("");

                    // A fresh letter pool for each question, so letters removed for one question
                    // are available to the next.
                    List<String> letters = new ArrayList<>(Arrays.asList(Utils.get26Letter()));
                    // A drawn letter is added and removed from the pool only if it is new; a
                    // repeat, such as the right answer drawn again, stays in the pool and the loop
                    // draws again until there are four options.
                    while (options.size() < 4){
                        int rand = Utils.getRandomInt(letters.size() - 2);
                        String option = letters.get(rand);
                        // In pass 0 the distractors are lowercased to match the small-letter
                        // answer.
                        if(i == 0){
                            option = option.toLowerCase();
                        }
                        //如果数组不包含该option 则加入
                        if(!options.contains(option)){
                            options.add(option);
                            letters.remove(rand);
                        }
                    }

                    // k runs on across both passes, so with 3 words the six questions get indices
                    // 0 to 5 and no ids repeat.
                    child.setQuestionId(cId + questionType + Utils.getThreeDigits(k));
                    k++;

                    //音频url mp3地址
                    child.setMp3Url(listBean.getMp3());
                    //数组打乱
                    Collections.shuffle(options);
                    child.setOptions(options);
                    //用户的答案
                    child.setUserAnswer(answer);

                    choiceEntities.add(child);
                    LogUtil.d(child.getQuestionId());
                }
            }
            choiceModel.setChoiceEntities(choiceEntities);
        }
        // An alias of the model's list, so changes made by child fragments are saved with the
        // model.
        this.choiceEntities = choiceModel.getChoiceEntities();
        initFragment();
    }

    private void initFragment() {
        if(choiceEntities == null) return;
        initErrorNum();

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its list entry by reference, along with its page index for
                // message matching.
                return ChildEnglishLetterChoiceChildFragment.getInstance(parentPosition,cId, uId, position, choiceEntities.get(position));
            }

            @Override
            public int getCount() {
                return choiceEntities.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A new page starts with two tries, its index is stored in the model for the next
                // visit, and its audio plays.
                initErrorNum();
                choiceModel.setPosition(position);
                childPosition = position;
                playLetter();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        childPosition = choiceModel.getPosition();
        // Selecting page 0 when it is already current does not raise onPageSelected, so the audio
        // is started here; any other saved page is selected and its listener plays the audio.
        if(childPosition == 0){
            playLetter();
        } else {
            viewPager.setCurrentItem(childPosition);
        }
    }

    private void playLetter(){
        // Auto-advance waits for playback to end or fail and happens only when no tries remain,
        // after the second wrong answer: errorNum goes 2, 1, 0.
        syntheticAudio.startUrlSpeaking(choiceEntities.get(childPosition).getMp3Url(), new SyntheticAudioListener(){
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted(MediaPlayer mediaPlayer) {
                if(errorNum == 0){
                    nextQuestion();
                }
            }

            @Override
            public void onError(String s) {
                if(errorNum == 0){
                    nextQuestion();
                }
            }
        });
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.last_question_bt:
                lastQuestion();
                break;
            case R.id.next_question_bt:
                nextQuestion();
                break;
            case R.id.play_bt:
                playLetter();
                break;
            case R.id.redo_bt:
                // Redo applies only to an answered question; it restores two tries and asks the
                // matching child to clear its answer.
                if(choiceEntities.get(childPosition).isSubmit()){
                    initErrorNum();
                    EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 2, childPosition));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下一题
     */
    private void nextQuestion() {
        // On the last page "next" asks the activity to leave this exercise, with type 1.
        if(childPosition == choiceEntities.size()-1){
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(1, parentPosition));
        } else {
            // In mode 3 an unanswered question blocks moving forward; in other modes the user may
            // skip.
            if (!choiceEntities.get(childPosition).isSubmit() && ChildEnglishActivity.addType == 3){
                L.t(getContext(), "请先完成题目");
                return;
            }
            viewPager.setCurrentItem(childPosition + 1);
        }
    }

    /**
     * 上一题
     */
    private void lastQuestion() {
        // On the first page "previous" asks the activity to go back, with type 0.
        if(childPosition == 0){
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(0, parentPosition));
        } else {
            viewPager.setCurrentItem(childPosition - 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void childFragmentToFragmentEventBus(ChildFragmentToFragmentMessage childFragmentToFragmentMessage){
        // Only a report from the page now shown, for this parent and with type 2, is handled.
        if(childFragmentToFragmentMessage.parentPosition == parentPosition && childFragmentToFragmentMessage.childPosition == childPosition && childFragmentToFragmentMessage.type == 2){
            //如果回答正确  直接进入下一题
            if(choiceEntities.get(childPosition).isRight()){
                nextQuestion();
            } else {
                //错误提示
                errorNum--;
                initErrorMessage();
            }
        }

    }

    /**
     * 选择错误弹框
     */
    private void initErrorMessage() {
        // The dialog is built once and reused; its listener reads errorNum and childPosition when
        // it is clicked, not when it was created.
        if(errorMessageDialog == null){
            errorMessageDialog = new MessageDialog(getActivity(), "选择错误", "提示", "", "确定");
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    playLetter();
                    if(errorNum != 0){
                        EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 2, childPosition));
                    }
                }

                @Override
                public void onCancelClick(int noWarning) {

                }
            });
        }
        errorMessageDialog.show();
        // The cancel button is hidden after show, so the only choice is to confirm.
        errorMessageDialog.setCancelVisibility(View.GONE);
    }

    /**
     * 初始化错误次数
     */
    private void initErrorNum() {
        errorNum = 2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving here as well keeps progress if the fragment is stopped without its view being
        // destroyed.
        saveData();
    }

    private void saveData(){
        // Nothing is written until initData has created or loaded the model.
        if(choiceModel != null){
            SharedPreferencesUtil.setString(getContext(), "CHILD_ENGLISH_1", getKey(), GsonUtils.objectToString(choiceModel));
        }
    }

    private String getKey(){
        // For example, user "u1", content "c2", mode 1 and parent position 0 give "u1_c2_1_0", so
        // each user, content, mode and parent position has its own saved progress.
        return uId + "_" + cId + "_" + ChildEnglishActivity.addType + "_" + parentPosition;
    }
}
