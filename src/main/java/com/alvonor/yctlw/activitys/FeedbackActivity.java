/*
 * Collects an error report about an audio item and posts it to the server. onCreate reads the item
 * id, type and time from the launching Intent and fills two grids with error labels. Each grid tap
 * toggles that label's check state, then appends or removes the label plus a "、" separator in the
 * edit box. Submit sends the box text, or "其他" when it is empty, together with the three Intent
 * values. The JSON reply then leads to a success toast and finish, to repeatLogin for ret "2000",
 * or to a failure toast with the server message.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.FeedbackErrorTypeAdapter;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserFedBackListGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcPostBuild;

import okhttp3.Call;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private GridView wdGridView;//词典错误类型
    private GridView enGridView;
    private TextView submit;//提交
    private EditText editText;


    /**
     * Working copy of the edit box text shared by both grid listeners; each tap reloads it from
     * the box first, so text the user typed by hand is kept.
     */
    private String content;
    private String mId;//音频id
    private String lrcType;//音频类型
    private String time;//音频时间


    /**
     * Labels for the grid bound to enAdapter; the label text itself is what gets inserted into the
     * feedback box.
     */
    private String[] enErrors = {"错词", "多词", "漏词"};
    private String[] wdErrors = {"词意", "拼写", "词性", "音标", "断句", "翻译", "其他"};

    private FeedbackErrorTypeAdapter enAdapter;
    private FeedbackErrorTypeAdapter wdAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mId = getIntent().getStringExtra("mId");
        lrcType = getIntent().getStringExtra("lrcType");
        time = getIntent().getStringExtra("time");
        initView();
        enAdapter = new FeedbackErrorTypeAdapter(getApplicationContext(),enErrors);
        enGridView.setAdapter(enAdapter);
        wdAdapter = new FeedbackErrorTypeAdapter(getApplicationContext(),wdErrors);
        wdGridView.setAdapter(wdAdapter);

        // The check state is read after initCheck(position), so the branch follows the state after
        // this tap. Example: tapping "多词" on an empty box gives "多词、", and tapping it again
        // removes "多词、" through replace, which also removes every other occurrence of that text in
        // the box.
        enGridView.setOnItemClickListener((parent, view, position, id) -> {
            enAdapter.initCheck(position);
            content = editText.getText().toString();
            if (enAdapter.getIsCheck(position)){
                content = content +enAdapter.getItem(position)+"、";
            }else {
                content = content.replace(enAdapter.getItem(position)+"、","");
            }
            editText.setText(content);
        });

        // Same toggle logic as the other grid, so labels from both grids share one box and appear
        // in tap order.
        wdGridView.setOnItemClickListener((parent, view, position, id) -> {
            wdAdapter.initCheck(position);
            content = editText.getText().toString();
            if (wdAdapter.getIsCheck(position)){
                content = content +wdAdapter.getItem(position)+"、";
            }else {
                content = content.replace(wdAdapter.getItem(position)+"、","");
            }
            editText.setText(content);
        });
    }

    private void initView() {
        enGridView = (GridView) findViewById(R.id.error_type_grid_view_en);
        wdGridView = (GridView) findViewById(R.id.error_type_grid_view_wd);
        editText = (EditText) findViewById(R.id.feedback_edit);
        submit = (TextView) findViewById(R.id.feedback_submit);
        submit.setOnClickListener(this);

    }

    /**
     * Closes the screen without sending anything.
     */
    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == submit) {
            //提交
            String content = editText.getText().toString();
            // An empty box still produces a request, because content falls back to "其他" and the
            // server never receives an empty content field.
            if (TextUtils.isEmpty(content)) {
                content = "其他";
            }
            YcPostBuild.post().url("https://api.app-server.example/api_product/error")
                    .addParams("courseid", mId)
                    .addParams("type", lrcType)
                    .addParams("times", time)
                    .addParams("content", content)
                    .execute(new InterfaceUtil.GetBuildListener() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network failure only shows a toast; the screen stays open, so the
                            // user can submit again.
                            Toast.makeText(getApplicationContext(), "反馈信息提交失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Gson gson = new Gson();
                            RequestResult<UserFedBackListGson> userFedBackListGson = gson.fromJson(response, new TypeToken<RequestResult<UserFedBackListGson>>() {
                            }.getType());
                            // ret "0" means the report was accepted and closes the screen; "2000"
                            // hands off to repeatLogin; any other code shows the server's msg
                            // text.
                            if (userFedBackListGson.ret.equals("0")) {
                                Toast.makeText(getApplicationContext(), "提交成功,谢谢您的反馈", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if("2000".equals(userFedBackListGson.ret)){
                                //重复登录
                                repeatLogin();
                            }else {
                                Toast.makeText(getApplicationContext(), "反馈信息提交失败," + userFedBackListGson.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).Build();
        }
    }


}
