/*
 * Pops up a full-width grid of question numbers, each tinted by whether the question was
 * unanswered, wrong or right and labelled with its score, with one cell highlighted as selected.
 * MenuAdapter draws one cell per entry of isRight and reads the shared score and selectPosition
 * fields each time it binds a cell. Tapping a cell stores it as selected, reports it through
 * MenuCallBack, redraws and closes the popup. initselectPosition and initPositionCount let a
 * caller change the highlight or the answer list.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.List;

public class ScorePositionPopMenu extends PopupWindow {
    private Context context;
    private MenuAdapter adapter;
    private GridView gridView;
    private MenuCallBack menuCallBack;
    /**
     * selectPosition starts at 0, so the first cell is highlighted until a tap or
     * initselectPosition changes it. score is the value printed under every correctly answered
     * cell.
     */
    private int selectPosition,score;
    private List<Integer> isRight;
    /**
     * The context must be an Activity, and isRight must not be null because getCount reads its
     * size.
     */
    public ScorePositionPopMenu(Context context, int score, List<Integer> isRight) {
        super(context);
        this.context = context;
        this.score = score;
        this.isRight = isRight;
        View menuView = LayoutInflater.from(context).inflate(R.layout.score_position_pop_menu, null, false);
        setContentView(menuView);
        WindowManager windowManager = ((Activity) context).getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // Colour 0 is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        initView(menuView);
    }

    private void initView(View menuView) {
        gridView = menuView.findViewById(R.id.score_position_pop_menu_grid);
        adapter = new MenuAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectPosition = position;
                if (menuCallBack != null){
                    // The callback runs before the redraw and dismiss, and is skipped when none is
                    // registered.
                    menuCallBack.sureListener(position);
                }
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
    }

    public void setMenuCallBack(MenuCallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
    }

    public void initselectPosition(int selectPosition){
        this.selectPosition = selectPosition;
        adapter.notifyDataSetChanged();
    }

    /**
     * This replaces the list the adapter reads, so the cell count becomes numbers.size().
     */
    public void initPositionCount(List<Integer> numbers){
        this.isRight = numbers;
        adapter.notifyDataSetChanged();
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return isRight.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            MenuHolderView holderView;
            // A recycled cell reuses the holder stored in its tag instead of looking up its text
            // views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.score_position_pop_menu_item, viewGroup, false);
                holderView = new MenuHolderView();
                holderView.name = convertView.findViewById(R.id.score_position_pop_menu_item_tv);
                holderView.scoreTv = convertView.findViewById(R.id.score_position_pop_menu_item_score);
                convertView.setTag(holderView);
            } else {
                holderView = (MenuHolderView) convertView.getTag();
            }
            // Labels are one-based, so position 0 shows 1.
            holderView.name.setText(String.valueOf(position + 1));
            //  -1:未作答; 0-答错; 1-答对
            if (isRight.get(position) == -1) {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
                holderView.name.setBackground(ContextCompat.getDrawable(context, R.drawable.position_pop_menu_bg_default));
                holderView.scoreTv.setText("0分");
            } else if (isRight.get(position) == 0) {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.red));
                holderView.name.setBackground(ContextCompat.getDrawable(context, R.drawable.position_pop_menu_bg_default));
                holderView.scoreTv.setText("0分");
            } else {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                holderView.name.setBackground(ContextCompat.getDrawable(context, R.drawable.position_pop_menu_bg_default));
                holderView.scoreTv.setText(String.valueOf(score + "分"));
            }
            // This runs after the answer colouring, so the selected cell's text colour and
            // background override it whatever the answer state.
            if (selectPosition == position) {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.background));
                holderView.name.setBackground(ContextCompat.getDrawable(context, R.drawable.position_pop_menu_bg_true));
            }
            return convertView;
        }

        class MenuHolderView {
            TextView name;
            TextView scoreTv;
        }
    }

    public interface MenuCallBack {
        void sureListener(int position);
    }
}
