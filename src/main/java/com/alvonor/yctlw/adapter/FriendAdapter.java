/*
 * Lists friends with avatar, display name, uid and a line of counts, in one of two modes chosen by
 * type. Selection is not stored here: the caller supplies the set of selected uids, can pass a new
 * one through initIds, and each row's tick image is drawn from it. Taps on the edit and tick icons
 * go to the OnTypeClickListener as a kind code plus a row position. The caller then updates its
 * data and calls initData or initIds, both of which redraw.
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

/* 本类说明: 好友列表的适配器
 */
public class FriendAdapter extends BaseAdapter {
    private List<UserEntity> userEntities;
    private InterfaceUtil.OnTypeClickListener onTypeClickListener;
    private Context context;
    /**
     * 0 shows the edit icon (setting friends), 1 hides it (choosing friends).
     */
    private int type;
    /**
     * Uids drawn as ticked; it must be non-null whenever rows are drawn, since getView calls
     * contains on it.
     */
    private HashSet<String> ids;
    /**
     * Picks which period's friend count the stats line shows: 0 all, 1 yesterday, 2 last week, 3
     * last month.
     */
    private int friendNumPosition;

    public FriendAdapter(List<UserEntity> userEntities, Context context, HashSet<String> ids, int type, int friendNumPosition) {
        this.userEntities = userEntities;
        this.context = context;
        this.ids = ids;
        this.type = type;
        this.friendNumPosition = friendNumPosition;

    }

    @Override
    public int getCount() {
        if (userEntities == null) {
            return 0;
        }
        return userEntities.size();
    }

    @Override
    public Object getItem(int i) {
        if (userEntities == null) {
            return null;
        }
        // Returns the row's uid, not the UserEntity itself.
        return userEntities.get(i).getUid();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grade_list_view_item, viewGroup, false);
            holder.gradTitle = convertView.findViewById(R.id.grade_list_view_item_title);
            holder.mallImage = convertView.findViewById(R.id.grade_list_view_item_image);
            holder.price = convertView.findViewById(R.id.grade_list_view_item_price);
            holder.press = convertView.findViewById(R.id.grade_list_view_item_press);
            holder.check = convertView.findViewById(R.id.grade_list_view_item_check);
            holder.editName = convertView.findViewById(R.id.grade_list_view_item_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //判断是选择好友，还是设置好友
        if (type == 0) {  //设置好友
            holder.editName.setVisibility(View.VISIBLE);
        } else if (type == 1) {  //选择好友
            holder.editName.setVisibility(View.GONE);
        }
        String real_name = userEntities.get(position).getReal_name();
        String remark = userEntities.get(position).getRemark();
        // A remark wins over the nickname, and a real name, when present, is added in brackets:
        // nickname "Tom", no remark and real name "Li" gives "Tom(Li)", while remark "Boss" with
        // no real name gives "Boss".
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
        Glide.with(context).load(userEntities.get(position).getFace())
                .apply(new RequestOptions()
                        .error(R.drawable.default_error_image)
                        .skipMemoryCache(false)).into(holder.mallImage);
        // The tick state comes only from the ids set, keyed by uid, so a reloaded list keeps its
        // ticks as long as the uids match.
        if (ids.contains(userEntities.get(position).getUid())) {
            holder.check.setBackgroundResource(R.drawable.grade_check_2);
        } else {
            holder.check.setBackgroundResource(R.drawable.grade_check_1);
        }
        holder.press.setText(String.valueOf("ID:" + userEntities.get(position).getUid()));
        String s = "";
        // With a value outside 0 to 3, s stays empty and the line starts with the promotion and
        // score figures.
        if (friendNumPosition == 0) {
            s = "有效好友: " + "全部" + userEntities.get(position).getAll() + "";
        } else if (friendNumPosition == 1) {
            s = "有效好友: " + "昨日" + userEntities.get(position).getYesterday() + "";
        } else if (friendNumPosition == 2) {
            s = "有效好友: " + "上周" + userEntities.get(position).getLast_week() + "";
        } else if (friendNumPosition == 3) {
            s = "有效好友: " + "上月" + userEntities.get(position).getLast_month() + "";
        }
        // Promotion count and total score are appended in every mode, read straight from the hits
        // and scores_all fields.
        s = s + "    推广数:" + userEntities.get(position).hits + "   总分:" + userEntities.get(position).scores_all;
        holder.price.setText(s);
        /**
         * 编辑按钮的点击事件
         */
        holder.editName.setOnClickListener(v -> {
            if (null != onTypeClickListener) {
                onTypeClickListener.onTypeClickListener(0, position);
            }
        });
        /**
         * 复选框的点击事件
         */
        holder.check.setOnClickListener(v -> {
            if (null != onTypeClickListener) {
                onTypeClickListener.onTypeClickListener(1, position);
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        ImageView mallImage;
        TextView gradTitle;
        TextView price;
        TextView press;
        ImageView check;
        ImageView editName;
    }

    /**
     * 设置接口
     *
     * @param onTypeClickListener
     */
    public void setOnTypeClickListener(InterfaceUtil.OnTypeClickListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }


    /**
     * 给listview添加数据的方法
     */
    public void initData(List<UserEntity> userEntities) {
        this.userEntities = userEntities;
        notifyDataSetChanged();
    }


    /**
     * 设置默认值和数据
     */
    public void initIds(HashSet<String> ids) {
        this.ids = ids;
        notifyDataSetChanged();
    }


    public void setFriendNumPosition(int friendNumPosition) {
        // Does not redraw; the stats line switches period only on the next notifyDataSetChanged,
        // for example through initData.
        this.friendNumPosition = friendNumPosition;
    }
}
