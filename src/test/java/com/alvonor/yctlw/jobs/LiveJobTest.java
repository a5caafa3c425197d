/*
 * Signs in and opens the player screen from a plain intent, then slides in the 更多 panel and taps
 * 直播. It checks that the started intent targets LiveActivity, and that this activity, built from
 * that intent, has not finished itself after setup. The test server is started and stopped once
 * for the class.
 */
package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.LiveActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's live button opens the live class screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void liveButtonOpensLiveClass() {
        JobEnv.login("13800000001");
        // As LocalActivity opens the player: a plain intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // 直播 sits in the panel that 更多 slides in
        JobEnv.tap(main.findViewById(R.id.gengduo));
        // Translation 0 means the panel has slid fully in; the wait's result is not asserted, so
        // the tap goes ahead either way.
        JobEnv.waitFor(() -> main.findViewById(R.id.more_shrink).getTranslationX() == 0);
        JobEnv.tap(main.findViewById(R.id.live));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        // isFinishing stays false only if the live screen did not close itself during create,
        // start or resume with this intent.
        assertFalse(Robolectric.buildActivity(LiveActivity.class, intent).setup().get().isFinishing());
    }
}
