/*
 * Builds cookie jars over SharedPreferences-backed persistors on one Context and checks what
 * outlives a jar: a later cookie with the same name replaces the earlier one, a cookie without an
 * expiry is not sent by a new jar, clear() empties both memory and storage, and an expired cookie
 * is written on save but dropped from storage the next time a request loads cookies.
 */
package com.alvonor.yctlw.persistentcookiejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvonor.yctlw.persistentcookiejar.cache.SetCookieCache;
import com.alvonor.yctlw.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login session is the cookie token-new; it must outlive the process and go on clear(). */
@RunWith(RobolectricTestRunner.class)
public class PersistentCookieJarTest {

    private final HttpUrl url = HttpUrl.get("https://api.example.com/api_user/login");

    private static Cookie cookie(String name, String value, long expiresAt) {
        Cookie.Builder b = new Cookie.Builder().domain("api.example.com").path("/").name(name).value(value);
        // An expiresAt of 0 leaves the builder without an expiry, which in OkHttp makes a session
        // cookie rather than a persistent one.
        return expiresAt == 0 ? b.build() : b.expiresAt(expiresAt).build();
    }

    /**
     * Every jar made on the same Context reads the same stored cookies, so a fresh jar here plays
     * the app after a restart.
     */
    private ClearableCookieJar newJar(Context context) {
        return new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
    }

    @Test
    public void tokenSurvivesANewJarAndClearRemovesIt() {
        Context context = RuntimeEnvironment.getApplication();
        // 3600_000 ms puts the expiry one hour ahead.
        long later = System.currentTimeMillis() + 3600_000L;
        newJar(context).saveFromResponse(url, Arrays.asList(cookie("token-new", "old", later),
                cookie("token-new", "abc", later), cookie("session", "s", 0)));

        ClearableCookieJar jar = newJar(context);
        List<Cookie> sent = jar.loadForRequest(url);
        assertEquals(1, sent.size());
        assertEquals("abc", sent.get(0).value());
        assertEquals("abc", new SharedPrefsCookiePersistor(context).loadAll().get(0).value());

        jar.clear();
        assertTrue(jar.loadForRequest(url).isEmpty());
        assertTrue(newJar(context).loadForRequest(url).isEmpty());
    }

    @Test
    public void expiredCookieIsNotSentAndLeavesTheStore() {
        Context context = RuntimeEnvironment.getApplication();
        newJar(context).saveFromResponse(url,
                Arrays.asList(cookie("token-new", "t", System.currentTimeMillis() - 1000L)));

        // Saving wrote the expired cookie to storage; loading for a request then filters it out
        // and deletes it, as the next two assertions show.
        assertEquals(1, new SharedPrefsCookiePersistor(context).loadAll().size());
        assertTrue(newJar(context).loadForRequest(url).isEmpty());
        assertTrue(new SharedPrefsCookiePersistor(context).loadAll().isEmpty());
    }
}
