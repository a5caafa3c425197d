package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ConnectGameActivity;
import com.alvonor.yctlw.activitys.TranslationGameActivity;
import com.alvonor.yctlw.fragments.ConnectGameFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: the games tab's word-matching and translation games load their first level from the server. */
@RunWith(RobolectricTestRunner.class)
public class GameJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void gamesLoadTheirFirstLevel() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        // GameFragment's buttons start the games with a plain intent.
        ConnectGameActivity connect = Robolectric.buildActivity(ConnectGameActivity.class, new Intent(app, ConnectGameActivity.class)).setup().get();
        assertTrue(JobEnv.waitFor(() -> connect.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof ConnectGameFragment));

        TranslationGameActivity translation = Robolectric.buildActivity(TranslationGameActivity.class, new Intent(app, TranslationGameActivity.class)).setup().get();
        TextView chinese = translation.findViewById(R.id.tv_cn_translation);
        assertTrue(JobEnv.waitFor(() -> chinese.getText().length() > 0));
        assertEquals("你好，我是汤姆。", chinese.getText().toString());
    }
}
