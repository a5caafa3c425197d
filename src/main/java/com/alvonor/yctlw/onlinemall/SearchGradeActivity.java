/*
 * Lets the user search by textbook or by text, or pick a teacher name, and keeps a search history
 * for each user. The history lives in the "user_search" preferences under the user's uid as one
 * string of records joined by "!", newest first, and onCreate splits it into recordSearchs for the
 * list adapter. Hot terms, history rows and the popup shown after the search button all lead to
 * saveRecord or getIntentToResult. In grade mode (searchType 0) a textbook term opens
 * NewGradeActivity and a text term is looked up by getSearchResult; in teacher mode the chosen
 * name is returned with result code 702.
 */
package com.alvonor.yctlw.onlinemall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.activitys.BookDetailsActivity;
import com.alvonor.yctlw.adapter.HotSearchAdapter;
import com.alvonor.yctlw.adapter.RecordAdapter;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.OnlineListGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicOkHttpUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.QuestionPopMenu;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 年级与课文搜索
 */

public class SearchGradeActivity extends BaseActivity implements View.OnClickListener {

    private String searchString;            // 搜索关键字
    private String[] enSearch = new String[]{"新概念英语", "人教版小学英语", "人教版初中英语", "人教版高中英语", "上教版小学英语", "上教版初中英语", "外研版高中英语"};
    private String[] japanSearch = new String[]{"标准日本语", "新编日语"};
    private String[] hotSearchTeacher = new String[]{"朱老师", "李老师", "彭老师", "陈老师", "艾老师", "潘老师", "丞老师"};
    private String[] hotSearchs;
    private int searchModel;                // 搜索类型，0：是年级(或者老师)，1：课文
    private ArrayList<String> recordSearchs = new ArrayList<>();

    private RelativeLayout back;            // 返回
    private RelativeLayout search;          // 搜索
    private GridView hotSearchGrid;         // 热门搜索
    private ListView recordList;            // 最近搜索
    private EditText serarchContent;        // 搜索内容
    private ImageView deleteRecord;         // 删除记录
    private ImageView deleteSearch;         // 删除搜索
    private QuestionPopMenu questionPopMenu;// 年级（老师）与课文弹出框
    private TextView searchTv;              // 搜索页面
    private TextView searchTypeTv;          // 搜索类型
    private RecordAdapter recordAdapter;

    /**
     * Read from the launching intent's "searchType" extra; getIntentToResult handles any value
     * other than 0 as teacher mode.
     */
    private int searchType = 0;             // 0:搜索年级名称，1：搜索老师名称
    private String[] menus = new String[]{"教材", "课文"};

    private UserEntity userEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_grade);

        Intent intent = getIntent();
        searchType = intent.getIntExtra("searchType", 0);
        MusicApplication thiz = MusicApplication.the();
        // Without the application object the method returns before any view is found or any
        // adapter is set.
        if (thiz == null) return;
        userEntity = thiz.getUserInfo();
        String recordXml = getSharedPreferences("user_search", Context.MODE_PRIVATE).getString(userEntity.getUid(), null);
        if (!TextUtils.isEmpty(recordXml)) {
            // Empty pieces are skipped, so the "" stored when history is cleared loads as an empty
            // list.
            String[] split = recordXml.split("!");
            if (split != null) {
                for (String data : split) {
                    if (!TextUtils.isEmpty(data)) {
                        recordSearchs.add(data);
                    }
                }
            }
        }
        initView();

        // hotSearchs is assigned after initView; the grid listener reads it only when an item is
        // tapped.
        if (MusicApplication.isJapan)
            hotSearchs = japanSearch;
        else
            hotSearchs = enSearch;

        HotSearchAdapter adapter;
        if (searchType == 0)
            adapter = new HotSearchAdapter(hotSearchs, getApplicationContext());
        else
            adapter = new HotSearchAdapter(hotSearchTeacher, getApplicationContext());
        hotSearchGrid.setAdapter(adapter);

        recordAdapter = new RecordAdapter(recordSearchs, getApplicationContext(), userEntity.getUid());
        recordList.setAdapter(recordAdapter);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        deleteSearch = (ImageView) findViewById(R.id.delete_search);
        back = (RelativeLayout) findViewById(R.id.search_back);
        search = (RelativeLayout) findViewById(R.id.search);
        serarchContent = (EditText) findViewById(R.id.search_content);
        hotSearchGrid = (GridView) findViewById(R.id.hot_search_grid);
        recordList = (ListView) findViewById(R.id.record_list);
        deleteRecord = (ImageView) findViewById(R.id.delete_record);
        searchTypeTv = (TextView) findViewById(R.id.search_bg);
        searchTv = (TextView) findViewById(R.id.search_tv);

        hotSearchGrid.setOnItemClickListener((parent, view, position, id) -> {
            // In teacher mode the position indexes hotSearchTeacher, matching the adapter built in
            // onCreate. The term is saved with the current searchModel.
            String hotString = searchType == 0 ? hotSearchs[position] : hotSearchTeacher[position];
            saveRecord(hotString);
        });

        recordList.setOnItemClickListener((parent, view, position, id) -> {
            // Rows come from the adapter's own list, and the "(课文)" suffix written by saveRecord
            // decides the type. Tapping a row does not reorder the history.
            String recordStr = recordAdapter.getRecords().get(position);
            int type = 0;
            if (recordStr.contains("(课文)")) {
                type = 1;
            }
            getIntentToResult(recordStr, type);
        });

        deleteSearch.setOnClickListener(this);
        searchTypeTv.setOnClickListener(this);
        deleteRecord.setOnClickListener(this);
        search.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == deleteRecord) {
            // Storing "" instead of removing the key works because saveRecord and onCreate both
            // treat an empty string as no history.
            getSharedPreferences("user_search", Context.MODE_PRIVATE).edit().putString(userEntity.getUid(), "").apply();
            recordSearchs.clear();
            recordAdapter.initData(recordSearchs);
        } else if (v == search) {
            // "!" is removed because it separates stored records; typing "a!b" searches for "ab".
            // Without this, one entry would load back as two.
            searchString = serarchContent.getText().toString().replace("!", "");
            if (TextUtils.isEmpty(searchString)) {
                Toast.makeText(getApplicationContext(), "搜索结果不能为空", Toast.LENGTH_SHORT).show();
            } else {

                // The popup is built and measured once and reused on later taps. Each choice goes
                // through sureListener, which sets searchModel from the chosen index (0 for 教材, 1
                // for 课文) before saving.
                if (questionPopMenu == null) {
                    questionPopMenu = new QuestionPopMenu(getApplicationContext(), menus);
                    questionPopMenu.setMenuCallBack(new QuestionPopMenu.MenuCallBack() {
                        @Override
                        public void sureListener(int position) {
                            questionPopMenu.initSeletePosition(-1);
                            searchModel = position;
                            saveRecord(searchString);
                        }
                    });
                    questionPopMenu.initSeletePosition(-1);
                    View contentView = questionPopMenu.getContentView();
                    contentView.measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()), Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
                }
                // The x offset lines up the popup's right edge with searchTv's right edge, shifted
                // by 5 px. The measured width is available because the content view was measured
                // when the popup was created.
                int width = searchTv.getWidth();
                int contentWidth = questionPopMenu.getContentView().getMeasuredWidth();
                PopupWindowCompat.showAsDropDown(questionPopMenu, searchTv, width - contentWidth + 5, 5, 8388615);
            }
        } else if (v == searchTypeTv) {
            // Switches searchModel between 0 and 1 and shows the matching label, the same two
            // labels the popup menu offers.
            if (searchModel == 0) {
                searchTypeTv.setText("课文");
                searchModel = 1;
            } else {
                searchModel = 0;
                searchTypeTv.setText("教材");
            }
        } else if (v == back) {
            finish();
        } else if (v == deleteSearch) {
            serarchContent.setText("");
        }
    }

    /**
     * 保存最近搜索记录
     *
     * @param result 搜索的记录
     */
    private void saveRecord(String result) {
        // The suffix keeps a textbook term and a text term with the same words as two separate
        // records, for example "x" and "x(课文)".
        if (searchModel == 1) {
            result += "(课文)";
        }

        // Example with stored "b!c": saving "a" stores "a!b!c". Saving "b" finds "!b!" inside
        // "!b!c!", so the store stays unchanged and a repeated term keeps its old position.
        String s = getSharedPreferences("user_search", Context.MODE_PRIVATE).getString(userEntity.getUid(), null);
        if (TextUtils.isEmpty(s)) {
            getSharedPreferences("user_search", Context.MODE_PRIVATE).edit().putString(userEntity.getUid(), result).apply();
        } else {
            // The duplicate check compares whole records between "!" separators. A term equal to
            // an existing record is not stored again. New terms go in front.
            if (!("!" + s + "!").contains("!" + result + "!"))
                getSharedPreferences("user_search", Context.MODE_PRIVATE).edit().putString(userEntity.getUid(), result + "!" + s).apply();
        }

        // The search goes ahead whether or not the record was new.
        getIntentToResult(result, searchModel);
    }

    /**
     * 处理结果，并返回到上层页面
     *
     * @param result 搜索结果
     */
    private void getIntentToResult(String result, int type) {
        // Only grade mode strips "(课文)"; in teacher mode a tagged name is returned with its
        // suffix.
        if (searchType == 0) {
            String searchL = result.replace("(课文)", "");
            if (type == 0) {
                MusicApplication thiz = MusicApplication.the();
                if (thiz == null) return;
                // This activity stays open under NewGradeActivity. The vip and free course ids
                // come from the current user.
                Intent intent = new Intent(getApplicationContext(), NewGradeActivity.class);
                intent.putExtra("vipId", thiz.getUserInfo().getVipcourseid());
                intent.putExtra("freeId", thiz.getUserInfo().getFreecourseid());
                intent.putExtra("gridType", 1);
                intent.putExtra("searchString", searchL);
                startActivity(intent);
            } else {
                getSearchResult(searchL);
            }

        } else {
            Intent intent = new Intent();
            intent.putExtra("name", result);
            setResult(702, intent);
            finish();
        }
    }

    private void getSearchResult(String cId) {
        // The search term is sent as the "id" parameter with type "2"; the response's count object
        // carries the matching product id and its nid.
        GetBuilder getBuilder = OkHttpUtils.get().url("https://api.courseshop.example/api_product/course");
        MusicOkHttpUtil.addCommonParams(getBuilder);
        getBuilder.addParams("id", cId);
        getBuilder.addParams("type", "2");
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<OnlineListGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<OnlineListGson>>() {
                }.getType());
                // If ret is "0" but data is null, control falls to the last branch, which toasts
                // msg.
                if ("0".equals(requestResult.ret) && requestResult.data != null) {
                    if (requestResult.data.count.getProduct_id().equals("0")) {
                        L.t(getApplicationContext(), "未查询到数据");
                        return;
                    }
                    // && binds tighter than ||, so this reads (nid "0" and Japanese mode) or (nid
                    // "17" and not Japanese mode). Either case shows the no-text toast instead of
                    // opening the book.
                    if (requestResult.data.count.getNid().equals("0") && MusicApplication.isJapan || requestResult.data.count.getNid().equals("17") && !MusicApplication.isJapan) {
                        L.t(getApplicationContext(), "未查询到课文");
                        return;
                    }
                    Intent intent = new Intent(getApplicationContext(), BookDetailsActivity.class);
                    intent.putExtra("uId", userEntity.getUid());
                    intent.putExtra("cId", requestResult.data.count.getProduct_id());
                    intent.putExtra("openBookType", 3);
                    if (!TextUtils.isEmpty(cId))
                        intent.putExtra("mId", cId);
                    // When the book screen returns RESULT_OK, onActivityResult uses request code
                    // 32 to close this screen as well.
                    startActivityForResult(intent, 32);
                } else if ("2000".equals(requestResult.ret)) {
                    repeatLogin();
                } else {
                    Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 32 matches the request code used for BookDetailsActivity in getSearchResult.
        if (requestCode == 32 && resultCode == Activity.RESULT_OK)
            finish();
    }
}
