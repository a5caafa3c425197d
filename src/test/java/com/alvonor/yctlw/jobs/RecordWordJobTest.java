package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.record.NewRecordActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 24: "录音" on the "我的" tab opens the English word recordings; approving a word's recording moves on. */
@RunWith(RobolectricTestRunner.class)
public class RecordWordJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void approvedRecordingMovesToNextPage() {
        JobEnv.login("13800000001");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_common_tab)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        JobEnv.waitFor(() -> button(home.getWindow().getDecorView(), "录音") != null);
        button(home.getWindow().getDecorView(), "录音").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_sure).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NewRecordActivity.class.getName(), intent.getComponent().getClassName());

        NewRecordActivity record = Robolectric.buildActivity(NewRecordActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) record.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue("the words are paged", JobEnv.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2));
        JobEnv.waitFor(() -> record.findViewById(R.id.new_record_fragment_record_true) != null);
        record.findViewById(R.id.new_record_fragment_record_true).performClick();
        assertTrue("on to the word's next recording", JobEnv.waitFor(() -> pager.getCurrentItem() == 1));
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
