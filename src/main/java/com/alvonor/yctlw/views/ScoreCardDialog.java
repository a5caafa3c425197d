/*
 * Shows a full-screen answer-sheet dialog for a list of score cards: one grid lists the cards,
 * another shows the positions of the selected card, and a total and a leaderboard link sit beside
 * them. The field type holds the selected card's index, and every view update reads
 * cardEntityList.get(type), so the list must hold at least one entry. onCreate picks one of two
 * layouts from sType, finds the views, then builds the adapters; changeType and setPosition switch
 * cards later. The back arrow, submit and the hardware back key all go through submitScore(false),
 * which dismisses.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.SingleScoreActivity;
import com.alvonor.yctlw.adapter.ScoreCardAdapter;
import com.alvonor.yctlw.adapter.ScoreCardPositionAdapter;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class ScoreCardDialog extends Dialog implements View.OnClickListener {
    private GridView scoreCardGrid, typeCardGrid;
    private TextView titleTv, scoreTotal, sort, submit;
    private ImageButton start1, start2, start3, start4, start5, back;
    private Context context;
    /**
     * type is the index of the selected card in cardEntityList and starts at 0, so the first card
     * is shown until a tap or setPosition picks another.
     */
    private int type, addType = 1, sType;
    private String title;
    private double score;
    private ScoreCardPositionAdapter positionAdapter;
    private List<ScoreCardEntity> cardEntityList;
    private ScoreCardAdapter cardAdapter;
    private OnButtonClickedListener onButtonClickedListener;
    private LoadingDialog dialog;
    private String uId;

    public interface OnButtonClickedListener {
        void onButtonClick(int buttonId);
    }

    public void setOnButtonClickedListener(OnButtonClickedListener onButtonClickedListener) {
        this.onButtonClickedListener = onButtonClickedListener;
    }

    public ScoreCardDialog(Context context, String title, List<ScoreCardEntity> cardEntityList, int addType, int sType) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
        this.title = title;
        this.cardEntityList = cardEntityList;
        this.addType = addType;
        this.sType = sType;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // sType 0 or 3 selects new_score_dialog, and every other value (for example 1) selects
        // new_score_dialog_hr.
        if (sType == 0 || sType == 3) {
            setContentView(R.layout.new_score_dialog);
        } else {
            setContentView(R.layout.new_score_dialog_hr);
        }
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initLoadingDialog();
        // initView must run before initData, because initData sets adapters on the grids and text
        // on the views that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        scoreCardGrid = findViewById(R.id.new_score_card);
        typeCardGrid = findViewById(R.id.new_score_type_card);
        titleTv = findViewById(R.id.new_record_title);
        start1 = findViewById(R.id.new_score_star1);
        start2 = findViewById(R.id.new_score_star2);
        start3 = findViewById(R.id.new_score_star3);
        start4 = findViewById(R.id.new_score_star4);
        start5 = findViewById(R.id.new_score_star5);
        scoreTotal = findViewById(R.id.new_score_total);
        back = findViewById(R.id.new_record_back);
        submit = findViewById(R.id.new_score_submit);
        sort = findViewById(R.id.new_score_sort);

        if (TextUtils.isEmpty(title)) {
            titleTv.setText("答题卡");
        } else {
            titleTv.setText(title);
        }
        /** 切换答题类型 */
        typeCardGrid.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping the card that is already selected does nothing, so the same positions are
            // not reloaded.
            if (type != position) {
                changeType(position);
            }
        });
        /** 退出 */
        back.setOnClickListener(view -> {
            submitScore(false);
        });
        /** 提交评分 */
        submit.setOnClickListener(view -> {
            submitScore(false);
        });
        /** 查看排行榜 */
        sort.setOnClickListener(view -> {
            Intent sortIntent = new Intent(context, SingleScoreActivity.class);
            // The leaderboard screen receives the selected card's mId as cId and a type extra
            // built from its pId, qId and lId.
            sortIntent.putExtra("cId", cardEntityList.get(type).getmId());
            sortIntent.putExtra("type", cardEntityList.get(type).getpId() + cardEntityList.get(type).getqId()
                    + cardEntityList.get(type).getlId());
            context.startActivity(sortIntent);
        });

    }

    private void changeType(int position) {
        // The index is stored first because the adapter selection, the position list and the
        // leaderboard label below all read it.
        this.type = position;
        cardAdapter.setSelectPosition(type);
        positionAdapter.setPositionEntityList(cardEntityList.get(type).getCardPositionEntities());
        initSortName();
    }

    /**
     * Only false dismisses. initData calls this with true, which leaves the dialog open.
     */
    public void submitScore(boolean isAdd) {
        if (!isAdd) {
            dismiss();
        }
    }

    private void initData() {
        // The total comes from ScoreValueUtil over all cards and is shown only once here; getScore
        // works out its own sum.
        score = ScoreValueUtil.getInstance(context).getScore(cardEntityList);
        cardAdapter = new ScoreCardAdapter(context, cardEntityList);
        typeCardGrid.setAdapter(cardAdapter);
        positionAdapter = new ScoreCardPositionAdapter(context, cardEntityList.get(type).getCardPositionEntities());
        scoreCardGrid.setAdapter(positionAdapter);
        scoreTotal.setText(String.valueOf(score));
        initSortName();
        submitScore(true);
    }

    private void initSortName() {
        sort.setText(String.valueOf(cardEntityList.get(type).getCardName() + "排行榜"));
    }

    @Override
    public void onClick(View view) {

    }

    private void initLoadingDialog() {
        LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(context)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog = loadBuilder.create();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submitScore(false);
            // Returning false after submitScore(false) leaves the key unconsumed, and the dialog
            // is already dismissed by then.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public double getScore() {
        // With a null list the last stored score is returned unchanged. Otherwise score is reset
        // and each card's score is added through Utils.doubleSum, which overwrites the value
        // initData stored.
        if (cardEntityList != null) {
            score = 0.00;
            for (ScoreCardEntity scoreEntity : cardEntityList) {
                score = Utils.doubleSum(score, scoreEntity.getScore());
            }
        }
        return score;
    }

    public void setPosition(int position) {
        // The call is ignored when the index is already selected or falls outside 0 to size minus
        // 1. With three cards, setPosition(3) does nothing while setPosition(2) switches.
        if (type != position
                && position >= 0
                && cardEntityList != null
                && position < cardEntityList.size()) {
            changeType(position);
        }
    }
}
