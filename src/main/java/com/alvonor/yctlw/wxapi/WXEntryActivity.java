/*
 * Takes all of its behaviour from the Umeng social library's Weixin callback activity, adding
 * none.
 */
package com.alvonor.yctlw.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
