/*
 * Runs one question group (pId plus qId) of sentence-sort exercises. It loads the questions from a
 * cached JSON snapshot or from the network, shows one child page per question in a pager with a
 * side list of per-question states, and plays each question's clip segment on the shared
 * MediaPlayer. Child pages and host activities talk to it only through broadcasts: it listens for
 * play requests, answer results, exam and checkpoint commands, and it sends PLAY, STOP, REDO and
 * SURE back, keyed by pId, qId, type and page. Progress is read through initSubmitAndRight, which
 * picks one of three flag pairs by difficulty model. In checkpoint mode, checkDataSubmit decides
 * whether the user passes, redoes wrong items or moves to the next level.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.dao.GroupExamBean;
import com.alvonor.yctlw.dao.GroupExamDBHelper;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.entity.SentenceSortQuestionEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceOverallSortUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.QuestionSeekBar;
import com.alvonor.yctlw.views.ScoreCardDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SentenceNewSortFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Actions sent to the child pages. Each intent carries the pId, qId, type and pagePosition
     * extras, so a receiver can ignore events meant for another group or page.
     */
    public static final String PLAY = "com.yctlw.ycwy.fragment.SentenceNewSortFragment.PLAY";
    public static final String STOP = "com.yctlw.ycwy.fragment.SentenceNewSortFragment.STOP";
    public static final String REDO = "com.yctlw.ycwy.fragment.SentenceNewSortFragment.REDO";
    public static final String SURE = "com.yctlw.ycwy.fragment.SentenceNewSortFragment.SURE";

    /**
     * Passed to every child page and to the share screen.
     */
    private String musicTitle;

    private GetNewWordHttps getNewWordHttps;

    /**
     * Holds one page per SentenceSortUtil. Swiping is switched on or off through
     * Utils.setViewPagerSlide, based on whether the current question has been submitted.
     */
    private ViewPagerSlide viewPager;
    private ListView listView;
    /**
     * Player handed in by newInstance. This class only starts, seeks and pauses it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Moves the seek bar forward while a segment plays. playPause and onDestroyView cancel it and
     * set it to null.
     */
    private CountDownTimer countDownTimer;

    /**
     * The snapshot that saveData serialises as a whole: the question list, the user capacity and
     * three saved page positions.
     */
    private SentenceOverallSortUtil sentenceOverallSortUtil;
    /**
     * Assigned from sentenceOverallSortUtil in initFragment. It stays null until the questions
     * have loaded, and several methods test for that.
     */
    private List<SentenceSortUtil> sentenceSortUtils;

    private int pagePosition;//当前打开的页数
    /**
     * Passed only to QuestionGroupsDataHelper and to the child pages.
     */
    private int startType;

    /*
     *sortModel难度等级
     *0:边听边选,1:听后再选,2:听后再选,重听清零
     */
    private int sortModel;

    private TextView errorQuestion;
    private TextView explainTv;

    private ImageView questionState;
    private ImageView play;
    private ImageView set;
    private DragFloatActionButton mart;
    private ImageView explain;
    private RelativeLayout sure;

    /**
     * Filled only when type is 0, from the server response; otherwise it stays null. It goes to
     * the child pages and to isSubmitQuestion.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;

    private LoadingDialog dialog;

    private QuestionGroupsPositionBaseAdapter positionBaseAdapter;

    private String nId;
    private String mId;
    /**
     * 0 is regular practice, where results are saved, scored and checked for checkpoint progress.
     * The value 1 is treated as the error-question set, and any value other than 0 skips saving
     * and scoring.
     */
    private int type;
    private String[] lIds;//知识点
    private String pId;
    private String qId;
    private int sType;
    /**
     * One entry per question, indexed like the pages. In normal mode -1 means unanswered, 0 right
     * and 1 wrong. In group-exam mode 1 means the question is in the exam and 0 means it is not.
     */
    private List<Integer> positions;//记录位置
    /**
     * Read from the application object in initAnswer. It switches positions to the exam-membership
     * meaning.
     */
    private boolean isGroupExam;
    private String uId;
    private int clearanceNum;//闯关学习第几关
    /**
     * Mode switch as used here. 2 forces sortModel 2 and keeps at most the first 10 questions. 3
     * and 4 are checkpoint modes when type is 0. 5 derives each question's model from its diff
     * compared with the user capacity.
     */
    private int addType;

    private ScoreCardDialog scoreCardDialog;

    private boolean isDragPage;//用户是否正在拖动页面
    private boolean isLastPage;//用户滑到最后一页了

    /**
     * SharedPreferences file for the checkpoint count. When it is empty, the explain and error
     * buttons become next-lesson and previous-lesson buttons instead.
     */
    private String SP_KEY;
    /**
     * Prefix of the checkpoint-count key, which is built as KEY_mId_uId_addType.
     */
    private String KEY;
    /**
     * Compared with checkpointNum in canSlide to decide whether this level is still locked.
     */
    private int parentPosition;
    private int checkpointNum;

    private QuestionSeekBar questionSeekBar;//滑动条
    private int playNum;//执行播放数
    /**
     * Fixed in onCreateView and copied into newly built snapshots. A value of 0 would be stored as
     * 1.0.
     */
    private  int userCapacity;

    /**
     * Created lazily by initInitiativeDialog and dismissed in onDestroyView if it is still
     * showing.
     */
    private MessageDialog initiativeDialog;
    /**
     * Cleared once the score screen has been opened, so repeated zero-offset scroll callbacks on
     * the last page do not open it again. onResume sets it back to true.
     */
    private boolean canJumpPage = true;

    /**
     * Mirrors the current page's submitted flag, set in initSureBg. onClick uses it to choose
     * between REDO and SURE.
     */
    private boolean isSubmit;

    private int model;

    private int startTime;
    private int endTime;
    /**
     * Polls every 100 ms while the player runs and pauses once the position passes the segment
     * end, which is the seek bar's start time plus its end progress. For example, with a start
     * time of 3000 and an end progress of 5000, playback pauses after 8000 ms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (mediaPlayer.getCurrentPosition() > questionSeekBar.getMoveEndProgress() + questionSeekBar.getStartTime()) {
                    playPause();
                } else {
                    // Removing the pending message before posting a new one keeps at most one poll
                    // queued, even when startMusic posts again.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1,100);
                }
            }
        }
    };
    /**
     * True while the user is redoing wrong questions after a checkpoint prompt. checkDataSubmit
     * clears it once the redo loop ends. It is also passed to setViewPagerSlide.
     */
    private boolean isInitiative;

    /**
     * Handles every action registered in registerMyReceiver. Most branches drop broadcasts whose
     * pId and qId differ from this fragment's. Child-page events must also match the type and the
     * current page, because several instances can be alive at once.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceNewSortChildFragment.PLAY_MUSIC")) {//播放
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // Only the child showing the current page of this group may start playback. Any
                // other request stops the end-of-segment polling and sends a STOP broadcast with
                // this fragment's ids.
                if (pId.equals(SentenceNewSortFragment.this.pId) && SentenceNewSortFragment.this.qId.equals(qId) && SentenceNewSortFragment.this.type == type && position == pagePosition) {
                    if (mediaPlayer.isPlaying()) {
                        playPause();
                    }
                    startMusic(intent.getIntExtra("time", 0));
                } else {
                    handler.removeMessages(1);
                    sendStopBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceNewSortChildFragment.REMOVE_CHECK_ANSWER")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceNewSortFragment.this.pId) && SentenceNewSortFragment.this.qId.equals(qId) && SentenceNewSortFragment.this.type == type && position == pagePosition) {

                    // Records the result with the same coding as initPositions: submitted and
                    // right is 0, submitted and wrong is 1, cleared is -1.
                    boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                    boolean isRight = intent.getBooleanExtra("isRight", false);
                    if (isSubmit) {
                        if (isRight) {
                            positions.set(position, 0);
                        } else {
                            positions.set(position, 1);
                        }
                    } else {
                        positions.set(position, -1);
                    }
                    positionBaseAdapter.setPositions(positions);
                    initSureBg();
                    //回收缓存
                    saveData();
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), pId + qId, type);

                    // In practice mode, a submission runs checkDataSubmit, which may move the page
                    // or report the checkpoint outcome. In other modes, a right answer moves to
                    // the next page unless this is the last one, and a wrong answer shows a hint
                    // toast.
                    if (SentenceNewSortFragment.this.type == 0) {//没有错题统计
                        if (isSubmit) {
                            checkDataSubmit();
                        }
                    } else {
                        if (isSubmit) {
                            if (isRight) {//全对后刷新
                                if (pagePosition != sentenceSortUtils.size() - 1) {
                                    viewPager.setCurrentItem(pagePosition + 1);
                                }
                            } else {
                                String content = pagePosition == sentenceSortUtils.size() - 1 ? "已经是最后一题了" : "选择错误,重做或" + Utils.colorHtml5("21B0FE", "向左滑屏") + "下题";
                                L.t(getContext(), Utils.getOriSpanned(content), 17);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE")) {//分享
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (SentenceNewSortFragment.this.pId.equals(pId) && SentenceNewSortFragment.this.qId.equals(qId)) {
                    MusicApplication application = MusicApplication.the();
                    if (application == null) {
                        return;
                    }
                    String vipCourseName = application.getUserInfo().getVipcoursename();//VIP名字
                    String courseName = intent.getStringExtra("typeName");//课程名字
                    String type = intent.getStringExtra("type");//名称
                    // Rebuilds the score dialog first, so the shared score reflects the latest
                    // answers.
                    initScoreCardEntity();
                    StartIntentConfig.startToShareActivity(getContext(), vipCourseName, musicTitle, courseName, String.valueOf(scoreCardDialog.getScore()), mId, type, uId);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR")) {//清除
                // Before the questions have loaded there is nothing to rebuild, but the change
                // broadcast is still sent.
                if (sentenceSortUtils != null && positionBaseAdapter != null) {
                    initPositions2();
                }
                SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, false);
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE")) {//设置卷子
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceNewSortFragment.this.pId) && SentenceNewSortFragment.this.qId.equals(qId)) {
                    boolean isAdd = false;
                    // Toggles exam membership of the current question. If no row exists, a row is
                    // inserted with the first lId and the page index, and the entry is marked 1.
                    // If a row exists, it is deleted and the entry is marked 0.
                    GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, SentenceNewSortFragment.this.pId, SentenceNewSortFragment.this.qId, sentenceSortUtils.get(pagePosition).gettId());
                    if (groupExamBean == null) {
                        groupExamBean = new GroupExamBean();
                        groupExamBean.setLId(lIds[0]);
                        groupExamBean.setMId(mId);
                        groupExamBean.setPId(SentenceNewSortFragment.this.pId);
                        groupExamBean.setQId(SentenceNewSortFragment.this.qId);
                        groupExamBean.setTId(sentenceSortUtils.get(pagePosition).gettId());
                        groupExamBean.setTPosition(pagePosition);
                        GroupExamDBHelper.getInstance(getContext()).addGroupExamBean(groupExamBean);
                        positions.set(pagePosition, 1);
                        isAdd = true;
                    } else {
                        GroupExamDBHelper.getInstance(getContext()).deleteByGroupExam(groupExamBean);
                        positions.set(pagePosition, 0);
                    }
                    SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, isAdd);
                    positionBaseAdapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceNewSortFragment.this.pId) && SentenceNewSortFragment.this.qId.equals(qId)) {
                    // Redo starts at the first wrong question. If that is already the current
                    // page, setCurrentItem would fire no page-selected event, so the clip is
                    // restarted and the slide lock is recomputed here instead.
                    isInitiative = true;
                    if (errorStartPosition == pagePosition) {
                        startMusic(0);
                        Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceSortUtils.get(pagePosition))[0], isInitiative);
                    } else {
                        viewPager.setCurrentItem(errorStartPosition);
                    }
                    // Posted through the pager, so REDO is sent after the page change and carries
                    // the updated pagePosition.
                    redoQuestion(errorStartPosition);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION")) {//音频播完了
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceNewSortFragment.this.pId) && SentenceNewSortFragment.this.qId.equals(qId)) {
                    sendStopBroadcast();
                }

            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceNewSortChildFragment.MOVE_CALL_BACK")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceNewSortFragment.this.pId) && SentenceNewSortFragment.this.qId.equals(qId) && SentenceNewSortFragment.this.type == type && position == pagePosition) {
                    // mType 0 locks swiping. mType 1 recomputes the lock from the page's submitted
                    // state, either local or recorded on the server.
                    int mType = intent.getIntExtra("mType", -1);
                    LogUtil.d("进入=" + mType + "---" + viewPager.isSlide());
                    if (mType == 0) {
                        if (viewPager.isSlide()) {
                            viewPager.setSlide(false);
                        }
                    } else if (mType == 1) {
                        Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceSortUtils.get(pagePosition))[0] || isSubmitQuestion(pagePosition), isInitiative);
                    }
                }
            }
        }
    };


    /**
     * Builds the fragment by assigning its fields directly. Every value used later, including the
     * shared MediaPlayer, comes from these parameters.
     */
    public static SentenceNewSortFragment newInstance(int parentPosition, String SP_KEY, String key, MediaPlayer mediaPlayer,
                                                      String musicTitle, String mId, int type, String uId, String pId,
                                                      String qId, String[] lIds, int sType, int model, int addType, String nId, int clearanceNum, int startType) {
        SentenceNewSortFragment sentenceNewSortFragment = new SentenceNewSortFragment();
        sentenceNewSortFragment.mediaPlayer = mediaPlayer;
        sentenceNewSortFragment.musicTitle = musicTitle;
        sentenceNewSortFragment.mId = mId;
        sentenceNewSortFragment.type = type;
        sentenceNewSortFragment.uId = uId;
        sentenceNewSortFragment.pId = pId;
        sentenceNewSortFragment.qId = qId;
        sentenceNewSortFragment.lIds = lIds;
        sentenceNewSortFragment.sType = sType;
        sentenceNewSortFragment.model = model;
        sentenceNewSortFragment.addType = addType;
        sentenceNewSortFragment.nId = nId;
        sentenceNewSortFragment.parentPosition = parentPosition;
        sentenceNewSortFragment.SP_KEY = SP_KEY;
        sentenceNewSortFragment.KEY = key;
        sentenceNewSortFragment.clearanceNum = clearanceNum;
        sentenceNewSortFragment.startType = startType;
        return sentenceNewSortFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sentence_new_sort, container, false);
        // Registered before the early return below, so the unregister call in onDestroyView always
        // has a matching registration.
        registerMyReceiver();
        UserEntity userEntity = Utils.getApplicationUserEntity();
        // Without nId or a logged-in user the layout stays empty, and no loading dialog or data is
        // created.
        if (TextUtils.isEmpty(nId) || userEntity == null) {
            return view;
        }
        userCapacity = 222;//固定能力值
        initView(view);
        // Must come before the data request, because the request callbacks and initFragment
        // dismiss this dialog.
        initLoadingDialog();
        if (isCheckpoint()) {//闯关模式
            checkpointNum = SharedPreferencesUtil.getInt(getContext(), SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType);
        }
        getUserSubmitQuestion();

        return view;
    }

    /**
     * In practice mode this first fetches the user's server-side submission records, then builds
     * the pages. ret "0" continues, "2000" asks the user to log in again, and anything else shows
     * an error. Other modes skip the request and leave userSubmitList null.
     */
    private void getUserSubmitQuestion() {
        if (type == 0) {
            OkhttpUtil.getUserSubmitQuestion(mId, pId + qId, addType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.dismiss();
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    RequestResult<UserSubmitGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<UserSubmitGson>>() {
                    }.getType());
                    dialog.dismiss();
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
        } else {
            initData();
        }
    }

    private void initView(View view) {
        viewPager = (ViewPagerSlide) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = (ListView) view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        play = (ImageView) view.findViewById(R.id.recommend_play_word);
        sure = (RelativeLayout) view.findViewById(R.id.recommend_sure);
        set = (ImageView) view.findViewById(R.id.recommend_set);
        mart = (DragFloatActionButton) view.findViewById(R.id.recommend_mart);
        explain = (ImageView) view.findViewById(R.id.recommend_original);
        explainTv = (TextView) view.findViewById(R.id.recommend_explain);
        errorQuestion = (TextView) view.findViewById(R.id.recommend_error_question);
        questionState = (ImageView) view.findViewById(R.id.recommend_question_state);
        questionSeekBar = (QuestionSeekBar) view.findViewById(R.id.music_seek);
        // In addType 3, a list item opens its page only if that question is submitted, the one
        // before it is submitted, or the server has it as submitted. For example, with pages 0 and
        // 1 answered, page 2 opens but page 3 does not.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (position == pagePosition) {
                return;
            }
            if (addType == 3) {
                if (initSubmitAndRight(sentenceSortUtils.get(position))[0]
                        || position != 0 && initSubmitAndRight(sentenceSortUtils.get(position - 1))[0]
                        || isSubmitQuestion(position)) {
                    viewPager.setCurrentItem(position);
                }
            } else {
                viewPager.setCurrentItem(position);
            }
        });
        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        explain.setOnClickListener(this);
        mart.setOnClickListener(this);
        explainTv.setOnClickListener(this);
        errorQuestion.setOnClickListener(this);

        // Uses the same empty-SP_KEY test that onClick uses to route these two buttons.
        if (TextUtils.isEmpty(SP_KEY)) {
            errorQuestion.setText(getText(R.string.last_class));
            explainTv.setText(getText(R.string.next_class));
        } else {
            errorQuestion.setText(getText(R.string.error_question1));
            explainTv.setText(getText(R.string.explain));
        }
    }


    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(getActivity()).setMessage("初始化数据中...").setCancelable(false).setCancelOutside(false).create();
        dialog.show();
    }

    /**
     * Reuses the cached snapshot when it is valid, otherwise fetches the questions. In addType 5 a
     * snapshot without "userCapacity" is discarded, and any non-empty snapshot without "diff" is
     * replaced by an empty string before parsing. A null result triggers the network load.
     */
    private void initData() {
        String newWord = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType);
        //解决缓存
        if (addType == 5 && !TextUtils.isEmpty(newWord)) {//如果是智能模式,判断有梯度解析
            if (!newWord.contains("userCapacity")) {
                newWord = "";
            }
        }
        sentenceOverallSortUtil = GsonUtils.stringToBean(!TextUtils.isEmpty(newWord)
                && !newWord.contains("diff") ? "" : newWord, SentenceOverallSortUtil.class);
        if (sentenceOverallSortUtil == null) {
            getSentenceSortQuestion();
        } else {
            initFragment();
        }
    }

    private void getSentenceSortQuestion() {
        if (getNewWordHttps == null) {
            getNewWordHttps = new GetNewWordHttps();
        }
        // The listener is attached once and reused. The request on the last line runs on every
        // call.
        if (getNewWordHttps.getOnSentenceSortQuestionListener() == null) {
            getNewWordHttps.setOnSentenceWordQuestionListener(new InterfaceUtils.OnSentenceSortQuestionListener() {
                @Override
                public void onSuccess(List<SentenceSortQuestionEntity> sentenceSortQuestionEntities) {
                    List commonTestUtils = SharedPreferencesUtil.getCourseWordUtils(getContext(),
                            uId, mId, addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                    // Builds the question utilities from the fetched entities, the user's earlier
                    // course data, startType and the group key.
                    List<SentenceSortUtil> baseSentenceSortUtils = QuestionGroupsDataHelper.getSentenceSortUtil(sentenceSortQuestionEntities, 0, nId, commonTestUtils, startType, pId + qId);
                    if (baseSentenceSortUtils != null && baseSentenceSortUtils.size() > 0) {
                        if (addType == 2 && baseSentenceSortUtils.size() > 10) {//取前10个
                            baseSentenceSortUtils = baseSentenceSortUtils.subList(0, 10);
                        }
                        sentenceOverallSortUtil = new SentenceOverallSortUtil();
                        // A zero capacity is stored as 1.0, so the diff thresholds in getSortModel
                        // never compare against 0.
                        sentenceOverallSortUtil.setUserCapacity(userCapacity == 0 ? 1.0 : userCapacity);
                        sentenceOverallSortUtil.setSentenceSortUtils(baseSentenceSortUtils);
                        initFragment();
                    } else {
                        dialog.dismiss();
                        L.t(getContext(), "获取数据失败");
                    }
                }

                @Override
                public void onFail(String code, String message) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if ("2000".equals(code)) {
                        repeatLogin();
                    } else {
                        L.t(getContext(), message);
                    }
                }
            });
        }
        getNewWordHttps.getSentenceSortUtilQuestion(getContext(), mId);
    }

    /**
     * Connects the pager and the list to the loaded questions, restores the saved page, computes
     * the list states and starts the first clip. The order matters. initModel sets sortModel
     * before any flags are read. The list adapter must exist before initAnswer, because
     * initPositions pushes positions into it.
     */
    private void initFragment() {
        sentenceSortUtils = sentenceOverallSortUtil.getSentenceSortUtils();
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SentenceNewSortChildFragment.getInstance(position, mediaPlayer, sentenceSortUtils.get(position)
                        , musicTitle, mId, type, pId, qId, lIds, sType, addType, uId, clearanceNum, nId,
                        sentenceOverallSortUtil.getUserCapacity(), userSubmitList);
            }

            @Override
            public int getCount() {
                return sentenceSortUtils.size();
            }

            // Left empty, so the adapter does not restore state saved by an earlier instance.
            // Pages are rebuilt through getItem.
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Zero offset while the user drags on the last page means a swipe past the end.
                // This only counts in practice mode.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0) {
                    if (canJumpPage) {
                        // A locked checkpoint level runs the submission check instead of opening
                        // the score screen.
                        if (isCheckpoint() && !canSlide()) {
                            checkDataSubmit();
                        } else {
                            canJumpPage = false;
                            playPause();
                            initScoreCardEntity();
                            scoreCardDialog.submitScore(true);
                            StartIntentConfig.startToSingleScoreActivity(getActivity(), mId, getLIdType(), 0, addType);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // On each page change: record the page, update the slide lock and the model (which
                // varies per page only in addType 5), save the page in the slot for that model,
                // highlight it in the list, reset the seek bar and play the new clip.
                pagePosition = position;//记录位置
                Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceSortUtils.get(pagePosition))[0] || isSubmitQuestion(pagePosition), isInitiative);
                if (addType == 5) {
                    initModel(pagePosition);
                }
                setPosition(position);
                positionBaseAdapter.setSelectPosition(position);
                // Keeps the selected item two rows below the top of the list. For example,
                // position 5 scrolls the list to row 3.
                if (position > 2) {
                    listView.setSelection(position - 2);
                } else {
                    listView.setSelection(0);
                }
                initSureBg();
                //语音清零
                initQuestionSeekBar();
                playNum = 0;
                startMusic(0);
                isLastPage = position == sentenceSortUtils.size() - 1;
                sendGroupExamChangeBroadcast();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        // Restores the page saved for the current model. initModel then sets sortModel for that
        // page before anything reads the flags.
        pagePosition = getPosition();
        initModel(pagePosition);
        positionBaseAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), positions, pagePosition);
        listView.setAdapter(positionBaseAdapter);

        initAnswer();
        // Moving to a non-zero page fires onPageSelected, which does the per-page setup. Page 0 is
        // already current and fires no event, so the same setup runs inline.
        if (pagePosition != 0 && viewPager.getCurrentItem() != pagePosition) {
            viewPager.setCurrentItem(pagePosition);
        } else {
            isLastPage = pagePosition == sentenceSortUtils.size() - 1;
            Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceSortUtils.get(pagePosition))[0] || isSubmitQuestion(pagePosition), isInitiative);
            initQuestionSeekBar();
            startMusic(0);
            sendGroupExamChangeBroadcast();
        }
        dialog.dismiss();

        // canSlide is false only for a checkpoint level at or beyond checkpointNum - 1, so the
        // outcome is checked as soon as the level opens.
        if (!canSlide()) {
            checkDataSubmit();
        }
    }

    /**
     * Lets the seek bar show 2 s of context on each side of the segment, clamped at 0 and at the
     * clip duration. For example, with start 5000, end 9000 and a duration of 20000, startX is
     * 3000 and maxTime is 11000. The bar then spans 8000, with markers at 2000 and 6000 and the
     * progress at 2000.
     */
    private void initQuestionSeekBar() {
        if (sentenceSortUtils == null) {
            questionSeekBar.setVisibility(View.GONE);
            return;
        }
        questionSeekBar.setVisibility(View.VISIBLE);
        int endTime = sentenceSortUtils.get(pagePosition).getEndTime();
        int startTime = sentenceSortUtils.get(pagePosition).getStartTime();
        // An end time of -1 means the segment runs to the end of the clip.
        endTime = endTime == -1 ? mediaPlayer.getDuration() : endTime;
        int maxTime = endTime + 2000 < mediaPlayer.getDuration() ? endTime + 2000 : endTime;
        int startX = startTime > 2000 ? startTime - 2000 : 0;
        questionSeekBar.setMax(maxTime - startX);
        // When the segment starts within the first 2 s, startX is 0 and the start marker is the
        // segment start itself, not 2000.
        questionSeekBar.setStartProgressAndEndProgress(startX == 0 ? startTime : 2000L, endTime - startX, startX);
        questionSeekBar.setProgress(startTime - startX);
    }

    //获取知识点类型
    private String getLIdType() {
        // Group key plus a knowledge-point id. addType 5 always uses lIds[0]; other modes index by
        // sortModel, so lIds needs one entry per model in use.
        return addType == 5 ? pId + qId + lIds[0] : pId + qId + lIds[sortModel];
    }

    //获取记录位置
    private int getPosition() {
        int position;
        if (addType == 5) {
            position = sentenceOverallSortUtil.getPosition();
        } else if (sortModel == 0) {
            position = sentenceOverallSortUtil.getPosition();
        } else if (sortModel == 1) {
            position = sentenceOverallSortUtil.getPosition2();
        } else {
            position = sentenceOverallSortUtil.getPosition3();
        }
        return position;
    }

    //设置记录位置
    private void setPosition(int position) {
        if (addType == 5) {
            sentenceOverallSortUtil.setPosition(position);
        } else {
            if (sortModel == 0) {
                sentenceOverallSortUtil.setPosition(position);
            } else if (sortModel == 1) {
                sentenceOverallSortUtil.setPosition2(position);
            } else {
                sentenceOverallSortUtil.setPosition3(position);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made in onCreateView, which runs even when the view returns
        // early.
        getActivity().unregisterReceiver(myReceiver);
        handler.removeMessages(1);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // In practice mode, the score is submitted and the snapshot saved whenever questions were
        // loaded.
        if (type == 0) {//做题数据回收到sd卡
            if (sentenceSortUtils != null && sentenceSortUtils.size() > 0) {
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
            saveData();
        }
        if (initiativeDialog != null && initiativeDialog.isShowing()) {
            initiativeDialog.dismiss();
        }
    }

    /**
     * Writes the whole snapshot (flags, positions, capacity) under the group, user, type and mode
     * keys. Only practice mode is persisted.
     */
    private void saveData() {
        if (type == 0 && sentenceOverallSortUtil != null) {
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, GsonUtils.objectToString(sentenceOverallSortUtil), addType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (type == 0) {//做题数据回收到sd卡
            saveData();
        }
    }

    @Override
    public void onClick(View v) {
        // Restarts the current segment from its start marker.
        if (v == play) {//再听一遍
            if (mediaPlayer.isPlaying()) {
                playPause();
            }
            startMusic(0);
        } else if (v == sure) {//确定
            if (isSubmit) {
                sendRedoBroadcast();
            } else {
                sendSureBroadcast();
            }
        } else if (v == set) {//切换难度等级
            if (addType == 5) {//智能模式
                L.t(getContext(), "智能模式无法切换难度等级");
                return;
            }
            if (isCheckpoint()) {//闯关模式
                L.t(getContext(), "闯关模式无法切换难度等级");
                return;
            }
            if (addType == 2) {//难度固定,无法切换
                return;
            }
            // Cycles the model 0→1→2→0. The choice is persisted, the icon is updated and other
            // listeners are notified. Then the page saved for the new model is restored: on the
            // same page only the states are recomputed; otherwise the states are rebuilt and
            // onPageSelected handles the rest.
            if (sortModel >= 2) {
                sortModel = 0;
                L.t(getContext(), "边听边选");
            } else {
                sortModel++;
                if (sortModel == 1) {
                    L.t(getContext(), "听后再选");
                } else {
                    L.t(getContext(), "听后再选,重听清零");
                }
            }

            Utils.setSortDifficultModel(getContext(), sortModel);
            initModel(pagePosition);
            SendBroadcastUtil.sendSentenceSortSetBroadcast(getContext());
            int pos = getPosition();
            if (pos == pagePosition) {
                initAnswer();
            } else {
                initPositions();
                viewPager.setCurrentItem(pos);
            }
        } else if (mart == v) {//评分
            if (type == 0) {
                if (sentenceSortUtils == null || sentenceSortUtils.size() <= 0) {
                    L.t(getContext(), "没有数据");
                    return;
                }
                if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                    playPause();
                }
                initScoreCardEntity();
                scoreCardDialog.show();
                // Smart mode has no single model, so only other modes pass one to the dialog.
                if (addType != 5) {
                    scoreCardDialog.setPosition(sortModel);
                }
            } else {
                L.t(getContext(), "错题模式无法评分");
            }
        } else if (v == explain || v == explainTv) {//讲解
            if (TextUtils.isEmpty(SP_KEY)) {//下一课
                SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 1);
            } else {//跳转
                StartIntentConfig.startToVideoExplainActivity(getContext(), SentenceDataHelperUtil.getExplain(pId, qId));
            }
        } else if (v == errorQuestion) {//错题
            if (TextUtils.isEmpty(SP_KEY)) {//上一课
                SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 0);
            } else {//跳转
                if (type == 1) {
                    L.t(getContext(), "您已经处于错题模式了");
                    return;
                }
                if (isCheckpoint()) {
                    L.t(getContext(), "闯关模式无法进入错题");
                    return;
                }
                if (addType == 5) {
                    L.t(getContext(), "智能模式无法进入错题");
                    return;
                }
                // Errors are detected by loading the type-1 snapshot for this group. The button is
                // blocked if that snapshot is absent or has no questions.
                SentenceOverallSortUtil errorSentenceOverallSortUtil = GsonUtils.stringToBean(
                        SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, 1, sType, addType), SentenceOverallSortUtil.class);
                if (errorSentenceOverallSortUtil == null
                        || errorSentenceOverallSortUtil.getSentenceSortUtils() == null
                        || errorSentenceOverallSortUtil.getSentenceSortUtils().size() <= 0) {
                    L.t(getContext(), "还没有错题");
                    return;
                }
                SendBroadcastUtil.sendToErrorQuestionBroadcast(getContext(), pId, qId, Utils.getQuestionName(pId + qId, nId));
            }
        }
    }


    /**
     * 发送播放了广播
     */
    private void sendPlayBroadcast() {
        // The intent is built first, but nothing is sent once the fragment is detached and has no
        // context. The same holds for the three senders below.
        Intent intent = new Intent();
        intent.setAction(PLAY);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("pagePosition", pagePosition);
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intent);
    }

    /**
     * 发送停止了广播
     */
    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(STOP);
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(REDO);
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intent);
    }

    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(SURE);
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intent);
    }

    /**
     * 播放语音
     */
    private void startMusic(int delayTime) {
        if (sentenceSortUtils == null) {
            return;
        }
        playPause();
        if (SyntheticAudio.createSynthesizer(getContext()).isPlaying()) {//语音状态
            SyntheticAudio.createSynthesizer(getContext()).stopSpeaking();
        }
        playNum++;
        mediaPlayer.start();
        // Seek target is the seek bar's start offset plus its start marker, which matches the end
        // test in the handler.
        mediaPlayer.seekTo((int) (questionSeekBar.getMoveStartProgress() + questionSeekBar.getStartTime()));//定位到开始时间
        handler.sendEmptyMessage(1);
        final long duration = (questionSeekBar.getMoveEndProgress() - questionSeekBar.getMoveStartProgress());//根据开始结束时间算出播放的持续时间
        final long progress = questionSeekBar.getMoveStartProgress();//设置初始进度
        questionSeekBar.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, with a start progress of 2000 and an end progress of 6000, the
                // duration is 4000. A tick with 3000 ms left sets the progress to 2000 + 4000 -
                // 3000 = 3000.
                int current = (int) (progress + duration - millisUntilFinished);
                questionSeekBar.setProgress(current);
            }

            @Override
            public void onFinish() {
                questionSeekBar.setProgress((int) questionSeekBar.getMoveStartProgress());
            }

        };
        countDownTimer.start();
        this.sendPlayBroadcast();
    }

    /**
     * STOP is sent only if the player was actually running, but the seek bar and timer are reset
     * in either case.
     */
    private void playPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            this.sendStopBroadcast();
        }
        if (countDownTimer != null) {
            questionSeekBar.setProgress((int) questionSeekBar.getMoveStartProgress());
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        // One filter covers every action handled in myReceiver. An action added there must also be
        // added here.
        IntentFilter myIntentFilter = new IntentFilter();
        //播放
        myIntentFilter.addAction("com.yctlw.ycwy.fragments.SentenceNewSortChildFragment.PLAY_MUSIC");
        //答题状态
        myIntentFilter.addAction("com.yctlw.ycwy.fragments.SentenceNewSortChildFragment.REMOVE_CHECK_ANSWER");
        //分享
        myIntentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        //卷子状态
        myIntentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE");
        //清除
        myIntentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR");
        //闯关模式下错题重做
        myIntentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        //全部完成
        myIntentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION");
        //滑动控制
        myIntentFilter.addAction("com.yctlw.ycwy.fragments.SentenceNewSortChildFragment.MOVE_CALL_BACK");
        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the receiver is registered as not exported, so broadcasts from
            // other apps are not delivered to it.
            getActivity().registerReceiver(myReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, myIntentFilter);
        }
    }

    /**
     * In addType 5, moving to a page can change the model, so answers are re-read, though only
     * once the list adapter exists. The set button icon always reflects the model.
     */
    private void initModel(int position) {
        sortModel = getSortModel(position);
        if (addType == 5 && positionBaseAdapter != null) {
            initAnswer();
        }
        if (sortModel == 0) {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sort_set_1));
        } else if (sortModel == 1) {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sort_set_2));
        } else {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sort_set_3));
        }
    }

    /**
     * In addType 5, a question harder than the user capacity gets model 0, one above half the
     * capacity gets 1, and the rest get 2. With a capacity of 222, diffs of 300, 150 and 100 give
     * 0, 1 and 2. Otherwise the stored preference is used, forced to 2 for addType 2, and
     * overridden in checkpoint mode by clearanceNum: level 1 gives 0, level 2 gives 1, anything
     * else gives 2.
     */
    private int getSortModel(int position) {
        int sortModel;
        if (addType == 5) {//智能模式
            double diff = sentenceSortUtils.get(position).getDiff();
            if (diff > sentenceOverallSortUtil.getUserCapacity()) {//提高
                sortModel = 0;
            } else if (diff > sentenceOverallSortUtil.getUserCapacity() / 2.0) {//持平
                sortModel = 1;
            } else {//降低
                sortModel = 2;
            }
        } else {
            sortModel = Utils.getSortDifficultModel(getContext());
            sortModel = addType == 2 ? 2 : sortModel;
            if (isCheckpoint()) {//闯关模式
                if (clearanceNum == 1) {
                    sortModel = 0;
                } else if (clearanceNum == 2) {
                    sortModel = 1;
                } else {
                    sortModel = 2;
                }
            }
        }
        return sortModel;
    }

    /**
     * Group-exam mode shows exam membership. In addType 5, each question's flags depend on its own
     * diff rather than on sortModel, so positions are built once. Other modes rebuild them,
     * because the flag pair changes with sortModel.
     */
    private void initAnswer() {
        initSureBg();
        MusicApplication application = MusicApplication.the();
        if (application == null) {
            return;
        }
        isGroupExam = application.getIsGroupExam();
        if (isGroupExam) {
            initPositions2();
        } else {
            if (addType == 5) {//避免重新计算
                if (positions == null) {
                    initPositions();
                }
            } else {
                initPositions();
            }
        }
    }

    /**
     * Also refreshes isSubmit, which decides whether the confirm button sends REDO or SURE.
     */
    private void initSureBg() {
        isSubmit = initSubmitAndRight(sentenceSortUtils.get(pagePosition))[0];
        if (isSubmit) {
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_redo));
        } else {
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sure));
        }

    }

    private void initPositions() {
        positions = new ArrayList<>();
        for (SentenceSortUtil sentenceSortUtil : sentenceSortUtils) {
            boolean isSubmit;
            boolean isRight;
            boolean[] submitRights = initSubmitAndRight(sentenceSortUtil);
            isSubmit = submitRights[0];
            isRight = submitRights[1];
            if (isSubmit) {
                if (isRight) {
                    positions.add(0);
                } else {
                    positions.add(1);
                }
            } else {
                positions.add(-1);
            }
        }
        positionBaseAdapter.setPositions(positions);
    }

    /**
     * Returns {submitted, right} for one question. The model is chosen with the same diff
     * thresholds as getSortModel in addType 5, or taken from the current sortModel otherwise. A
     * model outside 0 to 2 yields two false values.
     */
    private boolean[] initSubmitAndRight(SentenceSortUtil sentenceSortUtil) {
        boolean[] submitAndRight = new boolean[2];
        boolean isSubmit;
        boolean isRight;
        int model;
        if (addType == 5) {//智能模式
            double diff = sentenceSortUtil.getDiff();
            if (diff > sentenceOverallSortUtil.getUserCapacity()) {//提高
                model = 0;
            } else if (diff > sentenceOverallSortUtil.getUserCapacity() / 2.0) {//持平
                model = 1;
            } else {//降低
                model = 2;
            }
        } else {
            model = sortModel;
        }
        if (model == 0) {
            isSubmit = sentenceSortUtil.getIsSubmit();
            isRight = sentenceSortUtil.isRight1();
        } else if (model == 1) {
            isSubmit = sentenceSortUtil.isSubmit2();
            isRight = sentenceSortUtil.isRight2();
        } else if (model == 2) {
            isSubmit = sentenceSortUtil.isSubmit3();
            isRight = sentenceSortUtil.isRight3();
        } else {
            isSubmit = false;
            isRight = false;
        }
        submitAndRight[0] = isSubmit;
        submitAndRight[1] = isRight;
        return submitAndRight;
    }

    private void initPositions2() {
        positions = new ArrayList<>();
        boolean isExam;
        // Fetched once, then searched linearly for each question by tId.
        List<GroupExamBean> groupExamBeans = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId);
        for (SentenceSortUtil sentenceSortUtil : sentenceSortUtils) {
            isExam = false;
            for (GroupExamBean exam : groupExamBeans) {
                if (exam.getTId().equals(sentenceSortUtil.gettId())) {
                    isExam = true;
                    break;
                }
            }
            if (isExam) {
                positions.add(1);
            } else {
                positions.add(0);
            }
        }
        positionBaseAdapter.setGroupExam(isGroupExam);
        positionBaseAdapter.setPositions(positions);
    }

    private void initScoreCardEntity() {
        List<ScoreCardEntity> scoreCardEntities = ScoreValueUtil.getInstance(getContext())
                .getScoreCardEntity(pId, qId, mId, sentenceSortUtils, nId);
        initScoreCardDialog(scoreCardEntities);
    }

    /**
     * The previous dialog is dismissed and replaced, so each show or submit uses freshly computed
     * entities.
     */
    private void initScoreCardDialog(List<ScoreCardEntity> shareEntities) {
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(pId + qId, nId), shareEntities, addType, sType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the last-page swipe, so returning from the score screen can open it again.
        this.canJumpPage = true;
    }

    //发送刷新最后一个卷子
    private void sendGroupExamChangeBroadcast() {
        if (!isGroupExam) {
            return;
        }
        // Reports whether the current page's question is in the exam. Only group-exam mode sends
        // this.
        GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId, sentenceSortUtils.get(pagePosition).gettId());
        if (groupExamBean == null) {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, false);
        } else {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, true);
        }
    }

    /**
     * Index of the wrong question where a redo pass begins. It is updated by getNextErrorPosition
     * and reset to -1 when a redo pass ends.
     */
    private int errorStartPosition = -1;//错误的开始位置
    /**
     * Last wrong question seen while not in redo mode. When the current page reaches it, the redo
     * pass is finished.
     */
    private int errorEndPosition = -1;//错误最后位置
    /**
     * True until the first failing result has been reported. After that, a failing result sends
     * the user straight into redoing the next wrong question.
     */
    private boolean isErrorTip = true;//是否首次提示
    private int errorCountNum = 3;//循环错题次数

    /**
     * Checkpoint rules apply only to addType 3 or 4 in practice mode.
     */
    private boolean isCheckpoint() {
        return (addType == 3 || addType == 4) && type == 0;
    }

    /**
     * 判断是否结束提交
     */
    private void checkDataSubmit() {
        int errorPosition = -1;//错误位置
        boolean isSubmit;//是否提交了
        boolean isRight;//是否正确
        int submitCount = 0;//答对的个数
        int i;
        for (i = 0; i < sentenceSortUtils.size(); i++) {
            boolean[] submitRights = initSubmitAndRight(sentenceSortUtils.get(i));
            isSubmit = submitRights[0];
            isRight = submitRights[1];
            if (!isSubmit) {//判断最后一次,是否提交过
                // In addType 3, a question the server already has as submitted counts as right and
                // does not stop the scan.
                if (addType == 3) {
                    if (isSubmitQuestion(i)) {
                        submitCount++;
                        continue;
                    }
                }
                break;
            } else {
                //一旦找到错误下标,以后就的错误就不针对
                if (!isRight) {//判断错误的位置
                    if (errorStartPosition == -1) {
                        errorStartPosition = i;
                    }
                    if (errorPosition == -1) {
                        errorPosition = i;
                    }
                    if (!isInitiative) {//非弹窗模式,记录最后的错误
                        errorEndPosition = i;
                    }
                } else {
                    submitCount++;//答对的
                }
            }
        }
        if (isInitiative) {//弹窗模式
            // The redo pass ends at the last recorded wrong question, when there are none, or on
            // the last page. The flags reset and the check reruns in normal mode.
            if (errorEndPosition == pagePosition || errorEndPosition == -1 || pagePosition == sentenceSortUtils.size() - 1) {//自动判断结束
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            } else {
                viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                redoQuestion(errorStartPosition);
            }
        } else {
            // i only reaches the list size when no unanswered question stopped the scan.
            if (i == sentenceSortUtils.size()) {//判断是否全部提交完成全部提交完成(闯关模式)
                // The ratio is passNum × 20 percent: 60 by default and 80 for addType 3. For
                // example, 7 right out of 10 gives 70, which fails in addType 3 and passes in
                // addType 4.
                int passNum = 3;//通过比例,乘20为百分比
                errorCountNum = 3;
                if (errorPosition == -1) {//没有错题
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                } else {//弹窗提示
                    errorStartPosition = errorPosition;
                    SendBroadcastUtil.sendOpenCheckpointNextBroadcast(getContext());
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                }
                if (addType == 3) {
                    passNum = 4;
                }

                // Integer division truncates, so 2 of 3 right gives 66. A count of 0 always fails.
                if (submitCount == 0 || (submitCount * 100) / sentenceSortUtils.size() < passNum * 20) {//通过率不足
                    // The first failure sends code 4 and clears isErrorTip. Later failures move to
                    // the next wrong question and post REDO, unless the user is on the last wrong
                    // question or the last page.
                    if (!isErrorTip && pagePosition != errorEndPosition && pagePosition != sentenceSortUtils.size() - 1) {
                        viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                        viewPager.post(() -> sendRedoBroadcast());
                    } else {
                        errorStartPosition = errorPosition;
                        isErrorTip = false;//弹窗题关闭
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
                    }
                } else {
                    if (errorPosition == -1) {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                    } else {
                        errorStartPosition = errorPosition;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                    }
                }
            } else {
                // Moves to the first unanswered question so the user continues from there.
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * Built once and reused, with only its type updated per show. Confirm sends checkpoint code 1.
     * Cancel enters redo mode at the selected question. Rank opens the ranking for this knowledge
     * point.
     */
    private void initInitiativeDialog(int type) {
        if (initiativeDialog == null) {
            initiativeDialog = new MessageDialog(getActivity(), "恭喜过关,但还有错题", "提示", "修改", "下关");
            initiativeDialog.setTouchOutside(false);
            initiativeDialog.setShowRank(true);
            initiativeDialog.setCanDismiss(false);
            initiativeDialog.setOnRankClickListener(new MessageDialog.OnRankClickListener() {
                @Override
                public void onSureClick() {
                    initiativeDialog.dismiss();
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 1);
                }

                @Override
                public void onCancelClick(int selectPosition) {
                    initiativeDialog.dismiss();
                    isInitiative = true;
                    // On the current page no page-change event would fire, so the clip is
                    // restarted directly.
                    if (selectPosition == pagePosition) {
                        startMusic(0);
                    } else {
                        viewPager.setCurrentItem(selectPosition);
                    }
                    redoQuestion(selectPosition);
                }

                @Override
                public void onRankClick() {
                    SendBroadcastUtil.sendCheckpointToRankBroadcast(getContext(), getLIdType());
                }
            });
        }
        initiativeDialog.setType(type);
        initiativeDialog.show();
    }

    //获取下一个错题位置
    private int getNextErrorPosition(int errorStartPosition) {
        for (int i = errorStartPosition + 1; i < sentenceSortUtils.size(); i++) {
            boolean isSubmit;//是否提交了
            boolean isRight;//是否正确
            boolean[] submitRights = initSubmitAndRight(sentenceSortUtils.get(i));
            isSubmit = submitRights[0];
            isRight = submitRights[1];
            if (isSubmit && !isRight) {
                this.errorStartPosition = i;
                return i;
            }
        }
        return errorStartPosition;
    }

    /**
     * For example, with checkpointNum 3, parent positions 0 and 1 may slide freely but 2 may not.
     * Outside checkpoint mode sliding is always allowed.
     */
    private boolean canSlide() {
        return parentPosition < checkpointNum - 1 || (!isCheckpoint());
    }

    private void redoQuestion(int position) {
        // Posting delays REDO until after a pending page change, so it carries the new
        // pagePosition.
        viewPager.post(() -> sendRedoBroadcast());
    }


    /**
     * Asks ScoreValueUtil whether the server records list has this question as submitted. The key
     * is built from mId, getLIdType and the question's tId, and the score comes from the answer
     * count and the question's model.
     */
    private boolean isSubmitQuestion(int position) {
        int[] params = {sentenceSortUtils.get(position).getAnswers().size(), getSortModel(position)};
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(userSubmitList, mId + getLIdType() + sentenceSortUtils.get(position).gettId(), ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, params), addType);
    }

}
