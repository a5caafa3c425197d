package com.alvonor.yctlw.persistentcookiejar;

import okhttp3.CookieJar;

/**
 * 可以清除的CookieJar
 */
public interface ClearableCookieJar extends CookieJar {

    /**
     * Remove all the saved cookies.
     */
    void clear();

    /**
     * Clear ONLY session cookies from the store. This means all cookies WITHOUT 'persistent' field
     */
    void clearSession();
}
