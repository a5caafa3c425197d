package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform list (proprietary, not served), written from this
 * app's calls.
 */
public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
