package com.alvonor.yctlw.auth;

// 支付抽象
public abstract class AbstractPay {

}
