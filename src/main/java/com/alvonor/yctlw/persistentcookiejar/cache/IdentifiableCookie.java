package com.alvonor.yctlw.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Wraps a Cookie so that two cookies with the same name, domain, path, secure and host-only flags
 * are equal: a newer one of them replaces the older in a set.
 */
class IdentifiableCookie {

    private final Cookie cookie;

    IdentifiableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    static List<IdentifiableCookie> decorateAll(Collection<Cookie> cookies) {
        List<IdentifiableCookie> list = new ArrayList<>(cookies.size());
        for (Cookie cookie : cookies) {
            list.add(new IdentifiableCookie(cookie));
        }
        return list;
    }

    Cookie getCookie() {
        return cookie;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IdentifiableCookie)) {
            return false;
        }
        Cookie that = ((IdentifiableCookie) other).cookie;
        return that.name().equals(cookie.name())
                && that.domain().equals(cookie.domain())
                && that.path().equals(cookie.path())
                && that.secure() == cookie.secure()
                && that.hostOnly() == cookie.hostOnly();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + cookie.name().hashCode();
        hash = 31 * hash + cookie.domain().hashCode();
        hash = 31 * hash + cookie.path().hashCode();
        hash = 31 * hash + (cookie.secure() ? 0 : 1);
        hash = 31 * hash + (cookie.hostOnly() ? 0 : 1);
        return hash;
    }
}
