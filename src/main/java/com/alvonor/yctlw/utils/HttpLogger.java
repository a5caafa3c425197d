/*
 * Forwards each OkHttp logging-interceptor message to L.d under the tag HttpLogInfo.
 */
package com.alvonor.yctlw.utils;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 处理okHttp的log日志
 */

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        L.d("HttpLogInfo", message);
    }
}
