package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.QuestionFillEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpQuestionUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.FillReplaceSpan;
import com.alvonor.yctlw.views.FillSpanController;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * 填空Fragment
 */
public class QuestionNewFillFragment extends BaseFragment implements DownLoaderLrcUtil.DownLoaderListener, View.OnClickListener, FillReplaceSpan.OnClick {

    /**
     * Supplied by newInstance.
     */
    private int parentPosition;//当前位置
    /**
     * Rotation loaded in onCreateView and attached to the record icon while the speech engine is
     * listening.
     */
    private Animation rotate; //动画

    private ImageView record;
    private RelativeLayout recordBg;
    private RelativeLayout sure;
    private ImageView play;
    private DragFloatActionButton mart;
    private ImageView set;
    private TextView explainTv;
    private TextView errorQuestion;
    private TextView questionState;
    private ScrollView scrollView;
    private SeekBar seekBar;
    private TextView endTimeTv;
    private TextView startTimeTv;
    private TextView mIdTv;
    private TextView errorTv;//报错
    private TagFlowLayout tagFlowLayout;
    private TextView questionTv;
    private TextView fillTestTimeTv;//考试模式倒数提示
    private EditText editText;
    private TextView playTv;
    private TagAdapter adapter;

    /**
     * Playback ticker driven by message 1. While the player is playing it moves the seek bar and
     * the elapsed-time label, then reposts itself every 100 ms. The chain stops by itself once the
     * player is paused, so each resume has to send message 1 again, as playMusic, onEnd and the
     * submitted-span click do.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer == null) {
                    return;
                }
                // Several callers post message 1, so pending copies are dropped first to keep a
                // single 100 ms chain instead of stacking them.
                mHandler.removeMessages(1);//移除当前消息
                if (mediaPlayer.isPlaying()) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    startTimeTv.setText(Utils.playTime(mediaPlayer.getCurrentPosition(), 1));
                    if (playOption) {
                        // An endTime of 0 means no segment bound is set. Otherwise, reaching the
                        // end of the current lyric segment either loads the next segment or stops.
                        if (endTime != 0 && mediaPlayer.getCurrentPosition() >= endTime) {
                            // initPlayOption returns the next segment's end time for the selected
                            // blank, or 0 when there is no further timestamp. Zero pauses playback
                            // and ends the ticker; any other value jumps back to the new segment's
                            // start.
                            if (initPlayOption() == 0) {
                                pauseMusic();
                                removeMessages(1);
                                return;
                            } else {
                                mediaPlayer.seekTo(startTime);
                            }
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(1, 100);
                }

            }
        }
    };
    /**
     * Owned by the caller and shared with it. This fragment only starts, pauses and seeks it.
     */
    private MediaPlayer mediaPlayer;//音频播放工具
    private PopupKeyboardUtil popupKeyboardUtil;//弹出键盘工具
    private DownLoaderLrcUtil downLoaderLrcUtil;//下载歌词
    private LrcBean englishWordLrcBean;//英文歌词
    private OkhttpQuestionUtil okhttpQuestionUtil;//题目Post
    private LoadingDialog dialog;//对话框
    private ScoreCardDialog scoreCardDialog;
    private QuestionFillEntity questionFillEntity;
    private FillSpanController fillSpanController;
    private MessageDialog errorMessageDialog;
    /**
     * Identifiers and keys assigned by newInstance. They are combined into cache keys, submit
     * strings and broadcast filters.
     */
    private String musicTitle, mId, uId, qId, pId, nId, enUrl, SP_KEY, KEY;
    private String[] lIds;
    /**
     * type 0 is the normal scored mode. The toasts treat type 1 as the wrong-question mode, which
     * is not saved by saveData and not scored. addType 3 and 4 mark checkpoint mode (see
     * isCheckpoint) and 5 allows automatic test mode in initTest.
     */
    private int type, addType, sType;
    private int checkpointNum;
    /**
     * Index of the blank last opened by a tap, or -1. Focus loss and onPause reset it, so a tap on
     * the same blank reopens the keyboard afterwards.
     */
    private int oldPosition = -1;//上一个点击的位置
    /**
     * Submit attempts left. Each wrong submit decrements it while it is above 1, and at 1 the next
     * submit is final and scored. redoQuestion(0) and nothing else in the shown code restores it
     * to 3.
     */
    private int errorNum = 3;//可以错误的次数
    private int errorCountNum = 3;
    private boolean isForce;
    private boolean isEdForce;
    /**
     * Set when speech recording paused the audio, so onEnd knows it must resume playback.
     */
    private boolean isStop;//录音时是否暂停了音频
    /**
     * Chooses which state set of QuestionFillEntity the getter/setter pairs read and write.
     */
    private boolean isTest = false;
    /**
     * Ten-second countdown before audio starts in test mode. It is built once and restarted on
     * later entries.
     */
    private CountDownTimer startDownTimer;
    /**
     * Twenty-second countdown after the audio finishes in test mode. It ends by forcing a final
     * submit.
     */
    private CountDownTimer endDownTimer;

    /**
     * Assigns every argument straight to the new instance's fields, with no arguments Bundle
     * involved. These fields must be in place before onCreateView runs, because it reads pId,
     * mediaPlayer and the cache keys at once.
     */
    public static QuestionNewFillFragment newInstance(int parentPosition, String SP_KEY, String KEY, MediaPlayer mediaPlayer, String musicTitle, String mId, int type, String uId,
                                                      String pId, String qId, String[] lIds, int sType, int addType, String enUrl) {
        QuestionNewFillFragment fillFragment = new QuestionNewFillFragment();
        fillFragment.mediaPlayer = mediaPlayer;
        fillFragment.musicTitle = musicTitle;
        fillFragment.mId = mId;
        fillFragment.type = type;
        fillFragment.uId = uId;
        fillFragment.pId = pId;
        fillFragment.qId = qId;
        fillFragment.lIds = lIds;
        fillFragment.sType = sType;
        fillFragment.addType = addType;
        fillFragment.enUrl = enUrl;
        fillFragment.parentPosition = parentPosition;
        fillFragment.SP_KEY = SP_KEY;
        fillFragment.KEY = KEY;
        return fillFragment;
    }

    /**
     * Registers the broadcast receiver first, so the unconditional unregister in onDestroyView
     * always has a matching registration. An empty pId returns the bare layout without binding
     * views. Otherwise it wires the seek bar to the player's duration in milliseconds, sets up the
     * keyboard and speech engine callbacks, and finally calls initData. Loading the question may
     * be asynchronous, so the views are not filled until initQuestionView runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_new_fill, container, false);
        registerMyReceiver();
        if (TextUtils.isEmpty(pId)) {
            return view;
        }
        initView(view);
        initLoadingDialog();
        if (isCheckpoint()) {
            // Progress key built from KEY, mId, uId and addType joined with underscores. With KEY
            // "k", mId "7", uId "u", addType 3 the key is "k_7_u_3" inside the SP_KEY file.
            checkpointNum = SharedPreferencesUtil.getInt(getContext(), SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType);
        }
        //播放器处理

        downLoaderLrcUtil = new DownLoaderLrcUtil();
        downLoaderLrcUtil.setDownLoaderListener(this);
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        // The maximum is the duration in milliseconds, so the progress value doubles as a player
        // position for seekTo.
        seekBar.setMax(mediaPlayer.getDuration());
        endTimeTv.setText(Utils.playTime(mediaPlayer.getDuration(), 1));

        popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), true);
        //初始化引擎
        popupKeyboardUtil.initEngine();
        //设置透明度
        popupKeyboardUtil.setTransparent(false);
        //绑定输入框
        popupKeyboardUtil.attachTo(editText, false);
        //输入完成
        popupKeyboardUtil.setInputOverListener(s -> putAnswerOver());
        mIdTv.setText(mId);

        // Each key press edits the stored answer of the selected blank directly. editText serves
        // only as the focus target and the place where the keyboard is anchored, and it is cleared
        // after every key. A tab key is treated as a space.
        popupKeyboardUtil.setInputListener((inputStr, isBackspace) -> {
            if (inputStr.equalsIgnoreCase("\t")) {
                inputStr = " ";
            }
            if (!isBackspace) {//不是退格直接添加
                // The stored answer is trimmed before its length is compared. If it already has
                // the length of the longest accepted answer, the key is dropped with a toast.
                String inputValue = getQuestionMyAnswers().get(getQuestionSelection());
                String nowTxt = inputValue.trim();
                if (nowTxt.length() >= getAnswerMaxLen(getQuestionSelection())) {
                    editText.setText("");
                    L.t(getContext(), "已超过最大输入长度");
                    return;
                }
                // The text after the key press. Example: stored "do" plus key "n" gives "don".
                String nowTxt2 = nowTxt + inputStr;//添加
                //判断是否为空，如果为空继续添加
                List<String> answer = questionFillEntity.getAnswer().get(getQuestionSelection());
                // Takes the first accepted answer that starts with the typed text. If none
                // matches, the key is still added, just with no auto-fill.
                String maxAnswer = null;
                for (String s : answer) {
                    if (s.startsWith(nowTxt2)) {
                        maxAnswer = s;
                        break;
                    }
                }
                // With a matching accepted answer, characters that Utils.isLetter rejects are
                // copied in from it after the typed key. The copying stops at a letter, at a space
                // (trim turns it into an empty string) or at the end of the answer. Example with
                // answer "don't": typing "n" after "do" yields "don'" if the apostrophe is not a
                // letter, and the user then types "t".
                if (!TextUtils.isEmpty(maxAnswer)) {
                    if (maxAnswer.length() > nowTxt2.length()) {
                        String next = maxAnswer.substring(nowTxt2.length(), nowTxt2.length() + 1).trim();//下一个字母
                        L.d(next + "是否为空=" + TextUtils.isEmpty(next));
                        while (true) {
                            if (next.equals(" ") || Utils.isLetter(next) || TextUtils.isEmpty(next) || nowTxt2.length() >= maxAnswer.length()) {
                                break;
                            } else {
                                nowTxt2 += next;
                                if (nowTxt2.length() < maxAnswer.length()) {
                                    next = maxAnswer.substring(nowTxt2.length(), nowTxt2.length() + 1);
                                }
                            }
                        }
                    }
                }
                inputValue = nowTxt2;
                getQuestionMyAnswers().set(getQuestionSelection(), inputValue);
                fillSpanController.setData(inputValue, getQuestionSelection());
                editText.setText("");
            } else {//退格左移
                //判断是否为空，如果为空回退一位
                String inputValue = getQuestionMyAnswers().get(getQuestionSelection());
                if (inputValue.length() > 0) {
                    String top = inputValue.substring(inputValue.length() - 1);
                    while (true) {
                        if (!Utils.isLetter(top) && !TextUtils.isEmpty(top)) {
                            inputValue = inputValue.substring(0, inputValue.length() - 1);
                            if (!TextUtils.isEmpty(inputValue)) {
                                top = inputValue.substring(inputValue.length() - 1);
                            } else {
                                top = "";
                            }
                        } else {
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(inputValue)) {
                        inputValue = inputValue.substring(0, inputValue.length() - 1);
                    }
                }
                getQuestionMyAnswers().set(getQuestionSelection(), inputValue);
                fillSpanController.setData(inputValue, getQuestionSelection());
                editText.setText("");
            }

        });
        // Speech-scoring callbacks. Each one does nothing once the active state set is submitted.
        popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
            @Override
            public void onBegin() {
                // Recording pauses running audio and remembers that, shows the recording overlay
                // and spins the record icon.
                if (!getQuestionSubmit()) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        isStop = true;
                    }
                    recordBg.setVisibility(View.VISIBLE);
                    record.setAnimation(rotate);
                }

            }

            @Override
            public void onResult(String json) {
                // The engine JSON is parsed into SSoundWordResultGson. The pass mark on
                // result.overall is 30 when the blank has more than one accepted answer and 60
                // when it has one.
                if (!getQuestionSubmit() && !TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    SSoundWordResultGson ssoundWordResultGson = gson.fromJson(json, new TypeToken<SSoundWordResultGson>() {
                    }.getType());
                    boolean isRight;
                    if (questionFillEntity.getAnswer().get(getQuestionSelection()).size() > 1) {
                        isRight = ssoundWordResultGson.result.overall >= 30;
                    } else {
                        isRight = ssoundWordResultGson.result.overall >= 60;
                    }
                    if (isRight) {
                        // A pass stores all accepted answers joined by "/", for example
                        // "color/colour". checkAnswer keeps only the part before the first "/", so
                        // the blank counts as right, and putAnswerOver then moves on.
                        getQuestionMyAnswers().set(getQuestionSelection(), getAnswer(getQuestionSelection(), true));
                        fillSpanController.setData(getAnswer(getQuestionSelection(), true), getQuestionSelection());
                        putAnswerOver();
                    }
                }
            }

            @Override
            public void onEnd(int i, String s) {
                // When recording paused the audio, playback resumes 5 s earlier so the user hears
                // the context again. At 12000 ms it resumes from 7000 ms; at or below 5000 ms it
                // resumes where it stopped. The ticker is restarted because it ended when the
                // player paused.
                if (!getQuestionSubmit()) {
                    recordBg.setVisibility(View.GONE);
                    record.clearAnimation();
                    if (isStop) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        if (currentPosition > 5000) {
                            currentPosition = currentPosition - 5000;
                        }
                        mediaPlayer.seekTo(currentPosition);
                        mediaPlayer.start();
                        isStop = false;
                        mHandler.sendEmptyMessage(1);
                    }

                }
            }
        });
        initData();
        return view;
    }

    //当前空填写完成,跳到下一空
    private void putAnswerOver() {
        if (getQuestionSelection() == getQuestionMyAnswers().size() - 1) {
            popupKeyboardUtil.clearFocus();
            popupKeyboardUtil.hideSoftKeyboard();
        } else {
            setQuestionSelection(getQuestionSelection() + 1);
            String answer = getAnswer(getQuestionSelection(), false);
            popupKeyboardUtil.setEngineString(answer, "en.word.score", answer);
            fillSpanController.setData(getQuestionSelection());
            fillSpanController.setEtXY(questionTv, editText, fillSpanController.drawSpanRect(questionTv, fillSpanController.getSpanAll().get(getQuestionSelection())));
        }
    }

    //初始化View
    private void initView(View view) {
        play = (ImageView) view.findViewById(R.id.recommend_play_word);
        sure = (RelativeLayout) view.findViewById(R.id.recommend_sure);
        set = (ImageView) view.findViewById(R.id.recommend_set);

        mart = (DragFloatActionButton) view.findViewById(R.id.recommend_mart);

        explainTv = (TextView) view.findViewById(R.id.recommend_explain);
        errorQuestion = (TextView) view.findViewById(R.id.recommend_error_question);
        questionState = (TextView) view.findViewById(R.id.recommend_question_state);
        scrollView = (ScrollView) view.findViewById(R.id.question_fragment_tag_scroll);
        errorTv = (TextView) view.findViewById(R.id.question_fragment_error);
        mIdTv = (TextView) view.findViewById(R.id.question_fragment_mid);
        seekBar = (SeekBar) view.findViewById(R.id.music_seek);
        endTimeTv = (TextView) view.findViewById(R.id.music_end_time);
        startTimeTv = (TextView) view.findViewById(R.id.music_start_time);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.question_fragment_tag);
        questionTv = (TextView) view.findViewById(R.id.question_fragment_title);
        editText = (EditText) view.findViewById(R.id.question_fragment_ed);
        recordBg = (RelativeLayout) view.findViewById(R.id.sentence_fill_child_fragment_record_bg);
        record = (ImageView) view.findViewById(R.id.sentence_fill_child_fragment_record);
        playTv = (TextView) view.findViewById(R.id.question_fragment_play);
        fillTestTimeTv = (TextView) view.findViewById(R.id.fill_test_time);
    }

    //初始化监听
    private void setListener() {
        errorTv.setOnClickListener(this);
        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        mart.setOnClickListener(this);
        explainTv.setOnClickListener(this);
        errorQuestion.setOnClickListener(this);
        playTv.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Dragging the seek bar seeks the player outside test mode and drops any segment
            // bound, so the ticker no longer loops or stops at a lyric end.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isTest) {
                    L.t(getContext(), "考试模式中不能操控音频播放", Gravity.CENTER);
                    return;
                }
                mediaPlayer.seekTo(seekBar.getProgress());
                playOption = false;
                startTime = 0;
                endTime = 0;
            }
        });

        // The play/pause label is visible only while the input target has focus. Losing focus
        // clears oldPosition so the same blank can be reopened with a tap.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                oldPosition = -1;
                playTv.setVisibility(View.GONE);
            } else {
                playTv.setVisibility(View.VISIBLE);
            }
        });
    }

    //初始化播放按钮文字
    private void initPlayText() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playTv.setText("暂停");
        } else {
            playTv.setText("播放");
        }
    }

    //初始化加载Dialog
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    //初始化数据
    private void initData() {
        questionFillEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType), QuestionFillEntity.class);
        if (questionFillEntity == null) {
            dialog.show();
            initDown();
        } else {
            if (questionFillEntity.getMyTestAnswers() == null) {
                SentenceDataHelperUtil.setQuestionFillEntityTestUserAnswers(questionFillEntity);
            }
            initQuestionView();
        }
    }

    //初始化下载歌词
    private void initDown() {
        // When LrcParser.checkLrcDown returns -1 or enUrl is empty, no download starts and
        // englishWordLrcBean stays unset. initPlayOption passes it on to Utils.getLrcEndTime
        // either way.
        if (LrcParser.checkLrcDown(musicTitle, mId) == -1 || TextUtils.isEmpty(enUrl)) {
            initLrc();
        } else {
            downLoaderLrcUtil.downLrcFile(LrcParser.getLrcDir(), LrcParser.getLrcName(musicTitle, mId, 2), enUrl);
        }
    }

    //初始化歌词
    private void initLrc() {
        initQuestionData();
    }

    //初始化题目数据
    private void initQuestionData() {
        // The request helper and its listener are created once and reused if this method runs
        // again.
        if (okhttpQuestionUtil == null) {
            okhttpQuestionUtil = new OkhttpQuestionUtil(mId, "1");
            okhttpQuestionUtil.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {
                @Override
                public void onSuccess(List<QuestionUtils> beanList, String statusCode) {
                    // Only the first returned item becomes the question. An empty or null list
                    // closes the dialog without building the view, so no listeners get attached.
                    if (beanList != null && beanList.size() > 0) {
                        questionFillEntity = SentenceDataHelperUtil.getQuestionFillEntity(beanList.get(0));
                        initQuestionView();
                    }
                    dialog.dismiss();
                }

                @Override
                public void onError(String code) {
                    // An error code of "200" goes to repeatLogin; every other code shows the
                    // generic error toast.
                    if ("200".equals(code)) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        repeatLogin();
                    } else {
                        dialog.dismiss();
                        L.t(getContext(), getActivity().getResources().getString(R.string.error));
                    }

                }
            });
        }
        okhttpQuestionUtil.postOkhttpQuestion();
    }

    // 初始化QuestionView
    private void initQuestionView() {
        setListener();
        String questionTitle = questionFillEntity.getTitle();
        // Repeated until no "___" is left, so any run of two or more underscores becomes exactly
        // "__". Example: five underscores become four, then three, then two. getTextPosition
        // repeats the same steps so that its character offsets match.
        while (true) {
            if (questionTitle.contains("___")) {
                questionTitle = questionTitle.replaceAll("___", "__");
            } else {
                break;
            }
        }
        // Each blank becomes "[A]" for FillSpanController, and eight line breaks are added after
        // the last line of text. Example: "I ___ you" becomes "I [A] you" followed by the breaks.
        String questionTv = questionTitle.replace("__", "[A]") + "\n\n\n\n\n\n\n\n";
        fillSpanController = new FillSpanController(getContext());
        fillSpanController.makeData(this.questionTv, questionTv, questionFillEntity.getAnswer()
                , getQuestionMyAnswers(), getQuestionSubmit(), getQuestionSelection(), this, questionFillEntity.getTimes());
        // Title tokens that contain "___" are blanks, and getFillPosition maps a token's index to
        // its blank index. After submit, a right blank shows only the accepted answers joined with
        // "/". A wrong one also shows the user's text in red, or the unfilled label when it is
        // empty. Before submit, the blank shows the user's text in blue and can be edited.
        adapter = new TagAdapter<String>(questionFillEntity.getTitles()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View until = LayoutInflater.from(getContext()).inflate(R.layout.silent_fill_fragment_tag, tagFlowLayout, false);
                TextView tagTitle = (TextView) until.findViewById(R.id.silent_fill_fragment_tag_title);
                EditText tagFill = (EditText) until.findViewById(R.id.silent_fill_fragment_tag_fill);
                TextView sign = (TextView) until.findViewById(R.id.silent_fill_fragment_tag_sign);
                TextView answer = (TextView) until.findViewById(R.id.silent_fill_fragment_tag_answer);

                tagTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tagFill.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                sign.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                if (s.contains("___")) {
                    if (getQuestionSubmit()) {
                        List<String> answerList = questionFillEntity.getAnswer().get(getFillPosition(position));
                        String fullAnswer = "";
                        for (int i = 0; i < answerList.size(); i++) {
                            if (i == answerList.size() - 1) {
                                fullAnswer += answerList.get(i);
                            } else {
                                fullAnswer += answerList.get(i) + "/";
                            }
                        }
                        if (checkAnswer(getFillPosition(position))) {
                            tagFill.setVisibility(View.GONE);
                            sign.setVisibility(View.GONE);
                            answer.setVisibility(View.VISIBLE);
                        } else {
                            tagFill.setVisibility(View.VISIBLE);
                            tagFill.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            sign.setVisibility(View.VISIBLE);
                            answer.setVisibility(View.VISIBLE);
                            String userAnswer = getQuestionMyAnswers().get(getFillPosition(position));
                            tagFill.setText(TextUtils.isEmpty(userAnswer) ? "未填" : userAnswer);
                        }
                        answer.setText(fullAnswer);
                        tagFill.setEnabled(false);
                        sign.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));
                        answer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));

                    } else {
                        tagFill.setEnabled(true);
                        tagFill.setVisibility(View.VISIBLE);
                        sign.setVisibility(View.GONE);
                        answer.setVisibility(View.GONE);
                        tagFill.setText(getQuestionMyAnswers().get(getFillPosition(position)));
                        tagFill.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                    }
                    tagTitle.setVisibility(View.GONE);
                    tagFill.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));
                    // One-shot request: only the blank that matches the current selection takes
                    // focus, and the flag is cleared.
                    if (isForce) {
                        if (getFillPosition(position) == getQuestionSelection()) {
                            tagFill.requestFocus();
                            isForce = false;
                        }
                    }

                } else {
                    tagFill.setVisibility(View.GONE);
                    sign.setVisibility(View.GONE);
                    answer.setVisibility(View.GONE);
                    tagTitle.setVisibility(View.VISIBLE);
                    tagTitle.setText(s);
                    tagTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
                return until;
            }
        };
        tagFlowLayout.setAdapter(adapter);
        // Passing 0 means rewind-and-start when the player is idle. If the caller's player is
        // already playing, playMusic pauses it.
        playMusic(0);
        if (!getQuestionSubmit()) {
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    if (popupKeyboardUtil != null) {
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        popupKeyboardUtil.showSoftKeyboard();
                    }
                }
            }.start();
        } else {
            if (popupKeyboardUtil != null) {
                popupKeyboardUtil.hideSoftKeyboard();
            }
        }
        new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                initTest();
            }
        }.start();
    }

    /**
     * Returns the blank index of token position, counting only tokens that contain "___". Example:
     * titles ["I","___","you","___"] and position 3 give 1. A position that is not a blank gives
     * -1.
     */
    private int getFillPosition(int position) {
        int result = 0;
        for (int i = 0; i < questionFillEntity.getTitles().size(); i++) {
            String title = questionFillEntity.getTitles().get(i);
            if (title.contains("___")) {
                if (position == i) {
                    return result;
                }
                result++;
            }
        }
        return -1;
    }

    //检查该空的答案是否正确
    private boolean checkAnswer(int position) {
        for (String s : questionFillEntity.getAnswer().get(position)) {
            String answer;
            if ((answer = getQuestionMyAnswers().get(position).trim()).contains("/")) {
                answer = answer.split("/")[0];
            }
            if (answer.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When true, the ticker bounds playback by startTime and endTime, which are player positions
     * in milliseconds.
     */
    private boolean playOption;//判断是否播放某一句
    /**
     * Index of the next timestamp for the selected blank that initPlayOption will load.
     */
    private int playOptionTimePosition;//判断播放位置到第几项歌词了
    private int startTime;
    private int endTime;

    //暂停音乐
    private void pauseMusic() {
        mediaPlayer.pause();
    }

    //初始化播放选项
    private int initPlayOption() {
        if (questionFillEntity.getTimes() != null) {
            List<String> list = questionFillEntity.getTimes().get(getQuestionSelection());
            if (list == null) {
                return 0;
            }
            for (int i = 0; i < list.size(); i++) {
                if (i == playOptionTimePosition) {
                    startTime = LrcParser.convertTime(list.get(i));
                    endTime = Utils.getLrcEndTime(englishWordLrcBean, startTime);
                    playOptionTimePosition++;
                    return endTime;
                }
            }
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The player is shared, so audio is paused whenever this fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    //返回false表示还有错误
    private boolean checkAnswer() {
        boolean result = true;
        int number = 0;//正确的空位
        for (int i = 0; i < getQuestionMyAnswers().size(); i++) {
            if (checkAnswer(i)) {
                number++;
            } else {
                result = false;
            }
        }
        if (result || errorNum == 1) {
            initScore(number, result);
        }
        return result;
    }

    //错误提示对话框
    private void initErrorMessageDialog(String message) {
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.TOP);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    redoQuestion(1);
                }

                @Override
                public void onCancelClick(int checkpointNum) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(message);
    }

    /**
     * 重新答题
     */
    private void redoAnswer() {
        List<String> answers = getQuestionMyAnswers();
        for (int i = 0; i < answers.size(); i++) {
            answers.set(i, "");
        }
        fillSpanController.clearData();
    }

    //初始化分数
    private void initScore(int level, boolean isAllRight) {
        if (type == 0) {
            setQuestionScore(Utils.mul(1.0, level));//得分
            if (!isAllRight) {
                QuestionGroupsDataHelper.addOrRemoveQuestionFillUtil(getContext(), uId, pId, qId, sType, addType, mId, questionFillEntity, true);
            }
            setQuestionRight(isAllRight);
            if (type == 0) {
                OkhttpUtil.submitOneQuestion(mId + pId + qId + lIds[0] + questionFillEntity.gettId() + "-" + getQuestionScore(), addType);
            }
        } else {
            if (isAllRight) {
                QuestionGroupsDataHelper.addOrRemoveQuestionFillUtil(getContext(), uId, pId, qId, sType, addType, mId, questionFillEntity, false);
            }
        }
    }

    /**
     * Stops the ticker and both countdowns, then persists. In type 0 with loaded data it rebuilds
     * the score card and submits the score through it before unregistering the receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeMessages(1);
        if (startDownTimer != null) {
            startDownTimer.cancel();
        }
        if (endDownTimer != null) {
            endDownTimer.cancel();
        }
        saveData();
        if (type == 0 && questionFillEntity != null) {
            initScoreCardEntity();
            scoreCardDialog.submitScore(true);
        }
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveData();
    }

    /**
     * Writes the whole entity, both state sets, as JSON under the same identifiers initData reads.
     * Only type 0 with loaded data is written.
     */
    private void saveData() {
        if (type == 0 && questionFillEntity != null) {
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, GsonUtils.objectToString(questionFillEntity), addType);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (editText != null && popupKeyboardUtil != null) {
            popupKeyboardUtil.hideSoftKeyboard();
            oldPosition = -1;
        }
    }

    /**
     * Lyric download finished. The bean is kept for segment end times, then loading continues with
     * the question.
     */
    @Override
    public void onComplete(LrcBean englishWordLrcBean) {
        this.englishWordLrcBean = englishWordLrcBean;
        initLrc();
    }

    @Override
    public void onError(String errorInfo) {
        initLrc();
    }

    /**
     * Dispatches by view. The error button stores a screenshot in MediaStore and opens the error
     * report screen, stopping if the insert returns null. Play buttons toggle playback without
     * rewinding. Submit runs only once per attempt. The test toggle is refused in checkpoint, type
     * 1 and addType 5 modes. The score card works only in type 0. Redo applies to a submitted
     * practice question. The wrong-question button first checks that type 1 data is cached.
     */
    @Override
    public void onClick(View view) {
        if (view == errorTv) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            String startTime = Utils.playTime(0L, 0);
            String type = LrcParser.getLrcType(5);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            Uri uri = Uri.parse(imagePath);
            StartIntentConfig.startToErrorImageActivity(getContext(), mId, type, startTime, 1, uri);
        } else if (view == play || view == playTv) {
            if (isTest) {
                L.t(getContext(), "考试模式中不能操作音频", Gravity.CENTER);
                return;
            }
            playMusic(1);
        } else if (view == sure) {
            if (!getQuestionSubmit()) {
                submitAnswer();
            }
        } else if (view == set) {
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
            //重置
            if (isTest) {
                redoQuestion(0);
            }
            isTest = !isTest;
            if (isTest) {
                L.t(getContext(), "进入考试模式", Gravity.CENTER);
            } else {
                L.t(getContext(), "退出考试模式", Gravity.CENTER);
            }
            changeAddTypeData();

        } else if (mart == view) {
            if (type == 0) {
                if (questionFillEntity != null) {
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
        } else if (view == explainTv) {
            if (isTest) {
                L.t(getContext(), "考试模式下无法重做,如想重做,请重新开启考试模式");
                return;
            }
            if (questionFillEntity.isSubmit()) {
                redoQuestion(0);
            }
        } else if (view == errorQuestion) {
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
            // Reads the cache with type 1 in place of this fragment's type to find out whether
            // wrong-question data exists before asking the host to open it.
            QuestionFillEntity questionGroups = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, 1, sType, addType), QuestionFillEntity.class);
            if (questionGroups != null) {
                SendBroadcastUtil.sendToErrorQuestionBroadcast(getContext(), pId, qId, Utils.getQuestionName(pId + qId, nId));
            } else {
                L.t(getContext(), "还没有错题");
            }
        }
    }

    //提交答案
    private void submitAnswer() {
        boolean isAllRight = checkAnswer();
        if (!isAllRight) {
            if (errorNum != 1) {
                errorNum--;
                initErrorMessageDialog("还有错误空,还剩余" + errorNum + "机会");
                return;
            }
        }
        setQuestionSubmit(true);
        fillSpanController.setSubmit(true);
        adapter.notifyDataChanged();
        checkDataSubmit(isAllRight);
        if (isTest) {
            cancelTime();
        }
    }

    //初始化ScoreCard
    private void initScoreCardEntity() {
        saveData();
        List<ScoreCardEntity> cardEntities = ScoreValueUtil.getInstance(getContext()).getScoreCardEntity(pId, qId, mId, questionFillEntity, nId);
        initScoreCardDialog(cardEntities);
    }

    //初始化ScoreCardDialog
    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntities) {
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        if (scoreCardDialog == null) {
            scoreCardDialog =
                    new ScoreCardDialog(getActivity(), Utils.getQuestionName(pId + qId, nId), scoreCardEntities, addType, sType);
        }

    }

    /**
     * Before submit, a tap on a different blank selects it, and a tap on the open blank does
     * nothing. After submit, a tap plays from that blank's first timestamp, if it has one, and
     * restarts the ticker.
     */
    @Override
    public void onClick(TextView load, int position, FillReplaceSpan replaceSpan) {
        if (oldPosition != position && !getQuestionSubmit()) {
            spanOnClick(position, replaceSpan);
        } else if (getQuestionSubmit()) {
            List<String> times = questionFillEntity.getTimes().get(position);
            if (times != null && times.size() > 0) {
                String time = times.get(0);
                int lrcTime = LrcParser.convertTime(time);
                mediaPlayer.start();
                mediaPlayer.seekTo(lrcTime);
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Order matters: the controller and the stored selection change first, so getAnswer reads the
     * new blank for the engine. The overlay is then moved to that span, and focus plus the
     * keyboard follow. oldPosition is updated last so a repeat tap is ignored.
     */
    private void spanOnClick(int position, FillReplaceSpan replaceSpan) {
        fillSpanController.setData(position);
        setQuestionSelection(position);
        String answer = getAnswer(getQuestionSelection(), false);
        popupKeyboardUtil.setEngineString(answer, "en.word.score", answer);
        fillSpanController.setEtXY(questionTv, editText, fillSpanController.drawSpanRect(questionTv, replaceSpan));
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        popupKeyboardUtil.showSoftKeyboard();
        oldPosition = position;
    }


    private void initSpanData(int position) {
        int selectionStartY = getTextPosition(position);
        int height = scrollView.getHeight();
        int y;
        if (oldPosition > position) {
            y = getTextViewSelectionBottomY(questionTv, selectionStartY)[2] - 200;
        } else {
            y = getTextViewSelectionBottomY(questionTv, selectionStartY)[2] - height;
        }
        scrollView.scrollTo(0, y);
        oldPosition = position;
    }

    /**
     * Returns the character offset of the position-th "[" after the same underscore collapse as
     * initQuestionView. Example: "I __ you __" becomes "I [A] you [A]", and position 1 gives 10.
     * If no such bracket exists the result is 0.
     */
    private int getTextPosition(int position) {
        int result = 0;
        String questionTitle = questionFillEntity.getTitle();
        while (true) {
            if (questionTitle.contains("___")) {
                questionTitle = questionTitle.replaceAll("___", "__");
            } else {
                break;
            }
        }
        String questionTv = questionTitle.replace("__", "[A]");
        L.d(this.questionTv.getText().toString());
        char[] chars = questionTv.toCharArray();
        int startNum = 0;
        for (int i = 0; i < chars.length; i++) {
            String s = String.valueOf(chars[i]);
            if (s.equals("[")) {
                if (startNum == position) {
                    return i;
                } else {
                    startNum++;
                }
            }
        }
        return result;
    }


    /**
     * Needs a laid-out TextView, since it uses getLayout. Index 0 is the line top mapped into the
     * scroll view's parent coordinates, index 1 is the horizontal offset minus 100, and index 2 is
     * the raw line top inside the TextView, which is what initSpanData reads.
     */
    private int[] getTextViewSelectionBottomY(TextView textView, int x) {
        int[] xy = new int[3];
        Layout layout = textView.getLayout();
        int line = layout.getLineForOffset(x);
        Rect r = new Rect();
        textView.getLineBounds(line, r);
        int testViewTop = r.top;
        int h = scrollView.getScrollY();
        xy[0] = scrollView.getTop() + testViewTop - h;
        xy[1] = (int) layout.getPrimaryHorizontal(x) - 100;
        xy[2] = r.top;
        return xy;
    }

    //获取最大的答案长度
    private int getAnswerMaxLen(int position) {
        int result = 0;
        for (String s : questionFillEntity.getAnswer().get(position)) {
            if (s.length() > result) {
                result = s.length();
            }
        }
        return result;
    }

    /**
     * With key true the answers are joined by "/", giving "a/b", which is the form checkAnswer
     * accepts. With false they are joined by spaces, giving "a b", which is the reference text for
     * the speech engine.
     */
    private String getAnswer(int position, boolean key) {
        String result = "";
        for (String s : questionFillEntity.getAnswer().get(position)) {
            if (key) {
                result += s + "/";
            } else {
                result += s + " ";
            }
        }
        if (key) {
            result = result.substring(0, result.length() - 1);
        }
        return result.trim();
    }

    /**
     * Checkpoint mode means addType 3 or 4 in normal type 0.
     */
    private boolean isCheckpoint() {
        return (addType == 3 || addType == 4) && type == 0;
    }

    //发送闯关结果广播
    private void checkDataSubmit(boolean isRight) {
        if (isRight) {
            SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
        } else {
            errorCountNum = 3;
            SendBroadcastUtil.sendOpenCheckpointNextBroadcast(getContext());
            SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
        }
    }

    /**
     * 重做题目
     *
     * @param type 0 清空全部答案,1 只清空错误的空
     */
    private void redoQuestion(int type) {
        setQuestionSubmit(false);
        setQuestionRight(false);
        fillSpanController.setSubmit(false);
        setQuestionScore(0);
        int position = -1;//第一个需要重做的空
        List<String> answers = getQuestionMyAnswers();
        for (int i = 0; i < answers.size(); i++) {
            boolean isRight = checkAnswer(i);

            if (!isRight || type == 0) {
                //错误重做
                answers.set(i, "");
                fillSpanController.setData("", i);
                if (position == -1) {
                    position = i;
                }
            }
        }
        if (type == 0) {
            //重置错误机会
            errorNum = 3;
        }
        adapter.notifyDataChanged();
        spanOnClick(position, fillSpanController.getSpanAll().get(position));

    }

    //获取Lid类型
    private String getLIdType() {
        String result = "";
        if (isTest) {
            result = pId + qId + lIds[1];
        } else {
            result = pId + qId + lIds[0];
        }
        return result;
    }

    /**
     * Every instance registers for the same actions, so each broadcast is matched on pId and qId
     * first. A redo broadcast clears the wrong blanks. A playback-completion broadcast refreshes
     * the play label and, in test mode, starts the 20-second end countdown.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String pId1 = intent.getStringExtra("pId");
                String qId1 = intent.getStringExtra("qId");
                if (pId1.equals(QuestionNewFillFragment.this.pId) && qId.equals(qId1)) {
                    redoQuestion(1);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION")) {
                String pId1 = intent.getStringExtra("pId");
                String qId1 = intent.getStringExtra("qId");
                if (pId1.equals(QuestionNewFillFragment.this.pId) && qId.equals(qId1)) {
                    initPlayText();
                    if (isTest) {
                        startEndTimeDown();
                    }
                }
            }
        }
    };


    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION");
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * Toggles playback. Passing 0 rewinds to the start before playing, and any other value resumes
     * from the current position. Starting also restarts the ticker.
     */
    private void playMusic(int type) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                if (type == 0) {
                    mediaPlayer.seekTo(0);

                }
                mediaPlayer.start();
                mHandler.sendEmptyMessage(1);
            }
            initPlayText();
        }
    }

    /**
     * These get/set pairs are the only access to per-mode progress here. Reading or writing
     * QuestionFillEntity directly would bypass the isTest switch.
     */
    private boolean getQuestionSubmit() {
        if (isTest) {
            return questionFillEntity.isTestSubmit();
        } else {
            return questionFillEntity.isSubmit();
        }
    }

    private boolean getQuestionRight() {
        if (isTest) {
            return questionFillEntity.isTestRight();
        } else {
            return questionFillEntity.getIsRight();
        }
    }

    private int getQuestionSelection() {
        if (isTest) {
            return questionFillEntity.getTestSelectPosition();
        } else {
            return questionFillEntity.getSelecePosition();
        }
    }

    private List<String> getQuestionMyAnswers() {
        if (isTest) {
            return questionFillEntity.getMyTestAnswers();
        } else {
            return questionFillEntity.getMyAnswers();
        }
    }

    private double getQuestionScore() {
        if (isTest) {
            return questionFillEntity.getTestScore();
        } else {
            return questionFillEntity.getScore();
        }
    }

    private void setQuestionSubmit(boolean submit) {
        if (isTest) {
            questionFillEntity.setTestSubmit(submit);
        } else {
            questionFillEntity.setSubmit(submit);
        }
    }

    private void setQuestionRight(boolean isRight) {
        if (isTest) {
            questionFillEntity.setTestRight(isRight);
        } else {
            questionFillEntity.setIsRight(isRight);
        }
    }

    private void setQuestionSelection(int selectPosition) {
        if (isTest) {
            questionFillEntity.setTestSelectPosition(selectPosition);
        } else {
            questionFillEntity.setSelecePosition(selectPosition);
        }
    }

    private void setQuestionScore(double score) {
        if (isTest) {
            questionFillEntity.setTestScore(score);
        } else {
            questionFillEntity.setScore(score);
        }
    }

    /**
     * Entering test mode marks the toggle, shows the countdown label and pauses audio. Leaving it
     * cancels both countdowns.
     */
    private void testModelBg() {
        if (isTest) {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.test_lv));
            fillTestTimeTv.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
        } else {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.test_hui));
            cancelTime();
            fillTestTimeTv.setVisibility(View.GONE);
        }
    }

    //初始化考试模式
    private void initTest() {
        UserEntity userEntity = Utils.getApplicationUserEntity();
        if (userEntity != null) {
            double realCapacity = MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity;
            if (addType == 5 && (realCapacity / 2) > QuestionGroupsDataHelper.classCapacity) {
                isTest = true;
                changeAddTypeData();//提前跳入考试模式
            }
        }
    }

    //修改类型数据
    private void changeAddTypeData() {
        fillSpanController.clearData();
        fillSpanController.setData(getQuestionMyAnswers());
        fillSpanController.setSubmit(getQuestionSubmit());
        testModelBg();
        if (getQuestionSubmit()) {
            popupKeyboardUtil.hideSoftKeyboard();
        } else {
            spanOnClick(getQuestionSelection(), fillSpanController.getSpanAll().get(getQuestionSelection()));
            startTestTimeDown();
        }
    }

    /**
     * Counts down 10 s and then plays from the start. The shown seconds are the remaining ms
     * divided by 1000, plus 1, so 9400 ms shows 10. The single timer object is restarted on each
     * entry.
     */
    private void startTestTimeDown() {
        if (isTest) {
            if (startDownTimer == null) {
                startDownTimer = new CountDownTimer(10000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        fillTestTimeTv.setText(String.valueOf("将在" + ((millisUntilFinished / 1000) + 1) + "秒后开始播放音频"));
                    }

                    @Override
                    public void onFinish() {
                        fillTestTimeTv.setText("根据音频,开始填写答案");
                        playMusic(0);
                    }
                };
            }
            startDownTimer.start();
        } else {
            cancelTime();
        }
    }

    /**
     * Started by the playback-completion broadcast. After 20 s it sets errorNum to 1 so that
     * submitAnswer treats this submit as final and scores it even with wrong blanks.
     */
    private void startEndTimeDown() {
        if (isTest) {
            if (endDownTimer == null) {
                endDownTimer = new CountDownTimer(20000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        fillTestTimeTv.setText(String.valueOf("将在" + ((millisUntilFinished / 1000) + 1) + "秒后结束答题"));
                    }

                    @Override
                    public void onFinish() {
                        endFillTestTv();
                        errorNum = 1;
                        submitAnswer();
                    }
                };
            }
            endDownTimer.start();
        } else {
            cancelTime();
        }
    }

    /**
     * Cancels whichever countdowns exist and shows the exam-ended text.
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
}
