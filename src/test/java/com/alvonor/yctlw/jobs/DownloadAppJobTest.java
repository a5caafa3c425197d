package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.DownloadAppActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.fragments.SetFragment;
import com.alvonor.yctlw.setting.SettingActivity;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.views.ClassDialog;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app list (/api_main/allversion); an app not installed is downloaded and installed. The
 * 我的 tab shows the grade chosen there with 切换年级, and so does its 设置.
 */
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
        // The more-menu's handler opens the app list on row 7, but this version's menu lists rows 0 to 6 only: no
        // shown row reaches it, so the screen starts from the Intent that handler builds.
        Intent intent = new Intent(home, DownloadAppActivity.class);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        DownloadAppActivity store = Robolectric.buildActivity(DownloadAppActivity.class, intent).setup().get();
        ListView apps = store.findViewById(R.id.store_list);
        assertTrue("the apps are listed", JobEnv.waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 1));
        // the login's start of the home screen is still on the stack: the wait is for the installer alone
        shadowOf(store).clearNextStartedActivities();
        JobEnv.tap(JobEnv.row(apps, 0));
        assertTrue("the installer opens", JobEnv.waitFor(() -> shadowOf(store).peekNextStartedActivity() != null));
        Intent install = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(install.getData());
    }

    @Test
    public void gradeChangedOnTheMeTabShowsThere() {
        JobEnv.login("13800000001");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // the first start asks for the grade, then for a promo code and a WeChat binding: all put off
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ClassDialog));
        JobEnv.tap(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        putOff();
        JobEnv.tap(((ViewGroup) ((ViewGroup) home.findViewById(R.id.home_common_tab)).getChildAt(0)).getChildAt(3));
        assertTrue(JobEnv.waitFor(() -> label(home) != null));
        assertEquals("Tom\nID: 10001\n三年级", label(home).getText().toString());

        JobEnv.tap(byText(home.getWindow().getDecorView(), "切换年级"));
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ClassDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog grades = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) grades.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        JobEnv.tap(JobEnv.row(list, 0));
        JobEnv.tap(JobEnv.row(list, 1));
        JobEnv.tap(byText(grades.getWindow().getDecorView(), "确定"));
        assertTrue(JobEnv.waitFor(() -> !grades.isShowing()));
        putOff();
        assertEquals("Tom\nID: 10001\n四年级", label(home).getText().toString());
        // 设置 opens the settings, which show it too
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        JobEnv.tap(byText(home.getWindow().getDecorView(), "设置"));
        Intent toSetting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSetting.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, toSetting).setup().get();
        assertNotNull(JobEnv.shown(setting.getWindow().getDecorView(), "年级: 四年级"));
    }

    /** Cancels the promo-code prompt, then the WeChat-binding prompt. */
    private static void putOff() {
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CenterDialogUtils && ShadowDialog.getLatestDialog().isShowing()));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.creat_group_cancel));
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_cancel));
        JobEnv.waitFor(() -> true);
    }

    /** The control the user sees with that text. */
    private static View byText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    /** The user line at the top of the 我的 tab. */
    private static TextView label(NewHomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SetFragment && f.getView() != null) {
                return (TextView) ((ViewGroup) f.getView()).getChildAt(0);
            }
        }
        return null;
    }
}
