/*
 * Shows one group of choice questions as a pager of child pages. The questions come from a
 * shared-preferences cache or, if the cache has none, from a network request whose answers are
 * parsed into text plus time lists. Loading starts only once the view exists and the page is
 * visible. Both onCreateView and setUserVisibleHint call initData, so whichever runs last triggers
 * it. Child pages report each answer by broadcast; the receiver updates the per-question result
 * list, rebuilds the score card and submits a composed key. For type 0, onDestroy writes the list
 * and current page back to the cache.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.entity.ScoreCardPositionEntity;
import com.alvonor.yctlw.gson.QuestionGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.QuestionProgress;
import com.alvonor.yctlw.views.ScoreCardDialog;
import com.alvonor.yctlw.views.ScorePositionPopMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link QuestionInSentenceChoiceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuestionInSentenceChoiceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate, so the two must stay in step.
     */
    private static final String ARG_PID = "pId";
    private static final String ARG_QID = "qId";
    private static final String ARG_TYPE = "type";
    private static final String ARG_UID = "uId";
    private static final String ARG_MID = "mId";
    private static final String ARG_MNO = "mNo";
    private static final String ARG_NID = "nId";

    /**
     * mId and mNo are only ever used concatenated as mId + mNo, forming one key for the cache, the
     * request and the score card.
     */
    private String pId;
    private String qId;
    /**
     * Only type 0 makes onDestroy persist the questions and page; the value is also forwarded in
     * every data-over broadcast.
     */
    private int type;
    private String uId;
    private String mId;
    private String mNo;
    private String nId;

    /**
     * Kept so a second onCreateView call returns the same view without registering the receiver or
     * loading again.
     */
    private View view;
    private TextView scoreTv;
    private TextView positionTv;
    private ViewPager viewPager;
    private TextView noQuestion;
    private LinearLayout topBg;
    /**
     * Created once per view, handed to every child page through getItem, and released in
     * onDestroy.
     */
    private MediaPlayer trueMediaPlayer;
    private MediaPlayer falseMediaPlayer;
    // 是否可以跳页
    private boolean canJumpPage = true;
    //是否是拖动翻页
    private boolean isDragPage;
    //滑动到最后一页
    private boolean isLastPage;
    private ScoreCardDialog scoreCardDialog;
    private ScorePositionPopMenu scorePositionPopMenu;
    private QuestionProgress questionProgress;
    /**
     * Shared by the adapter, the receiver, both score-card builders and the onDestroy cache write.
     */
    private List<QuestionUtils> questionUtils;
    /**
     * Zero-based index of the selected page, restored from and saved to shared preferences.
     */
    private int pagerPosition;
    /**
     * Together these three flags gate initData: loading needs isInit and isVisible true and
     * isLoadOver false.
     */
    public boolean isVisible = false;
    public boolean isInit = false;
    public boolean isLoadOver = false;

    /**
     * Per-question answer state: 1 right, 0 wrong, -1 not submitted. This same list object is
     * handed to ScorePositionPopMenu.
     */
    private List<Integer> positions;
    /**
     * Passed as the last argument to both position store calls; it is fixed at 1 here.
     */
    private int addType = 1;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment QuestionInSentenceChoiceFragment.
     */
    public static QuestionInSentenceChoiceFragment newInstance(String pId, String qId, int type, String uId, String mId, String mNo, String nId) {
        QuestionInSentenceChoiceFragment fragment = new QuestionInSentenceChoiceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PID, pId);
        args.putString(ARG_QID, qId);
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_UID, uId);
        args.putString(ARG_MID, mId);
        args.putString(ARG_MNO, mNo);
        args.putString(ARG_NID, nId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pId = getArguments().getString(ARG_PID);
            qId = getArguments().getString(ARG_QID);
            type = getArguments().getInt(ARG_TYPE);
            uId = getArguments().getString(ARG_UID);
            mId = getArguments().getString(ARG_MID);
            mNo = getArguments().getString(ARG_MNO);
            nId = getArguments().getString(ARG_NID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isInit is set before initData, and the players are created before it, because
        // initFragment may pass the players to the children right away.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_question_in_sentence_choice, container,false);
            registerMyReceiver();
            initView(view);
            isInit = true;
            // 正确音效
            trueMediaPlayer = MediaPlayer.create(getContext(), R.raw.correct);
            falseMediaPlayer = MediaPlayer.create(getContext(), R.raw.warning);
            initData();
        }
        return view;
    }

    private void initView(View view) {
        positionTv = view.findViewById(R.id.silent_fill_position);
        questionProgress = view.findViewById(R.id.silent_fill_question_progress);
        scoreTv = view.findViewById(R.id.silent_fill_score);
        viewPager = view.findViewById(R.id.silent_fill_view_pager);
        topBg  = view.findViewById(R.id.silent_fill_top_bg);
        noQuestion = view.findViewById(R.id.silent_fill_no_question);
        scoreTv.setOnClickListener(this);
        positionTv.setOnClickListener(this);
    }


    private void initData() {
        // If setUserVisibleHint(true) arrives before onCreateView, isInit is still false and
        // nothing loads; the later onCreateView call then passes this check.
        if(isInit && !isLoadOver && isVisible) {
            // A non-empty cached list skips the network; a null or empty one falls back to the
            // request.
            questionUtils = GsonUtils.getQuestionUtils(SharedPreferencesUtil.getQuestionGroups(getContext(),pId,qId,mId + mNo,uId,0,0,0));
            if (questionUtils != null && questionUtils.size() > 0){
                initFragment();
            } else {
                getQuestionUtils();
            }
        } else {
            // Once loaded, each later visibility change re-sends the data-over broadcast instead
            // of reloading.
            if (isLoadOver){
                sendDataOver();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        initData();
    }

    /*
     * 获取题目
     * */
    private void getQuestionUtils() {
        YcGetBuild.get()
                .url("https://api.quiz-app.example/api_product/question")
                .addParams("id", mId + mNo)
                .addParams("type", "0")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A null context means the fragment is detached, so the callback drops the
                        // result.
                        if (getContext() == null) {
                            return;
                        }
                        Toast.makeText(getContext(), "网络连接错误",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getContext() == null) {
                            return;
                        }
                        Log.d("Question",response);
                        RequestResult<QuestionGson> requestResult = new Gson().fromJson(response,new TypeToken<RequestResult<QuestionGson>>(){}.getType());
                        // ret "0" is success and "2000" triggers repeatLogin; any other ret shows
                        // the server message.
                        if("0".equals(requestResult.ret)){
                            questionUtils = requestResult.data.list;
                            if (questionUtils != null && questionUtils.size() > 0){
                                for (int i = 0; i < questionUtils.size(); i++){
                                    QuestionUtils questionUtils1 = questionUtils.get(i);
                                    List<List<String>> timeLists = new ArrayList<>();
                                    // Each answer is split on "[". For "A text[1.5][3.0]" the
                                    // parts are "A text", "1.5]" and "3.0]". The first part
                                    // replaces the answer, and the rest, stripped of "]", give the
                                    // time list ["1.5","3.0"]. An answer with no "[" gets an empty
                                    // list.
                                    for (int j = 0; j < questionUtils1.getAnswer().size(); j++){
                                        String choice = questionUtils1.getAnswer().get(j);
                                        List<String> timeList = new ArrayList<>();
                                        String[] choices = choice.split("\\[");
                                        for (int k = 0; k < choices.length; k++){
                                            if (k == 0) {
                                                questionUtils1.getAnswer().set(j,choices[k]);
                                            } else {
                                                timeList.add(choices[k].replace("]",""));
                                            }
                                        }
                                        timeLists.add(timeList);
                                    }
                                    // tId is the last three characters of the qid, so every qid
                                    // needs at least three characters or substring throws.
                                    questionUtils1.settId(questionUtils1.getQid().substring(questionUtils1.getQid().length() - 3));
                                    questionUtils1.setTimes(timeLists);
                                }
                                initFragment();
                            } else {
                                // 没有题目处理
                                sendDataOver();
                                noQuestion.setVisibility(View.VISIBLE);
                                topBg.setVisibility(View.GONE);
                            }
                        } else if("2000".equals(requestResult.ret)){
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), requestResult.msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }
    /**
     * 初始化fragment
     */
    private void initFragment(){
        // Set first so that initData calls made while building the pager do not start another
        // load.
        isLoadOver = true;
        sendDataOver();
        noQuestion.setVisibility(View.GONE);
        topBg.setVisibility(View.VISIBLE);
        pagerPosition = SharedPreferencesUtil.getQuestionGroupsPosition(getContext(),mId+mNo,uId,pId,qId,addType);
        // A negative stored position is treated as the first page.
        if (pagerPosition < 0){
            pagerPosition = 0;
        }
        // Children live in the child fragment manager, and the count is read live from
        // questionUtils.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return questionUtils.size();
            }

            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                return QuestionInSentenceChoiceChildFragment.getInstance(questionUtils.get(position),position,trueMediaPlayer,falseMediaPlayer);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Progress and the position label are 1-based, so page index 2 shows "3".
                pagerPosition = position;
                questionProgress.setNowWidth(position + 1);
                positionTv.setText(String.valueOf(pagerPosition + 1));
                if (scorePositionPopMenu != null) {
                    scorePositionPopMenu.initselectPosition(pagerPosition);
                }
                isLastPage = position == questionUtils.size() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        questionProgress.setMaxWidth(questionUtils.size());
        // After setAdapter the first page is already current, so for position 0 the display is set
        // directly rather than through onPageSelected.
        if (pagerPosition != 0) {
            viewPager.setCurrentItem(pagerPosition);
        } else {
            questionProgress.setNowWidth(pagerPosition + 1);
            positionTv.setText(String.valueOf(pagerPosition + 1));
        }
        isLastPage = pagerPosition == questionUtils.size() - 1;
        // positions must exist before any answer broadcast, because the receiver writes into it by
        // index.
        initPositions();
        initScoreCardEntity();
    }
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result is stored at pagerPosition, the selected page, not at an index carried in
            // the intent.
            if (intent.getAction().equals(QuestionInSentenceChoiceChildFragment.QUESTION_SUBMIT)) {
                boolean isTrue = intent.getBooleanExtra("isTrue",false);
                if (isTrue){
                    positions.set(pagerPosition,1);
                } else {
                    positions.set(pagerPosition,0);
                }
                // The score card is rebuilt from the questions' own submit and right flags, not
                // from positions.
                initScoreCardEntity();
                // The key is mId+mNo+pId+qId, then "1", then tId, "-" and the score; tId "007"
                // with score 2.0 ends in "1007-2.0".
                OkhttpUtil.submitOneQuestion(mId + mNo + pId + qId + "1" + questionUtils.get(pagerPosition).gettId() + "-" + questionUtils.get(pagerPosition).getScore1(),0);
            }
        }
    };
    //注册广播方法
    private void registerMyReceiver() {
        // Registered on the activity, so it must be unregistered in onDestroy with the same
        // receiver object.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(QuestionInSentenceChoiceChildFragment.QUESTION_SUBMIT);
        getActivity().registerReceiver(myReceiver,intentFilter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(myReceiver);
        // The saved list carries the parsed answers and time lists, so a later cache load skips
        // the parsing.
        if (type == 0) {
            SharedPreferencesUtil.setQuestionGroups(getContext(),pId,qId,mId + mNo,uId,type, 0, GsonUtils.objectToString(questionUtils),0);
            SharedPreferencesUtil.setQuestionGroupsPosition(getContext(),mId+mNo,uId,pId,qId,pagerPosition,addType);
        }
        if (trueMediaPlayer != null) {
            trueMediaPlayer.release();
            trueMediaPlayer = null;
        }
        if (falseMediaPlayer != null) {
            falseMediaPlayer.release();
            falseMediaPlayer = null;
        }
        super.onDestroy();
    }

    private void sendDataOver() {
        // requireNonNull throws a NullPointerException if this runs while the fragment is
        // detached.
        SendBroadcastUtil.sendDataOverBroadcast(Objects.requireNonNull(getContext()),qId,pId,type);
    }

    /*
    * 初始化答题卡位置
    * */
    private void initPositions() {
        // One entry per question, in the same order as the pages, so a page index indexes this
        // list directly.
        positions = new ArrayList<>();
        for(QuestionUtils questionUtils1 : questionUtils) {
            boolean isSubmit = questionUtils1.isSubmit();
            boolean isRight = questionUtils1.isRight1();
            if (isSubmit) {
                if (isRight){
                    positions.add(1);
                } else {
                    positions.add(0);
                }
            } else {
                positions.add(-1);
            }
        }
    }

    /*
     * 初始化答题卡分数
     * */
    private void initScoreCardEntity() {
        List<ScoreCardEntity> scoreCardEntities = new ArrayList<>();
        // A single section with id "1", the same "1" that appears in the submit key.
        String[] questionIds =  {"1"};
        String[] titles = {"选择题"};
        for(int i = 0; i < questionIds.length; i++) {
            List<ScoreCardPositionEntity> positionEntities = new ArrayList<>();
            for (int j = 0; j < questionUtils.size() ; j++) {
                boolean isRight = questionUtils.get(j).isRight1();
                boolean isSubmit = questionUtils.get(j).isSubmit();
                double score = questionUtils.get(j).getScore1();
                // This card uses a different code from positions: 0 not submitted, 1 right, 2
                // wrong.
                int position = 0;
                if (isSubmit) {
                    if (isRight){
                        position = 1;
                    } else {
                        position = 2;
                    }
                }
                positionEntities.add(new ScoreCardPositionEntity(questionUtils.get(j).gettId(),score,position));
            }
            scoreCardEntities.add(new ScoreCardEntity(titles[i],positionEntities,pId,qId,mId+mNo,questionIds[i]));
        }
        initScoreCardDialog(scoreCardEntities);
    }

    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntities) {
        // The dialog is rebuilt on every refresh so it reflects the current entities; the old one
        // is dismissed first.
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        if (scoreCardDialog == null) {
            scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(String.valueOf(pId + qId),nId),scoreCardEntities,0,0);
        }
        // The score is truncated by the int cast, so 7.5 shows as "7".
        scoreTv.setText(String.valueOf((int)scoreCardDialog.getScore()));
    }

    @Override
    public void onClick(View v) {
        if (v == scoreTv) {
            // Rebuilt before showing, so the dialog reflects the latest answers.
            initScoreCardEntity();
            scoreCardDialog.show();
        } else if (v == positionTv){
            // The popup is created lazily once; it then receives the current positions reference
            // and selected page.
            if (scorePositionPopMenu == null) {
                scorePositionPopMenu = new ScorePositionPopMenu(getContext(), 1,positions);
                scorePositionPopMenu.setMenuCallBack(i -> viewPager.setCurrentItem(i));
                // Measured up front so its width is known for the offset below before it is first
                // shown.
                scorePositionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(scorePositionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(scorePositionPopMenu.getHeight()));
                scorePositionPopMenu.initselectPosition(pagerPosition);
            }
            // A negative offset of half the measured width shifts the dropdown left relative to
            // positionTv.
            int xOff = -scorePositionPopMenu.getContentView().getMeasuredWidth() / 2;
            PopupWindowCompat.showAsDropDown(scorePositionPopMenu,positionTv,xOff,0,Gravity.END | Gravity.START);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables page jumping each time the fragment resumes.
        canJumpPage = true;
    }

}
