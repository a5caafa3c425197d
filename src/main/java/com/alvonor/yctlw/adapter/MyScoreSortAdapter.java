/*
 * Fills a ranking list in which each row shows one FriendScoreSortUtil entry with its rank, round
 * avatar, shown name, three sub-scores, total score and capacity text. getView inflates a row
 * once, keeps its child views in a holder stored in the view's tag, and then rebinds every field
 * on each call. For that reason each branch sets both the shown and the hidden state, so a reused
 * row never keeps styling from another entry. initData swaps the list and redraws. setType turns
 * on the extra type 4 output (qualified marker and study time) but does not redraw, so it has to
 * be called before the next redraw.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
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
import com.alvonor.yctlw.activitys.FriendDetailsActivity;
import com.alvonor.yctlw.setting.SettingActivity;
import com.alvonor.yctlw.utils.FriendScoreSortUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class MyScoreSortAdapter extends BaseAdapter{

    private Context context;
    private List<FriendScoreSortUtil> friendScoreSortUtils;
    /**
     * The viewer's own id. It is compared with each row's uid when the avatar is tapped.
     */
    private String uId;
    /**
     * Stays 0 until setType is called. Only the value 4 changes what getView shows.
     */
    private int type;


    /**
     * Holds the row's child views so findViewById runs only when a row is inflated, not on every
     * rebind.
     */
    class SortHolderView {
        TextView orderTv;
        ImageView face;
        ImageView faceBg;
        TextView nameTv;
        ImageView sortNum;
        TextView wTv;
        TextView sTv;
        TextView qTv;
        TextView scoreTv;
        TextView realName;
        TextView studyTv;
        TextView qualifiedTv;
        TextView capacityTv;
    }

    /**
     * type is not set here, so it stays 0 until setType is called.
     */
    public MyScoreSortAdapter(Context context,List<FriendScoreSortUtil> friendScoreSortUtils,String uId){
        this.context = context;
        this.friendScoreSortUtils = friendScoreSortUtils;
        this.uId = uId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return friendScoreSortUtils==null?0:friendScoreSortUtils.size();
    }

    @Override
    public Object getItem(int position) {
        return friendScoreSortUtils==null?null:friendScoreSortUtils.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SortHolderView sortHolderView;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.my_score_sort_adapter_item,parent,false);
            sortHolderView = new SortHolderView();
            sortHolderView.orderTv = convertView.findViewById(R.id.my_score_sort_oder);
            sortHolderView.face = convertView.findViewById(R.id.my_score_sort_face);
            sortHolderView.nameTv = convertView.findViewById(R.id.my_score_sort_name);
            sortHolderView.sortNum = convertView.findViewById(R.id.my_score_sort_no);
            sortHolderView.wTv = convertView.findViewById(R.id.my_score_sort_1);
            sortHolderView.sTv = convertView.findViewById(R.id.my_score_sort_2);
            sortHolderView.qTv = convertView.findViewById(R.id.my_score_sort_3);
            sortHolderView.scoreTv = convertView.findViewById(R.id.my_score_sort_all);
            sortHolderView.faceBg = convertView.findViewById(R.id.my_score_sort_face_bg);
            sortHolderView.realName = convertView.findViewById(R.id.my_score_sort_real_name);
            sortHolderView.studyTv = convertView.findViewById(R.id.my_score_sort_study_tv);
            sortHolderView.capacityTv = convertView.findViewById(R.id.my_capacity_tv);
            sortHolderView.qualifiedTv = convertView.findViewById(R.id.score_sort_qualified_tv);

            // Both views are made visible once, at inflation. Nothing later hides them, so reused
            // rows keep them visible.
            sortHolderView.realName.setVisibility(View.VISIBLE);
            sortHolderView.capacityTv.setVisibility(View.VISIBLE);

            convertView.setTag(sortHolderView);

        }else{
            sortHolderView = (SortHolderView) convertView.getTag();
        }

        // The marker shows only in type 4 for a qualified entry. The else branch resets it so a
        // reused row does not keep another entry's marker.
        if (type == 4 && friendScoreSortUtils.get(position).getQualified() == 1){
            sortHolderView.qualifiedTv.setVisibility(View.VISIBLE);
        }else{
            sortHolderView.qualifiedTv.setVisibility(View.GONE);
        }

        // Ranks 1 to 3 each get a badge, a colour for the rank and score texts, and a frame behind
        // the avatar; for example getNum() == 2 gives score_2_bg and colour C8A9FF. Any other rank
        // hides the badge, greys both texts and clears the frame.
        if (friendScoreSortUtils.get(position).getNum() == 1){
            sortHolderView.sortNum.setVisibility(View.VISIBLE);
            sortHolderView.sortNum.setBackground(ContextCompat.getDrawable(context, R.drawable.socre_1_bg));
            sortHolderView.orderTv.setTextColor(ContextCompat.getColor(context,R.color.FFDE6C));
            sortHolderView.scoreTv.setTextColor(ContextCompat.getColor(context,R.color.FFDE6C));
            sortHolderView.faceBg.setBackground(ContextCompat.getDrawable(context,R.drawable.my_score_no_1));
        }else if (friendScoreSortUtils.get(position).getNum() == 2){
            sortHolderView.sortNum.setVisibility(View.VISIBLE);
            sortHolderView.sortNum.setBackground(ContextCompat.getDrawable(context, R.drawable.score_2_bg));
            sortHolderView.orderTv.setTextColor(ContextCompat.getColor(context,R.color.C8A9FF));
            sortHolderView.scoreTv.setTextColor(ContextCompat.getColor(context,R.color.C8A9FF));
            sortHolderView.faceBg.setBackground(ContextCompat.getDrawable(context,R.drawable.my_score_no_2));
        }else if (friendScoreSortUtils.get(position).getNum() == 3){
            sortHolderView.sortNum.setVisibility(View.VISIBLE);
            sortHolderView.sortNum.setBackground(ContextCompat.getDrawable(context, R.drawable.score_3_bg));
            sortHolderView.orderTv.setTextColor(ContextCompat.getColor(context,R.color.E2815A));
            sortHolderView.scoreTv.setTextColor(ContextCompat.getColor(context,R.color.E2815A));
            sortHolderView.faceBg.setBackground(ContextCompat.getDrawable(context,R.drawable.my_score_no_3));
        }else{
            sortHolderView.sortNum.setVisibility(View.GONE);
            sortHolderView.orderTv.setTextColor(ContextCompat.getColor(context,R.color.C2C2C2));
            sortHolderView.scoreTv.setTextColor(ContextCompat.getColor(context,R.color.C2C2C2));
            sortHolderView.faceBg.setBackground(null);
        }

        // Loads the avatar as a centre-cropped bitmap, with default_user_image on error. The
        // overridden setResource wraps the bitmap in a circular drawable instead of setting it as
        // it is.
        Glide.with(context)
                .asBitmap()
                .load(friendScoreSortUtils.get(position).getFace())
                .apply(new RequestOptions().error(R.drawable.default_user_image).centerCrop())
                .into(new BitmapImageViewTarget(sortHolderView.face) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        sortHolderView.face.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // Only the first sub-score is checked for emptiness. When it has text, all three are
        // parsed with Float.valueOf, so the other two must also hold numbers or parsing throws.
        // When it is empty, all three views are hidden.
        if (!TextUtils.isEmpty(friendScoreSortUtils.get(position).getScores_all_01())){
            sortHolderView.wTv.setText(Utils.getKAndWNum(Float.valueOf(friendScoreSortUtils.get(position).getScores_all_01())));
            sortHolderView.sTv.setText(Utils.getKAndWNum(Float.valueOf(friendScoreSortUtils.get(position).getScores_all_02())));
            sortHolderView.qTv.setText(Utils.getKAndWNum(Float.valueOf(friendScoreSortUtils.get(position).getScores_all_03())));
            sortHolderView.wTv.setVisibility(View.VISIBLE);
            sortHolderView.sTv.setVisibility(View.VISIBLE);
            sortHolderView.qTv.setVisibility(View.VISIBLE);
        }else{
            sortHolderView.wTv.setVisibility(View.GONE);
            sortHolderView.sTv.setVisibility(View.GONE);
            sortHolderView.qTv.setVisibility(View.GONE);
        }

        // Shows the real name followed by the uid in brackets; for example uid "1024" gives
        // "name(1024)".
        sortHolderView.realName.setText(friendScoreSortUtils.get(position).getReal_name()+"("+ friendScoreSortUtils.get(position).getUid() +")");
        // A remark, when set, is shown in place of the nickname.
        if (TextUtils.isEmpty(friendScoreSortUtils.get(position).getRemark())) {
            sortHolderView.nameTv.setText(friendScoreSortUtils.get(position).getNickname());
        }else{
            sortHolderView.nameTv.setText(friendScoreSortUtils.get(position).getRemark());
        }

        sortHolderView.orderTv.setText(String.valueOf(friendScoreSortUtils.get(position).getNum()));
        sortHolderView.scoreTv.setText(friendScoreSortUtils.get(position).getScores_all());

        // The listener is set again on every bind, so a tap on a reused row acts on the entry now
        // at this position.
        sortHolderView.studyTv.setOnClickListener(view ->{
            StartIntentConfig.startToStudyRecordActivity(context, friendScoreSortUtils.get(position).getUid());
        });

        sortHolderView.face.setOnClickListener(view -> {
            Intent intent;
            String uid = friendScoreSortUtils.get(position).getUid();
            // Tapping your own avatar opens settings. Any other avatar opens the friend detail
            // screen with the uid passed as the "uId" extra. The row's uid must not be null here.
            if (uid.equals(uId)){
                intent = new Intent(context, SettingActivity.class);
            }else {
                intent = new Intent(context, FriendDetailsActivity.class);
                intent.putExtra("uId",uid);
            }
            context.startActivity(intent);
        });

        // The text always starts with the capacity value. In type 4 a second line adds today's
        // study time; for example capacity 80 and time 35 give "能力值:80" and then "学习时长:35分钟".
        String capacityStr = "能力值:"+friendScoreSortUtils.get(position).getCapacity();
        if (type == 4){
            capacityStr = capacityStr+"\n学习时长:"+friendScoreSortUtils.get(position).getToday_time()+"分钟";
        }

        sortHolderView.capacityTv.setText(capacityStr);

        return convertView;
    }

    /**
     * Keeps the passed list itself rather than a copy, then redraws.
     */
    public void initData(List<FriendScoreSortUtil> friendScoreSortUtils){
        this.friendScoreSortUtils = friendScoreSortUtils;
        MyScoreSortAdapter.this.notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }
}
