/*
 * Hosts a pager of cloze sentence items beside a list that mirrors them, and grades the current
 * item when the activity broadcasts a submit or redo request. The list and pager stay in step:
 * tapping a row moves the pager, and selecting a page highlights and scrolls the row. Grading
 * reads the answers for the current speed setting, marks the item submitted, may record it through
 * Utils and persist a score, then updates the list and broadcasts the result. All of this runs
 * only when a non-null SpotReadSentenceClozeUtils was passed in.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.alvonor.yctlw.utils.SpotReadSentenceClozeUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceClozeUtils;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

/**
 * Built through getInstance, which assigns the fields directly, so these values are not carried in
 * the fragment arguments bundle.
 */
public class SpotReadSentenceClozeFragment extends Fragment {
    private ViewPager viewPager;
    private ListView listView;
    private SentenceActivityAdapter adapter;

    /**
     * Taken from spotReadSentenceClozeUtils in getInstance. Both the pager and the list size
     * themselves from it, so its indices are the page positions.
     */
    private List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtilList;
    private SpotReadSentenceClozeUtils spotReadSentenceClozeUtils;

    /**
     * Changed only in onPageSelected and read by the receiver as the item being graded; it stays 0
     * until a page-selected callback arrives.
     */
    private int pagerPosition;
    private int fragmentType;
    private int questionType;
    private String uId;
    private String mId;
    private String pId;
    private String qId;
    private String[] lIds;
    private int sType;
    /**
     * Points awarded for a correct first submission, set by initScore from the speed setting.
     */
    private double score = 0;

    /**
     * Broadcast by this fragment after grading or clearing an item; these differ from the action
     * strings the receiver listens for.
     */
    public static final String SURE = "com.yctlw.ycwy.fragments.SpotReadSentenceClozeFragment.SURE";
    public static final String REDO = "com.yctlw.ycwy.fragments.SpotReadSentenceClozeFragment.REDO";


    public static SpotReadSentenceClozeFragment getInstance(int fragmentType, int questionType, SpotReadSentenceClozeUtils spotReadSentenceClozeUtils, String uId,String mId,String pId,String qId,String[] lIds,int sType) {
        SpotReadSentenceClozeFragment spotReadSentenceClozeFragment = new SpotReadSentenceClozeFragment();
        spotReadSentenceClozeFragment.fragmentType = fragmentType;
        spotReadSentenceClozeFragment.questionType = questionType;
        spotReadSentenceClozeFragment.spotReadSentenceClozeUtils = spotReadSentenceClozeUtils;
        spotReadSentenceClozeFragment.uId = uId;
        spotReadSentenceClozeFragment.mId = mId;
        // With a null utils object the list stays null, and onCreateView then skips every step
        // that uses it.
        if (spotReadSentenceClozeUtils != null)
        spotReadSentenceClozeFragment.spotReadSentenceClozeUtilList = spotReadSentenceClozeUtils.getSpotReadSentenceClozeUtilList();
        spotReadSentenceClozeFragment.pId = pId;
        spotReadSentenceClozeFragment.qId = qId;
        spotReadSentenceClozeFragment.lIds = lIds;
        spotReadSentenceClozeFragment.sType = sType;
        return spotReadSentenceClozeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);

        // Registration, list and pager setup all depend on the utils object, so without it the
        // fragment shows an empty layout.
        if (spotReadSentenceClozeUtils != null) {
            registerMyReceiver();
            initScore();
            initView(view);
            // The adapter gets only the item count; per-item state comes in through initAnswer,
            // setSelectPosition and setTrueOrErrorAnswer.
            adapter = new SentenceActivityAdapter(spotReadSentenceClozeUtilList.size(), getActivity());
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Seeds the list with the correct and wrong marks the utils object reports for the
            // current context.
            adapter.initAnswer(spotReadSentenceClozeUtils.getTrues(getContext()), spotReadSentenceClozeUtils.getFalses(getContext()));

            // Each page is a child fragment built from the item at the same index, using the child
            // fragment manager so the pages belong to this fragment.
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return SpotReadSentenceClozeChildFragment.getInstance(fragmentType, position, spotReadSentenceClozeUtilList.get(position));
                }

                @Override
                public int getCount() {
                    return spotReadSentenceClozeUtilList.size();
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Stores the position in the utils object as well, so a new instance built
                    // from the same object reopens on this page at the setCurrentItem call below.
                    adapter.setSelectPosition(position);
                    pagerPosition = position;
                    spotReadSentenceClozeUtils.setSelectPager(pagerPosition);
                    // keep the selected item a little below the top of the list
                    int selectPosition = position - 2;
                    // Example: page 5 scrolls the list to row 3, while pages 0 to 2 give 0 or less
                    // and scroll to row 0.
                    if (selectPosition > 0) {
                        listView.setSelection(selectPosition);
                    } else {
                        listView.setSelection(0);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Restores the page saved by onPageSelected.
            viewPager.setCurrentItem(spotReadSentenceClozeUtils.getSelectPager());
        }
        return view;
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = (ListView) view.findViewById(R.id.sentence_overall_word_fragment_list_view);
    }

    /**
     * Handles three actions: submit grades the current item, redo clears it, and the settings
     * action reloads the score and the list marks.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries a fragmentType extra that is matched against this fragment's
            // own type, so one activity can drive several of these fragments and only the one it
            // names reacts.
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SpotReadSentenceActivity.SURE")) {
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                SpotReadSentenceClozeUtil spotReadSentenceClozeUtil = spotReadSentenceClozeUtilList.get(pagerPosition);
                String lId = "";
                boolean isSubmit = false;
                // The speed setting chooses which of three answer slots on the item is used: 0
                // uses the 2 variants, 1 the plain ones, 2 the 3 variants. The same mapping
                // appears in the switches below.
                switch (Utils.getSpotReadClozeSpeed(getContext())){
                    case 0:
                        isSubmit = spotReadSentenceClozeUtil.isSubmit2();
                        break;
                    case 1:
                        isSubmit = spotReadSentenceClozeUtil.isSubmit();
                        break;
                    case 2:
                        isSubmit = spotReadSentenceClozeUtil.isSubmit3();
                        break;
                }

                // An item already submitted at this speed is left as it is, so repeated submit
                // broadcasts grade it only once until a redo.
                if (fragmentType == SpotReadSentenceClozeFragment.this.fragmentType && !isSubmit) {
                    List<String> answers = spotReadSentenceClozeUtil.getAnswers();
                    List<String> myAnswers;
                    switch (Utils.getSpotReadClozeSpeed(getContext())){
                        case 0:
                            myAnswers = spotReadSentenceClozeUtil.getMyAnswers2();
                            break;
                        case 1:
                            myAnswers = spotReadSentenceClozeUtil.getMyAnswers();
                            break;
                        default:
                            myAnswers = spotReadSentenceClozeUtil.getMyAnswers3();
                            break;
                    }
                    boolean isTrue = true;
                    // Compares answers by position with spaces removed and case ignored, so "Red
                    // Car" matches "redcar". The first mismatch stops the loop, and an empty
                    // answer list counts as correct.
                    for (int i = 0; i < myAnswers.size(); i++) {
                        String answer = myAnswers.get(i).replace(" ", "").toLowerCase();
                        if (!answer.equals(answers.get(i).replace(" ", "").toLowerCase())) {
                            isTrue = false;
                            break;
                        }
                    }

                    // Question type 0 passes a wrong item to Utils.setErrorSpotReadSentenceUtil,
                    // and type 1 passes a correct one; the last argument is 0 or 1 to match.
                    if (questionType == 0) {
                        if (!isTrue) {
                            Utils.setErrorSpotReadSentenceUtil(getActivity(), SpotReadSentenceClozeFragment.this.fragmentType, spotReadSentenceClozeUtil, mId, uId, 1, 0);
                        }
                    } else if (questionType == 1) {
                        if (isTrue) {
                            Utils.setErrorSpotReadSentenceUtil(getActivity(), SpotReadSentenceClozeFragment.this.fragmentType, spotReadSentenceClozeUtil, mId, uId, 1, 1);
                        }
                    }
                    // Marks the slot submitted and stores the result. The lIds entry is picked in
                    // reverse order: speed 0 uses lIds[2] and speed 2 uses lIds[0].
                    switch (Utils.getSpotReadClozeSpeed(getContext())){
                        case 0:
                            spotReadSentenceClozeUtil.setSubmit2(true);
                            spotReadSentenceClozeUtil.setRight2(isTrue);
                            lId = lIds[2];
                            break;
                        case 1:
                            spotReadSentenceClozeUtil.setSubmit(true);
                            spotReadSentenceClozeUtil.setRight(isTrue);
                            lId = lIds[1];
                            break;
                        case 2:
                            spotReadSentenceClozeUtil.setSubmit3(true);
                            spotReadSentenceClozeUtil.setRight3(isTrue);
                            lId = lIds[0];
                            break;
                    }

                    // Scores are stored only for question type 0.
                    if (questionType == 0){
                        String itemId = Utils.getThreeDigits(pagerPosition);
                        // The key joins mId, pId, qId, lId, a three-digit item id built from the
                        // position, and sType, so each item has its own row per speed slot.
                        ScoreEntity scoreEntity1 = ScoreDaoHelper.getInstance(getContext()).load(mId+pId+qId+lId+itemId+sType);
                        // A row is written only when none exists for the key. A later redo and
                        // resubmit keeps the first stored score.
                        if (scoreEntity1 == null) {
                            scoreEntity1= ScoreDaoHelper.getInstance(getContext()).getScoreEntity(mId+pId+qId+lId+itemId+sType,mId,pId,qId,lId,itemId,sType,pagerPosition,0.0);
                            if (isTrue) {
                                scoreEntity1.setScore(score);
                            } else {
                                scoreEntity1.setScore(0.0);
                            }
                            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity1);
                        }
                    }

                    // Updates the row for this item in the list, then tells the activity which
                    // position was graded.
                    adapter.setTrueOrErrorAnswer(isTrue, pagerPosition);
                    sendTrueBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SpotReadSentenceActivity.REDO")) {
                // The redo path runs whether or not the item was submitted. It clears the flag for
                // the current speed slot only.
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                SpotReadSentenceClozeUtil spotReadSentenceClozeUtil = spotReadSentenceClozeUtilList.get(pagerPosition);

                if (fragmentType == SpotReadSentenceClozeFragment.this.fragmentType) {
                    List<String> myAnswer;
                    String lId;
                    switch (Utils.getSpotReadClozeSpeed(getContext())){
                        case 0:
                            myAnswer = spotReadSentenceClozeUtil.getMyAnswers2();
                            spotReadSentenceClozeUtil.setSubmit2(false);
                            lId = SpotReadSentenceClozeFragment.this.lIds[2];
                            break;
                        case 1:
                            myAnswer = spotReadSentenceClozeUtil.getMyAnswers();
                            spotReadSentenceClozeUtil.setSubmit(false);
                            lId = SpotReadSentenceClozeFragment.this.lIds[1];
                            break;
                        default:
                            myAnswer = spotReadSentenceClozeUtil.getMyAnswers3();
                            spotReadSentenceClozeUtil.setSubmit3(false);
                            lId = SpotReadSentenceClozeFragment.this.lIds[0];
                            break;
                    }
                    // Blanks each entry in place rather than replacing the list, so the answer
                    // list keeps its size for the next comparison.
                    for (int i = 0; i < myAnswer.size(); i++) {
                        myAnswer.set(i, "");
                    }
                    // Clears the row's mark and broadcasts REDO with the same position and type
                    // extras as a submit.
                    adapter.removeAnswer(pagerPosition);
                    sendRedoBroadcast();
                }

            }else if (intent.getAction().equals("com.yctlw.ycwy.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET")){
                // Re-reads the speed setting so later correct submissions get the matching score,
                // then refreshes the list marks for the new setting.
                initScore();
                adapter.initAnswer(spotReadSentenceClozeUtils.getTrues(getContext()), spotReadSentenceClozeUtils.getFalses(getContext()));
            }
        }
    };

    /**
     * Registered on the host activity, so the receiver keeps working while the fragment's view is
     * rebuilt and stays registered until onDestroy.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SpotReadSentenceActivity.SURE");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SpotReadSentenceActivity.REDO");
        intentFilter.addAction("com.yctlw.ycwy.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Maps speed 0, 1 and 2 to 0.3, 0.5 and 0.6. Any other value keeps the previous score,
     * starting at 0.
     */
    private void initScore(){
        switch (Utils.getSpotReadClozeSpeed(getContext())){
            case 0:
                score = 0.3;
                break;
            case 1:
                score = 0.5;
                break;
            case 2:
                score = 0.6;
                break;
        }
    }

    /**
     * Checks the same condition as registration in onCreateView, so the receiver is unregistered
     * only when it was registered.
     */
    private void unregisterMyReceiver() {
        if (spotReadSentenceClozeUtils != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
    }

    /**
     * Both broadcasts go through the host activity and carry the graded position and this
     * fragment's type.
     */
    private void sendTrueBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SURE);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        getActivity().sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.setAction(REDO);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        getActivity().sendBroadcast(intent);
    }
}
