/*
 * Drives the app as a user would under Robolectric and prints what each screen shows, without
 * asserting anything. open builds a screen from an intent, runs the main looper so server answers
 * can arrive, and prints the class, the visible fragments, the visible texts and any open dialogs.
 * start follows the intents the screens start until the login form appears, fills it in and taps
 * login. It then follows the screens that login starts and taps through the home tabs. The
 * server's address reaches the app through a system property that is set before the test runs.
 */
package com.alvonor.yctlw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvonor.yctlw.jobs.JobEnv;
import com.alvonor.yctlw.localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (not a test; run it with {@code mvn -B test -Dtest=StartApp}): starts the local app server,
 * starts the app from its launcher under Robolectric, logs in as the demo user through the login screen
 * and prints each screen that opens with the texts the user sees, then each tab of the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port; the property must be set before the app reads
        // it, which is why this runs before the class.
        System.setProperty(MusicApplication.SERVER_PROPERTY, LocalServer.start(0).url());
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Local app server at " + System.getProperty(MusicApplication.SERVER_PROPERTY));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        // Keeps opening the next started screen until one has the phone field, no further intent
        // was started, or a screen fails to open.
        while (screen != null && screen.findViewById(R.id.phone_ed) == null
                && (intent = shadowOf(app).getNextStartedActivity()) != null) {
            screen = open(intent);
        }
        // Without a login form, the run stops after printing the screens it reached.
        if (screen == null || screen.findViewById(R.id.phone_ed) == null) {
            return;
        }
        EditText phone = screen.findViewById(R.id.phone_ed);
        EditText password = screen.findViewById(R.id.password_ed);
        phone.setText("13800000001");
        password.setText("123456");
        System.out.println("-- types 13800000001 / 123456 and taps \"" + screen.getString(R.string.login) + "\"");
        ViewGroup form = (ViewGroup) phone.getParent();
        // Every direct sibling of the phone field whose text equals the login string is tapped;
        // the match is on text, and only that one parent is searched.
        for (int i = 0; i < form.getChildCount(); i++) {
            View v = form.getChildAt(i);
            if (v instanceof TextView && screen.getString(R.string.login).contentEquals(((TextView) v).getText())) {
                JobEnv.tap(v);
            }
        }
        // Polls 200 times with a settle of at least 50 ms each, so about 10 s, and stops as soon
        // as the login screen finishes.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            settle(50);
        }
        // A toast here shows, for example, the server's reason for refusing the login.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Drains every intent started so far; a screen that fails to open leaves the previous
        // screen as current, so the tabs are looked up on the last screen that opened.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Activity next = open(intent);
            screen = next != null ? next : screen;
        }
        ViewGroup tabs = screen.findViewById(R.id.home_common_tab);
        if (tabs != null && tabs.getChildCount() > 0) {
            // The tab row is the first child of home_common_tab; it starts at 1 because the first
            // tab is already showing, and the printed number is 1-based, so i = 1 of four prints
            // "tab 2 of 4".
            tabs = (ViewGroup) tabs.getChildAt(0);
            for (int i = 1; i < tabs.getChildCount(); i++) {
                JobEnv.tap(tabs.getChildAt(i));
                settle(1500);
                print(screen, "tab " + (i + 1) + " of " + tabs.getChildCount());
            }
        }
    }

    /** Starts the screen the intent names, lets it load from the server and prints it. */
    private static Activity open(Intent intent) {
        Activity activity;
        try {
            // LinkageError is caught as well, so a screen whose class cannot load or link is
            // reported and skipped instead of ending the run.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
        } catch (Exception | LinkageError e) {
            System.out.println("== " + intent.getComponent().getShortClassName() + " fails to open: " + e);
            return null;
        }
        settle(2000);
        // A screen that finished during setup, such as one that only forwards to another, is
        // printed with the note "closes at once".
        print(activity, activity.isFinishing() ? "closes at once" : "");
        return activity;
    }

    private static void print(Activity activity, String note) {
        StringBuilder name = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Only fragments that are added, not hidden, and have a visible root view are
                // named after the activity.
                if (f.isAdded() && !f.isHidden() && f.getView() != null && f.getView().getVisibility() == View.VISIBLE) {
                    name.append(" / ").append(f.getClass().getSimpleName());
                }
            }
        }
        System.out.println("== " + name + (note.isEmpty() ? "" : " (" + note + ")"));
        System.out.println("   " + texts(activity.getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                System.out.println("   dialog " + dialog.getClass().getSimpleName() + ": "
                        + texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    /** The texts (and empty fields' hints) of the views the user sees, in layout order. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint; line breaks become spaces so each text stays
            // on one printed line.
            CharSequence shown = TextUtils.isEmpty(text.getText()) ? text.getHint() : text.getText();
            if (!TextUtils.isEmpty(shown)) {
                out.add(shown.toString().replace('\n', ' ').trim());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The app's client answers on OkHttp's threads and posts to the main looper: run it for a while. */
    private static void settle(long millis) {
        // Runs at least once even for 0 ms. Each idle runs the tasks posted so far, and the 20 ms
        // sleep gives the network threads time to post more.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and restores the thread's interrupt flag.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
