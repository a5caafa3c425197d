/*
 * Makes a three-tab layout in checkpoint mode with two levels open, clicks the title views and
 * records what the listener hears: a click on the locked third tab reports select -1, a second
 * click on the current tab reports a reselect, and after setCheckpointNum(3) the third tab selects
 * normally.
 */
package com.alvonor.yctlw.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Checkpoint tabs: a locked level reports -1; unlocking and selecting it from code reports it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewSlidingTabLayoutTest {

    @Test
    public void lockedTabReportsMinusOneUntilUnlocked() {
        NewSlidingTabLayout tabs = new NewSlidingTabLayout(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        tabs.setCheckpoint(true);
        tabs.setCheckpointNum(2);
        tabs.setTitles(new String[]{"1", "2", "3"});
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                events.add("select " + position);
            }

            @Override
            public void onTabReselect(int position) {
                events.add("reselect " + position);
            }
        });

        // With setCheckpointNum(2), tabs 0 and 1 are open and tab 2 is locked.
        tabs.getTitleView(2).performClick();
        tabs.getTitleView(1).performClick();
        tabs.getTitleView(1).performClick();
        tabs.setCheckpointNum(3);
        tabs.getTitleView(2).performClick();

        assertEquals(Arrays.asList("select -1", "select 1", "reselect 1", "select 2"), events);
    }
}
