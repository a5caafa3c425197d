/*
 * Defines storage for OkHttp cookies that supports loading all of them, saving or removing a
 * batch, and wiping everything.
 */
package com.alvonor.yctlw.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
