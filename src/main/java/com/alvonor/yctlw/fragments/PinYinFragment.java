/*
 * Runs a pinyin pronunciation exercise: it loads a list of PinYinEntity items, shows one
 * PinYinChildFragment per item in a ViewPager, speaks each item through SyntheticAudio, and
 * records the learner through STSoundBuild while the record button is held. Start-up is a chain:
 * initViews shows the loading dialog and asks for the question score, then loads the user's
 * submissions (for questionType 0), then the items, and ends in setupPager. Evaluation outcomes
 * arrive as broadcasts caught by actionReceiver. The receiver updates statusList and calls
 * checkAnswers, which moves to the next unanswered or failed item, drives a redo pass, or reports
 * the checkpoint outcome. Progress, including the current page, is written to shared preferences
 * as JSON by saveProgress and read back on the next start.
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
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.PinYinEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.PinYinUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.QuestionNewTypeUtil;
import com.alvonor.yctlw.utils.STSoundBuild;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;

import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.views.QuestionPositionPopMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 拼音
 */

public class PinYinFragment extends BaseQuestionFragment implements View.OnClickListener {

    /**
     * 评测结果广播
     */
    public static final String ACTION_RESULT = "com.yctlw.ycwy.fragments.WordNewSSoundFragment.RESULT";
    /**
     * 重做广播
     */
    public static final String ACTION_REDO = "com.yctlw.ycwy.fragments.WordNewSSoundFragment.REDO";
    /**
     * Preference group for the auto-play switch; the per-exercise key inside it is autoPlayKey.
     */
    public static final String AUTO_PLAY_SP_KEY = "WORD_AUTO_PLAY_SP";
    /**
     * Argument and extra keys; the pId, qId and type keys also tag outgoing broadcasts and are
     * checked on incoming ones, so several instances of this fragment ignore each other's events.
     */
    public static final String KEY_POINT_ID      = "pId";
    public static final String KEY_QUESTION_ID   = "qId";
    public static final String KEY_TYPE          = "type";
    public static final String KEY_LESSON_IDS    = "lIds";
    public static final String KEY_USER_ID       = "uId";
    public static final String KEY_MODULE_ID     = "mId";
    public static final String KEY_SOURCE_TYPE   = "sType";
    public static final String KEY_ADD_TYPE      = "addType";
    public static final String KEY_MUSIC_TITLE   = "musicTitle";
    public static final String FRAGMENT_TAG        = "WordNewSSoundFragment";
    /**
     * Sent when recording starts, carrying the current position plus the point, question and type
     * identifiers.
     */
    public static final String ACTION_EVALUATE     = "com.yctlw.ycwy.fragments.WordNewSSoundFragment.Evaluate";

    /**
     * Pages one child fragment per entity; swiping is switched on and off by setSlide and
     * Utils.setViewPagerSlide depending on submission and redo state.
     */
    public ViewPagerSlide viewPager;
    /** 播放 */
    public FrameLayout playButton;
    /** 录音 */
    public ImageView recordButton;
    /** 播放声动画 */
    public AnimationDrawable speakerAnimation;
    /** 录音声波动画 */
    public AnimationDrawable recordAnimation;
    /** 播放图片 */
    public ImageView replayIcon;
    /** 重播 */
    public RelativeLayout replayButton;
    /** 总数量 */
    public int totalCount;
    /**
     * Recording and evaluation engine, built in initViews and driven by the touch listener on
     * recordButton.
     */
    public STSoundBuild soundBuilder;
    /**
     * Same list object as pinYinData.pinYinEntities, so isSubmit changes made on items are stored
     * along with the saved progress.
     */
    public List<PinYinEntity> entities;
    /**
     * One code per entity, in the same order as entities: 0 passed, 1 submitted without a positive
     * score, -1 not yet submitted; shown by countPopup and the position menu.
     */
    public List<Integer> statusList;
    public QuestionGroupsPositionBaseAdapter countPopup;
    /**
     * Submissions already recorded for this user, fetched only when questionType is 0;
     * isQuestionSubmitted checks against it and every child fragment receives it.
     */
    public List<UserSubmitGson.ListBean> submitList;
    /**
     * isPlaying is true while the recorder runs (set by soundStart, cleared by soundEnd or
     * soundError), not while a prompt plays; isReplayPlaying picks the replay animation in
     * audioListener; isRedoing marks the redo pass driven by checkAnswers.
     */
    public boolean isPlaying = false, isReplayPlaying = false, isAutoPlay, isRedoing;

    /** 列表位置 */
    public int currentIndex, checkpointIndex;
    /**
     * prefKey, prefType and questionTitle are set directly by newInstance; pointId, questionId,
     * moduleId, userId and musicTitle come from the arguments in onCreate.
     */
    public String pointId, questionId, moduleId, userId, prefKey, prefType, musicTitle, autoPlayKey, questionTitle;
    public int questionType, sourceType, addType;
    /**
     * Saved progress object: holds the item list and the last page position, and is what
     * saveProgress serialises.
     */
    public PinYinUtil pinYinData;
    public SyntheticAudio synthesizer;
    public LoadingDialog loadingDialog;
    public TextView autoPlayToggle;
    public MessageDialog messageDialog;
    public String[] lessonIds;
    /**
     * Cleared once the last-page swipe opens the score screen so it opens a single time; set again
     * in onResume.
     */
    public boolean canShowScoreCard = true;
    /**
     * Cleared by the not-save broadcast; from then on saveProgress writes nothing for the rest of
     * this fragment's life.
     */
    public boolean shouldSaveProgress = true;
    public ScoreCardDialog scoreCardDialog;
    /**
     * Used together with isLastPage in onPageScrolled to detect a drag past the final page.
     */
    public boolean isPageDragging;
    public boolean isLastPage;
    /**
     * Question score from the server; stays 0 if that request fails, and is passed to each child
     * fragment.
     */
    public double score;
    /**
     * Shared by every playback: onStart shows the rotating replay animation for a recorded replay
     * and the speaker animation otherwise, while onCompleted stops both and leaves the speaker on
     * its first frame.
     */
    public final SyntheticAudioListener audioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {
            if (isReplayPlaying) {
                rotateAnimation.start();
                speakerAnimation.stop();
                speakerAnimation.selectDrawable(0);

            } else {
                rotateAnimation.cancel();
                speakerAnimation.start();
            }
        }

        @Override
        public void onCompleted(MediaPlayer player) {
            rotateAnimation.cancel();
            speakerAnimation.stop();
            speakerAnimation.selectDrawable(0);
        }

        @Override
        public void onError(String error) {
            L.t(getContext(), error);
        }
    };

    /**
     * Registered in initViews and unregistered in onDestroyView; the redo, result and rank cases
     * first compare pointId and questionId so that only broadcasts for this exercise act.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Redo request: reopens the item at errorIndex, then either refreshes the current
                // page or pages to that item with a delay; in both paths the redo broadcast goes
                // out only once that item is the current page.
                case "com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO":
                    String pId = intent.getStringExtra(KEY_POINT_ID);
                    String qId = intent.getStringExtra(KEY_QUESTION_ID);
                    if (pId.equals(pointId) && questionId.equals(qId)) {
                        isRedoing = true;

                        // Clearing isSubmit lets the page take a new answer and makes checkAnswers
                        // treat the item as unanswered again.
                        entities.get(errorIndex).isSubmit = false;
                        if (errorIndex == currentIndex) {
                            if (isAutoPlay) {
                                playCurrentSound();
                            }
                            // No page change happens here, so onPageSelected will not run and the
                            // swipe lock has to be refreshed by hand.
                            Utils.setViewPagerSlide(viewPager, addType, entities.get(currentIndex).isSubmit, isRedoing);
                            sendRedoBroadcast();
                        } else {
                            viewPager.setCurrentDelay(errorIndex, () -> sendRedoBroadcast());
                        }
                    }
                    break;
                case "com.yctlw.ycwy.utils.BroadcastActionUtil.NOT_SAVE_QUESTION_DATA":
                    shouldSaveProgress = false;
                    break;
                // Outcome of an evaluation: results for another page, type or exercise are dropped
                // before anything is saved or counted.
                case "com.yctlw.ycwy.fragments.WordNewSSoundChildFragment.RESULT":
                    int position = intent.getIntExtra("position", 0);
                    int type = intent.getIntExtra("type", 0);
                    String resultPointId = intent.getStringExtra(KEY_POINT_ID);
                    String resultQuestionId = intent.getStringExtra(KEY_QUESTION_ID);
                    if (position != currentIndex || type != questionType || !pointId.equals(resultPointId) || !questionId.equals(resultQuestionId)) {
                        return;
                    }
                    saveProgress();
                    // isSure sets the status code for this page, 0 for a pass and 1 for a failure,
                    // and the popup is refreshed with the new list.
                    boolean isSure = intent.getBooleanExtra("isSure", false);
                    if (isSure) {
                        statusList.set(position, 0);
                    } else {
                        statusList.set(position, 1);
                    }
                    countPopup.setPositions(statusList);
                    // A failed answer must be acknowledged first: the dialog is created once and
                    // reused, has no cancel button, cannot be closed by touching outside, and its
                    // confirm button calls checkAnswers.
                    if (!isSure) {
                        if (messageDialog == null) {
                            messageDialog = new MessageDialog(getActivity(), getString(R.string.tip), getString(R.string.confirm), Gravity.CENTER);
                            messageDialog.setTouchOutside(false);
                            messageDialog.setCancelVisibility(View.GONE);
                            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                @Override
                                public void onSureClick() {
                                    checkAnswers();
                                }

                                @Override
                                public void onCancelClick(int id) {

                                }
                            });
                        }
                        String content = getString(R.string.py_unqualified_evaluation);
                        messageDialog.show();
                        messageDialog.initData(content);
                    } else {
                        checkAnswers();
                    }
                    // Tells listeners that the score for this exercise changed, keyed by pointId +
                    // questionId.
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), pointId + questionId, questionType);

                    break;

                // Opens the single-score screen for this exercise when the request names it.
                case "com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_TO_RANK":
                    String pId1 = intent.getStringExtra(KEY_POINT_ID);
                    String qId1 = intent.getStringExtra(KEY_QUESTION_ID);
                    if (pId1.equals(pointId) && questionId.equals(qId1)) {
                        StartIntentConfig.startToSingleScoreActivity(getActivity(), moduleId, getRecordKey(), 0, addType);
                    }
                    break;
            }
        }
    };

    /**
     * Cleared the first time checkAnswers reports a result below the pass mark; after that, a
     * below-mark result first walks the user through the remaining failed items.
     */
    public boolean isFirstPass = true;
    /**
     * 提交了答案未通过的题目位置
     */
    public int wrongIndex = -1;
    /**
     * 重做起始题目位置
     */
    public int errorIndex = -1;
    /**
     * Reset to 3 by checkAnswers whenever every item has been answered.
     */
    public int maxRetry = 3;

    /**
     * Identifiers needed after recreation go into the arguments Bundle; index, codeValue, prefType
     * and questionTitle are assigned straight to fields instead.
     */
    public static PinYinFragment newInstance(int index, String codeValue, String prefType, String pointId, String questionId,
                                             int questionType, String[] lessonIds, String userId, String moduleId,
                                             int sourceType, int addType, String musicTitle, String questionTitle) {
        PinYinFragment fragment = new PinYinFragment();
        Bundle args = new Bundle();
        args.putString(KEY_POINT_ID, pointId);
        args.putString(KEY_QUESTION_ID, questionId);
        args.putInt(KEY_TYPE, questionType);
        args.putStringArray(KEY_LESSON_IDS, lessonIds);
        args.putString(KEY_USER_ID, userId);
        args.putString(KEY_MODULE_ID, moduleId);
        args.putInt(KEY_SOURCE_TYPE, sourceType);
        args.putInt(KEY_ADD_TYPE, addType);
        args.putString(KEY_MUSIC_TITLE, musicTitle);
        fragment.checkpointIndex = index;
        fragment.prefKey = codeValue;
        fragment.prefType = prefType;
        fragment.questionTitle = questionTitle;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pin_yin;
    }

    @Override
    public void initViews(View rootView) {
        // Registered before the early return so that the unconditional unregister in onDestroyView
        // always has a matching registration.
        registerActionReceiver();
        UserEntity user = Utils.getApplicationUserEntity();
        // Without a title or a logged-in user, no view is wired and no data is loaded.
        if (TextUtils.isEmpty(questionTitle) || user == null) {
            return;
        }
        // Example: userId u, moduleId m, pointId p and questionId q give u_m_pq, so the auto-play
        // choice is kept per user and exercise.
        autoPlayKey = userId + "_" + moduleId + "_" + pointId + questionId;
        viewPager = rootView.findViewById(R.id.readerViewPager);
        playButton = rootView.findViewById(R.id.ll_play);
        countText.setOnClickListener(this);
        ImageView audioPlay = rootView.findViewById(R.id.iv_audio_play);
        recordButton = rootView.findViewById(R.id.record_tv);
        ImageView recordIcon = rootView.findViewById(R.id.record_iv);

        // The layout must give both images AnimationDrawable backgrounds, or these casts throw
        // ClassCastException.
        speakerAnimation = (AnimationDrawable) audioPlay.getBackground();
        recordAnimation = (AnimationDrawable) recordIcon.getBackground();

        replayIcon = rootView.findViewById(R.id.iv_audio_replay);
        autoPlayToggle = rootView.findViewById(R.id.auto_play_tv);
        autoPlayToggle.setOnClickListener(this);

        startRotateAnimation();

        replayButton = rootView.findViewById(R.id.word_s_sound_replay);
        TextView recordText = rootView.findViewById(R.id.word_s_sound_tv);
        RelativeLayout recordBg = rootView.findViewById(R.id.sentence_fill_child_fragment_record_bg);
        ImageView recordCircle = rootView.findViewById(R.id.sentence_fill_child_fragment_record);

        playButton.setOnClickListener(this);
        setupRecordTouch();
        replayButton.setOnClickListener(this);

        // Created before any data loads because every child fragment is handed this same
        // synthesizer.
        synthesizer = SyntheticAudio.createSynthesizer(getContext());

        // Shown now and dismissed by loadUserSubmits, or by a failed or empty word request.
        createLoadingDialog();

        buildSoundBuilder();

        Animation scaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.s_sound_anim);
        recordButton.setAnimation(scaleAnim);

        // In locked mode the checkpoint count is read from preferences using prefKey and a key
        // built as prefType_moduleId_userId_addType; otherwise totalCount stays 0 and hasNextItem
        // is true regardless.
        if (isLockedMode()) {
            totalCount = SharedPreferencesUtil.getInt(getContext(), prefKey, prefType + "_" + moduleId + "_" + userId + "_" + addType);
        }
        requestQuestionScore();

        // Swiping is enabled here only on the last locked checkpoint; setupPager later recomputes
        // it per page.
        viewPager.setSlide(!hasNextItem());
    }

    @Override
    public ViewGroup.LayoutParams getRemindLayoutParams() {
        return new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        pointId = getArguments().getString(KEY_POINT_ID);
        questionId = getArguments().getString(KEY_QUESTION_ID);
        questionType = getArguments().getInt(KEY_TYPE);
        lessonIds = getArguments().getStringArray(KEY_LESSON_IDS);
        userId = getArguments().getString(KEY_USER_ID);
        moduleId = getArguments().getString(KEY_MODULE_ID);
        sourceType = getArguments().getInt(KEY_SOURCE_TYPE);
        addType = getArguments().getInt(KEY_ADD_TYPE);
        musicTitle = getArguments().getString(KEY_MUSIC_TITLE);
    }

    @Override
    public void onClick(View view) {
        // Play button: ignored while recording is running; playCurrentSound chooses between
        // character-plus-pinyin and pinyin-plus-tone speech.
        if (view == playButton) {
            isReplayPlaying = false;
            if (!isPlaying) {
                if (!playCurrentSound()) {
                    L.t(getContext(), getString(R.string.eva_after_play), Gravity.CENTER);
                }
            }
        } else if (view == autoPlayToggle) {
            // Flips auto-play and stores it under autoPlayKey; setupPager reads it back with a
            // default of true.
            isAutoPlay = !isAutoPlay;
            SharedPreferencesUtil.setBoolean(getContext(), AUTO_PLAY_SP_KEY, autoPlayKey, isAutoPlay);
            L.t(getContext(), getString(isAutoPlay ? R.string.auto_play_enabled : R.string.auto_play_close));
            updateAutoPlayIcon();
        } else if (view == replayButton) {
            // Replay plays the learner's own recording; the path is built exactly as in
            // setupRecordTouch, so it finds the file written there.
            String path = getFullAudioPath(entities.get(currentIndex).pinYin);
            File file = new File(path);
            if (file.exists()) {
                isReplayPlaying = true;
                replayIcon.startAnimation(rotateAnimation);
                synthesizer.startUrlSpeaking(path, audioListener);
            } else {
                Toast.makeText(getContext(), getString(R.string.no_replay_file), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.next_class_tv) {
            sendNextOrLastBroadcast(1);
        } else if (view.getId() == R.id.tv_count) {
            // Position menu: choosing an entry jumps the pager there, and onPageSelected then
            // updates the counter and plays the sound.
            QuestionPositionPopMenu popup = new QuestionPositionPopMenu(getContext(), statusList);
            popup.initselectPosition(currentIndex);
            popup.setMenuCallBack(new QuestionPositionPopMenu.MenuCallBack() {
                @Override
                public void sureListener(int position) {
                    currentIndex = position;
                    viewPager.setCurrentItem(currentIndex);
                }
            });
            popup.showAsDropDown(countText);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (questionType == 0) {
            if (entities != null && entities.size() > 0) {
                updateScoreCard();
                scoreCardDialog.submitScore(true);
            }
            saveProgress();
        }
        getActivity().unregisterReceiver(actionReceiver);

        if (synthesizer != null) {
            synthesizer.stopSpeaking();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the last-page trigger when the user comes back from the score screen.
        canShowScoreCard = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving here as well keeps the current position when the fragment is stopped or
        // recreated.
        saveProgress();
    }

    private void updateScoreCard() {
        // Builds score-card rows from the current entities and replaces scoreCardDialog; callers
        // then call submitScore on the new dialog.
        List<ScoreCardEntity> scoreCardEntities = ScoreValueUtil.getInstance(getContext()).getScoreCardEntity(pointId, questionId, moduleId, entities, questionTitle);
        showScoreCard(scoreCardEntities);
    }

    private void prepareAutoReading() {
        Utils.getAutomaticReading(getContext());
    }

    private String getRecordDir() {
        // Recordings are kept in the app's external cache directory under SSound/.
        return getContext().getExternalCacheDir() + "/SSound/";
    }

    private String getFullAudioPath(String word) {
        return getRecordDir() + buildAudioPath(word);
    }

    private boolean isLockedMode() {
        // Locked mode needs both a lock addType and questionType 0; the pass mark, the checkpoint
        // count and the submission check all depend on it.
        return QuestionNewTypeUtil.isLock(addType) && questionType == 0;
    }

    private boolean hasNextItem() {
        // Example: with totalCount 5 in locked mode, checkpointIndex 3 gives true and 4 gives
        // false; outside locked mode the result is always true.
        return checkpointIndex < totalCount - 1 || !isLockedMode();
    }

    private boolean isQuestionSubmitted(int position) {
        // Asks ScoreValueUtil whether a submission for this item is already recorded, keyed by
        // moduleId + getRecordKey() + the item's tId.
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(submitList, moduleId + getRecordKey() + entities.get(position).tId,
                ScoreValueUtil.getInstance(getContext()).getModelScore(pointId + questionId, null), addType);
    }

    private void sendNextOrLastBroadcast(int type) {
        // changeModel is 0 in lock mode with a prefKey, 1 in lock mode without one, and 2
        // otherwise.
        int index = QuestionNewTypeUtil.isLock(addType) ? TextUtils.isEmpty(prefKey) ? 1 : 0 : 2;
        Intent intent = new Intent("com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS");
        intent.putExtra("changeModel", index);
        intent.putExtra("nextType", type);
        getContext().sendBroadcast(intent);
    }

    /**
     * Scans items in order. The first unanswered item stops the scan, except in lock mode where an
     * item already submitted on the server counts as passed. A submitted item with a positive
     * score counts as passed. Any other submitted item sets errorIndex (only while it is -1) and
     * errorCount (first failure in this scan), and outside a redo it also sets wrongIndex to the
     * last failure found.
     */
    private void checkAnswers() {
        boolean needSubmitALl = true;
        int totalIndex = 0;
        int submitCount = 0;
        int errorCount = -1;

        for (int i = 0; i < entities.size(); i++) {
            PinYinEntity entity = entities.get(i);
            if (!entity.isSubmit) {
                if (QuestionNewTypeUtil.isLock(addType) && isQuestionSubmitted(i)) {
                    submitCount++;
                    continue;
                }
                needSubmitALl = false;
                totalIndex = i;
                break;
            } else {
                if (!(entity.score > 0)) {
                    if (errorIndex == -1) {
                        errorIndex = i;
                    }
                    if (errorCount == -1) {
                        errorCount = i;
                    }
                    if (!isRedoing) {
                        wrongIndex = i;
                    }
                } else {
                    submitCount++;
                }
            }
        }
        L.d("错误索引=" + errorIndex);
        // During a redo, if failures remain ahead and this is not the last page, the next one is
        // reopened and the pager moves there; otherwise the redo state is cleared and the scan
        // reruns as a normal check.
        if (isRedoing) {
            if (wrongIndex != currentIndex && wrongIndex != -1 && currentIndex != entities.size() - 1) {
                int pos = findNextError(errorIndex);
                entities.get(pos).isSubmit = false;
                viewPager.setCurrentDelay(pos, () -> sendRedoBroadcast());
            } else {
                isRedoing = false;
                errorIndex = -1;
                wrongIndex = -1;
                checkAnswers();
            }
        } else {
            // needSubmitALl stays true only when the scan reached the end without meeting an
            // unanswered item.
            if (needSubmitALl) {
                maxRetry = 3;

                // 设锁模式要80分为通过，其余60通过
                int pass = QuestionNewTypeUtil.isLock(addType) ? 80 : 60;
                if (submitCount != 0 && (submitCount * 100) / entities.size() >= pass) {
                    // Code 0 is sent when nothing failed and code 2 when the mark is reached with
                    // failures; in the second case errorIndex then points at the first failure for
                    // a later redo.
                    if (errorCount == -1) {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getRecordKey());
                    } else {
                        errorIndex = errorCount;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getRecordKey());
                    }
                } else {
                    // Below the mark: after the first report, and when the current page is neither
                    // the last failure nor the last page, the pager moves to the next failed item
                    // instead of reporting again.
                    if (!isFirstPass && (currentIndex != wrongIndex && currentIndex != entities.size() - 1)) {
                        int pos = findNextError(errorIndex);
                        viewPager.setCurrentDelay(pos, () -> sendRedoBroadcast());
                    } else {
                        // Otherwise the result is reported with code 4 and errorIndex is reset to
                        // the first failure of this scan.
                        errorIndex = errorCount;
                        isFirstPass = false;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getRecordKey());
                    }
                }
            } else {
                // Not everything is answered yet: move to the first unanswered item without a redo
                // broadcast.
                viewPager.setCurrentDelay(totalIndex, null);
            }
        }
    }

    /**
     * Returns the first item after index that is unanswered or scored exactly 0, also storing it
     * in errorIndex; if none is found, index comes back unchanged. Example: with 5 items, index 2,
     * item 3 passed and item 4 unanswered, the result is 4.
     */
    private int findNextError(int index) {
        int pos = index;
        for (int i = index + 1; i < entities.size(); i++) {
            PinYinEntity entity = entities.get(i);
            if (!entity.isSubmit || entity.score == 0) {
                pos = i;
                errorIndex = pos;
                break;
            }
        }
        return pos;
    }

    private String getRecordKey() {
        // Key for score and checkpoint broadcasts; only the first lesson id is used, so lessonIds
        // must hold at least one entry.
        return pointId + questionId + lessonIds[0];
    }

    private void requestQuestionScore() {
        // Both outcomes continue to loadUserSubmits; on error score keeps its default of 0.
        OkhttpUtil.getQuestionScore(pointId + questionId, new InterfaceUtil.QuestionScoreListener() {
            @Override
            public void onSuccess(double value) {
                score = value;
                loadUserSubmits();
            }

            @Override
            public void onError(String error) {
                loadUserSubmits();
            }
        });
    }

    private void loadUserSubmits() {
        // Only questionType 0 needs the user's submissions; other types go straight to loading the
        // items.
        if (questionType == 0) {
            OkhttpUtil.getUserSubmitQuestion(moduleId, pointId + questionId, addType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    loadingDialog.dismiss();
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    TypeToken<RequestResult<UserSubmitGson>> typeToken = new TypeToken<RequestResult<UserSubmitGson>>() {
                    };
                    RequestResult<UserSubmitGson> result = new Gson().fromJson(response, typeToken.getType());
                    loadingDialog.dismiss();
                    // ret "0" means success and loading continues; "2000" triggers repeatLogin;
                    // anything else ends the chain with an error toast.
                    if ("0".equals(result.ret)) {
                        submitList = result.data.getList();
                        loadPinYinData();
                    } else if ("2000".equals(result.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            loadingDialog.dismiss();
            loadPinYinData();
        }
    }

    private void loadPinYinData() {
        // Saved progress wins: when stored JSON for this exercise parses, its items and position
        // are reused and nothing is rebuilt.
        String progress = SharedPreferencesUtil.getQuestionGroups(getContext(), pointId, questionId, moduleId, userId, questionType, sourceType, addType);
        pinYinData = GsonUtils.stringToBean(progress, PinYinUtil.class);

        if (pinYinData == null) {
            pinYinData = new PinYinUtil();
            // For the two titles matched here the items come from the word request; for any other
            // title QuestionGroupsDataHelper builds them from musicTitle alone.
            if (musicTitle.contains(getString(R.string.py_title1)) || musicTitle.contains(getString(R.string.py_title2))) {
                loadPinYinFromServer();
            } else {
                pinYinData.pinYinEntities = QuestionGroupsDataHelper.getPinYinEntity(musicTitle);
                initEntities();
            }
        } else {
            initEntities();
        }
    }

    private void loadPinYinFromServer() {
        GetNewWordHttps loader = new GetNewWordHttps();
        loader.setWordLisntener(new InterfaceUtils.WordLisntener() {
            @Override
            public void onFail(String code, String msg) {
                loadingDialog.dismiss();
                // Code "2000" is handled the same way as in loadUserSubmits.
                if ("2000".equals(code)) {
                    repeatLogin();
                } else {
                    L.t(getContext(), msg);
                }
            }

            @Override
            public void onSuccess(List<CourseWordUtil> data) {

                // A null word list only closes the dialog, so the pager is never set up.
                if (data != null) {
                    pinYinData.pinYinEntities = QuestionGroupsDataHelper.getPinYinEntity(data, moduleId, musicTitle);
                    initEntities();
                } else {
                    loadingDialog.dismiss();
                }
            }
        });
        loader.getWords(moduleId);
    }

    @SuppressLint("SetTextI18n")
    private void setupPager() {
        countText.setText((currentIndex + 1) + "/" + entities.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its own entity object plus the shared synthesizer, submission
                // list and score.
                return PinYinChildFragment.newInstance(pointId, questionId, questionType, lessonIds, userId, musicTitle,
                        moduleId, sourceType, entities.get(position), position, addType, synthesizer, questionTitle, submitList, score);
            }

            @Override
            public int getCount() {
                return entities.size();
            }

            // Left empty, so any adapter state handed back by the system is ignored and pages are
            // rebuilt from entities.
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {

            }
        });
        // Restores the page last stored by onPageSelected.
        currentIndex = pinYinData.position;
        isAutoPlay = SharedPreferencesUtil.getBoolean(getContext(), AUTO_PLAY_SP_KEY, autoPlayKey, true);
        updateAutoPlayIcon();

        buildStatusList();
        countPopup = new QuestionGroupsPositionBaseAdapter(getContext(), statusList, currentIndex);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Only an active drag sets isPageDragging; settling or idle clears it.
                isPageDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A drag on the last page with zero offset means the user is pushing past the end;
                // canShowScoreCard, cleared in the second branch, keeps the score screen from
                // opening on every scroll callback.
                if (isLastPage && isPageDragging && positionOffsetPixels == 0 && questionType == 0 && canShowScoreCard) {
                    // On the final locked checkpoint the answers are checked instead of opening
                    // the score screen.
                    if (isLockedMode() && !hasNextItem()) {
                        checkAnswers();
                    } else {
                        canShowScoreCard = false;
                        updateScoreCard();
                        scoreCardDialog.submitScore(true);
                        StartIntentConfig.startToSingleScoreActivity(getActivity(), moduleId, getRecordKey(), 0, addType);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Swiping is unlocked if the item was answered here or is already submitted on the
                // server.
                Utils.setViewPagerSlide(viewPager, addType, entities.get(currentIndex).isSubmit || isQuestionSubmitted(currentIndex), isRedoing);

                playCurrentSound();
                countText.setText((currentIndex + 1) + "/" + entities.size());
                // Stored in pinYinData so the next saveProgress keeps this position.
                pinYinData.position = position;

                countPopup.setSelectPosition(position);

                isLastPage = position == entities.size() - 1;
            }
        });

        prepareAutoReading();

        // Setting the pager to the page it already shows does not call onPageSelected, so its work
        // is done here; otherwise setCurrentItem triggers onPageSelected, which does it.
        if (currentIndex == 0 || viewPager.getCurrentItem() == currentIndex) {
            isLastPage = currentIndex == entities.size() - 1;
            Utils.setViewPagerSlide(viewPager, addType, entities.get(currentIndex).isSubmit, isRedoing);
            if (isAutoPlay) {
                playCurrentSound();
            }
        } else {
            viewPager.setCurrentItem(currentIndex);
        }

        // On the last locked checkpoint the answers are checked as soon as the pager is ready.
        if (!hasNextItem()) {
            checkAnswers();
        }
    }

    private void buildStatusList() {
        // Rebuilt from scratch from the current flags, with the same codes that actionReceiver
        // writes for isSure.
        statusList = new ArrayList<>();
        for (PinYinEntity entity : entities) {
            if (entity.isSubmit) {
                if (entity.score > 0) {
                    statusList.add(0);
                } else {
                    statusList.add(1);
                }
            } else {
                statusList.add(-1);
            }
        }
    }

    private void buildSoundBuilder() {
        // Each callback keeps isPlaying and the synthesizer's sound flag in step with the
        // recorder; results and errors are handed to the UI thread and dropped if the fragment has
        // lost its activity.
        soundBuilder = new STSoundBuild.Build(getContext())
                .initSkEgnManager()
                .setSoundLister(new STSoundBuild.STSoundLister() {

                    @Override
                    public void soundStart() {
                        isPlaying = true;
                        if (synthesizer != null) {
                            synthesizer.setSound(isPlaying);
                        }
                    }

                    @Override
                    public void soundEnd(final String result) {
                        isPlaying = false;
                        if (synthesizer != null) {
                            synthesizer.setSound(isPlaying);
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        // The result is tagged with the page that is current when it is delivered.
                        getActivity().runOnUiThread(() -> sendResultBroadcast(result));
                    }

                    @Override
                    public void soundError(final String error) {
                        isPlaying = false;
                        if (synthesizer != null) {
                            synthesizer.setSound(isPlaying);
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(() -> L.t(getContext(), error));
                    }

                })
                .build();
    }

    private String buildAudioPath(String word) {
        // Example: moduleId m1, word " ma ", pointId p, questionId q and addType 2 give
        // m1mapq2.mp3; trimming keeps the record and replay names equal.
        return moduleId + word.trim() + pointId + questionId + addType + ".mp3";
    }

    private boolean playCurrentSound() {
        // Uses the same title test as loadPinYinData; only chineseCharacter, originPinYin and tone
        // of the current item are read.
        if (musicTitle.contains(getString(R.string.py_title1)) || musicTitle.contains(getString(R.string.py_title2))) {
            // 汉字+拼音
            synthesizer.startSpeaking(entities.get(currentIndex).chineseCharacter, entities.get(currentIndex).originPinYin, audioListener);
        } else {
            // 拼音+声调
            synthesizer.startChinaSpeaking(entities.get(currentIndex).originPinYin, String.valueOf(entities.get(currentIndex).tone), audioListener);
        }

        return true;
    }

    private void setupRecordTouch() {
        // Recording lasts while the button is held: down starts it, and up or cancel stops it.
        recordButton.setOnTouchListener((v, event) -> {
            //判断手势按下
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Playback is stopped first so the prompt audio and the recording do not overlap.
                synthesizer.stopSpeaking();
                synthesizer.setSound(true);
                recordAnimation.start();
                speakerAnimation.stop();
                speakerAnimation.selectDrawable(0);
                String path = entities.get(currentIndex).pinYin.trim();
                String evaluate;
                // 单词word.eval.cn      sent.eval.cn  句子
                if (path.contains(" ")) {
                    evaluate = "sent.eval.cn";
                } else {
                    evaluate = "word.eval.cn";
                }
                // The recording is written to getRecordDir() + buildAudioPath(path), the same file
                // that the replay button looks for.
                soundBuilder.startPinYinSound(path, evaluate, getRecordDir(), buildAudioPath(path));
                sendEvaluateBroadcast();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                //手势抬起
                synthesizer.setSound(false);
                recordAnimation.stop();
                recordAnimation.selectDrawable(0);
                soundBuilder.stopSound();
            }
            // Returning true consumes the down event, so the later up and cancel events reach this
            // listener.
            return true;
        });
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.fragments.WordNewSSoundChildFragment.RESULT");
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.NOT_SAVE_QUESTION_DATA");
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_TO_RANK");
        getActivity().registerReceiver(actionReceiver, filter);
    }

    private void sendRedoBroadcast() {
        // Posted to the pager's queue, so currentIndex is read when the message runs, after the
        // page move; the context check drops the broadcast if the fragment was detached in the
        // meantime.
        viewPager.post(() -> {
            Intent intent = new Intent();
            intent.putExtra("position", currentIndex);
            intent.putExtra(KEY_POINT_ID, pointId);
            intent.putExtra(KEY_QUESTION_ID, questionId);
            intent.putExtra(KEY_TYPE, questionType);
            intent.setAction(ACTION_REDO);
            if (getContext() == null) {
                return;
            }
            getContext().sendBroadcast(intent);
        });
    }

    private void sendEvaluateBroadcast() {
        // Tells listeners that recording started on the current page.
        Intent intent = new Intent();
        intent.putExtra("position", currentIndex);
        intent.putExtra(KEY_POINT_ID, pointId);
        intent.putExtra(KEY_QUESTION_ID, questionId);
        intent.putExtra(KEY_TYPE, questionType);
        intent.setAction(ACTION_EVALUATE);
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intent);
    }

    private void sendResultBroadcast(String result) {
        Intent intent = new Intent();
        intent.putExtra("position", currentIndex);
        intent.putExtra(KEY_POINT_ID, pointId);
        intent.putExtra(KEY_QUESTION_ID, questionId);
        intent.putExtra(KEY_TYPE, questionType);
        intent.putExtra("result", result);
        intent.setAction(ACTION_RESULT);
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intent);
    }

    private void showScoreCard(List<ScoreCardEntity> scoreCardEntities) {
        // Any previous dialog is dismissed and dropped, so each call builds a fresh one from the
        // given rows.
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        if (scoreCardDialog == null) {
            String title = Utils.getQuestionName(pointId + questionId, questionTitle);
            scoreCardDialog = new ScoreCardDialog(getActivity(), title, scoreCardEntities, addType, sourceType);
        }
    }

    private void createLoadingDialog() {
        // Cannot be cancelled by back or an outside touch, so only the loading chain closes it.
        loadingDialog = new LoadingDialog
                .Builder(getActivity())
                .setMessage(getString(R.string.data_init))
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        loadingDialog.show();
    }

    private void updateAutoPlayIcon() {
        if (isAutoPlay) {
            autoPlayToggle.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(getContext(), R.drawable.toggle_on), null, null);
        } else {
            autoPlayToggle.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(getContext(), R.drawable.toggle_off), null, null);
        }
    }

    private void saveProgress() {
        // Only questionType 0 keeps progress; the whole pinYinData, items and position, is stored
        // as JSON and read back by loadPinYinData.
        if (questionType == 0 && shouldSaveProgress) {
            // 保存当前最新到本地
            SharedPreferencesUtil.setQuestionGroups(getContext(), pointId, questionId, moduleId, userId,
                    questionType, sourceType, GsonUtils.objectToString(pinYinData), addType);
        }
    }

    private void initEntities() {
        entities = pinYinData.pinYinEntities;
        // A missing or empty list clears pinYinData and shows an error, and the pager is never set
        // up.
        if (entities != null && entities.size() > 0) {
            setupPager();
        } else {
            pinYinData = null;
            L.t(getContext(), getString(R.string.data_error), Gravity.CENTER);
        }
    }
}
