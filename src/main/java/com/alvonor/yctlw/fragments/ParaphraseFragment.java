/*
 * Runs one timed listen-and-retell question: it plays the prompt audio, counts down the reading
 * and preparation phases, records and scores the learner's retelling, and then shows the score.
 * The question data comes from a local cache, or from a server request plus a separate text file
 * that supplies the original passage and four audio time marks. Once the audio is prepared, a
 * handler polls the playback position every 100 ms and compares it with those marks to move
 * between phases. The speech builder's callbacks close the loop by finishing the recording and
 * applying the score. The entity, now holding the result, is written back to the cache when the
 * view is destroyed.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.ScreenUtils;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.SimulatedReadEntity;
import com.alvonor.yctlw.gson.Composition;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.RetellResultGson;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionNewTypeUtil;
import com.alvonor.yctlw.utils.STSoundBuild;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.ImageDetailDialog;

import ext.app.core.ApiUrls;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import okhttp3.Call;


/**
 * Holds a single question's state in readEntity and uses that entity's resultBean to choose
 * between the answering flow and the result view.
 */
public class ParaphraseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message codes: 0 polls the playback position, 1 starts the prompt from the beginning, 2 ends
     * recording, 4 stops the engine and waits for its score, and 3 starts the engine without a
     * file path; any other code only stops polling.
     */
    @SuppressLint("HandlerLeak")
    public final Handler progressHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            // Each branch of case 0 that returns stops the 100 ms polling chain; the countdown's
            // onFinish or a later message has to send 0 again to resume it.
            switch (msg.what) {
                case 0:
                    // No result yet means the question is being answered, so the position is
                    // checked against the answer, photo and read windows in that order, and the
                    // first match wins.
                    if (readEntity.resultBean == null) {
                        int startTime = Utils.getMillisecond(readEntity.time);
                        // The window runs from the mark to 5 * 10_000 = 50,000 ms after it; a mark
                        // at 30,000 ms matches positions 30,000 through 79,999.
                        if (startTime <= mediaPlayer.getCurrentPosition() && startTime + 5 * 10_000 > mediaPlayer.getCurrentPosition()) {
                            setRecordPath();
                            // The recording goes to recordDir/recordFileName, which setRecordPath
                            // has just refreshed for this question, so the result view can replay
                            // it later.
                            soundBuilder.startSound(readEntity.answer, 7, recordDir, recordFileName);
                            stateText.setText(" 录音中");
                            seekBar.setVisibility(View.VISIBLE);
                            timeText.setVisibility(View.VISIBLE);
                            seekBar.setMax(50);
                            timeText.setText("50");
                            // No countdown starts here; the engine's soundStart callback starts
                            // the 50 s countdown and schedules the stop.
                            return;
                        }

                        // The reading window is 15,000 ms long, matching the 15 s countdown and
                        // the seek bar maximum of 15.
                        startTime = Utils.getMillisecond(readEntity.photoTime);
                        if (startTime <= mediaPlayer.getCurrentPosition() && startTime + 15_000 > mediaPlayer.getCurrentPosition()) {
                            stateText.setText("阅读时间");
                            seekBar.setVisibility(View.VISIBLE);
                            timeText.setVisibility(View.VISIBLE);
                            seekBar.setMax(15);
                            timeText.setText("15");
                            startCountdown(15);
                            return;
                        }

                        // The preparation window has the same 50,000 ms length as the answer
                        // window, with a 50 s countdown.
                        startTime = Utils.getMillisecond(readEntity.readTime);
                        if (startTime <= mediaPlayer.getCurrentPosition() && startTime + 5 * 10_000 > mediaPlayer.getCurrentPosition()) {
                            stateText.setText("准备时间");
                            seekBar.setVisibility(View.VISIBLE);
                            timeText.setVisibility(View.VISIBLE);
                            seekBar.setMax(50);
                            timeText.setText("50");
                            startCountdown(50);
                            return;
                        }
                    } else {
                        // With a result present, the prompt is being replayed from the result
                        // view, so playback pauses once it reaches the end mark and polling stops.
                        int startTime = Utils.getMillisecond(readEntity.musicEndTime);
                        if (startTime <= mediaPlayer.getCurrentPosition()) {
                            mediaPlayer.pause();
                            return;
                        }
                    }
                    // Reached when no window matched, so the position is checked again 100 ms
                    // later.
                    sendEmptyMessageDelayed(0, 100);
                    break;
                // Sent by showReadyState one second after the answering view appears; this always
                // starts the prompt from position 0.
                case 1:
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    stateText.setText("播放语音");
                    sendEmptyMessageDelayed(0, 100);
                    break;
                // Sent 50,000 ms after recording starts; the 1420 ms delay before message 4
                // separates pausing the engine from stopping it.
                case 2:
                    soundBuilder.pauseSound();
                    removeMessages(0);
                    stateText.setText("录音结束");
                    sendEmptyMessageDelayed(4, 1420);
                    break;
                // Stopping the engine lets it produce a score; the loading dialog stays open until
                // soundEnd or soundError dismisses it.
                case 4:
                    soundBuilder.stopSound();
                    dialog.show();
                    dialog.setMessageText("解析朗读中...");
                    break;
                case 3:
                    soundBuilder.startSound(readEntity.answer, 7);
                    break;
                default:
                    removeMessages(0);
                    break;
            }
        }
    };

    /**
     * The category, book, unit, question, grade, class and type values together form the cache key
     * for this question's saved entity; category also names the recording folder.
     */
    public String category;
    public String bookId;
    public String unitId;
    public int gradeId;
    public String audioUrl;
    public int classId;
    public int questionType;
    public String questionId;
    public String textUrl;
    /**
     * Built in initSoundBuilder; its listener drives the end of recording and delivers the score.
     */
    public STSoundBuild soundBuilder;

    public ImageButton playButton1, playButton2;
    public SeekBar seekBar;
    public LinearLayout contentLayout;
    public TextView scoreText, stateText, timeText, originTextView, playLabel1, playLabel2, answerText;
    public Button redoButton;
    public Group resultGroup1, resultGroup2;

    public MediaPlayer mediaPlayer;
    public MediaPlayer recordPlayer;
    /**
     * Only one countdown runs at a time; startCountdown cancels the previous one.
     */
    public CountDownTimer countDownTimer;

    /**
     * Static, so every instance shares this path; setRecordPath must run before each use so it
     * points at this question's file.
     */
    public static String recordDir;
    public static String recordFileName;

    /**
     * Null until loaded; it is saved to the cache in onDestroyView, which includes the score and
     * result once the question has been answered.
     */
    public SimulatedReadEntity readEntity;

    /**
     * Called from the media player's prepared listener, so the audio is ready before any phase can
     * start; the cache is tried first and the server only when the cache gives no entity.
     */
    private void loadQuestion() {
        String json = SharedPreferencesUtil.getQuestionGroups(getContext(), bookId, unitId, questionId, category, gradeId, classId, questionType);
        readEntity = GsonUtils.stringToBean(json, SimulatedReadEntity.class);
        if (readEntity == null) {
            // Asks the server for this question with type 19; a successful reply fills title,
            // answer and time and then loadText adds the passage and the other marks.
            YcPostBuild.post()
                    .url(ApiUrls.QUESTION_CONTENT_URL)
                    .addParams("id", questionId)
                    .addParams("type", "19")
                    .execute(new InterfaceUtil.GetBuildListener() {

                        @Override
                        public void onError(Call call, Exception e, int requestType) {
                            dialog.dismiss();
                            L.t(getContext(), e.getMessage());
                        }

                        @Override
                        public void onResponse(String result, int requestType) {
                            Gson gson = new Gson();
                            RequestResult<Composition> compositionRequestResult = gson.fromJson(result, new TypeToken<RequestResult<Composition>>() {
                            }.getType());
                            // A ret of "0" is success; an empty list only closes the dialog and
                            // leaves readEntity null.
                            if (compositionRequestResult.ret.equals("0")) {
                                List<Composition.ListBean> list = compositionRequestResult.data.getList();
                                if (list != null && list.size() > 0) {
                                    Composition.ListBean listBean = list.get(0);
                                    readEntity = new SimulatedReadEntity();
                                    readEntity.title = listBean.getTitle();

                                    StringBuilder sb = new StringBuilder();
                                    String timeInfo = "";
                                    // The answers are joined with "|" as separators, so answers
                                    // "A[x]" and "B" give answer "A|B".
                                    for (int i = 0; i < listBean.getAnswer().size(); i++) {
                                        String temp = listBean.getAnswer().get(i);
                                        // Only the first answer may carry a trailing bracketed
                                        // mark; for "A[x]" the bracket part "[x]" is cut off and
                                        // later becomes time "x".
                                        if (i == 0 && temp.contains("[") && temp.contains("]")) {
                                            timeInfo = temp.substring(temp.lastIndexOf("["));
                                            temp = temp.substring(0, temp.lastIndexOf("["));
                                        }
                                        sb.append(temp);
                                        if (i != listBean.getAnswer().size() - 1) {
                                            sb.append("|");
                                        }
                                    }
                                    // With no bracket in the first answer, time becomes the empty
                                    // string.
                                    readEntity.time = timeInfo.replaceAll("\\[", "").replaceAll("]", "");
                                    readEntity.answer = sb.toString();
                                    loadText();
                                } else {
                                    dialog.dismiss();
                                }
                            } else if ("2000".equals(compositionRequestResult.ret)) {
                                dialog.dismiss();
                                repeatLogin();
                            } else {
                                dialog.dismiss();
                                L.t(getContext(), compositionRequestResult.msg);
                            }
                        }
                    })
                    .Build();
        } else {
            // A cached entity has every field already, so no network call is made; its resultBean
            // decides whether to replay the flow or show the saved score.
            dialog.dismiss();
            showTextAndAnswer();
            if (readEntity.resultBean == null) {
                showReadyState();
            } else {
                showResult();
            }
        }
    }

    /**
     * Network I/O runs on a new thread, and all view and dialog work is sent back to the UI
     * thread.
     */
    private void loadText() {
        final Runnable runnable = () -> {
            String errorInfo = null;
            String[] allTimes = null;
            InputStream in = null;
            try {
                URL urlC = new URL(textUrl);
                in = urlC.openConnection().getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(
                        in);
                ByteArrayOutputStream bytesBuffer = new ByteArrayOutputStream(100);
                int bytes;
                // The whole file is read one byte at a time into memory.
                while ((bytes = bufferedInputStream.read()) != -1) {
                    bytesBuffer.write((byte) bytes);
                }
                // Bytes are decoded with the platform's default charset.
                String allStr = new String(bytesBuffer.toByteArray());
                // Text before the first "[" becomes the passage, and the rest is split on "][";
                // for "P[a][b][c][d]" the parts are "[a", "b", "c", "d]", and the stray brackets
                // are removed below. With no "[" at all, indexOf returns -1, substring throws, and
                // the catch block stores the exception message as the passage.
                allTimes = allStr.substring(allStr.indexOf("[")).split("]\\[");
                errorInfo = allStr.substring(0, allStr.indexOf("["));
            } catch (Exception e) {
                // On failure the times stay unset.
                errorInfo = e.getMessage();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            L.d("短文朗读=" + errorInfo);
            readEntity.originText = errorInfo;
            // The marks are taken only when there are exactly four parts, in the order start, end,
            // photo, read; any other count leaves them null.
            if (allTimes != null && allTimes.length == 4) {
                readEntity.musicStartTime = allTimes[0].replaceAll("\\[", "").replaceAll("]", "");
                readEntity.musicEndTime = allTimes[1].replaceAll("\\[", "").replaceAll("]", "");
                readEntity.photoTime = allTimes[2].replaceAll("\\[", "").replaceAll("]", "");
                readEntity.readTime = allTimes[3].replaceAll("\\[", "").replaceAll("]", "");
            }
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // A null media player means onDestroyView has already run, so nothing is shown.
                if (mediaPlayer == null) {
                    return;
                }
                // Without its times the question can't be played through: the error is shown and
                // nothing is kept, so the next visit loads it again.
                if (readEntity.readTime == null) {
                    readEntity = null;
                    dialog.dismiss();
                    L.t(getContext(), getString(R.string.error));
                    return;
                }
                showTextAndAnswer();
                showReadyState();
                dialog.dismiss();
            });
        };

        // The thread is not tied to the view's lifetime, which is why the callback checks
        // getActivity and mediaPlayer before touching anything.
        new Thread(runnable).start();
    }

    /**
     * Every callback switches to the UI thread before touching views or the dialog.
     */
    private void initSoundBuilder() {
        soundBuilder = new STSoundBuild.Build(getContext())
                .initSkEgnManager()
                .setSoundLister(new STSoundBuild.STSoundLister() {
                    // Receives the engine's JSON result, parses it as RetellResultGson and passes
                    // its result bean to applyResult.
                    @Override
                    public void soundEnd(final String s) {
                        getActivity().runOnUiThread(() -> {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // A null result bean is ignored by applyResult, so the answering view
                            // stays as it is.
                            RetellResultGson retellResultGson = GsonUtils.stringToBean(s, RetellResultGson.class);
                            applyResult(retellResultGson.result);
                        });
                    }

                    @Override
                    public void soundError(final String s) {
                        getActivity().runOnUiThread(() -> {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            L.t(getContext(), getString(R.string.evaluation_failed_network_error));
                        });
                    }

                    // Recording begins here: the 50 s countdown shows progress, and message 2 ends
                    // the recording after the same 50,000 ms.
                    @Override
                    public void soundStart() {
                        getActivity().runOnUiThread(() -> {
                            startCountdown(50);
                            progressHandler.sendEmptyMessageDelayed(2, 5 * 10_000);
                        });
                    }
                })
                .build();
    }

    @SuppressLint("SetTextI18n")
    private void showTextAndAnswer() {
        appendContent(readEntity.title);
        originTextView.setText(readEntity.originText);
        // Each "|" becomes a bullet line, so "A|B" shows as the header, then a bullet, A, a bullet
        // and B on separate lines.
        answerText.setText("参考答案：\n●\n" + readEntity.answer.replaceAll("\\|", "\n●\n"));
    }

    /**
     * The seek bar and timer start hidden; each phase in case 0 makes them visible again.
     */
    private void showReadyState() {
        contentLayout.setVisibility(View.VISIBLE);
        resultGroup1.setVisibility(View.GONE);
        resultGroup2.setVisibility(View.GONE);

        seekBar.setVisibility(View.INVISIBLE);
        timeText.setVisibility(View.INVISIBLE);
        stateText.setVisibility(View.VISIBLE);

        // After a one-second delay, message 1 starts the prompt and begins polling.
        progressHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @SuppressLint("SetTextI18n")
    public void showResult() {
        contentLayout.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);
        resultGroup1.setVisibility(View.VISIBLE);
        resultGroup2.setVisibility(View.VISIBLE);
        scoreText.setText("获得" + readEntity.score + "分");
    }

    /**
     * Pressing the button or its label does the same thing, so each pair is handled together.
     */
    @Override
    public void onClick(View v) {
        if (v == playButton1 || v == playLabel1) {
            if (recordPlayer != null && recordPlayer.isPlaying()) {
                recordPlayer.pause();
            }
            // Pausing also removes pending polls; starting again sends one poll at once, and case
            // 0 pauses at the end mark because a result is present.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                progressHandler.removeMessages(0);
            } else {
                // Replays from the start mark of the prompt rather than from 0.
                mediaPlayer.seekTo(Utils.getMillisecond(readEntity.musicStartTime));
                mediaPlayer.start();
                progressHandler.sendEmptyMessage(0);
            }
        } else if (v == playButton2 || v == playLabel2) {
            if (recordPlayer != null && recordPlayer.isPlaying()) {
                recordPlayer.pause();
            } else {
                setRecordPath();
                File file = new File(recordDir, recordFileName);
                if (file.exists()) {
                    playRecording(file.getPath());
                } else {
                    L.t(getContext(), "录音已失效,请重新朗读");
                }
            }
        } else if (v == redoButton) {
            readEntity.resultBean = null;
            readEntity.score = 0;
            showReadyState();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paraphrase, container, false);
        // recordDir and recordFileName are static, so each new view overwrites the path for every
        // instance; recording and playback set it again for this question. The file is named after
        // questionId.
        setRecordPath();

        contentLayout = view.findViewById(R.id.ll_bg);
        scoreText = view.findViewById(R.id.tv_score);
        stateText = view.findViewById(R.id.tv_state);
        seekBar = view.findViewById(R.id.seek_bar);
        playButton1 = view.findViewById(R.id.bt_play_1);
        playButton2 = view.findViewById(R.id.bt_play_2);
        playLabel1 = view.findViewById(R.id.tv_play_1);
        playLabel2 = view.findViewById(R.id.tv_play_2);
        timeText = view.findViewById(R.id.tv_time);
        redoButton = view.findViewById(R.id.bt_redo);
        originTextView = view.findViewById(R.id.tv_origin_text);
        answerText = view.findViewById(R.id.tv_answer);
        resultGroup1 = view.findViewById(R.id.group_result_1);
        resultGroup2 = view.findViewById(R.id.group_result_2);

        // Returning true consumes every touch, so the seek bar only shows countdown progress and
        // cannot be dragged.
        seekBar.setOnTouchListener((v, event) -> true);

        playLabel1.setOnClickListener(this);
        playButton1.setOnClickListener(this);
        playButton2.setOnClickListener(this);
        playLabel2.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        initBaseLoadingDialog();
        dialog.show();
        initSoundBuilder();
        mediaPlayer = new MediaPlayer();
        try {
            // The listener is set before prepareAsync, so the question loads only once the audio
            // is ready, and the dialog shown above stays up until then or until an error. If
            // setDataSource throws, loadQuestion is never called.
            mediaPlayer.setOnPreparedListener(mp -> loadQuestion());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                dialog.dismiss();
                return false;
            });
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
            L.t(getContext(), e.getMessage());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing every pending message stops polling and the delayed recording stop, so no
        // handler code runs against released players.
        progressHandler.removeCallbacksAndMessages(null);
        soundBuilder.cancelSound();
        // The entity is saved along with any result, so the next visit to this question skips the
        // network and can show the score at once.
        SharedPreferencesUtil.setQuestionGroups(getContext(), bookId, unitId, questionId, category, gradeId, classId,
                GsonUtils.objectToString(readEntity), questionType);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The players are set to null after release; the loadText callback and the click and play
        // code rely on that check.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (recordPlayer != null) {
            recordPlayer.stop();
            recordPlayer.reset();
            recordPlayer.release();
            recordPlayer = null;
        }
    }

    /**
     * Fields are set directly on the new fragment; audioUrl and textUrl must be present before
     * onCreateView, which starts preparing the audio.
     */
    public static ParaphraseFragment newInstance(String category, String bookId, String unitId,
                                              String audioUrl, String questionId, int gradeId, int questionType, int classId, String textUrl) {
        ParaphraseFragment fragment = new ParaphraseFragment();
        fragment.category = category;
        fragment.bookId = bookId;
        fragment.unitId = unitId;
        fragment.audioUrl = audioUrl;
        fragment.gradeId = gradeId;
        fragment.questionType = questionType;
        fragment.classId = classId;
        fragment.questionId = questionId;
        fragment.textUrl = textUrl;
        return fragment;
    }

    /**
     * Splits the title on image tags and adds text and image views to contentLayout in order;
     * "Hi<image>u</image>Bye" adds the text "Hi", an image from u, and then the text "Bye".
     */
    public void appendContent(String s) {
        // An empty string ends the recursion, for example when an image tag is the last thing in
        // the title.
        if (s.isEmpty()) {
            return;
        }
        if (s.contains("<image>")) {
            // The address between the tags is loaded into an image view; tapping the image opens
            // it in a detail dialog.
            if (s.startsWith("<image>")) {
                final String url = StringUtils.substringBetween(s, "<image>", "</image>");
                String remain = StringUtils.substringAfter(s, "</image>"); //剩余的字符串
                // Views are added through post, and posted runnables run in the order they were
                // posted, so the pieces appear in title order even though the recursion finishes
                // first.
                contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView item = new ImageView(getActivity());
                        item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        item.setAdjustViewBounds(true);
                        item.setOnClickListener(v -> {
                            new ImageDetailDialog(getActivity(), url).show();
                        });
                        Glide.with(getActivity()).load(url)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new RoundedCorners(ScreenUtils.dip2px(getActivity(), 12)))
                                .error(R.drawable.default_error_image)).into(item);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        contentLayout.addView(item, layoutParams);
                    }
                });
                // The text after the closing tag is handled recursively.
                appendContent(remain);
            } else {
                // The text before the first image tag becomes its own text view, and the
                // remainder, which starts with the tag, goes to the image branch.
                final String prefix = StringUtils.substringBefore(s, "<image>"); //<image>之前的字符串
                String remain = s.substring(prefix.length()); //剩余的字符串
                contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // <image>之前的剩余字符串
                        TextView item = new TextView(getActivity());
                        if (MusicApplication.displayMode == 1 || MusicApplication.displayMode == 4) {
                            item.setLineSpacing(4, 1);
                        }
                        item.setText(Utils.getPartSpanned(prefix));
                        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, originTextView.getTextSize());
                        item.setTextColor(getActivity().getResources().getColor(R.color.A2));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        contentLayout.addView(item, layoutParams);
                    }
                });
                appendContent(remain);
            }
        } else {
            //追加剩余不含<image>字符串
            contentLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Text views copy the passage view's text size, and display modes 1 and 4 add
                    // 4 px of extra line spacing.
                    TextView item = new TextView(getActivity());
                    if (MusicApplication.displayMode == 1 || MusicApplication.displayMode == 4) {
                        item.setLineSpacing(4, 1);
                    }
                    item.setText(Utils.getPartSpanned(s));
                    item.setTextSize(TypedValue.COMPLEX_UNIT_PX, originTextView.getTextSize());
                    item.setTextColor(getActivity().getResources().getColor(R.color.A2));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    contentLayout.addView(item, layoutParams);
                }
            });
        }
    }

    /**
     * The prompt is paused first so the two players never sound together.
     */
    private void playRecording(String path) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // A single recording player is reused; reset returns it to the idle state so a new data
        // source can be set, and the prepared listener starts playback.
        if (recordPlayer == null) {
            recordPlayer = new MediaPlayer();
            recordPlayer.setOnPreparedListener(MediaPlayer::start);
        } else {
            recordPlayer.reset();
        }
        try {
            recordPlayer.setDataSource(path);
            recordPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The score is passed as count, so a score of 6 gives the question id, the record prefix,
     * "001-" and then 6.
     */
    private String buildRecordName(int count) {
        return questionId + getRecordPrefix() + "001-" + count;
    }

    /**
     * The folder is "simulated/<category>" under the app's external files dir, and the file is the
     * question id plus ".mp3", so a new attempt overwrites the last one.
     */
    private void setRecordPath() {
        recordDir = getContext().getExternalFilesDir("simulated" + File.separator + category).getPath();
        recordFileName = questionId + ".mp3";
    }

    public String getRecordPrefix() {
        return bookId + unitId + Utils.getLIds()[0];
    }

    /**
     * Replaces any running countdown; time is in seconds, and ticks come once per second.
     */
    private void startCountdown(long time) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onFinish() {
                seekBar.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.INVISIBLE);
                stateText.setText("播放语音");
                progressHandler.sendEmptyMessage(0);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the number of seconds elapsed; with time 50 and 37,400 ms left,
                // 37,400 / 1000 = 37, so the progress is 13 and the label shows 37.
                seekBar.setProgress((int) (time - millisUntilFinished / 1000));
                timeText.setText(String.valueOf(millisUntilFinished / 1000));
            }
        };
        countDownTimer.start();
    }

    /**
     * Turns the engine's overall value into a score from 0 to 8, stores it together with the
     * result, shows it, submits it and, for breakthrough question types, reports the checkpoint
     * outcome.
     */
    private void applyResult(RetellResultGson.ResultBean resultBean) {
        if (resultBean != null) {
            // Each band of 10 counts as one point: overall 74 gives 6, 90 or higher gives 8, and
            // anything below 30 stays 0.
            int score = 0;
            if (resultBean.overall >= 90) {
                score = 8;
            } else if (resultBean.overall >= 80) {
                score = 7;
            } else if (resultBean.overall >= 70) {
                score = 6;
            } else if (resultBean.overall >= 60) {
                score = 5;
            } else if (resultBean.overall >= 50) {
                score = 4;
            } else if (resultBean.overall >= 40) {
                score = 3;
            } else if (resultBean.overall >= 30) {
                score = 2;
            }
            readEntity.score = score;
            readEntity.resultBean = resultBean;
            showResult();
            OkhttpUtil.submitOneQuestion(buildRecordName(score), questionType);

            // In breakthrough mode a score of 7 or more sends code 0 and anything lower sends code
            // 2, both with the same record prefix.
            if (QuestionNewTypeUtil.isBreakThrough(questionType)) {
                if (score >= 7) {
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getRecordPrefix());
                } else {
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getRecordPrefix());
                }
            }
        }
    }
}
