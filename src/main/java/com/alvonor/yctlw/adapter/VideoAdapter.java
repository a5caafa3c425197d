/*
 * Binds course video cards and filters them in place: convert fills each card, then shows or hides
 * its body by parent id, a dubbing-only switch and a search string. Filtering never removes items;
 * a card that fails has its wonderful_video_bg collapsed, so positions stay aligned with the data
 * list. The collection and medal views report taps as child clicks, and setCollectionType sends
 * the favourite request and reports the result with the tapped position. Only setMusicId redraws;
 * the other setters take effect at the next refresh.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.VideoCoverEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.util.List;

import okhttp3.Call;

public class VideoAdapter extends BaseQuickAdapter<VideoCoverEntity.VideoCover,BaseViewHolder> {


    /**
     * Cid of the card marked as current; each item's cid is compared with it.
     */
    private String musicId;

    private Context context;
    private String videoSearchString;
    private boolean canDub;
    private String parentId;

    public VideoAdapter(Context context,int layoutResId, List<VideoCoverEntity.VideoCover> data, String musicId) {
        super(layoutResId, data);
        this.context = context;
        this.musicId = musicId;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoCoverEntity.VideoCover item) {
        TextView videoAdapterName = helper.getView(R.id.video_adapter_name);
        String video_name = item.getCourse_name();
        // Dubbable items get a five-character bracketed suffix, which the span below colours red.
        if (item.getIs_dubbing() == 1) {
            video_name += "(可配音)";
        }
        SpannableString ssb = new SpannableString(video_name);
        if (item.getIs_dubbing() == 1) {
            // The span starts at the suffix's opening bracket and ends before its last character:
            // for a three-character name the text is eight characters long, start is 3 and the
            // exclusive end is 7.
            ssb.setSpan(new ForegroundColorSpan(Color.RED), video_name.length() - 5, video_name.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // The current card gets its own colour first; otherwise a score that parses to 0 gets A2
        // and any other score the plain gray.
        if (musicId.equals(item.getCid())) {
            videoAdapterName.setTextColor(ContextCompat.getColor(context, R.color.list_item_text_color_2));
        } else {
            if (Double.parseDouble(item.getScore()) == 0) {
                videoAdapterName.setTextColor(ContextCompat.getColor(context, R.color.A2));
            } else {
                videoAdapterName.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
            }
        }
        videoAdapterName.setText(ssb);
        TextView videoAdapterMedal = helper.getView(R.id.video_adapter_medal);
        // Levels "0" to "3" map to medals in reverse order, grade_4 down to grade_1; an empty
        // level clears the medal.
        if (TextUtils.isEmpty(item.getLevel())) {
            videoAdapterMedal.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        } else {
            if ("0".equals(item.getLevel())) {
                videoAdapterMedal.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(context,R.drawable.grade_4), null, null);
            } else if("1".equals(item.getLevel())){
                videoAdapterMedal.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(context,R.drawable.grade_3), null, null);
            } else if("2".equals(item.getLevel())){
                videoAdapterMedal.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(context,R.drawable.grade_2), null, null);
            } else if("3".equals(item.getLevel())){
                videoAdapterMedal.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(context,R.drawable.grade_1), null, null);
            }
        }
        videoAdapterMedal.setText(item.getScore());
        helper.setText(R.id.video_adapter_id,item.getCid());
        helper.setText(R.id.video_adapter_time,item.getVideo_time());
        // When the count is null, a fixed praise label is shown instead of the count.
        helper.setText(R.id.video_adapter_level,item.getAll_num() == null ? "好评" : "评价:"+item.getAll_num());
        Glide.with(context).load(item.getVideo_thumb()).into((ImageView) helper.getView(R.id.wonderful_video_image));
        if ("1".equals(item.getIsfav())) {
            helper.setBackgroundRes(R.id.video_adapter_collection,R.drawable.grade_collection_2);
        } else {
            helper.setBackgroundRes(R.id.video_adapter_collection,R.drawable.grade_collection_1);
        }
        // Registered so the host's child-click listener receives taps on the collection and medal
        // views.
        helper.addOnClickListener(R.id.video_adapter_collection);
        helper.addOnClickListener(R.id.video_adapter_medal);
        // With no parentId every item passes this stage; otherwise only items whose parent id
        // equals it go on to the dubbing and search checks.
        if (TextUtils.isEmpty(parentId)) {
            dubVisible(helper, item);
        } else {
            if (item.getParentId().equals(parentId)) {
                dubVisible(helper, item);
            } else {
                helper.setGone(R.id.wonderful_video_bg, false);
            }
        }
        helper.setText(R.id.video_adapter_watch_num, Utils.getKAndWNum(item.getPlays()) + "人学习");
        helper.setText(R.id.video_adapter_update_time, item.getUpdatetime());
        helper.setText(R.id.video_adapter_diff,"难度:"+item.getDiff());
    }

    /**
     * When canDub is set, items that are not dubbable are hidden; otherwise every item goes on to
     * the search check.
     */
    private void dubVisible(BaseViewHolder helper, VideoCoverEntity.VideoCover item) {
        if (canDub) {
            if (item.getIs_dubbing() == 1) {
                videoVisible(helper, item);
            } else {
                helper.setGone(R.id.wonderful_video_bg, false);
            }
        } else {
            videoVisible(helper, item);
        }
    }

    /**
     * Case-sensitive substring match on the course name; an empty or null search string shows
     * every card that reached this step. With search "Cat", "Cats" stays visible and "cats" is
     * hidden.
     */
    private void videoVisible(BaseViewHolder helper, VideoCoverEntity.VideoCover item) {
        if (TextUtils.isEmpty(videoSearchString)) {
            helper.setGone(R.id.wonderful_video_bg, true);
        } else {
            if (item.getCourse_name().contains(videoSearchString)) {
                helper.setGone(R.id.wonderful_video_bg, true);
            } else {
                helper.setGone(R.id.wonderful_video_bg, false);
            }
        }
    }

    /**
     * Redraws immediately, so the current-card colour moves to the new cid.
     */
    public void setMusicId(String musicId) {
        this.musicId = musicId;
        notifyDataSetChanged();
    }

    public interface VideoFavListener {
        void onSuccess(int position);

        void onError(String ret, String msg);
    }

    /**
     * Sends id and type as request parameters. Position is stored as a tag on the request builder
     * and read back in onResponse, so the success callback reports the position this request was
     * made for.
     */
    public void setCollectionType(String id, String type, VideoFavListener favListener, int position) {
        final YcGetBuild getBuilder = YcGetBuild.get().url("https://api.lesson-host.example/api_product/favCourse");
        getBuilder.addParams("id", id).addParams("type", type)
                .setTag("position", position).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Network failures are reported with ret "1" and the exception message.
                favListener.onError("1", e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                java.lang.reflect.Type jsonType = new TypeToken<RequestResult>() {
                }.getType();
                RequestResult requestResult = gson.fromJson(response, jsonType);
                // A ret of "0" counts as success; any other ret is passed on with the server's
                // message.
                if ("0".equals(requestResult.ret)) {
                    favListener.onSuccess((Integer) getBuilder.getTag("position"));
                } else {
                    favListener.onError(requestResult.ret, requestResult.msg);
                }
            }
        }).Build();
    }

    /**
     * Like setCanDub and setParentId, this does not redraw; call notifyDataSetChanged afterwards
     * for the filter to apply.
     */
    public void setVideoSearchString(String videoSearchString) {
        this.videoSearchString = videoSearchString;
    }

    public void setCanDub(boolean canDub) {
        this.canDub = canDub;
    }

    public boolean isCanDub() {
        return canDub;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
