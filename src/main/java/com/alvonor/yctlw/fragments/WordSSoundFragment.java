/*
 * Hosts a pager of per-word speaking pages and a synced index list for one word set, and relays
 * playback and scoring events between them and the rest of the app through broadcasts. getInstance
 * hands in the word list, DAOs and ids; onCreateView then builds the list, the pager of
 * WordSSoundChildFragment pages, the auto-play settings and a SingEngine instance that every page
 * shares. Page changes update reciteWordUtil, the list selection and, with auto-evaluation on, ask
 * for playback. Results come back through myReceiver and mark the list; a drag past the last page
 * broadcasts a score submission.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.xs.SingEngine;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnEndCallback;
import com.xs.impl.ResultListener;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ErrorWordAllActivity;
import com.alvonor.yctlw.adapter.SentenceActivityAdapter;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.dao.WordUtilDao;
import com.alvonor.yctlw.utils.ReciteWordUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.WordSetDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The pager and the list always point at the same word: each one's selection handler updates
 * reciteWordUtil and the other view. trueAnswer and errorAnswer are the sets handed to the list
 * adapter through initAnswer.
 */
public class WordSSoundFragment extends Fragment implements View.OnClickListener {
    private List<WordUtil> wordUtils;
    private int wordType;
    private NewWordDao newWordDao;
    private WordUtilDao wordUtilDao;
    private ReciteWordUtil reciteWordUtil;
    private SentenceActivityAdapter newOverAllActivityAdapter;

    private ListView listView;
    private ImageView shadowView;
    private ViewPager readerViewPager;
    private FragmentPagerAdapter adapter;
    private Timer timer;
    private WordPlayTask wordPlayTask;
    private RelativeLayout bottomBg;
    private ImageView mainPlayWord,wordSet;
    private WordSetDialog wordSetDialog;
    private String uId,mId,pId,qId,lIds[];
    private int sType,model,pagerPosition,parentPagePosition;
    private TextView explain;
    private Set<Integer> trueAnswer,errorAnswer;

    private static final String TAG = "WordSSoundFragment";
    public static final String MAIN_PLAY_WORD="com.yctlw.ycwy.fragments.WordSSoundFragment.MAIN_PLAY_WORD",
            ADD_NEW_WORD="com.yctlw.ycwy.fragments.WordSSoundFragment.ADD_NEW_WORD",MAIN_PLAY_NEXT_WORD="com.yctlw.ycwy.fragments.WordSSoundFragment.MAIN_PLAY_NEXT_WORD",
            WORD_TYPE="com.yctlw.ycwy.fragments.WordSSoundFragment.WORD_TYPE",RESULT="com.yctlw.ycwy.fragments.WordSSoundFragment.RESULT";
    private boolean isPlay,speakIsOpen=true,evaluateIsOpen=true,isLastPage,isDragPage,canJumpPage=true;
    private int playWordType,playPosition,speakNum=3,oldSpeakNum,speakInterval=1,evaluateJump=60;
    private SyntheticAudio syntheticAudio;
    private Toast mToast;
    private SingEngine mEngine;
    /**
     * Values go straight into fields rather than an arguments Bundle. A fragment the framework
     * recreates on its own therefore has them all null, which is why onCreateView and onDestroy
     * test reciteWordUtil first. lIds needs at least one element, because the last-page drag reads
     * lIds[0].
     */
    public static WordSSoundFragment getInstance(int wordType, int parentPagePosition, WordUtilDao wordUtilDao, NewWordDao newWordDao,
                                                 ReciteWordUtil reciteWordUtil, List<WordUtil> wordUtils, String mId, String pId, String qId,String[] lIds,int sType,int model,String uId){
        WordSSoundFragment wordSSoundFragment=new WordSSoundFragment();
        wordSSoundFragment.wordType=wordType;
        wordSSoundFragment.parentPagePosition=parentPagePosition;
        wordSSoundFragment.uId=uId;
        wordSSoundFragment.wordUtilDao=wordUtilDao;
        wordSSoundFragment.newWordDao=newWordDao;
        wordSSoundFragment.reciteWordUtil=reciteWordUtil;
        wordSSoundFragment.wordUtils=wordUtils;
        wordSSoundFragment.mId=mId;
        wordSSoundFragment.pId=pId;
        wordSSoundFragment.qId=qId;
        wordSSoundFragment.lIds=lIds;
        wordSSoundFragment.sType=sType;
        wordSSoundFragment.model=model;
        return wordSSoundFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without the dependencies from getInstance only the empty layout is returned, and no
        // receiver, engine or pager is set up.
        View view = inflater.inflate(R.layout.ssound_word_fragment, null);
        if(reciteWordUtil!=null) {
            // Registered before the views exist, so results broadcast by child pages are caught
            // from the start. onDestroy unregisters under the same reciteWordUtil check.
            registerMyReceiver();
            // The sets must exist before initView passes them to the list adapter.
            trueAnswer=new HashSet<>();
            errorAnswer=new HashSet<>();
            initView(view);
            initData();
            initWordSetData();
            // One Toast is reused by showTip, so a new message replaces the shown text instead of
            // queuing another toast.
            mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            // Runs last and completes on a worker thread. Pages built by the pager before it
            // finishes read mEngine while it is still unset.
            initEngine();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets a later drag past the last page submit the score again once the user comes back to
        // this screen.
        canJumpPage=true;
    }

    private void initView(View view) {
        shadowView=view.findViewById(R.id.shadowView);
        readerViewPager =view.findViewById(R.id.readerViewPager);
        listView =view.findViewById(R.id.recite_word_fragment_list_view);
        mainPlayWord =view.findViewById(R.id.main_play_word);
        wordSet =view.findViewById(R.id.word_set);
        explain =view.findViewById(R.id.word_ssound_explain);
        bottomBg =view.findViewById(R.id.listen_for_word_fragment_bottom);
        // Word type 2 hides the bottom bar that holds the play and settings buttons.
        if(wordType==2){
            bottomBg.setVisibility(View.GONE);
        }else {
            bottomBg.setVisibility(View.VISIBLE);
        }
        wordSet.setOnClickListener(this);
        mainPlayWord.setOnClickListener(this);
        explain.setOnClickListener(this);
        readerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The shadow slides in from the right edge as the next page scrolls. For example,
                // a 1080 px wide pager with 540 px of offset places it at 540.
                shadowView.setTranslationX(readerViewPager.getWidth()- positionOffsetPixels);
                //判断当前在 最后一页，且是手动滑动到边界时
                if(isLastPage&&isDragPage&&positionOffsetPixels==0&&canJumpPage){
                    canJumpPage=false;
                    SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(),mId,pId+qId+lIds[0],model,parentPagePosition);
                }
            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition=position;
                reciteWordUtil.setPageSelect(pagerPosition);
                newOverAllActivityAdapter.setSelectPosition(pagerPosition);
                // Only auto-evaluation starts playback on a page change, and never for word type
                // 2. For type 0 the speakIsOpen flag is not checked here.
                if(evaluateIsOpen&&wordType!=2)
                sendMainPlayWordBroadcast();

                // Scrolls so the selected word sits third from the top once there are rows above
                // it. Position 5 shows row 3 first; positions 0 to 2 scroll to the word itself.
                if (pagerPosition>2){
                    listView.setSelection(pagerPosition-2);
                }else {
                    listView.setSelection(pagerPosition);
                }
                isLastPage=pagerPosition==adapter.getCount()-1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pages reached through setCurrentItem never count as a drag, so they never
                // submit the score.
                isDragPage=state==ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        // The adapter only receives the word count, so it tracks rows by position rather than by
        // word content.
        listView.setAdapter(newOverAllActivityAdapter=new SentenceActivityAdapter(wordUtils.size(),getContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                newOverAllActivityAdapter.setSelectPosition(position);
                reciteWordUtil.setPageSelect(position);
                // Moving the pager also fires onPageSelected, which repeats the selection and may
                // start playback.
                readerViewPager.setCurrentItem(position);
            }
        });
        // Restores the index row saved in reciteWordUtil so the list matches the page initData
        // will open.
        newOverAllActivityAdapter.setSelectPosition(reciteWordUtil.getPageSelect());
        newOverAllActivityAdapter.initAnswer(trueAnswer,errorAnswer);
    }

    private void initData() {
        if(adapter!=null){
            adapter=null;
        }
        // Each call creates a new adapter over the current wordUtils, which lets the DELETE_WORD
        // branch rebuild the pages after the list changes.
        readerViewPager.setAdapter(adapter=new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter asks getItem only when no fragment exists yet for a
                // position. Each page therefore keeps the engine, the word and the selected
                // position it was given at creation.
                return WordSSoundChildFragment.getInstance(position,wordType, wordUtilDao, reciteWordUtil.getSelectPosition(), syntheticAudio, syntheticAudioListener,wordUtils.get(position),mEngine,pId,qId,lIds,sType,mId,uId);
            }

            @Override
            public int getCount() {
                return wordUtils.size();
            }

        });
        // Opens the page saved in reciteWordUtil.
        readerViewPager.setCurrentItem(reciteWordUtil.getPageSelect());
        // Computed here as well, so a set with one word, or a restore onto the final page, can
        // submit on drag without first changing pages.
        isLastPage=readerViewPager.getCurrentItem()==adapter.getCount()-1;
    }

    /**
     * Reloads the stored preferences for this word type: reading settings for type 0, evaluation
     * settings for types 1 and 2. Other type values keep the defaults. It runs again after each
     * settings toggle and WORD_SET broadcast.
     */
    private void initWordSetData() {
        if(wordType==0){
            speakIsOpen= Utils.getAutomaticReading(getContext());
            // Stored counts are one lower than the value used. A stored 2 gives speakNum 3, and
            // oldSpeakNum keeps that value so WordPlayTask can restore it after the last
            // repetition.
            oldSpeakNum=speakNum= Utils.getSpeakNum(getContext())+1;
            speakInterval=1;
            initTimer(!speakIsOpen);
        }else if(wordType==1||wordType==2){
            evaluateIsOpen=Utils.getAutomaticEvaluation(getContext());
            oldSpeakNum=speakNum= Utils.getEvaluationNum(getContext())+1;
            speakInterval= Utils.getEvaluationInterval(getContext())+1;
            // A stored skip value of n becomes n*10+50. So 0 gives 50 and 1 gives 60, the field's
            // default.
            evaluateJump=(Utils.getEvaluationSkip(getContext())*10)+50;
            // The timer is only torn down when the feature is off; turning it on does not create a
            // timer here.
            initTimer(!evaluateIsOpen);
        }
        initSetBg();
    }

    /**
     * Shows the on or off icon from the flag that belongs to this word type: speakIsOpen for type
     * 0, evaluateIsOpen otherwise.
     */
    private void initSetBg() {
        if(wordType==0){
            if(speakIsOpen){
                wordSet.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.aut_open));
            }else{
                wordSet.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.aut_close));
            }
        }else {
            if(evaluateIsOpen){
                wordSet.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.aut_open));
            }else{
                wordSet.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.aut_close));
            }
        }
    }

    /**
     * Does nothing when the argument is false or no timer exists. Otherwise it cancels the pending
     * task, then the timer, and purges the cancelled tasks before dropping the reference.
     */
    private void initTimer(boolean isOpen) {
        if(isOpen&&timer!=null){
            if(wordPlayTask!=null)
                wordPlayTask.cancel();
            timer.cancel();
            timer.purge();
            timer=null;
        }
    }

    @Override
    public void onClick(View view) {
        if(view== mainPlayWord){
           sendMainPlayWordBroadcast();
        }else if(view== explain){
            StartIntentConfig.startToVideoExplainActivity(getContext(), SentenceDataHelperUtil.getExplain(pId,qId));
        }else if(view== wordSet){
            if(wordType==0) {
                // Writes the inverted preference first; initWordSetData then reads it back, so the
                // field and the icon follow the stored value.
                Utils.setAutomaticReading(getContext(), !speakIsOpen);
                initWordSetData();
                // The settings dialog appears only when reading was just switched on. It is
                // created once and reused, and its data is refreshed after show.
                if(speakIsOpen){
                    if(wordSetDialog==null){
                        wordSetDialog= new WordSetDialog(getActivity(), 0);
                    }
                    wordSetDialog.show();
                    wordSetDialog.initData();
                }
            }else {
                Utils.setAutomaticEvaluation(getContext(), !evaluateIsOpen);
                initWordSetData();
            }
        }
    }

    /**
     * Receives the codes posted by WordPlayTask: 0 after the final repetition and 1 for each one
     * before it.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:

                    break;
                case 1:

                    break;
            }
        }
    };

    private void showTip(String msg) {
        mToast.setText(msg);
        mToast.show();

    }

    /**
     * Listeners get the current page in "position" and this fragment's type in "word_type", so
     * they can tell apart the fragments sharing the action.
     */
    private void sendMainPlayWordBroadcast() {
        Intent mainPlayWord = new Intent();
        mainPlayWord.putExtra("position", pagerPosition);
        mainPlayWord.putExtra("word_type", wordType);
        mainPlayWord.setAction(MAIN_PLAY_WORD);
        getContext().sendBroadcast(mainPlayWord);
    }

    /**
     * Same extras as the main play broadcast, plus "isFlip".
     */
    private void sendMainPlayNextWordBroadcast(boolean isFlip) {
        Intent mainPlayNextWord = new Intent();
        mainPlayNextWord.putExtra("position", pagerPosition);
        mainPlayNextWord.putExtra("word_type", wordType);
        mainPlayNextWord.putExtra("isFlip",isFlip);
        mainPlayNextWord.setAction(MAIN_PLAY_NEXT_WORD);
        getContext().sendBroadcast(mainPlayNextWord);
    }

    private void sendAddNewWordBroadcast() {
        Intent addNewWord = new Intent();
        addNewWord.putExtra("position", pagerPosition);
        addNewWord.putExtra("word_type", wordType);
        addNewWord.setAction(ADD_NEW_WORD);
        getContext().sendBroadcast(addNewWord);
    }

    private void sendWordTypeBroadcast() {
        Intent addNewWord = new Intent();
        addNewWord.putExtra("word_type", wordType);
        addNewWord.setAction(WORD_TYPE);
        getContext().sendBroadcast(addNewWord);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Only these four actions are in the filter. The other branches in myReceiver run only for
     * intents that match one of them.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD");
        intentFilter.addAction("com.yctlw.ycwy.fragments.WordSSoundChildFragment.RESULT");
        intentFilter.addAction("com.yctlw.ycwy.fragments.WordSSoundChildFragment.ERROR_WORD");
        getActivity().registerReceiver(myReceiver,intentFilter);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DELETE_WORD")) {
                initData();
                adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("PLAY_WORD_POSITION")) {
                playWordType = intent.getIntExtra("wordType", 0);
                playPosition = intent.getIntExtra("position", 0);

                if ((wordType== 0&& speakIsOpen) || ((wordType== 1||wordType== 2)&& evaluateIsOpen)) {
                    if (!isPlay) {
                        isPlay = true;
                        mainPlayWord.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_stop));
                    }
                }
            } else if (intent.getAction().equals("ITEM_PLAY_WORD_POSITION")) {
                // When an item play belongs to this word type, any auto-play timer stops and
                // speakNum resets to 3 rather than to oldSpeakNum.
                playWordType = intent.getIntExtra("wordType", 0);
                if (playWordType == wordType) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        speakNum = 3;
                    }

                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.views.WordSetDialog.WORD_SET")) {
                initWordSetData();
            }else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD")) {
                // Clears the playing flag and always tears down the timer. The button icon is
                // reset only while auto-play is on for this type.
                isPlay=false;
                initTimer(true);
                if ((wordType== 0&& speakIsOpen) || ((wordType== 1||wordType== 2)&& evaluateIsOpen)) {
                    mainPlayWord.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ting));
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordSSoundChildFragment.RESULT")) {
                // Child pages report each score. It is applied only when it belongs to the page
                // now shown and to this word type; results for other pages are dropped.
                int position=intent.getIntExtra("position",0);
                int type=intent.getIntExtra("word_type",0);
                boolean result=intent.getBooleanExtra("wordScore",false);
                if(position==pagerPosition&& type==wordType ){
                   newOverAllActivityAdapter.setTrueOrErrorAnswer(result,position);
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordSSoundChildFragment.ERROR_WORD")) {
                int position=intent.getIntExtra("position",0);
                int type=intent.getIntExtra("word_type",0);
                // Opens the error-word list for this set, always with type 1, but only for the
                // current page and word type.
                if(position==pagerPosition&& type==wordType ){
                    Intent errorAll=new Intent(getContext(), ErrorWordAllActivity.class);
                    errorAll.putExtra("mId",mId);
                    errorAll.putExtra("type",1);
                    startActivity(errorAll);
                }
            }

        }
    };

    /**
     * Shared by every child page for speech synthesis; only errors produce a visible effect, shown
     * as a toast.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onCompleted(MediaPlayer mp) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onError(String msg) {
            showTip(msg);
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops synthesis, unregisters the receiver only if it was registered, removes any timer
        // and cancels the engine if it was created.
        if(syntheticAudio!=null)
        syntheticAudio.stopSpeaking();
        if(reciteWordUtil!=null)
        unregisterMyReceiver();
        initTimer(true);
        if(mEngine!=null)
        mEngine.cancel();
    }

    /**
     * Configures the engine in order: callbacks, WAV capture, cloud scoring, log level, volume
     * reporting off, front VAD off, then keys and config. createEngine comes last. Any exception
     * is only printed, which can leave mEngine null or half configured.
     */
    private void initEngine(){
        new Thread(){
            @Override
            public void run() {
                try {
                    mEngine= SingEngine.newInstance(getContext());

                    mEngine.setListener(mResultListener);
                    mEngine.setOnEndCallback(mOnEndCallback);
                    mEngine.setAudioErrorCallback(mAudioErrorCallback);//设置录音失败的回调
                    mEngine.setAudioType(AudioTypeEnum.WAV);//设置采样格式
                    mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    mEngine.setLogLevel(4L);
                    mEngine.disableVolume();//close the voice energy value return
                    mEngine.setOpenVad(false,null);//front Vad
                    JSONObject jsonObject = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    mEngine.setNewCfg(jsonObject);
                    mEngine.createEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    OnEndCallback mOnEndCallback= new OnEndCallback() {
        @Override
        public void onEnd(ResultBody resultBody) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    };

    AudioErrorCallback mAudioErrorCallback =new AudioErrorCallback(){
        @Override
        public void onAudioError(int type) {
            Log.d("SSound", "错误码：" + type);
        }
    };
    /**
     * Engine callbacks can arrive off the main thread, which is why onResult moves to the UI
     * thread before broadcasting.
     */
    ResultListener mResultListener=new ResultListener() {
        @Override
        public void onResult(final JSONObject jsonObject) {
            Log.d(TAG, jsonObject.toString());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // pagerPosition is read when the posted runnable runs, so the result is tagged
                    // with the page shown at that moment.
                    sendResultBroadcast(jsonObject.toString());
                }
            });

        }
        @Override
        public void onUpdateVolume(int i) {
            Log.w(TAG,"threadId: "+Thread.currentThread().getId()+"  onUpdateVolume: "+i);
        }
        @Override
        public void onBegin() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
        @Override
        public void onRecordLengthOut() {

            Log.w(TAG,"threadId: "+Thread.currentThread().getId()+"  onRecordLengthOut: 录音超时");
        }
        @Override
        public void onEnd(int i,String s) {
            Log.w(TAG,"threadId: "+Thread.currentThread().getId()+"  onEnd: "+i);

        }
        @Override
        public void onBackVadTimeOut() {
            Log.w(TAG,"threadId: "+Thread.currentThread().getId()+"  onBackVadTimeOut: 后置超时");
        }
        @Override
        public void onFrontVadTimeOut() {
            Log.w(TAG,"threadId: "+Thread.currentThread().getId()+"  onFrontVadTimeOut: 前置超时");
        }
        @Override
        public void onPlayCompeleted() {
        }
        @Override
        public void onRecordingBuffer(byte[] bytes, int i) {

        }
        @Override
        public void onReady() {
            Log.w(TAG,"threadId: "+Thread.currentThread().getId()+"  onReady");
        }
        @Override
        public void onRecordStop() {
        }
    };
    /**
     * Each run counts down nothing itself: it posts 1 while more repetitions remain, and on the
     * last one posts 0 and restores speakNum from oldSpeakNum for the next word.
     */
    class WordPlayTask extends TimerTask {

        @Override
        public void run() {
            if (speakNum == 1) {
                handler.sendEmptyMessage(0);
                speakNum=oldSpeakNum;
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Unlike the other broadcasts, the word type travels under "type" here, and the raw engine
     * JSON goes in "result" as a string.
     */
    private void sendResultBroadcast(String result) {
        Intent addNewWord = new Intent();
        addNewWord.putExtra("position", pagerPosition);
        addNewWord.putExtra("type", wordType);
        addNewWord.putExtra("result", result);
        addNewWord.setAction(RESULT);
        getContext().sendBroadcast(addNewWord);
    }
}
