/*
 * Runs a paged English–Chinese matching dictation: a ViewPager shows one child fragment per word
 * and a ListView index beside it tracks the same position. Per-word state comes from a
 * DictationEnChMateUtil, and scores are written back through it: options, correct answers, the
 * learner's answers, answer visibility, right/wrong sets and the selected position. SyntheticAudio
 * speaks the current word when the page changes, when the play button is pressed or when a
 * broadcast arrives. A Timer hands replays back through a Handler. Broadcasts registered in
 * onCreateView and removed in onDestroy deliver answer results, replay requests and a reset to the
 * first page, and dragging past the last page sends a submit-score broadcast.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceActivityAdapter;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.utils.DictationEnChMateUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.WordSetDialog;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Host fragment; the child pages report answers back by broadcast rather than by direct calls.
 */
public class DictationEnChMateFragment extends Fragment implements View.OnClickListener{
    private DictationEnChMateUtil dictationEnChMateUtil;
    private List<WordUtil> wordUtils;
    private FragmentPagerAdapter adapter;
    private ImageView shadowView, mainPlayWord, addNewWord;
    private ViewPager readerViewPager;
    private List<Boolean> isAnswerShow;
    private List<Integer> answers, myAnswers;
    private List<List<String>> options;
    private WordSetDialog wordSetDialog;
    private ImageView wordSet;
    private SyntheticAudio syntheticAudio;
    /**
     * Remaining automatic replays; onCompleted counts it down and schedules one more playback
     * while it is nonzero.
     */
    private int playNum = 0;
    /**
     * id picks the speech rule: 3 and 5 speak on every page change, and 4 speaks from the play
     * button only once that page's answer is shown. type 0 allows the submit-on-overscroll, and
     * type 1 means the error book is already open.
     */
    private int id, type;
    private int pagerPosition;
    private int parentPosition;
    private NewWordDao newWordDao;
    private String mId, pId, qId, uId;
    private String[] lIds;
    private boolean isDragPage;
    /**
     * isLastPage and isDragPage are both needed by onPageScrolled to detect a drag beyond the
     * final page.
     */
    private boolean isLastPage;
    /**
     * Cleared after one submit broadcast and set again in onResume, so repeated drags send it once
     * per resume.
     */
    private boolean canJumpPage = true;
    private Set<Integer> trueAnswer, errorAnswer;
    private int sType;
    private int model;

    /**
     * Values go straight into fields instead of an arguments Bundle. A fragment created any other
     * way has a null dictationEnChMateUtil, and onCreateView and onDestroy then skip all setup and
     * teardown.
     */
    public static DictationEnChMateFragment getInstance(int id, int parentPosition, NewWordDao newWordDao, int type,
                                                        DictationEnChMateUtil dictationEnChMateUtil, List<WordUtil> wordUtils,
                                                        String mId, String pId, String qId, String[] lIds, int sType, int model,
                                                        String uId){
        DictationEnChMateFragment dictationEnChMateFragment = new DictationEnChMateFragment();
        dictationEnChMateFragment.id = id;
        dictationEnChMateFragment.model = model;
        dictationEnChMateFragment.parentPosition = parentPosition;
        dictationEnChMateFragment.newWordDao = newWordDao;
        dictationEnChMateFragment.type = type;
        dictationEnChMateFragment.uId = uId;
        dictationEnChMateFragment.dictationEnChMateUtil = dictationEnChMateUtil;
        dictationEnChMateFragment.wordUtils = wordUtils;
        dictationEnChMateFragment.isAnswerShow = dictationEnChMateUtil.getIsAnswerShow();
        dictationEnChMateFragment.answers = dictationEnChMateUtil.getAnswers();
        dictationEnChMateFragment.myAnswers = dictationEnChMateUtil.getMyAnswers();
        dictationEnChMateFragment.options = dictationEnChMateUtil.getOptions();
        dictationEnChMateFragment.mId = mId;
        dictationEnChMateFragment.trueAnswer = dictationEnChMateUtil.getTrueAnswer();
        dictationEnChMateFragment.errorAnswer = dictationEnChMateUtil.getErrorAnswer();
        dictationEnChMateFragment.pId = pId;
        dictationEnChMateFragment.qId = qId;
        dictationEnChMateFragment.lIds = lIds;
        dictationEnChMateFragment.sType = sType;
        return dictationEnChMateFragment;
    }
    private SentenceActivityAdapter sentenceActivityAdapter;
    private ListView listView;
    private Timer timer;
    private WordPlayTask wordPlayTask;

    /**
     * Runs on the Timer's thread and only posts message 0, so speaking starts on the handler's
     * thread.
     */
    class WordPlayTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recite_word_fragment, null);
        // Without the util the view is returned bare, with no receiver, synthesizer or pager
        // wiring.
        if (dictationEnChMateUtil != null){
            registerMyReceiver();
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            initView(view);
        }
        return view;
    }

    private void initView(View view){
        shadowView = (ImageView) view.findViewById(R.id.shadowView);
        readerViewPager = (ViewPager) view.findViewById(R.id.readerViewPager);
        mainPlayWord = (ImageView) view.findViewById(R.id.main_play_word);
        wordSet = (ImageView) view.findViewById(R.id.word_set);
        addNewWord = (ImageView) view.findViewById(R.id.add_new_word);
        listView = (ListView) view.findViewById(R.id.recite_word_fragment_list_view);
        wordSet.setOnClickListener(this);
        mainPlayWord.setOnClickListener(this);
        addNewWord.setOnClickListener(this);

        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return DictationEnChMateChildFragment.getInstance(position, id, parentPosition, newWordDao, type, mId, pId, qId,
                        lIds, sType, uId);
            }

            @Override
            public int getCount() {
                if (wordUtils == null){
                    return 0;
                }
                return wordUtils.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem returns either a reused child or a new one from getItem.
                // initData is called in both cases, so every page is refilled from the lists at
                // the same index, and every list needs an entry for each word index.
                DictationEnChMateChildFragment dictationEnChMateChildFragment = (DictationEnChMateChildFragment) super.instantiateItem(container, position);
                dictationEnChMateChildFragment.initData(wordUtils.get(position), options.get(position),
                        answers.get(position), isAnswerShow.get(position),
                        myAnswers.get(position), dictationEnChMateUtil.gettId());
                return dictationEnChMateChildFragment;
            }

            /*每次刷新都重建页面*/
            @Override
            public int getItemPosition(Object object) {
                // Together with notifyDataSetChanged in the reset broadcast, this makes every
                // child be instantiated again and re-read its data.
                return POSITION_NONE;
            }
        };
        readerViewPager.setAdapter(adapter);
        readerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The shadow slides in as the page moves. With a 1080 px pager and a 540 px offset
                // it sits at 540, and at offset 0 it is fully off to the right.
                shadowView.setTranslationX(readerViewPager.getWidth() - positionOffsetPixels);
                // A drag on the last page cannot move further, so the offset stays 0 while
                // dragging. That combination is taken as a request to submit, and only when type
                // is 0.
                if (isLastPage && isDragPage && (positionOffsetPixels == 0) && type == 0) {
                    if (canJumpPage){
                        /*避免用户频繁进行拖动操作而一次次的发送“提交”广播*/
                        canJumpPage = false;
                        // The submit token adds "1" after pId and qId, so "p" and "q" give "pq1";
                        // the error-book token below has no suffix.
                        String token = pId + qId + "1";
                        SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(), mId, token, model, parentPosition);
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                pagerPosition = i;
                if (id == 3 || id == 5){
                    syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);
                }
                dictationEnChMateUtil.setSelectPosition(i);
                sentenceActivityAdapter.setSelectPosition(i);
                // The index list scrolls so the selected row sits two rows below the top. Page 5
                // selects row 3, and pages 0 to 2 leave the list where it is.
                if (i > 2){
                    listView.setSelection(i - 2);
                }
                isLastPage = i == adapter.getCount() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                isDragPage = i == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });

        // The list adapter must exist before the restoring setCurrentItem below, because
        // onPageSelected calls it. Unlike getCount, this line does not check wordUtils for null.
        listView.setAdapter(sentenceActivityAdapter = new SentenceActivityAdapter(wordUtils.size(), getContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pagerPosition = position;
                // The click listener's own id parameter hides the field, so the outer instance is
                // named explicitly.
                if (DictationEnChMateFragment.this.id == 3 || DictationEnChMateFragment.this.id == 5){
                    syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);
                }
                dictationEnChMateUtil.setSelectPosition(position);
                sentenceActivityAdapter.setSelectPosition(position);
                // Moving the pager also runs onPageSelected, which updates isLastPage and the
                // util.
                readerViewPager.setCurrentItem(position);
            }
        });
        sentenceActivityAdapter.initAnswer(trueAnswer, errorAnswer);
        // The page chosen before, kept in the util, is restored.
        readerViewPager.setCurrentItem(dictationEnChMateUtil.getSelectPosition());
        // Set directly so the flag is right even if no page-selected callback fires for the
        // restored item. With three words restored to index 2 it starts true.
        isLastPage = readerViewPager.getCurrentItem() == adapter.getCount() - 1;
    }

    @Override
    public void onClick(View v) {
        if (v == mainPlayWord){
            if (id == 3 || DictationEnChMateFragment.this.id == 5){
                syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);
            }else if (id == 4){
                // For id 4 the word is spoken only after that page's answer has been revealed.
                if (isAnswerShow.get(pagerPosition)){
                    syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);
                }
            }
        }else if (v == wordSet){
            if (id == 5){
                StartIntentConfig.startToExplainActivity(getActivity(), uId, pId, qId);
            }else {
                Toast.makeText(getContext(), R.string.set_develop, Toast.LENGTH_SHORT).show();
            }
        }else if (v == addNewWord){
            // In the error book (type 1) a toast reports that it is already open instead of
            // broadcasting again.
            if (type == 1){
                Toast.makeText(getContext(), "您已进入错题本", Toast.LENGTH_SHORT).show();
            }else {
                String token = pId + qId;
                SendBroadcastUtil.sendToErrorActivityBroadcast(getContext(), token, type);
            }
        }
    }

    android.os.Handler handler = new android.os.Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Speaks the word at pagerPosition when the message is handled, which may differ from
            // the page at the time the replay was scheduled.
            syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);
        }
    };

    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {}//开始合成时调用

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            // With playNum at 2, the first completion drops it to 1 and schedules a replay, and
            // the replay drops it to 0 and schedules another. The third completion stops, giving
            // two replays.
            if (playNum != 0){
                playNum--;
                if (timer == null){
                    timer =  new Timer();
                }
                // Any pending replay is cancelled first, so at most one task waits on the timer.
                if (wordPlayTask != null){
                    wordPlayTask.cancel();
                }
                wordPlayTask = new WordPlayTask();
                // The next playback starts 2000 ms after the current one finishes.
                timer.schedule(wordPlayTask, 2000);
            }
        }//合成完毕时调用

        @Override
        public void onError(String s) {

        }
    };

    /**
     * Registered on the activity, not the fragment. onDestroy unregisters it under the same
     * dictationEnChMateUtil check, so the two calls always pair up.
     */
    private void registerMyReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DELETE_WORD");
        intentFilter.addAction("com.yctlw.ycwy.fragments.DictationEnChMateChildFragment.PLAY");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.MART");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterMyReceiver(){
        getActivity().unregisterReceiver(myReceiver);
    }
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DELETE_WORD")){

            }else if (intent.getAction().equals("com.yctlw.ycwy.fragments.DictationEnChMateChildFragment.PLAY")){
                // The extras id and type name the sending exercise. A missing myAnswer defaults to
                // -1, which is read as "no answer given".
                int id = intent.getIntExtra("id", 0);
                boolean isResultShow = intent.getBooleanExtra("isAnswerShow", false);
                int myAnswer = intent.getIntExtra("myAnswer", -1);
                int tType = intent.getIntExtra("type", 0);
                // Only the host whose parentPosition and type match reacts. Other instances of
                // this fragment ignore the broadcast.
                if (id == parentPosition && type == tType){
                    if (DictationEnChMateFragment.this.id == 3 || DictationEnChMateFragment.this.id == 5){
                        syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);
                    }else if (DictationEnChMateFragment.this.id == 4){
                        if (isResultShow){
                            syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);
                        }
                    }
                    // The result is stored at the current pagerPosition, not at a position taken
                    // from the intent, so it assumes the sender is the visible page.
                    if (myAnswer != -1){
                        boolean answerIsTrue = intent.getBooleanExtra("answerIsTrue", false);
                        isAnswerShow.set(pagerPosition, isResultShow);
                        myAnswers.set(pagerPosition,myAnswer);
                        sentenceActivityAdapter.setTrueOrErrorAnswer(answerIsTrue, pagerPosition);
                        if (answerIsTrue){
                           // A correct match scores 0.3 and a wrong one 0.0. With no answer the
                           // page's score becomes -1.0, and its shown/answer entries are left
                           // unchanged.
                           dictationEnChMateUtil.getScore().set(pagerPosition, 0.3);
                            Toast.makeText(getContext(), "得分+0.3", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getContext(), "得分+0", Toast.LENGTH_SHORT).show();
                            dictationEnChMateUtil.getScore().set(pagerPosition, 0.0);
                        }
                    }else {
                        dictationEnChMateUtil.getScore().set(pagerPosition, -1.0);
                    }
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD")){
                int position = intent.getIntExtra("position", 0);
                // The replay happens only when the broadcast's position is the visible page, id is
                // 3, and that index exists in wordUtils.
                if (pagerPosition == position && id == 3 && wordUtils != null && wordUtils.size() - 1 >= pagerPosition){
                    syntheticAudio.startSpeaking(wordUtils.get(pagerPosition).getWordName(), syntheticAudioListener);
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.MART")){
                // Resets to the first page and, through POSITION_NONE, rebuilds every child from
                // the current lists.
                readerViewPager.setCurrentItem(0);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Speech is stopped, the receiver removed and the timer cancelled, so no callback or
        // replay outlives the fragment.
        super.onDestroy();
        if (syntheticAudio != null){
            syntheticAudio.stopSpeaking();
        }
        if (dictationEnChMateUtil != null){
            unregisterMyReceiver();
        }
        cancelTimer();
    }

    /**
     * cancel stops the timer thread and purge drops cancelled tasks. Clearing the field makes
     * onCompleted create a fresh Timer if playback is triggered again.
     */
    private void cancelTimer(){
        if (timer != null){
            if (wordPlayTask != null){
                wordPlayTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        canJumpPage = true;
    }
}
