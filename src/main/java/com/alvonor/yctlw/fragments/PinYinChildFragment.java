/*
 * Shows one pinyin item as a page of a scored pronunciation exercise and reacts to evaluation
 * broadcasts sent to its host activity. newInstance puts the identifiers into the arguments
 * Bundle, which onCreate reads back, and sets the entity, speech helper and submit list straight
 * on fields. onCreateView registers resultReceiver, and onDestroyView unregisters it. The receiver
 * matches broadcasts to this page by position, type, paper id and question id, then parses a
 * RESULT into an STWordSoundEntity and shows it. A confirmed result either spends a retry or goes
 * to submitScore, which stores the score, rebroadcasts ACTION_RESULT and, for question type 0,
 * sends it to the server and updates the local submit list.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.PinYinEntity;
import com.alvonor.yctlw.entity.STWordSoundEntity;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;

import framework.module.app.util.SubmitHelper;

import java.util.List;
import java.util.Objects;

public class PinYinChildFragment extends Fragment implements View.OnClickListener {

    public static final String ARG_PID = "pId";
    public static final String ARG_QID = "qId";
    public static final String ARG_TYPE = "type";
    public static final String ARG_LIDS = "lIds";
    public static final String ARG_UID = "uId";
    public static final String ARG_MID = "mId";
    public static final String ARG_STYPE = "sType";
    public static final String ARG_PAGE_POSITION = "pagePosition";
    public static final String ARG_WORD_EN = "wordEn";
    public static final String ARG_ADD_TYPE = "addType";

    public static final String ARG_MUSIC_TITLE = "musicTitle";
    public String paperId;
    public String questionId;
    public String[] lessonIds;
    public int questionType;
    public String userId;
    public String wordEn;
    public String moduleId;
    public String sType;
    public int pagePosition;
    public int addType;
    public String musicTitle;

    public TextView wordNameView;
    public LinearLayout resultBgLayout;
    public LinearLayout phoneResultBg;

    public TextView resultTitleView;

    public TextView overallView;

    public PinYinEntity pinYinEntity;

    public SyntheticAudio syntheticAudio;

    public SubmitHelper submitHelper;
    public TextView phoneScoreView;
    public TextView stressScoreView;
    public MediaPlayer mediaPlayer;

    /**
     * Retries left for a low score. showResultFor spends one per failing attempt until the count
     * reaches 1, so starting from the reset value of 2 only one retry is given before a failing
     * score is submitted.
     */
    public int remainingChances = 2;

    /**
     * Only the identifiers go into the arguments Bundle. The entity, speech helper, session tag,
     * submit list and model score are assigned directly to fields, so they exist only on an
     * instance built here. The caller's submit list is kept by reference, and updateSubmitScore
     * changes its entries.
     */
    public static PinYinChildFragment newInstance(String pId, String qId, int type, String[] lIds,
                                                        String uId, String musicTitle, String mId, int sType,
                                                        PinYinEntity pinYinEntity, int pagePosition,
                                                        int addType, SyntheticAudio syntheticAudio,
                                                        String sessionTag,
                                                        List<UserSubmitGson.ListBean> submitList, double modelScore) {
        PinYinChildFragment fragment = new PinYinChildFragment();
        fragment.syntheticAudio = syntheticAudio;
        fragment.sessionTag = sessionTag;
        fragment.submitList = submitList;
        fragment.modelScore = modelScore;
        fragment.pinYinEntity = pinYinEntity;
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PID, pId);
        bundle.putString(ARG_QID, qId);
        bundle.putInt(ARG_TYPE, type);
        bundle.putStringArray(ARG_LIDS, lIds);
        bundle.putString(ARG_UID, uId);
        bundle.putString(ARG_MID, mId);
        bundle.putInt(ARG_STYPE, sType);
        bundle.putInt(ARG_PAGE_POSITION, pagePosition);
        bundle.putInt(ARG_ADD_TYPE, addType);
        bundle.putString(ARG_MUSIC_TITLE, musicTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Action this fragment broadcasts after submitting a score, carrying the page's position,
     * type, paper id and question id plus an isSure flag.
     */
    public static final String ACTION_RESULT = "com.yctlw.ycwy.fragments.WordNewSSoundChildFragment.RESULT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paperId = getArguments().getString(ARG_PID);
            questionId = getArguments().getString(ARG_QID);
            questionType = getArguments().getInt(ARG_TYPE);
            lessonIds = getArguments().getStringArray(ARG_LIDS);
            getArguments().getString(ARG_UID);
            moduleId = getArguments().getString(ARG_MID);
            getArguments().getInt(ARG_STYPE);
            pagePosition = getArguments().getInt(ARG_PAGE_POSITION);
            addType = getArguments().getInt(ARG_ADD_TYPE);
            musicTitle = getArguments().getString(ARG_MUSIC_TITLE);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_yin_child, container, false);
        // Registered before the null check so that onDestroyView, which always unregisters, has a
        // matching registration even for a page without an entity.
        registerResultReceiver();
        // Without an entity the bare layout is returned and no views are bound. The receiver then
        // ignores every broadcast, because it checks the same field first.
        if (pinYinEntity == null) {
            return view;
        }
        bindViews(view);
        resetChances();
        updateUserSubmitText();
        // A result kept on the entity from an earlier evaluation is redrawn with isSure false, so
        // it only repaints the scores and never spends a chance or submits again.
        if (pinYinEntity.stWordSoundEntity != null) {
            showResultFor(pinYinEntity.stWordSoundEntity, false);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(resultReceiver);
    }

    @SuppressLint("SetTextI18n")
    private void resetViews() {
        wordNameView.setText(pinYinEntity.pinYin);
        L.d("获取字符=" + wordNameView.getText());
        resultTitleView.setVisibility(View.GONE);
        resultBgLayout.setVisibility(View.GONE);
        phoneResultBg.setVisibility(View.GONE);
    }

    private void resetChances() {
        remainingChances = 2;
    }

    /**
     * Must run before resetViews or showResultFor, since both use these fields. It ends with
     * resetViews so the page starts with results hidden.
     */
    private void bindViews(View view) {
        wordNameView = view.findViewById(R.id.word_name);
        resultTitleView = view.findViewById(R.id.word_ssound_child_result_title);
        resultBgLayout = view.findViewById(R.id.word_ssound_child_result_bg);
        overallView = view.findViewById(R.id.word_ssound_child_fragment_overall);
        phoneScoreView = view.findViewById(R.id.word_ssound_child_fragment_phone);
        stressScoreView = view.findViewById(R.id.word_ssound_child_fragment_stress);
        userSubmitView = view.findViewById(R.id.user_submit_tv);
        phoneResultBg = view.findViewById(R.id.word_ssound_child_fragment_phone_bg);

        wordNameView.setOnClickListener(this);
        resetViews();
    }

    @SuppressLint("SetTextI18n")
    private void showResultFor(STWordSoundEntity stWordSoundEntity, boolean isSure) {
        // Colours the overall score and the word by band: 80 and above uses s_sound_true_color, 70
        // to 79 blue, 60 to 69 the FF9800 resource, and below 60 red. For example, 65 shows in
        // FF9800.
        int score = stWordSoundEntity.result.overall;
        if (score >= 80) {
            overallView.setTextColor(ContextCompat.getColor(getContext(), R.color.s_sound_true_color));
            wordNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.s_sound_true_color));
        } else if (score >= 70) {
            overallView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
            wordNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
        } else if (score >= 60) {
            overallView.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
            wordNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
        } else {
            overallView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            wordNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        }
        overallView.setText(String.valueOf(score));
        int pinyinScore = stWordSoundEntity.result.pronunciation;
        // A zero pronunciation score is shown as overall minus 2, so an overall of 75 with no
        // pronunciation value shows 73, and an overall of 0 shows -2.
        if (pinyinScore == 0) {
            pinyinScore = score - 2;
        }
        phoneScoreView.setText(String.valueOf(pinyinScore));

        int toneScore = stWordSoundEntity.result.tone;
        // Likewise a zero tone score shows as overall minus 1, for example 74 for an overall of
        // 75.
        if (toneScore == 0) {
            toneScore = score - 1;
        }
        stressScoreView.setText(String.valueOf(toneScore));

        phoneResultBg.setVisibility(View.VISIBLE);
        resultBgLayout.setVisibility(View.VISIBLE);
        // Only a confirmed result counts. Below 60 with a count other than 1, a chance is spent
        // and the toast shows how many remain. Tracing from 2: the first failure drops the count
        // to 1, and the second failure finds 1 and is submitted as a failing score. A score of 60
        // or more is submitted at once, and chances go back to 2 for the next attempt.
        if (isSure) {
            //提交
            if (score < 60 && remainingChances != 1) {
                remainingChances--;
                L.t(getContext(),
                        getString(R.string.eva_error_opportunity_num, remainingChances)
                        , Gravity.CENTER);
            } else {
                submitScore(score);
                resetChances();
                StartIntentConfig.checkToMainShareIntent(getContext(),musicTitle,moduleId,"01011");
            }
        }
    }

    /**
     * Listens on the host activity for the three evaluation actions. Every page registers its own
     * receiver, so each broadcast reaches all pages, and the id checks in onReceive pick the page
     * it belongs to.
     */
    private void registerResultReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.yctlw.ycwy.fragments.WordNewSSoundFragment.RESULT");
        filter.addAction("com.yctlw.ycwy.fragments.WordNewSSoundFragment.REDO");
        filter.addAction("com.yctlw.ycwy.fragments.WordNewSSoundFragment.Evaluate");
        getActivity().registerReceiver(resultReceiver,filter);
    }

    public final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pinYinEntity == null) {
                return;
            }
            if(intent.getAction().equals("com.yctlw.ycwy.fragments.WordNewSSoundFragment.RESULT")){
                int position = intent.getIntExtra("position", 0);
                int questionType = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // A broadcast applies only when position, question type, paper id and question id
                // all equal this page's values. The other two branches use the same test.
                if (position == pagePosition && questionType == PinYinChildFragment.this.questionType
                        && PinYinChildFragment.this.paperId.equals(pId)
                        && PinYinChildFragment.this.questionId.equals(qId)) {
                    String result = intent.getStringExtra("result");
                    // An empty or missing result shows a notice and leaves both the page and the
                    // stored entity unchanged.
                    if (TextUtils.isEmpty(result)) {
                        L.t(getContext(), "未检测到评测内容");
                        return;
                    }
                    L.d("返回结果=" + result);
                    // The parsed result replaces any earlier one on the entity, so onCreateView
                    // can redraw it later. It is then shown as a confirmed attempt.
                    pinYinEntity.stWordSoundEntity = GsonUtils.stringToBean(result, STWordSoundEntity.class);
                    showResultFor(pinYinEntity.stWordSoundEntity, true);
                }
            }else if(intent.getAction().equals("com.yctlw.ycwy.fragments.WordNewSSoundFragment.REDO")){
                int position = intent.getIntExtra("position", 0);
                int questionType = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (position == pagePosition && questionType == PinYinChildFragment.this.questionType
                        && PinYinChildFragment.this.paperId.equals(pId)
                        && PinYinChildFragment.this.questionId.equals(qId)) {
                    // A redo hides the previous result so the item can be tried again. Remaining
                    // chances are not touched.
                    resetViews();
                }
            }else if(intent.getAction().equals("com.yctlw.ycwy.fragments.WordNewSSoundFragment.Evaluate")){
                int position = intent.getIntExtra("position", 0);
                int questionType = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (position == pagePosition && questionType == PinYinChildFragment.this.questionType
                        && PinYinChildFragment.this.paperId.equals(pId)
                        && PinYinChildFragment.this.questionId.equals(qId)) {
                    // Evaluate resets the page only when the paper id and question id, joined
                    // together, equal the literal "0106". For any other item it does nothing.
                    if ("0106" .equals(paperId+questionId)){
                        resetViews();
                    }
                }
            }
        }
    };

    /**
     * Maps the raw score to the stored value: 80 or more stores the model score for this paper and
     * question, 60 to 79 stores 0.6, and anything lower stores 0.0. Only the lowest band
     * broadcasts isSure false.
     */
    private void submitScore(final int score) {
        pinYinEntity.isSubmit = true;
        if (score >= 80) {
            pinYinEntity.score = getModelScore();
            broadcastResult(true);
        } else if (score >= 60) {
            pinYinEntity.score = 0.6;
            broadcastResult(true);
        } else {
            pinYinEntity.score = 0.0;
            broadcastResult(false);
        }

        // Only question type 0 is sent to the server, as the submit key, a dash and the stored
        // score (for example key-0.6), together with addType. The local list is then updated with
        // the same value.
        if (questionType == 0 ) {
            OkhttpUtil.submitOneQuestion(getSubmitKey() +"-" + pinYinEntity.score, addType);
            updateSubmitScore(pinYinEntity.score);
        }


    }

    /**
     * Sends ACTION_RESULT through the context with the same four identifying extras the receiver
     * matches on, plus the isSure value chosen by submitScore.
     */
    private void broadcastResult(boolean isSure) {
        Intent data = new Intent();
        data.putExtra("position", pagePosition);
        data.putExtra("type", questionType);
        data.putExtra("pId", paperId);
        data.putExtra("qId", questionId);
        data.putExtra("isSure", isSure);
        data.setAction(ACTION_RESULT);
        getContext().sendBroadcast(data);
    }

    public TextView userSubmitView;
    public List<UserSubmitGson.ListBean> submitList;
    public double modelScore;

    public String sessionTag;



    /**
     * Looks up the model score under paperId+questionId with a null second argument. submitScore
     * stores it for answers of 80 or more, and updateUserSubmitText compares stored scores against
     * it.
     */
    private double getModelScore() {
        return ScoreValueUtil.getInstance(getContext()).getModelScore(paperId + questionId, null);
    }

    /**
     * Key used both for the server submit and for matching submit-list entries. It concatenates
     * module, paper, question, the first lesson id and the entity's tId, so lessonIds needs at
     * least one element.
     */
    private String getSubmitKey() {
        return moduleId + paperId + questionId + lessonIds[0]
                + pinYinEntity.tId;
    }

    /**
     * Never lowers a stored score, and refreshes the label after raising one.
     */
    private void updateSubmitScore(double score) {
        if (submitList != null) {
            for (UserSubmitGson.ListBean subBean : submitList) {
                // only the first matching entry with a lower score is raised
                if (subBean.getQid().equals(getSubmitKey()) && addType == subBean.getAdd_type()
                        && subBean.getScore() < score) {
                    subBean.setScore(score);
                    updateUserSubmitText();
                    return;
                }
            }
        }
    }

    /**
     * Shows submit_type_tv3 when the model score exceeds the entry's stored score and
     * submit_type_tv1 otherwise. The loop doesn't stop at the first match, so with several
     * matching entries the last one decides. With no list or no match, the label is left as it is.
     */
    private void updateUserSubmitText() {
        if (submitList != null) {
            for (UserSubmitGson.ListBean subBean : submitList) {
                if (subBean.getQid().equals(getSubmitKey()) && addType == subBean.getAdd_type()) {
                    String submitText = getModelScore() > subBean.getScore() ? Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv3) :
                            Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv1);
                    userSubmitView.setText(submitText);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Tapping the pinyin speaks it through the SyntheticAudio given to newInstance. Clicks on
        // any other view are ignored.
        if(v == wordNameView){
            syntheticAudio.startSpeaking(pinYinEntity.pinYin,null);
        }
    }
}
