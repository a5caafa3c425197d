/*
 * Fills a ListView with live-session cards and reuses row views through a holder stored as the
 * view tag. For each row it loads a cover image and a round avatar with Glide and sets the title
 * and host name. It then shows up to three tags and picks a status badge and label from a numeric
 * state. initData replaces the list and redraws.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.LiveUtil;

import java.util.List;

public class LiveListAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null, in which case getCount returns zero and no rows are built.
     */
    private List<LiveUtil> liveUtils;

    public LiveListAdapter(Context context, List<LiveUtil> liveUtils) {
        this.context = context;
        this.liveUtils = liveUtils;
    }

    @Override
    public int getCount() {
        if (liveUtils == null) {
            return 0;
        }
        return liveUtils.size();
    }

    @Override
    public Object getItem(int position) {
        return liveUtils.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveUtil liveUtil = liveUtils.get(position);
        ViewHolder viewHolder = null;
        // A fresh row is inflated and its child views are looked up once. Recycled rows take the
        // cached holder back from the tag instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemBg = (ImageView) convertView.findViewById(R.id.live_list_item_bg);
            viewHolder.liveState = (ImageView) convertView.findViewById(R.id.live_list_item_state);
            viewHolder.liveStateTv = (TextView) convertView.findViewById(R.id.live_list_item_state_tv);
            viewHolder.liveTitle = (TextView) convertView.findViewById(R.id.live_list_item_title);
            viewHolder.userImage = (ImageView) convertView.findViewById(R.id.live_list_item_user_image);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.live_list_item_user_name);
            viewHolder.tag1 = (TextView) convertView.findViewById(R.id.live_list_item_tag1);
            viewHolder.tag2 = (TextView) convertView.findViewById(R.id.live_list_item_tag2);
            viewHolder.tag3 = (TextView) convertView.findViewById(R.id.live_list_item_tag3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context)
                .load(liveUtil.getThumb())
                .into(viewHolder.itemBg);
        viewHolder.liveTitle.setText(liveUtil.getTitle());
        viewHolder.userName.setText(liveUtil.getRealname());
        // The anonymous target below needs an effectively final variable, and viewHolder is
        // reassigned above, so it gets this copy.
        final ViewHolder finalViewHolder = viewHolder;
        // The avatar is fetched as a Bitmap, centre-cropped, and replaced by default_user_image on
        // error. The target wraps the loaded bitmap in a circular drawable instead of setting it
        // as is, so the avatar shows as a circle.
        Glide.with(context)
                .asBitmap()
                .apply(new RequestOptions()
                        .error(R.drawable.default_user_image)
                        .centerCrop())
                .load(liveUtil.getFace())
                .into(new BitmapImageViewTarget(viewHolder.userImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        finalViewHolder.userImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
        // Every branch sets the visibility of all three tag views because rows are recycled.
        // Otherwise a row reused from an item with three tags would keep showing stale tags.
        List<String> tags = liveUtil.getTags();
        // A null list and an empty list both hide all three tag views.
        if (tags == null) {
            viewHolder.tag1.setVisibility(View.GONE);
            viewHolder.tag2.setVisibility(View.GONE);
            viewHolder.tag3.setVisibility(View.GONE);
        } else {
            switch (tags.size()) {
                case 1:
                    viewHolder.tag1.setVisibility(View.VISIBLE);
                    viewHolder.tag2.setVisibility(View.GONE);
                    viewHolder.tag3.setVisibility(View.GONE);
                    viewHolder.tag1.setText(tags.get(0));
                    break;
                case 2:
                    viewHolder.tag1.setVisibility(View.VISIBLE);
                    viewHolder.tag2.setVisibility(View.VISIBLE);
                    viewHolder.tag3.setVisibility(View.GONE);
                    viewHolder.tag1.setText(tags.get(0));
                    viewHolder.tag2.setText(tags.get(1));
                    break;
                case 0:
                    viewHolder.tag1.setVisibility(View.GONE);
                    viewHolder.tag2.setVisibility(View.GONE);
                    viewHolder.tag3.setVisibility(View.GONE);
                    break;
                // Three or more tags: only the first three are shown. For example, five tags show
                // tags 0, 1 and 2 and drop the rest.
                default:
                    viewHolder.tag1.setVisibility(View.VISIBLE);
                    viewHolder.tag2.setVisibility(View.VISIBLE);
                    viewHolder.tag3.setVisibility(View.VISIBLE);
                    viewHolder.tag1.setText(tags.get(0));
                    viewHolder.tag2.setText(tags.get(1));
                    viewHolder.tag3.setText(tags.get(2));
            }
        }
        // The state must be a decimal string, because parseInt throws NumberFormatException on
        // null or any other text. 0 picks live_state1 with a fixed label, and 1 picks live_state2
        // with the view count appended. Any other number, such as 2 or -1, falls to live_state3.
        switch (Integer.parseInt(liveUtil.getState())) {
            case 0:
                viewHolder.liveState.setBackground(ContextCompat.getDrawable(context, R.drawable.live_state1));
                viewHolder.liveStateTv.setText("即将开始");
                break;
            case 1:
                viewHolder.liveState.setBackground(ContextCompat.getDrawable(context, R.drawable.live_state2));
                // For example, state "1" with views "120" gives "直播中 120参与".
                viewHolder.liveStateTv.setText("直播中 " + liveUtil.getViews() + "参与");
                break;
            default:
                viewHolder.liveState.setBackground(ContextCompat.getDrawable(context, R.drawable.live_state3));
                viewHolder.liveStateTv.setText("已结束 " + liveUtil.getViews() + "参与");
        }
        return convertView;
    }

    /**
     * Accepts null, which getCount turns into an empty list.
     */
    public void initData(List<LiveUtil> liveUtils) {
        this.liveUtils = liveUtils;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView itemBg;
        ImageView liveState;
        TextView liveStateTv;
        TextView liveTitle;
        ImageView userImage;
        TextView userName;
        TextView tag1;
        TextView tag2;
        TextView tag3;
    }
}
