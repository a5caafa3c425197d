/*
 * Runs a spoken-answer scoring page: it shows a question and its answer text, records the learner
 * while a view is held down, and shows the scores the engine returns. onCreateView fills the texts
 * from the question entity, then starts building the engine on a worker thread. A touch-down on
 * the evaluate view configures and starts a recording scored against the answer, and a touch-up or
 * cancel stops it. Engine callbacks arrive through the listener fields and move to the UI thread
 * before they touch views. onDestroyView cancels and drops the engine, and the see-answer button
 * shows or hides the answer.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.SingEngine;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnEndCallback;
import com.xs.impl.ResultListener;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.CantoQuestionEntity;
import com.alvonor.yctlw.gson.SSoundCantoResultGson;
import com.alvonor.yctlw.utils.MusicUtil;

import org.json.JSONObject;

public class CantoSSoundFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "CantoSSoundFragment";
    private int model, parentPosition, type, sType;
    private String mId, uId, pId, qId;
    /**
     * Initial texts only: onCreateView replaces both title and answer with the entity's values
     * before the touch listener can read answer.
     */
    private String title = "早上好！我是吴老师。你叫什名字？\n" +
            "你好！我叫比尔。\n" +
            "下午好，吴老师。\n" +
            "你好，比尔。\n" +
            "再见，比尔。\n" +
            "再见。\n" +
            "结束。";

    private String answer = "Good morning! I'm Miss Wu. What's your name? Hello! My name is Bill." +
            "Good afternoon, Miss Wu." +
            "Hi, Bill." +
            "Bye, Bill." +
            "Goodbye." +
            "The end.";

    private String[] lIds;
    /**
     * Starts true, so the first click on the see-answer button shows the answer; each click flips
     * it.
     */
    private boolean showAnswer = true;
    private TextView accuracyTv, answerTv, fluencyTv, overallTv, titleTv, evaluateTv, recodeTv;
    private LinearLayout resultBg;
    /**
     * Assigned on the worker thread in initEngine and set back to null in onDestroyView, so the
     * touch handler checks for null before stopping it.
     */
    private SingEngine mEngine;
    private Button seeAnswer;
    private RelativeLayout reciteBg;
    private ImageView reciteIv;
    /**
     * Rotation played on the recording indicator while recording; it is loaded in onCreateView.
     */
    private Animation rotate;
    private int id;
    private String musicTitle;
    private CantoQuestionEntity cantoQuestionEntity;

    /**
     * Fields are set directly on the new instance rather than through an arguments Bundle, so a
     * page the system recreates from scratch has none of them, including the question entity that
     * onCreateView reads.
     */
    public static CantoSSoundFragment getInstance(int id, int parentPosition,
                                                  CantoQuestionEntity cantoQuestionEntity,
                                                  String musicTitle, String mId,
                                                  int type, String pId, String qId, String[] lIds, int sType, int model) {
        CantoSSoundFragment cantoSSoundFragment = new CantoSSoundFragment();
        cantoSSoundFragment.id = id;
        cantoSSoundFragment.model = model;
        cantoSSoundFragment.parentPosition = parentPosition;
        cantoSSoundFragment.musicTitle = musicTitle;
        cantoSSoundFragment.mId = mId;
        cantoSSoundFragment.cantoQuestionEntity = cantoQuestionEntity;
        cantoSSoundFragment.type = type;
        cantoSSoundFragment.pId = pId;
        cantoSSoundFragment.qId = qId;
        cantoSSoundFragment.lIds = lIds;
        cantoSSoundFragment.sType = sType;
        return cantoSSoundFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.canto_ssound_fragment, container, false);
        initView(view);
        // The question entity must be non-null here; its answer becomes the reference text for
        // every scoring run.
        title = cantoQuestionEntity.getTitle();
        answer = cantoQuestionEntity.getAnswer();
        titleTv.setText(title);
        answerTv.setText(answer);
        // Engine creation runs on its own thread and this call returns at once, so mEngine may
        // still be null when the view first appears.
        initEngine();
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        initOnTouchListener();
        return view;
    }

    private void initView(View view) {
        accuracyTv = view.findViewById(R.id.canto_ssound_accuracy);
        answerTv = view.findViewById(R.id.canto_ssound_answer);
        fluencyTv = view.findViewById(R.id.canto_ssound_fluency);
        seeAnswer = view.findViewById(R.id.canto_ssound_see_answer);
        overallTv = view.findViewById(R.id.canto_ssound_overall);
        resultBg = view.findViewById(R.id.canto_ssound_result_bg);
        titleTv = view.findViewById(R.id.canto_ssound_title);
        evaluateTv = view.findViewById(R.id.canto_ssound_fragment_read_evaluate);
        recodeTv = view.findViewById(R.id.canto_ssound_fragment_read_recode);
        reciteBg = view.findViewById(R.id.canto_ssound_fragment_recite_recode_bg);
        reciteIv = view.findViewById(R.id.canto_ssound_fragment_recite_recode);
        seeAnswer.setOnClickListener(this);
    }

    private void initOnTouchListener() {
        // Returning true consumes the whole gesture, which is what lets this view receive the
        // ACTION_UP or ACTION_CANCEL that stops the recording; a press therefore records for as
        // long as the finger stays down.
        evaluateTv.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                strtEvaluate(answer);
            }else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                // The engine may not exist yet, or may already have been cleared by onDestroyView.
                if (mEngine != null) {
                    mEngine.stop();
                }
            }
            return true;
        });
    }

    /**
     * 开始打分
     * @param answer answer
     */
    private void strtEvaluate(String answer) {
        // Every step sits in one try, so a failure anywhere, including a call made before the
        // worker thread has assigned mEngine, is printed and the press starts nothing.
        try {
            // 初始化传输数据
            JSONObject cfgData = new JSONObject();
            cfgData.put("coreType", "en.pred.score");
            // The answer text is the reference the recording is scored against, so changing answer
            // changes what the learner is judged on.
            cfgData.put("refText", answer);
            cfgData.put("rank", 100);

            // 配置音频保存路径
            String path = MusicUtil.getUserDir() + "SSound/" + pId + qId + mId +  type + ".wav";
            mEngine.setWavPath(path);

            // The start config must be set before start(), which begins recording with the score
            // request built above.
            JSONObject start = mEngine.buildStartJson("guest", cfgData);
            mEngine.setStartCfg(start);
            mEngine.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEngine() {
        // 在子线程中创建引擎
        new Thread() {
            @Override
            public void run() {
                // All configuration calls come before createEngine. If newInstance throws, mEngine
                // stays null; if a later step throws, mEngine is already assigned but the engine
                // was never created.
                try {
                    mEngine = SingEngine.newInstance(getContext());
                    mEngine.setListener(mResultListener);
                    mEngine.setOnEndCallback(mOnEndCallback);
                    mEngine.setAudioErrorCallback(mAudioErrorCallback);
                    mEngine.setAudioType(AudioTypeEnum.WAV);
                    mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    mEngine.setLogLevel(4L);          // 设置系统log等级

                    mEngine.disableVolume();
                    mEngine.setOpenVad(false, null);

                    JSONObject setting = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    mEngine.setNewCfg(setting);
                    // 创建引擎
                    mEngine.createEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    OnEndCallback mOnEndCallback = new OnEndCallback() {
        @Override
        public void onEnd(ResultBody resultBody) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    };

    /**
     * Only logs the audio error code.
     */
    AudioErrorCallback mAudioErrorCallback = new AudioErrorCallback() {
        @Override
        public void onAudioError(int error) {
            Log.d("SSound", "错误码：" + error);
        }
    };

    /**
     * Callbacks that touch views post to the UI thread, since Android allows view changes only
     * there; the rest only log with the calling thread's id.
     */
    ResultListener mResultListener = new ResultListener() {
        /**
         * 录音开始
         */
        @Override
        public void onBegin() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the recording indicator and attaches the rotation; onResult hides it
                    // and clears the animation again.
                    reciteBg.setVisibility(View.VISIBLE);
                    reciteIv.setAnimation(rotate);
                }
            });
        }

        /**
         * 录音结束
         * @param code 错误码
         * @param s 错误描述
         */
        @Override
        public void onEnd(int code, String s) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onEnd: " + code);
        }

        /**
         * 识别结束
         * @param jsonData 结果Json数据
         */
        @Override
        public void onResult(final JSONObject jsonData) {
            Log.d(TAG, jsonData.toString());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    // The fields of s.result are read only when the JSON contains a result
                    // object.
                    SSoundCantoResultGson s = gson.fromJson(jsonData.toString(), new TypeToken<SSoundCantoResultGson>() {
                    }.getType());
                    // The indicator is hidden before the null check, so even a reply without a
                    // result object ends the recording display.
                    reciteBg.setVisibility(View.GONE);
                    reciteIv.clearAnimation();
                    if (s == null || s.result == null) {
                        return;
                    }
                    resultBg.setVisibility(View.VISIBLE);
                    overallTv.setText(String.valueOf(s.result.overall));
                    fluencyTv.setText(String.valueOf(s.result.fluency));
                    // The accuracy view shows the integrity score.
                    accuracyTv.setText(String.valueOf(s.result.integrity));
                    // Each score is coloured on its own against the same threshold: 59 is red,
                    // while 60 and above use the title bar colour. For example, overall 72,
                    // fluency 55 and integrity 60 colour only fluency red.
                    if (s.result.overall < 60) {
                        overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    } else {
                        overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    }
                    if (s.result.fluency < 60) {
                        fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    } else {
                        fluencyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    }
                    if (s.result.integrity < 60) {
                        accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    } else {
                        accuracyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    }
                }
            });
        }

        /**
         * 音量返回，此处为 int
         * @param volume 音量
         */
        @Override
        public void onUpdateVolume(int volume) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + volume);
        }

        /**
         * 前置静音检测超时
         */
        @Override
        public void onFrontVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onFrontVadTimeOut: " + "前置超时");
        }

        /**
         * 后置静音超时
         */
        @Override
        public void onBackVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onBackVadTimeOut: " + "后置超时");
        }

        /**
         * 录音超时回调
         */
        @Override
        public void onRecordLengthOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onRecordLengthOut: " + "录音超时");
        }

        /**
         * 录音结束
         */
        @Override
        public void onRecordStop() {
        }

        @Override
        public void onPlayCompeleted() {

        }

        /**
         * 录音数据
         * @param data   音频数据
         * @param size  数据大小
         */
        @Override
        public void onRecordingBuffer(byte[] data, int size) {

        }

        /**
         * 引擎准备就绪
         */
        @Override
        public void onReady() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onReady");
        }
    };

    @Override
    public void onDestroyView() {
        // Cancels any running session and drops the engine; nulling the field makes a later
        // touch-up skip its stop call.
        super.onDestroyView();
        if (mEngine != null) {
            mEngine.cancel();
            mEngine = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == seeAnswer) {
            if (showAnswer) {
                answerTv.setVisibility(View.VISIBLE);
            } else {
                answerTv.setVisibility(View.GONE);
            }
            showAnswer = !showAnswer;
        }
    }
}
