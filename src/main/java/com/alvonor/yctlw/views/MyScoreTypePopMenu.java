/*
 * A popup window that lists a fixed array of type strings through MyScoreTypeAdapter. A tap on a
 * row other than the current one stores the position, reports it through MenuCallBack, passes it
 * to the adapter and closes the popup.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.MyScoreTypeAdapter;

public class MyScoreTypePopMenu extends PopupWindow {
    private Context context;
    private String[] types;
    private ListView listView;
    private MyScoreTypeAdapter myScoreTypeAdapter;
    private MenuCallBack menuCallBack;
    /**
     * Starts at 0, so tapping the first row first does nothing.
     */
    private int selectPosition;

    public MyScoreTypePopMenu(final Context _context, String[] strings) {
        super(_context);
        context = _context;
        // types must be set before initView, which builds the adapter from it.
        types = strings;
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
        myScoreTypeAdapter = new MyScoreTypeAdapter(context, types);
        listView.setAdapter(myScoreTypeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Repeat taps on the current row neither call back nor dismiss.
                if (selectPosition != i) {
                    selectPosition = i;
                    if (menuCallBack != null) {
                        menuCallBack.sureListener(i);
                    }
                    myScoreTypeAdapter.setType(i);
                    dismiss();
                }
            }
        });
    }

    public interface MenuCallBack{
        void sureListener(int position);
    }

    public void setMenuCallBack(MenuCallBack menuCallBack){
        this.menuCallBack = menuCallBack;
    }
}
