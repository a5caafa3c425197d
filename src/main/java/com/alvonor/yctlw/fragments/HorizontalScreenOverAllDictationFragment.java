/*
 * Renders one dictation question. The learner fills the word's chip slots from a grid of options,
 * reveals the word briefly with a prompt button, and submits for grading and a stored score, while
 * a horn button replays synthesized speech. All answer state lives in lists of the shared
 * NewOverAllListenUtil indexed by position (isSure, isShowPrompts, wordChips, copyWordChips,
 * wordOptionLists2), so the host sees each answer. Instances must come from getInstance, because
 * onCreateView depends on the injected fields. A BroadcastReceiver registered with the activity
 * lets the host trigger playback, stop the animation, redo the question or flag the next resume.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.HorizontalScreenOverallDictationFragmentOptionAdapter;
import com.alvonor.yctlw.adapter.HorizontalScreenOverallDictationFragmentWordAdapter;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.NewOverAllListenUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HorizontalScreenOverAllDictationFragment extends Fragment implements View.OnClickListener {

    /**
     * Index of this question in every shared list of newOverAllListenUtill. It is formatted into
     * tId and matched against the "pagerPosition" extra of incoming broadcasts.
     */
    private int position;
    /**
     * Currently selected chip slot. The value -1 means initModel has not run yet; because the
     * field survives view recreation, a returning page keeps its selection.
     */
    private int wordIndex = -1;
    /**
     * Compared with the "fragmentType" broadcast extra so that only the matching fragment reacts
     * to PLAY_WORD, PLAY_REDO and TO_ERROR.
     */
    private int fragmentType;

    private SyntheticAudio syntheticAudio;
    private NewOverAllListenUtil newOverAllListenUtill;
    private SyntheticAudioListener syntheticAudioListener;

    private Button submit;
    private GridView wordGridView;
    private GridView optionGridView;
    private TextView wordName;
    private ImageButton wordPrompt;
    private TextView wordPhonogram;
    private ImageButton wordAnim;

    /**
     * cId is the concatenated key of the score record; lId is picked from lIds according to the
     * listening mode.
     */
    private String mId, pId, qId, lId, tId, cId;
    private String[] lIds;
    private int sType;
    private NewWordDao newWordDao;

    /**
     * When true, only chips for which Utils.checkVowel returns true can be selected and are
     * graded, and lIds[0] is used instead of lIds[1].
     */
    private boolean isRapidlyListen;
    private boolean isShowErrorAnswerBg;
    private WordUtil wordUtil;
    private HorizontalScreenOverallDictationFragmentWordAdapter wordAdapter;
    private HorizontalScreenOverallDictationFragmentOptionAdapter wordOptionAdapter;
    private Timer timer;
    private WordPromptTask wordPromptTask;

    /**
     * Assigns the collaborators and ids straight onto the new instance rather than through an
     * arguments Bundle. tId is derived from position with Utils.getThreeDigits.
     */
    public static HorizontalScreenOverAllDictationFragment getInstance(int position, int fragmentType,
                                                           WordUtil wordUtil,
                                                           NewOverAllListenUtil newOverAllListenUtill,
                                                           SyntheticAudio syntheticAudio,
                                                           SyntheticAudioListener syntheticAudioListener,
                                                           String mId, String pId, String qId,
                                                           String[] lIds, int sType
    ) {
        HorizontalScreenOverAllDictationFragment fragment = new HorizontalScreenOverAllDictationFragment();
        fragment.position = position;
        fragment.fragmentType = fragmentType;
        fragment.wordUtil = wordUtil;
        fragment.newOverAllListenUtill = newOverAllListenUtill;
        fragment.syntheticAudio = syntheticAudio;
        fragment.syntheticAudioListener = syntheticAudioListener;
        fragment.mId = mId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.tId = Utils.getThreeDigits(position);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.horizontal_screen_overall_dictation_fragment, container, false);
        initView(view);
        registerMyReceiver();
        isRapidlyListen = Utils.getRapidlyListen(getContext());
        // initModel runs only on the first view creation. It passes -1, so the submitted and
        // prompt flags are left untouched; the adapters are still null, so the adapter refresh
        // inside it is skipped.
        if (wordIndex == -1) {
            initModel(-1);
        }
        // An already submitted question gets its grading label and colours back. Its score record
        // is not duplicated, because initAnswerBg only inserts when cId has no record.
        if (newOverAllListenUtill.getIsSure().get(position)) {
            initAnswerBg();
        }
        // The adapter receives both the learner's copy and the correct chips, plus the submitted
        // flag, so it can show entries and colour them after grading.
        wordAdapter = new HorizontalScreenOverallDictationFragmentWordAdapter(getContext(), newWordDao,1,  wordUtil,
                newOverAllListenUtill.getCopyWordChips().get(position), wordIndex, newOverAllListenUtill.getIsSure().get(position),
                newOverAllListenUtill.getWordChips().get(position), isRapidlyListen);
        wordGridView.setAdapter(wordAdapter);
        // With column 1, only the first item is measured to size the grid; see calGridViewSumWH.
        calGridViewSumWH(1,wordGridView);
        // wordOptionLists2 is indexed first by question, then by slot, so the options shown always
        // belong to wordIndex.
        wordOptionAdapter = new HorizontalScreenOverallDictationFragmentOptionAdapter(newOverAllListenUtill.getWordOptionLists2().get(position).get(wordIndex), getContext(), isRapidlyListen);
        optionGridView.setAdapter(wordOptionAdapter);
        calGridViewSumWH(1,optionGridView);
        wordPhonogram.setText(wordUtil.getWordTranslate());
        // The name and phonogram stay hidden (set GONE in initView) until the prompt button or
        // submit reveals them; the view called wordPhonogram shows the translation.
        wordName.setText(wordUtil.getWordName()+" " + wordUtil.getWordPhonogram());
        Log.d("oooo", "onCreateView");
        return view;
    }

    private void initView(View view) {
        submit = (Button) view.findViewById(R.id.horizontal_screen_overall_dictation_submit);
        wordGridView = (GridView) view.findViewById(R.id.horizontal_screen_overall_dictation_word_grid);
        optionGridView = (GridView) view.findViewById(R.id.horizontal_screen_overall_dictation_option_grid);
        wordName = (TextView) view.findViewById(R.id.horizontal_screen_overall_dictation_word_name);
        wordPrompt = (ImageButton) view.findViewById(R.id.horizontal_screen_overall_dictation_word_prompt);
        wordPhonogram = (TextView) view.findViewById(R.id.horizontal_screen_overall_dictation_word_phonogram);
        wordAnim = (ImageButton) view.findViewById(R.id.horizontal_screen_overall_dictation_horn);
        wordName.setVisibility(View.GONE);
        submit.setOnClickListener(this);
        wordPrompt.setOnClickListener(this);
        wordAnim.setOnClickListener(this);
        optionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The lambda parameter position shadows the field, hence the qualified this.
                // Clicks are ignored once the question is submitted.
                if (!newOverAllListenUtill.getIsSure().get(HorizontalScreenOverAllDictationFragment.this.position)) {
                    setOptionClick(position);
                    // The option list is reloaded because setOptionClick has moved wordIndex to
                    // another slot.
                    wordOptionAdapter.initData(newOverAllListenUtill.getWordOptionLists2().get(HorizontalScreenOverAllDictationFragment.this.position).get(wordIndex));
                }
            }
        });
        wordGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!newOverAllListenUtill.getIsSure().get(HorizontalScreenOverAllDictationFragment.this.position)) {
                    // In rapid mode, tapping a slot that fails checkVowel does nothing, so the
                    // selection stays on vowel slots.
                    if (isRapidlyListen) {
                        if (!Utils.checkVowel(newOverAllListenUtill.getWordChips().get(HorizontalScreenOverAllDictationFragment.this.position).get(position), position)) {
                            return;
                        }
                    }
                    wordIndex = position;
                    wordOptionAdapter.initData(newOverAllListenUtill.getWordOptionLists2().get(HorizontalScreenOverAllDictationFragment.this.position).get(wordIndex));
                    wordAdapter.initData(wordIndex, newOverAllListenUtill.getCopyWordChips().get(HorizontalScreenOverAllDictationFragment.this.position));
                }
            }
        });
    }

    /**
     * Writes the chosen option into the learner's copy at wordIndex, then advances the selection.
     * In normal mode with 4 chips and wordIndex 3, the index becomes 4, which equals the size, so
     * it drops back to 3 and the last slot stays selected.
     */
    private void setOptionClick(int position) {
        List<String> copyWordChips = newOverAllListenUtill.getCopyWordChips().get(HorizontalScreenOverAllDictationFragment.this.position);
        List<String> wordChips = newOverAllListenUtill.getWordChips().get(HorizontalScreenOverAllDictationFragment.this.position);
        copyWordChips.set(wordIndex, (String) wordOptionAdapter.getItem(position));
        wordIndex++;
        boolean isHasVowel = false;
        // Rapid mode searches forward for the next vowel slot. With vowel slots 1 and 3, filling
        // slot 1 moves the selection to 3.
        if (isRapidlyListen) {
            for (int i = wordIndex; i < wordChips.size(); i++) {
                if (Utils.checkVowel(wordChips.get(i), i)) {
                    wordIndex = i;
                    isHasVowel = true;
                    break;
                }
            }
        }
        // If no later vowel slot exists, rapid mode steps back to the slot just filled; filling
        // slot 3 in the example above leaves the selection at 3.
        if (!isHasVowel) {
            if (isRapidlyListen) {
                wordIndex--;
            }
        }
        if (wordIndex == wordChips.size()) {
            wordIndex--;
        }
        wordAdapter.initData(wordIndex, copyWordChips);
    }


    /**
     * 计算GridView控件的宽和高
     *
     * @param column 设定中GridView一行的列数
     * @param grid   需要计算的GridView控件
     */
    public static void calGridViewSumWH(int column, GridView grid) {
        int sumHeight = 0;
        int itemWidth = 0;
        ListAdapter ListAdapter = grid.getAdapter();
        if (ListAdapter == null) {
            return;
        }
        for (int i = 0; i < column; i++) {
            View item = ListAdapter.getView(i, null, grid);
            item.measure(0, 0);
            itemWidth = item.getMeasuredWidth();
            sumHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        params.height = sumHeight;
        //宽度采用单个Item的宽度*Item数+间隔
        params.width = itemWidth * ListAdapter.getCount() + grid.getRequestedHorizontalSpacing() * (ListAdapter.getCount() - 1);
        grid.setLayoutParams(params);
    }

    /**
     * Bound to the looper of the thread that builds the fragment, so WordPromptTask, which runs on
     * the Timer thread, can hide the revealed word through it. It restores the prompt button.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            wordPrompt.setVisibility(View.VISIBLE);
            wordName.setVisibility(View.GONE);
        }
    };

    /**
     * A requestType of 0 clears the submitted and prompt flags; other values keep them. In rapid
     * mode, wordIndex moves to the first chip passing checkVowel and stays unchanged if none does.
     */
    private void initModel(int requestType) {
        if (requestType == 0) {
            newOverAllListenUtill.getIsSure().set(position, false);
            newOverAllListenUtill.getIsShowPrompts().set(position, false);
        }
        isRapidlyListen = Utils.getRapidlyListen(getContext());
        if (isRapidlyListen) {
            List<String> wordchips = newOverAllListenUtill.getWordChips().get(position);
            for (int i = 0; i < wordchips.size(); i++) {
                if (Utils.checkVowel(wordchips.get(i), i)) {
                    wordIndex = i;
                    break;
                }
            }
            lId = lIds[0];
        } else {
            lId = lIds[1];
            wordIndex = 0;
        }
        // 每个小题作答状态
        cId = mId + pId + qId + lId + tId + sType;

        // The adapters exist only after onCreateView, so they are refreshed here only on later
        // calls.
        if (wordAdapter!=null&&wordOptionAdapter!=null){
            wordAdapter.initModel(newOverAllListenUtill.getIsSure().get(position), isRapidlyListen, wordIndex);
            wordOptionAdapter.initModle(newOverAllListenUtill.getWordOptionLists2().get(position).get(wordIndex), isRapidlyListen);
        }

    }

    @Override
    public void onClick(View v) {
        // Submitting marks the question answered and prompted, grades it, recolours the chips,
        // then speaks the word and starts the horn animation. Submitting again re-grades, but the
        // stored score stays as first written.
        if (submit == v) {
            newOverAllListenUtill.getIsSure().set(position, true);
            newOverAllListenUtill.getIsShowPrompts().set(position, true);
            initAnswerBg();
            wordAdapter.initColor(newOverAllListenUtill.getIsSure().get(position));
            //提交答案播放单词
            syntheticAudio.startSpeaking(wordUtil.getWordName(), syntheticAudioListener);
            startAnim();
        } else if (wordPrompt == v) {
            wordName.setVisibility(View.VISIBLE);
            wordPrompt.setVisibility(View.GONE);
            if (timer == null) {
                timer = new Timer();
            }
            if (wordPromptTask!=null){
                wordPromptTask.cancel();
            }
            wordPromptTask =new WordPromptTask();
            timer.schedule(wordPromptTask, 1500);
        }else if (wordAnim == v){
            // The horn replays only after submission. Speech is stopped first so that playback
            // restarts from the beginning.
            if (newOverAllListenUtill.getIsSure().get(position)){
                syntheticAudio.stopSpeaking();
                syntheticAudio.startSpeaking(wordUtil.getWordName(), syntheticAudioListener);
                startAnim();
            }
        }
    }

    //初始化提交答案的背景色和得分
    private void initAnswerBg() {
        wordPrompt.setVisibility(View.GONE);
        wordName.setVisibility(View.VISIBLE);
        isShowErrorAnswerBg = false;
        List<String> wordChips = newOverAllListenUtill.getWordChips().get(position);
        List<String> copyWordChips = newOverAllListenUtill.getCopyWordChips().get(position);
        for (int i = 0; i < wordChips.size(); i++) {
            if (isRapidlyListen) {//快速听写只比较元音字母
                if (Utils.checkVowel(wordChips.get(i), i)) {
                    if (!wordChips.get(i).equals(copyWordChips.get(i))) {
                        isShowErrorAnswerBg = true;
                        break;
                    }
                }
            } else {
                if (!wordChips.get(i).equals(copyWordChips.get(i))) {
                    isShowErrorAnswerBg = true;
                    break;
                }
            }
        }
        if (ScoreDaoHelper.getInstance(getContext()).load(cId) == null) {
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lId, tId, sType, position, 0.0);
            if (isShowErrorAnswerBg) {
                scoreEntity.setScore(0.0);
            } else {
                if (isRapidlyListen) {
                    scoreEntity.setScore(0.4);
                } else {
                    scoreEntity.setScore(0.6);
                }
            }
            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
        }
        if (isShowErrorAnswerBg) {
            submit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.question_option_bg_error));
            submit.setText("错误");
        } else {
            submit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.question_option_bg_true));
            submit.setText("正确");
        }
    }

    /**
     * Runs on the Timer's thread, so it only posts to handler instead of touching views.
     */
    class WordPromptTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Unregisters the receiver that onCreateView registered with the activity, and cancels any
     * pending prompt task before releasing the Timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(myReceiver);
        if (timer != null) {
            if (wordPromptTask!=null){
                wordPromptTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Registers five actions. Each relevant branch in myReceiver checks pagerPosition and
     * fragmentType itself, because every live question fragment receives the same broadcasts.
     */
    private void registerMyReceiver() {
        // 广播注册
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");//接收WordSetDialog广播
        mFilter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.PLAY_WORD");//接收HorizontalScreenOverAllActivity播放广播
        mFilter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM");//接收HorizontalScreenOverAllActivity停止动画广播
        mFilter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO");//接收HorizontalScreenOverAllActivity重做广播
        mFilter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.TO_ERROR");//接收HorizontalScreenOverAllActivity错题广播
        getActivity().registerReceiver(myReceiver, mFilter);

    }

    /**
     * A missing pagerPosition or fragmentType extra defaults to 0. STOP_ANIM has no such check and
     * stops the horn on every instance; the WORD_SET branch does nothing.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.yctlw.ycwy.views.WordSetDialog.WORD_SET")) {

            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.PLAY_WORD")) {
                //播放单词
                int pos = intent.getIntExtra("pagerPosition", 0);
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                if (pos == position && fragmentType == HorizontalScreenOverAllDictationFragment.this.fragmentType) {
                    syntheticAudio.startSpeaking(wordUtil.getWordName(), syntheticAudioListener);
                    startAnim();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM")) {
                stopAnim();
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO")) {
                int pos = intent.getIntExtra("pagerPosition", 0);
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                if (position == pos&&fragmentType==HorizontalScreenOverAllDictationFragment.this.fragmentType){
                    // A redo clears the answered and prompt flags and blanks every learner chip
                    // but keeps wordIndex. The stored score record is left as it was, so a later
                    // submit does not change it.
                    newOverAllListenUtill.getIsShowPrompts().set(position, false);
                    newOverAllListenUtill.getIsSure().set(position, false);
                    List<String> list = newOverAllListenUtill.getCopyWordChips().get(position);
                    for (int i = 0; i < list.size(); i++) {
                        list.set(i, "");
                    }
                    wordAdapter.initData(wordIndex,newOverAllListenUtill.getCopyWordChips().get(position));
                    wordAdapter.initColor(newOverAllListenUtill.getIsSure().get(position));

                    submit.setText(R.string.submit);
                    submit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.question_option_bg_default));
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.TO_ERROR")) {
                int pos = intent.getIntExtra("pagerPosition", 0);
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                if (position == pos&&fragmentType==HorizontalScreenOverAllDictationFragment.this.fragmentType){
                    // Consumed by the next onResume, which then skips its automatic playback once.
                    isToError=true;
                }
            }
        }
    };

    private AnimationDrawable animationDrawable;
    private boolean isToError;
    private boolean isVisibleToUser;


    /**
     * Requires the horn button's background to be an AnimationDrawable; the cast fails otherwise.
     */
    private void startAnim() {
        //获得控件背景   
        animationDrawable = (AnimationDrawable) wordAnim.getBackground();
        //启动帧动画
        animationDrawable.start();
    }

    /**
     * Only a running animation is stopped. The background is then replaced with a fresh anim_horn
     * drawable so the horn returns to its resting image.
     */
    private void stopAnim() {
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                wordAnim.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.anim_horn));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * A visible page speaks its word and starts the horn on each resume, unless a TO_ERROR
     * broadcast arrived since the last resume; that flag is cleared after skipping once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleToUser){
            if (isToError){
                isToError =false;
                return;
            }
            syntheticAudio.startSpeaking(wordUtil.getWordName(), syntheticAudioListener);
            startAnim();
        }

    }


}
