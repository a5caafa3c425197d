/*
 * Feeds an ExpandableListView with two levels: each OnlineUtils in the list is a group row showing
 * its unit name, and the MusicBean entries in its course list are that group's child rows. Both
 * row builders reuse inflated rows through holder objects kept in the view tag, so each bind sets
 * visibility, text, colour and background again instead of relying on inflation defaults. Group
 * and child rows each have a rank control that opens the single-score screen through
 * StartIntentConfig with the row's id and the adapter's nId. setOnlineUtils swaps the backing list
 * and triggers a full rebind.
 */
package com.alvonor.yctlw.adapter;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.StartIntentConfig;

import java.util.List;

public class BookDetailsAdapter extends BaseExpandableListAdapter {
    private List<OnlineUtils> onlineUtils;
    private Activity context;
    /**
     * Passed unchanged as the last argument of every score-screen launch from group and child
     * rows.
     */
    private String nId;
    /**
     * Child rows whose id matches this value, ignoring case, get the highlighted text colour and
     * the F4F4F4 background.
     */
    private String mId;

    public BookDetailsAdapter(List<OnlineUtils> onlineUtils, Activity context, String mId, String nId) {
        this.onlineUtils = onlineUtils;
        this.context = context;
        this.mId = mId;
        this.nId = nId;
    }

    @Override
    public int getGroupCount() {
        // A null list yields an empty list view instead of an exception, and so does every count
        // below.
        return onlineUtils != null ? onlineUtils.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the group index is past the end or the group has no course list, so a
        // group with a null course list still shows but cannot expand.
        return (onlineUtils != null && onlineUtils.size() > groupPosition && onlineUtils.get(groupPosition).course != null) ? onlineUtils.get(groupPosition).course.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Unlike the counts, this only guards against a null list; the index must be in range.
        return (onlineUtils != null) ? onlineUtils.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (onlineUtils != null && onlineUtils.get(groupPosition).course != null) ? onlineUtils.get(groupPosition).course.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids; because hasStableIds is false, the list view does not rely on
        // them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolderView parentHolderView;
        View row = convertView;
        // With no recycled row, inflate a new one and cache its child views in a holder so later
        // binds skip findViewById.
        if (row == null) {
            parentHolderView = new ParentHolderView();
            row = LayoutInflater.from(context).inflate(R.layout.new_class_expand_list_parent, parent, false);
            parentHolderView.titleTv = (TextView) row.findViewById(R.id.new_class_expand_list_title);
            parentHolderView.typeIv = (ImageView) row.findViewById(R.id.new_class_expand_list_type);
            parentHolderView.bg = (RelativeLayout) row.findViewById(R.id.new_class_expand_list_bg);
            parentHolderView.rankIv = (ImageView) row.findViewById(R.id.new_class_expand_list_rank);
            row.setTag(parentHolderView);
        } else {
            parentHolderView = (ParentHolderView) convertView.getTag();
        }

        // The whole group background is hidden for the group with id "-1" and for the two
        // question-type unit names below; all other groups show it.
        if (onlineUtils.get(groupPosition).id.equals("-1")) {
            parentHolderView.bg.setVisibility(View.GONE);
        } else {
            if (onlineUtils.get(groupPosition).unit_name.equals("填空题") || onlineUtils.get(groupPosition).unit_name.equals("选择题")) {
                parentHolderView.bg.setVisibility(View.GONE);
            } else {
                parentHolderView.bg.setVisibility(View.VISIBLE);
            }
        }

        parentHolderView.titleTv.setText(onlineUtils.get(groupPosition).unit_name);
        // The title colour and arrow drawable follow the expanded state, and both are set in each
        // branch so a recycled row never keeps the other state's look.
        if (isExpanded) {
            parentHolderView.titleTv.setTextColor(ContextCompat.getColor(context,R.color.list_item_text_color_2));
            parentHolderView.typeIv.setBackground(ContextCompat.getDrawable(context, R.drawable.listzhankai));
        } else {
            parentHolderView.titleTv.setTextColor(ContextCompat.getColor(context,R.color.title_bar_bg_color));
            parentHolderView.typeIv.setBackground(ContextCompat.getDrawable(context, R.drawable.listshouqi));
        }
        // The listener is replaced on every bind, so it always reads the group at the current
        // position; the unit name is saved on the application object before the screen is
        // launched.
        parentHolderView.rankIv.setOnClickListener(v -> {
            MusicApplication musicApplication = MusicApplication.the();
            if (musicApplication != null) {
                musicApplication.setUnitName(onlineUtils.get(groupPosition).unit_name);
            }

            //点击跳转到自己的排行榜页
            StartIntentConfig.startToSingleScoreActivity(context, onlineUtils.get(groupPosition).id, "-1", 1,nId);
        });
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        View childView = convertView;
        if (childView == null) {
            viewHolder = new ChildViewHolder();
            childView = LayoutInflater.from(context).inflate(R.layout.adapter_boos_details_child_item, parent, false);
            viewHolder.titleTv = (TextView) childView.findViewById(R.id.new_class_list_title);
            viewHolder.isDown = (ImageView) childView.findViewById(R.id.new_class_list_is_down);
            viewHolder.rankBt = (Button) childView.findViewById(R.id.new_class_list_rank);
            viewHolder.medalTv = (TextView) childView.findViewById(R.id.new_class_list_medal);
            viewHolder.diffTv = (TextView) childView.findViewById(R.id.new_class_list_diff);
            viewHolder.impIv = (TextView) childView.findViewById(R.id.new_class_imp_tv);
            viewHolder.bg = (ConstraintLayout) childView.findViewById(R.id.new_class_list_bg);
            viewHolder.classQualifiedIv = (ImageView) childView.findViewById(R.id.class_qualified_iv);
            childView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // With the isJapan flag set, titles are capped at 10 ems wide; without it the width from
        // the layout is left as is.
        if (MusicApplication.isJapan) {
            viewHolder.titleTv.setMaxEms(10);
        }
        // Reads the course list directly, so this relies on getChildrenCount having reported this
        // child, which requires a non-null course list.
        MusicBean onlineUtil = onlineUtils.get(groupPosition).course.get(childPosition);
        // The qualified badge shows for any nonzero value, and the imp label only when is_imp is
        // exactly 1.
        if (onlineUtil.qualified == 0) {
            viewHolder.classQualifiedIv.setVisibility(View.GONE);
        } else {
            viewHolder.classQualifiedIv.setVisibility(View.VISIBLE);
        }
        if (onlineUtil.is_imp == 1) {
            viewHolder.impIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.impIv.setVisibility(View.GONE);
        }
        // Entries whose title contains ".xls" have their whole row area hidden, and none of the
        // text, medal or rank setup below runs for them.
        if (onlineUtil.getTitle().contains(".xls")) {
            viewHolder.bg.setVisibility(View.GONE);
        } else {
            viewHolder.bg.setVisibility(View.VISIBLE);
            viewHolder.titleTv.setText(onlineUtil.getTitle());
            // Builds a line such as difficulty 3 and number 1024 from the diff and id fields,
            // joined by two spaces.
            viewHolder.diffTv.setText("难度:" + onlineUtil.diff + "  编号:" + onlineUtil.getId());

            if (onlineUtil.getId().equalsIgnoreCase(mId)) {
                viewHolder.titleTv.setTextColor(ContextCompat.getColor(context,R.color.list_item_text_color_2));
                viewHolder.bg.setBackground(ContextCompat.getDrawable(context, R.color.F4F4F4));
            } else {
                // Rows other than the matched mId entry are coloured by score: a score parsing to
                // 0 (for example "0" or "0.0") gets the A2 colour and any other gets blue.
                if (Double.valueOf(onlineUtil.getScore()) == 0) {
                    viewHolder.titleTv.setTextColor(ContextCompat.getColor(context,R.color.A2));
                } else {
                    viewHolder.titleTv.setTextColor(ContextCompat.getColor(context,R.color.blue_44A2FC));
                }
                viewHolder.bg.setBackground(ContextCompat.getDrawable(context, R.color.background));
            }


            // The medal drawable is cleared unless both level and temp_url are non-empty.
            if (TextUtils.isEmpty(onlineUtil.level) || TextUtils.isEmpty(onlineUtil.getTemp_url())) {
                viewHolder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                // Levels map in reverse to drawables: "0" shows grade_4, "1" grade_3, "2" grade_2,
                // "3" grade_1; any other level sets no drawable in this branch.
                if ("0".equals(onlineUtil.level)) {
                    viewHolder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context,R.drawable.grade_4), null, null);
                } else if ("1".equals(onlineUtil.level)) {
                    viewHolder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context,R.drawable.grade_3), null, null);
                } else if ("2".equals(onlineUtil.level)) {
                    viewHolder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context,R.drawable.grade_2), null, null);
                } else if ("3".equals(onlineUtil.level)) {
                    viewHolder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context,R.drawable.grade_1), null, null);
                }
            }
            String score = onlineUtil.getScore();
            // A raw score of "0" is shown as "0.0"; other values are shown exactly as received.
            if ("0".equals(score)) {
                score = "0.0";
            }

            // Without a temp_url the score gets a second line with the points unit, so a score
            // "85" shows as "85" above that unit.
            if (TextUtils.isEmpty(onlineUtil.getTemp_url())) {
                score += "\n分";
            }

            viewHolder.medalTv.setText(score);

            // Each child's rank button launches the score screen with that child's id, an empty
            // string and 99, unlike the group control which passes the group id, "-1" and 1.
            viewHolder.rankBt.setOnClickListener(v -> StartIntentConfig.startToSingleScoreActivity(context,onlineUtil.getId(), "", 99,nId));
        }

        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the backing list and redraws all rows; the list is held by reference, not copied.
     */
    public void setOnlineUtils(List<OnlineUtils> onlineUtils) {
        this.onlineUtils = onlineUtils;
        notifyDataSetChanged();
    }

    /**
     * Caches the four views of a group row; stored in the row's tag at inflation and read back on
     * reuse.
     */
    class ParentHolderView {
        TextView titleTv;
        ImageView typeIv;
        ImageView rankIv;
        RelativeLayout bg;
    }

    /**
     * Caches the views of a child row, stored in and read from the row's tag the same way as the
     * group holder.
     */
    class ChildViewHolder {
        TextView titleTv;
        ImageView isDown;
        Button rankBt;
        TextView medalTv;
        TextView diffTv;
        ConstraintLayout bg;
        TextView impIv;
        ImageView classQualifiedIv;
    }
}
