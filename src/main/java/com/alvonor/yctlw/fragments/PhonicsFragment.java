/*
 * Hosts a pager of per-word pronunciation pages for one question group. It restores saved progress
 * from shared preferences or fetches the words by unitId, and writes the progress back when the
 * view is destroyed. Holding the record button runs a speech evaluation of the current word, and
 * results and playback events go out as broadcasts. A registered receiver handles play,
 * answer-confirmation and group-redo broadcasts. moveToNextQuestion then jumps to an unsubmitted
 * page, announces the next stage, or steps through wrong answers in redo mode, sharing
 * currentPosition, firstWrongIndex, pendingIndex and isRedo with the receiver and the page
 * listener.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ReciteWordUtil;
import com.alvonor.yctlw.utils.STSoundBuild;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.MessageDialog;

import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;

import java.util.List;

@SuppressLint("NonConstantResourceId")
public class PhonicsFragment extends BaseFragment {

    /**
     * Action names for broadcasts this fragment sends; each of these four carries the current page
     * as "position".
     */
    public static final String EVA_RESULT = "com.alvonor.yctlw.fragments.PhonicsFragment.EVA_RESULT";
    public static final String PLAY_WORD_START = "com.alvonor.yctlw.fragments.PhonicsFragment.PLAY_WORD_START";
    public static final String PLAY_WORD_END = "com.alvonor.yctlw.fragments.PhonicsFragment.PLAY_WORD_END";
    public static final String REDO = "com.yctlw.ycwy.fragments.PhonicsFragment.REDO";
    @BindView(R.id.record_iv)
    public ImageView recordAnimIv;
    @BindView(R.id.view_pager)
    public ViewPagerSlide viewPager;
    @BindView(R.id.record_tv)
    public ImageView recordTv;
    /**
     * Whole group state, including each word's submit and right flags and the selected page; it is
     * the object serialized back to preferences in onDestroyView.
     */
    public ReciteWordUtil reciteData;
    public String unitId;
    public int level;
    public int type;
    public int stage;
    public String parentId;
    public String questionId;
    public String courseId;
    /**
     * Same list as reciteData.getWordUtils(), assigned in setupPager and null until then; the redo
     * branch of the receiver checks for null before indexing it.
     */
    public List<WordUtil> wordList;
    public SyntheticAudio audioPlayer;
    public Unbinder unbinder;
    public int parentPosition;
    public int currentPosition;
    public boolean isRedo;
    public STSoundBuild speechEngine;
    /**
     * Only the first entry is used, as the suffix of the lesson key sent with NEXT_QUESTION.
     */
    public final String[] lIds = Utils.getLIds();
    /**
     * 接收播放单词、评测确认和重做的广播
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.fragments.PhonicsFragment.PLAY_WORD")) {
                speakCurrentWord();
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.PhonicsFragment.SURE_TYPE")) {
                // isRight defaults to false, so a broadcast without that extra is handled as a
                // failed attempt and shows the dialog.
                boolean isStudyPass = intent.getBooleanExtra("isRight", false);
                if (isStudyPass) {
                    moveToNextQuestion();
                } else {
                    // The dialog is built once and reused. Its cancel button is hidden and outside
                    // touches are ignored, so confirming it, which advances exactly as a pass
                    // would, is the only way out.
                    if (messageDialog == null) {
                        messageDialog = new MessageDialog(getActivity(), getString(R.string.tip), getString(R.string.confirm), Gravity.BOTTOM);
                        messageDialog.setTouchOutside(false);
                        messageDialog.setCancelVisibility(View.GONE);
                        messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onCancelClick(int id) {
                            }

                            @Override
                            public void onSureClick() {
                                moveToNextQuestion();
                            }
                        });
                    }
                    messageDialog.show();
                    messageDialog.initData("单词读音不准确");
                }
            } else if ("com.alvonor.yctlw.activitys.PhonicsActivity.GROUP_CHECKPOINT_REDO".equals(intent.getAction())) {
                String parentId = intent.getStringExtra("pId");
                String questionId = intent.getStringExtra("qId");
                // The redo applies only if it names this fragment's parent and question and a
                // wrong answer was already recorded; firstWrongIndex stays -1 until
                // moveToNextQuestion sets it, which fails the range check.
                if (parentId != null && questionId != null && wordList != null
                        && firstWrongIndex >= 0 && firstWrongIndex < wordList.size()
                        && parentId.equals(PhonicsFragment.this.parentId) && questionId.equals(PhonicsFragment.this.questionId)) {
                    //开启重做模式
                    isRedo = true;
                    //把第一道错题设为未提交
                    WordUtil firstWordUtil = wordList.get(firstWrongIndex);
                    firstWordUtil.setSubmit(false);
                    // setCurrentItem fires onPageSelected, which updates currentPosition before
                    // sendRedoBroadcast reads it; when the wrong page is already shown,
                    // currentPosition is already correct.
                    if (firstWrongIndex != currentPosition) {
                        viewPager.setCurrentItem(firstWrongIndex);
                    }
                    sendRedoBroadcast();
                }
            }
        }
    };
    public boolean firstVisible = true;
    /**
     * 非重做模式下记录最后一道答错题的位置
     */
    public int pendingIndex = -1;
    /**
     * Frame animation taken from the record image's background; it runs only while the record
     * button is held.
     */
    public AnimationDrawable recordAnimation;
    public MessageDialog messageDialog;
    /**
     * Index of the first submitted but wrong word, -1 when none is recorded; set in
     * moveToNextQuestion and advanced by findNextUnsubmitted during redo.
     */
    public int firstWrongIndex = -1;

    /**
     * The keys set here select which saved group onCreateView loads and onDestroyView saves.
     */
    public static PhonicsFragment newInstance(int parentPosition, String unitId, int level, int type, int stage, String parentId, String questionId, String courseId) {
        PhonicsFragment phonicsFragment = new PhonicsFragment();
        phonicsFragment.parentPosition = parentPosition;
        phonicsFragment.unitId = unitId;
        phonicsFragment.level = level;
        phonicsFragment.type = type;
        phonicsFragment.stage = stage;
        phonicsFragment.parentId = parentId;
        phonicsFragment.questionId = questionId;
        phonicsFragment.courseId = courseId;
        return phonicsFragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phonics_fragment, container, false);
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        registerActionReceiver();
        unbinder = ButterKnife.bind(this, view);
        audioPlayer = new SyntheticAudio(getContext());
        AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);

        //解析本地保存的数据
        String groupText = SharedPreferencesUtil.getQuestionGroups(getContext(), parentId, questionId, unitId, courseId, type, stage, level);
        // A null result, or one with no words, makes onCreateView fetch the words instead of
        // building the pager directly.
        reciteData = GsonUtils.stringToBean(groupText, ReciteWordUtil.class);
        //录音动画
        recordAnimation = (AnimationDrawable) recordAnimIv.getBackground();
        // Returning true consumes every event so the matching up or cancel also arrives here;
        // recording lasts only while the button is held.
        recordTv.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Stops any word playback before recording starts.
                audioPlayer.stopSpeaking();
                recordAnimation.start();
                //开始录音
                String trueWord = QuestionGroupsDataHelper.getPhonicsTrueWord(wordList.get(currentPosition).getWordName());
                //含空格按句子评测，否则按单词评测
                String coreType;
                // For example, a cleaned word "ice cream" contains a space and is scored as
                // "sent.eval", while "ice" is scored as "word.eval.pro".
                if (trueWord.contains(" "))
                    coreType = "sent.eval";
                else
                    coreType = "word.eval.pro";
                // The last argument is the phonogram with square brackets stripped, so "[aɪs]"
                // becomes "aɪs".
                speechEngine.startSound(
                        trueWord,
                        coreType,
                        null,
                        null,
                        wordList.get(currentPosition).getWordPhonogram().replaceAll("\\[", "").replaceAll("]", ""));
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                //结束录音
                speechEngine.stopSound();
                // selectDrawable(0) puts the animation back on its first frame so the idle button
                // does not stay on a mid-animation frame.
                recordAnimation.stop();
                recordAnimation.selectDrawable(0);
            }
            return true;
        });
        initBaseLoadingDialog();
        // The loading dialog stays up until setupPager or a failed load dismisses it.
        dialog.show();
        setupSound();
        // Saved data with at least one word is reused as it is; otherwise the group is fetched by
        // unitId.
        if (reciteData == null || reciteData.getWordUtils() == null || reciteData.getWordUtils().size() <= 0)
            loadData();
        else
            setupPager();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //清除
        unbinder.unbind();
        //解除广播
        getContext().unregisterReceiver(receiver);
        //保存
        String phonicsData = GsonUtils.objectToString(reciteData);
        SharedPreferencesUtil.setQuestionGroups(getContext(), parentId, questionId, unitId, courseId, type, stage, phonicsData, level);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // reciteData is still null before data loads, so an early visibility change sends nothing;
        // setupPager sends the word count itself once the pager is ready.
        if (isVisibleToUser && reciteData != null) {
            //可见时更新题信息
            sendWordNum();
        }
    }

    /**
     * nextType is 0 when every word was answered right and 1 when at least one was wrong.
     */
    private void sendNextQuestion(int nextType) {
        Intent intent = new Intent();
        intent.putExtra("nextType", nextType);
        intent.putExtra("lId", buildLessonKey());
        intent.setAction("com.alvonor.yctlw.fragments.PhonicsFragment.NEXT_QUESTION");
        getContext().sendBroadcast(intent);
    }

    /**
     * type 0 marks playback start; any other value marks its end.
     */
    private void sendPlayWordBroadcast(int type) {
        Intent intent = new Intent();
        if (type == 0) {
            intent.setAction(PLAY_WORD_START);
        } else {
            intent.setAction(PLAY_WORD_END);
        }
        intent.putExtra("position", currentPosition);
        getContext().sendBroadcast(intent);
    }

    private void sendEvaResult(String result) {
        Intent intent = new Intent();
        intent.setAction(EVA_RESULT);
        intent.putExtra("position", currentPosition);
        intent.putExtra("result", result);
        getContext().sendBroadcast(intent);
    }

    /**
     * moveToNextQuestion never sends this; onPageSelected and setupPager send 1 when the last page
     * is selected and 0 otherwise.
     */
    private void sendCanScroll(int canScroll) {
        Intent intent = new Intent();
        intent.setAction("CAN_SCROLL");
        intent.putExtra("type", canScroll);
        getContext().sendBroadcast(intent);
    }

    /**
     * The local currentPosition shadows the field: the local is where the scan below stops, while
     * this.currentPosition is the page on screen. The scan stops at the first unsubmitted word.
     * Each submitted wrong word on the way sets pendingPosition once, sets firstWrongIndex once if
     * it is unset, and, outside redo, leaves pendingIndex at the last wrong index seen.
     */
    private void moveToNextQuestion() {
        //选中的位置
        int currentPosition = 0;
        //第一道答错题的位置
        int pendingPosition = -1;
        //是否全部已提交
        boolean isSubmit = true;
        for (int i = 0; i < wordList.size(); i++) {
            WordUtil wordUtil = wordList.get(i);
            currentPosition = i;
            //先从单词中找到未提交的
            if (!wordUtil.isSubmit()) {
                isSubmit = false;
                break;
            }
            //已提交但答错
            if (!wordUtil.isRight()) {
                if (firstWrongIndex == -1) {
                    firstWrongIndex = i;
                }
                if (pendingPosition == -1) {
                    pendingPosition = i;
                }
                //非重做模式下，如果答错则记录位置
                if (!isRedo) {
                    this.pendingIndex = i;
                }
            }
        }
        //重做的情况下要区分是不是重做中最后一题
        if (isRedo) {
            //记录的错题就是当前题、没有错题或当前已是最后一题，则重做结束
            if ((this.pendingIndex == this.currentPosition && this.currentPosition != wordList.size() - 1) || this.pendingIndex == -1 || this.currentPosition == wordList.size() - 1) {
                //重做结束
                isRedo = false;
                // With isRedo now false, the recursive call cannot re-enter this branch, and
                // firstWrongIndex at -1 lets its scan record the first wrong word afresh.
                firstWrongIndex = -1;
                pendingIndex = -1;
                //回到正常流程
                moveToNextQuestion();
            } else {
                //定位到下一道未提交或答错的题
                firstWrongIndex = findNextUnsubmitted(firstWrongIndex);
                WordUtil firstWordUtil = wordList.get(firstWrongIndex);
                firstWordUtil.setSubmit(false);
                viewPager.setCurrentItem(firstWrongIndex);
                //通知重做
                sendRedoBroadcast();
            }
        } else {
            // Example: flags right, wrong, right with all submitted give isSubmit true and
            // pendingPosition 1, so nextType 1 is sent. With right, wrong, unsubmitted, the scan
            // stops at 2 and page 2 is shown.
            if (isSubmit) {
                if (pendingPosition == -1) {
                    //全部答对，进入下一环节
                    sendNextQuestion(0);
                } else {
                    //跳转到第一次做错的题
                    this.firstWrongIndex = pendingPosition;
                    // firstWrongIndex now points at the first wrong page, which a later
                    // GROUP_CHECKPOINT_REDO uses as its starting page.
                    sendNextQuestion(1);
                }
            } else {
                //跳到未提交的题
                viewPager.setCurrentItem(currentPosition);
            }
        }
    }

    private String buildLessonKey() {
        // Plain concatenation with no separator: parent "p1", question "q2" and first id "L" give
        // "p1q2L".
        return parentId + questionId + lIds[0];
    }


    private void loadData() {
        GetNewWordHttps worker = new GetNewWordHttps();
        worker.setWordLisntener(new InterfaceUtils.WordLisntener() {
            @Override
            public void onFail(String resultCode, String message) {
                // Result code "2000" goes to repeatLogin. Any other failure shows its
                // message.
                if ("2000".equals(resultCode)) {
                    repeatLogin();
                } else {
                    L.t(getContext(), message);
                }
                dialog.dismiss();
            }

            @Override
            public void onSuccess(List<CourseWordUtil> list) {
                // Words that arrive after the view was destroyed (and unbound) are dropped.
                if (viewPager == null) {
                    dialog.dismiss();
                    return;
                }
                // A null list keeps the previous reciteData, which the check below rejects if it
                // holds no words.
                if (list != null)
                    reciteData = QuestionGroupsDataHelper.getReciteWordUtil(list, unitId);
                if (reciteData == null || reciteData.getWordUtils() == null || reciteData.getWordUtils().size() <= 0) {
                    // Empty data goes through the same failure path with an empty code, so it
                    // shows the data-error message, and that path also dismisses the loading
                    // dialog.
                    onFail("", getString(R.string.data_error));
                    return;
                }
                setupPager();
            }
        });
        worker.getWords(unitId);
    }

    private void setupPager() {
        wordList = reciteData.getWordUtils();
        // Pages are created on demand from wordList, and each child page receives its own
        // WordUtil.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return wordList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return PhonicsChildFragment.newInstance(position, unitId, level, type, stage, parentId, questionId, wordList.get(position));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The selected page is stored in reciteData only when it changes, so it is saved
                // with the group and restored by setupPager.
                if (currentPosition != i) {
                    currentPosition = i;
                    reciteData.setPageSelect(i);
                }
                // 设置viewpager是否可以滑动
                boolean[] answerState = getAnswerState(wordList.get(i));
                // Whether swiping is allowed is decided from level, whether the selected word is
                // submitted, and redo mode; only the submit flag of answerState is passed.
                Utils.setViewPagerSlide(viewPager, level, answerState[0], isRedo);
                sendWordNum();
                if (i == wordList.size() - 1) {
                    sendCanScroll(1);
                } else {
                    sendCanScroll(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        //如果当前的位置不是第一个，就定位到当前位置
        currentPosition = reciteData.getPageSelect();
        if (currentPosition != 0) {
            viewPager.setCurrentItem(currentPosition);
        } else {
            boolean[] answerState = getAnswerState(wordList.get(currentPosition));
            Utils.setViewPagerSlide(viewPager, level, answerState[0], isRedo);
            sendWordNum();
            sendCanScroll(currentPosition == wordList.size() - 1 ? 1 : 0);
        }
        dialog.dismiss();
    }

    private void setupSound() {
        speechEngine = new STSoundBuild.Build(getContext())
                .initSkEgnManager()
                .setSoundLister(new STSoundBuild.STSoundLister() {
                    @Override
                    public void soundStart() {
                    }

                    @Override
                    public void soundEnd(String result) {
                        // Callbacks are posted to the UI thread through the activity and are
                        // dropped once the fragment has no activity.
                        if (getActivity() == null)
                            return;
                        getActivity().runOnUiThread(() -> sendEvaResult(result));
                    }

                    @Override
                    public void soundError(String error) {
                        if (getActivity() == null)
                            return;
                        getActivity().runOnUiThread(() -> L.t(getContext(), error));
                    }
                })
                .build();
    }

    /**
     * The spoken text and the phonogram both pass through getPhonicsTrueWord before synthesis. An
     * error is rebroadcast as a playback end, the same as completion.
     */
    private void speakCurrentWord() {

        audioPlayer.startSpeaking(
                QuestionGroupsDataHelper.getPhonicsTrueWord(wordList.get(currentPosition).getWordName()),
                QuestionGroupsDataHelper.getPhonicsTrueWord(wordList.get(currentPosition).getWordPhonogram()),
                new SyntheticAudioListener() {
                    @Override
                    public void onStart() {
                        //发送广播给子view
                        sendPlayWordBroadcast(0);
                    }

                    @Override
                    public void onCompleted(MediaPlayer mp) {
                        sendPlayWordBroadcast(1);
                    }

                    @Override
                    public void onError(String message) {
                        sendPlayWordBroadcast(1);
                    }
                }
        );

    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.fragments.PhonicsFragment.PLAY_WORD");
        intentFilter.addAction("com.alvonor.yctlw.fragments.PhonicsFragment.SURE_TYPE");
        intentFilter.addAction("com.alvonor.yctlw.activitys.PhonicsActivity.GROUP_CHECKPOINT_REDO");
        // On Android 13 and later the export flag is passed; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * pId and qId carry the same group identity this fragment checks on GROUP_CHECKPOINT_REDO.
     */
    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", currentPosition);
        intent.putExtra("pId", parentId);
        intent.putExtra("qId", questionId);
        intent.putExtra("type", type);
        intent.setAction(REDO);
        getContext().sendBroadcast(intent);
    }

    /**
     * Reports the selected page and the total word count, plus this fragment's own position among
     * its parent's pages.
     */
    private void sendWordNum() {
        Intent intent = new Intent();
        intent.setAction("com.alvonor.yctlw.activitys.PhonicsActivity.WORD_NUM");
        intent.putExtra("position", currentPosition);
        intent.putExtra("num", wordList.size());
        intent.putExtra("pPosition", parentPosition);
        getContext().sendBroadcast(intent);
    }

    /**
     * Returns the first index after current whose word is unsubmitted or wrong, also storing it in
     * firstWrongIndex. With none left it returns current unchanged: current 2 in a four-word list
     * whose index 3 is submitted and right returns 2.
     */
    private int findNextUnsubmitted(int current) {
        for (int c = current + 1; c < wordList.size(); c++) {
            WordUtil u = wordList.get(c);
            if (u.isSubmit() && u.isRight()) continue;
            return firstWrongIndex = c;
        }
        //如果后面都没有，则回到原点
        return current;
    }

    /**
     * Index 0 is the submit flag and index 1 the right flag; the callers here read only index 0.
     */
    private boolean[] getAnswerState(WordUtil wordUtil) {
        return new boolean[]{wordUtil.isSubmit(), wordUtil.isRight()};
    }
}
