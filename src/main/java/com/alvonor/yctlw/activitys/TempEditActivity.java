/*
 * Lets the user edit lyric lines and submit them. The launching Intent supplies the path, id and
 * type; the lines are loaded through LrcParser and wrapped as LrcEditUtil rows for a
 * UserEditAdapter list. Tapping a row records its index and asks the adapter to mark it selected.
 * The submit button joins the adapter's current rows into one text and posts it with the id and
 * type to the save endpoint. Only when the server answers ret "0" is the file at path overwritten
 * with that text and the screen closed.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.UserEditAdapter;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserFedBackGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.LrcEditUtil;
import com.alvonor.yctlw.utils.YcPostBuild;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class TempEditActivity extends BaseActivity implements UserEditAdapter.UserEditOnPlayListener {
    private String path;
    private List<String> editLrcList;
    private UserEditAdapter userEditAdapter;
    private ListView editListView;
    private TextView title;
    private List<LrcEditUtil> myLrcEditUtils;
    /**
     * Index of the last tapped row; it is still 0 when the adapter is built in onCreate, so the
     * adapter starts with row 0.
     */
    private int position;
    private TempEditActivity instance;
    private String id;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        instance = this;
        initView();
        id = getIntent().getStringExtra("id");
        path = getIntent().getStringExtra("path");
        type = getIntent().getStringExtra("type");
        // Only whether a sibling file named path plus ".tmp" exists is used here; that flag is
        // passed to LrcParser together with path.
        File file = new File(path + ".tmp");
        boolean tmpExist = file.exists();
        editLrcList = LrcParser.getUserEditLrc(path, tmpExist);
        title.setText("编辑临时歌词");
        // Passing null means there are no feedback entries to match, so every row starts with a
        // count of 0.
        myLrcEditUtils = initData(null);
        // No player here, so no play control; type 5 (the temporary lyric) offers the preview.
        userEditAdapter = new UserEditAdapter(getApplicationContext(), myLrcEditUtils, position, instance, false, 5, id);
        editListView.setAdapter(userEditAdapter);
    }

    public void initView() {
        title = (TextView) findViewById(R.id.base_title);
        editListView = (ListView) findViewById(R.id.user_edit);
        LinearLayout editLrcTypeBg = (LinearLayout) findViewById(R.id.edit_lrc_type_bg);
        editLrcTypeBg.setVisibility(View.GONE);
        Button editSubmit = (Button) findViewById(R.id.edit_submit);
        editListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click parameter shadows the field, so the qualified name is needed to store
                // the tapped index.
                TempEditActivity.this.position = position;
                userEditAdapter.initSelect(position);
            }
        });
        editSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = "";
                // Each row's content is followed by CRLF, so rows "a" and "b" give "a\r\nb\r\n",
                // with the trailing break included.
                for (LrcEditUtil l : userEditAdapter.getEditLrcList()) {
                    str += l.getContent() + "\r\n";
                }
                postLrc(str);
            }
        });
    }

    public void OnBack(View view) {
        finish();
    }

    private void postLrc(final String lrc) {
        YcPostBuild.post().url("https://api.app.example/api_product/savesong")
                .addParams("id", id)
                .addParams("type", type)
                .addParams("content", lrc)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult result = gson.fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        Log.d("Edit", response);
                        // The local file is rewritten only after the server accepts the text, so a
                        // rejected post leaves the file as it was.
                        if (result.ret.equals("0")) {
                            File file = new File(path);
                            BufferedWriter bw = null;
                            try {
                                // Passing false to FileOutputStream overwrites the file instead of
                                // appending, and the charset is set to UTF-8 explicitly rather
                                // than the platform default.
                                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
                                bw.write(lrc);
                                // The success toast and finish() run only if the write did not
                                // throw; on an exception the screen stays open and the failure
                                // toast is shown.
                                Toast.makeText(TempEditActivity.this.getApplicationContext(), "编辑成功", Toast.LENGTH_LONG).show();
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(TempEditActivity.this.getApplicationContext(), "保存本地歌词失败", Toast.LENGTH_LONG).show();
                            } finally {
                                // The writer is closed here on both paths, which also flushes the
                                // buffered text to the file.
                                if (bw != null) {
                                    try {
                                        bw.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else if ("2000".equals(result.ret)) {
                            // ret "2000" sends the user through the inherited repeatLogin; any
                            // other ret produces no reaction.
                            repeatLogin();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                }).Build();
    }


    @Override
    public void onPlayListener(int position, int num) {


    }

    /**
     * Turns each loaded line into a row whose num is the number of entries in list whose
     * getTimes() string is contained in that line. For example, if two entries' times both appear
     * in one line, num is 2. A null list skips the count, so every num is 0.
     */
    private List<LrcEditUtil> initData(List<UserFedBackGson> list) {
        int num;
        List<LrcEditUtil> myLrcEditUtils = new ArrayList<>();
        for (String str : editLrcList) {
            num = 0;
            LrcEditUtil lrcEditUtil = new LrcEditUtil();
            if (list != null) {
                for (UserFedBackGson userFedBackGson : list) {
                    if (str.contains(userFedBackGson.getTimes()))
                        num++;
                }
            }
            lrcEditUtil.setContent(str);
            lrcEditUtil.setNum(num);
            myLrcEditUtils.add(lrcEditUtil);
        }
        return myLrcEditUtils;

    }
}
