/*
 * Shows one page of word dictation: a RecyclerView whose adapter gets word lists and per-word
 * state from a NewOverAllListenUtil, plus speech of the current word through SyntheticAudio. The
 * word spoken is always wordUtils at groupPosition * 5 + childPosition, read back from the adapter
 * after a scroll, flip, replay or group switch. Broadcasts from the hosting activity and the
 * settings dialog drive replay, prompts, group switching and reloading, and each page compares the
 * id in the intent with its own id. After a playback ends, playNum decides whether a Timer
 * schedules one more playback a second later, which WordPlayTask passes to the handler.
 * getInstance must supply the util before onCreateView, and onDestroy undoes the receiver, timer,
 * queued messages and speech.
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.NewOverAllListenRecycleAdapter;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.NewOverAllListenUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 单词听写页面
 */
public class NewOverAllListenFragment extends Fragment implements InterfaceUtils.OnListenRecycleScrollListen {
    private RecyclerView recyclerView;
    private NewOverAllListenRecycleAdapter adapter;
    /**
     * groupPosition and childPosition locate the current word; words come in groups of five, so
     * group 2, child 3 is wordUtils index 13.
     */
    private int groupCount,groupPosition,childPosition;
    private NewWordDao newWordDao;
    private List<WordUtil> wordUtils;
    private int id,type;
    /**
     * wordChips holds each word's chips; copyWordChips has the same shape and is reset to empty
     * strings by initModel.
     */
    private List<List<String>> wordChips,copyWordChips;
    private List<List<List<String>>> wordOptionLists2;
    private List<ViewPager> viewPagers;
    private List<Boolean> isShowPrompts,isSure;
    private List<Integer> clipPositions;
    private boolean isRapidlyListen;
    private Map<Integer,Integer> selectPosition;
    private List<Double> scores;
    private NewOverAllListenUtil newOverAllListenUtil;
    private SyntheticAudio syntheticAudio;
    /**
     * Replays still owed after the current playback ends: 1 makes a word sound twice, 0 makes it
     * sound once.
     */
    private int playNum;
    /**
     * Created lazily in onCompleted and discarded by cancelTimer, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer timer;
    private WordPlayTask wordPlayTask;
    private Toast toast;
    private int visibilityPosition;

    /**
     * Fields are set directly on the new instance; onCreateView does all its setup only when
     * newOverAllListenUtil is non-null, and id is what broadcasts are matched against.
     */
    public static NewOverAllListenFragment getInstance(int id, NewWordDao newWordDao, List<WordUtil> wordUtils, int groupCount, int type,NewOverAllListenUtil newOverAllListenUtil,int visibilityPosition){
        NewOverAllListenFragment fragment=new NewOverAllListenFragment();
        fragment.wordUtils=wordUtils;
        fragment.groupCount=groupCount;
        fragment.id=id;
        fragment.newWordDao=newWordDao;
        fragment.type=type;
        fragment.newOverAllListenUtil=newOverAllListenUtil;
        fragment.visibilityPosition=visibilityPosition;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.new_over_all_listen_fragment,null);
        // Without the util nothing is registered or built, and onDestroy skips unregistering to
        // match.
        if(newOverAllListenUtil!=null) {
            registerMyReceiver();
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            initView(rootView);
            initData();
            // initData must run before this constructor, since it fills the lists passed in here.
            adapter = new NewOverAllListenRecycleAdapter(getContext(), newWordDao, type, groupCount, wordUtils, wordChips, copyWordChips, wordOptionLists2, getChildFragmentManager(), isSure,isShowPrompts,clipPositions,isRapidlyListen, selectPosition, scores,visibilityPosition);
            adapter.setOnListenRecycleScrollListen(NewOverAllListenFragment.this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);

        }
        return rootView;
    }
    private void initView(View rootView){
        recyclerView=(RecyclerView) rootView.findViewById(R.id.new_over_all_recycle_view);
    }

    /**
     * 初始化数据
     */
    private void initData(){
        wordChips=newOverAllListenUtil.getWordChips();
        copyWordChips=newOverAllListenUtil.getCopyWordChips();
        wordOptionLists2=newOverAllListenUtil.getWordOptionLists2();
        isShowPrompts=newOverAllListenUtil.getIsShowPrompts();
        isSure=newOverAllListenUtil.getIsSure();
        clipPositions=newOverAllListenUtil.getClipPositions();
        selectPosition=newOverAllListenUtil.getChildSelectGroupPosition();
        // Kept so that initModel and the WORD_SET branch can compare it with the saved setting and
        // tell whether it changed.
        isRapidlyListen=Utils.getRapidlyListen(getContext());
        scores=newOverAllListenUtil.getScores();
    }
    /**
     * Bound to the looper of the thread that constructed the fragment; WordPlayTask posts here so
     * that speaking starts on that thread rather than on the Timer thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //播放当前单词
            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
        }
    };
    private SyntheticAudioListener syntheticAudioListener=new SyntheticAudioListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            // Example: onScrolled sets playNum to 1; when the first playback ends it drops to 0
            // and a replay is scheduled 1000 ms later; when that replay ends playNum is 0 and
            // playback stops.
            if(playNum!=0){
                playNum--;
                //语音播放完毕，1s后重播
                if(timer==null){
                    timer=new Timer();
                }
                // Cancelling the previous task keeps at most one replay pending.
                if(wordPlayTask!=null){
                    wordPlayTask.cancel();
                }
                wordPlayTask=new WordPlayTask();
                timer.schedule(wordPlayTask,1000);
            }
        }

        @Override
        public void onError(String s) {
            Toast.makeText(getContext(),s,Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs on the Timer's background thread, so it only sends message 0 to handler, which ignores
     * the message content.
     */
    class WordPlayTask extends TimerTask {
        @Override
        public void run() {
            //通知主线程播放单词
            handler.sendEmptyMessage(0);

        }
    };

    @Override
    public void onScrolled() {
        //滑动结束播放音频
        //取消定时任务，保证只有一条音频播放任务进行
        cancelTimer();
        // Scrolling plays the new word plus one replay, and the RECORD broadcast tells listeners
        // which page id is now active.
        playNum=1;
        groupPosition=adapter.getGroupPosition();
        childPosition=adapter.getChildPosition();
        sendWordSelectBroadcast();
        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
    }

    /**
     * 取消定时任务
     */
    private void cancelTimer(){
        if(timer!=null){
            if(wordPlayTask!=null){
                wordPlayTask.cancel();
            }
            // cancel stops this Timer for good and purge drops its cancelled tasks; nulling it
            // lets onCompleted build a fresh one.
            timer.cancel();
            timer.purge();
            timer=null;
        }
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.SWITCH_GROUP");//切换主页面组标题
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.WORD_PLAY");//重播
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.SHOW_PROMPTS");//显示提示
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.FLIP");//翻转
        intentFilter.addAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");//设置
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.MART");//刷新当前页面
        // Registered with the activity during onCreateView; onDestroy removes it from the same
        // activity.
        getActivity().registerReceiver(myReceiver,intentFilter);
    }
    /**
     * 重新加载数据
     */
    private void initModel(){
        // Reloading resets every word to unanswered with empty chips and recomputes the clip start
        // points from the current setting.
        isRapidlyListen=Utils.getRapidlyListen(getContext());
        isSure.clear();
        clipPositions.clear();
        // Every word gets isSure reset to false. In rapid mode, a word adds the index of its first
        // chip that passes checkVowel, or 0 when none does. Otherwise every word adds 0.
        for(int i=0;i<wordUtils.size();i++){
            isSure.add(false);
            if(isRapidlyListen){
                //速听
                for(int j=0;j<wordChips.get(i).size();j++){
                    if(Utils.checkVowel(wordChips.get(i).get(j),j)){
                        clipPositions.add(j);
                        break;
                    }
                }
                // A size still equal to i means the inner loop added nothing for word i; with i =
                // 3 and three entries so far, 0 is added so the list keeps one entry per word.
                if(clipPositions.size()==i){
                    clipPositions.add(0);
                }
            }else{
                //非速听情况下
                clipPositions.add(0);
            }
            for (int j=0;j<copyWordChips.get(i).size();j++){
                copyWordChips.get(i).set(j,"");
            }
        }
        adapter.initModel(isSure,isRapidlyListen,clipPositions,copyWordChips);

    }

    /**
     * 取消注册广播
     */
    private void unregisterMyReceiver(){
        getActivity().unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SWITCH_GROUP updates the adapter's group on every page but speaks only on the page
            // whose pagePosition equals id, once, with no replay because playNum is 0.
            if(intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.SWITCH_GROUP")){
                //切换主页面切换组标题
                groupPosition=intent.getIntExtra("groupPosition",0);
                adapter.initSelectGroupPosition(groupPosition);
                //只处理当前页面
                int pagePosition=intent.getIntExtra("pagePosition",0);
                if(pagePosition==id){
                    //取消正在显示的toast
                    if (toast != null) {
                        toast.cancel();
                    }
                    //取消任务
                    cancelTimer();
                    playNum=0;
                    groupPosition=adapter.getGroupPosition();
                    childPosition=adapter.getChildPosition();
                    syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                }
            }else if(intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.WORD_PLAY")){
                //重播
                boolean playStop=intent.getBooleanExtra("playStop",false);
                // When playStop is true the broadcast is ignored; otherwise the matching page
                // speaks once and every other page cancels its pending replay.
                if(!playStop){
                    int position=intent.getIntExtra("id",0);
                    if(position==id){
                        //取消定时任务
                        cancelTimer();
                        playNum=0;
                        groupPosition=adapter.getGroupPosition();
                        childPosition=adapter.getChildPosition();
                        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                    }else{
                        //取消定时任务
                        cancelTimer();
                    }
                }

            }else if(intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.SHOW_PROMPTS")){
                //显示提示
                boolean isSure_select=intent.getBooleanExtra("isSure",false);
                adapter.initShowPrompt(isSure_select);
                //提示内容，判断当前组是否学习完毕，学习完毕提示，否则不提示
                if((childPosition+1)%5==0||groupPosition*5+childPosition==wordUtils.size()-1){
                    // A single toast is built once and reused, and SWITCH_GROUP cancels it on the
                    // matching page.
                    if(toast==null){
                        toast=Toast.makeText(getContext(),"当前组已学习完成,请选择下一步骤或下一组",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    Utils.showMyToast(toast, 500);
                }
            }else if(intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.FLIP")){
                // With no groups there is no word to speak, so flipping does nothing.
                if(groupCount==0){
                    return;
                }
                //翻转
                int position=intent.getIntExtra("position",0);
                if(position==id){
                    // The matching page speaks with one replay, while other pages stop their
                    // replay timers.
                    playNum=1;
                    groupPosition=adapter.getGroupPosition();
                    childPosition=adapter.getChildPosition();
                    syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                }else{
                    //取消定时任务
                    cancelTimer();
                    playNum=0;
                }
            }else if(intent.getAction().equals("com.yctlw.ycwy.views.WordSetDialog.WORD_SET")){
                //设置
                boolean isReadly=Utils.getRapidlyListen(getContext());
                // initModel runs only when the saved setting differs from isRapidlyListen, and
                // initModel updates that field, so repeated WORD_SET broadcasts with no change do
                // nothing.
                if(isReadly){
                    if(!isRapidlyListen){
                        //速听项开启时，重新加载数据
                        initModel();
                    }
                }else{
                    //速听项关闭时，重新加载数据
                    if(isRapidlyListen){
                        initModel();
                    }
                }
            }else if(intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.MART")){
                //刷新
                adapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(newOverAllListenUtil!=null) {
            unregisterMyReceiver();
        }
        cancelTimer();
        // Removes messages already queued by WordPlayTask so that no word is spoken after
        // destruction; cancelTimer above stops new ones from being queued.
        handler.removeCallbacksAndMessages(null);
        if(syntheticAudio!=null){
            syntheticAudio.stopSpeaking();
        }

    }

    private void sendWordSelectBroadcast(){
        Intent intent=new Intent();
        intent.putExtra("id",id);
        // The extra carries this page's id so receivers know which page selected a word.
        intent.setAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.RECORD");
        getContext().sendBroadcast(intent);
    }
}
