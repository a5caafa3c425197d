/*
 * Public snake_case fields mirroring a token response: access and refresh tokens, openid, scope,
 * expiry and error details.
 */
package com.alvonor.yctlw.entity;

/**
 * 查询授权码 entity
 */

public class AuthCodeEntity {
    public String access_token;
    public String refresh_token;
    public String openid;
    public String scope;
    public int expires_in;
    public String errcode;
    public String errmsg;
}
