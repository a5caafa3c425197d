/*
 * Runs one word-dictation page: the learner fills answer slots in one grid by picking pieces from
 * an option grid, then a submit broadcast grades the answer, saves a score and speaks the word.
 * The host builds the fragment with getInstance, which sets fields directly. The host must also
 * call initData before the view is created, because onCreateView builds nothing while wordUtil is
 * null. wordChip holds the correct pieces and copyWordChip the learner's pieces at the same
 * indexes; wordIndex is the active slot, shared by both grids and their adapters. Commands arrive
 * as broadcasts filtered by viewPagerPosition and type, so pages in one activity react only to
 * their own.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.adapter.DictationChildFragmentAdapter;
import com.alvonor.yctlw.adapter.WordOptionAdapter;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.ReciteWordActivityConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DictationChildFragment extends Fragment implements View.OnClickListener {
    private GridView gridView;
    private GridView optionGridView;
    private TextView wordPrompt;
    private TextView wordWordTransla;
    private ImageView wordAnswerBg;
    private Button error;
    private Button share;
    /**
     * Page index, compared with each broadcast's "position" extra and also turned into tId.
     */
    private int viewPagerPosition;
    private SyntheticAudio syntheticAudio;
    private SyntheticAudioListener syntheticAudioListener;
    private String mId;
    private String pId;
    private String qId;
    private String lId;
    /**
     * Index 0 is used in rapid-listen mode and index 1 otherwise; initModel copies the chosen one
     * into lId.
     */
    private String[] lIds;
    private String tId;
    private int sType;
    /**
     * Score key built in initModel by concatenating mId, pId, qId, lId, tId and sType, so each
     * mode of the same page gets its own key.
     */
    private String cId;
    private String uId;
    private String nId = "0";
    private NewWordDao newWordDao;

    /**
     * True once the answer is submitted; it blocks option clicks and gates replaying the word.
     */
    private boolean isSure;
    private boolean isShowPrompt;
    /**
     * Set by initAnswerBg and read straight after it by the score and result broadcast, so
     * initAnswerBg must run first.
     */
    private boolean isShowErrorAnswerBg;
    /**
     * In this mode only slots that pass Utils.checkVowel can be selected or filled, and only those
     * are graded.
     */
    private boolean isRapidlyListen;
    private boolean isReceiverRegistered;
    private WordUtil wordUtil;
    private List<String> wordChip;
    /**
     * The learner's answer pieces, one per slot at the same index as wordChip; an empty string
     * marks a cleared slot after redo.
     */
    private List<String> copyWordChip;
    /**
     * One option list per slot, looked up with wordIndex, so it needs as many entries as wordChip
     * has slots.
     */
    private List<List<String>> wordOptionLists;
    /**
     * Stays at -1 until initModel first runs, which lets onCreateView pick the starting slot only
     * once.
     */
    private int wordIndex = -1;
    /**
     * Passed to both adapters, matched against the broadcast "type" extra, and chooses how
     * initScoreEntity records the result (0 saves a score).
     */
    private int type;

    /**
     * Created lazily on the first prompt display and cancelled in onDestroy.
     */
    private Timer timer;
    private WordPromptTask wordPromptTask;

    private WordOptionAdapter wordOptionAdapter;
    private DictationChildFragmentAdapter dictationChildFragmentAdapter;

    public final static String WORD_PROMPT = "com.yctlw.ycwy.fragments.DictationChildFragment.WORD_PROMPT";
    public final static String WORD_SURE = "com.yctlw.ycwy.fragments.DictationChildFragment.WORD_SURE";
    public final static String WORD_PLAY = "com.yctlw.ycwy.fragments.DictationChildFragment.WORD_PLAY";
    public final static String ADD_NEW_WORD = "com.yctlw.ycwy.fragments.DictationChildFragment.ADD_NEW_WORD";
    public final static String SHOW_ANSWER_INDEX = "com.yctlw.ycwy.fragments.DictationChildFragment.SHOW_ANSWER_INDEX";
    // 重写作答
    public final static String WORD_REDO = "com.yctlw.ycwy.fragments.DictationChildFragment.WORD_REDO";
    private final static String WORD_SET = "com.yctlw.ycwy.views.WordSetDialog.WORD_SET";

    public static DictationChildFragment getInstance(int position, NewWordDao newWordDao, int type, SyntheticAudio syntheticAudio, SyntheticAudioListener syntheticAudioListener, String mId, String pId, String qId, String[] lIds, int sType, String uId) {
        DictationChildFragment dictationChildFragment = new DictationChildFragment();
        dictationChildFragment.viewPagerPosition = position;
        dictationChildFragment.syntheticAudio = syntheticAudio;
        dictationChildFragment.syntheticAudioListener = syntheticAudioListener;
        dictationChildFragment.mId = mId;
        dictationChildFragment.newWordDao = newWordDao;
        dictationChildFragment.type = type;
        dictationChildFragment.pId = pId;
        dictationChildFragment.qId = qId;
        dictationChildFragment.lIds = lIds;
        dictationChildFragment.sType = sType;
        // tId is the three-digit form of the page position and becomes part of the score key cId.
        dictationChildFragment.tId = Utils.getThreeDigits(position);
        dictationChildFragment.uId = uId;
        return dictationChildFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dictation_child_fragment,null);
        if(null!=wordUtil){
            registerMyReceiver();
            initView(view);
            isRapidlyListen = Utils.getRapidlyListen(getContext());
            // Only the first view creation picks a start slot; a recreated view keeps the slot the
            // learner had selected.
            if (-1==wordIndex){
                initModel(-1);
            }
            dictationChildFragmentAdapter = new DictationChildFragmentAdapter(getContext(),newWordDao,type,wordUtil,copyWordChip,wordIndex,isSure,wordChip,isRapidlyListen);
            gridView.setAdapter(dictationChildFragmentAdapter);
            // wordIndex must be a valid slot here; initModel or an earlier selection has set it by
            // this point.
            wordOptionAdapter = new WordOptionAdapter(wordOptionLists.get(wordIndex),getContext(),isRapidlyListen);
            optionGridView.setAdapter(wordOptionAdapter);
            wordPrompt.setText(wordUtil.getWordName()+"  "+wordUtil.getWordPhonogram());
            wordWordTransla.setText(wordUtil.getWordTranslate());
            // Restores the graded look when the view is rebuilt after submission.
            if (isSure){
                initAnswerBg();
            }
        }
        return view;
    }

    private void initView(View view){
        gridView = view.findViewById(R.id.dictation_child_grid);
        wordPrompt = view.findViewById(R.id.word_prompt);
        wordWordTransla = view.findViewById(R.id.word_wordTranslate);
        optionGridView = view.findViewById(R.id.word_option_grid);
        wordAnswerBg = view.findViewById(R.id.word_answer_bg);
        error = view.findViewById(R.id.word_error);
        share = view.findViewById(R.id.word_share);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isRapidlyListen){
                    // In rapid-listen mode, taps on slots that fail checkVowel are ignored and the
                    // selection stays put.
                    if (!Utils.checkVowel(wordChip.get(position),position)){
                        return;
                    }
                }
                wordIndex = position;
                wordOptionAdapter.initData(wordOptionLists.get(wordIndex));
                dictationChildFragmentAdapter.initData(wordIndex,copyWordChip);
            }
        });

        optionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After submission the options are read-only; otherwise the pick fills the slot
                // and the option grid reloads for the slot that setOptionClick moved to.
                if (!isSure){
                    setOptionClick(position);
                    wordOptionAdapter.initData(wordOptionLists.get(wordIndex));
                }
            }
        });

        error.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    public void initData(WordUtil wordUtil,List<String> wordChips,List<String> copyWordChips,List<List<String>> wordOptionLists,boolean isSure){
        this.wordUtil = wordUtil;
        this.wordChip = wordChips;
        // Only the first list is kept, so answers the learner has already entered survive later
        // initData calls.
        if (null==this.copyWordChip) {
            this.copyWordChip = copyWordChips;
        }
        this.wordOptionLists = wordOptionLists;
        this.isSure = isSure;
    }

    /**
     * Reports the graded result on SHOW_ANSWER_INDEX, tagged with this page's type.
     */
    private void sendWordIsTrueBroadcast(boolean b){
        Intent intent = new Intent();
        intent.setAction(SHOW_ANSWER_INDEX);
        intent.putExtra("type",type);
        intent.putExtra("answerIsTrue",b);
        getContext().sendBroadcast(intent);
    }

    private void sendShareBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        // The share type ends in "1" for rapid-listen mode and "2" otherwise, after pId and qId.
        if (isRapidlyListen){
            intent.putExtra("type",pId+qId+"1");
        }else {
            intent.putExtra("type",pId+qId+"2");
        }
        intent.putExtra("typeName", Utils.getQuestionName(pId+qId,nId));
        getContext().sendBroadcast(intent);
    }


    private void registerMyReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WORD_PROMPT);
        intentFilter.addAction(WORD_SURE);
        intentFilter.addAction(WORD_PLAY);
        intentFilter.addAction(ADD_NEW_WORD);
        intentFilter.addAction(WORD_REDO);
        intentFilter.addAction(WORD_SET);
        // The guard prevents a second registration when onCreateView runs again for a recreated
        // view.
        if (isReceiverRegistered) return;
        getActivity().registerReceiver(myReceiver,intentFilter);
        isReceiverRegistered = true;
    }
    private void unregisterMyReceiver(){
        if (!isReceiverRegistered) return;
        getActivity().unregisterReceiver(myReceiver);
        isReceiverRegistered = false;
    }

    /**
     * Missing "position" or "type" extras read as 0, so such broadcasts reach only page 0 or type
     * 0.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("position",0);
            int type = intent.getIntExtra("type",0);
            if (intent.getAction().equals(WORD_PROMPT)){
                if (position == viewPagerPosition){
                    if (isShowPrompt){
                        isShowPrompt = false;
                        wordPrompt.setVisibility(View.INVISIBLE);
                    }else {
                        isShowPrompt = true;
                        wordPrompt.setVisibility(View.VISIBLE);
                        // Each prompt display cancels any pending hide task and schedules a new
                        // one, so the prompt always stays visible 1500 ms after the latest toggle.
                        if (null==timer){
                            timer = new Timer();
                        }
                        if (null!=wordPromptTask){
                            wordPromptTask.cancel();
                        }
                        wordPromptTask = new WordPromptTask();
                        timer.schedule(wordPromptTask, 1500);
                    }
                }
            }else if (intent.getAction().equals(WORD_SURE)){
                // The order matters: initAnswerBg computes isShowErrorAnswerBg, which
                // initScoreEntity and the result broadcast then use.
                if (position == viewPagerPosition&&type==DictationChildFragment.this.type){
                    isSure = true;
                    isShowPrompt = true;
                    initAnswerBg();
                    initScoreEntity(isShowErrorAnswerBg);
                    sendWordIsTrueBroadcast(!isShowErrorAnswerBg);
                    dictationChildFragmentAdapter.initColor(isSure);
                    syntheticAudio.startSpeaking(wordUtil.getWordName(),syntheticAudioListener);
                }
            }else if (intent.getAction().equals(WORD_PLAY)){
                if (position == viewPagerPosition&&type==DictationChildFragment.this.type){
                    if (isSure){
                        syntheticAudio.startSpeaking(wordUtil.getWordName(),syntheticAudioListener);
                    }else {
                        Toast.makeText(getContext(),"提交后才能播放",Toast.LENGTH_SHORT).show();
                    }
                }
            }else if (intent.getAction().equals(ADD_NEW_WORD)){
                // Matched on position only, so every type on this page saves the same word.
                if (position == viewPagerPosition){
                    MusicApplication.the().getDaoSession().getNewWordDao().insertOrReplace(wordUtil);
                }
            }else if (intent.getAction().equals(WORD_SET)){
                // Applies to every page, whatever its position: it clears the submitted state and
                // re-reads the listening mode.
                initModel(0);
            }else if (intent.getAction().equals(WORD_REDO)){
                if (position==viewPagerPosition&&type==DictationChildFragment.this.type){
                    isSure = false;
                    isShowPrompt = false;
                    // Redo restarts at the first selectable slot, after clearing every answer slot.
                    wordIndex = 0;
                    // Outside rapid-listen mode the redo start slot stays 0.
                    if (isRapidlyListen){
                        for (int i=0;i<wordChip.size();i++){
                            if (Utils.checkVowel(wordChip.get(i),i)){
                                wordIndex = i;
                                break;
                            }
                        }
                    }
                    initRedo();
                    dictationChildFragmentAdapter.initData(wordIndex,copyWordChip);
                    dictationChildFragmentAdapter.initColor(isSure);
                    wordOptionAdapter.initData(wordOptionLists.get(wordIndex));
                }
            }
        }
    };

    /**
     * The receiver is unregistered here rather than when the view is destroyed, matching the
     * single registration kept across view rebuilds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
        if (null!=timer){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's thread, so it only posts a message and leaves the view work to handler.
     */
    class WordPromptTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);

        }
    }

    /**
     * The Handler binds to the looper of the thread that builds the fragment, where the prompt
     * view is hidden when the timer fires.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            isShowPrompt = false;
            wordPrompt.setVisibility(View.INVISIBLE);

        }
    };

    @Override
    public void onClick(View v) {
        // Takes a screenshot of the window, stores it through MediaStore and opens the image
        // editor on it; if insertImage returns null, the editor is not opened.
        if (v==error){
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time",Utils.playTime(0L,0));
            intent.putExtra("screenType",1);

            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (null==path){
                return;
            }
            Uri uri =  Uri.parse(path);
            intent.setData(uri);

            startActivity(intent);
        }else if (v==share){
            sendShareBroadcast();
        }
    }

    //初始化数据 0 重置作答状态
    private void initModel(int a){
        // Passing 0 also clears the submitted and prompt flags; -1 only sets up the mode and start
        // slot.
        if (0==a) {
            isSure = false;
            isShowPrompt = false;
        }
        isRapidlyListen = Utils.getRapidlyListen(getContext());
        // The start slot is the first one that passes checkVowel; if none does, wordIndex keeps
        // its previous value.
        if (isRapidlyListen){
            for (int i=0;i<wordChip.size();i++){
                if (Utils.checkVowel(wordChip.get(i),i)){
                    wordIndex = i;
                    break;
                }
            }
            lId = lIds[0];
        }else {
            lId = lIds[1];
            wordIndex = 0;
        }
        cId = mId+pId+qId+lId+tId+sType;

        // On first creation the adapters do not exist yet and onCreateView builds them afterwards;
        // later calls refresh them in place.
        if (null!=dictationChildFragmentAdapter&&null!=wordOptionAdapter) {
            dictationChildFragmentAdapter.initModel(isSure,isRapidlyListen,wordIndex);
            wordOptionAdapter.initModle(wordOptionLists.get(wordIndex),isRapidlyListen);
        }
    }

    /**
     * Writes the chosen piece into the current slot by inserting it and removing the element
     * pushed one place right. For example [a,b,c] at index 1 with x becomes [a,x,b,c], then after
     * removing index 2 it is [a,x,c], with wordIndex now 2.
     */
    private void setOptionClick(int position){
        copyWordChip.add(wordIndex,(String) wordOptionAdapter.getItem(position));
        wordIndex++;
        copyWordChip.remove(wordIndex);
        boolean a = false;
        // 下一个位置，及后面位置有没有音频，有则转移到下一个音频位置
        if (isRapidlyListen){
            // Moves on to the next slot from wordIndex onward that passes checkVowel; if none is
            // found, the next check steps back to the slot just filled.
            for (int i = wordIndex;i<wordChip.size();i++){
                if (Utils.checkVowel(wordChip.get(i),i)){
                    wordIndex = i;
                    a = true;
                    break;
                }
            }
        }
        // 下一个位置及后面位置却没有音频，则跳回当前位置
        if (!a&&isRapidlyListen) wordIndex--;

        // Outside rapid-listen mode, filling the last slot leaves the selection on it: with 3
        // slots, index 3 drops back to 2.
        if (wordIndex==wordChip.size()) wordIndex--;

        dictationChildFragmentAdapter.initData(wordIndex,copyWordChip);
    }

    /**
     * Grading marks an error on the first slot where the learner's piece differs from the correct
     * one; an all-matching answer shows the success background.
     */
    private void initAnswerBg(){

        wordPrompt.setVisibility(View.VISIBLE);

        isShowErrorAnswerBg = false;
        for (int i=0;i<wordChip.size();i++){
            // In rapid-listen mode slots failing checkVowel are never filled, so they are skipped
            // rather than compared.
            if (isRapidlyListen){
                if (Utils.checkVowel(wordChip.get(i),i)){
                    if (!wordChip.get(i).equals(copyWordChip.get(i))){
                        isShowErrorAnswerBg = true;
                        break;
                    }
                }
            }else {
                if (!wordChip.get(i).equals(copyWordChip.get(i))){
                    isShowErrorAnswerBg = true;
                    break;
                }
            }
        }
        if (isShowErrorAnswerBg){
            wordAnswerBg.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.answer_error));
        }else {
            wordAnswerBg.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.answer_true));
        }
        wordAnswerBg.setVisibility(View.VISIBLE);
    }


    // 保存分数
    private void initScoreEntity(boolean isErrorShowBg){

        if (type==0) {
            if (ScoreDaoHelper.getInstance(getContext()).load(cId) == null) {
                ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lId, tId, sType, viewPagerPosition, 0.0);
                if (isErrorShowBg) {
                    scoreEntity.setScore(0.0);
                }else {
                    if (isRapidlyListen){
                        scoreEntity.setScore(0.4);
                    }else {
                        scoreEntity.setScore(0.6);
                    }
                }

                ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
            }
            if (isErrorShowBg) {
                // A wrong answer of type 0 calls addOrRemoveWordUtil with the flag true, keyed by
                // pId+qId, uId and mId.
                ReciteWordActivityConfig.addOrRemoveWordUtil(getContext(), pId + qId, uId, mId, wordUtil, true);
            }
        }else {
            // For other types only a correct answer calls addOrRemoveWordUtil, with the flag
            // false.
            if (!isErrorShowBg) {
                ReciteWordActivityConfig.addOrRemoveWordUtil(getContext(), pId + qId, uId, mId, wordUtil, false);
            }
        }
    }


    // 重写作答
    private void initRedo(){
        // Hides the prompt and the result background, then blanks every answer slot so grading
        // starts from empty.
        wordPrompt.setVisibility(View.GONE);
        wordAnswerBg.setVisibility(View.GONE);
        for (int i = 0;i<copyWordChip.size();i++){
            copyWordChip.set(i,"");
        }
    }

}
