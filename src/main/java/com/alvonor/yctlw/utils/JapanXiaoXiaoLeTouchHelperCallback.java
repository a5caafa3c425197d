/*
 * Drag-to-reorder behavior for a RecyclerView of JapanXiaoXiaoLeEntity.Child items. Items can be
 * dragged in all four directions but not swiped, and long press does not start a drag, so the drag
 * must be started through ItemTouchHelper.startDrag. Each hover over another item reports both
 * adapter positions to the listener; this class never reorders childList itself. When the item is
 * released, clearView tells the listener through onShow.
 */
package com.alvonor.yctlw.utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.alvonor.yctlw.entity.JapanXiaoXiaoLeEntity;

import java.util.List;

public class JapanXiaoXiaoLeTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Notified in full, with notifyDataSetChanged, when a move crosses two visible items of the
     * same group.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Shared with the adapter and read by position, so it must match the adapter's current order.
     */
    private List<JapanXiaoXiaoLeEntity.Child> childList;
    private OnShowListener onShowListener;

    public JapanXiaoXiaoLeTouchHelperCallback(RecyclerView.Adapter adapter, List<JapanXiaoXiaoLeEntity.Child> childList,OnShowListener onShowListener){
        this.adapter = adapter;
        this.childList = childList;
        this.onShowListener = onShowListener;
    }
    /**
     * onMove fires on every hover step during a drag; onShow fires once, when the dragged view is
     * released.
     */
    public interface OnShowListener {
        void onShow();
        void onMove(int fromPosition,int toPosition);
    }
    /**
     * 关闭长按拖拽
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
    /**
     * 拖拽标签
     * @param recyclerView          RecyclerView
     * @param viewHolder            viewHolder
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //上下左右的拖动
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // 关闭左右滑动
        int swipeFlags = 0;
        // A swipe flag of 0 is why onSwiped is never invoked.
        return makeMovementFlags(dragFlags, swipeFlags);
    }
    /**
     * 标签拖动
     * @param recyclerView          RecyclerView
     * @param viewHolder            被拖动的viewholder
     * @param viewHolderNow         当前要移动到去的viewholder
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolderNow) {
        //得到当拖拽的viewHolder的Position
        int fromPosition = viewHolder.getAdapterPosition();
        //得到当拖拽到的viewHolder的Position
        int toPosition = viewHolderNow.getAdapterPosition();
        // Adapter positions can be NO_POSITION during layout changes; they are passed through
        // unchecked.
        return moveTo(fromPosition,toPosition);
    }

    /**
     * The listener runs first, so if it reorders childList, the comparison below reads the entries
     * after the move.
     */
    private boolean moveTo(int fromPosition,int toPosition) {
        if(onShowListener!=null) onShowListener.onMove(fromPosition,toPosition);

        // 同一组中类型不同且都可见时刷新
        if(childList.get(fromPosition).getChildId() == childList.get(toPosition).getChildId()
                && childList.get(fromPosition).getShowType() != childList.get(toPosition).getShowType()
                && childList.get(fromPosition).isShow() && childList.get(toPosition).isShow()) {
            // A full refresh rather than notifyItemMoved, triggered only when both items share a
            // childId, differ in showType and are both shown.
            adapter.notifyDataSetChanged();
        }
        // Returning true tells ItemTouchHelper the move was accepted, even if nothing was
        // refreshed.
        return true;
    }


    // 不支持滑动
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    // 拖动完成后通知
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Notified before the superclass resets the dragged view's appearance.
        if(onShowListener!=null) onShowListener.onShow();
        super.clearView(recyclerView, viewHolder);
    }

}
