/*
 * Runs a timed word quiz: it fetches questions for the course words passed in the intent, shows
 * one word per ViewPager page, speaks each word, and gives every page eight seconds before it asks
 * for an automatic submit. Answer results come back through a broadcast receiver, which updates a
 * status list (0 right, 1 wrong, -1 unanswered) shown in a side ListView. On a right answer the
 * word is spoken again, and when that speech completes the quiz moves to the next page. On a wrong
 * answer a sound and a dialog appear, and the word is replayed and the quiz moves on once the
 * dialog is confirmed. After the last page, or on interruption, it returns the course word list as
 * JSON in its result.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionGroupsPositionBaseAdapter;
import com.alvonor.yctlw.entity.QuestionGroupsWordEnEntity;
import com.alvonor.yctlw.entity.WordEnEntity;
import com.alvonor.yctlw.entity.WordQuestionEntity;
import com.alvonor.yctlw.fragments.WordTestFragment;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class WordTestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the fetched word list and the selected page index. It stays null until the question
     * request succeeds with a non-empty list.
     */
    private QuestionGroupsWordEnEntity wordEnEntity;
    private ViewPagerSlide readerViewPager;
    private ListView listView;
    private TextView baseTitleTv, wordTestInterruptTv, wordTestTimeTv;
    private ImageView shadowView, mainPlayWord, addNewWord;
    private Button wordSet;
    private DragFloatActionButton mark;
    /**
     * One status per page, in page order: 0 answered right, 1 answered wrong, -1 not submitted
     * yet. It is shared with baseAdapter, which is updated after each change.
     */
    private List<Integer> positions;
    private List<WordEnEntity> wordEnEntities;
    private QuestionGroupsPositionBaseAdapter baseAdapter;
    private LoadingDialog dialog;
    private GetNewWordHttps getNewWordHttps;
    private Animation animation;
    /**
     * mId is passed to the request, the data helper, each fragment and LrcParser; nId picks the
     * speech path in play.
     */
    private String mId, nId;
    /**
     * Index of the page on screen. It is set in onPageSelected and used by the receiver, nextWord
     * and the auto-submit broadcast.
     */
    private int pagerPosition;
    List<CourseWordUtil> courseWordUtils;
    private MediaPlayer mediaPlayer;
    /**
     * Index 0 is played for error type 0 and index 1 for any other type; see playErrorMp3.
     */
    private int[] mp3s = new int[]{R.raw.warning, R.raw.interrupt};
    private MessageDialog tipErrorDialog;
    /**
     * Action sent when a page's countdown ends, with the page index in the "pagePosition" extra.
     */
    public static final String AUTO_SUBMIT = "WordTestActivity.AUTO_SUBMIT";

    private SyntheticAudio syntheticAudio;
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {

        }

        // Every spoken word ends here, but nextWord returns at once unless the current page has
        // been submitted. Speech started on page selection therefore does not advance, while
        // speech after an answer does.
        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            nextWord();
        }

        @Override
        public void onError(String errorMessage) {
            L.t(getApplicationContext(), errorMessage);
            nextWord();
        }
    };

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.CHECK_ANSWER")){

                // Missing extras default to page 0 and a wrong answer.
                int playPosition = intent.getIntExtra("playPosition", 0);
                boolean isRight = intent.getBooleanExtra("isRight", false);
                // Broadcasts for any page other than the one on screen are ignored.
                if (playPosition == pagerPosition) {
                    boolean isSubmit = wordEnEntities.get(pagerPosition).isSubmit();

                    if (isSubmit) {
                        // A submitted answer stops the countdown so it cannot send an auto-submit
                        // for a page that is already answered.
                        countDownTimerCancel();
                        if (isRight) {
                            positions.set(playPosition, 0);
                        } else {
                            positions.set(playPosition, 1);
                        }
                    } else {
                        positions.set(playPosition, -1);
                    }
                    baseAdapter.setPositions(positions);

                    if (isSubmit) {
                        if (isRight) {
                            // Speaking the word again leads, through onCompleted and nextWord, to
                            // the next page or to the exit after the last page.
                            play(playPosition);
                        } else {
                            // Type 0 selects the first message and sound; any nonzero type selects
                            // the timeout message and the second sound.
                            int type = intent.getIntExtra("type", 0);
                            playErrorMp3(type);
                            String msg = "答题错误";
                            if (type != 0) {
                                msg = "答题超时";
                            }
                            // The dialog is built once and reused. Only its message and stored
                            // page change on later errors.
                            if (tipErrorDialog == null) {
                                tipErrorDialog = new MessageDialog(WordTestActivity.this, "提示", "确定", Gravity.TOP);
                                tipErrorDialog.setTouchOutside(false);
                                tipErrorDialog.setCancelVisibility(View.GONE);
                                tipErrorDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                    @Override
                                    public void onSureClick() {
                                        // Replays the page stored by setType. Its completion then
                                        // advances the quiz the same way a right answer does.
                                        play(tipErrorDialog.getType());

                                    }

                                    @Override
                                    public void onCancelClick(int type) {

                                    }
                                });
                            }
                            tipErrorDialog.show();
                            tipErrorDialog.initData(msg);
                            tipErrorDialog.setType(playPosition);
                        }
                    }

                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_test);
        // The receiver is registered before any data loads and is unregistered in onDestroy.
        registerMyReceiver();
        mId = getIntent().getStringExtra("mId");
        nId = getIntent().getStringExtra("nId");
        // The word list that is filtered and returned in exitWordTest.
        courseWordUtils = GsonUtils.stringToListBean(getIntent().getStringExtra("words"), CourseWordUtil.class);
        initView();
        initLoadingDialog();
        syntheticAudio = SyntheticAudio.createSynthesizer(getApplicationContext());
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.s_sound_anim);
        baseTitleTv.setText("单词速测");
        wordSet.setVisibility(View.GONE);
        addNewWord.setVisibility(View.GONE);
        mark.setVisibility(View.GONE);
        initData();
    }

    private void initView(){
        baseTitleTv = (TextView) findViewById(R.id.base_title);
        wordTestInterruptTv = (TextView) findViewById(R.id.word_test_interrupt);
        wordTestTimeTv = (TextView) findViewById(R.id.word_test_time);
        shadowView = (ImageView) findViewById(R.id.shadowView);
        readerViewPager = (ViewPagerSlide) findViewById(R.id.readerViewPager);
        mainPlayWord = (ImageView) findViewById(R.id.main_play_word);
        wordSet = (Button) findViewById(R.id.word_set);
        addNewWord = (ImageView) findViewById(R.id.add_new_word);
        listView = (ListView) findViewById(R.id.recite_word_fragment_list_view);
        mark = (DragFloatActionButton) findViewById(R.id.word_en_fragment_mart);
        mainPlayWord.setOnClickListener(this);
        wordTestInterruptTv.setOnClickListener(this);
        wordSet.setText("重做");
    }

    public void OnBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view == mainPlayWord){
            // Replaying the current word does not advance, because nextWord returns while the page
            // is unsubmitted.
            play(pagerPosition);
        }else if(view == wordTestInterruptTv){
            // Type 0 returns courseWordUtils unchanged.
            exitWordTest(0);
        }
    }

    private void initData() {
        // The request object and its listener are created only once, so calling this again reuses
        // them.
        if (getNewWordHttps == null) {
            getNewWordHttps = new GetNewWordHttps();
        }
        if(getNewWordHttps.getWordQuestionListener() == null){
            getNewWordHttps.setWordQuestionListener(new InterfaceUtils.OnWordQuestionListener() {
                @Override
                public void onSuccess(List<WordQuestionEntity> wordQuestionEntities) {
                    List<WordEnEntity> arrayList = QuestionGroupsDataHelper.getWordEnEntities(courseWordUtils, wordQuestionEntities, mId);
                    // An empty result closes the loading dialog and shows a message, and no pages
                    // are built.
                    if(arrayList.size() > 0){
                        wordEnEntity = new QuestionGroupsWordEnEntity();
                        wordEnEntity.setWordEnEntities(arrayList);
                        initFragment();
                    }else {
                        dialog.dismiss();
                        L.t(getApplicationContext(), "获取数据失败");
                    }
                }

                @Override
                public void onFail(String errCode, String msg) {
                    // Error code "2000" calls repeatLogin; any other code shows the server
                    // message. The loading dialog is closed in both cases.
                    if ("2000".equals(errCode)) {
                        repeatLogin();
                    } else {
                        L.t(getApplicationContext(), msg);
                    }
                    dialog.dismiss();
                }
            });
        }
        getNewWordHttps.getWordQuestions(getApplicationContext(), mId);
    }

    private void initFragment() {
        wordEnEntities = wordEnEntity.getWordEnEntities();
        // Each page is a WordTestFragment built from the entity at that index, and the page count
        // equals the number of entities.
        readerViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return WordTestFragment.newInstance(mId, wordEnEntities.get(position), position, nId);
            }

            @Override
            public int getCount() {
                return wordEnEntities.size();
            }

            // Left empty, so any state passed to the adapter is dropped.
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {

            }
        });

        readerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Slides the shadow in from the right edge as the next page is dragged in. For
                // example, with width 1080 and offset 270, translationX is 810.
                shadowView.setTranslationX(readerViewPager.getWidth() - positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                wordEnEntity.setSelectPosition(position);
                baseAdapter.setSelectPosition(position);
                play(position);
                // Keeps the selected row about third from the top. For example, page 5 scrolls the
                // list to row 3, while pages 0 to 2 scroll to their own row.
                if(position > 2)
                    listView.setSelection(position - 2);
                else {
                    listView.setSelection(position);
                }
                pagerPosition = position;
                // Restarts the eight-second countdown for the newly shown page.
                initCountDownTimer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Must run before the adapter is created, because the adapter is built from positions.
        initPositions();
        baseAdapter = new QuestionGroupsPositionBaseAdapter(getApplicationContext(), positions, wordEnEntity.getSelectPosition());
        listView.setAdapter(baseAdapter);
        // Setting the current item to the page already shown does not fire onPageSelected, so page
        // 0 needs its audio and countdown started here.
        if(wordEnEntity.getSelectPosition() == 0){
            play(wordEnEntity.getSelectPosition());
            initCountDownTimer();
        }
        readerViewPager.setCurrentItem(wordEnEntity.getSelectPosition());
        // Closes the loading dialog shown in onCreate now that the pages exist.
        dialog.dismiss();
        mainPlayWord.startAnimation(animation);

    }

    /**
     * Builds the initial status from each entity's submit and right flags, using the same codes as
     * the receiver.
     */
    private void initPositions(){
        positions = new ArrayList<>();
        for(WordEnEntity entity: wordEnEntities){
            if(entity.isSubmit()){
                if(entity.isRight()){
                    positions.add(0);
                }else {
                    positions.add(1);
                }
            }else {
                positions.add(-1);
            }
        }
    }

    /**
     * Chooses the speech source. When nId is "17" it uses startJapanSpeaking with the word and its
     * phonogram. Otherwise it plays the entity's URL if one is set, and falls back to synthesizing
     * the word. All three paths report to syntheticAudioListener.
     */
    private void play(int position) {
        String playWord = wordEnEntities.get(position).getWordUtil().getWordName();
        String auther = wordEnEntities.get(position).getWordUtil().getWordPhonogram();
        if("17".equals(nId)){
            syntheticAudio.startJapanSpeaking(playWord, auther, "japan", syntheticAudioListener);
        }else {
            String url = wordEnEntities.get(position).getUrl();
            if(TextUtils.isEmpty(url)){
                syntheticAudio.startSpeaking(playWord, auther, syntheticAudioListener);
            }else {
                syntheticAudio.startUrlSpeaking(url, syntheticAudioListener);
            }
        }
    }

    /**
     * Advances only after the current page is submitted. On the last page it finishes the test
     * with type 1 instead of moving past the end.
     */
    private void nextWord(){
        if(!wordEnEntities.get(pagerPosition).isSubmit()) return;
        if(pagerPosition == wordEnEntities.size() -1){
            exitWordTest(1);
        }else {
            readerViewPager.setCurrentItem(pagerPosition + 1);
        }
    }

    /**
     *
     * @param type 退出类型：0代表中断退出，1代表测试完成退出。
     */
    private void exitWordTest(int type){
        // For each entity answered right, removes the first course word whose parsed name matches
        // ignoring case. For example, with course words [a, b, c] and a and c right, the result is
        // [b]. Unsubmitted and wrong words stay in the list.
        if(type == 1){
            for(WordEnEntity entity: wordEnEntities){
                if(entity.isSubmit() && entity.isRight()){
                    WordUtil wordUtil = entity.getWordUtil();
                    for (CourseWordUtil util: courseWordUtils){
                        WordUtil util1 = LrcParser.getWordUtil(util.getWord(), mId);
                        if(util1 == null) continue;
                        if(util1 != null && wordUtil != null && util1.getWordName().equalsIgnoreCase(wordUtil.getWordName())){
                            courseWordUtils.remove(util);
                            // The break is needed: removing from the list inside its own for-each
                            // and then going on with the loop would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }

            }
        }
        Intent intent = new Intent();
        intent.putExtra("words", GsonUtils.objectToString(courseWordUtils));
        intent.putExtra("exitType", type);
        // The caller reads the remaining words from "words" and the exit type from "exitType".
        setResult(24, intent);
        finish();
    }

    private void registerMyReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.CHECK_ANSWER");
        registerReceiver(myReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        // Stops a running countdown so it cannot broadcast an auto-submit after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initLoadingDialog(){
        // Not cancelable, so the user cannot dismiss it while the questions are loading.
        dialog = new LoadingDialog.Builder(this)
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
        dialog.show();
    }

    private CountDownTimer countDownTimer;
    private void initCountDownTimer(){
        if(countDownTimer == null){
            // Eight seconds with a one-second tick. The label shows the remaining whole seconds
            // plus one, so 7999 ms left shows 8 and 450 ms shows 1.
            countDownTimer = new CountDownTimer(8 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    wordTestTimeTv.setText(String.valueOf("本题" + (millisUntilFinished / 1000 + 1) + "秒后将自动提交"));
                }

                @Override
                public void onFinish() {
                    // Asks for the current page to be submitted and hides the label. The answer
                    // result then comes back through the receiver.
                    sendAutoSubmit();
                    wordTestTimeTv.setVisibility(View.GONE);
                }
            };
        }else {
            // Reusing the timer: cancel first, then restart it from eight seconds below.
            countDownTimerCancel();
        }

        countDownTimer.start();
        wordTestTimeTv.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the countdown label even when no timer exists yet.
     */
    private void countDownTimerCancel(){
        if(countDownTimer != null)
            countDownTimer.cancel();
        wordTestTimeTv.setVisibility(View.GONE);
    }

    private void sendAutoSubmit(){
        Intent intent = new Intent();
        intent.setAction(AUTO_SUBMIT);
        intent.putExtra("pagePosition", pagerPosition);
        sendBroadcast(intent);
    }

    /**
     * Type of the sound loaded in mediaPlayer; -1 means none has been loaded.
     */
    private int playType = -1;
    private void playErrorMp3(int type){
        int sound = type == 0 ? mp3s[0]: mp3s[1];
        // The loaded player is reused when the same type plays again. A different type releases it
        // and creates a player for the other sound.
        if(mediaPlayer != null){
            if(playType != type){
                mediaPlayer.release();
                playType = type;
                mediaPlayer = MediaPlayer.create(getApplicationContext(), sound);
            }
        }else {
            playType = type;
            mediaPlayer = MediaPlayer.create(getApplicationContext(), sound);
        }

        mediaPlayer.start();
    }

}
