/*
 * A popup window that lists group choices, placing a fixed first entry (gid "-1") and a last "load
 * more" entry (gid "-2") around the caller's groups. initData builds the shared groupUtils list.
 * The inner adapter reads that list and selectPosition to draw and color each row. The click
 * listener updates selectPosition, reports the tapped GroupUtil through MenuCallBack and refreshes
 * the adapter. Until initData runs, getCount returns 0 and the list is empty.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.GroupUtil;

import java.util.ArrayList;
import java.util.List;

public class MyScoreGroupTypePopMenu extends PopupWindow {
    private Context context;
    private ListView listView;
    private GroupTypePopAdapter adapter;
    private MenuCallBack menuCallBack;
    private List<GroupUtil> groupUtils;
    /**
     * Starts at 0, so the first entry is highlighted at first, and tapping it does nothing until
     * another row has been chosen.
     */
    private int selectPosition;
    public MyScoreGroupTypePopMenu(final Context _context) {
        super(_context);
        context = _context;
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.my_score_type_pop_menu, null, false);
        initView(view);
        this.setContentView(view);
    }

    private void initView(View view){
        listView = view.findViewById(R.id.my_score_type_list);
        RelativeLayout bg = view.findViewById(R.id.my_score_type_pop_bg);
        bg.setBackground(ContextCompat.getDrawable(context, R.drawable.my_score_group_pop_bg));
        adapter = new GroupTypePopAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap on the row that is already selected is ignored entirely, and no callback
                // fires.
                if (selectPosition != i) {
                    // the last entry ("load more") keeps the popup open and the selection unchanged
                    if (i != groupUtils.size()-1) {
                        selectPosition = i;
                        dismiss();
                    }
                    // The callback also fires for the load-more row, passing the gid "-2" entry,
                    // so the receiver must tell it apart from a real group.
                    if (menuCallBack != null) {
                        menuCallBack.sureListener(groupUtils.get(i));
                    }
                    // Redraws the rows so the highlight color follows the new selectPosition.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public interface MenuCallBack{
        void sureListener(GroupUtil groupUtil);
    }

    public void setMenuCallBack(MenuCallBack menuCallBack){
        this.menuCallBack = menuCallBack;
    }

    /**
     * Example: groups [A, B] become [first, A, B, more], size 4, where index 3 is the load-more
     * row; an empty list gives [first, more]. selectPosition is not reset here, so it keeps the
     * same index even if that index now holds a different group.
     */
    public void initData(List<GroupUtil> groupUtilList){
        List<GroupUtil> groupUtils1 = new ArrayList<>();
        GroupUtil groupUtilAll = new GroupUtil();
        groupUtilAll.setGid("-1");
        groupUtilAll.setName("全部");
        GroupUtil groupUtilMore = new GroupUtil();
        groupUtilMore.setGid("-2");
        groupUtilMore.setName("加载更多");
        groupUtils1.add(groupUtilAll);
        groupUtils1.addAll(groupUtilList);
        groupUtils1.add(groupUtilMore);
        groupUtils = groupUtils1;
        adapter.notifyDataSetChanged();
    }

    class GroupTypePopAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (groupUtils == null){
                return 0;
            }
            return groupUtils.size();
        }

        @Override
        public Object getItem(int i) {
            if (groupUtils == null){
                return null;
            }
            // Returns the gid string, not the GroupUtil; the click listener reads groupUtils
            // directly.
            return groupUtils.get(i).getGid();
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handling relies on the position alone.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MenuHolderView holderView;
            // Recycled rows reuse the TextView stored in their tag, so only new rows are inflated
            // and searched.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.question_pop_menu_item, viewGroup, false);
                holderView = new MenuHolderView();
                holderView.name = view.findViewById(R.id.question_pop_menu_item_name);
                view.setTag(holderView);
            } else {
                holderView = (MenuHolderView) view.getTag();
            }
            // Every row gets a color on each bind, because a recycled row may still carry the
            // highlight from another position.
            if (selectPosition == i) {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
            } else {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.S5F6371));
            }
            // The last (load-more) row always uses this color and overrides the selection colors
            // set above.
            if (i == groupUtils.size()-1){
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.blue));
            }
            holderView.name.setText(groupUtils.get(i).getName());
            return view;
        }
        class MenuHolderView{
            TextView name;
        }
    }
}
