/*
 * Shows a row of category labels from a string array. The label whose index equals type gets the
 * selected background and text colour, and every other label gets the normal ones. setType changes
 * the selected index and redraws at once.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.yctlw.R;

public class MyScoreTypeAdapter extends BaseAdapter{

    private Context context;
    private String[] types;
    /**
     * The selected index. It starts at 0, so the first label is highlighted before setType is
     * called.
     */
    private int type;

    class TypeHolderView{
        ImageView typeBg;
        TextView typeName;
    }

    public MyScoreTypeAdapter(Context context,String[] types){
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        // The array must be non-null; the row count is its length.
        return types.length;
    }

    @Override
    public Object getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeHolderView holderView;
        if (convertView == null){
            holderView = new TypeHolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_score_type_adapter,parent,false);
            holderView.typeBg = convertView.findViewById(R.id.my_score_type_bg);
            holderView.typeName = convertView.findViewById(R.id.my_score_type_name);
            convertView.setTag(holderView);
        }else{
            holderView = (TypeHolderView) convertView.getTag();
        }

        // Both branches set the background and the colour, so a reused row never keeps the
        // highlight from another position.
        if (type == position){
            holderView.typeBg.setBackground(ContextCompat.getDrawable(context,R.drawable.my_score_type2));
            holderView.typeName.setTextColor(ContextCompat.getColor(context,R.color.S21B0FF));
        }else{
            holderView.typeBg.setBackground(ContextCompat.getDrawable(context,R.drawable.my_score_type1));
            holderView.typeName.setTextColor(ContextCompat.getColor(context,R.color.S5F6371));
        }

        holderView.typeName.setText(types[position]);

        return convertView;
    }

    /**
     * A value outside 0 to length-1 leaves no label highlighted.
     */
    public void setType(int type) {
        this.type = type;

        MyScoreTypeAdapter.this.notifyDataSetChanged();
    }
}
