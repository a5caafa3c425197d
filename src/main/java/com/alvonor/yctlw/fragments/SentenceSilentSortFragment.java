/*
 * Runs one group of sentence-sort questions as a ViewPager with one child page per question, and a
 * side ListView that shows a mark for each question. In normal mode (type 0) it first fetches the
 * user's server submissions. It then loads the question set from SharedPreferences, or downloads
 * and parses a subtitle file to build the set. Child pages and the hosting activity talk to it
 * only through broadcasts: it sends SURE and REDO, and its receiver handles answer results, drag
 * callbacks, marking, share, clear and redo. The shared state (sortUtils, positions, pagePosition
 * and the error cursors) drives paging rules, checkpoint pass or fail, and the walk through wrong
 * answers.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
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
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceSortUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceSortUtils;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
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

public class SentenceSilentSortFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Broadcast when the sure button is pressed on an unsubmitted page, carrying pId, qId, type
     * and pagePosition so the matching child page can react.
     */
    public static final String SURE = "com.yctlw.ycwy.fragment.SentenceSilentSortFragment.SURE";
    /**
     * Broadcast when the redo button is pressed on a submitted page, or posted during an error
     * walk, with the same extras as SURE.
     */
    public static final String REDO = "com.yctlw.ycwy.fragment.SentenceSilentSortFragment.REDO";

    private ListView listView;
    private TextView errorTv;
    private TextView sureTv;
    private TextView redoTv;
    private String musicTitle;
    private String mId;
    private int type;
    private String uId;
    private String pId;
    private String qId;
    private String[] lIds;
    private int sType;
    private int addType;
    private int model;
    private List<SpotReadSentenceSortUtil> sortUtils;
    /**
     * One mark per question, in page order. In normal mode -1 is unsubmitted, 0 is right and 1 is
     * wrong; in group-exam mode 1 is marked and 0 is unmarked.
     */
    private List<Integer> positions;
    private DragFloatActionButton markBt;
    private QuestionGroupsPositionBaseAdapter positionBaseAdapter;
    /**
     * Submit state of the current page only, refreshed by initSureBg; it decides whether sure or
     * redo has any effect.
     */
    private boolean isSubmit;
    /**
     * Handles every action added in registerMyReceiver; most branches act only when the pId and
     * qId extras match this instance.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Answer result from a child page, encoded like initPositions: submitted and right
            // gives 0, submitted and wrong gives 1, not submitted gives -1.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceSilentSortChildFragment.REMOVE_CHECK_ANSWER")) {
                int serverType = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // Also requiring the same type and the current page means results from pages other
                // than the shown one are ignored.
                if (pId.equals(SentenceSilentSortFragment.this.pId) && SentenceSilentSortFragment.this.qId.equals(qId) && SentenceSilentSortFragment.this.type == serverType && position == pagePosition) {
                    boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                    boolean isRight = intent.getBooleanExtra("isRight", false);
                    int anInt;
                    if (isSubmit) {
                        if (isRight) {
                            anInt = 0;
                        } else {
                            anInt = 1;
                        }
                    } else {
                        anInt = -1;
                    }
                    positions.set(position, anInt);
                    positionBaseAdapter.setPositions(positions);
                    // Refreshes the current page's submit flag, persists the set, then tells
                    // listeners the group score changed.
                    initSureBg();
                    saveData();
                    SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), SentenceSilentSortFragment.this.pId + SentenceSilentSortFragment.this.qId, SentenceSilentSortFragment.this.type);
                    // Normal mode: a right answer runs checkDataSubmit at once, while a wrong
                    // answer shows a dialog and runs checkDataSubmit only after the user confirms.
                    // Error mode (type 1): a right answer advances a page and a wrong answer shows
                    // a toast.
                    if (SentenceSilentSortFragment.this.type == 0) {
                        if (isSubmit) {
                            if (isRight) {
                                checkDataSubmit();
                            } else {
                                // The dialog and its listener are built once and reused by later
                                // wrong answers, since the listener captures nothing from this
                                // call.
                                if (tipErrorDialog == null) {
                                    tipErrorDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.BOTTOM);
                                    tipErrorDialog.setTouchOutside(false);
                                    tipErrorDialog.setCancelVisibility(View.GONE);
                                    tipErrorDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                        @Override
                                        public void onSureClick() {
                                            checkDataSubmit();
                                        }

                                        @Override
                                        public void onCancelClick(int position) {

                                        }
                                    });
                                }
                                tipErrorDialog.show();
                                tipErrorDialog.initData("排序错误");
                                tipErrorDialog.setObject(isRight);
                            }
                        }
                    } else {
                        if (isSubmit) {
                            if (isRight) {
                                // With 5 questions, page 4 is the last, so a right answer there
                                // stays put.
                                if (pagePosition != (sortUtils.size() - 1))
                                    viewPager.setCurrentItem(pagePosition + 1);
                            } else {
                                String stringColorUrl;
                                // On the last page there is no next question, so the toast drops
                                // the hint to swipe on.
                                if (pagePosition == (sortUtils.size() - 1)) {
                                    stringColorUrl = "已经是最后一题了";
                                } else {
                                    stringColorUrl = "选择错误,重做或" + Utils.colorHtml5("21B0FE", "向左滑屏") + "下题";
                                }
                                L.t(getContext(), Utils.getOriSpanned(stringColorUrl), Gravity.CENTER);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // The score shared is taken from a freshly built score card; the local String type
                // here hides the int field of the same name.
                if (SentenceSilentSortFragment.this.pId.equals(pId) && SentenceSilentSortFragment.this.qId.equals(qId)) {
                    MusicApplication application = MusicApplication.the();
                    if (application == null)
                        return;

                    String vipcoursename = application.getUserInfo().getVipcoursename();
                    String name = intent.getStringExtra("typeName");
                    String type = intent.getStringExtra("type");

                    initScoreCardEntity();
                    StartIntentConfig.startToShareActivity(getContext(), vipcoursename, musicTitle, name, String.valueOf(scoreCardDialog.getScore()), mId, type, uId);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR")) {
                // Not filtered by pId or qId: every instance with loaded questions rebuilds its marks from the database.
                if (sortUtils != null && positionBaseAdapter != null)
                    initPositions2();
                // Sent with code 1 and false whether or not marks were rebuilt.
                SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, false);
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                boolean isAdd = false;
                // Toggles the current question's mark in the database: no record adds one and
                // marks 1, an existing record is deleted and marks 0. This needs sortUtils loaded
                // and lIds holding at least one entry.
                if (pId.equals(SentenceSilentSortFragment.this.pId) && SentenceSilentSortFragment.this.qId.equals(qId)) {
                    GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, SentenceSilentSortFragment.this.pId, SentenceSilentSortFragment.this.qId, sortUtils.get(pagePosition).gettId());
                    if (groupExamBean == null) {
                        groupExamBean = new GroupExamBean();
                        groupExamBean.setLId(lIds[0]);
                        groupExamBean.setMId(mId);
                        groupExamBean.setPId(SentenceSilentSortFragment.this.pId);
                        groupExamBean.setQId(SentenceSilentSortFragment.this.qId);
                        groupExamBean.setTId(sortUtils.get(pagePosition).gettId());
                        groupExamBean.setTPosition(pagePosition);
                        GroupExamDBHelper.getInstance(getContext()).addGroupExamBean(groupExamBean);

                        positions.set(pagePosition, 1);
                        isAdd = true;
                    } else {
                        GroupExamDBHelper.getInstance(getContext()).deleteByGroupExam(groupExamBean);
                        positions.set(pagePosition, 0);
                    }
                    // Code 1 reports the toggle; isAdd tells whether the question is now marked.
                    SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, isAdd);
                    positionBaseAdapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceSilentSortFragment.this.pId) && SentenceSilentSortFragment.this.qId.equals(qId)) {
                    // isInitiative makes the next checkDataSubmit walk the wrong answers instead
                    // of judging pass or fail.
                    isInitiative = true;
                    // If the first wrong page is already shown, no page change fires
                    // onPageSelected, so the slide rule is reapplied here.
                    if (errorStartPosition != pagePosition)
                        viewPager.setCurrentItem(errorStartPosition);
                    else
                        Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sortUtils.get(pagePosition))[0], isInitiative);
                    redoQuestion(errorStartPosition);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceSilentSortChildFragment.MOVE_CALL_BACK")) {
                int serverType = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceSilentSortFragment.this.pId) && SentenceSilentSortFragment.this.qId.equals(qId) && SentenceSilentSortFragment.this.type == serverType && position == pagePosition) {
                    // mType 0 locks paging while the child is dragging items; mType 1 restores the
                    // normal slide rule for the current page.
                    int mType = intent.getIntExtra("mType", -1);
                    if (mType == 0) {
                        if (viewPager.isSlide())
                            viewPager.setSlide(false);
                    } else if (mType == 1) {
                        Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sortUtils.get(pagePosition))[0], isInitiative);
                    }
                }
            }
        }
    };
    private ViewPagerSlide viewPager;
    /**
     * Index of the shown question; most helpers read it, so onPageSelected updates it first.
     */
    private int pagePosition;
    private SpotReadSentenceSortUtils sortUtil;
    /**
     * isLastPage and isDragPage together let onPageScrolled detect a drag past the final page.
     */
    private boolean isLastPage;
    private boolean isDragPage;
    private ScoreCardDialog scoreCardDialog;
    private LoadingDialog dialog;
    private int parentPosition;
    private String SP_KEY;
    private String KEY;
    /**
     * Checkpoint progress read from preferences; canSlide compares parentPosition against it.
     */
    private int checkpointNum;
    private List<UserSubmitGson.ListBean> userSubmitList;
    /**
     * Cleared after opening the score activity so repeated scroll callbacks open it only once;
     * onResume sets it again.
     */
    private boolean canJumpPage = true;
    private int startType;
    /**
     * True while the user is walking through wrong answers after a redo request, which changes
     * checkDataSubmit's behaviour.
     */
    private boolean isInitiative;
    private MessageDialog initiativeDialog;
    private String nId = "0";
    /**
     * True until the first checkpoint failure tip has been sent; later failures first walk through
     * the wrong answers.
     */
    private boolean isErrorTip = true;
    /**
     * Indexes of the last and first wrong answers found by checkDataSubmit; -1 means none
     * recorded.
     */
    private int errorEndPosition = -1;
    private int errorStartPosition = -1;
    private boolean isGroupExam;
    private int errorCountNum = 3;
    private ArrayList<String> tempLrcBean;
    private String tempUrl;
    private MessageDialog tipErrorDialog;

    /**
     * Copies every configuration value into fields. An nId of "0" selects the smaller size in
     * isSubmitQuestion, and an empty nId leaves the view blank.
     */
    public static SentenceSilentSortFragment newInstance(int parentPosition, String SP_KEY, String KEY, String musicTitle, String mId, int type, String uId, String pId, String qId, String[] lIds, int sType, int model, int addType, String tempUrl, int startType, String nId) {
        SentenceSilentSortFragment fragment = new SentenceSilentSortFragment();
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
        View inflate = inflater.inflate(R.layout.fragment_sentence_silent_sort, container, false);
        // Registered before the empty-nId return, so the unregister in onDestroyView always has a
        // matching registration.
        registerMyReceiver();
        if (TextUtils.isEmpty(nId))
            return inflate;
        initView(inflate);
        initLoadingDialog();

        // Progress key joins KEY, mId, uId and addType, so each course and mode keeps its own
        // checkpoint count.
        if (isCheckpoint())
            checkpointNum = SharedPreferencesUtil.getInt(getContext(), SP_KEY, KEY + "_" + mId + "_" + uId + "_" + addType);
        getUserSubmitQuestion();
        viewPager.setSlide(!canSlide());

        return inflate;
    }

    /**
     * Only normal mode loads submissions. Error mode goes straight to initData with userSubmitList
     * still null. Response ret "0" stores the list, "2000" asks for a new login, and any other
     * value shows an error.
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
                    Gson gson = new Gson();
                    RequestResult<UserSubmitGson> fromJson = gson.fromJson(response, new TypeToken<RequestResult<UserSubmitGson>>() {
                    }.getType());
                    dialog.dismiss();
                    if ("0".equals(fromJson.ret)) {
                        userSubmitList = fromJson.data.getList();
                        initData();
                    } else if ("2000".equals(fromJson.ret)) {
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

    private void initView(View contentView) {
        errorTv = contentView.findViewById(R.id.sentence_silent_error);
        sureTv = contentView.findViewById(R.id.sentence_silent_sure);
        redoTv = contentView.findViewById(R.id.sentence_silent_redo);
        listView = contentView.findViewById(R.id.sentence_silent_list);
        markBt = contentView.findViewById(R.id.sentence_silent_mark);
        viewPager = contentView.findViewById(R.id.sentence_silent_view_pager);

        // The tapped index jumps the pager. For addType 3 the jump is allowed if the target is
        // submitted, or the page before it is submitted, or the server counts the target as
        // submitted. For example, if page 1 is submitted, tapping an unsubmitted page 2 is
        // allowed.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position != pagePosition) {
                if (addType == 3) {
                    if (initSubmitAndRight(sortUtils.get(position))[0] || (!initSubmitAndRight(sortUtils.get(position))[0] && position != 0 && initSubmitAndRight(sortUtils.get(position - 1))[0] || isSubmitQuestion(position))) {
                        viewPager.setCurrentItem(position);
                    }
                } else viewPager.setCurrentItem(position);
            }
        });
        errorTv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
        redoTv.setOnClickListener(this);
        markBt.setOnClickListener(this);
        // With no SP_KEY, errorTv acts as the previous-class button and a next-class bar appears;
        // onClick checks SP_KEY the same way to pick the action.
        if (TextUtils.isEmpty(SP_KEY)) {
            contentView.findViewById(R.id.next_class_bg).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.next_class_tv).setOnClickListener(this);
            errorTv.setText(getText(R.string.last_class));
        } else {
            errorTv.setText(getText(R.string.error_question1));
            contentView.findViewById(R.id.next_class_bg).setVisibility(View.GONE);
        }
    }

    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(getActivity()).setMessage("初始化数据中...").setCancelable(false).setCancelOutside(false).create();
        dialog.show();
    }

    private void initData() {
        // The cache key includes type, so error mode reads its own stored set of wrong questions.
        String content = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType);
        sortUtil = GsonUtils.stringToBean(content, SpotReadSentenceSortUtils.class);
        if (sortUtil == null) {
            downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
        } else {
            initFragment();
        }
    }

    /**
     * Downloads the subtitle file into dir/filename, encodes it in place, and reads it back from
     * the same path built from musicTitle and mId. Questions are built from the subtitle lines
     * plus the stored course words.
     */
    public void downLrcFile(String dir, String filename, String url) {
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dir, filename) {
            @Override
            public void onResponse(File file, int id) {
                LrcParser.encodeLrc(dir + filename);
                String lrcPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc";
                tempLrcBean = LrcParser.getUserEditLrc(lrcPath, file.exists());
                List<CourseWordUtil> courseWordUtils = SharedPreferencesUtil.getCourseWordUtils(getContext(), uId, mId, addType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                List<SpotReadSentenceSortUtil> spotReadSentenceSortUtilList = QuestionGroupsDataHelper.getSpotReadSentenceSortUtilList(tempLrcBean, mId, courseWordUtils, startType, nId);
                if (spotReadSentenceSortUtilList != null && spotReadSentenceSortUtilList.size() > 0) {
                    // addType 2 keeps at most ten questions: a list of 14 is cut to the first 10.
                    if (addType == 2 && spotReadSentenceSortUtilList.size() > 10)
                        spotReadSentenceSortUtilList = spotReadSentenceSortUtilList.subList(0, 10);
                    sortUtil = new SpotReadSentenceSortUtils();
                    // The new set is not saved here; saveData stores it later in normal mode.
                    sortUtil.setSpotReadSentenceSortUtils(spotReadSentenceSortUtilList);
                    initFragment();
                } else {
                    // Empty or null results end loading with a toast, leaving the pager without an
                    // adapter.
                    dialog.dismiss();
                    L.t(getContext(), "没有符合题型的题");
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                L.t(getContext(), "下载字幕文件失败,请检查网络是否连接");
            }
        });
    }

    private void initFragment() {
        sortUtils = sortUtil.getSpotReadSentenceSortUtils();
        // One child fragment per question, built from its question object and the shared
        // submission list.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SentenceSilentSortChildFragment.getInstance(position, sortUtils.get(position), musicTitle, mId, type, pId, qId, lIds, sType, addType, uId, nId, userSubmitList);
            }

            @Override
            public int getCount() {
                return sortUtils.size();
            }

            // Left empty, so this adapter restores nothing from a saved pager state.
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffsetPixels 0 while dragging on the last page means the user is pulling
                // past the end. A locked checkpoint is judged by checkDataSubmit; otherwise the
                // score is submitted and the single-score screen opens once.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                    if (isCheckpoint() && !canSlide()) {
                        checkDataSubmit();
                    } else {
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
                // A page may be swiped away from once it is submitted locally or counted as
                // submitted by the server.
                Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sortUtils.get(pagePosition))[0] || isSubmitQuestion(pagePosition), isInitiative);
                sortUtil.setSelectPager(position);
                positionBaseAdapter.setSelectPosition(position);
                // Keeps the selected item about third from the top: page 5 scrolls the list to
                // item 3, pages 0 to 2 scroll to item 0.
                if (position > 2)
                    listView.setSelection(position - 2);
                else
                    listView.setSelection(0);
                initSureBg();
                isLastPage = position == (sortUtils.size() - 1);
                sendGroupExamChangeBroadcast();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        // Restores the page last shown, which saveData persisted through sortUtil.
        pagePosition = sortUtil.getSelectPager();
        // The adapter gets positions before initAnswer builds the list; initAnswer then hands it
        // the built list through setPositions.
        positionBaseAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), positions, pagePosition);
        listView.setAdapter(positionBaseAdapter);
        initAnswer();
        // Changing page fires onPageSelected, which applies the slide rule and broadcast. When no
        // change happens, the same work is done here directly.
        if (pagePosition != 0 && viewPager.getCurrentItem() != pagePosition)
            viewPager.setCurrentItem(pagePosition);
        else {
            isLastPage = pagePosition == (sortUtils.size() - 1);
            Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sortUtils.get(pagePosition))[0] || isSubmitQuestion(pagePosition), isInitiative);
            sendGroupExamChangeBroadcast();
        }

        // A checkpoint level not yet passed is judged at once, which moves to the first
        // unsubmitted page if one exists.
        if (!canSlide())
            checkDataSubmit();
        dialog.dismiss();
    }

    /**
     * Key of pId, qId and the first lId, shared by checkpoint broadcasts, the score screen and
     * submission lookups.
     */
    private String getLIdType() {
        return pId + qId + lIds[0];
    }

    private void initAnswer() {
        initSureBg();
        MusicApplication application = MusicApplication.the();
        if (application == null)
            return;
        // Group-exam mode replaces answer marks with database marks for the whole list.
        this.isGroupExam = application.getIsGroupExam();

        if (isGroupExam) {
            initPositions2();
        } else
            initPositions();
    }

    private void initSureBg() {
        isSubmit = sortUtils.get(pagePosition).isSubmit();
    }

    /**
     * Example: right, wrong and unsubmitted questions give the marks [0, 1, -1].
     */
    private void initPositions() {
        positions = new ArrayList<>();
        for (SpotReadSentenceSortUtil sortUtil : sortUtils) {
            boolean isSubmit = sortUtil.isSubmit();
            boolean isRight = sortUtil.isRight();
            if (isSubmit) {
                if (isRight) positions.add(0);
                else positions.add(1);
            } else {//未提交
                positions.add(-1);
            }
        }
        positionBaseAdapter.setPositions(positions);
    }

    /**
     * Marks a question 1 when any stored group-exam record for this mId, pId and qId has the same
     * tId, otherwise 0.
     */
    private void initPositions2() {
        positions = new ArrayList<>();
        List<GroupExamBean> groupExamBeans = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId);
        for (SpotReadSentenceSortUtil sortUtil : sortUtils) {
            boolean isAdd = false;
            for (GroupExamBean groupExamBean : groupExamBeans) {
                if (groupExamBean.getTId().equals(sortUtil.gettId())) {
                    isAdd = true;
                    break;
                }
            }
            if (isAdd)
                positions.add(1);//标记题目
            else
                positions.add(0);
        }
        positionBaseAdapter.setGroupExam(isGroupExam);
        positionBaseAdapter.setPositions(positions);
    }

    private void initScoreCardEntity() {
        // Persists the current answers before the score entities are computed from sortUtils.
        saveData();
        List<ScoreCardEntity> values = ScoreValueUtil.getInstance(getContext()).getScoreCardEntity(pId, qId, mId, sortUtils, nId);
        initScoreCardDialog(values);
    }

    private void initScoreCardDialog(List<ScoreCardEntity> values) {
        // Any existing dialog is closed and dropped, so each call shows the current values; the
        // following null check then always holds.
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        if (scoreCardDialog == null) {
            scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(pId + "" + qId, nId), values, addType, sType);
        }
    }

    @Override
    public void onClick(View v) {
        // sure only acts on an unsubmitted page and redo only on a submitted one, both judged by
        // the cached isSubmit flag.
        if (v == sureTv) {
            if (!isSubmit)
                sendSureBroadcast();
        } else if (v == redoTv) {
            if (isSubmit)
                sendRedoBroadcast();
        } else if (markBt == v) {
            // Scoring is offered only in normal mode and only once questions are loaded.
            if (type == 0) {
                if (sortUtils != null && sortUtils.size() > 0) {
                    initScoreCardEntity();
                    scoreCardDialog.show();
                } else
                    L.t(getContext(), "没有数据");
            } else
                L.t(getContext(), "错题模式无法评分");
        } else if (v == errorTv) {
            if(TextUtils.isEmpty(SP_KEY))
                SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 0);
            else {
                if (type == 1) {
                    L.t(getContext(), "您已经处于错题模式了");
                    return;
                }
                if (isCheckpoint()) {
                    L.t(getContext(), "闯关模式无法进入错题");
                    return;
                }
                // Loads the stored error-mode set (type 1) just to check it holds at least one
                // question before switching.
                String content = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, 1, sType, addType);
                SpotReadSentenceSortUtils sortUtils = GsonUtils.stringToBean(content, SpotReadSentenceSortUtils.class);
                if (sortUtils != null && sortUtils.getSpotReadSentenceSortUtils() != null && sortUtils.getSpotReadSentenceSortUtils().size() > 0) {
                    SendBroadcastUtil.sendToErrorQuestionBroadcast(getContext(), pId, qId, Utils.getQuestionName(pId + "" + qId, nId));
                } else
                    L.t(getContext(), "还没有错题");
            }
        } else if(v.getId() == R.id.next_class_tv) {
            SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 1);
        }
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceSilentSortChildFragment.REMOVE_CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceSilentSortChildFragment.MOVE_CALL_BACK");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(REDO);
        // The intent is built first, but nothing is sent while the fragment is detached from a
        // context.
        if (getContext() == null)
            return;
        getContext().sendBroadcast(intent);
    }

    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(SURE);
        if (getContext() == null)
            return;
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the single jump to the score screen after returning from it.
        canJumpPage = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters first, then in normal mode submits the score and saves, so the final answers
        // are stored on teardown.
        getActivity().unregisterReceiver(myReceiver);
        if (type == 0) {
            if (sortUtils != null && sortUtils.size() > 0) {
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
        }
        saveData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveData();
    }

    private void saveData() {
        // Only normal mode persists; error-mode answers stay in memory. The saved set includes the
        // selected page.
        if (type == 0) {
            if (sortUtil != null) {
                String content = GsonUtils.objectToString(sortUtil);
                SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, content, addType);
            }
        }
    }

    private void sendGroupExamChangeBroadcast() {
        // Code 0 tells listeners whether the question now shown is marked in group-exam mode.
        if (!isGroupExam) return;
        GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId, sortUtils.get(pagePosition).gettId());
        if (groupExamBean == null)
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, false);
        else
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, true);
    }

    private boolean isCheckpoint() {
        // Checkpoint rules apply to addType 3 or 4, and only in normal mode.
        return (addType == 3 || addType == 4) && type == 0;
    }

    /**
     * Scans questions in order. An unsubmitted one stops the scan with allResultRight false,
     * unless addType is 3 and the server check passes, in which case it counts as correct. Wrong
     * ones set firstErrorPosition, set errorStartPosition if still -1, and, outside an error walk,
     * move errorEndPosition to the latest. When the scan stops early, i is the first unsubmitted
     * page.
     */
    private void checkDataSubmit() {
        boolean allResultRight = true;
        int correctCount = 0; // 正确答案总个数
        int firstErrorPosition = -1;
        int i = 0;
        for (; i < sortUtils.size(); i++) {
            boolean[] x = initSubmitAndRight(sortUtils.get(i));
            boolean isSubmit = x[0];
            boolean isRight = x[1];
            if (!isSubmit) {
                if (addType != 3 || !isSubmitQuestion(pagePosition)) {
                    allResultRight = false;
                    break;
                }
                correctCount++;
            } else {
                if (!isRight) {
                    if (errorStartPosition == -1)
                        errorStartPosition = i;
                    if (firstErrorPosition == -1)
                        firstErrorPosition = i;
                    if (!isInitiative)
                        errorEndPosition = i;
                } else
                    correctCount++;
            }
        }
        if (allResultRight)
            i = 0;
        // During an error walk, if wrong answers remain past the current page, move to the next
        // one and post a redo. Otherwise clear the walk state and judge once more; that second
        // call cannot recurse again.
        if (isInitiative) { // 主动触发查错
            if (errorEndPosition != pagePosition && errorEndPosition != -1 && pagePosition != sortUtils.size() - 1) {
                viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                redoQuestion(errorStartPosition);
            } else {
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            }
        } else {
            if (allResultRight) {
                errorCountNum = 3;
                int correct = 60; // 正确率
                if (addType == 3)
                    correct = 80;
                // Pass needs 60 percent, or 80 for addType 3: 7 right of 10 is 70, which passes at
                // 60 but fails at 80. correctCount 0 short-circuits before dividing, which also
                // covers an empty list.
                if (correctCount != 0 && (correctCount * 100) / sortUtils.size() >= correct) { // 闯关通过
                    // Code 0 means a clean pass. Code 2 means a pass with wrong answers left, and
                    // the walk starts at the first one.
                    if (firstErrorPosition == -1) // 全部正确才能真正闯关通过
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                    else {
                        errorStartPosition = firstErrorPosition;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                    }
                } else {
                    // After the first failure tip, later failures step to the next wrong page and
                    // redo it, until the last wrong page or the last page is reached.
                    if (!isErrorTip) {
                        if (pagePosition != errorEndPosition && pagePosition != sortUtils.size() - 1) {
                            viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                            viewPager.post(() -> sendRedoBroadcast());
                            return;
                        }
                    }
                    // Failure sends code 4 and records where the error walk should start.
                    errorStartPosition = firstErrorPosition;
                    isErrorTip = false;
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
                }
            } else {
                // Not every question is answered, so show the first unsubmitted one.
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * Built once. Sure sends code 1, cancel with a page index starts an error walk at that page,
     * and the rank action opens the ranking; setType updates the shown error type on each call.
     */
    private void initInitiativeDialog(int errorType) {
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
                public void onCancelClick(int position) {
                    initiativeDialog.dismiss();
                    isInitiative = true;
                    if (position != pagePosition)
                        viewPager.setCurrentItem(position);
                    redoQuestion(position);
                }

                @Override
                public void onRankClick() {
                    SendBroadcastUtil.sendCheckpointToRankBroadcast(getContext(), getLIdType());
                }

            });
        }
        initiativeDialog.setType(errorType);
        initiativeDialog.show();
    }

    /**
     * Returns the first submitted-wrong index after start and moves errorStartPosition there as
     * well: from start 2 with page 5 wrong, both become 5. Returns start if there is none.
     */
    private int getNextErrorPosition(int start) {
        for (int i = start + 1; i < sortUtils.size(); i++) {
            boolean isSubmit = sortUtils.get(i).isSubmit();
            boolean isRight = sortUtils.get(i).isRight();
            if (isSubmit && !isRight) {
                errorStartPosition = i;
                return i;
            }
        }
        return start;
    }

    private boolean canSlide() {
        // Outside checkpoint mode paging is free; inside it only levels below checkpointNum - 1
        // are free. With checkpointNum 3, parents 0 and 1 slide freely and 2 is locked.
        return parentPosition < checkpointNum - 1 || !isCheckpoint();
    }

    private void redoQuestion(int errorPosition) {
        // The argument is not used. Posting delays the redo broadcast until after the current call
        // and any page change already queued.
        viewPager.post(() -> sendRedoBroadcast());
    }

    /**
     * Index 0 is the submitted flag and index 1 is the right flag.
     */
    private boolean[] initSubmitAndRight(SpotReadSentenceSortUtil bean) {
        boolean isSubmit = bean.isSubmit();
        boolean isRight = bean.isRight();
        return new boolean[]{isSubmit, isRight};
    }

    private boolean isSubmitQuestion(int node) {
        // The size pair is the answer count and 7, or 12 when nId is not "0"; with the model score
        // and the key mId + getLIdType() + tId, it is passed to ScoreValueUtil with the user's
        // submission list, and callers treat true like a submitted question.
        int sSize = 7;
        if (!"0".equals(nId))
            sSize = 12;
        int[] size = {sortUtils.get(node).getAnswers().size(), sSize};
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(userSubmitList, mId + getLIdType() + sortUtils.get(node).gettId(), ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, size), addType);
    }
}
