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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceActivityAdapter;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.utils.DictationUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.ReaderViewPager;
import com.alvonor.yctlw.views.WordSetDialog;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DictationFragment extends Fragment implements View.OnClickListener {

    private int parentPosition;
    private ImageView shadowView;
    private ReaderViewPager dictationViewPager;
    private NewWordDao newWordDao;
    private FragmentPagerAdapter adapter;

    private int model;
    private DictationUtil dictationUtil;
    private List<WordUtil> wordUtils;
    private List<List<String>> wordChips;//原始空字母
    private List<List<String>> copyWordChips;//被填充字母
    private List<List<List<String>>> wordOptionLists2;
    private int pagerPosition;
    private SentenceActivityAdapter sentenceActivityAdapter;
    private ListView listView;
    private List<Boolean> isTrue;
    private boolean isDragPage;
    private boolean isLastPage;
    private boolean canJumpPage = true;
    private String mId;
    private Set<Integer> trueAnswer;
    private Set<Integer> errorAnswer;
    private RelativeLayout prompt;
    private RelativeLayout play;
    private ImageView sure;
    private ImageView set;
    private String pId;
    private String qId;
    private String[] lIds;
    private int sType;
    private int type;
    private WordSetDialog wordSetDialog;
    private boolean isRapidlyListen;
    private ImageView redo;
    private SyntheticAudio syntheticAudio;
    private Timer timer;
    private WordPlayTask wordPlayTask;
    private int playNum;//播放的次数
    private String uId;
    private ImageView wordError;
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            // Each completed playback uses up one pending repeat; the next one is queued 2000 ms
            // later, so a playNum of 1 gives one extra playback.
            if (playNum != 0) {
                playNum--;
                // A cancelled Timer cannot schedule again, and cancelTimer nulls it, so a new one
                // is created on demand here.
                if (timer == null) timer = new Timer();
                // Only one repeat may be pending; a completion that arrives before the earlier
                // task fires replaces that task.
                if (wordPlayTask != null) wordPlayTask.cancel();//取消上一个还未执行的播放任务
                wordPlayTask = new WordPlayTask();
                timer.schedule(wordPlayTask,2000);
            }
        }

        @Override
        public void onError(String s) {
        }
    };

    /**
     * Runs on the Timer thread, so it only posts a message; the broadcast is sent from the
     * handler.
     */
    class WordPlayTask extends TimerTask{

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Bound to the thread that constructs the fragment, so the play broadcast goes out on that
     * thread rather than on the Timer thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            sendWordPlayBroadcast();
        }
    };

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DELETE_WORD")) {
                //删除单词时这里不做处理
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD")) {
                int position = intent.getIntExtra("position", 0);
                // Position 5 keeps a single pending repeat; any other position stops queued
                // repeats and allows none.
                if(position == 5){
                    playNum = 1;
                }else{
                    cancelTimer();
                    playNum = 0;
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.WordSetDialog.WORD_SET")) {
                boolean rapidlyListen = Utils.getRapidlyListen(getContext());
                if (rapidlyListen != isRapidlyListen) {//判断是否有变化
                    isRapidlyListen = rapidlyListen;
                    for (int i = 0; i < isTrue.size(); i++) {//默认填充未做的标志
                        isTrue.set(i, false);
                        for (int j = 0; j < copyWordChips.get(i).size(); j++) {//将所有的填充字母清空
                            copyWordChips.get(i).set(j, "");
                        }
                    }
                    if (rapidlyListen) {//删除对应的成绩
                        // Rapid mode clears scores stored under lIds[1] and whole mode clears
                        // those under lIds[0], so lIds needs at least two entries.
                        ScoreDaoHelper.getInstance(getContext()).deleteAllByMidAndSType(pId, mId, lIds[1], sType,qId);
                    } else {
                        ScoreDaoHelper.getInstance(getContext()).deleteAllByMidAndSType(pId, mId, lIds[0], sType,qId);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.DictationChildFragment.SHOW_ANSWER_INDEX")) {
                int type = intent.getIntExtra("type",0);
                // Several dictation types can be shown at once; only answers for this fragment's
                // type are applied.
                if(type == DictationFragment.this.type){//是本类型的才刷新
                    boolean answerIsTrue = intent.getBooleanExtra("answerIsTrue", false);
                    sentenceActivityAdapter.setTrueOrErrorAnswer(answerIsTrue, pagerPosition);
                    if(answerIsTrue){//正确就记录成绩
                        // A correct answer scores 0.4 in rapid mode and 0.6 in whole mode, stored
                        // at the current page index.
                        double score = isRapidlyListen?0.4:0.6;
                        dictationUtil.getScore().set(pagerPosition,score);
                    }
                }
            }else if(intent.getAction().equals("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.MART")){
                // Returns to the first word and rebuilds every page from the shared lists.
                dictationViewPager.setCurrentItem(0);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * State goes into fields, not an arguments bundle, so a fragment rebuilt by the system has
     * dictationUtil null and onCreateView leaves the layout empty.
     */
    public static DictationFragment getInstance(int parentPosition, NewWordDao newWordDao, int type, DictationUtil dictationUtil, List<WordUtil> wordUtils, String mId, String pId, String qId, String[] lIds, int sType, int model, String uId) {
        DictationFragment dictationFragment = new DictationFragment();
        dictationFragment.parentPosition = parentPosition;
        dictationFragment.newWordDao = newWordDao;
        dictationFragment.type = type;
        dictationFragment.dictationUtil = dictationUtil;
        dictationFragment.wordUtils = wordUtils;
        dictationFragment.wordChips = dictationUtil.getWordChips();
        dictationFragment.copyWordChips = dictationUtil.getCopyWordChips();
        dictationFragment.model = model;
        dictationFragment.wordOptionLists2 = dictationUtil.getWordOptionLists2();
        dictationFragment.isTrue = dictationUtil.getIsTrue();
        dictationFragment.mId = mId;
        dictationFragment.uId = uId;
        dictationFragment.trueAnswer = dictationUtil.getTrueAnswer();
        dictationFragment.errorAnswer = dictationUtil.getErrorAnswer();
        dictationFragment.pId = pId;
        dictationFragment.qId = qId;
        dictationFragment.lIds = lIds;
        dictationFragment.sType = sType;
        return dictationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dictation_fragment, null);

        // The receiver is registered only here, which is why onDestroy unregisters only under the
        // same check.
        if (dictationUtil != null) {//有数据时才初始化界面
            registerMyReceiver();
            initView(view);
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());//播放语音的工具类
            isRapidlyListen = Utils.getRapidlyListen(getContext());
            initWordSetBg();
        }
        return view;
    }

    private void initView(View view) {
        shadowView = view.findViewById(R.id.shadowView);
        dictationViewPager = view.findViewById(R.id.dictationViewPager);
        prompt = view.findViewById(R.id.dictation_prompt);
        play = view.findViewById(R.id.dictation_play);
        sure = view.findViewById(R.id.word_sure);
        redo = view.findViewById(R.id.word_redo);
        set = view.findViewById(R.id.dictation_set);
        wordError = view.findViewById(R.id.dictation_fragment_error);
        listView = view.findViewById(R.id.dictation_fragment_list_view);

        prompt.setOnClickListener(this);
        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        redo.setOnClickListener(this);
        wordError.setOnClickListener(this);

        dictationViewPager.setAdapter(adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // The child gets the synthesizer and this listener, so its playback completions
                // drive the repeat countdown above.
                return DictationChildFragment.getInstance(i, newWordDao, type, syntheticAudio, syntheticAudioListener, mId, pId, qId,lIds,sType,uId);
            }

            @Override
            public int getCount() {
                return wordUtils == null ? 0 : wordUtils.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                DictationChildFragment fragment = (DictationChildFragment) super.instantiateItem(container, position);
                // Also runs when the FragmentManager returns an existing child, so a reused page
                // is rebound to the current lists for its position.
                fragment.initData(wordUtils.get(position), wordChips.get(position), copyWordChips.get(position), wordOptionLists2.get(position), isTrue.get(position));
                return fragment;
            }

            @Override
            public int getItemPosition(Object object) {
                // Makes notifyDataSetChanged recreate every page, so cleared answers and a
                // switched mode show up immediately.
                return POSITION_NONE;
            }
        });

        dictationViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the shadow with the swipe: at 0 px offset it sits one full pager width to
                // the right.
                shadowView.setTranslationX(dictationViewPager.getWidth() - positionOffsetPixels);
                // On the last page a drag that makes no progress means the user is swiping past
                // the end; that submits the score once.
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && canJumpPage) {
                    // Stops repeated submits while the drag goes on; onResume allows it again.
                    canJumpPage = false;
                    String sId;
                    if (isRapidlyListen) {
                        // The suffix "1" marks rapid dictation and "2" marks whole dictation.
                        sId = pId + qId + "1";//快速听写的   根据isRapidlyListen取整体听写还是快速听写的

                    } else {
                        sId = pId + qId + "2";//整体听写的
                    }
                    SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(), mId, sId, model, parentPosition);
                }
            }

            @Override
            public void onPageSelected(int i) {
                pagerPosition = i;
                cancelTimer();//翻页的时候就中止
                // A new page gets one automatic repeat after its word is played.
                playNum = 1;
                initSureOrRedoBg();
                dictationUtil.setSelectPosition(i);
                sentenceActivityAdapter.setSelectPosition(i);
                // Keeps the selected row two rows below the top of the list, e.g. page 7 scrolls
                // the list to row 5.
                if (i > 2) {
                    listView.setSelection(i - 2);
                }
                isLastPage = i == adapter.getCount() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                isDragPage = i == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        // Must be set before initFragment and before any page change, since both use
        // sentenceActivityAdapter.
        listView.setAdapter(sentenceActivityAdapter = new SentenceActivityAdapter(wordUtils.size(), getContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                pagerPosition = i;
                cancelTimer();
                playNum = 1;
                dictationUtil.setSelectPosition(i);
                sentenceActivityAdapter.setSelectPosition(i);
                dictationViewPager.setCurrentItem(i);
            }
        });
        initFragment();
    }

    private void initFragment() {
        // Restores the saved answer marks and page, so returning to this fragment resumes where it
        // was left.
        sentenceActivityAdapter.initAnswer(trueAnswer, errorAnswer);
        sentenceActivityAdapter.setSelectPosition(dictationUtil.getSelectPosition());
        dictationViewPager.setCurrentItem(dictationUtil.getSelectPosition());
        isLastPage = dictationViewPager.getCurrentItem() == adapter.getCount() - 1;
    }

    private void initWordSetBg() {
        if (isRapidlyListen) {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_set_rapidly));
        } else {
            set.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.word_set_whole));
        }
    }


    private void sendWordSetBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");
        if (getContext() == null) return;
        getContext().sendBroadcast(intent);
    }

    private void sendWordSubmitBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setAction("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.SURE");
        if (getContext() == null) return;
        getContext().sendBroadcast(intent);
    }

    private void sendWordPromptBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.setAction("com.yctlw.ycwy.fragments.DictationChildFragment.WORD_PROMPT");
        if (getContext() == null) return;
        getContext().sendBroadcast(intent);
    }

    private void sendWordSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("type", type);
        intent.setAction("com.yctlw.ycwy.fragments.DictationChildFragment.WORD_SURE");
        if (getContext() == null) return;
        getContext().sendBroadcast(intent);
    }

    private void sendWordRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("type", type);
        intent.setAction("com.yctlw.ycwy.fragments.DictationChildFragment.WORD_REDO");
        if (getContext() == null) return;
        getContext().sendBroadcast(intent);
    }

    private void sendWordPlayBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("type", type);
        intent.setAction("com.yctlw.ycwy.fragments.DictationChildFragment.WORD_PLAY");//播放单词
        Context context = getContext();
        if(context == null)return;
        context.sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        if (view == prompt) {
            StartIntentConfig.startToVideoExplainActivity(getContext(), SentenceDataHelperUtil.getExplain(pId,qId));
        } else if (view == sure) {
            // Marks the current word as answered before the child checks it, so the sure/redo swap
            // reflects the new state.
            isTrue.set(pagerPosition, true);
            initSureOrRedoBg();
            sendWordSureBroadcast();
            sendWordSubmitBroadcast();
        } else if (view == play) {//播放单词
            // Drops any queued repeat so the word plays now, and playNum 0 prevents a repeat
            // afterwards.
            cancelTimer();//这样就立即播放
            playNum = 0;
            sendWordPlayBroadcast();
        } else if (view == set) {
            // Switching mode is saved at once and throws away every answer, so each word must be
            // done again in the new mode.
            isRapidlyListen = !isRapidlyListen;
            Utils.setRapidlyListen(getContext(), isRapidlyListen);
            initWordSetBg();
            for (int i = 0; i < copyWordChips.size(); i++) {//清空所有单词的答题，强制做答
                for (int j = 0; j < copyWordChips.get(i).size(); j++) {
                    copyWordChips.get(i).set(j, "");
                }
            }
            for (int i = 0; i < isTrue.size(); i++) {
                isTrue.set(i, false);
            }
            trueAnswer.clear();
            errorAnswer.clear();
            // Runs after the answer sets are cleared so the list shows no marks.
            initFragment();
            sendWordSetBroadcast();
            initSureOrRedoBg();
            adapter.notifyDataSetChanged();
        } else if (view == wordError) {
            SendBroadcastUtil.sendToErrorActivityBroadcast(getContext(), pId + qId, type);
        } else if (view == redo) {
            // Reopens only the current word; its mark is removed from the list.
            isTrue.set(pagerPosition, false);
            sentenceActivityAdapter.removeAnswer(pagerPosition);
            initSureOrRedoBg();
            sendWordRedoBroadcast();
        }
    }

    private void initSureOrRedoBg() {
        // Exactly one of sure and redo is visible: redo once the word is marked answered, sure
        // otherwise.
        if (isTrue.get(pagerPosition)) {
            redo.setVisibility(View.VISIBLE);
            sure.setVisibility(View.GONE);
        } else {
            redo.setVisibility(View.GONE);
            sure.setVisibility(View.VISIBLE);
        }
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DELETE_WORD");
        filter.addAction("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.STOP_PLAY_WORD");
        filter.addAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");
        filter.addAction("com.yctlw.ycwy.fragments.DictationChildFragment.SHOW_ANSWER_INDEX");
        filter.addAction("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.MART");
        getActivity().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops speech before teardown so a playback completion cannot queue a new repeat
        // afterwards.
        if (syntheticAudio != null) syntheticAudio.stopSpeaking();
        if (dictationUtil != null) {
            unregisterMyReceiver();
        }
        cancelTimer();
    }

    private void cancelTimer(){
        if (timer != null) {
            // The pending task is cancelled first; then the timer is discarded, since a cancelled
            // Timer cannot be reused.
            if(wordPlayTask != null)wordPlayTask.cancel();
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows one more score submit from the last page after returning to this screen.
        canJumpPage = true;
    }
}
