/*
 * Runs a letter-level word exercise. A speech-scoring engine is created on a background thread,
 * and once it reports ready, the fragment loads or builds a list of exercise entries and shows one
 * child page per entry in a ViewPager. Each example word yields three entries, one per question
 * model, and the entries and the current page live in a model saved to SharedPreferences under a
 * user, course and parent-position key. Child pages, this fragment and the hosting activity
 * exchange EventBus messages filtered by parent and child position. A passing pronunciation score
 * is forwarded to the child page, and a right answer reported back makes the word play and the
 * pager advance when playback ends.
 */
package com.alvonor.yctlw.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.SingEngine;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnEndCallback;
import com.xs.impl.ResultListener;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.entity.ChildEnWordEvaluationEntity;
import com.alvonor.yctlw.gson.ChildEnglishGson;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.model.ChildEnWordEvaluationModel;
import com.alvonor.yctlw.model.evenbus.ChildEn.ChildFragmentToFragmentMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToActivityMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChildEnglishWordEvaluationFragment extends BaseFragment {

    private final static String TAG = ChildEnglishWordEvaluationFragment.class.getSimpleName();
    /**
     * Created and configured on the thread started by initEngine, then used from the UI thread by
     * the touch listener and onDestroyView; it stays null if SingEngine.newInstance throws.
     */
    private SingEngine mEngine;
    /**
     * Filled by ButterKnife.bind in onCreateView, together with the four view fields below, and
     * released in onDestroyView.
     */
    Unbinder unbinder;
    TextView evaluationBt;
    ViewPagerSlide viewPager;
    ImageView recordIv;
    RelativeLayout recordBg;

    /**
     * These fields are set only by getInstance and are not restored after recreation, which is why
     * onCreateView and onDestroyView test childEnList for null.
     */
    private String cId;
    private String uId;
    private int parentPosition;
    private String questionType;
    private List<ChildEnglishGson.ListBean> childEnList;
    private Animation rotate;
    /**
     * Maps a single letter string to its audio URL; letters missing from it get an empty URL in
     * the built entries.
     */
    private Map<String, String> mp3Map;

    /**
     * The values go straight into fields rather than an arguments Bundle, so only an instance
     * built here has content.
     */
    public static ChildEnglishWordEvaluationFragment getInstance(String cId, List<ChildEnglishGson.ListBean> childEnList, String uId, int parentPosition, String questionType, Map<String, String> mp3Map) {
        ChildEnglishWordEvaluationFragment childEnglishWordEvaluationFragment = new ChildEnglishWordEvaluationFragment();
        childEnglishWordEvaluationFragment.cId = cId;
        childEnglishWordEvaluationFragment.childEnList = childEnList;
        childEnglishWordEvaluationFragment.uId = uId;
        childEnglishWordEvaluationFragment.parentPosition = parentPosition;
        childEnglishWordEvaluationFragment.questionType = questionType;
        childEnglishWordEvaluationFragment.mp3Map = mp3Map;
        return childEnglishWordEvaluationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_en_word_evaluation, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (childEnList == null)
            return view;
        // Registered only for pages that build content and unregistered in onDestroyView, so
        // messages reach the fragment only while its view exists.
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, view);
        // syntheticAudio also marks the view as alive: it is non-null from here until
        // onDestroyView, and the posted engine callbacks check it before touching the dialog or
        // building pages.
        syntheticAudio = new SyntheticAudio(getContext());
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        initBaseLoadingDialog();
        // Stays visible until the engine's onReady, its audio error callback or a creation
        // failure dismisses it.
        dialog.show();
        initEngine();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A stored model for this key is used as is; entries are rebuilt only when the lookup
        // yields null.
        model = GsonUtils.stringToBean(SharedPreferencesUtil.getString(getContext(), "CHILD_ENGLISH_1", getKey(), null), ChildEnWordEvaluationModel.class);
        if (model == null) {
            model = new ChildEnWordEvaluationModel();
            List<ChildEnWordEvaluationEntity> wordEvaluationEntities = new ArrayList<>();
            int wordId = 0;
            // Collects every list item's getWord and getWord_lower values; in question model 1 a
            // letter equal to any of them becomes a blank.
            List<String> lowerWords = new ArrayList<>();
            for (ChildEnglishGson.ListBean answer : childEnList) {
                lowerWords.add(answer.getWord());
                lowerWords.add(answer.getWord_lower());
            }
            for (ChildEnglishGson.ListBean list : childEnList) {
                for (ChildEnglishGson.ListBean.ExpBean exp : list.getExp()) {
                    String word = exp.getWord();
                    // Empty pieces from the split are skipped below, so answers, userAnswers and
                    // letterUrls get one element per character and stay index-aligned, e.g. "cat"
                    // gives c, a, t.
                    String[] wordSplits = word.split("");
                    // three question models per word
                    for (int i = 0; i < 3; i++) {
                        ChildEnWordEvaluationEntity wordEvaluationEntity = new ChildEnWordEvaluationEntity();
                        List<String> answers = new ArrayList<>();
                        List<ChildEnWordEvaluationEntity.UserAnswer> userAnswers = new ArrayList<>();
                        List<String> letterUrls = new ArrayList<>();
                        wordEvaluationEntity.setQuestionModel(i);
                        for (String answer : wordSplits) {
                            if (TextUtils.isEmpty(answer)) {
                                continue;
                            }
                            ChildEnWordEvaluationEntity.UserAnswer userAnswer = new ChildEnWordEvaluationEntity.UserAnswer();
                            answers.add(answer);
                            // Worked case for model 1: if lowerWords contains "a" and the word is
                            // "cat", then "a" is a blank while "c" and "t" are shown prefilled.
                            if (i == 1) {
                                if (lowerWords.contains(answer)) {
                                    userAnswer.setFill(true);
                                    userAnswer.setUserAnswer("");
                                } else {
                                    userAnswer.setFill(false);
                                    userAnswer.setUserAnswer(answer);
                                }
                            } else {
                                // Models 0 and 2 make every letter a blank.
                                userAnswer.setUserAnswer("");
                                userAnswer.setFill(true);
                            }
                            userAnswers.add(userAnswer);
                            // An empty URL keeps letterUrls aligned with answers when mp3Map is
                            // null or lacks the letter.
                            if (mp3Map != null && mp3Map.containsKey(answer)) {
                                letterUrls.add(mp3Map.get(answer));
                            } else {
                                letterUrls.add("");
                            }
                        }
                        // Index of the first blank, used as the starting answer position. For
                        // "cat" in model 1 with only "a" blank it is 1. It stays 0 when no letter
                        // is blank.
                        int firstFiill = 0;
                        for (int i1 = 0; i1 < userAnswers.size(); i1++) {
                            if (userAnswers.get(i1).isFill()) {
                                firstFiill = i1;
                                break;
                            }
                        }
                        // The id joins course, question type, the entry of Utils.getLIds picked by
                        // the question model, and Utils.getThreeDigits of wordId. wordId counts
                        // example words across all list items, so the three models of one word
                        // share it.
                        wordEvaluationEntity.setQuestionId(cId + questionType + Utils.getLIds()[i] + Utils.getThreeDigits(wordId));
                        wordEvaluationEntity.setAnswerIndex(firstFiill);
                        wordEvaluationEntity.setFillStart(firstFiill);
                        wordEvaluationEntity.setWordImageUrl(exp.getPicture());
                        wordEvaluationEntity.setWordUrl(exp.getMp3());
                        wordEvaluationEntity.setAnswers(answers);
                        wordEvaluationEntity.setUserAnswers(userAnswers);
                        wordEvaluationEntity.setWord(word);
                        wordEvaluationEntity.setLetterUrls(letterUrls);
                        wordEvaluationEntities.add(wordEvaluationEntity);
                        LogUtil.d(wordEvaluationEntity.getQuestionId());
                    }
                    wordId++;
                }
            }
            model.setWordEvaluationEntities(wordEvaluationEntities);
        }
        // Whether loaded or built, the pager, touch listener and playback all read entries from
        // this list.
        wordEvaluationEntities = model.getWordEvaluationEntities();
        // Must run after wordEvaluationEntities is set, because the touch listener and the pager
        // both read it.
        initOnTouchListener();
        initFragment();
    }

    private void initOnTouchListener() {
        // The handler is installed once, and only if no scoring session has begun by then.
        if (!isSSound && wordEvaluationEntities != null) {
            evaluationBt.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    syntheticAudio.stopSpeaking();
                    recordBg.setVisibility(View.VISIBLE);
                    recordIv.setAnimation(rotate);
                    // Scores only the letter at the entry's answerIndex; for "cat" with
                    // answerIndex 1 the reference text is "a".
                    startEvaluate(wordEvaluationEntities.get(childPosition).getAnswers().get(wordEvaluationEntities.get(childPosition).getAnswerIndex()));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    recordIv.clearAnimation();
                    recordBg.setVisibility(View.GONE);
                    // Stopping ends the recording; the score arrives later through onResult.
                    mEngine.stop();
                }
                // Consuming every event, including DOWN, keeps the button receiving the UP or
                // CANCEL that stops the recording.
                return true;
            });
        }
    }

    private void initFragment() {
        if (wordEvaluationEntities == null) {
            return;
        }
        // Any non-zero errorNum blocks the automatic advance in playWord's callbacks until a right
        // answer sets it to 0.
        initErrorNum();
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its own position and entry; FragmentPagerAdapter calls getItem
                // only when it holds no fragment for that position yet.
                return ChildEnglishWordEvaluationChildFragment.getInstance(parentPosition, cId, uId, position, wordEvaluationEntities.get(position));
            }

            @Override
            public int getCount() {
                return wordEvaluationEntities.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change resets errorNum, records the page in the model so saveData
                // keeps it, and plays the new word.
                initErrorNum();
                model.setPosition(position);
                childPosition = position;
                playWord();
            }
        });
        childPosition = model.getPosition();
        // setCurrentItem(0) on a pager already at 0 fires no onPageSelected, so page 0 plays its
        // word directly, while any other saved page plays through the listener.
        if (childPosition == 0) {
            playWord();
        } else {
            viewPager.setCurrentItem(childPosition);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered, bound and built nothing.
        if (childEnList == null)
            return;
        // Unregistering first stops EventBus delivery before the views are unbound.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        syntheticAudio.release();
        // Nulling it tells handler callbacks still queued from the engine that the view is gone.
        syntheticAudio=null;
        if (mEngine != null) {
            mEngine.cancel();
        }
        // Persists the final page position and entries under getKey.
        saveData();
    }

    /**
     * 播放音频
     */
    private void playWord() {
        // Completion and playback error are handled alike, so a word whose audio fails still
        // advances after a right answer.
        syntheticAudio.startUrlSpeaking(wordEvaluationEntities.get(childPosition).getWordUrl(), new SyntheticAudioListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted(MediaPlayer mediaPlayer) {
                // errorNum is 0 only after a right answer, so replays from the play button or the
                // error dialog do not move the pager.
                if (errorNum == 0) {
                    nextQuestion();
                }
            }

            @Override
            public void onError(String s) {
                if (errorNum == 0) {
                    nextQuestion();
                }
            }
        });
    }

    private void nextQuestion() {
        // On the last page the activity gets a type 1 message instead. Otherwise, when addType is
        // 3, an entry not yet submitted blocks the step with a toast.
        if (childPosition == wordEvaluationEntities.size() - 1) {
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(1, parentPosition));
        } else {
            if (!wordEvaluationEntities.get(childPosition).isSubmit() && ChildEnglishActivity.addType == 3) {
                L.t(getContext(), "请先完成题目");
            } else {
                viewPager.setCurrentItem(childPosition + 1);
            }
        }
    }

    private void lastQuestion() {
        if (childPosition == 0) {
            // On the first page the activity gets a type 0 message instead of a page change.
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(0, parentPosition));
        } else {
            viewPager.setCurrentItem(childPosition - 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void childFragmentToFragmentEventBus(ChildFragmentToFragmentMessage message) {
        // Every subscriber on the default bus receives each message, so only those for this parent
        // position and the visible child page are handled.
        if (message.parentPosition != parentPosition || message.childPosition != childPosition) {
            return;
        }
        // Only type 2 is acted on. A right answer sets errorNum to 0, so the word plays and then
        // the pager advances; a wrong one opens the error dialog.
        if (message.type == 2) {
            if (wordEvaluationEntities.get(childPosition).isRight()) {
                errorNum = 0;
                playWord();
            } else {
                initErrorMessage();
            }
        }
    }

    private MessageDialog errorMessageDialog;

    private void initErrorMessage() {
        // Built once and reused, so its listener is attached only the first time.
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "选择错误", "提示", "", "确定");
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onCancelClick(int position) {
                }

                @Override
                public void onSureClick() {
                    playWord();
                    // Unless the entry was already marked right, confirming also sends the current
                    // page the same type 2 message as the redo button.
                    if (errorNum != 0) {
                        EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 2, childPosition));
                    }
                }
            });
        }
        errorMessageDialog.show();
        // The message text is set on every show, so it names the current page's word.
        errorMessageDialog.initData("选择错误\n" + wordEvaluationEntities.get(childPosition).getWord());
        errorMessageDialog.setCancelVisibility(View.GONE);
    }

    private int errorNum;
    private int childPosition;

    private void initErrorNum() {
        // Only the zero or non-zero state of errorNum is ever read; 2 just marks "not yet answered
        // right".
        errorNum = 2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fields are not kept in outState, so the saved preference is what a later instance with
        // the same key can resume from.
        saveData();
    }

    private void saveData() {
        if (model != null) {
            // Stored as JSON; e.g. uId "u1", cId "c2" and parentPosition 3 give the key "u1_c2_3".
            SharedPreferencesUtil.setString(getContext(), "CHILD_ENGLISH_1", getKey(), GsonUtils.objectToString(model));
        }

    }

    private ChildEnWordEvaluationModel model;

    private List<ChildEnWordEvaluationEntity> wordEvaluationEntities;


    private String getKey() {
        return uId + "_" + cId + "_" + parentPosition;
    }

    /**
     * Messages to child pages carry type 1 for the sure button and type 2 for redo, addressed by
     * parent and child position.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.last_question_bt:
                lastQuestion();
                break;
            case R.id.play_bt:
                playWord();
                break;
            case R.id.redo_bt:
                // Redo resets errorNum so a repeated answer must be judged right again before
                // playback advances.
                initErrorNum();
                EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 2, childPosition));
                break;
            case R.id.next_question_bt:
                nextQuestion();
                break;
            case R.id.sure_bt:
                EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 1, childPosition));
                break;
        }
    }

    private SyntheticAudio syntheticAudio;

    /**
     * 开始录音
     */
    private void startEvaluate(String word) {
        // On any failure no recording starts, the recording animation is cleared and a message is shown.
        try {
            JSONObject param = new JSONObject();
            param.put("coreType", "en.word.score");
            param.put("refText", word);
            param.put("rank", 100);
            param.put("phdet", 1);
            // The session uses the fixed user id "guest", and the reference text is the single
            // letter passed in.
            JSONObject sessionCfg = mEngine.buildStartJson("guest", param);
            mEngine.setStartCfg(sessionCfg);
            mEngine.start();
        } catch (Exception e) {
            e.printStackTrace();
            recordIv.clearAnimation();
            recordBg.setVisibility(View.GONE);
            L.t(getContext(), "录音失败");
        }
    }

    private boolean isSSound;

    /**
     * The end body is ignored; the UI-thread post runs nothing.
     */
    OnEndCallback mOnEndCallback = body -> getActivity().runOnUiThread(() -> {
    });

    AudioErrorCallback mAudioErrorCallback = errorCode -> getActivity().runOnUiThread(() -> {
        // Clears the session flag and ends the loading dialog, showing the engine's error code.
        isSSound = false;
        dialog.dismiss();
        L.t(getContext(), "错误码:" + errorCode);
    });

    ResultListener mResultListener = new ResultListener() {
        @Override
        public void onBegin() {
            getActivity().runOnUiThread(() -> {
                // isSSound stays true from here until onResult, onEnd or an audio error clears it.
                isSSound = true;
            });
        }

        @Override
        public void onRecordStop() {
        }

        @Override
        public void onResult(JSONObject jsonObject) {
            Log.d(TAG, jsonObject.toString());
            // Called off the UI thread, so the JSON string is handed to handler as what = 1 and
            // parsed and acted on there.
            isSSound = false;
            Message message = new Message();
            message.what = 1;
            message.obj = jsonObject.toString();
            handler.sendMessage(message);

        }

        @Override
        public void onEnd(int i, String s) {
            isSSound = false;
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  " + "onEnd: " + i);
        }

        @Override
        public void onUpdateVolume(int i) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  " + "onUpdateVolume: " + i);
        }

        @Override
        public void onFrontVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  " + "onFrontVadTimeOut: " + "前置超时");
        }

        @Override
        public void onBackVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  " + "onBackVadTimeOut: " + "后置超时");
        }

        @Override
        public void onRecordLengthOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  " + "onRecordLengthOut: " + "录音超时");
        }

        @Override
        public void onPlayCompeleted() {
        }

        @Override
        public void onReady() {
            // Pages are built only if the view still exists, because initData uses the bound views
            // and the pager.
            handler.post(() -> {
                if (syntheticAudio != null) {
                    dialog.dismiss();
                    initData();
                }
            });
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  " + "onReady");
        }

        @Override
        public void onRecordingBuffer(byte[] bytes, int i) {
        }
    };

    /**
     * A Handler made with no arguments uses the Looper of the thread that constructs the fragment;
     * the engine callbacks rely on it to reach the UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String result = (String) msg.obj;
                // An empty result string is dropped without showing any message.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                Gson gson = new Gson();
                SSoundWordResultGson sSoundWordResultGson = gson.fromJson(result, new TypeToken<SSoundWordResultGson>() {
                }.getType());
                // score above 60 counts as passed
                if (sSoundWordResultGson.result.overall > 60) {
                    // Example: overall 61 posts type 6 to the current child page, while 60 or
                    // lower opens the error dialog.
                    EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition, 6, childPosition));
                } else {
                    initErrorMessage();
                }
            }
        }
    };

    private void initEngine() {
        // The engine is created off the UI thread; failures are logged, and the loading
        // dialog is dismissed with a message.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // mEngine is assigned before any setter runs, so if a later step throws,
                    // onDestroyView still finds and cancels this instance.
                    mEngine = SingEngine.newInstance(getContext());
                    mEngine.setListener(mResultListener);
                    mEngine.setOnEndCallback(mOnEndCallback);
                    mEngine.setAudioErrorCallback(mAudioErrorCallback);
                    mEngine.setAudioType(AudioTypeEnum.WAV);
                    mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    mEngine.setLogLevel(4L);
                    mEngine.disableVolume();
                    mEngine.setOpenVad(false, null);

                    JSONObject initCfg = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");

                    mEngine.setNewCfg(initCfg);
                    // Success is not reported here; the listener's onReady later posts initData.
                    mEngine.createEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.d("初始化失败");
                    handler.post(() -> {
                        // Uses the same liveness check as onReady, so nothing is shown after the
                        // view is destroyed.
                        if (syntheticAudio != null) {
                            dialog.dismiss();
                            L.t(getContext(), "初始化失败");
                        }
                    });
                }
            }
        };

        thread.start();
    }
}
