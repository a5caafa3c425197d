/*
 * Runs one cloze exercise. It loads the question from saved progress or from the server, turns the
 * passage into text with "[a]" blanks drawn by a FillSpanController, and lets the learner fill
 * each blank. Question type "4" gives each blank its own option page in a ViewPager, and those
 * pages report choices back by broadcast; other types share one word grid whose words can be
 * dragged onto five category buttons. Every path reads and writes the first ClozeTestUtil in
 * clozeTestUtils. Submitting scores each blank locally and remotely and opens a result dialog, and
 * destruction saves progress and submits the grade.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.fragments.ClozeTestOptionFragment;
import com.alvonor.yctlw.gson.ClozeTestGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.tree.MenuNode;
import com.alvonor.yctlw.utils.ClozeTestUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.GradeDialog;
import com.alvonor.yctlw.views.ListenerScrollView;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.QuestionFinishDialog;
import com.alvonor.yctlw.views.FillReplaceSpan;
import com.alvonor.yctlw.views.FillSpanController;
import com.alvonor.yctlw.views.XGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

//完型选择
public class ClozeTestActivity extends BaseActivity
        implements FillReplaceSpan.OnClick,View.OnClickListener {
    /**
     * Broadcast action sent on submit and on redo when the type is "4", so the option pages can
     * redraw for the new submitted state.
     */
    public static String ANSWER_SUBMIT = "com.yctlw.ycwy.NewActivity.ClozeTestActivity.ANSWER_SUBMIT";
    private TextView title;
    private ImageButton bakc;
    private Button submit;
    private ViewPager viewPager;
    private TextView questionTitleTv;
    private ListenerScrollView scrollView;

    /**
     * Set only for type "4", where each page holds the choices of one blank.
     */
    private FragmentPagerAdapter adapter;
    /**
     * Only index 0 is used anywhere here; it carries the parsed title, the correct answers, the
     * learner's answers, the option lists, the category and the submitted flag.
     */
    private List<ClozeTestUtil> clozeTestUtils;
    private LoadingDialog dialog;
    private QuestionFinishDialog questionFinishDialog;
    /**
     * Set when focus moves because a blank was tapped, so initSpanData skips its scroll once;
     * initSpanData clears it again after each call.
     */
    private boolean isSpanClick;
    private FillSpanController mSpc;
    private DragFloatActionButton scoreMart;


    /**
     * Screen rectangles of the five category buttons, refreshed by the global layout listeners in
     * initView and hit-tested in the grid's onMove while a word is dragged.
     */
    private int optionNounHeigth;
    private int optionNounWidth;
    private int optionNounX;
    private int optionNounY;
    private int optionVerbHeigth;
    private int optionVerbWidth;
    private int optionVerbX;
    private int optionVerbY;
    private int optionAdjHeigth;
    private int optionAdjWidth;
    private int optionAdjX;
    private int optionAdjY;
    private int optionAdverbHeigth;
    private int optionAdverbWidth;
    private int optionAdverbX;
    private int optionAdverbY;
    private int optionOtherHeigth;
    private int optionOtherWidth;
    private int optionOtherX;
    private int optionOtherY;

    private MessageDialog messageDialog;
    private MessageDialog messageDialog1;

    private Button optionNoun;
    private Button optionVerb;
    private Button optionAdj;
    private Button optionAdverb;
    private Button optionOther;

    private RelativeLayout optionBg;

    /**
     * Category word lists for the shared grid; options always points at whichever of them
     * checkType selects, so removing through options edits that category's own list.
     */
    private List<String> optionOthers;//特殊
    private List<String> optionNouns;//名词
    private List<String> optionAdjs;//形容词
    private List<String> optionAdverbs;//副词
    private List<String> optionVerbs;//动词
    private List<String> options;//当前选项

    private ClozeTestdapter clozeTestdapter;

    private XGridView myGridView;

    private String uId;

    /**
     * Sibling entries of the course menu, read from the intent as JSON; used only to move to the
     * previous or next exercise when the passage is scrolled past its ends.
     */
    private List<MenuNode> menuNodes;
    /**
     * Index of this exercise in menuNodes; getMenuNode overwrites it with the index it finds
     * before the next exercise is started.
     */
    private int position;
    /**
     * "4" selects per-blank option pages and question id "04"; any other value selects the shared
     * grid and "05".
     */
    private String questionType;
    private static final String lId = "1";
    private String mId;
    private static final String pId= "03";
    /**
     * Read from the intent; the value 3 resumes saved progress without asking and changes what the
     * finish dialog's main button does.
     */
    private int addType = 1;

    /**
     * Each instance of this activity keeps the value written in its own onCreate.
     */
    private final String[] qIds=new String[1];

    private static final int sType=0;

    private LinearLayout manyOptionBg;

    /**
     * Receives a choice from a type "4" option page: stores it as the learner's answer at that
     * blank, shows it in the passage, and lets checkSubmit move focus to the next empty blank. A
     * missing position extra falls back to blank 0.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ClozeTestOptionFragment.CHOICE_ANSWER)){
                int currentPosition = intent.getIntExtra("position",0);
                String answer = intent.getStringExtra("answer");
                clozeTestUtils.get(0).getMyAnswers().set(currentPosition,answer);
                mSpc.setData(answer,currentPosition);
                checkSubmit();
            }
        }
    };


    /**
     * Preference key; uId is appended so the drag tip flag is kept per user.
     */
    private final static String KEY ="CLOZETESTACTIVITY_TIP_KEY";
    /**
     * Index of the blank that has focus; -1 until the first blank is focused.
     */
    private int oldPosition = -1;

    /**
     * Category button the dragged word is over, 0 to 4, or -1 when it is over none.
     */
    private int moveType = -1;
    /**
     * Category shown in the grid, 0 to 4; it starts at 4, the category a freshly downloaded
     * question is stored with.
     */
    private int checkType = 4;
    /**
     * checkSubmit lowers it on each low-score submission; once it is 1, the next low score is
     * reported as type 3 instead.
     */
    private int finishErrorNum = 3;//允许答错的次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloze_test);
        // Registered before the early return below, so the unregister call in onDestroy always has
        // a matching registration.
        registerMyReceiver();
        mId = getIntent().getStringExtra("mId");
        String musicTitle = getIntent().getStringExtra("musicTitle");
        questionType = getIntent().getStringExtra("questionType");
        position = getIntent().getIntExtra("position",0);
        addType = getIntent().getIntExtra("addType",addType);
        MusicApplication application = MusicApplication.the();
        // Without the application object there is no user id to load progress for, so the screen
        // stays without a question.
        if (application == null){
            return;
        }
        initView();
        uId = application.getUserInfo().getUid();
        menuNodes = GsonUtils.stringToListBean(getIntent().getStringExtra("menus"), MenuNode.class);
        title.setText(musicTitle);
        // Saved progress for this exercise, user and addType; null means nothing was saved and the
        // question must be downloaded.
        clozeTestUtils = Utils.getClozeTestUtils(getApplicationContext(),mId,uId,addType);
        if (questionType.equals("4")){
            qIds[0] = "04";
        }else{
            qIds[0] = "05";
        }
        initLoadingDialog();
        // Three start paths: nothing saved downloads the question; saved progress with addType
        // other than 3 asks whether to continue; addType 3 resumes at once.
        if (clozeTestUtils ==null){//显示dialog
            dialog.show();
            getClozeTestUtil();
        }else if (addType!=3){
            if (messageDialog1 == null){
                messageDialog1 = new MessageDialog(this,"是否继续学习?",0);
                messageDialog1.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        dialog.show();
                        // Continuing rebuilds the passage and options from the saved state,
                        // including answers already given.
                        initAdapter(clozeTestUtils.get(0).getMaxOption(),clozeTestUtils.get(0).getOptionNum());
                    }

                    @Override
                    public void onCancelClick(int flag) {
                        // Declining deletes the stored local scores for this question set and
                        // starts over from a fresh download, which replaces the saved progress.
                        ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(pId,mId,sType,qIds[0],uId,addType);
                        dialog.show();
                        getClozeTestUtil();
                    }
                });
            }
            messageDialog1.show();
        }else{
            dialog.show();
            initAdapter(clozeTestUtils.get(0).getMaxOption(),clozeTestUtils.get(0).getOptionNum());
        }
    }

    /**
     * Binds views and listeners. The scroll listener reports true when the passage is scrolled
     * past its end and false past its start, which toNextClozeTest turns into next or previous
     * exercise.
     */
    private void initView() {
        bakc = (ImageButton) findViewById(R.id.cloze_test_back);
        submit = (Button) findViewById(R.id.cloze_test_submit);
        title = (TextView) findViewById(R.id.cloze_test_title);
        viewPager = (ViewPager) findViewById(R.id.cloze_test_view_pager);
        questionTitleTv = (TextView) findViewById(R.id.cloze_test_question_title);
        scrollView = (ListenerScrollView) findViewById(R.id.cloze_test_scroll);
        myGridView = (XGridView) findViewById(R.id.cloze_test_option_xgrid);
        optionBg = (RelativeLayout) findViewById(R.id.cloze_test_option_bg);
        optionNoun = (Button) findViewById(R.id.cloze_option_noun);
        optionVerb = (Button) findViewById(R.id.cloze_option_verb);
        optionAdj = (Button) findViewById(R.id.cloze_option_adj);
        optionAdverb = (Button) findViewById(R.id.cloze_option_adverb);
        optionOther = (Button) findViewById(R.id.cloze_option_other);
        manyOptionBg = (LinearLayout) findViewById(R.id.cloze_test_many_option_bg);
        scoreMart = (DragFloatActionButton) findViewById(R.id.cloze_test_mart);
        bakc.setOnClickListener(this);
        submit.setOnClickListener(this);
        scrollView.setOnScrollListener(b -> toNextClozeTest(b));
        scoreMart.setOnClickListener(this);

        // Global layout listeners fire after every layout pass, so the stored rectangles follow
        // the buttons whenever they move or resize.
        optionNoun.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int[] location=new int[2];
            optionNoun.getLocationOnScreen(location);
            optionNounX = location[0];
            optionNounY = location[1];
            optionNounWidth = optionNoun.getWidth();
            optionNounHeigth = optionNoun.getHeight();
            Log.d("optionNoun",optionNounX+"--"+optionNounY+"--"+optionNounWidth+"--"+optionNounHeigth);
        });
        optionVerb.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int[] location=new int[2];
            optionVerb.getLocationOnScreen(location);
            optionVerbX = location[0];
            optionVerbY = location[1];
            optionVerbWidth = optionNoun.getWidth();
            optionVerbHeigth = optionNoun.getHeight();
        });
        optionAdj.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int[] location=new int[2];
            optionAdj.getLocationOnScreen(location);
            optionAdjX = location[0];
            optionAdjY = location[1];
            optionAdjWidth = optionNoun.getWidth();
            optionAdjHeigth = optionNoun.getHeight();
        });
        optionAdverb.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int[] location=new int[2];
            optionAdverb.getLocationOnScreen(location);
            optionAdverbX = location[0];
            optionAdverbY = location[1];
            optionAdverbWidth = optionNoun.getWidth();
            optionAdverbHeigth = optionNoun.getHeight();
        });
        optionOther.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int[] location=new int[2];
            optionOther.getLocationOnScreen(location);
            optionOtherX = location[0];
            optionOtherY = location[1];
            optionOtherWidth = optionNoun.getWidth();
            optionOtherHeigth = optionNoun.getHeight();
        });
        optionNoun.setOnClickListener(this);
        optionVerb.setOnClickListener(this);
        optionAdj.setOnClickListener(this);
        optionAdverb.setOnClickListener(this);
        optionOther.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Downloads the question, converts it into the stored form and calls initAdapter. The loading
     * dialog is dismissed on error, on an empty list and after every response.
     */
    private void getClozeTestUtil(){
        YcGetBuild.get().url("https://api.learning.example/api_product/question")
                .addParams("id",mId)
                .addParams("type",questionType)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String json, int id) {
                        Gson gson = new Gson();
                        RequestResult<ClozeTestGson>result =  gson.fromJson(json,new TypeToken<RequestResult<ClozeTestGson>>(){}.getType());
                        // ret "0" is success and "2000" forces a new login; any other code shows
                        // the server message and leaves the screen without a question.
                        if ("0".equals(result.ret)){
                            clozeTestUtils = result.data.list;
                            if (clozeTestUtils == null || clozeTestUtils.size()<=0){
                                Toast.makeText(getApplicationContext(),"没有题型",Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                return;
                            }
                            ClozeTestUtil util = clozeTestUtils.get(0);
                            List<String> answers = new ArrayList<>();
                            List<String> myAnswers = new ArrayList<>();
                            // The title is split on single spaces; any token containing "___" is
                            // treated as a blank.
                            String[] titleStrs = util.getTitle().split(" ");
                            List<String> titles = Arrays.asList(titleStrs);

                            List<List<String>> options  = new ArrayList<>();
                            // Each option string holds its choices one per line.
                            for (String option:util.getOption()){
                                options.add(Arrays.asList(option.split("\n")));
                            }
                            List<String> optionNum =new ArrayList<>();
                            String maxOption = "";
                            for (int i = 0; i < util.getAnswer().size(); i++) {
                                String answer = util.getAnswer().get(i);
                                int pos0 = 0;
                                // For type "4" blank i reads its answer from option group i; for
                                // other types every answer letter indexes the single shared group
                                // 0.
                                if (questionType.equals("4")){
                                    pos0 = i;
                                }
                                // a b c d e f g h i
                                String answerText;
                                // Spaces are removed and the letter selects a choice by position,
                                // e.g. "B " becomes "B" and picks index 1 of the group; a letter
                                // outside A to Z gives an empty correct answer.
                                switch (answer.replace(" ","")) {
                                    case "A":
                                        answerText = options.get(pos0).get(0).trim();
                                        break;
                                    case "B":
                                        answerText = options.get(pos0).get(1).trim();
                                        break;
                                    case "C":
                                        answerText = options.get(pos0).get(2).trim();
                                        break;
                                    case "D":
                                        answerText = options.get(pos0).get(3).trim();
                                        break;
                                    case "E":
                                        answerText = options.get(pos0).get(4).trim();
                                        break;
                                    case "F":
                                        answerText = options.get(pos0).get(5).trim();
                                        break;
                                    case "G":
                                        answerText = options.get(pos0).get(6).trim();
                                        break;
                                    case "H":
                                        answerText = options.get(pos0).get(7).trim();
                                        break;
                                    case "I":
                                        answerText = options.get(pos0).get(8).trim();
                                        break;
                                    case "J":
                                        answerText = options.get(pos0).get(9).trim();
                                        break;
                                    case "K":
                                        answerText = options.get(pos0).get(10).trim();
                                        break;
                                    case "L":
                                        answerText = options.get(pos0).get(11).trim();
                                        break;
                                    case "M":
                                        answerText = options.get(pos0).get(12).trim();
                                        break;
                                    case "N":
                                        answerText = options.get(pos0).get(13).trim();
                                        break;
                                    case "O":
                                        answerText = options.get(pos0).get(14).trim();
                                        break;
                                    case "P":
                                        answerText = options.get(pos0).get(15).trim();
                                        break;
                                    case "Q":
                                        answerText = options.get(pos0).get(16).trim();
                                        break;
                                    case "R":
                                        answerText = options.get(pos0).get(17).trim();
                                        break;
                                    case "S":
                                        answerText = options.get(pos0).get(18).trim();
                                        break;
                                    case "T":
                                        answerText = options.get(pos0).get(19).trim();
                                        break;
                                    case "U":
                                        answerText = options.get(pos0).get(20).trim();
                                        break;
                                    case "V":
                                        answerText = options.get(pos0).get(21).trim();
                                        break;
                                    case "W":
                                        answerText = options.get(pos0).get(22).trim();
                                        break;
                                    case "X":
                                        answerText = options.get(pos0).get(23).trim();
                                        break;
                                    case "Y":
                                        answerText = options.get(pos0).get(24).trim();
                                        break;
                                    case "Z":
                                        answerText = options.get(pos0).get(25).trim();
                                        break;
                                    default:
                                        answerText = "";
                                        break;
                                }
                                answers.add(answerText);
                                // The learner's answers start empty, one per correct answer, so
                                // both lists share the same indexes.
                                myAnswers.add("");
                            }
                            String sentenceText = "";
                            // Rebuilds the passage: a blank token becomes "[a]", keeping text
                            // before its first and after its last underscore, and the token just
                            // before a blank is moved out into optionNum. E.g. "I (1) ___ going."
                            // gives "I [a] going. " with "(1)" in optionNum, and "hello___," gives
                            // "hello[a], ".
                            for (int i = 0; i < titles.size(); ) {
                                String title = titles.get(i);
                                String title_next = "";
                                i++;
                                if (i<titles.size()){
                                    title_next = titles.get(i);
                                }
                                if (title.contains("___")){
                                    int lastIndexOf =  title.lastIndexOf("_");
                                    int indexOf =  title.indexOf("_");
                                    int leng = lastIndexOf+1;
                                    String newTitle;
                                    if (indexOf!=0) {
                                        newTitle = title.substring(0,indexOf);
                                        sentenceText+=newTitle;
                                    }
                                    if (leng == title.length()){
                                        sentenceText+="[a]"+" ";
                                    }else{
                                        newTitle = title.substring(leng,title.length());
                                        sentenceText+="[a]"+newTitle+" ";
                                    }
                                }else if (title_next.contains("___")){
                                    optionNum.add(title);
                                } else{
                                    sentenceText+=title+" ";
                                }
                            }
                            // Finds the widest choice as measured by a default Paint and keeps it
                            // trimmed as maxOption for initAdapter.
                            Paint paint = new Paint();
                            for (List<String> options2:options){
                                for (String option: options2){
                                    if (TextUtils.isEmpty(maxOption)){
                                        maxOption = option.trim();
                                    }else{
                                        float length1 = paint.measureText(maxOption);
                                        float length2 = paint.measureText(option);
                                        if (length2>length1){
                                            maxOption = option.trim();
                                        }
                                    }
                                }
                            }
                            util.setTitle(sentenceText);
                            util.setAnswer(answers);
                            util.setMyAnswers(myAnswers);
                            util.setOptions(options);
                            util.setTitles(titles);
                            util.setMaxOption(maxOption);
                            util.setOptionNum(optionNum);
                            // New questions start in category 4, whose list is a copy of option
                            // group 0; the other four categories start empty and fill only by
                            // dragging words into them.
                            util.setCheckType(4);
                            List<String> nouns = new ArrayList<>();
                            List<String> verbs = new ArrayList<>();
                            List<String> adjs = new ArrayList<>();
                            List<String> adverbs = new ArrayList<>();
                            List<String> others = new ArrayList(clozeTestUtils.get(0).getOptions().get(0));

                            util.setOptionAdjs(adjs);
                            util.setOptionNouns(nouns);
                            util.setOptionVerbs(verbs);
                            util.setOptionAdverbs(adverbs);
                            util.setOptionOthers(others);
                            initAdapter(maxOption,optionNum);
                        }else if (result.ret.equals("2000")){
                            repeatLogin();
                        }else{
                            Toast.makeText(getApplicationContext(),result.msg,Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                }).Build();
    }

    /**
     * Returns the character index of the position-th "[" in the stored title, which is where that
     * blank's marker starts. E.g. in "I [a] go [a]" position 1 gives 9. Returns 0 when the title
     * has fewer blanks.
     */
    private int getTextPosition(int position){
        char[] charArray = clozeTestUtils.get(0).getTitle().toCharArray();
        int index = 0;
        for (int i = 0; i < charArray.length; i++) {
            String str = String.valueOf(charArray[i]);
            if (str.equals("[")){
                if (index == position){
                    return i;
                }
                index++;
            }
        }
        return 0;
    }
    /**
     * Bottom y of the laid-out line holding that character, in the TextView's own coordinates; the
     * TextView must already have a layout or getLayout gives nothing to read.
     */
    private int getTextViewSelectionBottomY(TextView tv, int indexStart) {
        int line = tv.getLayout().getLineForOffset(indexStart);
        Rect bound = new Rect();
        tv.getLineBounds(line, bound);
        return bound.bottom;
    }

    /**
     * Builds the passage spans and the option area from clozeTestUtils.get(0), then either shows
     * the options at blank 0 or first shows the drag tip dialog.
     */
    private void initAdapter(String option,List<String> optionNum){

        // Each "[a]" is a blank that accepts its one answer.
        List<List<String>> answers = new ArrayList<>();
        // Each blank is given a one-item list of accepted answers in the same order as the blanks.
        for (String answer : clozeTestUtils.get(0).getAnswer()) {
            answers.add(Collections.singletonList(answer));
        }
        mSpc = new FillSpanController(getApplicationContext());
        // Markers are passed as "[A]". The learner's answer list is shared with the controller,
        // and the submitted flag decides whether the spans draw results.
        mSpc.makeData(questionTitleTv,clozeTestUtils.get(0).getTitle().replace("[a]","[A]"),answers,
                clozeTestUtils.get(0).getMyAnswers(),clozeTestUtils.get(0).isSubmit(),-1,this,null);

        if (questionType.equals("4")){
            viewPager.setAdapter(adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // One page per option group, so page i serves blank i.
                    return ClozeTestOptionFragment.getInstence(position,clozeTestUtils.get(0).getOptions().size(),clozeTestUtils.get(0));
                }

                @Override
                public int getCount() {
                    return clozeTestUtils.get(0).getOptions().size();
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    // Swiping to page i moves focus to blank i and scrolls the passage to it.
                    initSpanData(position);
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }else{
            optionOthers = clozeTestUtils.get(0).getOptionOthers();
            optionNouns = clozeTestUtils.get(0).getOptionNouns();
            optionAdjs = clozeTestUtils.get(0).getOptionAdjs();
            optionAdverbs = clozeTestUtils.get(0).getOptionAdverbs();
            optionVerbs = clozeTestUtils.get(0).getOptionVerbs();
            // The grid first shows the list for checkType, which starts at 4.
            options= initOptions(checkType);
            clozeTestdapter = new ClozeTestdapter();
            myGridView.setAdapter(clozeTestdapter);
            // Restores the saved category; when it already equals checkType nothing is repainted
            // or switched.
            initCheckOptionType(clozeTestUtils.get(0).getCheckType(),false);
            myGridView.setOnItemClickListener((parent,view,position,id)->{

                // Ignored after submit. A word may fill only one blank, so a blank already holding
                // it is cleared first. The word then goes into the focused blank oldPosition,
                // which must already be 0 or more, and focus moves to the next blank if there is
                // one.
                if (!clozeTestUtils.get(0).isSubmit()){
                    List<String> myAnswers = clozeTestUtils.get(0).getMyAnswers();
                    String word = (String) clozeTestdapter.getItem(position);
                    word = word.trim();
                    for (int i = 0; i < myAnswers.size(); i++) {
                        String answer = myAnswers.get(i);
                        if (word.equals(answer)){
                            myAnswers.set(i,"");
                            mSpc.setData("",i);
                            break;
                        }
                    }
                    myAnswers.set(oldPosition,word);
                    mSpc.setData(word,oldPosition);
                    if (oldPosition+1<myAnswers.size()){
                        initSpanData(oldPosition+1);
                    }
                    clozeTestdapter.notifyDataSetChanged();
                }
            });

            myGridView.setOnItemMoveListener(new XGridView.OnItemMoveListener() {
                @Override
                public void onMove(int x, int y) {
                    // Local result of the hit test; initMoveTypeBg copies it into the field that
                    // onUp reads. Bounds are strict, so a point exactly on a button's edge counts
                    // as outside.
                    int moveType = -1;
                    if (x>optionNounX&&
                            x<optionNounX+optionNounWidth&&
                            y>optionNounY&&
                            y<optionNounY+optionNounHeigth){
                        moveType = 0;
                    }else if(x>optionVerbX&&
                            x<optionVerbX+optionVerbWidth&&
                            y>optionVerbY&&
                            y<optionVerbY+optionVerbHeigth){
                        moveType = 1;
                    }else if(x>optionAdjX&&
                            x<optionAdjX+optionAdjWidth&&
                            y>optionAdjY&&
                            y<optionAdjY+optionAdjHeigth){
                        moveType = 2;
                    }else if(x>optionAdverbX&&
                            x<optionAdverbX+optionAdverbWidth&&
                            y>optionAdverbY&&
                            y<optionAdverbY+optionAdverbHeigth){
                        moveType = 3;
                    }else if(x>optionOtherX&&
                            x<optionOtherX+optionOtherWidth&&
                            y>optionOtherY&&
                            y<optionOtherY+optionOtherHeigth) {
                        moveType = 4;
                    }
                    initMoveTypeBg(moveType);
                }

                @Override
                public void onUp(int position) {
                    // Dropping on a category other than the shown one removes the word from the
                    // shown list and appends it to the target list; dropping on the shown category
                    // changes no list. In both cases the hover colour is cleared.
                    if (moveType!=-1){
                        if (moveType!=checkType){
                            String option = options.get(position);
                            options.remove(position);
                            List<String> optionStrings = initOptions(moveType);
                            optionStrings.add(option);
                            clozeTestdapter.notifyDataSetChanged();
                        }
                        initMoveTypeBg(-1);
                    }
                }
            });
        }
        dialog.dismiss();
        // The options appear at blank 0 at once when the stored flag is false or the type is "4";
        // otherwise the drag tip dialog appears first, and confirming it stores false and then
        // shows them.
        if (!SharedPreferencesUtil.getBoolean(getApplicationContext(),KEY+uId)||
            questionType.equals("4")){
            optionVisibility(0);
        }else{
            MessageDialog messageDialog = new MessageDialog(this,"长按拖拽可以对选项进行分类",0);
            messageDialog.setTouchOutside(false);
            messageDialog.setCancelVisibility(View.GONE);
            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    SharedPreferencesUtil.setBoolean(getApplicationContext(),KEY+uId,false);
                    optionVisibility(0);
                }

                @Override
                public void onCancelClick(int flag) {
                }
            });
            messageDialog.show();
        }
    }
    /**
     * Moves the hover highlight from moveType to type and records type. When the new hover is not
     * the shown category, the shown category is repainted as selected, since clearing the old
     * hover may have reset it. E.g. with checkType 4, hovering 4 and then 0 resets button 4, then
     * paints it selected again.
     */
    private void initMoveTypeBg(int type){
        if (type!=moveType){
            switch (type){
                case 0://名词
                    optionNoun.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.S21B0FF));
                    break;
                case 1://动词
                    optionVerb.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.S21B0FF));
                    break;
                case 2://形容词
                    optionAdj.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.S21B0FF));
                    break;
                case 3://副词
                    optionAdverb.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.S21B0FF));
                    break;
                case 4://其他
                    optionOther.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.S21B0FF));
                    break;
            }
            switch (moveType){
                case 0://名词
                    optionNoun.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.list_item_line));
                    break;
                case 1://动词
                    optionVerb.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.list_item_line));
                    break;
                case 2://形容词
                    optionAdj.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.list_item_line));
                    break;
                case 3://副词
                    optionAdverb.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.list_item_line));
                    break;
                case 4://其他
                    optionOther.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.list_item_line));
                    break;
            }
            moveType = type;
            if (moveType!=checkType){
                initCheckOptionType(checkType,true);
            }
        }
    }
    /**
     * With isChange true only the shown category's button is repainted as selected. With isChange
     * false and a new type, the new button is selected, the old one reset, the type is stored in
     * the question, and the grid switches to that category's list.
     */
    private void initCheckOptionType(int type,boolean isChange){
        if (type!=checkType||isChange){
            switch (type){
                case 0://名词
                    optionNoun.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.title_bar_bg_color));
                    break;
                case 1://动词
                    optionVerb.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.title_bar_bg_color));
                    break;
                case 2://形容词
                    optionAdj.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.title_bar_bg_color));
                    break;
                case 3://副词
                    optionAdverb.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.title_bar_bg_color));
                    break;
                case 4://其他
                    optionOther.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.title_bar_bg_color));
                    break;
            }
            if (!isChange){
                switch (checkType){
                    case 0://名词
                        optionNoun.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.list_item_line));
                        break;
                    case 1://动词
                        optionVerb.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.list_item_line));
                        break;
                    case 2://形容词
                        optionAdj.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.list_item_line));
                        break;
                    case 3://副词
                        optionAdverb.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.list_item_line));
                        break;
                    case 4://其他
                        optionOther.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.list_item_line));
                        break;
                }
                checkType = type;
                clozeTestUtils.get(0).setCheckType(checkType);
                options= initOptions(checkType);
                clozeTestdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Returns the category list for 0 to 4, or null for any other value, which the grid adapter
     * shows as an empty grid.
     */
    private List<String> initOptions(int checkType){
        switch (checkType){
            case 0:
                return optionNouns;
            case 1:
                return optionVerbs;
            case 2:
                return optionAdjs;
            case 3:
                return optionAdverbs;
            case 4:
                return optionOthers;
        }
        return null;
    }
    private void initLoadingDialog(){
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }
    /**
     * Focuses a blank in the spans. Unless a tap caused the move, the passage scrolls: going back
     * puts the blank's line bottom 200 pixels below the top of the view, going forward puts it at
     * the bottom of the view.
     */
    private void initSpanData(int position){
        mSpc.setData(position);
        if (!isSpanClick){
            int textPosition = getTextPosition(position);
            int height = scrollView.getHeight();
            int scrollToY = 0;
            if (oldPosition>position){
                scrollToY = getTextViewSelectionBottomY(questionTitleTv,textPosition)-200;
            }else{
                scrollToY = getTextViewSelectionBottomY(questionTitleTv,textPosition)-height;
            }
            scrollView.scrollTo(0,scrollToY);
        }
        oldPosition = position;
        isSpanClick = false;
    }

    /**
     * Needs menuNodes from the intent. On success it starts a fresh instance for the found entry
     * with the same menu, updated position and addType, then finishes this one; at either end it
     * only shows a toast.
     */
    private void toNextClozeTest(boolean flag){
        MenuNode menuNode;
        if (menuNodes==null){
            return;
        }
        if (flag){
            menuNode = getMenuNode(position+1,flag);
        }else{
            menuNode = getMenuNode(position-1,flag);
        }
        if (menuNode==null){
            Toast.makeText(getApplicationContext(),"划不动了",Toast.LENGTH_SHORT).show();
        }else{
            MusicBean musicBean = menuNode.music;
            Intent intent = new Intent(getApplicationContext(),ClozeTestActivity.class);
            intent.putExtra("mId",musicBean.getId());
            intent.putExtra("musicTitle",musicBean.getTitle());
            intent.putExtra("questionType",musicBean.getQuestion_type());
            intent.putExtra("position",position);
            intent.putExtra("menus", GsonUtils.objectToString(menuNodes));
            intent.putExtra("addType",addType);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Walks from index in one direction, skipping menu entries, until it finds an exercise or
     * leaves the list. E.g. from position 3 forward with entries 4 and 5 being menus, it returns
     * entry 6 and sets position to 6. Returns null past either end.
     */
    private MenuNode getMenuNode(int index,boolean flag){
        if (index!=menuNodes.size()&&index>=0){
            MenuNode menuNode = menuNodes.get(index);
            if (!menuNode.isMenu){//是不是题型模块
                position = index;
                return menuNode;
            }
            if (flag){
                return getMenuNode(index+1,flag);
            }else{
                return getMenuNode(index-1,flag);
            }
        }
        return null;
    }

    private void registerMyReceiver() {
        // Listens only for choices from the option pages; the registration lasts until onDestroy.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ClozeTestOptionFragment.CHOICE_ANSWER);
        registerReceiver(myReceiver, mFilter);
    }

    private void sendSubmitBroadcast(){
        Intent intent = new Intent();
        intent.setAction(ANSWER_SUBMIT);
        sendBroadcast(intent);
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    //选择输入
    @Override
    public void onClick(TextView tv, int position, FillReplaceSpan span) {
        // Tapping a blank opens the options for that blank.
        optionVisibility(position);
    }
    /**
     * Does nothing when the blank already has focus. Otherwise it marks the move as a tap so no
     * scroll follows, shows the option area (the grid, or the page for that blank), and focuses
     * the blank.
     */
    private void optionVisibility(int position){
        if (position!=oldPosition){
            isSpanClick = true;
            if (optionBg.getVisibility() == View.GONE){
                optionBg.setVisibility(View.VISIBLE);
            }
            if (!questionType.equals("4")){
                if (manyOptionBg.getVisibility() == View.GONE){
                    manyOptionBg.setVisibility(View.VISIBLE);
                }
            }else{
                if (viewPager.getVisibility() == View.GONE){
                    viewPager.setVisibility(View.VISIBLE);
                }
                viewPager.setCurrentItem(position);
            }
            initSpanData(position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v==bakc){
            finish();
        }else if(v == submit){
            // Nothing can be submitted before the question and its spans exist.
            if (clozeTestUtils == null || clozeTestUtils.isEmpty() || mSpc == null){
                return;
            }
            // Once submitted, the same button acts as redo and clears every answer.
            if (clozeTestUtils.get(0).isSubmit()){
                redoQuestion(0);
            }else{
                // Scores and stores each blank before the submitted flag is set; checkSubmit then
                // opens the result dialog because the flag is now true.
                initScoreEntity(clozeTestUtils.get(0).getMyAnswers(),clozeTestUtils.get(0).getAnswer());
                clozeTestUtils.get(0).setSubmit(true);
                mSpc.setSubmit(true);
                submit.setText("重做");
                if (questionType.equals("4")){
                    sendSubmitBroadcast();
                }else{
                    clozeTestdapter.notifyDataSetChanged();
                }
                checkSubmit();
            }
        }else if(v == optionNoun){
            initCheckOptionType(0,false);
        }else if (v == optionVerb){
            initCheckOptionType(1,false);
        }else if (v == optionAdj){
            initCheckOptionType(2,false);
        }else if (v == optionAdverb){
            initCheckOptionType(3,false);
        }else if (v == optionOther){
            initCheckOptionType(4,false);
        }else if (v == scoreMart){
            initGradeDialog();
        }
    }
    /**
     * Sets the question back to unsubmitted and clears answers, all of them for type 0 and only
     * wrong ones for type 1. It then focuses the first cleared blank, refreshes the option views
     * and deletes the stored local scores. If no blank was cleared, -1 is passed on as the blank
     * to focus.
     */
    private void redoQuestion(int type){//type为0删除 为1修改 //重做或修复错误答案
        clozeTestUtils.get(0).setSubmit(false);
        int initPosition = -1;
        for (int i = 0; i < clozeTestUtils.get(0).getMyAnswers().size(); i++) {
            if (type==0){
                if (initPosition==-1){
                    initPosition= i;
                }
                clozeTestUtils.get(0).getMyAnswers().set(i,"");
            }else{
                String answer = clozeTestUtils.get(0).getMyAnswers().get(i);
                String rightAnswer = clozeTestUtils.get(0).getAnswer().get(i);
                answer = answer.trim();
                rightAnswer = rightAnswer.trim();
                if (!rightAnswer.equals(answer)){//对应位置答案错误
                    if (initPosition==-1){
                        initPosition= i;
                    }
                    clozeTestUtils.get(0).getMyAnswers().set(i,"");
                }
            }
        }
        mSpc.setSubmit(false);
        mSpc.setData(clozeTestUtils.get(0).getMyAnswers());
        optionVisibility(initPosition);
        submit.setText("提交");
        if (questionType.equals("4")){
            sendSubmitBroadcast();
        }else{
            clozeTestdapter.notifyDataSetChanged();
        }
        ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(pId,mId,sType,qIds[0],uId,addType);
    }
    /**
     * After submit, grades the answers and picks the result dialog type; before submit, moves
     * focus to the first empty blank, or does nothing when every blank is filled.
     */
    private void checkSubmit(){
        boolean isSubmit = clozeTestUtils.get(0).isSubmit();
        List<String > myAnswers = clozeTestUtils.get(0).getMyAnswers();
        List<String > answers = clozeTestUtils.get(0).getAnswer();
        if (isSubmit){
            int num = 0 ;
            for (int i = 0; i < answers.size(); i++) {
                String answer = myAnswers.get(i);
                String rightAnswer = answers.get(i);
                answer = answer.trim();
                rightAnswer = rightAnswer.trim();
                if (rightAnswer.equals(answer)){//对应位置答案正确
                    num++;
                }
            }
            // Types: 2 all correct, 1 at least 80 percent, 0 below that, 3 once the allowed
            // low-score tries run out. E.g. 10 blanks with 8 right gives 80 and type 1; 7 right
            // gives 70. With finishErrorNum at 3 the first two low scores give type 0 and the
            // third gives type 3.
            if(num==answers.size()){
                initFinishDialog(2);
            }else{
                if (num*100/answers.size()>=80){
                    initFinishDialog(1);
                }else{
                    int type = 0;
                    if (finishErrorNum==1){
                        type = 3;
                    }else{
                        finishErrorNum--;
                    }
                    initFinishDialog(type);
                }
            }
        }else{
            int i;
            for (i = 0; i < myAnswers.size(); i++) {
                String answer =  myAnswers.get(i);
                if (TextUtils.isEmpty(answer)){
                    break;
                }
            }
            if (i == myAnswers.size()){
                i = -1;
            }
            if (i!=-1){
                optionVisibility(i);
            }
        }
    }

    /**
     * Creates the dialog once, with a button handler that reads the dialog's stored type rather
     * than this call's argument, then sets the texts and colours for the given type.
     */
    private void initFinishDialog(int type){
        if (questionFinishDialog == null){
            questionFinishDialog = new QuestionFinishDialog(this, index ->{
                switch (index){
                    case 0:
                        questionFinishDialog.dismiss();
                        // With addType 3, types 1 to 3 end the lesson: types 1 and 2 report the
                        // lesson as passed and send the mId, type 3 submits the score, and then
                        // the next-class action is broadcast and the screen closes. Type 0 always
                        // leads back to fixing wrong answers.
                        if (addType ==3 ){
                            if (questionFinishDialog.getType() == 0){
                                redoQuestion(1);//修改
                            }else{
                                Intent intent = new Intent();
                                if (questionFinishDialog.getType() !=3){
                                    OkhttpUtil.submitClassQualified(mId);//通过
                                    intent.putExtra("mId",mId);
                                }else{
                                    submitScore();
                                    // Cleared so the submitScore call in onDestroy finds no
                                    // question and does not submit a second time.
                                    clozeTestUtils = null;
                                }
                                intent.setAction("com.alvonor.yctlw.fragments.HomeFragment.NEXT_CLASS");
                                sendBroadcast(intent);//返回目录
                                finish();
                            }
                        }else{
                            if (questionFinishDialog.getType() == 0){
                            redoQuestion(1);//修改
                            }else{
                            finish();//返回目录
                            }
                        }
                        break;
                    case 1:
                        questionFinishDialog.dismiss();
                        break;
                    case 2:
                        // Submits the grade without showing it and opens the score screen; a
                        // dialog type of -1 opens it with fixed arguments instead of the dialog's
                        // lesson type and addType.
                        if (clozeTestUtils!=null){
                            GradeDialog gradeDialog = initGradeDialog();
                            gradeDialog.dismiss();
                            gradeDialog.submitScore(true);
                            if (questionFinishDialog.getType() == -1){
                                StartIntentConfig.startToSingleScoreActivity(this,mId,"",3,99);
                            }else{
                                StartIntentConfig.startToSingleScoreActivity(this,mId,questionFinishDialog.getLType(),2,addType);
                            }
                        }
                        break;
                    case 3://修改错题
                        // Type 2 means every answer is correct, so there is nothing to fix and
                        // only a toast appears.
                        if (questionFinishDialog.getType() != 2){
                            questionFinishDialog.dismiss();
                            redoQuestion(1);//修改
                        }else{
                            L.t(getApplicationContext(),"没有错题可以修改");
                        }
                        break;
                }
            });
        }
        questionFinishDialog.show();

        // Default texts suit type 1; the background colour type is 0 only when all answers are
        // right.
        String message = "下一课";
        String messageTitle = "已完成题目,但还有错题。";
        int bgColorType = 2;
        if (type==0){
            messageTitle = "已完成题目,但错题较多,需要修改。";
            message = "确定";
        }else if (type==1){
            // Outside addType 3 the main button closes this screen instead of moving to the next
            // lesson.
            if (addType !=3){
                message = "返回目录";
            }
        } else if (type==2){
            messageTitle = "已答对全部题目";
            if (addType !=3){
                message = "返回目录";
            }
            bgColorType = 0;
        }else {
            messageTitle = "课文答题次数已用完";
            if (addType !=3){
                message = "返回目录";
            }
        }
        questionFinishDialog.showCancelBt2(true);
        questionFinishDialog.setMessageCancelBt2(message);
        questionFinishDialog.setErrorTvBg(bgColorType);
        // The key joins pId, the question id and lId, e.g. "03" + "04" + "1" gives "03041" for
        // type "4".
        questionFinishDialog.setDate(pId+qIds[0]+lId,type,false);
        questionFinishDialog.setMessage(message,messageTitle);
    }

    /**
     * One section whose question count is the number of blanks; callers that only want the
     * submission dismiss the dialog right after it shows.
     */
    private GradeDialog initGradeDialog(){
        String[] questionTitles = new String[1];
        String[] questionIds = new String[1];
        int[] questionNums = new int[1];
        questionTitles[0] = "完型填空";
        questionIds[0] = "1";
        questionNums[0] = clozeTestUtils.get(0).getAnswer().size();
        GradeDialog gradeDialog = new GradeDialog(this,questionTitles,mId,pId,qIds,questionIds,questionNums,0,uId,addType);
        gradeDialog.show();
        return gradeDialog;
    }

    /**
     * Scores each blank 1.0 or 0.0 by comparing both answers after Utils.getTureAnswerString,
     * upserts the local record, and sends all results in one request as "id-score" pairs joined by
     * commas, e.g. "X-1.0,Y-0.0".
     */
    private void initScoreEntity(List<String> myAnswers,List<String> rightAnswers){
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < myAnswers.size(); i++) {
            // The blank id joins mId, pId, the question id and lId with the three-digit form of
            // the index; the local record key adds "0" to it.
            String currentId = mId+pId+qIds[0]+lId+Utils.getThreeDigits(i);
            String qustionId = currentId+"0";
            ScoreEntity scoreEntity =  ScoreDaoHelper.getInstance(getApplicationContext()).load(qustionId,uId,addType);
            if (scoreEntity==null){
                scoreEntity = ScoreDaoHelper.getInstance(getApplicationContext()).getScoreEntity(qustionId,mId,pId,qIds[0],lId,Utils.getThreeDigits(i),0,i,0.0,addType,uId);
            }
            if (Utils.getTureAnswerString(myAnswers.get(i),true).equals(Utils.getTureAnswerString(rightAnswers.get(i),true))){
                scoreEntity.setScore(1.0);
            }else{
                scoreEntity.setScore(0.0);
            }
            ScoreDaoHelper.getInstance(getApplicationContext()).insertOrReplace(scoreEntity);
            id.append(currentId);
            id.append("-");
            id.append(scoreEntity.getScore());
            if (i!=myAnswers.size()-1){
                id.append(",");
            }
        }
        OkhttpUtil.submitOneQuestion(id.toString(),addType);
    }

    /**
     * Grid adapter over options, the list of the shown category; a null list shows no items.
     */
    private class ClozeTestdapter extends BaseAdapter{

        @Override
        public int getCount() {
            if (options!=null){
                return options.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (options!=null) {
                return options.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // Reads the shared question state on every bind, so notifyDataSetChanged is enough to
            // reflect new answers or a submit.
            ClozeTestUtil util =clozeTestUtils.get(0);
            if (convertView == null){
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.word_model_list_item,parent,false);
                holderView = new HolderView();
                holderView.type = (TextView) convertView.findViewById(R.id.word_model_list_item_name);
                convertView.setTag(holderView);
            }else{
                holderView = (HolderView) convertView.getTag();
            }
            List<String>myAnswers = util.getMyAnswers();

            String textName= options.get(position);
            textName = textName.trim();
            // After submit a chosen word is coloured right only if its first index in the
            // learner's answers equals its first index in the correct answers, otherwise red;
            // unchosen words stay neutral. Before submit every chosen word is highlighted.
            if (util.isSubmit()){
                List<String>answers = util.getAnswer();
                if (myAnswers.contains(textName)){ //选择了这个单词
                    if (myAnswers.indexOf(textName)==answers.indexOf(textName)){
                        holderView.type.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.title_bar_bg_color));
                    }else{
                        holderView.type.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.red));
                    }
                }else{
                    holderView.type.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                }
            }else{
                if (myAnswers.contains(textName)){ //选择了这个单词
                    holderView.type.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.title_bar_bg_color));
                }else{
                    holderView.type.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                }
            }
            // Each word is labelled with a letter by its position in the grid, not by its original
            // choice order.
            holderView.type.setText(Utils.get26Letter()[position]+". "+textName);
            return convertView;
        }
        class HolderView{
            TextView type;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver, submits the grade when a question is loaded, and saves the
        // current progress for this exercise, user and addType.
        unregisterMyReceiver();
        submitScore();
        Utils.setClozeUtils(getApplicationContext(),clozeTestUtils,mId,uId,addType);
        super.onDestroy();
    }

    private void submitScore(){
        if (clozeTestUtils!=null&&clozeTestUtils.size()>0){
            GradeDialog gradeDialog = initGradeDialog();
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves progress whenever the system asks for state, so it survives the activity being
        // destroyed in the background.
        if (clozeTestUtils!=null&&clozeTestUtils.size()>0){
            Utils.setClozeUtils(getApplicationContext(),clozeTestUtils,mId,uId,addType);
        }
    }
}
