/*
 * Shows group members in a ListView with a display name, avatar, ID and a line of counts, and
 * ticks the members whose uid is in a caller-owned set. The mode value isGroup decides whether the
 * selection circle and edit icon appear. friendNumPosition picks which period's friend count is
 * shown. Taps on the edit icons report type 0 and taps on the circle report type 1, each with the
 * row position, to one listener. The caller can then update the set and pass it back through
 * initIds, which redraws the rows.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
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
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.utils.InterfaceUtil;

import java.util.HashSet;
import java.util.List;

public class GroupUserAdapter extends BaseAdapter {
    private List<UserEntity> userEntities;
    private int isGroup;
    private String uId;
    private Context context;
    /**
     * Uids drawn as selected; getView calls contains on it for every row, so it must be non-null
     * whenever rows are shown.
     */
    private HashSet<String> ids;
    /**
     * 0 to 3 select all, yesterday, last week and last month; any other value leaves the friend
     * part of the count line empty.
     */
    private int friendNumPosition;

    public GroupUserAdapter(List<UserEntity> userEntities, Context context, HashSet<String> ids, int isGroup, String uId, int friendNumPosition) {
        this.userEntities = userEntities;
        this.context = context;
        this.ids = ids;
        this.uId = uId;
        this.isGroup = isGroup;
        this.friendNumPosition = friendNumPosition;
    }

    @Override
    public int getCount() {
        return userEntities == null ? 0 : userEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the member's uid rather than the entity, so callers of getItem receive a String.
        return userEntities == null ? null : userEntities.get(position).getUid();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grade_list_view_item, parent, false);
            holder.gradTitle = convertView.findViewById(R.id.grade_list_view_item_title);
            holder.mallImage = convertView.findViewById(R.id.grade_list_view_item_image);
            holder.price = convertView.findViewById(R.id.grade_list_view_item_price);
            holder.press = convertView.findViewById(R.id.grade_list_view_item_press);
            holder.check = convertView.findViewById(R.id.grade_list_view_item_check);
            holder.editName = convertView.findViewById(R.id.grade_list_view_item_edit);
            holder.editName2 = convertView.findViewById(R.id.grade_list_view_item_edit2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A remark takes precedence over the nickname, and the real name is appended in
        // parentheses when present. For example, remark "A" with real name "B" gives "A(B)", and
        // with neither the nickname alone is shown.
        String real_name = userEntities.get(position).getReal_name();
        String remark = userEntities.get(position).getRemark();
        if (TextUtils.isEmpty(real_name)) {
            if (TextUtils.isEmpty(remark)) {
                holder.gradTitle.setText(userEntities.get(position).getNickname());
            } else {
                holder.gradTitle.setText(remark);
            }
        } else {
            if (TextUtils.isEmpty(remark)) {
                holder.gradTitle.setText(userEntities.get(position).getNickname() + "(" + real_name + ")");
            } else {
                holder.gradTitle.setText(remark + "(" + real_name + ")");
            }
        }

        //加载图片
        Glide.with(context).load(userEntities.get(position).getFace())
                .apply(new RequestOptions().error(R.drawable.default_error_image).skipMemoryCache(false)).into(holder.mallImage);

        // The tick is recomputed from ids on every bind, so a recycled row never keeps the
        // previous member's state.
        if (ids.contains(userEntities.get(position).getUid())) {
            holder.check.setBackgroundResource(R.drawable.grade_check_2);
        } else {
            holder.check.setBackgroundResource(R.drawable.grade_check_1);
        }
        //设置ID号
        holder.press.setText("ID:" + userEntities.get(position).getUid());
        String s = "";
        // For example, position 1 with a yesterday value of 5 gives "有效好友: 昨日5", to which the hits
        // and scores_all fields are appended below.
        if (friendNumPosition == 0) {
            s = "有效好友: 全部" + userEntities.get(position).getAll();
        } else if (friendNumPosition == 1) {
            s = "有效好友: 昨日" + userEntities.get(position).getYesterday();
        } else if (friendNumPosition == 2) {
            s = "有效好友: 上周" + userEntities.get(position).getLast_week();
        } else if (friendNumPosition == 3) {
            s = "有效好友: 上月" + userEntities.get(position).getLast_month();
        }
        String s1 = s + "    推广数:" + userEntities.get(position).hits
                + "   总分:" + userEntities.get(position).scores_all
                ;
        holder.price.setText(s1);
        // Modes 2 and 3 show the circle and the first edit icon, and every other mode hides both;
        // editName2 is hidden in every mode here.
        if (isGroup == 3 || isGroup == 2) {
            holder.check.setVisibility(View.VISIBLE);
            holder.editName.setVisibility(View.VISIBLE);
            holder.editName2.setVisibility(View.GONE);
        } else {
            holder.check.setVisibility(View.GONE);
            holder.editName.setVisibility(View.GONE);
            holder.editName2.setVisibility(View.GONE);
        }
        // Attached again on each bind so that the captured position matches the member the row
        // currently shows.
        holder.editName.setOnClickListener(v -> {
            if (onTypeClickListener != null) {
                onTypeClickListener.onTypeClickListener(0, position);
            }
        });
        holder.editName2.setOnClickListener(v -> {
            if (onTypeClickListener != null) {
                onTypeClickListener.onTypeClickListener(0, position);
            }
        });
        holder.check.setOnClickListener(v -> {
            if (onTypeClickListener != null) {
                onTypeClickListener.onTypeClickListener(1, position);
            }
        });
        return convertView;
    }

    /**
     * Stays null until setOnTypeClickListener is called; taps made before that are ignored.
     */
    private InterfaceUtil.OnTypeClickListener onTypeClickListener;

    public void setOnTypeClickListener(InterfaceUtil.OnTypeClickListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }

    /**
     * Replaces the list and the mode together before one redraw, so the rows never mix the old
     * mode with the new data.
     */
    public void initData(List<UserEntity> userEntities, int isGroup) {
        this.userEntities = userEntities;
        this.isGroup = isGroup;
        this.notifyDataSetChanged();

    }

    /**
     * The set is held by reference, so the caller's later edits to it appear on any redraw.
     */
    public void initIds(HashSet<String> ids) {
        this.ids = ids;
        this.notifyDataSetChanged();

    }

    /**
     * Does not notify, so the new period appears only after the next redraw, for example one from
     * initData or initIds.
     */
    public void setFriendNumPosition(int friendNumPosition) {
        this.friendNumPosition = friendNumPosition;
    }

    public static class ViewHolder {
        TextView gradTitle;
        ImageView mallImage;
        TextView press;
        TextView price;
        //选择圆形
        ImageView check;
        ImageView editName;
        ImageView editName2;
    }
}
