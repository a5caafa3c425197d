/*
 * Lists teachers with a name, a face image and a check mark that shows whether the teacher's id is
 * in the caller's set of chosen ids. The price and press views of the item layout are hidden once,
 * when a row is first inflated. If the image fails to load, Glide shows an error drawable instead.
 * initData and initMyTeacherIds replace the backing list and the id set without redrawing.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.TeacherUtil;

import java.util.HashSet;
import java.util.List;

public class TeacherAdapter extends BaseAdapter {
    private Context context;
    private List<TeacherUtil> teacherUtils;
    private HashSet<String> myTeacherIds;

    public TeacherAdapter(Context context, List<TeacherUtil> teacherUtils, HashSet<String> myTeacherIds) {
        this.context = context;
        this.teacherUtils = teacherUtils;
        this.myTeacherIds = myTeacherIds;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows appear until initData supplies one.
        return teacherUtils == null ? 0 : teacherUtils.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the teacher id string rather than the TeacherUtil, so that is what
        // AdapterView.getItemAtPosition hands to callers.
        return teacherUtils == null ? null : teacherUtils.get(position).getId();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grade_list_view_item, parent, false);
            viewHolder.gradTitle = convertView.findViewById(R.id.grade_list_view_item_title);
            viewHolder.mallImage = convertView.findViewById(R.id.grade_list_view_item_image);
            viewHolder.price = convertView.findViewById(R.id.grade_list_view_item_price);
            viewHolder.press = convertView.findViewById(R.id.grade_list_view_item_press);
            viewHolder.check = convertView.findViewById(R.id.grade_list_view_item_check);
            // These views are hidden only at inflation; recycled rows keep the state because
            // binding never shows them again.
            viewHolder.press.setVisibility(View.GONE);
            viewHolder.price.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.gradTitle.setText(teacherUtils.get(position).getRealname());

//        准备加载图片的数据
        RequestOptions options = new RequestOptions().error(R.drawable.default_error_image);
//        设置加载图片方式
        Glide.with(context).load(teacherUtils.get(position).getFace()).apply(options).into(viewHolder.mallImage);

        // A null id set means no teacher is chosen. The background is set on both branches so a
        // recycled row never keeps an old mark.
        if (myTeacherIds != null && myTeacherIds.contains(teacherUtils.get(position).getId()))
            viewHolder.check.setBackgroundResource(R.drawable.grade_check_2);
        else
            viewHolder.check.setBackgroundResource(R.drawable.grade_check_1);
        return convertView;
    }

    /**
     * Neither this nor initMyTeacherIds calls notifyDataSetChanged, so a new list or selection
     * appears only after a redraw is triggered elsewhere.
     */
    public void initData(List<TeacherUtil> teacherUtils) {
        this.teacherUtils = teacherUtils;
    }

    public void initMyTeacherIds(HashSet<String> myTeacherIds) {
        this.myTeacherIds = myTeacherIds;
    }

    static public class ViewHolder {
        TextView gradTitle;
        ImageView mallImage;
        TextView price;
        TextView press;
        ImageView check;
    }
}
