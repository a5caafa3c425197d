/*
 * Runs a timed spelling quiz over a word list passed in the launching intent as JSON, one
 * WordSpellTestFragment per pager page. The activity and the fragments talk only through
 * broadcasts. SURE and CLEAR go out with the current pagePosition, and REMOVE_CHECK_ANSWER comes
 * back with the result for a page. The result updates the side list's status codes and the shared
 * isSubmit flag. A correct answer speaks the word and then moves to the next page. A wrong or
 * timed-out answer plays a warning clip and shows a dialog whose confirm button speaks the word.
 * When nId is "17", the handwriting SDK is set up before anything else. On finishing, the
 * remaining words go back as JSON with result code 24.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sinovoice.hcicloudsdk.api.HciCloudSys;
import com.sinovoice.hcicloudsdk.api.hwr.HciCloudHwr;
import com.sinovoice.hcicloudsdk.common.InitParam;
import com.sinovoice.hcicloudsdk.common.Session;
import com.sinovoice.hcicloudsdk.common.hwr.HwrConfig;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.entity.QuestionGroupsSpellEntity;
import com.alvonor.yctlw.entity.SpellEntity;
import com.alvonor.yctlw.fragments.WordSpellTestFragment;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.utils.tts.AccountInfo;
import com.alvonor.yctlw.utils.tts.TtsUtil;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordSpellTestActivity extends BaseActivity implements View.OnClickListener{

    private TextView clearTv , sureTv ,wordTestInterruptTv1 , wordTestInterruptTv2 ,wordTestTimeTv;
    private ViewPagerSlide viewPager;
    private ListView listView;
    private QuestionGroupsPositionBaseAdapter positionBaseAdapter;
    private String mId , nId;
    private QuestionGroupsSpellEntity groupsSpellEntity;
    private List<SpellEntity> spellEntityList;
    private int pagePosition;
    private List<CourseWordUtil> courseWordUtils;
    private List<Integer> positions;
    /**
     * Mirrors the submit flag of the page now shown; play and nextWord do nothing while it is
     * false, and it is refreshed by initSureBg and by the answer receiver.
     */
    private boolean  isSubmit ;//当前页面有没有答题
    //mp3音频
    private SyntheticAudio syntheticAudio ;
    /**
     * Index 0 is played for a wrong answer (type 0) and index 1 for a timeout (any other type), as
     * chosen in playErrorMp3.
     */
    private int[] mp3s = {R.raw.warning ,R.raw.interrupt};
    private MediaPlayer mediaPlayer;
    /**
     * Records which clip type mediaPlayer was created for; -1 means none yet, so the first
     * playErrorMp3 call always creates a player.
     */
    private int playType = -1;
    //硬笔模块
    public static final String CLEAR = "com.yctlw.ycwy.WordSpellTestActivity.CLEAR";
    public static final String SURE = "com.yctlw.ycwy.WordSpellTestActivity.SURE";

    private AccountInfo mAccountInfo ;
    private HwrConfig hwrConfig ;
    private Session session ;
    private IntentFilter filter ;
    private LoadingDialog dialog; //loading
    private CountDownTimer countDownTimer;
    /**
     * Duration of the current countdownTimer; initCountDownTimer rebuilds the timer only when the
     * newly computed duration differs from this value.
     */
    private long countDownTime = 1000 * 8L;
    private List<String> fillOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the intent extras come first because nId decides the handwriting setup
        // and courseWordUtils feeds initData; the handwriting objects must exist before initData
        // builds fragments that receive them; and the loading dialog must exist before initData,
        // which dismisses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_spell_test);
        initIntent();
        if("17".equals(nId)){
            // On a failed handwriting setup the method returns here, so the receiver, views,
            // loading dialog and data are never set up.
            if(!initTtsUtil()) return;
        }
        registerMyReceiver();
        initView();
        initLoadingDialog();
        syntheticAudio = SyntheticAudio.createSynthesizer(getApplicationContext());
        initData();

    }
    private void initView(){
        ((TextView)findViewById(R.id.base_title)).setText("单词速测");
        clearTv = (TextView) findViewById(R.id.word_spell_test_clear);
        viewPager = (ViewPagerSlide) findViewById(R.id.word_spell_test_view_pager);
        listView = (ListView) findViewById(R.id.word_spell_test_list);
        sureTv = (TextView) findViewById(R.id.word_spell_test_sure);
        wordTestInterruptTv1 = (TextView) findViewById(R.id.word_spell_test_interrupt1);
        wordTestInterruptTv2 = (TextView) findViewById(R.id.word_spell_test_interrupt2);
        wordTestTimeTv = (TextView) findViewById(R.id.word_spell_test_time);
        clearTv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
        wordTestInterruptTv1.setOnClickListener(this);
        wordTestInterruptTv2.setOnClickListener(this);
    }

    /**
     * The local list shadows the field; the field is assigned later in initFragment from
     * groupsSpellEntity. An empty list dismisses the loading dialog, shows a toast and leaves the
     * pager with no adapter.
     */
    private void initData(){
        List<SpellEntity> spellEntityList = null;
        groupsSpellEntity = new QuestionGroupsSpellEntity();
        spellEntityList = QuestionGroupsDataHelper.getSpellEntityList(courseWordUtils , mId , nId);

        if( spellEntityList.size() == 0){
            dialog.dismiss();
            L.t(getApplicationContext(),"数据初始化出错");
            return;
        }
        groupsSpellEntity.setSpellEntityList(spellEntityList);
        initFragment();

    }

    private void initFragment(){
        // Sets the field that the page adapter, the page listener, play, nextWord and the timer
        // all index by pagePosition.
        spellEntityList = groupsSpellEntity.getSpellEntityList();

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its own entity plus the handwriting account, config and session,
                // which stay null unless nId is "17" and setup succeeded.
                return WordSpellTestFragment.newInstance(position , mId , spellEntityList.get(position) , nId ,mAccountInfo , hwrConfig , session);
            }

            @Override
            public int getCount() {
                return spellEntityList.size();
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
                //do nothing
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position;
                positionBaseAdapter.setSelectPosition(position);
                // Keeps the selected row near the top of the side list, e.g. page 5 scrolls so row
                // 3 is first, while pages 0 to 2 keep row 0 first.
                if(position > 2){
                    listView.setSelection(position - 2);
                }else {
                    listView.setSelection(0);
                }
                //初始化当前页面的提交状态
                initSureBg();
                //开启倒计时
                initCountDownTimer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //初始化pagePosition
        initPagePosition();
        // positions is still unset on this first run; initPositions on the next line builds the
        // list and hands it to the adapter through setPositions.
        positionBaseAdapter = new QuestionGroupsPositionBaseAdapter(getApplicationContext() , positions ,pagePosition);
        listView.setAdapter(positionBaseAdapter);
        initPositions();
        //自动播放
        if( pagePosition == 0){
            play();
            initCountDownTimer();
        }else {
            viewPager.setCurrentItem(pagePosition);
        }

        dialog.dismiss();
    }
    /**
     * After a spoken word finishes, or fails with its message toasted, nextWord advances the
     * pager. That leads to onPageSelected and a fresh countdown for the next page.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {

        }
        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            nextWord();
        }
        @Override
        public void onError(String s) {
            L.t(getApplicationContext() , s);
            nextWord();
        }
    };


    //初始化pagePosition
    private void initPagePosition(){
        pagePosition  = groupsSpellEntity.getPosition();
    }

    //初始化当前页面的提交状态
    private void initSureBg(){
        // Takes element 0, the submitted flag, of the pair built by initSubmitAndRight for the
        // current page.
        isSubmit = initSubmitAndRight(spellEntityList.get(pagePosition))[0];
    }

    /**
     * Speaks the current word only after the page is submitted; nId "0" and "18" use
     * startSpeaking, every other nId uses startJapanSpeaking with "japan". Completion is reported
     * to syntheticAudioListener, which calls nextWord.
     */
    private void play(){
        if(isSubmit){
           String wordName = spellEntityList.get(pagePosition).getWordUtil().getWordName();
           String wordPhonogram = spellEntityList.get(pagePosition).getWordUtil().getWordPhonogram();
            //播放日文和英文
            if(!"0".equals(nId) && !"18".equals(nId)){
                syntheticAudio.startJapanSpeaking(wordName ,wordPhonogram ,"japan", syntheticAudioListener);
            }else{
                syntheticAudio.startSpeaking(wordName , wordPhonogram ,syntheticAudioListener);
            }
        }
    }
    /**
     * On the last page the quiz ends as if finished normally, e.g. with 10 pages, pagePosition 9
     * calls exitWordTest(1) instead of moving to page 10.
     */
    private void nextWord(){
        if(!isSubmit){
            return;
        }
        if(pagePosition == (spellEntityList.size() - 1)){
            //到头啦
            exitWordTest(1);
        }else{
            viewPager.setCurrentItem(pagePosition + 1);
        }
    }
    //type 1掌握的单词 2未掌握的单词
    private void exitWordTest(int type){
        WordUtil wordUtil ;
        if(type == 1){
            for(SpellEntity spellEntity : spellEntityList){
                boolean[] booleen = initSubmitAndRight(spellEntity);
                if(booleen[0] && booleen[1]){
                    wordUtil = spellEntity.getWordUtil();
                    for(CourseWordUtil courseWordUtil  : courseWordUtils ){
                        WordUtil wordUtil1 = LrcParser.getWordUtil(courseWordUtil.getWord() ,mId);
                        if(wordUtil1 != null &&  wordUtil1 !=null &&
                                wordUtil != null && wordUtil1.getWordName().equalsIgnoreCase(wordUtil.getWordName())){
                            // Breaking right after the removal stops the for-each loop before it
                            // touches the modified list, which would otherwise throw
                            // ConcurrentModificationException; only the first matching entry is
                            // removed per correct word.
                            courseWordUtils.remove(courseWordUtil);
                            break;
                        }
                    }
                }
            }
        }else if (type == 2){
            courseWordUtils.clear();
        }

        Intent intent = new Intent();
        intent.putExtra("words" , GsonUtils.objectToString(courseWordUtils));
        intent.putExtra("exitType" , type);
        setResult(24  , intent);
        finish();
    }

    @SuppressWarnings("all")
    private boolean[] initSubmitAndRight(SpellEntity spellEntity){
        boolean[] booleans = new boolean[2];
        if("0".equals(nId) || "18".equals(nId)){
            booleans[0] = spellEntity.isSubmit1();
            booleans[1] = spellEntity.isRight1();
            return booleans;
        }
        booleans[0] = spellEntity.getSpellModel2Entity().isSubmit();
        booleans[1] = spellEntity.getSpellModel2Entity().isRight();
        return booleans;
    }

    /**
     * Builds one status code per page in page order, 0 for right, 1 for wrong and -1 for
     * unanswered; the receiver later overwrites entries by page index.
     */
    private void initPositions(){
        positions = new ArrayList<>();
        for(SpellEntity spellEntity : spellEntityList){
            boolean[] booleans = initSubmitAndRight(spellEntity);
            boolean isSubmit = booleans[0];
            boolean isRight = booleans[1];
            if(isSubmit){
                if(isRight){
                    positions.add(0);
                }else {
                    positions.add(1);
                }
            }else {
                positions.add(-1);//未做题
            }
        }
        positionBaseAdapter.setPositions(positions);
    }

    /**
     * Closes the activity without setting a result, unlike exitWordTest.
     */
    public void OnBack(View view){
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view == sureTv){
            // Cancelling first keeps the countdown from also sending a timeout submit (submitType
            // 1) after this manual one (submitType 0).
            countDownTimerCancel();
            sendSureBroadcast(0);
        }else if(view == clearTv){
            sendClearBroadcast();
        }else if(view == wordTestInterruptTv1){
            exitWordTest(1);
        }else if(view == wordTestInterruptTv2){
            exitWordTest(2);
        }

    }

    //硬笔select
    private void sendSureBroadcast(int submitType){
        Intent intent = new Intent();
        intent.putExtra("pagePosition" , pagePosition);
        intent.putExtra("submitType" , submitType);
        intent.setAction(SURE);
        sendBroadcast(intent);
    }
    //硬笔clear
    private void sendClearBroadcast(){
        Intent intent = new Intent();
        intent.putExtra("pagePosition" , pagePosition);
        intent.setAction(CLEAR);
        sendBroadcast(intent);
    }
    /**
     * The dialog cannot be cancelled by the user; it is dismissed at the end of initFragment or
     * when initData finds no words.
     */
    private void initLoadingDialog(){
        dialog = new LoadingDialog.Builder(this)
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
        dialog.show();
    }

    /**
     * Steps run in order: load the account, build the init parameters, check the authorization,
     * init handwriting recognition, build the config, then create and start the session. Each
     * failure shows a toast and returns false; failures after initParam release the layers already
     * started, HWR before system. True means hwrConfig and session are ready.
     */
    private boolean initTtsUtil(){

        mAccountInfo=AccountInfo.getInstance();
        boolean bExist ;
        bExist=mAccountInfo.loadAccountInfo(getApplicationContext());
        if (!bExist) {
            L.t(getApplicationContext() , "初始化手写模板失败");
            mAccountInfo = null;
            return false;
        }
        InitParam str = TtsUtil.getInstance().initParam(getApplicationContext());
        if(str == null){
            L.t(getApplicationContext() , "手写系统初始化失败");
            mAccountInfo = null;
            return false;
        }
        if(!TtsUtil.getInstance().checkAuthAndUpdateAuth()){
            HciCloudSys.hciRelease();                       // 反初始化
            L.t(getApplicationContext() , "手写模板过期");
            return false;
        }
        if (!TtsUtil.getInstance().initHwrInitParam(getApplicationContext(), mAccountInfo)){
            HciCloudSys.hciRelease();
            L.t(getApplicationContext() , "HWR初始化失败");
            return false;
        }
        hwrConfig = TtsUtil.getInstance().initHwrConfig(mAccountInfo);

        session = TtsUtil.getInstance().initSession();

        if(!TtsUtil.getInstance().startSession(hwrConfig , session)){
            HciCloudHwr.hciHwrRelease();
            HciCloudSys.hciRelease();
            L.t(getApplicationContext() , "开启会话失败");
            return false;
        }
        return true;
    }

    private void initIntent(){
        mId = getIntent().getStringExtra("mId");
        nId = getIntent().getStringExtra("nId");
        // This list is the one exitWordTest trims or clears and sends back as the result.
        courseWordUtils = GsonUtils.stringToListBean(getIntent().getStringExtra("words") ,CourseWordUtil.class );

    }
    private void registerMyReceiver(){
        // A non-null filter also tells onDestroy that the receiver was registered and the
        // handwriting session may need stopping.
        filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.fragments.WordSpellTestFragment.REMOVE_CHECK_ANSWER");
        registerReceiver(myReceiver, filter);
    }
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @SuppressWarnings("all")
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.yctlw.ycwy.fragments.WordSpellTestFragment.REMOVE_CHECK_ANSWER")){
                int position = intent.getIntExtra("position" , 0);
                // Only results for the page now shown are applied; a missing position extra counts
                // as page 0.
                if(position == pagePosition ){
                    boolean isSubmit = intent.getBooleanExtra("isSubmit" , false);
                    boolean isRight = intent.getBooleanExtra("isRight" , false);
                    // A submitted result records 0 or 1 and sets the activity's isSubmit so play
                    // and nextWord proceed. A correct answer speaks the word at once. A wrong one
                    // plays a clip and waits for the dialog's confirm to speak. An unsubmitted
                    // result resets the page to -1.
                    if(isSubmit){
                        //0 答对、1 答错
                        if(isRight){
                            positions.set(position , 0);
                        }else {
                            positions.set(position , 1);
                        }
                        WordSpellTestActivity.this.isSubmit = isSubmit;
                        if(isRight){
                            play();
                        }else {
                            // The local playType shadows the field; 0 means a wrong answer and 1 a
                            // timeout, and a missing extra counts as wrong.
                            int playType = intent.getIntExtra("type" , 0);//0 答错  1超时
                            playErrorMp3(playType);
                            //dialog提示
                            String message = playType == 0 ? "答题错误" : "答题超时";
                            // The dialog is built once and reused; its message is set after each
                            // show.
                            if(tipErrorDialog == null){
                                tipErrorDialog = new MessageDialog(WordSpellTestActivity.this , "提示" , "确定" , 80);
                                tipErrorDialog.setTouchOutside(false);
                                tipErrorDialog.setCancelVisibility(View.GONE);
                                tipErrorDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                    @Override
                                    public void onSureClick() {
                                        play();
                                    }

                                    @Override
                                    public void onCancelClick(int type) {

                                    }
                                });
                            }
                            tipErrorDialog.show();
                            tipErrorDialog.initData(message);
                        }
                    }else {
                        positions.set(position , -1);
                    }
                    positionBaseAdapter.setPositions(positions);
                    // Re-reads the submitted flag from the entity, so isSubmit follows the
                    // fragment's stored state rather than only the broadcast.
                    initSureBg();

                }
            }
        }
    };
    private MessageDialog tipErrorDialog;

    @Override
    public void onDestroy() {
        // Releases speech, timer and player unconditionally. The receiver and the handwriting SDK
        // are released only when registerMyReceiver ran, since filter is set there.
        super.onDestroy();
        if(syntheticAudio != null && syntheticAudio.isPlaying())
        syntheticAudio.stopSpeaking();
        if(countDownTimer != null)
            countDownTimer.cancel();
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if(filter != null){
            unregisterReceiver(myReceiver);
            if(session != null){
                // Teardown runs in reverse of setup: stop the session, release HWR, then release
                // the system layer.
                HciCloudHwr.hciHwrSessionStop(session);      // 停止识别会话
                HciCloudHwr.hciHwrRelease();                 // 反初始化
                HciCloudSys.hciRelease();                       // 反初始化
            }

        }
    }

    //播放提示语音
    private void playErrorMp3(int type){
        // Reuses the player when the same type repeats and recreates it when the type changes,
        // e.g. wrong then wrong replays the warning player, but a following timeout releases it
        // and creates one for the interrupt clip.
        int res = 0;
        if(type == 0){
            res = mp3s[0];
        }else {
            res = mp3s[1];
        }
        if(mediaPlayer != null){
            if(playType != type){
                mediaPlayer.release();
                playType = type;
                mediaPlayer = MediaPlayer.create(getApplicationContext(), res);
            }
        }else {
            playType = type;
            mediaPlayer = MediaPlayer.create(getApplicationContext(), res);
        }
        mediaPlayer.start();
    }

    //开启timer
    //这里以每8秒计时
    private void initCountDownTimer(){
        // The duration is 8000 ms plus 1000 ms per counted letter beyond four, e.g. "education"
        // has e, u, a, i, o counted, 5 in all, giving 9000 ms.
        long time ;
        int num = getFillNum(spellEntityList.get(pagePosition).getWordUtil().getWordName());
        int baseTime = 8000;
        if(num > 4){
            baseTime = 8000 + (num - 4) * 1000;
        }
        time = baseTime;
        // A changed duration discards the old timer so a new one is built below; an unchanged one
        // is cancelled and restarted, so each call counts from the full duration again.
        if(countDownTime != time){
            countDownTime = time;
            if(countDownTimer != null){
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        if(countDownTimer == null){
            countDownTimer = new CountDownTimer(countDownTime , 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds the shown seconds up, e.g. 7500 ms left gives 7500/1000 = 7, plus 1,
                    // so the label says 8.
                    wordTestTimeTv.setText(String.valueOf("本题" + ((millisUntilFinished / 1000L) + 1) + "秒后将自动提交"));
                }

                @Override
                public void onFinish() {
                    // Expiry submits with submitType 1, which marks a timeout submit rather than a
                    // button press.
                    sendSureBroadcast(1);
                    wordTestTimeTv.setVisibility(View.GONE);
                }
            };
        }else {
            countDownTimerCancel();
        }
        countDownTimer.start();
        wordTestTimeTv.setVisibility(View.VISIBLE);

    }

    private void countDownTimerCancel(){
        if(countDownTimer != null)
            countDownTimer.cancel();
        wordTestTimeTv.setVisibility(View.GONE);
    }

    /**
     * Counts characters whose lowercase form is one of fillOptions, e.g. "Way" counts W, a and y
     * for 3; the option list is built on first use and kept in the field.
     */
    private int getFillNum(String msg){
        char[] chars = msg.toCharArray();
        int num = 0;
        String str = null;
        if(fillOptions == null){
            fillOptions = getOptionFills();
        }
        for(char aChar : chars){
            str = String.valueOf(aChar);
            if(fillOptions.contains(str.toLowerCase())){
                num++;
            }
        }
        return num ;
    }

    private List<String> getOptionFills(){
        // Gives a fresh modifiable list of eight letters, matched by getFillNum against lowercased
        // single characters.
        String[] fills = {"a","e","i","o","u","r","w","y"};
        return new ArrayList<>(Arrays.asList(fills));
    }
}
