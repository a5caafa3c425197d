/*
 * Shows a list of textbooks picked by the classType intent extra. Type 0 loads recommendations,
 * while 1 and 2 load a paged favourites list with type "1" or "0", and pull-to-refresh and
 * load-more re-run the same request. Responses are parsed with Gson into
 * RequestResult<GradeListGson> and appended to the shared list field, which the adapter redraws.
 * Tapping a row stores the chosen class id and posts it to the user-update endpoint. Each row can
 * also toggle its favourite state through OkhttpUtil.collectionGrade.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.OnlineNowListAdapter;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.gson.GradeListGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.SwipeRefreshView;

import java.util.ArrayList;

import okhttp3.Call;

public class ClassActivity extends BaseActivity{

    TextView baseTitle;
    ListView classListView;
    SwipeRefreshView classSwipeRefresh;
    Button moreBookBt;
    /**
     * Read from the classType intent extra. A missing extra gives -1, which leaves the screen
     * without a title, adapter or data.
     */
    private int classType;
    OnlineNowListAdapter adapter;
    /**
     * A 1-based page index sent as p in the favourites request. Refresh resets it to 1 and each
     * load-more adds one.
     */
    private int page = 1;
    private static final int pageSize = 25;
    private UserEntity userEntity;
    /**
     * Rows gathered across pages. The same instance feeds the adapter and the item-click lookups
     * by position, and it is cleared only on refresh.
     */
    public ArrayList<GradeGson> list = new ArrayList<>();
    /**
     * Fixed ids that every row tap writes into the new_grade preferences. The gradeId parameter of
     * postUserData shadows this field.
     */
    private String gradeId="178";
    private String pressId="187";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        userEntity = Utils.getApplicationUserEntity();
        // Without a user entity the screen cannot handle taps or store ids per uid. It therefore
        // shows a login-timeout toast, calls repeatLogin and returns before any view is bound.
        if(userEntity == null){
            L.t(getApplicationContext(), "登录超时");
            repeatLogin();
            return;
        }
        // Binding must come before setSwipeRefreshViewListener and every other view access,
        // because the generated binder fills classSwipeRefresh, moreBookBt and the other view
        // fields.
        ButterKnife.bind(this);
        setSwipeRefreshViewListener();

        classType = getIntent().getIntExtra("classType", -1);

        if(getIntent().getBooleanExtra("showMore", false)){
            moreBookBt.setVisibility(View.VISIBLE);
        }else {
            moreBookBt.setVisibility(View.GONE);
        }

        // A missing classType stops setup here. Any other unlisted value still gets an adapter but
        // no title, and initData then requests nothing.
        if (classType == -1) return;

        if(classType == 0) baseTitle.setText("推荐教材");
        else if(classType == 1)  baseTitle.setText("历史教材");
        else if(classType == 2)  baseTitle.setText("收藏教材");

        // The row callback toggles the favourite: isfav 0 sends "1" and any other value sends "2".
        // The local flag changes only in onSuccess, so a failed request leaves the row as it was.
        adapter = new OnlineNowListAdapter(getApplicationContext(), list, (gson)->{
            String s;
            if(gson.isfav == 0) s = "1";
            else s = "2";

            OkhttpUtil.collectionGrade(s, gson.id, new InterfaceUtil.CollectionResultGradeListener() {
                @Override
                public void onSuccess() {
                    // s is captured by the listener, so the success branch knows which way was
                    // requested. For example, isfav 0 gives s "1", and isfav then becomes 1.
                    if(s.equals("1")) {
                        gson.isfav = 1;
                        L.t(getApplicationContext(), "收藏成功");
                    }
                    else {
                        gson.isfav = 0;
                        L.t(getApplicationContext(), "已取消收藏");
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String msg) {
                    L.t(getApplicationContext(), msg);
                }
            });
        });

        classListView.setAdapter(adapter);

        classListView.setOnItemClickListener((parent, view, position, id) ->{

            // Each tap overwrites the Free key with a comma-joined string that ends with the
            // gradeId and pressId fields, here ",178,187".
            SharedPreferences preferences = getSharedPreferences("new_grade", MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("Free","考试英语,专业四级,"  +gradeId +"," +pressId).apply();


            LogUtil.d("用户ID="+userEntity.getUid());
            // The class id is stored for this uid before the update request goes out, so this call
            // happens whether or not the server later accepts the update.
            SharedPreferencesUtil.setUserStartClassId(getApplicationContext(), userEntity.getUid(), list.get(position).id);
            postUserData(list.get(position).id, list.get(position).name,list.get(position).nid);
        });

        initData();
    }

    /**
     * Dispatches on classType. Types 1 and 2 share the favourites request and differ only in the
     * type parameter, "1" or "0".
     */
    private void initData(){
        if(classType == 0) requestGrade();
        else if(classType == 1) getCollectionGrade("1");
        else if(classType == 2) getCollectionGrade("0");
    }

    private void setSwipeRefreshViewListener(){
        // Refresh resets the page and empties both the list and the adapter before requesting
        // again, so old rows never mix with the new page 1.
        classSwipeRefresh.setOnRefreshListener(()->{
            page = 1;
            list.clear();
            adapter.initData(list);
            initData();
        });

        // Load-more keeps the existing rows and asks for the next page. The response handler then
        // appends the new rows.
        classSwipeRefresh.setOnLoadListener(()->{
            page++;
            initData();
        });
    }

    /**
     * Sends no p or ps parameter, so the page field has no effect on this request.
     */
    private void requestGrade(){

        YcGetBuild.get().url("https://api.app-host.example/api_product/rec")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Log.truncationE("class",response);
                        // The spinner stops before parsing, so it stops for every ret value.
                        classSwipeRefresh.setRefreshing(false);
                        RequestResult<GradeListGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<GradeListGson>>(){}.getType());

                        // ret "0" means success, "2000" triggers repeatLogin, and any other code
                        // shows the server's msg.
                        if("0".equals(result.ret)) {
                            // A successful response with a null list adds nothing and leaves the
                            // adapter unchanged.
                            if(result.data.list != null){
                                list.addAll(result.data.list);
                                adapter.initData(list);
                            }
                        }
                        else if("2000".equals(result.ret)){
                            repeatLogin();
                        }else{
                            L.t(getApplicationContext(), result.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getApplicationContext(), getString(R.string.intent_error));
                        classSwipeRefresh.setRefreshing(false);
                    }
                }).Build();
    }

    private void getCollectionGrade(String type){
        // Sends the page, the type and the page size of 25. For example, the third load-more after
        // a refresh sends p=4.
        YcGetBuild.get().url("https://api.app-host.example/api_product/favlist")
                .addParams("p", String.valueOf(page))
                .addParams("type", type)
                .addParams("ps",String.valueOf(pageSize))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getApplicationContext(), getString(R.string.intent_error));
                        classSwipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        classSwipeRefresh.setRefreshing(false);
                        RequestResult<GradeListGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<GradeListGson>>(){}.getType());


                        // Unlike requestGrade, this checks for a null parse result and lets it
                        // fall through to the generic error toast.
                        if(result != null && "0".equals(result.ret)) {
                            if(result.data.list != null){
                                list.addAll(result.data.list);
                                adapter.initData(list);
                            }
                        }
                        else if(result != null && "2000".equals(result.ret)){
                            repeatLogin();
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    /**
     * Sends the chosen class id and name. nid is not sent; after success it is stored locally
     * under sp_class_language for this uid.
     */
    private void postUserData(String gradeId,String name,String nid){
        // The in-memory user changes, is saved and the home screen opened only when the server
        // accepts the update.
        YcPostBuild build = YcPostBuild.post().url("https://api.app-host.example/api_user/update");
        build.addParams("vipcourseid",gradeId);
        build.addParams("vipcoursename",name);
        build.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getApplicationContext(), getString(R.string.intent_error));
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<Object> result = new Gson().fromJson(response, new TypeToken<RequestResult<Object>>(){}.getType());
                // A null result or any ret other than "0" stops here. Code 2000 calls repeatLogin;
                // otherwise the server msg, or the generic network error when nothing was parsed,
                // is shown.
                if(result == null || !"0".equals(result.ret)){
                    if(result != null && "2000".equals(result.ret)) repeatLogin();
                    else L.t(getApplicationContext(), result != null ? result.msg : getString(R.string.intent_error));
                    return;
                }
                userEntity.setVipcourseid(gradeId);
                userEntity.setVipcoursename(name);
                // If MusicApplication.the() returns null, the entity fields are already changed,
                // but nothing is saved and no navigation happens.
                final MusicApplication the = MusicApplication.the();
                if (the == null) return;
                the.setUserInfo(userEntity);
                // The grade-change flag is set on the application before the DAO update persists
                // the same userEntity.
                the.setChangeGrade(true);
                the.getDaoSession().getUserEntityDao().update(userEntity);


                SharedPreferencesUtil.setString(getApplicationContext(),"sp_class_language",userEntity.getUid(),nid);

                //跳转到主页面
                StartIntentConfig.startToHomeActivity(getApplicationContext());
            }
        }).Build();
    }


    /**
     * Has the public void method(View) signature that a layout's android:onClick handler needs; it
     * just closes the screen.
     */
    public void OnBack(View view) {
        finish();
    }

    /**
     * The generated binder calls this when moreBookBt is tapped. isJapan picks ChoiceClassActivity
     * with the uid and classType 1, or otherwise ChoiceBookActivity, and this screen finishes in
     * both cases.
     */
    public void onViewClicked() {
        if(MusicApplication.isJapan){
            Intent intent = new Intent(getApplicationContext(),ChoiceClassActivity.class);
            intent.putExtra("uId",userEntity.getUid());
            intent.putExtra("classType",1);
            startActivity(intent);
        }else {
            startActivity(new Intent(getApplicationContext(), ChoiceBookActivity.class));
        }
        finish();
    }
}
