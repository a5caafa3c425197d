/*
 * Holds public profile strings together with errcode and errmsg fields, all plain and mutable.
 */
package com.alvonor.yctlw.entity;

public class WXUserEntity {
    public String headimgurl;
    public String openid;
    public String unionid;
    public String nickname;
    public String sex;
    public String errcode;
    public String errmsg;
}
