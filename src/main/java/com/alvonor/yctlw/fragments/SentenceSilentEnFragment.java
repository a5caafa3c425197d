/*
 * Runs one question group of sentence exercises as a swipeable pager of child pages, with a side
 * list that marks each question's state. Startup goes through a chain of calls. onCreateView binds
 * the views and shows a loading dialog. getUserSubmitQuestion fetches the server's submitted
 * answers in normal mode. initData then reuses the question set cached in preferences, or
 * downloads the subtitle file and interference words and builds a new set. initFragment installs
 * the pager. Pages and this fragment talk only through broadcasts: SURE and REDO go out, and
 * answer results, group-exam toggles and checkpoint redo requests come in. Each answer result
 * updates the markers, saves the set back to preferences and, in normal mode, runs checkDataSubmit
 * to judge completion and the pass rate.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.dao.GroupExamBean;
import com.alvonor.yctlw.dao.GroupExamDBHelper;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.gson.InterfereGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceWordUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceWordUtils;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Serves as the click listener for the confirm, redo, error, score-card and next-class controls,
 * told apart by view identity or id in onClick.
 */
public class SentenceSilentEnFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created on the first redo click in normal mode and reused on later clicks.
     */
    private MessageDialog messageDialog;
    /**
     * Receives the negated result of canSlide in onCreateView, and Utils.setViewPagerSlide adjusts
     * it on each page change.
     */
    private ViewPagerSlide viewPager;
    /**
     * True only while the user is dragging; paired with isLastPage to detect a swipe beyond the
     * final page.
     */
    private boolean isDragPage;
    private boolean isLastPage;
    private TextView redoTv, sureTv, errorTv;
    /**
     * Whole question set plus its selected page; saveData serializes this object, and initData
     * restores it.
     */
    private SpotReadSentenceWordUtils sentenceSilentUtil;
    /**
     * Taken from sentenceSilentUtil in initFragment and indexed by page position everywhere else.
     */
    private List<SpotReadSentenceWordUtil> sentenceSilentUtils;
    private ListView listView;
    private QuestionGroupsPositionBaseAdapter positionBaseAdapter;
    /**
     * In group-exam mode the values mean something else: 1 marks a question that has a group-exam
     * row in the database, and 0 one that does not.
     */
    private List<Integer> positions;//0正确，1错误，其他未做
    private int pagePosition;//当前在第几个页面
    private boolean isSubmit;//当前页面是否提交
    private DragFloatActionButton markBt;
    private LoadingDialog dialog;
    private String pId, qId, mId, musicTitle,nId;
    private String[] lIds;
    /**
     * Blocks repeated launches of the score screen from the last-page swipe; onResume sets it back
     * to true.
     */
    private boolean canJumpPage = true;
    /**
     * type is 0 for normal and 1 for error-question mode; addType 3 or 4 in normal mode means
     * checkpoint mode, and addType 2 caps the built set at 10 questions.
     */
    private int type, sType, model, addType, parentPosition, startType;
    private String uId;
    private String tempUrl;
    /**
     * Subtitle lines parsed from the downloaded file; getInterfereGson reads them, so they must be
     * set before that call.
     */
    private ArrayList<String> tempLrcBean;
    /**
     * Rebuilt on every initScoreCardEntity call, so its score reflects the questions at that
     * moment.
     */
    private ScoreCardDialog scoreCardDialog;
    /**
     * Filled only in normal mode by the server response; in error mode it stays null and is passed
     * on as null.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;
    private String SP_KEY, KEY;//存储关卡模式
    /**
     * Read from preferences only in checkpoint mode and compared with parentPosition in canSlide.
     */
    private int checkpointNum;
    /**
     * True while the user steps through wrong questions on request; checkDataSubmit clears it once
     * the walk reaches its end.
     */
    private boolean isInitiative;
    private MessageDialog initiativeDialog;
    /**
     * Kept so that a repeated initFragment call can remove the old listener before adding a new
     * one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    public static final String SURE = "com.yctlw.ycwy.fragment.SentenceSilentEnFragment.SURE";//确定
    public static final String REDO = "com.yctlw.ycwy.fragment.SentenceSilentEnFragment.REDO";//重做

    /**
     * @param mId         专辑id
     * @param qId         二级id
     * @param musicTitle  专辑名字
     * @param lIds        完成标识
     * @param type        类型：0正常模式，1错题模式
     * @param pId         题型id
     * @param sType       课本id，0没有课本
     * @param tempUrl     字幕文件的下载地址
     * @param addType     题型名
     * @param model       当前模式：1阶段测试
     * @param uId         用户id
     * @param nId         试卷id
     * @param startType   开始模式：0其他题是直接跳转活动，1是重新答题模式
     * @param parentPosition 闯关Fragment对应的position
     * @param SP_KEY        下一关提示框
     * @param KEY           提交成功后存放key
     * @return SentenceSilentEnFragment
     */
    public static SentenceSilentEnFragment newInstance(int parentPosition, String SP_KEY,
                                                       String KEY, String musicTitle, String mId, int type,
                                                       String uId, String pId, String qId, String[] lIds,
                                                       int sType, int model, int addType,
                                                       String tempUrl, int startType,String nId) {
        // The values go onto fields only, not into an arguments Bundle, so an instance the
        // framework creates by itself has nId null and stops early in onCreateView.
        SentenceSilentEnFragment fragment = new SentenceSilentEnFragment();
        fragment.musicTitle = musicTitle;
        fragment.mId = mId;
        fragment.type = type;
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.model = model;
        fragment.addType = addType;
        fragment.tempUrl = tempUrl;
        fragment.parentPosition = parentPosition;
        fragment.SP_KEY = SP_KEY;
        fragment.KEY = KEY;
        fragment.startType = startType;
        fragment.nId = nId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sentence_silent_en, container, false);

        // Registration happens before the nId check, so onDestroyView's unregister always has a
        // matching registration.
        registerMyReceiver();
        // With an empty or null nId the bare layout is returned: no views are bound and no loading
        // starts.
        if(TextUtils.isEmpty(nId))
            return view;

        initView(view);
        // The dialog stays up until a network callback fails or initFragment finishes.
        initLoadingDialog();
        // The preference key joins parts with underscores; for example KEY "k", mId "7", uId "u1"
        // and addType 3 give "k_7_u1_3".
        if(isCheckpoint())
            checkpointNum = SharedPreferencesUtil.getInt(getContext(), SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType);

        // The server reply arrives asynchronously, so initData runs from the callback rather than
        // here.
        getUserSubmitQuestion();
        viewPager.setSlide(!canSlide());
        return view;
    }

    /**
     * 获取用户已提交的题
     */
    private void getUserSubmitQuestion() {
        // Normal mode asks the server which questions were submitted, keyed by mId and the string
        // pId+qId; error mode skips the request and goes straight to initData.
        if (type == 0) {//正常模式查看是否提交题
            OkhttpUtil.getUserSubmitQuestion(mId, pId + qId, addType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.dismiss();
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    RequestResult<UserSubmitGson> requestResult = new Gson().fromJson(response,
                            new TypeToken<RequestResult<UserSubmitGson>>() {
                            }.getType());

                    dialog.dismiss();
                    // ret "0" means success and "2000" hands off to repeatLogin; any other code
                    // only shows a toast and leaves the pager empty.
                    if ("0".equals(requestResult.ret)) {
                        userSubmitList = requestResult.data.getList();
                        initData();
                    } else if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else
            initData();
    }

    private void initView(View view) {
        errorTv = view.findViewById(R.id.sentence_silent_error);
        // An empty SP_KEY marks the lesson flow: errorTv then reads as the last-class label and
        // the next-class button is shown, which changes what onClick does with both.
        if (TextUtils.isEmpty(SP_KEY)) {
            errorTv.setText(getText(R.string.last_class));
            view.findViewById(R.id.next_class_bg).setVisibility(View.VISIBLE);
            view.findViewById(R.id.next_class_tv).setOnClickListener(this);
        } else {
            errorTv.setText(getText(R.string.error_question1));
            view.findViewById(R.id.next_class_bg).setVisibility(View.GONE);
        }

        sureTv = view.findViewById(R.id.sentence_silent_sure);
        redoTv = view.findViewById(R.id.sentence_silent_redo);
        listView = view.findViewById(R.id.sentence_silent_list);
        markBt = view.findViewById(R.id.sentence_silent_mark);
        viewPager = view.findViewById(R.id.sentence_silent_view_pager);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // Tapping the row of the page already shown does nothing.
            if(position == pagePosition) return;
            // A checkpoint jump is allowed to a locally submitted question, to one whose previous
            // question is submitted, or to one the server already counts; for example, with
            // questions 0 and 1 submitted, row 2 opens, while row 3 opens only if the server has
            // it.
            if (addType == 3) {//关卡模式
                //只能跳到已提交的题、前一题已提交的题或服务器上已有提交的题
                if (initSubmitAndRight(sentenceSilentUtils.get(position))[0]
                        || ( !initSubmitAndRight(sentenceSilentUtils.get(position))[0]
                        && position!=0 && initSubmitAndRight(sentenceSilentUtils.get(position - 1))[0])
                        || isSubmitQuestion(position))
                    viewPager.setCurrentItem(position);
            } else
                viewPager.setCurrentItem(position);
        });
        errorTv.setOnClickListener(this);//错题
        sureTv.setOnClickListener(this);//确定提交
        redoTv.setOnClickListener(this);//重做
        markBt.setOnClickListener(this);//评分
    }

    /**
     * Loading提框
     */
    private void initLoadingDialog() {
        // Builds a new non-cancelable dialog on every call and replaces the reference, so the redo
        // confirmation can show a fresh one.
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    /**
     * 初始化ViewPager的数据
     */
    private void initData() {
        // The cache key combines pId, qId, mId, uId, type, sType and addType; a cached set also
        // carries each question's submit state and the last selected page.
        sentenceSilentUtil = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType),
                SpotReadSentenceWordUtils.class);
        if (sentenceSilentUtil == null) {
            // The file goes to the user directory under lrc/, named musicTitle +
            // LrcParser.getLrcTypeName(5) + mId + ".lrc".
            downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
        } else
            initFragment();
    }

    /**
     * 下载字幕文件
     */
    public void downLrcFile(String dir, String filename, String url) {
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dir, filename) {
            @Override
            public void onResponse(File file, int id) {
                // The saved file is passed through encodeLrc before parsing, so parsing reads the
                // processed content.
                LrcParser.encodeLrc(dir + filename);
                // Rebuilt from the same parts initData uses, so it names the file that was just
                // written.
                String lrcPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc";
                tempLrcBean = LrcParser.getUserEditLrc(lrcPath, file.exists() ? true : false);
                // Chains to the interference-word request; questions are built only once both
                // subtitles and those words are present.
                getInterfereGson();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the loading dialog closes and a message shows; the request is not
                // retried.
                dialog.dismiss();
                L.t(getContext(), "下载字幕文件失败,请检查网络是否连接");
            }
        });
    }

    /**
     * 获取来源于后台设置的干扰词
     */
    private void getInterfereGson() {
        // GET request with courseid set to mId; the reply holds the interference words used when
        // building questions.
        YcGetBuild.get().url("https://api.courses.example/api_product/interfere")
                .addParams("courseid", mId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<InterfereGson> gsonRequestResult = new Gson().fromJson(response,
                                new TypeToken<RequestResult<InterfereGson>>() {
                                }.getType());
                        if ("0".equals(gsonRequestResult.ret)) {
                            InterfereGson gson = gsonRequestResult.data;
                            // Course words come from preferences, keyed by user, course, addType
                            // and the static type fields of QuestionGroupsDataHelper.
                            List mCourseWordUtils = SharedPreferencesUtil.getCourseWordUtils(getContext(), uId, mId, addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                            // Builds questions from the subtitle lines, the interference words,
                            // the course words, startType and the pId+qId string.
                            List<SpotReadSentenceWordUtil> spotReadQuestions = LrcParser.getSpotReadQuestions(
                                    tempLrcBean, gson, mId, 0, mCourseWordUtils, startType, pId + qId);
                            if (spotReadQuestions != null && spotReadQuestions.size() > 0) {
                                // For example, 14 built questions with addType 2 keep only indexes
                                // 0 to 9.
                                if (addType == 2 && spotReadQuestions.size() > 10) {//addType为2时最多10题
                                    spotReadQuestions = spotReadQuestions.subList(0, 10);
                                }
                                // The new set is only in memory until saveData persists it.
                                sentenceSilentUtil = new SpotReadSentenceWordUtils();
                                sentenceSilentUtil.setSpotReadSentenceWordUtils(spotReadQuestions);
                                initFragment();
                            } else {
                                // An empty result closes the loading dialog and leaves the pager
                                // without an adapter.
                                dialog.dismiss();
                                L.t(getContext(), "没有符合题型的题");
                            }
                        } else if ("2000".equals(gsonRequestResult.ret)) {
                            repeatLogin();
                        } else {
                            dialog.dismiss();
                            L.t(getContext(), gsonRequestResult.msg);
                        }
                    }
                }).Build();
    }

    /**
     * 初始化子Fragment的内容
     */
    private void initFragment() {
        sentenceSilentUtils = sentenceSilentUtil.getSpotReadSentenceWordUtils();
        // restoreState is left empty, so the adapter does not bring back saved page fragments;
        // each page comes from getItem.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            @Override
            public Fragment getItem(int position) {
                // Each page gets its own question plus the group ids and the server submission
                // list.
                return SentenceSilentEnChildFragment.getInstance(position, sentenceSilentUtils.get(position),
                        musicTitle, mId, type, pId, qId, lIds, sType, addType, uId,nId,userSubmitList);
            }

            @Override
            public int getCount() {
                return sentenceSilentUtils.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE tells the pager that no existing page is still valid, so pages are
                // rebuilt when the data set changes.
                return POSITION_NONE;
            }
        });

        // initFragment runs again after a redo reset; removing the old listener keeps page
        // callbacks from firing twice.
        if (pageChangeListener != null)
            viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // All five conditions together mean the user dragged beyond the final page without
                // it moving, in normal mode, and no jump is pending.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                    // A checkpoint that cannot slide re-checks completion instead; otherwise the
                    // score is submitted and the score screen opens, with canJumpPage cleared so
                    // this happens once.
                    if(isCheckpoint() && !canSlide())
                        checkDataSubmit();
                    else {
                        canJumpPage = false;
                        initScoreCardEntity();
                        scoreCardDialog.submitScore(true);
                        StartIntentConfig.startToSingleScoreActivity(getActivity(), mId, getLIdType(), 0, addType);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position;
                // Sliding is decided per question: submitted locally, or counted by the server,
                // combined with isInitiative.
                Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceSilentUtils.get(pagePosition))[0]
                        || isSubmitQuestion(pagePosition), isInitiative);

                // Storing the page in the set means a saved snapshot reopens on this question.
                sentenceSilentUtil.setSelectPage(position);
                positionBaseAdapter.setSelectPosition(position);
                // Keeps the selected row two rows below the top; for example, page 5 scrolls row 3
                // to the top, and pages 0 to 2 keep row 0 there.
                if (position > 2)
                    listView.setSelection(position - 2);
                else
                    listView.setSelection(0);
                initSureBg();
                isLastPage = (position == sentenceSilentUtils.size() - 1) ? true : false;
                sendGroupExamChangeBroadcast();//随着页面切换,发送群模考状态广播(当前页)
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING ? true : false;
            }
        });

        // Restores the page saved in the question set.
        pagePosition = sentenceSilentUtil.getSelectPage();
        // positions may not be built yet here; initAnswer rebuilds it just after and hands it to
        // this adapter.
        positionBaseAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), positions, pagePosition);
        listView.setAdapter(positionBaseAdapter);

        // Must run after the adapter exists, because initPositions and initPositions2 call
        // setPositions on it.
        initAnswer();
        // A real page change fires onPageSelected, which does the slide, last-page and broadcast
        // work; when the pager is on page 0 or already on the restored page no callback fires, so
        // the else branch does those steps itself.
        if (pagePosition != 0 && viewPager.getCurrentItem() != pagePosition)
            viewPager.setCurrentItem(pagePosition);
        else {
            isLastPage = pagePosition == sentenceSilentUtils.size() - 1;
            Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceSilentUtils.get(pagePosition))[0]|| isSubmitQuestion(pagePosition), isInitiative);
            sendGroupExamChangeBroadcast();//第一次发送广播,否则不会监听第一个页面
        }

        // A checkpoint that cannot slide is checked at once, which may move the pager to the first
        // unanswered question.
        if (!canSlide())
            checkDataSubmit();
        dialog.dismiss();
    }

    /**
     * @return pid+qId+lId
     */
    private String getLIdType() {
        // Needs at least one entry in lIds; for example, pId "3", qId "12" and lIds[0] "a" give
        // "312a".
        return pId + qId + lIds[0];
    }

    /**
     * 初始化答案,之前做过的题显示答案
     */
    private void initAnswer() {
        // Refreshes isSubmit for the restored page before the markers are built.
        initSureBg();
        MusicApplication the = MusicApplication.the();
        // Without the application instance the markers are not rebuilt and keep their previous
        // value.
        if(the == null) return;
        isGroupExam = the.getIsGroupExam();
        if (isGroupExam)
            initPositions2();
        else
            initPositions();
    }

    private void initSureBg() {
        // isSubmit gates the two buttons: confirm works only while it is false, and redo only
        // while it is true.
        isSubmit = sentenceSilentUtils.get(pagePosition).isSubmit();
    }

    /**
     * 初始化答案,显示回所有之前做过的答案
     */
    private void initPositions() {
        // One entry per question, in order; for example, a submitted wrong answer adds 1 and an
        // unsubmitted question adds -1.
        positions = new ArrayList<>();
        for (SpotReadSentenceWordUtil sentenceSilent : sentenceSilentUtils) {
            boolean isSubmit = sentenceSilent.isSubmit();
            boolean isRight = sentenceSilent.isRight();
            if (isSubmit) {
                if (isRight)
                    positions.add(0);
                else
                    positions.add(1);
            } else
                positions.add(-1);
        }
        positionBaseAdapter.setPositions(positions);
    }

    /**
     * Set in initAnswer; sendGroupExamChangeBroadcast does nothing while it is false.
     */
    private boolean isGroupExam;

    /**
     * 初始化答案,根据群模考数据库中对应的List位置,显示
     */
    private void initPositions2() {
        positions = new ArrayList<>();
        // Loads every group-exam row for this course and group, then marks a question 1 when any
        // row has its tId; this costs one comparison per question per row.
        List<GroupExamBean> groupExamBeans = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId);
        for (SpotReadSentenceWordUtil gutIdUtil : sentenceSilentUtils) {
            boolean isBy = false;
            for (GroupExamBean groupExamBean : groupExamBeans) {
                if (groupExamBean.getTId().equals(gutIdUtil.gettId())) {
                    isBy = true;
                    break;
                }
            }
            if (isBy)
                positions.add(1);
            else
                positions.add(0);
        }
        // Tells the adapter to read 0 and 1 as not selected and selected rather than right and
        // wrong.
        positionBaseAdapter.setGroupExam(isGroupExam);
        positionBaseAdapter.setPositions(positions);
    }

    /**
     * 获取评分卡的构造器
     */
    private void initScoreCardEntity() {
        // Saves first so the persisted snapshot matches what the score card is computed from.
        saveData();
        List<ScoreCardEntity> scoreCardEntities = ScoreValueUtil.getInstance(getContext()).getScoreCardEntity(pId, qId, mId, sentenceSilentUtils,nId);
        initScoreCardDialog(scoreCardEntities);
    }

    /**
     * 评分卡弹窗的处理
     *
     * @param scoreCardEntities 评分卡数据
     */
    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntities) {
        // An existing dialog is dismissed, cancelled and dropped, so a new one is built on every
        // call.
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }

        if (scoreCardDialog == null)
            scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(String.valueOf(pId + qId), nId), scoreCardEntities,addType,sType);
    }

    @Override
    public void onClick(View v) {
        if (v == sureTv) {//确定
            // The pages act on this broadcast and report back through REMOVE_CHECK_ANSWER.
            if(!isSubmit) sendSureBroadcast();
        } else if (v == redoTv) {//重做
            // Redo applies only to a submitted question; normal mode asks for confirmation, and
            // error mode broadcasts REDO with redoType 0.
            if (isSubmit) {//这里记录当前题是否提交,提交过才能重做
                if (type == 0) {
                    if(messageDialog == null) {
                        messageDialog = new MessageDialog(getActivity(), "重做将初始化该题型下的所有题", "提示", "取消", "重做");
                        messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                initLoadingDialog();
                                // Overwrites the cached set with the serialized form of null and
                                // reloads through initData; when that cache parses to null, the
                                // questions are rebuilt from the downloaded subtitle file.
                                SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId,
                                        uId, type, sType, GsonUtils.objectToString(null),addType);
                                initData();
                            }

                            @Override
                            public void onCancelClick(int position) {
                                messageDialog.dismiss();
                            }
                        });
                    }
                    messageDialog.show();
                } else
                    sendRedoBroadcast(0);
            }
        } else if (markBt == v) {//评分卡
            // Score cards exist only in normal mode with at least one question; each click builds
            // a fresh dialog.
            if (type == 0) {
                if (sentenceSilentUtils != null && sentenceSilentUtils.size() > 0) {
                    initScoreCardEntity();
                    scoreCardDialog.show();
                } else
                    L.t(getContext(), "没有数据");
            } else
                L.t(getContext(), "错题模式无法评分");
        } else if (v == errorTv) {//错题
            // In the lesson flow this control sends direction 0 and next_class_tv sends 1 on the
            // same lesson broadcast.
            if (TextUtils.isEmpty(SP_KEY))//上下课进入弹窗模式
                SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 0);
            else {
                if (type == 1)
                    L.t(getContext(), "您已经处于错题模式了");
                else if(isCheckpoint())
                    L.t(getContext(), "闯关模式无法进入错题");
                else {
                    // Reads the error-mode cache (type 1) of this group and opens error questions
                    // only if it holds at least one question.
                    SpotReadSentenceWordUtils spotReadSentenceWordUtils = GsonUtils.stringToBean(SharedPreferencesUtil.
                                    getQuestionGroups(getContext(), pId, qId, mId, uId, 1, sType, addType),
                            SpotReadSentenceWordUtils.class);
                    if (spotReadSentenceWordUtils != null && spotReadSentenceWordUtils.getSpotReadSentenceWordUtils() != null
                            && spotReadSentenceWordUtils.getSpotReadSentenceWordUtils().size() > 0) {
                        SendBroadcastUtil.sendToErrorQuestionBroadcast(getContext(), pId, qId, Utils.getQuestionName(pId+qId,nId));
                    } else
                        L.t(getContext(), "还没有错题");
                }
            }
        } else if (v.getId() == R.id.next_class_tv) {
            SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 1);
        }
    }

    /**
     * 自定义广播，实现组件间交流
     */
    private void registerMyReceiver() {
        // Listens for five actions: a page's answer result, a share request, a group-exam toggle,
        // a group-exam clear and a checkpoint redo.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.fragments.SentenceSilentEnChildFragment.REMOVE_CHECK_ANSWER");
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE");
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR");
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        // Registered on the activity, so the activity must exist when onCreateView runs;
        // onDestroyView unregisters it.
        getActivity().registerReceiver(myReceiver, filter);
    }


    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceSilentEnChildFragment.REMOVE_CHECK_ANSWER")) {//发送：(SentenceSilentEnChildFragment)
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // The action is shared by every group, so only a result whose pId, qId, type and
                // position match this fragment's current page is used.
                if (pId.equals(SentenceSilentEnFragment.this.pId) && SentenceSilentEnFragment.this.qId.equals(qId) &&
                        SentenceSilentEnFragment.this.type == type && position == pagePosition) {
                    boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                    boolean isRight = intent.getBooleanExtra("isRight", false);
                    // The same mapping as initPositions: 0 for right, 1 for wrong, -1 for not
                    // submitted.
                    if (isSubmit) {
                        if (isRight)
                            positions.set(position, 0);
                        else
                            positions.set(position, 1);
                    } else
                        positions.set(position, -1);
                    positionBaseAdapter.setPositions(positions);

                    // Refreshes the button gate, persists the set and tells listeners that this
                    // group's score changed.
                    initSureBg();
                    saveData();
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), pId + qId, type);
                    // Normal mode runs checkDataSubmit after every submission; error mode advances
                    // after a right answer and only shows a hint after a wrong one.
                    if (SentenceSilentEnFragment.this.type == 0) {
                        if(isSubmit)
                            checkDataSubmit();
                    } else {//错题模式中，回答对，自动跳转
                        if (isSubmit) {
                            if (isRight) {
                                if (pagePosition != (sentenceSilentUtils.size() - 1) )
                                    viewPager.setCurrentItem(pagePosition + 1);
                            } else {
                                if(pagePosition == (sentenceSilentUtils.size() - 1))
                                    L.t(getContext(), Utils.getOriSpanned("已经是最后一题了"), Gravity.CENTER);
                                else
                                    L.t(getContext(), Utils.getOriSpanned("选择错误,重做或"
                                                + Utils.colorHtml5("21B0FE", "向左滑屏") + "下题"),
                                            Gravity.CENTER);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE")) {//发送：SentenceOverallActivity
                String spId = intent.getStringExtra("pId");
                String sqId = intent.getStringExtra("qId");

                // Only the group named in the intent builds a score card and opens sharing with
                // its current score.
                if (pId.equals(spId) && qId.equals(sqId)) {
                    MusicApplication musicApplication = MusicApplication.the();
                    if(musicApplication == null) return;
                    String courseName = musicApplication.getUserInfo().getVipcoursename();
                    String str = intent.getStringExtra("typeName");
                    String type = intent.getStringExtra("type");

                    initScoreCardEntity();
                    StartIntentConfig.startToShareActivity(getContext(),
                            courseName, musicTitle, str,
                            String.valueOf(scoreCardDialog.getScore()),
                            mId, type, uId);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR")) {//发送：(QuestionGroupsActivity)
                // Markers are rebuilt only once the pager and adapter exist, but state 1 with
                // false is broadcast in every case.
                if (sentenceSilentUtils != null && positionBaseAdapter != null)
                    initPositions2();
                SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, false);
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE")) {//发送：(QuestionGroupsActivity)
                String pId2 = intent.getStringExtra("pId");
                String qId2 = intent.getStringExtra("qId");
                boolean isSave = false;
                // Toggles the current question: with no row, one is added and the marker set to 1;
                // otherwise the row is deleted and the marker set to 0.
                if (pId2.equals(pId) && qId.equals(qId2)) {
                    GroupExamBean examByMidPIdQId = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId, sentenceSilentUtils.get(pagePosition).gettId());
                    if (examByMidPIdQId == null) {
                        GroupExamBean gutIdUtil = new GroupExamBean();
                        gutIdUtil.setLId(lIds[0]);
                        gutIdUtil.setMId(mId);
                        gutIdUtil.setPId(pId);
                        gutIdUtil.setQId(qId);
                        gutIdUtil.setTId(sentenceSilentUtils.get(pagePosition).gettId());
                        gutIdUtil.setTPosition(pagePosition);
                        GroupExamDBHelper.getInstance(getContext()).addGroupExamBean(gutIdUtil);
                        positions.set(pagePosition, 1);
                        isSave = true;
                    } else {
                        GroupExamDBHelper.getInstance(getContext()).deleteByGroupExam(examByMidPIdQId);
                        positions.set(pagePosition, 0);
                    }

                    // isSave reports whether this toggle added a row.
                    SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(),1, isSave);
                    positionBaseAdapter.notifyDataSetChanged();
                }
            } else if(intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                //闯关模式中从第一道错题开始重做
                String spId = intent.getStringExtra("pId");
                String sqId = intent.getStringExtra("qId");

                // Starts the wrong-question walk at errorStartPosition; when already there no page
                // callback fires, so sliding is updated directly before REDO is posted.
                if (pId.equals(spId) && qId.equals(sqId)) {
                    isInitiative = true;
                    if (errorStartPosition != pagePosition)
                        viewPager.setCurrentItem(errorStartPosition);
                    else
                        Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceSilentUtils.get(pagePosition))[0], isInitiative);

                    redoQuestion(errorStartPosition);
                }
            }
        }
    };

    /**
     * Cleared the first time a failed checkpoint result is broadcast; after that, failed results
     * step through wrong questions instead.
     */
    private boolean isErrorTip = true;//是否首次错题提示

    /**
     * 自动重做,从错误的题开始做,做完提交,再判断
     * @param redoType 从哪做起:0,从头开始,1,从错的地方开始
     */
    private void sendRedoBroadcast(int redoType) {
        // Carries pagePosition so a receiving page can tell whether the request is meant for it.
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition",pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.putExtra("redoType", redoType);
        intent.setAction(REDO);
        getContext().sendBroadcast(intent);
    }

    /**
     * 提交,发送广播,把当前位置pagePosition发送给子Fragment
     */
    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition",pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(SURE);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the last-page swipe after the user returns, for example from the score screen.
        canJumpPage = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Normal mode with questions submits a score on the way out, then the set is saved.
        getActivity().unregisterReceiver(myReceiver);
        if (type == 0) {
            if (sentenceSilentUtils != null && sentenceSilentUtils.size() > 0) {
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
        }
        saveData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only normal-mode sets are persisted; saveData checks this too.
        if (type == 0) {
            saveData();
        }
    }

    /**
     * 保存当前题的快照
     */
    private void saveData() {
        // Writes under the same key parts that initData reads, so reopening restores answers and
        // the selected page.
        if (type == 0 && sentenceSilentUtil != null) {
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, GsonUtils.objectToString(sentenceSilentUtil),addType);
        }
    }


    /**
     * 群模考发送改变
     */
    private void sendGroupExamChangeBroadcast() {
        // Sends state 0 with whether the current question has a group-exam row, on each page
        // change and on first display.
        if(!isGroupExam) return;

        GroupExamBean examByMidPIdQId = GroupExamDBHelper.
                getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId,
                sentenceSilentUtils.get(pagePosition)
                        .gettId());
        if (examByMidPIdQId == null)
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, false);
        else
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, true);
    }



    private boolean isCheckpoint() {
        // For example, addType 4 with type 0 is a checkpoint, but addType 4 with type 1 is not.
        return (addType == 3 || addType == 4 ) && type == 0;
    }


    /**
     * -1 means no wrong question has been recorded; getNextErrorPosition also moves it forward.
     */
    private int errorStartPosition = -1;//错误开始的位置
    /**
     * Updated only when isInitiative is false, so during a walk it keeps the last wrong index
     * found before the walk.
     */
    private int errorEndPosition = -1;//错误结束的位置
    private int errorCountNum = 3;//错题提示次数
    /**
     * 检查所有题的提交情况:
     * 全部作答后按正确率发送闯关结果广播,
     * 未作答完则跳到第一道未作答的题
     */
    private void checkDataSubmit() {
        // The scan stops at the first unanswered question, so questions after it are not counted.
        boolean isComplete = true;//是否所有题都已作答
        int unfinishedPosition = 0;//第一道未作答的题
        int correctNum = 0;//答对数
        int ieCount = -1;
        for (int i = 0;i < sentenceSilentUtils.size();++i) {
            boolean[] booleans = initSubmitAndRight(sentenceSilentUtils.get(i));
            boolean isSubmit = booleans[0];
            boolean isRight = booleans[1];

            if (isSubmit) {
                if (!isRight) {
                    if(errorStartPosition == -1)
                        errorStartPosition = i;

                    if(ieCount == -1)
                        ieCount = i;

                    if(!isInitiative)
                        errorEndPosition = i;
                } else
                    correctNum++;
            } else {
                //关卡模式下,服务器上已有有效提交的题也算答对
                if (addType == 3 && isSubmitQuestion(i))
                    correctNum++;
                else {
                    isComplete = false;
                    unfinishedPosition = i;
                    break;
                }
            }
        }

        if(isInitiative) {//主动重做错题
            // The walk ends when the current page is the last wrong one, when none was recorded,
            // or on the final page; the recursive call then runs with isInitiative false and
            // reaches the other branch.
            if(errorEndPosition == pagePosition || errorEndPosition == -1 || pagePosition == sentenceSilentUtils.size() - 1) {
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            } else {
                viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                redoQuestion(errorStartPosition);
            }
        } else {
            if (isComplete) {//全部作答完成,按正确率判断是否过关
                errorCountNum = 3;//做完后重置提示次数
                // For example, 10 questions with 7 right give 70, which passes the 60 threshold
                // but fails the 80 threshold for addType 3.
                int s = addType == 3 ? 80 : 60;
                // The correctNum == 0 test short-circuits, so an empty list never reaches the
                // division.
                if(correctNum == 0 || correctNum * 100 / sentenceSilentUtils.size() < s) {
                    // After the first failed result, each later call moves to the next wrong
                    // question and posts REDO with redoType 1 until the current page is the last
                    // wrong one or the final page.
                    if(!isErrorTip && !(pagePosition == errorEndPosition || pagePosition == sentenceSilentUtils.size() - 1)) {
                        //跳到下一道错题重做
                        viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                        viewPager.post(() -> sendRedoBroadcast(1));
                    } else {
                        // errorStartPosition is reset to this pass's first wrong index, and the
                        // failure code 4 is broadcast.
                        errorStartPosition = ieCount;//容错用的,如果当前位中错了重新赋值,以防最后一题对从头开始做的判断
                        isErrorTip = false;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
                    }
                } else {
                    // A passing result sends code 0 when nothing is wrong and code 2 when wrong
                    // answers remain.
                    if (ieCount == -1) {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                    } else {//进入拆分题型界面
                        errorStartPosition = ieCount;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                    }
                }
            } else {//未作答完,跳到第一道未作答的题
                // Moves the pager to the first question left unanswered.
                viewPager.setCurrentItem(unfinishedPosition);
            }
        }
    }

    /**
     * 初始化重做内容
     * @param currentItem 从哪个位置开始
     */
    private void redoQuestion(int currentItem) {
        // Posted to the pager so the broadcast goes out after the current UI work, including the
        // page switch, has been handled.
        viewPager.post(() -> sendRedoBroadcast(1));
    }
    /**
     * 提示框判断是否重做还是进入下一关,如果进入下一关，判断是否需要把未做过的答案跳到第一题,做完提交可见
     */
    private void initInitiativeDialog(int type) {
        // Built once with outside touch and dismissal turned off; "下关" sends next-checkpoint code
        // 1, "修改" starts a wrong-question walk from the position given by the dialog, and the rank
        // button opens the ranking.
        if(initiativeDialog == null) {
            initiativeDialog = new MessageDialog(getActivity(), "恭喜过关,但还有错题", "提示", "修改", "下关");
            initiativeDialog.setTouchOutside(false);
            initiativeDialog.setShowRank(true);
            initiativeDialog.setCanDismiss(false);
            initiativeDialog.setOnRankClickListener(new MessageDialog.OnRankClickListener() {
                @Override
                public void onSureClick() {//进入下一关
                    initiativeDialog.dismiss();
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 1);
                }

                @Override
                public void onCancelClick(int position) {//留在当前模式
                    initiativeDialog.dismiss();
                    isInitiative = true;
                    if (position != pagePosition)
                        viewPager.setCurrentItem(position);
                    redoQuestion(position);
                }

                @Override
                public void onRankClick() {//进入排名
                    SendBroadcastUtil.sendCheckpointToRankBroadcast(getContext(), getLIdType());
                }
            });
        }

        // The type given is set on every show, even when the dialog already exists.
        initiativeDialog.setType(type);
        initiativeDialog.show();
    }

    /**
     * 获取就下一个错题的位置
     * @param currentPosition 当前位置
     * @return currentPosition
     */
    private int getNextErrorPosition(int currentPosition) {
        // For example, with wrong answers at 2 and 5, a call with 2 returns 5 and sets
        // errorStartPosition to 5; a call with 5 finds nothing and returns 5.
        for (int i = currentPosition + 1;i < sentenceSilentUtils.size();++i) {
            boolean[] booleans = initSubmitAndRight(sentenceSilentUtils.get(i));
            boolean isSubmit = booleans[0];
            boolean isRight = booleans[1];

            if (isSubmit) {
                if (!isRight) {
                    errorStartPosition = i;
                    return i;
                }
            }
        }
        return currentPosition;
    }

    /**
     * 初始化提交和正确率
     * @param sentenceSilentUtil 当前题
     * @return boolen的数组
     */
    private boolean[] initSubmitAndRight(SpotReadSentenceWordUtil sentenceSilentUtil) {
        // Index 0 holds the submitted flag and index 1 the right flag.
        return new boolean[]{sentenceSilentUtil.isSubmit(), sentenceSilentUtil.isRight()};
    }

    private boolean isSubmitQuestion(int position) {
        ScoreValueUtil scoreValueUtil = ScoreValueUtil.getInstance(getContext());
        // The lookup key is mId + getLIdType() + tId; for example, "7", "312a" and "t9" give
        // "7312at9". In error mode the list passed in is null.
        return  scoreValueUtil.isSubmitQuestion(userSubmitList, mId + getLIdType() + sentenceSilentUtils.get(position).gettId(),
                scoreValueUtil.getModelScore(pId + qId, null), addType);
    }

    /**
     * 是否需要滑动,true就是可以滑动,否则相反
     * @return 可以滑动返回true
     */
    private boolean canSlide() {
        // For example, with checkpointNum 3, parentPosition 0 or 1 returns true and 2 returns
        // false; outside checkpoint mode it is always true.
        return parentPosition < checkpointNum - 1 || !isCheckpoint();
    }
}
