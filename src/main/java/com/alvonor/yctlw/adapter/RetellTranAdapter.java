/*
 * Lists translation lines and draws the line at changePosition in blue and every other line in
 * grey. The setters replace the list, the highlight or both, and each redraws once.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.List;

public class RetellTranAdapter extends BaseAdapter{

    private Context context;
    private List<String> trans;
    /**
     * Highlighted row index, with -1 meaning no row is highlighted.
     */
    private int changePosition = -1;

    public RetellTranAdapter(Context context, List<String> trans) {
        this.context = context;
        this.trans = trans;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        if (trans != null){
            return trans.size();
        }else {
            return 0;
        }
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
        HolderView holderView = null;
        if (convertView == null){
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.retell_rans_adapter, parent, false);
            holderView.tv = (TextView) convertView.findViewById(R.id.retell_trans_adapter_tv);
            convertView.setTag(holderView);
        }else {
            holderView = (HolderView) convertView.getTag();
        }
        holderView.tv.setText(trans.get(position));
        // Both colours are set each time, because reused views would otherwise keep a previous
        // highlight.
        if (changePosition == position){
            holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.blue));
        }else {
            holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }
        return convertView;
    }

    public void setChangePosition(int changePosition) {
        this.changePosition = changePosition;
        notifyDataSetChanged();
    }

    public void setTrans(List<String> trans) {
        this.trans = trans;
        notifyDataSetChanged();
    }

    /**
     * Sets the list and the highlight together with a single redraw.
     */
    public void setData(int changePosition, List<String> trans){
        this.trans = trans;
        this.changePosition = changePosition;
        notifyDataSetChanged();
    }

    public int getChangePosition() {
        return changePosition;
    }

    class HolderView{
        TextView tv;
    }
}
