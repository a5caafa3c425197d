package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.DownloadAppActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 25: the home more-menu's app list (/api_main/allversion); an app not installed is downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAppJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void listedAppIsDownloadedAndInstalled() {
        JobEnv.login("13800000001");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        JobEnv.waitFor(() -> home.findViewById(R.id.home_more_bt) != null);
        home.findViewById(R.id.home_more_bt).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.question_pop_menu_list);
        items.performItemClick(null, 7, 7);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadAppActivity.class.getName(), intent.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        DownloadAppActivity store = Robolectric.buildActivity(DownloadAppActivity.class, intent).setup().get();
        ListView apps = store.findViewById(R.id.store_list);
        assertTrue("the apps are listed", JobEnv.waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 1));
        apps.performItemClick(null, 0, 0);
        assertTrue("the installer opens", JobEnv.waitFor(() -> shadowOf(store).peekNextStartedActivity() != null));
        Intent install = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(install.getData());
    }
}
