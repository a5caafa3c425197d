/*
 * Popup grid of numbered cells, 1 through positionCount, from which the user picks a position. The
 * constructor sizes and configures the window and binds MenuAdapter. A tap stores the index in
 * selectPosition, passes it to MenuCallBack, redraws the grid and closes the popup. Callers can
 * preset the highlighted cell and change the count through initselectPosition and
 * initPositionCount, both of which redraw the grid.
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

public class PositionPopMenu extends PopupWindow {
    private Context context;
    private GridView gridView;
    private MenuAdapter adapter;
    private int positionCount;
    private int selectPosition;
    private MenuCallBack menuCallBack;

    public PositionPopMenu(Context context, int positionCount) {
        super(context);
        this.context = context;
        this.positionCount = positionCount;
        View view = LayoutInflater.from(context).inflate(R.layout.position_pop_menu, null, false);
        setContentView(view);
        // The context is cast to Activity to read screen metrics, so it must be an Activity. The
        // width is two thirds of the screen width, with the division done first: 1080 px gives 720
        // and 1000 px gives 666.
        WindowManager wm = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(dm.widthPixels / 3 * 2);
        setOutsideTouchable(true);
        setFocusable(true);
        // A transparent background drawable is set so that, together with outside touch and focus,
        // taps outside the popup and the back key dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        initView(view);
    }

    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.position_pop_menu_grid);
        adapter = new MenuAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectPosition is set before the callback, so reopening the same popup shows the
                // last pick highlighted. The index passed on is zero-based: the cell labelled 3
                // reports 2.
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

    public interface MenuCallBack {
        void sureListener(int position);
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return positionCount;
        }

        @Override
        public Object getItem(int position) {
            // Each item is just its own index; no data list backs the grid.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuHolderView holderView = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.position_pop_menu_item, parent, false);
                holderView = new MenuHolderView();
                holderView.name = (TextView) convertView.findViewById(R.id.position_pop_menu_item_tv);
                convertView.setTag(holderView);
            } else {
                holderView = (MenuHolderView) convertView.getTag();
            }
            holderView.name.setText(String.valueOf(position + 1));

            // Only the cell whose index equals selectPosition gets the highlight colours. Both
            // branches set text colour and background, so recycled cells never keep an old
            // highlight.
            if (selectPosition == position) {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.background));
                holderView.name.setBackground(ContextCompat.getDrawable(context, R.drawable.position_pop_menu_bg_true));
            } else {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
                holderView.name.setBackground(ContextCompat.getDrawable(context, R.drawable.position_pop_menu_bg_default));
            }
            return convertView;
        }

        class MenuHolderView {
            TextView name;
        }
    }

    /**
     * Takes a zero-based index. A value outside 0 to positionCount-1 highlights no cell.
     */
    public void initselectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        adapter.notifyDataSetChanged();
    }

    /**
     * A count of zero leaves the grid empty. selectPosition is not adjusted, so it may point past
     * the new last cell and then highlight nothing.
     */
    public void initPositionCount(int positionCount) {
        this.positionCount = positionCount;
        adapter.notifyDataSetChanged();
    }

}
