/*
 * Callback pair reporting whether a payment succeeded or failed.
 */
package com.alvonor.yctlw.auth;

public interface PayResultCallback {

    /**
     * 支付成功
     */
     void paySucc();

    /**
     * 支付失败
     */
     void payFault();

}
