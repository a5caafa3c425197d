package com.alvonor.yctlw.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

/**
 * Drag-sort of the picked answer chips. A drag (or moveTo) reorders the answer list and, in step
 * with it, the list of option indexes the answers came from; both are the caller's own lists.
 * With setType(n), only the last n of the size given to the constructor can move; the ones before
 * stay fixed.
 */
public class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private List<String> datas;
    private List<Integer> indexes;
    private final RecyclerView.Adapter adapter;
    private final Context context;
    private final int size;
    private int type = Integer.MAX_VALUE;
    private boolean canMove = true;
    private MoveCallBack moveCallBack;

    public MyItemTouchHelperCallback(List<String> datas, RecyclerView.Adapter adapter, List<Integer> indexes, Context context, int size) {
        this.datas = datas;
        this.adapter = adapter;
        this.indexes = indexes;
        this.context = context;
        this.size = size;
    }

    public interface MoveCallBack {
        void onMove();

        void onSelectedChanged(int actionState);
    }

    public void initData(List<String> datas, List<Integer> indexes) {
        this.datas = datas;
        this.indexes = indexes;
    }

    public void setMoveCallBack(MoveCallBack moveCallBack) {
        this.moveCallBack = moveCallBack;
    }

    /**
     * false: chips move only through moveTo, not by long press.
     */
    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    /**
     * How many of the last positions can move.
     */
    public void setType(int type) {
        this.type = type;
    }

    private boolean isFixed(int position) {
        return size > type && position < size - type;
    }

    /**
     * Moves the chip at from to to, shifting the ones between.
     *
     * @return true when the move is refused (a position out of range or fixed), false when done
     */
    public boolean moveTo(int from, int to) {
        if (datas == null || from < 0 || to < 0 || from >= datas.size() || to >= datas.size()
                || isFixed(from) || isFixed(to)) {
            return true;
        }
        if (from == to) {
            return false;
        }
        boolean moveIndexes = indexes != null && indexes.size() == datas.size();
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            Collections.swap(datas, i, i + step);
            if (moveIndexes) {
                Collections.swap(indexes, i, i + step);
            }
        }
        if (adapter != null) {
            adapter.notifyItemMoved(from, to);
        }
        if (moveCallBack != null) {
            moveCallBack.onMove();
        }
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (isFixed(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return canMove;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return !moveTo(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (moveCallBack != null) {
            moveCallBack.onSelectedChanged(actionState);
        }
    }
}
