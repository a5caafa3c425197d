/*
 * An item decoration that gives every item except the one at adapter position 0 a left gap of
 * spacing, with no other offsets.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class OffsetItemDecoration extends RecyclerView.ItemDecoration {
    public Context context;
    public int spacing;

    public OffsetItemDecoration(Context context,int spacing){
        this.context = context;
        this.spacing = spacing;
    }

    private int getScreenWidth() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    private void setOffsetSide(Rect outRect,int offset,boolean isLeft){
        if(isLeft){
            outRect.left = offset;
        }else {
            outRect.right = offset;
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // During layout changes this can be RecyclerView.NO_POSITION (-1), which is not 0 and so
        // gets the gap.
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        Log.i("OffsetItemDecoration", "getItemOffsets: "+position);

        // 第一项无偏移，其余左侧偏移
        if (position == 0) {
            // Setting all four sides overwrites anything left in outRect, so the first item sits
            // flush.
            outRect.set(0,0,0,0);
        } else {
            // spacing is applied as raw pixels.
            outRect.set(spacing,0,0,0);
        }
    }
}
