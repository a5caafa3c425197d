/*
 * Supplies the letter buttons for a word-spelling grid in one of two modes. In normal mode each
 * cell shows an entry of `options`. In rapid mode the grid always shows the eight fixed letters in
 * `rapidlys`, upper-cased when `Utils.isCapital` reports the first option as capital. Each label
 * passes through `Utils.getTrueString`. "空格" gets a smaller font, and "I" and "l" get a small hint
 * text beside them. `initData` and `initModle` swap the data or mode and redraw.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class WordOptionAdapter extends BaseAdapter {
    private Context context;
    private List<String> options;
    /**
     * The order here defines rapid-mode positions 0 to 7.
     */
    private String[] rapidlys = new String[]{"a", "e", "i", "o", "u", "r", "w", "y"};
    private boolean isRapidly;

    public WordOptionAdapter(List<String> options, Context context, boolean isRapidly){
        this.options = options;
        this.context = context;
        this.isRapidly = isRapidly;
    }
    @Override
    public int getCount() {
        // Rapid mode always has 8 cells, whatever `options` holds.
        if(isRapidly){
            return rapidlys.length;
        }
        if (options == null) return 0;
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        if(isRapidly){
            // With a null list the letters stay lower case. An empty list makes `get(0)` throw.
            if (options != null && Utils.isCapital(options.get(0))) {
                return rapidlys[position].toUpperCase();
            } else {
                return rapidlys[position];
            }
        }
        // Returns null when the list is null.
        if (options == null) return options;
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.word_option_adapter,viewGroup,false);
            vh = new ViewHolder();
            vh.bt = view.findViewById(R.id.word_option_adapter_bt);
            vh.tv = view.findViewById(R.id.word_option_adapter_tv);
            view.setTag(vh);
        }
        else{
            vh = (ViewHolder) view.getTag();
        }
        String option;
        if(isRapidly){
            if (options != null && Utils.isCapital(options.get(0))) {
                option = rapidlys[position].toUpperCase();
            } else {
                option = rapidlys[position];
            }
        }
        else {
            // Only reached when `options` is non-null, because getCount returns 0 for a null list
            // in normal mode.
            option = options.get(position);
        }
        String str = Utils.getTrueString(option);
        // "空格" is drawn at 13sp and every other label at 26sp. The size is set on every bind
        // because buttons are recycled.
        if (str.equals("空格")){
            vh.bt.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        }else {
            vh.bt.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
        }
        if (str.equals("I") || str.equals("l")){
            if (str.equals("I")){
                vh.tv.setText("(i)");
            }else {
                vh.tv.setText("(L)");
            }
            vh.tv.setVisibility(View.VISIBLE);
        }else {
            vh.tv.setVisibility(View.GONE);
        }
        vh.bt.setText(str);
        return view;
    }


    private class ViewHolder{
        Button bt;
        TextView tv;
    }

    public void initData(List<String> options){
        this.options = options;
        notifyDataSetChanged();
    }
    /**
     * Sets the list and the mode together, then refreshes once, so getCount and getView never see
     * a new mode with the old list.
     */
    public void initModle(List<String> options,boolean isRapidly){
        this.options = options;
        this.isRapidly = isRapidly;
        notifyDataSetChanged();
    }

}
