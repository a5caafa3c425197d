package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.MyScoreActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.fragments.FriendFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 15: a friend added by ID on the friends tab, accepted by the other user, then in the friend list
 * and on the leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void friendAddedByIdAndAcceptedIsListed() {
        JobEnv.login("13800000001");
        View tab = friendsTab();
        tab.findViewById(R.id.my_friend_add).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.question_pop_menu_list);
        items.performItemClick(null, 0, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.creat_group_dialog_name)).setText("10003");
        ask.findViewById(R.id.creat_group_sure).performClick();
        assertTrue(JobEnv.waitFor(() -> "已发送请求".equals(ShadowToast.getTextOfLatestToast())));

        JobEnv.login("13800000003");
        JobEnv.waitFor(() -> "10003".equals(MusicApplication.the().getUserInfo().getUid()));
        View teacherTab = friendsTab();
        teacherTab.findViewById(R.id.friend_message).performClick();
        ListView requests = teacherTab.findViewById(R.id.friend_message_list_view);
        assertTrue("the request arrives", JobEnv.waitFor(() -> requests.getAdapter().getCount() == 1));
        View row = requests.getAdapter().getView(0, null, requests);
        row.findViewById(R.id.message_agree).performClick();
        assertTrue(JobEnv.waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast())));

        teacherTab.findViewById(R.id.my_friend).performClick();
        ListView friends = teacherTab.findViewById(R.id.friend_list_view);
        assertTrue("Tom is a friend now", JobEnv.waitFor(() -> friends.getAdapter().getCount() == 1));
        assertEquals("10001", friends.getAdapter().getItem(0));

        // the leaderboard of me and my friends (MusicFragment, "my score")
        MyScoreActivity board = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        ListView rows = board.findViewById(R.id.my_score_list_view);
        assertTrue("the teacher and Tom are ranked", JobEnv.waitFor(() ->
                rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 2));
    }

    /** NewHomeActivity, its second tab. */
    private static View friendsTab() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_common_tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        JobEnv.waitFor(() -> home.findViewById(R.id.friend_message_list_view) != null);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no friends tab");
    }
}
