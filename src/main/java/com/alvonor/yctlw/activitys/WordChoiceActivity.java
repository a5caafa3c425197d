/*
 * Lets the user pick which words of a course to study and, for addType 1, which question types to
 * use, then saves those choices and opens the next study screen. onCreate reads the launch extras,
 * restores any cached word selection and question-type list, and starts the word download; when
 * the words arrive, initWordData reconciles the cached selection with them, picks defaults on a
 * first visit and builds the difficulty chips and the word grid. The chips, the word tags and the
 * question list all edit the shared selectCourseWordUtils and questionModels lists. A start
 * control runs optional tip dialogs, then startStudyActivity saves both lists to shared
 * preferences and routes by classType, jumpType, screenType and musicModelName; finish() returns a
 * result whenever classType is set.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionModelAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.dao.db.UserRangeDBHelper;
import com.alvonor.yctlw.entity.QuestionModel;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 单词选择界面
 */

public class WordChoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Counts of loaded words per difficulty level: keynoteNum for 3, diffNum for 2, mediumNum for
     * 1 and easyNum for 0. initWordData fills them, and they feed the chip labels, the
     * recommendation text and the default selection.
     */
    private int keynoteNum;
    private int diffNum;
    private int mediumNum;
    private int easyNum;
    private RelativeLayout typeBg1,typeBg2,typeBg3,typeBg4,wordTypeBg;
    private TextView type1,type2,type3,type4,wordChoiceTv,choiceNum,questionChoiceTv;
    private ImageView selectType1,selectType2,selectType3,selectType4;
    private ImageButton back;
    private TagFlowLayout tagFlowLayout;
    private List<CourseWordUtil> courseWordUtils;
    /**
     * Whether each difficulty chip (levels 0 to 3 in order) is drawn as selected; set from the
     * selection in initWordData and flipped by the chip clicks in onClick.
     */
    private boolean isSelecttype1=false,isSelecttype2=false,isSelecttype3=false,isSelecttype4=false;
    private TagAdapter tagAdapter;
    private String courseid,path,title,parentTitle;
    private int type;
    private int screenType;
    /**
     * The current word selection, shared by the grid, the chips and the dialogs. Words are matched
     * by text plus difficulty rather than by object identity. It is restored from the generic
     * cache key in onCreate and saved back in startStudyActivity.
     */
    private List<CourseWordUtil> selectCourseWordUtils;
    private ScrollView wordChoiceTagBg;
    private LoadingDialog dialog;
    /**
     * 0 shows the word pane and 1 shows the question-type pane; it only matters when addType is 1
     * (see initChoiceBg).
     */
    private int titleType;
    private String nId;
    private ExpandableListView expandableListView;
    private QuestionModelAdapter modelAdapter;
    private List<QuestionModel> questionModels;
    private int addType;
    private UserEntity userEntity;
    /**
     * Stays 0 until the user taps a question-type group; any other value stops checkMindModel from
     * suggesting a preset.
     */
    private int selectQuestionType;
    private MessageDialog testDialog,mindDialog;
    private static final String ACTIVITY_TIP_TYPE = "WORDCHOICEACTIVITY_ACTIVITY_TIP_TYPE";
    private static final String WORD_TEST_TIP = "WORD_CHOICE_ACTIVITY_WORD_TEST_TIP";
    /**
     * -1 when no class extra was passed; any other value makes finish() return a result, and 0
     * makes startStudyActivity close right after saving.
     */
    private int classType;
    /**
     * Comma-separated parallel lists of parent ids, question ids and titles. They come from the
     * intent only when jumpType is 1, and are later either trimmed by onlyQuestion or rebuilt from
     * questionModels in startStudyActivity.
     */
    private String pIds;
    private String qIds;
    private String mTitles;
    /**
     * True when no cached selection existed for this course, which makes initWordData pick default
     * words.
     */
    private boolean isOneSelect;
    private ConstraintLayout start1,start2;
    private TextView start1Recommend,start2Recommend;
    private MessageDialog tipDialog;
    /**
     * Preference key for the keynote-only tip; onCreate appends "_" plus uId so the setting is
     * kept per user id.
     */
    private String NO_QUESTION_TIP_KEY = "WORD_CHOICE_NO_QUESTION_KEY";
    private boolean showNoQuestionDialog;
    /**
     * 0 routes to the recite or horizontal-screen screen depending on screenType; 1 reads the
     * extra URL and id extras and routes by musicModelName.
     */
    private int jumpType;
    private MessageDialog enMessageDialog,tipMessageDialog;
    private String newWordUrl,cnUrl,enUrl,notesUrl,tempUrl,musicPath,questionType;
    private String musicModelName;
    /**
     * When true, words whose getIsmp3 is 0 are dropped from the download before anything else sees
     * them.
     */
    private boolean removeMp3;
    private String uId;
    /**
     * Taken from musicBean when that extra parses, otherwise from the is_imp extra; forwarded to
     * the question-list builder and to the question-groups screen.
     */
    private int is_imp;
    private MusicBean musicBean;
    private Button startBt;

    private static final String TIP_TYPE = "WORDCHOICEACTIVITY_START_WORD_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_choice);
        // Read before initView, which uses the user's total score to choose between the single
        // start button and the two start cards.
        userEntity = Utils.getApplicationUserEntity();
        initView();
        courseid = getIntent().getStringExtra("courseid");
        path = getIntent().getStringExtra("path");
        type = getIntent().getIntExtra("type",0);
        screenType = getIntent().getIntExtra("screenType",0);
        title = getIntent().getStringExtra("title");
        parentTitle = getIntent().getStringExtra("parentTitle");
        jumpType = getIntent().getIntExtra("jumpType", 0);
        nId = getIntent().getStringExtra("nId");
        addType = getIntent().getIntExtra("addType",1);
        classType = getIntent().getIntExtra("classType",-1);
        if(jumpType == 1){
            musicPath = getIntent().getStringExtra("musicPath");
            newWordUrl = getIntent().getStringExtra("newWordUrl");
            cnUrl = getIntent().getStringExtra("cnUrl");
            enUrl = getIntent().getStringExtra("enUrl");
            notesUrl = getIntent().getStringExtra("notesUrl");
            tempUrl = getIntent().getStringExtra("tempUrl");
            pIds = getIntent().getStringExtra("pIds");
            qIds = getIntent().getStringExtra("qIds");
            mTitles = getIntent().getStringExtra("titles");
            questionType = getIntent().getStringExtra("questionType");
            uId = getIntent().getStringExtra("uId");
            // removeMp3 is only set in this branch, so with jumpType 0 the downloaded list keeps
            // every word.
            removeMp3 = "0".equals(nId) || "18".equals(nId);
        }

        NO_QUESTION_TIP_KEY += ("_"+uId);

        musicModelName = getIntent().getStringExtra("musicModelName");
        musicBean = GsonUtils.stringToBean(getIntent().getStringExtra("musicBean"),MusicBean.class);
        is_imp = musicBean == null ? getIntent().getIntExtra("is_imp", 0) : musicBean.is_imp;

        //获得缓存的已选单词 没有则初始化一个空的集合
        selectCourseWordUtils = SharedPreferencesUtil.getCourseWordUtils(getApplicationContext(),uId,courseid,-1,-1,-1);
        // A null result means nothing was cached for this course under the generic (-1,-1,-1) key;
        // isOneSelect then tells initWordData to build a default selection.
        if(selectCourseWordUtils == null){
            isOneSelect = true;
            selectCourseWordUtils = new ArrayList<>();
        }
        // Read once per screen; the tip dialog's check box writes the inverted value back, which
        // takes effect the next time this screen opens.
        showNoQuestionDialog = SharedPreferencesUtil.getBoolean(getApplicationContext(),NO_QUESTION_TIP_KEY);

        // The result arrives through a listener. Until initWordData runs, courseWordUtils stays
        // null, which is why the chip and start handlers check it first.
        getWords();//获取可选单词

        // titleType is still 0 here, so with addType 1 the word pane is shown first.
        initChoiceBg();
        //初始化选项列表
        if(addType != 5){//获取缓存的选项列表
            // This key uses "-1" as the course id, the same key startStudyActivity writes, so the
            // last saved question types carry over between courses of the same kind.
            String questionString = SharedPreferencesUtil.getString(getApplicationContext(),
                    QuestionGroupsDataHelper.getQuestionKey(uId,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType,addType,nId,"-1",questionType));
            //满足以下条件且缓存的选项中没有听写选项时，丢弃缓存，重新生成选项
            if(!TextUtils.isEmpty(questionString) && ("859".equals(QuestionGroupsDataHelper.bookId) || "561".equals(QuestionGroupsDataHelper.bookId))
                    && !questionString.contains("听写") && QuestionGroupsDataHelper.childType == 2 && addType == 3 &&
                    ("0".equals(nId) || "18".equals(nId))){
                questionString = null;
            }
            //解析缓存的选项
            questionModels = GsonUtils.stringToListBean(questionString,QuestionModel.class);
            // A cached list whose first entry has an empty model name is treated as unusable and
            // discarded, so the builder below regenerates it.
            if(questionModels != null && questionModels.size() > 0){
                if(TextUtils.isEmpty(questionModels.get(0).getModelName())){
                    questionModels = null;
                }
            }
        }
        //初始化选项列表 如未取到则初始化一个
        if(questionModels == null){
            // With addType 5 the cache is never read, so the list is always rebuilt from the
            // question type, type pair, addType, nId, user id and is_imp.
            questionModels = QuestionGroupsDataHelper.getQuestionModels(getApplicationContext(),questionType,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType,addType,nId,uId,is_imp);
        }
        modelAdapter = new QuestionModelAdapter(getApplicationContext(),questionModels);
        expandableListView.setAdapter(modelAdapter);
        // Every group starts expanded whatever its show flag; after that the group click handler
        // keeps expansion in step with the flag it toggles.
        for (int i = 0; i < modelAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    private void initView() {
        back = findViewById(R.id.word_choice_back);
        typeBg2 = findViewById(R.id.word_type_2_bg);
        typeBg1 = findViewById(R.id.word_type_1_bg);
        typeBg3 = findViewById(R.id.word_type_3_bg);
        typeBg4 = findViewById(R.id.word_type_4_bg);
        type1 = findViewById(R.id.word_type_1);
        type2 = findViewById(R.id.word_type_2);
        type3 = findViewById(R.id.word_type_3);
        type4 = findViewById(R.id.word_type_4);
        selectType1 = findViewById(R.id.word_type_select_1);
        selectType2 = findViewById(R.id.word_type_select_2);
        selectType3 = findViewById(R.id.word_type_select_3);
        selectType4 = findViewById(R.id.word_type_select_4);
        choiceNum = findViewById(R.id.word_choice_num);
        tagFlowLayout = findViewById(R.id.word_choice_tag);
        startBt = findViewById(R.id.start_study_bt);
        start1 = findViewById(R.id.word_choice_start1_bg);
        start2 = findViewById(R.id.word_choice_start2_bg);
        start1Recommend = findViewById(R.id.word_choice_start1_recommend);
        start2Recommend = findViewById(R.id.word_choice_start2_recommend);

        // Only a numeric negative total score shows the single start button and hides both start
        // cards; no user, an empty score or a score of zero or more shows the cards. A non-numeric
        // score would make parseDouble throw.
        if(userEntity != null && !TextUtils.isEmpty(userEntity.scores_all) && Double.parseDouble(userEntity.scores_all) < 0 ){
            startBt.setVisibility(View.VISIBLE);
            start1.setVisibility(View.GONE);
            start2.setVisibility(View.GONE);
        }else {
            startBt.setVisibility(View.GONE);
            start1.setVisibility(View.VISIBLE);
            start2.setVisibility(View.VISIBLE);
        }

        TextView start1Text = findViewById(R.id.word_choice_start1);
        SpannableString spannableString = new SpannableString(start1Text.getText());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        // Everything from the fifth character on is drawn red at 30 px. The layout text must be at
        // least four characters long or setSpan throws. The same span objects are reused for the
        // second card below.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(30);
        spannableString.setSpan(sizeSpan,4,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan,4,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start1Text.setText(spannableString);

        TextView start2Text = findViewById(R.id.word_choice_start2);
        SpannableString spannableString2 = new SpannableString(start2Text.getText());
        spannableString2.setSpan(sizeSpan,4,spannableString2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(colorSpan,4,spannableString2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start2Text.setText(spannableString2);

        wordChoiceTagBg = findViewById(R.id.word_choice_tag_bg);
        wordTypeBg = findViewById(R.id.word_type_bg);
        questionChoiceTv = findViewById(R.id.questions_choice_tv);
        SpannableString word = new SpannableString(questionChoiceTv.getText());
        AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(38);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.RED);
        // Same styling for the question tab, starting at the fourth character and 38 px.
        word.setSpan(sizeSpan1,3,questionChoiceTv.getText().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(colorSpan1,3,questionChoiceTv.getText().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionChoiceTv.setText(word);
        expandableListView = findViewById(R.id.question_choice_expandable_view);
        wordChoiceTv = findViewById(R.id.word_choice_tv);

        typeBg1.setOnClickListener(this);
        typeBg2.setOnClickListener(this);
        typeBg3.setOnClickListener(this);
        typeBg4.setOnClickListener(this);
        start1.setOnClickListener(this);
        start2.setOnClickListener(this);
        back.setOnClickListener(this);
        wordChoiceTv.setOnClickListener(this);
        questionChoiceTv.setOnClickListener(this);
        startBt.setOnClickListener(this);

        // Toggles one question type on or off and returns true to consume the click, so the list
        // never runs its own expand or collapse; expansion follows the show flag set here.
        expandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            // Visible types are counted before the toggle so that hiding the last visible one can
            // be refused.
            int count = 0;
            for (QuestionModel model:questionModels) {
                if(model.isShow()){
                    count++;
                }
            }
            // Marks that the user edited the question types, which turns off the preset suggestion
            // in checkMindModel.
            selectQuestionType = 1;
            if(questionModels.get(groupPosition).isShow()){
                if(count == 1){
                    L.t(getApplicationContext(),"最少保留一个题型");
                    return true;
                }
                questionModels.get(groupPosition).setShow(false);
                expandableListView.collapseGroup(groupPosition);
            }else {
                questionModels.get(groupPosition).setShow(true);
                expandableListView.expandGroup(groupPosition);
            }

            // Ids are joined parent first, so parent "02" and question "01" give "0201". After the
            // toggle, if exactly one of the 0201/0202 pair is visible, a hint to use both is
            // shown; the dialog is built once and reused.
            String pAndQ = questionModels.get(groupPosition).getpId()+questionModels.get(groupPosition).getqId();
            if(pAndQ.equals("0201") || pAndQ.equals("0202")){
                int count1 = 0;
                for (QuestionModel model:questionModels) {
                    if(model.isShow() && model.getpId().equals("02") && (model.getqId().equals("01") || model.getqId().equals("02"))){
                        count1++;
                    }
                }
                if(count1 == 1){
                    if(enMessageDialog == null){
                        enMessageDialog = new MessageDialog(this,"建议辨音和辨义同时使用,学习效果更好哦","提示","","确定");
                        enMessageDialog.setTouchOutside(false);
                        enMessageDialog.setCancelVisibility(View.GONE);
                        enMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {

                            }

                            @Override
                            public void onCancelClick(int type) {

                            }
                        });
                    }
                    enMessageDialog.show();
                }
            }
            modelAdapter.notifyDataSetChanged();
            return true;
        });
    }

    /**
     * Only addType 1 offers the two tabs: titleType 0 shows the difficulty chips and word grid, 1
     * shows the question list, and the active tab gets the highlighted background. For other
     * addTypes the question list and its tab are hidden and only the word views remain.
     */
    private void initChoiceBg() {
        if(addType == 1){
            questionChoiceTv.setVisibility(View.VISIBLE);
            if(titleType == 0){
                wordTypeBg.setVisibility(View.VISIBLE);
                wordChoiceTagBg.setVisibility(View.VISIBLE);
                expandableListView.setVisibility(View.GONE);
                wordChoiceTv.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.new_vip_bg));
                questionChoiceTv.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.transparent));
            }else {
                wordTypeBg.setVisibility(View.GONE);
                wordChoiceTagBg.setVisibility(View.GONE);
                expandableListView.setVisibility(View.VISIBLE);
                questionChoiceTv.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.new_vip_bg));
                wordChoiceTv.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.transparent));
            }
        }else {
            expandableListView.setVisibility(View.GONE);
            questionChoiceTv.setVisibility(View.GONE);
            wordChoiceTv.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.color.transparent));
        }
    }

    private void getWords() {
        //显示加载框
        initLoadingDialog();
        // Shows a non-cancelable loading dialog, requests this course's words and dismisses the
        // dialog on either outcome.
        GetNewWordHttps https = new GetNewWordHttps();
        https.setWordLisntener(new InterfaceUtils.WordLisntener() {
            @Override
            public void onSuccess(List<CourseWordUtil> data) {
                //关闭加载框
                dialog.dismiss();
                if(data != null){
                    if(removeMp3){//删除无mp3
                        deleteNoMp3Word(data);
                    }
                    courseWordUtils = data;
                    // The count is stored per course id after the no-mp3 filter, so it reflects
                    // only the words that can be picked here.
                    SharedPreferencesUtil.setInt(getApplicationContext(),"WORD_CHOICE_NUM",courseid,courseWordUtils.size());
                    //给课文单词筛选
                    initWordData();
                }
            }

            @Override
            public void onFail(String code, String error) {
                // Code "2000" calls repeatLogin; any other failure shows the returned message.
                // Either way courseWordUtils stays null and the chip and start controls do
                // nothing.
                if("2000".equals(code)){
                    repeatLogin();
                }else {
                    L.t(getApplicationContext(),error);
                }
                dialog.dismiss();
            }
        });
        https.getWords(courseid);
    }

    /**
     * Removes in place; stepping i back after each removal re-checks the element that slid into
     * the freed slot. Example: flags [0,0,1]: i=0 removes, i goes to -1 then 0, removes again,
     * then the last word is kept.
     */
    private void deleteNoMp3Word(List<CourseWordUtil> data) {
        for (int i = 0; i < data.size(); i++) {
            if(data.get(i).getIsmp3() == 0){
                data.remove(i);
                i--;
            }
        }
    }

    //检查已选单词，如果可选单词没有则移除，如果出现的单词对应不上，将tId改变
    private void checkSelectInWord() {
        if(selectCourseWordUtils.size() == 0){
            return;
        }
        if(courseWordUtils == null){
            return;
        }

        // A cached word survives only if the fresh list has one with the same text and difficulty;
        // its non-empty tId is copied across. Unmatched words are removed through the iterator so
        // the scan stays valid.
        Iterator<CourseWordUtil> selectIterator = selectCourseWordUtils.iterator();
        while (selectIterator.hasNext()){
            CourseWordUtil word = selectIterator.next();
            boolean isExist = false;
            for(CourseWordUtil word1:courseWordUtils){
                if(word.getWord().equals(word1.getWord()) && word.getDiff() == word1.getDiff()){
                    String tId = word1.gettId();
                    if(!TextUtils.isEmpty(tId)){
                        word.settId(tId);
                    }
                    isExist = true;
                    break;
                }
            }
            if(!isExist){
                selectIterator.remove();
            }
        }
        // Marks every index that has a later duplicate (same text and difficulty), so only the
        // last copy survives. Example: [a,b,a] marks index 0 and leaves [b,a]. An index may be
        // recorded more than once; contains still matches it.
        List<Integer> removeIndex = new ArrayList<>();
        for(int i=0;i<selectCourseWordUtils.size();i++){
            for(int j=selectCourseWordUtils.size()-1;j>i;j--){
                if(selectCourseWordUtils.get(i).getWord().equals(selectCourseWordUtils.get(j).getWord()) && selectCourseWordUtils.get(i).getDiff() == selectCourseWordUtils.get(j).getDiff()){
                    removeIndex.add(i);
                }
            }
        }
        // Removal uses the original positions, counted alongside the iterator, because removing by
        // index inside a loop would shift every later position.
        int index = 0;
        Iterator<CourseWordUtil> iterator = selectCourseWordUtils.iterator();
        while (iterator.hasNext()){
            iterator.next();
            if(removeIndex.contains(index++)){
                iterator.remove();
            }
        }
    }

    /**
     * Runs after each successful download: reconciles the cached selection, counts levels, fills
     * defaults on a first visit, then builds the chips and the word grid. The level counters are
     * only added to here, never reset.
     */
    private void initWordData() {
        checkSelectInWord();

        if(courseWordUtils != null){
            //统计各个单词难度
            for(CourseWordUtil word:courseWordUtils){
                switch (word.getDiff()){
                    case 0:
                        easyNum++;
                        break;
                    case 1:
                        mediumNum++;
                        break;
                    case 2:
                        diffNum++;
                        break;
                    case 3:
                        // On a first visit every keynote word is preselected, except with addType
                        // 5.
                        if(isOneSelect  && addType != 5){
                            selectCourseWordUtils.add(word);
                        }
                        keynoteNum++;
                        break;
                }
            }

            if(isOneSelect){//如果是第一次进入，筛选词汇

                if(addType != 5){
                    //从难到易默认选择单词，最多5个
                    int num = easyNum + mediumNum + diffNum;
                    if(num > 5){
                        num = 5;
                    }
                    // Whole levels are taken from hard (2) down, so the result can pass num.
                    // Example: 2 keynote words chosen, easy 3, medium 4, hard 2: num is 5; hard
                    // adds 2 (size 4), medium adds 4 (size 8), and the loop stops. The levels 2 to
                    // 0 always hold at least num words, so the inner loop ends by level 0, and the
                    // outer loop body runs once.
                    while (selectCourseWordUtils.size() < num){
                        int difficulty = 2;
                        while (selectCourseWordUtils.size() < num){
                            for(CourseWordUtil word: courseWordUtils){
                                if(word.getDiff() == difficulty)
                                    selectCourseWordUtils.add(word);
                            }
                            difficulty--;
                        }
                    }
                }else {//默认选择序号大于词汇量的单词
                    // Picks words whose number exceeds the user's vocabulary size (the Japanese
                    // figure when isJapan), while the selection is at most diffNum, so up to
                    // diffNum+1 are taken. Example: capacity 3000, numbers 2500, 3200, 4100,
                    // diffNum 1: 3200 and 4100 are added. getNo must hold an integer or parseInt
                    // throws; with no user nothing is added here.
                    double capacity = userEntity == null ? 0 : (MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity);
                    for(CourseWordUtil word:courseWordUtils){
                        if(userEntity != null && Integer.parseInt(word.getNo()) > capacity && selectCourseWordUtils.size() <= diffNum){
                            selectCourseWordUtils.add(word);
                        }
                    }
                    //如果一个单词都没有，就选第一个单词
                    if(selectCourseWordUtils.size() == 0 && courseWordUtils != null && courseWordUtils.size() > 0){
                        selectCourseWordUtils.add(courseWordUtils.get(0));
                    }
                }
            }

            //删除难度为-1的已选词汇，并保证至少选中一个非重点词
            deleteSelectWordByType(-1);

            //根据已选单词的难度设置背景
            for (CourseWordUtil word:selectCourseWordUtils) {
                switch (word.getDiff()){
                    case 0:
                        isSelecttype1 = true;
                        break;
                    case 1:
                        isSelecttype2 = true;
                        break;
                    case 2:
                        isSelecttype3 = true;
                        break;
                    case 3:
                        isSelecttype4 = true;
                        break;
                }
            }
            initSelectBg();

            //显示推荐文字
            if(diffNum < 15 && keynoteNum == 0){
                start1Recommend.setVisibility(View.VISIBLE);

            }else {
                start2Recommend.setVisibility(View.VISIBLE);
            }

            type1.setText(String.valueOf("易("+easyNum+")"));
            type2.setText(String.valueOf("中("+mediumNum+")"));
            type3.setText(String.valueOf("难("+diffNum+")"));
            type4.setText(String.valueOf("重("+keynoteNum+")"));

            initSelectNum();

            // The grid shows every loaded word in download order, so a tag position equals an
            // index in courseWordUtils, which the tag click handler relies on.
            tagFlowLayout.setAdapter(tagAdapter = new TagAdapter<CourseWordUtil>(courseWordUtils) {
                @Override
                public View getView(FlowLayout parent, int position, CourseWordUtil model) {

                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.word_choice_tag_item,parent,false);
                    TextView wordName = view.findViewById(R.id.word_choice_tag_item_word_name);
                    TextView wordDiff = view.findViewById(R.id.word_choice_tag_item_word_diff);
                    TextView selectNbi = view.findViewById(R.id.word_choice_tag_item_word_select);

                    String word = model.getWord();
                    L.d(word);
                    // Text from the first "[" on is cut off for display only; the stored word
                    // keeps it, and all matching still uses the full text.
                    if(word.contains("[")){
                        word = word.substring(0,word.indexOf("[")).trim();
                    }
                    wordName.setText(word);

                    wordName.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    // A word counts as selected when the selection already holds one with the same
                    // text and difficulty.
                    boolean isSelect = !selectCanAdd(model);

                    selectNbi.setVisibility(View.GONE);

                    // The word's number is shown under it. Selected words get the selection
                    // background; others get one by difficulty, and a level outside 0 to 3 keeps
                    // the layout default.
                    wordDiff.setText(model.getNo());
                    if(isSelect){
                        selectNbi.setVisibility(View.VISIBLE);
                        wordName.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.s81db30_shape));
                    }else {
                        if(model.getDiff() == 0){
                            wordName.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.s9ae15a_shape));
                        }else if(model.getDiff() == 1){
                            wordName.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.s4ef0ff_shape));
                        }else if(model.getDiff() == 2){
                            wordName.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ff9263_shape));
                        }else if(model.getDiff() == 3){
                            wordName.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ffde00_shape));
                        }
                    }

                    return view;
                }
            });

            // A tap adds an unselected word or removes a selected one (deleteSelect may refuse),
            // then refreshes the count and redraws every tag.
            tagFlowLayout.setOnTagClickListener((view, position, parent) -> {
                boolean isAdd = selectCanAdd(courseWordUtils.get(position));
                if(isAdd){
                    selectCourseWordUtils.add(courseWordUtils.get(position));
                }else {
                    deleteSelect(courseWordUtils.get(position));
                }

                initSelectNum();

                tagAdapter.notifyDataChanged();

                return false;
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the chips, the start controls, back and the two tabs. Chip and start clicks do
        // nothing until the words have loaded.
        if(typeBg1 == v && courseWordUtils != null){//点击了易
            // Turning a chip off removes every selected word of that level; deleteSelectWordByType
            // may then add back the first non-keynote word in the list, even one of this level, so
            // the selection never becomes keynote-only. Turning it on adds each word of the level
            // not yet selected.
            if(isSelecttype1){
                isSelecttype1 = false;
                deleteSelectWordByType(0);
                typeBg1.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_1));
                type1.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.background));
                selectType1.setVisibility(View.GONE);
            }else {
                isSelecttype1 = true;
                for(CourseWordUtil word:courseWordUtils){
                    if(word.getDiff() == 0){
                        if(selectCanAdd(word)){
                            selectCourseWordUtils.add(word);
                        }
                    }
                }
                typeBg1.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_2));
                type1.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.S21B0FF));
                selectType1.setVisibility(View.VISIBLE);
            }
            initSelectNum();
            tagAdapter.notifyDataChanged();
        }else if(typeBg2 == v && courseWordUtils != null){//点击了中

            // Medium chip (level 1), with the same toggle rules as the easy chip.
            if(isSelecttype2){
                isSelecttype2 = false;
                deleteSelectWordByType(1);
                typeBg2.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_1));
                type2.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.background));
                selectType2.setVisibility(View.GONE);
            }else {
                isSelecttype2 = true;
                for(CourseWordUtil word:courseWordUtils){
                    if(word.getDiff() == 1){
                        if(selectCanAdd(word)){
                            selectCourseWordUtils.add(word);
                        }
                    }
                }
                typeBg2.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_2));
                type2.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.S21B0FF));
                selectType2.setVisibility(View.VISIBLE);
            }

            initSelectNum();
            tagAdapter.notifyDataChanged();
        }else if(typeBg3 == v && courseWordUtils != null){//点击了难
            // Hard chip (level 2), same toggle rules.
            if(isSelecttype3){
                isSelecttype3 = false;
                deleteSelectWordByType(2);
                typeBg3.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_1));
                type3.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.background));
                selectType3.setVisibility(View.GONE);
            }else {
                isSelecttype3 = true;
                for(CourseWordUtil word:courseWordUtils){
                    if(word.getDiff() == 2){
                        if(selectCanAdd(word)){
                            selectCourseWordUtils.add(word);
                        }
                    }
                }
                selectType3.setVisibility(View.VISIBLE);
                typeBg3.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_2));
                type3.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.S21B0FF));
            }
            initSelectNum();
            tagAdapter.notifyDataChanged();
        }else if(typeBg4 == v && courseWordUtils != null){//点击了重
            // Keynote chip (level 3): deselecting removes all keynote words and, if nothing else
            // is left, adds the first non-keynote word.
            if(isSelecttype4){
                isSelecttype4 = false;
                deleteSelectWordByType(3);
                typeBg4.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_1));
                type4.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.background));
                selectType4.setVisibility(View.GONE);
            }else {
                isSelecttype4 = true;
                for(CourseWordUtil word:courseWordUtils){
                    if(word.getDiff() == 3){
                        if(selectCanAdd(word)){
                            selectCourseWordUtils.add(word);
                        }
                    }
                }
                selectType4.setVisibility(View.VISIBLE);
                typeBg4.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_2));
                type4.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.S21B0FF));
            }
            initSelectNum();
            tagAdapter.notifyDataChanged();
        }else if(start1 == v || startBt == v){
            if(courseWordUtils != null){
                if(showNoQuestionDialog && initCheckCanShowNoQuestionDialog()){
                    initNoQuestionTipMessageDialog(1);
                }else {
                    int model = checkMindModel();
                    if(model!=0){
                        initMindDialog(1, model);
                    }else {
                        checkStartTip(1);
                    }
                }
            }
        }else if(start2 == v){
            if(courseWordUtils != null){
                if(showNoQuestionDialog && initCheckCanShowNoQuestionDialog()){
                    initNoQuestionTipMessageDialog(0);
                }else {
                    int model = checkMindModel();
                    if(model!=0){
                        initMindDialog(0, model);
                    }else {
                        checkStartTip(0);
                    }
                }
            }
        }else if(back == v){
            finish();
        }else if(wordChoiceTv == v){
            // The tabs only redraw when the tab actually changes.
            if(titleType != 0){
                titleType = 0;
                initChoiceBg();
            }
        }else if(questionChoiceTv == v){
            if(titleType != 1){
                titleType = 1;
                initChoiceBg();
            }
        }
    }

    private boolean initCheckCanShowNoQuestionDialog() {
        // True only for a non-empty selection made entirely of keynote (level 3) words.
        if(selectCourseWordUtils != null && selectCourseWordUtils.size() > 0){
            for (CourseWordUtil util:selectCourseWordUtils){
                if(util.getDiff() != 3){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void initNoQuestionTipMessageDialog(int type) {
        // Built once. The check box stores the inverse of its state, so ticking it turns the tip
        // off for later visits. The sure button continues with the preset check and the start
        // check, using the mode saved on the dialog.
        if(tipDialog == null){
            tipDialog = new MessageDialog(this,"只选重点词汇,可能会没有例句。",0);
            tipDialog.setCheckBox(true);
            tipDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    int model = checkMindModel();
                    if(model!=0){
                        initMindDialog(tipDialog.getType(), model);
                    }else {
                        checkStartTip(tipDialog.getType());
                    }
                }

                @Override
                public void onCancelClick(int type) {

                }
            });
            tipDialog.setOnCheckBoxListener(check -> SharedPreferencesUtil.setBoolean(getApplicationContext(),NO_QUESTION_TIP_KEY,!check));
        }
        tipDialog.show();
        tipDialog.setType(type);
    }

    private void initMindDialog(int type, int model) {
        // The dialog carries the start mode and the preset number. Both buttons go on to
        // checkStartTip; only the sure button rewrites which question types are shown.
        if(mindDialog == null){
            mindDialog = new MessageDialog(this,"课文太简单了,建议极速学习","提示","否","是");
            mindDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    // Each preset shows only the types of one pair and hides the rest: 1 keeps
                    // 0201/0202, 2 keeps 0301/0302, 3 keeps 0205/0212, 4 keeps types whose name
                    // has either marker character, 5 keeps 0210/0212, 6 keeps 0208/0209.
                    int selectModel = (int)mindDialog.getObject();
                    for (QuestionModel model:questionModels) {
                        if(selectModel == 1){
                            if(!"0201".equals(model.getpId()+model.getqId()) && !"0202".equals(model.getpId()+model.getqId())){
                                model.setShow(false);
                            }else {
                                model.setShow(true);
                            }
                        }else if(selectModel == 2){
                            if(!"0302".equals(model.getpId()+model.getqId()) && !"0301".equals(model.getpId()+model.getqId())){
                                model.setShow(false);
                            }else {
                                model.setShow(true);
                            }
                        }else if(selectModel == 3){
                            if(!"0205".equals(model.getpId()+model.getqId()) && !"0212".equals(model.getpId()+model.getqId())){
                                model.setShow(false);
                            }else {
                                model.setShow(true);
                            }
                        }else if(selectModel == 4){
                            if(!model.getModelName().contains("英") && !model.getModelName().contains("无")){
                                model.setShow(false);
                            }else {
                                model.setShow(true);
                            }
                        }else if(selectModel == 5){
                            if(!"0212".equals(model.getpId()+model.getqId()) && !"0210".equals(model.getpId()+model.getqId())){
                                model.setShow(false);
                            }else {
                                model.setShow(true);
                            }
                        }else if(selectModel == 6){
                            if(!"0208".equals(model.getpId()+model.getqId()) && !"0209".equals(model.getpId()+model.getqId())){
                                model.setShow(false);
                            }else {
                                model.setShow(true);
                            }
                        }
                    }
                    checkStartTip(mindDialog.getType());
                }

                @Override
                public void onCancelClick(int type) {
                    checkStartTip(mindDialog.getType());
                }
            });
        }
        mindDialog.setType(type);
        mindDialog.setObject(model);
        mindDialog.show();
    }

    //返回建议保留的题型组合，0为不提示
    private int checkMindModel() {
        int model = 0;
        // Only suggests with addType 5, untouched question types, no class type, and half the
        // user's vocabulary size above the class capacity. Example: capacity 4000 halves to 2000,
        // so a class capacity of 1500 triggers it and 2500 does not.
        if(addType == 5 && selectQuestionType == 0 && classType == -1){
            UserEntity userEntity = Utils.getApplicationUserEntity();
            double capacity = userEntity == null ? 0 : (MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity);
            if(userEntity != null && capacity/2 > QuestionGroupsDataHelper.classCapacity){
                int parentType = QuestionGroupsDataHelper.parentType;
                // With no model name or "3" the result depends on which types the list holds; any
                // other model name always gives 4.
                if(TextUtils.isEmpty(musicModelName) || musicModelName.equals("3")){
                    for (QuestionModel model1:questionModels) {
                        boolean showWriting = "0208".equals(model1.getpId()+model1.getqId()) || "0209".equals(model1.getpId()+model1.getqId());
                        // For parent types 2 and 6, a 0208/0209 entry gives 6 and a 0210/0212
                        // entry gives 5; both only write while model is 0, so whichever comes
                        // first in list order wins.
                        if(parentType == 2 || parentType == 6){
                            if(showWriting && model == 0){
                                model = 6;
                            }
                            if(!"0212".equals(model1.getpId()+model1.getqId()) && !"0210".equals(model1.getpId()+model1.getqId())){
                                continue;
                            }
                            if(model == 0 ){
                                model = 5;
                            }
                        }else {
                            // Other parent types: 0201/0202 gives 1 and 0205/0212 gives 3, each
                            // only if still unset, while a 0301/0302 entry sets 2 and ends the
                            // scan, overriding any earlier value. The single | evaluates both
                            // comparisons but yields the same result as ||.
                            if(("0201".equals(model1.getpId()+model1.getqId()) || "0202".equals(model1.getpId()+model1.getqId())) && model == 0){
                                model = 1;
                            }
                            if(("0302".equals(model1.getpId()+model1.getqId()) | "0301".equals(model1.getpId()+model1.getqId()))){
                                model = 2;
                                break;
                            }
                            if(!"0205".equals(model1.getpId()+model1.getqId()) && !"0212".equals(model1.getpId()+model1.getqId())){
                                continue;
                            }
                            if(model == 0 ){
                                model = 3;
                            }
                        }
                    }
                }else {
                    model = 4;
                }
            }
        }
        return model;
    }

    private boolean selectCanAdd(CourseWordUtil model) {
        // True when no selected word has the same text and difficulty; a linear scan over the
        // selection on every call.
        for (CourseWordUtil word:selectCourseWordUtils) {
            if(word.getWord().equals(model.getWord()) && word.getDiff() == model.getDiff()){
                return false;
            }
        }
        return true;
    }

    //根据类型删除已选更新已选
    private void deleteSelectWordByType(int type){
        // Also called with level -1 to drop invalid entries. After removal, if nothing or only
        // keynote words remain, the first non-keynote word in download order is added; if every
        // loaded word is keynote, nothing is added. courseWordUtils must be non-null.
        Iterator<CourseWordUtil> iterator = selectCourseWordUtils.iterator();
        while (iterator.hasNext()){
            if(iterator.next().getDiff() == type){
                iterator.remove();
            }
        }
        for(CourseWordUtil word:selectCourseWordUtils){
            if(word.getDiff() != 3){
                return;
            }
        }
        for(CourseWordUtil word:courseWordUtils){
            if(word.getDiff() != 3){
                selectCourseWordUtils.add(word);
                return;
            }
        }
    }

    private void deleteSelect(CourseWordUtil model) {
        int count = 0;
        // Refuses, with a toast, to remove the last non-keynote word; keynote words can always be
        // removed.
        if(model.getDiff() != 3){

            for (CourseWordUtil word:selectCourseWordUtils) {
                if(word.getDiff() != 3){
                    count++;
                }
            }
            if(count == 1){
                L.t(getApplicationContext(),"易中难最少保留一个单词");
                return;
            }
        }
        // Only the first matching entry is removed, and the method returns right after remove so
        // the for-each loop never resumes over the changed list, which would throw
        // ConcurrentModificationException.
        for (CourseWordUtil word:selectCourseWordUtils) {
            if(word.getWord().equals(model.getWord()) && word.getDiff() == model.getDiff()){
                selectCourseWordUtils.remove(word);
                return;
            }
        }
    }
    // 检测是否还有单词
    private void checkStartTip(int i) {
        // An empty selection may still start when pIds contains "03" (a substring match) and
        // onlyQuestion keeps at least one such type; pIds is null unless the screen was opened
        // with jumpType 1.
        if(selectCourseWordUtils == null || selectCourseWordUtils.size() <= 0){
            if(!TextUtils.isEmpty(pIds) && pIds.contains("03")){
                if(onlyQuestion()){
                    startStudyActivity(i);
                }else {
                    L.t(getApplicationContext(),"未选择单词,无法学习", Gravity.CENTER);
                }
            }else {
                L.t(getApplicationContext(),"未选择单词,无法学习", Gravity.CENTER);
            }
        }else {
            startStudyActivity(i);
        }

    }

    private void startStudyActivity(int i) {
        //点击开始学习，将所有题型选项转成json，缓存到sp中
        // With no words chosen, onlyQuestion has already cut them to the "03" types.
        if(selectCourseWordUtils != null && selectCourseWordUtils.size() > 0){
            // With words chosen, the three lists are rebuilt from the current question models
            // through getQuestionModelOther with selectors 0, 1 and 2.
            pIds = QuestionGroupsDataHelper.getQuestionModelOther(0,questionModels);
            qIds = QuestionGroupsDataHelper.getQuestionModelOther(1,questionModels);
            mTitles = QuestionGroupsDataHelper.getQuestionModelOther(2,questionModels);
        }
        QuestionGroupsDataHelper.setQuestionModel(getApplicationContext(),uId,questionModels);

        // The same JSON is saved under the "-1" course key that onCreate reads next time and under
        // this course's own id.
        String questionModelsJson = GsonUtils.objectToString(questionModels);
        SharedPreferencesUtil.setString(getApplicationContext(),QuestionGroupsDataHelper.getQuestionKey(uId,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType,addType,nId,"-1",questionType),questionModelsJson);
        SharedPreferencesUtil.setString(getApplicationContext(),QuestionGroupsDataHelper.getQuestionKey(uId,QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType,addType,nId,courseid,questionType),questionModelsJson);

        //记录开始学习的方式
        SharedPreferencesUtil.setWordChoiceType(getApplicationContext(),uId,courseid, addType,
                QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType,i);

        // The selection is cached only when non-empty, under this mode's key and under the generic
        // (-1,-1,-1) key read in onCreate, so an empty start keeps the earlier cache.
        String listJson = GsonUtils.objectToString(selectCourseWordUtils);
        if(selectCourseWordUtils!=null && selectCourseWordUtils.size()>0){
            SharedPreferencesUtil.setCourseWordUtils(getApplicationContext(),listJson,uId,courseid, addType,
                    QuestionGroupsDataHelper.parentType,QuestionGroupsDataHelper.childType);
            SharedPreferencesUtil.setCourseWordUtils(getApplicationContext(),listJson,uId,courseid, -1,-1,-1);
        }

        // Class launches with type 0 only report back: classModel 1 if words were chosen, -1 if
        // not, which the finish() override puts in the result.
        if(classType == 0){
            if(selectCourseWordUtils != null && selectCourseWordUtils.size() > 0){
                classModel = 1;
            }else {
                classModel = -1;
            }
            finish();
            return;
        }

        // jumpType 0: screenType 0 opens the horizontal overall screen, any other value the recite
        // screen, both with the selection JSON.
        if(jumpType == 0){
            if(screenType == 0){
                jumpHorizontalScreenOverAllActivity(listJson);
            }else {
                jumpReciteWordActivity(listJson);
            }
        }else if(jumpType == 1){
            // No model name goes to the question-groups screen with the id, title and URL extras;
            // "3" goes to the custom cloze screen; any other name goes to the review screen.
            if(TextUtils.isEmpty(musicModelName)){
                startRecommendActivity(courseid,title,musicPath,mTitles,enUrl,
                        cnUrl,newWordUrl,notesUrl,tempUrl,pIds,qIds,listJson, questionType);
            }else if(musicModelName.equals("3")){//自定义完型跳转
                StartIntentConfig.jumpCustomClozeActivity(this,musicBean,addType,nId);
                finish();
            }else {
                // The first model's show mode is rotated before passing on: 0 becomes 1, 1 becomes
                // 2, 2 becomes 0; other values pass unchanged. get(0) throws if questionModels is
                // empty.
                int model = questionModels.get(0).getShowModel();
                if(model == 0){
                    model = 1;
                }else if(model == 1){
                    model = 2;
                }else if(model == 2){
                    model = 0;
                }
                StartIntentConfig.startToReviewActivity(this,musicBean,questionType,nId,musicModelName,addType,model);
                finish();
            }
        }
    }

    private void initSelectNum() {
        // Refreshes the selected count; called after every change to the selection.
        choiceNum.setText(String.valueOf("已选"+selectCourseWordUtils.size()+"个"));
    }

    private void jumpReciteWordActivity(String json) {
        // Passes the course id as mId with path, type, titles and the selection JSON, then closes
        // this screen.
        Intent intent = new Intent(getApplicationContext(),ReciteWordsActivity.class);
        intent.putExtra("mId",courseid);
        intent.putExtra("path",path);
        intent.putExtra("type",type);
        intent.putExtra("selectJson",json);
        intent.putExtra("title",title);
        intent.putExtra("parentTitle",parentTitle);
        startActivity(intent);
        finish();
    }

    private void jumpHorizontalScreenOverAllActivity(String json) {
        // Same extras as the recite route, sent to the horizontal overall screen.
        Intent intent = new Intent(getApplicationContext(),HorizontalScreenOverAllActivity.class);
        intent.putExtra("path",path);
        intent.putExtra("mId",courseid);
        intent.putExtra("type",type);
        intent.putExtra("selectJson",json);
        intent.putExtra("parentTitle",parentTitle);
        intent.putExtra("title",title);
        startActivity(intent);
        finish();
    }

    private void startRecommendActivity(String musicID,String musicTitle,String musicPath,String titles,
                                      String enUrl,String cnUrl,String newWordUrl,String notesUrl,String tempUrl,
                                        String pIds,String qIds,String json, String questionType) {
        // Saves the full loaded word count, not the selection size, to the user range store before
        // opening the question-groups screen.
        UserRangeDBHelper.getInstance(getApplicationContext()).setWordNum(courseWordUtils.size());


        Intent intent = new Intent(getApplicationContext(), QuestionGroupsActivity.class);
        intent.putExtra("mId",musicID);
        intent.putExtra("musicTitle",musicTitle);
        intent.putExtra("musicPath",musicPath);
        intent.putExtra("titles",titles);
        intent.putExtra("pIds",pIds);
        intent.putExtra("qIds",qIds);
        intent.putExtra("newWordUrl",newWordUrl);
        intent.putExtra("enUrl",enUrl);
        intent.putExtra("cnUrl",cnUrl);
        intent.putExtra("notesUrl",notesUrl);
        intent.putExtra("tempUrl",tempUrl);
        intent.putExtra("selectJson",json);
        intent.putExtra("questionType",questionType);
        intent.putExtra("nId",nId);
        intent.putExtra("addType",addType);
        intent.putExtra("is_imp",is_imp);

        startActivity(intent);

        finish();
    }

    private void initLoadingDialog() {
        // A new dialog is built on each call and kept in dialog, which the download listener
        // dismisses.
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 24 returns a replacement selection as JSON in "words" plus an exitType; the
        // count and grid are refreshed before deciding what to do next.
        if(requestCode == 24 && data != null){
            selectCourseWordUtils = GsonUtils.stringToListBean(data.getStringExtra("words"),CourseWordUtil.class);

            initSelectNum();
            tagAdapter.notifyDataChanged();

            int exitType = data.getIntExtra("exitType",0);
            // exitType 1 or 2 with an empty selection: if pIds holds "03" types, start with those
            // or close when none remain; otherwise exitType 2 closes at once and 1 shows a dialog
            // whose button closes.
            if(exitType == 1 || exitType == 2){
                if(selectCourseWordUtils!=null && selectCourseWordUtils.size() == 0){
                    if(!TextUtils.isEmpty(pIds) && pIds.contains("03")){
                        if(onlyQuestion()){
                            startStudyActivity(0);
                        }else {
                            finish();
                        }
                    }else {
                        if(exitType == 2){
                            finish();
                            return;
                        }
                        if(testDialog == null){
                            testDialog = new MessageDialog(this,"","确定",17);
                            testDialog.setCancelVisibility(View.GONE);
                            testDialog.setTouchOutside(false);
                            testDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                @Override
                                public void onSureClick() {
                                    finish();
                                }

                                @Override
                                public void onCancelClick(int type) {

                                }
                            });
                        }
                        testDialog.show();
                        testDialog.initData("这课太简单了,请选择其他课文进行学习");
                    }
                }else {
                    // With words left, the per-user-and-course test tip is switched off before
                    // starting with mode 0.
                    SharedPreferencesUtil.setTips(getApplicationContext(),false,uId+"_"+courseid,WORD_TEST_TIP);
                    startStudyActivity(0);
                }
            }else {
                // Any other exitType starts directly with mode 0.
                startStudyActivity(0);
            }
        }
    }

    //只保留pId为03的选项，没有则返回false
    private boolean onlyQuestion() {
        // Filters the three parallel lists to entries whose parent id is exactly "03", rewriting
        // pIds, qIds and mTitles in place and dropping the trailing comma. Example: "02,03,03",
        // "01,02,05", "A,B,C" become "03,03", "02,05", "B,C". qIds and mTitles need at least as
        // many entries as pIds; with no match the fields stay unchanged and false is returned.
        String newPIds = "";
        String newQIds = "";
        String newTitles = "";
        String[] qIdArray = qIds.split(",");
        String[] pIdArray = pIds.split(",");
        String[] titlesArray = mTitles.split(",");
        for(int i=0;i<pIdArray.length;i++){
            String pId = pIdArray[i];
            if(pId.equals("03")){
                newPIds += "03,";
                newQIds += qIdArray[i]+",";
                newTitles += titlesArray[i]+",";
            }
        }
        if(TextUtils.isEmpty(newPIds) || TextUtils.isEmpty(newQIds) || TextUtils.isEmpty(newTitles)){
            return false;
        }
        mTitles = newTitles.substring(0,newTitles.length()-1);
        pIds = newPIds.substring(0,newPIds.length()-1);
        qIds = newQIds.substring(0,newQIds.length()-1);
        return true;
    }

    /**
     * 设置选择类型背景
     */
    private void initSelectBg(){
        // Lights each chip whose flag is set; only the hard and key chips are also reset when
        // their flag is clear, so the easy and medium chips keep whatever look they already had.
        if(isSelecttype1){
            typeBg1.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_2));
            type1.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.S21B0FF));
            selectType1.setVisibility(View.VISIBLE);
        }
        if(isSelecttype2){
            typeBg2.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_2));
            type2.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.S21B0FF));
            selectType2.setVisibility(View.VISIBLE);
        }
        if(isSelecttype3){
            typeBg3.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_2));
            type3.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.S21B0FF));
            selectType3.setVisibility(View.VISIBLE);
        }else {
            typeBg3.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_1));
            type3.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.background));
            selectType3.setVisibility(View.GONE);
        }
        if(isSelecttype4){
            typeBg4.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_2));
            type4.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.S21B0FF));
            selectType4.setVisibility(View.VISIBLE);
        }else {
            typeBg4.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.word_type_bg_1));
            type4.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.background));
            selectType4.setVisibility(View.GONE);
        }
    }

    /**
     * Result for class launches: 1 when words were chosen, -1 when not, and 0 if
     * startStudyActivity never set it.
     */
    private int classModel;

    private static final int CLASS_WORD_TEST_EXIT = 36;

    @Override
    public void finish() {
        // Each finish() call in this screen goes through here, so a class launch gets a result
        // carrying the current classModel whichever route closes it.
        if(classType != -1){
            setClassTestIntent(classModel);
        }
        super.finish();
    }

    private void setClassTestIntent(int model){
        // Sets result code 36 with the "model" extra; it must run before super.finish() for the
        // caller to receive it.
        Intent intent = new Intent();
        intent.putExtra("model",model);
        setResult(CLASS_WORD_TEST_EXIT,intent);
    }
}
