/*
 * Lists the available textbook grades, one row per GradeGson, with cover, title and id, a check
 * mark on the currently selected grade, and a favourite toggle. The description collapses to 50
 * characters when it is longer, and a button opens a per-grade score screen. Two pieces of state
 * are shared between bindings and click handlers. explainSet holds the positions whose description
 * is expanded, and each GradeGson's isfav field is changed in place after the server confirms.
 * Both changes redraw the list through notifyDataSetChanged.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GradeListViewAdapter extends BaseAdapter {
    /**
     * Must be non-empty-safe: getCount guards null, so getView only runs on a non-null list.
     */
    ArrayList<GradeGson> gradeGsons;
    Context context;
    /**
     * Compared with each row's id using gradeId.equals, so it must not be null.
     */
    private String gradeId;
    private final String name;
    /**
     * Positions, not grade ids, whose long description is expanded; initData does not clear it, so
     * expansion stays attached to positions when the list is replaced.
     */
    private Set<Integer> explainSet = new HashSet<>();
    public GradeListViewAdapter(Context context, ArrayList<GradeGson> gradeGsons, String gradeId) {
        this.gradeGsons = gradeGsons;
        this.context = context;
        this.gradeId = gradeId;
        name = context.getResources().getString(R.string.app_name);
    }


    @Override
    public int getCount() {
        if (gradeGsons == null) {
            return 0;
        }
        return gradeGsons.size();
    }

    @Override
    public Object getItem(int i) {
        if (gradeGsons == null) {
            return null;
        }
        return gradeGsons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.new_grade_list_view_item, viewGroup, false);
            holder.gradTitle = view.findViewById(R.id.grade_list_view_item_title);
            holder.mallImage = view.findViewById(R.id.grade_list_view_item_image);
            holder.price = view.findViewById(R.id.grade_list_view_item_price);
            holder.press = view.findViewById(R.id.grade_list_view_item_press);
            holder.check = view.findViewById(R.id.grade_list_view_item_check);
            holder.bg = view.findViewById(R.id.grade_list_view_item_bg);
            holder.readMoreTextView = view.findViewById(R.id.grade_list_view_item_explain);
            holder.collection = view.findViewById(R.id.grade_list_view_item_collection);
            holder.singleScoreBt = view.findViewById(R.id.single_score_jump_bt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The row whose id matches this fixed value has its background hidden, and every other row
        // shows it. Both branches set visibility so that recycled rows reset correctly.
        if (gradeGsons.get(position).id.equals("1243")) {
            holder.bg.setVisibility(View.GONE);
        } else {
            holder.bg.setVisibility(View.VISIBLE);
        }
        holder.gradTitle.setText(String.valueOf(gradeGsons.get(position).name + "(" + gradeGsons.get(position).id + ")"));
        Glide.with(context)
                .load(gradeGsons.get(position).cover)
                .apply(new RequestOptions()
                        .error(R.drawable.default_error_image))
                .into(holder.mallImage);
        // The price text is still chosen: the pay string when bought, "免费" when the price is
        // "0.00", otherwise the raw price. The view is then hidden on the next line anyway.
        if ("1".equals(gradeGsons.get(position).isbuy)) {
            holder.price.setText(context.getResources().getString(R.string.pay));
        } else {
            if ("0.00".equals(gradeGsons.get(position).price)) {
                holder.price.setText("免费");
            } else {
                holder.price.setText(gradeGsons.get(position).price);
            }
        }
        holder.price.setVisibility(View.GONE);
        if (gradeId.equals(gradeGsons.get(position).id)) {
            holder.check.setBackgroundResource(R.drawable.grade_check_2);
        } else {
            holder.check.setBackgroundResource(R.drawable.grade_check_1);
        }
        // Requests state "1" when the grade is not a favourite and "2" when it is. The local isfav
        // flag flips only in onSuccess, so the icon does not change until the server answers, and
        // on error only a toast is shown.
        holder.collection.setOnClickListener(v -> {
            String state;
            if (gradeGsons.get(position).isfav == 0) {
                state = "1";
            } else {
                state = "2";
            }
            OkhttpUtil.collectionGrade(state, gradeGsons.get(position).id, new InterfaceUtil.CollectionResultGradeListener() {
                @Override
                public void onSuccess() {
                    // Reads isfav again at callback time, then flips it and redraws, which lets
                    // the block below pick the new icon.
                    if (gradeGsons.get(position).isfav == 0) {
                        gradeGsons.get(position).isfav = 1;
                        L.t(context, "收藏成功");
                    } else {
                        gradeGsons.get(position).isfav = 0;
                        L.t(context, "已取消收藏");
                    }
                    notifyDataSetChanged();
                }

                @Override
                public void onError(String msg) {

                    L.t(context, msg);
                }
            });
        });
        if (gradeGsons.get(position).isfav == 1) {
            holder.collection.setBackground(ContextCompat.getDrawable(context, R.drawable.grade_collection_2));
        } else {
            holder.collection.setBackground(ContextCompat.getDrawable(context, R.drawable.grade_collection_1));
        }
        String description = gradeGsons.get(position).description;
        if (TextUtils.isEmpty(description)) {
            holder.readMoreTextView.setVisibility(View.GONE);
            holder.press.setText(
                    String.valueOf(
                            "课文数:" + gradeGsons.get(position).course +
                                    " 单词数:" + gradeGsons.get(position).word +
                                    "\n总字数:" + gradeGsons.get(position).all +
                                    " 生词数:" + gradeGsons.get(position).new_num +
                                    "\n词组数:" + gradeGsons.get(position).group_num +
                                    " 平均难度:" + gradeGsons.get(position).diff
                    ));

        } else {
            // For example, a 80-character description first shows characters 0 to 49 with "展开". A
            // tap adds the position to explainSet, and after the redraw the full text shows with
            // "收起". Descriptions of 50 characters or fewer show in full, with no toggle.
            if (description.length() > 50) {
                holder.readMoreTextView.setVisibility(View.VISIBLE);
                if (explainSet.contains(position)) {
                    holder.press.setText(description);
                    holder.readMoreTextView.setText("收起");
                } else {
                    holder.press.setText(description.substring(0, 50));
                    holder.readMoreTextView.setText("展开");
                }

            } else {
                holder.press.setText(description);
                holder.readMoreTextView.setVisibility(View.GONE);
            }
        }
        holder.readMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (explainSet.contains(position)) {
                    // position is boxed to an Integer here, so this calls Set.remove(Object) and
                    // removes the element.
                    explainSet.remove(position);
                } else {
                    explainSet.add(position);
                }
                notifyDataSetChanged();
            }
        });
        holder.singleScoreBt.setOnClickListener(v -> StartIntentConfig.startToSingleScoreActivity(context, gradeGsons.get(position).id));
        return view;
    }

    public static class ViewHolder {
        TextView gradTitle;
        TextView readMoreTextView;
        ImageView mallImage;
        TextView price;
        TextView press;
        ImageView check;
        RelativeLayout bg;
        ImageView collection;
        TextView singleScoreBt;

    }

    /**
     * Replaces the list and the selected id together; gradeId must again be non-null.
     */
    public void initData(ArrayList<GradeGson> gradeGsons, String gradeId) {
        this.gradeGsons = gradeGsons;
        this.gradeId = gradeId;
        notifyDataSetChanged();
    }
}
