/*
 * Backs a dialog list that shows either grades or the volumes under one grade, switched by
 * classType. With classType 0 each row is a grade from gradeEntityList, and the row at
 * classSelectPosition is coloured as selected. Any other classType lists the child entries of the
 * grade at classSelectPosition and marks classChildPosition with its own icon and colour. Each
 * setter stores its value and calls notifyDataSetChanged, so changing the mode or a position
 * redraws the list.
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
import com.alvonor.yctlw.entity.GradeEntity;

import java.util.List;

public class ClassDialogAdapter extends BaseAdapter {
    private Context context;
    private List<GradeEntity> gradeEntityList;
    /**
     * 0 selects grade mode and every other value selects volume mode; the field starts at 0, so a
     * new adapter lists grades.
     */
    private int classType;
    /**
     * Index of the chosen grade, which volume mode reads for its child list, so it must be a valid
     * index into gradeEntityList whenever classType is not 0; it starts at 0.
     */
    private int classSelectPosition;
    private int classChildPosition;

    public ClassDialogAdapter(Context context, List<GradeEntity> gradeEntityList) {
        this.context = context;
        this.gradeEntityList = gradeEntityList;
    }

    @Override
    public int getCount() {
        if(gradeEntityList == null){
            return 0;
        }
        // Example: with three grades and the second holding four volumes, classType 0 gives 3
        // rows, while classType 1 with classSelectPosition 1 gives 4 rows.
        if(classType == 0){
            //年级
            return gradeEntityList.size();
        }else{
            //册数
            return gradeEntityList.get(classSelectPosition).child.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.class_dialog_adapter, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.class_dialog_adapter_image);
            holder.name = (TextView) convertView.findViewById(R.id.class_dialog_adapter_name);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(classType == 0){
            //年级
            holder.image.setBackground(ContextCompat.getDrawable(context, R.drawable.class_dialog_arrow));
            holder.name.setText(gradeEntityList.get(position).grade_name);
            if(classSelectPosition == position){
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
            }else{
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.A2));
            }
         }else{
             // The icon is set on both branches, so a recycled row never keeps the arrow drawn in
             // grade mode.
             if(classChildPosition == position){
                 holder.image.setBackground(ContextCompat.getDrawable(context, R.drawable.class_dialog_select_2));
                 holder.name.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
             }else{
                 holder.image.setBackground(ContextCompat.getDrawable(context, R.drawable.class_dialog_select_1));
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.A2));
             }
        //册数
        holder.name.setText(gradeEntityList.get(classSelectPosition).child.get(position).grade_name);
        }
        return convertView;
    }

    public void initData(List<GradeEntity> gradeEntityList){
        this.gradeEntityList = gradeEntityList;
        notifyDataSetChanged();
    }

    public void setClassType(int classType) {
        this.classType = classType;
        notifyDataSetChanged();
    }

    class ViewHolder{
        ImageView image;
        TextView name;
    }

    public void setClassSelectPosition(int classSelectPosition) {
        this.classSelectPosition = classSelectPosition;
        notifyDataSetChanged();
    }

    public void setClassChildPosition(int classChildPosition) {
        this.classChildPosition = classChildPosition;
        notifyDataSetChanged();
    }
}
