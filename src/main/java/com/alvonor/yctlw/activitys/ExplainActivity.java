package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.ExplainGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Call;

/**
 * 文字说明：题型（pId + qId）的说明文字，与VideoExplainActivity的视频说明相对。
 * The caller goes on (request 18) once the user closes it.
 */
public class ExplainActivity extends BaseActivity {
    private TextView contentTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String explain = SentenceDataHelperUtil.getExplain(getIntent().getStringExtra("pId"), getIntent().getStringExtra("qId"));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        TextView titleTv = new TextView(this);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setText(explain);
        root.addView(titleTv);
        ScrollView scrollView = new ScrollView(this);
        contentTv = new TextView(this);
        contentTv.setPadding(0, 30, 0, 30);
        scrollView.addView(contentTv);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button closeBt = new Button(this);
        closeBt.setText(R.string.sure);
        closeBt.setOnClickListener(v -> finish());
        root.addView(closeBt);
        setContentView(root);
        if (!TextUtils.isEmpty(explain)) {
            initBaseLoadingDialog();
            dialog.show();
            getExplain(explain);
        }
    }

    private void getExplain(String title) {
        YcGetBuild.get().url("https://api.app-host.example/api_user/help")
                .addParams("title", title)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        L.t(getApplicationContext(), getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        RequestResult<ExplainGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<ExplainGson>>() {
                        }.getType());
                        if ("0".equals(result.ret) && result.data != null && result.data.explain != null && result.data.explain.getText() != null) {
                            contentTv.setText(Html.fromHtml(result.data.explain.getText()));
                        } else {
                            checkIntent(result);
                        }
                    }
                }).Build();
    }
}
