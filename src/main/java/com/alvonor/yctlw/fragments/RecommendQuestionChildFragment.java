/*
 * Shows one multiple-choice item of a recommended-training set: its title, its options, a parse
 * (explanation) panel and a correct-rate label, all backed by a shared QuestionUtils that holds
 * the chosen answer and the submitted flag. The parent screen talks to each page only through
 * broadcasts, and the receiver filters them by question id, page position, training type and
 * parent position. A SURE broadcast submits the answer and records a score, REDO clears it, and
 * REDO_ALL or a test-mode change re-reads the state from QuestionUtils. The receiver is registered
 * in onCreateView and released in onDestroyView, so it only acts while the view exists.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.RecommendQuestionChildOptionAdapter;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐训练的Fragment
 */

public class RecommendQuestionChildFragment extends Fragment implements View.OnClickListener {
    private int id;//试题的ID
    private int parentPosition;//题目处于第几个题
    private int pagePosition;
    private int myAnswer;//我的答案
    private int type;
    private String musicTitle;//题目音频名称
    private ListView listView;
    /**
     * Mirrors questionUtil.isSubmit(). Once it is true, option clicks replay audio instead of
     * changing the answer.
     */
    private boolean submit;
    private RecommendQuestionChildOptionAdapter adapter;
    private TextView titleTv, error,parseTv,classId,rateBt;
    private LinearLayout titleBg;
    private ImageButton titleHorn;
    private Button parseBt;
    private QuestionUtils questionUtil;
    /**
     * Set to true only when the title carries at least one bracketed time. It gates the horn icon
     * and the title-click playback.
     */
    private boolean isTimeTitle;
    /**
     * isVisibleToUser and isResume together decide when this page re-announces its submit state to
     * the parent.
     */
    private boolean isVisibleToUser;
    private boolean isResume;
    /**
     * Times cut out of the bracketed title text, in the order they appear. They are sent as a
     * whole list when the title area is clicked.
     */
    private List<String> titleTimes = new ArrayList<>();
    private AnimationDrawable animationDrawable;
    private String pId;//分类id
    private String qId;//大阶段
    /**
     * Built in initTestView by concatenating mId, pId, qId, lIds[0], tId and sType. It is the
     * primary key for loading and storing the ScoreEntity.
     */
    private String cId;//用来保存答案的ID
    private String[] lIds;//小阶段，多个阶段拼接
    private String tId;//题目在整个试卷中的顺序
    private int sType;//用来判断题目属于那个练习
    private String mId; //班级ID
    private MediaPlayer mediaPlayer;
    private String uId;//用户ID
    /**
     * Test mode is read from preferences per user. In test mode the title, horn and error button
     * are hidden and REDO is ignored.
     */
    private boolean isTest;
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SURE handling: acts only on the matching page and only once. setSubmit runs before
            // initScore and adapter.initData so that the stored state, the score row and the
            // option colouring all see the submitted answer.
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.RecommendQuestionFragment.SURE")) {
                int id = intent.getIntExtra("id", 0);
                int position = intent.getIntExtra("position", 0);
                int trainType = intent.getIntExtra("type", 0);
                int ppPosition = intent.getIntExtra("parentPosition", 0);
                if (id == RecommendQuestionChildFragment.this.id && position == pagePosition && trainType == type && ppPosition == parentPosition) {
                    if (!submit) {
                        submit = !submit;
                        questionUtil.setSubmit(submit);
                        initScore();
                        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), true);
                        adapter.initData(myAnswer, submit);
                        initParse();
                        SendBroadcastUtil.sendCheckAnswerBroadcast(getContext(), checkAnswer(myAnswer ), RecommendQuestionChildFragment.this.id, type, parentPosition);
                    }

                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.RecommendQuestionFragment.REDO")) {
                int id = intent.getIntExtra("id", 0);
                int position = intent.getIntExtra("position", 0);
                int trainType = intent.getIntExtra("type", 0);
                int ppPosition = intent.getIntExtra("parentPosition", 0);
                if (id == RecommendQuestionChildFragment.this.id && position == pagePosition && trainType == type && ppPosition == parentPosition) {
                    // REDO is refused in test mode. Otherwise the answer goes back to -1 (none) in
                    // both the field and questionUtil before the adapter redraws, so checkAnswer
                    // later maps it to index 26.
                    if (submit && !isTest) {
                        submit = !submit;
                        myAnswer = -1;
                        questionUtil.setSubmit(submit);
                        questionUtil.setMyAnswer(myAnswer);
                        adapter.initData(myAnswer, submit);
                        initParse();
                        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), false);
                        SendBroadcastUtil.sendRemoveCheckAnswerBroadcast(getContext(), RecommendQuestionChildFragment.this.id, type, parentPosition);
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_TEST")) {
                // QUESTION_TEST carries no ids, so every live page re-reads the test-mode
                // preference and re-applies visibility.
                initTest();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.RecommendQuestionFragment.REDO_ALL")) {
                int id = intent.getIntExtra("id", 0);
                int trainType = intent.getIntExtra("type", 0);
                int pagePosition = intent.getIntExtra("parentPosition", 0);
                // REDO_ALL does not compare the page position, so every page of the same parent
                // question reloads. initTestView pulls myAnswer and submit back out of
                // questionUtil before the adapter is refreshed.
                if (id == RecommendQuestionChildFragment.this.id && trainType == type && RecommendQuestionChildFragment.this.parentPosition == pagePosition) {
                    initTestView();
                    adapter.initData(myAnswer, submit);
                    initParse();
                    SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), submit);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.RecommendQuestionFragment.STOP")) {
                int id = intent.getIntExtra("id", 0);
                int position = intent.getIntExtra("position", 0);
                int trainType = intent.getIntExtra("type", 0);
                int ppPosition = intent.getIntExtra("parentPosition", 0);
                // STOP resets both the title horn and any option row animation on the matching
                // page.
                if (id == RecommendQuestionChildFragment.this.id && position == pagePosition && trainType == type && ppPosition == parentPosition) {
                    stopTitleHornAnim();
                    adapter.setAnimPosition(-1);
                }
            }else if(intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE")){
                int id = intent.getIntExtra("id", 0);
                int trainType = intent.getIntExtra("type", 0);
                int ppPosition = intent.getIntExtra("parentPosition", 0);
                if (id == RecommendQuestionChildFragment.this.id && trainType == type && ppPosition == parentPosition) {
                    initRate();
                }
            }else if(intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.TAB_CHANGE")){
                String id=intent.getStringExtra("id");
                // TAB_CHANGE compares a string id with pId+qId, and only the page currently shown
                // re-sends its submit state.
                if(id.equals(pId+qId)&&isVisibleToUser){
                    SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), submit);
                }
            }
        }
    };

    /**
     * The arguments are stored straight into fields, and tId is derived from pagePosition.
     * questionUtils and mediaPlayer are kept by reference, so answers written here are visible to
     * every other holder of the same objects.
     */
    public static RecommendQuestionChildFragment getInstance(int id, int parentPosition, int pagePosition, int type, String uId, String musicTitle, MediaPlayer mediaPlayer, QuestionUtils questionUtils, String mId, String pId, String qId, String[] lIds, int sType) {
        RecommendQuestionChildFragment recommendQuestionChildFragment = new RecommendQuestionChildFragment();
        recommendQuestionChildFragment.id = id;
        recommendQuestionChildFragment.parentPosition = parentPosition;
        recommendQuestionChildFragment.pagePosition = pagePosition;
        recommendQuestionChildFragment.musicTitle = musicTitle;
        recommendQuestionChildFragment.type = type;
        recommendQuestionChildFragment.questionUtil = questionUtils;
        recommendQuestionChildFragment.pId = pId;
        recommendQuestionChildFragment.qId = qId;
        recommendQuestionChildFragment.lIds = lIds;
        recommendQuestionChildFragment.tId = Utils.getThreeDigits(pagePosition);
        recommendQuestionChildFragment.sType = sType;
        recommendQuestionChildFragment.mId = mId;
        recommendQuestionChildFragment.mediaPlayer = mediaPlayer;
        recommendQuestionChildFragment.uId = uId;
        return recommendQuestionChildFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_question_child_fragment, container, false);
        // initView must run first, because the receiver and the title parsing below touch the
        // views it looks up.
        initView(view);
        registerMyReceiver();
        String title = questionUtil.getTitle();
        titleTimes.clear();
        // Splits timed titles. For "Hi[00:01]there[00:05]" the split on "]" gives "Hi[00:01" and
        // "there[00:05". Each is split on "[", so titleTimes becomes ["00:01","00:05"] and the
        // shown text becomes "Hithere".
        if (title != null && title.contains("[") && title.contains("]")) {
            String[] titles = title.split("]");
            String titleString = "";
            for (int i = 0; i < titles.length; i++) {
                if (titles[i].contains("[")) {
                    String[] title1 = titles[i].split("\\[");
                    titleTimes.add(title1[1]);
                    titleString += title1[0];
                } else {
                    titleString += titles[i];
                }
            }
            title = titleString;
            if (titleTimes.size() == 0) {
                isTimeTitle = false;
                titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            } else {
                isTimeTitle = true;
                titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
            }
        } else {
            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
        }
        // initTest must run before the adapter is built, because it loads myAnswer and submit and
        // uses isTimeTitle for the horn visibility.
        initTest();
        // The adapter only receives the first entries of the answer and times lists, so one answer
        // letter and one audio time are used per item.
        adapter = new RecommendQuestionChildOptionAdapter(getContext(), questionUtil.getOption(), myAnswer, questionUtil.getAnswer().get(0), submit, questionUtil.getTimes().get(0));
        listView.setAdapter(adapter);
        titleTv.setText(title);
        parseTv.setText(String.valueOf(questionUtil.getParse()));
        classId.setText(mId);
        initRate();
        return view;
    }

    private void initRate() {
        // A rate of -1 means there is no statistic yet, and "--" is shown instead of a percentage.
        if ((questionUtil.getRate())==-1){
            rateBt.setText("正确率:"+"--");
        }else {
            rateBt.setText(String.valueOf("正确率:"+questionUtil.getRate() + "%"));
        }
    }

    /**
     * 初始化View
     */

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.recommend_question_child_fragment_list);
        titleTv = (TextView) view.findViewById(R.id.recommend_question_child_fragment_title);
        error = (TextView) view.findViewById(R.id.recommend_question_child_fragment_error);
        parseTv=(TextView) view.findViewById(R.id.recommend_question_child_fragment_parse);
        titleHorn = (ImageButton) view.findViewById(R.id.recommend_question_child_fragment_horn);
        animationDrawable = null;
        titleBg=(LinearLayout)view.findViewById(R.id.recommend_question_child_fragment_title_bg);
        parseBt=(Button)view.findViewById(R.id.recommend_question_child_fragment_parse_bt);
        classId=(TextView)view.findViewById(R.id.recommend_question_child_fragment_id);
        rateBt=(TextView)view.findViewById(R.id.recommend_question_child_fragment_answer);
        // Before submission a tap records the choice in the field and in questionUtil. After
        // submission only a tap on the correct option plays the item audio from its first time and
        // animates that row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!submit) {
                    myAnswer = position;
                    questionUtil.setMyAnswer(myAnswer);
                    adapter.initData(myAnswer, submit);
                } else if (checkAnswer(position)) {
                    SendBroadcastUtil.sendPlayQuestionBroadcast(getContext(), questionUtil.getTimes().get(0));
                    adapter.setAnimPosition(position);
                    stopTitleHornAnim();
                }
            }
        });
        error.setOnClickListener(this);
        titleBg.setOnClickListener(this);
        parseBt.setOnClickListener(this);
    }

    /**
     * 初始化Test
     */
    private void initTest() {
        // The preference is re-read on every call, so a QUESTION_TEST broadcast picks up a changed
        // mode without the view being recreated.
        isTest = SharedPreferencesUtil.getQuestionTestModel(getContext(), uId);
        initTestView();
        initParse();
    }

    /**
     * 根据test初始化View
     */
    private void initTestView() {
        if (isTest) {
            titleTv.setVisibility(View.GONE);
            titleHorn.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleHorn.setVisibility(View.VISIBLE);
            error.setVisibility(View.VISIBLE);
            // This overrides the VISIBLE set just above: outside test mode the horn shows only for
            // titles that carry times.
            if (isTimeTitle) {
                titleHorn.setVisibility(View.VISIBLE);
            } else {
                titleHorn.setVisibility(View.GONE);
            }
        }
        // lIds[0] must exist here. Only the first small stage becomes part of the score key.
        cId = mId + pId + qId + lIds[0] + tId + sType;
        // myAnswer and submit are reloaded from questionUtil in both branches, so shared state,
        // not this fragment, is the source of truth.
        initData();
    }

    private void initTitleHorn() {
        // The horn's background AnimationDrawable is fetched lazily on first play. Starting it
        // clears any option row animation, so only one animation runs at a time.
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) titleHorn.getBackground();
        }
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
            adapter.setAnimPosition(-1);
        }
    }

    private void stopTitleHornAnim() {
        if (animationDrawable != null) {
            animationDrawable.stop();
            // Going back to frame 0 after stop leaves the horn in its resting image rather than
            // mid-animation.
            animationDrawable.selectDrawable(0);
        }
    }
    private void initParse(){
        // After submission the parse button appears only when parse text exists. Before submission
        // both the button and the parse text are hidden, so a redo also folds the explanation away
        // again.
        if (submit) {
            if (!TextUtils.isEmpty(questionUtil.getParse()))
                //有解析
                parseBt.setVisibility(View.VISIBLE);
        } else {
            parseBt.setVisibility(View.GONE);
            parseTv.setVisibility(View.GONE);
        }
    }

    /**
     * 根据是否是Test获取数据
     */
    private void initData() {
        if (isTest) {
            myAnswer=questionUtil.getMyAnswer();
            submit=questionUtil.isSubmit();
        } else {
            myAnswer=questionUtil.getMyAnswer();
            submit=questionUtil.isSubmit();
        }
    }

    /**
     * 注册Broadcast
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragment.RecommendQuestionFragment.SURE");
        intentFilter.addAction("com.yctlw.ycwy.fragment.RecommendQuestionFragment.REDO");
        intentFilter.addAction("com.yctlw.ycwy.fragment.RecommendQuestionFragment.REDO_ALL");
        intentFilter.addAction("com.yctlw.ycwy.fragment.RecommendQuestionFragment.STOP");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_TEST");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.TAB_CHANGE");
        // Registered on the activity, not the fragment. The matching unregister is in onDestroyView.
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 判断答案是否正确
     */
    private boolean checkAnswer(int position) {
        // An unanswered item (-1) is looked up at index 26 instead of a negative index. The letter
        // at the chosen index is compared case-insensitively with the trimmed first answer, so " b
        // " matches a "B" entry.
        if (position == -1)
            position = 26;
        return Utils.get26Letter()[position].equalsIgnoreCase(questionUtil.getAnswer().get(0).trim());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made in onCreateView, so each view creation registers once
        // and each view destruction releases it.
        getActivity().unregisterReceiver(myReceiver);
    }

    /**
     * 初始化分数
     */
    private void initScore() {
        // Only type 0 keeps a score row: it loads the row by cId or creates one with score 0.0,
        // fills an empty lId and stores 2.0 for a correct answer or 0.0 otherwise. insertOrReplace
        // overwrites any earlier row with the same key.
        if (type == 0) {
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
            if (scoreEntity == null) {
                scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lIds[0], tId, sType, pagePosition, 0.0);
            }
            if (TextUtils.isEmpty(scoreEntity.getLId())) {
                scoreEntity.setLId(lIds[0]);
            }
            if (Utils.get26Letter()[questionUtil.getMyAnswer() == -1 ? 26 : questionUtil.getMyAnswer()].equalsIgnoreCase(questionUtil.getAnswer().get(0).trim())) {
                scoreEntity.setScore(2.0);
            } else {
                scoreEntity.setScore(0.0);
                // A wrong answer under type 0 calls addOrRemoveQuestionUtils with true, keyed by
                // pId+qId and uId.
                SentenceDataHelperUtil.addOrRemoveQuestionUtils(getContext(), String.valueOf(pId + qId), uId, questionUtil, true,mId);
            }
            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
        } else {
            // Other types store no score and only call addOrRemoveQuestionUtils with false, when
            // the answer is correct.
            if (Utils.get26Letter()[questionUtil.getMyAnswer() == -1 ? 26 : questionUtil.getMyAnswer()].equalsIgnoreCase(questionUtil.getAnswer().get(0).trim())) {
                SentenceDataHelperUtil.addOrRemoveQuestionUtils(getContext(), String.valueOf(pId + qId), uId, questionUtil, false,mId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v==titleBg){
            // Title taps do nothing for plain titles. For timed titles every parsed time is sent
            // for playback and the horn animation starts.
            if (isTimeTitle) {
                SendBroadcastUtil.sendPlayQuestionBroadcast(getContext(), titleTimes);
                initTitleHorn();
            }
        }else if(error==v){
            // The shared player is paused before the screen is captured for the error report.
            if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            String time = Utils.playTime(0L, 0);
            String lrcType = LrcParser.getLrcType(5);
            Bitmap bitmap=Utils.getWindowBitmap(getActivity());
            // The captured window bitmap is saved through MediaStore. If it returns no path the
            // report screen is not opened.
            String imagePath=MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if(imagePath==null){
                return;
            }
            Uri uri=Uri.parse(imagePath);
            StartIntentConfig.startToErrorImageActivity(getContext(),mId,lrcType,time,1,uri);
        }else if(parseBt==v){
            parseTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        // isResume guards against sending before onResume has run, when getContext may not be
        // usable. onResume covers the opposite order, so whichever callback comes last sends the
        // state.
        if(isVisibleToUser&&isResume)
            SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), questionUtil.isSubmit());
    }
    @Override
    public void onResume() {
        super.onResume();
        isResume=true;
        if(isVisibleToUser)
            SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), questionUtil.isSubmit());
    }
}
