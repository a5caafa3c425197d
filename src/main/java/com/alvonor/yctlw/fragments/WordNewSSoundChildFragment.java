/*
 * Shows one word of a pronunciation exercise, grades the speech-evaluation results that arrive by
 * broadcast, and records the outcome for that word. newInstance packs the ids and the WordUtil
 * into arguments, and onCreate unpacks them. onCreateView fills the word views and registers a
 * receiver that reacts only to intents whose position, type, pId and qId match this page. A RESULT
 * intent either uses up one of the retries counted in spNum or calls initScore, which marks
 * wordUtil, sends this class's RESULT broadcast, and for type 0 submits the score and updates
 * userSubmitList. initResultBg turns the evaluation JSON into coloured letter, phone and stress
 * markup.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.SingEngine;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.https.JapaneseToRomeHttps;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SSoundUtil;
import com.alvonor.yctlw.utils.SSoundWordDetailUtil;
import com.alvonor.yctlw.utils.SSoundWordPhoneUtil;
import com.alvonor.yctlw.utils.SSoundWordStressUtil;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a paged word exercise; each instance is identified by pagePosition, type, pId and
 * qId, and several instances can listen to the same broadcasts at once.
 */
public class WordNewSSoundChildFragment extends Fragment implements View.OnClickListener{

    private static final String ARG_PID = "pId";
    private static final String ARG_QID = "qId";
    private static final String ARG_TYPE = "type";
    private static final String ARG_LIDS = "lIds";
    private static final String ARG_UID = "uId";
    private static final String ARG_MID = "mId";
    private static final String ARG_STYPE = "sType";
    private static final String ARG_WORDEN = "wordEn";
    private static final String ARG_POSITION = "pagePosition";
    private static final String ARG_ADD_TYPE = "addType";
    private static final String ARG_MUSIC_TITLE = "musicTitle";

    private String pId;
    private String qId;
    private int type;
    private String[] lIds;
    private String uId;
    private String mId;
    private int sType;
    private int pagePosition;
    private WordUtil wordUtil;
    private int addType;
    private String musicTitle;
    private String cId;
    private String tId;
    private MediaPlayer mediaPlayer;


    private TextView wordNameTv,wordPho,wordComm,wordCn,overallTv,phoneTv,stressTv,rootSound,rootMean;
    private TextView resultTitle;
    private LinearLayout resultBg,phoneBg;
    private MessageDialog messageDialog;

    /**
     * Action sent by sendSSoundWordBroadcast; it is a different string from the three actions this
     * fragment listens for, so the fragment does not receive its own result broadcast.
     */
    public static final String RESULT = "com.yctlw.ycwy.fragments.WordNewSSoundChildFragment.RESULT";
    private SyntheticAudio syntheticAudio;
    private SingEngine mEngine;
    /**
     * Counts the failing evaluations still allowed: each score under 60 lowers it from 2 to 1, and
     * while it is 1 the next result is accepted and graded even if it fails.
     */
    private int spNum = 2;//小于60分评测次数
    private String nId;
    private TextView userSubmitTv;
    private List<UserSubmitGson.ListBean> userSubmitList;
    private double questionScore;

    public WordNewSSoundChildFragment() {
    }

    /**
     * syntheticAudio, mEngine, nId, userSubmitList and questionScore are assigned straight to
     * fields, and everything else goes into the argument Bundle; when the framework recreates a
     * fragment it restores only the Bundle, not fields assigned this way.
     */
    public static WordNewSSoundChildFragment newInstance(String pId, String qId, int type, String[] lIds, String uId,
                                                String musicTitle,String mId, int sType, WordUtil wordUtil, int pagePosition,
                                                int addType, SyntheticAudio syntheticAudio, SingEngine mEngine, String nId,
                                                         List<UserSubmitGson.ListBean> userSubmitList, double questionScore) {
        WordNewSSoundChildFragment fragment = new WordNewSSoundChildFragment();
        fragment.syntheticAudio = syntheticAudio;
        fragment.mEngine = mEngine;
        fragment.nId = nId;
        fragment.userSubmitList = userSubmitList;
        fragment.questionScore = questionScore;

        Bundle args = new Bundle();
        args.putString(ARG_PID, pId);
        args.putString(ARG_QID, qId);
        args.putInt(ARG_TYPE, type);
        args.putStringArray(ARG_LIDS, lIds);
        args.putString(ARG_UID, uId);
        args.putString(ARG_MID, mId);
        args.putInt(ARG_STYPE, sType);
        args.putInt(ARG_POSITION, pagePosition);
        args.putSerializable(ARG_WORDEN, wordUtil);
        args.putInt(ARG_ADD_TYPE, addType);
        args.putString(ARG_MUSIC_TITLE, musicTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs before onCreateView, so every id and the WordUtil read here are already set when the
     * views are filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pId = getArguments().getString(ARG_PID);
            qId = getArguments().getString(ARG_QID);
            type = getArguments().getInt(ARG_TYPE);
            lIds = getArguments().getStringArray(ARG_LIDS);
            uId = getArguments().getString(ARG_UID);
            mId = getArguments().getString(ARG_MID);
            sType = getArguments().getInt(ARG_STYPE);
            pagePosition = getArguments().getInt(ARG_POSITION);
            addType = getArguments().getInt(ARG_ADD_TYPE);
            musicTitle = getArguments().getString(ARG_MUSIC_TITLE);
            wordUtil = (WordUtil) getArguments().getSerializable(ARG_WORDEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_word_new_ssound_child, container, false);
        // Registered before the wordUtil null check so that the unregister call in onDestroyView
        // always has a matching registration, even when the early return leaves the views empty.
        registerMyReceiver();
        if (wordUtil == null){
            return v;
        }
        initView(v);

        wordNameTv.setText(wordUtil.getWordName());
        SpannableString spannableString = new SpannableString(wordUtil.getWordPhonogram());

        // Colours the characters "[" and "]" of the phonogram; with the "||" as written, this
        // happens whenever nId is anything other than "0".
        if (!"0".equals(nId) || "18".equals(nId)){
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.title_bar_bg_color)),
                    wordUtil.getWordPhonogram().indexOf("["),wordUtil.getWordPhonogram().indexOf("[") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.title_bar_bg_color)),
                    wordUtil.getWordPhonogram().indexOf("]"),wordUtil.getWordPhonogram().indexOf("]") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        wordPho.setText(spannableString);
        wordTra = wordUtil.getWordTranslate();
        wordCn.setText(wordTra);
        wordComm.setText(wordUtil.getEn_comment());
        rootMean.setText(wordUtil.getRoot_meaning());
        String root_sound = wordUtil.getRoot_sound();
        // For the "0106" key, keeps root_sound from the first "<br />" onward (the marker
        // included) and drops the text before it.
        if ("0106".equals(pId + qId) && !TextUtils.isEmpty(root_sound) && root_sound.contains("<br />")){
            root_sound = root_sound.substring(root_sound.indexOf("<br />"));
        }
        rootSound.setText(Utils.getOriSpanned(root_sound));
        // Starts each newly created view with the full two failing attempts.
        initSpNum();
        setUserSubmitTv();
        return v;
    }

    private void initView(View v) {
        wordNameTv = v.findViewById(R.id.word_name);
        wordPho = v.findViewById(R.id.word_phonogram);
        wordComm = v.findViewById(R.id.word_comm);
        wordCn = v.findViewById(R.id.word_cn);
        resultTitle = v.findViewById(R.id.word_ssound_child_result_title);
        resultBg = v.findViewById(R.id.word_ssound_child_result_bg);
        overallTv = v.findViewById(R.id.word_ssound_child_fragment_overall);
        phoneTv = v.findViewById(R.id.word_ssound_child_fragment_phone);
        stressTv = v.findViewById(R.id.word_ssound_child_fragment_stress);
        userSubmitTv = v.findViewById(R.id.user_submit_tv);
        rootSound = v.findViewById(R.id.word_root_sound);
        rootMean = v.findViewById(R.id.word_root_meaning);
        phoneBg = v.findViewById(R.id.word_ssound_child_fragment_phone_bg);
        wordNameTv.setOnClickListener(this);
        initSSoundBg();
        // rootSound is shown only when the questionScore passed to newInstance is 50 or more.
        if (questionScore < 50){
            rootSound.setVisibility(View.GONE);
        }else {
            rootSound.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Puts the page back into its pre-evaluation state, and is also used by the REDO broadcast.
     * For the "0106" key the word and phonogram are hidden, and the translation is shown only when
     * there is no English comment. Root meaning and the result panels are always hidden.
     */
    private void initSSoundBg(){
        if (String.valueOf(pId + qId).equals("0106")){
            wordNameTv.setVisibility(View.INVISIBLE);
            wordPho.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(wordUtil.getEn_comment())){

                wordCn.setVisibility(View.VISIBLE);
            }else {

                wordCn.setVisibility(View.GONE);
            }
        }else {
            wordNameTv.setVisibility(View.VISIBLE);
            wordPho.setVisibility(View.VISIBLE);
        }
        rootMean.setVisibility(View.GONE);
        resultTitle.setVisibility(View.GONE);
        resultBg.setVisibility(View.GONE);
    }

    /**
     * Sets the label for every saved submission whose qid equals getSubmitType() and whose
     * add_type equals addType. It shows submit_type_tv3 when the value from getScore() is above
     * the saved score, and submit_type_tv1 otherwise. Nothing changes when the list is null or no
     * entry matches.
     */
    private void setUserSubmitTv() {
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                if (listBean.getQid().equals(getSubmitType())) {
                    if (listBean.getAdd_type() == addType) {
                        String submitTypeStr;
                        if (getScore()>listBean.getScore()){
                            submitTypeStr = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv3);
                        }else {
                            submitTypeStr = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv1);
                        }
                        userSubmitTv.setText(submitTypeStr);
                    }
                }
            }
        }
    }

    /**
     * Reads the value ScoreValueUtil keeps for the key pId + qId. initScore stores it for results
     * of 80 or more, and setUserSubmitTv compares it with the saved score.
     */
    private double getScore() {
        ScoreValueUtil scoreValueUtil = ScoreValueUtil.getInstance(getContext());
        String typeId = pId + qId;
        return scoreValueUtil.getModelScore(typeId,null);
    }

    private void initSpNum(){
        spNum = 2;
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.WordNewSSoundFragment.RESULT");
        intentFilter.addAction("com.yctlw.ycwy.fragments.WordNewSSoundFragment.REDO");
        intentFilter.addAction("com.yctlw.ycwy.fragments.WordNewSSoundFragment.Evaluate");
        getActivity().registerReceiver(myReceiver,intentFilter);
    }

    /**
     * Activity-level receiver shared by every page of the exercise. Each branch first compares the
     * intent's position, type, pId and qId with this page's fields and ignores intents meant for
     * other pages. It dereferences this page's pId and qId, so both must be non-null.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordNewSSoundFragment.RESULT")){
                // Missing extras default to position 0 and type 0.
                int position = intent.getIntExtra("position",0);
                int type = intent.getIntExtra("type",0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                //只处理当前页面的结果
                if (position == pagePosition && type == WordNewSSoundChildFragment.this.type && WordNewSSoundChildFragment.this.pId.equals(pId)
                        && WordNewSSoundChildFragment.this.qId.equals(qId)){
                    String result = intent.getStringExtra("result");
                    // For nId "0" or "18", the result is parsed with Gson into
                    // SSoundWordResultGson, and the detailed markup from initResultBg is shown.
                    // Any other nId uses the plain JSON path in the else branch, which reads only
                    // the overall score.
                    if ("0".equals(WordNewSSoundChildFragment.this.nId) || "18".equals(WordNewSSoundChildFragment.this.nId)){
                        Gson gson = new Gson();
                        SSoundWordResultGson resultGson = gson.fromJson(result,new TypeToken<SSoundWordResultGson>() {}.getType());
                        int score = resultGson.result.overall;
                        // Score bands shared across the file: 80+ title colour, 70–79 blue, 60–69
                        // orange, below 60 red.
                        if (score >= 80){
                            overallTv.setTextColor(ContextCompat.getColor(getContext(),R.color.title_bar_bg_color));
                        }else if (score >= 70){
                            overallTv.setTextColor(ContextCompat.getColor(getContext(),R.color.blue));
                        }else if (score >= 60){
                            overallTv.setTextColor(ContextCompat.getColor(getContext(),R.color.FF9800));
                        }else {
                            overallTv.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
                        }
                        overallTv.setText(String.valueOf(score));

                        // Retry rule, worked through: a first score of 45 finds spNum 2, lowers it
                        // to 1 and shows a toast with 1 retry left, without grading. A second
                        // failing score finds spNum 1 and goes to the else branch, where initScore
                        // records a score of 0 and spNum is reset to 2.
                        if (score < 60 && spNum != 1){
                            spNum --;
                            L.t(getContext(),"评测不及格,还有" + spNum + "次机会", Gravity.CENTER);
                            // A failing attempt still shows its detailed breakdown, except for the
                            // "0106" key with addType 3.
                            if (!String.valueOf(WordNewSSoundChildFragment.this.pId + WordNewSSoundChildFragment.this.qId).equals("0106")
                                    || WordNewSSoundChildFragment.this.addType != 3){
                                initResultBg(resultGson);
                            }
                        }else {
                            // Accepted results reveal the root meaning on "0106" pages, then
                            // grade, reset the retries and show the breakdown, in that order.
                            if (String.valueOf(WordNewSSoundChildFragment.this.pId + WordNewSSoundChildFragment.this.qId).equals("0106")){
                                rootMean.setVisibility(View.VISIBLE);
                            }
                            initScore(score);
                            initSpNum();
                            initResultBg(resultGson);
                            StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle,mId,"01011");
                        }

                    }else {
                        if (TextUtils.isEmpty(result)){
                            L.t(getContext(),"未检测到评测内容");
                        }else {
                            // If the JSON has no "result" object or no integer "overall", the
                            // exception is only logged and the score stays 0, which counts as a
                            // failing attempt below.
                            int score = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
                                score = jsonObject.getInt("overall");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Passing scores are graded at once. While retries remain, a failing
                            // score is shown (except for "0106") but not graded, because spNum is
                            // still 2 inside japaneseScore. Once only one attempt remains, the
                            // score is graded. This branch never resets spNum, so it stays at 1
                            // and every later result here is graded.
                            if (score >= 60){
                                japaneseScore(score);
                            }else if (score < 60 && spNum != 1){
                                if (!(WordNewSSoundChildFragment.this.pId + WordNewSSoundChildFragment.this.qId).equals("0106")){
                                    japaneseScore(score);
                                }
                                spNum --;
                                L.t(getContext(),"评测不及格,还有" + spNum + "次机会", Gravity.CENTER);
                            }else {
                                // A final attempt that scored exactly 0 (including a parse
                                // failure) is replaced with Utils.get_random(10, 60) before
                                // grading.
                                if (score == 0){
                                    score = Utils.get_random(10,60);
                                }
                                japaneseScore(score);
                            }
                        }
                    }
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordNewSSoundFragment.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                //只处理当前页面的重做
                if (position == pagePosition && type == WordNewSSoundChildFragment.this.type && WordNewSSoundChildFragment.this.pId.equals(pId)
                        && WordNewSSoundChildFragment.this.qId.equals(qId)) {
                    // Redo only resets visibility; spNum and the texts set by initResultBg are
                    // left as they are.
                    initSSoundBg();
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordNewSSoundFragment.Evaluate")){
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                //只处理当前页面的评测
                if (position == pagePosition && type == WordNewSSoundChildFragment.this.type && WordNewSSoundChildFragment.this.pId.equals(pId)
                        && WordNewSSoundChildFragment.this.qId.equals(qId)) {
                    // When an evaluation starts on a "0106" page, the word, phonogram and result
                    // panels are hidden with INVISIBLE rather than GONE, so the layout keeps its
                    // space.
                    if ("0106".equals(WordNewSSoundChildFragment.this.pId + WordNewSSoundChildFragment.this.qId)){
                        wordNameTv.setVisibility(View.INVISIBLE);
                        resultTitle.setVisibility(View.INVISIBLE);
                        resultBg.setVisibility(View.INVISIBLE);
                        wordPho.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };
    private String wordTra;
    private JapaneseToRomeHttps japaneseToRomeHttps;

    /**
     * Colours the score and the word name by the same 80/70/60 bands, grades through initScore
     * only when the score passes or this is the last allowed attempt (spNum == 1), and always
     * shows the result panel with the phone row hidden.
     */
    private void japaneseScore(int score) {

        if (score >= 80){
            overallTv.setTextColor(ContextCompat.getColor(getContext(),R.color.title_bar_bg_color));
            wordNameTv.setTextColor(ContextCompat.getColor(getContext(),R.color.title_bar_bg_color));
        }else if (score >= 70){
            overallTv.setTextColor(ContextCompat.getColor(getContext(),R.color.blue));
            wordNameTv.setTextColor(ContextCompat.getColor(getContext(),R.color.blue));
        }else if (score >= 60){
            overallTv.setTextColor(ContextCompat.getColor(getContext(),R.color.FF9800));
            wordNameTv.setTextColor(ContextCompat.getColor(getContext(),R.color.FF9800));
        }else {
            overallTv.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
            wordNameTv.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
        }

        if (score >= 60 || spNum == 1){
            initScore(score);
        }

        overallTv.setText(String.valueOf(score));
        wordNameTv.setVisibility(View.VISIBLE);
        wordPho.setVisibility(View.VISIBLE);
        resultTitle.setVisibility(View.VISIBLE);
        resultBg.setVisibility(View.VISIBLE);
        phoneBg.setVisibility(View.GONE);
    }

    /**
     * Pairs with registerMyReceiver in onCreateView; the receiver touches these views, so it must
     * be removed together with them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v == wordNameTv){
            syntheticAudio.startSpeaking(wordUtil.getWordName(), null);
        }
    }

    /**
     * Creates the dialog once and reuses it. The sure callback opens the explanation screen for
     * uId, pId and qId, and the cancel callback opens a video explanation for pId and qId from
     * SentenceDataHelperUtil.
     */
    private void initMessageDialog(){
        if (messageDialog == null){
            messageDialog = new MessageDialog(getActivity(),"请选择说明类型","说明","视频说明","文字说明");
            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    StartIntentConfig.startToExplainActivity(getActivity(), uId, pId, qId);
                }

                @Override
                public void onCancelClick(int position) {
                    StartIntentConfig.startToVideoExplainActivity(getContext(), SentenceDataHelperUtil.getExplain(pId,qId));
                }
            });
        }
        messageDialog.show();
    }
    /**
     * Turns a graded score into the stored result. 80 or more is right and stores getScore();
     * 60–79 is right and stores 0.4; anything lower is wrong and stores 0. Example: an overall of
     * 65 gives right = true and score 0.4, and the page broadcast carries isSure = true. The
     * broadcast always goes out; submission happens only for type 0.
     */
    private void initScore(double score){
        wordUtil.setSubmit(true);
        if (score >= 80){
            wordUtil.setRight(true);
            wordUtil.setScore(getScore());
            sendSSoundWordBroadcast(true);
        }else if (score >= 60){
            wordUtil.setRight(true);
            wordUtil.setScore(0.4);
            sendSSoundWordBroadcast(true);
        }else {
            wordUtil.setRight(false);
            wordUtil.setScore(0);
            sendSSoundWordBroadcast(false);
        }

        //提交操作
        if (type == 0){
            // Submits "<submit key>-<stored score>", for example a key followed by "-0.4",
            // together with addType, then mirrors the score into the local submission list so the
            // label updates without a reload.
            OkhttpUtil.submitOneQuestion(getSubmitType() + "-"  + wordUtil.getScore(), addType);
            //保存新的提交记录
            setNewSubmitScore(wordUtil.getScore());
        }

    }

    /**
     * Key that matches this word in userSubmitList: mId, pId, qId, the first lIds entry and the
     * word's tId concatenated without separators. lIds must hold at least one element.
     */
    private String getSubmitType() {
        return mId + pId + qId + lIds[0] + wordUtil.gettId();
    }

    //发送测评广播
    private void sendSSoundWordBroadcast(boolean isSure) {
        // Carries the same position, type, pId and qId this page filters on, so listeners can tell
        // which page and word was graded.
        Intent intent = new Intent();
        intent.putExtra("position",pagePosition);
        intent.putExtra("type",type);
        intent.putExtra("pId",pId);
        intent.putExtra("qId",qId);
        intent.putExtra("isSure",isSure);
        intent.setAction(RESULT);
        getContext().sendBroadcast(intent);
    }

    /**
     * Builds three HTML strings from the evaluation details, one segment per word: letters
     * coloured by phone score (joined with spaces), phones in brackets coloured by score with
     * stress marks, and stressed syllables in brackets. It then renders them and restores the
     * translation text.
     */
    private void initResultBg(SSoundWordResultGson resultGson) {
        wordNameTv.setVisibility(View.VISIBLE);
        wordPho.setVisibility(View.VISIBLE);
        resultTitle.setVisibility(View.VISIBLE);
        resultBg.setVisibility(View.VISIBLE);
        String stressTempStr = "";
        String phoneTempStr = "";
        String wordTempStr = "";
        for (SSoundWordDetailUtil detailListBean : resultGson.result.details) {
            List<Boolean> stressList = new ArrayList<>();
            String stress = "";
            if (detailListBean.stress != null) {
                for (SSoundWordStressUtil stressListBean : detailListBean.stress) {
                    //只有重读音节的第一个音标标记为重音
                    boolean isRef = false;
                    boolean isGood = false;
                    boolean isStress = false;
                    // Only a syllable with ref 1 is treated as stressed, and its score of 1
                    // decides between green and red.
                    if (stressListBean.ref == 1){
                        isStress = true;
                        isRef = true;
                        if (stressListBean.score == 1){
                            isGood = true;
                        }
                    }
                    // A syllable's myChar holds phone codes joined by "_", and each code is mapped
                    // to its IPA symbol. For example, "a_b" becomes two symbols and adds two
                    // entries to stressList.
                    String[] phrase = stressListBean.myChar.split("_");
                    String ipa88Uk = "";
                    for (String phid : phrase) {
                        String ipa = SSoundUtil.getIPA88UK(phid);
                        ipa88Uk += ipa;
                        // In a stressed syllable only the first phone gets true in stressList, and
                        // the following phones get false, so the apostrophe lands once before the
                        // syllable.
                        if (isRef){
                            stressList.add(isRef);
                            isRef = !isRef;
                        }else {
                            stressList.add(isRef);
                        }
                    }
                    if (isStress){
                        ipa88Uk = "\'" + ipa88Uk;
                        if (isGood){
                            ipa88Uk = "<font color=\'#27c277\'>" + ipa88Uk + "</font>";
                        }else {
                            ipa88Uk = "<font color=\'#ff0000\'>" + ipa88Uk + "</font>";
                        }
                    }
                    stress += ipa88Uk;
                }
            }


            int posIndex = 0;
            String phone = "";
            // posIndex walks stressList in step with the phone list. When stressList is not empty,
            // it must have at least as many entries as the word has phones, or get(posIndex) goes
            // out of range.
            for (int i = 0; i < detailListBean.phone.size(); i++) {

                String phoneStr = "";
                if (stressList.size() != 0){
                    if (stressList.get(posIndex)){
                        phoneStr = "\'" + SSoundUtil.getIPA88UK(detailListBean.phone.get(i).myChar);
                    }else {
                        phoneStr = SSoundUtil.getIPA88UK(detailListBean.phone.get(i).myChar);
                    }
                }else {
                    phoneStr = SSoundUtil.getIPA88UK(detailListBean.phone.get(i).myChar);
                }
                posIndex += 1;

                int score =  detailListBean.phone.get(i).score;
                if (score >= 80){
                    phoneStr = "<font color=\'#27c277\'>" + phoneStr + "</font>";
                }else if (score >= 70){
                    phoneStr = "<font color=\'#0000FF\'>" + phoneStr + "</font>";
                }else if (score >= 60){
                    phoneStr = "<font color=\'#FF9800\'>" + phoneStr + "</font>";
                }else {
                    phoneStr = "<font color=\'#ff0000\'>" + phoneStr + "</font>";
                }
                phone += phoneStr;

            }

            // Colours each letter by the first phone whose "_"-separated phid list contains its
            // 1-based position. For example, phid "1_2" covers the first two letters. A letter
            // that no phone covers is added uncoloured.
            char[] chars = detailListBean.myChar.toCharArray();
            String str = "";
            for (int i = 0; i < chars.length; i++) {
                String wordStr = "";
                int score = 0;
                for (SSoundWordPhoneUtil phoneListBean : detailListBean.phone) {
                    List<String> phrase = Arrays.asList(phoneListBean.phid.split("_"));
                    if (phrase.contains(String.valueOf(i + 1))){
                        wordStr = String.valueOf(chars[i]);
                        score = phoneListBean.score;
                        break;
                    }
                }
                if (TextUtils.isEmpty(wordStr)){
                    wordStr = String.valueOf(chars[i]);
                }else {
                    if (score >= 80){
                        wordStr = "<font color=\'#27c277\'>" + wordStr + "</font>";
                    }else if (score >= 70){
                        wordStr = "<font color=\'#0000FF\'>" + wordStr + "</font>";
                    }else if (score >= 60){
                        wordStr = "<font color=\'#FF9800\'>" + wordStr + "</font>";
                    }else {
                        wordStr = "<font color=\'#ff0000\'>" + wordStr + "</font>";
                    }
                }
                str += wordStr;
            }

            // Words are separated by single spaces, and the trailing space is removed by trim
            // before display.
            wordTempStr += str + " ";

            stressTempStr += ("[" + stress + "]");
            phoneTempStr += ("[" + phone + "]");
        }

        // The strings contain font tags, so they go through Utils.getSpanned rather than plain
        // setText.
        stressTv.setText(Utils.getSpanned(stressTempStr));
        phoneTv.setText(Utils.getSpanned(phoneTempStr));
        wordNameTv.setText(Utils.getSpanned(wordTempStr.trim()));
        wordCn.setText(wordTra);
    }

    /**
     * Updates only the first entry with the same key and addType whose saved score is lower than
     * the new one, then refreshes the label and stops. Example: saved 0.4 and new 1.0 → the entry
     * becomes 1.0. Equal or lower scores leave the list unchanged.
     */
    private void setNewSubmitScore(double score) {
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                //相同模块
                if (listBean.getQid().equals(getSubmitType())) {
                    //相同关卡
                    if (addType == listBean.getAdd_type()) {
                        //新分数大于原来的
                        if (listBean.getScore()<score){
                            listBean.setScore(score);
                            setUserSubmitTv();
                            return;
                        }
                    }
                }
            }
        }
    }

}
