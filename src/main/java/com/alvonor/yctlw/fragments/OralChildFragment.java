/*
 * Shows one page of a speaking exercise in a pager: a list of sentence titles while the user
 * answers, then a score panel once a valid result is held. Its state lives in the
 * OralFragmentEntity handed to newInstance, which this page reads and writes: the response, the
 * current row and each row's tranSentence. Broadcasts drive it, and each carries a "pager" extra
 * that must equal this page's position. A result broadcast parses JSON and shows scores, while a
 * TRAN_RESULT broadcast fills a row and advances. Whenever the panel is filled, getQuestionScore
 * submits a score for the question.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.OralFragmentTitleAdapter;
import com.alvonor.yctlw.adapter.OralResultDetailAdapter;
import com.alvonor.yctlw.entity.OralDetailEntity;
import com.alvonor.yctlw.entity.OralEntity;
import com.alvonor.yctlw.entity.OralFragmentEntity;
import com.alvonor.yctlw.gson.OralResponseGson;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;
import java.util.Map;

public class OralChildFragment extends Fragment implements View.OnClickListener {

    /**
     * Action sent with no extras after a TRAN_RESULT moves the current row forward.
     */
    public static final String PLAY = "com.alvonor.yctlw.fragments.OralChildFragment.PLAY";

    /**
     * Action sent when a title row is picked for editing; the "child" extra holds that row index.
     */
    public static final String CHANGE_EDIT  = "com.alvonor.yctlw.fragments.OralChildFragment.CHANGE_EDIT";

    private ListView listView;

    private TextView scoreTv;
    private TextView score1Tv;
    private TextView score2Tv;
    private TextView score3Tv;
    private TextView score4Tv;

    private LinearLayout resultBg;

    /**
     * Null, or a nonzero errId, means no score panel is shown.
     */
    private OralResponseGson responseGson;

    private String uId;
    /**
     * Compared with each broadcast's "pager" extra, which defaults to 0, so a broadcast without
     * that extra reaches only page 0.
     */
    private int position;
    private Map<String,String> map ;

    private ListView titleListView;

    private OralFragmentTitleAdapter titleAdapter;

    private OralResultDetailAdapter detailAdapter;

    private OralFragmentEntity oralFragmentEntity;

    /**
     * -1 means no row is being edited; otherwise the next TRAN_RESULT overwrites this row instead
     * of advancing.
     */
    private int changePosition = -1;

    /**
     * Passed on to submitOneQuestion; the value 3 also triggers a checkpoint-next broadcast.
     */
    private int addType;

    private String qId;
    private String lIdType;

    /**
     * Fields are assigned straight on the instance, not through an arguments bundle, so they exist
     * only on the object built here.
     */
    public static OralChildFragment newInstance(String uId, int position, Map<String,String> map, OralFragmentEntity oralFragmentEntity, String qId, int addType, String lIdType){
        OralChildFragment oral = new OralChildFragment();
        oral.uId = uId;
        oral.position = position;
        oral.map = map;
        oral.qId = qId;
        oral.addType = addType;
        oral.oralFragmentEntity = oralFragmentEntity;
        oral.lIdType = lIdType;
        return oral;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.oral_child_fragment,container,false);
        // A page the system recreates has none of newInstance's fields, so it builds no content.
        if (oralFragmentEntity == null)
            return view;
        initView(view);
        // The matching unregister in onDestroy uses the same null check, so register and
        // unregister stay paired.
        registerMyReceiver();
        // The detail adapter starts with no data; initResultBg fills it with initData only when a
        // valid result is present.
        detailAdapter = new OralResultDetailAdapter(null,getContext(),map);
        listView.setAdapter(detailAdapter);
        responseGson = oralFragmentEntity.getOralResponse();
        // This must run after initView and the detail adapter are set, because it uses
        // titleAdapter and detailAdapter.
        initResultBg();
        return view;
    }

    private void initView(View view) {
        listView = view.findViewById(R.id.oral_child_fragment_list);
        resultBg = view.findViewById(R.id.oral_child_fragment_result_bg);
        scoreTv = view.findViewById(R.id.oral_child_fragment_score);
        score1Tv = view.findViewById(R.id.oral_child_fragment_score_1);
        score2Tv = view.findViewById(R.id.oral_child_fragment_score_2);
        score3Tv = view.findViewById(R.id.oral_child_fragment_score_3);
        score4Tv = view.findViewById(R.id.oral_child_fragment_score_4);


        titleListView = view.findViewById(R.id.oral_child_fragment_question_title_list);

        // The adapter gets the entity's own list and current row, so later setTranSentence calls
        // on that list change the rows it draws.
        titleAdapter = new OralFragmentTitleAdapter(oralFragmentEntity.getOralEntities(),getContext(),oralFragmentEntity.getPosition());

        titleListView.setAdapter(titleAdapter);

        // Picking a row records it as the row being edited, highlights it and broadcasts
        // CHANGE_EDIT with its index.
        titleAdapter.setChangeListener(changePosition -> {
            this.changePosition = changePosition;
            titleAdapter.setChangePosition(changePosition);
            sendChangeBroadcast(changePosition);
        });

    }

    private void registerMyReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.fragments.OralFragment.ORAL_RESULT");
        intentFilter.addAction("com.alvonor.yctlw.fragments.OralFragment.TRAN_RESULT");
        intentFilter.addAction("com.alvonor.yctlw.fragments.OralFragment.ORAL_REDO");
        intentFilter.addAction("com.alvonor.yctlw.fragments.OralFragment.ORAL_RECORD_CLOSE_OR_OPEN");
        intentFilter.addAction("com.alvonor.yctlw.fragments.OralFragment.ORAL_RESULT_CLOSE");
        getActivity().registerReceiver(myReceiver,intentFilter);
    }


    @Override
    public void onClick(View v) {

    }

    private void initResultBg() {
       // Without a valid result the title list is shown and the panel hidden; the valid branch
       // does the reverse.
       if (responseGson == null || responseGson.errId != 0){
           resultBg.setVisibility(View.GONE);
           titleListView.setVisibility(View.VISIBLE);
       }else{
           resultBg.setVisibility(View.VISIBLE);

           // Each sub-score is scaled by 10 and placed after a grey label built by colorHtml5.
           String s1 = Utils.colorHtml5("999999", "词汇：")+String.valueOf(responseGson.response.lexicon_score*10);
           String s2 = Utils.colorHtml5("999999", "语法：")+String.valueOf(responseGson.response.grammar_score*10);
           String s3 = Utils.colorHtml5("999999", "内容：")+String.valueOf(responseGson.response.topic_score*10);
           String s4 = Utils.colorHtml5("999999", "可读性：")+String.valueOf(responseGson.response.readability_score*10);

           Spanned sp1,sp2,sp3,sp4;
           // From API 24, fromHtml takes a mode flag; older releases only have the one-argument
           // form.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               sp1 =  Html.fromHtml(s1,Html.FROM_HTML_MODE_COMPACT);
               sp2 =  Html.fromHtml(s2,Html.FROM_HTML_MODE_COMPACT);
               sp3 =  Html.fromHtml(s3,Html.FROM_HTML_MODE_COMPACT);
               sp4 =  Html.fromHtml(s4,Html.FROM_HTML_MODE_COMPACT);
           } else {
               sp1 =  Html.fromHtml(s1);
               sp2 =  Html.fromHtml(s2);
               sp3 =  Html.fromHtml(s3);
               sp4 =  Html.fromHtml(s4);
           }

           // The total is shown scaled by 10; for example, a total_score of 9 shows as "90".
           scoreTv.setText(String.valueOf(responseGson.response.total_score*10));

           score1Tv.setText(sp1);
           score2Tv.setText(sp2);
           score3Tv.setText(sp3);
           score4Tv.setText(sp4);

           titleAdapter.notifyDataSetChanged();

           detailAdapter.initData(responseGson.response.details);

           //该方法为上传成绩
           getQuestionScore(responseGson.response.details,responseGson.response.total_score*10);

           titleListView.setVisibility(View.GONE);

       }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The parsed response is stored in the entity even when it is invalid, so later redo
            // or close broadcasts read the same value.
            if ("com.alvonor.yctlw.fragments.OralFragment.ORAL_RESULT".equals(intent.getAction())){
               int pager = intent.getIntExtra("pager",0);
               if (pager == position){
                   String result =intent.getStringExtra("result");
                   responseGson = GsonUtils.stringToBean(result,OralResponseGson.class);
                   oralFragmentEntity.setOralResponse(responseGson);

                   if (responseGson == null || responseGson.errId != 0){
                       L.t(getContext(),"解析出错");
                   }else{

                       // Sets the title adapter's position to the list size, one past the last row
                       // index.
                       titleAdapter.setPosition(oralFragmentEntity.getOralEntities().size());
                       initResultBg();
                   }
               }
            }else if ("com.alvonor.yctlw.fragments.OralFragment.TRAN_RESULT".equals(intent.getAction())){
                int pager = intent.getIntExtra("pager",0);
                if (pager == position){
                    String result = intent.getStringExtra("result");

                    // When no row is being edited, the result goes into the entity's current row
                    // and the page moves on.
                    if (changePosition == -1) {
                            int position = oralFragmentEntity.getPosition();
                            // The position equals the size once every row has been passed; it is
                            // clamped to the last row so get() stays in range. With 5 rows and
                            // position 5, row 4 is overwritten, the position becomes 5 again, and
                            // there is no advance and no PLAY.
                            if (position == oralFragmentEntity.getOralEntities().size()){
                                position -= 1;
                            }
                            oralFragmentEntity.getOralEntities().get(position).setTranSentence(result);

                            position += 1;

                            // The entity advances and PLAY is sent only when a next row exists;
                            // the adapter is synced to the entity's position either way.
                            if (position < oralFragmentEntity.getOralEntities().size()) {
                                oralFragmentEntity.setPosition(position);
                                titleListView.setSelection(oralFragmentEntity.getPosition());
                                sendPlayBroadcast();
                            }
                            titleAdapter.setPosition(oralFragmentEntity.getPosition());
                    }else {
                        // In edit mode only the chosen row is overwritten, editing ends, and the
                        // current row stays where it was.
                        oralFragmentEntity.getOralEntities().get(changePosition).setTranSentence(result);
                        changePosition = -1;
                        titleAdapter.setChangePosition(changePosition);
                    }

                }
            }else if ("com.alvonor.yctlw.fragments.OralFragment.ORAL_REDO".equals(intent.getAction())){
                int pager = intent.getIntExtra("pager", 0);
                if (pager == position){
                    // Redo leaves edit mode and reloads the titles from the entity, then shows
                    // whatever state the entity's response now holds.
                    changePosition = -1;
                    titleAdapter.setChangePosition(changePosition);
                    titleAdapter.setData(oralFragmentEntity.getOralEntities(),oralFragmentEntity.getPosition());
                    responseGson = oralFragmentEntity.getOralResponse();
                    initResultBg();
                }
            }else if ("com.alvonor.yctlw.fragments.OralFragment.ORAL_RECORD_CLOSE_OR_OPEN".equals(intent.getAction())){
                int pager = intent.getIntExtra("pager",0);
                if (pager == position){
                    // Type 0 scrolls to the edited row, or to the current row when none is being
                    // edited; any other type first cancels editing.
                    int type = intent.getIntExtra("type",0);
                    if (type == 0){
                        if (changePosition != -1){
                            titleListView.setSelection(changePosition);
                        }else {
                        titleListView.setSelection(oralFragmentEntity.getPosition());
                        }
                    }else {
                        changePosition = -1;
                        titleAdapter.setChangePosition(changePosition);
                        titleListView.setSelection(oralFragmentEntity.getPosition());
                    }

                }
            }else if ("com.alvonor.yctlw.fragments.OralFragment.ORAL_RESULT_CLOSE".equals(intent.getAction())){
                int pager = intent.getIntExtra("pager",0);
                if (pager == position){
                    // Rereads the entity's response, so the panel shows or hides according to what
                    // is stored there.
                    responseGson = oralFragmentEntity.getOralResponse();
                    initResultBg();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recreated page returned early and registered nothing, so it must not unregister.
        if (oralFragmentEntity != null)
            getActivity().unregisterReceiver(myReceiver);
    }

    /**
     * 切换编辑后发送广播
     * @param changePosition
     */
    private void sendChangeBroadcast(int changePosition) {
        Intent intent = new Intent();
        intent.setAction(CHANGE_EDIT);
        intent.putExtra("child",changePosition);
        getContext().sendBroadcast(intent);
    }

    /**
     * 发送广播播放录音
     */
    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PLAY);
        getContext().sendBroadcast(intent);
    }


    /**
     * 针对口语部分计算所得分数
     * @param details
     */
    private void getQuestionScore(List<OralDetailEntity> details ,int score) {

        // err counts detail entries that have at least one error.
        int err = 0;
        if (details != null) {

            for (OralDetailEntity det:details) {
                if (det.errors.size() != 0) {
                    err++;
                }
            }
        }

        // count counts rows with a non-empty tranSentence.
        int count = 0;
        if (oralFragmentEntity != null && oralFragmentEntity.getOralEntities() != null) {

            for (OralEntity oral:oralFragmentEntity.getOralEntities()) {
                if (!TextUtils.isEmpty(oral.getTranSentence())) {
                    count++;
                }
            }
        }
        // Nothing is submitted when no row has a sentence.
        if (count != 0) {


            // The product is computed in int, then divided by 100.0. For example, count 5, err 1
            // and score 80 give 4*2*80/100.0 = 6.4, sent as qId + "-6.4". err above count gives a
            // negative value.
            double v = ((count - err) * 2 * score) / 100.0;
            String qScore = qId+ "-" + v;
            OkhttpUtil.submitOneQuestion(qScore,addType);

            // For addType 3 a checkpoint-next broadcast with 2 and lIdType follows the submit.
            if (addType == 3){
                SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(),2, lIdType);

            }
        }

    }


}
