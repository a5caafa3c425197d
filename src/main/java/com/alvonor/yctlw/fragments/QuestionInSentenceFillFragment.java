/*
 * Shows a paged set of sentence fill-in questions, one child page per item, with a progress bar, a
 * current-position label and a running score. Items come from a locally saved JSON snapshot, or
 * else from a network request. Loading starts only once the view is inflated and the page is
 * visible, and it runs once. A broadcast from the child pages marks the current item right or
 * wrong, rebuilds the score card and submits that one question. On destroy, for type 0, the item
 * list and the current page are saved so the next load resumes from them.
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
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SilentFillGson;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SilentFill;
import com.alvonor.yctlw.utils.SilentFillUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.QuestionProgress;
import com.alvonor.yctlw.views.ScoreCardDialog;
import com.alvonor.yctlw.views.ScorePositionPopMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

public class QuestionInSentenceFillFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PID = "pId";
    private static final String ARG_QID = "qId";
    private static final String ARG_TYPE = "type";
    private static final String ARG_UID = "uId";
    private static final String ARG_MID = "mId";
    private static final String ARG_MNO = "mNo";
    private static final String ARG_NID = "nId";

    /**
     * Kept across onCreateView calls so that inflation, receiver registration and loading happen
     * only for the first call; later calls return the same hierarchy.
     */
    private View view;
    /*标记是否可以跳转界面*/
    private boolean canJumpPage = true;
    /*page是否可见*/
    public boolean isVisible = false;
    /*page上的控件是否初始化完成*/
    public boolean isInit = false;
    /*是否已经加载过*/
    public boolean isLoadOver = false;
    /*上部分的总布局*/
    private LinearLayout topBg;
    /*没有Question的TextView*/
    private TextView noQuestion;
    /*当前ViewPager的位置*/
    private TextView positionTv;
    /*总成绩*/
    private TextView scoreTv;
    /*主要的ViewPager*/
    private ViewPager viewPager;
    /*题目类型*/
    private int type;
    /*保存位置时使用的类型*/
    private int addType = 1;
    /*题目组ID*/
    private String pId;
    /*题目ID*/
    private String qId;
    /*用户ID*/
    private String uId;
    /*产品id*/
    private String mId;
    /*课次id*/
    private String mNo;
    /*哪个章节进入需要传此数值*/
    private String nId;
    /*静默填空的实体类*/
    private SilentFillUtil silentFillUtil;
    /*总分数卡片Dialog*/
    private ScoreCardDialog scoreCardDialog;
    /*自定义pop菜单*/
    private ScorePositionPopMenu scorePositionPopMenu;
    /*进度条*/
    private QuestionProgress questionProgress;
    /*代表正确或者错误的Mp3*/
    private MediaPlayer trueMediaPlayer;
    private MediaPlayer falseMediaPlayer;

    /**
     * Per-item answer state with the same indexes as silentFills: 1 is right, 0 is wrong and -1 is
     * not submitted; it is handed to the position pop menu.
     */
    private List<Integer> positions;
    /*静默填空的list*/
    private List<SilentFill> silentFills;
    /**
     * Action that a child page's answer-check broadcast must carry for myReceiver to act on it.
     */
    private String CHECK_ANSWER = "com.yctlw.ycwy.fragments.QuestionInSentenceFillChildFragment.CHECK_ANSWER";
    /*当前ViewPager的位置*/
    private int pagerPosition;
    /*是否是最后一页*/
    private boolean isLastPage;
    /*判断是否是拖拽的ViewPager*/
    private boolean isDragPage;

    /**
     * Arguments go through a Bundle so onCreate can read them back when the fragment is recreated.
     */
    public static QuestionInSentenceFillFragment newInstance(String pId, String qId, int type, String uId, String mId, String mNo, String nId) {
        QuestionInSentenceFillFragment fragment = new QuestionInSentenceFillFragment();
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
        // Setup runs only when no view is cached; isInit is set before initData so that call can
        // pass its readiness check.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_question_in_sentence_fill, container, false);
            isInit = true;
            registerMyReceiver();
            initView(view);
            initData();
        }
        return view;
    }

    private void initView(View view) {
        positionTv = view.findViewById(R.id.silent_fill_position);
        questionProgress = view.findViewById(R.id.silent_fill_question_progress);
        scoreTv = view.findViewById(R.id.silent_fill_score);
        viewPager = view.findViewById(R.id.silent_fill_view_pager);
        topBg = view.findViewById(R.id.silent_fill_top_bg);
        noQuestion = view.findViewById(R.id.silent_fill_no_question);
        scoreTv.setOnClickListener(this);
        positionTv.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Runs on every visibility change; before onCreateView, isInit is false and nothing loads,
        // and once loaded it only re-sends the data-over broadcast.
        initData();
    }

    private void initData() {
        // Loads only when visible, initialised and not yet loaded. Example: a visible hint
        // arriving before onCreateView does nothing, and the initData call inside onCreateView
        // then loads.
        if (isVisible && !isLoadOver && isInit) {
            // The cache key combines pId, qId, the concatenation mId + mNo, and uId.
            String json = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId + mNo, uId, 0, 0, 0);
            silentFillUtil = GsonUtils.stringToBean(json, SilentFillUtil.class);
            // A missing, unparsable or empty snapshot falls through to the network request.
            if (silentFillUtil != null && silentFillUtil.getSilentFills() != null && silentFillUtil.getSilentFills().size() > 0) {
                initFragment();
            } else {
                initSilentFillUtil();
            }
        } else if (isLoadOver) {
            sendDataOver();
        }
    }

    private void initSilentFillUtil() {
        InterfaceUtil.GetBuildListener resultCallback = new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The response can arrive after the fragment is detached; without a context, no
                // Toast can be shown, so the result is dropped.
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getContext() == null) {
                    return;
                }
                Log.d("Question", response);
                Gson gson = new Gson();
                RequestResult<SilentFillGson> requestResult = gson.fromJson(response, new TypeToken<RequestResult<SilentFillGson>>() {
                }.getType());
                // ret "0" means success, "2000" triggers re-login, and any other code shows the
                // server's message.
                if ("0".equals(requestResult.ret)) {
                    List<SilentFill> list = requestResult.data.list;
                    if (list != null && list.size() > 0) {
                        for (SilentFill silentFill : list) {
                            // One empty string per expected answer keeps myAnswers the same length
                            // as the answer list; an item with 3 blanks gets ["", "", ""].
                            List<String> myAnswers = new ArrayList<>();
                            for (int j = 0; j < silentFill.getAnswer().size(); j++) {
                                myAnswers.add("");
                            }
                            silentFill.setMyAnswers(myAnswers);
                        }
                        silentFillUtil = new SilentFillUtil();
                        silentFillUtil.setSilentFills(list);
                        initFragment();
                    } else {
                        // With no items, the no-question view replaces the top bar, and loading is
                        // still reported as finished.
                        topBg.setVisibility(View.GONE);
                        noQuestion.setVisibility(View.VISIBLE);
                        sendDataOver();
                    }
                } else if ("2000".equals(requestResult.ret)) {
                    repeatLogin();
                } else {
                    Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The id parameter is mId and mNo concatenated, the same key used for the local cache.
        YcGetBuild.get()
                .url("https://api.service.example/api_product/question")
                .addParams("id", mId + mNo)
                .addParams("type", "1")
                .execute(resultCallback).Build();
    }

    /**
     * Setting isLoadOver here means later initData calls only re-broadcast and never reload.
     */
    private void initFragment() {
        sendDataOver();
        isLoadOver = true;
        silentFills = silentFillUtil.getSilentFills();
        topBg.setVisibility(View.VISIBLE);
        noQuestion.setVisibility(View.GONE);
        trueMediaPlayer = MediaPlayer.create(getContext(), R.raw.correct);
        falseMediaPlayer = MediaPlayer.create(getContext(), R.raw.warning);
        // Restores the page saved in onDestroy under the same key and addType; a negative result
        // is clamped to the first page.
        pagerPosition = SharedPreferencesUtil.getQuestionGroupsPosition(getContext(), mId + mNo, uId, pId, qId, addType);
        if (pagerPosition < 0) pagerPosition = 0;
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every child page gets the same two players; this fragment owns them and releases
                // them in onDestroy.
                return QuestionInSentenceFillChildFragment.getInstance(silentFills.get(position), mId, position, 0, trueMediaPlayer, falseMediaPlayer);
            }

            @Override
            public int getCount() {
                return silentFills.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //在最后一页继续拖动时跳转到成绩页
                if (isLastPage && isDragPage && positionOffsetPixels == 0) {
                    // Only type 0 jumps to the score page. canJumpPage stops repeated launches
                    // while the scroll callback keeps firing, and onResume sets it back.
                    if (type == 0 && canJumpPage) {
                        canJumpPage = false;
                        // Sub-id for the score page: pId + qId + "1".
                        String qId_sub = pId + qId + "1";
                        initScoreCardEntity();
                        scoreCardDialog.submitScore(true);
                        StartIntentConfig.startToSingleScoreActivity(getActivity(), mId + mNo, qId_sub, 0, 0);
                    }
                }

            }

            @Override
            public void onPageSelected(int pager_position) {
                pagerPosition = pager_position;
                // Pager indexes are 0-based and the display is 1-based, so index 2 shows "3".
                questionProgress.setNowWidth(pagerPosition + 1);
                positionTv.setText(String.valueOf(pagerPosition + 1));     //当前页
                if (scorePositionPopMenu != null) {
                    scorePositionPopMenu.initselectPosition(pagerPosition);
                }
                // With 5 items, only index 4 counts as the last page.
                isLastPage = pager_position == (silentFills.size() - 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                /*state为1时表示用户正在拖拽ViewPager*/
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        questionProgress.setMaxWidth(silentFills.size());
        // Moving to a non-zero page fires onPageSelected, which updates the progress bar and the
        // label. Staying on page 0 fires no change, so both are set directly.
        if (pagerPosition != 0) {
            viewPager.setCurrentItem(pagerPosition);
        } else {
            questionProgress.setNowWidth(pagerPosition + 1);
            positionTv.setText(String.valueOf(pagerPosition + 1));     //当前页
        }
        // Set here as well because onPageSelected does not run for page 0; a single-item set is on
        // its last page at once.
        isLastPage = pagerPosition == (silentFills.size() - 1);
        // positions must exist before the receiver or the pop menu index into it.
        initPositions();
        initScoreCardEntity();
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction(CHECK_ANSWER);
        // Registered on the activity so child-page broadcasts reach this fragment; onDestroy
        // unregisters it.
        getActivity().registerReceiver(myReceiver, myFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result is stored at pagerPosition, the page currently shown, not at an index
            // taken from the intent.
            if (intent.getAction().equals(CHECK_ANSWER)) {
                boolean isTrue = intent.getBooleanExtra("isTrue", false);
                if (isTrue) {
                    positions.set(pagerPosition, 1);
                } else {
                    positions.set(pagerPosition, 0);
                }
                initScoreCardEntity();
                // Key is pId + qId + "1" + the last three characters of the item's qid + "-" + its
                // score. For example, qid "Q00123" contributes "123". A qid shorter than three
                // characters throws StringIndexOutOfBoundsException.
                String qId_sub = pId + qId + "1" + silentFills.get(pagerPosition).getQid().substring(silentFills.get(pagerPosition).getQid().length() - 3) + "-" + silentFills.get(pagerPosition).getScore();
                // The submitted id is further prefixed with mId + mNo.
                OkhttpUtil.submitOneQuestion(mId + mNo + qId_sub, 0);
            }
        }
    };

    @Override
    public void onDestroy() {
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
        // Only type 0 saves: the whole item list, including typed answers, and the current page,
        // which initData and initFragment read back next time.
        if (type == 0) {
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId + mNo, uId, type, 0, GsonUtils.objectToString(silentFillUtil), 0);
            SharedPreferencesUtil.setQuestionGroupsPosition(getContext(), mId + mNo, uId, pId, qId, pagerPosition, addType);
        }
        // Players are released and nulled so the shared instances are not used after destroy.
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
        // requireNonNull throws if the fragment has no context, so this must run while attached.
        SendBroadcastUtil.sendDataOverBroadcast(Objects.requireNonNull(getContext()), qId, pId, type);
    }

    private void initPositions() {
        // Rebuilt from each item's submitted and right flags, so state restored from the cache
        // shows up in the pop menu.
        positions = new ArrayList<>();
        for (SilentFill silentFill : silentFills) {
            boolean isSubmit = silentFill.isSubmit();
            boolean isTrue = silentFill.isRight();
            if (isSubmit) {
                if (isTrue) {
                    positions.add(1);
                } else {
                    positions.add(0);
                }
            } else {
                positions.add(-1);
            }
        }
    }


    /**
     * 初始化分数卡片
     */
    private void initScoreCardEntity() {
        List<ScoreCardEntity> list = new ArrayList<>();
        // Parallel arrays with one entry each: section tag and section title, giving a single
        // section.
        String[] strings = new String[]{"1"};
        String[] strings1 = new String[]{"填空题"};
        for (int i = 0; i < strings.length; i++) {
            List<ScoreCardPositionEntity> fillTestPostionEntities = new ArrayList<>();
            for (int j = 0; j < silentFills.size(); j++) {
                boolean isTrue = silentFills.get(j).isRight();
                boolean isSubmit = silentFills.get(j).isSubmit();
                double score = silentFills.get(j).getScore();
                // The score card uses its own coding, 0 unanswered, 1 right, 2 wrong, which
                // differs from the -1/1/0 used in positions.
                int position = 0; //未答题
                if (isTrue && isSubmit) {
                    position = 1; //正确
                } else if (isSubmit) {
                    position = 2; //错误
                }
                // Each entry is labelled with the last three characters of the item's qid,
                // matching the suffix used when submitting.
                fillTestPostionEntities.add(new ScoreCardPositionEntity(silentFills.get(j).getQid().substring(silentFills.get(j).getQid().length() - 3), score, position));
            }
            list.add(new ScoreCardEntity(strings1[i], fillTestPostionEntities, pId, qId, mId + mNo, strings[i]));
        }
        initScoreCardDialog(list);
    }

    /**
     * 分数卡片
     *
     * @param list
     */
    private void initScoreCardDialog(List<ScoreCardEntity> list) {
        // A new dialog is built on every refresh so it reflects the latest answers; the old one is
        // dismissed and cancelled first.
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        if (scoreCardDialog == null) {
            scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(String.valueOf(pId + qId), nId), list, 0, 0);
        }
        // The score is truncated to an int for display, so 7.5 shows as "7".
        scoreTv.setText(String.valueOf((int) scoreCardDialog.getScore()));
    }

    /**
     * 显示题号菜单
     */
    private void showPopMenu() {
        // The menu is built once. Its callback moves the pager, and the content is measured before
        // the first show so its width is known for positioning.
        if (scorePositionPopMenu == null) {
            scorePositionPopMenu = new ScorePositionPopMenu(getContext(), 1, positions);
            scorePositionPopMenu.setMenuCallBack(position -> viewPager.setCurrentItem(position));

            scorePositionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(scorePositionPopMenu
                            .getWidth()),
                    Utils.makeDropDownMeasureSpec(scorePositionPopMenu
                            .getHeight()));
            scorePositionPopMenu.initselectPosition(pagerPosition);
        }
        // A negative half-width offset shifts the menu left; a 300-pixel-wide menu is shown 150
        // pixels left of the label's start.
        int offsetX = -((scorePositionPopMenu.getContentView().getMeasuredWidth()) / 2);
        PopupWindowCompat.showAsDropDown(scorePositionPopMenu, positionTv, offsetX, 0, Gravity.START);
    }

    @Override
    public void onClick(View v) {
        if (v == scoreTv) {
            // Rebuilt before showing so the dialog and score label match the latest answers.
            initScoreCardEntity();
            scoreCardDialog.show();
        } else if (v == positionTv) {
            showPopMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the last-page jump after returning, for example from the score activity.
        canJumpPage = true;
    }

}
