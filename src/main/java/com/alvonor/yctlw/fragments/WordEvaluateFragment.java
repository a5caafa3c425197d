/*
 * Runs a paged word-pronunciation exercise in which each pager page is a child fragment for one
 * word, and holding a button records the current word and scores it through a speech-scoring
 * engine. The engine is built on a background thread. Its ready callback, or its failure, loads
 * the word group from shared preferences or the network, and then the pager, the per-word status
 * list and the score card are built. Broadcasts link this fragment to its child pages and to the
 * host activity: result, evaluate and redo intents go out carrying position, pId, qId and type,
 * and incoming jump, confirm, play and group-redo intents are filtered on those same keys. After
 * each confirmation, checkDataSubmit decides whether to open the next unanswered word, step
 * through the wrong words again, or report the group as finished.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.xs.SingEngine;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnEndCallback;
import com.xs.impl.ResultListener;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.entity.ScoreCardPositionEntity;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ReciteWordUtil;
import com.alvonor.yctlw.utils.SSoundUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class WordEvaluateFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "WordNewSSoundFragment";
    private static final String ARG_PID = "pId";
    private static final String ARG_QID = "qId";
    private static final String ARG_TYPE = "type";
    private static final String ARG_UID = "uId";
    private static final String ARG_MID = "mId";
    private static final String ARG_STYPE = "sType";
    private static final String ARG_ADD_TYPE = "addType";
    private static final String ARG_MUSIC_TITLE = "musicTitle";
    /**
     * Action strings for the three broadcasts this fragment sends; each intent also carries
     * position, pId, qId and type so that a receiver can match it to one page of one question
     * group.
     */
    public static final String RESULT = "com.yctlw.ycwy.fragments.WordEvaluateFragment.RESULT";
    public static final String EVALUATE = "com.yctlw.ycwy.fragments.WordEvaluateFragment.EVALUATE";
    public static final String REDO = "com.yctlw.ycwy.fragments.WordEvaluateFragment.REDO";
    private String pId;
    private String qId;
    private String[] lIds;
    private int type;
    private String uId;
    private String mId;
    private int sType;
    private int addType;
    /**
     * Index of the page currently shown; onPageSelected keeps it in step with the pager, and most
     * handlers read the current word through it.
     */
    private int pagerPosition;
    private boolean isLastPage;
    /**
     * True only while the user's finger is dragging the pager; together with isLastPage it detects
     * a swipe past the final word.
     */
    private boolean isDragPage;
    /**
     * Makes the jump to the score screen fire once per visit; onPageScrolled clears it and
     * onResume sets it again.
     */
    private boolean canJumpPage = true;
    private String nId = "17";
    private String musicTitle;
    private ReciteWordUtil reciteWordUtil;
    private List<WordUtil> wordUtils;
    /**
     * Has one entry per element of wordUtils and uses the same index, so both lists must be
     * rebuilt together whenever the word list changes.
     */
    private List<Integer> positions;//每题状态：-1 未提交，0 正确，1 错误
    private ViewPager viewPager;
    private LinearLayout playBg;
    private LinearLayout replayBg;
    private RelativeLayout recordBg;
    private ImageView recordIv;
    private TextView scoreTv;
    private Animation rotate;
    private MessageDialog tipErrorDialog;
    private SingEngine mEngine;
    private ScoreCardDialog scoreCardDialog;
    private SyntheticAudio syntheticAudio;
    /**
     * Every branch ignores intents whose pId, qId or type differ from this fragment's, so several
     * instances can share one activity without reacting to each other's events.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.activitys.IPAActivity.TO_POSITION_QUESTION")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                if (pId.equals(WordEvaluateFragment.this.pId) && qId.equals(WordEvaluateFragment.this.qId) && WordEvaluateFragment.this.type == type) {
                    viewPager.setCurrentItem(position);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordEvaluateChildFragment.SURE")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                String sPId = intent.getStringExtra("pId");
                String sQId = intent.getStringExtra("qId");
                // The position must also equal the page on screen, so a confirmation from a page
                // the pager kept off-screen is ignored.
                if (position == pagerPosition && type == WordEvaluateFragment.this.type && pId.equals(sPId) && qId.equals(sQId)) {
                    boolean isSure = intent.getBooleanExtra("isSure", false);
                    if (isSure) {
                        positions.set(position, 0);
                    } else {
                        positions.set(position, 1);
                    }
                    // The status list and score card are refreshed before any dialog opens, so the
                    // header score already includes this answer.
                    sendQuestionList();
                    initScoreCardEntity();
                    if (!isSure) {
                        // The dialog is created once and reused. For a wrong answer,
                        // checkDataSubmit runs only after the user taps its confirm button, while
                        // a correct answer continues at once.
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
                                public void onCancelClick(int type) {
                                }
                            });
                        }
                        tipErrorDialog.show();
                        tipErrorDialog.initData("读词不合格");
                    } else {
                        checkDataSubmit();
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordEvaluateChildFragment.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                String sPId = intent.getStringExtra("pId");
                String sQId = intent.getStringExtra("qId");
                if (position == pagerPosition && type == WordEvaluateFragment.this.type && pId.equals(sPId) && qId.equals(sQId)) {
                    playWord();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.IPAActivity.GROUP_CHECKPOINT_REDO")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                // Starts a redo walk: isInitiative switches checkDataSubmit into redo mode, and
                // the word at errorStartPosition is marked unsubmitted again. This relies on
                // checkDataSubmit having already stored that index when it found a wrong answer.
                if (pId.equals(WordEvaluateFragment.this.pId) && qId.equals(WordEvaluateFragment.this.qId) && WordEvaluateFragment.this.type == type) {
                    isInitiative = true;
                    wordUtils.get(errorStartPosition).setSubmit(false);
                    if (errorStartPosition != pagerPosition)
                        viewPager.setCurrentItem(errorStartPosition);
                    sendRedoBroadcast();
                }
            }
        }
    };
    /**
     * Index of the last wrong word found in the most recent normal scan, or -1; a redo walk ends
     * when it reaches this page.
     */
    private int errorEndPosition;//错误结束的位置
    /**
     * Index of the wrong word the redo walk is on, or -1 when no walk is pending;
     * getNextErrorPosition moves it forward.
     */
    private int errorStartPosition;//错误开始的位置

    /**
     * Both error markers start at -1, meaning no wrong words have been recorded yet.
     */
    public WordEvaluateFragment() {
        this.errorEndPosition = -1;
        this.errorStartPosition = -1;
    }

    /**
     * Stores every argument in the Bundle under the ARG_ keys; onCreate reads them back, so they
     * survive re-creation of the fragment.
     */
    public static WordEvaluateFragment newInstance(String pId, String qId, int type, String uId, String mId, int sType, int addType, String musicTitle) {
        WordEvaluateFragment fragment = new WordEvaluateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PID, pId);
        args.putString(ARG_QID, qId);
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_UID, uId);
        args.putString(ARG_MID, mId);
        args.putInt(ARG_STYPE, sType);
        args.putInt(ARG_ADD_TYPE, addType);
        args.putString(ARG_MUSIC_TITLE, musicTitle);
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
            sType = getArguments().getInt(ARG_STYPE);
            addType = getArguments().getInt(ARG_ADD_TYPE);
            musicTitle = getArguments().getString(ARG_MUSIC_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The engine is started last, and word data is not loaded here: loading waits for the
        // engine's onReady callback, or for its failure path.
        View view = inflater.inflate(R.layout.fragment_word_evaluate, container, false);
        lIds = Utils.getLIds();
        initView(view);
        registerMyReceiver();
        syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        initEngine();
        return view;
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.word_evaluate_fragment_view_pager);
        scoreTv = view.findViewById(R.id.word_evaluate_fragment_score);
        LinearLayout evaluateBg = view.findViewById(R.id.word_evaluate_fragment_evaluate);
        playBg = view.findViewById(R.id.word_evaluate_fragment_play);
        replayBg = view.findViewById(R.id.word_evaluate_fragment_replay);
        recordBg = view.findViewById(R.id.sentence_fill_child_fragment_record_bg);
        recordIv = view.findViewById(R.id.sentence_fill_child_fragment_record);
        evaluateBg.setOnClickListener(this);
        playBg.setOnClickListener(this);
        replayBg.setOnClickListener(this);
        scoreTv.setOnClickListener(this);
        // Touches are ignored until both the words and the engine exist. A press stops any
        // playback and starts recording, and a release or cancel stops it. Returning false lets
        // the view go on handling the touch itself.
        evaluateBg.setOnTouchListener((view1, motionEvent) -> {
            if (wordUtils == null || mEngine == null)
                return false;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                syntheticAudio.stopSpeaking();
                recordBg.setVisibility(View.VISIBLE);
                recordIv.setAnimation(rotate);
                sendEvaluateBroadcast();
                // The key passed here is the word plus pId and qId; the replay button builds its
                // .wav path from the same string.
                SSoundUtil.strtEvaluate(wordUtils.get(pagerPosition).getWordName(), "en.word.score", mEngine, wordUtils.get(pagerPosition).getWordName() + pId + qId);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                recordBg.setVisibility(View.GONE);
                recordIv.clearAnimation();
                mEngine.stop();
            }
            return false;
        });
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvonor.yctlw.activitys.IPAActivity.TO_POSITION_QUESTION");
        filter.addAction("com.yctlw.ycwy.fragments.WordEvaluateChildFragment.SURE");
        filter.addAction("com.yctlw.ycwy.fragments.WordEvaluateChildFragment.PLAY");
        filter.addAction("com.alvonor.yctlw.activitys.IPAActivity.GROUP_CHECKPOINT_REDO");
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * Engine creation and setup run off the UI thread and are configured with WAV audio, cloud
     * scoring, volume callbacks off and voice detection off. On success, onReady later loads the
     * data. On an exception, mEngine is left null and the data is loaded anyway, so the words
     * still show but the record button does nothing.
     */
    private void initEngine() {
        Thread thread = new Thread() {
            public void run() {
                try {
                    mEngine = SingEngine.newInstance(getContext());
                    mEngine.setListener(mResultListener);
                    mEngine.setOnEndCallback(mOnEndCallback);
                    mEngine.setAudioErrorCallback(mAudioErrorCallback);
                    /** 设置音频编码 */
                    mEngine.setAudioType(AudioTypeEnum.WAV);
                    /** 使用云端评分 */
                    mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    /** 设置日志等级 */
                    mEngine.setLogLevel(4);
                    /** 关闭输入音量回调 */
                    mEngine.disableVolume();
                    mEngine.setOpenVad(false, null);
                    JSONObject json = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    mEngine.setNewCfg(json);

                    mEngine.createEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.d("初始化失败");
                    mEngine = null;
                    getActivity().runOnUiThread(() -> initData());
                }
            }
        };
        thread.start();
    }

    /**
     * Saved state for this exact pId, qId, mId, uId, type, sType and addType comes first; only
     * when nothing can be parsed are the words fetched by mId. On a fetch failure code "2000" a
     * new login is requested, and on any other failure the data-over broadcast is still sent
     * without building the pager.
     */
    private void initData() {
        reciteWordUtil = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType), ReciteWordUtil.class);
        if (reciteWordUtil == null) {
            //本地没有的话请求接口
            GetNewWordHttps https = new GetNewWordHttps();
            https.setWordLisntener(new InterfaceUtils.WordLisntener() {
                @Override
                public void onSuccess(List<CourseWordUtil> courseWordUtils) {
                    reciteWordUtil = QuestionGroupsDataHelper.getReciteWordUtil(courseWordUtils, mId);
                    initFragment();
                }

                @Override
                public void onFail(String msg, String message) {
                    if ("2000".equals(msg)) {
                        repeatLogin();
                        return;
                    }
                    sendDataOver();
                }
            });
            https.getWords(mId);
        } else {
            initFragment();
        }
    }

    /**
     * The adapter builds one child page per word, handing it the word and its index. The last
     * selected page is restored from reciteWordUtil before the status list is built.
     */
    private void initFragment() {
        wordUtils = reciteWordUtil.getWordUtils();

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return WordEvaluateChildFragment.newInstance(pId, qId, type, lIds, uId, musicTitle, mId, sType, wordUtils.get(position), position, addType);
            }

            @Override
            public int getCount() {
                if (wordUtils != null)
                    return wordUtils.size();
                else
                    return 0;
            }
        });
        pagerPosition = reciteWordUtil.getPageSelect();
        initPositions();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Fires when, on the last page, a drag comes to rest at offset zero, which is a
                // swipe past the end. It happens only for type 0 and once until onResume: the
                // score is submitted and the single-score screen opens.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                    canJumpPage = false;
                    String lId = getLId();
                    initScoreCardEntity();
                    scoreCardDialog.submitScore(true);
                    StartIntentConfig.startToSingleScoreActivity(getActivity(), mId, lId, 0, addType);
                }
            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                reciteWordUtil.setPageSelect(position);
                // With 5 words, isLastPage is true only at position 4.
                isLastPage = position == wordUtils.size() - 1;
                playWord();
                sendQuestionPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        // A restored page other than 0 goes through setCurrentItem, so onPageSelected plays the
        // word and broadcasts the position. Page 0 is the pager's starting page, so those steps
        // are done directly here.
        if (pagerPosition != 0)
            viewPager.setCurrentItem(pagerPosition);
        else {
            isLastPage = pagerPosition == wordUtils.size() - 1;
            sendQuestionPosition(pagerPosition);
            playWord();
        }
        initScoreCardEntity();
        sendDataOver();
    }

    /**
     * Maps each word to its status. For example, words that are [submitted right, submitted wrong,
     * not submitted] become [0, 1, -1], and the list is then broadcast to the host.
     */
    private void initPositions() {
        positions = new ArrayList<>();
        for (WordUtil wordUtil : wordUtils) {
            if (wordUtil.isSubmit()) {
                if (wordUtil.isRight())
                    positions.add(0);
                else
                    positions.add(1);
            } else
                positions.add(-1);
        }
        sendQuestionList();
    }

    /**
     * Builds a single score-card section titled with the first lId, holding each word's id, score
     * and a 1/0 submitted flag. The section name comes from pId + qId and nId. It is rebuilt from
     * wordUtils on every call, so it always reflects the current answers.
     */
    private void initScoreCardEntity() {
        List<ScoreCardEntity> scoreCardEntities = new ArrayList<>();
        String[] titles = new String[]{lIds[0]};
        String nids[] = new String[]{Utils.getQuestionName(String.valueOf(pId + qId), nId)};
        for (int i = 0; i < titles.length; i++) {
            List<ScoreCardPositionEntity> scoreCardPositionEntities = new ArrayList<>();
            for (int j = 0; j < wordUtils.size(); j++) {
                scoreCardPositionEntities.add(new ScoreCardPositionEntity(wordUtils.get(j).gettId(), wordUtils.get(j).getScore(), wordUtils.get(j).isSubmit() ? 1 : 0));
            }
            scoreCardEntities.add(new ScoreCardEntity(nids[i], scoreCardPositionEntities, pId, qId, mId, titles[i]));
        }
        initScoreCardDialog(scoreCardEntities);
    }

    /**
     * Any previous dialog is closed and dropped, so the null check that follows always creates a
     * fresh one from the new entities. The header text then shows that dialog's total score.
     */
    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntities) {
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        if (scoreCardDialog == null)
            scoreCardDialog = new ScoreCardDialog(getActivity(), Utils.getQuestionName(String.valueOf(pId + qId), nId), scoreCardEntities, addType, sType);
        scoreTv.setText(String.valueOf(scoreCardDialog.getScore()));
    }

    private void sendQuestionList() {
        SendBroadcastUtil.sendQuestionListBroadcast(Objects.requireNonNull(getContext()), qId, pId, type, pagerPosition, positions);
    }

    private void sendQuestionPosition(int position) {
        SendBroadcastUtil.sendQuestionPositionBroadcast(Objects.requireNonNull(getContext()), qId, pId, type, position);
    }

    private void sendDataOver() {
        SendBroadcastUtil.sendDataOverBroadcast(Objects.requireNonNull(getContext()), qId, pId, type);
    }

    /**
     * Carries the engine's raw JSON result as a string, tagged with the page on screen when it
     * arrives.
     */
    private void sendResultBroadcast(String result) {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("result", result);
        intent.setAction(RESULT);
        getContext().sendBroadcast(intent);
    }

    private void sendEvaluateBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.setAction(EVALUATE);
        getContext().sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.setAction(REDO);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        // The record area has no branch here, because recording is driven entirely by the touch
        // listener.
        if (view == playBg) {
            playWord();
        } else if (view == replayBg) {
            // Plays back the recording saved under the user directory's SSound folder, named with
            // the same word + pId + qId key used when recording started; without that file only a
            // toast is shown.
            String filePath = MusicUtil.getUserDir() + "SSound/" + wordUtils.get(pagerPosition).getWordName() + pId + qId + ".wav";
            if (new File(filePath).exists())
                syntheticAudio.startUrlSpeaking(filePath, syntheticAudioListener);
            else
                Toast.makeText(getContext(), "未找到录音文件", Toast.LENGTH_SHORT).show();
        } else if (view == scoreTv) {
            initScoreCardEntity();
            scoreCardDialog.show();
        }
    }

    /**
     * The word is spoken only after it has been submitted, so opening an unanswered page stays
     * silent.
     */
    private void playWord() {
        if (wordUtils.get(pagerPosition).isSubmit())
            syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);
    }

    OnEndCallback mOnEndCallback = body -> getActivity().runOnUiThread(() -> {

    });

    AudioErrorCallback mAudioErrorCallback = body -> {
        Log.d("SSound", "错误码：" + body);
    };

    ResultListener mResultListener = new ResultListener() {
        @Override
        public void onBegin() {
        }

        // Engine callbacks arrive off the UI thread, so the result is posted to the UI thread
        // before it is broadcast to the child page.
        @Override
        public void onResult(JSONObject result) {
            Log.d(TAG, result.toString());
            getActivity().runOnUiThread(() -> sendResultBroadcast(result.toString()));
        }

        @Override
        public void onRecordingBuffer(byte[] audioBuffer, int bufferSize) {
        }

        @Override
        public void onEnd(int errId, String errorInfo) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onEnd: " + errId);
        }

        @Override
        public void onUpdateVolume(int volume) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + volume);
        }

        @Override
        public void onFrontVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onFrontVadTimeOut: 前置超时");
        }

        @Override
        public void onBackVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onBackVadTimeOut: 后置超时");
        }

        @Override
        public void onRecordLengthOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onRecordLengthOut: 录音超时");
        }

        // This is the normal route into initData: the word data loads only once the engine reports
        // it is ready.
        @Override
        public void onReady() {
            getActivity().runOnUiThread(() -> initData());
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onReady");
        }

        @Override
        public void onRecordStop() {
        }

        @Override
        public void onPlayCompeleted() {
        }
    };
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onCompleted(MediaPlayer MediaPlayer) {
        }

        @Override
        public void onError(String error) {
            L.t(getContext(), error);
        }
    };

    /**
     * For type 0, the score is submitted and reciteWordUtil, including the selected page and
     * submit flags, is saved back to preferences; initData reads this on the next visit. The
     * receiver, engine and synthesizer are then released.
     */
    @Override
    public void onDestroy() {
        if (type == 0) {
            if (wordUtils != null && wordUtils.size() > 0) {
                initScoreCardEntity();
                scoreCardDialog.submitScore(true);
            }
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, GsonUtils.objectToString(reciteWordUtil), addType);
        }
        getActivity().unregisterReceiver(myReceiver);
        if (mEngine != null) {
            mEngine.cancel();
        }
        syntheticAudio.release();
        super.onDestroy();
    }

    /**
     * Lets the swipe-past-end jump fire again after returning from the score screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        canJumpPage = true;
    }

    /**
     * True during a redo walk over wrong words, set by the group-redo broadcast and cleared when
     * the walk reaches errorEndPosition.
     */
    private boolean isInitiative;//是否是主动跳转
    private boolean isErrorTip = true;


    private void checkDataSubmit() {
        // The scan stops at the first unsubmitted word, and index counts only the submitted words
        // before it, so index ends as that word's position.
        int index = 0;//第一个未提交的位置
        boolean isSubmit = true;//是否全部提交
        int ErrorPosition = -1;//第一个提交错误的位置
        for (WordUtil wordUtil : wordUtils) {
            if (!wordUtil.isSubmit()) {//未提交的 则跳转到那个页面
                isSubmit = false;
                break;
            } else {
                // ErrorPosition is the first wrong word in this scan and errorStartPosition keeps
                // its earlier value if one exists. Outside a redo walk, errorEndPosition moves to
                // each wrong word found, ending on the last one.
                if (!wordUtil.isRight()) {
                    if (errorStartPosition == -1) {
                        errorStartPosition = index;
                    }
                    if (ErrorPosition == -1) {
                        ErrorPosition = index;
                    }
                    if (!isInitiative) {
                        errorEndPosition = index;
                    }
                }
                index++;
            }
        }


        // Trace with statuses [right, wrong, right, wrong]: a normal scan sets start 1 and end 3.
        // The redo broadcast reopens page 1. After page 1 is confirmed, end 3 is not the current
        // page, so getNextErrorPosition(1) returns 3 and that page is reopened. Confirming page 3
        // reaches the end and resets the walk.
        if (isInitiative) {
            // The walk also stops on the last page, since no later page can be opened.
            if (errorEndPosition != pagerPosition && errorEndPosition != -1 && pagerPosition != wordUtils.size() - 1) {
                int nextErrorPosition = getNextErrorPosition(errorStartPosition);
                wordUtils.get(nextErrorPosition).setSubmit(false);//设置为false
                viewPager.setCurrentItem(nextErrorPosition);
                sendRedoBroadcast();
            } else {//已经到达错误结束页面 重置参数
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                // isInitiative is now false, so this call takes the normal branch and does not
                // recurse again.
                checkDataSubmit();
            }
        } else {
            // When every word is submitted, the host is told to go to the next question: with 0 if
            // none are wrong, and with 1 after errorStartPosition is stored for a later redo.
            if (isSubmit) {
                if (ErrorPosition == -1) {//不存在答题错误的
                    SendBroadcastUtil.sendIpaToNextQuestion(getContext(), 0, getLId());
                } else {
                    errorStartPosition = ErrorPosition;
                    SendBroadcastUtil.sendIpaToNextQuestion(getContext(), 1, getLId());
                }
            } else {
                // Otherwise the first unanswered word is opened.
                viewPager.setCurrentItem(index);
            }
        }
    }


    /**
     * 获取下一个错误的位置
     */
    private int getNextErrorPosition(int index) {
        // The scan begins just after index. The first later word that is submitted and wrong
        // becomes the new errorStartPosition, so the next call continues from there. If no later
        // word is wrong, index itself is returned and errorStartPosition is unchanged.
        int next = index + 1;
        for (int i = next; i < wordUtils.size(); i++) {
            WordUtil wordUtil = wordUtils.get(i);
            if (wordUtil.isSubmit()) {
                if (!wordUtil.isRight()) {
                    errorStartPosition = i;
                    return i;
                }
            }
        }
        return index;
    }


    /**
     * Joins pId, qId and the first lId; the score screen and the next-question broadcasts use this
     * as the group id.
     */
    private String getLId() {
        return pId + qId + lIds[0];
    }


}
