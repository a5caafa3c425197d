/*
 * Shows a grid of grades the user can buy, fetched from the server, and reloads it after a
 * successful payment. onCreate binds the grid to an adapter that starts with no list, then
 * requestGrade posts the request and passes the parsed grade list to the adapter. The adapter
 * opens payment with request code 900, and onActivityResult fetches the grades again when that
 * screen reports success, so a bought item changes its button label.
 */
package com.alvonor.yctlw.onlinemall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.gson.ForediteGson;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.MusicOkHttpUtil;
import com.alvonor.yctlw.utils.RequestStringCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 在线年级商城
 */
public class OnlineMallActivity extends BaseActivity {

    private ArrayList<GradeGson> gradeGsons;    // 后台返回数据存储
    private OnlineMallAdapter onlineMallAdapter;// 在线商城年级适配器
    private GridView gridView;                  // 在线商城年级gridView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_mall);

        initView();
        onlineMallAdapter = new OnlineMallAdapter(this,null);
        gridView.setAdapter(onlineMallAdapter);
        requestGrade();
    }

    /**
     * 初始化View
     */
    private void initView() {
        gridView = findViewById(R.id.online_mall_gridView);
        // The cast needs the grid's parent to be a LinearLayout; setMargins takes pixels, so the
        // 20 px side margins vary in physical size across screen densities.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        params.setMargins(20,0,20,0);
        gridView.setLayoutParams(params);
    }

    /**
     * 从服务器中请求年级数据
     */
    private void requestGrade() {
        PostFormBuilder builder = OkHttpUtils.post().url("https://api.courseshop.example/api_user/foredit");
        MusicOkHttpUtil.addCommonParams(builder);
        builder.build().execute(new RequestStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Log.i("class",response);
                RequestResult<ForediteGson> requestResult =
                        new Gson().fromJson(response, new TypeToken<RequestResult<ForediteGson>>(){}.getType());
                // Only ret "0" updates the grid; any other ret leaves the previous list on screen
                // and shows no message.
                if ("0".equals(requestResult.ret)) {
                    ForediteGson foredite = requestResult.data;
                    gradeGsons = foredite.grade;
                    onlineMallAdapter.initData(gradeGsons);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 900 is the request code the adapter passes when it opens PayActivity, and 902 is the
        // result code checked here for a finished payment.
        if (requestCode == 900) {
            if (resultCode == 902) {
                boolean paySuccess = data.getBooleanExtra("isPaySuccess", false);
                if (paySuccess) {
                    Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                    // Fetching again refreshes isbuy and prices, so the adapter relabels the
                    // purchased grade's button.
                    requestGrade();
                }
            }
        }
    }

    /**
     * 返回事件
     */
    public void OnBack(View view) {
        finish();
    }


}
