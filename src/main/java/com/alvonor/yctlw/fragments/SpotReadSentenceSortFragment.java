/*
 * Hosts a paged set of sentence-ordering exercises: a ViewPager shows one child page per item, and
 * a ListView of rows follows and drives the pager. Both widgets share pagerPosition, the index of
 * the page on screen, which is also written back to the utils object so the page can be restored.
 * Grading and resetting start outside: the activity broadcasts SURE or REDO with a fragmentType
 * extra. The receiver then checks or clears the current item, records results through Utils and
 * ScoreDaoHelper, updates the row marks and re-broadcasts under this class's own action. The
 * receiver is registered in onCreateView and removed in onDestroy.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceActivityAdapter;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.utils.SpotReadSentenceSortUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceSortUtils;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class SpotReadSentenceSortFragment extends Fragment {

    /**
     * Actions this fragment sends once it has handled the activity's SURE or REDO; each intent
     * carries pagerPosition and fragmentType extras.
     */
    public static final String SURE = "com.yctlw.ycwy.fragments.SpotReadSentenceSortFragment.SURE";
    public static final String REDO = "com.yctlw.ycwy.fragments.SpotReadSentenceSortFragment.REDO";

    /**
     * Tells apart instances that listen to the same activity broadcasts; only intents whose
     * fragmentType extra equals this value are handled.
     */
    private int fragmentType;
    /**
     * Chooses how a result is recorded: 0 reports wrong answers and stores a score, while any
     * other value only reports right answers.
     */
    private int questionType;
    private SpotReadSentenceSortUtils spotReadSentenceSortUtils;
    private List<SpotReadSentenceSortUtil> spotReadSentenceSortUtilList;
    private SentenceActivityAdapter adapter;
    private ViewPager viewPager;
    private ListView listView;
    /**
     * Kept in step by onPageSelected; the receiver grades and resets the item at this index.
     */
    private int pagerPosition;
    private String uId;
    private String mId;

    private String pId;
    private String qId;
    private String[] lIds;
    private int sType;
    private double score;

    /**
     * Sets fields directly on the new instance. The page list is read from the utils only when
     * they are non-null; with null utils onCreateView returns the bare layout and registers no
     * receiver.
     */
    public static SpotReadSentenceSortFragment getInstance(int fragmentType, int questionType, SpotReadSentenceSortUtils spotReadSentenceSortUtils, String uId, String mId, String pId,
                                                           String qId, String[] lIds, int sType, double score) {
        SpotReadSentenceSortFragment spotReadSentenceSortFragment = new SpotReadSentenceSortFragment();
        spotReadSentenceSortFragment.fragmentType = fragmentType;
        spotReadSentenceSortFragment.questionType = questionType;
        spotReadSentenceSortFragment.spotReadSentenceSortUtils = spotReadSentenceSortUtils;
        spotReadSentenceSortFragment.uId = uId;
        spotReadSentenceSortFragment.mId = mId;
        if (spotReadSentenceSortUtils!=null){
            spotReadSentenceSortFragment.spotReadSentenceSortUtilList = spotReadSentenceSortUtils.getSpotReadSentenceSortUtils();
        }
        spotReadSentenceSortFragment.pId = pId;
        spotReadSentenceSortFragment.qId = qId;
        spotReadSentenceSortFragment.lIds = lIds;
        spotReadSentenceSortFragment.sType = sType;
        spotReadSentenceSortFragment.score = score;
        return spotReadSentenceSortFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);
        // Everything below depends on the utils, including registering the receiver; the same null
        // check in unregisterMyReceiver keeps register and unregister paired.
        if (spotReadSentenceSortUtils!=null){
            registerMyReceiver();
            initView(view);
            // The adapter is sized by the page count, and a tapped row's position goes straight to
            // setCurrentItem, so rows and pages share indices.
            adapter = new SentenceActivityAdapter(spotReadSentenceSortUtilList.size(), getActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Seeds the row marks from results already held in the utils, so reopening the set
            // shows earlier outcomes.
            adapter.initAnswer(spotReadSentenceSortUtils.getTrues(),spotReadSentenceSortUtils.getFalses());
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    SpotReadSentenceSortChildFragment spotReadSentenceSortChildFragment = SpotReadSentenceSortChildFragment
                            .getInstance(fragmentType, position, spotReadSentenceSortUtilList.get(position));
                    return spotReadSentenceSortChildFragment;
                }

                @Override
                public int getCount() {
                    return spotReadSentenceSortUtilList.size();
                }
            });
            // Attached before the saved page is restored below, so that restoring a nonzero page
            // runs onPageSelected and sets pagerPosition, the row highlight and the list scroll.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    adapter.setSelectPosition(position);
                    pagerPosition = position;
                    spotReadSentenceSortUtils.setSelectPager(pagerPosition);
                    // Scrolls the list so the selected row sits two rows down. For example,
                    // position 5 selects row 3, and positions 0 to 2 give zero or less and select
                    // row 0.
                    int v = position-2;
                    if (v>0){
                        listView.setSelection(v);
                    }else {
                        listView.setSelection(0);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            viewPager.setCurrentItem(spotReadSentenceSortUtils.getSelectPager());
        }
        return view;
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = (ListView) view.findViewById(R.id.sentence_overall_word_fragment_list_view);
    }

    private void registerMyReceiver() {
        //动态注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SpotReadSentenceActivity.SURE");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SpotReadSentenceActivity.REDO");
        getActivity().registerReceiver(myReceiver,intentFilter);
    }
    private void unregisterMyReceiver() {
        if (spotReadSentenceSortUtils!=null){
            //取消广播
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    /**
     * Intents without a fragmentType extra read as 0. Both branches act on the item at
     * pagerPosition.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SpotReadSentenceActivity.SURE")){
                int fragmentType = intent.getIntExtra("fragmentType",0);
                if (SpotReadSentenceSortFragment.this.fragmentType == fragmentType){
                    SpotReadSentenceSortUtil spotReadSentenceSortUtil = spotReadSentenceSortUtils.getSpotReadSentenceSortUtils().get(pagerPosition);
                    List<String> myAnswers = spotReadSentenceSortUtil.getMyAnswers();//这个要正确排好顺序
                    List<String> answers = spotReadSentenceSortUtil.getAnswers();//这个本来就是正确顺序
                    boolean flag = false;
                    // Lists of different lengths count as wrong. Otherwise entries are compared in
                    // order with spaces removed and case ignored, so "Hello World" matches
                    // "helloworld"; the first mismatch ends the loop.
                    if (myAnswers.size() == answers.size()){
                        flag = true;
                        for (int i = 0; i < myAnswers.size(); i++) {
                            if (!myAnswers.get(i).replace(" ","").toLowerCase().equals(answers.get(i).replace(" ","").toLowerCase())){
                                flag = false;
                                break;
                            }
                        }
                    }
                    if (questionType == 0 ){
                        if (!flag){
                            // In mode 0 only a wrong answer is reported, with a final argument of
                            // 0.
                            Utils.setErrorSpotReadSentenceUtil(getActivity(),fragmentType,spotReadSentenceSortUtil,mId,uId,1,0);
                        }
                        String eStu  = Utils.getThreeDigits(pagerPosition);
                        // The score key joins the ids, the first entry of lIds, the string
                        // Utils.getThreeDigits gives for the page index, and sType; lIds must hold
                        // at least one entry.
                        String s = mId+pId+qId+lIds[0]+eStu+sType;
                        // A score is written only when none exists for this key. The first
                        // submission of a page therefore fixes its stored score, and later submits
                        // after REDO leave it unchanged.
                        if (ScoreDaoHelper.getInstance(getContext()).load(s) == null){
                            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(s,mId,pId,qId,lIds[0],eStu,sType,pagerPosition,0.0);
                            if (flag){
                                scoreEntity.setScore(score);
                            }else{
                                scoreEntity.setScore(0.0);
                            }
                            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
                        }
                    }else {
                        // In this mode only a right answer is reported, with a final argument of
                        // 1, and no score is stored.
                        if (flag){
                            Utils.setErrorSpotReadSentenceUtil(getActivity(),fragmentType,spotReadSentenceSortUtil,mId,uId,1,1);
                        }
                    }
                    // The item and its row mark are updated before the re-broadcast, so any
                    // receiver of this class's SURE finds the item already submitted and graded.
                    spotReadSentenceSortUtil.setSubmit(true);
                    spotReadSentenceSortUtil.setRight(flag);
                    adapter.setTrueOrErrorAnswer(flag,pagerPosition);
                    sendTrueBroadcast();
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SpotReadSentenceActivity.REDO")){
                int fragmentType = intent.getIntExtra("fragmentType",0);
                if (SpotReadSentenceSortFragment.this.fragmentType == fragmentType){
                    // Returns the current item to unanswered: the chosen entries and selected
                    // options are emptied and the right and submitted flags cleared, then the row
                    // mark is removed.
                    SpotReadSentenceSortUtil spotReadSentenceSortUtil = spotReadSentenceSortUtils.getSpotReadSentenceSortUtils().get(pagerPosition);
                    spotReadSentenceSortUtil.getMyAnswers().clear();
                    spotReadSentenceSortUtil.setRight(false);
                    spotReadSentenceSortUtil.setSubmit(false);
                    spotReadSentenceSortUtil.getSelectOption().clear();
                    adapter.removeAnswer(pagerPosition);
                    sendRedoBroadcast();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters under the same null check that guarded registration in onCreateView.
        unregisterMyReceiver();
    }


    private void sendTrueBroadcast(){
        Intent intent = new Intent();
        intent.setAction(SURE);
        intent.putExtra("pagerPosition",pagerPosition);
        intent.putExtra("fragmentType",fragmentType);
        getActivity().sendBroadcast(intent);
    }

    private void sendRedoBroadcast(){
        Intent intent = new Intent();
        intent.setAction(REDO);
        intent.putExtra("pagerPosition",pagerPosition);
        intent.putExtra("fragmentType",fragmentType);
        getActivity().sendBroadcast(intent);
    }
}
