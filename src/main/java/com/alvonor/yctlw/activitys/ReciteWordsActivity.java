/*
 * Hosts a six-tab word-practice screen for one course. It reads the course id, path and a JSON
 * selection from the launching Intent, then either restores a cached ReciteWordActivityUtil for
 * that course or builds one from parsed word lists plus word questions fetched over the network.
 * initFragment turns that shared util into six fragments, each fed one of the util's per-mode
 * state objects, and binds them to a CommonTabLayout. Tab changes are stored in the util and
 * announced with a STOP_PLAY_WORD broadcast carrying the new position. A receiver for SHARE builds
 * a grade dialog to read a score and opens the share screen, and onDestroy caches the util under
 * the course id and submits scores.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.BaseViewPagerAdapter;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.dao.WordUtilDao;
import com.alvonor.yctlw.entity.WordQuestionEntity;
import com.alvonor.yctlw.fragments.DictationEnChMateFragment;
import com.alvonor.yctlw.fragments.DictationFragment;
import com.alvonor.yctlw.fragments.ReciteWordFragment;
import com.alvonor.yctlw.fragments.WordSSoundFragment;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.DictationEnChMateUtil;
import com.alvonor.yctlw.utils.DictationUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.ReciteWordActivityConfig;
import com.alvonor.yctlw.utils.ReciteWordActivityUtil;
import com.alvonor.yctlw.utils.ReciteWordUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.GradeDialog;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.ScoreDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for both the back view and the mart button, so onClick tells
 * them apart by comparing view references.
 */
public class ReciteWordsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action of the broadcast sent by sendMartBrodcast; it carries no extras.
     */
    public static final String MART="com.yctlw.ycwy.NewActivity.ReciteWordsActivity.MART";

    private static final String pId="01";
    private static final int sType=0;
    /**
     * Fixed ids handed to the practice fragments and to GradeDialog. qId entries are picked by
     * index per tab in initFragment, and GradeDialog must use the same index for the same tab.
     * Fragments receive lId whole, while GradeDialog gets single entries.
     */
    private static final String[] qId={"01","02","03","04","05"};
    private static final String[] lId={"1","2"};

    /**
     * Sent on every tab change, in onResume and after loading, with the selected tab index in the
     * "position" extra.
     */
    public static final String STOP_PLAY_WORD="com.yctlw.ycwy.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD";

    /**
     * SHARE and SURE are the only actions myReceiver listens for; a SURE broadcast is accepted but
     * leads to no action.
     */
    public static final String SHARE="com.yctlw.ycwy.NewActivity.ReciteWordsActivity.SHARE";
    public static final String SURE="com.yctlw.ycwy.NewActivity.ReciteWordsActivity.SURE";

    private CommonTabLayout stl;
    private ViewPager viewPager;
    private BaseViewPagerAdapter adapter;
    private RelativeLayout wordBack;

    private String path;
    private String uId;
    private String selectJson;
    private String mId;

    private int type;
    private String title;
    private String parentTitle;

    private WordUtilDao wordUtilDao;
    private NewWordDao newWordDao;

    private DragFloatActionButton mart;

    /**
     * Tab titles in display order. Each index must match the fragment order built in initFragment,
     * and initGradeDialog takes entries 2 to 5 as the names of the four graded tabs.
     */
    private final String[] mTitles = {"跟读", "朗读", "英汉", "汉英", "听译","拼写"};
    /**
     * Both icon arrays are read with the same index as mTitles, so they need at least as many
     * entries as there are titles.
     */
    private int[] mIconUnselectIds = {
            R.drawable.again, R.drawable.again,
            R.drawable.again, R.drawable.again,
            R.drawable.again, R.drawable.again};
    private int[] mIconSelectIds = {
            R.drawable.again,R.drawable.again,
            R.drawable.again,R.drawable.again,
            R.drawable.again,R.drawable.again};

    /**
     * Filled by initFragment, which appends six fragments per call, so it must run only once per
     * activity.
     */
    private ArrayList<Fragment> mFragments=new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities=new ArrayList<>();

    /**
     * Shared state for all tabs: word lists, per-mode progress utils and the selected tab. It
     * stays null until loading finishes, which is why onResume and onDestroy check it first.
     */
    private ReciteWordActivityUtil reciteWordActivityUtil;

    /**
     * Mode value passed to the practice fragments, taken from the second entry of
     * SendBroadcastUtil.models.
     */
    private int model = SendBroadcastUtil.models[1];

    /**
     * Null means the questions have not been requested yet. initData sets an empty list before
     * sending the request, so a later call goes straight to initData2. onSuccess replaces the list
     * with the fetched one.
     */
    private List<WordQuestionEntity> wordQuestionEntities;
    private GetNewWordHttps getNewWordHttps;

    private LoadingDialog dialog;
    private ScoreDialog scoreDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recite_words);
        // The receiver is registered before any other setup; onDestroy unregisters it.
        registerMyReceiver();
        MusicApplication application=MusicApplication.the();
        // Without the application object there is no DAO session or user info, so setup stops here
        // and no views or data are set up.
        if (application==null){
            return;
        }
        wordUtilDao =MusicApplication.the().getDaoSession().getWordUtilDao();
        newWordDao =MusicApplication.the().getDaoSession().getNewWordDao();
        uId =application.getUserInfo().getUid();
        // path and selectJson feed the word parsers in initData2. mId is the course id, used as
        // the cache key and in grade and share data. type goes only to DictationFragment, and
        // title appears in the share title.
        path=getIntent().getStringExtra("path");
        mId=getIntent().getStringExtra("mId");
        type=getIntent().getIntExtra("type", 0);
        selectJson=getIntent().getStringExtra("selectJson");
        title=getIntent().getStringExtra("title");
        parentTitle=getIntent().getStringExtra("parentTitle");
        initView();
        initData(path,mId);
    }

    @Override
    protected void onResume() {
        // Re-announces the current tab so fragments can react to the selected position. This is
        // skipped until the data util exists.
        if (reciteWordActivityUtil!=null) {
            sendStopPlayWordBrodcast(reciteWordActivityUtil.getSelectPosition());
        }
        super.onResume();
    }

    private void registerMyReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction(SHARE);
        filter.addAction(SURE);
        registerReceiver(myReceiver,filter);
    }

    /**
     * Loads the shared util by one of three routes. A cached util for courseId goes straight to
     * initFragment. Otherwise, on the first call, word questions are fetched, and both success and
     * any failure other than "200" build the util with initData2 and then the fragments. A call
     * made after the request has started only rebuilds the util. The loading dialog is shown first
     * and dismissed in initFragment.
     */
    private void initData(final String path, final String courseId){
        if (dialog==null){
            initLoadingDialog();
        }
        if (Utils.getReciteWordActivityUtil(getApplicationContext(),courseId)!=null){
            reciteWordActivityUtil=Utils.getReciteWordActivityUtil(getApplicationContext(),courseId);
            initFragment();
        }else {
            if (wordQuestionEntities==null){
                wordQuestionEntities=new ArrayList<>();
                if (getNewWordHttps==null){
                    getNewWordHttps=new GetNewWordHttps();
                    getNewWordHttps.setWordQuestionListener(new InterfaceUtils.OnWordQuestionListener() {
                        @Override
                        public void onSuccess(List<WordQuestionEntity> wordQuestionEntities) {
                            // Replaces the empty placeholder so initData2 hands the fetched
                            // questions to the three matching-mode utils.
                            ReciteWordsActivity.this.wordQuestionEntities=wordQuestionEntities;
                            initData2(path);
                            initFragment();
                            sendStopPlayWordBrodcast(reciteWordActivityUtil.getSelectPosition());
                        }

                        @Override
                        public void onFail(String error,String msg) {
                            // Error code "200" dismisses the loading dialog and calls repeatLogin
                            // instead of showing tabs. Any other error still builds the tabs, with
                            // the question list left empty.
                            if ("200".equals(error)){
                                if (dialog!=null){
                                    dialog.dismiss();
                                }
                                repeatLogin();
                            }else {
                                initData2(path);
                                initFragment();
                                sendStopPlayWordBrodcast(reciteWordActivityUtil.getSelectPosition());
                            }
                        }
                    });
                }
                getNewWordHttps.getWordQuestions(getApplicationContext(),courseId);
            }else {
                initData2(path);
            }
        }
    }

    /**
     * Builds the word lists and one progress util per practice mode. When selectJson parses to a
     * non-empty list, both lists come from LrcParser with a last argument of 1 (wordUtils) and 0
     * (wordUtils2). Otherwise wordUtils is parsed from path and wordUtils2 falls back to that same
     * list.
     */
    private void initData2(String path){
        reciteWordActivityUtil=new ReciteWordActivityUtil();
        List<WordUtil> wordUtils;
        List<WordUtil> wordUtils2;
        List<CourseWordUtil> courseWordUtils= GsonUtils.stringToListBean(selectJson,CourseWordUtil.class);
        if (courseWordUtils!=null&&courseWordUtils.size()>0){
            wordUtils= LrcParser.getWordUtils(mId,courseWordUtils,1);
            wordUtils2=LrcParser.getWordUtils(mId,courseWordUtils,0);
        }else {
            wordUtils=LrcParser.getWordUtils(path,mId);
            wordUtils2=null;
        }
        // Guarantees wordUtils2 is non-null for the recite util and the third matching util below.
        if (wordUtils2==null){
            wordUtils2=wordUtils;
        }
        // wordUtils2 feeds the first tab and the third matching util. wordUtils feeds the reading,
        // dictation and the other two matching utils. Mode 3 is passed for the first and third
        // matching utils, and mode 4 for the second.
        ReciteWordUtil reciteWordUtil= ReciteWordActivityConfig.initReciteWordUtil(wordUtils2);
        ReciteWordUtil reciteSpeakWordUtil=ReciteWordActivityConfig.initReciteWordUtil(wordUtils);
        DictationUtil dictationUtil=ReciteWordActivityConfig.initDictationUtil(wordUtils);
        DictationEnChMateUtil dictationEnChMateUtil=ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtils,3,wordQuestionEntities);
        DictationEnChMateUtil dictationChEnMateUtil=ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtils,4,wordQuestionEntities);
        DictationEnChMateUtil dictationEnMateUtil=ReciteWordActivityConfig.initDictationEnChMateUtil(wordUtils2,3,wordQuestionEntities);
        reciteWordActivityUtil.setWordUtils(wordUtils);
        reciteWordActivityUtil.setWordUtils2(wordUtils2);
        reciteWordActivityUtil.setReciteWordUtil(reciteWordUtil);
        reciteWordActivityUtil.setReciteSpeakWordUtil(reciteSpeakWordUtil);
        reciteWordActivityUtil.setDictationUtil(dictationUtil);
        reciteWordActivityUtil.setDictationChEnMateUtil(dictationChEnMateUtil);
        reciteWordActivityUtil.setDictationEnChMateUtil(dictationEnChMateUtil);
        reciteWordActivityUtil.setDictationEnMateUtil(dictationEnMateUtil);
    }

    /**
     * Dismisses the loading dialog and creates the six fragments in tab order. It then wraps each
     * title and icon pair as a tab entity and binds them to the tab layout, which shows fragments
     * inside listen_for_word_fl. The stored tab is applied last, after the select listener is set.
     */
    private void initFragment(){
        if (dialog!=null) {
            dialog.dismiss();
        }
        mFragments.add(ReciteWordFragment.getInstance(0, wordUtilDao, newWordDao,reciteWordActivityUtil
                .getReciteWordUtil(), reciteWordActivityUtil.getWordUtils2(), mId));
        // Pairing of tab and qId: reading uses qId[4], the three matching tabs use qId[1] to
        // qId[3], and dictation uses qId[0]. initGradeDialog repeats this pairing for the four
        // graded tabs.
        mFragments.add(WordSSoundFragment.getInstance(1, 1, wordUtilDao, newWordDao,
                reciteWordActivityUtil.getReciteSpeakWordUtil(), reciteWordActivityUtil.getWordUtils(),
                mId, pId, qId[4], lId, 0, model, uId));
        mFragments.add(DictationEnChMateFragment.getInstance(3, 2, newWordDao, sType,
                reciteWordActivityUtil.getDictationEnChMateUtil(), reciteWordActivityUtil.getWordUtils(), mId, pId, qId[1],
                lId, 0, model,uId));
        mFragments.add(DictationEnChMateFragment.getInstance(4, 3, newWordDao, sType,
                reciteWordActivityUtil.getDictationChEnMateUtil(), reciteWordActivityUtil.getWordUtils(), mId, pId, qId[2],
                lId, 0, model,uId));
        mFragments.add(DictationEnChMateFragment.getInstance(5, 4, newWordDao, sType,
                reciteWordActivityUtil.getDictationEnMateUtil(), reciteWordActivityUtil.getWordUtils2(), mId, pId, qId[3],
                lId, 0, model,uId));
        mFragments.add(DictationFragment.getInstance(5, newWordDao, type,
                reciteWordActivityUtil.getDictationUtil(), reciteWordActivityUtil.getWordUtils(), mId, pId, qId[0],
                lId, 0, model,uId));
        for (int i=0;i<mTitles.length;i++){
            // The index is copied into a final local so each anonymous entry returns its own title
            // and icons.
            final int index=i;
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return mTitles[index];
                }

                @Override
                public int getTabSelectedIcon() {
                    return mIconSelectIds[index];
                }

                @Override
                public int getTabUnselectedIcon() {
                    return mIconUnselectIds[index];
                }
            });
        }
        stl.setTabData(mTabEntities,this,R.id.listen_for_word_fl,mFragments);
        stl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Storing the position in the util lets a cached util reopen on the same tab
                // through setCurrentTab below.
                reciteWordActivityUtil.setSelectPosition(position);
                sendStopPlayWordBrodcast(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        stl.setCurrentTab(reciteWordActivityUtil.getSelectPosition());
    }

    private void initView(){
        stl=(CommonTabLayout)findViewById(R.id.listen_for_word_stl);
        viewPager=(ViewPager)findViewById(R.id.listen_for_word_view_pager);
        wordBack=(RelativeLayout)findViewById(R.id.word_back);
        mart=(DragFloatActionButton)findViewById(R.id.recite_word_mart);
        mart.setOnClickListener(this);
        wordBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v==wordBack){
            finish();
        }else if (v==mart){
            initGradeDialog();
        }
    }

    /**
     * Builds and shows a GradeDialog over the four graded tabs in tab order, with names
     * mTitles[2..5] and qIds qId[1], qId[2], qId[3], qId[0]. Each tab also gets a progress count:
     * the answer list size of each of the three matching utils and the isTrue size of the
     * dictation util. Callers that only want scores dismiss it right away. reciteWordActivityUtil
     * must already be set.
     */
    private GradeDialog initGradeDialog(){
        String[] subFragmentName={this.mTitles[2],this.mTitles[3],this.mTitles[4],this.mTitles[5]};
        String lI;
        // Only the dictation entry depends on the rapid-listen setting: lId[0] when it is on,
        // lId[1] when it is off. The other three always use lId[0].
        if (Utils.getRapidlyListen(getApplicationContext())){
            lI=lId[0];
        }else {
            lI=lId[1];
        }
        String[] lIds={lId[0],lId[0],lId[0],lI};
        String[] qIds={qId[1],qId[2],qId[3],qId[0]};
        // Example: if the first matching util holds 7 answers and dictation holds 12 isTrue
        // entries, states is {7, x, y, 12}, one count per tab in the same order as qIds.
        int[] states={reciteWordActivityUtil.getDictationEnChMateUtil().getAnswers().size(),reciteWordActivityUtil.getDictationChEnMateUtil().getAnswers().size(),
                reciteWordActivityUtil.getDictationEnMateUtil().getAnswers().size(),reciteWordActivityUtil.getDictationUtil().getIsTrue().size()};
        GradeDialog gradeDialog=new GradeDialog(this,subFragmentName,mId,pId,qIds,lIds,states,sType);
        gradeDialog.show();
        return gradeDialog;
    }

    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SHARE)) {
                // The dialog is built only to read scores from it, so it is dismissed at once.
                GradeDialog gradeDialog = initGradeDialog();
                gradeDialog.dismiss();
                String typeName = intent.getStringExtra("typeName");
                intent.getStringExtra("type");
                double score = 0.0;
                // The score index comes from the typeName extra: the first literal maps to
                // getScore(0), the second (same text as mTitles[2]) to getScore(1), and any other
                // name to getScore(2).
                if (typeName.equals("听写")) {
                    score = gradeDialog.getScore(0);
                } else if (typeName.equals("英汉")) {
                    score = gradeDialog.getScore(1);
                } else {
                    score = gradeDialog.getScore(2);
                }
                Intent intent1 = new Intent(getApplicationContext(), ShareActivity.class);
                ShareVo shareVo = new ShareVo();
                MusicApplication application = MusicApplication.the();
                if (application == null) {
                    return;
                }
                String title_msg ;
                // The course name used in the share title and text is the VIP course name when
                // MusicPlayService reports fragment id 1, otherwise the free course name. The
                // local parentTitle shadows the field.
                if(MusicPlayService.getFragmentId()==1){
                    title_msg= application.getUserInfo().getVipcoursename();

                }else {
                    title_msg= application.getUserInfo().getFreecoursename();
                }
                String parentTitle = title_msg;
                // The share title joins the course name, a dash, this screen's title and a fixed
                // suffix. The share URL carries mId as its cid parameter.
                shareVo.setShareTitle(parentTitle + "-" + title + "成绩排行榜");
                shareVo.setShareText("我在" + parentTitle + "中得了" + score + ",不服来战");
                shareVo.setShareImgUrl("http://www.learning-app.example/st/img/share.jpg");
                shareVo.setShareUrl("https://api.learning-app.example/question/rank?cid="+mId);
                shareVo.setShareType(1);
                // ShareActivity receives the filled ShareVo under "bean" along with screenType 1.
                intent1.putExtra("bean",shareVo);
                intent1.putExtra("screenType", 1);
                startActivity(intent1);
                 } else if (intent.getAction().equals(SURE)) {
                 }
        }
    };

    /**
     * Resets the dictation util and the first two matching utils in place. Chips become empty
     * strings, correctness and answer-shown flags become false, scores -1.0, chosen answers -1,
     * selection 0, and the right and wrong answer lists are cleared. Values are set rather than
     * removed, so each list keeps one slot per word. The third matching util is left unchanged.
     */
    private void martData(){
        DictationUtil dictationUtil=reciteWordActivityUtil.getDictationUtil();
        for (List<String>copyWord:dictationUtil.getCopyWordChips()){
            for (int i=0;i<copyWord.size();i++){
                copyWord.set(i,"");
            }
        }
        dictationUtil.setSelectPosition(0);
        List<Boolean>isTrues=dictationUtil.getIsTrue();
        for (int i=0;i<isTrues.size();i++){
            isTrues.set(i,false);
        }
        List<Double>scores=dictationUtil.getScore();
        for (int i=0;i<scores.size();i++){
            scores.set(i,-1.0);
        }
        dictationUtil.getErrorAnswer().clear();
        dictationUtil.getTrueAnswer().clear();
        DictationEnChMateUtil dictationEnChMateUtil=reciteWordActivityUtil.getDictationEnChMateUtil();
        List<Integer>myAnswers=dictationEnChMateUtil.getMyAnswers();
        for (int i=0;i<myAnswers.size();i++){
            myAnswers.set(i,-1);
        }
        List<Boolean>isAnswerShows=dictationEnChMateUtil.getIsAnswerShow();
        for (int i=0;i<isAnswerShows.size();i++){
            isAnswerShows.set(i,false);
        }
        List<Double>scores2=dictationEnChMateUtil.getScore();
        for (int i=0;i<scores2.size();i++){
            scores2.set(i,-1.0);
        }
        dictationEnChMateUtil.setSelectPosition(0);
        dictationEnChMateUtil.getTrueAnswer().clear();
        dictationEnChMateUtil.getErrorAnswer().clear();
        DictationEnChMateUtil dictationChEnMateUtil=reciteWordActivityUtil.getDictationChEnMateUtil();
        List<Integer>myAnswers2=dictationChEnMateUtil.getMyAnswers();
        for (int i=0;i<myAnswers2.size();i++){
            myAnswers2.set(i,-1);
        }
        List<Boolean>isAnswerShows2=dictationChEnMateUtil.getIsAnswerShow();
        for (int i=0;i<isAnswerShows2.size();i++){
            isAnswerShows2.set(i,false);
        }
        List<Double>scores3=dictationChEnMateUtil.getScore();
        for (int i=0;i<scores3.size();i++){
            scores3.set(i,-1.0);
        }
        dictationChEnMateUtil.setSelectPosition(0);
        dictationChEnMateUtil.getTrueAnswer().clear();
        dictationChEnMateUtil.getErrorAnswer().clear();
    }

    /**
     * A new Intent is built on each call, and receivers read the selected tab from its "position"
     * extra.
     */
    private void sendStopPlayWordBrodcast(int position){
        Intent intent=new Intent();
        intent.putExtra("position",position);
        intent.setAction(STOP_PLAY_WORD);
        sendBroadcast(intent);
    }

    private void sendMartBrodcast(){
        Intent intent=new Intent();
        intent.setAction(MART);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // The util is cached under mId before scores are submitted, so reopening the same course
        // restores progress and the selected tab.
        Utils.setReciteWordActivityUtil(getApplicationContext(),reciteWordActivityUtil,mId);
        // Scores can only be submitted once the word data has been loaded
        if (reciteWordActivityUtil!=null) {
            // A fresh dialog supplies the current per-tab counts and ids for submitScore, and is
            // dismissed right after it is shown.
            GradeDialog gradeDialog=initGradeDialog();
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
        }
        // Matches the registration made at the start of onCreate.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * Created on the first initData call. Back press and outside touches cannot cancel it, so it
     * stays until initFragment or the "200" failure path dismisses it.
     */
    private void initLoadingDialog() {
        Context context = ReciteWordsActivity.this;
        dialog = new LoadingDialog.Builder(context)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
        dialog.show();
    }
}
