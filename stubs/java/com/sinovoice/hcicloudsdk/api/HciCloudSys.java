package com.sinovoice.hcicloudsdk.api;

import android.content.Context;

import com.sinovoice.hcicloudsdk.common.AuthExpireTime;

/**
 * Stand-in for the SinoVoice HCI cloud SDK's system API (proprietary, not served), written from
 * this app's calls. Initialising works, but the licence stays in force: there is never a valid
 * authorisation, hciGetAuthExpireTime reports none and hciCheckAuth (the licence server) always
 * refuses.
 */
public class HciCloudSys {
    /** Result: success. */
    static final int OK = 0;
    /** Result: already initialised. */
    static final int ALREADY_INIT = 101;
    /** Result: not initialised. */
    static final int NOT_INIT = 1;
    /** Result: no valid authorisation. */
    public static final int NO_AUTH = 11;
    /** Result: the licence server refused. */
    static final int AUTH_REFUSED = 12;

    private static boolean initialised;

    public static synchronized int hciInit(String config, Context context) {
        if (initialised) return ALREADY_INIT;
        initialised = true;
        return OK;
    }

    public static synchronized int hciGetAuthExpireTime(AuthExpireTime expireTime) {
        return initialised ? NO_AUTH : NOT_INIT;
    }

    public static synchronized int hciCheckAuth() {
        return initialised ? AUTH_REFUSED : NOT_INIT;
    }

    public static synchronized int hciRelease() {
        if (!initialised) return NOT_INIT;
        initialised = false;
        return OK;
    }
}
