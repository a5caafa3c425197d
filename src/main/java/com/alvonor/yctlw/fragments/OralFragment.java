/*
 * Runs one oral-translation exercise: it loads a list of sentences, either from the copy saved in
 * SharedPreferences or from the network, and shows them through a single-page ViewPager hosting
 * OralChildFragment. A press-and-hold area drives the speech recognizer, and each final result is
 * appended to a per-sentence list in resultOrls. Confirming commits the edited text and broadcasts
 * it to the child page, and submitting fetches a warrant_id and then posts the joined translations
 * for evaluation. State is shared through oralFragmentEntity, resultOrls and childPosition; the
 * receiver is registered in onCreateView and unregistered in onDestroyView, where the entity is
 * also saved back to SharedPreferences.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.OralEntity;
import com.alvonor.yctlw.entity.OralFragmentEntity;
import com.alvonor.yctlw.gson.OralGson;
import com.alvonor.yctlw.gson.OralResponseGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SSoundSingGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToActivityMessage;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.IflytekUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SSoundUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jaygoo.widget.wlv.WaveLineView;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Every button routes to the single onClick below, which tells them apart by comparing the clicked
 * view with each stored field.
 */
public class OralFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager viewPager;
    private ImageButton closeBt;
    private WaveLineView waveLineView;
    private RelativeLayout recordBg;
    private TextView tranExplainTv;
    private TextView tranTv;
    private LinearLayout scoreOperateBg;
    private ImageButton sureBt;
    private EditText editText;
    private FrameLayout transL;
    private TextView redoTv;
    private TextView submitTv;
    private int type;
    private int sType;
    private String uId;
    private int addType;
    private String pId;
    private String qId;
    private ImageButton recordCloseBt;
    private String mId;
    private RecyclerView recyclerView;
    private SyntheticAudio syntheticAudio;
    private IflytekUtils iflytekUtils;
    private int oralPosition;
    /**
     * Index of the sentence the child page asked to edit through CHANGE_EDIT; -1 means "use
     * oralFragmentEntity.getPosition()". It is reset to -1 after confirm, record close and redo.
     */
    private int childPosition;
    /**
     * Holds the sentence list, the current position and the main words. It stays null until
     * initTitles restores it or the network load builds it, and the click handlers dereference it
     * without a null check.
     */
    private OralFragmentEntity oralFragmentEntity;
    private SeekBar timeSeekBar;
    private TextView lastTv;
    private TextView nextTv;
    private String spKey = "ORAL";
    private String key = "SP_ORAL_ENTITY";
    /**
     * Recognized text per sentence index; each final recognizer result is appended as a separate
     * string, and the edit box shows the strings joined with no separator.
     */
    private HashMap<Integer, List<String>> resultOrls = new HashMap<>();
    private boolean isUpdate = false;
    /**
     * Error-string map from SSoundUtil.initErrorString(), passed unchanged to each
     * OralChildFragment.
     */
    private Map<String, String> map;
    /**
     * Page index sent as the "pager" extra in every broadcast; it changes only through
     * onPageSelected.
     */
    private int pagerPosition;

    /**
     * Actions for this fragment's outgoing broadcasts. Each one is restricted to this app's
     * package when it is sent.
     */
    public static final String TRAN_RESULT = "com.alvonor.yctlw.fragments.OralFragment.TRAN_RESULT";
    public static final String ORAL_RESULT = "com.alvonor.yctlw.fragments.OralFragment.ORAL_RESULT";
    public static final String ORAL_REDO = "com.alvonor.yctlw.fragments.OralFragment.ORAL_REDO";
    public static final String ORAL_RECORD_CLOSE_OR_OPEN = "com.alvonor.yctlw.fragments.OralFragment.ORAL_RECORD_CLOSE_OR_OPEN";
    public static final String ORAL_RESULT_CLOSE = "com.alvonor.yctlw.fragments.OralFragment.ORAL_RESULT_CLOSE";
    public static final String PLAY_ANIM = "com.alvonor.yctlw.fragments.OralFragment.PLAY_ANIM";
    /**
     * 1 selects the fragment_oral_1 layout with previous/next buttons; any other value, including
     * the 0 left by the first newInstance overload, uses fragment_oral.
     */
    private int showType;

    /**
     * Copies the arguments straight into fields and leaves showType at 0, so this overload always
     * gets the default layout without previous/next buttons.
     */
    public static OralFragment newInstance(String uId, String pId, String qId, String mId, int type, int sType, int addType) {
        OralFragment fragment = new OralFragment();
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.mId = mId;
        fragment.type = type;
        fragment.sType = sType;
        fragment.addType = addType;
        return fragment;
    }

    /**
     * Same as the overload above, plus showType, which picks the layout and decides whether
     * lastTv/nextTv are bound.
     */
    public static OralFragment newInstance(String uId, String pId, String qId, String mId, int type, int sType, int addType, int showType) {
        OralFragment fragment = new OralFragment();
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.mId = mId;
        fragment.type = type;
        fragment.sType = sType;
        fragment.addType = addType;
        fragment.showType = showType;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must match showType, because initView looks up oral_fragment_last/next only
        // when showType is 1.
        View inflate = inflater.inflate(showType == 1 ? R.layout.fragment_oral_1 : R.layout.fragment_oral, container, false);
        // Registered on the activity here and unregistered in onDestroyView, so the receiver lives
        // exactly as long as this view.
        registerMyReceiver();
        initView(inflate);
        syntheticAudio = new SyntheticAudio(getContext());
        // The listener turns recognizer events into UI state. onBegin opens the recording panel,
        // partial results show live in tranTv, and the final result is stored in resultOrls.
        iflytekUtils = new IflytekUtils(getContext(), new InterfaceUtil.IflytekListener() {
            @Override
            public void onError(int code) {
                L.t(getContext(), "语音识别出错,错误代码" + code);
            }

            @Override
            public void onBegin() {
                // Opening the recording panel hides the edit box and score controls and sends type
                // 0 on ORAL_RECORD_CLOSE_OR_OPEN, which the rest of the app treats as "panel
                // open".
                recordBg.setVisibility(View.VISIBLE);
                waveLineView.setVisibility(View.VISIBLE);
                tranExplainTv.setVisibility(View.VISIBLE);
                tranTv.setVisibility(View.VISIBLE);
                scoreOperateBg.setVisibility(View.GONE);
                editText.setVisibility(View.INVISIBLE);
                editText.setClickable(false);
                waveLineView.startAnim();
                tranTv.setText("请说英文");
                sendRecordBgBroadcast(0);
            }

            @Override
            public void onResult(String text, boolean isLast) {
                if (isLast) {
                    int selectPoi = childPosition == -1 ? oralFragmentEntity.getPosition() : childPosition;
                    List<String> strings;
                    if (resultOrls.containsKey(selectPoi)) {
                        strings = resultOrls.get(selectPoi);
                        strings.add(text);
                    } else {
                        strings = new ArrayList<>();
                        strings.add(text);
                    }
                    oralPosition = 0;
                    resultOrls.put(selectPoi, strings);
                    initEditText();
                } else {
                    // Partial results only replace the live caption; empty partial text is ignored
                    // so the caption does not blank out mid-speech.
                    if (TextUtils.isEmpty(text)) return;
                    tranTv.setText(text);
                    tranTv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
            }
        });
        iflytekUtils.createRecognizer(1);
        // Built before initTitles, because initFragment hands this map to the child fragment.
        map = SSoundUtil.initErrorString();
        // Runs last because it can reach initFragment and play(), which need the views,
        // syntheticAudio and map set up above.
        initTitles();
        return inflate;
    }

    /**
     * Rebuilds the edit box from the stored segments of the selected sentence and puts the cursor
     * at the end. If there is no entry for that index it returns early and leaves the box as it
     * is.
     */
    private void initEditText() {
        int selectPoi = childPosition == -1 ? oralFragmentEntity.getPosition() : childPosition;
        if (!resultOrls.containsKey(selectPoi)) return;
        List<String> strings = resultOrls.get(selectPoi);
        StringBuilder trans = new StringBuilder();
        if (strings == null) {
            strings = new ArrayList<>();
        }
        for (String temp : strings) {
            trans.append(temp);
        }
        editText.setText(trans);
        editText.setSelection(trans.length());
    }

    /**
     * Looks up every view and wires the listeners. lastTv/nextTv exist only in the showType 1
     * layout, so elsewhere they stay null and never match a click.
     */
    private void initView(View inflate) {
        viewPager = inflate.findViewById(R.id.oral_fragment_view_pager);
        closeBt = inflate.findViewById(R.id.oral_fragment_close);
        waveLineView = inflate.findViewById(R.id.oral_fragment_record_anim);
        recordBg = inflate.findViewById(R.id.oral_fragment_record_bg);
        tranExplainTv = inflate.findViewById(R.id.oral_fragment_record_explain);
        tranTv = inflate.findViewById(R.id.oral_fragment_record_text);
        scoreOperateBg = inflate.findViewById(R.id.oral_fragment_score_operate_bg);
        sureBt = inflate.findViewById(R.id.oral_fragment_sure);
        editText = inflate.findViewById(R.id.oral_fragment_trans_ed);
        transL = inflate.findViewById(R.id.oral_fragment_trans);
        redoTv = inflate.findViewById(R.id.oral_fragment_redo);
        submitTv = inflate.findViewById(R.id.oral_fragment_submit);
        recordCloseBt = inflate.findViewById(R.id.oral_fragment_record_close);
        recyclerView = inflate.findViewById(R.id.oral_fragment_trans_list_view);
        if (showType == 1) {
            lastTv = inflate.findViewById(R.id.oral_fragment_last);
            nextTv = inflate.findViewById(R.id.oral_fragment_next);
            lastTv.setOnClickListener(this);
            nextTv.setOnClickListener(this);
        }
        timeSeekBar = inflate.findViewById(R.id.oral_fragment_time_seek_bar);
        // Press-and-hold recording. ACTION_DOWN starts listening, and ACTION_UP/CANCEL restores
        // the edit panel and stops the recognizer.
        transL.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    // oralFragmentEntity is null until loading finishes, so the bar is synced only
                    // once the entity exists.
                    if (oralFragmentEntity != null)
                        timeSeekBar.setProgress(oralFragmentEntity.getPosition());
                    iflytekUtils.mIatStartListening();
                    // Stops sentence playback so the spoken prompt does not run while the
                    // microphone is recording.
                    syntheticAudio.stopSpeaking();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    waveLineView.stopAnim();
                    waveLineView.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    editText.setClickable(true);
                    scoreOperateBg.setVisibility(View.VISIBLE);
                    tranExplainTv.setVisibility(View.GONE);
                    tranTv.setVisibility(View.GONE);
                    // getY() is relative to transL, so a value below -100 means the finger was
                    // released more than 100 pixels above the top of the area. That gesture stops
                    // with the cancel flag and reports the cancellation; any other release stops
                    // normally and lets the final result arrive.
                    if (0 - event.getY() > 100) {
                        iflytekUtils.mIatStop(true, false);
                        L.t(getContext(), "已取消翻译");
                    } else {
                        iflytekUtils.mIatStop(false, false);
                    }
                    break;
            }
            // Returning true consumes ACTION_DOWN, which is what makes the view receive the later
            // UP/CANCEL.
            return true;
        });
        sureBt.setOnClickListener(this);
        closeBt.setOnClickListener(this);
        redoTv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        recordCloseBt.setOnClickListener(this);
    }

    /**
     * Prefers the entity saved for this pId/qId/mId/uId/type/sType/addType. It falls back to the
     * network load when nothing can be parsed or the saved entity has no resultOrls.
     */
    private void initTitles() {
        // 从SharedPreferences里找
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, addType);
        // The stored value "0" is treated as "nothing saved" and replaced with an empty string
        // before parsing.
        String json = questionGroups.equals("0") ? "" : questionGroups;
        oralFragmentEntity = GsonUtils.stringToBean(json, OralFragmentEntity.class);
        if (oralFragmentEntity == null) {
            initOralEntity();
        } else if (oralFragmentEntity.getResultOrls() == null) {
            initOralEntity();
        } else {
            // Adopts the saved per-sentence answers so recognized text from an earlier session is
            // restored.
            resultOrls = oralFragmentEntity.getResultOrls();
            initFragment();
        }
    }

    /**
     * Fetches the exercise by cid = mId and builds a fresh OralFragmentEntity: one OralEntity per
     * list item using getCn() as the sentence, plus a space-separated mainWord string.
     */
    private void initOralEntity() {
        YcGetBuild.get()
                .url("https://api.app-backend.example/api_product/oral")
                .addParams("cid", mId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getContext(), e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<OralGson>>() {
                        }.getType());
                        // ret "0" is success, "2000" triggers repeatLogin(), and any other code
                        // reports requestResult.msg.
                        if (requestResult.ret.equals("0")) {
                            List<OralGson.ListBean> list = ((OralGson) requestResult.data).getList();
                            if (list != null && list.size() > 0) {
                                oralFragmentEntity = new OralFragmentEntity();
                                List<OralEntity> oralEntities = new ArrayList<>();
                                StringBuilder mainWord = new StringBuilder();
                                for (OralGson.ListBean listBean : list) {
                                    OralEntity oralEntity = new OralEntity();
                                    oralEntity.setSentence(listBean.getCn());
                                    // Collects every resolvable word across all items into
                                    // mainWord. Empty words and words that LrcParser cannot
                                    // resolve for this mId are skipped. Example: "apple" and
                                    // "pear" resolve, giving "apple pear" after trim.
                                    for (String temp : listBean.getWord()) {
                                        if (TextUtils.isEmpty(temp)) continue;
                                        WordUtil wordUtil = LrcParser.getWordUtil(temp, mId);
                                        if (wordUtil == null) continue;
                                        mainWord.append(wordUtil.getWordName()).append(" ");
                                    }
                                    oralEntities.add(oralEntity);
                                }
                                // Attaches the current answer map to the new entity before
                                // initFragment uses it.
                                oralFragmentEntity.setResultOrls(resultOrls);
                                oralFragmentEntity.setOralEntities(oralEntities);
                                oralFragmentEntity.setMainWord(mainWord.toString().trim());
                                LogUtil.d("-------" + oralFragmentEntity.getMainWord());
                                initFragment();
                            } else {
                                L.t(getContext(), "无法解析数据");
                            }
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        } else {
                            L.t(getContext(), requestResult.msg);
                        }
                    }
                }).Build();
    }


    private OralEntity getOralEntity(String sentence) {
        OralEntity oralEntity = new OralEntity();
        oralEntity.setSentence(sentence);
        return oralEntity;
    }

    /**
     * Needs a non-empty sentence list; otherwise it returns before any adapter is set, and nothing
     * is played.
     */
    private void initFragment() {
        if (oralFragmentEntity == null) return;
        if (oralFragmentEntity.getOralEntities() == null) return;
        if (oralFragmentEntity.getOralEntities().size() == 0) return;
        // Clamps a saved position that is out of range, for example position 7 with 5 sentences
        // becomes 4, so later get(position) calls stay in bounds.
        if (oralFragmentEntity.getPosition() >= oralFragmentEntity.getOralEntities().size()) {
            oralFragmentEntity.setPosition(oralFragmentEntity.getOralEntities().size() - 1);
        }
        // The bar's maximum is the sentence count and its progress is the position. With 5
        // sentences at index 2, the bar shows 2 of 5.
        timeSeekBar.setMax(oralFragmentEntity.getOralEntities().size());
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The single child receives the whole entity plus two concatenated id strings. The
                // second one is pId + qId + "1", because adding the int 1 to a String concatenates
                // it.
                return OralChildFragment.newInstance(uId, position, map, oralFragmentEntity, mId + pId + qId + "1001", addType, pId + qId + 1);
            }

            @Override
            public int getCount() {
                // Exactly one page, so this adapter always asks for position 0 and the child shows
                // every sentence itself.
                return 1;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        timeSeekBar.setProgress(oralFragmentEntity.getPosition());
        // Reads the starting sentence aloud as soon as the page is set up.
        play();
    }

    @Override
    public void onResume() {
        super.onResume();
        // WaveLineView is paused in onPause and resumed here. Resume also closes the recording
        // panel and announces it with type 1.
        waveLineView.onResume();
        recordBg.setVisibility(View.GONE);
        sendRecordBgBroadcast(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        waveLineView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        waveLineView.release();
        // Matches the registration in onCreateView; the receiver touches views that are gone after
        // this point.
        getActivity().unregisterReceiver(myReceiver);
        if (oralFragmentEntity != null) {
            // The evaluation result is cleared before saving, so a restored entity always starts
            // with no result and submit goes back to evaluating.
            oralFragmentEntity.setOralResponse(null);
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, type, sType, GsonUtils.objectToString(oralFragmentEntity), addType);
        }
        if (syntheticAudio != null) {
            syntheticAudio.release();
            syntheticAudio = null;
        }
    }

    /**
     * First step of submission: fetches a warrant_id and passes it to getSSound. Login expiry and
     * other errors follow the same ret rules as the exercise load.
     */
    private void getWarrantId() {
        YcGetBuild.get()
                .url("https://api.app-backend.example/api_question/singsound")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getContext(), e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<SSoundSingGson>>() {
                        }.getType());
                        if (requestResult.ret.equals("0")) {
                            String warrantId = ((SSoundSingGson) requestResult.data).warrant_id;
                            getSSound(warrantId);
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        } else {
                            L.t(getContext(), requestResult.msg);
                        }
                    }
                }).Build();

    }

    /**
     * Posts the joined translations as an essay for evaluation, with mainWord as main_point.
     * oralFragmentEntity must already be loaded.
     */
    private void getSSound(String warrantId) {
        YcPostBuild.post()
                .url("http://v3.aes.ssapi.cn/api/v3/essayEvalute")
                .addParams("app_id", "YOUR_APP_ID")
                .addParams("warrant_id", warrantId)
                .addParams("user_id", uId)
                .addParams("question_type", "custom")
                .addParams("essay_content", getTrans())
                .addParams("essay_id", "0000")
                .addParams("lowest_words", "30")
                .addParams("study_phase", "1250")
                .addParams("main_point", oralFragmentEntity.getMainWord())
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getContext(), e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The edit box is cleared as soon as any response arrives, before it is
                        // parsed.
                        editText.setText("");
                        OralResponseGson oralResponseGson = GsonUtils.stringToBean(response, OralResponseGson.class);
                        // errId 0 counts as success: the raw JSON is broadcast for display, the
                        // redo button and recording area are hidden, and the submit label changes.
                        // Unparseable responses or any other errId only report an error.
                        if (oralResponseGson != null && oralResponseGson.errId == 0) {
                            sendOralResultBroadcast(response);
                            redoTv.setVisibility(View.GONE);
                            transL.setVisibility(View.GONE);
                            submitTv.setText("口译");
                        } else {
                            L.t(getContext(), "解析出错");
                        }
                    }
                }).Build();

    }


    /**
     * One handler for all buttons. Most branches act on the selected index: childPosition if it is
     * set, otherwise the entity's current position.
     */
    @Override
    public void onClick(View v) {
        if (v == sureBt) {
            // An empty edit box cannot be confirmed.
            if (TextUtils.isEmpty(editText.getText().toString())) {
                L.t(getContext(), "翻译的内容不能为空");
                return;
            }
            int selectPoi = oralFragmentEntity.getPosition();
            selectPoi = childPosition == -1 ? selectPoi : childPosition;
            // Confirm replaces all recognized segments for the sentence with the single edited
            // string, so manual edits in the box win over the raw recognizer output.
            if (resultOrls.containsKey(selectPoi)) {
                List<String> strings = resultOrls.get(selectPoi);
                strings.clear();
            } else {
                resultOrls.put(selectPoi, new ArrayList<>());
            }
            resultOrls.get(selectPoi).add(editText.getText().toString());
            childPosition = -1;
            recordBg.setVisibility(View.GONE);
            scoreOperateBg.setVisibility(View.GONE);
            // Sends the confirmed text to the child page before the box is cleared.
            sendTranResultBroadcast(editText.getText().toString());
            editText.setText("");
        } else if (v == closeBt) {
            // Undoes the last recognized segment, but only while the box still equals the joined
            // segments. Example: ["a","b"] with the box showing "ab" becomes ["a"] and the box
            // shows "a". If the box was hand-edited to "abc", nothing is removed and the box is
            // reset to "ab".
            int selectPoi = oralFragmentEntity.getPosition();
            selectPoi = childPosition == -1 ? selectPoi : childPosition;
            List<String> strings;
            if (resultOrls.containsKey(selectPoi)) {
                strings = resultOrls.get(selectPoi);
            } else
                strings = new ArrayList<>();
            StringBuilder trans = new StringBuilder();
            for (String temp : strings) {
                trans.append(temp);
            }
            if (trans.toString().equals(editText.getText().toString())) {
                if (strings.size() != 0) {
                    strings.remove(strings.size() - 1);
                }
            }
            resultOrls.put(selectPoi, strings);
            // Once no segments remain there is nothing to confirm, so the score controls are
            // hidden.
            if (strings.size() == 0) {
                scoreOperateBg.setVisibility(View.GONE);
            }
            initEditText();
        } else if (v == redoTv) {
            redo();
        } else if (v == submitTv) {
            // 还没有评测结果时，先获取warrant_id再提交评测
            if (oralFragmentEntity.getOralResponse() == null) {
                getWarrantId();
            } else {
                redoTv.setVisibility(View.VISIBLE);
                transL.setVisibility(View.VISIBLE);
                recordBg.setVisibility(View.GONE);
                submitTv.setText("提交");
                oralFragmentEntity.setOralResponse(null);
                sendResultCloseBroadcast();
            }
        } else if (v == recordCloseBt) {
            // Closing the recording panel drops every recognized segment for the sentence and
            // keeps only its committed tranSentence, if it has one.
            int selectPoi = oralFragmentEntity.getPosition();
            selectPoi = childPosition == -1 ? selectPoi : childPosition;
            List<String> strings;
            if (resultOrls.containsKey(selectPoi)) {
                strings = resultOrls.get(selectPoi);
            } else
                strings = new ArrayList<>();
            strings.clear();
            // Indexes the sentence list with selectPoi, so the selected index must be inside the
            // list.
            String tranSentence = oralFragmentEntity.getOralEntities().get(selectPoi).getTranSentence();
            if (!TextUtils.isEmpty(tranSentence)) {
                strings.add(tranSentence);
            }
            resultOrls.put(selectPoi, strings);
            recordBg.setVisibility(View.GONE);
            scoreOperateBg.setVisibility(View.GONE);
            isUpdate = false;
            editText.setText("");
            isUpdate = true;
            childPosition = -1;
            sendRecordBgBroadcast(1);
        } else if (v == lastTv) {
            // Previous/next are forwarded to the activity through EventBus with codes 2 and 3 and
            // the current pagerPosition.
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(2, pagerPosition));
        } else if (v == nextTv) {
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(3, pagerPosition));
        }
    }

    /**
     * Resets the whole exercise: every tranSentence is emptied, all recognized segments are
     * cleared, the position and bar go back to 0, and the result is dropped before ORAL_REDO is
     * sent.
     */
    private void redo() {
        childPosition = -1;
        for (OralEntity oralEntity : oralFragmentEntity.getOralEntities()) {
            oralEntity.setTranSentence("");
        }
        resultOrls.clear();
        oralFragmentEntity.setPosition(0);
        timeSeekBar.setProgress(0);
        oralFragmentEntity.setOralResponse(null);
        recordBg.setVisibility(View.GONE);
        scoreOperateBg.setVisibility(View.GONE);
        sendRedoBroadcast();
    }

    /**
     * Sends the raw evaluation JSON with the page index, then a separate PLAY_ANIM broadcast.
     */
    private void sendOralResultBroadcast(String result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("pager", pagerPosition);
        intent.setAction(ORAL_RESULT);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
        senPlayAnimBroadcast();
    }

    private void senPlayAnimBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PLAY_ANIM);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    private void sendTranResultBroadcast(String result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("pager", pagerPosition);
        intent.setAction(TRAN_RESULT);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pager", pagerPosition);
        intent.setAction(ORAL_REDO);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    /**
     * type 0 is sent when the recording panel opens and 1 when it closes or the fragment resumes.
     */
    private void sendRecordBgBroadcast(int type) {
        Intent intent = new Intent();
        intent.putExtra("pager", pagerPosition);
        intent.putExtra("type", type);
        intent.setAction(ORAL_RECORD_CLOSE_OR_OPEN);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    private void sendResultCloseBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("pager", pagerPosition);
        intent.setAction(ORAL_RESULT_CLOSE);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    /**
     * Joins the committed tranSentence of every sentence with single spaces and skips empty ones.
     * Example: "Hi", "", "Bye" gives "Hi Bye". If none are committed, the result is an empty
     * string.
     */
    private String getTrans() {
        StringBuilder stringBuilder = new StringBuilder();
        for (OralEntity temp : oralFragmentEntity.getOralEntities()) {
            if (TextUtils.isEmpty(temp.getTranSentence())) continue;
            stringBuilder.append(temp.getTranSentence()).append(" ");
        }
        return stringBuilder.toString().trim();
    }

    /**
     * Listens for two actions from OralChildFragment and one from QuestionGroupsActivity.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.fragments.OralChildFragment.CHANGE_EDIT");
        intentFilter.addAction("com.alvonor.yctlw.fragments.OralChildFragment.PLAY");
        intentFilter.addAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
        // Android 13 and later take an export flag here; RECEIVER_NOT_EXPORTED accepts broadcasts
        // only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, intentFilter);
        }
    }


    /**
     * CHANGE_EDIT opens the edit panel for one child sentence, PLAY re-reads the current sentence,
     * and GROUP_CHECKPOINT_REDO resets the exercise when it targets this pId/qId.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.alvonor.yctlw.fragments.OralChildFragment.CHANGE_EDIT".equals(intent.getAction())) {
                recordBg.setVisibility(View.VISIBLE);
                sendRecordBgBroadcast(0);
                waveLineView.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
                editText.setClickable(true);
                scoreOperateBg.setVisibility(View.VISIBLE);
                tranExplainTv.setVisibility(View.GONE);
                tranTv.setVisibility(View.GONE);
                // A "child" index that is missing or out of range falls back to -1, so the
                // selection returns to the entity's current position.
                int child = intent.getIntExtra("child", -1);
                List<OralEntity> entities = oralFragmentEntity == null ? null : oralFragmentEntity.getOralEntities();
                childPosition = (entities != null && child >= 0 && child < entities.size()) ? child : -1;
                initEditText();
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.OralChildFragment.PLAY")) {
                play();
            } else if (intent.getAction().equals("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO")) {
                String pid = intent.getStringExtra("pId");
                String qid = intent.getStringExtra("qId");
                // Only the fragment whose pId and qId both match the broadcast resets. It then
                // does the same as the submit branch's return to edit mode, followed by a full
                // redo.
                if (pid.equals(OralFragment.this.pId) && OralFragment.this.qId.equals(qid)) {
                    redoTv.setVisibility(View.VISIBLE);
                    transL.setVisibility(View.VISIBLE);
                    recordBg.setVisibility(View.GONE);
                    submitTv.setText("提交");
                    oralFragmentEntity.setOralResponse(null);
                    sendResultCloseBroadcast();
                    redo();
                }
            }
        }
    };

    /**
     * Speaks the child-selected sentence if one is set, otherwise the sentence at the current
     * position, with no completion callback. Both lookups need the chosen index to be inside the
     * sentence list.
     */
    private void play() {
        String str = oralFragmentEntity.getOralEntities().get(oralFragmentEntity.getPosition()).getSentence();
        str = childPosition == -1 ? str : oralFragmentEntity.getOralEntities().get(childPosition).getSentence();
        syntheticAudio.startSpeaking(str, null);
    }
}
