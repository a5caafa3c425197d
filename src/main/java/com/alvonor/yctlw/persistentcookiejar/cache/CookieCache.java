/*
 * Defines a cache of OkHttp cookies that can be iterated, bulk-filled and emptied.
 */
package com.alvonor.yctlw.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    void addAll(Collection<Cookie> cookies);

    void clear();
}
