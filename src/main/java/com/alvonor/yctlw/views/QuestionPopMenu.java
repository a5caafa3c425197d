/*
 * Drops down a list of menu labels in a focusable popup that closes on an outside tap. Picking a
 * row records it as selected, reports its position to the MenuCallBack, redraws the list and
 * dismisses the popup. The adapter colors the selected row, appends a count to it when one is set,
 * and can hide the label of one row. These states live in the popup's fields and show when the
 * list redraws. A type other than -1 only swaps the menu background.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;

public class QuestionPopMenu extends PopupWindow {

    private ListView listView;
    private MenuAdapter adapter;
    private String[] menus;
    private Context context;
    private int selectPosition;

    /**
     * -1 keeps the layout's own background; any other value selects the position menu background
     * in initView.
     */
    private int type=-1;

    // position whose item is hidden, -1 for none
    private int visibilityPosition = -1;

    private MenuCallBack menuCallBack;

    public QuestionPopMenu(Context context, String[] menus) {
        super(context);
        this.context = context;
        this.menus = menus;
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // A ColorDrawable of color 0 is fully transparent, so the inflated layout's own background
        // is what shows.
        setBackgroundDrawable(new ColorDrawable(0));
        View view = LayoutInflater.from(context).inflate(R.layout.question_pop_menu, null, false);
        initView(view);
        setContentView(view);
    }

    public QuestionPopMenu(Context context, String[] menus,int type) {
        super(context);
        this.context = context;
        this.menus = menus;
        // type is assigned before initView, which reads it to pick the background; in the other
        // order the default background would be kept.
        this.type=type;
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        View view = LayoutInflater.from(context).inflate(R.layout.question_pop_menu, null, false);
        initView(view);
        setContentView(view);
    }

    private void initView(View view) {
        RelativeLayout bg=view.findViewById(R.id.question_pop_menu_bg);
        if (type!=-1){
            bg.setBackground(ContextCompat.getDrawable(context,R.drawable.position_menu_bg));
        }
        listView = view.findViewById(R.id.question_pop_menu_list);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored before the callback, so code in the callback sees the
                // new position; the refresh shows only if the popup is displayed again.
                selectPosition = position;
                if (menuCallBack != null) {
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

    /**
     * selectPosition starts at 0, so the first row is highlighted until this is called.
     */
    public void initSeletePosition(int selectPosition) {
        this.selectPosition = selectPosition;
        adapter.notifyDataSetChanged();
    }


    /**
     * Applies from the next redraw; -1 or any position outside the menu hides nothing.
     */
    public void setvisibilityPosition(int position) {
        this.visibilityPosition = position;
    }

    private int count;
    /**
     * Zero means no count suffix.
     */
    public void initCount(int count){
        this.count=count;
        adapter.notifyDataSetChanged();
    }

    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menus.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuHolderView holderView;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.question_pop_menu_item, parent, false);
                holderView = new MenuHolderView();
                holderView.name = convertView.findViewById(R.id.question_pop_menu_item_name);
                convertView.setTag(holderView);
            } else {
                holderView = (MenuHolderView) convertView.getTag();
            }

            // Recycled rows keep their earlier state, so each branch resets visibility, color and
            // text explicitly; hiding sets only the label GONE, and the row view is still
            // returned.
            if (visibilityPosition == position) {
                holderView.name.setVisibility(View.GONE);
            } else {
                holderView.name.setVisibility(View.VISIBLE);
            }
            if (selectPosition == position) {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
                // With menus {"All", "Wrong"}, selectPosition 1 and count 3, the selected row
                // reads "Wrong (3)"; the count is never shown on an unselected row.
                if (count!=0) {
                    holderView.name.setText((String.valueOf(menus[position]+" ("+count+")")));
                }else {
                    holderView.name.setText((String.valueOf(menus[position])));
                }
            } else {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.S5F6371));
                holderView.name.setText(menus[position]);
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
