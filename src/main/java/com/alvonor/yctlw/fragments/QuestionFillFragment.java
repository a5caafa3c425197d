/*
 * Runs one group of fill-in-the-blank listening questions. It loads the group's saved state from
 * shared preferences, or fetches the questions from the server, and shows each question as a child
 * fragment in a ViewPager while a side list mirrors each question's status. Child fragments and
 * the hosting activity reach it only through broadcasts, and it answers with submit, redo,
 * test-state and redo-all broadcasts keyed by pId+qId+addType+type. A shared MediaPlayer plays the
 * audio, and a handler polls its progress into a seek bar. Test mode switches every status read
 * and write to separate test fields, and checkpoint mode decides from the share of right answers
 * whether the next level may open.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.entity.FillEntity;
import com.alvonor.yctlw.entity.QuestionFillEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpQuestionUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.ScoreCardDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class QuestionFillFragment extends BaseFragment {
    /**
     * Actions of the broadcasts sent to the child fragments. Each one carries a "qType" extra
     * built from pId+qId+addType+type, so a receiver can tell which group it belongs to.
     */
    public static final String SUBMIT = "com.alvonor.yctlw.fragments.QuestionFillFragment.SUBMIT";
    public static final String REDO = "com.alvonor.yctlw.fragments.QuestionFillFragment.REDO";
    public static final String TEST_STATE = "com.alvonor.yctlw.fragments.QuestionFillFragment.TEST_STATE";
    public static final String REDO_ALL = "com.alvonor.yctlw.fragments.QuestionFillFragment.REDO_ALL";
    ListView listView;
    Button errorQuestionBt;
    TextView classIdTv;
    ViewPagerSlide viewPager;
    Button musicPlayStateBt;
    SeekBar musicSeekBar;
    TextView musicStartTimeTv;
    TextView musicEndTimeTv;
    Button submitBt;
    Button openTestBt;
    Button redoBt;
    Button playBt;
    TextView sendErrorTv;
    TextView fillTestTimeTv;
    Unbinder unbinder;
    private String questionType;

    private MediaPlayer mediaPlayer;
    private String musicTitle;
    private QuestionGroupsPositionBaseAdapter positionBaseAdapter;
    /**
     * Taken from fillEntity in initFragment. Redo and grading change these items in place, and
     * saveData then serialises fillEntity.
     */
    private List<QuestionFillEntity> fillEntities;
    private Animation rotate;
    /**
     * Status of each question, indexed like fillEntities: 0 means answered right, 1 means answered
     * wrong, and -1 means not submitted. It feeds the colours of the side list.
     */
    private List<Integer> positions;
    /**
     * Index of the page now shown. onPageSelected updates it, and setPosition copies it into
     * fillEntity as either the normal or the test position.
     */
    private int pagerPosition;
    private ScoreCardDialog scoreCardDialog;
    private String mId;
    private FillEntity fillEntity;
    private String uId;
    private String pId;
    private String qId;
    private int type;
    private int sType;
    private String[] lIds;
    private boolean isTest;
    /**
     * Set when the activity asks for a checkpoint redo. While it is true, checkDataSubmit walks
     * the pager from one wrong question to the next instead of judging the whole group, and that
     * method clears it when the walk ends.
     */
    private boolean isInitiative;
    /**
     * startDownTimer counts 10 seconds before the audio starts in test mode. endDownTimer counts
     * 20 seconds of answering and then grades the group.
     */
    private CountDownTimer startDownTimer;
    private CountDownTimer endDownTimer;
    private int parentPosition;
    private String SP_KEY;
    private String KEY;
    private int addType;
    private String nId;
    private int checkpointNum;
    /**
     * Records of answers the server already holds for this group. They are fetched only in normal
     * mode (type 0), and isSubmitQuestion consults them.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;
    private OkhttpQuestionUtil okhttpQuestionUtil;
    private String enUrl;
    /**
     * Only message 1 is handled. While the player is playing, the message moves the seek bar and
     * the elapsed-time text, then posts itself again after 500 ms. Once playback stops, the
     * message is not posted again, so the loop ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer == null) {
                    return;
                }
                // Drops any other pending message 1 so that repeated sends, for example from
                // several playMusic calls, still leave only one polling loop.
                removeMessages(1);
                if (mediaPlayer.isPlaying()) {
                    musicSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    musicStartTimeTv.setText(Utils.playTime(mediaPlayer.getCurrentPosition(), 1));
                    sendEmptyMessageDelayed(1, 500);
                }
            }
        }
    };
    /**
     * Handles four actions. Redo and music completion come from the activity and are matched on
     * pId and qId. Question state comes from a child fragment and is matched on the qType key.
     * Stop music pauses playback.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(QuestionFillFragment.this.pId) && QuestionFillFragment.this.qId.equals(qId)) {
                    // 保存入的是否是主动点击的重做按钮
                    isInitiative = true;
                    // Mode 1 resets only the questions not answered right. initPositions then
                    // rebuilds the status list from the cleared flags.
                    redoQuestion(1);
                    initPositions();
                    // 重新学习情况下需要保存，需要先于激活广播调用
                    saveData();
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), QuestionFillFragment.this.pId + QuestionFillFragment.this.qId, type);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(QuestionFillFragment.this.pId) && QuestionFillFragment.this.qId.equals(qId)) {
                    // Playback finished, so the player is rewound to the start and the button text
                    // is switched back to "play".
                    mediaPlayer.seekTo(0);
                    initPlayText();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.QuestionFillChildFragment.QUESTION_STATE")) {
                // 判断是否是当前题组的广播
                if (intent.getStringExtra("qType").equals(pId + qId + addType + type)) {
                    boolean isSubmit = intent.getBooleanExtra("submit", false);
                    boolean isRight = intent.getBooleanExtra("right", false);
                    if (isSubmit) {
                        if (isRight) {
                            // The state is written at pagerPosition, so the reported question is
                            // taken to be the page now shown.
                            positions.set(pagerPosition, 0);
                        } else {
                            positions.set(pagerPosition, 1);
                        }
                        // The checkpoint progress is checked again only after a submit. Clearing
                        // an answer just marks the question as not submitted.
                        checkDataSubmit();
                    } else {
                        positions.set(pagerPosition, -1);
                    }
                    positionBaseAdapter.setPositions(positions);
                    saveData();
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), QuestionFillFragment.this.pId + QuestionFillFragment.this.qId, type);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.QuestionFillChildFragment.STOP_MUSIC")) {
                pauseMusic();
            }
        }
    };

    /**
     * 闯关用到的参数
     */
    private boolean isErrorTip = true;  //  是否还未提示过错题
    private int errorEndPosition = -1;    // 标记一次错题的结束下标,用于纠错后的错题查询
    private int errorStartPosition = -1;  //  标记一次错题的开始下标.
    private int errorCountNum = 3;

    /**
     * Copies every argument straight into fields. The MediaPlayer is shared with the caller, and
     * onCreateView reads its duration at once, so it must not be null.
     */
    public static QuestionFillFragment newInstance(int parentPosition, String SP_KEY, String KEY, MediaPlayer mediaPlayer,
                                                   String musicTitle, String mId, int type, String uId, String pId, String qId, String[] lIds, int sType, int addType, String enUrl, String nId) {
        QuestionFillFragment fragment = new QuestionFillFragment();
        fragment.mediaPlayer = mediaPlayer;
        fragment.musicTitle = musicTitle;
        fragment.mId = mId;
        fragment.type = type;
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.addType = addType;
        fragment.enUrl = enUrl;
        fragment.parentPosition = parentPosition;
        fragment.SP_KEY = SP_KEY;
        fragment.KEY = KEY;
        fragment.nId = nId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered before the views exist, so broadcasts can arrive before the
        // questions are loaded.
        View view = inflater.inflate(R.layout.question_fill_fragment, container, false);
        registerMyReceiver();
        initBaseLoadingDialog();
        unbinder = ButterKnife.bind(this, view);
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        // 初始化MediaPlayer的信息
        musicSeekBar.setMax(mediaPlayer.getDuration());
        musicEndTimeTv.setText(Utils.playTime(mediaPlayer.getDuration(), 1));
        classIdTv.setText(mId);
        // Passes the checkpoint flag (addType 3 or 4 in normal mode) to the pager.
        viewPager.setSlide(isCheckpoint());
        // 设置滑动seekBar改变MediaPlayer
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // 点击listView选择子题
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (position == pagerPosition) {
                return;
            }
            // Any other addType allows every jump. With addType 3, a jump is allowed when the
            // target question is submitted, when the question before it is submitted, or when the
            // server holds an answer for the target. For example, if question 2 is unsubmitted but
            // question 1 is submitted, tapping 2 works; if both are unsubmitted and the server has
            // no record, the tap is ignored.
            if (addType != 3 || initSubmitAndRight(fillEntities.get(position))[0]
                    || !initSubmitAndRight(fillEntities.get(position))[0] && position != 0 && initSubmitAndRight(fillEntities.get(position - 1))[0]
                    || isSubmitQuestion(position)) {
                viewPager.setCurrentItem(position);
            }
        });
        // The question type sent to OkhttpQuestionUtil depends only on the pId+qId pair: "1" for
        // "0302" and "13" for every other pair.
        if ("0302".equals(pId + qId)) {
            questionType = "1";
        } else {
            questionType = "13";
        }
        //服务器上获取闯关数据
        getUserSubmitQuestion();
        return view;
    }

    /**
     * In normal mode, initData waits until the server's submit records arrive. Ret "0" stores
     * them, "2000" triggers a new login, and any other value only shows an error, so initData
     * never runs in those cases. Error mode (type 1) skips the request.
     */
    private void getUserSubmitQuestion() {
        if (type == 0 ) {
            //非错题获取服务器数据
            OkhttpUtil.getUserSubmitQuestion(mId, pId + qId, addType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    dialog.dismiss();
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String string, int i) {
                    Gson gson = new Gson();
                    RequestResult<UserSubmitGson> requestResult = gson.fromJson(string, new TypeToken<RequestResult<UserSubmitGson>>() {
                    }.getType());
                    dialog.dismiss();
                    if ("0".equals(requestResult.ret)) {
                        userSubmitList = requestResult.data.getList();
                        initData();
                    } else if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            initData();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves progress before anything is released. cancelTime writes to fillTestTimeTv, so it
        // has to run before unbind.
        saveData();
        getActivity().unregisterReceiver(myReceiver);
        cancelTime();
        unbinder.unbind();
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Stored JSON that lacks "testPosition" is treated as missing, which makes the questions
     * download again. A JSON string that fails to parse into a FillEntity also leads to a
     * download.
     */
    private void initData() {
        // 找到保存的信息
        String jsonString = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType);
        if (!TextUtils.isEmpty(jsonString) && !jsonString.contains("testPosition")) {
            jsonString = "";
        }
        if (!TextUtils.isEmpty(jsonString)) {
            fillEntity = GsonUtils.stringToBean(jsonString, FillEntity.class);
        }
        if (fillEntity == null) {
            // 没有保存的信息就拿数据，拿到就初始化
            getFillQuestionData();
        } else {
            initFragment();
        }
    }

    private void getFillQuestionData() {
        dialog.show();
        // The helper and its listener are built on the first call only. Later calls reuse them and
        // just post the request again.
        if (okhttpQuestionUtil == null) {
            okhttpQuestionUtil = new OkhttpQuestionUtil(mId, questionType);
            okhttpQuestionUtil.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {
                @Override
                public void onSuccess(List<QuestionUtils> questionUtils, String message) {
                    dialog.dismiss();
                    // A null list closes the dialog and leaves the pager empty.
                    if (questionUtils != null) {
                        List<QuestionFillEntity> fillEntities = new ArrayList<>();
                        for (QuestionUtils questionUtils1 : questionUtils) {
                            fillEntities.add(SentenceDataHelperUtil.getQuestionFillEntity(questionUtils1));
                        }
                        fillEntity = new FillEntity();
                        fillEntity.setFillEntities(fillEntities);
                        initFragment();
                    }
                }

                @Override
                public void onError(String message) {
                    if (dialog != null)
                        dialog.dismiss();
                    // The error message "200" triggers a new login. Every other message shows a
                    // generic error.
                    if ("200".equals(message)) {
                        repeatLogin();
                    } else {
                        L.t(getContext(), getActivity().getResources().getString(R.string.error));
                    }
                }
            });
        }
        okhttpQuestionUtil.postOkhttpQuestion();
    }

    /**
     * Wires the pager and side list to the loaded entity. This must run after fillEntity is set,
     * by either the stored copy or the download.
     */
    private void initFragment() {
        fillEntities = fillEntity.getFillEntities();
        // 初始化ViewPager的Fragment和监听事件
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its own child fragment, built with the question at that index and
                // the same group keys that this fragment uses for broadcasts.
                return QuestionFillChildFragment.newInstance(position, fillEntities.get(position), musicTitle, mId,
                        type, pId, qId, lIds, sType, addType, uId, nId);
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
                // 获取当前点击的position,viewPager发生变化才保存
                pagerPosition = position;
                // 控制ViewPager是否能够滑动
                Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(fillEntities.get(pagerPosition))[0] || isSubmitQuestion(pagerPosition)
                        , isInitiative);

                positionBaseAdapter.setSelectPosition(pagerPosition);
                setPosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 初始化顶部按钮的背景
        initModelBg();
        pagerPosition = getPosition();
        // 初始化ListView的颜色
        positionBaseAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), positions, pagerPosition);
        listView.setAdapter(positionBaseAdapter);
        initPositions();
        // When the saved page is 0, or the pager is already there, setCurrentItem would not
        // trigger onPageSelected. In that case the swipe rule is applied here instead.
        if (pagerPosition != 0 && viewPager.getCurrentItem() != pagerPosition) {
            viewPager.setCurrentItem(pagerPosition);
        } else {
            // 控制ViewPager是否能够滑动
            Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(fillEntities.get(pagerPosition))[0] || isSubmitQuestion(pagerPosition)
                    , isInitiative);
        }
        // Starts the audio from the beginning unless the player is already playing, in which case
        // playMusic pauses it.
        playMusic(0, 0);
        if (isCheckpoint()) {
            checkDataSubmit();
        }
    }

    /**
     * Toggles playback. A playing player is paused. Otherwise id 0 rewinds to the start, and any
     * other id seeks to progress before starting and kicking off the seek-bar loop. The button
     * text is refreshed in both cases.
     */
    private void playMusic(int id, int progress) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pauseMusic();
            } else {
                if (id == 0) {
                    mediaPlayer.seekTo(0);
                } else {
                    mediaPlayer.seekTo(progress);
                }
                mediaPlayer.start();
                handler.sendEmptyMessage(1);
            }
            initPlayText();
        }
    }

    /**
     * Shows "pause" while audio plays and "play" otherwise, on both the text button and the icon
     * button.
     */
    private void initPlayText() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            musicPlayStateBt.setText("暂停");
            playBt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.child_en_stop));
        } else {
            musicPlayStateBt.setText("播放");
            playBt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.child_en_play));
        }
    }

    private void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Test mode highlights the test button and shows the countdown text. Normal mode greys out the
     * button and hides the text.
     */
    private void initModelBg() {
        if (isTest) {
            openTestBt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.test_lv));
            fillTestTimeTv.setVisibility(View.VISIBLE);
        } else {
            fillTestTimeTv.setVisibility(View.GONE);
            openTestBt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.test_hui));
        }
    }

    /**
     * Test mode keeps its own page index, so switching modes returns to the last page used in that
     * mode.
     */
    private int getPosition() {
        return isTest ? fillEntity.getTestPosition() : fillEntity.getPosition();
    }

    private void setPosition() {
        if (isTest) {
            fillEntity.setTestPosition(pagerPosition);
        } else {
            fillEntity.setPosition(pagerPosition);
        }
    }

    /**
     * For example, questions that are right, wrong and unanswered give the list [0, 1, -1].
     * Calling this before positionBaseAdapter exists would fail.
     */
    private void initPositions() {
        positions = new ArrayList<>();
        for (QuestionFillEntity fillEntity : fillEntities) {
            boolean isSubmit = initSubmitAndRight(fillEntity)[0];
            boolean isRight = initSubmitAndRight(fillEntity)[1];
            if (isSubmit) {
                if (isRight) {
                    // 回答对了
                    positions.add(0);
                } else {
                    positions.add(1);
                }
            } else {
                positions.add(-1);
            }
        }
        positionBaseAdapter.setPositions(positions);
    }

    /**
     * Returns {submitted, right}, read from the test fields in test mode and from the normal
     * fields otherwise.
     */
    private boolean[] initSubmitAndRight(QuestionFillEntity fillEntity) {
        boolean[] data = new boolean[2];
        if (isTest) {
            data[0] = fillEntity.isTestSubmit();
            data[1] = fillEntity.isTestRight();
        } else {
            data[0] = fillEntity.isSubmit();
            data[1] = fillEntity.getIsRight();
        }
        return data;
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION");
        filter.addAction("com.alvonor.yctlw.fragments.QuestionFillChildFragment.QUESTION_STATE");
        filter.addAction("com.alvonor.yctlw.fragments.QuestionFillChildFragment.STOP_MUSIC");
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * Clicks are ignored until the questions have loaded.
     */
    public void onViewClicked(View view) {
        if (fillEntities == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.error_question_bt:
                if (type == 1) {
                    L.t(getContext(), "您已经处于错题模式了");
                    return;
                }
                if (isCheckpoint()) {
                    L.t(getContext(), "闯关模式不支持进入错题");
                    return;
                }
                if (isTest) {
                    L.t(getContext(), "考试模式不支持进入错题");
                    return;
                }
                // Reads the error-mode store (type 1) for this group. The error view opens only
                // when that store holds at least one question.
                FillEntity fillEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(), pId
                        , qId, mId, uId, 1, sType, addType), FillEntity.class);
                if (fillEntity != null && fillEntity.getFillEntities().size() > 0) {
                    SendBroadcastUtil.sendToErrorQuestionBroadcast(getContext(), pId, qId, Utils.getQuestionName(String.valueOf(pId + qId), "0"));
                } else {
                    L.t(getContext(), "还没有错题");
                }
                break;
            case R.id.fill_mark_bt:
                if (type == 0) {
                    if (fillEntities != null) {
                        // 显示评分卡
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        initScoreCardEntity();
                        scoreCardDialog.show();
                    } else {
                        L.t(getContext(), "没有数据");
                    }
                } else {
                    L.t(getContext(), "错题模式无法评分");
                }
                break;
            case R.id.music_play_state_bt:
            case R.id.play_bt:
                if (isTest) {
                    L.t(getContext(), "考试模式中不能操作音频", Gravity.CENTER);
                    return;
                }
                // Resumes from the current position, or pauses if the audio is already playing.
                playMusic(1, mediaPlayer.getCurrentPosition());
                break;
            case R.id.open_test_bt:
                if (isCheckpoint()) {
                    L.t(getContext(), "闯关模式不支持开启考试模式");
                    return;
                }
                if (type == 1) {
                    L.t(getContext(), "错题功能不支持开启考试模式");
                    return;
                }
                if (addType == 5) {
                    L.t(getContext(), "智能模式不支持切换模式");
                    return;
                }
                // Entering test mode clears every test answer through redoQuestion(0). Leaving
                // test mode only sends redo-all, so the children redraw from the normal fields.
                // startTestTimeDown then either starts the 10-second countdown or cancels both
                // timers.
                isTest = !isTest;
                sendTestBroadcast();
                if (isTest) {
                    redoQuestion(0);
                } else {
                    sendRedoAllBroadcast();
                }
                if (isTest) {
                    L.t(getContext(), "进入考试模式", Gravity.CENTER);
                } else {
                    L.t(getContext(), "退出考试模式", Gravity.CENTER);
                }
                initModelBg();
                startTestTimeDown();
                break;
            case R.id.redo_bt:
                sendSubmitOrRedoBroadcast(REDO);
                break;
            case R.id.submit_bt:
                sendSubmitOrRedoBroadcast(SUBMIT);
                break;
            default:
                break;
        }
    }

    /**
     * The store is updated first, and then the score entries are built from the in-memory
     * fillEntity.
     */
    private void initScoreCardEntity() {
        saveData();
        List<ScoreCardEntity> scoreCardEntities = ScoreValueUtil.getInstance(getContext()).getScoreCardEntity(pId, qId
                , mId, fillEntity, nId);
        initScoreCardDialog(scoreCardEntities);
    }

    /**
     * Any earlier dialog is closed and dropped, so each score card is built from fresh entries.
     * The null check that follows is therefore always true.
     */
    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntities) {
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        if (scoreCardDialog == null) {
            scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(String.valueOf(pId + qId), nId)
                    , scoreCardEntities, addType, sType);
        }
    }

    /**
     * Only normal mode writes back. Changes made in error mode (type 1) are never stored by this
     * method.
     */
    private void saveData() {
        // 保存fillEntity
        if (type == 0 && fillEntity != null) {
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType,
                    GsonUtils.objectToString(fillEntity), addType);
        }
    }

    // 0:考试模式   1:重学
    private void redoQuestion(int i) {
        // Mode 0 (test) resets every question and blanks every answer. Mode 1 resets only
        // questions not marked right and blanks only the answers that fail checkAnswer. For
        // example, with questions right, wrong and wrong, mode 1 resets questions 1 and 2, and
        // minPosition becomes 1.
        int minPosition = -1;
        for (int position = 0; position < fillEntities.size(); position++) {
            QuestionFillEntity fillEntity = fillEntities.get(position);
            boolean isAdd = i == 0 || !(isTest ? fillEntity.isTestRight() : fillEntity.getIsRight());
            if (isAdd) {
                if (minPosition == -1) {
                    minPosition = position;
                }
                List<String> answers;
                if (isTest) {
                    fillEntity.setTestRight(false);
                    fillEntity.setTestScore(0);
                    fillEntity.setTestSubmit(false);
                    answers = fillEntity.getMyTestAnswers();
                } else {
                    fillEntity.setIsRight(false);
                    fillEntity.setSubmit(false);
                    fillEntity.setScore(0);
                    answers = fillEntity.getMyAnswers();
                }
                // The selected blank becomes the first cleared index, or -1 when every answer
                // still matches.
                int minNum = -1;
                for (int index = 0; index < answers.size(); index++) {
                    List<String> answer = fillEntity.getAnswer().get(index);
                    boolean isCheckAnswer = checkAnswer(answer, answers.get(index).trim());
                    if (!isCheckAnswer || i == 0) {
                        answers.set(index, "");
                        if (minNum == -1) {
                            minNum = index;
                        }
                    }
                }
                if (isTest) {
                    fillEntity.setTestSelectPosition(minNum);
                } else {
                    fillEntity.setSelecePosition(minNum);
                }
            }
        }
        // Here fillEntity is the field again, because the loop's local variable with the same name
        // has gone out of scope. The first reset question becomes the stored page, and the pager
        // moves there.
        if (minPosition != -1) {
            if (isTest) {
                fillEntity.setTestPosition(minPosition);
            } else {
                fillEntity.setPosition(minPosition);
            }
            if (minPosition != pagerPosition) {
                viewPager.setCurrentItem(minPosition);
            } else {
                // The pager is already on that page, so no page change will re-apply the swipe
                // rule. It is applied here instead.
                Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(fillEntities.get(pagerPosition))[0], isInitiative);
            }
        }
        // 调用FillChildFragment处理重做
        viewPager.post(() -> {
            QuestionFillFragment.this.sendRedoAllBroadcast();
        });
    }

    /**
     * Only the part of the user's answer before the first "/" is compared, and it must equal one
     * of the accepted answers exactly, with no case folding. For example, "apple/pear" is checked
     * as "apple". An empty list of accepted answers gives false.
     */
    private boolean checkAnswer(List<String> answer, String myAnswer) {
        for (String a : answer) {
            if (myAnswer.contains("/")) {
                myAnswer = myAnswer.split("/")[0];
            }
            if (myAnswer.equals(a)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为闯关模式
     */
    private boolean isCheckpoint() {
        // Error mode (type 1) is never a checkpoint, even with addType 3 or 4.
        return (addType == 3 || addType == 4) && type == 0;
    }

    /**
     * 获取当前pId+qId的正确次数，是否可以跳转到下一题
     */
    private void checkDataSubmit() {
        // 答对的题目数（含服务器上已提交的题）
        int rightNum = 0;
        // isNextNum holds the first wrong index found in this pass and stays -1 when no submitted
        // question is wrong.
        int isNextNum = -1;
        int position = 0;
        boolean isAllSubmit = true;
        for (int i = 0; i < fillEntities.size(); i++) {
            boolean isSubmit = initSubmitAndRight(fillEntities.get(i))[0];
            boolean isRight = initSubmitAndRight(fillEntities.get(i))[1];
            if (!isSubmit) {
                // With addType 3, a question that is unsubmitted locally but answered on the
                // server counts as right, and the scan goes on. Any other unsubmitted question
                // stops the scan, and its index becomes the jump target.
                if (addType == 3 && isSubmitQuestion(i)) {
                    rightNum += 1;
                    continue;
                }
                position = i;
                isAllSubmit = false;
                break;
            }
            if (!isRight) {
                // 回答错了，使用错误的下标，参与排除下一题提示,这里只找第一个
                if (errorStartPosition == -1) {
                    errorStartPosition = i;
                }
                if (isNextNum == -1) {
                    isNextNum = i;
                }
                // Outside a redo walk, this keeps the last wrong index seen. It marks where a
                // later walk ends.
                if (!isInitiative) {
                    errorEndPosition = i;
                }
            } else {
                rightNum += 1;
            }
        }
        // 如果是重做做完当前题目,继续跳下一题
        if (isInitiative) {
            // During a redo walk, the pager moves to the next wrong question after
            // errorStartPosition. This happens unless the current page is the last wrong question
            // or the last page. Otherwise the walk ends, its markers reset, and the group is
            // judged again with isInitiative cleared.
            if (errorEndPosition != pagerPosition && errorEndPosition != -1 && pagerPosition != fillEntities.size() - 1) {
                //  跳到下一道错题.
                int position1 = getNextErrorPosition(errorStartPosition);
                viewPager.setCurrentItem(position1);
            } else {
                // 闯关在下一次错题结束的时候退出重做
                isInitiative = false;
                // 一次测试完成，重置数据
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            }
        } else if (isAllSubmit) {
            // 判断当前跳题状态.
            if (rightNum == 0 || rightNum * 100 / fillEntities.size() < 80) {
                // A repeat failure moves the pager on to the next wrong question instead of
                // sending the result again. This does not happen when the pager is already on the
                // last wrong question or the last page.
                if (!isErrorTip && pagerPosition != errorEndPosition && pagerPosition != fillEntities.size() - 1) {
                    //  跳到下一道错题.
                    int position1 = getNextErrorPosition(errorStartPosition);
                    viewPager.setCurrentItem(position1);
                    return;
                }
                // 保存到错误的第一下标用于再做
                errorStartPosition = isNextNum;
                isErrorTip = false;
                // The first failure records the first wrong index for the next walk and sends
                // checkpoint result 4 for this level.
                SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
            } else {
                // 闯关允许做下一目
                if (isNextNum == -1) {
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                } else {
                    // 保存到错误的第一下标用于再做
                    errorStartPosition = isNextNum;
                    SendBroadcastUtil.sendOpenCheckpointNextBroadcast(getContext());
                    // 判断下一题是否允许跳转
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                }
            }
        } else {
            // 跳到第一道未提交的题.
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * 获取下个错题下标
     *
     * @param position 当前题目下标
     */
    private int getNextErrorPosition(int position) {
        // 从下一题开始查找
        position += 1;
        for (int i = position; i < fillEntities.size(); i++) {
            boolean isSubmit = initSubmitAndRight(fillEntities.get(i))[0];
            boolean isRight = initSubmitAndRight(fillEntities.get(i))[1];
            if (isSubmit && !isRight) {
                errorStartPosition = i;
                // 获得下一道错题的位置
                return i;
            }
        }
        return position - 1;
    }

    private String getLIdType() {
        // Uses only the first level id, so lIds must hold at least one element.
        return pId + qId + lIds[0];
    }

    private void startTestTimeDown() {
        if (isTest) {
            if (startDownTimer == null) {
                // Built once and restarted each time test mode is entered. For example, a tick at
                // 9400 ms left shows 9400/1000 + 1 = 10 seconds.
                startDownTimer = new CountDownTimer(10000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        fillTestTimeTv.setText(String.valueOf("将在" + (millisUntilFinished / 1000 + 1) + "秒后开始播放音频"));
                    }

                    @Override
                    public void onFinish() {
                        fillTestTimeTv.setText("根据音频,开始填写答案");
                        // Starts the audio from the start if the player is idle. If it is already
                        // playing, playMusic pauses it instead.
                        playMusic(0, 0);
                    }
                };
            }
            startDownTimer.start();
        } else {
            cancelTime();
        }
    }

    private void startEndTimeDown() {
        if (isTest) {
            if (endDownTimer == null) {
                endDownTimer = new CountDownTimer(20000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        fillTestTimeTv.setText(String.valueOf("将在" + (millisUntilFinished / 1000 + 1) + "秒后结束答题"));
                    }

                    @Override
                    public void onFinish() {
                        // When answering time runs out, every other question is graded locally,
                        // the statuses are rebuilt, and SUBMIT is sent for the current page so
                        // that its child grades that question.
                        endFillTestTv();
                        submitAnswer();
                        initPositions();
                        sendSubmitOrRedoBroadcast(SUBMIT);
                    }
                };
            }
            endDownTimer.start();
        } else {
            cancelTime();
        }
    }

    // 将除当前题以外的所有题设为已提交并判分
    private void submitAnswer() {
        int index = 0;
        for (QuestionFillEntity fillEntity : fillEntities) {
            if (index != pagerPosition) {
                List<String> answers;
                if (isTest) {
                    fillEntity.setTestSubmit(true);
                    answers = fillEntity.getMyTestAnswers();
                } else {
                    fillEntity.setSubmit(true);
                    answers = fillEntity.getMyAnswers();
                }
                boolean isRight = true;
                int num = 0;
                for (int j = 0; j < answers.size(); j++) {
                    List<String> answer = fillEntity.getAnswer().get(j);
                    boolean isCheckAnswer = checkAnswer(answer, answers.get(j).trim());
                    if (isCheckAnswer) {
                        num++;
                    } else {
                        isRight = false;
                    }
                }
                if (isTest) {
                    fillEntity.setTestRight(isRight);
                    // 设置当前题目分数
                    if (isRight) {
                        fillEntity.setTestScore(Utils.mul(1, num));
                    } else {
                        fillEntity.setTestScore(0);
                    }
                } else {
                    fillEntity.setIsRight(isRight);
                    // 设置当前题目分数
                    if (isRight) {
                        fillEntity.setScore(Utils.mul(1, num));
                    } else {
                        fillEntity.setScore(0);
                    }
                }
            }
            index++;
        }
    }

    /**
     * Always writes the "exam ended" text, even when it is called on leaving test mode or on
     * destroy, so the view must still be bound.
     */
    private void cancelTime() {
        if (startDownTimer != null) {
            startDownTimer.cancel();
        }
        if (endDownTimer != null) {
            endDownTimer.cancel();
        }
        endFillTestTv();
    }

    private void endFillTestTv() {
        fillTestTimeTv.setText("考试已结束");
    }

    private void sendRedoAllBroadcast() {
        Intent intent = new Intent();
        intent.setAction(REDO_ALL);
        // The key is built by string concatenation. For example, pId "a", qId "b", addType 3 and
        // type 0 give "ab30", and only children built with the same values match it.
        intent.putExtra("qType", pId + qId + addType + type);
        getContext().sendBroadcast(intent);
    }

    private void sendSubmitOrRedoBroadcast(String SUBMIT_OR_REDO) {
        Intent intent = new Intent();
        intent.setAction(SUBMIT_OR_REDO);
        // Carries the current page index along with the group key.
        intent.putExtra("position", pagerPosition);
        intent.putExtra("qType", pId + qId + addType + type);
        getContext().sendBroadcast(intent);
    }

    private void sendTestBroadcast() {
        Intent intent = new Intent();
        intent.setAction(TEST_STATE);
        intent.putExtra("qType", pId + qId + addType + type);
        intent.putExtra("isTest", isTest);
        getContext().sendBroadcast(intent);
    }

    /**
     * 判断该题是否提交
     */
    private boolean isSubmitQuestion(int position) {
        // The server record is looked up by mId+pId+qId+first level id+question id. The expected
        // score comes from this group's per-model score for the question's number of blanks.
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(userSubmitList, mId + getLIdType() + fillEntities.get(position).gettId(),
                ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, fillEntities.get(position).getAnswer().size()),
                addType);
    }
}
