/*
 * Shows one practice word on a page and waits for broadcasts that carry a pronunciation evaluation
 * as JSON. It then renders the overall score and the letters, stress and phones of each word,
 * coloured by score bands. newInstance packs the arguments and onCreate reads them back.
 * onCreateView binds the views, registers the receiver and hides the word details; onDestroyView
 * unregisters it. The receiver reacts only when page position, type, pId and qId all match this
 * instance. A RESULT either asks for a re-read through a PLAY broadcast or records the score on
 * the shared WordUtil and sends SURE, while EVALUATE and REDO hide the result again.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SSoundUtil;
import com.alvonor.yctlw.utils.SSoundWordDetailUtil;
import com.alvonor.yctlw.utils.SSoundWordPhoneUtil;
import com.alvonor.yctlw.utils.SSoundWordStressUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordEvaluateChildFragment extends Fragment {

    private static final String ARG_PID = "pId";
    private static final String ARG_QID = "qId";
    private static final String ARG_TYPE = "type";
    private static final String ARG_LIDS = "lIds";
    private static final String ARG_UID = "uId";
    private static final String ARG_MID = "mId";
    private static final String ARG_STYPE = "sType";
    private static final String ARG_POSITION = "pagePosition";
    private static final String ARG_ADD_TYPE = "addType";
    private static final String ARG_MUSIC_TITLE = "musicTitle";
    private static final String ARG_WORDEN = "wordEn";

    /**
     * Action of the broadcast sent by sendSSoundWordBroadcast once a score is recorded; its isSure
     * extra says whether the reading passed.
     */
    public static final String SURE = "com.yctlw.ycwy.fragments.WordEvaluateChildFragment.SURE";
    /**
     * Action of the broadcast sent by sendPlaySSoundWordBroadcast to ask for the word to be read
     * again.
     */
    public static final String PLAY = "com.yctlw.ycwy.fragments.WordEvaluateChildFragment.PLAY";

    private String pId;
    private String qId;
    private int type;
    private String[] lIds;
    private String uId;
    private String mId;
    private String musicTitle;
    private WordUtil wordUtil;
    private int addType;
    private int sType;
    private TextView wordNameTv;
    private TextView wordPho;
    private TextView wordCn;
    private TextView wordComm;
    private TextView stressTv;
    private TextView phoneTv;
    private TextView overallTv;
    private LinearLayout resultBg;
    /**
     * Translation kept from wordUtil so that it can be written back into wordCn after each result.
     */
    private String wordTra;
    /**
     * Retry allowance for the "0106" item. It starts at 2. A first low score lowers it to 1 and
     * requests a re-read, and a second low score is scored as it is. Trace: 50 makes spNum 1 and
     * sends PLAY; 45 then goes to initScore(45), and spNum returns to 2.
     */
    private int spNum = 2;
    private LinearLayout ipaBg1;
    private LinearLayout ipaBg2;
    private LinearLayout ipaBg3;
    private LinearLayout ipaBg4;
    private LinearLayout ipaBg5;
    private int pagePosition;
    private String cId;
    private String tId;
    /**
     * Receives the three actions registered in registerMyReceiver and updates only this page's
     * views.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordEvaluateFragment.RESULT")) {
                // Missing position and type extras default to 0, so a broadcast without them
                // matches only the page at position 0 with type 0.
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // All four identifiers must match, because every child page receives the same
                // broadcast.
                if (position == pagePosition && type == WordEvaluateChildFragment.this.type && WordEvaluateChildFragment.this.pId.equals(pId) && WordEvaluateChildFragment.this.qId.equals(qId)) {
                    String result = intent.getStringExtra("result");
                    Gson gson = new Gson();
                    // Parses the result JSON; only result.overall and result.details are read
                    // below.
                    SSoundWordResultGson ssoundWord = gson.fromJson(result, new TypeToken<SSoundWordResultGson>() {
                    }.getType());
                    int overall = ssoundWord.result.overall;
                    // Score bands used throughout this file are 80 and above, 70 to 79, 60 to 69,
                    // and below 60; for example 75 takes the blue colour.
                    if (overall >= 80) {
                        overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    } else if (overall >= 70) {
                        overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                    } else if (overall >= 60) {
                        overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
                    } else {
                        overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    }
                    overallTv.setText(String.valueOf(overall));
                    // The ids are joined before comparing, so pId "01" with qId "06" matches. Only
                    // for that item does a score under 60 trigger a re-read instead of scoring,
                    // and only while spNum is not 1.
                    if (String.valueOf(WordEvaluateChildFragment.this.pId + WordEvaluateChildFragment.this.qId).equals("0106")
                            && overall < 60 && spNum != 1) {
                        spNum--;
                        L.t(getContext(), "读音不准确或不是当前词,请重新读词");
                        sendPlaySSoundWordBroadcast();
                        return;
                    }
                    // Scoring happens only after the retry check, so a requested re-read records
                    // nothing on wordUtil.
                    initScore(overall);
                    spNum = 2;

                    wordNameTv.setVisibility(View.VISIBLE);
                    wordPho.setVisibility(View.VISIBLE);
                    resultBg.setVisibility(View.VISIBLE);
                    String wordName = "";
                    String stress = "";
                    String phone = "";
                    // Builds three strings for each detail: its letters coloured by phone score,
                    // its stress transcription, and its phone transcription. The last two are
                    // wrapped in brackets.
                    for (SSoundWordDetailUtil detail : ssoundWord.result.details) {
                        // Holds one flag per phoneme code of the stress segments, in order. The
                        // flag is true only for the first code of a stressed segment and is read
                        // by index alongside detail.phone below.
                        List<Boolean> weng = new ArrayList<>();
                        String mStress = "";
                        String mPhone = "";
                        if (detail.stress != null) {
                            for (SSoundWordStressUtil mStres : detail.stress) {
                                boolean isRight = false;
                                boolean isStressed = false;
                                boolean isWeng;
                                // A segment with ref 1 counts as stressed. Its score of 1 marks it
                                // right (font #27c277) and anything else marks it wrong (font
                                // #ff0000). Segments with other ref values get no font and no
                                // stress mark.
                                if (mStres.ref == 1) {
                                    isStressed = true;
                                    isWeng = true;
                                    if (mStres.score == 1) {
                                        // 绿词
                                        isRight = true;
                                    }
                                    // 否则红词
                                } else {
                                    // 黑词
                                    isWeng = false;
                                }
                                String stressName = "";
                                // Segment codes are joined by underscores; each is mapped through
                                // SSoundUtil.getIPA88UK. For example a stressed "a_b" adds flags
                                // true, false, so only its first phoneme carries the stress mark.
                                for (String stressItem : mStres.myChar.split("_")) {
                                    stressName += SSoundUtil.getIPA88UK(stressItem);
                                    if (isWeng) {
                                        weng.add(isWeng);
                                        isWeng = false;
                                    } else {
                                        weng.add(isWeng);
                                    }
                                }
                                // Stressed segments get an apostrophe in front before the colour
                                // wrap, so the mark takes the same colour.
                                if (isStressed) {
                                    stressName = "'" + stressName;
                                    if (isRight) {
                                        stressName = "<font color='#27c277'>" + stressName + "</font>";
                                    } else {
                                        stressName = "<font color='#ff0000'>" + stressName + "</font>";
                                    }
                                }
                                mStress += stressName;
                            }
                        }
                        // When weng is non-empty, weng.get(i) expects at least as many flags as
                        // phones, listed in the same order.
                        for (int i = 0; i < detail.phone.size(); i++) {
                            int score = detail.phone.get(i).score;
                            String spPhon;
                            if (weng.size() != 0) {
                                if (weng.get(i)) {
                                    // 加重音符号
                                    spPhon = "'" + SSoundUtil.getIPA88UK(detail.phone.get(i).myChar);
                                } else {
                                    spPhon = SSoundUtil.getIPA88UK(detail.phone.get(i).myChar);
                                }
                            } else {
                                spPhon = SSoundUtil.getIPA88UK(detail.phone.get(i).myChar);
                            }
                            // Same four bands as the overall score; each phone is wrapped in its
                            // own font tag.
                            if (score >= 80) {
                                mPhone += "<font color='#27c277'>" + spPhon + "</font>";
                            } else if (score >= 70) {
                                mPhone += "<font color='#0000FF'>" + spPhon + "</font>";
                            } else if (score >= 60) {
                                mPhone += "<font color='#FF9800'>" + spPhon + "</font>";
                            } else {
                                mPhone += "<font color='#ff0000'>" + spPhon + "</font>";
                            }
                        }

                        // Colours each letter by the score of the first phone whose phid list
                        // contains the letter's 1-based index. For example phid "2_3" covers the
                        // second and third letters. Letters no phone covers are appended without
                        // markup.
                        char[] arrayChar = detail.myChar.toCharArray();
                        String arrayStr = "";
                        for (int i = 0; i < arrayChar.length; i++) {
                            String mChar = "";
                            int score = 0;
                            // 找到包含当前字母序号(从1开始)的音素
                            for (SSoundWordPhoneUtil phon : detail.phone) {
                                List<String> mIdList = Arrays.asList(phon.phid.split("_"));
                                if (mIdList.contains(String.valueOf(i + 1))) {
                                    mChar = String.valueOf(arrayChar[i]);
                                    score = phon.score;
                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(mChar)) {
                                arrayStr += String.valueOf(arrayChar[i]);
                            } else {
                                if (score >= 80) {
                                    arrayStr += "<font color='#27c277'>" + mChar + "</font>";
                                } else if (score >= 70) {
                                    arrayStr += "<font color='#0000FF'>" + mChar + "</font>";
                                } else if (score >= 60) {
                                    arrayStr += "<font color='#FF9800'>" + mChar + "</font>";
                                } else {
                                    arrayStr += "<font color='#ff0000'>" + mChar + "</font>";
                                }
                            }
                        }
                        // Words are joined with single spaces and trimmed at the end; bracketed
                        // stress and phone groups are joined with no separator.
                        wordName += arrayStr + " ";
                        stress += "[" + mStress + "]";
                        phone += "[" + mPhone + "]";
                    }

                    // The accumulated font markup is turned into styled text by Utils.getSpanned
                    // before display.
                    stressTv.setText(Utils.getSpanned(stress));
                    phoneTv.setText(Utils.getSpanned(phone));
                    wordNameTv.setText(Utils.getSpanned(wordName.trim()));
                    wordCn.setText(wordTra);
                    // initScore has just set wordUtil as submitted, so this call shows the word
                    // details and the matching IPA panel.
                    initModel();
                    // Passes the music title, mId and the fixed code "01011" to StartIntentConfig
                    // after each scored result.
                    StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId, "01011");
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordEvaluateFragment.EVALUATE")
                    || intent.getAction().equals("com.yctlw.ycwy.fragments.WordEvaluateFragment.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == WordEvaluateChildFragment.this.type && WordEvaluateChildFragment.this.pId.equals(pId) && WordEvaluateChildFragment.this.qId.equals(qId)) {
                    // A new evaluation or a redo hides the details and the result area until the
                    // next RESULT for this page arrives.
                    initModel(false);
                    resultBg.setVisibility(View.GONE);
                }
            }
        }
    };

    public WordEvaluateChildFragment() {
        // Required empty public constructor
    }

    /**
     * Packs every argument into the fragment's Bundle, with wordUtil stored as a Serializable, so
     * onCreate can restore them when the system recreates the fragment.
     */
    public static WordEvaluateChildFragment newInstance(String pId, String qId, int type,
                                                        String[] lIds, String uId, String musicTitle,
                                                        String mId, int sType, WordUtil wordUtil,
                                                        int pagePosition, int addType) {
        WordEvaluateChildFragment fragment = new WordEvaluateChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PID, pId);
        bundle.putString(ARG_QID, qId);
        bundle.putInt(ARG_TYPE, type);
        bundle.putStringArray(ARG_LIDS, lIds);
        bundle.putString(ARG_UID, uId);
        bundle.putString(ARG_MID, mId);
        bundle.putInt(ARG_STYPE, sType);
        bundle.putInt(ARG_POSITION, pagePosition);
        bundle.putSerializable(ARG_WORDEN, wordUtil);
        bundle.putInt(ARG_ADD_TYPE, addType);
        bundle.putString(ARG_MUSIC_TITLE, musicTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields stay at their defaults when no arguments were set; newInstance always sets them.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_word_evaluate_child, container, false);
        // Views must be bound before the receiver is registered, because onReceive writes to them.
        initView(view);
        // Registered on the activity once per view creation and paired with the unregister in
        // onDestroyView.
        registerMyReceiver();

        wordNameTv.setText(wordUtil.getWordName());
        wordPho.setText(wordUtil.getWordPhonogram());
        wordTra = wordUtil.getWordTranslate();
        wordCn.setText(wordTra);
        wordComm.setText(wordUtil.getEn_comment());

        // Starts with the word name, translation, comment and every IPA panel hidden.
        initModel(false);

        return view;
    }

    /**
     * Shows the details only when wordUtil is already marked submitted, otherwise hides them.
     */
    private void initModel() {
        initModel(wordUtil.isSubmit());
    }

    private void initModel(boolean isSure) {
        if (isSure) {
            wordNameTv.setVisibility(View.VISIBLE);
            wordCn.setVisibility(View.VISIBLE);
            wordComm.setVisibility(View.VISIBLE);
            // 根据课程内容判断显示哪个ipa
            if (musicTitle.contains("单元音")) {
                ipaBg1.setVisibility(View.VISIBLE);
            } else if (musicTitle.contains("双元音")) {
                ipaBg2.setVisibility(View.VISIBLE);
            } else if (musicTitle.contains("单辅音")) {
                ipaBg3.setVisibility(View.VISIBLE);
            } else if (musicTitle.contains("双辅音")) {
                ipaBg4.setVisibility(View.VISIBLE);
            } else if (musicTitle.contains("辅音[n]、[m]、[l]在音节首") || musicTitle.contains("辅音[w]、[j]、[r]")
                    || musicTitle.contains("辅音[m]、[l]在音节尾") || musicTitle.contains("辅音[n]、[ŋ]在音节尾")) {
                ipaBg5.setVisibility(View.VISIBLE);
            } else {
                ipaBg1.setVisibility(View.GONE);
                ipaBg2.setVisibility(View.GONE);
                ipaBg3.setVisibility(View.GONE);
                ipaBg4.setVisibility(View.GONE);
                ipaBg5.setVisibility(View.GONE);
            }
        } else {
            // Hides the same views the shown branch may reveal, so that reset leaves no panel
            // visible.
            wordNameTv.setVisibility(View.GONE);
            wordCn.setVisibility(View.GONE);
            wordComm.setVisibility(View.GONE);
            ipaBg1.setVisibility(View.GONE);
            ipaBg2.setVisibility(View.GONE);
            ipaBg3.setVisibility(View.GONE);
            ipaBg4.setVisibility(View.GONE);
            ipaBg5.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        // All later view access relies on these lookups finding views in
        // fragment_word_evaluate_child.
        phoneTv = (TextView) view.findViewById(R.id.word_evaluate_child_fragment_phone);
        resultBg = (LinearLayout) view.findViewById(R.id.word_evaluate_child_fragment_result_bg);
        overallTv = (TextView) view.findViewById(R.id.word_evaluate_child_fragment_score);
        stressTv = (TextView) view.findViewById(R.id.word_evaluate_child_fragment_stress);
        wordComm = (TextView) view.findViewById(R.id.word_evaluate_child_fragment_word_em);
        wordNameTv = (TextView) view.findViewById(R.id.word_evaluate_child_fragment_word_name);
        wordPho = (TextView) view.findViewById(R.id.word_evaluate_child_fragment_word_syl);
        wordCn = (TextView) view.findViewById(R.id.word_evaluate_child_fragment_word_tra);

        ipaBg1 = (LinearLayout) view.findViewById(R.id.ipa_child_fragment_ipa_1);
        ipaBg2 = (LinearLayout) view.findViewById(R.id.ipa_child_fragment_ipa_2);
        ipaBg3 = (LinearLayout) view.findViewById(R.id.ipa_child_fragment_ipa_3);
        ipaBg4 = (LinearLayout) view.findViewById(R.id.ipa_child_fragment_ipa_4);
        ipaBg5 = (LinearLayout) view.findViewById(R.id.ipa_child_fragment_ipa_5);
    }

    private void registerMyReceiver() {
        // RESULT, EVALUATE and REDO are the only actions onReceive handles.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.WordEvaluateFragment.RESULT");
        intentFilter.addAction("com.yctlw.ycwy.fragments.WordEvaluateFragment.EVALUATE");
        intentFilter.addAction("com.yctlw.ycwy.fragments.WordEvaluateFragment.REDO");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Marks the word submitted and sets its right flag and score from the overall value, then
     * broadcasts SURE. 80 or more stores the Utils.mul result for 0.1 and 3.0, and 60 to 79 stores
     * it for 0.1 and 2.0. Below 60 the word is marked wrong with 0.0; for example 65 counts as
     * right in the second band.
     */
    private void initScore(double overall) {
        wordUtil.setSubmit(true);
        if (overall >= 80) {
            wordUtil.setRight(true);
            wordUtil.setScore(Utils.mul(0.1, 3.0));
            sendSSoundWordBroadcast(true);
        } else if (overall >= 60) {
            wordUtil.setRight(true);
            wordUtil.setScore(Utils.mul(0.1, 2.0));
            sendSSoundWordBroadcast(true);
        } else {
            wordUtil.setRight(false);
            wordUtil.setScore(0.0);
            sendSSoundWordBroadcast(false);
        }
    }

    // 回调-答案
    private void sendSSoundWordBroadcast(boolean isSure) {
        // Carries the same position, type, pId and qId that incoming broadcasts are filtered by,
        // so the receiver can tell which page sent it.
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", this.type);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("isSure", isSure);
        intent.setAction(SURE);
        getContext().sendBroadcast(intent);
    }

    // 回调-请求重新读词
    private void sendPlaySSoundWordBroadcast() {
        // Identifies the page the same way as SURE but has no isSure extra, since nothing was
        // scored.
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", this.type);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.setAction(PLAY);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver added in onCreateView so that the destroyed views are no longer
        // updated.
        getActivity().unregisterReceiver(myReceiver);
    }
}
