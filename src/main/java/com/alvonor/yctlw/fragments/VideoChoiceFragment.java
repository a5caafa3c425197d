/*
 * Loads a group of choice questions for a video unit and shows one child page per question in a
 * ViewPagerSlide. It first tries a JSON string cached in SharedPreferences and otherwise fetches
 * the questions through OkhttpQuestionUtil. Child pages report answers by broadcast; each result
 * is cached and drives checkDataSubmit, which moves to the next unanswered or wrong question or,
 * once all are submitted, sends a checkpoint broadcast whose code depends on the share of right
 * answers. A redo broadcast starts a pass through the wrong answers, and each stop asks the page
 * shown to reset via REDO. EventBus and the receiver are registered in onCreateView and released
 * in onDestroyView, after the data is saved.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.RecommendQuestionEntity;
import com.alvonor.yctlw.model.evenbus.GrammarVideo.GrammarMessage;
import com.alvonor.yctlw.model.evenbus.GrammarVideo.VideoMessage;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpQuestionUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @类描述：视频课堂单元内容测试数据加载Fragment
 */

public class VideoChoiceFragment extends BaseFragment {

    /**
     * Type code for this question group; it is passed to child pages and GrammarMessage, and only
     * VideoMessage events with this type move the pager.
     */
    private static final int model=1;
    Unbinder unbinder;
    ViewPagerSlide videoChoiceViewPager;
    private String videoId;
    private String uId;

    /**
     * Both stay 0 here; type is part of the cache key, must match the type in answer broadcasts,
     * and only type 0 is saved by saveData.
     */
    private int type=0;
    private int sType=0;
    private OkhttpQuestionUtil okhttpQuestionUtil;
    /**
     * 获取到的题目
     */
    private List<QuestionUtils> questionUtils;

    /**
     * True during a redo pass started by GROUP_CHECKPOINT_REDO; it changes how checkDataSubmit
     * steps through questions and is passed to Utils.setViewPagerSlide.
     */
    private boolean isInitiative;

    private String qType;

    /**
     * Action of the broadcast sent by sendRedoBroadcast, carrying pId, qId, type and the current
     * pagePosition.
     */
    public static final String REDO="com.alvonor.yctlw.fragments.VideoChoiceFragment.REDO";
    private RecommendQuestionEntity questionEntity;
    private int addType;
    private MessageDialog errorTipDialog;
    /**
     * Lets the first failed pass send checkpoint code 4 at once; cleared when that broadcast is
     * sent.
     */
    private boolean isErrorTip = true;
    /**
     * Last wrong index found by a scan outside a redo pass, or -1; a redo pass ends when it
     * reaches this page.
     */
    private int errorEndPosition=-1;
    private boolean isTest;
    /**
     * Wrong answer the redo pass is on, or -1 when unset; getNextErrorPosition moves it forward.
     */
    private int errorStartPosition=-1;
    private String pId;
    private String qId;
    /**
     * Index of the page shown, set in onPageSelected; answer broadcasts for any other position are
     * ignored.
     */
    private int pagePosition;

    /**
     * The values are kept in plain fields rather than a Bundle, which is why pId is null on a
     * recreated page.
     */
    public static VideoChoiceFragment getInstance(String videoId, String  uId, int addType, String qType, String pId, String qId){
        VideoChoiceFragment videoChoiceFragment=new VideoChoiceFragment();
        videoChoiceFragment.videoId=videoId;
        videoChoiceFragment.uId=uId;
        videoChoiceFragment.addType=addType;
        videoChoiceFragment.qType=qType;
        videoChoiceFragment.pId=pId;
        videoChoiceFragment.qId=qId;
        return videoChoiceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.video_choice_fragment, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content;
        // VideoQuestionActivity adds its own new page.
        if (pId == null)
            return inflate;
        unbinder=ButterKnife.bind(this,inflate);
        EventBus.getDefault().register(this);
        registerMyReceiver();
        initData();
        return inflate;
    }

    //获取缓存的数据
    private void initData() {
        // The key combines pId, qId, videoId, uId, type, sType and addType, so each combination
        // keeps its own answers and page.
        String questionGroups = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, videoId, uId, type,sType,addType);
        questionEntity = GsonUtils.stringToBean(questionGroups, RecommendQuestionEntity.class);
        // A null entity means no usable cached group, so the questions are fetched instead.
        if (questionEntity==null){
            getVideoChoiceQuestion();
        }else {
            initFragment();
        }
    }

    //Okhttp加载数据
    private void getVideoChoiceQuestion() {
        // The util and its listener are built on the first call and reused afterwards.
        if (okhttpQuestionUtil==null){
            okhttpQuestionUtil=new OkhttpQuestionUtil(videoId,qType);
            okhttpQuestionUtil.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {
                @Override
                public void onSuccess(List<QuestionUtils> questionUtils,String mId) {
                    // A reply that comes after the page was left is dropped.
                    if (getContext() == null) return;
                    // A null or empty list leaves the pager without an adapter.
                    if (questionUtils != null&& questionUtils.size()>0) {
                        questionEntity = new RecommendQuestionEntity();
                        questionEntity.setQuestionUtils(questionUtils);
                        initFragment();
                    }
                }

                @Override
                public void onError(String string) {
                    if (getContext() == null) return;
                    // The code "2000" leads to repeatLogin instead of the generic error message.
                    if ("2000".equals(string))
                        repeatLogin();
                    else
                        L.t(getContext(),getResources().getString(R.string.error));
                }
            });
        }
        okhttpQuestionUtil.postOkhttpQuestion();
    }

    //添加到ViewPager显示
    private void initFragment() {
        questionUtils = questionEntity.getQuestionUtils();

        // Keeps the times lists whose last inner list is non-empty, so a question with times [[x],
        // []] is skipped; they are posted together only when at least one was kept.
        List<List<List<String>>> grammarType=new ArrayList<>();
        for (QuestionUtils queItem:questionUtils) {
            if (queItem.getTimes()!=null&&queItem.getTimes().size()>0){
                List<List<String>> queTime = queItem.getTimes();
                List<String> strings = queTime.get(queTime.size() - 1);
                if (strings!=null&&strings.size()>0)
                    grammarType.add(queItem.getTimes());
            }
        }
        if (grammarType.size()>0)
            EventBus.getDefault().post(GrammarMessage.getInstance(grammarType, model));

        videoChoiceViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each child gets the QuestionUtils at its index together with the group size and
                // its position.
                return VideoChoiceChildFragment.getInstance(model,questionUtils.size(),position,type,uId,pId,qId,questionUtils.get(position),videoId,Utils.getLIds(),sType,addType);
            }

            @Override
            public int getCount() {
                return questionUtils.size();
            }

            @Override
            public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

            }
        });

        videoChoiceViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Storing the index in the entity makes the page reopen there; Utils then decides
                // whether swiping is allowed from the page's submit state, addType and
                // isInitiative.
                pagePosition = i;
                setPagerPosition(i);
                Utils.setViewPagerSlide(videoChoiceViewPager,addType,getSubmit(questionUtils.get(pagePosition)),isInitiative);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Restores the saved page; setCurrentItem to the page already shown fires no
        // onPageSelected, so for page 0 the slide rule is applied here directly.
        pagePosition = getPagerPosition();
        if (pagePosition==0){
            Utils.setViewPagerSlide(videoChoiceViewPager,addType,getSubmit(questionUtils.get(pagePosition)),isInitiative);
        }
        videoChoiceViewPager.setCurrentItem(pagePosition);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered, bound and loaded nothing.
        if (pId == null)
            return;
        // Saving happens before the receiver is removed, while getContext still returns the host.
        unbinder.unbind();
        saveData();
        EventBus.getDefault().unregister(this);
        getContext().unregisterReceiver(myReceiver);
    }

    /**
     * These four helpers read or write the second set of position, submit and right fields when
     * isTest is true, and the first set otherwise.
     */
    private void setPagerPosition(int pagerPosition){
        if (isTest){
            questionEntity.setPosition2(pagerPosition);
        }else
            questionEntity.setPosition(pagerPosition);
    }

    private int getPagerPosition(){
        if (isTest){
            return questionEntity.getPosition2();
        }else
            return questionEntity.getPosition();
    }

    private boolean getQuestionRight(QuestionUtils questionUtils){
        if (isTest){
            return questionUtils.isRight2();
        }else
            return questionUtils.isRight1();
    }

    private boolean getSubmit(QuestionUtils questionUtils){
        if (isTest){
            return questionUtils.isSubmit2();
        }else
            return questionUtils.isSubmit();
    }

    //跳转到相应题目
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(VideoMessage videoMessage){
        // Only messages carrying this group's model move the pager.
        if (videoMessage.type==model){
            videoChoiceViewPager.setCurrentItem(videoMessage.position);
        }
    }

    //检查题目是否全部提交
    private void checkDataSubmit() {
        // Scans in order: stops at the first unsubmitted question, counts right answers, keeps the
        // first wrong index and, outside a redo pass, the last wrong index.
        boolean isOver=true;
        int rightPosition=0;
        int postSubmitPosition=-1;
        int i = 0;
        for (i = 0; i < questionUtils.size(); i++) {
            QuestionUtils questionUtils = this.questionUtils.get(i);
            if (!getSubmit(questionUtils)){
                isOver=false;
                break;
            }else if (getQuestionRight(questionUtils))
                rightPosition++;
            else {
                // Only set when -1, so a redo start found earlier is kept.
                if (errorStartPosition==-1)
                    errorStartPosition=i;
                if (postSubmitPosition==-1)
                    postSubmitPosition=i;
                if (!isInitiative)
                    errorEndPosition=i;
            }
        }
        // A redo pass ends on the last wrong page, when there are no wrong answers, or on the last
        // page; it then rescans in normal mode, which recurses once since isInitiative is now
        // false. Otherwise the pager moves to the next wrong answer and REDO is posted to the
        // pager's queue, so it is sent after setCurrentItem returns.
        if (isInitiative){
            if (errorEndPosition==pagePosition||errorEndPosition==-1||pagePosition==questionUtils.size()-1){
                isInitiative=false;
                errorStartPosition=-1;
                errorEndPosition=-1;
                checkDataSubmit();
            }else {
                videoChoiceViewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                videoChoiceViewPager.post(() -> sendRedoBroadcast());
            }
        }else {
            // If a question is still unsubmitted, the pager goes to that first unsubmitted index i
            // instead.
            if (isOver){
                // Pass mark is 60%, or 80% when addType is 3; integer division applies, so 4 right
                // of 7 gives 400/7 = 57 and fails at 60.
                int rightRate=60;
                if (addType==3){
                    rightRate=80;
                }
                if (rightPosition==0||rightPosition*100/questionUtils.size()<rightRate){
                    // On a fail, the first time, on the last wrong page or on the last page, code
                    // 4 is broadcast and the redo start is set to the first wrong answer;
                    // otherwise the pager jumps to the next wrong answer and REDO is sent.
                    if (isErrorTip||pagePosition==errorEndPosition||pagePosition==questionUtils.size()-1){
                        errorStartPosition=postSubmitPosition;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(),4,getLIdType());
                        isErrorTip =false;
                    }else {
                        videoChoiceViewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                        videoChoiceViewPager.post(() -> sendRedoBroadcast());
                    }
                }else {
                    // A pass with no wrong answers sends code 0; a pass with some sends code 2 and
                    // keeps the first wrong index for a later redo.
                    if (postSubmitPosition==-1){
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(),0,getLIdType());
                    }else {
                        errorStartPosition=postSubmitPosition;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(),2,getLIdType());
                    }
                }
            }else
                videoChoiceViewPager.setCurrentItem(i);
        }
    }
    //获取下一个错误题目的位置
    private int getNextErrorPosition(int errorStartPosition) {
        // Looks after the given index for a submitted wrong answer and stores it in the field;
        // with wrong answers at 1 and 4, start 1 returns 4. If none is found the argument is
        // returned, so the pager stays.
        for (int i = errorStartPosition+1; i < this.questionUtils.size(); i++) {
            QuestionUtils questionUtils = this.questionUtils.get(i);
            if (getSubmit(questionUtils)&&!getQuestionRight(questionUtils)){
                this.errorStartPosition=i;
                return i;
            }
        }
        return errorStartPosition;
    }

    /**
     * Key for checkpoint broadcasts: pId and qId followed by "2" in test mode or "1" otherwise,
     * e.g. "a", "b" gives "ab1".
     */
    private String getLIdType(){
        if (isTest)
            return pId+qId+"2";
        else
            return pId+qId+"1";
    }

    //注册广播接收器
    private void registerMyReceiver(){
        IntentFilter intentFilter=new IntentFilter();
        // Child answer results and group redo requests share one receiver.
        intentFilter.addAction("com.yctlw.ycwy.fragments.VideoChoiceChildFragment.REMOVE_CHECK_ANSWER");
        intentFilter.addAction("com.alvonor.yctlw.activitys.VideoQuestionActivity.GROUP_CHECKPOINT_REDO");
        getActivity().registerReceiver(this.myReceiver,intentFilter);
    }

    //接收作答结果和重做的广播
    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.VideoChoiceChildFragment.REMOVE_CHECK_ANSWER")){
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                String postPId = intent.getStringExtra("pId");
                String postQId = intent.getStringExtra("qId");
                // Only results for this group, this type and the page shown are handled; the pId
                // extra must be present, since equals is called on it.
                if (postPId.equals(pId)&&qId.equals(postQId)&&VideoChoiceFragment.this.type==type&&position==pagePosition){
                    boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                    boolean isRight = intent.getBooleanExtra("isRight", false);
                    // Caching first keeps the result even if the group is left while the dialog is
                    // open.
                    saveData();
                    if (isSubmit){
                        // A right answer continues at once; a wrong one first shows a dialog,
                        // built once and reused, whose confirm button continues the check.
                        if (isRight)
                            checkDataSubmit();
                        else {
                            if (errorTipDialog == null) {
                                errorTipDialog = new MessageDialog(getActivity(), "好可惜,选错了", 1);
                                errorTipDialog.setCancelVisibility(View.GONE);
                                errorTipDialog.setTouchOutside(false);
                                errorTipDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                    @Override
                                    public void onSureClick() {
                                        checkDataSubmit();
                                    }

                                    @Override
                                    public void onCancelClick(int type) {

                                    }
                                });
                            }
                            errorTipDialog.show();
                        }
                    }
                }
            }else if (intent.getAction().equals("com.alvonor.yctlw.activitys.VideoQuestionActivity.GROUP_CHECKPOINT_REDO")){
                String postPId = intent.getStringExtra("pId");
                String postQId = intent.getStringExtra("qId");
                // The redo starts at errorStartPosition; if already there no page change fires, so
                // the slide rule is applied directly, and REDO is posted in both cases.
                if (postPId.equals(pId)&&qId.equals(postQId)){
                    isInitiative=true;
                    if (errorStartPosition!=pagePosition) {
                        videoChoiceViewPager.setCurrentItem(errorStartPosition);
                    }else {
                        Utils.setViewPagerSlide(videoChoiceViewPager,addType,getSubmit(questionUtils.get(pagePosition)),isInitiative);
                    }

                    videoChoiceViewPager.post(() -> sendRedoBroadcast());
                }
            }
        }
    };

    //保存题目作答数据
    private void saveData() {
        // Only type 0 is written, under the same key that initData reads.
        if (type==0)
            SharedPreferencesUtil.setQuestionGroups(getContext(),pId,qId,videoId,uId,type,sType, GsonUtils.objectToString(questionEntity),addType);
    }

    private void sendRedoBroadcast() {
        Intent intent=new Intent();
        intent.putExtra("pId", pId);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("qId", qId);
        intent.setAction(REDO);
        // Checked only here because the method runs from a posted runnable that can fire after the
        // fragment is detached.
        Context context = getContext();
        if (context == null) {
            return;
        }
        context.sendBroadcast(intent);
    }
}
