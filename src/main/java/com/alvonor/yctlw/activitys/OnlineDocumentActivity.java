/*
 * Overrides H5Activity's default address and title so that this screen opens the online help
 * document page.
 */
package com.alvonor.yctlw.activitys;

/**
 * 在线文档：帮助文档网页
 */
public class OnlineDocumentActivity extends H5Activity {

    @Override
    protected String defaultUrl() {
        return "https://www.service.example/info/help";
    }

    @Override
    protected String defaultTitle() {
        return "在线文档";
    }
}
