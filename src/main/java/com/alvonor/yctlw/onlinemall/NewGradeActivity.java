/*
 * Lets the user pick a course. The header shows the current grade and press, the list shows pages
 * of courses from the product list endpoint, and a popup offers grade and press choices from the
 * category endpoint. The current tab is held in gridType and mirrored into gradeType, which
 * decides the query parameters, the cache slots and which category list the popup shows. A tapped
 * course goes through doGradeSelect, which either opens a course screen directly or sends the
 * choice to the user update endpoint and saves it locally once the server accepts it. When a
 * request fails, the last response cached in shared preferences is used instead.
 */
package com.alvonor.yctlw.onlinemall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.Config;
import com.alvonor.yctlw.GradePopupWindow;
import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.PayActivity;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.activitys.BookDetailsActivity;
import com.alvonor.yctlw.activitys.FriendActivity;
import com.alvonor.yctlw.activitys.HomeActivity;
import com.alvonor.yctlw.activitys.LocalActivity;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.adapter.GradeListViewAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.dao.UserEntityDao;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.gson.GradeListGson;
import com.alvonor.yctlw.gson.NavGson;
import com.alvonor.yctlw.gson.PressGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.model.evenbus.activity.ActivityToActivityMessage;
import com.alvonor.yctlw.scan.ScanActivity;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicOkHttpUtil;
import com.alvonor.yctlw.utils.NavUtils;
import com.alvonor.yctlw.utils.RequestCodeUtils;
import com.alvonor.yctlw.utils.RequestStringCallback;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.UserUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.QuestionPopMenu;
import com.alvonor.yctlw.views.SwipeRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the purchase result listener (onSuccess and onError) and as the click listener for the
 * header and title views. It also receives the grade popup's confirmation through sureListener.
 */
public class NewGradeActivity extends BaseActivity implements InterfaceUtil.CollectionResultGradeListener, View.OnClickListener, GradePopupWindow.SureCallBack {
    private String vipBookId;
    private String freeBookId;
    /**
     * Set from the intent extra, which defaults to 0, and by the tab buttons: vip sets 0, free
     * sets 1, local sets 2. initGradeType maps 0 to "Free", 1 to "Vip" and 2 to "Local" in
     * gradeType.
     */
    private int gridType; //  0：vip  1:free 2:local
    /**
     * Hold the categories of the first and second nav entries of the category response. They stay
     * null until a response parses. Once both are set, the popup opens without another request.
     */
    private ArrayList<PressGson> vipPressGsons;
    private ArrayList<PressGson> freePressGsons;
    /**
     * Courses shown in the list, collected across pages. List position p maps to index p - 1
     * because position 0 is the header view.
     */
    private ArrayList<GradeGson> gradeGsons = new ArrayList<>();
    private View headerView;
    private GradeListViewAdapter gradeListViewAdapter;
    private GradePopupWindow gradePopupWindow;
    private LinearLayout seeGrades;
    private RelativeLayout start;
    private RelativeLayout my;
    private Button vip;
    private Button free;
    private Button localBt;
    private TextView new_grade_name;
    private TextView new_press_name;
    private ListView gradeListView;
    private ListView localListView;
    private String gradeName;
    private String gradeId;
    private String pressName;
    private String pressId;
    private String searchName;
    /**
     * 1-based page number sent as "p". It is reset to 1 on refresh, tab change and popup confirm,
     * and incremented on load-more.
     */
    private int page = 1;
    /**
     * Course last tapped in the list. The start button and the payment result both act on it; null
     * means nothing has been tapped yet.
     */
    private GradeGson gradeGson;
    private UserEntity userEntity;
    private UserEntityDao userEntityDao;
    // 用户ID
    private String uid;
    /**
     * Term sent by postUserData. It is set only in onCreate: 0 for gridType 0, 17 for gridType 1,
     * and left at 0 otherwise. The tab buttons do not change it. The value 17 also sends
     * doGradeSelect down its direct-open branch.
     */
    private int userGridId;
    /**
     * Names the new_grade preference slot and is part of the textbook cache key. It also picks the
     * nid query value. It stays "Free" until initGradeType first runs.
     */
    private String gradeType = "Free";
    private RelativeLayout title_rl;
    private ImageView userImage;
    private TextView studyRecord;
    private SwipeRefreshView swipeRefreshView;
    private QuestionPopMenu questionPopMenu;
    private RelativeLayout searchBg;
    private String nId = "0";
    private List<MusicBean> localMusicBeans = new ArrayList<>();

    private RelativeLayout newGradePress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_grade);
        baseType=1;
        // Must be inflated before initView, because initView looks up the header's child views
        // inside it.
        headerView = View.inflate(NewGradeActivity.this, R.layout.new_grade_header_view, null);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerMyReceiver();
        initView();
        vipBookId = getIntent().getStringExtra("vipId");
        freeBookId = getIntent().getStringExtra("freeId");
        gridType = getIntent().getIntExtra("gridType", 0);
        gradeName = getIntent().getStringExtra("gradeName");
        gradeId = getIntent().getStringExtra("gradeId");
        pressName = getIntent().getStringExtra("pressName");
        pressId = getIntent().getStringExtra("pressId");
        // Only gridType 0 and 1 set userGridId; for a local start (2) it keeps its default of 0.
        if (gridType == 0) {
            userGridId = 0;
        } else if (gridType == 1) {
            userGridId = 17;
        }
        searchName = getIntent().getStringExtra("searchString");
        nId = getIntent().getStringExtra("nId");
        uid = UserUtil.getCurrentUserId(getApplicationContext());
        userEntityDao = MusicApplication.the().getDaoSession().getUserEntityDao();
        userEntity = userEntityDao.load(uid);
        // With no grade id in the intent, the last saved selection is restored. gradeType is still
        // the initial "Free" at this point, so this always reads the Free slot. The stored form is
        // name,press,gradeId,pressId, and split with limit -1 keeps trailing empty fields, so
        // "A,B,," still yields four entries.
        if (TextUtils.isEmpty(gradeId)) {
            SharedPreferences preferences = getSharedPreferences("new_grade", Context.MODE_PRIVATE);
            String string = preferences.getString(gradeType, null);
            if (!TextUtils.isEmpty(string)) {
                String[] split = string.split(",", -1);
                gradeName = split[0];
                pressName = split[1];
                gradeId = split[2];
                pressId = split[3];
            }
            if (TextUtils.isEmpty(gradeName)) {
                gradeName = "未填写";
            }
            if (TextUtils.isEmpty(pressName)) {
                pressName = "未填写";
            }
        }
        // Fallback book ids when the intent supplies none. vipBookId is later passed to the
        // adapter as its selected id.
        if (TextUtils.isEmpty(vipBookId)) {
            vipBookId = "178";
        }
        if (TextUtils.isEmpty(freeBookId)) {
            freeBookId = "136";
        }
        new_grade_name.setText(gradeName);
        new_press_name.setText(pressName);
        gradePopupWindow = new GradePopupWindow(getApplicationContext(), gradeId, pressId);
        gradePopupWindow.setSureCallBack(this);
        // The header is added before setAdapter, which older platform versions require for list
        // header views.
        gradeListView.addHeaderView(headerView);
        // The adapter starts with no data; resolveTextbooks fills it once the first page arrives.
        gradeListViewAdapter = new GradeListViewAdapter(getApplicationContext(), null, vipBookId);
        gradeListView.setAdapter(gradeListViewAdapter);
        newGradePress.setVisibility(View.GONE);
        setSwipeRefreshViewListener();
        // Loads the avatar as a bitmap and wraps it in a circular drawable. If the load fails,
        // Glide shows the error placeholder instead.
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(userEntity.getFace())
                .apply(new RequestOptions()
                        .error(R.drawable.default_user_image)
                        .centerCrop()
                )
                .into(new BitmapImageViewTarget(userImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        userImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
        // Runs last because it fills missing grade and press values, updates the labels and issues
        // the first list request. The views and the popup must already exist when it runs.
        initGradeType();
    }

    private void initView() {
        newGradePress=headerView.findViewById(R.id.new_grade_press);
        seeGrades = headerView.findViewById(R.id.see_grades);
        title_rl = findViewById(R.id.new_grade_title);
        gradeListView = findViewById(R.id.grade_list_view);
        new_grade_name = headerView.findViewById(R.id.new_grade_name);
        new_press_name = headerView.findViewById(R.id.new_press_name);
        studyRecord = findViewById(R.id.new_grade_study_record);
        searchBg = headerView.findViewById(R.id.search_bg);
        ReadMoreTextView readMoreTextView= headerView.findViewById(R.id.new_press_explain);
        // Study-step guide shown in the collapsible text view of the header.
        String str="第一步：《4级词汇和例句》，每课要产生200分，听说练习占70%，词汇练习占20%\r\n" +
                "第二步： 《长对话听力》《篇章听力》《新闻听力》每册选50课学习：\r\n" +
                "第三步：《四级阅读--有声版》，选学50篇。\r\n" +
                "第四步：《四级阅读--无声版》，选学50篇。\r\n" +
                "第五步：《完型填空》，选学50篇。\r\n" +
                "第六步：《翻译》，《作文》\r\n" +
                "第七步：《美文与词汇串记》";
        readMoreTextView.setText(str);
        vip = findViewById(R.id.grade_vip);
        free = findViewById(R.id.grade_free);
        // The label chosen here is temporary. initVipOrFreeBg later overwrites the vip button text
        // with pressName or searchName.
        if (getResources().getString(R.string.app_name).equals("示例英语六级")){
            vip.setText("六级");
        }else {
            vip.setText("经典");
        }
        swipeRefreshView = findViewById(R.id.new_grade_swipe_refresh);
        // Position 0 is the header, so only higher positions map to courses. The adapter gets the
        // tapped id so that item shows as selected.
        gradeListView.setOnItemClickListener((parent, view, position, id) -> {
            if (position > 0) {
                gradeGson = gradeGsons.get(position - 1);
                gradeListViewAdapter.initData(gradeGsons, gradeGson.id);
                // A numeric searchName that differs from the tapped id is saved as the user's
                // start mp3 id and then cleared, so it is applied only once.
                if (!TextUtils.isEmpty(searchName)) {
                    if (!gradeGson.id.equals(searchName) && Utils.isNum(searchName)) {
                        SharedPreferencesUtil.setUserStartClassMp3Id(getApplicationContext(), uid, searchName);
                        searchName = null;
                    }
                }
                doGradeSelect(gradeGson.id, gradeGson.name);
            }
        });
        start = findViewById(R.id.new_grade_start);
        my = findViewById(R.id.new_grade_my);
        userImage = findViewById(R.id.new_grade_user_image);
        localListView = findViewById(R.id.new_grade_local_list);
        localBt = findViewById(R.id.grade_local);
        seeGrades.setOnClickListener(this);
        start.setOnClickListener(this);
        free.setOnClickListener(this);
        vip.setOnClickListener(this);
        my.setOnClickListener(this);
        localBt.setOnClickListener(this);
        userImage.setOnClickListener(this);
        studyRecord.setOnClickListener(this);
        searchBg.setOnClickListener(this);
    }

    @Override
    public void onError(String msg) { }

    @Override
    public void onSuccess() {
        UserEntity userEntity = Utils.getApplicationUserEntity();
        if (userEntity != null) {
            userEntity.setIsvip("1");
            L.t(getApplicationContext(), "购买成功", Gravity.CENTER);
            StartIntentConfig.startToHomeActivity(getApplicationContext(), 3);
        }
    }

    private void setSwipeRefreshViewListener() {
        // Pull-to-refresh restarts from page 1. Load-more advances the page before requesting, and
        // resolveTextbooks decides whether to replace or append.
        swipeRefreshView.setOnRefreshListener(() -> {
            page = 1;
            requestGrade();
        });
        swipeRefreshView.setOnLoadListener(() -> {
            page++;
            requestGrade();
        });
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SYSTEM_EXIT");
        registerReceiver(myReceiver, filter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this screen when the exit action arrives on the receiver registered in
            // onCreate.
            if ("com.yctlw.ycwy.utils.BroadcastActionUtil.SYSTEM_EXIT".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == seeGrades) {
            requestGradeAndPress();
        } else if (v == start) {
            // With no course tapped, start leaves this screen and finishes it. It opens
            // MainActivity when gradeType is "zz", otherwise NewClassActivity.
            if (gradeGson == null) {
                if ("zz".equals(gradeType)) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), NewClassActivity.class));
                }
                finish();
            } else if ("1".equals(gradeGson.isbuy) || "0.00".equals(gradeGson.price)) {
                doGradeSelect(gradeGson.id, gradeGson.name);
            } else {
                Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                intent.putExtra("payTitle", gradeGson.name);
                intent.putExtra("payPrice", gradeGson.price);
                intent.putExtra("classId", gradeGson.id);
                intent.putExtra("payType", 1);
                startActivityForResult(intent, 900);
            }
        } else if (v == vip) {
            // Each tab sets gridType and reruns initGradeType to reload the list. The press header
            // and search box are shown only for the free tab, and the popup is dismissed when
            // switching to vip or local.
            gridType = 0;
            initGradeType();
            newGradePress.setVisibility(View.GONE);
            searchBg.setVisibility(View.GONE);
            if (gradePopupWindow != null && gradePopupWindow.isShowing()) {
                gradePopupWindow.dismiss();
            }
        } else if (v == free) {
            gridType = 1;
            initGradeType();
            newGradePress.setVisibility(View.VISIBLE);
            searchBg.setVisibility(View.VISIBLE);
        } else if (v == localBt) {
            gridType = 2;
            newGradePress.setVisibility(View.GONE);
            searchBg.setVisibility(View.GONE);
            if (gradePopupWindow != null && gradePopupWindow.isShowing()) {
                gradePopupWindow.dismiss();
            }
            initGradeType();
        } else if (v == my) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        } else if (v == userImage) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        } else if (v == studyRecord) {
            // The menu is built on the first tap and then reused. Callback positions 0 to 4 follow
            // the order of typeNames. The content view is measured here so its width is known
            // before the first show.
            if (questionPopMenu == null) {
                questionPopMenu = new QuestionPopMenu(this, typeNames);
                questionPopMenu.setMenuCallBack(position -> {
                    questionPopMenu.initSeletePosition(-1);
                    if (position == 0) {
                        if (addFriendDialog == null) {
                            // The add-friend dialog is also created once and reused on later taps.
                            addFriendDialog = new CenterDialogUtils(this, R.layout.creat_group_dialog,
                                    new int[]{R.id.creat_group_cancel, R.id.creat_group_sure},
                                    new int[]{R.id.creat_group_dialog_name}, 4, R.style.Theme_MyDialog,
                                    R.id.creat_group_title_name, "请输入好友ID");
                            addFriendDialog.setOnCenterItemClickListener((dialog, v1) -> {
                                if (v1.getId() == R.id.creat_group_cancel) {
                                    dialog.dismiss();
                                } else if (v1.getId() == R.id.creat_group_sure) {
                                    String text = dialog.getText(0);
                                    // An empty id shows a toast and returns before dismiss, so the
                                    // dialog stays open for another try.
                                    if (TextUtils.isEmpty(text)) {
                                        Toast.makeText(getApplicationContext(), "好友ID不能为空", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    dialog.dismiss();
                                    addFriend(text);
                                }
                            });
                        }
                        addFriendDialog.show();
                    } else if (position == 1) {
                        Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
                        startActivityForResult(intent, RequestCodeUtils.FriendToScanCode);
                    } else if (position == 2) {
                        startActivity(new Intent(getApplicationContext(), FriendActivity.class));
                    } else if (position == 3) {
                        StartIntentConfig.startToStudyRecordActivity(getApplicationContext(), uid);
                    } else if (position == 4) {
                        startActivity(new Intent(getApplicationContext(), LocalActivity.class));
                    }
                });
                questionPopMenu.getContentView()
                        .measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()),
                                Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }
            int width = v.getWidth();
            int measuredWidth = questionPopMenu.getContentView().getMeasuredWidth();
            // Offsets the menu so its right edge lines up with the anchor's, plus 5 px. For
            // example, an anchor 100 wide and a menu 80 wide give x = 25.
            int x = (width - measuredWidth) + 5;
            PopupWindowCompat.showAsDropDown(questionPopMenu,
                    v, x, 5, 8388615);
        } else if (v == searchBg) {
            Search();
        }
    }

    /**
     * Maps gridType to gradeType first, because initVipOrFreeBg and requestGrade read gradeType
     * for the prefs slot, cache key and nid.
     */
    private void initGradeType() {
        if (gridType == 0) {
            gradeType = "Free";
        } else if (gridType == 1) {
            gradeType = "Vip";
        } else if (gridType == 2) {
            gradeType = "Local";
        }
        initVipOrFreeBg(gridType);
    }

    private void initVipOrFreeBg(int gridType) {
        // Defaults apply only when any of the four values is empty, so an existing selection
        // survives tab switches. gridType 0 uses fixed values, with the press id chosen by app
        // name. Other tabs restore the saved slot for the current gradeType, falling back to fixed
        // defaults.
        if (TextUtils.isEmpty(gradeName) || TextUtils.isEmpty(pressName) || TextUtils.isEmpty(gradeId) || TextUtils.isEmpty(pressId)) {
            if (gridType == 0) { // vip
                gradeName = "考试英语";
                pressName = "大学六级";
                gradeId = "178";
                if (getResources().getString(R.string.app_name).equals("示例英语六级")){
                    pressId = "182";
                }else {
                    pressId = "187";
                }
            } else { // free
                SharedPreferences newGrade = getSharedPreferences("new_grade", MODE_PRIVATE);
                String string = newGrade.getString(gradeType, null);
                Log.d("NewGrade","" + string);
                if (!TextUtils.isEmpty(string)) {
                    String[] split = string.split(",", -1);
                    gradeName = split[0];
                    pressName = split[1];
                    gradeId = split[2];
                    pressId = split[3];
                } else {
                    gradeName = "有声阅读";
                    pressName = "一级 ( 3-6 )";
                    gradeId = "136";
                    pressId = "137";
                }
            }
        }
        // An active search term replaces the press name as the vip button label.
        if (TextUtils.isEmpty(searchName)) {
            vip.setText(pressName);
        } else {
            vip.setText(searchName);
        }
        new_grade_name.setText(gradeName);
        new_press_name.setText(pressName);
        // Paging is reset and the list cleared before reloading. The category popup is refreshed
        // only if it is currently open.
        page = 1;
        gradeGsons.clear();
        if (gradePopupWindow.isShowing()) {
            requestGradeAndPress();
        }
        requestGrade();
    }

    private void initLoaclMusicBean() {
        localMusicBeans.clear();
    }

    /**
     * Has two paths. With userGridId 17 and the application's isJapan flag off, it stores the
     * class id for this user and reads the saved course id (empty string if none). It then posts
     * message 0 on EventBus, opens the book details screen for class "1243" or the class screen
     * otherwise, and finishes. In every other case the choice is written onto userEntity and sent
     * by postUserData.
     */
    public void doGradeSelect(String classId, String className) {
        if (userGridId == 17 && !MusicApplication.isJapan) {
            SharedPreferencesUtil.setString(getApplicationContext(), Config.USER_JAPAN_BOOK_SP + "_" + uid, "USER_JAPAN_BOOK_KEY", classId);
            String courseId = SharedPreferencesUtil.getString(getApplicationContext(), Config.USER_JAPAN_BOOK_SP + "_" + uid, "USER_JAPAN_BOOK_CLASS_KEY", "");
            EventBus.getDefault().post(ActivityToActivityMessage.getInstance(0));
            if ("1243".equals(classId)) {
                Intent intent = new Intent(getApplicationContext(), BookDetailsActivity.class);
                intent.putExtra("uId", uid);
                intent.putExtra("cId", classId);
                intent.putExtra("openBookType", 2);
                intent.putExtra("mId", courseId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), NewClassActivity.class);
                intent.putExtra("jumpType", 1);
                intent.putExtra("cId", classId);
                intent.putExtra("mId", courseId);
                startActivity(intent);
            }
            finish();
        } else {
            // userEntity changes in memory before the request. Only the DAO and preference writes
            // wait for the server to return ret "0".
            userEntity.setVipcoursename(className);
            userEntity.setVipcourseid(classId);
            userEntity.setGrade_id(userGridId);
            postUserData();
        }

    }

    private void postUserData() {
        // dialog is not created in this class. It is shown only when non-null and dismissed in
        // both callbacks.
        if (dialog != null) {
            dialog.show();
        }
        PostFormBuilder type = OkHttpUtils.post().url("https://api.learning-app.example/api_user/update");
        MusicOkHttpUtil.addCommonParams(type);
        // Appending "" turns each value into text, so a null course id or name is sent as the
        // string "null".
        type.addParams("term", userEntity.getGrade_id() + "");
        type.addParams("vipcourseid", userEntity.getVipcourseid() + "");
        type.addParams("vipcoursename", userEntity.getVipcoursename() + "");
        type.build().execute(new RequestStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Local state is saved only when the server accepts the update.
                RequestResult result = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                }.getType());
                // A null parse (for an empty body) or a non-"0" ret shows the server message if
                // there is one, otherwise the generic error text. The method then stops before any
                // local write.
                if (result == null || !"0".equals(result.ret)) {
                    if (result != null && !TextUtils.isEmpty(result.msg)) {
                        Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                userEntityDao.update(userEntity);
                // Saves the start class and the term (under sp_class_language, keyed by uid). It
                // also saves name,press,gradeId,pressId into the gradeType slot, the same format
                // that onCreate and initVipOrFreeBg split.
                SharedPreferencesUtil.setUserStartClassId(getApplicationContext(), userEntity.getUid(), userEntity.getVipcourseid());
                SharedPreferencesUtil.setString(getApplicationContext(), "sp_class_language", userEntity.getUid(), String.valueOf(userGridId));
                // 最新年级保存
                SharedPreferences preferences = getSharedPreferences("new_grade", MODE_PRIVATE);
                preferences.edit().putString(gradeType, gradeName + "," + pressName + "," + gradeId + "," + pressId).apply();
                MusicApplication.the().setUserInfo(userEntity);
                // Flags the grade change and opens the next screen. This activity is not finished
                // here.
                MusicApplication.the().setChangeGrade(true);
                if ("zz".equals(gradeType)) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), NewHomeActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cache key part shared by both request callbacks: pressId, or "-1" when there is none.
     */
    private String key;
    // 请求年级
    private void requestGrade() {
        GetBuilder nid = OkHttpUtils.get()
                .url("https://api.learning-app.example/api_product/list")
                .addParams("p", page + "");
        MusicOkHttpUtil.addCommonParams(nid);
        // vipBookId is captured when the request starts and handed to the adapter when the
        // response is parsed.
        String key2 = vipBookId;
        if (TextUtils.isEmpty(searchName)) {
            // Without a search term, the list is filtered by nid ("17" for Vip, "0" otherwise) and
            // by press id when known. With a search term, only the name is sent.
            if ("Vip".equals(gradeType)) {
                nid.addParams("nid", "17");
            } else {
                nid.addParams("nid", "0");
            }
            if (!TextUtils.isEmpty(pressId)) {
                nid.addParams("cid", pressId);
            }
        } else {
            nid.addParams("name", searchName);
        }
        nid.build()
                .execute(new RequestStringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        com.alvonor.yctlw.utils.Log.truncationE("class", response);
                        if (TextUtils.isEmpty(pressId)) {
                            key = "-1";
                        } else {
                            key = pressId;
                        }
                        // Each response is cached under gradeType + key + searchName. A null
                        // searchName concatenates as "null", so Vip with press 137 and no search
                        // uses "Vip137null". The key has no page number, so only the most recent
                        // page fetched is kept.
                        SharedPreferences preferences = getSharedPreferences("new_textbook", MODE_PRIVATE);
                        preferences.edit().putString(gradeType + key + searchName, response)
                                .apply();
                        resolveTextbooks(response, key2);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (TextUtils.isEmpty(pressId)) {
                            key = "-1";
                        } else {
                            key = pressId;
                        }
                        SharedPreferences preferences = getSharedPreferences("new_textbook", MODE_PRIVATE);
                        // On failure, the cached response for the same key is parsed instead. With
                        // nothing cached, resolveTextbooks receives null, which Gson parses to
                        // null, so the list is left as is and only the spinners stop.
                        String string = preferences.getString(gradeType + key + searchName, null);
                        resolveTextbooks(string, key2);
                    }
                });

    }

    private void resolveTextbooks(String response, String key2) {
        Gson gson = new Gson();
        RequestResult<GradeListGson> gradeListGson = gson.fromJson(response, new TypeToken<RequestResult<GradeListGson>>() {
        }.getType());
        // Only ret "0" changes the list. Page 1 replaces it and later pages append. An empty later
        // page shows the last-page toast, and page stays at the advanced value.
        if (gradeListGson != null && "0".equals(gradeListGson.ret)) {
            GradeListGson result = gradeListGson.data;
            if (result.list != null && result.list.size() > 0) {
                if (page == 1) {
                    gradeGsons.clear();
                }
                gradeGsons.addAll(result.list);
                gradeListViewAdapter.initData(gradeGsons, key2);
            } else {
                if (page != 1) {
                    Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Both indicators are stopped on every path, including a failed parse or an error ret.
        swipeRefreshView.setRefreshing(false);
        swipeRefreshView.setLoading(false);
    }

    private void requestGradeAndPress() {
        // Categories are fetched until both lists are set. After that, the popup opens from memory
        // with the list matching gradeType.
        if (vipPressGsons == null || freePressGsons == null) {
            PostFormBuilder nav = OkHttpUtils.post()
                    .url("https://api.learning-app.example/api_product/category");
            MusicOkHttpUtil.addCommonParams(nav);
            nav.build()
                    .execute(new RequestStringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            com.alvonor.yctlw.utils.Log.i("class", response);
                            SharedPreferences preferences = getSharedPreferences("new_grade", MODE_PRIVATE);
                            // Cached under "NewGrade" in the same new_grade file that holds the
                            // per-tab selection slots, so onError can fall back to it.
                            preferences.edit().putString("NewGrade", response).apply();
                            resolveNewGrade(response);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            SharedPreferences preferences = getSharedPreferences("new_grade", MODE_PRIVATE);
                            String string = preferences.getString("NewGrade", null);
                            resolveNewGrade(string);
                        }
                    });
        } else {
            if ("Vip".equals(gradeType)) {
                gradePopupWindow.show(title_rl, vipPressGsons, gradeName, pressName, gradeId, pressId);
            } else {
                gradePopupWindow.show(title_rl, freePressGsons, gradeName, pressName, gradeId, pressId);
            }
        }
    }

    private void resolveNewGrade(String response) {
        Gson gson = new Gson();
        RequestResult<NavGson> gradeGson = gson.fromJson(response, new TypeToken<RequestResult<NavGson>>() {
        }.getType());
        // no response and nothing cached
        if (gradeGson == null) {
            return;
        }

        // nav entry 0 feeds the Vip popup and entry 1 the others. The popup is shown from here
        // once the lists are set.
        if ("0".equals(gradeGson.ret)) {
            NavGson result = gradeGson.data;
            ArrayList<NavUtils> navAllUtils = result.nav;
            vipPressGsons = navAllUtils.get(0).category;
            freePressGsons = navAllUtils.get(1).category;
            if ("Vip".equals(gradeType)) {
                gradePopupWindow.show(title_rl, vipPressGsons, gradeName, pressName, gradeId, pressId);
            } else {
                gradePopupWindow.show(title_rl, freePressGsons, gradeName, pressName, gradeId, pressId);
            }
        } else {
            Toast.makeText(getApplicationContext(), gradeGson.msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void Search() {
        // Opens search with request code 701. onActivityResult takes no action for a 701 result.
        startActivityForResult(new Intent(getApplicationContext(), SearchGradeActivity.class), 701);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 902 result with isPaySuccess true selects the course stored in gradeGson, the one that
        // opened PayActivity.
        if (requestCode == 900 && resultCode == 902) { // 支付成功
            boolean isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
            if (isPaySuccess) {
                Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                doGradeSelect(gradeGson.id, gradeGson.name);
            }
        } else if (requestCode == 701 && resultCode == 701) {
        } else if (requestCode == RequestCodeUtils.FriendToScanCode) {
            if (data == null) {
                return;
            }
            String codedContent = data.getStringExtra("codedContent");
            // "code_uid" is 8 characters long, so substring(8) drops it when it leads the text:
            // "code_uid42" gives "42". For groups, every occurrence of "code_gid" is removed.
            if (codedContent.contains("code_uid")) {
                String substring = codedContent.substring(8, codedContent.length());
                addFriend(substring);
            } else if (codedContent.contains("code_gid")) {
                String gid = codedContent.replace("code_gid", "");
                addGroup(gid);
            }
        }
    }

    private CenterDialogUtils addFriendDialog;

    /**
     * The order sets the menu callback positions: 0 add friend, 1 scan, 2 friend list, 3 study
     * record, 4 local audio.
     */
    private String[] typeNames = new String[]{"添加好友", "扫一扫", "好友列表", "学习记录", "本地音频"};

    /**
     * The uid parameter is the friend's id and shadows the field that holds the current user's id.
     */
    private void addFriend(String uid) {
        YcGetBuild.get().url("https://api.learning-app.example/api_friend/add")
                .addParams("uid", uid)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult result = gson
                                .fromJson(response, new TypeToken<RequestResult>() {
                                }.getType());
                        // ret "0" means the request was sent. Otherwise the server's message is
                        // shown.
                        if (result.ret.equals("0")) {
                            Toast.makeText(getApplicationContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .Build();
    }

    /**
     * Same flow as addFriend, but it sends gid to the group join endpoint.
     */
    private void addGroup(String gid) {
        YcGetBuild.get().url("https://api.learning-app.example/api_group/join")
                .addParams("gid", gid)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult result = gson
                                .fromJson(response, new TypeToken<RequestResult>() {
                                }.getType());
                        if (result.ret.equals("0")) {
                            Toast.makeText(getApplicationContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .Build();
    }

    public void OnBack(View view) {
        finish();
    }

    @Override
    public void sureListener(String gradeName, String pressName, String gradeId, String pressId) {
        new_grade_name.setText(gradeName);
        new_press_name.setText(pressName);
        this.gradeName = gradeName;
        this.pressName = pressName;
        this.gradeId = gradeId;
        this.pressId = pressId;
        searchName = "";
        page = 1;
        gradeGsons.clear();
        requestGrade();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open grade popup; only a second press leaves the screen.
        if (gradePopupWindow != null && gradePopupWindow.isShowing()) {
            gradePopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate through registerMyReceiver.
        unregisterReceiver(myReceiver);
    }
}
