package com.baidu.translate.ocr;

import android.content.Context;

/**
 * Stand-in for the Baidu translate SDK's client factory (proprietary, not served), written from
 * this app's calls.
 */
public class OcrClientFactory {
    public static OcrClient create(Context context, String appId, String secretKey) {
        return new OcrClient();
    }
}
