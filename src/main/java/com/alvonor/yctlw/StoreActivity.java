package com.alvonor.yctlw;

import com.alvonor.yctlw.activitys.H5Activity;

/**
 * 商店：显示extra "url"的网页（扫码得到的非音频地址），没有时显示商城首页
 */
public class StoreActivity extends H5Activity {

    @Override
    protected String defaultUrl() {
        return "https://www.service.example/main/buy";
    }

    @Override
    protected String defaultTitle() {
        return "商店";
    }
}
