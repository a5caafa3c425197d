/*
 * A mutable public field, null until assigned, with no methods.
 */
package com.alvonor.yctlw.utils.alipay.bean;

/**
 * 类描述：支付应用标识；签名在服务器完成，客户端不持有密钥
 */
public class KeyEntity {
    public String appId;
}
