/*
 * Binds each dubbing work entry to a list row: course name, a language label whose parenthesised
 * part is drawn larger and red, a grade badge chosen from the average score, duration, counts, a
 * Glide thumbnail, roles with no dub, and a horizontal strip of dubbing users. Three setters drive
 * per-row state: showDelete and deleteIds control a selection marker, and shareId picks the row
 * whose title gets the highlight colour. Only setShareId refreshes the list itself, so after
 * setShowDelete or setDeleteIds the caller must notify the adapter before rows redraw.
 */
package com.alvonor.yctlw.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.FriendDetailsActivity;
import com.alvonor.yctlw.entity.DubWorksGson;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class DubWorksAdapter extends BaseQuickAdapter<DubWorksGson.ListBean, BaseViewHolder> {
    /**
     * When true every row shows the selection marker; when false the marker is hidden.
     */
    private boolean showDelete;
    /**
     * Share ids currently marked; the caller's list is held as given, so later changes to it
     * appear on the next bind, and null counts as nothing marked.
     */
    private List<String> deleteIds;
    /**
     * Share id of the row whose title is highlighted; null matches no row.
     */
    private String shareId;
    public DubWorksAdapter(int layoutResId, List<DubWorksGson.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DubWorksGson.ListBean item) {
        final TextView contentName=(TextView)helper.getView(R.id.video_adapter_name);
        helper.setText(R.id.video_adapter_name, item.getCourse_name());
        TextView grade=(TextView)helper.getView(R.id.video_adapter_medal);

        // An empty language falls back to 英语 inside the parentheses.
        String tempLang="";
        if(TextUtils.isEmpty(item.getLanguage())){
            tempLang="配音语言："+"(英语)";
        }else{
            tempLang="配音语言："+"("+item.getLanguage()+")";
        }
        // The prefix 配音语言： is five characters, so spans from index 5 cover only the parenthesised
        // language; e.g. 配音语言：(英语) has length 9 and indices 5 to 8 are styled.
        SpannableString span=new SpannableString(tempLang);
        // The size is in pixels, because the single-argument constructor is not dip-based.
        AbsoluteSizeSpan sizeSpan=new AbsoluteSizeSpan(38);
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.RED);
        span.setSpan(sizeSpan,5,tempLang.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(colorSpan,5,tempLang.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.video_adapter_language_tv,span);

        // Badge bands: empty or up to 60 gives grade_4, up to 70 grade_3, below 80 grade_2, 80 to
        // 100 grade_1; e.g. 75 gives grade_2 and 80 gives grade_1. A non-empty average must parse
        // as a double or Double.valueOf throws.
        if(TextUtils.isEmpty(item.getAverage())){
            grade.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,
                    R.drawable.grade_4), null, null);
        }else{
            if(Double.valueOf(item.getAverage())<=60){
                grade.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,
                        R.drawable.grade_4), null, null);
            }else if (Double.valueOf(item.getAverage())<=70){
                grade.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,
                        R.drawable.grade_3), null, null);
            }else if(Double.valueOf(item.getAverage())<80){
                grade.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,
                        R.drawable.grade_2), null, null);
            }else if(Double.valueOf(item.getAverage())<=100){
                grade.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext,
                        R.drawable.grade_1), null, null);
            }
        }
        // The raw average string is shown as the badge text under the drawable placed above it.
        grade.setText(item.getAverage());
        helper.setText(R.id.video_adapter_id, item.getCid());

        helper.setText(R.id.video_adapter_time, item.getVideo_time());
        String level=item.getAll_num();
        String roleStr="";
        if (level == null) {
            level = "";
        } else {
            level = item.getAll_num();
        }
        helper.setText(R.id.video_adapter_level, level);
        Glide.with(mContext)
                .load(item.getVideo_thumb())
                .into((ImageView) helper.getView(R.id.wonderful_video_image));
        // In delete mode the marker shows grade_check_2 when the row's share id is in deleteIds,
        // otherwise grade_check_1.
        if(showDelete){
            helper.setGone(R.id.video_adapter_collection,true);
            if(null!=deleteIds&&deleteIds.contains(item.getShareid())){
                helper.setBackgroundRes(R.id.video_adapter_collection,R.drawable.grade_check_2);
            }else{
                helper.setBackgroundRes(R.id.video_adapter_collection,R.drawable.grade_check_1);
            }
        }else{
            helper.setGone(R.id.video_adapter_collection,false);
        }

        // Taps on the marker are delivered to the adapter's item-child click listener.
        helper.addOnClickListener(R.id.video_adapter_collection);

        // Plays must be a numeric string; it is parsed to int, passed to Utils.getKAndWNum and
        // suffixed with 人观看.
        helper.setText(R.id.video_adapter_watch_num, Utils.getKAndWNum(Integer.valueOf(item.getPlays()))+"人观看");
        helper.setText(R.id.video_adapter_update_time, item.getAddtime());

        // Each role name is added with a leading space, e.g. [A, B] gives " A B"; the block is
        // hidden when the list is null or empty.
        if(null!=item.getNorole()&&item.getNorole().size()!=0){
            for(String norole:item.getNorole()){
                roleStr+=" "+norole;
            }
            helper.setGone(R.id.video_no_dub_role_bg,true);
            helper.setText(R.id.video_no_dub_role_tv,roleStr);
        }else{
            helper.setGone(R.id.video_no_dub_role_bg,false);
        }


        // A new horizontal layout manager and nested adapter are built on every bind; tapping a
        // user opens FriendDetailsActivity with that user's uid as the uId extra.
        if(null!=item.getUserlist()&&item.getUserlist().size()>0){
            helper.setGone(R.id.video_adapter_dub_user_bg,true);
            RecyclerView videoDubUserRecycleView=helper.getView(R.id.video_adapter_dub_user_recycler_view);
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
            videoDubUserRecycleView.setLayoutManager(linearLayoutManager);
            VideoDubUserAdapter videoDubUserAdapter=new VideoDubUserAdapter(R.layout.video_adapter_dub_user_adapter,item.getUserlist());
            videoDubUserRecycleView.setAdapter(videoDubUserAdapter);
            videoDubUserAdapter.setOnItemClickListener((adapter, view, position) -> {
                Intent intent = new Intent(mContext, FriendDetailsActivity.class);
                //跳转Activity
                intent.putExtra( "uId", item.getUserlist().get(position).getUid());
                mContext.startActivity(intent);
            });
        }else{
            helper.setGone(R.id.video_adapter_dub_user_bg,false);
        }


        // Both branches set a colour, so a recycled row never keeps another row's highlight;
        // getShareid must be non-null here.
        if(item.getShareid().equals(shareId)){
            contentName.setTextColor(ContextCompat.getColor(mContext,R.color.list_item_text_color_2));
        } else {
            contentName.setTextColor(ContextCompat.getColor(mContext,R.color.A2));
        }
    }
    public void setShowDelete(boolean showDelete){
        this.showDelete=showDelete;
    }
    public void setDeleteIds(List<String> deleteIds){
        this.deleteIds=deleteIds;
    }

    /**
     * A full rebind repaints both the previously and the newly highlighted rows.
     */
    public void setShareId(String shareId) {
        this.shareId = shareId;
        notifyDataSetChanged();
    }
}
