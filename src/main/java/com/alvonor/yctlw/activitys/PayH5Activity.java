/*
 * Opens an in-app web page for purchases. onCreate looks up the "token-new" cookie in the app's
 * persistent cookie store and appends its value as a query parameter to the purchase URL. It then
 * enables JavaScript and loads the page in a WebView. Links inside the page load in the same
 * WebView, and the back button closes the screen.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.List;

import okhttp3.Cookie;

public class PayH5Activity extends BaseActivity {

    private WebView webView;
    private ImageButton backBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_h5);

        initView();

        SharedPrefsCookiePersistor cookiePersistor = new SharedPrefsCookiePersistor(getApplicationContext());
        List<Cookie> cookies = cookiePersistor.loadAll();
        String token = null;
        if (cookies != null) {
            // Takes the first cookie named "token-new" and stops searching.
            for (Cookie cookie : cookies) {
                if (cookie.name().equals("token-new")) {
                    token = cookie.value();
                    break;
                }
            }
        }

        // Logs only whether a token was found, not its value.
        LogUtil.d("---2--" + (token != null));
        String payUrl = "https://api.shop.example/main/buy?token-new=" + token;
        WebSettings webSettings = webView.getSettings();
        //设置WebView支持JavaScript脚本
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(payUrl);

        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.pay_web_view);
        backBt = (ImageButton) findViewById(R.id.pay_back_bt);
        backBt.setOnClickListener((v) -> {
            finish();
        });
    }

}
