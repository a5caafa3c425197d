/*
 * Shows one question of a word-matching exercise: a prompt at the top and a grid of options, where
 * the first tap on an option locks in the answer for this page. The page's state lives in lists
 * inside enChMateUtil, indexed by position, so a stored answer outlives the fragment and a
 * PLAY_REDO broadcast can clear it. A first answer is scored once per composite key cId through
 * ScoreDaoHelper. Answers, and some taps on the horn or title, send PLAY_WORD, and the horn
 * animates until a STOP_ANIM broadcast for this page arrives.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.HorizontalScreenOverAllEnCnMateFragmentAdapter;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.utils.EnChMateUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class HorizontalScreenOverAllEnCnMateFragment extends Fragment implements View.OnClickListener{
    /**
     * Broadcast action sent by sendPlayWordBroadcast, carrying the boolean extra isSubmitPlay and
     * this page's index under the key position.
     */
    public final static String PLAY_WORD="com.yctlw.ycwy.fragments.HorizontalScreenOverAllEnCnMateFragment.PLAY_WORD";

    private GridView gridView;
    private TextView title;
    private TextView title2;
    private ImageButton anim;


    private EnChMateUtil enChMateUtil;
    /**
     * Index of this page into the enChMateUtil lists (options, myAnswers, isAnswerShow), also
     * matched against the pagerPosition extra of incoming broadcasts and turned into tId.
     */
    private int position;
    /**
     * The value 3 shows the word and its phonogram and offers translations as options; any other
     * value shows the translation and offers words with phonograms, which is how onCreateView and
     * getAnswer branch on it.
     */
    private int fragmentType;
    private SyntheticAudio syntheticAudio;
    private HorizontalScreenOverAllEnCnMateFragmentAdapter adapter;
    private AnimationDrawable animationDrawable;
    private WordUtil wordUtil;

    /**
     * These six values are concatenated into cId and are also passed to getScoreEntity when a
     * score is created.
     */
    private String mId;
    private String pId;
    private String qId;
    private String lId;
    private String tId;
    private int sType;
    private String cId;


    /**
     * Fills fields directly on a new instance; only lId[0] is kept, so lId must hold at least one
     * element or an ArrayIndexOutOfBoundsException follows.
     */
    public static HorizontalScreenOverAllEnCnMateFragment getInstance(int fragmentType,int position,
                                                                      EnChMateUtil enChMateUtil,
                                                                      SyntheticAudio syntheticAudio,
                                                                      WordUtil wordUtil,
                                                                      String mId,
                                                                      String pId,
                                                                      String qId,
                                                                      String[] lId,int sType){
        HorizontalScreenOverAllEnCnMateFragment horizontalScreenOverAllEnCnMateFragment=new HorizontalScreenOverAllEnCnMateFragment();
        horizontalScreenOverAllEnCnMateFragment.fragmentType=fragmentType;
        horizontalScreenOverAllEnCnMateFragment.position=position;
        horizontalScreenOverAllEnCnMateFragment.syntheticAudio=syntheticAudio;
        horizontalScreenOverAllEnCnMateFragment.enChMateUtil=enChMateUtil;
        horizontalScreenOverAllEnCnMateFragment.wordUtil=wordUtil;
        horizontalScreenOverAllEnCnMateFragment.mId=mId;
        horizontalScreenOverAllEnCnMateFragment.pId=pId;
        horizontalScreenOverAllEnCnMateFragment.qId=qId;
        horizontalScreenOverAllEnCnMateFragment.lId=lId[0];
        horizontalScreenOverAllEnCnMateFragment.sType=sType;

        // tId comes from the page position through Utils.getThreeDigits and becomes part of the
        // score key.
        String tId=Utils.getThreeDigits(position);

        horizontalScreenOverAllEnCnMateFragment.tId=tId;
        return horizontalScreenOverAllEnCnMateFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.horizontal_screen_overall_en_cn_mate_fragment,container,false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (enChMateUtil==null){
            return view;
        }
        // Plain concatenation with no separator: mId "m", pId "p", qId "q", lId "l", tId "t" and
        // sType 2 give "mpqlt2".
        cId=mId+pId+qId+lId+tId+sType;
        initView(view);
        registerMyReceiver();
        // The adapter gets this page's entries from the shared lists plus the correct index from
        // getAnswer; the click handler and PLAY_REDO later change its state through initAnswer.
        adapter=new HorizontalScreenOverAllEnCnMateFragmentAdapter(enChMateUtil.getIsAnswerShow().get(position),enChMateUtil.getOptions().get(position),getContext(),wordUtil,fragmentType,enChMateUtil.getMyAnswers().get(position),getAnswer());
        gridView.setAdapter(adapter);


        if (fragmentType==3){
            title.setText(wordUtil.getWordName());
            title2.setText(wordUtil.getWordPhonogram());
            title2.setVisibility(View.VISIBLE);
        }else {
            title.setText(wordUtil.getWordTranslate());
            title2.setVisibility(View.GONE);
        }
        // Inside this listener, position is the tapped option index; the page index has to be read
        // as HorizontalScreenOverAllEnCnMateFragment.this.position.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first tap counts: the flag is set true before anything else, so later
                // taps do nothing until a PLAY_REDO broadcast clears it.
                if (!enChMateUtil.getIsAnswerShow().get(HorizontalScreenOverAllEnCnMateFragment.this.position)){
                    enChMateUtil.getIsAnswerShow().set(HorizontalScreenOverAllEnCnMateFragment.this.position,true);
                    enChMateUtil.getMyAnswers().set(HorizontalScreenOverAllEnCnMateFragment.this.position,position);
                    adapter.initAnswer(position,true);
                    // A score is written only when none exists for cId, so an answer given after
                    // PLAY_REDO never replaces the first result; if getAnswer returns 2, tapping
                    // option 2 stores 0.3 and tapping option 0 stores 0.0.
                    if (ScoreDaoHelper.getInstance(getContext()).load(cId)==null){
                        ScoreEntity scoreEntity=ScoreDaoHelper.getInstance(getContext())
                                .getScoreEntity(cId,mId,pId,qId,lId,tId,sType
                                        ,HorizontalScreenOverAllEnCnMateFragment.this.position,0.0);
                        if (position==getAnswer()){
                            scoreEntity.setScore(0.3);
                        }else {
                            scoreEntity.setScore(0.0);
                        }
                        ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
                    }
                    // The submit flag reports whether the tapped option was right; the broadcast
                    // and the horn animation happen on every first answer, right or wrong.
                    if (position==getAnswer()){
                        sendPlayWordBroadcast(true);
                    }else {
                        sendPlayWordBroadcast(false);
                    }
                    startAnim();
                }
            }
        });
        return view;
    }
    private void registerMyReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO");
        filter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM");
        filter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.TO_ERROR");
        getActivity().registerReceiver(myReceiver, filter);
    }
    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both pagerPosition and fragmentType must match, since every page registers for the
            // same actions; a missing extra reads as 0, which matches page 0 of type 0.
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO")){
                int pagerPositon=intent.getIntExtra("pagerPosition",0);
                int fragmentType=intent.getIntExtra("fragmentType",0);
                if (pagerPositon==position&&HorizontalScreenOverAllEnCnMateFragment.this.fragmentType==fragmentType){
                    // Sets the stored answer to -1 and the shown flag to false so the page can be
                    // answered again; the saved score is left as it is.
                    enChMateUtil.getMyAnswers().set(position,-1);
                    enChMateUtil.getIsAnswerShow().set(position,false);
                    adapter.initAnswer(-1,false);
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM")){
                int pagerPositon=intent.getIntExtra("pagerPosition",0);
                int fragmentType=intent.getIntExtra("fragmentType",0);
                if (pagerPositon==position&&fragmentType==HorizontalScreenOverAllEnCnMateFragment.this.fragmentType){
                    if (animationDrawable !=null){
                        if (animationDrawable.isRunning()){
                            animationDrawable.stop();
                            // AnimationDrawable.stop leaves the current frame on screen, so the
                            // background is replaced with a newly loaded R.drawable.anim_horn,
                            // which the next startAnim reads back from the button.
                            anim.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.anim_horn));
                        }
                    }
                }
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView, so the receiver stays active while the
        // fragment lives, even when its view is gone. A recreated page registered none.
        if (enChMateUtil!=null){
            getActivity().unregisterReceiver(myReceiver);
        }
    }
    private void initView(View view) {
        gridView=(GridView)view.findViewById(R.id.horizontal_screen_overall_en_cn_mate_fragment_grid);
        title=(TextView)view.findViewById(R.id.horizontal_screen_overall_en_cn_mate_fragment_name);
        anim=(ImageButton)view.findViewById(R.id.horizontal_screen_overall_en_cn_mate_fragment_anim);
        title2=(TextView)view.findViewById(R.id.horizontal_screen_overall_en_cn_mate_fragment_name_2);
        anim.setOnClickListener(this);
        title.setOnClickListener(this);
    }
    /**
     * Returns the index of the option matching the word, or -1 if none does. In mode 3 options are
     * compared exactly to the translation; otherwise spaces are removed from both the option and
     * name plus phonogram, so "cat [kæt]" matches name "cat" with phonogram "[kæt]".
     */
    private int getAnswer(){
        List<String> answers=enChMateUtil.getOptions().get(position);
        for (int i=0;i<answers.size();i++){
            if (fragmentType==3){
                if (wordUtil.getWordTranslate().equals(answers.get(i))){
                    return i;
                }
            }else {
                String answer=answers.get(i);
                StringBuilder sb=new StringBuilder();
                sb.append(wordUtil.getWordName()).append(wordUtil.getWordPhonogram());
                if (answer.replace(" ","").equals(sb.toString().replace(" ",""))){
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        // In mode 3 the horn or title always plays the word; in other modes it plays only once
        // isAnswerShow is true for this page.
        if (v==anim||v==title){
            if (fragmentType==3){
                startAnim();
                sendPlayWordBroadcast(true);
            }else {
                if (enChMateUtil.getIsAnswerShow().get(position)){
                    startAnim();
                    sendPlayWordBroadcast(true);
                }

            }
        }
    }

    /**
     * The cast requires the horn's background to be an AnimationDrawable; the instance is kept so
     * the STOP_ANIM handler stops the same one.
     */
    private void startAnim(){
        //播放动画
        animationDrawable= (AnimationDrawable) anim.getBackground();
        animationDrawable.start();

    }
    private void sendPlayWordBroadcast(boolean isSubmitPlay){
        Intent intent=new Intent();
        intent.setAction(PLAY_WORD);
        intent.putExtra("isSubmitPlay",isSubmitPlay);
        intent.putExtra("position",position);
        // Sent through the context as an app-wide broadcast; position tells receivers which page
        // sent it.
        getContext().sendBroadcast(intent);
    }

}
