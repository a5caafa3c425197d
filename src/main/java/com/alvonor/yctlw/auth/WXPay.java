package com.alvonor.yctlw.auth;

// 微信支付
public class WXPay   {

}
