/*
 * Runs one listening exercise as a pager of per-sentence child pages beside a list of sentence
 * numbers, sharing one MediaPlayer that plays only the current sentence's time slice. A Handler
 * polls the player every 100 ms and pauses it once the slice ends. Other screens steer it through
 * broadcasts that carry position, type, id and parent position, and it answers with its own PLAY,
 * STOP, SURE and REDO broadcasts. Correct rates come from GetRatesHttps and are written into the
 * question objects. getInstance must supply the data before onCreateView runs, and the list
 * adapter must exist before initAnswer is called.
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
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceActivityAdapter;
import com.alvonor.yctlw.https.GetRatesHttps;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.Rate;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceOverallWordUtil;
import com.alvonor.yctlw.utils.SentenceQuestionUtil;
import com.alvonor.yctlw.utils.SentenceWordComparator;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;

import java.util.Collections;
import java.util.List;

/**
 * Implements OnRateListener so that the GetRatesHttps request made in getRates reports back
 * through onError and onSuccess below.
 */
public class SentenceOverallWordFragment extends Fragment implements InterfaceUtil.OnRateListener{

    /**
     * Outgoing actions. Each of them carries the extras id, position (the child page), type and
     * parentPosition, so a receiver can tell which fragment and which sentence sent it.
     */
    public static final String PLAY = "com.yctlw.ycwy.fragment.SentenceOverallWordFragment.PLAY";
    public static final String REDO = "com.yctlw.ycwy.fragment.SentenceOverallWordFragment.REDO";
    public static final String STOP = "com.yctlw.ycwy.fragment.SentenceOverallWordFragment.STOP";
    public static final String SURE = "com.yctlw.ycwy.fragment.SentenceOverallWordFragment.SURE";

    /**
     * Swallows the onPageSelected fired when onCreateView restores a saved page, so restoring a
     * page does not start playback. It is cleared directly when the restored page is 0, because no
     * selection event fires then.
     */
    private boolean isFirst = true;
    //viewPager
    private ViewPager viewPager;
    //listView,显示句子序号的地方
    private ListView listView;
    //静态实例创建
    public static SentenceOverallWordFragment getInstance(int id, int parentPagePosition, MediaPlayer mediaPlayer, SentenceOverallWordUtil sentenceOverallWordUtil, String musicTitle, String mId, int type, String pId, String qId, String[] lIds, int sType, int model) {
        // Fields are set directly on the instance rather than through an arguments Bundle. If the
        // system recreates the fragment they are empty, and the null check in onCreateView then
        // returns the bare layout.
        SentenceOverallWordFragment sentenceOverallWordFragment = new SentenceOverallWordFragment();
        sentenceOverallWordFragment.id = id;
        sentenceOverallWordFragment.model = model;
        sentenceOverallWordFragment.sentenceOverallWordUtil = sentenceOverallWordUtil;
        // With a null util, sentenceQuestionUtils stays null and childPagePosition stays 0, so
        // onCreateView stops right after inflating the layout.
        if(sentenceOverallWordUtil != null){
            sentenceOverallWordFragment.sentenceQuestionUtils = sentenceOverallWordUtil.getSentenceQuestionUtils();
            sentenceOverallWordFragment.childPagePosition = sentenceOverallWordUtil.getPosition();
        }
        sentenceOverallWordFragment.parentPagePosition = parentPagePosition;
        sentenceOverallWordFragment.musicTitle = musicTitle;
        sentenceOverallWordFragment.mediaPlayer = mediaPlayer;
        sentenceOverallWordFragment.mId = mId;
        sentenceOverallWordFragment.type = type;
        sentenceOverallWordFragment.pId = pId;
        sentenceOverallWordFragment.qId = qId;
        sentenceOverallWordFragment.lIds = lIds;
        sentenceOverallWordFragment.sType = sType;
        return sentenceOverallWordFragment;
    }

    //当前句子页的位置
    private int childPagePosition;
    //模式
    private int model;
    //句子题目数据
    private List<SentenceQuestionUtil> sentenceQuestionUtils;
    //句子序号列表的adapter
    private SentenceActivityAdapter adapter;
    //音频播放器
    private MediaPlayer mediaPlayer;
    //音频名称
    private String musicTitle;
    //编号
    private int id;
    //父页面位置
    private int parentPagePosition;
    //音频播放到起始位置
    private int startTime;
    //音频播放到中止位置
    private int endTime;
    /**
     * Sent in the rate request and in the score-submit broadcast.
     */
    private String mId;
    //判断什么大题型的数字标记
    private int type;
    /**
     * Joined with qId (and a suffix) to build the test-case and question ids, and used as part of
     * the sort preference key.
     */
    private String pId;
    //文章的qId
    private String qId;
    //用户uid
    private String uId;
    /**
     * Holds both answer sets and the remembered child position. setPosition keeps it in step with
     * the pager so the page can be restored later.
     */
    private SentenceOverallWordUtil sentenceOverallWordUtil;
    //判断什么小题型的标识
    private int sType;
    //难度模式
    private boolean difficultModel;
    //lids
    private String[] lIds;
    //是否是最后一页
    private boolean isLastPage;
    //是否是拖动页面
    private boolean isDragPage;
    //防止重复跳转
    private boolean canJumpPage = true;
    //剩余的重复播放次数
    private int playNum;

    //广播接收
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All actions tested here are the eight registered in registerMyReceiver. PLAY matches
            // on the extra "checkType", while the other filtered actions read "type".
            if(intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY")){
                int position = intent.getIntExtra("position",0);
                int checkType = intent.getIntExtra("checkType",0);
                //确定是自己的fragment播放的，否则停止
                if(parentPagePosition == position && checkType == type){
                    // Acts as a toggle: a PLAY request for this page pauses the player if it is
                    // playing, otherwise it starts the current sentence.
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                        sendStopBroadcast();
                    }
                    else {
                        // Both branches leave playNum at zero, so the sentence plays once with no
                        // repeats.
                        int playType = intent.getIntExtra("type",0);
                        if(playType == 0){
                            playNum = 0;
                        }
                        else {
                            playNum = 0;
                        }
                        // "time" is passed as the quarter offset. For example, time 2 starts
                        // halfway through the sentence.
                        startMusic(intent.getIntExtra("time",0));
                    }
                }
                else {
                    // The request belongs to another page or type, so polling stops here and STOP
                    // is broadcast. The player itself is not paused in this branch.
                    handler.removeMessages(1);
                    sendStopBroadcast();
                }
            }
            else if(intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE")){
                int position = intent.getIntExtra("position",0);
                int checkType = intent.getIntExtra("type",0);
                if(position == parentPagePosition && checkType == type)
                    sendSureBroadcast();
            }
            else if(intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER")){
                //重新选择选项的信息
                int iId = intent.getIntExtra("id",0);
                // Marks the index item for the current childPagePosition, not for a position
                // extra, as right or wrong.
                int iType = intent.getIntExtra("type",0);
                int iParentPosition = intent.getIntExtra("parentPosition",0);
                if(iId == id && iType == type && parentPagePosition == iParentPosition){
                    boolean isTrue = intent.getBooleanExtra("isTrue",false);
                    adapter.setTrueOrErrorAnswer(isTrue,childPagePosition);
                }
            }
            else if(intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO")){
                int position = intent.getIntExtra("position",0);
                int checkType = intent.getIntExtra("type",0);
                if(position == parentPagePosition && checkType == type){
                    // Clears repeats before rebroadcasting REDO with this fragment's own ids.
                    initPlayNum();
                    sendRedoBroadcast();
                }
            }
            else if(intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.REMOVE_CHECK_ANSWER")){
                // These locals shadow the fields of the same name, which is why the comparison
                // below uses SentenceOverallWordFragment.this.
                int id = intent.getIntExtra("id",0);
                int type = intent.getIntExtra("type",0);
                int parentPosition = intent.getIntExtra("parentPosition",0);
                if(id == SentenceOverallWordFragment.this.id && type == SentenceOverallWordFragment.this.type && parentPosition == parentPagePosition){
                    adapter.removeAnswer(childPagePosition);
                }
            }
            else if(intent.getAction().equals("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET")){
                //意味着出现了难度模式的改变，因此进行答案的初始化
                initAnswer();
                // This action is not filtered, so every live instance reloads its answers and
                // rates. initAnswer must run first, because getRates reads the difficultModel it
                // sets.
                getRates();
            }
            else if(intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.STOP")){
                // Not filtered either: every instance broadcasts STOP for its current sentence.
                sendStopBroadcast();
            }
            else if(intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.SORT_RATE")){
                // Cycles the stored sort mode -1 → 0 → 1 → -1: a stored 1 becomes -1, and any
                // other value goes up by one.
                int id = intent.getIntExtra("id",0) ;
                int type = intent.getIntExtra("type",0);
                int parentPosition = intent.getIntExtra("parentPosition",0);
                if(id == SentenceOverallWordFragment.this.id && type == SentenceOverallWordFragment.this.type && parentPosition == parentPagePosition){
                    int position = intent.getIntExtra("position",0);
                    SentenceQuestionUtil sentenceQuestionUtil = sentenceQuestionUtils.get(position);
                    // The current question's tId is captured before sorting, so the same question
                    // can be found again once the order changes.
                    String tId = sentenceQuestionUtil.gettId();
                    int sortModel = SharedPreferencesUtil.getRecommendSortModel(getContext(),pId,SentenceOverallWordFragment.this.qId,uId);
                    if(sortModel == 1)
                        sortModel = -1;//默认排序
                    else
                        sortModel = sortModel + 1;
                    SentenceWordComparator comparator = new SentenceWordComparator(sortModel);
                    Collections.sort(sentenceQuestionUtils,comparator);
                    SharedPreferencesUtil.setRecommendSortModel(getContext(),pId,qId,uId,sortModel);
                    // A fresh pager adapter makes every child page rebuild from the reordered
                    // list.
                    initViewPager();
                    //计算出来新的位置
                    for(int i = 0 ;i < sentenceQuestionUtils.size(); i++){
                        // A non-zero index fires onPageSelected, which highlights the list item
                        // and starts playback. Index 0 is where the new adapter already sits, so
                        // no event fires and the highlight is set by hand.
                        if(sentenceQuestionUtils.get(i).gettId().equals(tId)){
                            childPagePosition = i;
                            sentenceOverallWordUtil.setPosition(i);
                            viewPager.setCurrentItem(i);
                            if(i == 0)
                                adapter.setSelectPosition(i);
                            break;
                        }
                    }
                    //重新分发相应的题
                    SentenceDataHelperUtil.initSentenceQuestions(sentenceOverallWordUtil,sentenceQuestionUtils,difficultModel);
                    initAnswer();
                    //提示排序方式
                    if(sortModel == -1){
                        Toast.makeText(getContext(),"默认正确率排序",Toast.LENGTH_SHORT).show();
                    }
                    else if(sortModel == 0){
                        Toast.makeText(getContext(),"正确率由低到高排序",Toast.LENGTH_SHORT).show();
                    }
                    else if(sortModel == 1){
                        Toast.makeText(getContext(),"正确率由高到低排序",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Stays null until onCreateView, and getRates checks for that.
     */
    private GetRatesHttps getRatesHttps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container,false);
        // Without question data the layout is returned empty and no receiver is registered.
        if(sentenceQuestionUtils == null)
            return view;
        registerMyReceiver();
        MusicApplication instance = MusicApplication.the();
        // If the application instance is missing, the receiver is already registered but the views
        // and adapter are never set up.
        if(instance == null)
            return view;
        initView(view);
        initPlayNum();
        // The uid forms part of the sort-mode preference key read in the SORT_RATE branch.
        uId = instance.getUserInfo().getUid();
        initViewPager();
        //viewPage添加滑动事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionPixelOffset) {
                //在最后一页拖动到尽头时提交成绩
                if(isLastPage && isDragPage && positionPixelOffset == 0 && type == 0 && canJumpPage){
                    canJumpPage = false;
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                    }
                    String questionId;
                    // The difficulty is read at submit time, and the question id ends in "2" for
                    // hard mode or "1" for normal.
                    if(Utils.getSentenceDifficultModel(getContext())){
                        //难模式
                        questionId = pId + qId + "2";
                    }
                    else {
                        //简单模式
                        questionId = pId + qId + "1";
                    }
                    SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(),mId,questionId,model,parentPagePosition);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only the first selection after a restore is swallowed. Every later selection
                // switches sentence and plays it from the start.
                if(isFirst){
                    isFirst = false;
                }
                else {
                    //切换句子
                    childPagePosition = position;
                    //同时考虑进去sentenceOverallWordUtil
                    sentenceOverallWordUtil.setPosition(position);
                    //初始化播放次数
                    initPlayNum();
                    //开始播放
                    startMusic(0);
                    //选中对应的序号
                    adapter.setSelectPosition(position);
                    //移动listview，距离位置
                    if (position - 2 > 0)
                        listView.setSelection(position - 2);
                    else
                        listView.setSelection(0);
                }
                // Recomputed on each selection. With 10 sentences it becomes true at page 9.
                isLastPage = (position == adapter.getCount() - 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // True only while a finger is dragging. Settling or idle states clear it, so
                // programmatic page changes never submit.
                isDragPage = (state == ViewPager.SCROLL_STATE_DRAGGING);
            }
        });
        // The adapter is built before setCurrentItem below, because the onPageSelected handler it
        // may trigger reads adapter.
        adapter = new SentenceActivityAdapter(sentenceQuestionUtils.size(),getContext());
        listView.setAdapter(adapter);
        //恢复之前的句子位置
        if(childPagePosition == 0){
            isFirst = false;
        }
        else {
            viewPager.setCurrentItem(childPagePosition);
            adapter.setSelectPosition(childPagePosition);
        }
        // Set once here as well, since no selection event may fire. For example, a single-sentence
        // exercise starts on its last page.
        isLastPage = viewPager.getCurrentItem() == adapter.getCount() - 1;
        getRatesHttps = new GetRatesHttps();
        getRatesHttps.setOnRateListener(this);
        // Must come before getRates, because initAnswer sets difficultModel, which picks the lIds
        // entry.
        initAnswer();
        getRates();
        return view;
    }

    //初始化viewPager
    private void initViewPager(){
        // Each call installs a new adapter. POSITION_NONE makes the pager drop and recreate every
        // child page whenever the data changes.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each child receives its own question object by index, together with the shared
                // player and ids.
                return SentenceOverallWordChildFragment.getInstance(id, parentPagePosition, position, mediaPlayer, sentenceQuestionUtils.get(position), musicTitle, mId, type,pId,qId,lIds,sType);
            }

            @Override
            public int getCount() {
                if (sentenceQuestionUtils != null) {
                    return sentenceQuestionUtils.size();
                }
                return 0;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
    }

    //播放当前句子，move表示从句子的第几个四分之一处开始
    private void startMusic(int move){
        // Pausing first lets a new sentence interrupt the old one.
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
        startTime = sentenceQuestionUtils.get(childPagePosition).getStartTime();
        endTime = sentenceQuestionUtils.get(childPagePosition).getEndTime();
        // An end of -1 means play to the end of the track, stopping 300 ms before the duration.
        if(endTime == -1)
            endTime = mediaPlayer.getDuration() - 300;
        //算出来经过move后的播放时间
        if(move != 0){
            // Integer arithmetic. For example, start 2000, end 6000 and move 2 give 2000 + 4000 *
            // 2 / 4 = 4000.
            startTime = startTime + (endTime - startTime) * move / 4;
        }
        mediaPlayer.start();
        mediaPlayer.seekTo(startTime);
        // Starts the polling loop that stops playback at endTime.
        handler.sendEmptyMessage(1);//开始检查播放进度
        sendPlayBroadcast();
    }

    //初始化view
    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = (ListView) view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectPosition(position);
                //切换到对应的题目
                viewPager.setCurrentItem(position);
            }
        });
    }

    //定时检查播放是否到达句子结尾
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Polls every 100 ms while playing. Removing message 1 before re-posting keeps at most
            // one check pending. Once the player is paused elsewhere, the loop ends.
            if(msg.what == 1){
                if(mediaPlayer == null)
                    return;
                if(mediaPlayer.isPlaying()) {
                    if (mediaPlayer.getCurrentPosition() > endTime) {
                        //播放时间超过阈值，停止播放，记录时间
                        mediaPlayer.pause();
                        // Resets the slice after it ends. A repeat then re-reads both bounds
                        // through startMusic.
                        startTime = -1;
                        endTime = -1;
                        // playNum counts remaining repeats. A value of zero ends playback after
                        // one pass.
                        if(playNum != 0){
                            playNum -- ;
                            startMusic(0);
                        }
                    }
                    else {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1,100);
                    }
                }
            }
        }
    };

    //发送选择完成广播
    private void sendSureBroadcast(){
        // Tells listeners which sentence of which fragment the user confirmed.
        Intent intent = new Intent();
        intent.putExtra("id",id);
        intent.putExtra("position",childPagePosition);
        intent.putExtra("type",type);
        intent.putExtra("parentPosition",parentPagePosition);
        intent.setAction(SURE);
        getContext().sendBroadcast(intent);
    }

    //发送重新选择完成广播REDO
    private void sendRedoBroadcast(){
        // Sent after playNum has been reset, so listeners hear the repeat count already cleared.
        Intent intent = new Intent();
        intent.putExtra("id",id);
        intent.putExtra("position",childPagePosition);
        intent.putExtra("type",type);
        intent.putExtra("parentPosition",parentPagePosition);
        intent.setAction(REDO);
        getContext().sendBroadcast(intent);
    }

    //发送播放句子广播
    private void sendPlayBroadcast(){
        // Sent on every start, including repeats started from the polling handler.
        Intent intent = new Intent();
        intent.putExtra("id",id);
        intent.putExtra("position",childPagePosition);
        intent.putExtra("type",type);
        intent.putExtra("parentPosition",parentPagePosition);
        intent.setAction(PLAY);
        getContext().sendBroadcast(intent);
    }

    //发送停止句子广播
    private void sendStopBroadcast(){
        // Sent without pausing the player. Callers pause it first when needed.
        Intent intent = new Intent();
        intent.putExtra("id",id);
        intent.putExtra("position",childPagePosition);
        intent.putExtra("type",type);
        intent.putExtra("parentPosition",parentPagePosition);
        intent.setAction(STOP);
        getContext().sendBroadcast(intent);
    }

    //注册广播
    private void registerMyReceiver(){
        // Registered on the hosting activity, so it outlives the view and must be unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.REMOVE_CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO");
        intentFilter.addAction("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.STOP");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SORT_RATE");
        getActivity().registerReceiver(myReceiver,intentFilter);
    }

    //初始化播放次数
    private void initPlayNum(){
        // Zero means no repeats, and every caller sets it back to this value.
        playNum = 0;
    }

    //根据难度模式初始化答案，难度模式用trueAnswer2,errorAnswer2，正常的是trueAnswer,errorAnswer
    private void initAnswer(){

        // The mode is cached in difficultModel for getRates. adapter must already exist.
        difficultModel = Utils.getSentenceDifficultModel(getContext());
        if(difficultModel)
            adapter.initAnswer( sentenceOverallWordUtil.getTrueAnswer2(),sentenceOverallWordUtil.getErrorAnswer2());
        else
            adapter.initAnswer( sentenceOverallWordUtil.getTrueAnswer(),sentenceOverallWordUtil.getErrorAnswer());
    }

    /**
     * 获取句子正确率
     * */
    private void getRates(){
        // Hard mode uses lIds[1] and normal mode uses lIds[0], so hard mode needs at least two
        // entries.
        String testCaseId;
        if(difficultModel)
            testCaseId = pId + qId + lIds[1];
        else
            testCaseId = pId + qId + lIds[0];
        // Null before onCreateView finishes, and in that case no request is sent.
        if(getRatesHttps != null)
            getRatesHttps.getRates(mId,testCaseId);
    }

    //取消注册广播
    private void unregisterMyReceiver(){
        // Pairs with registerMyReceiver on the same activity.
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        // The receiver is removed only when util data was given. Dropping message 1 stops polling
        // after destroy.
        if(sentenceOverallWordUtil != null)
            unregisterMyReceiver();
        if(handler != null)
            handler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the last-page submit after returning to this screen.
        canJumpPage = true;
    }

    @Override
    public void onError(String error) {
        // A callback arriving after the fragment detaches has no context, so the toast is skipped.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(),error,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(List<Rate> rates) {
        //将正确率匹配到对应的题目
        for(SentenceQuestionUtil sentenceQuestionUtil : sentenceQuestionUtils){
            for(Rate rate : rates){
                if(sentenceQuestionUtil.gettId().equals(rate.getQid())){
                    sentenceQuestionUtil.setRate(rate.getRate());
                    break;
                }
            }
        }
        //通知正确率已更新
        SendBroadcastUtil.sendRateBroadcast(getContext(),id,type,parentPagePosition);
    }
}
