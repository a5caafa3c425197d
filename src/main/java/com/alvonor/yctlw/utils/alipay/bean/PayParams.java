/*
 * Three public mutable string fields, null until set, with no checks.
 */
package com.alvonor.yctlw.utils.alipay.bean;

/**
 * 类描述：下单参数(订单号、金额、商品名)
 */
public class PayParams {
    public String outTradeNo;
    public String totalAmount;
    public String subject;
}
