/*
 * Gives OkHttp an in-memory cookie cache backed by a persistor. The cache is filled from the
 * persistor on construction and again on clearSession, and responses add their cookies to the
 * cache and the persistent ones to the persistor. Each request then gets the cookies that match
 * its URL. Every method is synchronized on the jar, so cache and persistor change together.
 */
package com.alvonor.yctlw.persistentcookiejar;

import com.alvonor.yctlw.persistentcookiejar.cache.CookieCache;
import com.alvonor.yctlw.persistentcookiejar.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 持久化的CookieJar: every cookie lives in the cache; the persistent ones are also written to the
 * persistor, so they outlive the process. Expired cookies are dropped from both when met.
 */
public class PersistentCookieJar implements ClearableCookieJar {

    private final CookieCache cache;
    private final CookiePersistor persistor;

    public PersistentCookieJar(CookieCache cache, CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        this.cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        // Session cookies, whose persistent() is false, stay only in the cache, so clearSession or
        // a restart loses them.
        List<Cookie> persistent = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistent.add(cookie);
            }
        }
        persistor.saveAll(persistent);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            // Expiry is compared in wall-clock milliseconds, and removal goes through the cache's
            // iterator, so that iterator must support remove.
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        if (!expired.isEmpty()) {
            persistor.removeAll(expired);
        }
        return valid;
    }

    @Override
    public synchronized void clearSession() {
        cache.clear();
        // Refilling from the persistor after clearing drops exactly the session cookies.
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }
}
