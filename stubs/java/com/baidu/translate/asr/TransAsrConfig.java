package com.baidu.translate.asr;

/**
 * Stand-in for the Baidu translate SDK's speech-translation settings (proprietary, not served),
 * written from this app's calls.
 */
public class TransAsrConfig {
    public TransAsrConfig(String appId, String secretKey) {
    }

    public void setPartialCallbackEnabled(boolean enabled) {
    }

    public void setAutoPlayTts(boolean autoPlay) {
    }
}
