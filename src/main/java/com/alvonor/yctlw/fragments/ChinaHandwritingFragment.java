/*
 * Hosts a paged set of handwriting word questions. It loads the group from SharedPreferences, or,
 * when none is stored, builds it from the local word list updated with numbers from the word
 * service. It then fills a ViewPager whose pages each get one child entity. The host buttons do
 * not touch the pages directly: they broadcast clear, redo and sure intents keyed by parent id,
 * question id, type and page position. A page's check result comes back by broadcast and updates
 * resultStates, the progress adapter and an AnswerTimer. That timer waits for the spoken word to
 * finish, then moves to the next page or reports the checkpoint outcome. Fields such as
 * currentPosition, targetIndex, pendingIndex and isRedoing are shared by the receiver, the page
 * listener and the navigation code.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.ChinaHandwritingChildEntity;
import com.alvonor.yctlw.entity.ChinaHandwritingEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.QuestionNewTypeUtil;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.ScoreCardDialog;

import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.views.QuestionPositionPopMenu;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ChinaHandwritingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Action strings for the broadcasts sent to the pages; each is sent with pId, qId, type and
     * pagePosition extras that name the target page.
     */
    public static final String ACTION_REDO = "com.alvonor.yctlw.fragments.ChinaHandwritingFragment.REDO";
    public static final String ACTION_SURE = "com.alvonor.yctlw.fragments.ChinaHandwritingFragment.SURE";
    public static final String ACTION_CLEAR = "com.alvonor.yctlw.fragments.ChinaHandwritingFragment.CLEAR";
    /**
     * Whole group state, saved as JSON by saveQuestionGroups and restored by loadQuestionGroups;
     * its pager position is where currentPosition is restored from.
     */
    public ChinaHandwritingEntity groupEntity;
    public QuestionGroupsPositionBaseAdapter progressAdapter;
    public ScoreCardDialog scoreDialog;
    /**
     * One entry per page, in page order: 0 for right, 1 for wrong, -1 for not submitted. It is
     * built by buildResultStates, updated by the receiver, and shared with the progress adapter
     * and the position popup.
     */
    public List<Integer> resultStates;
    public boolean isAnswered;
    public ImageView audioPlayView;
    public ImageView playBg;
    public Group tipGroup;
    public TextView countText;
    public TextView clearText;
    public TextView submitText;
    public String parentType;
    public String parentId;
    public String questionId;
    public String userId;
    public String groupKey;
    public int groupId;
    public String prefName;
    /**
     * buildQuestionKey uses its first element; the array is also passed to every page.
     */
    public String[] extraKeys;
    public int questionType;
    public ViewPagerSlide pager;
    public TextView tipText;
    public String subjectId;
    public int order;
    public String groupName;
    public int grade;
    public SyntheticAudio synthesizer;
    public AnimationDrawable playAnimation;
    public List<ChinaHandwritingChildEntity> childEntities;
    /**
     * Index of the visible page. It is set from the saved pager position, from onPageSelected and
     * from the popup, and picks the child for the buttons and the audio.
     */
    public int currentPosition;
    /**
     * Zero selects the flow with persistence, server submissions and checkpoint navigation; other
     * values load local data only and navigate only forward on right answers.
     */
    public int type;
    /**
     * Cleared by the NOT_SAVE_QUESTION_DATA broadcast; once false, saveQuestionGroups writes
     * nothing for the rest of this fragment's life.
     */
    public boolean shouldSave = true;
    /**
     * Guards the unregister in onDestroyView, since onCreateView registers the receiver only when
     * both the group name and the user exist.
     */
    private boolean receiverRegistered;

    /**
     * Creates the fragment and sets its public fields directly, with no arguments Bundle. i
     * becomes index, which hasMoreQuestions compares with the stored group total.
     */
    public static ChinaHandwritingFragment newInstance(int i, String prefName, String groupKey, String subjectId,
                                                       String userId, int type, String parentType,
                                                       String parentId, String questionId, String[] extraKeys,
                                                       int groupId, int grade, int questionType,
                                                       String groupName, int order) {
        ChinaHandwritingFragment fragment = new ChinaHandwritingFragment();
        fragment.subjectId = subjectId;
        fragment.prefName = prefName;
        fragment.groupKey = groupKey;
        fragment.userId = userId;
        fragment.type = type;
        fragment.parentType = parentType;
        fragment.parentId = parentId;
        fragment.questionId = questionId;
        fragment.extraKeys = extraKeys;
        fragment.groupId = groupId;
        fragment.grade = grade;
        fragment.questionType = questionType;
        fragment.groupName = groupName;
        fragment.index = i;
        fragment.order = order;
        return fragment;
    }

    /**
     * Routes clicks from the bound views, and does nothing until the children are loaded and
     * currentPosition is inside the list. Submit sends redo when the current child is already
     * submitted and sure otherwise, matching the label set by updateSubmitButton. The count text
     * opens a popup over resultStates that moves the pager.
     */
    @Override
    public void onClick(View v) {
        if (childEntities != null) {
            if (childEntities.size() > currentPosition) {
                if (v == countText) {
                    QuestionPositionPopMenu selectPopup = new QuestionPositionPopMenu(getContext(), resultStates);
                    selectPopup.initselectPosition(currentPosition);
                    // The popup sets currentPosition before moving the pager; onPageSelected then
                    // sets it again and refreshes the button, progress and audio.
                    selectPopup.setMenuCallBack(position -> {
                        currentPosition = position;
                        pager.setCurrentItem(currentPosition);
                    });
                    selectPopup.showAsDropDown(countText);
                } else if (v == clearText) {
                    sendClearBroadcast();
                } else if (v == submitText) {
                    if (getAnswerState(childEntities.get(currentPosition))[0]) {
                        sendRedoBroadcast();
                    } else {
                        sendSureBroadcast();
                    }
                } else if (v == tipText) {
                    // 提示文字点击不处理
                } else if (v == audioPlayView || v == playBg) {
                    playCurrentWord();
                }
            }
        }
    }

    /**
     * Inflates the layout. Only when a group name and an application user both exist does it
     * create the players, pick the capacity, register the receiver, bind views, create the
     * synthesizer and start loading behind the dialog. Otherwise the bare layout is returned with
     * no listeners.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_china_handwriting, container, false);
        UserEntity userEntity = Utils.getApplicationUserEntity();
        if (!TextUtils.isEmpty(groupName) && userEntity != null) {
            // The players are created once per fragment and kept across view re-creation;
            // onDestroy releases them and nulls the fields this check tests.
            if (correctPlayer == null) {
                correctPlayer = MediaPlayer.create(getContext(), R.raw.correct);
                warningPlayer = MediaPlayer.create(getContext(), R.raw.warning);
            }
            // Picks the capacity for the app language: 1 uses capacity_jp, 4 uses the zh getter,
            // and any other value uses capacity. The result goes into the group entity and every
            // page.
            if (MusicApplication.languageType == 1) {
                userCapacity = userEntity.capacity_jp;
            } else if (MusicApplication.languageType == 4) {
                userCapacity = userEntity.getCapacity_zh();
            } else {
                userCapacity = userEntity.capacity;
            }
            registerActionReceiver();
            bindViews(rootView);
            synthesizer = SyntheticAudio.createSynthesizer(getContext());
            initBaseLoadingDialog();
            dialog.show();
            // For locked types, the group total is read under
            // groupKey_userId_parentType_questionType. Other types keep totalCount at zero, which
            // hasMoreQuestions never uses for them.
            if (isLockedType()) {
                totalCount = SharedPreferencesUtil.getInt(getContext(), prefName,
                        groupKey + "_" + userId + "_" + parentType + "_" + questionType);
            }
            // Loading ends in setupPager on success, or closes the dialog on failure.
            loadUserSubmit();
        }
        return rootView;
    }

    /**
     * Saves the group state first, then stops both timers and releases the synthesizer so no
     * pending callback navigates against the destroyed views. The receiver is unregistered only if
     * it was registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveQuestionGroups();
        cancelAnswerTimer();
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        if (synthesizer != null) {
            synthesizer.release();
        }
        if (receiverRegistered) {
            getActivity().unregisterReceiver(resultReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Releases both sound players and nulls the fields, which onCreateView tests before creating
     * them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pages keep these players across view re-creation, so they go with the fragment.
        if (correctPlayer != null) {
            correctPlayer.release();
            correctPlayer = null;
        }
        if (warningPlayer != null) {
            warningPlayer.release();
            warningPlayer = null;
        }
    }

    /**
     * 注册广播
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.NOT_SAVE_QUESTION_DATA");
        intentFilter.addAction("com.alvonor.yctlw.fragments.ChinaHandwritingChildFragment.REMOVE_CHECK_ANSWER");
        getActivity().registerReceiver(resultReceiver, intentFilter);
        receiverRegistered = true;
    }

    /**
     * 保存数据进SharePreference
     */
    private void saveQuestionGroups() {
        if (type == 0 && groupEntity != null && shouldSave && !QuestionNewTypeUtil.isErrorModel(questionType)) {
            SharedPreferencesUtil.setQuestionGroups(getContext(),
                    parentId, questionId, userId, parentType, type, groupId,
                    GsonUtils.objectToString(groupEntity), questionType);
        }
    }

    /**
     * 发送清空广播给内容fragment
     */
    private void sendClearBroadcast() {
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("pId", parentId);
        intent.putExtra("pagePosition", currentPosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", questionId);
        intent.setAction(ACTION_CLEAR);
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intent);
    }

    /**
     * 发送重答按钮广播给内容fragment
     */
    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", parentId);
        intent.putExtra("pagePosition", currentPosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", questionId);
        intent.setAction(ACTION_REDO);
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intent);
    }

    /**
     * 发送确定按钮
     */
    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", parentId);
        intent.putExtra("pagePosition", currentPosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", questionId);
        intent.setAction(ACTION_SURE);
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intent);
    }

    /**
     * Handles the three registered actions, changing the navigation and persistence state shared
     * with the pager listener.
     */
    public final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String pIdRe = intent.getStringExtra("pId");
                String qIdRe = intent.getStringExtra("qId");
                // Reacts only to a redo for this group; targetIndex is the wrong page chosen by
                // moveToNextUnanswered. When that page is already current, setCurrentItem does not
                // call onPageSelected, so slide permission is refreshed here.
                if (pIdRe.equals(parentId) && questionId.equals(qIdRe)) {
                    isRedoing = true;
                    if (targetIndex == currentPosition) {
                        Utils.setViewPagerSlide(pager, questionType,
                                getAnswerState(childEntities.get(currentPosition))[0], isRedoing);
                    }
                    pager.setCurrentItem(targetIndex);
                    scheduleRedo(targetIndex);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.NOT_SAVE_QUESTION_DATA")) {
                shouldSave = false;
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.ChinaHandwritingChildFragment.REMOVE_CHECK_ANSWER")) {
                // 广播效验的是否正确
                int typeRe = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pIdRe = intent.getStringExtra("pId");
                String qIdRe = intent.getStringExtra("qId");
                // Acts only on a result for the visible page of this group and type; results for
                // any other page are ignored.
                if (pIdRe.equals(parentId)
                        && questionId.equals(qIdRe)
                        && type == typeRe && position == currentPosition) {
                    boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                    boolean isRight = intent.getBooleanExtra("isRight", false);
                    // A submitted result stores 0 or 1 and speaks the word. isCheckPending makes
                    // the audio start set isAutoPlayPending, which the timer waits on. If speech
                    // is already playing, playCurrentWord does nothing, so the flag is set here
                    // instead. A result that is not a submit resets the entry to -1.
                    if (isSubmit) {
                        if (isRight) {
                            resultStates.set(position, 0);
                        } else {
                            resultStates.set(position, 1);
                        }
                        isAnswered = true;
                        isCheckPending = true;
                        if (synthesizer.isPlaying()) {
                            isAutoPlayPending = true;
                        }
                        playCurrentWord();
                    } else {
                        resultStates.set(position, -1);
                    }
                    // Every result is saved and the group score rebroadcast before the timer
                    // starts. For a result that is not a submit, handleNavigation does nothing
                    // even if the timer later calls it.
                    saveQuestionGroups();
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), pIdRe + qIdRe, typeRe);
                    progressAdapter.setPositions(resultStates);
                    updateSubmitButton();
                    startAnswerTimer(isSubmit, isRight);
                }
            }
        }
    };
    /**
     * True only while the last page is selected; together with isDragging it lets a further swipe
     * past the last page trigger the finish in onPageScrolled.
     */
    public boolean pageSettled;
    public boolean isDragging;
    /**
     * Cleared once the score card path runs, so the swipe past the last page opens the score
     * screen only once per fragment.
     */
    public boolean canAutoPlay = true;
    /**
     * Set by a checkpoint redo broadcast. While set, moveToNextUnanswered walks the wrong pages
     * instead of reporting, and pendingIndex stops updating.
     */
    public boolean isRedoing;
    /**
     * Becomes false after the first failing checkpoint report; after that, a failing full pass
     * steps through the wrong pages before reporting again.
     */
    public boolean firstPass = true;
    /**
     * Last wrong page found outside redo, or -1; redo ends once the pager is on it.
     */
    public int pendingIndex = -1;
    /**
     * Wrong page to revisit on redo, or -1 when unset; findNextIncomplete moves it forward.
     */
    public int targetIndex = -1;
    public int maxRetries = 3;
    public double userCapacity;
    public MediaPlayer correctPlayer;
    public MediaPlayer warningPlayer;
    public int index;
    public List<UserSubmitGson.ListBean> userSubmitList;
    /**
     * Number of groups for locked types, read from preferences; more groups follow only while
     * index is below totalCount - 1.
     */
    public int totalCount;

    /**
     * A single timer reused across answers; it holds the last result for handleNavigation.
     */
    public AnswerTimer answerTimer;
    /**
     * Set when a submitted result arrives and cleared by cancelAnswerTimer; the audio start turns
     * it into isAutoPlayPending.
     */
    public boolean isCheckPending;
    /**
     * Means the answer audio has begun; the next timer tick after speech stops triggers
     * navigation.
     */
    public boolean isAutoPlayPending;
    /**
     * One-second fallback after a speech error, so navigation still happens when no audio plays.
     */
    public CountDownTimer delayTimer;

    /**
     * Speech callbacks that drive the play animation and tie the audio to the answer timer.
     */
    public final SyntheticAudioListener audioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {
            if (isCheckPending) {
                isAutoPlayPending = true;
            }
            startAnimation();
        }

        @Override
        public void onError(String errorDescription) {
            L.t(getContext(), errorDescription);
            stopAnimation();
            // Created once and restarted on each error. After one second it cancels the answer
            // timer and navigates with the stored result; answerTimer can be read after
            // cancelAnswerTimer because cancelling keeps the object and its state.
            if (delayTimer == null) {
                delayTimer = new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (answerTimer != null) {
                            cancelAnswerTimer();
                            handleNavigation(answerTimer.submitted, answerTimer.right);
                        }

                    }
                };
            }
            delayTimer.start();
        }

        @Override
        public void onCompleted(MediaPlayer player) {
            stopAnimation();
        }
    };


    /**
     * Polls every 200 ms for up to 10 s, as created in startAnswerTimer. A tick navigates only
     * after the answer audio has started and then stopped; for example, audio ending at 1.3 s
     * leads to navigation on the 1.4 s tick. If 10 s pass first, onFinish only clears the flags.
     */
    public class AnswerTimer extends CountDownTimer {
        public boolean submitted;
        public boolean right;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public AnswerTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isAutoPlayPending && !synthesizer.isPlaying()) {
                cancelAnswerTimer();
                handleNavigation(submitted, right);
            }
        }

        @Override
        public void onFinish() {
            cancelAnswerTimer();

        }

        /**
         * 存储答题状态
         *
         * @param submitted 是否提交答案
         * @param right     是否回答正确
         */
        public void setAnswerState(boolean submitted, boolean right) {
            this.submitted = submitted;
            this.right = right;
        }
    }

    /**
     * 答案提交后自动播放答案
     *
     * @param submitted 是否已经回答
     * @param right     是否回答正确
     */
    private void startAnswerTimer(boolean submitted, boolean right) {
        if (answerTimer == null) {
            answerTimer = new AnswerTimer(10000, 200);
        } else {
            answerTimer.cancel();
        }
        answerTimer.setAnswerState(submitted, right);
        answerTimer.start();
    }

    /**
     * Clears both pending flags along with the cancel, so a later tick or the error fallback
     * cannot act on them. Before the first timer exists, nothing is cleared.
     */
    private void cancelAnswerTimer() {
        if (answerTimer != null) {
            isCheckPending = false;
            isAutoPlayPending = false;
            answerTimer.cancel();
        }
    }

    /**
     * 根据上一个页面答题的情况，将界面跳转到下一题答题界面，同时进行判断是否答题完毕，完成当前任务
     *
     * @param submitted 是否已经回答
     * @param right     是否回答正确
     */
    private void handleNavigation(boolean submitted, boolean right) {
        if (type == 0) {
            if (submitted) {
                moveToNextUnanswered();
            }
        } else {
            if (submitted) {
                if (right) {
                    if (currentPosition != childEntities.size() - 1) {
                        pager.setCurrentItem(currentPosition + 1);
                    }
                } else {
                    String content = currentPosition == childEntities.size() - 1
                            ? getString(R.string.is_last_question)
                            : String.format(getString(R.string.choice_faile_to_redo_or_next),
                            Utils.colorHtml5("21B0FE", getString(R.string.sliding_screen_to_the_left)));
                    L.t(getContext(), Utils.getOriSpanned(content), Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Scans the pages in order up to the first unsubmitted one, counting right answers and noting
     * the first wrong page; for locked types a server-recorded submission also counts as right. In
     * redo mode it moves to the next wrong page and redoes it, or ends redo and rescans.
     * Otherwise, when all pages are submitted it broadcasts code 0 (all right), 2 (passed with
     * errors) or 4 (failed). When some page is unanswered, it jumps to the first such page.
     */
    private void moveToNextUnanswered() {
        boolean isSubmitAll = true;
        int rightCount = 0;
        int firstWrongIndex = -1;
        int unansweredIndex = 0;
        for (int a = 0; a < childEntities.size(); a++) {
            if (getAnswerState(childEntities.get(a))[0]) {
                if (!getAnswerState(childEntities.get(a))[1]) {
                    if (targetIndex == -1) {
                        targetIndex = a;
                    }
                    if (firstWrongIndex == -1) {
                        firstWrongIndex = a;
                    }
                    if (!isRedoing) {
                        pendingIndex = a;
                    }
                } else {
                    rightCount++;
                }
            } else if (QuestionNewTypeUtil.isLock(questionType) && isQuestionSubmitted(a)) {
                rightCount++;
            } else {
                isSubmitAll = false;
                unansweredIndex = a;
                // The break stops the scan, so the counts cover only the pages before the first
                // unanswered one; with isSubmitAll false they are not used.
                break;
            }
        }
        if (isRedoing) {
            // Redo ends at pendingIndex, when no wrong page was recorded, or on the last page. The
            // fields are reset and the scan runs again outside redo, which leads to the normal
            // report.
            if (pendingIndex == currentPosition || pendingIndex == -1 || currentPosition == childEntities.size() - 1) {
                isRedoing = false;
                targetIndex = -1;
                pendingIndex = -1;
                moveToNextUnanswered();
            } else {
                pager.setCurrentDelay(findNextIncomplete(targetIndex), () -> scheduleRedo(targetIndex));
            }
            return;
        }
        if (isSubmitAll) {
            maxRetries = 3;
            int success = QuestionNewTypeUtil.isLock(questionType) ? 80 : 60;
            // Example: 10 pages with 7 right gives 7 * 100 / 10 = 70, which passes the 60 mark but
            // fails the locked 80 mark. Integer division rounds down, so 2 right of 3 gives 66.
            if (rightCount != 0 && rightCount * 100 / childEntities.size() >= success) {
                if (firstWrongIndex == -1) {
                    //答案全对
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, buildQuestionKey());
                } else {
                    targetIndex = firstWrongIndex;
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, buildQuestionKey());
                }
            } else {
                // After the first failing report, later failing passes move to the next incomplete
                // page and redo it, unless already at pendingIndex or on the last page.
                if (!firstPass && currentPosition != pendingIndex && currentPosition != childEntities.size() - 1) {
                    pager.setCurrentDelay(findNextIncomplete(targetIndex), () -> scheduleRedo(targetIndex));
                } else {
                    targetIndex = firstWrongIndex;
                    firstPass = false;
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, buildQuestionKey());
                }
            }
        } else {
            pager.setCurrentDelay(unansweredIndex, null);
        }
    }

    /**
     * Needs extraKeys to have at least one element; this key names the group in checkpoint
     * broadcasts, the score screen and submission lookups.
     */
    private String buildQuestionKey() {
        return parentId + questionId + extraKeys[0];
    }

    /**
     * Only type 0 outside error model fetches the user's server submissions first. ret "0" stores
     * the list and continues, "2000" starts repeatLogin, and anything else stops with a toast.
     * Other types go straight to local data with userSubmitList left null.
     */
    private void loadUserSubmit() {
        if (type != 0 || QuestionNewTypeUtil.isErrorModel(questionType)) {
            loadQuestionGroups();
        } else {
            OkhttpUtil.getUserSubmitQuestion(userId, parentId + questionId, questionType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.dismiss();
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    RequestResult<UserSubmitGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<UserSubmitGson>>() {
                    }.getType());
                    if ("0".equals(requestResult.ret)) {
                        userSubmitList = requestResult.data.getList();
                        loadQuestionGroups();
                    } else if ("2000".equals(requestResult.ret)) {
                        dialog.dismiss();
                        repeatLogin();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Fetches the user's word numbers from the service and copies each num onto the matching local
     * word, matched by word text with the first hit winning. The local list, not the service list,
     * builds the group; with no local list, loading stops and the dialog closes.
     */
    private void fetchWordData() {
        GetNewWordHttps courseWordLoader = new GetNewWordHttps();
        courseWordLoader.setWordLisntener(new InterfaceUtils.WordLisntener() {
            @Override
            public void onSuccess(List<CourseWordUtil> courseWordUtilList) {
                List<CourseWordUtil> localWordList = SharedPreferencesUtil.getCourseWordUtils(getContext(),
                        parentType, userId, questionType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                if (courseWordUtilList != null && localWordList != null) {
                    for (CourseWordUtil localWord : localWordList) {
                        for (CourseWordUtil chineseWord : courseWordUtilList) {
                            if (localWord.getWord().equals(chineseWord.getWord())) {
                                localWord.setNum(chineseWord.getNum());
                                break;
                            }
                        }
                    }
                }
                if (localWordList != null) {
                    applyWordData(localWordList);
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFail(String code, String message) {
                dialog.dismiss();
                if ("2000".equals(code)) {
                    repeatLogin();
                } else {
                    L.t(getContext(), message);
                }

            }
        });
        courseWordLoader.getWords(userId);
    }

    /**
     * Builds resultStates from the children unless an intelligent type already has them. It must
     * run after progressAdapter exists, because buildResultStates hands the list to it.
     */
    private void initPager() {
        updateSubmitButton();
        if (!QuestionNewTypeUtil.isIntelligent(questionType) || resultStates == null) {
            buildResultStates();
        }
    }

    /**
     * 获取数据后，正式加载fragment展示每组的内容
     */
    private void applyWordData(List<CourseWordUtil> courseWordUtils) {
        groupEntity = new ChinaHandwritingEntity();
        groupEntity.setUserCapacity(userCapacity);
        List<ChinaHandwritingChildEntity> childList = QuestionGroupsDataHelper.getChinaHandwritingChildList(getContext(),
                courseWordUtils, userId);
        if (childList.size() == 0) {
            L.t(getContext(), getString(R.string.data_error));
            dialog.dismiss();
            return;
        }
        groupEntity.setChildList(childList);
        setupPager();
    }

    /**
     * Restores the saved group JSON; a group with no child list counts as absent, so loading falls
     * back to fetchWordData.
     */
    private void loadQuestionGroups() {
        String groupData = SharedPreferencesUtil.getQuestionGroups(getContext(),
                parentId, questionId, userId, parentType, type, groupId, questionType);
        groupEntity = GsonUtils.stringToBean(groupData, ChinaHandwritingEntity.class);
        if (groupEntity != null && groupEntity.getChildList() == null) {
            groupEntity = null;
        }
        if (groupEntity == null) {
            fetchWordData();
        } else {
            setupPager();
        }
    }

    /**
     * 设置主question界面的viewPager
     */
    private void setupPager() {
        childEntities = groupEntity.getChildList();
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its own child entity while sharing the two players, the capacity
                // and the submission list.
                return ChinaHandwritingChildFragment.newInstance(position, subjectId, userId, type,
                        parentType, parentId, questionId, extraKeys, groupId, questionType,
                        childEntities.get(position), groupName, order, userCapacity,
                        userSubmitList, correctPlayer, warningPlayer);
            }

            @Override
            public int getCount() {
                return childEntities.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires in type 0 when the user drags further on the settled last page. A locked
                // type with no further groups reruns the checkpoint check. Otherwise speech stops,
                // the score is submitted and the single-score screen opens.
                if (pageSettled && isDragging && positionOffsetPixels == 0 && type == 0 && canAutoPlay) {
                    if (isLockedType() && !hasMoreQuestions()) {
                        moveToNextUnanswered();
                    } else {
                        canAutoPlay = false;
                        if (synthesizer != null) {
                            synthesizer.stopSpeaking();
                        }
                        String questionKey = buildQuestionKey();
                        showScoreCard();
                        scoreDialog.submitScore(true);
                        StartIntentConfig.startToSingleScoreActivity(getActivity(), userId, questionKey, 0, questionType);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // currentPosition is updated first, so the slide rule, saved position, highlight,
                // button and audio below all use the newly selected page.
                updateCountText(position);
                Utils.setViewPagerSlide(pager, questionType,
                        getAnswerState(childEntities.get(currentPosition))[0]
                                || isQuestionSubmitted(currentPosition), isRedoing);
                // Leaving a page drops any pending navigation and error fallback left from the
                // previous page.
                if (answerTimer != null) {
                    cancelAnswerTimer();
                }
                if (delayTimer != null) {
                    delayTimer.cancel();
                }
                savePagerPosition(position);
                progressAdapter.setSelectPosition(currentPosition);
                updateSubmitButton();
                synthesizer.stopSpeaking();
                playCurrentWord();
                pageSettled = (position == childEntities.size() - 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // True only during a finger drag; the settling and idle states clear it.
                isDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            }


        });
        // -1 restores currentPosition from the group's saved pager position.
        updateCountText(-1);
        progressAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), resultStates, currentPosition);
        initPager();
        if (currentPosition == 0 || pager.getCurrentItem() == currentPosition) {
            playCurrentWord();
            Utils.setViewPagerSlide(pager, questionType, getAnswerState(childEntities.get(currentPosition))[0]
                    || isQuestionSubmitted(currentPosition), isRedoing);
        } else {
            pager.setCurrentItem(currentPosition);
        }
        dialog.dismiss();
        // Posted so the check runs after the current message, once the page setup above has taken
        // effect.
        pager.post(() -> {
            if (!hasMoreQuestions()) {
                moveToNextUnanswered();
            }
        });
    }

    private boolean isLockedType() {
        return QuestionNewTypeUtil.isLock(questionType);
    }

    /**
     * 播放语音
     */
    private void playCurrentWord() {
        if (!synthesizer.isPlaying()) {
            synthesizer.startSpeaking(childEntities.get(currentPosition).getWordUtil().getWordName(),
                    childEntities.get(currentPosition).getWordUtil().getWordPhonogram(), audioListener);
        }
    }

    /**
     * 开始音频播放动画
     */
    private void startAnimation() {
        playAnimation.start();
    }

    /**
     * 停止音频播放的动画
     */
    private void stopAnimation() {
        if (playAnimation.isRunning()) {
            playAnimation.stop();
            playAnimation.selectDrawable(0);
        }
    }

    /**
     * Saves the group, then builds score rows from the children and group name for a new dialog.
     */
    private void showScoreCard() {
        saveQuestionGroups();
        List<ScoreCardEntity> entities = ScoreValueUtil.getInstance(getContext())
                .getScoreCardEntity(parentId, questionId, userId, childEntities, groupName);
        showScoreDialog(entities);
    }

    /**
     * Sets isAnswered from the current child and switches the button between redo and submit;
     * onClick uses the same check to choose the broadcast.
     */
    private void updateSubmitButton() {
        isAnswered = getAnswerState(childEntities.get(currentPosition))[0];
        if (isAnswered) {
            submitText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_big_yellow_bg));
            submitText.setText(getText(R.string.redo));
        } else {
            submitText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_blue_bg));
            submitText.setText(getText(R.string.submit));
        }
    }

    /**
     * -1 takes the position saved in the group, and any other value is the selected page. Example:
     * position 2 of 5 pages shows 3/5.
     */
    @SuppressLint("SetTextI18n")
    private void updateCountText(int pagerPosition) {
        if (pagerPosition == -1) {
            currentPosition = groupEntity.getPagerPosition();
        } else {
            currentPosition = pagerPosition;
        }
        countText.setText((currentPosition + 1) + "/" + childEntities.size());
    }

    /**
     * Returns the first page after startIndex that is unsubmitted or wrong, and stores it in
     * targetIndex. If there is none, it returns startIndex and leaves targetIndex unchanged.
     * Example: with startIndex 2, page 3 right and page 4 wrong, it returns 4.
     */
    private int findNextIncomplete(int startIndex) {
        for (int a = startIndex + 1; a < childEntities.size(); a++) {
            if (!getAnswerState(childEntities.get(a))[0] || !getAnswerState(childEntities.get(a))[1]) {
                targetIndex = a;
                return targetIndex;
            }
        }
        return startIndex;
    }

    /**
     * Maps each child to 0 for right, 1 for wrong or -1 for not submitted, in page order, and
     * hands the list to the progress adapter.
     */
    private void buildResultStates() {
        resultStates = new ArrayList<>();
        for (ChinaHandwritingChildEntity childEntity : childEntities) {
            boolean[] ar = getAnswerState(childEntity);
            if (ar[0]) {
                if (ar[1]) {
                    resultStates.add(0);
                } else {
                    resultStates.add(1);
                }
            } else {
                resultStates.add(-1);
            }
        }
        progressAdapter.setPositions(resultStates);
    }

    /**
     * Posts the redo broadcast to the pager's queue so it goes out after a pending page change; it
     * carries currentPosition as of that moment.
     */
    private void scheduleRedo(int targetIndex) {
        pager.post(() -> sendRedoBroadcast());
    }

    /**
     * Looks up this page in the submission list under userId plus the group key plus the child
     * question id, passing the model score times the child's answer count; the parameter shadows
     * the field of the same name.
     */
    private boolean isQuestionSubmitted(int currentPosition) {
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(userSubmitList,
                userId + buildQuestionKey() + childEntities.get(currentPosition).getQuestionId(),
                ScoreValueUtil.getInstance(getContext()).getModelScore(parentId + questionId, "")
                        * childEntities.get(currentPosition).getAnswers().size(),
                questionType);
    }

    /**
     * Dismisses and drops any earlier dialog before creating a new one, so only one score dialog
     * exists at a time. It is not shown here; onPageScrolled calls submitScore on it.
     */
    private void showScoreDialog(List<ScoreCardEntity> data) {
        if (scoreDialog != null) {
            scoreDialog.dismiss();
            scoreDialog.cancel();
            scoreDialog = null;
        }
        scoreDialog = new ScoreCardDialog(getActivity(),
                Utils.getQuestionName(parentId + questionId, groupName),
                data, questionType, groupId);
    }

    /**
     * Index 0 holds whether the child is submitted and index 1 whether it is right.
     */
    private boolean[] getAnswerState(ChinaHandwritingChildEntity childEntity) {
        return new boolean[]{childEntity.isSubmit(), childEntity.isRight()};
    }

    /**
     * Non-locked types always count as having more. Locked types do only while index is before the
     * last group; for example, totalCount 5 with index 4 gives false.
     */
    private boolean hasMoreQuestions() {
        return index < (totalCount - 1) || !isLockedType();
    }

    /**
     * 保存viewpager当前的页数
     */
    private void savePagerPosition(int i) {
        groupEntity.setPagerPosition(i);
    }

    /**
     * The audio icon's background is cast to AnimationDrawable for the play animation, so it must
     * be one; all six clickable views route to onClick.
     */
    private void bindViews(View view) {
        tipGroup = view.findViewById(R.id.tip_group);
        countText = view.findViewById(R.id.tv_count);
        audioPlayView = view.findViewById(R.id.iv_audio_play);
        playAnimation = (AnimationDrawable) audioPlayView.getBackground();
        playBg = view.findViewById(R.id.play_bg);
        clearText = view.findViewById(R.id.tv_clear);
        submitText = view.findViewById(R.id.tv_submit);
        pager = view.findViewById(R.id.viewpager);
        tipText = view.findViewById(R.id.tip_tv);

        countText.setOnClickListener(this);
        audioPlayView.setOnClickListener(this);
        playBg.setOnClickListener(this);
        clearText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        tipText.setOnClickListener(this);
    }

}
