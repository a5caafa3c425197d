/*
 * Checks two logins on one login screen against the local server. First a wrong password must be
 * refused, with the server's message as a toast and no user stored. Then the right password on the
 * same screen must store uid 10001 in the app and in UserUtil, and save a non-empty token-new
 * cookie. waitFor bridges the network threads by running the main looper until a condition holds
 * or 10 s pass.
 */
package com.alvonor.yctlw.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.jobs.JobEnv;
import com.alvonor.yctlw.localserver.LocalServer;
import com.alvonor.yctlw.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.alvonor.yctlw.utils.UserUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.Cookie;

/**
 * Phone login against the local app server, beyond the start (StartTest): a wrong password is
 * refused with the server's message, and a login keeps the user and the session cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port; the app reads the address from the system property.
        server = LocalServer.start(0);
        System.setProperty(MusicApplication.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared before the server stops, so no later class picks up this
        // address.
        System.clearProperty(MusicApplication.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void wrongPasswordIsRefusedAndLoginKeepsSession() {
        Application app = RuntimeEnvironment.getApplication();
        // Built without an intent, so the test starts at the login screen and skips the splash
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.phone_ed);
        EditText password = login.findViewById(R.id.password_ed);
        Button loginButton = button((ViewGroup) phone.getParent(), login.getString(R.string.login));

        phone.setText("13800000001");
        password.setText("654321");
        JobEnv.tap(loginButton);
        // Waits for any toast, then requires the latest toast to be exactly the server's refusal
        // text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // After a refusal, no user may be stored.
        assertNull(MusicApplication.the().getUserInfo());

        password.setText("123456");
        // The same button is tapped again on the same screen, now with the right password.
        JobEnv.tap(loginButton);
        waitFor(() -> MusicApplication.the().getUserInfo() != null);
        assertEquals("10001", MusicApplication.the().getUserInfo().getUid());
        assertEquals("10001", UserUtil.getCurrentUserId(app));
        boolean session = false;
        // A new persistor reads the saved cookies back, so this checks what was stored, not the
        // client's memory; the flag is set if any cookie is named token-new with a non-empty
        // value.
        for (Cookie cookie : new SharedPrefsCookiePersistor(app).loadAll()) {
            session |= "token-new".equals(cookie.name()) && !cookie.value().isEmpty();
        }
        assertTrue("the session cookie is kept", session);
    }

    /**
     * Returns the first direct child Button of root whose text equals the given text, or fails the
     * test naming it.
     */
    private static Button button(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The client answers on OkHttp's threads and posts to the main looper; run it until done. */
    private static void waitFor(BooleanSupplier done) {
        // At most 10 s. A timeout returns without failing, so the assertion that follows reports
        // the problem.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the wait early and restores the thread's interrupt flag.
                return;
            }
        }
        // One more idle runs the tasks posted after the last check, so views and toasts are up to
        // date for the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
