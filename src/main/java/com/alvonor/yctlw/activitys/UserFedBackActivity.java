/*
 * Lists users' feedback entries for one lyric item loaded from a server, lets each entry be
 * deleted, and, for one feedback mode, opens the editor at a tapped entry's time. onCreate reads
 * the intent extras, sets up an empty adapter with this activity as its delete listener, and sends
 * the list request. The response fills userFedBackGsonList, finds the first entry whose time
 * appears in lrcContent, passes that index to the adapter and scrolls to it. A delete request
 * removes the entry locally on success and shifts the remembered index, and a ret of "2000" from
 * either request calls repeatLogin.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.UserFedBackAdapter;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserFedBackGson;
import com.alvonor.yctlw.gson.UserFedBackListGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.util.List;

import okhttp3.Call;

public class UserFedBackActivity extends BaseActivity implements UserFedBackAdapter.UserFedBackAdapterDeleteOnClickListener {

    /**
     * Apart from lrcType and lrcContent, these extras are only passed on to EditActivity; mId and
     * lrcType are also the query parameters of the list request.
     */
    private String mId,lrcType,path,musicPath,musicTitle,lrcContent;
    private ListView listView;
    private TextView title;
    private UserFedBackAdapter userFedBackAdapter;
    private  List<UserFedBackGson> userFedBackGsonList;
    /**
     * fedBackPosition is -1 when no entry matches lrcContent; otherwise it is that entry's index
     * in userFedBackGsonList.
     */
    private int position,fedBackType,type,fedBackPosition=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fed_back);
        mId = getIntent().getStringExtra("id");
        lrcType = getIntent().getStringExtra("lrcType");
        path = getIntent().getStringExtra("path");
        musicPath = getIntent().getStringExtra("musicPath");
        // The "index" extra is kept as position and sent back unchanged as "index" when
        // EditActivity is opened.
        position = getIntent().getIntExtra("index", 0);
        fedBackType = getIntent().getIntExtra("fedBackType", 0);
        musicTitle = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        lrcContent = getIntent().getStringExtra("lrcContent");
        initView();
        title.setText("用户反馈");
        // The adapter starts with null data and is filled by initData once the list response
        // arrives.
        userFedBackAdapter = new UserFedBackAdapter(getApplicationContext(),null);
        userFedBackAdapter.setUserFedBackAdapterDeleteOnClickListener(this);
        listView.setAdapter(userFedBackAdapter);
        getUserFedBack();
    }
    private void initView() {
        listView = findViewById(R.id.user_fed_back_list);
        title = findViewById(R.id.base_title);

        // Only fedBackType 0, which is also the default when the extra is missing, makes rows
        // tappable.
        if (fedBackType == 0) {
            listView.setOnItemClickListener((parent, itemView, index, id) -> {
                Intent intent = new Intent(UserFedBackActivity.this, EditActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("id", mId);
                intent.putExtra("type", type);
                intent.putExtra("index", position);
                intent.putExtra("musicPath", musicPath);
                intent.putExtra("title", musicTitle);
                // The row index reads straight from userFedBackGsonList, the list the adapter was
                // given, to send that entry's time to the editor.
                intent.putExtra("time",userFedBackGsonList.get(index).getTimes());
                startActivity(intent);
            });
        }
    }
    public void OnBack(View view) {
        finish();
    }
    private void getUserFedBack() {
        YcGetBuild
                .get()
                .url("https://api.app.example/api_product/errorlist")
                .addParams("id",mId)
                .addParams("type",lrcType)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(UserFedBackActivity.this.getApplicationContext(), "删除失败,请检查网络是否连接", Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("errorLrc", response);
                        Gson gson = new Gson();
                        RequestResult<UserFedBackListGson> result = gson.fromJson(response,
                                new TypeToken<RequestResult<UserFedBackListGson>>(){}.getType());
                       // A ret of "0" means success; result.data.list can be null, and the null
                       // check below covers that before the loop.
                       if (result.ret.equals("0")) {
                           userFedBackGsonList = result.data.list;
                           /*查询反馈的行数*/
                            if (!TextUtils.isEmpty(lrcContent) && userFedBackGsonList != null) {
                                for (int i = 0; i < userFedBackGsonList.size(); i ++){
                                    // A substring test where the first match wins: with entry
                                    // times T0, T1 and T2, and only T1 and T2 in lrcContent,
                                    // fedBackPosition becomes 1.
                                    if (lrcContent.contains(userFedBackGsonList.get(i).getTimes())){
                                        fedBackPosition = i;
                                        break;
                                    }
                                }
                            }
                            userFedBackAdapter.initData(userFedBackGsonList,fedBackPosition);

                            // This local variable hides the position field; it scrolls to the
                            // matched row, or to row 0 when nothing matched.
                            int position = 0;
                            if (fedBackPosition != -1){
                                position = fedBackPosition;
                            }
                            listView.setSelection(position);
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                       }
                    }
                })
                .Build();
    }
    @Override
    public void delete(int index) {
        // The adapter's row index is used as the index into userFedBackGsonList to get the server
        // id to delete.
        deleteUserFedBack(userFedBackGsonList.get(index).getId(),index);
    }

    private void deleteUserFedBack(String id, final int position) {
        YcGetBuild
                .get()
                .url("https://api.app.example/api_product/delerror")
                .addParams("id",id)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(UserFedBackActivity.this.getApplicationContext(), "删除失败,请检查网络是否连接", Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult result = gson.fromJson(response,
                                new TypeToken<RequestResult>(){}.getType());
                        if (result.ret.equals("0")) {
                            // The local entry is removed only after the server reports success, so
                            // a failed request leaves the list as it was.
                            userFedBackGsonList.remove(position);
                            // fedBackPosition is shifted to follow the removal rather than
                            // recomputed from lrcContent.
                            if (position == fedBackPosition) {
                                fedBackPosition = -1;
                            } else if (position < fedBackPosition) {
                                fedBackPosition--;
                            }
                            // The adapter gets the shortened list and the adjusted index again, so
                            // the highlighted row stays on the same entry.
                            userFedBackAdapter.initData(userFedBackGsonList,fedBackPosition);
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        }
                    }
                })
                .Build();
    }

}
