/*
 * Drives a fill-in-the-blank quiz screen whose questions come either from a cached SilentFillUtil,
 * keyed by paper id, user id and mode, or from a network fetch that shuffles them and blanks every
 * answer slot. Each question is shown as a SilentFillFragment in a ViewPagerSlide. Fragments
 * report checked answers through the CHECK_ANSWER broadcast, and the activity replies with SUBMIT
 * and REDO broadcasts. On each check it refreshes the score, stores a per-question ScoreEntity and
 * records wrong answers in a separate error book. Outside exam mode it then jumps to an
 * unsubmitted question, asks for wrong ones to be redone, or shows the finish dialog. The shared
 * state is the silentFills list and pagerPosition, and the question set is written back to the
 * cache on destroy and on save.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.fragments.SilentFillFragment;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SilentFillGson;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SilentFill;
import com.alvonor.yctlw.utils.SilentFillUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.GradeDialog;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.QuestionFinishDialog;
import com.alvonor.yctlw.views.QuestionProgress;
import com.alvonor.yctlw.views.ScorePositionPopMenu;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

/*填空答题界面*/
public class SilentFillActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fixed key parts passed to ScoreDaoHelper when saving, loading and deleting this paper's
     * score records; pId also prefixes the level type built by getLIdType.
     */
    private static final String pId = "03";
    private static final String qId = "03";
    private static final String lId = "1";
    private TextView titleTv;
    private QuestionProgress questionProgress;
    private ViewPagerSlide viewPager;
    private TextView positionTv;
    private TextView scoreTv;
    private TextView errorTv;
    private TextView back;
    private TextView share;
    private String title;
    /**
     * Questions in pager order; the whole list is replaced when the error book is toggled, and
     * each entry carries its own submit, right and redo state.
     */
    private List<SilentFill> silentFills;
    private String id;
    private String uId;
    private String qType;
    /**
     * True while the pager shows the error book instead of the full paper; it turns off score
     * records, the last-page jump to scores and adding to the error book.
     */
    private boolean isErrorModel;
    private ScorePositionPopMenu scorePositionPopMenu;
    private QuestionFinishDialog questionFinishDialog;
    private SilentFillUtil silentFillUtil;
    /**
     * Index of the page currently shown; incoming CHECK_ANSWER broadcasts are handled only when
     * their position equals it.
     */
    private int pagerPosition;
    private LoadingDialog dialog;
    /**
     * Together with isDragPage, lets onPageScrolled notice an attempt to drag past the last page.
     */
    private boolean isLastPage;
    private boolean isDragPage;
    private MediaPlayer trueMediaPlayer, falseMediaPlayer; // 音效
    private boolean isBack;//是否是返回键
    private TextView studyTime;//计时
    private TextView surplus;//剩余
    private TextView toChoiceTv;//到选择题界面
    private boolean canJumpPage = true;//可以从最后一页跳转到成绩页
    private MessageDialog messageDialog;

    /**
     * Read from the "type" extra with 1 as default; any value other than 2 or 3 takes the learning
     * path.
     */
    private int addType; // 2为考试, 3为闯关
    /**
     * Also used as the mode key when reading and saving the cached question set, so exam progress
     * is stored apart from learning progress.
     */
    private int questionType = 0;// 0为学习模式，1为错题模式, 2为考试

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent_fill);
        // Both players are handed to every page fragment and released in onDestroy.
        trueMediaPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.correct); // 返回正确提示音
        falseMediaPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.warning); // 返回错误提示音
        // Registered here so fragments can report checks as soon as pages exist; onDestroy
        // unregisters it.
        registerMyReceiver();
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        addType = getIntent().getIntExtra("type", 1);
        qType = getIntent().getStringExtra("questionType");
        UserEntity entity = Utils.getApplicationUserEntity();
        // Without a logged-in user the method stops before the views are bound, leaving no
        // question set loaded.
        if (entity == null) {
            return;
        }
        initView();
        initLoadingDialog();
        uId = entity.getUid();
        // Exam mode sets baseType in BaseActivity and shows the timer and remaining views; any
        // other mode gets questionType 0 here, since isErrorModel is still false when onCreate
        // runs.
        if (addType == 2) {
            baseType = 1;
            questionType = 2;
            surplus.setVisibility(View.VISIBLE);
            studyTime.setVisibility(View.VISIBLE);
        } else {
            studyTime.setVisibility(View.GONE);
            surplus.setText("");
            questionType = isErrorModel ? 1 : 0;
        }
        // A cached set resumes earlier progress; with none, the questions are fetched and the
        // loading dialog stays up until initFragment's one-second timer or a failure path closes
        // it.
        silentFillUtil = Utils.getSilentFillUtil(getApplicationContext(), id, uId, questionType, addType);
        if (silentFillUtil == null) {
            dialog.show();
            initSilentFillUtil();
        } else {
            // Exam and challenge modes resume without asking.
            if (addType == 3 || addType == 2) {
                silentFills = silentFillUtil.getSilentFills();
                dialog.show();
                initFragment();
            } else {
                messageDialog = new MessageDialog(this, "是否继续学习", 1);
                messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        dialog.show();
                        messageDialog.dismiss();
                        silentFills = silentFillUtil.getSilentFills();
                        initFragment();
                    }

                    @Override
                    public void onCancelClick(int type) {
                        dialog.show();
                        messageDialog.dismiss();
                        //删除该卷子的答题记录
                        ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(pId, id, lId, 0, qId, uId, addType);
                        Utils.setSilentFillUtil(getApplicationContext(), null, id, uId, questionType);
                        initSilentFillUtil();
                    }
                });
                messageDialog.show();
            }
        }
        titleTv.setText(title);
    }


    /**
     * Requests the paper's questions with type 3 and, on ret "0", prepares them for answering
     * before building the pager. Ret "2000" leads to repeatLogin in BaseActivity, and any other
     * ret shows the server message; every failure path dismisses the loading dialog.
     */
    private void initSilentFillUtil() {
        YcGetBuild.get().url("https://api.quizserver.example/api_product/question")
                .addParams("id", id).addParams("type", "3").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("Question", response);
                Gson gson = new Gson();
                Type type = new TypeToken<RequestResult<SilentFillGson>>() {
                }.getType();
                RequestResult<SilentFillGson> result = gson.fromJson(response, type);
                if ("0".equals(result.ret)) {
                    SilentFillGson silentFillGson = result.data;
                    silentFills = silentFillGson.list;
                    if (silentFills != null) {
                        // Each question gets one empty string per expected answer, so myAnswers
                        // matches the answer list in length; a question with three blanks gets
                        // three empty strings.
                        for (SilentFill silentFill : silentFills) {
                            List<String> s = new ArrayList<>();
                            for (int i = 0; i < silentFill.getAnswer().size(); i++) {
                                s.add("");
                            }
                            silentFill.setMyAnswers(s);
                        }
                        // Shuffling happens only on a fresh fetch; a resumed cache keeps its saved
                        // order, so a saved select position still points at the same question.
                        Collections.shuffle(silentFills);
                        silentFillUtil = new SilentFillUtil();
                        silentFillUtil.setSilentFills(silentFills);
                    } else {
                        // A null list ends loading without building a pager.
                        dialog.dismiss();
                        return;
                    }
                    initFragment();
                } else if ("2000".equals(result.ret)) {
                    dialog.dismiss();
                    repeatLogin();
                } else {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }).Build();
    }

    private void initView() {
        questionProgress = (QuestionProgress) findViewById(R.id.silent_fill_question_progress);
        titleTv = (TextView) findViewById(R.id.silent_fill_title);
        viewPager = (ViewPagerSlide) findViewById(R.id.silent_fill_view_pager);
        positionTv = (TextView) findViewById(R.id.silent_fill_position);
        scoreTv = (TextView) findViewById(R.id.silent_fill_score);
        errorTv = (TextView) findViewById(R.id.silent_fill_error);
        back = (TextView) findViewById(R.id.silent_fill_title_type);
        share = (TextView) findViewById(R.id.silent_fill_share);
        studyTime = (TextView) findViewById(R.id.silent_fill_time);
        surplus = (TextView) findViewById(R.id.silent_fill_surplus);
        toChoiceTv = (TextView) findViewById(R.id.to_choice_question_tv);

        errorTv.setOnClickListener(this);
        positionTv.setOnClickListener(this);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        scoreTv.setOnClickListener(this);
        toChoiceTv.setOnClickListener(this);
        // The link to the choice questions shows only outside exam and challenge modes, and only
        // when the questionType extra contains both "2" and "3", for example "2,3"; a missing
        // extra hides it.
        if (TextUtils.isEmpty(qType) || addType == 3 || addType == 2) {
            toChoiceTv.setVisibility(View.GONE);
        } else if (qType.contains("2") && qType.contains("3")) {
            toChoiceTv.setVisibility(View.VISIBLE);
        } else {
            toChoiceTv.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the pager from silentFills and silentFillUtil, so both must be set first; it runs
     * again after each error-book toggle.
     */
    private void initFragment() {
        pagerPosition = silentFillUtil.getSelectPosition();
        times = new int[silentFills.size()];
        for (int i = 0; i < silentFills.size(); i++) {
            times[i] = 60 * 10 * 60;
        }
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes the pager drop and recreate every page whenever
                // the adapter's data set is reported changed.
                return POSITION_NONE;
            }

            @Override
            public Fragment getItem(int position) {
                return SilentFillFragment.getInstance(silentFills.get(position), id, position, addType,
                        trueMediaPlayer, falseMediaPlayer);
            }

            @Override
            public int getCount() {
                return silentFills.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires when the user drags on the last page and the page does not move (pixel
                // offset 0), that is, tries to swipe past the end; canJumpPage limits this to one
                // score screen until onResume sets it back.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && !isErrorModel && canJumpPage) {
                    canJumpPage = false;
                    StartIntentConfig.startToSingleScoreActivity(SilentFillActivity.this, id, getLIdType(), 1, addType);
                }
            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                // Displayed numbers are 1-based: page index 4 shows as 5.
                positionTv.setText(String.valueOf(pagerPosition + 1));
                questionProgress.setNowWidth(pagerPosition + 1);
                // Storing the index in silentFillUtil lets a later resume reopen the same
                // question.
                silentFillUtil.setSelectPosition(position);
                if (scorePositionPopMenu != null) {
                    scorePositionPopMenu.initselectPosition(position);
                }
                isLastPage = position == silentFills.size() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = ViewPager.SCROLL_STATE_DRAGGING == state;
            }
        });
        // Score and progress are set from the stored select position before the pager moves there.
        scoreTv.setText(String.valueOf(initScore()));
        questionProgress.setMaxWidth(silentFills.size());
        questionProgress.setNowWidth(silentFillUtil.getSelectPosition() + 1);
        positionTv.setText(String.valueOf(silentFillUtil.getSelectPosition() + 1));
        //1秒后关闭加载框并跳到当前题目
        final CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                viewPager.setCurrentItem(silentFillUtil.getSelectPosition());
                // isLastPage is computed here because setCurrentItem on the page already shown,
                // such as 0, does not call onPageSelected.
                isLastPage = viewPager.getCurrentItem() == silentFills.size() - 1;
                initViewPagerSilde();
            }
        };
        countDownTimer.start();
    }

    //设置viewpager是否滑动
    private void initViewPagerSilde() {
        // Passes true only in exam or challenge mode while the current question is unsubmitted,
        // and false in every other case; it is rechecked after every answer check.
        if ((addType == 2 || addType == 3) && !silentFills.get(pagerPosition).isSubmit()) {
            viewPager.setSlide(true);
        } else {
            viewPager.setSlide(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the last-page jump to the score screen after returning from it.
        canJumpPage = true;
    }

    /*发送提交广播*/
    public static final String SUBMIT = "com.yctlw.ycwy.activitys.SilentFillActivity.SUBMIT";

    /**
     * Tells fragments to submit the question at pagerPosition; used when leaving exam mode through
     * the back button or by going to the background.
     */
    private void sendSubmitBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SUBMIT);
        intent.putExtra("position", pagerPosition);
        sendBroadcast(intent);
    }

    private void registerMyReceiver() {
        /*注册答题完广播接收器*/
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yctlw.ycwy.fragments.SilentFillFragment.CHECK_ANSWER");
        registerReceiver(myReceiver, myIntentFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        /* 此方法是接收到广播的回调方法 */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles checks only for the shown page; a check from any other position is only
            // written into the surplus view.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SilentFillFragment.CHECK_ANSWER")) {
                int position = intent.getIntExtra("position", 0);
                if (position == pagerPosition) {
                    scoreTv.setText(String.valueOf(initScore()));
                    // The score text and ScoreEntity read the right flag the fragment has just
                    // set, and the menu states and slide flag are refreshed after them.
                    initScoreEntity();
                    if (scorePositionPopMenu != null) {
                        scorePositionPopMenu.initPositionCount(getStates());
                    }
                    // Only plain learning mode feeds wrong answers into the error book; exams,
                    // challenges and the error book itself do not.
                    if (!silentFills.get(pagerPosition).isRight() && !isErrorModel && addType != 2 && addType != 3) { // 如果是答错添加进错题本
                        initErrorSilentFillUtil(silentFills.get(pagerPosition));
                    }
                    initViewPagerSilde();
                    // Exam mode never runs the completion check, so it gets no redo prompts or
                    // finish dialog from here.
                    if (addType != 2 && silentFills.get(position).isSubmit()) {
                        checkDataSubmit();
                    }
                } else {
                    surplus.setText("接受到错误提交" + position);
                }
            }
        }
    };

    //是否需要错题提示
    private boolean isErrorTip = true;
    //答错题目开始位置
    private int errorStartPosition = -1;
    //答错题目最后位置
    private int errorEndPosition = -1;
    //答错题目主动修改题目
    private boolean isInitiative;
    private int[] times;

    //检查是否全部做完检查对错
    private void checkDataSubmit() {
        // Scans questions in order and stops at the first unsubmitted one, so trueCount and the
        // error positions cover only the questions before it. errorStartPosition keeps its value
        // across calls once set, while firstErrorPosition is fresh each time; errorEndPosition
        // tracks the last wrong question except during a user-started redo, when it stays fixed.
        boolean isComplete = true;
        int unsubmitPosition = 0;
        int trueCount = 0;
        int firstErrorPosition = -1;
        for (int i = 0; i < silentFills.size(); i++) {
            boolean isSubmit = initSubmitAndRight(silentFills.get(i))[0];
            boolean isRight = initSubmitAndRight(silentFills.get(i))[1];
            if (!isSubmit) {
                isComplete = false;
                unsubmitPosition = i;
                break;
            }
            if (isRight) trueCount++;
            else {
                if (errorStartPosition == -1) errorStartPosition = i;
                if (firstErrorPosition == -1) firstErrorPosition = i;
                if (!isInitiative) errorEndPosition = i;
            }
        }
        // In a user-started redo the pager walks forward through wrong questions, sending REDO for
        // each, until the current page is the last wrong one or the last page. Then the redo state
        // is reset and the method runs once more in normal mode, which cannot recurse again
        // because isInitiative is now false.
        if (isInitiative) {
            if (errorEndPosition != pagerPosition && errorEndPosition != -1 && pagerPosition != silentFills.size() - 1) {
                int nextErrorPosition = getNextErrorPosition(errorStartPosition);
                viewPager.setCurrentItem(nextErrorPosition);
                redoQuestion(errorStartPosition);
            } else {
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            }
        } else {
            if (isComplete) {
                // Integer percentage against an 80 threshold: 7 right of 10 gives 70 and asks for
                // redoing, while 8 of 10 gives 80 and passes; zero right always asks for redoing.
                if (trueCount == 0 || trueCount * 100 / (silentFills.size()) < 80) {
                    // The first low result, or one reached at the last wrong question or on the
                    // last page, restarts from the first wrong question; later ones advance to the
                    // next wrong question after errorStartPosition.
                    if (isErrorTip || pagerPosition == errorEndPosition || pagerPosition == silentFills.size() - 1) {
                        L.t(getApplicationContext(), "错题较多,请重做错题");
                        errorStartPosition = firstErrorPosition;
                        viewPager.setCurrentItem(errorStartPosition);
                        redoQuestion(errorStartPosition);
                        isErrorTip = false;
                    } else {
                        int nextErrorPosition = getNextErrorPosition(errorStartPosition);
                        viewPager.setCurrentItem(nextErrorPosition);
                        redoQuestion(errorStartPosition);
                    }
                } else {
                    // passType 0 means all right; 2 means passed with errors left, and
                    // errorStartPosition then marks where a redo started from the dialog begins.
                    if (firstErrorPosition == -1) {
                        //全部做完且没有错题
                        nextClass(0, getLIdType());
                    } else {
                        //全部做完,正确率80%以上但还有错题
                        errorStartPosition = firstErrorPosition;
                        nextClass(2, getLIdType());
                    }
                }
            } else {
                // An incomplete paper sends the user to the first unsubmitted question.
                viewPager.setCurrentItem(unsubmitPosition);
            }
        }
    }

    /**
     * 显示答题完成对话框
     */
    private void nextClass(final int passType, final String lIdType) {
        // The dialog is built once and reused; its callback reads fields, not the arguments, so
        // later calls only need to reset its texts and pass type below.
        if (questionFinishDialog == null) {
            questionFinishDialog = new QuestionFinishDialog(SilentFillActivity.this, type -> {
                switch (type) {
                    case 0:
                        questionFinishDialog.dismiss();
                        // Outside challenge mode the first button just closes the screen.
                        if (addType != 3) {
                            finish();
                            return;
                        }
                        Intent intent = new Intent();
                        // The label compared here is the tip2 text set below, so only challenge
                        // mode sends the next-class broadcast with the paper id; otherwise a
                        // group-next broadcast is sent.
                        if ("下一课".equals(questionFinishDialog.getCancelName2())) {

                            //提交过关情况至服务器
                            OkhttpUtil.submitClassQualified(id);

                            intent.putExtra("mId", id);
                            intent.setAction("com.alvonor.yctlw.fragments.HomeFragment.NEXT_CLASS");
                        } else {
                            intent.setAction("com.alvonor.yctlw.fragments.HomeFragment.Group_Next");
                        }
                        sendBroadcast(intent);
                        finish();
                        break;
                    case 1:
                        questionFinishDialog.dismiss();
                        finish();
                        break;
                    case 2:
                        // Opens the score screen with arguments that depend on the dialog's check
                        // state.
                        if (!questionFinishDialog.isCheck()) {
                            StartIntentConfig.startToSingleScoreActivity(SilentFillActivity.this, id, "", 3, 99);
                        } else {
                            StartIntentConfig.startToSingleScoreActivity(SilentFillActivity.this, id, questionFinishDialog.getLType(), 2, addType);
                        }
                        break;
                    case 3:
                        // A redo is allowed only when the dialog reports type 2, matching passType
                        // 2; it switches checkDataSubmit into its user-started redo path and sends
                        // REDO for the first wrong question.
                        if (questionFinishDialog.getType() == 2) {
                            questionFinishDialog.dismiss();
                            isInitiative = true;
                            if (errorStartPosition != pagerPosition) {
                                viewPager.setCurrentItem(errorStartPosition);
                            }
                            redoQuestion(errorStartPosition);
                        } else {
                            L.t(getApplicationContext(), "没有错题可以修改");
                        }
                        break;
                    default:
                        break;
                }
            });
        }
        questionFinishDialog.show();
        questionFinishDialog.showCancelBt2(true);
        questionFinishDialog.setDate(lIdType, passType, false);
        questionFinishDialog.setErrorTvBg(passType);
        String finishMsg = passType == 0 ? "已完成全部题目" : "已全部做完,但还有错题";
        // In challenge mode the button reads next lesson, which is the text case 0 matches on.
        String tip2 = addType == 3 ? "下一课" : "退出";
        questionFinishDialog.setMessage(tip2, finishMsg);
        questionFinishDialog.setMessageCancelBt2(tip2);
    }

    /**
     * Broadcasts REDO with the page index under the key pagerPosition; callers move the pager to
     * that page first.
     */
    private void redoQuestion(int e) {
        Intent intent = new Intent();
        intent.setAction(REDO);
        intent.putExtra("pagerPosition", e);
        sendBroadcast(intent);
    }

    public static final String REDO = "com.yctlw.ycwy.activitys.SilentFillActivity.REDO";

    /**
     * Returns the first submitted wrong question after index e and moves errorStartPosition to it;
     * with none it returns e and leaves errorStartPosition alone. For example, with e 2 and the
     * next wrong question at 5, both the result and errorStartPosition become 5.
     */
    private int getNextErrorPosition(int e) {
        int position = e;
        for (int i = position + 1; i < silentFills.size(); i++) {
            boolean isSubmit = initSubmitAndRight(silentFills.get(i))[0];
            boolean isRight = initSubmitAndRight(silentFills.get(i))[1];
            if (isSubmit && !isRight) {
                errorStartPosition = i;
                return i;
            }
        }
        return e;
    }

    /**
     * Index 0 holds the submit flag and index 1 the right flag.
     */
    private boolean[] initSubmitAndRight(SilentFill silentFill) {
        boolean isSubmit = silentFill.isSubmit();
        boolean isRight = silentFill.isRight();
        return new boolean[]{isSubmit, isRight};
    }

    /*初始化小题的状态信息*/
    private void initScoreEntity() {
        // Skipped in error mode, so error-book answers never create score records.
        if (!isErrorModel) {
            String qid = silentFills.get(pagerPosition).getQid();
            String sIdNum, mId;
            if (TextUtils.isEmpty(qid)) {
                // Without a qid the record key joins the paper id, the level type "03031",
                // Utils.getThreeDigits of the page index and a trailing "0".
                sIdNum = Utils.getThreeDigits(pagerPosition);
                mId = id + getLIdType() + sIdNum + "0";
            } else {
                // With a qid, its last three characters become sIdNum, so qid must be at least
                // three characters long or substring throws; the key is qid plus "0".
                sIdNum = qid.substring(qid.length() - 3);
                mId = qid + "0";
            }
            ScoreEntity load = ScoreDaoHelper.getInstance(getApplicationContext()).load(mId, uId, addType);
            // Only the first result for a question is stored: an existing record is left
            // unchanged, so a later correct redo does not change a recorded 0.
            if (load == null) {
                ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getApplicationContext())
                        .getScoreEntity(mId, id, pId, qId, lId, sIdNum, 0, pagerPosition, 0, addType, uId);
                if (silentFills.get(pagerPosition).isRight()) {
                    scoreEntity.setScore(1);
                } else {
                    scoreEntity.setScore(0);
                }
                ScoreDaoHelper.getInstance(getApplicationContext()).insertOrReplace(scoreEntity);
            }
        }
    }

    /**
     * Counts questions that are right and whose isRedo flag is false.
     */
    private int initScore() {
        int score = 0;
        for (SilentFill silentFill : silentFills) {
            if (silentFill.isRight() && !silentFill.isRedo()) {
                score++;
            }
        }
        return score;
    }

    @Override
    public void onClick(View v) {
        if (v == errorTv) {
            if (addType == 2) {
                L.t(getApplicationContext(), "考试中无法查看错题");
                return;
            }
            if (addType == 3) {
                L.t(getApplicationContext(), "闯关模式无法查看错题");
                return;
            }
            // Leaving the error book keeps only the questions still wrong in it, and an empty
            // result clears the error book.
            if (isErrorModel) {
                SilentFillUtil newSilentFillUtil = new SilentFillUtil();
                List<SilentFill> fills = new ArrayList<>(silentFills);  // 不能直接删，先copy一份
                // 从后往前删，避免删除后下标错位
                for (int i = silentFills.size() - 1; i >= 0; i--) {
                    // Walking backwards keeps each index i pointing at the same question in the
                    // copy, because removals only happen at higher indices first.
                    if (silentFills.get(i).isRight()) {
                        fills.remove(i);
                    }
                }
                newSilentFillUtil.setSilentFills(fills);
                if (fills.size() == 0) {
                    newSilentFillUtil = null;
                }
                Utils.setSilentFillUtil(getApplicationContext(), newSilentFillUtil, id, uId, 1);
                errorTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.silent_fill_error_bg_1), null, null);
                // The normal set saved under mode key 0 on entry is then loaded back.
                silentFillUtil = Utils.getSilentFillUtil(getApplicationContext(), id, uId, 0, addType);
                silentFills = silentFillUtil.getSilentFills();
            } else {
                SilentFillUtil errorSilentFillUtil = Utils.getSilentFillUtil(getApplicationContext(), id, uId, 1, addType);
                if (errorSilentFillUtil == null) {
                    Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Entering the error book first saves the normal set under key 0 so it can be
                    // restored on leaving.
                    Utils.setSilentFillUtil(getApplicationContext(), silentFillUtil, id, uId, 0);
                    silentFillUtil = errorSilentFillUtil;
                    silentFills = silentFillUtil.getSilentFills();
                    errorTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.silent_fill_error_bg_2), null, null);
                }
            }
            // The flag flips before initFragment so the rebuilt pager and its listeners see the
            // new mode.
            isErrorModel = !isErrorModel;
            initFragment();
        } else if (v == positionTv) {
            // The menu is built and measured once so its width is known; later clicks reuse it.
            if (scorePositionPopMenu == null) {
                scorePositionPopMenu = new ScorePositionPopMenu(this, 1, getStates());
                scorePositionPopMenu.setMenuCallBack(position -> {
                    // In exam mode jumping is allowed only after the current question is
                    // submitted; otherwise the menu's highlight is reset to the current page.
                    if (addType == 2) {
                        if (silentFills.get(pagerPosition).isSubmit()) {
                            viewPager.setCurrentItem(position);
                        } else {
                            L.t(getApplicationContext(), "提交后才能切换题目");
                            scorePositionPopMenu.initselectPosition(pagerPosition);
                        }
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                });
                scorePositionPopMenu.getContentView().measure(
                        Utils.makeDropDownMeasureSpec(scorePositionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(scorePositionPopMenu.getHeight())
                );
                scorePositionPopMenu.initselectPosition(pagerPosition);
            }
            // Shifts the menu left by half its measured width relative to the position view.
            int offsetXDp = -scorePositionPopMenu.getContentView().getMeasuredWidth() / 2;
            PopupWindowCompat.showAsDropDown(scorePositionPopMenu, positionTv, offsetXDp, 0, 8388615);
        } else if (v == back) {
            // In exam mode the current question is submitted before leaving, and isBack tells
            // onStop not to submit again.
            if (addType == 2) {
                sendSubmitBroadcast();
            }
            isBack = true;
            finish();
        } else if (v == share) {
            if (addType == 2 && !silentFills.get(pagerPosition).isSubmit()) {
                L.t(getApplicationContext(), "提交后可分享");
                return;
            }
            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
            ShareVo shareVo = new ShareVo();
            MusicApplication the = MusicApplication.the();
            // Without the application instance nothing is shared.
            if(the == null){
                return;
            }
            shareVo.setShareTitle(the.getUserInfo().getVipcoursename() + "-" + title + "-填空");
            shareVo.setShareText("我在填空题中得了" + initScore() + ",不服来战");
            shareVo.setShareImgUrl("http://www.quizserver.example/st/img/share.jpg");
            // The share link carries the paper id, the level type and the user id as query
            // parameters.
            shareVo.setShareUrl("https://api.quizserver.example/question?cid=" + id + "&type=" + getLIdType() + "&uid=" + uId);
            shareVo.setShareType(1);
            intent.putExtra("bean", shareVo);
            intent.putExtra("screenType", 1);
            startActivity(intent);
        } else if (v == scoreTv) {
            if (addType == 2 && !silentFills.get(pagerPosition).isSubmit()) {
                L.t(getApplicationContext(), "提交后可查看排行榜");
                return;
            }
            StartIntentConfig.startToSingleScoreActivity(SilentFillActivity.this, id, getLIdType(), 1, addType);
        } else if (v == toChoiceTv) {
            // The group position is reset to 0 for this paper and user before the question screen
            // opens with the same id, mode, questionType and title this screen got.
            SharedPreferencesUtil.setQuestionGroupsPosition(getApplicationContext(), id, uId, pId, "06", 0, addType);
            StartIntentConfig.startQuestionActivity(getApplicationContext(), id, addType, qType, title);
        }
    }

    /**
     * Adds a blank copy of a wrong question to the error book stored under mode key 1. The copy
     * carries only the answer and title, with one empty answer per blank, so it starts unanswered;
     * a question whose title is already in the book is not added twice, and the whole book is then
     * saved again.
     */
    private void initErrorSilentFillUtil(SilentFill silentFill) {
        SilentFill errorSilentFill = new SilentFill();
        errorSilentFill.setAnswer(silentFill.getAnswer());
        errorSilentFill.setTitle(silentFill.getTitle());
        List<String> s = new ArrayList<>();
        for (int i = 0; i < silentFill.getAnswer().size(); i++) {
            s.add("");
        }
        errorSilentFill.setMyAnswers(s);
        SilentFillUtil errorSilentFillUtil = Utils.getSilentFillUtil(getApplicationContext(), id, uId, 1, addType);
        boolean isHave = false;
        if (errorSilentFillUtil != null) {
            List<SilentFill> silentFillArray = errorSilentFillUtil.getSilentFills();
            for (SilentFill silentFillA : silentFillArray) {
                if (errorSilentFill.getTitle().equals(silentFillA.getTitle())) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                silentFillArray.add(errorSilentFill);
            }
        } else {
            errorSilentFillUtil = new SilentFillUtil();
            List<SilentFill> silentFillArray = new ArrayList<>();
            silentFillArray.add(errorSilentFill);
            errorSilentFillUtil.setSilentFills(silentFillArray);
        }
        Utils.setSilentFillUtil(getApplicationContext(), errorSilentFillUtil, id, uId, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        // Players are released only after every page fragment that used them is gone with the
        // activity.
        if (trueMediaPlayer != null) {
            trueMediaPlayer.release();
        }
        if (falseMediaPlayer != null) {
            falseMediaPlayer.release();
        }
        // Progress is saved under the same key it was read with: questionType 2 in exam mode,
        // otherwise 1 for the error book and 0 for the normal set.
        if (addType == 2) {
            Utils.setSilentFillUtil(getApplicationContext(), silentFillUtil, id, uId, questionType);
        } else {
            if (isErrorModel) {
                Utils.setSilentFillUtil(getApplicationContext(), silentFillUtil, id, uId, 1);
            } else {
                Utils.setSilentFillUtil(getApplicationContext(), silentFillUtil, id, uId, 0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the normal set is saved here; error-book changes are saved when leaving it or in
        // onDestroy.
        if (!isErrorModel) {
            Utils.setSilentFillUtil(getApplicationContext(), silentFillUtil, id, uId, questionType);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Going to the background in exam mode with the current question unsubmitted submits it
        // automatically; after the back button the submit was already sent, so only L.t is called.
        if (addType == 2 && silentFills != null && !silentFills.get(pagerPosition).isSubmit()) {
            if (isBack) {
                L.t(getApplicationContext(), "未提交退出,系统已自动提交");
            } else {
                sendSubmitBroadcast();
                L.t(getApplicationContext(), "未提交进入后台,系统已自动提交");
            }
        }
    }

    private GradeDialog initGradeDialog() {
        // Returns null with no questions; otherwise shows a grade dialog for a single section
        // holding every question of this paper.
        if (silentFills == null || silentFills.size() <= 0) return null;
        String[] sTypeNames = {"填空"};
        String[] qIds = {qId};
        String[] lIds = {lId};
        int[] count = {silentFills.size()};
        GradeDialog gradeDialog = new GradeDialog(this, sTypeNames, id, pId, qIds, lIds, count, 0, uId, addType);
        gradeDialog.show();
        return gradeDialog;
    }

    /**
     * One entry per question for the position menu: 1 for submitted and right, 0 for submitted and
     * wrong, -1 for not submitted.
     */
    private List<Integer> getStates() {
        List<Integer> states = new ArrayList<>();
        for (int i = 0; i < silentFills.size(); i++) {
            SilentFill silentFill = silentFills.get(i);
            if (silentFill.isSubmit()) {
                if (silentFill.isRight()) {
                    states.add(1);
                } else {
                    states.add(0);
                }
            } else {
                states.add(-1);
            }
        }
        return states;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 17:
                // Only a successful result with data acts: type 0 closes this screen, and any
                // other type opens home first.
                if (resultCode != RESULT_OK) return;
                if (data != null) {
                    int gradeType = data.getIntExtra("type", 0);
                    if (gradeType == 0) {
                        finish();
                    } else {
                        StartIntentConfig.startToHomeActivity(getApplicationContext());
                        finish();
                    }
                }
                break;
        }
    }

    private void initLoadingDialog() {
        // Back presses and outside touches cannot cancel it, so it closes only through the dismiss
        // calls in loading and setup.
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    /**
     * Always yields "03031": pId "03" followed by "031".
     */
    private String getLIdType() {
        StringBuilder sb = new StringBuilder();
        sb.append(pId).append("031");
        return sb.toString();
    }
}
