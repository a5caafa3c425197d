/*
 * Runs one imitation-reading question: it plays a prompt audio, counts down a 50-second
 * preparation window, records the learner for 40 seconds, then shows the graded result.
 * onCreateView prepares the audio player asynchronously, and only when it is ready does loadEntity
 * restore the cached entity or download the title text and four timing points. The flow then runs
 * through stateHandler messages: 1 starts playback, 0 polls the play position every 100 ms, 2 and
 * 4 end the recording, and the sound engine's soundEnd callback grades and submits the result.
 * simulatedReadEntity is the state shared by all these steps, and onDestroyView saves it to
 * SharedPreferences so a later view can show the earlier result.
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
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import android.support.constraint.Group;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.SimulatedReadEntity;
import com.alvonor.yctlw.gson.RetellResultGson;
import com.alvonor.yctlw.utils.FillSpanHelper;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionNewTypeUtil;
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


public class SimulatedReadFragment extends BaseFragment implements View.OnClickListener {

  public String groupId;
  public String paperId;
  public String questionId;
  public TextView titleView;
  /**
   * Local path handed to musicPlayer.setDataSource; the prompt audio is played from here.
   */
  public String audioPath;
  public int questionType;
  /**
   * URL of a text resource holding the title followed by bracketed timing points; loadEntity
   * downloads it only when no cached entity exists.
   */
  public String audioUrl;
  public TextView tipView;
  public TextView overallScoreView;
  public Group playGroup;
  public TextView scoreView;
  public TextView stateView;
  public SeekBar seekBar;
  public ImageButton playButton1;
  public ImageButton playButton2;
  public TextView playLabel1;
  public TextView playLabel2;
  public TextView timeView;
  public Button redoButton;
  /**
   * Holds the title, timing strings, last result and 0–4 score; it is null until loadEntity
   * finishes and is saved again in onDestroyView.
   */
  public SimulatedReadEntity simulatedReadEntity;
  /**
   * Only one countdown runs at a time; startCountdown cancels the previous one before creating the
   * next.
   */
  public CountDownTimer countDownTimer;
  public MediaPlayer musicPlayer;
  public STSoundBuild soundBuild;
  public MediaPlayer recordPlayer;

  @SuppressLint("HandlerLeak")
  public final Handler stateHandler = new Handler() {
    @SuppressLint("SetTextI18n")
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0: //跟踪播放进度
          //没有评测结果时，到达时间点后进入录音或准备阶段；有评测结果时，播放到结束时间则停止播放；否则循环
          if (simulatedReadEntity.resultBean == null) {
            // Once recording starts, no further 0 is posted, so polling stops; the soundStart
            // callback then posts message 2 after 40 seconds.
            if (Utils.getMillisecond(simulatedReadEntity.time) <= musicPlayer.getCurrentPosition()) { //开始录音
              soundBuild.startSound(simulatedReadEntity.title, 8, ownRecordDir, ownRecordFileName);
              stateView.setText(" 录音中");
              seekBar.setVisibility(View.VISIBLE);
              timeView.setVisibility(View.VISIBLE);
              seekBar.setMax(40);
              timeView.setText("40");
              startCountdown(40);
            } else if (Utils.getMillisecond(simulatedReadEntity.readTime) <= musicPlayer.getCurrentPosition()
                && (Utils.getMillisecond(simulatedReadEntity.readTime) + 10000) > musicPlayer.getCurrentPosition()) {
              //准备时间
              stateView.setText("准备时间");
              seekBar.setVisibility(View.VISIBLE);
              timeView.setVisibility(View.VISIBLE);
              // onFinish checks this max of 50 to tell the preparation countdown apart from the
              // 40-second recording one, and only after preparation does it resume polling.
              seekBar.setMax(50);
              timeView.setText("50");
              startCountdown(50);
            } else {
              // Neither timing point has been reached yet, so poll again in 100 ms while the audio
              // keeps playing.
              sendEmptyMessageDelayed(0, 100);
            }
          } else {
            // With a result present, playback was started by the first play button, so pause once
            // the position reaches musicEndTime.
            if (Utils.getMillisecond(simulatedReadEntity.musicEndTime) <= musicPlayer.getCurrentPosition()) {
              musicPlayer.pause();
            } else {
              sendEmptyMessageDelayed(0, 100);
            }
          }
          break;
        case 1://开始播放
          // Message 1 always starts from position 0, while the play button seeks to musicStartTime
          // instead. Without timing points there is no flow to start.
          if (simulatedReadEntity.time == null) break;
          musicPlayer.seekTo(0);
          musicPlayer.start();
          stateView.setText("播放语音");
          sendEmptyMessageDelayed(0, 100);
          break;
        case 2: //暂停录音，延时1.42s处理
          soundBuild.pauseSound();
          stateView.setText("停止录音");
          removeMessages(0);
          // The delay is 420 + 1000 = 1420 ms between pausing the recorder and stopping it.
          sendEmptyMessageDelayed(4, 420 + (long) 1000);
          break;
        case 4:
          // The grading result arrives later in soundEnd, which dismisses this dialog.
          soundBuild.stopSound();
          dialog.show();
          dialog.setMessageText("解析朗读中...");
          break;
        case 3:
        default:
          removeMessages(0);
          break;
      }
    }
  };
  public int position;
  public String audioName;
  /**
   * These are static and hold the directory and name set by the most recent onCreateView. Each
   * instance records and plays through its own copies below.
   */
  public static String recordDir;
  public static String recordFileName;
  /**
   * Per-instance copies of the static path, taken in onCreateView, so a fragment created later
   * does not change where this one plays its recording from.
   */
  private String ownRecordDir;
  private String ownRecordFileName;
  public int groupIndex;
  public static final String instructionText = "听以下短文一遍，你有50秒钟的准备时间，然后模仿朗读。当听到“开始录音”的信号后，立即在40秒钟内朗读短文，当听到要求“停止录音”的信号时，停止朗读。";
  /**
   * Restarts the flow only when the broadcast's paper and question IDs both match this fragment;
   * the result is not cleared here, unlike with redoButton.
   */
  public final BroadcastReceiver redoReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
        String pid = intent.getStringExtra("pId");
        String qid = intent.getStringExtra("qId");
        if (pid.equals(paperId) && qid.equals(questionId)) stateHandler.sendEmptyMessageDelayed(1, 1000);
      }
    }
  };

  /**
   * Holds the arguments in public fields instead of a Bundle, so they are set only when the
   * fragment is built through this factory.
   */
  public static SimulatedReadFragment newInstance(String groupId, String paid, String qid, String audio, String audioName,
      int groupIndex, int questionType, int position, String rawAudio) {
    SimulatedReadFragment readFragment = new SimulatedReadFragment();
    readFragment.groupId = groupId;
    readFragment.paperId = paid;
    readFragment.questionId = qid;
    readFragment.audioPath = audio;
    readFragment.groupIndex = groupIndex;
    readFragment.questionType = questionType;
    readFragment.position = position;
    readFragment.audioUrl = rawAudio;
    readFragment.audioName = audioName;
    return readFragment;
  }

  /**
   * Runs from musicPlayer's prepared callback. A cached entity is used as it is; otherwise the
   * text is fetched on a worker thread and the UI is updated on the main thread.
   */
  private void loadEntity() {
    String sp = SharedPreferencesUtil.getQuestionGroups(getContext(), paperId, questionId, audioName, groupId, groupIndex, position, questionType);
    simulatedReadEntity = GsonUtils.stringToBean(sp, SimulatedReadEntity.class);
    if (simulatedReadEntity == null) {
      new Thread(() -> {
        String[] strs = null;
        String titleStr;
        try {
          URLConnection connection = new URL(audioUrl).openConnection();
          ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream(100);
          try (InputStream inputStream = connection.getInputStream();
               BufferedInputStream bis = new BufferedInputStream(inputStream)) {
            int s;
            while ((s = bis.read()) != -1) {
              byteArrayBuffer.write((byte) s);
            }
          }
          // new String without a charset decodes the bytes with the platform default.
          String text = new String(byteArrayBuffer.toByteArray());
          int location1 = text.indexOf("[");
          String subString1 = text.substring(location1);
          // Example: text "T[a][b][c][d]" gives "[a][b][c][d]", which splits into "[a", "b", "c",
          // "d]"; the bracket stripping below leaves a, b, c, d.
          strs = subString1.split("]\\[");
          int lo = text.indexOf("[");
          titleStr = text.substring(0, lo);
        } catch (Exception e) {
          titleStr = e.getMessage();
        }
        L.d("短文朗读=" + titleStr);
        simulatedReadEntity = new SimulatedReadEntity();
        simulatedReadEntity.title = titleStr;
        // With anything other than exactly four parts, the timing fields stay null and message 1
        // then does nothing.
        if (strs != null && strs.length == 4) {
          simulatedReadEntity.musicStartTime = strs[0].replaceAll("\\[", "").replaceAll("]", "");
          simulatedReadEntity.musicEndTime = strs[1].replaceAll("\\[", "").replaceAll("]", "");
          simulatedReadEntity.readTime = strs[2].replaceAll("\\[", "").replaceAll("]", "");
          simulatedReadEntity.time = strs[3].replaceAll("\\[", "").replaceAll("]", "");
        }
        // If the fragment has been detached, the entity is still assigned but the UI is not
        // updated.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
          showLoadingState();
          fillTitleSpans();
          dialog.dismiss();
          // Playback starts one second after the loading dialog is dismissed.
          stateHandler.sendEmptyMessageDelayed(1, 1000);
        });
      }).start();
    } else {
      dialog.dismiss();
      // A cached result is shown straight away with no playback; without one, the question
      // restarts from the beginning.
      if (simulatedReadEntity.resultBean == null) {
        showLoadingState();
        stateHandler.sendEmptyMessageDelayed(1, 1000);
      } else {
        showResult(simulatedReadEntity.resultBean);
      }
      fillTitleSpans();
    }
  }

  /**
   * The engine's callbacks run off the main thread, so every callback posts its UI work through
   * runOnUiThread.
   */
  private void initSoundBuild() {
    soundBuild = new STSoundBuild.Build(getContext())
        .initSkEgnManager()
        .setSoundLister(new STSoundBuild.STSoundLister() {
          @Override public void soundStart() {
            getActivity().runOnUiThread(() -> {
              L.d("开始----" + Utils.getSystemTime(2));
              // Forty seconds matches the recording countdown; message 2 is what actually ends the
              // recording.
              stateHandler.sendEmptyMessageDelayed(2, 40 * 1000);
            });
          }

          @Override public void soundError(String error) {
            getActivity().runOnUiThread(() -> {
              if (dialog != null && dialog.isShowing()) dialog.dismiss();
              L.t(getContext(), getString(R.string.evaluation_failed_network_error));
            });
          }

          @Override public void soundEnd(String result) {
            getActivity().runOnUiThread(() -> {
              L.d("开始----end" + Utils.getSystemTime(2));
              if (dialog != null && dialog.isShowing()) dialog.dismiss();
              stateView.setText(("录音结束"));
              RetellResultGson retellResultGp = GsonUtils.stringToBean(result, RetellResultGson.class);
              RetellResultGson.ResultBean resultBean = retellResultGp.result;
              showResult(resultBean);
              // Submits under a name that carries the 0–4 score; if resultBean was null,
              // showResult left the previous score unchanged.
              OkhttpUtil.submitOneQuestion(buildRecordName((int) simulatedReadEntity.score), questionType);
              if (QuestionNewTypeUtil.isBreakThrough(questionType)) {
                int score = (int) simulatedReadEntity.score;
                // In break-through question types, scores 0–3 send the next-checkpoint broadcast
                // with 2, a score of 4 sends it with 0, and no other value sends anything.
                if (score == 0 || score == 1 || score == 2 || score == 3) {
                  SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getRecordPrefix());
                } else if (score == 4) {
                  SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getRecordPrefix());
                }
              }
            });
          }
        }).build();
  }

  /**
   * Concatenates audioName, paperId, questionId, the first getLIds entry, "001-" and the score,
   * with no separators between the IDs.
   */
  private String buildRecordName(int score) {
    return audioName + getRecordPrefix() + "001-" + score;
  }

  public String getRecordPrefix() {
    return paperId + questionId + Utils.getLIds()[0];
  }

  private void registerRedoReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
    // Registered on the activity in every onCreateView and unregistered in onDestroyView, so the
    // two calls must stay paired.
    getActivity().registerReceiver(redoReceiver, intentFilter);
  }

  /**
   * Renders the title into titleView; tapping a span opens ImageDetailDialog with the string the
   * helper passes back.
   */
  private void fillTitleSpans() {
    FillSpanHelper fillSpanHelper = new FillSpanHelper(getContext(), -1, simulatedReadEntity.title, titleView,
        false, new ArrayList<>(), new ArrayList<>(), 0, 0, 0, 0, null,
        string -> new ImageDetailDialog(getContext(), string).show());
    fillSpanHelper.setTextViewSpan();
  }

  /**
   * Hides result controls and shows the instructions and status; the seek bar and timer are
   * INVISIBLE, so they keep their layout space until a countdown shows them.
   */
  private void showLoadingState() {
    playGroup.setVisibility(View.GONE);
    scoreView.setVisibility(View.GONE);
    overallScoreView.setVisibility(View.GONE);
    redoButton.setVisibility(View.GONE);
    tipView.setVisibility(View.VISIBLE);
    titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_333333));
    seekBar.setVisibility(View.INVISIBLE);
    timeView.setVisibility(View.INVISIBLE);
    stateView.setVisibility(View.VISIBLE);
  }

  /**
   * Reverse of showLoadingState: shows both play controls, the scores and redo, and hides the
   * countdown views.
   */
  public void showResultState() {
    playGroup.setVisibility(View.VISIBLE);
    scoreView.setVisibility(View.VISIBLE);
    overallScoreView.setVisibility(View.VISIBLE);
    redoButton.setVisibility(View.VISIBLE);
    tipView.setVisibility(View.GONE);
    seekBar.setVisibility(View.GONE);
    timeView.setVisibility(View.GONE);
    stateView.setVisibility(View.GONE);
  }

  /**
   * The button and label of each play control share one handler, so tapping either has the same
   * effect.
   */
  @Override public void onClick(View v) {
    if (v == playButton1 || v == playLabel1) {
      if (recordPlayer != null && recordPlayer.isPlaying()) {
        recordPlayer.pause();
      }
      if (musicPlayer.isPlaying()) {     //正在播放
        musicPlayer.pause();
        // Stopping the poll is needed; otherwise message 0 would keep re-posting itself while
        // playback is paused.
        stateHandler.removeMessages(0);
      } else {
        // Replaying starts at musicStartTime, and polling with a result present pauses playback at
        // musicEndTime.
        musicPlayer.seekTo(Utils.getMillisecond(simulatedReadEntity.musicStartTime));
        musicPlayer.start();
        stateHandler.sendEmptyMessage(0);
      }
    } else if (v == playButton2 || v == playLabel2) {
      if (recordPlayer != null && recordPlayer.isPlaying()) {
        recordPlayer.pause();
      } else {
        // Plays from this instance's own copies, not from the static fields, which a newer
        // fragment may have changed.
        File file = new File(ownRecordDir, ownRecordFileName);
        if (file.exists()) {
          playRecord(file.getPath());
        } else {
          L.t(getContext(), "录音已失效,请重新朗读");
        }
      }
    } else if (v == redoButton) {
      // Clears the result first so that message 0 takes the recording branch again instead of the
      // replay branch.
      simulatedReadEntity.resultBean = null;
      simulatedReadEntity.score = 0;
      showLoadingState();
      stateHandler.sendEmptyMessage(1);
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View inflate = inflater.inflate(R.layout.fragment_simulated_read, container, false);
    registerRedoReceiver();
    recordDir = getContext().getExternalFilesDir("simulated" + File.separator + groupId).getPath();
    recordFileName = audioName + ".mp3";
    // Copies the static values that were just set, so later instances cannot change this
    // fragment's recording path.
    ownRecordDir = recordDir;
    ownRecordFileName = recordFileName;
    titleView = inflate.findViewById(R.id.tv_title);
    tipView = inflate.findViewById(R.id.tv_tip);
    overallScoreView = inflate.findViewById(R.id.tv_overall_score);
    playGroup = inflate.findViewById(R.id.group_play);
    scoreView = inflate.findViewById(R.id.tv_score);
    stateView = inflate.findViewById(R.id.tv_state);
    seekBar = inflate.findViewById(R.id.seek_bar);
    playButton1 = inflate.findViewById(R.id.bt_play_1);
    playButton2 = inflate.findViewById(R.id.bt_play_2);
    playLabel1 = inflate.findViewById(R.id.tv_play_1);
    playLabel2 = inflate.findViewById(R.id.tv_play_2);
    timeView = inflate.findViewById(R.id.tv_time);
    redoButton = inflate.findViewById(R.id.bt_redo);
    // Returning true consumes every touch, so the bar shows countdown progress and cannot be
    // dragged.
    seekBar.setOnTouchListener((view, motionEvent) -> true);
    playLabel1.setOnClickListener(this);
    playButton1.setOnClickListener(this);
    playButton2.setOnClickListener(this);
    playLabel2.setOnClickListener(this);
    redoButton.setOnClickListener(this);
    tipView.setText(instructionText);
    initBaseLoadingDialog();
    // The dialog stays up until loadEntity finishes; if setDataSource fails it is dismissed below
    // and loadEntity never runs.
    dialog.show();
    initSoundBuild();
    musicPlayer = new MediaPlayer();
    try {
      // The listener is set before prepareAsync so that the prepared event cannot be missed.
      musicPlayer.setOnPreparedListener(mp -> loadEntity());
      musicPlayer.setDataSource(audioPath);
      musicPlayer.prepareAsync();
    } catch (IOException e) {
      e.printStackTrace();
      dialog.dismiss();
    }
    return inflate;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Drops pending messages first so that no delayed message runs against players released below.
    stateHandler.removeCallbacksAndMessages(null);
    getContext().unregisterReceiver(redoReceiver);
    // Saving the entity here, result included, is what lets loadEntity restore the graded state
    // later.
    SharedPreferencesUtil.setQuestionGroups(getContext(), paperId, questionId, audioName, groupId, groupIndex, position,
        GsonUtils.objectToString(simulatedReadEntity), questionType);
    soundBuild.cancelSound();
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
    if (musicPlayer != null) {
      musicPlayer.stop();
      musicPlayer.release();
      musicPlayer = null;
    }
    if (recordPlayer != null) {
      recordPlayer.stop();
      recordPlayer.release();
      recordPlayer = null;
    }
  }

  private void playRecord(String path) {
    if (musicPlayer.isPlaying()) {
      musicPlayer.pause();
    }
    // MediaPlayer needs reset before a second setDataSource, so a player that already exists is
    // reset and reused rather than replaced.
    if (recordPlayer == null) {
      recordPlayer = new MediaPlayer();
      recordPlayer.setOnPreparedListener(mp -> mp.start());
    } else
      recordPlayer.reset();
    try {
      recordPlayer.setDataSource(path);
      recordPlayer.prepareAsync();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void startCountdown(long time) {
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
    // Ticks every second; seekBar max is set to the same number of seconds before this is called.
    countDownTimer = new CountDownTimer(time * 1000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Example: with time 40 and 37500 ms left, integer division gives 37, so progress is 3 and
        // the label reads 37.
        seekBar.setProgress((int) (time - millisUntilFinished / 1000));
        timeView.setText(String.valueOf(millisUntilFinished / 1000));
      }

      @Override
      public void onFinish() {
        seekBar.setVisibility(View.INVISIBLE);
        timeView.setVisibility(View.INVISIBLE);
        stateView.setText("播放语音");
        // The recording countdown (max 40) does not resume polling, because message 2 handles the
        // end of recording.
        if (seekBar.getMax() == 50) {
          stateHandler.sendEmptyMessage(0);
        }
      }
    };
    countDownTimer.start();
  }

  @SuppressLint("SetTextI18n")
  private void showResult(RetellResultGson.ResultBean resultBean) {
    // A null result changes nothing, so the previous score and state remain.
    if (resultBean != null) {
      int score;
      // Maps the overall score in bands of ten; for example, overall 85 fails the 90 check and
      // passes the 80 check, giving 3.
      if (resultBean.overall >= 90) {
        score = 4;
      } else if (resultBean.overall >= 80) {
        score = 3;
      } else if (resultBean.overall >= 70) {
        score = 2;
      } else if (resultBean.overall >= 60) {
        score = 1;
      } else {
        score = 0;
      }
      // Stored on the entity so that soundEnd can read the score and onDestroyView can save it.
      simulatedReadEntity.resultBean = resultBean;
      simulatedReadEntity.score = score;
      scoreView.setText(getString(R.string.simulated_score, resultBean.integrity, resultBean.pronunciation, resultBean.fluency));
      overallScoreView.setText("获得" + score + "分");
      showResultState();
    }
  }
}
