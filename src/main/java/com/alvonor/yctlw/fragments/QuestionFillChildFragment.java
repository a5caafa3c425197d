/*
 * Runs one fill-in-the-blank question page inside a pager. The blanks in the title become
 * clickable spans managed by FillSpanController. When nId is "0" or "18", the selected blank is
 * filled through a popup keyboard with auto-complete and speech scoring; otherwise it is filled by
 * handwriting recognition plus Japanese speech evaluation. Answers, the selected blank, and the
 * submit, right and score state all live in QuestionFillEntity, in test or normal fields chosen by
 * isTest. A receiver registered in onCreateView handles submit, redo, redo-all and test-state
 * broadcasts whose qType equals pId+qId+addType+type; submitAnswer grades with one retry, renders
 * a colored result title and broadcasts QUESTION_STATE.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.HandwrittenAdapter;
import com.alvonor.yctlw.entity.QuestionFillEntity;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.HandwrittenHelper;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.JapanReviewDataHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.FillReplaceSpan;
import com.alvonor.yctlw.views.FillSpanController;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.SignaturePad.SignaturePad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填空题
 */

public class QuestionFillChildFragment extends BaseFragment implements FillReplaceSpan.OnClick {

    /**
     * Bound by ButterKnife in onCreateView, so these views are null before that call and are
     * released again by unbinder.unbind() in onDestroyView.
     */
    @BindView(R.id.question_title_tv)
    TextView questionTitleTv;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.record_bg)
    RelativeLayout recordBg;
    @BindView(R.id.record_iv)
    ImageView recordIv;
    @BindView(R.id.input_ed)
    EditText inputEd;
    @BindView(R.id.japan_bg)
    ConstraintLayout japanBg;
    @BindView(R.id.japan_input_bt)
    Button japanInputBt;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.signaturePad)
    SignaturePad signaturePad;
    Unbinder unbinder;
    private QuestionFillEntity questionFillEntity;
    private PopupKeyboardUtil popupKeyboardUtil;
    /**
     * Compared with the "position" extra of SUBMIT and REDO broadcasts, so only the page at this
     * index reacts to them.
     */
    private int pagePosition;
    private String mId, musicTitle, qId, pId, uId, nId;
    private Animation rotate; // 录音转圈动画
    /**
     * getLIdType reads index 1 in test mode and index 0 otherwise, so the array needs at least two
     * entries once a score is submitted in test mode.
     */
    private String[] lIds;
    /**
     * Set only by the TEST_STATE broadcast; every get/set helper below uses it to pick the test
     * fields or the normal fields of questionFillEntity.
     */
    private boolean isTest;
    private int sType;
    private int type;
    /**
     * Also part of the qType key in broadcasts; the value 3 makes initScore skip adding to or
     * removing from the question group.
     */
    private int addType;// 控制答错的题目重新出现，增加了3，是取消加入到问题集的标签
    /**
     * Created in onCreateView after the input listeners are installed; those listeners only reach
     * it once the user types, records or writes.
     */
    private FillSpanController fillSpanController;
    /**
     * submitAnswer lowers this on a wrong submit. Starting at 2, the first wrong submit drops it
     * to 1 and shows a retry dialog; the next wrong submit sees 1 and finalizes the question as
     * wrong.
     */
    private int errorNum = 2;/// 错两次再显示正确答案
    private MessageDialog errorMessageDialog;
    /**
     * Index of the blank whose editor was last opened by spanOnClick; -1 means none. The focus
     * listener resets it, so tapping the same blank again reopens the editor.
     */
    private int oldPosition = -1;
    private boolean isOnResume;
    /**
     * Set by the engine init listener; until then the Japanese record button only shows a toast
     * and does not record.
     */
    private boolean japanSuccess = false;
    private EngineSetting engineSetting;
    /**
     * Callbacks from SkEgnManager; each hops to the UI thread with runOnUiThread before touching
     * views, and all are ignored once the question is submitted.
     */
    OnRecordListener mOnRecordListener = new OnRecordListener() {

        @Override
        public void onRecordStart() {// 录音开始
            getActivity().runOnUiThread(() -> {
                if (!getQuestionSubmit()) {
                    sendStopMusicBroadcast();
                    recordBg.setVisibility(View.VISIBLE);
                    recordIv.setAnimation(rotate);
                }
            });
        }

        @Override
        public void onRecordEnd(String json) {
            getActivity().runOnUiThread(() -> {
                if (!getQuestionSubmit()) {
                    recordBg.setVisibility(View.GONE);
                    recordIv.clearAnimation();
                    if (TextUtils.isEmpty(json)) {
                        L.t(getContext(), "未检测到评测内容");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // With more than one accepted answer for the blank, an overall of 30
                        // passes; with one, 60 is needed. For example, 45 passes for a blank with
                        // two answers but not for a blank with one.
                        JSONObject object = jsonObject.getJSONObject("result");
                        int overall = object.getInt("overall");// 分数
                        boolean isOk;// 是否合格
                        if (questionFillEntity.getAnswer().get(getQuestionSelection()).size() > 1) {
                            isOk = overall >= 30;
                        } else {
                            isOk = overall >= 60;
                        }
                        if (isOk) {
                            // On a pass, the stored answer becomes every accepted answer joined by
                            // "/"; checkAnswer later splits on "/" and compares only the first
                            // part.
                            getQuestionMyAnswers().set(getQuestionSelection(), getAnswer(getQuestionSelection(), true));
                            fillSpanController.setData(getAnswer(getQuestionSelection(), true), getQuestionSelection());
                            putAnswerOver();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onRecording(int volume, int end) {

        }
    };

    // 用来接收问题的提交答案的广播
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        // Every action matches its target by the string pId+qId+addType+type; for example, pId
        // "1", qId "2", addType 0 and type 0 give "1200".
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.fragments.QuestionFillFragment.REDO_ALL")) {
                String qType = intent.getStringExtra("qType");
                if ((pId + qId + addType + type).equals(qType)) {
                    // REDO_ALL has no position check, so every page with a matching key resets its
                    // retries and rebuilds its spans.
                    initErrorNum();
                    // 判断三种状态下的展示方式
                    changeAddTypeData();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.QuestionFillFragment.SUBMIT")) {
                // SUBMIT is handled only once per question and only by the page at the broadcast
                // position.
                if (!getQuestionSubmit()) {
                    int position = intent.getIntExtra("position", -1);
                    String qType = intent.getStringExtra("qType");
                    if (position == pagePosition && (pId + qId + addType + type).equals(qType)) {
                        if ("17".equals(nId)) {
                            // For nId "17" the handwriting pad is cleared before grading.
                            signaturePad.clear();
                        }
                        submitAnswer();
                    }
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.QuestionFillFragment.REDO")) {
                //重做
                if (getQuestionSubmit()) {// 对题目重做
                    int position = intent.getIntExtra("position", -1);
                    String qType = intent.getStringExtra("qType");
                    if (position == pagePosition && (pId + qId + addType + type).equals(qType)) {
                        initErrorNum();
                        redoQuestion(0);
                    }
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.QuestionFillFragment.TEST_STATE")) {
                // 测试状态
                String qType = intent.getStringExtra("qType");
                if ((pId + qId + addType + type).equals(qType)) {
                    // After this, all answer, selection, score and submit reads switch to the test
                    // fields.
                    isTest = intent.getBooleanExtra("isTest", false);
                }

            }
        }
    };

    /**
     * Configuration is assigned straight to fields rather than put in an arguments Bundle, so an
     * instance is only set up through this factory.
     */
    public static QuestionFillChildFragment newInstance(int pagePosition, QuestionFillEntity questionFillEntity,
                                                        String musicTitle, String mId, int type, String pId,
                                                        String qId, String[] lIds, int sType,
                                                        int addType, String uId, String nId) {
        QuestionFillChildFragment fragment = new QuestionFillChildFragment();
        fragment.questionFillEntity = questionFillEntity;
        fragment.pagePosition = pagePosition;
        fragment.musicTitle = musicTitle;
        fragment.mId = mId;
        fragment.nId = nId;
        fragment.lIds = lIds;
        fragment.type = type;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.sType = sType;
        fragment.uId = uId;
        fragment.addType = addType;
        return fragment;
    }

    /**
     * These three are created only in the handwriting branch of onCreateView and stay null in
     * keyboard mode.
     */
    private JapanReviewDataHelper japanReviewDataHelper;
    private HandwrittenHelper handwrittenHelper;
    private HandwrittenAdapter handwrittenAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_fill_child, container, false);
        // The receiver is registered on every view creation and unregistered in onDestroyView, so
        // the two calls stay paired.
        registerMyReceiver();
        unbinder = ButterKnife.bind(this, view);
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        // Keyboard mode: a popup keyboard attached to inputEd, with speech scoring through its
        // engine listener.
        if ("0".equals(nId) || "18".equals(nId)) {
            popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), true);
            popupKeyboardUtil.initEngine();
            popupKeyboardUtil.setTransparent(false);
            popupKeyboardUtil.attachTo(inputEd, false);
            // Finishing input moves on to the next blank, or closes the keyboard after the last
            // one.
            popupKeyboardUtil.setInputOverListener(s -> {
                putAnswerOver();
            });
            popupKeyboardUtil.setInputListener((text, isDel) -> {
                // Tabs are replaced by spaces so the text can match answers that contain spaces.
                if (text.contains("\t")) {
                    text = text.replaceAll("\t", " ");
                }
                if (!isDel) {
                    int maxLen = getAnswerMaxLen(getQuestionSelection());
                    // Up to maxLen+2 characters are allowed. With a longest answer of 5, an 8th
                    // character (8-3=5) is cut off again and the caret is restored, clamped to the
                    // shorter text.
                    if (text.length() - 3 >= maxLen) {
                        L.t(getContext(), "已超过最大输入长度");
                        int position = inputEd.getSelectionEnd();
                        text = text.substring(0, text.length() - 1);
                        inputEd.setText(text);
                        if (position > inputEd.getText().length()) {
                            position = inputEd.getText().length();
                        }
                        inputEd.setSelection(position);
                        return;
                    }

                    // Auto-complete uses the first accepted answer that contains the typed text
                    // anywhere, not only as a prefix.
                    List<String> answers = questionFillEntity.getAnswer().get(getQuestionSelection());
                    String s = null;
                    for (String str : answers) {
                        if (str.contains(text)) {
                            s = str;
                            break;
                        }
                    }
                    // Appends the answer's following characters one at a time, stopping at a
                    // space, at the end of the answer, or at a character Utils.isLetter accepts.
                    // The first character is trimmed, so a space there yields an empty string and
                    // stops at once.
                    if (!TextUtils.isEmpty(s) && s.length() > text.length()) {// 自动补全
                        String addText = s.substring(text.length(), text.length() + 1).trim();
                        while (!addText.equals(" ") && !Utils.isLetter(addText) && !TextUtils.isEmpty(addText) && text.length() < s.length()) {
                            text = text + addText;
                            if (text.length() < s.length()) {
                                addText = s.substring(text.length(), text.length() + 1);
                            }
                        }
                    }
                }
                // Runs on deletions too, so the stored answer always mirrors the editor text.
                getQuestionMyAnswers().set(getQuestionSelection(), text);
                fillSpanController.setData(text, getQuestionSelection());

                // The span's width changes with the text, so the editor is moved back over the
                // span's new rectangle.
                fillSpanController.setEtXY(questionTitleTv, inputEd, fillSpanController.drawSpanRect(questionTitleTv,
                        fillSpanController.getSpanAll().get(getQuestionSelection())));
            });
            // Speech path for keyboard mode: the same 30/60 pass thresholds as mOnRecordListener,
            // and on a pass the full "/"-joined answer is filled in and the next blank opens.
            popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
                @Override
                public void onBegin() {// 开启识别录音
                    if (!getQuestionSubmit()) {
                        sendStopMusicBroadcast();
                        recordBg.setVisibility(View.VISIBLE);
                        recordIv.setAnimation(rotate);
                    }
                }

                @Override
                public void onResult(String json) {// 识别成功获取到数据
                    if (!getQuestionSubmit() && !TextUtils.isEmpty(json)) {
                        SSoundWordResultGson gson = new Gson().fromJson(json, new TypeToken<SSoundWordResultGson>() {
                        }.getType());
                        {
                            LogUtil.d("分数=" + gson.result.overall);
                            boolean isOk;// 是否合格
                            if (questionFillEntity.getAnswer().get(getQuestionSelection()).size() > 1) {
                                isOk = gson.result.overall >= 30;
                            } else {
                                isOk = gson.result.overall >= 60;
                            }
                            if (isOk) {
                                getQuestionMyAnswers().set(getQuestionSelection(), getAnswer(getQuestionSelection(), true));
                                fillSpanController.setData(getAnswer(getQuestionSelection(), true), getQuestionSelection());
                                putAnswerOver();
                            }
                        }
                    }
                }

                @Override
                public void onEnd(int errno, String errstr) { // 识别结束
                    if (!getQuestionSubmit()) {
                        recordBg.setVisibility(View.GONE);
                        recordIv.clearAnimation();
                    }
                }
            });
        } else {
            // Handwriting mode: the typed editor stays hidden and the Japanese input panel is
            // shown instead.
            hindInput();
            japanBg.setVisibility(View.VISIBLE);
            if (japanReviewDataHelper == null) {
                japanReviewDataHelper = JapanReviewDataHelper.initIPADataDBHelper(getContext());
            }
            TextView emptyView = new TextView(getContext());
            emptyView.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
            emptyView.setTextSize(14);
            emptyView.setText("请在下方空白手写板写入对应日文");
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter starts empty, so the empty view with the writing prompt shows until
            // recognition returns candidates.
            handwrittenAdapter = new HandwrittenAdapter(R.layout.word_signture_adapter, null);
            handwrittenAdapter.setEmptyView(emptyView);
            // Tapping a candidate appends it to the current blank's answer, then clears both the
            // pad and the candidate list.
            handwrittenAdapter.setOnItemClickListener((adapter, view1, position) -> {
                String itemText = handwrittenAdapter.getItem(position);
                String s = getQuestionMyAnswers().get(getQuestionSelection()) + itemText;
                getQuestionMyAnswers().set(getQuestionSelection(), s);
                fillSpanController.setData(s, getQuestionSelection());
                signaturePad.clear();
                handwrittenAdapter.setNewData(null);
            });
            recyclerView.setAdapter(handwrittenAdapter);
            handwrittenHelper = new HandwrittenHelper(new HandwrittenHelper.ResultListener() {
                @Override
                public void onFail(String errorMessage) {
                    L.t(getContext(), errorMessage);
                }

                @Override
                public void onSuccess(List<String> strings) {
                    if (!strings.contains("い")) {
                        strings.add("い");
                    }
                    handwrittenAdapter.setNewData(strings);
                    if (strings != null) {
                        // Picks a target answer. With nothing entered yet, it is the first
                        // accepted answer whose remaining characters, after the part
                        // getNoJapanAnswer returns, include one found in any candidate. Otherwise
                        // it is the first accepted answer containing the current text. With no
                        // target, nothing changes.
                        List<String> answers = questionFillEntity.getAnswer().get(QuestionFillChildFragment.this.getQuestionSelection());
                        String myAnswer = QuestionFillChildFragment.this.getQuestionMyAnswers().get(getQuestionSelection());
                        String answer = null;
                        if (TextUtils.isEmpty(myAnswer)) {
                            for (String str : answers) {
                                String englishStr = getNoJapanAnswer(myAnswer, str);
                                if (englishStr.length() < str.length()) {// 匹配到部分英文
                                    String[] englishChars = str.substring(englishStr.length()).split("");
                                    v1:
                                    for (String englishChar : englishChars) {
                                        if (!TextUtils.isEmpty(englishChar)) {
                                            for (String result : strings) {
                                                if (result.contains(englishChar)) {
                                                    answer = str;
                                                    break v1;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(answer)) {
                                    break;
                                }
                            }
                        } else {
                            for (String str : answers) {
                                if (str.contains(myAnswer)) {// 判断是否是一样的答案
                                    answer = str;
                                    break;
                                }
                            }
                        }
                        if (TextUtils.isEmpty(answer)) {
                            return;
                        }
                        if (TextUtils.isEmpty(myAnswer)) {
                            // With an empty answer, filling starts from the part of the target
                            // that getNoJapanAnswer returns.
                            myAnswer = getNoJapanAnswer(myAnswer, answer);
                        }
                        boolean isNext = false;
                        // Walks the target's remaining characters and appends each one found in
                        // some candidate, stopping at the first miss. With target "abc", current
                        // "a" and candidates ["b","x"], this gives "ab" and then stops at "c".
                        if (myAnswer.length() < answer.length()) {
                            // 当前答案不完整，逐个匹配识别结果补全
                            String[] englishChars = answer.substring(myAnswer.length()).split("");
                            boolean isMatch = true;
                            for (String englishChar : englishChars) {
                                if (!TextUtils.isEmpty(englishChar) && isMatch) {
                                    isMatch = false;
                                    for (String result : strings) {
                                        if (result.contains(englishChar)) {
                                            isMatch = true;
                                            isNext = true;
                                            myAnswer = myAnswer + englishChar;
                                            break;
                                        }
                                    }
                                }
                                if (!isMatch) {
                                    break;
                                }
                            }
                        }
                        // Only when at least one character matched: getNoJapanAnswer's result is
                        // appended, the answer is stored, the span updated and the pad cleared.
                        if (isNext) {
                            myAnswer = myAnswer + getNoJapanAnswer(myAnswer, answer);
                            QuestionFillChildFragment.this.getQuestionMyAnswers().set(getQuestionSelection(), myAnswer);
                            QuestionFillChildFragment.this.fillSpanController.setData(myAnswer, QuestionFillChildFragment.this.getQuestionSelection());
                            QuestionFillChildFragment.this.signaturePad.clear();
                        }
                    }
                }
            });
            engineSetting = EngineSetting.getInstance(getContext());
            engineSetting.setOnInitEngineListener(new OnInitEngineListener() {
                @Override
                public void onStartInitEngine() {

                }

                @Override
                public void onInitEngineSuccess() {
                    japanSuccess = true;
                }

                @Override
                public void onInitEngineFailed() {
                    L.t(getContext(), "日语评测引擎初始化失败");
                }
            });
            // Cloud engine initialization runs off the UI thread; its outcome arrives through the
            // listener set on engineSetting just above.
            new Thread(() -> SkEgnManager.getInstance(getContext()).initCloudEngine("YOUR_APP_KEY", "YOUR_SECRET_KEY", uId, engineSetting)).start();
            signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
                @Override
                public void onSigned() {// 开始写
                }

                @Override
                public void onClear(List<Short> shorts) {// 抬笔
                    // onClear delivers the stroke data; only non-empty data is sent for
                    // recognition.
                    if (shorts.size() != 0) {
                        handwrittenHelper.getWordResult(shorts, 2);
                    }
                }
            });
            // The pad keeps its strokes until cleared explicitly, by a candidate tap, a matched
            // recognition, or the clear and delete buttons.
            signaturePad.setAutoClear(false);
            japanInputBt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!japanSuccess) {
                        L.t(getContext(), "日语识别引擎初始化失败");
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {// 开始录音
                        // Pressing starts a Japanese evaluation whose reference text is the
                        // blank's accepted answers joined by spaces; releasing or cancelling stops
                        // it, and the result arrives in mOnRecordListener.
                        RecordSetting setting = new RecordSetting("sent.eval.jp", getAnswer(getQuestionSelection(), false));
                        setting.setSlack(1.0);
                        SkEgnManager.getInstance(getContext()).startRecord(setting,
                                mOnRecordListener);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {// 停止录音
                        SkEgnManager.getInstance(getContext()).stopRecord();
                    }
                    // Consuming the events is what lets ACTION_UP (or ACTION_CANCEL, when the pager
                    // takes the gesture) arrive and stop the recording.
                    return true;
                }
            });
        }
        setListener();

        fillSpanController = new FillSpanController(getContext());
        String title = questionFillEntity.getTitle();

        // Collapses any run of three or more underscores to two, then turns each "__" into the
        // "[A]" blank marker. For example, "____" becomes "___", then "__", then one "[A]".
        while (title.contains("___")) {// 解决段落问题，优先解决3个下划线的问题
            title = title.replaceAll("___", "__");
        }
        title = title.replace("__", "[A]");
        // 增加体验
        title = title + "\n\n\n\n\n\n\n\n";
        // Builds the clickable blank spans from the normalized title, with this fragment as their
        // click handler.
        fillSpanController.makeData(questionTitleTv, title,
                questionFillEntity.getAnswer(), getQuestionMyAnswers(), getQuestionSubmit(),
                getQuestionSelection(), this, questionFillEntity.getTimes());
        // Primes the keyboard's scoring engine with the selected blank's space-joined answers.
        if (popupKeyboardUtil != null) {
            String answer = getAnswer(getQuestionSelection(), false);
            popupKeyboardUtil.setEngineString(answer, "en.word.score", answer);
        }


        if (!getQuestionSubmit()) {
            // Posted so the span rectangles are measured after layout before the editor is placed
            // over the selected blank; a submitted question shows the colored result title
            // instead.
            questionTitleTv.post(() -> spanOnClick(getQuestionSelection(), fillSpanController.getSpanAll().get(getQuestionSelection())));

        } else {
            initSubmitTitle();
        }

        return view;
    }

    @OnClick({R.id.japan_clear_bt, R.id.japan_delete_bt})
    public void onViewClicked(View view) {
        // Delete removes the last character of the answer only when the pad is empty, and
        // otherwise just wipes the pad. Clear removes one stroke through clearOne.
        switch (view.getId()) {
            case R.id.japan_delete_bt:
                if (signaturePad.getStrokes().size() == 0) {// 当手写区域为空时删除
                    String s = getQuestionMyAnswers().get(getQuestionSelection());
                    if (s.length() > 0) {
                        s = s.substring(0, s.length() - 1);
                        getQuestionMyAnswers().set(getQuestionSelection(), s);
                        fillSpanController.setData(s, getQuestionSelection());
                    }
                } else {
                    signaturePad.clear();
                }
                break;
            case R.id.japan_clear_bt:
                signaturePad.clearOne();
                break;
        }
    }


    /**
     * 根据日文正常的答案和日文的自动填入的答案得到原题中语音填入的英文结果
     *
     * @param answer       日文正常答案
     * @param myJapanInput 日文自动填入答案
     * @return 原题中的英文内容
     */
    private String getNoJapanAnswer(String myJapanInput, String answer) {
        // japanReviewDataHelper exists only in handwriting mode, so this is called only from that
        // branch.
        return japanReviewDataHelper.getNoJapanAnswer(myJapanInput, answer);
    }

    private void setListener() {
        // Losing focus resets oldPosition so the same blank can be reopened, and hides the editor.
        inputEd.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                oldPosition = -1;
                hindInput();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the shared SkEgnManager before the receiver and bindings go away.
        SkEgnManager.getInstance(getContext()).recycle();
        unbinder.unbind();
        getContext().unregisterReceiver(myReceiver);
        if (popupKeyboardUtil != null)
            popupKeyboardUtil.hideSoftKeyboard();
        hindInput();
    }

    private void hindInput() {
        // Null-checked because this runs from setUserVisibleHint and onDestroyView, when views may
        // be unbound.
        if (inputEd != null) {
            inputEd.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnResume = true;
        if (popupKeyboardUtil != null) {
            // The keyboard is shown only when the page is visible and unsubmitted; otherwise it
            // and the editor are hidden.
            if (getUserVisibleHint() && !getQuestionSubmit()) {
                inputEd.setFocusable(true);
                inputEd.setFocusableInTouchMode(true);
                inputEd.requestFocus();
                popupKeyboardUtil.showSoftKeyboard();
                LogUtil.d("isOnResume" + isOnResume);
            } else {
                popupKeyboardUtil.hideSoftKeyboard();
                hindInput();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView, when popupKeyboardUtil and inputEd are
        // still null, hence both checks.
        if (popupKeyboardUtil != null) {
            if (!getQuestionSubmit() && isVisibleToUser) {
                if (inputEd != null) {
                    inputEd.setVisibility(View.VISIBLE);
                    inputEd.setFocusable(true);
                    inputEd.setFocusableInTouchMode(true);
                    inputEd.requestFocus();
                }
                popupKeyboardUtil.showSoftKeyboard();
            } else {
                popupKeyboardUtil.hideSoftKeyboard();
                hindInput();
            }
        }
    }

    /**
     * One entry per blank, indexed like getAnswer(); a blank not yet answered holds an empty
     * string after a redo.
     */
    private List<String> getQuestionMyAnswers() {
        if (isTest)// 测试
        {
            return questionFillEntity.getMyTestAnswers();
        } else {// 答题
            return questionFillEntity.getMyAnswers();
        }
    }

    private void putAnswerOver() {
        // With 3 blanks, selection 1 opens blank 2, while selection 2 is the last, so the keyboard
        // and editor close.
        if (getQuestionSelection() == getQuestionMyAnswers().size() - 1) {// 最后一题
            if (popupKeyboardUtil != null) {
                popupKeyboardUtil.clearFocus();
                popupKeyboardUtil.hideSoftKeyboard();
                hindInput();
            }
        } else {// 不是最后一题
            spanOnClick(getQuestionSelection() + 1, fillSpanController.getSpanAll().get(getQuestionSelection() + 1));
        }
    }

    private int getQuestionSelection() {
        if (isTest) {
            return questionFillEntity.getTestSelectPosition();
        } else {
            return questionFillEntity.getSelecePosition();
        }
    }

    private void setQuestionSelection(int selection) {
        if (isTest) {
            questionFillEntity.setTestSelectPosition(selection);
        } else {
            questionFillEntity.setSelecePosition(selection);
        }
    }

    /**
     * 得到所有答案
     *
     * @param i
     * @param isShowRight 是否展示所有答案
     * @return
     */
    private String getAnswer(int i, boolean isShowRight) {
        // With ["a","b"], true gives "a/b", with the trailing slash cut off, and false gives "a b"
        // after trim.
        String answer = "";
        List<String> answerList = questionFillEntity.getAnswer().get(i);
        if (isShowRight) {// 全部答案
            for (String s : answerList) {
                answer += s + "/";
            }
            answer = answer.substring(0, answer.length() - 1);
        } else {// 第一个答案，其他为模糊答案
            for (String s : answerList) {
                answer += s + " ";
            }
        }
        return answer.trim();
    }

    /**
     * 是否有时间
     *
     * @param position
     * @return
     */
    private boolean haveTime(int position) {
        // True only when times has a non-null, non-empty list at this index; a null or shorter
        // list counts as no time.
        List<List<String>> times = questionFillEntity.getTimes();
        if (times != null && times.size() > position && times.get(position) != null && times.get(position).size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 得到答案的最大长度
     *
     * @param i
     * @return
     */
    private int getAnswerMaxLen(int i) {
        // Length of the longest accepted answer, or 0 when the list is empty.
        int maxLen = 0;
        List<String> answerList = questionFillEntity.getAnswer().get(i);
        for (String s : answerList) {
            if (s.length() > maxLen) {
                maxLen = s.length();
            }
        }
        return maxLen;
    }

    /**
     * All state getters and setters below route to the test or the normal entity fields by isTest,
     * so they stay consistent after a TEST_STATE switch.
     */
    private boolean getQuestionSubmit() {
        if (isTest) {
            return questionFillEntity.isTestSubmit();
        } else {
            return questionFillEntity.isSubmit();
        }
    }

    private boolean getQuestionRight() {
        if (isTest) {
            return questionFillEntity.isTestRight();
        } else {
            return questionFillEntity.getIsRight();
        }
    }

    // 下标位置
    @Override
    public void onClick(TextView view, int position, FillReplaceSpan fillSpan) {
        // After submit, tapping a blank that has times passes its first time to
        // LrcParser.convertTime. Before submit, tapping the blank already open does nothing, and
        // any other blank opens its editor.
        if (oldPosition == position || getQuestionSubmit()) {
            if (getQuestionSubmit() && haveTime(position)) {
                List<String> itemTimes = questionFillEntity.getTimes().get(position);
                if (itemTimes != null && itemTimes.size() > 0) {
                    LrcParser.convertTime(itemTimes.get(0));
                }
            }
        } else {
            spanOnClick(position, fillSpan);
        }
    }

    private void spanOnClick(int position, FillReplaceSpan fillSpan) {
        // The typed editor stays hidden for nId "17".
        if (!"17".equals(nId)) {
            inputEd.setVisibility(View.VISIBLE);
        }
        // Marks the span as selected and records the selection before the engine is primed and the
        // text loaded, so both use the new index.
        fillSpanController.setData(position);
        setQuestionSelection(position);
        if (popupKeyboardUtil != null && getUserVisibleHint()) {
            String answer = getAnswer(getQuestionSelection(), false);
            popupKeyboardUtil.setEngineString(answer, "en.word.score", answer);
            inputEd.setFocusable(true);
            inputEd.setFocusableInTouchMode(true);
            inputEd.requestFocus();
            popupKeyboardUtil.showSoftKeyboard();
        }
        oldPosition = position;
        // Places the editor over the tapped span's rectangle, then loads that blank's stored
        // answer with the caret at its end.
        fillSpanController.setEtXY(questionTitleTv, inputEd, fillSpanController.drawSpanRect(questionTitleTv, fillSpan));
        inputEd.setText(getQuestionMyAnswers().get(getQuestionSelection()));
        inputEd.setSelection(inputEd.getText().length());
    }

    /**
     * 初始化 下面需要滚动到顶部
     *
     * @param position
     */
    private void initSpanData(int position) {
        int textPosition = getTextPosition(position);
        int scrollViewHeight = scrollView.getHeight();
        int scrollY;
        if (this.oldPosition > position) {
            // 滚动到和顶部有200的距离，方便发现当前题目
            scrollY = getTextViewSelectionBottomY(questionTitleTv, textPosition)[2] - 200;
        } else {
            scrollY = getTextViewSelectionBottomY(questionTitleTv, textPosition)[2] - scrollViewHeight;
        }
        scrollView.scrollTo(0, scrollY);
        this.oldPosition = position;
    }

    /**
     * 得到点击span的位置
     *
     * @param spanPosition
     * @return
     */
    private int getTextPosition(int spanPosition) {
        // Repeats the title normalization, then returns the index of the spanPosition-th "["
        // character. For "a[A]b[A]", position 1 gives 4; a missing position gives 0.
        int textPosition = 0;
        String title = questionFillEntity.getTitle();

        while (title.contains("___")) {// 解决段落问题，优先解决3个下划线的问题
            title = title.replaceAll("___", "__");
        }
        title = title.replace("__", "[A]");

        L.d(questionTitleTv.getText().toString());

        char[] arr = title.toCharArray();

        int startPosition = 0;
        for (int i = 0; i < arr.length; i++) {
            if (String.valueOf(arr[i]).equals("[")) {
                if (startPosition == spanPosition) {
                    textPosition = i;
                    break;
                }
                startPosition++;
            }
        }
        return textPosition;
    }

    /**
     * datas[0] 是视图上的Y轴位置
     * datas[1] 是视图上的X轴位置
     * datas[2] 是在layout上的Y轴位置
     *
     * @param textView
     * @param selectionStart
     * @return
     */
    private int[] getTextViewSelectionBottomY(TextView textView, int selectionStart) {
        // Reads the line that holds the offset; datas[1] shifts the horizontal position left by
        // 100 px.
        int[] datas = new int[3];
        Layout layout = textView.getLayout();
        Rect r = new Rect();
        int line = layout.getLineForOffset(selectionStart);
        textView.getLineBounds(line, r);
        int y = r.top;
        int scrollerY = scrollView.getScrollY();
        datas[0] = scrollView.getTop() + y - scrollerY;
        datas[1] = (int) layout.getPrimaryHorizontal(selectionStart) - 100;

        datas[2] = r.top;
        return datas;
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.fragments.QuestionFillFragment.REDO_ALL");
        intentFilter.addAction("com.alvonor.yctlw.fragments.QuestionFillFragment.REDO");
        intentFilter.addAction("com.alvonor.yctlw.fragments.QuestionFillFragment.SUBMIT");
        intentFilter.addAction("com.alvonor.yctlw.fragments.QuestionFillFragment.TEST_STATE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, intentFilter);
        }
    }

    /**
     * Sent by sendQuestionStateBroadcast with the submit, right and qType extras; STOP_MUSIC is
     * sent when recording begins.
     */
    public static final String QUESTION_STATE = "com.alvonor.yctlw.fragments.QuestionFillChildFragment.QUESTION_STATE";
    public static final String STOP_MUSIC = "com.alvonor.yctlw.fragments.QuestionFillChildFragment.STOP_MUSIC";

    /**
     * 提交答案
     */
    private void submitAnswer() {
        // Wrong with retries left: lowers errorNum and shows a type 0 dialog, whose confirm clears
        // only the wrong blanks. Otherwise the question is marked submitted and the result title
        // drawn; all right broadcasts the state at once, and wrong shows a type 1 dialog whose
        // confirm broadcasts it.
        boolean isAllRight = checkAnswer();
        if (!isAllRight && errorNum != 1) {
            errorNum--;
            initErrorMessageDialog("还有错误空,还剩余" + errorNum + "机会", 0);
        } else {
            setQuestionSubmit(true);
            // 展示结果
            initSubmitTitle();
            if (isAllRight) {
                sendQuestionStateBroadcast(getQuestionSubmit(), getQuestionRight());
            } else {
                initErrorMessageDialog("答题错误", 1);
            }
        }
    }

    private void initErrorMessageDialog(String message, int type) {
        // A single dialog is created and reused; setType records which confirm action onSureClick
        // runs.
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.BOTTOM);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    if (errorMessageDialog.getType() == 0) {// 重新答题，并显示正确答案
                        redoQuestion(1);
                    } else {
                        // 顺序答题并展示正确答案
                        sendQuestionStateBroadcast(getQuestionSubmit(), getQuestionRight());
                    }
                }

                @Override
                public void onCancelClick(int type) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(message);
        errorMessageDialog.setType(type);
    }

    /**
     * 重新答题
     */
    private void redoQuestion(int status) {
        // 重做
        setQuestionSubmit(false);
        // Clears submit, right and score. Status 0 empties every blank; status 1 empties only
        // wrong ones. With [right, wrong, wrong] and status 1, blanks 1 and 2 are emptied and
        // blank 1 is opened.
        setQuestionRight(false);
        fillSpanController.setSubmit(false);
        setQuestionScore(0);
        int firstPosition = -1;
        List<String> myAnswer = getQuestionMyAnswers();
        for (int i = 0; i < myAnswer.size(); i++) {
            boolean isRight = checkAnswer(i);// 判断当前是否答对
            if (!isRight || status == 0) {
                myAnswer.set(i, "");
                fillSpanController.setData("", i);
                if (firstPosition == -1) {
                    firstPosition = i;
                }
            }
        }

        setQuestionSelection(firstPosition);// 选择到要跟新的位置
        spanOnClick(firstPosition, fillSpanController.getSpanAll().get(firstPosition));
    }

    /**
     * 判断一个提交的状态是否对
     *
     * @return
     */
    private boolean checkAnswer() {
        // Scores are recorded only when everything is right or on the last chance (errorNum 1), so
        // a retried wrong attempt leaves no score.
        boolean isAllRight = true;
        int right = 0;
        for (int i = 0; i < getQuestionMyAnswers().size(); i++) {
            boolean isRight = checkAnswer(i);
            if (isRight) {
                right++;
            } else {
                isAllRight = false;
            }
        }

        if (isAllRight || errorNum == 1) {// 答对或者第二次提交
            initScore(right, isAllRight);
        }
        return isAllRight;
    }


    /**
     * 初始化分数
     *
     * @param isAllRight
     */
    private void initScore(int right, boolean isAllRight) {
        // For type 0, an all-right answer gets a score from getScore() and the right count via
        // Utils.mul. A wrong one joins the question group unless addType is 3 or in test mode, and
        // the result is sent by OkhttpUtil keyed by ids and score. Other types only remove a
        // correct question from the group.
        if (type == 0) {
            if (isAllRight) {// 答案正确加分
                setQuestionScore(Utils.mul(getScore(), right));
            }
            if (!isAllRight && addType != 3 && !isTest) {// 答错添加至问题集
                QuestionGroupsDataHelper.addOrRemoveQuestionFillUtil(getContext(), uId, pId, qId, sType, addType, mId, questionFillEntity, true);
            }
            setQuestionRight(isAllRight);
            if (type == 0) {
                OkhttpUtil.submitOneQuestion(mId + pId + qId + getLIdType() + questionFillEntity.gettId() + "-" + getQuestionScore(), addType);
            }
        } else if (isAllRight && addType != 3 && !isTest) {
            // 答对从问题集移除
            QuestionGroupsDataHelper.addOrRemoveQuestionFillUtil(getContext(), uId, pId, qId, sType, addType, mId, questionFillEntity, false);
        }
    }

    private double getScore() {
        // Score is looked up by pId+qId and the number of blanks.
        return ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, questionFillEntity.getAnswer().size());
    }


    private String getLIdType() {
        if (isTest) {
            return lIds[1];
        }
        return lIds[0];
    }

    private void setQuestionRight(boolean isAllRight) {
        if (isTest) {// 测试
            questionFillEntity.setTestRight(isAllRight);
        } else {// 答题
            questionFillEntity.setIsRight(isAllRight);
        }
    }

    private void setQuestionScore(double score) {
        if (isTest) {// 测试
            questionFillEntity.setTestScore(score);
        } else {// 答题
            questionFillEntity.setScore(score);
        }
    }

    private void setQuestionSubmit(boolean isSubmit) {
        if (isTest) {// 测试
            questionFillEntity.setTestSubmit(isSubmit);
        } else {// 答题
            questionFillEntity.setSubmit(isSubmit);
        }
    }

    private double getQuestionScore() {
        if (isTest) {// 测试
            return questionFillEntity.getTestScore();
        } else {// 答题
            return questionFillEntity.getScore();
        }
    }

    /**
     * 判断一个答案的状态是否对
     * 满足其中任意一个答案就对
     *
     * @param i
     * @return
     */
    private boolean checkAnswer(int i) {
        // Trims the entry and keeps only the part before any "/", then collapses repeated spaces
        // on both sides and compares exactly, case-sensitively. "look  after" matches "look
        // after", and a speech-filled "a/b" is judged as "a".
        List<String> answerList = questionFillEntity.getAnswer().get(i);
        for (String s : answerList) {
            String answer = getQuestionMyAnswers().get(i).trim();
            if (answer.contains("/")) {// 填入的是全部答案时只取第一个答案
                answer = answer.split("/")[0].trim();
            }

            while (answer.contains("  ")) {// 合并多余空格
                answer = answer.replaceAll(" {2}", " ");
            }
            while (s.contains("  ")) {// 合并多余空格
                s = s.replaceAll(" {2}", " ");
            }
            if (answer.equals(s.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 改变不同状态下的显示答案
     */
    private void changeAddTypeData() {
        // Rebuilds every span from the stored answers and submit state; a visible page then hides
        // input if submitted, or reopens the selected blank.
        fillSpanController.clearData();
        fillSpanController.setData(getQuestionMyAnswers());
        fillSpanController.setSubmit(getQuestionSubmit());
        if (getUserVisibleHint()) {
            if (getQuestionSubmit()) {// 已经提交一个题目
                if (popupKeyboardUtil != null)
                    popupKeyboardUtil.hideSoftKeyboard();
                hindInput();
            } else {
                spanOnClick(getQuestionSelection(), fillSpanController.getSpanAll().get(getQuestionSelection()));

            }
        }
    }

    /**
     * One styling range in the result title: start inclusive, end exclusive within the built text,
     * with model choosing the span type.
     */
    public static class SubmitModel {
        public SubmitModel(int start, int end, int model) {
            this.start = start;
            this.end = end;
            this.model = model;
        }

        int start;
        int end;
        /** 0 错误答案 1 正确答案 2 下划线 3 下划线加时间图标 */
        int model;
    }

    /**
     * 初始化展示
     */
    private void initSubmitTitle() {
        // Square brackets are stripped first, so only the "[A]" markers made here split the text.
        String title = questionFillEntity.getTitle();
        title = title.replaceAll("\\[", "").replaceAll("]", "");
        while (title.contains("___")) {// 解决段落问题，优先解决3个下划线的问题
            title = title.replaceAll("___", "__");
        }
        // 有可能会导致 分段数错位 [A]
        title = title.replace("__", "[A]");

        // The limit -1 keeps a trailing empty piece, so "a[A]b[A]" gives ["a","b",""]; every piece
        // but the last is followed by its answer.
        String[] texts = title.split("\\[A]", -1);
        List<SubmitModel> models = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            builder.append(texts[i]);
            if (i != texts.length - 1) {
                String myAnswer = getQuestionMyAnswers().get(i);
                // A right answer is colored as correct. A wrong one, shown as "未填" if empty, is
                // red and followed by "/" and every accepted answer in the correct color; for
                // example, "go" with ["went"] gives red 0-2 and colored 2-7 of "go/went".
                if (checkAnswer(i)) {// 正确
                    models.add(new SubmitModel(builder.length(), builder.length() + myAnswer.length(), 1));
                } else {
                    myAnswer = TextUtils.isEmpty(myAnswer) ? "未填" : myAnswer;
                    // 红色显示错误答案，后接正确答案
                    models.add(new SubmitModel(builder.length(), builder.length() + myAnswer.length(), 0));
                    String clientAnswer = "/" + getAnswer(i, true);
                    models.add(new SubmitModel(builder.length() + myAnswer.length(), builder.length() + myAnswer.length() + clientAnswer.length(), 1));

                    myAnswer = myAnswer + clientAnswer;
                }
                // The whole inserted answer is then underlined; with times, an object replacement
                // character is appended for the horn image.
                if (haveTime(i)) {
                    myAnswer += "\uFFFC";
                    // 選中显示图片
                    models.add(new SubmitModel(builder.length(), builder.length() + myAnswer.length(), 3));
                } else {
                    models.add(new SubmitModel(builder.length(), builder.length() + myAnswer.length(), 2));
                }
                builder.append(myAnswer);
            }
        }
        SpannableString content = new SpannableString(builder);
        for (SubmitModel model : models) {
            if (model.model == 0) {
                content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)),
                        model.start, model.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (model.model == 1) {
                content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color)),
                        model.start, model.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (model.model == 2 || model.model == 3) {
                content.setSpan(new UnderlineSpan(), model.start, model.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if (model.model == 3) {
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.main_color_horn3);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan textImageSpan = new ImageSpan(drawable);
                    content.setSpan(textImageSpan, model.end - 1, model.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        questionTitleTv.setText(content);
    }

    /**
     * 初始化错误的个数 出现一次正确答案后
     */
    private void initErrorNum() {
        // Restores the two submit attempts before a redo.
        errorNum = 2;
    }

    /**
     * 通过广播通知在上层的另外一个广播
     *
     * @param isSubmit
     * @param isRight
     */
    private void sendQuestionStateBroadcast(boolean isSubmit, boolean isRight) {
        Intent intent = new Intent();
        intent.setAction(QUESTION_STATE);
        intent.putExtra("submit", isSubmit);
        intent.putExtra("right", isRight);
        // Same key format the receiver matches, so listeners can tell which question the state
        // belongs to.
        intent.putExtra("qType", pId + qId + addType + type);
        getContext().sendBroadcast(intent);
    }

    private void sendStopMusicBroadcast() {
        Intent intent = new Intent();
        intent.setAction(STOP_MUSIC);
        getContext().sendBroadcast(intent);
    }
}
