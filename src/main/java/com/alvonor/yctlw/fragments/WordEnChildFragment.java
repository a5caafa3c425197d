/*
 * Shows one four-option word question held in a WordEnEntity, records the user's pick into that
 * same entity and reacts to it. newInstance packs the inputs into the arguments, and onCreate
 * reads them back. onCreateView registers the REDO receiver, binds the views, fills the options
 * and header according to the pId+qId concatenation and nId, then paints either the answered or
 * the neutral state. Each option tap goes through initSubmit, which sets answer, correctness and
 * score, updates the stored error group, reveals the answer and broadcasts the result. A matching
 * REDO broadcast or the retry dialog calls redoQuestion to clear the entity again.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.entity.QuestionGroupsWordEnEntity;
import com.alvonor.yctlw.entity.WordEnEntity;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Only the share and error buttons use this class as their click listener; each option view gets
 * its own anonymous listener in onCreateView.
 */
public class WordEnChildFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read in onCreate; there is no key for
     * userSubmitList.
     */
    private static final String ARG_MID = "mId";
    private static final String ARG_PID = "pId";
    private static final String ARG_QID = "qId";
    private static final String ARG_TYPE = "type";
    private static final String ARG_LIDS = "lIds";
    private static final String ARG_UID = "uId";
    private static final String ARG_STYPE = "sType";
    private static final String ARG_WORDEN = "wordEn";
    private static final String ARG_POSITION = "pagePosition";
    private static final String ARG_ADD_TYPE = "addType";
    private static final String ARG_ADD_MUSIC_TITLE = "musicTitle";
    private static final String ARG_NID = "nId";
    private static final String ARG_QUESTION_SCORE = "questionScore";
    private TextView questionA;
    private TextView questionB;
    private TextView questionC;
    private TextView questionD;
    private RelativeLayout speechWord;
    private TextView wordPhonetic;
    private TextView questionName;
    private String nId;
    private TextView wordTipTv;
    private ImageView answerBg;
    private Button error;
    private Button share;
    /**
     * Tries left in type 0 mode. A first wrong answer at 2 drops it to 1 and opens the retry
     * dialog; a wrong answer at 1 ends the question. Only the REDO receiver sets it back to 2, and
     * redoQuestion alone does not.
     */
    private int spNum = 2;
    private MessageDialog errorMessageDialog;
    private String pId;
    private String musicTitle;
    private String mId;
    private String qId;
    /**
     * lId is taken from lIds[0] in onCreateView and becomes part of the key from getSubmitType and
     * of the optionDelete key.
     */
    private String lId,uId;
    private String[] lIds;
    private int type,sType;
    private TextView wordRootSoundTv;
    private WordUtil wordUtil;
    /**
     * Below 50 the root-sound view is set to GONE in initView; nothing later in the file changes
     * that.
     */
    private double questionScore;
    /**
     * setNewSubmitScore changes the scores of these list items in place, so any other holder of
     * the same list sees the raised score.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;
    private TextView userSubmitTv;
    private int pagePosition;
    private int addType;
    private WordEnEntity wordEnEntity;

    /**
     * userSubmitList is kept only in a field, not in the arguments Bundle. A fragment the system
     * recreates from its arguments gets null for it.
     */
    public static WordEnChildFragment newInstance(String pId, String qId, int type, String[] lIds, String uId, String mId, String musicTitle, int sType, WordEnEntity wordEn, int currentPosition, int addType, String nId, List<UserSubmitGson.ListBean> userSubmitList, double questionScore) {
        WordEnChildFragment fragment = new WordEnChildFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PID, pId);
        args.putString(ARG_QID, qId);
        args.putString(ARG_ADD_MUSIC_TITLE, musicTitle);
        args.putInt(ARG_TYPE, type);
        args.putStringArray(ARG_LIDS, lIds);
        args.putString(ARG_UID, uId);
        args.putString(ARG_MID, mId);
        args.putInt(ARG_STYPE, sType);
        args.putInt(ARG_POSITION, currentPosition);
        args.putSerializable(ARG_WORDEN, wordEn);
        args.putInt(ARG_ADD_TYPE, addType);
        args.putString(ARG_NID, nId);
        args.putDouble(ARG_QUESTION_SCORE, questionScore);
        fragment.userSubmitList = userSubmitList;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back every key newInstance wrote; getInt and getDouble return 0 for a missing key.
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
            musicTitle = getArguments().getString(ARG_ADD_MUSIC_TITLE);
            wordEnEntity = (WordEnEntity) getArguments().getSerializable(ARG_WORDEN);
            nId = getArguments().getString(ARG_NID);
            questionScore = getArguments().getDouble(ARG_QUESTION_SCORE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_en_child, container, false);
        // Registered once per created view and unregistered in onDestroyView, so each register
        // call has a matching unregister.
        registerMyReceiver();
        initView(view);
        lId = lIds[0];
        wordUtil = wordEnEntity.getWordUtil();
        // The "0102" and "0104" concatenations (for example pId "01" with qId "02") show each
        // option's translation; any other combination shows word or phonogram text. The switch
        // fills at most four views, so extra options are ignored and views without an option keep
        // their layout text.
        if (String.valueOf(pId + qId).equals("0102") || String.valueOf(pId + qId).equals("0104")) {
            for(int i = 0; i < wordEnEntity.getOptions().size(); i++) {
                String trans = wordEnEntity.getOptions().get(i).getWordTranslate();
                switch (i) {
                    case 0:
                        questionA.setText(trans);
                        break;
                    case 1:
                        questionB.setText(trans);
                        break;
                    case 2:
                        questionC.setText(trans);
                        break;
                    case 3:
                        questionD.setText(trans);
                        break;
                }
            }
        } else {
            for(int i = 0; i < wordEnEntity.getOptions().size(); i++) {
                SpannableString spannableString ;
                // For nId "0" or "18" the option shows the name and phonogram, uncoloured.
                // Otherwise it shows only the phonogram, with the '[' and ']' characters coloured
                // as one-character spans; "[kæt]" gets spans at 0..1 and 4..5.
                if("0".equals(nId)||"18".equals(nId)){
                    String word = wordEnEntity.getOptions().get(i).getWordName()+" "+ wordEnEntity.getOptions().get(i).getWordPhonogram();
                    spannableString= new SpannableString(word);
                }else{
                    String phonogram = wordEnEntity.getOptions().get(i).getWordPhonogram();
                    spannableString = new SpannableString(phonogram);
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color)), phonogram.indexOf("["), phonogram.indexOf("[") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color)), phonogram.indexOf("]"), phonogram.indexOf("]") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                switch (i) {
                    case 0:
                        questionA.setText(spannableString);
                        break;
                    case 1:
                        questionB.setText(spannableString);
                        break;
                    case 2:
                        questionC.setText(spannableString);
                        break;
                    case 3:
                        questionD.setText(spannableString);
                        break;
                }
            }
        }
        // Fills the question header for the three known concatenations; any other value leaves the
        // header views as the layout set them.
        if (String.valueOf(pId + qId).equals("0102")) {
            wordPhonetic.setText(wordUtil.getWordPhonogram());
            questionName.setText(wordUtil.getWordName());
        } else if (String.valueOf(pId + qId).equals("0103")) {
            String phonogram = wordUtil.getWordTranslate();
            questionName.setText(phonogram);
            wordTipTv.setText(wordUtil.getWordName()+" "+wordUtil.getWordPhonogram());
        } else if (String.valueOf(pId + qId).equals("0104")) {
            wordPhonetic.setText(wordUtil.getWordPhonogram());
            questionName.setText(wordUtil.getWordName());
            wordTipTv.setText(wordUtil.getWordPhonogram());
        }
        String root_sound = wordUtil.getRoot_sound();
        // For "0104" the root-sound text is cut to begin at its first "<br />", and the marker
        // itself is kept: "ab<br />cd" becomes "<br />cd".
        if("0104".equals(pId+qId) && root_sound!=null && root_sound.contains("<br />")){
            int indexOf = root_sound.indexOf("<br />");
            root_sound=root_sound.substring(indexOf);
        }

        wordRootSoundTv.setText(Utils.getOriSpanned(root_sound));

        // Each option listener owns its own three-slot timestamp array, so initSubmit counts the
        // rapid-tap window for each option separately and not across options.
        questionA.setOnClickListener(new View.OnClickListener() {
            long[] mHints = new long[3];

            @Override
            public void onClick(View v) {
                initSubmit(0,mHints);
            }
        });
        questionB.setOnClickListener(new View.OnClickListener() {
            long[] mHints = new long[3];

            @Override
            public void onClick(View v) {
                initSubmit(1,mHints);
            }
        });
        questionC.setOnClickListener(new View.OnClickListener() {
            long[] mHints = new long[3];

            @Override
            public void onClick(View v) {
                initSubmit(2,mHints);
            }
        });
        questionD.setOnClickListener(new View.OnClickListener() {
            long[] mHints = new long[3];

            @Override
            public void onClick(View v) {
                initSubmit(3,mHints);
            }
        });
        // Must run after the options are filled, because it recolours them by the entity's saved
        // state; setUserSubmitTv then compares the model score with the stored best.
        initAnswerBg();
        setUserSubmitTv();
        return view;
    }

    private void initAnswerBg() {
        // An entity that already holds a submitted answer is painted as answered at once: the
        // correct option is coloured and, if the answer was wrong, the chosen one too.
        if (wordEnEntity.isSubmit()) {
            showAnswer(true);
        }else {
            // Unanswered state: answer badge and tip hidden, every option grey. For "0104" the
            // word and phonetic are INVISIBLE, which keeps their space, until showAnswer reveals
            // them.
            answerBg.setVisibility(View.GONE);
            wordTipTv.setVisibility(View.GONE);
            questionA.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            questionB.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            questionC.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            questionD.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            if (String.valueOf(pId + qId).equals("0102")) {
                questionName.setVisibility(View.VISIBLE);
                wordPhonetic.setVisibility(View.VISIBLE);
            } else if (String.valueOf(pId + qId).equals("0103")) {
                questionName.setVisibility(View.VISIBLE);
                wordPhonetic.setVisibility(View.VISIBLE);
            } else if (String.valueOf(pId + qId).equals("0104")) {
                questionName.setVisibility(View.INVISIBLE);
                wordPhonetic.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initView(View view) {
        questionA = (TextView) view.findViewById(R.id.question_a);
        questionB = (TextView) view.findViewById(R.id.question_b);
        questionC = (TextView) view.findViewById(R.id.question_c);
        questionD = (TextView) view.findViewById(R.id.question_d);
        wordPhonetic = (TextView) view.findViewById(R.id.word_phonetic);
        questionName = (TextView) view.findViewById(R.id.question_name);
        speechWord = (RelativeLayout) view.findViewById(R.id.speech_word);
        // The speech area is always hidden and not clickable in this fragment.
        speechWord.setVisibility(View.GONE);
        speechWord.setClickable(false);
        answerBg = (ImageView) view.findViewById(R.id.answer_bg);
        error = (Button) view.findViewById(R.id.word_error);
        share = (Button) view.findViewById(R.id.word_share);
        wordTipTv = (TextView) view.findViewById(R.id.word_tip);
        wordRootSoundTv = (TextView) view.findViewById(R.id.word_root_sound);
        userSubmitTv = (TextView) view.findViewById(R.id.user_submit_tv);
        // Visibility rule: a score under 50 gives GONE; otherwise "0103" gives INVISIBLE, which
        // keeps the layout space, and every other combination gives VISIBLE.
        if (questionScore < 50) {
            wordRootSoundTv.setVisibility(View.GONE);
        } else {
            if ("0103".equals(pId + qId)) {
                wordRootSoundTv.setVisibility(View.INVISIBLE);
            } else {
                wordRootSoundTv.setVisibility(View.VISIBLE);
            }
        }
        share.setOnClickListener(this);
        error.setOnClickListener(this);
    }
    /**
     * The argument decides whether the correct option is coloured. On the first wrong try it is
     * false, so only the chosen option turns red and the answer stays hidden for the retry. For
     * "0104" it reveals the hidden word and phonetic, and for nId "17" the tip.
     */
    private void showAnswer(boolean isShowCorrectAnswer) {
        answerBg.setVisibility(View.VISIBLE);
        if (String.valueOf(pId + qId).equals("0104")) {
            questionName.setVisibility(View.VISIBLE);
            wordPhonetic.setVisibility(View.VISIBLE);
        }
        if("17".equals(nId)){
            wordTipTv.setVisibility(View.VISIBLE);
        }
        if (isShowCorrectAnswer) {
            initAnswerBg(wordEnEntity.getAnswer(), true);
        }
        // Order matters: the correct option is coloured first, and on a wrong answer the chosen
        // option is then painted red.
        if (wordEnEntity.isRight()) {
            answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        } else {
            answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            initAnswerBg(wordEnEntity.getMyAnswer(), false);
        }
    }

    /**
     * Maps indices 0 to 3 onto the option views. Any other index, such as the -1 set by
     * redoQuestion, colours nothing.
     */
    private void initAnswerBg(int answer, boolean isRight) {
        int color;
        if (isRight) {
            color = R.color.title_bar_bg_color;
        } else {
            color = R.color.red;
        }
        switch (answer) {
            case 0:
                questionA.setTextColor(ContextCompat.getColor(getContext(), color));
                break;
            case 1:
                questionB.setTextColor(ContextCompat.getColor(getContext(), color));
                break;
            case 2:
                questionC.setTextColor(ContextCompat.getColor(getContext(), color));
                break;
            case 3:
                questionD.setTextColor(ContextCompat.getColor(getContext(), color));
                break;
        }
    }

    /**
     * The first tap on an unanswered question records it; later taps on the answered question only
     * feed the rapid-tap check below.
     */
    private void initSubmit(int index,long[] mHints) {
        if (!wordEnEntity.isSubmit()) {
            wordEnEntity.setMyAnswer(index);
            wordEnEntity.setSubmit(true);
            // Correct means the tapped index equals the entity's answer index; a correct pick
            // scores the model score from getScore, a wrong one scores 0.0.
            wordEnEntity.setRight(wordEnEntity.getAnswer() == wordEnEntity.getMyAnswer());
            if (wordEnEntity.isRight()) {
                wordEnEntity.setScore(getScore());
                // Type 1 removes a correctly answered word from the stored error group; type 0
                // adds a wrongly answered word to it.
                if (type == 1) {
                    setError(false);
                }
            } else {
                wordEnEntity.setScore(0.0);
                if (type == 0) {
                    setError(true);
                }
            }
            // Retry trace in type 0: first wrong answer, spNum goes from 2 to 1 and the dialog
            // reports 1 try left. After the dialog's confirm the question resets; a second wrong
            // answer finds spNum at 1, shows the full answer and broadcasts. A correct answer
            // always ends the question.
            if (type == 0) {
                if (spNum != 1 && !wordEnEntity.isRight()) {
                    spNum--;
                    showAnswer(false);
                    // The dialog also gets the word's root sound, but only for the "0103"
                    // concatenation; otherwise null.
                    initErrorMessageDialog("答题错误,剩余" + spNum + "次机会",String.valueOf(pId + qId).equals("0103")?wordUtil.getRoot_sound():null);
                } else {
                    showAnswer(true);
                    sendCheckAnswerBroadcast();
                }
            }else {
                //errorbook
                showAnswer(true);
                sendCheckAnswerBroadcast();
            }
            if (type == 0) {
                // Runs on every first tap in type 0, including a wrong try that the user can still
                // retry, so a 0.0 score is sent too. The payload is the submit key, a dash and the
                // score, for example key + "-0.0".
                OkhttpUtil.submitOneQuestion(getSubmitType() + "-" + wordEnEntity.getScore(), addType);
                setNewSubmitScore(wordEnEntity.getScore());
            }
            // Called after each recorded answer whatever the type or correctness, always with the
            // fixed code "01011".
            StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId, "01011");
        }else{
            // Shifts the three timestamps left and appends the current uptime. The check passes
            // when the oldest of the last three taps was within 500 ms, so three quick taps on an
            // answered question are needed. The slots start at 0, so the first taps never pass.
            System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
            mHints[mHints.length - 1] = SystemClock.uptimeMillis();
            if (SystemClock.uptimeMillis() - mHints[0] <= 500) {
                //连续三次点击
                OkhttpUtil.optionDelete(getContext(),mId+pId+qId+lId+ wordEnEntity.gettId(),wordEnEntity.getOptions().get(index).getWordName() + " " + wordEnEntity.getOptions().get(index).getWordPhonogram() + " " + wordEnEntity.getOptions().get(index).getWordTranslate());

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Share sends a broadcast. Error saves a screenshot of the window to the media store and
        // opens ImageEditorActivity on the returned URI; if insertImage returns null, nothing is
        // started.
        if (v == share) {
            sendShareBroadcast();
        }
        //错误本
        else if (v == error) {
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", Utils.playTime(0, 0));
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());

            String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                    bitmap, null, null);
            if (url == null) {
                return;
            }
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * 发送分享广播
     */
    private void sendShareBroadcast() {
        // The "type" extra is the concatenation with "1" appended, so "0102" gives "01021".
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        intent.putExtra("type", pId+qId + "1");
        intent.putExtra("typeName", Utils.getQuestionName(String.valueOf(pId+qId), nId));
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        getContext().sendBroadcast(intent);
    }


    /**
     * Loads the stored error group as JSON, adds or removes this word by word name, then writes
     * the whole group back under the same key arguments.
     */
    private void setError(boolean saveError) {
        String json = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, mId, uId, 1, sType, addType);
        QuestionGroupsWordEnEntity questionGroupsWordEnEntity = GsonUtils.stringToBean(json, QuestionGroupsWordEnEntity.class);
        List<WordEnEntity> wordEnEntities;
        if (saveError) {
            // A missing or unparseable group is replaced by an empty one before adding.
            if (questionGroupsWordEnEntity == null) {
                questionGroupsWordEnEntity = new QuestionGroupsWordEnEntity();
                questionGroupsWordEnEntity.setWordEnEntities(new ArrayList<>());
            }
            // Duplicates are matched by word name; if the word is already stored, the method
            // returns without writing anything.
            for (WordEnEntity word : questionGroupsWordEnEntity.getWordEnEntities()) {
                if (word.getWordUtil().getWordName().equals(wordUtil.getWordName())) {
                    return;
                }
            }
            WordEnEntity wordEntity = new WordEnEntity(wordEnEntity);
            // The new entry goes to index 0, so the most recent mistake is first.
            questionGroupsWordEnEntity.getWordEnEntities().add(0, wordEntity);
        } else {
            // Only the first entry with the same word name is removed.
            wordEnEntities = questionGroupsWordEnEntity.getWordEnEntities();
            if (wordEnEntities != null) {
                for (int i = 0; i < wordEnEntities.size(); i++) {
                    if (wordEnEntities.get(i).getWordUtil().getWordName().equals(wordEnEntity.getWordUtil().getWordName())) {
                        wordEnEntities.remove(i);
                        break;
                    }
                }
            }
        }
        json = GsonUtils.objectToString(questionGroupsWordEnEntity);
        SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, mId, uId, 1, sType, json, addType);
    }

    /**
     * Reports this page's position and correctness; after a redo, isRight is false.
     */
    private void sendCheckAnswerBroadcast() {
        SendBroadcastUtil.sendQuestionGroupsCheckAnswerBroadcast(getContext(), pId, qId, type, sType, pagePosition, wordEnEntity.isRight());
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragment.WordEnFragment.REDO");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Acts only when pId, qId, type and page position all match this fragment. The local
     * pagePosition hides the field, so the field is read through WordEnChildFragment.this.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.WordEnFragment.REDO")) {
                String p = intent.getStringExtra("pId");
                String q = intent.getStringExtra("qId");
                int t = intent.getIntExtra("type", 0);
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                if (p.equals(pId) && q.equals(qId) && type == t && pagePosition == WordEnChildFragment.this.pagePosition) {
                    // A redo restores both tries, clears the answer, then reports the
                    // now-unanswered state.
                    spNum = 2;
                    redoQuestion();
                    sendCheckAnswerBroadcast();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view does not leave an extra
        // receiver registered.
        getActivity().unregisterReceiver(myReceiver);
    }

    private boolean isCheckpoint() {
        return (addType == 3 || addType == 4) && type == 0;
    }

    /**
     * 重做题题目
     */
    private void redoQuestion() {
        // myAnswer -1 matches no option view, and clearing submit lets the next tap go through the
        // recording branch of initSubmit again; initAnswerBg then repaints the neutral state.
        wordEnEntity.setMyAnswer(-1);
        wordEnEntity.setRight(false);
        wordEnEntity.setSubmit(false);
        wordEnEntity.setScore(0.0);
        initAnswerBg();
    }

    /**
     * The dialog is built once and reused. Its only button clears the question for another try and
     * leaves spNum as it is, so the next wrong answer is final.
     */
    private void initErrorMessageDialog(String content,String rootSound) {
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.TOP);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    redoQuestion();
                }

                @Override
                public void onCancelClick(int type) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(content);
        errorMessageDialog.setRootSoundTv(rootSound);
    }

    /**
     * Raises the stored score only for an entry whose qid equals the submit key and whose add type
     * matches, and only when the new score is higher. It refreshes the label and stops at the
     * first raised entry.
     */
    private void setNewSubmitScore(double newScore) {
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean userSubmit : userSubmitList) {
                if (userSubmit.getQid().equals(getSubmitType()) && addType == userSubmit.getAdd_type()) {
                    if (userSubmit.getScore() < newScore) {
                        userSubmit.setScore(newScore);
                        setUserSubmitTv();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Every matching entry sets the label, so the last match wins. The model score is compared
     * with the stored score: model 5.0 against stored 3.0 gives submit_type_tv2; once a correct
     * answer raises the stored score to 5.0, it gives submit_type_tv1.
     */
    private void setUserSubmitTv() {
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean userSubmit : userSubmitList) {
                if (userSubmit.getQid().equals(getSubmitType()) && userSubmit.getAdd_type() == addType) {
                    String str;
                    if (getScore() > userSubmit.getScore()) {
                        str = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv2);
                    } else {
                        str = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv1);
                    }
                    userSubmitTv.setText(str);
                }
            }
        }
    }

    private double getScore() {
        // The model score is looked up by the pId+qId concatenation alone.
        return ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, null);
    }

    private String getSubmitType() {
        // The key joins its parts with no separator: mId, pId, qId, lId, then the entity's tId.
        return mId + pId + qId + lId + wordEnEntity.gettId();
    }

}
