/*
 * Shows the store page set up by the parent's onCreate. When the intent carries a non-empty "url"
 * extra, it loads that page into the same web view instead, which needs the parent to have already
 * set the layout containing pay_web_view.
 */
package com.alvonor.yctlw;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alvonor.yctlw.activitys.PayH5Activity;

/**
 * 商店：PayH5Activity的商城（带当前登录的token-new）；有extra "url"（扫码得到的非音频地址）时显示该网页
 */
public class StoreActivity extends PayH5Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            ((WebView) findViewById(R.id.pay_web_view)).loadUrl(url);
        }
    }
}
