/*
 * Shows a set of fill-in-the-blank questions tied to a video in a paging view, with one child page
 * per question, and steers the learner through them. The questions come from JSON saved in
 * SharedPreferences when that text is present and contains "testPosition"; otherwise they come
 * from a network request. Either way, initFragment builds the pager, and saveData writes the state
 * back when the view is destroyed. Child pages report each submit by broadcast, and
 * checkDataSubmit then either jumps to an unanswered or wrong question or sends a checkpoint
 * result broadcast. A redo broadcast clears the wrong answers and reopens the first of them.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.FillEntity;
import com.alvonor.yctlw.entity.QuestionFillEntity;
import com.alvonor.yctlw.model.evenbus.GrammarVideo.GrammarMessage;
import com.alvonor.yctlw.model.evenbus.GrammarVideo.VideoMessage;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpQuestionUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 填空
 */
public class VideoFillFragment extends BaseFragment {
    /**
     * Action sent by sendRedoAllBroadcast, carrying the qType key and the current page index as
     * extras.
     */
    public static final String REDO_ALL = "com.alvonor.yctlw.fragments.VideoFillFragment.REDO_ALL";
    private static final boolean isTest = false;
    /**
     * Action sent when a child page asks for a stop through its own STOP_VIDEO action with a
     * matching qType key.
     */
    public static final String STOP_VIDEO = "com.alvonor.yctlw.fragments.VideoFillFragment.STOP_VIDEO";
    ViewPagerSlide videoChoiceViewPager;
    Unbinder unbinder;


    /**
     * After initFragment this holds the list taken from fillEntity; the pager adapter,
     * checkDataSubmit, getNextErrorPosition and redoQuestion all read it by index.
     */
    private List<QuestionFillEntity> questionFillEntityList = new ArrayList<>();
    private String videoId;
    private String uId;
    /**
     * Nothing in this class reassigns it, so it stays 0; that makes saveData write every time and
     * fixes the trailing part of the qType key at 0.
     */
    private int type = 0;
    private static final int model = 2;
    private FillEntity fillEntity;

    private int addType;
    private String qType;
    /**
     * Index of the visible page, set by onPageSelected and at startup from the saved position.
     */
    private int pagePosition;
    private int sType = 0;
    /**
     * True while a learner-started redo is running; checkDataSubmit then walks the wrong questions
     * one by one instead of judging the whole set, and clears this flag when the walk ends.
     */
    private boolean isInitiative;
    private OkhttpQuestionUtil okhttpQuestionUtil;

    /**
     * Starts true, so the first time a finished set scores under 80% the code 4 broadcast goes out
     * at once; after that it is false, and a later low result first steps through the remaining
     * wrong questions unless the current page is the last wrong one or the last page.
     */
    private boolean isErrorTip = true;
    /**
     * Both use -1 for "none"; the end is the last wrong index found by a non-redo scan, and the
     * start is the index getNextErrorPosition scans after.
     */
    private int errorEndPosition = -1;//错题结束位置
    private int errorStartPosition = -1;
    private int errorCountNum = 3;
    private String pId;
    private String qId;
    /**
     * Built once on the first wrong answer and reused; its confirm listener is what continues to
     * checkDataSubmit.
     */
    private MessageDialog errorTipDialog;


    /**
     * Handles three actions. The two that come from child pages are ignored unless their qType
     * extra equals pId+qId+addType+type, the same key this class puts on REDO_ALL, so instances
     * sharing one action only react to their own pages.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a redo addressed to this pId and qId applies; it is marked learner-started
            // before the wrong answers are reset, so checkDataSubmit walks them one by one.
            if (intent.getAction().equals("com.alvonor.yctlw.activitys.VideoQuestionActivity.GROUP_CHECKPOINT_REDO")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(VideoFillFragment.this.pId) && VideoFillFragment.this.qId.equals(qId)) {
                    isInitiative = true;
                    redoQuestion(1);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.VideoFillChildFragment.QUESTION_STATE")) {
                String qType = intent.getStringExtra("qType");
                if (qType.equals(pId + qId + addType + type)) {
                    boolean isSubmit = intent.getBooleanExtra("submit", false);
                    boolean isRight = intent.getBooleanExtra("right", false);
                    // A state change that is not a submit does nothing here; a right answer goes
                    // straight to checkDataSubmit, while a wrong one waits for the dialog's
                    // confirm.
                    if (isSubmit) {
                        if (isRight) {
                            checkDataSubmit();
                        } else {
                            if (errorTipDialog == null) {
                                errorTipDialog = new MessageDialog(getActivity(), "好可惜,选错了", 1);
                                errorTipDialog.setCancelVisibility(View.GONE);
                                errorTipDialog.setTouchOutside(false);
                                errorTipDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {

                                    @Override
                                    public void onCancelClick(int sType) {

                                    }

                                    @Override
                                    public void onSureClick() {
                                        checkDataSubmit();
                                    }
                                });
                            }
                            errorTipDialog.show();
                        }
                    }
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.VideoFillChildFragment.STOP_VIDEO")) {
                String qType = intent.getStringExtra("qType");
                if (qType.equals(pId + qId + addType + type)) {
                    // Relays a child's stop request under this class's own STOP_VIDEO action,
                    // which carries no extras.
                    sendStopVideoBroadcast();
                }
            }
        }
    };

    /**
     * The values go into fields directly rather than into arguments, so an instance the system
     * recreates has them null; onCreateView and onDestroyView check pId for that.
     */
    public static VideoFillFragment getInstance(String videoId, String uId, int addType, String qType, String pId, String qId) {
        VideoFillFragment fillFragment = new VideoFillFragment();
        fillFragment.videoId = videoId;
        fillFragment.uId = uId;
        fillFragment.addType = addType;
        fillFragment.qType = qType;
        fillFragment.pId = pId;
        fillFragment.qId = qId;
        return fillFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_choice_fragment, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content;
        // VideoQuestionActivity adds its own new page.
        if (pId == null)
            return view;
        // The binding must come before initData, because initFragment can run at once from saved
        // data and needs the pager to set its adapter on.
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        registerMyReceiver();
        initData();
        return view;
    }

    private void initData() {
        // The saved text is keyed by every id and type value; text lacking "testPosition" is
        // discarded, so the questions are fetched again.
        String stringGroups = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, videoId, uId, type, sType, addType);
        if (!TextUtils.isEmpty(stringGroups)) {
            if (!stringGroups.contains("testPosition")) {
                stringGroups = "";
            }
        }

        if (!TextUtils.isEmpty(stringGroups)) {
            fillEntity = GsonUtils.stringToBean(stringGroups, FillEntity.class);
        }
        // A null fillEntity leads to a network fetch; otherwise the saved set, including its saved
        // page position, is shown.
        if (fillEntity == null) {
            getVideoFillQuestion();
        } else {
            initFragment();
        }
    }

    /**
     * The request helper is created once and reused, and each call posts a new request; results
     * are appended to questionFillEntityList without clearing it, and a null or empty result
     * leaves the pager with no adapter.
     */
    private void getVideoFillQuestion() {
        if (okhttpQuestionUtil == null) {
            okhttpQuestionUtil = new OkhttpQuestionUtil(videoId, qType);
            okhttpQuestionUtil.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {
                @Override
                public void onSuccess(List<QuestionUtils> questionUtils, String tihoo) {
                    if (questionUtils != null && questionUtils.size() > 0) {
                        for (QuestionUtils question : questionUtils) {
                            QuestionFillEntity entity = SentenceDataHelperUtil.getQuestionFillEntity(question);
                            questionFillEntityList.add(entity);
                        }
                        fillEntity = new FillEntity();
                        fillEntity.setFillEntities(questionFillEntityList);
                        initFragment();
                    }
                }

                @Override
                public void onError(String error) {
                    // The error text "2000" leads to repeatLogin; any other error shows the
                    // generic error string through L.
                    if ("2000".equals(error)) {
                        repeatLogin();
                    } else {
                        L.t(getContext(), getResources().getString(R.string.error));
                    }
                }
            });
        }
        okhttpQuestionUtil.postOkhttpQuestion();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered, bound and loaded nothing.
        if (pId == null)
            return;
        // State is saved here so it outlives the view; saveData reads only fillEntity and the ids,
        // so unbinding the views first does not affect it.
        unbinder.unbind();
        saveData();
        EventBus.getDefault().unregister(this);
        getContext().unregisterReceiver(myReceiver);
    }

    /**
     * Posts the times lists of the questions as one GrammarMessage with 2, skipping any question
     * whose times list is null or empty or whose last entry is null or empty; nothing is posted if
     * no question qualifies.
     */
    private void initFragment() {
        questionFillEntityList = fillEntity.getFillEntities();
        List<List<List<String>>> timesList = new ArrayList<>();
        for (QuestionFillEntity fillEntity : questionFillEntityList) {
            if (fillEntity.getTimes() != null && fillEntity.getTimes().size() > 0) {
                List<String> times = fillEntity.getTimes().get(fillEntity.getTimes().size() - 1);
                if (times != null && times.size() > 0) {
                    timesList.add(fillEntity.getTimes());
                }
            }
        }
        if (timesList.size() > 0) {
            EventBus.getDefault().post(GrammarMessage.getInstance(timesList, 2));
        }
        videoChoiceViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Each child page gets its question, the total count, its own index and every key
                // value, so its broadcasts can carry the matching qType.
                return VideoFillChildFragment.newInstance(model, questionFillEntityList.get(i), questionFillEntityList.size(), i, videoId, type, uId, pId, qId, sType, addType);
            }

            @Override
            public int getCount() {
                return questionFillEntityList.size();
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {

            }
        });
        videoChoiceViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps fillEntity's saved position in step with the visible page and reapplies
                // the sliding rule using the new page's submit flag.
                pagePosition = i;
                fillEntity.setPosition(pagePosition);
                Utils.setViewPagerSlide(videoChoiceViewPager, addType, initSubmitAndRight(questionFillEntityList.get(pagePosition))[0], isInitiative);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // For page 0 the sliding rule is applied directly here; any other saved page is reached
        // through setCurrentItem, and the page listener applies the rule there.
        pagePosition = getPosition();

        if (pagePosition == 0) {
            Utils.setViewPagerSlide(videoChoiceViewPager, addType, initSubmitAndRight(questionFillEntityList.get(pagePosition))[0], isInitiative);
        } else {
            videoChoiceViewPager.setCurrentItem(pagePosition);
        }

    }

    /**
     * Index 0 is the submit flag and index 1 is the right flag.
     */
    private boolean[] initSubmitAndRight(QuestionFillEntity fillEntity) {
        return new boolean[]{
                fillEntity.isSubmit(),
                fillEntity.getIsRight()
        };
    }

    private int getPosition() {
        return this.fillEntity.getPosition();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(VideoMessage content) {
        // Only a VideoMessage with type 2 moves the pager, to its position; it runs on the main
        // thread, where view changes must happen.
        if (content.type == 2) {
            videoChoiceViewPager.setCurrentItem(content.position);
        }
    }

    /**
     * 判断所有题是否已经做过, 如果没有, 跳到第一个没有做过的题
     */
    private void checkDataSubmit() {
        // Scans in order and stops at the first unsubmitted question; before that it counts right
        // answers and records the wrong ones. For example, with states right, wrong, right, wrong,
        // all submitted and no redo, this gives rightCount 2, findErrorStartPosition 1 and
        // errorEndPosition 3, and 2*100/4 = 50 is under 80.
        int rightCount = 0;
        boolean isDone = true;
        int position = 0;
        int findErrorStartPosition = -1;
        for (int i = 0; i < questionFillEntityList.size(); i++) {
            boolean[] submitAndRight = initSubmitAndRight(questionFillEntityList.get(i));
            boolean isSubmit = submitAndRight[0];
            boolean isRight = submitAndRight[1];
            if (!isSubmit) {
                isDone = false;
                position = i;
                break;
            } else if (isRight) {
                rightCount++;
            } else {
                // errorStartPosition keeps its value between calls, while findErrorStartPosition
                // starts at -1 on each call.
                if (errorStartPosition == -1) {
                    errorStartPosition = i;
                }
                if (findErrorStartPosition == -1) {
                    findErrorStartPosition = i;
                }
                // During a redo, the end of the wrong range stays as the last scan before the redo
                // recorded it.
                if (!isInitiative) {
                    errorEndPosition = i;
                }
            }
        }

        // In a redo the walk ends when the current page is the recorded last wrong question, when
        // none was recorded, or when it is the last page; the fields are then reset and the method
        // runs again as a normal check. Otherwise the pager moves to the next unsubmitted or wrong
        // question.
        if (isInitiative) {
            if (errorEndPosition == pagePosition || errorEndPosition == -1 || pagePosition == questionFillEntityList.size() - 1) {
                //找到做题结束位置,退出做题模式
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            } else {
                videoChoiceViewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
            }
        } else {
            if (isDone) {
                // Integer division sets the 80% line: 3 of 4 gives 75 and counts as low, while 4
                // of 5 gives 80 and passes. Testing rightCount 0 first also keeps an empty list
                // from dividing by zero.
                if (rightCount == 0 || rightCount * 100 / questionFillEntityList.size() < 80) {
                    if (!isErrorTip && pagePosition != errorEndPosition && pagePosition != questionFillEntityList.size() - 1) {
                        videoChoiceViewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                    } else {
                        errorStartPosition = findErrorStartPosition;
                        isErrorTip = false;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
                    }
                } else {
                    // At 80% or above, code 0 is sent when nothing was wrong; otherwise the error
                    // start is reset to the first wrong index and code 2 follows the
                    // open-checkpoint broadcast.
                    if (findErrorStartPosition == -1) {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                    } else {
                        errorStartPosition = findErrorStartPosition;
                        SendBroadcastUtil.sendOpenCheckpointNextBroadcast(getContext());
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                    }
                }
            } else {
                // Not finished yet, so the pager jumps to the first unanswered question.
                videoChoiceViewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * Returns the first index after position that is unsubmitted or wrong and stores it in
     * errorStartPosition, so repeated calls move forward. If there is none, it returns position
     * and leaves the field as it was; with -1 the scan starts at 0.
     */
    private int getNextErrorPosition(int position) {
        int ps = position;
        for (int i = ps + 1; i < questionFillEntityList.size(); i++) {
            boolean[] submitAndRight = initSubmitAndRight(questionFillEntityList.get(i));
            boolean isSubmit = submitAndRight[0];
            boolean isRight = submitAndRight[1];
            if (!isSubmit || (isSubmit && !isRight)) {
                errorStartPosition = i;
                return i;
            }
        }
        return ps;
    }

    /**
     * Key for the checkpoint result broadcasts: pId, qId and a fixed "1".
     */
    private String getLIdType() {
        return pId + qId + "1";
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        // Registered on the activity here and unregistered in onDestroyView, so the three actions
        // are only handled while the view exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.activitys.VideoQuestionActivity.GROUP_CHECKPOINT_REDO");
        intentFilter.addAction("com.alvonor.yctlw.fragments.VideoFillChildFragment.QUESTION_STATE");
        intentFilter.addAction("com.alvonor.yctlw.fragments.VideoFillChildFragment.STOP_VIDEO");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * A type of 0 resets every question and clears every blank; any other value (the receiver
     * passes 1) resets only the wrong questions and clears only their wrong blanks. Each reset
     * question gets its first cleared blank as selected position, or -1 if no blank was cleared.
     */
    private void redoQuestion(int type) {
        int redoPosition = -1;
        for (int i = 0; i < questionFillEntityList.size(); i++) {
            QuestionFillEntity data = questionFillEntityList.get(i);
            if (type == 0 || !data.getIsRight()) {
                if (redoPosition == -1) {
                    redoPosition = i;
                }
                data.setIsRight(false);
                data.setSubmit(false);
                data.setScore(0.0d);
                List<String> listAnswer = data.getMyAnswers();
                int setEmptyPosition = -1;
                for (int index = 0; index < listAnswer.size(); index++) {
                    // A blank's text is trimmed and checked against the accepted answers at the
                    // same index, so myAnswers and the answer list are read in step.
                    boolean isRightAnswer = checkAnswer(data.getAnswer().get(index), listAnswer.get(index).trim());
                    if (!isRightAnswer || type == 0) {
                        //重做设为空
                        listAnswer.set(index, "");
                        if (setEmptyPosition == -1) {
                            setEmptyPosition = index;
                        }
                    }
                }
                data.setSelecePosition(setEmptyPosition);
            }
        }
        // If anything was reset, the saved position moves to the first reset question; when that
        // is already the visible page no page change fires, so the sliding rule is reapplied here.
        if (redoPosition != -1) {
            fillEntity.setPosition(redoPosition);
            if (redoPosition != pagePosition) {
                videoChoiceViewPager.setCurrentItem(redoPosition);
            } else {
                Utils.setViewPagerSlide(videoChoiceViewPager, addType, initSubmitAndRight(questionFillEntityList.get(pagePosition))[0], isInitiative);
            }
        }
        // Posted to the pager's queue, so pagePosition is read when the task runs, after the work
        // queued ahead of it.
        videoChoiceViewPager.post(() -> sendRedoAllBroadcast(pagePosition));

    }

    private void sendRedoAllBroadcast(int position) {
        Intent intent = new Intent();
        intent.setAction(REDO_ALL);
        intent.putExtra("qType", pId + qId + addType + type);
        intent.putExtra("pagePosition", position);
        getContext().sendBroadcast(intent);
    }

    private void sendStopVideoBroadcast() {
        Intent intent = new Intent();
        intent.setAction(STOP_VIDEO);
        getContext().sendBroadcast(intent);
    }

    /**
     * Anything from the first "/" on is dropped from the learner's answer, and the rest must equal
     * a trimmed accepted answer exactly. For example, "went / go" becomes "went", which matches "
     * went "; an empty answers list gives false.
     */
    private boolean checkAnswer(List<String> answers, String myAnswer) {
        for (String answer : answers) {
            if (myAnswer.contains("/")) {
                myAnswer = myAnswer.split("/")[0].trim();
            }
            if (myAnswer.equals(answer.trim())) {
                return true;
            }
        }
        return false;
    }

    private void saveData() {
        if (type == 0) {
            // Only type 0 is saved, and that is the only value the field takes in this class; the
            // whole fillEntity is serialized, with the page position set on it.
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, videoId, uId, type, sType, GsonUtils.objectToString(fillEntity), addType);
        }
    }


}
