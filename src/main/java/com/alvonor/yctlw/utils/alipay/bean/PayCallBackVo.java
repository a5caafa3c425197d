/*
 * Immutable payment result. The three strings are fixed in the constructor and only read
 * afterwards. Alipay.pay builds one with status "6001" and the out_trade_no taken from the order
 * text.
 */
package com.alvonor.yctlw.utils.alipay.bean;

/**
 * 类描述：支付结果(状态码、说明、商户订单号)
 */
public class PayCallBackVo {
    private final String resultStatus;
    private final String memo;
    private final String outTradeNo;

    public PayCallBackVo(String resultStatus, String memo, String outTradeNo) {
        this.resultStatus = resultStatus;
        this.memo = memo;
        this.outTradeNo = outTradeNo;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }
}
