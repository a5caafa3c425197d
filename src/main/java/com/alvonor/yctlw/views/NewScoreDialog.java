/*
 * Full-screen score card for a result split into blocks: one grid lists the block names with their
 * totals, and the other shows the selected block's items. The constructor takes parallel inputs in
 * which index i of typeNames, scores, answers and types all describe block i. onCreate sizes the
 * window, initView finds the views and sets the click handlers, and recordData computes the totals
 * and creates both adapters, which the block grid's handler relies on. The selected block is held
 * in type and starts at 0.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.NewScoreCardAdapter;
import com.alvonor.yctlw.adapter.NewScoreCardTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewScoreDialog extends Dialog implements View.OnClickListener {
    private GridView scoreCardGrid;
    private GridView typeCardGrid;
    private ImageButton start1,start2,start3,start4,start5;
    private TextView scoreTotal;
    private ImageButton back;

    private Context context;
    //分块数据
    private List<List<Double>> scores;
    private String [] typeNames;
    /**
     * Starts at 0, so block 0 is shown first, and at least one block is required.
     */
    private int type;       //当前分块
    /**
     * Per-block value passed to NewScoreCardAdapter together with that block's scores and answers.
     */
    private int [] types;
    private NewScoreCardAdapter newScoreCardAdapter;
    private NewScoreCardTypeAdapter newScoreCardTypeAdapter;
    private OnButtonClickedListener onButtonClickedListener;
    private List<List<Integer>> answers;


    /**
     * Stores the given arrays and lists directly; each must have an entry for every block shown in
     * the type grid.
     */
    public NewScoreDialog(Context context,String[] typeNames,List<List<Double>> scores,List<List<Integer>> answers,int [] types) {
        super(context, R.style.Theme_MyDialog);
        this.context=context;
        this.typeNames=typeNames;
        this.scores=scores;
        this.types=types;
        this.answers=answers;
    }

    //在这里，我们可以初始化我们需要的对话框
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        //在中心
        window.setGravity(Gravity.CENTER);
        //设置动画
        window.setWindowAnimations(R.style.bottom_menu_animation);

        //无title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //点击对话框外,不关闭
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.new_score_dialog);

        //获得屏幕size
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // getSize fills x with the display width and y with its height, and the window gets those
        // two values, so it covers the display.
        Point point = new Point();
        display.getSize(point);
        int height = point.x;
        int weight = point.y;

        //声明窗口大小
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = height;
        layoutParams.height = weight;
        getWindow().setAttributes(layoutParams);


        initView();
        recordData();
    }

    private void initView() {
        scoreCardGrid = (GridView) findViewById(R.id.new_score_card);
        typeCardGrid= (GridView) findViewById(R.id.new_score_type_card);
        start1= (ImageButton) findViewById(R.id.new_score_star1);
        start2= (ImageButton) findViewById(R.id.new_score_star2);
        start3= (ImageButton) findViewById(R.id.new_score_star3);
        start4= (ImageButton) findViewById(R.id.new_score_star4);
        start5= (ImageButton) findViewById(R.id.new_score_star5);
        scoreTotal= (TextView) findViewById(R.id.new_score_total);
        back= (ImageButton) findViewById(R.id.new_record_back);

        //grid监听
        typeCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the block that is already selected does nothing; otherwise the selection
                // mark moves and the item grid is refilled with that block's type, scores and
                // answers.
                if (type!=i){
                    type=i;
                    newScoreCardTypeAdapter.setSelectPosition(type);
                    newScoreCardAdapter.setData(types[type],scores.get(type),answers.get(type));
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewScoreDialog.this.dismiss();
            }
        });


    }


    /**
     * Sums each block, skipping -1 entries, and adds the block sums to the grand total: blocks
     * [2.0, -1, 3.5] and [4.0] give 5.5 and 4.0, for a total of 9.5.
     */
    private void recordData() {
        double scoreT=0;
        List<Double> dataScore=new ArrayList<>();
        for (List<Double> list : scores) {
            double score=0;
            for (Double s : list) {
                if (s!=-1) {
                    score += s;
                }
            }
            dataScore.add(score);
            scoreT+=score;
        }
        //设置adapter
        newScoreCardAdapter=new NewScoreCardAdapter(context,scores.get(type),types[type],answers.get(type));
        newScoreCardTypeAdapter=new NewScoreCardTypeAdapter(context,typeNames,dataScore);
        scoreCardGrid.setAdapter(newScoreCardAdapter);
        typeCardGrid.setAdapter(newScoreCardTypeAdapter);

        //总得分
        scoreTotal.setText(String.valueOf(scoreT));
    }

    public  void setOnButtonClickedListener(OnButtonClickedListener onButtonClickedListener){
        this.onButtonClickedListener=onButtonClickedListener;
    }

    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }



    public interface OnButtonClickedListener {
        void onButtonClick(int id);
    }
}
