/*
 * Shows one sentence for a read-aloud drill and scores the user's spoken attempt. Holding the
 * press-to-evaluate view records speech. When nId is "0" or "18" the recording goes to SingEngine
 * for English sentence scoring; otherwise TranslateUtil recognition is used. A SURE broadcast
 * carrying the result string for this page drives the rest: it parses the JSON, or converts
 * recognized text with japanResultToSSoundResult, then colours the scores and words, stores points
 * in the shared SentenceOverallRead through initScore, and broadcasts REMOVE_CHECK_ANSWER.
 * evaluateModel is shared state: it picks the display mode, the submit/score/right slot and the
 * lIds entry. Build instances with getInstance; the receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.SingEngine;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.gson.SSoundResultGson;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.JapanReviewDataHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SSoundDetailUtil;
import com.alvonor.yctlw.utils.SSoundResultUtil;
import com.alvonor.yctlw.utils.SSoundUtil;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SentenceOverallRead;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.TranslateUtil;
import com.alvonor.yctlw.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SentenceReadChildFragment extends Fragment implements View.OnClickListener {

    /**
     * Action sent by sendRedoOrSureBroadcast, with extras pId, qId, type, position, isSubmit and
     * isRight, so listeners can update the answer state for this sentence.
     */
    public static final String REMOVE_CHECK_ANSWER= "com.yctlw.ycwy.fragments.SentenceReadChildFragment.REMOVE_CHECK_ANSWER";
    private TextView enTv;
    private TextView cnTv;
    //评测结果背景
    private LinearLayout evaluateBg;
    //按住评测
    private TextView evaluateTv;
    //录音中提示背景
    private RelativeLayout sentenceReciteRecodeBg;
    //背景中的图标
    private ImageView sentenceReciteRecode;
    //录音回放按钮
    private TextView recode;
    //句子序号
    private TextView sentenceIdTv;
    //句子总分
    private TextView alloverTv;
    //完整度
    private TextView integrityTv;
    //漏读单词
    private TextView missTv;
    //重复单词
    private TextView repeatTv;
    //准确度
    private TextView accuracyTv;
    //调值
    private TextView tonescoreTv;
    //流畅度
    private TextView fluencyTv;
    //语速
    private TextView speedTv;
    //停顿
    private TextView pauseNumTv;
    //译文模式
    private ImageView cnImage;
    //制作模式
    private ImageView newWordImage;
    //注解模式
    private ImageView notesWordImage;
    private TextView feedBack;

    //正确率
    private Button rateBt;
    //当前模式下标
    private int evaluateModel;
    //显示内容模式下标
    private int lrcModel = 0;
    /**
     * Supplies the sentence text, difficulty and rate, plus three per-mode slots of submit, score
     * and right flags. initScore writes these slots and the REDO broadcast clears them. When this
     * is null the view is never bound and the receiver returns at once.
     */
    private SentenceOverallRead sentenceOverallRead;
    private String musicTitle;
    private String mId;
    private int type;
    /**
     * Together with type, pId and qId, this identifies which page a SURE or REDO broadcast is
     * meant for.
     */
    private int pagePosition;
    private String pId;
    private String qId;
    //是否提交
    private boolean isSubmit;
    private int sType;
    private MediaPlayer mediaPlayer; //播放录音
    /**
     * The engine is started on press and stopped on release, but only on the English path (nId "0"
     * or "18").
     */
    private SingEngine singEngine;
    private String uId;
    private Animation rotate;
    private Animation animation;
    /**
     * Cached from setUserVisibleHint so that onResume can restart or clear the pulse animation on
     * the evaluate button.
     */
    private boolean isVisibleToUser;
    /**
     * Indexed by evaluateModel (0 to 2). The recording key and the replay file path always use
     * lIds[evaluateModel]. lId comes from index 0 when addType is 5 and from the current mode
     * otherwise.
     */
    private String[] lIds;
    private String lId;
    private int addType;
    /**
     * Only its null state is read here. When addType is 5, null forces mode 0. In mode 0 it also
     * decides whether the translation row and lrc icons are shown.
     */
    private MediaPlayer parentMediaPlayer;
    /**
     * Read only in checkpoint mode: 1 selects mode 0, 2 selects mode 1, and any other value
     * selects mode 2.
     */
    private int clearanceNum;
    /**
     * Runs recognition for the non-English path; when it is null, pressing the button shows the
     * recording hint but starts no recognition.
     */
    private TranslateUtil translateUtil;
    /**
     * "0" or "18" selects the English engine path throughout this class, and "17" caps
     * evaluateModel at 1.
     */
    private String nId;
    //小于60,允许评测次数
    private int errorNum=2;
    /**
     * lrcModelBg holds the three content-mode icons; scoreDetailBg holds the detailed English
     * scores and is hidden for recognition results.
     */
    private LinearLayout lrcModelBg,scoreDetailBg;
    /**
     * Compared against sentence difficulty to choose the mode when addType is 5.
     */
    private double userCapacity;
    private TextView userSubmitTv;
    /**
     * Earlier submissions, matched against this sentence by getSubmitType() and addType to pick
     * the label in userSubmitTv.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;
    /**
     * Copies every argument straight into fields of a new instance, with no Bundle. Use this
     * instead of the constructor, because onCreateView and the receiver rely on these fields being
     * set.
     */
    public static SentenceReadChildFragment getInstance(int pagePosition, String mId, SentenceOverallRead sentenceOverallRead, String musicTitle, int type, String pId, String qId, String[] lIds, int sType, SingEngine singEngine,String uId,int addType,MediaPlayer parentMediaPlayer, int clearanceNum, TranslateUtil translateUtil,String nId,double userCapacity,List<UserSubmitGson.ListBean> userSubmitList) {
        SentenceReadChildFragment sentenceReadChildFragment = new SentenceReadChildFragment();
        sentenceReadChildFragment.pagePosition = pagePosition;
        sentenceReadChildFragment.mId = mId;
        sentenceReadChildFragment.sentenceOverallRead = sentenceOverallRead;
        sentenceReadChildFragment.type = type;
        sentenceReadChildFragment.pId = pId;
        sentenceReadChildFragment.qId = qId;
        sentenceReadChildFragment.lIds=lIds;
        sentenceReadChildFragment.sType = sType;
        sentenceReadChildFragment.uId = uId;
        sentenceReadChildFragment.singEngine = singEngine;
        sentenceReadChildFragment.musicTitle = musicTitle;
        sentenceReadChildFragment.addType=addType;
        sentenceReadChildFragment.parentMediaPlayer=parentMediaPlayer;
        sentenceReadChildFragment.clearanceNum=clearanceNum;
        sentenceReadChildFragment.translateUtil=translateUtil;
        sentenceReadChildFragment.nId=nId;
        sentenceReadChildFragment.userCapacity=userCapacity;
        sentenceReadChildFragment.userSubmitList = userSubmitList;
        return sentenceReadChildFragment;
    }

    /**
     * Registers the receiver before the null check, so it is always registered and onDestroyView
     * can always unregister it. initView must run first because every later step touches views.
     * initEvaluateModel must precede initSubmit, which reads the slot chosen by evaluateModel.
     * initLrcModel runs after it and refills cnTv for the current content mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sentence_read_child, container, false);
        registerMyReceiver();
        if (sentenceOverallRead==null)return view;
        initView(view);
        rotate =  AnimationUtils.loadAnimation(getContext(),R.anim.rotate_anim);
        animation =  AnimationUtils.loadAnimation(getContext(),R.anim.s_sound_anim);
        // Shows the sentence id followed by its difficulty value in brackets.
        sentenceIdTv.setText(sentenceOverallRead.getSentenceId()+"(难度:"+sentenceOverallRead.getDiff()+")");
        initEvaluateModel();
        initSubmit();
        initOnTouchListener();
        initLrcModel();
        initRate();
        return view;
    }

    /**
     * Binds every view field. The replay view, the three content-mode icons and the feedback view
     * all route taps to onClick; evaluateTv gets its touch handling separately in
     * initOnTouchListener.
     */
    private void initView(View view){
        enTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_en);
        cnTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_cn);
        evaluateBg = (LinearLayout) view.findViewById(R.id.sentence_read_child_fragment_evaluate_bg);
        evaluateTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_sentence_read_evaluate);
        sentenceReciteRecodeBg = (RelativeLayout) view.findViewById(R.id.sentence_recite_recode_bg);
        sentenceReciteRecode =  view.findViewById(R.id.sentence_recite_recode);
        recode = (TextView) view.findViewById(R.id.sentence_read_child_fragment_sentence_read_recode);
        sentenceIdTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_sentence_id);
        alloverTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_allover);
        integrityTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_integrity);
        missTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_miss);
        repeatTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_repeat);
        accuracyTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_accuracy);
        tonescoreTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_tonescore);
        fluencyTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_fluency);
        speedTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_speed);
        pauseNumTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_pause);
        cnImage = (ImageView) view.findViewById(R.id.sentence_read_child_fragment_translate_word);
        newWordImage = (ImageView) view.findViewById(R.id.sentence_read_child_fragment_new_word);
        notesWordImage = (ImageView) view.findViewById(R.id.sentence_read_child_fragment_notes_word);
        feedBack = (TextView) view.findViewById(R.id.sentence_feed_back);
        rateBt = view.findViewById(R.id.sentence_fragment_rate);
        lrcModelBg=view.findViewById(R.id.sentence_read_child_fragment_top_bg_below);
        scoreDetailBg=view.findViewById(R.id.sentence_read_child_fragment_score_detail_bg);
        userSubmitTv = view.findViewById(R.id.user_submit_tv);
        recode.setOnClickListener(this);
        cnImage.setOnClickListener(this);
        newWordImage.setOnClickListener(this);
        notesWordImage.setOnClickListener(this);
        feedBack.setOnClickListener(this);
    }

    /**
     * Chooses evaluateModel and lId, then renders the sentence for that mode and hides any
     * previous result panel. It runs on creation, on a new press while results are showing, on
     * SENTENCE_EVALUATE and on REDO, so it must rebuild the text completely each time.
     */
    private void initEvaluateModel() {
        evaluateBg.setVisibility(View.GONE);
        if(addType==5){
            //无父音频,显示中文
            if(parentMediaPlayer==null){
                evaluateModel=0;
                //通过难度值和用户评分,决定模式
            }else {
                // Example with userCapacity 4: diff 5 exceeds 4, giving mode 0; diff 3 exceeds 2,
                // giving mode 1; diff 2 does not exceed 2, giving mode 2.
                double diff=sentenceOverallRead.getDiff();
                if(diff>userCapacity){
                    evaluateModel=0;
                }else if (diff>userCapacity/2){
                    evaluateModel=1;
                }else {
                    evaluateModel=2;
                }
            }
            lId=lIds[0];
        }else {
            //根据用户设置选择评测模式
            evaluateModel = SharedPreferencesUtil.getSentenceEvaluateModel(getContext(), uId);
            if (isCheckpoint()){
                if (clearanceNum==1){
                    evaluateModel=0;
                }else if (clearanceNum==2){
                    evaluateModel=1;
                }else {
                    evaluateModel=2;
                }
            }
            if ("17".equals(nId) && evaluateModel>1){
                evaluateModel=1;
            }
            lId=lIds[evaluateModel];
        }
        switch (evaluateModel) {
            // Mode 0 shows the full sentence. The translation row and the mode icons appear only
            // when a parent player exists.
            case 0:
                enTv.setText(sentenceOverallRead.getEnContent());
                cnTv.setText(sentenceOverallRead.getCnContent());
                enTv.setVisibility(View.VISIBLE);
                cnTv.setVisibility(View.VISIBLE);
                if (parentMediaPlayer!=null){
                    lrcModelBg.setVisibility(View.VISIBLE);
                    cnTv.setVisibility(View.VISIBLE);
                }else {
                    lrcModelBg.setVisibility(View.GONE);
                    cnTv.setVisibility(View.GONE);
                }
                break;
            // Mode 1 shows each word up to and including its first letter in green and masks the
            // rest with Utils.getX. For example, "(Hello," shows "(H" and masks "ello,". If a word
            // has no letter, index stays 0 and only its first character is shown.
            case 1:
                StringBuilder showContent = new StringBuilder();
                String[] words = sentenceOverallRead.getEnContent().split(" ");
                for (String word:words) {
                    // Skips the empty tokens that split(" ") produces for repeated spaces, so they
                    // add no stray separators.
                    if (word.isEmpty()) continue;
                    char[] chars = word.toCharArray();
                    int index = 0;
                    for (int i = 0; i < chars.length; i++) {
                        //是否是字母
                        if (Utils.isLetter(String.valueOf(chars[i]))) {
                            index = i;
                            break;
                        }
                    }
                    // Every word is prefixed with a space, so the built text starts with one
                    // leading space.
                    String showWord = "<font color='#27c277'>" + word.substring(0, index + 1) + "</font>";
                    String hideWord = "";
                    // Only takes the remainder when characters are left after the shown prefix; a
                    // one-character word leaves hideWord empty.
                    if (index + 1 < word.length()) {
                        hideWord = word.substring(index + 1);
                    }
                    showContent.append(" ").append(showWord).append(Utils.getX(hideWord));
                }
                enTv.setText(Utils.getSpanned(showContent.toString()));
                cnTv.setText(sentenceOverallRead.getCnContent());
                cnTv.setVisibility(View.VISIBLE);
                enTv.setVisibility(View.VISIBLE);
                break;
            // Mode 2 masks the whole sentence and hides the mode icons, leaving only the
            // translation as a hint.
            case 2:
                enTv.setText(Utils.getX(sentenceOverallRead.getEnContent()));
                cnTv.setText(sentenceOverallRead.getCnContent());
                enTv.setVisibility(View.VISIBLE);
                lrcModelBg.setVisibility(View.GONE);
                cnTv.setVisibility(View.VISIBLE);
                break;
        }
        // Refreshes the submission label because lId, and therefore getSubmitType(), may have
        // changed with the mode.
        setUserSubmitTv();
    }

    /**
     * A rate of -1 means no rate is available yet and is shown as "--"; any other value is shown
     * as a percentage.
     */
    private void initRate() {
        if (sentenceOverallRead.getRate()==-1){
            rateBt.setText("正确率:--");
        }else {
            rateBt.setText("正确率:"+sentenceOverallRead.getRate()+"%");
        }
    }

    /**
     * Pressing starts recording and releasing or cancelling stops it. Returning true consumes the
     * press, so the view keeps getting the matching up or cancel event that stops the recorder.
     */
    private void initOnTouchListener() {
        evaluateTv.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                sentenceReciteRecodeBg.setVisibility(View.VISIBLE);
                sentenceReciteRecode.setAnimation(rotate);
                // A visible result panel means a previous attempt is on screen, so the original
                // text for the mode is restored before the new attempt.
                if (evaluateBg.getVisibility() == View.VISIBLE) {
                    initEvaluateModel();
                }
                // The replay player is released because it is created only once per recording. The
                // key passed to strtEvaluate matches the file name that onClick builds, so the
                // next replay opens a fresh player on the new file.
                if ("0".equals(nId) || "18".equals(nId)){
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    SSoundUtil.strtEvaluate(sentenceOverallRead.getEnContent(), "en.sent.score", singEngine,uId+sentenceOverallRead.getSentenceId()+pId+qId+addType+lIds[evaluateModel]);
                }else if (translateUtil!=null){
                    translateUtil.startRecognize(TranslateUtil.getLanguage("日语"),TranslateUtil.getLanguage("中文"));
                    // In mode 1 the first-letter hint is hidden while the user speaks. The
                    // receiver makes it visible again on a result or on an empty recognition.
                    if (evaluateModel == 1) {
                        enTv.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                sentenceReciteRecodeBg.setVisibility(View.GONE);
                sentenceReciteRecode.clearAnimation();
                // Stopping must take the same branch as starting, so nId is checked the same way
                // on release.
                if ("0".equals(nId) || "18".equals(nId)){
                    singEngine.stop();
                }else if (translateUtil!=null){
                    translateUtil.stopRecognize();
                }
            }
            return true;
        });
    }

    /**
     * Resets all three icons to their inactive images, then highlights the one for lrcModel and
     * fills cnTv: 0 with the translation, 1 with the make content, 2 with the comment content
     * parsed as HTML.
     */
    private void initLrcModel() {
        cnImage.setImageResource(R.drawable.ci_yi_false);
        notesWordImage.setImageResource(R.drawable.ci_zhu_false);
        newWordImage.setImageResource(R.drawable.ci_sheng_false);
        switch (lrcModel) {
            case 0:
                cnImage.setImageResource(R.drawable.ci_yi);
                cnTv.setText(sentenceOverallRead.getCnContent());
                break;
            case 1:
                newWordImage.setImageResource(R.drawable.ci_sheng);
                cnTv.setText(sentenceOverallRead.getMakeContent());
                break;
            case 2:
                notesWordImage.setImageResource(R.drawable.ci_zhu);
                cnTv.setText(Utils.getSpanned(sentenceOverallRead.getCommentContent()));
                break;
        }
    }

    /**
     * Listens for four actions: SURE, REDO, RATE and SENTENCE_EVALUATE. On API 33 and above,
     * RECEIVER_NOT_EXPORTED means broadcasts from other apps are not delivered.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceReadFragment.SURE");
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceReadFragment.REDO");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SENTENCE_EVALUATE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, intentFilter);
        }
    }

    /**
     * Unregisters the receiver registered in onCreateView and frees the replay player so it does
     * not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(myReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == recode) {
            // Must match the key built in initOnTouchListener, so that replay finds the file
            // recorded for this sentence and mode.
            String filePath = MusicUtil.getUserDir() + "SSound/" + uId + sentenceOverallRead.getSentenceId() + pId + qId+addType+lIds[evaluateModel] + ".wav";
            if (new File(filePath).exists()) {
                // The player is created once per recording and starts when async preparation finishes.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(filePath);
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } else {
                    // A second tap pauses playback. A tap while paused or finished starts the
                    // player and then seeks to 0, so playback restarts from the beginning.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                        mediaPlayer.seekTo(0);
                    }
                }
            } else {
                Toast.makeText(getContext(), "未找到录音文件", Toast.LENGTH_SHORT).show();
            }
        } else if (view == cnImage) {
            // The content modes can be switched only after the current evaluate mode has been
            // submitted, and tapping the already selected mode does nothing.
            if (lrcModel != 0 && isSubmit) {
                lrcModel = 0;
                initLrcModel();
            }
        } else if (view == newWordImage) {
            if (lrcModel != 1 && isSubmit) {
                lrcModel = 1;
                initLrcModel();
            }
        } else if (view == notesWordImage) {
            if (lrcModel != 2 && isSubmit) {
                lrcModel = 2;
                initLrcModel();
            }
        } else if (view == feedBack) {
            // Pauses replay, captures the window as a bitmap and inserts it into MediaStore
            // images. The resulting URI is passed as the data of an ImageEditorActivity intent
            // along with mId, the lrc type, the sentence start time and screenType 1. If the
            // insert returns null, nothing is opened.
            if (mediaPlayer!=null&&mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            String playTime = Utils.playTime(sentenceOverallRead.getStartTime(), 0);
            String lrcType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", lrcType);
            intent.putExtra("time", playTime);
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            Uri uri = Uri.parse(imagePath);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Copies the submit flag of the slot that matches evaluateModel into isSubmit. Any mode other
     * than 0 or 1 reads slot 3.
     */
    private void initSubmit() {
       if (evaluateModel==0){
           isSubmit = sentenceOverallRead.isSubmit1();
       }else if (evaluateModel==1){
           isSubmit = sentenceOverallRead.isSubmit2();
       }else {
           isSubmit = sentenceOverallRead.isSubmit3();
       }
    }

    /**
     * Several instances of this fragment register the same actions, so each branch except
     * SENTENCE_EVALUATE filters on this page's identity before acting.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sentenceOverallRead == null) return;
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceReadFragment.SURE")) {
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // Only the page whose pagePosition, type, pId and qId all match handles the
                // result. Calling equals on the fields means pId and qId must be non-null here.
                if (pagePosition == SentenceReadChildFragment.this.pagePosition && type == SentenceReadChildFragment.this.type && SentenceReadChildFragment.this.pId.equals(pId) && SentenceReadChildFragment.this.qId.equals(qId)) {
                    String result = intent.getStringExtra("result");
                    // An empty result string is ignored, which leaves the previous display and
                    // retry count unchanged.
                    if (!TextUtils.isEmpty(result)) {
                        SSoundResultGson sSoundResultGson;
                        //en
                        if ("0".equals(nId) || "18".equals(nId)){
                            scoreDetailBg.setVisibility(View.VISIBLE);
                            sSoundResultGson = new Gson().fromJson(result, new TypeToken<SSoundResultGson>() {
                            }.getType());
                            int integrity =sSoundResultGson.result.integrity;
                            int accuracy = sSoundResultGson.result.accuracy;
                            int fluency = sSoundResultGson.result.fluency.overall;
                            int speed = sSoundResultGson.result.fluency.speed;
                            if (integrity >= 80) {
                                integrityTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                            } else if (integrity >= 70) {
                                integrityTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                            } else if (integrity>=60){
                                integrityTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                            } else {
                                integrityTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            }
                            if (accuracy >= 80) {
                                accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                            } else if (accuracy >= 70) {
                                accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                            } else if (accuracy>=60){
                                accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                            } else {
                                accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            }
                            if (fluency >= 80) {
                                fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                            } else if (fluency >= 70) {
                                fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                            } else if (fluency>=60){
                                fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                            } else {
                                fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            }
                            integrityTv.setText(String.valueOf(integrity));
                            accuracyTv.setText(String.valueOf(accuracy));
                            fluencyTv.setText(String.valueOf(fluency));
                            // A speed code of 0 is shown as slow and 1 as normal; any other value
                            // is shown as fast.
                            if (speed == 0) {
                                speedTv.setText("慢");
                            } else if (speed == 1) {
                                speedTv.setText("正常");
                            } else {
                                speedTv.setText("快");
                            }
                            pauseNumTv.setText(String.valueOf(sSoundResultGson.result.fluency.pause+"次"));

                        }//ja
                        else {
                            // Recognized text is turned into a synthetic result. A null result
                            // means no content was detected: the mode 1 hint is restored, a toast
                            // is shown and nothing is scored.
                            sSoundResultGson=japanResultToSSoundResult(result);
                            if (sSoundResultGson==null){
                                if (evaluateModel==1){
                                    enTv.setVisibility(View.VISIBLE);
                                }
                                L.t(getContext(),"未检测到评测内容");
                                return;
                            }
                            // The detail panel is hidden because the synthetic result fills only
                            // overall and details.
                            scoreDetailBg.setVisibility(View.GONE);
                        }

                        // initScore stores points before any display work. read3 becomes true when
                        // overall is at least 60 and is later sent as isRight.
                        int overall = sSoundResultGson.result.overall;
                        initScore(overall);
                        boolean read3;
                        if (overall >= 80) {
                            alloverTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                            read3 = true;
                        }else if (overall>=70) {
                            alloverTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                            read3 = true;
                        }else if (overall>=60){
                            alloverTv.setTextColor(ContextCompat.getColor(getContext(),R.color.FF9800));
                            read3 = true;
                        }else {
                            alloverTv.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
                            read3 = false;
                        }
                        String missWord = "";
                        String repeatWord = "";
                        String isTonescore="";
                        // Details with dp_type 1 are collected as missed words and dp_type 2 as
                        // repeated words, each followed by a comma. The tone label comes only from
                        // the last detail: tonescore 0 means falling, anything else rising.
                        for (int i = 0; i < sSoundResultGson.result.details.size(); i++) {
                            SSoundDetailUtil sSoundDetailUtil=sSoundResultGson.result.details.get(i);
                            if (sSoundDetailUtil.dp_type==1) {
                                missWord = missWord + sSoundDetailUtil.myChar + ",";
                            } else {
                                if (sSoundDetailUtil.dp_type==2) {
                                    repeatWord = repeatWord + sSoundDetailUtil.myChar  + ",";
                                }
                            }
                            if (i==sSoundResultGson.result.details.size()-1) {
                                if (sSoundDetailUtil.tonescore==0) {
                                    isTonescore = "降调";
                                    tonescoreTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                                }else {
                                    isTonescore ="升调";
                                    tonescoreTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                                }

                            }

                        }
                        alloverTv.setText(String.valueOf(overall));
                        missTv.setText(missWord);
                        repeatTv.setText(repeatWord);
                        tonescoreTv.setText(isTonescore);
                        String[] strings;

                        //en
                        if ("0".equals(nId) || "18".equals(nId)){
                            // English splits on spaces. The other path removes spaces and splits
                            // into single characters, matching how japanResultToSSoundResult
                            // builds one detail per character.
                            strings = sentenceOverallRead.getEnContent().split(" ");
                            //ja
                        }else {
                            strings = sentenceOverallRead.getEnContent().replaceAll(" ","").split("");
                        }

                        String content = "";
                        String space = "";
                        //en
                        if ("0".equals(nId) || "18".equals(nId)){
                            space = " ";
                        }
                        int make = 0;
                        for (String evaluateWord : strings) {
                            //英文
                            if ("0".equals(nId) || "18".equals(nId)) {
                                evaluateWord = Utils.pureString(evaluateWord);
                            }
                            if (!TextUtils.isEmpty(evaluateWord) && sSoundResultGson.result.details.size() > make) {
                                SSoundDetailUtil sSoundDetailUtil=sSoundResultGson.result.details.get(make);
                                int score = sSoundDetailUtil.score;
                                if (score>= 80) {
                                    content += "<font color='#27c277'>" + evaluateWord + "</font>";
                                } else if (score>= 70) {
                                    content += "<font color='#0000FF'>" + evaluateWord + "</font>";
                                }else if (score>= 60) {
                                    content += "<font color='#FF9800'>" + evaluateWord + "</font>";
                                }else {
                                    content += "<font color='#ff0000'>" + evaluateWord + "</font>";
                                }
                                // A detail flagged is_pause adds an orange ellipsis after its
                                // word.
                                if (sSoundDetailUtil.is_pause==1){
                                    content+= "<font color='#FF9800'>...</font>";
                                }
                                content+=space;
                                make++;
                            }else {
                                content+=evaluateWord+space;
                            }
                        }
                        // Reveals the scored sentence and the mode icons. initLrcModel then
                        // refills the translation row, which initEvaluateModel may have hidden in
                        // mode 0.
                        enTv.setText(Utils.getSpanned(content));
                        evaluateBg.setVisibility(View.VISIBLE);
                        enTv.setVisibility(View.VISIBLE);
                        cnTv.setVisibility(View.VISIBLE);
                        lrcModelBg.setVisibility(View.VISIBLE);
                        initLrcModel();
                        // With errorNum at 2, a first score below 60 drops it to 1 and shows "1
                        // more chance". A second failure finds errorNum at 1 and submits with
                        // isRight false. Any score of 60 or more submits at once. Either way,
                        // initScore has already stored the points.
                        if(overall<60&&errorNum!=1){
                            errorNum--;
                            L.t(getContext(),"评测不合格,还有"+errorNum+"次机会",Gravity.CENTER);
                        }else {
                            errorNum=2;
                            sendRedoOrSureBroadcast(true,read3);
                        }
                        StartIntentConfig.checkToMainShareIntent(getContext(),musicTitle,mId,"01011");
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE")) {
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (type == SentenceReadChildFragment.this.type && SentenceReadChildFragment.this.qId.equals(qId) &&
                        SentenceReadChildFragment.this.pId.equals(pId)) {
                    initRate();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.SENTENCE_EVALUATE")) {
                evaluateBg.setVisibility(View.GONE);
                initEvaluateModel();
                initSubmit();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceReadFragment.REDO")) {
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pagePosition==SentenceReadChildFragment.this.pagePosition&&type==SentenceReadChildFragment.this.type&&

                        SentenceReadChildFragment.this.pId.equals(pId)&&SentenceReadChildFragment.this.qId.equals(qId)){
                    errorNum=2;
                    initEvaluateModel();
                    if (evaluateModel==0) {
                        sentenceOverallRead.setSubmit1(false);
                        sentenceOverallRead.setScore1(0);
                        sentenceOverallRead.setRight1(false);
                    } else if (evaluateModel==1) {
                        sentenceOverallRead.setSubmit2(false);
                        sentenceOverallRead.setScore2(0);
                        sentenceOverallRead.setRight2(false);
                    } else {
                        sentenceOverallRead.setSubmit3(false);
                        sentenceOverallRead.setScore3(0);
                        sentenceOverallRead.setRight3(false);
                    }
                    initSubmit();
                    sendRedoOrSureBroadcast(false,false);
                }
            }
        }
    };

    /**
     * A checkpoint is addType 3 or 4 with type 0; this is the only case where clearanceNum picks
     * the mode.
     */
    private boolean isCheckpoint() {
        return (addType == 3||addType == 4) && type==0;
    }

    /**
     * For type 0, each mode passes its own base and bonus to Utils.doubleSum: 0.5 and 0.1 for mode
     * 0, 0.9 and 0.1 for mode 1, 1.2 and 0.3 for mode 2. A score of 60 to 79 passes a bonus of
     * 0.0, and below 60 currentScore stays 0 with right false. For example, 75 in mode 1 stores
     * Utils.doubleSum(0.9, 0.0) in slot 2, sets right2 true and sets submit2 true.
     */
    private void initScore(int score) {
        if (type==0) {
            double currentScore=0;
            boolean right;
            if (evaluateModel==0){
                if (score>=80) {
                    //correct 0.6
                    currentScore = Utils.doubleSum(0.5, 0.1);
                    right = true;
                }else  {
                    if (score>=60){
                        currentScore = Utils.doubleSum(0.5, 0.0);
                        right = true;
                    }else {
                        right = false;
                    }
                }
                sentenceOverallRead.setRight1(right);
                sentenceOverallRead.setScore1(currentScore);
                sentenceOverallRead.setSubmit1(true);
            }else if (evaluateModel==1){
                if (score>=80) {
                    currentScore = Utils.doubleSum(0.9, 0.1);
                    right = true;
                }else {
                    //合格
                    if (score>=60){
                        currentScore = Utils.doubleSum(0.9, 0.0);
                        right = true;
                    }else {
                        right = false;
                    }
                }
                sentenceOverallRead.setRight2(right);
                sentenceOverallRead.setScore2(currentScore);
                sentenceOverallRead.setSubmit2(true);
            }else if (evaluateModel==2){
                if (score>=80) {
                    //correct 1.5
                    currentScore = Utils.doubleSum(1.2, 0.3);
                    right = true;
                }else {
                    //合格
                    if (score>=60){
                        currentScore = Utils.doubleSum(1.2, 0.0);
                        right = true;
                    }else {
                        right = false;
                    }
                }
                sentenceOverallRead.setRight3(right);
                sentenceOverallRead.setScore3(currentScore);
                sentenceOverallRead.setSubmit3(true);
            }
            if (type==0) {
                // Sends "submitType-score" together with addType, then raises the matching local
                // submission entry if the new score is higher.
                OkhttpUtil.submitOneQuestion(getSubmitType() + "-" + currentScore, addType);
                setNewSubmitScore(currentScore);
            }
            // For type 0, a score below 60 calls the error-question helper with true; for other
            // types, a score of 60 or more calls it with false.
            if (score<60){
                QuestionGroupsDataHelper.addOrRemoveErrorReadQuestionUtil(getContext(), pId, qId, sType, addType, uId, sentenceOverallRead, true,mId);
            }
        }else {
            if (score>=60) {
                QuestionGroupsDataHelper.addOrRemoveErrorReadQuestionUtil(getContext(), pId, qId, sType, addType, uId, sentenceOverallRead, false,mId);
            }
        }
        // Refreshes isSubmit from the slot just written, so the content-mode icons become
        // switchable after scoring.
        initSubmit();
    }

    /**
     * The page index goes under the key "position", not the "pagePosition" key used by incoming
     * broadcasts.
     */
    private void sendRedoOrSureBroadcast(boolean isSubmit, boolean isRight) {
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("position", pagePosition);
        intent.putExtra("isSubmit", isSubmit);
        intent.putExtra("isRight", isRight);
        getContext().sendBroadcast(intent);
    }

    /**
     * This may run before the views exist, hence the null checks; onResume repeats the same logic
     * once the views are ready.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (evaluateTv != null && animation != null) {
            if (isVisibleToUser) {
                evaluateTv.startAnimation(animation);
            } else {
                evaluateTv.clearAnimation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (evaluateTv != null && animation != null) {
            if (isVisibleToUser) {
                evaluateTv.startAnimation(animation);
            } else {
                evaluateTv.clearAnimation();
            }
        }
    }

    /**
     * Builds one detail per sentence character, with spaces removed. A character judged Japanese
     * by JapanReviewDataHelper scores 80 if it appears anywhere in the recognized text, in any
     * order, and 40 otherwise; every other character scores 80. overall uses integer division: 3
     * right out of 5 gives 300/5 = 60, and 3 out of 4 gives 75.
     */
    private SSoundResultGson japanResultToSSoundResult(String content) {
        if (TextUtils.isEmpty(content))return null;
        JapanReviewDataHelper japanReviewDataHelper = JapanReviewDataHelper.initIPADataDBHelper(getContext());
        SSoundResultGson ss = new SSoundResultGson();
        ss.result = new SSoundResultUtil();
        char[] chars = content.toCharArray();
        List<SSoundDetailUtil> details = new ArrayList<>();
        int rightNum = 0;
        String[] parts =sentenceOverallRead.getEnContent().replace(" ", "").split("");
        for (String part:parts) {
            boolean isRight;
            // 日文字符需出现在识别结果中才算正确
            if (japanReviewDataHelper.isJapanese(part)) {
                isRight = false;
                for (char aChar:chars) {
                    if (part.equals(String.valueOf(aChar))){
                        isRight = true;
                    }
                }
            } else {
                isRight = true;
            }
            SSoundDetailUtil sSoundDetailUtil = new SSoundDetailUtil();
            if (isRight) {
                sSoundDetailUtil.score = 80;
                rightNum++;
            }else {
                sSoundDetailUtil.score = 40;
            }
            sSoundDetailUtil.myChar = part;
            details.add(sSoundDetailUtil);
        }
        ss.result.overall = rightNum*100/parts.length;
        ss.result.details =details;
        return ss;
    }

    //-------------------------提交分数------------------------------------------------------
    private String getSubmitType() {
        // The sentence's submission key, the concatenation of mId, pId, qId, lId and the sentence
        // tId. It is sent with the score and matched against each submission's qid.
        return mId + pId + qId + lId + sentenceOverallRead.gettId();
    }

    private double getScore() {
        // The model score stored for pId+qId in the current mode; setUserSubmitTv compares it with
        // the submitted score to pick the label.
        return ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, evaluateModel);
    }

    /**
     * Raises only the first matching entry whose stored score is lower, then refreshes the label
     * and stops. An equal or higher stored score leaves the list unchanged.
     */
    private void setNewSubmitScore(double score) {
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean submit : userSubmitList) {
                if (submit.getQid().equals(getSubmitType()) && addType == submit.getAdd_type() && submit.getScore() < score) {
                    submit.setScore(score);
                    setUserSubmitTv();
                    return;
                }
            }
        }
    }

    /**
     * Each matching entry sets the label to text tv2 when the model score exceeds the submitted
     * score, and tv1 otherwise. With several matches the last one wins, and with no match the
     * label is left as it was.
     */
    private void setUserSubmitTv() {
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean submit : userSubmitList) {
                if (submit.getQid().equals(getSubmitType()) && addType == submit.getAdd_type()) {
                    String content;
                    if (getScore() > submit.getScore()) {
                        content = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv2);
                    } else {
                        content = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv1);
                    }
                    userSubmitTv.setText(content);
                }
            }
        }
    }
}
