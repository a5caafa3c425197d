/*
 * Runs one fill-in-the-blank exercise over a song's text. It downloads the lyrics file, loads the
 * question from saved preferences or the network, and draws the question with tappable blanks
 * through FillSpanController. Handwriting on the signature pad goes to HandwrittenHelper. Its
 * candidate characters are added to the selected blank when tapped, or filled in automatically
 * when they continue one of that blank's allowed answers. Submitting checks every blank and allows
 * up to three tries, clearing only the wrong blanks between them, and then records the score.
 * Submitted, right, selection, answers and score are read and written through paired getters and
 * setters that choose the test or normal fields of questionFillEntity by isTest.
 */
package com.alvonor.yctlw.activitys;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.HandwrittenAdapter;
import com.alvonor.yctlw.adapter.SilentFillQuestionLrcAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.entity.QuestionFillEntity;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.HandwrittenHelper;
import com.alvonor.yctlw.utils.JapanReviewDataHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpQuestionUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.FillReplaceSpan;
import com.alvonor.yctlw.views.FillSpanController;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.SignaturePad.SignaturePad;

import java.util.List;

/**
 * Screen for one silent fill question. The question data is loaded only after the lyrics download
 * ends, because onComplete and onError are what call initData. Blank taps arrive through
 * FillReplaceSpan.OnClick.
 */
public class SilentFillQuestionActivity extends BaseActivity  implements DownLoaderLrcUtil.DownLoaderListener, FillReplaceSpan.OnClick {


    @BindView(R.id.base_title_tv)
    TextView baseTitleTv;
    @BindView(R.id.base_title_set)
    TextView baseTitleSetTv;
    @BindView(R.id.silent_fill_question_lrc_view)
    RecyclerView silentFillQuestionLrcView;
    @BindView(R.id.silent_fill_question_tv)
    TextView silentFillQuestionTv;
    @BindView(R.id.silent_fill_question_ed)
    EditText silentFillQuestionEd;
    @BindView(R.id.silent_fill_question_word_input_bg)
    ConstraintLayout silentFillQuestionWordInputBg;
    @BindView(R.id.silent_fill_question_word_input_recycler_view)
    RecyclerView silentFillQuestionWordInputRecyclerView;
    @BindView(R.id.silent_fill_question_word_input_signature_pad)
    SignaturePad silentFillQuestionWordInputSignaturePad;
    @BindView(R.id.silent_fill_question_word_input_clear_one_bt)
     Button silentFillQuestionWordInputClearOneBt;
    @BindView(R.id.silent_fill_question_word_input_clear_all_bt)
    Button silentFillQuestionWordInputClearAllBt;
    @BindView(R.id.silent_fill_question_word_input_delete_bt)
    Button silentFillQuestionWordInputDeleteBt;
    @BindView(R.id.silent_fill_question_word_input_complete_bt)
    Button silentFillQuestionWordInputCompleteBt;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.silent_fill_question_bg_close_tv)
    TextView silentFillQuestionBgCloseTv;
    /**
     * Parsed from the "musicBean" intent extra; its id and title key the lyrics file, the saved
     * question and the score string.
     */
    private MusicBean musicBean;
    /**
     * Only the value 0 takes the scoring and upload branch in initScore; any other value takes the
     * else branch there.
     */
    private int type;
    private OkhttpQuestionUtil okhttpQuestionUtil;
    private QuestionFillEntity questionFillEntity;
    /**
     * Defaults to 1 when the intent gives no "addType"; it is passed through to storage lookups
     * and the score upload.
     */
    private int addType = 1;
    private String uId, nId;
    /**
     * These four constants form part of the saved-question key and of the string sent by
     * OkhttpUtil.submitOneQuestion; pId, qId and lId are fixed entries of the Utils id arrays.
     */
    private static final int sType = 0;
    private static final String pId = Utils.getPIds()[2];
    private static final String qId = Utils.getQIds()[1];
    private static final String lId = Utils.getLIds()[0];
    private JapanReviewDataHelper japanReviewDataHelper;//Ipa文件 数据
    private FillSpanController fillSpanController;
    private boolean openPad = true;
    private MessageDialog errorMessageDialog;
    /**
     * Chooses which set of entity fields every getQuestion* and setQuestion* helper reads or
     * writes.
     */
    private boolean isTest = false;
    private HandwrittenHelper handwrittenHelper;
    private HandwrittenAdapter handwrittenAdapter;
    /**
     * Index of the blank tapped or scrolled to last; -1 until then. A repeat tap on it only
     * reopens the input panel, and initSpanData compares against it to pick the scroll offset.
     */
    private int oldPosition = -1;
    /**
     * Tries left before a wrong submit is accepted as final; submitAnswer counts it down, and only
     * redoQuestion(0) puts it back to 3.
     */
    private int errorNum = 3;
    /**
     * Created once by showToast and reused, so a new message replaces the text of the same toast.
     */
    private Toast toast;
    private TextView toastTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent_fill_question);

        //1-绑定 及 初始化
        ButterKnife.bind(this);

        // The code relies on this parsing to an object, because its title is read a few lines
        // below.
        musicBean = GsonUtils.stringToBean(getIntent().getStringExtra("musicBean"), MusicBean.class);

        type = getIntent().getIntExtra("type", 0);
        addType = getIntent().getIntExtra("addType", 1);
        uId = getIntent().getStringExtra("uId");
        nId = getIntent().getStringExtra("nId");

        baseTitleTv.setText(musicBean.getTitle());

        baseTitleSetTv.setVisibility(View.VISIBLE);

        // Recognition results arrive here; onSuccess always shows the candidates first, then tries
        // to auto-fill the selected blank.
        handwrittenHelper = new HandwrittenHelper(new HandwrittenHelper.ResultListener() {
            @Override
            public void onFail(String s) {
                L.t(getApplicationContext(), s);
            }

            @Override
            public void onSuccess(List<String> list) {
                handwrittenAdapter.setNewData(list);
                if (list != null ){
                    // Joins all allowed answers with "/", so an answer list ["ab","cd"] becomes
                    // "ab/cd" and is split back into results below.
                    String answer = getAnswer(getQuestionSelection(), true);
                    String myAnswers = getQuestionMyAnswers().get(getQuestionSelection());
                    String[] results = answer.split("/");

                    // With text already in the blank, only the first allowed answer that contains
                    // that text is tried; the loop stops after it whether or not anything was
                    // filled.
                    if (!TextUtils.isEmpty(myAnswers)){
                        for (String result : results) {
                            if (!TextUtils.isEmpty(result) && result.contains(myAnswers)){

                                String s = autoInputAnswer(myAnswers, result, list);
                                if (!TextUtils.isEmpty(s)){
                                    showToast("识别到结果,已自动填入");
                                    // The tail returned by getNoJapanAnswer for the new text and
                                    // the full answer string is appended before the blank is saved
                                    // and redrawn.
                                    s += getNoJapanAnswer(s,answer);
                                    getQuestionMyAnswers().set(getQuestionSelection(), s);
                                    fillSpanController.setData(s,getQuestionSelection());
                                    handwrittenAdapter.setNewData(null);
                                    silentFillQuestionWordInputSignaturePad.clear();
                                }

                                break;
                            }
                        }
                    }else {
                        // With an empty blank, the starting text is whatever getNoJapanAnswer
                        // returns for it, and each allowed answer is tried in order until one
                        // gives a fill.
                        String answers = getNoJapanAnswer(myAnswers, answer);
                        for (String s : results) {
                            if (!TextUtils.isEmpty(s)){
                                String s1 = autoInputAnswer(answers, s, list);
                                if (!TextUtils.isEmpty(s1)){
                                    s1 += getNoJapanAnswer(s1,answer);
                                    showToast("识别到结果,已自动填入");
                                    getQuestionMyAnswers().set(getQuestionSelection(), s1);
                                    fillSpanController.setData(s1,getQuestionSelection());
                                    handwrittenAdapter.setNewData(null);
                                    silentFillQuestionWordInputSignaturePad.clear();
                                    break;
                                }
                            }
                        }

                    }
                }

            }
        });

        // Shown in the candidate row whenever the adapter has no data, which covers the start and
        // every time a fill or clear sets it to null.
        TextView emptyRecyclerView = new TextView(getApplicationContext());
        emptyRecyclerView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
        emptyRecyclerView.setTextSize(18);
        emptyRecyclerView.setText("请在下方空白手写板写入对应日文");

        // Candidates sit in one horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        silentFillQuestionWordInputRecyclerView.setLayoutManager(linearLayoutManager);
        handwrittenAdapter = new HandwrittenAdapter(R.layout.word_signture_adapter, null);
        handwrittenAdapter.setEmptyView(emptyRecyclerView);
        // A tapped candidate is added to the end of the selected blank's text, then the candidates
        // and the pad are cleared ready for the next character.
        handwrittenAdapter.setOnItemClickListener((adapter, view1, position) -> {
            String s = handwrittenAdapter.getItem(position);
            String answer = getQuestionMyAnswers().get(getQuestionSelection());
            answer += s;
            getQuestionMyAnswers().set(getQuestionSelection(), answer);
            fillSpanController.setData(answer,getQuestionSelection());
            handwrittenAdapter.setNewData(null);
            silentFillQuestionWordInputSignaturePad.clear();
        });
        silentFillQuestionWordInputRecyclerView.setAdapter(handwrittenAdapter);

        silentFillQuestionWordInputSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {

            }

            @Override
            public void onClear(List<Short> point) {
                // An empty point list means the pad was wiped, so old candidates are dropped
                // instead of asking for recognition.
                if (point.size() == 0) {
                    handwrittenAdapter.setNewData(null);
                } else {
                    handwrittenHelper.getWordResult(point, 2);
                }
            }
        });
        silentFillQuestionWordInputSignaturePad.setAutoClear(false);
        /**
         * 下载lrc文件
         */
        DownLoaderLrcUtil downLoaderLrcUtil = new DownLoaderLrcUtil();
        downLoaderLrcUtil.setDownLoaderListener(this);//设置回调
        // The local file name is built from the song title, id and the literal 2; the file comes
        // from the song's ensongurl, and the result arrives in onComplete or onError.
        downLoaderLrcUtil.downLrcFile(LrcParser.getLrcDir(),
                LrcParser.getLrcName(musicBean.getTitle(), musicBean.getId(), 2), musicBean.getEnsongurl());

    }

    /**
     * The helper is created on first use and then kept for later calls.
     */
    private String getNoJapanAnswer(String answer,String trueAnswer){
        if (japanReviewDataHelper == null){
            japanReviewDataHelper = JapanReviewDataHelper.initIPADataDBHelper(getApplicationContext());
        }

        return japanReviewDataHelper.getNoJapanAnswer(answer, trueAnswer);
    }

    /**
     * Extends myAnswer with the following characters of trueAnswer for as long as each one appears
     * in a candidate at or after the last matching candidate index, and returns null if none was
     * added. Example: "ab", "abcd", candidates ["c","x","d"] gives "abc" from candidate 0, then
     * "abcd" from candidate 2. With candidates ["x"] nothing matches and null is returned.
     */
    private String autoInputAnswer(String myAnswer,String trueAnswer,List<String> strings){
        boolean isAuto = false;
        String answer = myAnswer;
        // When myAnswer is already as long as trueAnswer, nothing is added and the result is null.
        if (myAnswer.length() < trueAnswer.length()){
            String substring = trueAnswer.substring(myAnswer.length());
            char[] chars = substring.toCharArray();
            boolean isContinue = true;
            int p = 0;
            for (int i = 0; i < chars.length; i++) {
                if (TextUtils.isEmpty(String.valueOf(chars[i]))){

                    continue;
                }
                // Once a character finds no candidate, isContinue stays false and the next
                // character ends the loop.
                if (isContinue){
                    for (int j = p ; j < strings.size(); j++) {
                        // A "い" in the first remaining position is accepted even when no candidate
                        // holds it, as long as the candidate list is not empty.
                        if ( strings.get(j).contains(String.valueOf(chars[i])) || ( "い".equals(String.valueOf(chars[i])) && i == 0 ) ){
                            answer += String.valueOf(chars[i]);
                            isAuto = true;
                            isContinue = true;
                            p = j;
                            break;
                        }
                        // This is set on every miss; a later match in the same inner loop sets it
                        // back to true.
                        isContinue = false;
                    }
                }else {
                    break;
                }

            }
        }
        // isAuto tells a real extension apart from an unchanged myAnswer.
        return  isAuto ? answer : null;
    }

    @OnClick({R.id.base_title_set, R.id.silent_fill_question_bg_close_tv,
            R.id.silent_fill_question_word_input_clear_one_bt, R.id.silent_fill_question_word_input_clear_all_bt,
            R.id.silent_fill_question_word_input_delete_bt, R.id.silent_fill_question_word_input_complete_bt})
    public void onViewClicked(View view) {
        // The handlers below use the loaded question, which exists only after initData has built
        // it.
        switch (view.getId()) {
            case R.id.base_title_set:
                // Taps before the question has loaded are ignored.
                if (questionFillEntity == null) {
                    break;
                }
                // One button toggles: after submit it clears all blanks (redo type 0); before
                // submit it checks the answers. The label is refreshed afterwards in both cases.
                if (getQuestionSubmit()) {
                    redoQuestion(0);

                } else {

                    submitAnswer();

                }
                initSubmitTv();
                break;
            case R.id.silent_fill_question_bg_close_tv:
                if (silentFillQuestionWordInputBg.getVisibility() == View.VISIBLE) {

                    silentFillQuestionWordInputBg.setVisibility(View.GONE);
                }
                break;
            case R.id.silent_fill_question_word_input_clear_one_bt:
                silentFillQuestionWordInputSignaturePad.clearOne();
                break;
            case R.id.silent_fill_question_word_input_clear_all_bt:
                handwrittenAdapter.setNewData(null);
                silentFillQuestionWordInputSignaturePad.clear();
                break;
            case R.id.silent_fill_question_word_input_delete_bt:
                // Deletes the last character of the selected blank; an empty blank is left
                // unchanged.
                String answers = getQuestionMyAnswers().get(getQuestionSelection());
                if (!TextUtils.isEmpty(answers)) {
                    answers = answers.substring(0, answers.length() - 1);
                    getQuestionMyAnswers().set(getQuestionSelection(), answers);
                    fillSpanController.setData(answers, getQuestionSelection());
                }
                break;
            case R.id.silent_fill_question_word_input_complete_bt:

                putAnswerOver();
                break;

        }
    }

     private void putAnswerOver() {
        // On the last blank the button does nothing; otherwise it moves the selection one blank
        // forward, scrolls to it and highlights it.
        if (getQuestionSelection() == getQuestionMyAnswers().size() - 1) {
            return;
        }
        int position = getQuestionSelection() +1;
        setQuestionSelection(position);
        getAnswer(getQuestionSelection(), false);
        initSpanData(getQuestionSelection());
        fillSpanController.setData(getQuestionSelection());
    }
    /**
     * 初始化数据,首先从本地获取,如果本地没有,从服务器获取
     */
    private void initData() {

        // The saved question is looked up by the fixed ids, song id, user id, type, sType and
        // addType; a null result means nothing matching is stored.
        questionFillEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getQuestionGroups(getApplicationContext(), pId, qId, musicBean.getId(), uId, type, sType, addType), QuestionFillEntity.class);
        if (questionFillEntity == null) {
            // The loading dialog shown here is dismissed in both network callbacks.
            initBaseLoadingDialog();
            dialog.show();
            initQuestionData();
        } else {
            // A saved entity with no test answer list is passed to SentenceDataHelperUtil before
            // the view is built.
            if (questionFillEntity.getMyTestAnswers() == null) {
                SentenceDataHelperUtil.setQuestionFillEntityTestUserAnswers(questionFillEntity);

            }
            initQuestionView();
        }
    }

    private void initQuestionData() {

        // The request helper and its listener are built only once and reused on later calls.
        if (okhttpQuestionUtil == null) {
            okhttpQuestionUtil = new OkhttpQuestionUtil(musicBean.getId(),
                    "1");
            okhttpQuestionUtil.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {
                @Override
                public void onSuccess(List<QuestionUtils> questionUtils, String aa) {

                    // Only the first returned question is turned into the fill entity; an empty
                    // result just closes the dialog.
                    if (questionUtils != null && questionUtils.size() > 0) {
                        //不为空, 将questionUtils数据 转成Fill数据
                        questionFillEntity = SentenceDataHelperUtil.getQuestionFillEntity(questionUtils.get(0));
                        initQuestionView();
                    }
                    dialog.dismiss();
                }
                @Override
                public void onError(String s) {
                    // The error text "200" leads to repeatLogin; any other text is shown as a
                    // toast.
                    if ("200".equals(s)) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        repeatLogin();
                    } else {
                        dialog.dismiss();
                        L.t(getApplicationContext(), s);
                    }
                }
            });
        }
        okhttpQuestionUtil.postOkhttpQuestion();
    }

    private void initQuestionView() {
        initSubmitTv();

        // Each run of three or more underscores collapses to two, and each "__" becomes the "[A]"
        // marker. Example: "I ____ it" becomes "I ___ it", then "I __ it", then "I [A] it"; a
        // single "_" stays as it is.
        String tv = questionFillEntity.getTitle();
        while (tv.contains("___")) {
            tv = tv.replaceAll("___", "__");
        }
        tv = tv.replace("__", "[A]");
        // Trailing empty lines give the text extra height below the last blank.
        tv += "\n\n\n\n\n\n\n\n";
        // A new controller is made on each call and gets this activity as the click listener for
        // its blanks.
        fillSpanController = new FillSpanController(getApplicationContext());
        fillSpanController.makeData(silentFillQuestionTv, tv, questionFillEntity.getAnswer(), getQuestionMyAnswers(), getQuestionSubmit(), getQuestionSelection(), this, questionFillEntity.getTimes());
    }

    private void initSubmitTv() {
        if (getQuestionSubmit()) {
            baseTitleSetTv.setText("重做");
        } else {
            baseTitleSetTv.setText("提交");
        }
    }

    /**
     * This and the getters and setters below each pick the test or normal field of
     * questionFillEntity by isTest, so callers never touch those fields directly.
     */
    private boolean getQuestionSubmit() {
        if (isTest) {
            return questionFillEntity.isTestSubmit();
        }
        return questionFillEntity.isSubmit();
    }

    private boolean getQuestionRight() {
        if (isTest) {
            return questionFillEntity.isTestRight();
        }
        return questionFillEntity.getIsRight();
    }

    private int getQuestionSelection() {
        if (isTest) {
            return questionFillEntity.getTestSelectPosition();
        }
        return questionFillEntity.getSelecePosition();
    }

    private List<String> getQuestionMyAnswers() {
        if (isTest) {
            return questionFillEntity.getMyTestAnswers();
        }
        return questionFillEntity.getMyAnswers();
    }

    private double getQuestionScore() {
        if (isTest) {
            return questionFillEntity.getTestScore();
        }
        return questionFillEntity.getScore();
    }

    private void setQuestionSubmit(boolean b) {
        if (isTest) {
            questionFillEntity.setTestSubmit(b);
        } else {
            questionFillEntity.setSubmit(b);
        }
    }

    private void setQuestionRight(boolean b) {
        if (isTest) {
            questionFillEntity.setTestRight(b);
        } else {
            questionFillEntity.setIsRight(b);
        }
    }

    private void setQuestionSelection(int position) {
        if (isTest) {
            questionFillEntity.setTestSelectPosition(position);
        } else {
            questionFillEntity.setSelecePosition(position);
        }
    }

    private void setQuestionScore(double score) {
        if (isTest) {
            questionFillEntity.setTestScore(score);
        } else {
            questionFillEntity.setScore(score);
        }
    }

    @Override
    public void onComplete(LrcBean lrcBean) {
        // Lyric lines are listed vertically before the question is loaded.
        silentFillQuestionLrcView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        silentFillQuestionLrcView.setAdapter(new SilentFillQuestionLrcAdapter(R.layout.silent_fill_question_lrc_adapter, lrcBean.items));

        initData();
    }

    @Override
    public void onError(String error) {
        // A failed download is reported but the question still loads, only without lyrics.
        L.t(getApplicationContext(), error);
        initData();
    }

    @Override
    public void onClick(TextView view, int position, FillReplaceSpan fillReplaceSpan) {
        // Tapping the current blank again, or any blank after submit, only reopens the input panel
        // and keeps the selection.
        if (oldPosition == position || getQuestionSubmit()) {
            if (silentFillQuestionWordInputBg.getVisibility() == View.GONE) {
                silentFillQuestionWordInputBg.setVisibility(View.VISIBLE);
            }
            return;
        }
        spanOnClick(position,fillReplaceSpan);
    }

    /**
     * Highlights the blank, stores it as the selection, remembers it in oldPosition and makes sure
     * the input panel is visible.
     */
    private void spanOnClick(int position,FillReplaceSpan fillReplaceSpan) {
        fillSpanController.setData(position);
        setQuestionSelection(position);
        getAnswer(getQuestionSelection(), false);
        oldPosition = position;
        if (silentFillQuestionWordInputBg.getVisibility() == View.GONE) {
            silentFillQuestionWordInputBg.setVisibility(View.VISIBLE);
        }
    }

    private void initSpanData(int position) {
        // Finds where the blank's marker sits in the text and scrolls by that line's top. Example:
        // line top 1500, viewport 800: going forward scrolls to 700, and going back to an earlier
        // blank scrolls to 1300.
        int textPosition = getTextPosition(position);
        int height = scrollView.getHeight();
        int scrollY;
        if (oldPosition > position){
            scrollY = getTextViewSelectionBottomY(silentFillQuestionTv,textPosition)[2] - 200;
        }else {
            scrollY = getTextViewSelectionBottomY(silentFillQuestionTv,textPosition)[2] - height;
        }
        scrollView.scrollTo(0,scrollY);
        oldPosition = position;
    }

    /**
     * Repeats the title normalisation from initQuestionView and returns the index of the
     * position-th '[' (0-based), or 0 if there are fewer. Every '[' in the title counts. Example:
     * "a [A] b [A]" with position 1 gives 8.
     */
    private int getTextPosition(int position){
        String tv = questionFillEntity.getTitle();
        while (tv.contains("___")){
            tv = tv.replaceAll("___","__");
        }
        tv = tv.replace("__","[A]");
        L.d(silentFillQuestionTv.getText().toString());
        int end = 0;
        char[] chars = tv.toCharArray();
        int p = 0;
        for (int i = 0; i < chars.length; i++) {
            if (String.valueOf(chars[i]).equals("[")){
                 if (p == position){
                     end = i;
                     break;
                 }
                 p++;
            }
        }
        return end;
    }

    //2-定义一个根据选择位置获取坐标的方法
    private int[] getTextViewSelectionBottomY(TextView tv, int pos) {
        // Slot 0 is the line top moved by the scroll view's top and its scroll, slot 1 is the
        // character's x minus 100, and slot 2 is the line top inside the TextView; only slot 2 is
        // read here. TextView.getLayout is null until the text has been laid out.
        int[] bottomY = new int[3];
        Layout layout = tv.getLayout(); //3-获取TextView布局
        Rect r = new Rect();
        int line = layout.getLineForOffset(pos); //4-获取pos所在的行
        tv.getLineBounds(line, r); //5-获得该行的范围保存到r
        int y = r.top;
        int scrollY = scrollView.getScrollY();
        bottomY[0] =  scrollView.getTop() + y -scrollY;
        bottomY[1] = (int) layout.getPrimaryHorizontal(pos) - 100;
        bottomY[2] = r.top ;
        return bottomY; //7-返回选中文字的y坐标
    }

    private int getAnswerMaxLen(int position) {
        int maxLen = 0;
        for (String s : questionFillEntity.getAnswer().get(position)) {
            if (s.length() > maxLen) {
                maxLen = s.length();
            }
        }
        return maxLen;
    }

    /**
     * Joins a blank's allowed answers with "/" when isIntercept is set, otherwise with spaces,
     * then trims. Example: ["ab","cd"] gives "ab/cd" or "ab cd". The "/" form needs at least one
     * answer, since the last character is cut off.
     */
    private String getAnswer(int position, boolean isIntercept) {
        String answer = "";
        for (String s : questionFillEntity.getAnswer().get(position)) {
            if (isIntercept) {
                answer += s + "/";
            } else {
                answer += s + " ";
            }
        }
        if (isIntercept) {
            answer = answer.substring(0, answer.length() - 1);
        }

        return answer.trim();
    }

    private void submitAnswer() {


        // A wrong check with tries left takes one try, shows the dialog and does not submit; with
        // one try left the wrong answer is accepted as final.
        if (!checkAnswer()) {
            if (errorNum == 1) {

            } else {
                // Example: from 3, the first wrong submit leaves 2, the second leaves 1, and the
                // third is submitted because checkAnswer has already scored it.
                errorNum--;

                initErrorMessageDialog("还有错误空,还剩余"+errorNum+"机会");
                return;
            }
        }
        setQuestionSubmit(true);
        fillSpanController.setSubmit(true);
    }

    private boolean checkAnswer() {
        // Counts correct blanks; an empty answer list counts as all correct with 0 right.
        boolean isSubmit = true;
        int right = 0;
        for (int i = 0; i < getQuestionMyAnswers().size(); i++) {
            if (checkAnswer(i)) {
                right++;
            } else {
                isSubmit = false;
            }
        }
        // The score is recorded only when every blank is right or on the last try, so wrong tries
        // with attempts left save nothing.
        if (isSubmit || errorNum == 1) {
            initScore(right, isSubmit);
        }
        return isSubmit;
    }

    private boolean checkAnswer(int i) {
        for (String s : questionFillEntity.getAnswer().get(i)) {
            // Only the text before the first "/" is compared, and it must equal an allowed answer
            // exactly after trimming. Example: "abc/xyz" is compared as "abc".
            String myAnswer = getQuestionMyAnswers().get(i).trim();
            if (myAnswer.contains("/")){
                myAnswer = myAnswer.split("/")[0];
            }
            if (myAnswer.equals(s)) {
                return true;
            }
        }
        return false;
    }

    private void initErrorMessageDialog(String msg) {
        // The dialog is built once, with no cancel button and no dismissing by touching outside;
        // later calls just show it with the new message.
        if (errorMessageDialog == null) {
            int gravity = Gravity.TOP;
            errorMessageDialog = new MessageDialog(this, "提示", "确定", gravity);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    // Confirming clears only the wrong blanks and keeps the remaining try count.
                    redoQuestion(1);

                }

                @Override
                public void onCancelClick(int position) {

                }
            });
        }
        errorMessageDialog.show();
        // initData runs after show on every call, so a reused dialog shows the current remaining
        // count.
        errorMessageDialog.initData(msg);
    }

    /**
     * 重做答案: type为0时清空全部答案, 否则只清空错误的答案
     */
    private void redoQuestion(int type) {
        // Inside this method, type is the parameter and hides the activity's type field.
        setQuestionSubmit(false);
        setQuestionRight(false);
        fillSpanController.setSubmit(false);

        setQuestionScore(0);
        List<String> myAnswers = getQuestionMyAnswers();
        int selection = -1;
        for (int i = 0; i < myAnswers.size(); i++) {
            // Type 0 clears every blank; otherwise a blank is cleared only when checkAnswer fails
            // for it. The first cleared index becomes the selection.
            if (!checkAnswer(i) || type == 0) {
                myAnswers.set(i, "");
                fillSpanController.setData("", i);
                if (selection == -1) {
                    selection = i;
                }
            }
        }
        // Only a full redo gives back all three tries; redoing wrong blanks keeps the current
        // count.
        if (type == 0) {
            errorNum = 3;
        }
        //跳转到第一个被清空的空
        spanOnClick(selection,fillSpanController.getSpanAll().get(selection));
    }

    private void initScore(int myScore, boolean isSubmit) {
        // This checks the activity's type field, unlike the parameter in redoQuestion.
        if (type == 0) {

            // The score is set from Utils.mul(1.0, right count) before it is read into the upload
            // string below.
            setQuestionScore(Utils.mul(1.0, myScore));

            // When some blanks are wrong, QuestionGroupsDataHelper is called with the final flag
            // true; the else branch calls it with false only when all blanks are right.
            if (!isSubmit) {
                QuestionGroupsDataHelper.addOrRemoveQuestionFillUtil(getApplicationContext(), uId, pId, qId, 0, addType, musicBean.getId(), questionFillEntity, true);
            }
            setQuestionRight(isSubmit);

            if (type == 0) {
                // The upload string is song id, pId, qId, lId and the entity's tId joined
                // together, then "-" and the score.
                OkhttpUtil.submitOneQuestion(musicBean.getId() + pId + qId + lId + questionFillEntity.gettId() + "-" + getQuestionScore(),addType);
            }
        } else {
            if (isSubmit) {
                QuestionGroupsDataHelper.addOrRemoveQuestionFillUtil(getApplicationContext(), uId, pId, qId, 0, addType, musicBean.getId(), questionFillEntity, false);
            }
        }
    }
    /**
     * Public with a View parameter, the shape an XML onClick handler needs; it closes the
     * activity.
     */
    public void OnBack(View view) {
       finish();
    }

    private void showToast(String toastString) {
        // The toast and its gray TextView are built on first use and centered; later calls only
        // change the text and show it again.
        if (toast == null) {
            toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toastTextView = new TextView(getApplicationContext());
            toastTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_gray9));
            toast.setView(toastTextView);
        }
        toastTextView.setText(toastString);
        toast.show();
    }

}
