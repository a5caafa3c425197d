/*
 * Backs a list of selectable error-type labels, keeping the ticked rows as a set of row positions.
 * The labels are a fixed default set unless the caller passes its own array. Each tap is expected
 * to go through initCheck, which toggles a position and redraws. getView reads the same set to
 * pick a green or gray box for each row, getIsCheck lets callers query one row, and
 * initcheckErrors empties the selection.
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

import java.util.HashSet;
import java.util.Set;

public class FeedbackErrorTypeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Used only when the constructor receives null; an array passed in replaces it whole, and its
     * length becomes the row count.
     */
    private String[] errors = {"拼写错误", "词性错误", "词义错误", "音标错误", "断句错误", "翻译错误", "多词", "漏词", "其他"};
    /**
     * Holds row positions rather than label text, so getView and getIsCheck look rows up by index.
     */
    private Set<Integer> checkErrors = new HashSet<>();

    /**
     * 构造方法
     *
     * @param context 顾名思义：上下文
     * @param errors  错误类型输入源
     */
    public FeedbackErrorTypeAdapter(Context context, String[] errors) {
        this.context = context;
        if (errors != null) {
            this.errors = errors;
        }
    }

    /**
     * 初始化复选框和textview
     */
    private class ViewHolder {
        private ImageView imageView;
        private TextView textView;
    }
    @Override
    public int getCount() {
        return errors.length;
    }

    @Override
    public Object getItem(int position) {
        return errors[position];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.feedback_error_typr_adapter, viewGroup, false);
            holder.imageView = convertView.findViewById(R.id.feedback_error_type_iv);
            holder.textView = convertView.findViewById(R.id.feedback_error_type_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /**
         * 判断选中和未选中
         */
        if (checkErrors.contains(position)) {
            // The background is set on both branches because a recycled row view may still show
            // the previous row's state.
            holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.check_green));
        } else {
            holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.check_gray));
        }
        holder.textView.setText(errors[position]);
        return convertView;
    }

    /**
     * 初始化复选框数据
     *
     * @param position 复选框序号
     */
    public void initCheck(int position) {
        //移除
        if (checkErrors.contains(position)) {
            // position is boxed to Integer, so Set.remove removes by value; tapping the same row
            // twice returns it to unchecked.
            checkErrors.remove(position);
        } else {  //添加
            checkErrors.add(position);
        }

        // Redraws so the changed box shows at once.
        notifyDataSetChanged();
    }

    /**
     * 获取某个点击
     *
     * @param position 复选框序号
     */
    public boolean getIsCheck(int position) {
        if (checkErrors.contains(position)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 清空所有选中
     */
    public void initcheckErrors() {
        // Clears the positions and redraws, so every row goes back to the gray box.
        if (checkErrors != null) {
            checkErrors.clear();
            notifyDataSetChanged();
        }
    }

}
