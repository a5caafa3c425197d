/*
 * Runs one group of multiple-choice listening questions that share a single MediaPlayer, showing
 * them as swipeable child pages in a ViewPager alongside a ListView index that marks each question
 * right or wrong. It works with the hosting activity and the child fragments through system
 * broadcasts. Incoming actions play, pause or seek the audio, submit, redo, record a checked
 * answer or switch the test mode, and outgoing broadcasts carry id, type and parentPagePosition so
 * receivers can tell groups apart. A Handler polls the player every 100 ms to drive the seek bar
 * and to stop clip playback at a lyric end time. In test mode three chained CountDownTimers lead
 * to grading, local scoring and switching test mode off. Answer rates fetched over HTTP are copied
 * onto the questions.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceActivityAdapter;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.entity.RecommendQuestionEntity;
import com.alvonor.yctlw.https.GetRatesHttps;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.Rate;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

/**
 * Receives rate results from GetRatesHttps through onSuccess and onError.
 */
public class RecommendQuestionFragment extends Fragment implements InterfaceUtil.OnRateListener {

    /**
     * Joined in several combinations to build the rate request key, the score row key and the id
     * passed to SendBroadcastUtil.
     */
    private String mId, pId, qId;
    private String[] lIds;
    private RecommendQuestionEntity recommendQuestionEntity;
    private int parentPagePosition;
    private TextView musicDownTimeTv;
    private TextView startTimeTv;
    private SeekBar seekBar;
    private TextView endTimeTv;
    private MediaPlayer mediaPlayer;
    private ViewPager viewPager;
    private ListView listView;
    /**
     * Lets onPageSelected skip the one call caused by restoring the saved page in onCreateView.
     */
    private boolean isFirst = true;
    /**
     * Together with isDragPage, detects a drag past the last question in onPageScrolled.
     */
    private boolean isLastPage;
    private boolean isDragPage;
    /**
     * Index of the question page now shown; outgoing STOP and REDO broadcasts and answer marks use
     * it.
     */
    private int childPagePosition;
    private LrcBean lrcBean;
    private String musicTitle;
    /**
     * True while clip playback from a PLAY_QUESTION broadcast is active; the Handler then stops or
     * loops at endTime.
     */
    private boolean playOption;
    /**
     * Millisecond bounds of the clip being played; endTime 0 means no clip bound is checked.
     */
    private int startTime;
    private int endTime;
    /**
     * Timestamps received with PLAY_QUESTION; optionPosition is the next one to play.
     */
    private List<String> times;
    private int optionPosition;
    /**
     * Player position saved when clip playback starts, so a later PLAY can return there.
     */
    private int musicTime;
    public static final String PLAY = "com.yctlw.ycwy.fragment.RecommendQuestionFragment.PLAY";
    public static final String SURE = "com.yctlw.ycwy.fragment.RecommendQuestionFragment.SURE";
    public static final String REDO = "com.yctlw.ycwy.fragment.RecommendQuestionFragment.REDO";
    public static final String STOP = "com.yctlw.ycwy.fragment.RecommendQuestionFragment.STOP";
    public static final String REDO_ALL = "com.yctlw.ycwy.fragment.RecommendQuestionFragment.REDO_ALL";
    private SentenceActivityAdapter adapter;
    private boolean isTest; // 是否为考试模式
    /**
     * Test mode chain: timer 1 waits before the audio, timer 3 lasts the audio length, timer 2
     * waits before auto-submit.
     */
    private CountDownTimer countDownTimer1;
    private CountDownTimer countDownTimer2;
    private CountDownTimer countDownTimer3;
    private int type;
    private int id;
    private String uId;
    private int model;
    private int sType;
    /**
     * Set false after one last-page submit so repeated scroll callbacks send it only once;
     * onResume sets it back.
     */
    private boolean canJumpPage= true;
    private GetRatesHttps getRatesHttps;

    /**
     * Fills the fields directly on a new instance. The MediaPlayer is shared with the caller and
     * the child pages; this class starts, pauses and seeks it but does not release it.
     */
    public static RecommendQuestionFragment getInstance(int id, int parentPagePosition,
                                                        String uId,
                                                        MediaPlayer mediaPlayer, LrcBean lrcBean,
                                                        RecommendQuestionEntity recommendQuestionEntity,
                                                        String musicTitle, String mId, int type, String pId,
                                                        String qId, String[] lIds, int sType, int model) {
        RecommendQuestionFragment recommendQuestionFragment = new RecommendQuestionFragment();
        recommendQuestionFragment.id = id;
        recommendQuestionFragment.model = model;
        recommendQuestionFragment.recommendQuestionEntity = recommendQuestionEntity;
        recommendQuestionFragment.parentPagePosition = parentPagePosition;
        recommendQuestionFragment.lrcBean = lrcBean;
        recommendQuestionFragment.musicTitle = musicTitle;
        recommendQuestionFragment.mediaPlayer = mediaPlayer;
        recommendQuestionFragment.mId = mId;
        recommendQuestionFragment.type = type;
        recommendQuestionFragment.pId = pId;
        recommendQuestionFragment.qId = qId;
        recommendQuestionFragment.lIds = lIds;
        recommendQuestionFragment.sType = sType;
        recommendQuestionFragment.uId = uId;
        return recommendQuestionFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_question_fragment, container, false);
        // With no entity or no question list, only the inflated layout is returned and no receiver
        // is registered; onDestroy checks the same two conditions before unregistering.
        if (recommendQuestionEntity != null) {
            if (recommendQuestionEntity.getQuestionUtils() != null) {
                // initView must run before initTest, because initTestView changes the seek bar and
                // countdown label, and getRatesHttps must exist before initTest calls getRates.
                registerMyReceiver();
                initView(view);
                getRatesHttps = new GetRatesHttps();
                getRatesHttps.setOnRateListener(this);
                initTest();
                // The bar's maximum is in milliseconds, so the Handler can pass getCurrentPosition
                // straight to setProgress.
                seekBar.setMax(mediaPlayer.getDuration());
                endTimeTv.setText(Utils.playTime(mediaPlayer.getDuration(), 1));
                viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        // Each child page gets the question at its own index plus the shared
                        // player and key parts.
                        return RecommendQuestionChildFragment.getInstance(id,
                                parentPagePosition,
                                position, type, uId, musicTitle, mediaPlayer, recommendQuestionEntity.getQuestionUtils().get(position), mId, pId, qId, lIds, sType);
                    }

                    @Override
                    public int getCount() {
                        return recommendQuestionEntity.getQuestionUtils() == null ? 0 : recommendQuestionEntity.getQuestionUtils().size();
                    }
                });

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // positionOffsetPixels stays 0 while the user drags on the last page
                        // toward a page that does not exist. Only type 0 in practice mode treats
                        // that as a request to submit the score.
                        if (isLastPage && isDragPage && positionOffsetPixels == 0) {
                            if (type == 0 && !isTest && canJumpPage) {
                                canJumpPage = false;
                                if (mediaPlayer.isPlaying()) {
                                    pauseMusic();
                                }
                                SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(),
                                        mId, pId + qId + "1", model, parentPagePosition);
                            }
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // When childPagePosition was restored below, setCurrentItem fires this
                        // once; that call only clears the flag, since the adapter selection is
                        // already set in onCreateView.
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            childPagePosition = position;
                            if (isTest) {
                                // Test mode and practice mode keep separate saved positions on the
                                // entity.
                                recommendQuestionEntity.setPosition2(position);
                            } else {
                                recommendQuestionEntity.setPosition(position);
                            }
                            adapter.setSelectPosition(position);
                            // Keeps the selected row two rows below the top of the list: position
                            // 5 scrolls to row 3, and positions 0 to 2 scroll to row 0.
                            int i = position - 2;
                            if (i > 0) {
                                listView.setSelection(i);
                            } else {
                                listView.setSelection(0);
                            }
                        }
                        // Moving to another question ends clip playback and its polling.
                        if (playOption) {
                            pauseMusic();
                            handler.removeMessages(1);
                        }
                        isLastPage = position == adapter.getCount() - 1;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // True only during a finger drag, so settling and setCurrentItem calls
                        // never count as dragging past the last page.
                        isDragPage = (state == ViewPager.SCROLL_STATE_DRAGGING);
                    }
                });
                // Test mode always starts at the first question; practice mode resumes the stored
                // page.
                if (isTest) {
                    childPagePosition = 0;
                } else {
                    childPagePosition = recommendQuestionEntity.getPosition();
                }

                adapter = new SentenceActivityAdapter(recommendQuestionEntity.getQuestionUtils().size(), getContext());
                listView.setAdapter(adapter);
                initAdapter();
                // At page 0 setCurrentItem is not called and onPageSelected does not fire, so the
                // flag is cleared here for the first real page change.
                if (childPagePosition == 0) {
                    isFirst = false;
                } else {
                    viewPager.setCurrentItem(childPagePosition);
                    adapter.setSelectPosition(childPagePosition);
                }
                isLastPage = viewPager.getCurrentItem() == adapter.getCount() - 1;
            }
        }
        return view;
    }

    /**
     * Reads the mode for uId from SharedPreferences. Leaving test mode cancels any running
     * countdowns. Each call, also on every QUESTION_TEST broadcast, requests the rates again,
     * keyed by mId and pId + qId + lIds[0].
     */
    private void initTest() {
        isTest = SharedPreferencesUtil.getQuestionTestModel(getContext(), uId);
        if (!isTest) {
            if (countDownTimer1 != null) {
                countDownTimer1.cancel();
            }
            if (countDownTimer2 != null) {
                countDownTimer2.cancel();
            }
            if (countDownTimer3 != null) {
                countDownTimer3.cancel();
            }
        }
        initTestView();
        getRatesHttps.getRates(mId, pId + qId + lIds[0]);
    }

    /**
     * In test mode the seek bar is hidden, so the user cannot seek, and the countdown label shows
     * instead.
     */
    private void initTestView() {
        if (isTest) {
            seekBar.setVisibility(View.GONE);
            musicDownTimeTv.setVisibility(View.VISIBLE);
        } else {
            musicDownTimeTv.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        seekBar = view.findViewById(R.id.music_seek);
        endTimeTv = view.findViewById(R.id.music_end_time);
        startTimeTv = view.findViewById(R.id.music_start_time);
        musicDownTimeTv = view.findViewById(R.id.music_down_time);
        // Tapping a row moves the pager; onPageSelected then updates the saved position and
        // scrolls the list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectPosition(position);
                viewPager.setCurrentItem(position);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A manual seek ends clip mode, so the Handler no longer jumps or stops at
                // endTime.
                mediaPlayer.seekTo(seekBar.getProgress());
                playOption = false;
                startTime = 0;
                endTime = 0;
            }
        });
    }

    /**
     * Test mode shows the second pair of answer lists and practice mode the first, so the two
     * result sets are kept apart in the index.
     */
    private void initAdapter() {
        if (isTest)
            adapter.initAnswer(recommendQuestionEntity.getTrueAnswer2(), recommendQuestionEntity.getErrorAnswer2());
        else {
            adapter.initAnswer(recommendQuestionEntity.getTrueAnswer(), recommendQuestionEntity.getErrorAnswer());
        }
    }

    /**
     * Registered on the activity and removed in onDestroy under the same null checks.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY");
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE");
        filter.addAction("com.yctlw.ycwy.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.REMOVE_CHECK_ANSWER");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.PLAY_QUESTION");
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO");
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.STOP");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_TEST");
        getActivity().registerReceiver(myReceiver, filter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored unless position and checkType match this group. A PLAY for another group
            // only stops this group's polling.
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("checkType", 0);
                if (parentPagePosition == position && checkType == type) {
                    // Before every question is submitted, a test cannot be paused or restarted, so
                    // a toast is shown and nothing else happens.
                    if (isTest) {
                        // 考试模式
                        if (!isAllSubmit()) {
                            Toast.makeText(getContext(), "考试模式下无法暂停音频", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Extra type 0 restarts the audio from the beginning; any other value acts as
                    // play or pause.
                    if (intent.getIntExtra("type", 0) == 0) {
                        mediaPlayer.seekTo(0);
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                        handler.sendEmptyMessage(1);
                    } else { // 暂停或播放
                        if (mediaPlayer.isPlaying()) {
                            // During a clip, play returns to musicTime instead of pausing. For
                            // example, listening at 42000 ms, a clip plays from 10000 to 15000,
                            // and PLAY jumps back to 42000 and keeps playing.
                            if (playOption) {
                                mediaPlayer.seekTo(musicTime);
                            } else {
                                pauseMusic();
                            }
                        } else {
                            if (playOption) {
                                mediaPlayer.seekTo(musicTime);
                            }
                            mediaPlayer.start();
                            handler.sendEmptyMessage(1);
                        }
                    }
                    // Tells the child pages that main playback changed; every PLAY then clears
                    // clip mode below.
                    sendStopBroadcast();
                } else {
                    handler.removeMessages(1);
                }
                playOption = false;
                startTime = 0;
                endTime = 0;
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE")) {
                int position = intent.getIntExtra("position", 0);
                int tType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && tType == type) {
                    if (isTest) {
                        // A test can be handed in early only when every question has a chosen
                        // option, meaning no myAnswer is -1.
                        if (isAllUserAnswer()) {
                            submitView();
                            Toast.makeText(getContext(), "你已提前交卷", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "还有题未填写答案", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        sendSureBroadcast(childPagePosition);
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER")) {
                int id = intent.getIntExtra("id", 0);
                int dType = intent.getIntExtra("type", 0);
                int sPosition = intent.getIntExtra("parentPosition", 0);
                // Matched on id, type and parentPosition, so a child page of another group cannot
                // mark this list. The mark goes on the page now shown.
                if (id == RecommendQuestionFragment.this.id && dType == type && sPosition == parentPagePosition) {
                    boolean isTrue = intent.getBooleanExtra("isTrue", false);
                    adapter.setTrueOrErrorAnswer(isTrue, childPagePosition);
                    if (isTest) {
                        isAllSubmit();
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int tType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && tType == type) {
                    if (isTest) {
                        // A test can be redone only after it was submitted. It then clears
                        // answers, resets every child page, returns to page 0 and starts the 10 s
                        // countdown again.
                        if (isAllSubmit()) {
                            initTestView();
                            clearAllQuestion();
                            sendRedoAllBroadcast();
                            viewPager.setCurrentItem(0);
                            downTime1();
                        } else {
                            Toast.makeText(getContext(), "考试模式下未做完无法重做", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        sendRedoBroadcast();
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.REMOVE_CHECK_ANSWER")) {
                int id = intent.getIntExtra("id", 0);
                int dType = intent.getIntExtra("type", 0);
                int sPosition = intent.getIntExtra("parentPosition", 0);
                if (id == RecommendQuestionFragment.this.id && dType == type && sPosition == parentPagePosition) {
                    adapter.removeAnswer(childPagePosition);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.PLAY_QUESTION")) {
                // Plays each timestamp in turn as a clip. musicTime is saved only when clip mode
                // was off, so chained clips keep the first return point.
                times = intent.getStringArrayListExtra("times");
                optionPosition = 0;
                if (initPlayOption() != 0) {
                    if (!playOption) {
                        musicTime = mediaPlayer.getCurrentPosition();
                    }
                    playOption = true;
                    mediaPlayer.seekTo(startTime);
                    mediaPlayer.start();
                    handler.sendEmptyMessage(1);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_TEST")) {
                // Re-reads the mode. Entering test mode clears answers and starts the countdown;
                // in both cases every child page is told to reset.
                initTest();
                if (isTest) {
                    playOption = false;
                    clearAllQuestion();
                    viewPager.setCurrentItem(0);
                    downTime1();
                }
                sendRedoAllBroadcast();
            }
        }
    };


    /**
     * Removing pending messages first leaves at most one poll queued. The loop ends on its own
     * when the player is not playing, because nothing is rescheduled then.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && mediaPlayer != null) {
                removeMessages(1);
                if (mediaPlayer.isPlaying()) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    startTimeTv.setText(Utils.playTime(mediaPlayer.getCurrentPosition(), 1));
                    if (playOption && endTime != 0) {
                        // At the clip end the next timestamp is loaded and played. When none is
                        // left, initPlayOption returns 0 and playback pauses, so a two-entry list
                        // plays two clips and then stops.
                        if (mediaPlayer.getCurrentPosition() >= endTime) {
                            if (initPlayOption() == 0) {
                                pauseMusic();
                                removeMessages(1);
                                return;
                            } else {
                                mediaPlayer.seekTo(startTime);
                            }
                        }
                    }
                    sendEmptyMessageDelayed(1, 100);
                }
            }
        }
    };

    /**
     * Loads the entry at optionPosition into startTime and endTime, moves optionPosition on and
     * returns endTime. It returns 0 when times is null or fully used.
     */
    private int initPlayOption() {
        if (times != null) {
            for (int i = 0; i < times.size(); i++) {
                if (i == optionPosition) {
                    startTime = LrcParser.convertTime(times.get(i));
                    endTime = Utils.getLrcEndTime(lrcBean, startTime);
                    // A result of -1 from getLrcEndTime is replaced by the track duration, so the
                    // clip runs to the end of the audio.
                    if (endTime == -1) {
                        endTime = mediaPlayer.getDuration();
                    }
                    optionPosition++;
                    return endTime;
                }
            }
        }
        return 0;
    }

    /**
     * Stops polling and every countdown so none can touch the player or views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recommendQuestionEntity != null) {
            if (recommendQuestionEntity.getQuestionUtils() != null)
                getActivity().unregisterReceiver(myReceiver);
        }
        if (handler != null)
            handler.removeMessages(1);
        if (countDownTimer1 != null) {
            countDownTimer1.cancel();
        }
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        if (countDownTimer3 != null) {
            countDownTimer3.cancel();
        }
    }

    /**
     * The given child position picks which page acts on SURE.
     */
    private void sendSureBroadcast(int position) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPagePosition);
        intent.setAction(SURE);
        getContext().sendBroadcast(intent);
    }

    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("position", childPagePosition);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPagePosition);
        intent.setAction(STOP);
        getContext().sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("position", childPagePosition);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPagePosition);
        intent.setAction(REDO);
        getContext().sendBroadcast(intent);
    }

    /**
     * Carries no position, so it is aimed at every page of the group.
     */
    private void sendRedoAllBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPagePosition);
        intent.setAction(REDO_ALL);
        getContext().sendBroadcast(intent);
    }

    /**
     * Resets the first answer-list pair and every question to not submitted, with -1 meaning no
     * option chosen.
     */
    private void clearAllQuestion() {
        recommendQuestionEntity.getErrorAnswer().clear();
        recommendQuestionEntity.getTrueAnswer().clear();
        initAdapter();
        for (QuestionUtils utils : recommendQuestionEntity.getQuestionUtils()) {
            utils.setSubmit(false);
            utils.setMyAnswer(-1);
        }
    }

    /**
     * Every question counts as submitted, answered or not, before initTestData grades them.
     */
    private void submitAllQuestion() {
        for (int i = 0; i < recommendQuestionEntity.getQuestionUtils().size(); i++) {
            QuestionUtils utils = recommendQuestionEntity.getQuestionUtils().get(i);
            if (!utils.isSubmit()) {
                utils.setSubmit(true);
            }
        }
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), true);
    }

    /**
     * Waits 10000 ms in 1000 ms ticks, showing whole seconds left; integer division turns 9999
     * into 9. It then plays from 0 and starts the audio-length timer.
     */
    private void downTime1() {
        if (mediaPlayer.isPlaying()) {
            pauseMusic();
        }
        countDownTimer1 = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                musicDownTimeTv.setText(String.valueOf(millisUntilFinished / 1000 + "秒后开始播放音频"));
            }

            @Override
            public void onFinish() {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                handler.sendEmptyMessage(1);
                musicDownTimeTv.setText("播放音频中");
                downTime3();
            }
        }.start();
    }

    private void pauseMusic() {
        mediaPlayer.pause();
        sendStopBroadcast();
    }

    private void downTime2() {
        countDownTimer2 = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                musicDownTimeTv.setText(String.valueOf(millisUntilFinished / 1000 + "秒后结束答题"));
            }

            @Override
            public void onFinish() {
                musicDownTimeTv.setText("结束答题");
                submitView();
            }
        }.start();
    }

    private void downTime3() {
        // The interval equals the total, so only onFinish matters: it fires one audio duration
        // after the audio started.
        countDownTimer3 = new CountDownTimer(mediaPlayer.getDuration(), mediaPlayer.getDuration()) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                musicDownTimeTv.setText("10秒后结束答题");
                downTime2();
            }
        }.start();
    }

    /**
     * Grades, shows the seek bar, rewinds, cancels all three timers, stores test mode as off for
     * uId and announces the change through SendBroadcastUtil.
     */
    private void submitView() {
        submitAllQuestion();
        initTestData();
        seekBar.setVisibility(View.VISIBLE);
        mediaPlayer.seekTo(0);
        if (countDownTimer1 != null) {
            countDownTimer1.cancel();
        }
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }

        if (countDownTimer3 != null) {
            countDownTimer3.cancel();
        }

        SharedPreferencesUtil.setQuestionTestModel(getContext(), uId, false);
        SendBroadcastUtil.sendQuestionTestBroadcast(getContext());
    }

    /**
     * Grades each submitted question into the first answer-list pair. The score key is mId, pId,
     * qId, lIds[0], Utils.getThreeDigits(i) and sType joined together.
     */
    private void initTestData() {
        for (int i = 0; i < recommendQuestionEntity.getQuestionUtils().size(); i++) {
            QuestionUtils utils = recommendQuestionEntity.getQuestionUtils().get(i);
            if (utils.isSubmit()) {
                String pos = Utils.getThreeDigits(i);
                String id = mId + pId + qId + lIds[0] + pos + sType;
                // Compares, ignoring case, the entry of Utils.get26Letter() at the chosen option
                // index, or at index 26 when unanswered, with the first listed answer after
                // trimming.
                if (Utils.get26Letter()[utils.getMyAnswer() == -1 ? 26 : utils.getMyAnswer()].equalsIgnoreCase(utils.getAnswer().get(0).trim())) {
                    recommendQuestionEntity.getTrueAnswer().add(i);
                    // Type 0 stores a score either way and hands wrong answers to
                    // addOrRemoveQuestionUtils with true. Other types pass only correct answers,
                    // with false.
                    if (type == 0) {
                        initScore(id, pos, i, true);
                    } else {
                        SentenceDataHelperUtil.addOrRemoveQuestionUtils(getContext(), String.valueOf(pId + qId), uId, utils, false, mId);
                    }
                } else {
                    recommendQuestionEntity.getErrorAnswer().add(i);
                    if (type == 0) {
                        initScore(id, pos, i, false);
                        SentenceDataHelperUtil.addOrRemoveQuestionUtils(getContext(), String.valueOf(pId + qId), uId, utils, true, mId);
                    }
                }
            }
            // The index is refreshed after each question, so it ends with all results.
            adapter.initAnswer(recommendQuestionEntity.getTrueAnswer(), recommendQuestionEntity.getErrorAnswer());
        }
    }

    /**
     * Loads the row for this key or creates one at 0.0, sets 2.0 when correct and 0.0 otherwise,
     * then upserts it. A redone test overwrites the same row instead of adding one.
     */
    private void initScore(String id, String pos, int i, boolean isTrue) {
        // 处理分数
        if (type == 0) {
            ScoreEntity entity = ScoreDaoHelper.getInstance(getContext()).load(id);
            if (entity == null) {
                entity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(
                        id, mId, pId, qId, lIds[0], pos, sType, i, 0.0
                );
            }
            if (isTrue) {
                entity.setScore(2.0);
            } else {
                entity.setScore(0.0);
            }
            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(entity);
        }
    }

    /**
     * An empty question list counts as all submitted.
     */
    private boolean isAllSubmit() {
        for (QuestionUtils utils : recommendQuestionEntity.getQuestionUtils()) {
            if (!utils.isSubmit()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty question list counts as all answered.
     */
    private boolean isAllUserAnswer() {
        for (QuestionUtils utils : recommendQuestionEntity.getQuestionUtils()) {
            if (utils.getMyAnswer() == -1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onError(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(List<Rate> rates) {
        for (QuestionUtils utils : recommendQuestionEntity.getQuestionUtils()) {
            for (Rate rate : rates) {
                if (utils.gettId().equals(rate.getQid())) {
                    utils.setRate(rate.getRate());
                    break;
                }
            }
        }
        SendBroadcastUtil.sendRateBroadcast(getContext(), id, type, parentPagePosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows one more last-page submit each time the fragment resumes.
        canJumpPage = true;
    }
}
