package com.sinovoice.hcicloudsdk.common;

/**
 * Stand-in for the SinoVoice HCI cloud SDK's authorisation expiry holder (written from this app's
 * calls). Seconds since the epoch; the stand-in never fills it, as there is no authorisation.
 */
public class AuthExpireTime {
    private long expireTime;

    public long getExpireTime() {
        return expireTime;
    }
}
