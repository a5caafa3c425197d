/*
 * Runs a spoken pronunciation quiz over a list of letters, words or sentences, one item per page
 * of a ViewPager whose pages are child fragments. The scoring engine is chosen by nId: SingEngine
 * when it is 0, SkEgnManager otherwise. Once that engine reports ready, initData restores or
 * builds the item list and initFragment sets up the pages. While the evaluate button is held, the
 * app records and scores the user. Results come back on engine callbacks and pass through handler
 * to the fragment's thread, where they update the current item, send its score and notify child
 * fragments over EventBus. Progress, including the current page, is stored in SharedPreferences
 * under a key built from uId, cId, addType and the page position.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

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
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ChildEnEvaluationEntity;
import com.alvonor.yctlw.gson.ChildEnglishGson;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.model.ChildEnEvaluationModel;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToActivityMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字母评测
 */
public class ChildEnglishEvaluationLetterFragment extends BaseFragment {
    private static final String TAG = ChildEnglishEvaluationLetterFragment.class.getSimpleName();
    ViewPagerSlide viewPager;
    Button lastQuestionBt;
    Button playBt;
    Button nextQuestionBt;
    Button redoBt;
    TextView evaluationBt;
    ImageView recordIv;
    RelativeLayout recordBg;
    /**
     * Set only when content is built, so onDestroyView unbinds under the same childEnList check as
     * onCreateView.
     */
    Unbinder unbinder;

    private String cId;
    private String uId;
    private String questionType;
    private int addType;
    /**
     * parentPosition picks the mode: 8 and 9 use list items directly, other values use
     * deduplicated example words; 14 and 15 score as sentences; 9 and 15 block replay before
     * submission. childPosition indexes both the pager and evaluationEntities, and is -1 briefly
     * while a redo pass starts.
     */
    private int parentPosition, childPosition;

    private Animation rotate;
    private List<ChildEnglishGson.ListBean> childEnList;
    private List<ChildEnEvaluationEntity> evaluationEntities;
    private ChildEnEvaluationModel evaluationModel;

    // 合成音频
    private SyntheticAudio syntheticAudio;
    /**
     * True from record start until a result or error arrives; initOnTouchListener attaches nothing
     * while it is true.
     */
    private boolean isSSound;
    private EngineSetting engineSetting;
    private SingEngine mEngine;
    /**
     * Name of the SharedPreferences store that saveData and initData both use.
     */
    private String SP;

    /**
     * 评测引擎类型
     */
    private int nId;
    // 当前题目错误次数
    private int errorNum;
    private MessageDialog errorMessageDialog;
    /**
     * Lets the "some items failed" dialog appear once per fragment instance; nextQuestion drops it
     * to 0 the first time it shows the dialog.
     */
    private int redoNum = 1;
    private MessageDialog redoMessageDialog;
    // 是否在重做不合格题目
    private boolean isUpdate;

    /**
     * Fields are set directly rather than through an arguments Bundle, so an instance the system
     * recreates has null childEnList.
     */
    public static ChildEnglishEvaluationLetterFragment getInstance(String cId,
                                                                   List<ChildEnglishGson.ListBean> childEnList,
                                                                   String uId,
                                                                   int parentPosition, String questionType,
                                                                   int nId, int addType, String SP) {
        ChildEnglishEvaluationLetterFragment childEnFragment = new ChildEnglishEvaluationLetterFragment();
        childEnFragment.cId = cId;
        childEnFragment.childEnList = childEnList;
        childEnFragment.uId = uId;
        childEnFragment.parentPosition = parentPosition;
        childEnFragment.questionType = questionType;
        childEnFragment.addType = addType;
        childEnFragment.nId = nId;
        childEnFragment.SP = SP;
        return childEnFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_en_evaluation_letter, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (childEnList == null)
            return view;
        unbinder = ButterKnife.bind(this, view);
        // Spinning animation shown on recordIv while the evaluate button is held.
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        syntheticAudio = new SyntheticAudio(getContext());
        // The loading dialog stays up until an engine ready callback dismisses it, or
        // initialization fails.
        initBaseLoadingDialog();
        dialog.show();
        // The listener is registered before initEngine starts, so the engine's success callback
        // can run initData.
        if (nId == 17) {
            engineSetting = EngineSetting.getInstance(getContext());
            engineSetting.setOnInitEngineListener(new OnInitEngineListener() {
                @Override
                public void onStartInitEngine() {

                }

                @Override
                public void onInitEngineSuccess() {
                    dialog.dismiss();
                    initData();
                }

                @Override
                public void onInitEngineFailed() {
                    L.t(getContext(), "日语评测引擎初始化失败");
                }
            });
        }
        // Starts engine setup on a background thread; data loading waits for its ready callback.
        initEngine();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page bound, started and built nothing.
        if (childEnList == null)
            return;
        unbinder.unbind();
        // Nulling syntheticAudio makes the null check in onPageSelected skip playback after
        // teardown.
        syntheticAudio.release();
        syntheticAudio = null;
        if (mEngine != null) {
            mEngine.cancel();
            mEngine = null;
        }
        // Saves the answers and the current page so that reopening this page resumes where the
        // user left off.
        saveData(parentPosition);
    }

    private void initOnTouchListener() {
        if (!isSSound && evaluationEntities != null) {
            // Press starts recording and release or cancel stops it. Returning true consumes the
            // press so the matching ACTION_UP is delivered here.
            evaluationBt.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    syntheticAudio.stopSpeaking();
                    recordBg.setVisibility(View.VISIBLE);
                    recordIv.setAnimation(rotate);
                    if (nId == 0) {
                        // The capital-letter field holds the reference text in every mode,
                        // including words from the example list.
                        startEvaluate(evaluationEntities.get(childPosition).getCapitalLetter());
                    } else {
                        // Pages 14 and 15 use the sentence core type; every other page uses the
                        // word core type.
                        RecordSetting recordSetting = new RecordSetting(parentPosition == 14 || parentPosition == 15 ?
                                "sent.eval.jp" : "word.eval.jp", evaluationEntities.get(childPosition).getCapitalLetter());
                        // The file lands at getWordWavDirPath plus getWordName, the same path
                        // getWordWavPath returns.
                        recordSetting.setRecordFilePath(getWordWavDirPath());
                        recordSetting.setAudioType("wav");
                        recordSetting.setRecordName(getWordName(evaluationEntities.get(childPosition).getCapitalLetter()));
                        recordSetting.setSlack(1.0);
                        SkEgnManager.getInstance(getContext())
                                .startRecord(recordSetting, mOnRecordListener);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    recordIv.clearAnimation();
                    recordBg.setVisibility(View.GONE);
                    if (nId == 0) {
                        mEngine.stop();
                    } else {
                        SkEgnManager.getInstance(getContext())
                                .stopRecord();
                    }
                }
                return true;
            });
        }
    }

    /**
     * For example, cId "c1", word "A", questionType "q" and addType 2 give the file name
     * "c1Aq2.wav" inside the SSound folder.
     */
    private String getWordWavPath(String word) {
        return getWordWavDirPath() + getWordName(word);
    }

    private String getWordWavDirPath() {
        return MusicUtil.getUserDir() + "SSound/";
    }

    private String getWordName(String word) {
        return cId + word + questionType + addType + ".wav";
    }

    /**
     * 开始评测
     */
    private void startEvaluate(String word) {
        // Any exception is only printed, so a failed start yields no result and the press simply
        // ends.
        try {
            JSONObject result = new JSONObject();
            result.put("coreType", "en.word.score");
            result.put("refText", word);
            result.put("rank", 100);
            result.put("phdet", 1);
            JSONObject jsonObject = mEngine.buildStartJson("guest", result);
            mEngine.setStartCfg(jsonObject);
            mEngine.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化评测引擎
     */
    private void initEngine() {
        // Runs off the main thread; the failure path returns to the UI thread to close the dialog.
        // Readiness arrives through mResultListener.onReady when nId is 0 and through the
        // engine-setting listener otherwise.
        new Thread() {
            @Override
            public void run() {
                if (nId == 0) {
                    try {
                        mEngine = SingEngine.newInstance(getContext());
                        mEngine.setListener(mResultListener);
                        mEngine.setOnEndCallback(mOnEndCallback);
                        mEngine.setAudioErrorCallback(mAudioErrorCallback);
                        mEngine.setAudioType(AudioTypeEnum.WAV);
                        //设置是否在线引擎
                        mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                        //设置底层日志等级
                        mEngine.setLogLevel(4L);
                        //关闭音量
                        mEngine.disableVolume();
                        //关闭vad
                        mEngine.setOpenVad(false, null);
                        //构建初始化json
                        JSONObject jsonObject = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                        mEngine.setNewCfg(jsonObject);
                        //创建引擎
                        mEngine.createEngine();
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.d("初始化失败");
                        getActivity().runOnUiThread(() -> {
                            dialog.dismiss();
                            L.t(getContext(), "初始化失败");
                        });
                    }
                } else {
                    SkEgnManager.getInstance(getActivity())
                            .initCloudEngine("YOUR_CLOUD_APP_KEY", "YOUR_CLOUD_SECRET_KEY",
                                    uId, engineSetting);
                }
            }
        }.start();
    }

    /**
     * 加载数据
     */
    private void initData() {
        // Restores the saved model for this user, course, type and page; a fresh item list is
        // built only when nothing is restored.
        evaluationModel = GsonUtils.stringToBean(SharedPreferencesUtil.getString(getContext(), SP, getKey(parentPosition), null),
                ChildEnEvaluationModel.class);
        if (evaluationModel == null) {
            evaluationModel = new ChildEnEvaluationModel();
            List<ChildEnEvaluationEntity> evaluationEntityList = new ArrayList<>();

            // Pages 8 and 9 make one entity per list item. The question id is cId plus
            // questionType plus the item's three-digit index.
            if (parentPosition == 9 || parentPosition == 8) {
                for (int i = 0; i < childEnList.size(); i++) {
                    ChildEnglishGson.ListBean listBean = childEnList.get(i);
                    ChildEnEvaluationEntity entity = new ChildEnEvaluationEntity();
                    entity.setCapitalLetter(listBean.getWord());
                    entity.setLowercaseLetter(listBean.getWord_lower());
                    entity.setLetterUrl(listBean.getMp3());
                    entity.setQuestionId(cId + questionType + Utils.getThreeDigits(i));
                    evaluationEntityList.add(entity);
                }
            } else {
                // Other pages collect the example words from all items and skip items whose
                // example list is null.
                List<ChildEnglishGson.ListBean.ExpBean> expBeans = new ArrayList<>();
                for (ChildEnglishGson.ListBean listBean : childEnList) {
                    if (listBean.getExp() != null)
                        expBeans.addAll(listBean.getExp());
                }
                List<ChildEnglishGson.ListBean.ExpBean> newExpBeans = new ArrayList<>();
                // Keeps the first occurrence of each word and drops later items with an equal
                // word.
                for (ChildEnglishGson.ListBean.ExpBean expBean : expBeans) {
                    boolean isSuccess = true;
                    for (ChildEnglishGson.ListBean.ExpBean newExpBean : newExpBeans) {
                        if (newExpBean.getWord().equals(expBean.getWord())) {
                            isSuccess = false;
                            break;
                        }
                    }
                    if (isSuccess)
                        newExpBeans.add(expBean);
                }
                // Shuffles, then takes at most ten: 14 unique words give 10 items and 6 give 6.
                // Ids are numbered by position in the new list.
                Collections.shuffle(newExpBeans);
                int num = newExpBeans.size() < 10 ? newExpBeans.size() : 10;
                for (int i = 0; i < num; i++) {
                    ChildEnEvaluationEntity entity = new ChildEnEvaluationEntity();
                    entity.setCapitalLetter(newExpBeans.get(i).getWord());
                    entity.setLowercaseLetter("");
                    entity.setLetterUrl(newExpBeans.get(i).getMp3());
                    entity.setQuestionId(cId + questionType + Utils.getThreeDigits(evaluationEntityList.size()));
                    evaluationEntityList.add(entity);
                }
            }
            evaluationModel.setEvaluationEntities(evaluationEntityList);
            // Stores the same freshly built set under page 15's key, so page 15 loads these items
            // instead of building its own shuffle.
            if (parentPosition == 14)
                saveData(15);
        }
        evaluationEntities = evaluationModel.getEvaluationEntities();
        initFragment();
    }

    /**
     * 初始化fragment，添加适配器
     */
    private void initFragment() {
        if (evaluationEntities == null) return;
        // The touch listener is attached only once entities exist, so a press before loading does
        // nothing.
        initOnTouchListener();
        // 加载 fragment
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ChildEnglishEvaluationLetterChildFragment.getInstance(parentPosition, cId, uId,
                        position, evaluationEntities.get(position));
            }

            @Override
            public int getCount() {
                return evaluationEntities.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the saved position, resets attempts and plays the new item's audio.
                childPosition = position;
                evaluationModel.setPosition(position);
                // 切换界面后停止播放音频
                if (syntheticAudio != null) {
                    syntheticAudio.stopSpeaking();
                }
                initErrorNum();
                playWord();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Page 0 is already current, so setCurrentItem(0) would not fire onPageSelected. The first
        // item is therefore played directly, while other saved positions play through the
        // listener.
        initErrorNum();
        childPosition = evaluationModel.getPosition();
        if (childPosition == 0) {
            playWord();
        } else {
            viewPager.setCurrentItem(childPosition);
        }
    }

    /**
     * 播放当前词语
     */
    private boolean playWord() {
        // On pages 9 and 15 an item can't be replayed until it is submitted; the false result
        // makes the play button show a notice.
        if ((parentPosition == 9 || parentPosition == 15) && !evaluationEntities.get(childPosition).isSubmit()) {
            return false;
        }
        syntheticAudio.startUrlSpeaking(evaluationEntities.get(childPosition).getLetterUrl(),
                new SyntheticAudioListener() {
                    @Override
                    public void onStart() {
                        // 播放开始
                    }

                    @Override
                    public void onCompleted(MediaPlayer mp) {
                        // Advances only when errorNum is 0, after a pass or after the last
                        // attempt. A freshly selected page has errorNum 2, so its first playback
                        // does not advance.
                        if (errorNum == 0)
                            nextQuestion(true);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if (errorNum == 0)
                            nextQuestion(true);
                    }
                });
        return true;
    }

    /**
     * Clicks are ignored until the item list is loaded.
     */
    public void onViewClicked(View view) {
        if (evaluationEntities == null) return;
        switch (view.getId()) {
            case R.id.last_question_bt:
                // 上一题
                lastQuestion();
                break;
            case R.id.play_bt:
                // 播放
                if (!playWord()) {
                    L.t(getContext(), getString(R.string.child_en_evaluation_no_play));
                }
                break;
            case R.id.next_question_bt:
                // 下一题
                nextQuestion(false);
                break;
            case R.id.redo_bt:
                // 重做
                if (evaluationEntities.get(childPosition).isSubmit()) {
                    initErrorNum();
                    EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition,
                                            2, childPosition));
                }
                break;
            default:
        }
    }

    /**
     * 下一题逻辑
     *
     * @param isError 是否为自动进入下一题
     */
    private void nextQuestion(boolean isError) {
        // isError is true for automatic advances. Manual "next" on the last item finishes without
        // checking for failures.
        initErrorNum();
        if (childPosition == evaluationEntities.size() - 1) {
            // On the last item, an automatic advance with the allowance still unused checks for
            // any wrong item; if one exists it shows the redo dialog instead of finishing.
            if (isError && redoNum == 1) {
                boolean isSubmitFail = false;
                for (ChildEnEvaluationEntity entity : evaluationEntities) {
                    if (!entity.isRight()) {
                        isSubmitFail = true;
                        break;
                    }
                }
                if (isSubmitFail) {
                    redoNum--;
                    redoMessageDialog();
                    return;
                }
            }
            // Message 1 tells the activity this page is finished.
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(1, parentPosition));
        } else {
            // For addType 3, a manual advance is refused until the current item is submitted. The
            // range check covers childPosition being -1 during a redo pass.
            if (addType == 3 && childPosition >= 0 && childPosition < evaluationEntities.size() &&
                    !evaluationEntities.get(childPosition).isSubmit()) {
                L.t(getContext(), "请先完成题目");
                return;
            }
            // 如果更改过，选择下一个题目时跳过正确题目
            if (isUpdate && isError) {
                for (int i = childPosition + 1; i < evaluationEntities.size(); i++) {
                    if (!evaluationEntities.get(i).isRight()) {
                        childPosition = i;
                        viewPager.setCurrentItem(i);
                        return;
                    }
                }
                EventBus.getDefault().post(FragmentToActivityMessage.getInstance(1, parentPosition));
            } else {
                viewPager.setCurrentItem(childPosition + 1);
            }
        }
    }

    /**
     * 上一题逻辑
     */
    private void lastQuestion() {
        // Before the first item, message 0 asks the activity to go back a page.
        initErrorNum();
        if (childPosition == 0) {
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(0, parentPosition));
        } else {
            viewPager.setCurrentItem(childPosition - 1);
        }
    }

    // 当前题目总共可重试次数
    private void initErrorNum() {
        // Each item allows two scored attempts before it is submitted as failed.
        errorNum = 2;
    }

    /**
     * 初始化错误提示对话框
     */
    private void initErrorMessage(String message) {
        // Created once; the click handler reads errorNum when clicked. If errorNum is not 0, it
        // replays the item and posts a retry (message 2); if it is 0, it advances.
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "", "提示", "", "确定");
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    if (errorNum != 0) {
                        // 发音
                        playWord();
                        EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition,
                                2, childPosition));
                    } else {
                        nextQuestion(true);
                    }
                }

                @Override
                public void onCancelClick(int currentIndex) {

                }
            });
            errorMessageDialog.setCancelVisibility(View.GONE);
        }
        errorMessageDialog.show();
        // The message is set after show, each time the dialog is shown.
        errorMessageDialog.initData(message);
    }

    private void redoMessageDialog() {
        if (redoMessageDialog == null) {
            redoMessageDialog = new MessageDialog(getActivity(), "还有词评测不合格", "提示", "", "修改");
            redoMessageDialog.setTouchOutside(false);
            redoMessageDialog.setCancelVisibility(View.GONE);
            redoMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    // Only wrong items are cleared back to unsubmitted with zero scores; right
                    // items keep their results.
                    for (ChildEnEvaluationEntity dataEntity : evaluationEntities) {
                        if (!dataEntity.isRight()) {
                            dataEntity.setOverall(0);
                            dataEntity.setRecordId("");
                            dataEntity.setSubmit(false);
                            dataEntity.setScore(0.0);
                        }
                    }
                    isUpdate = true;
                    // -1 makes nextQuestion's scan start at item 0. Message 7 tells the child
                    // fragments to refresh for the redo pass.
                    childPosition = -1;
                    EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition,
                            7, childPosition));
                    nextQuestion(true);
                }

                @Override
                public void onCancelClick(int currentIndex) {

                }
            });
        }
        redoMessageDialog.show();
    }

    /**
     * 评测监听
     */
    OnRecordListener mOnRecordListener = new OnRecordListener() {
        @Override
        public void onRecordStart() {
            isSSound = true;
        }

        @Override
        public void onRecording(int currenttime, int vol) {
            Log.e("17kouyu", "音强===>" + vol);
        }

        @Override
        public void onRecordEnd(String json) {
            isSSound = false;
            Message message = new Message();
            message.what = 1;
            message.obj = json;
            handler.sendMessage(message);
        }
    };

    // 评测结束回调
    OnEndCallback mOnEndCallback = body -> getActivity()
            .runOnUiThread(() -> {
            });

    // 音频错误回调
    AudioErrorCallback mAudioErrorCallback = errorCode -> getActivity()
            .runOnUiThread(() -> {
                isSSound = false;
                dialog.dismiss();
                L.t(getContext(), "错误码:" + errorCode);
            });

    /**
     * Callbacks for the SingEngine path; onResult passes the result JSON to handler as message 1,
     * like the other engine.
     */
    ResultListener mResultListener = new ResultListener() {
        @Override
        public void onBegin() {
            getActivity().runOnUiThread(() -> {
                isSSound = true;
            });
        }

        @Override
        public void onResult(JSONObject jsonObject) {
            Log.d(TAG, jsonObject.toString());
            isSSound = false;
            Message message = new Message();
            message.what = 1;
            message.obj = jsonObject.toString();
            handler.sendMessage(message);
        }

        @Override
        public void onEnd(int errNo, String msg) {
            isSSound = false;
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onEnd: " + errNo);
        }

        @Override
        public void onUpdateVolume(int vol) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + vol);
        }

        @Override
        public void onRecordingBuffer(byte[] bytes, int i) {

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

        @Override
        public void onReady() {
            // Engine ready: data loading and the pager setup touch views, so they run on the UI
            // thread.
            getActivity().runOnUiThread(() -> {
                dialog.dismiss();
                initData();
            });
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onReady");
        }

        @Override
        public void onPlayCompeleted() {

        }

        @Override
        public void onRecordStop() {

        }
    };

    /**
     * The no-argument Handler runs messages on the looper of the thread that created the fragment,
     * which keeps scoring and UI updates off the engine callback threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                String msg = (String) message.obj;
                if (TextUtils.isEmpty(msg)) return;
                int score = 0;
                // SingEngine results are read from result.overall through Gson. The other engine's
                // overall and recordId are also stored on the entity. A JSON error leaves score 0,
                // which counts as a failed attempt.
                if (nId == 0) {
                    SSoundWordResultGson sSoundResultGson = new Gson().fromJson(msg, new TypeToken<SSoundWordResultGson>() {
                    }.getType());
                    score = sSoundResultGson.result.overall;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        JSONObject result = jsonObject.getJSONObject("result");
                        score = result.getInt("overall");
                        String recordId = jsonObject.getString("recordId");
                        evaluationEntities.get(childPosition).setOverall(score);
                        evaluationEntities.get(childPosition).setRecordId(recordId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The pass mark is strictly above 60: 61 passes and 60 fails. A pass submits the
                // item and sets errorNum to 0, so the replay started here advances when it
                // completes.
                if (score > 60) {
                    evaluationEntities.get(childPosition).setSubmit(true);
                    evaluationEntities.get(childPosition).setRight(true);
                    errorNum = 0;
                    playWord();
                    evaluationEntities.get(childPosition).setScore(0.5);
                } else {
                    // First failure: 2 becomes 1 and the user is asked to reread. Second failure:
                    // 1 becomes 0, the item is submitted as wrong, and confirming the dialog
                    // advances.
                    errorNum--;
                    if (errorNum <= 0) {
                        // 提交
                        errorNum = 0;
                        evaluationEntities.get(childPosition).setSubmit(true);
                    }
                    evaluationEntities.get(childPosition).setRight(false);
                    evaluationEntities.get(childPosition).setScore(0.0);
                    String content = "";
                    if (parentPosition == 14 || parentPosition == 15) {
                        content = "例句";
                    }
                    initErrorMessage(content + (errorNum == 1 ? "朗读错误，请重读" : "朗读错误,将进入下一题"));
                }
                // 提交本题成绩
                OkhttpUtil.submitOneQuestion(evaluationEntities.get(childPosition).getQuestionId() + "-"
                        + evaluationEntities.get(childPosition).getScore(), addType);
                // Message 1 tells the current child fragment to show its new result.
                EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition,
                        1, childPosition));
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Also saved on state save, since the page may be destroyed without reaching
        // onDestroyView.
        super.onSaveInstanceState(outState);
        saveData(parentPosition);
    }

    /**
     * 保存数据
     */
    private void saveData(int pagerPosition) {

        // Nothing is written before a model exists, so saving earlier cannot overwrite stored
        // progress with empty data.
        if (evaluationModel != null) {
            SharedPreferencesUtil.setString(getContext(), SP, getKey(pagerPosition), GsonUtils.objectToString(evaluationModel));
        }
    }

    /**
     * For example, uId "u", cId "c", addType 2 and position 9 give "u_c_2_9".
     */
    private String getKey(int position) {
        return uId + "_" + cId + "_" + addType + "_" + position;
    }
}
