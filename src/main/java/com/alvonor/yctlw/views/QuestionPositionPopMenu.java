/*
 * Pops up a grid of numbered cells, eight per row, one for each entry of an integer list. Cell
 * labels count from 1. Each unselected cell's text color comes from its list value: -1 gray, 0 the
 * title bar color, anything else red; the selected cell gets a highlight background instead.
 * Tapping a cell records it as selected, reports its zero-based position to the MenuCallBack,
 * redraws and dismisses. initPositionCount swaps in a new list and redraws with its colors.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.List;

public class QuestionPositionPopMenu extends PopupWindow {

    private GridView gridView;
    private MenuAdapter adapter;
    private Context context;
    private List<Integer> list;
    private int selectPosition;

    private MenuCallBack menuCallBack;

    public QuestionPositionPopMenu(Context context, List<Integer> list) {
        super(context);
        this.context = context;
        this.list = list;
        View view = LayoutInflater.from(context).inflate(R.layout.position_pop_menu, null, false);
        setContentView(view);

        // The context is cast to Activity, so this popup must be built from an Activity.
        WindowManager manager = ((Activity) context).getWindowManager();
        // 为了获取屏幕宽、高
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);

        //高度包裹内容
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //宽度包裹内容
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // 支持在Touch的时候失去焦点
        setOutsideTouchable(true);
        // Focusable together with outside-touchable lets an outside tap or the back key close the
        // popup.
        setFocusable(true);
        // 设置弹出窗体的背景
        setBackgroundDrawable(new ColorDrawable(0));
        initView(view);
    }

    private void initView(View view) {
        gridView = view.findViewById(R.id.position_pop_menu_grid);
        // Fixed at 8 columns, so 20 entries fill two full rows and four cells of a third.
        gridView.setNumColumns(8);
        adapter = new MenuAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            // The position is zero-based while the label shows position + 1, so tapping the cell
            // labelled 5 reports 4.
            selectPosition = position;
            if (menuCallBack != null) {
                menuCallBack.sureListener(position);
            }
            adapter.notifyDataSetChanged();
            dismiss();
        });
    }


    public void setMenuCallBack(MenuCallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
    }

    /**
     * selectPosition starts at 0, so the first cell is highlighted until this is called.
     */
    public void initselectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        adapter.notifyDataSetChanged();
    }

    public void initPositionCount(List<Integer> list) {
        this.list=list;
        adapter.notifyDataSetChanged();
    }


    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list gives an empty grid instead of an exception.
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuHolderView holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.position_pop_menu_item, parent, false);
                holder = new MenuHolderView();
                holder.name = convertView.findViewById(R.id.position_pop_menu_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (MenuHolderView) convertView.getTag();
            }
            // The label comes from the position alone; the list value only decides the color.
            holder.name.setText(String.valueOf(position + 1));
            if (selectPosition == position) {
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.background));
                holder.name.setBackground(ContextCompat.getDrawable(context, R.drawable.position_pop_menu_bg_true));
            } else {
                // For list {-1, 0, 2} with selectPosition 1, cell 1 is gray, cell 2 highlighted
                // and cell 3 red; the Integer values are unboxed for these comparisons.
                if (list.get(position) == -1) {
                    holder.name.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
                } else if (list.get(position) == 0) {
                    holder.name.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                } else {
                    holder.name.setTextColor(ContextCompat.getColor(context, R.color.red));
                }
                // The default background is set again because a recycled cell may still carry the
                // selected background.
                holder.name.setBackground(ContextCompat.getDrawable(context, R.drawable.position_pop_menu_bg_default));
            }


            return convertView;
        }

        class MenuHolderView {
            TextView name;
        }
    }


    public interface MenuCallBack {
        void sureListener(int type);
    }

}
