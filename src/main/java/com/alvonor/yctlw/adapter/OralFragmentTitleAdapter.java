/*
 * Shows one row per oral-practice sentence and decides for each row whether the original sentence,
 * its translation or nothing is visible. The choice depends on three pieces of state: the progress
 * index `position`, the highlighted `changePosition` and the `resultShow` mode. Each setter stores
 * its value and calls notifyDataSetChanged, so getView runs again and re-evaluates every row. Rows
 * that show a translation with a trailing drawable report a tap through ChangeListener with their
 * row index.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.OralEntity;

import java.util.List;

public class OralFragmentTitleAdapter extends BaseAdapter {

    private List<OralEntity> oralEntities;
    private Context context;
    /**
     * Progress index. Outside result mode, rows after it are hidden, and the row at it shows the
     * original sentence while its translation is still empty.
     */
    private int position = 0;
    /**
     * -1 matches no row index, so no row is drawn in blue until setChangePosition is called.
     */
    private int changePosition = -1;
    private ChangeListener changeListener;
    /**
     * When true, the progress and change positions are ignored and every row shows only its
     * translation, if it has one.
     */
    private boolean resultShow;

    public OralFragmentTitleAdapter(List<OralEntity> oralEntities, Context context, int position) {
        this.oralEntities = oralEntities;
        this.context = context;
        this.position = position;
    }

    @Override
    public int getCount() {
        return oralEntities.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.oral_fragment_title_adapter, parent, false);
            holderView.titleTv = (TextView) convertView.findViewById(R.id.oral_fragment_title_adapter_title);
            holderView.tranTv = (TextView) convertView.findViewById(R.id.oral_fragment_title_adapter_tran);
            convertView.setTag(holderView);
        } else holderView = (HolderView) convertView.getTag();
        // Views are recycled, so every branch below must set visibility, drawables and text colour
        // itself rather than rely on the defaults of a fresh view.
        String tran = oralEntities.get(position).getTranSentence();
        holderView.tranTv.setText(tran);
        // A recycled view may still hold the listener set for another row, so it is cleared here;
        // only the last branch attaches a new one.
        holderView.tranTv.setOnClickListener(null);
        // In result mode the title is always GONE, and a row with no translation collapses
        // completely.
        if (resultShow) {
            holderView.titleTv.setTextColor(ContextCompat.getColor(context, R.color.A2));
            if (TextUtils.isEmpty(tran)) {
                holderView.titleTv.setVisibility(View.GONE);
                holderView.tranTv.setVisibility(View.GONE);
            } else {
                holderView.titleTv.setVisibility(View.GONE);
                holderView.tranTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holderView.tranTv.setVisibility(View.VISIBLE);
            }
        } else {
            // This check runs first, so a changePosition beyond the progress index has no visible
            // effect. Example: with position 2, rows 3 and later are hidden even when
            // changePosition is 4.
            if (this.position < position) {
                holderView.titleTv.setVisibility(View.GONE);
                holderView.tranTv.setVisibility(View.GONE);
            } else if (changePosition == position) {
                holderView.titleTv.setVisibility(View.VISIBLE);
                holderView.titleTv.setText(oralEntities.get(position).getSentence());
                holderView.tranTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holderView.tranTv.setVisibility(View.GONE);
                holderView.titleTv.setTextColor(ContextCompat.getColor(context, R.color.blue));
            } else if (this.position == position && TextUtils.isEmpty(tran)) {
                holderView.titleTv.setVisibility(View.VISIBLE);
                holderView.titleTv.setText(oralEntities.get(position).getSentence());
                holderView.tranTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holderView.tranTv.setVisibility(View.GONE);
                holderView.titleTv.setTextColor(ContextCompat.getColor(context, R.color.A2));
            } else {
                holderView.titleTv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                holderView.tranTv.setVisibility(View.VISIBLE);
                holderView.tranTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.not_bg), null);
                holderView.titleTv.setVisibility(View.GONE);
                holderView.tranTv.setOnClickListener(v -> {
                    if (changeListener != null) changeListener.onChange(position);
                });
            }
        }

        return convertView;
    }

    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    public void setChangePosition(int changePosition) {
        this.changePosition = changePosition;
        notifyDataSetChanged();
    }

    public void setResultShow(boolean resultShow) {
        this.resultShow = resultShow;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and the progress index together, so a single redraw sees a consistent
     * count and set of visible rows.
     */
    public void setData(List<OralEntity> oralEntities, int position) {
        this.oralEntities = oralEntities;
        this.position = position;
        notifyDataSetChanged();
    }

    private class HolderView {
        TextView titleTv;
        TextView tranTv;
    }

    /**
     * Receives the adapter row index of the translation that was tapped.
     */
    public interface ChangeListener {
        void onChange(int position);
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

}
