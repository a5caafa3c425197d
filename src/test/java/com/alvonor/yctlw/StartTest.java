/*
 * Runs the path from the launcher through login to the home screen against a local server. The
 * server starts on a free port, is published through a system property, and both are removed after
 * the class. Robolectric records started intents instead of launching them, so each screen is
 * built by hand from the intent the previous one started. The login wait runs the main looper in
 * 20 ms steps for up to 10 s, because answers arrive on network threads and are posted back.
 */
package com.alvonor.yctlw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alvonor.yctlw.activitys.LoginActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.activitys.SplashActivity;
import com.alvonor.yctlw.fragments.GameFragment;
import com.alvonor.yctlw.fragments.HomeFragment;
import com.alvonor.yctlw.jobs.JobEnv;
import com.alvonor.yctlw.localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: from the launcher without a saved user the login screen opens; a login against the
 * local server opens the home screen with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server choose a free port; url() then carries the real one.
        server = LocalServer.start(0);
        System.setProperty(MusicApplication.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared first, so later test classes in the same JVM do not get the
        // address of a stopped server.
        System.clearProperty(MusicApplication.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void launcherShowsLoginThenHomeWithTabs() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash screen finishes during setup, and the next intent it recorded must name the
        // login screen.
        assertTrue(splash.isFinishing());
        Intent toLogin = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        EditText phone = login.findViewById(R.id.phone_ed);
        EditText password = login.findViewById(R.id.password_ed);
        phone.setText("13800000001");
        password.setText("123456");
        // child finds the login Button among the phone field's siblings by its text and fails the
        // test if there is none.
        JobEnv.tap(child((ViewGroup) phone.getParent(), login.getString(R.string.login)));
        long end = System.currentTimeMillis() + 10000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // If 10 s pass without the login screen finishing, the test fails here with "login
        // finished".
        assertTrue("login finished", login.isFinishing());
        Intent toHome = shadowOf(app).getNextStartedActivity();
        assertEquals(NewHomeActivity.class.getName(), toHome.getComponent().getClassName());

        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, toHome).setup().get();
        assertFalse(home.isFinishing());
        // The home fragment must be the one showing when the home screen opens.
        assertTrue(visible(home, HomeFragment.class));
        // The tab bar holds four tabs (home, friends, games, me); the third opens the games.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_common_tab)).getChildAt(0);
        // Index 2 is the third tab, the games.
        assertEquals(4, tabs.getChildCount());
        JobEnv.tap(tabs.getChildAt(2));
        // One idle runs the fragment transaction that the tab tap posted, before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(home, GameFragment.class));
        assertFalse(visible(home, HomeFragment.class));
    }

    /**
     * True if any fragment of the given type is added and not hidden; the visibility of its view
     * is not checked.
     */
    private static boolean visible(NewHomeActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isHidden()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches only the direct children of root for the first Button whose text equals the given
     * text.
     */
    private static Button child(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
