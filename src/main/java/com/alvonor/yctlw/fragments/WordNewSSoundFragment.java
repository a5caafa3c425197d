/*
 * Runs a paged set of per-word speaking exercises for one question group. It loads the word list,
 * shows one child fragment per word, records the learner through one of two scoring engines and
 * passes each result on by broadcast. Startup is a fixed chain: the question score request, then
 * the learner's submitted answers (type 0 only), then engine setup on a worker thread. Only the
 * engine's ready callback builds the pager. A registered receiver handles per-word results and
 * group-exam or redo commands, and updates the side index and the checkpoint flow. Progress goes
 * to SharedPreferences on save and on destroy.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;
import com.xs.SingEngine;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnEndCallback;
import com.xs.impl.ResultListener;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.dao.GroupExamBean;
import com.alvonor.yctlw.dao.GroupExamDBHelper;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ReciteWordUtil;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Most handlers read pagerPosition as the current page and index wordUtils, positions and the
 * pager with it. They all assume it lies in 0..wordUtils.size()-1 once the pager exists.
 */
public class WordNewSSoundFragment extends BaseFragment implements View.OnClickListener{
    private static final String ARG_ADD_TYPE = "addType";
    private static final String ARG_LIDS = "lIds";
    private static final String ARG_MID = "mId";
    private static final String ARG_MUSIC_TITLE = "musicTitle";
    private static final String ARG_PID = "pId";
    private static final String ARG_QID = "qId";
    private static final String ARG_STYPE = "sType";
    private static final String ARG_TYPE = "type";
    private static final String ARG_UID = "uId";
    /**
     * Actions this fragment sends. REDO is sent when a word is reopened, RESULT carries the
     * engine's raw result text, and EVALUATE is sent when recording starts. Each carries position,
     * pId, qId and type so a receiver can tell whether the event is for its own page.
     */
    public static final String REDO = "com.yctlw.ycwy.fragments.WordNewSSoundFragment.REDO";
    public static final String RESULT = "com.yctlw.ycwy.fragments.WordNewSSoundFragment.RESULT";
    public static final String EVALUATE = "com.yctlw.ycwy.fragments.WordNewSSoundFragment.Evaluate";

    /**
     * Set only by newInstance, not from the Bundle. It is compared with checkpointNum - 1 to tell
     * whether this instance is the last checkpoint level.
     */
    private int parentPosition;
    private List<WordUtil> wordUtils;
    private ViewPagerSlide readerViewPager;
    private TextView replayTv;
    private TextView sSoundTv;
    private RelativeLayout sSoundAnimBg;
    private ImageView sSoundAnimIv;
    private DragFloatActionButton mark;
    private TextView playTv;
    /**
     * Stops the end-of-pager jump from firing more than once, because onPageScrolled runs many
     * times per gesture. It is cleared before the score activity opens and set back to true in
     * onResume.
     */
    private boolean canJumpPage = true;
    private boolean speakIsOpen;
    private ReciteWordUtil reciteWordUtil;
    /**
     * Once a NOT_SAVE_QUESTION_DATA broadcast sets this to false, saveData writes nothing for the
     * rest of this instance's life.
     */
    private boolean saveQuestion = true;
    private String pId;
    private String qId;
    private int type;
    private String[] lIds;
    private String KEY;
    private String SP_KEY;
    private ListView listView;
    /**
     * Index of the page now shown. It starts from the saved page selection and is updated first
     * thing in onPageSelected.
     */
    private int pagerPosition;
    private QuestionGroupsPositionBaseAdapter baseAdapter;
    /**
     * Per-word markers handed to the index adapter. In normal mode 0 means submitted and right, 1
     * means submitted and wrong, and -1 means not yet submitted. In group-exam mode 1 means the
     * word is stored in the group-exam table and 0 means it is not.
     */
    private List<Integer> positions;
    private boolean isGroupExam;
    private String uId;
    private String mId;
    private int sType;
    private String musicTitle;
    private SyntheticAudio syntheticAudio;
    private boolean isDragPage;//是否拖拽page
    private boolean isLastPage;//是否是最后一页
    private ScoreCardDialog scoreCardDialog;
    private int addType;
    /**
     * Chooses the engine path. "0" and "18" use SingEngine through mEngine, and "17" uses the
     * SkEgnManager recorder. The touch handler treats every value other than "17" as the
     * SingEngine path.
     */
    private String nId;
    /**
     * True between the engine's begin or record-start callback and its result or end callback.
     * While it is set, the play button ignores clicks.
     */
    private boolean isSSound ;
    /**
     * Redo mode. While it is true, checkDataSubmit walks wrong answers one at a time and does not
     * move errorEndPosition.
     */
    private boolean isInitiative;
    private LoadingDialog dialog;
    /**
     * Stays null when type is not 0 or the request fails. It is passed to each child page and used
     * by isSubmitQuestion.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;
    /**
     * Keeps its default 0.0 if the score request fails, because the startup chain carries on
     * anyway.
     */
    private double questionScore;
    private EngineSetting engineSetting;
    /**
     * Built on the worker thread in initEngine, and only when nId is "0" or "18".
     */
    private SingEngine mEngine;
    private TextView nextClassTv;
    private TextView lastClassTv;
    private MessageDialog tipErrorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores only the Bundle values. parentPosition, SP_KEY, KEY and nId come straight from
        // newInstance.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pId = getArguments().getString(ARG_PID);
            qId = getArguments().getString(ARG_QID);
            type = getArguments().getInt(ARG_TYPE);
            lIds = getArguments().getStringArray(ARG_LIDS);
            uId = getArguments().getString(ARG_UID);
            mId = getArguments().getString(ARG_MID);
            sType = getArguments().getInt(ARG_STYPE);
            addType = getArguments().getInt(ARG_ADD_TYPE);
            musicTitle = getArguments().getString(ARG_MUSIC_TITLE);
        }
    }

    /**
     * Four values are put on fields rather than into the Bundle: parentPosition, sp_key, key and
     * nId. When the system recreates the fragment, only the Bundle values come back. nId is then
     * null, and onCreateView returns the bare layout.
     */
    public static WordNewSSoundFragment newInstance(int parentPosition,String sp_key, String key, String pId, String qId, int type, String[] lIds, String uId, String mId, int sType, int addType, String musicTitle, String nId) {
        WordNewSSoundFragment fragment = new WordNewSSoundFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PID, pId);
        args.putString(ARG_QID, qId);
        args.putInt(ARG_TYPE, type);
        args.putStringArray(ARG_LIDS, lIds);
        args.putString(ARG_UID, uId);
        args.putString(ARG_MID, mId);
        args.putInt(ARG_STYPE, sType);
        args.putInt(ARG_ADD_TYPE, addType);
        args.putString(ARG_MUSIC_TITLE, musicTitle);
        fragment.parentPosition = parentPosition;
        fragment.SP_KEY = sp_key;
        fragment.KEY= key;
        fragment.nId = nId;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_new_ssound, container, false);
        // Registration happens before the early return. onDestroyView always unregisters, so every
        // instance has a registration to remove.
        registerMyReceiver();
        userEntity = Utils.getApplicationUserEntity();
        // With no nId or no logged-in user, no views, dialog, engine or data are set up.
        if(TextUtils.isEmpty(this.nId)||userEntity==null){
            return view;
        }

        initView(view);
        syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
        initLoadingDialog();
        // The init listener is attached before initEngine calls initCloudEngine with
        // engineSetting. Its success callback is what dismisses the loading dialog and builds the
        // pages on this path.
        if("17".equals(nId)){
            engineSetting = EngineSetting.getInstance(getContext());
            engineSetting.setOnInitEngineListener(new OnInitEngineListener() {
                @Override
                public void onInitEngineSuccess() {
                    dialog.dismiss();
                    initData();
                }

                @Override
                public void onStartInitEngine() {
                }

                @Override
                public void onInitEngineFailed() {
                    dialog.dismiss();
                    L.t(getContext(),"日语评测引擎初始化失败");
                }
            });
        }

        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        sSoundAnim = AnimationUtils.loadAnimation(getContext(), R.anim.s_sound_anim);

        // Only checkpoint mode reads the level count, with a key such as "k_m1_u9_3" for KEY "k",
        // mId "m1", uId "u9" and addType 3. Outside checkpoint mode it stays 0, and canSlide is
        // true through !isCheckpoint().
        if(isCheckpoint()){
            checkpointNum = SharedPreferencesUtil.getInt(getContext(),SP_KEY,KEY+"_"+mId+"_"+uId+"_"+addType);
        }


        // Starts the asynchronous startup chain. The next line runs before any network reply
        // arrives.
        getQuestionScore();
        // Passes true exactly when canSlide() is false, which happens on the last level of a
        // checkpoint run.
        readerViewPager.setSlide(!canSlide());
        return view;

    }

    private void getUserSubmitQuestion() {
        // Only type 0 fetches the learner's earlier submissions. The list must arrive before
        // initEngine, since the pages built after engine start receive it.
        if(type==0){
            OkhttpUtil.getUserSubmitQuestion(mId,pId+qId, addType,new InterfaceUtil.GetBuildListener() {
                @Override
                public void onError(Call call, Exception e, int errorType) {
                    dialog.dismiss();
                    Toast.makeText(getContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String response, int type) {
                    RequestResult<UserSubmitGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<UserSubmitGson>>() {
                    }.getType());
                    dialog.dismiss();
                    // ret "0" stores the list and goes on to the engine. "2000" calls repeatLogin,
                    // and any other value shows a toast. In those last two cases, and on a network
                    // error, initEngine is not called and the pager is never built.
                    if ("0".equals(result.ret)) {
                        userSubmitList = result.data.getList();
                        initEngine();
                    }else if("2000".equals(result.ret)){
                        repeatLogin();
                    }else {
                        Toast.makeText(getContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            initEngine();
        }
    }



    private void initView(View view) {
        mark = (DragFloatActionButton) view.findViewById(R.id.ssound_mark);
        readerViewPager = (ViewPagerSlide) view.findViewById(R.id.readerViewPager);
        listView = (ListView) view.findViewById(R.id.recite_word_fragment_list_view);
        playTv = (TextView) view.findViewById(R.id.word_s_sound_play);
        Drawable playDrawable = getContext().getResources().getDrawable(R.drawable.ting);
        playDrawable.setBounds(0, 0, (int)getContext().getResources().getDimension(R.dimen.x80), (int)getContext().getResources().getDimension(R.dimen.x80));//第一0是距左右边距离，第二0是距上下边距离，第三长度,第四宽度
        playTv.setCompoundDrawables(null, playDrawable, null, null);

        replayTv = (TextView) view.findViewById(R.id.word_s_sound_replay);
        Drawable replayDrawable = getContext().getResources().getDrawable(R.drawable.read_recode);
        replayDrawable.setBounds(0, 0, (int)getContext().getResources().getDimension(R.dimen.x90), (int)getContext().getResources().getDimension(R.dimen.x90));//第一0是距左右边距离，第二0是距上下边距离，第三长度,第四宽度
        replayTv.setCompoundDrawables(null, replayDrawable, null, null);

        sSoundTv = (TextView) view.findViewById(R.id.word_s_sound_tv);
        sSoundAnimBg = (RelativeLayout) view.findViewById(R.id.sentence_fill_child_fragment_record_bg);
        sSoundAnimIv = (ImageView) view.findViewById(R.id.sentence_fill_child_fragment_record);

        nextClassTv = (TextView) view.findViewById(R.id.next_class_tv);
        lastClassTv = (TextView) view.findViewById(R.id.last_class_tv);

        // The previous-class and next-class buttons are shown and wired only when no SP_KEY was
        // given. sendLastOrNextClassBroadcast is therefore reached only in that case.
        if(TextUtils.isEmpty(SP_KEY)){
            nextClassTv.setVisibility(View.VISIBLE);
            lastClassTv.setVisibility(View.VISIBLE);
            nextClassTv.setOnClickListener(this);
            lastClassTv.setOnClickListener(this);
        }else {
            nextClassTv.setVisibility(View.GONE);
            lastClassTv.setVisibility(View.GONE);
        }

        playTv.setOnClickListener(this);
        // Recording is tied to press and release on sSoundTv through a touch listener, not a
        // click.
        initOnTouchListener();
        replayTv.setOnClickListener(this);
        mark.setOnClickListener(this);
    }

    private void initData() {
        // Reads the cached group using the same seven keys that saveData writes with. The page
        // selection and per-word submit flags from the last session therefore come back.
        reciteWordUtil = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(),pId,qId,mId,uId,type,sType,addType),ReciteWordUtil.class);
        if(reciteWordUtil==null){//没有缓存的题组数据时,从课程单词数据重新生成
            reciteWordUtil = QuestionGroupsDataHelper.getReciteWordUtil(SharedPreferencesUtil.getCourseWordUtils(getContext(),uId,mId,addType,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType),mId);
        }
        // Stops without building the pager when neither source gives a non-empty word list.
        if(reciteWordUtil==null||reciteWordUtil.getWordUtils()==null||reciteWordUtil.getWordUtils().size()<=0){
            L.t(getContext(),"初始化数据出错,请退出重试",Gravity.CENTER);
            return;
        }
        initFragment();
    }

    private void initFragment() {
        // The pager, the index list and the checkpoint checks all work on this same list object
        // from reciteWordUtil.
        wordUtils = reciteWordUtil.getWordUtils();
        readerViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every page gets the same syntheticAudio, mEngine, userSubmitList and
                // questionScore. The startup chain sets all of them before initData can run.
                return WordNewSSoundChildFragment.newInstance(pId, qId,type, lIds, uId, musicTitle, mId, sType, wordUtils.get(position), position, addType,syntheticAudio,mEngine,nId,userSubmitList,questionScore);
            }

            @Override
            public int getCount() {
                return wordUtils == null ? 0 : wordUtils.size();
            }

            // Any state passed in is ignored. Pages come only from getItem.
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }
        });

        pagerPosition = reciteWordUtil.getPageSelect();
        MusicApplication application = MusicApplication.the();
        // Without the application instance the method returns before positions, the index adapter
        // and the listeners are set up.
        if(application==null)return;
        isGroupExam = application.getIsGroupExam();
        if(isGroupExam){
            initPositions2();
            sendGroupExamChangeBroadcast();
        } else {
            initPositions();
        }
        baseAdapter = new QuestionGroupsPositionBaseAdapter(getContext(), positions,pagerPosition);
        baseAdapter.setGroupExam(isGroupExam);
        listView.setAdapter(baseAdapter);
        readerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires when the user drags on the last page and the offset settles at 0 pixels,
                // which is an attempt to swipe past the end. Only type 0 reacts, and only while
                // canJumpPage is still true.
                if(isLastPage && isDragPage && positionOffsetPixels==0){
                    if(type==0&&canJumpPage) {
                        // The last checkpoint level routes through the pass-rate check. In every
                        // other case the score is submitted and the single-score screen opens
                        // once.
                        if(isCheckpoint()&&!canSlide()){
                            checkDataSubmit();
                        }else {
                            canJumpPage = false;
                            initScoreCardEntity();
                            scoreCardDialog.submitScore(true);
                            StartIntentConfig.startToSingleScoreActivity(getActivity(),mId,getLIdType(),0,addType);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Updated before anything else here, because playWord, startSSoundTipAnim and the
                // group-exam broadcast all read pagerPosition.
                pagerPosition = position;
                // A page counts as done if it was submitted locally or the server submission list
                // already holds it.
                Utils.setViewPagerSlide(readerViewPager,addType,wordUtils.get(pagerPosition).isSubmit()||isSubmitQuestion(pagerPosition),isInitiative);
                //如果能力值小于1000分，直接播放音频
                if(String.valueOf(pId+qId).equals("0105")){
                    // In Japan mode the Japanese capacity value is used.
                    double capacity = MusicApplication.isJapan?userEntity.capacity_jp:userEntity.capacity;
                    if(capacity <1000){
                        playWord();
                    }
                }
                startSSoundTipAnim();

                // Writes the page into reciteWordUtil so saveData keeps it.
                reciteWordUtil.setPageSelect(position);
                baseAdapter.setSelectPosition(position);
                // Keeps two rows above the current item in the index list. For example, position 7
                // scrolls so that row 5 is at the top, and positions 0 to 2 show from row 0.
                if (position > 2) {
                    listView.setSelection(position - 2);
                } else {
                    listView.setSelection(0);
                }

                //分组测试，通知该页是否已加入分组
                sendGroupExamChangeBroadcast();
                // Set after the broadcast, so onPageScrolled on the new page sees the right value.
                isLastPage = position == wordUtils.size() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;//是否拖拉页面
            }
        });

        // Taps on the current row do nothing. With addType 3 a jump is allowed only to a submitted
        // word, to the first unsubmitted word right after a submitted one, or to a word the server
        // lists as submitted. For example, with words 0 to 2 submitted, row 3 is reachable and row
        // 4 is not.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == pagerPosition) return;
            if(addType!= 3||wordUtils.get(position).isSubmit()) {
                readerViewPager.setCurrentItem(position);
            }else if(!wordUtils.get(position).isSubmit()&&position !=0&&wordUtils.get(position-1).isSubmit()){
                readerViewPager.setCurrentItem(position);
            }else if(isSubmitQuestion(position)){
                readerViewPager.setCurrentItem(position);
            }
        });

        initWordSetData();
        // A non-zero saved page makes setCurrentItem fire onPageSelected, which does the slide,
        // playback and animation work. For page 0 no selection event fires, so the else branch
        // does that work directly.
        if (pagerPosition != 0&&readerViewPager.getCurrentItem()!=pagerPosition) {
            readerViewPager.setCurrentItem(pagerPosition);
        }else {
            isLastPage = pagerPosition == wordUtils.size() - 1;
            Utils.setViewPagerSlide(readerViewPager,addType,wordUtils.get(pagerPosition).isSubmit(),isInitiative);
            //如果能力值小于1000分，直接播放音频
            double capacity = MusicApplication.isJapan?userEntity.capacity_jp:userEntity.capacity;
            if(capacity <1000){
                playWord();
            }
            startSSoundTipAnim();
        }
        // On the last checkpoint level the check runs at once. The learner is then sent to the
        // first unsubmitted word or on to the level result.
        if(!canSlide()){
            checkDataSubmit();
        }
    }

    private String getLIdType(){
        // Needs lIds to be non-null with at least one element. The result keys checkpoint
        // broadcasts and server submission lookups.
        return pId+qId+lIds[0];
    }

    //播放设置获取
    private void initWordSetData() {
        // Reads the automatic-reading setting into speakIsOpen.
        speakIsOpen = Utils.getAutomaticReading(getContext());
    }

    private void initEngine() {
        // Engine setup runs off the UI thread. Its callbacks post back with runOnUiThread before
        // touching views.
        new Thread(){
            @Override
            public void run() {
                // nId is known to be non-empty here because onCreateView returned early otherwise.
                if(nId.equals("0")||"18".equals(nId)) {
                    try {
                        mEngine = SingEngine.newInstance(getContext());
                        mEngine.setListener(mResultListener);
                        mEngine.setOnEndCallback(mOnEndCallback);
                        mEngine.setAudioErrorCallback(mAudioErrorCallback);
                        mEngine.setAudioType(AudioTypeEnum.WAV);
                        mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                        mEngine.setLogLevel(4L);
                        mEngine.disableVolume();
                        mEngine.setOpenVad(false, null);
                        JSONObject json = mEngine.buildInitJson("YOUR_APP_KEY","YOUR_SECRET_KEY" );
                        mEngine.setNewCfg(json);
                        // Once createEngine succeeds, mResultListener.onReady dismisses the dialog
                        // and builds the pages.
                        mEngine.createEngine();
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.d("初始化失败");
                        // A detached fragment has no activity, so the failure is only logged.
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(() -> {
                                dialog.dismiss();
                                L.t(getContext(),"评测引擎初始化失败");
                            });
                        }
                    }
                }else if(nId.equals("17")){
                    // Success or failure comes back through the OnInitEngineListener attached in
                    // onCreateView.
                    SkEgnManager.getInstance(getActivity()).initCloudEngine("YOUR_APP_KEY","YOUR_SECRET_KEY",uId,engineSetting);
                }
            }
        }.start();
    }

    OnEndCallback mOnEndCallback = body -> getActivity().runOnUiThread(() -> {
    });

    /**
     * Engine audio errors only show the numeric code in a toast.
     */
    AudioErrorCallback mAudioErrorCallback = new AudioErrorCallback() {
        @Override
        public void onAudioError(final int exerciseCode) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() { L.t(getContext(),"错误码:" + exerciseCode); } });
        }
    };

    /**
     * The SingEngine calls these from its own thread. Work that touches views or sends broadcasts
     * is posted to the UI thread.
     */
    ResultListener mResultListener = new ResultListener() {

        @Override
        public void onBegin() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isSSound = true;
                }

            });
        }

        @Override
        public void onEnd(int err, String errMsg) {
            // Clears the recording flag directly from the engine thread, with no post to the UI
            // thread.
            isSSound = false;
            Log.w("WordNewSSoundFragment", "threadId: " + Thread.currentThread().getId() + "  onEnd: " + err);
        }

        @Override
        public void onResult(JSONObject result) {
            Log.d("WordNewSSoundFragment", result.toString());
            isSSound = false;
            // The raw result JSON goes out as a RESULT broadcast for the page currently shown.
            getActivity().runOnUiThread(() -> sendResultBroadcast(result.toString()));

        }


        @Override
        public void onUpdateVolume(int i) {
            Log.w("WordNewSSoundFragment", "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + i);
        }

        @Override
        public void onFrontVadTimeOut() {
            Log.w("WordNewSSoundFragment", "threadId: " + Thread.currentThread().getId() + "  onFrontVadTimeOut: 前置超时");
        }
        @Override
        public void onBackVadTimeOut() {
            Log.w("WordNewSSoundFragment", "threadId: " + Thread.currentThread().getId() + "  onBackVadTimeOut: 后置超时");
        }

        @Override
        public void onRecordLengthOut() {
            Log.w("WordNewSSoundFragment", "threadId: " + Thread.currentThread().getId() + "  onRecordLengthOut: 录音超时");
        }

        @Override
        public void onReady() {
            // Building the pages depends on this callback on the SingEngine path. If the activity
            // is gone, nothing is built.
            if(getActivity()!=null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        initData();
                    }
                });

            }
            Log.w("WordNewSSoundFragment", "threadId: " + Thread.currentThread().getId() + "  onReady");
        }

        @Override
        public void onPlayCompeleted() {
        }

        @Override
        public void onRecordingBuffer(byte[] data, int size) {

        }

        @Override
        public void onRecordStop() {

        }

    };

    private void sendResultBroadcast(String s) {
        Intent intent = new Intent();
        // pagerPosition is read when the broadcast is sent, so the result is tagged with the page
        // shown at that moment.
        intent.putExtra("position", pagerPosition);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("result", s);
        intent.setAction(RESULT);
        // A detached fragment drops the broadcast.
        if (getContext() == null) return;
        getContext().sendBroadcast(intent);
    }

    private void sendStartEvaluateBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.setAction(EVALUATE);
        if (getContext() == null) return;
        getContext().sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        // Deferred with post, so it runs after the page change requested just before it has been
        // processed. The intent is built inside the runnable, so it carries the pagerPosition at
        // that point.
        readerViewPager.post(() -> {
            Intent intent = new Intent();
            intent.putExtra("position", pagerPosition);
            intent.putExtra("pId", pId);
            intent.putExtra("qId", qId);
            intent.putExtra("type", type);
            intent.setAction(REDO);
            if (getContext() == null) return;
            getContext().sendBroadcast(intent);
        });
    }

    @Override
    public void onClick(View v) {
        if(v==playTv){
            // Playback is blocked during recording.
            if(isSSound){
                return;
            }
            boolean playResult = playWord();
            if(!playResult){
                L.t(getContext(),"评测后才能播放单词",Gravity.CENTER);
            }
        }else if(v==replayTv){
            // Plays the learner's own recording for the current word from the same path that
            // recording writes to.
            String wordWavPath = getWordWavPath(wordUtils.get(pagerPosition).getWordName());
            File file = new File(wordWavPath);
            if(file.exists()){
                syntheticAudio.startUrlSpeaking(wordWavPath,syntheticAudioListener);
            }else {
                Toast.makeText(getContext(),"未找到录音文件",Toast.LENGTH_SHORT).show();
            }
        }else if(v==mark){
            // The score card is offered only for type 0.
            if(type==0){
                if(wordUtils!=null&&wordUtils.size()>0){
                    initScoreCardEntity();
                    scoreCardDialog.show();
                }else {
                    L.t(getContext(),"没有数据");
                }
            }else {
                L.t(getContext(),"错题模式无法评分");
            }
        }else if(v.getId()==R.id.next_class_tv){
            sendLastOrNextClassBroadcast(1);
        }else if(v.getId()==R.id.last_class_tv){
            sendLastOrNextClassBroadcast(0);
        }
    }

    private void sendLastOrNextClassBroadcast(int nextType) {
        int changeModel;
        // Since the buttons are wired only when SP_KEY is empty, addType 3 sends changeModel 1 and
        // every other addType sends 2.
        if(addType== 3){
            changeModel = TextUtils.isEmpty(SP_KEY) ? 1 : 0;
        }else {
            changeModel = 2;
        }
        Intent intent = new Intent("com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS");
        intent.putExtra("changeModel",changeModel);
        intent.putExtra("nextType",nextType);
        getContext().sendBroadcast(intent);
    }

    private String getWordWavPath(String name) {
        // For example, mId "m1", word "apple", pId "01", qId "05" and addType 3 give "<user
        // dir>SSound/m1apple01053.wav".
        return getWordWavDirPath()+getWordName(name);
    }

    private String getWordWavDirPath() {
        return MusicUtil.getUserDir()+"SSound"+"/";
    }

    private String getWordName(String name) {
        return mId + name + pId + qId + addType+".wav";
    }

    private void initScoreCardEntity() {
        // Scores are computed from the current wordUtils each time, so the card reflects the
        // latest answers.
        List<ScoreCardEntity> strings = ScoreValueUtil.getInstance(getContext()).getScoreCardEntity(pId, qId,mId, wordUtils,nId);
        initScoreCardDialog(strings);
    }

    private void initScoreCardDialog(List<ScoreCardEntity> strings) {
        // Any previous dialog is closed and dropped, so each call builds a fresh dialog with the
        // new entries.
        if(scoreCardDialog!=null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        if(scoreCardDialog==null) {
            scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(String.valueOf(pId + qId),nId), strings,addType,sType);
        }
    }

    private boolean playWord() {
        // On the SingEngine path the word is spoken only when pId+qId is "0105" or the word is
        // already submitted. A false return makes onClick show the "evaluate first" toast. Every
        // other nId always speaks and returns true.
        if("0".equals(nId)||"18".equals(nId)){
            if(String.valueOf(pId + qId).equals("0105")||wordUtils.get(pagerPosition).isSubmit()){
                syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(),wordUtils.get(pagerPosition).getWordPhonogram(),syntheticAudioListener);
                return true;
            }else {
                return false;
            }
        }else {
            syntheticAudio.startJapanSpeaking(wordUtils.get(pagerPosition).getWordName(),wordUtils.get(pagerPosition).getWordPhonogram(),"japan",syntheticAudioListener);
            return true;
        }
    }

    /**
     * Speech start and completion are ignored. Only errors are shown to the user.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onCompleted(MediaPlayer player) {

        }

        @Override
        public void onError(String errMessage) {
            L.t(getContext(), errMessage);
        }
    };

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A per-word result from a child page.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordNewSSoundChildFragment.RESULT")) {
                int position = intent.getIntExtra("position", 0);
                int intentType = intent.getIntExtra("type", 0);
                String pid = intent.getStringExtra("pId");
                String qid = intent.getStringExtra("qId");
                // Results for another page, type or group are ignored. Only the page now shown is
                // updated.
                if (position != pagerPosition||intentType!=type||!pId.equals(pid)||!qId.equals(qid)) return;

                // Persists the group before the markers change, so the result is kept even if a
                // later step fails.
                saveData();

                boolean isSure = intent.getBooleanExtra("isSure",false);
                // Marks the index row 0 when the answer was accepted and 1 when it was not.
                if(isSure){
                    positions.set(position, 0);
                }else {
                    positions.set(position, 1);
                }
                baseAdapter.setPositions(positions);

                if(!isSure){
                    // The error dialog is created once and reused. Confirming it runs the same
                    // checkDataSubmit path that an accepted answer runs straight away.
                    if(tipErrorDialog==null){
                        tipErrorDialog = new MessageDialog(getActivity(),"提示","确定",Gravity.BOTTOM);
                        tipErrorDialog.setTouchOutside(false);
                        tipErrorDialog.setCancelVisibility(View.GONE);
                        tipErrorDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                checkDataSubmit();
                            }

                            @Override
                            public void onCancelClick(int type) {

                            }
                        });
                    }

                    String errorMessage = "评测不合格";
                    if("0106".equals(pId+qId)){//附加单词的词根读音
                        errorMessage+="\n"+wordUtils.get(position).getRoot_sound();
                    }
                    tipErrorDialog.show();
                    tipErrorDialog.initData(errorMessage);

                }else {
                    checkDataSubmit();
                }
                SendBroadcastUtil.sendGroupScoreChangeBroadcast(getContext(),pId+qId,type);
            }else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR")) {
                // Rebuilds group-exam markers from the table when the clear command arrives, but
                // only if the word list exists.
                if (wordUtils != null) {
                    initPositions2();
                }
                SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(),1,false);
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE")) {
                // Adds or removes the current word in the group-exam table, for this group only.
                String pid = intent.getStringExtra("pId");
                String qid = intent.getStringExtra("qId");
                if (!pid.equals(pId) || !qId.equals(qid))return;
                GroupExamBean groupExamByMidPIdQId = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId,wordUtils.get(pagerPosition).gettId());
                boolean isAdd = false;
                // A word not yet in the table is inserted with its lId, mId, pId, qId, tId and
                // page position, and marked 1. A stored word is deleted and marked 0.
                if(groupExamByMidPIdQId==null) {
                    groupExamByMidPIdQId = new GroupExamBean();
                    groupExamByMidPIdQId.setLId(lIds[0]);
                    groupExamByMidPIdQId.setMId(mId);
                    groupExamByMidPIdQId.setPId(pId);
                    groupExamByMidPIdQId.setQId(qId);
                    groupExamByMidPIdQId.setTId(wordUtils.get(pagerPosition).gettId());
                    groupExamByMidPIdQId.setTPosition(pagerPosition);
                    GroupExamDBHelper.getInstance(getContext()).addGroupExamBean(groupExamByMidPIdQId);
                    positions.set(pagerPosition,1);
                    isAdd = true;
                }else{
                    GroupExamDBHelper.getInstance(getContext()).deleteByGroupExam(groupExamByMidPIdQId);
                    positions.set(pagerPosition,0);
                }
                SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(),1,isAdd);
                baseAdapter.notifyDataSetChanged();
            }else if(intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")){
                // Starts redo mode at errorStartPosition. The wrong word there is marked
                // unsubmitted so it can be answered again.
                String pid = intent.getStringExtra("pId");
                String qid = intent.getStringExtra("qId");
                if (!pid.equals(pId) || !qId.equals(qid))return;
                isInitiative = true;
                WordUtil wordUtil = wordUtils.get(errorStartPosition);
                wordUtil.setSubmit(false);
                // If the word is already on screen, no page-selection event will fire, so playback
                // and the slide state are refreshed here.
                if(errorStartPosition == pagerPosition){
                    playWord();
                    Utils.setViewPagerSlide(readerViewPager,addType,wordUtils.get(pagerPosition).isSubmit(),isInitiative);
                }else {
                    readerViewPager.setCurrentItem(errorStartPosition);
                }
                // The redo broadcast is posted, so it is handled after the page change above.
                sendRedoBroadcast();
            }else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.NOT_SAVE_QUESTION_DATA")) {
                saveQuestion = false;
            }
        }
    };

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.fragments.WordNewSSoundChildFragment.RESULT");
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_STATE");
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_EXAM_ALL_CLEAR");
        filter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.NOT_SAVE_QUESTION_DATA");
        // From API 33 the flag form is used. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app. The receiver is tied to the activity, which is why onDestroyView
        // unregisters it there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, filter);
        }
    }

    /**
     * Builds the normal-mode markers, one per word in list order. For example, submitted-right,
     * submitted-wrong and unsubmitted give [0, 1, -1].
     */
    private void initPositions() {
        positions = new ArrayList<>();
        for (WordUtil wordUtil : wordUtils) {
            if(wordUtil.isSubmit()){
                if(wordUtil.isRight()){
                    positions.add(0);
                }else {
                    positions.add(1);
                }
            }else {
                positions.add(-1);
            }
        }
    }

    private void initPositions2() {
        positions = new ArrayList<>();
        // Loads all stored group-exam entries for this mId, pId and qId. Each word is matched by
        // tId and gets 1 when found, otherwise 0.
        List<GroupExamBean> groupExams = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId);
        boolean is;
        for (WordUtil wordUtil : wordUtils) {
            is = false;
            for (GroupExamBean groupExam : groupExams) {
                if (groupExam.getTId().equals(wordUtil.gettId())) {
                    is = true;
                    break;
                }
            }
            if (is) {
                positions.add(1);
            } else {
                positions.add(0);
            }
        }
        // On the first build the index adapter is made after this, from positions.
        if(baseAdapter==null) return;
        baseAdapter.setGroupExam(isGroupExam);
        baseAdapter.setPositions(positions);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The SkEgnManager is recycled whatever nId is.
        SkEgnManager.getInstance(getContext()).recycle();

        // For type 0 with words loaded, the score is submitted and the group saved before
        // teardown.
        if(type==0){
            if(wordUtils!=null&&wordUtils.size()>0) {
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
            saveData();
        }

        // Matches the registration done at the start of onCreateView.
        getActivity().unregisterReceiver(myReceiver);
        if(initiativeDialog!=null&&initiativeDialog.isShowing()){
            initiativeDialog.dismiss();
        }
        if(mEngine!=null) {
            mEngine.cancel();
        }
        if(syntheticAudio!=null) {
            syntheticAudio.stopSpeaking();
        }
    }

    /**
     * 保存当前Fragment的状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists progress whenever the system saves state, not only on destroy.
        saveData();
    }

    private void saveData() {
        // Only type 0 groups are stored, and only after data has loaded and no
        // NOT_SAVE_QUESTION_DATA broadcast has arrived.
        if (type == 0&&reciteWordUtil!=null&&saveQuestion) {
            SharedPreferencesUtil.setQuestionGroups(getContext(),pId,qId, mId, uId, type, sType, GsonUtils.objectToString(reciteWordUtil),addType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the end-of-pager jump after returning from the score screen.
        canJumpPage = true;
    }

    private void initLoadingDialog() {
        // The dialog cannot be dismissed by the user. It is closed only by the engine callbacks or
        // the network error handlers.
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    private void sendGroupExamChangeBroadcast() {
        // Tells listeners, with first argument 0, whether the word now shown is stored in the
        // group-exam table.
        if(!isGroupExam)return;
        GroupExamBean groupExamByMidPIdQId = GroupExamDBHelper.getInstance(getContext()).getGroupExamByMidPIdQId(mId, pId, qId,wordUtils.get(pagerPosition).gettId());
        if(groupExamByMidPIdQId==null){
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(),0,false);
        }else {
            SendBroadcastUtil.sendGroupExamChangeBroadcast(getContext(),0,true);
        }
    }

    /**
     * 闯关模式
     */
    private int checkpointNum;//关卡数
    private boolean isCheckpoint(){
        // True for addType 3 or 4, and only in type 0.
        return (addType == 3 || addType == 4)&&type==0;
    }

    /**
     * The range of wrong answers used for redo. -1 means unset. errorStartPosition also moves
     * forward in getNextErrorPosition.
     */
    private int errorStartPosition = -1;
    private int errorEndPosition = -1;
    /**
     * Scans words in order up to the first unanswered word and counts passes. It then either
     * continues a redo, reports the checkpoint outcome, or jumps to the first unanswered word.
     */
    private void checkDataSubmit() {
        boolean isAllSubmit = true;
        boolean hasError = false;
        int selectPosition = -1;
        int unSubmitPosition = 0;
        int total = 0;
        for (int i = 0; i < wordUtils.size(); i++) {
            WordUtil wordUtil = wordUtils.get(i);
            if(!wordUtil.isSubmit()){
                // With addType 3, a word the server already lists as submitted counts as a pass
                // even if it was not submitted here.
                if(addType==3&&isSubmitQuestion(i)){
                    total++;
                }else {
                    isAllSubmit = false;
                    unSubmitPosition = i;
                    break;
                }
            }else if(!wordUtil.isRight()){
                //针对重置 只能操作两个错题之间的数据
                if(errorStartPosition == -1){
                    errorStartPosition = i;
                }
                // selectPosition is the first wrong word in this scan. The failure and redo
                // branches below restart from it.
                if(!hasError){
                    hasError = true;
                    selectPosition = i;
                }
                if(!isInitiative){//重置时不进行位置记录
                    errorEndPosition = i;
                }
            }else {
                total++;
            }
        }

        // Redo mode goes to the next wrong answer unless the page shown is the last wrong one or
        // the last page.
        if(isInitiative){
            if(errorEndPosition!=pagerPosition&&errorEndPosition!=-1&&!(pagerPosition==wordUtils.size()-1)){
                int nextErrorPosition = getNextErrorPosition(errorStartPosition);
                WordUtil wordUtil = wordUtils.get(nextErrorPosition);
                wordUtil.setSubmit(false);
                readerViewPager.setCurrentItem(nextErrorPosition);
                sendRedoBroadcast();
            }else {
                // Redo finishes here. Clearing isInitiative before the recursive call makes the
                // second pass take the normal branches, so it cannot recurse again.
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;

                //初始化一次
                checkDataSubmit();
            }
        }else if(isAllSubmit){
            // Resets errorCountNum to 3.
            errorCountNum = 3;//错误次数重置
            // The pass mark is 80 percent for addType 3 and 60 percent otherwise.
            int percentage = addType == 3?80:60;

            // Integer percentage. For example, 7 passes out of 10 words is 70: a fail at 80 for
            // addType 3 and a pass at 60. total 0 always fails.
            if(total==0|| total*100/wordUtils.size()<percentage){//通过率未达到标准
                // A failed level is reported, with code 4, on the first attempt or when the
                // learner is on the last wrong word or the last page. Otherwise the learner moves
                // to the next wrong word for redo.
                if(isErrorTip||pagerPosition==errorEndPosition||pagerPosition==wordUtils.size()-1){
                    errorStartPosition = selectPosition;
                    isErrorTip = false;
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(),4,getLIdType());
                }else{
                    int nextErrorPosition = getNextErrorPosition(errorStartPosition);
                    readerViewPager.setCurrentItem(nextErrorPosition);
                    readerViewPager.post(() -> sendRedoBroadcast());
                }
            }else if(!hasError){//没有出现错误 达到标准 直接下一关
                SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(),0,getLIdType());
            }else { //出现错误，提示是否重做
                errorStartPosition = selectPosition;
                // Passed with some wrong words. The redo start is set to the first wrong word
                // before code 2 is sent.
                SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(),2,getLIdType());
            }
        }else {
            // Not every word is answered yet, so the learner is moved to the first unanswered one.
            readerViewPager.setCurrentItem(unSubmitPosition);
        }

    }

    private int getNextErrorPosition(int position) {
        // Returns the first submitted wrong word after position and sets errorStartPosition to it.
        // If there is none, position is returned unchanged. For example, with wrong words at 2 and
        // 5, a start of 2 returns 5.
        for (int i = position+1; i < wordUtils.size(); i++) {
            WordUtil wordUtil = wordUtils.get(i);
            if(wordUtil.isSubmit()&&!wordUtil.isRight()){
                errorStartPosition = i;
                return i;
            }
        }
        return position;
    }


    private int errorCountNum = 3;
    /**
     * True until the first failed-level report. After that, failures lead to redo of the next
     * wrong word until the learner reaches the last wrong word or the last page.
     */
    private boolean isErrorTip = true;

    private MessageDialog initiativeDialog;

    private void initInitiativeDialog(int type) {
        // Created once and reused. Later calls only set the type and show it again.
        if(initiativeDialog==null) {
            initiativeDialog = new MessageDialog(getActivity(), "恭喜过关,但还有错题", "提示", "修改", "下关");
            initiativeDialog.setTouchOutside(false);
            initiativeDialog.setShowRank(true);
            initiativeDialog.setCanDismiss(false);
            initiativeDialog.setOnRankClickListener(new MessageDialog.OnRankClickListener() {
                @Override
                public void onSureClick() {
                    initiativeDialog.dismiss();
                    // On the last checkpoint level the learner moves on with the level id (code
                    // 0). On earlier levels code 1 is sent.
                    if(parentPosition==checkpointNum-1) {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(),0,getLIdType());
                    }else {
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(),1);
                    }
                }

                @Override
                public void onRankClick() {
                    SendBroadcastUtil.sendCheckpointToRankBroadcast(getContext(),getLIdType());
                }

                @Override
                public void onCancelClick(int position) {
                    initiativeDialog.dismiss();
                    // Reopens the word at the position given by the dialog and enters redo mode,
                    // the same way as the GROUP_CHECKPOINT_REDO broadcast.
                    isInitiative = true;
                    WordUtil wordUtil = wordUtils.get(position);
                    wordUtil.setSubmit(false);
                    if (position == pagerPosition) {
                        playWord();
                    } else {
                        readerViewPager.setCurrentItem(position);
                    }
                    sendRedoBroadcast();
                }
            });
        }
        initiativeDialog.setType(type);
        initiativeDialog.show();
    }

    //不是最后一关或者不是闯关模式时 可以左右滑动
    private boolean canSlide() {
        // For example, with checkpointNum 5, levels 0 to 3 can slide, and level 4 in checkpoint
        // mode cannot.
        return parentPosition<checkpointNum-1||!isCheckpoint();
    }

    private Animation rotate;
    private Animation sSoundAnim;
    /**
     * 初始化语音评测监听事件
     */
    private void initOnTouchListener() {
        //语音
        sSoundTv.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Stops any speech so it is not captured in the recording.
                syntheticAudio.stopSpeaking();
                sSoundAnimBg.setVisibility(View.VISIBLE);
                sSoundAnimIv.setAnimation(rotate);
                // The "17" path records through SkEgnManager with core type sent.eval.jp. It
                // writes to the same directory and file name that the replay button reads.
                if("17".equals(nId)){
                    RecordSetting recordSetting = new RecordSetting("sent.eval.jp", wordUtils.get(pagerPosition).getWordName());
                    recordSetting.setRecordFilePath(getWordWavDirPath());
                    recordSetting.setAudioType("wav");
                    recordSetting.setSlack(1.0);
                    recordSetting.setRecordName(getWordName(wordUtils.get(pagerPosition).getWordName()));
                    SkEgnManager.getInstance(getContext()).startRecord(recordSetting,mOnRecordListener);
                }else {
                    startEvaluate(wordUtils.get(pagerPosition).getWordName());
                }
                // EVALUATE is sent on every press, whichever engine records.
                sendStartEvaluateBroadcast();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release and cancel both stop recording, so a gesture the pager takes over still
                // ends the recording.
                sSoundAnimBg.setVisibility(View.GONE);
                sSoundAnimIv.clearAnimation();
                if("17".equals(nId)){
                    SkEgnManager.getInstance(getContext()).stopRecord();
                }else {
                    mEngine.stop();
                }
            }
            // Consuming the event keeps the later up and cancel events coming to this listener.
            return true;
        });
    }

    /**
     * Callbacks for the SkEgnManager path. They set and clear isSSound in the same way as
     * mResultListener.
     */
    OnRecordListener mOnRecordListener = new OnRecordListener() {
        @Override
        public void onRecordStart() {
            isSSound = true;
        }

        @Override
        public void onRecording(int vadStatus, int soundIntensity) {
            Log.e("17kouyu","音强===>"+soundIntensity);
        }


        @Override
        public void onRecordEnd(String s) {

            isSSound = false;
            // The result text is posted to the UI thread and sent as a RESULT broadcast for the
            // current page.
            getActivity().runOnUiThread(() -> sendResultBroadcast(s));
        }
    };


    private void startEvaluate(String word) {
        // Scores one English word against refText. Any setup error is only printed, so no
        // recording starts.
        try {
            JSONObject cfg =new JSONObject(  );
            cfg.put("coreType", "en.word.score");
            cfg.put("refText", word);
            cfg.put("rank", 100); //分制
            cfg.put("phdet", 1);
            // The recording is written to getWordWavPath, where the replay button looks for it.
            mEngine.setWavPath(getWordWavPath(word));
            JSONObject json = mEngine.buildStartJson("guest", cfg);
            mEngine.setStartCfg(json);
            mEngine.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //评测按钮提示动画
    private void startSSoundTipAnim() {
        sSoundTv.startAnimation(sSoundAnim);
    }

    private void getQuestionScore() {
        OkhttpUtil.getQuestionScore(pId + qId, new InterfaceUtil.QuestionScoreListener() {
            @Override
            public void onError(String message) {
                // A failed score request still continues the chain, with questionScore left at
                // 0.0.
                getUserSubmitQuestion();
            }

            @Override
            public void onSuccess(double score) {
                questionScore = score;
                getUserSubmitQuestion();
            }
        });
    }

    private boolean isSubmitQuestion(int position) {
        // Looks up the key mId + getLIdType() + the word's tId in userSubmitList, using the model
        // score for this group and the addType.
        return ScoreValueUtil.getInstance(getContext()).isSubmitQuestion(userSubmitList,mId+getLIdType()+wordUtils.get(position).gettId(),ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId,null),addType);
    }

    private void initVoiceTrans(){

    }

    private UserEntity userEntity;

}
