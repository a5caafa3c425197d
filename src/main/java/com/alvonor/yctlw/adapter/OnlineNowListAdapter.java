/*
 * Lists books from GradeGson entries. Each row shows a cover loaded by Glide with an error image,
 * a title in the form "name(id)", and the add time. The abstract area shows either the description
 * or, when there is none, book statistics. Descriptions longer than 50 characters collapse and
 * expand through a toggle whose state is kept in explainSet. Favourite taps are forwarded to the
 * caller's listener, and the score button opens the single-score screen for the book id.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class OnlineNowListAdapter extends BaseAdapter {
    /** 上下文对象 */
    private Context context;
    private ArrayList<GradeGson> bookEntities;
    private InterfaceUtil.CollectionGradeListener collectionGradeListener;
    /**
     * Holds the row positions whose long description is currently expanded. It is keyed by
     * position, not by book.
     */
    private Set<Integer> explainSet = new HashSet<>();

    public OnlineNowListAdapter(Context context, ArrayList<GradeGson> bookEntities, InterfaceUtil.CollectionGradeListener collectionGradeListener) {
        this.context = context;
        this.bookEntities = bookEntities;
        this.collectionGradeListener = collectionGradeListener;
    }

    @Override
    public int getCount() {
        return bookEntities == null ? 0 : bookEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return bookEntities == null ? null : bookEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.online_now_list_adapater, parent, false);
            viewHolder.image = convertView.findViewById(R.id.home_list_item_image);
            viewHolder.title = convertView.findViewById(R.id.home_list_item_title);
            viewHolder.abstracts = convertView.findViewById(R.id.home_list_item_abstract);
            viewHolder.time = convertView.findViewById(R.id.home_list_item_time);
            viewHolder.explain = convertView.findViewById(R.id.online_list_view_item_explain);
            viewHolder.collection = convertView.findViewById(R.id.home_list_item_collection);
            viewHolder.singleScoreBt = convertView.findViewById(R.id.class_to_single_score_bt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The error option swaps in default_error_image when the cover fails to load.
        Glide.with(context).load(bookEntities.get(position).cover)
                .apply(new RequestOptions().error(R.drawable.default_error_image)).into(viewHolder.image);
        viewHolder.title.setText(bookEntities.get(position).name + "(" + bookEntities.get(position).id + ")");
        viewHolder.abstracts.setText(bookEntities.get(position).press);
        viewHolder.time.setText(bookEntities.get(position).add_time);
        String explain = bookEntities.get(position).description;
        // An empty or null description hides the toggle and fills the abstract with three lines of
        // counts: texts and words, total and new words, and phrases and average difficulty.
        if (TextUtils.isEmpty(explain)) {
            viewHolder.explain.setVisibility(View.GONE);
            viewHolder.abstracts.setText("课文数:" + bookEntities.get(position).course + " 单词数:" + bookEntities.get(position).word +
                    "\n总字数:" + bookEntities.get(position).all + " 生词数:" + bookEntities.get(position).new_num +
                    "\n词组数:" + bookEntities.get(position).group_num + " 平均难度:" + bookEntities.get(position).diff);
        } else if (explain.length() > 50) {
            // A description of 80 characters shows its first 50 characters with "展开" (expand)
            // while collapsed, and its full text with "收起" (collapse) while expanded. A
            // description of exactly 50 characters falls through to the plain branch.
            viewHolder.explain.setVisibility(View.VISIBLE);
            if (explainSet.contains(position)) {
                viewHolder.abstracts.setText(explain);
                viewHolder.explain.setText("收起");
            } else {
                viewHolder.abstracts.setText(explain.substring(0, 50));
                viewHolder.explain.setText("展开");
            }
        } else {
            viewHolder.abstracts.setText(explain);
            viewHolder.explain.setVisibility(View.GONE);
        }

        if (bookEntities.get(position).isfav == 1) {
            viewHolder.collection.setBackground(ContextCompat.getDrawable(context, R.drawable.grade_collection_2));
        } else {
            viewHolder.collection.setBackground(ContextCompat.getDrawable(context, R.drawable.grade_collection_1));
        }
        // Flipping membership and redrawing makes getView pick the opposite branch for this row.
        viewHolder.explain.setOnClickListener(v -> {
            if (explainSet.contains(position)) {
                explainSet.remove(position);
            } else {
                explainSet.add(position);
            }
            notifyDataSetChanged();
        });

        // The adapter never changes isfav itself. The icon only changes once the caller updates
        // the data and refreshes.
        viewHolder.collection.setOnClickListener(v -> {
            if (collectionGradeListener != null) {
                collectionGradeListener.onClick(bookEntities.get(position));
            }
        });
        // Passes the book id, not the row position, to the single-score screen.
        viewHolder.singleScoreBt.setOnClickListener(v -> {
                StartIntentConfig.startToSingleScoreActivity(context,bookEntities.get(position).id);
        });
        return convertView;
    }


    /**
     * Replaces the data. explainSet is left as it is, so expanded positions carry over.
     */
    public void initData(ArrayList<GradeGson> bookEntities) {
        this.bookEntities = bookEntities;
        notifyDataSetChanged();

    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView abstracts;
        TextView time;
        ImageView collection;
        TextView explain;
        TextView singleScoreBt;
    }
}
