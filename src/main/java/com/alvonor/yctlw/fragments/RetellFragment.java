/*
 * Plays a listening clip and lets the user retell it aloud, holding a button to run speech
 * recognition and collecting each recognized, editable sentence as a list of segments. The segment
 * list and the playback position live in retellEntity. It is loaded from SharedPreferencesUtil in
 * onCreateView and written back in onDestroyView under the same uId/pId/qId/mId/type/sType/addType
 * key. Submitting is a fixed chain: getWarrantId fetches a warrant id, getSSound posts the joined
 * segments for evaluation, and initResultBg shows the scores. isSubmit then turns the submit
 * button into a way back to editing.
 */
package com.alvonor.yctlw.fragments;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.OralResultDetailAdapter;
import com.alvonor.yctlw.adapter.RetellTranAdapter;
import com.alvonor.yctlw.entity.RetellEntity;
import com.alvonor.yctlw.gson.Composition;
import com.alvonor.yctlw.gson.OralResponseGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SSoundSingGson;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.IflytekUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SSoundUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.MyListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jaygoo.widget.wlv.WaveLineView;

import okhttp3.Call;

public class RetellFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton closeBt, sureBt, recordCloseBt, playBt;
    private WaveLineView waveLineView;
    private RelativeLayout recordBg;
    private TextView tranExplainTv, tranTv, redoTv, submitTv, startTimeTv, endTimeTv, scoreTv, tranPlayTv, tipTv;
    private TextView score1Tv, score2Tv, score3Tv, score4Tv;
    private LinearLayout scoreOperateBg, resultBg;
    private EditText editText;
    private SeekBar seekBar;
    private ListView tranListView;
    private MyListView listView;
    private ScrollView playBg;
    private FrameLayout transL;
    private ConstraintLayout constraintLayout;

    private RetellEntity retellEntity;
    private RetellTranAdapter adapter;
    private IflytekUtils iflytekUtils;
    private MediaPlayer mediaPlayer;
    private OralResultDetailAdapter detailAdapter;

    /**
     * Path handed to MediaPlayer.setDataSource. When newInstance receives an empty or null value,
     * onCreateView replaces it with a fixed file under MusicUtil.getUserDir().
     */
    private String musicPath;
    private String uId;
    /**
     * True only while the score panel from a successful evaluation is showing. In that state a
     * press on submitTv restores the editing views instead of submitting again.
     */
    private boolean isSubmit;
    /**
     * tip is chosen in onCreateView from pId + qId and reused as the suffix of the hold-to-talk
     * prompts and as the submit button text once results are shown.
     */
    private String pId, qId, mId, tip;
    /**
     * Together with the ids above, these ints form the key under which retellEntity is stored.
     * addType 3 also triggers the checkpoint broadcast after a successful evaluation.
     */
    private int type, addType, sType;

    /**
     * Message 0 refreshes the seek bar and elapsed-time text from the player and re-posts itself
     * with no delay, so updates keep running until something calls removeMessages(0). Any other
     * what value clears that loop. The no-argument Handler binds to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler musicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                startTimeTv.setText(Utils.playTime(mediaPlayer.getCurrentPosition(), 1));
                sendEmptyMessage(0);
            } else {
                removeMessages(0);
            }
        }
    };

    /**
     * The arguments are copied straight into fields rather than into a Bundle. tip is not set
     * here; it is set later in onCreateView.
     */
    public static RetellFragment newInstance(String uId, String pId, String qId, String musicPath, String mId, int type, int addType, int sType) {
        RetellFragment retellFragment = new RetellFragment();
        retellFragment.uId = uId;
        retellFragment.pId = pId;
        retellFragment.qId = qId;
        retellFragment.musicPath = musicPath;
        retellFragment.type = type;
        retellFragment.addType = addType;
        retellFragment.sType = sType;
        retellFragment.mId = mId;
        return retellFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_retell, container, false);
        initView(view);

        if (TextUtils.isEmpty(musicPath)) {
            musicPath = MusicUtil.getUserDir() + "down/30/40406/test.mp3";
        }
        // Restores the saved segments and play position for this question key. If stringToBean
        // yields null, a fresh entity with an empty list is used, so the adapter and getTrans
        // always get a non-null list.
        retellEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType), RetellEntity.class);
        if (retellEntity == null) {
            retellEntity = new RetellEntity();
            retellEntity.setTranContents(new ArrayList<>());
        }

        mediaPlayer = new MediaPlayer();
        try {
            // Runs once prepareAsync finishes. The seek bar max is the duration in milliseconds,
            // so its progress uses the same unit as getCurrentPosition. For example, a 90000 ms
            // clip with a saved position of 30000 starts the bar one third along.
            mediaPlayer.setOnPreparedListener(mediaPlayer -> {
                startTimeTv.setText(Utils.playTime(retellEntity.getPlayTime(), 1));
                endTimeTv.setText(Utils.playTime(mediaPlayer.getDuration(), 1));
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.seekTo(retellEntity.getPlayTime());
            });
            // If setDataSource throws, the trace is printed, the user is told (except on "0308",
            // which hides the play controls), the play controls are disabled and the player stays
            // unprepared, so duration, max and the restored position are never set.
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            if (!(pId + qId).equals("0308")) {
                L.t(getContext(), "音频加载失败");
            }
            playBt.setEnabled(false);
            seekBar.setEnabled(false);
        }

        Map<String, String> resultMap = SSoundUtil.initErrorString();
        // The adapter starts with no data; initResultBg fills it with the evaluation's detail
        // rows.
        detailAdapter = new OralResultDetailAdapter(null, getContext(), resultMap);
        listView.setAdapter(detailAdapter);

        // onBegin opens the recording panel and the wave animation. Partial results only preview
        // in tranTv. The final result lands in editText, where the user can correct it before
        // sureBt stores it as a segment.
        iflytekUtils = new IflytekUtils(getContext(), new InterfaceUtil.IflytekListener() {
            @Override
            public void onError(int code) {
                L.t(getContext(), "语音识别出错,错误代码" + code);
            }

            @Override
            public void onBegin() {
                recordBg.setVisibility(View.VISIBLE);
                waveLineView.setVisibility(View.VISIBLE);
                tranExplainTv.setVisibility(View.VISIBLE);
                tranTv.setVisibility(View.VISIBLE);
                scoreOperateBg.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                waveLineView.startAnim();
                tranTv.setText("按住" + tip);
            }

            @Override
            public void onResult(String result, boolean isLast) {
                // A non-final empty result is ignored, so the preview keeps the last non-empty
                // partial text.
                if (isLast) {
                    editText.setText(result);
                } else {
                    if (!TextUtils.isEmpty(result)) {
                        tranTv.setText(result);
                        tranTv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                    }
                }
            }
        });
        iflytekUtils.createRecognizer(1);
        // The adapter is built on the entity's own list. Later changes made through retellEntity
        // are shown by calling setData or setTrans on the adapter.
        adapter = new RetellTranAdapter(getContext(), retellEntity.getTranContents());
        tranListView.setAdapter(adapter);

        // Fetches the question title in the background; tipTv is filled when the response arrives.
        getComposition();

        // The "0308" combination switches the prompt wording and hides the whole playback control
        // block. This matches the IOException branch above, which skips its message for the same
        // combination.
        if ((pId + qId).equals("0308")) {
            tip = "说作文";
            constraintLayout.setVisibility(View.GONE);
        } else {
            tip = "复述";
            constraintLayout.setVisibility(View.VISIBLE);
        }
        tranPlayTv.setText("按住" + tip);

        // post() defers the scroll until after layout, when the ScrollView knows its content
        // height; scrolling before that would have nothing to scroll.
        playBg.post(() -> playBg.fullScroll(ScrollView.FOCUS_DOWN));

        return view;
    }

    /**
     * Binds every view and installs the list, touch, click and seek listeners. It must run before
     * anything in onCreateView touches these fields.
     */
    private void initView(View view) {
        closeBt = view.findViewById(R.id.retell_fragment_close);
        waveLineView = view.findViewById(R.id.retell_fragment_record_anim);
        recordBg = view.findViewById(R.id.retell_fragment_record_bg);
        tranExplainTv = view.findViewById(R.id.retell_fragment_record_explain);
        tranTv = view.findViewById(R.id.retell_fragment_record_text);
        scoreOperateBg = view.findViewById(R.id.retell_fragment_score_operate_bg);
        sureBt = view.findViewById(R.id.retell_fragment_sure);
        editText = view.findViewById(R.id.retell_fragment_trans_ed);
        transL = view.findViewById(R.id.retell_fragment_trans);
        redoTv = view.findViewById(R.id.retell_fragment_redo);
        submitTv = view.findViewById(R.id.retell_fragment_submit);
        recordCloseBt = view.findViewById(R.id.retell_fragment_record_close);
        startTimeTv = view.findViewById(R.id.retell_fragment_start_time);
        endTimeTv = view.findViewById(R.id.retell_fragment_end_time);
        seekBar = view.findViewById(R.id.retell_fragment_seek_bar);
        playBt = view.findViewById(R.id.retell_fragment_play);
        tranListView = view.findViewById(R.id.retell_fragment_tran_list);
        View signView = view.findViewById(R.id.retell_fragment_sign_view);
        tipTv = view.findViewById(R.id.retell_fragment_tip);
        tranListView.setOnItemClickListener((adapterView, view1, position, l) -> {
            // Marks this row as the one to replace, so the next sureBt press overwrites it instead
            // of appending. The recording panel then opens with the re-record prompt.
            adapter.setChangePosition(position);
            recordBg.setVisibility(View.VISIBLE);
            waveLineView.setVisibility(View.VISIBLE);
            tranExplainTv.setVisibility(View.VISIBLE);
            tranTv.setVisibility(View.VISIBLE);
            scoreOperateBg.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            tranTv.setText("重新" + tip);

            int[] location = new int[2];
            view1.getLocationOnScreen(location);

            // The row's on-screen top is compared with signView's on-screen Y. Rows within 100px of
            // it, or below it, make the page scroll to the bottom so the recording panel comes into view.
            int[] signLocation = new int[2];
            signView.getLocationOnScreen(signLocation);
            float signViewY = signLocation[1];
            if (location[1] > signViewY - 100) {
                playBg.post(() -> playBg.fullScroll(ScrollView.FOCUS_DOWN));
            }
        });
        resultBg = view.findViewById(R.id.retell_fragment_result_bg);
        scoreTv = view.findViewById(R.id.retell_fragment_score);
        score1Tv = view.findViewById(R.id.retell_fragment_score_1);
        score2Tv = view.findViewById(R.id.retell_fragment_score_2);
        score3Tv = view.findViewById(R.id.retell_fragment_score_3);
        score4Tv = view.findViewById(R.id.retell_fragment_score_4);
        listView = view.findViewById(R.id.retell_fragment_list);
        playBg = view.findViewById(R.id.retell_fragment_play_bg);
        tranPlayTv = view.findViewById(R.id.retell_fragment_trans_tv);
        constraintLayout = view.findViewById(R.id.retell_fragment_play_control);

        // Returning true consumes ACTION_DOWN, which is what makes this view receive the matching
        // ACTION_UP (or ACTION_CANCEL, when the gesture is taken away). Pressing starts recognition
        // and pauses the audio so it is not recorded.
        transL.setOnTouchListener((view1, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view1.setPressed(true);
                    iflytekUtils.mIatStartListening();
                    // Passing true pauses the clip only if it is playing, so the speaker output is
                    // not captured by the microphone.
                    initMediaPlayer(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    view1.setPressed(false);
                    waveLineView.stopAnim();
                    waveLineView.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    scoreOperateBg.setVisibility(View.VISIBLE);
                    tranExplainTv.setVisibility(View.GONE);
                    tranTv.setVisibility(View.GONE);
                    // Releasing more than 100px above the button cancels the recognition
                    float distance = -motionEvent.getY();
                    // Worked case: releasing at getY() = -150 gives distance 150, which takes the
                    // cancel branch with true as the first argument. Releasing at getY() = 20
                    // gives -20 and the normal stop, whose final result fills editText.
                    if (distance > 100) {
                        iflytekUtils.mIatStop(true, false);
                        L.t(getContext(), "已取消翻译");
                    } else {
                        iflytekUtils.mIatStop(false, false);
                    }
                    break;
            }
            return true;
        });

        sureBt.setOnClickListener(this);
        closeBt.setOnClickListener(this);
        redoTv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        recordCloseBt.setOnClickListener(this);
        playBt.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking happens once, when the finger leaves the bar, not on every progress step
            // while dragging.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaPlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Branches on view identity; each button registered in initView has its own case.
        if (v == sureBt) {
            recordBg.setVisibility(View.GONE);
            scoreOperateBg.setVisibility(View.GONE);
            // A change position of -1 means append a new segment; any other value is the index to
            // overwrite. For example, with ["a","b"] and position 1, confirming "c" gives
            // ["a","c"].
            if (adapter.getChangePosition() == -1) {
                retellEntity.getTranContents().add(editText.getText().toString());
            } else {
                retellEntity.getTranContents().set(adapter.getChangePosition(), editText.getText().toString());
            }
            editText.setText("");
            // Passing -1 puts the adapter back into append mode, and the scroll shows the newest
            // row.
            adapter.setData(-1, retellEntity.getTranContents());
            playBg.post(() -> playBg.fullScroll(ScrollView.FOCUS_DOWN));
        } else if (v == closeBt) {
            // Unlike recordCloseBt, this leaves the recording panel visible while clearing the
            // pending text and hiding the confirm area.
            recordBg.setVisibility(View.VISIBLE);
            scoreOperateBg.setVisibility(View.GONE);
            editText.setText("");
        } else if (v == redoTv) {
            // A new list replaces the old one, so the adapter must be handed the new reference or
            // it would keep showing the discarded segments.
            retellEntity.setTranContents(new ArrayList<>());
            adapter.setTrans(retellEntity.getTranContents());
        } else if (v == submitTv) {
            // The clip is paused in both states before toggling.
            initMediaPlayer(true);
            if (!isSubmit) {
                // getTrans is empty both when there are no segments and when every segment is an
                // empty string.
                if (TextUtils.isEmpty(getTrans())) {
                    L.t(getContext(), "没有可以提交内容");
                    return;
                }
                getWarrantId();
            } else {
                redoTv.setVisibility(View.VISIBLE);
                transL.setVisibility(View.VISIBLE);
                playBg.setVisibility(View.VISIBLE);
                resultBg.setVisibility(View.GONE);
                submitTv.setText("提交");
                isSubmit = false;
            }
        } else if (v == recordCloseBt) {
            recordBg.setVisibility(View.GONE);
            scoreOperateBg.setVisibility(View.GONE);
            editText.setText("");
        } else if (v == playBt) {
            // Passing isPlaying flips the state: while playing, true pauses; while paused, false
            // starts.
            initMediaPlayer(mediaPlayer.isPlaying());
        }
    }

    /**
     * run true means pause if playing, and false means start if not playing. Each branch keeps the
     * player, the handler refresh loop and the play/stop background in step. A call that matches
     * the current state changes nothing.
     */
    private void initMediaPlayer(boolean run) {
        if (run) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                musicHandler.removeMessages(0);
                playBt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.review_play_record_bg));
            }
        } else {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                musicHandler.sendEmptyMessage(0);
                playBt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.review_stop_record_bg));
            }
        }
    }

    /**
     * First step of submission. Response ret "0" carries the warrant id on to getSSound, "2000"
     * calls repeatLogin, and any other value passes the server message to L.t.
     */
    private void getWarrantId() {
        YcGetBuild.get().url("https://api.retell-app.example/api_question/singsound").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getContext(), e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<SSoundSingGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<SSoundSingGson>>() {
                }.getType());
                // ret is compared with equals on the parsed value, so a response that parses
                // without ret would throw here.
                if (result.ret.equals("0")) {
                    String warrantId = result.data.warrant_id;
                    getSSound(warrantId);
                } else if ("2000".equals(result.ret)) {
                    repeatLogin();
                } else {
                    L.t(getContext(), result.msg);
                }
            }
        }).Build();
    }

    private void getSSound(String warrantId) {
        // Form POST whose essay_content is recomputed from the current segments at send time, with
        // the user id and the warrant id from the previous step.
        OkHttpUtils.post()
                .url("https://v3.aes.ssapi.cn/api/v3/essayEvalute")
                .addParams("app_id", "YOUR_APP_ID")
                .addParams("warrant_id", warrantId)
                .addParams("user_id", uId)
                .addParams("question_type", "custom")
                .addParams("essay_content", getTrans())
                .addParams("essay_id", "0000")
                .addParams("lowest_words", "30")
                .addParams("study_phase", "1250")
                .addParams("main_point", "test yes case")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getContext(), e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The draft text is cleared for every response that arrives, whether or
                        // not it parses.
                        editText.setText("");
                        OralResponseGson gson = GsonUtils.stringToBean(response, OralResponseGson.class);
                        // Success requires a parsed body with errId 0. The editing views are then
                        // hidden and the submit button shows tip, before the scores are drawn.
                        if (null != gson && gson.errId == 0) {
                            redoTv.setVisibility(View.GONE);
                            transL.setVisibility(View.GONE);
                            playBg.setVisibility(View.GONE);
                            submitTv.setText(tip);
                            initResultBg(gson);
                        } else {
                            L.t(getContext(), "解析出错");
                        }
                    }
                });
    }

    /**
     * Each sub-score is multiplied by 10 for display, so a lexicon_score of 8 shows as 80 after a
     * grey label. The labels pass through Html.fromHtml to apply the color markup.
     */
    private void initResultBg(OralResponseGson gson) {
        if (null != gson && gson.errId == 0) {
            resultBg.setVisibility(View.VISIBLE);
            String lavelScore = Utils.colorHtml5("999999", "词汇：") + String.valueOf(gson.response.lexicon_score * 10);
            String gramerScore = Utils.colorHtml5("999999", "语法：") + String.valueOf(gson.response.grammar_score * 10);
            String contentScore = Utils.colorHtml5("999999", "内容：") + String.valueOf(gson.response.topic_score * 10);
            String descScore = Utils.colorHtml5("999999", "可读性：") + String.valueOf(gson.response.readability_score * 10);

            Spanned sp1, sp2, sp3, sp4;
            // The flag-taking fromHtml overload exists only from API 24. Earlier versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sp1 = Html.fromHtml(lavelScore, Html.FROM_HTML_MODE_COMPACT);
                sp2 = Html.fromHtml(gramerScore, Html.FROM_HTML_MODE_COMPACT);
                sp3 = Html.fromHtml(contentScore, Html.FROM_HTML_MODE_COMPACT);
                sp4 = Html.fromHtml(descScore, Html.FROM_HTML_MODE_COMPACT);
            } else {
                sp1 = Html.fromHtml(lavelScore);
                sp2 = Html.fromHtml(gramerScore);
                sp3 = Html.fromHtml(contentScore);
                sp4 = Html.fromHtml(descScore);
            }

            scoreTv.setText(String.valueOf(gson.response.total_score * 10));
            score1Tv.setText(sp1);
            score2Tv.setText(sp2);
            score3Tv.setText(sp3);
            score4Tv.setText(sp4);

            // Setting isSubmit here makes the next submitTv press return to editing instead of
            // submitting again.
            isSubmit = true;
            detailAdapter.initData(gson.response.details);
            // Only addType 3 announces completion. The id is pId + qId + "1"; for example, pId
            // "03" and qId "08" give "03081".
            if (addType == 3) {
                SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, pId + qId + "1");
            }
        } else {
            isSubmit = false;
            resultBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (musicHandler != null) {
            musicHandler.removeMessages(0);
        }
        if (mediaPlayer != null) {
            retellEntity.setPlayTime(mediaPlayer.getCurrentPosition());
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Persists the segments and play position under the same key used to load them in
        // onCreateView.
        SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, GsonUtils.objectToString(retellEntity), addType);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private String getTrans() {
        List<String> tranContents = retellEntity.getTranContents();
        StringBuilder stringBuilder = new StringBuilder();
        if (tranContents != null) {
            for (String tran : tranContents) {
                stringBuilder.append(tran);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Requests the question with id mId and type "10". Only the first list item's title is shown,
     * and an empty or null list leaves tipTv unchanged. Ret "2000" calls repeatLogin, as in
     * getWarrantId.
     */
    private void getComposition() {
        YcGetBuild.get().url("https://api.retell-app.example/api_product/question")
                .addParams("id", mId)
                .addParams("type", "10").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getContext(), e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<Composition> result = new Gson().fromJson(response, new TypeToken<RequestResult<Composition>>() {
                }.getType());
                if (result.ret.equals("0")) {
                    List<Composition.ListBean> list = result.data.getList();
                    if (list != null && list.size() > 0) {
                        Composition.ListBean listBean = list.get(0);
                        tipTv.setText(Utils.getSpanned(listBean.getTitle()));
                    }
                } else if ("2000".equals(result.ret)) {
                    repeatLogin();
                } else {
                    L.t(getContext(), result.msg);
                }
            }
        }).Build();
    }
}
