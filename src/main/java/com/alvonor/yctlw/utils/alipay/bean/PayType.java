/*
 * Two constants. Renaming one changes the text that name() yields.
 */
package com.alvonor.yctlw.utils.alipay.bean;

/**
 * 类描述：支付方式；名称即发送给服务器的payid
 */
public enum PayType {
    alipay,
    weixinpay
}
