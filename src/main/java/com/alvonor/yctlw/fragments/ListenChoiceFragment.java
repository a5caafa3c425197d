/*
 * Runs one timed listening exercise: it plays an audio file, marks out reading, preparation and
 * recording windows, scores each spoken answer, and then shows a result view. When the player is
 * prepared, loadQuestionData restores a saved InformationEntity or requests the questions; for
 * most types, fetchTextAndTimes then downloads the passage text and its timestamps. From then on,
 * messageHandler polls the playback position every 100 ms and moves through the states. The sound
 * builder's callbacks and the countdown timer post messages back into that handler. The shared
 * state is questionIndex, canRecord, information and the two players, and onDestroyView saves
 * information so a later visit resumes or shows the result.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.AdapterInformation;
import com.alvonor.yctlw.entity.InformationEntity;
import com.alvonor.yctlw.entity.STSentenceSoundEntity;
import com.alvonor.yctlw.utils.FillSpanHelper;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpQuestionUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionNewTypeUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.STSoundBuild;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.ImageDetailDialog;


import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;


public class ListenChoiceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Default text for tipView in showQuestionView; the 回答问题 and question_name_0319 branches put
     * other text there.
     */
    public static final String DIALOG_TIP_TEXT = "听三段对话，每段播放两遍。各段播放前你有10秒钟的阅题时间。各段播放后有两个问题。请根据所听到的问题和括号内的提示，选择正确的信息在8秒钟内口头回答。";
    /**
     * Shown by showQuestionView for types whose name contains 回答问题, which also get a 15 s reading
     * window instead of 10 s.
     */
    public static final String PASSAGE_TIP_TEXT = "听下面一段短文，录音播放两遍。请根据所听内容回答第7～10四个问题。当听到“开始录音”的信号后，请在8秒钟内口头回答。现在你有15秒钟的时间阅读这四个问题。";
    public int sectionIndex;
    public int unitIndex;
    public String informationKey;
    public String pId;
    public String qId;
    /**
     * Holds the timestamps, original text, question list and isSubmit flag; onDestroyView stores
     * it as JSON, and isSubmit chooses between the result view and the question view on load.
     */
    public InformationEntity information;
    public RecyclerView questionRecycler;
    public TextView tipView;
    public TextView questionTipView;
    public TextView originTextView;
    public TextView questionText;
    public TextView stateView;
    public TextView timeView;
    public TextView scoreView;
    public SeekBar seekBar;
    public ImageButton playButton;
    public TextView playTextView;
    public Button redoButton;
    public Group answerGroup;
    /**
     * Index into questionUtilsList of the question now being recorded; it also names that
     * question's recording file as groupId_index.mp3, which the result list finds again by adapter
     * position.
     */
    public int questionIndex;
    public List<QuestionUtils> questionUtilsList;
    public String audioPath;
    public String url;
    public STSoundBuild soundBuilder;
    public FillSpanHelper spanHelper;
    public AdapterInformation informationAdapter;
    /**
     * Set in onCreateView to the app's external files directory "information/<informationKey>",
     * where recordings are written and read back.
     */
    public String audioDir;
    public MediaPlayer mediaPlayer;
    /**
     * Created lazily by playAudioFile and used only to replay saved recordings, so the exercise
     * audio in mediaPlayer keeps its own position.
     */
    public MediaPlayer tipPlayer;
    /**
     * One-shot latch so that a step which polling would hit every 100 ms runs only once; redo sets
     * it back, and case 5 does too, but only for question_name_0319 types.
     */
    public boolean canRecord = true;
    public OkhttpQuestionUtil questionRequest;
    public String groupId;
    public String typeName;
    public int questionType;
    /**
     * Only one countdown runs at a time, because startCountDown cancels any earlier one before it
     * starts a new one.
     */
    public CountDownTimer countDownTimer;

    @SuppressLint("HandlerLeak")
    public final Handler messageHandler = new Handler() {

        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            // In case 0, each branch that starts an action returns without re-posting 0, so
            // polling pauses until the countdown's onFinish or case 3 posts 0 again.
            switch (msg.what) {
                case 0://根据播放进度切换状态
                    // For question_name_0319 types, times.get(0) of the current question holds two
                    // timestamps: passing the first starts a 15 s preparation, and passing the
                    // second starts the evaluated recording.
                    if (typeName.contains(getString(R.string.question_name_0319))) {
                        //语音题
                        if (Utils.getMillisecond(questionUtilsList.get(questionIndex).getTimes().get(0).get(1)) <= mediaPlayer.getCurrentPosition()) {
                            //评测
                            soundBuilder.startSound(questionUtilsList.get(questionIndex).getAnswer().get(0), "sent.eval", audioDir, groupId + "_" + questionIndex + ".mp3");
                            // Polling stops here; soundStart then schedules message 2, and
                            // soundEnd posts message 3, which resumes the flow.
                            return;
                        } else if (Utils.getMillisecond(questionUtilsList.get(questionIndex).getTimes().get(0).get(0)) <= mediaPlayer.getCurrentPosition()) {
                            //具体题目的时间
                            if (canRecord) {
                                // Cleared before the countdown starts, so polls that land in the
                                // same time span don't restart preparation; case 5 sets it again
                                // for the next question.
                                canRecord = false;
                                //开始计时，显示提示
                                showQuestionText(questionIndex);
                                stateView.setText("准备时间");
                                seekBar.setVisibility(View.VISIBLE);
                                timeView.setVisibility(View.VISIBLE);
                                // The max of 15 is not 8, so when this countdown finishes,
                                // onFinish sets the state back to playing and posts 0 again.
                                seekBar.setMax(15);
                                timeView.setText("15");
                                startCountDown(15);
                                return;
                            }
                        }
                    } else if (information.isSubmit) {
                        //已经提交的消息
                        if (Utils.getMillisecond(information.musicEndTime) <= mediaPlayer.getCurrentPosition()) {
                            // After submission the play button starts at musicStartTime, and this
                            // pause stops playback at musicEndTime, so only the passage is
                            // replayed.
                            mediaPlayer.pause();
                            return;
                        }
                    } else {
                        //正常显示
                        if (Utils.getMillisecond(questionUtilsList.get(questionIndex).getTimes().get(0).get(0)) <= mediaPlayer.getCurrentPosition()) {
                            // Normal types record as soon as playback reaches the current
                            // question's first timestamp; the file name uses questionIndex so the
                            // result list can find the recording later.
                            soundBuilder.startSound(questionUtilsList.get(questionIndex).getAnswer().get(0), "sent.eval", audioDir, groupId + "_" + questionIndex + ".mp3");
                            return;
                        } else {
                            // The reading window lasts 10 s, or 15 s when the type name contains
                            // 回答问题.
                            int time = 10000;
                            if (typeName.contains("回答问题")) {
                                time = 15000;
                            }
                            // A readTime of 2000 with the 10 s window matches positions 2000 to
                            // 11999 ms; the countdown that starts here runs while the audio keeps
                            // playing, so when it finishes the position is usually past the
                            // window.
                            if (Utils.getMillisecond(information.readTime) <= mediaPlayer.getCurrentPosition() && Utils.getMillisecond(information.readTime) + time > mediaPlayer.getCurrentPosition()) {
                                //阅读试题提醒
                                stateView.setText("阅题时间");
                                seekBar.setVisibility(View.VISIBLE);
                                timeView.setVisibility(View.VISIBLE);
                                seekBar.setMax(time / 1000);
                                timeView.setText(String.valueOf(time / 1000));
                                startCountDown(time / 1000);
                                return;
                            } else {
                                //具体题目的时间
                                int hourTime = Utils.getMillisecond(information.musicEndTime) - Utils.getMillisecond(information.musicStartTime);
                                if (Utils.getMillisecond(information.musicEndTime) + hourTime <= mediaPlayer.getCurrentPosition() && canRecord) {
                                    canRecord = false;
                                    //显示当前题目
                                    showQuestionText(questionIndex);
                                }
                            }
                        }
                    }
                    // Reached only when no step fired, so the position is checked again 100 ms
                    // later.
                    sendEmptyMessageDelayed(0, 100);
                    break;
                case 1:
                    //更换状态为播放语音
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    stateView.setText("播放语音");
                    sendEmptyMessageDelayed(0, 100);
                    break;
                case 2:
                    //结束录音
                    stateView.setText("录音结束");
                    soundBuilder.stopSound();
                    mediaPlayer.pause();
                    break;
                case 3:
                    //评测后重置状态
                    if (questionIndex == questionUtilsList.size() - 1) {
                        //恢复正常显示
                        sendEmptyMessageDelayed(4, 1420);
                    } else {
                        questionIndex++;
                        sendEmptyMessage(0);
                        sendEmptyMessageDelayed(5, 1420);
                    }
                    stateView.setText("播放语音");
                    // Resumes the audio that case 2 paused, so the timestamps still match the
                    // file.
                    mediaPlayer.start();
                    break;
                //恢复正常评测/提交结果
                case 5:
                    // Only question_name_0319 types need the latch again, because each of their
                    // questions has its own preparation step gated by canRecord.
                    if (typeName.contains(getString(R.string.question_name_0319))) {
                        //语音的时间
                        canRecord = true;
                    }
                    //显示下一题的内容
                    showQuestionText(questionIndex);
                    break;
                case 4:
                    // The exercise counts as passed only when every question has the full mark,
                    // 1.5 for question_name_0319 types and 1 for the others. soundEnd sets only
                    // 0.5, 1 or 1.5, and redo sets 0, so the exact double comparisons hold for
                    // these values.
                    information.isSubmit = true;
                    showResultView();
                    if (!QuestionNewTypeUtil.isBreakThrough(questionType)) {
                        return;
                    }
                    boolean canNext = true;
                    for (QuestionUtils questionUtils : questionUtilsList) {
                        double score = questionUtils.getScore1();
                        if (typeName.contains(getString(R.string.question_name_0319))) {
                            if (score != 1.5) {
                                canNext = false;
                                break;
                            }
                        } else {
                            if (score != 1) {
                                canNext = false;
                                break;
                            }
                        }
                    }
                    if (canNext) {
                        // Broadcast code 0 is sent when every question has the full mark and code
                        // 2 otherwise, both tagged with this checkpoint's id.
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getCheckpointId());
                    } else {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getCheckpointId());
                    }
                    break;
                default: {
                    // Any other message code stops the position polling.
                    removeMessages(0);
                }
            }
        }
    };
    /**
     * Lets the hosting screen ask for a redo; only a fragment whose pId and qId both match the
     * extras resets itself.
     */
    public final BroadcastReceiver redoReceiver = new BroadcastReceiver() {

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String receiverPId = intent.getStringExtra("pId");//获取属性
                String receiverQId = intent.getStringExtra("qId");//获取属性
                if (receiverPId.equals(pId) && receiverQId.equals(qId)) {
                    redo();
                }
            }
        }
    };

    /**
     * Fields are assigned directly on the new instance; onCreateView reads audioPath and
     * informationKey, and the rest are used for loading, storing and submitting.
     */
    public static ListenChoiceFragment newInstance(String informationKey, String pId, String qId, String audioPath, String groupId, int sectionIndex, int questionType, int unitIndex, String url, String typeName) {
        ListenChoiceFragment fragment = new ListenChoiceFragment();
        fragment.informationKey = informationKey;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.audioPath = audioPath;
        fragment.sectionIndex = sectionIndex;
        fragment.questionType = questionType;
        fragment.unitIndex = unitIndex;
        fragment.groupId = groupId;
        fragment.url = url;
        fragment.typeName = typeName;
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Playing a recording in tipPlayer is stopped first, so the two players never sound
        // together. Starting playback seeks to musicStartTime, and polling with isSubmit set
        // pauses it at musicEndTime.
        if (v == redoButton) {
            //重做
            redo();
        } else if (v == playButton || v == playTextView) {
            if (tipPlayer != null && tipPlayer.isPlaying()) {
                tipPlayer.pause();
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                messageHandler.removeMessages(0);
            } else {
                mediaPlayer.seekTo(Utils.getMillisecond(information.musicStartTime));
                mediaPlayer.start();
                messageHandler.sendEmptyMessage(0);
            }
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here. The receiver, the loading dialog and the sound builder are set up
        // first, and loadQuestionData runs only once the player is prepared, so the handler never
        // polls an unprepared player.
        View view = inflater.inflate(R.layout.fragment_listen_choice, container, false);
        registerRedoReceiver();
        audioDir = getContext().getExternalFilesDir("information" + File.separator + informationKey).getPath();
        questionRecycler = view.findViewById(R.id.question_view);
        tipView = view.findViewById(R.id.tv_tip);
        questionTipView = view.findViewById(R.id.tv_question_tip);
        questionText = view.findViewById(R.id.tv_question);
        stateView = view.findViewById(R.id.tv_state);
        seekBar = view.findViewById(R.id.seek_bar);
        timeView = view.findViewById(R.id.tv_time);
        scoreView = view.findViewById(R.id.tv_score);
        playButton = view.findViewById(R.id.bt_play_1);
        playTextView = view.findViewById(R.id.tv_play_1);
        redoButton = view.findViewById(R.id.bt_redo);
        redoButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        playTextView.setOnClickListener(this);
        originTextView = view.findViewById(R.id.tv_origin_text);
        answerGroup = view.findViewById(R.id.group_answer);
        //seekbar禁止拖动
        seekBar.setOnTouchListener((v, event) -> true);

        initBaseLoadingDialog();
        dialog.show();
        initSoundBuilder();
        mediaPlayer = new MediaPlayer();
        try {
            // The listener is set before prepareAsync so that the prepared event can't be missed.
            mediaPlayer.setOnPreparedListener(mp -> loadQuestionData());
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // All messages are removed before the players are released, so a pending poll can't call a
        // released player. The information is saved as JSON for the next visit.
        super.onDestroyView();
        getContext().unregisterReceiver(redoReceiver);
        messageHandler.removeCallbacksAndMessages(null);
        soundBuilder.cancelSound();
        SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, groupId, informationKey, sectionIndex, unitIndex, GsonUtils.objectToString(information), questionType);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (tipPlayer != null) {
            tipPlayer.stop();
            tipPlayer.reset();
            tipPlayer.release();
            tipPlayer = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * One player is reused: a second call resets it before it takes the new source, and the
     * prepared listener starts playback once it is ready.
     */
    private void playAudioFile(String path) {
        if (tipPlayer == null) {
            tipPlayer = new MediaPlayer();
            tipPlayer.setOnPreparedListener(MediaPlayer::start);
        } else {
            tipPlayer.reset();
        }
        try {
            tipPlayer.setDataSource(path);
            tipPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An index of -1 joins the titles of all questions into one text; any other index shows only
     * that question's title.
     */
    private void showQuestionText(int index) {
        StringBuilder passage = new StringBuilder();
        if (index == -1) {
            for (QuestionUtils questionUtils : questionUtilsList) {
                passage.append(questionUtils.getTitle());
            }
        } else {
            passage.append(questionUtilsList.get(index).getTitle());
        }
        questionText.setText(Utils.getOriSpanned(passage.toString()));
    }

    /**
     * Runs the download on a new thread, reading the response byte by byte and decoding it with
     * the default charset. All view and player work goes back to the UI thread through
     * runOnUiThread.
     */
    private void fetchTextAndTimes() {
        new Thread(() -> {
            String text = "";
            String[] string = null;
            try {
                URL aURL = new URL(url);
                URLConnection conn = aURL.openConnection();
                try (InputStream is = conn.getInputStream();
                     BufferedInputStream bis = new BufferedInputStream(is)) {
                    ByteArrayOutputStream bs = new ByteArrayOutputStream(100);
                    int result = bis.read();
                    while (result != -1) {
                        bs.write((byte) result);
                        result = bis.read();
                    }
                    text = new String(bs.toByteArray());
                }
                L.d("原文=" + text);
                // The text is followed by three bracketed values. Splitting on "][" leaves a stray
                // "[" and "]", which are stripped below. For example, "...[5000][65000][2000]"
                // gives start 5000, end 65000 and read 2000. With no "[", or when the download
                // fails, the times stay unset.
                string = text.substring(text.indexOf("[")).split("]\\[");
                text = text.substring(0, text.indexOf("["));
            } catch (Exception e) {
                // On failure, the exception message becomes the original text, and readTime stays
                // unset, so the UI step below shows the error.
                text = e.getMessage();
            }
            information.original_text = text;
            if (string != null && string.length == 3) {
                information.musicStartTime = string[0].replaceAll("\\[", "").replaceAll("]", "");
                information.musicEndTime = string[1].replaceAll("\\[", "").replaceAll("]", "");
                information.readTime = string[2].replaceAll("\\[", "").replaceAll("]", "");
            }
            // A download that ends after the page was left has no screen to go to.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // A null player means onDestroyView has already run, so only the dialog is closed.
                if (mediaPlayer == null) {
                    dialog.dismiss();
                    return;
                }
                // Without its times the question can't be played through: the error is shown and
                // nothing is kept, so the next visit loads it again.
                if (information.readTime == null) {
                    information = null;
                    dialog.dismiss();
                    L.t(getContext(), getString(R.string.error));
                    return;
                }
                showQuestionView();
                dialog.dismiss();
            });
        }).start();
    }

    /**
     * A saved InformationEntity for this group and position is used first. Only when none is found
     * are the questions requested from the server.
     */
    private void loadQuestionData() {
        information = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, groupId, informationKey, sectionIndex, unitIndex, questionType), InformationEntity.class);
        if (information == null) {
            if (questionRequest == null) {
                // The request object is built once and kept in questionRequest, so another call
                // would post again with the same listener.
                questionRequest = new OkhttpQuestionUtil(groupId, "21");
                questionRequest.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {

                    @Override
                    public void onError(String e) {
                        // A reply that comes after the page was left is dropped.
                        if (getContext() == null) return;
                        if ("2000".equals(e)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The error code "2000" leads to repeatLogin; any other error shows
                            // the generic error toast.
                            repeatLogin();
                        } else {
                            dialog.dismiss();
                            L.t(getContext(), getActivity().getResources().getString(R.string.error));
                        }
                    }

                    @Override
                    public void onSuccess(List<QuestionUtils> questionUtils, String msg) {
                        // A reply that comes after onDestroyView has released the player only
                        // closes the dialog.
                        if (mediaPlayer == null) {
                            dialog.dismiss();
                            return;
                        }
                        if (questionUtils != null && questionUtils.size() > 0) {
                            information = new InformationEntity();
                            questionUtilsList = questionUtils;
                            // For question_name_0319 types, the first title holds the passage
                            // before the marker 请你准备第一个问题. For example, "ABC请你准备第一个问题X" gives the
                            // original text "ABC" and leaves the title "请你准备第一个问题X". These types
                            // need no download of times.
                            if (typeName.contains(getString(R.string.question_name_0319))) {
                                QuestionUtils questionUtil = questionUtilsList.get(0);
                                String title = questionUtil.getTitle();
                                String oriText = title.substring(0, title.indexOf("请你准备第一个问题"));
                                questionUtil.setTitle(title.substring(oriText.length()));
                                information.original_text = oriText;
                                information.questionUtils = questionUtilsList;
                                showQuestionView();
                                dialog.dismiss();
                            } else {
                                information.questionUtils = questionUtilsList;
                                // Other types still need the text and the timestamps, so
                                // showQuestionView runs only after fetchTextAndTimes.
                                fetchTextAndTimes();
                            }

                        } else {
                            L.t(getContext(), getActivity().getResources().getString(R.string.error));
                            dialog.dismiss();
                        }
                    }
                });
            }
            questionRequest.postOkhttpQuestion();
        } else {
            dialog.dismiss();
            // A restored entity brings its question list with it, so the saved scores and answers
            // come back too.
            questionUtilsList = information.questionUtils;
            if (information.isSubmit) {
                showResultView();
            } else {
                showQuestionView();
            }
        }
    }

    private void initSoundBuilder() {
        // The callbacks switch to the UI thread before they touch views, the question list or the
        // handler.
        soundBuilder = new STSoundBuild.Build(getContext()).initSkEgnManager().setSoundLister(new STSoundBuild.STSoundLister() {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void soundEnd(String result) {
                getActivity().runOnUiThread(() -> {
                    STSentenceSoundEntity soundEntity = GsonUtils.stringToBean(result, STSentenceSoundEntity.class);
                    QuestionUtils questionUtil = questionUtilsList.get(questionIndex);
                    double score = questionUtil.getScore1();
                    // The overall score is mapped to marks. For question_name_0319 types, 80 or
                    // more gives 1.5, 60 or more gives 1 and 30 or more gives 0.5; other types
                    // stop at 1 for 60 or more. An overall of 75 gives 1 either way. Below 30, the
                    // earlier score stays, which is 0 after redo.
                    if (typeName.contains(getString(R.string.question_name_0319))) {
                        //语音测评
                        if (soundEntity.result.overall >= 80) {
                            score = 1.5;
                        } else if (soundEntity.result.overall >= 60) {
                            score = 1;
                        } else if (soundEntity.result.overall >= 30) {
                            score = 0.5;
                        }
                    } else {
                        if (soundEntity.result.overall >= 60) {
                            score = 1;
                        } else if (soundEntity.result.overall >= 30) {
                            score = 0.5;
                        }
                    }
                    // setMyAnswer(0) marks the question as answered, which redo undoes with -1.
                    questionUtil.setMyAnswer(0);
                    questionUtil.setScore1(score);
                    // Message 3 is posted before submitting, so the exercise goes on without
                    // waiting for the submit call.
                    messageHandler.sendEmptyMessage(3);
                    OkhttpUtil.submitOneQuestion(buildSubmitId(score, questionUtil.gettId()), questionType);
                });
            }

            @Override
            public void soundError(String e) {
                getActivity().runOnUiThread(() -> L.t(getContext(), e));
            }

            @Override
            public void soundStart() {
                getActivity().runOnUiThread(() -> {
                    stateView.setText(" 录音中");
                    seekBar.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                    // A max of 8 marks this as the recording countdown, so onFinish won't resume
                    // polling; message 2 ends the recording when the 8 s are over.
                    seekBar.setMax(8);
                    timeView.setText("8");
                    startCountDown(8);
                    messageHandler.sendEmptyMessageDelayed(2, 8 * 1000);
                });
            }
        }).build();

    }

    /**
     * All state is reset before showQuestionView runs. Its queued message 1 then restarts the
     * audio from 0 after 1 s, and clearing the handler first keeps that new message from being
     * removed.
     */
    private void redo() {
        for (QuestionUtils questionUtil : questionUtilsList) {
            questionUtil.setMyAnswer(-1);
            questionUtil.setScore1(0);
        }
        questionIndex = 0;
        information.isSubmit = false;
        canRecord = true;
        messageHandler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        soundBuilder.cancelSound();
        if (tipPlayer != null && tipPlayer.isPlaying()) {
            tipPlayer.pause();
        }
        showQuestionView();
    }

    /**
     * Registered with the hosting activity; onDestroyView unregisters it through getContext().
     */
    private void registerRedoReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        getActivity().registerReceiver(redoReceiver, filter);
    }

    @SuppressLint("SetTextI18n")
    private void showResultView() {
        // Hides the timing views and shows the answer group; the play controls appear only for
        // types other than question_name_0319.
        stateView.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        questionTipView.setVisibility(View.GONE);
        answerGroup.setVisibility(View.VISIBLE);
        questionText.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        if (!typeName.contains(getString(R.string.question_name_0319))) {
            playTextView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }

        // The span helper is built only on the first call; later calls reuse the spans it already
        // put on originTextView.
        if (spanHelper == null) {
            spanHelper = new FillSpanHelper(getContext(), -1, information.original_text, originTextView, false, new ArrayList<>(), new ArrayList<>(), 0, 0, 0, 0, null, imageUrl -> {
                new ImageDetailDialog(getContext(), imageUrl).show();
            });
            spanHelper.setTextViewSpan();
        }
        // The total is the sum of the marks; for example, marks of 1, 1 and 0.5 show 获得2.5分.
        double score = 0;
        for (QuestionUtils questionUtil : questionUtilsList) {
            score += questionUtil.getScore1();
        }
        scoreView.setText("获得" + score + "分");
        if (informationAdapter == null) {
            // The adapter gets 1.5 or 1 as the full mark per question, the same values the pass
            // check in case 4 uses.
            informationAdapter = new AdapterInformation(questionUtilsList, typeName.contains(getString(R.string.question_name_0319)) ? 1.5 : 1);
            informationAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    messageHandler.removeMessages(0);
                }
                File dir = new File(audioDir);
                // Clicking an item plays the recording named by its position, which matches the
                // groupId_questionIndex.mp3 name used when recording.
                File file = new File(dir, groupId + "_" + position + ".mp3");
                if (file.exists()) {
                    playAudioFile(file.getPath());
                } else {
                    L.t(getContext(), "录音已失效");
                }
            });
            questionRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            questionRecycler.setAdapter(informationAdapter);
        } else {
            informationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the screen to answering mode with all question titles shown. The message 1 posted at
     * the end restarts playback from 0 after 1 s.
     */
    private void showQuestionView() {
        playButton.setVisibility(View.GONE);
        playTextView.setVisibility(View.GONE);
        answerGroup.setVisibility(View.GONE);
        tipView.setText(DIALOG_TIP_TEXT);
        stateView.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.INVISIBLE);
        timeView.setVisibility(View.INVISIBLE);
        questionText.setVisibility(View.VISIBLE);
        showQuestionText(-1);
        questionTipView.setVisibility(View.VISIBLE);
        //设置不同的状态，显示不同的信息
        if (typeName.contains("听选信息 (3)")) {
            questionTipView.setText(getString(R.string.information_question_tip, "三", 5, 6));
            tipView.setVisibility(View.GONE);
        } else if (typeName.contains("听选信息 (2)")) {
            questionTipView.setText(getString(R.string.information_question_tip, "二", 3, 4));
            tipView.setVisibility(View.GONE);
        } else if (typeName.contains("听选信息 (1)")) {
            questionTipView.setText(getString(R.string.information_question_tip, "一", 1, 2));
            tipView.setVisibility(View.VISIBLE);
        } else if (typeName.contains("回答问题")) {
            tipView.setText(PASSAGE_TIP_TEXT);
            tipView.setVisibility(View.VISIBLE);
            questionTipView.setVisibility(View.GONE);
        } else if (typeName.contains(getString(R.string.question_name_0319))) {
            // For question_name_0319 types, the tip area shows the passage that was split off the
            // first title.
            tipView.setText(information.original_text);
            tipView.setVisibility(View.VISIBLE);
            questionTipView.setVisibility(View.GONE);
        }
        messageHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Joins pId, qId and the first entry of Utils.getLIds() into one string, which is used for the
     * broadcast and the submit id.
     */
    public String getCheckpointId() {
        return pId + qId + Utils.getLIds()[0];
    }

    /**
     * Replaces any running countdown, then ticks once per second.
     */
    private void startCountDown(long time) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(time * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the number of whole seconds gone by: with time 15 and 12900 ms left,
                // 12900/1000 is 12, so progress is 3 and the label shows 12.
                seekBar.setProgress((int) (time - millisUntilFinished / 1000));
                timeView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                seekBar.setVisibility(View.INVISIBLE);
                timeView.setVisibility(View.INVISIBLE);
                // Only the reading and preparation countdowns resume polling when they finish; the
                // 8 s recording countdown leaves the next step to message 2 and the score
                // callback.
                if (seekBar.getMax() != 8) {
                    stateView.setText("播放语音");
                    messageHandler.sendEmptyMessage(0);
                }
            }
        };
        countDownTimer.start();
    }

    private String buildSubmitId(double score, String s) {
        // For example, groupId "g", checkpoint id "pq1", tId "t5" and a score of 1.0 give
        // "gpq1t5-1.0", since the double is printed with its decimal part.
        return groupId + getCheckpointId() + s + "-" + score;
    }
}
