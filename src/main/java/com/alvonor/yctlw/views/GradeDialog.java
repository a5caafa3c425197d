/*
 * Full-screen answer-sheet dialog that loads stored per-question scores for several question
 * groups, shows each group's subtotal and the overall total, and posts every stored score to the
 * server when closed. The constructors fill parallel arrays with one entry per group in typeNames.
 * onCreate builds the loading indicator, then binds views, then runs initData, which fills lists
 * and totals; the click handlers, submitScore and getScore read those afterwards. The field type
 * holds the selected group index and decides which group's cards, ranking label and ranking intent
 * are shown. The back key, the back button and submit all go through submitScore(false), which
 * closes the dialog once a response arrives.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.SingleScoreActivity;
import com.alvonor.yctlw.adapter.GradeCardAdapter;
import com.alvonor.yctlw.adapter.NewScoreCardTypeAdapter;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.dao.ScoreEntityDao;
import com.alvonor.yctlw.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class GradeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private GradeCardAdapter gradeCardAdapter;
    private String title;
    private String[] typeNames;
    private String mId;
    private GridView scoreCardGrid;
    private GridView typeCardGrid;
    private NewScoreCardTypeAdapter newScoreCardTypeAdapter;
    private ImageButton back, start1, start2, start3, start4, start5;
    private TextView titleTv, scoreTotal, submit, sort;
    /**
     * pIds, qIds and lIds are parallel to typeNames: index i of each, together with qSizes[i],
     * identifies group i, so all of them need at least typeNames.length entries.
     */
    private String[] pIds;
    private String[] qIds;
    private String[] lIds;
    /**
     * One list of stored entities per group, in typeNames order; filled by initData and read by
     * the group grid click handler and submitScore.
     */
    private List<List<ScoreEntity>> lists;
    /**
     * Per-group subtotals in the same order as lists; null until initData runs, which getScore
     * guards against.
     */
    private List<Double> totals;
    private int[] qSizes;
    private ScoreEntityDao scoreEntityDao;
    /**
     * Index of the selected group; it starts at 0, so the first group is shown when the dialog
     * opens.
     */
    private int type;
    /**
     * 0 selects the new_score_dialog layout and any other value the _hr layout; it is also passed
     * to both score queries.
     */
    private int sType;
    private String uId;
    /**
     * Sent as add_type with the upload and in the ranking intent. The deprecated constructors
     * leave it at 1 and leave uId null, so their dialogs use the query without uId.
     */
    private int addType = 1;

    public interface OnButtonClickedListener{
        void onButtonClick(int position);
    }

    private OnButtonClickedListener onButtonClickedListener;

    public void setOnButtonClickedListener(OnButtonClickedListener onButtonClickedListener){
        this.onButtonClickedListener = onButtonClickedListener;
    }

    @Deprecated
    public GradeDialog(Context context, String title, String[] typeNames, String mId, String[] pIds, String[] qIds, String[] lIds, int[] qSizes, int sType) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
        this.typeNames = typeNames;
        this.title = title;
        this.mId = mId;
        this.pIds = pIds;
        this.qIds = qIds;
        this.lIds = lIds;
        this.qSizes = qSizes;
        this.sType = sType;
        scoreEntityDao = MusicApplication.the().getDaoSession().getScoreEntityDao();
    }

    @Deprecated
    public GradeDialog(Context context, String[] typeNames,String mId, String pId, String[] qIds, String[] lIds, int[] qSizes, int sType) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
        this.typeNames = typeNames;
        this.mId = mId;
        // The single pId is copied into every slot so that pIds stays parallel to qIds.
        this.pIds = new String[qIds.length];
        for (int i = 0; i < qIds.length; i++) {
            pIds[i] = pId;
        }
        this.qIds = qIds;
        this.lIds = lIds;
        this.qSizes = qSizes;
        this.sType = sType;
        scoreEntityDao = MusicApplication.the().getDaoSession().getScoreEntityDao();
    }

    /**
     * A non-empty uId makes initData use the user-specific query, filtered by uId and addType. As
     * in the other constructors without a title, title stays null and the default heading is
     * shown.
     */
    public GradeDialog(Context context, String[] typeNames,String mId, String pId, String[] qIds, String[] lIds, int[] qSizes, int sType,String uId,int addType) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
        this.typeNames = typeNames;
        this.mId = mId;
        this.pIds = new String[qIds.length];
        for (int i = 0; i < qIds.length; i++) {
            pIds[i] = pId;
        }
        this.qIds = qIds;
        this.lIds = lIds;
        this.qSizes = qSizes;
        this.sType = sType;
        this.uId = uId;
        this.addType = addType;
        scoreEntityDao = MusicApplication.the().getDaoSession().getScoreEntityDao();
    }

    @Deprecated
    public GradeDialog(Context context, String[] typeNames, String mId, String[] pIds, String[] qIds, String[] lIds, int[] qSizes, int sType) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
        this.typeNames = typeNames;
        this.mId = mId;
        this.pIds = pIds;
        this.qIds = qIds;
        this.lIds = lIds;
        this.qSizes = qSizes;
        this.sType = sType;
        scoreEntityDao = MusicApplication.the().getDaoSession().getScoreEntityDao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.bottom_menu_animation);  //添加动画
        // This must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        if (sType == 0) {
            setContentView(R.layout.new_score_dialog);
        } else {
            setContentView(R.layout.new_score_dialog_hr);
        }

        // 宽高铺满屏幕
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The loading indicator must exist before any click can reach submitScore. initView must
        // run before initData because initData sets adapters on the grids that initView looks up.
        initLoadingDialog();
        initView();
        initData();

    }

    private void initView() {
        scoreCardGrid = (GridView) findViewById(R.id.new_score_card);
        typeCardGrid = (GridView) findViewById(R.id.new_score_type_card);
        titleTv = (TextView) findViewById(R.id.new_record_title);
        start1 = (ImageButton) findViewById(R.id.new_score_star1);
        start2 = (ImageButton) findViewById(R.id.new_score_star2);
        start3 = (ImageButton) findViewById(R.id.new_score_star3);
        start4 = (ImageButton) findViewById(R.id.new_score_star4);
        start5 = (ImageButton) findViewById(R.id.new_score_star5);
        scoreTotal = (TextView) findViewById(R.id.new_score_total);
        back = (ImageButton) findViewById(R.id.new_record_back);
        submit = (TextView) findViewById(R.id.new_score_submit);
        sort = (TextView) findViewById(R.id.new_score_sort);

        if (TextUtils.isEmpty(title)) {
            titleTv.setText("答题卡");
        } else {
            titleTv.setText(title);
        }
        typeCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-selecting the current group does nothing. Otherwise the card grid is reloaded
                // with that group's question count and stored entities, and the ranking label is
                // updated.
                if (type != position) {
                    type = position;
                    newScoreCardTypeAdapter.setSelectPosition(position);
                    gradeCardAdapter.initData(qSizes[type], lists.get(type));
                    initSortName();
                }
            }
        });
        // Back and submit behave the same: both upload the scores, and the dialog closes only
        // through submitScore.
        back.setOnClickListener(view->{
            submitScore(false);
        });
        submit.setOnClickListener(view->{
            submitScore(false);
        });
        sort.setOnClickListener(view->{
            Intent intent = new Intent(context, SingleScoreActivity.class);
            intent.putExtra("cId", mId);
            // The ranking screen receives the selected group's three ids joined with no separator,
            // e.g. "p1", "q2" and "l3" give "p1q2l3".
            intent.putExtra("type", pIds[type]+qIds[type]+lIds[type]);
            intent.putExtra("addType",addType);
            context.startActivity(intent);
        });
    }

    /**
     * With isDestory true the upload runs with no UI work: the loading indicator is not shown and
     * neither dialog is dismissed, in either callback. Every stored entity of every group is sent,
     * including entries whose score is -1.
     */
    public void submitScore(boolean isDestory) {
        if (!isDestory) {
            dialog.show();
        }
        String data = "";
        for (List<ScoreEntity> scoreEntities : lists) {

            for (ScoreEntity scoreEntity : scoreEntities) {
                String cId = scoreEntity.getCId();
                // Each entry becomes its cId minus the last character, a dash, then the score's
                // text, then a comma; for example, a cId "ab7" with score 5 adds "ab-5,".
                int i = cId.length() - 1;
                data = data + cId.substring(0, i) + "-" + scoreEntity.getScore() + ",";
            }
        }
        // With no stored entities no request is made, and the dialog simply closes.
        if (TextUtils.isEmpty(data)) {
            if (!isDestory) {
                dialog.dismiss();
                dismiss();
            }
            return;
        }

        // Drops the trailing comma so the result is a plain comma-separated list, e.g. "a-1,b-2,"
        // becomes "a-1,b-2".
        if (data.lastIndexOf(",") == data.length() - 1) {
            data = data.substring(0, data.length() - 1);
        }
        OkHttpUtils.post().url("https://api.quizhost.example/api_question/addresult")
                .addParams("add_type", String.valueOf(addType))
                .addParams("data", data)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (!isDestory) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (!isDestory) {
                    dialog.dismiss();
                    dismiss();
                }
            }
        });
    }

    private void initData() {


        lists = new ArrayList<>();
        for (int i = 0; i < typeNames.length; i++) {
            List<ScoreEntity> list;
            // An empty or null uId picks the query without user filtering.
            if(TextUtils.isEmpty(uId)) {
                list = ScoreDaoHelper.getInstance(getContext()).getScoreEntitys(mId, pIds[i], lIds[i], qIds[i], sType);
            }else{
                list = ScoreDaoHelper.getInstance(getContext()).getScoreEntities(mId, pIds[i], lIds[i], qIds[i], sType,uId,addType);
            }
            lists.add(list);
        }
        double total = 0.0;
        totals = new ArrayList<>();
        for (List<ScoreEntity> list : lists) {
            double totalScore = 0.0;
            // totals.size() equals the index of the list being summed, so qSizes is read in step
            // with the groups. For each question order from 0 to qSizes-1, only the first entity
            // with that order and a score other than -1 counts; the break skips later duplicates,
            // and entities with an order outside that range are ignored. Example: qSizes 3 with
            // entities (order 0, score 2), (order 0, score 4), (order 2, score -1) gives a
            // subtotal of 2.
            for (int i = 0; i < qSizes[totals.size()]; i++) {
                for (ScoreEntity scoreEntity : list) {
                    if (scoreEntity.getScore() != -1 && scoreEntity.getTitleOrder() == i) {
                        totalScore = Utils.doubleSum(totalScore,scoreEntity.getScore());
                        break;
                    }
                }
            }
            totals.add(totalScore);
            total = Utils.doubleSum(total,totalScore);
        }

        newScoreCardTypeAdapter = new NewScoreCardTypeAdapter(context, typeNames, totals);
        typeCardGrid.setAdapter(newScoreCardTypeAdapter);

        gradeCardAdapter = new GradeCardAdapter(context, qSizes[type], lists.get(type));
        scoreCardGrid.setAdapter(gradeCardAdapter);
        // The header shows the grand total of all groups, not the selected group's subtotal.
        scoreTotal.setText(String.valueOf(total));
        initSortName();
    }

    private void initSortName() {
        sort.setText(String.valueOf(typeNames[type] + "排行榜"));
    }

    private LoadingDialog dialog;

    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(context)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by uploading instead of calling super, so Dialog's default back
        // handling, which would cancel the dialog, is skipped; the dialog then closes only through
        // submitScore.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submitScore(false);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns group i's subtotal, or 0 before initData has run or when i is past the last group.
     */
    public double getScore(int i) {
        if(totals == null || i >= totals.size()){
            return 0;
        }
        return totals.get(i);
    }
}
