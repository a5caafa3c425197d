/*
 * Shows one user's profile, fetched by the uid passed in the "uId" intent extra. onCreate binds
 * the views, sets up a title bar that changes with scrolling, and builds the loading dialog. It
 * then calls getFriendDetails, whose callback stores the parsed user in friendDetailsEntity and
 * fills the profile views from it. onClick reads that stored entity, so adding a friend and
 * opening more groups only act after a successful response. A result code of "0" means success,
 * "2000" goes to repeatLogin, and any other code passes the server message on.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.FriendDetailsGroupAdapter;
import com.alvonor.yctlw.entity.FriendDetailsEntity;
import com.alvonor.yctlw.gson.FriendDetailsGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.GroupUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.RLScrollView;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MyGridView;
import com.alvonor.yctlw.views.MyScoreProgress;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 好友资料
 */
public class FriendDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private TextView friendInfo;
    private TextView friendClass;
    private TextView friendOverall;
    private TextView friendHearing;
    private TextView friendLanguage;
    private TextView friendRead;
    private TextView friendExam;
    private MyScoreProgress hearingPro;
    private MyScoreProgress languagePro;
    private MyScoreProgress readPro;
    private MyScoreProgress examPro;
    private RLScrollView scrollView;
    private RelativeLayout backBg;
    private RelativeLayout friendTypeBg;
    private RelativeLayout titleBg;
    private ImageView friendImage;
    private TextView friendLikes;
    private TextView friendMedal;
    private TextView friendName;
    private TextView friendSchool;
    private TextView friendTeacher;
    private TextView friendType;
    private TextView groupMore;
    private MyGridView gridView;
    private String uId;
    private LoadingDialog loadingDialog;
    /**
     * Tracks whether the title bar currently has the transparent background, so the scroll
     * listener swaps backgrounds only when the scroll position crosses the threshold, not on every
     * scroll event. It starts false even though onCreate makes the bar transparent, so the first
     * scroll event at 200 or below also hides the title.
     */
    private boolean isTransparent;
    /**
     * Set only in the success branch of getFriendDetails and null until then, which onClick checks
     * before it uses it.
     */
    private FriendDetailsEntity friendDetailsEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_details);
        // The same uid is sent both to the profile request and, from onClick, to the add-friend
        // request.
        uId = getIntent().getStringExtra("uId");
        initView();
        //滑动时标题栏变色
        titleBg.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.color.transparent));
        // When y is above 200 the bar gets title_bar_bg_color and the title shows. At 200 or below
        // the bar goes transparent and the title hides. For example, scrolling from y=150 to y=250
        // switches the bar to solid once, and further scrolling that stays above 200 changes
        // nothing.
        scrollView.setOnScrollListener((x, y, oldx, oldy) -> {
            if (y > 200) {
                if (isTransparent) {
                    titleBg.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.color.title_bar_bg_color));
                    isTransparent = false;
                    title.setVisibility(View.VISIBLE);
                }
            } else {
                if (!isTransparent) {
                    titleBg.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.color.transparent));
                    isTransparent = true;
                    title.setVisibility(View.GONE);
                }
            }
        });
        //初始化加载样式
        initLoaderDialog();
        // The dialog has to be built before this call, because getFriendDetails shows it straight
        // away.
        getFriendDetails();
    }

    private void initView() {
        title = findViewById(R.id.friend_details_title);
        titleBg = findViewById(R.id.friend_details_title_bg);
        backBg = findViewById(R.id.friend_details_back_bg);
        friendTypeBg = findViewById(R.id.friend_details_friend_type_bg);
        friendType = findViewById(R.id.friend_details_friend_type);
        friendLikes = findViewById(R.id.friend_details_likes);
        friendImage = findViewById(R.id.friend_details_image);
        friendMedal = findViewById(R.id.friend_details_medal);
        friendName = findViewById(R.id.friend_details_name);
        friendInfo = findViewById(R.id.friend_details_info);
        friendSchool = findViewById(R.id.friend_details_school);
        friendClass = findViewById(R.id.friend_details_class);
        friendTeacher = findViewById(R.id.friend_details_teacher);
        friendOverall = findViewById(R.id.friend_details_overall);
        friendHearing = findViewById(R.id.friend_details_hearing);
        friendLanguage = findViewById(R.id.friend_details_language);
        friendRead = findViewById(R.id.friend_details_read);
        friendExam = findViewById(R.id.friend_details_exam);
        hearingPro = findViewById(R.id.friend_details_hearing_pro);
        languagePro = findViewById(R.id.friend_details_language_pro);
        readPro = findViewById(R.id.friend_details_read_pro);
        examPro = findViewById(R.id.friend_details_exam_pro);
        groupMore = findViewById(R.id.friend_details_group_more);
        gridView = findViewById(R.id.friend_details_group_grid);
        scrollView = findViewById(R.id.friend_details_scroll);

        // The bars draw no text and get a maximum width of 100. The parsed *_rate values are later
        // passed to them as the current width.
        hearingPro.setDrawText(false);
        languagePro.setDrawText(false);
        readPro.setDrawText(false);
        examPro.setDrawText(false);
        hearingPro.setMaxWidth(100);
        languagePro.setMaxWidth(100);
        readPro.setMaxWidth(100);
        examPro.setMaxWidth(100);

        // Only these three views route to this activity's onClick, which tells them apart by
        // reference.
        backBg.setOnClickListener(this);
        friendTypeBg.setOnClickListener(this);
        groupMore.setOnClickListener(this);
    }

    private void initLoaderDialog() {
        // Built with both cancel flags false. Both callbacks of getFriendDetails dismiss it.
        loadingDialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    private void getFriendDetails() {
        loadingDialog.show();
        // Each callback dismisses the loading dialog first, so the dialog closes on a network
        // error as well as on any response.
        YcGetBuild.get().url("https://api.app.example/api_user/get")
                .addParams("uid", uId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingDialog.dismiss();
                        L.t(getApplicationContext(), getResources().getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        loadingDialog.dismiss();
                        // The body goes through Utils.getTrueHtmlGson before it is parsed.
                        // addFriend parses its body without this step.
                        response = Utils.getTrueHtmlGson(response);
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic argument, so Gson
                        // builds data as a FriendDetailsGson and not as a plain map.
                        RequestResult<FriendDetailsGson> result = gson.fromJson(response, new TypeToken<RequestResult<FriendDetailsGson>>() {
                        }.getType());
                        if (result.ret.equals("0")) {
                            friendDetailsEntity = result.data.user;

                            // Glide loads face as a centre-cropped bitmap and falls back to
                            // default_user_image when loading fails. Overriding setResource wraps
                            // the bitmap in a circular RoundedBitmapDrawable, so the avatar shows
                            // as a circle.
                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(friendDetailsEntity.face)
                                    .apply(new RequestOptions().
                                            error(R.drawable.default_user_image)
                                            .centerCrop())
                                    .into(new BitmapImageViewTarget(friendImage) {

                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                            drawable.setCircular(true);
                                            friendImage.setImageDrawable(drawable);
                                        }
                                    });
                            // The info line is "[nickname] sex province city". The nickname only
                            // appears when a remark exists, because the remark then takes the name
                            // slot. For example, remark "Tom", nickname "tom01", sex 1, province
                            // "A" and city "B" give the name "Tom" and the info "tom01 男 A B".
                            // With no remark the info is " 男 A B", starting with a space.
                            String s = "";
                            if (TextUtils.isEmpty(friendDetailsEntity.remark)) {
                                friendName.setText(friendDetailsEntity.nickname);
                            } else {
                                s = s + friendDetailsEntity.nickname;
                                friendName.setText(friendDetailsEntity.remark);
                            }
                            // Only sex == 1 gives 男. Every other value gives 女.
                            if (friendDetailsEntity.sex == 1) {
                                s = s + " 男";
                            } else {
                                s = s + " 女";
                            }
                            s = s + " " + friendDetailsEntity.province;
                            s = s + " " + friendDetailsEntity.city;
                            friendInfo.setText(s);
                            // Empty or null school, class and teacher values each get their own
                            // placeholder text. Any other value is shown through String.valueOf,
                            // which keeps the text unchanged.
                            if (TextUtils.isEmpty(friendDetailsEntity.school)) {
                                friendSchool.setText("学校未填写");
                            } else {
                                friendSchool.setText(String.valueOf(friendDetailsEntity.school));
                            }
                            if (TextUtils.isEmpty(friendDetailsEntity.grade_name)) {
                                friendClass.setText("班级未填写");
                            } else {
                                friendClass.setText(String.valueOf(friendDetailsEntity.grade_name));
                            }
                            if (TextUtils.isEmpty(friendDetailsEntity.teacher)) {
                                friendTeacher.setText("老师未填写");
                            } else {
                                friendTeacher.setText(String.valueOf(friendDetailsEntity.teacher));
                            }
                            // The score strings are shown exactly as the server sends them.
                            friendOverall.setText(friendDetailsEntity.scores_all);
                            friendHearing.setText(friendDetailsEntity.scores_all_01);
                            friendLanguage.setText(friendDetailsEntity.scores_all_02);
                            friendRead.setText(friendDetailsEntity.scores_all_03);
                            friendExam.setText(friendDetailsEntity.exam);
                            // The rates arrive as strings and are parsed to floats for the bars.
                            // For example, "75.5" becomes 75.5f.
                            hearingPro.setNowWidth(Float.parseFloat(friendDetailsEntity.scores_all_01_rate));
                            languagePro.setNowWidth(Float.parseFloat(friendDetailsEntity.scores_all_02_rate));
                            readPro.setNowWidth(Float.parseFloat(friendDetailsEntity.scores_all_03_rate));
                            examPro.setNowWidth(Float.parseFloat(friendDetailsEntity.exam_rate));
                            // Each count gets a unit suffix: likes 12 shows "12赞" and medal 3
                            // shows "3枚".
                            friendLikes.setText(String.valueOf(friendDetailsEntity.likes + "赞"));
                            friendMedal.setText(String.valueOf(friendDetailsEntity.medal + "枚"));
                            // An is_friend of 0 shows the friend_details_add icon, S21B0FF text
                            // and "加好友". Any other value shows friend_details_old, C2C2C2 text and
                            // "已是好友". onClick applies the same test, so only the 0 state sends a
                            // friend request.
                            if (friendDetailsEntity.is_friend == 0) {
                                Drawable add = ContextCompat.getDrawable(getApplicationContext(), R.drawable.friend_details_add);
                                friendType.setCompoundDrawablesWithIntrinsicBounds(add, null, null, null);
                                friendType.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.S21B0FF));
                                friendType.setText("加好友");
                            } else {
                                Drawable add = ContextCompat.getDrawable(getApplicationContext(), R.drawable.friend_details_old);
                                friendType.setCompoundDrawablesWithIntrinsicBounds(add, null, null, null);
                                friendType.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.C2C2C2));
                                friendType.setText("已是好友");
                            }
                            // Copies the group list, or uses an empty list when it is null, and
                            // keeps at most the first two groups for the preview grid. For
                            // example, 5 groups show 2. subList is taken on the copy, so
                            // friendDetailsEntity.group stays whole for the more-groups screen.
                            List<GroupUtil> groupUtilList = friendDetailsEntity.group == null ? new ArrayList<GroupUtil>() : new ArrayList<>(friendDetailsEntity.group);
                            if (groupUtilList.size() > 2) {
                                groupUtilList = groupUtilList.subList(0, 2);
                            }
                            FriendDetailsGroupAdapter adapter = new FriendDetailsGroupAdapter(groupUtilList, getApplicationContext());
                            gridView.setAdapter(adapter);
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            L.t(getApplicationContext(), result.msg);
                        }
                    }
                }).Build();
    }

    @Override
    public void onClick(View view) {
        if (view == backBg) {
            finish();
        } else if (view == friendTypeBg) {
            if (friendDetailsEntity != null) {
                if (friendDetailsEntity.is_friend == 0) {
                    addFriend(uId);
                }
            }
        } else if (view == groupMore) {
            if (friendDetailsEntity != null && friendDetailsEntity.group != null && friendDetailsEntity.group.size() > 2) {
                Intent intent = new Intent(getApplicationContext(), FriendGroupActivity.class);
                intent.putExtra("group", GsonUtils.objectToString(friendDetailsEntity.group));
                startActivity(intent);
            } else L.t(getApplicationContext(), "没有发现更多群");
        }
    }

    /**
     * Sends a friend request for uid without showing the loading dialog. A "0" result only shows
     * that the request was sent. It does not change is_friend or friendType, so the button keeps
     * its add state. The body is parsed with the raw RequestResult type, and only ret and msg are
     * read.
     */
    private void addFriend(String uid) {
        YcGetBuild.get().url("https://api.app.example/api_friend/add")
                .addParams("uid", uid)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Shows the intent_error string as a short toast instead of going through
                        // L.t as getFriendDetails does.
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult result = gson.fromJson(response, new TypeToken<RequestResult>(){}.getType());
                        if (result.ret.equals("0")) {
                            Toast.makeText(getApplicationContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }
}
