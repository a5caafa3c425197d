package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC engine-init listener (proprietary, not served), written from this
 * app's calls; code 0 is success.
 */
public interface InitListener {
    void onInit(int code);
}
