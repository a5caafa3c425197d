/*
 * Wraps another ListAdapter and forwards every ListAdapter call to it. getView alone adds
 * behaviour: it shows or hides the row child named "expandable". expandPosition picks the open
 * row, and oldExpandPosition works as a gate: while it is CLOSED, no row opens. Redraws happen
 * only through the wrapped adapter, which receives the registered observers, and
 * notifyDataSetChanged reaches it only when it is a BaseAdapter.
 */
package com.alvonor.yctlw.utils.slideexpandable;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * 类描述：可展开一行的列表适配器(包装另一个ListAdapter)
 * One row at a time shows its expandable part, the child with the id "expandable"; the others
 * hide it. initOldExpandPosition(-1) closes the expanded row, -2 opens the expansion without a
 * previous row; initExpandPosition(p) moves the expansion to row p.
 */
public class SlideExpandableListAdapter implements WrapperListAdapter {
    public static final int CLOSED = -1;
    public static final int OPENING = -2;
    private final ListAdapter wrapped;
    /**
     * Rows are numbered from 0, so -1 matches no row.
     */
    private int expandPosition = -1;
    private int oldExpandPosition = CLOSED;
    private int expandableId;

    public SlideExpandableListAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    public void initExpandPosition(int position) {
        expandPosition = position;
        // From a fresh state, initExpandPosition(3) sets expandPosition 3 and old -1 becomes -2.
        // The next redraw then shows row 3's expandable part and hides all others.
        if (oldExpandPosition == CLOSED) {
            oldExpandPosition = OPENING;
        }
        // If the wrapped adapter is not a BaseAdapter, nothing is told to redraw, and rows change
        // only on the list's next own layout.
        notifyDataSetChanged();
    }

    public void initOldExpandPosition(int oldExpandPosition) {
        this.oldExpandPosition = oldExpandPosition;
        // Passing CLOSED also drops expandPosition. This method does not notify, so rows update
        // only on the next redraw.
        if (oldExpandPosition == CLOSED) {
            expandPosition = -1;
        }
    }

    public void notifyDataSetChanged() {
        // Other ListAdapter types are left alone.
        if (wrapped instanceof android.widget.BaseAdapter) {
            ((android.widget.BaseAdapter) wrapped).notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = wrapped.getView(position, convertView, parent);
        // 0 means not yet found. If the layout has no such id, getIdentifier returns 0 and the
        // lookup is repeated for every row.
        if (expandableId == 0) {
            // The row layout's own id; looked up by name since rows come from the wrapped adapter.
            expandableId = view.getResources().getIdentifier("expandable", "id", view.getContext().getPackageName());
        }
        View expandable = expandableId == 0 ? null : view.findViewById(expandableId);
        // Rows without the child are returned as the wrapped adapter built them.
        if (expandable != null) {
            // Any gate value other than CLOSED allows opening, so one set to 5 behaves like
            // OPENING.
            boolean open = oldExpandPosition != CLOSED && position == expandPosition;
            expandable.setVisibility(open ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go straight to the wrapped adapter, so its own change notices reach the list.
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }
}
