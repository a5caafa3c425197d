/*
 * Hosts a ViewPager of per-sentence dictation pages that all share one MediaPlayer: it plays the
 * current sentence's clip and tracks which pages are submitted and right. Setup runs as an
 * asynchronous chain. onCreateView requests the per-question score, and that callback (success or
 * error) fetches the user's server submissions when type is 0. initData then loads cached progress
 * from SharedPreferences or downloads the questions, and initFragment builds the pager and the
 * status list. Child pages talk to this fragment only through broadcasts: it sends PLAY, STOP,
 * REDO and SURE intents tagged with pId, qId, type and pagePosition, and it listens for play
 * requests, answer results, share, group-exam and checkpoint-redo actions. In checkpoint mode,
 * checkDataSubmit scores every page against an 80 or 60 percent pass line and broadcasts the
 * outcome, and progress is written back to SharedPreferences on save-state, on destroy and before
 * each score card.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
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
import android.view.Gravity;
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

/**
 * Configuration arrives through newInstance's direct field assignments, not an arguments Bundle.
 * The shared mediaPlayer is paused, sought and started here but never released, so its lifetime
 * belongs to the caller.
 */
public class SentenceDictationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Actions broadcast to the child pages. Each intent carries pId, qId, type and pagePosition,
     * which identify this pager and its current page among several that may be alive at once.
     */
    public static final String REDO = "com.yctlw.ycwy.fragment.SentenceDictationFragment.REDO";
    public static final String STOP = "com.yctlw.ycwy.fragment.SentenceDictationFragment.STOP";
    public static final String PLAY = "com.yctlw.ycwy.fragment.SentenceDictationFragment.PLAY";
    public static final String SPACE_ANIM = "com.yctlw.ycwy.fragment.SentenceDictationFragment.SPACE_ANIM";
    public static final String SURE = "com.yctlw.ycwy.fragment.SentenceDictationFragment.SURE";
    private ListView listView;
    /**
     * One status code per page for the side list. In answer mode -1 is unsubmitted, 0 right and 1
     * wrong. In group-exam mode 1 means the sentence is in the exam table and 0 that it is not.
     */
    private List<Integer> positions;
    private QuestionGroupsPositionBaseAdapter positionBaseAdapter;
    private ViewPagerSlide viewPager;
    private ImageView set;
    private ImageView play;
    private ImageView questionState;
    private QuestionSeekBar questionSeekBar;
    private RelativeLayout sure;
    private DragFloatActionButton mart;
    private MediaPlayer mediaPlayer;
    private MediaPlayer trueMediaPlayer;
    private MediaPlayer falseMediaPlayer;
    private SentenceOverallSortUtil sentenceOverallSortUtil;
    private List<SentenceSortUtil> sentenceSortUtils;
    /**
     * Index of the selected pager page. Child broadcasts are acted on only when their position
     * equals it, and every outgoing broadcast reports it.
     */
    private int pagePosition;
    private String musicTitle;
    private int type;
    private String mId;
    private String uId;
    private String pId;
    private String qId;
    private String[] lIds;
    /**
     * Copy of the current page's submitted flag, refreshed by initSureBg. It decides whether the
     * shared button sends REDO or SURE.
     */
    private boolean isSubmit;
    private int sType;
    private int model;
    private int addType;
    private UserEntity userEntity;
    /**
     * SharedPreferences file for the checkpoint count. When it is empty, the explain and error
     * buttons become previous/next class buttons instead.
     */
    private String SP_KEY;

    private String KEY;
    private int parentPosition;
    /**
     * Guard so the overscroll past the last page opens the score screen only once. It is cleared
     * when that fires and set again in onResume.
     */
    private boolean canJumpPage = true;
    private ScoreCardDialog scoreCardDialog;
    /**
     * In checkpoint mode, isDictateModel sets dictateModel to true when this is 1 and to false for
     * any other value.
     */
    private int clearanceNum;
    /**
     * Selects which answer set (submit/right1 or submit2/right2) and which stored position the
     * fragment reads. It is recomputed by initModel for each page.
     */
    private boolean dictateModel;
    private int startType;
    /**
     * Together with isLastPage and a zero pixel offset, this flag lets onPageScrolled detect a
     * drag beyond the final page.
     */
    private boolean isDragPage;
    private boolean isLastPage;
    private ImageView explain;
    private TextView errorQuestion;
    private TextView explainTv;
    private List<UserSubmitGson.ListBean> userSubmitList;
    /**
     * Stored checkpoint count, read only in checkpoint mode. canSlide compares parentPosition with
     * it.
     */
    private int checkpointNum;
    private GetNewWordHttps getNewWordHttps;
    private LoadingDialog dialog;
    private boolean isInitiative;//主动点击重做
    private boolean isGroupExam;//是否需要组卷
    private String nId = "0";
    private MessageDialog initiativeDialog;//主动进入闯关弹框
    private double questionScore;//单题总分
    private boolean isErrorTip = true;//错题弹框提示(做完闯关题后显示错题弹框，1次)
    /**
     * -1 means unset. During a redo walk, getNextErrorPosition advances errorStartPosition past
     * each wrong page it visits, while this end marker tells checkDataSubmit when the walk is
     * done.
     */
    private int errorEndPosition = -1;//错题最后位置
    private int errorStartPosition = -1;//错题开始位置
    private int errorCountNum = 3;
    private int startTime;
    private int endTime;
    /**
     * Plays on the current page. onPageSelected resets it to 0 and startMusic increments it.
     */
    private int playNum;
    /**
     * Copies every argument straight into fields and puts nothing into the arguments Bundle, so
     * only instances built here carry this state.
     */
    public static SentenceDictationFragment newInstance(int parentPosition, String SP_KEY, String KEY, MediaPlayer mediaPlayer,
                                                        String musicTitle, String mId, int type, String uId,
                                                        String pId, String qId, String[] lIds, int sType,
                                                        int model, int addType, int clearanceNum, int startType,
                                                        String nId) {
        SentenceDictationFragment fragment = new SentenceDictationFragment();
        fragment.mediaPlayer = mediaPlayer;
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
        fragment.SP_KEY = SP_KEY;
        fragment.KEY = KEY;
        fragment.parentPosition = parentPosition;
        fragment.clearanceNum = clearanceNum;
        fragment.startType = startType;
        fragment.nId = nId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sentence_dictation, container, false);
        // Registered before the early return below, because onDestroyView unregisters it
        // unconditionally and would otherwise find nothing registered.
        registerMyReceiver();
        userEntity = Utils.getApplicationUserEntity();
        // With no logged-in user or an empty nId, the bare layout is returned: no views are bound,
        // no dialog is shown and nothing is requested.
        if (TextUtils.isEmpty(nId) || userEntity == null) {
            return view;
        }
        initView(view);
        initLoadingDialog();
        // The count is keyed by KEY, mId, uId and addType joined by underscores. For example, KEY
        // "k", mId "7", uId "3" and addType 3 give the key "k_7_3_3".
        if (isCheckpoint()) {//闯关模式
            checkpointNum = SharedPreferencesUtil.getInt(getContext(), SP_KEY,
                    KEY + "_" + mId + "_" + uId + "_" + addType);
        }
        // Starts the async chain. Both outcomes of the score request call getUserSubmitQuestion
        // and then initData, so questionScore is already set (or left at 0 on error) when child
        // pages are built.
        getQuestionScore();//获取单题总分

        // The argument is !canSlide(), which is true only in checkpoint mode when parentPosition
        // is at least checkpointNum - 1.
        viewPager.setSlide(!canSlide());
        return view;
    }

    /**
     * 获取是否已提交
     */
    private void getUserSubmitQuestion() {
        // Only type 0 needs the server's submission list. Error mode goes straight to initData,
        // with userSubmitList left unset.
        if (type == 0) {//练习模式
            OkhttpUtil.getUserSubmitQuestion(mId, pId + qId, addType, new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.dismiss();
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    // ret "0" is success, "2000" asks the user to log in again, and anything else
                    // shows a network error toast. The dialog is dismissed before branching, and
                    // initData runs only on success.
                    RequestResult<UserSubmitGson> result = new Gson().fromJson(response,
                            new TypeToken<RequestResult<UserSubmitGson>>() {
                            }.getType());
                    dialog.dismiss();
                    if ("0".equals(result.ret)) {
                        userSubmitList = result.data.getList();
                        initData();
                    } else if ("2000".equals(result.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {//错题模式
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
        listView.setOnItemClickListener((adapterView, view1, position, l) -> {
            if (position == pagePosition) {
                return;
            }
            // Any page may be opened unless addType is 3. With addType 3, a target page is
            // reachable if it is submitted, or if it is unsubmitted and the page before it is
            // submitted (position != 0 guards the position - 1 lookup), or if the current page already has a
            // server-side submission. && binds tighter than ||.
            if (addType != 3 || initSubmitAndRight(sentenceSortUtils.get(position))[0]
                    || !initSubmitAndRight(sentenceSortUtils.get(position))[0] && position != 0
                    && initSubmitAndRight(sentenceSortUtils.get(position - 1))[0] || isSubmitQuestion(pagePosition)) {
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
        if (TextUtils.isEmpty(SP_KEY)) {
            errorQuestion.setText(getText(R.string.last_class));
            explainTv.setText(getText(R.string.next_class));
        } else {
            errorQuestion.setText(getText(R.string.error_question1));
            explainTv.setText(getText(R.string.explain));
        }
    }

    /**
     * 初始化加载框
     */
    private void initLoadingDialog() {
        // Neither the back key nor an outside touch can close it. Only initFragment or an error
        // path dismisses it.
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    /**
     * 初始化句子数据
     */
    private void initData() {
        // Cached progress is keyed by pId, qId, mId, uId, type, sType and addType. saveData writes
        // to the same key.
        String userCapacity = SharedPreferencesUtil.getQuestionGroups(getContext(),
                pId, qId, mId, uId, type, sType, addType);
        // 缓存中没有userCapacity的旧数据不再使用
        if (!TextUtils.isEmpty(userCapacity) && !userCapacity.contains("userCapacity")) {
            userCapacity = "";
        }
        // When stringToBean yields null, the questions are downloaded. Otherwise the cached
        // SentenceOverallSortUtil, with its stored positions and answer flags, is reused as it is.
        sentenceOverallSortUtil = GsonUtils.stringToBean(userCapacity, SentenceOverallSortUtil.class);
        if (sentenceOverallSortUtil == null) {
            getSentenceSortQuestion();
        } else {
            initFragment();
        }
    }

    private void getSentenceSortQuestion() {
        // The HTTP helper and its listener are created once and then reused on later calls.
        if (getNewWordHttps == null) {
            getNewWordHttps = new GetNewWordHttps();
        }
        if (getNewWordHttps.getOnSentenceSortQuestionListener() == null) {
            getNewWordHttps.setOnSentenceWordQuestionListener(new InterfaceUtils.OnSentenceSortQuestionListener() {
                @Override
                public void onSuccess(List<SentenceSortQuestionEntity> list) {
                    // This local list shadows the field. The field is filled from
                    // sentenceOverallSortUtil later, in initFragment.
                    List<SentenceSortUtil> sentenceSortUtils = QuestionGroupsDataHelper.getSentenceSortUtil(list, 1, "0",
                            SharedPreferencesUtil.getCourseWordUtils(getContext(), uId, mId, addType,
                                    QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType), startType, pId + qId);
                    if (sentenceSortUtils == null || sentenceSortUtils.size() <= 0) {
                        dialog.dismiss();
                        L.t(getContext(), "获取数据失败");
                        return;
                    }
                    // addType 2 keeps at most the first 10 sentences; for example, 14 fetched
                    // sentences become 10.
                    if (addType == 2 && sentenceSortUtils.size() > 10) {
                        sentenceSortUtils = sentenceSortUtils.subList(0, 10);
                    }
                    sentenceOverallSortUtil = new SentenceOverallSortUtil();
                    // Capacity comes from the user's Japanese or default field, depending on the
                    // global isJapan flag. With addType 5, each sentence's diff is compared
                    // against it to choose the model.
                    sentenceOverallSortUtil.setUserCapacity(MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity);
                    sentenceOverallSortUtil.setSentenceSortUtils(sentenceSortUtils);
                    initFragment();
                }

                @Override
                public void onFail(String ret, String msg) {
                    if ("2000".equals(ret)) {
                        repeatLogin();
                    } else {
                        L.t(getContext(), msg);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
        getNewWordHttps.getSentenceSortUtilQuestion(getContext(), mId);
    }

    private void initFragment() {
        // Both feedback players are created here, handed to every child page and released in
        // onDestroyView.
        sentenceSortUtils = sentenceOverallSortUtil.getSentenceSortUtils();
        trueMediaPlayer = MediaPlayer.create(getContext(), R.raw.correct);
        falseMediaPlayer = MediaPlayer.create(getContext(), R.raw.warning);
        // Each page is built by SentenceDictationChildFragment.getInstance with the shared
        // players, the capacity, the submission list and questionScore.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SentenceDictationChildFragment.getInstance(position, mediaPlayer,
                        sentenceSortUtils.get(position), musicTitle, mId, type, pId, qId,
                        lIds, sType, addType, uId, trueMediaPlayer, falseMediaPlayer, clearanceNum,
                        nId, sentenceOverallSortUtil.getUserCapacity(), userSubmitList, questionScore);
            }

            @Override
            public int getCount() {
                return sentenceSortUtils.size();
            }

            // restoreState is overridden to do nothing, so the adapter ignores any saved pager
            // state and pages are rebuilt from getItem.
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires in practice mode when the user drags on the last page and the offset is
                // back at zero, that is, tries to swipe past the end.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                    if (isCheckpoint() && !canSlide()) {//闯关模式不可滑动
                        checkDataSubmit();
                    } else {//跳转成绩页
                        // canJumpPage stops later scroll callbacks from launching the score screen
                        // again until onResume.
                        canJumpPage = false;
                        if (mediaPlayer.isPlaying()) {
                            playPause();
                        }
                        initScoreCardEntity();
                        // The score card is rebuilt from the current answers, which also saves
                        // progress, and its score is submitted before the score screen opens.
                        scoreCardDialog.submitScore(true);
                        StartIntentConfig.startToSingleScoreActivity(getActivity(),
                                mId, getLIdType(), 0, addType);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // pagePosition must be stored first, because setPosition, initSureBg,
                // initSubmitAndRight, the seek bar and the broadcasts below all read it.
                pagePosition = position;
                // Slide permission depends on whether the new page is submitted locally or on the
                // server, and on isInitiative during a redo walk.
                Utils.setViewPagerSlide(viewPager, addType,
                        initSubmitAndRight(sentenceSortUtils.get(pagePosition))[0] ||
                                isSubmitQuestion(pagePosition),
                        isInitiative);
                setPosition(position);
                positionBaseAdapter.setSelectPosition(position);
                // Only addType 5 chooses the model per sentence (diff against capacity), so only
                // it recomputes the model on each page change.
                if (addType == 5) {
                    initModel(pagePosition);
                }
                // Keeps the selected row two below the top of the list. For example, page 7
                // scrolls the list to row 5, and pages 0 to 2 show the list from its top.
                if (position > 2) {
                    listView.setSelection(position - 2);
                } else {
                    listView.setSelection(0);
                }
                initSureBg();
                isLastPage = position == sentenceSortUtils.size() - 1;
                //重置进度条
                initQuestionSeekBar();
                // A newly selected page starts its play count from zero and begins playing its
                // clip at once.
                playNum = 0;
                startMusic(0);
                sendGroupExamChangeBroadcast();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        // Restores the stored page. initModel then sets dictateModel and the set button's icon for
        // that page.
        pagePosition = getPosition();
        initModel(pagePosition);
        // initAnswer, called right after, builds the status list and hands it to this adapter.
        positionBaseAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), positions, pagePosition);
        listView.setAdapter(positionBaseAdapter);
        initAnswer();

        // When the pager does not need to move, the page setup that onPageSelected would do is
        // done here by hand. Otherwise setCurrentItem triggers the listener.
        if (pagePosition == 0 || viewPager.getCurrentItem() == pagePosition) {
            isLastPage = pagePosition == sentenceSortUtils.size() - 1;
            Utils.setViewPagerSlide(viewPager, addType,
                    initSubmitAndRight(sentenceSortUtils.get(pagePosition))[0] ||
                            isSubmitQuestion(pagePosition),
                    isInitiative);
            //重置进度条
            initQuestionSeekBar();
            startMusic(0);
        } else {
            viewPager.setCurrentItem(pagePosition);
            sendGroupExamChangeBroadcast();
        }

        // Once data is in place the dialog closes. A locked checkpoint then re-checks completion,
        // so a set that is already finished reports its result without new input.
        dialog.dismiss();
        if (!canSlide()) {
            checkDataSubmit();
        }
    }

    /**
     * 初始化进度条
     */
    private void initQuestionSeekBar() {
        // Without sentence data the bar is hidden, and startMusic also returns early in that case.
        if (sentenceSortUtils == null) {
            questionSeekBar.setVisibility(View.GONE);
            return;
        } else {
            questionSeekBar.setVisibility(View.VISIBLE);
        }
        // The window is the sentence clip padded by up to 2 seconds on each side. For example,
        // start 5000 and end 9000 on a 60000 ms track give a window start of 3000, a max of 8000,
        // a highlighted span from 2000 to 6000 and an initial progress of 2000. An endTime of -1
        // means the sentence runs to the track end.
        int endTime = sentenceSortUtils.get(pagePosition).getEndTime();
        int startTime = sentenceSortUtils.get(pagePosition).getStartTime();
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration();
        }
        int maxTime = endTime + 2000;
        // If the padded end would reach or pass the track length, the end is left unpadded.
        maxTime = maxTime >= mediaPlayer.getDuration() ? endTime : maxTime;
        // A sentence starting within 2 seconds of the track start gets a window starting at 0, so
        // its lead-in equals the raw start. For example, a start of 1500 gives a lead-in of 1500.
        startTime = startTime <= 2000 ? 0 : startTime - 2000;
        questionSeekBar.setMax(maxTime - startTime);
        questionSeekBar.setStartProgressAndEndProgress(startTime == 0 ? sentenceSortUtils.get(pagePosition).getStartTime() : 2000, endTime - startTime, startTime);
        questionSeekBar.setProgress(sentenceSortUtils.get(pagePosition).getStartTime() - startTime);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration at the top of onCreateView, which happens even when no data was
        // loaded.
        getActivity().unregisterReceiver(myReceiver);
        if (trueMediaPlayer != null) {
            trueMediaPlayer.release();
            trueMediaPlayer = null;
        }
        if (falseMediaPlayer != null) {
            falseMediaPlayer.release();
            falseMediaPlayer = null;
        }
        // In practice mode the score is submitted and progress saved whenever the view goes away,
        // so leaving a set midway still records its results.
        if (type == 0) {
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (type == 0) {
            saveData();
        }
    }

    /**
     * Two stored positions exist. addType 5 and the dictation model use position, while the other
     * model uses position2. getPosition must make the same choice so a model switch returns to the
     * right page.
     */
    private void setPosition(int position) {
        if (addType == 5) {
            sentenceOverallSortUtil.setPosition(position);
        } else if (dictateModel) {
            sentenceOverallSortUtil.setPosition(position);
        } else {
            sentenceOverallSortUtil.setPosition2(position);
        }
    }

    private int getPosition() {
        if (addType == 5) {
            return sentenceOverallSortUtil.getPosition();
        } else if (dictateModel) {
            return sentenceOverallSortUtil.getPosition();
        } else {
            return sentenceOverallSortUtil.getPosition2();
        }
    }

    /**
     * Serializes the whole overall object to JSON under the key initData reads, so answers,
     * positions and capacity survive recreation. Error mode (type 1) never writes.
     */
    private void saveData() {
        if (type == 0 && sentenceOverallSortUtil != null) {
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId,
                    uId, type, sType, GsonUtils.objectToString(sentenceOverallSortUtil), addType);
        }
    }

    @Override
    public void onClick(View v) {
        // Any clip still playing is paused and STOP is broadcast before playback restarts from the
        // window start.
        if (v == play) {
            if (mediaPlayer.isPlaying()) {
                playPause();
                sendStopBroadcast();
            }
            startMusic(0);
        } else if (v == sure) {
            // The shared button is a redo on a submitted page and a submit otherwise. The child
            // page does the actual work when it receives the broadcast.
            if (isSubmit) {
                sendRedoBroadcast();
            } else {
                sendSureBroadcast();
            }
        } else if (v == set) {
            // Model switching is refused with a toast in checkpoint and addType 5 modes, and
            // silently ignored for addType 2, whose model is always dictation.
            if (isCheckpoint()) {
                L.t(getContext(), "闯关模式无法切换难度等级");
                return;
            }
            if (addType == 5) {
                L.t(getContext(), "智能模式无法切换难度等级");
                return;
            }
            if (addType == 2) {
                return;
            }
            if (!dictateModel) {
                L.t(getContext(), "填对前三个字母即可显示完整单词");
            }
            // Flipping the stored preference changes which stored position applies. If that
            // position is the current page, only the status list is rebuilt for the other answer
            // set; otherwise the pager jumps there.
            Utils.setDictateDifficultModel(getContext(), !dictateModel);
            initModel(pagePosition);
            SendBroadcastUtil.sendDictationSetBroadcast(getContext());
            int position = getPosition();
            if (position == pagePosition) {
                initAnswer();
            } else {
                viewPager.setCurrentItem(position);
            }
        } else if (mart == v) {
            if (type == 0) {
                if (sentenceSortUtils != null && sentenceSortUtils.size() > 0) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        playPause();
                        sendStopBroadcast();
                    }
                    initScoreCardEntity();
                    scoreCardDialog.show();
                    // The score card opens on tab 0 in the dictation model and tab 1 otherwise.
                    // addType 5 leaves the tab unset.
                    if (addType != 5) {
                        scoreCardDialog.setPosition(dictateModel ? 0 : 1);
                    }
                } else {
                    L.t(getContext(), "没有数据");
                }
            } else {
                L.t(getContext(), "错题模式无法评分");
            }
        } else if (v == explain || v == explainTv) {
            if (TextUtils.isEmpty(SP_KEY)) {
                SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 1);
            } else {
                StartIntentConfig.startToVideoExplainActivity(getContext(),
                        SentenceDataHelperUtil.getExplain(pId, qId));
            }
        } else if (v == errorQuestion) {
            if (TextUtils.isEmpty(SP_KEY)) {
                SendBroadcastUtil.sendLastOrNextClassBroadcast(addType, SP_KEY, getContext(), 0);
            } else if (type == 1) {
                L.t(getContext(), "您已经处于错题模式了");
            } else if (addType == 5) {
                L.t(getContext(), "智能模式无法进入错题");
            } else if (isCheckpoint()) {
                L.t(getContext(), "闯关模式无法进入错题");
            } else {
                // Error-mode progress lives in the same cache under type 1. The switch is offered
                // only when that cache holds at least one sentence.
                String errorQuestion = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, 1, sType, addType);
                SentenceOverallSortUtil sentenceOverallSortUtil = GsonUtils.stringToBean(errorQuestion, SentenceOverallSortUtil.class);
                if (sentenceOverallSortUtil != null && sentenceOverallSortUtil.getSentenceSortUtils() != null && sentenceOverallSortUtil.getSentenceSortUtils().size() > 0) {
                    SendBroadcastUtil.sendToErrorQuestionBroadcast(getContext(), pId, qId, Utils.getQuestionName(pId + qId, nId));
                } else {
                    L.t(getContext(), "还没有错题");
                }
            }

        }
    }

    /**
     * 发送播放状态
     */
    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PLAY);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("pagePosition", pagePosition);
        // The context check comes after the intent is built, so a fragment that is no longer
        // attached simply sends nothing.
        Context context = getContext();
        if (context == null) {
            return;
        }
        context.sendBroadcast(intent);
    }

    /**
     * 发送停止播放音频广播
     */
    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(STOP);
        Context context = getContext();
        if (context == null) {
            return;
        }
        context.sendBroadcast(intent);
    }

    /**
     * 发送重做广播
     */
    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(REDO);
        Context context = getContext();
        if (context == null) {
            return;
        }
        context.sendBroadcast(intent);
    }

    /**
     * 空格动画
     */
    private void sendSpaceAnimBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(SPACE_ANIM);
        Context context = getContext();
        if (context == null) {
            return;
        }
        context.sendBroadcast(intent);
    }

    /**
     * 发送确定广播
     */
    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(SURE);
        Context context = getContext();
        if (context == null) {
            return;
        }
        context.sendBroadcast(intent);
    }

    /**
     * 开始播放音乐
     */
    private void startMusic(int time) {
        if (sentenceSortUtils == null) {
            return;
        }
        // Pausing first cancels any running timer, so two timers never drive the bar at once.
        // Speech synthesis is also stopped so it does not overlap the clip.
        playPause();
        if (SyntheticAudio.createSynthesizer(getContext()).isPlaying()) {
            SyntheticAudio.createSynthesizer(getContext()).stopSpeaking();
        }
        playNum ++;
        mediaPlayer.start();
        // Seeks to an absolute track time: the bar's moved start offset plus its window start. For
        // example, 2000 + 3000 gives 5000 ms.
        mediaPlayer.seekTo((int) (questionSeekBar.getMoveStartProgress() + questionSeekBar.getStartTime()));
        // Message 1 starts the polling loop in handler, which pauses playback once the track
        // passes the window end.
        handler.sendEmptyMessage(1);
        long second = questionSeekBar.getMoveEndProgress() - questionSeekBar.getMoveStartProgress();
        long progress = questionSeekBar.getMoveStartProgress();
        questionSeekBar.setVisibility(View.VISIBLE);
        // Animates the bar across the clip in 100 ms ticks. For example, a moved range of 2000 to
        // 6000 gives a 4000 ms timer, and each tick sets progress to 2000 plus the elapsed time.
        // On finish the bar snaps back to the start.
        countDownTimer = new CountDownTimer(second, 100l) {
            @Override
            public void onTick(long millisUntilFinished) {
                int progress1 = (int) (progress + second - millisUntilFinished);
                questionSeekBar.setProgress(progress1);
            }

            @Override
            public void onFinish() {
                questionSeekBar.setProgress((int) questionSeekBar.getMoveStartProgress());
            }
        }.start();
        sendPlayBroadcast();
    }

    /**
     * Pausing also broadcasts STOP so children can update. Cancelling the timer resets the bar to
     * the moved start and clears the reference.
     */
    private void playPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            sendStopBroadcast();
        }
        if (countDownTimer != null) {
            questionSeekBar.setProgress((int) questionSeekBar.getMoveStartProgress());
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Only one timer is kept at a time. playPause cancels it and clears it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Registered on the activity, so it outlives child pages and must be removed in onDestroyView.
     * It listens for child-page play and answer actions and for the host activity's share,
     * group-exam and checkpoint-redo actions.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.fragments.SentenceDictationChildFragment.PLAY_MUSIC");//播放音频广播
        filter.addAction("com.yctlw.ycwy.fragments.SentenceDictationChildFragment.REMOVE_CHECK_ANSWER");//选择收到答案广播
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");//分享
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE");//组卷
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR");//清空组题
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");//主动点击重做
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * Polls every 100 ms while the track plays, and pauses once the position exceeds the window
     * start plus the moved end. For example, 3000 + 6000 stops playback after 9000 ms. When the
     * track is no longer playing, no new tick is queued and the loop ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (null == mediaPlayer) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer.getCurrentPosition() > questionSeekBar.getStartTime() + questionSeekBar.getMoveEndProgress()){
                        playPause();
                    } else {
                        // Removing pending ticks first keeps at most one tick queued, even when
                        // playback restarts while a tick is pending.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }
        }
    };

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A play request for another pager, type or page stops the polling and tells the
            // children to stop. Only a request matching the current page restarts playback.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceDictationChildFragment.PLAY_MUSIC")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (!pId.equals(SentenceDictationFragment.this.pId) ||
                        !SentenceDictationFragment.this.qId.equals(qId) ||
                        SentenceDictationFragment.this.type != type ||
                        position != pagePosition) {
                    handler.removeMessages(1);
                    sendStopBroadcast();
                } else {
                    if (mediaPlayer.isPlaying()) {
                        playPause();
                        sendStopBroadcast();
                    }
                    startMusic(intent.getIntExtra("time", 0));
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceDictationChildFragment.REMOVE_CHECK_ANSWER")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (!pId.equals(SentenceDictationFragment.this.pId) ||
                        !SentenceDictationFragment.this.qId.equals(qId) ||
                        SentenceDictationFragment.this.type != type ||
                        position != pagePosition) {
                    return;
                }
                // Results map to codes: submitted and right gives 0, submitted and wrong gives 1,
                // and not submitted gives -1. This is the same mapping initPositions uses.
                boolean istrue = intent.getBooleanExtra("isSubmit", false);
                boolean isRight = intent.getBooleanExtra("isRight", false);
                if (istrue) {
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
                // Each result is saved at once, and a broadcast asks for the group score to be
                // recomputed.
                saveData();
                SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(), SentenceDictationFragment.this.pId + SentenceDictationFragment.this.qId,
                        SentenceDictationFragment.this.type);
                if (SentenceDictationFragment.this.type == 0) {//练习模式
                    // Each submission re-runs the completion check. That check may move the pager
                    // to the first unsubmitted page or broadcast a checkpoint result.
                    if (istrue) {
                        checkDataSubmit();
                    }
                } else {//错题模式
                    // In error mode, a right answer advances one page unless this is the last
                    // page. A wrong answer only shows a hint.
                    if (istrue) {
                        if (isRight) {
                            if (pagePosition != sentenceSortUtils.size() - 1) {
                                viewPager.setCurrentItem(pagePosition + 1);
                            }
                        } else {
                            String str = pagePosition == sentenceSortUtils.size() - 1 ? "已经是最后一题了" : "选择错误,重做或" + Utils.colorHtml5("21B0FE", "向左滑屏") + "下题";
                            L.t(getContext(), Utils.getOriSpanned(str), Gravity.CENTER);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (SentenceDictationFragment.this.pId.equals(pId) && SentenceDictationFragment.this.qId.equals(qId)) {
                    MusicApplication application = MusicApplication.the();
                    if (application == null) {
                        return;
                    }
                    String bookTitle = application.getUserInfo().getVipcoursename();
                    String msgtitle = intent.getStringExtra("typeName");
                    String type = intent.getStringExtra("type");
                    initScoreCardEntity();
                    // The score sent comes from a score card rebuilt just before, which also saves
                    // progress.
                    StartIntentConfig.startToShareActivity(getContext(), bookTitle, musicTitle, msgtitle,
                            String.valueOf(scoreCardDialog.getScore()), mId, type, uId);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR")) {
                // Status is rebuilt from the emptied exam table only after data has loaded. The
                // change broadcast is sent either way.
                if (sentenceSortUtils != null && positionBaseAdapter != null) {
                    initPositions2();
                }
                SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, false);
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // Toggles the current sentence in the group-exam table. If absent, it is added
                // with lIds[0] and its page is marked 1. If present, it is deleted and the page is
                // marked 0. The broadcast carries whether it was added.
                if (pId.equals(SentenceDictationFragment.this.pId) && SentenceDictationFragment.this.qId.equals(qId)) {
                    boolean isAdd;
                    GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).
                            getGroupExamByMidPIdQId(mId, SentenceDictationFragment.this.pId,
                                    SentenceDictationFragment.this.qId, sentenceSortUtils.get(pagePosition).gettId());
                    if (groupExamBean == null) {
                        isAdd = true;
                        groupExamBean = new GroupExamBean();
                        groupExamBean.setLId(lIds[0]);
                        groupExamBean.setMId(mId);
                        groupExamBean.setPId(SentenceDictationFragment.this.pId);
                        groupExamBean.setQId(SentenceDictationFragment.this.qId);
                        groupExamBean.setTId(sentenceSortUtils.get(pagePosition).gettId());
                        groupExamBean.setTPosition(pagePosition);
                        GroupExamDBHelper.getInstance(getContext()).addGroupExamBean(groupExamBean);
                        positions.set(pagePosition, 1);
                    } else {
                        isAdd = false;
                        GroupExamDBHelper.getInstance(getContext()).deleteByGroupExam(groupExamBean);
                        positions.set(pagePosition, 0);
                    }
                    SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 1, isAdd);
                    positionBaseAdapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(SentenceDictationFragment.this.pId) && SentenceDictationFragment.this.qId.equals(qId)) {
                    // Starts a user-requested redo at the first wrong page. If that is the current
                    // page, the clip restarts and sliding is re-evaluated here. Otherwise the
                    // pager move does both through onPageSelected. REDO is posted so it is sent
                    // after the queued page change.
                    isInitiative = true;
                    if (errorStartPosition == pagePosition) {
                        startMusic(0);
                        Utils.setViewPagerSlide(viewPager, addType, initSubmitAndRight(sentenceSortUtils.get(pagePosition))[0], isInitiative);
                    } else {
                        viewPager.setCurrentItem(errorStartPosition);
                    }
                    redoQuestion(errorStartPosition);
                }
            }
        }
    };

    /**
     * 初始化model
     */
    private void initModel(int position) {
        // Sets dictateModel for the given page and swaps the set button's icon to match.
        dictateModel = isDictateModel(position);
        if (dictateModel) {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_set_rapidly));
        } else {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_set_whole));
        }
    }

    /**
     * 是否显示为听写
     */
    private boolean isDictateModel(int position) {
        // Rules in order: addType 5 uses diff > capacity, so diff 4 with capacity 3 means
        // dictation. Otherwise the saved preference applies, forced to true for addType 2. A
        // checkpoint then overrides everything with clearanceNum == 1.
        boolean dictateModel;
        if (addType == 5) {
            dictateModel = sentenceSortUtils.get(position).getDiff() > sentenceOverallSortUtil.getUserCapacity();
        } else {
            dictateModel = Utils.getDictateDifficultModel(getContext());
            if (addType == 2) {
                dictateModel = true;
            }
            if (!isCheckpoint()) {
                return dictateModel;
            }
            dictateModel = clearanceNum == 1;
        }
        return dictateModel;
    }

    /**
     * 初始化所有回答和正确的选项
     */
    private void initAnswer() {
        // Group-exam mode shows exam membership; otherwise answer results are shown. Without an
        // application instance no list is built.
        initSureBg();
        MusicApplication application = MusicApplication.the();
        if (application == null) {
            return;
        }
        isGroupExam = application.getIsGroupExam();
        if (isGroupExam) {
            initPositions2();
        } else {
            initPositions();
        }
    }

    /**
     * 根据听写模式获取lId类型
     */
    private String getLIdType() {
        // Appends lIds[0] in the dictation model and lIds[1] otherwise, so lIds needs two entries.
        // For example, pId "p", qId "q" and lIds {"a","b"} give "pqa" or "pqb".
        if (dictateModel) {
            return pId + qId + lIds[0];
        } else {
            return pId + qId + lIds[1];
        }
    }

    private void initSureBg() {
        // Reads the current page through initSubmitAndRight, so sentence data must already be
        // loaded.
        isSubmit = initSubmitAndRight(sentenceSortUtils.get(pagePosition))[0];
        if (isSubmit) {//重做
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_redo));
        } else {//确定
            questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sure));
        }
    }

    /**
     * 获取是否提交和是否正确
     */
    private boolean[] initSubmitAndRight(SentenceSortUtil sentenceSortUtil) {
        // Returns {submitted, right} from the answer set of the model in force. That is the field
        // value, except that addType 5 decides per sentence by diff against capacity, so one list
        // can mix both models.
        boolean[] booleans = new boolean[2];
        boolean dictateModel = this.dictateModel;
        if (addType == 5) {
            dictateModel = sentenceSortUtil.getDiff() > sentenceOverallSortUtil.getUserCapacity();
        }
        if (dictateModel) {
            booleans[0] = sentenceSortUtil.getIsSubmit();
            booleans[1] = sentenceSortUtil.isRight1();
        } else {
            booleans[0] = sentenceSortUtil.isSubmit2();
            booleans[1] = sentenceSortUtil.isRight2();
        }
        return booleans;
    }

    /**
     * One code per sentence in page order, using the same mapping as the answer receiver.
     */
    private void initPositions() {
        positions = new ArrayList<>();
        for (SentenceSortUtil sentenceSortUtil : sentenceSortUtils) {
            boolean[] booleans = initSubmitAndRight(sentenceSortUtil);
            boolean isSubmit = booleans[0];
            boolean isRight = booleans[1];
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
     * 组卷排列方式
     */
    private void initPositions2() {
        // Marks 1 for each sentence whose tId appears in the group-exam table for this mId, pId
        // and qId, and 0 for the rest. tIds are matched with equals in a linear scan.
        positions = new ArrayList<>();
        boolean f;
        List<GroupExamBean> groupExamBeans = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId);
        for (SentenceSortUtil sentenceSortUtil : sentenceSortUtils) {
            f = false;
            for (GroupExamBean groupExamBean : groupExamBeans) {
                if (groupExamBean.getTId().equals(sentenceSortUtil.gettId())) {
                    f = true;
                    break;
                }
            }
            if (f) {
                positions.add(1);
            } else {
                positions.add(0);
            }
        }
        positionBaseAdapter.setGroupExam(isGroupExam);
        positionBaseAdapter.setPositions(positions);
    }

    private void initScoreCardEntity() {
        // Progress is saved first, then the score entities are computed from the in-memory
        // sentences.
        saveData();
        List<ScoreCardEntity> scoreCardEntities = ScoreValueUtil.getInstance(getContext()).
                getScoreCardEntity(pId, qId, mId, sentenceSortUtils, nId);
        initScoreCardDialog(scoreCardEntities);
    }

    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntities) {
        // Any previous dialog is dismissed and dropped, so at most one score card exists.
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        scoreCardDialog = new ScoreCardDialog(getActivity(),
                Utils.getQuestionName(pId + qId, nId), scoreCardEntities, addType, sType);
    }

    @Override
    public void onResume() {
        super.onResume();
        canJumpPage = true;
    }

    private void sendGroupExamChangeBroadcast() {
        // Only in group-exam mode, reports whether the current sentence is in the exam, with first
        // argument 0.
        if (!isGroupExam) {
            return;
        }
        GroupExamBean groupExamBean = GroupExamDBHelper.getInstance(getContext()).
                getGroupExamByMidPIdQId(mId, pId, qId, sentenceSortUtils.get(pagePosition).gettId());
        if (groupExamBean == null) {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, false);
        } else {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(), 0, true);
        }
    }

    /**
     * 是否是闯关模式
     */
    private boolean isCheckpoint() {
        // addType 3 or 4 in practice mode only; error mode (type 1) is never a checkpoint.
        return (addType == 3 || addType == 4) && type == 0;
    }

    /**
     * 是否可以滑动
     */
    private boolean canSlide() {
        // True outside checkpoints, or for a checkpoint whose parentPosition is below
        // checkpointNum - 1. For example, checkpointNum 3 lets parent positions 0 and 1 slide.
        return parentPosition < checkpointNum - 1 || !isCheckpoint();
    }

    /**
     * 检查是否已经提交完成
     */
    private void checkDataSubmit() {
        // Scans pages in order up to the first unsubmitted one, counting right answers and noting
        // wrong pages. For addType 3, a page submitted only on the server counts as right. When
        // the scan breaks, i is left at the first unsubmitted page, which the final branch jumps
        // to.
        int i = 0;
        boolean isSubmitAll = true;
        int typeNum = 0;//正确数
        int errorPosition = -1;//第一题错题
        for (; i < sentenceSortUtils.size(); i++) {
            boolean[] booleans = initSubmitAndRight(sentenceSortUtils.get(i));
            boolean isSubmit = booleans[0];
            boolean isRight = booleans[1];
            if (!isSubmit) {
                if (addType == 3 && isSubmitQuestion(i)) {
                    typeNum++;
                } else {
                    isSubmitAll = false;
                    break;
                }
            } else {
                if (!isRight) {
                    if (errorStartPosition == -1) {
                        errorStartPosition = i;//最开始错题
                    }
                    if (errorPosition == -1) {
                        errorPosition = i;
                    }
                    if (!isInitiative) {//主动进入不用赋值
                        errorEndPosition = i;
                    }
                } else {
                    typeNum++;
                }
            }
        }
        // During a user-requested redo, the walk ends once the last error, an unset end or the
        // final page is reached, and the check reruns in normal mode. Otherwise the pager moves to
        // the next wrong page after errorStartPosition and REDO is posted.
        if (isInitiative) {//主动点击重做
            if (errorEndPosition == pagePosition || errorEndPosition == -1 || pagePosition == sentenceSortUtils.size() - 1) {
                isInitiative = false;
                errorStartPosition = -1;//重置
                errorEndPosition = -1;//重置
                checkDataSubmit();
            } else {//跳到下题
                i = getNextErrorPosition(errorStartPosition);
                viewPager.setCurrentItem(i);
                redoQuestion(errorStartPosition);
            }
        } else {//被动进入
            if (isSubmitAll) {//是否全部提交
                errorCountNum = 3;
                // The pass ratio uses integer math. For example, 7 right of 9 gives 77, which
                // fails the 80 needed for addType 3 but passes the 60 used otherwise.
                int num = typeNum * 100 / sentenceSortUtils.size();
                int number;
                if (addType == 3) {
                    number = 80;
                } else {
                    number = 60;
                }
                if (typeNum == 0 || num < number) {//未达到过关比例
                    // On a fail, result code 4 is broadcast the first time, at the last wrong page
                    // or on the final page, and the redo start is reset to the first wrong page.
                    // Otherwise the pager steps to the next wrong page and REDO is posted.
                    if (isErrorTip || pagePosition == errorEndPosition || pagePosition == sentenceSortUtils.size() - 1) {
                        errorStartPosition = errorPosition;
                        isErrorTip = false;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
                    } else {
                        i = getNextErrorPosition(errorStartPosition);
                        viewPager.setCurrentItem(i);
                        viewPager.post(() -> sendRedoBroadcast());
                    }
                } else {
                    // A pass with no wrong pages sends code 0. A pass with wrong pages sends code
                    // 2 and remembers the first of them as the redo start.
                    if (errorPosition == -1) {//过关
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                    } else {
                        errorStartPosition = errorPosition;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                    }
                }
            } else {
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * 初始化主动弹框
     */
    private void initInitiativeDialog(int type) {
        // Created once and reused. Its buttons broadcast code 1 for the next level, start a
        // user-requested redo at the chosen position (restarting the clip if already there), or
        // open the rank screen.
        if (initiativeDialog == null) {
            initiativeDialog = new MessageDialog(getActivity(),
                    "恭喜过关,但还有错题", "提示",
                    "修改", "下关");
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
                    if (position == pagePosition) {//重置进度条
                        startMusic(0);
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                    redoQuestion(position);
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

    /**
     * Returns the first submitted-wrong page after errorPosition and moves errorStartPosition to
     * it. With no such page, errorPosition is returned unchanged. For example, with wrong pages 2
     * and 5, starting from 2 gives 5, and starting from 5 gives 5.
     */
    private int getNextErrorPosition(int errorPosition) {
        for (int i = errorPosition + 1; i < sentenceSortUtils.size(); i++) {
            boolean[] booleans = initSubmitAndRight(sentenceSortUtils.get(i));
            boolean isSubmit = booleans[0];
            boolean isRight = booleans[1];
            if (isSubmit && !isRight) {
                errorStartPosition = i;//下一个错题
                return i;
            }
        }
        return errorPosition;
    }

    private void redoQuestion(int position) {
        // Posting defers REDO until the pager's queued work has run. The intent carries
        // pagePosition as it is at send time.
        viewPager.post(() -> sendRedoBroadcast());
    }

    private void getQuestionScore() {
        // Both outcomes continue to the submission lookup. On error, questionScore stays 0.
        OkhttpUtil.getQuestionScore(pId + qId, new InterfaceUtil.QuestionScoreListener() {
            @Override
            public void onError(String msg) {
                getUserSubmitQuestion();
            }

            @Override
            public void onSuccess(double score) {
                questionScore = score;
                getUserSubmitQuestion();
            }
        });
    }

    /**
     * 判断是否已提交
     */
    private boolean isSubmitQuestion(int position) {
        // Looks up this sentence in the server submission list, keyed by mId, the lId type and
        // tId. The expected score is derived from the answer count and the model index (0 for
        // dictation, 1 otherwise).
        int[] scores = new int[] {
                sentenceSortUtils.get(position).getAnswers().size(),
                isDictateModel(position) ? 0 : 1
        };
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(userSubmitList,
                mId + getLIdType() + sentenceSortUtils.get(position).gettId(),
                ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, scores), addType);
    }
}
