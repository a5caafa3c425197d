/*
 * Hosts a pager of letter-writing pages for one lesson section and keeps the learner's progress in
 * shared preferences. onCreateView loads the saved model, or builds one child per word from
 * childEnList, then installs a pager whose pages get the same Child objects. Each page change
 * resets the error count and plays that letter's audio; finishing the audio advances only once
 * errorNum has reached 0. Button clicks post FragmentToChildFragmentMessage events to the pages,
 * and a page's answer comes back as a ChildFragmentToFragmentMessage. The model, including the
 * current position, is written back on save-state and on view destruction.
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
import com.alvonor.yctlw.entity.ChildEnWriteEntity;
import com.alvonor.yctlw.gson.ChildEnglishGson;
import com.alvonor.yctlw.model.ChildEnWriteModel;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildEnglishWriteFragment extends BaseFragment {

    /**
     * Package-private so that the generated binding class can assign the views and clear them in
     * unbind.
     */
    Unbinder unbinder;
    Button lastQuestionBt;
    Button fallbackBt;
    Button playBt;
    Button sureBt;
    Button redoBt;
    Button nextQuestionBt;
    ViewPagerSlide viewPager;

    private List<ChildEnglishGson.ListBean> childEnList;
    private String uId, questionType;
    private int parentPosition, childPosition;
    /**
     * Tries left on the current page; initErrorNum sets it to 2, and audio completion
     * auto-advances only when it is 0.
     */
    private int errorNum;
    private int addType;
    private String cId;
    private int nId;
    private String SP;
    private String unitName;
    private SyntheticAudio syntheticAudio;
    /**
     * Filled on each onCreateView and passed by reference to every page the adapter creates.
     */
    private List<String> ignoreCase = new ArrayList<>();
    private MessageDialog errorMessageDialog;

    private ChildEnWriteModel childEnWriteModel;
    private List<ChildEnWriteModel.Child> childList;

    /**
     * Fields are set directly rather than through arguments, so they survive only while this
     * instance lives; unitName stays null with this overload.
     */
    public static ChildEnglishWriteFragment getInstance(String cId, List<ChildEnglishGson.ListBean> childEnList, String uId, int parentPosition, String questionType, int addType, int nId, String SP) {
        ChildEnglishWriteFragment childEnglishWriteFragment = new ChildEnglishWriteFragment();
        childEnglishWriteFragment.cId = cId;
        childEnglishWriteFragment.childEnList = childEnList;
        childEnglishWriteFragment.uId = uId;
        childEnglishWriteFragment.parentPosition = parentPosition;
        childEnglishWriteFragment.questionType = questionType;
        childEnglishWriteFragment.addType = addType;
        childEnglishWriteFragment.nId = nId;
        childEnglishWriteFragment.SP = SP;
        return childEnglishWriteFragment;
    }

    public static ChildEnglishWriteFragment getInstance(String cId, List<ChildEnglishGson.ListBean> childEnList, String uId, int parentPosition, String questionType, int addType, int nId, String SP, String unitName) {
        ChildEnglishWriteFragment childEnglishWriteFragment = new ChildEnglishWriteFragment();
        childEnglishWriteFragment.cId = cId;
        childEnglishWriteFragment.childEnList = childEnList;
        childEnglishWriteFragment.uId = uId;
        childEnglishWriteFragment.parentPosition = parentPosition;
        childEnglishWriteFragment.questionType = questionType;
        childEnglishWriteFragment.addType = addType;
        childEnglishWriteFragment.nId = nId;
        childEnglishWriteFragment.SP = SP;
        childEnglishWriteFragment.unitName = unitName;
        return childEnglishWriteFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_english_write, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (childEnList == null)
            return view;
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        // Letters handed to each child page as the ignoreCase list
        ignoreCase.add("C");
        ignoreCase.add("c");
        ignoreCase.add("k");
        ignoreCase.add("K");
        ignoreCase.add("I");
        ignoreCase.add("l");
        ignoreCase.add("U");
        ignoreCase.add("u");
        ignoreCase.add("W");
        ignoreCase.add("w");
        ignoreCase.add("V");
        ignoreCase.add("v");
        ignoreCase.add("X");
        ignoreCase.add("x");
        ignoreCase.add("Y");
        ignoreCase.add("y");
        ignoreCase.add("Z");
        ignoreCase.add("z");
        ignoreCase.add("S");
        ignoreCase.add("s");
        ignoreCase.add("P");
        ignoreCase.add("p");
        ignoreCase.add("O");
        ignoreCase.add("o");
        initData();
        return view;
    }

    /**
     * Stored JSON wins over childEnList: once a model is saved under getKey, later changes to the
     * list are not reflected until that entry is gone.
     */
    private void initData() {
        String stringJson = SharedPreferencesUtil.getString(getContext(), SP, getKey(), null);
        childEnWriteModel = GsonUtils.stringToBean(stringJson, ChildEnWriteModel.class);
        if (childEnWriteModel == null) {
            childEnWriteModel = new ChildEnWriteModel();
            List<ChildEnWriteModel.Child> list = new ArrayList<>();
            if (childEnList != null) {
                // For parent position 11 the question ids continue after the list size
                int startNum = parentPosition == 11 ? childEnList.size() : 0;
                for (int i = 0; i < childEnList.size(); i++) {
                    ChildEnglishGson.ListBean gson = childEnList.get(i);
                    // Each word yields two entities, the first from word and picture, the second
                    // from word_lower and lower_picture.
                    ChildEnWriteEntity childEnWriteEntity1 = new ChildEnWriteEntity();
                    ChildEnWriteEntity childEnWriteEntity2 = new ChildEnWriteEntity();
                    childEnWriteEntity1.setLetter(gson.getWord());
                    childEnWriteEntity1.setPicture(gson.getPicture());
                    childEnWriteEntity2.setLetter(gson.getWord_lower());
                    childEnWriteEntity2.setPicture(gson.getLower_picture());
                    ChildEnWriteModel.Child child = new ChildEnWriteModel.Child();
                    child.setMp3Url(gson.getMp3());
                    child.setChildEnWriteEntity1(childEnWriteEntity1);
                    child.setChildEnWriteEntity2(childEnWriteEntity2);
                    // The id joins cId, questionType and the formatted index with no separator.
                    child.settId(cId + questionType + Utils.getThreeDigits(i + startNum));
                    list.add(child);
                    LogUtil.d(child.gettId());
                }
            }
            childEnWriteModel.setChildren(list);
        }
        // childList is the model's own list, so flags a page sets on its Child are saved with the
        // model.
        childList = childEnWriteModel.getChildren();
        initFragment();
    }

    private void initFragment() {
        if (childList == null) {
            return;
        }
        // Created before the pager so that playLetter, reached from onPageSelected or directly
        // below, has an engine.
        syntheticAudio = new SyntheticAudio(getActivity());
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page receives the shared Child object, not a copy made here.
                return ChildEnglishWriteChildFragment.getInstance(parentPosition, position, childList.get(position), ignoreCase, addType, nId, unitName);
            }

            @Override
            public int getCount() {
                return childList.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reset before childPosition changes, so a page always starts with two tries.
                initErrorNum();
                childPosition = position;
                // Recorded in the model so that the restored page is reopened from the saved JSON.
                childEnWriteModel.setPosition(childPosition);
                playLetter();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Resume at the saved page; a fresh model starts at 0.
        childPosition = childEnWriteModel.getPosition();
        initErrorNum();
        // Selecting page 0 on a new pager fires no page change, so the letter is played here; an
        // empty list plays nothing.
        if (childPosition == 0) {
            if (!childList.isEmpty()) {
                playLetter();
            }
        } else {
            // For a non-zero position, the page-change listener does the reset and playback.
            viewPager.setCurrentItem(childPosition);
        }
    }

    /**
     * Plays the URL of the page at childPosition; each call passes a new listener that reads
     * errorNum when playback ends.
     */
    private void playLetter() {
        syntheticAudio.startUrlSpeaking(childList.get(childPosition).getMp3Url(), new SyntheticAudioListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted(MediaPlayer mediaPlayer) {
                // Playback ending while tries remain leaves the learner on the page; a failed
                // playback is treated the same way.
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
     * Only type 2 messages for this section's current page are handled; others, including from
     * pages not in view, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void childFragmentToFragmentEventBus(ChildFragmentToFragmentMessage message) {
        if (message.parentPosition == this.parentPosition && message.childPosition == this.childPosition && message.type == 2) {
            // The verdict comes from the shared Child; a right answer clears errorNum, so the
            // replay that follows advances to the next page.
            if (childList.get(childPosition).isRight()) {
                errorNum = 0;
                playLetter();
            } else {
                initErrorMessage();
            }
        }
    }

    /**
     * The dialog is built once and reused; its listener reads the fields at click time, so it
     * always acts on the current page.
     */
    private void initErrorMessage() {
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "", "提示", "", "确定");
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onCancelClick(int type) {
                }

                @Override
                public void onSureClick() {
                    // For addType 3, with errorNum at 2, the first confirm leaves 1 and replays
                    // the letter, the second leaves 0 and advances; other add types never
                    // decrement, so they replay each time.
                    if (addType == 3) {
                        errorNum--;
                        if (errorNum == 0) {
                            nextQuestion();
                        } else {
                            playLetter();
                        }
                    } else {
                        playLetter();
                    }
                    // Posting type 4 while tries remain; after the last try errorNum is 0 and
                    // nothing is sent.
                    if (errorNum != 0) {
                        EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 4, childPosition));
                    }
                }
            });
        }
        errorMessageDialog.show();
        // The text is set after show, with both letter forms of the page joined by a hyphen.
        errorMessageDialog.initData("书写出错\n" + childList.get(childPosition).getChildEnWriteEntity1().getLetter() + "-" + childList.get(childPosition).getChildEnWriteEntity2().getLetter());
        errorMessageDialog.setCancelVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered, bound and built nothing.
        if (childEnList == null)
            return;
        // Unbind and unregister undo the bind and register from onCreateView; the audio engine is
        // released before the model is saved.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        if (syntheticAudio != null) {
            syntheticAudio.release();
            syntheticAudio = null;
        }
        saveData();
    }

    /**
     * Public because the generated binding routes every button click here.
     */
    public void onViewClicked(View view) {
        if (childList == null){
            return;
        }
        if (childList.size() < childPosition){
            return;
        }
        switch (view.getId()) {
            case R.id.play_bt:
                playLetter();
                break;
            case R.id.last_question_bt:
                lastQuestion();
                break;
            case R.id.fallback_bt:
                // Fallback, sure and redo only post a typed message for the current page (3, 1 and
                // 2) and leave the page to act on it.
                EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 3, childPosition));
                break;
            case R.id.sure_bt:
                EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 1, childPosition));
                break;
            case R.id.redo_bt:
                // Redo restores both tries before the page is told to redo.
                initErrorNum();
                EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 2, childPosition));
                break;
            case R.id.next_question_bt:
                nextQuestion();
                break;
        }
    }

    /**
     * On the last page the activity is told with type 1; otherwise addType 3 blocks moving on
     * until the current child is submitted.
     */
    private void nextQuestion() {
        if (childPosition == (childList.size() - 1)) {
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(1, parentPosition));
        } else {
            if (!childList.get(childPosition).isSubmit() && addType == 3) {
                L.t(getContext(), "请先完成题目");
            } else {
                viewPager.setCurrentItem(childPosition + 1);
            }
        }
    }

    /**
     * On the first page the activity is told with type 0 instead of moving back.
     */
    private void lastQuestion() {
        if (childPosition == 0) {
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(0, parentPosition));
        } else {
            viewPager.setCurrentItem(childPosition - 1);
        }
    }

    private void initErrorNum() {
        errorNum = 2;
    }

    /**
     * Saving here as well as in onDestroyView keeps progress if the process is ended after the
     * state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveData();
    }

    private void saveData() {
        if (childEnWriteModel != null) {
            SharedPreferencesUtil.setString(getContext(), SP, getKey(), GsonUtils.objectToString(childEnWriteModel));
        }
    }

    /**
     * Example: uId "u1", cId "c2", addType 3 and parentPosition 5 give "u1_c2_3_5".
     */
    private String getKey() {
        return uId + "_" + cId + "_" + addType + "_" + parentPosition;
    }
}
