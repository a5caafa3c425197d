/*
 * Lists groups with the owner's face, group name, owner name, gid and member count, plus two
 * action icons on each row. The code icon opens FaceToFaceActivity with an identifier built from
 * the gid. The share icon fills a ShareVo with the group name, the inviting userName, the shareUrl
 * image and a link carrying the gid, then opens ShareActivity with it. initData and initIds swap
 * the list or the selected-gid set and redraw.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.share.FaceToFaceActivity;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.GroupUtil;

import java.util.HashSet;
import java.util.List;

/* 本类说明: 群列表的适配器
 */
public class FriendGroupAdapter extends BaseAdapter {
    private List<GroupUtil> groupUtils;
    private Context context;
    /**
     * Gids treated as selected; it must be non-null while rows draw, because getView calls
     * contains on it.
     */
    private HashSet<String> ids;
    private String userName;
    /**
     * Used as the share image address, not as the shared link.
     */
    private String shareUrl;

    public FriendGroupAdapter(List<GroupUtil> groupUtils, Context context, HashSet<String> ids, String userName, String shareUrl) {
        this.groupUtils = groupUtils;
        this.context = context;
        this.ids = ids;
        this.userName = userName;
        this.shareUrl = shareUrl;
    }

    @Override
    public int getCount() {
        if (groupUtils == null) return 0;
        return groupUtils.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list gives null instead of letting get throw.
        if (groupUtils == null || groupUtils.size() == 0) return null;
        return groupUtils.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_group_adapter, parent, false);
            holder.gradTitle = convertView.findViewById(R.id.grade_list_view_item_title);
            holder.mallImage = convertView.findViewById(R.id.grade_list_view_item_image);
            holder.price = convertView.findViewById(R.id.grade_list_view_item_price);
            holder.press = convertView.findViewById(R.id.grade_list_view_item_press);
            holder.check = convertView.findViewById(R.id.grade_list_view_item_check);
            holder.code = convertView.findViewById(R.id.grade_list_view_item_code);
            holder.share = convertView.findViewById(R.id.group_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = groupUtils.get(position).getName();
        // A null or empty name shows as blank text.
        holder.gradTitle.setText(TextUtils.isEmpty(name) ? "" : name);
        Glide.with(context).load(groupUtils.get(position).getMain_face())
                .apply(new RequestOptions()
                        .error(R.drawable.default_error_image)
                        .skipMemoryCache(false)).into(holder.mallImage);
        if (ids.contains(groupUtils.get(position).getGid())) {
            holder.check.setBackgroundResource(R.drawable.grade_check_2);
        } else {
            holder.check.setBackgroundResource(R.drawable.grade_check_1);
        }
        // Hidden on every row, whatever the ids match above chose.
        holder.check.setVisibility(View.GONE);
        String pName = groupUtils.get(position).getMain_name();
        holder.press.setText(String.valueOf("群主：" + pName));
        holder.price.setText(String.valueOf("群ID：" + groupUtils.get(position).getGid() + " " + "人数：" + groupUtils.get(position).getUsers()));
        holder.code.setOnClickListener(v -> {
            Intent intent = new Intent(context, FaceToFaceActivity.class);
            // The extra is the fixed prefix "code_gid" joined to the gid, so gid 123 gives
            // "code_gid123"; type 2 goes with it.
            intent.putExtra("url", "code_gid" + groupUtils.get(position).getGid());
            intent.putExtra("type", 2);
            context.startActivity(intent);
        });
        holder.share.setOnClickListener(v -> {
            Intent intent = new Intent(context, ShareActivity.class);
            ShareVo shareVo = new ShareVo();
            shareVo.setShareText("我在示例学堂" + groupUtils.get(position).getName() + "群学英语，赶快加入我们，得高分，拿现金奖励");
            shareVo.setShareImgUrl(shareUrl);
            shareVo.setShareTitle("来自" + userName + "的邀请");
            // The link carries the row's gid; shareType 1 in the bean and the shareType extra of 4
            // are separate values.
            shareVo.setShareUrl("https://api.app.example/share/group?gid=" + groupUtils.get(position).getGid());
            shareVo.setShareType(1);
            intent.putExtra("bean", shareVo);
            intent.putExtra("shareType", 4);
            // Starting an activity from a context that is not an Activity needs a new task, and
            // this flag provides it; the code-icon click above does not add it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        return convertView;
    }

    public static class ViewHolder {
        ImageView mallImage;
        TextView gradTitle;
        TextView price;
        TextView press;
        ImageView check;
        ImageView code;
        ImageView share;
    }

    /**
     * 给listview添加数据的方法
     */
    public void initData(List<GroupUtil> groupUtils) {
        // Replaces the list reference and redraws; a null list gives zero rows.
        this.groupUtils = groupUtils;
        notifyDataSetChanged();
    }

    /**
     * 设置默认值和数据
     */
    public void initIds(HashSet<String> ids) {
        this.ids = ids;
        notifyDataSetChanged();
    }
}
