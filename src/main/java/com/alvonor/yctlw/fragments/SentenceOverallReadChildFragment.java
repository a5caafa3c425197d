/*
 * Drives one page of a sentence follow-reading pager: it shows a sentence, records the learner
 * while a text view is held down, and displays the score that later arrives by broadcast.
 * getInstance must fill the fields before the fragment is attached, because onCreate registers the
 * receiver and onCreateView reads those fields straight away. The level read from shared
 * preferences (evaluateModel) controls how the sentence is shown. It also selects the lIds entry
 * used in the score key cId, in the evaluation key and in the recording file path. Each parsed
 * result colours the score views, re-renders the English text word by word and then updates stored
 * scores or the error-sentence list in initScore.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.gson.SSoundResultGson;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SSoundDetailUtil;
import com.alvonor.yctlw.utils.SSoundUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceOverallRead;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * 句子跟读的ViewPager的Fragment
 */

public class SentenceOverallReadChildFragment extends Fragment implements View.OnClickListener {
    // 绑定控件
    private TextView recode, enTv, cnTv, sentenceIdTv, alloverTv, integrityTv, missTv, repeatTv, accuracyTv,
            tonescoreTv, fluencyTv, speedTv, pauseNumTv, evaluateTv, feedBack;
    private ImageView cnImage, newWordImage, notesWordImage, sentenceReciteRecode;
    /**
     * Created lazily on the first tap of recode and released in onDestroy, so one player is reused
     * for every replay on this page.
     */
    private MediaPlayer mediaPlayer;
    private LinearLayout evaluateBg;
    private RelativeLayout sentenceReciteRecodeBg;
    private Button rateBt;

    /**
     * evaluateModel is read from preferences and indexes lIds; the code handles the values 0, 1
     * and 2. lrcModel is never set by the factory, so it starts at 0, which picks the translation
     * line in initLrcModel.
     */
    private int fId, parentPagePosition, pagePosition, type, sType, evaluateModel, lrcModel;
    /**
     * cId is rebuilt on every initEvaluateModel call and is the primary key used to load and save
     * this page's ScoreEntity.
     */
    private String uId, tId, mId, pId, qId, musicTitle, cId;
    /**
     * Indexed by evaluateModel in several places, so it needs an entry for every level value the
     * preferences can return.
     */
    private String[] lIds;
    // 句子对应的信息
    private SentenceOverallRead sentenceOverallRead;
    /**
     * The engine comes from outside this fragment; this class only starts an evaluation through
     * SSoundUtil and stops the engine when the finger lifts.
     */
    private SingEngine singEngine;
    /**
     * Loaded in onCreateView and attached to the recording icon only while the evaluate view is
     * pressed.
     */
    private Animation rotate;

    /**
     * Action used by sendSatrtEvaluateBroadcast.
     */
    public static final String START = "com.yctlw.ycwy.fragments.SentenceOverallReadChildFragment.START";
    /**
     * Same string as the action sent by sendSSoundWordBroadcast, so listeners can register with
     * this constant.
     */
    public static final String RESULT = "com.yctlw.ycwy.fragments.SentenceOverallReadChildFragment";

    /**
     * Subtitle sources searched by sentence start time when lrcModel is 1 or 2.
     */
    private LrcBean newWordLrcBean, notesLrcBean;

    /**
     * Copies every argument straight into the new instance's fields rather than into an arguments
     * Bundle. tId is derived from pagePosition, and evaluateModel and lrcModel are left to be set
     * later.
     */
    public static SentenceOverallReadChildFragment getInstance(int fId, int parentPagePosition, int pagePosition, String mId, SentenceOverallRead sentenceOverallRead, String musicTitle,
                                                               int type, String pId, String qId, String[] lIds, int sType, SingEngine singEngine, LrcBean newWordLrcBean,
                                                               LrcBean notesLrcBean, String uId) {
        SentenceOverallReadChildFragment reciteWordWordChildFragment = new SentenceOverallReadChildFragment();
        reciteWordWordChildFragment.fId = fId;
        reciteWordWordChildFragment.parentPagePosition = parentPagePosition;
        reciteWordWordChildFragment.pagePosition = pagePosition;
        reciteWordWordChildFragment.mId = mId;
        reciteWordWordChildFragment.sentenceOverallRead = sentenceOverallRead;
        reciteWordWordChildFragment.type = type;
        reciteWordWordChildFragment.pId = pId;
        reciteWordWordChildFragment.qId = qId;
        reciteWordWordChildFragment.lIds = lIds;
        reciteWordWordChildFragment.sType = sType;
        reciteWordWordChildFragment.uId = uId;
        // tId becomes part of cId and is also stored on new score rows in initScore.
        reciteWordWordChildFragment.tId = Utils.getThreeDigits(pagePosition);
        reciteWordWordChildFragment.singEngine = singEngine;
        reciteWordWordChildFragment.newWordLrcBean = newWordLrcBean;
        reciteWordWordChildFragment.notesLrcBean = notesLrcBean;
        reciteWordWordChildFragment.musicTitle = musicTitle;
        return reciteWordWordChildFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with unregistering in onDestroy, so the receiver lives exactly as
        // long as the fragment instance.
        registerMyReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_read_child_fragment, container, false);
        // initView must run first, because every later init step writes to the views it binds.
        initView(view);
        // Sets visibility and text for the current level. initLrcModel runs afterwards and may
        // overwrite cnTv's text, but it keeps the visibility chosen here.
        initEvaluateModel();
        // Loaded before any touch can reach the listener installed next, which attaches this
        // animation.
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        sentenceIdTv.setText(sentenceOverallRead.getSentenceId());
        initOnTouchListener();
        initLrcModel();
        initRate();
        return view;
    }

    private void initView(View view) {
        enTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_en);
        cnTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_cn);
        evaluateBg = (LinearLayout) view.findViewById(R.id.sentence_read_child_fragment_evaluate_bg);
        evaluateTv = (TextView) view.findViewById(R.id.sentence_read_child_fragment_sentence_read_evaluate);
        sentenceReciteRecodeBg = (RelativeLayout) view.findViewById(R.id.sentence_recite_recode_bg);
        sentenceReciteRecode = (ImageView) view.findViewById(R.id.sentence_recite_recode);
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

        rateBt = (Button) view.findViewById(R.id.sentence_fragment_rate);

        // evaluateTv is left out on purpose: it uses the touch listener so that press and release
        // can start and stop recording.
        recode.setOnClickListener(this);
        cnImage.setOnClickListener(this);
        newWordImage.setOnClickListener(this);
        notesWordImage.setOnClickListener(this);
        feedBack.setOnClickListener(this);
    }

    private void initEvaluateModel() {
        // Hides any previous result panel, so each call gives a fresh, unscored display.
        evaluateBg.setVisibility(View.GONE);
        // Read again on every call, so a SENTENCE_EVALUATE broadcast picks up a level changed
        // elsewhere.
        evaluateModel = SharedPreferencesUtil.getSentenceEvaluateModel(getContext(), uId);
        // The key is plain concatenation. With mId "m", pId "p", qId "q", lIds[1] "L1", tId "t"
        // and sType 2, it gives "mpqL1t2", so each level keeps its own score row.
        cId = mId + pId + qId + lIds[evaluateModel] + tId + sType;
        switch (evaluateModel) {
            // 评测模式：初级
            case 0:
                enTv.setText(sentenceOverallRead.getEnContent());
                cnTv.setText(sentenceOverallRead.getCnContent());
                enTv.setVisibility(View.VISIBLE);
                cnTv.setVisibility(View.VISIBLE);
                break;
            // 评测模式：中级
            case 1:
                enTv.setText(sentenceOverallRead.getEnContent());
                // INVISIBLE keeps the English line's layout space, so nothing shifts when the
                // result handler later makes it visible.
                enTv.setVisibility(View.INVISIBLE);
                cnTv.setText(sentenceOverallRead.getCnContent());
                cnTv.setVisibility(View.VISIBLE);
                break;
            // 评测模式：高级
            case 2:
                // Each space-separated word keeps everything up to and including its first letter.
                // That prefix is wrapped in a colour tag, and the rest of the word goes through
                // Utils.getAsterisk.
                String enText = "";
                String[] enWords = sentenceOverallRead.getEnContent().split(" ");
                for (String enWord : enWords) {
                    char[] chars = enWord.toCharArray();
                    // Stays 0 when a word has no letter (for example "123"), so only its first
                    // character is kept visible.
                    int mPosition = 0;
                    for (int i = 0; i < chars.length; i++) {
                        if (Utils.isLetter(String.valueOf(chars[i]))) {
                            mPosition = i;
                            break;
                        }
                    }
                    // For "(Hello," the first letter is at index 1, giving the visible prefix "(H"
                    // and the rest "ello,". Math.min keeps an empty word from consecutive spaces
                    // from throwing, because substring(0, 0) is used instead of substring(0, 1).
                    String greenStr = "<font color='#27c277'>" + enWord.substring(0, Math.min(mPosition + 1, enWord.length())) + "</font>";
                    String redStr = "";
                    // A one-character word such as "I" leaves the rest empty, so nothing follows
                    // its prefix.
                    if (mPosition + 1 < enWord.length()) {
                        redStr = enWord.substring(mPosition + 1);
                    }
                    // Every word, including the first, is preceded by a space, so enText starts
                    // with one.
                    enText += " " + greenStr + Utils.getAsterisk(redStr);
                }
                // The font tags only take effect because Utils.getSpanned turns the string into
                // styled text.
                enTv.setText(Utils.getSpanned(enText));
                cnTv.setText(sentenceOverallRead.getCnContent());
                enTv.setVisibility(View.VISIBLE);
                cnTv.setVisibility(View.GONE);
                break;
        }
    }

    private void initRate() {
        // A rate of -1 means there is no value yet, and it is shown with dashes instead of a
        // percentage.
        if (sentenceOverallRead.getRate() == -1) {
            rateBt.setText("正确率:--");
        } else {
            rateBt.setText(String.valueOf("正确率:" + sentenceOverallRead.getRate() + "%"));
        }

    }

    private void initOnTouchListener() {
        evaluateTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pressing starts an evaluation and releasing or cancelling stops it, so the
                // recording lasts exactly as long as the finger is down.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    sentenceReciteRecodeBg.setVisibility(View.VISIBLE);
                    sentenceReciteRecode.setAnimation(rotate);
                    // If a previous result is showing, the level display is rebuilt first, which
                    // hides the panel and restores the unscored text before the new attempt.
                    if (evaluateBg.getVisibility() == View.VISIBLE) {
                        initEvaluateModel();
                    }
                    // The final argument uses the same concatenation as the file name built in
                    // onClick for playback, so the two must change together.
                    SSoundUtil.strtEvaluate(sentenceOverallRead.getEnContent(), "en.sent.score", singEngine, sentenceOverallRead.getSentenceId() + pId + qId + lIds[evaluateModel]);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    sentenceReciteRecodeBg.setVisibility(View.GONE);
                    sentenceReciteRecode.clearAnimation();
                    // After stopping, the score is handled when a matching RESULT broadcast
                    // reaches myReceiver.
                    singEngine.stop();
                }
                // Consuming every event is what makes the UP and CANCEL events of the same gesture
                // reach this listener.
                return true;
            }
        });
    }

    private void initLrcModel() {
        // All three icons are switched to their off images first, so exactly one icon is lit after
        // the switch below.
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
                // Looks up the subtitle active at the sentence's start time. Line breaks are
                // replaced with commas so several entries fit on one line.
                cnTv.setText(Utils.getLrcString(newWordLrcBean, sentenceOverallRead.getStartTime()).replace("\r\n", ","));
                break;
            case 2:
                notesWordImage.setImageResource(R.drawable.ci_zhu);
                cnTv.setText(Utils.getLrcString(notesLrcBean, sentenceOverallRead.getStartTime()));
                break;
        }
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        // The three actions below are exactly the ones myReceiver's branches test for.
        filter.addAction("com.yctlw.ycwy.fragments.SentenceOverallReadFragment.RESULT");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SENTENCE_EVALUATE");
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * Announces the page position, parent page position and type under the START action.
     */
    private void sendSatrtEvaluateBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(START);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must run once per onCreate registration; the player is released afterwards so no audio
        // keeps playing after the fragment is gone.
        getActivity().unregisterReceiver(myReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == recode) {
            // The recording for the current level lives under MusicUtil.getUserDir() in "SSound/"
            // and is named after the same key passed to the evaluation.
            String path = MusicUtil.getUserDir() + "SSound/" + sentenceOverallRead.getSentenceId() + pId + qId + lIds[evaluateModel] + ".wav";
            if (new File(path).exists()) {
                // On the first tap the player is created and prepared asynchronously, and playback
                // starts in the prepared callback.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });
                    } catch (IOException e) {
                        // On a data-source failure the player is dropped, so the next tap tries to
                        // create it again.
                        e.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } else if (mediaPlayer.isPlaying()) {
                    // Tapping while audio plays pauses it; any other tap with an existing player
                    // starts playback and moves it to the beginning.
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                    mediaPlayer.seekTo(0);
                }
            } else {
                Toast.makeText(getContext(), "未找到录音文件", Toast.LENGTH_SHORT).show();
            }
        } else if (view == cnImage) {
            // Each subtitle icon reloads the text only when it selects a different mode than the
            // current one.
            if (lrcModel != 0) {
                lrcModel = 0;
                initLrcModel();
            }
        } else if (view == newWordImage) {
            if (lrcModel != 1) {
                lrcModel = 1;
                initLrcModel();
            }
        } else if (view == notesWordImage) {
            if (lrcModel != 2) {
                lrcModel = 2;
                initLrcModel();
            }
        } else if (view == feedBack) {
            //             feed back start

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Replay is paused before another activity is opened on top.
                mediaPlayer.pause();
            }


            // The sentence start time is formatted by Utils.playTime and passed as "time" together
            // with mId and the type returned by LrcParser.getLrcType(5).
            String start = Utils.playTime(sentenceOverallRead.getStartTime(), 0);
            String lrcType = LrcParser.getLrcType(5);

            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", lrcType);
            intent.putExtra("time", start);
            intent.putExtra("screenType", 1);

            // The current window is captured and inserted into the shared image store, and the
            // returned URI string becomes the intent data for the editor.
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            // insertImage returns null when the insert fails, and in that case the editor is not
            // opened at all.
            if (imagePath == null) {
                return;
            }
            Uri u = Uri.parse(imagePath);
            intent.setData(u);

            startActivity(intent);

//           feed back end
        }
    }

    // 计算当前评测结果所获得的星级
    private void initScore(int all) {
        // Only type 0 writes a score row. Other types only pass false to
        // addOrRemoveErrorSentenceOverallReadUtil when the overall score is 60 or more.
        if (type == 0) {
            // An existing row keeps its key, and its lId is updated to the current level.
            // Otherwise a new row is built with a score of 0.0.
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
            if (scoreEntity != null) {
                scoreEntity.setLId(lIds[evaluateModel]);
            } else {
                scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lIds[evaluateModel], tId, sType, pagePosition, 0.0);
            }
            double point = 0;
            // 不同评测模式对应不同的基础得分
            switch (evaluateModel) {
                case 0:
                    point = 0.5;
                    break;
                case 1:
                    point = 0.9;
                    break;
                case 2:
                    point = 1.2;
                    break;
            }
            // Example at level 1: an overall score of 85 stores doubleSum(0.9, 0.1) and 65 stores
            // doubleSum(0.9, 0.0). A score of 55 stores 0.0 and passes true to
            // addOrRemoveErrorSentenceOverallReadUtil.
            if (all >= 80) {
                scoreEntity.setScore(Utils.doubleSum(point, 0.1));
            } else if (all >= 60) {
                scoreEntity.setScore(Utils.doubleSum(point, 0.0));
            } else {
                scoreEntity.setScore(0.0);
                SentenceDataHelperUtil.addOrRemoveErrorSentenceOverallReadUtil(getContext(), uId, pId + qId, mId, sentenceOverallRead, true);
            }
            // Because the row is keyed by cId, a retry at the same level replaces the earlier
            // score instead of adding another one.
            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
        } else {
            if (all >= 60) {
                SentenceDataHelperUtil.addOrRemoveErrorSentenceOverallReadUtil(getContext(), uId, pId + qId, mId, sentenceOverallRead, false);
            }
        }
    }

    /**
     * Handles three actions: a scored result for a specific page, a rate refresh, and a change of
     * evaluation level.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 有广播传递过来评测结果
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallReadFragment.RESULT")) {
                // 判断eval返回的结果是否属于对应该Fragment
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                int fId = intent.getIntExtra("fId", 0);
                // All pages receive every result, so position, type and fId must all match this
                // page. Missing extras default to 0, which would match a page whose values are all
                // 0.
                if (position == pagePosition && type == SentenceOverallReadChildFragment.this.type && fId == SentenceOverallReadChildFragment.this.fId) {
                    String result = intent.getStringExtra("result");
                    // A null or empty result is ignored, leaving the display as it was.
                    if (!TextUtils.isEmpty(result)) {
                        // 解析正确返回的结果
                        SSoundResultGson rateResultGson = new Gson().fromJson(result, new TypeToken<SSoundResultGson>() {
                        }.getType());
                        int all = rateResultGson.result.overall;
                        int integrity = rateResultGson.result.integrity;
                        int accuracy = rateResultGson.result.accuracy;
                        int fluency = rateResultGson.result.fluency.overall;
                        int speed = rateResultGson.result.fluency.speed;
                        // Every score uses the same bands: 80 and above, 70 to 79, 60 to 69, and
                        // below 60. The overall score also reports a pass (true) to listeners for
                        // 60 or more.
                        if (all >= 80) {
                            alloverTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                            sendSSoundWordBroadcast(true);
                        } else if (all >= 70) {
                            alloverTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                            sendSSoundWordBroadcast(true);
                        } else if (all >= 60) {
                            alloverTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                            sendSSoundWordBroadcast(true);
                        } else {
                            alloverTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            sendSSoundWordBroadcast(false);
                        }
                        if (integrity >= 80) {
                            integrityTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                        } else if (integrity >= 70) {
                            integrityTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                        } else if (integrity >= 60) {
                            integrityTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                        } else {
                            integrityTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        }
                        if (accuracy >= 80) {
                            accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                        } else if (accuracy >= 70) {
                            accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                        } else if (accuracy >= 60) {
                            accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                        } else {
                            accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        }
                        if (fluency >= 80) {
                            fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                        } else if (fluency >= 70) {
                            fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                        } else if (fluency >= 60) {
                            fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                        } else {
                            fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        }
                        String miss = "";
                        String repeat = "";
                        String tonescore = "";
                        // Details with dp_type 1 are collected into miss and those with dp_type 2
                        // into repeat, each followed by a comma. The tone label comes only from
                        // the last detail, so an empty details list leaves it blank.
                        for (int i = 0; i < rateResultGson.result.details.size(); i++) {
                            SSoundDetailUtil detailUtil = rateResultGson.result.details.get(i);
                            if (detailUtil.dp_type == 1) {
                                miss += detailUtil.myChar + ",";
                            } else if (detailUtil.dp_type == 2) {
                                repeat += detailUtil.myChar + ",";
                            }
                            if (i == rateResultGson.result.details.size() - 1) {
                                if (detailUtil.tonescore == 0) {
                                    tonescoreTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                                    tonescore = "降调";
                                } else {
                                    tonescoreTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                                    tonescore = "升调";
                                }
                            }
                        }
                        alloverTv.setText(String.valueOf(all));
                        integrityTv.setText(String.valueOf(integrity));
                        missTv.setText(miss);
                        repeatTv.setText(repeat);
                        accuracyTv.setText(String.valueOf(accuracy));
                        tonescoreTv.setText(tonescore);
                        fluencyTv.setText(String.valueOf(fluency));
                        // Speed code 0 and 1 get their own labels, and every other value falls
                        // into the third.
                        if (speed == 0) {
                            speedTv.setText("慢");
                        } else if (speed == 1) {
                            speedTv.setText("正常");
                        } else {
                            speedTv.setText("快");
                        }
                        pauseNumTv.setText(String.valueOf(rateResultGson.result.fluency.pause + "次"));
                        String en = "";
                        // Details are matched to words by position2, which advances only for words
                        // whose Utils.pureString is non-empty. For "Hi , Tom", if "," purifies to
                        // empty, "Tom" uses details[1], so details needs at least as many entries
                        // as such words.
                        String[] enWords = sentenceOverallRead.getEnContent().split(" ");
                        int position2 = 0;
                        for (String enWord : enWords) {
                            if (!TextUtils.isEmpty(Utils.pureString(enWord))) {
                                SSoundDetailUtil detailUtil = rateResultGson.result.details.get(position2);
                                if (detailUtil.score >= 80) {
                                    en += "<font color='#27c277'>" + enWord + "</font>";
                                } else if (detailUtil.score >= 70) {
                                    en += "<font color='#0000FF'>" + enWord + "</font>";
                                } else if (detailUtil.score >= 60) {
                                    en += "<font color='#FF9800'>" + enWord + "</font>";
                                } else {
                                    en += "<font color='#ff0000'>" + enWord + "</font>";
                                }
                                // A detail with is_pause 1 puts an ellipsis after its word to mark
                                // where the speaker paused.
                                if (detailUtil.is_pause == 1) {
                                    en += "<font color='#FF9800'>...</font>";
                                }
                                en += " ";
                                position2++;
                            } else {
                                en += enWord + " ";
                            }
                        }
                        enTv.setText(Utils.getSpanned(en));

                        // The English line is made visible here because level 1 hides it with
                        // INVISIBLE until a result arrives.
                        evaluateBg.setVisibility(View.VISIBLE);
                        enTv.setVisibility(View.VISIBLE);

                        // 计算当前评测结果所获得的星级
                        initScore(all);
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE")) {
                // This broadcast carries the fragment id under "id" and the parent page under
                // "parentPosition". Only a full match re-reads sentenceOverallRead.getRate() for
                // the button.
                int rateType = intent.getIntExtra("type", 0);
                int rateFId = intent.getIntExtra("id", 0);
                int rateParentPosition = intent.getIntExtra("parentPosition", 0);
                if (rateType == SentenceOverallReadChildFragment.this.type
                        && rateFId == SentenceOverallReadChildFragment.this.fId
                        && rateParentPosition == parentPagePosition) {
                    initRate();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.SENTENCE_EVALUATE")) {
                // A level change discards the current result and re-renders the sentence for the
                // level now stored in preferences.
                evaluateBg.setVisibility(View.GONE);
                initEvaluateModel();
            }

        }
    };

    /**
     * The action string equals RESULT. word_type carries this page's type, and wordScore is true
     * for an overall score of 60 or more.
     */
    private void sendSSoundWordBroadcast(boolean wordScore) {
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("word_type", type);
        intent.putExtra("wordScore", wordScore);
        intent.setAction("com.yctlw.ycwy.fragments.SentenceOverallReadChildFragment");
        getContext().sendBroadcast(intent);
    }
}
