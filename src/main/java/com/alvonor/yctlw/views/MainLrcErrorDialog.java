/*
 * Collects an error report for a course item and posts it as a form with OkHttpUtils. The user
 * toggles labels in two grids and may type free text. The toggle handlers keep the running content
 * string in step with the adapters' check state, and the submit button joins it with the typed
 * text. initData supplies the course id, type and time, which are posted exactly as stored. A
 * successful reply clears the labels, text and checks and dismisses the dialog; cancel clears the
 * labels and checks but keeps the typed text.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.FeedbackErrorTypeAdapter;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserFedBackListGson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class MainLrcErrorDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private Button cancel, sure;

    private GridView wdGridView, enGridView;
    private EditText editText;

    private FeedbackErrorTypeAdapter enAdapter, wdAdapter;

    /**
     * These are the label sets for the two grids. Each adapter's getItem returns the label text
     * that gets added to or removed from content.
     */
    private String[] enErrors = {"错词", "多词", "漏词"};

    private String[] wdErrors = {"词意", "拼写", "词性", "音标", "断句", "翻译", "其他"};

    /**
     * These are set only by initData and are posted as courseid, type and times.
     */
    private String mId, lrcType, time;

    /**
     * Holds the checked labels in tap order, each followed by 、. For example, tapping 错词 then 拼写
     * gives "错词、拼写、", and unchecking 错词 leaves "拼写、".
     */
    private String content = "";

    public MainLrcErrorDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_lrc_error_dialog);
        // The context is cast to Activity, so this dialog must be built with an Activity context.
        // The width is five sevenths of the screen, e.g. 1080 * 5 / 7 = 771 px.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth() * 5 / 7;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        cancel = findViewById(R.id.error_cancel);
        sure = findViewById(R.id.error_submit);
        wdGridView = findViewById(R.id.main_lrc_error_wd);
        enGridView = findViewById(R.id.main_lrc_error_en);
        editText = findViewById(R.id.main_lrc_error_edit);

        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);


        enAdapter = new FeedbackErrorTypeAdapter(context, enErrors);
        enGridView.setAdapter(enAdapter);

        wdAdapter = new FeedbackErrorTypeAdapter(context, wdErrors);
        wdGridView.setAdapter(wdAdapter);

        enGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // initCheck runs first so that getIsCheck reflects the state after this tap, and
                // the append or removal then mirrors it. replace removes every copy of the label
                // together with its 、.
                enAdapter.initCheck(position);
                if (enAdapter.getIsCheck(position)) {
                    content += enAdapter.getItem(position) + "、";
                } else {
                    content = content.replace(enAdapter.getItem(position) + "、", "");
                }
            }
        });

        wdGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same toggling as the first grid and writes into the same content
                // string, so labels from both grids are mixed in tap order.
                wdAdapter.initCheck(position);
                if (wdAdapter.getIsCheck(position)) {
                    content += wdAdapter.getItem(position) + "、";
                } else {
                    content = content.replace(wdAdapter.getItem(position) + "、", "");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == cancel) {
            dismiss();
            // editText is not cleared here, unlike after a successful submit, so the typed text is
            // still there if this dialog instance is shown again.
            content = "";
            enAdapter.initcheckErrors();
            wdAdapter.initcheckErrors();
        } else if (view == sure) {
            // The typed text goes after the labels, e.g. "<label>、<text>". content is reset only
            // on ret "0"; the typed text is not stored in it, so each submit sends it once.
            String postContent = content + editText.getText();
            if (TextUtils.isEmpty(postContent)) {
                // With nothing checked and nothing typed, a report is still posted, using this
                // fixed label as the content.
                postContent = "其他";
            }
            OkHttpUtils.post()
                    .url("https://api.example/api_product/error")
                    .addParams("courseid", mId)
                    .addParams("type", lrcType)
                    .addParams("times", time)
                    .addParams("content", postContent)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(context, "反馈信息提交失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Gson gson = new Gson();
                            // The reply is parsed into RequestResult. Only ret equal to "0" counts
                            // as success; any other value shows the returned msg in the toast.
                            RequestResult result = gson.fromJson(response, new TypeToken<RequestResult<UserFedBackListGson>>() {
                            }.getType());
                            if (result.ret.equals("0")) {
                                Toast.makeText(context, "报错信息已提交,谢谢您的反馈", Toast.LENGTH_SHORT).show();
                                content = "";
                                editText.setText("");
                                enAdapter.initcheckErrors();
                                wdAdapter.initcheckErrors();
                                dismiss();
                            } else {
                                Toast.makeText(context, "反馈信息提交失败," + result.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * The parameter order differs from the field names: the second argument goes to time and the
     * third to lrcType.
     */
    public void initData(String mId, String times, String type) {
        this.mId = mId;
        this.lrcType = type;
        this.time = times;
    }
}
