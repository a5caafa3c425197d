/*
 * Drives a spoken retelling exercise: it plays a prompt recording, downloads three LRC files whose
 * text becomes a key-word list, a hint block and a reference answer, streams the learner's speech
 * through IflytekUtils into an editable text box, and sends that text for scoring. Scoring is two
 * network calls in sequence, getWarrantId then getSSound, after which initResultBg shows the
 * returned scores and reports one derived score. The flags isSpeech and isSubmit, together with
 * the loading dialog, tie the click handler, the recognizer callbacks and the countdown timer
 * together. A countdown of twice the audio's length stops recognition automatically, and showType
 * 1 swaps the layout, adds previous/next buttons and turns the submit button into playback of the
 * saved recording.
 */
package com.alvonor.yctlw.fragments;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.OralResponseGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SSoundSingGson;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.lrc.LrcTimeItem;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToActivityMessage;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.IflytekUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SSoundUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jaygoo.widget.wlv.WaveLineView;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Every view bound in initView routes to onClick, which tells the clicked view apart by comparing
 * references.
 */
public class NewRetellFragment extends BaseFragment implements View.OnClickListener {
    private WaveLineView waveLineView;
    private RelativeLayout recordBg;
    private EditText editText;
    private FrameLayout transL;
    /**
     * True while the recognizer is listening; flipped by clicks on the record area and cleared by
     * redo, by the reset after a score and by the countdown's onFinish.
     */
    private boolean isSpeech;
    private String uId;
    private String pId;
    private String qId;
    private TextView redoTv, submitTv;
    private TextView startTimeTv, endTimeTv;
    private String mId;
    private SeekBar seekBar;
    private ImageButton playBt;
    private String musicPath;
    private LinearLayout resultBg;
    private TextView scoreTv, score1Tv, score2Tv, score3Tv, score4Tv, enTextView, transPlayTv, cnTv;
    /**
     * Space-separated words read from the type-0 LRC file in initData; it stays null until all
     * three downloads succeed, which is why getSSound substitutes an empty string.
     */
    private String mainWord;
    /**
     * Count of non-empty hint lines found in initData, used as a multiplier for the reported
     * score.
     */
    private int sentenceNum;
    private String tip;
    private IflytekUtils iflytekUtils;
    /**
     * Set once a score is shown; while true, a submit click outside showType 1 resets the input
     * views instead of scoring again.
     */
    private boolean isSubmit;
    private MediaPlayer mediaPlayer;
    private String musicName;
    private String cnLrcUrl;
    private String newWordUrl;
    private String enLrcUrl;
    /**
     * Incremented by each successful LRC download; the third success resets it to 0 and calls
     * initData, so a single failed download leaves the hint, answer and key words unset.
     */
    private int downloadNum;
    private SeekBar timeSeekBar;
    private CountDownTimer countDownTimer;
    private LinearLayout cnBg;
    private TextView downTimeTv;
    private int type;
    private int addType;
    private int showType;
    private TextView lastTv;
    private TextView nextTv;
    private int sType;
    /**
     * Player for the learner's own recording, created on first playback in showType 1 and released
     * in onDestroyView.
     */
    private MediaPlayer playRecorderMedia;

    /**
     * Values are written straight into the new instance's fields; showType keeps its default 0,
     * which selects the standard layout and makes the submit button score the text.
     */
    public static NewRetellFragment newInstance(String uId, String pId, String qId, String musicPath, String mId, int type, int addType, int sType, String cnLrcName, String newWord, String musicName, String enLrcName) {
        NewRetellFragment fragment = new NewRetellFragment();
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.musicPath = musicPath;
        fragment.type = type;
        fragment.addType = addType;
        fragment.sType = sType;
        fragment.mId = mId;
        fragment.cnLrcUrl = cnLrcName;
        fragment.newWordUrl = newWord;
        fragment.musicName = musicName;
        fragment.enLrcUrl = enLrcName;
        return fragment;
    }

    /**
     * Same as the other factory but also sets showType; passing 1 selects the alternate layout,
     * binds previous/next buttons and makes submit replay the recording.
     */
    public static NewRetellFragment newInstance(String uId, String pId, String qId, String musicPath, String mId, int type, int addType, int sType, String cnLrcName, String newWord, String musicName, String enLrcName, int showType) {
        NewRetellFragment fragment = new NewRetellFragment();
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.musicPath = musicPath;
        fragment.type = type;
        fragment.addType = addType;
        fragment.sType = sType;
        fragment.mId = mId;
        fragment.cnLrcUrl = cnLrcName;
        fragment.newWordUrl = newWord;
        fragment.musicName = musicName;
        fragment.enLrcUrl = enLrcName;
        fragment.showType = showType;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int mLayoutId = R.layout.new_retell_fragment;
        if (showType == 1) {
            mLayoutId = R.layout.fragment_new_retell_1;
        }
        View view = inflater.inflate(mLayoutId, container, false);
        initBaseLoadingDialog();
        // With no audio path only the inflated layout comes back: the loading dialog is not shown,
        // no views are bound, and no recognizer, player or downloads are started.
        if (TextUtils.isEmpty(musicPath)) {
            L.t(getContext(), "没有题目");
            return view;
        }
        // The dialog stays up until initData finishes after all three downloads, or until a
        // download error dismisses it.
        dialog.show();
        initView(view);
        iflytekUtils = new IflytekUtils(getContext(), new InterfaceUtil.IflytekListener() {
            @Override
            public void onError(int errorCode) {
                L.t(getContext(), "语音识别出错,错误代码" + errorCode);
            }

            @Override
            public void onBegin() {
                // The timer is null until the prompt audio is prepared; start() restarts the full
                // countdown for each new recognition session.
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
                recordBg.setVisibility(View.VISIBLE);
                waveLineView.startAnim();
            }

            @Override
            public void onResult(String result, boolean isLast) {
                // The final result stops the countdown, covers the screen with the dialog and
                // starts scoring; partial results only replace the text box contents, so the
                // transcript grows as the learner speaks.
                if (isLast) {
                    if (countDownTimer != null) {
                        downTimeTv.setText("");
                        countDownTimer.cancel();
                    }
                    dialog.show();
                    getWarrantId();
                } else {
                    editText.setText(result);
                }
            }
        });
        mediaPlayer = new MediaPlayer();
        try {
            // Once prepared, the duration sizes the seek bar, the recognizer limit and the
            // countdown, and playback starts once. Example: a 45000 ms prompt gives a 90000 ms
            // recognizer limit and a 90000 ms countdown.
            mediaPlayer.setOnPreparedListener(player -> {
                startTimeTv.setText("00:00");
                endTimeTv.setText(Utils.playTime(player.getDuration(), 1));
                seekBar.setMax(player.getDuration());
                iflytekUtils.createRecognizer(1, player.getDuration() * 2L, mId);
                initCountDownTimer(player.getDuration() * 2);
                initMediaPlayer(false);
            });
            // An IOException here is only printed, leaving the player unprepared so none of the
            // prepared listener's setup runs.
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SSoundUtil.initErrorString();
        // Each file goes into the user's lrc folder, named from musicName, the LRC type name and
        // mId; initData rebuilds the same names, so both places must change together.
        downLrcFile(MusicUtil.getUserDir() + "lrc/", musicName + LrcParser.getLrcTypeName(0) + mId + ".lrc", newWordUrl);
        downLrcFile(MusicUtil.getUserDir() + "lrc/", musicName + LrcParser.getLrcTypeName(3) + mId + ".lrc", cnLrcUrl);
        downLrcFile(MusicUtil.getUserDir() + "lrc/", musicName + LrcParser.getLrcTypeName(2) + mId + ".lrc", enLrcUrl);
        tip = "复述";
        transPlayTv.setText("点击" + tip);
        return view;
    }

    private void initView(View view) {
        waveLineView = (WaveLineView) view.findViewById(R.id.new_retell_fragment_record_anim);
        recordBg = (RelativeLayout) view.findViewById(R.id.new_retell_fragment_record_bg);
        editText = (EditText) view.findViewById(R.id.new_retell_fragment_trans_ed);
        transL = (FrameLayout) view.findViewById(R.id.new_retell_fragment_trans);
        redoTv = (TextView) view.findViewById(R.id.new_retell_fragment_redo);
        submitTv = (TextView) view.findViewById(R.id.new_retell_fragment_submit);
        startTimeTv = (TextView) view.findViewById(R.id.new_retell_fragment_start_time);
        endTimeTv = (TextView) view.findViewById(R.id.new_retell_fragment_end_time);
        seekBar = (SeekBar) view.findViewById(R.id.new_retell_fragment_seek_bar);
        playBt = (ImageButton) view.findViewById(R.id.new_retell_fragment_play);
        resultBg = (LinearLayout) view.findViewById(R.id.new_retell_fragment_result_bg);
        scoreTv = (TextView) view.findViewById(R.id.new_retell_fragment_score);
        score1Tv = (TextView) view.findViewById(R.id.new_retell_fragment_score_1);
        score2Tv = (TextView) view.findViewById(R.id.new_retell_fragment_score_2);
        score3Tv = (TextView) view.findViewById(R.id.new_retell_fragment_score_3);
        score4Tv = (TextView) view.findViewById(R.id.new_retell_fragment_score_4);
        enTextView = (TextView) view.findViewById(R.id.new_retell_fragment_answer_tv);
        transPlayTv = (TextView) view.findViewById(R.id.new_retell_fragment_trans_tv);
        cnBg = (LinearLayout) view.findViewById(R.id.new_retell_fragment_cn_bg);
        cnTv = (TextView) view.findViewById(R.id.new_retell_fragment_cn_tv);
        downTimeTv = (TextView) view.findViewById(R.id.down_time_tv);
        if (showType == 1) {
            lastTv = (TextView) view.findViewById(R.id.oral_fragment_last);
            nextTv = (TextView) view.findViewById(R.id.oral_fragment_next);
            lastTv.setOnClickListener(this);
            nextTv.setOnClickListener(this);
        }
        timeSeekBar = (SeekBar) view.findViewById(R.id.new_retell_fragment_time_seek_bar);
        redoTv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        playBt.setOnClickListener(this);
        transL.setOnClickListener(this);
        // Only releasing the thumb seeks the player, so a drag does not seek at every step; while
        // playing, musicHandler keeps overwriting the progress.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaPlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Redo abandons the current attempt: an active session is stopped along with the countdown
        // and animation, then the input area and hint are shown, the result hidden, the text
        // cleared and submit hidden.
        if (v == redoTv) {
            if (isSpeech) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                waveLineView.stopAnim();
                transPlayTv.setText("点击" + tip);
                iflytekUtils.mIatStop(true, false);
            }
            transL.setVisibility(View.VISIBLE);
            resultBg.setVisibility(View.GONE);
            cnBg.setVisibility(View.VISIBLE);
            isSpeech = false;
            editText.setText("");
            recordBg.setVisibility(View.GONE);
            submitTv.setVisibility(View.GONE);
            submitTv.setText(getText(R.string.replay));
        } else if (v == submitTv) {
            if (showType == 1) {
                // In showType 1 submit plays the recording file at msc/<mId>.wav under external
                // storage; without that file only a toast is shown.
                File recordFile = new File(Environment.getExternalStorageDirectory() + "/msc/" + mId + ".wav");
                if (!recordFile.exists()) {
                    L.t(getContext(), "还没有录音");
                    return;
                }
                // Three states: no player yet creates and prepares one; playing pauses; anything
                // else goes through playRecorder, which seeks to 0, so resuming after a pause
                // starts again from the beginning.
                if (playRecorderMedia == null) {
                    submitTv.setText(getText(R.string.stop));
                    playRecorder();
                } else if (playRecorderMedia.isPlaying()) {
                    submitTv.setText(getText(R.string.replay));
                    playRecorderMedia.pause();
                } else {
                    submitTv.setText(getText(R.string.stop));
                    playRecorder();
                }
            } else {
                // Prompt playback is paused before scoring or resetting so the audio does not keep
                // running behind the result.
                initMediaPlayer(true);
                if (!isSubmit) {
                    if (TextUtils.isEmpty(getTrans())) {
                        L.t(getContext(), "没有可以提交内容");
                        return;
                    }
                    // While listening, the recognizer is stopped and scoring is left to its final
                    // onResult, which calls getWarrantId; otherwise the typed or already
                    // recognized text is scored directly.
                    if (isSpeech) {
                        iflytekUtils.mIatStop(false, false);
                    } else {
                        getWarrantId();
                    }
                } else {
                    redoTv.setVisibility(View.VISIBLE);
                    transL.setVisibility(View.VISIBLE);
                    resultBg.setVisibility(View.GONE);
                    cnBg.setVisibility(View.VISIBLE);
                    if (isSpeech) {
                        iflytekUtils.mIatStop(true, false);
                    }
                    isSpeech = false;
                    editText.setText("");
                    recordBg.setVisibility(View.GONE);
                    submitTv.setVisibility(View.GONE);
                    submitTv.setText("提交");
                }
            }
        } else if (v == playBt) {
            if (isSpeech) {
                L.t(getContext(), "复述中,无法播放音频");
                return;
            }
            // Passing isPlaying makes this a toggle: a playing prompt pauses, a stopped one
            // starts.
            initMediaPlayer(mediaPlayer.isPlaying());
        } else if (v == transL) {
            // The record area toggles recognition, pausing the prompt first. On stop, empty text
            // discards the session with a true first argument and hides the panel, while any text
            // stops with false so the final onResult scores it. Starting only begins listening;
            // the countdown and wave animation start in onBegin.
            initMediaPlayer(true);
            if (isSpeech) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                waveLineView.stopAnim();
                if (TextUtils.isEmpty(getTrans())) {
                    iflytekUtils.mIatStop(true, false);
                    recordBg.setVisibility(View.GONE);
                    L.t(getContext(), "未检测到声音");
                } else {
                    iflytekUtils.mIatStop(false, false);
                }
                transPlayTv.setText("点击" + tip);
            } else {
                iflytekUtils.mIatStartListening();
                transPlayTv.setText("停止" + tip);
                recordBg.setVisibility(View.VISIBLE);
            }
            isSpeech = !isSpeech;
        } else if (v == lastTv) {
            // Previous and next are forwarded to the host through EventBus as
            // FragmentToActivityMessage codes 2 and 3; these views are bound only when showType is
            // 1, otherwise the fields stay null and these branches never match a clicked view.
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(2, 0));
        } else if (v == nextTv) {
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(3, 0));
        }
    }

    /**
     * The guards make both directions idempotent: pausing a stopped player or starting a playing
     * one returns early, so the progress loop is never posted twice. Starting sends message 0 to
     * begin the loop, pausing removes it, and the button background switches between the play and
     * stop drawables.
     */
    private void initMediaPlayer(boolean isPause) {
        if (isPause) {
            if (!mediaPlayer.isPlaying()) {
                return;
            }
            mediaPlayer.pause();
            musicHandler.removeMessages(0);
            playBt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.review_play_record_bg));
        } else {
            if (mediaPlayer.isPlaying()) {
                return;
            }
            mediaPlayer.start();
            musicHandler.sendEmptyMessage(0);
            playBt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.review_stop_record_bg));
        }
    }

    /**
     * First scoring step: fetches a warrant id from the app's API and hands it to getSSound. The
     * dialog is dismissed here on every path except success, where getSSound's callback dismisses
     * it.
     */
    private void getWarrantId() {
        YcGetBuild.get().url("https://api.app.example/api_question/singsound")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        L.t(getContext(), e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<SSoundSingGson> result = gson.fromJson(response, new TypeToken<RequestResult<SSoundSingGson>>() {
                        }.getType());
                        // A ret of "0" continues scoring, "2000" leads to repeatLogin, and any
                        // other code shows the server's msg.
                        if (result.ret.equals("0")) {
                            String warrantId = result.data.warrant_id;
                            getSSound(warrantId);
                        } else if ("2000".equals(result.ret)) {
                            dialog.dismiss();
                            repeatLogin();
                        } else {
                            dialog.dismiss();
                            L.t(getContext(), result.msg);
                        }
                    }
                }).Build();
    }

    /**
     * Posts the current text, the user id and the key words to the evaluation service, with the
     * remaining fixed parameters sent unchanged on every call. A response parsed with errId 0
     * hides the input and hint and shows the scores; a null parse or another errId only shows a
     * toast.
     */
    private void getSSound(String warrantId) {
        OkHttpUtils
                .post()
                .url("https://v3.aes.ssapi.cn/api/v3/essayEvalute")
                .addParams("app_id", "YOUR_APP_ID")
                .addParams("warrant_id", warrantId)
                .addParams("user_id", uId)
                .addParams("question_type", "custom")
                .addParams("essay_content", getTrans())
                .addParams("essay_id", "0000")
                .addParams("lowest_words", "30")
                .addParams("study_phase", "1250")
                .addParams("main_point", mainWord == null ? "" : mainWord)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        L.t(getContext(), e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        OralResponseGson gson = GsonUtils.stringToBean(response, OralResponseGson.class);
                        if (gson != null && gson.errId == 0) {
                            transL.setVisibility(View.GONE);
                            cnBg.setVisibility(View.GONE);
                            submitTv.setVisibility(View.VISIBLE);
                            initResultBg(gson);
                        } else {
                            L.t(getContext(), "解析出错");
                        }
                    }
                });
    }

    private void initResultBg(OralResponseGson gson) {
        if (gson != null && gson.errId == 0) {
            resultBg.setVisibility(View.VISIBLE);
            // Each label is wrapped in a grey colour tag by Utils.colorHtml5 and followed by the
            // sub-score times ten; a lexicon_score of 8, for example, shows as the label followed
            // by 80.
            String str1 = Utils.colorHtml5("999999", "词汇：") + gson.response.lexicon_score * 10;
            String str2 = Utils.colorHtml5("999999", "语法：") + gson.response.grammar_score * 10;
            String str3 = Utils.colorHtml5("999999", "内容：") + gson.response.topic_score * 10;
            String str4 = Utils.colorHtml5("999999", "可读性：") + gson.response.readability_score * 10;
            Spanned spanned1, spanned2, spanned3, spanned4;
            // Html.fromHtml with a flags argument exists only from API 24, so older devices use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned1 = Html.fromHtml(str1, Html.FROM_HTML_MODE_COMPACT);
                spanned2 = Html.fromHtml(str2, Html.FROM_HTML_MODE_COMPACT);
                spanned3 = Html.fromHtml(str3, Html.FROM_HTML_MODE_COMPACT);
                spanned4 = Html.fromHtml(str4, Html.FROM_HTML_MODE_COMPACT);
            } else {
                spanned1 = Html.fromHtml(str1);
                spanned2 = Html.fromHtml(str2);
                spanned3 = Html.fromHtml(str3);
                spanned4 = Html.fromHtml(str4);
            }
            int totalScore = gson.response.total_score * 10;
            scoreTv.setText(String.valueOf(totalScore));
            score1Tv.setText(spanned1);
            score2Tv.setText(spanned2);
            score3Tv.setText(spanned3);
            score4Tv.setText(spanned4);
            isSubmit = true;
            // The right-hand side is computed in int arithmetic before widening, so the fraction
            // is dropped: 5 hint sentences and a total of 73 give 5*2*73 = 730, then 730/100 = 7,
            // stored as 7.0.
            double score = sentenceNum * 2 * totalScore / 100;
            // The three ids, a fixed marker and the score are concatenated into one string for
            // submitOneQuestion.
            OkhttpUtil.submitOneQuestion(mId + pId + qId + "1001-" + score, 1);
        } else {
            isSubmit = false;
            resultBg.setVisibility(View.GONE);
        }
    }

    /**
     * Handler messages are removed before the player is released so a pending tick cannot read the
     * position of a released player; the countdown, the recognizer and the recording player are
     * then stopped and dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (musicHandler != null) {
            musicHandler.removeMessages(0);
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (iflytekUtils != null) {
            iflytekUtils.mIatStop(true, true);
        }
        if (playRecorderMedia != null) {
            playRecorderMedia.stop();
            playRecorderMedia.release();
            playRecorderMedia = null;
        }
    }

    /**
     * Pauses the prompt only if it is playing; the null check covers a fragment created without an
     * audio path, where no player exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Returns the text box contents, which hold either typed text or the latest recognizer result;
     * an empty string blocks submission.
     */
    private String getTrans() {
        return editText.getText().toString();
    }

    /**
     * Each saved file is passed to LrcParser.encodeLrc before it is counted, so initData only
     * reads processed files. On failure the dialog is closed and a toast shown, but the counter is
     * not advanced.
     */
    public void downLrcFile(final String path, final String name, String url) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(path, name) {
                    @Override
                    public void onResponse(File response, int id) {
                        LrcParser.encodeLrc(path + name);
                        downloadNum++;
                        if (downloadNum == 3) {
                            downloadNum = 0;
                            initData();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                    }

                });
    }

    /**
     * Builds the exercise text from the three downloaded files: key words into mainWord, hint
     * lines into cnTv and counted into sentenceNum, reference lines into enTextView, then closes
     * the loading dialog.
     */
    private void initData() {
        //获取重要词汇
        mainWord = getMainWord(MusicUtil.getUserDir() + "lrc" + File.separator + musicName + LrcParser.getLrcTypeName(0) + mId + ".lrc");
        //获取中文提示
        File file = new File(MusicUtil.getUserDir() + "lrc", musicName + LrcParser.getLrcTypeName(3) + mId + ".lrc");
        LrcBean bean = LrcParser.parserLrcFromFile(file.getAbsolutePath(), file.exists(), "read");
        File fileEn = new File(MusicUtil.getUserDir() + "lrc", musicName + LrcParser.getLrcTypeName(2) + mId + ".lrc");
        LrcBean beanEn = LrcParser.parserLrcFromFile(fileEn.getAbsolutePath(), fileEn.exists(), "read");
        StringBuilder stringBuilder = new StringBuilder();
        // Reset so that a repeat call does not add to an earlier count.
        sentenceNum = 0;
        if ((bean != null) && (bean.items != null)) {
            // The loop skips the first and last parsed items and any empty lines, so a file of
            // three items with content only in the middle yields one sentence; with two or fewer
            // items nothing is shown and sentenceNum stays 0.
            for (int i = 1; i < bean.items.size() - 1; i++) {
                LrcTimeItem item = bean.items.get(i);
                if (!TextUtils.isEmpty(item.content)) {
                    sentenceNum++;
                    stringBuilder.append(item.content).append("\n");
                }
            }
        }
        String str = stringBuilder.toString();
        cnTv.setText(str);
        stringBuilder = new StringBuilder();
        // The reference answer follows the same skipping rule but is not counted.
        if (beanEn != null && beanEn.items != null) {
            for (int i = 1; i < beanEn.items.size() - 1; i++) {
                LrcTimeItem item = beanEn.items.get(i);
                if (!TextUtils.isEmpty(item.content)) {
                    stringBuilder.append(item.content).append("\n");
                }
            }
        }
        str = stringBuilder.toString();
        enTextView.setText(Utils.getSpanned(str, false, "", true));
        dialog.dismiss();
    }

    /**
     * Joins the word names from LrcParser.getWordUtils with a space after each, giving for example
     * "apple river "; a null list gives an empty string.
     */
    private String getMainWord(String url) {
        List<WordUtil> wordUtils = LrcParser.getWordUtils(url, mId);
        StringBuilder stringBuilder = new StringBuilder();
        if (wordUtils != null) {
            for (WordUtil item : wordUtils) {
                stringBuilder.append(item.getWordName()).append(" ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The bar maximum is updated on every call, but the timer is built only once, so a later call
     * keeps the first timer's length.
     */
    private void initCountDownTimer(long time) {
        timeSeekBar.setMax((int) (time));
        if (countDownTimer == null)
            countDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Progress is elapsed time: with a 90000 ms limit and 60000 ms left, the bar
                    // shows 30000.
                    timeSeekBar.setProgress((int) (timeSeekBar.getMax() - millisUntilFinished));
                    downTimeTv.setText("自动提交剩余时间:" + Utils.playTime(millisUntilFinished, 1));
                }

                // Time running out stops recognition the same way a manual stop does: empty text
                // is discarded and the panel hidden, any text is left for the final result to
                // score, and isSpeech is cleared so the next tap starts a new session.
                @Override
                public void onFinish() {
                    downTimeTv.setText("已超时");
                    if (TextUtils.isEmpty(getTrans())) {
                        recordBg.setVisibility(View.GONE);
                        iflytekUtils.mIatStop(true, false);
                    } else {
                        iflytekUtils.mIatStop(false, false);
                    }
                    waveLineView.stopAnim();
                    transPlayTv.setText("点击" + tip);
                    isSpeech = false;

                }
            };
    }

    /**
     * Creates the playback player lazily and starts it once prepared; later calls rewind to 0 and
     * restart. Completion resets the submit text to replay.
     */
    private void playRecorder() {
        if (playRecorderMedia == null) {
            playRecorderMedia = new MediaPlayer();
            playRecorderMedia.setOnPreparedListener(player -> playRecorderMedia.start());
            playRecorderMedia.setOnCompletionListener(player -> submitTv.setText(getText(R.string.replay)));
            try {
                playRecorderMedia.setDataSource(Environment.getExternalStorageDirectory() + "/msc/" + mId + ".wav");
                playRecorderMedia.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            playRecorderMedia.seekTo(0);
            playRecorderMedia.start();
        }
    }

    /**
     * Message 0 re-posts itself every 100 ms (with no delay it would hold the main thread), so the
     * seek bar and clock keep refreshing until removeMessages(0) is called.
     */
    private Handler musicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                startTimeTv.setText(Utils.playTime(mediaPlayer.getCurrentPosition(), 1));
                sendEmptyMessageDelayed(0, 100);
            } else {
                // Any other message code stops the loop by clearing pending message 0.
                removeMessages(0);
            }
        }
    };
}
