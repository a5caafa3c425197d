/*
 * Binds grade items to grid cells sized from the screen width and sends a tap on each cell's
 * button either to payment or back to the caller. getView inflates a cell once, sizes its image,
 * button and container, and reuses it through the ViewHolder tag. Every bind re-attaches the
 * shared click listener and stores the current GradeGson on the button as its tag. The listener
 * reads that tag, so one rule, bought or priced "0.00", picks both the label in getView and the
 * action on click.
 */
package com.alvonor.yctlw.onlinemall;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvonor.yctlw.PayActivity;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.utils.Utils;

import java.util.ArrayList;

public class OnlineMallAdapter extends BaseAdapter {

    private ArrayList<GradeGson> gradeGsons;    // 在线商城数据

    private LinearLayout.LayoutParams params;   // 控件适配参数
    private RelativeLayout.LayoutParams payParams;  // 控件适配参数

    private int width;          // 宽度
    private int newWidth;       // 计算出的宽度

    private Activity context;

    /**
     * 购买课程点击事件
     */
    private View.OnClickListener payClicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GradeGson tag = (GradeGson) v.getTag();
            if (!"1".equals(tag.isbuy) && !"0.00".equals(tag.price)) {
                Intent intent = new Intent(context,PayActivity.class);
                intent.putExtra("payTitle",tag.name);
                intent.putExtra("payPrice",tag.price);
                intent.putExtra("classId",tag.id);
                intent.putExtra("payType",1);
                context.startActivityForResult(intent,900);
            } else {
                Intent intent = new Intent();
                intent.putExtra("classId",tag.id);
                intent.putExtra("className",tag.name);
                context.setResult(903,intent);
                context.finish();
            }
        }
    };

    public OnlineMallAdapter(Activity context, ArrayList<GradeGson> gradeGsons) {
        this.context = context;
        this.gradeGsons = gradeGsons;
        width = Utils.getWidth(context);
    }

    @Override
    public int getCount() {
        // The list is null from construction until the server answers, and during that time the
        // grid is empty.
        return gradeGsons == null ? 0 : gradeGsons.size();
    }

    @Override
    public Object getItem(int position) {
        return gradeGsons == null ? null : gradeGsons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.online_mall_grid_item, parent, false);
            viewHolder.gradTitle = (TextView) convertView.findViewById(R.id.online_mall_item_title);
            viewHolder.mallImage = (ImageView) convertView.findViewById(R.id.online_mall_item_image);
            // newWidth works out to a fifth of the width. For width 1080: 5400 * 0.04 = 216 and
            // (1080 - 216) / 4 = 216, so the image is 216 x 129, the button 108 x 36 and the item
            // container 216 x 216.
            int width2 = width * 5;
            newWidth = (int) ((width - width2 * 0.04) / 4);

            // Sizing runs only when a cell is inflated, and recycled cells keep these sizes. The
            // fields params, payParams and newWidth hold the values of the last inflated cell.
            params = (LinearLayout.LayoutParams) viewHolder.mallImage.getLayoutParams();
            params.width = newWidth;
            params.height = (int) (newWidth * 0.6);

            viewHolder.pay = (Button) convertView.findViewById(R.id.online_mall_item_pay);
            payParams = (RelativeLayout.LayoutParams) viewHolder.pay.getLayoutParams();
            payParams.width = newWidth / 2;
            payParams.height = (int) ((newWidth / 2) * 0.34);
            viewHolder.pay.setLayoutParams(payParams);

            viewHolder.price = (TextView) convertView.findViewById(R.id.online_mall_item_rmb_text);

            viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.online_mall_gridView_item_ll);
            ViewGroup.LayoutParams params = viewHolder.linearLayout.getLayoutParams();
            params.height = params.width = newWidth;
            viewHolder.linearLayout.setLayoutParams(params);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The tag is set again on every bind because a recycled button may still carry the item
        // from an earlier position.
        viewHolder.pay.setOnClickListener(payClicListener);
        viewHolder.pay.setTag(gradeGsons.get(position));
        viewHolder.gradTitle.setText(gradeGsons.get(position).name);
        viewHolder.price.setText(gradeGsons.get(position).price);
        Glide.with(context).load(gradeGsons.get(position).cover)
                .apply(new RequestOptions().error(R.drawable.ic_launcher))
                .into(viewHolder.mallImage);

        // This label test is the negation of the click test in payClicListener, so the label
        // matches the action a tap will take.
        if ("1".equals(gradeGsons.get(position).isbuy) || "0.00".equals(gradeGsons.get(position).price)) {
            viewHolder.pay.setText(context.getResources().getString(R.string.small_selete));
        } else {
            viewHolder.pay.setText(context.getResources().getString(R.string.buy_now));
        }

        return convertView;
    }

    /**
     * Called from OnlineMallActivity's network callback; the adapter keeps a reference to the
     * given list.
     */
    public void initData(ArrayList<GradeGson> gradeGsons) {
        this.gradeGsons = gradeGsons;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView gradTitle;     // 年级名称
        ImageView mallImage;    // 年级图片
        TextView price;         // 课程价格
        Button pay;             // 支付按钮
        LinearLayout linearLayout;

    }

}
