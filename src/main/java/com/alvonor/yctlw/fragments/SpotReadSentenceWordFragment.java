/*
 * Hosts a paged set of exercises whose answers are lists of strings compared slot by slot. A
 * ViewPager shows one child page per item, and a ListView of rows mirrors and drives it through
 * the shared pagerPosition, which is also saved to the utils. The activity's SURE and REDO
 * broadcasts, filtered by fragmentType, trigger grading or clearing of the current page. Results
 * are reported through Utils, scores go to ScoreDaoHelper, row marks are updated, and the fragment
 * re-broadcasts under its own action. The receiver lives from onCreateView to onDestroy.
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
import com.alvonor.yctlw.utils.SpotReadSentenceWordUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceWordUtils;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class SpotReadSentenceWordFragment extends Fragment {
    /**
     * Actions sent after the activity's SURE or REDO has been handled, carrying pagerPosition and
     * fragmentType extras.
     */
    public static final String SURE ="com.yctlw.ycwy.fragments.SpotReadSentenceWordFragment.SURE";
    public static final String REDO ="com.yctlw.ycwy.fragments.SpotReadSentenceWordFragment.REDO";

    /**
     * Only activity broadcasts whose fragmentType extra equals this value are handled by this
     * instance.
     */
    private int fragmentType;
    /**
     * 0 reports wrong answers and stores scores; 1 only reports right answers; other values report
     * nothing.
     */
    private int questionType;
    private SpotReadSentenceWordUtils spotReadSentenceWordUtils;
    private List<SpotReadSentenceWordUtil> spotReadSentenceWordUtilList;
    private SentenceActivityAdapter adapter;
    private ViewPager viewPager;
    private ListView listView;
    /**
     * Kept in step by onPageSelected and used by the receiver to pick the item to grade or reset.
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
     * Fields are set directly on the new instance. The item list is read only for non-null utils,
     * and with null utils the view stays empty and no receiver is registered.
     */
    public static SpotReadSentenceWordFragment getInstance(int fragmentType, int questionType,
                                                           SpotReadSentenceWordUtils spotReadSentenceWordUtils,String uId, String mId, String pId,
                                                           String qId, String[] lIds, int sType, double score) {
        SpotReadSentenceWordFragment spotReadSentenceWordFragment = new SpotReadSentenceWordFragment();
        spotReadSentenceWordFragment.fragmentType = fragmentType;
        spotReadSentenceWordFragment.questionType = questionType;
        spotReadSentenceWordFragment.spotReadSentenceWordUtils = spotReadSentenceWordUtils;
        spotReadSentenceWordFragment.uId = uId;
        spotReadSentenceWordFragment.mId = mId;
        if (spotReadSentenceWordUtils!=null){
            spotReadSentenceWordFragment.spotReadSentenceWordUtilList = spotReadSentenceWordUtils.getSpotReadSentenceWordUtils();
        }
        spotReadSentenceWordFragment.pId = pId;
        spotReadSentenceWordFragment.qId = qId;
        spotReadSentenceWordFragment.lIds = lIds;
        spotReadSentenceWordFragment.sType = sType;
        spotReadSentenceWordFragment.score = score;
        return spotReadSentenceWordFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);
        // Registration and all view setup hang on the utils; unregisterMyReceiver uses the same
        // check so both stay paired.
        if (spotReadSentenceWordUtils!=null){
            registerMyReceiver();
            initView(view);
            // Rows are sized by the item count, so a tapped row index passes straight to
            // setCurrentItem.
            adapter = new SentenceActivityAdapter(spotReadSentenceWordUtilList.size(), getActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Restores row marks from results already held in the utils.
            adapter.initAnswer(spotReadSentenceWordUtils.getTrues(),spotReadSentenceWordUtils.getFalses());
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    SpotReadSentenceWordChildFragment spotReadSentenceWordChildFragment = SpotReadSentenceWordChildFragment
                            .getInstance(fragmentType, position, spotReadSentenceWordUtilList.get(position));
                    return spotReadSentenceWordChildFragment;
                }

                @Override
                public int getCount() {
                    return spotReadSentenceWordUtilList.size();
                }
            });
            // Added before the saved page is restored, so restoring a nonzero page goes through
            // onPageSelected and updates pagerPosition and the list.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    adapter.setSelectPosition(position);
                    pagerPosition = position;
                    spotReadSentenceWordUtils.setSelectPage(pagerPosition);
                    // Keeps two rows above the selection. For example, page 4 selects row 2, and
                    // pages 0 to 2 select row 0.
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
            // Returns to the page last saved through setSelectPage.
            viewPager.setCurrentItem(spotReadSentenceWordUtils.getSelectPage());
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
        if (spotReadSentenceWordUtils!=null){
            //取消广播
            getActivity().unregisterReceiver(myReceiver);
        }
    }
    /**
     * Missing fragmentType extras read as 0; both actions work on the item at pagerPosition.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SpotReadSentenceActivity.SURE")){
                int fragmentType = intent.getIntExtra("fragmentType",0);
                // An item already submitted is skipped, so a repeated SURE does not grade or score
                // the page twice.
                SpotReadSentenceWordUtil spotReadSentenceWordUtil = spotReadSentenceWordUtilList.get(pagerPosition);
                if (SpotReadSentenceWordFragment.this.fragmentType == fragmentType && !spotReadSentenceWordUtil.isSubmit()){
                    List<String> answers = spotReadSentenceWordUtil.getAnswers();
                    List<String> myAnswers = spotReadSentenceWordUtil.getMyAnswers();
                    boolean flag = true;
                    // Walks myAnswers and compares each slot with the same slot of answers,
                    // ignoring spaces and case, so "New York" matches "newyork"; answers needs at
                    // least as many entries as myAnswers.
                    for (int i = 0; i < myAnswers.size(); i++) {
                        if (!myAnswers.get(i).replace(" ","").toLowerCase().equals(answers.get(i).replace(" ","").toLowerCase())){
                            flag = false;
                            break;
                        }
                    }
                    // Mode 0 reports a wrong answer with a final argument of 0; mode 1 reports a
                    // right answer with 1.
                    if (questionType == 0 && !flag){
                        Utils.setErrorSpotReadSentenceUtil(getActivity(),fragmentType,spotReadSentenceWordUtil,mId,uId,1,0);
                    }else if (questionType == 1 && flag){
                        Utils.setErrorSpotReadSentenceUtil(getActivity(),fragmentType,spotReadSentenceWordUtil,mId,uId,1,1);
                    }
                    if (questionType == 0){
                        String eStu  = Utils.getThreeDigits(pagerPosition);
                        // The key joins the ids, the first entry of lIds, the page's string from
                        // Utils.getThreeDigits and sType; lIds must not be empty.
                        String s = mId+pId+qId+lIds[0]+eStu+sType;
                        // Only the first submission per key is stored, so a resubmission after
                        // REDO keeps the earlier score.
                        if (ScoreDaoHelper.getInstance(getContext()).load(s) == null){
                            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(s,mId,pId,qId,lIds[0],eStu,sType,pagerPosition,0.0);
                            if (flag){
                                scoreEntity.setScore(score);
                            }else{
                                scoreEntity.setScore(0.0);
                            }
                            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
                        }
                    }
                    // State and row mark change before the re-broadcast, so receivers of this
                    // class's SURE see the graded item.
                    spotReadSentenceWordUtil.setSubmit(true);
                    spotReadSentenceWordUtil.setRight(flag);
                    adapter.setTrueOrErrorAnswer(flag,pagerPosition);
                    sendTrueBroadcast();
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SpotReadSentenceActivity.REDO")){
                int fragmentType = intent.getIntExtra("fragmentType",0);
                SpotReadSentenceWordUtil spotReadSentenceWordUtil = spotReadSentenceWordUtilList.get(pagerPosition);
                if (SpotReadSentenceWordFragment.this.fragmentType == fragmentType){
                    // Only the submitted flag is cleared, and the right flag keeps its last value.
                    // Each answer slot becomes an empty string, so the list keeps its length and
                    // slot positions for the next attempt.
                    spotReadSentenceWordUtil.setSubmit(false);
                    for (int k = 0;k<spotReadSentenceWordUtil.getMyAnswers().size();k++){
                        spotReadSentenceWordUtil.getMyAnswers().set(k,"");
                    }
                    adapter.removeAnswer(pagerPosition);
                    sendRedoBroadcast();
                }
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when onCreateView registered, by the same null check.
        unregisterMyReceiver();
    }


    /**
     * Announces the graded page under this class's own SURE action.
     */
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
